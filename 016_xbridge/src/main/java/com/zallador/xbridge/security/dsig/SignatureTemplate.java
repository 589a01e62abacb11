package com.zallador.xbridge.security.dsig;

import com.zallador.xbridge.security.KeystoreInfo;
import com.zallador.xbridge.security.MediatorSecurityException;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * How to sign: signature and canonicalization algorithm and the keystore with the signing key.
 * <pre>
 * &lt;signatureTemplate signatureMethod="...#rsa-sha256" canonicalizationMethod="...xml-exc-c14n#"&gt;
 *   &lt;keystore url="..." type="..." password="..."&gt;&lt;key alias="..." password="..."/&gt;&lt;/keystore&gt;
 * &lt;/signatureTemplate&gt;
 * </pre>
 */
public class SignatureTemplate {
	private final String signatureMethod;
	private final String canonicalizationMethod;
	private final KeystoreInfo storeInfo;

	public SignatureTemplate(URL url) throws MediatorSecurityException {
		Element root = load(url);
		signatureMethod = root.getAttribute("signatureMethod");
		canonicalizationMethod = root.getAttribute("canonicalizationMethod");
		storeInfo = new KeystoreInfo((Element) root.getElementsByTagName("keystore").item(0), url);
	}

	/**
	 * @return the root element of the XML document at url
	 */
	public static Element load(URL url) throws MediatorSecurityException {
		try (InputStream in = url.openStream()) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in, url.toExternalForm()).getDocumentElement();
		} catch (Exception e) {
			throw new MediatorSecurityException("Cannot read " + url, e);
		}
	}

	public String getSignatureMethod() {
		return signatureMethod;
	}

	public String getCanonicalizationMethod() {
		return canonicalizationMethod;
	}

	public KeystoreInfo getStoreInfo() {
		return storeInfo;
	}
}
