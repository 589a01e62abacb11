package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.dataobjects.HistoryEventCodeValues;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ActivityInfo;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ActivityTimerType;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.StringTokenizer;

/**
 ***********************************************************************************************
 * This is the base class for all compound types of activities.
 * Compound activities are the ones which may contain one or more other activities in them.
 * They represent blocks in the process definition which still yield an activity.
 * 
 * When the compound activity is closed or a choice is made, this instance is considered
 * complete and the chosen outbound arrow is activated, so the flow continues on the
 * containing parent process.
 * 
 ********************************************************************************************** */
public class CompoundActivity extends Activity
{
   private DebugLog dLog = new DebugLog ("CompoundActivity");

    /**
    * Creates a new instance of <code>CompoundActivity</code>
    * @param name A String containing a user readable name for the <code>CompoundActivity</code>.
    * @param type An integer representing the type of this <code>CompoundActivity</code>. See {@link ActivityTypeValues}.
    */
   public CompoundActivity (String name,
                            int   type,
                            String description,
                            boolean hasWorkItem,
                            boolean hasBodyScript,
                            boolean hasEpilogScript)
   {
      super (name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
   }

   /**
    ********************************************************************************************
    * Returns an integer representation of the meta type of this element type object.
    * @return An integer representation of the meta type of this element type object.
    ********************************************************************************************
   */
   public int getMetaType ()
   {
      return WFElement.METATYPE_ACTIVITY.value ();
   }

   /**
    ********************************************************************************************
    * Returns the type of this element.
    * 
    * @return An integer representing the element type.
    ********************************************************************************************
    */
    public int getType ()
    {
        return getActivityType ().value ();
    }
    
    /**
    ********************************************************************************************
    * Returns the Activity Type object associated with this activity instance. This method is more precise 
    * for works on activity of type ActivityTypeValues
    * 
    * @return An instance of ActivityTypeValues.
    ********************************************************************************************
    */
    public ActivityTypeValues getActivityType ()
    {
        // Every instance reports this one fixed activity type, whatever type value was passed to
        // the constructor. getType returns the same value.
        return ActivityTypeValues.getFromInt (13);
    }
   
   /**
    ********************************************************************************************
    * Handles the event received by the compound activity.
    * 
    * @param event The event forwarded to this activity.
    * @param dbConnection The connection to the process persistence DB.
    * @return An <code>EventSet</code> containing the operation results.
    *             The EventSet may be empty.
    * @throws ServerOperationFailed
    *
    ********************************************************************************************
   */
   public EventSet handleEvent (TWFEvent event, DbService dbConnection)
   throws ServerOperationFailed
   {
      dLog.prn (2, "handleEvent(event ID = "+event.getHistoryId ()+"): Started");
      EventSet enactmentResult = new EventSet();
      
      ActivityInstanceStruct   actInst = null;
      ProcessInstanceER        procInst = null;
      ArrowInstanceStruct[]    expts = null;
      int                      i = -1;
      AnalyticEventListener    analyticEventLstnr = null;

      try
      {
         //get the process instance associated with the incoming event.
         procInst =  event.getProcInst ();

         // get the activity instance by this id; fail if it is not found.
         if((actInst = procInst.getActivityInstance (event.getConsumerId ())) == null)
         {
             ServerOperationFailed sof = new ServerOperationFailed(10215);
             sof.setParam(0, "CompoundActivity");
             throw sof;
         }
         
         expts = procInst.getExpectations (actInst.getActivityInstanceId ());

         // find which expectation this incoming event satisfies       
         for (i = 0; i < expts.length && ! event.getEventType ().equals (expts[i].label); i++);
         ProcessDefinitionER pd =  procInst.getProcessDefinition();
         
         // State 5 is the state this class writes when the node closes (see handleNodeCloseEvent
         // and closeActiveChildNodes). A timer that fires after closing is marked handled with the
         // value 2 and persisted, so it is not picked up again. It then produces an empty result.
         if(actInst.getState() == 5 &&
                  event.getEventType().equals("__TimerEvent"))
         {
            //Mark the event so that it is not processed again
            event.setIsHandled(2);
            dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), 
                  event.getIsHandled());
            dLog.prn(2, "handleEvent(): Completed");
            return enactmentResult;
         }
         
         //Ignore an activation of an already busy activity
         if(actInst.getState() == 4 &&
               event.getEventType().equals("__EditActivate"))
         {
            dLog.prn(2, "handleEvent(): Completed");
            return enactmentResult;
         }
         
        analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
         // Implement a state-machine
         switch (actInst.getState ())
         {
         // A node in state 0 or state 5 is activated the same way, so a closed compound node can
         // be activated again.
         case 0:
            //Intentionally fall thru
         case 5:
            {
               // Only an expected event or __EditActivate may activate the node. Any other event
               // type fails with 10456.
               if ((i >= expts.length)
                    &&
                    (!event.getEventType().equals("__EditActivate")))
               {
                  ServerOperationFailed sof = new ServerOperationFailed(10456);
                  sof.setParam(0, "Illegal event : " + event.getEventType());
                  throw sof;
               }
             
               String[] responsibles = null;
               ActivityDefinitionStruct actDef = null;
               // The definition is read only when a later step here needs one of its fields: body
               // script or action, role, role script or action, timers, or group handling. On
               // every other path actDef stays null.
               if(ActivityFlags.hasBodyScript(actInst.getFlags()) ||
                  ActivityFlags.hasBodyJAction(actInst.getFlags()) ||                  
                  ActivityFlags.hasRoleScript(actInst.getFlags()) ||
                  ActivityFlags.hasRoleJAction(actInst.getFlags()) ||
                  ActivityFlags.hasValidRole(actInst.getFlags()) ||
                  ActivityFlags.hasTimers(actInst.getFlags()) ||
                  (ActivityFlags.hasExpandGroupsSetting(actInst.getFlags()) == false))
               {
                  actDef = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());
               }
               
               ServerEnactmentContextImpl sec =  new ServerEnactmentContextImpl (
                     procInst, actInst.getActivityInstanceId (), pd.getAllDetails().getApplicationContainerId());
               
               if(ActivityFlags.hasBodyScript(actInst.getFlags()))
               {
    
                  sec.evaluateScript(actDef.bodyScript, 
                     ScriptTypesEnum.from_int(1).toString());
                  
               }
               if(ActivityFlags.hasBodyJAction(actInst.getFlags()))
               {
                  JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, 
                                                        pd.getErrorActionSet(), sec);
               }
               // -1 means "no due date". activateTimers overwrites it only for a due-date timer,
               // so this reset must stay before the timers are created. The value is later passed
               // to the node-activated audit event.
               actInst.setDueDateExpirationTime(-1);
               
               TimerInstanceStruct[] timerStruct = null;
               if(ActivityFlags.hasTimers(actInst.getFlags())){
                   // Timer instance structs are only collected here. They are added to the process
                   // after createWorkItem has succeeded (see below).
                   timerStruct = activateTimers(dbConnection, enactmentResult, actInst, procInst, actDef,
                                  sec);
               }    
               // Group mode decides whether the role label itself becomes the single responsible
               // instead of the role's members.
               boolean isGroupWI = isGroupWorkitem(actInst);
               responsibles = getResponsibles(actInst, procInst, actDef, sec, isGroupWI);
               
                // The final responsibles are stored as the activity's assignees before any work
                // item is written.
                procInst.setActivityAssignees(actInst.getActivityInstanceId(), responsibles);
               
               // Create a workitem per responsible
               int rLength = responsibles.length;
               WorkItemStruct wi = new WorkItemStruct();
               // One timestamp for all work items of this activation, so they share the same
               // createdTime.
               long workItemCreateTime = System.currentTimeMillis();
               String[] workItemIds = new String[rLength];
               // wiStruct is kept index-aligned with responsibles. The notification loop below
               // reads both with the same index.
               WorkItemStruct[] wiStruct = new WorkItemStruct[responsibles.length]; 
               for (int j = 0; j < rLength; j++)
               {
                  wi = new WorkItemStruct (); 
                  
                  wi.workItemId             = LookupService.getDbObjectId(DbObjectTypeEnum.WorkItem);
                  wi.activityInstanceId     = actInst.getActivityInstanceId();
                  wi.responsible            = responsibles [j];
                  wi.state                  = 12;   // default
                  wi.createdTime            = workItemCreateTime;
                  // A negative activity priority means "inherit". For example, activity priority
                  // -1 with process priority 3 gives the work item priority 3.
                  if(actInst.getPriority() > -1)
                      wi.priority = actInst.getPriority();
                  else
                      wi.priority = procInst.getPriority();
                  wi.label                  = actInst.getActivityLabel();
                  wi.processInstanceId      = procInst.getTWFElementId();
                  wi.processInstanceLabel   = procInst.getLabel();
                  wi.processInstanceTitle   = procInst.getTitle();
                  wi.processDefinitionLabel = "";
                  wi.templateIdentifier     = "";
                  wi.responsibleUser        = "";
                  wi.applicationContainerId = event.getApplicationContainerId();

                  // The work items differ only in workItemId and responsible. The string form of
                  // each id is collected for the single batch call below.
                  workItemIds [j] = Long.toString(wi.workItemId);
                  
                  wiStruct[j] = wi;
                  // All group work items carry the choice marker "_GROUP_".
                  if(isGroupWI)
                     wiStruct[j].choice = "_GROUP_";
               }
 
               /*
                * add work items to the database
                */
               dbConnection.createWorkItem (wi,workItemIds, responsibles);

               event.setIsHandled (1);

               // From now on the node is handled by case 4. A repeated __EditActivate is dropped
               // by the check above.
               procInst.setActivityState (event.getConsumerId (), 4);

               if(timerStruct != null && timerStruct.length > 0)
               {
                  if (DebugLog.TRACE_INF) dLog.prn ("Before appendActivityTimerInstances ::" + timerStruct.length);
                  // Process this only after workitem creation is successful
                  procInst.appendActivityTimerInstances(timerStruct);
               }

               if (DebugLog.TRACE_INF) dLog.prn ("Sending notifications to each of the workItems..");
               WINotificationData nd = null;
               for(int k = 0;k<responsibles.length; k++){
                  nd  = new WINotificationData();
                  nd.eventType                = NotificationTypeEnum.Create.value();
                  nd.eventClass               = NotificationClassEnum.WorkItem.value();
                  nd.activityInstanceId       = wiStruct[k].activityInstanceId;
                  nd.processInstanceId        = wiStruct[k].processInstanceId;
                  nd.workItemId               = wiStruct[k].workItemId;
                  nd.activityLabel            = wiStruct[k].label;
                  nd.processInstanceLabel     = wiStruct[k].processInstanceLabel;
                  nd.processInstanceTitle     = wiStruct[k].processInstanceTitle;
                  nd.timeStamp                = wiStruct[k].createdTime;
                  nd.responsible              = responsibles[k];
                  nd.workItemState            = wiStruct[k].state;
                  nd.templateIdentifier       = wiStruct[k].templateIdentifier;
                  nd.processDefinitionLabel   = wiStruct[k].processDefinitionLabel;
                  nd.priority                 = wiStruct[k].priority;
                  nd.isGroupWI                = isGroupWI;
                  nd.applicationcontainerId   = wiStruct[k].applicationContainerId;
                  nd.tenantId                 = procInst.getTenantId();
                  nd.processTypeId            = (int)procInst.getTypeId();
                 
                  enactmentResult.addNotificationEvent(nd);
               }
               
               // Email notifications are added only for tenants that enable them. actDef is passed
               // as it stands and may be null when none of the flags above required it.
               if(TenantEnvironment.isEmailNotificationEnabled(procInst.getTenantId()))
               {
                  procInst.addNotificationForEmail(wiStruct,actDef, actInst, isGroupWI, enactmentResult);
               }
               
               AINotificationData aind = new AINotificationData();
               aind.eventType = NotificationTypeEnum.StateChange.value();
               aind.eventClass = NotificationClassEnum.ActivityInstance.value();
               aind.activityInstanceId = actInst.getActivityInstanceId();
               aind.processInstanceId = actInst.getProcessInstanceId();
               // Matches the state just written for the activity.
               aind.activityInstanceState = 4L;
               aind.applicationContainerId = procInst.getApplicationContainerId();
               aind.tenantId = procInst.getTenantId();
               enactmentResult.addNotificationEvent(aind);
               
               // __NodeActivate event to Audit              
               analyticEventLstnr.createNodeActivatedEvent(dbConnection, event, actInst, actInst.getDueDateExpirationTime(), "", procInst);
               
               // Move the token forward to the child start activity unless activated ad hoc from a child
               if(isAdHocActivateFromChild(event, procInst) == false)
               {
                  // Fails with 30703 if this compound node has no child Start node.
                  TWFEvent startNodeEvt = createChildStartActivateEvt(actInst, procInst);
                  ActivityType tmpActType = new Start("Start", 0, "Start", false, false, false);
                  EventSet tmpResult = tmpActType.handleEvent(startNodeEvt, dbConnection);
                  // The Start node's results are merged into this call's result and returned to
                  // the caller as one set.
                  enactmentResult = updateEventSet(enactmentResult, tmpResult);
                  // The synthetic activate event is written to history only after the Start node
                  // has handled it, and it is marked as already handled.
                  startNodeEvt.setIsHandled(1);
                  startNodeEvt.updateDBObj();
                  dbConnection.createHistory (startNodeEvt.getDBObj());
               }               
            }
            break;
         // Wait for the close event
         case 4:
            // An expected event while busy is only marked as handled
            if (i < expts.length)
            {
               event.setIsHandled (1);
               
               break;
            }
            
            // Dispatch order matters. __Reassign is matched by prefix before the choice branch, so
            // a reassign event that contains ':' is never taken as a choice.
            if(event.getEventType().equals("__TimerEvent"))
            {
               enactmentResult = handleTimerEvent(event, procInst, 
                                        actInst, enactmentResult, dbConnection);
            }
            else if(event.getEventType().equals("__NodeClosed"))
            {
               enactmentResult = handleNodeCloseEvent(event, procInst, 
                     actInst, enactmentResult, dbConnection, pd.getAllDetails().getApplicationContainerId());
            }
            else if (event.getEventType().startsWith("__Reassign") == true)
            {
                enactmentResult = handleReassignEvent(event, dbConnection, enactmentResult, actInst, procInst);
            }
            else if(event.getEventType().equals("__EditDeActivate"))
            {
               enactmentResult = deactivate(event, procInst, 
                     actInst, enactmentResult, dbConnection);
            }
            else
            {
               // Make a choice ?  __MakeChoice:label 
               enactmentResult = commitChoice (procInst, actInst, event, enactmentResult, dbConnection, pd.getAllDetails().getApplicationContainerId());
            }
            break;
         // Events in any other state are ignored and return an empty set.
         default:
            break;
         }
         return enactmentResult;
      }
      catch (Exception e)
      {
         ServerOperationFailed sof = new ServerOperationFailed (10456, e);
         dLog.prnEx (sof, "handleEvent(): ");
         throw sof;
      }
   }

   /**
    * Verifies if the event is an ad hoc activation coming from a child activity
    * @param event
    * @param procInst
    * @return true if the producer of the __EditActivate event is an existing activity instance
    * @throws ServerOperationFailed
    */
   private boolean isAdHocActivateFromChild(TWFEvent event, ProcessInstanceER procInst) throws ServerOperationFailed
   {
      // Only an __EditActivate whose producer is an activity counts. The producer id must also
      // resolve to an activity instance of this process.
      if(("__EditActivate".equals(event.getEventType()))
            && (event.getProducerType() == WFElement.METATYPE_ACTIVITY))
      {
         ActivityInstanceStruct childActStruct = procInst.getActivityInstance(event.getProducerId());
         if( childActStruct != null)
         return true;
      }
      return false;
   }

   /**
    * This Method is used to deactivate the Compound Activity
    * @param event TWFEvent instance to be processed
    * @param procInst Parent Proc inst of this compound activity
    * @param compActInst Represents the current Compound activity state
    * @param enactmentResult Represents the result Parameters of the Enactment Process
    * @param dbConnection dbInstance
    * @return EventSet Enactment result of this current compound activity deactivation process
    * @throws ServerOperationFailed
    */
   private EventSet deactivate(
                              TWFEvent                event, 
                              ProcessInstanceER       procInst,
                              ActivityInstanceStruct  compActInst,
                              EventSet                enactmentResult, 
                              DbService               dbConnection
                              ) throws ServerOperationFailed
   {
     
      try
      {
         // Child nodes are closed, and their work items and subprocesses ended, before the
         // compound node itself is deactivated.
         closeActiveChildNodes(procInst, compActInst, dbConnection, event, enactmentResult);
        super.deactivate(compActInst, procInst, enactmentResult, dbConnection, event);
         
      }
      catch (Exception e)
      {
         // Failures are rethrown as 10456 with the cause attached.
         ServerOperationFailed sof = new ServerOperationFailed (10456, e);
         dLog.prnEx (sof, "handleNodeCloseEvent(): ");
         throw sof;
      }
      return enactmentResult;
      
   }
   
   /**
    * Desc : This is a sub routine function to return current actityResponsible array to the caller
    * 
    * @param actInst
    * @param procInst
    * @param actDef
    * @param sec
    * @param isGroupWI <BR>if group work item, the role itself is the only responsible
    * @return String array
    * @throws ServerOperationFailed <BR>10117 if no responsibles found.
    * @throws Exception on undefined error situation.
    */
   private String[] getResponsibles(ActivityInstanceStruct actInst, ProcessInstanceER procInst, 
         ActivityDefinitionStruct actDef, ServerEnactmentContextImpl sec, boolean isGroupWI) 
         throws Exception
   {
      
      // role = "" , role script = "" and no role JAVAAction.
      // then contents of role must be passed
      String[] responsibles;
      if(isGroupWI)
      {
         // In group mode the role label is the one and only responsible, so exactly one group work
         // item is created.
         responsibles = new String[1];
         procInst.getMembers(actDef.role);
         // the role itself is the group label
         responsibles[0] = actDef.role;
      }
      else
      {
         // The role members become the assignees. An empty member list falls back to the process
         // owners. Only the first member is tested: if it begins with "@", the whole list is used
         // unfiltered; otherwise the list goes through getAllowedRespList for the tenant.
         if(ActivityFlags.hasValidRole(actInst.getFlags()))
         {
            String[] responsibles1 = procInst.getMembers(actDef.role);
            if(responsibles1.length == 0)
            {
               responsibles1 = procInst.getOwners(); 
            }
            else if(responsibles1.length > 0 && ! responsibles1 [0] . startsWith ("@"))
            {
                responsibles1 = getAllowedRespList (responsibles1, procInst.getTenantId ());
            }
            procInst.setActivityAssignees(actInst.getActivityInstanceId(),responsibles1);
         }
         
         // The role script and role Java action run after the role step and in that order.
         // Whatever assignees are stored once all three have run is the result read back below.
         if(ActivityFlags.hasRoleScript(actInst.getFlags()))
         {
            
          sec.evaluateScript(actDef.roleScript, 
                         ScriptTypesEnum.from_int(3).toString());
         }
         if(ActivityFlags.hasRoleJAction(actInst.getFlags()))
         {
            JavaActionEngine.executeJavaActionSet(actDef.roleJavaActionSet, 
                            procInst.getProcessDefinition().getErrorActionSet(), sec);
         }
         responsibles =procInst.getActivityAssignees(actInst.getActivityInstanceId());
      }
         
      
      // A null list aborts the activation with 10117. An empty list does not; it falls back to the
      // owners.
      if(responsibles == null)
      {
         // Throw runtime exception here, so that the procedure is rolled back
         throw new ServerOperationFailed(10117);
      }

      
      // Fall back to the process owners if there is no responsible
      if(responsibles.length <= 0)
      {
         responsibles = procInst.getOwners();
         
      }
      
      responsibles = getUniqueList(responsibles, true);

      return responsibles;
   }

   /**
    * Returns whether this activity instance is should result in a group work item
    * @param actInst
    * @return true if a group work item is to be created
    */
   private boolean isGroupWorkitem(ActivityInstanceStruct actInst)
   {
      boolean isGroupWI = false;
      // A group work item needs all of these at once: the expand-groups setting absent, a valid
      // role, no role script and no role Java action. For example, a valid role plus a role script
      // gives false.
      if((ActivityFlags.hasExpandGroupsSetting(actInst.getFlags()) == false))
       {
          isGroupWI = true;
          if(ActivityFlags.hasValidRole(actInst.getFlags()) == false)
             isGroupWI = false;
          if(ActivityFlags.hasRoleScript(actInst.getFlags()))
             isGroupWI = false;
          if(ActivityFlags.hasRoleJAction(actInst.getFlags()))
             isGroupWI = false;
       }
      return isGroupWI;
   }

   /**
    * Creates the __Activate event for the start activity contained in this compound activity
    * @param actInst - the compound activity instance
    * @param procInst - parent procInst of the compound instance
    * @return the activate event for the child start activity
    * @throws ServerOperationFailed
    */
   private TWFEvent createChildStartActivateEvt(
                                        ActivityInstanceStruct actInst,
                                        ProcessInstanceER procInst
                                        ) throws ServerOperationFailed
   {
      ActivityInstanceStruct[] actInsts = procInst.getActivities();

      ActivityInstanceStruct childStartActInst = null;
      // The first activity of type 0 whose parent is this compound instance is taken. Only direct
      // children are considered.
      for(int j = 0; j<actInsts.length; j++)
      {
         // Check for activities of type start
         if(actInsts[j].getTypeId() == 0)
         {
            // Check that it is a child of this compound activity
            if(actInsts[j].getParentActInstanceId() ==
               actInst.getActivityInstanceId())
            {
               childStartActInst = actInsts[j];
               break;
            }
         }
      }
      if(childStartActInst == null){
         ServerOperationFailed sof = new ServerOperationFailed(30703);
         throw sof;
      }
      
      // Producer is the compound node and consumer is the child Start node. The transaction
      // property is taken from the child, not from the compound node.
      TWFEvent startNodeEvt = new TWFEvent ();
      startNodeEvt.setHistoryId (LookupService.getDbObjectId (DbObjectTypeEnum.History));
      startNodeEvt.setEventType ("__Activate");
      startNodeEvt.setEventCode (HistoryEventCodeValues.getFromInt(0).value());
      startNodeEvt.setEventData (WFElement.DEFAULT_BINARY_DATA);
      startNodeEvt.setTimeStamp (new Date().getTime ());
      startNodeEvt.setResponsible ("__process");
      startNodeEvt.setIsHandled (0);
      startNodeEvt.setProducerType (WFElement.METATYPE_ACTIVITY);
      startNodeEvt.setProducerId (actInst.getActivityInstanceId ());
      startNodeEvt.setConsumerType (WFElement.METATYPE_ACTIVITY);
      startNodeEvt.setConsumerId (childStartActInst.getActivityInstanceId ());
      startNodeEvt.setProcessInstanceId (actInst.getProcessInstanceId ());
      startNodeEvt.setProcInst (procInst);
      startNodeEvt.setInTxn (childStartActInst.isInTxn ()); //transfer txn property
      startNodeEvt.setApplicationContainerId(procInst.getApplicationContainerId());
      return startNodeEvt;
   }
   /**
    * Activate all the timers that need to be started with this activity.
    * Also create the timerInstanceStructs and return them back to activate them
    * explicitly outside this transaction
    * @param dbConnection
    * @param enactmentResult
    * @param actInst
    * @param procInst
    * @param actDef
    * @param sec
    * @return the created timer instances
    * @throws DbOperationFailed
    * @throws ServerOperationFailed
    */
   private TimerInstanceStruct[] activateTimers(DbService dbConnection, 
                                                EventSet   enactmentResult, 
                                                ActivityInstanceStruct actInst,
                                                ProcessInstanceER      procInst, 
                                                ActivityDefinitionStruct actDef,
                                                ServerEnactmentContextImpl sec) 
         throws DbOperationFailed, ServerOperationFailed
   {
      // All process data set values are read once and used to resolve every timer of this
      // activity.
      DataSetDefinitionStruct sourceDataSet = dbConnection.getProcessDataSetDefinition(procInst.getProcDefId());
      DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
      String[] eleNames = new String[sourceDataSetElems.length];
      for(int k=0;k<eleNames.length;k++)
         eleNames[k] = sourceDataSetElems[k].name;
      
      NameValueStruct[] avl = procInst.getProcessDataSetElements(eleNames);
      // The result holds one struct per timer definition, in definition order.
      TimerInstanceStruct[] timerStruct = new TimerInstanceStruct[actDef.timerDefinitions.length];
      
      for(int j = 0; j< actDef.timerDefinitions.length; j++)
      {
         ActivityTimerType tt = (ActivityTimerType) TimerEngine.timerTypes.get(new Long(TimerTypeEnum.ActivityTimer.value()));
         TimedEvent tEvt = tt.resolveTimerTime(actDef.timerDefinitions[j], avl, sec);

         tEvt.timerInstanceId = LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance);
         tEvt.timerDefinitionId = actDef.timerDefinitions[j].timerDefinitionId;
         tEvt.eventType = "__TimerEvent";
         tEvt.eventData = WFElement.DEFAULT_BINARY_DATA;
         tEvt.producerType = WFElement.METATYPE_ACTIVITY;
         tEvt.producerId   = actInst.getActivityInstanceId();
         tEvt.consumerType = WFElement.METATYPE_TIMERTYPE;
         // The timer instance is the consumer of its own event. responsible holds the activity
         // instance id as text, for example 4711 becomes "4711".
         tEvt.consumerId   = tEvt.timerInstanceId;
         tEvt.isHandled    = 0;
         tEvt.timestamp = new Date().getTime();
         tEvt.responsible = new Long(actInst.getActivityInstanceId()).toString();
         tEvt.processInstanceId = actInst.getProcessInstanceId(); 
         // The struct returned to the caller is taken before createEvent. The struct createEvent
         // returns goes into the event set instead.
         TimerInstanceStruct tis = tEvt.updateDBObject();
         
         TimerInstanceStruct tmpTimerStruct = TimerEngine.createEvent(tEvt, dbConnection);
         enactmentResult.addTimerEvent(tmpTimerStruct);
         // A due-date timer sets the activity's due date in memory and in the process, and marks
         // the activity instance as modified. If several timers are due-date timers, the last one
         // wins.
         if(actDef.timerDefinitions[j].isDueDate)
         {
            actInst.setDueDateExpirationTime(tEvt.realTimeInMillis);
            procInst.setActivityDueDateExp(actInst.getActivityInstanceId(), tEvt.realTimeInMillis);
            enactmentResult.addModifiedIds(DbObjectTypeEnum.ActivityInstance, 
                  new Long(actInst.getActivityInstanceId()));

         }
         timerStruct[j] = tis;
      }
      return timerStruct;
   }
 
   
   /** Makes a choice.
    * This method sets the event to handled and forwards a corresponding __Activate event to the
    * specified outbound arrow.
    * 
    * 
    * @param procInst The calling activity instance's process instance, for obtaining the enactment context.
    * @param compActInst The instance to work on.
    * @param event  The event forwarded to this activity.
    * @param enactmentResult The queue of events to communicate.
    * @param dbConnection The connection to the process persistence DB
    * @param applicationContainerId The application container of the process definition
    * @return An <code>EventSet</code>containing the operation results.
    * @throws ServerOperationFailed
    */
   protected EventSet commitChoice (ProcessInstanceER      procInst, 
                                 ActivityInstanceStruct compActInst, 
                                 TWFEvent               event, 
                                 EventSet               enactmentResult, 
                                 DbService              dbConnection, 
                                 long                   applicationContainerId) 
   throws ServerOperationFailed
   {
      // Protected, so that subclasses can change how a choice is made. Here a choice is closed
      // exactly like __NodeClosed.
      return handleNodeCloseEvent(event, procInst, compActInst, enactmentResult, dbConnection,applicationContainerId);
   }
   
   /**
    ********************************************************************************************
    * Handles that the node has been closed or a choice has been made
    * 
    * @return An <code>EventSet</code> containing the operation results.
    *             The EventSet may be empty.
    * @throws ServerOperationFailed
    *
    ********************************************************************************************
   */
   private EventSet handleNodeCloseEvent (
                                          TWFEvent event,
                                          ProcessInstanceER procInst, 
                                          ActivityInstanceStruct compActInst, 
                                          EventSet enactmentResult, 
                                          DbService dbConnection,
                                          long applicationContainerId) throws ServerOperationFailed
   {
      ArrowInstanceStruct[] oblgs = null;
      int arrowIndex = 0;
      long choiceArwInstId = 0 ;
      boolean isMakeChoice = false;
      
      
      try
      {
         // Obligations are this node's outbound arrows. The chosen arrow must be one of them.
         oblgs = procInst.getObligations (compActInst.getActivityInstanceId ());
         String eventtype = event.getEventType();
         
         // For __NodeClosed the producer is the child exit node. Its label is compared
         // case-insensitively with the arrow labels, and the first match wins.
         if(eventtype.equalsIgnoreCase("__NodeClosed"))
         {
             ActivityInstanceStruct childExitNode = 
                procInst.getActivityInstance(event.getProducerId());
             for(int i = 0;i<oblgs.length;i++)
             {
                if(oblgs[i].label.equalsIgnoreCase(childExitNode.getActivityLabel()) == true)
                {
                   choiceArwInstId = oblgs [i].arrowInstanceId;
                   break;
                }
             }
         }
         else if (eventtype.lastIndexOf(":") != -1) //  __MakeChoice:label 
         {
            eventtype = eventtype.substring(0, eventtype.lastIndexOf(":"));
            for (arrowIndex = 0; arrowIndex < oblgs.length; arrowIndex ++)
            {
               if (eventtype.equals (oblgs[arrowIndex].label))
               {
                   choiceArwInstId = oblgs [arrowIndex].arrowInstanceId;
                  
                  isMakeChoice = true;
                  
                  break;
               }
              
            }
         }
         else if(eventtype.equals("__EditActivate")==false) {
            ServerOperationFailed sof = new ServerOperationFailed(10456);
            sof.setParam(0,eventtype);
            throw sof;
         }
         
         
         // 0 means no arrow label matched. Arrow instance ids are expected to be positive.
         if (choiceArwInstId <= 0)
         {
            ServerOperationFailed sof = new ServerOperationFailed (10456);
            dLog.prnEx (sof, "handleNodeCloseEvent(): ");
            throw sof;
         }

         // Children are closed before this node's own work items are deleted and its epilogue
         // runs.
         closeActiveChildNodes(procInst, compActInst, dbConnection, event, enactmentResult);
         
         // Get the current system time.
         long occurenceTime = System.currentTimeMillis();
         
         // The work items are read before deletion, so the choice duration below can use their
         // creation time.
         WorkItemStruct[] wiStructs = deleteCompoundNodeWorkItems(compActInst, dbConnection, procInst, enactmentResult);
         
         /*
          * Execute end activity scripts for this compoundActivity
          */
         {
            ActivityDefinitionStruct actDef = null;
            ServerEnactmentContextImpl sec =  new ServerEnactmentContextImpl (
                  procInst, compActInst.getActivityInstanceId (),applicationContainerId);
            
            // The definition is loaded only when an epilogue script or action has to run.
            if(ActivityFlags.hasEpilogScript(compActInst.getFlags())||
               ActivityFlags.hasEpilogJAction(compActInst.getFlags())){
                // get activityDef for script
               actDef = dbConnection.getActivityDefinition(compActInst.getActivityDefinitionId());
            }
            
            if (ActivityFlags.hasEpilogScript(compActInst.getFlags()))
               
               sec.evaluateScript(actDef.epilogueScript, 
                  ScriptTypesEnum.from_int(2).toString());
            
            
            if (ActivityFlags.hasEpilogJAction(compActInst.getFlags()))
            {
               JavaActionEngine.executeJavaActionSet (
                    actDef.epilogueJavaActionSet, 
                     procInst.getProcessDefinition().getErrorActionSet(), sec);
            }
         }
         // Timers of this node are marked ignored, so they no longer act on the node.
         if(ActivityFlags.hasTimers(compActInst.getFlags()))
         {   
            markActiveTimersAsIgnored(compActInst);
         }
         
         
         event.setIsHandled (1);
         event.updateDBObj(); 
       
         // Analytics - record the choice made on this compound activity
         if(isMakeChoice)
         {
         // The choice duration is the time from creation of the first work item to now. For
         // example, created at 1,000 and chosen at 61,000 gives 60,000 ms. At least one work item
         // must exist here.
         AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
         analyticEventLstnr.createNodeMakeChoiceEvent(dbConnection, event, compActInst, occurenceTime, 
                                                         (occurenceTime - wiStructs[0].createdTime), procInst, choiceArwInstId);
         }
             
         // Once in state 5, a timer event that still arrives is swallowed at the top of
         // handleEvent.
         procInst.setActivityState (event.getConsumerId (), 5);
         /*
          *  create node close history event
          */
        TWFEvent nodeCloseEvent = null;
         // A __NodeClosed event serves as its own audit record. A choice gets a separate
         // __NodeClosed audit event.
         if(eventtype.equalsIgnoreCase("__NodeClosed"))
         {
         
             nodeCloseEvent = event;
             
         }
         else
         {
             nodeCloseEvent = createNodeClosedAuditEvent(dbConnection,procInst,compActInst,"__NodeClosed");
         }
         
         
         
        AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
         analyticEventLstnr.createNodeClosedEvent(dbConnection, nodeCloseEvent, compActInst, procInst);
         
         AINotificationData aind = new AINotificationData();
         aind.eventType = NotificationTypeEnum.StateChange.value();
         aind.eventClass = NotificationClassEnum.ActivityInstance.value();
         aind.activityInstanceId = compActInst.getActivityInstanceId();
         aind.processInstanceId = compActInst.getProcessInstanceId();
         aind.activityInstanceState = 5L;
         aind.applicationContainerId = procInst.getApplicationContainerId();
         aind.tenantId = procInst.getTenantId();
         enactmentResult.addNotificationEvent(aind);
         
         /*
          * create an event and call a dispatch method to dispatch it to the particular arrow instance
          */
         TWFEvent evt = new TWFEvent ();
         evt.setEventType ("__Activate");
         evt.setEventCode (1);
         evt.setEventData (WFElement.DEFAULT_BINARY_DATA);
         evt.setTimeStamp (new Date().getTime ());
         evt.setResponsible (event.getResponsible());
         evt.setIsHandled (0);
         evt.setProducerType (WFElement.METATYPE_ACTIVITY);
         evt.setProducerId (event.getConsumerId ());
         evt.setConsumerType (WFElement.METATYPE_ARROW);
         evt.setConsumerId (choiceArwInstId);
         evt.setProcessInstanceId (event.getProcessInstanceId ());
         evt.setProcInst (event.getProcInst ());
         evt.setInTxn (compActInst.isInTxn ());
         evt.setApplicationContainerId(applicationContainerId);
         
         ArrowType arrwType = new Arrow ("Arrow", 0, "Arrow", false, true , true);
         // The arrow adds its results directly into enactmentResult.
         arrwType.handleEvent(evt, dbConnection, enactmentResult);
         return enactmentResult;
      }
      catch (Exception e)
      {
         ServerOperationFailed sof = new ServerOperationFailed (10456, e);
         dLog.prnEx (sof, "handleNodeCloseEvent(): ");
         throw sof;
      }
   }

   /**
    * Desc: This routine will delete the work items of the current compound Activity
    *       and process the corresponding notifications. It returns the workitemstruct
    *       array so that the calling routine can use these objects for further processing
    * @param actInst              The current compound Activity Instance
    * @param dbConnection         DbService
    * @param procInst             Parent procInst
    * @param enactmentResult      Eventset which contains the notifications
    * @return Array of WorkItemstruct objects
    * @throws DbOperationFailed  Thrown During problems with Database Operations
    * @throws ServerOperationFailed Error occurred in the logic
    * @throws RemoteException Exception occurred in the Client Server Interaction.
    */
   
   private WorkItemStruct[] deleteCompoundNodeWorkItems (
                                         ActivityInstanceStruct actInst, 
                                         DbService dbConnection, 
                                         ProcessInstanceER procInst,
                                         EventSet enactmentResult)
                                throws 
                                DbOperationFailed, 
                                ServerOperationFailed, 
                                RemoteException
   {
      String[] responsibles = null;
      WINotificationData nd = null;
      // A null list of responsibles fails with 10018.
      if((responsibles = dbConnection.getActivityResponsibles(actInst.getActivityInstanceId()))==null)
         throw new ServerOperationFailed(10018);
      
      WorkItemStruct[] wiStructs = new WorkItemStruct [responsibles.length]; 
      // One completion timestamp is used for all delete notifications.
      long workItemCompleteTime = System.currentTimeMillis();
      // delete workItems for closed activity
      for(int k=0;k<responsibles.length;k++)
      {
         // Collect the workitems before deleting them
         WorkItemStruct wiStruct = dbConnection.getWorkItem(actInst.getActivityInstanceId(),responsibles[k]);
         wiStructs [k] = wiStruct;

         dbConnection.deleteWorkItem(actInst.getActivityInstanceId(),responsibles[k]);
         nd  = new WINotificationData();
         nd.eventType                = NotificationTypeEnum.Delete.value();
         nd.eventClass               = NotificationClassEnum.WorkItem.value();
         nd.activityInstanceId       = actInst.getActivityInstanceId();
         nd.processInstanceId        = actInst.getProcessInstanceId();
         nd.workItemId               = wiStruct.workItemId;
         nd.activityLabel            = actInst.getActivityLabel();
         nd.processInstanceLabel     = procInst.getLabel();
         nd.processInstanceTitle     = procInst.getTitle();
         nd.responsible              = responsibles[k];
         nd.templateIdentifier       = wiStruct.templateIdentifier;
         nd.processDefinitionLabel   = wiStruct.processDefinitionLabel;
         nd.priority                 = wiStruct.priority;
         nd.timeStamp                = workItemCompleteTime;
         nd.applicationcontainerId   = wiStruct.applicationContainerId;
         nd.tenantId                 = procInst.getTenantId();
         nd.processTypeId            = (int)procInst.getTypeId();
         enactmentResult.addNotificationEvent(nd);
      }
      return wiStructs;
   }

   
   /**
    * This method closes the Pending child nodes of compound activity.
    * @param procInst
    * @param compActInst
    * @param dbConnection
    * @param event
    * @param enactmentResult
    * @throws ServerOperationFailed
    * @throws DbOperationFailed
    */
   private void closeActiveChildNodes(
                                          ProcessInstanceER procInst, 
                                          ActivityInstanceStruct compActInst, 
                                          DbService dbConnection, 
                                          TWFEvent event, 
                                          EventSet enactmentResult) 
      throws 
         ServerOperationFailed, 
         DbOperationFailed
   {
      int activityEndState = 5;
      
      WINotificationData nd = null;
      AINotificationData aind = null;
      
      ActivityInstanceStruct[] ais = procInst.getActivities();

      // Only direct children are closed, and those already in state 5, 6 or 0 are skipped.
      for( int i=0; i < ais.length; i++)
      {
         ActivityInstanceStruct  actInst = ais[i];
         // All child activities that are neither finished, ignored nor undefined are closed in this step.
         if(compActInst.getActivityInstanceId() == actInst.getParentActInstanceId()
               && actInst.getState() != 5
               && actInst.getState() != 6
               && actInst.getState() != 0)
         {
            // A busy child first has its subprocess aborted, if it has one. A child of type 2 also
            // has its own sub nodes aborted before it is closed here.
            if(actInst.getState() == 4)
            {
               long subProcInstId = actInst.getSubProcessInstanceId();
               if(subProcInstId > 0)
               {
                  if(DebugLog.TRACE_INF) dLog.prn("Found subproc : " + subProcInstId);
                  //Reference to the subProc
                  ProcessInstanceER subProcInst1 = null;
                  subProcInst1 = LookupService.getProcessInstance(subProcInstId);
                  // An unknown subprocess id fails with 10074.
                  if(subProcInst1 == null)
                  {
                     ServerOperationFailed sof = new ServerOperationFailed(10074);
                     sof.setParam(0,"subProcess");
                     throw sof;
                  }
                  
                  EventSet subProcAbortEvents = subProcInst1.abort();
                  updateEventSet(enactmentResult, subProcAbortEvents);
                  subProcInst1 = null;
               }
               
               if(actInst.getTypeId() == 2L)
               {
                  long[] subActivities = getSubNodes(actInst.getActivityInstanceId(), procInst, false);
                  enactmentResult = abortAIs(subActivities, procInst, event, dbConnection, enactmentResult);
               }
            }
            // ...run close node operations
            procInst.setActivityState(actInst.getActivityInstanceId(),activityEndState);
            dbConnection.updatePFState(DbObjectTypeEnum.ActivityInstance, 
                                       actInst.getActivityInstanceId(), 
                                       activityEndState);
            
            aind = new AINotificationData();
            aind.eventType = NotificationTypeEnum.StateChange.value();
            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
            aind.activityInstanceId = actInst.getActivityInstanceId();
            aind.processInstanceId = actInst.getProcessInstanceId();
            aind.activityInstanceState = activityEndState;
            aind.applicationContainerId = procInst.getApplicationContainerId(); 
            aind.tenantId = procInst.getTenantId();
            enactmentResult.addNotificationEvent(aind);

            // delete all the active work items
            String[] activityResp = dbConnection.getActivityResponsibles(actInst.getActivityInstanceId());
            // A null list of responsibles fails with 10018. An empty list just deletes nothing.
            if (activityResp == null)
            {
               ServerOperationFailed sof = new ServerOperationFailed(10018);
               sof.setParam(0,"Activity Responsibles");
               throw sof;
            }
            for (int k = 0; k<activityResp.length; k++)
            {
               WorkItemStruct wiStruct = dbConnection.getWorkItem(actInst.getActivityInstanceId(), activityResp[ k]);
               dbConnection.deleteWorkItem (actInst.getActivityInstanceId (), activityResp[ k]);

               nd = new WINotificationData();
               nd.eventType = NotificationTypeEnum.Delete.value ();
               nd.eventClass = NotificationClassEnum.WorkItem.value ();
               nd.activityInstanceId = actInst.getActivityInstanceId ();
               nd.processInstanceId = actInst.getProcessInstanceId ();
               nd.workItemId = wiStruct.workItemId;
               nd.activityLabel = actInst.getActivityLabel ();
               nd.processInstanceLabel = procInst.getLabel ();
               nd.processInstanceTitle = procInst.getTitle ();
               nd.responsible = activityResp[ k];
               nd.templateIdentifier       = wiStruct.templateIdentifier;
               nd.processDefinitionLabel   = wiStruct.processDefinitionLabel;
               nd.priority                 = procInst.getPriority ();
               nd.applicationcontainerId   = wiStruct.applicationContainerId;
               nd.tenantId                 = procInst.getTenantId();
               nd.processTypeId            = (int)procInst.getTypeId();
               enactmentResult.addNotificationEvent(nd);
            }
            // Timers of a closed child are marked ignored as well.
            if(ActivityFlags.hasTimers(actInst.getFlags()))
            {
               markActiveTimersAsIgnored(actInst);
            }
         }
      }
   }
   
   
   protected EventSet handleReassignEvent (TWFEvent event, DbService dbConnection, EventSet enactmentResult, 
         ActivityInstanceStruct actInst, ProcessInstanceER procInst) 
         throws DbOperationFailed, RemoteException, ServerOperationFailed, Exception
   {
      // The definition is read only when email notification is on, because only the email step
      // uses it.
      ActivityDefinitionStruct actDef = new ActivityDefinitionStruct();
      if(TenantEnvironment.isEmailNotificationEnabled(procInst.getTenantId()))
         actDef = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());
      // The new assignees are the text after the first ':'. With no ':', the whole event type is
      // used. For example, "__Reassign:u1,u2" gives u1 and u2.
      String newAssignees = event.getEventType ().substring(event.getEventType ().
            indexOf(":")+1, event.getEventType().length ());
      
      long workItemCreateTime=0 ;
      WorkItemStruct[] oldWisarray = null;
      int m = 0;
      WorkItemStruct[] wiStruct = null;
      // StringTokenizer skips empty tokens, so "u1,,u2" gives two assignees. An empty list deletes
      // all old work items and creates none.
      StringTokenizer st = new StringTokenizer(newAssignees, ",");
      String[] newSetOfAssignees = new String[st.countTokens()];
      for(m=0; m< newSetOfAssignees.length; m++)
      {
         newSetOfAssignees[m] = st.nextToken();
      }
      // The old work items are read before deletion so that a delete notification can be sent for
      // each one.
      oldWisarray = dbConnection.getActivityWorkItems(actInst.getActivityInstanceId());
      dbConnection.deleteActivityWorkItems(event.getConsumerId());
      
      wiStruct = new WorkItemStruct[newSetOfAssignees.length];
      for(m=0; m< newSetOfAssignees.length; m++)
      {
         WorkItemStruct wi = new WorkItemStruct();
         // compile new workitem
         wi.workItemId                   = LookupService.getDbObjectId(DbObjectTypeEnum.WorkItem);
         wi.activityInstanceId          = event.getConsumerId();              
         wi.responsible = newSetOfAssignees[m];
         wi.state = 12;      
         // Unlike on activation, each reassigned work item gets its own creation time.
         workItemCreateTime = System.currentTimeMillis();
         wi.createdTime = workItemCreateTime;
         if(actInst.getPriority() > -1)
            wi.priority = actInst.getPriority();
         else
            wi.priority = procInst.getPriority();
         wi.label = actInst.getActivityLabel(); 
         wi.processInstanceId = actInst.getProcessInstanceId();
         wi.processInstanceLabel = procInst.getLabel();
         wi.processInstanceTitle = procInst.getTitle();
         wi.processDefinitionLabel = ""; 
         wi.templateIdentifier = ""; 
         wi.responsibleUser = "";
         wi.applicationContainerId = procInst.getApplicationContainerId();
            
         // write workitem
         wi = dbConnection.createWorkItem(wi);
         wiStruct[m] = wi;
      }
      // The activity's stored assignees are replaced by the new list, in event order.
      ActivityInfo actInfo = procInst.getActivityInfo(event.getConsumerId());
      actInfo.assignees = newSetOfAssignees;
      procInst.setActivityInfo(event.getConsumerId(),actInfo);

      // Notification
      WINotificationData nd = null;
      for(m=0; m< oldWisarray.length; m++)
      {
         // Delete notification for each old workitem
         nd = new WINotificationData();

         nd.eventType = NotificationTypeEnum.Delete.value();
         nd.eventClass               = NotificationClassEnum.WorkItem.value();
         nd.activityInstanceId       = actInst.getActivityInstanceId();
         nd.processInstanceId        = actInst.getProcessInstanceId();
            
         nd.workItemId               = oldWisarray[m].workItemId;

         nd.activityLabel            = actInst.getActivityLabel();             
         nd.processInstanceLabel      = procInst.getLabel();
         nd.processInstanceTitle   = procInst.getTitle();
         nd.timeStamp                = System.currentTimeMillis();
         nd.responsible              = oldWisarray[m].responsible;
         nd.workItemState            = oldWisarray[m].state;          
         nd.templateIdentifier       = oldWisarray[m].templateIdentifier;
         nd.processDefinitionLabel   = oldWisarray[m].processDefinitionLabel;
         nd.priority                 = oldWisarray[m].priority;
         nd.applicationcontainerId   = procInst.getApplicationContainerId();
         nd.tenantId                 = procInst.getTenantId();
         nd.processTypeId            = (int)procInst.getTypeId();
         enactmentResult.addNotificationEvent(nd);
      }
      for(m=0; m< newSetOfAssignees.length; m++)
      {
         nd = new WINotificationData();
            
         nd.eventType                = NotificationTypeEnum.Create.value();
         nd.eventClass               = NotificationClassEnum.WorkItem.value();
         nd.activityInstanceId       = wiStruct[m].activityInstanceId;
         nd.processInstanceId        = wiStruct[m].processInstanceId;
         nd.workItemId               = wiStruct[m].workItemId;
         nd.activityLabel            = wiStruct[m].label;
         nd.processInstanceLabel   = wiStruct[m].processInstanceLabel;
         nd.processInstanceTitle   = wiStruct[m].processInstanceTitle;         
            
         nd.timeStamp                = System.currentTimeMillis();
         nd.responsible              = newSetOfAssignees[m];
         nd.workItemState            = 3L;         
         nd.priority                 = wiStruct[m].priority;
         nd.templateIdentifier       = wiStruct[m].templateIdentifier;
         nd.processDefinitionLabel   = wiStruct[m].processDefinitionLabel;
         nd.applicationcontainerId   = procInst.getApplicationContainerId();
         nd.tenantId                 = procInst.getTenantId();
         nd.processTypeId            = (int)procInst.getTypeId();
         enactmentResult.addNotificationEvent(nd);
      }
      if(TenantEnvironment.isEmailNotificationEnabled(procInst.getTenantId()))
      {
         procInst.addNotificationForEmail(wiStruct,actDef, actInst, false, enactmentResult);
      }
      
      //Audit of Reassigning event
      AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
      analyticEventLstnr.createWorkItemReassignedEvent(dbConnection, event, actInst, event.getResponsible(),
                                                       newSetOfAssignees,procInst);
      
      return enactmentResult;
   }
}
