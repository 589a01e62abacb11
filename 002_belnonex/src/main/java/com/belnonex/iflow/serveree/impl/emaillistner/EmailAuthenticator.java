package com.belnonex.iflow.serveree.impl.emaillistner;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail store of the e-mail listener the user and password of the listener's mailbox.
 */
public class EmailAuthenticator extends Authenticator {

	private String user;
	private String password;

	public EmailAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
