package com.belnonex.iflow.dbadapteree.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.IBPMInternalProperties;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemOperationsStruct;
import com.belnonex.iflow.dbadapter.impl.DbArchivedProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbArchivedProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbGroup;
import com.belnonex.iflow.dbadapter.impl.DbHistory;
import com.belnonex.iflow.dbadapter.impl.DbIBPMProperties;
import com.belnonex.iflow.dbadapter.impl.DbKPIDefinition;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinitionVersion;
import com.belnonex.iflow.dbadapter.impl.DbProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbSearch;
import com.belnonex.iflow.dbadapter.impl.DbThresholdDefinition;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.impl.DbWorkItemOperations;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerFactory;
import com.belnonex.iflow.dbadapter.intf.DbService;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

/**
 * Database service wrappers. Each wrapper retries the call through
 * handleSQLException when a SQL error occurs.
 */
public class DbServiceImpl implements DbService {

	protected DebugLog dLog = new DebugLog("DbServiceImpl");
	/**
	 * Every wrapper gets its statement handler from this factory, so it has to be set before any
	 * method here is called.
	 */
	private StatementHandlerFactory _stmtHandlerFactory = null;
	
	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getKPI(long)
	 */
	public KPIDefinitionStruct getKPI(long id) throws DbOperationFailed {
		dLog.prn(2, "getKPI(): Started");

		DbKPIDefinition dbKPIDef = new DbKPIDefinition(_stmtHandlerFactory
				.createStatementHandler());
		// The handler object is built once before the loop and reused on every attempt. A failure
		// inside createStatementHandler happens outside the try, so it is never retried and
		// propagates as is.
		int count = 0;
		// This loop has no exit of its own. It ends only when the call returns or when
		// handleSQLException throws.
		while (true) {
			try {
				KPIDefinitionStruct kpiDefStruct = dbKPIDef.get(id);

				dLog.prn(2, "getKPI(): Completed");

				return kpiDefStruct;
			} catch (SQLException ex) {
				String message = "getKPI: ";
				// The pre-increment means the first failure is passed as 1, the second as 2, and
				// so on.
				handleSQLException(++count, message,
						14708, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getAllKPIs()
	 */
	public KPIDefinitionStruct[] getAllKPIs() throws DbOperationFailed {
		dLog.prn(2, "getAllKPIs(): Started");

		DbKPIDefinition dbKPIDef = new DbKPIDefinition(_stmtHandlerFactory
				.createStatementHandler());
		// Same retry pattern as getKPI, with the same error code.
		int count = 0;
		while (true) {
			try {
				KPIDefinitionStruct[] kpiDefStructs = dbKPIDef.getAll();

				dLog.prn(2, "getAllKPIs(): Completed");

				return kpiDefStructs;
			} catch (SQLException ex) {
				String message = "getAllKPIs: ";
				handleSQLException(++count, message,
						14708, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteKPI(long)
	 */
	public void deleteKPI(long id) throws DbOperationFailed {
		dLog.prn(2, "deleteKPI(): Started");

		DbKPIDefinition dbKPIDef = new DbKPIDefinition(_stmtHandlerFactory
				.createStatementHandler());
		// Same retry pattern. If handleSQLException returns, delete is issued again with the same
		// id.
		int count = 0;
		while (true) {
			try {
				dbKPIDef.delete(id);

				dLog.prn(2, "deleteKPI(): Completed");

				return;
			} catch (SQLException ex) {
				String message = "deleteKPI: ";
				handleSQLException(++count, message,
						14707, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#updateKPI(com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct)
	 */
	public void updateKPI(KPIDefinitionStruct kds) throws DbOperationFailed {
		dLog.prn(2, "updateKPI(): Started");
		DbKPIDefinition dbKPIDef = new DbKPIDefinition(_stmtHandlerFactory
				.createStatementHandler());
		// Same retry pattern. A retried attempt passes the same KPIDefinitionStruct to update
		// again.
		int count = 0;
		while (true) {
			try {
				dbKPIDef.update(kds);
				dLog.prn(2, "updateKPI(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "updateKPI: ";
				handleSQLException(++count, message,
						14705, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#updateThreshold(com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct)
	 */
	public void updateThreshold(ThresholdDefinitionStruct tds)
			throws DbOperationFailed {
		dLog.prn(2, "updateThreshold(): Started");
		DbThresholdDefinition dbThresholdDef = new DbThresholdDefinition(
				_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern as updateKPI, with the same error code, but applied to a threshold
		// definition.
		int count = 0;
		while (true) {
			try {
				dbThresholdDef.update(tds);
				dLog.prn(2, "updateThreshold(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "updateThreshold: ";
				handleSQLException(++count, message,
						14705, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#isProcessDefinitionExists(long)
	 */
	public boolean isProcessDefinitionExists(long procDefId)
	throws DbOperationFailed {
		dLog.prn(2, "isProcessDefinitionExists(): Started");
		
		DbProcessDefinition dbProcDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());
		// The handler comes from DbObjectFactory rather than a constructor. The retry counter
		// still starts at 0 for each call.
		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "isProcessDefinitionExists(): Completed");
				return dbProcDef.isProcessDefinitionExists(procDefId);
			} catch (SQLException ex) {
				// This message has no trailing ": ", unlike the other wrappers. Log lines from it
				// therefore read differently.
				handleSQLException(++count, "isProcessDefinitionExists",
						14705, ex);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#isProcessInstanceExists(long)
	 */
	public boolean isProcessInstanceExists(long procInstId) throws DbOperationFailed {
		dLog.prn(2, "isProcessInstanceExists(): Started");
		
		DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern as isProcessDefinitionExists.
		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "isProcessInstanceExists(): Completed");
				return dbProcInst.isProcessInstanceExists(procInstId);
			} catch (SQLException ex) {
				handleSQLException(++count, "isProcessInstanceExists",
						14705, ex);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#isPlanArchived(long)
	 */
	public boolean isPlanArchived(long procDefId)
			throws DbOperationFailed {
		dLog.prn(2, "isPlanArchived(): Started");
		
		DbArchivedProcessDefinition dbArchivedProcessDefinition = DbObjectFactory.getDbArchivedProcessDefinition(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern as isProcessDefinitionExists.
		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "isPlanArchived(): Completed");
				return dbArchivedProcessDefinition.isPlanArchived(procDefId);
			} catch (SQLException ex) {
				handleSQLException(++count, "isPlanArchived",
						14705, ex);
			}
		}
	}

	
	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getPDMajorVersionWithLock(java.lang.String, long)
	 */
	public int getPDMajorVersionWithLock(String procDefName,
			long applicationContainerId) throws DbOperationFailed {
		dLog
				.prn(2, new StringBuffer().append(
						"getPDMajorVersionWithLock(").append(procDefName)
						.append("): Started").toString());
		// The -1 is never returned. Either the call assigns a value or the method throws.
		int latestMajorVesion = -1;
		DbProcessDefinitionVersion dbProcDefVer = new DbProcessDefinitionVersion(
				_stmtHandlerFactory.createStatementHandler());
		// Only one attempt is made here, with no loop and no handleSQLException. Any SQLException
		// is wrapped with its cause and rethrown right away.
		try {
			latestMajorVesion = dbProcDefVer.getPDMajorVersionWithLock(procDefName, applicationContainerId);
		} catch (SQLException e) {
			DbOperationFailed sof = new DbOperationFailed(
					14708, e);
			dLog.prnEx(sof, "getPDMajorVersionWithLock: ");
			throw sof;
		}
		dLog.prn(2, "getPDMajorVersionWithLock(): Completed");
		return latestMajorVesion;
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getObjectWithRowLock(java.lang.String, long)
	 */
	public byte[] getObjectWithRowLock(String tableName, long id)
			throws DbOperationFailed {
		dLog.prn(2, "getObjectWithRowLock(): Started");
		// value is only read after a successful call, so its null start value never reaches the
		// caller.
		int count = 0;
		byte[] value = null;
		while (true) {
			try {
				// Unlike the other wrappers, this one builds a new DbUtilities and statement
				// handler inside the loop. Each retry therefore runs on a fresh handler.
				DbUtilities dbUtil = new DbUtilities(
						_stmtHandlerFactory.createStatementHandler());
				value = dbUtil.getObjectWithRowLock(tableName, id);
				dLog.prn(2, "getObjectWithRowLock(): Completed");
				return value;
			} catch (SQLException ex) {
				String message = "getObjectWithRowLock: ";
				handleSQLException(++count, message,
						14708, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteSearch(java.lang.String, java.lang.String, java.lang.String, long)
	 */
	public void deleteSearch(String userId, String queryName, String queryType, long tenantId)
			throws DbOperationFailed {
		dLog.prn(2, "deleteSearch(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern. A retry repeats the delete with the same four key values.
		int count = 0;
		while (true) {
			try {
				dbSearch.delete(userId, queryName, queryType, tenantId);
				dLog.prn(2, "deleteSearch(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "deleteSearch: ";
				handleSQLException(++count, message,
						14705, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getSearch(java.lang.String, java.lang.String, java.lang.String, long)
	 */
	public SearchStruct getSearch(String userId, String queryName, String queryType, long tenantId)
			throws DbOperationFailed {
		dLog.prn(2, "getSearch(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern. The result of get is handed back unchanged, whatever it is.
		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "getSearch(): Completed");
				return dbSearch.get(userId, queryName, queryType, tenantId);
			} catch (SQLException ex) {
				String message = "getSearch: ";
				handleSQLException(++count, message,
						14705, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#createSearch(com.belnonex.iflow.dbadapter.dataobjects.SearchStruct)
	 */
	public void createSearch(SearchStruct sStruct) throws DbOperationFailed {
		dLog.prn(2, "createSearch(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern. A retried attempt calls create again with the same SearchStruct.
		int count = 0;
		while (true) {
			try {
				dbSearch.create(sStruct);
				dLog.prn(2, "createSearch(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createSearch: ";
				handleSQLException(++count, message,
						14705, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#updateSearch(com.belnonex.iflow.dbadapter.dataobjects.SearchStruct)
	 */
	public void updateSearch(SearchStruct sStruct) throws DbOperationFailed {
		dLog.prn(2, "updateSearch(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern as createSearch.
		int count = 0;
		while (true) {
			try {
				dbSearch.update(sStruct);
				dLog.prn(2, "updateSearch(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "updateSearch: ";
				handleSQLException(++count, message,
						14705, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getAllSearchs(java.lang.String, java.lang.String, long)
	 */
	public SearchStruct[] getAllSearchs(String userId, String queryType, long tenantId)
			throws DbOperationFailed {
		dLog.prn(2, "getAllSearchs(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern. userId, queryType and tenantId go to getAll unchanged.
		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "getAllSearchs(): Completed");
				return dbSearch.getAll(userId, queryType, tenantId);
			} catch (SQLException ex) {
				String message = "getAllSearchs: ";
				handleSQLException(++count, message,
						14705, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getDefaultSearchQuery(java.lang.String, java.lang.String, long)
	 */
	public SearchStruct getDefaultSearchQuery(String userId, String queryType, long tenantId)
			throws DbOperationFailed {
		dLog.prn(2, "getDefaultSearchQuery(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern as getAllSearchs, but it calls getDefaultQuery.
		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "getDefaultSearchQuery(): Completed");
				return dbSearch.getDefaultQuery(userId, queryType, tenantId);
			} catch (SQLException ex) {
				String message = "getDefaultSearchQuery: ";
				handleSQLException(++count, message,
						14705, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getHistoryCount(int[])
	 */
	public int getHistoryCount(int[] states) throws DbOperationFailed {
		dLog.prn(2, "getHistoryCount(): Started");
		DbHistory dbHistory = DbObjectFactory
		.getDbHistory(_stmtHandlerFactory.createStatementHandler());
		// count here is the retry counter, not the history count. The history count is the value
		// returned by getHistoryCount.
		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "getHistoryCount(): Completed");
				return dbHistory.getHistoryCount(states);
			} catch (SQLException ex) {
				String message = "getHistoryCount: ";
				handleSQLException(++count, message,
						14708, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteArchivedProcessDefinition(long)
	 */
	public void deleteArchivedProcessDefinition(long processDefinitionId) throws DbOperationFailed {
		dLog.prn(2, "deleteArchivedProcessDefinition(): Started");
		DbArchivedProcessDefinition dbProcessDef = DbObjectFactory.getDbArchivedProcessDefinition(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern. The variable holds the archived definition adapter.
		int count = 0;
		while (true) {
			try {
				dbProcessDef.delete(processDefinitionId);
				
				dLog.prn(2, "deleteArchivedProcessDefinition(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "deleteArchivedProcessDefinition: ";
				handleSQLException(++count, message, 14707, ex);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteArchivedProcessInstance(long)
	 */
	public void deleteArchivedProcessInstance(long processInstanceId) throws DbOperationFailed {
		dLog.prn(2, "deleteArchivedProcessInstance(): Started");
		// The local is named dbProcessDef, but it holds the archived process instance adapter.
		DbArchivedProcessInstance dbProcessDef = DbObjectFactory.getDbArchivedProcessInstance(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbProcessDef.delete(processInstanceId);
				
				dLog.prn(2, "deleteArchivedProcessInstance(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "deleteArchivedProcessInstance: ";
				handleSQLException(++count, message, 14707, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getAllTriggerProcessDefinitions(long)
	 */
	public long[] getAllTriggerProcessDefinitions(long applicationContainerId)
			throws DbOperationFailed {
		dLog.prn(2, "getAllTriggerProcessDefinitions(): Started");
		DbProcessDefinition dbProcDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern. The id array from the adapter is returned as is.
		int count = 0;
		while (true) {
			try {
				long ids[] = dbProcDef.getAllTriggerProcessDefinitionIds(applicationContainerId);
				dLog.prn(2, "getAllTriggerProcessDefinitions(): Completed");
				return ids;				
			} catch(SQLException ex) {
				String message = "getAllTriggerProcessDefinitions: ";
				handleSQLException(++count, message, 14708, ex);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#updateHistoryEventData(long, byte[])
	 */
	public void updateHistoryEventData(long historyId, byte[] eventData) throws DbOperationFailed {
	    dLog.prn(2, "updateHistoryEventData(): Started");
	    DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());
	    // Same retry pattern. A retry passes the same eventData array again.
	    int count=0;
	    while (true) {
	    	try {
	    		dbHistory.updateEventData(historyId, eventData);
	    		dLog.prn(2, "updateHistoryEventData(): Completed");
	    		return;
	    	} catch (SQLException ex) {
	    		String message = "updateHistoryEventData: ";
	    		handleSQLException(++count, message, 14706, ex);
	    	}
	    }
	}
	
	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getWIUserOperation(long, java.lang.String)
	 */
	public long getWIUserOperation(long activityInstanceId, String responsible)
			throws DbOperationFailed {
		dLog.prn(2, "getWIUserOperation(): Started");
		DbWorkItemOperations dbWIUserOp = DbObjectFactory.getDbWorkItemOperations(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern as the other work item operation wrappers, all using the same error
		// code.
		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "getWIUserOperation(): Completed");
				return dbWIUserOp.get(activityInstanceId, responsible);
			} catch (SQLException ex) {
			    String message = "getWIUserOperation: ";
				handleSQLException(++count, message, 14706, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#createWIUserOperation(long, java.lang.String, long)
	 */
	public void createWIUserOperation(long activityInstanceId, String responsible,
			long operation) throws DbOperationFailed {
		dLog.prn(2, "createWIUserOperation(): Started");
		DbWorkItemOperations dbWIUserOp = DbObjectFactory.getDbWorkItemOperations(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern. A retry calls create again with the same three values.
		int count = 0;
		while (true) {
			try {
				dbWIUserOp.create(activityInstanceId, responsible, operation);
				dLog.prn(2, "createWIUserOperation(): Completed");
				return;
			} catch (SQLException ex) {
			    String message = "createWIUserOperation: ";
				handleSQLException(++count, message, 14706, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteByOperation(long, long[])
	 */
	public void deleteByOperation(long activityInstanceId, long[] operations)
			throws DbOperationFailed {
		dLog.prn(2, "deleteByOperation(): Started");
		DbWorkItemOperations dbWIUserOp = DbObjectFactory.getDbWorkItemOperations(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern. The operations array is passed through untouched.
		int count = 0;
		while (true) {
			try {
				dbWIUserOp.deleteByOperation(activityInstanceId, operations);
				dLog.prn(2, "deleteByOperation(): Completed");
				return;
			} catch (SQLException ex) {
			    String message = "deleteByOperation: ";
				handleSQLException(++count, message, 14706, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteByUserOperation(long, java.lang.String, long[])
	 */
	public void deleteByUserOperation(long activityInstanceId, String responsible, long[] operations)
	throws DbOperationFailed {
		dLog.prn(2, "deleteByUserOperation(): Started");
		DbWorkItemOperations dbWIUserOp = DbObjectFactory
				.getDbWorkItemOperations(_stmtHandlerFactory
						.createStatementHandler());
		// Same retry pattern as deleteByOperation, with responsible added to the delete.
		int count = 0;
		while (true) {
			try {
				dbWIUserOp.deleteByUserOperation(activityInstanceId, responsible, operations);
				dLog.prn(2, "deleteByUserOperation(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "deleteByUserOperation: ";
				handleSQLException(++count, message,
						14706, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getWorkItemOperationsStructs(long)
	 */
	public WorkItemOperationsStruct[] getWorkItemOperationsStructs(long activityInstanceId)
	throws DbOperationFailed {
		dLog.prn(2, "getWorkItemOperationsStructs(): Started");
		DbWorkItemOperations dbWIUserOp = DbObjectFactory
				.getDbWorkItemOperations(_stmtHandlerFactory
						.createStatementHandler());
		// Same retry pattern. This calls the one-argument get, not the two-argument get used by
		// getWIUserOperation.
		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "getWorkItemOperationsStructs(): Completed");
				return dbWIUserOp.get(activityInstanceId);
			} catch (SQLException ex) {
				String message = "getWorkItemOperationsStructs: ";
				handleSQLException(++count, message,
						14706, ex);
			}
		}
	}
	
	/**
	 * Fetches all the properties for all the tenants.
	 */
	public IBPMPropStruct[] getIBPMProperties() throws DbOperationFailed
	{
	    dLog.prn(2, "getIBPMProperties(): Started");
	    DbIBPMProperties dbIBPMProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern, with the error code shared by all three property wrappers.
		int count = 0;
		while (true)
		{
			try
			{
			    dLog.prn(2, "getIBPMProperties(): Completed");
				return dbIBPMProperties.get();
			}
			catch (SQLException ex)
			{
			    String message = "getIBPMProperties: ";
				// Both getIBPMProperties overloads log the same message text. A failure line does
				// not tell which overload ran.
				handleSQLException(++count, message, 10434, ex);
			}
		}
	}

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getIBPMProperties(long)
     */
	public IBPMPropStruct[] getIBPMProperties(long tenantId) throws DbOperationFailed
    {
        dLog.prn(2, new StringBuffer().append("getIBPMProperties(").append(tenantId).append("): Started").toString());
        DbIBPMProperties dbIBPMProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
        // Same retry pattern as the no-argument overload, restricted to one tenant.
        int count = 0;
        while (true)
        {
            try
            {
                dLog.prn(2, "getIBPMProperties(): Completed");
                return dbIBPMProperties.get(tenantId);
            }
            catch (SQLException ex)
            {
                String message = "getIBPMProperties: ";
                handleSQLException(++count, message, 10434, ex);
            }
        }
    }

	/* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#updateIBPMProperties(long, java.util.Properties)
     */
	public void updateIBPMProperties(long tenantId, Properties ibpmProperties) throws DbOperationFailed
    {
        dLog.prn(2, "updateIBPMProperties(): Started");
        DbIBPMProperties dbIBPMProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        // This map is created once, outside the retry loop, and is not cleared between attempts.
        // Entries put during a failed attempt stay in it when the copy is built again.
        Properties ibpmPropertiesActHost = new Properties();
        // The loop is left by break only on success, so "Completed" is logged just once, after the
        // update went through.
        do
        {
            try
            {
            	// adapt node local keys to the current host before storing
            	for (Iterator iterator = ibpmProperties.keySet().iterator(); iterator.hasNext();) {
					// Keys are cast to String. A non-String key would throw ClassCastException,
					// which this catch does not handle.
					Object key = (Object) iterator.next();
					// Internal properties are left out of the copy, so they are never passed to
					// update.
					if (IBPMInternalProperties.isInternalProperties((String) key)) {
						// skip internal property
						continue;
					}
					// keySet and get only see entries held directly in ibpmProperties, not its
					// defaults. Values are copied as they are, without a String check.
					Object value = ibpmProperties.get(key);
					// Only the key is adapted to the current host; the value is stored unchanged.
					// The caller's ibpmProperties is never modified.
					key = BaseSystemEnvironment.adaptNodeLocalKey(key);              
					ibpmPropertiesActHost.put(key, value);
				}
            	
                // Only the adapted copy is written, never the caller's object.
                dbIBPMProperties.update(tenantId, ibpmPropertiesActHost);
                break;
            }
            catch (SQLException ex)
            {
                String message = "updateIBPMProperties: ";
                handleSQLException(++count, message, 10434, ex);
            }
        }
        while (true);
        dLog.prn(2, "updateIBPMProperties(): Completed");
    }
	
	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#createGroup(com.belnonex.iflow.dbadapter.dataobjects.GroupStruct)
	 */
	public void createGroup(GroupStruct groupStruct) throws DbOperationFailed {
		dLog.prn(2, "createGroup(): Started");
		DbGroup dbGroup = DbObjectFactory.getDbGroup(_stmtHandlerFactory.createStatementHandler());
		// Same retry pattern. A retried attempt calls create again with the same GroupStruct.
		int count = 0;
		while(true) {
			try {
				dbGroup.create(groupStruct);
				dLog.prn(2, "createGroup(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createGroup: ";
				handleSQLException(++count, message, 14705, ex);				
			}
		}
	}
		
}
