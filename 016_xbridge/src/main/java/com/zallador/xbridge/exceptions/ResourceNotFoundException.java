/*
 * Resource exception for a missing resource with an optional service name. Its constructors pass
 * straight to ResourceException, which already sets the name pair, so no extra setResources call
 * is made here.
 */
package com.zallador.xbridge.exceptions;

public class ResourceNotFoundException extends ResourceException {

	/**
	 * Null until setService is called.
	 */
	String service = null;

	public ResourceNotFoundException(String name, String className) {
		super(name, className);
	}

	public ResourceNotFoundException(String message, String name, String className) {
		super(message, name, className);
	}
	
	public ResourceNotFoundException(Throwable cause, String name, String className) {
		super(cause, name, className);
	}

	public ResourceNotFoundException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getService() {
		return service;
	}

}
