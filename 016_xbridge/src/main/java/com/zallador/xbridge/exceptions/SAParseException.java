/*
 * Parse exception that inherits the service field and accessors of DocumentParseException. Each
 * constructor forwards its arguments, then calls setResources again with the same name and class
 * name.
 */
package com.zallador.xbridge.exceptions;

public class SAParseException extends DocumentParseException {

	public SAParseException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public SAParseException(String message,String name, String className) {
		super(message,name, className);
		setResources(name, className);
	}
	
	public SAParseException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public SAParseException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
}
