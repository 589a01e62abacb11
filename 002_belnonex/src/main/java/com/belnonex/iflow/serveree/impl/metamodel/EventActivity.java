/*
 * Drives an event-type activity instance through its lifecycle in response to workflow events.
 * handleEvent looks up the consuming activity instance and drops delayed events aimed at child
 * activities. It then branches on the instance state. In state 0 or 5 it runs the body script and
 * Java actions, schedules the definition's timers and moves the instance to state 3. In state 3 it
 * either deactivates on an edit event or, after a timer event or any other event, completes the
 * activity. Completion runs the epilogue, sets state 5 and sends an __Activate event to each
 * obligation arrow, collecting notifications and timer events in the returned EventSet and sending
 * audit events to the tenant's analytic listener.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ActivityTimerType;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.util.Date;

/**
 * Holds no per-instance state; each call receives the event and DbService, and all instance state
 * is reached through the ProcessInstanceER carried by the event.
 */
public class EventActivity extends ActivityType {
	private static DebugLog dLog = new DebugLog("EventActivity");

	public EventActivity(String name, int type, String description, boolean hasBodyScript, boolean hasEpilogScript){
		// The fourth superclass argument is fixed to false whatever the caller supplies.
		super(name, type, description, false, hasBodyScript, hasEpilogScript);
	}

	public ActivityTypeValues getActivityType() {
		// The activity type is fixed at value 12, and getType reports the value of this same type.
		return ActivityTypeValues.getFromInt(12);
	}

	public int getMetaType(){
		return WFElement.METATYPE_ACTIVITY.value();
	}

	public int getType(){
		return this.getActivityType().value();
	}

	/**
	 * Returns the collected notifications and timer events. Any exception, including a
	 * ServerOperationFailed thrown inside the try block, is rewrapped with code 10456 by the outer
	 * catch.
	 */
	public EventSet handleEvent(TWFEvent event, DbService dbs)
	throws ServerOperationFailed {
	dLog.prn(2, "handleEvent(): Started");
	EventSet enactmentResult = new EventSet();
    ProcessInstanceER procInst= null;
	ActivityInstanceStruct actInst= null;
    ActivityDefinitionStruct actDef= null;
    ArrowInstanceStruct[] expts= null;
    try{
		procInst=event.getProcInst();
		actInst=procInst.getActivityInstance(event.getConsumerId());
		// A missing instance raises 10215, but the outer catch rewraps it as 10456.
		if(actInst == null)
			throw new ServerOperationFailed(10215);

        // Filter out delayed events targeted at child activities of the process instance
        if(isDelayedEventForChildAct(procInst,actInst, event)){
            // The delayed event is marked with handled value 2 and persisted to its history
            // record. An empty EventSet is returned, so nothing else is triggered.
            event.setIsHandled(2);
            dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
            dLog.prn(2, "handleEvent(): Completed");
            return enactmentResult;
        }
		// arrowFound becomes true when any expectation arrow's label equals the event type; it is
		// consulted only in states 0 and 5.
		expts=procInst.getExpectations(actInst.getActivityInstanceId());
		boolean arrowFound = false;
		for(int index=0; index<expts.length; index++){
			if(event.getEventType().equals(expts[index].label)){
				arrowFound = true;
				break;
			}
		}

		switch(actInst.getState()){
		case 0:
		case 5:
		{
			// A timer event reaching an instance in state 0 or 5 is marked with handled value 2
			// and stored, and the method returns null instead of an EventSet.
			if(event.getEventType().equals("__TimerEvent")){
				event.setIsHandled(2);
                dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
                dLog.prn(2, "handleEvent(): Completed");
				return(null);
			}
			
			// Only an event matching an expectation label, or __EditActivate, may activate the
			// instance. For example, event type X with no arrow labelled X fails with 10456.
			if(!arrowFound && !event.getEventType().equals("__EditActivate")){
				throw new ServerOperationFailed(10456, "Illegal event: "+event.getEventType());
			}
			
			// Get the ActDef.
			actDef = dbs.getActivityDefinition(actInst.getActivityDefinitionId());
			
			// The context is bound to this activity instance, tenant and container, and is shared
			// by the body script, the Java actions and timer resolution.
			ServerEnactmentContextImpl sec= new ServerEnactmentContextImpl(procInst, actInst.getActivityInstanceId());
			//set tenant id in sec
			sec.setTenantId(procInst.getTenantId());
			sec.setApplicationContainerId(procInst.getApplicationContainerId());			
	
			if(ActivityFlags.hasBodyScript(actInst.getFlags())){
				sec.evaluateScript(actDef.bodyScript, ScriptTypesEnum.from_int(1).toString());	
			}
			
			// Execute Body JavaActionSet
			if(ActivityFlags.hasBodyJAction(actInst.getFlags())){
		    	JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, procInst.getProcessDefinition().getErrorActionSet(), sec);
		    }
			TimedEvent[] allTimerEvents=null;
			TimerInstanceStruct[] timerStruct=null;
			// The value of every element in the process data set is fetched by name so that timer
			// times can be resolved from the current process data.
			DataSetDefinitionStruct sourceDataSet = dbs.getProcessDataSetDefinition(procInst.getProcDefId());
			DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
			String[] eleNames = new String[sourceDataSetElems.length];
			for (int k=0; k<eleNames.length; k++){
				eleNames[k] = sourceDataSetElems[k].name;
			}
			NameValueStruct[] avl = procInst.getProcessDataSetElements(eleNames);
			// Both arrays are sized to the number of timer definitions. allTimerEvents is packed
			// from slot 0 using k, while timerStruct keeps each definition's own index. With three
			// definitions where the second resolves to null, k ends at 2: allTimerEvents holds
			// events 1 and 3 in slots 0 and 1, and timerStruct slot 1 stays null.
			allTimerEvents=new TimedEvent[actDef.timerDefinitions.length];
			timerStruct=new TimerInstanceStruct[actDef.timerDefinitions.length];
			int k=0;
			for (int index = 0; index < actDef.timerDefinitions.length; index++) {
				//Generating time stamp for each timer
				ActivityTimerType tt = (ActivityTimerType) TimerEngine.timerTypes.get(new Long(TimerTypeEnum.ActivityTimer.value()));
				TimedEvent tEvt = tt.resolveTimerTime(actDef.timerDefinitions[index], avl, "EventActivity", sec);
				// When resolution gives null, no timer event or timer instance record is built for
				// that definition.
				if (tEvt != null){
					// Each timer gets a fresh id and is produced by this activity instance. The
					// timer instance itself is the consumer, and the event carries the
					// __TimerEvent type that the state-3 branch recognises.
					tEvt.timerInstanceId = LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance);
					tEvt.timerDefinitionId = actDef.timerDefinitions[index].timerDefinitionId;
					tEvt.eventType = "__TimerEvent";
					tEvt.eventData = WFElement.DEFAULT_BINARY_DATA;
					tEvt.producerType = WFElement.METATYPE_ACTIVITY;
					tEvt.producerId = actInst.getActivityInstanceId();
					tEvt.consumerType = WFElement.METATYPE_TIMERTYPE;
					tEvt.consumerId = tEvt.timerInstanceId;
					tEvt.isHandled = 0;
					tEvt.timestamp = new Date().getTime();
					tEvt.responsible = new Long(actInst.getActivityInstanceId()).toString();
					tEvt.processInstanceId = actInst.getProcessInstanceId();
					TimerInstanceStruct tis = tEvt.updateDBObject();
					allTimerEvents[k++] = tEvt;
					timerStruct[index] = tis;
				}
			}
		    // Only the first k slots are filled, so the loop stops at k; each created timer is
		    // added to the result.
		    for(int index = 0; index < k; index++){
				TimerInstanceStruct tmpTimerStruct = TimerEngine.createEvent(allTimerEvents[index], dbs);
		    	enactmentResult.addTimerEvent(tmpTimerStruct);
		    }
			// Activation is recorded by setting handled value 1, moving the instance to state 3,
			// attaching its timers and queuing a notification for state 3.
			event.setIsHandled(1);
			procInst.setActivityState(event.getConsumerId(), 3);

			// The length check skips the append when the definition has no timers.
			if(timerStruct!=null && timerStruct.length>0)
				procInst.appendActivityTimerInstances(timerStruct);

            AINotificationData aind = new AINotificationData();
			aind.eventType = NotificationTypeEnum.StateChange.value();
			aind.eventClass = NotificationClassEnum.ActivityInstance.value();
			aind.activityInstanceId = actInst.getActivityInstanceId();
			aind.processInstanceId = actInst.getProcessInstanceId();
			aind.activityInstanceState = 3L;
			aind.applicationContainerId = procInst.getApplicationContainerId();
            aind.tenantId = procInst.getTenantId();
            enactmentResult.addNotificationEvent(aind);
			// Tenancy - Audit Event
			AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
			analyticEventLstnr.createNodeActivatedEvent(dbs, event, actInst, -1L, "", procInst);
			break;
		}
		case 3:

			// __EditDeActivate closes the instance directly in state 5, without running the
			// epilogue or activating any arrow. Still-unhandled timers are marked ignored first.
			if(event.getEventType().equals("__EditDeActivate")){
				if(ActivityFlags.hasTimers(actInst.getFlags()))
					markActiveTimersAsIgnored(actInst);
				procInst.setActivityState(event.getConsumerId(), 5);
                AINotificationData aind = new AINotificationData();
				aind.eventType = NotificationTypeEnum.StateChange.value();
				aind.eventClass = NotificationClassEnum.ActivityInstance.value();
				aind.activityInstanceId = actInst.getActivityInstanceId();
				aind.processInstanceId = actInst.getProcessInstanceId();
				aind.activityInstanceState = 5L;
				aind.applicationContainerId = procInst.getApplicationContainerId();
	            aind.tenantId = procInst.getTenantId();
	            enactmentResult.addNotificationEvent(aind);
				// Tenancy - Audit Event
				AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
				analyticEventLstnr.createNodeClosedEvent(dbs, event, actInst, procInst);
				dLog.prn(2, "handleEvent(): Completed");
				return enactmentResult;
			}else if(event.getEventType().equals("__TimerEvent")){
				// A timer event runs the timer's task before completion; any other event in state
				// 3 goes straight to completion.
				handleTimerEvent(event, procInst, actInst, dbs, enactmentResult);
			}

             // actDef is still null in this branch, so the definition is loaded only when an
             // epilogue script or Java action must run. Otherwise completeEventActivity receives
             // null and never reads it.
             if(ActivityFlags.hasEpilogScript(actInst.getFlags()) || ActivityFlags.hasEpilogJAction(actInst.getFlags())){
                 actDef= dbs.getActivityDefinition(actInst.getActivityDefinitionId());
               // The epilogue is evaluated in completeEventActivity()
             }
             enactmentResult = completeEventActivity(procInst, actInst, actDef, event, enactmentResult, dbs);
			break;
		default:
			// Any other state rejects the event with 10456.
			throw new ServerOperationFailed(10456);
		}
    }catch(Exception e){
		ServerOperationFailed sof = new ServerOperationFailed(10456, e);
		dLog.prnEx(sof, "handleEvent(): ");
        throw(sof);
    }
	dLog.prn(2, "handleEvent(): Completed");
    return enactmentResult;
  }

    /**
     * Runs the epilogue, marks the event handled, sets the instance to state 5 and queues the
     * notification and the node-closed audit event. It then activates each obligation arrow and
     * returns the EventSet it was given, with the arrows' results added. Failures are rewrapped as
     * 10478.
     */
    private EventSet completeEventActivity(
        ProcessInstanceER procInst,
        ActivityInstanceStruct actInst,
        ActivityDefinitionStruct actDef,
        TWFEvent event,
        EventSet enactmentResult,
        DbService dbs)
        throws ServerOperationFailed {
		ArrowInstanceStruct [] oblgs= null;
    try{
        // Obligations are read before the epilogue runs; an empty array means completion activates
        // no arrow.
        oblgs=procInst.getObligations(actInst.getActivityInstanceId());
        ServerEnactmentContextImpl sec= new ServerEnactmentContextImpl(procInst, actInst.getActivityInstanceId());
		
        //Epilogue script and Java actions
        if(ActivityFlags.hasEpilogScript(actInst.getFlags())){
	        sec.evaluateScript(actDef.epilogueScript, ScriptTypesEnum.from_int(2).toString());      
        }

        if(ActivityFlags.hasEpilogJAction(actInst.getFlags())){
        	JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, procInst.getProcessDefinition().getErrorActionSet(), sec);
        }
		event.setIsHandled(1);
		procInst.setActivityState(event.getConsumerId(), 5);
         AINotificationData aind = new AINotificationData();
		aind.eventType = NotificationTypeEnum.StateChange.value();
		aind.eventClass = NotificationClassEnum.ActivityInstance.value();
		aind.activityInstanceId = actInst.getActivityInstanceId();
		aind.processInstanceId = actInst.getProcessInstanceId();
		aind.activityInstanceState = 5L;
		aind.applicationContainerId = procInst.getApplicationContainerId();
        aind.tenantId = procInst.getTenantId();

        enactmentResult.addNotificationEvent(aind);
		// Tenancy - Audit Event
		
        //Create the node closed audit event
        TWFEvent nodeCloseEvent = createNodeClosedAuditEvent(dbs, procInst, actInst, "__NodeClosed");
        
		AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
		analyticEventLstnr.createNodeClosedEvent(dbs, nodeCloseEvent, actInst, procInst);
					
		for (int i=0; i<oblgs.length; i++){
			// Each arrow event is produced by this activity and consumed by the arrow instance. It
			// inherits the process instance, transaction flag and container, so the arrow runs in
			// the same context.
			TWFEvent evt= new TWFEvent();
			evt.setEventType("__Activate");
			evt.setEventCode(0);
			evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
			evt.setTimeStamp(System.currentTimeMillis());
			evt.setResponsible("__process");
			evt.setIsHandled(0);
			evt.setProducerType(WFElement.METATYPE_ACTIVITY);
			evt.setProducerId(event.getConsumerId());
			evt.setConsumerType(WFElement.METATYPE_ARROW);
			evt.setConsumerId(oblgs[i].arrowInstanceId);
			evt.setProcessInstanceId(event.getProcessInstanceId());
			evt.setProcInst(event.getProcInst());
			evt.setInTxn(actInst.isInTxn());
			evt.setApplicationContainerId(event.getApplicationContainerId());
            // Instantiate the ArrowType directly to activate each outgoing arrow
            ArrowType arrwType = new Arrow("Arrow", 0, "Arrow", false, true, true);
			arrwType.handleEvent(evt, dbs, enactmentResult);
		}
        return enactmentResult;
      }catch(Exception e){
		ServerOperationFailed sof = new ServerOperationFailed(10478, e);
		dLog.prnEx(sof, "completeEventActivity(): ");
		throw(sof);
    }
  }
    
    /**
     * Runs the task of the firing timer's definition, then sets every timer of the instance that
     * is still at handled value 0 to value 2. Failures are rewrapped as 10456.
     */
    private void handleTimerEvent(TWFEvent event, ProcessInstanceER procInst, ActivityInstanceStruct actInst, DbService dbs, EventSet enactmentResult)
															throws ServerOperationFailed{
		String[] eleNames = null;
		NameValueStruct[] avl = null;
		try{
			DataSetDefinitionStruct sourceDataSet = dbs.getProcessDataSetDefinition(procInst.getProcDefId());
			DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
			eleNames = new String[sourceDataSetElems.length];
			for (int k=0; k<eleNames.length; k++){
				eleNames[k] = sourceDataSetElems[k].name;
			}
			avl = procInst.getProcessDataSetElements(eleNames);
			ActivityTimerType tt = (ActivityTimerType) TimerEngine.timerTypes.get(new Long(TimerTypeEnum.ActivityTimer.value()));
			ActivityTimerDefinitionStruct atds = null;
				// The event's producer id is used to look up the timer instance, whose definition
				// supplies the task to resolve.
				TimerInstanceStruct tis = dbs.getTimerInstance(event.getProducerId());
				atds = dbs.getActivityTimerDefinition(tis.getTimerDefinitionId());
				tt.resolveTimerTask(atds, avl, event, "EventActivity" , enactmentResult, null);
			if(ActivityFlags.hasTimers(actInst.getFlags())){
				TimerInstanceStruct[] tisArray = actInst.getTimers();
				for(int j=0; j<tisArray.length; j++){
					if(tisArray[j].getIsHandled() == 0)
						tisArray[j].setIsHandled(2);
				}
			}
		}catch(Exception e){
			ServerOperationFailed sof = new ServerOperationFailed(10456, e);
			dLog.prnEx(sof, "handleTimerEvent(): ");
			throw(sof);
    	}
	}
  
  /**
   * Marks the still unhandled timers of the activity instance as ignored.
   * */
  protected void markActiveTimersAsIgnored(ActivityInstanceStruct actInst){
  	// Only timers at handled value 0 change; timers with any other handled value keep it.
  	TimerInstanceStruct[] tisArray = actInst.getTimers();
	for(int j=0; j<tisArray.length; j++){
		if(tisArray[j].getIsHandled() == 0)
			tisArray[j].setIsHandled(2);
	}
  }

}
