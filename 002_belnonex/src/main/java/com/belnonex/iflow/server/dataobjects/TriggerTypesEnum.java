/*
 * Represents two trigger types, StartProcess and MakeChoice, as shared instances with codes 0 and
 * 1. As in the other enum classes, codes map through from_int and value. Text maps through
 * from_string and toString using one pair of string constants, so each constant's name
 * round-trips.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class TriggerTypesEnum implements Serializable {
	 protected int _value;
private static DebugLog dLog = new DebugLog("TriggerTypesEnum");
	private static final String MAKE_CHOICE = "MakeChoice";
	private static final String START_PROCESS = "StartProcess";
	public static final int _StartProcess = 0;
	public static final int _MakeChoice = 1;
	public static final TriggerTypesEnum StartProcess = new TriggerTypesEnum(_StartProcess);
	public static final TriggerTypesEnum MakeChoice = new TriggerTypesEnum(_MakeChoice);
	protected TriggerTypesEnum(int value) {
		this._value = value;
	}
	public int value() {
		return _value;
	}
	public static TriggerTypesEnum from_int(int value) {
		switch (value) {
			case _StartProcess: return StartProcess;
			case _MakeChoice: return MakeChoice;
			default: return null;
		}
	}
	
	/**
	 * Compares with equals, so only the exact text "StartProcess" or "MakeChoice" matches; null or
	 * any other string, including a different letter case, returns null.
	 */
	public static TriggerTypesEnum from_string(String value) {
		if (value == null) {
			return null;
		}

		if (value.equals(START_PROCESS)) {
			return StartProcess;
		} else if (value.equals(MAKE_CHOICE)) {
			return MakeChoice;
		}else {
			return null;
		}
	}

	public String toString() {
		switch (_value) {
			case _StartProcess: return START_PROCESS;
			case _MakeChoice: return MAKE_CHOICE;
			default: return null;
		}
	}
	/**
	 * Instances with the same code compare equal; arguments of other types are logged and
	 * rejected.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
                try {
                    TriggerTypesEnum tte = (TriggerTypesEnum)o;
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
