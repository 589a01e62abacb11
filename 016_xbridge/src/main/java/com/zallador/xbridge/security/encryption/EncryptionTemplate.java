package com.zallador.xbridge.security.encryption;

import com.zallador.xbridge.security.KeystoreInfo;
import com.zallador.xbridge.security.MediatorSecurityException;
import com.zallador.xbridge.security.dsig.SignatureTemplate;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.xml.security.encryption.XMLCipher;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Which nodes to encrypt, how, and for whom:
 * <pre>
 * &lt;encryptionTemplate&gt;
 *   &lt;keystore url="..." type="..." password="..."&gt;&lt;key alias="..." password="..."/&gt;&lt;/keystore&gt;
 *   &lt;encrypt xpath="//order" keyAlias="..." algorithm="...#aes128-cbc" keyTransport="...#rsa-oaep-mgf1p"/&gt;
 * &lt;/encryptionTemplate&gt;
 * </pre>
 * The content of each node the XPath selects is encrypted with a new key, which travels encrypted
 * with the public key of the certificate under keyAlias; decryption uses that alias's private key.
 */
public class EncryptionTemplate {
	private final KeystoreInfo storeInfo;
	private final List encryptionInfos = new ArrayList();

	public EncryptionTemplate(URL url) throws MediatorSecurityException {
		Element root = SignatureTemplate.load(url);
		storeInfo = new KeystoreInfo((Element) root.getElementsByTagName("keystore").item(0), url);
		NodeList encrypts = root.getElementsByTagName("encrypt");
		for (int i = 0; i < encrypts.getLength(); i++) {
			encryptionInfos.add(new EncryptionInfo((Element) encrypts.item(i)));
		}
	}

	public KeystoreInfo getStoreInfo() {
		return storeInfo;
	}

	/**
	 * @return the {@link EncryptionInfo}s, in template order
	 */
	public List getEncryptionInfos() {
		return encryptionInfos;
	}

	/**
	 * @return the XPath of each {@link EncryptionInfo}
	 */
	public List getXpathExpressions() {
		List xpaths = new ArrayList();
		for (int i = 0; i < encryptionInfos.size(); i++) {
			xpaths.add(((EncryptionInfo) encryptionInfos.get(i)).getXpath());
		}
		return xpaths;
	}

	/**
	 * One encrypt entry of the template.
	 */
	public static class EncryptionInfo {
		private final String xpath;
		private final String keyAlias;
		private final String algorithm;
		private final String keyTransport;

		EncryptionInfo(Element e) {
			xpath = e.getAttribute("xpath");
			keyAlias = e.getAttribute("keyAlias");
			algorithm = e.hasAttribute("algorithm") ? e.getAttribute("algorithm") : XMLCipher.AES_128;
			keyTransport = e.hasAttribute("keyTransport") ? e.getAttribute("keyTransport") : XMLCipher.RSA_OAEP;
		}

		public String getXpath() {
			return xpath;
		}

		public String getKeyAlias() {
			return keyAlias;
		}

		public String getAlgorithm() {
			return algorithm;
		}

		public String getKeyTransport() {
			return keyTransport;
		}
	}
}
