/*
 * Maps the class name of a custom action type to a display name for three known UI classes and
 * returns any other input unchanged.
 */
package com.belnonex.iflow.gui.util;

public class CustomNodeUtilities {

	public static final String ACTION_SEND_EMAIL = "SendEmail";
	public static final String ACTION_WEB_SERVICE_CALL = "Web Service Call";
	public static final String ACTION_DB_SERVICE_CALL = "DB Service Call";
	
	public static String getActionName(String actionTypeClassName) {
		String result = actionTypeClassName;
		
		if (result != null) {
			// Only the part after the last dot is compared, case-insensitively; with no dot
			// lastIndexOf gives -1, so the whole string is used. For example "a.b.uicustomdb"
			// gives "DB Service Call".
			int lastClassNameIdx = result.lastIndexOf(".");
			String typeClassName = result.substring(lastClassNameIdx + 1);
			
			if (typeClassName.equalsIgnoreCase("UICustomEmail")) {
				result = ACTION_SEND_EMAIL;
			}
			else if (typeClassName.equalsIgnoreCase("UICustomWebService")) {
				result = ACTION_WEB_SERVICE_CALL;
			}
			else if (typeClassName.equalsIgnoreCase("UICustomDB")) {
				result = ACTION_DB_SERVICE_CALL;
			}
		}
		
		return result;
	}
}
