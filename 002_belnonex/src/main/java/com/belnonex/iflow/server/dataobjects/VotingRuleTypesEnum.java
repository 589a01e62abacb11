/*
 * Represents three voting rule kinds, Majority, Percentage and NumberOf, as shared instances with
 * codes 0 to 2. value, from_int and toString convert between instance, code and name. Equality and
 * hashing use only the code.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class VotingRuleTypesEnum implements Serializable {
	 private int _value;
	private static DebugLog dLog = new DebugLog("VotingRuleTypesEnum");
 	public static final int _Majority = 0;
	public static final int _Percentage = 1;
	public static final int _NumberOf = 2;
	public static final VotingRuleTypesEnum Majority = new VotingRuleTypesEnum(_Majority);
	public static final VotingRuleTypesEnum Percentage = new VotingRuleTypesEnum(_Percentage);
	public static final VotingRuleTypesEnum NumberOf = new VotingRuleTypesEnum(_NumberOf);
	protected VotingRuleTypesEnum(int value) {
		this._value = value;
	}
	public int value() {
		return _value;
	}
	/**
	 * For example 1 yields Percentage; codes outside 0 to 2 yield null.
	 */
	public static VotingRuleTypesEnum from_int(int value) {
		switch (value) {
			case _Majority: return Majority;
			case _Percentage: return Percentage;
			case _NumberOf: return NumberOf;
			default: return null;
		}
	}
	public String toString() {
		switch (_value) {
			case _Majority: return "Majority";
			case _Percentage: return "Percentage";
			case _NumberOf: return "NumberOf";
			default: return null;
		}
	}
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		try {
			VotingRuleTypesEnum vrte = (VotingRuleTypesEnum)o;
			return this._value == vrte._value;
		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
			return false;
		}
	}
	/**
	 * Returns the code itself, so instances that equals treats as equal always share a hash.
	 */
	public int hashCode() {
		return _value;
	}
}
