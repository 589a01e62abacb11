/*
 * Encrypts the content of the nodes selected by each EncryptionInfo's XPath, using W3C XML
 * Encryption. Call setKeystoreInfo and then init before encrypt, because init builds the keystore
 * retriever that encrypt reads certificates from. For each selected node a new content key is
 * generated. That key is wrapped with the public key of the certificate under the info's key alias
 * and stored, with the alias as its key name, in the EncryptedData's KeyInfo, where Decryptor
 * looks for it.
 */
package com.zallador.xbridge.security.encryption;

import com.zallador.xbridge.security.KeyStoreRetrieverImpl;
import com.zallador.xbridge.security.KeystoreInfo;
import com.zallador.xbridge.security.MediatorSecurityException;

import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.JCEMapper;
import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Encrypts the content of XML nodes (W3C XML Encryption).
 */
public class Encryptor {
	private KeystoreInfo keystoreInfo;
	private KeyStoreRetrieverImpl keys;

	public static Encryptor getInstance() {
		return new Encryptor();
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
	 * @param encryptionInfos the {@link EncryptionTemplate.EncryptionInfo}s saying what to encrypt
	 */
	public void encrypt(Document doc, List encryptionInfos) throws MediatorSecurityException {
		try {
			for (int i = 0; i < encryptionInfos.size(); i++) {
				EncryptionTemplate.EncryptionInfo info = (EncryptionTemplate.EncryptionInfo) encryptionInfos.get(i);
				NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(info.getXpath(), doc, XPathConstants.NODESET);
				for (int n = 0; n < nodes.getLength(); n++) {
					// A new key for each node, so no two encrypted nodes share a content key.
					KeyGenerator generator = KeyGenerator.getInstance(keyAlgorithm(info.getAlgorithm()));
					int keySize = JCEMapper.getKeyLengthFromURI(info.getAlgorithm());
					// Only AES keys get an explicit size, taken from the algorithm URI, e.g. 128
					// for aes128-cbc; a DESede generator keeps its default.
					if (keySize > 0 && "AES".equals(generator.getAlgorithm())) {
						generator.init(keySize);
					}
					SecretKey key = generator.generateKey();
					XMLCipher keyCipher = XMLCipher.getInstance(info.getKeyTransport());
					keyCipher.init(XMLCipher.WRAP_MODE, keys.getCertificate(info.getKeyAlias()).getPublicKey());
					EncryptedKey encryptedKey = keyCipher.encryptKey(doc, key);
					KeyInfo encryptedKeyInfo = new KeyInfo(doc);
					// The alias written as KeyName is what the decrypting side uses to look up the
					// matching private key.
					encryptedKeyInfo.addKeyName(info.getKeyAlias());
					encryptedKey.setKeyInfo(encryptedKeyInfo);
					XMLCipher cipher = XMLCipher.getInstance(info.getAlgorithm());
					cipher.init(XMLCipher.ENCRYPT_MODE, key);
					EncryptedData data = cipher.getEncryptedData();
					KeyInfo keyInfo = new KeyInfo(doc);
					keyInfo.add(encryptedKey);
					data.setKeyInfo(keyInfo);
					// The flag true replaces only the element's content with EncryptedData; the
					// element itself and its attributes stay readable.
					cipher.doFinal(doc, (Element) nodes.item(n), true);
				}
			}
		} catch (MediatorSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new MediatorSecurityException("Cannot encrypt: " + e.getMessage(), e);
		}
	}

	/** JCE key algorithm of an XML Encryption block cipher URI */
	private static String keyAlgorithm(String algorithm) {
		// Any URI containing "tripledes" maps to DESede; every other URI is treated as AES.
		return algorithm.indexOf("tripledes") >= 0 ? "DESede" : "AES";
	}
}
