/*
 * Reads, writes, checks and deletes rows of the archived process definition table through the
 * StatementHandler passed to the constructor. Each method sets a SQL statement on that handler,
 * binds parameters by position, runs the statement and calls closeStatement in a finally block.
 * The create method puts the XML text into a DataTransferObject, keyed by the table's id and LOB
 * column names, and binds that object as the CLOB parameter. getStringFromStream is a static
 * helper that reads a column through a character stream and falls back to getString if the stream
 * call fails.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The class creates and retrieves ArchivedProcessDefinitions.
 */
public class DbArchivedProcessDefinition 
{
	
    /**
     * Debug logger. 
     */
    public static DebugLog dLog = new DebugLog("DbArchivedProcessDefinition"); 

    /**
     * The StatementHandler used to access the database. 
     */
    protected StatementHandler _stmtHandler;
    
    /* Set of SQL statements */
    private static final String SQL_CREATE = "INSERT INTO ArchivedProcessDefinition( id, label, xmlString, applicationContainerId) VALUES(?,?,?,?)";
    /**
     * An aggregate with no GROUP BY returns exactly one row, so isPlanArchived reads a single
     * count.
     */
    private static final String SQL_IS_ARCHIVED = "SELECT count(*) FROM ArchivedProcessDefinition WHERE id = ?";
    private static final String SQL_GET = "SELECT id, label, xmlString, applicationContainerId FROM ArchivedProcessDefinition WHERE id = ?";
    private static final String SQL_DEL = "DELETE FROM ArchivedProcessDefinition WHERE id = ?";
    /**
     * Used by deleteForApplication to remove every archived definition of one application
     * container in one statement.
     */
    private static final String SQL_DEL_FOR_APPLICATION = "DELETE FROM ArchivedProcessDefinition WHERE applicationContainerId = ?";
       
    /** Name of the table -- derived from @see DbObjectNameEnum.getTableName */
    protected static final String tableName 	= DbObjectNameEnum.getTableName(DbObjectTypeEnum.ArchivedProcessDefinition);
    
    /** Name of the table's primary id column -- derived from @see DbObjectNameEnum.getIdFieldForObjectType */
    protected static final String idColumnName 	= DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.ArchivedProcessDefinition);
    
    /** Name of the table's LOB column -- derived from @see DbObjectNameEnum.getLOBFieldForObjectType */
    protected static final String lobColumnName	= DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.ArchivedProcessDefinition);

    /** 
     * Constructor. 
     * 
     * @param stmtHandler statement handler for the workflow database
     */
    public DbArchivedProcessDefinition(StatementHandler stmtHandler) 
    {
        _stmtHandler = stmtHandler;
    }

    /**
     * Retrieves stored ArchivedProcessDefinitionStruct associated with the
     * ProcessDefinitionId provided.
     */
    public ArchivedProcessDefinitionStruct get(long processDefinitionId, boolean errorIfMissing) throws SQLException
    {
    	dLog.prn(2, "get(" + processDefinitionId + ")");
        ArchivedProcessDefinitionStruct archivedPDs = new ArchivedProcessDefinitionStruct();
        ResultSet rs = null;

        // The statement is set before the try, so closeStatement is not called if setStatement
        // itself throws.
        _stmtHandler.setStatement(SQL_GET);
        try
        {
	        _stmtHandler.setLong(1, processDefinitionId);
	        
	        rs = _stmtHandler.executeQuery();
	        boolean rsEmpty = true;
	        
	        // If several rows matched, each pass overwrites the struct, so the values of the last
	        // row are kept.
	        while (rs.next()) 
	        {
	        	rsEmpty = false;
	            archivedPDs.id = rs.getLong("id");
	            archivedPDs.label = rs.getString("label");
	            // Null label and XML columns are stored as empty strings, so callers of get
	            // receive no null for these fields.
	            if (archivedPDs.label == null) archivedPDs.label = "";
	            archivedPDs.xmlString = _stmtHandler.getClob(rs, "xmlString");
	            if (archivedPDs.xmlString == null) archivedPDs.xmlString = "";
	            archivedPDs.applicationContainerId = rs.getLong("applicationContainerId");
	        }
	
	        // When no row matches and errorIfMissing is false, the method returns a new struct
	        // with default field values rather than null.
	        if (rsEmpty && errorIfMissing)
	        {
        		// nothing found
                throw new SQLException(ErrorMessage.getInstance().getString(10533)+" (none found in database)");
	        }
        }
        finally
        {
	        DbUtilities.callCloseOnResource(rs);
	        _stmtHandler.closeStatement();
        }
        return archivedPDs;
    }

    /**
     * This overload passes errorIfMissing as true, so an unknown id raises SQLException.
     */
    public ArchivedProcessDefinitionStruct get(long processDefinitionId) throws SQLException
    {
    	return get(processDefinitionId, true);
    }

    /** 
     * Write archived PD into database. 
     * 
     * @throws SQLException 
     */
    public void create(ArchivedProcessDefinitionStruct archivedPDs) throws SQLException 
    {
    	dLog.prn(2, "create(archivedPDs)");
        _stmtHandler.setStatement(SQL_CREATE);
        DataTransferObject _data = new DataTransferObject(tableName);
        
        try
        {        
	        _stmtHandler.setLong(1, archivedPDs.id);
	        _stmtHandler.setString(2, archivedPDs.label);
	        // The id is recorded as text with type NUMERIC, for example id 42 becomes "42". The
	        // XML is stored as UTF-8 bytes in a single row, and setClob binds parameter 3 from
	        // this object.
	        _data.setColumnDetails(idColumnName, Types.NUMERIC, archivedPDs.id+"");
	        // getBytes can throw the checked UnsupportedEncodingException, and a null xmlString
	        // gives a NullPointerException. The broad catch below passes either one to
	        // catchAndThrowAsSQLException.
	        _data.setLOBDetails(lobColumnName, Types.CLOB, archivedPDs.xmlString.getBytes("UTF-8"));
	        _data.addRow();
	        _stmtHandler.setClob(3, _data);
	        _stmtHandler.setLong(4, archivedPDs.applicationContainerId);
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

    public boolean isPlanArchived(long processDefinitionId) throws SQLException
    {
    	dLog.prn(2, "isPlanArchived(" + processDefinitionId + ")");
        long count = 0;
        ResultSet rs = null;
    
        _stmtHandler.setStatement(SQL_IS_ARCHIVED);
        try
        {
	        _stmtHandler.setLong(1, processDefinitionId);
	        rs = _stmtHandler.executeQuery();
	
	        // The method returns true at the first nonzero count, and the finally block still
	        // closes the result set and the statement.
	        while (rs.next()) 
	        {
	            count = rs.getLong(1);
	            if (count != 0) return true;
	        }
        }    
        finally
        {
	        DbUtilities.callCloseOnResource(rs);
	        _stmtHandler.closeStatement();
        }
        // The method returns false when there is no row or when the count is 0.
        return false;
    }

    /**
     * Convert clob to string.
     */
    public static String getStringFromStream(ResultSet rs, String columnName) throws SQLException
    {
        Reader reader = null;

        try
        {
        	// retrieve the CLOB
        	reader = rs.getCharacterStream(columnName);
        }
        catch(SQLException e)
        {
        	// If getCharacterStream fails, the exception is logged and the column is read as a
        	// plain string.
        	dLog.prnEx(e, "getStringFromStream: ");
        	// No CLOB support -- assume getString will work
        	return rs.getString(columnName);
        }
        
        // A SQL NULL column gives a null reader, and the method returns null, not an empty string.
        if (reader == null) { return null; }

        StringBuffer sb = new StringBuffer();

        try 
        {
            char charbuf[] = new char[4096];
            // The value is read in chunks of 4096 chars until read returns -1. For example, 10000
            // chars take reads of 4096, 4096 and 1808, then -1 ends the loop.
            for (int i = reader.read(charbuf); i > 0; i = reader.read(charbuf)) 
            {
                sb.append(charbuf, 0, i);
            }
        }
        catch (Exception e) 
        {
            // Any read failure is passed to the shared helper under the name getStringFromStream.
            DbUtilities.catchAndThrowAsSQLException(e, "getStringFromStream");
        }

        return sb.toString();
    }

    /** 
     * Deletes an archived PD. 
     * 
     * @param id Processdefinition id 
     * @throws SQLException If object could not be deleted. 
     */
    public void delete(long id)	throws SQLException 
    {
    	// An id with no matching row runs the update on zero rows, and no error is raised here.
    	dLog.prn(2, "delete(archivedPDId)");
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
     * Deletes all archived PDs for an application.
     * 
     * @param appContainerId The application id
     * @throws SQLException
     */
    public void deleteForApplication(long appContainerId) throws SQLException 
    {
    	dLog.prn(2, "deleteForApplication(" + appContainerId + ")");
    	try
    	{
	        // Here setStatement is inside the try, so closeStatement runs even if setStatement
	        // throws, unlike in the other methods.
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
