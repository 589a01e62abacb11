package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ActivityInfo;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;

/**
 * Adds enactment, timer, comment and lock operations for one process instance to
 * BaseProcessInstanceIntf.
 */
public interface ProcessInstanceIntf extends BaseProcessInstanceIntf
{
  /**
   * Overloaded with the no-argument getProcessDefinition below. Only this form takes a client
   * context.
   */
  public com.belnonex.iflow.serveree.intf.ProcessDefinitionER getProcessDefinition(String clientContext) throws ServerOperationFailed;
  public ProcessInstanceER getParentProcess(String clientContext) throws ServerOperationFailed;
  /**
   * History is returned as a TWFElementIterator rather than as an array.
   */
  public com.belnonex.iflow.server.intf.TWFElementIterator getHistory(String clientContext) throws ServerOperationFailed;
  public com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct getActivity(long activityID, String clientContext) throws ServerOperationFailed;
  public ArrowInstanceStruct getArrow(long arrowID, String clientContext) throws ServerOperationFailed;
  public long subProcessWorkItem(long itemID, long pdid, com.belnonex.iflow.server.dataobjects.MapElement[] mapItems, String clientContext) throws ServerOperationFailed;
  /**
   * Form data comes back as raw bytes.
   */
  public byte[] getFormsForActivityInstance(long activityID, String clientContext) throws ServerOperationFailed;
  public void activateActivityInstance(long activityInstanceID, String clientContext) throws ServerOperationFailed ;
  public void deactivateActivityInstance(long activityInstanceID, String clientContext) throws ServerOperationFailed;

  public void modifyProcessInstanceProperties(ProcessInstanceAVLElement[] ppvals, String clientContext) throws ServerOperationFailed;
  public void resetActivityInstance(long activityID, String clientContext) throws ServerOperationFailed;

  /**
   * @return long - The process definition ID
   */
  public long getProcDefId() throws ServerOperationFailed;
  /**
   * These getters and getTimerInstanceToPost return raw Vectors and declare no checked exception,
   * so implementations cannot throw ServerOperationFailed from them.
   */
  public java.util.Vector getEnactmentsToPost();
  public java.util.Vector getNotificationsToPost();
  public java.util.Vector getVmsToPost();
  /**
   * componentsHash is a raw Hashtable, so its key and value types are fixed by the implementation
   * and not checked by the compiler.
   */
  public void smartUpdateForEnactment(com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum dbObjectType, java.util.Hashtable componentsHash) throws ServerOperationFailed;
  public java.util.Vector getSQNotificationsToPost();
  
  /**
   * Collects time history for current instance & its SubProcesses
   * @throws ServerOperationFailed
   */
  public void getTimeHistory(String clientContext) throws ServerOperationFailed;
  public java.util.Vector getTimerInstanceToPost();

  public ProcessDefinitionER getProcessDefinition() throws ServerOperationFailed;

  /**
   * Like deleteActivityTimer, recall takes a process instance ID even though it is called on a
   * process instance.
   */
  public void recall(long currentUserId, long piid, String clientContext) throws ServerOperationFailed;

  /**
   * Both abort and abortIfPossible return an EventSet. Neither takes a client context.
   */
  public com.belnonex.iflow.serveree.impl.metamodel.EventSet abort() throws ServerOperationFailed;
  
  /**
   * Declares no checked exception, as do getTypeId and getFlags, so implementations must produce
   * these values without throwing ServerOperationFailed.
   */
  public long getApplicationContainerId();
  public long getTenantId();

  public EventSet abortIfPossible() throws ServerOperationFailed;

    public NameValueStruct[] resolveDataMapping(DataMapping dataMapping,
                                                DataSetDefinitionStruct serverFieldDefs,
                                                NameValueStruct[] serverFieldVals,
                                                DataSetDefinitionStruct outputFieldDefs,
                                                boolean strict,
                                                int mode) throws ServerOperationFailed;

  public boolean isOwnerOrAssignee(String clientContext) throws ServerOperationFailed;
  
  /**
   * Activity and arrow states are plain ints addressed by instance ID. Nothing in these signatures
   * restricts their range.
   */
  public void setActivityState(long activityID, int state) throws ServerOperationFailed;
  public int getActivityState(long activityID) throws ServerOperationFailed;  
  
  public void setArrowState(long arrowID, int state) throws ServerOperationFailed;
  public int getArrowState(long arrowID) throws ServerOperationFailed;  
  
  public void updateForEnactment() throws ServerOperationFailed;
  public void setProcessTimers(TimerInstanceStruct[] processTimerInstances) throws ServerOperationFailed;
  /**
   * Unlike setActivityTimers, appendActivityTimerInstances takes no activity ID, so the target
   * activity is not passed separately.
   */
  public void setActivityTimers(long activityID,TimerInstanceStruct[] activityTimerInstances) throws ServerOperationFailed;
  public void appendProcessTimerInstances(TimerInstanceStruct[] processTimerInstances) throws ServerOperationFailed;
  public void appendActivityTimerInstances(TimerInstanceStruct[] activityTimerInstances) throws ServerOperationFailed;
  
  /**
   * Returns the priority of the process instance
   * @return
   * @throws ServerOperationFailed
   */
  public int getPriority() throws ServerOperationFailed;
  
  /**
   * Set the serialized data set value for the process instance
   * @param data
   * @throws ServerOperationFailed
   */
  public void setDataSetValue(byte[] data) throws ServerOperationFailed;
  
  /**
   * Get the serialized data set value for the process instance
   * @return
   * @throws ServerOperationFailed
   */
  public byte[] getDataSetValue() throws ServerOperationFailed;
  
  /**
   * Adds a new notification for email processing
   * @param workItems
   * @param aDef
   * @param activity
   * @param reminder
   * @param eventSet
   * @throws Exception
   */
    public void addNotificationForEmail(WorkItemStruct[] workItems,
                                        ActivityDefinitionStruct aDef,
                                        ActivityInstanceStruct activity,
                                        boolean reminder,
                                        EventSet eventSet) throws Exception;
    
    /**
     * Get activity information which is held in ActivityInfo object for a given activity
     * @param activityID
     * @return
     * @throws ServerOperationFailed
     */
    public ActivityInfo getActivityInfo(long activityID) throws ServerOperationFailed;
    
    /**
    * Set activity information which is held in ActivityInfo object for a given activity
     * @param activityID
     * @param si
     * @throws ServerOperationFailed
     */
    public void setActivityInfo(long activityID, ActivityInfo si) throws ServerOperationFailed;
    
    /**
     * Get the initiator of this process instance
     * @return
     * @throws ServerOperationFailed
     */
    public String getInitiator() throws ServerOperationFailed;
    
    public long getArrowInstanceId(long activityID) throws ServerOperationFailed;
    
    public void setProcessState(int state) throws ServerOperationFailed;
    public void setActivitySubProcId(long activityID, long subProcID)  throws ServerOperationFailed;
    public void setActivitySubProcURI(long activityID, String uri)  throws ServerOperationFailed;

    /**
     * Owners come back as one comma-separated String rather than as an array.
     */
    public String getCommaSeparatedOwners() throws ServerOperationFailed;

    /**
     * Overloaded with getActivities(long), which returns only the children of the given activity
     * instance.
     */
    public ActivityInstanceStruct[] getActivities() throws ServerOperationFailed;

    /**
     * Returns the parent as a long ID, while getParentProcess returns it as an ER reference.
     */
    public long getParentId() throws ServerOperationFailed;

    public void setActivityPrivateData(long activityID, byte[] activityPrivateData) throws ServerOperationFailed;


    public long getTypeId();

    public long getFlags();
    public void deleteProcessWorkItems() throws ServerOperationFailed;
    
    /**
     * Set Due Date Expression for Activity
     * @param activityID
     * @param value
     * @throws ServerOperationFailed
     */
    public void setActivityDueDateExp(long activityID, long value) throws ServerOperationFailed;
    
    /**
     * Set ClosedTime for Process
     * @param closedTime
     * @throws ServerOperationFailed
     */
    public void setClosedTime(long closedTime) throws ServerOperationFailed;
    
    /**
     * Takes the process instance ID explicitly even though it is called on a process instance.
     */
    public void deleteActivityTimer(long piid, long aiid, String clientContext) throws ServerOperationFailed;
  
    /**
     * return the parent activity instance
     * @param activityInstanceId
     * @return
     * @throws ServerOperationFailed
     */
    ActivityInstanceStruct getParentActivity( long activityInstanceId) throws ServerOperationFailed;  
    
  /**
   * Cancel the corresponding Timer
   * @param anInstanceId
   * @param iteratorInstanceId
   * @throws ServerOperationFailed
   */
    public void cancelTimer( long anInstanceId, String iteratorInstanceId) throws ServerOperationFailed;
  /**
   * RE-scedhule the corresponding Timer
   * @param anInstanceId
   * @param iteratorInstanceId
   * @param newDue
   * @throws ServerOperationFailed
   */
    public void rescheduleTimer( long anInstanceId, long newDue, String iteratorInstanceId) throws ServerOperationFailed;
  /**
   * Re-initiate the corresponding Timer
   * @param anInstanceId
   * @param iteratorInstanceId
   * @throws ServerOperationFailed
   */
    public void resetTimer( long anInstanceId, String iteratorInstanceId) throws ServerOperationFailed;
  /**
   *  Expire the corresponding Timer
   * @param anInstanceId
   * @param iteratorInstanceId
   * @throws ServerOperationFailed
   */
    public void expireTimer( long anInstanceId, String iteratorInstanceId) throws ServerOperationFailed;
    
  /**
   * Add comment
   * @param newData
   * @param clientContext
   * @return
   * @throws ServerOperationFailed
   */
    public CommentStruct addComment( CommentStruct newData, String clientContext) throws ServerOperationFailed;

  /**
   * Get comments for given entity
   * @param entityType
   * @param id
   * @return
   * @throws ServerOperationFailed
   */
    public CommentStruct[] getComments( int entityType, long id) throws ServerOperationFailed;

  /**
   * Delete a comment
   * @param cmt
   * @param clientContext
   * @throws ServerOperationFailed
   */
    public void deleteComment( CommentStruct cmt, String clientContext) throws ServerOperationFailed;    
    
  /**
   * Create the Count of new Activity Iterations
   * @param ai
   * @param iterationStart
   * @param count
   * @return - new created list
   * @throws ServerOperationFailed
   */
  public ActivityInstanceStruct[] createIteratorActivtyInstances( ActivityInstanceStruct ai, long iterationStart, int count) throws ServerOperationFailed;

  /**
   * Returns true if all activities are closed for this iterator
   * anInstanceId - iterator activity instance id
   * @throws ServerOperationFailed
   */
  public boolean allActivityInstancesClosed( long anInstanceId) throws ServerOperationFailed;  
  
  /**
   * Returns true if any or all activities are running 
   * anInstanceId - iterator activity instance id
   * @throws ServerOperationFailed
   */
  public boolean anyRunningActivityInstance( long anInstanceId) throws ServerOperationFailed;

  /**
   * Get the Iterator Count for this Process Instance
   * @param aDef
   * @param pid
   * @return
   * @throws ServerOperationFailed
   */
  public int getIteratorCount( ActivityDefinitionStruct aDef, long pid) throws ServerOperationFailed;
  
  /**
   * Returns all the activity instances that are childs of the activity instance given.
    */
public ActivityInstanceStruct[] getActivities(long activityInstanceId) throws ServerOperationFailed;

/**
 * Here clientContext comes first, while elsewhere in this interface it is last.
 * UserAgent.acitivityInstanceAbort uses the order piid, aiid, clientContext, so keep the orders
 * apart when passing calls through.
 */
public void acitivityInstanceAbort(String clientContext, long activityInstanceId) throws ServerOperationFailed;


  /**
   * Unlocks the Process Instance data object. The Locking Client provided is validated
   * against the locking client stored against this process instance, if data inconsitency
   * is found, a ServerOperationFailed exception will be thrown.
   *
   * @param lockingClient The locking client
   * @throws ServerOperationFailed
   */
  public void unlockProcessInstance(String lockingClient) throws ServerOperationFailed;
  
    /**
     * Returns the locking client as a long, but unlockProcessInstance takes it as a String, so the
     * value must be converted before it is passed back.
     */
    public long getLockingClient() throws ServerOperationFailed;
  
    /**
     * Sets the debug state of an activity instance.
     */
    public void setActivityDebugState(long activityID, int state) throws ServerOperationFailed;
}
