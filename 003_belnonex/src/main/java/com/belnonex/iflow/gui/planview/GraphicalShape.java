/*
 * Abstract base for a drawable shape anchored at a Point: subclasses provide hit testing, painting
 * at an offset with a colour and stroke width (optionally dashed), and drag feedback.
 */
package com.belnonex.iflow.gui.planview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;

public abstract class GraphicalShape {
	java.awt.Point position;
	java.awt.geom.AffineTransform at;

	public GraphicalShape(Point pt) {
		position = pt;
	}

	public abstract boolean contains(Point aPoint);

	public abstract void paint(Graphics2D g, Point offSet, Color col, float width);

	public abstract void paint(Graphics2D g, Point offSet, Color col, float width, boolean dash);

	public abstract void dragging(Graphics2D g, Point pt);

}
