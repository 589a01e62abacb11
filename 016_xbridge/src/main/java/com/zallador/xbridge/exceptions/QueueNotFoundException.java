/*
 * Dispatcher-not-found exception for a queue, three levels below ComponentNotFoundException. Only
 * the name and class name forms exist, so the status stays -1. Repeated setResources calls store
 * the same name pair at each level.
 */
package com.zallador.xbridge.exceptions;

public class QueueNotFoundException extends DispatcherNotFoundException {

	
	public QueueNotFoundException(String name, String className) {
		super(name, className);
		setResources(name, className);
	}

	public QueueNotFoundException(String message, String name, String className) {
		super(message, name, className);
		setResources(name, className);
	}

	public QueueNotFoundException(Throwable cause, String name, String className) {
		super(cause, name, className);
		setResources(name, className);
	}
	

	public QueueNotFoundException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
		setResources(name, className);
	}	
}
