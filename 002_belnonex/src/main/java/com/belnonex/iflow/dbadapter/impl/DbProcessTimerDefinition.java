/*
 * Stores, reads, updates and deletes process timer definition rows through the StatementHandler
 * passed to the constructor. Each public method calls setStatement, binds parameters, executes,
 * then closes the statement in a finally block. The description and timer text are not separate
 * columns. They travel in the data BLOB as a serialized Hashtable under the keys "description" and
 * "timerData": create and update write it, and get and getForProcessDefinition unpack it. The
 * other columns map directly to struct fields.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages Process Timer Definition database entries
 */
public class DbProcessTimerDefinition 
{
	public DebugLog dLog = new DebugLog("DBProcessTimerDefinition");
	 // SQL for Process Timer Definition
    private static final String SQL_CREATE = "INSERT INTO ProcessTimerDefinition (timerId, processDefinitionId, label, data, isDueDate) VALUES (?, ?, ?, ?, ?) ";
    /**
     * SQL_DELETE_ALL and SQL_DELETE_FOR_PD both remove every timer row of one process definition,
     * so deleteAll and deleteForProcessDefinition have the same effect.
     */
    private static final String SQL_DELETE_ALL = "DELETE FROM ProcessTimerDefinition WHERE processDefinitionId = ?";
	private static final String SQL_DELETE_FOR_PD = "DELETE FROM ProcessTimerDefinition WHERE processDefinitionId = ?";
    private static final String SQL_GET = "SELECT processDefinitionId, label, data , isDueDate FROM ProcessTimerDefinition WHERE timerId = ?";
    private static final String SQL_GET_FOR_PD = "SELECT data, timerId, processDefinitionId, label, isDueDate FROM ProcessTimerDefinition WHERE processDefinitionId = ?";
    private static final String SQL_UPDATE = "UPDATE ProcessTimerDefinition SET processDefinitionId = ?,label = ?, data = ? , isDueDate = ? WHERE timerId = ? ";

	private StatementHandler _stmtHandler = null ;
	
	/**
	 * Table, id column and LOB column names for this object type are resolved once at class load
	 * and used to describe the BLOB to DataTransferObject in create and update.
	 */
	private static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.ProcessTimerDefinition);
    private static final String idColumnName = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.ProcessTimerDefinition);
	private static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.ProcessTimerDefinition);
	public DbProcessTimerDefinition(StatementHandler stmtHandler){
		_stmtHandler = stmtHandler ;
	}
	
	/**
	 * Returns the timer with the given id. If no row matches, the struct is still returned, not
	 * null, holding whatever values its constructor gives, so callers check its fields rather than
	 * test for null.
	 */
	public ProcessTimerDefinitionStruct get(long timerId) throws SQLException 
    {
        dLog.prn(2, "get(" + timerId + ")");
        
        ProcessTimerDefinitionStruct ptds = new ProcessTimerDefinitionStruct();
        ResultSet rs = null;
        
        _stmtHandler.setStatement(SQL_GET);
        try{
            _stmtHandler.setLong(1, timerId);
            rs = _stmtHandler.executeQuery();
            // Every matching row writes into the same struct, so if several rows were read the
            // last one wins.
            while (rs.next())
            {
                ptds.timerDefinitionId = timerId;
                ptds.processDefinitionId = rs.getLong("processDefinitionId");
                ptds.label = rs.getString("label");
                Hashtable hashtableOut=new Hashtable();
                // The BLOB is read back into a Hashtable. Keys missing from it give null, which is
                // replaced by an empty string below, so timerData and description are never null
                // on return.
                byte[] ba=_stmtHandler.getBlob(rs, "data");
				hashtableOut=DbUtilities.bytesToHashtable(ba);
                ptds.timerData = (String)hashtableOut.get("timerData");
				if (ptds.timerData == null )
						ptds.timerData = new String("");
					ptds.description = (String)hashtableOut.get("description");
					if (ptds.description == null )
						ptds.description = new String("");
                ptds.isDueDate = rs.getBoolean("isDueDate");
            }
        }
        catch(Exception e){
			// Any failure here, including a wrong cast of a Hashtable value, goes to
			// catchAndThrowAsSQLException with the method name as context.
			DbUtilities.catchAndThrowAsSQLException(e,"get");
        }finally{
        	// The result set is closed before the statement, and both are reached even when the
        	// query or unpacking failed.
        	DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}
        return ptds;
    }
	
	 /**
	  * Wraps the single struct in a one-element array so it goes through the array insert path.
	  */
	 public void create(ProcessTimerDefinitionStruct procTimerDef) throws SQLException
    {
        dLog.prn(2, "create()");
        
        ProcessTimerDefinitionStruct procTimerDefs[] = new ProcessTimerDefinitionStruct[1];
        procTimerDefs[0] = procTimerDef;
        create(procTimerDefs);
    }
    
    /**
     * A null or empty array returns before any statement is prepared.
     */
    private void create(ProcessTimerDefinitionStruct procTimerDefs[]) throws SQLException
 	{
    	if ( (procTimerDefs==null) || (procTimerDefs.length<=0) )
			return ;
		
		_stmtHandler.setStatement(SQL_CREATE);
		DataTransferObject data = new DataTransferObject(tableName);
     	
		try
		{
			// Parameters are bound in the column order of SQL_CREATE: timer id, process definition
			// id, label, BLOB, isDueDate.
			for(int i=0;i<procTimerDefs.length;i++)
			{
				ProcessTimerDefinitionStruct procTimerDef = procTimerDefs[i] ;
				_stmtHandler.setLong(1, procTimerDef.timerDefinitionId);
				_stmtHandler.setLong(2, procTimerDef.processDefinitionId);
				_stmtHandler.setString(3, procTimerDef.label);
				
				// Hashtable rejects null values, so description and timerData must both be
				// non-null. Otherwise put throws NullPointerException, which reaches the catch
				// below before this row is executed.
				Hashtable hashtableIn = new Hashtable();
				hashtableIn.put( "description", procTimerDef.description );
				hashtableIn.put( "timerData", procTimerDef.timerData);
				
				byte[] ba=DbUtilities.hashtableToBytes(hashtableIn);
			
				// The id and BLOB bytes are added to data as one more row, and the whole object is
				// bound as parameter 4. Because data is created once outside the loop, it holds
				// one row per struct processed so far.
				data.setColumnDetails(idColumnName , Types.NUMERIC, "" + procTimerDef.timerDefinitionId);		
				data.setLOBDetails(lobColumnName, Types.BLOB, ba );		
				data.addRow();
	
				_stmtHandler.setBlob(4, data);			
				_stmtHandler.setBoolean(5, procTimerDef.isDueDate);
				
             	// Runs once per struct with the current bindings. clearBatchSQL is reached only if
             	// every struct succeeded, since any exception jumps to the catch.
             	_stmtHandler.executeBatchSQL(true);
			}
			_stmtHandler.clearBatchSQL(true);
	    }catch(Exception e){
	       	DbUtilities.catchAndThrowAsSQLException(e,"create");
	    }finally{
	      	_stmtHandler.closeStatement();
			data = null ;
		}
    }
	
	 /**
	  * Wraps the single struct in a one-element array so it goes through the array update path.
	  */
	 public void update(ProcessTimerDefinitionStruct processTimerDef) throws SQLException
    {
        dLog.prn(2, "update()");
        
        ProcessTimerDefinitionStruct processTimerDefs[] = new ProcessTimerDefinitionStruct[1];
        processTimerDefs[0] = processTimerDef;
        update(processTimerDefs);
    }
	
	private void update(ProcessTimerDefinitionStruct processTimerDefs[]) throws SQLException
    {
        if ( (processTimerDefs==null) || (processTimerDefs.length<0) )
			return ;
		
		_stmtHandler.setStatement(SQL_UPDATE);
		
		DataTransferObject data = new DataTransferObject(tableName);
		try
		{
			// Binding follows SQL_UPDATE, so the key timerDefinitionId comes last, as parameter 5,
			// for the WHERE clause.
			for(int i=0;i<processTimerDefs.length;i++)
			{
				ProcessTimerDefinitionStruct processTimerDef = processTimerDefs[i] ;
				_stmtHandler.setLong(1, processTimerDef.processDefinitionId);
				_stmtHandler.setString(2, processTimerDef.label);
				
				// Builds the same serialized Hashtable layout as create, with the same rule that
				// description and timerData must be non-null.
				Hashtable hashtableIn = new Hashtable();
				hashtableIn.put("description",processTimerDef.description);
				hashtableIn.put("timerData",processTimerDef.timerData);
				byte[] ba=DbUtilities.hashtableToBytes(hashtableIn);
			
				data.setColumnDetails(idColumnName, Types.NUMERIC, "" + processTimerDef.timerDefinitionId);		
				data.setLOBDetails(lobColumnName, Types.BLOB, ba );		
				data.addRow();
				
				_stmtHandler.setBlob(3, data);
				_stmtHandler.setBoolean(4, processTimerDef.isDueDate); 
				_stmtHandler.setLong(5, processTimerDef.timerDefinitionId);
				
             	_stmtHandler.executeBatchSQL(true);
			}
			_stmtHandler.clearBatchSQL(true);
		}catch(Exception e){
			DbUtilities.catchAndThrowAsSQLException(e,"update");
	    }finally{
	     	_stmtHandler.closeStatement();
			data = null ;
		}
    }
	
	/**
	 * Returns every timer of a process definition. With no matching rows, the result is a
	 * zero-length array.
	 */
	public ProcessTimerDefinitionStruct[] getForProcessDefinition(long procDefId) throws SQLException 
    {
        dLog.prn(2, "getForProcessDefinition(" + procDefId  + ")");
        
         ResultSet rs = null;
		 Vector timerIds = new Vector();
		 ProcessTimerDefinitionStruct timerDefArray []= null;
		 
        _stmtHandler.setStatement(SQL_GET_FOR_PD);
        
        try{
            _stmtHandler.setLong(1, procDefId);
			rs = _stmtHandler.executeQuery();
	        while (rs.next())
	        {
	            ProcessTimerDefinitionStruct ptds = new ProcessTimerDefinitionStruct();
	            Hashtable hashtableOut=new Hashtable();
				hashtableOut=DbUtilities.bytesToHashtable(_stmtHandler.getBlob(rs, "data"));
	            ptds.timerDefinitionId = rs.getLong("timerId");
                ptds.processDefinitionId = rs.getLong("processDefinitionId");
				ptds.label = rs.getString("label");
				
				ptds.timerData = (String)hashtableOut.get("timerData");
				if (ptds.timerData == null )
					ptds.timerData = new String("");
				ptds.description = (String)hashtableOut.get("description");
				if (ptds.description == null )
					ptds.description = new String("");
				ptds.isDueDate = rs.getBoolean("isDueDate");
	            timerIds.addElement(ptds);
	        }
	  
       		// The Vector is copied in insertion order, so the array follows the order in which the
       		// result set returned the rows.
       		timerDefArray = new ProcessTimerDefinitionStruct[timerIds.size()];
	       	int i = 0 ;
	       	for (Enumeration e = timerIds.elements() ; e.hasMoreElements() ;)
	       		timerDefArray[i++] = (ProcessTimerDefinitionStruct) e.nextElement();
		   
	        	
        }catch(Exception e){
			DbUtilities.catchAndThrowAsSQLException(e,"getForProcessDefinition");
		}finally{
        	DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}         
		
		return timerDefArray;
    }
	
	/**
	 * Has no catch, so an SQLException from the handler propagates unchanged. The statement is
	 * still closed by the finally block.
	 */
	public void deleteAll(long procDefId) throws SQLException {

		dLog.prn(2,"deleteAll("+procDefId+")");

		_stmtHandler.setStatement(SQL_DELETE_ALL);
		try{
			_stmtHandler.setLong(1, procDefId);
			_stmtHandler.executeUpdate();
		}finally{
			_stmtHandler.closeStatement();
		}
	}
	
	/**
	 * Removes the same rows as deleteAll, through SQL_DELETE_FOR_PD, with the same propagation of
	 * SQLException.
	 */
	public void deleteForProcessDefinition(long processDefinitionId) throws SQLException
    {
        dLog.prn(2, "deleteForProcessDefinition(" + processDefinitionId + ")");
        
        _stmtHandler.setStatement(SQL_DELETE_FOR_PD);
        try{
            _stmtHandler.setLong(1, processDefinitionId);
            _stmtHandler.executeUpdate();
       }finally{
            _stmtHandler.closeStatement();
		}
    }
	
	
}
