/*
 * Stacks the children top to bottom inside the insets. Example: children of 100×20 and 60×30 with
 * zero insets give a preferred size of 100×50; in a 300-wide parent they get bounds (0,0,300,20)
 * and (0,20,300,30).
 */
package com.belnonex.iflow.gui.planview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out in one column, each at its preferred height and the container's width.
 */
public class ColumnLayout implements LayoutManager {

	/**
	 * Constraints are ignored because the layout reads the container's children directly.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int w = 0;
		int h = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Dimension d = parent.getComponent(i).getPreferredSize();
			w = Math.max(w, d.width);
			h += d.height;
		}
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int w = parent.getWidth() - in.left - in.right;
		int y = in.top;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			int h = c.getPreferredSize().height;
			c.setBounds(in.left, y, w, h);
			// Heights are never shrunk to fit, so children below the parent's bottom edge are
			// clipped.
			y += h;
		}
	}
}
