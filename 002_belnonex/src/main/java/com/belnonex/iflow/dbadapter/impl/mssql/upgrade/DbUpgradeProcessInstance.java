package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * This class is responsible for upgrading the ProcessInstance table and
 * procedures. This will be done by
 * backing up the data to a temporary table, dropping and re-creating the
 * table and procedure, and redistributing the data to the new table.
 */
public class DbUpgradeProcessInstance
{
    /**
     * Create the temporary table to hold process instance
     * data.
     * <br><br>
     *
     * @exception SQLException
     */
    public void createTempTable() throws SQLException
    {
	// Column types are the old ud*Old types and sequenceId is a plain int, so the INSERT ...
	// SELECT in backupOldData copies rows without type conversion. CREATE TABLE fails if a table
	// of this name already exists, for example one left behind by an earlier run that stopped
	// partway.
	dLog.prn (2, 
	    "createTempTable(): Started");

	StringBuffer sql = new StringBuffer (512);

	// Define the create table
	sql.append (
	    "CREATE TABLE " + this.tempTable +
	    "  ( " +
	    "    [processInstanceId]         [udId] NOT NULL , " +
	    "    [processDefinitionId]       [udId] NOT NULL , " +
	    "    [parentId]                  [udId] NOT NULL , " +
	    "    [state]                     [udCode] NOT NULL , " +
	    "    [initiator]                 [udnUsernameOld] NOT NULL , " +
	    "    [priority]                  [udCode] NOT NULL , " +
	    "    [createdTime]               [udDate] NOT NULL , " +
	    "    [label]                     [udnLabelOld] NOT NULL , " +
	    "    [title]                     [udnTitleOld] NULL , " +
	    "    [description]               [udnLongDescriptionOld] NULL , " +
	    "    [attachments]               [udObject] NULL , " +
	    "    [closedTime]                [udDate] NULL , " +
	    "    [sequenceId]                [int] NULL , " +
	    "    PRIMARY KEY  CLUSTERED " +
	    "    ( " +
	    "        [processInstanceId] " +
	    "    ) " +
	    "  ) ");

	Statement stmt = null;

	try
	{
	    stmt = this.connection.createStatement();

	    // Create the table
	    stmt.execute (sql.toString());
	}
	finally
	{
	    if (stmt != null)
	    {
		stmt.close();
	    }
	}

	dLog.prn (2, "createTempTable(): Completed");
    }

    /**
     * Copy the data from the original ProcessInstance table into the
     * temporary table.
     *
     * <br><br>
     *
     * @exception SQLException
     */
    public void backupOldData() throws SQLException
    {
	dLog.prn (2, "backupOldData(): Started");

	// Insert data into the temp table from existing table
	StringBuffer sql = new StringBuffer (512);

	// Both column lists are spelled out, so the copy does not depend on the physical column order
	// of either table.
	sql.append ("INSERT INTO " + this.tempTable + "  ( ");
	sql.append ("    processInstanceId, processDefinitionId, parentId, state, ");
	sql.append ("    initiator, priority, createdTime, label, title, description, ");
	sql.append ("    attachments, closedTime, sequenceId ");
	sql.append ("  ) ");
	sql.append (" SELECT ");
	sql.append ("    processInstanceId, processDefinitionId, parentId, state, ");
	sql.append ("    initiator, priority, createdTime, label, title, description, ");
	sql.append ("    attachments, closedTime, sequenceId ");
	sql.append (" FROM  ");
	sql.append ("    " + "ProcessInstance");

	Statement stmt = null;
	
	try
	{
	    stmt = this.connection.createStatement();

	    // Copy the data
	    stmt.execute (sql.toString());
	}
	finally
	{
	    if (stmt != null)
	    {
		stmt.close();
	    }
	}

	dLog.prn (2, "backupOldData(): Completed");
    }

    /**
     * Drop the original ProcessInstance table.
     *
     * <br><br>
     *
     * @exception SQLException
     */
    public void dropOldTable() throws SQLException
    {
	dLog.prn (2, "dropOldTable(): Started");

	// Drop the old table
	StringBuffer sql = new StringBuffer (512);

	// From here until upgradeData finishes, the process instance rows exist only in the temp
	// table.
	sql.append ("DROP TABLE ");
	sql.append (
	    "ProcessInstance" +
	    "");

	Statement stmt = null;
	
	try
	{
	    stmt = this.connection.createStatement();

	    //Now, drop the original table
	    stmt.execute (sql.toString());
	}
	finally
	{
	    if (stmt != null)
	    {
		stmt.close();
	    }
	}

	dLog.prn (2, "dropOldTable(): Completed");
    }

    /**
     * Create the new ProcessInstance table.
     *
     * <br><br>
     *
     * @exception SQLException
     */
    public void createNewTable() throws SQLException
    {
	// Only initiator, label, title, description and sequenceId change type. createProcessInstance
	// in upgradeProcedures inserts by position, so the column order here must match its VALUES
	// list.
	dLog.prn (2, "createNewTable(): Started");

	StringBuffer sql = new StringBuffer (512);

	// Define the create table with the new column types
	sql.append (
	    "CREATE TABLE [dbo].[ProcessInstance] " +
	    "  ( " +
	    "    [processInstanceId]         [udId] NOT NULL , " +
	    "    [processDefinitionId]       [udId] NOT NULL , " +
	    "    [parentId]                  [udId] NOT NULL , " +
	    "    [state]                     [udCode] NOT NULL , " +
	    "    [initiator]                 [udnUsername] NOT NULL , " +
	    "    [priority]                  [udCode] NOT NULL , " +
	    "    [createdTime]               [udDate] NOT NULL , " +
	    "    [label]                     [udnLabel] NOT NULL , " +
	    "    [title]                     [udnTitle] NULL , " +
	    "    [description]               [udnDescription] NULL , " +
	    "    [attachments]               [udObject] NULL , " +
	    "    [closedTime]                [udDate] NULL , " +
	    "    [sequenceId]                [udCode] NULL , " +
	    "    PRIMARY KEY  CLUSTERED " +
	    "    ( " +
	    "        [processInstanceId] " +
	    "    ) " +
	    "  )");

	Statement stmt = null;

	try
	{
	    stmt = this.connection.createStatement();

	    // Create the table
	    stmt.execute (sql.toString());
	}
	finally
	{
	    if (stmt != null)
	    {
		stmt.close();
	    }
	}

	dLog.prn (2, "createNewTable(): Completed");
    }

    /**
     * Copies data from the temporary back into the newly created table.
     *
     * <br><br>
     *
     * @exception SQLException
     */
    public void upgradeData() throws SQLException
    {
	// Rows go back one at a time through the createProcessInstance procedure, so upgradeProcedures
	// must have run first. An empty temp table makes no calls.
	dLog.prn (2, "upgradeData(): Started");

	// Get the ids of existing process instances
	Long[] dataIds = getOldDataIds();
	
	// For each process instance, upgrade the data
	for (int i = 0; i < dataIds.length; i++)
	{
	    // Get the (original) struct
	    ProcessInstanceStruct ads = getData_OldFormat (dataIds[i]);

	    // Insert it back into the newly created table...
	    createData_NewFormat (ads);
	}

	dLog.prn (2, "upgradeData(): Completed");
    }

    /**
     * Gets all process instances IDs and returns them in an array.
     *
     * <br><br>
     *
     * @return (Long[]) The process instance IDs in ascending order.
     * @exception SQLException
     */
    private Long[] getOldDataIds() throws SQLException
    {
	dLog.prn (2, "getOldDataIds(): Started");

	// Define the select query for process instance IDs
	StringBuffer sql = new StringBuffer (512);

	// Define the select query
	sql.append ("SELECT processInstanceId FROM " + this.tempTable);
	// Ascending order, so rows are reinserted in clustered-key order.
	sql.append (" ORDER BY processInstanceId ASC");

	// Setup Statement and ResultSet Objects
	Vector vids = new Vector();
	Statement   stmt    = null;
	ResultSet   rs      = null;
	
	try
	{
	    stmt = this.connection.createStatement();

	    // Query db
	    rs = stmt.executeQuery (sql.toString());

	    while (rs.next())
	    {
		Long id =
		    new Long (
			rs.getLong ("processInstanceId"));

		vids.add (id);
	    }
	}
	finally
	{
	    if (rs != null) rs.close();
	    if (stmt != null) stmt.close();
	}

	// Now, create & initialize our array
	Long[] ids = new Long[vids.size()];
	vids.copyInto (ids);

	dLog.prn (2, "getOldDataIds(): Completed");

	return ids;
    }
    
    /**
     * Obtains the data via select from the temporary table.
     *
     * <br><br>
     *
     * @param processInstanceId (long) The process instance ID
     * @return ProcessInstanceStruct
     * @exception SQLException
     */
    private ProcessInstanceStruct getData_OldFormat (long processInstanceId)
	throws SQLException
    {
	dLog.prn (
	    2, 
	    "getData_OldFormat(" + processInstanceId + "): Started");
	
	// Create an object to store the process instance
	ProcessInstanceStruct processInst = new ProcessInstanceStruct();


	Statement   stmt    = null;
	ResultSet   rs      = null;
	
	try
	{
	    stmt = this.connection.createStatement();

	    // Perform the query
	    StringBuffer sqlString = new StringBuffer ("SELECT * FROM " + 
		this.tempTable);
	    sqlString.append (" WHERE processInstanceId = ");
	    // The id is a long, so only digits and a sign reach the SQL text.
	    sqlString.append (processInstanceId);
	    
	    rs = stmt.executeQuery (sqlString.toString());
	    
	    // processInstanceId is the temp table's primary key, so this matches at most one row. With
	    // no row, the struct keeps its defaults. getInt returns 0 for SQL NULL, so a NULL
	    // sequenceId is written back as 0.
	    while (rs.next())
	    {
		/**
                 * Store the data into our process instance object
		 */
		// Process instance ID
		processInst.processInstanceId =
		    rs.getLong("processInstanceId");

		// The process definition ID
		processInst.processDefinitionId =
		    rs.getLong("processDefinitionId");

		// The parent ID
		processInst.parentId = rs.getLong("parentId");

		// The state code
		processInst.state = rs.getInt("state");

		// The initiator
		processInst.initiator = rs.getString("initiator");
		// Handle nulls
		if (processInst.initiator == null)
		{
		    // NULL text columns become "". Title and description that were NULL are therefore
		    // written back as empty strings, not NULL.
		    processInst.initiator = "";
		}

		// The priority
		processInst.priority = rs.getInt("priority");

		// Created time
		Timestamp createdTime = rs.getTimestamp("createdTime");
		// createdTime is NOT NULL in the temp table, so getTimestamp does not return null here.
		processInst.createdTime =
		    createdTime.getTime();

		// Label
		processInst.label = rs.getString("label");
		// Handle nulls
		if (processInst.label == null)
		{
		    processInst.label = "";
		}

		// Title
		processInst.title = rs.getString("title");
		// Handle nulls
		if (processInst.title == null)
		{
		    processInst.title = "";
		}

		// Description
		processInst.description = rs.getString("description");
		// Handle nulls
		if (processInst.description == null)
		{
		    processInst.description = "";
		}

		// Attachments
		processInst.attachments = rs.getBytes("attachments");
		// Handle nulls
		if (processInst.attachments == null)
		{
		    // The empty array stands for NULL; createData_NewFormat turns it back into SQL NULL.
		    processInst.attachments = new byte[0];
		}

		// Sequence ID
		processInst.sequenceId = rs.getInt("sequenceId");

		// Closed time; -1 while the instance is open (NULL)
		Timestamp closedTime = rs.getTimestamp("closedTime");
		processInst.closedTime =
		    (closedTime != null) ? closedTime.getTime() : -1;

	    }
	}
	finally
	{
	    if (rs != null) rs.close();
	    if (stmt != null) stmt.close();
	}
	
	dLog.prn (2, "getData_OldFormat(): Completed");

	return processInst;
    }

    /**
     * Inserts the data into our newly created process instance table.
     *
     * <br><br>
     *
     * @param processInst (ProcessInstanceStruct) The process instance info
     * @exception SQLException
     */
    private void createData_NewFormat (ProcessInstanceStruct processInst)
	throws SQLException
    {
	dLog.prn (2,
	    "createData_NewFormat(" + processInst.processInstanceId +
		    "): Started");

	CallableStatement   stmt    = null;
	PreparedStatement   closedStmt = null;
	
	try
	{
	    // Prepare the stored procedure call
	    String procedureCall =
		"{call createProcessInstance(?, ?, ?, ?, ?, ?, ?, ?, ?, " +
		"?, ?, ?)}";
	    // Parameter indexes 1 to 12 follow the createProcessInstance signature defined in
	    // upgradeProcedures. closedTime is not a parameter; the procedure inserts NULL for it, and
	    // a closed instance's closedTime is set afterwards by its own update.
	    stmt = this.connection.prepareCall (procedureCall);

	    /**
	     * Set the values
	     */
	    // Process instance ID
	    stmt.setLong (1, processInst.processInstanceId);

	    // Process definition ID
	    stmt.setLong (2, processInst.processDefinitionId);

	    // Parent ID
	    stmt.setLong (3, processInst.parentId);

	    // State
	    stmt.setInt (4, processInst.state);
	    
	    // Set initiator
	    stmt.setString (5, processInst.initiator);

	    // Priority
	    stmt.setInt (6, processInst.priority);

	    // Created Time
	    Timestamp createdTime = new Timestamp(processInst.createdTime);
	    stmt.setTimestamp (7, createdTime);

	    // Label
	    stmt.setString (8, processInst.label);

	    // Title
	    stmt.setString (9, processInst.title);

	    // Set description
	    stmt.setString (10, processInst.description);

	    // Attachments
	    if (processInst.attachments.length > 0)
	    {
		stmt.setBytes (11, processInst.attachments);
	    }
	    else
	    {
		// A zero-length array is sent as NULL, so attachments that were NULL in the old table stay
		// NULL.
		stmt.setNull (11, java.sql.Types.LONGVARBINARY);
	    }

	    // Sequence ID
	    stmt.setInt (12, processInst.sequenceId);

	    // Execute the procedure
	    stmt.executeUpdate();

	    // Closed time
	    if (processInst.closedTime != -1)
	    {
		closedStmt = this.connection.prepareStatement (
		    "UPDATE ProcessInstance SET closedTime = ? WHERE processInstanceId = ?");
		closedStmt.setTimestamp (1, new Timestamp (processInst.closedTime));
		closedStmt.setLong (2, processInst.processInstanceId);
		closedStmt.executeUpdate();
	    }
	}
	finally
	{
	    if (stmt != null) stmt.close();
	    if (closedStmt != null) closedStmt.close();
	}
	
	dLog.prn (2, "createData_NewFormat(): Completed");
    }

    /**
     * Removes the temporary table.
     * 
     * <br><br>
     *
     * @exception SQLException
     */
    public void dropTempTable() throws SQLException
    {
	dLog.prn (2, "dropTempTable(): Started");

	StringBuffer sql = new StringBuffer (512);

	// Define the drop table SQL
	sql.append ("DROP TABLE ");
	sql.append (this.tempTable);

	Statement stmt = null;

	try
	{
	    stmt = this.connection.createStatement();

	    // Drop the table
	    stmt.execute (sql.toString());
	}
	finally
	{
	    if (stmt != null)
	    {
		stmt.close();
	    }
	}

	dLog.prn (2, "dropTempTable(): Completed");
    }

    /**
     * Upgrades the existing stored procedures.
     *
     * <br><br>
     *
     * @exception SQLException
     */
    public void upgradeProcedures() throws SQLException
    {
	dLog.prn (2,
	    "upgradeProcedures(): Started");

	StringBuffer   sql = new StringBuffer (512);
	Statement      stmt = null;

	try
	{
	    // Create the new createProcessInstance storedProc
	    sql.append (
		"create procedure createProcessInstance( " +
		"    @processInstanceId udId, @processDefinitionId udId, " +
		"    @parentId udId,  @state udCode, @initiator udnUsername, " +
		"    @priority udCode, @createdTime udDate, @label udnLabel, " +
		"    @title udnTitle, @description udnDescription, " +
		"    @attachments udObject, @sequenceId udCode) " +
		" As " +
		"    insert into ProcessInstance values ( " +
		"        @processInstanceId, @processDefinitionId, " +
		"        @parentId, @state, @initiator, @priority, @createdTime, " +
		"        @label, @title, @description, @attachments, null, @sequenceId) ");

	    // Any existing createProcessInstance and updateProcessInstance are dropped first, each in
	    // its own batch. The one Statement runs both definitions.
	    stmt = this.connection.createStatement();
	    stmt.execute (
		"if object_id('createProcessInstance') is not null " +
		"drop procedure createProcessInstance");
	    stmt.execute (
		"if object_id('updateProcessInstance') is not null " +
		"drop procedure updateProcessInstance");
	    stmt.execute (sql.toString());

	    // Now, create the new updateProcessInstance procedure
	    sql = new StringBuffer (512);  // Reset it
	    // updateProcessInstance takes processInstanceId as its eleventh parameter, not its first;
	    // callers must bind in this order.
	    sql.append (
		"create procedure updateProcessInstance( " +
		"    @processDefinitionId udId, @parentId udId, " +
		"    @state udCode, @initiator udnUsername, @priority udCode, " +
		"    @createdTime udDate, @label udnLabel, @title udnTitle, " +
		"    @description udnDescription, @attachments udObject, " +
		"    @processInstanceId udId, @sequenceId udCode) " +
		" As " +
		"    update ProcessInstance " +
		"        set processDefinitionId = @processDefinitionId, " +
		"        parentId = @parentId, " +
		"        state = @state, " +
		"        initiator = @initiator, " +
		"        priority = @priority, " +
		"        createdTime = @createdTime, " +
		"        label = @label, " +
		"        title = @title, " +
		"        description = @description, " +
		"        attachments = @attachments, " +
		"        sequenceId = @sequenceId " +
		"    WHERE processInstanceId = @processInstanceId ");
	    
	    // Execute!
	    stmt.execute (sql.toString());
	}
	finally
	{
	    if (stmt != null) stmt.close();
	}

	dLog.prn (2,
	    "upgradeProcedures(): Completed");
    }

    /**
     * Backs up the data to a temporary table, drops and re-creates
     * the ProcessInstance table, and distributes the data to the newly
     * created table.
     *
     * <br><br>
     *
     * @param conn (Connection) The JDBC connection
     * @exception SQLException
     */
    public synchronized static void upgrade (Connection conn)
	throws SQLException
    {
	// Steps run in this order on one connection. If one throws, the rest are skipped and the temp
	// table is left in place. synchronized static locks on the class, so two upgrades in one JVM
	// never interleave.
	dLog.prn (2, "upgrade(): Started");

	// Instantiate a new upgrade object
	DbUpgradeProcessInstance db =
	    new DbUpgradeProcessInstance (conn);

	// Create the temp table
	db.createTempTable();

	// Now backup the old data
	db.backupOldData();
	
	// Drop the old table
	db.dropOldTable();

	// Create the new table
	db.createNewTable();

	// Upgrade the stored procedures
	db.upgradeProcedures();

	// Upgrade the data
	db.upgradeData();

	// Drop the temp table
	db.dropTempTable();

	dLog.prn (2, "upgrade(): Completed");
    }

    /**
     * Constructor
     */
    public DbUpgradeProcessInstance (Connection conn)
    {
	dLog.prn (2,
		  "DbUpgradeProcessInstance(): Inside Constructor");
	this.connection = conn;
    }
    
    /** The name of the temporary table */
    private final String tempTable =
	"ProcessInstance" + "_tmp";

    /** The JDBC connection */
    private Connection connection = null;
    
    /** Debug logging */
    private static DebugLog dLog =
	new DebugLog ("DbUpgradeProcessInstance");
}
