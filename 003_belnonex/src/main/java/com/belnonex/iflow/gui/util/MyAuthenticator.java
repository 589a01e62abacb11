/*
 * Supplies a java.net.Authenticator that answers every password request with the stored user name
 * and password, and installs it as the JVM-wide default before returning it; the server argument
 * is not used.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.gui.util.schema.IAuthenticatorProvider;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class MyAuthenticator implements IAuthenticatorProvider
{
	// CODE

	MyAuthenticator() { }

	MyAuthenticator(String userName, String password)
	{
		this.userName = userName;
		this.password = password;
	}

	
	public Authenticator getAuthenticator(String server)
	{
		Authenticator auth = new Authenticator()
     	{	
			protected PasswordAuthentication getPasswordAuthentication()
           {
            return new PasswordAuthentication(userName, password.toCharArray());
           }
         };

      Authenticator.setDefault(auth);
      return auth;
   }

	// DATA

	String userName = "";
	String password = "";
}
