/*
 * Type-safe enumeration of seven notification types, numbered 0 to 6: Create, Delete, Modify,
 * Lock, Unlock, StateChange and NtTimer. Each one is a shared static instance around an int code.
 * from_int maps a code to its instance and toString maps it to its name, returning null when no
 * case matches. equals and hashCode compare only the code, so equality holds between distinct
 * objects with the same code.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class NotificationTypeEnum implements Serializable {

	// ivars
	private int _value;
	/**
	 * Used only by equals to report a failed cast.
	 */
	private static DebugLog dLog = new DebugLog ("NotificationTypeEnum");
	
	// constants
	/**
	 * Class creation
	 */
	public final static int _Create      = 0;
	/**
	 * Class deletion
	 */
	public final static int _Delete      = 1;
	/**
	 * Instance modification
	 */
	public final static int _Modify      = 2;
	/**
	 * Instance get lock
	 */
	public final static int _Lock        = 3;
	/**
	 * Instance release lock
	 */
	public final static int _Unlock      = 4;
	/**
	 * Object state Change
	 */
	public final static int _StateChange = 5;
	/**
	 * Timer for NotificationCenter
	 */
	public final static int _NtTimer = 6;

	// enums
	/**
	 * Class creation
	 */
	public final static NotificationTypeEnum Create = new NotificationTypeEnum(_Create);
	/**
	 * Class deletion
	 */
	public final static NotificationTypeEnum Delete = new NotificationTypeEnum(_Delete);
	/**
	 * Instance modification
	 */
	public final static NotificationTypeEnum Modify = new NotificationTypeEnum(_Modify);
	/**
	 * Instance get lock
	 */
	public final static NotificationTypeEnum Lock = new NotificationTypeEnum(_Lock);
	/**
	 * Instance release lock
	 */
	public final static NotificationTypeEnum Unlock = new NotificationTypeEnum(_Unlock);
	/**
	 * Object state Change
	 */
	public final static NotificationTypeEnum StateChange = new NotificationTypeEnum(_StateChange);
	/**
	 * Timer for NotificationCenter
	 */
	public final static NotificationTypeEnum NtTimer = new NotificationTypeEnum(_NtTimer);
	// constructor
	protected NotificationTypeEnum(int value) {
		// The code is fixed at construction and has no setter.
		_value = value;
	}

	
	public int value() {
		return _value;
	}

	// from_int
	public static NotificationTypeEnum from_int(int value) {
		// Returns the shared instance for the code. For example, from_int(5) gives StateChange and
		// from_int(9) gives null.
		NotificationTypeEnum res = null;	
		switch(value) {
			case _Create       : {
				res = Create;
				break;
			}
			case _Delete       : {
				res = Delete;
				break;
			}
			case _Modify       : {
				res = Modify;
				break;
			}
			case _Lock         : {
				res = Lock;
				break;
			}
			case _Unlock       : {
				res = Unlock;
				break;
			}
			case _StateChange  : {
				res = StateChange;
				break;
			}
			case _NtTimer          : {
				res = NtTimer;
				break;
			}
		}
		return res;
	}
	// toString
	public String toString() {
		// The names match the constant names without the underscore. A code with no case yields
		// null.
		String res = null;
		switch(_value) {
			case _Create       : {
				res = "Create";
				break;
			}
			case _Delete       : {
				res = "Delete";
				break;
			}
			case _Modify       : {
				res = "Modify";
				break;
			}
			case _Lock         : {
				res = "Lock";
				break;
			}
			case _Unlock       : {
				res = "Unlock";
				break;
			}
			case _StateChange  : {
				res = "StateChange";
				break;
			}
			case _NtTimer          : {
				res = "NtTimer";
				break;
			}
		}
		return res;
	}
	// equals
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		// A non-type argument raises ClassCastException, which is logged before false is returned.
		try {
			NotificationTypeEnum nte = (NotificationTypeEnum)o;
			return (_value == nte._value);
		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
		}
		return false;
	}
	// hashCode
	public int hashCode() {
		// The code doubles as the hash. For example, Lock hashes to 3.
		return _value;
	}
}
