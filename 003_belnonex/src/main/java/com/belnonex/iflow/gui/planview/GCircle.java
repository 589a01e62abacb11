/*
 * Draws a circle centred on the point each paint receives, with centre and diameter scaled by the
 * paint factor, fills it, outlines it plain or dashed, and tests hits against the centre of the
 * last paint.
 */
package com.belnonex.iflow.gui.planview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * A filled circle of a given diameter, drawn round the centre it is given.
 */
public class GCircle extends GraphicalShape {
	private int diameter;

	public GCircle(int diameter) {
		super(new Point());
		this.diameter = diameter;
	}

	public boolean contains(Point aPoint) {
		return aPoint.distance(position) <= diameter / 2.0;
	}

	public void paint(Graphics2D g, Point offSet, Color col, float width) {
		paint(g, offSet, col, width, false);
	}

	public void paint(Graphics2D g, Point offSet, Color col, float width, boolean dash) {
		// Stored so that contains tests against this centre, in unscaled coordinates; until the
		// first paint it is the origin.
		position = offSet;
		double d = diameter * width;
		// The scaled centre minus half the scaled diameter: centre (100,50), width 0.5 and
		// diameter 20 give a 10-wide circle at (45,20).
		Ellipse2D c = new Ellipse2D.Double(offSet.x * width - d / 2, offSet.y * width - d / 2, d, d);
		g.setColor(col);
		g.fill(c);
		Stroke old = g.getStroke();
		g.setStroke(GShapes.stroke(dash));
		g.setColor(dash ? GraphicalPane.SELECTION_COLOR : GraphicalPane.DEFAULT_COLOR);
		g.draw(c);
		g.setStroke(old);
	}

	public void dragging(Graphics2D g, Point pt) {
		g.setColor(GraphicalPane.DEFAULT_COLOR);
		g.setStroke(GShapes.stroke(true));
		g.drawOval(pt.x - diameter / 2, pt.y - diameter / 2, diameter, diameter);
	}
}
