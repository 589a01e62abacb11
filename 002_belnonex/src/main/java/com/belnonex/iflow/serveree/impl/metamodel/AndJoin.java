/*
 * Implements a join activity that waits until an event has arrived on each of its expectation
 * arrows, then closes and activates its outgoing arrows. handleEvent records the arrow instance id
 * of each arriving event in an AndJoinIPD. That id is the producer set by Arrow.handleEvent. The
 * AndJoinIPD is kept as UTF-8 XML in the instance's private data between calls, with the instance
 * in state 3 while arrows are outstanding. Once every expectation is satisfied, it runs the
 * epilogue script and Java actions, sets state 5, clears the private data and sends an __Activate
 * event through Arrow for each obligation. addHandleRecall rebuilds the private data from sources
 * already in state 5, and isAnyArrowHandled lets a closed iterated source count as arrived.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.instancepd.AndJoinIPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Date;

public class AndJoin extends ActivityType
{
    private DebugLog dLog = new DebugLog("AndJoin");

    public AndJoin (String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript)
    {
        super (name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
    }
    
    /**
     * Any exception thrown inside the try is caught below and rethrown wrapped in a new
     * ServerOperationFailed with code 10456. This includes the 10215 error for a missing instance,
     * so callers always see code 10456 at the top.
     */
    public EventSet handleEvent(TWFEvent event, DbService dbConnection) throws ServerOperationFailed 
    {
        dLog.prn (2, "handleEvent(): Started");
        EventSet enactmentResult = new EventSet();
        ActivityInstanceStruct actInst = null;
        ArrowInstanceStruct[] expts = null;
        // After the search loop, i holds the index of the expectation whose label equals the event
        // type, or expts.length when no label matches; the state switch reads it.
        int i = 0;
       
        try 
        {
            ProcessInstanceER procInst = event.getProcInst();
            actInst = procInst.getActivityInstance (event.getConsumerId ());
            if (actInst == null)
            {
                throw new ServerOperationFailed (10215);
            }
            
            // A delayed event for a child activity is only flagged 2 in its history row. State and
            // private data stay unchanged and an empty EventSet is returned.
            if (isDelayedEventForChildAct (procInst, actInst, event))
            {
                event.setIsHandled (2);
                dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled ());
                dLog.prn (2, "handleEvent(): Completed");
                return enactmentResult;
            }
                
            // Expectations are the arrow instances this join waits for; each carries the label
            // compared with the event type and the source activity instance id used below.
            expts = procInst.getExpectations (actInst.getActivityInstanceId());
            
            for (i = 0 ; i < expts.length ; ++i)
            {
                if (event.getEventType().equals (expts[i].label))
                {
                    break;
                }
            }
            
            AndJoinIPD  privateData   = null;
            byte[]      byteArray     = null;
            // Both start at the current state so the notification at the end fires only when a
            // branch below actually changes it.
            int         actInstOrigState = actInst.getState();
            int         actInstNewState = actInst.getState();

            //get the tenant Id from the process instance
            AnalyticEventListener analyticEventLstnr =
                    AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
            // State 0 or 5 starts a new round with a fresh AndJoinIPD, while state 3 resumes from
            // the private data saved by an earlier call.
            switch (actInst.getState())
            {
                case 0:
                case 5:
                    // An event type that matches no expectation label is rejected unless it is
                    // __EditReset; the inner 23066 error carries the event type, the instance and
                    // the event as parameters 0, 1 and 2.
                    if (i >= expts.length && !event.getEventType().equals("__EditReset"))
                    {
                        ServerOperationFailed innerSof = new ServerOperationFailed (23066);
                        innerSof.setParam(0, event.getEventType());
                        innerSof.setParam(1, actInst.toString ());
                        innerSof.setParam(2, event.toString ());
                        ServerOperationFailed sof = new ServerOperationFailed (10456, innerSof);
                        dLog.prnEx (sof, "handleEvent(): ");
                        throw sof;
                    }
                    privateData = new AndJoinIPD();
                    // The producer of an arriving event is the arrow instance Arrow.handleEvent
                    // forwarded it from, so its id is what isHandled is checked against below.
                    privateData.addHandled (event.getProducerId());
                    break;
                case 3:
                    if (i >= expts.length && !event.getEventType().equals("__EditReset"))
                    {
                        ServerOperationFailed innerSof = new ServerOperationFailed (23066);
                        innerSof.setParam(0, event.getEventType());
                        innerSof.setParam(1, actInst.toString ());
                        innerSof.setParam(2, event.toString ());
                        ServerOperationFailed sof = new ServerOperationFailed (10456, innerSof);
                        dLog.prnEx (sof, "handleEvent(): ");
                        throw sof;
                    }
                    // __EditReset on a waiting join discards the arrows collected so far. It sets
                    // state 5 with empty private data, emits a state change notification and a
                    // node closed audit for the triggering event, and activates no obligations.
                    if (event.getEventType().equals("__EditReset"))
                    {
                        byteArray = new byte[0];
                        actInstNewState = 5;
                        procInst.setActivityState(event.getConsumerId(), actInstNewState);
                        procInst.setActivityPrivateData(event.getConsumerId(), byteArray);
                        //send a notification for activity instance state change.
                        AINotificationData aind = new AINotificationData();
                        aind.eventType = NotificationTypeEnum.StateChange.value();
                        aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                        aind.activityInstanceId = actInst.getActivityInstanceId();
                        aind.processInstanceId = actInst.getProcessInstanceId();
                        aind.activityInstanceState = actInstNewState;
                        aind.applicationContainerId = procInst.getApplicationContainerId();
                        aind.tenantId = procInst.getTenantId();
                        enactmentResult.addNotificationEvent (aind);

                        //Add a nodeClosed audit.
                        analyticEventLstnr.createNodeClosedEvent(dbConnection, event, actInst, procInst);
                        dLog.prn (2, "handleEvent(): Completed"); 
                        return enactmentResult;
                    }
                    byteArray = actInst.getPrivateData();                    
                    // Parses the XML written by the else branch of an earlier call, then adds the
                    // newly arrived arrow to it.
                    privateData = (AndJoinIPD) AndJoinIPD.convertFromXML (new String (byteArray, "UTF-8"));
                    privateData.addHandled (event.getProducerId());
                    break;
            }
            
            ActivityInstanceStruct ais = null;
            // An expectation is satisfied if its own arrow is recorded, or if isAnyArrowHandled
            // finds a recorded obligation of a closed iteration of its source. Example with
            // expectations A, B and C: the event from A gives {A} and state 3, the event from B
            // gives {A, B}, and the event from C completes the set and closes the join.
            boolean isAllArrowHandled=true;
            for (int j = 0; j < expts.length; j++)
            {
            	ais=procInst.getActivity (expts[j].srcActivityInstanceId,null);   
                if (!privateData.isHandled (expts[j].arrowInstanceId)&& !isAnyArrowHandled(procInst, ais,privateData))
                {
                    isAllArrowHandled=false;            
                }            
            }        
            if (isAllArrowHandled)
            {            
                // Empty private data is stored on close, so a later round starting in state 5
                // begins from a fresh AndJoinIPD.
                byteArray = new byte[0];
                // The activity definition is loaded only when an epilogue script or epilogue Java
                // action flag is set; both run before the state becomes 5, with a context bound to
                // this instance.
                if ( ActivityFlags.hasEpilogScript (actInst.getFlags()) || ActivityFlags.hasEpilogJAction(actInst.getFlags()) )
                {
                    ActivityDefinitionStruct actDef = null;
                    actDef = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());
                    ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.getActivityInstanceId());
                    if (ActivityFlags.hasEpilogScript (actInst.getFlags()))
                    {
                        sec.evaluateScript(actDef.epilogueScript,ScriptTypesEnum.from_int(2).toString());
                    }
                    if (ActivityFlags.hasEpilogJAction (actInst.getFlags()))
                    {                    	
                        JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, procInst.getProcessDefinition().getErrorActionSet(), sec);
                    }
                }  
                actInstNewState = 5;
               procInst.setActivityState (event.getConsumerId(), actInstNewState);
               procInst.setActivityPrivateData(event.getConsumerId(), byteArray);
               event.setIsHandled (1);

               // A separate __NodeClosed audit event is built here, whereas the __EditReset path
               // passes the triggering event itself to the listener.
               TWFEvent nodeClosedEvent = createNodeClosedAuditEvent(dbConnection, procInst, actInst,  "__NodeClosed");
               analyticEventLstnr.createNodeClosedEvent(dbConnection, nodeClosedEvent, actInst, procInst);
               ArrowInstanceStruct[] oblgs = null;
               oblgs = procInst.getObligations(actInst.getActivityInstanceId());
    
               // Each obligation, an outgoing arrow of this instance, gets an __Activate event
               // produced by this activity. Arrow.handleEvent turns it into an event for the
               // target activity, writes a history row and appends it to enactmentResult, so all
               // activations return in one set. The loop reuses i, whose match index is no longer
               // needed.
               for (i = 0; i < oblgs.length; ++i)
               {
                   TWFEvent evt = new TWFEvent ();
                    evt.setEventType ("__Activate");
                    evt.setEventCode(0);
                    evt.setEventData (WFElement.DEFAULT_BINARY_DATA);
                    evt.setTimeStamp(new Date().getTime());
                    evt.setResponsible ("__process");
                    evt.setIsHandled (0);
                    evt.setProducerType(WFElement.METATYPE_ACTIVITY);
                    evt.setProducerId (event.getConsumerId());
                    evt.setConsumerType (WFElement.METATYPE_ARROW);
                    evt.setConsumerId(oblgs[i].arrowInstanceId);
                    evt.setProcessInstanceId (event.getProcessInstanceId());
                    evt.setProcInst (event.getProcInst());
                    evt.setInTxn (actInst.isInTxn());
                    evt.setApplicationContainerId (event.getApplicationContainerId());
                    ArrowType arrwType = new Arrow ("Arrow", 0, "Arrow", false, true, true);
                    arrwType.handleEvent (evt, dbConnection, enactmentResult); // dbConnection is used to log history event
                }
            }
            else
            {
                // While arrows are outstanding, the collected ids are written to both the process
                // instance and the database row of the activity instance, and the instance moves
                // to state 3.
                byteArray = AndJoinIPD.convertToXML (privateData).getBytes ("UTF-8");
                actInstNewState = 3;
                procInst.setActivityState (event.getConsumerId(), actInstNewState);
                procInst.setActivityPrivateData(event.getConsumerId(), byteArray);
                dbConnection.updateBAFPrivateData (DbObjectTypeEnum.ActivityInstance, event.getConsumerId(), byteArray);
                event.setIsHandled (1);
            }
            //send a notification for activity instance state change.
            if (actInstNewState != actInstOrigState)
            {//the activity instance has changed state, send the notification.
                AINotificationData aind = new AINotificationData();
                aind.eventType = NotificationTypeEnum.StateChange.value();
                aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                aind.activityInstanceId = actInst.getActivityInstanceId();
                aind.processInstanceId = actInst.getProcessInstanceId();
                aind.activityInstanceState = actInstNewState;
                aind.applicationContainerId = procInst.getApplicationContainerId();
                aind.tenantId = procInst.getTenantId();
                enactmentResult.addNotificationEvent (aind);
            }
          
        }
        catch (Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed (10456, e);
            dLog.prnEx (sof, "handleEvent(): ");
            throw sof;
        }
        
        dLog.prn (2, "handleEvent(): Completed");
        return enactmentResult;
    }

    public int getMetaType () 
    {
        return WFElement.METATYPE_ACTIVITY.value();
    }

    /**
     * Derived from getActivityType, so the integer type and the enum value always agree.
     */
    public int getType () 
    {
        return getActivityType ().value();
    }

    public ActivityTypeValues getActivityType() 
    {
        return ActivityTypeValues.getFromInt(4);
    }

    /**
     * Builds new private data for the AndJoin from the closed source activities of its expectations.
     * 
     * @param event The event needs to be handled by the activity.
     * @param piDbService used to update the database.
     * @throws ServerOperationFailed
     */
    public void addHandleRecall (TWFEvent event, DbService piDbService) throws ServerOperationFailed
    {
        AndJoinIPD privateData = null;
        ActivityInstanceStruct actInst = null;
        ArrowInstanceStruct[] expts = null;
        
        ProcessInstanceER procInst = event.getProcInst();
        actInst = procInst.getActivityInstance (event.getConsumerId ());
        //Get the expectations for this activity instance.
        expts = procInst.getExpectations (actInst.getActivityInstanceId ());
        //A new AndJoinIPD has to first be created here.
        privateData = new AndJoinIPD ();
        //Iterate through the list of expectations.
        for(int reqArrow = 0; reqArrow < expts.length; reqArrow ++)
        {            
            //The arrow of the handled event itself is intentionally not added to the handled list.
            if( !event.getEventType().equals(expts[reqArrow].label) )
            {
                ActivityInstanceStruct actinst = null;
                //Get the other activities which would reach the andjoin.
                try 
                {
                    // The source state is read from the database through piDbService, not from the
                    // process instance.
                    actinst = piDbService.getActivityInstance(expts[reqArrow].srcActivityInstanceId);                    
                    //Check if activity has reached closed state.
                    if(actinst.getState() == 5)
                    {
                        // Each closed source rewrites the whole cumulative private data, sets
                        // state 3 and flags the event handled. Example: with labels a, b and c,
                        // event type b, and the sources of a and c closed, it stores a's arrow,
                        // then a's and c's arrows. If no source is closed, nothing is written.
                        privateData.addHandled(expts[reqArrow].arrowInstanceId);
                        byte[] byteArray = AndJoinIPD.convertToXML (privateData).getBytes ("UTF-8");
                        int actInstNewState = 3;
                        procInst.setActivityState (event.getConsumerId(), actInstNewState);
                        procInst.setActivityPrivateData(event.getConsumerId(), byteArray);
                        piDbService.updateBAFPrivateData (DbObjectTypeEnum.ActivityInstance, event.getConsumerId(), byteArray);
                        event.setIsHandled (1);
                   }
                    
                }
                catch (Exception e)
                {
                    // A failure on one source stops the rebuild, but ids already written for
                    // earlier sources remain stored.
                    ServerOperationFailed sof = new ServerOperationFailed (10456, e);
                    dLog.prnEx (sof, "addHandleRecall(): ");
                    throw sof;
                }
            }
        }
    }
    /**
	 * If the source activity is iterated and all its instances are closed, checks whether any
	 * obligation arrow of those instances is already handled in the given andjoin PrivateData.
	 * @param procInst
	 * @param ais
	 * @param privateData
	 * @return true if an obligation arrow of the iterated activity instances is handled,
	 * otherwise false
	 * @throws ServerOperationFailed
	 */
	public boolean isAnyArrowHandled(ProcessInstanceER procInst, ActivityInstanceStruct ais, AndJoinIPD privateData)
			throws ServerOperationFailed {
		boolean isAnyArrowHandled = false;
		ArrowInstanceStruct IteratorOblgs[] = null;
		ActivityInstanceStruct iteratedActivities[] = null;
		// Applies only when the source definition has more than one iteration and all its
		// instances are closed; otherwise false is returned without reading the private data.
		if (procInst.getIteratorCount(null, ais.getActivityDefinitionId()) > 1&&
				procInst.allActivityInstancesClosed(ais.getActivityDefinitionId())) {
			iteratedActivities = procInst.getActivities(ais.getActivityDefinitionId());
			// The outer loop stops at the first instance with a handled obligation, while the
			// inner break only leaves that instance's arrows. Example: with three closed
			// iterations where the second has a recorded outgoing arrow, it returns true after
			// checking two instances.
			for (int j = 0; (j < iteratedActivities.length) && (!isAnyArrowHandled); j++) {
				IteratorOblgs = procInst.getObligations(iteratedActivities[j].getActivityInstanceId());
				for (int k = 0; (k < IteratorOblgs.length); k++) {
					if (privateData.isHandled(IteratorOblgs[k].arrowInstanceId)) {
						isAnyArrowHandled = true;
						break;
					}
				}
			}
		} else {
			isAnyArrowHandled = false;
		}
		return isAnyArrowHandled;
	}
}
