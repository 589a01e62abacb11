package com.zallador.fresno.base.gui.tc.event;

/**
 * Event fired when the editor view state changes.
 */
public class TCStateEditorViewEvent extends TCStateEvent {

	// Additional state information.

	/** No view */
    public static final int NO_VIEW = -1; 

	/** Text editor display */
    public static final int TEXT_VIEW = 0; 

	/** Tree view display */
    public static final int TREE_VIEW = 1; 

	/** Graphical view display */
    public static final int GRAPHICAL_VIEW = 2; 

	/** Panel view display*/
    public static final int PANEL_VIEW = 3; 

	/**
	 * The enabled flags say whether a view can be selected; _currentView says which view is shown.
	 * Neither is checked against the other.
	 */
	private boolean _isTextViewEnabled;
	private boolean _isTreeViewEnabled; 
	private boolean _isGraphicalViewEnabled; 
	private boolean _isPanelViewEnabled; 
	private boolean _isWordWrapEnabled; 
	/**
	 * Holds NO_VIEW, TEXT_VIEW, TREE_VIEW, GRAPHICAL_VIEW or PANEL_VIEW, that is -1 to 3.
	 */
	private int     _currentView = NO_VIEW; 

	/**
	 * Constructor
	 *
	 * @param source  The event source
	 * @param isTextViewEnabled  true if a text view can be selected
	 * @param isTreeViewEnabled  true if a tree view can be selected
	 * @param isGraphicalViewEnabled  true if a graphical view can be selected
	 * @param isPanelViewEnabled  true if a panel view can be selected
	 * @param isWordWrapEnabled  true if word wrap can be selected
	 * @param currentView  None, text, tree, graphical, or panel 
	 */
	public TCStateEditorViewEvent(
			Object source, 
			boolean isTextViewEnabled, 
			boolean isTreeViewEnabled, 
			boolean isGraphicalViewEnabled, 
			boolean isPanelViewEnabled, 
			boolean isWordWrapEnabled, 
			int currentView) {
		super(source);

		_isTextViewEnabled      = isTextViewEnabled;
		_isTreeViewEnabled      = isTreeViewEnabled;
		_isGraphicalViewEnabled = isGraphicalViewEnabled;
		_isPanelViewEnabled     = isPanelViewEnabled;
		_isWordWrapEnabled      = isWordWrapEnabled;
		// Stored without checking that it lies in the range -1 to 3.
		_currentView            = currentView;
	}

	/**
	 * Returns which view is currently selected. 
	 *
	 * @see #NO_VIEW
	 * @see #TEXT_VIEW
	 * @see #TREE_VIEW
	 * @see #GRAPHICAL_VIEW
	 * @see #PANEL_VIEW
	 */
	public int getCurrentView() {
		// NO_VIEW is -1, so this value cannot be used directly as an array index.
		return this._currentView;
	}

	public boolean isTextViewEnabled() {
		return this._isTextViewEnabled;
	}

	public boolean isTreeViewEnabled() {
		return this._isTreeViewEnabled;
	}

	public boolean isGraphicalViewEnabled() {
		return this._isGraphicalViewEnabled;
	}

	public boolean isPanelViewEnabled() {
		return this._isPanelViewEnabled;
	}

	public boolean isWordWrapEnabled() {
		return this._isWordWrapEnabled;
	}

	/**
	 * Always EDITOR_VIEW_EVENT (5).
	 */
	public int getEventType() {
	   return TCStateEvent.EDITOR_VIEW_EVENT;
	}
}
