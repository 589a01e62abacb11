package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * C l a s s    A r r o w T y p e V a l u e s
 *
 * DESCRIPTION: Definition of Arrow types.
 */
public class ArrowTypeValues extends ValuesBase implements Serializable
{
	// Debug log
	private static DebugLog dLog = new DebugLog("ArrowTypeValues");
	
	// Enum types
	public static final int _Arrow        = 0;
	public static final int _TimerArrow   = 1;
	public static final int _DynamicArrow = 2;

	// Cached objects for the different types
	private static final ArrowTypeValues ARROW         = new ArrowTypeValues(_Arrow);
	private static final ArrowTypeValues TIMER_ARROW   = new ArrowTypeValues(_TimerArrow);
	private static final ArrowTypeValues DYNAMIC_ARROW = new ArrowTypeValues(_DynamicArrow);

	// Public 'constants' for the enum types
	public static final ArrowTypeValues Arrow       = ARROW;
	public static final ArrowTypeValues TimerArrow  = TIMER_ARROW;
	public static final ArrowTypeValues DynamicArrow = DYNAMIC_ARROW;
	
	/** Constructor.
	 * 
	 * @param value the int value of this type to wrap
	 */
	protected ArrowTypeValues(int value)
	{
		super(value);
	}

	/** Return the object for the given int value
	 * 
	 * @return the cached object, or a new one for unknown values
	 */
	public static ArrowTypeValues getFromInt(int value)
	{
		// Ints 0 to 2 return shared instances. Anything else, such as 3, gets a new object per
		// call that matches others only through equals(). Never null.
		switch (value)
		{
			case _Arrow:
				return ARROW;
			case _TimerArrow:
				return TIMER_ARROW;
			case _DynamicArrow:
				return DYNAMIC_ARROW;		
			default:
				return new ArrowTypeValues(value);
		}
	}

	/** Get the property key for this arrow type.
	 * 
	 */
	public String getPropertyKey()
	{
		// Returns null for any int outside 0 to 2.
		switch (_value)
		{
			case _Arrow:
				return("ibpm.arrowType.arrow");
			case _TimerArrow:
				return("ibpm.arrowType.timerArrow");
			case _DynamicArrow:
				return("ibpm.arrowType.dynamicArrow");
			default:
				return(null);
		}
	}
	
	/** Are this object this thing
	 * 
	 * @param obj
	 * @return true if this object is the same as that thing
	 */
	public boolean equals(Object obj)
	{
	    if(this == obj)
	           return true;
	    // instanceof lets a subclass instance with the same int compare equal. Objects of other
	    // ValuesBase subclasses with the same int do not.
	    if((obj == null) || !(obj instanceof ArrowTypeValues)
	            || value() != ((ArrowTypeValues)obj).value())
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
			// Any exception from the lookup or from createTranslatable is logged, and the caller
			// then gets null.
			translatable = getFromInt(value).createTranslatable();
		}
		catch(Exception ex){
			dLog.prnEx(ex, "getTranslatable: ");
		}
		return translatable;
	}
}
