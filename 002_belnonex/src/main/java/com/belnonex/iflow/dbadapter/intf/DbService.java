package com.belnonex.iflow.dbadapter.intf;

import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.AnalyticEventMessageStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ElementLockStruct;
import com.belnonex.iflow.dbadapter.dataobjects.EmailMessageStruct;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.JoinElement;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UsersProfileStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemOperationsStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkStatusStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * DbService defines database access operations for various components of iBPM.
 * Implementations of this interface should implement this and other data access
 * interfaces of iBPM.
 */

public interface DbService {
	/**
	 * Compared with a vendor error code, so the sign matters: this one is negative, while the
	 * other codes below are positive.
	 */
	public static final int SQL_0911N_Deadlock = -911;
	/**
	 * The value is 60, not the text "00060": leading zeros in an error name do not carry over into
	 * an int error code.
	 */
	public static final int ORA_00060_Deadlock = 60;
	/**
	 * Grouped with the deadlock codes, but the name marks it as an I/O failure rather than a lock
	 * conflict.
	 */
	public static final int ORA_17002_IOException = 17002;
	/**
	 * Two separate deadlock codes are kept for the same database family, so a check that tests
	 * only one of them can miss the other.
	 */
	public static final int MS_SQLDeadLock1 = 1204;
	public static final int MS_SQLDeadLock2 = 1205;
	/**
	 * A String, unlike the int codes above: SQLSTATE values are five-character strings whose first
	 * two characters name the class, and class 08 is the SQL standard's connection-exception
	 * class. A check against this constant therefore matches a prefix, not a whole code.
	 */
	public static final String MS_NWTrouble = "08";
	
	/**
	 * Filters by tenant and by an int appState code. This group of methods declares
	 * RemoteException as well as DbOperationFailed, so callers must handle both.
	 */
	WorkItemStruct[] getAllActiveWorkitems(long tenantId, int appState) throws RemoteException, DbOperationFailed;
	
	/**
	 * Returns a whole HistoryStruct rather than a bare time value; the completed time is read from
	 * that struct.
	 */
	HistoryStruct getActivityCompletedTime(long activityInstanceId) throws RemoteException, DbOperationFailed;
	
	/**
	 * Scoped to one tenant; the result is an array of whole instance structs, not ids.
	 */
	ProcessInstanceStruct[] getAllRunningProcesses(long tenantId) throws RemoteException, DbOperationFailed;
	
	/**
	 * Counterpart of getAllRunningProcesses with the same tenant scoping.
	 */
	ProcessInstanceStruct[] getAllClosedProcesses(long tenantId) throws RemoteException, DbOperationFailed;
	
	/**
	 * Returns a raw Hashtable, so the key and value types are not fixed by this signature and
	 * callers must cast. A Hashtable cannot hold null keys or values, so an implementation cannot
	 * use null to stand for a missing template.
	 */
	Hashtable getAllTemplates() throws RemoteException, DbOperationFailed;
	
	/**
	 * Scoped to one process definition; the same raw Hashtable and no-null rules apply as for
	 * getAllTemplates.
	 */
	Hashtable getAllActivities(long processDefinitionId) throws RemoteException, DbOperationFailed;
	
	
	
	
	
	/**
	 * Creates the KPIDefinitionStruct in database.
	 * 
	 * @param kpiStruct
	 *            <code>KPIDefinitionStruct</code> to be created.
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	void createKPI(KPIDefinitionStruct kpiStruct) throws RemoteException, DbOperationFailed;
	
	/**
	 * Retrieves the KPIDefinitionStruct based on kpiId.
	 * 
	 * @param kpiId
	 *            kpiId for which <code>KPIDefinitionStruct</code> should be
	 *            retrieved.
	 * @return <code>KPIDefinitionStruct</code>
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	KPIDefinitionStruct getKPI(long kpiId) throws RemoteException, DbOperationFailed;
	
	/**
	 * Retrieves all KPIDefinitionStruct.
	 * 
	 * @return KPIDefinitionStruct[]
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	KPIDefinitionStruct[] getAllKPIs() throws RemoteException, DbOperationFailed;
	
	/**
	 * Delete the KPIDefinitionStruct based on kpiId.
	 * 
	 * @param kpiId
	 *            kpiId for which KPIDefinitionStruct should be deleted.
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	void deleteKPI(long kpiId) throws RemoteException, DbOperationFailed;
	
	/**
	 * Updates the KPIDefinitionStruct.
	 * 
	 * @param kpiStruct
	 *            KPIDefinitionStruct to be updated in database.
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	void updateKPI(KPIDefinitionStruct kpiStruct) throws RemoteException, DbOperationFailed;
	
	/**
	 * Updates the ThresholdDefinitionStruct.
	 * 
	 * @param threshold
	 *            ThresholdDefinitionStruct
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	void updateThreshold(ThresholdDefinitionStruct threshold) throws RemoteException, DbOperationFailed;
	
	
	
	
	
	/**
	 * Retrieves ProcessDefinition major version after locking for update.
	 * 
	 * @param processDefinitionName
	 *            process definition name.
	 * @return major version for the given process definition name.
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	int getPDMajorVersionWithLock(String processDefinitionName, long tenantId) throws RemoteException,
		DbOperationFailed;
	
	/**
	 * Deletes the search struct from database based on searchusage, userId and
	 * task type.
	 * 
	 * @param searchUsage
	 *            name of the search
	 * @param userId
	 *            identifier of the user
	 * @param taskType
	 *            current task type
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	void deleteSearch(String searchUsage, String userId, String taskType, long tenantId) throws RemoteException,
		DbOperationFailed;
	
	/**
	 * Retrieves the search struct from database based on searchusage, userId and
	 * task type.
	 * 
	 * @param searchUsage
	 *            name of the search
	 * @param userId
	 *            identifier of the user
	 * @param taskType
	 *            current task type
	 * @return <code>SearchStruct</code>
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */

	SearchStruct getSearch(String searchUsage, String userId, String taskType, long tenantId)
		throws RemoteException, DbOperationFailed;
	
	/**
	 * Creates the search struct in database.
	 * 
	 * @param searchStruct
	 *            <code>SearchStruct</code>.
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	void createSearch(SearchStruct searchStruct) throws RemoteException, DbOperationFailed;
	
	/**
	 * Updates the searchstruct in the database.
	 * 
	 * @param searchStruct
	 *            <code>SearchStruct</code>.
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	void updateSearch(SearchStruct searchStruct) throws RemoteException, DbOperationFailed;
	
	/**
	 * Retrieves the searchs based on userId and task type.
	 * 
	 * @param userId
	 *            identifier of the user
	 * @param taskType
	 *            current task type
	 * @return SearchStruct[]
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	SearchStruct[] getAllSearchs(String userId, String taskType, long tenantId) throws RemoteException, DbOperationFailed;
	
	/**
	 * Retrieves a default search when userId and task type is given.
	 * 
	 * @param userId
	 *            userId for whom the default search should be retrieved.
	 * @param taskType
	 *            current task type
	 * @return SearchStruct
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	SearchStruct getDefaultSearchQuery(String userId, String taskType, long tenantId)
		throws RemoteException, DbOperationFailed;
	
 
	
	
	
	



	/**
	 * Retrieves the history records count based on status. These type of states
	 * are allowed
	 * <ul>
	 * <li>DbConstants.ACTIVE_STATE</li>
	 * <li>DbConstants.CLOSED_STATE</li>
	 * <li>DbConstants.SUSPENDED_STATE</li>
	 * <li>DbConstants.INITIALIZED_STATE</li>
	 * </ul>
	 * 
	 * @param states
	 *            process state
	 * @return int
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 * @see DbConstants#ACTIVE_STATE
	 * @see DbConstants#CLOSED_STATE
	 * @see DbConstants#SUSPENDED_STATE
	 * @see DbConstants#INITIALIZED_STATE
	 */
	int getHistoryCount(int[] states) throws RemoteException, DbOperationFailed;
	
	/**
	 * Retrieves trigger process definitions.
	 * 
	 * @param pdInstanceId
	 *            processDefinitionId of the process for which trigger
	 *            processdefinition should be retrieved.
	 * @return array of processDefinitionIds of the trigger process.
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	long[] getAllTriggerProcessDefinitions(long pdInstanceId) throws RemoteException, DbOperationFailed;
	
	/**
	 * Set the state of all activity instance work items updating from curStates
	 * to newState corresponding to the activity instance identified by
	 * activityInstanceId.
	 * 
	 * @param activityInstanceId
	 *            identifier of the activity instance
	 * @param curStates
	 *            current states
	 * @param newState
	 *            new state to be assigned
	 * @throws RemoteException
	 * @throws DbOperationFailed
	 */
	void setActivityWIStates(long activityInstanceId, int[] curStates, int newState) throws RemoteException,
		DbOperationFailed;
 
	
	/**
	 * Replaces the byte data of one history record, addressed by historyId, without passing a
	 * whole HistoryStruct.
	 */
	void updateHistoryEventData(long historyId, byte[] eventData) throws RemoteException, DbOperationFailed;
	
	/**
	 * The NameValueStruct array selects which UDA entries of the work item are removed;
	 * createUdaValues and updateUdaValues take the same shape.
	 */
	void deleteUdaValues(long workItemId, NameValueStruct[] udaStructs) throws RemoteException, DbOperationFailed;
	
	/**
	 * Reads back the operation id recorded for one user on one work item by createWIUserOperation.
	 */
	long getWIUserOperation(long workItemId, String userId) throws RemoteException, DbOperationFailed;
	
	/**
	 * Records one (workItemId, userId, operationId) triple; getWIUserOperation reads it back.
	 */
	void createWIUserOperation(long workItemId, String userId, long operationId) throws RemoteException,
		DbOperationFailed;
	
	/**
	 * Takes no user id, unlike deleteByUserOperation, so the given operations are not restricted
	 * to one user.
	 */
	void deleteByOperation(long workItemId, long[] operations) throws RemoteException, DbOperationFailed;
	
	/**
	 * Same as deleteByOperation, but restricted to entries of the given user.
	 */
	void deleteByUserOperation(long workItemId, String userId, long[] operations) throws RemoteException,
		DbOperationFailed;
	
	/**
	 * Returns every operation entry stored for the work item.
	 */
	WorkItemOperationsStruct[] getWorkItemOperationsStructs(long workItemId) throws RemoteException,
		DbOperationFailed;
	
	/**
	 * Overload that filters by an array of process states. The overload with no states argument
	 * declares only DbOperationFailed, so the two differ in what callers must catch.
	 */
	long[] getProcInstIdsForProcDef(long processDefinitionId, int[] states) throws RemoteException,
		DbOperationFailed;

	/**
	 * Unlike the methods declared above it, this declares no RemoteException. The join argument
	 * lets the count cover joined tables, matching the seven-argument getIteratorValues.
	 */
	int estimateCount(String resultType, CriteriaStruct[] conditions, JoinElement join) throws DbOperationFailed;

	/**
	 * Overload without a JoinElement, for queries over one result type only.
	 */
	IteratorSet getIteratorValues(String resultType, String[] selectColumns, long tenantId,
		int maxRows, OrderByStruct[] sorts, CriteriaStruct[] conditions) throws DbOperationFailed;

	/**
	 * Same as the six-argument form with an added JoinElement. The parameter order is shared with
	 * getIteratorValuesDescending, so a call can switch between the two by name alone.
	 */
	IteratorSet getIteratorValues(String resultType, String[] selectColumns, long tenantId,
		int maxRows, OrderByStruct[] sorts, CriteriaStruct[] conditions, JoinElement join) throws DbOperationFailed;

	/**
	 * Takes exactly the same parameters as the seven-argument getIteratorValues; only the method
	 * chosen marks the descending variant.
	 */
	IteratorSet getIteratorValuesDescending(String resultType, String[] selectColumns, long tenantId,
		int maxRows, OrderByStruct[] sorts, CriteriaStruct[] conditions, JoinElement join) throws DbOperationFailed;

	/**
	 * Takes a single OrderByStruct as the grouping column, not an array, so only one grouping
	 * column can be given.
	 */
	IteratorSet getGroupCounts(String resultType, CriteriaStruct[] conditions, OrderByStruct group, JoinElement join)
		throws DbOperationFailed;


	/**
	 * The updatePF* and updateBAF* methods share one shape: objectType says what kind of record
	 * objId identifies, and one column is set. Each returns an int instead of void.
	 */
	int updatePFSubProcId(DbObjectTypeEnum objectType, long objId, long subProcId)
		throws DbOperationFailed;
		
	/**
	 * The state is an int code of the same kind used by the state-filtering methods.
	 */
	int updatePFState(DbObjectTypeEnum objectType, long objId, int state)
		throws DbOperationFailed;
	
	/**
	 * The only updatePF* method that declares RemoteException, so callers of this one must also
	 * handle it.
	 */
	int updatePFSubProcURI(DbObjectTypeEnum objectType, long objId, String subProcURI)
		throws RemoteException, DbOperationFailed;

	/**
	 * The flag is passed as an int, not a boolean.
	 */
	int updatePFisHandled(DbObjectTypeEnum objectType, long objId, int isHandled)
		throws DbOperationFailed;
	
	/**
	 * The closed time is passed as a long.
	 */
	int updatePFClosedTime(DbObjectTypeEnum objectType, long objId, long closedTime)
		throws DbOperationFailed;

	/**
	 * The data set value is passed as raw bytes; serialising it is left to the caller.
	 */
	int updateBAFDataSetValue(DbObjectTypeEnum objectType, long objId, byte[] dataSetValue)
		throws DbOperationFailed;

	/**
	 * Private data is passed as raw bytes, in the same form as updateBAFDataSetValue.
	 */
	int updateBAFPrivateData(DbObjectTypeEnum objectType, long objId, byte[] privateData)
		throws DbOperationFailed;

	/**
	 * Creates the arrow definition in database.
	 * 
	 * @param arrowDefinitionStruct
	 *            <code>ArrowDefinitionStruct</code> to be created.
	 * @throws DbOperationFailed
	 */
	
	void createArrowDefinition(ArrowDefinitionStruct arrowDefinitionStruct) throws DbOperationFailed;
	
	/**
	 * Creates the activity definitionin database.
	 * 
	 * @param activityDefinitionStruct
	 *            <code>ActivityDefinitionStruct</code> to be created.
	 * @throws DbOperationFailed
	 */
	void createActivityDefinition(ActivityDefinitionStruct activityDefinitionStruct)throws DbOperationFailed;
	
	/**
	 * Retrieves the activity definition based on id
	 * 
	 * @param activityDefinitionId
	 *            <code>ActivityDefinitionStruct</code> activity definition id
	 * @throws DbOperationFailed
	 */
	
	ActivityDefinitionStruct getActivityDefinition(long activityDefinitionId) throws DbOperationFailed;
	
	/**
	 * Creates the process definition in database.
	 * 
	 * @param processDefinitionStruct
	 *            <code>ProcessDefinitionStruct</code> to be created.
	 * @throws DbOperationFailed
	 */
	
	void createProcessDefinition(ProcessDefinitionStruct processDefinitionStruct) throws DbOperationFailed;
	
	/**
	 * Updates the process definition in database.
	 * 
	 * @param processDefinitionStruct
	 *            <code>ProcessDefinitionStruct</code> to be updated.
	 * @throws DbOperationFailed
	 */
	void updateProcessDefinition(ProcessDefinitionStruct processDefinitionStruct) throws DbOperationFailed;
	
	/**
	 * Retrieves the process definition based on id
	 * 
	 * @param processDefinitionId
	 *            identifier of the process definition to be retrieved.
	 * @throws DbOperationFailed
	 */
	ProcessDefinitionStruct getProcessDefinition(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Deletes the process definition based on id
	 * 
	 * @param processDefinitionId
	 *            identifier of the process definition to be deleted.
	 * @throws DbOperationFailed
	 */
	
	void deleteProcessDefinition(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Creates the dataset definition.
	 * 
	 * @param dataSetDefnStruct
	 *            <code>DataSetDefinitionStruct</code>
	 * @throws DbOperationFailed
	 */
	
	void createProcessDataSetDefinition(DataSetDefinitionStruct dataSetDefnStruct) throws DbOperationFailed;
	
	/**
	 * Retrieves the dataset definition for a give process identifier.
	 * 
	 * @param processDefinitionId
	 *            process definition identifer.
	 * @return <code>DataSetDefinitionStruct</code>
	 * @throws DbOperationFailed
	 */
	DataSetDefinitionStruct getProcessDataSetDefinition(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Deletes the process dataset demition for a given process identifier.
	 * 
	 * @param processDefinitionId
	 *            process definition identifier.
	 * @throws DbOperationFailed
	 */
	void deleteProcessDataSetDefinition(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Creates the arrow instance.
	 * 
	 * @param arrowInstanceStruct
	 *            <code>ArrowInstanceStruct</code>, arrow instance
	 *            information
	 * @throws DbOperationFailed
	 */
	
	void createArrowInstance(ArrowInstanceStruct arrowInstanceStruct) throws DbOperationFailed;
	
	/**
	 * Delete the arrow instance.
	 * 
	 * @param arrowInstanceId
	 *            arrow instance identifier.
	 * @throws DbOperationFailed
	 */
	void deleteArrowInstance(long arrowInstanceId) throws DbOperationFailed;
	
	/**
	 * Creates the activity instance.
	 * 
	 * @param activityInstanceStruct
	 *            <code>ActivityInstanceStruct</code> activity instance
	 *            details.
	 * @throws DbOperationFailed
	 */
	void createActivityInstance(ActivityInstanceStruct activityInstanceStruct) throws DbOperationFailed;
	
	/**
	 * Retrieves the activity instance struct for a given activity identifier
	 * 
	 * @param activityInstanceId
	 *            identifier of the activity
	 * @return <code>ActivityInstanceStruct</code>
	 * @throws DbOperationFailed
	 */
	ActivityInstanceStruct getActivityInstance(long activityInstanceId) throws DbOperationFailed;
	
	/**
	 * Retrieves the responsibles for a given activity identifier
	 * 
	 * @param activityInstanceId
	 *            identifier of the activity
	 * @return array of responsibles
	 * @throws DbOperationFailed
	 */
	String[] getActivityResponsibles(long activityInstanceId) throws DbOperationFailed;
	
	/**
	 * Deletes the activity instance struct for a given activity identifier
	 * 
	 * @param activityInstanceId
	 *            identifier of the activity.
	 * @throws DbOperationFailed
	 */
	void deleteActivityInstance(long activityInstanceId) throws DbOperationFailed;
	
	/**
	 * Creates the process instance in database.
	 * 
	 * @param processInstanceStruct
	 *            comprises of process instance information to be created in
	 *            database.
	 * @throws DbOperationFailed
	 */
	
	void createProcessInstance(ProcessInstanceStruct processInstanceStruct) throws DbOperationFailed;
	
	/**
	 * queryType selects which form of update is applied, and responsibles is passed in alongside
	 * the struct. Because it is a Hashtable, it cannot carry null keys or values.
	 */
	void updateProcessInstance(ProcessInstanceStruct processInstanceStruct, DbObjectTypeEnum queryType, Hashtable responsibles) throws DbOperationFailed;
	
	/**
	 * Retrieves the process instance struct.
	 * 
	 * @param processInstanceId
	 *            identifier of the process for which the process instance
	 *            struct should be retrieved.
	 * @return ProcessInstanceStruct
	 * @throws DbOperationFailed
	 */
	ProcessInstanceStruct getProcessInstance(long processInstanceId) throws DbOperationFailed;
	
	/**
	 * Overload with no state filter. Unlike the overload that takes states, it declares no
	 * RemoteException.
	 */
	long[] getProcInstIdsForProcDef(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Gets all process instances for processDefinitionId.
	 * 
	 * @param processDefinitionId
	 *            long
	 * @throws DbOperationFailed
	 * @return ProcessInstanceStruct[]
	 */
	
	ProcessInstanceStruct[] getProcInstsForProcDef(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Deletes the process instance for a given process identifier.
	 * 
	 * @param processInstanceId
	 *            process identifier.
	 * @throws DbOperationFailed
	 */
	
	void deleteProcessInstance(long processInstanceId) throws DbOperationFailed;
	
	/**
	 * Updates the process dataset .
	 * 
	 * @param dataSetStruct
	 *            <code>DataSetInstanceStruct</code> to be updated in database.
	 * @throws DbOperationFailed
	 */
	
	void updateProcessDataSet(DataSetInstanceStruct dataSetStruct) throws DbOperationFailed;
	
	
	/**
	 * Add the user ids to process level owner list.
	 * 
	 * @param processInstanceId
	 *            Process Instance id for which the user has to be added.
	 * @param userId
	 *            User name.
	 * @throws DbOperationFailed
	 */
	void addProcessOwners(long processInstanceId, String[] userId) throws DbOperationFailed;
	
	/**
	 * Retrieves the process level owner list.
	 * 
	 * @param processInstanceId
	 *            Process level owner for which list will get.
	 * @throws DbOperationFailed
	 *             String[]
	 */
	String[] getProcessOwners(long processInstanceId) throws DbOperationFailed;
	
	/**
	 * Delete the all users for the process level owner list.
	 * 
	 * @param processInstanceId
	 *            Process level owner for which list will delete all user from
	 *            table.
	 * @throws DbOperationFailed
	 */
	void deleteAllProcessOwners(long processInstanceId) throws DbOperationFailed;
	

	/**
	 * Creates the process history.
	 * 
	 * @param historyStruct
	 *            <code>HistoryStruct</code> to be created in database.
	 * @throws DbOperationFailed
	 */
	
	void createHistory(HistoryStruct historyStruct) throws DbOperationFailed;
	
	/**
	 * Updates the process history.
	 * 
	 * @param historyStruct
	 *            <code>HistoryStruct</code> to be updated in database.
	 * @throws DbOperationFailed
	 */
	
	void updateHistory(HistoryStruct historyStruct) throws DbOperationFailed;
	
	/**
	 * Retrieves the process history.
	 * 
	 * @param historyId
	 *            identifier of the process history.
	 * @return HistoryStruct
	 * @throws DbOperationFailed
	 */
	HistoryStruct getHistory(long historyId) throws DbOperationFailed;
	
	/**
	 * Retrieves the process history struct for a given process.
	 * 
	 * @param processInstanceId
	 *            identifier of the process.
	 * @return array of <code>HistoryStruct</code>
	 * @throws DbOperationFailed
	 */
	HistoryStruct[] getProcessHistory(long processInstanceId) throws DbOperationFailed;
	
	
	
	/**
	 * Retrieves the application history struct for a given application
	 * 
	 * @param tenantId
	 *            Tenants identifier.
	 * @param appInstanceId
	 * 			  application instance identifier
	 * @return array of <code>HistoryStruct</code>
	 * @throws DbOperationFailed
	 */
	HistoryStruct[] getAppHistoryForTenant(int tenantId, long appInstanceId) throws DbOperationFailed;
	
	
	/**
	 * Creates the archived process definition.
	 * 
	 * @param archivedProcessDefinitionStruct
	 *            <code>ArchivedProcessDefinitionStruct</code> to be created in
	 *            database.
	 * @throws DbOperationFailed
	 */
	
	void createArchivedProcessDefinition(ArchivedProcessDefinitionStruct archivedProcessDefinitionStruct)
		throws DbOperationFailed;
	
	/**
	 * Retrieves the archived process definition for a given process definition.
	 * 
	 * @param processDefinitionId
	 *            identifier for the process definition for which the archived
	 *            process definition should be retrieved.
	 * @return ArchivedProcessDefinitionStruct
	 * @throws DbOperationFailed
	 */
	ArchivedProcessDefinitionStruct getArchivedProcessDefinition(long processDefinitionId)
		throws DbOperationFailed;
	
	/**
	 * Creates the archived process instance in database.
	 * 
	 * @param archivedProcessInstanceStruct
	 *            <code>ArchivedProcessInstanceStruct</code> to be created in
	 *            database.
	 * @throws DbOperationFailed
	 */
	
	void createArchivedProcessInstance(ArchivedProcessInstanceStruct archivedProcessInstanceStruct)
		throws DbOperationFailed;
	
	/**
	 * Retrieves the archived process instance information.
	 * 
	 * @param processInstanceId
	 *            identifier of the process for which the process instance
	 *            information should be retrieved.
	 * @return ArchivedProcessInstanceStruct
	 * @throws DbOperationFailed
	 */
	ArchivedProcessInstanceStruct getArchivedProcessInstance(long processInstanceId)
		throws DbOperationFailed;

	/**
	 * Deletes all work items for a given process.
	 * 
	 * @param processInstanceId
	 *            identifier of the process.
	 * @param pdIdStr
	 * @throws DbOperationFailed
	 */
	void deleteWorkItem(long processInstanceId, String pdIdStr) throws DbOperationFailed;
	
	/**
	 * Deletes all work items for a given work item identifier.
	 * 
	 * @param workItemId
	 *            identifier of the work item that need to be removed from the
	 *            database.
	 * @throws DbOperationFailed
	 */
	void deleteWorkItemWIId(long workItemId) throws DbOperationFailed;
	
	/**
	 * Creates the work item in database.
	 * 
	 * @param workItemStruct
	 *            <code>WorkItemStruct</code> to be created in database.
	 * @throws DbOperationFailed
	 */
	
	WorkItemStruct createWorkItem(WorkItemStruct workItemStruct) throws DbOperationFailed;

	// Creates the work item together with its owners and roles.
	public void createWorkItem(WorkItemStruct workItemStruct, String[] owners, String[] roles) throws DbOperationFailed;

	/**
	 * Retrieves the states of all work items for a given process.
	 * 
	 * @param processInstanceId
	 *            identifier of the process.
	 * @param pdIds
	 * @throws DbOperationFailed
	 * @return an array of integers{@link com.belnonex.iflow.dbadapter.DbConstants
	 *         DBConstants.WI_xxx_STATE} corresponding to each work item of the
	 *         process.
	 */
	
	int[] getProcessWorkItemStates(long processInstanceId, String[] pdIds) throws DbOperationFailed;
	
	/**
	 * Retrieves the states of all work items for a given activity instance.
	 * 
	 * @param activityInstanceId
	 *            identifier of the instance of activity.
	 * @throws DbOperationFailed
	 * @return an array of integers{@link com.belnonex.iflow.dbadapter.DbConstants
	 *         DBConstants.WI_xxx_STATE} corresponding to each work item of the
	 *         activity.
	 */
	
	int[] getActivityWorkItemStates(long activityInstanceId) throws DbOperationFailed;
	
	/**
	 * Retrieves the of a work item for a given process.
	 * 
	 * @param processInstanceId
	 *            identifier of the process.
	 * @param pdIdStr
	 * @throws DbOperationFailed
	 */
	
	WorkItemStruct getWorkItem(long processInstanceId, String pdIdStr) throws DbOperationFailed;
	
	/**
	 * Retrieves the work item for a given work item identifier.
	 * 
	 * @param workItemId
	 *            identifier of the workItem required.
	 * @throws DbOperationFailed
	 */
	
	WorkItemStruct getWorkItemWIId(long workItemId) throws DbOperationFailed;
	
	/**
	 * Gets the work item struct for completed work item based on work item
	 * identifier.
	 * 
	 * @param workItemId
	 * @return <code>WorkItemStruct</code>
	 * @throws DbOperationFailed
	 */
	
	WorkItemStruct getCompletedWorkItemWIId(long workItemId) throws DbOperationFailed;
	
	/**
	 * Updates the work item struct.
	 * 
	 * @param workItem
	 *            <code>WorkItemStruct</code> to be updated in database.
	 * @throws DbOperationFailed
	 */
	
	void updateWorkItem(WorkItemStruct workItem) throws DbOperationFailed;
	
	/**
	 * Gets the work item ids for activity instance.
	 * 
	 * @param activityInstanceId
	 *            id of the activity for which the work item identifiers are
	 *            required.
	 * @throws DbOperationFailed
	 * @return list of work item identifiers for the activity ordered by
	 *         priority in queue.
	 */

	long[] getActivityWorkItemIds(long activityInstanceId) throws DbOperationFailed;
	
	/**
	 * Retrieves the work items for actvity instance.
	 * 
	 * @param activityInstanceId
	 * @return WorkItemStruct[]
	 * @throws DbOperationFailed
	 */
	WorkItemStruct[] getActivityWorkItems(long activityInstanceId) throws DbOperationFailed; 

 	/**
	 * Retrieves the state of work item for a given id.
	 * 
	 * @param workItemId
	 *            identifier of the work item.
	 * @throws DbOperationFailed
	 * @return a state (finally one of the work item states list given below)
	 *         each work item of the activity. DBConstants.WI_xxx_STATE.
	 */
	
	int getWorkItemState(long workItemId) throws DbOperationFailed;
	
	/**
	 * Retrieves the work items for a given process using given state.
	 * 
	 * @param processInstanceId
	 *            identifier of the process.
	 * @param pdId
	 * @param workItemStates
	 *            state of the work item.
	 * @throws DbOperationFailed
	 * @return Collection of work items.
	 */

	WorkItemStruct[] getAgentWorkItems(long processInstanceId, String pdId, int[] workItemStates) throws DbOperationFailed;

	/**
	 * Set the state of all activity instance workitems corresponding to the
	 * activity instance identified by activityInstanceId.
	 * 
	 * @param activityInstanceId
	 *            identifier of the activity instance
	 * @param curState
	 *            current state
	 * @param newState
	 *            new state to be assigned
	 * @throws DbOperationFailed
	 */

	void setActivityWIStates(long activityInstanceId, int curState, int newState) throws DbOperationFailed;
	
	/**
	 * Set the state of an activity instance work item identified by wiId.
	 * @param workItemId 
	 *            identifier of the work item
	 * @param newState 
	 *            new state of the work item
	 * @throws DbOperationFailed
	 */
	void setWorkItemState(long workItemId, int newState) throws DbOperationFailed;

	/**
	 * Deletes all work items for a given activity instance.
	 * 
	 * @param activityInstId
	 *            identifier of the activity instance.
	 * @throws DbOperationFailed
	 */
	
	void deleteActivityWorkItems(long activityInstId) throws DbOperationFailed;
	
	
	
	
	/**
	 * Deletes all the user profile based on their id and tenantId.
	 * 
	 * @param userId
	 *            user id for which the profile should be removed.
	 * @param tenantId
	 *            tenant id for whom the profile of the user should be removed.
	 * @throws DbOperationFailed
	 */
	
	void deleteUserProfile(String userId, long tenantId) throws DbOperationFailed;
	
	/**
	 * Retrieves the user profile for a given user name.
	 * 
	 * @param userId
	 *            user name for whom the profile should be retrieved.
	 * @param tenantId
	 *            tenant id for whom the profile of the agent should be
	 *            retrieved.
	 * @return <code>UserProfileStruct</code>
	 * @throws DbOperationFailed
	 */
	UserProfileStruct getUserProfile(String userId, long tenantId) throws DbOperationFailed;
	
	/**
	 * Creates the user profile in database.
	 * 
	 * @param userProfileStruct
	 *            <code>UserProfileStruct</code> to be created in database.
	 * @throws DbOperationFailed
	 */
	
	void createUserProfile(UserProfileStruct userProfileStruct) throws DbOperationFailed;
	
	/**
	 * Updates the user profile in the database.
	 * 
	 * @param userProfileStruct
	 *            <code>UserProfileStruct</code> to be updated in database.
	 * @throws DbOperationFailed
	 */
	
	void updateUserProfile(UserProfileStruct userProfileStruct) throws DbOperationFailed;

	/**
	 * Creates the timerinstance in database.
	 * 
	 * @param timerInstanceStruct
	 *            <code>TimerInstanceStruct</code> to be created in database.
	 * @throws DbOperationFailed
	 */
	void createTimerInstance(TimerInstanceStruct timerInstanceStruct) throws DbOperationFailed;
	
	/**
	 * Updates the timerinstance in the database.
	 * 
	 * @param timerInstanceStruct
	 *            <code>TimerInstanceStruct</code> to be updated in database.
	 * @throws DbOperationFailed
	 */
	void updateTimerInstance(TimerInstanceStruct timerInstanceStruct) throws DbOperationFailed;
	
	/**
	 * Remove the timerinstance from the database for a given identifier.
	 * 
	 * @param timerInstanceId
	 *            identifier of the timer instance.
	 * @throws DbOperationFailed
	 */
	void deleteTimerInstance(long timerInstanceId) throws DbOperationFailed;
	
	/**
	 * Retrives the timerinstance for a given identifier from the database
	 * 
	 * @param timerInstanceId
	 *            identifier of the timer instance.
	 * @return <code>TimerInstanceStruct</code>
	 * @throws DbOperationFailed
	 */
	TimerInstanceStruct getTimerInstance(long timerInstanceId) throws DbOperationFailed;
	
	/**
	 * Adds the timerdefinition in database.
	 * 
	 * @param processTimerDefinitionStruct
	 *            <code>ProcessTimerDefinitionStruct</code>
	 * @throws DbOperationFailed
	 */
	
	void createProcessTimerDefinition(ProcessTimerDefinitionStruct processTimerDefinitionStruct)
		throws DbOperationFailed;
	
	/**
	 * Retrieves the timerdefinition for a given process identifier.
	 * 
	 * @param processDefinitionId
	 *            process identifier.
	 * @return <code>ProcessTimerDefinitionStruct</code>
	 * @throws DbOperationFailed
	 */
	ProcessTimerDefinitionStruct getProcessTimerDefinition(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Deletes the timerdefinition for a given process identifier.
	 * 
	 * @param processDefinitionId
	 *            process identifier.
	 * @throws DbOperationFailed
	 */
	
	void deleteAllProcessTimerDefinitions(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Retrieves the activity timerdefinition for a given activity identifier.
	 * 
	 * @param activityDefinitionId
	 *            identifier of the activity.
	 * @return <code>ActivityTimerDefinitionStruct</code>
	 * @throws DbOperationFailed
	 */
	ActivityTimerDefinitionStruct getActivityTimerDefinition(long activityDefinitionId)
		throws DbOperationFailed;
	
	/**
	 * Creates the dataset definition values.
	 * 
	 * @param processDefinitionId
	 *            process definition identifier.
	 * @param values
	 *            dataset values.
	 * @throws DbOperationFailed
	 */ 
	
	void createDataSetDefinitionValues(long processDefinitionId, String values) throws DbOperationFailed;
	
	/**
	 * Updates the dataset definition values.
	 * 
	 * @param processDefinitionId
	 *            process definition identifier.
	 * @param values
	 *            dataset values.
	 * @throws DbOperationFailed
	 */
	void updateDataSetDefinitionValues(long processDefinitionId, String values) throws DbOperationFailed;
	
	/**
	 * Retrieves the dataset definition values for a given process identifier.
	 * 
	 * @param processDefinitionId
	 *            process identifier.
	 * @return String nameed parameters.
	 * @throws DbOperationFailed
	 */
	String getDataSetDefinitionValues(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Retrieves the ProcessDefinitionStruct based on processDefinitionName
	 * majorVerion and minorVersion.
	 * 
	 * @param processDefinitionName
	 *            processDefinitionName is processDefinition identifier.
	 * @param processDefinitionMajorVersion
	 *            processDefinition major version.
	 * @param processDefinitionMinorVersion
	 *            processDefinition minor version.
	 * @return ProcessDefinitionStruct
	 * @throws DbOperationFailed
	 */
	ProcessDefinitionStruct getProcessDefinitionForVersion(String processDefinitionName,
		int processDefinitionMajorVersion, int processDefinitionMinorVersion, long tenantId)
		throws DbOperationFailed;
	
	/**
	 * Creates the process definition version.
	 * 
	 * @param procDefVerStruct
	 *            <code>ProcessDefinitionVersionStruct</code> to be created in
	 *            database.
	 * @throws DbOperationFailed
	 */
	
	long createProcessDefinitionVersion(ProcessDefinitionVersionStruct procDefVerStruct, String worstationName) throws DbOperationFailed;
	
	/**
	 * Retrieves the state and version information for a process definition.
	 * 
	 * @param processDefinitionName
	 *            name of the process definition to be retrieved.
	 * @return <code>ProcessDefinitionVersionStruct</code>
	 * @throws DbOperationFailed
	 */
	ProcessDefinitionVersionStruct getProcessDefinitionVersionStruct(String processDefinitionName, long tenantId)
		throws DbOperationFailed;
	
	/**
	 * Retrieves the process definition history record.
	 * 
	 * @param processDefinitionName
	 *            name of the process definition to be retrieved.
	 * @return history of procDefId
	 * @throws DbOperationFailed
	 */
	ProcDefVersionHistoryStruct[] getProcDefVersionHistory(String processDefinitionName, long tenantId)
		throws DbOperationFailed;
	
	/**
	 * Returns objects live instance count.
	 * 
	 * @return int
	 * @throws DbOperationFailed
	 */
	int getActiveProcessCount(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Returns all closed process instance ids for a given process definition
	 * identifier.
	 * 
	 * @param processDefinitionId
	 *            identifier of the process definition.
	 * @return long[]
	 * @throws DbOperationFailed
	 */
	long[] getClosedProcessInstanceIds(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Retrieves the Maximun identifier for the given type.
	 * 
	 * @param objectType
	 *            type of the object like processDefinitionId,
	 *            activityDefinitionId .. etc as in DbConstants.
	 * @return long
	 * @throws DbOperationFailed
	 */
	long getMaxId(DbObjectTypeEnum objectType, short tenantId) throws DbOperationFailed;
	
	/**
	 * Returns the timers that were created for activity instance. If timer does
	 * not have any responsible,this is not selected.
	 * 
	 * @param activityInstanceId
	 *            identifier of the activity for which the timers need to be
	 *            retrieved.
	 * @return TimerInstanceStruct[]
	 * @throws DbOperationFailed
	 */
	
	TimerInstanceStruct[] getTimerInstanceForActInst(long activityInstanceId) throws DbOperationFailed;
	
	/**
	 * Returns the timers that were created for process instance.
	 * 
	 * @param processInstanceId
	 *            identifier of the process instance for which the timers need
	 *            to be retrieved.
	 * @return TimerInstanceStruct[]
	 * @throws DbOperationFailed
	 */
	TimerInstanceStruct[] getTimerInstanceForProcInst(long processInstanceId) throws DbOperationFailed;
	
	/**
	 * Creates the element lock in database.
	 * 
	 * @param elementLockStruct
	 *            <code>ElementLockStruct</code> to be created in database.
	 * @throws DbOperationFailed
	 */
	
	void createElementLock(ElementLockStruct elementLockStruct, String tenantId) throws DbOperationFailed;
	
	/**
	 * Delete the lock of record in database.
	 * 
	 * @param elementId
	 *            elementId of the object to lock.
	 * @param elementType
	 *            Element type that to lock.
	 * @param lockType
	 *            record where locktype should be removed.
	 * @throws DbOperationFailed
	 */
	
	void deleteElementLock(long elementId, long elementType, long lockType)
		throws DbOperationFailed;
		
	/**
	 * Retrieves the element lock struct based on elementId and the type of
	 * lock.
	 * 
	 * @param elementId
	 *            elementId of the object to be locked.
	 * @param lockType
	 *            type of lock that needs to be enforced.
	 * @return <code>ElementLockStruct</code>
	 * @throws DbOperationFailed
	 */

	ElementLockStruct getElementLock(long elementId, long lockType) throws DbOperationFailed;

	/**
	 * Retrieves all lock struct based on lockType
	 * 
	 * @param lockType
	 *            type of lock that needs to be enforced.
	 * @return <code>ElementLockStruct[]</code>
	 * @throws DbOperationFailed
	 */

	ElementLockStruct[] getAllElementLockForType(long lockType) throws DbOperationFailed;

	/**
	 * Retrieves the element locking id based on elementId and the type of
	 * lock with "for update" option to ensure another transaction doesn't read
	 * this record until the current transaction completes.
	 * 
	 * @param es
	 *            element lock holding the elementId and the type of lock.
	 * @return element locking id
	 * @throws DbOperationFailed
	 */

	long getElementLockingIdForUpdate(ElementLockStruct es)	throws DbOperationFailed;

	/**
	 * Updates the element lock against a entry specified by elementId and the
	 * type of lock.
	 * 
	 * @param es
	 *            elementId of the object to be locked.
	 * @throws DbOperationFailed
	 */
	void updateElementLock(ElementLockStruct es) throws DbOperationFailed;

	/**
	 * Updates the cached value for a given cache name and object identifier.
	 * 
	 * @param cacheName
	 *            name of the cache.
	 * @param objectId
	 *            object identifier.
	 * @param value
	 *            serializable object.
	 * @throws DbOperationFailed
	 */
	void updateCachedValue(String cacheName, long objectId, byte[] value) throws DbOperationFailed;

	/**
	 * Adds the cached value for a given cache name and object identifier.
	 * 
	 * @param cacheName
	 *            name of the cache.
	 * @param objectId
	 *            object identifier.
	 * @param value
	 *            serializable object.
	 * @throws DbOperationFailed
	 */
	
	void addCachedValue(String cacheName, long objectId, byte[] value) throws DbOperationFailed;
	
	/**
	 * Deletes the cached value for a given cache name and object identifier.
	 * 
	 * @param cacheName
	 *            name of the cache.
	 * @param objectId
	 *            object identifier.
	 * @throws DbOperationFailed
	 */
	void deleteCachedValue(String cacheName, long objectId) throws DbOperationFailed;
	
	/**
	 * Close the database connection.
	 * 
	 * @throws DbOperationFailed
	 */
	
	void closeConnection() throws DbOperationFailed;
	
	/**
	 * Get the hash table of name value pairs of all cache data.
	 * 
	 * @param cacheName
	 *            name of the cache.
	 * @param objectId
	 *            object identifier.
	 * @return Hashtable
	 * @throws DbOperationFailed
	 */
	
	Hashtable getAllCachedValue(String cacheName, long objectId) throws DbOperationFailed;
	
	/**
	 * Get the serialized object for a given cache name and object identifier.
	 * 
	 * @param cacheName
	 *            name of the cache.
	 * @param objectId
	 *            object identifier.
	 * @return byte[]
	 * @throws DbOperationFailed
	 */
	byte[] getCachedValue(String cacheName, long objectId) throws DbOperationFailed;
	
	/**
	 * Remove the serializable object for a given cache name and object
	 * identifier.
	 * 
	 * @param cacheName
	 *            name of the cache.
	 * @param objectId
	 *            object identifier.
	 * @throws DbOperationFailed
	 */
	void removeCachedValue(String cacheName, long objectId) throws DbOperationFailed;
	
	/**
	 * Takes a process instance id; the result covers choice arrow instances only.
	 */
	ArrowInstanceStruct[] getChoiceArrowInstances(long processInstanceId) throws DbOperationFailed;

	/**
	 * The same (workItemId, NameValueStruct[]) shape as updateUdaValues and deleteUdaValues.
	 */
	void createUdaValues(long workItemId, NameValueStruct[] uda) throws DbOperationFailed;

	/**
	 * Counterpart of createUdaValues for entries that already exist.
	 */
	void updateUdaValues(long workItemId, NameValueStruct[] uda) throws DbOperationFailed;

	/**
	 * Removes by process definition, not by activity definition id.
	 */
	void deleteAllActivityDefinitions(long processDefinitionId) throws DbOperationFailed;

	/**
	 * Removes by process definition, like deleteAllActivityDefinitions.
	 */
	void deleteAllArrowDefinitions(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * The only method here that declares no checked exception. It returns a raw JDBC Connection,
	 * alongside closeConnection() on this interface.
	 */
	Connection getConnection();
	
	/**
	 * sesState is an array of states to match, while state is a separate single int value.
	 */
	HistoryStruct[] getHistoryByState(int[] sesState, int state) throws DbOperationFailed;
	
	/**
	 * Same as getHistoryByState with a long tenantId inserted between the two state arguments, so
	 * the argument order differs between the two.
	 */
	HistoryStruct[] getHistoryByStateForTenant(int[] sesState, long tenantId, int state) throws DbOperationFailed;
	
	/**
	 * Takes a state array and an int stamp; the stamp is an int here, while createActiveUser takes
	 * a long stamp.
	 */
	TimerInstanceStruct[] getTimerInstanceByState(int[] sesState, int stamp) throws DbOperationFailed;
	
	
	/**
	 * Takes the whole ProcessInstanceStruct rather than an id and returns an int sequence value.
	 */
	int getPiSequenceForUpdate(ProcessInstanceStruct processInstance) throws DbOperationFailed;
	
	/**
	 * userId is a long here, whereas most other methods take the user id as a String.
	 */
	HistoryStruct[] getUnhandledProcessHistory(long userId, int[] states) throws DbOperationFailed;
	
	/**
	 * Returns a raw Vector, so the element type is not fixed by this signature and callers must
	 * cast.
	 */
	Vector getUniquePiidFromHistory(int[] states) throws DbOperationFailed;

	/**
	 * The sequence is named by string and scoped to a tenant; the result is an int, not a long.
	 */
	int getSequence(String seqName, long tenantId) throws DbOperationFailed;

	/**
	 * Declares RemoteException, unlike getAllProcessDefinitionIdsForAppId.
	 */
	long[] getAllProcessDefinitionIds() throws RemoteException, DbOperationFailed;
	
	/**
	 * The per-application form of getAllProcessDefinitionIds, declaring only DbOperationFailed.
	 */
	long[] getAllProcessDefinitionIdsForAppId(long appId) throws DbOperationFailed;
	
	/**
	 * Keyed by server node name; eventData is passed as a String, not bytes.
	 */
	void updateUnhandledEnactEvents(String serverNode, String eventData)
			throws DbOperationFailed;
	
	/**
	 * Same shape as updateUnhandledEnactEvents, but for timer events.
	 */
	void updateUnhandledTimerEvents(String serverNode, String eventData)
			throws DbOperationFailed;
	
	/**
	 * Existence check by id that returns a boolean and does not need a struct to be read.
	 */
	boolean isProcessDefinitionExists(long processDefinitionId) throws DbOperationFailed;
	
	/**
	 * Existence check for a process instance by id.
	 */
	boolean isProcessInstanceExists(long processInstanceId) throws DbOperationFailed;
	
	/**
	 * Keyed by process instance id.
	 */
	boolean isPlanArchived(long processInstanceId) throws DbOperationFailed;
	
	/**
	 * userId is a long here, as in getUnhandledProcessHistory. The int result is returned instead
	 * of void.
	 */
	public int deleteUserElementLocks(long userId)throws DbOperationFailed;

	/**
	 * Clears by server node name rather than by element; the int result is returned instead of
	 * void.
	 */
	public int clearElementLockForServerNode(String serverNode) throws DbOperationFailed;
	
	/**
	 * The table is named by a String argument; the result is raw bytes for the caller to
	 * interpret.
	 */
	byte[] getObjectWithRowLock(String tableName, long objectId) throws DbOperationFailed;
	
	/**
	 * Counterpart of createArchivedProcessDefinition, keyed by process definition id.
	 */
	void deleteArchivedProcessDefinition(long processDefinitionId)throws DbOperationFailed;
	
	/**
	 * Counterpart of createArchivedProcessInstance, keyed by process instance id.
	 */
	void deleteArchivedProcessInstance(long processInstanceId)throws DbOperationFailed;
	
	/**
	 * Overload without a tenant id.
	 */
	IBPMPropStruct[] getIBPMProperties() throws DbOperationFailed;
	
	/**
	 * Tenant-scoped overload of getIBPMProperties.
	 */
	IBPMPropStruct[] getIBPMProperties(long tenantId) throws DbOperationFailed;

	/**
	 * Takes java.util.Properties, which extends Hashtable, so null keys or values cannot be passed
	 * in it.
	 */
	void updateIBPMProperties(long tenantId, Properties ibpmProperties) throws DbOperationFailed;
	
	/**
	 * Group operations address groups by name plus tenantId, except createGroup and updateGroup,
	 * which take a GroupStruct.
	 */
	void createGroup(GroupStruct group) throws DbOperationFailed;
	
	/**
	 * Same as the three-argument getGroup without the withMapping flag.
	 */
	GroupStruct getGroup(String groupName, long tenantId) throws DbOperationFailed;
	
	/**
	 * Lets a caller check for a mapping by group name and tenant without loading the group.
	 */
	boolean hasMapping(String groupName, long tenantId) throws DbOperationFailed;
	
	/**
	 * The withMapping flag selects whether mapping data is loaded with the group.
	 */
	GroupStruct getGroup(String groupName, long tenantId, boolean withMapping) throws DbOperationFailed;
	
	/**
	 * Takes the whole struct; the group to update is taken from it.
	 */
	void updateGroup(GroupStruct group) throws DbOperationFailed;
	
	/**
	 * Keyed by group name and tenant, like getGroup.
	 */
	void deleteGroup(String groupName, long tenantId) throws DbOperationFailed;
	
	/**
	 * User operations address users by userId plus tenantId, except createUser and updatePassword,
	 * which take a UserStruct.
	 */
	void createUser(UserStruct user) throws DbOperationFailed;
	
	/**
	 * The new password is passed apart from the UserStruct, so the struct and the new value can
	 * differ.
	 */
	void updatePassword(UserStruct user, String newPassword) throws DbOperationFailed;
	
	/**
	 * Same as the three-argument getUser without the withMapping flag.
	 */
	UserStruct getUser(String userId, long tenantId) throws DbOperationFailed;
	
	/**
	 * The withMapping flag plays the same role as in getGroup.
	 */
	UserStruct getUser(String userId, long tenantId, boolean withMapping) throws DbOperationFailed;
	
	/**
	 * Keyed by user id and tenant, like getUser.
	 */
	void deleteUser(String userId, long tenantId) throws DbOperationFailed;
	
	/**
	 * Local groups only and tenant-scoped; getNonLocalGroups takes no tenant id.
	 */
	GroupStruct[] getAllLocalGroups(long tenantId) throws DbOperationFailed;
	
	/**
	 * Returns all users of one tenant.
	 */
	UserStruct[] getAllUsers(long tenantId) throws DbOperationFailed;
	
	/**
	 * Nests one group in another; the parent group is named first.
	 */
	void addGroupToGroup(String parentGroupName, String groupName, long tenantId) throws DbOperationFailed;
	
	/**
	 * Reverse of addGroupToGroup, with the same argument order.
	 */
	void removeGroupFromGroup(String parentGroupName, String groupName, long tenantId) throws DbOperationFailed;
	
	/**
	 * The group name comes before the user id.
	 */
	void addUserToGroup(String groupName, String userId, long tenantId) throws DbOperationFailed;
	
	/**
	 * Reverse of addUserToGroup, with the same argument order.
	 */
	void removeUserFromGroup(String groupName, String userId, long tenantId) throws DbOperationFailed;
	
	/**
	 * The recursive form of getUsersForGroup.
	 */
	UserStruct[] getRecursiveUsersForGroup(String groupName, long tenantId) throws DbOperationFailed;
	
	/**
	 * The recursive form of getSubGroups.
	 */
	GroupStruct[] getRecursiveSubGroups(String groupName, long tenantId) throws DbOperationFailed;

	/**
	 * Not tenant-scoped; getAllApplicationsForTenant is the tenant-scoped form.
	 */
	WorkflowApplicationStruct[] getAllApplications() throws DbOperationFailed;
	
	/**
	 * Takes the whole WorkflowApplicationStruct.
	 */
	void createApplication(WorkflowApplicationStruct appStruct) throws DbOperationFailed;
	
	/**
	 * The state is an int code; getApplicationState reads it back.
	 */
	void updateApplicationState(long appId, int state) throws DbOperationFailed;
	
	/**
	 * Keyed by application id.
	 */
	void deleteApplication(long appId) throws DbOperationFailed;
	
	/**
	 * Reads the int written by updateApplicationState.
	 */
	int getApplicationState(long appId) throws DbOperationFailed;
	
	/**
	 * Returns the groups that contain the user within one tenant.
	 */
	GroupStruct[] getGroupsForUser(String userId, long tenantId) throws DbOperationFailed;
	
	/**
	 * The direct form; getRecursiveUsersForGroup is the recursive one.
	 */
	UserStruct[] getUsersForGroup(String groupName, long tenantId) throws DbOperationFailed;
	
	/**
	 * The direct form; getRecursiveSubGroups is the recursive one.
	 */
	GroupStruct[] getSubGroups(String groupName, long tenantId) throws DbOperationFailed;
	
	/**
	 * Takes no tenant id, unlike getAllLocalGroups.
	 */
	GroupStruct[] getNonLocalGroups() throws DbOperationFailed;
	
	/**
	 * Takes one url and returns an array of urls.
	 */
	String[] getNamingProviderUrls(String url) throws DbOperationFailed;
	
	/**
	 * One error code is recorded for every server node in the array.
	 */
	void createApplicationNodeError(long appId, String[] serverNodes, int errorCode) throws DbOperationFailed;
	
	/**
	 * Takes both a single serverNode and an allServerNodes flag, and returns an int.
	 */
	int deleteApplicationNodeError(long appId, String serverNode, boolean allServerNodes) throws DbOperationFailed;
	
	/**
	 * The cluster value is passed as raw bytes and the stamp as a long.
	 */
	void createActiveUser(long tenantId, byte[] cluster, String localName, long stamp) throws DbOperationFailed;
	
	/**
	 * Keyed by server node name only.
	 */
	void deleteActiveUserForServerNode(String serverNode) throws DbOperationFailed;
	
	/**
	 * The parameter is an array of process definition ids despite its singular name. It returns a
	 * raw Map, so callers must cast.
	 */
	Map getUDADataForAllProcessInstances(long[] processDefinitionId, long state) throws DbOperationFailed;
	
	/**
	 * The owner-restricted form of getUDADataForAllProcessInstances; state is a long here.
	 */
	Map getUDADataForProcessInstancesForOwner(long[] processDefinitionIds, String userId, long state) throws DbOperationFailed;
	
	/**
	 * Takes many work item ids at once plus a lock type, and returns a raw Map.
	 */
	Map getChoicesForWorkItems(long[] workItemIds, long lockType) throws DbOperationFailed;
	
	/**
	 * Takes an int node count and returns server node names as Strings.
	 */
	String[] applicationNodeErrorExists(long appId, int nodes) throws DbOperationFailed;

	/**
	 * Applies one priority to the work items of an activity instance.
	 */
	void updateWorkitemPriorityForActivityInstance(long activityInstanceId, int priority) throws DbOperationFailed;

	/**
	 * The date is returned as a long.
	 */
	long getOldestAnalyticEventMessageStoredDate() throws DbOperationFailed;
	
	/**
	 * Takes the whole AnalyticEventMessageStruct.
	 */
	void createAnalyticEventMessage(AnalyticEventMessageStruct msgStruct) throws DbOperationFailed;

	
	/**
	 * Takes the whole CommentStruct; deleteComment takes the same struct.
	 */
	void createComment(CommentStruct comment) throws DbOperationFailed;
	/**
	 * Has the same signature as getAllComments, so only the name selects which set is returned.
	 */
	CommentStruct[] getComments (long processInstanceId) throws DbOperationFailed;
	/**
	 * Deletes by struct, not by an id.
	 */
	void deleteComment (CommentStruct comment) throws DbOperationFailed;
	/**
	 * Same signature as getComments; only the name tells the two apart.
	 */
	CommentStruct[] getAllComments (long processInstanceId) throws DbOperationFailed;

	/**
	 * Get IBPM property for a given property name and tenant identifer
	 * 
	 * @param tenantId
	 * @param propName
	 * @return
	 * @throws DbOperationFailed
	 */
	public String getIBPMProperty(long tenantId, String propName) throws DbOperationFailed;

	/**
	 * Writes one property by name for a tenant; createIBPMProperty takes an array of structs
	 * instead.
	 */
	public void updateIBPMProperty(long tenantId, String propertyName, String propertyValue) throws DbOperationFailed;

	/**
	 * The user profile cache works on UsersProfileStruct, not the UserProfileStruct used by
	 * createUserProfile.
	 */
	void createUserProfileCache(UsersProfileStruct usersProfileStruct) throws DbOperationFailed;
	/**
	 * Takes the same struct type as createUserProfileCache.
	 */
	void updateUserProfileCache(UsersProfileStruct usersProfileStruct) throws DbOperationFailed;
	/**
	 * Removes the cache entries of a whole tenant; deleteUserProfileCache removes one user's
	 * entry.
	 */
	void deleteUserProfileCacheForTenant(long tenantId) throws DbOperationFailed;
	/**
	 * The tenant id comes before the user id here, the reverse of deleteUserProfile.
	 */
	void deleteUserProfileCache(long tenantId, String userId) throws DbOperationFailed;
	/**
	 * Same argument order as deleteUserProfileCache.
	 */
	UsersProfileStruct getUserProfileCache(long tenantId, String userId) throws DbOperationFailed;
	/**
	 * Reads every value of one attribute for one user, so the result is an array.
	 */
	String[] getAttributeValuesFormUserProfileCache(long tenantId, String userId, String attributeName) throws DbOperationFailed;
	/**
	 * Reverse lookup: the user ids whose attribute has the given value.
	 */
	String[] findUsersFormUserProfileCache(long tenantId, String attributeName, String attributeValue) throws DbOperationFailed;

	/**
	 * The overload that looks a tenant up by name.
	 */
	TenantStruct getTenant(String tenantName) throws DbOperationFailed;
	/**
	 * The overload that looks a tenant up by id.
	 */
	TenantStruct getTenant(long tenantId) throws DbOperationFailed;
	/**
	 * The unfiltered list; getAllActiveTenants is the filtered one.
	 */
	TenantStruct[] getAllTenants() throws DbOperationFailed;
	/**
	 * The filtered form of getAllTenants.
	 */
	TenantStruct[] getAllActiveTenants() throws DbOperationFailed;
	/**
	 * Takes the whole TenantStruct.
	 */
	void createTenant(TenantStruct tenantStruct) throws DbOperationFailed;

	/**
	 * Maps one tenant id to another long id.
	 */
	long getTenantIdForApplications(long tenantId) throws DbOperationFailed;

	/**
	 * Creates several properties in one call.
	 */
	void createIBPMProperty(IBPMPropStruct[] ibpmProperties)throws DbOperationFailed;
	
	/**
	 * Keyed by tenant id only.
	 */
	void deleteTenant(long tenantId) throws DbOperationFailed;
	/**
	 * Takes the whole struct, like updateTenantState; only the name tells the two apart.
	 */
	void updateTenant(TenantStruct tenantStruct) throws DbOperationFailed;
	/**
	 * Same argument type as updateTenant.
	 */
	void updateTenantState(TenantStruct tenantStruct) throws DbOperationFailed;

	/**
	 * Looks up by application name and tenant and returns a long id.
	 */
	long getApplicationContainerId(String applicationName, long tenantId) throws DbOperationFailed;
	/**
	 * Same key as getApplicationContainerId but returns the whole struct.
	 */
	WorkflowApplicationStruct getWFApplicationStruct(String applicationName, long tenantId) throws DbOperationFailed;
	/**
	 * Same key as getWFApplicationStruct, but the name is matched without regard to case.
	 */
	WorkflowApplicationStruct getWFApplicationStructCaseInsensitive(String applicationName, long tenantId) throws DbOperationFailed;
	
	/**
	 * The tenant-scoped form of getAllApplications.
	 */
	WorkflowApplicationStruct[] getAllApplicationsForTenant(long tenantId) throws DbOperationFailed;
	
	/**
	 * Takes a single int state, not an array as in getAgentWorkItems.
	 */
	public void deleteWorkItems(long tenantId, int workItemStates)throws DbOperationFailed;
	
	/**
	 * Same state argument as deleteWorkItems, but scoped to one process instance.
	 */
	public void deleteWorkItemsForProcessInstance(long processInstanceId, int workItemStates)throws DbOperationFailed;

	/**
	 * The isAdmin flag is passed in with the team and responsibles arguments.
	 */
	public WorkStatusStruct[] getTeamWorkStatus(long tenantId, long appInstanceId, String userId, String[] responsibles, long teamId, String teamCaptainId, boolean isAdmin)throws DbOperationFailed;

	/**
	 * Changes only the name of the application.
	 */
	void updateApplicationName(long appId, String appName) throws DbOperationFailed;

	/**
	 * Changes only the owner of the application.
	 */
	void updateApplicationOwner(long appId, String appOwner) throws DbOperationFailed;

	/**
	 * The instance-level counterpart of getAllProcessDefinitionIdsForAppId.
	 */
	long[] getAllProcessInstanceIdsForAppId(long appId) throws DbOperationFailed;

	/**
	 * Maps an application container id to one process definition id.
	 */
	long getSystemProcDefIdByAppContainerId(long appcontainerId) throws DbOperationFailed;
	
	/**
	 * Takes the whole ProcessInstanceStruct rather than an id.
	 */
	ArrowInstanceStruct[] getAdditionalArrowInstances(ProcessInstanceStruct processInstance) throws DbOperationFailed;
	
	/**
	 * Takes the whole ProcessInstanceStruct, like getAdditionalArrowInstances.
	 */
	ActivityInstanceStruct[] getAdditionalDynamicActivities(ProcessInstanceStruct processInstance) throws DbOperationFailed;

	/**
	 * Applies one name to the work items of an activity instance.
	 */
	void updateWorkitemNameForActivity(long activityInstanceId, String workItemName)throws DbOperationFailed;

	/**
	 * Takes the whole EmailMessageStruct; isMessageExists takes the same type.
	 */
	void createEmailMessage(EmailMessageStruct emailMessageStruct) throws DbOperationFailed;
	
	/**
	 * Checks by struct, not by an id.
	 */
	boolean isMessageExists(EmailMessageStruct messageStruct) throws DbOperationFailed;
	
	/**
	 * Keyed by a process instance id and a second id.
	 */
	void deleteEmailMessages(long procInstId, long comId) throws DbOperationFailed;

	// Application-based timer operations
	void createApplicationTimerInstances(TimerInstanceStruct[] timerInstanceStructs)throws DbOperationFailed;
	/**
	 * Not scoped to an application; getAppTimerInstanceByStateForApp adds that scope.
	 */
	TimerInstanceStruct[] getAppTimerInstanceByState(int[] states) throws DbOperationFailed;
	/**
	 * Same state filter as getAppTimerInstanceByState, restricted to one application instance.
	 */
	TimerInstanceStruct[] getAppTimerInstanceByStateForApp(int[] states, long appInstanceId) throws DbOperationFailed;
	/**
	 * The application-timer counterpart of getTimerInstance.
	 */
	TimerInstanceStruct getAppTimerInstance(long timerInstanceId) throws DbOperationFailed;
	/**
	 * The single-struct form of updateApplicationTimerInstances.
	 */
	void updateApplicationTimerInstance(TimerInstanceStruct timerInstanceStruct)throws DbOperationFailed;
	/**
	 * The batch form of updateApplicationTimerInstance.
	 */
	void updateApplicationTimerInstances(TimerInstanceStruct[] timerInstanceStructs)throws DbOperationFailed;
	/**
	 * The process instance id is passed as a String here, not a long, together with the old owner.
	 */
	void updateUnhandledAppTimerInstances(String procInstId, String oldOwner)throws DbOperationFailed;
	/**
	 * The application-timer counterpart of deleteTimerInstance.
	 */
	void deleteAppTimerInstance(long timerInstanceId) throws DbOperationFailed;
	
	/**
	 * Removes the timer instances of one application instance.
	 */
	public void deleteAppTimerInstancesForApp(long appInstanceId) throws DbOperationFailed;

}
