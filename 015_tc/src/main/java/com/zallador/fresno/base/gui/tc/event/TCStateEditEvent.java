package com.zallador.fresno.base.gui.tc.event;

/**
 * Event fired when the edit state changes.
 */
public class TCStateEditEvent extends TCStateEvent {

	/**
	 * A snapshot of which edit actions are enabled; the values are fixed at construction and there
	 * are no setters.
	 */
	private boolean _isCutEnabled;
	private boolean _isCopyEnabled; 
	private boolean _isPasteEnabled; 
	private boolean _isDeleteEnabled; 
    private boolean _isMoveUpEnabled;
    private boolean _isMoveDownEnabled;
    private boolean _isOpenLinkedURLEnabled;

	/**
	 * Constructor
	 *
	 * @param source  the event source
	 * @param isCutEnabled  true if cut is enabled
	 * @param isCopyEnabled  true if copy is enabled
	 * @param isPasteEnabled  true if paste is enabled
	 * @param isDeleteEnabled  true if delete is enabled
     * @param isMoveUpEnabled  true if move up is enabled
     * @param isMoveDownEnabled  true if move down is enabled
     * @param isOpenLinkedURLEnabled  true if opening a linked URL is enabled
	 */
	public TCStateEditEvent(
            Object source, 
            boolean isCutEnabled, 
            boolean isCopyEnabled, 
            boolean isPasteEnabled, 
            boolean isDeleteEnabled, 
            boolean isMoveUpEnabled,
            boolean isMoveDownEnabled,
            boolean isOpenLinkedURLEnabled) {
		// Arguments map onto fields in declaration order. Swapping two boolean arguments in a call
		// still compiles without any warning.
		super(source);

		_isCutEnabled   = isCutEnabled;
		_isCopyEnabled  = isCopyEnabled;
		_isPasteEnabled = isPasteEnabled;
		_isDeleteEnabled = isDeleteEnabled;
        _isMoveUpEnabled = isMoveUpEnabled; 
        _isMoveDownEnabled = isMoveDownEnabled; 
        _isOpenLinkedURLEnabled = isOpenLinkedURLEnabled; 
	}

	public boolean isCutEnabled() {
		return this._isCutEnabled;
	}

	public boolean isCopyEnabled() {
		return this._isCopyEnabled;
	}

	public boolean isPasteEnabled() {
		return this._isPasteEnabled;
	}

	public boolean isDeleteEnabled() {
		return this._isDeleteEnabled;
	}

	public boolean isMoveUpEnabled() {
		return this._isMoveUpEnabled;
	}

	public boolean isMoveDownEnabled() {
		return this._isMoveDownEnabled;
	}

	public boolean isOpenLinkedURLEnabled() {
		return this._isOpenLinkedURLEnabled;
	}

	/**
	 * Always EDIT_EVENT (3); listeners rely on it before casting to TCStateEditEvent.
	 */
	public int getEventType() {
	   return TCStateEvent.EDIT_EVENT;
	}
}
