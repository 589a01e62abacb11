/*
 * Selects the key for signature validation: it returns the public key of the first X.509
 * certificate in the KeyInfo's X509Data and keeps that certificate, so the caller can check it
 * against a trust store after validation.
 */
package com.zallador.xbridge.security.dsig;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Takes the verification key from the X.509 certificate in the signature's KeyInfo and remembers
 * that certificate.
 */
class X509CertificateSelector extends KeySelector {
	private X509Certificate certificate;

	public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException {
		if (keyInfo != null) {
			for (Iterator i = keyInfo.getContent().iterator(); i.hasNext();) {
				Object o = i.next();
				if (o instanceof X509Data) {
					for (Iterator j = ((X509Data) o).getContent().iterator(); j.hasNext();) {
						Object c = j.next();
						if (c instanceof X509Certificate) {
							// Stored before returning, so getCertificate gives the certificate
							// whose key was used; it stays null until a selection succeeds.
							certificate = (X509Certificate) c;
							final Key key = certificate.getPublicKey();
							return () -> key;
						}
					}
				}
			}
		}
		throw new KeySelectorException("No X.509 certificate in the signature");
	}

	X509Certificate getCertificate() {
		return certificate;
	}
}
