/*
 * Rebuilds the ArrowType table on SQL Server so that its name and description columns use udnLabel
 * and udnDescription instead of udnLabelOld and udnLongDescriptionOld. The static upgrade method
 * runs the steps in a fixed order over one shared Connection. It copies every row into
 * ArrowType_tmp, drops and recreates ArrowType, and recreates the createArrowType and
 * updateArrowType procedures against the new table. It then reinserts the rows one at a time
 * through createArrowType and drops the temp table. Each step runs its own statement and closes it
 * in a finally block, and an SQLException from any step propagates out of upgrade so the later
 * steps are not run.
 */
package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowTypeStruct;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * Only upgrade creates instances, because the constructor is private, and each public step assumes
 * the steps before it have already run.
 */
public class DbUpgradeArrowType {
    /**
     * This must run while ArrowType still exists with its old types, before backupOldData. The
     * temp table repeats the old column types and key, so every old value fits unchanged.
     */
    public void createTempTable() throws SQLException {
        dLog.prn(2, "createTempTable(): Started");

        // Creating a temporary table with the old column types.
        StringBuffer sql = new StringBuffer(512);
        sql.append("CREATE TABLE ");
        sql.append(tempTable);
        sql.append(" ( ");
        sql.append("    [arrowTypeId]           [udId] NOT NULL , ");
        sql.append("    [hasViewerScript]       [udBoolean] NOT NULL , ");
        sql.append("    [hasServerScript]       [udBoolean] NOT NULL , ");
        sql.append("    [isTimer]               [udBoolean] NOT NULL , ");
        sql.append("    [name]                  [udnLabelOld] NOT NULL , ");
        sql.append("    [description]           [udnLongDescriptionOld] NULL , ");
        sql.append("    [graphicsAttribute]     [udObject] NULL , ");
        sql.append("    PRIMARY KEY  CLUSTERED ");
        sql.append("    ( ");
        sql.append("        [arrowTypeId] ");
        sql.append("    ) ");
        sql.append("  ) ");

        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        dLog.prn(2, "createTempTable(): Completed");
    }

    /**
     * Copies all rows of the old ArrowType in one set-based statement. The explicit column lists
     * on both sides keep the copy independent of physical column order.
     */
    public void backupOldData() throws SQLException {
        dLog.prn(2, "backupOldData(): Started");

        // backup the old data.
        StringBuffer sql = new StringBuffer(512);
        sql.append("INSERT INTO ");
        sql.append(tempTable);
        sql.append("  ( ");
        sql.append("    arrowTypeId, hasViewerScript, hasServerScript, ");
        sql.append("    isTimer, name, description, graphicsAttribute ");
        sql.append("  ) ");
        sql.append(" SELECT ");
        sql.append("    arrowTypeId, hasViewerScript, hasServerScript, ");
        sql.append("    isTimer, name, description, graphicsAttribute ");
        sql.append(" FROM ");
        sql.append("    ArrowType ");

        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        dLog.prn(2, "backupOldData(): Completed");

    }

    /**
     * This must follow backupOldData, because once ArrowType is dropped the temp table holds the
     * only copy of its rows.
     */
    public void dropOldTable() throws SQLException {
        dLog.prn(2, "dropOldTable(): Started");

        // Drop the old table.
        StringBuffer sql = new StringBuffer(512);
        sql.append("DROP TABLE ArrowType ");

        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        dLog.prn(2, "dropOldTable(): Completed");
    }

    /**
     * The columns, order and clustered key are the same as the old table, and only name and
     * description switch types. The column order matters because createArrowType inserts with
     * VALUES and gives no column list.
     */
    public void createNewTable() throws SQLException {
        dLog.prn(2, "createNewTable(): Started");

        // Creating a new table with the new name and description types.
        StringBuffer sql = new StringBuffer(512);
        sql.append("CREATE TABLE [dbo].[ArrowType] ");
        sql.append("  ( ");
        sql.append("    [arrowTypeId]           [udId] NOT NULL , ");
        sql.append("    [hasViewerScript]       [udBoolean] NOT NULL , ");
        sql.append("    [hasServerScript]       [udBoolean] NOT NULL , ");
        sql.append("    [isTimer]               [udBoolean] NOT NULL , ");
        sql.append("    [name]                  [udnLabel] NOT NULL , ");
        sql.append("    [description]           [udnDescription] NULL , ");
        sql.append("    [graphicsAttribute]     [udObject] NULL , ");
        sql.append("    PRIMARY KEY  CLUSTERED ");
        sql.append("    ( ");
        sql.append("        [arrowTypeId] ");
        sql.append("    ) ");
        sql.append("  ) ");

        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        dLog.prn(2, "createNewTable(): Completed");
    }

    /**
     * Reads the ids from the temp table, then loads and reinserts each row through
     * createArrowType. upgradeProcedures must therefore already have run, and dropTempTable must
     * wait until this returns. With an empty temp table the loop does nothing and the new table
     * stays empty.
     */
    public void upgradeData() throws SQLException {
        dLog.prn(2, "upgradeData(): Started");

        Long[] dataIds = getOldDataIds();
        for (int i = 0; i < dataIds.length; i++) {
            //Get the data in Old format.
            ArrowTypeStruct arrowType = getData_OldFormat(dataIds[i].longValue());

            // Create the data in the New format.
            createData_NewFormat(arrowType);
        }
        dLog.prn(2, "upgradeData(): Completed");
    }


    /**
     * Returns every arrowTypeId in the temp table in ascending order, so rows are recreated lowest
     * id first. An empty table gives a zero-length array.
     */
    private Long[] getOldDataIds() throws SQLException {
        dLog.prn(2, "getOldDataIds(): Started");

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT arrowTypeId FROM ");
        sql.append(tempTable);
        sql.append(" ORDER BY arrowTypeId ASC ");

        Vector vids = new Vector();

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(sql.toString());
            while(rs.next()){
                Long id = new Long(rs.getLong("arrowTypeId"));
                vids.add(id);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }

        // The Vector of Long values is copied into a typed array for the caller.
        Long[] arrDefIds = new Long[vids.size()];
        vids.copyInto(arrDefIds);
        dLog.prn(2, "getOldDataIds(): Completed");
        return arrDefIds;
    }

    /**
     * Loads one temp-table row by id into a new ArrowTypeStruct and replaces SQL NULLs with empty
     * values, so the insert step gets non-null description and graphics fields.
     */
    private ArrowTypeStruct getData_OldFormat(long arrowTypeId)
                                                        throws SQLException {
        dLog.prn(2, "getData_OldFormat(" + arrowTypeId + "): Started");
        ArrowTypeStruct arrowType = new ArrowTypeStruct();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.createStatement();
            StringBuffer sqlString = new StringBuffer(
                                            "SELECT * FROM ");
            sqlString.append(tempTable);
            sqlString.append(" WHERE arrowTypeId = ");
            sqlString.append(arrowTypeId);
            rs = stmt.executeQuery(sqlString.toString());

            // arrowTypeId is the primary key, so for an id returned by getOldDataIds exactly one
            // row matches and this body runs once.
            while(rs.next()) {
                arrowType.arrowTypeId = arrowTypeId;
                arrowType.hasViewerScript = rs.getBoolean("hasViewerScript");
                arrowType.hasServerScript = rs.getBoolean("hasServerScript");
                arrowType.isTimer = rs.getBoolean("isTimer");
                arrowType.name = rs.getString("name");
                arrowType.description = rs.getString("description");
                // A NULL description becomes an empty string, so a row whose description was NULL
                // is recreated with '' rather than NULL.
                if (arrowType.description == null) {
                    arrowType.description = new String();
                }
                arrowType.graphicsAttribute = rs.getBytes("graphicsAttribute");
                // A NULL graphicsAttribute becomes a zero-length array, which createData_NewFormat
                // turns back into NULL.
                if (arrowType.graphicsAttribute == null) {
                    arrowType.graphicsAttribute = new byte[0];
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
        dLog.prn(2, "getData_OldFormat(): Completed");
        return arrowType;
    }

    /**
     * Inserts one row through createArrowType. Parameters 1 to 7 follow the procedure's parameter
     * list, which in turn follows the new table's column order.
     */
    private void createData_NewFormat(ArrowTypeStruct arrowType) throws SQLException {
        dLog.prn(2, "createData_NewFormat(" + arrowType.arrowTypeId +
                    "): Started");

        CallableStatement stmt = null;
        try {
            stmt = connection.prepareCall("{call createArrowType(?, ?, ?, ?, ?, ?, ?)}");
            stmt.setLong(1, arrowType.arrowTypeId);
            stmt.setBoolean(2, arrowType.hasViewerScript);
            stmt.setBoolean(3, arrowType.hasServerScript);
            stmt.setBoolean(4, arrowType.isTimer);
            stmt.setString(5, arrowType.name);
            stmt.setString(6, arrowType.description);
            // An empty array is sent as a typed NULL, so a row loaded with byte[0] is stored as
            // NULL again, while a 10-byte value is passed through as those 10 bytes.
            if (arrowType.graphicsAttribute.length > 0) {
                stmt.setBytes(7, arrowType.graphicsAttribute);
            } else {
                stmt.setNull(7, Types.LONGVARBINARY);
            }
            stmt.executeUpdate();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        dLog.prn(2, "createData_NewFormat(): Completed");
    }

    /**
     * Last step of upgrade. It must come after upgradeData, because the temp table is then gone.
     */
    public void dropTempTable() throws SQLException {
        dLog.prn(2, "dropTempTable(): Started");
        StringBuffer sql = new StringBuffer(512);
        sql.append("DROP TABLE ");
        sql.append(tempTable);

        Statement stmt = null;

        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        dLog.prn(2, "dropTempTable(): Completed");
    }

    /**
     * Drops both procedures if present, so this step does not fail where they already exist. It
     * then recreates them with udnLabel and udnDescription parameters to match the new table.
     */
    public void upgradeProcedures() throws SQLException {
        dLog.prn(2, "upgradeProcedures(): Started");
        StringBuffer sql = new StringBuffer(512);

        Statement stmt = null;
        try {
          sql.append("CREATE procedure createArrowType( ");

          sql.append("    @arrowTypeId udId, @hasViewerScript udBoolean, @hasServerScript udBoolean, ");
          sql.append("    @isTimer udBoolean, @name udnLabel, @description udnDescription, ");
          sql.append("    @graphicsAttribute udObject ) ");
          sql.append("    AS ");
          // No column list is given, so the seven parameters must stay in the same order as the
          // columns created in createNewTable.
          sql.append("INSERT INTO ArrowType ");

          sql.append("    VALUES ( ");
          sql.append("    @arrowTypeId, @hasViewerScript, @hasServerScript, @isTimer, ");
          sql.append("    @name, @description, @graphicsAttribute ) ");

            stmt = connection.createStatement();
            // OBJECT_ID yields NULL when no such object exists, so each DROP runs only for a
            // procedure that is present.
            stmt.execute("IF OBJECT_ID('createArrowType') IS NOT NULL DROP PROCEDURE createArrowType");
            stmt.execute("IF OBJECT_ID('updateArrowType') IS NOT NULL DROP PROCEDURE updateArrowType");
            stmt.execute(sql.toString());

          // A new buffer is needed because the first CREATE text has already been executed and
          // would otherwise prefix the second statement.
          sql = new StringBuffer(512);
          sql.append("CREATE procedure updateArrowType( ");

          sql.append("    @hasViewerScript udBoolean, @hasServerScript udBoolean, ");
          sql.append("    @isTimer udBoolean, @name udnLabel, @description udnDescription, ");
          // Unlike in createArrowType, the id is the last parameter here, so callers of
          // updateArrowType pass it after graphicsAttribute.
          sql.append("    @graphicsAttribute udObject, @arrowTypeId udId ) ");
          sql.append("  As ");
          sql.append("UPDATE ArrowType SET ");

          sql.append("    hasViewerScript = @hasViewerScript, ");
          sql.append("    hasServerScript = @hasServerScript, ");
          sql.append("    isTimer = @isTimer, ");
          sql.append("    name = @name, ");
          sql.append("    description = @description, ");
          sql.append("    graphicsAttribute = @graphicsAttribute ");
          sql.append("WHERE ");
          sql.append("    arrowTypeId = @arrowTypeId ");
          stmt.execute(sql.toString());

        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        dLog.prn(2, "upgradeProcedures(): Completed");
    }


    //////////////////////////////////////////////////////////////////////
    // STATIC METHODS
    //////////////////////////////////////////////////////////////////////
    public static synchronized void upgrade(Connection conn) throws SQLException {
        // The method is synchronized on the class, so two upgrade calls in one JVM run one after
        // the other rather than interleaving their steps on the shared table names.
        dLog.prn(2, "upgrade(): Started");
        DbUpgradeArrowType db = new DbUpgradeArrowType(conn);
        db.createTempTable();
        db.backupOldData();
        db.dropOldTable();
        db.createNewTable();
        // Procedures are recreated before upgradeData because each reinsert calls createArrowType
        // with the new parameter types. dropTempTable comes last because upgradeData reads from
        // the temp table.
        db.upgradeProcedures();
        db.upgradeData();
		db.dropTempTable();
        dLog.prn(2, "upgrade(): Completed");
    }

    //////////////////////////////////////////////////////////////////////
    // CTOR
    //////////////////////////////////////////////////////////////////////
    private DbUpgradeArrowType(Connection conn) {
        dLog.prn(2, "DbUpgradeArrowType(): Inside Constructor");
        // The connection is kept for all steps and is not closed here; its lifetime stays with the
        // caller of upgrade.
        this.connection = conn;

    }

    /**
     * Name of the scratch table shared by every step: createTempTable creates it, backupOldData
     * and upgradeData use it, and dropTempTable removes it.
     */
    private final String tempTable = "ArrowType_tmp";
    private Connection connection = null;
    private static DebugLog dLog = new DebugLog("DbUpgradeArrowType");




}
