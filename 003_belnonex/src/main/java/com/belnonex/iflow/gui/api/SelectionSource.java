package com.belnonex.iflow.gui.api;

/**
 * A view whose selected model objects can be read and set, and whose changes are told to
 * SelectionListeners.
 */
public interface SelectionSource {

	public Object[] getSelection();

	public void setSelection(Object[] selection);

	public void addSelectionListener(SelectionListener listener);

	public void removeSelectionListener(SelectionListener listener);
}
