/*
 * Loads the keystore a KeystoreInfo describes once, in the constructor, and answers later key,
 * certificate and membership lookups from that loaded store. Every failure is turned into a
 * MediatorSecurityException.
 */
package com.zallador.xbridge.security;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * Keys and certificates of the keystore a {@link KeystoreInfo} describes.
 */
public class KeyStoreRetrieverImpl implements KeyRetriever {
	private final KeyStore keystore;

	public KeyStoreRetrieverImpl(KeystoreInfo info) throws MediatorSecurityException {
		try (InputStream in = info.getURL().openStream()) {
			keystore = KeyStore.getInstance(info.getType() == null ? KeyStore.getDefaultType() : info.getType());
			// load reads the whole stream before try-with-resources closes it, so later lookups
			// need no open stream.
			keystore.load(in, info.getPassword().toCharArray());
		} catch (Exception e) {
			throw new MediatorSecurityException("Error in loading the keystore " + info.getURL() + " StoreType : " + info.getType(), e);
		}
	}

	public Key getKey(String alias, char[] password) throws MediatorSecurityException {
		try {
			Key key = keystore.getKey(alias, password);
			// KeyStore.getKey returns null for an unknown alias instead of throwing, so that case
			// becomes an explicit error here.
			if (key == null) {
				throw new MediatorSecurityException("No key " + alias + " in the keystore");
			}
			return key;
		} catch (MediatorSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new MediatorSecurityException("Cannot read key " + alias, e);
		}
	}

	public Certificate getCertificate(String alias) throws MediatorSecurityException {
		try {
			Certificate cert = keystore.getCertificate(alias);
			if (cert == null) {
				throw new MediatorSecurityException("No certificate " + alias + " in the keystore");
			}
			return cert;
		} catch (java.security.KeyStoreException e) {
			throw new MediatorSecurityException("Cannot read certificate " + alias, e);
		}
	}

	/**
	 * @return true if the certificate is one of the keystore's
	 */
	public boolean contains(Certificate cert) throws MediatorSecurityException {
		try {
			// getCertificateAlias returns null when no entry holds a matching certificate.
			return keystore.getCertificateAlias(cert) != null;
		} catch (java.security.KeyStoreException e) {
			throw new MediatorSecurityException("Cannot search the keystore", e);
		}
	}
}
