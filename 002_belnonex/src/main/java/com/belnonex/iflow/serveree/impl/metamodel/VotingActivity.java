package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.dataobjects.VoteTallyStruct;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.StringWrapper;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ActivityTimerType;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.util.Vector;

/**
 * This class represents a VotingActivity in the meta model. 
 * A voting activity is an activity with assigned actor that votes. 
 * The outcome of a voting activity is that one of the obligations is selected depending on the voting rules.
 * This class provides a custom behavior of a VotingActivity by
 * overriding methods <code>handleAccept</code>, <code>commitChoice</code>,
 * <code>handleDecline</code> , <code>handleTimerEvent</code> ,
 * <code>processTimerChoice</code> of parent class Activity.
 */
public class VotingActivity extends Activity {
    
    private DebugLog dLog = new DebugLog("VotingActivity");
    
    /**
     * A constructor accepting parameters all related to actual properties of the activity.
     * @param newLabel - the label of the activity
     * @param newType - the type of activity
     * @param newDescription - the description of the activity
     * @param newWorkItem - flag showing whether this activity has an associated work item
     * @param newBodyScript flag showing whether this activity has an associated body script to execute
     * @param newEpilogScript flag showing whether this activity has an associated epilogue script to execute
     */
    public VotingActivity(String newLabel, int newType, String newDescription, 
                          boolean newWorkItem, boolean newBodyScript, boolean newEpilogScript) {
        super(newLabel, newType, newDescription, newWorkItem, newBodyScript, newEpilogScript);
    }

    /**
     * This method retrieves the meta type of this class 
     * @return the meta type
     */
    public int getMetaType() {
        return WFElement.METATYPE_ACTIVITY.value();
    }

    /**
     * This method returns the type of this ActivityType
     * @return an integer that identifies this type of activity 
     */
    public int getType() {
        // REFACTOR: use the enum in implementations
        return getActivityType().value();
    }

    /**
     * Method to get the enum representing the type of this activity.
     * @return The activity type enum.
     */
    @Override
    public ActivityTypeValues getActivityType() {
        return ActivityTypeValues.getFromInt(10);
    }
    
    /**
     * This method is triggered when an actor invokes the "accept" operation on a work item. 
     * This method will update the appropriate data, change state to next and put a notification event in 
     * the enactment results.
     * @param procInst The associated Process Instance
     * @param actInst The associated activity instance
     * @param event The incoming event
     * @param enactmentResult The area where resulting events may be added.
     * @param dbConnection The database connection
     * @return The enactment results
     * @throws ServerOperationFailed
     */
    protected EventSet handleAccept(ProcessInstanceER procInst, ActivityInstanceStruct actInst, TWFEvent event, 
                                    EventSet enactmentResult, DbService dbConnection) 
        throws ServerOperationFailed {
        
        dLog.prn(2, "handleAccept(): Started");
        
        try {
            long workItemId = (new Long(event.getEventType().substring(
                 event.getEventType().indexOf(":") + 1, event.getEventType().length()))).longValue();
            WorkItemStruct wis = null;
            wis = dbConnection.getWorkItemWIId(workItemId);
            if(wis.state == 8)
                throw ( new ServerOperationFailed(10541,
                                                  "Id = " + workItemId));
            else if (wis.state == 4
                    || wis.state == 16 )
            	throw ( new ServerOperationFailed(10558,
                        "Id: " + workItemId));
            
            dbConnection.setWorkItemState(workItemId, 8);
            WINotificationData nd = null;
            nd = new WINotificationData();
            nd.eventType = NotificationTypeEnum.StateChange.value();
            nd.eventClass  = NotificationClassEnum.WorkItem.value();
            nd.activityInstanceId = wis.activityInstanceId;
            nd.processInstanceId = wis.processInstanceId;
            nd.workItemId = workItemId;
            nd.activityLabel = wis.label;
            nd.processInstanceLabel= procInst.getLabel();
            nd.processInstanceTitle = procInst.getTitle();
            nd.timeStamp = System.currentTimeMillis();
            nd.responsible = wis.responsible;
            nd.workItemState = 8L;
            nd.priority = wis.priority;
            nd.templateIdentifier = wis.templateIdentifier;
            nd.processDefinitionLabel = wis.processDefinitionLabel;
            nd.applicationcontainerId = procInst.getApplicationContainerId();                 
            nd.tenantId = procInst.getTenantId();
            nd.processTypeId = (int)procInst.getTypeId();           
            enactmentResult.addNotificationEvent(nd);
            event.setIsHandled(1);

            dLog.prn(2, "handleAccept(): Completed");
            return enactmentResult;
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "handleAccept(): ");
            throw sof;
        }
    }
    
    /**
     * handleDecline method
     * This method is triggered on receipt of a declineWork event. 
     * This method will update the appropriate data, change state to next and put a notification event 
     * in the enactment results.
     * @param procInst The associated Process Instance
     * @param actInst The associated activity instance
     * @param event The incoming event
     * @param enactmentResult The area where resulting events may be added.
     * @param dbConnection The database connection
     * @return The enactment results
     * @throws ServerOperationFailed
     */
    protected EventSet handleDecline(ProcessInstanceER procInst, ActivityInstanceStruct actInst, TWFEvent event, 
                                    EventSet enactmentResult, DbService dbConnection) 
        throws ServerOperationFailed {
        
        dLog.prn(2, "handleDecline(): Started");
        
        try {                
            long workItemId = (new Long(event.getEventType().substring(
                                    event.getEventType().indexOf(":") + 1, event.getEventType().length()))).
                                            longValue();
            
            WorkItemStruct wis = null;
            wis = dbConnection.getWorkItemWIId(workItemId);
            if(wis.state == 6)
                throw ( new ServerOperationFailed(10542,
                                                    "Id = " + workItemId));
            else if (wis.state == 4
                    || wis.state == 16 )
            	throw ( new ServerOperationFailed(10558,
                        "Id = " + workItemId));

            dbConnection.setWorkItemState(workItemId, 6);

            // Count notification events before calling evaluateVotingRules(), so that the
            // work item notification is only added when no other notification was produced.
            int numCurrentNotificationEvents = enactmentResult.getNotificationEvents().size();
            
            evaluateVotingRules(procInst, actInst, event, enactmentResult, dbConnection);
            if (enactmentResult.getNotificationEvents().size() == numCurrentNotificationEvents) {
                WINotificationData nd = new WINotificationData();
                nd.eventType = NotificationTypeEnum.StateChange.value();
                nd.eventClass  = NotificationClassEnum.WorkItem.value();
                nd.activityInstanceId = wis.activityInstanceId;
                nd.processInstanceId = wis.processInstanceId;
                nd.workItemId = workItemId;
                nd.activityLabel = wis.label;
                nd.processInstanceLabel= procInst.getLabel();
                nd.processInstanceTitle = procInst.getTitle();
                nd.timeStamp = System.currentTimeMillis();
                nd.responsible = wis.responsible;
                nd.workItemState = 6L;
                nd.priority = wis.priority;
                nd.templateIdentifier = wis.templateIdentifier;
                nd.processDefinitionLabel = wis.processDefinitionLabel;
                nd.applicationcontainerId = procInst.getApplicationContainerId();                 
                nd.tenantId = procInst.getTenantId();
                nd.processTypeId = (int)procInst.getTypeId();           
            	enactmentResult.addNotificationEvent(nd);
            }
            event.setIsHandled(1);            
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "handleDecline(): ");
            throw sof;
        }
        
        dLog.prn(2, "handleDecline(): Completed");
        return enactmentResult;
    }
    
    /**
     * Function commitChoice
     * This method is triggered on receipt of a commitChoice event.
     * This method will update the appropriate data, change state to next and put a notification 
     * event in the enactment results.
     * @param procInst The associated Process Instance
     * @param actInst The associated activity instance
     * @param event The incoming event
     * @param enactmentResult The area where resulting events may be added.
     * @param dbConnection The database connection
     * @return The enactment results
     * @throws ServerOperationFailed
     */
    public EventSet commitChoice(ProcessInstanceER procInst, ActivityInstanceStruct actInst, TWFEvent event, 
                    EventSet enactmentResult, DbService dbConnection, long applicationContainerId) throws ServerOperationFailed {
        
        dLog.prn(2, "commitChoice(" + applicationContainerId + "): Started");
        String choiceArrowLabel = null;
        long workItemId = -1;
        
        try {                
            if(event.getEventType().equals("(none)")) { // None from timer beats vote
                dLog.prn(2, "commitChoice(): Completed");
                return (processTimerChoice(event, procInst, actInst, enactmentResult, dbConnection));
            }

            if (event.getEventType().lastIndexOf(":")== -1) {
                throw (new ServerOperationFailed(10456,
                                                 "ArrowLabel or WorkItemId for commitChoice not identified : " + event.getEventType()));
            }
            choiceArrowLabel = event.getEventType().substring(0, event.getEventType().lastIndexOf(":"));
            workItemId = Long.parseLong(event.getEventType().substring(event.getEventType().lastIndexOf(":")+1));

            if (workItemId == -1) {            
                // This is the case where we have reached here via a "(none)" due to timer expiry.
                // Now, check if this voting activity should be completed due to timer expiry.  If so,
                // complete the node right away
                //              
                ProcessDefinitionER procDef = procInst.getProcessDefinition();
                
                String winningChoice = null;
                
                // if the arrow label is not "(none)", then the winning choice could have come from the EditActvityData
                if (!choiceArrowLabel.equals("(none)"))
                    winningChoice = choiceArrowLabel;
                else {
                    ActivityDefinitionStruct actDef = procDef.getActivityDefinition(actInst.getActivityDefinitionId());
                
                    VotingSpecDPD sp = (VotingSpecDPD)
                                     VotingSpecDPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
                
                    VoteTallyStruct voteTallyStruct = tallyVotes(dbConnection, actInst.getActivityInstanceId());
                    
                    // when tally is complete, all users, in the pool, who have not voted, "declined".  As a result, voterPoolSize should
                    // be re-calculated to exclude all such users.
                    voteTallyStruct.voterPoolSize -= voteTallyStruct.numNotVoted;
                    
                    winningChoice = findWinningChoice(sp, voteTallyStruct);
                    if (winningChoice == null) {
                        winningChoice = getDefaultChoice(sp); // if no winning choice was found, get Default Choice.
                    }
                }
                
                enactmentResult = completeVoting(winningChoice, procInst, actInst, event, enactmentResult, dbConnection, applicationContainerId);     
                
                dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), 1);
                dLog.prn(2, "commitChoice(): Completed");
                return enactmentResult;
            }
            
            ArrowInstanceStruct[] oblgs = null;
            int i=0;
            
            oblgs = procInst.getObligations(actInst.getActivityInstanceId());
            for (i=0; i< oblgs.length; i++) {
                if (choiceArrowLabel.equals(oblgs[i].label)) {
                    break;
                }
            }
            if (i >= oblgs.length && !event.getEventType().equals("__EditActivate")) {
                throw (new ServerOperationFailed(10456,
                                                                "Illegal event : " + event.getEventType()));
            }
            
            if (event.getEventType().equals("__EditActivate")) {
                throw (new ServerOperationFailed(10456,
                                                                "Illegal event : " + event.getEventType()));
            }
            
            WorkItemStruct wis = dbConnection.getWorkItemWIId(workItemId);
            
            wis.state = 16;
            wis.choice = choiceArrowLabel;
            dbConnection.updateWorkItem(wis);

            // Count notification events before calling evaluateVotingRules(), so that the
            // work item notification is only added when no other notification was produced.
            int numCurrentNotificationEvents = enactmentResult.getNotificationEvents().size();
            evaluateVotingRules(procInst, actInst, event, enactmentResult, dbConnection);
            if (enactmentResult.getNotificationEvents().size() == numCurrentNotificationEvents) {
                WINotificationData nd = new WINotificationData();
                nd.eventType = NotificationTypeEnum.StateChange.value();
                nd.eventClass  = NotificationClassEnum.WorkItem.value();
                nd.activityInstanceId = wis.activityInstanceId;
                nd.processInstanceId = wis.processInstanceId;
                nd.workItemId = workItemId;
                nd.activityLabel = wis.label;
                nd.processInstanceLabel= procInst.getLabel();
                nd.processInstanceTitle = procInst.getTitle();
                nd.timeStamp = System.currentTimeMillis();
                nd.responsible = wis.responsible;
                nd.workItemState = 16L;
                nd.priority = wis.priority;
                nd.templateIdentifier = wis.templateIdentifier;
                nd.processDefinitionLabel = wis.processDefinitionLabel;
                nd.applicationcontainerId = procInst.getApplicationContainerId();                 
                nd.tenantId = procInst.getTenantId();
                nd.processTypeId = (int)procInst.getTypeId();           
            	enactmentResult.addNotificationEvent(nd);
            }
            event.setIsHandled(1);            
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "commitChoice(): ");
            throw sof;
        }
        
        dLog.prn(2, "commitChoice(): Completed");
        return enactmentResult;
    }
     
    private EventSet evaluateVotingRules(ProcessInstanceER procInst, ActivityInstanceStruct actInst, TWFEvent event, 
                    EventSet enactmentResult, DbService dbConnection) throws ServerOperationFailed {
        try {    
            ProcessDefinitionER procDef = procInst.getProcessDefinition();
            ActivityDefinitionStruct actDef = procDef.getActivityDefinition(actInst.getActivityDefinitionId());
        
            VotingSpecDPD sp = (VotingSpecDPD)
                VotingSpecDPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
            
            VoteTallyStruct voteTallyStruct = tallyVotes(dbConnection, actInst.getActivityInstanceId());
            
            // 102: evaluate rules only after all responses
            if (sp.evaluateRulesMode == 102) {
                if (voteTallyStruct.numNotVoted == 0) {
                    String winningChoice = findWinningChoice(sp, voteTallyStruct);
                    if ( winningChoice == null) {
                        winningChoice = getDefaultChoice(sp);
                    }
                    enactmentResult = completeVoting(winningChoice, procInst, actInst, event, enactmentResult, dbConnection, procDef.getAllDetails().getApplicationContainerId());
                }
            }
            // 101: evaluate rules as soon as possible
            else if (sp.evaluateRulesMode == 101) {
                String winningChoice = findWinningChoice(sp, voteTallyStruct);
                if (winningChoice != null) {
                    enactmentResult = completeVoting(winningChoice, procInst, actInst, event, enactmentResult, dbConnection, procDef.getAllDetails().getApplicationContainerId());
                }
                else { // No choice could be elected.  But if all votes were cast no choice could ever be elected (ex tiebreak fails when we have even number of voters)
                    if (voteTallyStruct.numNotVoted == 0) {
                        winningChoice = getDefaultChoice(sp);
                        enactmentResult = completeVoting(winningChoice, procInst, actInst, event, enactmentResult, dbConnection, procDef.getAllDetails().getApplicationContainerId());
                    }
                }
            }    
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "evaluateVotingRules(): ");
            throw sof;
        }
        return enactmentResult;
    }
    
    private EventSet completeVoting(String winningChoice, ProcessInstanceER procInst, ActivityInstanceStruct actInst, 
                TWFEvent event, EventSet enactmentResult, 
                DbService dbConnection, long applicationContainerId) throws ServerOperationFailed {
        try {
            ProcessDefinitionER processDefinitionER = LookupService.getProcessDefinition(procInst.getProcDefId());
            ProcessDefinitionStruct procDefStruct = processDefinitionER.getAllDetails();
            ArrowInstanceStruct[] oblgs = null;
            int i=0;
        
            // Get arrow instances for obligations of the activity instance
            long winningArwInstId = -1;
                    
            oblgs = procInst.getObligations(actInst.getActivityInstanceId());
            for (i=0; i< oblgs.length; i++) {
                if (winningChoice.equals(oblgs[i].label)) {
                    winningArwInstId = oblgs[i].arrowInstanceId;
                    break;
                }
            }
            
            if (winningArwInstId == -1) {
                throw new ServerOperationFailed(10456,
                    "Winning arrowInstance not found with name: " + winningChoice);
            }
        
            procInst.setActivityActor(
                "__process", actInst.getActivityInstanceId());  
                        
            // Execute epilogue script / Java Actionset if so configured
            //
            ActivityDefinitionStruct actDef1 = null;
            if (ActivityFlags.hasEpilogScript(actInst.getFlags()) ||
                    ActivityFlags.hasEpilogJAction(actInst.getFlags())) {
                actDef1 = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());
            }
        
            ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, 
                    actInst.getActivityInstanceId(), procInst.getApplicationContainerId());
        
        
            if (ActivityFlags.hasEpilogScript(actInst.getFlags())) {                        
                sec.evaluateScript(actDef1.epilogueScript, ScriptTypesEnum.from_int(2)
                        .toString());                 
            }
            
            if (ActivityFlags.hasEpilogJAction(actInst.getFlags())) {
                JavaActionEngine.executeJavaActionSet(
                        actDef1.epilogueJavaActionSet,
                        procDefStruct.errorJavaActionSet,
                        sec);
            }
            
            WorkItemStruct[] wiStruct = null;
            long workItemCompleteTime = System.currentTimeMillis();        

            // Delete work item(s)
            //
            wiStruct = deleteWorkItems(actInst, dbConnection);
            
            // Disable the remaining timers of the activity.
            if (ActivityFlags.hasTimers(actInst.getFlags())) {
                markActiveTimersAsIgnored(actInst);
            }
            
            // Update the properties of the data of the original event.
            addTargetNodeInfoToEventData(event, winningArwInstId, procInst);
            
                        
            event.setIsHandled(1);
            event.updateDBObj();
            
            // Change state to closed
            //
            procInst.setActivityState(actInst.getActivityInstanceId(), 5);


            String procLabel = null;
            String procTitle = null;
            int procPriority = -1;
            procLabel = procInst.getLabel();
            procPriority = procInst.getPriority();
            procTitle = procInst.getTitle();
            if(procDefStruct != null && procDefStruct.state == 1) {
                TWFEvent evt1 = new TWFEvent();
                evt1.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
                evt1.setEventType(event.getEventType());
                evt1.setEventCode(12);
                evt1.setEventData(event.getEventData());
                evt1.setTimeStamp((new java.util.Date()).getTime());
                evt1.setResponsible(event.getResponsible());
                evt1.setIsHandled(4);
                evt1.setProducerType(WFElement.METATYPE_PROCESS);
                evt1.setProducerId(event.getProducerId());
                evt1.setConsumerType(WFElement.METATYPE_ACTIVITY);
                evt1.setConsumerId(event.getConsumerId());
                evt1.setProcessInstanceId(event.getProcessInstanceId());
                evt1.setApplicationContainerId( event.getApplicationContainerId());
                evt1.updateDBObj();  // Need initialized database obj to create history
                dbConnection.createHistory(evt1.getDBObj());
                
                String analyticServerName = BaseSystemEnvironment.vAnalyticsServerName;
                if (analyticServerName != null && analyticServerName.trim().length() > 0) {

                    DataSetDefinitionStruct sourceDataSet = dbConnection.getProcessDataSetDefinition(procDefStruct.processDefinitionId);
                    AVLElement[] avls = procInst.getAllProcessDataSetElements(null);
                    AVLElement[] exposedFields = RegularProcess.getExposedFields(sourceDataSet, avls);

                    VMEvent cvEvent = EventFactory.createVMEvent(evt1,
                                    exposedFields,
                                    procDefStruct.processDefinitionId,
                                    actInst.getActivityDefinitionId(),
                                    actInst.getTypeId());
                    
                    // Add event to send to Analytics Server if not null
                    if (cvEvent != null) {
                        enactmentResult.addVmEvent(cvEvent);
                    }
                }
            }
            
            WINotificationData nd = null;
            for (i=0; i<wiStruct.length; i++) {
                nd = new WINotificationData();
                nd.eventType = NotificationTypeEnum.Delete.value();
                nd.eventClass  = NotificationClassEnum.WorkItem.value();
                nd.activityInstanceId = actInst.getActivityInstanceId();
                nd.processInstanceId = actInst.getProcessInstanceId();
                nd.workItemId = wiStruct[i].workItemId;
                nd.activityLabel = actInst.getActivityLabel();
                nd.processInstanceLabel=procLabel;
                nd.processInstanceTitle = procTitle;
                nd.timeStamp = workItemCompleteTime;
                nd.responsible = wiStruct[i].responsible;
                nd.workItemState = wiStruct[i].state;
                nd.priority = wiStruct[i].priority;
                nd.templateIdentifier = wiStruct[i].templateIdentifier;
                nd.processDefinitionLabel = wiStruct[i].processDefinitionLabel;
                nd.applicationcontainerId = procInst.getApplicationContainerId();                 
                nd.tenantId = procInst.getTenantId();
                nd.processTypeId = (int)procInst.getTypeId();           
	            enactmentResult.addNotificationEvent(nd);
            }
            
            // Add state change of activity notification event
            AINotificationData aind = new AINotificationData();
            aind.eventType = NotificationTypeEnum.StateChange.value();
            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
            aind.activityInstanceId = actInst.getActivityInstanceId();
            aind.processInstanceId = actInst.getProcessInstanceId();
            aind.activityInstanceState = 5L;
            aind.applicationContainerId = procInst.getApplicationContainerId();
            aind.tenantId = procInst.getTenantId();
            enactmentResult.addNotificationEvent(aind);

            // Create the AnalyticEvent(nodeClose)         
            AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
            analyticEventLstnr.createNodeVotingResultEvent(dbConnection, event, actInst, winningChoice, procInst, winningArwInstId);
            TWFEvent nodeCloseEvent = createNodeClosedAuditEvent(dbConnection, procInst, actInst, "__NodeClosed");
            analyticEventLstnr.createNodeClosedEvent(dbConnection, nodeCloseEvent, actInst, procInst);
            
            // create event and pass to ArrowType.handleEvent 
            //
                                    
            TWFEvent evt = new TWFEvent();
            evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
            evt.setEventType("__Activate");
            evt.setEventCode(1);
            evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
            evt.setTimeStamp((new java.util.Date()).getTime());
            evt.setResponsible("__process");
            evt.setIsHandled(0);
            evt.setProducerType(WFElement.METATYPE_ACTIVITY);
            evt.setProducerId(actInst.getActivityInstanceId());
            evt.setConsumerType(WFElement.METATYPE_ARROW);      
            evt.setConsumerId(winningArwInstId);     
            evt.setProcessInstanceId(actInst.getProcessInstanceId());      
            evt.setProcInst(event.getProcInst());      

            evt.setInTxn(actInst.isInTxn());
            evt.setApplicationContainerId( event.getApplicationContainerId());
                                                                    
            ArrowType arrwType = new Arrow("Arrow", 0, "Arrow", false, true, true); // FIXME: use a factory to create arrows...
            arrwType.handleEvent(evt, dbConnection, enactmentResult);    
            dbConnection.createHistory(evt.getDBObj());                                       
        }
        catch (Exception e) {
            dLog.prnEx(e, "completeVoting(): ");
            throw (new ServerOperationFailed(10456, e));
        }
        
        return enactmentResult;
        
    }
    
    private String findWinningChoice(VotingSpecDPD votingSpec, VoteTallyStruct voteTallyStruct) {
        Vector votingRules = votingSpec.votingRuleVec;
        VotingRuleDPD vr = null;
        int length = votingRules.size();
        
        for(int i=0; i < length; i++) {
            vr = (VotingRuleDPD)votingRules.elementAt(i);
            
            String choice = vr.arrowLabel;
            int votes = voteTallyStruct.getVoteCount(choice);
            double thresholdDbl = vr.threshold;
            double voterPoolSizeDbl = voteTallyStruct.voterPoolSize;
            
            int winningThreshold = 0;
              
            // 2: absolute threshold
            if(vr.type == 2) {
                winningThreshold = vr.threshold;
            }
            // 1: percentage threshold
            else if(vr.type == 1) {
                winningThreshold = (voterPoolSizeDbl > 0) ? (int) Math.ceil((thresholdDbl / 100) * voterPoolSizeDbl) : 1;
            }
            // 0: simple majority
            else if(vr.type == 0) {
                    // simple majority means for an even pool: half of the voters plus one. For an odd pool: half rounded up.
                    if(voterPoolSizeDbl % 2 == 0){
                        winningThreshold = ((int)(voterPoolSizeDbl / 2)) +1;
                    } else {
                        winningThreshold = ((int)(voterPoolSizeDbl + 1)) / 2;
                    }
            }
                
            if (votes >= winningThreshold) {            
                return choice;
            }
        }
        
        // No choice has gained a majority
        return null;
    }
    
    private VoteTallyStruct tallyVotes(DbService dbConnection, long actInstId) throws ServerOperationFailed {
        VoteTallyStruct voteTallyStruct = new VoteTallyStruct();
        
        try {
            WorkItemStruct[] workItems = dbConnection.getActivityWorkItems(actInstId);
            
            voteTallyStruct.numberOfAssignees = workItems.length;
            int length = workItems.length;
            
            for(int i=0; i < length; i++) {
                if(workItems[i].state == 16) {
                    voteTallyStruct.incrementVoteCount(workItems[i].choice);
                    voteTallyStruct.numVoted++;
                } 
                else if (workItems[i].state == 6) {
                    voteTallyStruct.numDeclined++;
                }
                else {
                    voteTallyStruct.numNotVoted++;
                }
            }
            voteTallyStruct.voterPoolSize = voteTallyStruct.numVoted + voteTallyStruct.numNotVoted;
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "tallyVotes(): ");
            throw sof;
        }

        return voteTallyStruct;
    }
    
    /**
     * This method takes care of handling a TIMER event. This implementation is responsible for taking action
     * once a timer has expired.
     * @param event The event
     * @param actInst The activity instance
     * @param enactmentResult The result set to register any produced events
     * @param dbConnection The database connection
     * @return the result set
     * @throws ServerOperationFailed
     */
    protected EventSet handleTimerEvent(TWFEvent event, ProcessInstanceER procInst, ActivityInstanceStruct actInst, EventSet enactmentResult,
            DbService dbConnection) throws ServerOperationFailed {
        dLog.prn(2, "handleTimerEvent(): Started");
        
        String[] eleNames = null;
        
        try {
            DataSetDefinitionStruct sourceDataSet = dbConnection.getProcessDataSetDefinition(procInst.getProcDefId());            
            DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
            eleNames = new String[sourceDataSetElems.length];
            for (int k=0; k<eleNames.length; k++) {
                eleNames[k] = sourceDataSetElems[k].name;
            }
            NameValueStruct[] avl = null;
            avl = procInst.getProcessDataSetElements(eleNames);            
            
            ActivityTimerType tt = (ActivityTimerType) TimerEngine.timerTypes.get(new Long(TimerTypeEnum.ActivityTimer.value()));
            
            ActivityTimerDefinitionStruct atds = null;
            TimerInstanceStruct tis = dbConnection.getTimerInstance(event.getProducerId());
            atds = dbConnection.getActivityTimerDefinition(tis.getTimerDefinitionId());
            
            StringWrapper choiceWrapper = new StringWrapper();
            TimedEvent tEvt = tt.resolveTimerTask(atds, avl, event, "VotingActivity", enactmentResult, choiceWrapper);
            String  completeTimerTaskChoice = choiceWrapper.getString();
            
            if (completeTimerTaskChoice != null) {
                
                // COMPLETE ACTIVITY
                markActiveTimersAsIgnored(actInst);
                ProcessDefinitionER procDef = procInst.getProcessDefinition();
                
                String winningChoice = null;
                
                // if the arrow label is not "(none)", then the winning choice could have come from the EditActvityData
                if (!completeTimerTaskChoice.equals("(none)"))
                    winningChoice = completeTimerTaskChoice;
                else {
                    ActivityDefinitionStruct actDef = procDef.getActivityDefinition(actInst.getActivityDefinitionId());
    
                    VotingSpecDPD sp = (VotingSpecDPD)
                                     VotingSpecDPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
                    VoteTallyStruct voteTallyStruct = tallyVotes(dbConnection, actInst.getActivityInstanceId());
                    // when tally is complete, all users, in the pool, who have not voted, "declined".  As a result, voterPoolSize should
                    // be re-calculated to exclude all such users.
                    voteTallyStruct.voterPoolSize -= voteTallyStruct.numNotVoted;
                    
                    winningChoice = findWinningChoice(sp, voteTallyStruct);
                    if (winningChoice == null) {
                        winningChoice = getDefaultChoice(sp); // if no winning choice was found, get Default Choice.
                    }
                }
                
                enactmentResult = completeVoting(winningChoice, procInst, actInst, event, enactmentResult, dbConnection, procDef.getAllDetails().getApplicationContainerId());                                
              
              
            } 
            else if (null != tEvt && null != atds) {
                tEvt.timerInstanceId = LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance);
                tEvt.timerDefinitionId = atds.timerDefinitionId;
                tEvt.eventType = "__TimerEvent";
                tEvt.eventData = WFElement.DEFAULT_BINARY_DATA;
                tEvt.producerType = WFElement.METATYPE_ACTIVITY;
                tEvt.producerId = actInst.getActivityInstanceId();
                tEvt.consumerType = WFElement.METATYPE_TIMERTYPE;
                tEvt.consumerId = tEvt.timerInstanceId;
                tEvt.isHandled = 0;
                tEvt.timestamp = (new java.util.Date()).getTime();
                tEvt.responsible = (new Long(actInst.getActivityInstanceId())).toString(); // Placeholder		
                tEvt.processInstanceId = actInst.getProcessInstanceId();
                tis = tEvt.updateDBObject();
                TimerInstanceStruct tmpTimerStruct = TimerEngine.createEvent(tEvt, dbConnection);
                enactmentResult.addTimerEvent(tmpTimerStruct);
                TimerInstanceStruct[] tisArray = new TimerInstanceStruct[1];
                tisArray[0] = tmpTimerStruct;
                procInst.appendActivityTimerInstances(tisArray);
            }
            
            dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), 1);
        } 
        catch (Exception e) {
            dLog.prnEx(e, "handleTimerEvent(): ");
            throw (new ServerOperationFailed(10456, e));
        }
        
        dLog.prn(2, "handleTimerEvent(): Completed");
        return enactmentResult;
    }
    
    private String getDefaultChoice(VotingSpecDPD votingSpec) throws ServerOperationFailed {
        String choice = null;
        if ((votingSpec.defaultChoice != null) && !votingSpec.defaultChoice.trim().equals("")) {
            choice = votingSpec.defaultChoice;
        }
        else {
            if (votingSpec.votingRuleVec.size() <= 0) {
                // should never come here if the design is correct
                throw new ServerOperationFailed(10471);
            }
            else {
                VotingRuleDPD firstVotingRule = (VotingRuleDPD)votingSpec.votingRuleVec.elementAt(0);
                choice = firstVotingRule.arrowLabel;
            }
        }
        
        return choice;
    }
    
    /**
     * This method processes a "(none)" choice from a timer.
     * It will complete the voting, choosing the default choice if no choice wins.
     * @param event an TWFEvent of type "(None)"
     * @return the result set.
     * @throws ServerOperationFailed
     */
    protected EventSet processTimerChoice(TWFEvent event, ProcessInstanceER procInst, ActivityInstanceStruct actInst, EventSet enactmentResult, DbService dbConnection) throws ServerOperationFailed {
        
        try {
            ProcessDefinitionER procDef = procInst.getProcessDefinition();
            ActivityDefinitionStruct actDef = procDef.getActivityDefinition(actInst.getActivityDefinitionId());
            
            String s = new String(actDef.privateData, "UTF-8");
            VotingSpecDPD votingSpec = (VotingSpecDPD) VotingSpecDPD.convertFromXML(s);
            
            VoteTallyStruct voteTallyStruct = tallyVotes(dbConnection, actInst.getActivityInstanceId());
            // when tally is complete, all users, in the pool, who have not voted, "declined".
            // As a result, voterPoolSize should be recalculated to exclude all such users.
            voteTallyStruct.voterPoolSize -= voteTallyStruct.numNotVoted;
                
            String winningChoice = findWinningChoice(votingSpec, voteTallyStruct);
            
            if (winningChoice == null) {
                winningChoice = getDefaultChoice(votingSpec); // if no winning choice was found, get Default Choice.
            }
                
            enactmentResult = completeVoting(winningChoice, procInst, actInst, event, enactmentResult, dbConnection, procDef.getAllDetails().getApplicationContainerId());
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "processNoneChoice(): ");
            throw sof;
        }
        return enactmentResult;
    
    } 

    /**
     * Adds the id and label of the target activity to the binary data of the event.
     */
    private void addTargetNodeInfoToEventData(TWFEvent event, long winningArwInstId, ProcessInstanceER procInst) {

        try {
            HistoryEventDataStruct hs = HistoryEventDataStruct.convertFromByteArray(event.getEventData());
            if (hs != null) {

                ArrowInstanceStruct targetArrowInstStruct = procInst.getArrowInstance(winningArwInstId);
                ActivityInstanceStruct targetActInstStruct = null;

                if (targetArrowInstStruct != null) {
                    targetActInstStruct = procInst.getActivityInstance(targetArrowInstStruct.targetActivityInstanceId);
                }

                if (targetActInstStruct != null) {
                    hs.setTargetActDefinitionId(targetActInstStruct.getActivityDefinitionId());
                    hs.setTargetActDefinitionName(targetActInstStruct.getActivityLabel());
                    event.setEventData(HistoryEventDataStruct.convertToByteArray(hs));
                }
            }
        }
        catch (ServerOperationFailed sof) {
            dLog.prnEx(sof, "addTargetNodeInfoToEventData(): ");
        }
        catch (Exception e) {
            dLog.prnEx(e, "addTargetNodeInfoToEventData(): ");
        }
    }
}
