package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.TimerDef;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Workflow node implementation. Covers timer management, sub-process and
 * chained-process settings, and data mapping retrieval for a workflow node.
 */
public class NodeImpl implements Node {


	/**
	 *  Workflow activity internal identifier.
	 */
	private long _nodeId;

	/**
	 * Every method reads this plan for edit mode, the proxy or the node struct, so it must be set
	 * before any of them is called.
	 */
	private PlanImpl _planImpl = null;

	/**
     * Set the timers associated with this node. If timers have previously been
     * added they are removed from the node and no longer exist in the database.
     * 
     * @param timers The array of timers
     *
     * @exception ModelException Thrown if unable to set the timers.
     */
	public void setTimers(TimerDef[] timers) throws ModelException {
		Log.println(2, "NodeImpl.setTimers(): Started");
		try {
			// Edit mode is checked before argument checks, so a non-editable plan is reported even
			// for null input.
			if (!_planImpl.isInEditMode()) {
				ModelException innerSof = new ModelException(20016);
				ModelException sof = new ModelException(18618, innerSof);
				Log.println(0, "NodeImpl.setTimers: " + sof);
				throw sof;
			}
			if (timers == null) {
				ModelException sof = new ModelException(19508);
				Log.println(0, "NodeImpl.setTimers: " + sof);
				throw sof;
			}
			if (!supportTimer()) {
				ModelException innerSof = new ModelException(18061);
				ModelException sof = new ModelException(18618, innerSof);
				Log.println(0, "NodeImpl.setTimers: " + sof);
				throw sof;
			}

			// A zero-length array passes. It deletes all timers and adds none.
			int count = timers.length;
			ActivityTimerDefinitionStruct[] atdsArray = new ActivityTimerDefinitionStruct[count];
			for (int i = 0; i < count; i++) {
				if (timers[i] == null) {
					ModelException sof = new ModelException(19508);
					Log.println(0, "NodeImpl.setTimers: " + sof);
					throw sof;
				}
				// The cast needs each TimerDef to be a TimerDefImpl. Any other implementation
				// throws ClassCastException, which the catch below passes to wrapAndThrow.
				atdsArray[i] = ((TimerDefImpl) timers[i]).toActivityTimerIdl();
			}

			ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
			// Every entry has already been checked and converted, so a null or wrong entry fails
			// before any stored timer is deleted.
			pdProxy.deleteAllActivityTimerDefinitions(_nodeId);
			for (int i = 0; i < count; i++) {
				atdsArray[i].activityDefinitionId = _nodeId;
				// Each timer gets a new id from the proxy, and the caller's objects are rebound to
				// this node and plan. Ids read before this call no longer refer to the stored
				// timers.
				long id = pdProxy.addActivityTimerDefinition(atdsArray[i], null);
				((TimerDefImpl) timers[i]).setNodeId(_nodeId);
				((TimerDefImpl) timers[i]).setPlan(_planImpl);
				((TimerDefImpl) timers[i]).setId(id);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeImpl.setTimers(): Completed");
	}

    /**
     * Add a timer to the end of the timers currently associated with this node 
     * 
     * @param td The timer definition
     *
     * @return TimerDef     The newly added timer definition.
     * @exception ModelException Thrown if unable to add the timer definition.
     */
    public TimerDef addTimer(TimerDef td) throws ModelException {
		Log.println(2, "NodeImpl.addTimer(): Started");
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException innerSof = new ModelException(20016);
				ModelException sof = new ModelException(18618, innerSof);
				Log.println(0, "NodeImpl.addTimer: " + sof);
				throw sof;
			}
			if (td == null) {
				ModelException sof = new ModelException(19508);
				Log.println(0, "NodeImpl.addTimer: " + sof);
				throw sof;
			}
			if (!supportTimer()) {
				ModelException innerSof = new ModelException(18061);
				ModelException sof = new ModelException(18618, innerSof);
				Log.println(0, "NodeImpl.addTimer: " + sof);
				throw sof;
			}
			
			ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
			ActivityTimerDefinitionStruct[] timerDefs = getMyStruct().timerDefinitions;
			for (int i = 0; i < timerDefs.length; i++) {
				// A duplicate is rejected only when the matching stored timer is a due-date timer.
				// A non-due-date timer with the same id can be added again.
				if (timerDefs[i].timerDefinitionId == td.getId() && timerDefs[i].isDueDate) {
					ModelException innerSof = new ModelException(18062);
					ModelException sof = new ModelException(18618, innerSof);
					Log.println(0, "NodeImpl.addTimer: " + sof);
					throw sof;
				}
			}
			ActivityTimerDefinitionStruct atds = ((TimerDefImpl) td).toActivityTimerIdl();
			atds.activityDefinitionId = _nodeId;
			long id = pdProxy.addActivityTimerDefinition(atds, null);
			((TimerDefImpl) td).setNodeId(_nodeId);
			((TimerDefImpl) td).setPlan(_planImpl);
			((TimerDefImpl) td).setId(id);
			Log.println(2, "NodeImpl.addTimer(): Completed");
			return td;
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeImpl.addTimer(): Completed");
		// This is reached only if wrapAndThrow returns without throwing. Success returns inside
		// the try.
		return null;
	}

	/**
     * Returns the timers associated with this node that are not due-date timers.
     * If there are no such timers, an empty array is returned.
     * 
     * @return TimerDef[] The array of timers.
     * @exception ModelException Thrown if unable to get the timers.
     */
	public TimerDef[] getTimers() throws ModelException {
		Log.println(2, "NodeImpl.getTimers(): Started");
		ActivityTimerDefinitionStruct[] timers = getMyStruct().timerDefinitions;
		int count = timers.length;
		ArrayList tds = new ArrayList();
		for (int i = 0; i < count; i++) {
			// Due-date timers are skipped here, so the result can be shorter than the stored timer
			// list. With no timers, this returns an empty array.
			if (!timers[i].isDueDate) {
				tds.add(new TimerDefImpl(_planImpl, timers[i]));
			}
		}
		Log.println(2, "NodeImpl.getTimers(): Completed");
		return (TimerDef[]) tds.toArray(new TimerDef[tds.size()]);
	}

	/**
     * Returns the timer associated with this node that matches the id passed in.
     * If no timer match this id, null is returned.
     * 
     * @param tdId The timer definition id
     * @return TimerDef The matching timer, or null if no timer associated with this node matches this id
     * @exception ModelException Thrown if unable to get the timer.
     */
	public TimerDef getTimer(long tdId) throws ModelException {
		Log.println(2, "NodeImpl.getTimer(" + tdId + "): Started");
		TimerDef timerDef = null;
		ActivityTimerDefinitionStruct[] timers = getMyStruct().timerDefinitions;
		int count = timers.length;
		for (int i = 0; i < count; i++) {
			// The loop does not stop at the first match and does not skip due-date timers. If ids
			// repeat, the last match is returned.
			if (timers[i].timerDefinitionId == tdId) {
				timerDef = (new TimerDefImpl(_planImpl, timers[i]));
			}	
		}
		Log.println(2, "NodeImpl.getTimer(): Completed");
		return timerDef;
	}

	/**
     * Remove a timer from the node and delete it from the database
     * 
     * @param td The timer definition
     *
     * @exception ModelException Thrown if unable to remove the timer.
     */
	public void removeTimer(TimerDef td) throws ModelException {
		Log.println(2, "NodeImpl.removeTimer(" + td + "): Started");
		// These two checks sit outside the try, so their ModelExceptions reach the caller
		// unwrapped. Only proxy failures are re-wrapped as 18617.
		if (!_planImpl.isInEditMode()) {
			ModelException innerSof = new ModelException(20016);
			ModelException sof = new ModelException(18617, innerSof);
			Log.println(0, "NodeImpl.removeTimer: " + sof);
			throw sof;
		}
		if (td == null) {
			ModelException sof = new ModelException(19508);
			Log.println(0, "NodeImpl.removeTimer: " + sof);
			throw sof;
		}
		try {
			ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
			pdProxy.deleteActivityTimerDefinition(_nodeId, td.getId(), null);
		} catch (Exception e) {
			ModelException sof = new ModelException(18617, e);
			Log.println(0, "NodeImpl.removeTimer: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.removeTimer(): Completed");
	}

	/**
     * Reorders the timers associated with this node. The timers must all be previously added
     * to this node, and they should be specified in the array in the order you wish
     * them to be.
     * 
     * @param timers The array of timers in the order you wish them to be.
     *
     * @exception ModelException Thrown if unable to reorder the timers.
     */
	public void reorderTimers(TimerDef[] timers) throws ModelException {
		Log.println(2, "NodeImpl.reorderTimers(): Started");
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException innerSof = new ModelException(20016);
				ModelException sof = new ModelException(18618, innerSof);
				Log.println(0, "NodeImpl.reorderTimers: " + sof);
				throw sof;
			}
			if (timers == null) {
				ModelException sof = new ModelException(19508);
				Log.println(0, "NodeImpl.reorderTimers: " + sof);
				throw sof;
			}
	
			// check that the number of new timers equals the number of current timers
			ActivityDefinitionStruct ads = getMyStruct();
			ActivityTimerDefinitionStruct[] currentTimers = ads.timerDefinitions;
			// This count includes due-date timers, while getTimers leaves them out. When the node
			// has a due-date timer, an array built from getTimers is one or more short and fails
			// here.
			int currentTimersCount = currentTimers.length;
			int count = timers.length;
			if (count != currentTimersCount) {
				ModelException sof = new ModelException(18622);
				sof.setParam(0, "ibpm18622.param.1");
				Log.println(0, "NodeImpl.reorderTimers: " + sof);
				throw sof;
			}
	
			// now check that each new timer has a corresponding current timer
			for (int i = 0; i < count; i++) {
				if (timers[i] == null) {
					ModelException sof = new ModelException(19508);
					Log.println(0, "NodeImpl.reorderTimers: " + sof);
					throw sof;
				}
				long newTimerId = timers[i].getId();
				boolean found = false;
				for (int j = 0; j < currentTimersCount; j++) {
					if (newTimerId == currentTimers[j].timerDefinitionId) {
						found = true;
						break;
					}	
				}
				if (!found) {
					ModelException innerSof = new ModelException(20014);
					innerSof.setParam(0, timers[i].getName());
					ModelException sof = new ModelException(18603, innerSof);
					Log.println(0, "NodeImpl.reorderTimers: " + sof);
					throw sof;
				}
			}
	
			// now do the reorder (delete all the current timers and re-add them)
			ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
			// Reordering is a delete-all followed by a re-add in array order. If an add fails
			// partway, the timers already deleted are not restored.
			pdProxy.deleteAllActivityTimerDefinitions(_nodeId);
			TimerDef td = null;
			count = timers.length;
			for (int i = 0; i < count; i++) {
				td = timers[i];
				ActivityTimerDefinitionStruct atds = ((TimerDefImpl) td).toActivityTimerIdl();
				atds.activityDefinitionId = _nodeId;
				long id = pdProxy.addActivityTimerDefinition(atds, null);
				((TimerDefImpl) td).setId(id);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeImpl.reorderTimers(): Completed");
	}

	/**
	 *
	 *  Set the sub-plan id for a CallSubPlan node 
	 *
	 * @param planId
	 */
	public void setSubPlanId(long planId) throws WFServerException, WFInternalException, ModelInternalException {
		Log.println(2, "NodeImpl.setSubPlanId(" + planId + "): Started");
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setSubPlanId: " + sof);
				throw sof;
			}
			if (!supportSubProcess()) {
				ModelException innerSof = new ModelException(18236);
				ModelException sof = new ModelException(18121, innerSof);
				Log.println(0, "NodeImpl.setSubPlanId: " + sof);
				throw sof;
			}
			getMyStruct().subProcessDefinitionId = planId;
		} catch (Exception e) {
			// The edit-mode and support ModelExceptions thrown above are also caught here. Callers
			// therefore see every failure as a ModelInternalException.
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeImpl.setSubPlanId: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.setSubPlanId(): Completed");
	}

	/**
	 *
	 *  Get the sub-plan id for a CallSubPlan node
	 *
	 *  @return  The plan id for the sub-plan called from the current node.
	 */
	public long getSubPlanId() throws ModelInternalException {
		Log.println(2, "NodeImpl.getSubPlanId(): Started");
		if (!supportSubProcess()) {
			ModelInternalException innerSof = new ModelInternalException(18236);
			ModelInternalException sof = new ModelInternalException(18122, innerSof);
			Log.println(0, "NodeImpl.getSubPlanId: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.getSubPlanId(): Completed");
		return getMyStruct().subProcessDefinitionId;
	}

	/**
	 *
	 *  Set the sub-plan name for a CallSubPlan node
	 *
	 * @param  planName
	 */
	public void setSubPlanName(String planName) throws WFServerException, WFInternalException, ModelInternalException {
		Log.println(2, "NodeImpl.setSubPlanName(" + planName + "): Started");
		try {
			// The name is validated before the edit-mode check, so a bad name is reported even
			// when the plan is not editable. A validation failure is re-wrapped with code 19508.
			PlanImpl.validateName(planName, false);
		} catch (ModelException me) {
			ModelInternalException sof = new ModelInternalException(19508, me);
			Log.println(0, "NodeImpl.setSubPlanName: " + sof);
			throw sof;
		}
		// The limit is inclusive: a 64-character name is accepted and a 65-character name is
		// rejected. A null name would already have failed validateName above.
		if (planName.length() > 64) {
			ModelInternalException sof = new ModelInternalException(18043);
			sof.setParam(0, "ibpm18043.param.12"); 
			sof.setParam(1, planName);
			sof.setParam(2, Integer.toString(64));	
			Log.println(0, "NodeImpl.setSubPlanName: " + sof);
			throw sof;
		}
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setSubPlanName: " + sof);
				throw sof;
			}
			if (!supportSubProcess()) {
				ModelException innerSof = new ModelException(18236);
				ModelException sof = new ModelException(18121, innerSof);
				Log.println(0, "NodeImpl.setSubPlanName: " + sof);
				throw sof;
			}
			getMyStruct().subProcessDefinitionName = planName;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeImpl.setSubPlanName: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.setSubPlanName(): Completed");
	}


	/**
	 *
	 *  Get the sub-plan name for a CallSubPlan node
	 *
	 *  @return  The plan name for the sub-plan called from the current node.
	 */
	public String getSubPlanName() throws ModelInternalException {
		Log.println(2, "NodeImpl.getSubPlanName(): Started");
		if (!supportSubProcess()) {
			ModelInternalException innerSof = new ModelInternalException(18236);
			ModelInternalException sof = new ModelInternalException(18122, innerSof);
			Log.println(0, "NodeImpl.getSubPlanName: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.getSubPlanName(): Completed");
		return getMyStruct().subProcessDefinitionName;
	}


	/**
	 *
	 *  Sets the sub-plan URI for a Call SubPlan node
	 *
	 * @param   subPlanURI
	 */
	public void setSubPlanURI(String subPlanURI) throws ModelException {
		Log.println(2, "NodeImpl.setSubPlanURI(" + subPlanURI + "): Started");
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setSubPlanURI: " + sof);
				throw sof;
			}
			if (!supportRemoteSubProcess()) {
				ModelException ibpmE = new ModelException(18242);
				ModelException sof = new ModelException(18130, ibpmE);
				Log.println(0, "NodeImpl.setSubPlanURI: " + sof);
				throw sof;
			}
			// The null check comes after the support check. A node without remote sub-process
			// support reports that failure even when the URI is null.
			if (subPlanURI == null) {
				ModelException sof = new ModelException(18130);
				sof.setParam(0, subPlanURI);
				Log.println(0, "NodeImpl.setSubPlanURI: " + sof);
				throw sof;
			}
			// The limit is inclusive: 2000 characters pass and 2001 are rejected. An empty string
			// is accepted.
			if (subPlanURI.length() > 2000) {
				ModelException sof = new ModelException(18043);
				sof.setParam(0, "ibpm18043.param.13");
				sof.setParam(1, subPlanURI);
				sof.setParam(2, Integer.toString(2000));
				Log.println(0, "NodeImpl.setSubPlanURI: " + sof);
				throw sof;
			}
			getMyStruct().subProcessDefinitionURI = subPlanURI;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeImpl.setSubPlanURI: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.setSubPlanURI(): Completed");
	}


	/**
	 *
	 *  Gets the sub-plan URI for a CallSubProcess node
	 *
	 *  @return  The plan URI for the sub-plan called from the current node.
	 */
	public String getSubPlanURI() throws ModelException {
		Log.println(2, "NodeImpl.getSubPlanName(): Started");
		if (!supportRemoteSubProcess()) {
			ModelException ibpmE = new ModelException(18242);
			ModelException sof = new ModelException(18131, ibpmE);
			Log.println(0, "NodeImpl.getSubPlanURI: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.getSubPlanName(): Completed");
		return getMyStruct().subProcessDefinitionURI;
	}


	/**
	 *
	 *  Set the destination plan id for a Chained plan node
	 *
	 * @param planId
	 */
	public void setChainedPlanId(long planId) throws WFServerException, WFInternalException, ModelInternalException {
		Log.println(2, "NodeImpl.setChainedPlanId(" + planId + "): Started");
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setChainedPlanId: " + sof);
				throw sof;
			}
			if (!supportChainedProcess()) {
				ModelException innerSof = new ModelException(19103);
				ModelException sof = new ModelException(19100, innerSof);
				Log.println(0, "NodeImpl.setChainedPlanId: " + sof);
				throw sof;
			}
			// Chained and sub-process nodes share subProcessDefinitionId. This writes the same
			// field that setSubPlanId writes.
			getMyStruct().subProcessDefinitionId = planId;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeImpl.setChainedPlanId: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.setChainedPlanId(): Completed");
	}

	/**
	 *
	 *  Get the destination plan id for a Chained plan node
	 *
	 *  @return  The plan id of the destination plan for the current node.
	 */
	public long getChainedPlanId() throws ModelInternalException {
		Log.println(2, "NodeImpl.getChainedPlanId(): Started");
		if (!supportChainedProcess()) {
			ModelInternalException innerSof = new ModelInternalException(19103);
			ModelInternalException sof = new ModelInternalException(19102, innerSof);
			Log.println(0, "NodeImpl.getChainedPlanId: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.getChainedPlanId(): Completed");
		return getMyStruct().subProcessDefinitionId;
	}

	/**
	 *
	 *  Set the destination plan name for a Chained plan node
	 *
	 * @param  planName
	 */
	public void setChainedPlanName(String planName) throws WFServerException, WFInternalException, ModelInternalException {
		Log.println(2, "NodeImpl.setChainedPlanName(" + planName + "): Started");
		try {
			PlanImpl.validateName(planName, false);
		} catch (ModelException me) {
			ModelInternalException sof = new ModelInternalException(19508, me);
			Log.println(0, "NodeImpl.setChainedPlanName: " + sof);
			throw sof;
		}
		// Same inclusive 64-character limit as the sub-plan name, reported with a different
		// parameter key.
		if (planName.length() > 64) {
			ModelInternalException sof = new ModelInternalException(18043);
			sof.setParam(0, "ibpm18043.param.14");
			sof.setParam(1, planName);
			sof.setParam(2, Integer.toString(64));	
			Log.println(0, "NodeImpl.setChainedPlanName: " + sof);
			throw sof;
		}
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setChainedPlanName: " + sof);
				throw sof;
			}
			if (!supportChainedProcess()) {
				ModelException ibpmE = new ModelException(19103);
				ModelException sof = new ModelException(19100, ibpmE);
				Log.println(0, "NodeImpl.setChainedPlanName: " + sof);
				throw sof;
			}
			// This shares subProcessDefinitionName with setSubPlanName.
			getMyStruct().subProcessDefinitionName = planName;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeImpl.setChainedPlanName: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.setChainedPlanName(): Completed");
	}

	/**
	 * Returns the name of the destination plan for a Chained plan node
	 *
	 *  @return  The plan name of the destination plan for the current node
	 */
	public String getChainedPlanName() throws ModelInternalException {
		Log.println(2, "NodeImpl.getChainedPlanName(): Started");
		if (!supportChainedProcess()) {
			ModelInternalException innerSof = new ModelInternalException(19103);
			ModelInternalException sof = new ModelInternalException(19102, innerSof);
			Log.println(0, "NodeImpl.getChainedPlanName: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.getChainedPlanName(): Completed");
		return getMyStruct().subProcessDefinitionName;
	}

	/**
	 * Add a data mapping to the current node without member paths for either data item.
	 *
	 * @param  parentDataItemRefName The name of the parent data item
	 * @param  childDataItemRefName The name of the destination data item
	 * @param  direction The direction of the data mapping
	 * @return DataItemMappingElement
	 */
	public DataItemMappingElement addDataMappingElement(String parentDataItemRefName, String childDataItemRefName,
		int direction) throws ModelException {
		// Both member paths are passed as null, so the mapping covers the whole data items.
		return addDataMappingElement(parentDataItemRefName, null, childDataItemRefName, null, direction);
	}

	/**
	 * Returns with true for exact replications of data item mappings
	 *
	 * @param  dataMappings   Vector of DataItemMappingElement to query for duplicates
	 * @param  dime           DataItemMappingElement to check if it exists in dataMappings
	 * @return  True if duplicate, false otherwise
	 */
	protected boolean mappingExists(Vector dataMappings, DataItemMappingElement dime) throws ModelException {
		Log.println(2, "NodeImpl.mappingExists(): Started");
		// Linear scan using DataItemMappingElement.equals, so what counts as a duplicate depends
		// on that method. An empty vector returns false.
		Enumeration sElements = dataMappings.elements();
		DataItemMappingElement tmp = null;
		while (sElements.hasMoreElements()) {
			tmp = (DataItemMappingElement) sElements.nextElement();
			if (tmp.equals(dime)) {
				Log.println(2, "NodeImpl.mappingExists(): Completed");
				return true;
			}
		}
		Log.println(2, "NodeImpl.mappingExists(): Completed");
		return false;
	}

	/**
	 * Returns an array of existing data item mappings for sub-process and chained-process nodes
	 *
	 * @return The array of data item mapping elements. If there are none then return an array of size 0.
	 */
	public DataItemMappingElement[] getDataMappingElements() throws ModelException {
		Log.println(2, "NodeImpl.getDataMappingElements(): Started");
		Vector dataMappings = null;
		// Sub-process and remote sub-process are tested first. A node that reports both
		// sub-process and chained support uses the sub-process conversion.
		if (supportSubProcess() || supportRemoteSubProcess()) {
			dataMappings = convertPrivateDataToSubProcessNode();
		} else if (supportChainedProcess()) {
			dataMappings = convertPrivateDataToChainedProcessNode();
		} else {
			ModelException sof = new ModelException(18236L, getName());
			Log.println(0, "NodeImpl.getDataMappingElements: " + sof);
			throw sof;
		}
		DataItemMappingElement dime = null;
		// The array is sized from the vector and filled in enumeration order. An empty vector
		// yields a zero-length array.
		DataItemMappingElement[] dimes = new DataItemMappingElement[dataMappings.size()];
		Enumeration sElements = dataMappings.elements();
		int i = 0;
		while (sElements.hasMoreElements()) {
			dimes[i] = (DataItemMappingElement) sElements.nextElement();
			i++;
		}
		Log.println(2, "NodeImpl.getDataMappingElements(): Completed");
		return dimes;
	}

	
}
