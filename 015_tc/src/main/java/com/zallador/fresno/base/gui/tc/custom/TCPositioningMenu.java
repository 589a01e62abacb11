package com.zallador.fresno.base.gui.tc.custom;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JMenu;

/**
 * A menu whose popup is moved back onto the screen when it would go past the screen's right or
 * bottom edge.
 */
public class TCPositioningMenu extends JMenu
{
	public TCPositioningMenu(String text)
	{
		super(text);
	}

	protected Point getPopupMenuOrigin()
	{
		Point p = super.getPopupMenuOrigin();
		GraphicsConfiguration gc = getGraphicsConfiguration();
		if (gc == null || !isShowing())
			return p;
		Rectangle screen = gc.getBounds();
		Dimension size = getPopupMenu().getPreferredSize();
		Point onScreen = getLocationOnScreen();
		int overX = onScreen.x + p.x + size.width - (screen.x + screen.width);
		int overY = onScreen.y + p.y + size.height - (screen.y + screen.height);
		return new Point(p.x - Math.max(0, overX), p.y - Math.max(0, overY));
	}
}
