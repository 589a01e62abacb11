/*
 * Migrates the ActivityInstance table on SQL Server from separate privateData and attachments
 * columns to a single longRaw column that holds both as a serialized Hashtable. The static upgrade
 * method wraps a supplied Connection in an instance and runs the steps in a fixed order. It copies
 * every row into a scratch table, drops the real table and recreates it in the new shape, and
 * rebuilds the insert and update stored procedures. It then reads each scratch row back by id,
 * writes it through createActivityInstance, and finally drops the scratch table. The connection
 * field is the only state the steps share, and each step opens and closes its own Statement.
 */
package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

public class DbUpgradeActivityInstance
{
	/**
	 * Scratch table name, created by createTempTable, filled by backupOldData, read by
	 * getOldDataIds and getData_OldFormat, and removed by dropTempTable.
	 */
	private final String tempTable = "ActivityInstance_tmp";
	/**
	 * Set only by the constructor and used by every step, so all statements run on the caller's
	 * connection.
	 */
	private Connection connection = null;
	private static DebugLog dLog = new DebugLog (DbUpgradeActivityInstance.class.getSimpleName());
	
	/**
	 * Creates the '_tmp' table
	 * 
	 * @throws SQLException
	 */
	public void createTempTable() throws SQLException
	{
		dLog.prn(2, "createTempTable(): Started");
	
        StringBuffer sql = new StringBuffer(512);
        	
        // The scratch table mirrors the old column layout, so backupOldData can copy rows with a
        // plain INSERT ... SELECT. The udId, udCode and udObject user-defined types must already
        // exist in the database.
        sql.append("CREATE TABLE ").append(tempTable).append("  ( ");
        sql.append("    [activityInstanceId] [udId] NOT NULL , ");
        sql.append("    [state] [udCode] NOT NULL , ");
        sql.append("    [processInstanceId] [udId] NOT NULL , ");
        sql.append("    [activityDefinitionId] [udId] NOT NULL , ");
        sql.append("    [privateData] [udObject] NULL , ");
        sql.append("    [attachments] [udObject] NULL , ");
        sql.append("    [subProcessInstanceId] [int] NULL , ");
        sql.append("    PRIMARY KEY  CLUSTERED  ");
        sql.append("    ( ");
        sql.append("    [activityInstanceId] ");
        sql.append("    ) ");
        sql.append("  ) ");
       
        Statement stmt = null;
        try
        {
	        stmt = connection.createStatement();
	        // CREATE TABLE fails if a table with this name already exists, so a scratch table left
	        // behind makes the whole upgrade stop here.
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
		
		// Copies every row in one server-side statement, with no data passing through Java. The
		// old table stays untouched until dropOldTable.
		sql.append("INSERT INTO ").append(tempTable).append("  ( ");
		sql.append("    activityInstanceId, state, processInstanceId, ");
        sql.append("    activityDefinitionId, privateData, attachments, subProcessInstanceId ");
        sql.append("  ) ");
		sql.append(" SELECT ");
		sql.append("    activityInstanceId, state, processInstanceId, ");
        sql.append("    activityDefinitionId, privateData, attachments, subProcessInstanceId ");
		sql.append(" FROM  ").append("    ActivityInstance");
        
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
		// After this drop the scratch table holds the only copy of the rows, so backupOldData must
		// have completed first.
		sql.append("DROP TABLE ActivityInstance");
		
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
        // Column order matters, because createActivityInstance inserts by position with no column
        // list: id, state, processInstanceId, activityDefinitionId, longRaw, subProcessInstanceId.
        sql.append("CREATE TABLE [dbo].[ActivityInstance] ");
        sql.append("  ( ");
        sql.append("    [activityInstanceId]    [udId]      NOT NULL , ");
        sql.append("    [state]                 [udCode]    NOT NULL , ");
        sql.append("    [processInstanceId]     [udId]      NOT NULL , ");
        sql.append("    [activityDefinitionId]  [udId]      NOT NULL , ");
        sql.append("    [longRaw]               [udObject]  NULL , ");
        sql.append("    [subProcessInstanceId]  [udId]      NULL , ");
        sql.append("    PRIMARY KEY  CLUSTERED ");
        sql.append("    ( ");
        sql.append("        [activityInstanceId] ");
        sql.append("    ) ");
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
		// Costs one query for the id list plus a select and a procedure call per row; for example,
		// 3 rows make 7 statements. An empty scratch table gives a zero-length array, and nothing
		// is inserted.
		dLog.prn(2, "upgradeData(): Started");
		
		//Get all IDs of old data.
		Long []dataIds = getOldDataIds();
		
		//Fetch old format data and put it into new format data.
		for(int i =0; i < dataIds.length;i++)
		{
			//Create old instance
			ActivityInstanceStruct ads = getData_OldFormat(dataIds[i].longValue());
		
			//Create new instance.
			createData_NewFormat(ads);
		}
		
		dLog.prn(2, "upgradeData(): Completed");
	}
	/**
	 * Gets all the activity instance Ids from the '_tmp' table.
	 * 
	 * @return the activity instance Ids in ascending order
	 * @throws SQLException
	 */
	private Long[] getOldDataIds() throws SQLException
	{
		dLog.prn(2, "getOldDataIds(): Started");
		
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT activityInstanceId FROM ");
        sql.append(tempTable);
        // Ascending order makes the rows reach the new table in primary-key order.
        sql.append(" ORDER BY activityInstanceId ASC");
       
        Vector vids = new Vector();
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
	        stmt = connection.createStatement();
	        rs = stmt.executeQuery(sql.toString());
	
	        while (rs.next())
	        {
	        	Long id = new Long(rs.getLong("activityInstanceId"));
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
        
        Long []actInstIds = new Long[vids.size()];
        // The array is sized from the Vector, so it holds exactly the ids read, with no null
        // slots.
        vids.copyInto(actInstIds);
    
		dLog.prn(2, "getOldDataIds(): Completed");
		return actInstIds;
	}
	/**
	 * It gets data from the old format table.
	 * 
	 * @param actInstId
	 * @return the activity instance read from the '_tmp' table
	 * @throws SQLException
	 */
	private ActivityInstanceStruct getData_OldFormat(long actInstId) throws SQLException
	{
		dLog.prn(2, "getData_OldFormat(" + actInstId + "): Started");
		
		ActivityInstanceStruct activityInst = new ActivityInstanceStruct();
		
		Statement stmt = null;
		ResultSet rs = null;
		
        try 
        {        
        	stmt = connection.createStatement();

    		// make the constant substitutions for this select statement
    		StringBuffer sqlString = new StringBuffer("SELECT * FROM ");
    		sqlString.append(tempTable);
    		sqlString.append(" WHERE activityInstanceId = ");
    		// The id is appended as a number taken from getOldDataIds, not from outside input.
    		sqlString.append(actInstId);

    		// execute the query
    		rs = stmt.executeQuery(sqlString.toString());

    		// create sameple data set for customfields and actual DataSet
    		NameValueStruct[] dummyFieldValues = new NameValueStruct[0];
    		// These placeholders are never written to the new table; createData_NewFormat reads
    		// only ids, state, private data and attachments.
    		activityInst.setCustomFields(dummyFieldValues);
    		activityInst.setDataSet(new DataSetInstanceStruct(actInstId, new byte[0]));
            
        	//While ... step through table row by row
        	while(rs.next())
        	{
        		// copy table row values into new return object
        		activityInst.setAttachments(rs.getBytes("attachments"));
        		// A NULL attachments or privateData column becomes an empty array, since the
        		// Hashtable written to longRaw takes no null values.
        		if(activityInst.getAttachments() == null)
        			activityInst.setAttachments(new byte[0]); //Empty Bytes
        		
        		activityInst.setPrivateData(rs.getBytes("privateData"));
        		if(activityInst.getPrivateData() == null)
        			activityInst.setPrivateData(new byte[0]);
        		
        		// The id comes from the argument rather than the row; both hold the same value
        		// because the query filters on it.
        		activityInst.setActivityInstanceId(actInstId);
        		activityInst.setState(rs.getInt("state"));
        		activityInst.setProcessInstanceId(rs.getLong("processInstanceId"));
        		// JDBC getLong returns 0 for SQL NULL, so a NULL subProcessInstanceId in the old
        		// table becomes 0 in the new one.
        		activityInst.setSubProcessInstanceId(rs.getLong("subProcessInstanceId"));
        		activityInst.setActivityDefinitionId(rs.getLong("activityDefinitionId"));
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
		return activityInst;
	}
	
	/**
	 * It creates data in the new format.
	 * 
	 * @param activityInst
	 * @throws SQLException
	 */
	private void createData_NewFormat(ActivityInstanceStruct activityInst) throws SQLException
	{
		dLog.prn(2, "createData_NewFormat(" + activityInst.getActivityInstanceId() + "): " +
				"Started");
		
        CallableStatement stmt = null;
        try
        {
        	// The procedure takes subProcessInstanceId before activityDefinitionId and longRaw
        	// last, unlike the table's column order; the procedure maps them to the right columns.
        	stmt = connection.prepareCall("{call createActivityInstance(?,?,?,?,?,?)}");
        			
        	// longRaw takes both old columns as a serialized Hashtable, which the adapter reads
        	// privateData back from.
        	Hashtable hashtableIn = new Hashtable();
        	hashtableIn.put("privateData", activityInst.getPrivateData());
        	hashtableIn.put("attachments", activityInst.getAttachments());
        	// JDBC parameters are bound by index, so setting index 6 before 1 to 5 has no effect
        	// on the call.
        	stmt.setBytes(6, DbUtilities.hashtableToBytes(hashtableIn)); //longRaw
        	stmt.setLong(1, activityInst.getActivityInstanceId());
        	stmt.setInt(2, activityInst.getState());
        	stmt.setLong(3, activityInst.getProcessInstanceId());
        	stmt.setLong(4, activityInst.getSubProcessInstanceId());
        	stmt.setLong(5, activityInst.getActivityDefinitionId());
        	
        	stmt.executeUpdate();
        }
        catch(Exception e)
        {
        	dLog.prnEx(e, "createData_NewFormat: ");
        	// Any failure, including an IOException from serializing the Hashtable, reaches the
        	// caller as an SQLException carrying only the message. The full exception is logged
        	// just before.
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
        	
        // Runs only after upgradeData has rewritten every row, because this removes the last copy
        // of the old-format data.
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
			//CreateActivityInstance procedure
			sql.append("CREATE procedure createActivityInstance( ");
			sql.append("    @activityInstanceId udId, @state udCode, ");
			sql.append("    @processInstanceId udId, @subProcessInstanceId udId, ");
			sql.append("    @activityDefinitionId udId, @longRaw udObject) ");
			sql.append(" As  ");
			// Relies on the column order fixed in createNewTable, since VALUES is positional.
			sql.append("    INSERT into ActivityInstance values ( ");
			sql.append("    @activityInstanceId, @state, @processInstanceId, ");
			sql.append("    @activityDefinitionId, @longRaw, @subProcessInstanceId)");
			
			stmt = connection.createStatement();
			// CREATE PROCEDURE fails if the name already exists, so both old procedures are
			// dropped first. The OBJECT_ID guard lets this also work when they are absent.
			stmt.execute("IF OBJECT_ID('createActivityInstance') IS NOT NULL DROP PROCEDURE createActivityInstance");
			stmt.execute("IF OBJECT_ID('updateActivityInstance') IS NOT NULL DROP PROCEDURE updateActivityInstance");
			// SQL Server needs CREATE PROCEDURE to be the first statement in its batch, which is
			// why each procedure gets its own execute call.
			stmt.execute(sql.toString());
			
			sql = new StringBuffer(512);
			
			//UpdateActivityInstance procedure
			sql.append("CREATE procedure updateActivityInstance( ");
			sql.append("    @state udCode, @processInstanceId udId, ");
			sql.append("    @subProcessInstanceId udId, @activityDefinitionId udId, ");
			// The update procedure takes the id last, where the insert procedure takes it first.
			sql.append("    @longRaw udObject, @activityInstanceId udId) ");
			sql.append(" As  ");
			sql.append("    update ActivityInstance set ");
			sql.append("        state = @state, ");
			sql.append("        processInstanceId = @processInstanceId, ");
			sql.append("        subProcessInstanceId = @subProcessInstanceId, ");
			sql.append("        activityDefinitionId = @activityDefinitionId, ");
			sql.append("        longRaw = @longRaw ");
			sql.append("    WHERE activityInstanceId = @activityInstanceId");
			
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
	 * Upgrades the ActivityInstance related database tables.
	 * 
	 * @param conn - Connection to the iFlow database.
	 * @throws SQLException
	 */
	public static synchronized void upgrade(Connection conn) throws SQLException
	{
		// Static synchronized, so two threads in one JVM cannot run this class's upgrade at once.
		// Steps run in dependency order: the backup precedes the drop, the procedures exist before
		// upgradeData calls createActivityInstance, and the scratch table is dropped last. A
		// thrown SQLException stops the sequence at the failing step.
		dLog.prn(2, "upgrade(): Started");
		
		DbUpgradeActivityInstance db = new DbUpgradeActivityInstance(conn);
		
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
	public DbUpgradeActivityInstance(Connection conn)
	{
		dLog.prn(2, "DbUpgradeActivityInstance(): Inside Constructor");
		// The connection is not checked; a null one first fails at createStatement in
		// createTempTable.
		connection = conn;
	}
}
