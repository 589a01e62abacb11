/*
 * Resource exception for a failed component lookup. It carries either a resource name and class
 * name, or, through one constructor, a numeric status.
 */
package com.zallador.xbridge.exceptions;

public class ComponentNotFoundException extends ResourceException {
	/**
	 * Stays -1 unless the (name, status) constructor sets it.
	 */
	private int				_status 	= -1;
	public ComponentNotFoundException(Throwable cause) {
		super(cause);
	}

	public ComponentNotFoundException(String name, int status) {
		// The name goes to the message-only constructor, so it becomes the detail message and the
		// resource name and category stay unset.
		super(name);
		_status = status;
	}

	public ComponentNotFoundException(String name) {
		super(name);
	}

	public ComponentNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}	

	public ComponentNotFoundException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public ComponentNotFoundException(String message, String name, String className) {
		super(message,name, className);
		setResources(name, className);
	}
	
	public ComponentNotFoundException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}

	public ComponentNotFoundException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}
	
	public int getStatus() {
		return _status;
	}

	/**
	 * Only a status of exactly 0 counts as unknown. The default of -1, left by every constructor
	 * but one, returns false.
	 */
	public boolean isStatusUnknown() {
		return (_status == 0);
	}
}
