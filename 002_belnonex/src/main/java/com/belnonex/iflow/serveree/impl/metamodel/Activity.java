/*
 * Processes events addressed to instances of one kind of workflow activity. Each event is applied
 * to the database, the process instance and an EventSet of notifications, timer events and
 * follow-up events, which is returned to the caller. handleEvent looks up the consumer activity
 * instance and branches on its state. State 0 or 5 activates it: timers are created, responsibles
 * are resolved and one workitem is created per responsible. State 3 or 4 hands the event to a
 * helper by its type prefix (accept, decline, read, suspend, resume, reassign, timer, subprocess
 * or choice); these helpers take a workitem id or an assignee list from the text after ':' in the
 * event type. Most handlers pass the change on to the tenant's AnalyticEventListener, and almost
 * every failure reaches the caller wrapped as ServerOperationFailed 10456.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.WorkItemOperationsFlags;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.dataobjects.WorkItemStateValues;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.dataobjects.VoteTallyStruct;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.ServerEnactmentContextInternal;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.common.ServerConstants;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ActivityInfo;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.serveree.impl.actionagent.AgentManager;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ActivityTimerType;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Activity type whose getActivityType always reports type value 2; the event logic below works on
 * ActivityInstanceStruct rows held by a ProcessInstanceER rather than on fields of this object.
 */
public class Activity extends ActivityType {
	private static boolean supportDirUserListWithProcId = false;
   /**
    * Instance of debug log for this class.
    *
    * @see DebugLog
    */
   private DebugLog dLog = new DebugLog("Activity");

   /**
    * Passes the name, type, description and the workitem, body script and epilog script settings
    * unchanged to ActivityType.
    */
   public Activity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript) {
      super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
   }

   /**
     * Handles an event addressed to an instance of this activity.
     *
     * @param event - event that need to be handled
     * @param dbConnection - database connection handle
     *
     * @return EventSet holding the resulting events and notifications.
     * @throws ServerOperationFailed Thrown if the event cannot be handled.
     */
   public EventSet handleEvent(TWFEvent event, DbService dbConnection) throws ServerOperationFailed{
      // The event's consumer id names the activity instance to act on. The history id is logged so
      // that a trace can be matched to its history row.
      dLog.prn(2, "handleEvent(event ID = " + event.getHistoryId() + "): Started");

      // Holds every notification, timer event and enactment event produced while handling this
      // event. Helpers receive it and return it, and the returned reference is always stored back
      // into this variable.
      EventSet enactmentResult = new EventSet();

      ActivityInstanceStruct actInst = null;
      // Create instance of the AnalyticEventListener to be used for publish to Analytics server.
      AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(event.getProcInst().getTenantId());
      ProcessInstanceER procInst;
      try {
         procInst = null;
         ArrowInstanceStruct[] expts = null;
         // After the expectation scan, i holds the index of the first expectation whose label
         // equals the event type, or expts.length when none matches. Cases 3 and 4 test i <
         // expts.length to tell an expected event from the others.
         int i = -1;

         procInst = event.getProcInst();

         ProcessDefinitionER pd = procInst.getProcessDefinition(); 

         // A missing instance raises 10215, but the outer catch below rewraps it, so callers see
         // 10456 with this error as its cause.
         if((actInst = procInst.getActivityInstance(event.getConsumerId())) == null) {
                 throw new ServerOperationFailed(10215, "activity");
         }

         // A timer event for an already closed activity, or a delayed event for
         // a child activity, is marked as ignored.
         if(   (   (actInst.getState() == 5 )
        		 && (event.getEventType().equals("__TimerEvent")))
             || isDelayedEventForChildAct(procInst, actInst, event) ) {
             // Mark this timer event as ignored
             event.setIsHandled(2);
             // The history row is updated directly and nothing is added to enactmentResult, so the
             // method falls through to return an empty EventSet.
             dbConnection.updatePFisHandled( DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled() );

         } 
         else if (   (actInst.getState() == 3 )
         		  && event.getEventType().equals("__EditActivate")) {
        	 // ignore this event and get out.
             dLog.prn(2, "handleEvent(): Completed");
             // Returns before the final log line and leaves the event's handled flag untouched: an
             // edit activation of an instance already in state 3 does nothing.
             return enactmentResult;
         }
         else {
            //Check if this consumer has the expectation with this event
            expts = procInst.getExpectations(actInst.getActivityInstanceId());
            // Label comparison is exact and case-sensitive. The loop breaks at the first match, so
            // a duplicated label resolves to its earliest expectation.
            for(i = 0; i < expts.length; i++) {
               if(event.getEventType().equals(expts[i].label)) break;
            }

            // States 0 and 5 activate the instance, states 3 and 4 handle work on it, and any
            // other state ends in error 10080.
            switch(actInst.getState()) {
               case 0: 
            	case 5: {//If inactive or closed, activate
            		// Activation needs an event type that matches one of the instance's
            		// expectations; only __EditActivate may activate without a matching
            		// expectation.
            		if (   (i >= expts.length) && (!event.getEventType().equals("__EditActivate")) ) {
            			throw new ServerOperationFailed(10456,
            					new StringBuffer("Illegal event : ").append(event.getEventType()).toString());
            		}

            		// Event code 17 marks a retry activate, as the comment further down says. Any
            		// other edit activation is refused with 31409 while an instance of the same
            		// definition is still running.
            		if (   (event.getEventType().equals("__EditActivate"))
            				&& (procInst.anyRunningActivityInstance(actInst.getActivityDefinitionId()) ) 
            				&& (event.getEventCode() != 17) ) {
            			ServerOperationFailed sof = new ServerOperationFailed(31409);
            			sof.setParam(1, actInst.getActivityLabel());
            			throw sof;
            		}

            		// If this activity belongs to a compound activity (which we know by its parent node id),
            		// activate the compound activity first.
            		if (    event.getEventType().equals("__EditActivate")
            				&& actInst.getParentActInstanceId() > 0 )
            		{
            			// Runs before this instance's own activation and adds to the same
            			// enactmentResult, so the enclosing compound activity's events come first
            			// in the result.
            			activateCompoundActivity(event, dbConnection, enactmentResult, actInst);
            		}

            		// Now to the normal processing of current activity: run timers,
            		// resolve the responsibles, create the work items and send notifications.
            		ActivityDefinitionStruct actDef = null;
            		// The definition supplies the timer definitions, role, body and role scripts
            		// and Java action sets used below.
            		actDef = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());

            		String[] responsibles = null;
            		TimerInstanceStruct[] timerStruct = null;

            		// Defaults to the single current instance. A retry activate (code 17) keeps
            		// this array, so only the existing instance gets new workitems.
            		ActivityInstanceStruct[] iteratorActivities = new ActivityInstanceStruct[]{actInst};

            		// A non-retry event for a definition that still has a running instance leaves
            		// the switch without creating workitems and without marking the event handled.
            		if(   procInst.anyRunningActivityInstance(actInst.getActivityDefinitionId()) 
            				&& (event.getEventCode() != 17) )
            			break;

            		// Collects the names of all elements in the process data set definition and
            		// reads their current values. The resulting list avl is passed to each timer's
            		// time resolution.
            		DataSetDefinitionStruct sourceDataSet = dbConnection.getProcessDataSetDefinition(procInst.getProcDefId());
            		DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
            		String[] eleNames = new String[sourceDataSetElems.length];
            		for(int k = 0; k < eleNames.length; k++)
            			eleNames[k] = sourceDataSetElems[k].name;

            		NameValueStruct[] avl = procInst.getProcessDataSetElements(eleNames);

            		// The iterator count decides how many instances this activation produces. For
            		// example, a count of 3 makes createIteratorActivtyInstances return three
            		// instances, and the loop below gives each its own timers, workitems and
            		// notifications.
            		int iteratorCount = procInst.getIteratorCount(actDef, actDef.activityDefinitionId);

            		// A count of zero or below creates no workitems: the instance is closed, its
            		// outgoing arrows are activated, and the method returns straight away.
            		if(iteratorCount <= 0) {
            			//This iterator has 0 instantiations, so skip it and proceed forwards
            			closeActivityAndActivateOutgoingArrows(event, actInst, enactmentResult, dbConnection);
            			return enactmentResult;
            		}

            		/*
            		 * if we're handling a retry activate, the instances already
            		 * exist, so dont create further iterators
            		 */
            		if(event.getEventCode() != 17)
            			iteratorActivities = procInst.createIteratorActivtyInstances(actInst, actDef.activityDefinitionId, iteratorCount);

            		// One slot per iterator instance, filled at the end of each loop pass and
            		// stored in the history event data once the loop finishes.
            		long activatedActivityIds[] = new long[iteratorActivities.length];
            		
            		// This context is bound to the instance that received the event. The body
            		// script and body Java action run once with it, before any iterator instance
            		// is processed, not once per iteration.
            		ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(
							procInst, actInst.getActivityInstanceId(), pd.getAllDetails().getApplicationContainerId() );

            		// handle body scripts and actions outside of the iterator loop
            		if(ActivityFlags.hasBodyScript(actInst.getFlags()) ) {
            			// The flags come from the event's instance, so only that instance's body
            			// script setting matters here.
            			sec.evaluateScript(actDef.bodyScript, ScriptTypesEnum.from_int(1).toString());
            		}
            		if(ActivityFlags.hasBodyJAction(actInst.getFlags())) {
            			JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, pd.getErrorActionSet(), sec);
            		}
            	
            		// Each pass works on one iterator instance: timers, responsible resolution,
            		// workitem creation, then notifications and the analytics activation event.
            		for(int iteratorIndex = 0; iteratorIndex < iteratorActivities.length; iteratorIndex++)
            		{
            			// actInst is overwritten here, so after the loop it refers to the last
            			// iterator instance; the type check after the loop uses that instance.
            			actInst = iteratorActivities[iteratorIndex];

            			// Clears any earlier due date. Only a due-date timer resolved below sets
            			// it again, so an instance without one keeps -1. Each pass then builds a
            			// fresh enactment context for the current instance, so timer resolution
            			// and role scripts see that instance's id.
            			actInst.setDueDateExpirationTime(-1);

            			// Create server enactment context from my context to define all
            			// script/action execution details
            			sec = new ServerEnactmentContextImpl(
            					procInst, actInst.getActivityInstanceId(), pd.getAllDetails().getApplicationContainerId());

            			//TIMERS
            			if(ActivityFlags.hasTimers(actInst.getFlags())) {
            				// timerStruct is declared outside the loop and replaced here for each
            				// instance that has timers; it holds the stored timer rows appended to
            				// the process instance after the workitems are created.
            				timerStruct = new TimerInstanceStruct[actDef.timerDefinitions.length];
            				TimedEvent tEvt;
            				for(int j = 0; j < actDef.timerDefinitions.length; j++) {
            					// The activity timer handler is fetched from TimerEngine's
            					// registry, keyed by the Long value of
            					// TimerTypeEnum.ActivityTimer.
            					ActivityTimerType tt = (ActivityTimerType) (TimerEngine.timerTypes
            							.get(new Long(TimerTypeEnum.ActivityTimer.value())));
            					// Works out the firing time from the timer definition, the current
            					// data set values in avl and the per-instance context.
            					tEvt = tt.resolveTimerTime(actDef.timerDefinitions[j], avl, sec);
            					// Each timer gets a new timer instance id, which also serves as
            					// the consumer id, so the timer event is addressed to the timer
            					// instance itself.
            					tEvt.timerInstanceId = LookupService
            							.getDbObjectId(DbObjectTypeEnum.TimerInstance);
            					tEvt.timerDefinitionId = actDef.timerDefinitions[j].timerDefinitionId;
            					tEvt.eventType = "__TimerEvent";
            					tEvt.eventData = WFElement.DEFAULT_BINARY_DATA;
            					tEvt.producerType = WFElement.METATYPE_ACTIVITY;
            					// The activity instance is recorded as the producer.
            					// handleTimerEvent later reads the timer instance back through the
            					// producer id of the event it receives.
            					tEvt.producerId = actInst.getActivityInstanceId();
            					tEvt.consumerType = WFElement.METATYPE_TIMERTYPE;
            					tEvt.consumerId = tEvt.timerInstanceId;
            					tEvt.isHandled = 0;
            					tEvt.timestamp = new Date().getTime();
            					// The responsible field carries the activity instance id as text
            					// instead of a user name.
            					tEvt.responsible = new Long(actInst.getActivityInstanceId()).toString();
            					tEvt.processInstanceId = actInst.getProcessInstanceId();
            					// Two structs come out of the one TimedEvent: tis is kept for the
            					// process instance's timer list, and TimerEngine.createEvent's
            					// result is queued in enactmentResult.
            					TimerInstanceStruct tis = tEvt.updateDBObject();

            					TimerInstanceStruct tmpTimerStruct = TimerEngine.createEvent(tEvt,
            							dbConnection);
            					enactmentResult.addTimerEvent(tmpTimerStruct);
            					// A due-date timer's resolved real time becomes the instance's due
            					// date, both on the struct and in the process instance. The
            					// instance id is marked as modified so that the change is
            					// persisted.
            					if(actDef.timerDefinitions[j].isDueDate) {
            						actInst.setDueDateExpirationTime(tEvt.realTimeInMillis);
            						procInst.setActivityDueDateExp(actInst.getActivityInstanceId(), tEvt.realTimeInMillis);
            						enactmentResult.addModifiedIds(DbObjectTypeEnum.ActivityInstance, new Long(actInst.getActivityInstanceId()));
            					}
            					timerStruct[j] = tis;
            				}
            			}

            			// A group workitem is one workitem addressed to the role name itself
            			// rather than one per member.
            			boolean isGroupWI = false;

            			// RESOLVE ROLE:
            			// Without the expand groups setting, a valid static role is kept
            			// as a single group workitem; role scripts and actions disable it.
            			if(! ActivityFlags.hasExpandGroupsSetting(actInst.getFlags())) {
            				// Example: flags without the expand groups setting, with a valid role
            				// and no role script or role Java action, leave isGroupWI true; any
            				// role script or action turns it back to false.
            				isGroupWI = true;
            				if(! ActivityFlags.hasValidRole(actInst.getFlags())) {
            					isGroupWI = false;
            				}
            				if(ActivityFlags.hasRoleScript(actInst.getFlags())) {
            					isGroupWI = false;
            				}
            				if(ActivityFlags.hasRoleJAction(actInst.getFlags())) {
            					isGroupWI = false;
            				}
            			}

            			// A group workitem skips the assignee bookkeeping below: the responsible
            			// list is just the role name, and it is not read back from the process
            			// instance.
            			if(isGroupWI) {
            				// A single responsible means a single workitem, and the loop below
            				// tags it with choice "_GROUP_".
            				responsibles = new String[1];
            				procInst.getMembers(actDef.role);
            				// group wi
            				responsibles[0] = actDef.role;
            			}
            			else {

            				// Without a valid role, responsibles stay as they were before this
            				// branch and only the role script or action, or the owner fallback
            				// below, decides who gets the work.
            				if(ActivityFlags.hasValidRole(actInst.getFlags())) {
            					responsibles = procInst.getMembers(actDef.role);
            					// An empty member list falls back to the process owners rather
            					// than leaving the activity without a workitem.
            					if(!(responsibles.length == 0)) {
        							// Only the first entry is checked: a list that starts with an
        							// "@" name is taken as it is and is not filtered through the
        							// directory's allowed users list.
        							if(   (responsibles.length > 0)
        									&& !(responsibles[0].startsWith("@")) ) {
        								// Get the allowed responsibles list from the directory service
        								responsibles = getAllowedRespList(responsibles, procInst.getTenantId());
        							}
            					} else {
            						// Nobody is in the role, so the owner should execute 
            						// a task from the role.
            						responsibles = procInst.getOwners();
            					}
            					// The members are stored as assignees before the role script and
            					// action run, so those can read and replace them; the final list
            					// is read back afterwards.
            					procInst.setActivityAssignees(actInst.getActivityInstanceId(),
            							responsibles);
            				}

            				// The role script and the role Java action both run in the
            				// per-instance context, and either may change the activity assignees.
            				if(ActivityFlags.hasRoleScript(actInst.getFlags())) {
            					sec.evaluateScript(actDef.roleScript, ScriptTypesEnum.from_int(3).toString());
            				}
            				if(ActivityFlags.hasRoleJAction(actInst.getFlags())) {
            					JavaActionEngine.executeJavaActionSet(actDef.roleJavaActionSet,
            							procInst.getProcessDefinition().getErrorActionSet(), sec);
            				}

            				// The final responsible list is whatever the process instance holds
            				// after the role script and action, not the member list computed
            				// above.
            				responsibles = procInst.getActivityAssignees(actInst.getActivityInstanceId());
            			}

            			// A null assignee list aborts activation with 10117 and the activity
            			// label; the outer catch turns it into 10456.
            			if(responsibles == null) {
            				throw new ServerOperationFailed(10117, actInst
            						.getActivityLabel());
            			}

            			// An empty list falls back to the process owners, so every activation
            			// creates at least one workitem when an owner exists.
            			if(responsibles.length <= 0) {
            				responsibles = procInst.getOwners();
            			}

            			// remove redundant entries
            			responsibles = getUniqueList(responsibles, true);

            			// A retry activate (code 17) replaces everything resolved above with the
            			// single responsible named in the event, and never makes a group workitem.
            			if(event.getEventCode() == 17) {
            				// its a non group workitem
            				isGroupWI = false;

            				// The retry's responsible is stored as the sole assignee so that later
            				// reads of the assignees match the workitem created below.
            				responsibles = new String[1];
            				responsibles[0] = event.getResponsible();

            				procInst.setActivityAssignees(actInst.getActivityInstanceId(),
            						responsibles);
            			}
            			else {
            				// Stores the deduplicated list, which can differ from the list held
            				// before dedup.
            				procInst.setActivityAssignees(actInst.getActivityInstanceId(), responsibles);
            			}

            			// Delete all the workitems still associated with the current activity
             dbConnection.deleteActivityWorkItems(actInst.getActivityInstanceId());

             // Before this point the instance's existing workitems are deleted, so a reactivation
             // replaces them instead of adding to them.
             int rLength = responsibles.length;
             // wi is reassigned on every pass, so after the loop it holds the struct built for the
             // last responsible; that struct, with the id and responsible arrays, is what
             // createWorkItem receives.
             WorkItemStruct wi = new WorkItemStruct();	
             // One shared creation time gives all workitems of this instance the same createdTime,
             // which also becomes the notification timestamp.
             long workItemCreateTime = System.currentTimeMillis();
             String workItemIds[] = new String[rLength];
             // wiStruct[j], workItemIds[j] and responsibles[j] describe the same workitem, and the
             // notification loop relies on that alignment.
             WorkItemStruct wiStruct[] = new WorkItemStruct[responsibles.length];
             for(int j = 0; j < rLength; j++) {
                wi = new WorkItemStruct();	
                wi.workItemId = LookupService.getDbObjectId(DbObjectTypeEnum.WorkItem);
                wi.activityInstanceId = actInst.getActivityInstanceId();
                wi.responsible = responsibles[j];
                wi.state = 3;
                wi.createdTime = workItemCreateTime;
                // Priority -1 on the activity means "not set", so the process priority is used;
                // for example an activity priority of -1 with process priority 5 gives workitems
                // priority 5.
                if(   (actInst.getPriority() > -1) ) {
                  wi.priority = actInst.getPriority();
                }
                else {
                  wi.priority = procInst.getPriority();
                }
                wi.label = actInst.getActivityLabel();
                wi.processInstanceId = procInst.getTWFElementId();
                //get the label information and title information for the processInstaneLabel
                wi.processInstanceLabel = procInst.getLabel();
                wi.processInstanceTitle = procInst.getTitle();
          		wi.processDefinitionLabel = "";
                wi.templateIdentifier = "";
                wi.responsibleUser = "";
                // The application container id comes from the event, while the analytics and
                // activity notifications below use the process instance's container.
                wi.applicationContainerId = event.getApplicationContainerId();
                workItemIds[j] = Long.toString(wi.workItemId);
                wiStruct[j] = wi;

                // The "_GROUP_" choice value marks the workitem as shared by the role, matching
                // the isGroupWI flag sent in its notification.
                if(isGroupWI) {
                  wiStruct[j].choice = "_GROUP_";
                }
              }
              
              // Workitems are written in one call, before the activity state changes to 3.
              dbConnection.createWorkItem(wi, workItemIds, responsibles);

              // State 3 is set only after the workitems exist.
              procInst.setActivityState(actInst.getActivityInstanceId(),
                 3);

                // Timer instances are appended only if there are any.
                if ( ( null != timerStruct ) && ( timerStruct.length > 0 ) )
                {
                    // Guarded by TRACE_INF so the message string is only built when trace output
                    // is enabled.
                    if ( DebugLog.TRACE_INF )
                    {
                	    dLog.prn( "Before appendActivityTimerInstances ::" + timerStruct.length );
                    }
                    // Registers the timer rows resolved for this instance with the process
                    // instance; nothing is appended when the instance has no timers.
                    procInst.appendActivityTimerInstances( timerStruct );
                }

                if ( DebugLog.TRACE_INF ) {
                  dLog.prn("Sending notifications to each of the workItems..");
                }

                WINotificationData nd = null;
                // One Create notification per workitem; index k pairs responsibles[k] with
                // wiStruct[k].
                for(int k = 0; k < responsibles.length; k++) {
                  nd = new WINotificationData();
                  nd.eventType = NotificationTypeEnum.Create.value();
                  nd.eventClass = NotificationClassEnum.WorkItem.value();
                  nd.activityInstanceId = wiStruct[k].activityInstanceId;
                  nd.processInstanceId = wiStruct[k].processInstanceId;
                  nd.workItemId = wiStruct[k].workItemId;
                  nd.activityLabel = wiStruct[k].label;
                  nd.processInstanceLabel = wiStruct[k].processInstanceLabel;
                  nd.processInstanceTitle = wiStruct[k].processInstanceTitle;
                  nd.timeStamp = wiStruct[k].createdTime;
                  nd.responsible = responsibles[k];
                  nd.workItemState = wiStruct[k].state;
                  nd.templateIdentifier = wiStruct[k].templateIdentifier;
                  nd.processDefinitionLabel = wiStruct[k].processDefinitionLabel;
                  nd.priority = wiStruct[k].priority;
                  nd.isGroupWI = isGroupWI;
                  // The tenant id is read from the event's process instance, which is the same
                  // object as procInst.
                  nd.tenantId = event.getProcInst().getTenantId();
                  nd.applicationcontainerId = wiStruct[k].applicationContainerId;
                  nd.processTypeId = (int) procInst.getTypeId();

                  enactmentResult.addNotificationEvent(nd);
                }

            //Adding the rule to see if the Tenant has enabled the sending of the email notifications
            if (TenantEnvironment.isEmailNotificationEnabled(event.getProcInst().getTenantId())) {
              // add the work items as notifications for sending emails.
              procInst.addNotificationForEmail(wiStruct, actDef, actInst, (isGroupWI), enactmentResult);
            }
            
                // Reports the activity instance's move to state 3 after its workitem
                // notifications.
                AINotificationData aind = new AINotificationData();
                aind.eventType = NotificationTypeEnum.StateChange.value();
                aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                aind.activityInstanceId = actInst.getActivityInstanceId();
                aind.processInstanceId = actInst.getProcessInstanceId();
                aind.activityInstanceState = 3L;
                aind.applicationContainerId = event.getProcInst().getApplicationContainerId();
                aind.tenantId = event.getProcInst().getTenantId();
                enactmentResult.addNotificationEvent(aind);
                // Activation is reported with the due date set by a due-date timer, or -1 when
                // none was resolved, and an empty host string.
                analyticEventLstnr.createNodeActivatedEvent(dbConnection, event, actInst, actInst.getDueDateExpirationTime(), "", procInst);

                // Record the newly activated activity ids for the event history
                activatedActivityIds[iteratorIndex] = actInst.getActivityInstanceId(); 
           }//for loop of iterator END.

            	   // Handled flag 1 is set once for the whole event, after every iterator instance
            	   // has been activated.
            	   event.setIsHandled( 1 );
            	   // Keeps any history data the event already carries; when the bytes do not
            	   // convert, a new struct is used and only the activated ids are stored.
            	   HistoryEventDataStruct histEventDataStruct = HistoryEventDataStruct.convertFromByteArray( event.getEventData() ); 
            	   if ( histEventDataStruct == null )
            	   {
            		   histEventDataStruct = new HistoryEventDataStruct();
            	   }
            	   
            	   // Records the ids of all iterator instances this event activated. For example,
            	   // an iterator count of 3 stores three instance ids.
            	   histEventDataStruct.setActivatedActivityIds( activatedActivityIds );
                   event.setEventData( HistoryEventDataStruct.convertToByteArray( histEventDataStruct ) );
            	   
            	   // actInst is the last iterator instance here. A type id of 2 asks the caller to
            	   // create future workitems, the same type that isValidFutureWorkItemActivity
            	   // accepts.
            	   if ( actInst.getTypeId() == 2L ) 
                   {
            		   enactmentResult.markForCreateFutureWorkItems( true );
                   }

            // Leaves the switch so the method logs completion and returns the result.
            break;

         }//case inactive or closed
              
            // State 3: the instance has live workitems and waits for a user action, a timer or a
            // subprocess result.
            case 3: {
              /*
               * An expected event is only marked as handled; timer, subprocess,
               * suspend, resume, read, accept, decline, reassign and deactivate
               * events have their own handling; any other event is a choice.
               */
              if( i < expts.length )
                  event.setIsHandled( 1 );
              else if(event.getEventType().equals("__TimerEvent")) {
                  // A timer firing on an active instance may schedule a further timer;
                  // handleTimerEvent marks the history row as handled.
                  enactmentResult = handleTimerEvent(event, procInst, actInst, enactmentResult, dbConnection);
              }
                else if (event.getEventType().startsWith("__SubProcessEvent")) {
                // Saves the process data set before the subprocess starts, so the stored values
                // are current when it reads them.
                dbConnection.updateBAFDataSetValue(DbObjectTypeEnum.ProcessDataSet, procInst.getTWFElementId(),
                   procInst.getDataSetValue());
                // The workitem id follows the first ':' in the event type, for example
                // "__SubProcessEvent:42" gives 42; a text without a number there raises
                // NumberFormatException, which ends in 10456.
                long workItemId = (new Long(event.getEventType().substring(
                   event.getEventType().indexOf( ":" ) + 1,
                   event.getEventType().length()))).longValue();

                // The workitem is read by id, so the split below depends on its current
                // responsible.
                WorkItemStruct newWi = dbConnection.getWorkItemWIId(workItemId);
                            // True when the responsible is an agent name starting with "@" known
                            // to the AgentManager, or matches a directory group name
                            // case-insensitively.
                            boolean isGroupWI = isGroupName(newWi.responsible, event.getProcInst().getTenantId(), newWi.applicationContainerId);
                            // Only an event produced by an activity on a group workitem replaces
                            // the group workitem with a personal one; all other cases keep the
                            // workitem and move it to state 12.
                            if (event.getProducerType().equals(WFElement.METATYPE_ACTIVITY) && isGroupWI) {
                                enactmentResult = recreateWIFromGroupWI(newWi, event, enactmentResult, dbConnection, actInst, procInst); 
                            } else {
                  // State 12 is the workitem state handleResume restores when the activity is in
                  // state 4, so it marks the workitem as waiting on the subprocess.
                  newWi.state = 12;
                  // The completing user is kept as the user of this workitem.
                  newWi.responsibleUser = event.getResponsible();
                  // The user who sent the event is recorded as responsibleUser while responsible
                  // keeps its original value.
                  dbConnection.updateWorkItem(newWi);
                  // The activity assignee becomes the user who sent the event
                  String[] resp = new String[1]; 
                  resp[0] = event.getResponsible(); // individual user
                  procInst.setActivityAssignees(actInst.getActivityInstanceId(),resp);
                  WINotificationData nd = new WINotificationData();
                  nd.eventType = NotificationTypeEnum.StateChange.value();
                  nd.eventClass = NotificationClassEnum.WorkItem.value();
                  nd.activityInstanceId = newWi.activityInstanceId;
                  nd.processInstanceId = newWi.processInstanceId;
                  nd.workItemId = newWi.workItemId;
                  nd.activityLabel = newWi.label;
                  nd.processInstanceLabel = procInst.getLabel(); 
                  nd.processInstanceTitle = procInst.getTitle();
                  nd.timeStamp = System.currentTimeMillis();
                  nd.responsible = newWi.responsible;
                  nd.workItemState = newWi.state;
                  nd.priority = newWi.priority;
                  nd.templateIdentifier = newWi.templateIdentifier;
                  nd.processDefinitionLabel = newWi.processDefinitionLabel;
             		nd.applicationcontainerId = newWi.applicationContainerId;
                  nd.tenantId = event.getProcInst().getTenantId();
				  nd.processTypeId = (int) procInst.getTypeId();

                  // isGroupWI can only be true here when the producer is not an activity. Then the
                  // other workitems are not deleted one by one; only deleteByOperation runs with
                  // the cleared read and declined flags.
                  if( isGroupWI ) {
                    // The same flag pair is passed to deleteByOperation after every workitem
                    // deletion in this class.
                    long[] operations = { WorkItemOperationsFlags.setRead(0,false),
                       WorkItemOperationsFlags.setDeclined(0, false) };
                    dbConnection.deleteByOperation( actInst.getActivityInstanceId(), operations );
                    enactmentResult.addNotificationEvent(nd);
                  }
                  else {
                    // Delete the workitems of all other responsibles.
                    long[] wiIds = dbConnection.getActivityWorkItemIds(newWi.workItemId);
                    // Workitem states are read before any deletion so the Delete notifications
                    // below can report each workitem's last state.
                    int[] states = new int[wiIds.length];
                    for(int l = 0; l < wiIds.length; l++)
                      states[l] = dbConnection.getWorkItemState(wiIds[l]);

                    String[] responsibles = null;
                    // A null list aborts with 10022 before any workitem is deleted, so no partial
                    // deletion happens on this path.
                    if((responsibles = dbConnection.getActivityResponsibles(
                       actInst.getActivityInstanceId())) == null) {
                      throw new ServerOperationFailed(10022, "Activity Responsibles");
                    }
                    // The sender's own workitem is kept by a case-insensitive name comparison;
                    // every other responsible's workitem for this instance is deleted.
                    for (int j=0; j < responsibles.length; j++) {
                      if (!responsibles[j].equalsIgnoreCase(event.getResponsible()))
                        dbConnection.deleteWorkItem(actInst.getActivityInstanceId(), responsibles[j]);
                    }
                    
                    // The state-change notification for the kept workitem is queued before the
                    // Delete notifications for the others.
                    enactmentResult.addNotificationEvent(nd);
                    // wiIds[m] and states[m] are read at the same index as responsibles[m], so the
                    // Delete notification takes its id and state from the m-th entries of the two
                    // database lists.
                    for(int m = 0; m < responsibles.length; m++)
                    {	
                      if (!responsibles[m].equalsIgnoreCase(event.getResponsible())) 
                      {
                        nd = new WINotificationData();
                        nd.eventType = NotificationTypeEnum.Delete.value();
                        nd.eventClass = NotificationClassEnum.WorkItem.value();
                        nd.activityInstanceId = actInst.getActivityInstanceId();
                        nd.processInstanceId = actInst.getProcessInstanceId();
                        nd.workItemId = wiIds[m];
                        nd.activityLabel = newWi.label;
                        nd.processInstanceLabel =  procInst.getLabel(); 
                        nd.processInstanceTitle = procInst.getTitle();
                        nd.timeStamp = System.currentTimeMillis();
                        nd.responsible = responsibles[m];
                        nd.workItemState = states[m];
                        nd.priority = actInst.getPriority();
                        nd.templateIdentifier = newWi.templateIdentifier;
                        nd.processDefinitionLabel = newWi.processDefinitionLabel;
                        nd.applicationcontainerId = newWi.applicationContainerId;
                        nd.tenantId = event.getProcInst().getTenantId();
						nd.processTypeId = (int) procInst.getTypeId();

                        enactmentResult.addNotificationEvent(nd);
                      }
                    }
                  }
                }

                // Both branches end with the activity in state 4; the consumer id is the activity
                // instance id.
                procInst.setActivityState(event.getConsumerId(), 4);
                AINotificationData aind = new AINotificationData();
                aind.eventType = NotificationTypeEnum.StateChange.value();
                aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                aind.activityInstanceId = actInst.getActivityInstanceId();
                aind.processInstanceId = actInst.getProcessInstanceId();
                aind.activityInstanceState = 4L;
                aind.applicationContainerId = procInst.getApplicationContainerId();
                aind.tenantId = procInst.getTenantId();
                enactmentResult.addNotificationEvent(aind);

                // The node activated event is only created for events not produced by an activity.
                if (!(event.getProducerType().equals(WFElement.METATYPE_ACTIVITY))){
                	// The node activated event carries no due date (-1) and this server's host
                	// name.
                	analyticEventLstnr.createNodeActivatedEvent(dbConnection, event, actInst, -1,
                			BaseSystemEnvironment.vServerHost, procInst);
                }	
            }
            //else if (the event is suspension) change the activity and workitem states
            else if(event.getEventType().startsWith("__Suspend")) {
              // The state check runs first; if it throws, no workitem is suspended.
              checkWIStateToSupendWI(event, dbConnection);
              // handleSuspend changes every workitem of the instance, not only the one named in
              // the event.
              enactmentResult = handleSuspend(procInst, actInst, event, enactmentResult, dbConnection);
            }
            else if(event.getEventType().startsWith("__Resume")) {
                 checkWIStateToResumeWI(event, dbConnection);
               enactmentResult = handleResume(procInst, actInst, event, enactmentResult, dbConnection);
            }
            else if(event.getEventType().startsWith("__Read")) {//change the workitem state to read.
              // The workitem id is parsed as for the other prefixed events, e.g. "__Read:42" gives
              // 42.
              long workItemId = (new Long(event.getEventType().substring(
                    event.getEventType().indexOf(":") + 1,
                    event.getEventType().length()))).longValue();
              WorkItemStruct wis = null; 
              wis = dbConnection.getWorkItemWIId(workItemId);
              // Only a workitem in state 3 can be marked read; any other state is refused with
              // 10558.
              if(wis.state != 3) {
                throw new ServerOperationFailed(10558,
                      "state not active");
              }
              // State 15 is the read state, the one handleAccept moves to 4 along with state 3.
              dbConnection.setWorkItemState(workItemId,15);

              WINotificationData nd = new WINotificationData();
              nd.eventType = NotificationTypeEnum.StateChange.value();
              nd.eventClass = NotificationClassEnum.WorkItem.value();
              nd.activityInstanceId = wis.activityInstanceId;
              nd.processInstanceId = wis.processInstanceId;
              nd.workItemId = wis.workItemId;
              nd.activityLabel = wis.label;
              nd.processInstanceLabel = procInst.getLabel(); 
              nd.processInstanceTitle = procInst.getTitle();
              nd.timeStamp = System.currentTimeMillis();
              nd.responsible = wis.responsible;
              nd.workItemState = 15L;
              nd.templateIdentifier = wis.templateIdentifier;
              nd.processDefinitionLabel = wis.processDefinitionLabel;

              nd.tenantId = event.getProcInst().getTenantId();
              nd.applicationcontainerId = wis.applicationContainerId;
              nd.processTypeId = (int) procInst.getTypeId();

              enactmentResult.addNotificationEvent(nd);
            }
            else if(event.getEventType().startsWith("__Accept")) {
              enactmentResult = handleAccept(procInst, actInst, event, enactmentResult, dbConnection);
            }
            else if(event.getEventType().startsWith("__Decline")) {
              enactmentResult = handleDecline(procInst, actInst, event, enactmentResult, dbConnection);
            }
            else if(event.getEventType().startsWith("__Reassign")) {
               enactmentResult = handleReassignEvent(event, dbConnection, enactmentResult, actInst, procInst);
            }
            else if(event.getEventType().equals("__EditDeActivate")) {//deactivate all activity instances of this type
               // Deactivation applies to every instance of the same definition, so all iterator
               // copies are closed, not only the event's consumer.
               ActivityInstanceStruct[] iteratedActivities = procInst.getActivities(actInst.getActivityDefinitionId());
               for (int k = 0; k < iteratedActivities.length; k++) {
                  enactmentResult = deactivate(iteratedActivities[k], procInst, enactmentResult, dbConnection, event);
               }
            }
               else {//the incoming event is a choice
               // Any other event type is taken as a choice; commitChoice throws when its label
               // matches no obligation of the instance.
               enactmentResult = commitChoice(procInst, actInst, event,  enactmentResult, dbConnection, pd.getAllDetails().getApplicationContainerId());
            }
            // Leaves the switch after any of the state 3 branches.
            break;
         }//case 3

         // State 4: the activity waits on a subprocess, so a subprocess completion or abort maps
         // the subprocess data back into this process instance.
         case 4: {
            /*
             * An expected event is only marked as handled; timer, subprocess,
             * deactivate, activate, suspend and resume events have their own handling;
             * complete and subprocess abort events map the subprocess data back;
             * any other event is a choice.
             */
            if( i < expts.length )
               event.setIsHandled( 1 );
            else if(event.getEventType().equals("__TimerEvent")) {
               enactmentResult = handleTimerEvent(event, procInst, actInst, enactmentResult, dbConnection);
            }
            else if (event.getEventType().startsWith("__SubProcessEvent")) {
               // Unlike state 3, there is no group workitem check here: the named workitem always
               // moves to state 12 and the other responsibles' workitems are deleted.
               dbConnection.updateBAFDataSetValue(DbObjectTypeEnum.ProcessDataSet, procInst.getTWFElementId(),
                  procInst.getDataSetValue());
               long workItemId = (new Long(event.getEventType().substring(
                  event.getEventType().indexOf( ":" ) + 1,
                  event.getEventType().length()))).longValue();

               // The workitem id comes from the text after the first ':' in the event type.
               WorkItemStruct newWi = dbConnection.getWorkItemWIId(workItemId);
               newWi.state = 12;
               newWi.responsibleUser = event.getResponsible();
               dbConnection.updateWorkItem(newWi);
               String[] resp = new String[1]; 
               resp[0] = event.getResponsible(); // individual user
               procInst.setActivityAssignees(actInst.getActivityInstanceId(),resp);
               WINotificationData nd = new WINotificationData();
               nd.eventType = NotificationTypeEnum.StateChange.value();
               nd.eventClass = NotificationClassEnum.WorkItem.value();
               nd.activityInstanceId = newWi.activityInstanceId;
               nd.processInstanceId = newWi.processInstanceId;
               nd.workItemId = newWi.workItemId;
               nd.activityLabel = newWi.label;
               nd.processInstanceLabel = procInst.getLabel(); 
               nd.processInstanceTitle = procInst.getTitle();
               nd.timeStamp = System.currentTimeMillis();
               nd.responsible = newWi.responsible;
               nd.workItemState = newWi.state;
               nd.priority = newWi.priority;
               nd.templateIdentifier = newWi.templateIdentifier;
               nd.processDefinitionLabel = newWi.processDefinitionLabel;
               nd.applicationcontainerId = newWi.applicationContainerId;
               nd.tenantId = event.getProcInst().getTenantId();
               nd.processTypeId = (int) procInst.getTypeId();

               String[] responsibles = null;
               // States are captured before deletion, at the same indexes as the ids returned for
               // this workitem.
               long[] wiIds = dbConnection.getActivityWorkItemIds(newWi.workItemId);
               int[] states = new int[wiIds.length];
               for(int l = 0; l < wiIds.length; l++)
                  states[l] = dbConnection.getWorkItemState(wiIds[l]);

               if((responsibles = dbConnection.getActivityResponsibles(
                  actInst.getActivityInstanceId())) == null) {
                  throw new ServerOperationFailed(10022, "Activity Responsibles");
               }
               // The sender's workitem is kept by a case-insensitive match, and all others of this
               // instance are deleted.
               for (int j=0; j < responsibles.length; j++) {
                  if (!responsibles[j].equalsIgnoreCase(event.getResponsible()))
                     dbConnection.deleteWorkItem(actInst.getActivityInstanceId(), responsibles[j]);
               }

               enactmentResult.addNotificationEvent(nd);
               for(int m = 0; m < responsibles.length; m++)
               {	
                  if (!responsibles[m].equalsIgnoreCase(event.getResponsible())) 
                  {
                     nd = new WINotificationData();
                     nd.eventType = NotificationTypeEnum.Delete.value();
                     nd.eventClass = NotificationClassEnum.WorkItem.value();
                     nd.activityInstanceId = actInst.getActivityInstanceId();
                     nd.processInstanceId = actInst.getProcessInstanceId();
                     nd.workItemId = wiIds[m];
                     nd.activityLabel = newWi.label;
                     nd.processInstanceLabel =  procInst.getLabel(); 
                     nd.processInstanceTitle = procInst.getTitle();
                     nd.timeStamp = System.currentTimeMillis();
                     nd.responsible = responsibles[m];
                     nd.workItemState = states[m];
                     nd.priority = actInst.getPriority();
                     nd.templateIdentifier = newWi.templateIdentifier;
                     nd.processDefinitionLabel = newWi.processDefinitionLabel;
                     nd.applicationcontainerId = newWi.applicationContainerId;
                     nd.tenantId = event.getProcInst().getTenantId();
                     nd.processTypeId = (int) procInst.getTypeId();

                     enactmentResult.addNotificationEvent(nd);
                  }
               }

               // The instance is set to state 4 again and reported as a state change.
               procInst.setActivityState(event.getConsumerId(), 4);
               AINotificationData aind = new AINotificationData();
               aind.eventType = NotificationTypeEnum.StateChange.value();
               aind.eventClass = NotificationClassEnum.ActivityInstance.value();
               aind.activityInstanceId = actInst.getActivityInstanceId();
               aind.processInstanceId = actInst.getProcessInstanceId();
               aind.activityInstanceState = 4L;
               aind.applicationContainerId = procInst.getApplicationContainerId();
               aind.tenantId = procInst.getTenantId();
               enactmentResult.addNotificationEvent(aind);
               // The analytics activated event is always sent here, with due date -1 and this
               // server's host name.
               analyticEventLstnr.createNodeActivatedEvent(dbConnection, event, actInst, -1,
                  BaseSystemEnvironment.vServerHost, procInst);
               // Unlike the state 3 path, this branch marks the event as handled itself.
               event.setIsHandled( 1 );
            }
            else if(event.getEventType().equals("__EditDeActivate")) {//deactivate all activity instances of this type
               // Deactivation is refused with 31410 while anyActivityWaitingOnSubProcess reports
               // an instance of this definition waiting on a subprocess.
               if (anyActivityWaitingOnSubProcess(procInst, actInst.getActivityDefinitionId())) {
                  ServerOperationFailed sof = new ServerOperationFailed(31410);
                  sof.setParam(1, actInst.getActivityLabel());
                  throw sof;
               }
               ActivityInstanceStruct[] iteratedActivities = procInst.getActivities(actInst.getActivityDefinitionId());
               for (int k = 0; k < iteratedActivities.length; k++) {
                  enactmentResult = deactivate(iteratedActivities[k], procInst, enactmentResult, dbConnection, event);
               }
            }
            else if(event.getEventType().equals("__Activate")) {
               // __Activate moves the instance from state 4 back to 3 by promoting its waiting
               // workitem.
               long aiId = event.getConsumerId();
               // All workitems of the instance are scanned; the first one in state 12 is the
               // workitem that waits on the subprocess.
               WorkItemStruct[] wis = dbConnection.getActivityWorkItems(actInst.getActivityInstanceId());
               WorkItemStruct newWi = null;
               for (int j = 0; j < wis.length; j++) {
                  if (wis[j].state == 12) {
                     newWi = wis[j];
                     break;
                  }
               }
               // With no workitem in state 12 the event fails with 10439.
               if (newWi == null) {
                  ServerOperationFailed sof = new ServerOperationFailed(10439);
                  throw sof;
               }
               // The waiting workitem becomes state 8, the state handleAccept gives an accepted
               // workitem.
               newWi.state = 8;
               dbConnection.updateWorkItem(newWi);
               // The instance returns to state 3, so later events take the state 3 branches again.
               procInst.setActivityState(aiId, 3);

               WINotificationData nd = new WINotificationData();
               nd.eventType = NotificationTypeEnum.StateChange.value();
               nd.eventClass = NotificationClassEnum.WorkItem.value();
               nd.activityInstanceId = newWi.activityInstanceId;
               nd.processInstanceId = newWi.processInstanceId;
               nd.workItemId = newWi.workItemId;
               nd.activityLabel = newWi.label;
               nd.processInstanceLabel = newWi.processInstanceLabel;
               nd.processInstanceTitle = newWi.processInstanceTitle;
               nd.timeStamp = System.currentTimeMillis();
               nd.responsible = newWi.responsible;
               nd.workItemState = newWi.state;
               nd.priority = newWi.priority;
               nd.templateIdentifier = newWi.templateIdentifier;
               nd.processDefinitionLabel = newWi.processDefinitionLabel;
               nd.applicationcontainerId = newWi.applicationContainerId;
               nd.tenantId = procInst.getTenantId();
               nd.processTypeId = (int) procInst.getTypeId();
               enactmentResult.addNotificationEvent(nd);

               AINotificationData aind = new AINotificationData();
               aind.eventType = NotificationTypeEnum.StateChange.value();
               aind.eventClass = NotificationClassEnum.ActivityInstance.value();
               aind.activityInstanceId = aiId;
               aind.processInstanceId = procInst.getTWFElementId();
               aind.activityInstanceState = 3L;
               aind.applicationContainerId = procInst.getApplicationContainerId();
               aind.tenantId = procInst.getTenantId();
               enactmentResult.addNotificationEvent(aind);
               // Reports activation with the due date stored on the instance and an empty host
               // string.
               analyticEventLstnr.createNodeActivatedEvent(dbConnection, event, actInst, actInst.getDueDateExpirationTime(), "", procInst);
               event.setIsHandled( 1 );
            }
            else if(event.getEventType().startsWith("__Suspend")) {
               checkWIStateToSupendWI(event, dbConnection);
               enactmentResult = handleSuspend(procInst, actInst, event, enactmentResult, dbConnection);
            }
            else if(event.getEventType().startsWith("__Resume")) {
               checkWIStateToResumeWI(event, dbConnection);
               enactmentResult = handleResume(procInst, actInst, event, enactmentResult, dbConnection);
            }
            else if ( !event.getEventType().startsWith( "__Complete" )
                  &&  !event.getEventType().startsWith( "__SubProcessAbort" ) ){
               //the incoming event is a choice
               enactmentResult = commitChoice(procInst, actInst, event,  enactmentResult, dbConnection, pd.getAllDetails().getApplicationContainerId());
            }
            else {
               // Subprocess completed or aborted: map the subprocess data back to this process.
               ActivityInfo actInfo = null;
               // The activity info carries the data map that tells which subprocess elements flow
               // back into this process.
               actInfo = procInst.getActivityInfo(event.getConsumerId());
               if(actInfo == null) {
                 throw new ServerOperationFailed(10456, "no activity event");
               }
               ProcessInstanceER subProcInst = null;
               // The subprocess instance is found through the id stored on this activity instance.
               subProcInst = LookupService.getProcessInstance(actInst.getSubProcessInstanceId());
               NameValueStruct[] avlList = null;        
            
               // Both data set definitions are passed to resolveDataMapping so it can match
               // subprocess elements to parent elements.
               DataSetDefinitionStruct subProcessDataSetDef = subProcInst
                	.getProcessDefinition().getProcessDataSetDefinition();
               DataSetDefinitionStruct parentProcessDataSetDef = procInst
                	.getProcessDefinition().getProcessDataSetDefinition();
               // hold all elements inside vectors
               Vector dataMapElemList = actInfo.dataMap.getDataMappingElements();
               // Collects each mapping element's target identifier, and those identifiers select
               // the subprocess values to read. The values are then resolved with both
               // definitions, the flag false and this instance's iterator index.
               String[] targetNames = new String[dataMapElemList.size()];
               for (int j=0; j<dataMapElemList.size(); j++) {
            	   DataMappingElement elem = (DataMappingElement)dataMapElemList.elementAt(j);
            	   targetNames[j] = elem.targetDataSetElementIdentifier;
               }
               // get the mapped variables in subprocess
               NameValueStruct[] allAvlList = subProcInst.getProcessDataSetElementsById(targetNames);
               // resolve the avlList according to the datamapping parameters
               avlList = procInst.resolveDataMapping(actInfo.dataMap, subProcessDataSetDef, allAvlList, parentProcessDataSetDef, false, actInst.getIteratorIndex());
               // When resolveDataMapping returns null, no process data changes and no modification
               // event is sent, but the workitem and activity updates below still happen.
               if(avlList != null) {
            	   // The full element list is read before modification so createUdaModifiedEvent
            	   // receives the values as they were before mapping.
            	   NameValueStruct[] allUdas = procInst.getAllDataSetElements();
            	   // The data set is held as a serialized NameValueSet: it is decoded, each mapped
            	   // name is changed to its new value, then encoded and stored back.
            	   NameValueSet nvs = NameValueSet.convertFromByteArray(procInst.getDataSetValue());
            	   for(int j = 0; j < avlList.length; j++)
            		   nvs.modify(avlList[j].name, avlList[j].ve.value);
            	   procInst.setDataSetValue(NameValueSet.convertToByteArray(nvs));
            	   // createUdaModifiedEvent may return null, and then no analytics modification
            	   // event is sent.
            	   TWFEvent piModifiedEvent = createUdaModifiedEvent(dbConnection, avlList, procInst, "__UDATracking", allUdas);
                   if ( piModifiedEvent != null )
                   {
                	   analyticEventLstnr.createProcessModifiedEvent(dbConnection, piModifiedEvent, procInst, null, null);
                   }
               }

            // The event is marked handled before the workitem update, so a failure below still
            // leaves the flag set on the in-memory event.
            event.setIsHandled( 1 );
               
            WorkItemStruct[] wis = dbConnection.getActivityWorkItems(actInst.getActivityInstanceId());
            // Takes the first workitem of the instance as the one resuming work; an instance
            // without workitems fails here with an array index error, which becomes 10456.
            WorkItemStruct newWi = wis[0];

            // The resumed workitem goes to state 8, as with __Activate.
            newWi.state = 8;
              dbConnection.updateWorkItem(newWi);

              WINotificationData nd = new WINotificationData();
              nd.eventType = NotificationTypeEnum.StateChange.value();
              nd.eventClass = NotificationClassEnum.WorkItem.value();
              nd.activityInstanceId = newWi.activityInstanceId;
              nd.processInstanceId = newWi.processInstanceId;
              nd.workItemId = newWi.workItemId;
              nd.activityLabel = newWi.label;
            nd.processInstanceLabel = procInst.getLabel(); 
            nd.processInstanceTitle = procInst.getTitle();
              nd.timeStamp = System.currentTimeMillis();
            nd.responsible = newWi.responsible;
              nd.workItemState = newWi.state;
            nd.priority = newWi.priority;
            nd.templateIdentifier = newWi.templateIdentifier;
            nd.processDefinitionLabel = newWi.processDefinitionLabel;
              nd.applicationcontainerId = newWi.applicationContainerId;
              nd.tenantId = event.getProcInst().getTenantId();
			  nd.processTypeId = (int) procInst.getTypeId();

            enactmentResult.addNotificationEvent(nd);
               
              // Change the state of activity to activated
              procInst.setActivityState(event.getConsumerId(), 3);

            // Reports the instance back in state 3 after the subprocess result has been applied.
            AINotificationData aind = new AINotificationData();
            aind.eventType = NotificationTypeEnum.StateChange.value();
            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
            aind.activityInstanceId = actInst.getActivityInstanceId();
            aind.processInstanceId = actInst.getProcessInstanceId();
            aind.activityInstanceState = 3L;
            aind.applicationContainerId = procInst.getApplicationContainerId();
            aind.tenantId = procInst.getTenantId();
            enactmentResult.addNotificationEvent(aind);
            	
            	// Add event for analytics to indicate that a subprocess has been aborted.
            	if(event.getEventType().equalsIgnoreCase("__SubProcessAbort")) {
            		// The abort check compares the whole type ignoring case, while the dispatch
            		// used startsWith, so a suffixed abort type produces no aborted event.
            		analyticEventLstnr.createSubProcessAbortedEvent( dbConnection, event, actInst, procInst );
            	}

             }
             break;
          } //case 4

          default: {//Invalid state of the activity
        	  // The values start at -1 and are filled from the instance and the event when
        	  // available; the message carries the activity id, state and history id.
        	  int actState = -1;
        	  long actId = -1;
        	  long histId = -1;
        	  if(actInst != null) {
        		  actState = actInst.getState();
        		  actId = actInst.getActivityInstanceId();
        	  }
        	  if(event != null) {
        		  histId = event.getHistoryId();
        	  }
            // Error 10080 names the unknown state, and the outer catch rewraps it as 10456.
            throw new ServerOperationFailed( 10080,
               new StringBuffer("Activity state unknown activityId: ").append(actId).
                  append(" state: ").append(actState).append(" HistoryId:").append(histId).toString() );
          }
          
        }

      }
   } catch (Exception e) {
      // Every exception from the try block, including ServerOperationFailed with its own code, is
      // wrapped as 10456 with the original as the cause.
      ServerOperationFailed sof = new ServerOperationFailed(10456, e);
      dLog.prnEx(sof, "handleEvent(): ");
      throw sof;
   }
      procInst = null;

      dLog.prn(2,  "handleEvent(): Completed" );
      return enactmentResult;
   
   
   }

   /**
    * Replaces the workitems of the activity with workitems for the new assignees
    * given in the event type.
    *
    * @param event
    * @param dbConnection
    * @param enactmentResult
    * @param actInst
    * @param procInst
    * @return EventSet
    * @throws DbOperationFailed
    * @throws RemoteException
    * @throws ServerOperationFailed
    * @throws Exception
    */
   protected EventSet handleReassignEvent(TWFEvent event, DbService dbConnection, EventSet enactmentResult, ActivityInstanceStruct actInst, ProcessInstanceER procInst)
      throws DbOperationFailed, RemoteException, ServerOperationFailed, Exception {
   	// The definition is read only when the tenant sends email notifications; otherwise an empty
   	// struct is passed, and that call is skipped as well.
   	ActivityDefinitionStruct actDef = new ActivityDefinitionStruct();
   	//Set actDef only if email notification sending is enabled for the tenant.
   	if (TenantEnvironment.isEmailNotificationEnabled(procInst.getTenantId()))
   		actDef = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());
   	   
      // Everything after the first ':' is the comma-separated assignee list, e.g.
      // "__Reassign:ann,bob" gives ann and bob.
      String newAssignees = event.getEventType().substring(event.getEventType().indexOf(":") + 1, event.getEventType().length());
      long workItemCreateTime = 0;
      WorkItemStruct[] oldWisarray = null;
      int m = 0; //increment variable
      WorkItemStruct wiStruct[] = null;
      // StringTokenizer skips empty tokens, so "ann,,bob" gives two assignees, and the array is
      // sized from countTokens before the tokens are read.
      StringTokenizer st = new StringTokenizer(newAssignees, ",");

      // result String array is used for setting activity assignees later
      String newSetOfAssignees[] = new String[st.countTokens()];
      for (m = 0; m < newSetOfAssignees.length; m++) {
         newSetOfAssignees[m] = st.nextToken();
      }

      // The old workitems are read before deletion so their ids, responsibles and states can go
      // out as Delete notifications.
      oldWisarray = dbConnection.getActivityWorkItems(actInst.getActivityInstanceId());

      // Deletes by the event's consumer id, which is the activity instance id used elsewhere in
      // this method.
      dbConnection.deleteActivityWorkItems(event.getConsumerId());
      // The cleared read and declined flags are passed to deleteByOperation, as after every
      // workitem deletion in this class.
      long[] operations = { WorkItemOperationsFlags.setRead(0,false), WorkItemOperationsFlags.setDeclined(0, false) };
      dbConnection.deleteByOperation( actInst.getActivityInstanceId(), operations );

      wiStruct = new WorkItemStruct[newSetOfAssignees.length];
      // Each new assignee gets their own workitem in state 3, created one at a time; the struct
      // returned by the database is the one kept for notifications.
      for (m = 0; m < newSetOfAssignees.length; m++) {
         WorkItemStruct wi = new WorkItemStruct();	
         wi.workItemId = LookupService.getDbObjectId(DbObjectTypeEnum.WorkItem);
         wi.activityInstanceId = event.getConsumerId();
         wi.responsible = newSetOfAssignees[m];
         wi.state = 3;
         // The time is taken per workitem here, unlike activation, where all workitems share one
         // creation time.
         workItemCreateTime = System.currentTimeMillis();
         wi.createdTime = workItemCreateTime;
         if(   (actInst.getPriority() > -1 )
            ) {
           wi.priority = actInst.getPriority();
         }
         else {
           wi.priority = procInst.getPriority();
         }
         wi.label = actInst.getActivityLabel();
         wi.processInstanceId = actInst.getProcessInstanceId();
         wi.processInstanceLabel = procInst.getLabel();
         wi.processInstanceTitle = procInst.getTitle();
         wi.processDefinitionLabel = "";
         wi.templateIdentifier = "";
         wi.responsibleUser = "";
         wi.applicationContainerId = procInst.getApplicationContainerId();

         // The returned struct replaces the local one, so any values set by the database appear in
         // the notifications.
         wi = dbConnection.createWorkItem(wi);
         wiStruct[m] = wi;
      }

      // store the new assignees in the activity info
      ActivityInfo actInfo =  procInst.getActivityInfo(event.getConsumerId());
      // The activity info's assignees are replaced so later reads of the assignees match the new
      // workitems.
      actInfo.assignees = newSetOfAssignees;
      procInst.setActivityInfo(event.getConsumerId(), actInfo);
         
      WINotificationData nd = null;
      // One Delete notification per old workitem, each carrying the state and responsible the
      // workitem had before deletion.
      for(m = 0; m<oldWisarray.length; m++) {

        nd = new WINotificationData();
        nd.eventType = NotificationTypeEnum.Delete.value();
        nd.eventClass = NotificationClassEnum.WorkItem.value();
        nd.activityInstanceId = actInst.getActivityInstanceId();
        nd.processInstanceId = actInst.getProcessInstanceId();
        nd.workItemId = oldWisarray[m].workItemId;
        nd.activityLabel = actInst.getActivityLabel();
        nd.processInstanceLabel = procInst.getLabel();
        nd.processInstanceTitle = procInst.getTitle();
        nd.timeStamp = System.currentTimeMillis();
        nd.responsible = oldWisarray[m].responsible;
        nd.workItemState = oldWisarray[m].state;
        nd.templateIdentifier = oldWisarray[m].templateIdentifier;
        nd.processDefinitionLabel = oldWisarray[m].processDefinitionLabel;
        nd.priority = oldWisarray[m].priority;
        
        nd.applicationcontainerId = procInst.getApplicationContainerId();
        nd.tenantId = procInst.getTenantId();
		nd.processTypeId = (int) procInst.getTypeId();

        enactmentResult.addNotificationEvent(nd);
      }
      // wi structures to be sent
      for(m = 0; m < newSetOfAssignees.length; m++) {
        // One Create notification per new workitem; the state is given as 3, the state they were
        // created with.
        nd = new WINotificationData();
        nd.eventType = NotificationTypeEnum.Create.value();
        nd.eventClass = NotificationClassEnum.WorkItem.value();
        nd.activityInstanceId = wiStruct[m].activityInstanceId;
        nd.processInstanceId = wiStruct[m].processInstanceId;
        nd.workItemId = wiStruct[m].workItemId;
        nd.activityLabel = wiStruct[m].label;
        nd.processInstanceLabel = wiStruct[m].processInstanceLabel;
        nd.processInstanceTitle = wiStruct[m].processInstanceTitle;
        nd.timeStamp = System.currentTimeMillis();
        nd.responsible = newSetOfAssignees[m];
        nd.workItemState = 3L;
        nd.priority = wiStruct[m].priority;
        nd.templateIdentifier = wiStruct[m].templateIdentifier;
        nd.processDefinitionLabel = wiStruct[m].processDefinitionLabel;

        nd.applicationcontainerId = procInst.getApplicationContainerId();
        nd.tenantId = procInst.getTenantId();
		nd.processTypeId = (int) procInst.getTypeId();

        enactmentResult.addNotificationEvent(nd);
      }

   //Adding the rule to see if the Tenant has enabled the sending of the email notifications

   if (TenantEnvironment.isEmailNotificationEnabled(procInst.getTenantId())) {
      // Email notifications are sent for the new workitems only, never as group workitems.
      procInst.addNotificationForEmail(wiStruct, actDef, actInst, false, enactmentResult);
   }

   	 	AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
   	 	// Reports the reassignment with the event's responsible and the new assignee list.
   	 	analyticEventLstnr.createWorkItemReassignedEvent(dbConnection, event, actInst, event.getResponsible(),  newSetOfAssignees, procInst);

   	return enactmentResult;
   }

   
	/**
	 * Returns the meta level type of this meta level entity.
	 *
	 * @return 	Meta type of this entity, the value of WFElement.METATYPE_ACTIVITY.
	 *
	 * @see WFElement
	 */
	public int getMetaType() {
		// The meta type is fixed for every Activity object.
		return WFElement.METATYPE_ACTIVITY.value();
	}

	/**
	 * Returns the actual type of this meta level entity.
	 *
	 * @return 	the value of the activity type.
	 *
	 * @see WFElement
	 */
	public int getType() {
		// Derived from getActivityType, so both report the same value.
		return getActivityType().value();
	}

    /**
     * Returns the actual type of this meta level entity.
     *
     * @return  <CODE>ActivityTypeValues</CODE> containing the activitytype.
     **/
    public ActivityTypeValues getActivityType() {
        // Always type value 2, whatever type number the constructor received.
        return ActivityTypeValues.getFromInt(2);
    }

   // Close this activity instance: delete its workitems, ignore its timers
   // and send the notifications.
   protected EventSet deactivate(ActivityInstanceStruct actInst, ProcessInstanceER procInst,
      EventSet enactmentResult, DbService dbConnection, TWFEvent event) throws ServerOperationFailed {

      // Traces the instance id only when TRACE_INF is on.
      if(DebugLog.TRACE_INF) {
		dLog.prn("deactivate(activityInstanceid = " + actInst.getActivityInstanceId() + " )");
      }

     	WorkItemStruct[] wiStruct = null;
     	// Only a type 10 activity deactivated with event code 16 checks its votes.
     	if(    (actInst.getTypeId() == 10L) 
     			&& (event.getEventCode() == 16) ) {
     		
     		// an activity cannot be deactivated once votes were cast
     		VoteTallyStruct voteTallyStruct = tallyVotes(dbConnection, actInst.getActivityInstanceId());
     		// At least one cast vote blocks deactivation with 30358. This throw is outside the try
     		// below, so deactivate itself does not wrap it, though handleEvent's catch still does.
     		if(voteTallyStruct.numVoted > 0) {
     			throw new ServerOperationFailed(30358);
     		}
     	}
      
     	try {
     		// deleteWorkItems returns the workitems as they were before deletion, and these feed
     		// the Delete notifications.
     		wiStruct = deleteWorkItems(actInst, dbConnection);     

     		// Every timer of the instance that is still unhandled is flagged as ignored, so a
     		// later firing finds it ignored.
     		markActiveTimersAsIgnored( actInst );

     		// State 5 closes the instance, so a later timer event for it is ignored by
     		// handleEvent.
     		procInst.setActivityState(actInst.getActivityInstanceId(), 5);
    			
     		
     		// The node closed audit event is built first and then passed to analytics.
     		TWFEvent nodeClosedEvent = createNodeClosedAuditEvent(dbConnection, procInst, actInst, "__NodeClosed");
           	AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
        	analyticEventLstnr.createNodeClosedEvent(dbConnection, nodeClosedEvent, actInst, procInst);
     		//Add notifications
           	
        	long workItemCompleteTime = System.currentTimeMillis();
     		WINotificationData nd = null;
     		String procLabel = null;
     		String procTitle = null;
     		int procPriority = -1;

    		// Process label, title and priority are read once and reused for every notification.
    		procLabel = procInst.getLabel(); 
    		procPriority = procInst.getPriority();
    		procTitle = procInst.getTitle();
     		// One Delete notification per removed workitem, all with the same timestamp.
     		for(int i = 0; i < wiStruct.length; i++) {
     			nd = new WINotificationData();
     			nd.eventType = NotificationTypeEnum.Delete.value();
     			nd.eventClass = NotificationClassEnum.WorkItem.value();
     			nd.activityInstanceId = actInst.getActivityInstanceId();
     			nd.processInstanceId = actInst.getProcessInstanceId();
     			nd.workItemId = wiStruct[i].workItemId;
     			nd.activityLabel = actInst.getActivityLabel();
     			nd.processInstanceLabel = procLabel;
     			nd.processInstanceTitle = procTitle;
     			nd.timeStamp = workItemCompleteTime;
     			nd.responsible = wiStruct[i].responsible;
     			nd.workItemState = wiStruct[i].state;
     			nd.priority = wiStruct[i].priority;
     			nd.templateIdentifier = wiStruct[i].templateIdentifier;
     			nd.processDefinitionLabel = wiStruct[i].processDefinitionLabel;
     			nd.applicationcontainerId = wiStruct[i].applicationContainerId;
     			nd.tenantId = procInst.getTenantId();
				nd.processTypeId = (int) procInst.getTypeId();

     			enactmentResult.addNotificationEvent(nd);
     		}

     		// Reports the move to state 5 after the workitem deletions.
     		AINotificationData aind = new AINotificationData();
     		aind.eventType = NotificationTypeEnum.StateChange.value();
     		aind.eventClass = NotificationClassEnum.ActivityInstance.value();
     		aind.activityInstanceId = actInst.getActivityInstanceId();
     		aind.processInstanceId = actInst.getProcessInstanceId();
     		aind.activityInstanceState = 5L;              
     		aind.applicationContainerId = procInst.getApplicationContainerId();
     		aind.tenantId = procInst.getTenantId();
     		enactmentResult.addNotificationEvent(aind);

     		return enactmentResult;
     	} 
     	catch(Exception e) {
     		ServerOperationFailed sof = new ServerOperationFailed(10456, e);
     		dLog.prnEx(sof, "deactivate(): ");
     		throw sof;
     	}
   }
   
   /**
    * Accepts the workitem whose id follows ':' in the event type: the other active or read
    * workitems of the instance move to state 4 and the accepted one to 8.
    */
   protected EventSet handleAccept(ProcessInstanceER procInst, ActivityInstanceStruct actInst,
         TWFEvent event, EventSet enactmentResult, DbService dbConnection) throws ServerOperationFailed{
      dLog.prn(2,  "handleAccept(): Started" );
      try {
         //The accepted workitem id follows the ':' in the event type
         long workItemId = (new Long(event.getEventType().substring(
               event.getEventType().indexOf(":") + 1,
               event.getEventType().length()))).longValue();
         // wis is the workitem named by the event, and wisarray lists all workitems of the
         // instance read before any change.
         WorkItemStruct wis = null;
         WorkItemStruct wisarray[] = null;
         int newWIState[] = null;
         int m = 0;//Increment variable
         wis = dbConnection.getWorkItemWIId(workItemId );

         // A workitem already in state 8 cannot be accepted again (10541).
         if (wis.state == 8)
         {
            throw new ServerOperationFailed(10541,
               "already accepted");
         }

         // A workitem in state 4 is refused with 10618 and the property key of state 4.
         if (wis.state == 4)
         {
        	 throw new ServerOperationFailed(10618,
        			 WorkItemStateValues.getFromInt(4).getPropertyKey());
         }
         
         // The snapshot is taken before the bulk update, so its states are the old states compared
         // below.
         wisarray = dbConnection.getActivityWorkItems(
            actInst.getActivityInstanceId());

         // check for other accepted workitems
         if (wis.state == 6)
         {
            // When the named workitem is in state 6, acceptance is refused with 10541 if any other
            // workitem of the instance is already in state 8.
            boolean flag = false;
            for(m = 0; m < wisarray.length; m++)
            {
            	if(wisarray[m].state == 8) {
                  flag = true;
                  break;
               }
            }
            if (flag==true) 
            {
                throw new ServerOperationFailed(10541,
                    "already accepted");
            }
         }
    
         // All workitems of the instance in state 3 or 15 move to 4 in one call, including the
         // named one.
         dbConnection.setActivityWIStates(
               actInst.getActivityInstanceId(),
               new int[] { 3, 15 },
                                        4 );
         
         // The named workitem is set to 8 after the bulk update; in the other order the bulk
         // update would move it back to 4.
         wis.state = 8;
         wis.responsibleUser = event.getResponsible();
         dbConnection.updateWorkItem(wis);
   
           /*
           * the new states of the workItems:
           * active or read -> 4
           * the accepted one -> 8
           * others keep their state
           */
         newWIState = new int[wisarray.length];
         // Rebuilds the new states locally from the snapshot: 3 and 15 become 4, the accepted one
         // becomes 8, others stay. Example: {3, 15, 14} accepting the first gives {8, 4, 14}.
         for (m=0; m< wisarray.length; m++) {
            if( (wisarray[m].state != 3)
               && (wisarray[m].state != 15)
              ){
               newWIState[m] = wisarray[m].state;
            }
            else {
               newWIState[m] = 4;
            }
            if(wisarray[m].workItemId == workItemId) {
              newWIState[m] =  8;
            }
         }  
         WINotificationData nd = null;
         for(m = 0; m<wisarray.length; m++) {
            // Only workitems whose state actually changed get a state-change notification; in the
            // example above the third one gets none.
            if(newWIState[m] != wisarray[m].state) {
               nd = new WINotificationData();
               nd.eventType = NotificationTypeEnum.StateChange.value();
               nd.eventClass = NotificationClassEnum.WorkItem.value();
               nd.activityInstanceId = wis.activityInstanceId;
               nd.processInstanceId = wis.processInstanceId;
               nd.workItemId = wisarray[m].workItemId;
               nd.activityLabel = wis.label;
               nd.processInstanceLabel = procInst.getLabel(); 
               nd.processInstanceTitle = procInst.getTitle(); 
               nd.timeStamp = System.currentTimeMillis();
               nd.responsible = wisarray[m].responsible;
               nd.workItemState = newWIState[m];
               nd.priority = wisarray[m].priority;
               nd.templateIdentifier = wisarray[m].templateIdentifier;
               nd.processDefinitionLabel = wisarray[m].processDefinitionLabel;
               nd.applicationcontainerId = wisarray[m].applicationContainerId;
               nd.tenantId = procInst.getTenantId();
			   nd.processTypeId = (int) procInst.getTypeId();

               enactmentResult.addNotificationEvent(nd);
            }
         }
         
         AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
         // Reports the acceptance to analytics after all notifications are queued.
         analyticEventLstnr.createWorkItemAcceptedEvent(dbConnection, event, actInst, procInst);
         
      } catch(Exception e) {
            dLog.prnEx( e, "handleAccept(): " );
         if( DebugLog.TRACE_INF ) {
            dLog.prn( e );   	  
         }
            throw new ServerOperationFailed(10456, e);
      }
      dLog.prn(2,  "handleAccept(): Completed" );
      return enactmentResult;
   }
   

   /**
    * Declines the workitem named after ':' in the event type; when every workitem of the instance
    * ends up declined, the process owners get active workitems.
    */
   protected EventSet handleDecline(ProcessInstanceER procInst, ActivityInstanceStruct actInst,
         TWFEvent event, EventSet enactmentResult, DbService dbConnection) throws ServerOperationFailed{
      dLog.prn(2,  "handleDecline(): Started" );
      
      try {
         //The declined workitem id follows the ':' in the event type
         long workItemId = (new Long(event.getEventType().substring(
               event.getEventType().indexOf(":") + 1,
               event.getEventType().length()))).longValue();
         WorkItemStruct wis = null;
         WorkItemStruct wisarray[] = null;
         // flag stays true only if every workitem's new state is 6, and then the owner
         // reassignment runs.
         boolean flag = true;
         String[] owners = null;
         int newWIState[] = null;
         Vector ownersWithNoWorkitems = null;	
         int m = 0;//Increment variable
         WorkItemStruct ownerWorkitems[] = null;
         // wis is the named workitem as stored before any change.
         wis = dbConnection.getWorkItemWIId(workItemId);
         // A workitem already in state 6 cannot be declined again (10542).
         if (wis.state == 6) {
            throw new ServerOperationFailed(10542);
         }
         
         // A workitem in state 4 cannot be declined (10558, "currently inactive").
         if (wis.state == 4) {
               throw new ServerOperationFailed(10558,
                    "currently inactive");
            }
         
         // The snapshot is read before any state change and is later compared with the computed
         // new states.
         wisarray = dbConnection.getActivityWorkItems(
            actInst.getActivityInstanceId());
         
         // Declining the accepted workitem (state 8) returns the instance's state 4 workitems to
         // 3, so others can accept again.
         if(wis.state == 8){
            dbConnection.setActivityWIStates(
                  actInst.getActivityInstanceId(),
                  4,
                  3 );
        }
        
        // The named workitem moves to 6 whatever its earlier state.
        dbConnection.setWorkItemState(workItemId, 6); 

         /*
          * Calculate the possible states for the work items
          * 1. If all the workitems are declined then need to create additional
          *    activated workitems for all the owners (that do not have workitems)
          * 2. the declined one -> 6
          * 3. state 4 -> 3
          */
         newWIState = new int[wisarray.length];
         // Mirrors the database changes locally: 4 becomes 3, the declined one becomes 6, others
         // stay. The 4 to 3 rule is applied even when the declined workitem was not in state 8.
         for(m = 0; m < wisarray.length; m++) {
            if(wisarray[m].state == 4) {
               newWIState[m] = 3;
            } else {
               newWIState[m] = wisarray[m].state;
            }      		
            if(wisarray[m].workItemId == workItemId) {
               newWIState[m] =  6;
            }      		
         }
         //New wi has to be added if all the assignees have declined this workitem.
         for (m = 0; m < wisarray.length; m++) {
            // Any workitem not in state 6 means someone can still work on it, so no owner
            // reassignment happens. An instance whose snapshot is empty keeps flag true.
            if(newWIState[m] != 6) {
               flag = false;
               break;
            }
         }	

         // Every workitem is now declined, so the work goes to the process owners.
         if(flag) {
           /*
            * Reactivate the owners' workitems and create new workitems
            * for the owners that don't have any.
            */
           owners = procInst.getOwners();
           ownersWithNoWorkitems = new Vector();
           boolean foundOwner = false;
           int n = 0;
           int ownerWorkitemsIndex = 0;
           // Sized by the number of owners and filled first with reactivated workitems, then with
           // newly created ones.
           ownerWorkitems = new WorkItemStruct[owners.length];
           // Each owner is matched case-insensitively to the first workitem with that responsible;
           // a match is set back to 3 in the database and in newWIState.
           for(m = 0; m < owners.length; m++) {
             foundOwner = false;
             for(n = 0; n < wisarray.length; n++) {
                if(owners[m].equalsIgnoreCase(wisarray[n].responsible)) {
                  dbConnection.setWorkItemState(wisarray[n].workItemId, 3);
                  ownerWorkitems[ownerWorkitemsIndex++] = wisarray[n];
                  newWIState[n] =  3;
                  foundOwner = true;
                  break;
                }
             }
             // Owners without any workitem of this instance get a new one below.
             if(!foundOwner) {
               ownersWithNoWorkitems.addElement(owners[m]);
             }
           }

             // New owner workitems start in state 3 with empty process labels and take the
             // activity priority, or the process priority when the activity priority is -1.
             long workItemCreateTime = System.currentTimeMillis();
             for(m = 0; m<ownersWithNoWorkitems.size(); m++) {
              WorkItemStruct wi = new WorkItemStruct();	
              wi.workItemId = LookupService.getDbObjectId(DbObjectTypeEnum.WorkItem);
              wi.activityInstanceId = wis.activityInstanceId;
              wi.responsible = (String)ownersWithNoWorkitems.elementAt(m);
              wi.state = 3;
              workItemCreateTime = System.currentTimeMillis();
              wi.createdTime = workItemCreateTime;
              if(   (actInst.getPriority() > -1)
                ) {
                wi.priority = actInst.getPriority();
              }
              else {
                wi.priority = procInst.getPriority();
              }
              wi.label = wis.label;
              wi.processInstanceId = wis.processInstanceId;
              wi.processInstanceLabel = "";
              wi.processInstanceTitle = "";
              wi.processDefinitionLabel = ""; 			
              wi.templateIdentifier = "";
              wi.applicationContainerId = procInst.getApplicationContainerId();
              // Each workitem is created on its own, and the returned struct is kept for
              // notifications.
              wi = dbConnection.createWorkItem(wi);
              ownerWorkitems[ownerWorkitemsIndex++] = wi;
           }
           // Add the owners without workitems to the previous assignees
           Vector responsiblesVect = new Vector();
           // Owners who got new workitems are appended to the current assignees; entries are not
           // deduplicated here.
           String[] responsibles = procInst.getActivityAssignees(actInst.getActivityInstanceId());
           for(n = 0; n < responsibles.length; n++) {
             responsiblesVect.addElement(responsibles[n]);
           }
           for(n = 0; n < ownersWithNoWorkitems.size(); n++) {
             responsiblesVect.addElement(ownersWithNoWorkitems.elementAt(n));
           }
           responsibles = new String[responsiblesVect.size()];
           responsiblesVect.copyInto(responsibles);
           // Stores the extended assignee list under the declined workitem's activity instance id.
           procInst.setActivityAssignees(wis.activityInstanceId,responsibles);
         }
         //Now add the notifications that correspond to various work items.
         WINotificationData nd = null;
         if(flag) {
            // The first owners.length minus ownersWithNoWorkitems.size() entries of ownerWorkitems
            // are the reactivated workitems, and each gets a Delete notification with state 3.
            for(m = 0; m < owners.length - ownersWithNoWorkitems.size(); m++) {
            	WorkItemStruct wit = ownerWorkitems[m];
               nd = new WINotificationData();
               nd.eventType = NotificationTypeEnum.Delete.value();
               nd.eventClass = NotificationClassEnum.WorkItem.value();
              nd.activityInstanceId = wit.activityInstanceId;
              nd.processInstanceId = wit.processInstanceId;
              nd.workItemId = ownerWorkitems[m].workItemId;
              nd.workItemId = wit.workItemId;
              nd.activityLabel = wit.label;
              nd.processInstanceLabel = procInst.getLabel();
              nd.processInstanceTitle = procInst.getTitle();  
              nd.timeStamp = System.currentTimeMillis();
              nd.responsible = ownerWorkitems[m].responsible;
				  nd.workItemState = 3L;
              nd.templateIdentifier = wit.templateIdentifier;
              nd.processDefinitionLabel = wit.processDefinitionLabel;
              nd.applicationcontainerId = wit.applicationContainerId;
              nd.tenantId = procInst.getTenantId();
			  nd.processTypeId = (int) procInst.getTypeId();

               enactmentResult.addNotificationEvent(nd);
            }

            // The definition is only needed for email notifications, so it is read only when the
            // tenant has them enabled.
            ActivityDefinitionStruct actDef = new ActivityDefinitionStruct();
            if (TenantEnvironment.isEmailNotificationEnabled(event.getProcInst().getTenantId())) {
                actDef = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());
            }

            // Every owner gets a Create notification in state 3, reactivated and new alike, plus
            // an email when enabled.
            for(m = 0; m<owners.length; m++) {
               nd = new WINotificationData();
               nd.eventType = NotificationTypeEnum.Create.value();
               nd.eventClass = NotificationClassEnum.WorkItem.value();
               nd.activityInstanceId = wis.activityInstanceId;
               nd.processInstanceId = wis.processInstanceId;
               nd.workItemId = ownerWorkitems[m].workItemId;
               nd.activityLabel = wis.label;
               nd.processInstanceLabel = procInst.getLabel(); 
               nd.processInstanceTitle = procInst.getTitle();
               nd.timeStamp = System.currentTimeMillis();
               nd.responsible = owners[m];
               nd.workItemState = 3L;
               nd.priority = wis.priority;
               nd.templateIdentifier = wis.templateIdentifier;
               nd.processDefinitionLabel = wis.processDefinitionLabel;
               nd.applicationcontainerId = wis.applicationContainerId;
               nd.tenantId = procInst.getTenantId();
			   nd.processTypeId = (int) procInst.getTypeId();

               enactmentResult.addNotificationEvent(nd);
             //Adding the rule to see if the Tenant has enabled the sending of the email notifications 
             if (TenantEnvironment.isEmailNotificationEnabled(event.getProcInst().getTenantId())) {
                     // Emails are sent one workitem at a time, never as group workitems.
                     WorkItemStruct[] wisarrayOwner = new WorkItemStruct[1];
                     wisarrayOwner[0] = ownerWorkitems[m];
                     procInst.addNotificationForEmail(wisarrayOwner, actDef, actInst, false, enactmentResult);
             }

            }
         }

         // notify the workitems whose state has changed
         for(m = 0; m<wisarray.length; m++) {
           // State-change notifications are sent for every snapshot workitem whose computed state
           // differs from its old state.
           if(newWIState[m] != wisarray[m].state) {
             nd = new WINotificationData();
             nd.eventType = NotificationTypeEnum.StateChange.value();
             nd.eventClass = NotificationClassEnum.WorkItem.value();
             nd.activityInstanceId = wis.activityInstanceId;
             nd.processInstanceId = wis.processInstanceId;
             nd.workItemId = wisarray[m].workItemId;
             nd.activityLabel = wis.label;
             nd.processInstanceLabel = procInst.getLabel(); 
             nd.processInstanceTitle = procInst.getTitle();
             nd.timeStamp = System.currentTimeMillis();
             nd.responsible = wisarray[m].responsible;
             nd.workItemState = newWIState[m];
             nd.priority = wisarray[m].priority;

             nd.templateIdentifier = wisarray[m].templateIdentifier;
             nd.processDefinitionLabel = wisarray[m].processDefinitionLabel;
             nd.applicationcontainerId = wisarray[m].applicationContainerId;
             nd.tenantId = procInst.getTenantId();
		     nd.processTypeId = (int) procInst.getTypeId();

             enactmentResult.addNotificationEvent(nd);                  
           }
         }
            
         AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
         // Reports the decline to analytics after all notifications are queued.
         analyticEventLstnr.createWorkItemDeclinedEvent(dbConnection, event, actInst, procInst);
       } catch (Exception e) {
            dLog.prnEx(e, "handleDecline(): " );
            throw new ServerOperationFailed(10456, e);
      }
      dLog.prn(2,  "handleDecline(): Completed" );
      return enactmentResult;
   }

   /**
    * Checks that the workitem given in the event type is in a state that can be suspended.
    *
    * @param event
    * @param dbConnection
    * @throws ServerOperationFailed
    */
   protected void checkWIStateToSupendWI(TWFEvent event, DbService dbConnection) throws ServerOperationFailed {
	   // The ServerOperationFailed thrown in this try is caught by the catch below, so callers see
	   // 10456 with 23049 as its cause.
	   try {
		    long workItemId = (new Long(event.getEventType().substring(event.getEventType().indexOf(":") + 1,
		       event.getEventType().length()))).longValue();
		    WorkItemStruct wis = null;
		    wis = dbConnection.getWorkItemWIId(workItemId);
		    // Only workitems in states 3, 15, 8 or 12 may be suspended.
		    if (wis.state != 3
		       && wis.state != 15
		       && wis.state != 8
		       && wis.state != 12) {
		    	// The parameters are the workitem id, a message key and the property key of the
		    	// current state.
		    	ServerOperationFailed sof = new ServerOperationFailed(23049);
		    	sof.setParam(0, workItemId);
		    	sof.setParam(1, "ibpm23049.param.5");
		    	sof.setParam(2, WorkItemStateValues.getFromInt(wis.state).getPropertyKey());
		    	throw sof;
		    } 
	   }
	   catch (Exception e) {
		      // Any failure, including a missing workitem or a bad id in the event type, is
		      // reported as 10456.
		      ServerOperationFailed sof = new ServerOperationFailed(10456, e);
		      dLog.prnEx(sof, "checkWIStateToSuspendWI(): ");
		      throw sof;
	   }
	   
   }
   
   /**
    * Suspends every workitem of the instance, whichever workitem the event named.
    */
   protected EventSet handleSuspend(ProcessInstanceER procInst, ActivityInstanceStruct actInst,
         TWFEvent event, EventSet enactmentResult, DbService dbConnection) throws ServerOperationFailed{
      dLog.prn(2,  "handleSuspend(): Started" );
      try {
         // The workitems are moved to state 14 in one call, passing -1 where other calls pass the
         // source state, and then re-read.
         WorkItemStruct wisarray[] = null;
         int m = 0;//Increment variable
         //Set all the workitems of this activity to the suspended state
         dbConnection.setActivityWIStates(actInst.getActivityInstanceId(), -1, 
         		14);

            //Now add the notifications that correspond to various work items.
         wisarray = dbConnection.getActivityWorkItems(actInst.getActivityInstanceId());
         WINotificationData nd = null;
         // The states come from the re-read list, so the notifications carry the states after the
         // update.
         for(m = 0; m<wisarray.length; m++) {
            nd = new WINotificationData();
            nd.eventType = NotificationTypeEnum.StateChange.value();
            nd.eventClass = NotificationClassEnum.WorkItem.value();
            nd.activityInstanceId = wisarray[m].activityInstanceId;
            nd.processInstanceId = wisarray[m].processInstanceId;
            nd.workItemId = wisarray[m].workItemId;
            nd.activityLabel = wisarray[m].label; 
            nd.processInstanceLabel = procInst.getLabel(); 
            nd.processInstanceTitle = procInst.getTitle();
            nd.timeStamp = System.currentTimeMillis();
            nd.responsible = wisarray[m].responsible;
            nd.workItemState = wisarray[m].state;
            nd.templateIdentifier = wisarray[m].templateIdentifier;
            nd.processDefinitionLabel = wisarray[m].processDefinitionLabel;
            nd.priority = wisarray[m].priority;
            nd.applicationcontainerId = wisarray[m].applicationContainerId;
            nd.tenantId = event.getProcInst().getTenantId();
			nd.processTypeId = (int) procInst.getTypeId();

            enactmentResult.addNotificationEvent(nd);                  
         }
         // Reports the suspension to analytics after the notifications.
         AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
         analyticEventLstnr.createWorkItemSuspendedEvent(dbConnection, event, actInst, procInst);
         
       } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "handleSuspend(): ");
            throw sof;
      }
      dLog.prn(2,  "handleSuspend(): Completed" );
      return enactmentResult;
   }
   
   /**
    * Only a workitem in state 14 can be resumed; the error is built like the suspend check and
    * rewrapped as 10456.
    */
   protected void checkWIStateToResumeWI(TWFEvent event, DbService dbConnection) throws ServerOperationFailed {
	   try{
         // The workitem id follows the first ':' in the event type.
         long workItemId = (new Long(event.getEventType().substring(
               event.getEventType().indexOf(":") + 1,
               event.getEventType().length()))).longValue();
		    WorkItemStruct wis = null; 
		    wis = dbConnection.getWorkItemWIId(workItemId);
		    // Any state other than 14 raises 23049 with the resume message key.
		    if(wis.state != 14) {
		    	ServerOperationFailed sof = new ServerOperationFailed(23049);
		    	sof.setParam(0, workItemId);
		    	sof.setParam(1, "ibpm23049.param.2");
		    	sof.setParam(2, WorkItemStateValues.getFromInt(wis.state).getPropertyKey());
		    	throw sof;
		    }
	   }
	   catch(Exception e) {
		      ServerOperationFailed sof = new ServerOperationFailed(10456, e);
		      dLog.prnEx(sof, "checkWIStateToResumeWI(): ");
		      throw sof;
	   }
	   
   }

   /**
    * Resumes every workitem of the instance to a state chosen from the activity's state.
    */
   protected EventSet handleResume(ProcessInstanceER procInst, ActivityInstanceStruct actInst,
         TWFEvent event, EventSet enactmentResult, DbService dbConnection) throws ServerOperationFailed{
      dLog.prn(2,  "handleResume(): Started" );
      try {
         WorkItemStruct wisarray[] = null;
         int m = 0;//Increment variable
         /* the new workitem state depends on whether the activity waits on a subprocess
          */         
         int wiNewState = -1;
         // An instance in state 4 waits on a subprocess, so its workitems return to 12; otherwise
         // they return to 3.
         if ( actInst.getState() ==  4 ) {
            wiNewState = 12; 
         }
         else {
            wiNewState = 3;
         }

         // All workitems are updated in one call with -1 as the source state.
         dbConnection.setActivityWIStates(actInst.getActivityInstanceId(), -1, wiNewState);
         // The list is re-read so the notifications carry the new states.
         wisarray = dbConnection.getActivityWorkItems(actInst.getActivityInstanceId());

         //Now add the notifications that correspond to various work items.
         WINotificationData nd = null;
         for(m = 0; m<wisarray.length; m++) {
            nd = new WINotificationData();
            nd.eventType = NotificationTypeEnum.StateChange.value();
            nd.eventClass = NotificationClassEnum.WorkItem.value();
            nd.activityInstanceId = wisarray[m].activityInstanceId;
            nd.processInstanceId = wisarray[m].processInstanceId;
            nd.workItemId = wisarray[m].workItemId;
            nd.activityLabel = wisarray[m].label; 
            nd.processInstanceLabel = procInst.getLabel(); 
            nd.processInstanceTitle = procInst.getTitle();
            nd.timeStamp = System.currentTimeMillis();
            nd.responsible = wisarray[m].responsible;
            nd.workItemState = wisarray[m].state;
            nd.templateIdentifier = wisarray[m].templateIdentifier;
            nd.processDefinitionLabel = wisarray[m].processDefinitionLabel;
            nd.priority = wisarray[m].priority;
            nd.applicationcontainerId = wisarray[m].applicationContainerId;
            nd.tenantId = event.getProcInst().getTenantId();
			nd.processTypeId = (int) procInst.getTypeId();

            enactmentResult.addNotificationEvent(nd);                  
         }
         AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
         analyticEventLstnr.createWorkItemResumedEvent(dbConnection, event, actInst, procInst);
         
      } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "handleResume(): ");
            throw sof;
      }
      dLog.prn(2,  "handleResume(): Completed" );
      return enactmentResult;
   }

   
   /**
    * Closes the instance for a chosen outgoing arrow. When every instance of the definition is
    * closed, the epilog runs and the chosen arrow is activated.
    */
   protected EventSet commitChoice(ProcessInstanceER procInst, ActivityInstanceStruct actInst,
         TWFEvent event, EventSet enactmentResult, DbService dbConnection, long applicationContainerId) throws ServerOperationFailed{
      dLog.prn(2,  new StringBuffer("commitChoice(").append(applicationContainerId).append("): Started").toString() );
      
      String eventtype = null;

      // Strips the text after the last ':', e.g. "Approve:42" gives "Approve" and "a:b:c" gives
      // "a:b"; a type without ':' is used whole.
      if( event.getEventType().lastIndexOf( ":" ) != -1 ) {
        eventtype = event.getEventType().substring(0, event.getEventType().lastIndexOf(":"));
      }
      else {
        eventtype = event.getEventType();
      }
      
      ArrowInstanceStruct[] oblgs = null;
      int i = 0;
      long choiceArwInstId = 0;
      try {
         // The chosen obligation is the first one whose label matches; its arrow instance id is
         // kept for the activation below.
         oblgs = procInst.getObligations(actInst.getActivityInstanceId());
         for(i = 0; i < oblgs.length; i++) {
           if(eventtype.equals(oblgs[i].label)){
             choiceArwInstId = oblgs[i].arrowInstanceId;
             break;
           }
         }
         // An unmatched label fails unless the event is __EditActivate; in that case
         // choiceArwInstId stays 0.
         if(   (i >= oblgs.length) && !(event.getEventType().equals("__EditActivate")) ) {
           throw new ServerOperationFailed(10456, new StringBuffer("Illegal event : ").append(eventtype).toString());
         }
         
          //Record who actually performed the step.
          procInst.setActivityActor(event.getResponsible(), 
                event.getConsumerId());

          WorkItemStruct[] wiStruct = null;

          // One timestamp serves as the completion time in the analytics event and in every Delete
          // notification. Before this, the event's responsible is recorded as the actor of the
          // instance.
          long workItemCompleteTime = System.currentTimeMillis();
          // Returns the instance's workitems as they were before deletion.
          wiStruct = deleteWorkItems( actInst, dbConnection );     


          // Timers are ignored only when the instance has the timers flag, unlike deactivate,
          // which always calls this.
          if ( ActivityFlags.hasTimers(actInst.getFlags()) )
          {
        	  markActiveTimersAsIgnored( actInst );
          }

          // The handled flag is stored right away, before the closing steps.
          event.setIsHandled( 1 );
          event.updateDBObj();
          
          // create an analytics make choice event
          AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
          // The duration is measured from the first deleted workitem's creation time; with no
          // workitems the index 0 access fails and the choice ends as 10456.
          analyticEventLstnr.createNodeMakeChoiceEvent(dbConnection, event, actInst, workItemCompleteTime, workItemCompleteTime - wiStruct[0].createdTime, procInst, choiceArwInstId);

          // State 5 closes the instance before its descendants are aborted.
          procInst.setActivityState(event.getConsumerId(), 5);

          String procLabel = null;
          String procTitle = null;

          procLabel = procInst.getLabel();
          procTitle = procInst.getTitle();

          WINotificationData nd = null;

          // One Delete notification per removed workitem, using the process label and title read
          // once above.
          for(i=0; i<wiStruct.length; i++) {
            nd = new WINotificationData();
            nd.eventType = NotificationTypeEnum.Delete.value();
            nd.eventClass = NotificationClassEnum.WorkItem.value();
            nd.activityInstanceId = actInst.getActivityInstanceId();
            nd.processInstanceId = actInst.getProcessInstanceId();
            nd.workItemId = wiStruct[i].workItemId;
            nd.activityLabel = actInst.getActivityLabel();
            nd.processInstanceLabel = procLabel;
            nd.processInstanceTitle = procTitle;
            nd.timeStamp = workItemCompleteTime;
            nd.responsible = wiStruct[i].responsible;
            nd.workItemState = wiStruct[i].state;
            nd.priority = wiStruct[i].priority;
            nd.templateIdentifier = wiStruct[i].templateIdentifier;
            nd.processDefinitionLabel = wiStruct[i].processDefinitionLabel;
            nd.applicationcontainerId = wiStruct[i].applicationContainerId;
            nd.tenantId = procInst.getTenantId();
			nd.processTypeId = (int) procInst.getTypeId();

            enactmentResult.addNotificationEvent(nd);            
          }
            
            // Reports the move to state 5.
            AINotificationData aind = new AINotificationData();
            aind.eventType = NotificationTypeEnum.StateChange.value();
            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
            aind.activityInstanceId = actInst.getActivityInstanceId();
            aind.processInstanceId = actInst.getProcessInstanceId();
            aind.activityInstanceState = 5L;           
            aind.applicationContainerId = procInst.getApplicationContainerId();
            aind.tenantId = procInst.getTenantId();
            enactmentResult.addNotificationEvent(aind);

            // Builds the node closed audit event and passes it to analytics.
            TWFEvent nodeCloseEvent = createNodeClosedAuditEvent(dbConnection, procInst, actInst, "__NodeClosed");
            analyticEventLstnr.createNodeClosedEvent(dbConnection, nodeCloseEvent, actInst, procInst);

            // abort all open sub nodes, then activate the chosen arrow once all instances are closed
            long[] subActivities = getSubNodes(actInst.getActivityInstanceId(),procInst,false);
            // Collects all descendants, not only direct children, and queues an abort event for
            // each one not yet closed or aborted.
            enactmentResult = abortAIs(subActivities, procInst, event, dbConnection, enactmentResult);
            // With iterator instances, only the last one to close continues, e.g. with three
            // iterations the first two choices only close their instance and the third runs the
            // epilog and activates the arrow.
            if(procInst.allActivityInstancesClosed(actInst.getActivityDefinitionId())) {
          	     // The epilog runs in a context bound to the instance that made the choice.
          	     ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, 
                	actInst.getActivityInstanceId(), procInst.getApplicationContainerId());

                ActivityDefinitionStruct actDef1 = null;
                // The definition is read only when an epilog script or action exists.
                if ( ActivityFlags.hasEpilogScript(actInst.getFlags()) || ActivityFlags.hasEpilogJAction(actInst.getFlags()) ) { 
            	    actDef1 = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());
                }

                if(ActivityFlags.hasEpilogScript(actInst.getFlags())) {
                    sec.evaluateScript(actDef1.epilogueScript, ScriptTypesEnum.from_int(2).toString());
                }
                if(ActivityFlags.hasEpilogJAction(actInst.getFlags())) {
                    JavaActionEngine.executeJavaActionSet(actDef1.epilogueJavaActionSet, procInst.getProcessDefinition().getErrorActionSet(), sec);
                }
            	
            	// The arrow activation event gets no history id and is handled immediately rather
            	// than queued, so its results land in this same enactmentResult.
            	TWFEvent evt = new TWFEvent();
               	evt.setEventType("__Activate");
               	evt.setEventCode(1);
               	evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
               	evt.setTimeStamp(new Date().getTime());
               	evt.setResponsible(event.getResponsible());
               	evt.setIsHandled(0);
               	evt.setProducerType(WFElement.METATYPE_ACTIVITY);
               	// The producer is this activity instance and the consumer is the chosen arrow
               	// instance.
               	evt.setProducerId(event.getConsumerId());
               	evt.setConsumerType(WFElement.METATYPE_ARROW);
               	// For an __EditActivate without a matching obligation this id is 0.
               	evt.setConsumerId(choiceArwInstId);
               	evt.setProcessInstanceId(event.getProcessInstanceId());
               	evt.setProcInst(event.getProcInst());
               	evt.setApplicationContainerId(event.getApplicationContainerId());
               	// Carries over the instance's transaction setting to the arrow event.
               	evt.setInTxn(actInst.isInTxn());
               	evt.setApplicationContainerId(event.getApplicationContainerId());

               	ArrowType arrwType = new Arrow("Arrow", 0, "Arrow", false, true, true);
               	// The arrow handler adds its own events to the shared enactmentResult.
               	arrwType.handleEvent(evt, dbConnection, enactmentResult);
            }
      }catch (Exception e) {
          ServerOperationFailed sof = new ServerOperationFailed(10456, e);
          dLog.prnEx(sof, "commitChoice(): ");
          	throw sof;
      }
      dLog.prn(2,  "commitChoice(): Completed" );
      return enactmentResult;
   }

   
   /**
    * This functions receives a timer event and executes.
    * @param event - TWFEvent that signifies a timer expiration.
    * @param procInst - ProcessInstanceER to which the activity corresponds to.
    * @param enactmentResult -  EventSet generated from the result of this
    *                       enactment.
    * @param dbConnection - DbService that is available to this method.
    */
    protected EventSet handleTimerEvent(TWFEvent event, ProcessInstanceER procInst,
            ActivityInstanceStruct actInst, EventSet enactmentResult,
            DbService dbConnection) throws ServerOperationFailed{
        // Handles a fired activity timer: resolveTimerTask decides whether another timer follows,
        // and the history row is always marked handled at the end.
        dLog.prn(2,  "handleTimerEvent(): Started" );
        String[] eleNames = null;
        try {
            // Reads the current values of all process data set elements, the same inputs used when
            // the timer was first resolved.
            DataSetDefinitionStruct sourceDataSet = dbConnection.getProcessDataSetDefinition(procInst.getProcDefId());
            DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
            eleNames = new String[sourceDataSetElems.length];
            for(int k = 0; k < eleNames.length; k++)
              eleNames[k] = sourceDataSetElems[k].name;

            NameValueStruct[] avl = null;
            avl = procInst.getProcessDataSetElements(eleNames);
            // The handler is the activity timer type registered with TimerEngine.
            ActivityTimerType tt = (ActivityTimerType)(TimerEngine.timerTypes.get(
                       new Long(TimerTypeEnum.ActivityTimer.value())));

            ActivityTimerDefinitionStruct atds = null;
            // The producer of a timer event is the timer instance, whose stored definition id
            // leads to the timer definition.
            TimerInstanceStruct tis = dbConnection.getTimerInstance(event.getProducerId());
            atds = dbConnection.getActivityTimerDefinition(tis.getTimerDefinitionId());
            // resolveTimerTask returns the follow-up timer, or null when none is due.
            TimedEvent tEvt = tt.resolveTimerTask(atds, avl, event, enactmentResult);

            // A follow-up timer needs both a resolved event and a definition; it is set up as
            // during activation, and either way the history row gets handled flag 1.
            if(tEvt != null && atds != null) {
              tEvt.timerInstanceId = LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance);
              tEvt.timerDefinitionId = atds.timerDefinitionId;
              tEvt.eventType = "__TimerEvent";
              tEvt.eventData = WFElement.DEFAULT_BINARY_DATA;
              tEvt.producerType = WFElement.METATYPE_ACTIVITY;
              tEvt.producerId = actInst.getActivityInstanceId();
              tEvt.consumerType = WFElement.METATYPE_TIMERTYPE;
              tEvt.consumerId = tEvt.timerInstanceId;
              tEvt.isHandled = 0;
              tEvt.timestamp = new Date().getTime();
              // As during activation, the responsible field holds the activity instance id as
              // text.
              tEvt.responsible = new Long(actInst.getActivityInstanceId()).toString();
              tEvt.processInstanceId = actInst.getProcessInstanceId();

              // tis is replaced by the new event's row, though only the struct from createEvent is
              // queued and appended below.
              tis = tEvt.updateDBObject();
              
              TimerInstanceStruct tmpTimerStruct = TimerEngine.createEvent(tEvt, dbConnection);
              enactmentResult.addTimerEvent(tmpTimerStruct);

                TimerInstanceStruct[] tisArray = new TimerInstanceStruct[1];
                tisArray[0] = tmpTimerStruct;
             // The new timer is added to the process instance's timer list so that closing the
             // instance can later mark it as ignored.
             procInst.appendActivityTimerInstances(tisArray);
            	
            }
            // Mark this timer event as handled
            dbConnection.updatePFisHandled( DbObjectTypeEnum.History, event.getHistoryId(), 1 );

           }catch (Exception e) {
                ServerOperationFailed sof = new ServerOperationFailed(10456, e);
                dLog.prnEx(sof, "handleTimerEvent(): ");
                throw sof;
            }
           dLog.prn(2,  "handleTimerEvent(): Completed" );
           return enactmentResult;
        }//handleTimer

    /**
     * Reads one workitem per responsible, then deletes them all and returns the copies read
     * beforehand.
     */
    protected WorkItemStruct[] deleteWorkItems(ActivityInstanceStruct actInst, DbService dbConnection) throws ServerOperationFailed{
        try {
          String[] responsibles = null;
          // Workitems are found through the instance's responsible list, so a workitem is only
          // returned when its responsible is listed.
          responsibles = dbConnection.getActivityResponsibles(actInst.getActivityInstanceId());
          // The result has exactly one entry per responsible, in the order of that list.
          WorkItemStruct[] wis = new WorkItemStruct[responsibles.length];
          for ( int i=0 ; i < responsibles.length; i++ ) {
             // get the specific workItem
             wis[i] = dbConnection.getWorkItem(actInst.getActivityInstanceId(),responsibles[i]);
          }
          // delete all the workitems.
          dbConnection.deleteActivityWorkItems(actInst.getActivityInstanceId() );
          // The same read and declined flag pair as the other deletions is passed to
          // deleteByOperation.
          long[] operations = { WorkItemOperationsFlags.setRead(0,false),WorkItemOperationsFlags.setDeclined(0, false) };
          dbConnection.deleteByOperation( actInst.getActivityInstanceId(), operations );         
          return wis;
        } catch (Exception e) {
          ServerOperationFailed sof = new ServerOperationFailed(10456, e);
          dLog.prnEx(sof, "deleteWorkItems(): ");
          throw sof;            
        }
    }
    
    /**
     * Get a list of allowed users from the input list of users, based on the
     * allowed users list of the directory service.
     * 
     * @param origUsers   - Users whose allowed status is to be verified
     * @param tenantId    - tenant of the directory service
     * @return the origUsers parameter if the directory service has no allowed users list,
     *         else the allowed users as a subset of the origUsers parameter
     * @throws Exception
     */
    protected String[] getAllowedRespList(String[] origUsers, long tenantId) throws Exception {
	     // Trace output only when TRACE_INF is on.
	     if ( DebugLog.TRACE_INF ) {
	    	 dLog.prn("getAllowedRespList(origUsers)");
	     }
	     String[] newUsers = null;
	     Vector newUsersList = new Vector();
	     // The directory session is chosen per tenant.
	     DirSession dirSession = 
	    	 DdFrameworkFactory.getDirectoryService(tenantId);
	     // A null table means the directory has no allowed users list, and the input array is
	     // returned unchanged.
	     Hashtable userListTable = dirSession.getAllowedUsersList();
	     if(userListTable != null) {
	       for (int i=0; i<origUsers.length; i++) {
	         // Keys are looked up in lower case and the original spelling is kept; e.g. {"Ann",
	         // "Bob"} with only "ann" in the table gives {"Ann"}.
	         String userDN = (String)userListTable.get( origUsers[i].toLowerCase());
	         if (userDN != null)
	             newUsersList.addElement( origUsers[i] );

	       }
	       newUsers = new String[newUsersList.size()];
	       newUsersList.copyInto(newUsers);
	       origUsers = newUsers;
	     }
	     return origUsers;
    }
    
    /**
     * Checks whether the given name is an agent or a group of the directory service.
     * 
     * @param groupName   - name to be checked
     * @param tenantId    - tenant of the directory service
     * @param applicationContainerId - application container of the agent
     * @return true if the name is an agent or a group.
     * @throws ServerOperationFailed
     */
	private boolean isGroupName(String groupName, long tenantId, long applicationContainerId) throws ServerOperationFailed {
		// Trace output only when TRACE_INF is on.
		if (DebugLog.TRACE_INF) {
			dLog.prn("isGroupName(" + groupName + ")");
		}
		try {
			// An "@" name counts as a group when the tenant's AgentManager knows it as an agent in
			// this application container.
			if (groupName.startsWith("@")) {
				// A null manager skips the agent check, and the directory groups are searched
				// instead.
				AgentManager manager = AgentManager.getInstance(tenantId);
				if (manager != null) {
					if (manager.isAgent(groupName,applicationContainerId))
						return true;
				}
			}
			// An "@" name not known as an agent is still compared with the directory groups.
			DirSession dirServSR = DdFrameworkFactory
					.getDirectoryService(tenantId);
			String[] names = dirServSR.getGroups();
			// Group names match case-insensitively.
			for (int i = 0; i < names.length; i++) {
				if (names[i].equalsIgnoreCase(groupName))
					return true;
			}
			return false;
		} catch (Exception e) {
			// Directory or agent failures are reported as 14309.
			ServerOperationFailed sof = new ServerOperationFailed(
					14309, e);
			dLog.prnEx(sof, "isGroupName(): ");
			throw sof;
		}
	}
    
       /* return a list by removing duplicates */
    protected String[] getUniqueList(String[] sObjects, boolean ignoreCase) {
       // Null or empty input is returned as is.
       if((sObjects == null) || (sObjects.length == 0)) {
          return sObjects;
       }
          
       // Keys are the case-folded names and values the spellings, so a later duplicate overwrites
       // the earlier spelling.
       Hashtable dataList = new Hashtable();
       String[] nsObjects = null;
       
       for(int i = 0; i < sObjects.length; i++) {
          if(ignoreCase) {
             // With ignoreCase, "ann" and "ANN" share the key "ANN" and the spelling last seen
             // wins.
             dataList.put(sObjects[i].toUpperCase(), sObjects[i]);
          }
          else {
             dataList.put(sObjects[i], sObjects[i]);
          }
       }
       
       // The output follows the Hashtable's enumeration order, not the input order.
       nsObjects = new String[dataList.size()];
       Enumeration sEnum = dataList.elements();
       
       int i = 0;
       while(sEnum.hasMoreElements()) {
          nsObjects[i] = (String)sEnum.nextElement();
          i++;
       }
       
       return nsObjects;
    }
    
	/**
	 * Calculate the voting details for the activity.
	 * 
	 * @param dbConnection
	 * @param actInstId
	 * @return the vote tally of the activity's workitems
	 * @throws ServerOperationFailed
	 */
	private VoteTallyStruct tallyVotes(DbService dbConnection, long actInstId)
			throws ServerOperationFailed {
		// Counts one outcome per workitem of the instance.
		VoteTallyStruct voteTallyStruct = new VoteTallyStruct();
		try {
			WorkItemStruct[] workItems = dbConnection
					.getActivityWorkItems(actInstId);
			// Every workitem counts as an assignee whatever its state.
			voteTallyStruct.numberOfAssignees = workItems.length;
			for (int i = 0, l = workItems.length; i < l; i++) {
				// State 16 counts as voted and records its choice, 6 as declined, and any other
				// state as not voted.
				if (workItems[i].state == 16) {
					voteTallyStruct.incrementVoteCount(workItems[i].choice);
					voteTallyStruct.numVoted++;
				} else if (workItems[i].state == 6) {
					voteTallyStruct.numDeclined++;
				} else {
					voteTallyStruct.numNotVoted++;
				}
			}
			// Declined workitems leave the voter pool, e.g. two voted, one declined and two others
			// give numVoted 2, numNotVoted 2 and a pool of 4.
			voteTallyStruct.voterPoolSize = voteTallyStruct.numVoted
					+ voteTallyStruct.numNotVoted;
			return voteTallyStruct;
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(
					10456, e);
			dLog.prnEx(sof, "tallyVotes(DbService dbConnection, long actInstId): ");
			throw sof;
		}
	}
	
	/**
	 * Flags the instance's unhandled timers as ignored.
	 */
	protected void markActiveTimersAsIgnored( ActivityInstanceStruct actInst )
	{
		// Works on the timer structs the instance returns from getTimers.
		TimerInstanceStruct[] tisArray = actInst.getTimers();
		
		// Only isHandled 0 becomes 2; timers already handled keep their flag.
		for (int j =0; j<tisArray.length;j++)
		{
			// Once an activity instance is closed, any unhandled timers are marked as ignored.
			if ( tisArray[j].getIsHandled() == 0 )
			{
				tisArray[j].setIsHandled(2);
			}
		}
	}
	
	/**
     * Creates the future workitems of an activity marked for future workitems.
     * 
     * @param event - which spawned this activity instance, must be non-null to get the process instance
     * @param actInst - the activity instance
	 * @throws ServerOperationFailed 
    */
	protected  void generateFutureWorkItems(TWFEvent event,
			ActivityInstanceStruct actInst) throws ServerOperationFailed {
		// Uses its own connection, not one passed in by the caller, and the finally block releases
		// it.
		DbService dbConnection = null;
    	 try {
			ProcessInstanceER procInst = event.getProcInst();
			// The connection comes from LookupService and is released on every path.
			dbConnection = LookupService.getDbService();
			// The instance's workitems are deleted before the validity check, so an instance that
			// fails the check is left without workitems.
			dbConnection.deleteActivityWorkItems(actInst.getActivityInstanceId());
			// Only a type 2 instance in state 0 with the future workitems setting gets workitems.
			if(isValidFutureWorkItemActivity(actInst)){
				 ActivityDefinitionStruct ads = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());
				 ProcessDefinitionER pd = procInst.getProcessDefinition();
				 
				 // The context is bound to this instance with the process definition's container
				 // id.
				 ServerEnactmentContextInternal sec = new ServerEnactmentContextImpl(
							procInst, actInst.getActivityInstanceId(), pd.getAllDetails().getApplicationContainerId());
				 // The process owner flag is set to ignored on this context before the role script
				 // or action runs.
				 sec.setIgnoreProcessOwnerFlag(true); 
				 // Resolves the responsibles through the role, role script and role action, with
				 // the result deduplicated.
				 String[] resp = getResponsbiles(event, ads, actInst, sec);
				 int respLength = resp.length;
		         String workItemIds[] = new String[respLength];
		         WorkItemStruct wiStruct[] = new WorkItemStruct[respLength];
		         WorkItemStruct wi = new WorkItemStruct(); 
		             for(int j = 0; j < respLength; j++) {
		                wi = new WorkItemStruct();   
		                wi.workItemId = LookupService.getDbObjectId(DbObjectTypeEnum.WorkItem);
		                wi.activityInstanceId = actInst.getActivityInstanceId();
		                wi.responsible = resp[j];
		                // Future workitems are created in state 25, not 3, since the activity has
		                // not been activated yet.
		                wi.state = 25;
		                wi.createdTime = System.currentTimeMillis();;
		                if(   (actInst.getPriority() > -1)
		                  ) {
		                  wi.priority = actInst.getPriority();
		                }
		                else {
		                  wi.priority = event.getProcInst().getPriority();
		                }
		                wi.label = actInst.getActivityLabel();
		                wi.processInstanceId = actInst.getProcessInstanceId();
		                wi.processInstanceLabel = procInst.getLabel();
		                wi.processInstanceTitle = procInst.getTitle();
		                wi.processDefinitionLabel = "";
		                wi.templateIdentifier = "";
		                wi.responsibleUser = "";
		                wi.applicationContainerId = event.getApplicationContainerId();
		                workItemIds[j] = Long.toString(wi.workItemId);
		                wiStruct[j] = wi;
		             }
		             // Written in one call with parallel id and responsible arrays, like the
		             // activation path.
		             dbConnection.createWorkItem(wi, workItemIds, resp); 
			}
		} catch (Exception e) {
			// Any failure is reported as 31606 with the activity label as parameter 0.
			ServerOperationFailed sof = new ServerOperationFailed(31606, e);
			sof.setParam(0, actInst.getActivityLabel());
            dLog.prnEx(sof, "generateFutureWorkItems(): ");
            throw sof;
		} finally {
			 // Runs even when the connection was never obtained, in which case null is passed.
			 LookupService.releaseConnectionLogErrors(dbConnection);
		}
	}

	/**
	 * Resolves responsibles for future workitems; unlike activation, an empty result is returned
	 * as is rather than replaced by the owners.
	 */
	private String[] getResponsbiles(TWFEvent event, ActivityDefinitionStruct actDef,
			ActivityInstanceStruct actInst, ServerEnactmentContextInternal sec) throws Exception {
		 String[] responsibles = null;
		 ProcessInstanceER procInst = event.getProcInst();
		 // Role validity is read from the definition's flags, while the script and action checks
		 // use the instance's flags.
		 if(ActivityFlags.hasValidRole(actDef.flags)) {
           responsibles = procInst.getMembers(actDef.role);
           // Empty membership falls back to the owners; otherwise a list not starting with an "@"
           // name is filtered by the allowed users list.
           if(!(responsibles.length == 0)) {
     							if(   (responsibles.length > 0)
     									&& !(responsibles[0].startsWith("@")) ) {
     								// Get the allowed responsibles list from the directory service
     								responsibles = getAllowedRespList(responsibles, procInst.getTenantId());
     							}
           } else {
             // Nobody is in the role, so the owner should execute 
             // a task from the role.
             responsibles = procInst.getOwners();
           }
           // Stores the members so the role script and action can read or replace them.
           procInst.setActivityAssignees(actInst.getActivityInstanceId(),
              responsibles);
         }
         
		 // The role script and role Java action run in the given context and may change the
		 // assignees.
		 if(ActivityFlags.hasRoleScript(actInst.getFlags())) {
           sec.evaluateScript(actDef.roleScript, ScriptTypesEnum.from_int(3).toString());
         }
         if(ActivityFlags.hasRoleJAction(actInst.getFlags())) {
           JavaActionEngine.executeJavaActionSet(actDef.roleJavaActionSet, procInst.getProcessDefinition().getErrorActionSet(), sec);
         }
         
         // The final list is read back from the process instance.
         responsibles = procInst.getActivityAssignees(actInst.getActivityInstanceId());
       
         // A null list raises 10117 with the definition label.
         if(responsibles == null) {
             	ServerOperationFailed sof = new ServerOperationFailed(10117);
             	sof.setParam(0, actDef.label);
             	throw sof;
          } 
         // Case-insensitive dedup; the order follows the Hashtable, not the role.
         responsibles = getUniqueList(responsibles, true);
         return responsibles;
	}

	/**
	 * True only for a type 2 instance in state 0 with the future workitems setting.
	 */
	private boolean isValidFutureWorkItemActivity(
			ActivityInstanceStruct actInst) throws ServerOperationFailed {
		boolean valid = false;
		boolean isMarkedForFutureWI = ActivityFlags.hasFutureWorkItemsSetting(actInst.getFlags());
		 // An instance already activated (any state other than 0) never gets future workitems.
		 if(   (actInst.getTypeId() == 2L)
			&& isMarkedForFutureWI
			&& (actInst.getState() == 0)
		  ) { 
			 valid = true;
		 }
		return valid;
	}
	
	/**
	 * Queues an abort event for each listed instance that is not in state 5 or 6; the events are
	 * handled later, not here.
	 */
	protected EventSet abortAIs(long[] subActivities, ProcessInstanceER procInst, TWFEvent event, DbService dbs, EventSet enactmentResult) throws ServerOperationFailed {
		  // queue an abort event for every sub activity that is not aborted or closed
		for (int i = 0; i < subActivities.length; i++)
  	  {
			// Each id is looked up in the process instance to read its current state.
			ActivityInstanceStruct aiStruct = procInst.getActivityInstance(subActivities[i]);
			int state = aiStruct.getState();
			// Instances in state 6 or 5 are skipped, so repeated aborts do not queue duplicates
			// for them.
			if ((state != 6) && (state != 5))
			{
				TWFEvent evt = new TWFEvent();
				// Each abort event gets its own history id, unlike the arrow activation in
				// commitChoice.
				evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
				evt.setEventType("__ActivityAbort");
				evt.setEventCode(0);
				evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
				evt.setTimeStamp(System.currentTimeMillis());
				// The abort is attributed to the server rather than to a user.
				evt.setResponsible(ServerConstants.SERVER_OWNED);
				evt.setIsHandled(0);
				evt.setProducerType(WFElement.METATYPE_ACTIVITY);
				evt.setProducerId(event.getConsumerId());
				evt.setConsumerType(WFElement.METATYPE_ACTIVITY);
				evt.setConsumerId(subActivities[i]);
				evt.setProcessInstanceId(event.getProcessInstanceId());
				evt.setApplicationContainerId(event.getApplicationContainerId());
				evt.setProcInst(event.getProcInst());
				// The event is persisted before it is queued.
				evt.updateDBObj();
				// The event is queued as an enactment event.
				enactmentResult.addEnactmentEvent(evt);
			}
  	  }
		return enactmentResult;
	 }
	 
	 /**
	  * Returns the ids of the given instance's children; with onlyChildren false it also includes
	  * all their descendants.
	  */
	 protected long[] getSubNodes(long myId, ProcessInstanceER procInst, boolean onlyChildren) throws ServerOperationFailed
	 {
		  // Scans every activity instance of the process on each call, so each recursion level
		  // scans the whole list again.
		  ActivityInstanceStruct[] actInst = procInst.getActivities();
		  ArrayList subNodeList = new ArrayList();
		  for (int i = 0; i < actInst.length; i++)
		  {
		     // A child is any instance whose parent id equals myId.
		     long parentId = actInst[i].getParentActInstanceId();

		     if (parentId == myId)
		     {
		    	 long id = actInst[i].getActivityInstanceId();
		    	 subNodeList.add(new Long(id));
		    	 if (!onlyChildren)
		    	 {
		    		 // Depth first: each child is followed directly by its descendants, e.g. A
		    		 // with child B and grandchild C gives [B, C], and onlyChildren true gives
		    		 // [B].
		    		 long[] subNodes = getSubNodes(id, procInst, false);
		    		 for (int j = 0; j < subNodes.length; j++)
		    		 {
		    			 subNodeList.add(new Long(subNodes[j]));
		    		 }
		    	 }
		     }
		  }
		  
		  // Unboxes the collected Long values into a primitive array.
		  long[] descendant = new long[subNodeList.size()];
		  for (int i = 0; i < descendant.length; i++)
			  descendant[i] = ((Long)subNodeList.get(i)).longValue();

		  return descendant;
	 }

	/**
	 * Replaces one group workitem with a workitem for the event's responsible in state 12, keeping
	 * the group workitem's priority.
	 */
	protected EventSet recreateWIFromGroupWI(WorkItemStruct oldWIS, TWFEvent event, 
			EventSet enactmentResult, DbService dbConnection, ActivityInstanceStruct actInst, 
			ProcessInstanceER procInst) throws ServerOperationFailed {
		try {
			// The definition is needed only for email notifications, so it is read only when those
			// are enabled.
			ActivityDefinitionStruct actDef = new ActivityDefinitionStruct();
			if (TenantEnvironment.isEmailNotificationEnabled(procInst.getTenantId())) {
				actDef = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());
			}
			long workItemCreateTime = 0;
			int m = 0; // increment variable
			WorkItemStruct wiStruct[] = null;

			// The event's responsible becomes the sole assignee.
			String[] newSetOfAssignees = new String[1];
			newSetOfAssignees[0] = event.getResponsible();

			// The priority is saved before deletion so the new workitem keeps it.
			int priority = oldWIS.priority;

			// Only the group workitem itself is deleted by id; other workitems of the instance
			// remain.
			dbConnection.deleteWorkItemWIId(oldWIS.workItemId);

			// The same read and declined flag pair as the other deletions is passed to
			// deleteByOperation.
			long[] operations = { WorkItemOperationsFlags.setRead(0, false),
					WorkItemOperationsFlags.setDeclined(0, false) };
			dbConnection.deleteByOperation(actInst.getActivityInstanceId(),
					operations);
			// Sized for the single new assignee.
			wiStruct = new WorkItemStruct[newSetOfAssignees.length];
			for (m = 0; m < newSetOfAssignees.length; m++) {
				WorkItemStruct wi = new WorkItemStruct();
				wi.workItemId = LookupService
						.getDbObjectId(DbObjectTypeEnum.WorkItem);
				// The event's consumer id is the activity instance id.
				wi.activityInstanceId = event.getConsumerId();
				wi.responsible = newSetOfAssignees[m];
				// The new workitem starts in state 12, as the other subprocess paths set it.
				wi.state = 12;
				workItemCreateTime = System.currentTimeMillis();
				wi.createdTime = workItemCreateTime;
				wi.priority = priority;

				wi.label = actInst.getActivityLabel();
				wi.processInstanceId = actInst.getProcessInstanceId();
				wi.processInstanceLabel = procInst.getLabel();
				wi.processInstanceTitle = procInst.getTitle();
				wi.processDefinitionLabel = "";
				wi.templateIdentifier = "";
				// Unlike the other creators, responsibleUser is set to the new assignee.
				wi.responsibleUser = newSetOfAssignees[m];
				wi.applicationContainerId = procInst.getApplicationContainerId();

				wi = dbConnection.createWorkItem(wi);
				wiStruct[m] = wi;
			}

			// store the new assignees in the activity info
			ActivityInfo actInfo = procInst.getActivityInfo(event
					.getConsumerId());
			// The instance's assignees become the single new user.
			actInfo.assignees = newSetOfAssignees;
			procInst.setActivityInfo(event.getConsumerId(), actInfo);

			// The Delete notification carries the group workitem's id, responsible and last state.
			WINotificationData nd = new WINotificationData();
			nd.eventType = NotificationTypeEnum.Delete.value();
			nd.eventClass = NotificationClassEnum.WorkItem.value();
			nd.activityInstanceId = actInst.getActivityInstanceId();
			nd.processInstanceId = actInst.getProcessInstanceId();
			nd.workItemId = oldWIS.workItemId;
			nd.activityLabel = actInst.getActivityLabel();
			nd.processInstanceLabel = procInst.getLabel();
			nd.processInstanceTitle = procInst.getTitle();
			nd.timeStamp = System.currentTimeMillis();
			nd.responsible = oldWIS.responsible;
			// oldWIS was read before deletion, so this is its last stored state.
			nd.workItemState = oldWIS.state;
			nd.templateIdentifier = oldWIS.templateIdentifier;
			nd.processDefinitionLabel = oldWIS.processDefinitionLabel;
			nd.priority = oldWIS.priority;

			nd.applicationcontainerId = procInst.getApplicationContainerId();
			nd.tenantId = procInst.getTenantId();
			nd.processTypeId = (int) procInst.getTypeId();

			enactmentResult.addNotificationEvent(nd);

			// The Create notification reports state 12.
			for (m = 0; m < newSetOfAssignees.length; m++) {
				nd = new WINotificationData();
				nd.eventType = NotificationTypeEnum.Create.value();
				nd.eventClass = NotificationClassEnum.WorkItem.value();
				nd.activityInstanceId = wiStruct[m].activityInstanceId;
				nd.processInstanceId = wiStruct[m].processInstanceId;
				nd.workItemId = wiStruct[m].workItemId;
				nd.activityLabel = wiStruct[m].label;
				nd.processInstanceLabel = wiStruct[m].processInstanceLabel;
				nd.processInstanceTitle = wiStruct[m].processInstanceTitle;
				nd.timeStamp = System.currentTimeMillis();
				nd.responsible = newSetOfAssignees[m];
				// Matches the state the workitem was created with.
				nd.workItemState = 12L;
				nd.priority = wiStruct[m].priority;
				nd.templateIdentifier = wiStruct[m].templateIdentifier;
				nd.processDefinitionLabel = wiStruct[m].processDefinitionLabel;

				nd.applicationcontainerId = procInst
						.getApplicationContainerId();
				nd.tenantId = procInst.getTenantId();
				nd.processTypeId = (int) procInst.getTypeId();

				enactmentResult.addNotificationEvent(nd);
			}

			// Adding the rule to see if the Tenant has enabled the
			// sending of the email notifications
			if (TenantEnvironment.isEmailNotificationEnabled(procInst
					.getTenantId())) {
				// Email notifications go out for the new workitem only, never as a group workitem.
				procInst.addNotificationForEmail(wiStruct, actDef, actInst,
						false, enactmentResult);
			}

			// add an audit event about the reassignment
			AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory
					.getInstance(procInst.getTenantId());
			// Reports the change as a reassignment from the event's responsible to the new
			// assignee.
			analyticEventLstnr.createWorkItemReassignedEvent(dbConnection,
					event, actInst, event.getResponsible(), newSetOfAssignees,
					procInst);
			return enactmentResult;
			}
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "recreateWIFromGroupWI(): ");
            throw sof;
      }
		
	}


}
