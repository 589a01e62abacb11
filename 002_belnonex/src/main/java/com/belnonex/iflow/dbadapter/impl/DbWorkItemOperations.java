package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemOperationsStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Performs the database operations for the WorkItemOperations table.
 *
 *
 */
public class DbWorkItemOperations
{
/* DebugLog for this class. */
private static DebugLog dLog = new DebugLog("DbWorkItemOperations");


/* StatementHandler for accessing db. */
protected StatementHandler _stmtHandler = null;
/**
 * Constructor - initialize with StatementHandler object.
 * @param stmtHandler StatementHandler
 */
public DbWorkItemOperations(StatementHandler stmtHandler)
{
	
	_stmtHandler = stmtHandler;
	
}

/* SQL statements */
private static final String SQL_GET_OPERATION_STRUCT_BY_ACTIVITY_INST_ID =
	"SELECT operator, operation FROM WorkItemOperations WHERE activityInstanceId = ?";
/**
 * Compares operator case-insensitively, so the caller binds the operator already lower-cased.
 */
private static final String SQL_GET_OPERATION_BY_ACTIVITY_INST_ID_RESP =
	"SELECT operation FROM WorkItemOperations WHERE activityInstanceId = ? AND lower(operator) = ?";
/**
 * The same lookup for the database branch chosen in get(long, String), comparing against the
 * operatorLower column instead of lower(operator).
 */
private static final String SYMFO_SQL_GET_OPERATION_BY_ACTIVITY_INST_ID_RESP =
	"SELECT operation FROM WorkItemOperations WHERE activityInstanceId = ? AND operatorLower = ?";
private static final String SQL_CREATE =
	"INSERT INTO WorkItemOperations (activityInstanceId, operator, operation)" +
	" VALUES (?, ?, ?)";

/**
 * These statements end at the operation column. deleteByOperation and deleteByUserOperation append
 * " = n" or " IN (...)" before use.
 */
private static final String SQL_DELETE_BY_ACTIVITY_INST_ID_OPERATION =
        "DELETE FROM WorkItemOperations WHERE activityInstanceId = ? AND operation";
private static final String SQL_DELETE_BY_ACTIVITY_INST_ID_RESPONSIBLE_OPERATION =
        "DELETE FROM WorkItemOperations WHERE activityInstanceId = ? AND lower(operator) = ? AND operation";
private static final String SYMFO_SQL_DELETE_BY_ACTIVITY_INST_ID_RESPONSIBLE_OPERATION =
        "DELETE FROM WorkItemOperations WHERE activityInstanceId = ? AND operatorLower = ? AND operation";
	
private static final String SQL_DELETE_FOR_AI =
	"DELETE FROM WorkItemOperations WHERE activityInstanceId = ?";

/**
 * This function is used to retrieve all allowed WorkItem operations for a particular activityInstanceId
 *
 * @param activityInstanceId task identifier
 * @throws SQLException any database related exceptions will be thrown.
 */
public WorkItemOperationsStruct[] get(long activityInstanceId) throws SQLException {

	dLog.prn(2, "get(activityInstanceId = "+activityInstanceId+")");
	WorkItemOperationsStruct wioStruct[] = null;
    Vector tmpVector = new Vector();
	ResultSet rs = null;

	_stmtHandler.setStatement(SQL_GET_OPERATION_STRUCT_BY_ACTIVITY_INST_ID);
	try
	{
		_stmtHandler.setLong(1, activityInstanceId);
		rs = _stmtHandler.executeQuery();
		while (rs.next())
		{
			WorkItemOperationsStruct wios = new WorkItemOperationsStruct();
			wios.activityInstanceId = activityInstanceId;
			wios.operation = rs.getLong("operation");
			wios.responsible = rs.getString("operator");
			tmpVector.add(wios);
		}

		// The array is sized to the rows read, so no matching rows gives an empty array rather
		// than null.
		int tmpVectorSize = tmpVector.size();
		wioStruct = new WorkItemOperationsStruct[tmpVectorSize];
		for (int i = 0; i < tmpVectorSize; i++) {
			wioStruct[i] = (WorkItemOperationsStruct) tmpVector.elementAt(i);
		}
	}
	finally
	{
		if (rs != null)
			rs.close();
		_stmtHandler.closeStatement();
	}
	return wioStruct;
}

/**
 * This function is used to retrieve a single allowed WorkItem operation for a particular activityInstanceId and operator
 *
 * @param activityInstanceId task identifier
 * @param operator identifier of user/role
 * @throws SQLException any database related exceptions will be thrown.
 */
public long get(long activityInstanceId, String operator) throws SQLException {

	dLog.prn(2, "get(activityInstanceId = "+activityInstanceId+" operator = "+operator+")");
	ResultSet rs = null;
	long operation = 0;

        // When the database name contains this marker, the statement compares against
        // operatorLower; otherwise it uses lower(operator). Both take the lower-cased operator
        // bound below.
        if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
          _stmtHandler.setStatement(SYMFO_SQL_GET_OPERATION_BY_ACTIVITY_INST_ID_RESP);
        else
          _stmtHandler.setStatement(SQL_GET_OPERATION_BY_ACTIVITY_INST_ID_RESP);
	try
	{
		_stmtHandler.setLong(1, activityInstanceId);
		// operator must not be null. It is lower-cased to match either form of the stored
		// operator.
		_stmtHandler.setString(2, operator.toLowerCase());
		rs = _stmtHandler.executeQuery();
		// Only the first matching row is read; 0 is returned when no row exists.
		if (rs.next())
		{
			operation = rs.getLong("operation");
		}
	}
	finally
	{
		if (rs != null)
			rs.close();
		_stmtHandler.closeStatement();
	}
	return operation;
}
/**
 * This function is used to add a single allowed WorkItem operation for a particular activityInstanceId and operator
 *
 * @param activityInstanceId task identifier
 * @param operator identifier of user/role
 * @param operation allowed operation
 * @throws SQLException any database related exceptions will be thrown.
 */
public void create(long activityInstanceId, String operator, long operation) throws SQLException {
	dLog.prn(2, "create(activityInstanceId = "+activityInstanceId+" operator = "+operator+ " + operation  = "+operation+")");
	_stmtHandler.setStatement(SQL_CREATE);
	try
	{
		_stmtHandler.setLong(1, activityInstanceId);
		// The operator is stored with its case as given. Lookups and deletes compare lower-cased
		// forms.
		_stmtHandler.setString(2, operator);
		_stmtHandler.setLong(3, operation);
		_stmtHandler.executeUpdate();
	}
	finally
	{
		_stmtHandler.closeStatement();
	}

}

/**
 * This function is used to delete all WorkItem operations for a particular activityInstanceId and operation
 *
 * @param activityInstanceId task identifier
 * @throws SQLException any database related exceptions will be thrown.
 */
public void deleteByOperation(long activityInstanceId, long[] operations)
	throws SQLException
{
	dLog.prn(2, "deleteByOperation(activityInstanceId = "+activityInstanceId+")");
	StringBuffer sqlString = new StringBuffer(SQL_DELETE_BY_ACTIVITY_INST_ID_OPERATION);

        // operations must hold at least one value, since the base statement ends in "AND
        // operation". The values are longs, so only numeric literals are inlined. For example, {3}
        // appends " = 3" and {3, 5, 7} appends " IN (3,5,7)".
        int len = operations.length;
        if (len == 1)
        	sqlString.append(" = " + operations[0]);
        else if (len > 1) {
        	 sqlString.append(" IN (");
        	 for (int i = 0; i < len; i++) {
                  sqlString.append(operations[i]);
                  if (i < (len - 1))
                     sqlString.append(",");
	         }
        	 sqlString.append(")");
        }
	_stmtHandler.setStatement(sqlString.toString());
	try
	{
		_stmtHandler.setLong(1, activityInstanceId);
		_stmtHandler.executeUpdate();
	}
	finally
	{
		_stmtHandler.closeStatement();
	}
}

/**
 * This function is used to delete all WorkItem operations for a particular activityInstanceId, operator and operation
 *
 * @param activityInstanceId task identifier
 * @param operator identifier of user/role
 * @throws SQLException any database related exceptions will be thrown.
 */
public void deleteByUserOperation(long activityInstanceId, String operator, long[] operations)
	throws SQLException
{
	dLog.prn(2, "deleteByUserOperation(activityInstanceId = "+activityInstanceId+" operator = "+operator+")");

	StringBuffer sqlString = null;

        // The operator column follows the same database check as get(long, String).
        if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
          sqlString = new StringBuffer(SYMFO_SQL_DELETE_BY_ACTIVITY_INST_ID_RESPONSIBLE_OPERATION);        
        else
          sqlString = new StringBuffer(SQL_DELETE_BY_ACTIVITY_INST_ID_RESPONSIBLE_OPERATION);        
        // The same suffix rule as deleteByOperation applies: one value gives " = n" and several
        // give " IN (...)"; at least one is needed.
        int len = operations.length;
        if (len == 1)
        	sqlString.append(" = " + operations[0]);
        else if (len > 1) {
        	 sqlString.append(" IN (");
        	 for (int i = 0; i < len; i++) {
                  sqlString.append(operations[i]);
                  if (i < (len - 1))
                     sqlString.append(",");
	         }
        	 sqlString.append(")");
        }
	_stmtHandler.setStatement(sqlString.toString());
	try
	{
		_stmtHandler.setLong(1, activityInstanceId);
		// operator must not be null. It is lower-cased as in get(long, String).
		_stmtHandler.setString(2, operator.toLowerCase());
		_stmtHandler.executeUpdate();
	}
	finally
	{
		_stmtHandler.closeStatement();
	}
}


/**
 * This function is used to delete all WorkItem operations for a particular activityInstanceId
 *
 * @param activityInstanceId task identifier
 * @throws SQLException any database related exceptions will be thrown.
 */
public void deleteForActivityInstance(long activityInstanceId)
	throws SQLException
{
	dLog.prn(2, "deleteForActivityInstance(activityInstanceId = "+activityInstanceId+")");
	_stmtHandler.setStatement(SQL_DELETE_FOR_AI);
	try
	{
		_stmtHandler.setLong(1, activityInstanceId);
		_stmtHandler.executeUpdate();
	}
	finally
	{
		_stmtHandler.closeStatement();
	}
}

}
