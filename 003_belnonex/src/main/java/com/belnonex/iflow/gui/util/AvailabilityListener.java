package com.belnonex.iflow.gui.util;

import java.util.EventListener;

/**
 * Told when an applet of the page starts (becomes available) or stops.
 */
public interface AvailabilityListener extends EventListener {

	public void objectAvailable(Object obj);

	public void objectNotAvailable(Object obj);
}
