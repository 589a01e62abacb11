/*
 * Writes History rows for Symfoware: create inserts a full row, and update rewrites the columns of
 * the one row chosen by historyId. Both methods prepare a statement on the handler inherited from
 * DbHistory and bind every placeholder by position. They send the event data as a BLOB wrapped in
 * a DataTransferObject, run the statement, and close it in a finally block so the handler is free
 * for the next call.
 */
package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.impl.DbHistory;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.SQLException;
import java.sql.Timestamp;

public final class SYMFOHistory extends DbHistory {

  public DebugLog dLog = new DebugLog("SYMFOHistory");

  public SYMFOHistory(StatementHandler stmtHandler) {
    super(stmtHandler);
  }

  /**
   * Fifteen placeholders in column order; create binds them 1 to 15 in this same order, so adding
   * a column means renumbering every later setter.
   */
  private static final String SQL_CREATE =
      "INSERT INTO History  "
          + "(historyId, eventCode, eventType, eventData, createdTime, "
          + " responsible, responsibleLower, isHandled, producerType, producerId, consumerType, "
          + " consumerId, processInstanceId, serverName, applicationContainerId ) "
          + " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?)";


  /**
   * Create (insert) a History record in the database for HISTORY.
   *
   * @param history is the properties of HISTORY.
   */

  @Override
  public void create(HistoryStruct history)
    throws SQLException {
    dLog.prn(2, "create()");

    // The statement is prepared before the try, so the finally block that closes it only covers
    // the binding and execution steps.
    _stmtHandler.setStatement(SQL_CREATE);
    DataTransferObject _data = new DataTransferObject(tableName);

    //Create Insert Row
    try {

      _stmtHandler.setLong(1, history.historyId);
      _stmtHandler.setInt(2, history.eventCode);
      _stmtHandler.setString(3, history.eventType);
      // The LOB wrapper carries the row's historyId as a string in the id column and the raw event
      // bytes in the LOB column; addRow records that pair as one row before the object is bound as
      // parameter 4.
      _data.setColumnDetails(idColumnName, java.sql.Types.NUMERIC, history.historyId + "");
      _data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, history.eventData);
      _data.addRow();
      _stmtHandler.setBlob(4, _data);
      // history.timestamp is read as milliseconds since the epoch, which is what
      // java.sql.Timestamp(long) expects.
      Timestamp timestamp = new Timestamp(history.timestamp);
      _stmtHandler.setTimestamp(5, timestamp);
      _stmtHandler.setString(6, history.responsible);

      // responsibleLower holds a lowercased copy of responsible, and an empty string when
      // responsible is null.
      if (history.responsible == null) {
        _stmtHandler.setString(7, "");          // can be null or empty string
      } else {
        _stmtHandler.setString(7, history.responsible.toLowerCase());
      }

      _stmtHandler.setInt(8, history.isHandled);
      _stmtHandler.setInt(9, history.producerType.value());
      _stmtHandler.setLong(10, history.producerId);
      _stmtHandler.setInt(11, history.consumerType.value());
      _stmtHandler.setLong(12, history.consumerId);
      _stmtHandler.setLong(13, history.processInstanceId);

      // A null server name is stored as an empty string.
      if (history.serverName == null) {
        _stmtHandler.setString(14, ""); // can be null or empty string
      } else {
        _stmtHandler.setString(14, history.serverName);

      }

      _stmtHandler.setLong(15, history.applicationContainerId);

          _stmtHandler.executeUpdate();
    } finally {

      _stmtHandler.closeStatement();
      _data = null;
    }

  }


  /**
   * Database UPDATE statement to update the properties in the HISTORY table.
   */
  private static final String SQL_UPDATE = "UPDATE History SET "
      + " eventType = ?, eventCode = ?, eventData = ?, "
      + " createdTime = ?, "
      + " responsible = ?, responsibleLower = ?, isHandled = ?, "
      + " producerType = ?, producerId = ?, consumerType = ?, "
      + " consumerId = ?, processInstanceId = ?, serverName = ? WHERE historyId = ? ";


  /**
   * Update a HISTORY in the database for HISTORY.
   *
   * @param history is a properties of HISTORY.
   */
  public void update(HistoryStruct history)
    throws SQLException {
    dLog.prn(2, "update()");

    // SQL_UPDATE binds eventType before eventCode, the reverse of SQL_CREATE, and ends with
    // historyId as the WHERE key; applicationContainerId is not among the updated columns.
    _stmtHandler.setStatement(SQL_UPDATE);

    DataTransferObject _data = new DataTransferObject(tableName);
    try {
      _stmtHandler.setString(1, history.eventType);

      _stmtHandler.setInt(2, history.eventCode);
      // The LOB wrapper is built the same way as in create, keyed by historyId, but bound here as
      // parameter 3.
      _data.setColumnDetails(idColumnName, java.sql.Types.NUMERIC, history.historyId + "");
      _data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, history.eventData);
      _data.addRow();
      _stmtHandler.setBlob(3, _data);

      Timestamp timestamp = new Timestamp(history.timestamp);
      _stmtHandler.setTimestamp(4, timestamp);

      _stmtHandler.setString(5, history.responsible);

      if (history.responsible == null) {
        _stmtHandler.setString(6, ""); // can be null or empty string
      } else {
        _stmtHandler.setString(6, history.responsible.toLowerCase());
      }

      _stmtHandler.setInt(7, history.isHandled);
      _stmtHandler.setInt(8, history.producerType.value());
      _stmtHandler.setLong(9, history.producerId);
      _stmtHandler.setInt(10, history.consumerType.value());
      _stmtHandler.setLong(11, history.consumerId);
      _stmtHandler.setLong(12, history.processInstanceId);

      if (history.serverName == null) {
        _stmtHandler.setString(13, "");         // can be null or empty string
      } else {
        _stmtHandler.setString(13, history.serverName);

      }
      // Parameter 14 selects the row to change; if no row has this historyId, the update changes
      // nothing.
      _stmtHandler.setLong(14, history.historyId);

          _stmtHandler.executeUpdate();
    } finally {

      _stmtHandler.closeStatement();
      _data = null;
    }
  }


} // End of the class
