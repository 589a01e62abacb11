package com.belnonex.iflow.gui.planview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * A filled box round the centre it is made with (the activity's own position, shared, so the box
 * follows the activity); its size defaults to that of an activity. The view's zoom is the pane's
 * transform.
 */
public class GRectangle extends GraphicalShape {
	private int w = UIActivity.getStdWidth();
	private int h = UIActivity.getStdHeight();

	public GRectangle(Point pt) {
		super(pt);
	}

	public void setSize(int width, int height) {
		w = width;
		h = height;
	}

	private Rectangle box() {
		return new Rectangle(position.x - w / 2, position.y - h / 2, w, h);
	}

	public boolean contains(Point aPoint) {
		return box().contains(aPoint);
	}

	public void paint(Graphics2D g, Point offSet, Color col, float width) {
		paint(g, offSet, col, width, false);
	}

	public void paint(Graphics2D g, Point offSet, Color col, float width, boolean dash) {
		Rectangle r = box();
		g.setColor(col);
		g.fill(r);
		Stroke old = g.getStroke();
		g.setStroke(GShapes.stroke(dash));
		g.setColor(dash ? GraphicalPane.SELECTION_COLOR : GraphicalPane.DEFAULT_COLOR);
		g.draw(r);
		g.setStroke(old);
	}

	public void dragging(Graphics2D g, Point pt) {
		g.setColor(GraphicalPane.DEFAULT_COLOR);
		g.setStroke(GShapes.stroke(true));
		g.drawRect(pt.x - w / 2, pt.y - h / 2, w, h);
	}
}
