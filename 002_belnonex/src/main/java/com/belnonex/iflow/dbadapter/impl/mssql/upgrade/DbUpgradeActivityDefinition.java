/*
 * Moves the ActivityDefinition table on Microsoft SQL Server from its old layout to a new one
 * while keeping its rows. The static upgrade method builds an instance around the caller's
 * connection and runs a fixed sequence of steps. The rows are first copied into a backup table and
 * the old table is dropped. Then the new table and its two stored procedures are created, and each
 * backed-up row is re-inserted through the new createActivityDefinition procedure. Every step
 * shares the single connection and the tempTable name, and the later steps depend on the earlier
 * ones having succeeded.
 */
package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/* A class to update the database structures for the Activity Definition 
 * object.
 */

public class DbUpgradeActivityDefinition {

    /* Create the temporary table which is used to store the table data
     * during the upgrade.
     */
    public void createTempTable() throws SQLException {
        // The backup table repeats the old ActivityDefinition layout column for column, 21 columns
        // in all, using the older user types whose names end in Old. This lets backupOldData copy
        // every column with a single INSERT ... SELECT. CREATE TABLE fails if a table of this name
        // already exists, so a leftover backup from an interrupted run stops the upgrade here.
        dLog.prn(2,"createTempTable(): Started");
        // Construct the SQL statement to create the table.
        StringBuffer sql = new StringBuffer(512);
        sql.append("CREATE TABLE ");
        sql.append(tempTable);
        sql.append(" ( ");
        sql.append("    [activityDefinitionId]          [udId] NOT NULL , ");
        sql.append("    [subProcessDefinitionId]        [udId] NULL , ");
        sql.append("    [activityTypeId]                [udId] NOT NULL , ");
        sql.append("    [label]                         [udnLabelOld] NOT NULL , ");
        sql.append("    [processDefinitionId]           [udId] NOT NULL , ");
        sql.append("    [role]                          [udnUsernameOld] NULL , ");
        sql.append("    [roleScript]                    [udnScript] NULL , ");
        sql.append("    [graphicDescription]            [udObject] NULL , ");
        sql.append("    [bodyScript]                    [udnScript] NULL , ");
        sql.append("    [epilogueScript]                [udnScript] NULL , ");
        sql.append("    [workAssignmentScript]          [udnScript] NULL , ");
        sql.append("    [posX]                          [udPosition] NOT NULL , ");
        sql.append("    [posY]                          [udPosition] NOT NULL , ");
        sql.append("    [formPath]                      [udObject] NULL , ");
        sql.append("    [privateData]                   [image] NULL , ");
        sql.append("    [description]                   [udnLongDescriptionOld] NULL , ");
        sql.append("    [subProcessDefinitionName]      [udnLabelOld] NULL , ");
        sql.append("    [roleJavaActionSet]             [udnJavaActionSet] NULL , ");
        sql.append("    [bodyJavaActionSet]             [udnJavaActionSet] NULL , ");
        sql.append("    [epilogueJavaActionSet]         [udnJavaActionSet] NULL , ");
        sql.append("    [workAssignmentJavaActionSet]   [udnJavaActionSet] NULL , ");
        // The primary key on activityDefinitionId means each id occurs at most once, which
        // getData_OldFormat relies on when it reads one row per id.
        sql.append("    PRIMARY KEY  CLUSTERED ");
        sql.append("    ( ");
        sql.append("    [activityDefinitionId] ");
        sql.append("    ) ");
        sql.append("  ) ");
        // Create the table.
        Statement stmt = null;
        // The statement is closed in finally, so it is released even when execute throws, and the
        // SQLException still reaches upgrade and stops the remaining steps.
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) stmt.close();
        }
        dLog.prn(2,"createTempTable(): Completed");
    }

    /* Copy all the existing data into the temporary table. This is so it
     * can be used later when upgrading the data itself.
     */
    public void backupOldData() throws SQLException {
        dLog.prn(2,"backupOldData(): Started");
        StringBuffer sql = new StringBuffer(512);
        // The INSERT and SELECT column lists are paired by position, so they must stay in the same
        // order. A column added to the old layout must be added to both lists and to
        // createTempTable.
        sql.append("INSERT INTO ");
        sql.append(tempTable);
        sql.append("  ( ");
        sql.append("    activityDefinitionId, subProcessDefinitionId, activityTypeId, ");
        sql.append("    label, processDefinitionId, role, roleScript, ");
        sql.append("    graphicDescription, bodyScript, epilogueScript, ");
        sql.append("    workAssignmentScript, posX, posY, formPath, ");
        sql.append("    privateData, description, subProcessDefinitionName, ");
        sql.append("    roleJavaActionSet, bodyJavaActionSet, epilogueJavaActionSet, ");
        sql.append("    workAssignmentJavaActionSet ");
        sql.append("  ) ");
        sql.append(" SELECT ");
        sql.append("    activityDefinitionId, subProcessDefinitionId, activityTypeId, ");
        sql.append("    label, processDefinitionId, role, roleScript, ");
        sql.append("    graphicDescription, bodyScript, epilogueScript, ");
        sql.append("    workAssignmentScript, posX, posY, formPath, ");
        sql.append("    privateData, description, subProcessDefinitionName, ");
        sql.append("    roleJavaActionSet, bodyJavaActionSet, epilogueJavaActionSet, ");
        sql.append("    workAssignmentJavaActionSet ");
        sql.append(" FROM ");
        sql.append("    ActivityDefinition ");
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) stmt.close();
        }
        dLog.prn(2,"backupOldData(): Completed");
    }

    /* Delete the old table.
     */
    public void dropOldTable() throws SQLException {
        dLog.prn(2,"dropOldTable(): Started");
        StringBuffer sql = new StringBuffer(512);
        // After this runs, the only copy of the activity definitions is the backup table, so it
        // must follow a successful backupOldData.
        sql.append("DROP TABLE ActivityDefinition ");
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) stmt.close();
        }
        dLog.prn(2,"dropOldTable(): Completed");
    }

    /* Create the new version of the table, this must be used before the
     * procedures are upgraded.
     */
    public void createNewTable() throws SQLException {
        dLog.prn(2,"createNewTable(): Started");
        StringBuffer sql = new StringBuffer(512);
        // The new layout has 12 columns. The scripts, the Java action sets and the three byte
        // columns have no column of their own; createData_NewFormat packs them into longRaw, and
        // flags is new. The column order matters because createActivityDefinition inserts with
        // VALUES and no column list.
        sql.append("CREATE TABLE [dbo].[ActivityDefinition] ");
        sql.append("  ( ");
        sql.append("    [activityDefinitionId]          [udId]                  NOT NULL , ");
        sql.append("    [subProcessDefinitionId]        [udId]                  NULL , ");
        sql.append("    [activityTypeId]                [udId]                  NOT NULL , ");
        sql.append("    [label]                         [udnLabel]              NOT NULL , ");
        sql.append("    [processDefinitionId]           [udId]                  NOT NULL , ");
        sql.append("    [role]                          [udnUsername]           NULL , ");
        sql.append("    [longRaw]                       [udObject]              NULL , ");
        sql.append("    [posX]                          [udPosition]            NOT NULL , ");
        sql.append("    [posY]                          [udPosition]            NOT NULL , ");
        sql.append("    [description]                   [udnDescription]        NULL , ");
        sql.append("    [subProcessDefinitionName]      [udnLabel]              NULL , ");
        sql.append("    [flags]                         [udCode]                NULL , ");
        sql.append("    PRIMARY KEY  CLUSTERED ");
        sql.append("    ( ");
        sql.append("    [activityDefinitionId] ");
        sql.append("    ) ");
        sql.append("  ) ");

        // Create the table.
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) stmt.close();
        }
        dLog.prn(2,"createNewTable(): Completed");
    }

    /* Perform the actual data upgrade on the table. This is just a loop through
     * all the entries, getting them out of the old table, then inserting them
     * back into the new one.
     */
    public void upgradeData() throws SQLException {
        dLog.prn(2,"upgradeData(): Started");
        // Reads all ids first, then issues one SELECT and one procedure call per id. For 3 rows
        // that is 1 + 3 × 2 = 7 statements; an empty backup table gives an empty array and the
        // loop does nothing.
        Long actDefIds[] = getOldDataIds();
        for (int i = 0; i < actDefIds.length; i++) {
            ActivityDefinitionStruct actDef = getData_OldFormat(actDefIds[i].longValue());
            // Calls the createActivityDefinition procedure, so it needs the 12-parameter version
            // that upgradeProcedures creates. This is why upgrade runs upgradeProcedures before
            // this method.
            createData_NewFormat(actDef);
        }
        dLog.prn(2,"upgradeData(): Completed");
    }

    /* Get all the old activityDefinitionId's that need to be used to make the new
     * database format, read from the temporary table.
     */
    private Long[] getOldDataIds() throws SQLException {
        dLog.prn(2,"getOldDataIds(): Started");
        // Construct the SQL statement to get the data.
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT activityDefinitionId FROM ");
        sql.append(tempTable);
        // Ascending order makes the rows go into the new table in id order.
        sql.append(" ORDER BY activityDefinitionId ASC ");
        // Process the data.
        Vector vids = new Vector();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(sql.toString());
            while (rs.next()) {
                Long id = Long.valueOf(rs.getLong("activityDefinitionId"));
                vids.add(id);
            }
        }
        finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
        // Vector.copyInto fills the array in the order the ids were added, which keeps the
        // ascending order of the query.
        Long actDefIds[] = new Long[vids.size()];
        vids.copyInto(actDefIds);
        dLog.prn(2,"getOldDataIds(): Completed");
        return(actDefIds);
    }

    /* Get an Activity Definition in the current (old) format. This returns
     * it as a structure suitable for passing to methods to store the data
     * in the new format.
     */
    private ActivityDefinitionStruct getData_OldFormat(long activityDefId) throws SQLException {
        dLog.prn(2,"getData_OldFormat(): Started");
        ActivityDefinitionStruct activityDef = new ActivityDefinitionStruct();
        Statement stmt = null;
        ResultSet rs = null;
        if (DebugLog.TRACE_INF) dLog.prn("getData_OldFormat(" + activityDefId + ")");
        try {
            stmt = connection.createStatement();
            // dataset and timerDefinitions are left null; createData_NewFormat never reads them.
            activityDef.dataset = null;
            activityDef.timerDefinitions = null;
            StringBuffer sqlString = new StringBuffer("SELECT * FROM ");
            // The id is a long appended as a numeric literal, so the WHERE clause compares
            // numbers.
            sqlString.append(tempTable).append(" WHERE activityDefinitionId = ").append(activityDefId);
            rs = stmt.executeQuery(sqlString.toString());
            // Because the id is the primary key, the loop body runs at most once. If no row
            // matches, none of the fields below are set.
            while (rs.next()) {
                activityDef.activityDefinitionId = activityDefId;
                // JDBC getLong returns 0 for SQL NULL, so a missing subProcessDefinitionId becomes
                // 0 and is stored as 0 in the new table.
                activityDef.subProcessDefinitionId = rs.getLong("subProcessDefinitionId");
                activityDef.activityTypeId = rs.getLong("activityTypeId");
                activityDef.label = rs.getString("label");
                // Each nullable text column is turned into an empty string and each binary column
                // into a zero-length array. Hashtable.put rejects null values, and
                // createData_NewFormat reads .length on the three byte arrays.
                if (activityDef.label == null) activityDef.label = "";
                activityDef.processDefinitionId = rs.getLong("processDefinitionId");
                activityDef.role = rs.getString("role");
                if (activityDef.role == null) activityDef.role = "";
                activityDef.roleScript = rs.getString("roleScript");
                if (activityDef.roleScript == null) activityDef.roleScript = "";
                activityDef.graphicDescription = rs.getBytes("graphicDescription");
                if (activityDef.graphicDescription == null) activityDef.graphicDescription = new byte[0];
                activityDef.bodyScript = rs.getString("bodyScript");
                if (activityDef.bodyScript == null) activityDef.bodyScript = "";
                activityDef.epilogueScript = rs.getString("epilogueScript");
                if (activityDef.epilogueScript == null) activityDef.epilogueScript = "";
                activityDef.workAssignmentScript = rs.getString("workAssignmentScript");
                if (activityDef.workAssignmentScript == null) activityDef.workAssignmentScript = "";
                // getShort also returns 0 for SQL NULL, but posX and posY are NOT NULL in the
                // backup table.
                activityDef.posX = rs.getShort("posX");
                activityDef.posY = rs.getShort("posY");
                activityDef.formPath = rs.getBytes("formPath");
                if (activityDef.formPath == null) activityDef.formPath = new byte[0];
                activityDef.privateData = rs.getBytes("privateData");
                if (activityDef.privateData == null) activityDef.privateData = new byte[0];
                activityDef.description = rs.getString("description");
                if (activityDef.description == null) activityDef.description = "";
                activityDef.subProcessDefinitionName = rs.getString("subProcessDefinitionName");
                if (activityDef.subProcessDefinitionName == null) activityDef.subProcessDefinitionName = "";
                activityDef.roleJavaActionSet = rs.getString("roleJavaActionSet");
                if (activityDef.roleJavaActionSet == null) activityDef.roleJavaActionSet = "";
                activityDef.bodyJavaActionSet = rs.getString("bodyJavaActionSet");
                if (activityDef.bodyJavaActionSet == null) activityDef.bodyJavaActionSet = "";
                activityDef.epilogueJavaActionSet = rs.getString("epilogueJavaActionSet");
                if (activityDef.epilogueJavaActionSet == null) activityDef.epilogueJavaActionSet = "";
                activityDef.workAssignmentJavaActionSet = rs.getString("workAssignmentJavaActionSet");
                if (activityDef.workAssignmentJavaActionSet == null) activityDef.workAssignmentJavaActionSet = "";
            }
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
        dLog.prn(2,"getData_OldFormat(): Completed");
        return(activityDef);
    }

    /* Store an Activity Definition in the new format.
     */
    private void createData_NewFormat(ActivityDefinitionStruct activityDef) throws SQLException {
        dLog.prn(2,"createData_NewFormat(" + activityDef.activityDefinitionId + "): Started");
        CallableStatement stmt = null;
        String storedProcedureName = "createActivityDefinition";
        try {
            // The 12 placeholders follow the parameter order of createActivityDefinition, and
            // therefore the column order of the new table; the grouping in pairs is only spacing.
            stmt = connection.prepareCall("{call " + storedProcedureName + "(?,?, ?,?, ?,?, ?,?, ?,?, ?,?)}");
            // Add values to the Hashtable.
            Hashtable hashtableIn = new Hashtable();
            hashtableIn.put("roleScript", activityDef.roleScript);
            hashtableIn.put("workAssignmentScript", activityDef.workAssignmentScript);
            hashtableIn.put("bodyScript", activityDef.bodyScript);
            hashtableIn.put("epilogueScript", activityDef.epilogueScript);
            // These checks keep any null Java action set out of the Hashtable, whose put throws on
            // a null value.
            if (activityDef.roleJavaActionSet == null) activityDef.roleJavaActionSet = "";
            hashtableIn.put("roleJavaActionSet", activityDef.roleJavaActionSet);
            if (activityDef.workAssignmentJavaActionSet == null) activityDef.workAssignmentJavaActionSet = "";
            hashtableIn.put("workAssignmentJavaActionSet", activityDef.workAssignmentJavaActionSet);
            if (activityDef.bodyJavaActionSet == null) activityDef.bodyJavaActionSet = "";
            hashtableIn.put("bodyJavaActionSet", activityDef.bodyJavaActionSet);
            if (activityDef.epilogueJavaActionSet == null) activityDef.epilogueJavaActionSet = "";
            hashtableIn.put("epilogueJavaActionSet", activityDef.epilogueJavaActionSet);
            hashtableIn.put("description", activityDef.description);
            // Either branch stores a byte array under the key, a zero-length one when the old
            // column was NULL or empty. Readers of longRaw therefore always find an array here.
            if (activityDef.graphicDescription.length > 0) {
                hashtableIn.put("graphicDescription", activityDef.graphicDescription);
            } else {
                hashtableIn.put("graphicDescription", new byte[0]);
            }
            if (activityDef.formPath.length > 0) {
                hashtableIn.put("formPath", activityDef.formPath);
            } else {
                hashtableIn.put("formPath", new byte[0]);
            }
            if (activityDef.privateData.length > 0) {
                hashtableIn.put("privateData", activityDef.privateData);
            } else {
                hashtableIn.put("privateData", new byte[0]);
            }
            try {
                // Convert Hashtable into byte data for storage in DB
                stmt.setBytes(7, DbUtilities.hashtableToBytes(hashtableIn));
            } catch (IOException ex) {
                dLog.prnEx(ex, "createData_NewFormat: ");
                String errStr = "IO error: " + ex;
                // An IOException from packing is logged and rethrown as an SQLException with a
                // null SQLState and vendor code 99, so upgrade only has to handle SQLException.
                throw new SQLException(errStr, null, 99);
            }
            // Indexes 1 to 6 and 8 to 9 match the procedure parameters from @activityDefinitionId
            // to @role and @posX, @posY.
            stmt.setLong(1, activityDef.activityDefinitionId);
            stmt.setLong(2, activityDef.subProcessDefinitionId);
            stmt.setLong(3, activityDef.activityTypeId);
            stmt.setString(4, activityDef.label);
            stmt.setLong(5, activityDef.processDefinitionId);
            stmt.setString(6, activityDef.role);
            stmt.setShort(8, activityDef.posX);
            stmt.setShort(9, activityDef.posY);
            // @description is always set to an empty string. The old description is carried inside
            // longRaw instead.
            stmt.setString(10, "");
            // An empty name is stored as SQL NULL. Since getData_OldFormat turned NULL into an
            // empty string, a NULL name in the old table stays NULL in the new one.
            if (activityDef.subProcessDefinitionName != null && activityDef.subProcessDefinitionName.length() > 0) {
                stmt.setString(11, activityDef.subProcessDefinitionName);
            } else {
                stmt.setNull(11, Types.VARCHAR);
            }
            // @flags starts at 0 for every migrated row.
            stmt.setInt(12, 0);
            stmt.executeUpdate();
        }
        finally {
            if (stmt != null) stmt.close();
        }
        dLog.prn(2,"createData_NewFormat(): Completed");
    }

    /* Drop the temporary table used to store the table data during
     * the upgrade. This should only be called when all the data has been
     * successfully moved.
     */
    public void dropTempTable() throws SQLException {
        dLog.prn(2,"dropTempTable(): Started");
        StringBuffer sql = new StringBuffer(512);
        // This is the last step, so the backup is removed only after every row has been
        // re-inserted.
        sql.append("DROP TABLE ");
        sql.append(tempTable);
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) stmt.close();
        }
        dLog.prn(2,"dropTempTable(): Completed");
    }

    /* Upgrade the stored procedures that operate on these tables.
     */
    public void upgradeProcedures() throws SQLException {
        dLog.prn(2,"upgradeProcedures(): Started");
        StringBuffer sql = new StringBuffer(512);
        Statement stmt = null;
        try {
            // CREATE, not ALTER, and dropping the table does not drop procedures that refer to it,
            // so any existing procedure with these names is dropped first.
            sql.append("CREATE procedure createActivityDefinition( ");
            sql.append("    @activityDefinitionId udId, @subProcessDefinitionId udId, ");
            sql.append("    @activityTypeId udId, @label udnLabel, ");
            sql.append("    @processDefinitionId udId, @role udnUsername, ");
            sql.append("    @longRaw udObject, @posX udPosition, ");
            sql.append("    @posY udPosition, @description udnDescription, ");
            sql.append("    @subProcessDefinitionName udnLabel, @flags udCode) ");
            sql.append("    AS ");
            sql.append("INSERT INTO ActivityDefinition ");
            sql.append("    VALUES ( ");
            sql.append("    @activityDefinitionId, @subProcessDefinitionId, ");
            sql.append("    @activityTypeId, @label, @processDefinitionId, ");
            sql.append("    @role, @longRaw, @posX, @posY, @description, ");
            sql.append("    @subProcessDefinitionName, @flags ) ");
            stmt = connection.createStatement();
            // OBJECT_ID returns NULL when no such object exists, so each DROP runs only when the
            // procedure is present. Both the first run and a rerun reach the CREATE statements.
            stmt.execute("IF OBJECT_ID('createActivityDefinition') IS NOT NULL DROP PROCEDURE createActivityDefinition");
            stmt.execute("IF OBJECT_ID('updateActivityDefinition') IS NOT NULL DROP PROCEDURE updateActivityDefinition");
            stmt.execute(sql.toString());

            sql = new StringBuffer(512);
            // Unlike createActivityDefinition, this procedure takes @activityDefinitionId tenth,
            // after @description, and uses it only in the WHERE clause. Callers must bind by this
            // order.
            sql.append("CREATE procedure updateActivityDefinition( ");
            sql.append("    @subProcessDefinitionId udId, @activityTypeId udId, ");
            sql.append("    @label udnLabel, @processDefinitionId udId, @role udnUsername, ");
            sql.append("    @longRaw udObject, @posX udPosition, @posY udPosition, ");
            sql.append("    @description udnDescription,@activityDefinitionId udId, ");
            sql.append("    @subProcessDefinitionName udnLabel, @flags udCode ) ");
            sql.append("  As ");
            sql.append("UPDATE ActivityDefinition SET ");
            sql.append("    subProcessDefinitionId = @subProcessDefinitionId, ");
            sql.append("    activityTypeId = @activityTypeId, ");
            sql.append("    label = @label, ");
            sql.append("    processDefinitionId = @processDefinitionId, ");
            sql.append("    role = @role, ");
            sql.append("    longRaw = @longRaw, ");
            sql.append("    posX = @posX, ");
            sql.append("    posY = @posY, ");
            sql.append("    description = @description, ");
            sql.append("    subProcessDefinitionName = @subProcessDefinitionName, ");
            sql.append("    flags = @flags ");
            sql.append("WHERE ");
            sql.append("    activityDefinitionId = @activityDefinitionId ");
            stmt.execute(sql.toString());

        } finally {
            if (stmt != null) stmt.close();
        }
        dLog.prn(2,"upgradeProcedures(): Completed");
    }
    
  
    /* The main entry point for the upgrade code. It controls all the other 
     * method calls. Note that constructor is private so it can't be called
     * from outside.
     */
    public static synchronized void upgrade(Connection conn) throws SQLException {
        dLog.prn(2,"upgrade(): Started");
        // Each run uses a fresh instance, so the connection field is not shared between calls. The
        // method is static synchronized, which makes concurrent calls in one JVM run one after
        // another.
        DbUpgradeActivityDefinition db = new DbUpgradeActivityDefinition(conn);
        // Create and backup the table data.
        db.createTempTable();
        db.backupOldData();
        db.dropOldTable();
        // Create the new table and upgrade the data.
        db.createNewTable();
        // The procedures are replaced before upgradeData, which inserts every row through the new
        // createActivityDefinition.
        db.upgradeProcedures();
        db.upgradeData();
        // Remove the old table.
        db.dropTempTable();
        dLog.prn(2,"upgrade(): Completed");
    }

    /* Save the connection used for all the other methods.
     */
    private DbUpgradeActivityDefinition(Connection conn) {
        dLog.prn(2,"DbUpgradeActivityDefinition(): Inside Constructor");
        // The class only keeps the connection; it never commits or closes it, so the caller keeps
        // control of both.
        connection = conn;
    }

    // Private data used occasionally.
    private final String tempTable = "ActivityDefinition_tmp";
    private Connection connection = null;
    /**
     * The log is static and shared by every instance. Level 2 messages trace the start and end of
     * each step.
     */
    private static DebugLog dLog = new DebugLog("DbUpgradeActivityDefinition");
}
