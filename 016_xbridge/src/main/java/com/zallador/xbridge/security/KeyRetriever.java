/*
 * Looks up keys by alias and key password, and certificates by alias, reporting each failure as a
 * MediatorSecurityException.
 */
package com.zallador.xbridge.security;

import java.security.Key;
import java.security.cert.Certificate;

/**
 * Gives keys and certificates by alias.
 */
public interface KeyRetriever {
	public Key getKey(String alias, char[] password) throws MediatorSecurityException;

	public Certificate getCertificate(String alias) throws MediatorSecurityException;
}
