/*
 * Wraps the DbService calls that the EJB server layer needs: tenant, application, KPI and property
 * reads, recording of fired timers as enactment events, per-server heartbeat rows used to take
 * over a failed cluster node's pending work, cluster application error states, and user login.
 * Most methods follow one pattern: get a DbService from LookupService, make one or a few calls,
 * log any failure and rethrow it as ServerOperationFailed, usually with a numeric code, and
 * release the service in finally. Work found here is not run here; it is collected into an
 * EventSet that the caller supplies or receives back. The heartbeat path calls
 * creatServerHeartBeatRecord once and updateServerHeartBeatRecord afterwards; the latter finds
 * stale rows of other servers, claims them and pages their unhandled history and timer rows into
 * an EventSet through recoverEvents.
 */
package com.belnonex.iflow.serveree.impl.common;

import com.belnonex.ibpm.selftest.MandatoryServiceCheck;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.logging.ThreadMonitor;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ElementLockStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.impl.serverimpl.DashboardKPIImpl;
import com.belnonex.iflow.server.intf.DashboardKPI;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.impl.serverimpl.ClusterSynchronizationHelper;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ApplicationTimerType;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.EnactmentTimerTask;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceIntf;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.ejb.Handle;
import javax.ejb.SessionContext;

/**
 * DbAccessHelper provides DB access methods for use inside an EJB container.
 */
public class DbAccessHelper {
    
    /**
     * Static so the static helpers (getApplicationStoppedEvents, updateErrorState,
     * getTenant(long), getIBPMProperties) can log without an instance.
     */
    public static DebugLog dLog = new DebugLog("DbAccessHelper");
    
    /** EJB SessionContext, used to mark the transaction for rollback. */
    public SessionContext context;
    
    public HistoryStruct[] getAllUnhandledEnactmentEvent() throws
      ServerOperationFailed {
        dLog.prn (2, "getAllUnhandledEnactmentEvent()");
        // Reads history rows in state 6 or 0, the same pair of codes that recoverEvents uses in
        // its isHandled filter for History rows.
        return getEventHistory (new int [] {6, 0});
    }
    
    public HistoryStruct[] getAllApplicationStoppedEvents() throws ServerOperationFailed {
        // Instance entry point that only delegates to the static variant, so callers with or
        // without a helper instance get the same state-8 query.
        return getApplicationStoppedEvents();
    }
    
    public static HistoryStruct[] getApplicationStoppedEvents() throws ServerOperationFailed {
        dLog.prn (2, "getApplicationStoppedEvents()");
        return getEventHistory (new int [] {8});
    }
    
    private static HistoryStruct[] getEventHistory (int [] states)
      throws ServerOperationFailed {
        // Shared query for both event readers: the state codes and a second argument of -1 go to
        // getHistoryByState unchanged. Any failure, including a failed lookup, surfaces as code
        // 10456, and the DbService is released on both the return and the throw path.
        DbService dbs = null;
        try {
            dbs = LookupService.getDbService();
            return dbs.getHistoryByState (states, -1);
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed (10456, e);
            dLog.prnEx (sof, "getEventHistory(): ");
            throw sof;
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }
    
    public TimerInstanceStruct[] getAllUnhandledTimerInstance() throws ServerOperationFailed {
        // Merges timer instances in state 0 with application timer instances in state 0 into one
        // array, ordinary timers first and application timers after them.
        dLog.prn (2, "getAllUnhandledTimerInstance()");
        DbService dbs = null;
        TimerInstanceStruct[] allTimerinstances =  null;
        try {
            dbs = LookupService.getDbService();
            TimerInstanceStruct[] timerInstances = dbs.getTimerInstanceByState (new int[] {0}, -1);
            TimerInstanceStruct[] appTimerInstances = dbs.getAppTimerInstanceByState (new int[] {0});
            // Only when both queries return null does the result stay null rather than become an
            // empty array, so callers must handle a null return.
            if (timerInstances == null && appTimerInstances == null) {
            	return allTimerinstances;
            }
            // A null from only one of the two queries is treated as zero rows, so the other
            // query's rows are still returned.
            if (timerInstances == null) {
            	timerInstances = new TimerInstanceStruct[0];
            }
            if (appTimerInstances == null) {
            	appTimerInstances = new TimerInstanceStruct[0];
            }
            // Example: 3 timer instances and 2 application timer instances give an array of 5,
            // with the timers at indexes 0 to 2 and the application timers at 3 and 4.
            allTimerinstances = new TimerInstanceStruct[timerInstances.length + appTimerInstances.length];
            int i = 0;
            for (int j = 0; j < timerInstances.length; j++) {
            	allTimerinstances[i++] = timerInstances[j];
            }
            for (int k = 0; k < appTimerInstances.length; k++) {
            	allTimerinstances[i++] = appTimerInstances[k];
            }
            return allTimerinstances;
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed (10456, e);
            dLog.prnEx (sof, "getAllUnhandledTimerInstance(): ");
            throw sof;
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }
    
    /* ====================================================================== */
    
    public TenantStruct[] getAllTenants() throws ServerOperationFailed {
        // Returns whatever getAllTenants yields; any failure is rethrown as code 32213's sibling,
        // code 32215, without a parameter.
        dLog.prn (2, "getAllTenants()");
        DbService dbs = null;
        try {
            dbs = LookupService.getDbService();
            return dbs.getAllTenants();
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed (32215, e);
            dLog.prnEx (sof, "getAllTenants(): ");
            throw sof;
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }
    
    public TenantStruct getTenant(String tenantName) throws ServerOperationFailed {
        dLog.prn (2, "getTenant()");
        DbService dbs = null;
        try {
            dbs = LookupService.getDbService();
            return dbs.getTenant(tenantName);
        } catch (Exception e) {
            // Carries the requested tenant name as parameter 0; the static getTenant(long) uses
            // the same code with the numeric id instead.
            ServerOperationFailed sof = new ServerOperationFailed (32213, e);
            sof.setParam(0, tenantName);
            dLog.prnEx (sof, "getTenant(): ");
            throw sof;
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }
    
    public WorkflowApplicationStruct[] getAllApplicationForTenant(long tenantId) throws ServerOperationFailed {
        // Lists the workflow applications of one tenant by its id; failures use the generic code
        // 10456.
        dLog.prn (2, "getAllApplicationForTenant()");
        DbService dbs = null;
        try {
            dbs = LookupService.getDbService();
            return dbs.getAllApplicationsForTenant(tenantId);
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed (10456, e);
            dLog.prnEx (sof, "getAllApplicationForTenant(): ");
            throw sof;
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }
    
    public void processTimerEvent (TimedEvent tevt, EventSet eventSet)
      throws ServerOperationFailed {
        // Turns a fired timer into a TWFEvent: it writes a history row for the event, adds the
        // event to eventSet and marks the timer handled on its process instance, all in the
        // caller's transaction. Any failure after the lookup marks that transaction for rollback.
        dLog.prn(2,"processTimerEvent()");
        if (DebugLog.TRACE_INF) {
            if (tevt != null)
                dLog.prn("processTimerEvent(TimerInstanceId: " + tevt.timerInstanceId);
            else
                dLog.prn("processTimerEvent(TimerInstanceId: " + tevt);
        }
        
        DbService dbs = null;
        try {
            dbs = LookupService.getDbService();
            
            // The row is read again so that a timer already handled since the TimedEvent was built
            // is skipped instead of being fired twice.
            TimerInstanceStruct tis = dbs.getTimerInstance(tevt.timerInstanceId);
            // dirty check
            if (tevt.timerInstanceId != tis.getTimerInstanceId()  ||
                tis.getIsHandled() != 0) {
                // event already handled, return ...
                return ;
            }
            TWFEvent flowEvt = new TWFEvent();
            // A fresh History id is allocated here; it is the id under which createHistory stores
            // this event below.
            flowEvt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
            flowEvt.setResponsible("__process");
            flowEvt.setEventType("__TimerEvent");
            flowEvt.setEventCode(0);
            flowEvt.setEventData(WFElement.DEFAULT_BINARY_DATA);
            flowEvt.setTimeStamp(System.currentTimeMillis());
            flowEvt.setProducerType(WFElement.METATYPE_TIMERTYPE);
            flowEvt.setProducerId(tevt.timerInstanceId);
            // The consumer type follows tevt.eventCode: ActivityTimer targets an activity and
            // ProcessTimer a process. Any other code leaves the consumer type at the TWFEvent
            // default. In every case the consumer id is tevt.producerId, the owner of the timer.
            if (tevt.eventCode == TimerTypeEnum.ActivityTimer.value()) {
                flowEvt.setConsumerType(WFElement.METATYPE_ACTIVITY);
            }else if (tevt.eventCode == TimerTypeEnum.ProcessTimer.value()) {
                flowEvt.setConsumerType(WFElement.METATYPE_PROCESS);
            }
            flowEvt.setConsumerId(tevt.producerId);
            flowEvt.setIsHandled(0);
            flowEvt.setProcessInstanceId(tevt.processInstanceId);
            
            ProcessInstanceER processInstanceER = null;
            try {
                // A process instance that cannot be looked up is not treated as a failure of the
                // whole call. The timer row gets handled state 2 and the method returns without
                // rethrowing and without rollback, so the row no longer matches the state-0 query
                // in getAllUnhandledTimerInstance.
                processInstanceER = LookupService.getProcessInstance(tevt.processInstanceId);
            } catch (Exception e) {
                dbs.updatePFisHandled(DbObjectTypeEnum.TimerInstance,tevt.timerInstanceId,2);
                ServerOperationFailed sof = new ServerOperationFailed (10040, e);
                sof.setParam (0, tevt.processInstanceId);
                dLog.prnEx (sof, "processTimerEvent(): ");
                return;
            }
            // The process instance is locked for enactment before its container id is read, before
            // the history row is written and before markTimerInstanceAsHandled calls
            // smartUpdateForEnactment on it.
            processInstanceER.lockForEnactment();

            flowEvt.setApplicationContainerId(processInstanceER.getApplicationContainerId());
            // The history row is written before the event is queued, so the event already has a
            // stored record when the caller processes eventSet.
            dbs.createHistory(flowEvt.getDBObj());
            eventSet.addEnactmentEvent (flowEvt);
            markTimerInstanceAsHandled (processInstanceER, tis, eventSet);
        } catch (Exception e) {
            // Rolls back everything done in this transaction, including the history row and the
            // handled flag, before the wrapped 10456 is rethrown.
            context.setRollbackOnly();
            ServerOperationFailed sof = new ServerOperationFailed (10456, e);
            dLog.prnEx (sof, "processTimerEvent(): ");
            throw sof;
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }
    
    private void markTimerInstanceAsHandled (ProcessInstanceIntf procInst, TimerInstanceStruct tis, EventSet eventSet)
    	throws ServerOperationFailed {
    	
    	// A null process instance or timer makes this a no-op: no notification is queued and no
    	// update is made.
    	if (procInst == null || tis == null) {
    		return;
    	}
        
    	// The timer list to search depends on the stored event code: code 1 uses the process-level
    	// timers, and code 2 uses the timers of the activity whose instance id equals the timer's
    	// producer id. Any other code, or no matching activity, leaves tisArray null and the
    	// method returns.
    	ProcessInstanceStruct pis = procInst.getAllDetails(null);
    	TimerInstanceStruct[] tisArray =  null;
    	if (tis.getEventCode() == 1) {
    		tisArray = pis.timers;
    	} else if (tis.getEventCode() == 2) {
    		for (int i = 0; i < pis.activities.length; i++) {
    			if (tis.getProducerId() == pis.activities[i].getActivityInstanceId()) {
    				tisArray = pis.activities[i].getTimers();
    				break;
    			}
    		}
    	}
    	
    	if (tisArray == null) {
    		return;
    	}
    	
    	// Only the first timer with a matching id is handled. It is flagged 1 in the loaded
    	// structure, two notifications are queued, smartUpdateForEnactment is called and the
    	// method returns. If no id matches, nothing is queued and no update happens.
    	for  (int i = 0; i < tisArray.length; i++) {
    		if (tis.getTimerInstanceId() == tisArray[i].getTimerInstanceId()) {
    			tisArray[i].setIsHandled(1);
    			
    			/* update PI */
    			PINotificationData nd = new PINotificationData ();
    			// The process-instance notification copies label, owners, state, initiator,
    			// priority, type, container and tenant from the details just loaded, so listeners
    			// receive the instance as it was read.
    			nd.eventType = NotificationTypeEnum.Modify.value();
    			nd.eventClass = NotificationClassEnum.ProcessInstance.value();
    			nd.procInstId = pis.processInstanceId;
    			nd.procInstLabel = pis.label;
    			nd.procInstOwner = pis.owners;
    			nd.procInstState = pis.state;
    			nd.procInstInitiator = pis.initiator;
    			nd.priority = pis.priority;
    			nd.processTypeId = (int)pis.typeId;
    			nd.applicationContainerId = pis.applicationContainerId;
    			nd.tenantId = pis.tenantId;
    			eventSet.addNotificationEvent(nd);
    			
    			SQNotificationData sqnd = new SQNotificationData();
    			sqnd.eventType = NotificationTypeEnum.Modify.value();
    			sqnd.eventClass = NotificationClassEnum.Any.value();
    			sqnd.procInstId = pis.processInstanceId;
    			// Carries the sequence number after the one read, for example 41 becomes 42;
    			// pis.sequenceId itself is not changed here.
    			sqnd.sequenceId = pis.sequenceId + 1;
    			sqnd.tenantId = pis.tenantId;
    			sqnd.objectType = NotificationClassEnum.ProcessInstance.value();
    			eventSet.addSQEvent(sqnd);
    			
    			// Called last, after the timer flag was set and both notifications were queued.
    			procInst.smartUpdateForEnactment(null, null);
    			return;
    		}
    	}
    }
    
    public void removeOldUsers() throws ServerOperationFailed {
        // Uses this server's node name to clear the element locks recorded for the node first and
        // its active-user rows second. Failures are wrapped without a code and are not logged
        // here.
        dLog.prn (2, "removeOldUsers()");
        DbService dbs = null;
        try {
        	dbs = LookupService.getDbService();
            String nodeName = BaseSystemEnvironment.getServerNodeName();
            dbs.clearElementLockForServerNode (nodeName);
            dbs.deleteActiveUserForServerNode (nodeName);
        } catch (Exception e) {
            throw new ServerOperationFailed (e);
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }
    
    /**
     * Load all the triggers for the given container to the cache
     */
    public void loadAllTriggers (long applicationContainerId) throws ServerOperationFailed {
        // Fetches every trigger process definition of the container and passes them, with the
        // container id, to ObjectCache in one call; any failure is logged and rethrown.
        dLog.prn (2, "loadAllTriggers()");
        DbService dbs = null;
        try {
            dbs = LookupService.getDbService();
            ObjectCache.loadAllTriggers (dbs.getAllTriggerProcessDefinitions (applicationContainerId), applicationContainerId);
        } catch (Exception e) {
            dLog.prnEx (e, "loadAllTriggers(): Failed to load Trigger definitions.");
            throw new ServerOperationFailed (e);
        }
        finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }

    /**
     * Retrieve all KPI structs
     */
    public KPIDefinitionStruct[] getAllKPIs()throws ServerOperationFailed {
        // Returns the stored KPI definitions as DbService gives them; failures are logged and
        // wrapped without a code.
        dLog.prn(2, "getAllKPIs()");
        DbService dbs = null;
        try {
            dbs = LookupService.getDbService();
            return dbs.getAllKPIs();

        } catch (Exception e) {
            dLog.prnEx(e, "getAllKPIs(): Failed to retrieve all the KPI information from the Database.");
            throw new ServerOperationFailed(e);

        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }

    /**
     * Retrieve KPI struct
     * @param kpiid The KPI Id of the KPI to be retrieved
     * @return KPIDefinitionStruct - The kpi information from the database
     */
    public KPIDefinitionStruct getKPI(long kpiid)throws ServerOperationFailed {
        // Returns the definition for one KPI id; the trace text names getAllKPI, but only the
        // single id is read.
        dLog.prn(2, "getAllKPI("+kpiid+")");
        DbService dbs = null;
        
        try {
            dbs = LookupService.getDbService();
            return dbs.getKPI(kpiid);

        } catch(Exception e) {
            dLog.prnEx(e, "getKPI(): Failed to retrieve the KPI definition from the Database.");
            throw new ServerOperationFailed(e);
        
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }

    /**
     * Update the Threshold in the Database.
     * @param threshold - the threshold definition struct to update within the database.
     */
    public void updateThreshold(ThresholdDefinitionStruct threshold) throws ServerOperationFailed {
        // Writes the given threshold definition through DbService; the struct is passed on
        // unchanged.
        dLog.prn (2, "updateThreshold()");
        DbService dbs = null;      
        try {
            dbs = LookupService.getDbService();
            dbs.updateThreshold(threshold);

        } catch(Exception e) {
            dLog.prnEx(e, "updateThreshold(): Failed updating ThreholdDefintion struct in the Database.");
            throw new ServerOperationFailed(e);
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }

    /**
     * Gets the current kpi value for the given threshold.
     * @param threshkpiid long - The threshold ID of the threshold to retrieve the current kpi value for.
     * @return long - Current KPI value.
     */
    public long getKPIValue(long threshkpiid)throws ServerOperationFailed {
        // The value is computed by a DashboardKPIImpl built on this same DbService, so the
        // computation uses this connection, which is released only after the value has been
        // returned.
        dLog.prn(2, "getKPIValue("+threshkpiid+")");
        DbService dbs = null;
        
        try {
            dbs = LookupService.getDbService();
            DashboardKPI dashboard = new DashboardKPIImpl(dbs);
            
            return dashboard.getKPIValue(threshkpiid);

        } catch(Exception e) {
            dLog.prnEx(e, "getKPIValue(): Failed to retrieve a kpi value for a given threshold.");
            throw new ServerOperationFailed(e);

        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }
    
    /**
     * Creates or updates the heartbeat element lock record of this server.
     */
    public void creatServerHeartBeatRecord() throws ServerOperationFailed {
        // Looks up this server's id by name in the cluster map and then creates or refreshes its
        // row of element-lock type 29. In that row the element id and the locking id are both the
        // server's own id and the lock time is now; this is the state that
        // updateServerHeartBeatRecord treats as not yet taken over.
        dLog.prn (2, "creatServerHeartBeatRecord()");
        DbService dbs = null;
        try {
            Hashtable serverMap = MandatoryServiceCheck.getClusterSeverMap();
            
            // Traces every server name in the cluster map next to this server's configured name,
            // to show why the lookup below might not match.
            if (DebugLog.TRACE_INF) {
                Enumeration ienum = serverMap.keys();
                while (ienum.hasMoreElements()) {
                    dLog.prn("creatServerHeartBeatRecord element :" + ienum.nextElement() +":"+ " ServerName:" + BaseSystemEnvironment.vServerName + ":");
                }
            }
            
            Long serverId = (Long)serverMap.get(BaseSystemEnvironment.vServerName);
                   
            dbs = LookupService.getDbService();
            // An existing row is updated in place; only a missing row is created, and that row
            // also records this server's node name.
            ElementLockStruct teLock = dbs.getElementLock(29L, serverId);
            ElementLockStruct eLock = new ElementLockStruct(29L, serverId, serverId, System.currentTimeMillis());
            
            if (teLock == null) {
                dbs.createElementLock(eLock, BaseSystemEnvironment.getServerNodeName());
            } else {
                dbs.updateElementLock(eLock);
            }
        } catch (Exception e) {
            dLog.prnEx(e, "creatServerHeartBeatRecord(): ");
                        
            // A failure to write the heartbeat turns off automatic recovery in
            // MandatoryServiceCheck before 30068 is thrown.
            MandatoryServiceCheck.setAutoRecovery(false);
            
            throw new ServerOperationFailed(30068, e);
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
        }
    }
    
    /**
     * Updates the heartbeat record of this server and recovers all unhandled events
     * (enactment event, timer event, appTimer event) of servers whose heartbeat has expired,
     * adding them to an eventSet.
     * @return EventSet eventSet
     */
    public EventSet updateServerHeartBeatRecord() throws ServerOperationFailed {
        // Refreshes this server's heartbeat, then claims the rows of servers whose heartbeat is
        // stale and collects their pending events into the returned EventSet. The set is empty
        // when no server needs recovery.
        dLog.prn (2, "updateServerHeartBeatRecord()");
        
        DbService dbs = null;
        EventSet eventSet = new EventSet();
        try {
        	Hashtable serverMap = MandatoryServiceCheck.getClusterSeverMap();
            Long serverId = (Long)serverMap.get(BaseSystemEnvironment.vServerName);
            long currentTime = System.currentTimeMillis();
            ElementLockStruct eLock = new ElementLockStruct(29L, serverId, serverId, currentTime);
            
            dbs = LookupService.getDbService();
            dbs.updateElementLock(eLock);
            ElementLockStruct[] shb = dbs.getAllElementLockForType(29L);
            for (int i=0; i< shb.length; i++) {
                ElementLockStruct eStruct = shb[i];
                // A row is stale when it is more than twice EnactmentTimerTask.delayTime old and
                // its locking id still equals its element id, meaning no server has claimed it
                // yet. Example: with delayTime 30000 ms, a row last written 70000 ms ago
                // qualifies, but one written 50000 ms ago does not.
                if ((currentTime - eStruct.lockTime) > ((long)2*(EnactmentTimerTask.delayTime)) && (eStruct.elementId == eStruct.lockingId)) {
                    // The locking id is read again, and work continues only if it still equals the
                    // element id. A row that another server claimed after the list was read is
                    // therefore skipped.
                    long lockId = dbs.getElementLockingIdForUpdate(eStruct);
                    if (lockId == eStruct.elementId) {
                        String serverName = getServerNameFromMap(serverMap,eStruct.elementId);
                        // Maps the stale id back to a server name and recovers that server's
                        // events. recoverEvents returns at once for a null or blank name or for
                        // this server's own name.
                        recoverEvents(serverName,eventSet);
                        // Setting the locking id to this server's id makes element id and locking
                        // id differ, so the row no longer qualifies on later passes by any server.
                        eStruct.lockingId = serverId;
                        dbs.updateElementLock(eStruct);
                    }
                }
            }           
        } catch (Exception e) {
            dLog.prnEx(e, "updateServerHeartBeatRecord():");
            throw new ServerOperationFailed (30067, e);
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
        }
        return eventSet;
    }
    
    /*
     * Adds all unhandled events of the failed server to the eventSet and
     * moves them to this server in the database.
     * @param serverName The server Name of the failed Server
     * @return EventSet - the eventSet with all unhandled events.
     */
    private EventSet recoverEvents (String serverName, EventSet eventSet) throws ServerOperationFailed {
        // The recovered rows are reassigned to this server's trimmed name.
        String newServer = BaseSystemEnvironment.vServerName.trim();
        DbService dbs = null;
        if(DebugLog.TRACE_INF) {
          dLog.prn("recoverEvents");
        }
        try {
            // A blank or null name has nothing to recover. Outside a cluster, the call fails with
            // 21402 instead.
            if (serverName == null || serverName.trim().equals("") ) {
                return eventSet;
            }         
            if (!BaseSystemEnvironment.vServerInCluster) {
                ServerOperationFailed sof = new ServerOperationFailed(21402);
                dLog.prnEx(sof, "recoverEvents(): ");
                throw sof;
            }
            
            dbs = LookupService.getDbService();
            String failedServer = serverName.trim();
            // Only the id column is fetched per page; the full rows are loaded one id at a time by
            // recoverEnactmentEvents and recoverTimerEvents.
            String [] flowEvtProject = new String [] {"historyId"};
            String [] timerEvtProject = new String [] {"timerInstanceId"};
            OrderByStruct[]  orderByHistoryID = new OrderByStruct [1];
            OrderByStruct[]  orderByTimerInstanceID = new OrderByStruct [1];
            orderByHistoryID[0]=  new OrderByStruct("historyId", true);
            orderByTimerInstanceID[0]= new OrderByStruct("timerInstanceId", true);
            
            // Returns without action for this server's own name, so it never recovers its own
            // events.
            if (failedServer.equals(BaseSystemEnvironment.vServerName.trim())) {
                return eventSet;
            }
            
            CriteriaStruct [] flowEvtSelect = null;
            /*
             * get all the unhandled flow events of the failed Server
             */
            flowEvtSelect = new CriteriaStruct[] {
                 new CriteriaStruct ("isHandled", "IN", "(6,0)"),
                 new CriteriaStruct ("serverName", "=", failedServer)
            };
            
            CriteriaStruct [] timerEvtSelect = new CriteriaStruct [] {
                new CriteriaStruct ("isHandled", "IN", "(6,0)"),
                new CriteriaStruct ("serverName", "=", failedServer)
            };
            
            CriteriaStruct [] appTimerEvtSelect = new CriteriaStruct [] {
                    new CriteriaStruct ("isHandled", "IN", "(0)"),
                    new CriteriaStruct ("serverName", "=", failedServer)
            };
           
            // Pages of up to 100 ids in ascending order. Each next page resumes at the last id
            // returned plus one, and the loop ends at the first empty page. Example: a page ending
            // at id 230 makes the next query start at 231.
            IteratorSet flowEvtIter = dbs.getIteratorValues("History", flowEvtProject,
                    0L,100,orderByHistoryID,flowEvtSelect);
            
            while (flowEvtIter.rows.length >0) {
                long historyId = recoverEnactmentEvents(flowEvtIter, dbs, eventSet); 
                flowEvtIter =  dbs.getIteratorValues("History", flowEvtProject,
                        historyId+1L,100,orderByHistoryID,flowEvtSelect);
            }         
           
            // Reassignment happens only after all pages are read, because the paging filter
            // selects on serverName equal to the failed server and would return nothing once the
            // rows were moved.
            dbs.updateUnhandledEnactEvents(failedServer, newServer);
          
            IteratorSet timerEvtIter =  dbs.getIteratorValues("TimerInstance", timerEvtProject,
                    0L,100,orderByTimerInstanceID,timerEvtSelect);
           
            while(timerEvtIter.rows.length > 0) {
                // The false flag makes recoverTimerEvents load each row with getTimerInstance;
                // application timers are handled by the loop below with the flag set to true.
                long timerInstanceId = recoverTimerEvents(timerEvtIter, dbs, eventSet,false);
                timerEvtIter =  dbs.getIteratorValues("TimerInstance", timerEvtProject,
                        timerInstanceId+1L,100,orderByTimerInstanceID,timerEvtSelect);
            }
            // processed all unhandled timer events so update on DB level all rows to the new serverName
            dbs.updateUnhandledTimerEvents(failedServer, newServer);
            
            // similarly for ApplicationTimer events
            IteratorSet appTimerEvtIterator = dbs.getIteratorValues("ApplicationTimer", timerEvtProject,
                 0L,100,orderByTimerInstanceID,appTimerEvtSelect);
         
            while(appTimerEvtIterator.rows.length > 0) {
                // Same paging for application timers, which recoverTimerEvents loads with
                // getAppTimerInstance.
                long timerInstanceId = recoverTimerEvents(appTimerEvtIterator, dbs, eventSet, true);
                appTimerEvtIterator =  dbs.getIteratorValues("ApplicationTimer", timerEvtProject,
                        timerInstanceId+1L,100,orderByTimerInstanceID,appTimerEvtSelect);
            }
            
            // Moves the failed server's unhandled application timer rows to this server after all
            // of them have been queued.
            dbs.updateUnhandledAppTimerInstances(failedServer, newServer);
        } catch (Exception e) {
            
            // Every failure, including the 21402 thrown above, is rewrapped as 21401.
            ServerOperationFailed sof = new ServerOperationFailed (21401, e);
            dLog.prnEx (sof, "recoverEvents(): ");
            throw sof;
        }  finally {
            LookupService.releaseConnectionLogErrors(dbs);
            dbs = null;
        }
        return eventSet;
    }
    
    /**
     * Adds the enactment events of the given iterator set to the eventSet.
     * @param flowEvtIter     IteratorSet of history ids
     * @param dbs             DbService
     * @param eventSet        the eventSet the enactment events are added to
     * @return long           the last historyId of the recovered enactment events
     */
    private long recoverEnactmentEvents(IteratorSet flowEvtIter, DbService dbs, EventSet eventSet) throws ServerOperationFailed {
    	
        // Each row of the page becomes an IteratorElement whose first value holds the history id
        // as text.
        IteratorElement[] flowEvtElems = null;
        flowEvtElems = new IteratorElement[flowEvtIter.rows.length];
        for (int i=0; i< flowEvtIter.rows.length; i++) {
            flowEvtElems[i] = new IteratorElement(flowEvtIter.rows[i]);
        }
        long historyId = -1L; 
        // The index advances only after an event was added, and any failure throws at once, so a
        // page is either fully queued or the whole recovery fails.
        for (int i=0; i< flowEvtElems.length;) {
            TWFEvent evnt = null;
            try {
                historyId = Long.parseLong(flowEvtElems[i].values[0].value) ;
                HistoryStruct historyStruct = dbs.getHistory(historyId);
                evnt = new TWFEvent( historyStruct);
                eventSet.addEnactmentEvent(evnt);             
                i++;
            } catch (Exception e) {
                ServerOperationFailed sof = new ServerOperationFailed (10509, e);
                sof.setParam(0, "ibpm10509.param.1");
                // Parameter 1 is the event type if the TWFEvent was built before the failure,
                // otherwise the history id that was being read.
                sof.setParam(1, evnt != null ? evnt.getEventType() : String.valueOf(historyId));
                dLog.prnEx (sof, "recoverEnactmentEvents(): ");
                throw sof;
            }
        }
        // Given the ascending order, this is the highest id on the page. It would be -1 only for
        // an empty page, which recoverEvents never passes in.
        return historyId;
    }
    
    /**
     * Adds the timer events of the given iterator set to the eventSet.
     * @param timerEvtIter    IteratorSet of timer instance ids
     * @param dbs             DbService
     * @param eventSet        the eventSet the timer events are added to
     * @param isAppTimer      true for application timers
     * @return long           the last timerInstanceId of the recovered timer events
     */
    private long recoverTimerEvents(IteratorSet timerEvtIter, DbService dbs, EventSet eventSet, boolean isAppTimer) throws ServerOperationFailed {
        
        // Works like recoverEnactmentEvents, but each id is loaded as a TimerInstanceStruct and
        // queued as a timer event.
        IteratorElement[] timerEvtElems = null;
        timerEvtElems = new IteratorElement[timerEvtIter.rows.length];
        for (int i=0; i< timerEvtIter.rows.length; i++) {
            timerEvtElems[i] = new IteratorElement(timerEvtIter.rows[i]);
        }
        long timerInstanceId = -1L;
        TimerInstanceStruct timerStruct = null;
        for (int i=0; i< timerEvtElems.length;) {
            try {
                timerInstanceId = Long.parseLong(timerEvtElems[i].values[0].value);
                // The flag picks the table the id came from: application timers are read with
                // getAppTimerInstance, all others with getTimerInstance.
                if (isAppTimer) {
                    timerStruct = dbs.getAppTimerInstance(timerInstanceId);
                } else {
                    timerStruct = dbs.getTimerInstance(timerInstanceId);
                }
                eventSet.addTimerEvent(timerStruct);
                i++;
            } catch (Exception e) {
            	 
                ServerOperationFailed sof = new ServerOperationFailed (10509, e);
                sof.setParam(0, "ibpm10509.param.2");
                sof.setParam(1, timerInstanceId);
                dLog.prnEx (sof, "recoverTimerEvents(): ");
                throw sof;
            }
        }
        // The last parsed id, which is the highest on the ascending page; recoverEvents resumes
        // the next page just after it.
        return timerInstanceId;
    }
    
    private String getServerNameFromMap(Hashtable serverMap,long serverId) {
        // Reverse lookup in a map of name to Long id. It returns the first key in enumeration
        // order whose value equals serverId, or null if none does. Every value is cast to Long.
        String serverName = null;      
        Enumeration sKeyEnum = serverMap.keys();
        while (sKeyEnum.hasMoreElements()) {
            String sKey = (String)sKeyEnum.nextElement();
            Long lObj = (Long)serverMap.get(sKey);
            if (serverId == lObj.longValue()) {               
                serverName = sKey;
                break;
            }
        }
        return serverName;
    }
    
    public void updateClusterNodeErrorState(String thisNode) throws ServerOperationFailed {
        // Clears this node's error entry for every application; an application whose state changed
        // gets a cluster-wide CLEAR_CACHE multicast carrying its container id.
        dLog.prn(2, "updateClusterNodeErrorState(" + thisNode + ")");
        DbService dbs = null;
        WorkflowApplicationStruct[] applications = new WorkflowApplicationStruct[0];
        
        try {
             dbs = LookupService.getDbService();
             applications = dbs.getAllApplications();
             
        } catch (Exception e)   {
             // A failed read is only logged: applications stays empty, so the loop below does
             // nothing and the method returns normally.
             dLog.prnEx(e, "updateClusterNodeErrorState(): ");
        } finally {
             // The connection is released before the loop because updateErrorState gets its own
             // DbService for each application.
             LookupService.releaseConnectionLogErrors (dbs);
        }

        for (int index = 0; index < applications.length; index++) {
            long appcontId = applications[index].getApplicationContainerId();
            if (updateErrorState(appcontId, thisNode, true)) {
                ClusterSynchronizationHelper.sendMultiCast("CLEAR_CACHE", String.valueOf(appcontId));               
            }
        }
    }

    public static boolean updateErrorState(long applicaitonContainerId, String thisNode,boolean inAppTransaction) {
        // Removes this node's error entry for one application container and applies the state
        // returned by the delete. It returns true only if that state update succeeded, returns
        // false outside a cluster, and never throws: errors are logged and give false.
        dLog.prn(2,"updateErrorState(" + applicaitonContainerId + ", " + thisNode +", "+ inAppTransaction + ")");
        if (!BaseSystemEnvironment.vServerInCluster) {
           return false;
        }
        
        boolean result = false;
        DbService dbs = null;

        try {
             dbs = LookupService.getDbService();
             int state = dbs.deleteApplicationNodeError(applicaitonContainerId, thisNode, inAppTransaction);
             // Integer.MIN_VALUE means no valid target state
             if (state != Integer.MIN_VALUE) {
                 // If updateApplicationState throws, result stays false even though the node error
                 // entry may already be deleted in this transaction.
                 dbs.updateApplicationState(applicaitonContainerId,state);
                result = true;
             }
        } catch (Exception e) {
            dLog.prnEx(e,"updateClusterNodeErrorState() for app " + applicaitonContainerId);
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
        }
        return result;
    }
    
    public void setClusterNodeTargetState(long applicationContainerId, int targetState)throws ServerOperationFailed {
        // Records a target state for an application container against all naming provider URLs,
        // unless error entries for that container and state already exist.
        dLog.prn(2,"setClusterNodeTargetState(" + applicationContainerId + ", "+ targetState + ")");
        // avoid this methods for non-cluster scenarios
        if (!BaseSystemEnvironment.vServerInCluster) {
           return;
        }
        
        DbService dbServiceSR = null;
        
        try {
             dbServiceSR = LookupService.getDbService();
             // The empty string is passed unchanged to getNamingProviderUrls; the resulting URLs
             // become the node list stored below.
             String[] urls = dbServiceSR.getNamingProviderUrls ("");
             String[] errorNodes = dbServiceSR.applicationNodeErrorExists(applicationContainerId,targetState);
             String appId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(applicationContainerId);
             // Existing error nodes block the request: 30408 carries the application id and the
             // nodes joined with commas.
             if (errorNodes.length != 0) {
                 ServerOperationFailed sof = new ServerOperationFailed (30408);
                 sof.setParam(0, appId);
                 sof.setParam(1, getArrayAsString(errorNodes));
                 throw sof;
             }
             // createApplicationNodeError with urls
             dbServiceSR.createApplicationNodeError(applicationContainerId,urls,targetState);
        } catch (ServerOperationFailed e) {
            dLog.prnEx(e,"setApplicationState(): ");
            throw e;
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed (e);
            dLog.prnEx (sof,"setApplicationState(): ");
            throw sof;
        } finally {
            LookupService.releaseConnectionLogErrors (dbServiceSR);
        }
    }    
    
    /**
     * Joins with commas and no spaces, for example {"n1","n2","n3"} gives "n1,n2,n3". A null or
     * empty array gives "".
     */
    private String getArrayAsString(String[] errorNodes) {
        
        if (errorNodes == null || errorNodes.length == 0) {
            return "";
        }
        
        StringBuffer result = new StringBuffer(errorNodes[0]);
        for (int index = 1; index < errorNodes.length; index++) {
            result.append(",");
            result.append(errorNodes[index]);
        }
        
        return result.toString();
    }
    
    public int deleteUserElementLocks(long _clientId) throws ServerOperationFailed {
    	
    	DbService dbServiceSR = null;
        int rowCount = 0;

        try {
        	dbServiceSR = LookupService.getDbService();
            rowCount = dbServiceSR.deleteUserElementLocks(_clientId);
        }
        catch (ServerOperationFailed e){
        	dLog.prnEx(e,"deleteUserElementLocks(): ");
        	throw e;
        }
        catch (Exception e){
        	ServerOperationFailed sof = new ServerOperationFailed (e);
        	dLog.prnEx(sof, "deleteUserElementLocks(): ");
        	throw sof;
        }
        finally {
           LookupService.releaseConnectionLogErrors (dbServiceSR);
           dbServiceSR = null;
        }
        // The count is logged only after the connection has been released, and only on success.
        dLog.prn(2, "deleteUserElementLocks(" + _clientId + "): rowcount: " + rowCount);
        return rowCount;
    }
    
    public static TenantStruct getTenant(long tenantId) throws ServerOperationFailed {
        // Static lookup by numeric tenant id, using the same code 32213 as the name-based
        // getTenant.
        dLog.prn (2, "getTenant()");
        DbService dbs = null;
        try {
            dbs = LookupService.getDbService();
            return dbs.getTenant(tenantId);
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed (32213, e);
            sof.setParam(0, tenantId);
            dLog.prnEx (sof, "getTenant(): ");
            throw sof;
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }
    
    public static IBPMPropStruct[] getIBPMProperties(long tenantId) throws ServerOperationFailed {
        // Reads the property rows of one tenant; failures become 32251 with the tenant id as
        // parameter.
        dLog.prn (2, "getIBPMProperties()");
        DbService dbs = null;
        try {
            dbs = LookupService.getDbService();
            return dbs.getIBPMProperties(tenantId);
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed (32251, e);
            sof.setParam(0, tenantId);
            dLog.prnEx (sof, "getIBPMProperties(): ");
            throw sof;
        } finally {
            LookupService.releaseConnectionLogErrors (dbs);
            dbs = null;
        }
    }
    public void processAppTimerInstance (TimerInstanceStruct timerInst, EventSet eventSet)
      throws ServerOperationFailed {
        // Does no database access itself. It returns at once for an instance whose handled flag is
        // not 0; otherwise the application timer type resolves it and the next instance it returns
        // is queued.
        dLog.prn (2, "processAppTimerInstance(): started");
        if (timerInst.getIsHandled() != 0) {
            dLog.prn (2, "processAppTimerInstance(): completed");
            return;
        }
        
        // TimerEngine.timerTypes is keyed by a Long built from the enum value, so the lookup key
        // must be a Long of that value.
        ApplicationTimerType tt = (ApplicationTimerType) TimerEngine.timerTypes.get
          (new Long (TimerTypeEnum.ApplicationTimer.value()));
        TimerInstanceStruct nextTimerInst = tt.resolveTimerTask (timerInst, eventSet);
        // A null result from resolveTimerTask queues nothing further.
        if (nextTimerInst != null) {
            eventSet.addTimerEvent (nextTimerInst);
        }
        dLog.prn (2, "processAppTimerInstance(): completed");
    }
    public Hashtable loginUser(String name, String password, long clientId, String tenantName, int userRole, 
            boolean checkState, Handle ejbHandle) throws Exception {
    	// Validates the tenant, authenticates the user against that tenant, checks the requested
    	// role, registers the client and returns adminUser, superUser and tenantId in a Hashtable.
    	// Every rejection throws, so a returned table always means success.
    	dLog.prn(2, "DbAccessHelper.loginUser(): Started");
    	
    	boolean adminUser = false;
    	boolean superUser = false;
    	Hashtable returnParams =null;
    	
    	TenantStruct tenantStruct = null;
    	try {
    		returnParams = new Hashtable();
    		// Validate the tenant name
    		long tenantId;
    		// "_System", matched case-insensitively, accepts only role 0 and gets a synthetic
    		// tenant with id -1. Other names go through TenantUtils.tenantValidation, with
    		// checkState passed through.
    		if ("_System".equalsIgnoreCase(tenantName)) {
    			/* System usage*/
    			if (userRole != 0) {
    				ServerOperationFailed sof = new ServerOperationFailed(32264);
    				sof.setParam(0, userRole);
    		        sof.setParam(1, tenantName);
    		        dLog.prnEx (sof, "loginUser(): ");
    		        throw sof;
    			}
    			tenantStruct = new TenantStruct();
    			tenantStruct.setName("_System");
    			tenantStruct.setTenantId(-1L);
    			tenantId = -1L;
    		} else {
    			tenantStruct = TenantUtils.tenantValidation(tenantName, checkState);
    			tenantId = tenantStruct.getTenantId();
    		}
    		
    		// Tracing is bracketed by startTrace and the endTrace in finally, so each outcome,
    		// including every throw below, reaches endTrace.
    		ThreadMonitor.startTrace(tenantId);
    		
    		// Authenticate user, on failure will throw an exception.
    		try {
    			 // Any exception from the tenant's authentication service becomes 10110 with the
    			 // user name, so role checks run only for authenticated users.
    			 DdFrameworkFactory.getAuthenticationService(tenantId).login(name, password);
    		} catch (Exception e) {
    			ServerOperationFailed sof = new ServerOperationFailed(10110, e);
                sof.setParam (0, name);
                dLog.prnEx (sof,"loginUser(): ");
                throw sof;
    		}
    		
    		switch (userRole) {
    		// Role 0 is accepted only for the system tenant and sets superUser. On any other
    		// tenant it fails with 32264, after authentication.
    		case 0 :
    			if ("_System".equalsIgnoreCase(tenantName)) {
    				superUser = true;
    			} else {
    				ServerOperationFailed sof = new ServerOperationFailed(32264);
    				sof.setParam(0, userRole);
    		        sof.setParam(1, tenantName);
    		        dLog.prnEx (sof, "loginUser(): ");
    		        throw sof;
    			}
    			
    			break;
    			
    		case 1 :
    			// check if the user belongs to the admin role for the given tenant
    			DirSession dirSession = DdFrameworkFactory.getDirectoryService(tenantStruct.getTenantId());
    			String[] names = dirSession.getUserList(TenantEnvironment.getAdminRole(tenantStruct.getTenantId()));
    			if (names == null) {
    				ServerOperationFailed sof2 = new ServerOperationFailed(10120);
	                sof2.setParam (0, TenantEnvironment.getAdminRole(tenantStruct.getTenantId()));
	                dLog.prnEx (sof2, "loginUser(): ");
	                throw sof2;
    			}
    			int i = 0;
    			// Empty-bodied loop that stops at the first name equal ignoring case, so names
    			// differing only in case match. An index equal to names.length means no match.
    			for (i = 0; i < names.length && !names[i].equalsIgnoreCase(name); i++); 
    			if (i >= names.length) {
    				ServerOperationFailed sof3 = new ServerOperationFailed(10111);
	                sof3.setParam (0, name);
	                dLog.prnEx (sof3, "loginUser(): ");
	                throw sof3;
    			}
    			// set the admin user role here.
    			adminUser = true;
    			break;
    			
    		// Role 2 needs nothing beyond the authentication above. Other roles fail with 32265,
    		// also after authentication.
    		case 2 :
    			// No more authentication required
    			break;
    			
    		default : 
    			ServerOperationFailed sof = new ServerOperationFailed(32265);
    			sof.setParam(0, userRole);
    			dLog.prnEx (sof, "loginUser(): ");
    			throw sof;
    		}
    		// At most one of the two flags is true: superUser for system role 0, adminUser for
    		// tenant role 1. Role 2 gets both false.
    		returnParams.put("adminUser", new Boolean(adminUser));
    		returnParams.put("superUser", new Boolean(superUser));
    		returnParams.put("tenantId", new Long(tenantId));
    		// The client is registered only after all checks have passed, and inside the try, so
    		// endTrace still follows it.
    		addClient(ejbHandle, tenantStruct, name, clientId);
    	} finally {
    		 ThreadMonitor.endTrace();
    	}
    	dLog.prn(2, "DbAccessHelper.loginUser(): Completed.");
    	return returnParams;
    }
    private void addClient(Handle uaHandle, TenantStruct tenantStruct, String name, long clientId) 
		throws ServerOperationFailed {
    	
		// Registers the EJB handle, client id, user name and tenant id with ActiveUsers, then logs
		// a login message.
		ActiveUsers activeUsers = new ActiveUsers();
		activeUsers.addClient(uaHandle, clientId, name, tenantStruct.getTenantId());
		
		// The ServerOperationFailed is used only to format the message 18835 from the user name,
		// current date and tenant name; it is logged and never thrown.
		ServerOperationFailed sof = new ServerOperationFailed (18835);
		sof.setParam (0, name);
		Date date = new Date();
		sof.setParam(1, date);
		sof.setParam(2, tenantStruct.getName());
		dLog.prn(-1, sof.getMessage());
    }
}
