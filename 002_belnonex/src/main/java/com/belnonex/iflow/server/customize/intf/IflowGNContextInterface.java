package com.belnonex.iflow.server.customize.intf;

import com.belnonex.iflow.model.util.ModelException;

/**
 * Read-only view of the running activity and its process, given to customization code. Every
 * getter may throw ModelException. Multi-valued results (activity assignees, process owners, group
 * members) come back as one String rather than an array; the shown implementation separates the
 * entries with ", ". Process and activity ids are returned as long. There are no setters, so
 * callers cannot change the process through this interface.
 */
public interface IflowGNContextInterface {
	
	
	/**
	 * getPlanName
	 * 
	 * This method returns the PLAN name of the executing node plan.
	 * 
	 * @return String
	 */
	abstract public String getPlanName() throws ModelException;
	
	
	
	/**
	 * getNodeName
	 * 
	 * This method returns the activity definition name of the activity within
	 * the executing node plan.
	 * 
	 * @return String
	 */
	abstract public String getNodeName() throws ModelException;
	
	
	
	/**
	 * getServerName
	 * 
	 * This method returns the Server Name
	 * 
	 * @return String
	 */
	abstract public String getServerName() throws ModelException;


	/**
	 * getServerVersion
	 * 
	 * This method returns the Server Version
	 * 
	 * @return String
	 */
	abstract public String getServerVersion() throws ModelException;

	
	/**
	 * getCurrentAssignee
	 * 
	 * This method returns the Assignee to whom the current activity is assigned to
	 * 
	 * @return String
	 */
	abstract public String getCurrentAssignee() throws ModelException;
	
	
	
	/**
	 * getActivityAssignees
	 * 
	 * This method returns the assignees for the current Activity
	 * 
	 * @return String
	 */
	abstract public String getActivityAssignees() throws ModelException;
	
	
	/** getProcessAttribute
	 * 
	 * This method returns the value assigned for the key passed
	 * 
	 * @param arg0
	 *            the key
	 * 
	 * @return java.lang.String the value
	 */
	abstract public String getProcessAttribute(String arg0)
			throws ModelException;
			
	
	/** getProcessPriority
	 * 
	 * This method returns the integer value of priority of the current process
	 * 
	 * @return int Value of current priority
	 */
	abstract public int getProcessPriority() throws ModelException;

	
	
	/**
	 * getProcessTitle
	 * 
	 * This method returns the process title
	 * 
	 * @return java.lang.String Process Title
	 */
	abstract public String getProcessTitle() throws ModelException;
	
	
	
	
	/**
	 * getProcessOwners
	 * 
	 * This method returns the owners for the process
	 * 
	 * @return java.lang.String owner Ids
	 */
	abstract public String getProcessOwners() throws ModelException;
	
	
	
	/**
	 * getProcessInitiator
	 * 
	 * This method returns the process initiator id
	 * 
	 * @return java.lang.String Initiator Id
	 */
	abstract public String getProcessInitiator() throws ModelException;
	
	
	/**
	 * getGroupMembers
	 * 
	 * This method returns the members for the group passed
	 * 
	 * @param arg0
	 *            the group Id
	 * 
	 * @return java.lang.String user Logins
	 */
	abstract public String getGroupMembers(String arg0)
			throws ModelException;
	
	
	
	/**
	 * getProcessId
	 * 
	 * This method returns the Process Id for the currently executing plan
	 * 
	 * @return long
	 */
	abstract public long getProcessId() throws ModelException;

	
	
	/**
	 * getActivityId
	 * 
	 * This method returns the Activity Id for the currently executing Activity
	 * 
	 * @return long
	 */
	abstract public long getActivityId() throws ModelException;
	

}
