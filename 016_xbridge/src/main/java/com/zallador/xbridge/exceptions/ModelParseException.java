/*
 * Parse exception for models that inherits the service field and accessors of
 * DocumentParseException. Each constructor forwards its arguments, then calls setResources again
 * with the same name and class name.
 */
package com.zallador.xbridge.exceptions;

public class ModelParseException extends DocumentParseException {

	public ModelParseException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public ModelParseException(String message,String name, String className) {
		super(message,name, className);
		setResources(name, className);
	}
	
	public ModelParseException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public ModelParseException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
}
