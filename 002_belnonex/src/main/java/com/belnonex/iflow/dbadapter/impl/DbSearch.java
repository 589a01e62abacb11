package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

//The class which interacts with the database for the operations performed on the AdvanceSearch table
//acts on the SearchStruct

public class DbSearch 
{
	/**
	 * Every lookup compares lower(userId) with a lowercased argument, so user ids match regardless
	 * of case, while queryName and queryType must match exactly.
	 */
	private static final String SQL_DELETE 			= "DELETE FROM AdvanceSearch WHERE lower(userId) = ? AND queryName = ? AND queryType = ? AND tenantId = ?";
    private static final String SQL_DELETE_FOR_TENANT = "DELETE FROM AdvanceSearch WHERE tenantId = ?";
	private static final String SQL_GET 			= "SELECT userId, queryName, queryType, defaultValue, queryString, tenantId FROM AdvanceSearch WHERE lower(userId) = ? AND queryName = ? AND queryType = ? AND tenantId = ?";
	private static final String SQL_GET_ALL 		= "SELECT  userId, queryName, queryType, defaultValue, queryString, tenantId FROM AdvanceSearch WHERE lower(userId) = ? AND queryType = ? AND tenantId = ?";
	private static final String SQL_GET_DEF_QUERY	= "SELECT userId, queryName, queryType, defaultValue, queryString, tenantId FROM AdvanceSearch WHERE lower(userId) = ? AND defaultValue = ? AND queryType = ? AND tenantId = ?";
    private static final String SQL_CREATE 			= "INSERT INTO AdvanceSearch (userId, queryName, queryType, defaultValue, queryString, tenantId ) VALUES (?, ?, ?, ?, ?, ?) ";
	private static final String SQL_UPDATE_VALUES 	= "UPDATE AdvanceSearch SET queryString = ? , defaultValue = ? WHERE lower(userId) = ? AND queryName = ? AND queryType = ? AND tenantId = ?";
	private static final String SQL_UPDATE_DEF_VAL_1= "SELECT count(*) FROM AdvanceSearch WHERE lower(userId) = ? AND defaultValue = ? AND queryType = ? AND tenantId = ?";
	private static final String SQL_UPDATE_DEF_VAL_2= "UPDATE AdvanceSearch SET defaultValue = ? WHERE defaultValue = ? AND lower(userId) = ? AND queryType = ? AND tenantId = ?";
	
	public DebugLog dLog;
	protected StatementHandler _stmtHandler;
	/**
	 * These must stay equal to the literals 0 and 1 bound in updateDefaultValue, and getAll treats
	 * only 1 as true.
	 */
	protected static int DEF_VAL_TRUE = 1;									// Constant for saving true in the defaultValue column
	protected static int DEF_VAL_FALSE = 0;									// Constant for saving false in the defaultValue column
    protected static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.AdvanceSearch);
	protected static final String idColumnName1 = "userId";   				// Column Name
	protected static final String idColumnName2 = "queryName";   			// Column Name
	protected static final String idColumnName3 = "queryType";   			// Column Name
    protected static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.AdvanceSearch);

	// Initialize the Database Connection Broker

	public DbSearch(StatementHandler stmtHandler)
	{
		dLog = new DebugLog("DbSearch");
		_stmtHandler = stmtHandler;
	}

	/**
		Deletes the specified search query.
		@param  queryName the queryName of the user query.
	*/
	public void delete(String userId, String queryName, String queryType, long tenantId) throws SQLException
	{
		dLog.prn(2, "delete(" + queryName + ")");
		_stmtHandler.setStatement(SQL_DELETE);
		try {
		    // userId must not be null here. toLowerCase is called on it before the statement runs.
		    _stmtHandler.setString(1, userId.toLowerCase());
			_stmtHandler.setString(2, queryName);
			_stmtHandler.setString(3, queryType);
			_stmtHandler.setLong(4, tenantId);
			_stmtHandler.executeUpdate();
		} finally {
		    _stmtHandler.closeStatement();
		}
	}

	/**
		Returns the stored query with the given name.
		@return   a SearchStruct filled from the matching row; an empty SearchStruct if none is found.
	*/
	public SearchStruct get(String userId, String queryName, String queryType, long tenantId) throws SQLException
	{
		dLog.prn(2, "get(" + queryName + ")");
		ResultSet rs = null;
		SearchStruct sStruct = new SearchStruct();

		_stmtHandler.setStatement(SQL_GET);
		
		try {
		    _stmtHandler.setString(1, userId.toLowerCase());
			_stmtHandler.setString(2, queryName);
			_stmtHandler.setString(3, queryType);
			_stmtHandler.setLong(4, tenantId);
			rs = _stmtHandler.executeQuery();

			// If several rows match, each pass overwrites the fields, so the last row read wins.
			// With no row, the new empty SearchStruct is returned rather than null.
			while(rs.next())
			{
				sStruct.userId        = rs.getString("userId");
				sStruct.queryName     = rs.getString("queryName");
				sStruct.queryType     = rs.getString("queryType");
						
				sStruct.defaultQuery  = (rs.getBoolean("defaultValue"));
				String queryString  = _stmtHandler.getClob(rs, "queryString");
				sStruct.convertFromXML(queryString);
				sStruct.tenantId = rs.getLong("tenantId");
			}
		} catch (Exception e) {
            DbUtilities.catchAndThrowAsSQLException(e, "get");
		} finally {
			DbUtilities.callCloseOnResource(rs);
		    _stmtHandler.closeStatement();
		}
		return sStruct;
	}

	/**
		Creates a stored query with all the values defined in the SearchStruct argument.
		@param  sStruct the query for which all the information is to be saved.
	*/
	public void create(SearchStruct sStruct) throws SQLException
	{
		dLog.prn(2, "create()");
		if(sStruct.defaultQuery)
		{
			// This runs before the insert so that a new default query leaves at most one row with
			// defaultValue 1 for this user, queryType and tenant. It opens and closes its own
			// statements, so it must finish before SQL_CREATE is set on the shared handler.
			updateDefaultValue(sStruct.userId, sStruct.queryType, sStruct.tenantId);
		}
		_stmtHandler.setStatement(SQL_CREATE);

        DataTransferObject _data = new DataTransferObject(tableName);
		try {
			if(sStruct.userId == null)
			{
				// A null userId is stored as an empty string. The DataTransferObject below
				// receives the same value so both agree.
				_stmtHandler.setString(1,"");
			}
			else
		    {
				_stmtHandler.setString(1, sStruct.userId.toLowerCase());
			}
			_stmtHandler.setString(2, sStruct.queryName);
			_stmtHandler.setString(3, sStruct.queryType);
			if (sStruct.defaultQuery)
			{
				_stmtHandler.setInt(4, DEF_VAL_TRUE);
			}
			else
			{
				_stmtHandler.setInt(4, DEF_VAL_FALSE);
			}
			String xmlString = sStruct.convertToXML();

            // The key column values travel with the UTF-8 bytes of the XML in the
            // DataTransferObject that setClob receives for the queryString parameter.
            _data.setColumnDetails(idColumnName1, Types.VARCHAR, sStruct.userId == null ? "" : sStruct.userId.toLowerCase());   
            _data.setColumnDetails(idColumnName2, Types.VARCHAR, sStruct.queryName);   
            _data.setColumnDetails(idColumnName3, Types.VARCHAR, sStruct.queryType);   
            _data.setLOBDetails(lobColumnName, Types.CLOB, xmlString.getBytes("UTF-8"));
			_data.addRow();
			_stmtHandler.setClob(5, _data);
			
			_stmtHandler.setLong(6, sStruct.tenantId);
			
			_stmtHandler.executeUpdate();
		} catch (Exception e) {
            // Any failure, including an unsupported encoding from getBytes, is passed to
            // DbUtilities.catchAndThrowAsSQLException together with the method name.
            DbUtilities.catchAndThrowAsSQLException(e, "create");
		} finally {
		    _stmtHandler.closeStatement();
	        _data = null;
		}
	}
	
	/**
		Updates the stored query with all the values defined in the SearchStruct
		@param  sStruct the query for which all the information is to be saved.
	*/
	public void update(SearchStruct sStruct) throws SQLException
	{		
		dLog.prn(2, "update()");
		if(sStruct.defaultQuery)
		{
			updateDefaultValue(sStruct.userId, sStruct.queryType, sStruct.tenantId);
		}
		updateValues(sStruct);
	}

	/**
		Writes the query string and default flag of the SearchStruct to its row
		@param  sStruct the query for which all the information is to be saved.
	*/
	private void updateValues(SearchStruct sStruct) throws SQLException
	{
        _stmtHandler.setStatement(SQL_UPDATE_VALUES);

        DataTransferObject _data = new DataTransferObject(tableName);
		try {
			// Unlike create, this trims the XML before storing it.
			String xmlString = sStruct.convertToXML().trim();

			_data.setColumnDetails(idColumnName1, Types.VARCHAR, sStruct.userId == null ? "" : sStruct.userId.toLowerCase());
			_data.setColumnDetails(idColumnName2, Types.VARCHAR, sStruct.queryName);   
			_data.setColumnDetails(idColumnName3, Types.VARCHAR, sStruct.queryType);  

			_data.setLOBDetails(lobColumnName, Types.CLOB, xmlString.getBytes("UTF-8"));
			_data.addRow();
			// Parameters follow SQL_UPDATE_VALUES: the SET values take positions 1 and 2, before
			// the WHERE keys in positions 3 to 6.
			_stmtHandler.setClob(1, _data);

			if (sStruct.defaultQuery) 
			{
				_stmtHandler.setInt(2, DEF_VAL_TRUE);
			} 
			else
			{
				_stmtHandler.setInt(2, DEF_VAL_FALSE);
			}
			if(sStruct.userId == null)
			{
				_stmtHandler.setString(3,"");
			}
			else
		    {
				_stmtHandler.setString(3, sStruct.userId.toLowerCase());				
			}
			
			_stmtHandler.setString(4, sStruct.queryName);
			_stmtHandler.setString(5, sStruct.queryType);
			_stmtHandler.setLong(6, sStruct.tenantId);
			// The row count is not checked, so updating a query that does not exist changes
			// nothing and raises no error.
			_stmtHandler.executeUpdate();
		} catch (Exception e) {
            DbUtilities.catchAndThrowAsSQLException(e, "updateValues");
		} finally {
		    _stmtHandler.closeStatement();
	        _data = null;
		}
	}


	/**
	    Clears the default flag of any existing default query of the user for the given query type.
	*/
	private void updateDefaultValue(String userId, String queryType, long tenantId) throws SQLException
    {
	    // The count query decides whether the reset is needed at all. The update below runs only
	    // when at least one default row already exists.
	    ResultSet rs = null;

	    _stmtHandler.setStatement(SQL_UPDATE_DEF_VAL_1);

		int tCount = 0;
		// Exceptions here are not wrapped, so an SQLException reaches the caller directly. Because
		// this method runs first, a failure here means the later insert or update never runs.
		try {
		    if(userId == null)
		    {
		    	_stmtHandler.setString(1,"");
		    }
		    else
		    {
		    	_stmtHandler.setString(1, userId.toLowerCase());
		    }
			_stmtHandler.setInt(2, DEF_VAL_TRUE);
			_stmtHandler.setString(3, queryType);
			_stmtHandler.setLong(4, tenantId);
			rs = _stmtHandler.executeQuery();

	        if(rs.next())
		    {
		        tCount = rs.getInt(1);
		    }
		} finally {
			DbUtilities.callCloseOnResource(rs);
		    _stmtHandler.closeStatement();
		}

	    if(tCount > 0)
	    {
			_stmtHandler.setStatement(SQL_UPDATE_DEF_VAL_2);
		    try {
				// The literals 0 and 1 are the values of DEF_VAL_FALSE and DEF_VAL_TRUE. Every row
				// of this user, type and tenant still flagged as default is reset, whatever its
				// queryName, including the row about to be updated.
				_stmtHandler.setInt(1, 0);
				_stmtHandler.setInt(2, 1);
				if(userId == null)
				{
					_stmtHandler.setString(3,"");
				}
				else
		        {
					_stmtHandler.setString(3, userId.toLowerCase());				
				}
				_stmtHandler.setString(4, queryType);
				_stmtHandler.setLong(5, tenantId);
				_stmtHandler.executeUpdate();
			} finally {
			    _stmtHandler.closeStatement();
			}
		}
    }

    /**
	    Returns the default query with all the values defined in the SearchStruct.
	    If not found, returns NULL
	*/
	public SearchStruct getDefaultQuery(String userId, String queryType, long tenantId) throws SQLException
    {
	    dLog.prn(2, "getDefaultQuery("+ userId + " : " + queryType + ")");
	    ResultSet rs = null;
	    SearchStruct sStruct = null;
	    
	    _stmtHandler.setStatement(SQL_GET_DEF_QUERY);

		try {
		    _stmtHandler.setString(1, userId.toLowerCase());
			_stmtHandler.setInt(2, DEF_VAL_TRUE);
			_stmtHandler.setString(3, queryType);
			_stmtHandler.setLong(4, tenantId);
			rs = _stmtHandler.executeQuery();

			// Only the first matching row is read. The result is null when there is none, unlike
			// get, which returns an empty SearchStruct.
			if(rs.next())
			{
				sStruct = new SearchStruct();
				sStruct.userId        = rs.getString("userId");
				sStruct.queryName     = rs.getString("queryName");
				sStruct.queryType     = rs.getString("queryType");
				sStruct.defaultQuery  = rs.getBoolean("defaultValue");

				String queryString  = _stmtHandler.getClob(rs, "queryString");
						
				sStruct.convertFromXML(queryString);
				sStruct.tenantId = rs.getLong("tenantId");
		   }
		} catch (Exception e) {
            DbUtilities.catchAndThrowAsSQLException(e, "getDefaultQuery");
		} finally {
			DbUtilities.callCloseOnResource(rs);
		    _stmtHandler.closeStatement();
		}
		return sStruct;
     }

	/**
		Returns all stored queries of the user for the given query type.
		@param userId  the user Id.
		@param queryType the queryType such as PROFILE or SEARCH or any other.
		@return    SearchStruct[] array of SearchStruct containing all the queries.
	*/
    
	public SearchStruct[] getAll(String userId, String queryType, long tenantId) throws SQLException
	{
		dLog.prn(2, "getAll(userId: " + userId + " queryType: " + queryType + ")");

		ResultSet rs = null;
		_stmtHandler.setStatement(SQL_GET_ALL);

		Vector tmpVector = new Vector();

        try {
		    _stmtHandler.setString(1, userId.toLowerCase());
			_stmtHandler.setString(2, queryType);
			_stmtHandler.setLong(3, tenantId);
			rs = _stmtHandler.executeQuery();
            while(rs.next())
		    {
				SearchStruct sStruct = new SearchStruct();
				sStruct.userId        = rs.getString("userId");
			    sStruct.queryName     = rs.getString("queryName");
			    sStruct.queryType     = rs.getString("queryType");
			    // Here defaultValue is read as an int and only 1 counts as true, while get and
			    // getDefaultQuery read the column with getBoolean.
			    int defaultValue = rs.getInt("defaultValue");
				String queryString = _stmtHandler.getClob(rs, "queryString");
				sStruct.convertFromXML(queryString);
            	if(defaultValue == 1)
		        {
            		sStruct.defaultQuery = true;
        		} 
		        else
		        {
                    sStruct.defaultQuery = false;
        		}
			    sStruct.tenantId = rs.getLong("tenantId");
			    tmpVector.addElement(sStruct);
		   }
		} catch (Exception e) {
            DbUtilities.catchAndThrowAsSQLException(e, "getAll");
		} finally {
			DbUtilities.callCloseOnResource(rs);
		    _stmtHandler.closeStatement();
		}		
		// This returns an empty array, not null, when the user has no queries of this type.
		SearchStruct[] sStructs = new SearchStruct[tmpVector.size()];
		tmpVector.copyInto(sStructs);

		return sStructs;
	}


	/**
		Deletes all the queries that have the specified 'tenantId'
		@param tenantId the tenant id
	*/
	public void deleteForTenant(long tenantId) throws SQLException
	{
		dLog.prn(2, "deleteForTenant(" + tenantId + ")");
		
		try {
			// setStatement is inside the try, so closeStatement runs even if preparing fails. Rows
			// of every user in the tenant are removed.
			_stmtHandler.setStatement(SQL_DELETE_FOR_TENANT);
			_stmtHandler.setLong(1, tenantId);
			_stmtHandler.executeUpdate();
		} finally {
		    _stmtHandler.closeStatement();
		}
	}
    
}
