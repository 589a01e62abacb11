package com.zallador.xbridge.schema;

import com.zallador.xbridge.exceptions.XException;

/**
 * A schema (or DTD) that cannot be parsed.
 */
public class DTDParseException extends XException {
	public DTDParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
