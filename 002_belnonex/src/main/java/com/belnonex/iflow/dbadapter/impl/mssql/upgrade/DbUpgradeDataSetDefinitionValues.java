/*
 * Converts DataSetDefinitionValues from an ntext data column to a udObject column. For each
 * process definition the new column holds a serialized Hashtable whose "data" entry is the old
 * text as UTF-8 bytes. The static upgrade method runs the steps in a fixed order on one
 * Connection: copy all rows into DataSetDefinitionValues_tmp, drop and recreate the table,
 * recreate both procedures, reinsert each row through createDataSetDefValues, then drop the temp
 * table. Each step closes its statement in a finally block, and any exception stops the chain
 * before the later steps run.
 */
package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.common.DebugLog;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This Class will upgrade the DataSetDefinitionValues table to the current
 * version, i.e. the "data" column becomes of type [udObject] and holds each
 * old text value wrapped in a serialized hashtable.
 */
public class DbUpgradeDataSetDefinitionValues {

    //////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    //////////////////////////////////////////////////////////////////////
    public void createTempTable() throws SQLException {
        // Runs first, while the old table still exists. The temp table keeps data as ntext and
        // processDefinitionId as the clustered key, so it holds one row per process definition.
        dLog.prn(2, "createTempTable(): Started");

        // Creating a temporary table with the old column types.
        StringBuffer sql = new StringBuffer(512);
        sql.append("CREATE TABLE ");
        sql.append(tempTable);
        sql.append("  ( ");
        sql.append("    [data]                  [ntext] NOT NULL , ");
        sql.append("    [processDefinitionId]   [udId] NOT NULL , ");
        sql.append("    PRIMARY KEY  CLUSTERED ");
        sql.append("    ( ");
        sql.append("        [processDefinitionId] ");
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
     * Copies every old row in one INSERT ... SELECT, with explicit column lists on both sides.
     */
    public void backupOldData() throws SQLException {
        dLog.prn(2, "backupOldData(): Started");

        // backup the old data.
        StringBuffer sql = new StringBuffer(512);
        sql.append("INSERT INTO ");
        sql.append(tempTable);
        sql.append("  ( ");
        sql.append("    data, processDefinitionId ");
        sql.append("  ) ");
        sql.append(" SELECT ");
        sql.append("    data, processDefinitionId ");
        sql.append(" FROM  ");
        sql.append("    DataSetDefinitionValues");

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
     * This must follow backupOldData, since afterwards the temp table holds the only copy of the
     * rows.
     */
    public void dropOldTable() throws SQLException {
        dLog.prn(2, "dropOldTable(): Started");

        // Drop the old table.
        StringBuffer sql = new StringBuffer(512);
        sql.append("DROP TABLE DataSetDefinitionValues");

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
     * The column order, data then processDefinitionId, must match the parameter order of
     * createDataSetDefValues, whose INSERT gives no column list.
     */
    public void createNewTable() throws SQLException {
        dLog.prn(2, "createNewTable(): Started");

        // Creating a new table with the attributes value of type
        // [udObject].
        StringBuffer sql = new StringBuffer(512);
        sql.append("CREATE TABLE [dbo].[DataSetDefinitionValues] ");
        sql.append("  ( ");
        sql.append("    [data]                  [udObject]  NOT NULL , ");
        sql.append("    [processDefinitionId]   [udId]      NOT NULL , ");
        sql.append("    PRIMARY KEY  CLUSTERED ");
        sql.append("    ( ");
        sql.append("        [processDefinitionId] ");
        sql.append("    ) ");
        sql.append("  )");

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
     * Declares Exception because createData_NewFormat does. Each id from the temp table is read
     * and reinserted one at a time, so the procedures must already exist and the temp table must
     * still be present.
     */
    public void upgradeData() throws Exception {
        dLog.prn(2, "upgradeData(): Started");

        Long[] dataIds = getOldDataIds();
        for (int i = 0; i < dataIds.length; i++) {
            //Get the data in Old format.
            String data = getData_OldFormat(dataIds[i].longValue());

            // Create the data in the New format.
            createData_NewFormat(dataIds[i].longValue(), data);
        }
        dLog.prn(2, "upgradeData(): Completed");
    }


    /**
     * Returns every processDefinitionId in ascending order. An empty temp table gives a
     * zero-length array, and upgradeData then does nothing.
     */
    private Long[] getOldDataIds() throws SQLException {
        dLog.prn(2, "getOldDataIds(): Started");

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT processDefinitionId FROM ");
        sql.append(tempTable);
        sql.append(" ORDER BY processDefinitionId ASC");

        Vector vids = new Vector();

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(sql.toString());
            while(rs.next()){
                Long id = new Long(rs.getLong("processDefinitionId"));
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

        Long[] ids = new Long[vids.size()];
        vids.copyInto(ids);
        dLog.prn(2, "getOldDataIds(): Completed");
        return ids;
    }

    private String getData_OldFormat(long procDefId)
                                                        throws SQLException {
        dLog.prn(2, "getData_OldFormat("+procDefId+"): Started");
        Statement stmt = null;
        ResultSet rs = null;
        stmt = connection.createStatement();
        StringBuffer sqlString = new StringBuffer(
                                        "SELECT data FROM ");
        sqlString.append(tempTable);
        sqlString.append(" WHERE processDefinitionId = ");
        sqlString.append(procDefId);
        // Starts as an empty string, so an id with no matching row yields "" rather than null.
        // Because the id is the key, at most one row is read.
        String data = new String("");
        try {
            rs = stmt.executeQuery(sqlString.toString());
            while(rs.next()) {
               data = rs.getString("data");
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
        return data;
    }

    /**
     * Wraps the text in a one-entry Hashtable that maps the key "data" to its UTF-8 bytes, then
     * stores the serialized table through createDataSetDefValues.
     */
    private void createData_NewFormat(long procDefId, String data) throws
            Exception {
        dLog.prn(2, "createData_NewFormat(" + procDefId + ", " + data +
                 "): Started");

        CallableStatement stmt = null;
        stmt = connection.prepareCall("{call createDataSetDefValues(?,?)}");
        Hashtable hashtableIn = new Hashtable();
        try{
            // getBytes with a charset name can throw the checked UnsupportedEncodingException.
            // UTF-8 keeps non-ASCII text intact: "café" becomes 5 bytes, with é taking two.
            hashtableIn.put("data", data.getBytes("UTF-8"));
            // Parameter 1 is data and parameter 2 is processDefinitionId, the order declared by
            // createDataSetDefValues.
            stmt.setBytes(1, DbUtilities.hashtableToBytes(hashtableIn));
            stmt.setLong(2, procDefId);
            stmt.executeUpdate();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        dLog.prn(2, "createData_NewFormat(): Completed");
    }

    /**
     * Last step of upgrade. Run it only once upgradeData has reinserted every row from this table.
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
     * Drops both procedures when present, then recreates them with a udObject data parameter that
     * matches the new column type.
     */
    public void upgradeProcedures() throws SQLException {
        dLog.prn(2, "upgradeProcedures(): Started");
        StringBuffer sql = new StringBuffer(512);

        Statement stmt = null;
        try {
          sql.append("CREATE procedure createDataSetDefValues( ");
          sql.append("    @data udObject, @processDefinitionId udId) ");
          sql.append(" As  ");
          sql.append("    INSERT into DataSetDefinitionValues values ( ");
          sql.append("    @data, @processDefinitionId)");

          stmt = connection.createStatement();
          // OBJECT_ID is NULL for a missing object, so each DROP runs only when that procedure
          // exists.
          stmt.execute("IF OBJECT_ID('createDataSetDefValues') IS NOT NULL DROP PROCEDURE createDataSetDefValues");
          stmt.execute("IF OBJECT_ID('updateDataSetDefValues') IS NOT NULL DROP PROCEDURE updateDataSetDefValues");
          stmt.execute(sql.toString());

          // A fresh buffer keeps the first procedure's text out of the second statement.
          sql = new StringBuffer(512);
          sql.append("CREATE procedure updateDataSetDefValues( ");
          sql.append("    @data udObject, @processDefinitionId udId) ");
          sql.append(" As  ");
          sql.append("    update DataSetDefinitionValues set ");
          sql.append("        data = @data ");
          sql.append("    WHERE processDefinitionId = @processDefinitionId");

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
    public static synchronized void upgrade(Connection conn)
                                throws Exception {
        // The method is synchronized on the class, so concurrent upgrade calls in one JVM run one
        // at a time on the shared table names.
        dLog.prn(2, "upgrade(): Started");
        DbUpgradeDataSetDefinitionValues db = new
                                    DbUpgradeDataSetDefinitionValues(conn);
        db.createTempTable();
        db.backupOldData();
        db.dropOldTable();
        db.createNewTable();
        // Procedures come before upgradeData, which calls createDataSetDefValues for every row.
        // dropTempTable comes after it because upgradeData reads from the temp table.
        db.upgradeProcedures();
        db.upgradeData();
        db.dropTempTable();
        dLog.prn(2, "upgrade(): Completed");
    }

    //////////////////////////////////////////////////////////////////////
    // CTOR
    //////////////////////////////////////////////////////////////////////
    public DbUpgradeDataSetDefinitionValues(Connection conn) {
        dLog.prn(2, "DbUpgradeDataSetDefinitionValues(): Inside Constructor");
        // The connection belongs to the caller, and no step closes it.
        this.connection = conn;

    }

    /**
     * Scratch table created by createTempTable and removed by dropTempTable. Every step in between
     * reads or writes it by this name.
     */
    private final String tempTable = "DataSetDefinitionValues_tmp";
    private Connection connection = null;
    private static DebugLog dLog =
                                new DebugLog("DbUpgradeDataSetDefinitionValues");


}
