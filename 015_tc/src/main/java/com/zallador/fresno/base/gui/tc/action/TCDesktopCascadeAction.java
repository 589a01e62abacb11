package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * An action that tiles all windows on the screen diagonally layered
 * Action Parameters:
 * None
 */
public class TCDesktopCascadeAction extends TCAbstractAction {

    /** the pixels to separate in X direction */
    public static int X_SEPARATION = 50;
    /** the pixels to separate in Y direction */
    public static int Y_SEPARATION = 50;

    /**
     * Default Constructor.
     */
    public TCDesktopCascadeAction() {
        super();
    }

    /**
     * Action to be applied when fired,
     * @param e ActionEvent as provided by the Infrastructure
     */
	public void actionPerformed(ActionEvent e) {
        // The step is a frame's height minus its content pane height, taken once from the first
        // frame. For example, 517 minus 490 gives a 27 pixel step both right and down.
        int offset = 0;
        JDesktopPane theDesktopPane = TCApp.getApp().getFrame().getRightDesktopPane();
        if(theDesktopPane != null) {
            JInternalFrame[] allFrames = theDesktopPane.getAllFrames();

            int x = 0;
            int y = 0;
            int width = 600;
            // Every cascaded frame gets this fixed 600 by 517 size, whatever the desktop size.
            int height = 517;

            for (int i = 0; i < allFrames.length; i++) {
                if(offset == 0) {   //Initialize once
                                    //window frame height - content pane height
                    offset = allFrames[i].getHeight() -
                             allFrames[i].getContentPane().getHeight();
                }
                // Iconified frames are left in place and do not advance the position.
                if ( !allFrames[i].isIcon()) {
                    // If a frame vetoes leaving maximized state, the rest of its steps are skipped
                    // and the position does not advance.
                    try {
                        allFrames[i].setMaximum(false);
                        allFrames[i].reshape(x, y, width, height);
                        x += offset;
                        y += offset;
                        // Each axis wraps to 0 independently once the next frame would overrun
                        // that edge of the desktop.
                        if (x + width > theDesktopPane.getWidth()) {
                            x = 0;
                        }
                        if (y + height > theDesktopPane.getHeight()) {
                            y = 0;
                        }

                        // Each frame is selected and raised in turn, so the last one handled ends
                        // up on top and active.
                        allFrames[i].setSelected(true);
                        allFrames[i].toFront();
                    } catch (PropertyVetoException ex) { }
                }
            }
        }
    }
}
