package com.belnonex.iflow.dbadapteree.impl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.impl.DbActivityDefinition;
import com.belnonex.iflow.dbadapter.impl.DbActivityInstance;
import com.belnonex.iflow.dbadapter.impl.DbArrowDefinition;
import com.belnonex.iflow.dbadapter.impl.DbArrowInstance;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbProcessDataSet;
import com.belnonex.iflow.dbadapter.impl.DbProcessDataSetDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbWorkItem;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerFactory;
import com.belnonex.iflow.dbadapter.intf.DbService;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Wrapper methods that run database operations on work items, process and activity
 * instances and definitions. A failed SQL operation is passed to handleSQLException
 * together with the attempt count, and the operation is repeated if that returns.
 */
public class DbServiceImpl implements DbService
{
	/**
	 * All trace lines go out at level 2 and are prefixed with the method name. The error text
	 * passed to handleSQLException follows the same name-and-colon form.
	 */
	protected DebugLog dLog = new DebugLog("DbServiceImpl");

    // Use factory components
    private StatementHandlerFactory _stmtHandlerFactory = null;

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteWorkItem(long, java.lang.String)
     */
    public void deleteWorkItem(long activityInstanceId, String responsible)
        throws DbOperationFailed
    {
	    dLog.prn(2, "deleteWorkItem(): Started");
        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        // Unlike the other methods here, this delete is tried once only. Any SQLException is
        // wrapped in DbOperationFailed, logged and thrown without going through
        // handleSQLException, so no retry takes place.
        try
        {
            dbWorkItem.delete(activityInstanceId, responsible);
        }
        catch (SQLException e)
        {
            // 14707 is the same code the other delete methods in this class pass, so a failed
            // delete reports it whichever method was used.
            DbOperationFailed sof = new DbOperationFailed(14707, e);
            dLog.prnEx(sof, "deleteWorkItem: ");
            throw sof;
        }
        // This line is reached only when delete returns normally. A failed delete leaves the
        // method through the throw above.
        dLog.prn(2, "deleteWorkItem(): Completed");
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteWorkItemWIId(long)
     */
    public void deleteWorkItemWIId(long workItemId) throws DbOperationFailed
    {
        dLog.prn(2, "deleteWorkItemWIId(): Started");
        // The work item object and its statement handler are built once, outside the loop. Every
        // retry reuses that same handler instead of asking the factory for a new one.
        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        // This loop has no limit of its own. It ends only by returning after a successful delete
        // or by an exception thrown from handleSQLException. Every retrying method below has the
        // same shape and the same rule.
        while (true)
        {
            try
            {
                dbWorkItem.delete(workItemId);
                dLog.prn(2, "deleteWorkItemWIId(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "deleteWorkItemWIId: ";
                // The count is raised before handleSQLException is called, so the first failure is
                // reported as attempt 1, the second as 2, and so on. The handler always sees the
                // number of failed tries so far, never 0.
                count++;
                handleSQLException(count, message, 14707, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteProcessDataSetDefinition(long)
     */
    public void deleteProcessDataSetDefinition(long definitionId)
        throws DbOperationFailed
    {
        dLog.prn(2, "deleteProcessDataSetDefinition(): Started");
        // This object is created directly with new rather than through DbObjectFactory. It still
        // gets its own statement handler from the factory field, once, before the loop.
        DbProcessDataSetDefinition dbProcessDataSetDef = new DbProcessDataSetDefinition(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbProcessDataSetDef.delete(definitionId);
                dLog.prn(2, "deleteProcessDataSetDefinition(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "deleteProcessDataSetDefinition: ";
                count++;
                handleSQLException(count, message, 14707, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#createArrowInstance(com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct)
     */
    public void createArrowInstance(ArrowInstanceStruct arrowInstance)
        throws DbOperationFailed
    {
        dLog.prn(2, "createArrowInstance(): Started");
        DbArrowInstance dbArrowInst = new DbArrowInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // A retry calls create again with the same struct. Whatever the failed attempt
                // already did in the database is not undone by this method before the next try.
                dbArrowInst.create(arrowInstance);
                dLog.prn(2, "createArrowInstance(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "createArrowInstance: ";
                count++;
                // Create methods pass 14705, reads pass 14708, and updates and state changes pass
                // 10434. A new method should pass the code of its group.
                handleSQLException(count, message, 14705, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcessInstance(long)
     */
    public ProcessInstanceStruct getProcessInstance(long processInstanceId)
        throws DbOperationFailed
    {
        dLog.prn(2, "getProcessInstance(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // The struct from get is returned as it is, so a missing row yields whatever get
                // returns for it.
                ProcessInstanceStruct procInstStruct = dbProcInst.get(processInstanceId);
                dLog.prn(2, "getProcessInstance(): Completed");
                return procInstStruct;
            }
            catch (SQLException ex)
            {
                String message = "getProcessInstance: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcInstIdsForProcDef(long)
     */
    public long[] getProcInstIdsForProcDef(long procDefId) throws DbOperationFailed
    {
        dLog.prn(2, "getProcInstIdsForProcDef(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dLog.prn(2, "getProcInstIdsForProcDef(): Completed");
                return dbProcInst.getIdsForProcDef(procDefId);
            }
            catch (SQLException ex)
            {
                String message = "getProcInstIdsForProcDef: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }

    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcInstIdsForProcDef(long ,int [])
     */
    public long[] getProcInstIdsForProcDef(long procDefId, int[] processStates) throws DbOperationFailed
    {
        dLog.prn(2, "getProcInstIdsForProcDef(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dLog.prn(2, "getProcInstIdsForProcDef(): Completed");
                // processStates is not checked here. It goes to getIdsForProcDef as given, so null
                // or empty arrays are handled, or not, by that method.
                return dbProcInst.getIdsForProcDef(procDefId, processStates);
            }
            catch (SQLException ex)
            {
                String message = "getProcInstIdsForProcDef: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }

    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcInstsForProcDef(long)
     */
    public ProcessInstanceStruct[] getProcInstsForProcDef(long procDefId) throws DbOperationFailed
    {
        dLog.prn(2, "getProcInstsForProcDef(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dLog.prn(2, "getProcInstsForProcDef(): Completed");
                return dbProcInst.getForProcessDefinition(procDefId);
            }
            catch (SQLException ex)
            {
                String message = "getProcInstIdsForProcDef: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcessWorkItemStates(long, java.lang.String[])
     */
    public int[] getProcessWorkItemStates(long processInstanceId,
	    String[] responsible) throws DbOperationFailed
	{
	    dLog.prn(2, "getProcessWorkItemStates(): Started");
        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // The responsible array is passed through unchecked. Null or empty input is left
                // to getProcessWIStates.
                int []statearray= dbWorkItem.getProcessWIStates(processInstanceId, responsible);
	            dLog.prn(2, "getProcessWorkItemStates(): Completed");
                return statearray;
            }
            catch (SQLException ex)
            {
                String message = "getProcessWorkItemStates: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
	}

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getActivityWorkItemStates(long)
     */
    public int[] getActivityWorkItemStates(long activityInstanceId)
			throws DbOperationFailed
	{
	    dLog.prn(2, "getActivityWorkItemStates(): Started");
        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                int []statearray= dbWorkItem.getActivityWIStates(activityInstanceId);
        	    dLog.prn(2, "getActivityWorkItemStates(): Completed");
                return statearray;
            }
            catch (SQLException ex)
            {
                String message = "getActivityWorkItemStates: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
	}

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getWorkItem(long, java.lang.String)
     */
    public WorkItemStruct getWorkItem(long activityInstanceId, String responsible)
        throws DbOperationFailed
    {
	    dLog.prn(2, "getWorkItem(): Started");
        DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                WorkItemStruct workItemStruct = dbWorkItem.get(activityInstanceId, responsible);
        	    dLog.prn(2, "getWorkItem(): Completed");
                return workItemStruct;
            }
            catch (SQLException ex)
            {
                String message = "getWorkItem: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getAgentWorkItems(long, java.lang.String, int[])
     */
    public WorkItemStruct[] getAgentWorkItems(long applicationContainerId, String agentName, int[] state)
        throws DbOperationFailed
    {
   	    dLog.prn(2, "getAgentWorkItems(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
	            // The agent name and state array are passed through unchecked. What comes back for
	            // an unknown agent or an empty state list is whatever getAgentWorkItems returns.
	            WorkItemStruct [] workItemList = dbWorkItem.getAgentWorkItems(applicationContainerId, agentName, state);
	       	    dLog.prn(2, "getAgentWorkItems(): Completed");
	            return workItemList;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getAgentWorkItems: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getWorkItemWIId(long)
     */
    public WorkItemStruct getWorkItemWIId(long workItemId) throws DbOperationFailed
    {
 	    dLog.prn(2, "getWorkItemWIId(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
	            WorkItemStruct workItemStruct = dbWorkItem.get(workItemId);
	       	    dLog.prn(2, "getWorkItemWIId(): Completed");
	            return workItemStruct;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getWorkItemWIID: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getCompletedWorkItemWIId(long)
     */
    public WorkItemStruct getCompletedWorkItemWIId(long workItemId) throws DbOperationFailed
    {
        dLog.prn(2, "getCompletedWorkItemWIId(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
	            WorkItemStruct workItemStruct = dbWorkItem.getCompletedWorkItem(workItemId);
	       	    dLog.prn(2, "getCompletedWorkItemWIId(): Completed");
	            return workItemStruct;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getCompletedWorkItemWIId: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getActivityWorkItemIds(long)
     */
    public long[] getActivityWorkItemIds(long activityId) throws DbOperationFailed
    {
        dLog.prn(2, "getActivityWorkItemIds(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
		        long[] workItemIds = dbWorkItem.getWorkItemIds(activityId);
    	        dLog.prn(2, "getActivityWorkItemIds(): Completed");
	            return workItemIds;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getActivityWorkItemIds: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	            dLog.prn(2, "getActivityWorkItemIds(): Completed");
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getWorkItemState(long)
     */
    public int getWorkItemState(long workItemId) throws DbOperationFailed
    {
        dLog.prn(2, "getWorkItemState(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
		        int state = dbWorkItem.getState(workItemId);
    	        dLog.prn(2, "getWorkItemState(): Completed");
	            return state;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getWorkItemState: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getActivityWorkItems(long)
     */
    public WorkItemStruct[] getActivityWorkItems(long actInstId) throws DbOperationFailed
    {
        dLog.prn(2, "getActivityWorkItems(): Started");
	    DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
	    int count = 0;
	    while (true)
	    {
	        try
	        {
	            WorkItemStruct [] workItemList = dbWorkItem.getActivityWorkItems(actInstId);
	       	    dLog.prn(2, "getActivityWorkItems(): Completed");
	            return workItemList;
	        }
	        catch (SQLException ex)
	        {
	            String message = "getActivityWorkItems: ";
	            count++;
	            handleSQLException(count, message, 14708, ex);
	        }
	    }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#setActivityWIStates(long, int, int)
     */
    public void setActivityWIStates(long actInstId, int curSt, int newSt)
        throws DbOperationFailed
    {
	    dLog.prn(2, "setActivityWIStates(): Started");
		DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // This overload passes a single current state. The overload below passes an array
                // of current states, and both use the same new state and error code.
                dbWorkItem.updateWIStates(actInstId, curSt, newSt);
    	        dLog.prn(2, "setActivityWIStates(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "setActivityWIStates: ";
                count++;
                handleSQLException(count, message, 10434, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#setActivityWIStates(long, int[], int)
     */
    public void setActivityWIStates(long actInstId, int[] curSt, int newSt)
        throws DbOperationFailed
    {
	    dLog.prn(2, "setActivityWIStates(): Started");
		DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // curSt is passed on as given. A null or empty array reaches updateWIStates
                // unchanged.
                dbWorkItem.updateWIStates(actInstId, curSt, newSt);
    	        dLog.prn(2, "setActivityWIStates(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "setActivityWIStates: ";
                count++;
                handleSQLException(count, message, 10434, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#setWorkItemState(long, int)
     */
    public void setWorkItemState(long workItemId, int state)
        throws DbOperationFailed
    {
	    dLog.prn(2, "setWorkItemState(): Started");
		DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // The new state is written as given. No range check on state is made in this
                // class.
                dbWorkItem.updateState(workItemId, state);
    	        dLog.prn(2, "setWorkItemState(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "setWorkItemState: ";
                count++;
                handleSQLException(count, message, 10434, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#deleteActivityWorkItems(long)
     */
    public void deleteActivityWorkItems(long activityInstanceId)
        throws DbOperationFailed
    {
        dLog.prn(2, "deleteActivityWorkItems(): Started");
		DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // All work items of the activity instance are removed in one call. If it fails and
                // is retried, the same instance id is used again.
                dbWorkItem.deleteWorkItems(activityInstanceId);
    	        dLog.prn(2, "deleteActivityWorkItems(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "deleteActivityWorkItems: ";
                count++;
                handleSQLException(count, message, 14707, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#updateProcessDataSet(com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct)
     */
    public void updateProcessDataSet(DataSetInstanceStruct dataSet)
			throws DbOperationFailed
	{
	    dLog.prn(2, "updateProcessDataSet(): Started");
	    // The data set object and its handler are built once, so every retry of update uses the
	    // same handler and the same dataSet struct.
	    DbProcessDataSet dbProcDataSet = new DbProcessDataSet(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbProcDataSet.update(dataSet);
                dLog.prn(2, "updateProcessDataSet(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "updateProcessDataSet: ";
                count++;
                handleSQLException(count, message, 10434, ex);
            }
        }

	}

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getActivityInstance(long) 
     */
    public ActivityInstanceStruct getActivityInstance(long activityInstanceId)
        throws DbOperationFailed
    {
        dLog.prn(2, "getActivityInstance(): Started");
        DbActivityInstance dbActivityInst = DbObjectFactory.getDbActivityInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                ActivityInstanceStruct actInstStruct = dbActivityInst.get(activityInstanceId);
                dLog.prn(2, "getActivityInstance(): Completed");
                return actInstStruct;
            }
            catch (SQLException ex)
            {
                String message = "getActivityInstance: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#createProcessInstance(com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct) 
     */
    public void createProcessInstance(ProcessInstanceStruct processInstance)
        throws DbOperationFailed
    {
        dLog.prn(2, "createProcessInstance(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // As with the other creates, a retry repeats create with the same processInstance
                // object. Any change the failed attempt made to that object is carried into the
                // next try.
                dbProcInst.create(processInstance);
                dLog.prn(2, "createProcessInstance(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "createProcessInstance: ";
                count++;
                handleSQLException(count, message, 14705, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#createArrowDefinition(com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct)
     */
	public void createArrowDefinition(ArrowDefinitionStruct arrowDefinition) throws DbOperationFailed
	{
        dLog.prn(2, "createArrowDefinition(): Started");
        DbArrowDefinition dbArrowDef  = new DbArrowDefinition(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
            	dbArrowDef.create(arrowDefinition);
                dLog.prn(2, "createArrowDefinition(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "createArrowDefinition: ";
                count++;
                handleSQLException(count, message, 14705, ex);
            }
        }
	}

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#updateProcessInstance(com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct,
     *                                                                         com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum,
     *                                                                         java.util.Hashtable)
     */
    public void updateProcessInstance(ProcessInstanceStruct processInstance, DbObjectTypeEnum consumerType,
            Hashtable modifiedIdTable)
        throws DbOperationFailed
    {
        dLog.prn(2, "updateProcessInstance(): Started");
        DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // The same consumerType and modifiedIdTable instances are passed on every attempt.
                // If a failed attempt put entries into the table, they are still there when update
                // runs again.
                dbProcInst.update(processInstance, consumerType, modifiedIdTable);
                dLog.prn(2, "updateProcessInstance(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "updateProcessInstance: ";
                count++;
                handleSQLException(count, message, 10434, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getProcessDefinition(long)
     */
    public ProcessDefinitionStruct getProcessDefinition(long processDefinitionId)
        throws DbOperationFailed
    {
        dLog.prn(2, "getProcessDefinition(): Started");
        DbProcessDefinition dbProcDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // The definition is returned as get produces it. No caching is done here, so each
                // call reads the database again.
                ProcessDefinitionStruct procDefStruct = dbProcDef.get(processDefinitionId);
                dLog.prn(2, "getProcessDefinition(): Completed");
                return procDefStruct;
            }
            catch (SQLException ex)
            {
                String message = "getProcessDefinition: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#createActivityInstance(com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct)
     */
    public void createActivityInstance(ActivityInstanceStruct activityInstance)
        throws DbOperationFailed
    {
        dLog.prn(2, "createActivityInstance(): Started");
        DbActivityInstance dbActivityInst = DbObjectFactory.getDbActivityInstance(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                dbActivityInst.create(activityInstance);
                dLog.prn(2, "createActivityInstance(): Completed");
                return;
            }
            catch (SQLException ex)
            {
                String message = "createActivityInstance: ";
                count++;
                handleSQLException(count, message, 14705, ex);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.dbadapter.intf.DbService#getActivityDefinition(long)
     */
    public ActivityDefinitionStruct getActivityDefinition(long activityDefinitionId)
        throws DbOperationFailed
    {
        dLog.prn(2, "getActivityDefinition(): Started");
        DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandlerFactory.createStatementHandler());
        int count = 0;
        while (true)
        {
            try
            {
                // Each call builds a new DbActivityDefinition with its own statement handler, so
                // no state is shared between calls.
                ActivityDefinitionStruct actDefStruct = dbActivityDef.get(activityDefinitionId);
                dLog.prn(2, "getActivityDefinition(): Completed");
                return actDefStruct;
            }
            catch (SQLException ex)
            {
                String message = "getActivityDefinition: ";
                count++;
                handleSQLException(count, message, 14708, ex);
            }
        }
    }

}
