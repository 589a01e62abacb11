package com.belnonex.iflow.gui.organizer;

import java.util.EventListener;

/**
 * Told of the selections in an organizer list.
 */
public interface ShufflerListener extends EventListener {

	/** @return false to refuse a selection that is still changing */
	public boolean listSelectionEvent(ShufflerEvent event);
}
