package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads and writes ActivityDataSetDefinition rows keyed by activityDefinitionId. One
 * StatementHandler serves every method, and each method sets, uses and closes its own statement.
 */
public class DbActivityDataSetDefinition{

  public DebugLog dLog = new DebugLog("DBActivityDataSetDefinition");

	private StatementHandler _stmtHandler = null;
  /**
   * Overwritten by both get and create, so it holds whichever array was used last on this
   * instance.
   */
  private  DataSetDefinitionElementStruct[] elements;
  public DataSetInstanceStruct DataSetInstanceStruct;

	private static final String SQL_CREATE =
			"INSERT INTO ActivityDataSetDefinition (name, type, activityDefinitionId) values(?, ?, ?)";

	private static final String SQL_DELETE_FOR =
			"DELETE FROM ActivityDataSetDefinition WHERE activityDefinitionId = ?";

  /**
   * The subquery widens the delete to every activity definition belonging to the given process
   * definition.
   */
  private static final String SQL_DELETE_FOR_PD =
      "DELETE FROM ActivityDataSetDefinition WHERE activityDefinitionId IN ( SELECT "+
                                                  " activityDefinitionId FROM ActivityDefinition WHERE processDefinitionId = ?)";


	private static final String SQL_GET =
			"SELECT name, type " +
			"FROM ActivityDataSetDefinition WHERE activityDefinitionId = ?";

	private static final String SQL_UPDATE =
			"UPDATE ActivityDataSetDefinition SET " +
			"name = ?, type = ? " +
			"WHERE activityDefinitionId = ? AND name = ?";



  public DbActivityDataSetDefinition(StatementHandler stmtHandler) {
		_stmtHandler = stmtHandler;
	}

  /**
   * Delete all of the data elements associated with an Activity Definition
   * @param id Specifies the Activity Definition whose data elements must be deleted
   * @throws SQLException
   */
	public void deleteFor(long id) throws SQLException {
    dLog.prn(2, "deleteFor(definition, "+id+")");
    _stmtHandler.setStatement(SQL_DELETE_FOR);
    try {
         _stmtHandler.setLong(1, id);
         _stmtHandler.executeUpdate();
    }catch(Exception e){
        // Every exception, including runtime ones, is handed to
        // DbUtilities.catchAndThrowAsSQLException, tagged with the method name.
        DbUtilities.catchAndThrowAsSQLException(e, "deleteFor");
		}finally{
       _stmtHandler.closeStatement();
    }
  }

  /**
   * Retrieve a list of data elements for a given Activity Definition.
   * @param activityDefId The databse unique id for the activity definition
   * @return A DataSetDefinitionStruct containing the activity data element definition id and the list of elements belonging to this Activity
   */
	public DataSetDefinitionStruct get(long activityDefId) throws SQLException {
    dLog.prn(2, "get("+activityDefId+")");

    DataSetDefinitionStruct dataSetDef = new DataSetDefinitionStruct();
	  ResultSet rs = null;
    Vector dataList = new Vector();

	  _stmtHandler.setStatement(SQL_GET);

		try {
      _stmtHandler.setLong(1,activityDefId);
	    rs = _stmtHandler.executeQuery();

  		while (rs.next()) {
			  DataSetDefinitionElementStruct dsde = new DataSetDefinitionElementStruct();
        dsde.name = rs.getString("name");

        dsde.type = rs.getInt("type");
        // The value is a default string built from the type code alone, because SQL_GET reads only
        // name and type. 0 gives "false", 1 gives "", 2 gives "0", 3 gives "0.0" and 4 gives "0".
        // Any other code leaves value null.
        String anyValue = null;
        switch (dsde.type){
          case 0:
          anyValue = String.valueOf(false);
          break;
          case 1:
          anyValue = "";
          break;
          case 2:
          int x = 0;
          anyValue = String.valueOf(x);
          break;
          case 3:
          float y = 0.0f;
          anyValue = String.valueOf(y);
          break;
          case 4:
          long z = 0;
          anyValue = String.valueOf(z);
          break;
        }
        dsde.value = anyValue;
        dataList.addElement(dsde);
   	  } //end while

      //Copy the dataList vector into an array.
      elements = new DataSetDefinitionElementStruct[dataList.size()];
      int j = 0;
      for (Enumeration e = dataList.elements(); e.hasMoreElements(); j++) {
        elements[j] = (DataSetDefinitionElementStruct) e.nextElement();
      }
      dataSetDef.definitionId = activityDefId;
      dataSetDef.elements = elements;

    }catch(Exception e){
      DbUtilities.catchAndThrowAsSQLException(e, "get");
    }finally{
      DbUtilities.callCloseOnResource(rs);
      _stmtHandler.closeStatement();
    }

    return dataSetDef;
  }

 /**
  * Delete all the data element defintions associated with a Process Definition
  * @param processDefId Specifies the Process Definition whose data elements should be deleted
  * @throws SQLException
  */
 public void deleteForProcessDefinition(long processDefId) throws SQLException {
   dLog.prn(2, "deleteForProcessDefinition("+processDefId+")");

   _stmtHandler.setStatement(SQL_DELETE_FOR_PD);

   try {
    _stmtHandler.setLong(1, processDefId);
    _stmtHandler.executeUpdate();
   }catch(Exception e){
     DbUtilities.catchAndThrowAsSQLException(e, "deleteForProcessDefinition");
	 }finally{
    _stmtHandler.closeStatement();
   }
 }

 /**
  * Create a list of Data Elements in the ActivityDataSetDefinition table
  * @param dataSetDef Specifies the id of the ActivityDefinition to be created and the list of data elements to be created
  * @throws SQLException
  */
 public void create(DataSetDefinitionStruct dataSetDef) throws SQLException {
   dLog.prn(2, "create(dataSetDef)");
   // A null dataSetDef or null elements array throws NullPointerException here, before any
   // statement is set.
   elements = dataSetDef.elements;
	 int i = 0;
   int numOfElements = elements.length;

   _stmtHandler.setStatement(SQL_CREATE);

   try{
     // The return sits inside the try, so the statement set just above is still closed for an
     // empty list.
     if (numOfElements <= 0) {
       return;
     }

     for (i = 0; i < numOfElements; i++) {
      _stmtHandler.setString(1, elements[i].name);
      _stmtHandler.setLong(2, elements[i].type);
      // Every row in the batch carries the same definitionId. Only name and type vary per element.
      _stmtHandler.setLong(3, dataSetDef.definitionId);
      _stmtHandler.executeBatchSQL(false);
     }
     _stmtHandler.clearBatchSQL(false);

   }finally{
      _stmtHandler.closeStatement();
   }
 }

 /**
  * Update list of Data Elements in the ActivityDataSetDefinition table
  * @param dataSetDef Specifies the id of the ActivityDefinition to be updated and the list of data elements to be updated
  * @throws SQLException
  */
  public void update(DataSetDefinitionStruct dataSetDef) throws SQLException {
    dLog.prn(2,"update(dataSetDef)");
    // An empty list returns before setStatement, so there is nothing to close. A null elements
    // array throws NullPointerException.
    if(dataSetDef.elements.length <= 0){
      return;
    }
    _stmtHandler.setStatement(SQL_UPDATE);

    int i = 0;
    try{
      for(i = 0 ; i < dataSetDef.elements.length ; i++){
         DataSetDefinitionElementStruct dataSetElement = dataSetDef.elements[i];
         String dataElementName = dataSetElement.name;
         int dataElementType = dataSetElement.type;
         long dataSetDefId = dataSetDef.definitionId;

         _stmtHandler.setString(1,dataElementName);
         _stmtHandler.setLong(2,dataElementType);
         _stmtHandler.setLong(3,dataSetDefId);
         _stmtHandler.setString(4,dataElementName);
         _stmtHandler.executeBatchSQL(false);
      }
      _stmtHandler.clearBatchSQL(false);
    }finally{
      _stmtHandler.closeStatement();
    }
  }

}
