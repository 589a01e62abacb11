/*
 * Processes the event that reaches an exit activity and returns, in an EventSet, the events and
 * notifications that follow from it. handleEvent first checks the event against the activity's
 * expectations and ends early for a delayed event. It then runs the process commit script and Java
 * actions for a top-level exit, sets the activity to state 5 and queues a state-change
 * notification. A top-level exit then queues a close event for the process and stores its closed
 * time. An exit inside a compound activity instead hands a node-closed event straight to a
 * CompoundActivity and merges what that returns.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ProcessFlags;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Date;

public class Exit extends ActivityType {
    private DebugLog dLog = new DebugLog("Exit");

    public Exit(String name, int type, String description, boolean hasWorkItem,
            boolean hasBodyScript, boolean hasEpilogScript) {
        super(name, type, description, hasWorkItem, hasBodyScript,
                hasEpilogScript);
    }

    /**
     * This method handles an TWFEvent on a Exit. <br/>
     * <p/>
     * 1) Runs the process commit script / Java actions for a top-level exit 2) Marks the
     * TWFEvent as handled and closes the ActivityInstance 3) Creates the close event for the
     * process, or a node-closed event for the parent compound activity.
     *
     * @throws ServerOperationFailed If the event is illegal or any processing step fails
     */

    public EventSet handleEvent(TWFEvent event, DbService dbConnection)
            throws ServerOperationFailed {
        dLog.prn(2, "handleEvent(): Started");
        EventSet enactmentResult = new EventSet();
        ProcessInstanceER procInst = null;
        ActivityInstanceStruct actInst = null;
        ArrowInstanceStruct[] expts = null;
        ProcessInstanceStruct ps = null;
        int i = 0;
        boolean isChildExitNode = false;

        try {
            procInst = event.getProcInst();

            // The activity is looked up by the event's consumer id. A null result throws inside
            // the try, and the catch rethrows it unchanged.
            actInst = procInst.getActivityInstance(event.getConsumerId());
            ps = procInst.getAllDetails(null);

            if (actInst == null) {
                throw new ServerOperationFailed(10215);
            }

            // Check if the event is valid for the activity
            expts = procInst.getExpectations(actInst.getActivityInstanceId());
            // Stops at the first expectation whose label equals the event type, so i ends at the
            // matching index or at expts.length. For example, with labels "A" and "B", event "B"
            // leaves i at 1, while event "C" leaves i at 2 and is rejected below.
            for (i = 0; (i < expts.length) && (!event.getEventType().equals(expts[i].label)); i++) {
                // do nothing
            }

            // "__EditActivate" is accepted even when no expectation matches it.
            if (i >= expts.length && !event.getEventType().equals("__EditActivate")) {
                throw new ServerOperationFailed(10456, "Illegal event: " + event.getEventType());
            }

            // A delayed event is only recorded as handled with value 2 in its history row. The
            // activity is not closed, and the empty EventSet is returned.
            if (isDelayedEventForChildAct(procInst, actInst, event)) {
                event.setIsHandled(2);
                dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
                dLog.prn(2, "handleEvent(): Completed");
                return enactmentResult;
            }

            // Any parent id above zero marks an exit nested in a compound activity. Zero or a
            // negative id is treated as the exit of the whole process.
            if (actInst.getParentActInstanceId() > 0L) {
                isChildExitNode = true;
            }

            // For a nested exit, "__EditActivate" first activates the parent compound activity,
            // and the events it adds go into enactmentResult.
            if (event.getEventType().equals("__EditActivate") && isChildExitNode) {
                activateCompoundActivity(event, dbConnection, enactmentResult, actInst);
            }

            //Publish data to the analytics listener
            AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
            analyticEventLstnr.createNodeActivatedEvent(dbConnection, event, actInst, -1L, "", procInst);

            // Commit actions run only for a top-level exit and only when the process flags ask for
            // them. The definition is loaded once and serves both the script and the Java actions.
            if (!isChildExitNode
                    && (ProcessFlags.hasCommitScript(ps.flags) || ProcessFlags
                    .hasCommitJAction(ps.flags))) {

                ProcessDefinitionStruct procDefStruct = null;
                ProcessDefinitionER processDefinitionER = null;

                processDefinitionER = LookupService.getProcessDefinition(procInst.getProcDefId());
                procDefStruct = processDefinitionER.getAllDetails();

                ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.getActivityInstanceId());

                if (ProcessFlags.hasCommitScript(ps.flags)) {
                    sec.evaluateScript(procDefStruct.commitScript, ScriptTypesEnum.from_int(4).toString());
                }

                if (ProcessFlags.hasCommitJAction(ps.flags)) {
                    JavaActionEngine.executeJavaActionSet(
                            procDefStruct.commitJavaActionSet,
                            procDefStruct.errorJavaActionSet,
                            sec
                    );
                }
            }
            // set state of event and activity

            event.setIsHandled(1);
            // State 5 is also sent in the notification below, so the two values must be changed
            // together.
            procInst.setActivityState(event.getConsumerId(), 5);

            // notify client
            AINotificationData aind = new AINotificationData();
            aind.eventType = NotificationTypeEnum.StateChange.value();
            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
            aind.activityInstanceId = actInst.getActivityInstanceId();
            aind.processInstanceId = actInst.getProcessInstanceId();
            aind.activityInstanceState = 5L;
            aind.applicationContainerId = procInst.getApplicationContainerId();
            aind.tenantId = procInst.getTenantId();

            enactmentResult.addNotificationEvent(aind);

            //TWFEvent for the analytics node closed event
            TWFEvent nodeCloseEvent = createNodeClosedAuditEvent(dbConnection, procInst, actInst, "__NodeClosed");
            analyticEventLstnr.createNodeClosedEvent(dbConnection, nodeCloseEvent, actInst, procInst);

            // The close event is consumed by the process instance itself, with this exit as
            // producer. It is put in the result so it is enacted next and is also stored as a new
            // history row. The same closedTime value is written to the database and to the
            // in-memory instance so that the two agree.
            if (!isChildExitNode) {
                // create CloseProcess TWFEvent
                TWFEvent evt = new TWFEvent();
                evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
                evt
                        .setEventType("__Close:"
                                + actInst.getActivityLabel());
                evt.setEventCode(6);
                evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
                evt.setTimeStamp((new Date()).getTime());
                evt.setResponsible("__process");
                evt.setIsHandled(0);
                evt.setProducerType(WFElement.METATYPE_ACTIVITY);
                evt.setProducerId(event.getConsumerId());
                evt.setConsumerType(WFElement.METATYPE_PROCESS);
                evt.setConsumerId(event.getProcessInstanceId());
                evt.setProcessInstanceId(event.getProcessInstanceId());
                evt.setProcInst(procInst);
                evt.setApplicationContainerId(event.getApplicationContainerId());
                evt.updateDBObj();
                enactmentResult.addEnactmentEvent(evt);

                // write to DB
                dbConnection.createHistory(evt.getDBObj());

                long closedTime = System.currentTimeMillis();
                dbConnection.updatePFClosedTime(DbObjectTypeEnum.ProcessInstance, evt.getConsumerId(),
                        closedTime);

                procInst.setClosedTime(closedTime);
                procInst = null;
            } else {
                // child exit: hand a node-closed event to the parent compound activity
                TWFEvent evt = new TWFEvent();
                evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
                evt.setEventType("__NodeClosed");
                evt.setEventCode(6);
                evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
                evt.setTimeStamp((new Date()).getTime());
                evt.setResponsible("__process");
                evt.setIsHandled(0);
                evt.setProducerType(WFElement.METATYPE_ACTIVITY);
                evt.setProducerId(event.getConsumerId());
                evt.setConsumerType(WFElement.METATYPE_ACTIVITY);
                evt.setConsumerId(actInst.getParentActInstanceId());
                evt.setProcessInstanceId(event.getProcessInstanceId());
                evt.setProcInst(procInst);
                evt.setApplicationContainerId(event.getApplicationContainerId());
                ActivityType tmpActType = new CompoundActivity("CompoundActivity", 13, "CompoundActivity", false, false, false);
                EventSet tmpResult = tmpActType.handleEvent(evt, dbConnection);
                enactmentResult = updateEventSet(enactmentResult, tmpResult);
                evt.setIsHandled(1);
                evt.updateDBObj();
                dbConnection.createHistory(evt.getDBObj());
            }

        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "handleEvent(): ");
            if (e instanceof ServerOperationFailed)
                throw (ServerOperationFailed) e;
            throw sof;
        }
        dLog.prn(2, "handleEvent(): Completed");
        return enactmentResult;
    }

    public int getMetaType() {
        return (WFElement.METATYPE_ACTIVITY.value());
    }

    /**
     * Derived from getActivityType, so overriding that one method also changes this value.
     */
    public int getType() {
        return getActivityType().value();
    }

    public ActivityTypeValues getActivityType() {
        return (ActivityTypeValues.getFromInt(1));
    }
}
