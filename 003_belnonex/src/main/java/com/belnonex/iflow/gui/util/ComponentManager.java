package com.belnonex.iflow.gui.util;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JDialog;

/**
 * Knows the applets of the page by name. A modal dialog blocks only its own applet's window in a
 * browser, so while one is shown the other applets are disabled.
 */
public class ComponentManager {

	/** The page's components, shared by every manager. */
	private static Hashtable components = new Hashtable();

	public void setComponent(String name, Component comp) {
		if (comp == null) {
			components.remove(name);
		} else {
			components.put(name, comp);
		}
	}

	/**
	 * Shows the dialog modally; the registered components that were enabled are disabled until it
	 * closes.
	 */
	public void displayModal(JDialog dialog) {
		Hashtable disabled = new Hashtable();
		for (Enumeration e = components.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Component c = (Component) components.get(key);
			if (c.isEnabled()) {
				c.setEnabled(false);
				disabled.put(key, c);
			}
		}
		try {
			dialog.setModal(true);
			dialog.setVisible(true);
		} finally {
			for (Enumeration e = disabled.elements(); e.hasMoreElements();) {
				((Component) e.nextElement()).setEnabled(true);
			}
		}
	}
}
