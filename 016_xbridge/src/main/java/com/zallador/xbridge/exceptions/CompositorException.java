/*
 * Document exception for compositor failures. Its constructors pass the message, cause, name and
 * class name to DocumentException, then store the name pair again through setResources.
 */
package com.zallador.xbridge.exceptions;

public class CompositorException extends DocumentException {

	public CompositorException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public CompositorException(String message,String name, String className) {
		super(message,name, className);
		setResources(name, className);
	}
	
	public CompositorException(Throwable cause, String name, String className) {
		super(cause, name, className);
		// Also keeps the cause in the inherited embedded field, which the constructors without a
		// cause do not set.
		this.embedded = cause;
		setResources(name, className);
	}

	public CompositorException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		this.embedded = cause;
		setResources(name, className);
	}
}
