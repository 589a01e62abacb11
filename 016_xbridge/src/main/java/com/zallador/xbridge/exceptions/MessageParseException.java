/*
 * Parse exception for messages that inherits the service field and accessors of
 * DocumentParseException. Each constructor forwards its arguments, then calls setResources again
 * with the same name and class name.
 */
package com.zallador.xbridge.exceptions;

public class MessageParseException extends DocumentParseException {

	public MessageParseException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public MessageParseException(String message,String name, String className) {
		super(message,name, className);
		setResources(name, className);
	}
	
	public MessageParseException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public MessageParseException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
}
