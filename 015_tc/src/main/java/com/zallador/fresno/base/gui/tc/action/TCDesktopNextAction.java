package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Makes the next frame current and puts the current frame behind it.
 * There are no action parameters.
 */

public class TCDesktopNextAction extends TCAbstractAction {

    /**
     * Constructor
     */
    public TCDesktopNextAction() {
        super();
    }

    public void actionPerformed(ActionEvent e) {
        JDesktopPane theDesktopPane =
               TCApp.getApp().getFrame().getRightDesktopPane();
        if(theDesktopPane != null) { // in case it hasn't been initialized yet
            JInternalFrame[] allFrames = theDesktopPane.getAllFrames();
            // Index 0 is treated as the current frame and index 1 as the one behind it. With fewer
            // than two frames there is nothing to switch to.
            if (allFrames.length > 1) {
                try {
                    allFrames[1].setSelected(true);
                    allFrames[1].toFront();
                    // Sending the former front frame to the back lets repeated firings cycle
                    // through every frame.
                    allFrames[0].toBack();
                }
                catch (PropertyVetoException _e) { }
            }
        }
    }
}
