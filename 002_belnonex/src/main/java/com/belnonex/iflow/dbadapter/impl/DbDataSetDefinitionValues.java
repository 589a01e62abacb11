package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;

/**
 * Description:
 * Adapter YPDB_DatasetDefinitionValueObject table.
 * */
public class DbDataSetDefinitionValues {

  //debug log
  public DebugLog dLog = new DebugLog("DBDataSetDefinitionValues");
  /**
   * The StatementHandler used for sql creation and execution
   * Furthermore can create sql result set for extraction values
   */
  private StatementHandler _stmtHandler;

  /**
   * Insert and update both bind the blob at index 1 and procDefId at index 2, and the
   * setBlob/setLong order below must follow that.
   */
  private static final String SQL_CREATE = "INSERT INTO DataSetDefinitionValues (data, processDefinitionId) VALUES (?, ?)";
  private static final String SQL_DELETE = "DELETE FROM DataSetDefinitionValues WHERE processDefinitionid = ?";
  private static final String SQL_GET = "SELECT data FROM DataSetDefinitionValues WHERE processDefinitionId = ?";
  private static final String SQL_UPDATE = "UPDATE DataSetDefinitionValues SET  data = ? WHERE processDefinitionId = ?";

  /**
   * Resolved once when the class loads. They only describe the row to DataTransferObject; the SQL
   * strings name their table and columns directly.
   */
  private static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.DataSetDefinitionValues);
  private static final String idColumnName = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.DataSetDefinitionValues);
  private static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.DataSetDefinitionValues);

  /**
  * Constructor.
  * Takes as a parameter StatementHandler which will be used
  * for database access
  * @param stmtHandler StatementHandler used to create and execute sql statement
  */
  public DbDataSetDefinitionValues (StatementHandler stmtHandler){
    this._stmtHandler = stmtHandler;
  }

  /**
  * Deletes the corresponding row from YPDB_DataSetDefinitionValueObject table.
  * Delete using primary key as condition
  * @param procDefId  process definition id
  * @exception SQLException
  */
  public void delete(long procDefId) throws SQLException{

    // Removes every row for this process definition. Zero rows affected is not an error.
    dLog.prn(2,"delete("+procDefId+")");
    //String for sql statement
    _stmtHandler.setStatement(SQL_DELETE);
    try{
      // set prepared statement
      _stmtHandler.setLong(1, procDefId);
      _stmtHandler.executeUpdate();
    }finally{
      _stmtHandler.closeStatement();
    }
  }

  /**
  * Deletes the corresponding row from YPDB_DataSetDefinitionValueObject table.
  * Delete using the process definition id as condition
  * @param procDefId DbProcessDefinition primary key
  * @exception SQLException
  */
  public void deleteForProcessDefinition(long procDefId)
    throws SQLException{
    // delete
    this.delete(procDefId);
  }

  /**
  * Gets the data column of object type identified by procDefId.
  * @param procDefId  process definition id
  * @exception SQLException
  */
  public String get(long procDefId)
    throws SQLException
   {
      dLog.prn(2,"get("+procDefId+")");
      ResultSet rs = null;
      // Returned unchanged when no row matches.
      String data = "";
      _stmtHandler.setStatement(SQL_GET);
      try{
        // set prepared statement
        _stmtHandler.setLong(1, procDefId);
        rs = _stmtHandler.executeQuery();

        // If several rows match, the last one read decides the result.
        while (rs.next()) {
          /* fetch the data for the column named 'data' */
          Hashtable hashtableOut = new Hashtable();
          // The stored blob is a serialized Hashtable whose "data" key holds UTF-8 bytes, as
          // written by create and update.
          byte[] ba = _stmtHandler.getBlob(rs, "data");
          hashtableOut = DbUtilities.bytesToHashtable(ba);
          // A value that is neither String nor byte[] leaves data as it was before this row.
          Object obj = hashtableOut.get("data");
          if (obj == null)
          {
              //use an empty string if no byte[]
              data = new String ("");
          }
          else if ( obj instanceof String)
          {
              data = (String) obj;
          }
          else if ( obj instanceof byte[])
          {
              // Decoded as UTF-8 to mirror getBytes("UTF-8") in create and update.
              data = new String ( ((byte[]) obj), "UTF-8");
          }
        }
      }catch(Exception e){
        // Any failure, including decoding or deserializing the blob, is rethrown as SQLException.
        DbUtilities.catchAndThrowAsSQLException(e, "get");
      }finally{
        DbUtilities.callCloseOnResource(rs);
        _stmtHandler.closeStatement();
      }
      return data;
   }

  /**
  * Insert the data into YPDB_DataSetDefinitionValueObject table.
  * @param procDefId  process definition id
  * @param data data column String
  * @exception SQLException
  */
  public void create(long procDefId, String data)
   throws SQLException
   {
    dLog.prn(2,"create(procDefId, data)");
    //String for sql statement
    _stmtHandler.setStatement(SQL_CREATE);

    //create new DataTransferObject
    DataTransferObject _data = new DataTransferObject(tableName);

    // A null data string fails at getBytes and surfaces as an SQLException through the catch
    // below.
    try{
      //Hashtable to contain the data bytes
  	  Hashtable hashtableIn = new Hashtable();

      //Put the UTF-8 bytes of the data in the Hashtable
  	  hashtableIn.put("data", data.getBytes("UTF-8"));

      //Convert the Hashtable to an byte array.
      byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);

      //Set all the rowdata in the DataTransferObject and specify the type
      //and value of the Blob
      _data.setColumnDetails(idColumnName, Types.NUMERIC , procDefId + "");
      // The id column text is procDefId in decimal, for example 42 becomes "42".
      _data.setLOBDetails(lobColumnName, Types.BLOB, ba);
      _data.addRow();

      //set the data in the DataTransferObject into the statement
      _stmtHandler.setBlob(1, _data);
      // procDefId is also bound directly for the processDefinitionId placeholder, separate from
      // the id carried in the DataTransferObject.
      _stmtHandler.setLong(2, procDefId);
      _stmtHandler.executeUpdate();
    }catch(Exception e) {
        DbUtilities.catchAndThrowAsSQLException(e, "create");
	} finally {
        _stmtHandler.closeStatement();
        _data = null;
	}
  }

  /**
  * Update the row in YPDB_DataSetDefinitionValueObject table.
  * @param procDefId  process definition id
  * @param data  The String that will be stored in the data column
  * @exception SQLException
  */
  public void update(long procDefId, String data)
    throws SQLException {

    dLog.prn(2,"update(procDefId, data)");
    //String for sql statement
    _stmtHandler.setStatement(SQL_UPDATE);

    //create new DataTransferObject
    DataTransferObject _data = new DataTransferObject(tableName);
    // Updates only an existing row. With no row for procDefId nothing is written and no insert
    // follows.
    try{
      //Hashtable to contain the data bytes
      Hashtable hashtableIn = new Hashtable();

      //Put the UTF-8 bytes of the data in the Hashtable
      hashtableIn.put("data", data.getBytes("UTF-8"));

      //Convert the Hashtable to an byte array.
      byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);

      //Set all the rowdata in the DataTransferObject and specify the type
      //and value of the Blob
      _data.setColumnDetails(idColumnName, Types.NUMERIC, procDefId+"");
      _data.setLOBDetails(lobColumnName, Types.BLOB, ba);
      _data.addRow();

      //set the data in the DataTransferObject into the statement
      _stmtHandler.setBlob(1, _data);
      _stmtHandler.setLong(2, procDefId);
      _stmtHandler.executeUpdate();
    }catch(Exception e){
        DbUtilities.catchAndThrowAsSQLException(e, "update");
    }finally{
      _stmtHandler.closeStatement();
    }
  }

}
