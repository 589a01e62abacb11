package com.belnonex.iflow.common;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is used to prepare the iBPM status messages.
 */
public class StatusMessage {
	
	//Status codes for Start/Stop of server
	public final static int IBPM_STARTUP_SUCCESSFUL = 1;
	/**
	 * Each code forms a bundle key in getMessages. For example, 2 becomes "ibpm00002".
	 */
	public final static int IBPM_STARTUP_FAILED = 2;
	public final static int TENANT_INIT_FAILED = 11;
	public final static int APPLICATION_INIT_FAILED = 51;
	
	//Status codes for common errors
	public final static int IBPM_INTERNAL_ERROR = 101;
	public final static int DATABASE_ACCESS_FAILED = 201;
	public final static int JMS_MESSAGE_SENDING_FAILED = 301;
	public final static int JMS_MESSAGE_SENDING_FAILED_WARN = 302;
	public final static int DIR_ACCESS_FAILED = 401; 
	public final static int MULTICAST_SOCKET_INIT_FAILED = 501;
	public final static int FAILED_TO_SCHEDULE_TIMER = 601;
	public final static int FAILED_TO_RECOVER_UNHANDLED_EVENTS = 602;
  public final static int ERROR_OCCURRED_DURING_FAILOVER = 603;
  
  //Status codes for System Health check
	public final static int SYSTEM_HEALTHCHECK_FAILED = 3;
	
	//Status codes for Tenant Health check
	public final static int TENANT_INITIALIZATION_SUCCESSFUL = 12;
  public final static int TENANT_HEALTHCHECK_FAILED = 13;

	//Status codes for miscellaneous errors
	public final static int FAILED_TO_UPDATE_SEARCH_INDEX= 604;
  
  //Status codes for email errors
  public final static int FAILED_TO_SEND_EMAIL = 551;
  public final static int FAILED_TO_RECEIVE_EMAIL = 552;
  
	private static final String BUNDLE_FIlE = "StatusMessage";
	private static DebugLog dLog = new DebugLog(BUNDLE_FIlE);
	/**
	 * Loaded once at class initialisation. A missing bundle makes the class fail to initialise.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_FIlE);
	
	private StatusMessage(){
		
	}
	
	/**
	 * Returns the corresponding status message for the given error code
	 * @param errorCode error code
	 * @return status message for the given error code
	 */
	public static String getMessages(int errorCode){
		return getMessages(errorCode,null);
	}
	
	/**
	 * Returns the corresponding status message for the given error code
	 * with parameters binded to the message
	 * @param errorCode error code
	 * @param params parameters to be used in status message
	 * @return status message for the given error code with parameters binded
	 */
	public static String getMessages(int errorCode,String[] params){
		String message = null;
		try{
			// Pads to at least five digits. For example, 201 gives "00201" and key "ibpm00201".
			// Codes above 99999 keep all their digits.
			String messageId = new DecimalFormat("00000").format(errorCode);
			String key = "ibpm"+messageId;
			String messageContent = "";
			if(params == null){
				// Without parameters the text is used as is, so braces and apostrophes are not
				// interpreted.
				messageContent = resourceBundle.getString(key);
			} else { //prepare input parameters
				// Placeholders {0}, {1} and so on take the matching array entries. Apostrophes in
				// the bundle text act as MessageFormat quotes.
				messageContent = new MessageFormat(resourceBundle.getString(key)).format(params);
			}
			// Result looks like "00201: <text>".
			message = messageId+ ": "+messageContent;
		} catch(MissingResourceException e) {
			// A missing key is logged and the same exception is rethrown to the caller.
			dLog.prnEx(e, "getMessages()");
			throw e;
		}
		return message;
	}	
}
