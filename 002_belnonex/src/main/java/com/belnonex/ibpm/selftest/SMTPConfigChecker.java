/*
 * Tests the configured SMTP server and returns the failures as a list of ModelException for the
 * self-test loop. An empty host skips the test. When a user name is set, it connects with those
 * credentials, and a failed connection yields exception 30032. Without a user name no connection
 * is attempted and the list stays empty. Any transport that was opened is closed before returning.
 */
package com.belnonex.ibpm.selftest;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;

import java.util.Properties;
import java.util.Vector;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;

public class SMTPConfigChecker
{
	private static DebugLog dLog = new DebugLog("SMTPConfigChecker");
	
	///////////////////////////////////////////////////////////////////////////////////
	// check the SMTP server configuration
	///////////////////////////////////////////////////////////////////////////////////	
	public static Vector getSelfTestStatus()
	{
		dLog.prn(2, "getSelfTestStatus() : Started");
		boolean result= true;		
		Vector exceptionsList = new Vector();				
		Transport transport = null;
		try{
				// An empty host string skips the test and returns an empty list.
				if(BaseSystemEnvironment.vSMTPServerHost != null && 
					   BaseSystemEnvironment.vSMTPServerHost.length() == 0){
					dLog.prn(2, "getSelfTestStatus() : Completed");
					return exceptionsList;
				}
	 			Properties props = new Properties();
	 			props.put("mail.smtp.host", BaseSystemEnvironment.vSMTPServerHost);
	 			// The port is set only when it is non-empty; otherwise JavaMail uses its default
	 			// port.
	 			if(BaseSystemEnvironment.vSMTPServerPort != null && 
	 					BaseSystemEnvironment.vSMTPServerPort.length() > 0){
	 				props.put("mail.smtp.port",BaseSystemEnvironment.vSMTPServerPort);
	 			}	 			
	 			Session emailSession = null;
	 			
	 			if(BaseSystemEnvironment.vSMTPUserName != null && 
						BaseSystemEnvironment.vSMTPUserName.length() > 0){
					/*Authentication required*/ 
					SMTPAuthenticator auth = new SMTPAuthenticator();
			 		auth.username = BaseSystemEnvironment.vSMTPUserName;
			 		auth.password = BaseSystemEnvironment.vSMTPPassword;
			 		props.put("mail.smtp.auth", "true");
			 		props.put("mail.smtp.user", BaseSystemEnvironment.vSMTPUserName);
			 		// The session holds the authenticator, and connect below also passes the same
			 		// credentials explicitly.
			 		emailSession = Session.getInstance(props,auth);
			 		transport = emailSession.getTransport("smtp");	
			 		
			 		PasswordAuthentication pAuth = auth.getPasswordAuthentication();
			 		transport.connect(BaseSystemEnvironment.vSMTPServerHost,
			 						  pAuth.getUserName(),
			 						  pAuth.getPassword());
			 		URLName urlName = transport.getURLName();
			 		emailSession.setPasswordAuthentication(urlName, pAuth);
			 		// If the transport is not connected, result is false and 30032 is added below.
			 		result = transport.isConnected();			 		
			 	}
			 	
			 	if(!result)
			 	{
			 		ModelException me = new ModelException(30032);
			 		exceptionsList.add(me);
			 	}			
	 		} 
		    catch(Exception e)
		    {
		    	// Any exception, from session setup, connect or authentication, becomes a single
		    	// 30032 that wraps the cause, so this check adds at most one exception.
		    	ModelException me = new ModelException(30032, e);
		    	exceptionsList.add(me);		    	
				dLog.prnEx(me, "getSelfTestStatus(): ");
		    }
		    finally
		    {
		    	if(transport != null)
				{
					// A failure to close is only logged, so it never changes the returned list.
					try {transport.close();} catch(Exception e) {dLog.prnEx(e, "getSelfTestStatus(): ");}
				}
		    }
		dLog.prn(2, "getSelfTestStatus() : Completed");	
		return exceptionsList;		
	}
	
	// Authenticator for SMTP servers requiring authentication
	private static class SMTPAuthenticator extends Authenticator 
	 {
	  String username = null;
	  String password = null;
	  public PasswordAuthentication getPasswordAuthentication() {
	   // Returns the username and password fields, which are assigned before the session is
	   // created.
	   return new PasswordAuthentication(username,password);
	  }
	 }		
}
