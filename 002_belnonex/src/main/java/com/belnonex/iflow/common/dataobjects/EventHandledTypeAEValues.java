package com.belnonex.iflow.common.dataobjects;

/**
 * C l a s s    E v e n t H a n d l e d T y p e A E V a l u e s
 *
 * DESCRIPTION: Definition of how an event is handled
 */
public class EventHandledTypeAEValues extends EventHandledTypeValues
{
	// Enum types - define those specific to this subclass
	public static final int _AnalyticsAE = 6;
	
	/**
	 * 6 also means waiting in EventHandledTypeEEValues, so what 6 stands for depends on which
	 * class's getFromInt is called.
	 */
	private static final EventHandledTypeValues ANALYTICS_AE = new EventHandledTypeAEValues(_AnalyticsAE);
	
	/** Constructor.
	 * 
	 * @param value  the int value of this type to wrap
	 */
	protected EventHandledTypeAEValues(int value)
	{
		super(value);
	}

	/** Return the object for the given int value
	 * 
	 * @return the cached object, or the ancestor's object for other values
	 */
	public static EventHandledTypeValues getFromInt(int value)
	{
		// Static, so this hides rather than overrides the parent's getFromInt. Every int except 6
		// goes to the parent.
		switch (value)
		{
			case _AnalyticsAE:
				return ANALYTICS_AE;
			default:
				return EventHandledTypeValues.getFromInt(value);
		}
	}

	/** Get the property key for this event handled type.
	 * 
	 * @return the property key for this event handled type
	 */
	public String getPropertyKey()
	{
		switch(_value)
		{
			case _AnalyticsAE:
				return("ibpm.eventHandledType.analytics");
			default: 
				return(super.getPropertyKey()); // Allow ancestor to deal with unknown values
		}
	}
	
	public String toString()
	{
		switch(_value)
		{
		case _AnalyticsAE:
			return("Analytics");
		default:
			return(super.toString());
		}
	}
}
