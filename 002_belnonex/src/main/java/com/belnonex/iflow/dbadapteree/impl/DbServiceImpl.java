package com.belnonex.iflow.dbadapteree.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.JoinElement;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.impl.DbActivityInstance;
import com.belnonex.iflow.dbadapter.impl.DbArchivedProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbArchivedProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbArrowInstance;
import com.belnonex.iflow.dbadapter.impl.DbDashboardKPI;
import com.belnonex.iflow.dbadapter.impl.DbHistory;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.impl.DbWorkItem;
import com.belnonex.iflow.dbadapter.impl.Edition;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerFactory;
import com.belnonex.iflow.dbadapter.impl.UsageContext;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Implements DbService over one JDBC connection. Nearly every operation builds its helper once and
 * then calls it inside a retry loop that ends only by returning or by handleSQLException throwing.
 */
public class DbServiceImpl implements DbService {

    private static final long serialVersionUID = 1L;

    protected DebugLog dLog = new DebugLog("DbServiceImpl");

    /**
     * Rows come back ordered by major then minor version, so the history runs from oldest to
     * newest, e.g. 1.0, 1.1, 2.0. This variant is limited to one application container and also
     * returns its id.
     */
    private static final String GET_PD_VERSION_HISTORY_FOR_APPLICATION = "SELECT processDefinitionId, majorVersion, minorVersion, parentVersion, owner, creationTime, versionComment,state,applicationContainerId FROM ProcessDefinition WHERE label = ? AND applicationContainerId = ? ORDER BY majorVersion, minorVersion";
    /**
     * Same as above, but across every container that holds the label.
     */
    private static final String GET_PD_VERSION_HISTORY = "SELECT processDefinitionId, majorVersion, minorVersion, parentVersion, owner, creationTime, versionComment,state FROM ProcessDefinition WHERE label = ? ORDER BY majorVersion, minorVersion";

    private static final String GET_MAX_ID = "SELECT nextId FROM MaxId WHERE objectType = ?";
    /**
     * Adds the bound amount to the counter for one object type. For example, nextId 100 with an
     * increment of 10 becomes 110.
     */
    private static final String GET_MAX_ID2 = "UPDATE MaxId SET nextId = nextId + ? WHERE objectType = ?";

    // SQL ERROR
    private final int SQL_0911N_Deadlock = -911; //DB2
    private final int ORA_00060_Deadlock = 60; // Oracle
    private final int MS_SQLDeadLock1 = 1204; // SQL Server
    private final int MS_SQLDeadLock2 = 1205; // SQL Server
    private final int SYMFO_Deadlock = -2099; //SymfoWARE

    /**
     * Oracle error code that createWorkItem treats as a non-retryable failure.
     */
    private final int ORACLE_RESERVE_WORD = 2084;

    protected Vector _availConnections = null;                // Vector of all the connections
    protected Connection _connection;
    protected boolean inTransaction = false;
    protected static int connectionCount = 0;

    private UsageContext _usageContext = null;

    private StatementHandlerFactory _stmtHandlerFactory  = null;

    private DbDashboardKPI dbKPI = null;


    public DbServiceImpl (Connection connection, boolean isServerInCluster) throws DbOperationFailed {
        setConnection(connection, isServerInCluster);
    }

    private void setConnection(Connection connection, boolean isServerInCluster) throws DbOperationFailed {

        try {
            _connection = connection;
            // The usage context and statement handler factory are built only once per instance.
            // Both stay bound to the connection and cluster flag given at construction.
            if(_usageContext == null) {
            	_usageContext= new UsageContext(Edition.ENTERPRISE_EDITION, _connection,
            			isServerInCluster);
            }

            if(_stmtHandlerFactory == null) {
            	_stmtHandlerFactory = new StatementHandlerFactory(_connection, _usageContext);
            }
            // On SQL Server, bound lock waits and yield when a deadlock occurs; failures are ignored
            if (_usageContext.getDbName().startsWith("Microsoft") && BaseSystemEnvironment.vMsSqlEnableQueryTimeOut) {
				StatementHandler stmtHandler = _stmtHandlerFactory.createStatementHandler();
				// 180000 ms is 180 seconds. If this statement fails, DEADLOCK_PRIORITY is never
				// sent, because the shared catch skips it.
				stmtHandler.setStatement("SET LOCK_TIMEOUT 180000");
				try {
					stmtHandler.executeUpdate();
					// Closed before the handler is reused for the second statement. The finally
					// block closes it again after the second statement or after a failure.
					stmtHandler.closeStatement();
					stmtHandler.setStatement("SET DEADLOCK_PRIORITY LOW");
					stmtHandler.executeUpdate();
				} catch(Exception e) {
				} finally {
					stmtHandler.closeStatement();
				}
            }

            // Reached only when setup threw no SQLException. The counter is static, so it is
            // shared by every instance in the JVM.
            connectionCount++;

			if (DebugLog.TRACE_INF) {
				dLog.prn("*****Database Provider:" + _usageContext.getDbName());
				dLog.prn("*****DriverName:" + _usageContext.getDriverName());
				dLog.prn("*****TransactionIsolation(" + getTransactionIsolationLevel(_connection) + ")");
			}
        } catch (SQLException ex) {
            // Any SQLException during setup is wrapped as 14700, logged and rethrown. The counter
            // is not incremented in that case.
            DbOperationFailed sof = new DbOperationFailed(14700, ex);
            dLog.prnEx(sof, "setConnection: ");
            throw sof;
        }
    }


	/**
	 * Applies the configured query timeout only when it is positive and the database name does not
	 * contain "SymfoWARE". Zero or a negative value leaves the driver's default timeout in place.
	 */
	private void setQueryTimeout(Statement stmt) throws SQLException{

		if(SystemEnvironment.vDBSQLQueryTimeOut > 0 && _usageContext.getDbName().indexOf("SymfoWARE") == -1) {
			stmt.setQueryTimeout(SystemEnvironment.vDBSQLQueryTimeOut);
		}
	}


    public void closeConnection() throws DbOperationFailed {
    	dLog.prn(2, "closeConnection()");
		try {
            // The count drops only when this call actually closes an open connection. A second
            // call, or a call after an external close, leaves the count unchanged.
            if ( (_connection != null) && (_connection.isClosed() == false) ) {
                _connection.close();
                connectionCount--;
            }
        } catch (SQLException e) {
            DbOperationFailed sof = new DbOperationFailed(14713, e);
            dLog.prn(1, "closeConnection: " + sof);
            dLog.prnEx(sof, "closeConnection: ");
            throw sof;
        }
        // Reached only when closing succeeded or was skipped. After a failed close, the field
        // still holds the old connection.
        _connection = null;
    }

    /**
     * Retried SQL failures are reported with code 19514.
     */
    public int estimateCount(final String objects, final CriteriaStruct[] filter, final JoinElement join
    		) throws DbOperationFailed {
    	dLog.prn(2, "estimateCount(): Started");
    	DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	// The attempt counter starts at zero and is pre-incremented, so handleSQLException sees 1
    	// for the first failure, 2 for the second, and so on. The same statement handler is reused
    	// on every pass.
    	while (true) {
    		try {
    			dLog.prn(2, "estimateCount(): Completed");
    			return dbUtil.estimateCount(objects, filter, join);
    		}  catch (SQLException ex) {
    			String message = "estimateCount: ";
    			handleSQLException(++count, message, 19514, ex);
    		}
    	}
    }

    public IteratorSet getIteratorValues(final String objects, final String[] fields, final long startId, final int howMany
    		, final OrderByStruct[] orderFields, final CriteriaStruct[] filter) throws DbOperationFailed {
    	// A null join means no join element is applied.
    	return getIteratorValues(objects, fields, startId, howMany, orderFields, filter, null);
    }


    /**
     * Retried SQL failures are reported with code 10546, while the descending and group-count
     * variants use 14708.
     */
    public IteratorSet getIteratorValues(final String objects, final String[] fields, final long startId, final int howMany
    		, final OrderByStruct[] orderFields, final CriteriaStruct[] filter, final JoinElement join) throws DbOperationFailed {

    	dLog.prn(2, "getIteratorValues(): Started");
    	DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	IteratorSet iteratorSet = null;
    	while (true) {
    		try {
    			iteratorSet = dbUtil.getIteratorValues(objects, fields, startId, howMany, orderFields, filter, join);
    			dLog.prn(2, "getIteratorValues(): Completed");
    			return iteratorSet;
    		}  catch (SQLException ex) {
    			String message = "getIteratorValues: ";
    			handleSQLException(++count, message, 10546, ex);
    		}
    	}
    }

    /**
     * Pages backward from endId, where getIteratorValues pages forward from startId.
     */
    public IteratorSet getIteratorValuesDescending(final String objects, final String[] fields, final long endId, final int howMany
    		, final OrderByStruct[] orderFields, final CriteriaStruct[] filter, final JoinElement join) throws DbOperationFailed {

    	dLog.prn(2, "getIteratorValuesDescending(): Started");

    	DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
    	int count = 0;
    	IteratorSet iSet = null;
    	while (true) {
    		try {
    			iSet = dbUtil.getIteratorValuesDescending(objects, fields, endId, howMany, orderFields, filter, join);
    			dLog.prn(2, "getIteratorValuesDescending(): Completed");

    			return iSet;
    		}  catch (SQLException ex) {
    			String message = "getIteratorValuesDescending: ";
    			handleSQLException(++count, message, 14708, ex);
    		}
    	}
    }


    public IteratorSet getGroupCounts(final String object, final CriteriaStruct[] filters, final OrderByStruct orderBy, final JoinElement join
    		) throws DbOperationFailed {
    	dLog.prn(2, "getGroupCounts(): Started");

    	DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
    	int count = 0;
    	IteratorSet iSet = null;
    	while (true) {
    		try {
    			iSet = dbUtil.getGroupCounts(object, filters, orderBy, join);
    			dLog.prn(2, "getGroupCounts(): Completed");

    			return iSet;
    		}  catch (SQLException ex) {
    			String message = "getGroupCounts: ";
    			handleSQLException(++count, message, 14708, ex);
    		}
    	}
    }

    /**
     * Every delete in this class reports failures as 14707.
     */
    public void deleteArrowInstance(final long arrowInstanceId) throws DbOperationFailed {
    	dLog.prn(2, "deleteArrowInstance(): Started");

        DbArrowInstance dbArrowInst = new DbArrowInstance(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
    			dbArrowInst.delete(arrowInstanceId);
    			dLog.prn(2, "deleteArrowInstance(): Completed");
    			return;
    		}  catch (SQLException ex) {
    			String message = "deleteArrowInstance: ";
    			handleSQLException(++count, message, 14707, ex);
    		}
    	}
  }

    public void deleteProcessInstance(final long processInstanceId) throws DbOperationFailed {
    	dLog.prn(2, "deleteProcessInstance(): Started");
        DbProcessInstance dbProcessDef = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
    			dbProcessDef.delete(processInstanceId);
    			dLog.prn(2, "deleteProcessInstance(): Completed");
    			return;
    		}  catch (SQLException ex) {
    			String message = "deleteProcessInstance: ";
    			handleSQLException(++count, message, 14707, ex);
    		}
    	}
    }

    public void deleteAllProcessOwners(final long processInstanceId) throws DbOperationFailed {
    	dLog.prn(2, "deleteAllProcessOwners(): Started");
        final DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        // Unlike the other operations here, this one has no retry loop. The first SQLException
        // becomes a 14707 failure that carries the exception text rather than the exception
        // itself.
        try {
    		dbProcInst.deleteAllProcessOwners(processInstanceId);
        } catch (SQLException e) {
        	DbOperationFailed sof = new DbOperationFailed(14707,
        				"deleteAllProcessOwners() failed: " + e);
            dLog.prnEx(sof, "deleteAllProcessOwners: ");
            throw sof;
        }
        dLog.prn(2, "deleteAllProcessOwners(): Completed");
    }

    public void deleteActivityInstance(final long activityInstanceId) throws DbOperationFailed {
        dLog.prn(2, "deleteActivityInstance(): Started");
        final DbActivityInstance dbActivityInst = DbObjectFactory.getDbActivityInstance(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
    			dbActivityInst.delete(activityInstanceId);
                dLog.prn(2, "deleteActivityInstance(): Completed");
    			return;
    		}  catch (SQLException ex) {
    			String message = "deleteActivityInstance: ";
    			handleSQLException(++count, message, 14707, ex);
    		}
    	}
    }

    public void deleteProcessDefinition(final long processDefinitionId) throws DbOperationFailed {
    	dLog.prn(2, "deleteProcessDefinition(): Started");

        DbProcessDefinition dbProcessDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
    			dbProcessDef.delete(processDefinitionId);
    			dLog.prn(2, "deleteProcessDefinition(): Completed");
    			return;
    		}  catch (SQLException ex) {
    			String message = "deleteProcessDefinition: ";
    			handleSQLException(++count, message, 14707, ex);
    		}
    	}
    }

    /**
     * Read operations in this class report failures as 14708.
     */
    public HistoryStruct getHistory(final long historyId) throws DbOperationFailed {
    	dLog.prn(2, "getHistory(): Started");

        DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
    			HistoryStruct histStruct = dbHistory.get(historyId);
    			dLog.prn(2, "getHistory(): Completed");
    			return histStruct;
    		}  catch (SQLException ex) {
    			String message = "getHistory: ";
    			handleSQLException(++count, message, 14708, ex);
    		}
    	}
  }

    public HistoryStruct[] getProcessHistory(final long processInstId) throws DbOperationFailed {
        dLog.prn(2, "getProcessHistory(): Started");

        DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());

        int count = 0;
        while (true) {
            try {
                HistoryStruct[] histStruct = dbHistory.getForProcessInstance(processInstId);
                dLog.prn(2, "getProcessHistory(): Completed");
                return histStruct;
            }  catch (SQLException ex) {
                String message = "getProcessHistory: ";
                handleSQLException(++count, message, 14708, ex);
            }
        }
    }

    public HistoryStruct[] getAppHistoryForTenant(final int value, final long tenantId) throws DbOperationFailed {
        dLog.prn(2, "getAppHistoryForTenant(): Started");

        DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());

        int count = 0;
        while (true) {
            try {
                HistoryStruct[] histStruct = dbHistory.getAppHistoryForTenant(value, tenantId);
                dLog.prn(2, "getAppHistoryForTenant(): Completed");
                return histStruct;
            } catch (SQLException ex) {
                String message = "getAppHistoryForTenant: ";
                handleSQLException(++count, message, 14708, ex);
            }
    	}
    }

    public ArchivedProcessDefinitionStruct getArchivedProcessDefinition(final long processDefinitionId) throws DbOperationFailed {
    	dLog.prn(2, "getArchivedProcessDefinition(): Started");

        DbArchivedProcessDefinition dbArchivedProcessDefinition = DbObjectFactory.getDbArchivedProcessDefinition(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
				ArchivedProcessDefinitionStruct archivedPDStruct = dbArchivedProcessDefinition.get(processDefinitionId);
				dLog.prn(2, "getArchivedProcessDefinition(): Completed");
				return archivedPDStruct;
    		}  catch (SQLException ex) {
    			String message = "getArchivedProcessDefinition: ";
    			handleSQLException(++count, message, 14708, ex);
    		}
    	}
    }

    /**
     * Create operations in this class report failures as 14705.
     */
    public void createArchivedProcessDefinition(final ArchivedProcessDefinitionStruct archivedPDstruct) throws DbOperationFailed {
    	dLog.prn(2, "createArchivedProcessDefinition(): Started");

        DbArchivedProcessDefinition dbArchivedProcessDefinition = DbObjectFactory.getDbArchivedProcessDefinition(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
    			dbArchivedProcessDefinition.create(archivedPDstruct);
    			dLog.prn(2, "createArchivedProcessDefinition(): Completed");
    			return;
       		}  catch (SQLException ex) {
       			String message = "createArchivedProcessDefinition: ";
    			handleSQLException(++count, message, 14705, ex);
    		}
    	}
    }


    public ArchivedProcessInstanceStruct getArchivedProcessInstance(final long processInstanceId) throws DbOperationFailed {
    	dLog.prn(2, "getArchivedProcessInstance(): Started");

        DbArchivedProcessInstance dbArchivedProcessInstance = DbObjectFactory.getDbArchivedProcessInstance(_stmtHandlerFactory.createStatementHandler());


    	int count = 0;
    	while (true) {
    		try {
				ArchivedProcessInstanceStruct archivedPIStruct = dbArchivedProcessInstance.get(processInstanceId);
				dLog.prn(2, "getArchivedProcessInstance(): Completed");
				return archivedPIStruct;
    		}  catch (SQLException ex) {
    			String message = "getArchivedProcessInstance: ";
    			handleSQLException(++count, message, 14708, ex);
    		}
    	}
    }

    public void createArchivedProcessInstance(final ArchivedProcessInstanceStruct archivedPIstruct) throws DbOperationFailed {
    	dLog.prn(2, "createArchivedProcessInstance(): Started");

        DbArchivedProcessInstance dbArchivedProcessInstance = DbObjectFactory.getDbArchivedProcessInstance(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
				dbArchivedProcessInstance.create(archivedPIstruct);
				dLog.prn(2, "createArchivedProcessInstance(): Completed");
				return;
    		}  catch (SQLException ex) {
    			String message = "createArchivedProcessInstance: ";
    			handleSQLException(++count, message, 14705, ex);
    		}
    	}
    }

    public void createHistory(final HistoryStruct history) throws DbOperationFailed {
    	dLog.prn(2, "createHistory(): Started");

        DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
                dbHistory.create(history);
				dLog.prn(2, "createHistory(): Completed");
				return;
    		}  catch (SQLException ex) {
    			String message = "createHistory: ";
    			handleSQLException(++count, message, 14705, ex);
    		}
    	}
    }

    /**
     * Update operations in this class report failures as 10434.
     */
    public void updateHistory(final HistoryStruct history) throws DbOperationFailed {
    	dLog.prn(2, "updateHistory(): Started");

        DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
				dbHistory.update(history);
				dLog.prn(2, "updateHistory(): Completed");
				return;
    		}  catch (SQLException ex) {
    			String message = "updateHistory: ";
    			handleSQLException(++count, message, 10434, ex);
    		}
    	}
    }

    public WorkItemStruct createWorkItem(final WorkItemStruct workItem) throws DbOperationFailed {
    	dLog.prn(2, "createWorkItem(): Started");

        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());

    	// The struct returned by dbWorkItem.create replaces the caller's, so callers should use
    	// the return value rather than the argument.
    	WorkItemStruct wis = workItem;
    	int count = 0;
    	while (true) {
    		try {
                wis = dbWorkItem.create(workItem);
				dLog.prn(2, "createWorkItem(): Completed");

				return wis;
    		}  catch (SQLException e) {
                String message = "createWorkItem:";
                // This error code is thrown at once as 14705 and is never handed to
                // handleSQLException, so it is never retried. The message shows the responsible
                // value without its first character; for example, a six-character value is shown
                // as its last five.
                if (e.getErrorCode() == ORACLE_RESERVE_WORD) {
                    message = message + " Please Check The User Name(" + workItem.responsible.substring(1) + ") and change it if necessary; it may be a reserved word.";
                    DbOperationFailed sof = new DbOperationFailed(14705,e);
                    dLog.prnEx(sof, "createWorkItem: "+ message + " : ");
                    throw sof;
                }
    			handleSQLException(++count, message, 14705, e);
    		}
    	}
    }

    /**
     * Passes both arrays straight to DbWorkItem.create. Unlike the single-item overload, this one
     * has no special handling for the Oracle error code.
     */
    public void createWorkItem(final WorkItemStruct workItem, final String[] wiIds, final String[] responsibles) throws DbOperationFailed {
    	dLog.prn(2, "createWorkItem(): Started");

        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
				dbWorkItem.create(workItem, wiIds, responsibles);
				dLog.prn(2, "createWorkItem(): Completed");

    			return;
    		}  catch (SQLException ex) {
    			String message = "createWorkItem(WorkItemStruct, String[], String[]):";
    			handleSQLException(++count, message, 14705, ex);
    		}
    	}
    }

    public void updateWorkItem(final WorkItemStruct workItem) throws DbOperationFailed {
    	dLog.prn(2, "updateWorkItem(): Started");

        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	while (true) {
    		try {
				dbWorkItem.update(workItem);
				dLog.prn(2, "updateWorkItem(): Completed");

    			return;
    		}  catch (SQLException ex) {
    			String message = "updateWorkItem: ";
    			handleSQLException(++count, message, 10434, ex);
    		}
    	}
    }

}
