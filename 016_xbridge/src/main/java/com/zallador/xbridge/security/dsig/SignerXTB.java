package com.zallador.xbridge.security.dsig;

import com.zallador.xbridge.security.KeyStoreRetrieverImpl;
import com.zallador.xbridge.security.KeystoreInfo;
import com.zallador.xbridge.security.MediatorSecurityConstants;
import com.zallador.xbridge.security.MediatorSecurityException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Verifies XML signatures. The security configuration (file in SagXSecurity.configfile, else class
 * path resource in SagXSecurity.configpath) names the trust store used when the caller gives none:
 * <pre>
 * &lt;SagXSecurity&gt;&lt;keystore url="..." type="..." password="..."/&gt;&lt;/SagXSecurity&gt;
 * </pre>
 */
public class SignerXTB implements MediatorSecurityConstants {
	private static SignerXTB instance;

	private final URL configURL;

	private SignerXTB(URL configURL) {
		this.configURL = configURL;
	}

	public static synchronized SignerXTB getInstance() throws MediatorSecurityException {
		if (instance == null) {
			String file = System.getProperty(CONFIG_FILE_PROP);
			URL url;
			try {
				url = file != null && file.trim().length() > 0 ? new File(file).toURI().toURL() : System.getProperty(CONFIG_PATH_PROP) == null ? null : SignerXTB.class.getResource(System.getProperty(CONFIG_PATH_PROP));
			} catch (MalformedURLException e) {
				throw new MediatorSecurityException("Invalid security configuration file " + file, e);
			}
			if (url == null) {
				throw new MediatorSecurityException("Security configuration not found: " + System.getProperty(CONFIG_PATH_PROP));
			}
			instance = new SignerXTB(url);
		}
		return instance;
	}

	/**
	 * Checks the first XML signature in the document.
	 * 
	 * @param info gives the trust store; null for the one of the security configuration
	 * @return {@link #VERIFIER_STATUS_CORE}: signature value and digests check;
	 *         {@link #VERIFIER_STATUS_SIGN}: the signing certificate is in the trust store
	 */
	public Properties verify(Document doc, SignatureInfo info) throws MediatorSecurityException {
		Properties status = new Properties();
		NodeList signatures = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		if (signatures.getLength() == 0) {
			throw new MediatorSecurityException("The document is not signed");
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		DOMValidateContext ctx = new DOMValidateContext(selector, signatures.item(0));
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.hasAttributeNS(null, ID_ATTRIBUTE)) {
				ctx.setIdAttributeNS(e, null, ID_ATTRIBUTE);
			}
		}
		try {
			XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
			status.setProperty(VERIFIER_STATUS_CORE, String.valueOf(signature.validate(ctx)));
		} catch (Exception e) {
			throw new MediatorSecurityException("Cannot verify the signature", e);
		}
		X509Certificate signer = selector.getCertificate();
		KeystoreInfo trustStore = info != null ? info.getTrustStore() : configTrustStore();
		status.setProperty(VERIFIER_STATUS_SIGN, String.valueOf(signer != null && new KeyStoreRetrieverImpl(trustStore).contains(signer)));
		return status;
	}

	private KeystoreInfo configTrustStore() throws MediatorSecurityException {
		Element keystore = (Element) SignatureTemplate.load(configURL).getElementsByTagName("keystore").item(0);
		if (keystore == null) {
			throw new MediatorSecurityException("No trust store in " + configURL);
		}
		return new KeystoreInfo(keystore, configURL);
	}
}
