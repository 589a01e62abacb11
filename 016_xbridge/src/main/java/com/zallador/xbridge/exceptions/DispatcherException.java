/*
 * Business exception that records the dispatcher involved, by name and type, next to an optional
 * message and cause. Every constructor ends in setDispatcherInfo, whose values the two getters
 * read back.
 */
package com.zallador.xbridge.exceptions;

public class DispatcherException extends XBusinessException {
	String name = null;
	String type = null;
	
	public DispatcherException(String name, String type) {
		// No message or cause is passed up; only the dispatcher name and type are set.
		setDispatcherInfo(name, type);
	}

	public DispatcherException(String message, String name, String type) {
		super(message);
		setDispatcherInfo(name, type);
	}
	
	public DispatcherException(Throwable cause,String name, String type) {
		super(cause);
		setDispatcherInfo(name, type);
	}

	public DispatcherException(String message, Throwable cause, String name, String type) {
		super(message, cause);
		setDispatcherInfo(name, type);
	}	
	
	public void setDispatcherInfo(String name, String type) {
		this.name = name;
		this.type = type;	
	}
	
	public String getDispatcherName() {
		return name;
	}
	
	public String getDispatcherType() {
		return type;
	}
}
