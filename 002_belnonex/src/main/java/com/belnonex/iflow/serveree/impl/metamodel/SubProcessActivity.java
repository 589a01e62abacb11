/*
 * Runs an activity whose work is done by a separate sub process instance, reacting to events
 * addressed to that activity instance. handleEvent dispatches on the instance state. In state 0 or
 * 5, an accepted event picks the sub process definition through getSubProcessID, creates one sub
 * process per iterator instance with input data mapped from the parent, queues a "__Start" event
 * for each, and moves each instance to state 4. In state 4, a "__Complete" maps sub process data
 * back into the parent data set, and both "__Complete" and "__SubProcessAbort" go through
 * completeSubProcessActivity, which sets state 5 and, once the definition's instances are all
 * closed, runs the epilogue and fires the outgoing arrows. Each event, notification and history
 * row produced is gathered in one EventSet for the caller, while state changes are written both to
 * the database through DbService and to the runtime process instance.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.ProcessFlags;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.dataobjects.HistoryEventCodeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.serverimpl.TWFElement;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Activity type whose work is carried out by a sub process. The constructor arguments go unchanged
 * to ActivityType, and getActivityType reports type value 7 for every instance.
 */
public class SubProcessActivity extends ActivityType {

    /**
     * Shared by all instances and by the static getSubProcessID; level 2 messages trace entry to
     * and exit from the main methods.
     */
    private static DebugLog dLog = new DebugLog("SubProcessActivity");

    /**
     * Only forwards the name, type, description and the work item, body script and epilogue script
     * switches to ActivityType; nothing is stored here.
     */
    public SubProcessActivity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript) {
        super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
    }

    /**
     * Applies one event to the activity instance named by the event's consumer id and returns the
     * events and notifications to post. Every exception raised in the body is caught and rethrown
     * as a new ServerOperationFailed with code 10456 and the original as cause. That includes the
     * codes thrown on purpose below (31410, 18312, 10456, 10080), so callers always see 10456
     * outermost.
     */
    public EventSet handleEvent(TWFEvent event, DbService dbs) throws ServerOperationFailed {
        dLog.prn(2, "handleEvent(): Started");
        EventSet enactmentResult = new EventSet();
        ProcessInstanceER procInst  = null;
        ActivityInstanceStruct actInst = null;
        ActivityDefinitionStruct actDef = null;
        ArrowInstanceStruct [] expts = null;
        int i = -1;
        // Chosen by the tenant of the event's process instance and reused for every analytic event
        // in this method.
        AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(event.getProcInst().getTenantId());

        try
        {
            // The Delayed Event is directly processed only when the activity is active
            procInst = event.getProcInst();
            // The process instance travels on the event itself; the event's consumer id is used as
            // the activity instance id.
            actInst = procInst.getActivityInstance(event.getConsumerId());

            // check for any delayed events at child activity
            if(isDelayedEventForChildAct(procInst, actInst, event))
            {
                // Update handled state of the history record
                event.setIsHandled(2);
                // Persists the deferred handled value 2 just set; returning the empty EventSet
                // leaves the activity state untouched.
                dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
                dLog.prn(2, "handleEvent(): Completed");
                return enactmentResult;
            }

            // Expectations are arrow instances whose label is compared with the event type. After
            // the loop, i holds the index of the first match, or expts.length when none matches;
            // the branches below test that with i < expts.length.
            expts = procInst.getExpectations(actInst.getActivityInstanceId());

            for(i = 0; i < expts.length; i++) {
                if(event.getEventType().equals(expts[i].label))
                    break;
            }

            // State 4 is the value this class stores once sub processes exist, and 5 the value
            // stored on completion or deactivation. Any state other than 0, 4 or 5 ends in error
            // 10080.
            switch (actInst.getState()) {
            case 0 :
            case 5 :
               // Accepted only if the event matches an expectation or is one of the two edit
               // events; anything else skips the block and reaches the illegal-event throw after
               // it.
               if(i < expts.length ||
                      event.getEventType().equals("__EditActivate") ||
                      event.getEventType().equals("__EditDeActivate"))
               {

                   // For __EditActivate, error 31410 is raised with the activity label as
                   // parameter 1 when anyActivityWaitingOnSubProcess reports a match for this
                   // definition. An instance with a parent activity instance id above 0 also gets
                   // activateCompoundActivity.
                   if(event.getEventType().equals("__EditActivate"))
                   {
                        //Compound Activity is inserted to activity that is waiting for sub process to finish.
                        if(anyActivityWaitingOnSubProcess(procInst, actInst.getActivityDefinitionId()))
                        {
                            ServerOperationFailed sof = new ServerOperationFailed(31410);
                            sof.setParam(1, actInst.getActivityLabel());
                            throw sof;
                        }

                        if(actInst.getParentActInstanceId() > 0 )
                            activateCompoundActivity(event, dbs, enactmentResult, actInst);
                    }
                   // Get the activity definition
                   actDef = dbs.getActivityDefinition(actInst.getActivityDefinitionId());
                   ActivityInstanceStruct[] iteratorActivities = {actInst};
                    // When another instance of this definition is already running, the whole
                    // creation block is skipped. The event is then accepted without starting a new
                    // sub process, and the break returns an empty EventSet.
                    if(!procInst.anyRunningActivityInstance(actInst.getActivityDefinitionId()))
                    {
                        // Find out the number of iterator instances needed
                        int iteratorCount = procInst.getIteratorCount(actDef, actDef.activityDefinitionId);

                        // Worked case: an iterator count of 0 closes the activity and activates
                        // its outgoing arrows at once, with no sub process. A count of 3 yields
                        // three iterator instances, and the loop below starts one sub process for
                        // each.
                        if (iteratorCount <= 0) // no instances: go directly to outgoings
                        {
                            closeActivityAndActivateOutgoingArrows(event, actInst,
                                    enactmentResult, dbs);
                            return enactmentResult;
                        }

                        // Create activity instances according to number
                        iteratorActivities = procInst.createIteratorActivtyInstances(actInst, actDef.activityDefinitionId, iteratorCount);

                        // One enactment context, bound to the original activity instance id,
                        // serves both the body script and the body Java actions.
                        ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.getActivityInstanceId());
                        //Do not execute body script if the activity is in state 5
                        if(ActivityFlags.hasBodyScript(actInst.getFlags()) && 5 != actInst.getState())
                            sec.evaluateScript(actDef.bodyScript, ScriptTypesEnum.from_int(1).toString());
                        //get parent process definition details
                        ProcessDefinitionER  processDefinitionER = LookupService.getProcessDefinition(procInst.getProcDefId());
                        // The parent definition details supply the error Java action set for the
                        // body actions, plus the flags, version, owner and application container
                        // used to choose the sub process version.
                        ProcessDefinitionStruct pdsParent = processDefinitionER.getAllDetails();

                        if(ActivityFlags.hasBodyJAction(actInst.getFlags()))
                            JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, pdsParent.errorJavaActionSet,sec);

                        // getSubProcessID returns -1 when no definition fits, and that becomes
                        // error 18312 naming the consumer id.
                        long subProcId =  getSubProcessID(dbs,actDef.subProcessDefinitionId,actDef.subProcessDefinitionName,pdsParent);

                        if (subProcId < 0) {

                            throw new ServerOperationFailed(18312,
                                                            "activity Id: " + event.getConsumerId());
                        }
                        ProcessDefinitionER subProcDef = LookupService.getProcessDefinition(subProcId);
                        ProcessDefinitionStruct pds = null;
                        // Parent details come from the cached definition when the process instance
                        // has one, else from the instance's stored details; only their label is
                        // used, for ParentPDName.
                        ProcessDefinitionER procDef = procInst.getProcessDefinition();
                        if (procDef == null)
                            pds = procInst.getProcessDefinitionDetails();
                        else
                            pds = procDef.getAllDetails();
                        //build the attribute value list
                        ValueElement ve1 = new ValueElement(procInst.getLabel(), 1); // This parent
                        // The five parent-describing elements built here are the same for every
                        // iteration and are shared by each sub process's attribute list; only
                        // ParentId and ParentActInstId are rebuilt inside the loop.
                        ProcessInstanceAVLElement eParentPIName = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentPIName, ve1);

                        ValueElement ve2 = new ValueElement(Long.toString(actDef.processDefinitionId), 4); // This parent
                        ProcessInstanceAVLElement eParentPId = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentPDId, ve2);

                        ValueElement ve3 = new ValueElement(pds.label, 1); // This parent
                        ProcessInstanceAVLElement eParentPDName = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentPDName, ve3);

                        ValueElement ve4 = new ValueElement(Long.toString(actDef.activityDefinitionId), 1); // This parent
                        ProcessInstanceAVLElement eParentActDefId = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentActDefId, ve4);

                        ValueElement ve5 = new ValueElement(actDef.label, 1); // This parent
                        ProcessInstanceAVLElement eParentActDefName = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentActDefName, ve5);
                        // Holds the activity instance id of each iterator instance in loop order;
                        // the ids are written into the incoming event's data after the loop.
                        long[] activatedActivityIds = new long[iteratorActivities.length];
                        //create iterator activities
                        for (int iteratorIndex = 0; iteratorIndex < iteratorActivities.length; iteratorIndex++)
                        {
                            // actInst is reassigned to the current iterator instance, so every
                            // later use, in the loop and after it, refers to that instance.
                            actInst = iteratorActivities[iteratorIndex];

                            // If data mapping is defined and resolved then pass in the mapped data elements
                            SubProcessPD privateData = null;
                            DataMapping dataMap = null;
                            ProcessInstanceER  subProcInst = null;
                            // Private data holds the sub process settings as UTF-8 XML and is
                            // parsed again for each iteration. Without a data mapping, avlList
                            // stays null and the sub process is created with no mapped values.
                            if(actDef.privateData.length > 0) {
                                privateData = SubProcessPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
                                dataMap = privateData.getDataMapping();
                            }

                            NameValueStruct  [] avlList = null;
                            if (dataMap != null) {
                                // Collects the source element identifiers so that only those
                                // parent data set elements are fetched for resolution.
                                Vector dataMapElemList = dataMap.getDataMappingElements();
                                String[] sourceNames = new String[dataMapElemList.size()];
                                for(int j = 0; j < dataMapElemList.size(); j++) {
                                    sourceNames[j] = ((DataMappingElement)dataMapElemList.elementAt(j)).sourceDataSetElementIdentifier;
                                }
                                // The true flag and the iterator index select input mapping, from
                                // parent to sub process. The parent definition is the cached one
                                // when present, else the one looked up by id above. Completion
                                // calls the same method with false and the sub process as source.
                                avlList = procInst.resolveDataMapping(dataMap,
                                        (procDef != null ? procDef : processDefinitionER).getProcessDataSetDefinition(),
                                        procInst.getProcessDataSetElementsById(sourceNames),
                                        subProcDef.getProcessDataSetDefinition(),
                                        true, actInst.getIteratorIndex());
                            }

                            // Seven attribute entries: the parent process instance id, the five
                            // shared elements, then this iteration's activity instance id.
                            ProcessInstanceAVLElement[] procInstAvl = new ProcessInstanceAVLElement[7];

                            ProcessInstanceAVLElement eParentId = new ProcessInstanceAVLElement();
                            eParentId.fieldId = ProcessInstanceFieldsEnum.ParentId;
                            ValueElement ve = new ValueElement();
                            ve.value = Long.toString(procInst.getTWFElementId());
                            ve.type = 4;
                            eParentId.ve = ve;

                            ValueElement ve6 = new ValueElement(Long.toString(actInst.getActivityInstanceId()), 4); // This parent
                            ProcessInstanceAVLElement eParentActInstId = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentActInstId, ve6);
                            procInstAvl[0] = eParentId;
                            procInstAvl[1] = eParentPIName;
                            procInstAvl[2] = eParentPId;
                            procInstAvl[3] = eParentPDName;
                            procInstAvl[4] = eParentActDefId;
                            procInstAvl[5] = eParentActDefName;
                            procInstAvl[6] = eParentActInstId;

                            // Instantiate a sub process but don't start it yet
                            subProcInst = subProcDef.createProcessWithData(procInstAvl,null,avlList);

    // Set the id of the created process in the activity instance data
                            actInst.setSubProcessInstanceId(subProcInst.getTWFElementId());
                            // The sub process id is now on actInst; the __Start and audit events
                            // below read it back through getSubProcessInstanceId.
                            analyticEventLstnr.createNodeActivatedEvent(dbs,event, actInst, -1, BaseSystemEnvironment.vServerHost,procInst);
                            activatedActivityIds[iteratorIndex] = actInst.getActivityInstanceId();
                            // Create an enactment result for the "__Start" event to get it posted to the sub process
                            final TWFEvent evt1 = new TWFEvent();
                            // Set the fields that are passed to the activity type by the process state machine
                            evt1.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
                            // The __Start event names the sub process as producer, consumer and
                            // process instance, so posting it acts on the sub process, not the
                            // parent. Its responsible user is the parent's initiator.
                            evt1.setEventType("__Start");
                            evt1.setEventCode(HistoryEventCodeValues.getFromInt(0).value());
                            evt1.setEventData(WFElement.DEFAULT_BINARY_DATA);
                            evt1.setTimeStamp(new Date().getTime());
                            evt1.setResponsible(procInst.getInitiator());
                            evt1.setIsHandled(0);
                            evt1.setProducerType(WFElement.METATYPE_PROCESS);
                            evt1.setProducerId(actInst.getSubProcessInstanceId());
                            evt1.setConsumerType(WFElement.METATYPE_PROCESS);
                            evt1.setConsumerId(actInst.getSubProcessInstanceId());
                            evt1.setProcessInstanceId(actInst.getSubProcessInstanceId());
                            //set application container id
                            evt1.setApplicationContainerId(procInst.getApplicationContainerId());
                            // updateDBObj runs after all fields are set and before the object is
                            // taken for createHistory, so the history row is written from the
                            // completed event.
                            evt1.updateDBObj();
                            dbs.createHistory(evt1.getDBObj());

                            // Make sure the "__Start" event actually gets posted to the sub process
                            enactmentResult.addEnactmentEvent(evt1);

                            //create the audit event
                            long procInstId = procInst.getTWFElementId();
                            TWFEvent evt = new TWFEvent();

                            // Set the fields that are passed to the activity type by the process state machine
                            evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
                            // The audit type embeds the sub process id, for example
                            // "Create-Sub-Process:42" for sub process 42. The parent is the
                            // producer and this activity instance the consumer, and the
                            // responsible user comes from the incoming event rather than the
                            // initiator.
                            evt.setEventType("Create-Sub-Process:" +
                            actInst.getSubProcessInstanceId());
                            evt.setEventCode(7);
                            evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
                            evt.setTimeStamp(System.currentTimeMillis());
                            evt.setResponsible(event.getResponsible());
                            evt.setIsHandled(4);
                            evt.setProducerType(WFElement.METATYPE_PROCESS);
                            evt.setProducerId(procInstId);
                            evt.setConsumerType(WFElement.METATYPE_ACTIVITY);
                            evt.setConsumerId(actInst.getActivityInstanceId());
                            evt.setProcessInstanceId(procInstId);
                            evt.setApplicationContainerId(procInst.getApplicationContainerId());
                            evt.updateDBObj();
                            dbs.createHistory(evt.getDBObj());
                            analyticEventLstnr.createSubProcessCreatedEvent(dbs,evt, actInst, procInst);

                            // Post the enactments and notifications of the sub process instance
                            Enumeration ene = subProcInst.getEnactmentsToPost().elements();
                            // Enactments and notifications the sub process queued while being
                            // created move into this result, so the caller posts them together
                            // with the __Start event.
                            while(ene.hasMoreElements())
                            {
                                enactmentResult.addEnactmentEvent((TWFEvent)ene.nextElement());
                            }
                            enactmentResult.addNotificationEvents(subProcInst.getNotificationsToPost());
                            // Called once per iteration, before this instance's sub process id and
                            // state are written.
                            procInst.updateForEnactment();
                         // Update the ActivityInstance to state+subprocid
                            dbs.updatePFSubProcId(DbObjectTypeEnum.ActivityInstance, actInst.getActivityInstanceId(), subProcInst.getTWFElementId());
                            // Sub process id and state 4 are written both to the database and to
                            // the runtime instance. A later __Complete in state 4 reads the id
                            // back from the activity instance to find the sub process.
                            dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, actInst.getActivityInstanceId(), 4);
                            // Update the runtime data structure
                            procInst.setActivitySubProcId(actInst.getActivityInstanceId(), subProcInst.getTWFElementId());
                            procInst.setActivityState(actInst.getActivityInstanceId(), 4);
                            // Add the notification event
                            AINotificationData aind = new AINotificationData();
                            // Each iteration adds its own state-change notification carrying state
                            // 4.
                            aind.eventType = NotificationTypeEnum.StateChange.value();

                            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                            aind.activityInstanceId = actInst.getActivityInstanceId();
                            aind.processInstanceId = actInst.getProcessInstanceId();
                            aind.activityInstanceState = 4L;
                            aind.tenantId = procInst.getTenantId();
                            enactmentResult.addNotificationEvent(aind);
                        }
                        // The incoming event's data is decoded, or a fresh structure is used when
                        // decoding yields null. It is then re-encoded with the ids of all
                        // activated instances, so the event given back carries them.
                        HistoryEventDataStruct histEventDataStruct = HistoryEventDataStruct.convertFromByteArray(event.getEventData());
                        if(histEventDataStruct == null)
                        {
                            histEventDataStruct = new HistoryEventDataStruct();
                        }
                        histEventDataStruct.setActivatedActivityIds(activatedActivityIds);
                        event.setEventData(HistoryEventDataStruct.convertToByteArray(histEventDataStruct));
                    }
                    break;
                }
               // Reached only by events rejected in state 0 or 5; like every throw here, the catch
               // below rewraps it.
               throw new ServerOperationFailed(10456,"Illegal event: "+event.getEventType());

            case 4 :
               // In state 4, a matching expectation is deferred with handled value 2, as a delayed
               // child event is, and the activity keeps running.
               if(i < expts.length)
               {
                   //if expectation, don't process now
                   event.setIsHandled(2);
                   dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
                   dLog.prn(2, "handleEvent(): Completed");
                   return enactmentResult;
               }
               // Only __Complete, __SubProcessAbort and __EditDeActivate are valid while the sub
               // process runs.
               if(!(event.getEventType().equals("__Complete") ||
                      event.getEventType().equals("__SubProcessAbort") ||
                      event.getEventType().equals("__EditDeActivate")))
                   throw new ServerOperationFailed(10456,"Illegal event: "+event.getEventType());
               else if(event.getEventType().equals("__EditDeActivate"))
               {
                   // Get all instances of the activity
                   ActivityInstanceStruct[] iteratedActivities = procInst.getActivities(actInst.getActivityDefinitionId());
                   // __EditDeActivate closes every instance of this definition, not only the
                   // addressed one. Each gets state 5 in memory and in the database, a
                   // notification, and a node-closed audit and analytic event. No epilogue or
                   // arrows run, and no event is sent to the sub processes here.
                   for(int k = 0; k < iteratedActivities.length; k++)
                   {
                      actInst = iteratedActivities[k];
                      //update state in PF and TF
                      procInst.setActivityState(actInst.getActivityInstanceId(), 5);

                      // Update the activity instance state in the database
                      dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, actInst.getActivityInstanceId(), 5);
                      dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
                      AINotificationData aind = new AINotificationData();
                      aind.eventType = NotificationTypeEnum.StateChange.value();
                      aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                      aind.activityInstanceId = actInst.getActivityInstanceId();
                      aind.processInstanceId = actInst.getProcessInstanceId();
                      aind.activityInstanceState = 5L;
                      aind.applicationContainerId = procInst.getApplicationContainerId();
                      aind.tenantId = procInst.getTenantId();
                      enactmentResult.addNotificationEvent(aind);
                       // Create audit event
                      TWFEvent nodeCloseEvent = createNodeClosedAuditEvent(dbs, procInst, actInst, "__NodeClosed");
                      analyticEventLstnr.createNodeClosedEvent(dbs, nodeCloseEvent, actInst, procInst);
                   }
                   // Handled value 1 is set once all instances are closed, and the method returns
                   // without reaching completeSubProcessActivity.
                   event.setIsHandled(1);
                   dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
                   return enactmentResult;
               }
               // This branch never passes the definition lookup of the state 0/5 branch, so the
               // definition is loaded here.
               if(actDef == null)
                   actDef = dbs.getActivityDefinition(actInst.getActivityDefinitionId());
               //update output data mapping resolution into Process Data Set Instance
               if(event.getEventType().equals("__Complete")) {
                   // The completed sub process is found through the id stored on the activity
                   // instance when it was created.
                   ProcessInstanceER subProcInst = LookupService.getProcessInstance(actInst.getSubProcessInstanceId());
                   // If data mapping is defined and resolved then pass in the mapped data elements
                   SubProcessPD privateData = null;
                   DataMapping dataMap = null;
                   NameValueStruct [] avlList = null;
                   // Output mapping runs only when private data is present, non-empty and holds a
                   // data mapping; otherwise avlList stays null and the parent data set is left as
                   // is.
                   if(actDef.privateData != null && actDef.privateData.length != 0) {
                       privateData = SubProcessPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
                       dataMap = privateData.getDataMapping();
                       if (dataMap != null) {
                           Vector dataMapElemList = dataMap.getDataMappingElements();
                           String[] targetNames = new String[dataMapElemList.size()];
                           for(int j = 0; j < dataMapElemList.size(); j++) {
                               targetNames[j] = ((DataMappingElement)dataMapElemList.elementAt(j)).targetDataSetElementIdentifier;
                           }
                           // Target identifiers pick which sub process elements are fetched. False
                           // selects the output direction, with the sub process definition as
                           // source and the parent's as target, for this instance's iterator
                           // index.
                           avlList = procInst.resolveDataMapping(dataMap,
                                   subProcInst.getProcessDefinition().getProcessDataSetDefinition(),
                                   subProcInst.getProcessDataSetElementsById(targetNames),
                                   procInst.getProcessDefinition().getProcessDataSetDefinition(),
                                   false, actInst.getIteratorIndex());
                       }
                   }
                   if (avlList != null) //udaModified
                   {
                       // Captured before any change, so createUdaModifiedEvent receives the values
                       // as they were before the mapped update.
                       NameValueStruct[] allUdas = procInst.getAllDataSetElements();
                       NameValueSet nvs = NameValueSet.convertFromByteArray(procInst.getDataSetValue());
                       for(int j = 0; j < avlList.length; j++)
                       {
                           // Each mapped element's new value replaces the same-named entry in the
                           // decoded set; the whole set is then encoded and written back once.
                           nvs.modify(avlList[j].name, avlList[j].ve.value);
                       }
                       procInst.setDataSetValue(NameValueSet.convertToByteArray(nvs));
                       TWFEvent piModifiedEvent = createUdaModifiedEvent(dbs, avlList,procInst, "__UDATracking", allUdas);
                       // The analytic process-modified event is sent only when a tracking event
                       // was created.
                       if (piModifiedEvent != null)
                       {
                         analyticEventLstnr.createProcessModifiedEvent(dbs, piModifiedEvent, procInst, null, null);
                       }
                  }
               }

               //call complete method which is common for complete and subprocess_abort event
               enactmentResult = completeSubProcessActivity(procInst,actInst,actDef,event,enactmentResult,dbs);
               // Both __Complete, after its data mapping, and __SubProcessAbort go through
               // completeSubProcessActivity, whose returned EventSet replaces the local one.
               break;

            default :
                throw new ServerOperationFailed(10080);
            }
        }
        catch (Exception e) {
            final ServerOperationFailed sof = new ServerOperationFailed(10456,e);
            dLog.prnEx(sof, "handleEvent(): ");
            throw sof;
         }
        finally {
            procInst  = null;
        }
        dLog.prn(2, "handleEvent(): Completed");
        return enactmentResult;
    }

    /**
     * Reports the activity meta type defined on WFElement.
     */
    public int getMetaType() {
        return WFElement.METATYPE_ACTIVITY.value();
    }

    /**
     * Derived from getActivityType, so the two always agree.
     */
    public int getType() {
        return getActivityType().value();
    }

    public ActivityTypeValues getActivityType() {
        return ActivityTypeValues.getFromInt(7);
    }

    /**
     * Closes one activity instance after its sub process completes or aborts, adding a state 5
     * notification and a node-closed audit event to enactmentResult. The outgoing arrows fire only
     * when no instance of the same definition stays open. Any exception is rethrown as
     * ServerOperationFailed 10511 with the original as cause. Worked case: with three iterator
     * instances, the first two completions close only their own instance; the third finds all
     * closed, runs the epilogue and activates its obligation arrows.
     */
    public EventSet completeSubProcessActivity(ProcessInstanceER procInst,ActivityInstanceStruct actInst,ActivityDefinitionStruct actDef,TWFEvent event,EventSet enactmentResult,DbService dbs) throws ServerOperationFailed {
        dLog.prn(2, "completeSubProcessActivity(): Started");

        try
        {
        final AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
           // Check if there are obligations to pass on
           ArrowInstanceStruct [] oblgs = null;
           // Read for the completing instance before its state changes; only these arrows are
           // activated later, whatever other iterator instances existed.
           oblgs = procInst.getObligations(actInst.getActivityInstanceId());


           // Set the state of the activity instance to inactive
           procInst.updateForEnactment();
           // Written for the event's consumer id, which handleEvent also used to look up actInst,
           // so both name the same instance.
           dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, event.getConsumerId(), 5);
           // Mark the event as processed
           event.setIsHandled(1);
           dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
           // Update the runtime data structure
           procInst.setActivityState(event.getConsumerId(), 5);
           // Add the notification event
           AINotificationData aind = new AINotificationData();
           aind.eventType = NotificationTypeEnum.StateChange.value();
           aind.eventClass = NotificationClassEnum.ActivityInstance.value();
           aind.activityInstanceId = actInst.getActivityInstanceId();
           aind.processInstanceId = actInst.getProcessInstanceId();
           aind.activityInstanceState = 5L;
           aind.applicationContainerId = procInst.getApplicationContainerId();
           aind.tenantId = procInst.getTenantId();
           enactmentResult.addNotificationEvent(aind);

           // The abort analytic event is sent only for __SubProcessAbort, matched ignoring case;
           // __Complete takes the same path without it.
           if(event.getEventType().equalsIgnoreCase("__SubProcessAbort"))
           {
               analyticEventLstnr.createSubProcessAbortedEvent(dbs, event, actInst, procInst);
           }

           // Create audit event
           TWFEvent nodeCloseEvent = createNodeClosedAuditEvent(dbs, procInst, actInst, "__NodeClosed");
           analyticEventLstnr.createNodeClosedEvent(dbs, nodeCloseEvent,actInst,procInst);

           // Post events for all departing arrows
           // Will just execute if no parallel activity instances are running
           boolean allAIclosed = procInst.allActivityInstancesClosed(actInst.getActivityDefinitionId());
           // Epilogue and arrows run only when this check finds every instance of the definition
           // closed. Otherwise the method returns with just the closing notification and audit
           // event added.
           if(allAIclosed)
           {
               ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.getActivityInstanceId());
               // Runs only when the activity flags say so, with the script type built from value
               // 2.
               if(ActivityFlags.hasEpilogScript(actInst.getFlags()))
                   sec.evaluateScript(actDef.epilogueScript, ScriptTypesEnum.from_int(2).toString());

               // Unlike the script, the epilogue Java action set runs whenever it is non-empty.
               // Its error action set comes from the cached definition or, without one, from the
               // instance's stored details.
               if(actDef.epilogueJavaActionSet != null && actDef.epilogueJavaActionSet.length() > 0 ) {
                   JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet,
                           procInst.getProcessDefinition() != null ? procInst.getProcessDefinition().getErrorActionSet()
                                   : procInst.getProcessDefinitionDetails().errorJavaActionSet, sec);
               }

               // Each obligation arrow gets an __Activate event produced by this activity and
               // consumed by the arrow. The event carries the parent process instance, the
               // application container and the transaction flag; with no obligations nothing more
               // is posted.
               for (int i = 0; i < oblgs.length; i++)
               {

               TWFEvent evt = new TWFEvent();
               // Set the fields that are passed to the activity type by the process state machine
               evt.setEventType("__Activate");
               evt.setEventCode(0);
               evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
               evt.setTimeStamp(new Date().getTime());
               evt.setResponsible("__process");
               evt.setIsHandled(0);
               evt.setProducerType(WFElement.METATYPE_ACTIVITY);
               evt.setProducerId(event.getConsumerId());
               evt.setConsumerType(WFElement.METATYPE_ARROW);
               evt.setConsumerId(oblgs[i].arrowInstanceId);
               evt.setProcessInstanceId(event.getProcessInstanceId());
               evt.setProcInst(event.getProcInst());
               evt.setApplicationContainerId(event.getApplicationContainerId());
               evt.setInTxn(actInst.isInTxn());

            // Now process the event by invoking the state machine and save result
               ArrowType  arrwType = new Arrow("Arrow",0,"Arrow",false,true,true);
               arrwType.handleEvent(evt, dbs,enactmentResult);
               }
           }
        }
        catch(Exception e)
        {
            final ServerOperationFailed sof = new ServerOperationFailed(10511, e);
            dLog.prnEx(sof, "completeSubProcessActivity(): ");
            throw sof;
        }
       dLog.prn(2, "completeSubProcessActivity(): Completed");
        return enactmentResult;
    }
    /**
     * Resolves the definition id of the sub process to start, or -1 when none fits. With the
     * parent's same-version flag, only a version equal to the parent's major and minor version
     * qualifies. Otherwise a published version is preferred, with a draft by the parent's owner as
     * fallback. A non-blank name takes precedence over the id.
     */
    public static long getSubProcessID(DbService dbs,long subProcDefID,String subProcDefName, ProcessDefinitionStruct pdsParent) throws Exception
    {
        dLog.prn(2,"getSubProcessID("+subProcDefID+", "+subProcDefName+")");
        ProcessDefinitionVersionStruct pdvs = null;
        long subProcId = -1;
        //get pdfID
        boolean useSameVersion = ProcessFlags.isSameSubPlanVersion(pdsParent.flags);
        // Same-version mode: with a name, the first history entry that matches wins. Without a
        // name, the definition with the given id is accepted only if it matches itself. No other
        // fallback follows in this mode.
        if(useSameVersion)
        {
            //use the sub process version matching the parent's version
            int majorVer = pdsParent.majorVersion;
            int minorVer = pdsParent.minorVersion;
            if(subProcDefName != null && subProcDefName.trim().length() > 0)
            {
                //get the version history of the sub process
                ProcDefVersionHistoryStruct[] pdvHist = dbs.getProcDefVersionHistory(subProcDefName,pdsParent.applicationContainerId);
                if(pdvHist != null)
                {
                    for(int tIndex = 0; tIndex < pdvHist.length; tIndex++)
                    {
                        //if its same version and is either published or if its a draft owned by the same user that interests
                        if(pdvHist[tIndex].majorVersion == majorVer && pdvHist[tIndex].minorVersion == minorVer &&
                           (pdvHist[tIndex].state == 1 ||
                            (pdvHist[tIndex].state == 0 && pdsParent.owner.equalsIgnoreCase(pdvHist[tIndex].creator))))
                        {
                            subProcId = pdvHist[tIndex].procDefId;
                            break;
                        }
                    }
                }
            }
            else if(subProcDefID >= 0)
            {
                ProcessDefinitionER processDefinitionER = LookupService.getProcessDefinition(subProcDefID);
                ProcessDefinitionStruct pds = processDefinitionER.getAllDetails();
                // Same version and state test as for history entries, but the parent's owner is
                // compared with the definition's owner rather than with a creator.
                if(pds.majorVersion == majorVer && pds.minorVersion == minorVer &&
                    (pds.state == 1 ||
                        (pds.state == 0 && pdsParent.owner.equalsIgnoreCase(pds.owner))))
                    subProcId = subProcDefID;
            }
        }
        //default case
        else
        {
            // Default mode by name: the published definition id wins when one exists, meaning a
            // value of 0 or more.
            if(subProcDefName != null && subProcDefName.trim().length() > 0) {
                pdvs = dbs.getProcessDefinitionVersionStruct(subProcDefName,pdsParent.applicationContainerId);
                if( pdvs != null && pdvs.publishedProcessDefinitionId >= 0 ) {
                    subProcId = pdvs.publishedProcessDefinitionId;
                }
                else {
                    // Without a published version, the loop keeps overwriting latestDraftTemplate,
                    // so the last state 0 entry created by the parent's owner wins. For example,
                    // such entries with ids 11 then 14 give 14, and entries by other creators are
                    // ignored.
                    ProcDefVersionHistoryStruct [] pdvHist = dbs.getProcDefVersionHistory(subProcDefName,pdsParent.applicationContainerId);
                    int totalTemplateCount = 0;
                    long latestDraftTemplate = -1;
                    if( pdvHist != null ) {
                        // get owner of definition
                        String parentOwner = new String(pdsParent.owner);

                        totalTemplateCount = pdvHist.length;
                        for(int tIndex = 0; tIndex < totalTemplateCount; tIndex++) {
                            if( pdvHist[tIndex].state ==  0 &&
                                    parentOwner.equalsIgnoreCase(pdvHist[tIndex].creator) ) {
                                latestDraftTemplate = pdvHist[tIndex].procDefId;
                            }
                        }
                        pdvHist = null;
                        if( latestDraftTemplate >= 0 ) {
                            subProcId = latestDraftTemplate;
                        }
                    }
                }
            }

            // Uses the id only when the name yielded nothing. The definition's own label and
            // application container repeat the published-then-draft search, so a given id can
            // resolve to a published version other than itself, and -1 stays when neither search
            // matches.
            if(subProcDefID >= 0 && subProcId < 0 ) {
                ProcessDefinitionER processDefinitionER = LookupService.getProcessDefinition(subProcDefID);
                ProcessDefinitionStruct pds = processDefinitionER.getAllDetails();

                // get definition name
                subProcDefName = pds.label;
                if(subProcDefName != null) {
                    pdvs = dbs.getProcessDefinitionVersionStruct(subProcDefName,pds.applicationContainerId);
                }

                if( pdvs != null && pdvs.publishedProcessDefinitionId >= 0 ) {
                    subProcId = pdvs.publishedProcessDefinitionId;
                }
                else {
                    ProcDefVersionHistoryStruct [] pdvHist = null;
                    if(subProcDefName != null) {
                        pdvHist = dbs.getProcDefVersionHistory(subProcDefName,pds.applicationContainerId);
                    }
                    int totalTemplateCount = 0;
                    long latestDraftTemplate = -1;
                    if( pdvHist != null ) {
                        // get owner of definition
                        String parentOwner = new String(pdsParent.owner);

                        totalTemplateCount = pdvHist.length;
                        for(int tIndex = 0; tIndex < totalTemplateCount; tIndex++) {
                            if( pdvHist[tIndex].state ==  0 &&
                                    parentOwner.equalsIgnoreCase(pdvHist[tIndex].creator) ) {
                                latestDraftTemplate = pdvHist[tIndex].procDefId;
                            }
                        }
                        pdvHist = null;
                        pdsParent = null;
                        if( latestDraftTemplate >= 0 ) {
                            subProcId = latestDraftTemplate;
                        }
                    }
                }
            }
        }
        // -1 means no match; handleEvent turns that into error 18312.
        return subProcId;
    }
}
