/*
 * Supplies shared enactment helpers for activity types: writing history records for node closure
 * and for UDA changes, closing an activity instance and firing each outgoing arrow, activating a
 * parent compound activity, and merging event sets. The helpers work through the caller's
 * DbService and EventSet, appending notifications, enactment events and history rows to them. In
 * closeActivityAndActivateOutgoingArrows the instance state is set to 5 first. The notification
 * and the audit record follow, and only then is each obligation arrow handed to an Arrow handler.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.dataobjects.HistoryEventCodeValues;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.metamodel.BaseActivityType;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Date;
import java.util.Vector;

/**
 * Superclass for other activity types.
 *
 */
public abstract class ActivityType extends BaseActivityType implements WFElement
{
	/**
	 * Forwards every argument unchanged to BaseActivityType; this class declares no state of its
	 * own.
	 */
	public ActivityType(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}
	
	/**
	 * Builds and stores a history row for the closing of actInst, with the activity instance as
	 * both producer and consumer and isHandled set to 4 rather than the 0 used for __Activate
	 * events. The event is returned after it is stored so the caller can hand the same object to
	 * the analytics listener.
	 */
	protected TWFEvent createNodeClosedAuditEvent(DbService pdDBS, ProcessInstanceER procInst,
			ActivityInstanceStruct actInst, String eventType) throws ServerOperationFailed, Exception, DbOperationFailed
	{
		TWFEvent evt = new TWFEvent();
		evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
		evt.setEventType(eventType);
		evt.setEventCode(0);
		evt.setEventData(DEFAULT_BINARY_DATA);
		evt.setTimeStamp(System.currentTimeMillis());
		evt.setIsHandled(4);
		evt.setResponsible("__process");
		evt.setProducerType(METATYPE_ACTIVITY);
		evt.setProducerId(actInst.getActivityInstanceId());
		evt.setConsumerType(METATYPE_ACTIVITY);
		evt.setConsumerId(actInst.getActivityInstanceId());
		evt.setProcessInstanceId(procInst.getTWFElementId());
		evt.setApplicationContainerId(procInst.getApplicationContainerId());
		evt.updateDBObj();
		pdDBS.createHistory(evt.getDBObj());
		return evt;
	}
	
	//This is for generating audit records for uda change event.Starts
	protected TWFEvent createUdaModifiedEvent(DbService pdDBS, NameValueStruct[] udasAfterChange,
			ProcessInstanceER procInst, String eventType, NameValueStruct[] allUdasBeforeChange) 
	throws ServerOperationFailed, Exception, DbOperationFailed
	{
		// Stays null, with no history written, when udasAfterChange is null or empty.
		TWFEvent evt = null;
		
		//If there are uda changes then create uda modified event
		if(udasAfterChange!=null && udasAfterChange.length>0)
		{
			evt = new TWFEvent();
			evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
			evt.setEventType(eventType);
			evt.setEventCode(0);
			
			// Only the earlier values of the changed UDAs are stored, paired with their new
			// values; the null and -1 arguments pass nothing for the struct's remaining slots.
			NameValueStruct[] udasBeforeChange = getUdasBeforeChange(udasAfterChange, allUdasBeforeChange);
			
			HistoryEventDataStruct histEventDataStruct = new HistoryEventDataStruct(udasBeforeChange, 
													 udasAfterChange,null,-1,null,-1,null);
			
			evt.setEventData(HistoryEventDataStruct.convertToByteArray(histEventDataStruct));

			evt.setResponsible("__process");
			evt.setTimeStamp(System.currentTimeMillis());	
			evt.setIsHandled(4);
			// Unlike the node-closed record, producer, consumer and process id are all the process
			// instance here.
			evt.setProducerType(METATYPE_PROCESS);
			evt.setProducerId(procInst.getTWFElementId());
			evt.setConsumerType(METATYPE_PROCESS);
			evt.setConsumerId(procInst.getTWFElementId());
			evt.setProcessInstanceId(procInst.getTWFElementId());
			evt.setApplicationContainerId(procInst.getApplicationContainerId());
			evt.updateDBObj();
			pdDBS.createHistory(evt.getDBObj());
		}
		return evt; 
	}
	
	/**
	 * For each changed UDA, scans allUdasBeforeChange for the first entry with an equal name.
	 * Names with no earlier entry are skipped. Example: changed {a, c} and before {a, b} give {a}.
	 * Returns null, not an empty array, when either input is null or nothing matches. A null name
	 * in udasAfterChange throws NullPointerException at equals.
	 */
	private NameValueStruct[] getUdasBeforeChange(NameValueStruct[] udasAfterChange, NameValueStruct[] allUdasBeforeChange)
	{
		Vector temp = new Vector();
		NameValueStruct[] udasBeforeChange = null;
			
		if(udasAfterChange!=null && allUdasBeforeChange!=null)
		{
			for (int i = 0; i < udasAfterChange.length; i++) {
				for (int j = 0; j < allUdasBeforeChange.length; j++) {
					if(udasAfterChange[i].name.equals(allUdasBeforeChange[j].name))
					{
						temp.add(allUdasBeforeChange[j]);
						// Stopping at the first match adds at most one earlier entry per changed
						// UDA, even if the before list repeats a name.
						break;					
					}
				}			
			}
		}
		if(temp.size()>0)
		{
			udasBeforeChange = new NameValueStruct[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				udasBeforeChange[i] = (NameValueStruct)temp.elementAt(i); 
			}			
		}
		return udasBeforeChange;
		
	}	
	//This is for generating audit records for uda change event.Ends
	
	protected void closeActivityAndActivateOutgoingArrows( TWFEvent event, 
			ActivityInstanceStruct actInst, EventSet enactmentResult, DbService dbConnection ) 
			throws DbOperationFailed, Exception
    {
		ProcessInstanceER procInst = event.getProcInst();
		// The state is set before the notification, the audit record and the arrow activations
		// below.
		procInst.setActivityState( actInst.getActivityInstanceId(), 5 );
        
		// create and save state-change event for AI closed
		AINotificationData aind = new AINotificationData();
		aind.eventType =  NotificationTypeEnum.StateChange.value();
	    aind.eventClass = NotificationClassEnum.ActivityInstance.value();
	    aind.activityInstanceId = actInst.getActivityInstanceId();
		aind.processInstanceId = actInst.getProcessInstanceId();
	    // The queued notification repeats the state value just set; it is only added to
	    // enactmentResult here, not delivered.
	    aind.activityInstanceState = 5L;
	    aind.tenantId = procInst.getTenantId();
	    aind.applicationContainerId = procInst.getApplicationContainerId();
		enactmentResult.addNotificationEvent( aind );

		TWFEvent nodeClosedEvent = createNodeClosedAuditEvent(dbConnection, procInst, actInst, 
		"__NodeClosed" );
		//Pass the node closed event on to the tenant's analytics listener
		AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance((event.getProcInst()).getTenantId());
		analyticEventLstnr.createNodeClosedEvent(dbConnection, nodeClosedEvent, actInst, procInst);

		ArrowInstanceStruct[] oblgs = null;
		// Obligations are the outgoing arrow instances of this activity; an empty array fires no
		// arrows.
		oblgs = procInst.getObligations(actInst.getActivityInstanceId());
        
		for( int i = 0; i < oblgs.length; i++ )
		{
			// Each arrow gets its own __Activate event, produced by the activity that consumed the
			// incoming event and consumed by the arrow. It carries the process instance and
			// actInst's transaction flag and is handled in-process at once; no history row is
			// written for it here.
			TWFEvent evt = new TWFEvent();
			evt.setEventType("__Activate");
			evt.setEventCode(0);
			evt.setEventData(DEFAULT_BINARY_DATA);
			evt.setTimeStamp(new Date().getTime());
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
            
			// A new Arrow handler is made per arrow, and its handleEvent adds its results to the
			// same enactmentResult.
			ArrowType arrwType = new Arrow("Arrow", 0, "Arrow", false, true, true);
			arrwType.handleEvent( evt, dbConnection, enactmentResult);
		}
    }
    
    /**
     * Returns true at the first instance of definition actDefId in state 4; a null or empty list
     * gives false.
     */
    public boolean anyActivityWaitingOnSubProcess(ProcessInstanceER procInst, long actDefId) throws ServerOperationFailed 
    {
        // get all activity for actDefId
        // if any in state SP awaitng, return true, 
        
        ActivityInstanceStruct[] activities = procInst.getActivities(actDefId);
        if (activities != null)
        {
            for (int i = 0; i < activities.length; i++)
            {
                if (activities[i].getState() == 4)
                {
                    return true;
                }
            }
        }
        return false;
        
    }
	
	/**
	 * Copies the four event lists of oldES into newES and returns newES; oldES is left as it was
	 * and null lists are skipped. Enactment, SQ and timer events are added one at a time, while
	 * notification events are added as a whole vector.
	 */
	protected EventSet updateEventSet(EventSet newES, EventSet oldES) throws ServerOperationFailed
	{
		Vector enactmentEvents = oldES.getEnactmentEvents();
		Vector ntfxEvents = oldES.getNotificationEvents();
		Vector sqNotifEvents = oldES.getSQNotificationEvents();
		Vector timerEvents = oldES.getTimerEvents();
		if(enactmentEvents!=null)
		{
			for (int i = 0; i < enactmentEvents.size(); i++) {
				newES.addEnactmentEvent((TWFEvent)enactmentEvents.elementAt(i));
			}
		}
		if(ntfxEvents!=null)
		{
			newES.addNotificationEvents(ntfxEvents);
		}
		if(sqNotifEvents!=null)
		{
			for (int i = 0; i < sqNotifEvents.size(); i++) {
				newES.addSQEvent((SQNotificationData)sqNotifEvents.elementAt(i));
			}			
		}
		if(timerEvents!=null)
		{
			for (int i = 0; i < timerEvents.size(); i++) {
				newES.addTimerEvent((TimerInstanceStruct)timerEvents.elementAt(i));
			}
		}
		return newES;
	}
    
    /**
     * Sends an __EditActivate event from the current activity to actInst's parent, handles it
     * synchronously with a new CompoundActivity handler, and merges the resulting events into
     * enactmentResult. Only then is a history row stored, with isHandled set to 1.
     */
    protected void activateCompoundActivity( TWFEvent event, DbService dbConnection, EventSet enactmentResult, 
            ActivityInstanceStruct actInst ) 
            throws ServerOperationFailed, DbOperationFailed
    {
        TWFEvent evt = new TWFEvent();
        evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
        evt.setEventType( "__EditActivate" );
        evt.setEventCode( HistoryEventCodeValues.getFromInt(1).value() );
        evt.setEventData(DEFAULT_BINARY_DATA);
        evt.setTimeStamp(new java.util.Date().getTime());
        evt.setResponsible("__process");
        evt.setIsHandled(0);
        evt.setProducerType(WFElement.METATYPE_ACTIVITY);
        evt.setProducerId(event.getConsumerId());
        evt.setConsumerType(WFElement.METATYPE_ACTIVITY);
        evt.setConsumerId(actInst.getParentActInstanceId());
        evt.setProcInst(event.getProcInst());
        evt.setProcessInstanceId(event.getProcessInstanceId());
        evt.setApplicationContainerId(event.getApplicationContainerId());
        
        CompoundActivity compActType = new CompoundActivity("CompoundActivity",
                13, "CompoundActivity", false, false, false);
        // This handleEvent overload returns its own EventSet instead of appending to
        // enactmentResult, which is why the next line merges it.
        EventSet tmpResult =  compActType.handleEvent( evt, dbConnection);
        updateEventSet(enactmentResult,tmpResult);
        evt.setIsHandled(1);
		evt.updateDBObj();
		dbConnection.createHistory(evt.getDBObj());
        
    }
    
    /*
    isDelayedEventForChildAct	
     - if actinst is child of a compound activity in state 5 and event type is != __EditActivate
     then return true
    */
    protected boolean isDelayedEventForChildAct( ProcessInstanceER procInst, ActivityInstanceStruct actInst, TWFEvent event ) 
    		throws ServerOperationFailed
    {
    	// Top-level activities (parent id 0 or less) and __EditActivate events, the kind
    	// activateCompoundActivity sends, are never delayed.
    	if(actInst.getParentActInstanceId() > 0 && !(event.getEventType()).equals("__EditActivate"))
    	{
    		ActivityInstanceStruct parentAct = procInst.getActivityInstance(actInst.getParentActInstanceId());
    		// 13 is the type id the CompoundActivity handler is built with above; a missing parent
    		// instance gives false.
    		if(parentAct!=null && parentAct.getState()==5 && parentAct.getTypeId()==13L)
    			return true;
    	}
    	return false;
    }
}
