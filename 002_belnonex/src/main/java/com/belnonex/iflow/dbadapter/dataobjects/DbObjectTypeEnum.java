/*
 * Defines a fixed set of database object kinds, each identified by an int code from 0 to 37 and
 * backed by one shared static instance. Callers move between three forms. from_int turns a code
 * into its instance, toString turns an instance into a display name, and createFromString turns a
 * name back into an instance, ignoring case. Equality and hashing go by the int code alone, so two
 * instances with the same code compare equal even when they are distinct objects, as after
 * deserialization. Each of the three conversions returns null rather than throwing when the input
 * has no match, so callers must check the result.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * DbObjectTypeEnum identifies different types of objects contained in the
 * database.
 * 
 */
public final class DbObjectTypeEnum implements Serializable
{
	/**
	 * Logger used only by equals, to report a caught ClassCastException; being static, it is not
	 * part of the serialized state.
	 */
	private static DebugLog dLog = new DebugLog("DbObjectTypeEnum");
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The code this instance stands for, and its only instance state, so it alone decides equals,
	 * hashCode, toString and what gets serialized.
	 */
	private int _value;
	/**
	 * Codes run contiguously from 0 to 37 with no gaps or repeats. Adding a kind needs a fresh
	 * code plus matching cases in from_int, toString and createFromString, because each maps codes
	 * or names by hand and falls back to null.
	 */
	public static final int _ArrowType = 0;
	public static final int _ArrowDefinition = 1;
	public static final int _ArrowInstance = 2;
	public static final int _ActivityType = 3;
	public static final int _ActivityDataSet = 4;
	public static final int _ActivityDefinition = 5;
	public static final int _ActivityInstance = 6;
	public static final int _ProcessType = 7;
	public static final int _ProcessDefinition = 8;
	public static final int _ProcessInstance = 9;
	public static final int _History = 10;
	public static final int _WorkItem = 11;
	public static final int _Folder = 12;
	public static final int _FolderFilter = 13;
	public static final int _ProcessDataSet = 14;
	public static final int _TimerType = 15;
	public static final int _ActivityTimer = 16;
	public static final int _ProcessTimer = 17;
	public static final int _ServerTimer = 18;
	public static final int _TimerInstance = 19;
	public static final int _ArchivedProcessDefinition = 20;
	public static final int _ArchivedProcessInstance = 21;
	public static final int _ActivityTimerDefinition = 22;
	public static final int _DataSetDefinitionValues = 23;
	public static final int _ProcessTimerDefinition = 24;
	public static final int _AdvanceSearch = 25;
	public static final int _TriggerDefinition = 26;
	public static final int _UserProfile = 27;
	public static final int _Responses = 28;
	public static final int _ServerProfile = 29;
	public static final int _IBPMProperties = 30;
	public static final int _AnalyticEventMessage = 31;
	public static final int _UserProfileCache = 32;
	public static final int _Comment = 33;
	public static final int _Tenant = 34;
	public static final int _WFApplication = 35;
	public static final int _ProcessDefinitionVersion = 36;
	public static final int _ApplicationTimer = 37;
	/**
	 * One shared instance per code, built during class initialization; the int constants they read
	 * are compile-time constants, so they are already set when these run.
	 */
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ArrowType = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ArrowType );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ArrowDefinition = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ArrowDefinition );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ArrowInstance = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ArrowInstance );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ActivityType = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ActivityType );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ActivityDataSet = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ActivityDataSet );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ActivityDefinition = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ActivityDefinition );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ActivityInstance = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ActivityInstance );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ProcessType = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ProcessType );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ProcessDefinition = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ProcessDefinition );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ProcessInstance = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ProcessInstance );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum History = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _History );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum WorkItem = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _WorkItem );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum Folder = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _Folder );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum FolderFilter = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _FolderFilter );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ProcessDataSet = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ProcessDataSet );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum TimerType = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _TimerType );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ActivityTimer = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ActivityTimer );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ProcessTimer = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ProcessTimer );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ServerTimer = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ServerTimer );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum TimerInstance = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _TimerInstance );
	/**
	 * Declared out of numeric order (code 37 among the timer kinds), which is harmless because
	 * every lookup goes through the code, not the declaration position.
	 */
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ApplicationTimer = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ApplicationTimer );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ArchivedProcessDefinition = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ArchivedProcessDefinition );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ArchivedProcessInstance = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ArchivedProcessInstance );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ActivityTimerDefinition = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ActivityTimerDefinition );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum DataSetDefinitionValues = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _DataSetDefinitionValues );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ProcessTimerDefinition = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ProcessTimerDefinition );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum AdvanceSearch = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _AdvanceSearch );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum TriggerDefinition = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _TriggerDefinition );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum UserProfile = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _UserProfile );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum Responses = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _Responses );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ServerProfile = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ServerProfile );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum IBPMProperties = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _IBPMProperties );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum AnalyticEventMessage = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _AnalyticEventMessage );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum Comment = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _Comment );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum UserProfileCache = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _UserProfileCache );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum Tenant = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _Tenant );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ProcessDefinitionVersion = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _ProcessDefinitionVersion );
	public static final com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum WFApplication = new com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum( _WFApplication );

	/**
	 * Constructor.
	 * 
	 */
	protected DbObjectTypeEnum( int inValue )
	{
		// The code is stored without a range check, so a value outside 0..37 yields an instance
		// whose toString returns null and which from_int never returns.
		_value = inValue;
	}

	/**
	 * Returns the current value of this DbObjectTypeEnum.
	 * 
	 * @return int the value of this enum.
	 */
	public int value()
	{
		// Returns the raw code, which round-trips through from_int: ProcessInstance.value() is 9,
		// and from_int(9) returns that same ProcessInstance object.
		return _value;
	}

	/**
	 * Returns a DbObjectTypeEnum with a value of the given integer.
	 * 
	 * @param inValue
	 *        the given integer.
	 * @return if inValue matches a valid enum value, the corresponding
	 *         DbObjectTypeEnum, otherwise null.
	 */
	public static com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum from_int( int inValue )
	{
		// Each case returns the shared static instance, so for a valid code the result can be
		// compared with == against the constants; the order of cases does not matter because each
		// returns at once.
		switch ( inValue )
		{
		case _ArrowType:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ArrowType;
		case _ArrowDefinition:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ArrowDefinition;
		case _ArrowInstance:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ArrowInstance;
		case _ActivityType:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ActivityType;
		case _ActivityDataSet:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ActivityDataSet;
		case _ActivityDefinition:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ActivityDefinition;
		case _ActivityInstance:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ActivityInstance;
		case _ProcessType:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ProcessType;
		case _ProcessDefinition:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ProcessDefinition;
		case _ProcessInstance:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ProcessInstance;
		case _History:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.History;
		case _WorkItem:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.WorkItem;
		case _Folder:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.Folder;
		case _FolderFilter:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.FolderFilter;
		case _ProcessDataSet:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ProcessDataSet;
		case _TimerType:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.TimerType;
		case _ActivityTimer:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ActivityTimer;
		case _ProcessTimer:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ProcessTimer;
		case _ServerTimer:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ServerTimer;
		case _TimerInstance:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.TimerInstance;
		case _ArchivedProcessDefinition:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ArchivedProcessDefinition;
		case _ArchivedProcessInstance:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ArchivedProcessInstance;
		case _ActivityTimerDefinition:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ActivityTimerDefinition;
		case _DataSetDefinitionValues:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.DataSetDefinitionValues;
		case _ProcessTimerDefinition:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ProcessTimerDefinition;
		case _AdvanceSearch:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.AdvanceSearch;
		case _TriggerDefinition:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.TriggerDefinition;
		case _UserProfile:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.UserProfile;
		case _Responses:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.Responses;
		case _ServerProfile:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ServerProfile;
		case _IBPMProperties:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.IBPMProperties;
		case _AnalyticEventMessage:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.AnalyticEventMessage;
		case _Comment:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.Comment;
		case _UserProfileCache:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.UserProfileCache;
		case _Tenant:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.Tenant;
		case _WFApplication:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.WFApplication;
		case _ProcessDefinitionVersion:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ProcessDefinitionVersion;
		case _ApplicationTimer:
			return com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum.ApplicationTimer;
		// Any code outside 0..37, for example -1 or 38, gives null, so callers must check before
		// dereferencing the result.
		default:
			return null;
		}
	}

	/**
	 * Returns a name String associated with this DbObjectTypeEnum.
	 * 
	 * @return String the DbObjectTypeEnum name.
	 */
	public String toString()
	{
		// Names match the constant names except for code 31, and every name here is one
		// createFromString accepts, so toString output converts back to the same kind.
		switch ( _value )
		{
		case _ArrowType:
			return "ArrowType";
		case _ArrowDefinition:
			return "ArrowDefinition";
		case _ArrowInstance:
			return "ArrowInstance";
		case _ActivityType:
			return "ActivityType";
		case _ActivityDataSet:
			return "ActivityDataSet";
		case _ActivityDefinition:
			return "ActivityDefinition";
		case _ActivityInstance:
			return "ActivityInstance";
		case _ProcessType:
			return "ProcessType";
		case _ProcessDefinition:
			return "ProcessDefinition";
		case _ProcessInstance:
			return "ProcessInstance";
		case _History:
			return "History";
		case _WorkItem:
			return "WorkItem";
		case _Folder:
			return "Folder";
		case _FolderFilter:
			return "FolderFilter";
		case _ProcessDataSet:
			return "ProcessDataSet";
		case _TimerType:
			return "TimerType";
		case _ActivityTimer:
			return "ActivityTimer";
		case _ProcessTimer:
			return "ProcessTimer";
		case _ServerTimer:
			return "ServerTimer";
		case _TimerInstance:
			return "TimerInstance";
		case _ApplicationTimer:
			return "ApplicationTimer";
		case _ArchivedProcessDefinition:
			return "ArchivedProcessDefinition";
		case _ArchivedProcessInstance:
			return "ArchivedProcessInstance";
		case _ActivityTimerDefinition:
			return "ActivityTimerDefinition";
		case _DataSetDefinitionValues:
			return "DataSetDefinitionValues";
		case _ProcessTimerDefinition:
			return "ProcessTimerDefinition";
		case _AdvanceSearch:
			return "AdvanceSearch";
		case _TriggerDefinition:
			return "TriggerDefinition";
		case _UserProfile:
			return "UserProfile";
		case _Responses:
			return "Responses";
		case _ServerProfile:
			return "ServerProfile";
		case _IBPMProperties:
			return "IBPMProperties";
		// Code 31 prints as "AnalyticsEventMsg" rather than its constant name; createFromString
		// matches this same spelling, so the round trip holds, while the input
		// "AnalyticEventMessage" yields null.
		case _AnalyticEventMessage:
			return "AnalyticsEventMsg";
		case _UserProfileCache:
			return "UserProfileCache";
		case _Comment:
			return "Comment";
		case _Tenant:
			return "Tenant";
		case _WFApplication:
			return "WFApplication";
		case _ProcessDefinitionVersion:
			return "ProcessDefinitionVersion";
		// Reached only by an instance whose code lies outside 0..37, which only a direct
		// constructor call can create.
		default:
			return null;
		}
	}

	/**
	 * Override equals() object
	 * 
	 * @param obj
	 *        obj is compared to this object.
	 */
	public boolean equals( Object obj )
	{
		// Fast path: comparing a shared static instance with itself ends here without touching the
		// code.
		if (this == obj)
		{
			return true;
		}
		// A null argument is unequal, as the equals contract requires, and this check keeps
		// instanceof and the cast from ever seeing null.
		if (obj == null)
		{
			return false;
		}
		// The try surrounds the type test and cast, so a ClassCastException raised there is logged
		// below instead of being passed to the caller.
		try
		{
			// Objects of any other type are rejected here, so the cast on the next branch only
			// runs on a DbObjectTypeEnum.
			if (!( obj instanceof com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum ))
			{
				return false;
			}
			else
			{
				// Equality is by code alone, so a deserialized copy or an instance built with the
				// same code equals the static constant even though == between them is false.
				return ( _value == ((com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum) obj)._value );
			}
		}
		catch (ClassCastException ex)
		{
			// Logs the exception through dLog, then falls through to the false return below.
			dLog.prnEx(ex, "equals: ");
			dLog.prn(0, "Class cast" + ex.getStackTrace().toString());
		}
		// Reached only from the catch block; every other path through equals has already returned.
		return false;
	}

	/**
	 * Hash code consistent with equals, based on the value alone.
	 */
	public int hashCode()
	{
		// Returning the code keeps hashCode consistent with equals, since equal instances always
		// share a code; ProcessTimer, for example, hashes to 17, which makes these instances
		// usable as hash map keys.
		return _value;
	}

	/**
	 * Method to convert from string representation to the corresponding DB
	 * Object Type
	 * 
	 * @param inString,
	 *        the string representation of the object type
	 * @return the corresponding DbObjectType
	 */
	public static DbObjectTypeEnum createFromString( String inString )
	{
		// Matching ignores case, so "processinstance" and "PROCESSINSTANCE" both give
		// ProcessInstance. A null argument matches no branch, because equalsIgnoreCase returns
		// false for null, and ends at the null return. The names are distinct ignoring case, so
		// the order of the tests does not change the result.
		if ( "ArrowType".equalsIgnoreCase( inString ) )
		{
			return ArrowType;
		}
		else if ( "ArrowDefinition".equalsIgnoreCase( inString ) )
		{
			return ArrowDefinition;
		}
		else if ( "ArrowInstance".equalsIgnoreCase( inString ) )
		{
			return ArrowInstance;
		}
		else if ( "ActivityType".equalsIgnoreCase( inString ) )
		{
			return ActivityType;
		}
		else if ( "ActivityDataSet".equalsIgnoreCase( inString ) )
		{
			return ActivityDataSet;
		}
		else if ( "ActivityDefinition".equalsIgnoreCase( inString ) )
		{
			return ActivityDefinition;
		}
		else if ( "ActivityInstance".equalsIgnoreCase( inString ) )
		{
			return ActivityInstance;
		}
		else if ( "ProcessType".equalsIgnoreCase( inString ) )
		{
			return ProcessType;
		}
		else if ( "ProcessDefinition".equalsIgnoreCase( inString ) )
		{
			return ProcessDefinition;
		}
		else if ( "ProcessInstance".equalsIgnoreCase( inString ) )
		{
			return ProcessInstance;
		}
		else if ( "History".equalsIgnoreCase( inString ) )
		{
			return History;
		}
		else if ( "WorkItem".equalsIgnoreCase( inString ) )
		{
			return WorkItem;
		}
		else if ( "Folder".equalsIgnoreCase( inString ) )
		{
			return Folder;
		}
		else if ( "FolderFilter".equalsIgnoreCase( inString ) )
		{
			return FolderFilter;
		}
		else if ( "ProcessDataSet".equalsIgnoreCase( inString ) )
		{
			return ProcessDataSet;
		}
		else if ( "TimerType".equalsIgnoreCase( inString ) )
		{
			return TimerType;
		}
		else if ( "ActivityTimer".equalsIgnoreCase( inString ) )
		{
			return ActivityTimer;
		}
		else if ( "ProcessTimer".equalsIgnoreCase( inString ) )
		{
			return ProcessTimer;
		}
		else if ( "ServerTimer".equalsIgnoreCase( inString ) )
		{
			return ServerTimer;
		}
		else if ( "TimerInstance".equalsIgnoreCase( inString ) )
		{
			return TimerInstance;
		}

		else if ( "ArchivedProcessDefinition".equalsIgnoreCase( inString ) )
		{
			return ArchivedProcessDefinition;
		}
		else if ( "ArchivedProcessInstance".equalsIgnoreCase( inString ) )
		{
			return ArchivedProcessInstance;
		}
		else if ( "ActivityTimerDefinition".equalsIgnoreCase( inString ) )
		{
			return ActivityTimerDefinition;
		}
		else if ( "DataSetDefinitionValues".equalsIgnoreCase( inString ) )
		{
			return DataSetDefinitionValues;
		}
		else if ( "ProcessTimerDefinition".equalsIgnoreCase( inString ) )
		{
			return ProcessTimerDefinition;
		}
		else if ( "AdvanceSearch".equalsIgnoreCase( inString ) )
		{
			return AdvanceSearch;
		}
		else if ( "TriggerDefinition".equalsIgnoreCase( inString ) )
		{
			return TriggerDefinition;
		}
		else if ( "UserProfile".equalsIgnoreCase( inString ) )
		{
			return UserProfile;
		}
		else if ( "Responses".equalsIgnoreCase( inString ) )
		{
			return Responses;
		}
		else if ( "ServerProfile".equalsIgnoreCase( inString ) )
		{
			return ServerProfile;
		}
		else if ( "IBPMProperties".equalsIgnoreCase( inString ) )
		{
			return IBPMProperties;
		}
		else if ( "AnalyticsEventMsg".equalsIgnoreCase( inString ) )
		{
			return AnalyticEventMessage;
		}
		else if ( "UserProfileCache".equalsIgnoreCase( inString ) )
		{
			return DbObjectTypeEnum.UserProfileCache;
		}
		else if ( "Comment".equalsIgnoreCase( inString ) )
		{
			return Comment;
		}
		else if ( "Tenant".equalsIgnoreCase( inString ) )
		{
			return Tenant;
		}
		else if ( "ProcessDefinitionVersion".equalsIgnoreCase( inString ) )
		{
			return ProcessDefinitionVersion;
		}
		else if ( "WFApplication".equalsIgnoreCase( inString ) )
		{
			return WFApplication;
		}
		else if ( "ApplicationTimer".equalsIgnoreCase( inString ) )
		{
			return ApplicationTimer;
		}
		// Any unrecognized name returns null; no trimming is done, so a padded input such as "
		// Tenant" also falls through to here.
		return null;

	}

}
