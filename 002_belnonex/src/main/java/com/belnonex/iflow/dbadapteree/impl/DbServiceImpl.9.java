package com.belnonex.iflow.dbadapteree.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.EmailMessageStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkStatusStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.dbadapter.impl.BatchQueryExecutor;
import com.belnonex.iflow.dbadapter.impl.DbApplicationTimerInstance;
import com.belnonex.iflow.dbadapter.impl.DbEmailMessage;
import com.belnonex.iflow.dbadapter.impl.DbHistory;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbTenant;
import com.belnonex.iflow.dbadapter.impl.DbWorkItem;
import com.belnonex.iflow.dbadapter.impl.DbWorkflowApplication;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerFactory;
import com.belnonex.iflow.dbadapter.intf.DbService;
import java.sql.SQLException;

/**
 * Database operations for tenants, work items, workflow applications, email
 * messages, history and application timers. Each operation is retried through
 * handleSQLException when an SQL error occurs.
 */
public class DbServiceImpl implements DbService {

  protected DebugLog          dLog = new DebugLog("DbServiceImpl");
  /**
   * Every public method calls createStatementHandler on this field, so it must be set before any
   * operation in this class is used.
   */
  private StatementHandlerFactory _stmtHandlerFactory = null;


  public void deleteTenant(long oldTenantId)
    throws DbOperationFailed {
    dLog.prn(2, "deleteTenant(" + oldTenantId + "): Started");
    // The handler and DbTenant are created once, before the loop, so every retry runs on the same
    // objects.
    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    // The loop ends only when delete returns normally or handleSQLException throws. count is 1 on
    // the first failure and grows by one per failure, so handleSQLException alone decides how many
    // attempts are made. Every retry loop in this class follows this pattern.
    while (!completed) {
      try {
        dbTenant.delete(oldTenantId);
        completed = true;
      } catch (SQLException e) {
        // procInfo is built only on failure and carries the tenant id, so each failed attempt is
        // reported with its argument.
        String procInfo = "deleteTenant(" + oldTenantId + "): ";
        count += 1;
        // Across this class, deletes pass 14707, updates 14706, reads 14708 and creates 14705. The
        // email lookup and the timer update methods pass 10434 instead.
        handleSQLException(count, procInfo, 14707, e);
      }
    }
    dLog.prn(2, "deleteTenant(): Completed");
  }


  public void updateTenant(TenantStruct tenantStruct)
    throws DbOperationFailed {
    dLog.prn(2, "updateTenant(" + tenantStruct + "): Started");
    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbTenant.update(tenantStruct);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "updateTenant(" + tenantStruct + "): ";
        count += 1;
        handleSQLException(count, procInfo, 14706, e);
      }
    }
    dLog.prn(2, "updateTenant(): Completed");
  }


  public void updateTenantState(TenantStruct tenantStruct)
    throws DbOperationFailed {
    dLog.prn(2, "updateTenantState(" + tenantStruct + "): Started");
    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbTenant.updateState(tenantStruct);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "updateTenantState(" + tenantStruct + "): ";
        count += 1;
        handleSQLException(count, procInfo, 14706, e);
      }
    }
    dLog.prn(2, "updateTenantState(): Completed");
  }


  /**
   * Deletes the work items of one activity instance that are in the given state, retrying the same
   * call on SQL failure.
   */
  public void deleteWorkItems(long actInstId, int state)
    throws DbOperationFailed {
    // No separators are added between names and values. For example, actInstId 5 and state 2 log
    // as "deleteWorkItems(actInstId5state2): Started".
    dLog.prn(2, "deleteWorkItems(actInstId" + actInstId + "state" + state + "): " + "Started");
    DbWorkItem dbWI = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbWI.deleteWorkItems(actInstId, state);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "deleteWorkItems: ";
        count += 1;
        handleSQLException(count, procInfo, 14707, e);
      }
    }
    dLog.prn(2, "deleteWorkItems(): Completed");
  }


  /**
   * Looks up a workflow application by id within a tenant.
   */
  public WorkflowApplicationStruct getWFApplicationStruct(String appId, long tenantId)
    throws DbOperationFailed {
    dLog.prn(2, "getWFApplicationStruct(" + appId + "," + tenantId + "): Started");
    DbWorkflowApplication dbWorkflowApplication = new DbWorkflowApplication(
      _stmtHandlerFactory.createStatementHandler());
    // The result is null only if get itself returns null, because the loop exits only after the
    // assignment has run.
    WorkflowApplicationStruct wfAppStr = null;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        // The false flag is the only difference from getWFApplicationStructCaseInsensitive, which
        // passes true.
        wfAppStr = dbWorkflowApplication.get(appId, tenantId, false);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "getWFApplicationStruct: ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "getWFApplicationStruct(): Completed");
    return wfAppStr;
  }


  public WorkflowApplicationStruct getWFApplicationStructCaseInsensitive(String appId, long tenantId)
    throws DbOperationFailed {
    dLog.prn(2, "getWFApplicationStructCaseInsensitive(" + appId + "," + tenantId + "): Started");
    DbWorkflowApplication dbWorkflowApplication = new DbWorkflowApplication(
      _stmtHandlerFactory.createStatementHandler());
    WorkflowApplicationStruct wfAppStr = null;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        wfAppStr = dbWorkflowApplication.get(appId, tenantId, true);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "getWFApplicationStructCaseInsensitive: ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "getWFApplicationStructCaseInsensitive(): Completed");
    return wfAppStr;
  }


  /**
   * Same as deleteWorkItems, but the rows are selected by process instance id instead of activity
   * instance id.
   */
  public void deleteWorkItemsForProcessInstance(long procInstId, int state)
    throws DbOperationFailed {
    dLog.prn(2, "deleteWorkItemsForProcessInstance(procInstId" + procInstId + "state" + state + "): " + "Started");
    DbWorkItem dbWI = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbWI.deleteWorkItemsForProcessInstance(procInstId, state);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "deleteWorkItemsForProcessInstance: ";
        count += 1;
        handleSQLException(count, procInfo, 14707, e);
      }
    }
    dLog.prn(2, "deleteWorkItemsForProcessInstance(): Completed");
  }


  /**
   * All filter arguments go unchanged to BatchQueryExecutor in a single call. A failure reruns the
   * whole query with the same arguments.
   */
  public WorkStatusStruct[] getTeamWorkStatus(long tenantId, long chosenApplicationId,
    String manager, String[] userAttributes, long startTime,
    String teamOrManagerAttr, boolean isTeamAttr)
    throws DbOperationFailed {
    dLog.prn(2, "getTeamWorkStatus(): Started");
    WorkStatusStruct[] wsStruct = null;
    BatchQueryExecutor executor = new BatchQueryExecutor(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        wsStruct = executor.getTeamWorkStatus(tenantId, chosenApplicationId,
          manager, userAttributes, startTime, teamOrManagerAttr, isTeamAttr);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "getTeamWorkStatus: ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "getTeamWorkStatus(): Completed");
    return wsStruct;
  }


  /**
   * Renames the application container. The new name is passed through as given.
   */
  public void updateApplicationName(long applicationContainerId, String newApplicationName)
    throws DbOperationFailed {
    dLog.prn(2, "updateApplicationName(): Started");
    DbWorkflowApplication dbWorkflowApplication = new DbWorkflowApplication(
      _stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbWorkflowApplication.updateName(applicationContainerId, newApplicationName);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "updateApplicationName: ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "updateApplicationName(): Completed");

  }// updateApplicationName


  /**
   * Sets a new owner on the application container. The owner string is passed through as given.
   */
  public void updateApplicationOwner(long applicationContainerId, String newApplicationOwner)
    throws DbOperationFailed {
    dLog.prn(2, "updateApplicationOwner(): Started");
    DbWorkflowApplication dbWorkflowApplication = new DbWorkflowApplication(
      _stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbWorkflowApplication.updateOwner(applicationContainerId, newApplicationOwner);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "updateApplicationOwner: ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "updateApplicationOwner(): Completed");
  }// updateApplicationOwner


  public long getSystemProcDefIdByAppContainerId(long subApplicationId)
    throws DbOperationFailed {
    // Log and procInfo text use the name getSystemProcDefIdByAppId, so search the logs under that
    // name.
    dLog.prn(2, "getSystemProcDefIdByAppId(): Started");
    DbProcessDefinition dbProcDef = DbObjectFactory.getDbProcessDefinition(
      _stmtHandlerFactory.createStatementHandler());
    // The -1 never survives to the return. The loop exits only after the call has assigned pdId,
    // so the result is always what getSystemProcDefIdByAppContainerId returned.
    long pdId = -1;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        pdId = dbProcDef.getSystemProcDefIdByAppContainerId(subApplicationId);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "getSystemProcDefIdByAppId: ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "getSystemProcDefIdByAppId(): Completed");
    return pdId;
  }// getSystemProcDefIdByAppContainerId(long)

  /**
   * Reads the arrow instances for the given process instance through DbProcessInstance.
   */
  public ArrowInstanceStruct[] getAdditionalArrowInstances(ProcessInstanceStruct pis)
    throws DbOperationFailed {
    dLog.prn(2, "getAdditionalArrowInstances(): Started");
    DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(
      _stmtHandlerFactory.createStatementHandler());
    ArrowInstanceStruct[] ais = null;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        ais = dbProcInst.getAdditionalArrowInstances(pis);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "getAdditionalArrowInstances: ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "getAdditionalArrowInstances(): Completed");
    return ais;
  }



  @Override
  public TenantStruct[] getAllActiveTenants() throws DbOperationFailed {
    // Log and procInfo text say getAllTenants, not getAllActiveTenants.
    dLog.prn(2, "getAllTenants(): Started");
    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    TenantStruct[] allTenants = null;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        // true is the only argument to getAll.
        allTenants = dbTenant.getAll(true);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "getAllTenants(): ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "getAllTenants(): Completed");
    return allTenants;
  }


  /**
   * Reads the dynamic activity instances for the given process instance, retrying on SQL failure.
   */
  public ActivityInstanceStruct[] getAdditionalDynamicActivities(ProcessInstanceStruct pis)
  throws DbOperationFailed {
  dLog.prn(2, "getAdditionalDynamicActivities(): Started");
  DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(
      _stmtHandlerFactory.createStatementHandler());
      ActivityInstanceStruct[] ais = null;
  boolean completed = false;
  int count = 0;
  while (!completed) {
    try {
      ais = dbProcInst.getAdditionalDynamicActivities(pis);
      completed = true;
    } catch (SQLException e) {
      // procInfo says getAdditionalDynamicActivity, in the singular, unlike the log lines around
      // it.
      String procInfo = "getAdditionalDynamicActivity: ";
      count += 1;
      handleSQLException(count, procInfo, 14708, e);
    }
  }

  dLog.prn(2, "getAdditionalDynamicActivities(): Completed");
  return ais;
}

  @Override
  public void createEmailMessage(EmailMessageStruct ems) throws DbOperationFailed {
    dLog.prn(2, "createEmailMessage(): Started");
    DbEmailMessage dbem = new DbEmailMessage(
        _stmtHandlerFactory.createStatementHandler());
    // Only one attempt is made here. There is no loop, and count is passed as 0. If
    // handleSQLException returns without throwing, the message is not written and the method still
    // logs Completed.
    try {
      dbem.create(ems);
    } catch (SQLException e) {
      String procInfo = "createEmailMessage: ";
      handleSQLException(0, procInfo, 14705, e);
    }
    dLog.prn(2, "createEmailMessage(): Completed");
  }


  /**
   * Returns whether the store already holds the given message.
   */
  public boolean isMessageExists(EmailMessageStruct ems) throws DbOperationFailed {
    dLog.prn(2, "isMessageExists(): Started");
    DbEmailMessage dbem = new DbEmailMessage(
        _stmtHandlerFactory.createStatementHandler());
    boolean result = false;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        result =  dbem.isMessageExists(ems);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "isMessageExists: ";
        count += 1;
        // Uses 10434 rather than the 14708 passed by the other reads.
        handleSQLException(count, procInfo, 10434, e);
      }
    }
    dLog.prn(2, "isMessageExists(): Completed");
	return result;
  }

  @Override
  public void deleteEmailMessages(long tenantId, long timeStamp) throws DbOperationFailed {
    dLog.prn(2, "deleteEmailMessages(): Started");
    DbEmailMessage dbem = new DbEmailMessage(_stmtHandlerFactory.createStatementHandler());
	boolean completed = false;
	int count = 0;
	while (!completed) {
	  try {
	    dbem.delete(tenantId, timeStamp);
	    completed = true;
	  } catch (SQLException e) {
      String procInfo = "deleteEmailMessages: ";
      count += 1;
      handleSQLException(count, procInfo, 14707, e);
    }
	}
    dLog.prn(2, "deleteEmailMessages(): Completed");
  }

  /**
   * iCount is passed through to getByStateForTenant unchanged. It is unrelated to the local retry
   * counter count.
   */
  public HistoryStruct[] getHistoryByStateForTenant(int[] states, long tenantId, int iCount) throws DbOperationFailed {
    // Log and procInfo text say getHistoryByState, without "ForTenant".
    dLog.prn(2, "getHistoryByState(): Started");
    DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());
    HistoryStruct[] histStruct = null;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
      	histStruct = dbHistory.getByStateForTenant(states, tenantId, iCount);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "getHistoryByState: ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "getHistoryByState(): Completed");
    return histStruct;
  }

  /**
   * The whole array goes to the timer store in one call, so each retry resubmits every element.
   */
  public void createApplicationTimerInstances(TimerInstanceStruct[] timerInstances) throws DbOperationFailed {
    dLog.prn(2, "createApplicationTimerInstances(): started");
    DbApplicationTimerInstance dbAppTimer = new DbApplicationTimerInstance(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbAppTimer.createApplicationTimerInstances(timerInstances);
        completed = true;
      }
      catch (SQLException e) {
        String procInfo = "createApplicationTimerInstances: ";
        count += 1;
        handleSQLException(count, procInfo, 14705, e);
      }
    }
    dLog.prn(2, "createApplicationTimerInstances(): completed");
  }

  /**
   * The state array is passed as given. Filtering on its values happens in
   * DbApplicationTimerInstance.
   */
  public TimerInstanceStruct[] getAppTimerInstanceByState(int[] state) throws DbOperationFailed {
    dLog.prn(2, "getAppTimerInstanceByState(): started");
    DbApplicationTimerInstance dbAppTimer = new DbApplicationTimerInstance(_stmtHandlerFactory.createStatementHandler());
    TimerInstanceStruct[] appTimers = null;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        appTimers = dbAppTimer.getAppTimerInstanceByState(state);
        completed = true;
      }
      catch (SQLException e) {
        String procInfo = "getAppTimerInstanceByState: ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "getAppTimerInstanceByState(): completed");
    return appTimers;
  }

  /**
   * Same as getAppTimerInstanceByState, narrowed by appId. The id also appears in both log lines.
   */
  public TimerInstanceStruct[] getAppTimerInstanceByStateForApp(int[] state, long appId) throws DbOperationFailed {
    dLog.prn(2, "getAppTimerInstanceByStateForApp(states, " + appId + "): started");
    DbApplicationTimerInstance dbAppTimer = new DbApplicationTimerInstance(_stmtHandlerFactory.createStatementHandler());
    TimerInstanceStruct[] appTimers = null;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        appTimers = dbAppTimer.getAppTimerInstanceByStateForApp(state, appId);
        completed = true;
      }
      catch (SQLException e) {
        String procInfo = "getAppTimerInstanceByStateForApp: ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "getAppTimerInstanceByStateForApp(states, " + appId + "): completed");
    return appTimers;
  }

  /**
   * Despite its plural name, appTimers holds a single instance here: whatever get returns for
   * timerInstId.
   */
  public TimerInstanceStruct getAppTimerInstance(long timerInstId) throws DbOperationFailed {
    dLog.prn(2, "getAppTimerInstance(" + timerInstId + "): started");
    DbApplicationTimerInstance dbAppTimer = new DbApplicationTimerInstance(_stmtHandlerFactory.createStatementHandler());
    TimerInstanceStruct appTimers = null;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        appTimers = dbAppTimer.get(timerInstId);
        completed = true;
      }
      catch (SQLException e) {
        String procInfo = "getAppTimerInstance: ";
        count += 1;
        handleSQLException(count, procInfo, 14708, e);
      }
    }
    dLog.prn(2, "getAppTimerInstance(" + timerInstId + "): completed");
    return appTimers;
  }

  /**
   * Deletes one timer instance by id. The id is logged at start and end, but procInfo does not
   * include it.
   */
  public void deleteAppTimerInstance(long timerInstanceId) throws DbOperationFailed {
    dLog.prn(2, "deleteAppTimerInstance(" + timerInstanceId + "):started");
    DbApplicationTimerInstance dbAppTimer = new DbApplicationTimerInstance(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbAppTimer.delete(timerInstanceId);
        completed = true;
      }
      catch (SQLException e) {
        String procInfo = "deleteAppTimerInstance: ";
        count += 1;
        handleSQLException(count, procInfo, 14707, e);
      }
    }
    dLog.prn(2, "deleteAppTimerInstance(" + timerInstanceId + "):completed");
  }

  /**
   * Updates a single timer instance. On failure it passes the same 10434 code as the other timer
   * update methods.
   */
  public void updateApplicationTimerInstance(TimerInstanceStruct timerInstance) throws DbOperationFailed {
    dLog.prn(2, "updateApplicationTimerInstance(): started");
    DbApplicationTimerInstance dbAppTimer = new DbApplicationTimerInstance(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbAppTimer.updateApplicationTimerInstance(timerInstance);
        completed = true;
      }
      catch (SQLException e) {
        String procInfo = "updateApplicationTimerInstance: ";
        count += 1;
        handleSQLException(count, procInfo, 10434, e);
      }
    }
    dLog.prn(2, "updateApplicationTimerInstance(): completed");
  }

  /**
   * The whole array is updated in one call, so each retry resubmits every element.
   */
  public void updateApplicationTimerInstances(TimerInstanceStruct[] timerInstances) throws DbOperationFailed {
    dLog.prn(2, "updateApplicationTimerInstances(): started");
    DbApplicationTimerInstance dbAppTimer = new DbApplicationTimerInstance(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbAppTimer.updateApplicationTimerInstances(timerInstances);
        completed = true;
      }
      catch (SQLException e) {
        String procInfo = "updateApplicationTimerInstances: ";
        count += 1;
        handleSQLException(count, procInfo, 10434, e);
      }
    }
    dLog.prn(2, "updateApplicationTimerInstances(): completed");
  }

  /**
   * Passes both server names straight to the timer store. The same pair is reused on every retry.
   */
  public void updateUnhandledAppTimerInstances(String failedServer, String newServer) throws DbOperationFailed {
    dLog.prn(2, "updateUnhandledAppTimerInstances(): started");
    DbApplicationTimerInstance dbAppTimer = new DbApplicationTimerInstance(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbAppTimer.updateUnhandledAppTimerInstances(failedServer, newServer);
        completed = true;
      }
      catch (SQLException e) {
        String procInfo = "updateUnhandledAppTimerInstances: ";
        count += 1;
        handleSQLException(count, procInfo, 10434, e);
      }
    }
    dLog.prn(2, "updateUnhandledAppTimerInstances(): completed");
  }

  /**
   * Deletes every timer instance of one application in a single call. It passes 14707, like the
   * other deletes.
   */
  public void deleteAppTimerInstancesForApp(long appId) throws DbOperationFailed {
    dLog.prn(2, "deleteAppTimerInstancesForApp(" + appId + "):started");
    DbApplicationTimerInstance dbAppTimer = new DbApplicationTimerInstance(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbAppTimer.deleteForApp(appId);
        completed = true;
      }
      catch (SQLException e) {
        String procInfo = "deleteAppTimerInstancesForApp: ";
        count += 1;
        handleSQLException(count, procInfo, 14707, e);
      }
    }
    dLog.prn(2, "deleteAppTimerInstancesForApp(" + appId + "):completed");
  }


}
