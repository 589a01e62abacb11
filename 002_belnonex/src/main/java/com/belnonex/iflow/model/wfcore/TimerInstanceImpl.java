/*
 * Wraps one timer instance belonging to a process instance, identified by a timer-instance id and
 * a node-instance id, where -1 means the timer hangs off the process itself. It holds only these
 * ids and the process instance, so every getter re-finds the backing struct by scanning the
 * process instance's struct data, and every definition getter or setter re-resolves the TimerDef.
 * Cancel, reschedule, reset and expire all follow the same order: check the timer's own state,
 * require the process instance to be in state 7, then delegate to the process instance's proxy.
 * Any proxy failure is rethrown as a ModelException carrying the timer instance id.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TimerInstance;

public class TimerInstanceImpl implements TimerInstance {

	private long _timerInstanceId = -1;
	/**
	 * -1 selects the process-level timers; any other value names the activity instance whose
	 * timers are searched.
	 */
	private long _nodeInstanceId = -1;
	/**
	 * Must be a ProcessInstanceImpl at runtime, because struct and proxy access cast it and would
	 * otherwise throw ClassCastException.
	 */
	protected ProcessInstance _pi = null;

	TimerInstanceImpl(ProcessInstance pi, long tid, long nid) {
		this._timerInstanceId = tid;
		this._nodeInstanceId = nid;
		this._pi = pi;
	}

	/**
	 * Returns the timer definition id, not the instance id; getMyDefinition and expire compare
	 * this value against TimerDef ids.
	 */
	public long getId() throws ModelException {
		return getMyStruct().getTimerDefinitionId();
	}

	public long getTimerInstanceId() throws ModelException {
		return getMyStruct().getTimerInstanceId();
	}

	public long getTimerExpirationTime() throws ModelException {
		return getMyStruct().getRealTimeInMillis();
	}

	/**
	 * The state is the struct's isHandled value; cancel and expire accept only 0, while reschedule
	 * and reset also accept 9.
	 */
	public int getState() throws ModelException {
		return getMyStruct().getIsHandled();
	}

	public String getActor() throws ModelException {
		return getMyStruct().getResponsible();
	}

	public long getCreatedTime() throws ModelException {
		return getMyStruct().getTimestamp();
	}

	public void cancel() throws ModelException {
		Log.println(2,
				"TimerInstanceImpl.cancel(): Started");

		int state = getState();

		// The timer-state check runs before the process-state check, so a timer in the wrong state
		// reports 31002 even when the process is not running.
		if (state != 0) {
			ModelException me = new ModelException(31002);
			me
					.setParam(1, state);
			Log.println(0,
					"TimerInstanceImpl.cancel: " + me);
			throw me;
		}

		verifyProcInstRunning("Cancel-Timer");

		try {
			getProcessInstanceProxy().cancelTimer(getTimerInstanceId());
		} catch (Exception e) {
			ModelException me = new ModelException(31007, e);
			me.setParam(1, _timerInstanceId);
			Log.println(0, "TimerInstanceImpl.cancel: "
					+ me);
			throw me;
		}

		Log.println(2,
				"ProcessInstanceImpl.cancel(): Completed");
	}

	public void reschedule(long expiryTime) throws ModelException {
		Log.println(2,
				"TimerInstanceImpl.reschedule(): Started");

		int state = getState();

		// For example, a timer in state 9 passes this check, while a timer in state 1 raises 31003
		// with 1 as its parameter.
		if (state != 0
				&& state != 9) {
			ModelException me = new ModelException(31003);
			me.setParam(1, state);
			Log.println(0,
					"TimerInstanceImpl.reschedule: " + me);
			throw me;
		}

		verifyProcInstRunning("Reschedule-Timer");

		try {
			// The new expiry time is passed to the proxy unchanged; no range check is made here.
			getProcessInstanceProxy().rescheduleTimer(getTimerInstanceId(),
					expiryTime);
		} catch (Exception e) {
			ModelException me = new ModelException(31008, e);
			me.setParam(1, _timerInstanceId);
			Log.println(0,
					"TimerInstanceImpl.reschedule: " + me);
			throw me;
		}

		Log.println(2,
				"ProcessInstanceImpl.reschedule(): Completed");
	}

	public void reset() throws ModelException {
		Log.println(2,
				"TimerInstanceImpl.reset(): Started");

		int state = getState();

		if (state != 0
				&& state != 9) {
			ModelException me = new ModelException(31004);
			me.setParam(1, state);
			Log.println(0, "TimerInstanceImpl.reset: "
					+ me);
			throw me;
		}

		verifyProcInstRunning("Reset-Timer");

		try {
			getProcessInstanceProxy().resetTimer(getTimerInstanceId());
		} catch (Exception e) {
			ModelException me = new ModelException(31009, e);
			me.setParam(1, _timerInstanceId);
			Log.println(0, "TimerInstanceImpl.reset: "
					+ me);
			throw me;
		}

		Log.println(2,
				"ProcessInstanceImpl.reset(): Completed");
	}

	public void expire() throws ModelException {
		Log.println(2,
				"TimerInstanceImpl.expire(): Started");

		int state = getState();
		if (state != 0) {
			ModelException me = new ModelException(31005);
			me.setParam(1, state);
			Log
					.println(0,
							"TimerInstanceImpl.expire: " + me);
			throw me;
		}

		verifyProcInstRunning("Expire-Timer");

		TimerDef duedatedef = null;
		// The due-date definition is taken from the owning node instance or from the process plan,
		// matching where this timer is attached.
		if (_nodeInstanceId != -1) { // Node
			duedatedef = _pi.getNodeInstance(_nodeInstanceId).getDueDateDef();
		} else { // Process
			duedatedef = _pi.getPlan().getDueDateDef();
		}

		// the due date timer cannot be expired manually
		if (duedatedef != null && getId() == duedatedef.getId()) {
			// Only the due-date definition is blocked; any other timer on the same node or process
			// goes on to the proxy.
			ModelException me = new ModelException(31006);
			Log
					.println(0,
							"TimerInstanceImpl.expire: " + me);
			throw me;
		}
		try {
			getProcessInstanceProxy().expireTimer(getTimerInstanceId());
		} catch (Exception e) {
			ModelException me = new ModelException(31010, e);
			me.setParam(1, _timerInstanceId);
			Log
					.println(0,
							"TimerInstanceImpl.expire: " + me);
			throw me;
		}

		Log.println(2,
				"ProcessInstanceImpl.expire(): Completed");
	}

	/**
	 * Guards every state-changing operation; the exception carries the operation label as
	 * parameter 1 and the actual process state as parameter 2, and is not logged here.
	 */
	private void verifyProcInstRunning(String operation) throws ModelException {
		int piState = _pi.getState();
		if (piState != 7) {
			ModelException me = new ModelException(31016);
			me.setParam(1, operation);
			me.setParam(2, piState);
			throw me;
		}
	}

	private ProcessInstanceProxy getProcessInstanceProxy()
			throws ModelException {
		return ((ProcessInstanceImpl) _pi).getProxy();
	}

	/**
	 * Resolution order: the due-date definition wins if its id matches, then the node's timer
	 * array or, for process-level timers, _pi.getTimer; error 31015 is raised when nothing
	 * matches.
	 */
	private TimerDef getMyDefinition() throws ModelException {
		TimerDef timerdef = null;
		long timerDefId = getId();
		if (_nodeInstanceId != -1) { // find within node.
			NodeInstance ni = _pi.getNodeInstance(_nodeInstanceId);

			TimerDef duedatedef = ni.getDueDateDef();
			if (duedatedef != null && duedatedef.getId() == timerDefId) {
				timerdef = duedatedef;
			}

			TimerDef[] ts = ni.getTimers();
			// A null timer array is tolerated, and the loop stops at the first id match, so
			// duplicate ids resolve to the earliest entry.
			if (timerdef == null && ts != null ) {
				for (int i = 0; i < ts.length; i++) {
					if (ts[i].getId() == timerDefId) {
						timerdef = ts[i];
						break;
					}

				}
			}

		} else { // not in a node: find at process level.
			TimerDef duedatedef = _pi.getPlan().getDueDateDef();
			if (duedatedef != null && duedatedef.getId() == timerDefId) {
				timerdef = duedatedef;
			}

			if (timerdef == null) {
				// A null result here falls through to the 31015 error below.
				timerdef = _pi.getTimer(timerDefId);
			}
		}

		if (timerdef == null) {
			ModelException me = new ModelException(31015);
			me.setParam(1, timerDefId);
			Log.println(0,
					"TimerInstanceImpl.getMyDefinition: " + me);

			throw me;
		}

		return timerdef;
	}

	/**
	 * Scans the activity's or the process's timer array linearly on every call and returns the
	 * entry whose instance id matches; error 31001 is raised when none does.
	 */
	private TimerInstanceStruct getMyStruct() throws ModelException {
		TimerInstanceStruct[] timerInstances = null;
		ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();

		ActivityInstanceStruct ais = null;
		if (_nodeInstanceId != -1) {
			ais = getMyActivityInstanceStruct();
			timerInstances = ais.getTimers();
		} else {
			timerInstances = pis.timers;
		}
		int last = timerInstances.length;
		for (int i = 0; i < last; i++) {
			if (timerInstances[i].getTimerInstanceId() == _timerInstanceId) {
				return timerInstances[i];
			}
		}
		ModelException me = new ModelException(31001);
		me.setParam(1, _timerInstanceId);
		Log.println(0,
				"TimerInstanceImpl.getMyStruct: " + me);
		throw me;
	}

	/**
	 * Finds the activity instance struct by linear search on the activity instance id. When it is
	 * missing, error 18232 is wrapped inside 18105.
	 */
	private ActivityInstanceStruct getMyActivityInstanceStruct()
			throws ModelException {
		ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();

		int last = pis.activities.length;
		for (int i = 0; i < last; i++) {
			if (pis.activities[i].getActivityInstanceId() == _nodeInstanceId) {
				return pis.activities[i];
			}
		}

		/* activity instance not found */
		ModelException innerSof = new ModelException(18232);
		innerSof.setParam(0, _nodeInstanceId);

		ModelException sof = new ModelException(18105, innerSof);
		Log.println(0,
				"TimerInstanceImpl.getMyActivityInstanceStruct: " + sof);

		throw sof;
	}

	/**
	 * These getters read from the timer definition, not from the instance struct, so they fail
	 * with 31015 if the definition cannot be resolved.
	 */
	public String getName() throws ModelException {
		return getMyDefinition().getName();
	}

	public String getDescription() throws ModelException {
		return getMyDefinition().getDescription();
	}

	public String getTime() throws ModelException {
		return getMyDefinition().getTime();
	}

	public int getType() throws ModelException {
		return getMyDefinition().getType();
	}

	public String getTimerTimeExpression() throws ModelException {
		return getMyDefinition().getTimerTimeExpression();
	}

	public TimerAction[] getTimerActions() throws ModelException {
		return getMyDefinition().getTimerActions();
	}

	public boolean isPeriodic() throws ModelException {
		return getMyDefinition().isPeriodic();
	}

	/**
	 * Setters write through to the TimerDef returned by getMyDefinition; no timer or process state
	 * is checked and nothing is persisted here.
	 */
	public void setName(String name) throws ModelException {

		getMyDefinition().setName(name);
	}

	public void setDescription(String description) throws ModelException {
		getMyDefinition().setDescription(description);

	}

	public void setTime(String udaName) throws ModelException {
		getMyDefinition().setTime(udaName);
	}

	public void setType(int timerType) throws ModelException {
		getMyDefinition().setType(timerType);

	}

	public void setTimerTimeExpression(String script) throws ModelException {
		getMyDefinition().setTimerTimeExpression(script);

	}

	/**
	 * Returns whatever the definition's addTimerAction returns for the given action.
	 */
	public TimerAction addTimerAction(TimerAction action) throws ModelException {

		return getMyDefinition().addTimerAction(action);
	}

	public void removeTimerAction(TimerAction taToDelete) throws ModelException {

		getMyDefinition().removeTimerAction(taToDelete);
	}

	public void reorderTimerActions(TimerAction[] timerActions)
			throws ModelException {
		getMyDefinition().reorderTimerActions(timerActions);

	}
}
