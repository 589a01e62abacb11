/*
 * Forwards only node instance changes from the server's process notifications, with their action
 * codes, to the mutex it was built with.
 */
package com.belnonex.iflow.apps.aits.ProcessEnactor;

import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.workflow.NodeInstance;

/**
 * Passes the node instance events of the enacted process on to the enactor's mutex.
 */
class ProcessEnactorListener implements ProcessInstanceListener {

	private ProcessEnactorMutex _mutex;

	ProcessEnactorListener(ProcessEnactorMutex mutex) {
		_mutex = mutex;
	}

	public void processInstanceChanged(ProcessInstanceEvent event) {
		// An event is cast and forwarded only when its type is NODE_INSTANCE and its source really
		// is a NodeInstance.
		if (event.getType() == ProcessInstanceEvent.NODE_INSTANCE && event.getSource() instanceof NodeInstance)
			_mutex.nodeInstanceChanged((NodeInstance) event.getSource(), event.getAction());
	}

	/**
	 * State changes are ignored and never reach the mutex.
	 */
	public void stateChanged(ProcessInstanceEvent event) {
	}
}
