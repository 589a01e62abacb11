package com.belnonex.iflow.utilities;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Encrypts and decrypts texts (passwords in settings and process definitions) with a
 * symmetric scheme, DESede or DES, and a key phrase. Encrypted texts are Base64.
 */
public class TextEncrypter {

	/** The key phrase used when none is configured (the default of the EncryptionKey setting). */
	private static final String DEFAULT_KEY = "Need to encrypt IBPM password";

	private final String scheme;

	private final SecretKey key;

	/**
	 * Uses the default key phrase.
	 */
	public TextEncrypter(String scheme) throws Exception {
		this(scheme, DEFAULT_KEY);
	}

	public TextEncrypter(String scheme, String keyPhrase) throws Exception {
		if (keyPhrase == null || keyPhrase.trim().length() == 0) {
			throw new IllegalArgumentException("No encryption key");
		}
		this.scheme = scheme;
		byte[] phrase = keyPhrase.getBytes(StandardCharsets.UTF_8);
		// the key specs need at least 24 (DESede) or 8 (DES) bytes: the phrase is repeated
		byte[] bytes = new byte[Math.max(24, phrase.length)];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = phrase[i % phrase.length];
		}
		KeySpec spec;
		if ("DESede".equalsIgnoreCase(scheme)) {
			spec = new DESedeKeySpec(bytes);
		} else if ("DES".equalsIgnoreCase(scheme)) {
			spec = new DESKeySpec(bytes);
		} else {
			throw new IllegalArgumentException("Unsupported encryption scheme: " + scheme);
		}
		key = SecretKeyFactory.getInstance(scheme).generateSecret(spec);
	}

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(scheme);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Throws if the text is not a text this key encrypted.
	 */
	public String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(scheme);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}
