package com.belnonex.iflow.gui.planview;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Base of the small connecting nodes (AND, OR, condition, delay) placed by their upper-left
 * corner in a 40 by 40 box.
 */
abstract class BaseConnection extends UIObject {
	static final int SIZE = 40;

	public BaseConnection(Point point, GraphicalPane pane) {
		super(point, pane);
		area = new Rectangle(pos.x, pos.y, SIZE, SIZE);
		setSize(SIZE, SIZE);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (shape != null) {
			shape.paint((Graphics2D) g, pos, color, gPane.zoomRatio, selected);
		}
	}

	public int getNodeWidth() {
		return SIZE;
	}

	public int getNodeHeight() {
		return SIZE;
	}
}
