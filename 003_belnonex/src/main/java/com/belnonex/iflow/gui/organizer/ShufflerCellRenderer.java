/*
 * Lets the default renderer set colors, font and the focus border first, then replaces text and
 * icon with the name and icon of ShufflerData values; other values keep the default text.
 */
package com.belnonex.iflow.gui.organizer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows an organizer entry as its icon and name.
 */
public class ShufflerCellRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
		super.getListCellRendererComponent(list, value, index, selected, focus);
		if (value instanceof ShufflerData) {
			setText(((ShufflerData) value).getName());
			setIcon(((ShufflerData) value).getIcon());
		}
		return this;
	}
}
