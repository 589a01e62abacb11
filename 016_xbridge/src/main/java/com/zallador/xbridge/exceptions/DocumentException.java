/*
 * Resource exception for document handling that adds an optional service name. The service is set
 * after construction through setService and is null until then. The constructors forward to
 * ResourceException and repeat setResources with the same pair.
 */
package com.zallador.xbridge.exceptions;

public class DocumentException extends ResourceException {

	/**
	 * Some subclasses declare their own service field and accessors, which hide this one.
	 */
	String service = null;

	public DocumentException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public DocumentException(String message,String name, String className) {
		super(message,name, className);
		setResources(name, className);
	}
	
	public DocumentException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public DocumentException(String message, Throwable cause, String name, String className) {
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
