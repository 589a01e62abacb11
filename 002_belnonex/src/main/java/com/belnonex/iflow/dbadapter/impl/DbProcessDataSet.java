/*
 * Stores and reads one serialized process data set per process instance in the ProcessDataSet
 * table, through the StatementHandler given at construction. Each method sets its SQL on the
 * handler, binds the process instance id, runs the statement and closes it in a finally block. get
 * also deserializes the stored bytes into a NameValueSet, and if any name listed in the
 * "__usedWithLists" entry lacks the work-list flag, it sets the flag and returns the re-serialized
 * bytes. create and update send the blob through a DataTransferObject that carries the table, id
 * and LOB column names.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;
import com.belnonex.iflow.server.impl.common.NameValueSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

public class DbProcessDataSet
{
  public DebugLog             dLog                  = new DebugLog("DBProcessDataSet");       //$NON-NLS-1$
  private StatementHandler   _stmtHandler;
  
  /**
   * INSERT and UPDATE both put longRaw as parameter 1 and processInstanceId as parameter 2, which
   * lets create and update bind their values the same way.
   */
  private static final String SQL_CREATE            = "INSERT INTO ProcessDataSet (longRaw, processInstanceId) VALUES (?, ?)"; //$NON-NLS-1$
  private static final String SQL_DELETE_FOR_PI     = "DELETE FROM ProcessDataSet WHERE processInstanceId = ?"; //$NON-NLS-1$
  private static final String SQL_GET               = "SELECT longRaw FROM ProcessDataSet WHERE processInstanceId = ?"; //$NON-NLS-1$
  private static final String SQL_UPDATE            = "UPDATE ProcessDataSet SET longRaw = ? WHERE processInstanceId = ?"; //$NON-NLS-1$

  /**
   * These names come from DbObjectNameEnum for the ProcessDataSet type and are handed to
   * DataTransferObject in create and update.
   */
  private static final String tableName             = DbObjectNameEnum.getTableName(DbObjectTypeEnum.ProcessDataSet);
  private static final String idColumnName          = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.ProcessDataSet);
  private static final String lobColumnName          = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.ProcessDataSet);
 

  public DbProcessDataSet(StatementHandler stmtHandler) {
    _stmtHandler = stmtHandler;
  }

  public DataSetInstanceStruct get(long processInstId) throws SQLException
  {
    dLog.prn(2, "get(" + processInstId + ")");
    
    DataSetInstanceStruct dataSet = new DataSetInstanceStruct();
    ResultSet rs = null;
    _stmtHandler.setStatement(SQL_GET);
    try {
      _stmtHandler.setLong(1, processInstId);

      rs = _stmtHandler.executeQuery();
      // instanceId is set whether or not a row is found; with no row, value keeps whatever
      // DataSetInstanceStruct starts with.
      dataSet.instanceId = processInstId;
      // If several rows share the id, each read overwrites value, so the last row returned wins.
      while(rs.next()) {
        dataSet.value = _stmtHandler.getBlob(rs, "longRaw");
      }
      
      // Failures during the repair are logged and swallowed, so the caller still gets the bytes as
      // read from the table.
      try {

        NameValueSet nameValueSet = NameValueSet.convertFromByteArray(dataSet.value);

        if(nameValueSet != null) {

          String wiUdaList = null;
          String[] WiUdaNames = null;

//          Look up the UDA holding the comma separated list of work list UDA names
          NameValueStruct wiUdaListUda = nameValueSet.get("__usedWithLists");

          if (wiUdaListUda != null) {
            wiUdaList = wiUdaListUda.ve.value;

//            Get and store the list of work list UDA names
            if((wiUdaList != null) && wiUdaList.trim().length() != 0) {

              // StringTokenizer skips empty entries, so "a,,b" yields two names. Tokens are
              // trimmed, so "a, b" yields "a" and "b".
              StringTokenizer st = new StringTokenizer(wiUdaList, ",");

              // countTokens with the same delimiter equals the number of nextToken calls the loop
              // makes, so the array is filled exactly.
              WiUdaNames = new String[st.countTokens()];

              for (int i=0; st.hasMoreElements(); i++) {

                WiUdaNames[i] = st.nextToken().trim();

                dLog.prn(2, "get: Found Work list UDA : " + WiUdaNames[i] + " on Process : " + processInstId);
  

              }
            }
          }

//          Check attributes of WIUda's and fix any problems
          if (WiUdaNames != null)
          {
            // Example: with the list "amount,owner" where only owner lacks the flag, owner gets
            // the flag and is replaced, this becomes true, and value is re-serialized; if both
            // already have the flag, the original bytes are returned.
            boolean mismatchedDataFound = false;

            for (int i=0; i< WiUdaNames.length; i++) {

              NameValueStruct nv = nameValueSet.get(WiUdaNames[i]);

              if(nv != null && !DataAttributes.isWorkListUDA(nv.attribute)) {

                nv.attribute = DataAttributes.setWorkListUDA(nv.attribute);

                // Deleting and re-adding stores the changed struct in the set whether or not get
                // handed back the stored instance.
                nameValueSet.delete(WiUdaNames[i]);

                nameValueSet.add(nv);

                mismatchedDataFound = true;
              }
            }

             //If a fault was found correct it and return the corrected NVS 
            if (mismatchedDataFound) {

              dLog.prn(2, "get: UDA attribute mismatch was corrected on Process : " + processInstId);

              // Only the returned bytes are corrected; the table row keeps its old value unless
              // the caller later calls update.
              dataSet.value = NameValueSet.convertToByteArray(nameValueSet);
            }
          }
        }
      }
      catch (Exception excep) {
        dLog.prnEx(excep, "get: ");
      }
    } finally {
 	  DbUtilities.callCloseOnResource(rs);
      _stmtHandler.closeStatement();
    }

    return dataSet;
  }

  /**
   * Removes every row for the id; the affected-row count is ignored, so zero matches passes
   * silently.
   */
  public void deleteForProcessInstance (long processInstId) throws SQLException
  {
    dLog.prn(2, "deleteForProcessInstance(" + processInstId + ")");
    
    _stmtHandler.setStatement(SQL_DELETE_FOR_PI);
    try {
      _stmtHandler.setLong(1, processInstId);
      _stmtHandler.executeUpdate();
    } finally {
      _stmtHandler.closeStatement();
    }
  }

  public void create(DataSetInstanceStruct dataSet) throws SQLException
  {
    dLog.prn(2, "create(dataSet)");
    
    _stmtHandler.setStatement(SQL_CREATE);
    DataTransferObject _data = new DataTransferObject(tableName);
    try {
      // The id travels as its decimal string, e.g. 42 becomes "42", tagged NUMERIC.
      _data.setColumnDetails(idColumnName, Types.NUMERIC, dataSet.instanceId + "");
      _data.setLOBDetails(lobColumnName, Types.BLOB, dataSet.value);
      _data.addRow();
      _stmtHandler.setBlob(1, _data);
      _stmtHandler.setLong(2, dataSet.instanceId);
      _stmtHandler.executeUpdate();
    } finally {
      _stmtHandler.closeStatement();
      _data = null;
    }
  }

  /**
   * Binds exactly as create does; if no row exists for the id, nothing changes and no row is
   * inserted.
   */
  public void update(DataSetInstanceStruct dataSet) throws SQLException
  {
    dLog.prn(2, "update(dataSet)");
    
    _stmtHandler.setStatement(SQL_UPDATE);
    DataTransferObject _data = new DataTransferObject(tableName);
    try {
      _data.setColumnDetails(idColumnName, Types.NUMERIC, dataSet.instanceId + "");
      _data.setLOBDetails(lobColumnName, Types.BLOB, dataSet.value);
      _data.addRow();
      _stmtHandler.setBlob(1, _data);
      _stmtHandler.setLong(2, dataSet.instanceId);
      _stmtHandler.executeUpdate();
    } finally {
      _stmtHandler.closeStatement();
      _data = null;
    }
  }
  
}
