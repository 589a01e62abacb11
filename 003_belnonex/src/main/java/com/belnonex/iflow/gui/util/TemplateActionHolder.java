package com.belnonex.iflow.gui.util;

import java.util.Hashtable;

/**
 * The actions and action sets shared by the dialogs of one template.
 */
public class TemplateActionHolder {

	public Hashtable actionTable = new Hashtable();

	public Hashtable actionSetTable = new Hashtable();
}
