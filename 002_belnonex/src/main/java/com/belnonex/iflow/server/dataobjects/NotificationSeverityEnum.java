/*
 * Type-safe enumeration of seven notification severities, from Info (code 0) to Debug (code 6).
 * Each one is a shared static instance wrapping its int code. from_int turns a code back into the
 * shared instance and toString gives its name, and both fall back to null for any code outside
 * 0..6. Equality and hashing depend only on the code, so separate objects with the same code are
 * interchangeable.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public final class NotificationSeverityEnum implements Serializable {

	// ivars
	private int _value;
	/**
	 * Static logger, written to only when equals receives an object of another type.
	 */
	private static DebugLog dLog = new DebugLog ("NotificationSeverityEnum");
	
	// constants
	/**
	 * Information
	 */
	public final static int _Info   = 0;
	/**
	 * Fatal Error
	 */
	public final static int _Fatal  = 1;
	/**
	 * Code 2 sits between Fatal and Warning. The codes are contiguous from 0 to 6, and every one
	 * needs a matching case in from_int and toString.
	 */
	public final static int _NsError  = 2;
	/**
	 * Warning
	 */
	public final static int _Warning   = 3;
	/**
	 * Notice
	 */
	public final static int _Notice = 4;
	/**
	 * Verbose Notice
	 */
	public final static int _NoticeVerbose = 5;
	/**
	 * Debug Information
	 */
   public final static int _Debug = 6;   
	// enums
	/**
	 * Information
	 */
	public final static NotificationSeverityEnum Info = new NotificationSeverityEnum(_Info);
	/**
	 * Fatal Error
	 */
	public final static NotificationSeverityEnum Fatal = new NotificationSeverityEnum(_Fatal);
	/**
	 * Shared instance that from_int returns for code 2.
	 */
	public final static NotificationSeverityEnum NsError = new NotificationSeverityEnum(_NsError);
	/**
	 * Warning
	 */
	public final static NotificationSeverityEnum Warning   = new NotificationSeverityEnum(_Warning);
	/**
	 * Notice
	 */
	public final static NotificationSeverityEnum Notice = new NotificationSeverityEnum(_Notice);
	/**
	 * Verbose Notice
	 */
	public final static NotificationSeverityEnum NoticeVerbose = new NotificationSeverityEnum(_NoticeVerbose);
	/**
	 * Debug Information
	 */
   public final static NotificationSeverityEnum Debug = new NotificationSeverityEnum(_Debug);   
	// constructor
	protected NotificationSeverityEnum(int _vis_value) {
		// The constructor is protected, so new codes are added as constants here rather than built
		// by callers.
		_value = _vis_value;
	}
	
	public int value() {
		return _value;
	}
	
	// from_int
	public static NotificationSeverityEnum from_int(int _vis_value) {
		// res stays null for an unmatched code. For example, from_int(-1) returns null.
		NotificationSeverityEnum res = null;	
		switch(_vis_value) {
			case _Info         : {
				res = Info;
				break;
			}
			case _Fatal        : {
				res = Fatal;
				break;
			}
			case _NsError        : {
				res = NsError;
				break;
			}
			case _Warning      : {
				res = Warning;
				break;
			}
			case _Notice       : {
				res = Notice;
				break;
			}
			case _NoticeVerbose: {
				res = NoticeVerbose;
				break;
			}
         case _Debug: {
            res = Debug;
            break;
         }
		}
		return res;
	}

	// public String toString
	public String toString() {
		// Converts the code to its constant name, for example code 5 gives "NoticeVerbose", and
		// gives null for an unknown code.
		String res = null;
		switch(_value) {
			case _Info         : {
				res = "Info";
				break;
			}
			case _Fatal        : {
				res = "Fatal";
				break;
			}
			case _NsError        : {
				res = "NsError";
				break;
			}
			case _Warning      : {
				res = "Warning";
				break;
			}
			case _Notice       : {
				res = "Notice";
				break;
			}
			case _NoticeVerbose: {
				res = "NoticeVerbose";
				break;
			}
         case _Debug: {
            res = "Debug";
            break;
         }         
		}
		return res;
	}
	// public boolean equals 

public boolean equals(Object o)
{
if(this == o)
	return true;
if(o == null)
	return false;
try
{
	// Uses a cast instead of instanceof. An object of another type raises ClassCastException,
	// which is logged below before false is returned.
	NotificationSeverityEnum nse = (NotificationSeverityEnum)o;
	return _value == nse._value;
}
catch(ClassCastException e)
{
	dLog.prnEx(e, "equals: ");
}
return false;
}
// hashCode
public int hashCode()
{
// The hash is the raw code, which matches equals. For example, Warning hashes to 3.
return _value;
}
}
