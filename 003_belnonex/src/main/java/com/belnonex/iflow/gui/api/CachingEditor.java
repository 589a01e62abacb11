package com.belnonex.iflow.gui.api;

/**
 * An editor that keeps its changes until they are applied.
 */
public interface CachingEditor {

	public void addCachingEditorListener(CachingEditorListener listener);

	public void removeCachingEditorListener(CachingEditorListener listener);

	/**
	 * Writes the kept changes to the model.
	 */
	public void applyCachedChanges();
}
