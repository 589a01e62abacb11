/*
 * Returns the username and password held in its public fields as a PasswordAuthentication.
 * EmailUtility fills those fields, passes this object to Session.getInstance, and also calls it
 * directly before connecting.
 */
package com.belnonex.iflow.serveree.impl.globalnotification;

import com.belnonex.iflow.common.DebugLog;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SMTPAuthenticator extends Authenticator {
	public String username = null;
	public String password = null;
	private DebugLog dLog = new DebugLog("SMTPAuthenticator");
	/**
	 * Get the password authenication.
	 */
	public PasswordAuthentication getPasswordAuthentication() {
	    dLog.prn(2, "Inside getPasswordAuthentication()");

		return new PasswordAuthentication(username, password);
	}
	
}
