package com.belnonex.iflow.gui.api;

import java.util.EventObject;

/**
 * Tells a SelectionListener that the selection of a SelectionSource changes (vetoable) or has
 * changed. The type says what changed: 1 a work item, 2 a template (a double click in a graphical
 * view), 3 a process, 4 a switch of list (the category names the list: 1 work items, 2 templates,
 * 3 processes), 5 a filter.
 */
public class SelectionEvent extends EventObject {

	private int type;
	private int category;

	public SelectionEvent(SelectionSource source, int type, int category) {
		super(source);
		this.type = type;
		this.category = category;
	}

	public int getType() {
		return type;
	}

	public int getCategory() {
		return category;
	}
}
