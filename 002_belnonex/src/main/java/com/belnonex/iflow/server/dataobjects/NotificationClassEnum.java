/*
 * Type-safe enumeration of notification classes. It is a final class with a protected constructor
 * and seven shared static instances, each wrapping one int code from 0 to 6. from_int maps a code
 * back to its shared instance and toString maps it to a name, and both return null for any code
 * outside 0..6. equals and hashCode depend only on the int code, so two distinct objects with the
 * same code, such as a deserialized copy, still compare equal.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class NotificationClassEnum implements Serializable {
	
	
	
	// ivars
	private int _value;

	/**
	 * Shared logger, used only by equals to report a failed cast.
	 */
	private static DebugLog dLog = new DebugLog ("NotificationClassEnum");
	
	// constants
	/**
	 * Any Class
	 */
	public final static int _Any           = 0;
	
	/**
	 * These codes serve as switch case labels in from_int and toString, so they must stay distinct
	 * compile-time constants.
	 */
	public final static int _ProcessDefinition = 1;
	
	public final static int _ProcessInstance       = 2;
	
	public final static int _ActivityInstance      = 3;
	
	public final static int _WorkItem              = 4;
	
	public final static int _NcTimer               = 5;
	
	public final static int _SequenceId      = 6;
	
	// enums
	/**
	 * Any Class
	 */
	public final static NotificationClassEnum Any           = new NotificationClassEnum(_Any);
	
	/**
	 * Created during class initialisation. from_int hands out these same objects, so identity
	 * comparison works for values obtained that way.
	 */
	public final static NotificationClassEnum ProcessDefinition = new NotificationClassEnum( _ProcessDefinition);
	
	public final static NotificationClassEnum ProcessInstance = new NotificationClassEnum(_ProcessInstance);
	
	public final static NotificationClassEnum ActivityInstance = new NotificationClassEnum(_ActivityInstance);
	
	public final static NotificationClassEnum WorkItem = new NotificationClassEnum(_WorkItem);
	
	public final static NotificationClassEnum NcTimer = new NotificationClassEnum(_NcTimer);
	
	public final static NotificationClassEnum SequenceId = new NotificationClassEnum(_SequenceId);

	// constructor
	protected NotificationClassEnum(int _vis_value) {
		_value = _vis_value;
	}
	
	public int value() {
		return _value;
	}
	
	// from_int
	public static NotificationClassEnum from_int(int _vis_value) {
		// res stays null when no case matches. For example, from_int(7) returns null, so callers
		// must check the result.
		NotificationClassEnum res = null;	
		switch(_vis_value) {
			
			case _Any          : {
				res = Any;
				break;
			}
			
			case _ProcessDefinition     : {
				res = ProcessDefinition;
				break;
			}
			
			case _ProcessInstance      : {
				res = ProcessInstance;
				break;
			}
			
			case _ActivityInstance      : {
				res = ActivityInstance;
				break;
			}
			
			case _WorkItem      : {
				res = WorkItem;
				break;
			}
			
			case _NcTimer       : {
				res = NcTimer;
				break;
			}
			case _SequenceId        : {
				res = SequenceId;
				break;
			}			
		}
		return res;
	}
	
	// public String toString
	public String toString() {
		// Returns null for a code with no case, which cannot happen for the shared instances.
		String res = null;
		switch(_value) {
			
			case _Any          : {
				res = "Any";
				break;
			}
			
			case _ProcessDefinition     : {
				res = "ProcessDefinition";
				break;
			}
			
			case _ProcessInstance       : {
				res = "ProcessInstance";
				break;
			}
			
			case _ActivityInstance       : {
				res = "ActivityInstance";
				break;
			}
			
			case _WorkItem       : {
				res = "WorkItem";
				break;
			}
			
			case _NcTimer       : {
				res = "NcTimer";
				break;
			}
			case _SequenceId       : {
				res = "SequenceId";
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
		// Uses a cast instead of instanceof. An object of another type raises ClassCastException,
		// which is passed to dLog.prnEx before false is returned.
		try {
			NotificationClassEnum nce = (NotificationClassEnum)o;
			return (_value == nce._value);
		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
		}
		return false;
	}
	// hashCode
	public int hashCode() {
		// The hash is the code itself, which keeps it consistent with equals. For example,
		// WorkItem hashes to 4.
		return _value;
	}
}
