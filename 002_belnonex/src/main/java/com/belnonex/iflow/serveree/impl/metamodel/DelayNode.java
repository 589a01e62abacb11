/*
 * Drives a delay activity of a process instance through its events. handleEvent finds the activity
 * instance named by the event's consumer id, checks the event type against the instance's
 * expectations, and branches on the instance state. In state 0 or 5 it runs the body script and
 * Java actions, then either completes at once or, when the timer flag is set, schedules activity
 * timers and moves the instance to state 3. In state 3 a fired timer or a deactivation edit ends
 * the wait. completeDelayNode runs the epilogue, sets state 5, emits notification and analytics
 * events, and sends an __Activate event through each outgoing obligation arrow.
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

public class DelayNode
  extends ActivityType
{
  /**
   * Logger shared by every method of this node; level 2 messages trace the start and end of each
   * handler.
   */
  private DebugLog dLog = new DebugLog("DelayNode");

  /**
   * Passes the definition flags straight to ActivityType; this class adds no state of its own
   * beyond the logger.
   */
  public DelayNode(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript)
  {
    super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
  }

  /**
   * Returns the set of timer, notification and follow-on events produced while handling one event.
   * Any exception inside, including the ServerOperationFailed codes thrown here, is logged and
   * rethrown wrapped as code 10456.
   */
  public EventSet handleEvent(TWFEvent event, DbService dbs)  throws ServerOperationFailed
  {
    this.dLog.prn(2, "handleEvent(): Started");

    EventSet enactmentResult = new EventSet();
    ProcessInstanceER procInst = null;
    ActivityInstanceStruct actInst = null;
    ActivityDefinitionStruct actDef = null;
    ArrowInstanceStruct[] expts = null;
    int i = -1;
    try
    {
      procInst = event.getProcInst();

      actInst = procInst.getActivityInstance(event.getConsumerId());
      if (actInst == null)
      {
        ServerOperationFailed sof10215 = new ServerOperationFailed(10215);
        throw sof10215;
      }

      // Events delayed for a child activity are only marked with handled value 2 and persisted to
      // history. No state change happens.
      if (isDelayedEventForChildAct(procInst, actInst, event))
      {
        event.setIsHandled(2);
        dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
        this.dLog.prn(2, "handleEvent(): Completed");
        return enactmentResult;
      }

      expts = procInst.getExpectations(actInst.getActivityInstanceId());
      // After this loop i is the index of the first expectation whose label equals the event type,
      // or expts.length when none matches. For example, with labels A and B, event B gives i = 1
      // and event C gives i = 2.
      for (i = 0; i < expts.length; i++)
      {
        if (event.getEventType().equals(expts[i].label))
        {
          break;
        }
      }

      switch (actInst.getState())
      {
      case 0:
      case 5:
        // A timer firing before the node has armed its timers is marked with handled value 2 and
        // persisted, and the method returns null rather than the result set.
        if (event.getEventType().equals("__TimerEvent"))
        {
          event.setIsHandled(2);
          dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
          this.dLog.prn(2, "handleEvent(): Completed");
          return null;
        }

        // In these states only an expected event or an __EditActivate edit may start the node.
        if ((i >= expts.length) && (!event.getEventType().equals("__EditActivate")))
        {
          throw new ServerOperationFailed(10456, new StringBuffer().append("Illegal event: ").append(event.getEventType()).toString());
        }

        // An edit activation of an instance nested in a parent also activates the enclosing
        // compound activity before the body runs.
        if ((event.getEventType().equals("__EditActivate")) && (actInst.getParentActInstanceId() > 0L))
        {
          activateCompoundActivity(event, dbs, enactmentResult, actInst);
        }

        // The definition is loaded here because the body script, the Java actions, the timer
        // definitions and completeDelayNode all read it.
        actDef = dbs.getActivityDefinition(actInst.getActivityDefinitionId());

        // Body scripts and Java actions share one enactment context bound to this activity
        // instance, so the script runs before the Java action set.
        ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.getActivityInstanceId());
        if (ActivityFlags.hasBodyScript(actInst.getFlags()))
        {
          sec.evaluateScript(actDef.bodyScript, ScriptTypesEnum.from_int(1).toString());
        }
        if (ActivityFlags.hasBodyJAction(actInst.getFlags()))
        {
          JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, procInst.getProcessDefinition().getErrorActionSet(), sec);
        }

        // Without timers the delay is empty, so the node finishes in the same call.
        if (!ActivityFlags.hasTimers(actInst.getFlags()))
        {
          enactmentResult = completeDelayNode(procInst, actInst, actDef, event, enactmentResult, dbs);
        }
        else
        {
          TimedEvent[] allTimerEvents = null;
          TimerInstanceStruct[] timerStruct = null;

          // Every element name of the process data set is collected so that the timer expressions
          // can be resolved against the current process values.
          DataSetDefinitionStruct sourceDataSet = dbs.getProcessDataSetDefinition(procInst.getProcDefId());
          DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
          String[] eleNames = new String[sourceDataSetElems.length];
          for (int k = 0; k < eleNames.length; k++)
          {
            eleNames[k] = sourceDataSetElems[k].name;
          }

          NameValueStruct[] avl = procInst.getProcessDataSetElements(eleNames);

          // Both arrays are sized to the number of timer definitions. allTimerEvents is filled
          // compactly through k, while timerStruct keeps slot j aligned with definition j. With
          // three definitions where the second resolves to null, the first holds e0 and e2 with k
          // = 2, and the second holds t0, null and t2.
          allTimerEvents = new TimedEvent[actDef.timerDefinitions.length];
          timerStruct = new TimerInstanceStruct[actDef.timerDefinitions.length];

          int k = 0;
          for (int j = 0; j < actDef.timerDefinitions.length; j++)
          {
            ActivityTimerType tt = (ActivityTimerType)TimerEngine.timerTypes.get(new Long(TimerTypeEnum.ActivityTimer.value()));

            TimedEvent tEvt = tt.resolveTimerTime(actDef.timerDefinitions[j], avl, "DelayNode", sec);
            // A null result means that definition yields no timer, so it is skipped.
            if (tEvt != null)
            {
              tEvt.timerInstanceId = LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance);
              tEvt.timerDefinitionId = actDef.timerDefinitions[j].timerDefinitionId;
              tEvt.eventType = "__TimerEvent";
              tEvt.eventData = WFElement.DEFAULT_BINARY_DATA;
              tEvt.producerType = WFElement.METATYPE_ACTIVITY;
              tEvt.producerId = actInst.getActivityInstanceId();
              tEvt.consumerType = WFElement.METATYPE_TIMERTYPE;
              // The new timer event is addressed to its own timer instance id and records this
              // activity instance as producer and responsible party.
              tEvt.consumerId = tEvt.timerInstanceId;
              tEvt.isHandled = 0;
              tEvt.timestamp = new Date().getTime();
              tEvt.responsible = new Long(actInst.getActivityInstanceId()).toString();
              tEvt.processInstanceId = actInst.getProcessInstanceId();

              TimerInstanceStruct tis = tEvt.updateDBObject();
              allTimerEvents[(k++)] = tEvt;
              timerStruct[j] = tis;
            }
          }

          // Only the first k entries hold events; each is registered with TimerEngine and added to
          // the result.
          for (int k1 = 0; k1 < k; k1++)
          {
            TimerInstanceStruct tmpTimerStruct = TimerEngine.createEvent(allTimerEvents[k1], dbs);
            enactmentResult.addTimerEvent(tmpTimerStruct);
          }

          event.setIsHandled(1);
          // State 3 is the waiting state that the case 3 branch below handles when the timer
          // fires.
          procInst.setActivityState(event.getConsumerId(), 3);
          if ((timerStruct != null) && (timerStruct.length > 0))
          {
            procInst.appendActivityTimerInstances(timerStruct);
          }

          // Listeners are told of the move to state 3, and analytics records the node as
          // activated.
          AINotificationData aind = new AINotificationData();
          aind.eventType = NotificationTypeEnum.StateChange.value();
          aind.eventClass = NotificationClassEnum.ActivityInstance.value();
          aind.activityInstanceId = actInst.getActivityInstanceId();
          aind.processInstanceId = actInst.getProcessInstanceId();
          aind.activityInstanceState = 3;
          aind.applicationContainerId = procInst.getApplicationContainerId();
          aind.tenantId = procInst.getTenantId();
          enactmentResult.addNotificationEvent(aind);

          AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
          analyticEventLstnr.createNodeActivatedEvent(dbs, event, actInst, -1L, "", procInst);
        }
        break;
      case 3:
        // An event that still matches an expectation while waiting is logged as a duplicate and
        // accepted without effect.
        if (i < expts.length)
        {
          this.dLog.prn(1, 10456, new StringBuffer().append("Duplicate event ignored: ").append(event.getEventType()).append(", id: ").append(event.getProducerId()).toString());

          event.setIsHandled(1);
          this.dLog.prn(2, "handleEvent(): Completed");
          return enactmentResult;
        }
        if ((!event.getEventType().equals("__TimerEvent")) && (!event.getEventType().equals("__EditDeActivate")))
        {
          throw new ServerOperationFailed(10456, new StringBuffer().append("Illegal event: ").append(event.getEventType()).toString());
        }

        // Deactivation drops pending timers, closes the node in state 5 and skips the epilogue and
        // outgoing arrows.
        if (event.getEventType().equals("__EditDeActivate"))
        {
          if (ActivityFlags.hasTimers(actInst.getFlags()))
          {
            markActiveTimersAsIgnored(actInst);
          }
          procInst.setActivityState(event.getConsumerId(), 5);

          AINotificationData aind = new AINotificationData();
          aind.eventType = NotificationTypeEnum.StateChange.value();
          aind.eventClass = NotificationClassEnum.ActivityInstance.value();
          aind.activityInstanceId = actInst.getActivityInstanceId();
          aind.processInstanceId = actInst.getProcessInstanceId();
          aind.activityInstanceState = 5;
          aind.applicationContainerId = procInst.getApplicationContainerId();
          aind.tenantId = procInst.getTenantId();
          enactmentResult.addNotificationEvent(aind);

          AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
          analyticEventLstnr.createNodeClosedEvent(dbs, event, actInst, procInst);
          this.dLog.prn(2, "handleEvent(): Completed");
          return enactmentResult;
        }

        // Resolves the fired timer's task, then releases any other pending timers of this
        // instance.
        handleTimerEvent(event, procInst, actInst, dbs, enactmentResult);

        // actDef is reloaded only when an epilogue exists. Otherwise null is passed on, which
        // completeDelayNode reads only under those same flags.
        if ((ActivityFlags.hasEpilogScript(actInst.getFlags())) || (ActivityFlags.hasEpilogJAction(actInst.getFlags())))
        {
          actDef = dbs.getActivityDefinition(actInst.getActivityDefinitionId());
        }

        enactmentResult = completeDelayNode(procInst, actInst, actDef, event, enactmentResult, dbs);
        break;
      default:
        // Any other instance state is rejected.
        throw new ServerOperationFailed(10456);
      }
    }
    catch (Exception e)
    {
      ServerOperationFailed sof = new ServerOperationFailed(10456, e);

      this.dLog.prnEx(sof, "handleEvent(): ");
      throw sof;
    }
    this.dLog.prn(2, "handleEvent(): Completed");
    return enactmentResult;
  }

  /**
   * Delay nodes report the activity meta type like other activity nodes.
   */
  public int getMetaType()
  {
    return WFElement.METATYPE_ACTIVITY.value();
  }

  /**
   * Derived from getActivityType so the numeric and enum forms stay in step.
   */
  public int getType()
  {
    return getActivityType().value();
  }

  public ActivityTypeValues getActivityType()
  {
    return ActivityTypeValues.getFromInt(2);
  }

  /**
   * Runs the task of the timer that fired. The timer instance is looked up by the event's producer
   * id, and its definition comes from that instance. Failures are rethrown as code 10456.
   */
  private void handleTimerEvent(TWFEvent event, ProcessInstanceER procInst, ActivityInstanceStruct actInst, DbService dbs, EventSet enactmentResult)
    throws ServerOperationFailed
  {
    String[] eleNames = null;
    NameValueStruct[] avl = null;
    try
    {
      // The current process data values are gathered the same way as when the timers were armed,
      // so the task resolves against up-to-date data.
      DataSetDefinitionStruct sourceDataSet = dbs.getProcessDataSetDefinition(procInst.getProcDefId());
      DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
      eleNames = new String[sourceDataSetElems.length];
      for (int k = 0; k < eleNames.length; k++)
      {
        eleNames[k] = sourceDataSetElems[k].name;
      }

      avl = procInst.getProcessDataSetElements(eleNames);

      // evaluate the timertype
      ActivityTimerType tt = (ActivityTimerType)TimerEngine.timerTypes.get(new Long(TimerTypeEnum.ActivityTimer.value()));
      ActivityTimerDefinitionStruct atds = null;

      TimerInstanceStruct tis = dbs.getTimerInstance(event.getProducerId());
      atds = dbs.getActivityTimerDefinition(tis.getTimerDefinitionId());

      // The null last argument and the DelayNode label are passed through unchanged to the timer
      // type.
      tt.resolveTimerTask(atds, avl, event, "DelayNode", enactmentResult, null);


      // After one timer fires, the node no longer waits on the others, so each still unhandled
      // timer is marked with handled value 2.
      if (ActivityFlags.hasTimers(actInst.getFlags()))
      {
        markActiveTimersAsIgnored(actInst);
      }
    }
    catch (Exception e)
    {
      ServerOperationFailed sof = new ServerOperationFailed(10456, e);

      this.dLog.prnEx(sof, "handleTimerEvent(): ");
      throw sof;
    }
  }

  /**
   * Completes the node and fires its successors; its result is the same enactmentResult instance
   * passed in. actDef may be null when the instance has no epilogue flags. Failures are rethrown
   * as code 10447.
   */
  public EventSet completeDelayNode(ProcessInstanceER procInst, ActivityInstanceStruct actInst, ActivityDefinitionStruct actDef, TWFEvent event, EventSet enactmentResult, DbService dbs)
    throws ServerOperationFailed
  {
    this.dLog.prn(2, "completeDelayNode(): Started");
    ArrowInstanceStruct[] oblgs = null;
    try
    {
      // The outgoing arrows are read before the state change so that the loop below knows which
      // arrows to activate.
      oblgs = procInst.getObligations(actInst.getActivityInstanceId());

      ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.getActivityInstanceId());

      // The epilogue script runs before the epilogue Java action set, and both run in a fresh
      // context for this instance.
      if (ActivityFlags.hasEpilogScript(actInst.getFlags()))
      {
        sec.evaluateScript(actDef.epilogueScript, ScriptTypesEnum.from_int(2).toString());
      }

      if (ActivityFlags.hasEpilogJAction(actInst.getFlags()))
      {
        JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, procInst.getProcessDefinition().getErrorActionSet(), sec);
      }

      event.setIsHandled(1);

      // State 5 is set before the arrows fire, so successors see this node as finished.
      procInst.setActivityState(event.getConsumerId(), 5);

      AINotificationData aind = new AINotificationData();
      aind.eventType = NotificationTypeEnum.StateChange.value();
      aind.eventClass = NotificationClassEnum.ActivityInstance.value();
      aind.activityInstanceId = actInst.getActivityInstanceId();
      aind.processInstanceId = actInst.getProcessInstanceId();
      aind.activityInstanceState = 5;
      aind.applicationContainerId = procInst.getApplicationContainerId();
      aind.tenantId = procInst.getTenantId();
      enactmentResult.addNotificationEvent(aind);

      // An __NodeClosed audit event is built and handed to the tenant's analytics listener.
      TWFEvent nodeCloseEvent = createNodeClosedAuditEvent(dbs, procInst, actInst, "__NodeClosed");
      AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
      analyticEventLstnr.createNodeClosedEvent(dbs, nodeCloseEvent, actInst, procInst);

      // Each obligation arrow gets its own __Activate event carrying this node as producer and the
      // caller's process instance, transaction flag and container. Its effects are collected into
      // the same result set. With no obligations, no successor is activated.
      for (int i = 0; i < oblgs.length; i++)
      {
        TWFEvent evt = new TWFEvent();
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
        evt.setInTxn(actInst.isInTxn());
        evt.setApplicationContainerId(event.getApplicationContainerId());
        // A fresh Arrow handler is built for each event rather than looked up from the process
        // definition.
        ArrowType arrwType = new Arrow("Arrow", 0, "Arrow", false, true, true);

        arrwType.handleEvent(evt, dbs, enactmentResult);
      }
    }
    catch (Exception e)
    {
      ServerOperationFailed sof = new ServerOperationFailed(10447, e);

      this.dLog.prnEx(sof, "completeDelayNode(): ");
      throw sof;
    }
    this.dLog.prn(2, "completeDelayNode(): Completed");
    return enactmentResult;
  }


  /**
   * Changes handled value 0 to 2 on the timer structs held by the activity instance. Timers
   * already handled are left as they are.
   */
  protected void markActiveTimersAsIgnored(ActivityInstanceStruct actInst) {
    TimerInstanceStruct[] tisArray = actInst.getTimers();
    for (int j = 0; j < tisArray.length; j++) {
      if (tisArray[j].getIsHandled() == 0) {
        tisArray[j].setIsHandled(2);
      }
    }
  }
}
