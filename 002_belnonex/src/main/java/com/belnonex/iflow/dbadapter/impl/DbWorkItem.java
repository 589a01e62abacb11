/*
 * Reads and writes work item rows through one StatementHandler. Each call picks its SQL text and
 * maps result rows into WorkItemStruct objects. The database methods share one pattern: set a
 * statement on the handler, bind positional parameters, execute, then close the statement in a
 * finally block. Reads come from WorkItemView, or from CompletedWorkItem for finished items, and
 * writes go to the WorkItem table. When the database name contains "SymfoWARE", responsible
 * matching uses the responsibleLower column instead of lower(responsible). Creating items for
 * several assignees either sends one insert per assignee through the handler's batch calls or
 * calls a stored procedure with comma-joined lists cut into chunks.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
 * Database routines for WorkItem table
 */
public class DbWorkItem {
    
    private static DebugLog dLog = new DebugLog("DbWorkItem");

    /**
     * The eleven placeholders are bound in this column order by both create methods, with
     * createdTime converted from epoch milliseconds to a Timestamp.
     */
    private static final String SQL_CREATE = 
	        "INSERT INTO WorkItem " +
	        " (workItemId, activityInstanceId, responsible, state, " + 
	        " createdTime, priority, label, processInstanceId, choice, responsibleUser, applicationContainerId) " + 
	        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
    /**
     * Takes the same eleven positional parameters as SQL_CREATE, except that the first and third
     * carry comma-joined lists of ids and responsibles instead of single values.
     */
    private static final String SQL_CREATE_CALL =   "{call CreateWorkItems(?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?)}";
    private static final String SQL_DELETE_BY_WORK_ITEM_ID = 
    	    "DELETE FROM WorkItem WHERE workItemId = ?";
    private static final String SQL_DELETE_BY_ACTIVITY_INST_ID = 
    	    "DELETE FROM WorkItem WHERE activityInstanceId = ?";
    private static final String SQL_DELETE_BY_ACTIVITY_INST_ID_RESP = 
    	    "DELETE FROM WorkItem WHERE activityInstanceId = ? AND lower(responsible) = ?";
    /**
     * The SymfoWARE form compares against the responsibleLower column. Callers lowercase the bound
     * value in Java, so both forms compare lowercase text.
     */
    private static final String SYMFO_SQL_DELETE_BY_ACTIVITY_INST_ID_RESP = 
    	    "DELETE FROM WorkItem WHERE activityInstanceId = ? AND responsibleLower = ?";
    private static final String SQL_DELETE_BY_PI_ID = 
	        "DELETE FROM WorkItem WHERE processInstanceId = ?";
    private static final String SQL_GET_BY_WORK_ITEM_ID =  
        "SELECT activityInstanceId, responsible, state, label, createdTime, priority, " + 
        "processInstanceId, choice, responsibleUser, processInstanceLabel, " +
        "processInstanceTitle, processDefinitionLabel, templateIdentifier, applicationContainerId, processTypeId FROM WorkItemView WHERE workItemId = ?";
    /**
     * Ends at LIKE with no placeholder; getCompletedWorkItem appends a quoted pattern to complete
     * the WHERE clause.
     */
    private static final String SQL_GET_BY_COMPLETED_WORK_ITEM_ID =  
        "SELECT activityInstanceId, eventtype,responsible, piState, adLabel, piCreatedTime, piPriority, aiPriority, processInstanceId, " +
        "histCreatedTime, piLabel, title, applicationContainerId, processTypeId FROM CompletedWorkItem WHERE eventType LIKE ";
    private static final String SQL_GET_BY_ACTIVITY_INST_ID_RESP =  
        "SELECT workItemId, state, label, createdTime, priority, " + 
        "processInstanceId, choice, responsibleUser, processInstanceLabel, " + 
        "processInstanceTitle, processDefinitionLabel, templateIdentifier, applicationContainerId, processTypeId FROM WorkItemView " + 
        "WHERE activityInstanceId = ? AND lower(responsible) = ? ";
    private static final String SYMFO_SQL_GET_BY_ACTIVITY_INST_ID_RESP =  
        "SELECT workItemId, state, label, createdTime, priority, " + 
        "processInstanceId, choice, responsibleUser, processInstanceLabel, " + 
        "processInstanceTitle, processDefinitionLabel, templateIdentifier, applicationContainerId, processTypeId FROM WorkItemView " + 
        "WHERE activityInstanceId = ? AND responsibleLower = ? ";
    private static final String SQL_GET_ACTIVITY_WI_STATES = 
            "SELECT state FROM WorkItem WHERE activityInstanceId = ?";
    private static final String SQL_GET_ACTIVITY_WORK_ITEMS = 
        "SELECT workItemId, responsible, state, label, createdTime, priority, " +
        "processInstanceId, choice, responsibleUser, processInstanceLabel, " + 
        "processInstanceTitle, processDefinitionLabel, templateIdentifier, " +
        "applicationContainerId, processTypeId FROM WorkItemView WHERE activityInstanceId = ?";
    private static final String SQL_GET_AGENT_WI = 
        "SELECT workItemId, activityInstanceId, responsible, state, label, createdTime, priority, " +
        "processInstanceId, choice, responsibleUser, processInstanceLabel, " + 
        "processInstanceTitle, processDefinitionLabel, templateIdentifier, " +
        "applicationContainerId, processTypeId FROM WorkItemView WHERE applicationContainerId = ? AND lower(responsible) LIKE '@%'";
    private static final String SYMFO_SQL_GET_AGENT_WI = 
        "SELECT workItemId, activityInstanceId, responsible, state, label, createdTime, priority, " +
        "processInstanceId, choice, responsibleUser, processInstanceLabel, " + 
        "processInstanceTitle, processDefinitionLabel, templateIdentifier, " +
        "applicationContainerId, processTypeId FROM WorkItemView WHERE applicationContainerId = ? AND responsibleLower LIKE '@%'";
    /**
     * Ends right after lower(responsible); getProcessWIStates appends either " = ?" or an IN list
     * of placeholders to finish the condition.
     */
    private static final String SQL_GET_PROCESS_WI_STATES = 
        "SELECT state FROM WorkItem WHERE processInstanceId = ? AND lower(responsible)";
    private static final String SYMFO_SQL_GET_PROCESS_WI_STATES = 
        "SELECT state FROM WorkItem WHERE processInstanceId = ? AND responsibleLower";
    private static final String SQL_GET_STATE =  
        "SELECT state FROM WorkItem WHERE workItemId = ?";
    /**
     * The subquery finds the activity instance of the given work item, and the outer query returns
     * every work item of that activity instance, the given one included.
     */
    private static final String SQL_GET_WORK_ITEM_IDS =  
        "SELECT workItemId FROM WorkItem " +
        "WHERE activityInstanceId in " +
        "   (SELECT activityInstanceId " +
        "   FROM WorkItem " + 
        "   WHERE workItemId = ?)";
    private static final String SQL_UPDATE = 
	        "UPDATE WorkItem SET state = ?, createdTime = ?, priority = ?, label = ?, " +
	        "activityInstanceId = ?, processInstanceId = ?, choice = ? , responsible = ?, responsibleUser = ?, applicationContainerId = ? WHERE workItemId = ? ";
    private static final String SQL_UPDATE_STATE = 
            "UPDATE WorkItem SET state = ? WHERE workItemId = ?";
    /**
     * Also the base text for the int[] overload of updateWIStates, which appends an "AND state IN
     * (...)" filter to it.
     */
    private static final String SQL_UPDATE_WI_STATES = 
        "UPDATE WorkItem SET state = ? WHERE activityInstanceId = ?";
    private static final String SQL_UPDATE_WI_STATES_WITH_STATE = 
        "UPDATE WorkItem SET state = ? WHERE activityInstanceId = ? AND state = ?";
    private static final String SQL_UPDATE_WI_PRIORITY_FOR_ACTIVITY = 
        " UPDATE WorkItem " + 
        " SET priority = ? WHERE activityInstanceId = ? AND state != ?";
    private static final String SQL_UPDATE_WI_NAME_FOR_ACTIVITY = 
        " UPDATE WorkItem " + 
        " SET label = ? WHERE activityInstanceId = ?";
    private static final String SQL_DELETE_FOR_ACTINST_STATE =
        "DELETE FROM WORKITEM where activityInstanceId=? and state=?";
    private static final String SQL_DELETE_FOR_PROCINST_STATE =
        "DELETE FROM WORKITEM where processInstanceId=? and state=?";
    
    /**
     * Every method here works through this one handler; it is assigned only by the constructor.
     */
    protected StatementHandler _stmtHandler = null;
    public DbWorkItem (StatementHandler stmtHandler) {
        _stmtHandler = stmtHandler;
    }

    /** 
     * Creates the record
     * @param workItem
     * @return the record read back by activity instance and responsible
     */
    public WorkItemStruct create(WorkItemStruct workItem) 
            throws SQLException, DbOperationFailed {
        dLog.prn(2, "create()");
        
        // The statement is set before the try, so the finally closes it even when a bind or the
        // insert throws.
        _stmtHandler.setStatement(SQL_CREATE);
        WorkItemStruct wis = null;
        
        try {
            _stmtHandler.setLong(1, workItem.workItemId);
            _stmtHandler.setLong(2, workItem.activityInstanceId);
            _stmtHandler.setString(3, workItem.responsible);
            _stmtHandler.setInt(4, workItem.state);
            // java.sql.Timestamp(long) takes milliseconds since the epoch, so workItem.createdTime
            // is expected in that unit.
            Timestamp createdTime = new Timestamp(workItem.createdTime);
            _stmtHandler.setTimestamp(5, createdTime);
            _stmtHandler.setLong(6, workItem.priority);
            _stmtHandler.setString(7, workItem.label);
            _stmtHandler.setLong(8, workItem.processInstanceId);
            _stmtHandler.setString(9, workItem.choice);
            _stmtHandler.setString(10, workItem.responsibleUser);
            _stmtHandler.setLong(11, workItem.applicationContainerId);
            _stmtHandler.executeUpdate();
            // Reads the row back before the finally closes the statement. get matches the activity
            // instance and the lowercased responsible and throws SQLException when nothing
            // matches, so a failed read-back surfaces from create as that exception. If several
            // rows match, the last one returned is used.
            wis = get(workItem.activityInstanceId, workItem.responsible);
        } finally {
            _stmtHandler.closeStatement();
        }
        return wis;
    }

    /**
     * Overwrites every column except workItemId, which is bound last and selects the row. The
     * update count is not checked, so an unknown id changes nothing and raises no error.
     */
    public void update(WorkItemStruct workItem) throws SQLException {
        dLog.prn(2,
            "update(id = " + workItem.workItemId + ")");

        _stmtHandler.setStatement(SQL_UPDATE);

        try {
            _stmtHandler.setInt(1, workItem.state);
            Timestamp createdTime = new Timestamp(workItem.createdTime);
            _stmtHandler.setTimestamp(2, createdTime);
            _stmtHandler.setLong(3, workItem.priority);
            _stmtHandler.setString(4, workItem.label);
            _stmtHandler.setLong(5, workItem.activityInstanceId);
            _stmtHandler.setLong(6, workItem.processInstanceId);
            _stmtHandler.setString(7, workItem.choice);
            _stmtHandler.setString(8, workItem.responsible);
            _stmtHandler.setString(9, workItem.responsibleUser);
            _stmtHandler.setLong(10, workItem.applicationContainerId);
            _stmtHandler.setLong(11, workItem.workItemId);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /** 
     * Delete records of an activity instance; "*" as responsible deletes all of them
     * @param activityInstanceId
     * @param responsible
     */
    public void delete(long activityInstanceId, String responsible) throws SQLException {
        dLog.prn(2,
            "delete(actInstId = " + activityInstanceId + 
                " resp = " + responsible + ")");
        // responsible must be non-null because equals is called on it. Any value other than "*"
        // deletes only rows whose lowercased responsible equals the lowercased argument: "Clerk"
        // matches stored "clerk" and "CLERK".
        if (!responsible.equals("*")) {
            // Any database name that contains "SymfoWARE" picks the responsibleLower variant;
            // indexOf compares case-sensitively.
            if (_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
                _stmtHandler.setStatement(SYMFO_SQL_DELETE_BY_ACTIVITY_INST_ID_RESP);
            } else {
            _stmtHandler.setStatement(SQL_DELETE_BY_ACTIVITY_INST_ID_RESP);
            }
        } else {
            _stmtHandler.setStatement(SQL_DELETE_BY_ACTIVITY_INST_ID);            
        }
        
        try {
            _stmtHandler.setLong(1, activityInstanceId);
            // The second placeholder exists only in the responsible-filtered statements, so it is
            // bound under the same test that chose the SQL.
            if (!responsible.equals("*")) {
                _stmtHandler.setString(2, responsible.toLowerCase());
            }
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }
    
    /** 
     * Delete record
     * @param workItemId
     */
    public void delete(long workItemId) throws SQLException {
        // Removes at most the one row with this key; the update count is not checked.
        dLog.prn(2, 
                    "delete(id = " + workItemId + ")");
        
        _stmtHandler.setStatement(SQL_DELETE_BY_WORK_ITEM_ID);
        
        try {
            _stmtHandler.setLong(1, workItemId);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }
    
    /** 
     * Get record by activityInstanceId and responsible
     * @param activityInstanceId
     * @param responsible
     * @returns WorkItemStruct
     */
    public WorkItemStruct 
    get(long activityInstanceId, String responsible)
        throws SQLException, DbOperationFailed 
    {
        dLog.prn(2, "get(actInstId = " + activityInstanceId +
            " resp = " + responsible + ")");

        WorkItemStruct workItem = null;     
        ResultSet rs = null;
        // Same database-name test as delete, so both methods match responsible the same way.
        if (_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
            _stmtHandler.setStatement(SYMFO_SQL_GET_BY_ACTIVITY_INST_ID_RESP);
        } else {
        _stmtHandler.setStatement(SQL_GET_BY_ACTIVITY_INST_ID_RESP);
        }
        
        try {                               
            _stmtHandler.setLong(1, activityInstanceId);
            // Lowercased so it compares equal to lower(responsible) or to responsibleLower.
            _stmtHandler.setString(2, responsible.toLowerCase());
            rs = _stmtHandler.executeQuery();
            // Every row is visited but each overwrites workItem, so with duplicate matches the
            // result is the last row the database returns.
            while (rs.next()) {         
                workItem = new WorkItemStruct();
                workItem.workItemId = rs.getLong("workItemId");

                // activityInstanceId and responsible come from the arguments, not from the row, so
                // the returned responsible keeps the caller's casing rather than the stored one.
                workItem.activityInstanceId = activityInstanceId;
                workItem.responsible = responsible;
                if (workItem.responsible == null)
                    workItem.responsible = "";

                workItem.state = rs.getInt("state");
                workItem.label = rs.getString("label");
                Timestamp createdTime = rs.getTimestamp("createdTime");
                // createdTime must not be NULL in the view, since getTime is called directly on
                // the Timestamp that getTimestamp returns.
                workItem.createdTime = createdTime.getTime();
                workItem.priority = rs.getInt("priority");
                if (workItem.label == null)
                    workItem.label = "";
                workItem.processInstanceId = rs.getLong("processInstanceId");
                workItem.choice = rs.getString("choice");
                if (workItem.choice == null)
                    workItem.choice = "";
                workItem.responsibleUser = rs.getString("responsibleUser");
                if (workItem.responsibleUser == null)
                    workItem.responsibleUser = "";

                workItem.processInstanceLabel = rs.getString("processInstanceLabel");
                    if (workItem.processInstanceLabel == null)
                        workItem.processInstanceLabel = "";

                workItem.processInstanceTitle = rs.getString("processInstanceTitle");
                    if (workItem.processInstanceTitle == null)
                        workItem.processInstanceTitle = "";

                workItem.processDefinitionLabel = rs.getString("processDefinitionLabel");
                    if (workItem.processDefinitionLabel == null)
                        workItem.processDefinitionLabel = "";

                workItem.templateIdentifier = rs.getString("templateIdentifier");
                if (workItem.templateIdentifier == null)
                    workItem.templateIdentifier = "";
                workItem.applicationContainerId = rs.getLong("applicationContainerId");
                workItem.processTypeId = rs.getInt("processTypeId");
             }
             // Thrown inside the try so the finally still closes the ResultSet and statement; the
             // message text is looked up from ErrorMessage by its number and then gets the search
             // keys appended.
             if (workItem == null) {
                 SQLException sof = new SQLException(
                     ErrorMessage.getInstance().getString(10439) +
                     " for actInstId = " + activityInstanceId + " assignee = " + responsible);
                 dLog.prnEx(sof, "get: ");
                 throw sof;
             }
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        // retrieve worklist specific UDAs for this process instance.
        DbWLUdaValues udaValues = DbObjectFactory.getDbWLUdaValues(_stmtHandler);
        // Worklist UDAs are read after the work item statement has been closed, through a
        // DbWLUdaValues built on the same handler and keyed by processInstanceId.
        workItem.worklistUDAS = udaValues.get(workItem.processInstanceId);
        
        return workItem;
    }   
    
    /** 
     * Get record by workItemId
     * @param workItemId
     * @returns WorkItemStruct
     */
    public WorkItemStruct get(long workItemId) throws SQLException, DbOperationFailed {
        dLog.prn(2, "get(id = " + workItemId + ")");

        WorkItemStruct workItem = null;
        ResultSet rs = null;
        // Selects by primary key; unlike the activity/responsible lookup, there is no
        // database-specific variant here.
        _stmtHandler.setStatement(SQL_GET_BY_WORK_ITEM_ID);

        try {
            _stmtHandler.setLong(1, workItemId);
            rs = _stmtHandler.executeQuery();

            // Only the first row is read; any further rows are ignored.
            if (rs.next()) {
                workItem = new WorkItemStruct();
                workItem.workItemId = workItemId;
                workItem.activityInstanceId = rs.getLong("activityInstanceId");
                workItem.responsible = rs.getString("responsible");
                if (workItem.responsible == null)
                    workItem.responsible = "";
                workItem.state = rs.getInt("state");
                Timestamp createdTime = rs.getTimestamp("createdTime");
                workItem.createdTime = createdTime.getTime();
                workItem.priority = rs.getInt("priority");
                workItem.label = rs.getString("label");
                if (workItem.label == null)
                    workItem.label = "";
                workItem.processInstanceId = rs.getLong("processInstanceId");
                workItem.choice = rs.getString("choice");
                if (workItem.choice == null)
                    workItem.choice = "";
                workItem.responsibleUser = rs.getString("responsibleUser");
                if (workItem.responsibleUser == null)
                    workItem.responsibleUser = "";

                workItem.processInstanceLabel = rs.getString("processInstanceLabel");
                if (workItem.processInstanceLabel == null)
                    workItem.processInstanceLabel = "";

                workItem.processInstanceTitle = rs.getString("processInstanceTitle");
                if (workItem.processInstanceTitle == null)
                    workItem.processInstanceTitle = "";

                workItem.processDefinitionLabel = rs.getString("processDefinitionLabel");
                if (workItem.processDefinitionLabel == null)
                    workItem.processDefinitionLabel = "";

                workItem.templateIdentifier = rs.getString("templateIdentifier");
                if (workItem.templateIdentifier == null)
                    workItem.templateIdentifier = "";
                workItem.applicationContainerId = rs.getLong("applicationContainerId");
                workItem.processTypeId = rs.getInt("processTypeId");
                
                // retrieve worklist specific UDAs for this process instance.
                DbWLUdaValues udaValues = DbObjectFactory.getDbWLUdaValues(_stmtHandler);
                workItem.worklistUDAS = udaValues.get(workItem.processInstanceId);
            }
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        // The missing-row check runs after the finally, so the ResultSet and statement are already
        // closed when the exception is built and thrown.
        if (workItem == null) {
            SQLException sof = new SQLException(
                ErrorMessage.getInstance().getString(
                    10439)
                    + " id = " + workItemId);
            dLog.prnEx(sof, "get(): ");
            throw sof;
        }

        return workItem;
    }
    
    /** 
     * Get a completed workItem by  workItemId.
     * @param workItemId 
     * @returns WorkItemStruct
     */
    public WorkItemStruct getCompletedWorkItem(long workItemId)
            throws SQLException, DbOperationFailed {
        dLog.prn(2,
            "getCompletedWorkItem(id = " + workItemId +
            ")");

        WorkItemStruct workItem = null;
        ResultSet rs = null;
        // Matches event types ending in a colon and the id: for workItemId 42 the pattern is
        // "%:42", so an eventType such as "xyz:42" matches but "xyz:420" does not.
        String eventType = "%:" + workItemId; 
        StringBuffer sqlString =
            new StringBuffer(SQL_GET_BY_COMPLETED_WORK_ITEM_ID);
        // The pattern is written into the SQL text between single quotes, so no parameters are
        // bound before executeQuery.
        sqlString.append(" '" + eventType + "'");
        _stmtHandler.setStatement(sqlString.toString());

        try {
            rs = _stmtHandler.executeQuery();

            if (rs.next()) {
                workItem = new WorkItemStruct();
                int wiPriority;
                // The activity instance priority wins when it is -1 or higher; otherwise the
                // process instance priority is used. With aiPriority -2 and piPriority 5 the
                // result is 5; with aiPriority 0 it is 0.
                if (rs.getInt("aiPriority") >= -1) {
                    wiPriority = rs.getInt("aiPriority");
                }else {
                    wiPriority = rs.getInt("piPriority");
                }
                workItem.priority = wiPriority;
                workItem.workItemId = workItemId;
                workItem.activityInstanceId = rs.getLong("activityInstanceId");
                workItem.responsible = rs.getString("responsible");
                if (workItem.responsible == null)
                    workItem.responsible = "";
                // The state comes from the process instance state, not from a work item state, and
                // the creation time comes from the history record.
                workItem.state = rs.getInt("piState");
                Timestamp createdTime = rs.getTimestamp("histCreatedTime");
                workItem.createdTime = createdTime.getTime();
                // Column labels are written in capitals here; JDBC matches column labels
                // case-insensitively, so they resolve to adLabel, piLabel and title.
                workItem.label = rs.getString("ADLABEL");//adLabel
                if (workItem.label == null)
                    workItem.label = "";
                workItem.processInstanceId = rs.getLong("processInstanceId");
                workItem.processInstanceLabel = rs.getString("PILABEL");//piLabel
                if (workItem.processInstanceLabel == null)
                    workItem.processInstanceLabel = "";
                workItem.processInstanceTitle = rs.getString("TITLE");//title
                if (workItem.processInstanceTitle == null)
                    workItem.processInstanceTitle = "";
                // choice, responsibleUser, processDefinitionLabel, templateIdentifier and
                // worklistUDAS are not filled for completed items, so they keep whatever
                // WorkItemStruct starts with.
                workItem.applicationContainerId = rs.getLong("applicationContainerId");
                workItem.processTypeId = rs.getInt("processTypeId");
            }
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        if (workItem == null) {
            SQLException sof = new SQLException(
                ErrorMessage.getInstance().getString(
                    10439)
                    + " id = " + workItemId);
            dLog.prnEx(sof, "getCompletedWorkItem(): ");
            throw sof;
        }
        return workItem;
    }
    
    
    /**
     * Returns the ids of every work item in the same activity instance as workItemId. If items 7,
     * 8 and 9 share one activity instance, getWorkItemIds(8) returns all three in database order.
     * An unknown id yields an empty array, not an exception.
     */
    public long[] getWorkItemIds(long workItemId) throws SQLException {
        dLog.prn(2, "getWorkItemIds(workItemId = " + workItemId + ")");
        
        Vector IdsVect = new Vector();
        long[] idsArray = null;
        ResultSet rs = null;
        _stmtHandler.setStatement(SQL_GET_WORK_ITEM_IDS);
        
        try {                
            _stmtHandler.setLong(1, workItemId);
            rs = _stmtHandler.executeQuery();
            while (rs.next()) {                    
                IdsVect.addElement(new Long(rs.getLong("workItemId")));
            }
            
            // Copies the boxed Longs into a primitive array of exactly the row count.
            idsArray = new long[IdsVect.size()];
            for (int i=0; i<IdsVect.size(); i++) {
                idsArray[i] = ((Long)(IdsVect.elementAt(i))).longValue();
            }
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return idsArray;
    }
    
    
    
    /**
     * Maps every row of one activity instance into a WorkItemStruct. There is no ORDER BY, so the
     * order is whatever the database returns, and worklistUDAS is not loaded here, unlike in the
     * single-item get methods. With no matching rows the result is an empty array.
     */
    public WorkItemStruct[] getActivityWorkItems(long actInstId) throws SQLException {
        dLog.prn(2, 
                    "getActivityWorkItems(actInstId =  " + actInstId + ")");
        
        Vector tmpVector = new Vector();
        WorkItemStruct[] workItemList = null;
        ResultSet rs = null;
        _stmtHandler.setStatement(SQL_GET_ACTIVITY_WORK_ITEMS);
        
        try {                                
            _stmtHandler.setLong(1, actInstId);
            rs = _stmtHandler.executeQuery();
            while (rs.next()) {     
                 WorkItemStruct workItem = new WorkItemStruct();
                 workItem.workItemId = rs.getLong("workItemId");
                 workItem.activityInstanceId = actInstId;
                 workItem.responsible = rs.getString("responsible");
                 if (workItem.responsible == null)
                     workItem.responsible = "";
                 workItem.state = rs.getInt("state");
                 workItem.label = rs.getString("label");
                 if (workItem.label == null)
                     workItem.label = "";
                 Timestamp createdTime = rs.getTimestamp("createdTime");
                 workItem.createdTime = createdTime.getTime();
                 workItem.priority = rs.getInt("priority");
                 workItem.processInstanceId = rs.getLong("processInstanceId");
                 workItem.choice = rs.getString("choice");
                 if (workItem.choice == null)
                     workItem.choice = "";
                 workItem.responsibleUser = rs.getString("responsibleUser");
                 if (workItem.responsibleUser == null)
                     workItem.responsibleUser = "";

                 workItem.processInstanceLabel = rs.getString("processInstanceLabel");
                 if (workItem.processInstanceLabel == null)
                     workItem.processInstanceLabel = "";

                 workItem.processInstanceTitle = rs.getString("processInstanceTitle");
                 if (workItem.processInstanceTitle == null)
                     workItem.processInstanceTitle = "";

                 workItem.processDefinitionLabel = rs.getString("processDefinitionLabel");
                 if (workItem.processDefinitionLabel == null)
                     workItem.processDefinitionLabel = "";

                 workItem.templateIdentifier = rs.getString("templateIdentifier");
                 if (workItem.templateIdentifier == null)
                     workItem.templateIdentifier = "";

                 workItem.applicationContainerId = rs.getLong("applicationContainerId");
                 workItem.processTypeId = rs.getInt("processTypeId");

                 tmpVector.addElement(workItem);

            }
            int tmpVectorSize = tmpVector.size();
            workItemList = new WorkItemStruct[tmpVectorSize];
            for (int i=0; i<tmpVectorSize; i++) {
                workItemList[i] = (WorkItemStruct)(tmpVector.elementAt(i));
            }
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return workItemList;
    }
    
    /**
     * Lists work items of one application container whose lowercased responsible starts with '@',
     * limited to the given states and sorted by workItemId.
     */
    public WorkItemStruct[] getAgentWorkItems(long applicationContainerId, String agentName, int[] states) throws SQLException {
        dLog.prn(2, 
                    "getAgentWorkItems(agentName =  " + agentName + ")");
        
        Vector tmpVector = new Vector();
        WorkItemStruct[] workItemList = null;
        ResultSet rs = null;

        StringBuffer sqlString;
        if (_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
            sqlString = new StringBuffer(SYMFO_SQL_GET_AGENT_WI);
        } else {
            sqlString = new StringBuffer(SQL_GET_AGENT_WI);
        }
        
        // The states are written into the SQL as literal integers: states {1, 4} give " AND state
        // IN (1,4) ORDER BY workItemId ASC" after the base query.
        sqlString.append(" " + "AND state IN" + " (");   
        for (int i = 0; i < states.length; i++) {
            sqlString.append(states[i]);
            if (i < states.length -1)
            sqlString.append(",");
        }
        
        sqlString.append(")");
        sqlString.append(" ORDER BY workItemId ASC");

        _stmtHandler.setStatement(sqlString.toString());
        // The only placeholder is the container id; it is bound before the try that guarantees the
        // statement is closed.
        _stmtHandler.setLong(1, applicationContainerId);
        
        try {                                
            rs = _stmtHandler.executeQuery();
            while (rs.next()) {     
                 WorkItemStruct workItem = new WorkItemStruct();
                 workItem.activityInstanceId = rs.getLong("activityInstanceId");
                 workItem.responsible = rs.getString("responsible");
                 if (workItem.responsible == null)
                     workItem.responsible = "";
                 workItem.state = rs.getInt("state");
                 Timestamp createdTime = rs.getTimestamp("createdTime");
                 workItem.createdTime = createdTime.getTime();
                 workItem.priority = rs.getInt("priority");
                 workItem.label = rs.getString("label");
                 if (workItem.label == null)
                     workItem.label = "";
                 workItem.processInstanceId = rs.getLong("processInstanceId");
                 workItem.workItemId = rs.getLong("workItemId");
                 workItem.choice = rs.getString("choice");
                 if (workItem.choice == null)
                     workItem.choice = "";
                 workItem.responsibleUser = rs.getString("responsibleUser");
                 if (workItem.responsibleUser == null)
                     workItem.responsibleUser = "";

                 workItem.processInstanceLabel = rs.getString("processInstanceLabel");
                 if (workItem.processInstanceLabel == null)
                     workItem.processInstanceLabel = "";

                 workItem.processInstanceTitle = rs.getString("processInstanceTitle");
                 if (workItem.processInstanceTitle == null)
                     workItem.processInstanceTitle = "";

                 workItem.processDefinitionLabel = rs.getString("processDefinitionLabel");
                 if (workItem.processDefinitionLabel == null)
                     workItem.processDefinitionLabel = "";

                 workItem.templateIdentifier = rs.getString("templateIdentifier");
                 if (workItem.templateIdentifier == null)
                     workItem.templateIdentifier = "";
                 workItem.applicationContainerId = rs.getLong("applicationContainerId");
                 workItem.processTypeId = rs.getInt("processTypeId");

                 tmpVector.addElement(workItem);

            }
            // Copies the rows into an array in ascending workItemId order; an empty result gives
            // an empty array.
            int tmpVectorSize = tmpVector.size();
            workItemList = new WorkItemStruct[tmpVectorSize];
            for (int i=0; i<tmpVectorSize; i++) {
                workItemList[i] = (WorkItemStruct)(tmpVector.elementAt(i));
            }
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return workItemList;
    }
    
    
    public int[] getProcessWIStates(long processInstanceId, String[] responsible) throws SQLException {
        dLog.prn(2,
            "getProcessWIStates(procInstInst = " +
            processInstanceId + " resp = " + responsible + ")");

        Vector wiStatesVect = new Vector();
        int[] wiStatesArray = null;
        ResultSet rs = null;
        StringBuffer sqlString;
        if (_stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
            sqlString = new StringBuffer(SYMFO_SQL_GET_PROCESS_WI_STATES);
        } else {
            sqlString = new StringBuffer(SQL_GET_PROCESS_WI_STATES);
        }
        // With no responsible names the method returns an empty array before any statement is set,
        // so there is nothing to close.
        int len = responsible.length;
        if (len == 0)
            return new int[0];
        // responsible names are bound as parameters 2..len+1
        if (len == 1)
            sqlString.append(" = ?");
        else if (len > 1) {
        // For three names the finished condition reads "lower(responsible) IN (?,?,?)", or
        // "responsibleLower IN (?,?,?)" on SymfoWARE.
        sqlString.append (" IN (");
        for (int i=0; i < len; i++) {
            sqlString.append("?");
            if (i < len-1)
                sqlString.append(",");
            }
            sqlString.append(")");
        }
        _stmtHandler.setStatement(sqlString.toString());        

        try {
            _stmtHandler.setLong(1, processInstanceId);
            for (int i=0; i < len; i++) {
                // Each name is lowercased to match the lowercased column in either SQL variant.
                _stmtHandler.setString(i + 2, responsible[i].toLowerCase());
            }
            rs = _stmtHandler.executeQuery();
            while (rs.next()) {
                wiStatesVect.addElement(new Integer(rs.getInt("state")));
            }
            // One entry per matching work item in row order, duplicates kept: two items in state 3
            // give {3, 3}.
            wiStatesArray = new int[wiStatesVect.size()];
            for (int i=0; i<wiStatesVect.size(); i++) {
                wiStatesArray[i] = ((Integer)(wiStatesVect.elementAt(i))).intValue();
            }
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return wiStatesArray;
    }
    
    
    /**
     * Returns one state per work item of the activity instance, duplicates kept, in database
     * order; an activity instance with no items yields an empty array.
     */
    public int[] getActivityWIStates(long activityInstanceId) throws SQLException {
        dLog.prn(2, 
                    "getActivityWIStates(actInstId =  " + activityInstanceId + ")");
        
        Vector wiStatesVect = new Vector();
        int[] wiStatesArray = null;
        ResultSet rs = null;
        _stmtHandler.setStatement(SQL_GET_ACTIVITY_WI_STATES);
        
        try {                                
            _stmtHandler.setLong(1, activityInstanceId);
            rs = _stmtHandler.executeQuery();
            while (rs.next()) {                    
                wiStatesVect.addElement(new Integer(rs.getInt("state")));
            }
            wiStatesArray = new int[wiStatesVect.size()];
            for (int i=0; i<wiStatesVect.size(); i++) {
                wiStatesArray[i] = ((Integer)(wiStatesVect.elementAt(i))).intValue();
            }
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return wiStatesArray;
    }
    

    public int getState(long workItemId) throws SQLException {
        dLog.prn(2, 
                    "getState(workItemId = " + workItemId + ")");
        
        // Stays 0 when no row matches, so the caller gets 0 for an unknown id rather than an
        // exception.
        int wiState = 0;
        ResultSet rs = null;
        _stmtHandler.setStatement(SQL_GET_STATE);
        
        try {                                
            _stmtHandler.setLong(1, workItemId);
            rs = _stmtHandler.executeQuery();
            while (rs.next()) {
                wiState = rs.getInt("state");
            }
            
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return wiState;
    }
    
    /**
     * Changes only the state column of one row; the update count is not checked.
     */
    public void updateState(long workItemId, int state) throws SQLException {
        dLog.prn(2, 
                    "updateState(workItemId = " + workItemId + ")");
        
        _stmtHandler.setStatement(SQL_UPDATE_STATE);
        
        try {                
            _stmtHandler.setInt(1, state);
            _stmtHandler.setLong(2, workItemId);
            _stmtHandler.executeUpdate();
        } finally {
	    _stmtHandler.closeStatement();
        }   
    }
    
    public void updateWIStates(long actInstId, int curSt, int newSt) throws SQLException {
        dLog.prn(2, 
            "updateWIStates(actInstId =  " + actInstId + " curSt = " + curSt + " newSt = " + newSt + ")");
        
        // -1 as current state updates all work items of the activity instance
        if (curSt != -1)
            _stmtHandler.setStatement(SQL_UPDATE_WI_STATES_WITH_STATE);
        else
            _stmtHandler.setStatement(SQL_UPDATE_WI_STATES);

        try {                
            _stmtHandler.setInt(1, newSt);
            _stmtHandler.setLong(2, actInstId);
            // The third placeholder exists only in the filtered statement chosen above, so it is
            // bound under the same test.
            if (curSt != -1)
                _stmtHandler.setInt(3, curSt);                                    
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }    
      
    public void updateWIStates(long actInstId, int[] curSt, int newSt) 
            throws SQLException {
        dLog.prn(2,
            "updateWIStates(actInstId =  " + actInstId + " curSt[] = "
                + curSt + " newSt = " + newSt + ")");

        StringBuffer stmtBuffer = new StringBuffer();
        stmtBuffer.append(SQL_UPDATE_WI_STATES);
        // An empty array adds no filter and updates every work item of the activity instance.
        // curSt {2, 5} appends " AND state IN (2, 5)" as literal integers.
        if (curSt.length > 0) {
            stmtBuffer.append(" AND state IN (");
            for (int index = 0; index < curSt.length; index++) {
                if (index > 0)
                    stmtBuffer.append(", ");
                stmtBuffer.append(curSt[index]);
            }
            stmtBuffer.append(")");
        }
        _stmtHandler.setStatement(stmtBuffer.toString());
        try {
            _stmtHandler.setInt(1, newSt);
            _stmtHandler.setLong(2, actInstId);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }
 
    /**
     * Cuts both comma lists to at most len characters and returns the same number of leading
     * entries from each, leaving out the last entry of the cut window, since the cut can fall
     * inside it. With "w11,w22,w33", "wab,wcd,wef" and len 9, both windows hold three tokens and
     * the result is {"w11,w22", "wab,wcd"}.
     */
    protected String[] getSubstring(String wiIds, String responsibles, int len) {
        String retStr[] = new String[2];
        String retWid = "";
        String retRes = "";
        if (wiIds.length() > len)
            retWid = wiIds.substring(0, len);
        else
            retWid = wiIds;
        
        if (responsibles.length() > len)
            retRes = responsibles.substring(0, len);
        else
            retRes = responsibles;

        StringTokenizer stw = new StringTokenizer(retWid, ",");
        int iwid = stw.countTokens();
        StringTokenizer str = new StringTokenizer(retRes, ",");
        int ires = str.countTokens();
        
        int i;
        // Taking the smaller token count from both windows keeps the two outputs the same length,
        // so each id stays paired with its responsible.
        int itoks = iwid < ires ? iwid : ires;
        StringBuffer sbwid = new StringBuffer();
        StringBuffer sbres = new StringBuffer();
        // A window holding a single token is returned as that token, without dropping it.
        if (itoks == 1) {
            sbwid.append(stw.nextToken());
            sbres.append(str.nextToken());
        }
        else {
            // The loop appends itoks - 2 entries with trailing commas and the line after it adds
            // one more, giving itoks - 1 entries; for itoks 3 that is two.
            for (i = 0; i < itoks - 2; i++) {
                sbwid.append(stw.nextToken()).append(",");
                sbres.append(str.nextToken()).append(",");
            }
            sbwid.append(stw.nextToken());
            sbres.append(str.nextToken());
        }
        retStr[0] = sbwid.toString();
        retStr[1] = sbres.toString();
    
        return retStr;
    }
    
    
    public  void  create(WorkItemStruct workItem, String[] wiIdArray, String[] responsiblesArray) 
            throws SQLException {
        dLog.prn(2, "create()");
        // An empty responsible list returns at once without touching the database. wiIdArray must
        // have at least as many entries as responsiblesArray, since both are indexed together.
        if (responsiblesArray.length <= 0)
            return;
     
        // A global setting chooses between one insert per responsible through the handler's batch
        // calls and a single stored procedure call that takes joined lists.
        if (!SystemEnvironment.vDBUseDBProcedures) {
            
            _stmtHandler.setStatement(SQL_CREATE);
            
            int i = 0;
            
            try {              
                
                while (i < responsiblesArray.length) {
                    // newwi is the same object as workItem, so each pass overwrites its workItemId
                    // and responsible and the caller's struct ends up holding the last pair.
                    WorkItemStruct newwi = workItem;
                    // The id strings are parsed with Long.parseLong, which throws
                    // NumberFormatException for non-numeric text.
                    newwi.workItemId = Long.parseLong(wiIdArray[i]);
                    newwi.responsible = responsiblesArray[i];
                    
                    _stmtHandler.setLong(1, newwi.workItemId);
                    _stmtHandler.setLong(2, newwi.activityInstanceId);
                    _stmtHandler.setString(3, newwi.responsible);
                    _stmtHandler.setInt(4, newwi.state);
                    Timestamp createdTime = new Timestamp(newwi.createdTime);
                    _stmtHandler.setTimestamp(5, createdTime);
                    _stmtHandler.setLong(6, newwi.priority);
                    _stmtHandler.setString(7, newwi.label);
                    _stmtHandler.setLong(8, newwi.processInstanceId);
                    _stmtHandler.setString(9, newwi.choice);
                    _stmtHandler.setString(10, newwi.responsibleUser);
                    _stmtHandler.setLong(11, newwi.applicationContainerId);
                    _stmtHandler.executeBatchSQL(false);

                    i++;
                }           
                _stmtHandler.clearBatchSQL(false);
            } finally {
                _stmtHandler.closeStatement();
            }             
        }
        else {
            StringBuffer wiIdsBuffer = new StringBuffer();
            StringBuffer wiRespBuffer = new StringBuffer();
            // Each entry gets a "w" prefix and entries are comma-joined: ids {"5", "6"} with
            // responsibles {"a", "b"} give "w5,w6" and "wa,wb".
            for (int i = 0; i < responsiblesArray.length; i++) {
                wiIdsBuffer.append("w");
                wiRespBuffer.append("w");
                wiIdsBuffer.append(wiIdArray[i]);
                wiRespBuffer.append(responsiblesArray[i]);
                if (i < responsiblesArray.length - 1) {
                    wiIdsBuffer.append(",");
                    wiRespBuffer.append(",");
                }
            }
            _stmtHandler.setCallableStatement(SQL_CREATE_CALL);
            
            try {
                boolean bDone = false;
                String wiIds = wiIdsBuffer.toString();
                String responsibles = wiRespBuffer.toString();
                
                String wiIdsNext = wiIds;
                String respsNext = responsibles;
                // lists longer than this are passed to the procedure in several calls
                int length = 1000;
                while (!bDone) {
                    wiIds = wiIdsNext;
                    responsibles = respsNext;
                    // Either list going over the limit forces a chunk. getSubstring takes the same
                    // number of entries from both, and the rest stays in the Next variables for
                    // the following pass.
                    if (wiIds.length() > length || responsibles.length() > length) {
                        
                        String[] shortStrs = new String[2];
                        shortStrs = getSubstring(wiIds, responsibles, length);
                        wiIds = shortStrs[0];
                        responsibles = shortStrs[1];
                        // The extra 1 skips the comma that follows the chunk. In the getSubstring
                        // example, "w11,w22" has length 7, so the remainder starts at index 8 and
                        // is "w33".
                        wiIdsNext = wiIdsNext.substring(wiIds.length()+1);
                        respsNext = respsNext.substring(responsibles.length()+1);
                        
                    }
                    else {
                        // The remaining lists fit, so this pass sends them and ends the loop.
                        bDone = true;
                    }
                    // Every procedure call shares the activity instance, state, time, priority,
                    // label, process instance, choice, responsibleUser and container values from
                    // workItem; only the id and responsible lists change per chunk.
                    _stmtHandler.setString(1, wiIds);
                    _stmtHandler.setLong(2, workItem.activityInstanceId);
                    _stmtHandler.setString(3, responsibles);
                    _stmtHandler.setInt(4, workItem.state);
                    Timestamp createdTime = new Timestamp(workItem.createdTime);
                    _stmtHandler.setTimestamp(5, createdTime);
                    _stmtHandler.setLong(6, workItem.priority);
                    _stmtHandler.setString(7, workItem.label);
                    _stmtHandler.setLong(8, workItem.processInstanceId);   
                    _stmtHandler.setString(9, workItem.choice);
                    _stmtHandler.setString(10, workItem.responsibleUser);
                    _stmtHandler.setLong(11, workItem.applicationContainerId);
                    _stmtHandler.executeUpdate();  
                }     
            } finally {
                _stmtHandler.closeStatement();
            }   
        }
    }
    
    
    /**
     * Deletes every work item of the activity instance, with the same statement that
     * delete(activityInstanceId, "*") uses.
     */
    public void deleteWorkItems(long activityInstanceId) throws SQLException {
        dLog.prn(2,
            "deleteWorkItems(actInstId = " + activityInstanceId + ")");

        _stmtHandler.setStatement(SQL_DELETE_BY_ACTIVITY_INST_ID);

        try {
            _stmtHandler.setLong(1, activityInstanceId);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }

    } 
    
    /**
     * Deletes every work item of the process instance, across all of its activity instances.
     */
    public void deleteForProcessInstance(long processInstanceId) throws SQLException {
        dLog.prn(2,
            "deleteForProcessInstance(procInstId = " + processInstanceId + ")");

        _stmtHandler.setStatement(SQL_DELETE_BY_PI_ID);

        try {
            _stmtHandler.setLong(1, processInstanceId);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }

    } 
      
    /**
     * Sets one priority on the work items of the activity instance, whatever each held before,
     * apart from the excluded state bound below.
     */
    public void updateWorkitemPriorityForActivityInstance(long activityInstanceId , int priority)
        throws SQLException {

        dLog.prn(2, "updateWorkitemPriorityForActivityInstance(activityInstanceId = "
            + activityInstanceId + " priority p " + priority + ")");        

        _stmtHandler.setStatement(SQL_UPDATE_WI_PRIORITY_FOR_ACTIVITY);

        try {
            _stmtHandler.setInt(1, priority);
            _stmtHandler.setLong(2, activityInstanceId);
            // work items in state 25 keep their priority
            _stmtHandler.setInt(3, 25);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }

    }

	/**
	 * Sets the same label on every work item of the activity instance, in any state.
	 */
	public void updateWorkitemNameForActivity(long activityInstanceId , String label)
	        throws SQLException {

        dLog.prn(2, "updateWorkitemNameForActivity(activityInstanceId = "
            + activityInstanceId + " priority label " + label + ")");        

        _stmtHandler.setStatement(SQL_UPDATE_WI_NAME_FOR_ACTIVITY);

        try {
            _stmtHandler.setString(1, label);
            _stmtHandler.setLong(2, activityInstanceId);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }

	}

	/**
	 * Deletes only those work items of the activity instance that are in the given state; items in
	 * other states remain.
	 */
	public void deleteWorkItems(long actInstId, int state) throws SQLException {
        dLog.prn(2,
            "deleteWorkItems(actInst = " + actInstId  + "state" + state + ")");

        _stmtHandler.setStatement(SQL_DELETE_FOR_ACTINST_STATE);

        try {
            _stmtHandler.setLong(1, actInstId);
            _stmtHandler.setInt(2, state);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }

	}

	/**
	 * Same state-filtered delete as the activity instance version, but across every work item of
	 * the process instance.
	 */
	public void deleteWorkItemsForProcessInstance(long procInstId, int state) throws SQLException {
        dLog.prn(2,
            "deleteWorkItemsForProcessInstance(processInstanceId = " + procInstId  + "state" + state + ")");

        _stmtHandler.setStatement(SQL_DELETE_FOR_PROCINST_STATE);

        try {
            _stmtHandler.setLong(1, procInstId);
            _stmtHandler.setInt(2, state);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
	}

}
