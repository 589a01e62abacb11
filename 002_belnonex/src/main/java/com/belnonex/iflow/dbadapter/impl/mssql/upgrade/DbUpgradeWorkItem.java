/*
 * Moves the rows of the MS SQL WorkItem table from an older layout to a new one, in which
 * responsible and label change from udnUsernameOld/udnLabelOld to udnLabel and workItemId becomes
 * the first column. The static upgrade method drives every step on one Connection. It copies all
 * rows into WorkItem_tmp, drops and recreates WorkItem, recreates the createWorkItem,
 * updateWorkItem and CreateWorkItems procedures, and then re-inserts each saved row through
 * createWorkItem before dropping the temporary table. The order matters: the backup must precede
 * the drop, and the procedures must exist before upgradeData calls createWorkItem.
 */
package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Instances are created only inside upgrade(), since the constructor is private, and each one
 * holds the connection that all of its steps share.
 */
public class DbUpgradeWorkItem
{
/*
	Steps to upgrade the DB :
		Create a temporary table
		Copy the data into a temp table
		Drop the required tables
		Recreate the tables
		Recreate the stored procedures
		Upgrade the data
		Drop the temp table
*/

	public void createTempTable() throws SQLException
	{
		dLog.prn(DLEVEL, "createTempTable(): Started");

		// The temporary table keeps the old column types (udnUsernameOld, udnLabelOld), so every
		// value copied from WorkItem fits unchanged. Because workItemId is its clustered primary
		// key, repeated ids in the source would make the copy fail with an SQLException.
		StringBuffer sql = new StringBuffer(512);
        sql.append("CREATE TABLE ");
		sql.append(tempTable);
		sql.append("  ( ");
        sql.append("    [activityInstanceId]    [udId] NOT NULL , ");
        sql.append("    [responsible]           [udnUsernameOld] NOT NULL , ");
        sql.append("    [state]                 [udCode] NOT NULL , ");
        sql.append("    [createdTime]           [udDate] NOT NULL , ");
        sql.append("    [priority]              [udCode] NOT NULL , ");
        sql.append("    [label]                 [udnLabelOld] NOT NULL , ");
        sql.append("    [processInstanceId]     [udId] NOT NULL , ");
        sql.append("    [workItemId]            [udId] NOT NULL , ");
        sql.append("    [choice]                [udnLabelOld] NULL , ");
        sql.append("    PRIMARY KEY  CLUSTERED  ");
		sql.append("    ( ");
        sql.append("    [workItemId] ");
        sql.append("    ) ");
        sql.append("  ) ");

		// The statement is closed in finally, so it is released even when execute throws. The
		// SQLException still reaches upgrade(), which then stops before any later step runs.
		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			stmt.execute(sql.toString());
		}
		finally {
			if (stmt != null)
				stmt.close();
		}

        dLog.prn(DLEVEL, "createTempTable(): Completed");
	}

	public void backupOldData() throws SQLException
	{
		dLog.prn(DLEVEL, "backupOldData(): Started");

		// Both the INSERT column list and the SELECT list name every column, so the copy does not
		// depend on the physical column order of either table.
		StringBuffer sql = new StringBuffer(512);
        sql.append("INSERT INTO ");
		sql.append(tempTable);
		sql.append("  ( ");
        sql.append("    activityInstanceId, responsible, state, createdTime, ");
        sql.append("    priority, label, processInstanceId, workItemId, choice ");
        sql.append("  ) ");
        sql.append(" SELECT ");
        sql.append("    activityInstanceId, responsible, state, createdTime, ");
        sql.append("    priority, label, processInstanceId, workItemId, choice ");
		sql.append(" FROM  ");
        sql.append("    WorkItem");

		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			stmt.execute(sql.toString());
		}
		finally {
			if (stmt != null)
				stmt.close();
		}

        dLog.prn(DLEVEL, "backupOldData(): Completed");
	}

	public void dropOldTable() throws SQLException
	{
		dLog.prn(DLEVEL, "dropOldTable(): Started");

		// This must run only after backupOldData has filled WorkItem_tmp; called earlier, the
		// existing rows would be lost. upgrade() enforces that order.
		StringBuffer sql = new StringBuffer(512);
        sql.append("DROP TABLE WorkItem");

		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			stmt.execute(sql.toString());
		}
		finally {
			if (stmt != null)
				stmt.close();
		}

        dLog.prn(DLEVEL, "dropOldTable(): Completed");
	}

	public void createNewTable() throws SQLException
	{
		dLog.prn(DLEVEL, "createNewTable(): Started");

		// Column order matters here because createWorkItem and CreateWorkItems insert with VALUES
		// and no column list. Values therefore map by position: workItemId, activityInstanceId,
		// responsible, state, createdTime, priority, label, processInstanceId, choice.
		StringBuffer sql = new StringBuffer(512);
        sql.append("CREATE TABLE [dbo].[WorkItem] ");
        sql.append("  ( ");
        sql.append("    [workItemId]            [udId]      NOT NULL , ");
        sql.append("    [activityInstanceId]    [udId]      NOT NULL , ");
        sql.append("    [responsible]           [udnLabel]  NOT NULL , ");
        sql.append("    [state]                 [udCode]    NOT NULL , ");
        sql.append("    [createdTime]           [udDate]    NOT NULL , ");
        sql.append("    [priority]              [udCode]    NOT NULL , ");
        sql.append("    [label]                 [udnLabel]  NOT NULL , ");
        sql.append("    [processInstanceId]     [udId]      NOT NULL , ");
        sql.append("    [choice]                [udnLabel]  NULL , ");
        sql.append("    PRIMARY KEY  CLUSTERED ");
        sql.append("    ( ");
        sql.append("        [workItemId] ");
        sql.append("    ) ");
        sql.append("  )");

		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			stmt.execute(sql.toString());
		}
		finally {
			if (stmt != null)
				stmt.close();
		}

        dLog.prn(DLEVEL, "createNewTable(): Completed");
	}

	public void upgradeData() throws SQLException
	{
		dLog.prn(DLEVEL, "upgradeData(): Started");

        // Rows are moved one at a time, with one SELECT and one procedure call per id, so N saved
        // rows cost 2N+1 round trips. On an empty temp table the loop does nothing.
        Long[] dataIds = getOldDataIds();
		for (int i=0; i<dataIds.length; i++) {
        	WorkItemStruct ads = getData_OldFormat(dataIds[i]);
        	createData_NewFormat(ads);
		}

        dLog.prn(DLEVEL, "upgradeData(): Completed");
	}

	private Long[] getOldDataIds() throws SQLException
	{
        dLog.prn(DLEVEL, "getOldDataIds(): Started");

        // Ascending order means rows are re-created in workItemId order.
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT workItemId FROM ");
		sql.append(tempTable);
		sql.append(" ORDER BY workItemId ASC");
		
        // The ids are boxed into a raw Vector because the row count is unknown until the result
        // set is exhausted. copyInto then fills an array of exactly that size.
        Vector vids = new Vector();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
                Long id = new Long(rs.getLong("workItemId"));
                vids.add(id);
			}
		}
		finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}

		Long[] ids = new Long[vids.size()];
		vids.copyInto(ids);

        dLog.prn(DLEVEL, "getOldDataIds(): Completed");

		return ids;
	}

	private WorkItemStruct getData_OldFormat(Long workItemId) throws SQLException
	{
		dLog.prn(DLEVEL, "getData_OldFormat(" + workItemId + "): Started");

		Statement stmt = null;
		ResultSet rs = null;
        // If no row matches, the loop body never runs and this empty struct is returned. Since
        // workItemId is the temp table's primary key, at most one row can match.
        WorkItemStruct workItem = new WorkItemStruct();

		// The id is appended directly to the SQL text; as a Long it renders as plain digits, for
		// example "WHERE workItemId = 42".
		StringBuffer sqlString = new StringBuffer("SELECT * FROM ");
		sqlString.append(tempTable);
		sqlString.append(" WHERE workItemId = ");
		sqlString.append(workItemId);

		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sqlString.toString());
			while(rs.next()) {
                workItem = new WorkItemStruct();

                workItem.activityInstanceId = rs.getLong("activityInstanceId");
                
                // Null responsible and label values are turned into empty strings. choice is left
                // as read, because its column accepts NULL.
                workItem.responsible = rs.getString("responsible");
                if (workItem.responsible == null)
                    workItem.responsible = "";

                workItem.state = rs.getInt("state");

				// createdTime is declared NOT NULL, so a Timestamp is expected here. It is reduced
				// to epoch milliseconds and turned back into a Timestamp in createData_NewFormat,
				// which keeps millisecond precision.
				Timestamp createdTime = rs.getTimestamp("createdTime");
                workItem.createdTime = createdTime.getTime();

                workItem.priority = rs.getInt("priority");

                workItem.label = rs.getString("label");
                if (workItem.label == null)
                    workItem.label = "";

                workItem.processInstanceId = rs.getLong("processInstanceId");
                workItem.workItemId = rs.getLong("workItemId");
                workItem.choice = rs.getString("choice");
			}
		}
		finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}

        dLog.prn(DLEVEL, "getData_OldFormat(): Completed");

		return workItem;
	}

	private void createData_NewFormat(WorkItemStruct workItem) throws SQLException
	{
        dLog.prn(DLEVEL, "createData_NewFormat(" + workItem.workItemId + "): Started");

		CallableStatement stmt = null;
		try {
			// The JDBC escape syntax calls the stored procedure created by upgradeProcedures. The
			// nine placeholders follow the order of that procedure's parameter list.
			stmt = connection.prepareCall("{call createWorkItem(?, ?, ?, ?, ?, ?, ?, ?, ?)}");
                    // workItemId, activityInstanceId, responsible, state, createTime,
                    // priority, label, processInstanceId, choice
            stmt.setLong(1, workItem.workItemId);
            stmt.setLong(2, workItem.activityInstanceId);
            stmt.setString(3, workItem.responsible);
            stmt.setInt(4, workItem.state);
            // This rebuilds the Timestamp from the millisecond value that getData_OldFormat
            // stored.
            Timestamp createdTime = new Timestamp(workItem.createdTime);
			stmt.setTimestamp(5, createdTime);
            stmt.setLong(6, workItem.priority);
            stmt.setString(7, workItem.label);
            stmt.setLong(8, workItem.processInstanceId);
            stmt.setString(9, workItem.choice);
			stmt.executeUpdate();
		}
		finally {
			if (stmt != null)
				stmt.close();
		}

        dLog.prn(DLEVEL, "createData_NewFormat(): Completed");
	}

	public void dropTempTable() throws SQLException
	{
		dLog.prn(DLEVEL, "dropTempTable(): Started");

		StringBuffer sql = new StringBuffer(512);
        // This runs last; if any earlier step throws, WorkItem_tmp remains, and a later
        // createTempTable would fail because the table already exists.
        sql.append("DROP TABLE ");
		sql.append(tempTable);

		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			stmt.execute(sql.toString());
		}
		finally {
			if (stmt != null)
				stmt.close();
		}

        dLog.prn(DLEVEL, "dropTempTable(): Completed");
	}

    public void upgradeProcedures() throws SQLException
    {
		dLog.prn(DLEVEL, "upgradeProcedures(): Started");

		// One Statement executes every batch, and the buffer is replaced before each new procedure
		// text is built.
		StringBuffer sql = new StringBuffer(512);
		Statement stmt = null;

		try {
			// Create the procedure - createWorkItem
			sql.append("CREATE procedure createWorkItem( ");
			sql.append("    @workItemId udId, @activityInstanceId udId, ");
			sql.append("    @responsible udnLabel, @state udCode, @createdTime udDate, ");
			sql.append("    @priority udCode, @label udnLabel, @processInstanceId udId, ");
			sql.append("    @choice udnLabel) ");
			sql.append(" As  ");
			sql.append("    INSERT into WorkItem values ( ");
			sql.append("    @workItemId, @activityInstanceId, @responsible, ");
			sql.append("    @state, @createdTime, @priority, @label, ");
			sql.append("    @processInstanceId, @choice) ");
            // In SQL Server, CREATE PROCEDURE must be the only statement in its batch. The drops
            // therefore go in their own execute call, and each procedure is created by a separate
            // execute.
            stmt = connection.createStatement();
            // Dropping the table leaves its procedures in place, so remove any earlier versions first.
            stmt.execute("IF EXISTS (SELECT * FROM sysobjects WHERE name = 'createWorkItem' AND type = 'P') DROP PROCEDURE createWorkItem "
                + "IF EXISTS (SELECT * FROM sysobjects WHERE name = 'updateWorkItem' AND type = 'P') DROP PROCEDURE updateWorkItem "
                + "IF EXISTS (SELECT * FROM sysobjects WHERE name = 'CreateWorkItems' AND type = 'P') DROP PROCEDURE CreateWorkItems ");
            stmt.execute(sql.toString());

			// Create the procedure - updateWorkItem
			sql = new StringBuffer(512);
            // updateWorkItem accepts activityInstanceId and responsible but leaves those columns
            // unchanged. It sets the other fields on the row matching @workItemId.
            sql.append("CREATE procedure updateWorkItem( ");
            sql.append("    @workItemId udId, @activityInstanceId udId, ");
            sql.append("    @responsible udnLabel, @state udCode, @createdTime udDate, ");
            sql.append("    @priority udCode, @label udnLabel, @processInstanceId udId, ");
            sql.append("    @choice udnLabel) ");
            sql.append(" As  ");
            sql.append("    update WorkItem set ");
            sql.append("        state = @state, ");
            sql.append("        createdTime = @createdTime, ");
            sql.append("        priority = @priority, ");
            sql.append("        label = @label, ");
            sql.append("        processInstanceId = @processInstanceId, ");
            sql.append("        choice = @choice ");
            sql.append("    where ");
            sql.append("        workItemId = @workItemId ");
            stmt.execute(sql.toString());

			// Create the procedure - CreateWorkItems
			sql = new StringBuffer(512);
            // CreateWorkItems inserts one WorkItem row per entry of two comma-separated lists, one
            // of ids and one of responsibles. All other columns share the same values for every
            // row it inserts.
            sql.append("CREATE PROCEDURE CreateWorkItems( ");
            sql.append("    @p_workItemId nvarchar(1000), @p_activityInstanceId udId, ");
            sql.append("    @p_responsibles nvarchar(1000), @p_state udCode, ");
            sql.append("    @p_createdTime udDate, @p_priority udCode, ");
            sql.append("    @p_label udnLabel, @p_processInstanceId udId, @p_choice udnLabel) ");
            sql.append("AS ");

            // The @wi_ variables walk @p_workItemId in the same way that the unprefixed variables
            // walk @p_responsibles: a start cursor at the current comma, an end cursor at the next
            // comma, and a last cursor at the previous one.
            sql.append("DECLARE @wi_lastIndex int, @wi_startIndex int, @wi_endIndex int, @wi_len int ");
            sql.append("SELECT @wi_lastIndex = 0, @wi_startIndex = 1, @wi_endIndex = 0 ");
            sql.append("SELECT @wi_startIndex = CHARINDEX(',', @p_workItemId, @wi_startIndex) ");
            sql.append("SELECT @wi_len = LEN(@p_workItemId) ");

            sql.append("DECLARE @lastIndex int, @startIndex int, @endIndex int, @len int ");
            sql.append("SELECT @lastIndex = 0, @startIndex = 1, @endIndex = 0 ");
            sql.append("SELECT @startIndex = CHARINDEX(',', @p_responsibles, @startIndex) ");
            sql.append("SELECT @len = LEN(@p_responsibles) ");

            // If @p_responsibles contains no comma, a single row is inserted from the text
            // starting at position 2 of each list.
            sql.append("if (@startIndex = 0) ");
            sql.append("BEGIN ");
            sql.append("    insert into ");
            sql.append("        WorkItem ");
            sql.append("    values ");
            sql.append("        (SUBSTRING(@p_workItemId, @wi_startIndex+2, @wi_len), ");
            sql.append("        @p_activityInstanceId, ");
            sql.append("        SUBSTRING(@p_responsibles, @startIndex+2, @len), ");
            sql.append("        @p_state, @p_createdTime, @p_priority, @p_label, @p_processInstanceId, @p_choice); ");
            sql.append("END ");
            sql.append("ELSE ");
            sql.append("BEGIN ");
            // Only the commas in @p_responsibles decide whether the loop continues. The @wi_
            // cursor just advances in step, so the ith id is paired with the ith responsible only
            // when both lists have the same number of entries.
            sql.append("    while (@startIndex > 0) ");
            sql.append("    BEGIN ");
            sql.append("        SELECT @wi_endIndex = CHARINDEX(',', @p_workItemId, @wi_startIndex+1) ");
            sql.append("        SELECT @endIndex = CHARINDEX(',', @p_responsibles, @startIndex+1) ");
            sql.append("        insert into ");
            sql.append("            WorkItem ");
            sql.append("        values ");
            // Each piece starts two characters after the previous comma, skipping the comma and
            // the character after it. Its length is the distance to the current comma minus those
            // two characters.
            sql.append("            (SUBSTRING(@p_workItemId, @wi_lastIndex+2, (@wi_startIndex - @wi_lastIndex-2)), ");
            sql.append("             @p_activityInstanceId, ");
            sql.append("             SUBSTRING(@p_responsibles, @lastIndex+2, (@startIndex - @lastIndex-2)), ");
            sql.append("             @p_state, @p_createdTime, @p_priority, @p_label, @p_processInstanceId, @p_choice); ");
            sql.append("        SELECT @wi_lastIndex = @wi_startIndex ");
            sql.append("        SELECT @lastIndex = @startIndex ");
            // When another comma follows, both cursor pairs shift forward. Otherwise the tail
            // after the final comma is inserted, provided the comma is not the last character, and
            // @startIndex is set to 0 to end the loop.
            sql.append("        if (@endIndex > 0) ");
            sql.append("        BEGIN ");
            sql.append("            SELECT @wi_startIndex = @wi_endIndex ");
            sql.append("            SELECT @wi_endIndex = 0 ");
            sql.append("            SELECT @startIndex = @endIndex ");
            sql.append("            SELECT @endIndex = 0 ");
            sql.append("        END ");
            sql.append("        ELSE ");
            sql.append("        BEGIN ");
            sql.append("            if (@startIndex < @len) ");
            sql.append("            BEGIN ");
            sql.append("                insert into ");
            sql.append("                    WorkItem ");
            sql.append("                values ");
            sql.append("                    (SUBSTRING(@p_workItemId, @wi_startIndex+2, @wi_len), ");
            sql.append("                     @p_activityInstanceId, ");
            sql.append("                     SUBSTRING(@p_responsibles, @startIndex+2, @len), ");
            sql.append("                     @p_state, @p_createdTime, @p_priority, @p_label, @p_processInstanceId, @p_choice); ");
            sql.append("            END ");
            sql.append("            SELECT @startIndex = 0 ");
            sql.append("        END ");
            sql.append("    END ");
            sql.append("END ");
            stmt.execute(sql.toString());
		}
		finally {
			if (stmt != null)
				stmt.close();
		}

		dLog.prn(DLEVEL, "upgradeProcedures(): Completed");
    }

	/**
	 * The method is static synchronized, so concurrent calls within one JVM run one after another
	 * on the class lock. No step here commits or rolls back, so the connection's own transaction
	 * setting determines what persists. If a failure occurs after dropOldTable, the saved rows
	 * remain only in WorkItem_tmp.
	 */
	public static synchronized void upgrade (Connection conn)
								throws SQLException
	{
		dLog.prn(DLEVEL, "upgrade(): Started");

		DbUpgradeWorkItem db = new DbUpgradeWorkItem(conn);

		db.createTempTable();
		db.backupOldData();

		db.dropOldTable();

		db.createNewTable();
        db.upgradeProcedures();
		db.upgradeData();

		db.dropTempTable();

		dLog.prn(DLEVEL, "upgrade(): Completed");
	}

	private DbUpgradeWorkItem (Connection conn)
	{
		dLog.prn(DLEVEL, "DbUpgradeWorkItem(): Inside Constructor");
		connection = conn;
	}

	/**
	 * The name is fixed, so two upgrades against the same database would collide on this table;
	 * the synchronized lock covers only a single JVM.
	 */
	private final String tempTable 		= "WorkItem_tmp";

	private Connection connection 		= null;
	/**
	 * The logger is static and shared by every instance, and each message is logged at DLEVEL.
	 */
	private static DebugLog dLog 		= new DebugLog("DbUpgradeWorkItem");
	private final static int DLEVEL 	= 2;
}
