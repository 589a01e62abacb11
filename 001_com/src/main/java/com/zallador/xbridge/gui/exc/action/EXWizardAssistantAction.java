package com.zallador.xbridge.gui.exc.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/**
 * Check box action of the design tool: whether new documents are created through the wizard.
 */
public class EXWizardAssistantAction extends AbstractAction
{
    private static boolean _wizardAssistant;

    public static void setWizardAssistant(boolean wizardAssistant)
    {
        _wizardAssistant = wizardAssistant;
    }

    public static boolean isWizardAssistant()
    {
        return _wizardAssistant;
    }

    public void actionPerformed(ActionEvent e)
    {
        _wizardAssistant = ((AbstractButton) e.getSource()).isSelected();
    }
}
