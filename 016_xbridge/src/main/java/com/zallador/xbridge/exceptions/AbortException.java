/*
 * Business exception with no state of its own; its four constructors pass an optional message and
 * cause unchanged to XBusinessException.
 */
package com.zallador.xbridge.exceptions;

public class AbortException extends XBusinessException {

	public AbortException() {
		super();
	}

	public AbortException(String name) {
		super(name);
	} 

	public AbortException(Throwable cause) {
		super(cause);
	}

	public AbortException(String message, Throwable cause) {
		super(message, cause);
	}
		
	
}
