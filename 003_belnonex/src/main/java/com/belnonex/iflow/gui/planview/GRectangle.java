package com.belnonex.iflow.gui.planview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * A filled box round the centre it is made with (the activity's own position, shared, so the box
 * follows the activity), scaled by the pane's ratio (1 on the graphical view, about a sixth on
 * the thumbnail); its size defaults to that of an activity.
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

	private Rectangle box(float scale) {
		return new Rectangle((int) ((position.x - w / 2) * scale), (int) ((position.y - h / 2) * scale), (int) (w * scale), (int) (h * scale));
	}

	public boolean contains(Point aPoint) {
		return box(1).contains(aPoint);
	}

	public void paint(Graphics2D g, Point offSet, Color col, float width) {
		paint(g, offSet, col, width, false);
	}

	public void paint(Graphics2D g, Point offSet, Color col, float width, boolean dash) {
		Rectangle r = box(width);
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
