package com.zallador.xbridge.security.dsig;

import com.zallador.xbridge.security.KeystoreInfo;

/**
 * What a signature is verified against: the keystore of the template, whose certificates are
 * trusted.
 */
public class SignatureInfo {
	private final KeystoreInfo trustStore;

	public SignatureInfo(SignatureTemplate template) {
		trustStore = template.getStoreInfo();
	}

	public KeystoreInfo getTrustStore() {
		return trustStore;
	}
}
