package com.zallador.fresno.base.gui.tc.editor;

/**
 * Defines an interface for listening to the separate buttons
 * of the {@link TCPreChooserPanel} class.
 */
public interface TCPreChooserListener
{
    /**
     * An action for the preChooser button.
     */
    public void actionOnChooseAddNew();

    /**
     * An action for the properties button.
     */
    public void actionOnProperties();

    /**
     * The name for the chooseAddNew button handler method.
     */
    public static final String CHOOSE_ADD_NEW_METHOD = "actionOnChooseAddNew";

    /**
     * The name for the properties button handler method.
     */
    public static final String PROPERTIES_METHOD = "actionOnProperties";

}
