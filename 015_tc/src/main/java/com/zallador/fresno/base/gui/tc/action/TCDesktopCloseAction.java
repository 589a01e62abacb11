package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.event.ActionEvent;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * An action that closes all internal frames on the desktop.
 * There are no action parameters.
 */
public class TCDesktopCloseAction extends TCAbstractAction {

    /**
     * Constructor
     */
    public TCDesktopCloseAction() {
        super();
    }

    /**
     * Closes every internal frame, iconified ones included.
     */
    public void actionPerformed(ActionEvent e) {
        JDesktopPane theDesktopPane =
               TCApp.getApp().getFrame().getRightDesktopPane();
        // The desktop pane may not exist yet; then there is nothing to close.
        if(theDesktopPane != null) {
            JInternalFrame[] allFrames = theDesktopPane.getAllFrames();
            for (int x = 0; x < allFrames.length; x++) {
                allFrames[x].dispose();
            }
        }
    }
}
