package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

/**
 * Class that encapsulates SQL commands for getting/setting TimerInstance data objects in the database
 * @iflowCategory private
 */


public class DbTimerInstance {
  /** 
   * DebugLog output facility
   */
  public DebugLog dLog = new DebugLog("DbTimerInstance");

  /**
   * The 17 placeholders are bound by index in create(). A column added or moved here needs its
   * setter index shifted in the same way.
   */
  private static final String SQL_CREATE = "INSERT INTO TimerInstance (" +
      "timerInstanceId, timerDefinitionId, realTimeInMillis, deltaTimeInMillis, timerTypeId, eventType, eventCode, eventData, timerTimeStamp, " +
      "responsible, isHandled, producerType, producerId, consumerType, consumerId, processInstanceId, serverName) VALUES (" +
      "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? ) ";
  
  private static final String SQL_DELETE = "DELETE FROM TimerInstance WHERE timerInstanceId = ?";

  private static final String SQL_DELETE_FOR_PI = "DELETE FROM TimerInstance WHERE processInstanceId = ?";

  /**
   * timerInstanceId is not selected; get(long) takes it from its argument instead.
   */
  private static final String SQL_GET = "SELECT " +
  "timerDefinitionId, realTimeInMillis, deltaTimeInMillis, timerTypeId, eventType, eventCode, eventData, timerTimeStamp, " +
  "responsible, isHandled, producerType, producerId, consumerType, consumerId, processInstanceId, serverName " +
  "FROM TimerInstance WHERE timerInstanceId = ?";

  private static final String SQL_GET_FOR_TYPE = "SELECT " +
  "timerInstanceId, timerDefinitionId, realTimeInMillis, deltaTimeInMillis, timerTypeId, eventType, eventCode, eventData, timerTimeStamp, " +
      "responsible, isHandled, producerType, producerId, consumerType, consumerId, processInstanceId, serverName " +
  "FROM TimerInstance WHERE producerId = ? AND eventCode = ?";
  
  /**
   * Ends with a space and has no WHERE clause. getByState appends the filter and ORDER BY, so the
   * text must stay a valid prefix for that.
   */
  private static final String SQL_GET_BY_STATE = "SELECT "+
  "timerInstanceId, timerDefinitionId, realTimeInMillis, deltaTimeInMillis, timerTypeId, eventType, eventCode, eventData, timerTimeStamp, " +
      "responsible, isHandled, producerType, producerId, consumerType, consumerId, processInstanceId, serverName " +
  "FROM TimerInstance ";

  /**
   * timerInstanceId is the last placeholder (17) and all other columns keep their SQL_GET order as
   * placeholders 1 to 16. update() sets its indexes in this order, so both must change together.
   */
  private static final String SQL_UPDATE = "UPDATE TimerInstance SET " +
  "timerDefinitionId = ?, realTimeInMillis = ?, deltaTimeInMillis = ?, timerTypeId = ?, eventType = ?, eventCode = ?, eventData = ?, timerTimeStamp = ?, " +
      "responsible = ?, isHandled = ?, producerType = ?, producerId = ?, consumerType = ?, consumerId = ?, processInstanceId = ?, serverName = ? WHERE timerInstanceId = ? ";

/**
 * Only rows whose isHandled is 0 or 6 change owner; rows in any other state keep their serverName.
 * The first placeholder is the new server and the second is the failed server, matching the
 * argument order in updateUnhandledTimerEvents.
 */
private static final String SQL_UPDATE_UNHANDLED_TIMER_EVENTS = "UPDATE TimerInstance SET " +
      "serverName = ? WHERE serverName = ? AND isHandled IN (0,6)";

  /** hold the handle to the statement handler used for direct access to timerInstance data in the database */
  private StatementHandler _stmtHandler = null;

  /**
   * The table, id column and LOB column names are resolved once when the class loads. They are
   * used only to build the DataTransferObject for eventData.
   */
  private static final String  tableName      = DbObjectNameEnum.getTableName    (DbObjectTypeEnum.TimerInstance) ;
  private static final String  idColumnName   = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.TimerInstance) ;
  private static final String  lobColumnName  = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.TimerInstance) ;
/**
 * DbTimerInstance constructor.
 * @iflowCategory private
 * @iflowSubCategory private
 * @iflowComplexity low
 * @iflowOutput This method initializes a local variable _stmtHandler
 * @iflowInput the statement handler to use for direct access to the database is passed in parameter
 */
public DbTimerInstance(StatementHandler stmtHandler) {
  _stmtHandler = stmtHandler;
}
/**
 * Delete the database representation of the TimerInstance data from the database
 * @iflowCategory private
 * @iflowSubCategory private
 * @iflowComplexity high
 * @iflowPatternUsage adapter
 * @iflowOutput data is written to the database
 * @param timerId long id of the database object representation to remove
 * @exception SQLException thrown when a database exception occurs
 */
public void delete(long timerId) throws SQLException {
  dLog.prn(2, "delete("+timerId+")");
  // The statement is prepared before the try block. The finally block closes it even when binding
  // or executing fails.
  _stmtHandler.setStatement(SQL_DELETE);
  try {
    _stmtHandler.setLong(1, timerId);
    _stmtHandler.executeUpdate();
  }
  finally {
    _stmtHandler.closeStatement();
  }
}
/**
 * Get the database representation of the TimerInstance data from the database
 * @iflowCategory private
 * @iflowSubCategory private
 * @iflowComplexity high
 * @iflowPatternUsage factory
 * @iflowOutput a TimerInstanceStruct object is created, if a record cannot be found, an empty object is returned
 * @param timerId long id of the data to load
 * @return TimerInstanceStruct the newly found TimerInstanceStruct object
 * @exception SQLException thrown when a database exception occurs
 */
public TimerInstanceStruct get(long timerId) throws SQLException {
  dLog.prn(2, "get("+timerId+")");
  _stmtHandler.setStatement(SQL_GET); 

  TimerInstanceStruct tis = new TimerInstanceStruct();
  ResultSet rs = null;
  try {
    _stmtHandler.setLong(1, timerId);
    rs = _stmtHandler.executeQuery();
    // If several rows match, the last one wins. If none match, the default-constructed struct from
    // above is returned instead of null.
    while (rs.next()) {
      long timerInstanceId = timerId;
      long timerDefinitionId = rs.getLong("timerDefinitionId");
      // The time values are stored as text and parsed back. A null or non-numeric column throws
      // NumberFormatException, which stops the whole read.
      long realTimeInMillis = Long.parseLong(rs.getString("realTimeInMillis"));
      long deltaTimeInMillis = Long.parseLong(rs.getString("deltaTimeInMillis"));
      long timerTypeId = rs.getLong("timerTypeId");
      String eventType = rs.getString("eventType");
      // A null eventType or responsible is turned into an empty string. serverName and the
      // eventData bytes are passed on as read, so they can be null.
      if (eventType == null) eventType = new String("");
      int eventCode = rs.getInt("eventCode");

      byte[] eventData = _stmtHandler.getBlob(rs,"eventData") ;

      Timestamp timeStamp = rs.getTimestamp("timerTimeStamp");
      // timerTimeStamp must be non-null, or getTime() throws a NullPointerException.
      long timestamp = timeStamp.getTime();
      String responsible = rs.getString("responsible");
      if (responsible == null) responsible = new String("");
      int isHandled = rs.getInt("isHandled");
      // The int columns are mapped back through DbObjectTypeEnum.from_int, the reverse of the
      // value() calls used when writing.
      DbObjectTypeEnum producerType = DbObjectTypeEnum.from_int(rs.getInt("producerType"));
      long producerId = rs.getLong("producerId");
      DbObjectTypeEnum consumerType = DbObjectTypeEnum.from_int(rs.getInt("consumerType"));
      long consumerId = rs.getLong("consumerId");
      long processInstanceId = rs.getLong("processInstanceId");
      String serverName = rs.getString("serverName");

      tis = new TimerInstanceStruct(
                                    timerInstanceId,
                                    timerDefinitionId,
                                    realTimeInMillis,
                                    deltaTimeInMillis,
                                    timerTypeId,
                                    eventType,
                                    eventCode,
                                    eventData,
                                    timestamp,
                                    responsible,
                                    isHandled,
                                    producerType,
                                    producerId,
                                    consumerType,
                                    consumerId,
                                    processInstanceId,
                                    serverName,
                                    0,
                                    null,
                                    0);
    }
  }
  finally {
    DbUtilities.callCloseOnResource(rs);
    _stmtHandler.closeStatement();
  }
  return tis;
}
/**
 * Get the database representation of the TimerInstance data from the database
 * @iflowCategory private
 * @iflowSubCategory private
 * @iflowComplexity high
 * @iflowPatternUsage factory
 * @iflowOutput an array of TimerInstanceStruct objects is created, if no records are found, an empty array is returned.
 * @param id producerId of the timer instance(s) to load
 * @param type event code of the timer instance(s) to load
 * @exception SQLException thrown when a database exception occurs
 */
public TimerInstanceStruct[] get(long id, int type) throws SQLException {
  dLog.prn(2, "get("+id+", "+type+")");
  ResultSet rs = null;
  Vector tids = new Vector();
  TimerInstanceStruct[] tisArray = null;
  _stmtHandler.setStatement(SQL_GET_FOR_TYPE);
  try {
    _stmtHandler.setLong(1, id);
    // eventCode is an int but is bound with setLong; the query matches on producerId and eventCode
    // together.
    _stmtHandler.setLong(2, type);
    rs = _stmtHandler.executeQuery();

    TimerInstanceStruct tis = null;
    while(rs.next()) {
      long timerInstanceId = rs.getLong("timerInstanceId");
      long timerDefinitionId = rs.getLong("timerDefinitionId");
      long realTimeInMillis = Long.parseLong(rs.getString("realTimeInMillis"));
      long deltaTimeInMillis = Long.parseLong(rs.getString("deltaTimeInMillis"));
      long timerTypeId = rs.getLong("timerTypeId");
      String eventType = rs.getString("eventType");
      if (eventType == null) eventType = new String("");
      int eventCode = rs.getInt("eventCode");

      byte[] eventData = _stmtHandler.getBlob(rs,"eventData") ;

      Timestamp timeStamp = rs.getTimestamp("timerTimeStamp");
      long timestamp = timeStamp.getTime();
      String responsible = rs.getString("responsible");
      if (responsible == null) responsible = new String("");
      int isHandled = rs.getInt("isHandled");
      DbObjectTypeEnum producerType = DbObjectTypeEnum.from_int(rs.getInt("producerType"));
      long producerId = rs.getLong("producerId");
      DbObjectTypeEnum consumerType = DbObjectTypeEnum.from_int(rs.getInt("consumerType"));
      long consumerId = rs.getLong("consumerId");
      long processInstanceId = rs.getLong("processInstanceId");
      String serverName = rs.getString("serverName");

      tis =  new TimerInstanceStruct(
                                     timerInstanceId,
                                     timerDefinitionId,
                                     realTimeInMillis,
                                     deltaTimeInMillis,
                                     timerTypeId,
                                     eventType,
                                     eventCode,
                                     eventData,
                                     timestamp,
                                     responsible,
                                     isHandled,
                                     producerType,
                                     producerId,
                                     consumerType,
                                     consumerId,
                                     processInstanceId,
                                     serverName,
                                     0,
                                     null,
                                     0);

      tids.addElement(tis);
    }
    // If there are no rows the result is an empty array, never null.
    tisArray = new TimerInstanceStruct[tids.size()];
    tids.copyInto(tisArray);
  }
  finally {
    DbUtilities.callCloseOnResource(rs);
    _stmtHandler.closeStatement();
  }
  return tisArray;
}
/**
 * create the TimerInstance in the database.
 * @iflowCategory private
 * @iflowSubCategory private
 * @iflowComplexity high
 * @iflowPatternUsage adapter
 * @iflowOutput data is written to the database
 * @param timerInstance the TimerInstance object to store in the database
 * @exception SQLException thrown when a database exception occurs
 */
public void create(TimerInstanceStruct timerInstance) throws SQLException {
  dLog.prn(2, "create()");

  _stmtHandler.setStatement(SQL_CREATE);
  DataTransferObject _data = new DataTransferObject(tableName)  ;

  try {
    _stmtHandler.setLong(1, timerInstance.getTimerInstanceId());
    _stmtHandler.setLong(2, timerInstance.getTimerDefinitionId());

    _stmtHandler.setString(3, new Long(timerInstance.getRealTimeInMillis()).toString()) ;
    _stmtHandler.setString(4, new Long(timerInstance.getDeltaTimeInMillis()).toString()) ;

    _stmtHandler.setLong(5, timerInstance.getTimerTypeId());
    _stmtHandler.setString(6, timerInstance.getEventType());
    _stmtHandler.setInt(7, timerInstance.getEventCode());

    // The blob is not bound as raw bytes. It goes in as a one-row DataTransferObject that pairs
    // the id column with the LOB column, and setBlob works from that object.
    _data.setColumnDetails(idColumnName,Types.NUMERIC,timerInstance.getTimerInstanceId()+"") ;
    _data.setLOBDetails(lobColumnName, Types.BLOB, timerInstance.getEventData());
    _data.addRow();
    _stmtHandler.setBlob(8, _data);

    Timestamp timestamp = new Timestamp(timerInstance.getTimestamp());
    _stmtHandler.setTimestamp(9, timestamp);
    _stmtHandler.setString(10, timerInstance.getResponsible());
    _stmtHandler.setInt(11, timerInstance.getIsHandled());
    // Producer and consumer types must be non-null here. Unlike update(), create() has no fallback
    // value for a null type.
    _stmtHandler.setInt(12, timerInstance.getProducerType().value());
    _stmtHandler.setLong(13, timerInstance.getProducerId());
    _stmtHandler.setInt(14, timerInstance.getConsumerType().value());
    _stmtHandler.setLong(15, timerInstance.getConsumerId());
    _stmtHandler.setLong(16, timerInstance.getProcessInstanceId());
    // In the enterprise edition a new timer always belongs to the server that creates it.
    // Otherwise the name carried by the struct is stored.
    if (_stmtHandler.getUsageContext().isEnterpriseEdition()) {
      _stmtHandler.setString(17, BaseSystemEnvironment.vServerName);
    } else {
      /* iFlowStandard edition, assign original server name upon creation of timer instance */
      _stmtHandler.setString(17, timerInstance.getServerName());
    }
    _stmtHandler.executeUpdate();
  }
  finally {
    _stmtHandler.closeStatement();
    _data = null;
  }  
}
/**
 * update the modified timer instance data objects in the database.
 * @iflowCategory private
 * @iflowSubCategory private
 * @iflowComplexity high
 * @iflowPatternUsage adapter
 * @iflowOutput data is written to the database
 * @param timerInstArray an array of TimerInstanceStruct objects to store in the database 
 * @exception SQLException thrown when a database exception occurs
 */
public void update(TimerInstanceStruct[] timerInstArray)  throws SQLException {
  dLog.prn(2, "update(timerInstArray)");
  // An empty array returns before any statement is prepared. A null array throws on the length
  // check.
  if (timerInstArray.length <= 0) return;
  _stmtHandler.setStatement(SQL_UPDATE);
  DataTransferObject _data = new DataTransferObject(tableName)  ;

  try {
    // fill batch with SQL commands
    for (int i=0; i<timerInstArray.length; i++) {
      TimerInstanceStruct timerInst = timerInstArray[i];
      // Unmodified instances are skipped, so an array with no modified entries sends an empty
      // batch.
      if (timerInst.isModified()) {
        // this object has changed, need to write it to database
        _stmtHandler.setLong(1, timerInst.getTimerDefinitionId());
        _stmtHandler.setString(2, new Long(timerInst.getRealTimeInMillis()).toString());
        _stmtHandler.setString(3, new Long(timerInst.getDeltaTimeInMillis()).toString());
        _stmtHandler.setLong(4, timerInst.getTimerTypeId());
        _stmtHandler.setString(5, timerInst.getEventType());
        _stmtHandler.setInt(6, timerInst.getEventCode());

        // The same DataTransferObject gets one addRow call for each modified instance in the loop.
        _data.setColumnDetails(idColumnName  ,Types.NUMERIC,timerInst.getTimerInstanceId()+"") ;
        _data.setLOBDetails    (lobColumnName ,Types.BLOB   ,timerInst.getEventData());
        _data.addRow();
        _stmtHandler.setBlob(7, _data);

        Timestamp timestamp = new Timestamp(timerInst.getTimestamp());
        _stmtHandler.setTimestamp(8, timestamp);
        _stmtHandler.setString(9, timerInst.getResponsible());
        _stmtHandler.setInt(10, timerInst.getIsHandled());
        // A null producer or consumer type is written as 4 instead of failing, so update() accepts
        // structs that create() would reject.
        if (timerInst.getProducerType() != null) {
          _stmtHandler.setInt(11, timerInst.getProducerType().value());
        }
        else {
          _stmtHandler.setInt(11, 4);
        }
        _stmtHandler.setLong(12, timerInst.getProducerId());
        if (timerInst.getConsumerType() != null) {
          _stmtHandler.setInt(13, timerInst.getConsumerType().value());
        }
        else {
          _stmtHandler.setInt(13, 4);
        }
        _stmtHandler.setLong(14, timerInst.getConsumerId());
        _stmtHandler.setLong(15, timerInst.getProcessInstanceId());
        // In the enterprise edition any update moves ownership to the server doing the write.
        if (_stmtHandler.getUsageContext().isEnterpriseEdition()) {
          /* iFlowEnterprise edition, assign this server as new owner of timer instance */
          _stmtHandler.setString(16, BaseSystemEnvironment.vServerName);
        } else {
          /* iFlowStandard edition, keep original server name upon update of timer instance */
          _stmtHandler.setString(16, timerInst.getServerName());
        }

        _stmtHandler.setLong(17, timerInst.getTimerInstanceId());

        // The row is only queued here; the batch runs in clearBatchSQL after the loop.
        // wroteDataToDatabase is called as each row is queued, before that batch runs.
        _stmtHandler.executeBatchSQL(true);
        timerInst.wroteDataToDatabase();
      }
    }
    // execute batch statement
    _stmtHandler.clearBatchSQL(true);
  }
  finally {
    _stmtHandler.closeStatement();
    _data =null ;
  }  
}
/**
 * update the TI data object in the database if it is modified.
 * @iflowCategory private
 * @iflowSubCategory private
 * @iflowComplexity normal
 * @iflowPatternUsage adapter
 * @iflowOutput data is written to the database
 * @param timerInstance a TI object to store in the database
 * @exception SQLException thrown when a database exception occurs
 */
public void update(TimerInstanceStruct timerInstance) throws SQLException {

  // Goes through the batch path, so an unmodified instance is not written at all.
  TimerInstanceStruct[] data = new TimerInstanceStruct[1];
  data[0] = timerInstance;
  update(data);
}

/**
 * Handler for the method call to update unhandled timer events on server switches 
 * @iflowCategory private
 * @iflowSubCategory private
 * @iflowComplexity high
 * @iflowPatternUsage adapter
 * @iflowOutput the TIMERINSTANCE table is touched for all unhandled timer events of the failed server
 * @param failedServer the server that should be switched in the server name field of unhandled timer instance events
 * @param newServer the new server which automatically gains ownership of the unhandled timer instance events
 * @exception SQLException thrown when a database exception occurs
 */
public void updateUnhandledTimerEvents(String failedServer, String newServer) throws SQLException {
  dLog.prn(2, "updateUnhandledTimerEvents("+failedServer+","+newServer+")");
  _stmtHandler.setStatement(SQL_UPDATE_UNHANDLED_TIMER_EVENTS);
  try {
    _stmtHandler.setString(1, newServer);
    _stmtHandler.setString(2, failedServer);
    _stmtHandler.executeUpdate();
  }
  finally {
    _stmtHandler.closeStatement();
  }
}
/**
 * Delete all database representations of the TimerInstance data for the specified process instance
 * from the database
 * @iflowCategory private
 * @iflowSubCategory private
 * @iflowComplexity high
 * @iflowPatternUsage adapter
 * @iflowOutput data is written to the database
 * @param processInstanceId long id of the process instance
 * @exception SQLException thrown when a database exception occurs
 */
public void deleteForProcessInstance(long processInstanceId) throws SQLException {
  dLog.prn(2, "deleteForProcessInstance("+processInstanceId+")");
  _stmtHandler.setStatement(SQL_DELETE_FOR_PI);
  try {
    _stmtHandler.setLong(1, processInstanceId);
    _stmtHandler.executeUpdate();
  }
  finally {
    _stmtHandler.closeStatement();
  }
}
/**
 * get Timer Instances based on state 
 * @param states int[] of states of the timer instances 
 * @param count maximum number of timer instances to return, 0 or less for no limit
 * @return an array of TimerInstance objects
 * @exception SQLException thrown when a database exception occurs
 */
public TimerInstanceStruct[] getByState(int[] states, int count) throws SQLException {
  dLog.prn(2, "getByState()");
  StringBuffer sqlString = new StringBuffer(SQL_GET_BY_STATE);
  // In a cluster only this server's timers are read, so each node picks up just the rows it owns.
  // Otherwise every row in the given states is read.
  if (_stmtHandler.getUsageContext().isServerInCluster()) {
    sqlString.append("WHERE serverName = '");
    sqlString.append(BaseSystemEnvironment.vServerName);
    sqlString.append("' AND isHandled in (");
  } else {
    sqlString.append("WHERE isHandled in (");
  }
  // The states are joined with commas, so {0, 6} becomes "isHandled in (0,6)".
  for (int i=0; i<states.length; i++) {
    sqlString.append(states[i]);
    if (i < states.length-1)
      sqlString.append(",");
  }
  sqlString.append(")");
  // The ascending id order makes the count cut-off repeatable between calls.
  sqlString.append(" ORDER BY timerInstanceId ASC");
  _stmtHandler.setStatement(sqlString.toString());
  Vector vTimerInstance = new Vector();
  ResultSet rs = null;
  TimerInstanceStruct[] tiArray = null;
  try {
    rs = _stmtHandler.executeQuery();
    int iCount = 0;
    while (rs.next()) {
      long timerInstanceId = rs.getLong("timerInstanceId");
      long timerDefinitionId = rs.getLong("timerDefinitionId");
      long realTimeInMillis = Long.parseLong(rs.getString("realTimeInMillis"));
      long deltaTimeInMillis = Long.parseLong(rs.getString("deltaTimeInMillis"));
      long timerTypeId = rs.getLong("timerTypeId");
      String eventType = rs.getString("eventType");
      if (eventType == null) eventType = new String("");
      int eventCode = rs.getInt("eventCode");
      
      byte[] eventData = _stmtHandler.getBlob(rs,"eventData") ;
      
      Timestamp timeStamp = rs.getTimestamp("timerTimeStamp");
      long timestamp = timeStamp.getTime();
      String responsible = rs.getString("responsible");
      if (responsible == null) responsible = new String("");
      int isHandled = rs.getInt("isHandled");
      DbObjectTypeEnum producerType = DbObjectTypeEnum.from_int(rs.getInt("producerType"));
      long producerId = rs.getLong("producerId");
      DbObjectTypeEnum consumerType = DbObjectTypeEnum.from_int(rs.getInt("consumerType"));
      long consumerId = rs.getLong("consumerId");
      long processInstanceId = rs.getLong("processInstanceId");
      String serverName = rs.getString("serverName");
      
      TimerInstanceStruct tis = new TimerInstanceStruct(timerInstanceId, timerDefinitionId, realTimeInMillis, deltaTimeInMillis, timerTypeId,
                                                eventType, eventCode, eventData, timestamp, responsible, isHandled, 
                                                producerType, producerId, consumerType, consumerId, processInstanceId, serverName, 
                                                0, null, 0);
      vTimerInstance.addElement(tis);
      
      iCount++;
      // With the rows sorted by id, this keeps the lowest ids. For example, count 10 with 25
      // matching rows returns the 10 lowest ids, while count 0 or a negative count returns all 25.
      if (count > 0 && iCount == count)
        break;
    }
    tiArray = new TimerInstanceStruct[vTimerInstance.size()];
    vTimerInstance.copyInto(tiArray);
  }
  finally {
    // Clearing the vector does not affect the result, because its elements were already copied
    // into tiArray.
    if (vTimerInstance != null) {
      vTimerInstance.clear();
    }
    // The result set is closed before the statement in every method here, including when the query
    // throws.
    DbUtilities.callCloseOnResource(rs);
    _stmtHandler.closeStatement();
  }
  return tiArray;
}
}
