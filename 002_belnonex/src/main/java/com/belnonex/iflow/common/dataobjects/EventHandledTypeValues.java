package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

/**
 * This class acts as an Enumeration class for event handled types.
 * It also provides methods for obtaining translatable strings for
 * the corresponding optionally localised property values
 * used in event handlers.
 * @esdk-helper-class
 */
public class EventHandledTypeValues extends ValuesBase
{		
	private static DebugLog dLog = new DebugLog("EventHandledTypeValues");
	
	/** Event handled type values */
	public static final int _notHandled = 0;
	public static final int _handled = 1;
	public static final int _ignored = 2;
	public static final int _Ehterror = 3;
	public static final int _audit = 4;
	public static final int _suspended = 5;

	
	/**
	 * One shared instance per known type, so getFromInt returns the same object for the same known
	 * value and == holds for those.
	 */
	private static final EventHandledTypeValues NOT_HANDLED = new EventHandledTypeValues(_notHandled);
	private static final EventHandledTypeValues HANDLED = new EventHandledTypeValues(_handled);
	private static final EventHandledTypeValues IGNORED = new EventHandledTypeValues(_ignored);
	private static final EventHandledTypeValues EHT_ERROR = new EventHandledTypeValues(_Ehterror);
	private static final EventHandledTypeValues AUDIT = new EventHandledTypeValues(_audit);
	private static final EventHandledTypeValues SUSPENDED = new EventHandledTypeValues(_suspended);

	/**
	 * Return an EventHandled type values object for the given int value.
	 * The type values like _notHandled etc. can  be passed as well as any other valid int.
	 * @param type one of the EventHandledTypeValues._<TYPE>
	 * @return the EventHandled type values object for the given value or a newly created EventHandled type values
	 */
	public static EventHandledTypeValues getFromInt(int type)
	{
		switch (type) {
		case _notHandled:
			return NOT_HANDLED;
		case _handled:
			return HANDLED;
		case _ignored:
			return IGNORED;
		case _Ehterror:
			return EHT_ERROR;
		case _audit:
			return AUDIT;
		case _suspended:
			return SUSPENDED;
		default:
			// Unknown values get a new object on every call, so two results for the same unknown
			// int are equal by equals but not identical.
			return new EventHandledTypeValues(type);
		}
	}
		
	/**
	 * Constructs EventHandledType.
	 * Values are immutable. Factory method must be used instead.
	 * @see EventHandledTypeValues#getFromInt(int)
	 */
	protected EventHandledTypeValues(int type)
	{
		super(type);
	}

	/** 
	 * @see ValuesBase.ValuesBase#createTranslatable()
	 */
	public String getPropertyKey()
	{
		// Only the six known values have a key; any other value yields null.
		switch (_value) {
		case _notHandled:
			return "ibpm.eventHandledType.notHandled";
		case _handled:
			return "ibpm.eventHandledType.handled";
		case _ignored:
			return "ibpm.eventHandledType.ignored";
		case _Ehterror:
			return "ibpm.eventHandledType.error";
		case _audit:
			return "ibpm.eventHandledType.audit";
		case _suspended:
			return "ibpm.eventHandledType.suspended";
		default:
			return null;
		}
	}
	
	/** 
	 * @see ValuesBase.ValuesBase#toString()
	 */
	public String toString()
	{
		switch (_value) {
			case _notHandled:
				return "notHandled";
			case _handled:
				return "handled";
			case _ignored:
				return "ignored";
			case _Ehterror:
				// Named "error", matching the property key suffix rather than the constant name
				// _Ehterror.
				return "error";
			case _audit:
				return "audit";
			case _suspended:
				return "suspended";
			default:
				return null;
		}
	}

	/**
	 * Equality rests only on the int value, so a cached instance equals a fresh one built for the
	 * same int.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || !(o instanceof EventHandledTypeValues)
			|| (value() != ((EventHandledTypeValues)o).value()))
		return false;
		return true;
	}
	
	/**
	 * Creates a {@link Translatable} for the {@link EventHandledTypeValues} with the given value.
	 * @param type one of the EventHandledTypeValues._<TYPE> <br>
	 * or any other value which will return a 'default' 
	 * @return Translatable a translatable for the string that represents the value of this EventHandledTypeValues<br>
	 *         in the chosen language.
	 */
	public static Translatable getTranslatable(int type)
	{
	  // Stays null if createTranslatable throws; the exception is only logged, so callers must
	  // handle a null result.
	  Translatable translatable = null;
	  try {
	     translatable = 
	          getFromInt(type).createTranslatable();
	   } catch (Exception e) {
	     dLog.prnEx(e, "getTranslatable: ");
	   }	
	   return translatable;
	}
	
}
