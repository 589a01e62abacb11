package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Supplies methods to manage the ApplicationTimer table. 
 */

public class DbApplicationTimerInstance
{
	public DebugLog dLog;
	private static final String SQL_GET = "SELECT applicationContainerId, label, data, realTimeInMillis, lastTimeInMillis, isHandled, serverName FROM ApplicationTimer where timerInstanceId = ?";  

	/**
	 * Ends with a space so the WHERE clauses appended below join correctly. Without filters it
	 * selects every timer.
	 */
	private static final String SQL_GET_BY_STATE = "SELECT timerInstanceId, applicationContainerId, label, data, realTimeInMillis, lastTimeInMillis, isHandled, serverName FROM ApplicationTimer ";

	private static final String SQL_CREATE = "INSERT INTO ApplicationTimer " + 
		"(timerInstanceId, applicationContainerId, label, data, realTimeInMillis, lastTimeInMillis, isHandled, serverName) " + 
		"VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";

	private static final String SQL_UPDATE = "UPDATE ApplicationTimer SET " + 
		"realTimeInMillis = ?, lastTimeInMillis = ?, isHandled = ?, data = ?, serverName = ? WHERE timerInstanceId = ? ";

	private static final String SQL_UPDATE_UNHANDLED_TIMER_EVENTS = "UPDATE ApplicationTimer SET " +
		"serverName = ? WHERE serverName = ? AND isHandled IN (0)";

	private static final String SQL_DELETE = "DELETE FROM ApplicationTimer WHERE timerInstanceId = ?";

    private static final String SQL_DELETE_FOR_APP = "DELETE FROM ApplicationTimer WHERE applicationContainerId = ?";

	/**
	 * Table, id column and LOB column are resolved once for ApplicationTimer and describe the BLOB
	 * rows passed to setBlob.
	 */
	private static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.ApplicationTimer);
	private static final String idColumnName = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.ApplicationTimer);
	private static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.ApplicationTimer);

	private StatementHandler _stmtHandler = null;

	/**
	 * Constructor
	 * @param stmtHandler
	 */
	public DbApplicationTimerInstance(StatementHandler stmtHandler)
	{
		dLog = new DebugLog("DbApplicationTimerInstance");
		_stmtHandler = stmtHandler;
	}

	/**
	 * Creates one or more new TIMER instances in the DB.
	 * Autocommit is not set to false, and locks are therefore obtained, used, and released
	 * per line.
	 * @param timerInstances	Array containing the details to write to the DB
	 * @throws SQLException
	 */
	public void createApplicationTimerInstances(TimerInstanceStruct[] timerInstances) throws SQLException
	{
		dLog.prn(2, "createApplicationTimerInstances(): started");
		
		// The insert is prepared once. Each iteration rebinds all eight parameters and passes the
		// row to executeBatchSQL. An empty array still prepares and closes the statement without
		// writing anything.
		_stmtHandler.setStatement(SQL_CREATE);
		DataTransferObject _data = null;

		try
		{
			// One DataTransferObject serves the whole call and gains one row per timer, in array
			// order, before that timer's parameters are bound.
			_data = new DataTransferObject(tableName);
			for (int i = 0; i < timerInstances.length; i++)
			{
				TimerInstanceStruct timerInstance = timerInstances[i];
				_data.setColumnDetails(idColumnName, java.sql.Types.NUMERIC, timerInstance.getTimerInstanceId() + "" );
				_data.setLOBDetails( lobColumnName, java.sql.Types.BLOB, timerInstance.getEventData());
				_data.addRow();
				_stmtHandler.setLong( 1, timerInstance.getTimerInstanceId());
				_stmtHandler.setLong( 2, timerInstance.getAppContId());
				_stmtHandler.setString( 3, timerInstance.getLabel());				
				_stmtHandler.setBlob( 4, _data );
				_stmtHandler.setLong( 5, timerInstance.getRealTimeInMillis());                
				_stmtHandler.setLong( 6, timerInstance.getLastExpiryTime());
				_stmtHandler.setInt( 7, timerInstance.getIsHandled() );
				// The local server name is always stored, whatever the struct holds, so new timers
				// belong to this server.
				_stmtHandler.setString(8, BaseSystemEnvironment.vServerName);

				_stmtHandler.executeBatchSQL(true);
      }
		  // Reached only if every row was handed over. An exception skips it and goes straight to
		  // closeStatement.
		  _stmtHandler.clearBatchSQL(true);
		}
		finally
		{
			_stmtHandler.closeStatement();
            _data = null;
		}
	}


	/**
	 * Returns an object of type TimerInstanceStruct containing the details of a TIMER instance
	 * @param timerId	timerId for instance to retrieve
	 * @return	object of TimerInstanceStruct
	 * @throws SQLException
	 */
	public TimerInstanceStruct get(long timerId ) throws SQLException
	{
		dLog.prn(2, "get(" + timerId + ")");

		_stmtHandler.setStatement(SQL_GET);
		// A lookup that finds no row returns this empty struct, never null.
		TimerInstanceStruct tis = new TimerInstanceStruct();
		ResultSet rs = null;
		try
		{
			_stmtHandler.setLong(1,timerId);
			rs = _stmtHandler.executeQuery();

			while(rs.next())
			{
				// Only ApplicationTimer columns are read; the other fields get placeholder values.
				// Times are read as strings and parsed, so a null time column raises
				// NumberFormatException. If several rows matched, the last one wins.
				tis = new TimerInstanceStruct(timerId, -1, Long.parseLong(rs.getString("realTimeInMillis")),
					-1, 3, "", 3, _stmtHandler.getBlob(rs, "data"), -1, "", rs.getInt("isHandled"), null, -1, null, -1, -1, rs.getString("serverName"), rs.getLong("applicationContainerId"), rs.getString("label"), Long.parseLong(rs.getString("lastTimeInMillis")));
			}

		}
		finally
		{
			if (rs != null) rs.close();
  		    _stmtHandler.closeStatement();
		}
		return tis;
	}

	/**
	 * Returns a list of Appliction Timer instances corresponding to the input TimerStates
     * @param states Int array of timer states
	 * @return	array of TimerInstanceStruct
	 * @throws SQLException
	 */
	public TimerInstanceStruct[] getAppTimerInstanceByState(int[] states)
		throws SQLException
	{
		dLog.prn(2, "getAppTimerInstanceByState(states)");
		TimerInstanceStruct[] appTimers = null;
		ResultSet rs = null;
		Vector tis = new Vector();
		StringBuffer sqlString = new StringBuffer(SQL_GET_BY_STATE);
		boolean filterByServer = false;

		try
		{
			// If clustered enabled then check serverName
			if (_stmtHandler.getUsageContext().isServerInCluster())
			{
				sqlString.append("WHERE serverName = ? ");
				filterByServer = true;
			}

            // Add states?
            if (states != null && states.length > 0)
            {
                // The where clause might already have been assigned. If so add this as extra criteria
                if (sqlString.indexOf("WHERE") != -1)
                {
                    // Example: clustered with states {0, 1} gives "... WHERE serverName = ? And
                    // isHandled in (0,1) ".
                    sqlString.append(" And isHandled in (");
                }
                else
                {
                    // A null or empty states array adds no isHandled filter, so a server outside a
                    // cluster gets every timer.
                    sqlString.append("WHERE isHandled in (");
                }
                // Add value for each state
                for (int i = 0; i < states.length; i++)
                {
                    // States are ints, so they are written directly into the SQL without binding.
                    sqlString.append(states[i]);
                
                    if (i < states.length - 1)
                    {
                        sqlString.append(",");
                    }
                }
                sqlString.append(") ");
            }

            
			
            _stmtHandler.setStatement(sqlString.toString());
			if (filterByServer)
			{
				_stmtHandler.setString(1, BaseSystemEnvironment.vServerName);
			}
			rs = _stmtHandler.executeQuery();

			TimerInstanceStruct appTimer = null;
			
			while(rs.next())
			{
				appTimer = new TimerInstanceStruct(
					rs.getLong("timerInstanceId"),		// timerId
					-1,									// rIFlowInstanceId
					rs.getLong("realTimeInMillis"),		// realTimeInMillis
					-1,										// realTimeAbs
					3,										// chronoUnits
					"",									// rTInterval
					3,										// chronoIntervalUnits
					_stmtHandler.getBlob(rs, "data"),	// eventData
					-1,										// lastNode
					"",									// callbackName
					rs.getInt("isHandled"),				// isHandled
					null,									// targetUser
					-1,										// numRepeats
					null,									// repeatCount
					-1,										// calculatedTime
					-1,										// currentTime
					rs.getString("serverName"),			// serverName
					rs.getLong("applicationContainerId"),// applicationContainerId
					rs.getString("label"),				// label
					rs.getLong("lastTimeInMillis"));	//lastExpiryTime
				
				tis.add(appTimer);
            }

 		}
		finally
		{
			if (rs != null) rs.close();
		    _stmtHandler.closeStatement();
		}

		// An empty array, never null, when nothing matches.
		appTimers = new TimerInstanceStruct[tis.size()];
		tis.copyInto(appTimers);

		return appTimers;
	}

    
	/**
	 * Returns a list of Appliction Timer instances corresponding to the input TimerStates
     * @param states Int array of timer states
	 * @param appContId Application container id
	 * @return	array of TimerInstanceStruct
	 * @throws SQLException
	 */
	public TimerInstanceStruct[] getAppTimerInstanceByStateForApp(int[] states, long appContId)
		throws SQLException
	{
		dLog.prn(2, "getAppTimerInstanceByStateForApp(states" + appContId + ")");
		TimerInstanceStruct[] appTimers = null;
		ResultSet rs = null;
		Vector tis = new Vector();
		StringBuffer sqlString = new StringBuffer(SQL_GET_BY_STATE);

		try
		{
            // Add states?
            if (states != null && states.length > 0)
            {
                // Add states selection
                sqlString.append("WHERE isHandled in (");

                // Add value for each state
                for (int i = 0; i < states.length; i++)
                {
                    sqlString.append(states[i]);
                
                    if (i < states.length - 1)
                    {
                        sqlString.append(",");
                    }
                }
                sqlString.append(") ");
            }

            // The where clause might already have been assigned. If so add this as extra criteria
            if (sqlString.indexOf("WHERE") != -1)
            {
                // Example: states {0, 1} and container 42 give "... WHERE isHandled in (0,1) AND
                // applicationContainerId = 42"; with no states the result is "... WHERE
                // applicationContainerId = 42". The container id is a long and is inlined as a
                // literal. Unlike getAppTimerInstanceByState, there is no server filter, even in a
                // cluster.
                sqlString.append("AND applicationContainerId = " + appContId);
            }
            else
            {
                sqlString.append("WHERE applicationContainerId = " + appContId);
            }
            
            _stmtHandler.setStatement(sqlString.toString());
			rs = _stmtHandler.executeQuery();

			TimerInstanceStruct appTimer = null;
			
			while(rs.next())
			{
				appTimer = new TimerInstanceStruct(
					rs.getLong("timerInstanceId"),		// timerId
					-1,									// rIFlowInstanceId
					rs.getLong("realTimeInMillis"),		// realTimeInMillis
					-1,										// realTimeAbs
					3,										// chronoUnits
					"",									// rTInterval
					3,										// chronoIntervalUnits
					_stmtHandler.getBlob(rs, "data"),	// eventData
					-1,										// lastNode
					"",									// callbackName
					rs.getInt("isHandled"),				// isHandled
					null,									// targetUser
					-1,										// numRepeats
					null,									// repeatCount
					-1,										// calculatedTime
					-1,										// currentTime
					rs.getString("serverName"),			// serverName
					rs.getLong("applicationContainerId"),// applicationContainerId
					rs.getString("label"),				// label
					rs.getLong("lastTimeInMillis"));	//lastExpiryTime
				
				tis.add(appTimer);
            }

 		}
		finally
		{
			if (rs != null) rs.close();
  		    _stmtHandler.closeStatement();
		}

		appTimers = new TimerInstanceStruct[tis.size()];
		tis.copyInto(appTimers);

		return appTimers;
	}

	/**
	 * Updates a TIMER instance
	 * @param timerInstance	object of type TimerInstanceStruct with details to update
	 * @throws SQLException
	 */
	public void updateApplicationTimerInstance(TimerInstanceStruct timerInstance) throws SQLException
	{
		dLog.prn(2, "updateApplicationTimerInstance()");
		TimerInstanceStruct[] timerInstances = new TimerInstanceStruct[1];
		timerInstances[0] = timerInstance;
		updateApplicationTimerInstances(timerInstances);
	}

	/**
	 * Updates a list of TIMER instances
	 * Autocommit is not set to false, and locks are therefore obtained, used, and released
	 * per line.
	 * @param timerInstances	array of TimerInstanceStruct
	 * @throws SQLException
	 */
	public void updateApplicationTimerInstances(TimerInstanceStruct[] timerInstances) throws SQLException
	{
		// An empty array returns before any statement is prepared; a null array throws
		// NullPointerException.
		if (timerInstances.length <= 0)
			return;

		// UPDATE ApplicationTimer SET realTimeInMillis = ?, lastTimeInMillis = ?, isHandled = ?,
        //   data = ?, serverName = ? WHERE timerInstanceId = ?
		
        _stmtHandler.setStatement(SQL_UPDATE);
		DataTransferObject _data = new DataTransferObject(tableName);

		try
		{
			for (int i = 0; i < timerInstances.length; i++)
			{
				// The same DataTransferObject gains one row per timer. The id moves to the last
				// parameter because it is the WHERE key.
				_data.setColumnDetails(idColumnName, java.sql.Types.NUMERIC, timerInstances[i].getTimerInstanceId() + "");
				_data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, timerInstances[i].getEventData());
				_data.addRow();
				
                _stmtHandler.setLong(1, timerInstances[i].getRealTimeInMillis());                
				_stmtHandler.setLong(2, timerInstances[i].getLastExpiryTime());
				_stmtHandler.setInt(3, timerInstances[i].getIsHandled() );
				_stmtHandler.setBlob(4, _data );
				// Updating also reassigns the timer to this server, overwriting the stored server
				// name.
				_stmtHandler.setString(5, BaseSystemEnvironment.vServerName );				
				_stmtHandler.setLong(6, timerInstances[i].getTimerInstanceId());

				_stmtHandler.executeBatchSQL(true);
			}
			_stmtHandler.clearBatchSQL(true);
		}
		finally
		{
			_stmtHandler.closeStatement();
            _data = null;
        }
	}

	/**
	 * Updates unhandled TIMER instances using a new server name
	 * @param failedServer	name of failed server
	 * @param newServer		new server name used for updates
	 * @throws SQLException
	 */
	public void updateUnhandledAppTimerInstances(String failedServer, String newServer) throws SQLException
	{
		dLog.prn(2, "updateUnhandledAppTimerInstances()");
		// Only rows whose isHandled is 0 move to the new server; handled timers keep the failed
		// server's name.
		_stmtHandler.setStatement(SQL_UPDATE_UNHANDLED_TIMER_EVENTS);

		try
		{
			_stmtHandler.setString(1, newServer);
			_stmtHandler.setString(2, failedServer);

			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}
	
	/**
	 * Deletes a timer instance with a timerId given
	 * @param timerId	timerId of the timer to delete
	 * @throws SQLException
	 */
	public void delete(long timerId) throws SQLException
	{
		dLog.prn(2, "delete(" + timerId + ")");
		_stmtHandler.setStatement(SQL_DELETE);
		try
		{
			_stmtHandler.setLong(1, timerId);

			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}



    /**
     * Delete all the timers for an application
     * @param appContId
     * @throws SQLException
     */
    public void deleteForApp(long appContId) throws SQLException
	{
		dLog.prn(2, "delete(" + appContId + ")");
		// Removes every timer of the container, whatever its isHandled value or server.
		_stmtHandler.setStatement(SQL_DELETE_FOR_APP);
		try
		{
			_stmtHandler.setLong(1, appContId);

			_stmtHandler.executeUpdate();
		}
		finally
		{
            _stmtHandler.closeStatement();
		}
}
    
}
