/*
 * Looks up text by key in the configtool messages resource bundle, which is loaded once, and falls
 * back to a marked key when no entry exists.
 */
package com.belnonex.ibpm.configtool;

import com.belnonex.iflow.common.DebugLog;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
    /* Define a static logger variable so that it references the corresponding Logger instance */  
    private static DebugLog dLog = new DebugLog("Messages");  
	/* Constants */
	private static final String BUNDLE_NAME = "com.belnonex.ibpm.configtool.messages"; 
	/**
	 * Loaded at class initialization with the default locale, so a missing bundle makes the whole
	 * class fail to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	
	private Messages() 
	{
		dLog.prn(2,"Messages(): Inside Constructor");
	}
	
	public static String getString(String key) 
	{
	    dLog.prn(2,"getString(" + key + "): Inside getString()"); 
		try 
		{
			return RESOURCE_BUNDLE.getString(key);
		} 
		catch (MissingResourceException e) 
		{
			// A missing key such as "title" returns "!title!", making the gap visible instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
