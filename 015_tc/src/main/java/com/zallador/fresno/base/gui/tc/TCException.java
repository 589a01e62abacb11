/*
 * Exception thrown by tool operations such as stop and logout, carrying a message, a root cause,
 * or both, through RootException.
 */
package com.zallador.fresno.base.gui.tc;

import com.zallador.fresno.base.util.RootException;

public class TCException extends RootException {
	
	public TCException() {
		super();
	}
	
	public TCException(String message) {
		super(message);
	}
	
    public TCException(Throwable rootCause) {
        super(rootCause);
    }
	
	/**
	 * Takes the cause first but passes the message first to the superclass.
	 */
	public TCException(Throwable rootCause, String message) {
		super(message, rootCause);
	}
}
