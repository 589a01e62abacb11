package com.zallador.fresno.base.gui.tc.event;

/**
 * Event fired when the find state changes.
 */
public class TCStateFindEvent extends TCStateEvent {

	/**
	 * Find and goto are enabled independently, and both are fixed at construction.
	 */
	private boolean _isFindEnabled;
    private boolean _isGotoEnabled;

	/**
	 * Construct a find state event.  
	 *
	 * @param source The event source
	 * @param isFindEnabled true if find is enabled
	 * @param isGotoEnabled true if goto is enabled
	 */
	public TCStateFindEvent(Object source, boolean isFindEnabled, boolean isGotoEnabled) {
		super(source);

		_isFindEnabled = isFindEnabled;
		_isGotoEnabled = isGotoEnabled;
	}

	/**
	 * Test if find is enabled.
	 *
	 * @return true if find is enabled
	 */
	public boolean isFindEnabled() {
		return this._isFindEnabled;
	}

	/**
	 * Test if goto is enabled.
	 *
	 * @return true if goto is enabled
	 */
	public boolean isGotoEnabled() {
		return this._isGotoEnabled;
	}

	/**
	 * Always FIND_EVENT (1), for listeners that switch on the type.
	 */
	public int getEventType() {
	   return TCStateEvent.FIND_EVENT;
	}
}
