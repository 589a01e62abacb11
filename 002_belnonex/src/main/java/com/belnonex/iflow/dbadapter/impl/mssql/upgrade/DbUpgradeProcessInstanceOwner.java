package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class is responsible for upgrading the ProcessInstanceOwner
 * table and procedures to the new owner username type.
 * The data will be backed up in a temporary table, data will be
 * copied to a newly created table, and the procedures will be
 * upgraded accordingly.
 */
public class DbUpgradeProcessInstanceOwner
{
    /**
     * Create the temporary table to hold the ProcessInstanceOwner
     * data.
     *
     * <br><br>
     *
     * @exception SQLException
     */
    public void createTempTable() throws SQLException
    {
	// The old owner type udnUsernameOld is used, so the backup copy needs no conversion. The key
	// is (owner, processInstanceId).
	dLog.prn (2,
	    "createTempTable(): Started");

	StringBuffer sql = new StringBuffer (512);

	// Define the create table
	sql.append (
	    "CREATE TABLE " + this.tempTable +
	    "  ( " +
	    "    [owner]                 [udnUsernameOld] NOT NULL , " +
	    "    [processInstanceId]     [udId] NOT NULL , " +
	    "    PRIMARY KEY  CLUSTERED  " +
	    "    ( " +
	    "        [owner], " +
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
     * Copy the data from the original ProcessInstanceOwner table into
     * the temporary table.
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

	sql.append ("INSERT INTO " + this.tempTable + "  ( ");
	sql.append ("    owner, processInstanceId ");
	sql.append ("  ) ");
	sql.append (" SELECT ");
	sql.append ("    owner, processInstanceId");
	sql.append (" FROM  ");
	sql.append ("    " + "ProcessInstanceOwner");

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
     * Drop the original ProcessInstanceOwner table.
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

	// From here until upgradeData finishes, owner rows exist only in the temp table.
	sql.append ("DROP TABLE ProcessInstanceOwner");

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
     * Create the new ProcessInstanceOwner table.
     *
     * <br><br>
     *
     * @exception SQLException
     */
    public void createNewTable() throws SQLException
    {
	// Same two key columns as the temp table, in the other order, so every backed-up row stays
	// unique and the copy back cannot violate the key.
	dLog.prn (2, "createNewTable(): Started");

	StringBuffer sql = new StringBuffer (512);

	// Define the create table with the new udnUsername
	sql.append (
	    "CREATE TABLE [dbo].[ProcessInstanceOwner] " +
	    "  ( " +
	    "    [owner]                 [udnUsername] NOT NULL , " +
	    "    [processInstanceId]     [udId] NOT NULL , " +
	    "    PRIMARY KEY  CLUSTERED  " +
	    "    ( " +
	    "        [processInstanceId], " +
	    "        [owner] " +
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
	// One set-based INSERT ... SELECT; the server converts owner from udnUsernameOld to
	// udnUsername as rows are inserted. An empty temp table inserts nothing.
	dLog.prn (2, "upgradeData(): Started");

	// Copy the data from the temporary table
	StringBuffer sql = new StringBuffer (512);

	sql.append ("INSERT INTO ");
	sql.append ("ProcessInstanceOwner");
	sql.append ("  ( ");
	sql.append ("    owner, processInstanceId ");
	sql.append ("  ) ");
	sql.append (" SELECT ");
	sql.append ("    owner, processInstanceId");
	sql.append (" FROM  ");
	sql.append (this.tempTable);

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

	dLog.prn (2, "upgradeData(): Completed");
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

	// CreateProcessOwners splits @p_owners on commas and expects exactly one character before each
	// name: the first character and the one after each comma are skipped. Example " x, y": LEN is
	// 5 and the first comma is at 3, so it inserts SUBSTRING(s,2,1)="x". Then, with no further
	// comma and 3 < 5, it inserts SUBSTRING(s,5,5)="y". With no comma, " x" inserts "x". A
	// trailing comma adds no empty owner, because its position is not below LEN. An empty list
	// inserts one empty owner.
	StringBuffer   sql = new StringBuffer (512);
	Statement      stmt = null;

	try
	{
	    // Create the new procedure to handle the new owner type
	    sql.append (
		"CREATE PROCEDURE CreateProcessOwners( " +
		"@p_processInstanceId udId, @p_owners nvarchar(1000)) As " +
		"DECLARE @lastIndex int, @startIndex int, @endIndex int, @len int " +
		"SELECT @lastIndex = 0, @startIndex = 1, @endIndex = 0 " +
		"SELECT @startIndex = CHARINDEX(',', @p_owners, @startIndex) " +
		"SELECT @len = LEN(@p_owners) " +
		"if (@startIndex = 0) " +
		"BEGIN " +
		"        insert into " +
		"            ProcessInstanceOwner " +
		"        values " +
		"            (SUBSTRING(@p_owners, @startIndex+2, @len), " +
		"             @p_processInstanceId) " +
		"END " +
		"ELSE " +
		"BEGIN " +
		"    while (@startIndex > 0) " +
		"    BEGIN " +
		"        SELECT @endIndex = CHARINDEX(',', @p_owners, @startIndex+1) " +
		"        insert into " +
		"            ProcessInstanceOwner " +
		"        values " +
		"            (SUBSTRING(@p_owners, @lastIndex+2, (@startIndex - @lastIndex-2)), " +
		"             @p_processInstanceId) " +
		"        SELECT @lastIndex = @startIndex " +
		"        if (@endIndex > 0) " +
		"        BEGIN " +
		"            SELECT @startIndex = @endIndex " +
		"            SELECT @endIndex = 0 " +
		"        END " +
		"        ELSE " +
		"        BEGIN " +
		"            if (@startIndex < @len) " +
		"            BEGIN " +
		"                insert into " +
		"                    ProcessInstanceOwner " +
		"                values " +
		"                    (SUBSTRING(@p_owners, @startIndex+2, @len), " +
		"                     @p_processInstanceId) " +
		"            END " +
		"            SELECT @startIndex = 0 " +
		"        END " +
		"    END " +
		"END "
		);
	    
	    // Drop any existing CreateProcessOwners first, since CREATE fails if it already exists.
	    stmt = this.connection.createStatement();
	    stmt.execute ("IF OBJECT_ID('CreateProcessOwners') IS NOT NULL " +
		"DROP PROCEDURE CreateProcessOwners");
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
     * Backs up all existing data into a temporary table, drops and
     * re-creates the table, copies the data to the newly created
     * table, and upgrades the procedures.
     *
     * <br><br>
     *
     * @param conn (Connection) The JDBC connection
     * @exception SQLException
     */
    public synchronized static void upgrade (Connection conn)
	throws SQLException
    {
	// upgradeData does not call CreateProcessOwners, so running upgradeProcedures before it is not
	// required here. If a step throws, the remaining steps are skipped and the temp table is left
	// in place.
	dLog.prn (2, "upgrade(): Started");

	// Instantiate a new upgrade object
	DbUpgradeProcessInstanceOwner db =
	    new DbUpgradeProcessInstanceOwner (conn);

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
     * Constructor.
     */
    public DbUpgradeProcessInstanceOwner (Connection conn)
    {
	dLog.prn (2,
		  "DbUpgradeProcessInstanceOwner(): Inside Constructor");
	
	this.connection = conn;
    }
    
    /** The temporary table name */
    private final String tempTable =
	"ProcessInstanceOwner" + "_tmp";

    /** The JDBC connection */
    private Connection connection = null;
    
    /** Debug logging */
    private static DebugLog dLog =
	new DebugLog ("DbUpgradeProcessInstanceOwner");
}
