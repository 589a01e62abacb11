package com.belnonex.iflow.dbadapteree.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.dbadapter.impl.DBGroupOperations;
import com.belnonex.iflow.dbadapter.impl.DbApplicationErrorNodes;
import com.belnonex.iflow.dbadapter.impl.DbGroup;
import com.belnonex.iflow.dbadapter.impl.DbIBPMProperties;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbUser;
import com.belnonex.iflow.dbadapter.impl.DbWorkflowApplication;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerFactory;
import com.belnonex.iflow.dbadapter.impl.UsageContext;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOGroupOperations;
import com.belnonex.iflow.dbadapter.intf.DbService;
import java.sql.SQLException;

/**
 * Service methods for groups, users, group memberships and workflow applications,
 * each of which retries its database call through the shared SQL error handler.
 */
public class DbServiceImpl implements DbService {
	
	/**
	 * Level 2 is used for every Started and Completed trace line in this class.
	 */
	protected DebugLog dLog = new DebugLog("DbServiceImpl");
	/**
	 * Read only by addGroupToGroup and addUserToGroup to pick the group-operations class, so it
	 * must be non-null before either is called.
	 */
	private UsageContext _usageContext = null;
	
	// The database statement handler factory to be used for getting the proper DB statement handler.
	private StatementHandlerFactory _stmtHandlerFactory = null;

	/**
	 * A missing group is treated as an error by passing errorIfMissing as true.
	 */
	public GroupStruct getGroup(String name, long tenantId) throws DbOperationFailed {
		return getGroup(name, tenantId, true);
	}

	/**
	 * errorIfMissing is handed straight to DbGroup.get; this class adds no handling of its own for
	 * a missing group.
	 */
	public GroupStruct getGroup(String name, long tenantId, boolean errorIfMissing) throws DbOperationFailed {
		dLog.prn(2, "getGroup(): Started");
		// The statement handler and DbGroup are built once, outside the loop, so every retry
		// reuses the same objects instead of getting a fresh statement handler from the factory.
		DbGroup dbGroup = DbObjectFactory.getDbGroup(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		// The loop has no exit of its own. It ends only by returning a result or when
		// handleSQLException throws, so that method alone decides how many failed attempts are
		// allowed. Every method below repeats this shape.
		for(;;) {
			try {
				GroupStruct grp = dbGroup.get(name, tenantId, errorIfMissing);
				dLog.prn(2, "getGroup(): Completed");
				return grp;
			} catch (SQLException e) {
				// The label is passed only to handleSQLException; it does not change how the retry
				// behaves.
				String methodName = "getGroup: ";
				// The count is raised before the handler call, so the first failure is reported as
				// attempt 1, the second as 2, and so on.
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}
	
	/**
	 * updateGroup.
	 * 
	 * Update local group.
	 */
	public void updateGroup(GroupStruct grpStruct) throws DbOperationFailed {
		dLog.prn(2, "updateGroup(): Started");
		DbGroup dbGroup = DbObjectFactory.getDbGroup(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbGroup.update(grpStruct);
				dLog.prn(2, "updateGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "updateGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 10434, e);
			}
		}
	}

	public void deleteGroup(String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "deleteGroup(): Started");
		DbGroup dbGroup = DbObjectFactory.getDbGroup(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbGroup.delete(groupName, tenantId);
				dLog.prn(2, "deleteGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "deleteGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14707, e);
			}
		}
	}

	public void createUser(UserStruct usrStruct) throws DbOperationFailed {
		dLog.prn(2, "createUser(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbUser.create(usrStruct);
				dLog.prn(2, "createUser(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "createUser: ";
				curCount++;
				handleSQLException(curCount, methodName, 14705, e);
			}
		}
	}

	public void updatePassword(UserStruct usrStruct, String oldUserPassword) throws DbOperationFailed {
		dLog.prn(2, "updatePassword(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbUser.updatePassword(usrStruct, oldUserPassword);
				dLog.prn(2, "updatePassword(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "updatePassword: ";
				curCount++;
				handleSQLException(curCount, methodName, 10434, e);
			}
		}
	}

	/**
	 * Calls the two-argument DbUser.get rather than delegating to the three-argument overload, so
	 * DbUser's own default for a missing user applies here.
	 */
	public UserStruct getUser(String name, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getUser(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				UserStruct user = dbUser.get(name, tenantId);
				dLog.prn(2, "getUser(): Completed");
				return user;
			} catch (SQLException e) {
				String methodName = "getUser: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}
	
	public UserStruct getUser(String name, long tenantId, boolean errorIfMissing) throws DbOperationFailed {
		dLog.prn(2, "getUser(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				UserStruct user = dbUser.get(name, tenantId, errorIfMissing);
				dLog.prn(2, "getUser(): Completed");
				return user;
			} catch (SQLException e) {
				// The label names the parameter types so its messages can be told apart from the
				// two-argument getUser, which uses "getUser: ".
				String methodName = "getUser(String, boolean): ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}
	
	public void deleteUser(String name, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "deleteUser(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbUser.delete(name, tenantId);
				dLog.prn(2, "deleteUser(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "deleteUser: ";
				curCount++;
				handleSQLException(curCount, methodName, 14707, e);
			}
		}
	}

	/**
	 * tenantId limits the result to one tenant; getNonLocalGroups and getAllApplications take no
	 * tenant and pass none down.
	 */
	public GroupStruct[] getAllLocalGroups(long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getAllLocalGroups(): Started");
		DbGroup dbGroup = DbObjectFactory.getDbGroup(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				GroupStruct[] grps = dbGroup.getAll(tenantId);
				dLog.prn(2, "getAllLocalGroups(): Completed");
				return grps;
			} catch (SQLException e) {
				String methodName = "getAllLocalGroups: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	public GroupStruct[] getGroupsForUser(String userName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getGroupsForUser(): Started");
		DBGroupOperations dbGroup = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				GroupStruct[] result = dbGroup.getGroupsForUser(userName, tenantId);
				dLog.prn(2, "getGroupsForUser(): Completed");
				return result;
			} catch (SQLException e) {
				String methodName = "getGroupsForUser: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}
	
	public UserStruct[] getUsersForGroup(String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getUsersForGroup(): Started");
		DBGroupOperations dbGroup = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				UserStruct[] result = dbGroup.getUsersForGroup(groupName, tenantId);
				dLog.prn(2, "getUsersForGroup(): Completed");
				return result;
			} catch (SQLException e) {
				String methodName = "getUsersForGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}

		}
	}

	public UserStruct[] getAllUsers(long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getAllUsers(): Started");
		DbUser dbUser = DbObjectFactory.getDbUser(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				UserStruct[] result = dbUser.getAll(tenantId);
				dLog.prn(2, "getAllUsers(): Completed");
				return result;
			} catch (SQLException e) {
				String methodName = "getAllUsers: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}
	
	public void addGroupToGroup(String subGroupName, String groupName, long tenantId) throws DbOperationFailed  {
		dLog.prn(2, "addGroupToGroup(): Started");
		DBGroupOperations dbGroupOp = null;
		// The SymfoWARE-specific operations are chosen when the database name contains
		// "SymfoWARE". indexOf is case sensitive, so a name spelled with other casing falls
		// through to the generic DBGroupOperations. Only the two add methods make this choice; the
		// remove and read methods always take what DbObjectFactory returns.
		if(_usageContext.getDbName().indexOf("SymfoWARE") != -1)
			dbGroupOp = new SYMFOGroupOperations(_stmtHandlerFactory.createStatementHandler());
		else
			dbGroupOp = new DBGroupOperations(_stmtHandlerFactory.createStatementHandler());

		int curCount = 0;
		for(;;) {
			try {
				dbGroupOp.addGroupToGroup(subGroupName, groupName, tenantId);
				dLog.prn(2, "addGroupToGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "addGroupToGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14705, e);
			}
		}
	}

	public void removeGroupFromGroup(String subGroupName, String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "removeGroupFromGroup(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbGroupOp.removeGroupFromGroup(subGroupName, groupName, tenantId);
				dLog.prn(2, "removeGroupFromGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "removeGroupFromGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14707, e);
			}
		}
	}

	public void addUserToGroup(String userName, String groupName, long tenantId) throws DbOperationFailed  {
		dLog.prn(2, "addUserToGroup(): Started");
		DBGroupOperations dbGroupOp = null;
		// This is the same database-name check as in addGroupToGroup; keep the two in step.
		if(_usageContext.getDbName().indexOf("SymfoWARE") != -1)
			dbGroupOp = new SYMFOGroupOperations(_stmtHandlerFactory.createStatementHandler());
		else
			dbGroupOp = new DBGroupOperations(_stmtHandlerFactory.createStatementHandler());

		int curCount = 0;
		for(;;) {
			try {
				dbGroupOp.addUserToGroup(userName, groupName, tenantId);
				dLog.prn(2, "addUserToGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "addUserToGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14705, e);
			}
		}
	}

	public void removeUserFromGroup(String userName, String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "removeUserFromGroup(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dbGroupOp.removeUserFromGroup(userName, groupName, tenantId);
				dLog.prn(2, "removeUserFromGroup(): Completed");
				return;
			} catch (SQLException e) {
				String methodName = "removeUserFromGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14707, e);
			}
		}
	}

	public boolean hasMapping(String provGroupName, long tenantId) throws DbOperationFailed  {
		dLog.prn(2, "hasMapping(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				dLog.prn(2, "hasMapping(): Completed");
				// The call sits in the return statement, so a failing call throws before any value
				// is returned, and the loop tries again with the same dbGroupOp.
				return dbGroupOp.groupHasMapping(provGroupName, tenantId);
			} catch (SQLException e) {
				String methodName = "hasMapping: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	public UserStruct[] getRecursiveUsersForGroup(String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getRecursiveUsersForGroup(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				UserStruct[] usersList = dbGroupOp.getRecursiveUsersForGroup(groupName, tenantId);
				dLog.prn(2, "getRecursiveUsersForGroup(): Completed");
				return usersList;
			} catch (SQLException e) {
				String methodName = "getRecursiveUsersForGroup: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	public GroupStruct[] getRecursiveSubGroups(String groupName, long tenantId) throws DbOperationFailed  {
		dLog.prn(2, "getRecursiveSubGroups(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				GroupStruct[] groupsList = dbGroupOp.getRecursiveSubGroups(groupName, tenantId);
				dLog.prn(2, "getRecursiveSubGroups(): Completed");
				return groupsList;
			} catch (SQLException e) {
				String methodName = "getRecursiveSubGroups: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}

		}
	}

	public GroupStruct[] getSubGroups(String groupName, long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getSubGroups(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				GroupStruct[] subGroups = dbGroupOp.getSubGroups(groupName, tenantId);
				dLog.prn(2, "getSubGroups(): Completed");
				return subGroups;
			} catch (SQLException e) {
				String methodName = "getSubGroups: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}

		}
	}

	public GroupStruct[] getNonLocalGroups() throws DbOperationFailed {
		dLog.prn(2, "getNonLocalGroups(): Started");
		DBGroupOperations dbGroupOp = DbObjectFactory.getDBGroupOperations(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;
		for(;;) {
			try {
				GroupStruct[] groupsList = dbGroupOp.getNonLocalGroups();
				dLog.prn(2, "getNonLocalGroups(): Completed");
				return groupsList;
			} catch (SQLException e) {
				String methodName = "getNonLocalGroups: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}

		}
	}

	public WorkflowApplicationStruct[] getAllApplications() throws DbOperationFailed {
		dLog.prn(2, "getAllApplications(): Started");
		// DbWorkflowApplication is built directly here instead of through DbObjectFactory, one per
		// method call, and is shared by all retries of that call.
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getAllApplications(): Completed");
				return dbWorkflowApplication.getAll();
			} catch (SQLException e) {
				String methodName = "getAllApplications: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	public WorkflowApplicationStruct[] getAllApplicationsForTenant(long tenantId) throws DbOperationFailed {
		dLog.prn(2, "getAllApplications(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getAllApplications(): Completed");
				return dbWorkflowApplication.getApplicationForTenant(tenantId);
			} catch (SQLException e) {
				String methodName = "getAllApplications: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	public void createApplication(WorkflowApplicationStruct wfAppStruct) throws DbOperationFailed {
		dLog.prn(2, "createApplication(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dbWorkflowApplication.create(wfAppStruct);
				// break is used rather than return, so the Completed line after the loop is
				// written only once the create call has succeeded.
				break;
			} catch (SQLException e) {
				String methodName = "createApplication: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
		// Reached only through the break above; a failure that handleSQLException throws out of
		// skips this line.
		dLog.prn(2, "createApplication(): Completed");
	}

	public void updateApplicationState(long applicaitonContainerId, int newState) throws DbOperationFailed {
		dLog.prn(2, "updateApplicationState(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dbWorkflowApplication.updateState(applicaitonContainerId, newState);
				break;
			} catch (SQLException e) {
				String methodName = "updateApplicationState: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
		dLog.prn(2, "updateApplicationState(): Completed");
	}

	public void deleteApplication(long applicaitonContainerId) throws DbOperationFailed {
		dLog.prn(2, "deleteApplication(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dbWorkflowApplication.delete(applicaitonContainerId);
				break;
			} catch (SQLException e) {
				String methodName = "deleteApplication: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
		dLog.prn(2, "deleteApplication(): Completed");
	}

	public int getApplicationState(long applicaitonContainerId) throws DbOperationFailed {
		dLog.prn(2, "getApplicationState(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getApplicationState(): Completed");
				return dbWorkflowApplication.getApplicationState(applicaitonContainerId);
			} catch (SQLException e) {
				String methodName = "getApplicationState: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
			// Runs only after a failed attempt that handleSQLException did not throw from, just
			// before the next try.
			dLog.prn(2, "getApplicationState(): Completed");
		}
	}

	public long getTenantIdForApplications(long applicaitonContainerId) throws DbOperationFailed {
		dLog.prn(2, "getTenantId(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getApplicationState(): Completed");
				return dbWorkflowApplication.getTenantIdForApplications(applicaitonContainerId);
			} catch (SQLException e) {
				String methodName = "getApplicationState: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	public long getApplicationContainerId(String applicaitonId, long tenantID) throws DbOperationFailed {
		dLog.prn(2, "getApplicationContainerId(): Started");
		DbWorkflowApplication  dbWorkflowApplication = new DbWorkflowApplication(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getApplicationContainerId(): Completed");
				return dbWorkflowApplication.getId(applicaitonId, tenantID);
			} catch (SQLException e) {
				String methodName = "getApplicationContainerId: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	/**
	 * exceptLocal is passed unchanged to DbIBPMProperties; its effect on the returned list is
	 * decided there.
	 */
	public String[] getNamingProviderUrls(String exceptLocal) throws DbOperationFailed {
		dLog.prn(2, "getNamingProviderUrls(): Started");
		DbIBPMProperties ibpmProps = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dLog.prn(2, "getNamingProviderUrls(): Completed");
				return ibpmProps.getNamingProviderUrls(exceptLocal);
			} catch (SQLException e) {
				String methodName = "getNamingProviderUrls: ";
				curCount++;
				handleSQLException(curCount, methodName, 14708, e);
			}
		}
	}

	/**
	 * All node ids go to a single create call, so a retry resubmits the whole array, not only the
	 * ids that may have failed.
	 */
	public void createApplicationNodeError(long applicaitonContainerId, String [] nodeIds, int newState) throws DbOperationFailed {
		dLog.prn(2, "createApplicationNodeError(): Started");
		DbApplicationErrorNodes  dbAppErrNodes = new DbApplicationErrorNodes(_stmtHandlerFactory.createStatementHandler());
		int curCount = 0;

		for(;;) {
			try {
				dbAppErrNodes.create(applicaitonContainerId, nodeIds, newState);
				break;
			} catch (SQLException e) {
				String methodName = "createApplicationNodeError: ";
				curCount++;
				handleSQLException(curCount, methodName, 14705, e);
			}
		}
		dLog.prn(2, "createApplicationNodeError(): Completed");
	}
}
