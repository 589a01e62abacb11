/*
 * Gives the workflow engine its database access over one JDBC connection, as an implementation of
 * DbService. The constructor must run first: it stores the connection, builds a UsageContext
 * (which reports the database product name) and a StatementHandlerFactory, applies SQL Server
 * session settings, and counts the connection in a static counter. Most public methods then follow
 * one pattern. They get a table-specific helper that wraps a fresh statement handler, call one
 * helper method inside a loop, and on SQLException call handleSQLException, which always throws a
 * DbOperationFailed. getProcDefVersionHistory and getMaxId run their own SQL on the shared
 * connection, with variants for SymfoWARE. The dashboard queries share a lazily created helper
 * held in a field.
 */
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
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.impl.DbActivityDefinition;
import com.belnonex.iflow.dbadapter.impl.DbArrowDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessDataSet;
import com.belnonex.iflow.dbadapter.impl.DbProcessDataSetDefinition;
import java.util.Hashtable;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;
import com.belnonex.iflow.dbadapter.impl.DbActivityTimerDefinition;
import com.belnonex.iflow.dbadapter.impl.DbDataSetDefinitionValues;
import com.belnonex.iflow.dbadapter.impl.DbProcessTimerDefinition;
import com.belnonex.iflow.dbadapter.impl.DbTimerInstance;
import com.belnonex.iflow.dbadapter.impl.DbUserProfile;
import com.belnonex.iflow.dbadapter.dataobjects.ElementLockStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinitionVersion;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.impl.DbKPIDefinition;
import com.belnonex.iflow.dbadapter.impl.DbWLUdaValues;
import com.belnonex.iflow.common.IBPMInternalProperties;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemOperationsStruct;
import com.belnonex.iflow.dbadapter.impl.DbGroup;
import com.belnonex.iflow.dbadapter.impl.DbIBPMProperties;
import com.belnonex.iflow.dbadapter.impl.DbSearch;
import com.belnonex.iflow.dbadapter.impl.DbThresholdDefinition;
import com.belnonex.iflow.dbadapter.impl.DbWorkItemOperations;
import java.util.Iterator;
import java.util.Properties;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.dbadapter.impl.DBGroupOperations;
import com.belnonex.iflow.dbadapter.impl.DbApplicationErrorNodes;
import com.belnonex.iflow.dbadapter.impl.DbUser;
import com.belnonex.iflow.dbadapter.impl.DbWorkflowApplication;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOGroupOperations;
import com.belnonex.iflow.dbadapter.dataobjects.AnalyticEventMessageStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UsersProfileStruct;
import com.belnonex.iflow.dbadapter.impl.BatchQueryExecutor;
import com.belnonex.iflow.dbadapter.impl.DbActiveUser;
import com.belnonex.iflow.dbadapter.impl.DbAnalyticEventMessage;
import com.belnonex.iflow.dbadapter.impl.DbComment;
import com.belnonex.iflow.dbadapter.impl.DbTenant;
import com.belnonex.iflow.dbadapter.impl.DbUserProfileCache;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import com.belnonex.iflow.dbadapter.dataobjects.EmailMessageStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkStatusStruct;
import com.belnonex.iflow.dbadapter.impl.DbApplicationTimerInstance;
import com.belnonex.iflow.dbadapter.impl.DbEmailMessage;

/**
 * The methods take no lock on instance state such as _connection or dbKPI. Only the static
 * connectionCount is updated under the class lock.
 */
public class DbServiceImpl implements DbService {

    private static final long serialVersionUID = 1L;

    /**
     * Logger tagged with this class name. In this class, level 2 traces each method's start and
     * completion, level 1 records failures, and prnEx logs a DbOperationFailed just before it is
     * thrown.
     */
    protected DebugLog dLog = new DebugLog("DbServiceImpl");

    /**
     * Same SQL text that getProcDefVersionHistory prepares inline for databases other than
     * SymfoWARE, once with the container filter and once without. The label binds to parameter 1
     * and the container id to parameter 2; the result is ordered by major then minor version.
     */
    private static final String GET_PD_VERSION_HISTORY_FOR_APPLICATION = "SELECT processDefinitionId, majorVersion, minorVersion, parentVersion, owner, creationTime, versionComment,state,applicationContainerId FROM ProcessDefinition WHERE label = ? AND applicationContainerId = ? ORDER BY majorVersion, minorVersion";
    private static final String GET_PD_VERSION_HISTORY = "SELECT processDefinitionId, majorVersion, minorVersion, parentVersion, owner, creationTime, versionComment,state FROM ProcessDefinition WHERE label = ? ORDER BY majorVersion, minorVersion";

    /**
     * Read step and increment step of the id reservation that getMaxId performs inline. The UPDATE
     * takes the block size first and the object type second, which is the opposite of the SELECT's
     * single parameter.
     */
    private static final String GET_MAX_ID = "SELECT nextId FROM MaxId WHERE objectType = ?";
    private static final String GET_MAX_ID2 = "UPDATE MaxId SET nextId = nextId + ? WHERE objectType = ?";

    // SQL ERROR
    private final int SQL_0911N_Deadlock = -911; //DB2
    /**
     * handleSQLException compares SQL error codes against the same literal values rather than
     * these fields. Changing a value here alone therefore does not change which errors are
     * reported as deadlocks.
     */
    private final int ORA_00060_Deadlock = 60; // Oracle
    private final int MS_SQLDeadLock1 = 1204; // SQL Server
    private final int MS_SQLDeadLock2 = 1205; // SQL Server
    private final int SYMFO_Deadlock = -2099; //SymfoWARE

    /**
     * Oracle error code that createWorkItem reports at once, with a hint about the responsible
     * user's name, instead of passing it to handleSQLException.
     */
    private final int ORACLE_RESERVE_WORD = 2084;

    protected Vector _availConnections = null;                // Vector of all the connections
    /**
     * Set by setConnection and used directly by the hand-built statements in
     * getProcDefVersionHistory and getMaxId. closeConnection closes it and sets it to null, after
     * which getConnection returns null.
     */
    protected Connection _connection;
    protected boolean inTransaction = false;
    /**
     * Counts the connections held by every instance in the JVM. setConnection increments it after
     * a successful setup, closeConnection decrements it only when it actually closes a live
     * connection, and getOpenConnectionCount reads it. All three do so under the
     * DbServiceImpl.class lock.
     */
    protected static int connectionCount = 0;

    /**
     * Built once from the first connection. Its getDbName result chooses the dialect branches in
     * this class: a "Microsoft" prefix turns on the SQL Server session settings, and a "SymfoWARE"
     * substring changes query text, timeouts and group-operation classes.
     */
    private UsageContext _usageContext = null;

    /**
     * Creates a new StatementHandler on each call. Every helper object in this class gets its own
     * handler from it, bound to the connection this factory was built with.
     */
    private StatementHandlerFactory _stmtHandlerFactory  = null;

    /**
     * Dashboard helper created by the first dashboard query that finds it null, then reused by
     * later dashboard queries on this instance.
     */
    private DbDashboardKPI dbKPI = null;


    /**
     * Delegates all setup to setConnection. A SQLException thrown before the counting step leaves
     * connectionCount unchanged and reaches the caller as DbOperationFailed 14700.
     */
    public DbServiceImpl (Connection connection, boolean isServerInCluster) throws DbOperationFailed {
        setConnection(connection, isServerInCluster);
    }

    /**
     * The null checks keep an existing UsageContext and factory, and each keeps the connection it
     * was built with. Because only the constructor calls this method, both are always built here
     * from the given connection.
     */
    private void setConnection(Connection connection, boolean isServerInCluster) throws DbOperationFailed {

        try {
            _connection = connection;
            if(_usageContext == null) {
            	// The edition is fixed to enterprise. isServerInCluster is handed to the context
            	// unchanged.
            	_usageContext= new UsageContext(Edition.ENTERPRISE_EDITION, _connection,
            			isServerInCluster);
            }

            if(_stmtHandlerFactory == null) {
            	_stmtHandlerFactory = new StatementHandlerFactory(_connection, _usageContext);
            }
            // On SQL Server, bound lock waits and yield when a deadlock occurs; failures are ignored
            if (_usageContext.getDbName().startsWith("Microsoft") && BaseSystemEnvironment.vMsSqlEnableQueryTimeOut) {
				StatementHandler stmtHandler = _stmtHandlerFactory.createStatementHandler();
				// SQL Server counts LOCK_TIMEOUT in milliseconds, so 180000 makes a statement
				// blocked on a lock give up after 180 seconds.
				stmtHandler.setStatement("SET LOCK_TIMEOUT 180000");
				try {
					stmtHandler.executeUpdate();
					// The first statement is closed before the handler is reused for the second
					// command. The finally block closes the handler again after the second command
					// or after either command fails.
					stmtHandler.closeStatement();
					stmtHandler.setStatement("SET DEADLOCK_PRIORITY LOW");
					stmtHandler.executeUpdate();
				} catch(Exception e) {
				} finally {
					stmtHandler.closeStatement();
				}
            }

            // Reached only when every setup step above has succeeded. closeConnection reverses
            // this increment.
            synchronized (DbServiceImpl.class) {
                connectionCount++;
            }

			// Trace output only. getTransactionIsolationLevel catches its own errors, so this
			// block cannot fail setup; an unreadable level prints as null.
			if (DebugLog.TRACE_INF) {
				dLog.prn("*****Database Provider:" + _usageContext.getDbName());
				dLog.prn("*****DriverName:" + _usageContext.getDriverName());
				dLog.prn("*****TransactionIsolation(" + getTransactionIsolationLevel(_connection) + ")");
			}
        } catch (SQLException ex) {
            // A SQLException from the setup steps is wrapped with code 14700, logged and rethrown
            // to the constructor's caller.
            DbOperationFailed sof = new DbOperationFailed(14700, ex);
            dLog.prnEx(sof, "setConnection: ");
            throw sof;
        }
    }


	/**
	 * Used by the statements this class prepares itself. JDBC counts the timeout in seconds, so a
	 * setting of 30 gives setQueryTimeout(30). A setting of zero or less, or a SymfoWARE database,
	 * leaves the driver's default in place.
	 */
	private void setQueryTimeout(Statement stmt) throws SQLException{

		if(SystemEnvironment.vDBSQLQueryTimeOut > 0 && _usageContext.getDbName().indexOf("SymfoWARE") == -1) {
			stmt.setQueryTimeout(SystemEnvironment.vDBSQLQueryTimeOut);
		}
	}


    /**
     * Closes only a connection that is non-null and still open, and decrements connectionCount
     * only then, so a second call cannot lower the count twice. On success _connection becomes
     * null. On SQLException the error is logged, wrapped as 14713 and thrown, and the field keeps
     * its old value.
     */
    public void closeConnection() throws DbOperationFailed {
    	dLog.prn(2, "closeConnection()");
		try {
            if ( (_connection != null) && (_connection.isClosed() == false) ) {
                _connection.close();
                synchronized (DbServiceImpl.class) {
                    connectionCount--;
                }
            }
        } catch (SQLException e) {
            DbOperationFailed sof = new DbOperationFailed(14713, e);
            dLog.prn(1, "closeConnection: " + sof);
            dLog.prnEx(sof, "closeConnection: ");
            throw sof;
        }
        _connection = null;
    }

    /**
     * Returns DbUtilities.estimateCount for the objects, filter and join as given. The pattern
     * here is shared by most methods below: the helper is built once before the loop and the body
     * returns on success. On SQLException, handleSQLException always throws, so the body runs once
     * and the attempt number it reports is 1.
     */
    public int estimateCount(final String objects, final CriteriaStruct[] filter, final JoinElement join
    		) throws DbOperationFailed {
    	dLog.prn(2, "estimateCount(): Started");
    	DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());

    	int count = 0;
    	// The loop ends either by the return or by the DbOperationFailed that handleSQLException
    	// throws; nothing in this class repeats the call.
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

    /**
     * Convenience overload without a join. It passes null as the JoinElement to the seven-argument
     * version.
     */
    public IteratorSet getIteratorValues(final String objects, final String[] fields, final long startId, final int howMany
    		, final OrderByStruct[] orderFields, final CriteriaStruct[] filter) throws DbOperationFailed {
    	return getIteratorValues(objects, fields, startId, howMany, orderFields, filter, null);
    }


    /**
     * Passes every argument unchanged to DbUtilities.getIteratorValues and returns its
     * IteratorSet. A failure is reported with code 10546, or as 14701 when the vendor code is a
     * deadlock code.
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
     * Descending counterpart of getIteratorValues: it hands endId rather than a start id to
     * DbUtilities.getIteratorValuesDescending. Failures use code 14708.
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


    /**
     * Returns the IteratorSet from DbUtilities.getGroupCounts for one object, using the filters, a
     * single OrderByStruct and the optional join. Failures use code 14708.
     */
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
     * Builds DbArrowInstance with its constructor rather than through DbObjectFactory, then
     * deletes one row by arrow instance id. Delete failures use code 14707, as in the other delete
     * methods in this class.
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

    /**
     * The process-instance helper comes from DbObjectFactory with a fresh statement handler.
     * Deletes by process instance id, reporting failures as 14707.
     */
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

    /**
     * A single attempt with no loop. The SQLException is wrapped directly, with its text folded
     * into the message and not passed as a cause. A deadlock here is therefore reported as 14707
     * and never as 14701.
     */
    public void deleteAllProcessOwners(final long processInstanceId) throws DbOperationFailed {
    	dLog.prn(2, "deleteAllProcessOwners(): Started");
        final DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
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

    /**
     * Deletes one activity instance through the factory-made DbActivityInstance. Failures use code
     * 14707, or 14701 for a deadlock code.
     */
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

    /**
     * Deletes a process definition row by id through DbProcessDefinition from the factory.
     * Failures use code 14707.
     */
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
     * Reads one history entry by id through DbHistory.get and returns it unchanged. Failures use
     * code 14708, the code the read methods in this class use.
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

    /**
     * Returns the history structs that DbHistory.getForProcessInstance yields for one process
     * instance. Failures use code 14708.
     */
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

    /**
     * Passes value and tenantId unchanged to DbHistory.getAppHistoryForTenant and returns its
     * array. Failures use code 14708.
     */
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

    /**
     * Reads one archived definition by id through the factory-made DbArchivedProcessDefinition.
     * Failures use code 14708.
     */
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
     * Inserts the archived definition struct through DbArchivedProcessDefinition.create. Failures
     * use code 14705, the code the create methods in this class use.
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


    /**
     * Reads one archived process instance by id through DbArchivedProcessInstance.get. Failures
     * use code 14708.
     */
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

    /**
     * Inserts the archived instance struct through DbArchivedProcessInstance.create. Failures use
     * code 14705.
     */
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

    /**
     * Writes a new history entry through DbHistory.create. Failures use code 14705.
     */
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
     * Writes an existing history entry through DbHistory.update. Failures use code 10434, the code
     * most update methods here use.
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

    /**
     * Returns the struct that DbWorkItem.create produces, not necessarily the argument. wis starts
     * as the argument only so that the variable is assigned before the loop.
     */
    public WorkItemStruct createWorkItem(final WorkItemStruct workItem) throws DbOperationFailed {
    	dLog.prn(2, "createWorkItem(): Started");

        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());

    	WorkItemStruct wis = workItem;
    	int count = 0;
    	while (true) {
    		try {
                wis = dbWorkItem.create(workItem);
				dLog.prn(2, "createWorkItem(): Completed");

				return wis;
    		}  catch (SQLException e) {
                String message = "createWorkItem:";
                // Error 2084 is reported at once as 14705, with a hint that shows the responsible
                // value without its first character. It bypasses handleSQLException, so it is
                // never marked as a deadlock.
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
     * Creates work items from one template struct for the given id and responsible arrays in a
     * single DbWorkItem.create call. The arrays are passed through as given. Failures use code
     * 14705.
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

    /**
     * Writes the work item through DbWorkItem.update. Failures use code 10434.
     */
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


    // Use factory components

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteWorkItem(long, java.lang.String)
     */
    public void deleteWorkItem(long activityInstanceId, String responsible)
        throws DbOperationFailed
    {
	    // A single attempt without the loop: it deletes by activity instance and responsible. The
	    // SQLException is wrapped as 14707 with the cause kept, and a deadlock is not marked as
	    // 14701.
	    dLog.prn(2, "deleteWorkItem(): Started");
        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        try
        {
            dbWorkItem.delete(activityInstanceId, responsible);
        }
        catch (SQLException e)
        {
            DbOperationFailed sof = new DbOperationFailed(14707, e);
            dLog.prnEx(sof, "deleteWorkItem: ");
            throw sof;
        }
        dLog.prn(2, "deleteWorkItem(): Completed");
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteWorkItemWIId(long)
     */
    public void deleteWorkItemWIId(long workItemId) throws DbOperationFailed
    {
        // Deletes by work item id rather than by activity and responsible. count is incremented
        // before handleSQLException, which has the same effect as ++count elsewhere; failures use
        // code 14707.
        dLog.prn(2, "deleteWorkItemWIId(): Started");
        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbWorkItem.delete(workItemId);
                dLog.prn(2, "deleteWorkItemWIId(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "deleteWorkItemWIId: ";
                count++;
                handleSQLException(count, message, 14707, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteProcessDataSetDefinition(long)
     */
    public void deleteProcessDataSetDefinition(long definitionId)
        throws DbOperationFailed
    {
        // Builds DbProcessDataSetDefinition with its constructor and deletes the definition row by
        // id. Failures use code 14707.
        dLog.prn(2, "deleteProcessDataSetDefinition(): Started");
        DbProcessDataSetDefinition dbProcessDataSetDef = new DbProcessDataSetDefinition(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbProcessDataSetDef.delete(definitionId);
                dLog.prn(2, "deleteProcessDataSetDefinition(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "deleteProcessDataSetDefinition: ";
                count++;
                handleSQLException(count, message, 14707, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#createArrowInstance(com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct)
     */
    public void createArrowInstance(ArrowInstanceStruct arrowInstance)
        throws DbOperationFailed
    {
        // Inserts an arrow instance through a constructor-built DbArrowInstance. Failures use code
        // 14705.
        dLog.prn(2, "createArrowInstance(): Started");
        DbArrowInstance dbArrowInst = new DbArrowInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbArrowInst.create(arrowInstance);
                dLog.prn(2, "createArrowInstance(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "createArrowInstance: ";
                count++;
                handleSQLException(count, message, 14705, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcessInstance(long)
     */
    public ProcessInstanceStruct getProcessInstance(long processInstanceId)
        throws DbOperationFailed
    {
        // Factory-made DbProcessInstance, read with the single-pass loop.
        dLog.prn(2, "getProcessInstance(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // The struct from get is returned as it is; a missing row makes get throw, which is
                // reported as 14708.
                ProcessInstanceStruct procInstStruct = dbProcInst.get(processInstanceId);
                dLog.prn(2, "getProcessInstance(): Completed");
                return procInstStruct;
            }
            catch (SQLException ex)
            {
                String message = "getProcessInstance: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcInstIdsForProcDef(long)
     */
    public long[] getProcInstIdsForProcDef(long procDefId) throws DbOperationFailed
    {
        // Returns the id array from DbProcessInstance.getIdsForProcDef for one process definition.
        // Failures use code 14708.
        dLog.prn(2, "getProcInstIdsForProcDef(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dLog.prn(2, "getProcInstIdsForProcDef(): Completed");
                return dbProcInst.getIdsForProcDef(procDefId);
            }
            catch (SQLException ex)
            {
                String message = "getProcInstIdsForProcDef: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }

    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcInstIdsForProcDef(long ,int [])
     */
    public long[] getProcInstIdsForProcDef(long procDefId, int[] processStates) throws DbOperationFailed
    {
        // Same as the one-argument overload, but processStates is passed to the helper so that it
        // can narrow the ids by state.
        dLog.prn(2, "getProcInstIdsForProcDef(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dLog.prn(2, "getProcInstIdsForProcDef(): Completed");
                return dbProcInst.getIdsForProcDef(procDefId, processStates);
            }
            catch (SQLException ex)
            {
                String message = "getProcInstIdsForProcDef: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }

    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcInstsForProcDef(long)
     */
    public ProcessInstanceStruct[] getProcInstsForProcDef(long procDefId) throws DbOperationFailed
    {
        // Returns full process instance structs, not only ids, from
        // DbProcessInstance.getForProcessDefinition. Failures use code 14708.
        dLog.prn(2, "getProcInstsForProcDef(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dLog.prn(2, "getProcInstsForProcDef(): Completed");
                return dbProcInst.getForProcessDefinition(procDefId);
            }
            catch (SQLException ex)
            {
                String message = "getProcInstIdsForProcDef: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcessWorkItemStates(long, java.lang.String[])
     */
    public int[] getProcessWorkItemStates(long processInstanceId,
	    String[] responsible) throws DbOperationFailed
	{
	    // Returns the state array from DbWorkItem.getProcessWIStates for one process instance and
	    // the given responsibles. Failures use code 14708.
	    dLog.prn(2, "getProcessWorkItemStates(): Started");
        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                int []statearray= dbWorkItem.getProcessWIStates(processInstanceId, responsible);
	            dLog.prn(2, "getProcessWorkItemStates(): Completed");
                return statearray;
            }
            catch (SQLException ex)
            {
                String message = "getProcessWorkItemStates: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
	}

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getActivityWorkItemStates(long)
     */
    public int[] getActivityWorkItemStates(long activityInstanceId)
			throws DbOperationFailed
	{
	    // Returns the work item states for one activity instance from
	    // DbWorkItem.getActivityWIStates. Failures use code 14708.
	    dLog.prn(2, "getActivityWorkItemStates(): Started");
        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                int []statearray= dbWorkItem.getActivityWIStates(activityInstanceId);
        	    dLog.prn(2, "getActivityWorkItemStates(): Completed");
                return statearray;
            }
            catch (SQLException ex)
            {
                String message = "getActivityWorkItemStates: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
	}

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getWorkItem(long, java.lang.String)
     */
    public WorkItemStruct getWorkItem(long activityInstanceId, String responsible)
        throws DbOperationFailed
    {
	    // Reads one work item keyed by activity instance id and responsible. Failures use code
	    // 14708.
	    dLog.prn(2, "getWorkItem(): Started");
        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                WorkItemStruct workItemStruct = dbWorkItem.get(activityInstanceId, responsible);
        	    dLog.prn(2, "getWorkItem(): Completed");
                return workItemStruct;
            }
            catch (SQLException ex)
            {
                String message = "getWorkItem: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getAgentWorkItems(long, java.lang.String, int[])
     */
    public WorkItemStruct[] getAgentWorkItems(long applicationContainerId, String agentName, int[] state)
        throws DbOperationFailed
    {
   	    // Returns the work items that DbWorkItem.getAgentWorkItems selects for the container,
   	    // agent name and state array. Failures use code 14708.
   	    dLog.prn(2, "getAgentWorkItems(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
	            WorkItemStruct [] workItemList = dbWorkItem.getAgentWorkItems(applicationContainerId, agentName, state);
	       	    dLog.prn(2, "getAgentWorkItems(): Completed");
	            return workItemList;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getAgentWorkItems: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getWorkItemWIId(long)
     */
    public WorkItemStruct getWorkItemWIId(long workItemId) throws DbOperationFailed
    {
 	    // Reads one work item by its own id through DbWorkItem.get(long). Failures use code 14708.
 	    dLog.prn(2, "getWorkItemWIId(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
	            WorkItemStruct workItemStruct = dbWorkItem.get(workItemId);
	       	    dLog.prn(2, "getWorkItemWIId(): Completed");
	            return workItemStruct;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getWorkItemWIID: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getCompletedWorkItemWIId(long)
     */
    public WorkItemStruct getCompletedWorkItemWIId(long workItemId) throws DbOperationFailed
    {
        // Same key as getWorkItemWIId but reads through DbWorkItem.getCompletedWorkItem. Failures
        // use code 14708.
        dLog.prn(2, "getCompletedWorkItemWIId(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
	            WorkItemStruct workItemStruct = dbWorkItem.getCompletedWorkItem(workItemId);
	       	    dLog.prn(2, "getCompletedWorkItemWIId(): Completed");
	            return workItemStruct;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getCompletedWorkItemWIId: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getActivityWorkItemIds(long)
     */
    public long[] getActivityWorkItemIds(long activityId) throws DbOperationFailed
    {
        // Returns the work item ids for one activity from DbWorkItem.getWorkItemIds. Failures use
        // code 14708.
        dLog.prn(2, "getActivityWorkItemIds(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
		        long[] workItemIds = dbWorkItem.getWorkItemIds(activityId);
    	        dLog.prn(2, "getActivityWorkItemIds(): Completed");
	            return workItemIds;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getActivityWorkItemIds: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	            dLog.prn(2, "getActivityWorkItemIds(): Completed");
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getWorkItemState(long)
     */
    public int getWorkItemState(long workItemId) throws DbOperationFailed
    {
        // Returns the int state that DbWorkItem.getState gives for one work item id. Failures use
        // code 14708.
        dLog.prn(2, "getWorkItemState(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
		        int state = dbWorkItem.getState(workItemId);
    	        dLog.prn(2, "getWorkItemState(): Completed");
	            return state;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getWorkItemState: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getActivityWorkItems(long)
     */
    public WorkItemStruct[] getActivityWorkItems(long actInstId) throws DbOperationFailed
    {
        // Returns the work item structs for one activity instance from
        // DbWorkItem.getActivityWorkItems. Failures use code 14708.
        dLog.prn(2, "getActivityWorkItems(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
	            WorkItemStruct [] workItemList = dbWorkItem.getActivityWorkItems(actInstId);
	       	    dLog.prn(2, "getActivityWorkItems(): Completed");
	            return workItemList;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getActivityWorkItems: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#setActivityWIStates(long, int, int)
     */
    public void setActivityWIStates(long actInstId, int curSt, int newSt)
        throws DbOperationFailed
    {
	    // Passes the activity instance, one current state and the new state to
	    // DbWorkItem.updateWIStates. Failures use code 10434.
	    dLog.prn(2, "setActivityWIStates(): Started");
		DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbWorkItem.updateWIStates(actInstId, curSt, newSt);
    	        dLog.prn(2, "setActivityWIStates(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "setActivityWIStates: ";
                count++;
                handleSQLException(count, message, 10434, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#setActivityWIStates(long, int[], int)
     */
    public void setActivityWIStates(long actInstId, int[] curSt, int newSt)
        throws DbOperationFailed
    {
	    // Overload taking several current states; the array goes unchanged to the matching
	    // updateWIStates overload. Failures use code 10434.
	    dLog.prn(2, "setActivityWIStates(): Started");
		DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbWorkItem.updateWIStates(actInstId, curSt, newSt);
    	        dLog.prn(2, "setActivityWIStates(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "setActivityWIStates: ";
                count++;
                handleSQLException(count, message, 10434, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#setWorkItemState(long, int)
     */
    public void setWorkItemState(long workItemId, int state)
        throws DbOperationFailed
    {
	    // Sets one work item's state by id through DbWorkItem.updateState. Failures use code
	    // 10434.
	    dLog.prn(2, "setWorkItemState(): Started");
		DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbWorkItem.updateState(workItemId, state);
    	        dLog.prn(2, "setWorkItemState(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "setWorkItemState: ";
                count++;
                handleSQLException(count, message, 10434, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteActivityWorkItems(long)
     */
    public void deleteActivityWorkItems(long activityInstanceId)
        throws DbOperationFailed
    {
        // Removes the work items of one activity instance through DbWorkItem.deleteWorkItems.
        // Failures use code 14707.
        dLog.prn(2, "deleteActivityWorkItems(): Started");
		DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbWorkItem.deleteWorkItems(activityInstanceId);
    	        dLog.prn(2, "deleteActivityWorkItems(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "deleteActivityWorkItems: ";
                count++;
                handleSQLException(count, message, 14707, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#updateProcessDataSet(com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct)
     */
    public void updateProcessDataSet(DataSetInstanceStruct dataSet)
			throws DbOperationFailed
	{
	    // Builds DbProcessDataSet with its constructor and writes the data set struct through
	    // update. Failures use code 10434.
	    dLog.prn(2, "updateProcessDataSet(): Started");
	    DbProcessDataSet dbProcDataSet = new DbProcessDataSet(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbProcDataSet.update(dataSet);
                dLog.prn(2, "updateProcessDataSet(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "updateProcessDataSet: ";
                count++;
                handleSQLException(count, message, 10434, ex);
            }
        }

	}

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getActivityInstance(long) 
     */
    public ActivityInstanceStruct getActivityInstance(long activityInstanceId)
        throws DbOperationFailed
    {
        // Reads one activity instance by id through the factory-made DbActivityInstance. Failures
        // use code 14708.
        dLog.prn(2, "getActivityInstance(): Started");
        DbActivityInstance dbActivityInst = DbObjectFactory.getDbActivityInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                ActivityInstanceStruct actInstStruct = dbActivityInst.get(activityInstanceId);
                dLog.prn(2, "getActivityInstance(): Completed");
                return actInstStruct;
            }
            catch (SQLException ex)
            {
                String message = "getActivityInstance: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#createProcessInstance(com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct) 
     */
    public void createProcessInstance(ProcessInstanceStruct processInstance)
        throws DbOperationFailed
    {
        // Inserts the process instance struct through DbProcessInstance.create. Failures use code
        // 14705.
        dLog.prn(2, "createProcessInstance(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbProcInst.create(processInstance);
                dLog.prn(2, "createProcessInstance(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "createProcessInstance: ";
                count++;
                handleSQLException(count, message, 14705, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#createArrowDefinition(com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct)
     */
	public void createArrowDefinition(ArrowDefinitionStruct arrowDefinition) throws DbOperationFailed
	{
        // Inserts an arrow definition through a constructor-built DbArrowDefinition. Failures use
        // code 14705.
        dLog.prn(2, "createArrowDefinition(): Started");
        DbArrowDefinition dbArrowDef  = new DbArrowDefinition(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
            	dbArrowDef.create(arrowDefinition);
                dLog.prn(2, "createArrowDefinition(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "createArrowDefinition: ";
                count++;
                handleSQLException(count, message, 14705, ex);
            }
        }
	}

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#updateProcessInstance(com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct,
     *                                                                         com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum,
     *                                                                         java.util.Hashtable)
     */
    public void updateProcessInstance(ProcessInstanceStruct processInstance, DbObjectTypeEnum consumerType,
            Hashtable modifiedIdTable)
        throws DbOperationFailed
    {
        // Passes the struct, consumerType and modifiedIdTable unchanged to
        // DbProcessInstance.update. Failures use code 10434.
        dLog.prn(2, "updateProcessInstance(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbProcInst.update(processInstance, consumerType, modifiedIdTable);
                dLog.prn(2, "updateProcessInstance(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "updateProcessInstance: ";
                count++;
                handleSQLException(count, message, 10434, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcessDefinition(long)
     */
    public ProcessDefinitionStruct getProcessDefinition(long processDefinitionId)
        throws DbOperationFailed
    {
        // Reads one process definition by id through the factory-made DbProcessDefinition.
        // Failures use code 14708.
        dLog.prn(2, "getProcessDefinition(): Started");
        DbProcessDefinition dbProcDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                ProcessDefinitionStruct procDefStruct = dbProcDef.get(processDefinitionId);
                dLog.prn(2, "getProcessDefinition(): Completed");
                return procDefStruct;
            }
            catch (SQLException ex)
            {
                String message = "getProcessDefinition: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#createActivityInstance(com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct)
     */
    public void createActivityInstance(ActivityInstanceStruct activityInstance)
        throws DbOperationFailed
    {
        // Inserts the activity instance struct through DbActivityInstance.create. Failures use
        // code 14705.
        dLog.prn(2, "createActivityInstance(): Started");
        DbActivityInstance dbActivityInst = DbObjectFactory.getDbActivityInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbActivityInst.create(activityInstance);
                dLog.prn(2, "createActivityInstance(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "createActivityInstance: ";
                count++;
                handleSQLException(count, message, 14705, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getActivityDefinition(long)
     */
    public ActivityDefinitionStruct getActivityDefinition(long activityDefinitionId)
        throws DbOperationFailed
    {
        // Reads one activity definition by id through a constructor-built DbActivityDefinition.
        // Failures use code 14708.
        dLog.prn(2, "getActivityDefinition(): Started");
        DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                ActivityDefinitionStruct actDefStruct = dbActivityDef.get(activityDefinitionId);
                dLog.prn(2, "getActivityDefinition(): Completed");
                return actDefStruct;
            }
            catch (SQLException ex)
            {
                String message = "getActivityDefinition: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }



	/**
	 * Inserts the process definition struct through the factory-made DbProcessDefinition. Failures
	 * use code 14705.
	 */
	public void createProcessDefinition(ProcessDefinitionStruct processDefinition) throws DbOperationFailed {
		dLog.prn(2, "createProcessDefinition(): Started");
		DbProcessDefinition dbProcDef = DbObjectFactory
				.getDbProcessDefinition(_stmtHandlerFactory
						.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbProcDef.create(processDefinition);
				dLog.prn(2, "createProcessDefinition(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createProcessDefinition: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}	
	}

	/**
	 * Writes the process definition struct through DbProcessDefinition.update. Failures use code
	 * 10434.
	 */
	public void updateProcessDefinition(ProcessDefinitionStruct processDefinition) throws DbOperationFailed {
		dLog.prn(2, "updateProcessDefinition(): Started");
		DbProcessDefinition dbProcDef = DbObjectFactory
				.getDbProcessDefinition(_stmtHandlerFactory
						.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbProcDef.update(processDefinition);
				dLog.prn(2, "updateProcessDefinition(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "updateProcessDefinition: ";
				count++;
				handleSQLException(count, message, 10434, ex);
			}
		}	
	}

	/**
	 * Returns the affected-row count from DbUtilities.updateBAFDataSetValue as is, so a count of 0
	 * is not treated as an error here. Failures use code 14706, the code the row-count updates
	 * below share.
	 */
	public int updateBAFDataSetValue(DbObjectTypeEnum objectType,long processInstanceID, byte[] dsv) throws DbOperationFailed{
		dLog.prn(2, "updateBAFDataSetValue(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updateBAFDataSetValue(objectType,processInstanceID, dsv);
				dLog.prn(2, "updateBAFDataSetValue(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updateBAFDataSetValue: ";
				count++;
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	/**
	 * Writes the private data bytes for a definition through DbUtilities and returns the row count
	 * unchanged. Failures use code 14706.
	 */
	public int updateBAFPrivateData(DbObjectTypeEnum objectType,long definitionID, byte[] pd) throws DbOperationFailed{
		dLog.prn(2, "updateBAFPrivateData(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updateBAFPrivateData(objectType,definitionID, pd);
				dLog.prn(2, "updateBAFPrivateData(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updateBAFPrivateData: ";
				count++;
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	/**
	 * Inserts an activity definition through a constructor-built DbActivityDefinition. Failures
	 * use code 14705.
	 */
	public void createActivityDefinition(ActivityDefinitionStruct actDefStruct) throws DbOperationFailed {
		dLog.prn(2, "createActivityDefinition(): Started");
		DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbActivityDef.create(actDefStruct);
				dLog.prn(2, "createActivityDefinition(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createActivityDefinition: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}	
	}

	/**
	 * Reads the data set definition for a process definition id through
	 * DbProcessDataSetDefinition.get. Failures use code 14708.
	 */
	public DataSetDefinitionStruct getProcessDataSetDefinition(long processDefinitionId) throws DbOperationFailed {
		dLog.prn(2, "getProcessDataSetDefinition(): Started");
		DbProcessDataSetDefinition dbProcDataSetDef = new DbProcessDataSetDefinition(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				DataSetDefinitionStruct dataSetDefStruct = dbProcDataSetDef.get(processDefinitionId);
				dLog.prn(2, "getProcessDataSetDefinition(): Completed");
				return dataSetDefStruct;
			} catch (SQLException ex) {
				String message = "getProcessDataSetDefinition: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}	
	}

	/**
	 * Inserts a data set definition through DbProcessDataSetDefinition.create. Failures use code
	 * 14705.
	 */
	public void createProcessDataSetDefinition(DataSetDefinitionStruct dataSetDefinition) throws DbOperationFailed {
		dLog.prn(2, "createProcessDataSetDefinition(): Started");
		DbProcessDataSetDefinition dbProcDataSetDef = new DbProcessDataSetDefinition(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbProcDataSetDef.create(dataSetDefinition);
				dLog.prn(2, "createProcessDataSetDefinition(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createProcessDataSetDefinition: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}	
	}

	/**
	 * Stores subProcId for the given object type and id through DbUtilities and returns its row
	 * count. Failures use code 14706.
	 */
	public int updatePFSubProcId(DbObjectTypeEnum objectType,long processInstanceID, long subProcId) throws DbOperationFailed{
		dLog.prn(2, "updatePFSubProcId(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updatePFSubProcId(objectType,processInstanceID, subProcId);
				dLog.prn(2, "updatePFSubProcId(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updatePFSubProcId: ";
				count++;
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	/**
	 * Stores the sub-process URI string through DbUtilities.updatePFSubProcURI and returns the row
	 * count. Failures use code 14706.
	 */
	public int updatePFSubProcURI(DbObjectTypeEnum objectType,long definitionID, String subprocURI) throws DbOperationFailed{
		dLog.prn(2, "updatePFSubProcURI(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updatePFSubProcURI(objectType,definitionID, subprocURI);
				dLog.prn(2, "updatePFSubProcURI(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updatePFSubProcURI: ";
				count++;
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	/**
	 * Stores newState through DbUtilities.updatePFState and returns the row count as is. Failures
	 * use code 14706.
	 */
	public int updatePFState(DbObjectTypeEnum objectType,long definitionID, int newState) throws DbOperationFailed{
		dLog.prn(2, "updatePFState(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updatePFState(objectType,definitionID, newState);
				dLog.prn(2, "updatePFState(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updatePFState: ";
				count++;
				handleSQLException(count, message, 14706, e);
				dLog.prn(2, "updatePFState(): Completed");
			}
		}
	}

	/**
	 * Stores newHandled through DbUtilities.updatePFisHandled and returns the row count. Failures
	 * use code 14706.
	 */
	public int updatePFisHandled(DbObjectTypeEnum objectType,long definitionID, int newHandled) throws DbOperationFailed{
		dLog.prn(2, "updatePFisHandled(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updatePFisHandled(objectType,definitionID, newHandled);
				dLog.prn(2, "updatePFisHandled(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updatePFisHandled: ";
				count++;
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	/**
	 * Stores newClosedTime through DbUtilities.updatePFClosedTime and returns the row count.
	 * Failures use code 14706.
	 */
	public int updatePFClosedTime(DbObjectTypeEnum objectType,long definitionID, long newClosedTime) throws DbOperationFailed{
		dLog.prn(2, "updatePFClosedTime(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updatePFClosedTime(objectType,definitionID, newClosedTime);
				dLog.prn(2, "updatePFClosedTime(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updatePFClosedTime: ";
				count++;
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	/**
	 * A single attempt with no loop: it adds the owner names for one process instance. A
	 * SQLException is wrapped as 14705 with its cause, and a deadlock is not marked as 14701.
	 */
	public void addProcessOwners(long processInstanceId, String[] owners)
			throws DbOperationFailed {

		dLog.prn(2, "addProcessOwners(): Started");
		DbProcessInstance dbProcInst = DbObjectFactory
				.getDbProcessInstance(_stmtHandlerFactory
						.createStatementHandler());
		try {
			dbProcInst.addProcessOwners(processInstanceId, owners);
		} catch (SQLException e) {
			DbOperationFailed sof = new DbOperationFailed(14705, e);
			dLog.prnEx(sof, "addProcessOwners: ");
			throw sof;
		}
		dLog.prn(2, "addProcessOwners(): Completed");
	}

	/**
	 * A single attempt that returns the owner array from DbProcessInstance.getProcessOwners
	 * unchanged. A SQLException becomes 14708 without going through handleSQLException.
	 */
	public String[] getProcessOwners(long processInstanceId)
			throws DbOperationFailed {
		dLog.prn(2, "getProcessOwners(): Started");
		DbProcessInstance dbProcInst = DbObjectFactory
				.getDbProcessInstance(_stmtHandlerFactory
						.createStatementHandler());
		String[] creators = null;
		try {
			dLog.prn(2, "getProcessOwners(): Completed");
			creators = dbProcInst.getProcessOwners(processInstanceId);
		} catch (SQLException e) {
			DbOperationFailed sof = new DbOperationFailed(14708, e);
			dLog.prnEx(sof, "getProcessOwners: ");
			throw sof;
		}

		return creators;
	}
	
	/**
	 * A single attempt that returns DbActivityInstance.getResponsibles for one activity instance.
	 * Failures are wrapped directly as 14708.
	 */
	public String[] getActivityResponsibles(long activityInstanceId)
			throws DbOperationFailed {
		dLog.prn(2, "getActivityResponsibles(): Started");
		DbActivityInstance dbActivityInst = DbObjectFactory
				.getDbActivityInstance(_stmtHandlerFactory
						.createStatementHandler());
		String[] responsibles = null;
		try {
			dLog.prn(2, "getActivityResponsibles(): Completed");
			responsibles = dbActivityInst.getResponsibles(activityInstanceId);
		} catch (SQLException e) {
			DbOperationFailed sof = new DbOperationFailed(14708, e);
			dLog.prnEx(sof, "getActivityResponsibles: ");
			throw sof;
		}
		return responsibles;
	}

	/**
	 * Deletes the profile of one user in one tenant through the factory-made DbUserProfile.
	 * Failures use code 14707.
	 */
	public void deleteUserProfile(String userID, long tenantId)
			throws DbOperationFailed {
		dLog.prn(2, "deleteUserProfile(): Started");
		DbUserProfile dbUserProfile = DbObjectFactory
				.getDbUserProfile(_stmtHandlerFactory
						.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbUserProfile.delete(userID,tenantId);
				dLog.prn(2, "deleteUserProfile(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "deleteUserProfile: ";
				count++;
				handleSQLException(count, message, 14707, ex);
			}
		}	
	}

	/**
	 * Reads the profile for a user id and tenant and returns the helper's struct. Failures use
	 * code 14708.
	 */
	public UserProfileStruct getUserProfile(String userID, long tenantId)
		throws DbOperationFailed {
		dLog.prn(2, "getUserProfile(): Started");
		DbUserProfile dbUserProfile = DbObjectFactory
		.getDbUserProfile(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		UserProfileStruct usrProfStruct = null;
		while (true) {
			try {
				usrProfStruct = dbUserProfile.get(userID, tenantId);
				dLog.prn(2, "getUserProfile(): Completed");
				return usrProfStruct;
			} catch (SQLException ex) {
				String message = "getUserProfile: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}	
	}

	/**
	 * Inserts a user profile through DbUserProfile.create. Failures use code 14705.
	 */
	public void createUserProfile(UserProfileStruct userProfile)
		throws DbOperationFailed {
		dLog.prn(2, "createUserProfile(): Started");
		DbUserProfile dbUserProfile = DbObjectFactory
		.getDbUserProfile(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbUserProfile.create(userProfile);
				dLog.prn(2, "createUserProfile(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createUserProfile: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}	
	}

	/**
	 * Writes a user profile through DbUserProfile.update. Failures use code 10434.
	 */
	public void updateUserProfile(UserProfileStruct userProfile)
		throws DbOperationFailed {
		dLog.prn(2, "updateUserProfile(): Started");
		DbUserProfile dbUserProfile = DbObjectFactory
		.getDbUserProfile(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbUserProfile.update(userProfile);
				dLog.prn(2, "updateUserProfile(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "updateUserProfile: ";
				count++;
				handleSQLException(count, message, 10434, ex);
			}
		}	
	}

	/**
	 * Inserts a timer instance through a constructor-built DbTimerInstance. Failures use code
	 * 14705.
	 */
	@Override
	public void createTimerInstance(TimerInstanceStruct timerInstance) throws DbOperationFailed {
		dLog.prn(2, "createTimerInstance(): Started");
		DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbTimer.create(timerInstance);
				dLog.prn(2, "createTimerInstance(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createTimerInstance: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}	
		
	}

	/**
	 * Writes a timer instance through DbTimerInstance.update. Failures use code 10434.
	 */
	@Override
	public void updateTimerInstance(TimerInstanceStruct timerInstance) throws DbOperationFailed {
		dLog.prn(2, "updateTimerInstance(): Started");
		DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbTimer.update(timerInstance);
				dLog.prn(2, "updateTimerInstance(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "updateTimerInstance: ";
				count++;
				handleSQLException(count, message, 10434, ex);
			}
		}	
	}

	/**
	 * Deletes one timer instance by id. Failures use code 14707.
	 */
	@Override
	public void deleteTimerInstance(long timerId) throws DbOperationFailed {
		dLog.prn(2, "deleteTimerInstance(): Started");
		DbTimerInstance dbTimerInstance = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbTimerInstance.delete(timerId);
				dLog.prn(2, "deleteTimerInstance(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "deleteTimerInstance: ";
				count++;
				handleSQLException(count, message, 14707, ex);
			}
		}
	}

	/**
	 * The placeholder struct is discarded; the caller receives whatever DbTimerInstance.get
	 * returns for the id. Failures use code 14708.
	 */
	@Override
	public TimerInstanceStruct getTimerInstance(long timerId) throws DbOperationFailed {
		dLog.prn(2, "getTimerInstance(): Started");
		DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		TimerInstanceStruct tis = new TimerInstanceStruct();
		while (true) {
			try {
				tis = dbTimer.get(timerId);
				dLog.prn(2, "getTimerInstance(): Completed");
				return tis;
			} catch (SQLException ex) {
				String message = "getTimerInstance: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}
	}

	/**
	 * Inserts a process timer definition through a constructor-built DbProcessTimerDefinition.
	 * Failures use code 14705.
	 */
	@Override
	public void createProcessTimerDefinition(ProcessTimerDefinitionStruct procTimerDef) throws DbOperationFailed {
		dLog.prn(2, "createProcessTimerDefinition(): Started");
		DbProcessTimerDefinition dbProcTimer = new DbProcessTimerDefinition(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbProcTimer.create(procTimerDef);
				dLog.prn(2, "createProcessTimerDefinition(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createProcessTimerDefinition: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}	
		
	}

	/**
	 * Reads the timer definition for a process definition id. Failures use code 14708.
	 */
	@Override
	public ProcessTimerDefinitionStruct getProcessTimerDefinition(long processDefinitionId) throws DbOperationFailed {
		dLog.prn(2, "getProcessTimerDefinition(): Started");
		DbProcessTimerDefinition dbProcTimer = new DbProcessTimerDefinition(_stmtHandlerFactory.createStatementHandler());
		ProcessTimerDefinitionStruct ptds = null;
		int count = 0;
		while (true) {
			try {				
				ptds = dbProcTimer.get(processDefinitionId);
				dLog.prn(2, "getProcessTimerDefinition(): Completed");
				return ptds;
			} catch (SQLException ex) {
				String message = "getProcessTimerDefinition: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}	
	}

	/**
	 * Removes the timer definitions of one process definition through deleteAll. Failures use code
	 * 14707.
	 */
	@Override
	public void deleteAllProcessTimerDefinitions(long processDefinitionId) throws DbOperationFailed {
		dLog.prn(2, "deleteAllProcessTimerDefinitions(): Started");
		DbProcessTimerDefinition dbProcTimer = new DbProcessTimerDefinition(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {				
				dbProcTimer.deleteAll(processDefinitionId);
				dLog.prn(2, "deleteAllProcessTimerDefinitions(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "deleteAllProcessTimerDefinitions: ";
				count++;
				handleSQLException(count, message, 14707, ex);
			}
		}	
	}

	/**
	 * Reads an activity timer definition by timer id through DbActivityTimerDefinition.get.
	 * Failures use code 14708.
	 */
	@Override
	public ActivityTimerDefinitionStruct getActivityTimerDefinition(long timerId) throws DbOperationFailed {
		dLog.prn(2, "getActivityTimerDefinition(): Started");
		DbActivityTimerDefinition dbActTimer = new DbActivityTimerDefinition(_stmtHandlerFactory.createStatementHandler());
		ActivityTimerDefinitionStruct atds = null;
		int count = 0;
		while (true) {
			try {				
				atds = dbActTimer.get(timerId);
				dLog.prn(2, "getActivityTimerDefinition(): Completed");
				return atds;
			} catch (SQLException ex) {
				String message = "getActivityTimerDefinition: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}	
	}

	/**
	 * Stores the data set definition values string for one process definition through
	 * DbDataSetDefinitionValues.create. Failures use code 14705.
	 */
	@Override
	public void createDataSetDefinitionValues(long procDefId, String dsdValues) throws DbOperationFailed {
		dLog.prn(2, "createDataSetDefinitionValues(): Started");
		DbDataSetDefinitionValues dbDataSetDefVal = new DbDataSetDefinitionValues(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbDataSetDefVal.create(procDefId, dsdValues);
				dLog.prn(2, "createDataSetDefinitionValues(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createDataSetDefinitionValues: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}		
	}

	/**
	 * Replaces the stored values string for one process definition. Failures use code 10434.
	 */
	@Override
	public void updateDataSetDefinitionValues(long procDefId, String dsdValues) throws DbOperationFailed {
		dLog.prn(2, "updateDataSetDefinitionValues(): Started");
		DbDataSetDefinitionValues dbDataSetDefVal = new DbDataSetDefinitionValues(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbDataSetDefVal.update(procDefId, dsdValues);
				dLog.prn(2, "updateDataSetDefinitionValues(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "updateDataSetDefinitionValues: ";
				count++;
				handleSQLException(count, message, 10434, ex);
			}
		}		
	}


	/**
	 * Returns the stored values string for one process definition as the helper gives it. Failures
	 * use code 14708.
	 */
	@Override
	public String getDataSetDefinitionValues(long procDefId) throws DbOperationFailed {
		dLog.prn(2, "getDataSetDefinitionValues(): Started");
		DbDataSetDefinitionValues dbDataSetDefVal = new DbDataSetDefinitionValues(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		String data = null;
		while (true) {
			try {
				data = dbDataSetDefVal.get(procDefId);
				dLog.prn(2, "getDataSetDefinitionValues(): Completed");
				return data;
			} catch (SQLException ex) {
				String message = "getDataSetDefinitionValues: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}		
	}



    // The connection used for directly prepared statements.



    /**
     * Creates a ProcessDefinitionVersion Entry in the DB
	 * @param pdVer
	 * @param procDefName
	 * @throws DbOperationFailed
	 */
	public long createProcessDefinitionVersion(ProcessDefinitionVersionStruct pdVer, String procDefName) throws DbOperationFailed {
		// Creates the version row through DbProcessDefinitionVersion, leaving the loop by break
		// rather than return so that the id can be read afterwards. Failures use code 14705.
		dLog.prn(2, "createProcessDefinitionVersion(" + pdVer + ", " + procDefName + "): Started");
		long latestProcessDefinitionId = -1L;

		DbProcessDefinitionVersion dbProcDefVer = new DbProcessDefinitionVersion(_stmtHandlerFactory.createStatementHandler());

		int count = 0;
		while (true) {
			try {
				dbProcDefVer.create(pdVer);
				break;
			} catch (SQLException ex) {
				String message = "createProcessDefinitionVersion: ";
				count++;
				this.handleSQLException(count, message, 14705, ex);
			}
		}
		
		// Read from the same struct after create, so the value returned is whatever that field
		// holds once create has finished, or -1 is never returned because a failure throws first.
		latestProcessDefinitionId = pdVer.latestProcessDefinitionId;
		dLog.prn(2, "createProcessDefinitionVersion(): Completed");
		return latestProcessDefinitionId;
	}

    /**
     * Get the ProcessDefintionVersionStruct for the given procDefName from the DB
     * 
     * @param procDefName
     * @return ProcessDefinitionVersionStruct
     * @throws DbOperationFailed
     */
    public ProcessDefinitionVersionStruct getProcessDefinitionVersionStruct(String procDefName, long applicationContainerId) 
    													throws DbOperationFailed {
        // Returns the version struct for a name and container, which may be null. A null result is
        // noted only when trace logging is on and is then returned unchanged.
        dLog.prn(2, "getProcessDefinitionVersionStruct(" + procDefName + "): Started");

    	
		DbProcessDefinitionVersion dbProcDefVer = new DbProcessDefinitionVersion(_stmtHandlerFactory.createStatementHandler());

		int count = 0;
    	ProcessDefinitionVersionStruct procDefVerStruct = null;
		while (true) {
			try {
				procDefVerStruct = dbProcDefVer.get(procDefName, applicationContainerId);
                if (procDefVerStruct == null) {
                    if (DebugLog.TRACE_INF) dLog.prn("getProcessDefinitionVersionStruct == null");
                }
				break;
			} catch (SQLException ex) {
				String message = "getProcessDefinitionVersionStruct: ";
				count++;
				this.handleSQLException(count, message, 14708, ex); 
			}
		}
        dLog.prn(2, "getProcessDefinitionVersionStruct(): Completed");
        return procDefVerStruct;
    }

	/**
	 * Runs its own prepared statement on _connection instead of using a helper, in a single
	 * attempt. A SQLException is reported as 14708 without deadlock marking. The result is an
	 * array of version history structs in major then minor version order, and an empty array when
	 * no row matches.
	 */
	public ProcDefVersionHistoryStruct[] getProcDefVersionHistory(String procDefName, long applicationContainerId) throws DbOperationFailed {

		dLog.prn(2, "getProcDefVersionHistory(" + procDefName + "): Started");

		Vector procVerHistory = new Vector();
		ProcDefVersionHistoryStruct processDef = null;

		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {

            // Retrieve all process definition info linked to the specified process label
            if (applicationContainerId == -1) {
            	// SymfoWARE gets FOR READ ONLY appended; other databases use the plain text. A
            	// container id of -1 selects this unfiltered branch, which ignores the container.
            	if (_usageContext.getDbName().indexOf("SymfoWARE") != -1) {
            		stmt = _connection.prepareStatement("SELECT processDefinitionId, majorVersion, minorVersion, " +
							"parentVersion, owner, creationTime, versionComment,state FROM ProcessDefinition " +
							"WHERE label = ? " +
							"ORDER BY majorVersion, minorVersion FOR READ ONLY");
            	} else {
                    stmt = _connection.prepareStatement("SELECT processDefinitionId, majorVersion, minorVersion, " +
							"parentVersion, owner, creationTime, versionComment,state FROM ProcessDefinition " +
							"WHERE label = ? " +
							"ORDER BY majorVersion, minorVersion");
            	}
            } else {
            	// With a container id other than -1, the query also filters on
            	// applicationContainerId and selects that column, although the loop below does not
            	// read it.
            	if (_usageContext.getDbName().indexOf("SymfoWARE") != -1) {
            		stmt = _connection.prepareStatement("SELECT processDefinitionId, majorVersion, minorVersion, " +
							"parentVersion, owner, creationTime, versionComment,state,applicationContainerId FROM ProcessDefinition " +
							"WHERE label = ? AND applicationContainerId = ? " +
							"ORDER BY majorVersion, minorVersion FOR READ ONLY");
            	} else {
            		stmt = _connection.prepareStatement("SELECT processDefinitionId, majorVersion, minorVersion, " +
							"parentVersion, owner, creationTime, versionComment,state,applicationContainerId FROM ProcessDefinition " +
							"WHERE label = ? AND applicationContainerId = ? " +
							"ORDER BY majorVersion, minorVersion");
            	}
            	// The container id binds to parameter 2 only in this branch. The label at
            	// parameter 1 is bound below for both branches.
            	stmt.setLong(2, applicationContainerId);
            }
			stmt.setString(1, procDefName);

			// Applies the configured timeout, except on SymfoWARE.
			setQueryTimeout(stmt);

			rs = stmt.executeQuery();	
			
			// One struct per row, appended in query order. For example, rows for versions 1.0, 1.1
			// and 2.0 produce an array in that order.
			while (rs.next()) {
				processDef = new ProcDefVersionHistoryStruct();

	    		processDef.procDefId = rs.getLong("processDefinitionId");
				processDef.majorVersion = rs.getInt("majorVersion");
				processDef.minorVersion = rs.getInt("minorVersion");
				processDef.parentVersion = rs.getString("parentVersion");
				// A null parentVersion or versionComment becomes an empty string, and a null
				// creationTime becomes 0 milliseconds. creator is copied without a default and can
				// stay null.
				if (processDef.parentVersion == null) {
					processDef.parentVersion = "";
				}
                Timestamp timestamp;
                timestamp = rs.getTimestamp("creationTime");
				processDef.creationTime = (timestamp == null) ? 0 : timestamp.getTime();
				processDef.creator = rs.getString("owner");
				processDef.versionComment = rs.getString("versionComment");
				if (processDef.versionComment == null) {
					processDef.versionComment = "";
				}
				processDef.state = rs.getInt("state");

				procVerHistory.addElement(processDef);
			}

		} catch (SQLException e) {
			DbOperationFailed sof = new DbOperationFailed(14708, e);
			dLog.prnEx(sof, "getProcDefVersionHistory: ");
			throw sof;
		} finally {
			// Both resources are closed whether the query succeeded or threw.
			DbUtilities.callCloseOnResource(rs);
			DbUtilities.callCloseOnResource(stmt);
		}

		// Copies the Vector into a typed array of the same size; with no rows the array has length
		// zero.
		int isize = procVerHistory.size();
		ProcDefVersionHistoryStruct[] pdvhsArray = new ProcDefVersionHistoryStruct[isize];
		for (int i = 0; i < isize; i++) {
			ProcDefVersionHistoryStruct pdvhs = (ProcDefVersionHistoryStruct) procVerHistory.elementAt(i);
			pdvhsArray[i] = pdvhs;
		}

		dLog.prn(2, "getProcDefVersionHistory(): Completed");

		return pdvhsArray;
	}

	/**
	 * Gets the ProcessDefinitionStruct for a given process definition, major
	 * version and minor version from the DB
	 * 
	 * @param procDefName
	 * @param majorVersion
	 * @param minorVersion
	 * @param appContainerId
	 * @return ProcessDefinitionStruct
	 * @throws DbOperationFailed
	 */
	public ProcessDefinitionStruct getProcessDefinitionForVersion(String procDefName, int majorVersion, int minorVersion, long appContainerId) throws DbOperationFailed {
		// Looks up a definition by name, major version, minor version and container through
		// DbProcessDefinition.get, then returns its result after the loop. Failures use code
		// 14708.
		dLog.prn(2, "getProcessDefinitionForVersion(" + procDefName + ", " + majorVersion + ", " + minorVersion + "): Started");
		ProcessDefinitionStruct procDefStruct = null;
		DbProcessDefinition dbProcDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());
		
		int count = 0;
        
    	while (true) {
    	    try {
    		    procDefStruct = dbProcDef.get(procDefName, majorVersion, minorVersion, appContainerId);
    		    break;
    	    } catch (SQLException ex) {
    	    	String message = "getProcessDefinitionForVersion: ";
    			count++;
    			this.handleSQLException(count, message, 14708, ex); 
    	    }
    	}
        dLog.prn(2, "getProcessDefinitionForVersion(): Completed");
        return procDefStruct;
    }

    /**
     * returns the number of active process instances for a process definition
     */
    public int getActiveProcessCount(final long procDefId) throws DbOperationFailed {
        // A single attempt that returns DbProcessInstance.getActiveCount. A SQLException is
        // wrapped directly as 14709, so deadlocks are not marked as 14701.
        dLog.prn(2, "getActiveProcessCount(): Started");

        int piCount = 0;
        
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        try {
            piCount = dbProcInst.getActiveCount(procDefId);
		} catch (SQLException e) {
			DbOperationFailed sof = new DbOperationFailed(14709, e);
			dLog.prnEx(sof, "getActiveProcessCount: ");
			throw sof;
		}
        dLog.prn(2, "getActiveProcessCount(): Completed");
        return piCount;
    }
    
    /**
     * return the ids of the closed process instances for a process definition
     */
    public long[] getClosedProcessInstanceIds(final long procDefId) throws DbOperationFailed {
            // A single attempt that returns DbProcessInstance.getClosedProcessInstanceIds for one
            // definition. Failures are wrapped directly as 14708.
            dLog.prn(2, "getClosedProcessInstanceIds(): Started");

            long[] piIds = null;
            
            DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
            try {
                piIds = dbProcInst.getClosedProcessInstanceIds(procDefId);
            } catch (SQLException e) {
            	DbOperationFailed sof = new DbOperationFailed(14708, e);
    			dLog.prnEx(sof, "getClosedProcessInstanceIds: ");
    			throw sof;
            }
            dLog.prn(2, "getClosedProcessInstanceIds(): Completed");
            return piIds;
        }
        

    
    /**
     * Reserves howMany consecutive ids for one object type and returns the first one. Each pass
     * reads nextId into curId, adds howMany, reads nextId again and subtracts howMany into maxId.
     * Example: nextId 100 and howMany 10 give curId 100, an update to 110 and maxId 110 - 10 =
     * 100, so 100 is returned and 100 to 109 are reserved. If another caller adds 5 in between,
     * maxId becomes 105, differs from curId, and the loop runs again.
     */
    public long getMaxId(DbObjectTypeEnum objectTypeEnum, short howMany) throws DbOperationFailed {
        dLog.prn(2, "getMaxId(): Started");

        // The starting values -1 and 0 differ, so the loop body always runs at least once.
        long maxId = 0;
        long curId = -1;
        String objectTypeName = DbObjectNameEnum.getTableName(objectTypeEnum);
        
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        // Widened copy of the short for setLong. A short limits one reservation to 32767 ids.
        long howMany1 = howMany;
        // repeat until no other reservation came between reading and incrementing nextId
        while (curId - maxId != 0) {
            try {
        		// SymfoWARE gets the FOR READ ONLY variant of the read.
        		if (_usageContext.getDbName().indexOf("SymfoWARE") != -1) {
                    stmt = _connection.prepareStatement("SELECT nextId FROM MaxId WHERE objectType = ? FOR READ ONLY");
        		} else {
                    stmt = _connection.prepareStatement("SELECT nextId FROM MaxId WHERE objectType = ?");
        		}
                stmt.setString(1, objectTypeName);
                
                setQueryTimeout(stmt);
                resultSet = stmt.executeQuery();

                short numRows = 0;
                // Keeps the last row's nextId. More than one row for a type is rejected below with
                // code 14711.
                while (resultSet.next()) {
                    curId = resultSet.getLong(1);
                    numRows++;
                }
                stmt.close();
                if (numRows > 1) {
                    throw new DbOperationFailed(14711,
                                                           "More than 1 rows returned from getMaxId");
                }
            } catch (SQLException e) {
                DbOperationFailed sof = new DbOperationFailed(14711, e);
                dLog.prnEx(sof, "getMaxId: ");
                throw sof;
            } finally {
    			DbUtilities.callCloseOnResource(resultSet);
    			DbUtilities.callCloseOnResource(stmt);
            }
            // Advances nextId by the block size: parameter 1 is the increment and parameter 2 the
            // object type name.
            try {
                stmt =
                    _connection.prepareStatement("UPDATE MaxId " +
                                                "SET nextId = nextId + ? " +
                                                "WHERE objectType = ?");
                stmt.setLong(1, howMany1); 
                setQueryTimeout(stmt);
                stmt.setString(2, objectTypeName);
                stmt.executeUpdate();
                
            } catch (SQLException e) {
				DbOperationFailed sof = new DbOperationFailed(14711, e);
                dLog.prnEx(sof, "getMaxId: ");
                throw sof;
            } finally {
    			DbUtilities.callCloseOnResource(stmt);
            }
            // Reads nextId again after the increment, so that any change by another caller between
            // the two reads shows up in maxId.
            try {
        		if (_usageContext.getDbName().indexOf("SymfoWARE") != -1) {
                    stmt = _connection.prepareStatement("SELECT nextId FROM MaxId WHERE objectType = ? FOR READ ONLY");
        		} else {
                    stmt = _connection.prepareStatement("SELECT nextId FROM MaxId WHERE objectType = ?");
        		}
    			stmt.setString(1, objectTypeName);
                
                setQueryTimeout(stmt);
                resultSet = stmt.executeQuery();

                short numRows = 0;
                while (resultSet.next()) {
                    maxId = resultSet.getLong(1);
                    // Subtracting the block size gives the value nextId would have had before this
                    // call's increment if no other caller touched it.
                    maxId = maxId - howMany;
                    numRows++;
                }
                stmt.close();
                if (numRows > 1) {
                    throw new DbOperationFailed(14711,
                                                           "More than 1 rows returned from getMaxId");
                }
            } catch (SQLException e) {
                DbOperationFailed sof = new DbOperationFailed(14711, e);
                dLog.prnEx(sof, "getMaxId: ");
                throw sof;
            } finally {
    			DbUtilities.callCloseOnResource(resultSet);
    			DbUtilities.callCloseOnResource(stmt);
            }
        } // end while
        dLog.prn(2, "getMaxId(): Completed");
        return maxId;
    }

	/**
	 * Passes the activity instance id to DbTimerInstance.get with 2 as the second argument; the
	 * process-instance variant below passes 1 to the same method. Failures use code 14708.
	 */
	public TimerInstanceStruct[] getTimerInstanceForActInst(long actInstId) throws DbOperationFailed {

        dLog.prn(2, "getTimerInstanceForActInst(): Started");

        DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        TimerInstanceStruct[] tis = null;
    	while (true) {
    	    try {
    	    	tis = dbTimer.get(actInstId, 2);
    		    break;
    	    } catch (SQLException ex) {
    	    	String message = "getTimerInstanceForActInst: ";
    			count++;
    			this.handleSQLException(count, message, 14708, ex); 
    	    }
    	}
        dLog.prn(2, "getTimerInstanceForActInst(): Completed");
		return tis;
	}

	/**
	 * Same lookup as getTimerInstanceForActInst, but with the process instance id and 1 as the
	 * second argument.
	 */
	public TimerInstanceStruct[] getTimerInstanceForProcInst(long procInstId) throws DbOperationFailed {

        dLog.prn(2, "getTimerInstanceForProcInst(): Started");

        DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        TimerInstanceStruct[] tis = null;
    	while (true) {
    	    try {
    	    	tis = dbTimer.get(procInstId, 1);
    		    break;
    	    } catch (SQLException ex) {
    	    	String message = "getTimerInstanceForProcInst: ";
    			count++;
    			this.handleSQLException(count, message, 14708, ex); 
    	    }
    	}
        dLog.prn(2, "getTimerInstanceForProcInst(): Completed");
		return tis;
	}


    /**
     * Write an entry to the ElementLock table  
	 * 
	 * @param eLock
	 * @param serverName
	 * @throws DbOperationFailed
     */
	public void createElementLock(ElementLockStruct eLock, String serverName) throws DbOperationFailed {

	    // Writes the lock struct together with the server name through DbElementLock.create.
	    // Failures use code 14705.
	    dLog.prn(2, "createElementLock(): Started");

		DbElementLock dbElementLock = new DbElementLock(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
        while (true) {
            try {			
            	dbElementLock.create(eLock, serverName);
				break;
		    } catch (SQLException ex) {
		    	String message = "createElementLock: ";
				count++;
				this.handleSQLException(count, message, 14705, ex); 
		    }
        }
		dLog.prn(2, "createElementLock(): Completed");
	}
	
	
	/**
	 * Delete an entry in the ElementLock table
	 * 
	 * @param elemType
	 * @param elemId
	 * @param lockId
	 * @throws DbOperationFailed
	 */

	public void deleteElementLock(long elemType, long elemId, long lockId)
			throws DbOperationFailed {
		// Deletes the lock row matching element type, element id and lock id. Failures use code
		// 14707.
		dLog.prn(2, "deleteElementLock(): Started");
        
        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());
        
        int count = 0;
		while (true) {
			try {
				int rowCount = dbElementLock.delete(elemType, elemId, lockId);
				// A delete that matches no row is reported as 10199, so releasing a lock that is
				// not held does not pass silently.
				if (rowCount <= 0) {
				    throw new DbOperationFailed(10199, "This element is not locked");
				}
				break;
		    } catch (SQLException ex) {
				String message = "deleteElementLock: ";
				count++;
				this.handleSQLException(count, message, 14707, ex); 
		    }
        }
		dLog.prn(2, "deleteElementLock(): Completed");
	}

	/**
	 * Delete all element locks for a specified lockId
	 * 
	 * @param lockId
	 *            Id of Lockowner(ies)
	 * @throws DbOperationFailed
	 */
	public int deleteUserElementLocks(long lockId)
			throws DbOperationFailed {

        // Returns the count from DbElementLock.deleteUserElementLocks for one lock id. Failures
        // use code 14707.
        dLog.prn(2, "deleteUserElementLocks(): Started");

        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true) {
        	try {
        		dLog.prn(2, "deleteUserElementLocks(): Completed");
        		return dbElementLock.deleteUserElementLocks(lockId);
        	} catch (SQLException ex) {
        		String message = "deleteElementLock: ";
        		count++;
        		this.handleSQLException(count, message, 14707, ex);
        	}
        }
	}

	/**
	 * Returns the count from DbElementLock.clearElementLockForServerNode for the named server.
	 * Failures use code 14707.
	 */
	public int clearElementLockForServerNode(String serverName) throws DbOperationFailed {
        dLog.prn(2, "clearElementLockForServerNode(): Started");

        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true) {
        	try {
        		dLog.prn(2, "clearElementLockForServerNode(): Completed");
        		return dbElementLock.clearElementLockForServerNode(serverName);
        	} catch (SQLException ex) {
        		String message = "clearElementLockForServerNode: ";
        		count++;
        		this.handleSQLException(count, message, 14707, ex);
        	}
        }
	}
	
	/**
	 * Retrieves an ElementLockStruct for the given Element Id from the DB
	 * @param elemType
	 * @param elemId
	 * @return eLockStruct
	 * @throws DbOperationFailed
	 */
	public ElementLockStruct getElementLock(long elemType, long elemId)	throws DbOperationFailed {

        // Reads the lock for one element through DbElementLock.get. The compiler accepts
        // eLockStruct without an initial value because the loop's only exit is the break after the
        // assignment.
        dLog.prn(2, "getElementLock(): Started");

        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());
        ElementLockStruct eLockStruct;
        int count = 0;
        while (true) {
            try {
                eLockStruct = dbElementLock.get(elemType, elemId);
				break;
		    } catch (SQLException ex) {
		    	String message = "getElementLock: ";
				count++;
				this.handleSQLException(count, message, 14708, ex); 
		    }
        }
		dLog.prn(2, "getElementLock(): Completed");
		return eLockStruct;
	}
	
	/**
	 * Returns every lock struct of one element type from the helper. Failures use code 14708.
	 */
	public ElementLockStruct[] getAllElementLockForType(long elemType) throws DbOperationFailed {

        dLog.prn(2, "getAllElementLockForType(): Started");

        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());

		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "getAllElementLockForType(): Completed");
				return dbElementLock.getAllElementLockForType(elemType);
			}
			catch (SQLException ex) {
				String message = "getAllElementLockForType: ";
				count++;
				this.handleSQLException(count, message, 14708, ex); 
			}
		}
	}

	/**
	 * Returns the long that DbElementLock.getElementLockingIdForUpdate gives for the lock struct.
	 * Failures use code 14708.
	 */
	public long getElementLockingIdForUpdate(ElementLockStruct eLock) throws DbOperationFailed 
	{
        dLog.prn(2, "getElementLockingIdForUpdate(): Started");

        DbElementLock dbElementLock =  new DbElementLock(_stmtHandlerFactory.createStatementHandler());

		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "getElementLockingIdForUpdate(): Completed"); 
				return dbElementLock.getElementLockingIdForUpdate(eLock);
			}
			catch (SQLException ex) {
				String message = "getElementLockingIdForUpdate: ";
				count++;
				this.handleSQLException(count, message, 14708, ex); 
			}
		}
	}

/**
	 * performs a database update for the ElementLock table
	 */

	public void updateElementLock(ElementLockStruct eLock) throws DbOperationFailed {

	    // Writes the lock struct through DbElementLock.update. Failures use code 10434.
	    dLog.prn(2, "updateElementLock(): Started");

	    DbElementLock dbElementLock = new DbElementLock(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
        while (true) {
            try {			
            	dbElementLock.update(eLock);
				break;
		    } catch (SQLException ex) {
		    	String message = "updateElementLock: ";
				count++;
				this.handleSQLException(count, message, 10434, ex); 
		    }
        }
		dLog.prn(2, "updateElementLock(): Completed");
	}

	/**
     * Write an entry to the CachedValue table  
	 * 
	 * @param tableName
	 * @param id
	 * @param value
	 * @throws DbOperationFailed
     */
	public void addCachedValue(String tableName, long id, byte[] value) throws DbOperationFailed {
	    // Stores value under id in the table named by tableName through
	    // DbUtilities.addCachedValue. Failures use code 14712, shared by the cached-value methods.
	    dLog.prn(2, "addCachedValue(): Started");
	    DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
        while (true) {
            try {			
            	dbUtil.addCachedValue(tableName, id, value);
				break;
		    } catch (SQLException ex) {
		    	String message = "addCachedValue : ";
				count++;
				this.handleSQLException(count, message, 14712, ex); 
		    }
        }
		dLog.prn(2, "addCachedValue(): Completed");
	}

	/**
     * update an entry in the CachedValue table  
	 * 
	 * @param tableName
	 * @param id
	 * @param value
	 * @throws DbOperationFailed
     */
	public void updateCachedValue(String tableName, long id, byte[] value) throws DbOperationFailed {

		// Replaces the bytes stored under id in the named table through
		// DbUtilities.updateCachedValue. Failures use code 14712.
		dLog.prn(2, "updateCachedValue(): Started");

	    DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
        while (true) {
            try {			
            	dbUtil.updateCachedValue(tableName, id, value);
				break;
		    } catch (SQLException ex) {
		    	String message = "updateCachedValue : ";
				count++;
				this.handleSQLException(count, message, 14712, ex); 
		    }
        }
		dLog.prn(2, "updateCachedValue(): Completed");
	}	

	/**
     * delete an entry from the CachedValue table  
	 * 
	 * @param tableName
	 * @param id
	 * @throws DbOperationFailed
     */
	public void deleteCachedValue(String tableName, long id) throws DbOperationFailed {
        // A single attempt that builds the SQL by string concatenation. For example, table T and
        // id 7 give DELETE FROM T WHERE id = 7. A SQLException is wrapped directly as 14712.
        dLog.prn(2, "deleteCachedValue(): Started");
        try {
            DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
        	dbUtil.executeSQL("DELETE FROM " + tableName + " WHERE id = " + id);
        	
		} catch (SQLException ex) {
            DbOperationFailed sof = new DbOperationFailed(14712, ex);
			dLog.prnEx(sof, "deleteCachedValue: ");
			throw sof;
		} 
        dLog.prn(2, "deleteCachedValue(): Completed");
	}

	/**
     * get an entry from the CachedValue table  
	 * 
	 * @param tableName
	 * @param id
	 * @throws DbOperationFailed
     */
	public byte[] getCachedValue(String tableName, long id) throws DbOperationFailed {
        // Builds DbUtilities inside the try, so the helper is created on the same pass as the
        // read. Returns the stored bytes as the helper gives them. Failures use code 14708.
        dLog.prn(2, "getCachedValue(): Started");
		int count = 0;
		byte[] value = null;
        while (true) {
            try {
            	DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
            	value = dbUtil.getCachedValue(tableName, id);
				break;
		    } catch (SQLException ex) {
		    	String message = "getCachedValue: ";
				count++;
				this.handleSQLException(count, message, 14708, ex); 
		    }
        }
		dLog.prn(2, "getCachedValue(): Completed");
		return value;
	}



    

    
    
	/**
	 * Returns the Hashtable that DbUtilities.getAllCachedValue builds for attr and type. Failures
	 * use code 14712.
	 */
	public Hashtable getAllCachedValue(String attr, long type) throws DbOperationFailed
	{
		dLog.prn(2, "getAllCachedValue(): Started");
		int count=0;

	    DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
	    Hashtable contents = null;

	    while(true)
	    {
	      try
	      {
		contents = dbUtil.getAllCachedValue(attr,type);
		dLog.prn(2, "getAllCachedValue(): Completed");
		return contents;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllCachedValue: ";
		   handleSQLException(++count,message,14712,ex);  
	      }
	    }    
	}

	/**
	 * Passes attr and type to DbUtilities.removeCachedValue. Failures use code 14712.
	 */
	public void removeCachedValue(String attr, long type) throws DbOperationFailed
	{
		dLog.prn(2, "removeCachedValue(): Started");
		int count=0;

	    DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());

	    while(true)
	    {
	      try
	      {
		dbUtil.removeCachedValue(attr,type);
		dLog.prn(2, "removeCachedValue(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "removeCachedValue: ";
		   handleSQLException(++count,message,14712,ex);  
	      }
	    }    
	}
    
    
    /**
     * Writes the name-value array for one process instance through the factory-made DbWLUdaValues.
     * Failures use code 14705.
     */
    public void createUdaValues (long piId,NameValueStruct[] udaArray) throws DbOperationFailed
    {
    	dLog.prn(2, "createUdaValues(): Started");
    	DbWLUdaValues dbUdaValues =
	    DbObjectFactory.getDbWLUdaValues(_stmtHandlerFactory.createStatementHandler());
	
    	int count=0;

	    while (true)
	    {
	      try
	      {
		dbUdaValues.create(piId,udaArray);
		dLog.prn(2, "createUdaValues(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "createUdaValues: ";
		   handleSQLException(++count,message,14705,ex);  
	      }
	    }
    }

    
    /*----------------------------------------------------------------------*/

    public void deleteUdaValues (long paId, NameValueStruct[] udaArray) throws DbOperationFailed {
    	// Removes the given name-value entries for one id through DbWLUdaValues.delete. Failures
    	// use code 14707.
    	dLog.prn(2, "deleteUdaValues(): Started");
    	DbWLUdaValues dbUdaValues =
	    DbObjectFactory.getDbWLUdaValues(_stmtHandlerFactory.createStatementHandler());
	
    	int count=0;

	    while (true)
	    {
	      try
	      {
		dbUdaValues.delete(paId, udaArray);
		dLog.prn(2, "deleteUdaValues(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "deleteUdaValues: ";
		   handleSQLException(++count,message,14707,ex);  
	      }
	    }
    }

    /*----------------------------------------------------------------------*/

    public void updateUdaValues (long paId, NameValueStruct[] udaArray) throws DbOperationFailed {
    	// Rewrites the given name-value entries for one id through DbWLUdaValues.update. Failures
    	// use code 10434.
    	dLog.prn(2, "updateUdaValues(): Started");
    	DbWLUdaValues dbUdaValues =
	    DbObjectFactory.getDbWLUdaValues(_stmtHandlerFactory.createStatementHandler());

    	int count=0;

	    while (true)
	    {
	      try
	      {
		dbUdaValues.update(paId, udaArray);
		dLog.prn(2, "updateUdaValues(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "updateUdaValues: ";
		   handleSQLException(++count,message,10434,ex);  
	      }
	    }
    }
    
    
    /*----------------------------------------------------------------------*/

    public ArrowInstanceStruct[] getChoiceArrowInstances(long actID) throws DbOperationFailed
    {
    	// Returns the arrow instances that DbArrowInstance.getChoicesForActInst yields for one
    	// activity id. Failures use code 14708.
    	dLog.prn(2, "getChoiceArrowInstances(): Started");
        DbArrowInstance dbArrowInst = new DbArrowInstance(_stmtHandlerFactory.createStatementHandler());

    	int count=0;

	    while (true)
	    {
	      try
	      {
		ArrowInstanceStruct[] arrInstStruct = dbArrowInst.getChoicesForActInst(actID);
		dLog.prn(2, "getChoiceArrowInstances(): Completed");
		return arrInstStruct;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getChoiceArrowInstances: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    }
    }
    
    /*----------------------------------------------------------------------*/

    public void deleteAllActivityDefinitions(long pdId) throws DbOperationFailed {
    	// Removes the activity definitions of one process definition through
    	// deleteForProcessDefinition. Failures use code 14707.
    	dLog.prn(2, "deleteAllActivityDefinitions(): Started");
    	DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandlerFactory.createStatementHandler());

    	int count=0;

	    while (true)
	    {
	      try
	      {
		dbActivityDef.deleteForProcessDefinition(pdId);
		dLog.prn(2, "deleteAllActivityDefinitions(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "deleteAllActivityDefinitions: ";
		   handleSQLException(++count,message,14707,ex);  
	      }
	    }
    }
    
    /*----------------------------------------------------------------------*/

    public void deleteAllArrowDefinitions(long pdId) throws DbOperationFailed {
    	// Removes the arrow definitions of one process definition through
    	// deleteForProcessDefinition. Failures use code 14707.
    	dLog.prn(2, "deleteAllArrowDefinitions(): Started");
    	DbArrowDefinition dbArrowDef = new DbArrowDefinition(_stmtHandlerFactory.createStatementHandler());
	
    	int count=0;

	    while (true)
	    {
	      try
	      {
		dbArrowDef.deleteForProcessDefinition(pdId);
		dLog.prn(2, "deleteAllArrowDefinitions(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "deleteAllArrowDefinitions: ";
		   handleSQLException(++count,message,14707,ex);  
	      }
	    }
    }
    
    /**
     * Returns the live connection, or null once closeConnection has succeeded. Anything done on it
     * shares the session with every helper this instance creates.
     */
    public Connection getConnection()
    {
    	return(_connection);
    }


    /**
     * count is a parameter handed to DbHistory.getByState, so the attempt counter is named
     * allcount. Failures use code 14708.
     */
    public HistoryStruct[] getHistoryByState(int[] state, int count) throws DbOperationFailed{
    	dLog.prn(2, "getHistoryByState(): Started");
    	DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());

    	int allcount=0;
	    while (true)
	    {
	      try
	      {
	    	  HistoryStruct[] histStruct = dbHistory.getByState(state, count);
	    	  dLog.prn(2, "getHistoryByState(): Completed");
	    	  return histStruct;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getHistoryByState: ";
		   handleSQLException(++allcount,message,14708,ex);  
	      }
	    }
    }

    /** Returns the timer instances in the given states. */
    public TimerInstanceStruct[] getTimerInstanceByState(int[] state, int count)
            throws DbOperationFailed {
    	// Passes the state array and count to DbTimerInstance.getByState. Failures use code 14708.
    	dLog.prn(2, "getTimerInstanceByState(): Started");
        DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());

        int allcount = 0;
        
        while (true) {
            try {
            	TimerInstanceStruct[] tis = dbTimer.getByState(state, count);
            	dLog.prn(2, "getTimerInstanceByState(): Completed");
                return(tis);
            } catch (SQLException ex) {
                String message = "getTimerInstanceByState: ";
                handleSQLException(++allcount, message,
                        14708, ex);
            }
        }
    }
    

	/**
	 * pis.processInstanceId is read for the start log, so a null pis throws NullPointerException
	 * before any database work. Returns the int from DbProcessInstance.getSequenceForUpdate.
	 */
	public int getPiSequenceForUpdate(ProcessInstanceStruct pis) throws DbOperationFailed {
		dLog.prn(2, "getPiSequenceForUpdate(" + pis.processInstanceId +"): Started");
		
		int seqId = -1;
		int count=0;
		
		DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
		while(true)
		{
			try{
				seqId = dbProcInst.getSequenceForUpdate(pis);
				dLog.prn(2, "getPiSequenceForUpdate(): Completed");
				return(seqId);
			}
			catch(SQLException e)
			{
				String message = "getPiSequenceForUpdate: ";
				handleSQLException(++count,message,14708,e);
			}
		}
	}

	
	/**
	 * Passes the process instance id and states to DbHistory.getForProcessInstance and returns the
	 * resulting array. Failures use code 14708.
	 */
	public HistoryStruct[] getUnhandledProcessHistory(long piid,int[] states) throws DbOperationFailed {
		dLog.prn(2, "getUnhandledProcessHistory(piid = "+piid+"): Started");
        DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());

        int allcount=0;
	    while (true)
	    {
	      try
	      {
			HistoryStruct[] histStruct = dbHistory.getForProcessInstance(piid, states);
			dLog.prn(2, "getUnhandledProcessHistory(): Completed");
			return(histStruct);
	      }
	      catch (SQLException ex)
	      {
		   String message = "getUnhandledProcessHistory: ";
		   handleSQLException(++allcount,message,14708,ex);  
	      }
	    }
	}
	
	/**
	 * Returns the Vector that DbHistory.getUniqueProcessId builds for the given states. Failures
	 * use code 14708.
	 */
	public Vector getUniquePiidFromHistory(int[] states) throws DbOperationFailed {
		dLog.prn(2, "getUniquePiidFromHistory(): Started");
        DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());

        int allcount=0;
	    while (true)
	    {
	      try
	      {
	    	  Vector idTable = dbHistory.getUniqueProcessId(states);
	    	  dLog.prn(2, "getUniquePiidFromHistory(): Completed");
	    	  return (idTable);
	      }
	      catch (SQLException ex)
	      {
		   String message = "getUniquePiidFromHistory: ";
		   handleSQLException(++allcount,message,14708,ex);  
	      }
	    }
	}


	/**
	 * Every path ends in a throw, so callers never continue past this call. A vendor code in the
	 * deadlock set becomes 14701 with params (message, vendor code, curCount). Any other code
	 * becomes errCode with params (message, vendor code). Example: code 1205 on attempt 1 in
	 * getHistory gives 14701 with ("getHistory: ", 1205, 1); code 0 gives 14708 with ("getHistory:
	 * ", 0).
	 */
	public void handleSQLException(int curCount, String message, int errCode, SQLException ex)
														throws DbOperationFailed 
	{
		int sqlErr = ex.getErrorCode();
		String errMsg = null;

		// 1. handle exceptions
		//1.1 - SQL exceptions: deadlock and lock timeout codes are reported as retryable
		if (
				(sqlErr == 1204) || 
				(sqlErr == 1205) ||
				(sqlErr == 60) ||
				(sqlErr == -911) ||
				(sqlErr == -2099)
			)
		{
			// Built only for the level 1 log line; the thrown exception carries the same facts as
			// separate params.
			errMsg = message + ex + " (SQL Error Code: " + ex.getErrorCode() + ", Retry Number: "+curCount+")";
			
			dLog.prn(1, "handleSQLException: " + errMsg);


			// Param 2 carries the attempt number, so a caller can tell how many times this
			// operation has already failed.
			DbOperationFailed sof = new DbOperationFailed(14701, ex);
			sof.setParam(0, message);
			sof.setParam(1, ex.getErrorCode());
			sof.setParam(2, curCount);
			throw sof;
		}
		
		//1.2 	if not a retry SQL
		//		exception throw
		DbOperationFailed sof = new DbOperationFailed(errCode, ex);
		// No attempt-number param here, which distinguishes ordinary failures from the deadlock
		// case.
		sof.setParam(0, message);
		sof.setParam(1, ex.getErrorCode());
		throw sof;
	}



	/**
	 * Builds DbUtilities inside the try and returns the int from getSequence for tableName and
	 * sequence. Failures use code 14708.
	 */
	public int getSequence(String tableName, long sequence) throws DbOperationFailed 
	{
		dLog.prn(2, "getSequence(): Started");
		int count=0;
		
		int value = -1; 
		
		while(true)
		{
			try{
				
				DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
				
				value = dbUtil.getSequence(tableName,sequence);
				dLog.prn(2, "getSequence(): Completed");
				return(value);
			}
			catch(SQLException e)
			{
				String message = "getSequence: ";
				handleSQLException(++count,message,14708,e);
			}
		}
	}

	/**
	 * The empty starting array is always replaced by DbProcessDefinition.getIds or left behind by
	 * a throw. Failures use code 14708.
	 */
	public long[] getAllProcessDefinitionIds() throws DbOperationFailed{
		dLog.prn(2, "getAllProcessDefinitionIds(): Started");
		DbProcessDefinition dbProcessDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());

		int count=0;
		long[] ids = new long[0];
	    while (true)
	    {
	      try
	      {
	    	  ids = dbProcessDef.getIds();
	    	  dLog.prn(2, "getAllProcessDefinitionIds(): Completed");
		return ids;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllProcessDefinitionIds: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    }
	}
	
	

	/**
	 * Returns an array containing the process definition ids for the
	 * given application container id.
	 * @param appid [in] The application container id.
	 */
	public long[] getAllProcessDefinitionIdsForAppId(long appid) throws DbOperationFailed{
		// Same as getAllProcessDefinitionIds, but restricted through getIdsForAppId to the given
		// container id.
		dLog.prn(2, "getAllProcessDefinitionIdsForAppId(): Started");
		DbProcessDefinition dbProcessDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());

		int count=0;
		long[] ids = new long[0];
	    while (true)
	    {
	      try
	      {
	    	  ids = dbProcessDef.getIdsForAppId(appid);
	    	  dLog.prn(2, "getAllProcessDefinitionIdsForAppId(): Completed");
		return ids;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllProcessDefinitionIdsForAppId: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    }
	}
	
	
	/**
	 * Returns DbProcessInstance.getIdsForAppId for the container id. Failures use code 14708.
	 */
	public long[] getAllProcessInstanceIdsForAppId(long appid) throws DbOperationFailed{
		dLog.prn(2, "getAllProcessInstanceIdsForAppId(): Started");
		DbProcessInstance dbProcessInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());

		int count=0;
		long[] ids = new long[0];
	    while (true)
	    {
	      try
	      {
	    	  ids = dbProcessInst.getIdsForAppId(appid);
	    	  dLog.prn(2, "getAllProcessInstanceIdsForAppId(): Completed");
		return ids;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllProcessInstanceIdsForAppId: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    }
	}
	
	
	/**
	 * Maps the JDBC isolation constant to "NAME:value", for example READ_COMMITTED gives
	 * "TRANSACTION_READ_COMMITTED:2". An unknown constant gives just its number, and any exception
	 * gives null, logged only when trace logging is on.
	 */
	private String getTransactionIsolationLevel(Connection _conn)
	{
		String tranSt = null;

		try
		{
			int tran = _conn.getTransactionIsolation();

			switch (tran)
			{
				case Connection.TRANSACTION_NONE:
					tranSt = "TRANSACTION_NONE:" + tran;
					break;
	
				case Connection.TRANSACTION_READ_COMMITTED:
					tranSt = "TRANSACTION_READ_COMMITTED:" + tran;
					break;
	
				case Connection.TRANSACTION_READ_UNCOMMITTED:
					tranSt = "TRANSACTION_READ_UNCOMMITTED:" + tran;
					break;
	
				case Connection.TRANSACTION_REPEATABLE_READ:
					tranSt = "TRANSACTION_REPEATABLE_READ:" + tran;
					break;
	
				case Connection.TRANSACTION_SERIALIZABLE:
					tranSt = "TRANSACTION_SERIALIZABLE:" + tran;
					break;
					
				default:
					tranSt =  String.valueOf(tran);
			}
		}
		catch(Exception e)
		{
			if (DebugLog.TRACE_INF)
			{							
				dLog.prn("getTransactionIsolationLevel() Failed: " + e.getMessage());						
			}
		}
		return tranSt;
	}

	//
	// Moves the unhandled enact events of a failed server to a new server
	//
	public void updateUnhandledEnactEvents (String oldSrvName, String newSrvName) throws DbOperationFailed {
    	// A single attempt passed to handleSQLException with attempt number 1, so a deadlock is
    	// still marked as 14701. The old and new server names go unchanged to
    	// DbHistory.updateUnhandledEnactEvents.
    	dLog.prn(2, "updateUnhandledEnactEvents(): Started");
    	DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());
	    try
	    {
	    	dbHistory.updateUnhandledEnactEvents(oldSrvName, newSrvName);
	    }
	    catch (SQLException ex)
	    {
	    	String message = "updateUnhandledEnactEvents: ";
	    	handleSQLException(1,message,10434,ex);  
	    }
	}

	//
	// Moves the unhandled timer events of a failed server to a new server
	//
	public void updateUnhandledTimerEvents (String oldSrvName, String newSrvName) throws DbOperationFailed {
    	// A single attempt like updateUnhandledEnactEvents: it hands both server names to
    	// DbTimerInstance.updateUnhandledTimerEvents. Failures use code 10434.
    	dLog.prn(2, "updateUnhandledTimerEvents(): Started");
    	DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
	    try
	    {
	    	dbTimer.updateUnhandledTimerEvents(oldSrvName, newSrvName);
	    }
	    catch (SQLException ex)
	    {
	    	String message = "updateTimerInstance: ";
	    	handleSQLException(1,message,10434,ex);  
	    }
	}
	
	/**
	 * Method get the number of open database connections
	 * @return The number of open database connections
	 */
	public static int getOpenConnectionCount() {

        // Reads under the same class lock that guards the increment and decrement, so the value
        // seen is a consistent count.
        synchronized (DbServiceImpl.class) {
            return connectionCount;
        }
	}
	
	/*-------------------------------------------*/
	// Dashboard functions
	/*-------------------------------------------*/
	
	private DbDashboardKPI getDashboardKPI() throws DbOperationFailed
	{
		// Creates a new helper on every call. The dashboard methods store the first one in dbKPI
		// so that later calls reuse it.
		return new DbDashboardKPI(_stmtHandlerFactory.createStatementHandler());
	}
	
	/**
	 * Returns DbDashboardKPI.getAllActiveWorkitems for a process definition and activity instance
	 * state. Failures use code 14708.
	 */
	public WorkItemStruct[] getAllActiveWorkitems(long procDefId, int actInstState) throws DbOperationFailed
	{
		dLog.prn(2, "getAllActiveWorkitems(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	// Lazy initialisation without locking: the first dashboard call on this instance
	    	// creates the helper, and later calls reuse it.
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}

	    	dLog.prn(2, "getAllActiveWorkitems(): Completed");
	        return dbKPI.getAllActiveWorkitems(procDefId, actInstState);
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllActiveWorkitems: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	
	/**
	 * Returns the history struct from the shared dashboard helper for one activity instance.
	 * Failures use code 14708.
	 */
	public HistoryStruct getActivityCompletedTime(long actInstId) throws DbOperationFailed
	{
		dLog.prn(2, "getActivityCompletedTime(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}
	    	
	    	dLog.prn(2, "getActivityCompletedTime(): Completed");
	        return dbKPI.getActivityCompletedTime(actInstId);
	      }
	      catch (SQLException ex)
	      {
		   String message = "getActivityCompletedTime: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	/**
	 * Returns the running process instances of a definition from the shared dashboard helper.
	 * Failures use code 14708.
	 */
	public ProcessInstanceStruct[] getAllRunningProcesses(long procDefId) throws DbOperationFailed
	{
		dLog.prn(2, "getAllRunningProcesses(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}
	    	
	    	dLog.prn(2, "getAllRunningProcesses(): Completed");
	        return dbKPI.getAllRunningProcesses(procDefId);
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllRunningProcesses: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	
	/**
	 * Returns the closed process instances of a definition from the shared dashboard helper.
	 * Failures use code 14708.
	 */
	public ProcessInstanceStruct[] getAllClosedProcesses(long procDefId) throws DbOperationFailed
	{
		dLog.prn(2, "getAllClosedProcesses(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}
	    	
	    	dLog.prn(2, "getAllClosedProcesses(): Completed");
	    	return dbKPI.getAllClosedProcesses(procDefId);
	    	  
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllClosedProcesses: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	
	/**
	 * Returns the Hashtable that DbDashboardKPI.getAllTemplates builds. Failures use code 14708.
	 */
	public Hashtable getAllTemplates() throws DbOperationFailed
	{
		dLog.prn(2, "getAllTemplates(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}
	    	
	    	dLog.prn(2, "getAllTemplates(): Completed");
	    	return dbKPI.getAllTemplates();
	    	  
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllTemplates: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	
	/**
	 * Returns the Hashtable of activities that the shared dashboard helper builds for one
	 * definition. Failures use code 14708.
	 */
	public Hashtable getAllActivities(long procDefId) throws DbOperationFailed
	{
		dLog.prn(2, "getAllActivities(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}
	    	
	    	dLog.prn(2, "getAllActivities(): Completed");
	    	return dbKPI.getAllActivities(procDefId);
	    	  
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllActivities: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	
	
	/**
	 * Inserts a KPI definition through a constructor-built DbKPIDefinition. Failures use code
	 * 14705.
	 */
	public void createKPI(KPIDefinitionStruct kpiDef) throws DbOperationFailed
	{
		dLog.prn(2, "createKPI(): Started");

		DbKPIDefinition dbKPIDef =
	    		  new DbKPIDefinition(_stmtHandlerFactory.createStatementHandler());
	      
	  
	      int count=0;

	      while (true)
	      {
		try
		{
		  dbKPIDef.create(kpiDef);
		  dLog.prn(2, "createKPI(): Completed");
		  return;
		}
		catch (SQLException ex)
		{
	  		     String message = "createKPI: ";
	  		     handleSQLException(++count,message,14705,ex);  
		}
	      }
	}


	
	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getKPI(long)
	 */
	public KPIDefinitionStruct getKPI(long id) throws DbOperationFailed {
		// Reads one KPI definition by id. Failures use code 14708.
		dLog.prn(2, "getKPI(): Started");

		DbKPIDefinition dbKPIDef = new DbKPIDefinition(_stmtHandlerFactory
				.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				KPIDefinitionStruct kpiDefStruct = dbKPIDef.get(id);

				dLog.prn(2, "getKPI(): Completed");

				return kpiDefStruct;
			} catch (SQLException ex) {
				String message = "getKPI: ";
				handleSQLException(++count, message,
						14708, ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#getAllKPIs()
	 */
	public KPIDefinitionStruct[] getAllKPIs() throws DbOperationFailed {
		// Returns every KPI definition from DbKPIDefinition.getAll. Failures use code 14708.
		dLog.prn(2, "getAllKPIs(): Started");

		DbKPIDefinition dbKPIDef = new DbKPIDefinition(_stmtHandlerFactory
				.createStatementHandler());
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
		// Deletes one KPI definition by id. Failures use code 14707.
		dLog.prn(2, "deleteKPI(): Started");

		DbKPIDefinition dbKPIDef = new DbKPIDefinition(_stmtHandlerFactory
				.createStatementHandler());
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
		// Writes the KPI definition struct through DbKPIDefinition.update. Failures use code
		// 14705, not the 10434 that most other updates use.
		dLog.prn(2, "updateKPI(): Started");
		DbKPIDefinition dbKPIDef = new DbKPIDefinition(_stmtHandlerFactory
				.createStatementHandler());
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
		// Writes the threshold struct through a constructor-built DbThresholdDefinition. Failures
		// use code 14705.
		dLog.prn(2, "updateThreshold(): Started");
		DbThresholdDefinition dbThresholdDef = new DbThresholdDefinition(
				_stmtHandlerFactory.createStatementHandler());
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
		// Returns the boolean from DbProcessDefinition.isProcessDefinitionExists. Failures use
		// code 14705, and the message passed has no trailing ": ".
		dLog.prn(2, "isProcessDefinitionExists(): Started");
		
		DbProcessDefinition dbProcDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dLog.prn(2, "isProcessDefinitionExists(): Completed");
				return dbProcDef.isProcessDefinitionExists(procDefId);
			} catch (SQLException ex) {
				handleSQLException(++count, "isProcessDefinitionExists",
						14705, ex);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belnonex.iflow.dbadapter.intf.DbService#isProcessInstanceExists(long)
	 */
	public boolean isProcessInstanceExists(long procInstId) throws DbOperationFailed {
		// Returns the boolean from DbProcessInstance.isProcessInstanceExists. Failures use code
		// 14705.
		dLog.prn(2, "isProcessInstanceExists(): Started");
		
		DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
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
		// Returns the boolean from DbArchivedProcessDefinition.isPlanArchived for one definition
		// id. Failures use code 14705.
		dLog.prn(2, "isPlanArchived(): Started");
		
		DbArchivedProcessDefinition dbArchivedProcessDefinition = DbObjectFactory.getDbArchivedProcessDefinition(_stmtHandlerFactory.createStatementHandler());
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
		// A single attempt that returns the major version from
		// DbProcessDefinitionVersion.getPDMajorVersionWithLock. The -1 is only a starting value,
		// because a SQLException is thrown as 14708 without deadlock marking.
		dLog
				.prn(2, new StringBuffer().append(
						"getPDMajorVersionWithLock(").append(procDefName)
						.append("): Started").toString());
		int latestMajorVesion = -1;
		DbProcessDefinitionVersion dbProcDefVer = new DbProcessDefinitionVersion(
				_stmtHandlerFactory.createStatementHandler());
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
		// Builds DbUtilities inside the try and returns the bytes that getObjectWithRowLock reads
		// from tableName for id. Failures use code 14708.
		dLog.prn(2, "getObjectWithRowLock(): Started");
		int count = 0;
		byte[] value = null;
		while (true) {
			try {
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
		// Deletes the saved search identified by user, query name, query type and tenant. Failures
		// use code 14705, the code every search method here uses.
		dLog.prn(2, "deleteSearch(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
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
		// Returns the saved search that DbSearch.get finds for the four keys. Failures use code
		// 14705.
		dLog.prn(2, "getSearch(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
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
		// Inserts a saved search struct through the factory-made DbSearch. Failures use code
		// 14705.
		dLog.prn(2, "createSearch(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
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
		// Writes a saved search struct through DbSearch.update. Failures use code 14705.
		dLog.prn(2, "updateSearch(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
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
		// Returns the saved searches for a user, query type and tenant from DbSearch.getAll.
		// Failures use code 14705.
		dLog.prn(2, "getAllSearchs(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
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
		// Returns DbSearch.getDefaultQuery for a user, query type and tenant. Failures use code
		// 14705.
		dLog.prn(2, "getDefaultSearchQuery(): Started");
		DbSearch dbSearch = DbObjectFactory
				.getDbSearch(_stmtHandlerFactory.createStatementHandler());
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
		// Returns the int from DbHistory.getHistoryCount for the given states. Failures use code
		// 14708.
		dLog.prn(2, "getHistoryCount(): Started");
		DbHistory dbHistory = DbObjectFactory
		.getDbHistory(_stmtHandlerFactory.createStatementHandler());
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
		// Deletes an archived definition by id through the factory-made helper. Failures use code
		// 14707.
		dLog.prn(2, "deleteArchivedProcessDefinition(): Started");
		DbArchivedProcessDefinition dbProcessDef = DbObjectFactory.getDbArchivedProcessDefinition(_stmtHandlerFactory.createStatementHandler());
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
		// Deletes an archived process instance by id. Failures use code 14707.
		dLog.prn(2, "deleteArchivedProcessInstance(): Started");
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
		// Returns the id array from DbProcessDefinition.getAllTriggerProcessDefinitionIds for one
		// container. Failures use code 14708.
		dLog.prn(2, "getAllTriggerProcessDefinitions(): Started");
		DbProcessDefinition dbProcDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());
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
	    // Replaces the event data bytes of one history entry through DbHistory.updateEventData.
	    // Failures use code 14706.
	    dLog.prn(2, "updateHistoryEventData(): Started");
	    DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());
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
		// Returns the long that DbWorkItemOperations.get gives for an activity instance and
		// responsible. Failures use code 14706, shared by the work item operation methods.
		dLog.prn(2, "getWIUserOperation(): Started");
		DbWorkItemOperations dbWIUserOp = DbObjectFactory.getDbWorkItemOperations(_stmtHandlerFactory.createStatementHandler());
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
		// Records an operation value for an activity instance and responsible through
		// DbWorkItemOperations.create. Failures use code 14706.
		dLog.prn(2, "createWIUserOperation(): Started");
		DbWorkItemOperations dbWIUserOp = DbObjectFactory.getDbWorkItemOperations(_stmtHandlerFactory.createStatementHandler());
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
		// Removes the listed operations for one activity instance through deleteByOperation.
		// Failures use code 14706.
		dLog.prn(2, "deleteByOperation(): Started");
		DbWorkItemOperations dbWIUserOp = DbObjectFactory.getDbWorkItemOperations(_stmtHandlerFactory.createStatementHandler());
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
		// Removes the listed operations for one activity instance and responsible. Failures use
		// code 14706.
		dLog.prn(2, "deleteByUserOperation(): Started");
		DbWorkItemOperations dbWIUserOp = DbObjectFactory
				.getDbWorkItemOperations(_stmtHandlerFactory
						.createStatementHandler());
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
		// Returns the operation structs recorded for one activity instance through
		// DbWorkItemOperations.get(long). Failures use code 14706.
		dLog.prn(2, "getWorkItemOperationsStructs(): Started");
		DbWorkItemOperations dbWIUserOp = DbObjectFactory
				.getDbWorkItemOperations(_stmtHandlerFactory
						.createStatementHandler());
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
	    // Returns the property structs from DbIBPMProperties.get() with no tenant argument.
	    // Failures use code 10434.
	    dLog.prn(2, "getIBPMProperties(): Started");
	    DbIBPMProperties dbIBPMProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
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
				handleSQLException(++count, message, 10434, ex);
			}
		}
	}

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getIBPMProperties(long)
     */
	public IBPMPropStruct[] getIBPMProperties(long tenantId) throws DbOperationFailed
    {
        // Same as the no-argument version, but passes tenantId to DbIBPMProperties.get. Failures
        // use code 10434.
        dLog.prn(2, new StringBuffer().append("getIBPMProperties(").append(tenantId).append("): Started").toString());
        DbIBPMProperties dbIBPMProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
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
        // Copies the caller's properties into a new Properties object, skipping internal keys and
        // rewriting node-local keys for this host, then stores the copy for the tenant. The
        // caller's Properties object itself is only read. Failures use code 10434.
        dLog.prn(2, "updateIBPMProperties(): Started");
        DbIBPMProperties dbIBPMProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        Properties ibpmPropertiesActHost = new Properties();
        do
        {
            try
            {
            	// adapt node local keys to the current host before storing
            	for (Iterator iterator = ibpmProperties.keySet().iterator(); iterator.hasNext();) {
					Object key = iterator.next();
					// Internal properties are left out of the stored copy, so this call never
					// writes them.
					if (IBPMInternalProperties.isInternalProperties((String) key)) {
						// skip internal property
						continue;
					}
					Object value = ibpmProperties.get(key);
					// The key is adapted after its value has been looked up under the original
					// key, so the value follows the key to its host-specific name.
					key = BaseSystemEnvironment.adaptNodeLocalKey(key);              
					ibpmPropertiesActHost.put(key, value);
				}
            	
                // Only the adapted copy is written; a key that is internal in the input has no
                // entry in it.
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
		// Inserts a group struct through the factory-made DbGroup. Failures use code 14705.
		dLog.prn(2, "createGroup(): Started");
		DbGroup dbGroup = DbObjectFactory.getDbGroup(_stmtHandlerFactory.createStatementHandler());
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

	
	
	// The database statement handler factory to be used for getting the proper DB statement handler.

	public GroupStruct getGroup(String name, long tenantId) throws DbOperationFailed {
		// Delegates with errorIfMissing set to true.
		return getGroup(name, tenantId, true);
	}

	/**
	 * errorIfMissing is passed unchanged to DbGroup.get, which decides what a missing group
	 * produces. Failures use code 14708.
	 */
	public GroupStruct getGroup(String name, long tenantId, boolean errorIfMissing) throws DbOperationFailed {
		dLog.prn(2, "getGroup(): Started");
		DbGroup dbGroup = DbObjectFactory.getDbGroup(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				GroupStruct grp = dbGroup.get(name, tenantId, errorIfMissing);
				dLog.prn(2, "getGroup(): Completed");
				return grp;
			} catch (SQLException e) {
				String methodName = "getGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}
	
	/**
	 * updateGroup.
	 * 
	 * Update local group.
	 */
	public void updateGroup(GroupStruct grpStruct) throws DbOperationFailed {
		// Writes the group struct through DbGroup.update. Failures use code 10434.
		dLog.prn(2, "updateGroup(): Started");
		DbGroup dbGroup = DbObjectFactory.getDbGroup(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbGroup.update(grpStruct);
				dLog.prn(2, "updateGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "updateGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 10434, e);
			}
		}
	}

	/**
	 * Deletes a group by name and tenant. Failures use code 14707.
	 */
	public void deleteGroup(String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "deleteGroup(): Started");
		DbGroup dbGroup = DbObjectFactory.getDbGroup(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbGroup.delete(groupName, tenantId);
				dLog.prn(2, "deleteGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "deleteGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14707, e);
			}
		}
	}

	/**
	 * Inserts a user struct through the factory-made DbUser. Failures use code 14705.
	 */
	public void createUser(UserStruct usrStruct) throws DbOperationFailed {
		dLog.prn(2, "createUser(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbUser.create(usrStruct);
				dLog.prn(2, "createUser(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "createUser: ";
				curCount++;
				handleSQLException(curCount, methodName, 14705, e);
			}
		}
	}

	/**
	 * Passes the user struct and the old password to DbUser.updatePassword unchanged. Failures use
	 * code 10434.
	 */
	public void updatePassword(UserStruct usrStruct, String oldUserPassword) throws DbOperationFailed {
		dLog.prn(2, "updatePassword(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbUser.updatePassword(usrStruct, oldUserPassword);
				dLog.prn(2, "updatePassword(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "updatePassword: ";
				curCount++;
				handleSQLException(curCount, methodName, 10434, e);
			}
		}
	}

	/**
	 * Reads a user by name and tenant through the two-key DbUser.get. Failures use code 14708.
	 */
	public UserStruct getUser(String name, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getUser(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				UserStruct user = dbUser.get(name, tenantId);
				dLog.prn(2, "getUser(): Completed");
				return user;
			} catch (SQLException e) {
				String methodName = "getUser: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}
	
	/**
	 * Like getUser(String, long), but hands errorIfMissing to the three-argument DbUser.get.
	 * Failures use code 14708.
	 */
	public UserStruct getUser(String name, long tenantId, boolean errorIfMissing) throws DbOperationFailed {
		dLog.prn(2, "getUser(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				UserStruct user = dbUser.get(name, tenantId, errorIfMissing);
				dLog.prn(2, "getUser(): Completed");
				return user;
			} catch (SQLException e) {
				String methodName = "getUser(String, boolean): ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}
	
	/**
	 * Deletes a user by name and tenant. Failures use code 14707.
	 */
	public void deleteUser(String name, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "deleteUser(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbUser.delete(name, tenantId);
				dLog.prn(2, "deleteUser(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "deleteUser: ";
				curCount++;
				handleSQLException(curCount, methodName, 14707, e);
			}
		}
	}

	/**
	 * Returns the groups of one tenant from DbGroup.getAll. Failures use code 14708.
	 */
	public GroupStruct[] getAllLocalGroups(long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getAllLocalGroups(): Started");
		DbGroup dbGroup = DbObjectFactory.getDbGroup(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				GroupStruct[] grps = dbGroup.getAll(tenantId);
				dLog.prn(2, "getAllLocalGroups(): Completed");
				return grps;
			} catch (SQLException e) {
				String methodName = "getAllLocalGroups: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	/**
	 * Returns the groups of a user from the factory-made DBGroupOperations. Failures use code
	 * 14708.
	 */
	public GroupStruct[] getGroupsForUser(String userName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getGroupsForUser(): Started");
		DBGroupOperations dbGroup = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				GroupStruct[] result = dbGroup.getGroupsForUser(userName, tenantId);
				dLog.prn(2, "getGroupsForUser(): Completed");
				return result;
			} catch (SQLException e) {
				String methodName = "getGroupsForUser: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}
	
	/**
	 * Returns the direct members of a group from DBGroupOperations.getUsersForGroup. Failures use
	 * code 14708.
	 */
	public UserStruct[] getUsersForGroup(String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getUsersForGroup(): Started");
		DBGroupOperations dbGroup = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				UserStruct[] result = dbGroup.getUsersForGroup(groupName, tenantId);
				dLog.prn(2, "getUsersForGroup(): Completed");
				return result;
			} catch (SQLException e) {
				String methodName = "getUsersForGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}

		}
	}

	/**
	 * Returns every user of one tenant from DbUser.getAll. Failures use code 14708.
	 */
	public UserStruct[] getAllUsers(long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getAllUsers(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				UserStruct[] result = dbUser.getAll(tenantId);
				dLog.prn(2, "getAllUsers(): Completed");
				return result;
			} catch (SQLException e) {
				String methodName = "getAllUsers: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}
	
	/**
	 * Chooses the group-operation class by database product before calling addGroupToGroup.
	 * Failures use code 14705.
	 */
	public void addGroupToGroup(String subGroupName, String groupName, long tenantId) throws DbOperationFailed  {
		dLog.prn(2, "addGroupToGroup(): Started");
		DBGroupOperations dbGroupOp = null;
		// On SymfoWARE the SYMFOGroupOperations subclass is constructed; on other databases it is
		// the base DBGroupOperations. Removal methods use the factory instead.
		if(_usageContext.getDbName().indexOf("SymfoWARE") != -1)
			dbGroupOp = new SYMFOGroupOperations(_stmtHandlerFactory.createStatementHandler());
		else
			dbGroupOp = new DBGroupOperations(_stmtHandlerFactory.createStatementHandler());

		int curCount = 0;
		for(;;) {
			try {
				dbGroupOp.addGroupToGroup(subGroupName, groupName, tenantId);
				dLog.prn(2, "addGroupToGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "addGroupToGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14705, e);
			}
		}
	}

	/**
	 * Uses the factory-made DBGroupOperations whatever the database product. Failures use code
	 * 14707.
	 */
	public void removeGroupFromGroup(String subGroupName, String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "removeGroupFromGroup(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbGroupOp.removeGroupFromGroup(subGroupName, groupName, tenantId);
				dLog.prn(2, "removeGroupFromGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "removeGroupFromGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14707, e);
			}
		}
	}

	/**
	 * Chooses SYMFOGroupOperations on SymfoWARE and DBGroupOperations otherwise, as
	 * addGroupToGroup does, before adding the user. Failures use code 14705.
	 */
	public void addUserToGroup(String userName, String groupName, long tenantId) throws DbOperationFailed  {
		dLog.prn(2, "addUserToGroup(): Started");
		DBGroupOperations dbGroupOp = null;
		if(_usageContext.getDbName().indexOf("SymfoWARE") != -1)
			dbGroupOp = new SYMFOGroupOperations(_stmtHandlerFactory.createStatementHandler());
		else
			dbGroupOp = new DBGroupOperations(_stmtHandlerFactory.createStatementHandler());

		int curCount = 0;
		for(;;) {
			try {
				dbGroupOp.addUserToGroup(userName, groupName, tenantId);
				dLog.prn(2, "addUserToGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "addUserToGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14705, e);
			}
		}
	}

	/**
	 * Removes a user from a group through the factory-made DBGroupOperations. Failures use code
	 * 14707.
	 */
	public void removeUserFromGroup(String userName, String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "removeUserFromGroup(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbGroupOp.removeUserFromGroup(userName, groupName, tenantId);
				dLog.prn(2, "removeUserFromGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "removeUserFromGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14707, e);
			}
		}
	}

	/**
	 * Returns the boolean from DBGroupOperations.groupHasMapping for a provider group name and
	 * tenant. Failures use code 14708.
	 */
	public boolean hasMapping(String provGroupName, long tenantId) throws DbOperationFailed  {
		dLog.prn(2, "hasMapping(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dLog.prn(2, "hasMapping(): Completed");
				return dbGroupOp.groupHasMapping(provGroupName, tenantId);
			} catch (SQLException e) {
				String methodName = "hasMapping: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	/**
	 * Returns the users that DBGroupOperations.getRecursiveUsersForGroup collects for a group.
	 * Failures use code 14708.
	 */
	public UserStruct[] getRecursiveUsersForGroup(String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getRecursiveUsersForGroup(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				UserStruct[] usersList = dbGroupOp.getRecursiveUsersForGroup(groupName, tenantId);
				dLog.prn(2, "getRecursiveUsersForGroup(): Completed");
				return usersList;
			} catch (SQLException e) {
				String methodName = "getRecursiveUsersForGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	/**
	 * Returns the groups from DBGroupOperations.getRecursiveSubGroups for a group. Failures use
	 * code 14708.
	 */
	public GroupStruct[] getRecursiveSubGroups(String groupName, long tenantId) throws DbOperationFailed  {
		dLog.prn(2, "getRecursiveSubGroups(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				GroupStruct[] groupsList = dbGroupOp.getRecursiveSubGroups(groupName, tenantId);
				dLog.prn(2, "getRecursiveSubGroups(): Completed");
				return groupsList;
			} catch (SQLException e) {
				String methodName = "getRecursiveSubGroups: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}

		}
	}

	/**
	 * Returns the groups from DBGroupOperations.getSubGroups, the non-recursive counterpart.
	 * Failures use code 14708.
	 */
	public GroupStruct[] getSubGroups(String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getSubGroups(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				GroupStruct[] subGroups = dbGroupOp.getSubGroups(groupName, tenantId);
				dLog.prn(2, "getSubGroups(): Completed");
				return subGroups;
			} catch (SQLException e) {
				String methodName = "getSubGroups: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}

		}
	}

	/**
	 * Returns DBGroupOperations.getNonLocalGroups, which takes no tenant argument. Failures use
	 * code 14708.
	 */
	public GroupStruct[] getNonLocalGroups() throws DbOperationFailed {
		dLog.prn(2, "getNonLocalGroups(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				GroupStruct[] groupsList = dbGroupOp.getNonLocalGroups();
				dLog.prn(2, "getNonLocalGroups(): Completed");
				return groupsList;
			} catch (SQLException e) {
				String methodName = "getNonLocalGroups: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}

		}
	}

	/**
	 * Returns every application struct from a constructor-built DbWorkflowApplication. Failures
	 * use code 14708.
	 */
	public WorkflowApplicationStruct[] getAllApplications() throws DbOperationFailed {
		dLog.prn(2, "getAllApplications(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getAllApplications(): Completed");
				return dbWorkflowApplication.getAll();
			} catch (SQLException e) {
				String methodName = "getAllApplications: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	/**
	 * Returns DbWorkflowApplication.getApplicationForTenant for one tenant. Its log lines reuse
	 * the getAllApplications text.
	 */
	public WorkflowApplicationStruct[] getAllApplicationsForTenant(long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getAllApplications(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getAllApplications(): Completed");
				return dbWorkflowApplication.getApplicationForTenant(tenantId);
			} catch (SQLException e) {
				String methodName = "getAllApplications: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	/**
	 * Inserts an application through DbWorkflowApplication.create. Failures use code 14708, like
	 * the reads.
	 */
	public void createApplication(WorkflowApplicationStruct wfAppStruct) throws DbOperationFailed {
		dLog.prn(2, "createApplication(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dbWorkflowApplication.create(wfAppStruct);
				break;
			} catch (SQLException e) {
				String methodName = "createApplication: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
		dLog.prn(2, "createApplication(): Completed");
	}

	/**
	 * Sets an application's state by container id through DbWorkflowApplication.updateState.
	 * Failures use code 14708.
	 */
	public void updateApplicationState(long applicaitonContainerId, int newState) throws DbOperationFailed {
		dLog.prn(2, "updateApplicationState(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dbWorkflowApplication.updateState(applicaitonContainerId, newState);
				break;
			} catch (SQLException e) {
				String methodName = "updateApplicationState: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
		dLog.prn(2, "updateApplicationState(): Completed");
	}

	/**
	 * Deletes an application by container id. Failures use code 14708.
	 */
	public void deleteApplication(long applicaitonContainerId) throws DbOperationFailed {
		dLog.prn(2, "deleteApplication(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dbWorkflowApplication.delete(applicaitonContainerId);
				break;
			} catch (SQLException e) {
				String methodName = "deleteApplication: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
		dLog.prn(2, "deleteApplication(): Completed");
	}

	/**
	 * Returns the int state from DbWorkflowApplication.getApplicationState for a container id.
	 * Failures use code 14708.
	 */
	public int getApplicationState(long applicaitonContainerId) throws DbOperationFailed {
		dLog.prn(2, "getApplicationState(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getApplicationState(): Completed");
				return dbWorkflowApplication.getApplicationState(applicaitonContainerId);
			} catch (SQLException e) {
				String methodName = "getApplicationState: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
			dLog.prn(2, "getApplicationState(): Completed");
		}
	}

	/**
	 * Returns the tenant id from DbWorkflowApplication.getTenantIdForApplications. Failures use
	 * code 14708.
	 */
	public long getTenantIdForApplications(long applicaitonContainerId) throws DbOperationFailed {
		dLog.prn(2, "getTenantId(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getApplicationState(): Completed");
				return dbWorkflowApplication.getTenantIdForApplications(applicaitonContainerId);
			} catch (SQLException e) {
				String methodName = "getApplicationState: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	/**
	 * Returns the container id that DbWorkflowApplication.getId finds for an application id and
	 * tenant. Failures use code 14708.
	 */
	public long getApplicationContainerId(String applicaitonId, long tenantID) throws DbOperationFailed {
		dLog.prn(2, "getApplicationContainerId(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getApplicationContainerId(): Completed");
				return dbWorkflowApplication.getId(applicaitonId, tenantID);
			} catch (SQLException e) {
				String methodName = "getApplicationContainerId: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	/**
	 * Passes exceptLocal to DbIBPMProperties.getNamingProviderUrls and returns its array. Failures
	 * use code 14708.
	 */
	public String[] getNamingProviderUrls(String exceptLocal) throws DbOperationFailed {
		dLog.prn(2, "getNamingProviderUrls(): Started");
		DbIBPMProperties ibpmProps = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getNamingProviderUrls(): Completed");
				return ibpmProps.getNamingProviderUrls(exceptLocal);
			} catch (SQLException e) {
				String methodName = "getNamingProviderUrls: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	/**
	 * Records one entry per node id with the given state for an application through
	 * DbApplicationErrorNodes.create. Failures use code 14705.
	 */
	public void createApplicationNodeError(long applicaitonContainerId, String [] nodeIds, int newState) throws DbOperationFailed {
		dLog.prn(2, "createApplicationNodeError(): Started");
		DbApplicationErrorNodes  dbAppErrNodes = new DbApplicationErrorNodes(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dbAppErrNodes.create(applicaitonContainerId, nodeIds, newState);
				break;
			} catch (SQLException e) {
				String methodName = "createApplicationNodeError: ";
				curCount++;
				handleSQLException(curCount, methodName, 14705, e);
			}
		}
		dLog.prn(2, "createApplicationNodeError(): Completed");
	}




  /**
   * Returns the node names from DbApplicationErrorNodes.entryAlreadyExists for a container and
   * target state. Failures use code 14708.
   */
  public String[] applicationNodeErrorExists(long applicationContainerId,int _targetState) throws DbOperationFailed
  {
    dLog.prn(2, "applicationNodeErrorExists(): Started");
    DbApplicationErrorNodes ape = new DbApplicationErrorNodes(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
        dLog.prn(2, "applicationNodeErrorExists(): Completed");
        String[] nodeNames = ape.entryAlreadyExists(applicationContainerId,_targetState);
        return nodeNames;
      }
      catch (SQLException ex)
      {
        String msg = "applicationNodeErrorExists: ";
        i++;
        handleSQLException(i, msg,14708, ex);

      }
    }
  }//method

  /**
   * Returns the count from DbApplicationErrorNodes.delete for a container, node name and flag.
   * Failures use code 14707.
   */
  public int deleteApplicationNodeError(long applicationContainerId,String nodeName,boolean flag) throws DbOperationFailed
  {
    dLog.prn(2, "deleteApplicationNodeError(): Started");
    DbApplicationErrorNodes ape = new DbApplicationErrorNodes(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
        dLog.prn(2, "deleteApplicationNodeError(): Completed");
        int delete = ape.delete(applicationContainerId,nodeName,flag);
        return delete;
      }
      catch (SQLException ex)
      {
        String msg = "deleteApplicationNodeError: ";
        i++;
        handleSQLException(i, msg,14707, ex);

      }
    }
  }//method

  /**
  * Create record to register a new active user
  */
   public void createActiveUser(long clientId, byte[] data, String serverName, long tenantId) throws DbOperationFailed
  {
    // A single attempt that passes attempt number 0 to handleSQLException, so a deadlock is
    // reported as 14701 with retry number 0. Other failures use code 11013.
    dLog.prn(2, "createActiveUser(): Started");
        DbActiveUser dbActiveUser = new DbActiveUser(_stmtHandlerFactory.createStatementHandler());
        try 
        {
          dbActiveUser.create(clientId, data, serverName, tenantId);
        } 
        catch(SQLException e) 
        {
            String tmpstr = "createActiveUser: ";
            handleSQLException(0, tmpstr, 11013, e);
        }
        dLog.prn(2, "createActiveUser(): Completed");
  }

  /**
  * Delete active user records for a server node
  */
  public void deleteActiveUserForServerNode(String serverNode) throws DbOperationFailed
  {
    // A single attempt like createActiveUser: it removes active-user rows for one server node.
    // Failures use code 11017, or 14701 with retry number 0 for a deadlock.
    dLog.prn(2, "deleteActiveUserForServerNode(): Started");
        DbActiveUser dbActiveUser = new DbActiveUser(_stmtHandlerFactory.createStatementHandler());
        try 
        {
          dbActiveUser.deleteForServerNode(serverNode);
        } 
        catch(SQLException e) 
        {
            String tmpstr = "deleteActiveUserForServerNode: ";
            handleSQLException(0, tmpstr, 11017, e);
        }
        dLog.prn(2, "deleteActiveUserForServerNode(): Completed");
  }
  
  /**
   * The empty starting map is replaced by the executor's result. A SQLException becomes 10075
   * directly, with no log entry and no deadlock marking.
   */
  public Map getUDADataForAllProcessInstances(long pIIds[], long ownerContainerId) throws DbOperationFailed
  {
    dLog.prn(2, "getUDADataForAllProcessInstances(): Started");
    Map resultMap = new HashMap();
    final BatchQueryExecutor bQueryExecutor = new BatchQueryExecutor(_stmtHandlerFactory.createStatementHandler());
     try{
        resultMap = bQueryExecutor.getUDADataForAllProcessInstances(pIIds, ownerContainerId);
    } catch (SQLException e) {
          throw new DbOperationFailed(10075, e);
    }
    dLog.prn(2, "getUDADataForAllProcessInstances(): Completed");
    return resultMap;
  }
  
  /**
   * Same as getUDADataForAllProcessInstances, with an owner name passed to the executor as well.
   */
  public Map getUDADataForProcessInstancesForOwner(long pIIds[], String ownerName, long ownerContainerId) throws DbOperationFailed
  {
    dLog.prn(2, "getUDADataForProcessInstancesForOwner(): Started");
    Map resultMap = new HashMap();
    final BatchQueryExecutor bQueryExecutor = new BatchQueryExecutor(_stmtHandlerFactory.createStatementHandler());
     try{
        resultMap = bQueryExecutor.getUDADataForProcessInstancesForOwner(pIIds, ownerName, ownerContainerId);
    } catch (SQLException e) {
          throw new DbOperationFailed(10075, e);
    }
    dLog.prn(2, "getUDADataForProcessInstancesForOwner(): Completed");
    return resultMap;
  }
  
  /**
   * Returns the map from BatchQueryExecutor.getChoicesForWorkItems for the work item ids and
   * container. A SQLException becomes 10627 directly.
   */
  public Map getChoicesForWorkItems(long[] workItemIds, long ownerContainerId) throws DbOperationFailed
  {
    dLog.prn(2, "getChoicesForWorkItems(): Started");
    Map resultMap = new HashMap();
    final BatchQueryExecutor bQueryExecutor = new BatchQueryExecutor(_stmtHandlerFactory.createStatementHandler());
     try{
        resultMap = bQueryExecutor.getChoicesForWorkItems(workItemIds, ownerContainerId);
    } catch (SQLException e) {
          throw new DbOperationFailed(10627, e);
    }
    dLog.prn(2, "getChoicesForWorkItems(): Completed");
    return resultMap;
  }

  /**
   * Sets a new priority for the work items of one activity instance through DbWorkItem. Failures
   * use code 10434.
   */
  public void updateWorkitemPriorityForActivityInstance(long activityInstanceId, int newPriority) throws DbOperationFailed
  {
    dLog.prn(2, "updateWorkitemPriorityForActivityInstance(): Started");

    final DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());


    int noOfTries = 0;


    while (true)
    {
      try
      {
        dbWorkItem.updateWorkitemPriorityForActivityInstance(activityInstanceId, newPriority);
  
        dLog.prn(2, "updateWorkitemPriorityForActivityInstance(): Completed");
  
        return;
      }
      catch (SQLException ex)
      {
        String msg = "updateWorkitemPriorityForActivityInstance: ";

        handleSQLException(++noOfTries, msg, 10434, ex);
      }
    }
  }

    /**
     * Passes the activity id and name to DbWorkItem.updateWorkitemNameForActivity. Its log and
     * error text reuse the priority method's name.
     */
    public void updateWorkitemNameForActivity(long nodeActivityId, String name) throws DbOperationFailed
  {
    dLog.prn(2, "updateWorkitemPriorityForActivityInstance(): Started");

    final DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());


    int noOfTries = 0;


    while (true)
    {
      try
      {
        dbWorkItem.updateWorkitemNameForActivity(nodeActivityId, name);
  
        dLog.prn(2, "updateWorkitemPriorityForActivityInstance(): Completed");
  
        return;
      }
      catch (SQLException ex)
      {
        String msg = "updateWorkitemPriorityForActivityInstance: ";

        handleSQLException(++noOfTries, msg, 10434, ex);
      }
    }
  }

    
  /**
   * Returns the long from DbAnalyticEventMessage.getOldestEventMessageStoredDate. A Date is built
   * from it only for the log line.
   */
  public long getOldestAnalyticEventMessageStoredDate() throws DbOperationFailed 
  {
    dLog.prn(2, "getOldestAnalyticEventMessageStoredDate(): Started");
    long earliest_date = 0;
    DbAnalyticEventMessage dbEventMessage = new DbAnalyticEventMessage(_stmtHandlerFactory.createStatementHandler());
    
    int i = 0;
    
    while (true) {
      try {
        earliest_date = dbEventMessage.getOldestEventMessageStoredDate();
        Date dt = new Date(earliest_date);
        dLog.prn(2, "getOldestAnalyticEventMessageStoredDate(): Completed: result: "+dt.toString()+" ("+earliest_date+")");        
        return earliest_date;
       }
      catch (SQLException ex) 
      {
        String msg = "getOldestAnalyticEventMessageStoredDate: ";
        i++;
        handleSQLException(i, msg, 14708, ex);
      }
    }
  }

  /**
   * Inserts an analytic event message. Both of its log lines say Started. Failures use code 14705.
   */
  public void createAnalyticEventMessage(AnalyticEventMessageStruct messageStruct) throws DbOperationFailed
  {
    DbAnalyticEventMessage dbEventMessage = new DbAnalyticEventMessage(_stmtHandlerFactory.createStatementHandler());
    dLog.prn(2, "createAnalyticEventMessage(): Started");
    int i = 0;
    while (true)
    {
      try
      {
        dbEventMessage.create(messageStruct);
        dLog.prn(2, "createAnalyticEventMessage(): Started");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "createAnalyticEventMessage: ";
        i++;
        handleSQLException(i, msg, 14705, ex);

      }
    }
  }

  /**
   * The comment struct is concatenated into the start log, and the row is written through
   * DbComment.createComment. Failures use code 10434.
   */
  public void createComment(CommentStruct comment) throws DbOperationFailed
  {
    dLog.prn(2, "createComment(comment "+comment+"): Started");
    DbComment dbcomment = new DbComment(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
        dbcomment.createComment(comment);
        dLog.prn(2, "createComment(): Completed");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "createComment: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * Returns the comments that DbComment.getComments gives for the scope value. Failures use code
   * 14708.
   */
  public CommentStruct[] getComments(long scope) throws DbOperationFailed
  {
    dLog.prn(2, "getComments(consumerId"+scope+"): Started");
    DbComment dbcomment = new DbComment(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
          CommentStruct commentStruct[] =dbcomment.getComments(scope);
          dLog.prn(2, "getComments(): Completed");
          return commentStruct;
      }
      catch (SQLException ex)
      {
        String msg = "getComments: ";
        i++;
        handleSQLException(i, msg, 14708, ex);
      }
    }
  }

  /**
   * Removes the comment described by the struct through DbComment.deleteComment. Failures use code
   * 14708.
   */
  public void deleteComment(CommentStruct comment) throws DbOperationFailed
  {
    dLog.prn(2, "deleteComment(comment"+comment+"): " + "Started");
    DbComment dbcomment = new DbComment(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
          dbcomment.deleteComment(comment);
          dLog.prn(2, "deleteComment(): Completed");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "deleteComment: ";
        i++;
        handleSQLException(i, msg, 14708, ex);
      }
    }
  }

  /**
   * Returns every comment for one process instance from DbComment.getAllComments. Failures use
   * code 14708.
   */
  public CommentStruct[] getAllComments(long piId) throws DbOperationFailed
  {
    dLog.prn(2, "getAllComments(piId"+piId+"): " + "Started");
    DbComment dbcomment = new DbComment(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
          CommentStruct commentStruct[] =dbcomment.getAllComments(piId);
          dLog.prn(2, "getAllComments(): Completed");
          return commentStruct;
      }
      catch (SQLException ex)
      {
        String msg = "getAllComments: ";
        i++;
        handleSQLException(i, msg, 14708, ex);
      }
    }
  }
  
  /**
   * Returns the single property value from DbIBPMProperties.getProperty for a tenant and name.
   * Failures use code 14709.
   */
  public String getIBPMProperty(long tenantId, String propName) throws DbOperationFailed
  {
    dLog.prn(2, "getIBPMProperty(): Started");
    DbIBPMProperties dbIBPMProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
        String val = dbIBPMProperties.getProperty(tenantId, propName);
        dLog.prn(2, "getIBPMProperty(): Completed");
        return val;
      }
      catch (SQLException ex)
      {
        String msg = "getIBPMProperty: ";
        i++;
        handleSQLException(i, msg, 14709, ex);
      }
    }
  }
  
  /**
   * Stores one property, flagged as a system property when IBPMInternalProperties recognises the
   * name. Failures use code 10434.
   */
  public void updateIBPMProperty(long tenantId, String propName, String newValue) throws DbOperationFailed
  {
    dLog.prn(2, "updateIBPMProperty(): Started");
    final DbIBPMProperties dbIBPMProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    int isSystem = 0;
    // The flag is set once before the loop and passed as 1 or 0 to updateProperty.
    if(IBPMInternalProperties.isInternalProperties(propName)) {
      isSystem = 1;
    }
    while (true)
    {
      try
      {
        dbIBPMProperties.updateProperty(tenantId, propName, newValue, isSystem);
        dLog.prn(2, "updateIBPMProperty(): Completed");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "updateIBPMProperty: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * Inserts a user profile cache entry through the factory-made DbUserProfileCache. Failures use
   * code 10434, as in every profile cache method here.
   */
  public void createUserProfileCache(UsersProfileStruct up) throws DbOperationFailed 
  {
    dLog.prn(2, "createUserProfileCache(): Started");
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        dbUserProfileCache.create(up);
        dLog.prn(2, "createUserProfileCache(): Completed");
        return;
      } catch (SQLException ex) {
        String msg = "createUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }

  }

  /**
   * Writes a profile cache entry through DbUserProfileCache.update. Failures use code 10434.
   */
  public void updateUserProfileCache(UsersProfileStruct up) throws DbOperationFailed {
    dLog.prn(2, "updateUserProfileCache(): Started");
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        dbUserProfileCache.update(up);
        dLog.prn(2, "updateUserProfileCache(): Completed");
        return;
      } catch (SQLException ex) {
        String msg = "updateUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }

  }

  /**
   * Removes every cache entry of one tenant through deleteForTenant. Failures use code 10434.
   */
  public void deleteUserProfileCacheForTenant(long tenantId) throws DbOperationFailed {
    dLog.prn(2, "deleteUserProfileCacheForTenant(): Started");
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        dbUserProfileCache.deleteForTenant(tenantId);
        dLog.prn(2, "deleteUserProfileCacheForTenant(): Completed");
        return;
      } catch (SQLException ex) {
        String msg = "deleteUserProfileCacheForTenant: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * Removes the cache entry of one user in one tenant. Failures use code 10434.
   */
  public void deleteUserProfileCache(long tenantId, String user) throws DbOperationFailed {
    dLog.prn(2, "deleteUserProfileCache(): Started");
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        dbUserProfileCache.delete(tenantId, user);
        dLog.prn(2, "deleteUserProfileCache(): Completed");
        return;
      } catch (SQLException ex) {
        String msg = "deleteUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * Returns the cached profile for a tenant and user as the helper gives it. Failures use code
   * 10434.
   */
  public UsersProfileStruct getUserProfileCache(long tenantId, String user) throws DbOperationFailed 
  {
    dLog.prn(2, "getUserProfileCache(): Started");
    UsersProfileStruct up = null;
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        up = dbUserProfileCache.get(tenantId, user);
        dLog.prn(2, "getUserProfileCache(): Completed");
        return up;
      } catch (SQLException ex) {
        String msg = "getUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }

  }

  /**
   * Returns the values of one attribute in a user's cached profile from getAttributeValues.
   * Failures use code 10434.
   */
  public String[] getAttributeValuesFormUserProfileCache(long tenantId, String user, String attrName) throws DbOperationFailed 
  {
    dLog.prn(2, "getAttributeValuesFormUserProfileCache(): Started");
    String[] upAttrValues = null;
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        upAttrValues = dbUserProfileCache.getAttributeValues(tenantId, user,attrName);
        dLog.prn(2, "getAttributeValuesFormUserProfileCache(): Completed");
        return upAttrValues;
      } catch (SQLException ex) {
        String msg = "getAttributeValuesFormUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * Returns the user names whose cached attribute matches the value, as
   * DbUserProfileCache.findUsers gives them. Failures use code 10434.
   */
  public String[] findUsersFormUserProfileCache(long tenantId, String attrName, String attrValue) throws DbOperationFailed {
    dLog.prn(2, "findUsersFormUserProfileCache(): Started");
    String[] upFoundedUsers = null;
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        upFoundedUsers = dbUserProfileCache.findUsers(tenantId, attrName, attrValue);
        dLog.prn(2, "findUsersFormUserProfileCache(): Completed");
        return upFoundedUsers;
      } catch (SQLException ex) {
        String msg = "findUsersFormUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * Reads a tenant by name; it logs the start but returns without a completion line. Failures use
   * code 14708, with the tenant name in the message.
   */
  public TenantStruct getTenant(String tenantName) throws DbOperationFailed 
  {
    dLog.prn(2, "getTenant("+tenantName+"): Started");

    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    TenantStruct tenant = null;
    int i = 0;

    while (true)
    {
      try
      {
        tenant = dbTenant.get(tenantName);
        return tenant;
      }
      catch (SQLException ex)
      {
        String msg = "getTenant( "+tenantName+")";
        i++;
        handleSQLException(i, msg, 14708, ex);
    }
    }
  }

  /**
   * Reads a tenant by numeric id; the error message carries that id. Failures use code 14708.
   */
  public TenantStruct getTenant(long tenantId) throws DbOperationFailed 
  {
    dLog.prn(2, "getTenant("+tenantId+"): Started");

    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    TenantStruct tenant = null;
    int i = 0;

    while (true)
    {
      try
      {
        tenant = dbTenant.get(tenantId);
        return tenant;
      }
      catch (SQLException ex)
      {
        String msg = "getTenant( "+tenantId+")";
        i++;
        handleSQLException(i, msg, 14708, ex);
    }
    }

  }
  
  /**
   * Calls DbTenant.getAll with false, whereas getAllActiveTenants passes true. Failures use code
   * 14708.
   */
  @Override
  public TenantStruct[] getAllTenants() throws DbOperationFailed {
    dLog.prn(2, "getAllTenants(): Started");

    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    TenantStruct tenants[] = null;
    int i = 0;

    while (true) {
      try {
        tenants = dbTenant.getAll(false);
        dLog.prn(2, "getAllTenants(): Completed");
        return tenants;
      } catch (SQLException ex) {
        String msg = "getAllTenants(): ";
        i++;
        handleSQLException(i, msg, 14708, ex);
      }
    }
  }

  /**
   * Inserts a tenant struct through the factory-made DbTenant. Failures use code 14705.
   */
  public void createTenant(TenantStruct tenantStruct) throws DbOperationFailed 
  {
    dLog.prn(2, "createTenant(): Started");
    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    int i = 0;

    while (true)
    {
      try
      {
        dbTenant.create(tenantStruct);
        dLog.prn(2, "createTenant(): Completed");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "createTenant: ";
        i++;
        handleSQLException(i, msg, 14705, ex);
      }
    }
  }

  /**
   * Inserts the whole property array in one DbIBPMProperties.create call. Failures use code 14705.
   */
  public void createIBPMProperty(IBPMPropStruct[] ibpmProperties) throws DbOperationFailed 
  {
    dLog.prn(2, "createIBPMProperty(): Started");
    DbIBPMProperties dbIbpmProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
    int i = 0;

    while (true)
    {
      try
      {
        dbIbpmProperties.create(ibpmProperties);
        dLog.prn(2, "createIBPMProperty(): Completed");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "createIBPMProperty: ";
        i++;
        handleSQLException(i, msg, 14705, ex);
      }
    }

  }




  /**
   * In this family the completed flag replaces return or break. Because handleSQLException throws,
   * the loop still runs once. Deletes the tenant by id; failures use code 14707.
   */
  public void deleteTenant(long oldTenantId)
    throws DbOperationFailed {
    dLog.prn(2, "deleteTenant(" + oldTenantId + "): Started");
    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
        dbTenant.delete(oldTenantId);
        completed = true;
      } catch (SQLException e) {
        String procInfo = "deleteTenant(" + oldTenantId + "): ";
        count += 1;
        handleSQLException(count, procInfo, 14707, e);
      }
    }
    dLog.prn(2, "deleteTenant(): Completed");
  }


  /**
   * Writes the tenant struct through DbTenant.update; the struct's string form appears in the log
   * and the error message. Failures use code 14706.
   */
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


  /**
   * Writes only through DbTenant.updateState. Failures use code 14706.
   */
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
   * Removes the work items of an activity instance that match the state through
   * DbWorkItem.deleteWorkItems(long, int). Failures use code 14707.
   */
  public void deleteWorkItems(long actInstId, int state)
    throws DbOperationFailed {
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
   * Passes false as the third argument of DbWorkflowApplication.get; the case-insensitive variant
   * below passes true. Failures use code 14708.
   */
  public WorkflowApplicationStruct getWFApplicationStruct(String appId, long tenantId)
    throws DbOperationFailed {
    dLog.prn(2, "getWFApplicationStruct(" + appId + "," + tenantId + "): Started");
    DbWorkflowApplication dbWorkflowApplication = new DbWorkflowApplication(
      _stmtHandlerFactory.createStatementHandler());
    WorkflowApplicationStruct wfAppStr = null;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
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


  /**
   * Same lookup as getWFApplicationStruct, but with true as the third argument of
   * DbWorkflowApplication.get.
   */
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
   * Removes work items of a process instance that match the state through
   * deleteWorkItemsForProcessInstance. Failures use code 14707.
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
   * Passes all seven arguments unchanged to BatchQueryExecutor.getTeamWorkStatus and returns its
   * array. Unlike the other executor methods, this one goes through handleSQLException with code
   * 14708.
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
   * Renames an application by container id through DbWorkflowApplication.updateName. Failures use
   * code 14708.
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
   * Sets a new owner for an application through DbWorkflowApplication.updateOwner. Failures use
   * code 14708.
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


  /**
   * Returns the definition id from DbProcessDefinition.getSystemProcDefIdByAppContainerId. The -1
   * start value is never returned, because a failure throws instead.
   */
  public long getSystemProcDefIdByAppContainerId(long subApplicationId)
    throws DbOperationFailed {
    dLog.prn(2, "getSystemProcDefIdByAppId(): Started");
    DbProcessDefinition dbProcDef = DbObjectFactory.getDbProcessDefinition(
      _stmtHandlerFactory.createStatementHandler());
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
   * Returns the arrow instances that DbProcessInstance.getAdditionalArrowInstances gives for the
   * process instance struct. Failures use code 14708.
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



  /**
   * Calls DbTenant.getAll with true, the counterpart of getAllTenants, though it logs under that
   * method's name. Failures use code 14708.
   */
  @Override
  public TenantStruct[] getAllActiveTenants() throws DbOperationFailed {
    dLog.prn(2, "getAllTenants(): Started");
    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    TenantStruct[] allTenants = null;
    boolean completed = false;
    int count = 0;
    while (!completed) {
      try {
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
   * Returns the activity instances that DbProcessInstance.getAdditionalDynamicActivities gives for
   * the struct. Failures use code 14708.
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
      String procInfo = "getAdditionalDynamicActivity: ";
      count += 1;
      handleSQLException(count, procInfo, 14708, e);
    }
  }

  dLog.prn(2, "getAdditionalDynamicActivities(): Completed");
  return ais;
}

  /**
   * A single attempt with attempt number 0: it inserts the message through DbEmailMessage.create.
   * Failures use code 14705, or 14701 with retry number 0 for a deadlock.
   */
  @Override
  public void createEmailMessage(EmailMessageStruct ems) throws DbOperationFailed {
    dLog.prn(2, "createEmailMessage(): Started");
    DbEmailMessage dbem = new DbEmailMessage(
        _stmtHandlerFactory.createStatementHandler());
    try {
      dbem.create(ems);
    } catch (SQLException e) {
      String procInfo = "createEmailMessage: ";
      handleSQLException(0, procInfo, 14705, e);
    }
    dLog.prn(2, "createEmailMessage(): Completed");
  }


  /**
   * Returns the boolean from DbEmailMessage.isMessageExists; false is only its starting value.
   * Failures use code 10434.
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
        handleSQLException(count, procInfo, 10434, e);
      }
    }
    dLog.prn(2, "isMessageExists(): Completed");
	return result;
  }

  /**
   * Passes tenantId and timeStamp unchanged to DbEmailMessage.delete. Failures use code 14707.
   */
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
   * Tenant-scoped variant of getHistoryByState: states, tenantId and iCount go to
   * getByStateForTenant. Failures use code 14708.
   */
  public HistoryStruct[] getHistoryByStateForTenant(int[] states, long tenantId, int iCount) throws DbOperationFailed {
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
   * Inserts the whole timer array in one DbApplicationTimerInstance call. Failures use code 14705.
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
   * Returns the application timers in the given states. Failures use code 14708.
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
   * Same as getAppTimerInstanceByState, restricted to one application id, which is also written to
   * the log.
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
   * Reads one application timer by id through DbApplicationTimerInstance.get. Failures use code
   * 14708.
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
   * Deletes one application timer by id. Failures use code 14707.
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
   * Writes one application timer struct. Failures use code 10434.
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
   * Writes the whole timer array in one updateApplicationTimerInstances call. Failures use code
   * 10434.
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
   * Passes the failed and new server names to updateUnhandledAppTimerInstances. Failures use code
   * 10434.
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
   * Removes the timers of one application through deleteForApp. Failures use code 14707.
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
