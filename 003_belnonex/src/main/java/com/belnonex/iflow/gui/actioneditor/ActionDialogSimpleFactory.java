package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.gui.util.WindowUtil;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Creates a simple dialog, owned by the studio frame when one is available.
 */
public final class ActionDialogSimpleFactory
{
    private ActionDialogSimpleFactory()
    {
    }

    /**
     * Creates the dialog.
     */
    public static JDialog create()
    {
        JDialog returnDlg;
        Frame studioFrame = WindowUtil.getStudioFrame();
        // Without a studio frame the dialog is created with no owner, so it is not tied to any
        // studio window.
        if (studioFrame == null)
            returnDlg = new JDialog();
        else
            returnDlg = new JDialog(studioFrame);

        return returnDlg;
    }
}
