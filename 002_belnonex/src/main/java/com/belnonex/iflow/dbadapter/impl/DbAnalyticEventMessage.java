/*
 * Stores analytics event messages as BLOB rows stamped with their stored time, and reports the
 * earliest stored time in the table. Both methods set a statement on the shared StatementHandler
 * and close it in a finally block.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.dbadapter.dataobjects.AnalyticEventMessageStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * DbAnalyticEventMessage manages entries in the
 * AnalyticsEventMsg table in the iFlow database.
 *
 */

public class DbAnalyticEventMessage{

	private static final String SQL_CREATE =
			"INSERT INTO AnalyticsEventMsg (storedTime, EventData) VALUES (?, ?) ";

	private static final String SQL_CREATE_FOR_ORACLE =
			"INSERT INTO AnalyticsEventMsg (sequenceId, storedTime, EventData) VALUES (seq_analytic_event_data.nextval, ?, ?) ";

	private static final String SQL_GET_OLDER_STORED_TIME =
			"SELECT MIN(storedTime) FROM AnalyticsEventMsg";


	private static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.AnalyticEventMessage);
	private static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.AnalyticEventMessage);

	protected StatementHandler _stmtHandler = null;

	public DbAnalyticEventMessage(StatementHandler stmtHandler){
		_stmtHandler = stmtHandler;
	}


	/**
	 * Method to create a AnalyticEventMessage event message.
	 */
	public void create(AnalyticEventMessageStruct eventMessage) throws SQLException{
		// A database name beginning with "Oracle" selects the insert that fills sequenceId from
		// seq_analytic_event_data.nextval. Any other name uses the insert that omits the
		// sequenceId column.
		String dbName = _stmtHandler.getUsageContext().getDbName();
		if(dbName.startsWith("Oracle")){
			_stmtHandler.setStatement(SQL_CREATE_FOR_ORACLE);
		}else{
			_stmtHandler.setStatement(SQL_CREATE);
		}
		DataTransferObject _data = new DataTransferObject(tableName);

		try{
			// storedTime is taken as milliseconds since the epoch, which is what the
			// Timestamp(long) constructor expects.
			Timestamp createdTime = new Timestamp(eventMessage.storedTime);
			_stmtHandler.setTimestamp(1, createdTime);

			// Only LOB details are set on the transfer object; unlike the other tables, no id
			// column is given.
			_data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, eventMessage.eventData);
			_data.addRow();
			_stmtHandler.setBlob(2, _data);

			_stmtHandler.executeUpdate();
		}finally{
			_stmtHandler.closeStatement();
			_data = null;
		}
	}


	public long getOldestEventMessageStoredDate() throws SQLException{
		long time = 0;
		ResultSet rs = null;
		try{
			_stmtHandler.setStatement(SQL_GET_OLDER_STORED_TIME);
			rs = _stmtHandler.executeQuery();
			// MIN over an empty table still returns one row holding NULL, so createdTime is null
			// and 0 is returned; a result of 0 therefore means no messages are stored.
			if(rs.next()){
				Timestamp createdTime = rs.getTimestamp(1);
				if (createdTime != null)
				{
					time = createdTime.getTime();
				}

			}
		}catch(java.lang.Exception ex){
			DbUtilities.catchAndThrowAsSQLException(ex, "DbAnalyticEventMessage.getOldestEventMessageStoredDate");
		}finally{
			if(rs != null){
				rs.close();
			}
			_stmtHandler.closeStatement();
		}
		return time;
	}

}
