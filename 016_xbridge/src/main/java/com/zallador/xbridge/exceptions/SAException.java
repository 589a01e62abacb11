/*
 * Document exception with no state of its own. Each constructor forwards its message, cause, name
 * and class name to DocumentException, then calls setResources again with that pair.
 */
package com.zallador.xbridge.exceptions;

public class SAException extends DocumentException {

	public SAException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public SAException(String message, String name, String className) {
		super(message, name, className);
		setResources(name, className);
	}
	
	public SAException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public SAException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
}
