/*
 * Document exception for model problems with no state of its own. Each constructor forwards to
 * DocumentException, then stores the same name and class name again through setResources.
 */
package com.zallador.xbridge.exceptions;

public class ModelException extends DocumentException {

	public ModelException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public ModelException(String message, String name, String className) {
		super(message, name, className);
		setResources(name, className);
	}
	
	public ModelException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public ModelException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
}
