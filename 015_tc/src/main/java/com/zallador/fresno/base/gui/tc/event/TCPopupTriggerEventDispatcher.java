package com.zallador.fresno.base.gui.tc.event;

import java.awt.event.MouseEvent;

/**
 * Dispatches mouse events for popups.
 */
public class TCPopupTriggerEventDispatcher extends TCMouseEventDispatcher {
	/**
	 * Creates a new popup trigger event dispatcher.
	 * 
	 * @param target the listener
	 * @param methodName the listener method
	 * @throws NoSuchMethodException if the listener has no such public method
	 */
	public TCPopupTriggerEventDispatcher(Object target, String methodName) throws NoSuchMethodException {
		// Only popup-trigger events are forwarded; entering and exiting are ignored.
		super(target, methodName);
	}

	/**
	 * Creates a new popup trigger event dispatcher.
	 * 
	 * @param target the listener
	 * @param methodName the listener method
	 * @param isParamEvent the listener method accepts a mouse event?
	 * @throws NoSuchMethodException if the listener has no such public method
	 */
	public TCPopupTriggerEventDispatcher(Object target, String methodName, boolean isParamEvent) 
	throws NoSuchMethodException {
		super(target, methodName, isParamEvent);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		 // Which event carries the popup trigger depends on the platform, pressed on some and
		 // released on others, so press, release and click all check it.
		 if (e.isPopupTrigger()) {
			 dispatch(new Object[] { e });
		 }
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			dispatch(new Object[] { e });
		}
    }

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.isPopupTrigger()) {
			dispatch(new Object[] { e });
		}
    }

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
	}
}
