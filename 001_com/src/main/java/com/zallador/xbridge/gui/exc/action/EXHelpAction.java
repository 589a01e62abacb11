/*
 * Handles the help action: when the application's frame is the design tool's frame, it asks that
 * frame's help provider for its text and shows it in an information dialog.
 */
package com.zallador.xbridge.gui.exc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCHelpProvider;
import com.zallador.xbridge.gui.exc.view.EXFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * F1 in the design tool: shows the help text of the frame's help provider.
 */
public class EXHelpAction extends AbstractAction
{
    public void actionPerformed(ActionEvent e)
    {
        // With no application, or with a frame of another type, the action does nothing.
        if (TCApp.getApp() == null || !(TCApp.getApp().getFrame() instanceof EXFrame))
            return;
        EXFrame frame = (EXFrame) TCApp.getApp().getFrame();
        TCHelpProvider provider = frame.getHelpProvider();
        String text = provider == null ? null : provider.getHelpText();
        // With no provider, or a provider that returns null, no dialog appears.
        if (text != null)
            JOptionPane.showMessageDialog(frame, text, TCApp.getResourceManager().getString("EXHelpAction.Title"),
                JOptionPane.INFORMATION_MESSAGE);
    }
}
