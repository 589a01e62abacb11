/*
 * Business exception that records the modifier involved, by name and type, next to an optional
 * message and cause. Every constructor ends in setModifierInfo, whose values the two getters read
 * back.
 */
package com.zallador.xbridge.exceptions;

public class ModifierException extends XBusinessException {
	String name = null;
	String type = null;
	
	public ModifierException(String name, String type) {
		// No message or cause is passed up; only the modifier name and type are set.
		setModifierInfo(name, type);
	}

	public ModifierException(String message, String name, String type) {
		super(message);
		setModifierInfo(name, type);
	}
	
	public ModifierException(Throwable cause,String name, String type) {
		super(cause);
		setModifierInfo(name, type);
	}

	public ModifierException(String message, Throwable cause, String name, String type) {
		super(message, cause);
		setModifierInfo(name, type);
	}	
	
	public void setModifierInfo(String name, String type) {
		this.name = name;
		this.type = type;	
	}
	
	public String getModifierName() {
		return name;
	}
	
	public String getModifierType() {
		return type;
	}
}
