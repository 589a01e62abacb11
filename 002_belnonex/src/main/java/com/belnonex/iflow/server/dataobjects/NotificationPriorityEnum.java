/*
 * Type-safe enumeration of three notification priorities. Each is a shared static instance
 * wrapping an int code: High is 0, RealTime is 1 and Normal is 2. from_int and toString map codes
 * to instances and to names, and both return null for any other code. equals and hashCode use only
 * the code.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class NotificationPriorityEnum implements Serializable {

	// ivars
	private int _value;
	/**
	 * Used only by equals to report a failed cast.
	 */
	private static DebugLog dLog = new DebugLog ("NotificationPriorityEnum");
	
	// constants
	/**
	 * High Priority
	 */
	public final static int _High      = 0;
	/**
	 * Real Time Priority
	 */
	public final static int _RealTime  = 1;
	/**
	 * Normal Priority
	 */
	public final static int _Normal    = 2;


	// enums
	/**
	 * High Priority
	 */
	public final static NotificationPriorityEnum High = new NotificationPriorityEnum(_High);
	/**
	 * Real Time Priority
	 */
	public final static NotificationPriorityEnum RealTime = new NotificationPriorityEnum(_RealTime);
	/**
	 * Normal Priority
	 */
	public final static NotificationPriorityEnum Normal = new NotificationPriorityEnum(_Normal);
	// constructor
	protected NotificationPriorityEnum(int _vis_value) {
		_value = _vis_value;
	}
	
	public int value() {
		return _value;
	}
	
	// from_int
	public static NotificationPriorityEnum from_int(int _vis_value) {
		// An unmatched code leaves res null. For example, from_int(3) returns null.
		NotificationPriorityEnum res = null;	
		switch(_vis_value) {
			case _High         : {
				res = High;
				break;
			}
			case _RealTime     : {
				res = RealTime;
				break;
			}
			case _Normal       : {
				res = Normal;
				break;
			}
		}
		return res;
	}
	// public String toString
	public String toString() {
		String res = null;
		switch(_value) {
			case _High         : {
				res = "High";
				break;
			}
			case _RealTime     : {
				res = "RealTime";
				break;
			}
			case _Normal       : {
				res = "Normal";
				break;
			}
		}
		return res;
	}
	// public boolean equals
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		// A non-priority argument throws ClassCastException here, which is logged before false is
		// returned.
		try {
			NotificationPriorityEnum npe = (NotificationPriorityEnum)o;
			return (_value == npe._value);
		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
		}
		return false;
	}
	// hashCode
	public int hashCode() {
		// The hash equals the code, for example Normal hashes to 2, which keeps it consistent with
		// equals.
		return _value;
	}
}
