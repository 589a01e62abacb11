package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * An action that tiles all resizable internal frames on the screen
 * in vertical fashion.
 * Action Parameters: 
 * It has no parameters.  A call to TCDesktopTileVertAction.actionPerformed will
 * execute the intended method properly.
 */

public class TCDesktopTileVertAction extends TCAbstractAction {

	public TCDesktopTileVertAction() {
		super();
	}
	
	/**
	 * Action to be applied when fired.  This method will find the 
	 * desktop pane of the GUI, and tile all of the internal frames 
	 * frames found on the desktop pane throughout.
	 */
	public void actionPerformed(ActionEvent e) {
		JDesktopPane theDesktopPane = TCApp.getApp().getFrame().getRightDesktopPane();
		if(theDesktopPane != null) {
			//Retrieve all internal Frames on this desktop pane.
			JInternalFrame[] allFrames = theDesktopPane.getAllFrames();

			//Ensure that the frames are actually resizable (Maximized
			//frames won't resize until their size is changed).  Count
			//the number of resizable frames while you're at it.
			int numFramesResizable = 0;
			for(int i=0; i<allFrames.length; i++) {
				JInternalFrame currentFrame = allFrames[i];
				// Hidden and iconified frames are neither counted nor moved. The layout loop below
				// repeats these tests, so the count matches the frames that are laid out.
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

			//Retrieve the desktop pane's size.
			int desktopPaneAvailHeight = TCDesktopArrangeAction.arrangeIcons(theDesktopPane);
			int desktopPaneWidth = theDesktopPane.getBounds().width;
			int frameWidth = 0;

			//Make sure that the number of windows to tile is not zero
			//to avoid an arithmetic exception by dividing by zero
			if(numFramesResizable != 0) {
				// Integer division drops the remainder. For example, 1000 pixels over 3 frames
				// gives 333 each, leaving 1 pixel spare at the right.
				frameWidth = desktopPaneWidth / numFramesResizable;
			}

			int xPos = 0;			
			//Set the frames to be the correct size and set their
			//locations on the desktop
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
				currentFrame.setSize(frameWidth, desktopPaneAvailHeight);
				//update the positioning of each frame
				currentFrame.setLocation(xPos, 0);
				// Frames line up left to right in getAllFrames order, each using the full
				// available height.
				xPos += frameWidth;
			}
		}
	}
}
