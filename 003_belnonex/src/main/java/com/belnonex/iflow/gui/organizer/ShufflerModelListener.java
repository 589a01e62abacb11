package com.belnonex.iflow.gui.organizer;

import java.util.EventListener;

/**
 * Told when the data of an organizer list changes.
 */
public interface ShufflerModelListener extends EventListener {

	public void modelChanged(ShufflerModelEvent event);
}
