/*
 * Maps the integer activity-type codes 0 to 14 to shared wrapper objects and to resource property
 * keys. getFromInt turns a stored code into an object, reusing one cached instance per known code
 * and building a new one for any other number. getPropertyKey reads the wrapped _value to pick a
 * key, giving null when the code is unknown. equals compares by value(), so cached and freshly
 * built objects with the same code count as equal. getTranslatable chains getFromInt with
 * createTranslatable and logs any exception through the class's debug log instead of throwing it.
 */
package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

/**
 * C l a s s    A c t i v i t y T y p e V a l u e s
 *
 * DESCRIPTION: Definition of Activity types.
 */
public class ActivityTypeValues extends ValuesBase
{
	// Debug log
	private static DebugLog dLog = new DebugLog("ActivityTypeValues");
	
	// Enum types
	public static final int _StartNode               = 0;
	/**
	 * The codes are consecutive from 0, and getFromInt and getPropertyKey each switch on them, so
	 * a new code needs a case in both switches or it falls to their default branches.
	 */
	public static final int _ExitNode                = 1;
	public static final int _ActivityNode            = 2;
	public static final int _SplitActivityNode       = 3;
	public static final int _AndJoinNode             = 4;
	public static final int _ConditionSplitNode      = 5;
	public static final int _AndSplitNode            = 6;
	public static final int _SubProcessNode          = 7;
	public static final int _DelayNode               = 8;
	public static final int _ChainedProcessNode      = 9;
	public static final int _VotingActivityNode      = 10;
	public static final int _RemoteSubProcessNode    = 11;
	public static final int _EventActivityNode       = 12;
    public static final int _CompoundActivityNode    = 13;  
    public static final int _DynamicActivityNode     = 14;
	
	// Cached objects for the different types
	private static final ActivityTypeValues START_NODE               = new ActivityTypeValues(_StartNode);
	/**
	 * Built once when the class loads; getFromInt returns these same objects, so every lookup of a
	 * known code shares one instance.
	 */
	private static final ActivityTypeValues EXIT_NODE                = new ActivityTypeValues(_ExitNode);
	private static final ActivityTypeValues ACTIVITY_NODE            = new ActivityTypeValues(_ActivityNode);
	private static final ActivityTypeValues SPLIT_ACTIVITY_NODE      = new ActivityTypeValues(_SplitActivityNode);
	private static final ActivityTypeValues AND_JOIN_NODE            = new ActivityTypeValues(_AndJoinNode);
	private static final ActivityTypeValues CONDITION_SPLIT_NODE     = new ActivityTypeValues(_ConditionSplitNode);
	private static final ActivityTypeValues AND_SPLIT_NODE           = new ActivityTypeValues(_AndSplitNode);
	private static final ActivityTypeValues SUB_PROCESS_NODE         = new ActivityTypeValues(_SubProcessNode);
	private static final ActivityTypeValues DELAY_NODE               = new ActivityTypeValues(_DelayNode);
	private static final ActivityTypeValues CHAINED_PROCESS_NODE     = new ActivityTypeValues(_ChainedProcessNode);
	private static final ActivityTypeValues VOTING_ACTIVITY_NODE     = new ActivityTypeValues(_VotingActivityNode);
	private static final ActivityTypeValues REMOTE_SUB_PROCESS_NODE  = new ActivityTypeValues(_RemoteSubProcessNode);
	private static final ActivityTypeValues EVENT_ACTIVITY_NODE      = new ActivityTypeValues(_EventActivityNode);
	private static final ActivityTypeValues COMPOUND_ACTIVITY_NODE   = new ActivityTypeValues(_CompoundActivityNode);  
	private static final ActivityTypeValues DYNAMIC_ACTIVITY_NODE    = new ActivityTypeValues(_DynamicActivityNode);
	
	// Public 'constants' for the enum types
	public static final ActivityTypeValues StartNode               = START_NODE;
	public static final ActivityTypeValues ExitNode                = EXIT_NODE;
	public static final ActivityTypeValues ActivityNode            = ACTIVITY_NODE;
	public static final ActivityTypeValues SplitActivityNode       = SPLIT_ACTIVITY_NODE;
	public static final ActivityTypeValues AndJoinNode             = AND_JOIN_NODE;
	public static final ActivityTypeValues ConditionSplitNode      = CONDITION_SPLIT_NODE;
	public static final ActivityTypeValues AndSplitNode            = AND_SPLIT_NODE;
	public static final ActivityTypeValues SubProcessNode          = SUB_PROCESS_NODE;
	public static final ActivityTypeValues DelayNode               = DELAY_NODE;
	public static final ActivityTypeValues ChainedProcessNode      = CHAINED_PROCESS_NODE;
	public static final ActivityTypeValues VotingActivityNode      = VOTING_ACTIVITY_NODE;
	public static final ActivityTypeValues RemoteSubProcessNode    = REMOTE_SUB_PROCESS_NODE;
	
	
	/** Constructor.
	 * 
	 * @param value the int value of this type to wrap
	 */
	protected ActivityTypeValues(int value)
	{
		// ValuesBase keeps the wrapped int, which getPropertyKey reads as _value and equals reads
		// through value().
		super(value);
	}

	/** Return the object for the given int value
	 * 
	 * @return the cached object, or a new one for unknown values
	 */
	public static ActivityTypeValues getFromInt(int value)
	{
		// Example: getFromInt(4) returns the cached AND_JOIN_NODE, while getFromInt(20) builds a
		// new object on each call, so two lookups of 20 differ under == but match under equals.
		switch (value)
		{
			case _StartNode:
				return START_NODE;
			case _ExitNode:
				return EXIT_NODE;
			case _ActivityNode:
				return ACTIVITY_NODE;
			case _SplitActivityNode:
				return SPLIT_ACTIVITY_NODE;
			case _AndJoinNode:
				return AND_JOIN_NODE;
			case _ConditionSplitNode:
				return CONDITION_SPLIT_NODE;
			case _AndSplitNode:
				return AND_SPLIT_NODE;
			case _SubProcessNode:
				return SUB_PROCESS_NODE;
			case _DelayNode:
				return DELAY_NODE;
			case _ChainedProcessNode:
				return CHAINED_PROCESS_NODE;
			case _VotingActivityNode:
				return VOTING_ACTIVITY_NODE;
			case _RemoteSubProcessNode:
				return REMOTE_SUB_PROCESS_NODE;
			case _EventActivityNode:
				return EVENT_ACTIVITY_NODE;
	           // Codes 13 and 14 are matched here as well, so they also resolve to their cached
	           // objects rather than to new ones.
	           case _CompoundActivityNode:        
	               return COMPOUND_ACTIVITY_NODE;
              case _DynamicActivityNode:
                  return DYNAMIC_ACTIVITY_NODE;
			default:
				return new ActivityTypeValues(value);
		}
	}

	/** Get the property key for this activity type.
	 * 
	 * @return the property key for this activity type
	 */
	public String getPropertyKey()
	{
		// Known codes map to keys under the ibpm.aiType prefix; any other code, such as one built
		// by getFromInt's default branch, gives null.
		switch (_value)
		{
			case _StartNode:
				return("ibpm.aiType.startNode");
			case _ExitNode:
				return("ibpm.aiType.exitNode");
			case _ActivityNode:
				return("ibpm.aiType.activityNode");
			case _SplitActivityNode:
				return("ibpm.aiType.splitActivityNode");
			case _AndJoinNode:
				return("ibpm.aiType.andJoinNode");
			case _ConditionSplitNode:
				return("ibpm.aiType.conditionSplitNode");
			case _AndSplitNode:
				return("ibpm.aiType.andSplitNode");
			case _SubProcessNode:
				return("ibpm.aiType.subProcessNode");
			case _DelayNode:
				return("ibpm.aiType.delayNode");
			case _ChainedProcessNode:
				return("ibpm.aiType.chainedProcessNode");
			case _VotingActivityNode:
				return("ibpm.aiType.votingActivityNode");
			case _RemoteSubProcessNode:
				return("ibpm.aiType.remoteSubProcessNode");
	           case _EventActivityNode:      
	               return("ibpm.aiType.eventActivityNode");
	           case _CompoundActivityNode:      
	               return("ibpm.aiType.compoundActivityNode");
              case _DynamicActivityNode:
                   return("ibpm.aiType.dynamicActivityNode");
			default:
				return(null);
		}
	}
	
	/** Are this object this thing
	 * 
	 * @param obj the activity type to compare this to
	 * @return true if this object is the same as that thing
	 */
	public boolean equals(Object obj)
	{
	    if(this == obj)
	           return true;
	    // Because the test uses instanceof, an instance of a subclass with the same value() is
	    // also treated as equal.
	    if((obj == null) || !(obj instanceof ActivityTypeValues)
	            || value() != ((ActivityTypeValues)obj).value())
	           {
	               return false;
	           }
	       
	       return true;
	}
	
	/**
	 * Get Translatable from integer value
	 * @param value
	 * @return translatable object
	 */
	public static Translatable getTranslatable(int value){
		// Stays null when the lookup fails, so callers must handle a null result.
		Translatable translatable = null;
		try{			
			// getFromInt never returns null, so an exception caught below can only come from
			// createTranslatable.
			translatable = getFromInt(value).createTranslatable();
		}
		catch(Exception ex){
			// The exception is logged and swallowed, so the method returns null rather than
			// propagating the failure.
			dLog.prnEx(ex, "getTranslatable: ");
		}
		return translatable;
	}
}
