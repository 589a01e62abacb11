/*
 * Business exception that records the resource involved, by name and category, next to an optional
 * message and cause. setResources is the only writer of both fields, and the two getters read them
 * back.
 */
package com.zallador.xbridge.exceptions;

public class ResourceException extends XBusinessException {

	/*
	 * Name of the resource
	 */
	String name = null;

	/*
	 * Resource category
	 */
	String className = null;

	/**
	 * These three forms leave the name and category null.
	 */
	public ResourceException(Throwable cause) {
		super(cause);
	}

	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * No message is passed up, so the name is stored only as the resource name.
	 */
	public ResourceException(String name, String className) {
		setResources(name, className);
	}

	public ResourceException(String message, String name, String className) {
		super(message);
		setResources(name, className);
	}
	
	public ResourceException(Throwable cause, String name, String className) {
		super(cause);
		setResources(name, className);
	}

	public ResourceException(String message, Throwable cause, String name, String className) {
		super(message, cause);
		setResources(name, className);
	}

	/**
	 * Public and overridable; subclasses call it again after super, which stores the same pair a
	 * second time.
	 */
	public void setResources(String name, String className) {
		this.className = className;
		this.name = name;
	}

	public String getResourceName() {
		return name;
	}

	public String getResourceCategory() {
		return className;
	}

}
