/*
 * Holds the two user-name casing modes, AsIs with code 0 and LowerCase with code 1, as shared
 * constants. from_int and toString map codes to constants and names, and give null for anything
 * else. Equality and hashing use only the code.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * The user name casing enumeration.
 */
public final class TWFServerUserNameCaseEnum implements Serializable {
	private int _value;
	private static DebugLog dLog = new DebugLog("TWFServerUserNameCaseEnum");

	public final static int _AsIs = 0;
	public final static int _LowerCase = 1;

	public final static TWFServerUserNameCaseEnum AsIs = new TWFServerUserNameCaseEnum(_AsIs);
	public final static TWFServerUserNameCaseEnum LowerCase = new TWFServerUserNameCaseEnum(_LowerCase);

	protected TWFServerUserNameCaseEnum(int value) {
		_value = value;
	}

	public int value() {
		return _value;
	}

	/**
	 * For example, from_int(1) returns LowerCase, and from_int(2) returns null.
	 */
	public static TWFServerUserNameCaseEnum from_int(int value) {
		switch (value) {
		case _AsIs:
			return AsIs;
		case _LowerCase:
			return LowerCase;
		default:
			return null;
		}
	}

	public String toString() {
		switch (_value) {
		case _AsIs:
			return "AsIs";
		case _LowerCase:
			return "LowerCase";
		default:
			return null;
		}
	}

	/**
	 * Matches on the code alone, so a deserialized copy equals its constant. An object of another
	 * class is logged through the class's DebugLog and yields false.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		try {
			TWFServerUserNameCaseEnum tsunce = (TWFServerUserNameCaseEnum) o;
			return _value == tsunce._value;

		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
			return false;
		}
	}

	public int hashCode() {
		return _value;
	}

}
