/*
 * Declares the operations a process instance offers the server: starting, suspending, resuming,
 * aborting and cancelling it, handling work items by activity id, edit sessions, data-set
 * elements, attachments, timers and process properties. It extends TWFElement, so an
 * implementation must also meet that type. Nearly every method declares ServerOperationFailed.
 * Only the six plain getters for process name, title, description, priority, definition id and
 * initiator do not, so their implementations cannot throw that checked exception.
 */
package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.impl.serverimpl.TWFElement;
import com.belnonex.iflow.serveree.impl.globalnotification.EmailMessage;

import java.util.Properties;

/**
 * Interface members are implicitly public and abstract, so the explicit public modifiers add
 * nothing, and each implementing class must declare these methods public.
 */
public interface BaseProcessInstanceIntf extends TWFElement
{

    public void abort(String aComment) throws ServerOperationFailed;
    public long subProcessWorkItem(long aSubProcessDefId, long aWorkItemId, MapElement[] aVariableMap, String aSubProcessDefVersion) throws ServerOperationFailed;
    public void cancel(String aComment, boolean isEnactment) throws ServerOperationFailed;
    public void subProcessCompleted(long aSubProcessInstanceId, String aVersion, Properties anExceptionInfo, String aLastActivityName) 
            throws ServerOperationFailed;
    public void acceptWorkItem(long anActivityId, String aProcessDefId) throws ServerOperationFailed;
    public void setActivityAssignees(long anActivityId, String[] anAssignees) throws ServerOperationFailed;
    /**
     * Takes the same arguments as setActivityAssignees plus a boolean isOR flag.
     */
    public void setActivityInterSctionAssignees(long anActivityId, String[] anAssignees,boolean isOR) throws ServerOperationFailed;
    public String getActivityActor(long anActivityId) throws ServerOperationFailed;
    /**
     * Overloads the version above with an actor string in place of an activity id. A call with an
     * integer or long argument resolves to the activity-id form.
     */
    public String getActivityActor(String anActor) throws ServerOperationFailed;
    public String[] resolveRelationship(String aRelName, String anAssigneeSetting) throws ServerOperationFailed;
    public String[] getActivityAssignees(long anActivityId) throws ServerOperationFailed;
    public ActivityInstanceStruct getActivityInstance(long anActivityId) throws ServerOperationFailed;
    public String getActivityName(long anActivityId) throws ServerOperationFailed;
    public TimerStatusAtt[] getActivityTimers(long anActivityId, String  activityState)  throws ServerOperationFailed;
    /**
     * The brackets after the parameter list are older Java array syntax. The method returns long[]
     * exactly as if it were written long[] getActiveActivities().
     */
    public long getActiveActivities()[] throws ServerOperationFailed;
    public ProcessInstanceStruct commit(ProcessEditStruct editSession, String aComment) throws ServerOperationFailed;
    /**
     * Has the same parameter list and return type as commit, so an implementation must provide
     * both under their separate names.
     */
    public ProcessInstanceStruct commitForMulipleEdit(ProcessEditStruct editSession, String aComment) throws ServerOperationFailed;
    public void activateDeactivateNode(ActDeactStateStruct state,String comment) throws ServerOperationFailed;
    public void connectorEnactmentEdit(String wi_id,boolean lockEnabled) throws ServerOperationFailed;
	public ArrowInstanceStruct[] getChoiceArrowInstances(long activityId,String wiId) throws ServerOperationFailed;
	public void connectormakeChoice(long activityId,long inArrowId, long outArrowId,String comment) throws ServerOperationFailed; //enactment
    /**
     * commitEditForEnactment is overloaded. This form adds a NameValueStruct array of values,
     * while the two-argument form further down takes only the work item id and the edit session.
     */
    public ProcessInstanceStruct commitEditForEnactment(String wi_id, ProcessEditStruct editSession,NameValueStruct[] values) throws ServerOperationFailed;
    public void cancelEditForEnactment(String wi_id) throws ServerOperationFailed;
    public void declineWorkItem(long anActivityId, String aComment) throws ServerOperationFailed;
    public void declineWorkItemForConnector(long anActivityId, WorkItemStruct aWorkItem, String aComment) throws ServerOperationFailed;
    public void acceptWorkItemForConnector(long anActivityId, WorkItemStruct aWorkItem, String aComment) throws ServerOperationFailed;
    public void addAttachment(String aUniqueId, String aDocName, String aMIME) throws ServerOperationFailed;
    public void deleteAttachment(String aUniqueId, String aDocName) throws ServerOperationFailed;
    /**
     * edit and editForEnactment return an int, while lockForEnactment and unlockForEnactment
     * return a boolean.
     */
    public int edit(String aLockingString, boolean force) throws ServerOperationFailed;
    public int editForEnactment(String wi_id) throws ServerOperationFailed;
    public void escalateActivity(long anActivityId, String aComment) throws ServerOperationFailed;
    public NameValueStruct[] getAllDataSetElements() throws ServerOperationFailed;
    public ProcessInstanceStruct getAllDetails(String userName) throws ServerOperationFailed;
    public ArrowInstanceStruct getArrowInstance(long anArrowId) throws ServerOperationFailed;
    public ArrowInstanceStruct[] getExpectations(long anActivityId) throws ServerOperationFailed;
    public NameValueStruct[] getAttachments(String aUniqueId) throws ServerOperationFailed;
    public String[] getMembers(String aGroup) throws ServerOperationFailed;
    public ArrowInstanceStruct[] getObligations(long anActivityId) throws ServerOperationFailed;
    public NameValueStruct[] getProcessDataSetElements(String[] anElements) throws ServerOperationFailed;
    public String getOneProcessDataSetElement(String anElement) throws ServerOperationFailed;
    public String[] getOwners() throws ServerOperationFailed;
    public HistoryStruct[] getOutStandingEvents(String attributeName) throws ServerOperationFailed;
    public long getState() throws ServerOperationFailed;
    public boolean isLockedForEdit(String aLockingString) throws ServerOperationFailed;
    public void makeChoice(long anActivityId, long anArrowId, String anOK, long aTime) throws ServerOperationFailed;
    public void postMakeChoiceEvt(long anActivityId, String attributeName) throws ServerOperationFailed;
    public void markWorkItemRead(long anActivityId, String aComment) throws ServerOperationFailed;
    public ProcessInstanceStruct commitEditForEnactment(String wi_id, ProcessEditStruct editSession)throws ServerOperationFailed;
    public void reassign(long anActivityId, String[] anAssigneeNames, String aComment) throws ServerOperationFailed;
    /**
     * This reassign overload puts the comment first and takes one assignee, the original actor and
     * a mail flag. The other overload takes the activity id first and an array of assignee names.
     */
    public void reassign(String aComment, long anActivityId, String anAssigneeName, String anOriginalActor, boolean aSendMail) throws ServerOperationFailed;
    public void recordWorkTime(long anActivityId, String aComment, long aTime) throws ServerOperationFailed;
    public void resume(String aComment)throws ServerOperationFailed;
    public void resumeWorkItem(long anActivityId, String aComment) throws ServerOperationFailed;
    /**
     * start is declared twice, with and without a comment, and an implementation must provide
     * both.
     */
    public void start() throws ServerOperationFailed;
    /**
     * The two setOneProcessDataSetElement overloads differ only by the trailing comment, so a call
     * with two strings always picks the form on the next line.
     */
    public void setOneProcessDataSetElement(String aName, String aValue,String comment) throws ServerOperationFailed;
    public void setOneProcessDataSetElement(String anElement, String anNewValue) throws ServerOperationFailed;
    public void setOwners(String[] anOwners) throws ServerOperationFailed;
    public void setProcessDataSetElements(NameValueStruct[] anElements,String comment) throws ServerOperationFailed;
    public void start(String aComment) throws ServerOperationFailed;
    public void suspend(String aComment) throws ServerOperationFailed;
    /**
     * Unlike resumeWorkItem, which takes a comment, this takes a string parameter named aPassword.
     */
    public void suspendWorkItem(long anActivityId, String aPassword)throws ServerOperationFailed;
    public boolean unlockForEnactment()throws ServerOperationFailed;
    public void setActivityActor(String actor, long activityId)throws ServerOperationFailed;
    public boolean lockForEnactment()throws ServerOperationFailed;
    public ProcessDefinitionStruct getProcessDefinitionDetails()throws ServerOperationFailed;
    public TimerStatusAtt[] getProcessTimers( String processState )throws ServerOperationFailed;
    public void setWorkItemPriority(long anActivityId, int priority, String aComment) throws ServerOperationFailed;
    public void sendEmail(EmailMessage emailMessage)throws ServerOperationFailed;
    public void setProcessName(String pName) throws ServerOperationFailed;
    public void setProcessTitle(String title) throws ServerOperationFailed;
    public void setProcessDescription(String description) throws ServerOperationFailed;
    public void setProcessOwners(String []owner) throws ServerOperationFailed;
    public void setProcessPriority(int priority) throws ServerOperationFailed;
    public String getProcessName();
    public String getProcessTitle();
    public String getProcessDescription();
    public int getProcessPriority();
    public long getProcessDefinitionId();
    public String getProcessInitiator();
    /**
     * getLabel, getTitle and getDescription declare ServerOperationFailed, unlike the similar
     * getProcessTitle and getProcessDescription above, so callers must handle the exception only
     * for these three.
     */
    public String getLabel()throws ServerOperationFailed;
    public String getTitle()throws ServerOperationFailed;
    public String getDescription()throws ServerOperationFailed;
    public NameValueStruct[] getProcessDataSetElementsById(String []id) throws ServerOperationFailed;
    /**
     * Overloads the names-only getProcessDataSetElements by adding a data-type string.
     * getProcessDataSetElementsById takes ids instead of names.
     */
    public NameValueStruct[] getProcessDataSetElements(String[] names,String aDatatype) throws ServerOperationFailed;
    public int getAttributeTypeById(String id)throws ServerOperationFailed;
    public String getOneProcessDataSetElementById(String aName)throws ServerOperationFailed; 
    public void setOneProcessDataSetElementById(String aName, String aValue)throws ServerOperationFailed;
    public AVLElement[] getAllProcessDataSetElements(String aDatatype)throws ServerOperationFailed;
    public String refreshWIforProcess(String aCommand,boolean isUDAChange,String aUserName)throws ServerOperationFailed;
    public String getAttributeNameForIdentifier(String anIdentifier)throws ServerOperationFailed;
    public String getSchemaForAttribute(String aName)throws ServerOperationFailed;
    public void setActivityPriority(long anActivityId,int priority) throws ServerOperationFailed;
    public int getActivityPriority(long anActivityId) throws ServerOperationFailed;
    public String getActivityDescription(long anActivityId) throws ServerOperationFailed;
}
