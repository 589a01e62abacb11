package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.impl.DbSearch;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class SYMFOSearch extends DbSearch
{
    public DebugLog dLog = new DebugLog("SYMFOSearch");
    
    private static final String SQL_DELETE = "DELETE FROM AdvanceSearch WHERE userId = ? AND queryName = ? AND queryType = ? AND tenantId = ?";
    private static final String SQL_GET = "SELECT userId, queryName, queryType, defaultValue, queryString, tenantId FROM AdvanceSearch WHERE userId = ? AND queryName = ? AND queryType = ? AND tenantId = ?";
    private static final String SQL_GET_ALL = "SELECT  userId, queryName, queryType, defaultValue, queryString, tenantId FROM AdvanceSearch WHERE userId = ? AND queryType = ? AND tenantId = ?";
    private static final String SQL_GET_DEF_QUERY = "SELECT userId, queryName, queryType, defaultValue, queryString, tenantId FROM AdvanceSearch WHERE userId = ? AND defaultValue = ? AND queryType = ? AND tenantId = ?";
    private static final String SQL_CREATE = "INSERT INTO AdvanceSearch (userId, queryName, queryType, defaultValue, queryString, tenantId ) VALUES (?, ?, ?, ?, ?, ?) ";
    
    private static final String SQL_UPDATE_VALUES = "UPDATE AdvanceSearch SET queryString = ? , defaultValue = ? WHERE userId = ? AND queryName = ? AND queryType = ? AND tenantId = ?";
    private static final String SQL_UPDATE_DEF_VAL_1 = "SELECT count(*) FROM AdvanceSearch WHERE userId = ? AND defaultValue = ? AND queryType = ? AND tenantId = ?";
    private static final String SQL_UPDATE_DEF_VAL_2 = "UPDATE AdvanceSearch SET defaultValue = ? WHERE defaultValue = ? AND userId = ? AND queryType = ? AND tenantId = ?";
    
    /**
     * Called by the constructor, let it setup what it wants.
     * 
     * @param stmtHandler    Provides access to getPreparedStatement.
     */
   public SYMFOSearch(StatementHandler stmtHandler)
   {
       super(stmtHandler);
       dLog.prn(2, "SYMFOSearch(): Inside Constructor");
   }
   
   /**
    * Delete search object, with the 'queryName', from the Search object table.
    * 
    * @param userId      Name of the user to which query belongs.
    * @param queryName   Name of the query to be deleted.
    * @param queryType   Type of query (Search or Report)
    * @param tenantId    Id of the tenant to which query belongs
    * 
    * @exception SQLException
    */
   public void delete(String userId, String queryName, String queryType, long tenantId) throws SQLException
   {
      dLog.prn(2, "delete(" + queryName + ")");
      _stmtHandler.setStatement(SQL_DELETE);
      
      try
      {
         _stmtHandler.setString(1, userId.toLowerCase());
         _stmtHandler.setString(2, queryName);
         _stmtHandler.setString(3, queryType);
         _stmtHandler.setLong(4, tenantId);
         _stmtHandler.executeUpdate();
      }
      finally
      {
         _stmtHandler.closeStatement();
      }
   }
   
   /**
    * Retrieve the SearchStruct for the named search item.
    * If the item has not been created in the database, an
    * empty SearchStruct is returned.
    * 
    * @param userId      Name of the user to whom the name query belongs
    * @param queryName   Name of the query for which details are required.
    * @param queryType   Type of the query whether Search or Report 
    * @param tenantId    ID of the tenant
    * 
    * @return SearchStruct structure containing details of search object.
    * @exception SQLException
    */
    public SearchStruct get(String userId, String queryName, String queryType, long tenantId) throws SQLException
    {
        dLog.prn(2, "get(" + queryName + ")");

        ResultSet rs = null;
        SearchStruct sStruct = new SearchStruct();

        _stmtHandler.setStatement(SQL_GET);

        try
        {
            _stmtHandler.setString(1, userId.toLowerCase());
            _stmtHandler.setString(2, queryName);
            _stmtHandler.setString(3, queryType);
            _stmtHandler.setLong(4, tenantId);
            
            rs = _stmtHandler.executeQuery();

            while (rs.next())
            {
            	sStruct.userId = rs.getString("userId");
                sStruct.queryName = rs.getString("queryName");
                sStruct.queryType = rs.getString("queryType");
                
                sStruct.defaultQuery = rs.getBoolean("defaultValue");
                
                String queryString = _stmtHandler.getClob(rs, "queryString");
                sStruct.convertFromXML(queryString);
                sStruct.tenantId = rs.getLong("tenantId");
            }
        }
        catch (Exception e)
        {
            DbUtilities.catchAndThrowAsSQLException(e, "get");
        }
        finally
        {
        	DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return sStruct;
    }

    
    /**
     * Retrieve the a SearchStruct array of search objects.
     * If no search objects exist in the database, an empty array is returned.
     * 
     * @param userId      Name of the user to whom the name query belong to
     * @param queryType   Type of the query whether Search or Report    
     * @param tenantId    ID of the tenant      
     *           
     * @return SearchStruct[] containing details of all search objects.
     * @exception SQLException
     */
    public SearchStruct[] getAll(String userId, String queryType, long tenantId) throws SQLException
    {
        dLog.prn(2, "getAll(userId: " + userId + " queryType: " + queryType + ")");

        ResultSet rs = null;

        _stmtHandler.setStatement(SQL_GET_ALL);

        Vector tmpVector = new Vector();

        try
        {
            _stmtHandler.setString(1, userId.toLowerCase());
            _stmtHandler.setString(2, queryType);
            _stmtHandler.setLong(3, tenantId);

            rs = _stmtHandler.executeQuery();

            while (rs.next())
            {
                SearchStruct sStruct = new SearchStruct();

                sStruct.userId = rs.getString("userId");
                sStruct.queryName = rs.getString("queryName");
                sStruct.queryType = rs.getString("queryType");
                int defaultValue = rs.getInt("defaultValue");

                String queryString = _stmtHandler.getClob(rs, "queryString");
                sStruct.convertFromXML(queryString);
                if (defaultValue == 1)
                    sStruct.defaultQuery = true;
                else
                    sStruct.defaultQuery = false;
                    
                sStruct.tenantId = rs.getLong("tenantId");
                
                tmpVector.addElement(sStruct);
            }

        }
        catch (Exception e)
        {
            DbUtilities.catchAndThrowAsSQLException(e, "getAll");
        }
        finally
        {
        	DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }

        SearchStruct[] sStructs = new SearchStruct[tmpVector.size()];

        tmpVector.copyInto(sStructs);

        return sStructs;
    }
    
    /**
     * Retrieves the default search object for the given user and query type
     * 
     * @param userId     Name of the user to whom the query belongs
     * @param queryType  Type of the query (Search or Report)
     * @param tenantId    ID of the tenant
     * @return A search struct object or null if no defualt object was found
     * @throws SQLException
     */
    public SearchStruct getDefaultQuery(String userId, String queryType, long tenantId) throws SQLException
    {
        dLog.prn(2, "getDefaultQuery(" + userId + " : " + queryType + ")");

        ResultSet rs = null;
        SearchStruct sStruct = null;
        
        _stmtHandler.setStatement(SQL_GET_DEF_QUERY);

        try
        {
        	_stmtHandler.setString(1, userId.toLowerCase());
        	_stmtHandler.setInt(2, DEF_VAL_TRUE);
            _stmtHandler.setString(3, queryType);
            _stmtHandler.setLong(4, tenantId);

            rs = _stmtHandler.executeQuery();

            if (rs.next())
            {
            	sStruct = new SearchStruct();
            	sStruct.userId = rs.getString("userId");
                sStruct.queryName = rs.getString("queryName");
                sStruct.queryType = rs.getString("queryType");
                sStruct.defaultQuery = rs.getBoolean("defaultValue");
                String queryString = _stmtHandler.getClob(rs, "queryString");
                sStruct.convertFromXML(queryString);
                sStruct.tenantId = rs.getLong("tenantId");
            }
        }
        catch (Exception e)
        {
            DbUtilities.catchAndThrowAsSQLException(e, "getDefaultQuery");
        }
        finally
        {
        	DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return sStruct;
    }
    
    /**
     * Create an advance search object in the database.
     * 
     * @param sStruct      A SearchStruct that holds details of 
     *                     search object to be created.
     * 
     * @exception SQLException
     */
    public void create(SearchStruct sStruct) throws SQLException
    {
        dLog.prn(2, "create()");

        if (sStruct.defaultQuery)
            updateDefaultValue(sStruct.userId, sStruct.queryType, sStruct.tenantId);
            
        _stmtHandler.setStatement(SQL_CREATE);
        DataTransferObject _data = new DataTransferObject(tableName);
        
        try
        {
            if (sStruct.userId == null)
                _stmtHandler.setString(1, "");
            else
                _stmtHandler.setString(1, sStruct.userId.toLowerCase());
            _stmtHandler.setString(2, sStruct.queryName);
            _stmtHandler.setString(3, sStruct.queryType);
            
            if (sStruct.defaultQuery)
            	_stmtHandler.setInt(4, DEF_VAL_TRUE);
            else
            	_stmtHandler.setInt(4, DEF_VAL_FALSE);

            String xmlString = sStruct.convertToXML();
            
            _data.setColumnDetails("userId", 12, sStruct.userId == null ? "" : sStruct.userId.toLowerCase());
            _data.setColumnDetails("queryName", 12, sStruct.queryName);
            _data.setColumnDetails("queryType", 12, sStruct.queryType);
            _data.setLOBDetails(lobColumnName, 2005, xmlString.getBytes("UTF-8"));
            _data.addRow();
            
            _stmtHandler.setClob(5, _data);
            _stmtHandler.setLong(6, sStruct.tenantId);

            _stmtHandler.executeUpdate();
        }
        catch (Exception e)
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
     * Update an advance search object in the database.
     * 
     * @param sStruct      A SearchStruct that holds details of 
     *                     search object to be updated.
     * 
     * @exception SQLException
     */
    public void update(SearchStruct sStruct) throws SQLException
    {
        dLog.prn(2, "update()");

        if (sStruct.defaultQuery)
            updateDefaultValue(sStruct.userId, sStruct.queryType, sStruct.tenantId);
                        
        updateValues(sStruct);
    }
    
    /**
     * Update an relevent search object with details from sStruct.
     * 
     * @param sStruct      A search object with updated values.
     * @throws SQLException
     */
    private void updateValues(SearchStruct sStruct) throws SQLException
    {
        _stmtHandler.setStatement(SQL_UPDATE_VALUES);
        DataTransferObject _data = new DataTransferObject(tableName);
        
        try
        {
            String xmlString = sStruct.convertToXML().trim();

            _data.setColumnDetails("userId", 12, sStruct.userId == null ? "" : sStruct.userId.toLowerCase());
            _data.setColumnDetails("queryName", 12, sStruct.queryName);
            _data.setColumnDetails("queryType", 12, sStruct.queryType);
            _data.setLOBDetails(lobColumnName, 2005, xmlString.getBytes("UTF-8"));
            _data.addRow();
            
            _stmtHandler.setClob(1, _data);

            if (sStruct.defaultQuery)
            	_stmtHandler.setInt(2, DEF_VAL_TRUE);
            else
            	_stmtHandler.setInt(2, DEF_VAL_FALSE);
                
            if (sStruct.userId == null)
                _stmtHandler.setString(3, "");
            else
                _stmtHandler.setString(3, sStruct.userId.toLowerCase());
            _stmtHandler.setString(4, sStruct.queryName);
            _stmtHandler.setString(5, sStruct.queryType);
            
            _stmtHandler.setLong(6, sStruct.tenantId);

            _stmtHandler.executeUpdate();
        }
        catch (Exception e)
        {
            DbUtilities.catchAndThrowAsSQLException(e, "updateValues");
        }
        finally
        {
            _stmtHandler.closeStatement();
            _data = null;
        }
    }
    
	/**
	 * sets the defaultQueryValue to false for previous default object for the given user
	 * @param userId               Name of the User / Group, Group if query is at group level
	 * @param queryType            Type of the query (Search or Report)
	 * @param tenantId             ID of the tenant
	 * @throws SQLException
	 */
    private void updateDefaultValue(String userId, String queryType, long tenantId)throws SQLException
    {
    	
    	ResultSet rs = null;
    	_stmtHandler.setStatement(SQL_UPDATE_DEF_VAL_1);
        
    	int tCount = 0;
        try 
        {
                if (userId == null)
                    _stmtHandler.setString(1, "");
                else
                    _stmtHandler.setString(1, userId.toLowerCase());
                _stmtHandler.setInt(2, DEF_VAL_TRUE);
                _stmtHandler.setString(3, queryType);
                _stmtHandler.setLong(4, tenantId);
                rs = _stmtHandler.executeQuery();
                if (rs.next())
                {
                    tCount = rs.getInt(1);
                }            
        }
        finally
        {
        	DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        if (tCount > 0)
        {
            _stmtHandler.setStatement(SQL_UPDATE_DEF_VAL_2);
            try
            {
                    _stmtHandler.setInt(1, 0);
                    _stmtHandler.setInt(2, 1);
                    if (userId == null)
                        _stmtHandler.setString(3, "");
                    else
                        _stmtHandler.setString(3, userId.toLowerCase());
                    _stmtHandler.setString(4, queryType);
                    _stmtHandler.setLong(5, tenantId);
                    
                    _stmtHandler.executeUpdate();
            }
            finally
            {
                _stmtHandler.closeStatement();
            }
    	}
    }
}
