package com.zallador.fresno.base.gui.tc.event;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Dispatches mouse events.
 */
public class TCMouseEventDispatcher extends TCEventDispatcher implements MouseListener {
	/**
	 * Creates a new mouse event dispatcher.
	 * 
	 * @param target the listener
	 * @param methodName the listener method
	 * @throws NoSuchMethodException if the listener has no such public method
	 */
	public TCMouseEventDispatcher(Object target, String methodName) throws NoSuchMethodException {
		// The target method takes no parameters, so it cannot tell which mouse callback fired.
		super(target, methodName);
	}

	/**
	 * Creates a new mouse event dispatcher.
	 * 
	 * @param target the listener
	 * @param methodName the listener method
	 * @param isParamEvent the listener method accepts a mouse event?
	 * @throws NoSuchMethodException if the listener has no such public method
	 */
	public TCMouseEventDispatcher(Object target, String methodName, boolean isParamEvent) throws NoSuchMethodException {
		super(target, methodName, isParamEvent);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// All five mouse callbacks call the same target method. A handler that needs to tell them
		// apart must take the event and read its ID.
		dispatch(new Object[] { e });
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		dispatch(new Object[] { e });
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		dispatch(new Object[] { e });
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
		dispatch(new Object[] { e });
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		dispatch(new Object[] { e });
	}
}
