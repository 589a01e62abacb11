package com.belnonex.iflow.apps.aits.ProcessEnactor;

import com.belnonex.iflow.model.workflow.NodeInstance;

import java.util.Vector;

/**
 * Hands events from other threads to a waiting enactor: numbered completion signals between the
 * driver and its enactor thread, and node instance changes reported by the server through
 * ProcessEnactorListener. Events are kept until taken, so one that fires before the wait starts
 * is not lost; closeOldEvents drops those nobody waited for.
 */
class ProcessEnactorMutex {

	private ProcessLog _log;
	/** Integer signals and NodeEvents in arrival order */
	private Vector _events = new Vector();

	private static class NodeEvent {
		long id;
		NodeInstance nodeInstance;
	}

	ProcessEnactorMutex() {
	}

	ProcessEnactorMutex(ProcessLog log) {
		_log = log;
	}

	synchronized void triggerEvent(int eventId) {
		_events.addElement(new Integer(eventId));
		notifyAll();
	}

	/**
	 * Blocks until triggerEvent(eventId) has been called.
	 */
	synchronized void waitForEvent(int eventId) throws InterruptedException {
		while (!_events.removeElement(new Integer(eventId)))
			wait();
	}

	/**
	 * Called by the listener when the server reports a change of a node instance.
	 */
	synchronized void nodeInstanceChanged(NodeInstance ni, int action) {
		NodeEvent ev = new NodeEvent();
		try {
			ev.id = ni.getNodeInstanceId();
		} catch (Exception e) {
			return;
		}
		ev.nodeInstance = ni;
		if (_log != null) {
			int i = action - 2000;
			_log.printCheckPoint(17, (i >= 0 && i < _log.eventNames.length) ? _log.eventNames[i] : String.valueOf(action));
		}
		_events.addElement(ev);
		notifyAll();
	}

	/**
	 * Waits for a change of the given node instance and returns the node instance the event
	 * carries, or null when none came within timeOut seconds or the wait was interrupted.
	 */
	synchronized NodeInstance waitForEvent(long timeOut, long nodeInstanceId) {
		long end = System.currentTimeMillis() + timeOut * 1000;
		while (true) {
			for (int i = 0; i < _events.size(); i++) {
				Object o = _events.elementAt(i);
				if (o instanceof NodeEvent && ((NodeEvent) o).id == nodeInstanceId) {
					_events.removeElementAt(i);
					return ((NodeEvent) o).nodeInstance;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				if (_log != null)
					_log.printCheckPoint(23);
				return null;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	/**
	 * Drops the node instance changes received so far.
	 */
	synchronized void closeOldEvents() {
		for (int i = _events.size() - 1; i >= 0; i--) {
			if (_events.elementAt(i) instanceof NodeEvent)
				_events.removeElementAt(i);
		}
	}
}
