/*
 * System exception for dispatcher component failures that carries a name and class name. Each
 * constructor passes them, with an optional message and cause, to XSystemException, then calls
 * setResources with the same pair.
 */
package com.zallador.xbridge.exceptions;

public class DispatcherComponentException extends XSystemException {

	public DispatcherComponentException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public DispatcherComponentException(String message, String name, String className) {
		super(message, name, className);
		setResources(name, className);
	}
	
	public DispatcherComponentException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public DispatcherComponentException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}	

}
