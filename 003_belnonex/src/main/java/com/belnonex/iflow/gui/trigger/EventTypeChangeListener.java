package com.belnonex.iflow.gui.trigger;

import java.util.EventListener;

/**
 * Told when the event type of a trigger changes.
 */
public interface EventTypeChangeListener extends EventListener {

	public void eventTypeChanged(EventTypeChangeEvent event);
}
