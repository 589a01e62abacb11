/*
 * Stores, reads, updates and deletes threshold response rows in the Responses table through the
 * StatementHandler passed to the constructor. Each row links a response id to a threshold id with
 * an action type, an action name and a details text, and the details text goes through a CLOB.
 * create and update bind and execute each array element in turn. getForThreshold builds structs
 * through populate. Every method closes the handler's statement in a finally block.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ResponseDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Manages Threshold Response Definition database entries. 
 */
public class DbResponseDefinition {

	public static final DebugLog dLog = new DebugLog("DBResponseDefinition");

    // SQL for response definition
    private static final String SQL_CREATE = "INSERT INTO Responses (RESPONSEID, THRESHOLDID, ACTIONTYPE, ACTIONNAME, ACTIONDETAILS) VALUES (?,?, ?,?, ?)";
    private static final String SQL_GET_FOR_THRESHOLD = "SELECT responseId, thresholdId, actionType, actionName, actionDetails FROM Responses WHERE thresholdId = ?";
	private static final String SQL_DELETE_FOR_THRESHOLD = "DELETE FROM Responses WHERE thresholdId = ?";
    private static final String SQL_UPDATE = "UPDATE Responses SET thresholdId=?, actionType=?, actionName=?, actionDetails=? WHERE responseId=?";
	
	private StatementHandler _stmtHandler = null ;
	/**
	 * Table, id column and LOB column names for Responses are resolved once at class load and used
	 * to describe the CLOB to DataTransferObject.
	 */
	private static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.Responses);
	private static final String idColumnName = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.Responses);
	private static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.Responses);
	public DbResponseDefinition(StatementHandler stmtHandler){
		_stmtHandler = stmtHandler ;
	}
	
	/**
	 * Copies the current row into the struct by column name, reading actionDetails through the
	 * handler's getClob. The caller must already have moved rs onto a row.
	 */
	private void populate( ResultSet rs, ResponseDefinitionStruct responseDef ) throws SQLException
    {
        responseDef.responseId = rs.getLong("responseId");
        responseDef.thresholdId = rs.getLong("thresholdId");
        responseDef.actionType = rs.getInt("actionType");
        responseDef.actionName = rs.getString("actionName");
        responseDef.actionDetails = _stmtHandler.getClob(rs, "actionDetails");
    }

	/**
	 * Executes each element separately, so if one fails, the elements before it have already been
	 * executed when the catch runs.
	 */
	public void create(ResponseDefinitionStruct responseDefs[]) throws SQLException
    {
        dLog.prn(2, "create()");
        
		_stmtHandler.setStatement(SQL_CREATE);
		DataTransferObject data = new DataTransferObject(tableName);
     	
		try
		{
			for(int i=0;i<responseDefs.length;i++)
			{
				ResponseDefinitionStruct responseDef = responseDefs[i] ;
				_stmtHandler.setLong(1,responseDef.responseId);
				_stmtHandler.setLong(2, responseDef.thresholdId);
				_stmtHandler.setInt(3, responseDef.actionType );
				_stmtHandler.setString(4, responseDef.actionName);
				
				data.setColumnDetails(idColumnName , Types.NUMERIC, "" + responseDef.responseId);		
				// The details text is encoded as UTF-8 bytes, so a null actionDetails throws
				// NullPointerException before its row runs. data is created once outside the loop,
				// gains one row per element, and is bound whole as parameter 5.
				data.setLOBDetails(lobColumnName, Types.CLOB, responseDef.actionDetails.getBytes("UTF-8") );		
				data.addRow();
	
				_stmtHandler.setClob(5, data);
             	_stmtHandler.executeUpdate();
			}
	    }catch(Exception e){
	       	DbUtilities.catchAndThrowAsSQLException(e,"create");
	    }finally{
	      	_stmtHandler.closeStatement();
			data = null ;
		}
    }
	
	 /**
	  * Returns all responses of a threshold in result set order, or a zero-length array if none
	  * match. There is no catch, so a failure in the query or in populate propagates after rs and
	  * the statement are closed.
	  */
	 public ResponseDefinitionStruct[] getForThreshold(long thresholdId) throws SQLException 
    {
        dLog.prn(2, "getForThreshold(" + thresholdId + ")");
        
        ResultSet rs = null;
        _stmtHandler.setStatement(SQL_GET_FOR_THRESHOLD);
       	Vector responses = new Vector();
        try{
            _stmtHandler.setLong(1, thresholdId);
            rs = _stmtHandler.executeQuery();
            
            while (rs.next())
            {
                ResponseDefinitionStruct rds = new ResponseDefinitionStruct();
                populate(rs, rds);
               	responses.addElement(rds);
			}
        }finally{
        	DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}

		// The array is sized and filled only after the finally block has released the result set.
		ResponseDefinitionStruct responseDefArray[] = new ResponseDefinitionStruct[responses.size()];
		responses.copyInto(responseDefArray);
        return responseDefArray;

    }
	
	/**
	 * Removes every response of the threshold in a single statement. An SQLException propagates
	 * after the statement is closed.
	 */
	public void deleteForThreshold(long thresholdId) throws SQLException {

		dLog.prn(2,"deleteForThreshold("+thresholdId+")");

		_stmtHandler.setStatement(SQL_DELETE_FOR_THRESHOLD);
		try{
			_stmtHandler.setLong(1, thresholdId);
			_stmtHandler.executeUpdate();
		}finally{
			_stmtHandler.closeStatement();
		}

	}
	
	/**
	 * Updates each response by its id. The key is bound last, as parameter 5, for the WHERE
	 * clause.
	 */
	public void update(ResponseDefinitionStruct responseDefs[]) throws SQLException
    {
        dLog.prn(2, "update()");
        
		_stmtHandler.setStatement(SQL_UPDATE);
		DataTransferObject data = new DataTransferObject(tableName);
		
		try{
			for(int i=0;i<responseDefs.length;i++)
			{
				ResponseDefinitionStruct responseDef = responseDefs[i] ;
				_stmtHandler.setLong(1,responseDef.thresholdId);
				_stmtHandler.setInt(2, responseDef.actionType );
				_stmtHandler.setString(3, responseDef.actionName);
			
				data.setColumnDetails(idColumnName , Types.NUMERIC, "" + responseDef.responseId);		
				data.setLOBDetails(lobColumnName, Types.CLOB, responseDef.actionDetails.getBytes("UTF-8") );		
				data.addRow();
				// The database name decides how actionDetails is bound. If it contains
				// "SymfoWARE", the CLOB is bound through data. Any other name gets the plain
				// string. The data row is built in both cases.
				String dbName = _stmtHandler.getUsageContext().getDbName();
				if(dbName.indexOf("SymfoWARE") != -1){
					_stmtHandler.setClob(4, data);
				}else{
					_stmtHandler.setString(4, responseDef.actionDetails);
				}
				_stmtHandler.setLong(5, responseDef.responseId);
             	_stmtHandler.executeUpdate();
			}
	    }catch(Exception e){
      		DbUtilities.catchAndThrowAsSQLException(e,"update");
	   }finally{
	     	_stmtHandler.closeStatement();
			data = null ;
		}
    }
	
}
