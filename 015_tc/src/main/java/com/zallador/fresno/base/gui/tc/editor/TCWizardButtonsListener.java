package com.zallador.fresno.base.gui.tc.editor;

/**
 * Interface is the notification for TCEditor wizard buttons.
 * <p>
 * Buttons for Back and Next are added to the normal OkCancelHelp Buttons.
 * <p>
 * They let you go ahead step by step or back to a previous step.
 */

public interface TCWizardButtonsListener
    extends TCOkCancelHelpListener
{

    /**
     * Passed as method names to TCActionEventDispatcher, so they must match the method names
     * declared below.
     */
    static final String BACK_METHOD = "actionOnBack";
    static final String NEXT_METHOD = "actionOnNext";

/**
 * Action on Back button aka go to the previous wizard step.
 */

    void actionOnBack();

/**
 * Action on Next button aka go to the following wizard step.
 */

    void actionOnNext();

} // TCWizardButtonsListener
