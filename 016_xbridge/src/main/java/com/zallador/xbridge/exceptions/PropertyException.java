/*
 * Message object exception for a property that inherits the service field and accessors of
 * MessageObjectException. Its constructors forward the name, class name and an optional message
 * and cause, then call setResources with the same pair.
 */
package com.zallador.xbridge.exceptions;

public class PropertyException extends MessageObjectException {

	public PropertyException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public PropertyException(String message,String name, String className) {
		super(message,name, className);
		setResources(name, className);
	}
	
	public PropertyException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public PropertyException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
}
