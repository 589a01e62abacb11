package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.EventHandledTypeAEValues;
import com.belnonex.iflow.common.dataobjects.EventHandledTypeValues;

/**
 * This enum defines the constants used for identifying the status of the event to be handled.
 */
public final class EventHandledTypeEnum extends EventHandledTypeAEValues 
{
	protected EventHandledTypeEnum(int tValue) {
		super(tValue);
	}
	
	/**
	 * Only the value of the looked-up enumerator is copied.
	 */
	private EventHandledTypeEnum(final EventHandledTypeValues ehtv) {
		super(ehtv.value());
	}	
	
	/**
	 * Returns an enumerator which matches the given value.
	 * 
	 * @param i Value to match
	 * @return Corresponding enumerator
	 */
	public static EventHandledTypeEnum from_int(int i) {
	    // EventHandledTypeValues does the lookup and only its int value is kept. Every call builds
	    // a new instance, so two results are never the same object.
	    final EventHandledTypeValues ehtv = EventHandledTypeValues.getFromInt(i);
	    return new EventHandledTypeEnum(ehtv);
	}
}
