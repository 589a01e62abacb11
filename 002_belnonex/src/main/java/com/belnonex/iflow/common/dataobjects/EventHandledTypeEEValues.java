package com.belnonex.iflow.common.dataobjects;

/**
 * C l a s s    E v e n t H a n d l e d T y p e E E V a l u e s
 *
 * DESCRIPTION: Definition of how an event is handled
 */
public class EventHandledTypeEEValues extends EventHandledTypeValues
{
	// Enum types - define those specific to this subclass
	public static final int _waiting = 6;
	/**
	 * Analytics is 7 here but 6 in EventHandledTypeAEValues. Both give the same property key and
	 * toString text.
	 */
	public static final int _AnalyticsEE = 7;
	public static final int _ApplicationStopped=8; 
	public static final int _canceled=9;
	
	// Cached objects for the different types
	private static final EventHandledTypeValues WAITING = new EventHandledTypeEEValues(_waiting);
	private static final EventHandledTypeValues ANALYTICS_EE = new EventHandledTypeEEValues(_AnalyticsEE);
	private static final EventHandledTypeValues APPLICATION_STOPPED = new EventHandledTypeEEValues(_ApplicationStopped);
	private static final EventHandledTypeValues CANCELED = new EventHandledTypeEEValues(_canceled);
	
	/** Constructor.
	 * 
	 * @param value the int value of this type to wrap
	 */
	protected EventHandledTypeEEValues(int value)
	{
		super(value);
	}

	/** Return the object for the given int value
	 * 
	 * @return the cached object, or the ancestor's object for other values
	 */
	public static EventHandledTypeValues getFromInt(int value)
	{
		// Hides the parent's static getFromInt. 6 to 9 resolve here and every other int goes to
		// the parent, so a parent object for 6 to 9 is never returned by this method.
		switch (value)
		{
			case _waiting:
				return WAITING;
			case _AnalyticsEE:
				return ANALYTICS_EE;
			case _ApplicationStopped:
				return APPLICATION_STOPPED;
			case _canceled:
				return CANCELED;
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
			case _waiting:
				return("ibpm.eventHandledType.waiting");
			case _AnalyticsEE:
				return("ibpm.eventHandledType.analytics");
			case _ApplicationStopped:
				return("ibpm.eventHandledType.applicationStopped");
			case _canceled:
				return("ibpm.eventHandledType.canceled");
			default: 
				return(super.getPropertyKey()); // Allow ancestor to deal with unknown values
		}
	}
	
	public String toString()
	{
		String s = null;
		// Ints 6 to 9 have their own text; the rest use the parent's toString.
		switch(_value)
		{
		case _waiting:
			s = "waiting";
			break;
		case _AnalyticsEE:
			s = "Analytics";
			break;
		case _ApplicationStopped:
			s = "applicationStopped";
			break;
		case _canceled:
			s = "canceled";
			break;
		default:
			s = super.toString();
		}
		return s;
	}
	
	/**
	 * Get Translatable from integer value
	 * @param value
	 * @return translatable object, or null on failure
	 */
	public static Translatable getTranslatable(int value){
		Translatable translatable = null;
		try{			
			// Any exception in the try is dropped without logging and null is returned.
			translatable = getFromInt(value).createTranslatable();
		}
		catch(Exception ex){}
		return translatable;
	}
}
