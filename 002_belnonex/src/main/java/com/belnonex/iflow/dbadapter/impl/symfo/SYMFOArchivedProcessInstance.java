package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.impl.DbArchivedProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.SQLException;

/**
 * Class encapsulating SQL operations on the
 * ArchivedProcessInstance table.
 */
public final class SYMFOArchivedProcessInstance
    extends DbArchivedProcessInstance {

  public DebugLog dLog = new DebugLog("DbArchivedProcessInstance");
  
  
  private static final String SQL_CREATE =
      "INSERT INTO ArchivedProcessInstance(" +
          "id," +
          " label," +
          " labelLower," +
          " processDefinitionId," +
          " timeCreated," +
          " timeCompleted," +
          " xmlString," +
          " applicationContainerId" +
      ") VALUES(?, ?, ?, ?, ?, ?, ?, ?)";

  /**
   * Create an ArchivedProcessInstance. 
   * This instantiates an object to interact with the 
   * ArchivedProcessInstance table in the database.
   */
  public SYMFOArchivedProcessInstance(StatementHandler stmtHandler) {
    super(stmtHandler);
    
    dLog.prn(2,"SYMFOArchivedProcessInstance(): Inside Constructor");
  }

  /**
   * Make instances of the supplied archivedProcessInstance
   * persistent. Each contained archivedProcessInstance must have an assigned
   * uid.
   *
   * @param archivedPIs structures containing archived process 
   * instances that are to be made persistent.
   * 
   * @exception java.sql.SQLException      if the operation fails; in
   * particular, an SQLException will be thrown if;
   * <UL>
   * <LI>The assigned archivedProcessInstance uid is already in use
   * <LI>APD Id refers to an undefined APD.
   * </UL>
   */
  public void create (ArchivedProcessInstanceStruct archivedPIs)
      throws SQLException {

  	dLog.prn(2,"create(archivedPIs)");
    _stmtHandler.setStatement(SQL_CREATE);
    DataTransferObject _data = new DataTransferObject(tableName);

    try {
      // Indices follow SQL_CREATE: id, label, labelLower, processDefinitionId, the two timestamps,
      // the XML and the container id.
      _stmtHandler.setLong(1, archivedPIs.id);
      _stmtHandler.setString(2, archivedPIs.label);
      // A null label still stores an empty string in labelLower.
      if(archivedPIs.label==null)
      	_stmtHandler.setString(3, "");
      else		
      	_stmtHandler.setString(3, archivedPIs.label.toLowerCase());
      _stmtHandler.setLong(4, archivedPIs.processDefinitionId);

      /* Convert milliseconds long to timestamp */
      java.sql.Timestamp timeCreated =
          new java.sql.Timestamp(archivedPIs.timeCreated);
      // Timestamps take epoch milliseconds, so a timeCreated of 1000 is one second after
      // 1970-01-01T00:00:00 UTC. A zero value stores the epoch itself, not null.
      _stmtHandler.setTimestamp(5, timeCreated);

      /* Convert milliseconds long to timestamp */
      java.sql.Timestamp timeCompleted =
          new java.sql.Timestamp(archivedPIs.timeCompleted);
      _stmtHandler.setTimestamp(6, timeCompleted);

      _data.setColumnDetails(idColumnName, 2, archivedPIs.id+"");
      // 2005 equals java.sql.Types.CLOB. The XML is stored as UTF-8 bytes keyed by id; a null
      // xmlString raises NullPointerException, which the catch hands to
      // catchAndThrowAsSQLException.
      _data.setLOBDetails(lobColumnName, 2005, archivedPIs.xmlString.getBytes("UTF-8"));
      _data.addRow();
      _stmtHandler.setClob(7, _data);
      _stmtHandler.setLong(8, archivedPIs.applicationContainerId);
      _stmtHandler.executeUpdate();
    }
    catch (Exception e) {
      DbUtilities.catchAndThrowAsSQLException(e,"create");
    }
    finally {
      _stmtHandler.closeStatement();
      _data = null;
    }
  }
}
