/*
 * Process-wide store of string settings keyed by the PROPERTY_ names and shared through static
 * methods, so any class can read what another class put. Values are plain strings, and
 * getBooleanProperty treats only the exact text "true" as set.
 */
package com.belnonex.iflow.gui.util;

import java.util.HashMap;

public class OperationModeProp {
	public static final String PROPERTY_HIDE_SCRIPT = "HIDE_SCRIPT";

	public static final String PROPERTY_HIDE_FORM = "HIDE_FORM";

	public static final String PROPERTY_HIDE_DBNODE = "HIDE_DBNODE";

	public static final String PROPERTY_HIDE_HELP_BUTTON = "HIDE_HELP_BUTTON";

	public static final String PROPERTY_HIDE_DATAITEM_UDA = "HIDE_DATAITEM_UDA";

	public static final String PROPERTY_HIDE_DATAITEM_ARISPPM_UDA = "HIDE_DATAITEM_ARISPPM_UDA";

	public static final String PROPERTY_HIDE_ROLE_BROWSE = "HIDE_ROLE_BROWSE";

	public static final String PROPERTY_HIDE_GENERIC_JA = "HIDE_GENERIC_JA";

	public static final String PROPERTY_USE_SETTING_DATAITEM = "USE_SETTING_DATAITEM";

	public static final String PROPERTY_USE_OFFICIAL_HELP = "USE_OFFICIAL_HELP";

	public static final String PROPERTY_USE_FORMS_DIRECT_EDIT = "USE_FORMS_DIRECT_EDIT";

	public static final String PROPERTY_FILEPATH_LT_JAR = "FILEPATH_LT_JAR";

	/**
	 * One map for all callers; a later putProperty with the same name replaces the earlier value.
	 */
	private static HashMap propTable = new HashMap();

	public static void putProperty(String name,String value) {
		propTable.put(name,value);
	}

	public static String getProperty(String name) {
		return (String)propTable.get(name);
	}

	/**
	 * Missing names, null values and any text other than lowercase "true", such as "TRUE" or
	 * "yes", give false.
	 */
	public static boolean getBooleanProperty(String name) {
		String val = getProperty(name);
		if (val != null && val.equals("true"))
			return true;
		else
			return false;
	}

}
