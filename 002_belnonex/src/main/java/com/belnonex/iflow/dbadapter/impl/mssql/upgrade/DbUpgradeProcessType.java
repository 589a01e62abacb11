package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTypeStruct;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Logic to upgrade the ProcessType table.
 */
public class DbUpgradeProcessType {
  /**
   * A temp table.
   */
  private final String tempTable = "ProcessType_tmp";

  /**
   * Handle to DB connection.
   */
  private Connection connection = null;

  /**
   * The logger.
   */
  private static DebugLog dLog = new DebugLog("DbUpgradeProcessType");

  /**
   * Create the temporary table to hold the upgraded data.
   *
   * @throws SQLException A error while accessing the database.
   */
  public void createTempTable() throws SQLException {
    dLog.prn(2, "createTempTable(): Started");

    // The temp table keeps the old name and description types so the backup holds every value
    // exactly as it was stored before the upgrade.
    StringBuffer sql = new StringBuffer(512);
    sql.append("CREATE TABLE ");
    sql.append(tempTable);
    sql.append(" ( ");
    sql.append("    [processTypeId]             [udId] NOT NULL , ");
    sql.append("    [hasInitScript]             [udBoolean] NOT NULL , ");
    sql.append("    [hasCommitScript]           [udBoolean] NOT NULL , ");
    sql.append("    [hasProcessOwnerScript]     [udBoolean] NOT NULL , ");
    sql.append("    [name]                      [udnLabelOld] NOT NULL , ");
    sql.append("    [description]               [udnLongDescriptionOld] " +
      "NULL , ");
    sql.append("    [graphicsAttribute]         [udObject] NULL , ");
    sql.append("    PRIMARY KEY  CLUSTERED ");
    sql.append("    ( ");
    sql.append("        [processTypeId] ");
    sql.append("    ) ");
    sql.append("  ) ");

    Statement stmt = null;

    try {
      stmt = this.connection.createStatement();
      stmt.execute(sql.toString());
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    dLog.prn(2, "createTempTable(): Completed");
  }

  /**
   * Copy the data from the old table to the new temporary table.
   *
   * @throws SQLException A error while accessing the database.
   */
  public void backupOldData() throws SQLException {
    dLog.prn(2, "backupOldData(): Started");

    // Must complete before dropOldTable. After the drop, this temp table is the only copy of the
    // process type rows until upgradeData has run.
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO ");
    sql.append(tempTable);
    sql.append("  ( ");
    sql.append("    processTypeId, hasInitScript, hasCommitScript, ");
    sql.append("    hasProcessOwnerScript, name, description, " +
      "graphicsAttribute ");
    sql.append("  ) ");
    sql.append(" SELECT ");
    sql.append("    processTypeId, hasInitScript, hasCommitScript, ");
    sql.append("    hasProcessOwnerScript, name, description, " +
      "graphicsAttribute ");
    sql.append(" FROM ");
    sql.append("    ProcessType ");

    Statement stmt = null;

    try {
      stmt = this.connection.createStatement();
      stmt.execute(sql.toString());
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    dLog.prn(2, "backupOldData(): Completed");
  }

  /**
   * Delete the old table.
   *
   * @throws SQLException A error while accessing the database.
   */
  public void dropOldTable() throws SQLException {
    dLog.prn(2, "dropOldTable(): Started");

    StringBuffer sql = new StringBuffer(512);
    // Precondition: backupOldData has succeeded. If a later step fails, the rows remain only in
    // the temp table.
    sql.append("DROP TABLE ProcessType ");

    Statement stmt = null;

    try {
      stmt = this.connection.createStatement();
      stmt.execute(sql.toString());
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    dLog.prn(2, "dropOldTable(): Completed");
  }

  /**
   * Create the new table.
   *
   * @throws SQLException A error while accessing the database.
   */
  public void createNewTable() throws SQLException {
    dLog.prn(2, "createNewTable(): Started");

    // Only the name and description types change (to udnLabel and udnDescription). The ids, flags
    // and graphicsAttribute keep their types.
    StringBuffer sql = new StringBuffer(512);
    sql.append("CREATE TABLE [dbo].[ProcessType] ");
    sql.append("  ( ");
    sql.append("    [processTypeId]             [udId] NOT NULL , ");
    sql.append("    [hasInitScript]             [udBoolean] NOT NULL , ");
    sql.append("    [hasCommitScript]           [udBoolean] NOT NULL , ");
    sql.append("    [hasProcessOwnerScript]     [udBoolean] NOT NULL , ");
    sql.append("    [name]                      [udnLabel] NOT NULL , ");
    sql.append("    [description]               [udnDescription] NULL , ");
    sql.append("    [graphicsAttribute]         [udObject] NULL , ");
    sql.append("    PRIMARY KEY  CLUSTERED ");
    sql.append("    ( ");
    sql.append("        [processTypeId] ");
    sql.append("    ) ");
    sql.append("  ) ");

    Statement stmt = null;

    try {
      stmt = this.connection.createStatement();
      stmt.execute(sql.toString());
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    dLog.prn(2, "createNewTable(): Completed");
  }

  /**
   * Upgrade the process type data from the old data format to the new
   * format.
   *
   * @pre The temporaray table object exists w/ backup data from old table.
   * @post The new table will hold all the process type data.
   *
   * @throws SQLException A error while accessing the database.
   */
  public void upgradeData() throws SQLException {
    dLog.prn(2, "upgradeData(): Started");

    // Get all the process type ids for reference.
    Long[] dataIds = getOldDataIds();

    // All ids are read before the loop, so no result set stays open while rows are inserted. N
    // process types cost one SELECT and one procedure call each.
    for (int i = 0; i < dataIds.length; i++) {
      // Get data w/ old format
      ProcessTypeStruct ads = getData_OldFormat(dataIds[i]);

      // Insert data as new format
      createData_NewFormat(ads);
    }

    dLog.prn(2, "upgradeData(): Completed");
  }

  /**
   * Get the id of all of the process types from the temporary table.
   *
   * @pre The contents of the temporary table is equivalent to the contents of
   *   the ProcessType table before the upgrade.
   *
   * @return An array of Long objects containing ids for the process types
   *   stored in the temp table.
   *
   * @throws SQLException A error while accessing the database.
   */
  private Long[] getOldDataIds() throws SQLException {
    dLog.prn(2, "getOldDataIds(): Started");

    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT processTypeId FROM ");
    sql.append(tempTable);
    sql.append(" ORDER BY processTypeId ASC ");

    Vector vids = new Vector();
    Statement stmt = null;
    ResultSet rs = null;

    try {
      stmt = this.connection.createStatement();
      rs = stmt.executeQuery(sql.toString());

      while (rs.next()) {
        Long id = new Long(rs.getLong("processTypeId"));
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

    // An empty table gives a zero-length array, so upgradeData inserts nothing.
    Long[] procTypIds = new Long[vids.size()];
    vids.copyInto(procTypIds);

    dLog.prn(2, "getOldDataIds(): Completed");
    return procTypIds;
  }

  /**
   * Get the data for a specific process type from the temporary table.  Note,
   * this data is presented w/ the same format as used by the old
   * upgrade function.
   *
   * @pre The temporary table holds a process type data which matches the passed
   *   in process type id.
   * @post The data structure holds the data found in the temp table.
   *
   * @param processTypeId The id of the process type.
   *
   * @return A ProcessTypeStruct object holding the old format
   *   data.
   *
   * @throws SQLException A error while accessing the database.
   */
  private ProcessTypeStruct getData_OldFormat(long processTypeId) throws
    SQLException {
    dLog.prn(2, "getData_OldFormat(" + processTypeId + "): Started");

    ProcessTypeStruct processType = new ProcessTypeStruct();
    Statement stmt = null;
    ResultSet rs = null;

    try {
      stmt = this.connection.createStatement();

      StringBuffer sqlString = new StringBuffer("SELECT * FROM ");
      sqlString.append(tempTable);
      sqlString.append(" WHERE processTypeId = ");
      sqlString.append(processTypeId);

      rs = stmt.executeQuery(sqlString.toString());

      // processTypeId is the primary key, so the loop runs at most once. With no matching row the
      // struct is returned as constructed, unfilled.
      while (rs.next()) {
        // The id is taken from the argument rather than the column. The WHERE clause makes the two
        // equal.
        processType.processTypeId = processTypeId;
        processType.hasInitScript = rs.getBoolean("hasInitScript");
        processType.hasCommitScript = rs.getBoolean("hasCommitScript");
        processType.hasProcessOwnerScript =
                                        rs.getBoolean("hasProcessOwnerScript");

        processType.name = rs.getString("name");

        // NULL strings become "" so createData_NewFormat can bind them without null checks.
        if (processType.name == null) {
          processType.name = "";
        }

        processType.description = rs.getString("description");

        if (processType.description == null) {
          processType.description = "";
        }

        processType.graphicsAttribute = rs.getBytes("graphicsAttribute");

        // A zero-length array stands in for NULL here and is turned back into NULL on insert. NULL
        // and empty blobs therefore both end up as NULL.
        if (processType.graphicsAttribute == null) {
          processType.graphicsAttribute = new byte[0];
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
    return processType;
  }

  /**
   * Insert the passed in process type data using the stored procedure,
   * createProcessType.
   *
   * @pre Storage for the process type definition exists.
   * @post The process type data is stored in the new table.
   *
   * @param processType An object holding the data.
   *
   * @throws SQLException A error while accessing the database.
   */
  private void createData_NewFormat(ProcessTypeStruct processType) throws
    SQLException {
    dLog.prn(2, "createData_NewFormat(" + processType.processTypeId + "): " +
      "Started");

    CallableStatement stmt = null;

    try {
      // The parameter positions follow createProcessType's declaration: id, the three script
      // flags, name, description, graphicsAttribute.
      stmt = this.connection.prepareCall("{call createProcessType(?, ?, ?, ?," +
        " ?, ?, ?)}");

      stmt.setLong(1, processType.processTypeId);
      stmt.setBoolean(2, processType.hasInitScript);
      stmt.setBoolean(3, processType.hasCommitScript);
      stmt.setBoolean(4, processType.hasProcessOwnerScript);
      stmt.setString(5, processType.name);
      stmt.setString(6, processType.description);

      // Empty graphics attributes are stored as NULL
      if (processType.graphicsAttribute.length > 0) {
        stmt.setBytes(7, processType.graphicsAttribute);
      } else {
        // A NULL blob is later read back by getBytes as null, not as an empty array.
        stmt.setNull(7, java.sql.Types.LONGVARBINARY);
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
   * Delete the temporary table.
   *
   * @throws SQLException A error while accessing the database.
   */
  public void dropTempTable() throws SQLException {
    dLog.prn(2, "dropTempTable(): Started");

    StringBuffer sql = new StringBuffer(512);
    sql.append("DROP TABLE ");
    sql.append(tempTable);

    Statement stmt = null;

    try {
      stmt = this.connection.createStatement();
      stmt.execute(sql.toString());
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    dLog.prn(2, "dropTempTable(): Completed");
  }

  /**
   * Upgrades the stored procedures.
   *
   * @throws SQLException A error while accessing the database.
   */
  public void upgradeProcedures() throws SQLException {
    dLog.prn(2, "upgradeProcedures(): Started");

    StringBuffer sql = new StringBuffer(512);
    Statement stmt = null;

    // CREATE PROCEDURE must be the only statement in its batch, so each procedure is sent in its
    // own execute call. Any procedure of that name left from the old schema is dropped first.
    try {
      // create procedure createProcessType
      sql.append("CREATE procedure createProcessType( ");
      sql.append("    @processTypeId udId, @hasInitScript udBoolean, ");
      sql.append("    @hasCommitScript udBoolean, @hasProcessOwnerScript " +
        "udBoolean, ");
      sql.append("    @name udnLabel, @description udnDescription, ");
      sql.append("    @graphicsAttribute udObject ) ");
      sql.append("    AS ");
      // The INSERT has no column list, so it depends on the new table's column order matching the
      // VALUES list.
      sql.append("INSERT INTO ProcessType ");
      sql.append("    VALUES ( ");
      sql.append("    @processTypeId, @hasInitScript, @hasCommitScript, ");
      sql.append("    @hasProcessOwnerScript, @name, @description, " +
        "@graphicsAttribute ) ");

      stmt = this.connection.createStatement();

      stmt.execute("IF OBJECT_ID('createProcessType') IS NOT NULL " +
        "DROP PROCEDURE createProcessType");
      stmt.execute("IF OBJECT_ID('updateProcessType') IS NOT NULL " +
        "DROP PROCEDURE updateProcessType");

      stmt.execute(sql.toString());

      sql = new StringBuffer(512);

      // update procedure
      sql.append("CREATE procedure updateProcessType( ");
      // Unlike createProcessType, processTypeId is declared last here. Callers that bind by
      // position must put the id in the seventh slot.
      sql.append("    @hasInitScript udBoolean, @hasCommitScript udBoolean, ");
      sql.append("    @hasProcessOwnerScript udBoolean, @name udnLabel, ");
      sql.append("    @description udnDescription, @graphicsAttribute " +
        "udObject, ");
      sql.append("    @processTypeId udId ) ");
      sql.append("  As ");
      sql.append("UPDATE ProcessType SET ");
      sql.append("    hasInitScript = @hasInitScript, ");
      sql.append("    hasCommitScript = @hasCommitScript, ");
      sql.append("    hasProcessOwnerScript = @hasProcessOwnerScript, ");
      sql.append("    name = @name, ");
      sql.append("    description = @description, ");
      sql.append("    graphicsAttribute = @graphicsAttribute  ");
      sql.append("WHERE ");
      sql.append("    processTypeId = @processTypeId ");

      stmt.execute(sql.toString());
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    dLog.prn(2, "upgradeProcedures(): Completed");
  }

  /**
   * Perform the upgrade on the table.
   *
   * @param conn The DB connection to use.
   *
   * @throws SQLException A error while accessing the database.
   */
  public static synchronized void upgrade(Connection conn) throws SQLException {
    dLog.prn(2, "upgrade(): Started");

    // The constructor is private, so this method is the only way to run the upgrade. Because it is
    // synchronized on the class, concurrent calls in one JVM run one after another.
    DbUpgradeProcessType db = new DbUpgradeProcessType(conn);

    // Order matters. The backup is taken before the drop, and the new table exists before the
    // procedures that write to it are created.
    db.createTempTable();
    db.backupOldData();
    db.dropOldTable();
    db.createNewTable();
    // Must precede upgradeData, which inserts every row through createProcessType.
    db.upgradeProcedures();
    db.upgradeData();
    db.dropTempTable();

    dLog.prn(2, "upgrade(): Completed");
  }

  /**
   * Create a new instance of a process type upgrade instance.
   *
   * @param conn The DB connection to use.
   */
  private DbUpgradeProcessType(Connection conn) {
    dLog.prn(2, "DbUpgradeProcessType(): Inside Constructor");

    // Set the connection.
    this.connection = conn;
  }

}
