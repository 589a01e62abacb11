/*
 * Keeps the runtime data of one process instance in procInstStruct and serves both the enactment
 * engine and client requests. Most client requests do not change the instance directly. postEvent
 * writes a history row and queues an event, while modified() and notifyChange() record that the
 * struct changed and which notifications are due. The caller drains the queued items through the
 * getXxxToPost methods. The engine brackets its work with lockForEnactment, which rereads a stale
 * struct, and write (updateForEnactment), which stores it under a new sequence number. Client
 * edits use a separate element lock through edit, commit and cancel. Data set values live
 * serialized in the struct, and the scalar ones are mirrored in the work list table.
 */
package com.belnonex.iflow.serveree.impl.instancesimpl;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.dataobjects.HistoryEventCodeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantCommon;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.BasicWorkItemStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ElementLockStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ActivityInfo;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ProcessInstancePD;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WIEmailNotificationData;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.serveree.impl.cache.CachedObjectTypeEnum;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.serveree.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.serveree.impl.globalnotification.EmailUtility;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.impl.serverimpl.ElementIteratorImpl;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.impl.wfengine.FlowEngine;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceIntf;
import com.belnonex.iflow.serveree.intf.TWFElementPK;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.EntityContext;

/**
 * Implementation of the ProcessInstanceIntf interface: the runtime data of one process instance
 * (ProcessInstanceStruct) and the operations on it. The enactment engine (the metamodel) reads and
 * changes the instance through these methods; a client request becomes an event that is written to
 * the history and queued in returnEnacts, which the caller posts to the enactment engine once its
 * transaction has committed.
 */
public class ProcessInstanceImpl implements ProcessInstanceIntf {

	private static final long serialVersionUID = 1L;

	/** Element type of the edit lock of a process instance. */
	private static final long LOCK_TYPE = 9L;

	/**
	 * Gives the primary key, which carries the client context, and the local object. callerContext
	 * tolerates a null entityContext; self() does not.
	 */
	protected EntityContext entityContext;

	/**
	 * The key of every database call made here: history, locks, timers, comments, work items and
	 * data set values.
	 */
	protected long procInstId;

	protected DebugLog dLog = new DebugLog("ProcessInstanceImpl");

	/**
	 * getAllDetails returns this object itself. lockForEnactment and edit replace it with a fresh
	 * copy from the database when its sequence number is stale, so a reference taken earlier stops
	 * following the instance.
	 */
	protected ProcessInstanceStruct procInstStruct = null;

	/** Data set elements added to this instance that its definition does not know. */
	protected NameValueSet nvset = null;

	/** Persistent data of the instance: its attachments. */
	protected ProcessInstancePD PIPD = null;

	/**
	 * What this instance produced in the current transaction for the caller to post. ejbStore drops
	 * them; initVectors makes them again when needed.
	 */
	protected Vector returnEnacts = null;

	/**
	 * PINotificationData queued by notifyChange.
	 */
	protected Vector returnNotifs = null;

	/**
	 * SQNotificationData queued by write, and by ObjectCache.updatePFState in setProcessState.
	 */
	protected Vector returnSQNotifs = null;

	protected Vector returnVms = null;

	/**
	 * Timer instances whose due time changed in rescheduleTimer, for the caller to schedule again.
	 */
	protected Vector returnTimerInstance = null;

	/** True unless the instance was created on a client's request. */
	protected boolean isServerRequest = true;

	/** True while this instance holds the enactment lock. */
	protected boolean bLocked = false;

	/** True when procInstStruct changed and must be written by ejbStore. */
	protected boolean isStructureModified = false;

	public ProcessInstanceImpl() {
	}

	/*
	 * Helpers
	 */

	protected void initVectors() {
		// Each vector is created only when missing, so calling this again keeps what was already
		// queued. Every queueing method and every getter calls it first, so none of them sees a
		// null vector.
		if (returnEnacts == null) returnEnacts = new Vector();
		if (returnNotifs == null) returnNotifs = new Vector();
		if (returnSQNotifs == null) returnSQNotifs = new Vector();
		if (returnVms == null) returnVms = new Vector();
		if (returnTimerInstance == null) returnTimerInstance = new Vector();
	}

	/** Marks the structure changed, so the next store writes it with a new sequence number. */
	protected void modified() {
		// The sequence number rises at most once between two writes, however many changes come in
		// between. write then adds one more and clears the flag. For example, sequenceId 5, then
		// setProcessName and setProcessTitle give 6, and the write that follows stores 7.
		if (!isStructureModified) {
			procInstStruct.sequenceId++;
			isStructureModified = true;
		}
	}

	/** The user of a client context, "__process" for the server. */
	protected String user(String clientContext) {
		// A null context, or a context whose login name is null or blank, falls back to
		// WFElement.PROCESS_EVENT_RESPONSIBLE, so history rows always have a responsible.
		String name = clientContext == null ? null : ActiveUsers.getClientLoginNameFromContext(clientContext);
		return (name == null || name.trim().length() == 0) ? WFElement.PROCESS_EVENT_RESPONSIBLE : name;
	}

	/** This instance as its component interface. */
	protected ProcessInstanceER self() {
		// Needs entityContext; abort() passes the result to the event so that the engine works on
		// this instance.
		return (ProcessInstanceER) entityContext.getEJBLocalObject();
	}

	/** The client context the instance was found with, null for the server. */
	protected String callerContext() {
		// Reads the client context stored in the primary key this instance was found with.
		return entityContext == null ? null : ((TWFElementPK) entityContext.getPrimaryKey()).getClientContext();
	}

	protected static ServerOperationFailed fail(int code, Exception e) {
		// An existing ServerOperationFailed passes through unchanged, so the code chosen where the
		// failure happened wins over the wrapper's code. For example, the 10409 that workItem
		// throws stays 10409 even when the caller passes another code.
		if (e instanceof ServerOperationFailed)
			return (ServerOperationFailed) e;
		return new ServerOperationFailed(code, e);
	}

	/** Reads the persistent data (attachments) of the instance. */
	protected void makePIPD() throws Exception {
		// Null or empty attachment bytes give a fresh, empty ProcessInstancePD instead of a
		// deserialization attempt.
		if (procInstStruct.attachments != null && procInstStruct.attachments.length > 0)
			PIPD = ProcessInstancePD.convertFromByteArray(procInstStruct.attachments);
		else
			PIPD = new ProcessInstancePD();
		// After this, PIPD.attachments is never null. The attachment methods and commit use it
		// without checking.
		if (PIPD.attachments == null)
			PIPD.attachments = new NameValueSet();
	}

	/** Writes the data set values of a new instance into the work list table. */
	protected void createUdaValues(DbService dbs) throws Exception {
		// Only the scalar values of the freshly deserialized data set go to the table; see
		// udaValues.
		dbs.createUdaValues(procInstId, udaValues(dataSet().getAll()));
	}

	/** The values of the types the work list table has a column for (DbWLUdaValues): not XML. */
	protected static NameValueStruct[] udaValues(NameValueStruct[] values) {
		List udas = new ArrayList();
		// Keeps values whose type code is at most DataTypeEnum._TypeLong, plus BigDecimal and
		// Date. Every other type is dropped. A null input array gives an empty result.
		for (int i = 0; values != null && i < values.length; i++)
			if (values[i].ve.type <= DataTypeEnum._TypeLong || values[i].ve.type == DataTypeEnum._TypeBigDecimal
					|| values[i].ve.type == DataTypeEnum._TypeDate)
				udas.add(values[i]);
		return (NameValueStruct[]) udas.toArray(new NameValueStruct[udas.size()]);
	}

	protected NameValueSet dataSet() throws ServerOperationFailed {
		try {
			// Deserializes on every call. Each caller works on its own copy, and changes to it
			// reach the instance only when storeDataSet writes that copy back.
			return NameValueSet.convertFromByteArray(procInstStruct.dataSet.value);
		} catch (Exception e) {
			throw new ServerOperationFailed(10075, e);
		}
	}

	/** Stores the data set and the changed values into the work list table. */
	protected void storeDataSet(NameValueSet nvs, NameValueStruct[] changed) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			// The whole serialized set replaces the struct's bytes. Only the values in changed,
			// filtered by udaValues, go to the table.
			procInstStruct.dataSet.value = NameValueSet.convertToByteArray(nvs);
			modified();
			// With nothing changed, no connection is taken, and dbs stays null for the release
			// call below.
			if (changed != null && changed.length > 0) {
				dbs = LookupService.getDbService();
				dbs.updateUdaValues(procInstId, udaValues(changed));
			}
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	protected ActivityInstanceStruct findActivity(long activityId) {
		ActivityInstanceStruct[] ais = procInstStruct.activities;
		// A linear scan by activity instance id; a null activities array simply finds nothing.
		for (int i = 0; ais != null && i < ais.length; i++)
			if (ais[i].getActivityInstanceId() == activityId)
				return ais[i];
		return null;
	}

	protected ActivityInstanceStruct activity(long activityId) throws ServerOperationFailed {
		ActivityInstanceStruct ais = findActivity(activityId);
		// The throwing form of findActivity. The setters use it so that an unknown id fails with
		// 10215 instead of a NullPointerException.
		if (ais == null)
			throw new ServerOperationFailed(10215, "activity " + activityId);
		return ais;
	}

	protected ArrowInstanceStruct findArrow(long arrowId) {
		ArrowInstanceStruct[] ars = procInstStruct.arrows;
		for (int i = 0; ars != null && i < ars.length; i++)
			if (ars[i].arrowInstanceId == arrowId)
				return ars[i];
		return null;
	}

	protected WorkItemStruct workItem(long workItemId) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			WorkItemStruct wis = dbs.getWorkItemWIId(workItemId);
			// A work item of another process instance is rejected like an unknown one, with 10409.
			if (wis == null || wis.processInstanceId != procInstId)
				throw new ServerOperationFailed(10409, "work item " + workItemId);
			return wis;
		} catch (Exception e) {
			throw fail(10409, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	protected ActivityInfo activityInfo(long activityId) throws ServerOperationFailed {
		if (procInstStruct.activityInfo == null)
			procInstStruct.activityInfo = new Hashtable();
		// Reading creates the table and an entry with no assignees when they are missing. This
		// does not call modified(), so such an entry is stored only if something else marks the
		// struct changed.
		ActivityInfo ai = (ActivityInfo) procInstStruct.activityInfo.get(new Long(activityId));
		if (ai == null) {
			ai = new ActivityInfo(activityId, new String[0], null);
			procInstStruct.activityInfo.put(new Long(activityId), ai);
		}
		return ai;
	}

	/**
	 * Writes an event for the enactment engine into the history and queues it for posting.
	 */
	protected TWFEvent postEvent(String eventType, DbObjectTypeEnum consumerType, long consumerId,
			String responsible, byte[] eventData) throws ServerOperationFailed {
		// The event is recorded with WFElement.DEFAULT_EVENT_CODE in its history row.
		return postEvent(eventType, consumerType, consumerId, responsible, eventData, WFElement.DEFAULT_EVENT_CODE);
	}

	/** Like postEvent, with the event code of the history row (HistoryEventCodeValues). */
	protected TWFEvent postEvent(String eventType, DbObjectTypeEnum consumerType, long consumerId,
			String responsible, byte[] eventData, int eventCode) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			initVectors();
			TWFEvent evt = new TWFEvent();
			// The history id is allocated first. It identifies the event later: abort() and
			// recordWorkTime mark the history row handled by this id.
			evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
			evt.setEventType(eventType);
			evt.setEventCode(eventCode);
			// Null data becomes WFElement.DEFAULT_BINARY_DATA, so the history row always has event
			// data.
			evt.setEventData(eventData == null ? WFElement.DEFAULT_BINARY_DATA : eventData);
			evt.setTimeStamp(System.currentTimeMillis());
			// a record of changed data set values is history only (as the definition writes it): no event for the engine
			boolean historyOnly = WFElement.UDA_TRACKING.equals(eventType);
			// 0 leaves the row unhandled, so getOutStandingEvents (which asks for 0, 6 and 8)
			// lists it until the engine marks it. A tracking row is written as 4 and never appears
			// there.
			evt.setIsHandled(historyOnly ? 4 : 0);
			evt.setResponsible(responsible);
			evt.setProducerType(WFElement.METATYPE_PROCESS);
			evt.setProducerId(procInstId);
			evt.setConsumerType(consumerType);
			evt.setConsumerId(consumerId);
			evt.setProcessInstanceId(procInstId);
			evt.setApplicationContainerId(procInstStruct.applicationContainerId);
			// Copies the event's fields into its database object; createHistory reads that object,
			// so this must come first.
			evt.updateDBObj();
			dbs = LookupService.getDbService();
			dbs.createHistory(evt.getDBObj());
			// Only engine events are queued. Either way the history row is already written, and
			// the event is returned to the caller.
			if (!historyOnly)
				returnEnacts.addElement(evt);
			return evt;
		} catch (Exception e) {
			throw fail(10456, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/** Posts an event to the activity of a work item. */
	protected void postWorkItemEvent(String eventType, long workItemId, String clientContext, byte[] data)
			throws ServerOperationFailed {
		WorkItemStruct wis = workItem(workItemId);
		// The event type carries the work item id after a colon. For example, accepting work item
		// 42 posts "<accept type>:42" to the activity instance that owns the work item.
		postEvent(eventType + ":" + workItemId, WFElement.METATYPE_ACTIVITY, wis.activityInstanceId,
				user(clientContext), data);
	}

	/** Queues the notification that this instance changed. */
	protected void notifyChange(int eventType) {
		initVectors();
		// A snapshot of the struct's current values. Later changes in the same transaction are not
		// reflected in this notification, only in a later one.
		PINotificationData nd = new PINotificationData();
		nd.eventType = eventType;
		nd.eventClass = NotificationClassEnum.ProcessInstance.value();
		nd.procInstId = procInstId;
		nd.procInstLabel = procInstStruct.label;
		nd.procInstOwner = procInstStruct.owners;
		nd.procInstState = procInstStruct.state;
		nd.procInstInitiator = procInstStruct.initiator;
		nd.priority = procInstStruct.priority;
		nd.applicationContainerId = procInstStruct.applicationContainerId;
		nd.tenantId = procInstStruct.tenantId;
		nd.processTypeId = (int) procInstStruct.typeId;
		returnNotifs.addElement(nd);
	}

	/** Writes the instance now and gives up the enactment lock. */
	protected void write(DbObjectTypeEnum consumerType, Hashtable modifiedIds) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			// Attachments are serialized back only when PIPD was loaded; otherwise the stored
			// bytes stay as they are.
			if (PIPD != null)
				procInstStruct.attachments = ProcessInstancePD.convertToByteArray(PIPD);
			// Incremented on every write, whether or not modified() already raised it.
			procInstStruct.sequenceId++;
			procInstStruct.lastUpdatedTime = System.currentTimeMillis();
			dbs.updateProcessInstance(procInstStruct, consumerType, modifiedIds);
			// The cache receives the same struct object that was just written.
			ObjectCache.updateCachedStruct(CachedObjectTypeEnum.ProcInstAccess.toString(), procInstId, procInstStruct, dbs);
			// the clients' cached copies older than this sequence are dropped (as DbAccessHelper announces its updates)
			SQNotificationData sqnd = new SQNotificationData();
			sqnd.eventType = NotificationTypeEnum.Modify.value();
			sqnd.eventClass = NotificationClassEnum.Any.value();
			sqnd.procInstId = procInstId;
			sqnd.sequenceId = procInstStruct.sequenceId;
			sqnd.applicationContainerId = procInstStruct.applicationContainerId;
			sqnd.tenantId = procInstStruct.tenantId;
			sqnd.objectType = NotificationClassEnum.ProcessInstance.value();
			initVectors();
			returnSQNotifs.add(sqnd);
			// Both flags are cleared. The next change raises the sequence number again, and the
			// engine must call lockForEnactment again before its next write.
			isStructureModified = false;
			bLocked = false;
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/*
	 * TWFElement
	 */

	public long getTWFElementId() throws ServerOperationFailed {
		return procInstId;
	}

	public TWFElementTypeEnum getTWFElementType() throws ServerOperationFailed {
		return TWFElementTypeEnum.ProcessInstanceElement;
	}

	/*
	 * Plain data of the instance
	 */

	public ProcessInstanceStruct getAllDetails(String userName) throws ServerOperationFailed {
		// Returns the live struct, not a copy.
		return procInstStruct;
	}

	public long getState() throws ServerOperationFailed {
		return procInstStruct.state;
	}

	public long getProcDefId() throws ServerOperationFailed {
		return procInstStruct.processDefinitionId;
	}

	public long getProcessDefinitionId() {
		return procInstStruct.processDefinitionId;
	}

	public long getApplicationContainerId() {
		return procInstStruct.applicationContainerId;
	}

	public long getTenantId() {
		return procInstStruct.tenantId;
	}

	public long getTypeId() {
		return procInstStruct.typeId;
	}

	public long getFlags() {
		return procInstStruct.flags;
	}

	public long getParentId() throws ServerOperationFailed {
		return procInstStruct.parentId;
	}

	public int getPriority() throws ServerOperationFailed {
		return procInstStruct.priority;
	}

	public String getInitiator() throws ServerOperationFailed {
		return procInstStruct.initiator;
	}

	public String getLabel() throws ServerOperationFailed {
		return procInstStruct.label;
	}

	public String getTitle() throws ServerOperationFailed {
		return procInstStruct.title;
	}

	public String getDescription() throws ServerOperationFailed {
		return procInstStruct.description;
	}

	public String getProcessName() {
		return procInstStruct.label;
	}

	public String getProcessTitle() {
		return procInstStruct.title;
	}

	public String getProcessDescription() {
		return procInstStruct.description;
	}

	public int getProcessPriority() {
		return procInstStruct.priority;
	}

	public String getProcessInitiator() {
		return procInstStruct.initiator;
	}

	public String getCommaSeparatedOwners() throws ServerOperationFailed {
		return procInstStruct.owners;
	}

	public String[] getOwners() throws ServerOperationFailed {
		// Splits the comma separated owners and trims each name. For example, "ann, bob" gives
		// ["ann", "bob"], and null gives an empty array.
		Vector v = new Vector();
		if (procInstStruct.owners != null) {
			StringTokenizer st = new StringTokenizer(procInstStruct.owners, ",");
			while (st.hasMoreTokens())
				v.addElement(st.nextToken().trim());
		}
		String[] owners = new String[v.size()];
		v.copyInto(owners);
		return owners;
	}

	public void setOwners(String[] anOwners) throws ServerOperationFailed {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; anOwners != null && i < anOwners.length; i++) {
			// Both the list built so far and the candidate are wrapped in commas so that only
			// whole names match. For example, ["ann", "an", "ann"] gives "ann,an": "an" is kept
			// although it is part of "ann", and the second "ann" is dropped. The comparison is
			// case sensitive.
			if (("," + sb + ",").indexOf("," + anOwners[i] + ",") >= 0)
				continue;
			if (sb.length() > 0)
				sb.append(',');
			sb.append(anOwners[i]);
		}
		procInstStruct.owners = sb.toString();
		modified();
		notifyChange(NotificationTypeEnum.Modify.value());
	}

	public void setProcessOwners(String[] owner) throws ServerOperationFailed {
		setOwners(owner);
	}

	public void setProcessName(String pName) throws ServerOperationFailed {
		procInstStruct.label = pName;
		modified();
		notifyChange(NotificationTypeEnum.Modify.value());
	}

	public void setProcessTitle(String title) throws ServerOperationFailed {
		procInstStruct.title = title;
		modified();
		notifyChange(NotificationTypeEnum.Modify.value());
	}

	public void setProcessDescription(String description) throws ServerOperationFailed {
		// Unlike the other setters, a description change queues no notification.
		procInstStruct.description = description;
		modified();
	}

	public void setProcessPriority(int priority) throws ServerOperationFailed {
		procInstStruct.priority = priority;
		modified();
		notifyChange(NotificationTypeEnum.Modify.value());
	}

	public void setProcessState(int state) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			initVectors();
			dbs = LookupService.getDbService();
			// The state goes to the database at once through the cache, which queues its own SQ
			// notifications. It does not wait for write. The field is set only after that call
			// succeeds, so a failure leaves the old state in the struct.
			ObjectCache.updatePFState(DbObjectTypeEnum.ProcessInstance, procInstId, state, procInstStruct, dbs, returnSQNotifs);
			procInstStruct.state = state;
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public void setClosedTime(long closedTime) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			// Written straight to the database, like the state, and copied into the struct only
			// after the write succeeds.
			dbs.updatePFClosedTime(DbObjectTypeEnum.ProcessInstance, procInstId, closedTime);
			procInstStruct.closedTime = closedTime;
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public ProcessDefinitionER getProcessDefinition() throws ServerOperationFailed {
		return LookupService.getProcessDefinition(procInstStruct.processDefinitionId);
	}

	public ProcessDefinitionER getProcessDefinition(String clientContext) throws ServerOperationFailed {
		return LookupService.getProcessDefinition(procInstStruct.processDefinitionId, clientContext);
	}

	public ProcessDefinitionStruct getProcessDefinitionDetails() throws ServerOperationFailed {
		return getProcessDefinition().getAllDetails();
	}

	public ProcessInstanceER getParentProcess(String clientContext) throws ServerOperationFailed {
		// A negative parentId marks a top-level instance, which gets null instead of a lookup.
		return procInstStruct.parentId < 0 ? null : LookupService.getProcessInstance(procInstStruct.parentId, clientContext);
	}

	public String[] getMembers(String aGroup) throws ServerOperationFailed {
		try {
			String[] members = DdFrameworkFactory.getDirectoryService(procInstStruct.tenantId).getUserList(aGroup);
			// A directory that returns null gives an empty array, so callers can loop without a
			// check.
			return members == null ? new String[0] : members;
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(14300, e, aGroup);
			dLog.prnEx(sof, "getMembers(): ");
			throw sof;
		}
	}

	/**
	 * The comparison is case insensitive: first against the owners, then against the assignees of
	 * every activity. Reading the assignees creates empty info entries for activities that have
	 * none.
	 */
	public boolean isOwnerOrAssignee(String clientContext) throws ServerOperationFailed {
		String name = user(clientContext);
		String[] owners = getOwners();
		for (int i = 0; i < owners.length; i++)
			if (owners[i].equalsIgnoreCase(name))
				return true;
		for (int a = 0; procInstStruct.activities != null && a < procInstStruct.activities.length; a++) {
			String[] assignees = activityInfo(procInstStruct.activities[a].getActivityInstanceId()).assignees;
			for (int i = 0; assignees != null && i < assignees.length; i++)
				if (assignees[i].equalsIgnoreCase(name))
					return true;
		}
		return false;
	}

	/*
	 * Vectors of what is to be posted
	 */

	public Vector getEnactmentsToPost() {
		// Each getter returns the live vector, so what the caller removes or adds changes this
		// instance's queue.
		initVectors();
		return returnEnacts;
	}

	public Vector getNotificationsToPost() {
		initVectors();
		return returnNotifs;
	}

	public Vector getSQNotificationsToPost() {
		initVectors();
		return returnSQNotifs;
	}

	public Vector getVmsToPost() {
		initVectors();
		return returnVms;
	}

	public Vector getTimerInstanceToPost() {
		initVectors();
		return returnTimerInstance;
	}

	/*
	 * Locks and writing for the enactment engine
	 */

	/**
	 * Locks the row of the instance until the transaction ends; a struct another server changed
	 * meanwhile is read again. The lock is re-entrant within the transaction.
	 */
	public boolean lockForEnactment() throws ServerOperationFailed {
		// Re-entrant: a second call in the same transaction returns at once, without going to the
		// database.
		if (bLocked)
			return true;
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			// A negative sequence means the row could not be locked. That is reported as false,
			// without setting bLocked, rather than thrown.
			int seq = dbs.getPiSequenceForUpdate(procInstStruct);
			if (seq < 0)
				return false;
			// Another writer stored a newer version. The struct and its attachments are read
			// again, so the engine works on what was committed and does not overwrite it.
			if (seq != procInstStruct.sequenceId) {
				procInstStruct = dbs.getProcessInstance(procInstId);
				makePIPD();
			}
			bLocked = true;
			return true;
		} catch (Exception e) {
			throw fail(10043, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public boolean unlockForEnactment() throws ServerOperationFailed {
		// Only the flag is cleared; nothing is sent to the database.
		bLocked = false;
		return true;
	}

	public void updateForEnactment() throws ServerOperationFailed {
		// Null type and ids ask for a full update of the instance.
		write(null, null);
	}

	public void smartUpdateForEnactment(DbObjectTypeEnum dbObjectType, Hashtable componentsHash)
			throws ServerOperationFailed {
		write(dbObjectType, componentsHash);
	}

	/** Id of the client holding the edit lock, Long.MAX_VALUE if there is none. */
	public long getLockingClient() throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			ElementLockStruct lock = dbs.getElementLock(LOCK_TYPE, procInstId);
			// Long.MAX_VALUE stands for "no lock", because -1 is itself a holder id: cancel and
			// lockPrivateDefinition use -1 for the server.
			return lock == null ? Long.MAX_VALUE : lock.lockingId;
		} catch (Exception e) {
			throw new ServerOperationFailed(10630, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/** True if another client than the given one holds the edit lock; any lock for null. */
	public boolean isLockedForEdit(String aLockingString) throws ServerOperationFailed {
		long holder = getLockingClient();
		if (holder == Long.MAX_VALUE)
			return false;
		// With a null locking string, any existing lock counts as locked.
		return aLockingString == null || holder != ActiveUsers.getClientIdFromContext(aLockingString);
	}

	/** Takes the edit lock for the client; force takes it from another client. */
	public int edit(String aLockingString, boolean force) throws ServerOperationFailed {
		long id = ActiveUsers.getClientIdFromContext(aLockingString);
		long holder = getLockingClient();
		// The client already holds the lock: its sequence number comes back with no database write
		// and no notification.
		if (holder == id)
			return procInstStruct.sequenceId;
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			// an enactment holds the row until it commits: the edit waits for it and starts from what it wrote
			if (dbs.getPiSequenceForUpdate(procInstStruct) != procInstStruct.sequenceId) {
				procInstStruct = dbs.getProcessInstance(procInstId);
				makePIPD();
			}
			// Another client holds the lock. Without force the edit fails with 10019 and the
			// instance id; with force, that client's lock row is deleted first.
			if (holder != Long.MAX_VALUE) {
				if (!force)
					throw new ServerOperationFailed(10019, Long.toString(procInstId));
				dbs.deleteElementLock(LOCK_TYPE, procInstId, holder);
			}
			// The lock row records the holder, the current time and this server's node name.
			dbs.createElementLock(new ElementLockStruct(LOCK_TYPE, procInstId, id, new Date().getTime()),
					BaseSystemEnvironment.getServerNodeName());
		} catch (Exception e) {
			throw fail(10199, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
		// The Lock notification is queued only after the lock row was created.
		notifyChange(NotificationTypeEnum.Lock.value());
		return procInstStruct.sequenceId;
	}

	/** The enactment (a trigger or an agent) edits the instance as the server. */
	public int editForEnactment(String wi_id) throws ServerOperationFailed {
		// Edits as the server: a null context and no force, so an edit lock held by a client makes
		// this fail with 10019.
		return edit(null, false);
	}

	public void connectorEnactmentEdit(String wi_id, boolean lockEnabled) throws ServerOperationFailed {
		// With lockEnabled false, the server's edit is cancelled instead of taken.
		if (lockEnabled)
			edit(null, false);
		else
			cancelEditForEnactment(wi_id);
	}

	/** Gives up the edit lock, whoever holds it. */
	public void unlockProcessInstance(String lockingClient) throws ServerOperationFailed {
		long holder = getLockingClient();
		// Fails with 20016 when nobody holds the edit lock; otherwise the current holder's lock is
		// removed.
		if (holder == Long.MAX_VALUE)
			throw new ServerOperationFailed(20016);
		removeLock(holder);
	}

	protected void removeLock(long holder) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			dbs.deleteElementLock(LOCK_TYPE, procInstId, holder);
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10443, e);
			sof.setParam(0, procInstId);
			throw sof;
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
		// The Unlock notification is queued only after the lock row was deleted.
		notifyChange(NotificationTypeEnum.Unlock.value());
	}

	/** Cancels the client's edit; isEnactment cancels the edit of the server. */
	public void cancel(String aComment, boolean isEnactment) throws ServerOperationFailed {
		// The client's id comes from aComment, which is used as the client context. The lock is
		// removed only when that id holds it; otherwise nothing happens.
		long id = isEnactment ? -1 : ActiveUsers.getClientIdFromContext(aComment);
		if (getLockingClient() == id)
			removeLock(id);
	}

	public void cancelEditForEnactment(String wi_id) throws ServerOperationFailed {
		cancel(null, true);
	}

	/*
	 * Committing an edit
	 */

	/**
	 * Takes over the edited instance: data set, attributes, owners, attachments and activity
	 * changes; changes of the definition are committed to it. The edit lock is given up.
	 */
	public ProcessInstanceStruct commit(ProcessEditStruct editSession, String aComment) throws ServerOperationFailed {
		// The lock is released after the changes are taken over, and whoever holds it loses it.
		ProcessInstanceStruct pis = commitForMulipleEdit(editSession, aComment);
		long holder = getLockingClient();
		if (holder != Long.MAX_VALUE)
			removeLock(holder);
		return pis;
	}

	/** Like commit, but the edit lock is kept for further edits. */
	public ProcessInstanceStruct commitForMulipleEdit(ProcessEditStruct pes, String aComment) throws ServerOperationFailed {
		dLog.prn(2, "commit(" + aComment + "): Started");
		if (pes == null || pes.procInstStruct == null)
			throw new ServerOperationFailed(10456, "no edit");
		try {
			ProcessInstanceStruct edited = pes.procInstStruct;
			// The values before the edit are captured first, for the tracking history row posted
			// below.
			NameValueStruct[] before = dataSet().getAll();
			// The definition is committed before anything else, so that a newly created private
			// definition exists before the instance refers to it.
			if ((pes.ProcDefModificationState == ProcessEditStruct.COMMIT_PROCDEF
					|| pes.ProcDefModificationState == ProcessEditStruct.CREATE_PROCDEF) && pes.procDefStruct != null) {
				lockPrivateDefinition(pes, aComment);
				getProcessDefinition(aComment).commit(pes.procDefStruct, aComment);
			}
			if (pes.dataSetModified && edited.dataSet != null) {
				procInstStruct.dataSet.value = edited.dataSet.value;
				NameValueStruct[] after = NameValueSet.convertFromByteArray(edited.dataSet.value).getAll();
				// Every value of the edited set goes to the work list table, not only the changed
				// ones.
				storeDataSet(NameValueSet.convertFromByteArray(edited.dataSet.value), after);
				// A tracking row with the values before and after. postEvent writes it to the
				// history only and does not queue it for the engine.
				postEvent(WFElement.UDA_TRACKING, WFElement.METATYPE_PROCESS, procInstId, user(aComment),
						HistoryEventDataStruct.convertToByteArray(new HistoryEventDataStruct(before, after)));
			}
			// Label, title, description and priority are copied even when they are null or
			// unchanged in the edit. Owners are copied only when they are not null.
			procInstStruct.label = edited.label;
			procInstStruct.title = edited.title;
			procInstStruct.description = edited.description;
			procInstStruct.priority = edited.priority;
			if (edited.owners != null)
				procInstStruct.owners = edited.owners;
			if (pes.attachments != null) {
				Enumeration names = pes.attachments.keys();
				while (names.hasMoreElements()) {
					String name = (String) names.nextElement();
					Object path = ((NameValueStruct) pes.attachments.get(name)).ve.value;
					// An attachment named in the edit is removed first and added back only with a
					// non-empty path. For example, an entry "a" with an empty path deletes
					// attachment "a".
					if (PIPD.attachments.get(name) != null)
						PIPD.attachments.delete(name);
					if (path != null && !"".equals(path))
						addAttachment(name, path.toString(), null);
				}
			}
			// The structure is replaced only when the edit marks it modified and sends activities.
			// The arrows come along with the activities.
			if (pes.processStructureModified && edited.activities != null) {
				procInstStruct.activities = edited.activities;
				procInstStruct.arrows = edited.arrows;
			}
			// Timer cancellations and activation events run after the struct has taken over the
			// edit.
			for (int i = 0; pes.deletedTimerInstId != null && i < pes.deletedTimerInstId.length; i++)
				cancelTimer(pes.deletedTimerInstId[i], aComment);
			for (int i = 0; pes.actDeactState != null && i < pes.actDeactState.length; i++)
				activateDeactivateNode(pes.actDeactState[i], aComment);
			modified();
			notifyChange(NotificationTypeEnum.Modify.value());
		} catch (Exception e) {
			// Fields already copied into procInstStruct before a failure stay there.
			ServerOperationFailed sof = fail(10007, e);
			dLog.prnEx(sof, "commit(): ");
			throw sof;
		}
		dLog.prn(2, "commit(): Completed");
		return procInstStruct;
	}

	/**
	 * The private definition of a structural edit is committed under its edit lock. A new one (the
	 * client gave it its ids, the instance's activities refer to them) is stored first, with its
	 * data set values written by the commit, and the instance moves to it.
	 */
	private void lockPrivateDefinition(ProcessEditStruct pes, String aComment) throws Exception {
		ProcessDefinitionStruct pds = pes.procDefStruct;
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			// a client may send its private definition as new again after the instance moved to it
			if (pes.ProcDefModificationState == ProcessEditStruct.CREATE_PROCDEF && pds.processDefinitionId != procInstStruct.processDefinitionId) {
				// Each data set of the new definition takes the id of the definition, or activity
				// definition, that owns it before it is stored.
				pds.dataset.definitionId = pds.processDefinitionId;
				for (int i = 0; i < pds.activityDefinitions.length; i++)
					if (pds.activityDefinitions[i].dataset != null)
						pds.activityDefinitions[i].dataset.definitionId = pds.activityDefinitions[i].activityDefinitionId;
				dbs.createProcessDefinition(pds);
				dbs.createDataSetDefinitionValues(pds.processDefinitionId, "");
				// From here on the instance refers to the stored private definition.
				procInstStruct.processDefinitionId = pds.processDefinitionId;
			}
			// An element lock on the definition id, held by the client of aComment, or by -1 when
			// there is no context.
			dbs.createElementLock(new ElementLockStruct(8L, pds.processDefinitionId,
					aComment == null ? -1 : ActiveUsers.getClientIdFromContext(aComment), new Date().getTime()),
					BaseSystemEnvironment.getServerNodeName());
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public ProcessInstanceStruct commitEditForEnactment(String wi_id, ProcessEditStruct editSession) throws ServerOperationFailed {
		// The holder is read before the commit, so the lock that existed when the enactment began
		// is the one released.
		long holder = getLockingClient();
		ProcessInstanceStruct pis = commitForMulipleEdit(editSession, null);
		if (holder != Long.MAX_VALUE)
			removeLock(holder);
		return pis;
	}

	public ProcessInstanceStruct commitEditForEnactment(String wi_id, ProcessEditStruct editSession,
			NameValueStruct[] values) throws ServerOperationFailed {
		ProcessInstanceStruct pis = commitEditForEnactment(wi_id, editSession);
		// The extra values are set after the commit, so they override any values the edit carried.
		if (values != null && values.length > 0)
			setProcessDataSetElements(values, null);
		return pis;
	}

	/** Posts the edit activation or deactivation of an activity. */
	public void activateDeactivateNode(ActDeactStateStruct state, String comment) throws ServerOperationFailed {
		String type = state.eventType;
		if (type == null)
			type = state.state == 3 ? WFElement.ACTIVATE_EVENT_FROM_EDIT : WFElement.DEACTIVATE_EVENT_FROM_EDIT;
		postEvent(type, WFElement.METATYPE_ACTIVITY, state.actInstId, user(comment), null);
	}

	public void activateActivityInstance(long activityInstanceID, String clientContext) throws ServerOperationFailed {
		// Only checks that the activity exists (10215 otherwise) before the event is posted.
		activity(activityInstanceID);
		postEvent(WFElement.ACTIVATE_EVENT_FROM_EDIT, WFElement.METATYPE_ACTIVITY, activityInstanceID, user(clientContext), null);
	}

	public void deactivateActivityInstance(long activityInstanceID, String clientContext) throws ServerOperationFailed {
		activity(activityInstanceID);
		postEvent(WFElement.DEACTIVATE_EVENT_FROM_EDIT, WFElement.METATYPE_ACTIVITY, activityInstanceID, user(clientContext), null);
	}

	public void resetActivityInstance(long activityID, String clientContext) throws ServerOperationFailed {
		activity(activityID);
		postEvent(WFElement.RESET_EVENT_FROM_EDIT, WFElement.METATYPE_ACTIVITY, activityID, user(clientContext), null);
	}

	public void modifyProcessInstanceProperties(ProcessInstanceAVLElement[] ppvals, String clientContext)
			throws ServerOperationFailed {
		for (int i = 0; ppvals != null && i < ppvals.length; i++) {
			// Field ids 4, 6, 7 and 8 set the priority, label, title and description; other ids
			// are ignored. A non-numeric priority throws NumberFormatException, and elements
			// before it stay applied.
			switch (ppvals[i].fieldId.value()) {
			case 4:
				procInstStruct.priority = Integer.parseInt(ppvals[i].ve.value);
				break;
			case 6:
				procInstStruct.label = ppvals[i].ve.value;
				break;
			case 7:
				procInstStruct.title = ppvals[i].ve.value;
				break;
			case 8:
				procInstStruct.description = ppvals[i].ve.value;
				break;
			default:
				break;
			}
		}
		// The struct is marked changed and Modify is queued even when no field id matched.
		modified();
		notifyChange(NotificationTypeEnum.Modify.value());
	}

	/*
	 * Requests to the enactment engine
	 */

	public void start() throws ServerOperationFailed {
		// Uses the context the instance was looked up with, or null for the server.
		start(callerContext());
	}

	/** Starts the instance: the engine activates its start activities. */
	public void start(String aComment) throws ServerOperationFailed {
		// Only an instance in state 3 can start; any other state fails with 10211 and the instance
		// id.
		if (procInstStruct.state != 3)
			throw new ServerOperationFailed(10211, Long.toString(procInstId));
		postEvent(WFElement.PROCESS_START_EVENT_TYPE, WFElement.METATYPE_PROCESS, procInstId, user(aComment), null);
	}

	public void abort(String aComment) throws ServerOperationFailed {
		postEvent(WFElement.PROCESS_ABORT_EVENT_TYPE, WFElement.METATYPE_PROCESS, procInstId, user(aComment), null);
	}

	public void suspend(String aComment) throws ServerOperationFailed {
		postEvent(WFElement.PROCESS_SUSPEND_EVENT_TYPE, WFElement.METATYPE_PROCESS, procInstId, user(aComment), null);
	}

	public void resume(String aComment) throws ServerOperationFailed {
		postEvent(WFElement.PROCESS_RESUME_EVENT_TYPE, WFElement.METATYPE_PROCESS, procInstId, user(aComment), null);
	}

	/**
	 * Aborts the instance now, inside the caller's enactment, and returns what the abort produced.
	 */
	public EventSet abort() throws ServerOperationFailed {
		DbService dbs = null;
		try {
			TWFEvent evt = postEvent(WFElement.PROCESS_ABORT_EVENT_TYPE, WFElement.METATYPE_PROCESS, procInstId,
					WFElement.PROCESS_EVENT_RESPONSIBLE, null);
			// The abort is handled right here. It is taken off the queue so that the caller does
			// not post it again.
			returnEnacts.removeElement(evt);
			evt.setProcInst(self());
			dbs = LookupService.getDbService();
			EventSet result = FlowEngine.getProcessTypeObject(0L).handleEvent(evt, dbs);
			// After handling, the history row is marked 1, so getOutStandingEvents no longer lists
			// it.
			dbs.updatePFisHandled(DbObjectTypeEnum.History, evt.getHistoryId(), 1);
			return result;
		} catch (Exception e) {
			throw fail(10456, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/** Aborts the instance unless it is already closed, in error or aborted. */
	public EventSet abortIfPossible() throws ServerOperationFailed {
		// Returns an empty EventSet in these states, so callers can always use the result.
		if (procInstStruct.state == 8 || procInstStruct.state == 10 || procInstStruct.state == 11)
			return new EventSet();
		return abort();
	}

	public void acitivityInstanceAbort(String clientContext, long activityInstanceId) throws ServerOperationFailed {
		activity(activityInstanceId);
		postEvent(WFElement.ACTIVITY_ABORT_EVENT_TYPE, WFElement.METATYPE_ACTIVITY, activityInstanceId, user(clientContext), null);
	}

	/** Activates the activity again for the user who completed it. */
	public void recall(long currentUserId, long piid, String clientContext) throws ServerOperationFailed {
		// currentUserId is used as the id of the activity instance to recall.
		ActivityInstanceStruct ais = activity(currentUserId);
		postEvent(WFElement.PROCESS_RECALL_EVENT_TYPE, WFElement.METATYPE_ACTIVITY, ais.getActivityInstanceId(),
				user(clientContext), null);
	}

	public void acceptWorkItem(long anActivityId, String aProcessDefId) throws ServerOperationFailed {
		// anActivityId is used as the work item id and aProcessDefId as the client context.
		postWorkItemEvent(WFElement.ACCEPT_EVENT_TYPE, anActivityId, aProcessDefId, null);
	}

	public void declineWorkItem(long anActivityId, String aComment) throws ServerOperationFailed {
		postWorkItemEvent(WFElement.DECLINE_EVENT_TYPE, anActivityId, aComment, null);
	}

	public void acceptWorkItemForConnector(long anActivityId, WorkItemStruct aWorkItem, String aComment) throws ServerOperationFailed {
		// The work item id comes from aWorkItem, not from anActivityId.
		postWorkItemEvent(WFElement.ACCEPT_EVENT_TYPE, aWorkItem.workItemId, aComment, null);
	}

	public void declineWorkItemForConnector(long anActivityId, WorkItemStruct aWorkItem, String aComment) throws ServerOperationFailed {
		postWorkItemEvent(WFElement.DECLINE_EVENT_TYPE, aWorkItem.workItemId, aComment, null);
	}

	public void markWorkItemRead(long anActivityId, String aComment) throws ServerOperationFailed {
		postWorkItemEvent(WFElement.READ_EVENT_TYPE, anActivityId, aComment, null);
	}

	public void suspendWorkItem(long anActivityId, String aPassword) throws ServerOperationFailed {
		postWorkItemEvent(WFElement.SUSPEND_EVENT_TYPE, anActivityId, aPassword, null);
	}

	public void resumeWorkItem(long anActivityId, String aComment) throws ServerOperationFailed {
		postWorkItemEvent(WFElement.RESUME_EVENT_TYPE, anActivityId, aComment, null);
	}

	/**
	 * Completes a work item with the choice of an outgoing arrow; aTime, if not negative, is the
	 * work time spent on it.
	 */
	public void makeChoice(long anActivityId, long anArrowId, String anOK, long aTime) throws ServerOperationFailed {
		// An unknown arrow fails with 10022 before anything is written.
		ArrowInstanceStruct arrow = findArrow(anArrowId);
		if (arrow == null)
			throw new ServerOperationFailed(10022, Long.toString(anArrowId));
		byte[] data = null;
		try {
			// A negative aTime sends no event data.
			if (aTime >= 0)
				data = HistoryEventDataStruct.convertToByteArray(new HistoryEventDataStruct(null, null, null, -1, null, aTime, null));
		} catch (Exception e) {
			throw new ServerOperationFailed(10022, e);
		}
		// The event type is the arrow label, a colon and the work item id. For example, arrow
		// "Approve" chosen on work item 17 posts "Approve:17" to that work item's activity, with
		// the event code _MakeChoice.
		postEvent(arrow.label + ":" + anActivityId, WFElement.METATYPE_ACTIVITY, workItem(anActivityId).activityInstanceId,
				user(anOK), data, HistoryEventCodeValues._MakeChoice);
	}

	/** The choice of a trigger or connector, for a work item or (-1) for the activity itself. */
	public void connectormakeChoice(long activityId, long inArrowId, long outArrowId, String comment) throws ServerOperationFailed {
		ArrowInstanceStruct arrow = findArrow(outArrowId);
		if (arrow == null)
			throw new ServerOperationFailed(10022, Long.toString(outArrowId));
		// A negative activityId posts the bare arrow label. Either way, the event goes to the
		// arrow's source activity.
		postEvent(activityId < 0 ? arrow.label : arrow.label + ":" + activityId, WFElement.METATYPE_ACTIVITY,
				arrow.srcActivityInstanceId, user(comment), null);
	}

	/** A script makes the choice for an activity. */
	public void postMakeChoiceEvt(long anActivityId, String attributeName) throws ServerOperationFailed {
		activity(anActivityId);
		// attributeName is used as the event type itself, and the responsible is the process.
		postEvent(attributeName, WFElement.METATYPE_ACTIVITY, anActivityId, WFElement.PROCESS_EVENT_RESPONSIBLE, null);
	}

	public ArrowInstanceStruct[] getChoiceArrowInstances(long activityId, String wiId) throws ServerOperationFailed {
		// The choices are the arrows that leave the activity.
		return getObligations(activityId);
	}

	public void reassign(long anActivityId, String[] anAssigneeNames, String aComment) throws ServerOperationFailed {
		StringBuffer names = new StringBuffer();
		// The names are joined with commas after the reassign type. For example, ["ann", "bob"]
		// gives "<reassign type>:ann,bob".
		for (int i = 0; i < anAssigneeNames.length; i++)
			names.append(i == 0 ? "" : ",").append(anAssigneeNames[i]);
		postEvent(WFElement.REASSIGN_EVENT_TYPE + ":" + names, WFElement.METATYPE_ACTIVITY,
				workItem(anActivityId).activityInstanceId, user(aComment), null);
	}

	public void reassign(String aComment, long anActivityId, String anAssigneeName, String anOriginalActor,
			boolean aSendMail) throws ServerOperationFailed {
		byte[] data;
		try {
			// The original actor travels in the event data.
			data = HistoryEventDataStruct.convertToByteArray(new HistoryEventDataStruct(null, null, null, -1, null, -1, anOriginalActor));
		} catch (Exception e) {
			throw new ServerOperationFailed(10022, e);
		}
		postEvent(WFElement.REASSIGN_EVENT_TYPE + ":" + anAssigneeName, WFElement.METATYPE_ACTIVITY,
				workItem(anActivityId).activityInstanceId, user(aComment), data);
	}

	/** Gives the running activity to other assignees (a comma separated list). */
	public void escalateActivity(long anActivityId, String aComment) throws ServerOperationFailed {
		activity(anActivityId);
		// aComment is used as the new assignee list, and the responsible is the process.
		postEvent(WFElement.REASSIGN_EVENT_TYPE + ":" + aComment, WFElement.METATYPE_ACTIVITY, anActivityId,
				WFElement.PROCESS_EVENT_RESPONSIBLE, null);
	}

	/** Writes the work time spent on a work item into the history. */
	public void recordWorkTime(long anActivityId, String aComment, long aTime) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			TWFEvent evt = postEvent(WFElement.STOP_WORK_EVENT_TYPE, WFElement.METATYPE_ACTIVITY,
					workItem(anActivityId).activityInstanceId, user(aComment),
					HistoryEventDataStruct.convertToByteArray(new HistoryEventDataStruct(null, null, null, -1, null, aTime, null)));
			// A work time record needs no enactment. It is taken off the queue and its history row
			// is marked 4, like a tracking row.
			returnEnacts.removeElement(evt);
			dbs = LookupService.getDbService();
			dbs.updatePFisHandled(DbObjectTypeEnum.History, evt.getHistoryId(), 4);
		} catch (Exception e) {
			throw fail(10456, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public void setWorkItemPriority(long anActivityId, int priority, String aComment) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			// The priority goes straight to the work item row; procInstStruct is not touched.
			// workItem takes its own connection while dbs is held.
			WorkItemStruct wis = workItem(anActivityId);
			wis.priority = priority;
			dbs.updateWorkItem(wis);
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/** The choice of a sub process work item: the sub process is started for it. */
	public long subProcessWorkItem(long itemID, long pdid, MapElement[] mapItems, String clientContext)
			throws ServerOperationFailed {
		WorkItemStruct wis = workItem(itemID);
		ProcessInstanceAVLElement parent = new ProcessInstanceAVLElement();
		parent.fieldId = com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum.ParentId;
		// The parent field carries this instance's id as text.
		parent.ve = new ValueElement(Long.toString(procInstId), 4);
		ProcessDefinitionER subDef = LookupService.getProcessDefinition(pdid, clientContext);
		Vector values = new Vector();
		DataSetDefinitionStruct ds = subDef.getProcessDataSetDefinition();
		for (int i = 0; mapItems != null && i < mapItems.length; i++) {
			// Only mappings marked fromSource are used. Each one finds the sub definition's
			// element whose id is the target id, and takes its value from this instance's element
			// with the source id. Mappings whose target id is not in the sub definition are
			// skipped.
			for (int j = 0; mapItems[i].fromSource && ds != null && ds.elements != null && j < ds.elements.length; j++)
				if (ds.elements[j].id.equals(mapItems[i].targetDataSetElementIdentifier))
					values.addElement(new NameValueStruct(ds.elements[j].name, ds.elements[j].id,
							getOneProcessDataSetElementById(mapItems[i].sourceDataSetElementIdentifier), ds.elements[j].type));
		}
		NameValueStruct[] dataSetAvl = new NameValueStruct[values.size()];
		values.copyInto(dataSetAvl);
		ProcessInstanceER sub = subDef.createSubProc(
				new ProcessInstanceAVLElement[] { parent }, dataSetAvl, null, clientContext);
		// The sub process is started at once. Its queued events and notifications join this
		// instance's, so the caller posts both together.
		sub.start(clientContext);
		initVectors();
		returnEnacts.addAll(sub.getEnactmentsToPost());
		returnNotifs.addAll(sub.getNotificationsToPost());
		// The work item's activity records the sub process id; subProcessCompleted later finds the
		// activity by it.
		setActivitySubProcId(wis.activityInstanceId, sub.getTWFElementId());
		return sub.getTWFElementId();
	}

	/** A sub process of a work item ended: its activity continues. */
	public void subProcessCompleted(long aSubProcessInstanceId, String aVersion, Properties anExceptionInfo,
			String aLastActivityName) throws ServerOperationFailed {
		ActivityInstanceStruct[] ais = procInstStruct.activities;
		for (int i = 0; ais != null && i < ais.length; i++) {
			if (ais[i].getSubProcessInstanceId() == aSubProcessInstanceId) {
				// Exception info selects the abort event instead of the complete event. Only the
				// first activity with that sub process id is told. An unknown id fails with 10074.
				postEvent(anExceptionInfo == null ? WFElement.SUBPROCESS_COMPLETE_EVENT_TYPE : WFElement.SUBPROCESS_ABORT_EVENT_TYPE,
						WFElement.METATYPE_ACTIVITY, ais[i].getActivityInstanceId(), WFElement.PROCESS_EVENT_RESPONSIBLE, null);
				return;
			}
		}
		throw new ServerOperationFailed(10074, "subProcess " + aSubProcessInstanceId);
	}

	/*
	 * Activities and arrows
	 */

	public ActivityInstanceStruct getActivityInstance(long anActivityId) throws ServerOperationFailed {
		return findActivity(anActivityId);
	}

	public ActivityInstanceStruct getActivity(long activityID, String clientContext) throws ServerOperationFailed {
		return findActivity(activityID);
	}

	public ActivityInstanceStruct[] getActivities() throws ServerOperationFailed {
		return procInstStruct.activities;
	}

	/** The instances (iterations) of an activity definition. */
	public ActivityInstanceStruct[] getActivities(long activityInstanceId) throws ServerOperationFailed {
		Vector v = new Vector();
		// Matches on the activity definition id, so the result holds every iteration of that
		// activity.
		for (int i = 0; procInstStruct.activities != null && i < procInstStruct.activities.length; i++)
			if (procInstStruct.activities[i].getActivityDefinitionId() == activityInstanceId)
				v.addElement(procInstStruct.activities[i]);
		ActivityInstanceStruct[] ais = new ActivityInstanceStruct[v.size()];
		v.copyInto(ais);
		return ais;
	}

	public ActivityInstanceStruct getParentActivity(long activityInstanceId) throws ServerOperationFailed {
		ActivityInstanceStruct ais = findActivity(activityInstanceId);
		return ais == null ? null : findActivity(ais.getParentActInstanceId());
	}

	public long[] getActiveActivities() throws ServerOperationFailed {
		Vector v = new Vector();
		for (int i = 0; procInstStruct.activities != null && i < procInstStruct.activities.length; i++)
			if (procInstStruct.activities[i].getState() == 3 || procInstStruct.activities[i].getState() == 4)
				v.addElement(new Long(procInstStruct.activities[i].getActivityInstanceId()));
		long[] ids = new long[v.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((Long) v.elementAt(i)).longValue();
		return ids;
	}

	public String getActivityName(long anActivityId) throws ServerOperationFailed {
		return activity(anActivityId).getActivityLabel();
	}

	public String getActivityDescription(long anActivityId) throws ServerOperationFailed {
		// Null when the process definition has no definition for this activity.
		ActivityDefinitionStruct ads = getProcessDefinition().getActivityDefinition(activity(anActivityId).getActivityDefinitionId());
		return ads == null ? null : ads.description;
	}

	public int getActivityPriority(long anActivityId) throws ServerOperationFailed {
		return activity(anActivityId).getPriority();
	}

	public void setActivityPriority(long anActivityId, int priority) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			// The priority changes both in the struct and in every work item of the activity.
			activity(anActivityId).setPriority(priority);
			modified();
			dbs = LookupService.getDbService();
			dbs.updateWorkitemPriorityForActivityInstance(anActivityId, priority);
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public int getActivityState(long activityID) throws ServerOperationFailed {
		return activity(activityID).getState();
	}

	public void setActivityState(long activityID, int state) throws ServerOperationFailed {
		activity(activityID).setState(state);
		modified();
	}

	public ArrowInstanceStruct getArrowInstance(long anArrowId) throws ServerOperationFailed {
		return findArrow(anArrowId);
	}

	public ArrowInstanceStruct getArrow(long arrowID, String clientContext) throws ServerOperationFailed {
		return findArrow(arrowID);
	}

	public int getArrowState(long arrowID) throws ServerOperationFailed {
		ArrowInstanceStruct ais = findArrow(arrowID);
		if (ais == null)
			throw new ServerOperationFailed(10215, "arrow " + arrowID);
		return ais.state;
	}

	public void setArrowState(long arrowID, int state) throws ServerOperationFailed {
		ArrowInstanceStruct ais = findArrow(arrowID);
		if (ais == null)
			throw new ServerOperationFailed(10215, "arrow " + arrowID);
		ais.state = state;
		modified();
	}

	/** The id of the arrow instance of the arrow definition (ConditionSplit passes the chosen branch's). */
	public long getArrowInstanceId(long arrowDefinitionId) throws ServerOperationFailed {
		// Returns the first arrow instance of that definition. When none matches, the result is
		// WFElement.DEFAULT_ARROW_ID instead of a failure.
		for (int i = 0; procInstStruct.arrows != null && i < procInstStruct.arrows.length; i++)
			if (procInstStruct.arrows[i].arrowDefinitionId == arrowDefinitionId)
				return procInstStruct.arrows[i].arrowInstanceId;
		return WFElement.DEFAULT_ARROW_ID;
	}

	/** The arrows entering the activity. */
	public ArrowInstanceStruct[] getExpectations(long anActivityId) throws ServerOperationFailed {
		return arrows(anActivityId, false);
	}

	/** The arrows leaving the activity. */
	public ArrowInstanceStruct[] getObligations(long anActivityId) throws ServerOperationFailed {
		return arrows(anActivityId, true);
	}

	private ArrowInstanceStruct[] arrows(long activityId, boolean leaving) {
		Vector v = new Vector();
		for (int i = 0; procInstStruct.arrows != null && i < procInstStruct.arrows.length; i++) {
			ArrowInstanceStruct a = procInstStruct.arrows[i];
			// Leaving arrows match on their source activity, entering arrows on their target.
			if ((leaving ? a.srcActivityInstanceId : a.targetActivityInstanceId) == activityId)
				v.addElement(a);
		}
		ArrowInstanceStruct[] ais = new ArrowInstanceStruct[v.size()];
		v.copyInto(ais);
		return ais;
	}

	public void setActivityDebugState(long activityID, int state) throws ServerOperationFailed {
		activity(activityID).setDebugState(state);
		modified();
	}

	public void setActivityPrivateData(long activityID, byte[] activityPrivateData) throws ServerOperationFailed {
		activity(activityID).setPrivateData(activityPrivateData);
		modified();
	}

	public void setActivitySubProcId(long activityID, long subProcID) throws ServerOperationFailed {
		activity(activityID).setSubProcessInstanceId(subProcID);
		modified();
	}

	public void setActivitySubProcURI(long activityID, String uri) throws ServerOperationFailed {
		activity(activityID).setSubProcessInstanceURI(uri);
		modified();
	}

	public void setActivityDueDateExp(long activityID, long value) throws ServerOperationFailed {
		activity(activityID).setDueDateExpirationTime(value);
		modified();
	}

	public ActivityInfo getActivityInfo(long activityID) throws ServerOperationFailed {
		return activityInfo(activityID);
	}

	public void setActivityInfo(long activityID, ActivityInfo si) throws ServerOperationFailed {
		// Makes sure the info table exists before the entry is replaced.
		activityInfo(activityID);
		procInstStruct.activityInfo.put(new Long(activityID), si);
		modified();
	}

	public String[] getActivityAssignees(long anActivityId) throws ServerOperationFailed {
		return activityInfo(anActivityId).assignees;
	}

	public void setActivityAssignees(long anActivityId, String[] anAssignees) throws ServerOperationFailed {
		activityInfo(anActivityId).assignees = anAssignees;
		modified();
	}

	/**
	 * Sets the assignees of an activity; an empty list means the process owners, unless the owners
	 * are to be ignored.
	 */
	public void setActivityInterSctionAssignees(long anActivityId, String[] anAssignees, boolean isOR) throws ServerOperationFailed {
		// With isOR true, an empty or null list is stored as given, without falling back to the
		// owners.
		if ((anAssignees == null || anAssignees.length == 0) && !isOR)
			anAssignees = getOwners();
		setActivityAssignees(anActivityId, anAssignees);
	}

	public String getActivityActor(long anActivityId) throws ServerOperationFailed {
		return activityInfo(anActivityId).actor;
	}

	/** The actor of the activity with the given name. */
	public String getActivityActor(String anActor) throws ServerOperationFailed {
		for (int i = 0; procInstStruct.activities != null && i < procInstStruct.activities.length; i++)
			if (anActor.equals(procInstStruct.activities[i].getActivityLabel()))
				return getActivityActor(procInstStruct.activities[i].getActivityInstanceId());
		return null;
	}

	public void setActivityActor(String actor, long activityId) throws ServerOperationFailed {
		activityInfo(activityId).actor = actor;
		modified();
	}

	/**
	 * Resolves a relation expression ("{rel1+rel2@entity}") level by level through the attribute of
	 * that name in the directory's user profiles.
	 */
	public String[] resolveRelationship(String aRelName, String anAssigneeSetting) throws ServerOperationFailed {
		try {
			// The braces become spaces and are trimmed away; "+" separates the levels. For
			// example, "{manager+assistant}" with setting "ann" first gives the manager values in
			// ann's profile, then the assistant values of each of those. A level such as
			// "manager@bob" starts again from bob, whatever the earlier levels found.
			String expr = aRelName.replace('{', ' ').replace('}', ' ').trim();
			Vector entities = new Vector();
			entities.addElement(anAssigneeSetting);
			StringTokenizer levels = new StringTokenizer(expr, "+");
			while (levels.hasMoreTokens()) {
				String rel = levels.nextToken().trim();
				// Only an "@" after the first character counts, so "@bob" is taken as a relation
				// name.
				if (rel.indexOf('@') > 0) {
					entities.clear();
					entities.addElement(rel.substring(rel.indexOf('@') + 1));
					rel = rel.substring(0, rel.indexOf('@'));
				}
				Vector next = new Vector();
				for (int e = 0; e < entities.size(); e++) {
					AttributeData[] attrs = DdFrameworkFactory.getDirectoryService(procInstStruct.tenantId)
							.getUserProfile((String) entities.elementAt(e));
					for (int a = 0; attrs != null && a < attrs.length; a++)
						if (rel.equalsIgnoreCase(attrs[a].Name))
							for (int v = 0; v < attrs[a].getValues().length; v++)
								next.addElement(attrs[a].getValues()[v]);
				}
				// A level that finds no values empties the result, and every level after it then
				// finds nothing as well.
				entities = next;
			}
			String[] result = new String[entities.size()];
			entities.copyInto(result);
			return result;
		} catch (Exception e) {
			throw fail(14300, e);
		}
	}

	/** The iteration count of an activity: the value of its iterator count UDA, 1 if none. */
	public int getIteratorCount(ActivityDefinitionStruct aDef, long pid) throws ServerOperationFailed {
		if (aDef == null)
			aDef = getProcessDefinition().getActivityDefinition(pid);
		if (aDef == null || aDef.iteratorCountUda == null || aDef.iteratorCountUda.trim().length() == 0)
			return 1;
		String value = getOneProcessDataSetElement(aDef.iteratorCountUda);
		try {
			// The value of the data set element named by the setting is parsed. When no such
			// element exists, the setting itself is parsed, so a literal such as "3" gives 3. A
			// non-numeric value fails with 10456.
			return Integer.parseInt(value == null ? aDef.iteratorCountUda.trim() : value.trim());
		} catch (NumberFormatException e) {
			ServerOperationFailed sof = new ServerOperationFailed(10456, e);
			dLog.prnEx(sof, "getIteratorCount(): ");
			throw sof;
		}
	}

	/**
	 * The count iterations of an activity: the given instance is the first one, the instances of
	 * former activations are reused, missing ones are created; their iterator indexes count from 1.
	 */
	public ActivityInstanceStruct[] createIteratorActivtyInstances(ActivityInstanceStruct ai, long iterationStart, int count)
			throws ServerOperationFailed {
		DbService dbs = null;
		try {
			ActivityInstanceStruct[] existing = getActivities(ai.getActivityDefinitionId());
			ActivityInstanceStruct[] result = new ActivityInstanceStruct[count];
			// count must be at least 1, since result[0] is always assigned. ai comes first, then
			// the other instances of the same definition in array order, until count is reached.
			result[0] = ai;
			int next = 1;
			for (int i = 0; i < existing.length && next < count; i++)
				if (existing[i] != ai)
					result[next++] = existing[i];
			if (next < count) {
				dbs = LookupService.getDbService();
				// The missing iterations are deep copies of ai with new ids. Each copy is inserted
				// in the database and appended to the struct's activities. For example, with count
				// 3 and one other existing instance, a single copy is made.
				ActivityInstanceStruct[] all = new ActivityInstanceStruct[procInstStruct.activities.length + count - next];
				System.arraycopy(procInstStruct.activities, 0, all, 0, procInstStruct.activities.length);
				for (int j = procInstStruct.activities.length; next < count; next++, j++) {
					ActivityInstanceStruct copy = ai.deepCopy();
					copy.setActivityInstanceId(LookupService.getDbObjectId(DbObjectTypeEnum.ActivityInstance));
					// The copy's data set follows its new activity instance id.
					copy.getDataSet().instanceId = copy.getActivityInstanceId();
					dbs.createActivityInstance(copy);
					all[j] = copy;
					result[next] = copy;
				}
				procInstStruct.activities = all;
			}
			for (int i = 0; i < count; i++)
				result[i].setIteratorIndex(i + 1);
			modified();
			return result;
		} catch (Exception e) {
			throw fail(10456, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/** True if every instance of the activity definition is closed. */
	public boolean allActivityInstancesClosed(long anInstanceId) throws ServerOperationFailed {
		ActivityInstanceStruct[] ais = getActivities(anInstanceId);
		for (int i = 0; i < ais.length; i++)
			if (ais[i].getState() != 5)
				return false;
		return true;
	}

	/** True if an instance of the activity definition is running or waiting on a sub process. */
	public boolean anyRunningActivityInstance(long anInstanceId) throws ServerOperationFailed {
		ActivityInstanceStruct[] ais = getActivities(anInstanceId);
		for (int i = 0; i < ais.length; i++)
			if (ais[i].getState() == 3 || ais[i].getState() == 4)
				return true;
		return false;
	}

	public byte[] getFormsForActivityInstance(long activityID, String clientContext) throws ServerOperationFailed {
		ActivityDefinitionStruct ads = getProcessDefinition().getActivityDefinition(activity(activityID).getActivityDefinitionId());
		return ads == null ? null : ads.formPath;
	}

	/*
	 * Data set
	 */

	public byte[] getDataSetValue() throws ServerOperationFailed {
		return procInstStruct.dataSet.value;
	}

	public void setDataSetValue(byte[] data) throws ServerOperationFailed {
		procInstStruct.dataSet.value = data;
		modified();
	}

	public NameValueStruct[] getAllDataSetElements() throws ServerOperationFailed {
		return dataSet().getAll();
	}

	public NameValueStruct[] getProcessDataSetElements(String[] anElements) throws ServerOperationFailed {
		return getProcessDataSetElements(anElements, null);
	}

	/** The named elements (all if names is null) of the given data type name (any if null). */
	public NameValueStruct[] getProcessDataSetElements(String[] names, String aDatatype) throws ServerOperationFailed {
		NameValueSet nvs = dataSet();
		// A null names array returns all elements. Names that are not in the set are dropped. The
		// data type name is compared case insensitively with the DataTypeEnum name of each value.
		NameValueStruct[] all = names == null ? nvs.getAll() : new NameValueStruct[names.length];
		Vector v = new Vector();
		for (int i = 0; i < all.length; i++) {
			NameValueStruct e = names == null ? all[i] : nvs.get(names[i]);
			if (e != null && (aDatatype == null
					|| DataTypeEnum.from_int(e.ve.type).toString().equalsIgnoreCase(aDatatype)))
				v.addElement(e);
		}
		NameValueStruct[] result = new NameValueStruct[v.size()];
		v.copyInto(result);
		return result;
	}

	public NameValueStruct[] getProcessDataSetElementsById(String[] id) throws ServerOperationFailed {
		NameValueSet nvs = dataSet();
		Vector v = new Vector();
		for (int i = 0; id != null && i < id.length; i++) {
			NameValueStruct e = nvs.getById(id[i]);
			if (e != null)
				v.addElement(e);
		}
		NameValueStruct[] result = new NameValueStruct[v.size()];
		v.copyInto(result);
		return result;
	}

	public AVLElement[] getAllProcessDataSetElements(String aDatatype) throws ServerOperationFailed {
		NameValueStruct[] nvs = getProcessDataSetElements(null, aDatatype);
		AVLElement[] avl = new AVLElement[nvs.length];
		for (int i = 0; i < nvs.length; i++) {
			avl[i] = new AVLElement(nvs[i].name, nvs[i].ve);
			avl[i].id = nvs[i].id;
		}
		return avl;
	}

	public String getOneProcessDataSetElement(String anElement) throws ServerOperationFailed {
		NameValueStruct e = dataSet().get(anElement);
		return e == null ? null : e.ve.value;
	}

	public String getOneProcessDataSetElementById(String aName) throws ServerOperationFailed {
		NameValueStruct e = dataSet().getById(aName);
		return e == null ? null : e.ve.value;
	}

	public int getAttributeTypeById(String id) throws ServerOperationFailed {
		NameValueStruct e = dataSet().getById(id);
		if (e == null)
			throw new ServerOperationFailed(10460, id);
		return e.ve.type;
	}

	public String getAttributeNameForIdentifier(String anIdentifier) throws ServerOperationFailed {
		NameValueStruct e = dataSet().getById(anIdentifier);
		return e == null ? null : e.name;
	}

	public String getSchemaForAttribute(String aName) throws ServerOperationFailed {
		NameValueStruct e = dataSet().get(aName);
		return e == null ? null : e.getXMLSchema();
	}

	public void setOneProcessDataSetElement(String anElement, String anNewValue) throws ServerOperationFailed {
		setOneProcessDataSetElement(anElement, anNewValue, null);
	}

	public void setOneProcessDataSetElement(String aName, String aValue, String comment) throws ServerOperationFailed {
		NameValueSet nvs = dataSet();
		nvs.modify(aName, aValue);
		// The table is updated with this one element only.
		storeDataSet(nvs, new NameValueStruct[] { nvs.get(aName) });
	}

	public void setOneProcessDataSetElementById(String aName, String aValue) throws ServerOperationFailed {
		String name = getAttributeNameForIdentifier(aName);
		// An unknown id fails with 10460 before anything changes.
		if (name == null)
			throw new ServerOperationFailed(10460, aName);
		setOneProcessDataSetElement(name, aValue, null);
	}

	/** Sets the values; elements the instance does not have yet are added. */
	public void setProcessDataSetElements(NameValueStruct[] anElements, String comment) throws ServerOperationFailed {
		NameValueSet nvs = dataSet();
		for (int i = 0; i < anElements.length; i++) {
			// Elements the set lacks are added whole, with their id and type; existing ones only
			// take the new value. All of anElements go to storeDataSet.
			if (nvs.get(anElements[i].name) == null)
				nvs.add(anElements[i]);
			else
				nvs.modify(anElements[i].name, anElements[i].ve.value);
		}
		storeDataSet(nvs, anElements);
	}

	/**
	 * Maps values from one data set to another. In strict mode (input of a sub process) the values
	 * are those of the source fields and go to the target fields of the input mappings; otherwise
	 * (output) they are those of the target fields and go back to the source fields.
	 */
	public NameValueStruct[] resolveDataMapping(DataMapping dataMapping, DataSetDefinitionStruct serverFieldDefs,
			NameValueStruct[] serverFieldVals, DataSetDefinitionStruct outputFieldDefs, boolean strict, int mode)
			throws ServerOperationFailed {
		// A missing mapping gives null, not an empty array.
		if (dataMapping == null || dataMapping.getDataMappingElements() == null)
			return null;
		Vector result = new Vector();
		Vector elems = dataMapping.getDataMappingElements();
		for (int i = 0; i < elems.size(); i++) {
			DataMappingElement dme = (DataMappingElement) elems.elementAt(i);
			// Strict mode takes the mappings marked fromSource; the other mode takes those marked
			// fromTarget, and the from and to ids swap. When several values or definitions share
			// an id, the last one wins. Mappings without both a value and a target definition are
			// skipped. For example, a strict mapping from s1 to t1 gives the value with id s1,
			// under the name and type of output element t1.
			if (strict ? !dme.fromSource : !dme.fromTarget)
				continue;
			String fromId = strict ? dme.sourceDataSetElementIdentifier : dme.targetDataSetElementIdentifier;
			String toId = strict ? dme.targetDataSetElementIdentifier : dme.sourceDataSetElementIdentifier;
			NameValueStruct value = null;
			for (int j = 0; serverFieldVals != null && j < serverFieldVals.length; j++)
				if (fromId.equals(serverFieldVals[j].id))
					value = serverFieldVals[j];
			DataSetDefinitionElementStruct target = null;
			for (int j = 0; outputFieldDefs != null && outputFieldDefs.elements != null && j < outputFieldDefs.elements.length; j++)
				if (toId.equals(outputFieldDefs.elements[j].id))
					target = outputFieldDefs.elements[j];
			if (value != null && target != null)
				result.addElement(new NameValueStruct(target.name, target.id, value.ve.value, target.type));
		}
		NameValueStruct[] nvs = new NameValueStruct[result.size()];
		result.copyInto(nvs);
		return nvs;
	}

	/*
	 * Attachments
	 */

	/** The attachments (name, path), all of them if no name is given. */
	public NameValueStruct[] getAttachments(String aUniqueId) throws ServerOperationFailed {
		if (aUniqueId == null)
			return PIPD.attachments.getAll();
		NameValueStruct a = PIPD.attachments.get(aUniqueId);
		return a == null ? new NameValueStruct[0] : new NameValueStruct[] { a };
	}

	public void addAttachment(String aUniqueId, String aDocName, String aMIME) throws ServerOperationFailed {
		// An existing attachment only gets its new path, and its MIME type is left as it was. A
		// new one uses its unique id as both name and id, with an empty MIME type when none is
		// given.
		if (PIPD.attachments.get(aUniqueId) != null)
			PIPD.attachments.modify(aUniqueId, aDocName);
		else
			PIPD.attachments.add(aUniqueId, aUniqueId, aDocName, 1, 0L, aMIME == null ? "" : aMIME);
		modified();
	}

	public void deleteAttachment(String aUniqueId, String aDocName) throws ServerOperationFailed {
		PIPD.attachments.delete(aUniqueId);
		modified();
	}

	/*
	 * History, timers, comments
	 */

	/** The history columns in the order the client reads them (HistoryEventDataStruct.getAdjustedFields). */
	public static final String[] HISTORY_COLUMNS = { "historyId", "createdTime", "eventType", "responsible", "producerType",
			"producerId", "consumerType", "consumerId", "processInstanceId", "isHandled", "eventData", "eventCode" };

	/** History in the order it was written (by its id, the first column). */
	public static OrderByStruct[] historyOrder() {
		return new OrderByStruct[] { new OrderByStruct(HISTORY_COLUMNS[0], true) };
	}

	/** An iterator over the history of the instance. */
	public TWFElementIterator getHistory(String clientContext) throws ServerOperationFailed {
		return new ElementIteratorImpl(DbObjectTypeEnum.History.toString(),
				new CriteriaStruct[] { new CriteriaStruct(WFElement.PROCESS_INSTANCE_ID_FIELD_NAME, "=", Long.toString(procInstId)) },
				HISTORY_COLUMNS, historyOrder(), null);
	}

	/** The events of the instance the engine has not handled yet. */
	public HistoryStruct[] getOutStandingEvents(String attributeName) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			// Lists the history rows of this instance whose isHandled is 0, 6 or 8. postEvent
			// writes 0 for events meant for the engine.
			return dbs.getUnhandledProcessHistory(procInstId, new int[] { 0, 6, 8 });
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/** Collects the timer history of the instance and its sub processes into procInstStruct.historys. */
	public void getTimeHistory(String clientContext) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			Vector v = new Vector();
			Vector ids = new Vector();
			ids.addElement(new Long(procInstId));
			// A breadth-first walk: ids grows while it is read, so the sub processes of each sub
			// process are visited too. This instance uses its in-memory struct; the others are
			// read from the database.
			for (int p = 0; p < ids.size(); p++) {
				long id = ((Long) ids.elementAt(p)).longValue();
				HistoryStruct[] hs = dbs.getProcessHistory(id);
				for (int i = 0; hs != null && i < hs.length; i++)
					v.addElement(hs[i]);
				ProcessInstanceStruct pis = id == procInstId ? procInstStruct : dbs.getProcessInstance(id);
				for (int i = 0; pis.activities != null && i < pis.activities.length; i++)
					if (pis.activities[i].getSubProcessInstanceId() > 0)
						ids.addElement(new Long(pis.activities[i].getSubProcessInstanceId()));
			}
			// The result is kept in the struct without calling modified(), so it is not stored
			// unless something else marks the struct changed.
			procInstStruct.historys = new HistoryStruct[v.size()];
			v.copyInto(procInstStruct.historys);
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public TimerStatusAtt[] getProcessTimers(String processState) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			return timers(dbs.getTimerInstanceForProcInst(procInstId), DbObjectTypeEnum.ProcessInstance, procInstId);
		} catch (Exception e) {
			throw fail(10442, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public TimerStatusAtt[] getActivityTimers(long anActivityId, String activityState) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			return timers(dbs.getTimerInstanceForActInst(anActivityId), DbObjectTypeEnum.ActivityInstance, anActivityId);
		} catch (Exception e) {
			throw fail(10442, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/** The status of the timers not yet handled. */
	private TimerStatusAtt[] timers(TimerInstanceStruct[] tis, DbObjectTypeEnum sourceType, long sourceId) {
		Vector v = new Vector();
		for (int i = 0; tis != null && i < tis.length; i++)
			if (tis[i].getIsHandled() == 0)
				v.addElement(new TimerStatusAtt(tis[i].getTimerInstanceId(), tis[i].getTimerDefinitionId(),
						tis[i].getRealTimeInMillis(), sourceType, sourceId, tis[i].getEventType(), tis[i].getLabel()));
		TimerStatusAtt[] result = new TimerStatusAtt[v.size()];
		v.copyInto(result);
		return result;
	}

	public void setProcessTimers(TimerInstanceStruct[] processTimerInstances) throws ServerOperationFailed {
		procInstStruct.timers = processTimerInstances;
		modified();
	}

	public void appendProcessTimerInstances(TimerInstanceStruct[] processTimerInstances) throws ServerOperationFailed {
		// The new timers are appended after the existing ones, and the result goes through
		// setProcessTimers.
		TimerInstanceStruct[] old = procInstStruct.timers == null ? new TimerInstanceStruct[0] : procInstStruct.timers;
		TimerInstanceStruct[] all = new TimerInstanceStruct[old.length + processTimerInstances.length];
		System.arraycopy(old, 0, all, 0, old.length);
		System.arraycopy(processTimerInstances, 0, all, old.length, processTimerInstances.length);
		setProcessTimers(all);
	}

	public void setActivityTimers(long activityID, TimerInstanceStruct[] activityTimerInstances) throws ServerOperationFailed {
		activity(activityID).setTimers(activityTimerInstances);
		modified();
	}

	/** Adds the timers to the activities they belong to (their producers). */
	public void appendActivityTimerInstances(TimerInstanceStruct[] activityTimerInstances) throws ServerOperationFailed {
		for (int i = 0; i < activityTimerInstances.length; i++) {
			if (activityTimerInstances[i] == null)
				continue;
			// Each timer goes to the activity named by its producer id. Null entries are skipped.
			// An unknown activity fails with 10215 after the earlier timers were already added.
			ActivityInstanceStruct ais = activity(activityTimerInstances[i].getProducerId());
			TimerInstanceStruct[] old = ais.getTimers() == null ? new TimerInstanceStruct[0] : ais.getTimers();
			TimerInstanceStruct[] all = new TimerInstanceStruct[old.length + 1];
			System.arraycopy(old, 0, all, 0, old.length);
			all[old.length] = activityTimerInstances[i];
			ais.setTimers(all);
		}
		modified();
	}

	protected TimerInstanceStruct timer(long timerInstanceId, DbService dbs) throws Exception {
		TimerInstanceStruct tis = dbs.getTimerInstance(timerInstanceId);
		// A timer of another process instance is rejected like an unknown one, with 10442.
		if (tis == null || tis.getProcessInstanceId() != procInstId)
			throw new ServerOperationFailed(10442, Long.toString(timerInstanceId));
		return tis;
	}

	public void cancelTimer(long anInstanceId, String iteratorInstanceId) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			TimerEngine.cancelEvent(timer(anInstanceId, dbs), dbs);
		} catch (Exception e) {
			throw fail(10440, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/** Sets the due time of a timer; the timer is scheduled anew once the caller posts it. */
	public void rescheduleTimer(long anInstanceId, long newDue, String iteratorInstanceId) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			TimerInstanceStruct tis = timer(anInstanceId, dbs);
			tis.setRealTimeInMillis(newDue);
			// The database row changes now, and the timer is queued for the caller to schedule
			// again with the new due time.
			dbs.updateTimerInstance(tis);
			initVectors();
			returnTimerInstance.addElement(tis);
		} catch (Exception e) {
			throw fail(10440, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/** Starts the timer again: it is due its delta from now. */
	public void resetTimer(long anInstanceId, String iteratorInstanceId) throws ServerOperationFailed {
		DbService dbs = null;
		long delta;
		try {
			dbs = LookupService.getDbService();
			// The delta is read on its own connection, which is released before rescheduleTimer
			// takes another. For example, a delta of 60000 makes the timer due one minute from
			// now.
			delta = timer(anInstanceId, dbs).getDeltaTimeInMillis();
		} catch (Exception e) {
			throw fail(10440, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
		rescheduleTimer(anInstanceId, System.currentTimeMillis() + delta, iteratorInstanceId);
	}

	/** The timer is due now. */
	public void expireTimer(long anInstanceId, String iteratorInstanceId) throws ServerOperationFailed {
		rescheduleTimer(anInstanceId, System.currentTimeMillis(), iteratorInstanceId);
	}

	/** Cancels the timers of an activity. */
	public void deleteActivityTimer(long piid, long aiid, String clientContext) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			// Every unhandled timer of the activity is cancelled; already handled ones are left
			// alone.
			TimerInstanceStruct[] tis = dbs.getTimerInstanceForActInst(aiid);
			for (int i = 0; tis != null && i < tis.length; i++)
				if (tis[i].getIsHandled() == 0)
					TimerEngine.cancelEvent(tis[i], dbs);
		} catch (Exception e) {
			throw fail(10440, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public CommentStruct addComment(CommentStruct newData, String clientContext) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			// The id, the instance, a default user and the time are set on the caller's object,
			// which is returned after it was stored.
			newData.setCommentId(LookupService.getDbObjectId(DbObjectTypeEnum.Comment));
			newData.setProcessInstanceId(procInstId);
			if (newData.getUserId() == null)
				newData.setUserId(user(clientContext));
			newData.setAddedTimestamp(System.currentTimeMillis());
			dbs = LookupService.getDbService();
			dbs.createComment(newData);
			return newData;
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/** The comments on the instance (entity type 0) or on one of its activities. */
	public CommentStruct[] getComments(int entityType, long id) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			CommentStruct[] all = dbs.getComments(procInstId);
			Vector v = new Vector();
			for (int i = 0; all != null && i < all.length; i++)
				if (entityType == 0 || (all[i].getType() == entityType && all[i].getConsumerId() == id))
					v.addElement(all[i]);
			CommentStruct[] result = new CommentStruct[v.size()];
			v.copyInto(result);
			return result;
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	public void deleteComment(CommentStruct cmt, String clientContext) throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			dbs.deleteComment(cmt);
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/*
	 * Work items and mails
	 */

	public void deleteProcessWorkItems() throws ServerOperationFailed {
		DbService dbs = null;
		try {
			dbs = LookupService.getDbService();
			// The work items of each activity are deleted in turn. A failure stops the loop, and
			// the activities already handled keep their deletions.
			for (int i = 0; procInstStruct.activities != null && i < procInstStruct.activities.length; i++)
				dbs.deleteActivityWorkItems(procInstStruct.activities[i].getActivityInstanceId());
		} catch (Exception e) {
			throw fail(10007, e);
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
	}

	/**
	 * Refreshes the work items of the instance in the work lists of the users: the notification of
	 * a change of its data (isUDAChange) or of the instance.
	 */
	public String refreshWIforProcess(String aCommand, boolean isUDAChange, String aUserName) throws ServerOperationFailed {
		// isUDAChange selects a Modify notification, otherwise StateChange. aCommand is returned
		// unchanged.
		notifyChange(isUDAChange ? NotificationTypeEnum.Modify.value() : NotificationTypeEnum.StateChange.value());
		return aCommand;
	}

	/**
	 * Adds the e-mail notification of new work items to the events of an enactment.
	 */
	public void addNotificationForEmail(WorkItemStruct[] workItems, ActivityDefinitionStruct aDef,
			ActivityInstanceStruct activity, boolean reminder, EventSet eventSet) throws Exception {
		WIEmailNotificationData nd = new WIEmailNotificationData(activity.getActivityInstanceId());
		nd.eventClass = NotificationClassEnum.WorkItem.value();
		nd.eventType = NotificationTypeEnum.Create.value();
		nd.setProcessInstanceId(procInstId);
		nd.setActivityLabel(activity.getActivityLabel());
		if (aDef != null && aDef.description != null)
			nd.setActivityDescription(aDef.description);
		nd.setProcessInstanceLabel(procInstStruct.label);
		nd.setProcessInstanceTitle(procInstStruct.title);
		ProcessDefinitionStruct pds = getProcessDefinitionDetails();
		nd.setProcessDefinitionLabel(pds.label);
		nd.setApplicationName(pds.getApplicationId());
		nd.setGroupWI(reminder);
		nd.setDueDate(activity.getDueDateExpirationTime());
		nd.setApplicationContainerId(procInstStruct.applicationContainerId);
		nd.setTenantId(procInstStruct.tenantId);
		nd.setTenantName(TenantCommon.getTenantNameForTenantId(procInstStruct.tenantId));
		ArrowInstanceStruct[] choices = getObligations(activity.getActivityInstanceId());
		// Each leaving arrow's label maps to its arrow instance id. When two arrows share a label,
		// the later one replaces the earlier.
		for (int i = 0; i < choices.length; i++)
			nd.getChoiceAndArrowMap().put(choices[i].label, new Long(choices[i].arrowInstanceId));
		List udas = new ArrayList();
		// All data set values go into the mail, not only the scalar ones.
		NameValueStruct[] all = getAllDataSetElements();
		for (int i = 0; i < all.length; i++)
			udas.add(all[i]);
		nd.setWorkItemUdas(udas);
		for (int i = 0; i < workItems.length; i++) {
			BasicWorkItemStruct bwi = new BasicWorkItemStruct(workItems[i].workItemId);
			bwi.setResponsible(workItems[i].responsible);
			bwi.setCreatedTime(workItems[i].createdTime);
			bwi.setState(workItems[i].state);
			bwi.setPriority(workItems[i].priority);
			nd.workItems.add(bwi);
		}
		// The notification goes to the given EventSet, not to returnNotifs.
		eventSet.addNotificationEvent(nd);
	}

	/** Sends a mail for the instance. */
	public void sendEmail(EmailMessage emailMessage) throws ServerOperationFailed {
		try {
			// Any failure to send is wrapped as 11106, unless it is already a
			// ServerOperationFailed.
			new EmailUtility().sendMsgToEmailServer(emailMessage);
		} catch (Exception e) {
			throw fail(11106, e);
		}
	}
}
