/*
 * Component-not-found exception for a dispatcher. Only the name and class name constructor forms
 * exist, so the inherited status keeps its default of -1. Each constructor repeats setResources
 * after the super call.
 */
package com.zallador.xbridge.exceptions;

public class DispatcherNotFoundException extends ComponentNotFoundException {

	
	public DispatcherNotFoundException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public DispatcherNotFoundException(String message, String name, String className) {
		super(message, name, className);
		setResources(name, className);
	}

	public DispatcherNotFoundException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}
	
	public DispatcherNotFoundException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}	
}
