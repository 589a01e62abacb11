/*
 * Not-found exception that reuses the service field and accessors of DocumentNotFoundException.
 * The constructors forward their arguments and repeat setResources. Only the four-argument form
 * also stores the cause as embedded.
 */
package com.zallador.xbridge.exceptions;

public class SANotFoundException extends DocumentNotFoundException {

	public SANotFoundException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public SANotFoundException(String message, String name, String className) {
		super(message, name, className);
		setResources(name, className);
	}
	
	public SANotFoundException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public SANotFoundException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
}
