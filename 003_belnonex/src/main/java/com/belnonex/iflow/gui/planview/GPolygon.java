/*
 * Fills and outlines a polygon whose vertices are offsets from a reference point; at() builds the
 * shifted, scaled polygon that painting, hit testing and dragging share.
 */
package com.belnonex.iflow.gui.planview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;

/**
 * A filled polygon whose points are given relative to the upper-left corner of its node.
 */
public class GPolygon extends GraphicalShape {
	private int[] xs;
	private int[] ys;
	/**
	 * Only the first n vertices are used, so the arrays may be longer than the shape.
	 */
	private int n;

	public GPolygon(int[] xPoints, int[] yPoints, Point pt) {
		this(xPoints, yPoints, pt, xPoints.length);
	}

	public GPolygon(int[] xPoints, int[] yPoints, Point pt, int nPoints) {
		super(pt);
		xs = xPoints;
		ys = yPoints;
		n = nPoints;
	}

	private Polygon at(Point offSet, float scale) {
		Polygon p = new Polygon();
		for (int i = 0; i < n; i++) {
			// The offset is added before scaling: offset (100,40), vertex (10,0) and scale 0.5
			// give (55,20).
			p.addPoint((int) ((offSet.x + xs[i]) * scale), (int) ((offSet.y + ys[i]) * scale));
		}
		return p;
	}

	public boolean contains(Point aPoint) {
		// Hits are tested at the reference point given at construction, unscaled; painting does
		// not move it.
		return at(position, 1f).contains(aPoint);
	}

	public void paint(Graphics2D g, Point offSet, Color col, float width) {
		paint(g, offSet, col, width, false);
	}

	public void paint(Graphics2D g, Point offSet, Color col, float width, boolean dash) {
		Polygon p = at(offSet, width);
		g.setColor(col);
		g.fill(p);
		Stroke old = g.getStroke();
		g.setStroke(GShapes.stroke(dash));
		g.setColor(dash ? GraphicalPane.SELECTION_COLOR : GraphicalPane.DEFAULT_COLOR);
		g.draw(p);
		g.setStroke(old);
	}

	public void dragging(Graphics2D g, Point pt) {
		g.setColor(GraphicalPane.DEFAULT_COLOR);
		g.setStroke(GShapes.stroke(true));
		g.draw(at(pt, 1f));
	}
}
