package com.zallador.xbridge.webservices;

import com.zallador.xbridge.exceptions.XException;

/**
 * Exception thrown by the web services library (WSDL, WSDD and UDDI handling).
 */
public class WSException extends XException {

	public WSException() {
		super();
	}

	public WSException(String message) {
		super(message);
	}

	public WSException(Throwable originalException) {
		super(originalException);
	}

	public WSException(String message, Throwable originalException) {
		super(message, originalException);
	}
}
