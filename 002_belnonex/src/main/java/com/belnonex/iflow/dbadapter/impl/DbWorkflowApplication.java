package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * The DbWorkflowApplication class provides the database access for workflow
 * application state information
 * 
 * 
 */
public class DbWorkflowApplication {

	/**
	 * dLog is the debug logger object for this class
	 */
	public final DebugLog dLog = new DebugLog("DbWorkflowApplication");

	/**
	 * _stmtHandler stores the reference to the StatementHandler
	 */
	private StatementHandler _stmtHandler = null;

	// SQL statement used to create a new workflow application
	private static final String SQL_CREATE = "INSERT INTO WorkflowApplication "
			+ "(applicationId, applicationState, tenantId, applicationContainerId, applicationName,ownerGroup)"
			+ " VALUES (?, ?, ?, ?, ?,?)";

	// SQL statement to retrieve the workflow application state
	private static final String SQL_GET = "SELECT applicationState FROM WorkflowApplication WHERE applicationContainerId = ?";

	// SQL statement to retrieve the tenant id used by the applications
	private static final String SQL_GET_TENANT = "SELECT tenantId FROM WorkflowApplication WHERE applicationContainerId = ?";

	// SQL statement to retrieve the id of a workflow application
	private static final String SQL_GET_APPID = "SELECT applicationContainerId FROM WorkflowApplication WHERE applicationId = ? and tenantId=? ";

	// SQL statement to retrieve the workflow application information
	private static final String SQL_GET_FOR_ID = "SELECT applicationId, applicationState, tenantId, applicationContainerId, applicationName,ownerGroup"
			+ " FROM WorkflowApplication WHERE applicationId = ? and tenantId=? ";

	// SQL statement to retrieve the workflow application information for
	// case-insensitive ids
	private static final String SQL_GET_FOR_CASEINSESITIVE_ID = "SELECT applicationId, applicationState, tenantId, applicationContainerId, applicationName,ownerGroup"
			+ " FROM WorkflowApplication WHERE lower(applicationId) = ? and tenantId=? ";

	// SQL statement to retrieve application information for a tenant
	private static final String SQL_GET_FOR_TENANT = "SELECT applicationId, applicationState, tenantId, applicationContainerId, applicationName,ownerGroup"
			+ " FROM WorkflowApplication where tenantId=?";

	// SQL statement to retrieve the application information of all applications
	private static final String SQL_GET_ALL = "SELECT applicationId, applicationState, tenantId, applicationContainerId, applicationName ,ownerGroup"
			+ " FROM WorkflowApplication ";

	// SQL statement to update the workflow application state
	private static final String SQL_UPDATE = "UPDATE WorkflowApplication SET applicationState = ? WHERE applicationContainerId = ? ";

	// SQL statement to update the workflow application name
	private static final String SQL_UPDATE_NAME = "UPDATE WorkflowApplication SET applicationName = ? WHERE applicationContainerId = ? ";

	// SQL statement to update the workflow application owner group
	private static final String SQL_UPDATE_GROUP = "UPDATE WorkflowApplication SET ownerGroup = ? WHERE applicationContainerId = ? ";

	// SQL statement used to delete a workflow application based on its
	// container id
	private static final String SQL_DELETE = "DELETE FROM WorkflowApplication WHERE applicationContainerId = ?";

	// SQL delete to delete all the workflow applications for a tenant
	private static final String SQL_DELETE_FOR_TENANT = "DELETE FROM WorkflowApplication WHERE tenantId = ?";

	/**
	 * Constructor for the DbWorkflowApplication object
	 * 
	 * @param stmtHandler
	 *            StatementHandler object to be used for all the database
	 *            operations
	 */
	public DbWorkflowApplication(StatementHandler stmtHandler) {
		_stmtHandler = stmtHandler;
	}

	/**
	 * Method to retrieve all the workflow applications defined in the system
	 * 
	 * @return array of WorkflowApplicationStruct objects
	 * @throws SQLException
	 */
	public WorkflowApplicationStruct[] getAll() throws SQLException {
		// Runs the query twice: the first pass only counts rows so the array can be sized, the
		// second fills it. The fill loop grows or trims the array when the second run returns a
		// different number of rows than the first.
		dLog.prn(2, "getAll()");
		ResultSet rs = null;
		WorkflowApplicationStruct[] wfAppStructs = null;
		try {

			_stmtHandler.setStatement(SQL_GET_ALL);
			rs = _stmtHandler.executeQuery();

			// to need a count of rows returned
			int count = 0;
			// Zero rows gives an empty array, so a successful call never returns null.
			while (rs.next())
				count++;

			// Creating array of WorkflowApplicationStruct objects
			wfAppStructs = new WorkflowApplicationStruct[count];
			// Each slot is pre-filled with an empty struct so the fill loop can call setters by
			// index.
			for (int i = 0; i < count; i++)
				wfAppStructs[i] = new WorkflowApplicationStruct();

			// again iterate the resultset and set the corresponding values in
			// WorkflowApplicationStruct object
			rs = _stmtHandler.executeQuery();

			// Index restarts at 0 because the same prepared statement is run again after the first
			// result set was read to the end.
			count = 0;
			while (rs.next()) {

				// Column numbers follow the order of the SELECT list in SQL_GET_ALL; reordering
				// that list means changing these indexes.
				if (count == wfAppStructs.length) {
					wfAppStructs = Arrays.copyOf(wfAppStructs, count + 1);
					wfAppStructs[count] = new WorkflowApplicationStruct();
				}
				wfAppStructs[count].setApplicationId(rs.getString(1));// applicationId
				wfAppStructs[count].setApplicationState(rs.getInt(2));// applicationState
				wfAppStructs[count].setTenantId(rs.getLong(3));// tenantId
				wfAppStructs[count].setApplicationContainerId(rs.getLong(4));// applicationContainerId
				wfAppStructs[count].setApplicationName(rs.getString(5));// applicationName
				wfAppStructs[count].setOwnerGroup(rs.getString(6));
				// increment the count
				count++;
			}
			if (count < wfAppStructs.length)
				wfAppStructs = Arrays.copyOf(wfAppStructs, count);
		} catch (Exception ex) {
			// Every exception, runtime ones included, goes through this helper, tagged with the
			// method name.
			DbUtilities.catchAndThrowAsSQLException(ex,
					"DbWorkflowApplication.getAll");
		} finally {
			// The result set is closed before the shared statement handler is released.
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		return wfAppStructs;
	}

	/**
	 * Method to retrieve all the workflow applications defined for a tenant
	 * 
	 * @param tenantId
	 *            tenantid of the tenant for which the application information
	 *            is to be retrieved
	 * @return array of WorkflowApplicationStruct objects
	 * @throws SQLException
	 */
	public WorkflowApplicationStruct[] getApplicationForTenant(long tenantId)
			throws SQLException {
		// Same two-pass counting as getAll, limited to one tenant.
		dLog.prn(2, "getApplicationForTenant()");

		ResultSet rs = null;
		WorkflowApplicationStruct[] wfAppStructs = null;
		try {

			_stmtHandler.setStatement(SQL_GET_FOR_TENANT);
			// The tenant parameter is bound once and reused by both executions of the statement.
			_stmtHandler.setLong(1, tenantId);

			rs = _stmtHandler.executeQuery();

			// to need a count of rows returned
			int count = 0;
			while (rs.next())
				count++;

			// Creating array of WorkflowApplicationStruct objects
			wfAppStructs = new WorkflowApplicationStruct[count];
			for (int i = 0; i < count; i++)
				wfAppStructs[i] = new WorkflowApplicationStruct();

			// again iterate the resultset and set the corresponding values in
			// WorkflowApplicationStruct object
			rs = _stmtHandler.executeQuery();

			// Index 1 to 6 below must match the SELECT list of SQL_GET_FOR_TENANT.
			count = 0;
			while (rs.next()) {
				if (count == wfAppStructs.length) {
					wfAppStructs = Arrays.copyOf(wfAppStructs, count + 1);
					wfAppStructs[count] = new WorkflowApplicationStruct();
				}

				wfAppStructs[count].setApplicationId(rs.getString(1));// applicationId
				wfAppStructs[count].setApplicationState(rs.getInt(2));// applicationState
				wfAppStructs[count].setTenantId(rs.getLong(3));// tenantId
				wfAppStructs[count].setApplicationContainerId(rs.getLong(4));// applicationContainerId
				wfAppStructs[count].setApplicationName(rs.getString(5));// applicationName
				wfAppStructs[count].setOwnerGroup(rs.getString(6));// ownerGroup
				// increment the count
				count++;
			}
			if (count < wfAppStructs.length)
				wfAppStructs = Arrays.copyOf(wfAppStructs, count);
		} catch (Exception ex) {
			DbUtilities.catchAndThrowAsSQLException(ex,
					"DbWorkflowApplication.getApplicationForTenant");
		} finally {
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		return wfAppStructs;
	}

	/**
	 * Method to obtain the Tenant id for which a workflow application is
	 * defined
	 * 
	 * @param applicationContainerId
	 *            container id of the application whose tenant id is to be
	 *            retrieved
	 * @return tenant id of the application, -1 in case app given does not exist
	 * @throws SQLException
	 */
	public long getTenantIdForApplications(long applicationContainerId)
			throws SQLException {
		dLog.prn(2, "getTenantIdForApplications()");
		ResultSet rs = null;
		// -1 is what callers get when no application has this container id.
		long tenantId = -1;
		try {
			_stmtHandler.setStatement(SQL_GET_TENANT);
			_stmtHandler.setLong(1, applicationContainerId);
			rs = _stmtHandler.executeQuery();
			// If several rows match, the value from the last row wins.
			while (rs.next()) {
				tenantId = rs.getLong(1);
			}
		} catch (Exception ex) {
			DbUtilities.catchAndThrowAsSQLException(ex,
					"DbWorkflowApplication.getTenantIdForApplications");
		} finally {
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		return tenantId;
	}

	/**
	 * Method to retrieve the workflow application container id based on the
	 * workflow application id and the tenant id
	 * 
	 * @param applicationId
	 *            application id of the application whose container id is to be
	 *            retrieved
	 * @param tenantId
	 *            tenant id of the tenant owning the application
	 * @return the container id of the application
	 * @throws SQLException
	 */
	public long getId(String applicationId, long tenantId) throws SQLException {
		// Unlike get(), a missing application is reported by throwing, not by a sentinel value.
		dLog.prn(2, "getId()");

		ResultSet rs = null;
		try {
			_stmtHandler.setStatement(SQL_GET_APPID);
			_stmtHandler.setString(1, applicationId);
			_stmtHandler.setLong(2, tenantId);
			rs = _stmtHandler.executeQuery();

			// Only the first matching row is used.
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception ex) {
			DbUtilities.catchAndThrowAsSQLException(ex,
					"DbWorkflowApplication.getId");
		} finally {
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		// Reached only when the query returned no row; a found row returns from inside the try.
		throw new SQLException("Unknown Application with id "
				+ applicationId);
	}

	/**
	 * Method to create a new workflow application
	 * 
	 * @param wfAppStruct
	 *            WorkflowApplicationStruct object containing the information to
	 *            store in the database
	 * @throws SQLException
	 */
	public void create(WorkflowApplicationStruct wfAppStruct)
			throws SQLException {
		// Parameter positions below must match the column list in SQL_CREATE.
		dLog.prn(2, "create(" + wfAppStruct + ")");

		try {

			_stmtHandler.setStatement(SQL_CREATE);

			// to set the values for applicationId ,applicationState ,tenantId
			// ,applicationContainerId, applicationName, ownerGroup

			_stmtHandler.setString(1, wfAppStruct.getApplicationId());
			_stmtHandler.setInt(2, wfAppStruct.getApplicationState());
			_stmtHandler.setLong(3, wfAppStruct.getTenantId());
			_stmtHandler.setLong(4, wfAppStruct.getApplicationContainerId());
			_stmtHandler.setString(5, wfAppStruct.getApplicationName());
			_stmtHandler.setString(6, wfAppStruct.getOwnerGroup());

			// The affected row count is not checked here, unlike the update methods; a failed
			// insert surfaces only as an exception.
			_stmtHandler.executeUpdate();
		} catch (Exception ex) {
			DbUtilities.catchAndThrowAsSQLException(ex,
					"DbWorkflowApplication.create");
		} finally {
			_stmtHandler.closeStatement();
		}
	}

	/**
	 * Method to update the state of a workflow application
	 * 
	 * @param applicationContainerId
	 *            container id of the application whose state is to be updated
	 * @param state
	 *            application state to update
	 * @throws SQLException
	 */
	public void updateState(long applicationContainerId, int state)
			throws SQLException {
		dLog.prn(2, "updateState(" + applicationContainerId + "," + state
				+ ")");

		try {
			_stmtHandler.setStatement(SQL_UPDATE);
			_stmtHandler.setInt(1, state);
			_stmtHandler.setLong(2, applicationContainerId);
			// Zero affected rows means no application has this container id. The SQLException
			// thrown here is caught by the block below and passed through the same helper.
			if (_stmtHandler.executeUpdate() == 0)
				throw new SQLException("Failed to update Application");
		} catch (Exception ex) {
			DbUtilities.catchAndThrowAsSQLException(ex,
					"DbWorkflowApplication.updateState");
		} finally {
			_stmtHandler.closeStatement();
		}
	}

	/**
	 * Method to update the name of a workflow application
	 * 
	 * @param applicationContainerId
	 *            container id of the application whose name is to be updated
	 * @param appName
	 *            application name to update
	 * @throws SQLException
	 */
	public void updateName(long applicationContainerId, String appName)
			throws SQLException {
		dLog.prn(2, "updateName(" + applicationContainerId + ","
				+ appName + ")");

		try {
			_stmtHandler.setStatement(SQL_UPDATE_NAME);
			_stmtHandler.setString(1, appName);
			_stmtHandler.setLong(2, applicationContainerId);
			// Zero rows updated means the container id is unknown.
			if (_stmtHandler.executeUpdate() == 0)
				throw new SQLException("Failed to update Application Name");
		} catch (Exception ex) {
			DbUtilities.catchAndThrowAsSQLException(ex,
					"DbWorkflowApplication.updateName");
		} finally {
			_stmtHandler.closeStatement();
		}
	}

	/**
	 * Method to update the owner group of a workflow application
	 * 
	 * @param applicationContainerId
	 *            container id of the application whose owner group is to be
	 *            updated
	 * @param ownerGroup
	 *            owner group to update
	 * @throws SQLException
	 */
	public void updateOwner(long applicationContainerId, String ownerGroup)
			throws SQLException {
		dLog.prn(2, "updateOwner(" + applicationContainerId + "," + ownerGroup
				+ ")");

		try {
			_stmtHandler.setStatement(SQL_UPDATE_GROUP);
			_stmtHandler.setString(1, ownerGroup);
			_stmtHandler.setLong(2, applicationContainerId);
			// Zero rows updated means the container id is unknown.
			if (_stmtHandler.executeUpdate() == 0)
				throw new SQLException(
						"Failed to update Application owner group");
		} catch (Exception ex) {
			DbUtilities.catchAndThrowAsSQLException(ex,
					"DbWorkflowApplication.updateOwner");
		} finally {
			_stmtHandler.closeStatement();
		}
	}

	/**
	 * Method to delete a workflow application
	 * 
	 * @param applicationContainerId
	 *            container id of the application to be deleted
	 * @throws SQLException
	 */
	public void delete(long applicationContainerId) throws SQLException {
		dLog.prn(2, "delete(" + applicationContainerId + ")");
		try {
			_stmtHandler.setStatement(SQL_DELETE);
			_stmtHandler.setLong(1, applicationContainerId);
			// The row count is ignored, so deleting an unknown container id is not an error.
			_stmtHandler.executeUpdate();
		} catch (Exception ex) {
			DbUtilities.catchAndThrowAsSQLException(ex,
					"DbWorkflowApplication.delete");
		} finally {
			_stmtHandler.closeStatement();
		}
	}

	/**
	 * Method to retrieve the workflow application state
	 * 
	 * @param applicationContainerId
	 *            container id of the application
	 * @return state of the workflow application
	 * @throws SQLException
	 */
	public int getApplicationState(long applicationContainerId)
			throws SQLException {
		dLog.prn(2, "getApplicationState(" + applicationContainerId
				+ ")");

		ResultSet rs = null;
		ArrayList applicationIds = null;
		try {
			_stmtHandler.setStatement(SQL_GET);
			_stmtHandler.setLong(1, applicationContainerId);
			rs = _stmtHandler.executeQuery();

			if (rs.next()) {
				// Read by column name, so it does not depend on column position.
				return rs.getInt("applicationState");
			}
		} catch (Exception ex) {
			DbUtilities.catchAndThrowAsSQLException(ex,
					"DbWorkflowApplication.getApplicationState");
		} finally {
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		// Reached only when no row exists for the container id.
		throw new SQLException("Unknown Application with id "
				+ applicationContainerId);
	}

	/**
	 * Method to get the workflow application for a given application id and the
	 * tenant id.
	 * 
	 * @param appId
	 *            application id to get
	 * @param tenantId
	 *            tenant id of the tenant
	 * @param caseInsensitive
	 *            flag indicating whether case-insensitive search has to be
	 *            performed or not
	 * @return the workflow application, or null if none was found
	 * @throws SQLException
	 */
	public WorkflowApplicationStruct get(String appId, long tenantId,
			boolean caseInsensitive) throws SQLException {
		// Returns null when nothing matches. There is no catch block, so SQLExceptions reach the
		// caller unchanged.
		dLog.prn(2, "get(" + appId + "," + tenantId + ","
				+ caseInsensitive + ")");

		ResultSet rs = null;
		WorkflowApplicationStruct wfAppStr = null;
		try {
			// Both sides are lowercased for the case-insensitive search. appId must not be null
			// here, or toLowerCase throws.
			if (caseInsensitive) {
				_stmtHandler.setStatement(SQL_GET_FOR_CASEINSESITIVE_ID);
				_stmtHandler.setString(1, appId.toLowerCase());
			} else {
				_stmtHandler.setStatement(SQL_GET_FOR_ID);
				_stmtHandler.setString(1, appId);
			}

			_stmtHandler.setLong(2, tenantId);
			rs = _stmtHandler.executeQuery();

			if (rs.next()) {
				// The returned struct carries the stored applicationId, which may differ in case
				// from the argument.
				appId = rs.getString("applicationId");
				int appState = rs.getInt("applicationState");
				tenantId = rs.getLong("tenantId");
				long applContainerId = rs.getLong("applicationContainerId");
				String appName = rs.getString("applicationName");
				String ownerGroup = rs.getString("ownerGroup");

				wfAppStr = new WorkflowApplicationStruct(appId, appState,
						tenantId, applContainerId, appName, ownerGroup);
			}
		} finally {
			// rs stays null if setting up or running the statement fails.
			if (rs != null)
				rs.close();
			_stmtHandler.closeStatement();
		}
		return wfAppStr;
	}
 
	/**
	 * Method to delete all the workflow applications for a tenant
	 * 
	 * @param tenantId
	 *            tenant id of the tenant for which applications are to be
	 *            deleted.
	 * @throws SQLException
	 */
	public void deleteForTenant(long tenantId) throws SQLException {
		// Dependent data of each application is removed first, then the application rows
		// themselves.
		dLog.prn(2, "deleteForTenant(" + tenantId + ")");

		/*
		 * first deleting the dependent data of each workflow application of
		 * the tenant
		 */
		WorkflowApplicationStruct[] wfApplicationStruct = getApplicationForTenant(tenantId);
		// A tenant with no applications skips the loop, but the tenant delete below still runs.
		for (int i = 0; i < wfApplicationStruct.length; i++) {
			long appContainerId = wfApplicationStruct[i]
					.getApplicationContainerId();

			// Deleting all the ProcessDefinitions for the workflow application
			DbProcessDefinition dbProcDef = DbObjectFactory
					.getDbProcessDefinition(_stmtHandler);
			dbProcDef.deleteForApplication(appContainerId);

			// Deleting all the ProcessDefinitionVersions for the workflow
			// application
			DbProcessDefinitionVersion dbProcDefVersion = new DbProcessDefinitionVersion(
					_stmtHandler);
			dbProcDefVersion.deleteForApplication(appContainerId);

			// Deleting all the ArchivedProcessDefinitions for the workflow
			// application
			DbArchivedProcessDefinition dbArchivedProcDef = new DbArchivedProcessDefinition(
					_stmtHandler);
			dbArchivedProcDef.deleteForApplication(appContainerId);

			// Deleting all the ArchivedProcessInstances for the workflow
			// application
			DbArchivedProcessInstance dbArchivedProcInst = new DbArchivedProcessInstance(
					_stmtHandler);
			dbArchivedProcInst.deleteForApplication(appContainerId);
			
			 //Deleting all Timers for the workflow application
            DbApplicationTimerInstance dbAppTimerInstance = new DbApplicationTimerInstance(_stmtHandler);
            dbAppTimerInstance.deleteForApp(appContainerId);
		}

		// deleting all the workflow applications of the tenant
		try {
			// There is no catch block: an exception from this delete propagates as thrown, after
			// the statement is closed.
			_stmtHandler.setStatement(SQL_DELETE_FOR_TENANT);
			_stmtHandler.setLong(1, tenantId);
			_stmtHandler.executeUpdate();
		} finally {
			_stmtHandler.closeStatement();
		}
	}
}
