package com.zallador.xbridge.security;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Where a keystore is and how to open it, with the key entries to use, as written in templates and
 * in the security configuration:
 * <pre>
 * &lt;keystore url="xbd.p12" type="PKCS12" password="..."&gt;
 *   &lt;key alias="xbd" password="..."/&gt;
 * &lt;/keystore&gt;
 * </pre>
 * A relative url is taken relative to the document it is written in.
 */
public class KeystoreInfo {
	private final URL url;
	private final String type;
	private final String password;
	private final Map keyInfo = new LinkedHashMap();

	public KeystoreInfo(Element keystore, URL base) throws MediatorSecurityException {
		try {
			url = new URL(base, keystore.getAttribute("url"));
		} catch (MalformedURLException e) {
			throw new MediatorSecurityException("Invalid keystore url " + keystore.getAttribute("url"), e);
		}
		type = keystore.hasAttribute("type") ? keystore.getAttribute("type") : null;
		password = keystore.getAttribute("password");
		NodeList keys = keystore.getElementsByTagName("key");
		for (int i = 0; i < keys.getLength(); i++) {
			Element key = (Element) keys.item(i);
			keyInfo.put(key.getAttribute("alias"), new KeyInfo(key.getAttribute("alias"), key.getAttribute("password")));
		}
	}

	public URL getURL() {
		return url;
	}

	/**
	 * @return the keystore type, null for the default type
	 */
	public String getType() {
		return type;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * @return the key entries ({@link KeyInfo}) by alias, in document order
	 */
	public Map getKeyInfo() {
		return keyInfo;
	}
}
