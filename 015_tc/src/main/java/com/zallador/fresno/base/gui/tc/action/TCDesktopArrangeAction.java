package com.zallador.fresno.base.gui.tc.action;

import java.awt.Rectangle;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Helpers for the actions that arrange the frames of a desktop.
 */
public class TCDesktopArrangeAction
{
	/**
	 * Lines the iconified frames up along the bottom of the desktop, left to right, and returns the
	 * height left above them.
	 */
	public static int arrangeIcons(JDesktopPane desktopPane)
	{
		Rectangle bounds = desktopPane.getBounds();
		int x = 0;
		int iconHeight = 0;
		JInternalFrame[] frames = desktopPane.getAllFrames();
		for (int i = 0; i < frames.length; i++)
		{
			if (!frames[i].isIcon())
				continue;
			JInternalFrame.JDesktopIcon icon = frames[i].getDesktopIcon();
			Rectangle r = icon.getBounds();
			icon.setLocation(x, bounds.height - r.height);
			x += r.width;
			iconHeight = Math.max(iconHeight, r.height);
		}
		return bounds.height - iconHeight;
	}
}
