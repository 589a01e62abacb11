/*
 * Resource exception for message object problems, with an optional service name that stays null
 * until setService is called. It sits directly under ResourceException, beside the document
 * exceptions, and repeats setResources after each super call.
 */
package com.zallador.xbridge.exceptions;

public class MessageObjectException extends ResourceException {

	String service = null;

	public MessageObjectException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public MessageObjectException(String message,String name, String className) {
		super(message,name, className);
		setResources(name, className);
	}
	
	public MessageObjectException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public MessageObjectException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getService() {
		return service;
	}

	
}
