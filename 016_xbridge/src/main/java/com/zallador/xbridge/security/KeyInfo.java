package com.zallador.xbridge.security;

/**
 * A key entry of a keystore: alias and key password.
 */
public class KeyInfo {
	private final String alias;
	private final String password;

	public KeyInfo(String alias, String password) {
		this.alias = alias;
		this.password = password;
	}

	public String getAlias() {
		return alias;
	}

	public String getPassword() {
		return password;
	}
}
