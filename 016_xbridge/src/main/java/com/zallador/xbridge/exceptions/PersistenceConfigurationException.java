/*
 * Configuration exception for persistence settings. Its constructors pass the message, cause, name
 * and class name straight to XConfigurationException and make no setResources call of their own.
 */
package com.zallador.xbridge.exceptions;

public class PersistenceConfigurationException extends XConfigurationException {
	
	public PersistenceConfigurationException(String name, String className) {
		super(name, className);
	}

	public PersistenceConfigurationException(String message, String name, String className) {
		super(message, name, className);
	}
	
	public PersistenceConfigurationException(Throwable cause, String name, String className) {
		super(cause, name, className);
	}

	public PersistenceConfigurationException(String message, Throwable cause, String name, String className) {
		super(message, cause, name, className);
	}
}
