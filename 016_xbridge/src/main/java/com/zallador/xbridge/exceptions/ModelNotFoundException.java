/*
 * Not-found exception for a model that reuses the service field and accessors of
 * DocumentNotFoundException. The constructors forward their arguments and repeat setResources.
 * Only the four-argument form also stores the cause as embedded.
 */
package com.zallador.xbridge.exceptions;

public class ModelNotFoundException extends DocumentNotFoundException {

	public ModelNotFoundException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public ModelNotFoundException(String message, String name, String className) {
		super(message, name, className);
		setResources(name, className);
	}
	
	public ModelNotFoundException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public ModelNotFoundException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
}
