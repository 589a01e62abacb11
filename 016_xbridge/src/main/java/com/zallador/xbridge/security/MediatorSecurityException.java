package com.zallador.xbridge.security;

import com.zallador.xbridge.exceptions.XException;

/**
 * Failure in signing, verifying, encrypting or decrypting, or in reading keys and templates.
 */
public class MediatorSecurityException extends XException {
	public MediatorSecurityException(String message) {
		super(message);
	}

	public MediatorSecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
