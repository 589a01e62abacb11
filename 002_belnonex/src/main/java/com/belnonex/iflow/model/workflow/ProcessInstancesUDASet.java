/*
 * Holds UDA data for several process instances in one map keyed by boxed process instance id, with
 * each value being that instance's own map of UDA data. Callers store a map per id with
 * addIdUDADataInformation, list the stored ids with getProcessInstanceIds, then fetch each map
 * with getUDAsForProcessInstance.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains the UDA data of a set of process instances, keyed by process instance id
 * @see java.io.Serializable
 */
public class ProcessInstancesUDASet implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map processInstancesUDAs;

	public ProcessInstancesUDASet() {
		Log.println( 2, "ProcessInstancesUDASet(): Inside Constructor" );
		processInstancesUDAs = new HashMap();
	}
	
	public void addIdUDADataInformation(Long processInstanceId, Map udaDataInformation) {
		Log.println(2, "addIdUDADataInformation(" + processInstanceId + "): Started");
		
		// Adding the same id again replaces the map stored earlier for that id.
		processInstancesUDAs.put(processInstanceId, udaDataInformation);
		
		Log.println( 2, "addIdUDADataInformation(): Completed" );
	}
	
	public long[] getProcessInstanceIds() {
		Log.println(2, "getProcessInstanceIds(): Started");
		
		// The id order follows HashMap iteration order, not the order in which ids were added.
		Long[] tempResult = (Long[]) processInstancesUDAs.keySet().toArray(new Long[processInstancesUDAs.size()]);
		long[] result = new long[tempResult.length];
		for (int i = 0; i < tempResult.length; i++) {
			result[i] = tempResult[i].longValue();
		}
		
		Log.println( 2, "getProcessInstanceIds(): Completed" );
		return result;
	}
	
	public Map getUDAsForProcessInstance(long processInstanceId) {
		// The id is boxed to Long so it matches the stored keys; this returns null for an id that
		// was never added.
		return (Map) processInstancesUDAs.get(new Long(processInstanceId));
	}
}
