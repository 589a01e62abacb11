/*
 * Wraps one process definition, held in memory as a ProcessDefinitionStruct (pds) with key
 * procDefId, and serves lookups, edit locking, commits and process instance creation for it. Edit
 * locking is a database element lock keyed by type code 8L and procDefId: edit or
 * editForProcessInstance writes it, then commit, cancel, cancelEdit or unlockProcessDefinition
 * removes it. Creating a process checks the definition state and the caller, creates the instance,
 * writes history and analytics events, runs any owner script or Java action set, and writes data
 * set tracking events. Most state changes add a notification to returnNotifs rather than sending
 * it, and the caller fetches that vector through getNotificationsToPost; push and post send at
 * once.
 */
package com.belnonex.iflow.serveree.impl.definitionsimpl;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.dataobjects.ProcessDefinitionStateValues;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ElementLockStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.serveree.impl.common.DataSetValues;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.common.NotificationPoster;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.impl.serverimpl.UserAgentImpl;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionIntf;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.utilities.Util;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EntityContext;

/**
 * Implementation of the ProcessDefinitionIntf interface. This class requires a
 * ProcessDefinitionStruct which defines the values to use for this process
 * definition.
 * 
 */
public class ProcessDefinitionImpl implements ProcessDefinitionIntf {

	protected EntityContext entityContext;

	/**
	 * Key of this definition, used for the element lock rows, the notifications and
	 * getTWFElementId.
	 */
	protected long procDefId;

	protected DebugLog dLog = new DebugLog("ProcessDefinitionImpl");

	/**
	 * Set in the finally block of createProcessWithData to the instance just made, or to null when
	 * creation failed before the instance existed.
	 */
	protected ProcessInstanceER processInstance = null;

	/**
	 * The definition the methods read and change in place; most methods dereference it without a
	 * null check, while getActivityDefinition and getArrowDefinition throw 10201 and 10207 when it
	 * is null.
	 */
	protected ProcessDefinitionStruct pds = null;

	/**
	 * Vectors handed out by the getXxxToPost methods; returnNotifs collects the notifications
	 * queued by cancel, edit, editForProcessInstance, createProcessWithData, commit and
	 * setTriggerState, and must be non-null before any of them runs.
	 */
	protected Vector returnEnacts = null;

	protected Vector returnNotifs = null;

	/**
	 * Passed to ObjectCache.updateProcessDefinition in setTriggerState, which receives it
	 * alongside the updated definition.
	 */
	protected Vector returnSQNotifs = null;

	protected Vector returnTimerInstance = null;

	/**
	 * Label the definition had before the last commit, used for the Delete notification when the
	 * owner changes.
	 */
	protected String oldName = "";

	/**
	 * Flag set when the process definition structure has been replaced by a
	 * commit.
	 */
	protected boolean isPDStructureModified = false;

	/**
	 * Default no arg constructor.
	 * 
	 */
	public ProcessDefinitionImpl() {
	}

	/** {@inheritDoc} */
	public void modifyActivityFormPath(long activityId, String name,
			String value, String clientContext) throws ServerOperationFailed {
		// Every call logs and throws ServerOperationFailed 10066 with the method name as
		// parameter; no form path state is read or changed.
		ServerOperationFailed sof = new ServerOperationFailed(10066,
				"modifyActivityFormPath");
		dLog.prnEx(sof, "modifyActivityFormPath(): ");
		throw sof;
	}

	/** {@inheritDoc} */
	public DataSetDefinitionStruct getActivityDataSetDefinition(
			String dataSetDefinitionName, long activityDefinitionId,
			String clientContext) throws ServerOperationFailed {
		// Looks up the activity through getActivityDefinition and returns its dataset, so an
		// unknown activity id gives null rather than an error.
		dLog.prn(2, "getActivityDataSetDefinition(dataSetDefinitionName = "
				+ dataSetDefinitionName + ", activityDefinitionId = "
				+ activityDefinitionId + ", clientContext = " + clientContext
				+ " ): Started");
		DataSetDefinitionStruct dataSet = null;
		try {
			ActivityDefinitionStruct activityDef = null;
			activityDef = getActivityDefinition(activityDefinitionId,
					clientContext);
			// A missing activity leaves dataSet null; only a null pds makes getActivityDefinition
			// throw.
			if (activityDef != null)
				dataSet = activityDef.dataset;
		} catch (ServerOperationFailed sof) {
			dLog.prnEx(sof, "getActivityDataSetDefinition(): ");
			throw sof;
		}
		dLog.prn(2, "getActivityDataSetDefinition(): Completed");
		return dataSet;
	}

	/** {@inheritDoc} */
	public NameValueStruct[] getFormPaths(String clientContext)
			throws ServerOperationFailed {
		// Throws 10066 on every call, like the other form path methods.
		ServerOperationFailed sof = new ServerOperationFailed(10066,
				"getFormPaths");
		dLog.prnEx(sof, "getFormPaths(): ");
		throw sof;
	}

	/** {@inheritDoc} */
	public boolean isLockedForEdit(String clientContext)
			throws ServerOperationFailed {
		// Any lock row for this definition counts, no matter which client holds it, so the
		// caller's own lock also reports true.
		dLog.prn(2, "isLockedForEdit(): Started");
		ElementLockStruct eLock = null;
		DbService pdDBS = null;
		try {
			pdDBS = LookupService.getDbService();
			// Same type code and key as setLock, removeLock and getLockingClient use, so all of
			// them see the same row.
			eLock = pdDBS.getElementLock(8L, procDefId);
			if (eLock != null) {
				dLog.prn(2, "isLockedForEdit(): Completed");
				return true;
			}
			dLog.prn(2, "isLockedForEdit(): Completed");
			return false;
		} catch (DbOperationFailed dbof) {
			// A database failure becomes 20018 with the original as cause.
			ServerOperationFailed sof = new ServerOperationFailed(20018, dbof);
			dLog.prnEx(sof, "isLockedForEdit(): ");
			throw sof;
		} finally {
			// Runs on both return paths and on failure, so the connection is always given back.
			LookupService.releaseConnectionLogErrors(pdDBS);
		}
	}

	/** {@inheritDoc} */
	public void setProcessDataSetDefinition(
			DataSetDefinitionStruct dataSetDefinition, String clientContext)
			throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("setProcessDataSetDefinition()");
		// Replaces the dataset in memory only; no lock check and no database write happen here.
		pds.dataset = dataSetDefinition;
	}

	/** {@inheritDoc} */
	public void addFormPath(String name, String value, String clientContext)
			throws ServerOperationFailed {
		// Throws 10066 on every call.
		ServerOperationFailed sof = new ServerOperationFailed(10066,
				"addFormPath");
		dLog.prnEx(sof, "addFormPath(): ");
		throw sof;
	}

	/** {@inheritDoc} */
	public ActivityDefinitionStruct getActivityDefinition(
			long activityDefinitionId, String clientContext)
			throws ServerOperationFailed {
		// Linear scan that returns the first activity with a matching id, or null if none matches
		// or the array is null.
		dLog.prn(2, "getActivityDefinition(activityDefinitionId = "
				+ activityDefinitionId + ", clientContext = " + clientContext
				+ "): Started");
		ActivityDefinitionStruct activityDef = null;
		if (pds != null) {
			ActivityDefinitionStruct[] ADS = pds.activityDefinitions;
			if (ADS != null) {
				for (int i = 0; i < ADS.length; i++) {
					ActivityDefinitionStruct ads = ADS[i];
					if (ads.activityDefinitionId == activityDefinitionId) {
						activityDef = ads;
						break;
					}
				}
			}
		} else {
			// Only a null pds is an error; an unknown id is not.
			ServerOperationFailed sof = new ServerOperationFailed(10201);
			dLog.prnEx(sof, "getActivityDefinition(): ");
			throw sof;
		}
		dLog.prn(2, "getActivityDefinition(): Completed");
		return activityDef;
	}

	/** {@inheritDoc} */
	public void cancel(String clientContext) throws ServerOperationFailed {
		// Releases the caller's edit lock and queues an Unlock notification; if removeLock throws,
		// no notification is queued.
		dLog.prn(2, "cancel(): Started");
		try {
			// With a non-null context and manualUnlock false, removeLock deletes the lock row for
			// the caller's own client id.
			removeLock(clientContext);
			PDNotificationData nd = new PDNotificationData();
			nd.eventType = NotificationTypeEnum.Unlock.value();
			nd.eventClass = NotificationClassEnum.ProcessDefinition.value();
			nd.procDefId = procDefId;
			nd.procDefLabel = pds.label;
			nd.procDefOwner = pds.owner;
			nd.procDefState = pds.state;
			nd.procDefMajorVersion = pds.majorVersion;
			nd.procDefMinorVersion = pds.minorVersion;
			nd.applicationContainerId = pds.applicationContainerId;
			nd.tenantId = pds.tenantId;
			// Queued only; the caller posts it after reading getNotificationsToPost.
			returnNotifs.addElement(nd);
		} catch (ServerOperationFailed sof) {
			dLog.prnEx(sof, "cancel(): ");
			throw sof;
		}
		dLog.prn(2, "cancel(): Completed");
	}

	/** {@inheritDoc} */
	public ProcessTimerDefinitionStruct getProcessTimerDefinition(
			long procTimerDefId, String clientContext)
			throws ServerOperationFailed {
		// Scans pds.timerDefinitions for the id; the array must be non-null, and a missing id
		// throws 10432 with the id as parameter.
		dLog.prn(2, "getProcessTimerDefinition(" + procTimerDefId
				+ ", clientContext = " + clientContext + "): Started");
		ProcessTimerDefinitionStruct ptds = null;
		try {
			ProcessTimerDefinitionStruct PTDS[] = null;
			PTDS = pds.timerDefinitions;
			for (int i = 0; i < PTDS.length; i++) {
				if (PTDS[i].timerDefinitionId == procTimerDefId) {
					ptds = PTDS[i];
					break;
				}
			}
			if (ptds == null) {
				ServerOperationFailed sof = new ServerOperationFailed(10432);
				sof.setParam(0, procTimerDefId);
				throw sof;
			}
		} catch (ServerOperationFailed sof) {
			// Logs the 10432 raised above and rethrows the same exception unchanged.
			dLog.prnEx(sof, "getProcessTimerDefinition(): ");
			throw sof;
		}
		dLog.prn(2, "getProcessTimerDefinition(): Completed");
		return ptds;
	}

	/** {@inheritDoc} */
	public int edit(String clientContext) throws ServerOperationFailed {
		// Checks run in order: existing lock, active instances, owner when the tenant security
		// switch is on, and admin role when state is 1; only then is the lock written and a Lock
		// notification queued.
		dLog.prn(2, "edit(" + clientContext + "): Started");
		DbService pdDBS = null;
		try {
			pdDBS = LookupService.getDbService();
			String name = null;
			// Login name of the caller, reused for the admin role check below.
			name = ActiveUsers.getClientLoginNameFromContext(clientContext);
			// Any existing lock, including one held by this same client, blocks a second edit with
			// 10200.
			if (isLockedForEdit(clientContext)) {
				ServerOperationFailed sof = new ServerOperationFailed(10200);
				dLog.prnEx(sof, "edit(): ");
				throw sof;
			}
			// Editing is refused while instances of this definition are active; for example a
			// count of 3 throws 10549 with procDefId and 3 as parameters.
			int activeProcCount = pdDBS.getActiveProcessCount(procDefId);
			if (activeProcCount > 0) {
				ServerOperationFailed sof = new ServerOperationFailed(10549);
				sof.setParam(0, procDefId);
				sof.setParam(1, activeProcCount);
				dLog.prnEx(sof, "edit(): ");
				throw sof;
			}

			// With the security switch on, only the owner may edit; the name match ignores case.
			if (TenantEnvironment.isSecuritySwitch(pds.tenantId)) {
				String ownerName = ActiveUsers
						.getClientLoginNameFromContext(clientContext);
				if (!ownerName.equalsIgnoreCase(pds.owner)) {
					ServerOperationFailed sof = new ServerOperationFailed(10215);
					dLog.prnEx(sof, "edit(): ");
					throw sof;
				}
			}

			// In state 1 the caller must be in the tenant's admin role; a null user list is
			// treated as empty, so then every caller is refused.
			if (pds.state == 1) {
				String[] names = null;
				try {
					DirSession dirService = DdFrameworkFactory.getDirectoryService(
							pds.tenantId);
					if ((names = dirService.getUserList(
							TenantEnvironment.getAdminRole(pds.tenantId))) == null){
						names = new String[0];
					}
				} catch (Exception e) {
					// A directory failure becomes 14300 with the admin role name as parameter.
					ServerOperationFailed sof = new ServerOperationFailed(14300, e,
							TenantEnvironment.getAdminRole(pds.tenantId));
					dLog.prnEx(sof, "edit(): ");
					throw sof;
				}

				// The loop leaves i equal to names.length when nobody matches; with names
				// {"Admin","ops"} a caller "OPS" stops at i = 1 and passes, while "bob" ends at i
				// = 2 and is refused with 10204.
				int i = 0;
				for (i = 0; i < names.length; i++){
					if (names[i].equalsIgnoreCase(name))
						break;
				}
				if (i >= names.length) {
					ServerOperationFailed sof = new ServerOperationFailed(10204);
					dLog.prnEx(sof, "edit(): ");
					throw sof;
				}
			}
			// The lock is written only after every check has passed, so a refused edit leaves no
			// lock behind.
			setLock(clientContext);
			PDNotificationData nd = new PDNotificationData();
			nd.eventType = NotificationTypeEnum.Lock.value();
			nd.eventClass = NotificationClassEnum.ProcessDefinition.value();
			nd.procDefId = procDefId;
			nd.procDefLabel = pds.label;
			nd.procDefOwner = pds.owner;
			nd.procDefState = pds.state;
			nd.procDefMajorVersion = pds.majorVersion;
			nd.procDefMinorVersion = pds.minorVersion;
			nd.applicationContainerId = pds.applicationContainerId;
			nd.tenantId = pds.tenantId;
			returnNotifs.addElement(nd);
		} catch (Exception e) {
			// Catches the exceptions thrown above too, so callers always see 10536 with the first
			// error as cause.
			ServerOperationFailed sof = new ServerOperationFailed(10536, e);
			dLog.prnEx(sof, "edit(): ");
			throw sof;
		} finally {
			LookupService.releaseConnectionLogErrors(pdDBS);
		}
		dLog.prn(2, "edit(): Completed");
		// Returns the definition's sequence id to the caller that now holds the lock.
		return pds.sequenceId;
	}

	/** {@inheritDoc} */
	public ProcessInstanceER createSubProc(ProcessInstanceAVLElement[] avl,
			NameValueStruct dataSetAvl[], NameValueStruct[] attachments,
			String clientContext) throws ServerOperationFailed {
		// A client request (isServerRequest false) with data; failures come back unchanged from
		// createProcessWithData as 10401.
		dLog.prn(2, "createSubProc(" + clientContext + "): Started");
		ProcessInstanceER procInst = null;
		procInst = createProcessWithData(avl, clientContext, false, attachments,
				dataSetAvl);
		dLog.prn(2, "createSubProc(): Completed");
		return procInst;
	}

	/**
	 * {@inheritDoc} The implementation in this class calls the method
	 * createProcessWithData but passes a null list of property values.
	 * 
	 */
	public ProcessInstanceER createProcess(String clientContext)
			throws ServerOperationFailed {
		// Creates an instance with no attribute values, attachments or data set values, as a
		// client request.
		dLog.prn(2, "createProcess(" + clientContext + "): Started");
		ProcessInstanceER procInst = null;
		try {
			procInst = createProcessWithData(null,
					clientContext, false, null, null);
		} catch (ServerOperationFailed sof) {
			dLog.prnEx(sof, "createProcess(): ");
			throw sof;
		}
		dLog.prn(2, "createProcess(): Completed");
		return procInst;
	}

	/** {@inheritDoc} */
	public ProcessInstanceER createProcessWithData(
			ProcessInstanceAVLElement[] avl, String _context,
			boolean isServerRequest, NameValueStruct[] attachments,
			NameValueStruct dataSetAvl[]) throws ServerOperationFailed {
		// Main creation path shared by createProcess, createSubProc, startNewProcessWithData and
		// the server overload.
		dLog.prn(2, "createProcessWithData(" + _context + ", "
				+ isServerRequest + "): Started");
		ProcessInstanceER procInst = null;
		boolean bProcessLocked = false;
		String clientContext = null;
		DbService pdDBS = null;
		try {
			pdDBS = LookupService.getDbService();
			// A definition locked for edit cannot start instances; the 10200 is wrapped into 10401
			// by the catch below.
			if (isLockedForEdit(_context))
				throw new ServerOperationFailed(10200);

			boolean bOkToContinue = false;
			String username = null;
			// For server requests clientContext and username stay null, so history events record
			// "__process" as responsible.
			if (!isServerRequest) {
				clientContext = _context;
				username = ActiveUsers
						.getClientLoginNameFromContext(clientContext);
			}

			// State 1 admits anyone; state 0 admits the owner (case ignored), a server request, or
			// a user with a server internal context; any other state is refused. Example: owner
			// "alice" in state 0 and caller "Alice" passes, while any caller in state 2 gets
			// 10209.
			if (pds.state == 1) {
				bOkToContinue = true;
			} else if (pds.state == 0) {
				if (pds.owner.equalsIgnoreCase(username)
						|| isServerRequest
						|| ActiveUsers.getServerInternalContext(username) != null) {
					bOkToContinue = true;
				}
			}

			if (bOkToContinue == false) {
				ServerOperationFailed sof = new ServerOperationFailed(10209);
				sof.setParam(0, pds.processDefinitionId);
				sof.setParam(1, pds.state);
				sof.setParam(2, pds.owner);
				sof.setParam(3, username);
				dLog.prnEx(sof, "createProcessWithData(): ");
				throw sof;
			}

			// The instance is created before any lock is taken on it, so failures after this point
			// leave a created instance behind.
			procInst = LookupService.createProcessInstance(pds, avl,
					attachments, dataSetAvl,  clientContext);
			// record the creation of the process with its initial data set
			NameValueStruct[] udas = procInst.getAllDataSetElements();
			AnalyticEventListener analyticEventLstnr =
					AnalyticEventListenerFactory.getInstance(pds.tenantId);

			// Writes the "__ProcessCreated" history entry with the instance's full data set as new
			// values and hands the same event to the tenant's analytics listener.
			TWFEvent procCreateEvent = createProcessAuditEvent(pdDBS, udas, clientContext,
					                         procInst, "__ProcessCreated", avl);
			analyticEventLstnr.createProcessCreatedEvent(pdDBS,procCreateEvent, procInst ,avl);
			// A false result means the instance could not be locked and ends in 10043.
			if (procInst.lockForEnactment() == false)
				throw new ServerOperationFailed(10043);
			// Set only after a successful lock so the finally block unlocks only what this call
			// locked.
			bProcessLocked = true;
			
			boolean needDbUpdate = false;
			
			ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(
					procInst, -1L);
			NameValueStruct[] udasAfterJAExcecution = null;
			// Null, empty and single-space scripts are skipped; any other text, even other
			// whitespace, is evaluated.
			if (pds.processOwnerScript != null
					&& !pds.processOwnerScript.equals("")
					&& !pds.processOwnerScript.equals(" ")) {
				sec.evaluateScript(pds.processOwnerScript,
						ScriptTypesEnum.from_int(5)
								.toString());
				needDbUpdate = true;
			}
			
			// An empty string is skipped; the error action set goes along to the engine.
			if (pds.processOwnerJavaActionSet != null
					&& pds.processOwnerJavaActionSet.length() > 0) {
				JavaActionEngine.executeJavaActionSet(pds.processOwnerJavaActionSet,
						pds.errorJavaActionSet, sec);
				needDbUpdate = true;
			}

			// default the owner to the definition owner if none was assigned
			if (needDbUpdate) {
				// Runs only when a script or action set ran; an instance left with no owners gets
				// the definition owner as its single owner.
				String[] owners = procInst.getOwners();
				if (owners == null || owners.length <= 0) {
					owners = new String[1];
					owners[0] = pds.owner;
					procInst.setOwners(owners);
				}
				// Snapshot of the data set after the script or actions, compared with dataSetAvl
				// in the second tracking event.
				udasAfterJAExcecution = procInst.getAllDataSetElements();
			}
			
			// First tracking event records the caller's initial values with no old values; nothing
			// is written when dataSetAvl is null or empty, and the second call likewise writes
			// nothing when no script or action ran.
			createUdaTrackingEvent(pdDBS, null, dataSetAvl, clientContext, 
					procInst, "__UDATracking");
			// track data set values changed by the owner script or java actions
			createUdaTrackingEvent(pdDBS, dataSetAvl, udasAfterJAExcecution, clientContext, 
					procInst, "__JavaActionExecuted");
			// Queued Create notification built from the instance's final state after owner
			// defaulting.
			PINotificationData nd = new PINotificationData();
			nd.eventType = NotificationTypeEnum.Create.value();
			nd.eventClass = NotificationClassEnum.ProcessInstance.value();
			nd.procInstId = procInst.getTWFElementId();
			nd.procInstLabel = procInst.getLabel();
			nd.procInstOwner = procInst.getCommaSeparatedOwners();
			nd.procInstState = (int) procInst.getState();
			nd.procInstInitiator = procInst.getInitiator();
			nd.priority = procInst.getPriority();
			nd.tenantId = procInst.getTenantId();
			nd.applicationContainerId = pds.applicationContainerId;
			nd.tenantId = pds.tenantId;
			nd.processTypeId = (int) procInst.getTypeId();
			returnNotifs.addElement(nd);
		} catch (Exception e) {
			// Every failure, including the ServerOperationFailed codes raised above, is reported
			// as 10401 with the cause.
			ServerOperationFailed sof = new ServerOperationFailed(10401, e);
			dLog.prnEx(sof, "createProcessWithData(): ");
			throw sof;
		} finally {
			// Runs on success and failure, so processInstance may hold an instance whose later
			// setup failed.
			processInstance = procInst;
			LookupService.releaseConnectionLogErrors(pdDBS);
			// An unlock failure is only logged so it does not replace the result or the original
			// exception.
			try {
				if (bProcessLocked) {
					procInst.unlockForEnactment();
				}
			} catch (Exception e) {
				dLog.prnEx(e, "createProcessWithData(): ");
			}
		}
		dLog.prn(2, "createProcessWithData(): Completed");
		return procInst;
	}

	/** 
	 * Makes one uda tracking event. If UDA's changed by java actions the changed values will be
	 * tracked as well.
	 */
	private void createUdaTrackingEvent(DbService pdDBS, NameValueStruct[] udasBeforeChange, NameValueStruct[] udasAfterChange
			, String clientContext, ProcessInstanceER procInst, String eventType) 
			throws ServerOperationFailed, Exception, DbOperationFailed {
		// No history row and no analytics event are written when there are no new values.
		if (udasAfterChange != null && udasAfterChange.length > 0) {

			TWFEvent evt = new TWFEvent();
			evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
			evt.setEventType(eventType);
			evt.setEventCode(0);
			HistoryEventDataStruct histEventDataStruct = 
					new HistoryEventDataStruct(udasBeforeChange, udasAfterChange, null, -1L, null, -1L, null);
			evt.setEventData(HistoryEventDataStruct
					.convertToByteArray(histEventDataStruct));
			String userName = ActiveUsers
					.getClientLoginNameFromContext(clientContext);
			// A blank or missing login name, as for server requests, records "__process" as
			// responsible.
			if (userName == null || userName.trim().length() == 0)
				evt.setResponsible("__process");
			else
				evt.setResponsible(userName);
			evt.setTimeStamp(System.currentTimeMillis());
			evt.setIsHandled(4);
			evt.setProducerType(WFElement.METATYPE_PROCESS);
			evt.setProducerId(procInst.getTWFElementId());
			evt.setConsumerType(WFElement.METATYPE_PROCESS);
			evt.setConsumerId(procInst.getTWFElementId());
			evt.setProcessInstanceId(procInst.getTWFElementId());
			evt.setApplicationContainerId(procInst.getApplicationContainerId());
			// Must run after the setters and before getDBObj so the database row carries the
			// values set above.
			evt.updateDBObj();
			pdDBS.createHistory(evt.getDBObj());
			// The same event goes to the tenant's analytics listener as a modification of the
			// instance.
			AnalyticEventListener analyticEventLstnr=AnalyticEventListenerFactory.getInstance(pds.tenantId);
			analyticEventLstnr.createProcessModifiedEvent(pdDBS, evt,procInst,null,null);
		} 
	}

	/** {@inheritDoc} */
	public ArrowDefinitionStruct getArrowDefinition(long arrowDefinitionId,
			String clientContext) throws ServerOperationFailed {
		// Linear scan returning the first arrow with the id, or null; only a null pds is an error
		// (10207).
		dLog.prn(2, "getArrowDefinition(" + arrowDefinitionId + ", "
				+ clientContext + "): Started");
		ArrowDefinitionStruct arrowDef = null;
		if (pds != null) {
			ArrowDefinitionStruct[] ADS = pds.arrowDefinitions;
			if (ADS != null) {
				for (int i = 0; i < ADS.length; i++) {
					ArrowDefinitionStruct ads = ADS[i];
					if (ads.arrowDefinitionId == arrowDefinitionId) {
						arrowDef = ads;
						break;
					}
				}
			}
		} else {
			ServerOperationFailed sof = new ServerOperationFailed(10207);
			dLog.prnEx(sof, "getArrowDefinition(): ");
			throw sof;
		}
		dLog.prn(2, "getArrowDefinition(): Completed");
		return arrowDef;
	}

	/** {@inheritDoc} */
	public BaseProcessInstanceIntf startNewProcessWithData(
			ProcessInstanceAVLElement[] avl, NameValueStruct[] dataSetAvl,
			NameValueStruct[] attachments, String clientContext)
			throws ServerOperationFailed {
		// Creates then starts the instance; any failure, including in start after the instance
		// exists, is reported as 10211.
		dLog.prn(2, "startNewProcessWithData(" + clientContext + "): Started");
		ProcessInstanceER procInst = null;
		try {
			procInst = createProcessWithData(avl, clientContext, false,
					attachments, dataSetAvl);
			procInst.start(clientContext);
		} catch (Exception re) {
			ServerOperationFailed sof = new ServerOperationFailed(10211, re);
			dLog.prnEx(sof, "startNewProcessWithData(): ");
			throw sof;
		}
		dLog.prn(2, "startNewProcessWithData(): Completed");
		return procInst;
	}

	/** {@inheritDoc} */
	public void deleteActivityFormPath(long activityId, String name,
			String clientContext) throws ServerOperationFailed {
		ServerOperationFailed sof = new ServerOperationFailed(10066,
				"deleteActivityFormPath");
		dLog.prnEx(sof, "deleteActivityFormPath(): ");
		throw sof;
	}

	/** {@inheritDoc} */
	public ProcessDefinitionStruct getAllDetails(String clientContext)
			throws ServerOperationFailed {
		// Returns the held struct itself, so changes the caller makes to it change this definition
		// in memory.
		if (DebugLog.TRACE_INF)
			dLog.prn("getAllDetails(" + clientContext + ")");
		return pds;
	}

	/** {@inheritDoc} */
	public void modifyFormPath(String name, String value, String clientContext)
			throws ServerOperationFailed {
		ServerOperationFailed sof = new ServerOperationFailed(10066,
				"modifyFormPath");
		dLog.prnEx(sof, "modifyFormPath(): ");
		throw sof;
	}

	/** {@inheritDoc} */
	public DataSetDefinitionStruct getProcessDataSetDefinition(
			String clientContext) throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("getDataSetDefinition(" + clientContext + ")");
		// The client context is not used; the dataset comes from the in-memory struct.
		return getProcessDataSetDefinition();
	}

	/** {@inheritDoc} */
	public NameValueStruct[] getActivityFormPaths(long activityId,
			String clientContext) throws ServerOperationFailed {
		// Throws 10066 on every call.
		ServerOperationFailed sof = new ServerOperationFailed(10066,
				"getActivityFormPaths");
		dLog.prnEx(sof, "getActivityFormPaths(): ");
		throw sof;
	}

	/** {@inheritDoc} */
	public ActivityTimerDefinitionStruct getActivityTimerDefinition(
			long actDefId, long actTimerDefId, String clientContext)
			throws ServerOperationFailed {
		// Finds the activity, then scans its timers; every failure, including the 10008 for a
		// missing timer or an unknown activity id that leaves ads null, reaches the caller as
		// 10454.
		dLog.prn(2, "getActivityTimerDefinition(actDefId : " + actDefId
				+ " actTimerDefId : " + actTimerDefId + ", " + clientContext
				+ "): Started");
		ActivityTimerDefinitionStruct atds = null;
		try {
			ActivityDefinitionStruct ads = getActivityDefinition(actDefId,
					clientContext);
			ActivityTimerDefinitionStruct[] ATDS = ads.timerDefinitions;
			for (int i = 0; i < ATDS.length; i++) {
				if (ATDS[i].timerDefinitionId == actTimerDefId) {
					atds = ATDS[i];
					break;
				}
			}
			if (atds == null) {
				ServerOperationFailed sof = new ServerOperationFailed(10008);
				dLog.prnEx(sof, "getActivityTimerDefinition(): ");
				throw sof;
			}
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10454, e);
			dLog.prnEx(sof, "getActivityTimerDefinition(): ");
			throw sof;
		}
		dLog.prn(2, "getActivityTimerDefinition(): Completed");
		return atds;
	}

	/** {@inheritDoc} */
	public ProcessInstanceER startProcess(String clientContext)
			throws ServerOperationFailed {
		// Same as startNewProcessWithData but through createProcess, so no data is passed;
		// failures become 10211.
		dLog.prn(2, "startProcess(): Started");
		ProcessInstanceER procInst = null;
		try {
			procInst = createProcess(clientContext);
			procInst.start(clientContext);
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10211, e);
			dLog.prnEx(sof, "startProcess(): ");
			throw sof;
		}
		dLog.prn(2, "startProcess(): Completed");
		return procInst;
	}

	/** {@inheritDoc} */
	public void deleteFormPath(String name, String clientContext)
			throws ServerOperationFailed {
		ServerOperationFailed sof = new ServerOperationFailed(10066,
				"deleteFormPath");
		dLog.prnEx(sof, "deleteFormPath(): ");
		throw sof;
	}

	/**
	 * Causes lock for Enactment on this process definition to be released if
	 * this process definition is a development process definition.
	 * 
	 * @return boolean - true if the lock was released or no release was needed
	 */
	public boolean unlockForEnactment() throws ServerOperationFailed {
		// Only state 0 removes a lock, with a null context so the lock row is deleted for client
		// id -1; other states report success without touching the database.
		dLog.prn(2, "unlockForEnactment(): Started");
		boolean bRetStatus = false;
		if (pds.state == 0)
			bRetStatus = removeLock(null);
		else
			bRetStatus = true;
		dLog.prn(2, "unlockForEnactment(): Completed");
		return bRetStatus;
	}

	/** {@inheritDoc} */
	public ActivityDefinitionStruct getActivityDefinition(
			long activityDefinitionId) throws ServerOperationFailed {
		// Delegates with a null client context, which the lookup does not use.
		if (DebugLog.TRACE_INF)
			dLog.prn("getActivityDefinition(activityDefinitionId = "
					+ activityDefinitionId + " )");
		return getActivityDefinition(activityDefinitionId, null);
	}

	/** {@inheritDoc} */
	public DataSetDefinitionStruct getProcessDataSetDefinition()
			throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("getDataSetDefinition()");
		// Returns the dataset reference held in pds, without a null check on pds.
		return pds.dataset;
	}

	/** {@inheritDoc} */
	public ArrowDefinitionStruct getArrowDefinition(long arrowDefId)
			throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("getArrowDefintion(arrowDefinitionId = " + arrowDefId
					+ " )");
		// Delegates with a null client context.
		return getArrowDefinition(arrowDefId, null);
	}

	/** {@inheritDoc} */
	public ProcessInstanceER createProcessWithData(
			ProcessInstanceAVLElement[] avl, NameValueStruct[] attachments,
			NameValueStruct[] dataSetAvl) throws ServerOperationFailed {
		// Server-side creation: no client context, so state and owner checks pass through the
		// isServerRequest branch; failures become 10208.
		dLog.prn(2, "createProcessWithData(): Started");
		ProcessInstanceER procInst = null;
		try {
			procInst = createProcessWithData(avl, null, true, attachments,
					dataSetAvl);
		} catch (Exception re) {
			ServerOperationFailed sof = new ServerOperationFailed(10208, re);
			dLog.prnEx(sof, "createProcessWithData(): ");
			throw sof;
		}
		dLog.prn(2, "createProcessWithData(): Completed");
		return procInst;
	}

	/** {@inheritDoc} */
	public void editForProcessInstance(String clientContext)
			throws ServerOperationFailed {
		// Only for definitions in state 2; an existing lock gives 10019 and any other state 10204.
		dLog.prn(2, "editForProcessInstance(" + clientContext + "): Started");
		try {
			if (isLockedForEdit(clientContext))
				throw new ServerOperationFailed(10019);
			if (pds.state != 2)
				throw new ServerOperationFailed(10204);

			// Lock and Lock notification follow the same pattern as edit.
			setLock(clientContext);
			PDNotificationData nd = new PDNotificationData();
			nd.eventType = NotificationTypeEnum.Lock.value();
			nd.eventClass = NotificationClassEnum.ProcessDefinition.value();
			nd.procDefId = procDefId;
			nd.procDefLabel = pds.label;
			nd.procDefOwner = pds.owner;
			nd.procDefState = pds.state;
			nd.procDefMajorVersion = pds.majorVersion;
			nd.procDefMinorVersion = pds.minorVersion;
			nd.applicationContainerId = pds.applicationContainerId;
			nd.tenantId = pds.tenantId;
			returnNotifs.addElement(nd);
		} catch (ServerOperationFailed sof) {
			dLog.prnEx(sof, "editForProcessInstance(): ");
			throw sof;
		}
		dLog.prn(2, "editForProcessInstance(): Completed");
	}

	/** {@inheritDoc} */
	public void cancelEdit(String clientContext) throws ServerOperationFailed {
		// Unlike cancel, only state 0 releases the lock and no notification is queued.
		dLog.prn(2, "cancelEdit(" + clientContext + "): Started");
		if (pds.state == 0)
			removeLock(clientContext);
		dLog.prn(2, "cancelEdit(): Completed");
	}

	/** {@inheritDoc} */
	public ProcessDefinitionStruct getAllDetails()
			throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("getAllDetails()");
		return pds;
	}

	/** {@inheritDoc} */
	public String getErrorActionSet() throws ServerOperationFailed {
		// Returns the error action set, the same value createProcessWithData passes to the Java
		// action engine.
		return pds.errorJavaActionSet;
	}

	/** {@inheritDoc} */
	public void push(NotificationData nd) throws ServerOperationFailed {
		// Sends the notification at once through NotificationPoster instead of queueing it in
		// returnNotifs.
		dLog.prn(2, hashCode(), "push(" + nd + "): Started");
		try {
			NotificationPoster.sendObjectMessage(nd);
		} catch (ServerOperationFailed so) {
			dLog.prnEx(so, "push(): JMS ");
			throw so;
		}
		dLog.prn(2, "push(): Completed");
	}

	/** {@inheritDoc} */
	public void post(TWFEvent[] events) throws ServerOperationFailed {
		dLog.prn(2, "post(): Started");
		if (DebugLog.TRACE_INF)
			dLog.prn("post(events[]), events size : "
					+ (events == null ? -1 : events.length));
		// A null or empty array sends nothing and returns normally.
		if (events != null && events.length > 0) {
			try {
				JmsMessagePoster.sendObjectMessage(events);
			} catch (ServerOperationFailed sof) {
				dLog.prnEx(sof, "post(): JMS ");
				throw sof;
			}
		}
		dLog.prn(2, "post(): Completed");
	}

	/** {@inheritDoc} */
	public TWFElementTypeEnum getTWFElementType() throws ServerOperationFailed {
		return TWFElementTypeEnum.ProcessDefinitionElement;
	}

	/** {@inheritDoc} */
	public long getTWFElementId() throws ServerOperationFailed {
		return procDefId;
	}

	private boolean removeLock(String _context) throws ServerOperationFailed {
		// Non-manual removal: the row deleted is the caller's own client id, or -1 for a null
		// context.
		return removeLock(_context, false);
	}

	/**
	 * Picks the client id whose lock row is deleted: -1 for a null context, the current holder
	 * from the database for a manual unlock, otherwise the caller's own client id.
	 */
	private boolean removeLock(String _context, boolean manualUnlock)
			throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("removeLock(" + _context + ")");
		boolean bRetStatus = false;
		long id = -1;
		if (_context != null) {
			if (manualUnlock == true) {
				id = getLockingClient();
				// Long.MAX_VALUE is getLockingClient's marker for no lock, so a manual unlock with
				// no lock fails with 20016 before any delete.
				if (id == Long.MAX_VALUE) {
					ServerOperationFailed sofe = new ServerOperationFailed(20016);
					throw sofe;
				}
			} else
				id = ActiveUsers.getClientIdFromContext(_context);
		}
		DbService pdDBS = null;
		try {
			pdDBS = LookupService.getDbService();
			// Deletes the row for this definition and the chosen client id, with the same type
			// code as setLock.
			pdDBS.deleteElementLock(8L,
					procDefId, id);
			bRetStatus = true;
		} catch (Exception dbof) {
			// Any delete failure becomes 10443 with procDefId; the 20016 above is thrown before
			// this try and is not wrapped.
			ServerOperationFailed sof = new ServerOperationFailed(10443, dbof);
			sof.setParam(0, procDefId);
			dLog.prnEx(sof, "removeLock(): ");
			throw sof;
		} finally {
			LookupService.releaseConnectionLogErrors(pdDBS);
		}
		return bRetStatus;
	}

	/**
	 * Writes a lock row for this definition with the caller's client id, the current time and this
	 * server node's name.
	 */
	private boolean setLock(String _context) throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("setLock(" + _context + ")");
		boolean bRetStatus = false;
		long id = -1;
		// A null context writes the lock under client id -1, the same id that a null-context
		// removeLock deletes.
		if (_context != null)
			id = ActiveUsers.getClientIdFromContext(_context);
		ElementLockStruct eLock = new ElementLockStruct(
				8L, procDefId, id, (new Date()).getTime());
		DbService pdDBS = null;
		try {
			pdDBS = LookupService.getDbService();
			pdDBS.createElementLock(eLock, BaseSystemEnvironment.getServerNodeName());
			bRetStatus = true;
		} catch (Exception dbof) {
			// Any failure, including a lock row that cannot be created, becomes 10199.
			ServerOperationFailed sof = new ServerOperationFailed(10199, dbof);
			dLog.prnEx(sof, "setLock(): ");
			throw sof;
		} finally {
			LookupService.releaseConnectionLogErrors(pdDBS);
		}
		return bRetStatus;
	}

	/** {@inheritDoc} */
	public ProcessDefinitionStruct commit(ProcessDefinitionStruct pds,
			String clientContext) throws ServerOperationFailed {

		// The parameter pds shadows the field; this.pds is the current definition until the
		// validation succeeds.
		dLog.prn(2, "commit(" + clientContext + "): Started");
		// Label and owner are saved before replacement so the notifications can describe the old
		// definition.
		oldName = this.pds.label;
		String oldOwner = this.pds.owner;

		try {
			boolean nameChanged = false;
			if (oldName != null && !oldName.equals(pds.label))
				nameChanged = true;
			   // Runs before replacement, so a refused application change leaves this.pds and the
			   // lock as they were.
			   validateApplication(pds, clientContext);
				this.pds = pds;
				// Marks that the in-memory struct was replaced by this commit.
				isPDStructureModified = true;
				// States 0 and 2 hold an edit lock to release; state 1 only when the caller's
				// edit() wrote it, since publishing commits state 1 without a lock.
				if (pds.state == 0 || pds.state == 2 || (pds.state == 1
						&& getLockingClient() == ActiveUsers.getClientIdFromContext(clientContext)))
					removeLock(clientContext);

				// An owner change queues Delete for the old label and owner, then Create for the
				// new ones. Example: owner bob to ann with label A renamed B gives Delete(A, bob)
				// then Create(B, ann); with no owner change a single Modify is queued.
				if (oldOwner != null && !oldOwner.equals(this.pds.owner)) {
					PDNotificationData nd = new PDNotificationData();
					nd.eventClass = NotificationClassEnum.ProcessDefinition
							.value();
					nd.procDefId = procDefId;
					nd.procDefState = this.pds.state;
					nd.procDefMajorVersion = this.pds.majorVersion;
					nd.procDefMinorVersion = this.pds.minorVersion;
					nd.eventType = NotificationTypeEnum.Delete.value();
					// The Delete names the definition as it was known before this commit.
					nd.procDefLabel = (nameChanged) ? oldName : this.pds.label;
					nd.procDefOwner = oldOwner;
					nd.applicationContainerId = this.pds.applicationContainerId;
					nd.tenantId = this.pds.tenantId;
					returnNotifs.addElement(nd);
					PDNotificationData nd1 = new PDNotificationData();
					nd1.eventClass = NotificationClassEnum.ProcessDefinition
					.value();
					nd1.procDefId = procDefId;
					nd1.procDefLabel = this.pds.label;
					nd1.procDefOwner = this.pds.owner;
					nd1.procDefState = this.pds.state;
					nd1.procDefMajorVersion = this.pds.majorVersion;
					nd1.procDefMinorVersion = this.pds.minorVersion;
					nd1.applicationContainerId = this.pds.applicationContainerId;
					nd1.eventType = NotificationTypeEnum.Create.value();
					nd1.tenantId = this.pds.tenantId;
					returnNotifs.addElement(nd1);
				} else {
					PDNotificationData nd = new PDNotificationData();
					nd.eventClass = NotificationClassEnum.ProcessDefinition
							.value();
					nd.procDefId = procDefId;
					nd.procDefLabel = this.pds.label;
					nd.procDefOwner = this.pds.owner;
					nd.procDefState = this.pds.state;
					nd.procDefMajorVersion = this.pds.majorVersion;
					nd.procDefMinorVersion = this.pds.minorVersion;
					nd.applicationContainerId = this.pds.applicationContainerId;
					nd.tenantId = this.pds.tenantId;
					nd.eventType = NotificationTypeEnum.Modify.value();
					returnNotifs.addElement(nd);
				}
		} catch (ServerOperationFailed sof) {
			dLog.prnEx(sof, "commit(): ");
			throw sof;
		} catch (DbOperationFailed e) {
			dLog.prnEx(e, "commit(): ");
			// A database error from validation is rethrown keeping its error code.
			throw new ServerOperationFailed(e.getErrorCode(), e);
		}
		dLog.prn(2, "commit(): Completed");
		// Returns the newly installed struct, which is the argument itself.
		return this.pds;
	}

	/**
	 * Checks that the application of the new process definition may be used
	 * in place of the current one and matches the latest saved revision.
	 */
	private void validateApplication(ProcessDefinitionStruct pds,
			String clientContext) throws ServerOperationFailed,
			DbOperationFailed {
		// Compares the current application id with the one in the proposed struct.
		String oldAppId = this.pds.getApplicationId();
		String newAppId = pds.getApplicationId();
		DbService dbService = null;

		try {
			// 1. the application may only change if the old one is not in use
			dbService =LookupService.getDbService();
			// When the ids differ, the current application must be one that may be left.
			if (!UserAgentImpl.sameApplication(oldAppId, newAppId)) {
				Set apps = new HashSet(Arrays.asList(dbService
						.getAllApplications()));
				// Evaluates as A || B || (C && D): the change is refused when the old id is
				// "System" (case ignored) or empty, or when it is a listed application whose state
				// is not 3.
				if (oldAppId.equalsIgnoreCase("System") || oldAppId.equals("") || apps.contains(oldAppId)
						&& dbService.getApplicationState(this.pds.applicationContainerId) != 3) {
					// 30407 carries the label of the proposed definition.
					throw new ServerOperationFailed(30407, pds.label);
				}
			}

			// 2. Test if new revision application id is the same as the latest revision.
			ProcessDefinitionVersionStruct struct = dbService
			.getProcessDefinitionVersionStruct(pds.label, pds.applicationContainerId);

			long id = struct.latestProcessDefinitionId;
			// only compare against an existing latest revision
			if (id > 0) {
				ProcessDefinitionER definition = null;

				// Loads the latest revision and requires its application to match the proposed
				// one, otherwise 22054.
				definition = LookupService.getProcessDefinition(id,
						clientContext);

				ProcessDefinitionStruct details = definition.getAllDetails();
				if (!UserAgentImpl.sameApplication(details.getApplicationId(), newAppId)) {
					// can't edit because application id is different from application id in previous version
					throw new ServerOperationFailed(22054, pds.label);
				}
			}
		} finally {// release the db connection
			// Released whether validation passes or throws.
			LookupService.releaseConnectionLogErrors(dbService);
		}
	}

	/**
	 * 
	 * Used to pass the process/activity definition data set values to the
	 * server side.
	 * 
	 * @return DataSetValues
	 * @param pdStruct
	 *            ProcessDefinitionStruct
	 * 
	 * @exception ServerOperationFailed
	 * 
	 */
	protected DataSetValues getDSV(ProcessDefinitionStruct pdStruct)
			throws ServerOperationFailed {
		dLog.prn(2, "getDSV(): Started");
		// Collects process-level data set values into nvset and activity-level values into
		// activityValues keyed by activity id; also writes definitionId into each dataset it
		// reads.
		DataSetValues dsv = new DataSetValues(procDefId, "ProcessDefinition");
		DataSetDefinitionStruct dataset = pdStruct.dataset;
		DataSetDefinitionElementStruct dsdes;
		NameValueSet nvs = new NameValueSet();
		// Without process-level elements the activity datasets are skipped too and an empty
		// DataSetValues is returned.
		if (dataset != null && dataset.elements != null) {
			try {
				for (int i = 0; i < dataset.elements.length; i++) {
					dsdes = dataset.elements[i];
					nvs.add(dsdes.name, dataset.elements[i].id, dsdes.value,
							dsdes.type, dsdes.attribute,
							dsdes.extendedAttributes, dsdes.getXMLSchema());
				}
				dsv.nvset = nvs;

				// pdStruct.activityDefinitions must be non-null; any exception in this try becomes
				// 10075.
				for (int act = 0; act < pdStruct.activityDefinitions.length; act++) {
					ActivityDefinitionStruct actDef = pdStruct.activityDefinitions[act];
					NameValueSet nvs1 = new NameValueSet();
					if (actDef.dataset != null && actDef.dataset.elements != null) {
						for (int k = 0; k < actDef.dataset.elements.length; k++) {
							dsdes = actDef.dataset.elements[k];
							nvs1.add(dsdes.name, dsdes.id, dsdes.value,
									dsdes.type, dsdes.attribute,
									dsdes.extendedAttributes, dsdes.getXMLSchema());
						}
						// Only activities whose dataset has elements get an entry.
						dsv.activityValues.put(new Long(
								actDef.activityDefinitionId), nvs1);
						// Stamps the activity dataset with its own activity id.
						actDef.dataset.definitionId = actDef.activityDefinitionId;
					}
				}
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10075, e);
				dLog.prnEx(sof, "getDSV(): ");
				throw sof;
			}
			// Stamps the process dataset with the definition id, after the values were copied.
			dataset.definitionId = pdStruct.processDefinitionId;
		}
		dLog.prn(2, "getDSV(): Completed");
		return dsv;
	}

	/** {@inheritDoc} */
	public Vector getEnactmentsToPost() {
		return returnEnacts;
	}

	/** {@inheritDoc} */
	public Vector getNotificationsToPost() {
		return returnNotifs;
	}

	/**
	 * Checks whether the client may access the given process definition.
	 * Administrators and the owner always may; other users only when the
	 * definition is not in development state.
	 * 
	 * @return boolean
	 * @param procDefStruct
	 *            ProcessDefinitionStruct
	 * @param clientContext
	 *            java.lang.String
	 */
	public boolean checkAccessPermission(ProcessDefinitionStruct procDefStruct,
			String clientContext) throws ServerOperationFailed {
		// Returns true or throws 20017; it never returns false.
		dLog.prn(2, "checkAccessPermission(" + clientContext + "): Started");
		String loginUser = "";
		try {
			// Get client login name
			loginUser = ActiveUsers
					.getClientLoginNameFromContext(clientContext);

			boolean isAdminUser = false;
			String[] names = null;
			// The admin list is taken from this.pds's tenant, not from procDefStruct.
			DirSession dirService = DdFrameworkFactory.getDirectoryService(
					pds.tenantId);
			// A null user list counts as empty, leaving only the owner and state rules.
			if ((names = dirService.getUserList(TenantEnvironment
					.getAdminRole(pds.tenantId))) == null){
				names = new String[0];
			}
			for (int i = 0; i < names.length; i++) {
				if (names[i].equalsIgnoreCase(loginUser)) {
					isAdminUser = true;
					break;
				}
			}

			// Allowed when the caller is an admin, the owner (case ignored), or the definition is
			// in any state other than 0; the empty statement means nothing more to do.
			if (isAdminUser || loginUser.equalsIgnoreCase(procDefStruct.owner)
					|| procDefStruct.state != 0)
				;
			else{
				ServerOperationFailed sof = new ServerOperationFailed(20017);
				sof.setParam(0, procDefStruct.processDefinitionId);
				sof.setParam(1, ProcessDefinitionStateValues.getFromInt(
						procDefStruct.state).getPropertyKey());
				sof.setParam(2, procDefStruct.owner);
				sof.setParam(3, loginUser);
				dLog.prnEx(sof, "checkAccessPermission(): ");
				throw sof;
			}
		} catch (Exception e) {
			// Catches the denial above as well, so any failure, including directory errors, ends
			// as a fresh 20017 with the same four parameters.
			dLog.prnEx(e, "checkAccessPermission(): ");
			ServerOperationFailed sof = new ServerOperationFailed(20017);
			sof.setParam(0, procDefStruct.processDefinitionId);
			sof.setParam(1, ProcessDefinitionStateValues.getFromInt(
					procDefStruct.state).getPropertyKey());
			sof.setParam(2, procDefStruct.owner);
			sof.setParam(3, loginUser);
			dLog.prnEx(sof, "checkAccessPermission(): ");
			throw sof;
		}
		dLog.prn(2, "checkAccessPermission(): Completed");
		return true;
	}

	/**
	 * Vector that setTriggerState passes to ObjectCache.updateProcessDefinition.
	 */
	public Vector getSQNotificationsToPost() {
		return returnSQNotifs;
	}

	public Vector getTimerInstanceToPost() {
		return returnTimerInstance;
	}

	/** {@inheritDoc} */
	public TriggerDefinitionStruct[] getTriggerDefinitions(String clientContext)
			throws ServerOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("getTriggerDefinitions(" + clientContext + ")");
		// Returns every trigger of the process, whatever its state; getActiveTriggerDefinitions
		// filters them.
		return pds.triggerDefinitions;
	}

	/** {@inheritDoc} */
	public TriggerDefinitionStruct[] getActiveTriggerDefinitions(
			String clientContext) throws ServerOperationFailed {
		dLog.prn(2, "getActiveTriggerDefinitions(" + clientContext
				+ "): Started");
		// Filters the process triggers by Util.isTriggerActive on trigger state, trigger type and
		// definition state.
		TriggerDefinitionStruct[] tds = pds.triggerDefinitions;
		int pdState = pds.state;

		// A null or empty array is returned as it is; otherwise a new array, possibly empty, holds
		// the active ones in original order.
		if (tds != null && tds.length > 0) {
			Vector activeTds = new Vector();
			for (int i = 0; i < tds.length; i++) {
				int trigState = tds[i].state;
				int trigType = tds[i].typeId;

				if (Util.isTriggerActive(trigState, trigType, pdState))
					activeTds.addElement(tds[i]);
			}
			tds = new TriggerDefinitionStruct[activeTds.size()];
			activeTds.copyInto(tds);
		}

		dLog.prn(2, "getActiveTriggerDefinitions(): Completed");
		return tds;
	}

	/** {@inheritDoc} */
	public TriggerDefinitionStruct[] getActiveTriggerDefinitions(
			ActivityDefinitionStruct ads, String clientContext)
			throws ServerOperationFailed {
		dLog
				.prn(2, "getActiveTriggerDefinitions(ActivityDefinitionStruct:"
						+ ads.activityDefinitionId + ", " + clientContext
						+ "): Started");
		// Same filter as the process version but over the activity's triggers, still judged
		// against the definition's state.
		int pdState = pds.state;
		TriggerDefinitionStruct[] tds = ads.triggerDefinitions;
		if (tds != null && tds.length > 0) {
			Vector activeTds = new Vector();
			for (int i = 0; i < tds.length; i++) {
				int trigState = tds[i].state;
				int trigType = tds[i].typeId;

				if (Util.isTriggerActive(trigState, trigType, pdState))
					activeTds.addElement(tds[i]);
			}
			tds = new TriggerDefinitionStruct[activeTds.size()];
			activeTds.copyInto(tds);
		}
		dLog.prn(2, "getActiveTriggerDefinitions(): Completed");
		return tds;
	}

	// No checks are done to check the state is valid for the trigger
	// type.
	public int setTriggerState(TriggerDefinitionStruct trigger, int state,
			String clientContext) throws ServerOperationFailed {
		// Returns the previous state and changes the matching trigger in pds, then updates the
		// object cache and queues a Modify notification.
		dLog.prn(2, "setTriggerState(" + trigger.id + ", " + state + ", "
				+ clientContext + "): Started");
		int oldState = trigger.state;
		DbService pdDBS = null;
		try {
			pdDBS = LookupService.getDbService();
			// A negative activity id marks a process-level trigger; otherwise the trigger is
			// looked up under that activity.
			long trigActId = trigger.activityDefinitionId;
			TriggerDefinitionStruct tds = trigger
					.cloneStruct();
			oldState = tds.state;
			tds.state = state;
			// update in engine
			if (trigActId < 0) {
				// Matches by trigger id, so the struct held in pds is changed even when the
				// argument is a separate copy; an unknown id changes nothing but the cache update
				// and notification still happen.
				for (int i = 0; i < pds.triggerDefinitions.length; i++) {
					if (trigger.id == pds.triggerDefinitions[i].id) {
						pds.triggerDefinitions[i].state = state;
						break;
					}
				}
			} else {
				// An unknown activity id leaves ads null and the resulting exception becomes
				// 10536.
				ActivityDefinitionStruct ads = getActivityDefinition(
						trigActId, clientContext);
				for (int a = 0; a < ads.triggerDefinitions.length; a++) {
					if (trigger.id == ads.triggerDefinitions[a].id) {
						ads.triggerDefinitions[a].state = state;
						break;
					}
				}
			}

			// Pushes the changed in-memory definition to the object cache.
			ObjectCache.updateProcessDefinition(pds, pdDBS, returnSQNotifs);
			// make it eligible for gc;
			tds = null;
			PDNotificationData nd = new PDNotificationData();
			nd.eventClass = NotificationClassEnum.ProcessDefinition.value();
			nd.eventType = NotificationTypeEnum.Modify.value();
			nd.procDefId = procDefId;
			nd.procDefLabel = pds.label;
			nd.procDefOwner = pds.owner;
			nd.procDefState = pds.state;
			nd.procDefMajorVersion = pds.majorVersion;
			nd.procDefMinorVersion = pds.minorVersion;
			nd.applicationContainerId = pds.applicationContainerId;
			nd.tenantId = pds.tenantId;
			returnNotifs.addElement(nd);

		} catch (Exception e) {
			// Every failure is reported as 10536 with the cause.
			ServerOperationFailed sof = new ServerOperationFailed(10536, e);
			dLog.prnEx(sof, "setTriggerState: ");
			throw sof;
		} finally {
			LookupService.releaseConnectionLogErrors(pdDBS);
		}
		dLog.prn(2, "setTriggerState(): Completed");
		return oldState;
	}

	// Writes a history entry for the process carrying the given data set values.
	private TWFEvent createProcessAuditEvent(DbService pdDBS, NameValueStruct[] udas, String clientContext,
			ProcessInstanceER procInst, String eventType, ProcessInstanceAVLElement[] procInstAvl) 
					throws ServerOperationFailed, DbOperationFailed, Exception {
		HistoryEventDataStruct histEventDataStruct = null;
		TWFEvent evt = new TWFEvent();
		evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
		evt.setEventType(eventType);
		evt.setEventCode(0);
		// No old values; the instance's data set is recorded as the new values.
		histEventDataStruct = new HistoryEventDataStruct(null, udas, null);
		evt.setEventData(HistoryEventDataStruct
				.convertToByteArray(histEventDataStruct));
		String userName = ActiveUsers
				.getClientLoginNameFromContext(clientContext);
		if (userName == null || userName.trim().length() == 0)
			evt.setResponsible("__process");
		else
			evt.setResponsible(userName);
		evt.setTimeStamp(System.currentTimeMillis());
		evt.setIsHandled(4);
		evt.setProducerType(WFElement.METATYPE_PROCESS);
		evt.setProducerId(procInst.getTWFElementId());
		evt.setConsumerType(WFElement.METATYPE_PROCESS);
		evt.setConsumerId(procInst.getTWFElementId());
		evt.setProcessInstanceId(procInst.getTWFElementId());
		evt.setApplicationContainerId(procInst.getApplicationContainerId());
		evt.updateDBObj();
		pdDBS.createHistory(evt.getDBObj());
		
		// Returned so createProcessWithData can pass the same event to the analytics listener.
		return evt;
	}

	/** {@inheritDoc} */
	public void unlockProcessDefinition(String clientContext)
			throws ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("unlockProcessDefinition(" + "String)");
		try {
			// Manual unlock deletes the lock of whoever holds it, not only the caller's; no lock
			// (20016) or a delete failure both reach the caller as 10443 with procDefId.
			removeLock(clientContext, true);
		} catch (ServerOperationFailed e) {
			ServerOperationFailed sof = new ServerOperationFailed(10443, e);
			sof.setParam(0, procDefId);
			dLog.prn(0, "unlockProcessDefinition: " + sof);
			throw sof;
		}
	}

	/**
	 * Returns the client id holding the lock, or Long.MAX_VALUE when there is none.
	 */
	private long getLockingClient() throws ServerOperationFailed {
		DbService pdDBS = null;
		try {
			pdDBS = LookupService.getDbService();
			ElementLockStruct eLock = pdDBS.getElementLock(
					8L, procDefId);
			if (eLock == null)
				return Long.MAX_VALUE;
			return eLock.lockingId;
		} catch (DbOperationFailed dbof) {
			// A database failure becomes 10630 without the original exception attached.
			ServerOperationFailed sof = new ServerOperationFailed(10630);
			dLog.prn(0, "getLockingId: " + sof);
			throw sof;
		} finally {
			LookupService.releaseConnectionLogErrors(pdDBS);
		}
	}
}
