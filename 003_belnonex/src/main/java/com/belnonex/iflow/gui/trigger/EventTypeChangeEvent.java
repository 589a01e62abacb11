package com.belnonex.iflow.gui.trigger;

import java.util.EventObject;

/**
 * EventTypeChangeEvent is passed to all EventTypeChangeListener
 * objects which are registered to receive the "interesting" events
 * of event property changes.
 *
 */
public class EventTypeChangeEvent extends EventObject
{
	private String propertyName;
	private String eventType;

	/**
	 * Creates an EventTypeChangeEvent.
	 *
	 * @param source     the Object that generated the event
	 * @param eventType  the name of the event type to which this event relates
	 * @param propertyName  the name of the property that was changed
	 */
	public EventTypeChangeEvent(Object source, String eventType, String propertyName)
	{
		super(source);
		// eventType is "EventPanel" when sent by EventTrigTab, and a panel's display name when
		// sent by an EventTypePanel.
		this.eventType    = eventType;
		this.propertyName = propertyName;
	}
	
	/**
	 * Gets the name of the property that was changed.
	 */
	public String getChangedPropertyName()
	{
		return propertyName;
	}
	
	/**
	 * Gets the name of the event type to which this event relates
	 *
	 * @return the event type name
	 */
	public String getEventTypeName()
	{
		return eventType;
	}
}
