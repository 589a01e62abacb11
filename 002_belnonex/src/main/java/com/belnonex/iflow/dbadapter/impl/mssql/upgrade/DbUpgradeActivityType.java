/*
 * Migrates the SQL Server ActivityType table to a layout whose name and description columns use
 * the udnLabel and udnDescription types. The static upgrade method builds an instance around the
 * caller's connection and runs the steps in a fixed order. It copies every row into
 * ActivityType_tmp, drops and recreates ActivityType, recreates the createActivityType and
 * updateActivityType procedures, then reads each saved row back and inserts it through
 * createActivityType before dropping the temporary table. All steps share one connection and the
 * temporary table name held in fields.
 */
package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTypeStruct;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * This class is supposed to take data from the older version and store it in
 * the new DB format.
 *
 */
public class DbUpgradeActivityType {
    
    /**
     * Private, so instances exist only inside upgrade; the connection belongs to the caller and is
     * never closed here.
     */
    private DbUpgradeActivityType(Connection conn) {
        dLog.prn(2, "DbUpgradeActivityType(): Inside Constructor");
        
        connection = conn;
    }
    
    /**
     * This method creates a temporary table to back up all existing data.
     */
    public void createTempTable() throws SQLException {
        dLog.prn(2, "createTempTable(): Started");
        
        // The temporary table keeps the same columns and key as the table being replaced, but name
        // and description use udnLabelOld and udnLongDescriptionOld, so the copied values keep the
        // column types they are copied under.
        StringBuffer sql = new StringBuffer(512);
        sql.append("CREATE TABLE ");
        sql.append(tempTable);
        sql.append(" ( ");
        sql.append("    [activityTypeId]            [udId]                      NOT NULL , ");
        sql.append("    [hasBodyScript]             [udBoolean]                 NOT NULL , ");
        sql.append("    [hasWorkAssignmentScript]   [udBoolean]                 NOT NULL , ");
        sql.append("    [hasEpilogueScript]         [udBoolean]                 NOT NULL , ");
        sql.append("    [name]                      [udnLabelOld]               NOT NULL , ");
        sql.append("    [description]               [udnLongDescriptionOld]     NULL , ");
        sql.append("    [graphicsAttribute]         [udObject]              NULL , ");
        // Keyed on activityTypeId, so two source rows with the same id would make the INSERT ...
        // SELECT in backupOldData fail.
        sql.append("    PRIMARY KEY  CLUSTERED ");
        sql.append("    ( ");
        sql.append("        [activityTypeId] ");
        sql.append("    ) ");
        sql.append("  ) ");
        
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } 
        finally {
            if (stmt != null)
                stmt.close();
        }
        dLog.prn(2, "createTempTable(): Completed");
        
    }
    
    /**
     * This method backs up the existing data into the temporary table.
     */
    public void backupOldData() throws SQLException {
        dLog.prn(2, "backupOldData(): Started");
        
        StringBuffer sql = new StringBuffer(512);
        // Columns are named on both sides, so the copy does not depend on the column order of the
        // existing ActivityType table; all rows move in a single statement.
        sql.append("INSERT INTO ");
        sql.append(tempTable);
        sql.append("  ( ");
        sql.append("    activityTypeId, hasBodyScript, hasWorkAssignmentScript, ");
        sql.append("    hasEpilogueScript, name, description, graphicsAttribute ");
        sql.append("  ) ");
        sql.append(" SELECT ");
        sql.append("    activityTypeId, hasBodyScript, hasWorkAssignmentScript, ");
        sql.append("    hasEpilogueScript, name, description, graphicsAttribute ");
        sql.append(" FROM ");
        sql.append("    ActivityType ");
        
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        }
        finally {
            if (stmt != null)
                stmt.close();
        }
        dLog.prn(2, "backupOldData(): Completed");
    }
    
    /**
     * This method drops the older table.
     */
    public void dropOldTable() throws SQLException {
        dLog.prn(2, "dropOldTable(): Started");
        
        StringBuffer sql = new StringBuffer(512);
        // Runs only after backupOldData returns; if the backup throws, upgrade stops before this
        // point and ActivityType is left in place.
        sql.append("DROP TABLE ActivityType ");
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        }
        finally {
            if (stmt != null)
                stmt.close();
        }
        dLog.prn(2, "dropOldTable(): Completed");
    }
    
    /**
     * This method creates the table with the newer structure.
     */
    public void createNewTable() throws SQLException {
        dLog.prn(2, "createNewTable(): Started");
        
        StringBuffer sql = new StringBuffer(512);
        // Same columns, nullability and clustered key as before; only name and description change
        // type, to udnLabel and udnDescription.
        sql.append("CREATE TABLE [dbo].[ActivityType] ");
        sql.append("  ( ");
        sql.append("    [activityTypeId]            [udId]              NOT NULL , ");
        sql.append("    [hasBodyScript]             [udBoolean]         NOT NULL , ");
        sql.append("    [hasWorkAssignmentScript]   [udBoolean]         NOT NULL , ");
        sql.append("    [hasEpilogueScript]         [udBoolean]         NOT NULL , ");
        sql.append("    [name]                      [udnLabel]          NOT NULL , ");
        sql.append("    [description]               [udnDescription]    NULL , ");
        sql.append("    [graphicsAttribute]         [udObject]          NULL , ");
        sql.append("    PRIMARY KEY  CLUSTERED ");
        sql.append("    ( ");
        sql.append("        [activityTypeId] ");
        sql.append("    ) ");
        sql.append("  ) ");
        
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } 
        finally {
            if (stmt != null)
                stmt.close();
        }
        dLog.prn(2, "createNewTable(): Completed");
    }
    
    /**
     * This method extracts out the existing data from the old format, and
     * inserts the same into the new format.
     */
    public void upgradeData() throws SQLException {
        dLog.prn(2, "upgradeData(): Started");
        
        // All ids are loaded first, then each row is fetched and reinserted one at a time, in
        // ascending id order; an empty temporary table gives an empty array and the loop inserts
        // nothing.
        Long[] dataIds = getOldDataIds();
        ActivityTypeStruct ads = null;
        for (int i = 0; i < dataIds.length; i++) {
            ads = getData_OldFormat(dataIds[i].longValue());
            createData_NewFormat(ads);
        }
        dLog.prn(2, "upgradeData(): Completed");
        
    }
    
    /**
     * Reads every activityTypeId from the temporary table in ascending order, closing the result
     * set before the statement in the finally block.
     */
    private Long[] getOldDataIds() throws SQLException {
        dLog.prn(2, "getOldDataIds(): Started");
        
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT activityTypeId FROM ");
        sql.append(tempTable);
        sql.append(" ORDER BY activityTypeId ASC ");
        
        Vector vids = new Vector();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(sql.toString());
            Long id = null;
            while (rs.next()) {
                id = new Long(rs.getLong("activityTypeId"));
                vids.add(id);
            }
        } 
        finally {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
        }
        
        // The Vector's size fixes the array length, so copyInto fills it exactly.
        Long[] actDefIds = new Long[vids.size()];
        vids.copyInto(actDefIds);
        dLog.prn(2, "getOldDataIds(): Completed");
        
        return actDefIds;
    }
    
    /**
     * Builds one record from the temporary table for the given id. Because activityTypeId is the
     * key there, the loop sees at most one row. Null name or description becomes an empty string
     * and a null graphicsAttribute becomes a zero-length array, so createData_NewFormat can read
     * the array length without a null check.
     */
    private ActivityTypeStruct getData_OldFormat(long activityTypeId) throws SQLException {
        dLog.prn(2, "getData_OldFormat(" + activityTypeId + "): Started");
        
        ActivityTypeStruct activityType = new ActivityTypeStruct();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.createStatement();
            StringBuffer sqlString = new StringBuffer("SELECT * FROM ");
            sqlString.append(tempTable);
            sqlString.append(" WHERE activityTypeId = ");
            // The id is appended as a plain number, so no quoting is needed in the WHERE clause.
            sqlString.append(activityTypeId);
            rs = stmt.executeQuery(sqlString.toString());
            
            while (rs.next()) {
                activityType.activityTypeId = activityTypeId;
                activityType.hasBodyScript = rs.getBoolean("hasBodyScript");
                activityType.hasWorkAssignmentScript = rs.getBoolean("hasWorkAssignmentScript");
                activityType.hasEpilogueScript = rs.getBoolean("hasEpilogueScript");
                activityType.name = rs.getString("name");
                if (activityType.name == null) {
                    activityType.name = "";
                }
                activityType.description = rs.getString("description");
                if (activityType.description == null) {
                    activityType.description = "";
                }
                activityType.graphicsAttribute = rs.getBytes("graphicsAttribute");
                if (activityType.graphicsAttribute == null) {
                    activityType.graphicsAttribute = new byte[0];
                }
            }
        } 
        finally {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
        }
        dLog.prn(2, "getData_OldFormat(): Completed");
        
        return activityType;
    }
    
    /**
     * Inserts one record through the createActivityType procedure, binding parameters in the order
     * that procedure declares them in upgradeProcedures.
     */
    private void createData_NewFormat(ActivityTypeStruct activityType) throws SQLException {
        dLog.prn(2,
                "createData_NewFormat(" + activityType.activityTypeId + "): " + "Started");
        
        CallableStatement stmt = null;
        try {
            stmt = connection.prepareCall("{call createActivityType(?, ?, ?, ?, ?, ?, ?)}");
            stmt.setLong(1, activityType.activityTypeId);
            stmt.setBoolean(2, activityType.hasBodyScript);
            stmt.setBoolean(3, activityType.hasWorkAssignmentScript);
            stmt.setBoolean(4, activityType.hasEpilogueScript);
            stmt.setString(5, activityType.name);
            stmt.setString(6, activityType.description);
            // A zero-length array is bound as SQL NULL instead of empty bytes. For example, a row
            // whose graphicsAttribute was NULL is read as new byte[0] and is written back as NULL.
            // An empty non-null value is written as NULL too.
            if (activityType.graphicsAttribute.length > 0) {
                stmt.setBytes(7, activityType.graphicsAttribute);
            }
            else {
                stmt.setNull( 7, java.sql.Types.LONGVARBINARY );
            }
            stmt.executeUpdate();
        } 
        finally {
            if (stmt != null)
                stmt.close();
        }
        dLog.prn(2, "createData_NewFormat(): Completed");
    }
    
    /**
     * This method drops the temporary table.
     */
    public void dropTempTable() throws SQLException {
        dLog.prn(2, "dropTempTable(): Started");
        
        // Last step of upgrade, run only after every row has been reinserted; if upgradeData
        // throws, the temporary table and its copy of the data remain.
        StringBuffer sql = new StringBuffer(512);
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
        dLog.prn(2, "dropTempTable(): Completed");
    }
    
    /**
     * Creates the insert and update procedures against the new column types. Either procedure
     * left from the old schema is dropped first.
     */
    public void upgradeProcedures() throws SQLException {
        dLog.prn(2, "upgradeProcedures(): Started");
        StringBuffer sql = new StringBuffer(512);
        
        Statement stmt = null;
        try {
            //
            // First, create the INSERT procedure
            //
            sql.append("CREATE procedure createActivityType( ");
            // Parameter types match the new table, so values longer than udnLabel or
            // udnDescription allow cannot pass through this procedure.
            sql.append("    @activityTypeId udId, @hasBodyScript udBoolean, ");
            sql.append("    @hasWorkAssignmentScript udBoolean, @hasEpilogueScript udBoolean, ");
            sql.append("    @name udnLabel, @description udnDescription, @graphicsAttribute udObject) ");
            sql.append("    AS ");
            sql.append("INSERT INTO ActivityType ");
            // No column list is given, so the VALUES order must match the column order created in
            // createNewTable; adding or reordering columns there means changing this list as well.
            sql.append("    VALUES ( ");
            sql.append("    @activityTypeId, @hasBodyScript, @hasWorkAssignmentScript, ");
            sql.append("    @hasEpilogueScript, @name, @description, @graphicsAttribute ) ");
            stmt = connection.createStatement();
            // Both procedures are dropped before either is created, because CREATE PROCEDURE fails
            // when the name already exists; the OBJECT_ID test lets this run whether or not they
            // exist.
            stmt.execute("IF OBJECT_ID('createActivityType') IS NOT NULL DROP PROCEDURE createActivityType");
            stmt.execute("IF OBJECT_ID('updateActivityType') IS NOT NULL DROP PROCEDURE updateActivityType");
            stmt.execute(sql.toString());
            
            //
            // Second, create the UPDATE procedure
            //
            sql = new StringBuffer(512);
            // A fresh buffer is used so the update text does not follow the insert text; the same
            // statement object runs it.
            sql.append("CREATE procedure updateActivityType( ");
            sql.append("    @hasBodyScript udBoolean, @hasWorkAssignmentScript udBoolean, ");
            sql.append("    @hasEpilogueScript udBoolean, @name udnLabel, @description udnDescription, ");
            // Unlike the insert procedure, the key comes last here, after the values it sets.
            sql.append("    @graphicsAttribute udObject, @activityTypeId udId ) ");
            sql.append("  As ");
            sql.append("UPDATE ActivityType SET ");
            sql.append("    hasBodyScript = @hasBodyScript, ");
            sql.append("    hasWorkAssignmentScript = @hasWorkAssignmentScript, ");
            sql.append("    hasEpilogueScript = @hasEpilogueScript, ");
            sql.append("    name = @name, ");
            sql.append("    description = @description, ");
            sql.append("    graphicsAttribute = @graphicsAttribute ");
            sql.append("WHERE ");
            // Only the row with the matching key is changed; an unknown id updates nothing.
            sql.append("    activityTypeId = @activityTypeId ");
            stmt.execute(sql.toString());
            
        } 
        finally {
            if (stmt != null)
                stmt.close();
        }
        dLog.prn(2, "upgradeProcedures(): Completed");
    }
    
    /**
     * Synchronized on the class, so two calls within this JVM cannot interleave their steps on the
     * same tables. Any exception stops the sequence at that step and propagates to the caller.
     */
    public static synchronized void upgrade(Connection conn) throws SQLException {
        dLog.prn(2, "upgrade(): Started");
        DbUpgradeActivityType db = new DbUpgradeActivityType(conn);
        db.createTempTable();
        db.backupOldData();
        db.dropOldTable();
        db.createNewTable();
        // Must come before upgradeData, which inserts each row by calling createActivityType with
        // the new parameter types.
        db.upgradeProcedures();
        db.upgradeData();
        db.dropTempTable();
        dLog.prn(2, "upgrade(): Completed");
    }
    
    /**
     * Shared by the create, backup, read and drop steps, so all of them work on the same temporary
     * table.
     */
    private final String tempTable = "ActivityType_tmp";
    private Connection connection = null;
    
    /**
     * Shared by all instances; every message here is logged at level 2.
     */
    private static DebugLog    dLog = new DebugLog("DbUpgradeActivityType");
}
