package com.zallador.xbridge.converter;

import com.zallador.xbridge.exceptions.XException;

/**
 * Failure to load a converter template or to convert a document.
 */
public class ConverterException extends XException {
	public ConverterException(String message) {
		super(message);
	}

	public ConverterException(Throwable cause) {
		super(cause);
	}
}
