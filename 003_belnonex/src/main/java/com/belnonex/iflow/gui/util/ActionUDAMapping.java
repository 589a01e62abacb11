package com.belnonex.iflow.gui.util;

/**
 * Passed to an action property dialog; it says whether the dialog changed the action's UDA
 * mapping.
 */
public class ActionUDAMapping {

	/** True when the mapping was changed and accepted. */
	public boolean updated;
}
