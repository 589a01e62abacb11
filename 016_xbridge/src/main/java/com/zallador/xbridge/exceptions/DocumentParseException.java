/*
 * Document exception for a document that failed to parse, tracking an optional service name. Its
 * constructors forward to DocumentException and repeat setResources with the same name and class
 * name.
 */
package com.zallador.xbridge.exceptions;

public class DocumentParseException extends DocumentException {

	/**
	 * Shadows the service field of DocumentException; the accessors below override the parent's
	 * and use this copy instead.
	 */
	String service = null;

	public DocumentParseException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public DocumentParseException(String message,String name, String className) {
		super(message,name, className);
		setResources(name, className);
	}
	
	public DocumentParseException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public DocumentParseException(String message, Throwable cause, String name, String className) {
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
