package com.zallador.fresno.base.gui.tc.event;

import java.util.EventObject;

/**
 * Abstract class that represents the complex state of an editor. The complex
 * state includes state information that is relevant to menu and toolbar items
 * in addition to a switch for selecting the type of state event.
 */
public abstract class TCStateEvent extends EventObject {

	/** Find Event*/
	public static final int FIND_EVENT = 1;   
	/** Undo event */
	public static final int UNDO_EVENT = 2;
	/** Edit event */
	public static final int EDIT_EVENT = 3;
	/** Modified event */
	public static final int MODIFIED_EVENT = 4;
	/** Editor view event */
	public static final int EDITOR_VIEW_EVENT = 5;
	/**  Overview and palette event */
	public static final int OVERVIEW_PALETTE_EVENT = 6;
	/** Breakpoints event */
	public static final int BREAKPOINTS_EVENT = 7;

	/**
	 * Construct a state event.
	 *
	 * @param source  The event source
	 */
	protected TCStateEvent(Object source) {
		// EventObject throws IllegalArgumentException for a null source, so every subclass needs a
		// non-null source.
		super(source);
	}

	/**
	 * Get the type of this event.
	 *
	 * @return  The type of this event
	 */
	public abstract int getEventType();
}
