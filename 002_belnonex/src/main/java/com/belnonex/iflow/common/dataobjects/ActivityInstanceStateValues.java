package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * C l a s s    A c t i v i t y I n s t a n c e S t a t e V a l u e s
 *
 * DESCRIPTION: Defines status values for  Activity Instances used in the Workflow Server
 * =====================================================================
 * The following indicates the state of an activity instance:
 */
public class ActivityInstanceStateValues extends ValuesBase implements Serializable
{
	// Debug log
	private static DebugLog dLog = new DebugLog("ActivityInstanceStateValues");
	
	// int based enum type values
	public static final int _Initial                = 0;         // The Activity Instance is "initialized"
	public static final int _Ready                  = 1;         // The Activity Instance is "ready"
	public static final int _Disabled               = 2;         // The Activity Instance has been disabled
	public static final int _AisRunning             = 3;         // The Activity Instance is "running"
	public static final int _WaitingOnSubProcess    = 4;         // The Activity Instance is waiting on sub processes
	public static final int _AisClosed      		= 5;         // The Activity Instance is "closed"
	public static final int _AisAborted             = 6;         // The Activity Instance has been aborted
	public static final int _AisCompleted           = 7;         // The Activity Instance has been completed
	public static final int _LastWorkItemCompleted  = 8;         // The last Activity Instance Work Item completed
	public static final int _LastWorkItemAborted    = 9;         // The last Activity Instance Work Item was aborted
	public static final int _AisError               = 10;        // The Activity Instance has ended in an error
    public static final int _AisSuspend             = 11;        // The Activity Instance has been suspended
    
	
	/**
	 * These shared instances must stay above the public aliases. An initializer cannot name a
	 * static field declared further down, so putting the aliases first would not compile.
	 */
	private static final ActivityInstanceStateValues INITIAL                  = new ActivityInstanceStateValues(_Initial);
	private static final ActivityInstanceStateValues READY                    = new ActivityInstanceStateValues(_Ready);
	private static final ActivityInstanceStateValues DISABLED                 = new ActivityInstanceStateValues(_Disabled);
	private static final ActivityInstanceStateValues AIS_RUNNING              = new ActivityInstanceStateValues(_AisRunning);
	private static final ActivityInstanceStateValues WAITING_ON_SUB_PROCESS   = new ActivityInstanceStateValues(_WaitingOnSubProcess);
	private static final ActivityInstanceStateValues AIS_CLOSED               = new ActivityInstanceStateValues(_AisClosed);
	private static final ActivityInstanceStateValues AIS_ABORTED              = new ActivityInstanceStateValues(_AisAborted);
	private static final ActivityInstanceStateValues AIS_COMPLETED            = new ActivityInstanceStateValues(_AisCompleted);
	private static final ActivityInstanceStateValues LAST_WORK_ITEM_COMPLETED = new ActivityInstanceStateValues(_LastWorkItemCompleted);
	private static final ActivityInstanceStateValues LAST_WORK_ITEM_ABORTED   = new ActivityInstanceStateValues(_LastWorkItemAborted);
	private static final ActivityInstanceStateValues AIS_ERROR                = new ActivityInstanceStateValues(_AisError);
    private static final ActivityInstanceStateValues AIS_SUSPEND              = new ActivityInstanceStateValues(_AisSuspend);

        
	// Public 'constants' for the enum types
	public static final ActivityInstanceStateValues Initial                  = INITIAL;
	public static final ActivityInstanceStateValues Ready                    = READY;
	public static final ActivityInstanceStateValues Disabled                 = DISABLED;
	public static final ActivityInstanceStateValues AisRunning               = AIS_RUNNING;
	public static final ActivityInstanceStateValues WaitingOnSubProcess      = WAITING_ON_SUB_PROCESS;
	public static final ActivityInstanceStateValues AisClosed       		 = AIS_CLOSED;
	public static final ActivityInstanceStateValues AisAborted               = AIS_ABORTED;
	public static final ActivityInstanceStateValues AisCompleted             = AIS_COMPLETED;
	public static final ActivityInstanceStateValues LastWorkItemCompleted    = LAST_WORK_ITEM_COMPLETED;
	public static final ActivityInstanceStateValues LastWorkItemAborted      = LAST_WORK_ITEM_ABORTED;
	public static final ActivityInstanceStateValues AisError                 = AIS_ERROR;
    public static final ActivityInstanceStateValues AisSuspend               = AIS_SUSPEND;
    

	/**
	 * Protected, so new instances come only from this class, its package or subclasses. getFromInt
	 * reuses the shared ones for known values.
	 */
	protected ActivityInstanceStateValues(int value)
	{
		super(value);
	}

	/**
	 * Values 0 to 11 return the shared instance. Any other int, such as 12, gets a new object on
	 * every call. Two lookups of 12 are therefore equal by equals() but not by ==. Never returns
	 * null.
	 */
	public static ActivityInstanceStateValues getFromInt(int value)
	{
		// Every state int must stay distinct. Each is a case label here and in getPropertyKey, and
		// a duplicate label would not compile.
		switch (value)
		{
		case _Initial:
			return INITIAL;
		case _Ready:
			return READY;
		case _Disabled:
			return DISABLED;
		case _AisRunning:
			return AIS_RUNNING;
		case _WaitingOnSubProcess:
			return WAITING_ON_SUB_PROCESS;
		case _AisClosed:
			return AIS_CLOSED;
		case _AisAborted:
			return AIS_ABORTED;
		case _AisCompleted:
			return AIS_COMPLETED;
		case _LastWorkItemCompleted:
			return LAST_WORK_ITEM_COMPLETED;
		case _LastWorkItemAborted:
			return LAST_WORK_ITEM_ABORTED;
		case _AisError:
			return AIS_ERROR;
        case _AisSuspend:
            return AIS_SUSPEND;
        default:
			return new ActivityInstanceStateValues(value);
		}
	}

    public String getPropertyKey()
    {
        // Returns null for ints outside 0 to 11. The keys are shared with
        // ArrowInstanceStateValues, though the numbering differs: closed is 5 here and 4 there.
        switch (_value)
        {
        case _Initial:
            return("ibpm.state.initialized");
        case _Ready:
            return("ibpm.state.ready");
        case _Disabled:
            return("ibpm.state.disabled");
        case _AisRunning:
            return("ibpm.state.running");
        case _WaitingOnSubProcess:
            return("ibpm.state.waitingForSubProcess");
        case _AisClosed:
            return("ibpm.state.closed");
        case _AisAborted:
            return("ibpm.state.aborted");
        case _AisCompleted:
            return("ibpm.state.completed");
        case _LastWorkItemCompleted:
            return("ibpm.state.lastWorkItemCompleted");
        case _LastWorkItemAborted:
            return("ibpm.state.lastWorkItemAborted");
        case _AisError:
            return("ibpm.state.error");
        case _AisSuspend:
            return("ibpm.state.suspend");
        default:
            return(null);
        }
    }
	
	public boolean equals(Object obj)
	{
		// Equality is by int value. A fresh instance from getFromInt's default branch matches any
		// other with the same value, including a subclass instance. An ArrowInstanceStateValues
		// never matches, even with the same int.
		if(this == obj)
	           return true;
	    if((obj == null) || !(obj instanceof ActivityInstanceStateValues)
	            || value() != ((ActivityInstanceStateValues)obj).value())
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
		Translatable translatable = null;
		// getFromInt never returns null. Any exception in the try is logged and the method returns
		// null.
		try{			
			translatable = getFromInt(value).createTranslatable();
		}
		catch(Exception ex){
			dLog.prnEx(ex, "getTranslatable: ");
		}
		return translatable;
	}
}
