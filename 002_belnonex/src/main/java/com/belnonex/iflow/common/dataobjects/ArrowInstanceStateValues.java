package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

/**
 * C l a s s    A r r o w I n s t a n c e S t a t e V a l u e s
 *
 * DESCRIPTION: Defines status values for the Arrow Instances used in the Workflow Server
 */
public class ArrowInstanceStateValues extends ValuesBase
{
	// Debug log
	private static DebugLog dLog = new DebugLog("ArrowInstanceStateValues");
	
	// int based enum type values
	public static final int _Initialized   = 0;         // The Arrow Instance is "initialized"
	public static final int _Ready         = 1;         // The Arrow Instance is "ready"
	public static final int _Disabled      = 2;         // The Arrow Instance has been disabled
    public static final int _Running       = 3;         // The Arrow Instance is "running"
	/**
	 * Numbering departs from ActivityInstanceStateValues after running (3): closed is 4 here but 5
	 * there. Ints from one class must not be passed to the other's getFromInt.
	 */
	public static final int _Closed        = 4;         // The Arrow Instance has been closed
	public static final int _Completed     = 5;         // The Arrow Instance has been "completed"
	public static final int _Aborted       = 6;         // The Arrow Instance has been aborted

	/**
	 * Declared before the public aliases, which could not refer to them by simple name from above.
	 */
	private static final ArrowInstanceStateValues INITIALIZED = new ArrowInstanceStateValues(_Initialized);
	private static final ArrowInstanceStateValues READY       = new ArrowInstanceStateValues(_Ready);
	private static final ArrowInstanceStateValues DISABLED    = new ArrowInstanceStateValues(_Disabled);
    private static final ArrowInstanceStateValues RUNNING     = new ArrowInstanceStateValues(_Running);
	private static final ArrowInstanceStateValues CLOSED      = new ArrowInstanceStateValues(_Closed);
	private static final ArrowInstanceStateValues COMPLETED   = new ArrowInstanceStateValues(_Completed);
	private static final ArrowInstanceStateValues ABORTED     = new ArrowInstanceStateValues(_Aborted);
        
    // Public 'constants' for the enum types
	public static final ArrowInstanceStateValues Initialized = INITIALIZED;
	public static final ArrowInstanceStateValues Ready        = READY;
	public static final ArrowInstanceStateValues Disabled    = DISABLED;
	public static final ArrowInstanceStateValues Running        = RUNNING;
	public static final ArrowInstanceStateValues Closed      = CLOSED;
	public static final ArrowInstanceStateValues Completed   = COMPLETED;
	public static final ArrowInstanceStateValues Aborted     = ABORTED;
	
	protected ArrowInstanceStateValues(int value)
	{
		super(value);
	}

	public static ArrowInstanceStateValues getFromInt(int value)
	{
		// Ints 0 to 6 return shared instances. Any other int gets a new object per call, equal to
		// others only through equals().
		switch (value)
		{
		case _Initialized:
			return INITIALIZED;
		case _Ready:
			return READY;
		case _Disabled:
			return DISABLED;
        case _Running:
			return RUNNING;
		case _Closed:
			return CLOSED;
		case _Completed:
			return COMPLETED;
		case _Aborted:
			return ABORTED;
		default:
			return new ArrowInstanceStateValues(value);
		}
	}

    public String getPropertyKey()
    {
        // Returns null for ints outside 0 to 6. The keys match the ones
        // ActivityInstanceStateValues uses for the same state names.
        switch (_value)
        {
        case _Initialized:
            return("ibpm.state.initialized");
        case _Ready:
            return("ibpm.state.ready");
        case _Disabled:
            return("ibpm.state.disabled");
        case _Running:
            return("ibpm.state.running");
        case _Closed:
            return("ibpm.state.closed");
        case _Completed:
            return("ibpm.state.completed");
		case _Aborted:
			return("ibpm.state.aborted");
        default:
            return(null);
        }
    }
	
	public boolean equals(Object obj)
	{
		// A subclass instance with the same int compares equal; other ValuesBase subclasses never
		// do.
		if(this == obj)
	           return true;
	    if((obj == null) || !(obj instanceof ArrowInstanceStateValues)
	            || value() != ((ArrowInstanceStateValues)obj).value())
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
		try{			
			// Any exception in the try is logged and null is returned.
			translatable = getFromInt(value).createTranslatable();
		}
		catch(Exception ex){
			dLog.prnEx(ex, "getTranslatable: ");
		}
		return translatable;
	}
}
