/*
 * Models four timer kinds, ServerTimer, ProcessTimer, ActivityTimer and ApplicationTimer, as
 * shared constant instances with codes 0 to 3. value and from_int convert between instance and
 * code, and toString names the constant. Equality and hashing depend only on the code.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class TimerTypeEnum implements Serializable {
	 private int _value;
	private static DebugLog dLog = new DebugLog("TimerTypeEnum");
 	public static final int _ServerTimer = 0;
	public static final int _ProcessTimer = 1;
	public static final int _ActivityTimer = 2;
	public static final int _ApplicationTimer = 3;
	public static final TimerTypeEnum ServerTimer = new TimerTypeEnum(_ServerTimer);
	public static final TimerTypeEnum ProcessTimer = new TimerTypeEnum(_ProcessTimer);
	public static final TimerTypeEnum ActivityTimer = new TimerTypeEnum(_ActivityTimer);
	public static final TimerTypeEnum ApplicationTimer = new TimerTypeEnum(_ApplicationTimer);
	protected TimerTypeEnum(int value) {
		this._value = value;
	}
	public int value() {
		return _value;
	}
	/**
	 * Code 3 yields ApplicationTimer; 4 or a negative code yields null.
	 */
	public static TimerTypeEnum from_int(int value) {
		switch (value) {
			case _ServerTimer: return ServerTimer;
			case _ProcessTimer: return ProcessTimer;
			case _ActivityTimer: return ActivityTimer;
			case _ApplicationTimer: return ApplicationTimer;
			default: return null;
		}
	}
	public String toString() {
		switch (_value) {
			case _ServerTimer: return "ServerTimer";
			case _ProcessTimer: return "ProcessTimer";
			case _ActivityTimer: return "ActivityTimer";
			case _ApplicationTimer: return "ApplicationTimer";
			default: return null;
		}
	}
	/**
	 * A non-TimerTypeEnum argument makes the cast throw; the catch logs it through dLog and
	 * answers false.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		try {
			TimerTypeEnum tte = (TimerTypeEnum)o;
			return this._value == tte._value;
		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
			return false;
		}
	}
	public int hashCode() {
		return _value;
	}
}
