/*
 * System exception that carries a component name and class name. Each constructor passes the pair,
 * with an optional message and cause, to XSystemException. It then calls setResources with the
 * same name and class name.
 */
package com.zallador.xbridge.exceptions;

public class ComponentCreationException extends XSystemException {

	public ComponentCreationException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public ComponentCreationException(String message, String name, String className) {
		super(message, name, className);
		setResources(name, className);
	}
	
	public ComponentCreationException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public ComponentCreationException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}	

}
