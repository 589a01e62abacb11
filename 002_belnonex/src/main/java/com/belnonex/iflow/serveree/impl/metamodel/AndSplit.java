/*
 * Implements a split activity that, on one valid event, closes at once and activates every
 * outgoing arrow. handleEvent first checks that the instance is in state 0 or 5 and that the event
 * type matches an expectation label or is __EditActivate. It then defers delayed child events,
 * runs the body script and then the epilogue script and Java actions on one shared context, sets
 * state 5 and records a node closed audit. Each obligation then receives an __Activate event
 * through Arrow.handleEvent, which appends the resulting activity events to the returned EventSet.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.dataobjects.ArrowTypeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Date;

public class AndSplit extends ActivityType
{
    private DebugLog dLog = new DebugLog("AndSplit");
     
    public AndSplit (String name, 
                     int type, 
                     String description, 
                     boolean hasWorkItem, 
                     boolean hasBodyScript, 
                     boolean hasEpilogScript)
    {
        super (name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
    }

    public EventSet handleEvent (TWFEvent event, DbService dbConnection) throws ServerOperationFailed 
    {
        dLog.prn (2, "handleEvent(): Started");
        EventSet enactmentResult = new EventSet();
        ProcessInstanceER procInst = null;
        ActivityInstanceStruct actInst = null;
        ArrowInstanceStruct[] expts = null;
        // After the search loop, i holds the matched expectation index, or expts.length when no
        // label matches.
        int i = -1;
    
        try 
        {
            procInst = event.getProcInst();
            
            actInst = procInst.getActivityInstance (event.getConsumerId ());
            expts = procInst.getExpectations (actInst.getActivityInstanceId());

            for (i = 0 ; i < expts.length ; ++i)
            {
                if (event.getEventType().equals (expts[i].label))
                {
                    break;
                }
            }
            
            // State and label are checked before the delayed-event test, so a delayed event with
            // an unknown type or in another state still fails; both errors are rewrapped with code
            // 10456 by the catch below.
            if (actInst.getState() != 0 &&
                actInst.getState() != 5)
            {
                throw new ServerOperationFailed (10456, 
                        "can handle only Initial state");
            }
            if (i >= expts.length && !event.getEventType().equals("__EditActivate"))
            {
            	throw new ServerOperationFailed (10456, 
                            "Illegal event : " + event.getEventType());
            }
            if (isDelayedEventForChildAct (procInst, actInst, event))
            {
                event.setIsHandled (2);
                dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled ());
                dLog.prn (2, "handleEvent(): Completed");
                return enactmentResult;
            }
                
            // if edit activate is received in the compound activity, activate all the children.
            if(event.getEventType().equals("__EditActivate") && actInst.getParentActInstanceId() > 0) {
            	activateCompoundActivity(event,dbConnection,enactmentResult, actInst);
            }
		
            // One context serves both body and epilogue, so the epilogue sees whatever the body
            // script did. The definition is fetched separately for each when both flags are set.
            ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl (procInst, actInst.getActivityInstanceId());
            
            if (ActivityFlags.hasBodyScript (actInst.getFlags()) )
            {
                ActivityDefinitionStruct actDef = null;
                actDef = dbConnection.getActivityDefinition (actInst.getActivityDefinitionId());
                sec.evaluateScript (actDef.bodyScript, ScriptTypesEnum.from_int(2).toString());
            }
            
            if (ActivityFlags.hasEpilogScript (actInst.getFlags()) || ActivityFlags.hasEpilogJAction(actInst.getFlags()))
            {
                ActivityDefinitionStruct actDef = null;
                actDef = dbConnection.getActivityDefinition (actInst.getActivityDefinitionId());
                if (ActivityFlags.hasEpilogScript (actInst.getFlags()))
                {
                    sec.evaluateScript (actDef.epilogueScript, ScriptTypesEnum.from_int(2).toString());
                }
                if (ActivityFlags.hasEpilogJAction (actInst.getFlags()))
                {
                    JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, procInst.getProcessDefinition().getErrorActionSet(), sec);
                }
            }
    
            ArrowInstanceStruct[] oblgs = null;
            // Obligations are read before the state change. Unlike AndJoin, only the handled flag
            // and state 5 are set here, and no private data is written.
            oblgs = procInst.getObligations(actInst.getActivityInstanceId());
    
            event.setIsHandled (1);
            procInst.setActivityState (event.getConsumerId(), 5);
            
            TWFEvent nodeCloseEvent = createNodeClosedAuditEvent(dbConnection, procInst, actInst,  "__NodeClosed");
            
            //get the tenant Id from the process instance
            AnalyticEventListener analyticEventLstnr =
                    AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
            analyticEventLstnr.createNodeClosedEvent(dbConnection, nodeCloseEvent, actInst, procInst);
    
            // Each outgoing arrow gets an __Activate event produced by this activity. The Arrow
            // built here uses the type value of ArrowTypeValues.getFromInt(0), and only its
            // three-argument handleEvent is used.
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
                evt.setConsumerId (oblgs[i].arrowInstanceId);
                evt.setProcessInstanceId (event.getProcessInstanceId());
                evt.setProcInst (event.getProcInst());
                evt.setInTxn (actInst.isInTxn());
                evt.setApplicationContainerId (event.getApplicationContainerId());
                
                ArrowType arrwType = new Arrow ("Arrow", 
                                                ArrowTypeValues.getFromInt (0).value(), 
                                                "Arrow", 
                                                false, 
                                                true, 
                                                true);
                arrwType.handleEvent (evt, dbConnection, enactmentResult); // dbConnection is used to log history event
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

    public int getMetaType () {
        return WFElement.METATYPE_ACTIVITY.value();
    }

    public int getType () {
        return getActivityType ().value();
    }

    public ActivityTypeValues getActivityType() {
        return ActivityTypeValues.getFromInt (6);
    }

}
