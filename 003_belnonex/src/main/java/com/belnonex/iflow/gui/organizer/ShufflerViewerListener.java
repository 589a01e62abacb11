package com.belnonex.iflow.gui.organizer;

import java.util.EventListener;

/**
 * Told of the selections in the organizer's lists and of the switches between them.
 */
public interface ShufflerViewerListener extends EventListener {

	/** @return false to refuse a selection that is still changing */
	public boolean listSelectionEvent(ShufflerViewerEvent event);

	/** @return false to refuse a switch of list that is still changing */
	public boolean tabChangedEvent(ShufflerViewerEvent event);
}
