package com.zallador.xbridge.security.encryption;

import com.zallador.xbridge.security.KeyInfo;
import com.zallador.xbridge.security.KeyStoreRetrieverImpl;
import com.zallador.xbridge.security.KeystoreInfo;
import com.zallador.xbridge.security.MediatorSecurityException;

import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.utils.EncryptionConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Decrypts the encrypted content of XML nodes written by {@link Encryptor}; the key that encrypted
 * each content key is found by the key name it carries among the keys of the keystore.
 */
public class Decryptor {
	private KeystoreInfo keystoreInfo;
	private KeyStoreRetrieverImpl keys;

	public static Decryptor getInstance() {
		return new Decryptor();
	}

	public void setKeystoreInfo(KeystoreInfo keystoreInfo) {
		this.keystoreInfo = keystoreInfo;
	}

	/**
	 * Sets up the XML security library and opens the keystore.
	 */
	public void init() throws MediatorSecurityException {
		Init.init();
		keys = new KeyStoreRetrieverImpl(keystoreInfo);
	}

	/**
	 * @param xpaths XPath expressions (String) of the nodes whose content is encrypted
	 */
	public void decrypt(Document doc, List xpaths) throws MediatorSecurityException {
		try {
			for (int i = 0; i < xpaths.size(); i++) {
				NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate((String) xpaths.get(i), doc, XPathConstants.NODESET);
				for (int n = 0; n < nodes.getLength(); n++) {
					for (Node c = nodes.item(n).getFirstChild(); c != null; c = c.getNextSibling()) {
						if (EncryptionConstants.EncryptionSpecNS.equals(c.getNamespaceURI()) && EncryptionConstants._TAG_ENCRYPTEDDATA.equals(c.getLocalName())) {
							decryptData(doc, (Element) c);
							break;
						}
					}
				}
			}
		} catch (MediatorSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new MediatorSecurityException("Cannot decrypt: " + e.getMessage(), e);
		}
	}

	private void decryptData(Document doc, Element encrypted) throws Exception {
		XMLCipher cipher = XMLCipher.getInstance();
		cipher.init(XMLCipher.DECRYPT_MODE, null);
		EncryptedData data = cipher.loadEncryptedData(doc, encrypted);
		String alias = data.getKeyInfo().itemEncryptedKey(0).getKeyInfo().itemKeyName(0).getKeyName();
		KeyInfo key = (KeyInfo) keystoreInfo.getKeyInfo().get(alias);
		if (key == null) {
			throw new MediatorSecurityException("No key " + alias + " in the template");
		}
		cipher.setKEK(keys.getKey(alias, key.getPassword().toCharArray()));
		cipher.doFinal(doc, encrypted);
	}
}
