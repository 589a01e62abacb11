package com.belnonex.iflow.dbadapteree.impl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;
import com.belnonex.iflow.dbadapter.impl.DbActivityDefinition;
import com.belnonex.iflow.dbadapter.impl.DbActivityInstance;
import com.belnonex.iflow.dbadapter.impl.DbActivityTimerDefinition;
import com.belnonex.iflow.dbadapter.impl.DbDataSetDefinitionValues;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbProcessDataSetDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbProcessTimerDefinition;
import com.belnonex.iflow.dbadapter.impl.DbTimerInstance;
import com.belnonex.iflow.dbadapter.impl.DbUserProfile;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerFactory;
import com.belnonex.iflow.dbadapter.intf.DbService;
import java.sql.SQLException;

// Database service methods for process, activity, user profile, timer and data set definition
// operations. Most of them retry on SQL errors by passing them to handleSQLException.
public class DbServiceImpl implements DbService{

	protected DebugLog dLog = new DebugLog("DbServiceImpl");
	/**
	 * Must be set before any service method runs. Every method calls createStatementHandler on it
	 * first, so a null here fails with a NullPointerException before any retry handling applies.
	 */
	private StatementHandlerFactory _stmtHandlerFactory = null;

	/**
	 * Pattern shared by the retrying methods. The statement handler and DB object are built once,
	 * outside the loop, so every retry reuses the same object. The loop ends only through the
	 * return after success or through an exception thrown out of handleSQLException. If that
	 * method returned normally for every count, a persistent SQL error would repeat the call
	 * forever.
	 */
	public void createProcessDefinition(ProcessDefinitionStruct processDefinition) throws DbOperationFailed {
		dLog.prn(2, "createProcessDefinition(): Started");
		DbProcessDefinition dbProcDef = DbObjectFactory
				.getDbProcessDefinition(_stmtHandlerFactory
						.createStatementHandler());
		// Failure counter. It is incremented before handleSQLException is called, so the first
		// failure passes 1 and the third passes 3.
		int count = 0;
		while (true) {
			try {
				dbProcDef.create(processDefinition);
				dLog.prn(2, "createProcessDefinition(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createProcessDefinition: ";
				count++;
				// Create operations report code 14705, the same code used by the other create
				// methods in this class.
				handleSQLException(count, message, 14705, ex);
			}
		}	
	}

	/**
	 * Update operations on whole structs report code 10434, shared with updateUserProfile,
	 * updateTimerInstance and updateDataSetDefinitionValues.
	 */
	public void updateProcessDefinition(ProcessDefinitionStruct processDefinition) throws DbOperationFailed {
		dLog.prn(2, "updateProcessDefinition(): Started");
		DbProcessDefinition dbProcDef = DbObjectFactory
				.getDbProcessDefinition(_stmtHandlerFactory
						.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbProcDef.update(processDefinition);
				dLog.prn(2, "updateProcessDefinition(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "updateProcessDefinition: ";
				count++;
				handleSQLException(count, message, 10434, ex);
			}
		}	
	}

	/**
	 * Returns the row count from DbUtilities unchanged. A count of 0, meaning no row matched, is
	 * returned to the caller rather than raised as an error.
	 */
	public int updateBAFDataSetValue(DbObjectTypeEnum objectType,long processInstanceID, byte[] dsv) throws DbOperationFailed{
		dLog.prn(2, "updateBAFDataSetValue(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updateBAFDataSetValue(objectType,processInstanceID, dsv);
				dLog.prn(2, "updateBAFDataSetValue(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updateBAFDataSetValue: ";
				count++;
				// The BAF and PF column updates all report code 14706, unlike the whole-struct
				// updates, which use 10434.
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	/**
	 * Same shape as updateBAFDataSetValue, but the row is selected by definitionID instead of a
	 * process instance ID.
	 */
	public int updateBAFPrivateData(DbObjectTypeEnum objectType,long definitionID, byte[] pd) throws DbOperationFailed{
		dLog.prn(2, "updateBAFPrivateData(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updateBAFPrivateData(objectType,definitionID, pd);
				dLog.prn(2, "updateBAFPrivateData(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updateBAFPrivateData: ";
				count++;
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	public void createActivityDefinition(ActivityDefinitionStruct actDefStruct) throws DbOperationFailed {
		dLog.prn(2, "createActivityDefinition(): Started");
		DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbActivityDef.create(actDefStruct);
				dLog.prn(2, "createActivityDefinition(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createActivityDefinition: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}	
	}

	/**
	 * The result of dbProcDataSetDef.get is returned as is. This method adds no check for a
	 * missing definition.
	 */
	public DataSetDefinitionStruct getProcessDataSetDefinition(long processDefinitionId) throws DbOperationFailed {
		dLog.prn(2, "getProcessDataSetDefinition(): Started");
		DbProcessDataSetDefinition dbProcDataSetDef = new DbProcessDataSetDefinition(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				DataSetDefinitionStruct dataSetDefStruct = dbProcDataSetDef.get(processDefinitionId);
				dLog.prn(2, "getProcessDataSetDefinition(): Completed");
				return dataSetDefStruct;
			} catch (SQLException ex) {
				String message = "getProcessDataSetDefinition: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}	
	}

	public void createProcessDataSetDefinition(DataSetDefinitionStruct dataSetDefinition) throws DbOperationFailed {
		dLog.prn(2, "createProcessDataSetDefinition(): Started");
		DbProcessDataSetDefinition dbProcDataSetDef = new DbProcessDataSetDefinition(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbProcDataSetDef.create(dataSetDefinition);
				dLog.prn(2, "createProcessDataSetDefinition(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createProcessDataSetDefinition: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}	
	}

	/**
	 * A SQL error here is retried as a whole. Each attempt reruns the single DbUtilities call with
	 * the same arguments.
	 */
	public int updatePFSubProcId(DbObjectTypeEnum objectType,long processInstanceID, long subProcId) throws DbOperationFailed{
		dLog.prn(2, "updatePFSubProcId(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updatePFSubProcId(objectType,processInstanceID, subProcId);
				dLog.prn(2, "updatePFSubProcId(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updatePFSubProcId: ";
				count++;
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	/**
	 * The URI string is passed through unchanged. Null or empty values are not checked here.
	 */
	public int updatePFSubProcURI(DbObjectTypeEnum objectType,long definitionID, String subprocURI) throws DbOperationFailed{
		dLog.prn(2, "updatePFSubProcURI(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updatePFSubProcURI(objectType,definitionID, subprocURI);
				dLog.prn(2, "updatePFSubProcURI(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updatePFSubProcURI: ";
				count++;
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	/**
	 * newState is passed through as an int. This method applies no range check.
	 */
	public int updatePFState(DbObjectTypeEnum objectType,long definitionID, int newState) throws DbOperationFailed{
		dLog.prn(2, "updatePFState(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updatePFState(objectType,definitionID, newState);
				dLog.prn(2, "updatePFState(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updatePFState: ";
				count++;
				handleSQLException(count, message, 14706, e);
				dLog.prn(2, "updatePFState(): Completed");
			}
		}
	}

	public int updatePFisHandled(DbObjectTypeEnum objectType,long definitionID, int newHandled) throws DbOperationFailed{
		dLog.prn(2, "updatePFisHandled(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updatePFisHandled(objectType,definitionID, newHandled);
				dLog.prn(2, "updatePFisHandled(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updatePFisHandled: ";
				count++;
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	/**
	 * newClosedTime is passed through unchanged as a long. Its unit is whatever
	 * DbUtilities.updatePFClosedTime expects.
	 */
	public int updatePFClosedTime(DbObjectTypeEnum objectType,long definitionID, long newClosedTime) throws DbOperationFailed{
		dLog.prn(2, "updatePFClosedTime(): Started");
		DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				int rowCount=dbUtil.updatePFClosedTime(objectType,definitionID, newClosedTime);
				dLog.prn(2, "updatePFClosedTime(): Completed");
				return rowCount;
			} catch (SQLException e) {
				String message = "updatePFClosedTime: ";
				count++;
				handleSQLException(count, message, 14706, e);
			}
		}
	}

	/**
	 * Not retried. The first SQLException is wrapped in DbOperationFailed with code 14705, logged
	 * and thrown. A transient error therefore reaches the caller at once, unlike in the looping
	 * methods.
	 */
	public void addProcessOwners(long processInstanceId, String[] owners)
			throws DbOperationFailed {

		dLog.prn(2, "addProcessOwners(): Started");
		DbProcessInstance dbProcInst = DbObjectFactory
				.getDbProcessInstance(_stmtHandlerFactory
						.createStatementHandler());
		try {
			// The owners array is handed over as is. Empty or null arrays are not checked here.
			dbProcInst.addProcessOwners(processInstanceId, owners);
		} catch (SQLException e) {
			DbOperationFailed sof = new DbOperationFailed(14705, e);
			dLog.prnEx(sof, "addProcessOwners: ");
			throw sof;
		}
		dLog.prn(2, "addProcessOwners(): Completed");
	}

	/**
	 * Not retried. The first SQLException becomes DbOperationFailed with code 14708, the code used
	 * by the other read methods.
	 */
	public String[] getProcessOwners(long processInstanceId)
			throws DbOperationFailed {
		dLog.prn(2, "getProcessOwners(): Started");
		DbProcessInstance dbProcInst = DbObjectFactory
				.getDbProcessInstance(_stmtHandlerFactory
						.createStatementHandler());
		// Stays null only if the call throws, and in that case the method throws instead of
		// returning.
		String[] creators = null;
		try {
			dLog.prn(2, "getProcessOwners(): Completed");
			creators = dbProcInst.getProcessOwners(processInstanceId);
		} catch (SQLException e) {
			DbOperationFailed sof = new DbOperationFailed(14708, e);
			dLog.prnEx(sof, "getProcessOwners: ");
			throw sof;
		}

		return creators;
	}
	
	/**
	 * Not retried. Like getProcessOwners, it wraps the first SQLException as code 14708 and
	 * returns the array from getResponsibles unchanged.
	 */
	public String[] getActivityResponsibles(long activityInstanceId)
			throws DbOperationFailed {
		dLog.prn(2, "getActivityResponsibles(): Started");
		DbActivityInstance dbActivityInst = DbObjectFactory
				.getDbActivityInstance(_stmtHandlerFactory
						.createStatementHandler());
		String[] responsibles = null;
		try {
			dLog.prn(2, "getActivityResponsibles(): Completed");
			responsibles = dbActivityInst.getResponsibles(activityInstanceId);
		} catch (SQLException e) {
			DbOperationFailed sof = new DbOperationFailed(14708, e);
			dLog.prnEx(sof, "getActivityResponsibles: ");
			throw sof;
		}
		return responsibles;
	}

	/**
	 * The profile is identified by the pair of userID and tenantId. Deletes report code 14707, the
	 * same as the timer delete methods.
	 */
	public void deleteUserProfile(String userID, long tenantId)
			throws DbOperationFailed {
		dLog.prn(2, "deleteUserProfile(): Started");
		DbUserProfile dbUserProfile = DbObjectFactory
				.getDbUserProfile(_stmtHandlerFactory
						.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbUserProfile.delete(userID,tenantId);
				dLog.prn(2, "deleteUserProfile(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "deleteUserProfile: ";
				count++;
				handleSQLException(count, message, 14707, ex);
			}
		}	
	}

	/**
	 * The lookup uses both userID and tenantId. Whatever dbUserProfile.get returns is passed back
	 * without a null check.
	 */
	public UserProfileStruct getUserProfile(String userID, long tenantId)
		throws DbOperationFailed {
		dLog.prn(2, "getUserProfile(): Started");
		DbUserProfile dbUserProfile = DbObjectFactory
		.getDbUserProfile(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		UserProfileStruct usrProfStruct = null;
		while (true) {
			try {
				usrProfStruct = dbUserProfile.get(userID, tenantId);
				dLog.prn(2, "getUserProfile(): Completed");
				return usrProfStruct;
			} catch (SQLException ex) {
				String message = "getUserProfile: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}	
	}

	/**
	 * Retried on SQL errors like the other create methods. Each retry calls create again with the
	 * same struct.
	 */
	public void createUserProfile(UserProfileStruct userProfile)
		throws DbOperationFailed {
		dLog.prn(2, "createUserProfile(): Started");
		DbUserProfile dbUserProfile = DbObjectFactory
		.getDbUserProfile(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbUserProfile.create(userProfile);
				dLog.prn(2, "createUserProfile(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createUserProfile: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}	
	}

	/**
	 * Update failures report code 10434, matching the other whole-struct updates.
	 */
	public void updateUserProfile(UserProfileStruct userProfile)
		throws DbOperationFailed {
		dLog.prn(2, "updateUserProfile(): Started");
		DbUserProfile dbUserProfile = DbObjectFactory
		.getDbUserProfile(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbUserProfile.update(userProfile);
				dLog.prn(2, "updateUserProfile(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "updateUserProfile: ";
				count++;
				handleSQLException(count, message, 10434, ex);
			}
		}	
	}

	/**
	 * Same retry shape as the other create methods, using code 14705.
	 */
	@Override
	public void createTimerInstance(TimerInstanceStruct timerInstance) throws DbOperationFailed {
		dLog.prn(2, "createTimerInstance(): Started");
		DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbTimer.create(timerInstance);
				dLog.prn(2, "createTimerInstance(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createTimerInstance: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}	
		
	}

	/**
	 * A retry sends the same timerInstance again, so the update must tolerate being attempted more
	 * than once.
	 */
	@Override
	public void updateTimerInstance(TimerInstanceStruct timerInstance) throws DbOperationFailed {
		dLog.prn(2, "updateTimerInstance(): Started");
		DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbTimer.update(timerInstance);
				dLog.prn(2, "updateTimerInstance(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "updateTimerInstance: ";
				count++;
				handleSQLException(count, message, 10434, ex);
			}
		}	
	}

	/**
	 * Deletes a single timer by its id, using code 14707 on failure.
	 */
	@Override
	public void deleteTimerInstance(long timerId) throws DbOperationFailed {
		dLog.prn(2, "deleteTimerInstance(): Started");
		DbTimerInstance dbTimerInstance = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbTimerInstance.delete(timerId);
				dLog.prn(2, "deleteTimerInstance(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "deleteTimerInstance: ";
				count++;
				handleSQLException(count, message, 14707, ex);
			}
		}
	}

	/**
	 * Returns whatever dbTimer.get yields for timerId. Read failures report code 14708.
	 */
	@Override
	public TimerInstanceStruct getTimerInstance(long timerId) throws DbOperationFailed {
		dLog.prn(2, "getTimerInstance(): Started");
		DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		TimerInstanceStruct tis = new TimerInstanceStruct();
		while (true) {
			try {
				tis = dbTimer.get(timerId);
				dLog.prn(2, "getTimerInstance(): Completed");
				return tis;
			} catch (SQLException ex) {
				String message = "getTimerInstance: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}
	}

	/**
	 * Same retry pattern, using code 14705. The handler is created once per call, not once per
	 * attempt.
	 */
	@Override
	public void createProcessTimerDefinition(ProcessTimerDefinitionStruct procTimerDef) throws DbOperationFailed {
		dLog.prn(2, "createProcessTimerDefinition(): Started");
		DbProcessTimerDefinition dbProcTimer = new DbProcessTimerDefinition(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbProcTimer.create(procTimerDef);
				dLog.prn(2, "createProcessTimerDefinition(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createProcessTimerDefinition: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}	
		
	}

	/**
	 * Returns whatever dbProcTimer.get yields, possibly null. This method does not distinguish a
	 * missing definition from a found one.
	 */
	@Override
	public ProcessTimerDefinitionStruct getProcessTimerDefinition(long processDefinitionId) throws DbOperationFailed {
		dLog.prn(2, "getProcessTimerDefinition(): Started");
		DbProcessTimerDefinition dbProcTimer = new DbProcessTimerDefinition(_stmtHandlerFactory.createStatementHandler());
		ProcessTimerDefinitionStruct ptds = null;
		int count = 0;
		while (true) {
			try {				
				ptds = dbProcTimer.get(processDefinitionId);
				dLog.prn(2, "getProcessTimerDefinition(): Completed");
				return ptds;
			} catch (SQLException ex) {
				String message = "getProcessTimerDefinition: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}	
	}

	/**
	 * Removes every timer definition of the process definition in a single deleteAll call. If an
	 * attempt fails, the whole call is repeated.
	 */
	@Override
	public void deleteAllProcessTimerDefinitions(long processDefinitionId) throws DbOperationFailed {
		dLog.prn(2, "deleteAllProcessTimerDefinitions(): Started");
		DbProcessTimerDefinition dbProcTimer = new DbProcessTimerDefinition(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {				
				dbProcTimer.deleteAll(processDefinitionId);
				dLog.prn(2, "deleteAllProcessTimerDefinitions(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "deleteAllProcessTimerDefinitions: ";
				count++;
				handleSQLException(count, message, 14707, ex);
			}
		}	
	}

	/**
	 * Read by timerId, not by process definition id. Failures report code 14708.
	 */
	@Override
	public ActivityTimerDefinitionStruct getActivityTimerDefinition(long timerId) throws DbOperationFailed {
		dLog.prn(2, "getActivityTimerDefinition(): Started");
		DbActivityTimerDefinition dbActTimer = new DbActivityTimerDefinition(_stmtHandlerFactory.createStatementHandler());
		ActivityTimerDefinitionStruct atds = null;
		int count = 0;
		while (true) {
			try {				
				atds = dbActTimer.get(timerId);
				dLog.prn(2, "getActivityTimerDefinition(): Completed");
				return atds;
			} catch (SQLException ex) {
				String message = "getActivityTimerDefinition: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}	
	}

	/**
	 * The values are stored as one String keyed by procDefId. A retry passes the same string
	 * again.
	 */
	@Override
	public void createDataSetDefinitionValues(long procDefId, String dsdValues) throws DbOperationFailed {
		dLog.prn(2, "createDataSetDefinitionValues(): Started");
		DbDataSetDefinitionValues dbDataSetDefVal = new DbDataSetDefinitionValues(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbDataSetDefVal.create(procDefId, dsdValues);
				dLog.prn(2, "createDataSetDefinitionValues(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "createDataSetDefinitionValues: ";
				count++;
				handleSQLException(count, message, 14705, ex);
			}
		}		
	}

	/**
	 * Update counterpart of createDataSetDefinitionValues, using code 10434 on failure.
	 */
	@Override
	public void updateDataSetDefinitionValues(long procDefId, String dsdValues) throws DbOperationFailed {
		dLog.prn(2, "updateDataSetDefinitionValues(): Started");
		DbDataSetDefinitionValues dbDataSetDefVal = new DbDataSetDefinitionValues(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		while (true) {
			try {
				dbDataSetDefVal.update(procDefId, dsdValues);
				dLog.prn(2, "updateDataSetDefinitionValues(): Completed");
				return;
			} catch (SQLException ex) {
				String message = "updateDataSetDefinitionValues: ";
				count++;
				handleSQLException(count, message, 10434, ex);
			}
		}		
	}


	/**
	 * Returns the stored String as given by dbDataSetDefVal.get. Read failures report code 14708.
	 */
	@Override
	public String getDataSetDefinitionValues(long procDefId) throws DbOperationFailed {
		dLog.prn(2, "getDataSetDefinitionValues(): Started");
		DbDataSetDefinitionValues dbDataSetDefVal = new DbDataSetDefinitionValues(_stmtHandlerFactory.createStatementHandler());
		int count = 0;
		String data = null;
		while (true) {
			try {
				data = dbDataSetDefVal.get(procDefId);
				dLog.prn(2, "getDataSetDefinitionValues(): Completed");
				return data;
			} catch (SQLException ex) {
				String message = "getDataSetDefinitionValues: ";
				count++;
				handleSQLException(count, message, 14708, ex);
			}
		}		
	}

	
}
