package com.zallador.fresno.base.gui.tc.event;

import java.util.EventListener;

/**
 * Listener for changes in the dynamic state of an editor, for example, the 
 * enabled state of buttons and menu items.
 */
public interface TCStateEventListener extends EventListener {

	/**
	 * Identifies an event indicating that the editor state changed.
	 *
	 * @param tcevent  state event containing the desired state
	 */
	public void stateChanged(TCStateEvent tcevent);

	/**
	 * Identifies an event indicating that find and goto elements enabled
	 * state changed
	 *
	 * @param tcevent  find event containing the desired state
	 */
	public void stateChanged(TCStateFindEvent tcevent);

	/**
	 * Identifies an event indicating that modified state changed
	 *
	 * @param tcevent  modified event containing the desired state
	 */
	public void stateChanged(TCStateModifiedEvent tcevent);

	/**
	 * Identifies an event indicating that undo and redo state changed
	 *
	 * @param tcevent  undo event containing the desired state
	 */
	public void stateChanged(TCStateUndoEvent tcevent);
}
