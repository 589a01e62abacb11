/*
 * Drives a regular process instance: handleEvent sends each event to the activity or arrow type
 * registered for the consumer's type id, or to a process handler picked by event type. The
 * handlers change the instance through ProcessInstanceER and persist states and history through
 * DbService. They gather the resulting enactment events, timers, notifications and modified ids
 * into one EventSet that goes back to the caller. abort and changeProcessState walk the process
 * and its subprocesses level by level, locking each child before changing it. After dispatch,
 * handleEvent stores before-and-after data set values in the event history and feeds analytics
 * listeners.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.ProcessFlags;
import com.belnonex.iflow.common.WfxmlAddressUtil;
import com.belnonex.iflow.common.dataobjects.HistoryEventCodeValues;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCacheIntf;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ProcessTimerType;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * activityTypes and arrowTypes, inherited from ProcessType and filled in the constructor, hold one
 * shared handler object per type id. Every lookup in this class builds a Long key, because a
 * Hashtable keyed by Long never matches an Integer of the same number.
 */
public class RegularProcess extends ProcessType implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * isHandled value written to history for an event that reaches a process already in state 8,
	 * 11 or 10. markActiveTimersAsIgnored writes the same number 2 into timers it sets aside.
	 */
	private static final int LOST_PI_EVENT = 2;
	/**
	 * Static, so setCount replaces the logger for every RegularProcess at once, not just for the
	 * instance it is called on.
	 */
	private static DebugLog dLog = new DebugLog("RegularProcess");

	String soapUri = "http://schemas.xmlsoap.org/soap/envelope/";
	String soapPrefix = "env:";
	String soapNSattr = "xmlns:env";
	/**
	 * asapUri, asapPrefix, iflowNSPrefix and iflowNSattr name the namespace and prefixes that
	 * sendAsapComplete uses for the CompletedRq element, its InstanceKey and ResultData children,
	 * each data item and the _Option element.
	 */
	String asapUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
	String asapPrefix = "as:";
	String asapNSattr = "xmlns:as";
	String iflowNSPrefix = "pd:";
	String iflowNSattr = "xmlns:pd";

	/**
	 * Both tables must exist before loadActivities and loadArrows run, because those methods only
	 * put into them. Each table gets fresh handler objects, and every event for the matching type
	 * id is later routed to that one object.
	 */
	public RegularProcess(String name, int type, String description, boolean hasInitScript, boolean hasCommitScript,
			boolean hasProcessOwnerScript) {
		super(name, type, description, hasInitScript, hasCommitScript, hasProcessOwnerScript);
		activityTypes = new Hashtable<>();
		arrowTypes = new Hashtable<>();

		loadActivities();
		loadArrows();
	}

	public int getMetaType() {
		return WFElement.METATYPE_PROCESS.value();
	}

	public int getType() {
		return type;
	}

	public int getProcessType() {
		return type;
	}

	/**
	 * Registers the type ids that handleEvent can route: 0 Start, 1 Exit, 2 Activity, 4 AndJoin, 5
	 * ConditionSplit, 6 AndSplit, 7 SubProcessActivity, 8 DelayNode, 9 ChainedProcessNode, 10
	 * VotingActivity, 11 RemoteSubProcess, 12 EventActivity, 13 CompoundActivity and 14
	 * DynamicActivity. An activity instance whose type id is not in this table makes handleEvent
	 * throw 10073. changeProcessState and generateFutureWorkItems also test ids 2, 13 and 14 as
	 * literals, so renumbering here must be matched there.
	 */
	public void loadActivities() {
		activityTypes.put(new Long(0), new Start("Start", 0, "Start", false, false, false));
		activityTypes.put(new Long(1), new Exit("Exit", 1, "Exit", false, false, false));
		activityTypes.put(new Long(2), new Activity("Activity", 2, "Activity", true, true, true));
		activityTypes.put(new Long(4), new AndJoin("AndJoin", 4, "AndJoin", true, true, true));
		activityTypes.put(new Long(6), new AndSplit("AndSplit", 6, "AndSplit", true, true, true));
		activityTypes.put(new Long(5), new ConditionSplit("ConditionSplit", 5, "ConditionSplit", true, true, true));
		activityTypes.put(new Long(7), new SubProcessActivity("SubProcessActivity", 7, "SubProcessActivity", true,
				true, true));
		activityTypes.put(new Long(9), new ChainedProcessNode("ChainedProcessNode", 9, "ChainedProcessNode", true, true,
				true));
		activityTypes.put(new Long(8), new DelayNode("DelayNode", 8, "DelayNode", true, true, true));
		activityTypes.put(new Long(10), new VotingActivity("VotingActivity", 10, "VotingActivity", true, true, true));
		activityTypes.put(new Long(11), new RemoteSubProcess("RemoteSubProcess", 11, "RemoteSubProcessNode", true,
				true, true));
		activityTypes.put(new Long(12), new EventActivity("EventActivity", 12, "EventActivity", true, true));
		activityTypes.put(new Long(13), new CompoundActivity("CompoundActivity", 13, "CompoundActivity", true, true,
				true));
		activityTypes.put(new Long(14), new DynamicActivity("DynamicActivity", 14, "DynamicActivity", true, false,
				false));
	}

	/**
	 * Only arrow type 0 is registered, so an arrow instance with any other typeId makes
	 * handleEvent throw 10073.
	 */
	public void loadArrows() {
		arrowTypes.put(new Long(0), new Arrow("Arrow", 0, "Arrow", false, true, true));
	}

	/**
	 * Returns the EventSet produced by whichever handler ran, with modified ids and, when
	 * configured, VM events added. Any exception, including a ServerOperationFailed from a
	 * handler, is wrapped in a new ServerOperationFailed with code 10456, so callers see that code
	 * for every failure raised here.
	 */
	public EventSet handleEvent(TWFEvent event, DbService dbs) throws ServerOperationFailed {

		dLog.prn(2, "handleEvent(eventId = " + event.getHistoryId() + "): Started");

		ProcessInstanceER procInst = null;
		EventSet enactmentResult = new EventSet();
		NameValueStruct[] previousUdaList = null;
		NameValueStruct[] currentUdaList = null;
		ActivityInstanceStruct actInst = null;
		
		//Checking if tracked UDAs is changed since the process has been modified
		//If UDAs set for analytics has been changed note down its old value in HistoryEventDataStruct

		try {
			procInst = event.getProcInst();
			long pState = 0;
			pState = procInst.getState();

			// 8, 11 and 10 are the end states that close, abort and terminate write for a process.
			// An event that arrives afterwards is only marked LOST_PI_EVENT in its history row,
			// and an empty EventSet comes back without UDA tracking, analytics or VM events.
			if ((pState == 8L)
					|| (pState == 11L)
					|| (pState == 10L)) {
				// no further events are handled for a process in this state
				event.setIsHandled(LOST_PI_EVENT);
				dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
				dLog.prn(2, "handleEvent(): Completed");

				return enactmentResult;
			} 

			// Snapshot of every data set value before the handler runs. HistoryEventDataStruct
			// later compares it with currentUdaList to find changed tracked UDAs, so it has to be
			// taken before dispatch, while the handlers may still change the data set.
			previousUdaList = NameValueSet.convertFromByteArray(procInst.getAllDetails(null).dataSet.value).getAll();

			if (event.getConsumerType().equals(WFElement.METATYPE_ACTIVITY)) {
				ActivityType actType = null;
				actInst = procInst.getActivityInstance(event.getConsumerId());
				// The handler is chosen by the activity instance's own type id, not by anything in
				// the event; an unregistered id raises 10073.
				if ((actType = (ActivityType) activityTypes.get(new Long(actInst.getTypeId()))) == null) {
					throw new ServerOperationFailed(10073,
							"activity type");
				}

				// For __EditDeActivate the handler still runs, but its EventSet is discarded, so
				// the empty set created above is returned and no modified id is recorded. For
				// other events, the handler's result is kept and the consumer id is added when the
				// result is not null.
				if (!"__EditDeActivate".equals(event.getEventType())) {
					enactmentResult = actType.handleEvent(event, dbs);
					if (enactmentResult != null) {
						enactmentResult.addModifiedIds(WFElement.METATYPE_ACTIVITY, new Long(event.getConsumerId()));
					}
				} else {
					actType.handleEvent(event, dbs);
				}
			}
			else if (event.getConsumerType().equals(WFElement.METATYPE_ARROW)) {
				ArrowInstanceStruct arwInst = null;
				ArrowType arwType = null;
				arwInst = procInst.getArrowInstance(event.getConsumerId());
				if ((arwType = (ArrowType) arrowTypes.get(new Long(arwInst.typeId))) == null) {
					throw new ServerOperationFailed(10073, "arrow type");
				}

				enactmentResult = arwType.handleEvent(event, dbs);
				// Records the arrow instance id under METATYPE_ARROW so that the caller can see
				// which arrow changed.
				enactmentResult.addModifiedIds(WFElement.METATYPE_ARROW, new Long(event.getConsumerId()));

			} else if (event.getConsumerType().equals(WFElement.METATYPE_PROCESS)) {
				// A process timer has fired. The timer definition is resolved against the current
				// data set values, and resolveTimerTask decides whether another TimedEvent
				// follows. When it returns one, a new timer instance is created, scheduled and
				// appended to the process.
				if (event.getEventType().equals("__TimerEvent")) {

					String[] eleNames = null;
					NameValueStruct[] avl = null;
					// Collects the names of all data set elements defined for the process
					// definition, so that their current values (avl) can be handed to timer
					// resolution.
					DataSetDefinitionStruct sourceDataSet = dbs
							.getProcessDataSetDefinition(procInst.getProcDefId());
					DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
					eleNames = new String[sourceDataSetElems.length];
					for (int k = 0; k < eleNames.length; k++) {
						eleNames[k] = sourceDataSetElems[k].name;
					}
					avl = procInst.getProcessDataSetElements(eleNames);
					ProcessTimerDefinitionStruct ptds = null;

					ProcessTimerType tt = (ProcessTimerType) TimerEngine.timerTypes.get(new Long(
							TimerTypeEnum.ProcessTimer.value()));
					// The timer definition comes from the timer type's timerDefStruct when that is
					// set. Otherwise it is found through the timer instance that produced this
					// event, whose id is the event's producerId.
					if (tt.timerDefStruct != null) {
						ptds = dbs.getProcessTimerDefinition(tt.timerDefStruct.timerDefinitionId);
					} else {
						TimerInstanceStruct tis = dbs.getTimerInstance(event.getProducerId());
						ptds = dbs.getProcessTimerDefinition(tis.getTimerDefinitionId());
					}
					TimedEvent tEvt = tt.resolveTimerTask(ptds, avl, event, enactmentResult);
					// The follow-up timer gets a fresh TimerInstance id that also serves as its
					// consumer id. It names this process as producer and responsible, and it
					// starts unhandled (isHandled 0).
					if (tEvt != null) {
						tEvt.timerInstanceId = LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance);
						tEvt.timerDefinitionId = ptds.timerDefinitionId;
						tEvt.eventType = "__TimerEvent";
						tEvt.eventData = com.belnonex.iflow.server.impl.metamodel.WFElement.DEFAULT_BINARY_DATA;
						tEvt.producerType = com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_PROCESS;
						tEvt.producerId = event.getProcessInstanceId();
						tEvt.consumerType = com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_TIMERTYPE;
						tEvt.consumerId = tEvt.timerInstanceId;
						tEvt.isHandled = 0;
						tEvt.timestamp = (new Date()).getTime();
						tEvt.responsible = (new Long(event.getProcessInstanceId())).toString();
						tEvt.processInstanceId = event.getProcessInstanceId();

						// createEvent turns the TimedEvent into a stored timer instance. The
						// returned struct goes to the EventSet for scheduling and is also appended
						// to the process instance's timers.
						TimerInstanceStruct tmpTimerStruct = TimerEngine.createEvent(tEvt, dbs);
						enactmentResult.addTimerEvent(tmpTimerStruct);

						TimerInstanceStruct[] tisArray = new TimerInstanceStruct[1];
						tisArray[0] = tmpTimerStruct;
						procInst.appendProcessTimerInstances(tisArray);
					}

					// Marks the history row of the fired timer event with isHandled 1, whether or
					// not a follow-up timer was created.
					updatePFHandledInEventHistory(event, 1,
							"Process Timer event handled", dbs);

				} else if (event.getEventType().equals("__Start")) {

					enactmentResult = start(event, enactmentResult, dbs);

				} else if (event.getEventType().startsWith("__Close")) {

					// startsWith accepts both a bare __Close and a suffixed form such as
					// __Close:Done. sendAsapComplete and sendSwapComplete read the text after the
					// first colon as the exit node name.
					enactmentResult = close(event, enactmentResult, dbs);

				} else if (event.getEventType().equals("__Abort")) {

					enactmentResult = abort(event, enactmentResult, dbs);

				} else if (event.getEventType().equals("__Suspend")) {

					enactmentResult = suspend(event, enactmentResult, dbs);

				} else if (event.getEventType().equals("__Resume")) {

					enactmentResult = resume(event, enactmentResult, dbs);

				} else if (event.getEventType().equals("__Complete")) {

					// __Complete and __SubProcessAbort reach a parent process from a finished
					// child. The boolean tells handleSubProcessCloseEvent which of the two events
					// to forward to the waiting subprocess activity.
					enactmentResult = handleSubProcessCloseEvent(event, enactmentResult, dbs, false);

				} else if (event.getEventType().equals("__SubProcessAbort")) {

					enactmentResult = handleSubProcessCloseEvent(event, enactmentResult, dbs, true);

				} else if (event.getEventType().equals("__GenerateFutureWrokItems")) {

					// The EventSet is left as created; only the activity handlers act, and the
					// event is marked handled in memory.
					generateFutureWorkItems(event);

				}
			}


			// Rebuilds the history event data. Owners, target activity, work time, former assignee
			// and activated activity ids are kept from the event's own data, while the UDA lists
			// are replaced by the before and after snapshots. The result is written back to the
			// history row.
			HistoryEventDataStruct hs = HistoryEventDataStruct.convertFromByteArray(event.getEventData());

			currentUdaList = NameValueSet.convertFromByteArray(procInst.getAllDetails(null).dataSet.value).getAll();
			
			//put previous and current UDAs in HistoryEventDataStruct
			HistoryEventDataStruct histEventDataStruct = new HistoryEventDataStruct(previousUdaList,
					currentUdaList,
					hs.getProcessOwners(), hs.getTargetActDefinitionId(),
					hs.getTargetActDefinitionName(), hs.getWorkTime(),
					hs.getFormerAssignee());
			
			histEventDataStruct.setActivatedActivityIds(hs.getActivatedActivityIds());
			
			dbs.updateHistoryEventData(event.getHistoryId(),
					HistoryEventDataStruct.convertToByteArray(histEventDataStruct));
			
			TrackedUDARecord[] udaRecord = histEventDataStruct.getTrackedUDARecord();
			
			// A process-modified analytics event is created only when the struct reports tracked
			// UDA changes. eventForAnalytics is the same object as event, so the event itself now
			// carries the rebuilt data.
			if(udaRecord != null && udaRecord.length > 0) {

				TWFEvent eventForAnalytics = event;
				eventForAnalytics.setEventData(HistoryEventDataStruct.convertToByteArray(histEventDataStruct));
				AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
				analyticEventLstnr.createProcessModifiedEvent(dbs, eventForAnalytics, procInst, null, null);
			}

			if (enactmentResult != null) {
				if (enactmentResult.getEnactmentEvents().size() == 0) {
					if (DebugLog.TRACE_INF)
						dLog.prn("NO resulting events");
				}
				if (enactmentResult.getTimerEvents().size() == 0) {
					if (DebugLog.TRACE_INF)
						dLog.prn("NO resulting timer events");
				}
				if (enactmentResult.getNotificationEvents().size() == 0) {
					if (DebugLog.TRACE_INF)
						dLog.prn("NO resulting notifications");
				}
			}
			
			//create VM events if vAnalyticsServerName configured
			if (BaseSystemEnvironment.vAnalyticsServerName != null
					&& BaseSystemEnvironment.vAnalyticsServerName.trim().length() > 0) {

				ProcessDefinitionER processDefinitionER = LookupService.getProcessDefinition(procInst.getProcDefId());
				ProcessDefinitionStruct procDefStruct = processDefinitionER.getAllDetails();
				// VM events are built only when the process definition's state is 1. Only data set
				// elements flagged as dimension or measure are exposed, as chosen by
				// getExposedFields.
				if (procDefStruct != null && procDefStruct.state == 1) {
					DataSetDefinitionStruct sourceDataSet = dbs.getProcessDataSetDefinition(procInst.getProcDefId());
					//get UDA values
					AVLElement[] avls = procInst.getAllProcessDataSetElements(null);
					//get only UDAs included in VM events from available UDA list
					AVLElement[] exposedFields = getExposedFields(sourceDataSet, avls);

					VMEvent cvEvent = null;
					// When an activity consumed the event, its definition id and type id go into
					// the VM event; process and arrow events pass -1 for both.
					if (actInst != null) {
						cvEvent = EventFactory.createVMEvent(event, exposedFields, procDefStruct.processDefinitionId,
								actInst.getActivityDefinitionId(), actInst.getTypeId());
					} else {
						cvEvent = EventFactory.createVMEvent(event, exposedFields, procDefStruct.processDefinitionId,
								-1L, -1L);
					}
					if (cvEvent != null) {
						if (DebugLog.TRACE_INF)
							dLog.prn("CVEvent : " + cvEvent.getXMLString());
						enactmentResult.addVmEvent(cvEvent);

					}
				}
			}// end of VM events creation

		} catch (Exception e) {
			// Wraps every failure as 10456, even one that is already a ServerOperationFailed. The
			// finally block only drops the local reference.
			ServerOperationFailed sof = new ServerOperationFailed(10456, e);
			dLog.prnEx(sof, "handleEvent(): ");
			throw sof;
		} finally {
			procInst = null;
		}

		dLog.prn(2, "handleEvent(): Completed");
		return enactmentResult;
	}

	// --------------------------
	// implementations of process
	// specific methods below
	// --------------------------
	private EventSet start(TWFEvent event, EventSet enactmentResult, DbService dbs) throws ServerOperationFailed {
		// Starts the instance. When the flags report timers, it computes every process timer from
		// the definition, then activates each top-level Start activity inline and sets process
		// state 7. Only after the state is set are the timers registered and one state-change
		// notification added. Every failure is wrapped as 10456.
		TimedEvent[] allTimerEvents = null;
		TimerInstanceStruct[] timerStruct = null;
		ProcessInstanceER procInst = null;
		ProcessDefinitionStruct procDefStruct = null;

		procInst = event.getProcInst();
		long piFlags = 0;

		try {
			// The activity id -1 passed here builds a context for the process itself; it is used
			// only as the context argument of resolveTimerTime.
			ServerEnactmentContext sec = new ServerEnactmentContextImpl(procInst, -1L);

			// ** TIMERS
			piFlags = procInst.getFlags();
			if (ProcessFlags.hasTimers(piFlags)) {
				ProcessDefinitionER processDefinitionER = LookupService.getProcessDefinition(procInst.getProcDefId());
				procDefStruct = processDefinitionER.getAllDetails();
				DataSetDefinitionStruct sourceDataSet = dbs
						.getProcessDataSetDefinition(procInst.getProcDefId());
				DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
				String[] eleNames = new String[sourceDataSetElems.length];

				for (int k = 0; k < eleNames.length; k++) {
					eleNames[k] = sourceDataSetElems[k].name;
				}

				NameValueStruct[] avl = procInst.getProcessDataSetElements(eleNames);

				// Both arrays get one slot per timer definition, so allTimerEvents[j] and
				// timerStruct[j] describe the same definition j.
				allTimerEvents = new TimedEvent[procDefStruct.timerDefinitions.length];
				timerStruct = new TimerInstanceStruct[procDefStruct.timerDefinitions.length];

				for (int j = 0; j < procDefStruct.timerDefinitions.length; j++) {

					ProcessTimerType tt = (ProcessTimerType) TimerEngine.timerTypes.get(new Long(
							TimerTypeEnum.ProcessTimer.value()));
					TimedEvent tEvt = tt.resolveTimerTime(procDefStruct.timerDefinitions[j], avl, sec);
					tEvt.timerInstanceId = LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance);
					tEvt.timerDefinitionId = procDefStruct.timerDefinitions[j].timerDefinitionId;
					tEvt.eventType = "__TimerEvent";
					tEvt.eventData = com.belnonex.iflow.server.impl.metamodel.WFElement.DEFAULT_BINARY_DATA;
					tEvt.producerType = com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_PROCESS;
					tEvt.producerId = event.getProcessInstanceId();
					tEvt.consumerType = com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_TIMERTYPE;
					tEvt.consumerId = tEvt.timerInstanceId;
					tEvt.isHandled = 0;
					tEvt.timestamp = (new Date()).getTime();
					tEvt.responsible = (new Long(event.getProcessInstanceId())).toString();
					tEvt.processInstanceId = event.getProcessInstanceId();

					// updateDBObject yields the struct form that is appended to the instance. The
					// TimedEvent itself is only passed to TimerEngine.createEvent after the
					// process state is set.
					TimerInstanceStruct tis = tEvt.updateDBObject();
					// A due-date timer also copies its resolved realTimeInMillis into the
					// instance's dueDateExpirationTime.
					if (procDefStruct.timerDefinitions[j].isDueDate) {
						procInst.getAllDetails(null).dueDateExpirationTime = tEvt.realTimeInMillis;
					}

					allTimerEvents[j] = tEvt;
					timerStruct[j] = tis;

				}
			} // END timers

			// The analytics start event is created before any Start activity runs, so analytics
			// sees the start even if activation later fails.
			AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
			analyticEventLstnr.createProcessStartedEvent(dbs, event, procInst);

			Vector eventsToPost = new Vector();

			ActivityInstanceStruct[] ais = procInst.getActivities();
			for (int i = 0; i < ais.length; i++) {
				// Only Start activities (type 0) without a parent activity (parent id -1) are
				// activated; nested Start activities are left to their parents. Each one gets its
				// own __Activate event with event code 1, carrying the caller's responsible and
				// transaction flag.
				if (ais[i].getTypeId() == 0 && ais[i].getParentActInstanceId() == -1) {
					TWFEvent evt = new TWFEvent();
					evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
					evt.setEventType("__Activate");
					evt.setEventCode(1);
					evt.setEventData(com.belnonex.iflow.server.impl.metamodel.WFElement.DEFAULT_BINARY_DATA);
					evt.setTimeStamp((new Date()).getTime());
					evt.setResponsible(event.getResponsible());
					evt.setIsHandled(0);
					evt.setProducerType(com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_PROCESS);
					evt.setProducerId(event.getProcessInstanceId());

					evt.setConsumerType(com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_ACTIVITY);
					evt.setConsumerId(ais[i].getActivityInstanceId());
					evt.setProcessInstanceId(event.getProcessInstanceId());
					evt.setProcInst(event.getProcInst());
					evt.setApplicationContainerId(event.getApplicationContainerId());
					evt.setInTxn(ais[i].isInTxn());

					// A fresh Start handler handles the activation instead of the one in
					// activityTypes. Its history row is written only after handling, already
					// marked handled (1).
					ActivityType tmpActType = new Start("Start", 0, "Start", false, false, false);
					EventSet tmpResult = tmpActType.handleEvent(evt, dbs);
					enactmentResult.addModifiedIds(WFElement.METATYPE_ACTIVITY, new Long(evt.getConsumerId()));
					// Merges the Start handler's enactment events, notifications and modified
					// activity and arrow ids into the running result.
					enactmentResult = upDateEventSet(enactmentResult, tmpResult);

					evt.setIsHandled(1);
					evt.updateDBObj();
					dbs.createHistory(evt.getDBObj());
				}
			}
			event.setIsHandled(1);

			// State 7 is also the process state that a __Resume restores in changeProcessState.
			procInst.setProcessState(7);
			// The timer arrays stay null when the flags report no timers, so nothing is appended
			// or scheduled in that case.
			if (timerStruct != null && timerStruct.length > 0) {
				procInst.appendProcessTimerInstances(timerStruct);
			}

			if (allTimerEvents != null) {
				for (int i = 0; i < allTimerEvents.length; i++) {
					TimerInstanceStruct tmpTimerStruct = TimerEngine.createEvent(allTimerEvents[i], dbs);
					enactmentResult.addTimerEvent(tmpTimerStruct);
				}
			}

			int newEventsCount = eventsToPost.size();
			if (newEventsCount > 0) {
				for (int i = 0; i < newEventsCount; i++) {
					enactmentResult.addEnactmentEvent((TWFEvent) eventsToPost.elementAt(i));
				}
			}

			// One state-change notification per start; procInstState is read back from the
			// instance, so it reflects the state just set.
			PINotificationData nd = new PINotificationData();
			nd.eventType = NotificationTypeEnum.StateChange.value();
			nd.eventClass = NotificationClassEnum.ProcessInstance.value();
			nd.procInstId = procInst.getTWFElementId();
			nd.procInstLabel = procInst.getLabel();
			nd.procInstOwner = procInst.getCommaSeparatedOwners();
			nd.procInstState = (int) procInst.getState();
			nd.procInstInitiator = procInst.getInitiator();
			nd.priority = procInst.getPriority();
			nd.applicationContainerId = procInst.getApplicationContainerId();
			nd.tenantId = procInst.getTenantId();
			nd.processTypeId = (int) procInst.getTypeId();
			enactmentResult.addNotificationEvent(nd);

            return enactmentResult;
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "start(): ");
            throw sof;
        }
    }

    /**
     * Every __Close variant ends the process with state 8, the value for which endProcess posts
     * __Complete to a local parent.
     */
    private EventSet close(TWFEvent event, EventSet enactmentResult, DbService dbs) throws ServerOperationFailed {
        return endProcess(event, enactmentResult, 8, dbs);

	}

	/**
	 * Aborts the instance and, breadth first, every subprocess held by one of its state-4
	 * activities. Open activities become 6 and lose their work items with delete notifications.
	 * Timers are marked ignored and each process gets state 11. Children are locked while changed,
	 * saved, have their SQ notifications copied and are unlocked. Notifications and posted events
	 * reach the EventSet only after every level succeeds.
	 */
	private EventSet abort(TWFEvent event, EventSet enactmentResult, DbService dbs) throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("abort(event) : " + event.getEventType());

		ProcessInstanceER procInst = null;
		ProcessInstanceER subProcInst = null;
		boolean childLocked = false;

		try {
			int activityEndState = 6;
			int processEndState = 11;

			Vector notificationsToSend = new Vector();
			Vector eventsToPost = new Vector();
			procInst = event.getProcInst();
			// processesToAbort holds the current level; tempProcessesToAbort collects the
			// subprocesses found on it and becomes the next level.
			Vector processesToAbort = new Vector();
			processesToAbort.addElement(procInst);
			ProcessInstanceER mainProcInst = procInst;
			Vector tempProcessesToAbort;

			// Process abortion of current process and its subprocesses in a
			// breadth first search manner
			while (processesToAbort.size() > 0) {
				tempProcessesToAbort = new Vector();
				for (int j = 0; j < processesToAbort.size(); j++) {
					subProcInst = (ProcessInstanceER) processesToAbort.elementAt(j);

					// lock child processes for enactment
					if ((subProcInst != mainProcInst)
							&& (!subProcInst.lockForEnactment())) {
						throw new ServerOperationFailed(10040,
								"lock for enactment");

					}
					// childLocked tells the finally block to unlock the current child if an
					// exception leaves it locked.
					childLocked = (subProcInst != mainProcInst);

					// remove all WorkItems of the process instance
					dbs.deleteWorkItemsForProcessInstance(subProcInst.getTWFElementId(),
							25);
					WINotificationData nd = null;
					AINotificationData aind = null;
					ActivityInstanceStruct actInst = null;
					String[] responsibles = null;

					ActivityInstanceStruct[] ais = subProcInst.getActivities();
					for (int i = 0; i < ais.length; i++) {
						// Activities in state 5 or 6 are left alone. Every other activity,
						// including one in state 0, is set to activityEndState 6.
						actInst = ais[i];
						// end all activities but completed and failed
						if ((actInst.getState() == 5)
								|| (actInst.getState() == 6)) {
							continue;
						}
						// A state-4 activity with a positive subprocess id queues that subprocess
						// for the next level; a lookup that returns null raises 10074.
						if (actInst.getState() == 4) {
							long subProcInstId = actInst.getSubProcessInstanceId();
							if (subProcInstId > 0) {
								if (DebugLog.TRACE_INF)
									dLog.prn("Found subproc : " + subProcInstId);


								ProcessInstanceER subProcInst1 = null;
								subProcInst1 = LookupService.getProcessInstance(subProcInstId);
								if (subProcInst1 == null) {
									throw new ServerOperationFailed(
											10074, "subProcess");
								}
								tempProcessesToAbort.addElement(subProcInst1);
								subProcInst1 = null;
							}
						}
						// The new state is written both to the cached instance and straight to the
						// database row.
						subProcInst.setActivityState(actInst.getActivityInstanceId(), activityEndState);

						dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, actInst.getActivityInstanceId(),
								activityEndState);

						aind = new AINotificationData();
						aind.eventType = NotificationTypeEnum.StateChange.value();
						aind.eventClass = NotificationClassEnum.ActivityInstance.value();
						aind.activityInstanceId = actInst.getActivityInstanceId();
						aind.processInstanceId = actInst.getProcessInstanceId();
						aind.activityInstanceState = activityEndState;
						aind.applicationContainerId = subProcInst.getApplicationContainerId();
						aind.tenantId = subProcInst.getTenantId();
						notificationsToSend.addElement(aind);

						// A null responsibles array stops the abort with 10018, while an empty
						// array just yields no work-item notifications.
						if ((responsibles = dbs.getActivityResponsibles(actInst.getActivityInstanceId())) == null) {
							throw new ServerOperationFailed(10018,
									"Activity Responsibles");
						}

						for (int k = 0; k < responsibles.length; k++) {
							WorkItemStruct wiStruct = dbs.getWorkItem(actInst.getActivityInstanceId(),
									responsibles[k]);
							dbs.deleteWorkItem(actInst.getActivityInstanceId(), responsibles[k]);

							nd = new WINotificationData();
							nd.eventType = NotificationTypeEnum.Delete.value();
							nd.eventClass = NotificationClassEnum.WorkItem.value();
							nd.activityInstanceId = actInst.getActivityInstanceId();
							nd.processInstanceId = actInst.getProcessInstanceId();
							nd.workItemId = wiStruct.workItemId;
							nd.activityLabel = actInst.getActivityLabel();
							nd.processInstanceLabel = subProcInst.getLabel();
							nd.processInstanceTitle = subProcInst.getTitle();
							nd.responsible = responsibles[k];
							nd.templateIdentifier = wiStruct.templateIdentifier;
							nd.processDefinitionLabel = wiStruct.processDefinitionLabel;
							nd.priority = subProcInst.getPriority();
							nd.applicationcontainerId = subProcInst.getApplicationContainerId();
							nd.tenantId = subProcInst.getTenantId();
							nd.processTypeId = (int) subProcInst.getTypeId();
							notificationsToSend.addElement(nd);
						}
						// Activity timers are marked ignored only when the activity flags report
						// timers. Process timers below are always passed, since
						// markActiveTimersAsIgnored accepts a null array.
						if (ActivityFlags.hasTimers(actInst.getFlags())) {
							markActiveTimersAsIgnored(actInst);
						}
					}

					event.setIsHandled(1);

					// ** TIMERS
					ProcessInstanceStruct piStruct = subProcInst.getAllDetails(null);
					markActiveTimersAsIgnored(piStruct.timers);

					// The closed time is taken after the process state is set; both apply to each
					// process in the traversal, main or child.
					subProcInst.setProcessState(processEndState);
					subProcInst.setClosedTime(System.currentTimeMillis());

					PINotificationData nd1 = new PINotificationData();
					nd1.eventType = NotificationTypeEnum.StateChange.value();
					nd1.eventClass = NotificationClassEnum.ProcessInstance.value();
					nd1.procInstId = subProcInst.getTWFElementId();
					nd1.procInstLabel = subProcInst.getLabel();
					nd1.procInstOwner = subProcInst.getCommaSeparatedOwners();
					nd1.procInstState = (int) subProcInst.getState();
					nd1.procInstInitiator = subProcInst.getInitiator();
					nd1.priority = subProcInst.getPriority();
					nd1.applicationContainerId = subProcInst.getApplicationContainerId();
					nd1.tenantId = subProcInst.getTenantId();
					nd1.processTypeId = (int) subProcInst.getTypeId();
					notificationsToSend.addElement(nd1);

					// Only children go through updateForEnactment, SQ notification copying and
					// unlocking here. Clearing childLocked keeps the finally block from unlocking
					// them a second time.
					if (subProcInst != mainProcInst) {
						subProcInst.updateForEnactment();
						copySQNotification(subProcInst, enactmentResult, notificationsToSend);
						subProcInst.unlockForEnactment();
						childLocked = false;
					}
					
					// parentId >= 0 marks a process with a parent. A failed parent lookup is only
					// logged as 10114 and then no event is posted. The posted event names the
					// original event's process as producer, even when the aborting process is a
					// child further down.
					if (subProcInst.getParentId() >= 0) {
						ProcessInstanceER parentProcInst = null;

						try {
							parentProcInst = LookupService.getProcessInstance(subProcInst.getParentId());
						} catch (Exception e) {
							ServerOperationFailed sof = new ServerOperationFailed(
									10114, e);
							dLog.prn(1, sof);
						}

						if (parentProcInst != null) {
							// post completion or subprocessAbort event to
							// parent process
							TWFEvent evt = new TWFEvent();
							evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
							// processEndState is fixed at 11 in this method, so this branch always
							// posts __SubProcessAbort.
							if (processEndState == 8) {
								evt.setEventType("__Complete");
							} else {
								evt.setEventType("__SubProcessAbort");
							}
							evt.setEventCode(0);
							evt.setEventData(com.belnonex.iflow.server.impl.metamodel.WFElement.DEFAULT_BINARY_DATA);
							evt.setTimeStamp((new Date()).getTime());
							evt.setResponsible(event.getResponsible());
							evt.setIsHandled(0);
							evt.setProducerType(com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_PROCESS);
							evt.setProducerId(event.getProcessInstanceId());

							evt.setConsumerType(com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_PROCESS);
							evt.setConsumerId(subProcInst.getParentId());
							evt.setProcessInstanceId(subProcInst.getParentId());
							evt.setApplicationContainerId(subProcInst.getApplicationContainerId());
							evt.updateDBObj();
							dbs.createHistory(evt.getDBObj());
							eventsToPost.addElement(evt);
						}
					}
				} // for j
				// The loop ends once a level finds no subprocesses to queue.
				processesToAbort = tempProcessesToAbort;
			}// while

			if (notificationsToSend.size() > 0) {
				enactmentResult.addNotificationEvents(notificationsToSend);
			}

			int newEventsCount = eventsToPost.size();
			if (newEventsCount > 0) {
				for (int k = 0; k < eventsToPost.size(); k++) {
					enactmentResult.addEnactmentEvent((TWFEvent) eventsToPost.elementAt(k));
				}
			}

			// Analytics is told only about the main process, after every level has been handled.
			AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
			analyticEventLstnr.createProcessAbortedEvent(dbs, event, procInst);

        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "abort(): ");
            throw sof;
        } finally {
            // Covers an exception thrown while a child was locked; an unlock failure here is only
            // logged so that the original exception still propagates.
            if (childLocked) {
                try {
                    subProcInst.unlockForEnactment();
                } catch (Exception ue) {
                    dLog.prn(1, "abort(): " + ue);
                }
            }
            procInst = null;
        }

        return enactmentResult;

	}

	/**
	 * Forwards the end of a child process to the parent activity waiting on it. The activity is
	 * the one in state 4 whose subprocess id equals the event's producer id. Its type handler
	 * receives a new __Complete or __SubProcessAbort event, and that handler's EventSet replaces
	 * enactmentResult.
	 */
	private EventSet handleSubProcessCloseEvent(TWFEvent event, EventSet enactmentResult, DbService dbs, boolean aborted)
			throws ServerOperationFailed {

		ProcessInstanceER procInst = null;
		try {
			procInst = event.getProcInst();

			// The subprocess id is re-read from the database for each state-4 candidate rather
			// than taken from the cached activity list.
			long subProcActId = -1;
			ActivityInstanceStruct[] ais = procInst.getActivities();
			for (int i = 0; i < ais.length; i++) {
				ActivityInstanceStruct actInstStruct = ais[i];
				if (actInstStruct.getState() == 4) {
					actInstStruct = dbs.getActivityInstance(actInstStruct.getActivityInstanceId());
					if (actInstStruct.getSubProcessInstanceId() == event.getProducerId()) {
						subProcActId = actInstStruct.getActivityInstanceId();
						break;
					}
				}
			}

			ActivityInstanceStruct actInst = null;
			ActivityType actType = null;

			// No matching activity: the incoming event's current isHandled value is written to its
			// history row and the EventSet is returned unchanged.
			if (subProcActId < 0) {
				updatePFHandledInEventHistory(event, event.getIsHandled(), "subProcId < 0", dbs);
				return enactmentResult;
			}

			// SubProcess activity found. Create a close event for it.
			TWFEvent evt = new TWFEvent();
			String errorMsg = "Did not find activity in process instance, Id : " + subProcActId;
			actInst = procInst.getActivityInstance(subProcActId);

			errorMsg = "Did not find activity definition";
			if ((actType = (ActivityType) activityTypes.get(new Long(actInst.getTypeId()))) == null) {
				throw new ServerOperationFailed(10073,
						"activity type");
			}

			errorMsg = "Failed to get History Id value";
			evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
			errorMsg = "Sub-Process activity failed to handle event";
			if (aborted) {
				evt.setEventType("__SubProcessAbort");
			} else {
				evt.setEventType("__Complete");
			}
			evt.setEventCode(0);
			evt.setEventData(com.belnonex.iflow.server.impl.metamodel.WFElement.DEFAULT_BINARY_DATA);
			evt.setTimeStamp((new Date()).getTime());
			evt.setResponsible(event.getResponsible());
			evt.setIsHandled(0);
			evt.setProducerType(com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_PROCESS);
			// The forwarded event names this process (the incoming consumer) as producer and the
			// found activity as consumer. Its history row is created before the handler runs.
			evt.setProducerId(event.getConsumerId());

			evt.setConsumerType(com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_ACTIVITY);
			evt.setConsumerId(subProcActId);
			evt.setProcessInstanceId(event.getConsumerId());
			evt.setApplicationContainerId(event.getProcInst().getApplicationContainerId());
			evt.updateDBObj();
			dbs.createHistory(evt.getDBObj());

			evt.setProcInst(event.getProcInst());
			// After handling, the forwarded event's own isHandled value is written to its history
			// row; the incoming event's row is not touched on this path.
			enactmentResult = actType.handleEvent(evt, dbs);

			errorMsg = "Could not update history for event";
			updatePFHandledInEventHistory(evt, evt.getIsHandled(), errorMsg, dbs);
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "handleSubProcessCloseEvent(): ");
            throw sof;
        } finally {
            procInst = null;
        }

        return enactmentResult;

	}

	/**
	 * suspend and resume share changeProcessState. The analytics event follows only if the state
	 * change returns normally, because an exception skips it.
	 */
	private EventSet suspend(TWFEvent event, EventSet enactmentResult, DbService dbs) throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("suspend(), processInstanceId : " + event.getProcessInstanceId());
        EventSet eventSet = changeProcessState(event, enactmentResult, dbs);
        AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(event.getProcInst()
                .getTenantId());
        analyticEventLstnr.createProcessSuspendedEvent(dbs, event);
        return eventSet;
    }

	private EventSet resume(TWFEvent event, EventSet enactmentResult, DbService dbs) throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("resume(), processInstanceId : " + event.getProcessInstanceId());
        EventSet eventSet = changeProcessState(event, enactmentResult, dbs);
        AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(event.getProcInst()
                .getTenantId());
        analyticEventLstnr.createProcessResumedEvent(dbs, event);
        return eventSet;

	}

	// handles __Terminate, __Suspend and __Resume events by changing the state
	// of the process, its activities, work items and subprocesses
	public EventSet changeProcessState(TWFEvent event, EventSet enactmentResult, DbService dbs)
			throws ServerOperationFailed {
		// Target states depend on the event type. __Resume gives process 7, running activities 3,
		// subprocess and compound activities 4, compound work items 12, other work items 3 and
		// error activities 0. __Suspend gives process 12, activities 11 and work items 14, leaving
		// error activities at -1. __Terminate matches suspend except for process 10 and error
		// activities 10, and it treats the event's consumer as the error activity. Any other type
		// leaves every target at -1.
		dLog.prn(2, "changeProcessState(event : " + event.getEventType() + "): Started");

		ProcessInstanceER procInst = null;

		int newProcessState = -1;
		int newRunningActivityState = -1;
		int newWorkItemState = -1;
		int newSubProcessActivityState = -1;
		int newErrorActivityState = -1;
		int newCompoundActivityState = -1;
		int newCompoundWIState = -1;
		int newActWIState = -1;

		long errorActivityInsId = -1L;

		if (event.getEventType().equals("__Resume")) {
			newProcessState = 7;
			newRunningActivityState = 3;
			newActWIState = 3;
			newSubProcessActivityState = 4;
			// new compound activity state
			newCompoundActivityState = 4;
			newCompoundWIState = 12;

			newErrorActivityState = 0;

		} else if (event.getEventType().equals("__Suspend")) {
			newProcessState = 12;
			newRunningActivityState = 11;
			newActWIState = 14;
			newSubProcessActivityState = 11;

			// new compound activity state
			newCompoundActivityState = 11;
			newCompoundWIState = 14;

		} else if (event.getEventType().equals("__Terminate")) {
			newProcessState = 10;
			newRunningActivityState = 11;
			newActWIState = 14;
			newSubProcessActivityState = 11;
			newErrorActivityState = 10;
			errorActivityInsId = event.getConsumerId();

			// new compound activity state
			newCompoundActivityState = 11;
			newCompoundWIState = 14;

		}

		Vector notificationsToSend = new Vector();
		Vector eventsToPost = new Vector();
		procInst = event.getProcInst();

		// Handle current process and its subprocesses in
		// a breadth first search manner
		Vector processesToHandle = new Vector();
		processesToHandle.addElement(procInst);
		ProcessInstanceER mainProcInst = event.getProcInst();
		Vector tempProcesses;

		// set once a child process is handled; it is then locked, updated
		// and its SQ notifications are copied
		boolean isChildProcess = false;
		ProcessInstanceER lockedProcInst = null;

		try {
			while (processesToHandle.size() > 0) {
				tempProcesses = new Vector();
				for (int j = 0; j < processesToHandle.size(); j++) {
					procInst = (ProcessInstanceER) processesToHandle.elementAt(j);
					// The main process is matched by element id and is not locked. Each child is
					// locked, remembered in lockedProcInst for the finally block, and switches
					// isChildProcess on.
					if (procInst.getTWFElementId() == mainProcInst.getTWFElementId()) {
						// proceed without locking for parent
					} else {
						if (!procInst.lockForEnactment()) {
							throw new ServerOperationFailed(
									10040,
									"lock process for enactment");
						}
						lockedProcInst = procInst;
						isChildProcess = true;
						// From the first child on, a __Terminate writes 12, the process state
						// __Suspend uses, instead of 10. The main process is handled first, so
						// only it gets 10, and its subprocesses get 12.
						if (newProcessState == 10)
							newProcessState = 12;
					}

					ProcessInstanceStruct procInstStruct = procInst.getAllDetails(null);

					WINotificationData nd = null;
					AINotificationData aind = null;
					ActivityInstanceStruct actInst = null;
					String[] responsibles = null;
					boolean waitChild = false;
					boolean hasChild = false;

					for (int i = 0; i < procInstStruct.activities.length; i++) {
						waitChild = false;
						hasChild = false;

						// An activity in state 10, or the one named by a terminate event, gets
						// newErrorActivityState in both the struct and the instance. All its work
						// items are deleted, with one delete notification per item. For resume and
						// suspend, errorActivityInsId is -1, so only the state-10 test applies.
						if ((procInstStruct.activities[i].getState() == 10)
								|| (procInstStruct.activities[i].getActivityInstanceId() == errorActivityInsId)) {
							procInstStruct.activities[i].setState(newErrorActivityState);

							actInst = procInst.getActivityInstance(procInstStruct.activities[i]
									.getActivityInstanceId());
							if (actInst == null) {
								throw new ServerOperationFailed(
										10015, "activity");
							}
							actInst.setState(newErrorActivityState);
							dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, actInst.getActivityInstanceId(),
									actInst.getState());

							aind = new AINotificationData();
							aind.eventType = NotificationTypeEnum.StateChange.value();
							aind.eventClass = NotificationClassEnum.ActivityInstance.value();
							aind.activityInstanceId = actInst.getActivityInstanceId();
							aind.processInstanceId = actInst.getProcessInstanceId();
							aind.activityInstanceState = actInst.getState();

							aind.applicationContainerId = procInst.getApplicationContainerId();
							aind.tenantId = procInst.getTenantId();
							notificationsToSend.addElement(aind);

							WorkItemStruct[] wiStruct = dbs.getActivityWorkItems(actInst.getActivityInstanceId());
							dbs.deleteActivityWorkItems(actInst.getActivityInstanceId());
							for (int m = 0; m < wiStruct.length; m++) {
								WINotificationData wiNd = new WINotificationData();
								wiNd.eventType = NotificationTypeEnum.Delete.value();
								wiNd.eventClass = NotificationClassEnum.WorkItem.value();
								wiNd.activityInstanceId = wiStruct[m].activityInstanceId;
								wiNd.processInstanceId = wiStruct[m].processInstanceId;
								wiNd.workItemId = wiStruct[m].workItemId;
								wiNd.activityLabel = wiStruct[m].label;
								wiNd.processInstanceLabel = wiStruct[m].processInstanceLabel;
								wiNd.processInstanceTitle = wiStruct[m].processInstanceTitle;
								wiNd.responsible = wiStruct[m].responsible;
								wiNd.priority = wiStruct[m].priority;
								wiNd.applicationcontainerId = wiStruct[m].applicationContainerId;
								wiNd.tenantId = procInst.getTenantId();
								wiNd.processTypeId = (int) procInst.getTypeId();
								notificationsToSend.addElement(wiNd);
							}
						} else if ((procInstStruct.activities[i].getState() == 5)
								|| (procInstStruct.activities[i].getState() == 6)
								|| (procInstStruct.activities[i].getState() == 0)) {
							// Activities in state 5, 6 or 0 are skipped completely: no state
							// write, no notification and no work-item change.
							continue;
						} else if (procInstStruct.activities[i].getSubProcessInstanceId() != -1) {
							// An activity with a subprocess id other than -1 queues that
							// subprocess for the next level and takes newSubProcessActivityState.
							// A subprocess locked for edit stops everything with 10019, and a
							// lookup failure is rethrown with severity 2.
							ProcessInstanceER subProcInst;
							try {
								subProcInst = LookupService.getProcessInstance(procInstStruct.activities[i]
										.getSubProcessInstanceId());
							} catch (ServerOperationFailed fe) {
								fe.severity = 2;
								dLog.prnEx(fe, "changeProcessState(): ");
								throw fe;
							}

							if (subProcInst == null) {
								throw new ServerOperationFailed(10074,
										"subProcess");
							}
							if (subProcInst.isLockedForEdit(null)) {
								throw new ServerOperationFailed(
										10019, "subProcess");
							}

							tempProcesses.addElement(subProcInst);
							procInstStruct.activities[i].setState(newSubProcessActivityState);
							actInst = procInst
									.getActivityInstance(procInstStruct.activities[i].getActivityInstanceId());
							if (actInst == null) {
								throw new ServerOperationFailed(
										10015, "activity");
							}

							actInst.setState(newSubProcessActivityState);
						} else if (procInstStruct.activities[i].getTypeId() == 13L) {
							// Compound activities (type 13) take newCompoundActivityState, and
							// their work items take newCompoundWIState below.
							procInstStruct.activities[i].setState(newCompoundActivityState);

							actInst = procInst
									.getActivityInstance(procInstStruct.activities[i].getActivityInstanceId());
							if (actInst == null) {
								throw new ServerOperationFailed(
										10015);
							}
							actInst.setState(newCompoundActivityState);
						} else {
							actInst = procInst
									.getActivityInstance(procInstStruct.activities[i].getActivityInstanceId());
							if (actInst == null) {
								throw new ServerOperationFailed(
										10015, "activity");
							}
							// On resume, an Activity (type 2) or DynamicActivity (type 14) that
							// has child activities gets 4 instead of 3 when any child is in state
							// 11, 3 or 4. hasChild and waitChild, set only on this path, then
							// choose its work-item state.
							int activityState = newRunningActivityState;
							if (event.getEventType().equals("__Resume")) {
								long type = actInst.getTypeId();
								if ((type == 2L)
										|| (type == 14L)) {

									long myId = actInst.getActivityInstanceId();
									if (hasChild(myId, procInstStruct)) {
										hasChild = true;
										if (hasActiveChild(myId, procInstStruct)) {
											waitChild = true;
											activityState = 4;
										}
									}
								}
							}
							procInstStruct.activities[i].setState(activityState);

							actInst.setState(activityState);
						}

						// Every activity not skipped above, error ones included, gets its state
						// written to the database and one state-change notification, before each
						// responsible's work item is updated.
						dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, actInst.getActivityInstanceId(),
								actInst.getState());

						aind = new AINotificationData();
						aind.eventType = NotificationTypeEnum.StateChange.value();
						aind.eventClass = NotificationClassEnum.ActivityInstance.value();
						aind.activityInstanceId = actInst.getActivityInstanceId();
						aind.processInstanceId = actInst.getProcessInstanceId();
						aind.activityInstanceState = actInst.getState();
						aind.applicationContainerId = procInst.getApplicationContainerId();
						aind.tenantId = procInst.getTenantId();
						notificationsToSend.addElement(aind);

						if ((responsibles = dbs.getActivityResponsibles(actInst.getActivityInstanceId())) == null) {
							throw new ServerOperationFailed(10018,
									"Activity Responsibles");
						}

						for (int k = 0; k < responsibles.length; k++) {
							WorkItemStruct wiStruct = dbs.getWorkItem(actInst.getActivityInstanceId(),
									responsibles[k]);
							// Compound activities use newCompoundWIState. On resume, activities
							// with children use 12 while a child is active and 8 otherwise; all
							// others use newActWIState. Example: suspending an Activity without
							// children sets each of its work items to 14.
							if (actInst.getTypeId() == 13L) {
								newWorkItemState = newCompoundWIState;
							} else {
								if (hasChild) {

									if (waitChild) {
										newWorkItemState = 12;
									} else {
										newWorkItemState = 8;
									}
								} else {
									newWorkItemState = newActWIState;
								}
							}
							dbs.setWorkItemState(wiStruct.workItemId, newWorkItemState);

							nd = new WINotificationData();
							nd.eventType = NotificationTypeEnum.StateChange.value();
							nd.eventClass = NotificationClassEnum.WorkItem.value();
							nd.activityInstanceId = actInst.getActivityInstanceId();
							nd.processInstanceId = actInst.getProcessInstanceId();
							nd.workItemId = wiStruct.workItemId;
							nd.workItemState = newWorkItemState;
							nd.activityLabel = wiStruct.label;
							nd.processInstanceLabel = procInst.getLabel();
							nd.processInstanceTitle = procInst.getTitle();
							nd.responsible = responsibles[k];
							nd.priority = procInst.getPriority();
							nd.applicationcontainerId = procInst.getApplicationContainerId();
							nd.tenantId = procInst.getTenantId();
							nd.processTypeId = (int) procInst.getTypeId();
							notificationsToSend.addElement(nd);
						}

					}

					// procInstStruct.state still holds the old state here. The _ProcessException
					// element is emptied only when the process was in state 10, for example when
					// resuming a terminated process.
					if (procInstStruct.state == 10) {
						NameValueSet nvs = NameValueSet.convertFromByteArray(procInstStruct.dataSet.value);
						if (nvs.get("_ProcessException") != null) {
							nvs.modify("_ProcessException", "", 1);
							procInstStruct.dataSet.value = NameValueSet.convertToByteArray(nvs);
						}
					}

					// The database state is written before the cached instance state; both use the
					// same newProcessState.
					dbs
							.updatePFState(DbObjectTypeEnum.ProcessInstance, procInstStruct.processInstanceId,
									newProcessState);

					// On resume, this process's history rows with isHandled 5 are reset to 0 in
					// the database and then re-posted as enactment events through convertToEvents.
					if (event.getEventType().equals("__Resume")) {
						HistoryStruct[] procEvents = dbs.getProcessHistory(procInstStruct.processInstanceId);
						for (int l = 0; l < procEvents.length; l++) {
							if (procEvents[l].isHandled == 5) {
								dbs.updatePFisHandled(DbObjectTypeEnum.History, procEvents[l].historyId,
										0);
								eventsToPost.addElement(procEvents[l]);
							}
						}
					}

					procInst.setProcessState(newProcessState);

					PINotificationData nd1 = new PINotificationData();
					nd1.eventType = NotificationTypeEnum.StateChange.value();
					nd1.eventClass = NotificationClassEnum.ProcessInstance.value();
					nd1.procInstId = procInst.getTWFElementId();
					nd1.procInstLabel = procInst.getLabel();
					nd1.procInstOwner = procInst.getCommaSeparatedOwners();
					nd1.procInstState = (int) procInst.getState();
					nd1.procInstInitiator = procInst.getInitiator();
					nd1.priority = procInst.getPriority();
					nd1.applicationContainerId = procInst.getApplicationContainerId();
					nd1.tenantId = procInst.getTenantId();
					nd1.processTypeId = (int) procInst.getTypeId();
					notificationsToSend.addElement(nd1);

					// isChildProcess is never reset once set, so every later process in the
					// traversal is saved, has its SQ notifications copied and is unlocked here.
					// Clearing lockedProcInst stops the finally block from unlocking it again.
					if (isChildProcess) {
						procInst.updateForEnactment();
						copySQNotification(procInst, enactmentResult, notificationsToSend);
						procInst.unlockForEnactment();
						lockedProcInst = null;
					}
				}// for j
				processesToHandle = tempProcesses;
			}// while

			event.setIsHandled(1);
			// A history id of -1 marks an event without a history row, such as the one terminate
			// builds, so its handled flag is only set in memory.
			if (!(event.getHistoryId() == -1)) {
				dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
			}

			if (notificationsToSend.size() > 0) {
				enactmentResult.addNotificationEvents(notificationsToSend);
			}

			if (eventsToPost.size() > 0) {
				convertToEvents(eventsToPost, enactmentResult);
			}

		}

		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10456, e);
			dLog.prnEx(sof, "changeProcessState(): ");
			// A ServerOperationFailed is rethrown unchanged so that its code and severity survive,
			// and other exceptions are wrapped as 10456; both are logged as 10456 first.
			if (e instanceof ServerOperationFailed)
				throw (ServerOperationFailed) e;
			else
				throw sof;

		} finally {
			if (lockedProcInst != null) {
				try {
					lockedProcInst.unlockForEnactment();
				} catch (Exception ue) {
					dLog.prn(1, "changeProcessState(): " + ue);
				}
			}
			procInst = null;
		}
		dLog.prn(2, "changeProcessState(): Completed");
		return enactmentResult;
	}

	/**
	 * Copies the collected HistoryStruct entries into an array and wraps each in a new TWFEvent
	 * added to the EventSet, in order. Any element that is not a HistoryStruct makes
	 * Vector.copyInto throw ArrayStoreException.
	 */
	private void convertToEvents(Vector eventsToPost, EventSet enactmentResult) throws Exception {
		HistoryStruct[] expiredStruct = new HistoryStruct[eventsToPost.size()];
		eventsToPost.copyInto(expiredStruct);
		if (expiredStruct != null && expiredStruct.length > 0) {
			int numEvents = expiredStruct.length;
			for (int i = 0; i < numEvents; i++) {
				enactmentResult.addEnactmentEvent(new TWFEvent(expiredStruct[i]));
			}
		}
	}

	/**
	 * Ends the instance with processEndState (8 from close). It deletes the instance's work items,
	 * finishes open activities, asks running subprocesses to abort and tells a remote or local
	 * parent. It then sets the state, notifies, informs analytics and finally marks process timers
	 * ignored. Notifications go straight into enactmentResult, and failures become 10456.
	 */
	private EventSet endProcess(TWFEvent event, EventSet enactmentResult, int processEndState, DbService dbs)
			throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("endProcess(event, processEndState) : " + event.getEventType() + ", " + processEndState);

		ProcessInstanceER procInst = null;
		int activityEndState = 5;
		try {
			procInst = event.getProcInst();

            dbs.deleteWorkItemsForProcessInstance(event.getProcessInstanceId(), 25);

			WINotificationData nd = null;
			AINotificationData aind = null;
			ActivityInstanceStruct actInst = null;
			String[] responsibles = null;
			int aiState = 0;

			// end all active activities
			ActivityInstanceStruct[] ais = procInst.getActivities();
			for (int i = 0; i < ais.length; i++) {
				actInst = ais[i];
				// Activities in state 5, 6 or 0 are left untouched.
				if ((actInst.getState() == 5)
						|| (actInst.getState() == 6)
						|| (actInst.getState() == 0)) {
					continue;
				}

				// For a state-4 activity with a positive subprocess id, abortIfPossible is asked
				// to abort the child. Its returned EventSet becomes the set that the rest of this
				// method adds to.
				if (actInst.getState() == 4) {
					long subProcInstId = actInst.getSubProcessInstanceId();
					if (subProcInstId > 0) {
						ProcessInstanceER subProcInst = null;
						subProcInst = LookupService.getProcessInstance(subProcInstId);
						if (subProcInst == null) {
							throw new ServerOperationFailed(
									10074, "subProcess");
						}
						enactmentResult = subProcInst.abortIfPossible();
					}
				}

				// An activity in state 3 goes back to 0, and every other open activity goes to
				// activityEndState 5. Example: an activity in state 3 gets 0, while one in state 4
				// gets 5.
				aiState = actInst.getState();
				if (aiState == 3) {
					aiState = 0;
				} else {
					aiState = activityEndState;
				}
				procInst.setActivityState(actInst.getActivityInstanceId(), aiState);

				aind = new AINotificationData();
				aind.eventType = NotificationTypeEnum.StateChange.value();
				aind.eventClass = NotificationClassEnum.ActivityInstance.value();
				aind.activityInstanceId = actInst.getActivityInstanceId();
				aind.processInstanceId = actInst.getProcessInstanceId();
				aind.activityInstanceState = aiState;
				aind.applicationContainerId = procInst.getApplicationContainerId();
				aind.tenantId = procInst.getTenantId();
				enactmentResult.addNotificationEvent(aind);

				if ((responsibles = dbs.getActivityResponsibles(actInst.getActivityInstanceId())) == null) {
					throw new ServerOperationFailed(10018,
							"Activity Responsibles");
				}
				for (int j = 0; j < responsibles.length; j++) {
					WorkItemStruct wiStruct = dbs.getWorkItem(actInst.getActivityInstanceId(), responsibles[j]);
					dbs.deleteWorkItem(actInst.getActivityInstanceId(), responsibles[j]);

					nd = new WINotificationData();
					nd.eventType = NotificationTypeEnum.Delete.value();
					nd.eventClass = NotificationClassEnum.WorkItem.value();
					nd.activityInstanceId = actInst.getActivityInstanceId();
					nd.processInstanceId = actInst.getProcessInstanceId();
					nd.workItemId = wiStruct.workItemId;
					nd.activityLabel = actInst.getActivityLabel();
					nd.processInstanceLabel = procInst.getLabel();
					nd.processInstanceTitle = procInst.getTitle();
					nd.responsible = responsibles[j];
					nd.priority = procInst.getPriority();
					nd.templateIdentifier = wiStruct.templateIdentifier;
					nd.processDefinitionLabel = wiStruct.processDefinitionLabel;
					nd.applicationcontainerId = wiStruct.applicationContainerId;
					nd.tenantId = procInst.getTenantId();
					nd.processTypeId = (int) procInst.getTypeId();
					enactmentResult.addNotificationEvent(nd);
				}
				if (ActivityFlags.hasTimers(actInst.getFlags())) {
					markActiveTimersAsIgnored(actInst);
				}
			}// --- end for

			event.setIsHandled(1);

			ProcessInstanceStruct procInstStruct = procInst.getAllDetails(null);

			// is this a remote sub-process instance closing
			if ((procInstStruct.parentProcessURI != null) && (procInstStruct.parentProcessURI.trim().length() != 0)) {
				// Each comma-separated URI is notified in turn. swap: and asap: URIs are sent with
				// their five-character scheme prefix stripped, and tokens with any other prefix
				// are ignored. When this branch runs, the local parentId branch is skipped.
				StringTokenizer st = new StringTokenizer(procInstStruct.parentProcessURI, ",");
				while (st.hasMoreTokens()) {
					String uri = st.nextToken();
					dLog.prn(1, "Observer URI = " + uri);

					long tenantId = procInstStruct.tenantId;
					// The linkage user name is looked up for the instance's tenant for each token;
					// the senders fetch the matching password themselves.
					String tenantSwapLinkageUser = TenantEnvironment.getSwapLinkageUserName(tenantId);

					if (uri.startsWith("swap:")) {
						sendSwapComplete(uri.substring(5), procInstStruct, procInst, event, dbs,
								tenantSwapLinkageUser);
					} else if (uri.startsWith("asap:")) {
						ProcessDefinitionER procDef = LookupService.getProcessDefinition(procInstStruct.processDefinitionId);
						sendAsapComplete(uri.substring(5), procInstStruct, procInst, procDef, event, dbs,
								tenantSwapLinkageUser);
					}
				}
			}
			else if (procInst.getParentId() >= 0) {
				// A local parent is notified only if its lookup succeeds. A failure is logged as
				// 19025 and the process still ends.
				boolean sendCloseEvt = false;
				try {
					LookupService.getProcessInstance(procInst.getParentId());
					sendCloseEvt = true;
				} catch (Exception ex) {
					sendCloseEvt = false;
					ServerOperationFailed sof = new ServerOperationFailed(
							19025, ex);
					dLog.prn(1, sof);
				}
				if (sendCloseEvt) {
					TWFEvent evt = new TWFEvent();
					evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
					// processEndState 8 posts __Complete and any other value posts
					// __SubProcessAbort. The parent's handleEvent routes both to
					// handleSubProcessCloseEvent.
					if (processEndState == 8) {
						evt.setEventType("__Complete");
					} else {
						evt.setEventType("__SubProcessAbort");
					}
					evt.setEventCode(0);
					evt.setEventData(com.belnonex.iflow.server.impl.metamodel.WFElement.DEFAULT_BINARY_DATA);
					evt.setTimeStamp((new Date()).getTime());
					evt.setResponsible(event.getResponsible());
					evt.setIsHandled(0);
					evt.setProducerType(com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_PROCESS);
					evt.setProducerId(event.getProcessInstanceId());

					evt.setConsumerType(com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_PROCESS);
					evt.setConsumerId(procInst.getParentId());
					evt.setProcessInstanceId(procInst.getParentId());
					evt.setApplicationContainerId(procInst.getApplicationContainerId());
					evt.updateDBObj();
					dbs.createHistory(evt.getDBObj());
					enactmentResult.addEnactmentEvent(evt);
				}
			}

			// The state is set after the parents are notified, so a failing remote send leaves the
			// process state unchanged and surfaces as 10456.
			procInst.setProcessState(processEndState);

			PINotificationData nd1 = new PINotificationData();
			nd1.eventType = NotificationTypeEnum.StateChange.value();
			nd1.eventClass = NotificationClassEnum.ProcessInstance.value();
			nd1.procInstId = procInst.getTWFElementId();
			nd1.procInstLabel = procInst.getLabel();
			nd1.procInstOwner = procInst.getCommaSeparatedOwners();
			nd1.procInstState = (int) procInst.getState();
			nd1.procInstInitiator = procInst.getInitiator();
			nd1.priority = procInst.getPriority();
			nd1.applicationContainerId = procInstStruct.applicationContainerId;
			nd1.tenantId = procInst.getTenantId();
			nd1.processTypeId = (int) procInst.getTypeId();
			enactmentResult.addNotificationEvent(nd1);

			AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
			analyticEventLstnr.createProcessClosedEvent(dbs, event, procInst);

			// ** TIMERS
			long procId = -1L;

			procId = procInst.getTWFElementId();
			// Process timers are marked ignored only for an id of 0 or more whose flags report
			// timers.
			if ((procId >= 0) && ProcessFlags.hasTimers(procInst.getFlags())) {
				markActiveTimersAsIgnored(procInstStruct.timers);
			}
		}

		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10456, e);
			dLog.prnEx(sof, "endProcess(): ");
			throw sof;

		} finally {
			procInst = null;
		}
		return enactmentResult;
	}

	/**
	 * Builds a CompletedRq request whose InstanceKey is this instance's address. It adds one
	 * ResultData child per data item of the definition's data set and an _Option element with the
	 * exit node name, then sends it with the tenant's linkage credentials. Any failure becomes
	 * 10093, with the URI and user as parameters 0 and 1.
	 */
	private void sendAsapComplete(String uri, ProcessInstanceStruct procInstStruct, ProcessInstanceER procInst,
			ProcessDefinitionER procDef, TWFEvent event, DbService dbs, String tenantSwapLinkageUser)
			throws ServerOperationFailed {
		try {
			Document doc = DOMUtils.createDocument();

			long tenantId = procInstStruct.tenantId;
			String baseUrl = BaseSystemEnvironment.vServerBaseURL;

			String tenantName = dbs.getTenant(tenantId).getName();
			ApplicationStateCacheIntf appStateCache = ApplicationStateCache.getInstance();
			// The instance address is built from the server base URL, the tenant name, the
			// application id of the instance's application container and the instance id.
			String applicationId = appStateCache.getApplicationIDForApplicationContainer(procInstStruct.applicationContainerId);
			String senderUri = WfxmlAddressUtil.getProcessInstanceAddress(baseUrl, tenantName, applicationId,
					procInstStruct.processInstanceId);
			Element bodyTag = AsapUtils.makeRequestSkeleton(doc, senderUri, uri);
			Element completedRqTag = doc.createElementNS(asapUri, asapPrefix + "CompletedRq");
			bodyTag.appendChild(completedRqTag);
			Element instanceKeyTag = doc.createElement(asapPrefix + "InstanceKey");
			instanceKeyTag.appendChild(doc.createTextNode(senderUri));
			completedRqTag.appendChild(instanceKeyTag);
			// Get the latest process map
			ProcessDefinitionStruct pds = procDef.getAllDetails();
			String rdsUri = WfxmlAddressUtil.getContextDataSchemaAddress(baseUrl, tenantName, applicationId,
					pds.processDefinitionId);
			Element resultDataTag = doc.createElement(asapPrefix + "ResultData");
			resultDataTag.setAttribute(iflowNSattr, rdsUri);
			completedRqTag.appendChild(resultDataTag);
			DataSetDefinitionElementStruct[] planDataItems = pds.dataset.elements;
			AVLElement[] piDataItems = procInst.getAllProcessDataSetElements(null);
			// match instance data items to plan data items by id
			for (int i = 0; i < planDataItems.length; i++) {
				// Instance values are matched to definition items by id, not by name, and each
				// becomes an element named after that id under the pd prefix.
				String dataItemId = planDataItems[i].id;
				AVLElement dataItem = null;
				for (int j = 0; j < piDataItems.length; j++) {
					if (piDataItems[j].id.equals(dataItemId)) {
						dataItem = piDataItems[j];
						break;
					}
				}
				Element dataItemTag = doc.createElement(iflowNSPrefix + dataItemId);
				String dataItemValue = dataItem.ve.value;
				// Values whose type is 9 go through convIflowDateToXsdDate before being written;
				// all other types are written as stored.
				if (dataItem.ve.type == 9) {
					dataItemValue = AsapUtils.convIflowDateToXsdDate(dataItemValue);
				}
				dataItemTag.appendChild(doc.createTextNode(dataItemValue));
				resultDataTag.appendChild(dataItemTag);
			}
			// The exit node name is the text after the first colon of the event type. Example:
			// __Close:Done gives index 7 and name Done. A plain __Close, or __Close: with nothing
			// after the colon, fails with 18106, which the catch rewraps as 10093.
			int exitNodeNameIndex = event.getEventType().indexOf(":");
			if (exitNodeNameIndex < 0 || event.getEventType().length() < exitNodeNameIndex + 2) {
				ServerOperationFailed sof = new ServerOperationFailed(
						18106,
						"Process end event missing exit node name");
				dLog.prnEx(sof, "sendSubProcessComplete(): ");
				throw sof;
			}
			String exitNodeName = event.getEventType().substring(exitNodeNameIndex + 1);
			Element optionTag = doc.createElement(iflowNSPrefix + "_Option");
			optionTag.appendChild(doc.createTextNode(exitNodeName));
			resultDataTag.appendChild(optionTag);
			AsapUtils.sendRequestGetResponse(doc, uri, tenantSwapLinkageUser,
					TenantEnvironment.getSwapLinkagePassword(tenantId));
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10093, e);
            sof.setParam(0, uri);
            sof.setParam(1, tenantSwapLinkageUser);
            dLog.prnEx(sof, "sendSubProcessComplete(): ");
            throw sof;
        }
        
    }

    /**
     * Sends a swap document over an HttpURLConnection. It carries method COMPLETE, the label,
     * description and priority, custom attributes, result data and the exit option. It then parses
     * the reply, and an exception element there becomes a thrown error. Any failure becomes 10093,
     * with the instance's parentProcessURI and the user as parameters.
     */
    private void sendSwapComplete(String uri, ProcessInstanceStruct procInstStruct, ProcessInstanceER procInst,
            TWFEvent event, DbService dbs, String tenantSwapLinkageUser) throws ServerOperationFailed {
		HttpURLConnection conn = null;
		InputStream respStream = null;
		try {

			// The tenant id for the password comes from the process definition details, while the
			// user name was looked up by the caller.
			long tenantId = procInst.getProcessDefinitionDetails().tenantId;
			conn = AsapUtils.createConnection(uri, tenantSwapLinkageUser, TenantEnvironment.getSwapLinkagePassword(tenantId));
			Document doc = DOMUtils.createDocument();
			Element swapTag = doc.createElement("swap");
			doc.appendChild(swapTag);
			Element methodTag = doc.createElement("method");
			methodTag.appendChild(doc.createTextNode("COMPLETE"));
			swapTag.appendChild(methodTag);
			Element processInfoTag = doc.createElement("processInfo");
			swapTag.appendChild(processInfoTag);
			Element subjectTag = doc.createElement("subject");
			subjectTag.appendChild(doc.createTextNode(procInstStruct.label));
			processInfoTag.appendChild(subjectTag);
			Element descriptionTag = doc.createElement("description");
			descriptionTag.appendChild(doc.createTextNode(procInstStruct.description));
			processInfoTag.appendChild(descriptionTag);
			Element priorityTag = doc.createElement("priority");
			String strPriority = new Integer(procInstStruct.priority).toString();
			priorityTag.appendChild(doc.createTextNode(strPriority));
			processInfoTag.appendChild(priorityTag);
			Element resultDataTag = doc.createElement("resultData");
			swapTag.appendChild(resultDataTag);
			AVLElement[] nvs = procInst.getAllProcessDataSetElements(null);

			for (int i = 0; i < nvs.length; i++) {
				// custom attr
				if ((nvs[i].name.startsWith("_custom"))) {
					// Names starting with _custom go into processInfo with the leading underscore
					// dropped, so _customRegion becomes element customRegion. _globalKey is left
					// out, and every other item goes into resultData under its id.
					Element customAttributeTag = doc.createElement(nvs[i].name.substring(1));
					customAttributeTag.appendChild(doc.createTextNode(nvs[i].ve.value));
					processInfoTag.appendChild(customAttributeTag);

				} else if (!nvs[i].name.equals("_globalKey")) {

					Element dataItemTag = doc.createElement(nvs[i].id);
					dataItemTag.appendChild(doc.createTextNode(nvs[i].ve.value));
					resultDataTag.appendChild(dataItemTag);
				}
			}
			int exitNodeNameIndex = event.getEventType().indexOf(":");
			if (exitNodeNameIndex < 0 || event.getEventType().length() < exitNodeNameIndex + 2) {
				ServerOperationFailed sof = new ServerOperationFailed(
						18106,
						"Process end event missing exit node name");
				dLog.prnEx(sof, "sendSubProcessComplete(): ");
				throw sof;
			}
			String exitNodeName = "";
			if (exitNodeNameIndex >= 0) {
				exitNodeName = event.getEventType().substring(exitNodeNameIndex + 1);
			}
			Element optionTag = doc.createElement("option");
			optionTag.appendChild(doc.createTextNode(exitNodeName));
			swapTag.appendChild(optionTag);

			// The body must be written before getInputStream is called. getInputStream then reads
			// the reply and throws an IOException on an error status, which ends up as 10093.
			DOMUtils.writeDom(doc, conn.getOutputStream());
			// Check the response for exception
			respStream = conn.getInputStream();
			Document result = DOMUtils.parseXMLInputStream(respStream);
			dLog.prn(1, "Received SWAP Complete Response", result);
			Element resultRoot = result.getDocumentElement();
			// A reply with an exception child is turned into a thrown exception by
			// throwExceptionFromSwap, which the catch then rewraps as 10093.
			Element exception = AsapUtils.getNamedChildElement(resultRoot, "exception");
			if (exception != null) {
				AsapUtils.throwExceptionFromSwap(exception, procInstStruct.parentProcessURI,
						TenantEnvironment.getSwapLinkageUserName(procInstStruct.tenantId));
			}
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10093, e);
            sof.setParam(0, procInstStruct.parentProcessURI);
            sof.setParam(1, tenantSwapLinkageUser);
            dLog.prnEx(sof, "sendSubProcessComplete(): ");
            throw sof;
        } finally {
            // The response stream and the connection are released whether or not sending
            // succeeded; a close failure is only logged.
            if (respStream != null) {
                try {
                    respStream.close();
                } catch (IOException ioe) {
                    dLog.prn(1, "sendSubProcessComplete(): " + ioe);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
	}

	/**
	 * Writes howEventWasHandled to the event's history row. exMsg appears only in the trace log,
	 * and a database failure becomes 10456.
	 */
	private void updatePFHandledInEventHistory(TWFEvent event, int howEventWasHandled, String exMsg, DbService dbs)
			throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("updatePFHandledInEventHistory(type = " + event.getEventType() + " consumerId = "
					+ event.getConsumerId() + " procId = " + event.getProcessInstanceId() + " handled = "
					+ howEventWasHandled + " message = " + exMsg);
		try {
			dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), howEventWasHandled);
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "updatePFHandledInEventHistory(): ");
            throw sof;
        }
	}

	/**
	 * Replaces the shared static logger, so the count appears in the log output of every
	 * RegularProcess.
	 */
	public void setCount(long count) {
		dLog = new DebugLog("RegProc(" + count + ")");
	}

	/**
	 * Handles an event whose processing failed. It runs changeProcessState with a __Terminate
	 * event, stores the exception details and notifies with state 10. It then rewrites the failed
	 * event's history with isHandled 3 and the exception data, reports to analytics and, for a
	 * subprocess, adds a __SubprocessError audit event on the parent.
	 */
	public EventSet terminate(TWFEvent event, DbService dbConnection, Exception exception)
			throws ServerOperationFailed {
		dLog.prn(2, "terminate(): Started");

		EventSet enactmentResult = new EventSet();

		// A null event has nothing to terminate, so an empty EventSet is returned.
		if (event == null) {
			dLog.prn(2, "terminate(): Completed");
			return enactmentResult;
		}

		if (DebugLog.TRACE_INF)
			dLog.prn("terminate(TWFEvent, TWFProcessInstance) for failed event HistoryId: " + event.getHistoryId());

		DebugLog dLg = new DebugLog("EventDispatcher:: event.processInstanceId = " + event.getProcessInstanceId());
		ProcessInstanceStruct procInstStruct = null;

		int newProcessState = 10;

		try {

			TWFEvent tmpEvent = null;
			// Any other event is copied into a transient __Terminate event with history id -1, so
			// changeProcessState writes no history row for it. The consumer id is kept, which
			// makes that consumer the error activity.
			if (!"__Terminate".equals(event.getEventType())) {
				tmpEvent = new TWFEvent();
				tmpEvent.setHistoryId(-1L);
				tmpEvent.setEventType("__Terminate");
				tmpEvent.setEventCode(event.getEventCode());
				tmpEvent.setEventData(event.getEventData());
				tmpEvent.setTimeStamp(event.getTimeStamp());
				tmpEvent.setResponsible(event.getResponsible());
				tmpEvent.setIsHandled(4);
				tmpEvent.setProducerType(event.getProducerType());
				tmpEvent.setProducerId(event.getProducerId());
				tmpEvent.setConsumerType(event.getConsumerType());
				tmpEvent.setConsumerId(event.getConsumerId());
				tmpEvent.setProcessInstanceId(event.getProcessInstanceId());
				tmpEvent.setProcInst(event.getProcInst());
				tmpEvent.setApplicationContainerId(event.getApplicationContainerId());

			} else {
				tmpEvent = event;
			}

			changeProcessState(tmpEvent, enactmentResult, dbConnection);

			// for exception information
			NameValueSet nvs = null;

			procInstStruct = event.getProcInst().getAllDetails(null);

			IflowException iflowE = new IflowException(23081, exception);
			iflowE.setParam(0, HistoryEventCodeValues.getFromInt(event.getEventCode()).getPropertyKey());
			iflowE.setParam(1, event.getProcessInstanceId());
			iflowE.setParam(2, event.getProducerId());

			HistoryEventDataStruct histEventDataStruct = new HistoryEventDataStruct(null, null, iflowE);

			nvs = NameValueSet.convertFromByteArray(procInstStruct.dataSet.value);
			// Exception XML is stored in _ProcessException only when the data set already has that
			// element; processes without it keep no exception text in their data.
			if (nvs.get("_ProcessException") != null) {
				// saving exception information
				String message = HistoryEventDataStruct.convertToXML(histEventDataStruct);

				event.getProcInst().setOneProcessDataSetElement("_ProcessException", message);
			}

			PINotificationData piNd = new PINotificationData();
			piNd.eventType = NotificationTypeEnum.StateChange.value();
			piNd.eventClass = NotificationClassEnum.ProcessInstance.value();
			piNd.procInstId = procInstStruct.processInstanceId;
			piNd.procInstLabel = procInstStruct.label;
			piNd.procInstOwner = event.getProcInst().getCommaSeparatedOwners();
			// The notification always reports 10, the state terminate asks for, and it is added
			// after the notifications that changeProcessState produced.
			piNd.procInstState = newProcessState;
			piNd.procInstInitiator = procInstStruct.initiator;
			piNd.priority = procInstStruct.priority;
			piNd.applicationContainerId = procInstStruct.applicationContainerId;
			piNd.tenantId = procInstStruct.tenantId;
			piNd.processTypeId = (int) procInstStruct.typeId;
			enactmentResult.addNotificationEvent(piNd);

			// writing exception information to the event history
			event.setEventData(HistoryEventDataStruct.convertToByteArray(histEventDataStruct));
			event.setEventData(HistoryEventDataStruct.convertToByteArray(histEventDataStruct));
			// The original event's history row is overwritten through updateHistory, marked 3 and
			// carrying the exception data; no new row is created.
			event.setIsHandled(3);
			event.updateDBObj();
			dbConnection.updateHistory(event.getDBObj());

			AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(event.getProcInst()
					.getTenantId());
			analyticEventLstnr.createProcessErrorEvent(dbConnection, event);

			// Only a subprocess (parentId other than -1) produces the audit event. A null result,
			// from a failed parent lookup, skips the analytics call.
			if (procInstStruct.parentId != -1) {
				TWFEvent subProcEvent = createProcErrorAuditEvent(dbConnection, procInstStruct, event,
						"__SubprocessError");
				if (subProcEvent != null) {
					analyticEventLstnr.createSubProcessErrorEvent(dbConnection, subProcEvent, procInstStruct.processInstanceId);
				}
			}

        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(10077, e);
            dLg.prnEx(sof, "terminate(): ");
            if (e instanceof ServerOperationFailed)
                throw (ServerOperationFailed) e;
            else
                throw sof;

		}
		dLog.prn(2, "terminate(): Completed");

		return enactmentResult;
	}

	/**
	 * Merges oldES into newES, which is changed in place and returned. Enactment events are copied
	 * one by one and notifications as a block. Modified ids stored under keys 3 and 0 are re-added
	 * as ActivityType and ArrowType ids.
	 */
	private EventSet upDateEventSet(EventSet newES, EventSet oldES) throws ServerOperationFailed {

		Vector enctmentEvents = oldES.getEnactmentEvents();
		Vector ntfxEvents = oldES.getNotificationEvents();

		if (enctmentEvents != null) {
			for (int i = 0; i < enctmentEvents.size(); i++) {
				newES.addEnactmentEvent((TWFEvent) enctmentEvents.elementAt(i));
			}
		}
		if (ntfxEvents != null) {
			newES.addNotificationEvents(ntfxEvents);
		}

		Hashtable oldModifiedIdTable = oldES.getModifiedIds();
		if ((oldModifiedIdTable != null) && (!oldModifiedIdTable.isEmpty())) {
			Vector oldActIdSet = (Vector) oldModifiedIdTable.get(new Long(3L));
			if (oldActIdSet != null) {
				for (int i = 0; i < oldActIdSet.size(); i++) {
					newES.addModifiedIds(DbObjectTypeEnum.ActivityType, (Long) oldActIdSet.elementAt(i));
				}
			}
			Vector oldArrIdSet = (Vector) oldModifiedIdTable.get(new Long(0L));
			if (oldArrIdSet != null) {
				for (int i = 0; i < oldArrIdSet.size(); i++) {
					newES.addModifiedIds(DbObjectTypeEnum.ArrowType, (Long) oldArrIdSet.elementAt(i));
				}
			}
		}
		return newES;
	}

	/**
	 * Returns one slot per data set element flagged as dimension or measure, in definition order,
	 * each holding the instance value with the same name. A name without a value leaves null in
	 * its slot, and with duplicate names the last match wins. Example: elements a (dimension), b
	 * (neither) and c (measure) give a two-slot array holding a and c.
	 */
	public static AVLElement[] getExposedFields(DataSetDefinitionStruct sourceDataSet, AVLElement[] avls)
	throws Exception {
		DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
		Vector eleNames = new Vector();
		for (int k = 0; k < sourceDataSetElems.length; k++) {
			if (sourceDataSetElems[k].isDimension || sourceDataSetElems[k].isMeasure) {
				eleNames.add(sourceDataSetElems[k].name);
			}
		}

		String[] exposedNames = new String[eleNames.size()];
		eleNames.copyInto(exposedNames);

		AVLElement[] udas = new AVLElement[exposedNames.length];
		for (int i = 0; i < exposedNames.length; i++) {
			for (int j = 0; j < avls.length; j++) {
				if (exposedNames[i].equals(avls[j].name))
					udas[i] = avls[j];
			}
		}
		return udas;
	}

	/**
	 * Creates a history row on the parent process for the parent activity that started this
	 * subprocess, produced by the failed event's consumer, with isHandled 4 and responsible
	 * __Server. Returns null when the parent lookup throws ServerOperationFailed; other exceptions
	 * propagate.
	 */
	private TWFEvent createProcErrorAuditEvent(DbService pdDBS, ProcessInstanceStruct procInstStruct,
			TWFEvent event, String eventType) throws ServerOperationFailed, DbOperationFailed {
		DebugLog dLg = new DebugLog("createProcErrorAuditEvent ");

		boolean createHistoryEntry = false;

		ActivityInstanceStruct parentActInstStruct = null;
		TWFEvent evt = null;

		try {
			ProcessInstanceER parentProcInst = LookupService.getProcessInstance(procInstStruct.parentId);
			parentActInstStruct = parentProcInst.getParentActivity(procInstStruct.processInstanceId);
			createHistoryEntry = true;
		} // parent lookup failed; no audit event is created
		catch (ServerOperationFailed sof) {
			dLg.prnEx(sof, "createProcErrorAuditEvent:");
		}

		if (createHistoryEntry) {
			evt = new TWFEvent();
			evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
			evt.setEventType(eventType);
			evt.setEventCode(0);
			evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
			evt.setTimeStamp(System.currentTimeMillis());
			evt.setIsHandled(4);
			evt.setResponsible("__Server");
			evt.setProducerType(event.getConsumerType());
			evt.setProducerId(event.getConsumerId());
			evt.setConsumerType(com.belnonex.iflow.server.impl.metamodel.WFElement.METATYPE_ACTIVITY);
			evt.setConsumerId(parentActInstStruct.getActivityInstanceId());
			evt.setProcessInstanceId(procInstStruct.parentId);
			evt.setApplicationContainerId(procInstStruct.applicationContainerId);
			evt.updateDBObj();
			pdDBS.createHistory(evt.getDBObj());
		}
		return evt;
	}

	/**
	 * Only timers with isHandled 0 become 2, and timers with any other value keep it. A null array
	 * is ignored, and only the structs change here, with no database write.
	 */
	private void markActiveTimersAsIgnored(TimerInstanceStruct[] tisArray) {
		if (tisArray != null) {
			for (int j = 0; j < tisArray.length; j++) {
				if (tisArray[j].getIsHandled() == 0) {
					tisArray[j].setIsHandled(2);
				}
			}
		}
	}

	/**
	 * Delegates with the activity's own timer array, which may be null.
	 */
	protected void markActiveTimersAsIgnored(ActivityInstanceStruct actInst) {
		TimerInstanceStruct[] tisArray = actInst.getTimers();
		markActiveTimersAsIgnored(tisArray);
	}

	/**
	 * For each Activity (type 2) still in state 0, asks the registered Activity handler to
	 * generate future work items; other types and states are skipped. The event is marked handled
	 * only in memory.
	 */
	private void generateFutureWorkItems(TWFEvent event) throws ServerOperationFailed {
		ProcessInstanceER procInst = event.getProcInst();
		ActivityInstanceStruct[] actInstArray = procInst.getActivities();
		if (actInstArray != null) {
			for (int i = 0; i < actInstArray.length; i++) {
				ActivityInstanceStruct actInst = actInstArray[i];

				if (actInst.getTypeId() == 2L
						&& actInst.getState() == 0) {
					Activity actType = (Activity) activityTypes.get(new Long(actInstArray[i].getTypeId()));
					actType.generateFutureWorkItems(event, actInst);
				}

			}
		}

		event.setIsHandled(1);
	}

	/**
	 * Returns true as soon as any activity in the struct names actId as its parent; an activity
	 * with no children gives false after a full scan.
	 */
	private boolean hasChild(long actId, ProcessInstanceStruct procInstStruct) throws ServerOperationFailed {
		dLog.prn(2, "hasChild(" + actId + " , " + procInstStruct.processInstanceId + ")");
        boolean ret = false;
        ActivityInstanceStruct[] aiStructs = procInstStruct.activities;

        for (int i = 0; i < aiStructs.length; i++) {
            ActivityInstanceStruct ai = aiStructs[i];
            if (ai.getParentActInstanceId() == actId) {
                dLog.prn(2, "hasChild() found child. ai Id: " + ai.getActivityInstanceId()
                        + " label: " + ai.getActivityLabel());
                ret = true;
                break;
            }
        }
        return ret;
	}

	/**
	 * Like hasChild, but counts only children in state 11, 3 or 4, the activity states that
	 * __Suspend and __Resume write. A child in any other state does not hold its parent at 4 on
	 * resume.
	 */
	private boolean hasActiveChild(long actId, ProcessInstanceStruct procInstStruct) throws ServerOperationFailed {
		dLog.prn(2, "hasActiveChildAI(" + actId + ", " + procInstStruct.processInstanceId + ")");
		boolean ret = false;
		ActivityInstanceStruct[] aiStructs = procInstStruct.activities;

		for (int i = 0; i < aiStructs.length; i++) {
			ActivityInstanceStruct ai = aiStructs[i];
			if (ai.getParentActInstanceId() == actId) {
				int state = ai.getState();
				if (state == 11
					|| state == 3
					|| state == 4) {
					dLog.prn(2, "hasChild() found active child. ai Id: "
							+ ai.getActivityInstanceId() + " label: " + ai.getActivityLabel());
					ret = true;
					break;
				}
			}
		}
		return ret;
	}



	/**
	 * Each SQ notification that the process queued is added to the EventSet as an SQ event and
	 * also to notificationsToSend, so it goes out both ways. A null or empty queue adds nothing.
	 */
	private void copySQNotification(ProcessInstanceER procInst, EventSet enactmentResult, Vector notificationsToSend) {
		Vector sqNotifs = procInst.getSQNotificationsToPost();
		if (sqNotifs != null && !sqNotifs.isEmpty()) {
			for (int i = 0; i < sqNotifs.size(); i++) {
				SQNotificationData sqnd = (SQNotificationData) sqNotifs.elementAt(i);
				enactmentResult.addSQEvent(sqnd);
				notificationsToSend.addElement(sqnd);
			}
		}
	}

}
