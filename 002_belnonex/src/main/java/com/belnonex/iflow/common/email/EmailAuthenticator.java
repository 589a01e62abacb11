package com.belnonex.iflow.common.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail session the user name and password of the mail account.
 */
public class EmailAuthenticator extends Authenticator {

	private final String user;
	private final String password;

	public EmailAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
