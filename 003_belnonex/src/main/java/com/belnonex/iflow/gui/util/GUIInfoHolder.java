package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.workflow.WFSession;

/**
 * Holds GUI information and mirrors it to the soapui GUIInfoHolder.
 */
public class GUIInfoHolder {

	// WFSession
	private static WFSession session;

	// DisplayID
	private static boolean displayID;

	// Browsing directory
	private static String browseDir;

	public static WFSession getWFSession(){
		return session;
	}

	/**
	 * Each setter also updates the soapui GUIInfoHolder. Values set only through these setters
	 * keep both holders equal, process-wide.
	 */
	public static void setWFSession(WFSession session){
		GUIInfoHolder.session = session;
		com.belnonex.iflow.studio.soapui.util.GUIInfoHolder.setWFSession(session);
	}

	public static boolean isDisplayID(){
		return displayID;
	}

	public static void setDisplayID(boolean displayID){
		GUIInfoHolder.displayID = displayID;
		com.belnonex.iflow.studio.soapui.util.GUIInfoHolder.setDisplayID(displayID);
	}

	public static String getBrowseDir(){
		return browseDir;
	}

	public static void setBrowseDir(String browseDir){
		GUIInfoHolder.browseDir = browseDir;
		com.belnonex.iflow.studio.soapui.util.GUIInfoHolder.setBrowseDir(browseDir);
	}

}
