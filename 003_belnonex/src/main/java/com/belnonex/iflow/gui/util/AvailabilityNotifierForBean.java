/*
 * Offers one static, JVM-wide listener list for availability events, so every caller shares the
 * same registrations. Registration skips a listener already present by equals, and each broadcast
 * goes to a snapshot of the list in registration order.
 */
package com.belnonex.iflow.gui.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class AvailabilityNotifierForBean implements Serializable {
	/**
	 * Being static, the list belongs to the class and is not written out when an instance is
	 * serialized.
	 */
	private static Vector s_listeners = new Vector();

	public static void notifyAvailabilityForBean(Object object) {
		broadcastForBean(object, true);
	}

	public static void notifyUnavailabilityForBean(Object object) {
		broadcastForBean(object, false);
	}

	public static void addAvailabilityListener(AvailabilityListener listener) {
		Enumeration list = s_listeners.elements();
		boolean isSameListenerAlreadyRegistered = false;
		while (list.hasMoreElements()) {
			AvailabilityListener listenerInTheList = (AvailabilityListener) list.nextElement();
			// A linear scan by equals; on an empty list the flag stays false and the listener is
			// added.
			isSameListenerAlreadyRegistered = listenerInTheList.equals(listener);
			if (isSameListenerAlreadyRegistered) {
				break;
			}
		}
		if (isSameListenerAlreadyRegistered == false) {
			s_listeners.addElement(listener);
		}
	}

	public static void removeAvailabilityListener(AvailabilityListener listener) {
		s_listeners.removeElement(listener);
	}

	private static void broadcastForBean(Object object, boolean isAvailable) {
		// Looping over a clone keeps listeners that register or unregister during a notification
		// from disturbing this loop.
		Vector listeners = (Vector) s_listeners.clone();
		int count = listeners.size();

		for (int i = 0; i < count; i++) {
			AvailabilityListener listener = (AvailabilityListener)
				listeners.elementAt(i);
			if (isAvailable) {
				listener.objectAvailable(object);
			} else {
				listener.objectNotAvailable(object);
			}
		}
	}

}
