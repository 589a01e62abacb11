package com.zallador.fresno.base.gui.tc.event;

/**
 * Event fired when the graphical overview and palette window state changes.
 */
public class TCStateOverviewPaletteEvent extends TCStateEvent {

	/**
	 * The enabled flags say whether each window can be shown; the show flags say whether it is
	 * open now.
	 */
	private boolean _isOverviewEnabled;
	private boolean _isPaletteEnabled;
	private boolean _showOverview;
	private boolean _showPalette;


/**
 * Constructor
 *
 * @param source  The event source
 * @param isOverviewEnabled  true if the graphical overview window can be 
 *                           displayed
 * @param isPaletteEnabled  true if the Palette window can be displayed
 * @param showOverview  true if the graphical overview window is the one 
 *                      open now
 * @param showPalette  true if the palette window is the one open now
 */
public TCStateOverviewPaletteEvent(
        Object source, 
        boolean isOverviewEnabled, 
        boolean isPaletteEnabled, 
        boolean showOverview, 
        boolean showPalette) {
	super(source);

	// The four flags are stored independently, with no cross-checks between the enabled and show
	// flags.
	_isOverviewEnabled = isOverviewEnabled;
	_isPaletteEnabled  = isPaletteEnabled;
	_showOverview      = showOverview;
	_showPalette       = showPalette;
}

	/**
	 * Test to see if the GUI can display the Graphical Overview
	 * window.
	 *
	 * @return  true if the graphical overview window can be 
	 *          displayed, else false.
	 */
	public boolean isOverviewEnabled() {
		return _isOverviewEnabled;
	}

	/**
	 * Test to see if the GUI can display the Palette window.
	 *
	 * @return  true if the Palette window can be displayed,
	 *          else false.
	 */
	public boolean isPaletteEnabled() {
		return _isPaletteEnabled;
	}

	/**
	 * Test to see if the Graphical Overview frame is the
	 * frame displayed.
	 *
	 * @return  true if the graphical overview window is the one 
	 *          open now, else false
	 */
	public boolean isOverviewVisible() {
		// Returns the show flag, not the enabled flag.
		return _showOverview;
	}

	/**
	 * Test to see if the palette window is the one active.
	 *
	 * @return  true if the palette window is this one active
	 *          otherwise return false.
	 */
	public boolean isPaletteVisible() {
		return _showPalette;
	}

	public int getEventType() {
	   // Always OVERVIEW_PALETTE_EVENT (6).
	   return TCStateEvent.OVERVIEW_PALETTE_EVENT;
	}
}
