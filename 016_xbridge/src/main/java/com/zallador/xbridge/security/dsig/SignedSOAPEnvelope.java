/*
 * Parses a SOAP envelope with namespaces, gives its Body an ID attribute and signs that Body with
 * an XML signature placed in the Header. prepareForSignature must run before sign. It registers
 * the Body id that the "#SOAP-Body" reference resolves to, and it sets the header field that sign
 * uses as the parent of the Signature element. getDocument returns the same DOM, with the
 * signature added once sign has run.
 */
package com.zallador.xbridge.security.dsig;

import com.zallador.xbridge.security.MediatorSecurityConstants;
import com.zallador.xbridge.security.MediatorSecurityException;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SOAP envelope with a signed body: the body gets an id attribute and an XML signature referring
 * to it goes into the SOAP header.
 */
public class SignedSOAPEnvelope implements MediatorSecurityConstants {
	/**
	 * Value given to the Body's id attribute; the signature Reference URI is "#" plus this value,
	 * so the two must stay in step.
	 */
	private static final String BODY_ID = "SOAP-Body";

	private final Document document;
	private final String idAttribute;
	private Element header;

	public SignedSOAPEnvelope(InputStream envelope, String idAttribute) throws MediatorSecurityException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Needed so that getNamespaceURI and getElementsByTagNameNS in prepareForSignature
			// match the SOAP elements by namespace.
			f.setNamespaceAware(true);
			document = f.newDocumentBuilder().parse(envelope);
		} catch (Exception e) {
			throw new MediatorSecurityException("Cannot parse the SOAP envelope", e);
		}
		this.idAttribute = idAttribute;
	}

	/**
	 * Gives the body its id and makes sure the envelope has a header for the signature.
	 */
	public void prepareForSignature() {
		Element envelope = document.getDocumentElement();
		String soapNS = envelope.getNamespaceURI();
		// The SOAP namespace is read from the root element, so the Body and Header are found in
		// whichever namespace the envelope uses; only the first Body is signed.
		Element body = (Element) document.getElementsByTagNameNS(soapNS, "Body").item(0);
		body.setAttributeNS(null, idAttribute, BODY_ID);
		// Marks the attribute as an ID type so the signing library can resolve "#SOAP-Body" to
		// this element.
		body.setIdAttributeNS(null, idAttribute, true);
		header = (Element) document.getElementsByTagNameNS(soapNS, "Header").item(0);
		if (header == null) {
			// The new Header reuses the envelope's prefix, e.g. "soapenv:Header" under
			// "soapenv:Envelope", and goes directly before the Body.
			header = document.createElementNS(soapNS, envelope.getPrefix() == null ? "Header" : envelope.getPrefix() + ":Header");
			envelope.insertBefore(header, body);
		}
	}

	public void sign(String signatureMethod, String canonicalizationMethod, PrivateKey key, X509Certificate certificate) throws MediatorSecurityException {
		try {
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
			// The digest is SHA-256 whatever signatureMethod says, and the reference's single
			// transform reuses the canonicalization URI.
			Reference ref = fac.newReference("#" + BODY_ID, fac.newDigestMethod(DigestMethod.SHA256, null),
					Collections.singletonList(fac.newTransform(canonicalizationMethod, (TransformParameterSpec) null)), null, null);
			SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(canonicalizationMethod, (C14NMethodParameterSpec) null),
					fac.newSignatureMethod(signatureMethod, null), Collections.singletonList(ref));
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			// Carrying the certificate lets a verifier such as X509CertificateSelector take the
			// public key from the signature itself.
			javax.xml.crypto.dsig.keyinfo.KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(certificate))));
			// With header as the parent, the Signature element is appended as the Header's last
			// child.
			fac.newXMLSignature(si, ki).sign(new DOMSignContext(key, header));
		} catch (Exception e) {
			throw new MediatorSecurityException("Cannot sign the SOAP envelope", e);
		}
	}

	public Document getDocument() {
		return document;
	}
}
