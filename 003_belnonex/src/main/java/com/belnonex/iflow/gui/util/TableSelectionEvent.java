package com.belnonex.iflow.gui.util;

import java.util.EventObject;

/**
 * The row selected in a Table.
 */
public class TableSelectionEvent extends EventObject {

	private int index;

	public TableSelectionEvent(Object source, int index) {
		super(source);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
