/*
 * Represents two voting modes as shared instances whose codes are 101 and 102 rather than starting
 * at 0. value, from_int and toString convert between instance, code and name.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class VotingModesEnum implements Serializable {
	 private int _value;
	private static DebugLog dLog = new DebugLog("VotingModesEnum");
 	public static final int _EveryVote = 101;
	public static final int _AllVotes = 102;
	public static final VotingModesEnum EveryVote = new VotingModesEnum(_EveryVote);
	public static final VotingModesEnum AllVotes = new VotingModesEnum(_AllVotes);
	protected VotingModesEnum(int value) {
		this._value = value;
	}
	public int value() {
		return _value;
	}
	/**
	 * Only 101 and 102 map to an instance; 0, 1 or any other code returns null.
	 */
	public static VotingModesEnum from_int(int value) {
		switch (value) {
			case _EveryVote: return EveryVote;
			case _AllVotes: return AllVotes;
			default: return null;
		}
	}
	public String toString() {
		switch (_value) {
			case _EveryVote: return "EveryVote";
			case _AllVotes: return "AllVotes";
			default: return null;
		}
	}
	/**
	 * Equal when the codes match; arguments of other types are logged and give false.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		try {
			VotingModesEnum vme = (VotingModesEnum)o;
			return this._value == vme._value;
		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
			return false;
		}
	}
	public int hashCode() {
		return _value;
	}
}
