package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.uis.coherence.UISCoherenceCommand;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.uis.coherence.UISCoherenceDispatcher;

import java.util.Vector;

/**
 * This class is used to broadcast commands to all of the UISCoherenceDispatchers
 * registered as listeners.
 */
public class TCCoherenceCommandMulticaster {

    /**
     * Constructs a TCCoherenceCommandMulticaster object that will broadcast commands
     * to all listeners registered with it.
     * 
     */
    public TCCoherenceCommandMulticaster () {
    }

    /**
     * Add a UISCoherenceDispatcher to the list for broadcast.
     * @param listener a <code>UISCoherenceDispatcher</code> value.
     */
    public void addListener (UISCoherenceDispatcher listener) {
        // Duplicates are not checked, so a dispatcher added twice receives every command twice.
        _listeners.addElement (listener);
    }

    /**
     * Remove a listener from the coherence broadcast list.
     * @param listener a <code>UISCoherenceDispatcher</code> value.
     */
    public boolean removeListener (UISCoherenceDispatcher listener) {
        // Removes only the first occurrence; returns false if the dispatcher was not registered.
        return _listeners.removeElement (listener);
    }

    /**
     * Broadcast a UISCoherenceCommand to all of the listeners.
     * @param command a <code>UISCoherenceCommand</code> value.
     */
    public void broadcast (UISCoherenceCommand command) {
        // Walking a copy lets a command add or remove listeners without disturbing this loop; such
        // changes apply from the next broadcast.
        Vector listeners = (Vector)_listeners.clone();
        for (int i = 0, size = listeners.size(); i < size; i++) {
            UISCoherenceDispatcher dispatcher = (UISCoherenceDispatcher)listeners
                    .elementAt (i);
            // No exception is caught here, so a failure in one dispatcher stops the broadcast for
            // the remaining listeners.
            command.doit (dispatcher);
        }
    }

    /**
     * Broadcast a UISCoherenceCommandSet to all registered listeners.
     * @param commands a <code>UISCoherenceCommandSet</code> value.
     */
    public void broadcast (UISCoherenceCommandSet commands) {
        // Follows the same copy-and-iterate rule as the single-command broadcast.
        Vector listeners = (Vector)_listeners.clone();
        for (int i = 0, size = listeners.size(); i < size; i++) {
            UISCoherenceDispatcher dispatcher = (UISCoherenceDispatcher)listeners
                    .elementAt (i);
            commands.executeCommands (dispatcher);
        }
    }
    private Vector _listeners = new Vector();
}
