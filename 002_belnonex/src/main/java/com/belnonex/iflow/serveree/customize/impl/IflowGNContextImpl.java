/*
 * Gives custom code a read-only view of one activity in a running process. The constructor stores
 * the plan name, node name, assignee and the two ids, and looks up the process instance once by
 * process id. Getters then either return those stored values or ask the cached process instance.
 * Any failure in a delegating getter is rethrown as a ModelException that carries the original
 * exception's text.
 */
package com.belnonex.iflow.serveree.customize.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.model.util.EngineVersion;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.server.customize.intf.IflowGNContextInterface;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

public class IflowGNContextImpl implements IflowGNContextInterface {
	/**
	 * Set only by the constructor. Every getter that reads process data, assignees or group
	 * members shares this one instance.
	 */
	private ProcessInstanceER pi = null;//cached
	private String planName;
	private String actDefName;
	private String currentAssignee;
	/**
	 * Both ids are stored as decimal strings made by String.valueOf(long) and parsed back when
	 * needed, so the round trip always succeeds: activity id 42 becomes "42" and then 42 again.
	 */
	private String actId;
	private String procId;
	private DebugLog dLog = new DebugLog("IflowGNContextImpl");
	public IflowGNContextImpl(String planname, String actdefname, String currentassignee, long actid, long procid) {
		dLog.prn(2, new StringBuffer().append("IflowGNContextImpl(").append(planname).append(", ")
				.append(actdefname).append(", ").append(currentassignee).append(", ")
				.append(actid).append(", ").append(procid).append("): Inside Constructor").toString());
		this.planName = planname;
		this.actDefName = actdefname;
		this.currentAssignee = currentassignee;
		this.actId = String.valueOf(actid);
		this.procId = String.valueOf(procid);
		// A failed lookup is logged and leaves pi null. Every getter that uses pi then fails, and
		// its catch turns that into a ModelException.
		try{
			pi = LookupService.getProcessInstance(procid);
		} catch (Exception ex) {
			dLog.prnEx(ex, "IflowGNContextImpl(): getProcessInstance failed: ");
		}
	}
	public String getPlanName() throws ModelException {
		return planName; 
	}
	public String getNodeName() throws ModelException {
		return actDefName; 
	}
	public String getServerName() throws ModelException {
		// Comes from a static environment setting, so every instance on the same server returns
		// the same name.
		return BaseSystemEnvironment.vServerName;
	}
	public String getServerVersion() throws ModelException {
		return EngineVersion.CURRENT.getVersion();
	}
	public String getCurrentAssignee() throws ModelException {
		return currentAssignee;
	}
	public String getActivityAssignees() throws ModelException {
		dLog.prn(2, "getActivityAssignees(): Started");
		try
		{
			// The stored activity id is turned back into a long because the process instance looks
			// up assignees by numeric activity id.
			long activityInstanceId = Long.parseLong(actId);
			String[] assigneesArray = pi.getActivityAssignees(activityInstanceId);
			dLog.prn(2, "getActivityAssignees(): Completed");
			return convertFromStringArray(assigneesArray);
		}
		catch (Exception ex)
		{
			dLog.prnEx(ex, "getActivityAssignees(): ");
			throw new ModelException(new StringBuffer().append("Failed in getActivityAssignees :").append(ex).toString());
		}
	}
	public String getProcessAttribute(String name) throws ModelException {
		try {
			// Returns the named element from the process data set exactly as the process instance
			// gives it, with no conversion.
			return pi.getOneProcessDataSetElement(name);
		}
		catch (Exception ex)
		{
			throw new ModelException(new StringBuffer().append("Failed in getProcessAttribute :").append(ex).toString());
		}
	}
	public int getProcessPriority() throws ModelException {
		try {
			return pi.getPriority();
		}
		catch (Exception ex)
		{
			throw new ModelException(new StringBuffer().append("Failed in getProcessPriority :").append(ex).toString());
		}
	}
	public String getProcessTitle() throws ModelException {
		try {
			return pi.getTitle();
		}
		catch (Exception ex)
		{
			throw new ModelException(new StringBuffer().append("Failed in getProcessTitle :").append(ex).toString());
		}
	}
	public String getProcessOwners() throws ModelException {
		try {
			return pi.getCommaSeparatedOwners();
		}
		catch (Exception ex)
		{
			throw new ModelException(new StringBuffer().append("Failed in getProcessOwners :").append(ex).toString());
		}
	}
	public String getProcessInitiator() throws ModelException {
		try {
			return pi.getInitiator();
		}
		catch (Exception ex)
		{
			throw new ModelException(new StringBuffer().append("Failed in getProcessInitiator :").append(ex).toString());
		}
	}
	public String getGroupMembers(String groupName) throws ModelException {
		dLog.prn(2, new StringBuffer().append("getGroupMembers(").append(groupName).append("): Started").toString());
		try {
			// The group name is passed through unchanged and the members are joined the same way
			// as the activity assignees.
			String[] membersArray = pi.getMembers(groupName);
			dLog.prn(2, "getGroupMembers(): Completed");
			return convertFromStringArray(membersArray);
		}
		catch (Exception ex)
		{
			dLog.prnEx(ex, "getGroupMembers(): ");
			throw new ModelException(new StringBuffer().append("Failed in getGroupMembers :").append(ex).toString());
		}
	}
	public long getProcessId() throws ModelException {
		try {
			return Long.parseLong(procId);
		}
		catch (Exception ex)
		{
			throw new ModelException(new StringBuffer().append("Failed in getProcessId :").append(ex).toString());
		}
	}
	public long getActivityId() throws ModelException {
		try {
			return Long.parseLong(actId);
		}
		catch (Exception ex)
		{
			throw new ModelException(new StringBuffer().append("Failed in getActivityId :").append(ex).toString());
		}
	}
	/**
	 * Joins the entries with ", " between them and nothing after the last one, so {"a","b","c"}
	 * gives "a, b, c" and an empty array gives "". A null array throws NullPointerException, and
	 * the caller's catch turns that into a ModelException.
	 */
	private String convertFromStringArray(String[] strArray)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < strArray.length; i++)
		{
			if (i > 0)
				buffer.append(", ");
			buffer.append(strArray[i]);
		}
		return buffer.toString();
	}
}
