package com.belnonex.iflow.model.event;

import java.util.EventListener;

/**
 * Notified of the changes of a process instance (see the action codes of ProcessInstanceEvent).
 * stateChanged is called in addition to processInstanceChanged for state changes.
 */
public interface ProcessInstanceListener extends EventListener {

    public void processInstanceChanged(ProcessInstanceEvent event);

    public void stateChanged(ProcessInstanceEvent event);
}
