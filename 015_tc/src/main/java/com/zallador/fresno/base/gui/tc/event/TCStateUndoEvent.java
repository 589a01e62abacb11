package com.zallador.fresno.base.gui.tc.event;

/**
 * Event fired when the undo state changes.
 */
public class TCStateUndoEvent extends TCStateEvent {

	private boolean _isUndoEnabled;
    private boolean _isRedoEnabled;

	/**
	 * Constructor
	 *
	 * @param source The event source
	 * @param isUndoEnabled true if undo is enabled
	 * @param isRedoEnabled true if redo is enabled
	 */
	public TCStateUndoEvent(Object source, boolean isUndoEnabled, boolean isRedoEnabled) {
		super(source);

		// Undo and redo are stored independently; the event is a fixed snapshot.
		_isUndoEnabled = isUndoEnabled;
		_isRedoEnabled = isRedoEnabled;
	}

	public boolean isUndoEnabled() {
		return this._isUndoEnabled;
	}

	public boolean isRedoEnabled() {
		return this._isRedoEnabled;
	}

	/**
	 * Always UNDO_EVENT (2).
	 */
	public int getEventType() {
	   return TCStateEvent.UNDO_EVENT;
	}
}
