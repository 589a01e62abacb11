package com.zallador.xbridge.gui.exc.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/**
 * Check box action of the design tool: whether the user is asked before a document is converted.
 */
public class EXPromptOnConvertAction extends AbstractAction
{
    private static boolean _promptOnConvert;

    public static void setPromptOnConvert(boolean promptOnConvert)
    {
        _promptOnConvert = promptOnConvert;
    }

    public static boolean isPromptOnConvert()
    {
        return _promptOnConvert;
    }

    public void actionPerformed(ActionEvent e)
    {
        _promptOnConvert = ((AbstractButton) e.getSource()).isSelected();
    }
}
