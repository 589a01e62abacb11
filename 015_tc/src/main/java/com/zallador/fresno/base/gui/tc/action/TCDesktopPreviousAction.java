/*
 * Selects and brings forward the last internal frame listed by the right desktop pane, and sends
 * the one before it to the back when there are three or more frames.
 */
package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Makes the previous frame current and moves the current frame behind it.
 * There are no action parameters.
 */
public class TCDesktopPreviousAction extends TCAbstractAction {

    /**
     * Constructor
     */
    public TCDesktopPreviousAction() {
        super();
    }
    
    public void actionPerformed(ActionEvent e) {
        JDesktopPane theDesktopPane = TCApp.getApp().getFrame().getRightDesktopPane();
        if(theDesktopPane != null) {
        	JInternalFrame allFrames[] = theDesktopPane.getAllFrames();
        	int len = allFrames.length;
        	if (len > 1) {
        		try {
        			// If the selection is vetoed, the catch below skips the remaining steps, so
        			// neither frame is reordered.
        			allFrames[len -1].setSelected(true);
        			allFrames[len -1].toFront();
        			// With len 3, index 2 comes forward and index 1 goes back; with len 2, index 1
        			// is only brought forward.
        			if (len > 2) {
        				allFrames[len -2].toBack();
        			}
        		} catch (PropertyVetoException _e) {}
        	}
        }
    }
}
