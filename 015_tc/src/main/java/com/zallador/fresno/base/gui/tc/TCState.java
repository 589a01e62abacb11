package com.zallador.fresno.base.gui.tc;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.action.TCAbstractAction;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <P>  Provides a skeleton implementation of tool
 *      component action state for use by subclasses.
 * <P>  Tool components (views) will create a state object to manage
 *      updating view action states (e.g., enabled or disabled)
 *      whenever application state changes (e.g., a view property changes).
 * <P>  Each view will define its own application-specific subtypes and
 *      tailored functionality.
 * <P>  And-ing together the state mask of each action and the view's global
 *      state, followed by a comparison to the action's required state, is
 *      the basis for action enablement/disablement.
 *
 * see  TCAbstractAction#setStateMask
 * see  TCAbstractAction#setRequiredState
 *
 */
public abstract class TCState
{
    private BitSet _globalState;
    private boolean _globalStateUpdated;
    private short _modalCount;
    private ElementKey _key;
    private Hashtable _actions;
    private int _activeFrame;

    /**
     * Bit positions 0 to 21 in the global state; action masks and required states use the same
     * positions.
     */
    public static final int IS_PROJECT_WRITABLE                  = 0;
    public static final int IS_PROJECT_MODIFIED                  = 1;
    public static final int IS_TEXT_SELECTED                     = 2;
    public static final int IS_TEXT_PASTABLE                     = 3;
    public static final int IS_ENTITY_SELECTED                   = 4;
    public static final int IS_PROJECT_OPEN                      = 5;
    public static final int IS_UNDOABLE                          = 6;
    public static final int IS_REDOABLE                          = 7;
    public static final int IS_COMPONENT_PROPERTIES_LAUNCHABLE   = 8;

    // following bit positions for debugger support
    public static final int IS_BREAKPOINT_LOCATION               = 9;
    public static final int IS_BREAKPOINT_PRESENT                = 10;
    public static final int IS_BREAKPOINT_ABSENT                 = 11;
    public static final int IS_BREAKPOINT_ACTIVE                 = 12;
    public static final int IS_BREAKPOINT_INACTIVE               = 13;

    public static final int BREAKPOINTS_EXIST                    = 14;
    public static final int ACTIVE_BREAKPOINTS_EXIST             = 15;
    public static final int INACTIVE_BREAKPOINTS_EXIST           = 16;
    public static final int GLOBAL_BREAKPOINTS_EXIST             = 17;
    public static final int GLOBAL_BREAKPOINTS_ONE_SELECTED      = 18;
    public static final int GLOBAL_BREAKPOINTS_ONE_PLUS_SELECTED = 19;
    public static final int GLOBAL_BREAKPOINTS_ACTIVE_SELECTED   = 20;
    public static final int GLOBAL_BREAKPOINTS_INACTIVE_SELECTED = 21;

    /**
     * Constructs a TCState.
     */
    public TCState()
    {
        this(new BitSet());
    }

    /**
     * Constructs a TCState.
     *
     * @param initialState initial global state.
     */
    public TCState(BitSet initialState)
    {
        // The given BitSet is kept, not copied, so the caller's later changes to it act on this
        // state without refreshing the actions.
        _globalState = initialState;
        _modalCount = 0;
        _key = null;
        _actions = null;
    }

    /**
     * Set the hash table of actions (extended AbstractActions) associated
     * with this state.
     * <P>
     * The assocation is needed, rather than be passed in, since the action
     * hastable is used during state actions update.
     *
     * @param actions
     */
    public final void setActions(Hashtable actions)
    {
        // Stores the table by reference and refreshes every action at once. A null table throws
        // here.
        _actions = actions;
        updateActions();
    }

    /**
     * Is a project open n the tool component?
     *
     * @return  <CODE>true</CODE> if a project is open.
     */
    public boolean isProjectOpen()
    {
        return _globalState.get(IS_PROJECT_OPEN);
    }

    /**
     * Is the open project in a writable state?
     * <P>
     * Meaningful only if a project is open.
     *
     * @return  <CODE>true</CODE> if the project is writable.
     */
    public boolean isProjectWritable()
    {
        return _globalState.get(IS_PROJECT_WRITABLE);
    }

    public boolean isProjectModified()
    {
        return _globalState.get(IS_PROJECT_MODIFIED);
    }

    /**
     * Is any text currently selected in the tool component?
     *
     * @return <CODE>true</CODE> if text is selected.
     */
    public boolean isTextSelected()
    {
        return _globalState.get(IS_TEXT_SELECTED);
    }

    /**
     * Is the tool component pastable state?
     *
     * @return  true if components can be pasted, false otherwise
     */
    public boolean isTextPastable()
    {
        return _globalState.get(IS_TEXT_PASTABLE);
    }

    /**
     * Is the tool component launchable state?
     *
     * @return  <CODE>true</CODE> if Properties Editor can be launched on components
     */
    public boolean isComponentPropertiesLaunchable()
    {
        return getGlobalState().get(IS_COMPONENT_PROPERTIES_LAUNCHABLE);
    }

    /**
     * Is the tool component undoable state?
     *
     * @return  true if actions can be undone, false otherwise
     */
    public boolean isUndoable()
    {
        return _globalState.get(IS_UNDOABLE);
    }

    /**
     * Is a redo operation allowed at this point?
     *
     * @return  <CODE>true</CODE> if a redo is allowed
     */
    public boolean isRedoable()
    {
        return _globalState.get(IS_REDOABLE);
    }

    public int getActiveFrame()
    {
        return _activeFrame;
    }

    public ElementKey getSelectedElementKey()
    {
        // The stored key is returned only while the entity-selected bit is set.
        // setSelectedElementKey alone does not change that bit.
        if (isEntitySelected())
        {
            return _key;
        }
        else
        {
            return null;
        }
    }

    /**
     * Set the specified element key to be the selected element key.
     *
     * @param key
     */
    public void setSelectedElementKey(ElementKey key)
    {
        _key = key;
    }

    /**
     * Any entity selected (focused or multiselected) in some open project?
     * (Meaningful only for tool components supporting projects.)
     *
     * @return  <CODE>true</CODE> if an entity is selected
     */
    public boolean isEntitySelected()
    {
        return _globalState.get(IS_ENTITY_SELECTED);
    }

    /**
     * Sets the tool component undoable flag.
     *
     * @param state <CODE>true</CODE> to set undoable allowed
     */
    public void setUndoable(boolean state)
    {
        updateGlobalState(IS_UNDOABLE, state);
    }

    /**
     * Sets the tool component Component Properties launchable state.
     *
     * @param state  <CODE>true</CODE> if launchable
     */
    public void setComponentPropertiesLaunchable(boolean state)
    {
        updateGlobalState(IS_COMPONENT_PROPERTIES_LAUNCHABLE, state);
    }

    /**
     * Sets the tool component redoable flag.
     *
     * @param state <CODE>true</CODE> to set redoable allowed
     */
    public void setRedoable(boolean state)
    {
        updateGlobalState(IS_REDOABLE, state);
    }

    /**
     * Set the new active frame.
     * Undo and redo are cleared for any frame other than frame 1.
     *
     * @param frameId New frame id
     */
    public void setActiveFrame(int frameId)
    {
        _activeFrame = frameId;
        // Any frame other than 1 clears undo and redo. Switching to frame 1 leaves both bits as
        // they were.
        if (_activeFrame != 1)
        {
            setUndoable(false);
            setRedoable(false);
        }
    }

    /**
     * Sets the breakpointLocation flag.
     *
     * @param state <CODE>true</CODE> to set breakpointLocation allowed
     */
    public void setBreakpointLocation(boolean state)
    {
        updateGlobalState(IS_BREAKPOINT_LOCATION, state);
    }

    public void setBreakpointPresent(boolean state)
    {
        updateGlobalState(IS_BREAKPOINT_PRESENT, state);
    }

    public void setBreakpointAbsent(boolean state)
    {
        updateGlobalState(IS_BREAKPOINT_ABSENT, state);
    }

    public void setActiveBreakpoint(boolean state)
    {
        updateGlobalState(IS_BREAKPOINT_ACTIVE, state);
    }

    public void setInactiveBreakpoint(boolean state)
    {
        updateGlobalState(IS_BREAKPOINT_INACTIVE, state);
    }

    public void setActiveBreakpointsExist(boolean state)
    {
        updateGlobalState(ACTIVE_BREAKPOINTS_EXIST, state);
        // Only true also sets BREAKPOINTS_EXIST. False leaves it alone because inactive
        // breakpoints may still exist.
        if (state)
        {
            updateGlobalState(BREAKPOINTS_EXIST, true);
        }
    }

    public void setInactiveBreakpointsExist(boolean state)
    {
        updateGlobalState(INACTIVE_BREAKPOINTS_EXIST, state);
        // Only true also sets BREAKPOINTS_EXIST. False leaves it alone because active breakpoints
        // may still exist.
        if (state)
        {
            updateGlobalState(BREAKPOINTS_EXIST, true);
        }
    }

    public void setBreakpointsExist(boolean state)
    {
        updateGlobalState(BREAKPOINTS_EXIST, state);
    }

    public void setGlobalBreakpointsExist(boolean state)
    {
        updateGlobalState(GLOBAL_BREAKPOINTS_EXIST, state);
        // With no global breakpoints, none can be selected, so all four selection bits are
        // cleared. Each clear refreshes the actions again unless modal.
        if (!state)
        {
            updateGlobalState(GLOBAL_BREAKPOINTS_ONE_SELECTED, false);
            updateGlobalState(GLOBAL_BREAKPOINTS_ONE_PLUS_SELECTED, false);
            updateGlobalState(GLOBAL_BREAKPOINTS_ACTIVE_SELECTED, false);
            updateGlobalState(GLOBAL_BREAKPOINTS_INACTIVE_SELECTED, false);
        }
    }

    public void setGlobalBreakpointsOneSelected(boolean state)
    {
        updateGlobalState(GLOBAL_BREAKPOINTS_ONE_SELECTED, state);
    }

    public void setGlobalBreakpointsOnePlusSelected(boolean state)
    {
        updateGlobalState(GLOBAL_BREAKPOINTS_ONE_PLUS_SELECTED, state);
    }

    public void setGlobalBreakpointsActiveSelected(boolean state)
    {
        updateGlobalState(GLOBAL_BREAKPOINTS_ACTIVE_SELECTED, state);
    }

    public void setGlobalBreakpointsInactiveSelected(boolean state)
    {
        updateGlobalState(GLOBAL_BREAKPOINTS_INACTIVE_SELECTED, state);
    }

    public void updateSelection(ElementKey key)
    {
        setSelectedElementKey(key);
        // Sets the bit through updateGlobalState, so actions are refreshed unless modal.
        updateGlobalState(IS_ENTITY_SELECTED, key != null);
    }

    /**
     * Update the state of all actions associated with this state which
     * have set a non-empty state mask.
     * <P>
     * And-ing together the state mask of each action and the view's global
     * state, followed by a comparison to the action's required state, is
     * the basis for action enablement/disablement.
     */
    private void updateActions()
    {
        // Requires setActions to have been called. With _actions still null, this loop throws, and
        // so does any setter called while not modal.
        for (Enumeration enumerator = _actions.elements(); enumerator.hasMoreElements(); )
        {
            TCAbstractAction action = (TCAbstractAction) enumerator.nextElement();
            BitSet stateMask = action.getStateMask();

            // An empty mask means the action is never enabled or disabled by this state.
            if (!stateMask.isEmpty())
            {
                // Works on a clone because and() changes its receiver and the global state must
                // stay intact. Example: global {1,5}, mask {0,5} gives {5}. A required state of
                // {5} enables the action; {0,5} disables it.
                BitSet tempSet = (BitSet) _globalState.clone();

                tempSet.and(stateMask);
                action.setEnabled(tempSet.equals(action.getRequiredState()));
            }
        }
        // Cleared after every full refresh, so the flag only records changes made since the last
        // one.
        _globalStateUpdated = false;
    }

    /**
     * Increments modal count
     */
    public void incrementModalCount()
    {
        // The short count is incremented without a bound; each increment must be matched by one
        // decrement.
        _modalCount += 1;
        TCApp.getApp().getTracer().traceString(6, ">>>>> modal count increment to: " + _modalCount);
    }

    /**
     * Decrements modal count
     */
    public void decrementModalCount()
    {
        // Reaching zero always refreshes the actions, whether or not any bit changed while modal,
        // so actions disabled by a dialog are re-enabled.
        if (_modalCount > 0)
        {
            _modalCount -= 1;
            TCApp.getApp().getTracer().traceString(6, "<<<<< modal count decrement to: " + _modalCount);
            if (_modalCount == 0)
            {
                // update even if the global state did not change while modal
                updateActions();
            }
        }
        else
        {
            // Decrementing from zero keeps the count at zero and still refreshes the actions, so
            // an unbalanced decrement is harmless apart from the trace.
            _modalCount = 0;
            TCApp.getApp().getTracer().traceString(4, "Warning !!! try to decrement 0 Model Count !!!" +
                                                   " - dialog.dispose() may get called more than once - need fix!!!");
            updateActions();
        }
    }

    public short getModalCount()
    {
        return _modalCount;
    }

    /**
     * Returns the live set; changing it directly bypasses the action refresh.
     */
    protected BitSet getGlobalState()
    {
        return _globalState;
    }

    /**
     * Sets instance's global state's designated bit to the given value.
     *
     * @param index BitSet index of the state bit to update.
     * @param state true bit must be set; false if must be cleared.
     */
    public void updateGlobalState(int index, boolean state)
    {
        // The bit changes at once, but while a modal dialog is open (modal count above zero) the
        // action refresh is deferred and only the updated flag is set; the refresh runs when the
        // count returns to zero.
        _globalState.set(index, state);
        if (_modalCount > 0)
        {
            _globalStateUpdated = true;
        }
        else
        {
            updateActions();
        }
    }
}
