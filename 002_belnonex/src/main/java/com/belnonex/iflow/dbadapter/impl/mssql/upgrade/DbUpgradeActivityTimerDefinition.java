/*
 * Migrates the ActivityTimerDefinition table on SQL Server so that the old description and
 * timerData columns are packed into one serialized Hashtable in a data column. In the new table
 * timerId becomes udId and label changes from udnLabelOld NOT NULL to udnLabel NULL. The static
 * upgrade method runs the same fixed sequence as the other upgrade classes: back the rows up into
 * a scratch table, drop and recreate the real table, rebuild the create and update procedures,
 * reinsert each row through createActivityTimerDefinition, and drop the scratch table. Every step
 * uses the single connection field and closes its own Statement.
 */
package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

public class DbUpgradeActivityTimerDefinition 
{
	/**
	 * Scratch table name, shared by the create, backup, read and drop steps.
	 */
	private final String tempTable = "ActivityTimerDefinition_tmp";
	/**
	 * Assigned only in the constructor.
	 */
	private Connection connection = null;
	private static DebugLog dLog = new DebugLog (DbUpgradeActivityTimerDefinition.class.getSimpleName());
	
	/**
	 * Creates the '_tmp' table
	 * 
	 * @throws SQLException
	 */
	public void createTempTable() throws SQLException
	{
		dLog.prn(2, "createTempTable(): Started");
	
        StringBuffer sql = new StringBuffer(512);
        	
        // Uses the old udnLabelOld and udnLongDescriptionOld types so the old rows copy over
        // unchanged, so these types must still exist. timerId is a plain int here and becomes udId
        // in the new table.
        sql.append("CREATE TABLE ").append(tempTable).append("  ( ");
        sql.append("    [timerId]               [int] NOT NULL ,");
        sql.append("    [activityDefinitionId]  [udId] NOT NULL ,");
        sql.append("    [label]                 [udnLabelOld] NOT NULL ,");
        sql.append("    [description]           [udnLongDescriptionOld] NULL ,");
        sql.append("    [timerData]             [ntext] NULL ,"); 
        sql.append("    PRIMARY KEY  CLUSTERED");
        sql.append("    (");
        sql.append("        [timerId]");
        sql.append("    )");
        sql.append("  ) ");
       
        Statement stmt = null;
        try
        {
	        stmt = connection.createStatement();
	        stmt.execute(sql.toString());
        }
        finally
        {
            if (stmt != null)
                stmt.close();
        }
        
        dLog.prn(2, "createTempTable(): Completed");
	}
	
	/**
	 * Stores the original data in the '_tmp' table.
	 * 
	 * @throws SQLException
	 */
	public void backupOldData() throws SQLException
	{
		dLog.prn(2, "backupOldData(): Started");
		
		StringBuffer sql = new StringBuffer(512);
		
		// A single server-side INSERT ... SELECT copies every row before the original table is
		// dropped.
		sql.append("INSERT INTO ").append(tempTable).append("  ( ");
		sql.append("    timerId, activityDefinitionId, label, description, timerData");
        sql.append("  ) ");
		sql.append(" SELECT ");
		sql.append("    timerId, activityDefinitionId, label, description, timerData");
		sql.append(" FROM  ").append("    ActivityTimerDefinition");
        
        Statement stmt = null;
        try
        {
        	stmt = connection.createStatement();
        	stmt.execute(sql.toString());
        }
        finally
        {
            if (stmt != null)
                stmt.close();
        }
		
		dLog.prn(2, "backupOldData(): Completed");
	}
	/**
	 * Deletes the original table.
	 * 
	 * @throws SQLException
	 */
	public void dropOldTable() throws SQLException
	{
		dLog.prn(2, "dropOldTable(): Started");
		
		StringBuffer sql = new StringBuffer(512);
		// From here on the scratch table holds the only copy of the timer rows.
		sql.append("DROP TABLE ActivityTimerDefinition");
		
        Statement stmt = null;
        try
        {
        	stmt = connection.createStatement();
        	stmt.execute(sql.toString());
        }
        finally
        {
            if (stmt != null)
                stmt.close();
        }
		dLog.prn(2, "dropOldTable(): Completed");
	}
	/**
	 * This method creates the new format table
	 * 
	 * @throws SQLException
	 */
	public void createNewTable() throws SQLException
	{
		dLog.prn(2, "createNewTable(): Started");
		
		StringBuffer sql = new StringBuffer(512);
        // Column order must match the positional VALUES list in createActivityTimerDefinition:
        // timerId, activityDefinitionId, label, data.
        sql.append("CREATE TABLE [dbo].[ActivityTimerDefinition] ");
        sql.append("  ( ");
        sql.append("    [timerId]               [udId]      NOT NULL ,");
        sql.append("    [activityDefinitionId]  [udId]      NOT NULL ,");
        sql.append("    [label]                 [udnLabel]  NULL ,");
        sql.append("    [data]                  [udObject]  NULL ,");
        sql.append("    PRIMARY KEY  CLUSTERED");
        sql.append("    (");
        sql.append("        [timerId]");
        sql.append("    )");
        sql.append("  )");
		
        Statement stmt = null;
        try
        {
	        stmt = connection.createStatement();
	        stmt.execute(sql.toString());
        }
        finally
        {
            if (stmt != null)
                stmt.close();
        }
        dLog.prn(2, "createNewTable(): Completed");
	}
	/**
	 * Fetches data from the '_tmp' table and inserts it into the new format New db.
	 * 
	 * @throws SQLException
	 */
	public void upgradeData() throws SQLException
	{
		// Reads each scratch row by id and inserts it through the stored procedure; for example, 2
		// timers cost 1 id query, 2 selects and 2 calls. No ids means no inserts.
		dLog.prn(2, "upgradeData(): Started");
		
		//Get all IDs of old data.
		Long []dataIds = getOldDataIds();
		
		//Fetch old format data and put it into new format data.
		for(int i =0; i < dataIds.length;i++)
		{
			//Create old instance
			ActivityTimerDefinitionStruct ads = getData_OldFormat(dataIds[i].longValue());
		
			//Create new instance.
			createData_NewFormat(ads);
		}
		
		dLog.prn(2, "upgradeData(): Completed");
	}
	/**
	 * Gets all the timer Ids from the '_tmp' table.
	 * 
	 * @return the timer Ids in ascending order
	 * @throws SQLException
	 */
	private Long[] getOldDataIds() throws SQLException
	{
		dLog.prn(2, "getOldDataIds(): Started");
		
        StringBuffer sql = new StringBuffer(512);
        // Ascending order reinserts the timers in primary-key order.
        sql.append("SELECT timerId FROM ").append(tempTable).append(" ORDER BY timerId ASC");
       
        Vector vids = new Vector();
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
	        stmt = connection.createStatement();
	        rs = stmt.executeQuery(sql.toString());
	
	        while (rs.next())
	        {
	        	Long id = new Long(rs.getLong("timerId"));
	        	vids.add(id);
	        }
        }        
        finally
        {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
       
        }
        
        // The array length equals the number of rows read, so it is zero-length for an empty
        // table.
        Long []timerIds = new Long[vids.size()];
        vids.copyInto(timerIds);
    
		dLog.prn(2, "getOldDataIds(): Completed");
		return timerIds;
	}
	/**
	 * It gets data from the old format table.
	 * 
	 * @param timerId
	 * @return the timer definition read from the '_tmp' table
	 * @throws SQLException
	 */
	private ActivityTimerDefinitionStruct getData_OldFormat(long timerId) throws SQLException
	{
		dLog.prn(2, "getData_OldFormat(" + timerId + "): Started");
		
		ActivityTimerDefinitionStruct atds = new ActivityTimerDefinitionStruct();
		
		Statement stmt = null;
		ResultSet rs = null;
		
        try 
        {        
        	stmt = connection.createStatement();

    		// make the constant substitutions for this select statement
    		StringBuffer sqlString = new StringBuffer("SELECT * FROM ");
    		sqlString.append(tempTable);
    		sqlString.append(" WHERE timerId = ");
    		// timerId is appended as a number from getOldDataIds.
    		sqlString.append(timerId);

    		// execute the query
    		rs = stmt.executeQuery(sqlString.toString());
            
        	//While ... step through table row by row
        	while(rs.next())
        	{
        		// timerId is the primary key, so at most one row matches, and the id is taken from
        		// the row itself.
        		atds.timerDefinitionId = rs.getLong("timerId");
        		atds.activityDefinitionId = rs.getLong("activityDefinitionId");
        		// The label is passed through as read; the old column is NOT NULL, while the new
        		// one accepts NULL.
        		atds.label = rs.getString("label");
        		
        		atds.description = rs.getString("description");
        		// NULL description or timerData becomes an empty string because
        		// java.util.Hashtable rejects null values, and both go into the Hashtable in
        		// createData_NewFormat.
        		if (atds.description == null)
        			atds.description = new String("");	
        		atds.timerData = rs.getString("timerData");
        		if (atds.timerData == null)
        			atds.timerData = new String("");	
        	}
        }
        finally
        {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
        }
		
		dLog.prn(2, "getData_OldFormat(): Completed");
		return atds;
	}
	
	/**
	 * It creates data in the new format.
	 * 
	 * @param actTimerDef
	 * @throws SQLException
	 */
	private void createData_NewFormat(ActivityTimerDefinitionStruct actTimerDef) throws SQLException
	{
		dLog.prn(2, "createData_NewFormat(" + actTimerDef.timerDefinitionId + "): " +
				"Started");
		
        CallableStatement stmt = null;
        try
        {
        	// Parameter order here matches the table's column order.
        	stmt = connection.prepareCall("{call createActivityTimerDefinition(?, ?, ?, ?)}");

        	stmt.setLong(1, actTimerDef.timerDefinitionId);
        	stmt.setLong(2, actTimerDef.activityDefinitionId);
        	stmt.setString(3, actTimerDef.label);
        	
        	Hashtable hashtableIn = new Hashtable();
        	hashtableIn.put("description", actTimerDef.description);
        	hashtableIn.put("timerData", actTimerDef.timerData);
        	
        	// Both text fields travel as one byte array; the new table has no separate description
        	// or timerData column.
        	stmt.setBytes(4, DbUtilities.hashtableToBytes(hashtableIn)); //data
        	
        	stmt.executeUpdate();
        }
        catch(IOException e)
        {
        	dLog.prnEx(e, "createData_NewFormat: ");
        	// Only an IOException is wrapped here; SQLExceptions from binding or the call reach
        	// the caller unchanged.
        	throw new SQLException(e.getMessage());
        }
        finally
        {
            if (stmt != null)
                stmt.close();
        }
        dLog.prn(2, "createData_NewFormat(): Completed");
	}
	
	/**
	 * It drops the '_tmp' temporary database table.
	 * 
	 * @throws SQLException
	 */
	public void dropTempTable() throws SQLException
	{
		dLog.prn(2, "dropTempTable(): Started");
	
        StringBuffer sql = new StringBuffer(512);
        	
        // Removes the last copy of the old-format rows, so it must follow upgradeData.
        sql.append("DROP TABLE ").append(tempTable);
       
        Statement stmt = null;
        try
        {
	        stmt = connection.createStatement();
	        stmt.execute(sql.toString());
        }
        finally
        {
            if (stmt != null)
                stmt.close();
        }
        
        dLog.prn(2, "dropTempTable(): Completed");
	}
	/**
	 * This method will rebuild the Store Procedures which are used to manipulate data for this table.
	 * 
	 * @throws SQLException
	 */
	public void upgradeProcedures() throws SQLException
	{
		dLog.prn(2, "upgradeProcedures(): Started");
		
		StringBuffer sql = new StringBuffer(512);
		Statement stmt = null;
		
		try
		{
			//CreateActivityTimerDefinition procedure
			sql.append("CREATE procedure createActivityTimerDefinition( ");
			sql.append("    @timerId udId, @activityDefinitionId udId, ");
			sql.append("    @label udnLabel, @data udObject)  ");
	        sql.append(" AS  ");
			sql.append("    INSERT INTO ActivityTimerDefinition VALUES ");
			sql.append("    (@timerId, @activityDefinitionId, @label, @data)");
			
			stmt = connection.createStatement();
			// Both procedures are dropped before either is recreated, so a rerun does not fail on
			// an existing name. The guard also covers the first run, when they are absent.
			stmt.execute("IF OBJECT_ID('createActivityTimerDefinition') IS NOT NULL DROP PROCEDURE createActivityTimerDefinition");
			stmt.execute("IF OBJECT_ID('updateActivityTimerDefinition') IS NOT NULL DROP PROCEDURE updateActivityTimerDefinition");
			// Each CREATE PROCEDURE goes in its own execute because SQL Server requires it to open
			// its batch.
			stmt.execute(sql.toString());
			
			sql = new StringBuffer(512);
			
			//UpdateActivityTimerDefinition procedure
			sql.append("CREATE procedure updateActivityTimerDefinition( ");
			// Same parameters and order as the create procedure, with timerId used only in the
			// WHERE clause.
			sql.append("    @timerId udId, @activityDefinitionId udId, ");
			sql.append("    @label udnLabel, @data udObject) ");
			sql.append(" AS  ");
			sql.append("    UPDATE ActivityTimerDefinition set ");
			sql.append("        activityDefinitionId = @activityDefinitionId, ");
			sql.append("        label = @label, ");
			sql.append("        data = @data ");
			sql.append("    where timerId = @timerId");
			
			stmt.execute(sql.toString());
		}
		finally
		{
			if(stmt != null)
				stmt.close();
		}
		
		dLog.prn(2, "upgradeProcedures(): Completed");
	}
	
	/**
	 * Upgrades the ActivityTimerDefinition related database tables.
	 * 
	 * @param conn - Connection to the iFlow database.
	 * @throws SQLException
	 */
	public static synchronized void upgrade(Connection conn) throws SQLException
	{
		// Static synchronized to keep two threads in one JVM from running this class's upgrade
		// together. Order matters: the backup precedes the drop, and the new table and procedures
		// must exist before upgradeData calls createActivityTimerDefinition. A thrown SQLException
		// stops the sequence where it occurs.
		dLog.prn(2, "upgrade(): Started");
		
		DbUpgradeActivityTimerDefinition db = new DbUpgradeActivityTimerDefinition(conn);
		
		db.createTempTable();
		db.backupOldData();
		db.dropOldTable();
		db.createNewTable();
		db.upgradeProcedures();
		db.upgradeData();
		db.dropTempTable();
		
		dLog.prn(2, "upgrade(): Completed");
	}

	/**
	 * Constructor
	 * 
	 * @param conn - Connection object
	 */
	public DbUpgradeActivityTimerDefinition(Connection conn)
	{
		dLog.prn(2, "DbUpgradeActivityTimerDefinition(): Inside Constructor");
		// The connection is stored without a check and used by every step.
		connection = conn;
	}
}
