package com.zallador.fresno.base.gui.tc.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dispatches action events.
 */
public class TCActionEventDispatcher extends TCEventDispatcher implements ActionListener {
	/**
	 * Creates a new action event dispatcher.
	 * 
	 * @param target the listener
	 * @param methodName the listener method
	 * @throws NoSuchMethodException if the listener has no such public method
	 */
	public TCActionEventDispatcher(Object target, String methodName) throws NoSuchMethodException {
		// The target method must take no parameters; the event is dropped when the method is
		// called.
		super(target, methodName);
	}

	/**
	 * Creates a new action event dispatcher.
	 * 
	 * @param target the listener
	 * @param methodName the listener method
	 * @param isParamEvent the listener method accepts an action event?
	 * @throws NoSuchMethodException if the listener has no such public method
	 */
	public TCActionEventDispatcher(Object target, String methodName, boolean isParamEvent) throws NoSuchMethodException {
		super(target, methodName, isParamEvent);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The event is the only element of the array, and it is passed on only if the dispatcher
		// was built with isParamEvent true.
		dispatch(new Object[] { e });
	}
}
