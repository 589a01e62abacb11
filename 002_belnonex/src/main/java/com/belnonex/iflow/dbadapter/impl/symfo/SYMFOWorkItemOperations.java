/*
 * Records an operation code by an operator on an activity instance as one WorkItemOperations row,
 * through the statement handler inherited from DbWorkItemOperations. create sets the insert, binds
 * the activity instance id, the operator, a lower-cased copy of the operator and the operation,
 * executes, and closes the statement in a finally block.
 */
package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.impl.DbWorkItemOperations;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.SQLException;

/**
 * SYMFOWorkItemOperations class implementation for SYMFOWARE.
 * 
 */
public class SYMFOWorkItemOperations extends DbWorkItemOperations {
	private static DebugLog dLog = new DebugLog("SYMFOWorkItemOperations");
	
    private static final String SQL_CREATE = 
		   "INSERT INTO WorkItemOperations (activityInstanceId, operator, operatorLower, operation) VALUES (?, ?, ?, ?)";

	/**
	 * WorkItemOperations db implementation constructor for SYMFOWARE
	 * @param stmtHandler A SQL Statement handler for using in updates, selects
	 */
	public SYMFOWorkItemOperations(StatementHandler stmtHandler) {
		super(stmtHandler);
		dLog.prn(2, "SYMFOWorkItemOperations(): Inside Constructor");
	}

	/**
	 * Creates an entry in the WorkItemOperations table. 
	 */		
	public void create(long activityInstanceId, String operator, long operation) throws SQLException {
		dLog.prn(2, new StringBuffer().append("create(activityInstanceId = ").append(activityInstanceId).
				append(" operator = ").append(operator).append(" + operation  = ").append(operation).append(")").toString());
		_stmtHandler.setStatement(SQL_CREATE);
		try {
			_stmtHandler.setLong(1, activityInstanceId);
			_stmtHandler.setString(2, operator);
			// Only the lower-cased column gets an empty string on null; column 2 receives the null
			// operator as is.
			if(operator==null) {
				_stmtHandler.setString(3, "");
			}
			else {
				_stmtHandler.setString(3, operator.toLowerCase());
			}
			_stmtHandler.setLong(4, operation);
			_stmtHandler.executeUpdate();
		} finally {
			// Closed even when a bind or the insert throws, so the handler does not keep this
			// statement open.
			_stmtHandler.closeStatement();
		}
	}

}
