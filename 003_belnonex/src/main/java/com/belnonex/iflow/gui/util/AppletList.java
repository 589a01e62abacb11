/*
 * Keeps one static table of applet objects keyed by string, shared by all callers; a null key or
 * applet makes Hashtable throw NullPointerException.
 */
package com.belnonex.iflow.gui.util;

import java.util.Hashtable;

/**
 * Holds applet instances by key.
 */

public class AppletList {
	private static Hashtable applets = new Hashtable();

	public static void removeApplet(String key) {
		applets.remove(key);
	}

	public static void addApplet(String key, Object applet) {
		applets.put(key, applet);
	}

	public static Object getApplet(String key) {
		return applets.get(key);
	}
}
