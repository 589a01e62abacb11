/*
 * Declares operations on a workflow process and its current activity. They cover reading and
 * setting process name, description, owners, title and priority, and reading named attributes as a
 * string or as float, long, int or boolean. They also cover activity assignees and priority, the
 * identity of the current activity and process definition, group members and attachments. Every
 * method declares Exception, so each call site must catch or pass on a broad checked exception.
 */
package com.belnonex.iflow.rules;

public interface RulesEngineIntf {
	
	public void setProcessName(String processName) throws Exception;
	
	public String getProcessName() throws Exception;
	
	public void setProcessDescription(String processDescription) throws Exception;

	public String getProcessDescription() throws Exception;

	/**
	 * The initiator can only be read here, since no setter for it is declared.
	 */
	public String getProcessInitiator() throws Exception;

	public void setProcessOwners(String processOwners) throws Exception;

	public String getProcessOwners() throws Exception;

	public void setProcessTitle(String processTitle) throws Exception;

	public String getProcessTitle() throws Exception;

	public void setProcessPriority(int processPriority) throws Exception;

	public int getProcessPriority() throws Exception;

	/**
	 * An attribute is set with a logical name, a string value and a uri, while the typed getters
	 * below take only a name, so converting the stored value to each type is up to the
	 * implementation.
	 */
	public void setProcessAttribute(String logicalName, String value, String uri) throws Exception;

	public float getProcessAttributeFloat(String name) throws Exception;

	public long getProcessAttributeLong(String name) throws Exception;

	public int getProcessAttributeInt(String name) throws Exception;
	
	public boolean getProcessAttributeBoolean(String name) throws Exception;

	public String getProcessAttribute(String name) throws Exception;
	
	public void setActivityAssignees(String assignees) throws Exception;
	
	public String getCurrentProcessId() throws Exception;
	
	public String getMembers(String assignees) throws Exception;

	public String getActivityAssignees(String activityId) throws Exception;
		
	public void setActivityPriority(int priority) throws Exception;
		
	public int getActivityPriority() throws Exception;
		
	public int getCurrentActionType() throws Exception;
	
	public String getCurrentActivityName() throws Exception;
	
	public String getProcessDefinitionName() throws Exception;	
	
	public String getProcessDefinitionIdentifier() throws Exception;	
	
	public String getCurrentActivityId() throws Exception;
	
	public String getGroupMembers(String groupname)throws Exception;
	
	public String getActivityActor(String activityid) throws Exception;
	
	public void addAttachment(String source,String filesource) throws Exception;
	
	public void deleteAttachment(String filename) throws Exception;
}
