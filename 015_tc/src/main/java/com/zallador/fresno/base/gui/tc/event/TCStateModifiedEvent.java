package com.zallador.fresno.base.gui.tc.event;

/**
 * Event fired when the modified state changes.
 */
public class TCStateModifiedEvent extends TCStateEvent {

	private boolean _isSaveEnabled;

	/**
	 * Constructor
	 *
	 * @param source  The event source
	 * @param isSaveEnabled  true if the underlying document can be saved
	 */
	public TCStateModifiedEvent(Object source, boolean isSaveEnabled) {
		super(source);

		// Fixed for the lifetime of this event; a change in save state needs a new event.
		_isSaveEnabled = isSaveEnabled;
	}

	public boolean isSaveEnabled() {
		return this._isSaveEnabled;
	}

	public int getEventType() {
	   return TCStateEvent.MODIFIED_EVENT;
	}
}
