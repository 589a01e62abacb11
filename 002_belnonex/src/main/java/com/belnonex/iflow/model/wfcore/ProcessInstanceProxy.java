/*
 * Keeps a client-side working copy of one process instance and forwards its operations to the user
 * agent proxy. Reads fill the copy lazily from a shared struct cache or the server, and most
 * enactment calls drop it afterwards so the next read refetches. Structural edits run between edit
 * and commit or cancel on a private clone and a private process definition, queuing ids that
 * commit flattens into the edit struct, while editForEnactment opens a lighter session for data
 * and dynamic activities. Most public methods lock getSynchronizer's object, and notify compares
 * sequence ids to discard stale copies before telling listeners.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.dataobjects.ActivityInstanceStateValues;
import com.belnonex.iflow.common.dataobjects.HistoryEventCodeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.common.server.privatedata.instancepd.DynamicActivityIPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessMigrationResult;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.notificationimpl.OnePIAINFE;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;

import java.awt.Point;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Client-side proxy of a process instance.
 */
public class ProcessInstanceProxy implements SQNtfxListener
{
  /**
   * Key of this proxy in the shared struct cache and the first argument of nearly every server
   * call made through the user agent proxy.
   */
  private final long _processInstanceId;
  /**
   * Target of the server calls and source of the lock object; getSynchronizer and destroy check it
   * for null, but most other methods dereference it directly.
   */
  private final UserAgentProxy userAgentProxy;
  /**
   * Passed with each server request and, together with the instance id, names this proxy's entry
   * in the proxy factory that destroy removes.
   */
  private final String _clientContext;
  /**
   * Private copy of the process definition, set by edit and cleared by commit, cancel and a failed
   * edit. Structural edit methods call it directly, so they depend on assureEditMode having
   * passed, and getProcessDefinition returns it while it is set.
   */
  private ProcessDefinitionProxy privateProcDefProx;  

  /**
   * Carries the working ProcessInstanceStruct plus the change flags and pending arrays that commit
   * and commitEditForEnactment send; a null procInstStruct means nothing is held and
   * fetchFromServer must load it.
   */
  private ProcessEditStruct procEditStruct;  
  /**
   * True from a successful edit until commit or cancel, and during migrateProcess's temporary
   * lock; most enactment operations refuse to run while this or inEnactmentEditMode is set.
   */
  private boolean inEditMode;
  /**
   * True from a successful editForEnactment until commitEditForEnactment or
   * cancelEditForEnactment; the dynamic-activity methods require it.
   */
  private boolean inEnactmentEditMode;
  private boolean isEnactmentModified;
  /**
   * Selects the multiple-edit branches of commit and commitEditForEnactment; the constructor
   * leaves it at its default of false.
   */
  private boolean inMultipleEditMode;

  /**
   * Activity instance ids removed during the current structural edit, filled by deleteActivity and
   * deleteChildActivities and turned into a long array on commit.
   */
  private Vector deletedActivityId;
  /**
   * Activity definition ids from modifyActivity; on commit their array replaces
   * procEditStruct.modifiedActivityId, the same array that setModifiedActivity appends to.
   */
  private Vector modifiedActivityId;   
  /**
   * Arrow definition ids from modifyArrow, passed to StructerConverter in multiple-edit mode and
   * cleared after commit.
   */
  private Vector modifiedArrowId;
  /**
   * Timer instance ids belonging to deleted activities, plus any the user agent adds when
   * deleteProcessTimer or deleteActivityTimer hand it this vector.
   */
  private Vector deletedTimerInstId;
  /**
   * Timer instance ids the user agent records when deleteProcessTimerInstance hands it this
   * vector; flattened into the edit struct on commit.
   */
  private Vector ignoredTimerInstId;
  /**
   * Ids of activity instances created in this session by addActivity or addChildDynamicActivity;
   * getActivityTimers answers null for them instead of asking the server.
   */
  private Vector addActivityId;


  /**
   * Last result of getAllProcessDataSetElements; the paths that replace the struct or change its
   * data set set it back to null so the next read rebuilds it.
   */
  private NameValueStruct udaVariableCache[] = null;

  /**
   * Head of the multicaster chain built by addProcessInstanceListener; null while no listener is
   * registered.
   */
  private ProcessInstanceListener _listeners;
  /**
   * Server-side notification filter for this instance, created with the first listener and removed
   * with the last one or in destroy.
   */
  private NtfxFilterer _ntfxFilterer;

  /**
   * Stores identity and empty edit state only; no server call happens until a read needs the
   * struct.
   */
  ProcessInstanceProxy(long processInstanceId, 
                       UserAgentProxy userAgent,
                       String clientContext) throws ModelException
  {
    Log.println(2, "ProcessInstanceProxy(" + processInstanceId + ", userAgent, "+ clientContext + "): Inside Constructor");
    this._processInstanceId = processInstanceId;
    this.userAgentProxy = userAgent;
    this._clientContext = clientContext;
    inEditMode = false;
    inEnactmentEditMode = false;
    isEnactmentModified = false;
    this.procEditStruct = new ProcessEditStruct();
    this.deletedActivityId = new Vector();
    this.modifiedActivityId = new Vector();
    this.modifiedArrowId = new Vector();
    this.deletedTimerInstId = new Vector();
    this.ignoredTimerInstId = new Vector();
    addActivityId = new Vector();    
    privateProcDefProx = null;
    udaVariableCache=null;
  }

  /**
   * Returns the synchronizer instance (either user agent proxy or this) upon which to
   * synchronize.
   */
  public Object getSynchronizer()
  { 
    // All proxies of one user agent lock the same object, so calls through them and the shared
    // struct cache are serialized together. isInStructuralEditMode and isLockedForEnactmentEdit
    // lock the same object.
    if (userAgentProxy != null)
      return userAgentProxy.getSynchronizer();
    else
      return this;
  }

  // SQNtfxListener implementation
  public void notify(SQNotificationData nd)
  {
    // The whole notification runs under the shared lock, so its cache changes do not interleave
    // with calls made through other proxies holding the same synchronizer.
    synchronized(getSynchronizer())
    {

      Log.println(2, "ProcessInstanceProxy.notify(): Started");
      // A Delete event tears the proxy down whatever its object class or instance id: destroy
      // unregisters it, the cached struct is dropped and local data is cleared. Processing then
      // continues, so a matching process-instance event still reaches the listeners.
      if (nd.eventType == NotificationTypeEnum.Delete.value())
      {
        destroy();
        piStructCache().removeStructFromCache(_processInstanceId);
        resetInternalState();
      }
      if (nd.objectType == NotificationClassEnum.ProcessInstance.value())
      {
        // For this instance, copies are dropped only if the notification's sequence id is newer,
        // then listeners are told; a listener failure is logged and not rethrown, so notification
        // delivery carries on.
        if (nd.procInstId == _processInstanceId) // relevant process instance
        {
          invalidateIfStale(nd.sequenceId);
          try
          {
             invokeListeners();
          }
          catch (Exception e)
          {
            Log.println(0, "ProcessInstanceProxy.invokeListeners: " + e);
          }
        }
      }

      Log.println(2, "ProcessInstanceProxy.notify(): Completed");
    }
  }

  public void invalidateCacheForNtfxEvent()
  {
    // Unlike invalidateIfStale, this clears the local copy and the cache entry unconditionally,
    // with no sequence comparison.
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.invalidateCacheForNtfxEvent(): Started");
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      Log.println(2, "ProcessInstanceProxy.invalidateCacheForNtfxEvent(): Completed");
    }
  }

  /**
   * Invalidates Process struct if the given seqId is stale as compared to its
   * own sequenceId and removes the cached struct to force a refetch from server next time.
   */
  private void invalidateIfStale(int latestSeqNo)
  {
    // Example: the held struct has sequenceId 12; a notification with 12 keeps it, one with 13
    // resets local state. With no struct held only the shared cache is checked, and the cache
    // applies its own comparison to its entry.
    if (null != getProcInstStruct() && latestSeqNo > getProcInstStruct().sequenceId)
      resetInternalState();
    piStructCache().removeIfStale(latestSeqNo, _processInstanceId);
  }

  /**
   * Returns the working struct without fetching; callers that need it non-null call
   * fetchFromServer first.
   */
  private ProcessInstanceStruct getProcInstStruct()
  { return procEditStruct.procInstStruct; }

  private void setProcInstStruct(ProcessInstanceStruct piStruct) throws ServerOperationFailed, RemoteException
  {
    // Each non-null struct is checked against the user agent's security constraint for its
    // application container before it is stored, so if the check throws the previous struct stays
    // in place; null skips the check, which lets commit's failure path clear the struct.
    if (piStruct!=null) userAgentProxy.validateSecurityConstraint(piStruct.applicationContainerId);
    procEditStruct.procInstStruct = piStruct;
  }
  
  /**
   * Implements ProcessInstance#recall. 
   * 
   * @param sourceId ID of the source work item
   * @param workItemId ID of the work item to recall
   */
  public void recall(long sourceId, long workItemId) throws ServerOperationFailed, RemoteException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.recall(" + sourceId + "," + workItemId + "): Started");
      // Local data is dropped before the server call, so even a failed recall leaves the proxy to
      // refetch on the next read.
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      userAgentProxy.piRecall(sourceId, _processInstanceId, workItemId);
      Log.println(2, "ProcessInstanceProxy.recall(): Completed");
    }
  }

  private void resetInternalState()
  {
    // Clears only cached data and the data-set and enactment flags; edit-mode flags, the pending
    // id vectors and processStructureModified survive, which is why commit and cancel clear those
    // themselves.
    procEditStruct.procInstStruct = null;
    udaVariableCache=null;
    procEditStruct.attachments = null;
    procEditStruct.dataSetModified = false;
    isEnactmentModified = false;
    procEditStruct.childDynamicActivityAdded=false;
    Log.println(2,"ProcessInstanceProxy.resetProxyState:"+isEnactmentModified);
  }

  public  void embraceUserAgent(UserAgentProxy otherUserAgentProxy, int brandNewSeqId)
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.embraceUserAgent("+brandNewSeqId+"): Started");
      // The wrapped objects are compared by reference; when the other proxy wraps a different one,
      // this proxy takes it over, drops its data and leaves structural edit mode, while
      // inEnactmentEditMode is left as it is.
      if (userAgentProxy.getWrappedObject() != otherUserAgentProxy.getWrappedObject()) 
      {
        userAgentProxy.setWrappedObject(otherUserAgentProxy.getWrappedObject());
        this.resetInternalState();
        inEditMode = false;
      }
      try
      {
        // Runs whether or not the agent changed, so a newer sequence id still discards an outdated
        // copy; failures are only logged.
        invalidateIfStale(brandNewSeqId);
      }
      catch (Exception e)
      {
        Log.println(0, "ProcessInstanceProxy.embraceUserAgent: " + e);
      }
      Log.println(2, "ProcessInstanceProxy.embraceUserAgent(): Completed");
    }
  }

  /**
   * Fetches the ProcessInstanceStruct for the process instance contained in this proxy, when this proxy's
   * piStruct is null.
   */
  private void fetchFromServer() throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      // A held struct is reused as is; staleness is handled separately by invalidateIfStale and
      // the explicit resets.
      if (null != getProcInstStruct()) return;
      try
      {
        // The shared cache is tried first; a hit still passes the security check in
        // setProcInstStruct, and the data-set cache is cleared because the struct may differ from
        // the one it was built from.
        setProcInstStruct(piStructCache().lookup(_processInstanceId));
        udaVariableCache=null;
        if (getProcInstStruct() != null) return;
        // On a miss the full details come from the server; packing the cache first posts Modify
        // notifications for the ids the cache reports, then the new struct is stored in the cache
        // for other proxies.
        setProcInstStruct(userAgentProxy.piGetAllDetails(_processInstanceId, _clientContext));
        packPiStructCache(procEditStruct.procInstStruct.tenantId);
        piStructCache().cache(_processInstanceId, getProcInstStruct());
      }
      catch(Exception e)
      {
        // Any exception here, including one from the security check, reaches the caller as 10409
        // with the instance id as parameter and the caught exception as cause.
        ServerOperationFailed sof = new ServerOperationFailed(10409, e);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.fetchFromServer: " + e);
        
        throw sof;
      }
    }
  }

  /**
   * Throws a ServerOperationFailed corresponding to NotInEditMode if this proxy does not
   * have an edit lock on the underlying process, otherwise simply returns back.
   */
  private void assureEditMode() throws ServerOperationFailed
  {
    // Checks structural edit mode only; an enactment edit session does not satisfy it.
    if (!inEditMode)
    {
      ServerOperationFailed sof = new ServerOperationFailed(18313);
      Log.println(0, "ProcessInstanceProxy.assureEditMode: " + sof);
      
      throw sof;
    }
  }

  private void setModifiedActivity(long activityInstanceId)
  {
     Log.println(2, "ProcessInstanceProxy.setModifiedActivity(): Started");
     // Appends the id to procEditStruct.modifiedActivityId unless already present, growing the
     // array by one copy. Example: [5, 9] plus 9 stays [5, 9]; plus 12 becomes [5, 9, 12].
     long[] modifiedActivityIds =procEditStruct.modifiedActivityId;
     boolean isEditedActivityExist=false;       
     if(modifiedActivityIds==null) {
       modifiedActivityIds=new long[0];
     } 
     int i=0;
     for(i=0;i<modifiedActivityIds.length;i++){
        if(modifiedActivityIds[i]==activityInstanceId){
                isEditedActivityExist=true;
                break;
        }
     }
     if(!isEditedActivityExist){
     long[] newModifiedActivityIds = new long[modifiedActivityIds.length+1];
     System.arraycopy(modifiedActivityIds, 0, newModifiedActivityIds, 0, modifiedActivityIds.length);
     // When no match was found the search loop ran to the end, so i equals the old length and
     // addresses the new last slot.
     newModifiedActivityIds[i]=activityInstanceId;
     procEditStruct.modifiedActivityId=newModifiedActivityIds;
     }  
     Log.println(2, "ProcessInstanceProxy.setModifiedActivity(): Completed"); 

  } 

  /**
   * Convenience method to return a private process definition object from the server.
   */
  private final ProcessDefinitionProxy getPrivateProcessDefinition() throws RemoteException, ServerOperationFailed
  {
     try
     {
       // No lock of its own; callers hold the synchronizer. During a structural edit
       // getProcessDefinition already returns the private proxy, which is returned unchanged;
       // otherwise a private proxy is derived. Any failure becomes 10002 with the instance id as
       // text.
       ProcessDefinitionProxy procDefProx = getProcessDefinition();
       if (procDefProx.isPrivate())
         return procDefProx;
       else
       {
         ProcessDefinitionProxy proxy = procDefProx.makePrivateProxy();
         return proxy;
       }
     }
     catch(Exception ex)
     {
       ServerOperationFailed sof =
           new ServerOperationFailed(10002, ex, Long.toString(_processInstanceId));
             Log.println(0, "ProcessInstanceProxy.getPrivateProcessDefinition: " + ex);
       throw sof;
     }
  }


  /** Implements ProcessInstance#getProcessDefinition */

  public ProcessDefinitionProxy getProcessDefinition() throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.getProcessDefinition(): Started");
      // While a structural edit is open the private definition is returned, so reads see the
      // definition being edited rather than the stored one.
      if (privateProcDefProx != null) 
      {
         Log.println(2, "ProcessInstanceProxy.getProcessDefinition(): Completed");
         return privateProcDefProx;
       }
      fetchFromServer();
      long processDefinitionId = getProcInstStruct().processDefinitionId;
      Log.println(2, "ProcessInstanceProxy.getProcessDefinition(): Completed");
      // The definition proxy is handed this proxy's synchronizer along with the definition id from
      // the held struct.
      return ProcessDefinitionProxy.getProxy(processDefinitionId, userAgentProxy, _clientContext, getSynchronizer());
    }
  }

  /** Implements ProcessInstance#getFormsForActivityInstance. */

  public byte[] getFormsForActivityInstance( long activityInstId ) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.getFormsForActivityInstance("+activityInstId+"): Started");
      try
      {
        
        // The definition proxy is obtained before the type check, so a failure there is reported
        // even for dynamic activities; each exception, including a missing instance, becomes
        // 10067.
        ProcessDefinitionProxy procDefProx = getProcessDefinition();
        ActivityInstanceStruct ais = getActivity(activityInstId);
        if ( ais.getTypeId() == 14L )
        {
          Log.println(2,"ProcessInstanceProxy.getFormsForActivityInstance(): Completed");
          return new byte[0]; // dynamic activity instances have no activity definition,
                              // so their form path is empty
        }
        // For other types the forms come from the activity definition the instance references.
        ActivityDefinitionStruct ads = procDefProx.getActivityDefinition(ais.getActivityDefinitionId());
        Log.println(2, "ProcessInstanceProxy.getFormsForActivityInstance(): Completed");
        return ads.formPath;
      }
      catch(Exception ex)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10067, ex);
        Log.println(0, "ProcessInstanceProxy.getFormsForActivityInstance: " + ex);
        throw sof;
      }
    }
  }

  /** Implements ProcessInstance#getHistory. */

  public ElementIteratorProxy getHistory() throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.getHistory");
      // Pass-through to the server; it neither reads nor changes the held struct.
      return userAgentProxy.piGetHistory(_processInstanceId, _clientContext); 
    }
  }

  /** Implements NodeInstance#getHistory. */
  public ElementIteratorProxy getHistory(long activityInstanceId) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      // Same as getHistory but scoped to one activity instance of this process.
      return userAgentProxy.niGetHistory(_processInstanceId, activityInstanceId, _clientContext);
    }
  }

  /** Implements NodeInstance#resumeDebug. */
  public void resumeDebug(long activityInstanceId, int mode) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      // The user agent call takes the activity instance id before the process instance id, the
      // reverse of changeDebugMode's order.
      userAgentProxy.resumeDebug(activityInstanceId, _processInstanceId, mode);
    }
  }

  /**
   * Implements NodeInstance#changeDebugMode; an activity instance id of -1 changes the mode of
   * the whole process instance.
   */
  public void changeDebugMode(long activityInstanceId, int mode) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      userAgentProxy.changeDebugMode(_processInstanceId, activityInstanceId, mode);
    }
  }

  /** Implements ProcessInstance#addActivity.
  * @return ActivityInstanceStruct
  * @param activityDefinition definition of the activity to add
  */
  public ActivityInstanceStruct addActivity(ActivityDefinitionStruct activityDefinition
                                         ) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.addActivity(): Started");
      try
      {
        // Requires an open structural edit, which also means privateProcDefProx is set for the
        // calls below.
        assureEditMode();
        fetchFromServer();


       // The definition is added to the private definition first; its returned id links the new
       // instance to it, and the instance id comes from the same private definition's id source.
       long actDefId = privateProcDefProx.addActivityDefinition(activityDefinition, _clientContext);

      ActivityInstanceStruct activityInstance = new ActivityInstanceStruct();
      activityInstance.setActivityInstanceId(privateProcDefProx.getUniqueId());
      activityInstance.setActivityDefinitionId(actDefId);
      activityInstance.setProcessInstanceId(_processInstanceId);
      // The new instance starts in state 0 with empty byte arrays and empty timer and custom-field
      // arrays rather than nulls, and its data set instance id equals the activity instance id.
      activityInstance.setState(0);
      activityInstance.setAttachments(new byte[0]);
      activityInstance.setPrivateData(new byte[0]);
      activityInstance.setDataSet(new DataSetInstanceStruct());
      activityInstance.getDataSet().value=new byte[0];
      activityInstance.setCustomFields(new NameValueStruct[0]);
      activityInstance.setTimers(new TimerInstanceStruct[0]);
      activityInstance.getDataSet().instanceId = activityInstance.getActivityInstanceId();
      activityInstance.setActivityLabel(activityDefinition.label);
      activityInstance.setTypeId(activityDefinition.activityTypeId);
      activityInstance.setFlags(activityDefinition.flags);
                                            
     // The activities array is replaced by a copy one longer; example: with 3 activities the new
     // one lands at index 3. No arrow is created, so callers wire it with addArrow.
     int len = getProcInstStruct().activities.length;
     ActivityInstanceStruct actInstStruct[] = new ActivityInstanceStruct[len+1];
     for(int i=0;i<len;i++)
       actInstStruct[i] = getProcInstStruct().activities[i];
     actInstStruct[len] = activityInstance;
     getProcInstStruct().activities = actInstStruct;
    // Recorded so getActivityTimers answers null for this not yet committed instance.
    addActivityId.addElement(new Long(activityInstance.getActivityInstanceId())); 
     
    procEditStruct.processStructureModified = true;

      Log.println(2, "ProcessInstanceProxy.addActivity(): Completed");
      return activityInstance;
      }
      catch (Exception ex)
      {
        // Any failure, including a missing edit lock, is reported as 10014 with the cause
        // attached.
        ServerOperationFailed sof = new ServerOperationFailed(10014, ex);
        Log.println(0, "ProcessInstanceProxy.addActivity: " + ex);
        
        throw sof;
      }
    }
  }

  /**
   * Implements ProcessInstance#deleteActivity
   *
   * Deletes activity instance and related activity definition from the in-memory
   * copy of the process instance struct; the change reaches the server on commit.
   * The edit lock must be held on the process-instance for this to work.
  */
  public void deleteActivity(long activityInstanceId)
                  throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.deleteActivity(" + activityInstanceId + "): Started");
      try
      {
        assureEditMode();
        fetchFromServer();

         // Works on the working clone. The empty and not-found checks below are thrown inside the
         // try, so callers receive them as the cause of 10057.
         int len = getProcInstStruct().activities.length;

    if (0 == len)
    {
      ServerOperationFailed sof = new ServerOperationFailed(10028);
      Log.println(0, "ProcessInstanceProxy.deleteActivity: " + sof);
      
      throw sof;
    }


    // Checking for activity instance existence and set the index for later use

    int actType = -1;
    int pos = -1;
    for (int i=0; i < len; i++) {

      // Remembers the position and type of the named instance; the position only serves the
      // not-found check, the type decides whether child activities go too.
      if (activityInstanceId == getProcInstStruct().activities[i].getActivityInstanceId()) {
        pos = i;
        actType = (int) getProcInstStruct().activities[i].getTypeId();
        break;
      }
    }

    if (pos == -1) {
        ServerOperationFailed sof4 = new ServerOperationFailed(10057);
        throw sof4;
    }

    // Looks the instance up again through getActivity, which returns the same array element found
    // above.
    ActivityInstanceStruct activityInstance = getActivity(activityInstanceId);


   // Delete all iterated activity-instances which are derived from this PI's style.

   ActivityInstanceStruct firstIteratedAct = activityInstance;
    // If the actual activity(Iteration Index==1) is deleted we need to get the remaining
    // Iterated Activities into place of the actual activity.This is acehived by setting
    // the first one with iterator index==1 as the firstIteratedAct

   Vector newActs = new Vector();
   // Partitions the activities: each instance sharing the definition id, one per iteration of the
   // node, is deleted and the rest kept. Example: definition 40 with instances 101 (index 1), 102
   // (index 2) and 103 (index 3); deleting 103 removes all three and makes 101 the
   // firstIteratedAct.
   Vector deletedActs = new Vector();
   for (int i = 0; i < len; i++) {
      if (getProcInstStruct().activities[i].getActivityDefinitionId() == activityInstance.getActivityDefinitionId()) {
         deletedActs.add(getProcInstStruct().activities[i]);
          if (getProcInstStruct().activities[i].getIteratorIndex() ==1) {
                 firstIteratedAct = getProcInstStruct().activities[i];
         }
      } else
          newActs.add(getProcInstStruct().activities[i]);
   }

   // Kept instances, in their previous relative order.
   ActivityInstanceStruct actInstStruct[] = new ActivityInstanceStruct[newActs.size()];
   newActs.copyInto(actInstStruct);

   // Must delete the activity definition first
   privateProcDefProx.deleteActivityDefinition(firstIteratedAct.getActivityDefinitionId(),
                          _clientContext);

   // Search for this activity in all arrow-instances and remove it if it is there.

   int arrowLen = getProcInstStruct().arrows.length;
   // Only arrows touching the first iteration are deleted here; deleteArrow then removes the
   // related instances itself. Because deleteArrow replaces the arrows array, the index steps back
   // and the length is reread so the entry now at this slot is examined.
   for (int i=0; i<arrowLen; i++)
   {
      ArrowInstanceStruct ais = getProcInstStruct().arrows[i];
      if (ais.srcActivityInstanceId == firstIteratedAct.getActivityInstanceId() ||
          ais.targetActivityInstanceId == firstIteratedAct.getActivityInstanceId())
      {
        deleteArrow(ais.arrowInstanceId);
        i --;
        arrowLen = getProcInstStruct().arrows.length;
      }
    }

    // Activities of type 2 may own child dynamic activities, delete them too
    
    if (actType == 2) { 
      // Children are searched in the kept array by parent id; deleteChildActivities removes them
      // recursively and returns the shortened array.
      long [] childAIs = getChildActivities(activityInstanceId,actInstStruct);
      if (childAIs.length != 0) {
        actInstStruct = deleteChildActivities(childAIs, actInstStruct);
      }	
    }

    // Keep the remaining activity instances
    getProcInstStruct().activities = actInstStruct;

    // Queues each removed iteration and its timer instance ids for commit; children are queued
    // inside deleteChildActivities.
    for (int j=0; j<deletedActs.size(); j++) {
               activityInstanceId = ((ActivityInstanceStruct)deletedActs.get(j)).getActivityInstanceId();
	       deletedActivityId.addElement(new Long(activityInstanceId));
               TimerInstanceStruct[] timers=((ActivityInstanceStruct)deletedActs.get(j)).getTimers();
               if(timers!=null && timers.length>0){
                 for(int i=0;i<timers.length;i++){
                   deletedTimerInstId.add(new Long(timers[i].getTimerInstanceId()));
                 }   
               }     
    }
    
    // Marks the edit as structural so commit sends it instead of cancelling.
    procEditStruct.processStructureModified = true;
  }
    catch (Exception ex)
    {
       ServerOperationFailed sof = new ServerOperationFailed(10057, ex);
       Log.println(0, "ProcessInstanceProxy.deleteActivity: " + ex);
       
       throw sof;
    }

      Log.println(2, "ProcessInstanceProxy.deleteActivity(): Completed");
    }
  }

  /** Implements ProcessInstance#modifyActivity. 
  * @param activityDefinition the modified activity definition
  */
  public void modifyActivity(ActivityDefinitionStruct activityDefinition
                            ) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.modifyActivity(): Started");
      try
      {
        // Changes only the definition in the private copy; instance structs are untouched, and the
        // definition id, not an instance id, is queued for commit.
        assureEditMode();
        fetchFromServer();
        privateProcDefProx.modifyActivityDefinition(activityDefinition, _clientContext);
        modifiedActivityId.addElement(new Long(activityDefinition.activityDefinitionId));
        procEditStruct.processStructureModified = true; 
      }
      catch (Exception ex)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10058, ex);
        Log.println(0, "ProcessInstanceProxy.modifyActivity: " + sof);
        
        throw sof;
      }

      Log.println(2, "ProcessInstanceProxy.modifyActivity(): Completed");
    }
  }

  private ActivityInstanceStruct getActivity(long activityID)
              throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      // Linear search of the working struct; the element returned is the live array entry, so
      // callers such as setDADueDate change the working copy through it. No match gives 10221 with
      // the id as text.
      fetchFromServer();
      int len = getProcInstStruct().activities.length;
      for (int i = 0; i < len; i++)
      {
       ActivityInstanceStruct actInstStruct = getProcInstStruct().activities[i];
         if (actInstStruct.getActivityInstanceId() == activityID)
        {
          return actInstStruct;
         }
       }
       ServerOperationFailed sof2 = new ServerOperationFailed(10221);
       sof2.setParam(0, Long.toString(activityID));
       Log.println(0, "ProcessInstanceProxy.getActivity: " + sof2);
     
       throw sof2;
    }
  }

  /** Implements ProcessInstance#addArrow
  * @param arrowDefinition definition of the arrow to add
  * @return the last arrow instance created for the definition
  */
  public ArrowInstanceStruct addArrow(ArrowDefinitionStruct arrowDefinition
                                        ) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.addArrow(): Started");
      try
      {
        assureEditMode();
        fetchFromServer();
        // Source and target are resolved to the instances with iteration index 1 for the two
        // definition ids; if several match, the last one in the array wins.
        boolean foundTargetActivity = false;
        boolean foundSourceActivity = false;

        ArrowInstanceStruct arrowInstance = new ArrowInstanceStruct();

        int len = getProcInstStruct().activities.length;
        for (int i = 0; i < len; i++) {

          ActivityInstanceStruct ais = getProcInstStruct().activities[i];

          if (ais.getActivityDefinitionId() == arrowDefinition.srcActivityDefinitionId && ais.getIteratorIndex()==1) {
             arrowInstance.srcActivityInstanceId = ais.getActivityInstanceId();
             foundSourceActivity = true;
          }

          if (ais.getActivityDefinitionId() == arrowDefinition.targetActivityDefinitionId && ais.getIteratorIndex()==1) {
             arrowInstance.targetActivityInstanceId = ais.getActivityInstanceId();
             foundTargetActivity = true;
          }
        }


        // Missing endpoints are thrown inside the try, so the caller sees 10059 with this
        // exception as cause, also when the target is the one missing.
        if (!foundSourceActivity){
          ServerOperationFailed sof5 = new ServerOperationFailed(10059);
          sof5.setParam(0, Long.toString(arrowDefinition.srcActivityDefinitionId));

          throw sof5;
        } else if (!foundTargetActivity) {
          ServerOperationFailed sof6 = new ServerOperationFailed(10060);
          sof6.setParam(0, Long.toString(arrowDefinition.targetActivityDefinitionId));

          throw sof6;
        }

      // HERE add the new arrow definition to pdef afterwards hook instances

       long arwDefId = privateProcDefProx.addArrowDefinition(arrowDefinition, _clientContext);

       // Now we have to add src-instance-id and target-instance-id s to the
       // arrow-definition. Here we have to repeat the arrow-definitions based
       // on the looped activity-instances.

       Vector iteratedSrcNIs = new Vector();
	 // Each iteration of the source node gets its own arrow instance to the single target.
	 // Example: source iterations 201 and 202, target 300 and 5 existing arrows give a 7-element
	 // array holding 201 to 300 at index 5 and 202 to 300 at index 6.
	 for (int i = 0; i < getProcInstStruct().activities.length; i++) {
             if (arrowDefinition.srcActivityDefinitionId == getProcInstStruct().activities[i].getActivityDefinitionId()) 
		 iteratedSrcNIs.add(getProcInstStruct().activities[i]);
         }

       // Now added those arrows found as the same node in the pml which is now
       // array of iterated src-instances

	 int arrowlen = getProcInstStruct().arrows.length;

	 ArrowInstanceStruct ais[] = new ArrowInstanceStruct[arrowlen+iteratedSrcNIs.size()];
       ArrowInstanceStruct tempArrInstStruct = null;

       for (int j = 0; j < iteratedSrcNIs.size(); j++) {
           // set the src-it and target-it

           tempArrInstStruct = new ArrowInstanceStruct();
           tempArrInstStruct.srcActivityInstanceId = ((ActivityInstanceStruct)iteratedSrcNIs.get(j)).getActivityInstanceId();
           tempArrInstStruct.targetActivityInstanceId = arrowInstance.targetActivityInstanceId;
           // Arrow instance ids come from the private definition's id source, like new activity
           // ids.
           tempArrInstStruct.arrowInstanceId = privateProcDefProx.getUniqueId();
           tempArrInstStruct.arrowDefinitionId = arwDefId;
           tempArrInstStruct.processInstanceId = _processInstanceId;
           tempArrInstStruct.label = arrowDefinition.label;

           ais[(arrowlen+j)] = tempArrInstStruct;
       }

       // Existing arrows keep their positions at the front of the new array.
       for (int i=0; i<arrowlen; i++)
           ais[i] = getProcInstStruct().arrows[i];

       getProcInstStruct().arrows = ais; // new arrow array has been set to it

       procEditStruct.processStructureModified = true;
       // Only the last created instance is returned; with several iterations the others are
       // reachable through the struct's arrows.
       ArrowInstanceStruct lastArrowInstStruct = tempArrInstStruct;

       Log.println(2, "ProcessInstanceProxy.addArrow(): Completed");
      return lastArrowInstStruct;

      }
      catch (Exception ex)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10059, ex);
        Log.println(0, "ProcessInstanceProxy.addArrow: " + ex);
        
        throw sof;
      }
    }

  }

  /**
   * Implements ProcessInstance#deleteArrow
   *
   * Deletes the arrow instances and related arrow definition from the in-memory
   * copy of the process instance struct; the change reaches the server on commit.
   * The edit lock must be held on the process-instance for this to work.
  */
  public void deleteArrow(long arrowInstanceId)
              throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.deleteArrow(" + arrowInstanceId + "): Started");
      try
      {
        assureEditMode();
        fetchFromServer();

        // Locates the named instance and its definition; a miss throws 10016 with the id as second
        // parameter, which the catch below wraps as 10061.
        long arrowDefId = -1L;
        int len = getProcInstStruct().arrows.length;

        int pos = -1;
        for (int i=0; i<len; i++) {
          if (arrowInstanceId == getProcInstStruct().arrows[i].arrowInstanceId) {
            arrowDefId = getProcInstStruct().arrows[i].arrowDefinitionId;
            pos = i;
            break;
          }

        }

        if (pos == -1){
          ServerOperationFailed sof4 = new ServerOperationFailed(10016);
          sof4.setParam(1, arrowInstanceId);
          throw sof4;
        }
        // If one of the source of the is dynamic Activity instance, just delete the arrow instance. Do not delete the definition.
        boolean isDynamicActivity=false;
        // An arrow whose source is a type 14 instance, the type addChildDynamicActivity gives to
        // dynamic activities, has no shared definition to remove.
        ActivityInstanceStruct aiStruct[]=getProcInstStruct().activities;
        for (int  i = 0; i < aiStruct.length; i++) {
          if(aiStruct[i].getActivityInstanceId()==getProcInstStruct().arrows[pos].srcActivityInstanceId &&
             aiStruct[i].getTypeId()==14L) {
            isDynamicActivity=true;
            break;
          }
        }   
        if(!isDynamicActivity)
          {
       // Must delete the arrow definition first
            privateProcDefProx.deleteArrowDefinition(arrowDefId, _clientContext);
          }
        // Remove all arrow instances of this arrow definition

       Vector newArrows = new Vector();
       // Unless the arrow leaves a dynamic activity, every arrow instance sharing the definition id
       // is removed, not only the one named. This covers the per-iteration siblings addArrow
       // creates. An arrow leaving a dynamic activity is removed alone.
       for (int i=0; i<len; i++) {
         if (isDynamicActivity ? i != pos : getProcInstStruct().arrows[i].arrowDefinitionId != arrowDefId)
           newArrows.add(getProcInstStruct().arrows[i]);
        }
        // The surviving arrows replace the array in their previous relative order.
        ArrowInstanceStruct[] arrowInstStruct = new ArrowInstanceStruct[newArrows.size()];
        newArrows.copyInto(arrowInstStruct);
        getProcInstStruct().arrows = arrowInstStruct;

         procEditStruct.processStructureModified = true;
      }
      catch (Exception ex)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10061, ex);
        Log.println(0, "ProcessInstanceProxy.deleteArrow: " + sof);
        
        throw sof;
      }

      Log.println(2, "ProcessInstanceProxy.deleteArrow(): Completed");
    }
  }

 /** Implements ProcessInstance#modifyArrow.
  * @param arrowDefinition the modified arrow definition
  */
  public void modifyArrow(ArrowDefinitionStruct arrowDefinition
                         ) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.modifyArrow(): Started");
      try
      {
        assureEditMode();
        fetchFromServer();

        ArrowInstanceStruct arrowInst = null;
        ArrowInstanceStruct tmpArrowInst = null;

        //get the ArrowInstances from ProcInstStruct for the given arrowDefinitionId
        //there can be more than one ArrowInstance for an arrowDefId

        int arrLen = getProcInstStruct().arrows.length;

        // Each instance of the definition is collected, since iterated sources give one instance
        // each; none found gives 10016, wrapped as 10063.
        Vector arrowInstVect = new Vector();

        for (int i = 0; i < arrLen; i++) {
           tmpArrowInst = getProcInstStruct().arrows[i];
           if(tmpArrowInst.arrowDefinitionId == arrowDefinition.arrowDefinitionId)
              arrowInstVect.add(tmpArrowInst);
        }   

        if(arrowInstVect.size()==0) {
           ServerOperationFailed sof = new ServerOperationFailed(10016);
           Log.println(0, "ProcessInstanceProxy.modifyArrow: " + sof);
           
           throw sof;

        }

        // Find the source and target activity instances of the arrow.

        boolean foundSourceActivity = false;
        boolean foundTargetActivity = false;
        ActivityInstanceStruct ais = null;
        long srcActInstId = -1L;
        long targetActInstId = -1L;

        // Endpoints are resolved from the new definition's ids to iteration-1 instances, as in
        // addArrow; if either is missing the change is refused with 10202 before the definition is
        // touched.
        int actLen = getProcInstStruct().activities.length;
        for (int j = 0; j < actLen; j++) {

          ais = getProcInstStruct().activities[j];
          if (ais.getActivityDefinitionId() == arrowDefinition.srcActivityDefinitionId && ais.getIteratorIndex()==1) {
            srcActInstId = ais.getActivityInstanceId();
            foundSourceActivity = true;
          }

          if (ais.getActivityDefinitionId() == arrowDefinition.targetActivityDefinitionId && ais.getIteratorIndex()==1) {
             targetActInstId = ais.getActivityInstanceId();
             foundTargetActivity = true;
          }
        }

        if ((!foundSourceActivity) || (!foundTargetActivity)){

          ServerOperationFailed sof2 = new ServerOperationFailed(10202);
          sof2.setParam(0, Long.toString(arrowDefinition.arrowDefinitionId));
          Log.println(0, "ProcessInstanceProxy.modifyArrow: " + sof2);
          
          throw sof2;
        }


        // call procDefProx for appripriate arrow-definition actions and transititon changes

        privateProcDefProx.modifyArrowDefinition(arrowDefinition, _clientContext);
        //finally update the procInstStruct

        if(arrowInstVect.size()>1){

          // With several instances only the label changes and their endpoints stay as they are; a
          // single instance also gets the new source and target, so its endpoints can move.
          for(int k=0;k<arrowInstVect.size();k++) {
             arrowInst = (ArrowInstanceStruct)arrowInstVect.get(k);
             arrowInst.label = arrowDefinition.label;
           }
        }else {
          arrowInst = (ArrowInstanceStruct)arrowInstVect.get(0);
          arrowInst.label = arrowDefinition.label;
          arrowInst.srcActivityInstanceId = srcActInstId;
          arrowInst.targetActivityInstanceId = targetActInstId;
        }
        // The collected instances share the definition id, so whichever was handled last supplies
        // it.
        modifiedArrowId.add(new Long(arrowInst.arrowDefinitionId));
        procEditStruct.processStructureModified = true;
       }
        catch (Exception ex)
        {
          ServerOperationFailed sof = new ServerOperationFailed(10063, ex);
          Log.println(0, "ProcessInstanceProxy.modifyArrow:aaaaaa " + sof);
          
          throw sof;

        }
        Log.println(2, "ProcessInstanceProxy.modifyArrow(): Completed");
    }
  }

  /** Implements ProcessInstance#edit.*/

  public void edit() throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.edit(): Started");
      boolean piLocked = false;
      try
      {
        // A second edit, or one during an enactment edit, is refused with 18320 before any server
        // lock is taken.
        if (inEditMode || inEnactmentEditMode)
        {
          ServerOperationFailed sof = new ServerOperationFailed(18320);
          sof.setParam(0, _processInstanceId);
          throw sof;
        }

        privateProcDefProx = getPrivateProcessDefinition();
        // comboEdit takes the server lock and returns the current sequence id; piLocked lets the
        // failure path release that lock.
        int newSeqNo = privateProcDefProx.comboEdit(_processInstanceId, _clientContext);
        piLocked = true;
        invalidateIfStale(newSeqNo);
        fetchFromServer();
        // If the struct is the very object held in the shared cache it is cloned, so edits do not
        // change the cache or other proxies' view before commit.
        if (getProcInstStruct() == piStructCache().lookup(_processInstanceId))
        {
          setProcInstStruct(getProcInstStruct().cloneStruct());
          udaVariableCache=null;
        }
        inEditMode = true;

      }
      catch (Exception ex)
      {
        // On failure the server lock, if taken, is released, the private definition dropped and
        // the cache entry removed so nothing half-prepared is reused; the caller gets 10072.
        if (piLocked)
        {
          try
          {
            privateProcDefProx.comboCancel(_processInstanceId, _clientContext);
          }
          catch (Exception e)
          {
            Log.println(0, "ProcessInstanceProxy.edit: " + ex);
          }
        }
        privateProcDefProx = null;
        piStructCache().removeStructFromCache(_processInstanceId);
        ServerOperationFailed sof = new ServerOperationFailed(10072, ex);
        Log.println(0, "ProcessInstanceProxy.edit: " + sof);
        
        throw sof;
      }
      Log.println(2, "ProcessInstanceProxy.edit(): Completed");
    }
  }

  /**
   * Implements ProcessInstance#commit
   *
   * Sends all modifications to the process instance from the process
   * event-structure maintained in memory to the server and commits then.
   * The edit lock must be held on the process-instance for this to work.
   */
  public void commit() throws RemoteException, ServerOperationFailed
  {

    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.commit(): Started");
      try
      {
        // Thrown inside the try, so it reaches the caller as the cause of 18315 after the catch
        // attempts a cancel.
        if(!inEditMode) 
        {
          ServerOperationFailed sof = new ServerOperationFailed(18313);
          sof.setParam(0, _processInstanceId);
          Log.println(0, "ProcessInstanceProxy.commit: " + sof);
          
         throw sof;
        }
        /*
        * Vector are coverted into arrays of primitives.
        * These arrays are sent to the server with the edit struct.
        */
        long[] delAct = new long[deletedActivityId.size()];
        // Each pending vector is copied in insertion order into a fresh array that replaces the
        // edit struct's field, including any ids setModifiedActivity put there.
        Enumeration sElements = deletedActivityId.elements();
        for(int i = 0 ;sElements.hasMoreElements();i++)
          delAct[i] = ((Long)sElements.nextElement()).longValue();
          procEditStruct.deletedActivityId = delAct;
          long[] modAct = new long[modifiedActivityId.size()];
          sElements = modifiedActivityId.elements();
          for(int i = 0 ;sElements.hasMoreElements();i++)
            modAct[i] = ((Long)sElements.nextElement()).longValue();
          procEditStruct.modifiedActivityId = modAct;  
          long[] ignoredTimeInst = new long[ignoredTimerInstId.size()];
          sElements = ignoredTimerInstId.elements();
          for(int i = 0 ;sElements.hasMoreElements();i++)
            ignoredTimeInst[i] = ((Long)sElements.nextElement()).longValue();
          procEditStruct.ignoredTimerInstId = ignoredTimeInst;
          long[] delTimeInst = new long[deletedTimerInstId.size()];
          sElements = deletedTimerInstId.elements();
          for(int i = 0 ;sElements.hasMoreElements();i++)
            delTimeInst[i] = ((Long)sElements.nextElement()).longValue();
          procEditStruct.deletedTimerInstId = delTimeInst;
        // Changes made directly on the private definition also count as structural.
        if (privateProcDefProx.isModified())
        {
          procEditStruct.processStructureModified = true;
        }
        // With nothing changed the server lock is released through comboCancel instead of
        // committing.
        if (procEditStruct.processStructureModified || procEditStruct.dataSetModified)
        {
          // In multiple-edit mode a brand-new private definition gets state 0 before it is sent.
          if (inMultipleEditMode && privateProcDefProx.isBrandNew())
          {
            procEditStruct.procDefStruct.state = 0;
          }
          // The server returns the committed struct, which then becomes the shared cache entry so
          // later reads through any proxy see the new version.
          ProcessInstanceStruct newPIStruct = privateProcDefProx.comboCommit(_processInstanceId, procEditStruct, _clientContext);
          
          if (inMultipleEditMode)
          {
            // Builds a converter from the edit struct and a clone of the cached pre-commit struct;
            // its string form is logged.
            ProcessInstanceStruct oldPis=piStructCache().lookup(_processInstanceId).cloneStruct();
            StructerConverter structConverter= new StructerConverter(procEditStruct,oldPis,privateProcDefProx,userAgentProxy,modifiedArrowId);
            Log.println(2,"ProcessInstanceProxy.commit:"+structConverter.toString());
          }         
          packPiStructCache(newPIStruct.tenantId);
          piStructCache().cache(_processInstanceId, newPIStruct);
        } else
          privateProcDefProx.comboCancel(_processInstanceId, _clientContext);

        // Session state is cleared after a successful commit or cancel, so a new edit starts
        // empty.
        modifiedArrowId.clear();
        resetInternalState();
        deletedActivityId.removeAllElements();
        modifiedActivityId.removeAllElements();
        deletedTimerInstId.removeAllElements();
        ignoredTimerInstId.removeAllElements();
        addActivityId.removeAllElements();
        procEditStruct.processStructureModified = false;
        procEditStruct.dataSetModified = false;
        procEditStruct.actDeactState=new ActDeactStateStruct[0];  

       inEditMode = false;
       privateProcDefProx = null;
        }
      catch (Exception e)
      {
        // Best-effort release of the server lock, then the proxy leaves edit mode and drops its
        // struct so the next read refetches; setting null skips the security check.
        Log.println(0, "ProcessInstanceProxy.commit: " + _processInstanceId + ", clientContext:" + _clientContext + ": " + e);
        try
        {
          privateProcDefProx.comboCancel(_processInstanceId, _clientContext);
        }
        catch (Exception ex)
        {
          Log.println(0, "ProcessInstanceProxy.commit: " + ex);
        }
        inEditMode = false;
        privateProcDefProx = null;
        setProcInstStruct(null);
        ServerOperationFailed sof = new ServerOperationFailed(18315, e);
        Log.println(0, "ProcessInstanceProxy.commit: " + sof);
        
         throw sof;
      }
      Log.println(2, "ProcessInstanceProxy.commit(): Completed");
    }
  }

  private void packPiStructCache(long tenantId)
  {
    // Asks the shared cache to pack itself and, for each id it reports, posts a synthetic Modify
    // notification through the server proxy.
    List listOfIds = piStructCache().pack();
    if (listOfIds != null)
    {
      for (int i = 0; i < listOfIds.size(); i++)
      {
        SQNotificationData nd = new SQNotificationData();
        nd.eventType = NotificationTypeEnum.Modify.value();
        nd.eventClass = NotificationClassEnum.Any.value();
        nd.procInstId = ((Long)listOfIds.get(i)).longValue();
        // Note: Sequence Id is set to max value
        nd.sequenceId = Integer.MAX_VALUE;
        nd.objectType = NotificationClassEnum.ProcessInstance.value();
        nd.receivedTime = System.currentTimeMillis();
        // The tenant of the struct being cached is reused for each posted event.
        nd.tenantId = tenantId;

        userAgentProxy.getServerProxy().postEvent(nd);

      }
    }


  }

 /**
  * Implements ProcessInstance#cancel
   *
   * The edit lock must be held on the process-instance for this to work.
   */
  public void cancel() throws RemoteException, ServerOperationFailed
  {

    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.cancel(): Started");
      // Checked outside any try, so a missing edit lock surfaces as 18313 directly.
      if(!inEditMode) 
      {
        ServerOperationFailed sof = new ServerOperationFailed(18313);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.cancel: " + sof);
        
        throw sof;
      }
      // A private definition is built when none is held so comboCancel has an object to call on.
      if (privateProcDefProx == null)
      {
        privateProcDefProx = getPrivateProcessDefinition();
      }
      // The server lock is released before local state is cleared; if that call throws, the proxy
      // stays in edit mode.
      privateProcDefProx.comboCancel(_processInstanceId, _clientContext);
      resetInternalState();
      deletedActivityId.removeAllElements();
      modifiedActivityId.removeAllElements();
      deletedTimerInstId.removeAllElements();
      ignoredTimerInstId.removeAllElements();
      addActivityId.removeAllElements();
      procEditStruct.actDeactState=new ActDeactStateStruct[0];  
      procEditStruct.processStructureModified = false;
      procEditStruct.dataSetModified = false;
      privateProcDefProx = null; // set back to null
      inEditMode = false;
      Log.println(2, "ProcessInstanceProxy.cancel(): Completed");
    }
  }

  public ProcessMigrationResult migrateProcess(ProcessMigrationResult prmr, long newDefinitionId, boolean markAsError)
    throws java.rmi.RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.migrateProcess(" + newDefinitionId + ", " + markAsError + "): Started");

      // Made this method more recoverable. If any exception is encountered, the method would
      // return the MigrationProcessResults object with an entry in the "add" and "exception" list.
      // Program will end gracefully.

      ProcessMigrationResultImpl prmrImpl = (ProcessMigrationResultImpl) prmr;

      // Phase one takes a temporary structural lock through piEdit; if that fails the instance is
      // recorded as failed using getAllDetails, which can itself throw out of this method.
      try
      {
        if (inEditMode || inEnactmentEditMode)
        {
          ServerOperationFailed sof = new ServerOperationFailed(18320);
          sof.setParam(0, _processInstanceId);
          throw sof;
        }
        int latestSeqId= userAgentProxy.piEdit(_processInstanceId, _clientContext,false);
        invalidateIfStale(latestSeqId);
        inEditMode=true;
      }
      catch(Exception e)
      {
        ModelException me = new ModelException(e);
        prmrImpl.addProcess(getAllDetails(), false, me);
        Log.println(2, "ProcessInstanceProxy.migrateProcess(): Completed");
        return prmrImpl;
      }

      ModelException me = null;
      try
      {
        Log.println(2, "ProcessInstanceProxy.getAllDetails");
        // Returns from inside this try still run the finally at the end, which releases the
        // temporary lock while inEditMode is set.
        fetchFromServer();
        ProcessInstanceStruct pis = getProcInstStruct();


        // Nothing to migrate without a process instance struct
         if(pis == null){
          Log.println(2, "ProcessInstanceProxy.migrateProcess(): Completed");
          return prmrImpl;
         }
        // NestedProcess Type instances cannot be migrated

        if(pis.typeId == 1L )
          {
            me=new ModelException(31509);
            me.setParam(0,"migrateProcess");
            prmrImpl.addProcess(getAllDetails(),false,me);
             Log.println(2, "ProcessInstanceProxy.migrateProcess(): Completed");
            return prmrImpl;


           }
      /*
        * if current procDef is same as the newDefinitionId, both are same 
        * version
      */

      if (pis.processDefinitionId == newDefinitionId)
      {
        // Same definition: reported as success without any change.
        prmrImpl.addProcess(pis, true, null);
        Log.println(2, "ProcessInstanceProxy.migrateProcess(): Completed");
        return prmrImpl;
      }
      // Check whether the any Running Actiity Instance exist
      long[] actIds = getRunningActivityIds(pis);
      long consumerId = -1;

      // An instance without any state 3 activity fails with 10237, and one with two same-type
      // activities sharing a label fails with 10234; both checks run before any definition is
      // loaded.
      String duplicateActivityName = isActivitynameUnique(pis);
      if (actIds == null)
      {
        me = new ModelException(10237L, "piId:" + pis.processInstanceId);
        prmrImpl.addProcess(pis, false, me);
        Log.println(2, "ProcessInstanceProxy.migrateProcess(): Completed");
        return prmrImpl;
      }
      else
      {
        // The first state 3 id is the activity named if conversion fails before
        // verifyAllActivityStates runs.
        consumerId = actIds[0];
      }

      if (duplicateActivityName != null)
      {
        me = new ModelException(10234L, " DuplicateActivityInstance:" + duplicateActivityName);
        prmrImpl.addProcess(pis, false, me);
        Log.println(2, "ProcessInstanceProxy.migrateProcess(): Completed");
        return prmrImpl;
      }

      ProcessDefinitionProxy pdProxy = getProcessDefinition();
      ProcessDefinitionStruct newPds = userAgentProxy.getProcessDefinitionStructFromServer(newDefinitionId, this._clientContext);
      ProcessDefinitionStruct oldPds=pdProxy.getAllDetails(_clientContext);
      ProcessEditStruct peds = null;
      ProcessInstanceStruct npis = null;
      try
      {
        // The converter maps the current instance onto the new definition; verifyAllActivityStates
        // then checks that each activity that was in state 3 still exists in state 3 in the
        // converted struct, yielding -1 when all do.
        StructerConverter stcv = new StructerConverter(null, pis, pdProxy, userAgentProxy, null);
        peds = stcv.getProcessEditStruct(newPds,oldPds);
        consumerId = verifyAllActivityStates(actIds, peds.procInstStruct, 3);
        // The converted instance is committed when all states carry over, or regardless when
        // markAsError is set; otherwise it is reported as failed with 10235 and the unconverted
        // struct.
        if (consumerId == -1 || markAsError)
        {
          // For user Processes the reset activity for Voting Nodes are calculated.
            ArrayList resetActivities = new ArrayList();
            for(int i=0;i<actIds.length;i++){
                ActivityInstanceStruct ais= getActivity(actIds[i]);
                // For type 10 activities the voting specifications of the old and new definitions,
                // matched by exact label, are parsed from UTF-8 private data; when they differ the
                // instance id goes into resetActivityId. A label missing from either definition
                // leaves a null definition, and the resulting exception lands in the catch below
                // as 10236.
                if(ais.getTypeId()==10L){
                    ActivityDefinitionStruct newAds=null;
                    ActivityDefinitionStruct[] newAdsArray=newPds.activityDefinitions;
                    for(int j=0;j<newAdsArray.length;j++){
                        if(newAdsArray[j].label.compareTo(ais.getActivityLabel())==0){
                            newAds=newAdsArray[j];
                            break;
                       }
                    }
                    VotingSpecDPD newVotingSpec=(VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(newAds.privateData,"UTF-8"));
                    ActivityDefinitionStruct oldAds=null;
                    ActivityDefinitionStruct[] oldAdsArray=oldPds.activityDefinitions;
                    for(int k=0;k<oldAdsArray.length;k++){
                        if(oldAdsArray[k].label.compareTo(ais.getActivityLabel())==0){
                            oldAds=oldAdsArray[k];
                            break;
                       }
                    }
                    VotingSpecDPD oldVotingSpec=(VotingSpecDPD)VotingSpecDPD.convertFromXML(new String(oldAds.privateData,"UTF-8"));
                    if(!newVotingSpec.equals(oldVotingSpec))resetActivities.add(new Long(ais.getActivityInstanceId()));
                }
            }
            peds.resetActivityId=new long[resetActivities.size()];
            for(int i=0;i<resetActivities.size();i++){
                peds.resetActivityId[i]=((Long)resetActivities.get(i)).longValue();
            }
          // Commits the converted edit struct together with the reset list.
          npis =  userAgentProxy.piCommitForMulipleEdit(_processInstanceId, peds, _clientContext);
		  // Modify the npis
		  if(consumerId!=-1)
          {
           // A state mismatch committed under markAsError is then marked as error on the server
           // and the marked struct is reported; a failure to mark is added to the exception's
           // parameters instead.
           me=new ModelException(10235L," ActivityInstanceId: "+consumerId);
          if(markAsError)
          {
            try
            {
              ProcessInstanceStruct ePis = markAsError(_processInstanceId,consumerId,me);
              npis=ePis;
            }
            catch(Exception e1)
            {
              me.setParam(1,e1.toString());
            }
          }
          prmrImpl.addProcess(npis,false,me);
        }
        else
        {
          prmrImpl.addProcess(npis, true, null);
        }
        }
        else
        {
        me=new ModelException(10235L," ActivityInstanceId: "+consumerId);
        prmrImpl.addProcess(pis,false,me);
        Log.println(2, "ProcessInstanceProxy.migrateProcess(): Completed");
        return prmrImpl;
        }
       // Reset the View Data for this ProcessInstance
       resetInternalState();
       // The committed or error-marked struct replaces the cached one, after packing, so other
       // proxies see the migrated instance.
       piStructCache().removeStructFromCache(_processInstanceId);
       packPiStructCache(npis.tenantId);
       piStructCache().cache(_processInstanceId, npis);
       // Cleared here so the finally block does not call piCancel after a completed migration.
       inEditMode=false;     
      }
      catch (Exception e)
      {
        // Any failure is recorded as 10236 with the instance id; with markAsError the instance is
        // also marked on the server, and success there clears inEditMode so the finally skips the
        // cancel.
        e.printStackTrace();
        me = new ModelException(10236, e);
        me.setParam(0, "ProcInstId=" + this._processInstanceId);
        ProcessInstanceStruct ePis = pis;
        if (markAsError)
        {
          try
          {
            ePis = markAsError(_processInstanceId, consumerId, me);
            inEditMode=false;
          }
          catch(Exception e1)
          {
            me.setParam(1, e1.toString());
          }
        }
        prmrImpl.addProcess(ePis, false, me);
      }
      }
     finally
      {
       // Releases the temporary lock whenever a path left it set; errors from piCancel are ignored
       // and the flag is cleared regardless.
       if(inEditMode)
       {
         try
         {
           userAgentProxy.piCancel(_processInstanceId,_clientContext, false);
        }
        catch(Exception e)
        {
        }
        finally
         {
            inEditMode=false;
         }
       }
     }
      Log.println(2, "ProcessInstanceProxy.migrateProcess(): Completed");
      return prmrImpl;
    }
  }
 

  /**
   * Verifies the state of the given activity instances.
   * @param actId activity instance ids to check
   * @param pis process instance struct holding the activities
   * @param expectedState state every activity must have
   * @return the last activity id not found or not in the expected state, or -1
   */

  private static long verifyAllActivityStates(long[] actId, ProcessInstanceStruct pis, int expectedState)
  {
    // Later failures overwrite earlier ones, so the last failing id is returned. Example: ids [5,
    // 8] with 5 in state 3 and 8 in state 4 return 8 for expected state 3; with 8 absent from pis
    // they also return 8; with both in state 3 they return -1.
    long returnActId = -1;
    for (int i = 0; i < actId.length; i++)
    {
      boolean found = false;
      for (int j = 0; j < pis.activities.length; j++)
      {
        if (actId[i] == pis.activities[j].getActivityInstanceId())
        {
          found = true;
          if (pis.activities[j].getState() != expectedState)
          {
            returnActId = actId[i];
          }
          break;
        }
      }
      if (!found) returnActId = actId[i];
    }
    return returnActId;
  }

  /**
   * Check for siblings with the same Name for the same type
   * @param pis process instance struct to check
   * @return the duplicated label, or null if all labels are unique
   */

  private static String isActivitynameUnique(ProcessInstanceStruct pis)
  {
    // Compares each pair of distinct instances and returns the first label shared by two instances
    // of the same type; the same label on different types does not count. Example: two type 2
    // instances labelled Review return Review.
    for (int i = 0; i < pis.activities.length; i++)
    {
      ActivityInstanceStruct ais = pis.activities[i];
      for (int j = 0; j < pis.activities.length; j++)
      {
        if (ais.getActivityInstanceId() == pis.activities[j].getActivityInstanceId()) continue;
        if ((ais.getActivityLabel().equals(pis.activities[j].getActivityLabel()))
            && (ais.getTypeId() == pis.activities[j].getTypeId())) { return ais.getActivityLabel(); }
      }
    }
    return null;
  }

  private static long[] getRunningActivityIds(ProcessInstanceStruct pis)
  {
    // Collects ids of activities in state 3 in array order; returns null, not an empty array, when
    // there are none, which migrateProcess reports as failure 10237.
    long[] actIds = null;
    Vector runningActivityList = new Vector();
    for (int i = 0; i < pis.activities.length; i++)
    {
      if (pis.activities[i].getState() == 3)
      {
        runningActivityList.add(new Long(pis.activities[i].getActivityInstanceId()));
      }
    }

    if (runningActivityList.size() > 0)
    {
      actIds = new long[runningActivityList.size()];
      for (int i = 0; i < runningActivityList.size(); i++)
        actIds[i] = ((Long)runningActivityList.get(i)).longValue();
    }
    return actIds;
  }
  /**
   * Util method to mark a PI as error
   */
  ProcessInstanceStruct markAsError(long piId,long consumerId, Exception exception)throws Exception
  {
    // Marks this proxy's instance as error on the server and caches the returned struct after
    // packing, so other proxies pick up the error state.
    ProcessInstanceStruct epis = userAgentProxy.markProcessAsError(_processInstanceId,consumerId,exception);
    packPiStructCache(epis.tenantId);
    piStructCache().cache(_processInstanceId, epis);
    return epis;

  }

 /** 
 * isLockedForEdit 
 * @param clientContext 
 */  
  
  public boolean isLockedForEdit(String clientContext) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      // Asks the server with the caller's client context, which can differ from this proxy's own.
      return userAgentProxy.piIsLockedForEdit(_processInstanceId, clientContext); 
    }
  }

  public boolean  isInStructuralEditMode(String clientContext) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      // Answers from the local flag only, without asking the server.
      return inEditMode;
    }

  }  
 
  public boolean isLockedForEnactmentEdit() throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      return inEnactmentEditMode;
    }
  }

  /** Implements ProcessInstance#start. */

  public void start()
                throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.start(): Started");
      // Enactment calls are refused during either edit session with 18320. Unlike abort, suspend
      // and resume, start leaves the held struct in place afterwards.
      if(inEditMode || inEnactmentEditMode) {
        ServerOperationFailed sof = new ServerOperationFailed(18320);
        sof.setParam(0, _processInstanceId);
       Log.println(0, "ProcessInstanceProxy.start: " + sof);
       
       throw sof;
      }
      userAgentProxy.piStart(_processInstanceId, _clientContext) ;
      Log.println(2, "ProcessInstanceProxy.start(): Completed");
    }
  }

  /** Implements ProcessInstance#abort */
  public void abort()
              throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.abort(): Started");
      if(inEditMode || inEnactmentEditMode) 
      {
        ServerOperationFailed sof = new ServerOperationFailed(18320);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.abort: " + sof);
        
        throw sof;
      }
      userAgentProxy.piAbort(_processInstanceId, _clientContext);
      // Local data is dropped after the server call returns, so the next read sees the aborted
      // state; if the call throws, the held struct stays.
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      Log.println(2, "ProcessInstanceProxy.abort(): Completed");
    }
  }

  /** Implements ProcessInstance#suspend. */
  public void suspend()
               throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.suspend(): Started");
      if(inEditMode || inEnactmentEditMode) 
      {
        ServerOperationFailed sof = new ServerOperationFailed(18320);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.suspend: " + sof);
        
       throw sof;
      }
      userAgentProxy.piSuspend(_processInstanceId, _clientContext);
      // Same pattern as abort: forward, then drop local and cached copies.
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      Log.println(2, "ProcessInstanceProxy.suspend(): Completed");
    }
  }

  /** Implements ProcessInstance#resume */
  public void resume() throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.resume(): Started");
      if(inEditMode || inEnactmentEditMode) 
      {
        ServerOperationFailed sof = new ServerOperationFailed(18320);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.resume: " + sof);
        
        throw sof;
      }
      userAgentProxy.piResume(_processInstanceId, _clientContext);
      // Same pattern as abort and suspend.
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      Log.println(2, "ProcessInstanceProxy.resume(): Completed");
    }
  }

  /** Implements ProcessInstance#getAllDetails */
  public ProcessInstanceStruct getAllDetails() throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.getAllDetails(): Started");
      // Returns the working struct object itself; during an edit that is the private clone with
      // its uncommitted changes.
      fetchFromServer();
      Log.println(2, "ProcessInstanceProxy.getAllDetails(): Completed");
      return this.getProcInstStruct();
    }
  }

  /** Implements ProcessInstance#getChoiceArrowInstances.
  * @param activityId source activity instance id
  * @return the arrow instances leaving the activity
  */

  public ArrowInstanceStruct[] getChoiceArrowInstances(long activityId)
                        throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.getChoiceArrowInstances(" + activityId + "): Started");
      fetchFromServer();
      // Two passes over the arrows, one to size the result and one to fill it, keep the array
      // exact. Example: arrows leaving activities 7, 9 and 7 give a two-element result for
      // activity 7, in array order.
      ArrowInstanceStruct arrows[] = getProcInstStruct().arrows;
      int activityArrowCount = 0;
      for (int i=0; i<arrows.length; i++)
      if (arrows[i].srcActivityInstanceId == activityId) activityArrowCount++;
      ArrowInstanceStruct ais[] = new ArrowInstanceStruct[activityArrowCount];
      int j = 0;
      for (int i=0; i<arrows.length; i++)
      if (arrows[i].srcActivityInstanceId == activityId) ais[j++] = arrows[i];
      Log.println(2, "ProcessInstanceProxy.getChoiceArrowInstances(): Completed");
      return ais;
    }
  }

  /** Implements ProcessInstance#makeChoice */
  public void makeChoice(long activityId, long arrowId, long duration)
              throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.makeChoice(" + activityId + ", " + arrowId + ", " + duration + "): Started");
      if(inEditMode || inEnactmentEditMode) 
      {
        ServerOperationFailed sof = new ServerOperationFailed(18320);
        sof.setParam(0, this._processInstanceId);
        Log.println(0, "ProcessInstanceProxy.makeChoice: " + sof);
        
        throw sof;
      }
      // The choice is forwarded with the duration, then local and cached copies are dropped so the
      // next read refetches.
      userAgentProxy.piMakeChoice(_processInstanceId, activityId, arrowId, _clientContext, duration);
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      Log.println(2, "ProcessInstanceProxy.makeChoice(): Completed");
    }
  }

  /**
   * Implements ProcessInstance#subProcessWorkItem
   *
   * The edit lock must not be held on the process-instance for this to work.
   */
  public long subProcessWorkItem(long subProcDefId, long workItemId, MapElement[] dataMap)
              throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.subProcessWorkItem(" + subProcDefId + ", " + workItemId + "): Started");
      // Only a structural edit blocks this call; it is allowed during an enactment edit, and no
      // local data is dropped.
      if(inEditMode) 
      {
        ServerOperationFailed sof = new ServerOperationFailed(18320);
        sof.setParam(0, this._processInstanceId);
        Log.println(0, "ProcessInstanceProxy.subProcessWorkItem: " + sof);
        
         throw sof;
      }
      Log.println(2, "ProcessInstanceProxy.subProcessWorkItem(): Completed");
      return userAgentProxy.piSubProcessWorkItem(_processInstanceId, subProcDefId, workItemId, dataMap, _clientContext);
    }
  }

  /**
   * Implements ProcessInstance#setProcessDataSetElements
   *
   */
  public void setProcessDataSetElements( NameValueStruct avl[])
                 throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.setProcessDataSetElements(): Started");
      // Accepted in either edit session; the changes stay in the working struct until one of the
      // commits sends them.
      if(!inEnactmentEditMode && !inEditMode)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10043);
        Log.println(0, "ProcessInstanceProxy.setProcessDataSetElements: " + sof);
        
        throw sof;
      }
      fetchFromServer();
      NameValueSet nvs = null;
      // With enableNameValueSet the struct's own set is edited in place; otherwise the data set
      // bytes are decoded into a temporary set and re-encoded below.
      if(getProcInstStruct().enableNameValueSet){
        nvs = getProcInstStruct().nameValueSet;
      }else{
        nvs = userAgentProxy.convertFromByteArrayOrXML(getProcInstStruct().dataSet.value);
      }
      for(int i = 0; i < avl.length; i++)
      {
        // Check the type compatibility for the setting
        NameValueStruct nv = nvs.get(avl[i].name);
        // A type different from the existing item's is refused with 10045; items earlier in avl
        // have already been applied to nvs by then.
        if((nv != null) && (nv.ve.type != avl[i].ve.type) )
        {
          ServerOperationFailed sof = new ServerOperationFailed(10045);
          throw sof;
        }

        // only modify when a different value is set
        if(nv == null || ((nv.ve.value != null) || (avl[i].ve.value != null)) && 
               (nv.ve.value == null || !nv.ve.value.equals(avl[i].ve.value)))
        {
          // Reached when the item is new or the values differ with at least one side non-null.
          // Example: null to null and a to a are skipped; null to b and a to null are written.
          nvs.modify(avl[i].name, avl[i].ve.value, avl[i].ve.type);
        }
      }
      // Only the byte form needs writing back, because the set form was edited in place.
      if(!getProcInstStruct().enableNameValueSet){
        getProcInstStruct().dataSet.value = userAgentProxy.convertToByteArrayOrXML(nvs);
      }
      udaVariableCache=null;
      procEditStruct.dataSetModified = true;
      Log.println(2, "ProcessInstanceProxy.setProcessDataSetElements(): Completed");
     }
  }

  /**
   * Implements getAllProcessDataSetElements.
   */
  public NameValueStruct[] getAllProcessDataSetElements() throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.getAllProcessDataSetElements(): Started");
      // Returns the cached array when one exists, the same array on each call until something
      // clears it.
      if(udaVariableCache!=null){
        Log.println(2, "ProcessInstanceProxy.getAllProcessDataSetElements(): Completed");
        return udaVariableCache;
      }
      Log.println(2, "ProcessInstanceProxy.getAllProcessDataSetElements");
      fetchFromServer();
      NameValueSet nvs = null;
      if(getProcInstStruct().enableNameValueSet){
        // A struct with enableNameValueSet but no set yields an empty result rather than failing.
        if(getProcInstStruct().nameValueSet!=null){
          nvs=getProcInstStruct().nameValueSet;
        }else{
          nvs=new NameValueSet();
        }
      }else{
        nvs = userAgentProxy.convertFromByteArrayOrXML(getProcInstStruct().dataSet.value);
      }
      udaVariableCache=nvs.getAll();
      Log.println(2, "ProcessInstanceProxy.getAllProcessDataSetElements(): Completed");
      return udaVariableCache;
    }
  }
 
  /**
   * Implements ProcessInstance#getAttachments.
   *
   * Hand over all attachments of this process instance.
   */
  public NameValueStruct[] getAttachments() throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.getAttachments(): Started");
      fetchFromServer();
      NameValueSet nvSet = new NameValueSet();
      NameValueStruct[] nvStr = null;
      // Attachments are loaded from the server once and kept in procEditStruct.attachments, which
      // addAttachment and deleteAttachment replace and resetInternalState clears; a null server
      // reply caches an empty list.
      if(procEditStruct.attachments == null)
      {
        nvStr = userAgentProxy.piGetAttachments(_processInstanceId, _clientContext);
        if(nvStr != null)
        {
          int pos = nvStr.length ;
          for (int i=0; i < pos; i++)
             nvSet.add(nvStr[i]);
        }
        procEditStruct.attachments = nvSet.nameValues ;
      }
      else
        nvSet.nameValues = procEditStruct.attachments ;
      Log.println(2, "ProcessInstanceProxy.getAttachments(): Completed");
      return nvSet.getAll();
    }
  }

  /**
   * Implements ProcessInstance#addAttachment.
   *
   * Requires edit or enactment edit mode.
   * Fails if an attachment with the same name already exists.
   */
  public void addAttachment(String attachmentName, String attachmentPath)
                     throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.addAttachment(" + attachmentName + ", " + attachmentPath + "): Started");
      try
      {
        NameValueSet nvSet = new NameValueSet();
        NameValueStruct[] nvStr = null;
        // Either edit session is accepted. Exceptions thrown in this try, including the checks,
        // reach the caller as the cause of 10023.
        if(!inEnactmentEditMode && !inEditMode)
        {
           ServerOperationFailed sof = new ServerOperationFailed(10043);
          Log.println(0, "ProcessInstanceProxy.addAttachment: " + sof);
          
          throw sof;
        }

        fetchFromServer();
        // getAttachments takes the same lock again, which Java monitors allow for the thread
        // already holding it.
        nvStr=getAttachments();
        int pos = nvStr.length;
        for(int i=0;i<pos;i++)
        {
          // Names are compared exactly with compareTo; a duplicate fails with 10461 naming it.
          if( attachmentName.compareTo(nvStr[i].name) == 0 )
          {
             ServerOperationFailed sof = new ServerOperationFailed(10461,attachmentName);
            throw sof;
          }
          nvSet.add(nvStr[i]);
        }
        // The path is stored as the value with type 1, appended after the existing attachments.
        NameValueStruct nve = new NameValueStruct();
        nve.name = attachmentName;
        nve.ve.value = attachmentPath;
        nve.ve.type = 1;
        nvSet.add(nve);
        procEditStruct.attachments = nvSet.nameValues ;
        procEditStruct.dataSetModified = true;
      }
      catch(Exception ex)
      {
          ServerOperationFailed sof = new ServerOperationFailed(10023,ex);
          Log.println(0, "ProcessInstanceProxy.addAttachment: " + ex);
         
          throw sof;
      }
      Log.println(2, "ProcessInstanceProxy.addAttachment(): Completed");
    }
  }


  /**
   * Implements ProcessInstance#deleteAttachment
   *
   * Requires edit or enactment edit mode.
   * Fails if no attachment with the given name exists.
   */
  public void deleteAttachment(String attachmentName)
                        throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.deleteAttachment(" + attachmentName + "): Started");
      try
      {
        NameValueSet nvSet = new NameValueSet();
        NameValueStruct[] nvStr = null;
        if(!inEnactmentEditMode && !inEditMode)
        {
           ServerOperationFailed sof = new ServerOperationFailed(10043);
          Log.println(0, "ProcessInstanceProxy.deleteAttachment: " + sof);
          
           throw sof;
        }

        fetchFromServer();
        nvStr = getAttachments();
        // Attachments before the match are copied in this loop and those after it in the next,
        // dropping only the first entry with that exact name. Example: [a, b, c] minus b gives [a,
        // c]; a missing name fails with 10024.
        int pos = -1;
        for(int i=0;i<nvStr.length;i++)
        {
          if( attachmentName.compareTo(nvStr[i].name) == 0 )
          {
             pos = i;
             break;
          }
          nvSet.add(nvStr[i]);
        }
        if(pos == -1)
        {
            ServerOperationFailed sof2 = new ServerOperationFailed(10024);
            sof2.setParam(0, attachmentName);
  
            throw sof2;
        }
        for(int i=pos+1;i<nvStr.length;i++) 
          nvSet.add (nvStr[i]);
        procEditStruct.attachments = nvSet.nameValues ;
        procEditStruct.dataSetModified = true;

      }
      catch(Exception ex)
      {
          ServerOperationFailed sof = new ServerOperationFailed(10024,ex);
          Log.println(0, "ProcessInstanceProxy.deleteAttachment: " + ex);
          
          throw sof;
      }
      Log.println(2, "ProcessInstanceProxy.deleteAttachment(): Completed");
    }
  }

  /**
  * Implements ProcessInstance#activateActivityInstance.
  *
  * Outside edit mode the change is sent to the server at once; in edit mode
  * it is recorded and sent on commit.
  */
  public void activateActivityInstance(long activityInstanceId)
                                throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.activateActivityInstance(" + activityInstanceId + "): Started");
      boolean actFound = false;
      try
      {
        // Exceptions thrown here, including the not-found and state checks, reach the caller as
        // the cause of 10055.
        fetchFromServer();

        int len = getProcInstStruct().activities.length;
        ActivityInstanceStruct ais = null;
        for (int i = 0; i < len; i++)
        {
          if (activityInstanceId == getProcInstStruct().activities[i].getActivityInstanceId()) {
            ais = getProcInstStruct().activities[i];
            actFound = true;
            break;
          }
        }

        if (!actFound)
        {
          ServerOperationFailed sof = new ServerOperationFailed(10015);
          Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + sof);
          
          throw sof;
        }

        // Instances in state 3 or 4 are refused with 10052; these are exactly the states
        // deactivateActivityInstance requires.
        if(ais.getState() == 3 || ais.getState() == 4) {
            ServerOperationFailed sof = new ServerOperationFailed(10052);
            Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + sof);
            
            throw sof;
        }

        // Need to find type of activity from the interface definition. there is no
        // such type information with activity instance struct.
        
        ActivityDefinitionStruct ads = null;
        // Type 14 instances have no definition, so the definition check is skipped for them;
        // otherwise it comes from the private definition during a structural edit and from
        // getPrivateProcessDefinition outside it, and type 4 definitions are refused with 10051.
        if(ais.getTypeId() != 14L){
          if (!inEditMode) {
            ProcessDefinitionProxy pdProxy = getPrivateProcessDefinition();
            ads = pdProxy.getActivityDefinition(ais.getActivityDefinitionId());
          }
          else
            ads = privateProcDefProx.getActivityDefinition(ais.getActivityDefinitionId()); 

          if (ads.activityTypeId == 4L) 
          {
            ServerOperationFailed sof = new ServerOperationFailed(10051);
            Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + sof);
            
            throw sof;
          }
        }
        ActDeactStateStruct actDeactStruct=null;
        // Outside a structural edit, including during an enactment edit, the request goes to the
        // server at once and local and cached copies are dropped.
        if(!inEditMode)
        {
          actDeactStruct=new ActDeactStateStruct();
          actDeactStruct.actInstId        =     activityInstanceId;
          actDeactStruct.state            =     HistoryEventCodeValues.getFromInt(1).value();
          actDeactStruct.eventType        =     "__EditActivate";
          userAgentProxy.piActivateDeactivateNode(_processInstanceId,  actDeactStruct);
          resetInternalState();
          piStructCache().removeStructFromCache(_processInstanceId);
        }else {    
          // Inside a structural edit one pending entry is kept per instance: an existing entry
          // just gets its event type rewritten, else a new one is appended. Example: pending [7
          // deactivate] plus activate 7 gives [7 activate]; activate 9 then grows it to two
          // entries.
          int actDeactlen=0;
          if(procEditStruct.actDeactState!=null)actDeactlen=procEditStruct.actDeactState.length;
          // this step is for coping previous edit if any
          for(int i=0;i<actDeactlen;i++){
            if(procEditStruct.actDeactState[i].actInstId==activityInstanceId){
              procEditStruct.actDeactState[i].eventType="__EditActivate";
              actDeactStruct=procEditStruct.actDeactState[i];
              break;
            }
          }
          if(actDeactStruct==null){
            actDeactStruct=new ActDeactStateStruct();
            actDeactStruct.actInstId        =     activityInstanceId;
            actDeactStruct.state            =     HistoryEventCodeValues.getFromInt(1).value();
            actDeactStruct.eventType        =     "__EditActivate";
            ActDeactStateStruct[] actDeactState=new ActDeactStateStruct[actDeactlen+1];
            for(int i=0;i<actDeactlen;i++)
              actDeactState[i]=procEditStruct.actDeactState[i];
            actDeactState[actDeactlen]=actDeactStruct;
            procEditStruct.actDeactState=actDeactState;
          }
          procEditStruct.processStructureModified = true;
        }
      }
      catch (Exception ex)
      {
            ServerOperationFailed sof = new ServerOperationFailed(10055, ex);
            Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + ex);
            
            throw sof;
      }
      Log.println(2, "ProcessInstanceProxy.activateActivityInstance(): Completed");
    }
  }

  /**
  * Implements ProcessInstance#deactivateActivityInstance.
  *
  * Outside edit mode the change is sent to the server at once; in edit mode
  * it is recorded and sent on commit.
  */
  public void deactivateActivityInstance(long activityInstanceId)
                                throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.deactivateActivityInstance(" + activityInstanceId + "): Started");
      boolean actFound = false;
      try
      {
        // Exceptions thrown here, including the checks below, reach the caller as the cause of
        // 10056.
        fetchFromServer();

        int len = getProcInstStruct().activities.length;
        ActivityInstanceStruct ais = null;
        for (int i = 0; i < len; i++)
        {
          if (activityInstanceId == getProcInstStruct().activities[i].getActivityInstanceId()) {
            ais = getProcInstStruct().activities[i];
            actFound = true;
            break;
          }
        }

        if (!actFound)
        {
          ServerOperationFailed sof = new ServerOperationFailed(10015);
          Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
          
          throw sof;
        }


        // Only states 3 and 4 are accepted; state 0 and any other state are refused with 10053
        // carrying the state's property key.
        if(ais.getState() == 0 ) {
          ServerOperationFailed sof = new ServerOperationFailed(10053,ActivityInstanceStateValues.getFromInt(ais.getState()).getPropertyKey());
          Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
          
          throw sof;
        }else if(ais.getState() != 3 && ais.getState() != 4){
          ServerOperationFailed sof = new ServerOperationFailed(10053,ActivityInstanceStateValues.getFromInt(ais.getState()).getPropertyKey());
          Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
          
          throw sof;
        }  

       // Need to find type of activity from the interface definition. there is no
       // such type information with activity instance struct.

        ActivityDefinitionStruct ads = null;

        // Unlike activation there is no type 14 shortcut, so the definition is always looked up.
        if (!inEditMode) {
          ProcessDefinitionProxy pdProxy = getPrivateProcessDefinition();
          ads = pdProxy.getActivityDefinition(ais.getActivityDefinitionId());
        }
        else
          ads = privateProcDefProx.getActivityDefinition(ais.getActivityDefinitionId());

        // Only definitions of types 2, 10, 7, 8 and 13 can be deactivated; others fail with 10054.
        if (ads.activityTypeId != 2L &&
              ads.activityTypeId != 10L &&
              ads.activityTypeId != 7L &&
              ads.activityTypeId != 8L &&
              ads.activityTypeId != 13L) 
        {
          ServerOperationFailed sof = new ServerOperationFailed(10054);
          Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
          
          throw sof;
        }
        ActDeactStateStruct actDeactStruct=null;
        // Sending and queuing follow activateActivityInstance with event type __EditDeActivate; a
        // later activate of the same instance rewrites the same pending entry.
        if(!inEditMode)
        {
          actDeactStruct=new ActDeactStateStruct();
          actDeactStruct.actInstId        =     activityInstanceId;
          actDeactStruct.state            =     HistoryEventCodeValues.getFromInt(1).value();
          actDeactStruct.eventType        =     "__EditDeActivate";
          userAgentProxy.piActivateDeactivateNode(_processInstanceId, actDeactStruct);
          resetInternalState();
          piStructCache().removeStructFromCache(_processInstanceId);
        }
        else 
        {
          int actDeactlen=0;
          if(procEditStruct.actDeactState!=null)actDeactlen=procEditStruct.actDeactState.length;
          // this step is for coping previous edit if any
          for(int i=0;i<actDeactlen;i++){
            if(procEditStruct.actDeactState[i].actInstId==activityInstanceId){
              procEditStruct.actDeactState[i].eventType="__EditDeActivate";
              actDeactStruct=procEditStruct.actDeactState[i];
              break;
            }
          }
          if(actDeactStruct==null){
           actDeactStruct=new ActDeactStateStruct();
           actDeactStruct.actInstId        =     activityInstanceId;
           actDeactStruct.state            =     HistoryEventCodeValues.getFromInt(1).value();
           actDeactStruct.eventType        =     "__EditDeActivate";
           ActDeactStateStruct[] actDeactState=new ActDeactStateStruct[actDeactlen+1];
           for(int i=0;i<actDeactlen;i++)
              actDeactState[i]=procEditStruct.actDeactState[i];
           actDeactState[actDeactlen]=actDeactStruct;
           procEditStruct.actDeactState=actDeactState;
          }
          procEditStruct.processStructureModified = true;
        }
      }
      catch (Exception ex)
      {
            ServerOperationFailed sof = new ServerOperationFailed(10056, ex);
            Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + ex);
            
            throw sof;
      }
      Log.println(2, "ProcessInstanceProxy.deactivateActivityInstance(): Completed");
    }
  }

  /**
   * Implements ProcessInstance#editForEnactment
   * Locks the process instance for enactment editing.
   * The process must not be on 'Edit Mode' in order to work this.
  */

  public void editForEnactment()
                 throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.editForEnactment(): Started");
      boolean piLocked = false;
      try
      {
        // Refused during either session with 10040, before the server lock is taken.
        if(inEnactmentEditMode || inEditMode) 
        {
          ServerOperationFailed sof = new ServerOperationFailed(10040);
          Log.println(0, "ProcessInstanceProxy.editForEnactment: " + sof);
          
          throw sof;
        }
        // Takes the enactment lock and uses the returned sequence id to discard an outdated copy,
        // then clones a struct shared with the cache exactly as edit does; no private definition
        // is involved.
        int newSeqNo = userAgentProxy.piEditForEnactment(_processInstanceId, _clientContext);
        piLocked = true;
        invalidateIfStale(newSeqNo);
        fetchFromServer();
        if (getProcInstStruct() == piStructCache().lookup(_processInstanceId))
        {
          setProcInstStruct(getProcInstStruct().cloneStruct());
          udaVariableCache=null;
        }
        inEnactmentEditMode = true;
      }
      catch (Exception ex)
      {
        // Releases the enactment lock if it was taken and clears local data; the caller gets
        // 10072.
        if (piLocked)
        {
          try
          {
            userAgentProxy.piCancelEditForEnactment(_processInstanceId, _clientContext);
            resetInternalState();
          }
          catch (Exception e)
          {
            Log.println(0, "ProcessInstanceProxy.editForEnactment: " + e);
          }
        }
        ServerOperationFailed sof = new ServerOperationFailed(10072, ex);
        Log.println(0, "ProcessInstanceProxy.editForEnactment: " + sof);
        
         throw sof;
      }
      Log.println(2, "ProcessInstanceProxy.editForEnactment(): Completed");
    }
  }
  /**
   * Implements ProcessInstance#commitEditForEnactment
   *
   * Sends all modifications to the process instance from the process
   * event-structure maintained in memory to the server and commits then.
   * The enactment edit lock must be held on the process-instance for this to work.
   */
  public void commitEditForEnactment()
                    throws RemoteException, ServerOperationFailed
  {

    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.commitEditForEnactment(): Started");
      // Checked before the try, so a missing session fails with 10043 directly.
      if(!inEnactmentEditMode)
      {
         ServerOperationFailed sof = new ServerOperationFailed(10043);
        Log.println(0, "ProcessInstanceProxy.commitEditForEnactment: " + sof);
        
        throw sof;
      }
      try
      {
        // Only dataSetModified triggers a server commit; without it the session is cancelled.
        // Changes that set only processStructureModified are therefore not sent by this method.
        if (procEditStruct.dataSetModified)
        {
          ProcessInstanceStruct newPIStruct = userAgentProxy.piCommitEditForEnactment(_processInstanceId, _clientContext,procEditStruct);
          if(inMultipleEditMode)
          {
            // In multiple-edit mode a converter is constructed from the edit struct and a clone of
            // the cached struct.
            ProcessInstanceStruct oldPis=piStructCache().lookup(_processInstanceId).cloneStruct();
            new StructerConverter(procEditStruct,oldPis,privateProcDefProx,userAgentProxy,modifiedArrowId);
          }  
          // The committed struct becomes the shared cache entry after packing.
          packPiStructCache(newPIStruct.tenantId);
          piStructCache().cache(_processInstanceId, newPIStruct);
        }
        else
          cancelEditForEnactment();
        resetInternalState();
        inEnactmentEditMode = false;
      }
      catch (Exception e)
      {
        Log.println(0, "ProcessInstanceProxy.commitEditForEnactment: " + e);
        
        try
        {
          // Best-effort release of the lock with errors ignored; the session is closed locally
          // either way and 18241 is thrown.
          cancelEditForEnactment();
        }
        catch (Exception ex)
        {
        }
        isEnactmentModified=false;
        inEnactmentEditMode = false;
        ServerOperationFailed sof = new ServerOperationFailed(18241,e);
        Log.println(0, "ProcessInstanceProxy.commitEditForEnactment: " + sof);
        
        throw sof;
      }
      Log.println(2, "ProcessInstanceProxy.commitEditForEnactment(): Completed");
    }
  }
  
  /**
   * Implements ProcessInstance#cancelEditForEnactment
   *
   * Releases the process instance for enactment edit. The enactment edit lock must be held on the process-instance for this to work.
   */
  public void cancelEditForEnactment()
                    throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {

      Log.println(2, "ProcessInstanceProxy.cancelEditForEnactment(): Started");
      
      if(!inEnactmentEditMode)
      {
         ServerOperationFailed sof = new ServerOperationFailed(10043);
        Log.println(0, "ProcessInstanceProxy.cancelEditForEnactment: " + sof);
        
        throw sof;
      }


      // The server lock is released first; local data and the flag are cleared only after that
      // call returns.
      userAgentProxy.piCancelEditForEnactment(_processInstanceId, _clientContext);
      resetInternalState();
      inEnactmentEditMode = false;
      Log.println(2, "ProcessInstanceProxy.cancelEditForEnactment(): Completed");
    }
  }

 /** Implements ProcessInstance#modifyDataSetDefinition.
  * @param dataSetDefinition the new data set definition
  */
  public void modifyDataSetDefinition(DataSetDefinitionStruct dataSetDefinition) throws RemoteException, ServerOperationFailed
  {
      synchronized(getSynchronizer())
      {
        Log.println(2, "ProcessInstanceProxy.modifyDataSetDefinition(): Started");
        assureEditMode();
        fetchFromServer();

        // The instance data set is rebuilt from the definition's elements and their values,
        // replacing its current items.
        NameValueSet nvs = new NameValueSet();
        for(int i=0; i < dataSetDefinition.elements.length; i++)
          nvs.add(dataSetDefinition.elements[i].name, dataSetDefinition.elements[i].id, dataSetDefinition.elements[i].value, dataSetDefinition.elements[i].type, dataSetDefinition.elements[i].attribute,dataSetDefinition.elements[i].extendedAttributes);
          
        if(getProcInstStruct().enableNameValueSet){
          getProcInstStruct().nameValueSet=nvs;
        }else{
          getProcInstStruct().dataSet.value = userAgentProxy.convertToByteArrayOrXML(nvs);
        }
        udaVariableCache=null;
        
        // Keep the initial values of the existing data items in the definition
        resetDataItemInitialValue(dataSetDefinition);

        // The instance set above was built before resetDataItemInitialValue ran, so it holds the
        // values as passed in, while the definition stored here carries the old values restored
        // for items whose name and type are unchanged.
        privateProcDefProx.setProcessDataSetDefinition(dataSetDefinition, _clientContext);

        procEditStruct.processStructureModified = true;

        Log.println(2, "ProcessInstanceProxy.modifyDataSetDefinition(): Completed");
      }
  }
  
  private void resetDataItemInitialValue(DataSetDefinitionStruct newDs)
  {
      // Get old process definition to check whether there is any change
      // between the ds and newds
      
      try
      {
          // Runs before setProcessDataSetDefinition, so getProcessDefinition, which returns the
          // private definition during an edit, still holds the previous data set definition.
          // Example: old amount of type int with value 10 and new amount of the same type with 0
          // gives 10; a new amount of another type keeps its own value. Exceptions are swallowed,
          // leaving newDs as far as it got.
          DataSetDefinitionStruct oldDs = getProcessDefinition().getDataSetDefinition();
          if (oldDs == null || newDs == null) return;
          // Loop through new ds
          for (int i = 0; i < newDs.elements.length; i++)
          {
              for (int k = 0; k < oldDs.elements.length; k++)
              {
                  // If the name and type is same
                  if (newDs.elements[i].name.equals(oldDs.elements[k].name) && newDs.elements[i].type == oldDs.elements[k].type)
                  {
                      // Copy over the old value
                      newDs.elements[i].value = oldDs.elements[k].value;
                      break;
                  }
              }
          }
      }
      catch(Exception e)
      {}
  }

  /** Implements ProcessInstance#modifyFormsList
  * @param activityDefinitionId id of the activity definition
  * @param formsList the new forms list
  */
  public void modifyFormsList( long activityDefinitionId, byte formsList[]) throws RemoteException, ServerOperationFailed
  {
      synchronized(getSynchronizer())
      {
        Log.println(2, "ProcessInstanceProxy.modifyFormsListr(" + activityDefinitionId + "): Started");
        try {
          // During the structural edit getProcessDefinition returns the private definition, so the
          // change lands there and reaches the server on commit; failures become 10065.
          assureEditMode();
          fetchFromServer();

          ProcessDefinitionProxy procDefProx = getProcessDefinition();
          ActivityDefinitionStruct ads = procDefProx.getActivityDefinition(activityDefinitionId);
          ads.formPath = formsList;
          procDefProx.modifyActivityDefinition(ads,_clientContext);
          procEditStruct.processStructureModified = true;

        }catch(Exception ex)
        {
          ServerOperationFailed sof = new ServerOperationFailed(10065,ex);
          Log.println(0, "ProcessInstanceProxy.modifyFormsList: " + ex);
         
          throw sof;
        }

        Log.println(2, "ProcessInstanceProxy.modifyFormsListr(): Completed");
    }

  }
 /** Implements ProcessInstance#modifyProcessInstanceOwners.
  * @param pis ProcessInstanceStruct
  */
  public void modifyProcessInstanceOwners(ProcessInstanceStruct pis) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.modifyProcessInstanceOwners(): Started");
      // Either session is accepted; the copied fields count as data changes, so both commit paths
      // send them.
      if(!inEditMode && !inEnactmentEditMode) 
      {
        ServerOperationFailed sof = new ServerOperationFailed(18313);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.modifyProcessInstanceOwners: " + sof);
        
        throw sof;
      }

      fetchFromServer();
      getProcInstStruct().label                = pis.label;
      getProcInstStruct().priority             = pis.priority;
      getProcInstStruct().title                = pis.title;
      getProcInstStruct().description          = pis.description;
      getProcInstStruct().owners               = pis.owners;

      procEditStruct.dataSetModified = true;

      Log.println(2, "ProcessInstanceProxy.modifyProcessInstanceOwners(): Completed");
    }
  }

 /** Implements ProcessInstance#modifyProcessInstanceValues.
  * @param pis ProcessInstanceStruct
  */
  public void modifyProcessInstanceValues(ProcessInstanceStruct pis) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.modifyProcessInstanceValues(): Started");
      // Same as modifyProcessInstanceOwners, but copies the parent process URI instead of the
      // owners.
      if(!inEditMode && !inEnactmentEditMode) 
      {
         ServerOperationFailed sof = new ServerOperationFailed(18313);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.modifyProcessInstanceValues: " + sof);
        
        throw sof;
      }

      fetchFromServer();
      getProcInstStruct().label                = pis.label;
      getProcInstStruct().priority             = pis.priority;
      getProcInstStruct().title                = pis.title;
      getProcInstStruct().description          = pis.description;
      getProcInstStruct().parentProcessURI     = pis.parentProcessURI;

      procEditStruct.dataSetModified = true;

      Log.println(2, "ProcessInstanceProxy.modifyProcessInstanceValues(): Completed");
  }
}
 /**
  * Implements ProcessInstance#modifyProcessInstanceProperties
  *
  */  
  public void modifyProcessInstanceProperties(ProcessInstanceAVLElement[] avl) throws RemoteException, ServerOperationFailed
  {
      synchronized(getSynchronizer())
       {
         Log.println(2, "ProcessInstanceProxy.modifyProcessInstanceProperties(): Started");
         try
         {
            // Structural edit only. Field id 4 is parsed as an int priority and 6, 7, 8 and 10
            // copy label, title, description and parent process URI; other ids are ignored. A
            // non-numeric priority throws, leaving earlier entries applied, and surfaces as 10072.
            assureEditMode();
            fetchFromServer();
            for(int i=0; i < avl.length; i++)
            {
                // User should pass the correct type value to be set.
                switch(avl[i].fieldId.value())
                {
                  case 4 :
                              getProcInstStruct().priority = Integer.parseInt(avl[i].ve.value);
                              break;
                  case 6 :
                              getProcInstStruct().label = avl[i].ve.value;
                              break;
                  case 7 :
                              getProcInstStruct().title = avl[i].ve.value;
                              break;
                  case 8 :
                              getProcInstStruct().description = avl[i].ve.value;
                              break;
                  case 10 :
                              getProcInstStruct().parentProcessURI = avl[i].ve.value;
                              break;
                  default :
                              break;
                }
            }
            procEditStruct.dataSetModified = true;

          }
         catch(Exception ex)
          {
            ServerOperationFailed sof = new ServerOperationFailed(10072, ex);
            Log.println(0, "ProcessInstanceProxy.modifyProcessInstanceProperties: " + ex);
            
            throw sof;
          }
         Log.println(2, "ProcessInstanceProxy.modifyProcessInstanceProperties(): Completed");
      }
}


/**
  * Return the outstanding events associated with the process instance.
*/

public HistoryStruct[] getOutStandingEvents( ) throws RemoteException,  ServerOperationFailed
{
    synchronized(getSynchronizer())
    {
        // Read from the server on each call; nothing is cached.
        return userAgentProxy.piGetOutStandingEvents(_processInstanceId, _clientContext);

     }
}

/**
* Deletes an outstanding event of the process instance.
*
* The edit lock must be held on the process-instance for this to work.
*/
public void deleteOutStandingEvent( long eventId )
        throws RemoteException, ServerOperationFailed
{
    synchronized(getSynchronizer())
    {
        Log.println(2, "ProcessInstanceProxy.deleteOutStandingEvent(" + eventId + "): Started");
        assureEditMode();
        fetchFromServer();
        HistoryStruct[] historyStr = null;
        // Builds a copy of the server's list without the matching event: entries before it are
        // copied in the first loop and those after it shifted down by one. Example: ids [3, 5, 8]
        // minus 5 give [3, 8].
        HistoryStruct[] historyStruct = userAgentProxy.piGetOutStandingEvents(_processInstanceId, _clientContext);
        int pos = -1;
        historyStr = new HistoryStruct[historyStruct.length-1];
        int histLen = historyStruct.length;
        for( int i = 0; i< histLen; i++ ) {
            if( historyStruct[i].historyId == eventId ) {
                   pos = i;
                   break;
            }
             historyStr[i] = historyStruct[i];
        }
        for( int i = pos+1; i< histLen; i++ ) {
             historyStr[i-1] = historyStruct[i];
        }
        historyStruct = historyStr;
        procEditStruct.processStructureModified = true;
        Log.println(2, "ProcessInstanceProxy.deleteOutStandingEvent(): Completed");
    }
}


/*
* Reset the activities if Resettable.
*/
public void resetActivityInstance(long activityInstanceId) throws RemoteException, ServerOperationFailed {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.resetActivityInstance(" + activityInstanceId + "): Started");
      try
      {
        // Exceptions thrown here, including the type check, reach the caller as the cause of
        // 10015.
        fetchFromServer();

        ActivityInstanceStruct ais = getActivity(activityInstanceId);

       // Need to find type of activity from the interface definition. there is no
       // such type information with activity instance struct.

        ActivityDefinitionStruct ads = null;

        if (!inEditMode) {
          ProcessDefinitionProxy pdProxy = getPrivateProcessDefinition();
          ads = pdProxy.getActivityDefinition(ais.getActivityDefinitionId());
        }
        else
          ads = privateProcDefProx.getActivityDefinition(ais.getActivityDefinitionId());

        // Check whether it is a resettable activity or not

        if (ads.activityTypeId != 4L) {
         // Only definitions of type 4 can be reset; others fail with 10046.
         ServerOperationFailed sof = new ServerOperationFailed(10046);
         Log.println(0, "ProcessInstanceProxy.resetActivityInstance: " + sof);

         throw sof;
        }
        // Outside a structural edit the reset is sent immediately as __EditReset with no state
        // code.
        if(!inEditMode)
        {
          ActDeactStateStruct actDeactStruct=new ActDeactStateStruct();
          actDeactStruct.actInstId        =     activityInstanceId;
          actDeactStruct.eventType        =     "__EditReset";
          userAgentProxy.piActivateDeactivateNode(_processInstanceId, actDeactStruct);
          resetInternalState();
          piStructCache().removeStructFromCache(_processInstanceId);
        }else {
            // Inside a structural edit a new entry is always appended, even when the instance
            // already has one, and the existing entries are copied field by field into new
            // objects. Example: two pending entries give a three-entry array with the reset last.
            int actlen=0;
            if(procEditStruct.actDeactState!=null)actlen= procEditStruct.actDeactState.length;
             ActDeactStateStruct[] actState= new ActDeactStateStruct[actlen+1];
            int i=0;
            for(i=0;i<actlen;i++){
                actState[i]=new ActDeactStateStruct();
                actState[i].actInstId=procEditStruct.actDeactState[i].actInstId;
                actState[i].state=procEditStruct.actDeactState[i].state;
                actState[i].eventType=procEditStruct.actDeactState[i].eventType;
            }
            actState[i]=new ActDeactStateStruct();
            actState[i].actInstId=activityInstanceId;
            actState[i].eventType="__EditReset";
            procEditStruct.actDeactState=actState;
            procEditStruct.processStructureModified = true;
        }
      }
      catch (Exception ex)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10015, ex);
        Log.println(0, "ProcessInstanceProxy.resetActivityInstance: " + ex);

        throw sof;
      }
      Log.println(2, "ProcessInstanceProxy.resetActivityInstance(): Completed");
    }
}

/**
 * Work-item calls drop local and cached copies before forwarding, so even a failed call leaves the
 * proxy to refetch; none of them checks edit mode.
 */
public void markWorkItemRead(long workItemId) throws RemoteException, ServerOperationFailed
{
   synchronized(getSynchronizer())
   {
      Log.println(2, "ProcessInstanceProxy.markWorkItemRead(" + workItemId + "): Started");
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      userAgentProxy.piMarkWorkItemRead(_processInstanceId, workItemId, _clientContext);
      Log.println(2, "ProcessInstanceProxy.markWorkItemRead(): Completed");
   }
}

/**
 * Same pattern as markWorkItemRead.
 */
public void suspendWorkItem(long workItemId) throws RemoteException, ServerOperationFailed
{
  synchronized(getSynchronizer())
  {
    Log.println(2, "ProcessInstanceProxy.suspendWorkItem(" + workItemId + "): Started");
    resetInternalState();
    piStructCache().removeStructFromCache(_processInstanceId);
    userAgentProxy.piSuspendWorkItem(_processInstanceId, workItemId, _clientContext);
    Log.println(2, "ProcessInstanceProxy.suspendWorkItem(): Completed");
  }

}

/**
 * Same pattern as markWorkItemRead; the priority is forwarded as given.
 */
public void setWorkItemPriority(long workItemId, int priority) throws RemoteException, ServerOperationFailed
{
  synchronized(getSynchronizer())
  {
    Log.println(0, "ProcessInstanceProxy.setWorkItemPriority(" + workItemId + ", " + priority + "): Started");
    resetInternalState();
    piStructCache().removeStructFromCache(_processInstanceId);
    userAgentProxy.piSetWorkItemPriority(_processInstanceId, workItemId, priority, _clientContext);
    Log.println(0, "ProcessInstanceProxy.setWorkItemPriority(): Completed");
  }

}

public void resumeWorkItem(long workItemId) throws RemoteException, ServerOperationFailed
{
  synchronized(getSynchronizer())
  {
    Log.println(2, "ProcessInstanceProxy.resumeWorkItem(" + workItemId + "): Started");
    resetInternalState();
    piStructCache().removeStructFromCache(_processInstanceId);
    userAgentProxy.piResumeWorkItem(_processInstanceId, workItemId, _clientContext);
    Log.println(2, "ProcessInstanceProxy.resumeWorkItem(): Completed");
  }

}

public void acceptWorkItem(long workItemId) throws RemoteException, ServerOperationFailed
{
  synchronized(getSynchronizer())
  {
    Log.println(2, "ProcessInstanceProxy.acceptWorkItem(" + workItemId + "): Started");
    resetInternalState();
    piStructCache().removeStructFromCache(_processInstanceId);
    userAgentProxy.piAcceptWorkItem(_processInstanceId, workItemId, _clientContext);
    Log.println(2, "ProcessInstanceProxy.acceptWorkItem(): Completed");
  }

}

public void declineWorkItem(long workItemId) throws RemoteException, ServerOperationFailed
{
  synchronized(getSynchronizer())
  {
    Log.println(2, "ProcessInstanceProxy.declineWorkItem(" + workItemId + "): Started");
    resetInternalState();
    piStructCache().removeStructFromCache(_processInstanceId);
    userAgentProxy.piDeclineWorkItem(_processInstanceId, workItemId, _clientContext);
    Log.println(2, "ProcessInstanceProxy.declineWorkItem(): Completed");
  }
}

/**
 * Same pattern as markWorkItemRead; the new assignee array is forwarded as given.
 */
public void reassign(long workItemId, String[] newSetOfAssignees) throws RemoteException, ServerOperationFailed
{
  synchronized(getSynchronizer())
  {
    Log.println(2, "ProcessInstanceProxy.reassign(" + workItemId + "): Started");
    resetInternalState();
    piStructCache().removeStructFromCache(_processInstanceId);
    userAgentProxy.piReassign(_processInstanceId, workItemId, newSetOfAssignees, _clientContext);
    Log.println(2, "ProcessInstanceProxy.reassign(): Completed");
  }
}

/**
 * Adds only the timer definition to the private definition and returns its id; failures become
 * 10457.
 */
public long addProcessTimer(ProcessTimerDefinitionStruct processTimerDefinition) throws RemoteException, ServerOperationFailed 
{
   synchronized(getSynchronizer())
   {
     Log.println(2,"ProcessInstanceProxy.addProcessTimer(): Started");
       try
       {
         assureEditMode();  
         fetchFromServer();
         long processTimerDefId = -1;
         processTimerDefId = privateProcDefProx.addProcessTimerDefinition(processTimerDefinition , _clientContext);
         procEditStruct.processStructureModified = true;
         Log.println(2,"ProcessInstanceProxy.addProcessTimer(): Completed");
         return processTimerDefId;
       }
       catch(Exception ex)
       {
        ServerOperationFailed sof =new ServerOperationFailed(10457,ex);
             Log.println(0, "ProcessInstanceProxy.addProcessTimer: " + ex);
        throw sof;
       } 
   }  
}

public void deleteProcessTimer(long timerDefinitionId) throws RemoteException, ServerOperationFailed 
{
   synchronized(getSynchronizer())
   {
     Log.println(2,"ProcessInstanceProxy.deleteProcessTimer(" + timerDefinitionId + "): Started");
       assureEditMode();
       fetchFromServer();
       // The user agent is handed the edit struct, the private definition and the
       // deletedTimerInstId vector along with the ids; with no try here, its exceptions pass
       // through unwrapped.
       userAgentProxy.deleteProcessTimer(procEditStruct, privateProcDefProx,deletedTimerInstId,userAgentProxy, getProcInstStruct().processInstanceId, timerDefinitionId, _clientContext);      
       Log.println(2,"ProcessInstanceProxy.deleteProcessTimer(): Completed");
   }
} 
    

public TimerStatusAtt[] getProcessTimers() throws RemoteException, ServerOperationFailed
{
   synchronized(getSynchronizer())
   {
      Log.println(2, "ProcessInstanceProxy.getProcessTimers(): Started") ;
      fetchFromServer();
      Log.println(2, "ProcessInstanceProxy.getProcessTimers(): Completed") ;
      // Timer status is computed by the user agent from the working struct.
      return userAgentProxy.getProcessTimers(getProcInstStruct(),userAgentProxy,getProcInstStruct().processInstanceId,_clientContext);
   }   
}


public long addActivityTimer(long activityInstanceId, ActivityTimerDefinitionStruct activityTimerDefinition) throws RemoteException, ServerOperationFailed
{
   synchronized(getSynchronizer())
   {
     Log.println(2, "ProcessInstanceProxy.addActivityTimer(" + activityInstanceId+ "): Started");
     try
     {
         assureEditMode();
         fetchFromServer();
         long activityTimerDefId = -1;
         // Adds only the timer definition to the private definition and returns its id; failures
         // become 10452.
         activityTimerDefId = privateProcDefProx.addActivityTimerDefinition(activityTimerDefinition, _clientContext);
         procEditStruct.processStructureModified = true;
         Log.println(2,"ProcessInstanceProxy.addActivityTimer(): Completed");
         return activityTimerDefId ; 
      }
      catch(Exception ex)
      { 
        ServerOperationFailed sof =new ServerOperationFailed(10452,ex);
             Log.println(0, "ProcessInstanceProxy.addActivityTimer: " + ex);
        throw sof;
      }
   }
}


public void deleteActivityTimer(long activityDefinitionId, long timerDefinitionId) throws RemoteException, ServerOperationFailed
{
   synchronized(getSynchronizer())
   {
     Log.println(2,"ProcessInstanceProxy.deleteActivityTimer(" + activityDefinitionId + ", "+ timerDefinitionId +  "): Started") ;
     assureEditMode();
     fetchFromServer();
     // Delegated like deleteProcessTimer, with the activity definition id added; exceptions pass
     // through unwrapped.
     userAgentProxy.deleteActivityTimer(procEditStruct, privateProcDefProx, deletedTimerInstId,userAgentProxy, getProcInstStruct().processInstanceId,activityDefinitionId , timerDefinitionId, _clientContext);
     Log.println(2,"ProcessInstanceProxy.deleteActivityTimer(): Completed");
   }
}

public TimerStatusAtt[] getActivityTimers(long activityInstanceId) throws RemoteException,ServerOperationFailed
{
   synchronized(getSynchronizer())
   {
      Log.println(2,"ProcessInstanceProxy.getActivityTimers(" + activityInstanceId + "): Started") ;
      fetchFromServer();
      // Instances created in this session answer null; each queued Long is unboxed and compared by
      // value.
      for(Enumeration sElements = addActivityId.elements() ; sElements.hasMoreElements();)
        if((Long)sElements.nextElement()==activityInstanceId){
        Log.println(2, "ProcessInstanceProxy.getActivityTimers(): Completed") ;
        return null;
      }
      Log.println(2, "ProcessInstanceProxy.getActivityTimers(): Completed") ;
      return userAgentProxy.getActivityTimers(getProcInstStruct(),userAgentProxy,getProcInstStruct().processInstanceId,activityInstanceId,_clientContext);
   }
}

public void deleteProcessTimerInstance(long timerInstanceId) throws RemoteException,ServerOperationFailed
{
   synchronized(getSynchronizer())
   {
      Log.println(2,"ProcessInstanceProxy.deleteProcessTimerInstance(" + timerInstanceId + "): Started") ; 
      assureEditMode();
      fetchFromServer();
      // The user agent is handed ignoredTimerInstId for this deletion.
      userAgentProxy.deleteProcessTimerInstance(procEditStruct,ignoredTimerInstId,userAgentProxy,getProcInstStruct().processInstanceId,timerInstanceId,_clientContext);
      Log.println(2,"ProcessInstanceProxy.deleteProcessTimerInstance(): Completed") ;
   }
}

public void deleteActivityTimerInstance(long timerInstanceId) throws RemoteException,ServerOperationFailed 
{
   synchronized(getSynchronizer())
   {
      Log.println(2,"ProcessInstanceProxy.deleteActivityTimerInstance(" + timerInstanceId + "): Started") ;
      // Activity timer instances go through the same path; the nested call takes the already held
      // lock again.
      deleteProcessTimerInstance(timerInstanceId);
      Log.println(2,"ProcessInstanceProxy.deleteActivityTimerInstance(): Completed") ;     
   }
}

  public void clearStruct()
  {
      synchronized(getSynchronizer())
     {
        Log.println(2,"ProcessInstanceProxy.clearStruct(): Started") ;     
        // The struct is kept during a structural edit because it holds the uncommitted clone;
        // outside it the next read refetches.
        if (!inEditMode)
          this.procEditStruct.procInstStruct = null;
        Log.println(2,"ProcessInstanceProxy.clearStruct(): Completed") ;     
     }
  }

  public void destroy()
  {
     synchronized(getSynchronizer())
     {
        Log.println(2,"ProcessInstanceProxy.destroy(): Started") ;     
        try
        {
          // Removes the factory entry, unregisters this proxy as notification listener and removes
          // the listener filter if one exists; errors are logged and not rethrown.
          piProxyFactory().removeCacheRef(_processInstanceId, _clientContext);

          if (userAgentProxy != null)
          {
            WFSessionImpl wfs = userAgentProxy.getWFSession(); 
            UserAgentServiceProxy uasp = wfs.getServer();         
            uasp.unRegisterSQListener(_processInstanceId,this);
            if(_ntfxFilterer != null)
            {
              Log.println(2, "ProcessInstanceProxy.destroy");
              try
              {
                UserAgentServiceProxy uasp1 = wfs.getServer();
                uasp1.removeNtfxFilterer(_ntfxFilterer);
              }
              catch(Exception e){}
            }
          }
        }
        catch (Exception e)
        {
          Log.printStack(0, e);
          Log.println(0, "ProcessInstanceProxy.destroy: " + e);
        }
        Log.println(2,"ProcessInstanceProxy.destroy(): Completed") ;     
     }
  }

  /**
   * Implements ProcessInstance#getSubProcId
   *
   */
  public long getSubProcessId(long activityInstanceId)
              throws RemoteException, ServerOperationFailed
  {
    Log.println(2, "ProcessInstanceProxy.getSubProcessId(" + activityInstanceId + "): Started");
    // Not synchronized itself; getActivity takes the lock and fetches the struct if needed.
    ActivityInstanceStruct ais = getActivity(activityInstanceId);
    Log.println(2, "ProcessInstanceProxy.getSubProcessId(): Completed");
    return ais.getSubProcessInstanceId();
  }

  public int getSequenceId() throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
     {
        Log.println(2,"ProcessInstanceProxy.getSequenceId(): Started") ;
        // The sequence id is that of the held struct, which may be older than the server's until a
        // notification or a stale check replaces it.
        fetchFromServer();
        Log.println(2,"ProcessInstanceProxy.getSequenceId(): Completed") ;
        return getProcInstStruct().sequenceId;
     }

  }


 /**
  * Add listener to this ProcessInstance
  *
  * @param listener        The listener to be added to this node
  */
  public void addProcessInstanceListener(ProcessInstanceListener listener, ProcessInstance pi, WFSession wfs) throws Exception
  {
    synchronized(getSynchronizer())
    {
      Log.println(2,"ProcessInstanceProxy.addProcessInstanceListener(): Started") ;
      // A null listener is logged and ignored.
      if (listener == null)
      {
        Log.println(0,"ProcessInstanceProxy.addProcessInstanceListener: " + listener) ;
        Log.println(2,"ProcessInstanceProxy.addProcessInstanceListener(): Completed") ;
        return;
      }
      // The first listener creates a filter limited to this instance and registers it with the
      // server proxy if none exists, then attaches the ProcessInstanceImpl to it; later listeners
      // only join the multicaster chain.
      if (this._listeners == null)
      {
        if (_ntfxFilterer == null)
        {
          Vector ntfxFilterVector = new Vector();
          ntfxFilterVector.addElement(new OnePIAINFE(_processInstanceId));
          _ntfxFilterer = new NtfxFilterer(ntfxFilterVector);
          UserAgentServiceProxy uasp = ((WFSessionImpl)wfs).getServer();
          uasp.addNtfxFilterer(_ntfxFilterer,_ntfxFilterer);
        }
        _ntfxFilterer.addNtfxListener((ProcessInstanceImpl)pi);
      }
      _listeners = ProcessInstanceEventMulticaster.add(this._listeners, listener);
      Log.println(2,"ProcessInstanceProxy.addProcessInstanceListener(): Completed") ;
    }
  }
 
 /**
  *  Remove listener from this ProcessInstance
  *
  * @param listener        The listener to be removed to this node
  */
  public void removeProcessInstanceListener(ProcessInstance pi,ProcessInstanceListener listener) throws Exception 
  {
    synchronized(getSynchronizer())
     { 
      Log.println(2,"ProcessInstanceProxy.removeProcessInstanceListener(): Started") ;      
      if (listener == null)
      {
        Log.println(0,"ProcessInstanceProxy.removeProcessInstanceListener: " + listener) ;
        Log.println(2,"ProcessInstanceProxy.removeProcessInstanceListener(): Completed") ;
        return;
      }
      // When the chain becomes empty the filter is detached and removed from the server, errors
      // there ignored, and the field cleared so a later add builds a new one.
      if (_listeners != null)
        _listeners = ProcessInstanceEventMulticaster.remove(_listeners, listener);
      if (_listeners == null)
      {
        _ntfxFilterer.removeNtfxListener((ProcessInstanceImpl)pi);
        Log.println(2, "ProcessInstanceProxy.removeProcessInstanceListener");
        try
        {
          UserAgentServiceProxy uasp = userAgentProxy.getWFSession().getServer();
          uasp.removeNtfxFilterer(_ntfxFilterer);
        }
        catch(Exception e){}
        _ntfxFilterer = null;
      }
      Log.println(2,"ProcessInstanceProxy.removeProcessInstanceListener(): Completed") ;
    }
  }
 
 /**
  * Fire the event that called by the user agent
  *
  * @param event ProcessInstance Event object
  *
  */

  public void fireEvent(ProcessInstanceEvent event) 
  {
    Log.println(2,"ProcessInstanceProxy.fireEvent(): Started") ;
    // Runs without the lock. Each event reaches processInstanceChanged; state-change events also
    // reach stateChanged.
    if (_listeners != null)
    {
      _listeners.processInstanceChanged(event);
      if (event.getAction() == ProcessInstanceEvent.PROCESS_INSTANCE_STATE_CHANGED)
        _listeners.stateChanged(event);
    }
    Log.println(2,"ProcessInstanceProxy.fireEvent(): Completed") ;
  }  

 /**
  * Implements ProcessInstance#recordWorkTime
  *
  */
  public void recordWorkTime(long activityId, long duration)
              throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.recordWorkTime(" + activityId + ", " + duration + "): Started");
      // Refused in either edit session; held data is not dropped afterwards.
      if(inEditMode || inEnactmentEditMode) 
      {
        ServerOperationFailed sof = new ServerOperationFailed(18320);
        sof.setParam(0, this._processInstanceId);
        Log.println(0, "ProcessInstanceProxy.recordWorkTime: " + sof);
        
        throw sof;
      }
      userAgentProxy.piRecordWorkTime(_processInstanceId, activityId, _clientContext, duration);
     
      Log.println(2, "ProcessInstanceProxy.recordWorkTime(): Completed");
    }
  }


  public void subProcessCompleted(long niId, String option, Properties dataItemProperties)
            throws RemoteException, ServerOperationFailed
  {
      // Forwarded without the lock or an edit-mode check.
      Log.println(2, "ProcessInstanceProxy.subProcessCompleted("+niId+"): Started");
      userAgentProxy.piSubProcessCompleted(_processInstanceId, niId, option, dataItemProperties, _clientContext);
      Log.println(2, "ProcessInstanceProxy.subProcessCompleted(): Completed");
  }

  private void invokeListeners() throws ModelException
  {
    // The field is read once into a local, so a listener change meanwhile does not affect this
    // call; a new ProcessInstanceImpl wraps this proxy for each event.
    ProcessInstanceListener listeners = _listeners;
    if(listeners!=null)
    {
      ProcessInstanceImpl pi= new ProcessInstanceImpl(_processInstanceId, this, userAgentProxy.getWFSession());
      listeners.processInstanceChanged(new ProcessInstanceEvent(2017, pi, 2));
    }
  }

  public String getClientContext()
  {
    return _clientContext;
  }

  /**
   * Singleton accessors for the factory and cache shared by all proxies.
   */
  private static ProcessInstanceProxyFactory piProxyFactory()
  { return ProcessInstanceProxyFactory.instance(); }

  private static ProcessInstanceStructCache piStructCache()
  { return ProcessInstanceStructCache.instance(); }


  /**
  * Implements ProcessInstance#modifyActivityPriority.
  * @param activityInstanceId id of the activity instance
  * @param priority the new priority
  */
  public void modifyActivityPriority(long activityInstanceId, int priority)throws ModelException, RemoteException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2,"ProcessInstanceProxy.modifyActivityPriority(): Started") ;

      // Either session is accepted. Only types 2, 10, 13 and 14 take a priority; others fail with
      // 30602, and an id not in the struct is ignored without error.
      if(!inEditMode && !inEnactmentEditMode)
      {
         ServerOperationFailed sof = new ServerOperationFailed(18313);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.modifyActivityPriority: " + sof);
        
        throw sof;
      }

      fetchFromServer();
      
      for (int i =0; i < procEditStruct.procInstStruct.activities.length; i++)
      {
        ActivityInstanceStruct actStruct = procEditStruct.procInstStruct.activities[i];
        if (activityInstanceId == actStruct.getActivityInstanceId())
        {
          if (actStruct.getTypeId() == 2L ||
              actStruct.getTypeId() == 10L ||
              actStruct.getTypeId() == 13L ||
              actStruct.getTypeId() == 14L)
          {
            actStruct.setPriority(priority);
            procEditStruct.dataSetModified = true;
          }
          else
          {
            ModelException me = new ModelException(30602);
            Log.println(0, "ProcessInstanceProxy.modifyActivityPriority: " + me);
            
            throw me;
          }
          break;
        }
      }
      
      Log.println(2,"ProcessInstanceProxy.modifyActivityPriority(): Completed") ;
    }
  }

  public void cancelTimer(long timerInstanceId) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.cancelTimer(" + timerInstanceId + "): Started");
      // Timer operations drop local and cached copies before forwarding, like the work-item calls.
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      userAgentProxy.cancelTimer(_processInstanceId,timerInstanceId);
      Log.println(2, "ProcessInstanceProxy.cancelTimer(): Completed");
    }
  }

  public void rescheduleTimer(long timerInstanceId, long expiryTime) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.rescheduleTimer(" + timerInstanceId + ", " + expiryTime +"): Started");
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      userAgentProxy.rescheduleTimer(_processInstanceId,timerInstanceId,expiryTime);
      Log.println(2, "ProcessInstanceProxy.rescheduleTimer(): Completed");
    }
  }
  
  public void resetTimer(long timerInstanceId) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.resetTimer(" + timerInstanceId + "): Started");
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      userAgentProxy.resetTimer(_processInstanceId,timerInstanceId);
      Log.println(2, "ProcessInstanceProxy.resetTimer(): Completed");
    }
  }
  
  public void expireTimer(long timerInstanceId) throws RemoteException, ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.expireTimer(" + timerInstanceId + "): Started");
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      userAgentProxy.expireTimer(_processInstanceId,timerInstanceId);
      Log.println(2, "ProcessInstanceProxy.expireTimer(): Completed");
    }
  }

  public CommentStruct addComment(CommentStruct commentStruct) throws ServerOperationFailed, RemoteException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2,"ProcessInstanceProxy.addComment(commentStruct" + commentStruct + "): Started" );
      // Comment calls go straight to the user agent and leave the held struct alone.
      CommentStruct retcomment = userAgentProxy.addComment(commentStruct,_processInstanceId);
      Log.println(2,"ProcessInstanceProxy.addComment(): Completed" );
      return retcomment;
    }
  }

  public CommentStruct[] getComments(int commentType, long consumerId) throws ServerOperationFailed, RemoteException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2,"ProcessInstanceProxy.getComments(commentType" + commentType + "consumerId" + consumerId + "): Started" );
      CommentStruct[] comments = userAgentProxy.getComments(_processInstanceId,commentType , consumerId);
      Log.println(2,"ProcessInstanceProxy.getComments(): Completed" );
      return comments;
    }
  }

  public void deleteComment(CommentStruct commentStruct) throws ServerOperationFailed, RemoteException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2,"ProcessInstanceProxy.deleteComment(commentStruct " + commentStruct + "): Started" );
      userAgentProxy.deleteComment(commentStruct,_processInstanceId);
      Log.println(2,"ProcessInstanceProxy.deleteComment(): Completed" );
    }
  }


  /**
  * Implements ProcessInstance#addChildDynamicActivity.
  * @param currentNiId parent activity instance id
  * @param nodeName label of the new dynamic activity
  * @param assignees assignees of the new dynamic activity
  */
  public ActivityInstanceStruct addChildDynamicActivity (long currentNiId, String nodeName, 
                                                            String[] assignees ) throws RemoteException, 
                                                                                               ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.addChildDynamicActivity(): Started");
      // Only an enactment edit is accepted; the new activity and its arrow are added to the
      // working clone and sent by commitEditForEnactment.
      if(!inEnactmentEditMode)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10043);
        Log.println(0, "ProcessInstanceProxy.addChildDynamicActivity: " + sof);
        
        throw sof;
      }
      try
      {
        fetchFromServer();

        String owner=userAgentProxy.getWFSession().getUserName();
        ActivityInstanceStruct childActivityInstance = new ActivityInstanceStruct();
        // Ids come from IdManager since privateProcDefProx is not set during an enactment edit.
        childActivityInstance.setActivityInstanceId(IdManager.instance().getUniqueId(userAgentProxy)); 
        // Definition id -1, type 14 and the parent instance id mark it as a child dynamic
        // activity; sub-process id and due date start at -1.
        childActivityInstance.setActivityDefinitionId(-1L);
        childActivityInstance.setProcessInstanceId(_processInstanceId);
        childActivityInstance.setState(0);
        childActivityInstance.setAttachments(new byte[0]);
        childActivityInstance.setDataSet(new DataSetInstanceStruct());
        childActivityInstance.getDataSet().value=new byte[0];
        childActivityInstance.setCustomFields(new NameValueStruct[0]);
        childActivityInstance.setTimers(new TimerInstanceStruct[0]);
        childActivityInstance.getDataSet().instanceId = childActivityInstance.getActivityInstanceId();
        childActivityInstance.setActivityLabel(nodeName);
        childActivityInstance.setTypeId(14L);
        childActivityInstance.setFlags(0L);
        childActivityInstance.setParentActInstanceId(currentNiId);
        childActivityInstance.setSubProcessInstanceId(-1L);
        childActivityInstance.setDueDateExpirationTime(-1L);

        int len = getProcInstStruct().activities.length;
        int currentMaxOrder=0;
        ActivityInstanceStruct actInstStruct[] = new ActivityInstanceStruct[len+1];
        DynamicActivityIPD daipd=new DynamicActivityIPD();
        for(int i=0;i<len;i++){
          actInstStruct[i] = getProcInstStruct().activities[i];
          // Tracks the highest order among existing type 14 children of the same parent.
          if(actInstStruct[i].getTypeId()==14L && currentNiId==actInstStruct[i].getParentActInstanceId())
            currentMaxOrder=(currentMaxOrder>DynamicActivityIPD.convertFromByteArray(actInstStruct[i].getPrivateData()).getOrder())?currentMaxOrder:DynamicActivityIPD.convertFromByteArray(actInstStruct[i].getPrivateData()).getOrder();
        }
        // The new order is one above that maximum, held at Integer.MAX_VALUE instead of
        // overflowing. Example: siblings with orders 1 and 3 give 4; no siblings give 1.
        if(currentMaxOrder<Integer.MAX_VALUE)
          daipd.setOrder(currentMaxOrder+1);
        else
          daipd.setOrder(currentMaxOrder);

        daipd.setOwner(owner);
        daipd.setPosX(0);
        daipd.setPosY(0);
        // Assignees are deduplicated ignoring case before being stored in the private data.
        daipd.setAssignees(getUniqueList(assignees, true));
        childActivityInstance.setPrivateData(DynamicActivityIPD.convertToByteArray(daipd)); 
        actInstStruct[len] = childActivityInstance;
        getProcInstStruct().activities = actInstStruct;
   
        ArrowInstanceStruct arrowInstStruct=addArrowToDynamicActivity(childActivityInstance);

        // The returned arrow is appended, leaving the arrows array one longer.
        int arrowLen = getProcInstStruct().arrows.length;
        ArrowInstanceStruct arrowInstStructs[] = new ArrowInstanceStruct[arrowLen+1];
        for(int j=0;j<arrowLen;j++)
          arrowInstStructs[j] = getProcInstStruct().arrows[j];
        arrowInstStructs[arrowLen] = arrowInstStruct; 
        getProcInstStruct().arrows=arrowInstStructs;

        // Recorded so getActivityTimers answers null for it, and flagged as a data change so
        // commitEditForEnactment sends it.
        addActivityId.addElement(new Long(childActivityInstance.getActivityInstanceId())); 
        procEditStruct.childDynamicActivityAdded=true;
        procEditStruct.dataSetModified=true;

        Log.println(2, "ProcessInstanceProxy.addChildDynamicActivity(): Completed");
        return childActivityInstance;
      }
      catch (Exception ex)
      {
        ServerOperationFailed sof = new ServerOperationFailed(18218,ex);
        Log.println(0, "ProcessInstanceProxy.addChildDynamicActivity: " + ex);
        
        throw sof;
      }
    }
  }

    private String[] getUniqueList(String[] sObjects,boolean ignoreCase)
    {
        // Keys are upper-cased when ignoring case, so a later spelling replaces an earlier one for
        // the same key, and the output follows Hashtable enumeration order, not input order.
        // Example: ann, ANN and bob give two entries, one of them ANN. Null or empty input is
        // returned as is.
        if(sObjects==null || sObjects.length==0)
            return sObjects;
        
        java.util.Hashtable dataList=new Hashtable();
        for(int i=0;i<sObjects.length;i++)
        if(ignoreCase)
            dataList.put(sObjects[i].toUpperCase(),sObjects[i]);
        else
            dataList.put(sObjects[i],sObjects[i]);
        
        String[] nsObjects=new String[dataList.size()];
        Enumeration sEnum=dataList.elements();
        int i=0;
        while(sEnum.hasMoreElements())
        {
            nsObjects[i]=(String)sEnum.nextElement();
            i++;
        }
        return nsObjects;
    }

  // Creates the "complete" arrow instance leaving a dynamic activity
  private ArrowInstanceStruct addArrowToDynamicActivity(ActivityInstanceStruct dynamicAis) throws RemoteException,
                                                                                                                        ServerOperationFailed
    {
        Log.println(2, "ProcessInstanceProxy.addArrowToDynamicActivity(): Started");
        try
        {
            // Builds an arrow with no target and no definition (both -1), type 2, label complete
            // and state 0; the caller appends it. Failures become 10059.
            ArrowInstanceStruct arrowInstance = new ArrowInstanceStruct();
            arrowInstance.srcActivityInstanceId = dynamicAis.getActivityInstanceId();
            arrowInstance.targetActivityInstanceId = -1;
            arrowInstance.arrowInstanceId = IdManager.instance().getUniqueId(userAgentProxy);
            arrowInstance.typeId=2L; 
            arrowInstance.arrowDefinitionId = -1;
            arrowInstance.processInstanceId = _processInstanceId;
            arrowInstance.label = "complete";
            arrowInstance.state = 0;
            int arrowlen = getProcInstStruct().arrows.length;
            ArrowInstanceStruct ais[] = new ArrowInstanceStruct[arrowlen+1];
            for (int i=0; i<arrowlen; i++)
              ais[i] = getProcInstStruct().arrows[i];
            return arrowInstance;
        } 
        catch(Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10059, ex);
                Log.println(0, "ProcessInstanceProxy.addArrowToDynamicActivity: " + ex);
            
            throw sof;
        } 
    }
    
  private DynamicActivityIPD getDynamicActivityIPDFromServer(long id) throws RemoteException, ModelException
  {
    // Decodes the private data of the instance held in the working struct; getActivity fetches
    // only when nothing is held, and a decode failure becomes 10070.
    DynamicActivityIPD da=null;
    ActivityInstanceStruct actStruct=getActivity(id);
    try
    {
      da=DynamicActivityIPD.convertFromByteArray(actStruct.getPrivateData());
    }
    catch(Exception e)
    {
      ModelException me= new ModelException(10070);
      throw me;
    }
    return da;
  }
  
  private void updatePrivateDate(long activityInstanceId,DynamicActivityIPD daipd) throws ModelException
  {
    Log.println(2, "ProcessInstanceProxy.updatePrivateDate(): Started");
    // The shown callers look the instance up with getActivity first, so the loop finds it and i
    // stops at its index. Non-dynamic instances are refused with 31502.
    int i=0;
    for (i =0; i < procEditStruct.procInstStruct.activities.length; i++)
    {
      ActivityInstanceStruct actStruct = procEditStruct.procInstStruct.activities[i];
      if (activityInstanceId == actStruct.getActivityInstanceId())
      {
        if (actStruct.getTypeId()==14L)
        {
          try
          {
            actStruct.setPrivateData(DynamicActivityIPD.convertToByteArray(daipd));
            procEditStruct.dataSetModified = true;
          }
          catch(Exception e)
          {
            ModelException me= new ModelException(31517,e);
           Log.println(0, "ProcessInstanceProxy.updatePrivateDate: " + me);
            
            throw me;
          }
        }  
        else
        {
          ModelException me = new ModelException(31502);
          me.setParam(0, "updatePrivateDate");
          Log.println(0,"ProcessInstanceProxy.updatePrivateDate: " + me);
           
          throw me;
        }
        break;
      }
    }
    // The instance id is recorded once in procEditStruct.modifiedActivityId.
    long modifiedActivityId=procEditStruct.procInstStruct.activities[i].getActivityInstanceId(); 
    setModifiedActivity(modifiedActivityId);

  } 

  public void setDAName(long activityInstanceId,String newName) throws ModelException, RemoteException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2,"ProcessInstanceProxy.setDAName(): Started") ;

      // Only an enactment edit is accepted. Types 2 and 14 can be renamed; others fail with 31502,
      // and an id not found leaves i at the array length and fails with 10221.
      if(!inEnactmentEditMode)
      {
         ServerOperationFailed sof = new ServerOperationFailed(10043);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.setDAName: " + sof);
        
        throw sof;
      }

      fetchFromServer();
      int i=0; 
      for (i =0; i < procEditStruct.procInstStruct.activities.length; i++)
      {
        ActivityInstanceStruct actStruct = procEditStruct.procInstStruct.activities[i];
        if (activityInstanceId == actStruct.getActivityInstanceId())
        {
          if (actStruct.getTypeId() == 2L ||
              actStruct.getTypeId() == 14L)
          {
            actStruct.setActivityLabel(newName);
            procEditStruct.dataSetModified = true;
          }
          else
          {
            ModelException me = new ModelException(31502);
            Log.println(0, "ProcessInstanceProxy.setDAName: " + me);
            
            throw me;
          }
          break;
        }
      }
      
      if (i == procEditStruct.procInstStruct.activities.length)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10221);
        sof.setParam(0, Long.toString(activityInstanceId));
        Log.println(0, "ProcessInstanceProxy.setDAName: " + sof);
        
        throw sof;
      }
      long modifiedActivityId=procEditStruct.procInstStruct.activities[i].getActivityInstanceId(); 
      setModifiedActivity(modifiedActivityId);
  
      Log.println(2,"ProcessInstanceProxy.setDAName(): Completed") ;
    }
  }

  public void setDADesc(long activityInstanceId,String desc) throws RemoteException, ModelException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2,"ProcessInstanceProxy.setDADesc(): Started") ;
      if(!inEnactmentEditMode)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10043);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.setDADesc: " + sof);
        
        throw sof;
      }
      // Read, change, write back: the decoded private data is edited and re-encoded into the same
      // instance.
      DynamicActivityIPD da=getDynamicActivityIPDFromServer(activityInstanceId);
      da.setDescription(desc);
      updatePrivateDate(activityInstanceId,da);
      procEditStruct.dataSetModified=true;
      
      Log.println(2,"ProcessInstanceProxy.setDADesc(): Completed") ;
    }
  }


  public void setDAPosition(long activityInstanceId, Point pos) throws RemoteException, ModelException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2,"ProcessInstanceProxy.setDAPosition(): Started") ;
      if(!inEnactmentEditMode)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10043);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.setDAPosition: " + sof);
        
        throw sof;
      }
      DynamicActivityIPD da=getDynamicActivityIPDFromServer(activityInstanceId);
      // Only the coordinates change; other private data fields are kept.
      da.setPosX(pos.x);
      da.setPosY(pos.y);
      updatePrivateDate(activityInstanceId,da);
      procEditStruct.dataSetModified=true;
      
      Log.println(2,"ProcessInstanceProxy.setDAPosition(): Completed") ;
    }
  }

  
  public void setDAOrder(long activityInstanceId, int order) throws RemoteException, ModelException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2,"ProcessInstanceProxy.setDAOrder(): Started") ;
      if(!inEnactmentEditMode)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10043);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.setDAOrder: " + sof);
        
        throw sof;
      }
      DynamicActivityIPD da=getDynamicActivityIPDFromServer(activityInstanceId);
      // The order is stored as given; sibling orders are not renumbered.
      da.setOrder(order);
      updatePrivateDate(activityInstanceId,da);
      procEditStruct.dataSetModified=true;
      
      Log.println(2,"ProcessInstanceProxy.setDAOrder(): Completed") ;
    }
  }
  
   
  public void setDADueDate(long activityInstanceId, Date dueDate) throws RemoteException, ModelException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2,"ProcessInstanceProxy.setDADueDate(): Started") ;
      if(!inEnactmentEditMode)
      {
        ServerOperationFailed sof = new ServerOperationFailed(10043);
        sof.setParam(0, _processInstanceId);
        Log.println(0, "ProcessInstanceProxy.setDADueDate: " + sof);
        
        throw sof;
      }
      // Edits the live instance returned by getActivity, storing the date as epoch milliseconds,
      // and records the instance as modified; a null date throws.
      ActivityInstanceStruct actStruct=getActivity(activityInstanceId);
      actStruct.setDueDateExpirationTime(dueDate.getTime());
      setModifiedActivity(activityInstanceId);
      procEditStruct.dataSetModified = true;
      
      Log.println(2,"ProcessInstanceProxy.setDADueDate(): Completed") ;
    }
  }  

  /**
  * Implements ProcessInstance#abortActivityInstance.
  *
  * Abort the execution of activity instance
  */

  public void abortActivityInstance( long activityInstanceId) throws RemoteException, ModelException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2,"ProcessInstanceProxy.abortActivityInstance(): Started") ;
      // Refused in either edit session; local and cached copies are dropped after the call
      // returns.
      if(inEditMode || inEnactmentEditMode) 
        {
          ServerOperationFailed sof = new ServerOperationFailed(18320);
          sof.setParam(0, this._processInstanceId);
          Log.println(0, "ProcessInstanceProxy.abortActivityInstance: " + sof);
          
          throw sof;
        }
      userAgentProxy.acitivityInstanceAbort(_processInstanceId, activityInstanceId, _clientContext);
      resetInternalState();
      piStructCache().removeStructFromCache(_processInstanceId);
      Log.println(2,"ProcessInstanceProxy.abortActivityInstance(): Completed") ;
    }
  }

  private long[] getChildActivities(long activityInstanceId, ActivityInstanceStruct aiStruct[])
  {
    Log.println(2, "ProcessInstanceProxy.getChildActivities(" + activityInstanceId + "): Started");
    
    // Finds direct children only, by parent id, in the given array. Example: parent 7 with
    // instances 8 (parent 7), 9 (parent 8) and 10 (parent 7) gives [8, 10]; 9 is handled by the
    // recursion in deleteChildActivities.
    long[] childAIIds;
    ArrayList childAIList = new ArrayList();
    for (int i = 0; i < aiStruct.length; i++) {
      if (activityInstanceId == aiStruct[i].getParentActInstanceId()) {
        long id = aiStruct[i].getActivityInstanceId();
        childAIList.add(new Long(id));
      } 
    } 

    childAIIds = new long[childAIList.size()];
    for (int i = 0; i < childAIIds.length; i++) {
      childAIIds[i] = ((Long)childAIList.get(i)).longValue();
    } 

    Log.println(2, "ProcessInstanceProxy.getChildActivities(): Completed");
    
    return childAIIds;
  }


  private ActivityInstanceStruct[] deleteChildActivities(long[] actInstIds, ActivityInstanceStruct aiStruct[])
                                     throws ServerOperationFailed
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.deleteChildActivities(): Started");
      // Works on the passed array, shrinking it per child, and returns the final array; any
      // failure stops the loop and becomes 10057.
      for (int i = 0; i < actInstIds.length; i++) {
        try
        {
          int len = aiStruct.length;

          if (0 == len)
          {
            ServerOperationFailed sof = new ServerOperationFailed(10028);
            Log.println(0, "ProcessInstanceProxy.deleteActivity: " + sof);
            
            throw sof;
          }

          // Checking for activity instance existence and set the index for later use
          int pos = -1;
          for (int j=0; j < len; j++) {
            if (actInstIds[i] == aiStruct[j].getActivityInstanceId()) {
              pos = j;
              break;
            }
          }

          if (pos == -1) {
            ServerOperationFailed sof4 = new ServerOperationFailed(10057);
            throw sof4;
          }

          // getActivity reads the working struct, which deleteActivity replaces only after this
          // returns, so the child is still found there.
          ActivityInstanceStruct activityInstance = getActivity(actInstIds[i]);

          // Dynamic children have no definition, so only other types remove one from the private
          // definition.
          if (activityInstance.getTypeId() != 14L){
          // Must delete the activity definition first
            privateProcDefProx.deleteActivityDefinition(activityInstance.getActivityDefinitionId(), _clientContext);
          }

          // Search for this activity in all arrow-instances and remove it if it is there.

          int arrowLen = getProcInstStruct().arrows.length;
          // Arrows touching the child are removed through deleteArrow; the index steps back and
          // the length is reread because that call replaces the arrows array.
          for (int j=0; j<arrowLen; j++)
          {
            ArrowInstanceStruct ais = getProcInstStruct().arrows[j];
            if (ais.srcActivityInstanceId == actInstIds[i] ||
                ais.targetActivityInstanceId == actInstIds[i])
            {
              deleteArrow(ais.arrowInstanceId);
              j--;
              arrowLen = getProcInstStruct().arrows.length;
            }
          }

          // The array shrinks by one around pos. Example: six entries with the child at 2 give
          // five, with entries 3 to 5 moved to 2 to 4.
          ActivityInstanceStruct actInstStruct[] = new ActivityInstanceStruct[aiStruct.length-1];
          for(int j=0;j<pos;j++) {
	    actInstStruct[j] = aiStruct[j];
          }
          for(int j=pos+1;j<len;j++) {
            actInstStruct[j-1] = aiStruct[j];
          }
          aiStruct = actInstStruct;

          // Grandchildren are removed recursively from the already shrunk array.
          long [] childAIs = getChildActivities(actInstIds[i],aiStruct);
          if (childAIs.length != 0) {
            aiStruct = deleteChildActivities(childAIs, aiStruct);
          }	

          // Each removed child and its timer instances are queued for commit.
          deletedActivityId.addElement(new Long(actInstIds[i]));
          TimerInstanceStruct[] timers=activityInstance.getTimers();
          if(timers!=null && timers.length>0){
           for(int j=0;j<timers.length;j++){
            deletedTimerInstId.add(new Long(timers[j].getTimerInstanceId()));
           } 
          }
        } catch (Exception ex)
        {
          ServerOperationFailed sof = new ServerOperationFailed(10057, ex);
          Log.println(0, "ProcessInstanceProxy.deleteActivity: " + ex);
          
          throw sof;
        }
      }
      Log.println(2, "ProcessInstanceProxy.deleteChildActivities(): Completed");
      return aiStruct;
    }
  }


   /**
   * Implements ProcessInstanceTemplate#getObjectURI.
   *
   * @param urlType kind of object the URI is requested for
   * @param id id of the object
   * @param applicationContainerId application container of the object
   */

  public String getObjectURI(int urlType, long id, long applicationContainerId) throws ServerOperationFailed, RemoteException
  {
    synchronized(getSynchronizer())
    {
      Log.println(2, "ProcessInstanceProxy.getProcessURI(): Started");
      String uri=null;
      // Only url types 3 and 4 produce a URI; any other type returns null. Only the first of the
      // three extra parameters is filled, with the application container id.
      String[] additionalParameter=new String[3];
      additionalParameter[0]=Long.toString(applicationContainerId);
      if(3==urlType)
        uri=this.userAgentProxy.getObjectURL(3, id, additionalParameter);
      else if(4==urlType)
        uri=this.userAgentProxy.getObjectURL(4, id, additionalParameter);      
      Log.println(2, "ProcessInstanceProxy.getProcessURI(): Completed");
      return uri;
    }  
  }


}
