/*
 * Models a closed set of timer time-spec kinds as shared constant instances, each carrying an int
 * code from 0 to 4. from_int turns a stored code back into the matching shared instance, value
 * returns the code, and toString gives the constant's name; equals and hashCode both use only the
 * code.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class TimerTimeSpecEnum implements Serializable {
	 private int _value;
	private static DebugLog dLog = new DebugLog("TimerTimeSpecEnum");
 	public static final int _RelativeTimer = 0;
	public static final int _AbsoluteTimer = 1;
	public static final int _PeriodicTimer = 2;
	public static final int _BusinessPeriodicTimer = 3;
	public static final int _BusinessRelativeTimer = 4;
	public static final TimerTimeSpecEnum RelativeTimer = new TimerTimeSpecEnum(_RelativeTimer);
	public static final TimerTimeSpecEnum AbsoluteTimer = new TimerTimeSpecEnum(_AbsoluteTimer);
	public static final TimerTimeSpecEnum PeriodicTimer = new TimerTimeSpecEnum(_PeriodicTimer);
	public static final TimerTimeSpecEnum BusinessPeriodicTimer = new TimerTimeSpecEnum(_BusinessPeriodicTimer);
	public static final TimerTimeSpecEnum BusinessRelativeTimer = new TimerTimeSpecEnum(_BusinessRelativeTimer);
	protected TimerTimeSpecEnum(int value) {
		this._value = value;
	}
	public int value() {
		return _value;
	}
	/**
	 * Returns the shared instance for a code; for example 2 gives PeriodicTimer. Any code outside
	 * 0 to 4 gives null, so callers must check for it.
	 */
	public static TimerTimeSpecEnum from_int(int value) {
		switch (value) {
			case _RelativeTimer: return RelativeTimer;
			case _AbsoluteTimer: return AbsoluteTimer;
			case _PeriodicTimer: return PeriodicTimer;
			case _BusinessPeriodicTimer: return BusinessPeriodicTimer;
			case _BusinessRelativeTimer: return BusinessRelativeTimer;
			default: return null;
		}
	}
	public String toString() {
		switch (_value) {
			case _RelativeTimer: return "RelativeTimer";
			case _AbsoluteTimer: return "AbsoluteTimer";
			case _PeriodicTimer: return "PeriodicTimer";
			case _BusinessPeriodicTimer: return "BusinessPeriodicTimer";
			case _BusinessRelativeTimer: return "BusinessRelativeTimer";
			default: return null;
		}
	}
	/**
	 * Compares codes rather than identity, so a separate instance with the same code, such as one
	 * rebuilt by deserialization, equals the constant; an argument of another type is logged and
	 * gives false.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		try {
			TimerTimeSpecEnum ttse = (TimerTimeSpecEnum)o;
			return this._value == ttse._value;
		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
			return false;
		}
	}
	public int hashCode() {
		return _value;
	}
}
