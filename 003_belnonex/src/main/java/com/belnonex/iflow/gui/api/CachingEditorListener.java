package com.belnonex.iflow.gui.api;

/**
 * Told when the kept value of a CachingEditor changes.
 */
public interface CachingEditorListener {

	/**
	 * @param status 1 when there is a change to apply, 2 when there is none (OK and Apply go off)
	 */
	public void cachedValueChanged(int status);
}
