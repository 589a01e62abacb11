package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Data access for the Groups table and the UserToGroup and GroupToGroup relation rows, always
 * scoped by tenantId. Every method runs on the one shared StatementHandler and closes its
 * statement in a finally block.
 */
public class DbGroup
{
	public DebugLog	dLog = new DebugLog("DBGroup");
	
	// handler for sql statements:
	protected StatementHandler _stmtHandler = null;

	/** SQL statement to create a group in the database */
	private final static String SQL_CREATE = "INSERT INTO Groups " +
	"(groupName, groupDescription, readOnly,tenantId) VALUES (?, ?, ?,?)";

	/** SQL statement to get a group in the database */
	private final static String SQL_GET = "SELECT groupName, groupDescription, readOnly, tenantId " +
	"FROM Groups WHERE LOWER(groupName) = ? and tenantId=?";
	
	/** SQL statement to get a group in the database for SymfoWARE*/
	private final static String SYMFO_SQL_GET = "SELECT groupName, groupDescription, readOnly, tenantId " +
	"FROM Groups WHERE groupNameLower = ? and tenantId=?";	
	
	/** SQL statement to get all groups in the database */
	private final static String SQL_GET_ALL = "SELECT groupName, groupDescription, tenantId, readOnly " +
	"FROM Groups WHERE tenantId=? ";

	/** SQL statement to modify a groups description in the database */
	private final static String SQL_UPDATE = "UPDATE Groups " +
	"SET groupDescription = ? WHERE LOWER(groupName) = ? AND tenantId=? ";
	
	/** SQL statement to modify a groups description in the database for SymfoWARE*/
	private final static String SYMFO_SQL_UPDATE = "UPDATE Groups " +
	"SET groupDescription = ? WHERE groupNameLower = ? AND tenantId=? ";

	/** SQL statement to delete a group from the database */
	private final static String SQL_DELETE = "DELETE FROM Groups WHERE LOWER(groupName) = ? AND tenantId=?";	
	
	/** SQL statement to delete a group from the database for SymfoWARE*/
	private final static String SYMFO_SQL_DELETE = "DELETE FROM Groups WHERE groupNameLower = ? AND tenantId=?";		

	/** SQL statement to delete all the (user-group) entries of a group */
	protected final static String	SQL_DELETE_FROM_USERTOGROUP = "DELETE FROM UserToGroup WHERE LOWER(groupName) = ? AND tenantId=?";

	/** SQL statement to delete all the (user-group) entries of a group for SymfoWARE*/
	protected final static String	SYMFO_SQL_DELETE_FROM_USERTOGROUP = "DELETE FROM UserToGroup WHERE groupNameLower = ? AND tenantId=?";	
	
	/** SQL statement to delete all the (group-parentGroup) entries of a group */
	protected final static String	SQL_DELETE_FROM_GROUPTOGROUP = "DELETE FROM GroupToGroup WHERE (LOWER(parentGroup) = ? OR LOWER(childGroup) = ?) AND tenantId=?";
	
	/** SQL statement to delete all the (group-parentGroup) entries of a group for SymfoWARE*/
	protected final static String	SYMFO_SQL_DELETE_FROM_GROUPTOGROUP = "DELETE FROM GroupToGroup WHERE (parentGroupLower = ? OR childGroupLower = ?) AND tenantId=?";		

	/**
	 * Tenant-wide deletes filter only on tenantId, so one form serves every database.
	 */
	final static private String SQL_DELETE_FOR_TENANT = "DELETE FROM Groups WHERE tenantId=?";
	final static private String SQL_DELETE_FOR_TENANT_FROM_USERTOGROUP = "DELETE FROM UserToGroup WHERE tenantId=?";
	final static private String SQL_DELETE_FOR_TENANT_FROM_GROUPTOGROUP = "DELETE FROM GroupToGroup WHERE tenantId=?";


	/**
	 * Constructor setting the handler for sql statements.
	 */
	public DbGroup(StatementHandler stmtHandler)
	{
		_stmtHandler = stmtHandler;
	}

	/** get a group 
	 * 	@param	groupName the name of the group
	 * 			(matching is done non-case sensitive).
	 *	@throws	SQLException if the group could not be read
	 */
	public GroupStruct get(String groupName, long tenantId, boolean errorIfMissing)
		throws SQLException
	{
		dLog.prn(2, "get("+groupName+")");
		GroupStruct group = null;
		ResultSet rs = null;

		// A database name containing "SymfoWARE" selects queries on the stored groupNameLower
		// column; other databases apply LOWER() to groupName. Both forms expect the lowercased
		// name bound below, so "Admin" and "admin" find the same row.
		try
		{
			// prepare the sql statement...
			if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
				_stmtHandler.setStatement(SYMFO_SQL_GET);								
			}
			else {
				_stmtHandler.setStatement(SQL_GET);				
			}
			
			_stmtHandler.setString(1, groupName.toLowerCase());
			_stmtHandler.setLong(2, tenantId);
			rs = _stmtHandler.executeQuery();

			// retreive the group structs
			while (rs.next()) 
			{
				String actualGrpName = rs.getString("groupName");
				String description = rs.getString("groupDescription");
				// A null description is read back as "", never null.
				if (description == null)
					description = "";
				boolean readOnly = rs.getBoolean("readOnly");
				long tId = rs.getLong("tenantId");
				// Each row overwrites the previous one, so if several rows matched, the last one
				// read is returned.
				group = new GroupStruct(actualGrpName, description, readOnly, true, tId);
			}

			// With errorIfMissing false a missing group yields null rather than an exception.
			if (group == null && errorIfMissing == true)
			{
					throw new SQLException
						(ErrorMessage.getInstance().getString(14381)+": '"+groupName+"'");
			}

		}
		catch (Exception ex)
		{
			// The SQLException thrown above for a missing group also passes through here.
			DbUtilities.catchAndThrowAsSQLException(ex, "DbGroup.get");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		return group;
	}

	/** create a new group in the database
	 * 	@param	groupStruct the group to be created
	 */
	public void create(GroupStruct groupStruct	)
		throws SQLException
	{
		dLog.prn(2, "create(groupStruct)");
		try
		{
			// check if the group already exists:
			GroupStruct dbGroupStruct = get(groupStruct.name, groupStruct.tenantId, false);
			// The duplicate check is case-insensitive, so "Admin" blocks creating "admin" in the
			// same tenant. get() has already closed its statement, so the handler is free for the
			// insert.
			if (dbGroupStruct != null)
			{
					throw new SQLException
						(ErrorMessage.getInstance().getString(14372)+": '"+groupStruct.name+"'");
			}

			// prepare the sql statement...
			_stmtHandler.setStatement(SQL_CREATE);
			// The name is stored with its original case; lookups lowercase it.
			_stmtHandler.setString(1, groupStruct.name);
			_stmtHandler.setString(2, groupStruct.description);
			_stmtHandler.setBoolean(3, groupStruct.readOnly);
			_stmtHandler.setLong(4, groupStruct.tenantId);

			// perform the statement-execution
			_stmtHandler.executeUpdate();
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "DbGroup.create");
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}

	/**
	 * 
	 * 	Change the description of a group.
	 *	@param	group the group carrying the new description
	 */
	public void update(GroupStruct group)
		throws SQLException
	{ 
		dLog.prn(2, "update()");
		
		try
		{
			// check if the group exists:
			get(group.name, group.tenantId, true); 
			
			// prepare the sql statement...
			if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
				_stmtHandler.setStatement(SYMFO_SQL_UPDATE);							
			}
			else {
				_stmtHandler.setStatement(SQL_UPDATE);								
			}
			_stmtHandler.setString(1, group.description);
			if (group.name == null) {
				_stmtHandler.setString(2, "");
			}
			else {
				_stmtHandler.setString(2, group.name.toLowerCase());
			}
			_stmtHandler.setLong(3, group.tenantId);
			
			_stmtHandler.executeUpdate();
		}
		catch(Exception ex)
		{ 
			DbUtilities.catchAndThrowAsSQLException(ex, "DbGroup.update");
		}
		finally {
			_stmtHandler.closeStatement();
		}
	}


	/** retrieved all groups of the database
	 *	@return	an array of all groups in the database...
	 */
	public GroupStruct[] getAll(long tId)
		throws SQLException
	{
		dLog.prn(2, "getAll()");
		List groupStructList = new ArrayList();
		GroupStruct[] allGroups = null;
		ResultSet rs = null;

		try
		{
			// prepare the sql statement...
			_stmtHandler.setStatement(SQL_GET_ALL);
			// No SymfoWARE variant is needed here because no name is compared.
			_stmtHandler.setLong(1, tId);
			rs = _stmtHandler.executeQuery();

			// retreive the group structs
			while (rs.next())
			{
				String groupName = rs.getString("groupName");
				String description = rs.getString("groupDescription");
				if (description == null)
					description = "";
				boolean readOnly = rs.getBoolean("readOnly");
				long tenantId = rs.getLong("tenantId");
				GroupStruct group = new GroupStruct(groupName, description, readOnly, true, tenantId);
				
				groupStructList.add(group);
			}
			
			// construct the result array
			allGroups = new GroupStruct[groupStructList.size()];
			int counter = 0;
			for (Iterator iter = groupStructList.iterator(); iter.hasNext(); )
				allGroups[counter++] = (GroupStruct)iter.next();
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "DbGroup.getAll");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		// A tenant with no groups yields a zero-length array.
		return allGroups;
	}


	/** delete a group
	 * 	@param	groupName the name of the group
	 */
	public void delete(String groupName, long tenantId)
		throws SQLException
	{
		dLog.prn(2, "delete("+groupName+")");
		boolean readOnly = false;
		try
		{
			// errorIfMissing is true, so group is non-null from here on; a missing group throws
			// before anything is deleted.
			GroupStruct group = get(groupName, tenantId, true);
			readOnly = group.readOnly;
			
			// group can only be deleted if no read-only has been set
			if(readOnly != true)
			{			
				// Order is the group row, then group-group, then user-group relations. All three
				// run on one handler with no transaction handling shown, so a failure part-way
				// leaves the earlier deletes done.
				if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
					// the group itself
					_stmtHandler.setStatement(SYMFO_SQL_DELETE);				
					_stmtHandler.setString(1, groupName.toLowerCase());
					_stmtHandler.setLong(2, tenantId);
					_stmtHandler.executeUpdate();
	
					// group-group relations:
					_stmtHandler.setStatement(SYMFO_SQL_DELETE_FROM_GROUPTOGROUP);
					_stmtHandler.setString(1, groupName.toLowerCase());
					// The same name fills both placeholders, so relations where the group is
					// either parent or child are removed.
					_stmtHandler.setString(2, groupName.toLowerCase());
					_stmtHandler.setLong(3, tenantId);
					_stmtHandler.executeUpdate();
	
					// user-group relations:
					_stmtHandler.setStatement(SYMFO_SQL_DELETE_FROM_USERTOGROUP);
					_stmtHandler.setString(1, groupName.toLowerCase());
					_stmtHandler.setLong(2, tenantId);
					_stmtHandler.executeUpdate();	
				}
				else {
					// the group itself
					_stmtHandler.setStatement(SQL_DELETE);				
					_stmtHandler.setString(1, groupName.toLowerCase());
					_stmtHandler.setLong(2, tenantId);
					_stmtHandler.executeUpdate();
	
					// group-group relations:
					_stmtHandler.setStatement(SQL_DELETE_FROM_GROUPTOGROUP);
					_stmtHandler.setString(1, groupName.toLowerCase());
					_stmtHandler.setString(2, groupName.toLowerCase());
					_stmtHandler.setLong(3, tenantId);
					_stmtHandler.executeUpdate();
	
					// user-group relations:
					_stmtHandler.setStatement(SQL_DELETE_FROM_USERTOGROUP);
					_stmtHandler.setString(1, groupName.toLowerCase());
					_stmtHandler.setLong(2, tenantId);
					_stmtHandler.executeUpdate();		
				}
			}
			else
			{
				// A read-only group is never deleted, and none of its relation rows are touched.
				throw new SQLException(ErrorMessage.getInstance().getString(14367)+" '"+groupName+"'");
			}

		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "DbGroup.delete");
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}

	public void deleteForTenant(long tenantId) throws SQLException
	{
		dLog.prn(2, "deleteForTenant("+tenantId+")");
		// Each delete has its own try/finally so the statement is closed after each step. With no
		// catch, an exception skips the remaining deletes and propagates as thrown, without going
		// through DbUtilities.
		try
		{
			_stmtHandler.setStatement(SQL_DELETE_FOR_TENANT);
			_stmtHandler.setLong(1, tenantId);
			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
		try
		{
			_stmtHandler.setStatement(SQL_DELETE_FOR_TENANT_FROM_GROUPTOGROUP);
			_stmtHandler.setLong(1, tenantId);
			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
		try
		{
			_stmtHandler.setStatement(SQL_DELETE_FOR_TENANT_FROM_USERTOGROUP);
			_stmtHandler.setLong(1, tenantId);
			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}
}
