/*
 * Migrates the MSSQL ServerTimerDefinition table from separate description and timerData columns
 * to one data column holding a serialized Hashtable. The static upgrade method drives every step
 * over one Connection: build a temp table, drop the two stored procedures, copy the old rows
 * across, drop and recreate the table, recreate the procedures, then reinsert each saved row
 * through createServerTimerDefinition and drop the temp table. The order matters because rows must
 * be copied before the old table is dropped, and the new procedure must exist before rows are
 * reinserted. The class sets no transaction boundaries, so what a failure partway through leaves
 * behind depends on the connection's commit mode.
 */
package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ServerTimerDefinitionStruct;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
* Helper class to upgrade the ServerTimerDefinition table to the format
* that keeps description and timer data in a serialized data column.
*/
public class DbUpgradeServerTimerDefinition
{
	/**
	 * Mirrors the old column layout so that backupOldData can copy rows with one INSERT ...
	 * SELECT. The udId, udnLabel and udnLongDescription types must already exist in the database.
	 */
	public void createTempTable() throws SQLException
	{
		dLog.prn(2, "createTempTable(): Started");

		StringBuffer	sql = new StringBuffer(512);
		sql.append("CREATE TABLE ");
		sql.append(tempTable);
		sql.append("  ( ");
		sql.append("    [timerId]       [udId] NOT NULL , ");
		sql.append("    [serverId]      [udId] NOT NULL , ");
		sql.append("    [label]         [udnLabel] NOT NULL , ");
		sql.append("    [description]   [udnLongDescription] NULL , ");
		sql.append("    [timerData]     [ntext] NULL , ");
		sql.append("    PRIMARY KEY  CLUSTERED  ");
		sql.append("    ( ");
		sql.append("    [timerId] ");
		sql.append("    ) ");
		sql.append("  ) ");

		Statement	stmt = null;
		try {
			stmt = connection.createStatement();
			stmt.execute(sql.toString());
		} finally {
			if( stmt != null ) {
				stmt.close();
			}
		}

		dLog.prn(2, "createTempTable(): Completed");
	}

	/**
	 * Copies every old row in a single statement. Naming the columns on both sides makes the copy
	 * independent of the old table's column order. It must run after createTempTable and before
	 * dropOldTable.
	 */
	public void backupOldData() throws SQLException
	{
		dLog.prn(2, "backupOldData(): Started");
		StringBuffer	sql		= new StringBuffer(512);

		sql.append("INSERT INTO ");
		sql.append(tempTable);
		sql.append("  ( ");
		sql.append("    timerId, serverId, label, description, timerData ");
		sql.append("  ) ");

		sql.append(" SELECT ");
		sql.append("    timerId, serverId, label, description, timerData ");
		sql.append(" FROM  ");
		sql.append("    ServerTimerDefinition");

		Statement		stmt	= null;
		try {
			stmt = connection.createStatement();
			stmt.execute(sql.toString());
		} finally {
			if( stmt != null ) {
				stmt.close();
			}
		}

		dLog.prn(2, "backupOldData(): Completed");
	}

	/**
	 * From here on, the old rows exist only in the temp table.
	 */
	public void dropOldTable() throws SQLException
	{
		dLog.prn(2, "dropOldTable(): Started");
		StringBuffer	sql		= new StringBuffer(512);
		sql.append("DROP TABLE ServerTimerDefinition");
		Statement		stmt = null;
		try {
			stmt = connection.createStatement();
			stmt.execute(sql.toString());
		} finally {
			if( stmt != null ) {
				stmt.close();
			}
		}

		dLog.prn(2, "dropOldTable(): Completed");
	}

	/**
	 * description and timerData are replaced by the udObject data column, which
	 * createData_NewFormat fills with serialized bytes. serverId becomes nullable here.
	 */
	public void createNewTable() throws SQLException
	{
		dLog.prn(2, "createNewTable(): Started");
		StringBuffer	sql	= new StringBuffer(512);

		sql.append("CREATE TABLE [dbo].[ServerTimerDefinition] ");
		sql.append("  ( ");
		sql.append("    [timerId]           [udId]      NOT NULL , ");
		sql.append("    [serverId]          [udId]      NULL , ");
		sql.append("    [label]             [udnLabel]  NOT NULL , ");
		sql.append("    [data]              [udObject]  NULL ,");
		sql.append("    PRIMARY KEY  CLUSTERED ");
		sql.append("    ( ");
		sql.append("        [timerId] ");
		sql.append("    ) ");
		sql.append("  )");

		Statement	stmt = null;
		try {
			stmt = connection.createStatement();
			stmt.execute(sql.toString());
		} finally {
			if( stmt != null ) {
				stmt.close();
			}
		}

		dLog.prn(2, "createNewTable(): Completed");
	}

	/**
	 * Rows move one at a time: all ids are read first, then each id gets its own select and its
	 * own procedure call.
	 */
	public void upgradeData() throws SQLException
	{
		dLog.prn(2, "upgradeData(): Started");

		// Copy each backed-up row into the new table format
		ServerTimerDefinitionStruct ads;

		// Collecting the ids into an array first means their result set is closed before any
		// inserts start on the same connection.
		Long[] dataIds = getOldDataIds();
		for( int i = 0; i < dataIds.length; i++)
		{
			ads = getData_OldFormat(dataIds[i]);
			createData_NewFormat(ads);
		}

		dLog.prn(2, "upgradeData(): Completed");
	}

	/**
	 * The ascending order makes the new table's rows be inserted in timerId order.
	 */
	private Long[] getOldDataIds() throws SQLException
	{
		dLog.prn(2, "getOldDataIds(): Started");

		StringBuffer	sql	= new StringBuffer(512);

		sql.append("SELECT timerId FROM ");
		sql.append(tempTable);
		sql.append(" ORDER BY timerId ASC");

		Vector		vids	= new Vector();

		Statement	stmt	= null;
		ResultSet	rs		= null;
		try
		{
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql.toString());

			while(rs.next())
			{
				// getLong returns 0 for SQL NULL, but timerId is NOT NULL in the temp table, so
				// every id is real.
				Long id = new Long(rs.getLong("timerId"));
				vids.add(id);
			}
		}
		finally
		{
			if( rs != null )
			{
				rs.close();
			}
			if( stmt != null )
			{
				stmt.close();
			}
		}
		Long[] timerIds = new Long[vids.size()];
		vids.copyInto(timerIds);

		dLog.prn(2, "getOldDataIds(): Completed");

		return timerIds;
	}

	/**
	 * timerId is the temp table's primary key, so the loop sees at most one row. If there is no
	 * row, the struct comes back with its default field values.
	 */
	private ServerTimerDefinitionStruct getData_OldFormat(long timerId) throws SQLException
	{
		dLog.prn(2, "getData_OldFormat("+timerId+"): Started");

		ServerTimerDefinitionStruct stds = new ServerTimerDefinitionStruct();
		Statement				stmt = null;
		ResultSet				rs = null;

		try
		{
			stmt = connection.createStatement();
			StringBuffer sqlString = new StringBuffer("SELECT * FROM ");
			sqlString.append(tempTable);
			sqlString.append(" WHERE timerId = ");
			sqlString.append(timerId);
			rs = stmt.executeQuery(sqlString.toString());
			while(rs.next())
			{
				stds.timerDefinitionId	= rs.getLong("timerId");
				stds.serverId			= rs.getLong("serverId");
				stds.label				= rs.getString("label");
				stds.description		= rs.getString("description");
				// Null text becomes "", so the length() checks in createData_NewFormat never see
				// null.
				if( stds.description == null )
				{
					stds.description = new String("");
				}
				stds.timerData			= rs.getString("timerData");
				if( stds.timerData == null )
				{
					stds.timerData = new String("");
				}
			}
		}
		finally
		{
			if( rs != null )
			{
				rs.close();
			}
			if( stmt != null )
			{
				stmt.close();
			}
		}

		dLog.prn(2, "getData_OldFormat(): Completed");
		return stds;
	}

	/**
	 * Both keys are always put. Empty values are stored as "" rather than left out, because
	 * Hashtable rejects null values.
	 */
	private void createData_NewFormat(ServerTimerDefinitionStruct serverTimerDef) throws SQLException
	{
		dLog.prn(2, "createData_NewFormat("+serverTimerDef.timerDefinitionId+"): " +
			"Started");

		CallableStatement		stmt = null;
		try
		{
			Hashtable hashtableIn = new Hashtable();
			if( serverTimerDef.description.length() > 0 )
			{
				hashtableIn.put("description", serverTimerDef.description);
			}
			else
			{
				hashtableIn.put("description", new String(""));
			}
			if( serverTimerDef.timerData.length() > 0 )
			{
				hashtableIn.put("timerData", serverTimerDef.timerData);
			}
			else
			{
				hashtableIn.put("timerData", new String(""));
			}

			// The procedure comes from upgradeProcedures, with parameters in the order timerId,
			// serverId, label, data.
			stmt = connection.prepareCall("{call createServerTimerDefinition(?, ?, ?, ?)}");

			// hashtableToBytes can throw IOException. That exception is caught below, so every
			// caller of upgrade deals only with SQLException.
			stmt.setBytes(4, DbUtilities.hashtableToBytes(hashtableIn));

			stmt.setLong(1, serverTimerDef.timerDefinitionId);
			stmt.setLong(2, serverTimerDef.serverId);
			stmt.setString(3, serverTimerDef.label);
			stmt.executeUpdate();
		}
		catch (IOException e)
		{
			dLog.prnEx(e, "createData_NewFormat: ");
			// Only the message is carried into the SQLException. The stack trace survives only in
			// the prnEx log entry.
			throw new SQLException(e.getMessage());
		}
		finally
		{
			if( stmt != null )
			{
				stmt.close();
			}
		}

		dLog.prn(2, "createData_NewFormat(): Completed");
	}

	/**
	 * This is the last step, run only after every saved row has been reinserted.
	 */
	public void dropTempTable() throws SQLException
	{
		dLog.prn(2, "dropTempTable(): Started");

		StringBuffer	sql		= new StringBuffer(512);
		sql.append("DROP TABLE ");
		sql.append(tempTable);
		Statement		stmt = null;
		try
		{
			stmt = connection.createStatement();
			stmt.execute(sql.toString());
		}
		finally
		{
			if( stmt != null )
			{
				stmt.close();
			}
		}

		dLog.prn(2, "dropTempTable(): Completed");
	}

	/**
	 * Both drops share one Statement. If the first drop fails, the second is not attempted and the
	 * SQLException propagates, so both procedures must exist beforehand.
	 */
	public void dropProcedures() throws SQLException
	{
		dLog.prn(2, "dropProcedures(): Started");

		StringBuffer	sql		= new StringBuffer(512);
		Statement		stmt	= null;

		try
		{
			sql.append("drop procedure createServerTimerDefinition");
			stmt = connection.createStatement();
			stmt.execute(sql.toString());

			sql = new StringBuffer(512);
			sql.append("drop procedure updateServerTimerDefinition");
			stmt.execute(sql.toString());
		}
		finally
		{
			if( stmt != null )
			{
				stmt.close();
			}
		}

		dLog.prn(2, "dropProcedures(): Completed");
	}

	public void upgradeProcedures() throws SQLException
	{
		dLog.prn(2, "upgradeProcedures(): Started");

		StringBuffer	sql		= new StringBuffer(512);
		Statement		stmt	= null;

		try
		{
			sql.append("CREATE procedure createServerTimerDefinition( ");
			sql.append("    @timerId udId, @serverId udId, @label udnLabel, @data udObject) ");
			sql.append(" As  ");
			sql.append("    INSERT into ServerTimerDefinition values ( ");
			sql.append("    @timerId, @serverId, @label, @data)");

			stmt = connection.createStatement();
			stmt.execute(sql.toString());

			sql = new StringBuffer(512);
			sql.append("CREATE procedure updateServerTimerDefinition( ");
			sql.append("    @timerId udId, @serverId udId, @label udnLabel, @data udObject) ");
			sql.append(" As  ");
			sql.append("    update ServerTimerDefinition set ");
			sql.append("        serverId = @serverId, ");
			sql.append("        label = @label, ");
			sql.append("        data = @data ");
			sql.append("    where timerId = @timerId");
			stmt.execute(sql.toString());
		}
		finally
		{
			if( stmt != null )
			{
				stmt.close();
			}
		}

		dLog.prn(2, "upgradeProcedures(): Completed");
	}

	/**
	 * Being static synchronized, concurrent calls in this JVM run one after another on the class
	 * lock. A fresh instance holds the connection for the run.
	 */
	public static synchronized void upgrade(Connection conn) throws SQLException
	{
		dLog.prn(2, "upgrade(): Started");
		DbUpgradeServerTimerDefinition db = new DbUpgradeServerTimerDefinition(conn);

		// 1. Create temp ServerTimerDefinition table
		db.createTempTable();

		// 2. Drop stored procedures
		db.dropProcedures();

		// 3. Backup the old ServerTimerDefinition table into the temp table
		db.backupOldData();

		// 4. Drop old ServerTimerDefinition table and create the new table and procedures
		db.dropOldTable();

		// The new table has to exist before its procedures are recreated and before upgradeData
		// inserts through them.
		db.createNewTable();

		db.upgradeProcedures();

		// 5. Convert the backed-up rows into the new format
		db.upgradeData();

		// 6. Remove temp ServerTimerDefinition table
		db.dropTempTable();

		dLog.prn(2, "upgrade(): Completed");
	}

	public DbUpgradeServerTimerDefinition(Connection conn)
	{
		dLog.prn(2, "DbUpgradeServerTimerDefinition(): Inside Constructor");
		connection = conn;
	}

	/**
	 * The name is fixed. A temp table left over from an interrupted run makes createTempTable fail
	 * on the next attempt.
	 */
	private final String tempTable = "ServerTimerDefinition_tmp";

	private Connection connection = null;

	/**
	 * A single static logger is shared by all instances and by the static upgrade entry point.
	 */
	private static DebugLog dLog = new DebugLog("DbUpgradeServerTimerDefinition");
}
