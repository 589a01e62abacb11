/*
 * Document exception for sequence problems with no state of its own. Each constructor forwards to
 * DocumentException, then stores the same name and class name again through setResources.
 */
package com.zallador.xbridge.exceptions;

public class SequenceException extends DocumentException {

	public SequenceException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public SequenceException(String message,String name, String className) {
		super(message,name, className);
		setResources(name, className);
	}
	
	public SequenceException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public SequenceException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
}
