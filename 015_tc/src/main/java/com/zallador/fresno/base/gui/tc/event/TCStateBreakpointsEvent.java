package com.zallador.fresno.base.gui.tc.event;

/**
 * Event fired when the breakpoints state changes.
 */
public class TCStateBreakpointsEvent extends TCStateEvent {

	// Flag indicating whether the selected location is a breakpoint location.
	private boolean _isBreakpointLocation;

	// Flag indicating whether a breakpoint is present at the selected location.
	// This flag is irrelevant if the selected location is not a breakpoint 
	// location.
	private boolean _isBreakpointPresent;

	// Flag indicating whether a breakpoint is absent from the selected 
    // location.
	// This flag is irrelevant if the selected location is not a breakpoint 
	// location.
	private boolean _isBreakpointAbsent;

	// Flag indicating whether the breakpoint at the selected location is active.
	// This flag is irrelevant if the selected location is not a breakpoint 
	// location.
	private boolean _isBreakpointActive;

	// Flag indicating whether the breakpoint at the selected location is 
    // inactive.
	// This flag is irrelevant if the selected location is not a breakpoint 
	// location.
	private boolean _isBreakpointInactive;

	// Flag indicating whether one or more breakpoints exist for the definition
    // in the debug perspective.
	private boolean _doBreakpointsExist;

	// Flag indicating whether one or more active (enabled) breakpoints exist 
    // for the definition in the debug perspective.
	private boolean _doActiveBreakpointsExist;

	// Flag indicating whether one or more inactive (disabled) breakpoints exist 
    // in the definition in the debug perspective.
	private boolean _doInactiveBreakpointsExist;


	/**
	 * Construct a breakpoints state event.
	 *
	 * @param source  the event source
     * @param isBreakpointLocation  true if the selected location is a 
     *                              breakpoint location
     * @param isBreakpointPresent  true if a breakpoint is present at the  
     *                             selected location
     * @param isBreakpointAbsent  true if a breakpoint is absent from the 
     *                            selected location
     * @param isBreakpointActive  true if the breakpoint at the selected 
     *                            location is present and active
     * @param isBreakpointInactive  true if the breakpoint at the selected 
     *                              location is present and inactive
	 * @param doBreakpointsExist  true if one or more breakpoints exist in the  
	 *                            definition in the debug perspective
     * @param doActiveBreakpointsExist  true if one or more active (enabled) 
     *                                  breakpoints exist in the definition in 
     *                                  the debug perspective
     * @param doInactiveBreakpointsExist  true if one or more inactive 
     *                                    (disabled) breakpoints exist in the 
     *                                    definition in the debug perspective
	 */
    public TCStateBreakpointsEvent(
            Object  source, 
            boolean isBreakpointLocation, 
            boolean isBreakpointPresent, 
            boolean isBreakpointAbsent, 
            boolean isBreakpointActive, 
            boolean isBreakpointInactive, 
            boolean doBreakpointsExist, 
            boolean doActiveBreakpointsExist, 
            boolean doInactiveBreakpointsExist
            ) {

		// The source goes to EventObject, which rejects null.
		super(source);

        // Flags are stored as given. No check is made between pairs such as present and absent, or
        // active and inactive.
        _isBreakpointLocation       = isBreakpointLocation;
		_isBreakpointPresent        = isBreakpointPresent;
		_isBreakpointAbsent         = isBreakpointAbsent;
		_isBreakpointActive         = isBreakpointActive;
		_isBreakpointInactive       = isBreakpointInactive;
		_doBreakpointsExist         = doBreakpointsExist;
		_doActiveBreakpointsExist   = doActiveBreakpointsExist;
		_doInactiveBreakpointsExist = doInactiveBreakpointsExist;
	}


	/**
	 * Construct a breakpoints state event.
     *
     * No breakpoint is present, absent, active or inactive at the selected
     * location, and no breakpoints are reported to exist in the definition.
	 *
	 * @param source  the event source
     * @param isBreakpointLocation  true if the selected location is a 
     *                              breakpoint location
	 */
    public TCStateBreakpointsEvent(
            Object  source, 
            boolean isBreakpointLocation
            ) {

		// The definition-wide flags are never assigned here, so breakpointsExist(),
		// activeBreakpointsExist() and inactiveBreakpointsExist() all return false.
		super(source);

        _isBreakpointLocation   = isBreakpointLocation;
        // Present and absent are both false here, so neither can be inferred from the other.
        _isBreakpointPresent    = false;
        _isBreakpointAbsent     = false;
        _isBreakpointActive     = false;
        _isBreakpointInactive   = false;
	}


    /**
     * Test if the currently selected location is a breakpoint location.
     *
	 * @return  true if the currently selected location is a breakpoint location
	 */
    public boolean isBreakpointLocation() {
		// Check this first; the per-location getters below are meaningful only when it returns
		// true.
		return _isBreakpointLocation;
	}


    /**
     * Test if a breakpoint is present at the currently selected location.
     * This result is valid only if the currently selected location is a 
     * breakpoint location.
     *
	 * @return  true if a breakpoint is present at the currently selected 
     *          location
	 */
    public boolean isBreakpointPresent() {
        // Present is a separate flag, not the negation of absent; the two-argument constructor
        // leaves both false.
        return _isBreakpointPresent;
    }


    /**
     * Test if a breakpoint is absent from the currently selected location.
     * This result is valid only if the currently selected location is a 
     * breakpoint location.
     *
	 * @return  true if a breakpoint is absent from the currently selected 
     *          location
	 */
    public boolean isBreakpointAbsent() {
        return _isBreakpointAbsent;
    }


    /**
     * Test if the breakpoint at the currently selected location is active.
     * This result is valid only if the currently selected location is a 
     * breakpoint location.
     *
	 * @return  true if the breakpoint at the currently selected location is 
     *          active
	 */
    public boolean isBreakpointActive() {
        // Active is a separate flag, not the negation of inactive; the two-argument constructor
        // leaves both false.
        return _isBreakpointActive;
    }


    /**
     * Test if the breakpoint at the currently selected location is inactive.
     * This result is valid only if the currently selected location is a 
     * breakpoint location.
     *
	 * @return  true if the breakpoint at the currently selected location is 
     *          inactive
	 */
    public boolean isBreakpointInactive() {
        return _isBreakpointInactive;
    }


    /**
     * Test if any breakpoints exist at all in the current definition in the 
     * debug perspective.
     *
	 * @return  true if any breakpoints exist at all in the current definition 
     *          in the debug perspective
	 */
    public boolean breakpointsExist() {
        // Covers the whole definition and does not depend on the selected location.
        return _doBreakpointsExist;
    }


    /**
     * Test if any active breakpoints exist at all in the current definition 
     * in the debug perspective.
     *
	 * @return  true if any active breakpoints exist at all in the current 
     *          definition in the debug perspective
	 */
    public boolean activeBreakpointsExist() {
        // The active and inactive existence flags are set independently, so both can be true at
        // once.
        return _doActiveBreakpointsExist;
    }


    /**
     * Test if any inactive breakpoints exist at all in the current definition 
     * in the debug perspective.
     *
	 * @return  true if any inactive breakpoints exist at all in the current 
     *          definition in the debug perspective
	 */
    public boolean inactiveBreakpointsExist() {
        return _doInactiveBreakpointsExist;
    }


    /**
     * Get the type of this event.
     *
     * @return  the type of this event
     */
    public int getEventType() {
       // Listeners switch on this value to know which getters apply; the value is always
       // BREAKPOINTS_EVENT (7).
       return TCStateEvent.BREAKPOINTS_EVENT;
    }

}
