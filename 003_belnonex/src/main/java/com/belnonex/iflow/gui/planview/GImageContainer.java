/*
 * Draws an icon from its upper-left position, scaled by the paint factor, with a dashed frame when
 * selected, and skips painting while made invisible; hit tests and drag outlines use the icon's
 * unscaled size.
 */
package com.belnonex.iflow.gui.planview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

/**
 * The image of a custom node, drawn from the upper-left corner it is given, with a frame while
 * the node is selected.
 */
public class GImageContainer extends GraphicalShape {
	private ImageIcon icon;
	private GraphicalPane pane;
	private boolean visible = true;

	public GImageContainer(Point pt, ImageIcon icon, GraphicalPane pane) {
		super(pt);
		this.icon = icon;
		this.pane = pane;
	}

	public void setVisible(boolean b) {
		visible = b;
	}

	public boolean contains(Point aPoint) {
		// The hit area is the icon's own size at the stored position, unscaled, and it still
		// counts while the image is invisible.
		return new Rectangle(position.x, position.y, icon.getIconWidth(), icon.getIconHeight()).contains(aPoint);
	}

	public void paint(Graphics2D g, Point offSet, Color col, float width) {
		paint(g, offSet, col, width, false);
	}

	public void paint(Graphics2D g, Point offSet, Color col, float width, boolean dash) {
		if (!visible) {
			return;
		}
		int x = (int) (offSet.x * width);
		int y = (int) (offSet.y * width);
		int w = (int) (icon.getIconWidth() * width);
		int h = (int) (icon.getIconHeight() * width);
		g.drawImage(icon.getImage(), x, y, w, h, pane);
		if (dash) {
			g.setStroke(GShapes.stroke(true));
			g.setColor(GraphicalPane.SELECTION_COLOR);
			// The frame lies one pixel outside the image on every side: a 32x32 image at (10,10)
			// covers 10 to 41, and the frame runs along 9 and 42.
			g.drawRect(x - 1, y - 1, w + 1, h + 1);
		}
	}

	public void dragging(Graphics2D g, Point pt) {
		g.setColor(GraphicalPane.DEFAULT_COLOR);
		g.setStroke(GShapes.stroke(true));
		g.drawRect(pt.x, pt.y, icon.getIconWidth(), icon.getIconHeight());
	}
}
