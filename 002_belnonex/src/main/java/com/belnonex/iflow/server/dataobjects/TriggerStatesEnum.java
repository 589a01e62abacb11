/*
 * Represents three trigger states as shared instances with codes 0 to 2. They convert both ways:
 * to and from their int code with value and from_int, and to and from their text with toString and
 * from_string. The same three string constants serve both text directions, so the name toString
 * gives for each constant parses back to that constant.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class TriggerStatesEnum implements Serializable {
	 protected int _value;
private static DebugLog dLog = new DebugLog("TriggerStatesEnum");
	private static final String INACTIVE = "Inactive";
	private static final String ACTIVE = "Active";
	private static final String DEFAULT = "Default";
	public static final int _Default = 0;
	public static final int _Active = 1;
	public static final int _Inactive = 2;
	public static final TriggerStatesEnum Default = new TriggerStatesEnum(_Default);
	public static final TriggerStatesEnum Active = new TriggerStatesEnum(_Active);
	public static final TriggerStatesEnum Inactive = new TriggerStatesEnum(_Inactive);
	protected TriggerStatesEnum(int value) {
		this._value = value;
	}
	public int value() {
		return _value;
	}
	public static TriggerStatesEnum from_int(int value) {
		switch (value) {
			case _Default: return Default;
			case _Active: return Active;
			case _Inactive: return Inactive;
			default: return null;
		}
	}
	/**
	 * Matching is exact and case-sensitive: "Active" gives Active, while "active", an empty string
	 * or null give null.
	 */
	public static TriggerStatesEnum from_string(String value) {
		if (value == null) {
			return null;
		}

		if (value.equals(DEFAULT)) {
			return Default;
		} else if (value.equals(ACTIVE)) {
			return Active;
		} else if (value.equals(INACTIVE)) {
			return Inactive;
		} else {
			return null;
		}
	}
	public String toString() {
		switch (_value) {
			case _Default: return DEFAULT;
			case _Active: return ACTIVE;
			case _Inactive: return INACTIVE;
			default: return null;
		}
	}
	/**
	 * Two instances are equal when their codes match, even if they are distinct objects; an
	 * argument of another type is logged and gives false.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
                try {
                    TriggerStatesEnum tse = (TriggerStatesEnum)o;
                    return this._value == tse._value;
                } catch (ClassCastException e) {
                    dLog.prnEx(e, "equals: ");
                    return false;
                }
	}
	public int hashCode() {
		return _value;
	}
}
