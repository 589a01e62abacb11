/*
 * Document exception for a document that was not found, carrying a name, a class name and an
 * optional service.
 */
package com.zallador.xbridge.exceptions;

public class DocumentNotFoundException extends DocumentException {
	/**
	 * Hides the service field of DocumentException. The setService and getService below override
	 * the parent's accessors and read and write this copy.
	 */
	String service = null;

	public DocumentNotFoundException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public DocumentNotFoundException(String message, String name, String className) {
		super(message, name, className);
		setResources(name, className);
	}
	
	public DocumentNotFoundException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public DocumentNotFoundException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		// Only this constructor also stores the cause in the inherited embedded field, so the
		// four-argument form is the one that sets it.
		this.embedded = cause;
		setResources(name, className);
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getService() {
		return service;
	}
}
