package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.workflow.WFSession;

/**
 * Holds GUI information shared by the client's dialogs and its WSDL reading.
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

	public static void setWFSession(WFSession session){
		GUIInfoHolder.session = session;
	}

	public static boolean isDisplayID(){
		return displayID;
	}

	public static void setDisplayID(boolean displayID){
		GUIInfoHolder.displayID = displayID;
	}

	public static String getBrowseDir(){
		return browseDir;
	}

	public static void setBrowseDir(String browseDir){
		GUIInfoHolder.browseDir = browseDir;
	}

}
