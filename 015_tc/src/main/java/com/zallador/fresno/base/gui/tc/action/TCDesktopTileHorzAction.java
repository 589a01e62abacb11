package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * An action that tiles all resizable internal frames on the screen
 * in horizontal fashion.
 * Action Parameters: 
 * It has no parameters.  A call to TCDesktopTileHorzAction.actionPerformed will
 * execute the intended method properly.
 */
public class TCDesktopTileHorzAction extends TCAbstractAction {

	public TCDesktopTileHorzAction() {
		super();
	}

	/**
	 * Action to be applied when fired.  This method will find the 
	 * desktop pane of the GUI, and tile all of the internal frames found on
	 * the desktop pane throughout.
	 */
	public void actionPerformed(ActionEvent e) {
		JDesktopPane theDesktopPane = TCApp.getApp().getFrame().getRightDesktopPane();
		if(theDesktopPane != null) {
			//Retrieve  all internal Frames on this desktop.
			JInternalFrame[] allFrames = theDesktopPane.getAllFrames();

			//Ensure that the frames are actually resizable (Maximized
			//frames won't resize until their size is changed).  Count
			//the number of resizable frames while you're at it.
			int numFramesResizable = 0;
			for(int i=0; i<allFrames.length; i++) {
				JInternalFrame currentFrame = allFrames[i];
				// Hidden and iconified frames are neither counted nor moved. The layout loop below
				// applies the same three tests, so the count matches the frames that are laid out.
				if(!currentFrame.isVisible()) {
					continue;
				}
				if(currentFrame.isIcon()) {
					continue;
				}
				// A frame counts only if isResizable is true after this attempt. A vetoed change
				// is ignored.
				if(!currentFrame.isResizable()) {
					try {
						currentFrame.setMaximum(false);
					} catch(PropertyVetoException _e) { 
					}
				}
				if(currentFrame.isResizable()) {
					numFramesResizable++;
				}
			}
			
			//Retrieve the desktop pane size.
			int desktopPaneWidth = theDesktopPane.getBounds().width;
			// The height comes from arrangeIcons' result, while the width comes from the pane
			// bounds.
			int desktopPaneAvailHeight = TCDesktopArrangeAction.arrangeIcons(theDesktopPane);
			
			//Sets the width of each internal frame to the desktop
			//pane's width, and sets the height of each internal
			//frame to the available height / number of frames.
			
			int frameHeight = 0;
			
			//Make sure you don't divide by 0
			if(numFramesResizable != 0) {
				// Integer division drops the remainder. For example, 700 pixels over 3 frames
				// gives 233 each, leaving 1 pixel unused at the bottom. With a zero count no frame
				// passes the tests below, so the zero height is never applied.
				frameHeight = desktopPaneAvailHeight / numFramesResizable;
			}
			
			//Set the frames to be their correct desired pixel height and width.
			//Set their locations on the desktop according the same.
			int yPos = 0;
			for(int i=0; i<allFrames.length; i++) {
				JInternalFrame currentFrame = allFrames[i];
				if(!currentFrame.isVisible()) {
					continue;
				}
				if(!currentFrame.isResizable()) {
					continue;
				}
				if(currentFrame.isIcon()) {
					continue;
				}
				//Set the current frame size to the correct desktop size
				//properties.
				currentFrame.setSize(desktopPaneWidth, frameHeight);
				//update the positioning of each frame
				currentFrame.setLocation(0, yPos);
				// Frames stack downward in getAllFrames order, each using the full pane width.
				yPos += frameHeight;
			}
		}
	}
}
