package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Upgrades the timer definitions table.  The description and timer data of
 * each timer are moved into a single serialized data column.
 */
public class DbUpgradeProcessTimerDefinition {
  /**
   * The temporary table name.
   */
  private final String tempTable = "ProcessTimerDefinition_tmp";
  /**
   * Handle to db connection.
   */
  private Connection connection = null;

  /**
   * The logger.
   */
  private static DebugLog dLog = new DebugLog(
    "DbUpgradeProcessTimerDefinition");

  /**
   * Create the temporary table to hold the upgraded data.
   *
   * @throws SQLException A error while accessing the database.
   */
  public void createTempTable() throws SQLException {
    dLog.prn(2, "createTempTable(): Started");

    // The temp table keeps the old column types (udnLabelOld, udnLongDescriptionOld, int id) so
    // the backup holds every value exactly as it was stored before the upgrade.
    StringBuffer sql = new StringBuffer(512);
    sql.append("CREATE TABLE ");
    sql.append(tempTable);
    sql.append("  ( ");
    sql.append("    [timerId]               [int] NOT NULL , ");
    sql.append("    [processDefinitionId]   [udId] NOT NULL , ");
    sql.append("    [label]                 [udnLabelOld] NOT NULL , ");
    sql.append("    [description]           [udnLongDescriptionOld] NULL , ");
    sql.append("    [timerData]             [ntext] NULL , ");
    sql.append("    PRIMARY KEY  CLUSTERED  ");
    sql.append("    ( ");
    sql.append("    [timerId] ");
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
    // timer rows until upgradeData has run.
    StringBuffer sql = new StringBuffer(512);
    sql.append("INSERT INTO ");
    sql.append(tempTable);
    sql.append("  ( ");
    sql.append("    timerId, processDefinitionId, label, description, " +
      "timerData ");
    sql.append("  ) ");
    sql.append(" SELECT ");
    sql.append("    timerId, processDefinitionId, label, description, " +
      "timerData ");
    sql.append(" FROM  ");
    sql.append("    ProcessTimerDefinition");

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
    sql.append("DROP TABLE ProcessTimerDefinition");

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
   * Create the new timer definition table.
   *
   * @throws SQLException A error while accessing the database.
   */
  public void createNewTable() throws SQLException {
    dLog.prn(2, "createNewTable(): Started");

    // The separate description and timerData columns are replaced by a single data column holding
    // both values in serialized form.
    StringBuffer sql = new StringBuffer(512);
    sql.append("CREATE TABLE [dbo].[ProcessTimerDefinition] ");
    sql.append("  ( ");
    sql.append("    [timerId]                   [udId]      NOT NULL , ");
    sql.append("    [processDefinitionId]       [udId]      NOT NULL , ");
    sql.append("    [label]                     [udnLabel]  NOT NULL , ");
    sql.append("    [data]                      [udObject]  NULL , ");
    sql.append("    PRIMARY KEY  CLUSTERED ");
    sql.append("    ( ");
    sql.append("        [timerId] ");
    sql.append("    ) ");
    sql.append("  )");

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
   * Upgrade the timer definitions from the old data format to the new
   * format.
   *
   * @pre The temporaray table object exists w/ backup data from old table.
   * @post The new table will hold all the timer definition data.
   *
   * @throws SQLException A error while accessing the database.
   */
  public void upgradeData() throws SQLException {
    dLog.prn(2, "upgradeData(): Started");

    // Get all the timer definition ids for reference.
    Long[] dataIds = getOldDataIds();

    // All ids are read before the loop, so no result set stays open while rows are inserted. N
    // timers cost one SELECT and one procedure call each, for 2N round trips in total.
    for (int i = 0; i < dataIds.length; i++) {
      // Get data w/ old format
      ProcessTimerDefinitionStruct ads = getData_OldFormat(dataIds[i]);

      // Insert data as new format
      createData_NewFormat(ads);
    }

    dLog.prn(2, "upgradeData(): Completed");
  }

  /**
   * Get the id of all timer definitions from the temporary table.
   *
   * @pre The contents of the temporary table is equivalent to the contents of
   *   the ProcessTimerDefinition table before upgrade.
   *
   * @return An array of Long objects containing ids of the timer definitions
   *   stored in the temp table.
   *
   * @throws SQLException A error while accessing the database.
   */
  private Long[] getOldDataIds() throws SQLException {
    dLog.prn(2, "getOldDataIds(): Started");

    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT timerId FROM ");
    sql.append(tempTable);
    sql.append(" ORDER BY timerId ASC");

    Vector vids = new Vector();
    Statement stmt = null;
    ResultSet rs = null;

    try {
      stmt = this.connection.createStatement();
      rs = stmt.executeQuery(sql.toString());

      while (rs.next()) {
        // The temp table column is int, and widening it to long loses nothing.
        Long id = new Long(rs.getLong("timerId"));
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
    Long[] timerIds = new Long[vids.size()];
    vids.copyInto(timerIds);

    dLog.prn(2, "getOldDataIds(): Completed");
    return timerIds;
  }

  /**
   * Get the data for a specific timer definition from the temporary table.  Note,
   * this data is presented w/ the same format as used by the old
   * upgrade function.
   *
   * @pre The temporary table holds a timer definition which matches the passed
   *   in id.
   * @post The ptds data structure holds the data found in the temp table.
   *
   * @param timerId The id of the timer definition.
   *
   * @return A ProcessTimerDefinitionStruct object holding the old format
   *   data.
   *
   * @throws SQLException A error while accessing the database.
   */
  private ProcessTimerDefinitionStruct getData_OldFormat(long timerId) throws
    SQLException {
    dLog.prn(2, "getData_OldFormat(" + timerId + "): Started");

    ProcessTimerDefinitionStruct ptds = new ProcessTimerDefinitionStruct();
    Statement stmt = null;
    ResultSet rs = null;

    try {
      stmt = this.connection.createStatement();

      StringBuffer sqlString = new StringBuffer("SELECT * FROM ");
      sqlString.append(tempTable);
      sqlString.append(" WHERE timerId = ");
      sqlString.append(timerId);

      rs = stmt.executeQuery(sqlString.toString());

      // timerId is the primary key, so the loop runs at most once. With no matching row the struct
      // is returned as constructed, unfilled.
      while (rs.next()) {
        ptds.timerDefinitionId = rs.getLong("timerId");
        ptds.processDefinitionId = rs.getLong("processDefinitionId");
        ptds.label = rs.getString("label");

        ptds.description = rs.getString("description");

        // Hashtable rejects null values, so NULL is turned into "" before serializing. After the
        // upgrade, a NULL and an empty description read back the same.
        if (ptds.description == null) {
          ptds.description = new String("");
        }

        ptds.timerData = rs.getString("timerData");

        if (ptds.timerData == null) {
          ptds.timerData = new String("");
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
    return ptds;
  }

  /**
   * Insert the passed in timer definition data using the stored procedure,
   * createProcessTimerDefinition.
   *
   * @pre Storage for the timer definition exists.
   * @post The timer definition data is stored in the new table.
   *
   * @param procTimerDef An object holding the data.
   *
   * @throws SQLException A error while accessing the database.
   */
  private void createData_NewFormat(ProcessTimerDefinitionStruct procTimerDef) throws
    SQLException {
    dLog.prn(2, "createData_NewFormat(" + procTimerDef.timerDefinitionId +
      "): " + "Started");

    CallableStatement stmt = null;

    try {
      stmt = this.connection.prepareCall("{call createProcessTimerDefinition(?, ?, ?, ?)}");

      // These two keys are the ones the serialized data column carries. Anything reading the data
      // column must look them up by these names.
      Hashtable hashtableIn = new Hashtable();
      hashtableIn.put("description", procTimerDef.description);
      hashtableIn.put("timerData", procTimerDef.timerData);
      // JDBC binds by parameter index, so setting index 4 before 1 to 3 is harmless. Index 4 is
      // @data.
      stmt.setBytes(4, DbUtilities.hashtableToBytes(hashtableIn));


      stmt.setLong(1, procTimerDef.timerDefinitionId);
      stmt.setLong(2, procTimerDef.processDefinitionId);

      stmt.setString(3, procTimerDef.label);
      stmt.executeUpdate();
    } catch (IOException e) {
      dLog.prnEx(e, "createData_NewFormat: ");
      throw new SQLException(e.getMessage());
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
      // create procedure createProcessTimerDefinition
      sql.append("CREATE procedure createProcessTimerDefinition( ");
      sql.append("    @timerId udId, @processDefinitionId udId, ");
      sql.append("    @label udnLabel, @data udObject) ");
      sql.append(" As  ");
      // The INSERT has no column list, so it depends on the new table's column order: timerId,
      // processDefinitionId, label, data.
      sql.append("    INSERT into ProcessTimerDefinition values ( ");
      sql.append("    @timerId, @processDefinitionId, @label, @data)");

      stmt = this.connection.createStatement();
      stmt.execute("IF OBJECT_ID('createProcessTimerDefinition') IS NOT NULL DROP PROCEDURE createProcessTimerDefinition");
      stmt.execute("IF OBJECT_ID('updateProcessTimerDefinition') IS NOT NULL DROP PROCEDURE updateProcessTimerDefinition");
      stmt.execute(sql.toString());

      sql = new StringBuffer(512);
      // create procedure updateProcessTimerDefinition
      sql.append("CREATE procedure updateProcessTimerDefinition( ");
      sql.append("    @timerId udId, @processDefinitionId udId, ");
      sql.append("    @label udnLabel, @data udObject) ");
      sql.append(" As  ");
      sql.append("    update ProcessTimerDefinition set ");
      sql.append("        timerId = @timerId, ");
      sql.append("        processDefinitionId = @processDefinitionId, ");
      sql.append("        label = @label, ");
      sql.append("        data = @data ");
      sql.append("    where timerId = @timerId");

      stmt.execute(sql.toString());
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }

    dLog.prn(2, "upgradeProcedures(): Completed");
  }

  /**
   * Perform the DB upgrade.
   *
   * @param conn The database connection to use.
   *
   * @throws SQLException A error while accessing the database.
   */
  public static synchronized void upgrade(Connection conn) throws SQLException {
    dLog.prn(2, "upgrade(): Started");

    // Because upgrade is synchronized on the class, concurrent calls in one JVM run one after
    // another.
    DbUpgradeProcessTimerDefinition db = new DbUpgradeProcessTimerDefinition(conn);

    // Order matters. The backup is taken before the drop, and the new table exists before the
    // procedures that write to it are created.
    db.createTempTable();
    db.backupOldData();
    db.dropOldTable();
    db.createNewTable();
    // Must precede upgradeData, which inserts every row through createProcessTimerDefinition.
    db.upgradeProcedures();
    db.upgradeData();
    db.dropTempTable();

    dLog.prn(2, "upgrade(): Completed");
  }

  /**
   * Create a new instance of a DbUpgradeProcessTimerDefinition.
   *
   * @param conn The database connection to use.
   */
  public DbUpgradeProcessTimerDefinition(Connection conn) {
    dLog.prn(2, "DbUpgradeProcessTimerDefinition(): Inside Constructor");

    // Set the connection.
    this.connection = conn;
  }

}
