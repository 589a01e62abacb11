/*
 * Resource exception with an optional service name. Its constructors pass straight to
 * ResourceException, which sets the name and category, and they add no setResources call of their
 * own.
 */
package com.zallador.xbridge.exceptions;

public class ResourceTypeException extends ResourceException {

	/**
	 * Null until setService is called.
	 */
	String service = null;

	public ResourceTypeException(String name, String className) {
		super(name, className);
	}

	public ResourceTypeException(String message, String name, String className) {
		super(message, name, className);
	}
	
	public ResourceTypeException(Throwable cause, String name, String className) {
		super(cause, name, className);
	}

	public ResourceTypeException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getService() {
		return service;
	}

}
