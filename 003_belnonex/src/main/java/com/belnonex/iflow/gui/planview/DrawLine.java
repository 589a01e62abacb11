package com.belnonex.iflow.gui.planview;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * A segment of an arrow being drawn, shown until the arrow is finished.
 */
public class DrawLine {
	private Point from;
	private Point to;

	public DrawLine(Point from, Point to) {
		this.from = from;
		this.to = to;
	}

	public void draw(Graphics2D g) {
		g.setColor(GraphicalPane.DEFAULT_COLOR);
		g.drawLine(from.x, from.y, to.x, to.y);
	}
}
