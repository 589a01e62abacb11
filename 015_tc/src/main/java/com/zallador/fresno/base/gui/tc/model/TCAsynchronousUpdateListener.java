package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.gui.tc.editor.TCObserver;
import com.zallador.fresno.base.security.rmi.SecureUnicastRemoteObject;

import java.rmi.RemoteException;
import java.util.EventObject;
import java.util.Vector;

/**
 * This adapter class provides power for async event 
 * notification on a non awt listener.
 */
public abstract class TCAsynchronousUpdateListener extends SecureUnicastRemoteObject {
    
    /** Default constructor.
     */
    public TCAsynchronousUpdateListener () throws RemoteException {
    }

    /**
     * Add an observer that will be notified when the specific event
     * cause it.
     * @param obs a <code>TCObserver</code> value.
     */
    public void addObserver (TCObserver obs) {
        // Duplicates are not checked, so an observer added twice is updated twice.
        _observers.addElement (obs);
    }
    
    /**
     * Remove the observer from those being notified.
     * @param anObserver a <code>TCObserver</code> value.
     */
    public void removeObserver (TCObserver anObserver) {
        // Only the first occurrence is removed.
        _observers.removeElement (anObserver);
    }
    
    /**
     * Notify all the observers that something changed.
     * @param obj an <code>EventObject</code> value.
     */
    public void notifyObservers (EventObject obj) {
	    Vector observersCopy;
	    // make shallow copy so clear does nothing to us.
	    observersCopy = (Vector)_observers.clone();

	    // Observers are notified newest first, in reverse order of registration. Null entries are
	    // skipped because addObserver does not reject null.
	    for (int i = observersCopy.size () - 1; i >= 0; i--) {
	        TCObserver obs = (TCObserver)observersCopy.elementAt (i);
	    	if (obs != null)
	    	    obs.update (obj);
	    }
    }
    
    /**
     * Vector is synchronized, so observers can be added or removed while a notification walks its
     * copy.
     */
    private Vector _observers = new Vector();
}
