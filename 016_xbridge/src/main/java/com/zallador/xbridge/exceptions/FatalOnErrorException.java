/*
 * Exception directly under XException with no state of its own; its four constructors pass an
 * optional message and cause up unchanged.
 */
package com.zallador.xbridge.exceptions;

public class FatalOnErrorException extends XException {

	public FatalOnErrorException() {
		super();
	}

	public FatalOnErrorException(String string) {
		super(string);
	}

	public FatalOnErrorException(String string, Throwable throwable) {
		super(string, throwable);
	}

	public FatalOnErrorException(Throwable throwable) {
		super(throwable);
	}
}
