/*
 * Stand-in for the IBM XML Security Suite (XSS4J) class of the same name, which no public
 * repository serves. Only what the project's code uses.
 */
package com.ibm.xml.enc.util;

import com.ibm.xml.dsig.IDResolver;
import com.ibm.xml.enc.AlgorithmFactoryExtn;
import com.ibm.xml.enc.EncryptedKeyRetriever;
import com.ibm.xml.enc.KeyInfoResolver;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves keys from a keystore; the passwords of the keys it may open are given by alias.
 */
public class KeyStoreKeyInfoResolver implements KeyInfoResolver {
	private final KeyStore keyStore;
	private final Map passwords = new HashMap();
	private AlgorithmFactoryExtn algorithmFactory;
	private IDResolver idResolver;
	private EncryptedKeyRetriever encryptedKeyRetriever;

	public KeyStoreKeyInfoResolver(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public void setAlgorithmFactory(AlgorithmFactoryExtn algorithmFactory) {
		this.algorithmFactory = algorithmFactory;
	}

	public void setIdResolver(IDResolver idResolver) {
		this.idResolver = idResolver;
	}

	public void setEncryptedKeyRetriever(EncryptedKeyRetriever encryptedKeyRetriever) {
		this.encryptedKeyRetriever = encryptedKeyRetriever;
	}

	public void putAliasAndPassword(String alias, char[] password) {
		passwords.put(alias, password);
	}
}
