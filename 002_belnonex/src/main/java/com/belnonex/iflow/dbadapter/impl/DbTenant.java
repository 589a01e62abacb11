/*
 * Reads and writes rows of the Tenant table through one StatementHandler, turning each row into a
 * TenantStruct of id, name, description and state. Every method sets a statement, binds its
 * parameters by position, executes it, and closes it in a finally block, so the handler holds at
 * most one open statement at a time. Name lookup and delete first check whether the usage
 * context's database name contains "SymfoWARE". On that database, name lookup reads a stored
 * lowercase column, and delete first clears the tenant's rows from several other tables,
 * AdvanceSearch included, before removing the tenant row.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 *	This class is responsible for the Tenant table.
 *	This class acts on the TenantStruct 
 */
public class DbTenant {

	private DebugLog dLog;
    /**
     * Shared with the helper Db classes that delete builds, so their statements run through this
     * same handler.
     */
    protected StatementHandler _stmtHandler;
    
    private static final String SQL_CREATE = 
        "INSERT INTO Tenant( " +
        "tenantId, " +
        "name, " +
        "description, " +
        "state) " +
        "VALUES(?, ?, ?, ?)";

    private static final String SQL_DELETE = 
        "DELETE FROM Tenant WHERE tenantId = ?";

    private static final String SQL_GET_BY_ID = 
        "SELECT tenantId,  name, description, state " +
        "FROM Tenant " +
        "WHERE tenantId = ?";

    /**
     * Matches case-insensitively by comparing LOWER(name) with the argument, which get lowercases
     * before binding; the row with tenantId -1 is never returned.
     */
    private static final String SQL_GET = 
        "SELECT tenantId,  name, description, state " +
        "FROM Tenant " +
        "WHERE LOWER(name) = ? AND tenantId != -1";

    /**
     * Same lookup as SQL_GET, but compares against the nameLower column instead of applying LOWER;
     * get picks this form on SymfoWARE.
     */
    private static final String SYMFO_SQL_GET =
        "SELECT tenantId,  name, description, state " +
        "FROM Tenant " +
        "WHERE nameLower = ? AND tenantId != -1";

    /**
     * getAll binds -1 here, so the row with tenantId -1 is left out of the list.
     */
    private static final String SQL_GET_ALL = 
        "SELECT tenantId,  name, description, state " +
        "FROM Tenant " +
        "WHERE tenantId != ?";
    
    /**
     * getAll binds -1 for the id and 1 for the state, so only rows with state 1 and a tenantId
     * other than -1 come back.
     */
    private static final String SQL_GET_ALL_ACTIVE_TENANT =
        "SELECT tenantId,  name, description, state " +
        "FROM Tenant " +
        "WHERE tenantId != ? AND state = ?";
    
    private static final String SQL_UPDATE = 
        "UPDATE Tenant " +
        "SET  description = ? " +
        "WHERE tenantId = ?";
  
    private static final String SQL_UPDATE_STATE = 
        "UPDATE Tenant " +
        "SET  state = ? " +
        "WHERE tenantId = ?";

    
    /**
     *  Initialize the Database Connection Broker.
     *
     */
	public DbTenant(StatementHandler stmtHandler)
    {
        dLog = new DebugLog("DbTenant");
        _stmtHandler = stmtHandler;
    }

	/**
	 * Creates a new record.
	 * 
	 * @param tenantStruct Struct that contains all the tenant information
	 */
	public void create(TenantStruct tenantStruct) throws SQLException
    {
        dLog.prn(2, "create()");
        try {
		    _stmtHandler.setStatement(SQL_CREATE);
            // The tenantId comes from the struct and is not generated here; the four values are
            // bound in the column order of SQL_CREATE.
            _stmtHandler.setLong(1,  tenantStruct.getTenantId());
            _stmtHandler.setString(2,  tenantStruct.getName());
            _stmtHandler.setString(3, tenantStruct.getDescription());
            _stmtHandler.setInt(4,  tenantStruct.getState());
			_stmtHandler.executeUpdate();
		} finally {
            _stmtHandler.closeStatement();
		}
	}

	/**
	 * Updates an existing record in the table.
	 * 
	 * @param tenantStruct a struct containing the detail of the tenant to update
	*/
	public void update(TenantStruct tenantStruct) throws SQLException, DbOperationFailed
    {
        dLog.prn(2, "update()");
        try {	    
			_stmtHandler.setStatement(SQL_UPDATE);
			_stmtHandler.setString(1, tenantStruct.getDescription());
            _stmtHandler.setLong(2, tenantStruct.getTenantId());
			// Only the description changes; name and state are left as they are.
			int count = _stmtHandler.executeUpdate();

			// A zero update count means no row has this tenantId, and it is reported as
			// DbOperationFailed 32204 with the tenant name as parameter 0; the throw happens
			// inside the try, so the statement is still closed.
			if (count == 0) {
	   	        DbOperationFailed dof = new DbOperationFailed(32204);
		        dof.setParam(0, tenantStruct.getName());
                throw dof;
			}
		} finally {
            _stmtHandler.closeStatement();
		}
	}


    /**
     * Update the state of the tenant.
     * 
     * @param tenantStruct a TenantStruct containing the tenant to update
     * @throws SQLException
     * @throws DbOperationFailed
     */
    public void updateState(TenantStruct tenantStruct) throws SQLException, DbOperationFailed
    {
        dLog.prn(2, "updateState()");
        try {
            _stmtHandler.setStatement(SQL_UPDATE_STATE);
            _stmtHandler.setInt(1, tenantStruct.getState());
            _stmtHandler.setLong(2, tenantStruct.getTenantId());
            // The update count is not checked here, so a tenantId with no row changes nothing and
            // raises no error.
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }


	/**
	 * Gets a TenantStruct object
	 * given the name of the tenant.
	 * 
	 * @param tenantName the name of the tenant to get.
	 * @return a TenantStruct object, or null if not found
	 */
	public TenantStruct get(String tenantName) throws SQLException
    {
	    dLog.prn(2, "get("+ tenantName +")");
	    ResultSet rs = null;
        TenantStruct tenantStruct = null;

        try {
            // The database name from the usage context decides which query text is used; either
            // way the single parameter is the lowercased name.
            if (_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
                 _stmtHandler.setStatement(SYMFO_SQL_GET);
            }
            else {
                _stmtHandler.setStatement(SQL_GET);
            }
		    // Lowercasing makes the match case-insensitive; for example, "Sales" and "SALES" both
		    // bind as "sales".
		    _stmtHandler.setString(1, tenantName.toLowerCase());
			rs = _stmtHandler.executeQuery();
			// Only the first matching row is read; any further rows with the same lowercased name
			// are ignored.
			if(rs.next())
			{
			    long tenantId        = rs.getLong("tenantId");
			    String name = rs.getString("name");
			    String description = rs.getString("description");
                int state = rs.getInt("state");
                tenantStruct = new TenantStruct(tenantId, name, description, state);
			}
		} finally {
            // Errors from closing the result set are swallowed, so closeStatement still runs and
            // does not replace an exception from the query.
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {

            }
		    _stmtHandler.closeStatement();
		}
		return tenantStruct;
	}

	/**
	 * Gets a TenantStruct object
	 * given the id of the tenant.
	 * 
	 * @param tenantId the id of the tenant to get.
	 * @return a TenantStruct object, or null if not found
	 */
	public TenantStruct get(long tenantId) throws SQLException
    {
	    dLog.prn(2, "get("+ tenantId +")");
	    ResultSet rs = null;
        TenantStruct tenantStruct = null;
        _stmtHandler.setStatement(SQL_GET_BY_ID);
        try {
		    _stmtHandler.setLong(1, tenantId);
			rs = _stmtHandler.executeQuery();
			if(rs.next())
			{
			    // Reassigns the parameter with the value stored in the row, which the TenantStruct
			    // then carries.
			    tenantId = rs.getLong("tenantId");
			    String name = rs.getString("name");
			    String description = rs.getString("description");
                int state = rs.getInt("state");
                tenantStruct = new TenantStruct(tenantId, name, description, state);
			}
		} finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {

            }
            _stmtHandler.closeStatement();
		}
		return tenantStruct;
	}

	/**
		Returns all the tenants
		@return    A TenantStruct[]
                object of all the tenants
		@exception  SQLException
	*/
	public TenantStruct[] getAll(boolean activeTenants) throws SQLException
    {
		dLog.prn(2, "getAll()");
        
	    Vector allTenantVect = new Vector();
        
	    ResultSet rs = null;

        try
        {
            // The branch chooses both the query text and how many parameters to bind: two for
            // active tenants, one otherwise.
            if (activeTenants)
            {
                _stmtHandler.setStatement(SQL_GET_ALL_ACTIVE_TENANT);
                _stmtHandler.setInt(1, -1);
                _stmtHandler.setInt(2, 1);
            }
            else
            {
                _stmtHandler.setStatement(SQL_GET_ALL);
                _stmtHandler.setInt(1, -1);
            }
		    rs = _stmtHandler.executeQuery();

		    while(rs.next()) 
		    {
			    long tenantId        = rs.getLong("tenantId");
			    String name = rs.getString("name");
			    String description = rs.getString("description");
                int state = rs.getInt("state");
                TenantStruct ts = new TenantStruct(tenantId, name, description, state);
                allTenantVect.addElement(ts);
		    }
		} finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {

            }
            _stmtHandler.closeStatement();
		}		
        // The Vector is copied into an array of exactly its size, so an empty result gives a
        // zero-length array, not null.
        int size = allTenantVect.size();
		TenantStruct[] tenantStructArray = new TenantStruct[size];
		allTenantVect.copyInto(tenantStructArray);
		
		return tenantStructArray;
	}

	/**
		Deletes the specified tenant.
		@param tenantId the tenant id of the tenant to delete.
	*/
	public void delete(long tenantId) throws SQLException
    {
		dLog.prn(2, "delete(" + tenantId + ")");

        // On SymfoWARE the tenant's rows in the dependent tables are deleted first, through the
        // shared handler, before the Tenant row itself; on other databases only the Tenant row is
        // deleted here. An SQLException from any helper stops the method before the Tenant row is
        // removed.
        if (_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
            DbWorkflowApplication dbApplication = new DbWorkflowApplication(_stmtHandler);
            dbApplication.deleteForTenant(tenantId);

            DbIBPMProperties dbIBPMProperties = new DbIBPMProperties(_stmtHandler);
            dbIBPMProperties.deleteForTenant(tenantId);

            DbActiveUser dbActiveUser = new DbActiveUser(_stmtHandler);
            dbActiveUser.deleteForTenant(tenantId);

            DbEmailMessage dbEmailMessage = new DbEmailMessage(_stmtHandler);
            dbEmailMessage.deleteForTenant(tenantId);

            DbGroup dbGroup = new DbGroup(_stmtHandler);
            dbGroup.deleteForTenant(tenantId);

            DbUser dbUser = new DbUser(_stmtHandler);
            dbUser.deleteForTenant(tenantId);

            DbUserProfile dbUserProfile = new DbUserProfile(_stmtHandler);
            dbUserProfile.deleteForTenant(tenantId);

            DbUserProfileCache dbUserProfileCache = new DbUserProfileCache(_stmtHandler);
            dbUserProfileCache.deleteForTenant(tenantId);

            DbSearch dbSearch = new DbSearch(_stmtHandler);
            dbSearch.deleteForTenant(tenantId);
        }

        try {
            // Runs last, so on SymfoWARE the tenant row goes only after every helper delete has
            // finished without an exception.
            _stmtHandler.setStatement(SQL_DELETE);
            _stmtHandler.setLong(1, tenantId);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();    
        }
	}
}
