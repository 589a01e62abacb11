/*
 * Not-found exception for a message that reuses the service field and accessors of
 * DocumentNotFoundException. The constructors forward their arguments and repeat setResources.
 * Only the four-argument form also stores the cause as embedded.
 */
package com.zallador.xbridge.exceptions;

public class MessageNotFoundException extends DocumentNotFoundException {

	public MessageNotFoundException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public MessageNotFoundException(String message, String name, String className) {
		super(message, name, className);
		setResources(name, className);
	}
	
	public MessageNotFoundException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public MessageNotFoundException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
}
