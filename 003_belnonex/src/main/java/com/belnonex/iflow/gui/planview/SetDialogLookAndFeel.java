package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.util.Log;

import javax.swing.UIManager;

/**
 * Sets the look and feel of the dialogs the designer opens; a look and feel this platform lacks
 * leaves the current one.
 */
public class SetDialogLookAndFeel {

	public static void setLookAndFeel(String className) {
		try {
			UIManager.setLookAndFeel(className);
		} catch (Exception e) {
			Log.println(1, "SetDialogLookAndFeel.setLookAndFeel: " + e);
		}
	}
}
