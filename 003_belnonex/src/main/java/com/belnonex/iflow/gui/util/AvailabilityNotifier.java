/*
 * Keeps a per-instance list of AvailabilityListeners and tells each one, in registration order,
 * when an object becomes available or unavailable. Both notify methods share one broadcast loop
 * that logs the listener count and each listener at level 3.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.util.Log;

import java.util.Vector;

public class AvailabilityNotifier {

	public AvailabilityNotifier() {
		super();
	}

	private void broadcast(Object object, boolean isAvailable) {
		// Iterating a clone lets a listener add or remove listeners during a broadcast without
		// shifting the indices; such changes take effect from the next broadcast.
		Vector listeners = (Vector) _listeners.clone();
		int count = listeners.size();
		Log.println(3,
			"AvailabilityNotifier.broadcast(): count = " + count);

		for (int i = 0; i < count; i++) {
			AvailabilityListener listener = (AvailabilityListener)
				listeners.elementAt(i);
			Log.println(3,
				"AvailabilityNotifier.broadcast(): listener = " +
				listener.toString());
			if (isAvailable) {
				listener.objectAvailable(object);
			} else {
				listener.objectNotAvailable(object);
			}
		}
	}

	public void notifyAvailability(Object object) {
		broadcast(object, true);
	}

	public void notifyUnavailability(Object object) {
		broadcast(object, false);
	}

	/**
	 * Duplicates are not filtered, so a listener added twice is notified twice, and removeElement
	 * drops only the first match.
	 */
	public void addAvailabilityListener(AvailabilityListener listener) {
		_listeners.addElement(listener);
	}

	public void removeAvailabilityListener(AvailabilityListener listener) {
		_listeners.removeElement(listener);
	}

	public void removeAllAvailabilityListeners() {
		_listeners.removeAllElements();
	}

	private Vector _listeners = new Vector();
}
