/*
 * Manages group membership for a tenant: it links groups to parent groups and users to groups,
 * removes those links, and reads them back directly or through all nested levels. Every method
 * follows the same cycle on the shared statement handler: set a statement, bind parameters,
 * execute, then close in a finally block. The database name from the handler's usage context
 * decides which SQL is used. SymfoWARE gets queries on precomputed lowercase columns, and the
 * recursive reads get Oracle CONNECT BY or common-table-expression variants. Name matching is
 * case-insensitive because inputs are lowercased before binding, while inserts store names exactly
 * as passed.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBGroupOperations {
	
	
	public DebugLog dLog = new DebugLog("DBGroupOperations");
	/**
	 * Single handler shared by every method. Each method assumes it has the handler to itself from
	 * setStatement until closeStatement, so calls on one instance run one after another.
	 */
	protected StatementHandler _stmtHandler = null;
	
	
	
	/**
	 * Stores the child and parent names exactly as passed. Only the lookups and deletes below
	 * compare lowercase forms.
	 */
	private static final String SQL_ADD_GROUP_TO_GROUP
	= "INSERT INTO GroupToGroup (childGroup, parentGroup,tenantId) VALUES (?, ?, ?)";
	
	private static final String SQL_GET_GROUP_TO_GROUP_MAPPING
	= "SELECT COUNT(*) FROM GroupToGroup WHERE LOWER(childGroup) = ? AND LOWER(parentGroup) = ? AND tenantId=?";
	/**
	 * SymfoWARE form of the lookup above. It compares against the stored childGroupLower and
	 * parentGroupLower columns instead of applying LOWER at query time, and it takes the same
	 * already lowercased parameters.
	 */
	private static final String SYMFO_SQL_GET_GROUP_TO_GROUP_MAPPING
	= "SELECT COUNT(*) FROM GroupToGroup WHERE childGroupLower = ? AND parentGroupLower = ? AND tenantId=?";
	
	private static final String SQL_DELETE_GROUP_FROM_GROUP
	= "DELETE FROM GroupToGroup WHERE LOWER(childGroup) = ? AND LOWER(parentGroup) = ? AND tenantId=?";
	private static final String SYMFO_SQL_DELETE_GROUP_FROM_GROUP
	= "DELETE FROM GroupToGroup WHERE childGroupLower = ? AND parentGroupLower = ? AND tenantId=?";
	
	private static final String SQL_ADD_USER_TO_GROUP
	= "INSERT INTO UserToGroup (userId , groupName,tenantId) VALUES (?, ?, ?)";
	
	private static final String SQL_GET_USER_TO_GROUP_MAPPING
	= "SELECT COUNT(*) FROM UserToGroup WHERE LOWER(userId) = ? AND LOWER(groupName) = ? AND tenantId=?";
	private static final String SYMFO_SQL_GET_USER_TO_GROUP_MAPPING
	= "SELECT COUNT(*) FROM UserToGroup WHERE userIdLower = ? AND groupNameLower = ? AND tenantId=?";
	
	/**
	 * A delete removes every row whose lowercased user and group names match within the tenant, so
	 * rows that differ only in case go together.
	 */
	private static final String SQL_DELETE_UESR_FROM_GROUP
	= "DELETE FROM UserToGroup WHERE LOWER(userId) = ? AND LOWER(groupName) = ? AND tenantId=?";
	private static final String SYMFO_SQL_DELETE_UESR_FROM_GROUP
	= "DELETE FROM UserToGroup WHERE userIdLower = ? AND groupNameLower = ? AND tenantId=?";
	
	/**
	 * Returns only the users assigned directly to the group, with no nesting and no ORDER BY.
	 */
	protected static final String SQL_USER_FOR_GROUPS
	= "SELECT userId FROM UsertoGroup WHERE LOWER(groupName) = ? AND tenantId=?";
	protected static final String SYMFO_SQL_USER_FOR_GROUPS
	= "SELECT userId FROM UsertoGroup WHERE groupNameLower = ? AND tenantId=?";
	
	//Following are used by groupHasMapping() to check if a group has users
	//or is used as a parent for any other group
	private static final String SQL_USRTOGROUP_MAPPING
	= "SELECT groupName FROM UsertoGroup WHERE LOWER(groupName) = ? AND tenantId=?";
	private static final String SYMFO_SQL_USRTOGROUP_MAPPING
	= "SELECT groupName FROM UsertoGroup WHERE groupNameLower = ? AND tenantId=?";
	private static final String SQL_GROUPTOGROUP_MAPPING
	= "SELECT parentGroup FROM GrouptoGroup WHERE LOWER(parentGroup) = ? AND tenantId=?";
	private static final String SYMFO_SQL_GROUPTOGROUP_MAPPING
	= "SELECT parentGroup FROM GrouptoGroup WHERE parentGroupLower = ? AND tenantId=?";
	
	protected static final String SQL_SUB_GROUPS
	= "SELECT childGroup,tenantId FROM GrouptoGroup WHERE LOWER(parentGroup) = ? and tenantId=?";
	protected static final String SYMFO_SQL_SUB_GROUPS
	="SELECT childGroup,tenantId FROM GrouptoGroup WHERE parentGroupLower = ? and tenantId=?";
	
	
	private static final String SQL_USER_GROUPS
	= "SELECT groupName FROM UserToGroup WHERE LOWER(userId) = ? AND tenantId=?";
	private static final String SYMFO_SQL_USER_GROUPS
	= "SELECT groupName FROM UserToGroup WHERE userIdLower = ? AND tenantId=?";
	
	
	//Sql Query to obtain the users of a group and of all its sub groups recursively.
	private static final String SQL_GET_RECURSIVEUSERS_FOR_GROUP_MS_DB2
	= "WITH cte_getSubGroups (baseGroup,tenantId) AS ("
		+ "SELECT a.childGroup,a.tenantId FROM GroupToGroup AS a WHERE(LOWER(a.parentGroup) = ? AND a.tenantId = ?) UNION ALL "
		+ "SELECT b.childGroup,b.tenantId FROM GroupToGroup AS b, cte_getSubGroups "
		+ "WHERE cte_getSubGroups.baseGroup = b.parentGroup "
		+ "AND cte_getSubGroups.tenantId=b.tenantId) "
		+ "SELECT DISTINCT(userId) from UserToGroup WHERE (LOWER(groupName) = ? OR  groupName IN "
		+ "(SELECT DISTINCT(baseGroup) FROM cte_getSubGroups)) AND tenantid = ? ORDER BY userId ASC";
	
	//Sql Query to obtain the users of a group and of all its sub groups recursively, querying grouptogroup table.
	private static final String SQL_GET_RECURSIVEUSERS_FOR_GROUP_ORACLE
	= "SELECT DISTINCT(a.userId) FROM UserToGroup a WHERE "
		+ "(LOWER(a.groupName) = ? AND a.tenantId = ?)"
		+ "OR (LOWER(a.groupName), a.tenantId) IN (SELECT LOWER(b.childGroup), b.tenantId FROM GroupToGroup b "
		+ "START WITH LOWER(b.parentGroup) = ? AND b.tenantId = ? CONNECT BY PRIOR LOWER(b.childGroup) = LOWER(b.parentGroup) AND PRIOR b.tenantId = b.tenantId) "
		+ "ORDER BY a.UserId ASC";
	
	//Sql query to obtain recursive sub groups.
	private static final String SQL_GET_RECURSIVESUBGROUPS_MS_DB2
	= "WITH cte_getSubGroups (childGroup, tenantId) AS "
		+ "(SELECT a.childGroup,a.tenantId FROM GroupToGroup AS a WHERE "
		+ "(LOWER(a.parentGroup) = ? AND a.tenantId = ?) UNION ALL "
		+ "SELECT b.childGroup,b.tenantId FROM GroupToGroup AS b, cte_getSubGroups "
		+ "WHERE cte_getSubGroups.childGroup = b.parentGroup AND cte_getSubGroups.tenantId = b.tenantId) "
		+ "SELECT DISTINCT(childGroup) FROM cte_getSubGroups ORDER BY childGroup ASC";
	//where cte means common table expression.
	
	//Sql query to obtain recursive subgroups after querying grouptogroup table.
	private static final String SQL_GET_RECURSIVESUBGROUPS_ORACLE
	= "SELECT DISTINCT(a.childGroup), a.tenantId FROM GroupToGroup a "
		+ "START WITH LOWER(a.parentGroup) = ? AND a.tenantId = ? "
		+ "CONNECT BY PRIOR LOWER(a.childGroup) = LOWER(a.parentGroup) AND PRIOR a.tenantId = a.tenantId";
	
	/**
	 * The groups subquery is matched against each row's own tenant. The outer rows are not filtered
	 * by tenant.
	 */
	private static final String SQL_GET_NONLOCALGROUPS_FROM_USERTOGROUP
	= "select DISTINCT(groupname),tenantId from usertogroup "
		+ "WHERE lower(groupname) NOT IN (SELECT lower(groupname) FROM groups WHERE tenantId = usertogroup.tenantId )";
	
	/**
	 * Same as the query above but compares the groupnameLower columns. Its rows carry the tenant
	 * they were found under, so one call covers every tenant.
	 */
	private static final String SYMFO_SQL_GET_NONLOCALGROUPS_FROM_USERTOGROUP
	= "select DISTINCT(groupname),tenantId from usertogroup "
		+ "where groupnameLower NOT IN (select groupnameLower from groups Where tenantId = usertogroup.tenantId )";
	
	/**
	 * Parent groups in GroupToGroup that have no row in the groups table of the same tenant. The
	 * column is aliased to groupname so getNonLocalGroups reads both result shapes with the same
	 * column name.
	 */
	private static final String SQL_GET_NONLOCALGROUPS_FROM_GROUPTOGROUP
	= "select DISTINCT(parentgroup) as groupname,tenantId from grouptogroup "
		+ "where lower(parentgroup) NOT IN (select lower(groupname) from groups Where tenantId = grouptogroup.tenantId)";
	
	private static final String SYMFO_SQL_GET_NONLOCALGROUPS_FROM_GROUPTOGROUP
	= "select DISTINCT(parentgroup) as groupname,tenantId from grouptogroup "
		+ "where parentgroupLower NOT IN (select groupnameLower from groups Where tenantId = grouptogroup.tenantId)";
	
	/**
	 * The handler is kept by reference, and every later call goes through it.
	 */
	public DBGroupOperations(StatementHandler stmtHandler)
	{
		_stmtHandler = stmtHandler;
	}
	
	
	
	
	
	/**
	 * This function is used to add the child group to the parent group.
	 */
	public void addGroupToGroup(String childGroup, String parentGroup,long tenantId)
	throws SQLException
	{
		dLog.prn (2,"addGroupToGroup()"   );
		try
		{
			// The existence check sets, runs and closes its own statement on the shared handler.
			// It must finish before the insert statement is set below, or the two statements would
			// overlap on the handler.
			boolean exist = checkGroupToGroupMapping(childGroup,parentGroup, tenantId);
			if(exist) //Mapping already exists.
			{
				// This duplicate error is thrown inside the try, so it also passes through the
				// catch below before leaving the method.
				throw new SQLException(ErrorMessage.getInstance().getString(14384));
			}
			_stmtHandler.setStatement(SQL_ADD_GROUP_TO_GROUP);
			// Bind variables
			_stmtHandler.setString (1, childGroup);
			_stmtHandler.setString (2, parentGroup);
			_stmtHandler.setLong (3, tenantId);
			// Execute SQL
			_stmtHandler.executeUpdate ();
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "addGroupToGroup");
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}
	
	
	/**
	 * Removes child group mapping from parent group
	 */
	public void removeGroupFromGroup(String childGroup, String parentGroup,long tenantId)
	throws SQLException
	{
		dLog.prn (2,"removeGroupFromGroup()"  );
		try
		{
			// The SymfoWARE check looks for the substring anywhere in the database name. Every
			// other database uses the LOWER() form of the statement.
			if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
			{
				_stmtHandler.setStatement(SYMFO_SQL_DELETE_GROUP_FROM_GROUP);
			}
			else
			{
				_stmtHandler.setStatement(SQL_DELETE_GROUP_FROM_GROUP);
			}
			// Bind variables
			_stmtHandler.setString(1, childGroup.toLowerCase());
			// Both names are lowercased to match the lowercase comparison in either delete
			// statement. For example, "Sales" and "EMEA" delete a stored row "sales"/"Emea" for
			// the same tenant.
			_stmtHandler.setString(2, parentGroup.toLowerCase());
			_stmtHandler.setLong (3, tenantId);
			// Execute SQL
			_stmtHandler.executeUpdate();
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex,"removeGroupFromGroup");
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}
	
	
	public void addUserToGroup(String userId, String groupName,long tenantId)
	throws SQLException
	{
		dLog.prn (2,"addUserToGroup()"   );
		try
		{
			// The match is case-insensitive, so "Alice" in "Admins" counts as already present when
			// "alice"/"admins" is stored for the tenant. In that case the insert is never
			// attempted.
			boolean exist = checkUserToGroupMapping(userId, groupName, tenantId);
			if(exist) //Mapping already exists.
			{
				throw new SQLException(ErrorMessage.getInstance().getString(14385));
			}
			
			_stmtHandler.setStatement(SQL_ADD_USER_TO_GROUP);
			// Bind variables
			_stmtHandler.setString (1, userId);
			_stmtHandler.setString (2, groupName);
			_stmtHandler.setLong (3, tenantId);
			// Execute SQL
			_stmtHandler.executeUpdate ();
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "addUserToGroup");
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}
	
	public void removeUserFromGroup(String userId, String groupName,long tenantId)
	throws SQLException
	{
		dLog.prn (2,"removeUserFromGroup()"  );
		try
		{
			// Same dialect choice as in removeGroupFromGroup, made again on each call from the
			// current usage context.
			if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
			{
				_stmtHandler.setStatement(SYMFO_SQL_DELETE_UESR_FROM_GROUP);
			}
			else
			{
				_stmtHandler.setStatement(SQL_DELETE_UESR_FROM_GROUP);
			}
			// Bind variables
			_stmtHandler.setString (1, userId.toLowerCase());
			_stmtHandler.setString (2, groupName.toLowerCase());
			_stmtHandler.setLong (3, tenantId);
			// Execute SQL
			_stmtHandler.executeUpdate ();
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "removeUserFromGroup");
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}
	
	/** GetRecursiveUsersForGroup.
	 * This will get all the users present at the sub levels.
	 */
	public UserStruct[] getRecursiveUsersForGroup(String groupName,long tenantId)
	throws SQLException{
		dLog.prn (2,"getRecursiveUsersForGroup()"  );
		ResultSet rs = null;
		UserStruct[] groupUsers = null;
		List userStructList = new ArrayList();
		
		try
		{
			// The prefix checks run in order, so a name starting with "Oracle" takes the CONNECT
			// BY query and a Microsoft, DB2 or H2 name takes the recursive common table
			// expression.
			String dbName = _stmtHandler.getUsageContext().getDbName();
			// Only names starting with Oracle, Microsoft, DB2 or H2 get a recursive statement set
			// here.
			if(dbName.startsWith("Oracle"))
			{
				_stmtHandler.setStatement(SQL_GET_RECURSIVEUSERS_FOR_GROUP_ORACLE);
			}
			else if(dbName.startsWith("Microsoft") || dbName.startsWith("DB2") || dbName.startsWith("H2"))
			{
				_stmtHandler.setStatement(SQL_GET_RECURSIVEUSERS_FOR_GROUP_MS_DB2);
			}
			else if(dbName.startsWith("HiRDB"))
			{
				
			}
			// Both recursive statements take the lowercased group name and the tenant twice, once
			// for the group's own users and once for the hierarchy root. The same four bindings
			// therefore serve either statement. For example, with "Sales" and tenant 7, the
			// bindings are "sales", 7, "sales", 7.
			_stmtHandler.setString(1, groupName.toLowerCase());
			_stmtHandler.setLong(2,tenantId);
			_stmtHandler.setString(3, groupName.toLowerCase());
			_stmtHandler.setLong(4, tenantId);
			
			// Rows come back distinct and sorted by userId. If A is the parent of B, B is the
			// parent of C, u1 is in A and u2 is in C, then querying A yields u1 and u2.
			rs = _stmtHandler.executeQuery();
			while (rs.next())
			{
				String userId = rs.getString("userId");
				// The tenant is taken from the argument, not read from the row.
				UserStruct user = new UserStruct(userId,tenantId);
				userStructList.add(user);
			}
			// The list is copied into an array of exact size. An empty result gives a zero-length
			// array, not null.
			groupUsers = new UserStruct[userStructList.size()];
			int counter =0;
			Iterator iter = userStructList.iterator();
			while(iter.hasNext())
			{
				groupUsers[counter++] = (UserStruct)iter.next();
			}
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "getRecursiveUsersForGroup");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		return groupUsers;
	}
	
	//Returns the groups,either present in UserToGroup or GroupToGroup which are not present in group Table
	public GroupStruct[] getNonLocalGroups()
	throws SQLException{
		dLog.prn (2,"getNonLocalGroups()"  );
		ResultSet rs = null;
		GroupStruct[] nonLocalGroups = null;
		List groupStructList = new ArrayList();
		
		try
		{
			// The first of two queries: parent groups in GroupToGroup that are missing from the
			// groups table. Its rows are appended to the same list as the second query's rows.
			if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
			{
				_stmtHandler.setStatement(SYMFO_SQL_GET_NONLOCALGROUPS_FROM_GROUPTOGROUP);
			}
			else
			{
				_stmtHandler.setStatement(SQL_GET_NONLOCALGROUPS_FROM_GROUPTOGROUP);
			}
			
			rs = _stmtHandler.executeQuery();
			while (rs.next())
			{
				String groupName = rs.getString("groupname");
				long tenantId = rs.getLong("tenantId");
				// Each result keeps the tenant read from its own row, because these queries span
				// all tenants.
				GroupStruct group = new GroupStruct(groupName,"",tenantId);
				groupStructList.add(group);
			}
			
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "getRecursiveSubGroups");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		
		
		// The second query starts only after the first result set and statement are closed, since
		// both use the shared handler.
		try
		{
			if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
			{
				_stmtHandler.setStatement(SYMFO_SQL_GET_NONLOCALGROUPS_FROM_USERTOGROUP);
			}
			else
			{
				_stmtHandler.setStatement(SQL_GET_NONLOCALGROUPS_FROM_USERTOGROUP);
			}
			rs = _stmtHandler.executeQuery();
			while (rs.next())
			{
				String groupName = rs.getString("groupname");
				long tenantId = rs.getLong("tenantId");
				GroupStruct group = new GroupStruct(groupName,"",tenantId);
				groupStructList.add(group);
			}
			// The array is built only after both queries have run. A name that is missing from the
			// groups table and appears in both mapping tables is listed once from each query.
			nonLocalGroups = new GroupStruct[groupStructList.size()];
			int counter =0;
			Iterator iter = groupStructList.iterator();
			while(iter.hasNext())
			{
				nonLocalGroups[counter++] = (GroupStruct)iter.next();
			}
			
			
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "getRecursiveSubGroups");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		return nonLocalGroups;
	}
	
	public GroupStruct[] getRecursiveSubGroups(String groupName,long tenantId)
	throws SQLException{
		dLog.prn (2,"getRecursiveSubGroups()"  );
		ResultSet rs = null;
		GroupStruct[] subGroups = null;
		List groupStructList = new ArrayList();
		
		try
		{
			// Same database-name dispatch as in getRecursiveUsersForGroup.
			String dbName = _stmtHandler.getUsageContext().getDbName();
			if(dbName.startsWith("Oracle"))
			{
				_stmtHandler.setStatement(SQL_GET_RECURSIVESUBGROUPS_ORACLE);
				_stmtHandler.setLong(1, tenantId);
			}
			else if(dbName.startsWith("Microsoft") || dbName.startsWith("DB2") || dbName.startsWith("H2"))
			{
				_stmtHandler.setStatement(SQL_GET_RECURSIVESUBGROUPS_MS_DB2);
			}
			else if(dbName.startsWith("HiRDB"))
			{
				
			}
			// Parameter 1 ends up holding the lowercased root group name and parameter 2 the
			// tenant, which is the order both recursive statements use.
			_stmtHandler.setString(1, groupName.toLowerCase());
			_stmtHandler.setLong(2,tenantId);
			
			// The results are the distinct child groups at every depth below the root. The root
			// itself is not included unless it appears as someone's child.
			rs = _stmtHandler.executeQuery();
			while (rs.next())
			{
				String childGroupName = rs.getString("childGroup");
				// The tenant column of the Oracle result is not read. Each struct gets the tenant
				// that was passed in.
				GroupStruct group = new GroupStruct(childGroupName,"",tenantId);
				groupStructList.add(group);
			}
			subGroups = new GroupStruct[groupStructList.size()];
			int counter =0;
			Iterator iter = groupStructList.iterator();
			while(iter.hasNext())
			{
				subGroups[counter++] = (GroupStruct)iter.next();
			}
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "getRecursiveSubGroups");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		return subGroups;
	}
	
	
	/**
	 * It returns true if the child group mapping to parent group already exists.
	 */
	public boolean checkGroupToGroupMapping(String childGroup, String parentGroup, long tenantId)
	throws SQLException
	{
		dLog.prn(2, "checkGroupToGroupMapping()");
		ResultSet rs = null;
		// The statement is chosen before the try. Only the binding and execution below are covered
		// by the catch and the finally.
		if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
		{
			_stmtHandler.setStatement(SYMFO_SQL_GET_GROUP_TO_GROUP_MAPPING);
		}
		else
		{
			_stmtHandler.setStatement(SQL_GET_GROUP_TO_GROUP_MAPPING);
		}
		
		try
		{
			// Bind variables
			_stmtHandler.setString (1, childGroup.toLowerCase());
			_stmtHandler.setString (2, parentGroup.toLowerCase());
			_stmtHandler.setLong (3, tenantId);
			// Execute SQL
			rs = _stmtHandler.executeQuery ();
			long count;
			while (rs.next())
			{
				count = rs.getLong(1);
				if(count > 0)
				{
					// Returning from inside the try still runs the finally, which closes the
					// result set and the statement.
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "DBGroupOperations.checkGroupToGroupMapping");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		// Reached when the count is zero.
		return false;
	}
	
	/**
	 * It returns true if the user to group mapping already exists.
	 */
	public boolean checkUserToGroupMapping(String userId, String groupName, long tenantId)
	throws SQLException
	{
		dLog.prn(2, "checkUserToGroupMapping()");
		ResultSet rs = null;
		
		// The user check mirrors checkGroupToGroupMapping, with user and group in place of child
		// and parent. For example, "Alice", "Admins" and 7 bind "alice", "admins" and 7.
		if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
		{
			_stmtHandler.setStatement(SYMFO_SQL_GET_USER_TO_GROUP_MAPPING);
		}
		else
		{
			_stmtHandler.setStatement(SQL_GET_USER_TO_GROUP_MAPPING);
		}
		
		
		try
		{
			// Bind variables
			_stmtHandler.setString (1, userId.toLowerCase());
			_stmtHandler.setString (2, groupName.toLowerCase());
			_stmtHandler.setLong (3, tenantId);
			// Execute SQL
			rs = _stmtHandler.executeQuery ();
			long count;
			while (rs.next())
			{
				count = rs.getLong(1);
				if(count > 0)
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "DBGroupOperations.checkUserToGroupMapping");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		return false;
	}
	
	
	public UserStruct[] getUsersForGroup(String groupName, long tenantId)
	throws SQLException
	{
		dLog.prn (2,"getUsersForGroup()"  );
		
		List userStructList = new ArrayList();
		UserStruct[] groupUser = null;
		ResultSet rs = null;
		
		try
		{
			if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
			{
				_stmtHandler.setStatement(SYMFO_SQL_USER_FOR_GROUPS);
			}
			else
			{
				_stmtHandler.setStatement(SQL_USER_FOR_GROUPS);
			}
			
			// Bind variables
			_stmtHandler.setString (1, groupName.toLowerCase());
			_stmtHandler.setLong(2, tenantId);
			// Execute SQL
			rs = _stmtHandler.executeQuery ();
			// Iterate over all rows and collect the users
			while (rs.next())
			{
				// Only direct members are read, in the order the database returns them. The tenant
				// comes from the argument.
				UserStruct user = new UserStruct(rs.getString("userId"),tenantId);
				userStructList.add(user);
			}
			
			groupUser = new UserStruct[userStructList.size()];
			int counter = 0;
			Iterator iter = userStructList.iterator();
			while(iter.hasNext())
			{
				groupUser[counter++] = (UserStruct)iter.next();
			}
			
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "DbGroup.getUserForGroups");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		return groupUser;
	}
	
	/**
	 * Lists only the immediate children of a group. getRecursiveSubGroups walks every level below
	 * it.
	 */
	public GroupStruct[] getSubGroups(String groupName, long tenantId)
	throws SQLException
	{
		dLog.prn (2,"getSubGroups()"  );
		
		List groupStructList = new ArrayList();
		GroupStruct[] subGroups = null;
		ResultSet rs = null;
		try
		{
			
			if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
			{
				_stmtHandler.setStatement(SYMFO_SQL_SUB_GROUPS);
			}
			else
			{
				_stmtHandler.setStatement(SQL_SUB_GROUPS);
			}
			
			// Bind variables
			_stmtHandler.setString (1, groupName.toLowerCase());
			_stmtHandler.setLong(2, tenantId);
			// Execute SQL
			rs = _stmtHandler.executeQuery ();
			// Iterate over all rows and collect the sub groups
			while (rs.next()){
				// Built from the child name alone. The tenantId column in the row is not read.
				GroupStruct group = new GroupStruct(rs.getString("childGroup"));
				groupStructList.add(group);
			}
			subGroups = new GroupStruct[groupStructList.size()];
			int counter = 0;
			Iterator iter = groupStructList.iterator();
			while(iter.hasNext()){
				subGroups[counter++] = (GroupStruct)iter.next();
			}
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "DbGroup.getSubGroup");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		
		return subGroups;
	}
	
	/**
	 * Lists the groups a user belongs to directly, matched case-insensitively on the user id
	 * within the tenant.
	 */
	public GroupStruct[] getGroupsForUser(String userName, long tenantId)
	throws SQLException
	{
		dLog.prn (2,"getGroupsForUser()"  );
		
		List groupStructList = new ArrayList();
		GroupStruct[] userGroups = null;
		ResultSet rs = null;
		try
		{
			if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
			{
				_stmtHandler.setStatement(SYMFO_SQL_USER_GROUPS);
			}
			else
			{
				_stmtHandler.setStatement(SQL_USER_GROUPS);
			}
			// Bind variables
			_stmtHandler.setString (1, userName.toLowerCase());
			_stmtHandler.setLong (2, tenantId);
			// Execute SQL
			rs = _stmtHandler.executeQuery ();
			// Iterate over all rows and collect the groups
			while (rs.next())
			{
				String groupName = rs.getString("groupName");
				// Built from the group name alone, as getSubGroups does, with no tenant set here.
				GroupStruct group = new GroupStruct(groupName);
				groupStructList.add(group);
			}
			
			userGroups = new GroupStruct[groupStructList.size()];
			int counter = 0;
			Iterator iter = groupStructList.iterator();
			while(iter.hasNext())
			{
				userGroups[counter++] = (GroupStruct)iter.next();
			}
			
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "DbGroup.getUserGroups");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		return userGroups;
	}
	
	/**
	 * Returns true when the group has at least one user or is the parent of at least one group in
	 * the tenant. A group that only appears as a child of another group gives false.
	 */
	public boolean groupHasMapping(String groupName, long tenantId)
	throws SQLException
	{
		dLog.prn(2, "groupHasMapping()");
		boolean mappingExists = false;
		ResultSet rs = null;
		
		try
		{
			
			
			if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
			{
				_stmtHandler.setStatement(SYMFO_SQL_USRTOGROUP_MAPPING);
			}
			else
			{
				_stmtHandler.setStatement(SQL_USRTOGROUP_MAPPING);
			}
			
			// Bind variables
			_stmtHandler.setString (1, groupName.toLowerCase());
			_stmtHandler.setLong(2, tenantId);
			// Execute SQL
			rs = _stmtHandler.executeQuery ();
			// Only the presence of a row matters, so the first row settles the user check.
			if(rs.next()){
				mappingExists = true;
			}
			// The parent-group query runs only when no user row was found. It is bound with the
			// same lowercased name and tenant as the user query.
			if(!mappingExists){ //check for group to group
				if(_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1)
				{
					_stmtHandler.setStatement(SYMFO_SQL_GROUPTOGROUP_MAPPING);
				}
				else
				{
					_stmtHandler.setStatement(SQL_GROUPTOGROUP_MAPPING);
				}
				// Bind variables
				_stmtHandler.setString (1, groupName.toLowerCase());
				_stmtHandler.setLong(2, tenantId);
				// Execute SQL
				rs = _stmtHandler.executeQuery ();
				if(rs.next()){
					mappingExists = true;
				}
			}
		}
		catch (Exception ex)
		{
			DbUtilities.catchAndThrowAsSQLException(ex, "DBGroupOperation.groupHasMapping");
		}
		finally
		{
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		// The result stays false when neither query returned a row.
		return mappingExists;
	}
}
