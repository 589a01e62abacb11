package com.belnonex.iflow.gui.api;

import java.util.EventListener;

/**
 * Listens to the selection of a SelectionSource.
 */
public interface SelectionListener extends EventListener {

	/**
	 * Called before the selection changes.
	 * @return false to veto the change
	 */
	public boolean selectionChanging(SelectionEvent event);

	/**
	 * Called after the selection has changed.
	 */
	public void selectionChanged(SelectionEvent event);
}
