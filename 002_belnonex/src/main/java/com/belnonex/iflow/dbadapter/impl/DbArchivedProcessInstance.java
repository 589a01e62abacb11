package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The class creates and retrieves ArchivedProcessInstances.
 */
public class DbArchivedProcessInstance 
{
	
    /**
     * Debug logger. 
     */
    public DebugLog dLog = new DebugLog("DbArchivedProcessInstance"); 

    /**
     * The StatementHandler used to access the database. 
     */
    protected StatementHandler _stmtHandler;
    
	/* Set of SQL statements */
    private static final String SQL_CREATE = "INSERT INTO ArchivedProcessInstance(id, label, processDefinitionId, timeCreated, timeCompleted, xmlString, applicationContainerId) VALUES(?, ?, ?, ?, ?, ?, ?)";
    /**
     * The id column is not selected. get fills the id from its argument instead.
     */
    private static final String SQL_GET = "SELECT label, processDefinitionId, timeCreated, timeCompleted, xmlString, applicationContainerId FROM ArchivedProcessInstance WHERE id = ?";
    private static final String SQL_DEL = "DELETE FROM ArchivedProcessInstance WHERE ID = ?";
    private static final String SQL_DEL_FOR_APPLICATION = "DELETE FROM ArchivedProcessInstance WHERE applicationContainerId = ?";

    /** Name of the table -- derived from @see DbObjectNameEnum.getTableName */
    protected static final String tableName 	= DbObjectNameEnum.getTableName(DbObjectTypeEnum.ArchivedProcessInstance);

    /** Name of the table's primary id column -- derived from @see DbObjectNameEnum.getIdFieldForObjectType */
    protected static final String idColumnName 	= DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.ArchivedProcessInstance);

    /** Name of the table's LOB column -- derived from @see DbObjectNameEnum.getLOBFieldForObjectType */
    protected static final String lobColumnName	= DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.ArchivedProcessInstance);

    /** 
     * Constructor. 
     * 
     * @param stmtHandler statement handler for the workflow database
     */
    public DbArchivedProcessInstance(StatementHandler stmtHandler) 
    {
        // All methods share this one handler and set a new statement on each call, so calls on one
        // instance must not overlap.
        _stmtHandler = stmtHandler;
    }

    /**
     * Retrieves stored ArchivedProcessInstanceStruct associated with the
     * ProcessInstanceId provided.
     * 
     * @param processInstanceId the PI id
     * @return the ArchivedProcessInstanceStruct representing the archived PI
     * @throws SQLException
     */
    public ArchivedProcessInstanceStruct get(long processInstanceId) throws SQLException
    {
    	dLog.prn(2, "get(" + processInstanceId + ")");
        // The struct is filled from the last matching row. An empty result always throws, so a
        // partly filled struct is never returned.
        ArchivedProcessInstanceStruct archivedPIs = new ArchivedProcessInstanceStruct();
        ResultSet rs = null;

        _stmtHandler.setStatement(SQL_GET);
        try
        {
	        _stmtHandler.setLong(1, processInstanceId);
	        rs = _stmtHandler.executeQuery();
	        boolean rsEmpty = true;
	
	        while (rs.next()) 
	        {
	        	rsEmpty = false;
	        // the retrieved processInstanceId should be the same as the passed in
	            archivedPIs.id = processInstanceId;
	            archivedPIs.label = rs.getString("label");
	            if (archivedPIs.label == null) archivedPIs.label = "";
	            archivedPIs.processDefinitionId = rs.getLong("processDefinitionId");
	            Timestamp timeCreated = rs.getTimestamp("timeCreated");
	            // Timestamps become epoch milliseconds. A NULL timeCreated or timeCompleted makes
	            // getTime() throw NullPointerException, so both columns must be set.
	            archivedPIs.timeCreated = timeCreated.getTime();
	            Timestamp timeCompleted = rs.getTimestamp("timeCompleted");
	            archivedPIs.timeCompleted = timeCompleted.getTime();
	            archivedPIs.xmlString = _stmtHandler.getClob(rs, "xmlString");
	            if (archivedPIs.xmlString == null) archivedPIs.xmlString = "";
	            archivedPIs.applicationContainerId = rs.getLong("applicationContainerId");
	        }
	
	        // There is no errorIfMissing option here: a missing instance always raises
	        // SQLException.
	        if (rsEmpty)
	        {
        		// nothing found
            	throw new SQLException(ErrorMessage.getInstance().getString(10534)+" (none found in database)");
	        }
        }
        finally
        {
	        DbUtilities.callCloseOnResource(rs);
	        _stmtHandler.closeStatement();
        }
        return archivedPIs;
    }

    /** 
     * Write archived PI into database. 
     * 
     * @throws SQLException 
     */
    public void create(ArchivedProcessInstanceStruct archivedPIs) throws SQLException 
    {
    	dLog.prn(2, "create(archivedPIs)");
        _stmtHandler.setStatement(SQL_CREATE);
        DataTransferObject _data = new DataTransferObject(tableName);
        
        try
        {
	        _stmtHandler.setLong(1, archivedPIs.id);
	        _stmtHandler.setString(2, archivedPIs.label);
	        _stmtHandler.setLong(3, archivedPIs.processDefinitionId);
	        // The millisecond fields are stored as SQL timestamps. A value of 0 is written as the
	        // epoch instant, not as NULL.
	        Timestamp timeCreated = new Timestamp(archivedPIs.timeCreated);
	        _stmtHandler.setTimestamp(4, timeCreated);
	        Timestamp timeCompleted = new Timestamp(archivedPIs.timeCompleted);
	        _stmtHandler.setTimestamp(5, timeCompleted);
	        // The id is passed as a decimal string and tagged NUMERIC alongside the UTF-8 CLOB
	        // bytes.
	        _data.setColumnDetails(idColumnName, Types.NUMERIC, archivedPIs.id+"");
	        // A null xmlString throws NullPointerException here. It is routed to
	        // catchAndThrowAsSQLException.
	        _data.setLOBDetails(lobColumnName, Types.CLOB, archivedPIs.xmlString.getBytes("UTF-8"));
	        // The row must be added before setClob reads the transfer object.
	        _data.addRow();
	        _stmtHandler.setClob(6, _data);
	        _stmtHandler.setLong(7, archivedPIs.applicationContainerId);
	        _stmtHandler.executeUpdate();
        }
        catch(Exception e)
        {
            DbUtilities.catchAndThrowAsSQLException(e, "create");
        }
        finally
        {
        	_stmtHandler.closeStatement();
        	_data = null;
        }
    }

    /** 
     * Deletes an archived PI. 
     * 
     * @param id Processinstance id 
     * @throws SQLException If object could not be deleted. 
     */
    public void delete(long id)	throws SQLException 
    {
    	dLog.prn(2, "delete(archivedPIs)");
        // The statement is set outside the try, so closeStatement runs only after it succeeds. An
        // id with no row is not reported.
        _stmtHandler.setStatement(SQL_DEL);
        try
        {
	        _stmtHandler.setLong(1, id);
	        _stmtHandler.executeUpdate();
        }
        finally
        {
        	_stmtHandler.closeStatement();
        }
    }

    /**
     * Deletes all archived PIs for an application.
     * 
     * @param appContainerId The application id
     * @throws SQLException
     */
    public void deleteForApplication(long appContainerId) throws SQLException 
    {
    	dLog.prn(2, "deleteForApplication(" + appContainerId + ")");
    	try
    	{
	        // setStatement is inside the try, so the statement is closed on every path. If no row
	        // matches, nothing is reported.
	        _stmtHandler.setStatement(SQL_DEL_FOR_APPLICATION);
	        _stmtHandler.setLong(1, appContainerId);
	        _stmtHandler.executeUpdate();
    	}
    	finally
    	{
    		_stmtHandler.closeStatement();
    	}
    }

}
