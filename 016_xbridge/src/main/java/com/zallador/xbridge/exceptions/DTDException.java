/*
 * Document exception for DTD problems with no state of its own. Each constructor forwards to the
 * matching DocumentException constructor, then calls setResources with the same name and class
 * name.
 */
package com.zallador.xbridge.exceptions;

public class DTDException extends DocumentException {

	public DTDException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public DTDException(String message, String name, String className) {
		super(message, name, className);
		setResources(name, className);
	}
	
	public DTDException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public DTDException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
}
