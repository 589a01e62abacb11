/*
 * Persists workflow process instances. It reads, creates, updates and deletes rows of the
 * ProcessInstance table, and it drives the companion Db classes for arrows, activities, data sets,
 * timers, owners and other dependent tables, all through the one StatementHandler given to the
 * constructor. The statement-based methods follow one pattern: set an SQL string on the handler,
 * bind parameters by position, execute, then close the result set and statement in a finally
 * block, so each call leaves the handler ready for the next. get builds a full
 * ProcessInstanceStruct from the main row, tenant lookups, dependent collections, owners, timers
 * and process definition fields. create and update write the main row first and then cascade to
 * the dependents, while delete removes dependents before the main row. Owners live as a comma
 * string on the struct and as one row per owner in ProcessInstanceOwner, and a fixed early
 * timestamp in the database means "no due date".
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;
import com.belnonex.iflow.utilities.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class DbProcessInstance {

	/**
	 * DebugLog object
	 */
	public DebugLog dLog = new DebugLog("DbProcessInstance");

	// SQL statements
	private static final String SQL_ADD_PROC_OWNER =
	"INSERT INTO ProcessInstanceOwner (processInstanceId, owner) VALUES (?, ?)";				

	/**
	 * Sixteen placeholders whose order must match the positional binds 1 to 16 in create;
	 * closedTime (12) is always bound as SQL NULL there.
	 */
	private static final String SQL_CREATE =
	"INSERT INTO ProcessInstance (processInstanceId, processDefinitionId, "+
	"parentId, state, initiator, priority, createdTime, label, title, description, "+
	"attachments, closedTime, sequenceId, parentProcessURI, applicationContainerId, "+
    "dueDateExpireTime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

	/**
	 * Removes only the main row; delete clears the dependent tables separately before running
	 * this.
	 */
	private static final String SQL_DELETE =
	"DELETE FROM ProcessInstance WHERE processInstanceId = ?";

	/**
	 * ProcInstAccess rows are matched on their id column against the process instance id.
	 */
	private static final String SQL_DELETE_PI_IN_CACHE =
	"DELETE FROM ProcInstAccess WHERE id = ?";

	private static final String SQL_DELETE_ALL_PROC_OWNERS =
	"DELETE FROM ProcessInstanceOwner WHERE processInstanceId = ?";
    
    private static final String SQL_DELETE_PI_IN_JSPI =
        "DELETE FROM JsPiHandle WHERE id = ?";

	/**
	 * processInstanceId is not selected because get already knows it. Columns are read by name, so
	 * their order here does not matter to get.
	 */
	private static final String SQL_GET =
	"SELECT processDefinitionId, parentId, state, initiator, priority, createdTime, "+
	"label, title, description, attachments, closedTime, sequenceId, "+
	"parentProcessURI, applicationContainerId, dueDateExpireTime "+
	"FROM ProcessInstance WHERE processInstanceId = ?";

	/**
	 * State 10 is not excluded here, yet SQL_GET_CLOSED_PI lists it among closed states, so an
	 * instance in state 10 is counted by getActiveCount and also returned by
	 * getClosedProcessInstanceIds.
	 */
	private static final String SQL_GET_ACTIVE_COUNT =
	"SELECT count(*) FROM ProcessInstance WHERE processDefinitionId = ? AND "+
	"state NOT in (8, 9, 11 )";						//Non closed

	private static final String SQL_GET_CLOSED_PI =
    "SELECT DISTINCT processInstanceId FROM ProcessInstance WHERE processDefinitionId = ? AND " +
    "state IN (8, 9, 10, 11 )";					//Closed

    /**
     * Only six columns are selected, so structs built by getForProcessDefinition leave every other
     * field at its default apart from owners, which is filled separately.
     */
    private static final String SQL_GET_FOR_PD =
	"SELECT processInstanceId, state, initiator, priority, label, applicationContainerId "+
	"FROM ProcessInstance WHERE processDefinitionId = ?";
    
    private static final String SQL_GET_IDS_FOR_PD =
    "SELECT distinct processInstanceId FROM ProcessInstance WHERE processDefinitionId = ?";

    /**
     * Read by getPdField to copy the definition's processTypeId and flags onto an instance struct.
     */
    private static final String SQL_GET_PD_FIELD =
    "SELECT processTypeId, flags FROM ProcessDefinition WHERE processDefinitionId = ?";
    
	/**
	 * SQL statements related to the process owners table
	 */
    private static final String SQL_GET_PROC_OWNERS =
    "SELECT owner FROM ProcessInstanceOwner WHERE processInstanceId = ?";
    
    /**
     * Only whether a row comes back matters; the selected label value is never read.
     */
    private static final String SQL_IS_PI_EXISTS =
    "SELECT label FROM ProcessInstance WHERE processInstanceId = ?";

    /**
     * Fifteen placeholders. closedTime is not in the SET list, so update never changes it, and
     * processInstanceId is the last bind, in the WHERE clause.
     */
    private static final String SQL_UPDATE =
	"UPDATE ProcessInstance SET processDefinitionId = ?, parentId = ?, state = ?, initiator = ?, "+
	"priority = ?, createdTime = ?, label = ?, title = ?, description = ?, attachments = ?, "+
	"sequenceId = ?, parentProcessURI = ?, applicationContainerId = ?, dueDateExpireTime = ? "+
	"WHERE processInstanceId = ? ";

	/////////Start Tenant Related Function ///////////////
	private static final String SQL_GET_ID_FOR_APPID =
	"SELECT processInstanceId FROM ProcessInstance WHERE applicationContainerId = ? ";
	
	/**
	 * The activityTypeId column is stored as the map value in getAdditionalDynamicActivities, but
	 * only the id keys are looked up.
	 */
	private static final String SQL_GET_EXIST_AI =
	"SELECT activityInstanceId, activityTypeId FROM ActivityInstance WHERE processInstanceId = ?";
	
	/**
	 * As with activities, only arrowInstanceId is used as a lookup key; arrowDefinitionId is
	 * stored but not read back.
	 */
	private static final String SQL_GET_EXIST_ARROW =
	"SELECT arrowInstanceId, arrowDefinitionId FROM ArrowInstance WHERE processInstanceId = ?";
	////////////////////////////////////
	
	protected StatementHandler _stmtHandler = null;

	/**
	 * Table, id column and LOB column names for ProcessInstance, handed to DataTransferObject so
	 * the handler's setBlob can write the attachments column in create and update.
	 */
	protected static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.ProcessInstance);
	protected static final String idColumnName = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.ProcessInstance);
	protected static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.ProcessInstance);

	/**
	 * The handler is shared with every Db helper object these methods create, so all their SQL
	 * runs through the same handler.
	 */
	public DbProcessInstance(StatementHandler stmtHandler) {
		_stmtHandler = stmtHandler;
	}

	/**
	 * deletes a ProcessInstance
	 * @param processInstId processInstance Id
	 * @throws SQLException
	 */
	public void delete(long processInstId) throws SQLException {
		// Dependent rows are removed only when the usage context reports the enterprise edition;
		// otherwise only the ProcessInstance row is deleted. The dependents go first, so no
		// dependent table handled here still refers to the id when the main row is deleted.
		dLog.prn(2, "delete("+processInstId+")");
		// delete all dependents for PI
		if (_stmtHandler.getUsageContext().isEnterpriseEdition()) {
			DbArrowInstance dbArrowInst = new DbArrowInstance(_stmtHandler);
			dbArrowInst.deleteForProcessInstance(processInstId);
	
			DbProcessDataSet dbProcDataSet = new DbProcessDataSet(_stmtHandler);
			dbProcDataSet.deleteForProcessInstance(processInstId);
	
			DbActivityInstance dbActivityInst = DbObjectFactory.getDbActivityInstance(_stmtHandler);
			dbActivityInst.deleteForProcessInstance(processInstId);
	
			DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandler);
			dbWorkItem.deleteForProcessInstance(processInstId);
	
			DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandler);
			dbHistory.deleteForProcessInstance(processInstId);
	
			DbTimerInstance dbTimerInstance = new DbTimerInstance(_stmtHandler);
			dbTimerInstance.deleteForProcessInstance(processInstId);

			DbWLUdaValues dbUdaValues = DbObjectFactory.getDbWLUdaValues(_stmtHandler);
			dbUdaValues.deleteForProcessInstance(processInstId);
	
			DbComment dbComment = new DbComment(_stmtHandler);
			dbComment.deleteForProcessInstance(processInstId);
	
			// Delete process owners
			deleteAllProcessOwners(processInstId);
	
			// Delete the process instance id in JsPiHandle table 
	        deleteProcessInstInJsPi(processInstId);
	
			// Delete the row in ProcInstAccess table with id (first column)
			// as processInstId incase the row exists; only if the entry exists
			deleteProcessInstInCache(processInstId); 
		}

		// now delete row from ProcessInstance table
		_stmtHandler.setStatement(SQL_DELETE);
		try {
			_stmtHandler.setLong(1, processInstId);
			_stmtHandler.executeUpdate();
		} finally {
			// Closing in finally releases the statement even when executeUpdate throws, so the
			// handler can take the next setStatement.
			_stmtHandler.closeStatement();
		}
	}

	private void deleteProcessInstInCache(long processInstanceId) throws SQLException
	{
		// Affects no row when no ProcInstAccess entry exists for the id; the update count is not
		// checked.
		_stmtHandler.setStatement(SQL_DELETE_PI_IN_CACHE);
	
		try {
				_stmtHandler.setLong(1, processInstanceId);
				_stmtHandler.executeUpdate();
			} finally {
				_stmtHandler.closeStatement();
			}
	}
    // Delete the process instance id in JsPiHandle table 
    private void deleteProcessInstInJsPi(long processInstanceId) throws SQLException
    {
        _stmtHandler.setStatement(SQL_DELETE_PI_IN_JSPI);
    
        try {
                _stmtHandler.setLong(1, processInstanceId);
                _stmtHandler.executeUpdate();
            } finally {
                _stmtHandler.closeStatement();
            }
    }

	/**
	 * Deletes all process owners for a processInstanceId from
	 * ProcessInstanceOwners table
	 * @param processInstanceId
	 * @throws SQLException
	 */
	public void deleteAllProcessOwners(long processInstanceId) throws SQLException {
		// Removes every owner row for the instance, so calling this and then addProcessOwners
		// replaces the owner set instead of appending to it.
		dLog.prn(2, "deleteAllProcessOwners("+processInstanceId+")");

		_stmtHandler.setStatement(SQL_DELETE_ALL_PROC_OWNERS);

		try {
			_stmtHandler.setLong(1, processInstanceId);
			_stmtHandler.executeUpdate();
		} finally {
			_stmtHandler.closeStatement();
		}
	}

	/**
	 * gets a ProcessInstance
	 * @param processInstId
	 * @return ProcessInstanceStruct
	 * @throws SQLException
	 */
	public ProcessInstanceStruct get(long processInstId) throws SQLException {
		dLog.prn(2, "get("+processInstId+")");
		// A fresh struct is filled field by field below; fields with no matching column, such as
		// tenant data and the collections, are set by the later steps of this method.
		ProcessInstanceStruct processInst = new ProcessInstanceStruct();
		ResultSet rs = null;
		_stmtHandler.setStatement(SQL_GET);
		// Set true once the row is read; without a row get throws after the tenant lookup, before
		// arrows, activities and the data set are read.
		boolean foundProcInst = false;
        boolean isContinue  = false;
		try {
			_stmtHandler.setLong(1, processInstId);
			rs = _stmtHandler.executeQuery();
			// Each row overwrites the struct, so if the query ever returned several rows the last
			// one would win.
			while (rs.next()) {
				foundProcInst = true;
				processInst.processInstanceId = processInstId;
				processInst.processDefinitionId = rs.getLong("processDefinitionId");
				processInst.parentId = rs.getLong("parentId");
				processInst.state = rs.getInt("state");

				processInst.initiator = rs.getString("initiator");
				if( processInst.initiator == null )
				{
					processInst.initiator = "";
				}

				processInst.priority = rs.getInt("priority");

				Timestamp createdTime = rs.getTimestamp("createdTime");
				// Unlike closedTime, createdTime is read without a null check, so the row must
				// carry a creation time.
				processInst.createdTime = createdTime.getTime();

				processInst.label = rs.getString("label");
				if(processInst.label == null)
				{
				 processInst.label = "";
				}

				processInst.title = rs.getString("title");
				if( processInst.title == null )
				{
					processInst.title = "";
				}

				processInst.description = rs.getString("description");
				if( processInst.description == null )
				{
					processInst.description = "";
				}

				// The blob is read through the handler. A null becomes an empty array, so callers
				// of get always receive a non-null attachments value.
				processInst.attachments = _stmtHandler.getBlob(rs, "attachments");
				if (processInst.attachments == null) {
					if (DebugLog.TRACE_INF)
						dLog.prn("get: No Attachments retrieved");
					processInst.attachments = new byte[0];
				}
				// closedTime is -1 for an instance with no close time, otherwise milliseconds
				// since the epoch from Timestamp.getTime.
				Timestamp closedTime = rs.getTimestamp("closedTime");	// for closed process instances
				if (closedTime != null) {
					processInst.closedTime = closedTime.getTime();		// returns value in milli seconds
				} else {
					processInst.closedTime = -1;
				}

				processInst.sequenceId = rs.getInt("sequenceId");

				processInst.parentProcessURI = rs.getString("parentProcessURI");
				if( processInst.parentProcessURI == null )
				{
						processInst.parentProcessURI = "";
				}

				// This container id is what the tenant lookup below uses to find the tenant id.
				processInst.applicationContainerId = rs.getLong("applicationContainerId");

				// getDueDate turns both a NULL column and the no-due-date timestamp written by
				// setDueDate into -1.
				processInst.dueDateExpirationTime = getDueDate(rs);
			}
		} finally {
			// The result set is closed before the statement, inside finally, so both are released
			// even if reading a column throws.
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}

		// tenant id and tenant name of the process instance
		try {
            // The tenant id comes from the workflow application row of the container, and the
            // tenant name from that tenant's record.
            DbWorkflowApplication dbWorkflowApplication = new DbWorkflowApplication(_stmtHandler);
            long tenantId = dbWorkflowApplication.getTenantIdForApplications(processInst.applicationContainerId);
            processInst.tenantId = tenantId;

            DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandler);
            TenantStruct tenantStruct = dbTenant.get(tenantId);
            processInst.tenantName = tenantStruct.getName();

			// The not-found error is thrown inside the try, so it reaches
			// DbUtilities.catchAndThrowAsSQLException like any error from the tenant lookups.
			if (foundProcInst == false) {
				throw new SQLException(ErrorMessage.getInstance().getString (10114)
										+ " id : " + processInstId);
			}
		} catch (Exception e) {
			DbUtilities.catchAndThrowAsSQLException(e, "get");
		}

			// Each dependent collection is read with its own query through the shared handler,
			// which the main query has already released.
			DbArrowInstance dbArrowInst = new DbArrowInstance(_stmtHandler);
			processInst.arrows = dbArrowInst.getForProcessInstance(processInstId);

			DbActivityInstance dbActivityInst = DbObjectFactory.getDbActivityInstance(_stmtHandler);
			processInst.activities = dbActivityInst.getForProcessInstance(processInstId);

			DbProcessDataSet dbProcDataSet = new DbProcessDataSet(_stmtHandler);
			processInst.dataSet = dbProcDataSet.get(processInstId);

			// Custom fields are not loaded here; the struct always gets an empty array.
			NameValueStruct[] fvBag = new NameValueStruct[0];
			processInst.customFields = fvBag;
            
	        // Owner rows are joined into one comma string by Util.convertToCommaString; create
	        // splits that string back into an array.
	        processInst.owners = Util.convertToCommaString(this.getProcessOwners(processInstId));

			// timers stays an empty array unless the timer query returns at least one element. The
			// second argument to get is passed as the literal 1.
			processInst.timers = new TimerInstanceStruct[0];
			TimerInstanceStruct[] tis = null;

			DbTimerInstance dbTimerInst = new DbTimerInstance(_stmtHandler);
			tis = dbTimerInst.get(processInst.processInstanceId, 1);
			if (tis.length > 0){
				processInst.timers = tis;
			}
		
		/**
		 * color-processes-in-diagram, gets the "processTypeId" and "flags" column form
		 * ProccessDefinition table
		 * Add another method - getPdField - to be invoked from the same procedure call.
		 */
		processInst = getPdField(processInst);
	
		return processInst;
	}

	/**
	 * color-processes-in-diagram
	 * 
	 * gets the "processTypeId" and "flags" column from
	 * ProccessDefinition table - for ProcessInstanceStruct
	 * Invoked by get Process Instance
	 * @param processInst
	 * @return ProcessInstanceStruct
	 * @throws SQLException
	 */
	private ProcessInstanceStruct getPdField(ProcessInstanceStruct processInst) throws SQLException {
		
		// If the definition has no row, typeId and flags keep whatever values the struct already
		// had. The same struct object is changed and returned.
		ResultSet rs = null;
		_stmtHandler.setStatement(SQL_GET_PD_FIELD);

		try {
			_stmtHandler.setLong(1, processInst.processDefinitionId);
			rs = _stmtHandler.executeQuery();

			while (rs.next()) {
				processInst.typeId = rs.getLong("processTypeId");
				processInst.flags = rs.getLong("flags");
			}
		} finally {
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}
		return processInst;
	}	//getPdField
	
	/**
	 * retrieves the process sequence id and locks the row for update statements
	 * @param pis ProcessInstanceStruct
	 * @return sequenceId;
	 * @throws SQLException
	 */
	public int getSequenceForUpdate(ProcessInstanceStruct pis)
	throws SQLException {
		// Builds a row-locking SELECT for the database named by the usage context and returns the
		// stored sequenceId, or -1 when no row matches. The database holds the lock for the
		// current transaction, so reading and then updating the sequence are meant to run in the
		// same transaction.
		dLog.prn(2, "getSequenceForUpdate("+pis.processInstanceId+")");
		StringBuffer sqlString = null; 
		int sequenceId = -1;
		long piId = pis.processInstanceId;
		String dbName = _stmtHandler.getUsageContext().getDbName();
		// A Microsoft database gets the UPDLOCK hint only when vMsSqlDbRowLockMechanism equals
		// WITH ROWLOCK, ignoring case; with any other setting it falls through to the generic FOR
		// UPDATE form.
		if (dbName.startsWith("Microsoft")
			&& BaseSystemEnvironment.vMsSqlDbRowLockMechanism.equalsIgnoreCase("WITH ROWLOCK")) {
			sqlString = new StringBuffer("SELECT sequenceId FROM ProcessInstance ");
			sqlString.append(" WITH(UPDLOCK, ROWLOCK) WHERE processInstanceId = ? ");
		} else if (dbName.startsWith("Adaptive Server Enterprise")) {
				// Adaptive Server first runs an UPDATE that writes pis.initiator back to the row,
				// which takes a write lock on it before the HOLDLOCK select. The stored initiator
				// becomes whatever the struct holds.
				sqlString = new StringBuffer("Update ProcessInstance SET initiator = ? ");
				sqlString.append(" WHERE processInstanceId = ?");
				_stmtHandler.setStatement(sqlString.toString());
				try {
					_stmtHandler.setString (1, pis.initiator);
					_stmtHandler.setLong (2, pis.processInstanceId);
					_stmtHandler.executeUpdate();
				} finally {
					_stmtHandler.closeStatement();
				}
				sqlString = new StringBuffer("SELECT sequenceId FROM ProcessInstance HOLDLOCK ");
				sqlString.append(" WHERE processInstanceId = ?");
		} else if (dbName.startsWith("NonStop SQL/MX")) {
			sqlString = new StringBuffer("SELECT sequenceId FROM ProcessInstance ");
			sqlString.append(" WHERE processInstanceId = ? ");
			sqlString.append(" FOR SERIALIZABLE ACCESS IN EXCLUSIVE MODE");
		} else if (dbName.startsWith("HiRDB")) {
			sqlString = new StringBuffer("SELECT sequenceId FROM ProcessInstance ");
			sqlString.append(" WHERE processInstanceId = ? ");
			sqlString.append(" WITH EXCLUSIVE LOCK");
		} else if (dbName.startsWith("DB2")) {
			sqlString = new StringBuffer("SELECT sequenceId FROM ProcessInstance ");
			sqlString.append(" WHERE processInstanceId = ? ");
			sqlString.append(" FOR UPDATE WITH RR");
		} else if (dbName.indexOf("SymfoWARE") != -1) {
			sqlString = new StringBuffer("SELECT sequenceId FROM ProcessInstance ");
			sqlString.append(" WHERE processInstanceId = ? ");
			sqlString.append(" WITH OPTION LOCK_MODE(EXCLUSIVE LOCK)");
		} else {
			// Used for every product name not matched above.
			sqlString = new StringBuffer("SELECT sequenceId FROM ProcessInstance ");
			sqlString.append(" WHERE processInstanceId = ? FOR UPDATE");
		}

		_stmtHandler.setStatement(sqlString.toString());
		ResultSet rs = null;
		try {
			_stmtHandler.setLong (1, piId);
			rs = _stmtHandler.executeQuery();
			// With no matching row sequenceId stays -1; with several rows the last one wins.
			while (rs.next()) {
                sequenceId = rs.getInt("sequenceId");
			}
		} finally {
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}
		return sequenceId;
	}

	/**
	 * Check for Database existence of process Instance
	 * @param procInstId
	 * @return isExists
	 * @throws SQLException
	 */
	public boolean isProcessInstanceExists(long procInstId) throws SQLException {
		dLog.prn(2, "isProcessInstanceExists("+procInstId+")");
		ResultSet rs = null;
		
		_stmtHandler.setStatement(SQL_IS_PI_EXISTS);
		
		try {
			_stmtHandler.setLong(1, procInstId);
			rs = _stmtHandler.executeQuery();
			
			// Returning inside the try still runs the finally block, so the result set and
			// statement are closed on both outcomes.
			if (!rs.next()) {
				return false;
			}
		} finally {
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}
		
		return true;
	}

	/**
	 * creates a ProcessInstance
	 * @param processInst
	 * @throws SQLException
	 */
	public void create(ProcessInstanceStruct processInst) throws SQLException {
		dLog.prn(2, "create()");
		_stmtHandler.setStatement(SQL_CREATE);
		// Carries the id column, the LOB column and the attachment bytes for the handler's
		// setBlob; it is built fresh for each call.
		DataTransferObject _data = new DataTransferObject(tableName);
		try {
			_stmtHandler.setLong(1, processInst.processInstanceId);
			_stmtHandler.setLong(2, processInst.processDefinitionId);
			_stmtHandler.setLong(3, processInst.parentId);
			_stmtHandler.setInt(4, processInst.state);

			_stmtHandler.setString(5, processInst.initiator);

			_stmtHandler.setInt(6, processInst.priority);

			Timestamp createdTime = new Timestamp(processInst.createdTime);
			_stmtHandler.setTimestamp(7, createdTime);

			_stmtHandler.setString (8, processInst.label);

			_stmtHandler.setString (9, processInst.title);

			_stmtHandler.setString (10, processInst.description);

			// The id is passed as its decimal text, for example 42 becomes "42".
			_data.setColumnDetails(idColumnName, Types.NUMERIC, processInst.processInstanceId+"");
			_data.setLOBDetails(lobColumnName, Types.BLOB, processInst.attachments);
			_data.addRow();
			_stmtHandler.setBlob(11, _data);
			// A new instance always starts with no closedTime, and SQL_UPDATE never sets it.
			_stmtHandler.setNull(12, Types.TIMESTAMP);

			_stmtHandler.setInt(13, processInst.sequenceId);

			_stmtHandler.setString (14, processInst.parentProcessURI);

			_stmtHandler.setLong(15, processInst.applicationContainerId);

			// A negative dueDateExpirationTime is written as the fixed no-due-date timestamp; see
			// setDueDate.
			setDueDate(processInst, _stmtHandler, 16);

			_stmtHandler.executeUpdate();
		} finally {
			_stmtHandler.closeStatement();
			_data = null;
		}

		// Arrows are written only when the array is non-empty, while activities below are written
		// whenever the array is non-null, so an empty activity array still reaches the batch
		// create.
		if (processInst.arrows != null && processInst.arrows.length > 0) {
			DbArrowInstance dbArrowInst = new DbArrowInstance(_stmtHandler);
			
			// With batch support the whole array goes in one call; otherwise each struct is
			// created with its own statement.
			if (_stmtHandler.getUsageContext().isBatchUpdateSupported()) {
				dbArrowInst.create(processInst.arrows);
			} else {
				// batch updates are not supported, we will execute single SQL statements	
				for (int i = 0; i < processInst.arrows.length; i++) {
					ArrowInstanceStruct arrowInst = processInst.arrows[i];
					dbArrowInst.create(arrowInst);
				}
			}
		}

		if (processInst.activities != null) {
			DbActivityInstance dbActivityInst = DbObjectFactory.getDbActivityInstance(_stmtHandler);
			
			if (_stmtHandler.getUsageContext().isBatchUpdateSupported()) {
				dbActivityInst.create(processInst.activities);
			} else {
				// batch updates are not supported, we will execute single SQL statements	
				for (int i = 0; i < processInst.activities.length; i++) {
					ActivityInstanceStruct activityInst = processInst.activities[i];
					dbActivityInst.create(activityInst);
				}
			}
		}

		// data set
		if (processInst.dataSet != null) {
			// The data set is created only when present; create does not write timers, though
			// update and get handle them.
			DbProcessDataSet dbProcDataSet = new DbProcessDataSet(_stmtHandler);
			dbProcDataSet.create(processInst.dataSet);
		}
		//owners
		if(processInst.owners != null)
		{
			// The comma string is split back into an array by Util.convertToStringArray;
			// addProcessOwners returns without writing when that array is empty.
			addProcessOwners(processInst.processInstanceId, Util.convertToStringArray(processInst.owners));
		}
	}

	/**
	 * Updates a processInstance
	 * @param processInst
	 * @throws SQLException
	 */
	public void update(
		ProcessInstanceStruct processInst,
		DbObjectTypeEnum consumerType,
		Hashtable modifiedIdTable)
		throws SQLException {
		dLog.prn(2, "update(processInst:"+
			processInst.processInstanceId+")");
		_stmtHandler.setStatement(SQL_UPDATE);
		DataTransferObject _data = new DataTransferObject(tableName);
		try {
			// The running index keeps binds in SQL_UPDATE order: the due date lands on 14 and
			// processInstanceId on 15, in the WHERE clause.
			int i = 1;
			_stmtHandler.setLong(i++, processInst.processDefinitionId);
			_stmtHandler.setLong(i++, processInst.parentId);
			_stmtHandler.setInt(i++, processInst.state);
			_stmtHandler.setString(i++, processInst.initiator);
			_stmtHandler.setInt(i++, processInst.priority);
			Timestamp createdTime = new Timestamp(processInst.createdTime);
			_stmtHandler.setTimestamp(i++, createdTime);

			_stmtHandler.setString (i++, processInst.label);
			_stmtHandler.setString (i++, processInst.title);
			_stmtHandler.setString (i++, processInst.description);
			_data.setColumnDetails(idColumnName, Types.NUMERIC, processInst.processInstanceId+"");
			_data.setLOBDetails(lobColumnName, Types.BLOB, processInst.attachments);
			_data.addRow();
			_stmtHandler.setBlob(i++, _data);
			_stmtHandler.setInt(i++, processInst.sequenceId);
			_stmtHandler.setString (i++, processInst.parentProcessURI);
			_stmtHandler.setLong(i++, processInst.applicationContainerId);

			setDueDate(processInst, _stmtHandler, i++);

			_stmtHandler.setLong (i++, processInst.processInstanceId);
			_stmtHandler.executeUpdate();
		} finally {
			_stmtHandler.closeStatement();
			_data = null;
		}
		
		// check whether batch updates are supported
		boolean isSupportBatchUpdate = _stmtHandler.getUsageContext().isBatchUpdateSupported();
		DbArrowInstance dbArrowInst = new DbArrowInstance(_stmtHandler);
		DbActivityInstance dbActivityInst = DbObjectFactory.getDbActivityInstance(_stmtHandler);
		// type stays -1 unless both consumerType and modifiedIdTable are given; -1, and any value
		// other than 0 or 3, reaches the default branch, which updates every arrow and activity.
		int type = -1;

		if ((consumerType != null) && (modifiedIdTable != null)) {
			type = consumerType.value();
		}

		// 0: arrow instances modified, 3: activity instances modified
		switch (type) {
			case 0:
				// modifiedIdTable maps Long 0 to a Vector of arrow instance ids and Long 3 to a
				// Vector of activity instance ids; each element must be a Long for the cast below.
				Vector arrIdSet = (Vector) modifiedIdTable.get(new Long(0L));
				if (processInst.arrows != null && processInst.arrows.length > 0 && arrIdSet != null) {
					Vector arrowInstVec = new Vector();
					// Each listed id selects the first arrow with that id. Example: ids [5, 9]
					// with arrows 3, 5 and 7 collect only arrow 5, so update gets one element. An
					// id listed twice adds the same arrow twice.
					for (int k = 0; k < arrIdSet.size(); k++) {
						long id = ((Long)arrIdSet.get(k)).longValue();
						// add proper arrowinstances to be updated
						for (int i = 0; i < processInst.arrows.length; i++) {
							ArrowInstanceStruct arrowInst = processInst.arrows[i];

							if (arrowInst.arrowInstanceId == id) {
								arrowInstVec.addElement(arrowInst);
								break;
							}
						}
					}
					if (arrowInstVec.size() > 0) {
						ArrowInstanceStruct [] arrowInsts = new ArrowInstanceStruct[arrowInstVec.size()];
						arrowInstVec.copyInto(arrowInsts);
						// The narrowed path calls the array form of update whether or not batch
						// updates are supported.
						dbArrowInst.update(arrowInsts);
					}
				}
				break;
			case 3:
				// Case 3 updates the listed activities and then also the arrows listed under key
				// 0, if any.
				Vector actIdSet = (Vector) modifiedIdTable.get(new Long(3L));
				if (processInst.activities != null && processInst.activities.length > 0 && actIdSet != null) {
					Vector activityInstVec = new Vector();
					for (int k = 0; k < actIdSet.size(); k++) {
						long id = ((Long)actIdSet.get(k)).longValue();
						// add proper activity instances to be updated
						for (int i = 0; i < processInst.activities.length; i++) {
							ActivityInstanceStruct activityInst = processInst.activities[i];

							if (activityInst.getActivityInstanceId() == id) {
								activityInstVec.addElement(activityInst);
								break;
							}
						}
					}
					if (activityInstVec.size() > 0) {
						ActivityInstanceStruct []  activityInsts = new ActivityInstanceStruct[activityInstVec.size()];
						activityInstVec.copyInto(activityInsts);
						dbActivityInst.update(activityInsts);
					}
				}
				// update activity's arrows too
				Vector arrIdSets = (Vector) modifiedIdTable.get(new Long(0L));
				if (processInst.arrows != null && processInst.arrows.length > 0 && arrIdSets != null) {
					Vector arrowInstVec = new Vector();
					for (int k = 0; k < arrIdSets.size(); k++) {
						long id = ((Long)arrIdSets.get(k)).longValue();
						// add proper arrowinstances to be updated
						for (int i = 0; i < processInst.arrows.length; i++) {
							ArrowInstanceStruct arrowInst = processInst.arrows[i];

							if (arrowInst.arrowInstanceId == id) {
								arrowInstVec.addElement(arrowInst);
								break;
							}
						}
					}
					if (arrowInstVec.size() > 0) {
						ArrowInstanceStruct[] arrowInsts = new ArrowInstanceStruct[arrowInstVec.size()];
						arrowInstVec.copyInto(arrowInsts);
						dbArrowInst.update(arrowInsts);
					}
				}
				break;
			default:
				// update arrows
				if (processInst.arrows != null && processInst.arrows.length > 0) {
					if (isSupportBatchUpdate){
						dbArrowInst.update(processInst.arrows);
					} else {
						// batch updates aren't supported. execute a SQL stmt for every arrowInst
						for (int i = 0; i < processInst.arrows.length; i++) {
							ArrowInstanceStruct arrowInst = processInst.arrows[i];
							dbArrowInst.update(arrowInst);
						}
					}
				}
				// now update all activities
				if (processInst.activities != null && processInst.activities.length > 0) {
					if (isSupportBatchUpdate) {
						dbActivityInst.update(processInst.activities);
					} else {
						// batch updates aren't supported, execute one SQL per activityInst
						for (int i = 0; i < processInst.activities.length; i++) {
							ActivityInstanceStruct activityInst = processInst.activities[i];
							dbActivityInst.update(activityInst);
						}
					}
				}
	}

		// data set
		if (processInst.dataSet != null) {
			// The data set and timers are updated whatever the consumer type was.
			DbProcessDataSet dbProcDataSet = new DbProcessDataSet(_stmtHandler);
			dbProcDataSet.update(processInst.dataSet);
		}

		//timers
		if (processInst.timers != null && processInst.timers.length > 0) {
			DbTimerInstance dbTimerInstance = new DbTimerInstance(_stmtHandler);
			dbTimerInstance.update(processInst.timers);
		}
	}//update()
	
	/**
	 * Retrieves an n-chars length substring of owners
	 * @param responsibles String of owners
	 * @param len maximum n-chars length
	 * @return retStr - ownerstring less than n chars
	 */
	protected String getSubstring(String responsibles, int len) {
		// Cuts responsibles to its first len characters and, when that piece holds several comma
		// tokens, drops the last one, which may be cut mid-owner. Example: "pa,pb,pc" with len 7
		// gives "pa,pb,p", three tokens, and returns "pa,pb". responsibles must be at least len
		// characters long.
		String retStr = new String();
		StringBuffer sbres = new StringBuffer();
		
		String retRes = responsibles.substring(0,len);
		StringTokenizer str = new StringTokenizer(retRes,",");
		int ires = str.countTokens();
		if (ires == 1) {
			sbres.append(str.nextToken()); 
		} else {
			// The loop appends ires-2 tokens with commas and the line after it appends one more,
			// so ires-1 tokens are kept; with two tokens only the first is returned.
			for (int i=0;i<ires-2;i++)
				sbres.append(str.nextToken()).append(",");
			//Append even the last token
			sbres.append(str.nextToken());
			
		}
		retStr = sbres.toString();
		return retStr;
	}

	/**
	 * Adds the process owners for a processInstanceId to the
	 * ProcessInstanceOwners table
	 * @param processInstanceId
	 * @param owners
	 * @throws SQLException
	 */
	public void addProcessOwners(
		long processInstanceId,
		String[] owners)
		throws SQLException {
		
		dLog.prn(2, "addProcessOwners("+processInstanceId+
					", array of Owners)");

			
		// An empty array writes nothing and opens no statement.
		if (owners.length <=0)
			return;	//No process Owners to add
			
		// With vDBUseDBProcedures off, one row is inserted per owner; with it on, owners are sent
		// to the CreateProcessOwners procedure in comma-joined chunks.
		if (!SystemEnvironment.vDBUseDBProcedures) {

			_stmtHandler.setStatement(SQL_ADD_PROC_OWNER);
			int i=0;

			try {
				// Every owner, including duplicates, is bound with the same instance id and passed
				// to executeBatchSQL(false) as it is bound.
				while (i < owners.length) {
					_stmtHandler.setLong(1, processInstanceId);
					_stmtHandler.setString (2, owners [i]);
					_stmtHandler.executeBatchSQL(false);
					i++;
				}
				_stmtHandler.clearBatchSQL(false);
			} finally {
				_stmtHandler.closeStatement();
			}

		}//if
			else {
						
				StringBuffer tmpStr = new StringBuffer();
				String comma = ",";

				//tmpStr is of the format: p1,p2,p3,...,pn
				for (int i = 0; i < (owners.length - 1); i++) {
					tmpStr.append('p').append(owners [i] == null ? "" : owners [i].trim()).append(comma);
				}
				tmpStr.append('p').append(owners [owners.length - 1] == null ? "" : owners [owners.length - 1].trim());

				_stmtHandler.setCallableStatement("{call CreateProcessOwners(?,?)}");
				try {

					boolean bDone = false;
					String powners = null;
					String respsNext = tmpStr.toString();
					// Chunks are at most 1000 characters. A longer string is cut at the last full
					// owner that fits, and each chunk is a separate procedure call, so a
					// 1500-character list usually needs two calls.
					int length = 1000;
					while (!bDone) {
						powners = respsNext;
						// get an n-chars length string out of respsNext
						if (powners.length() > length) {
							powners = getSubstring(respsNext, length);

							// retrive the remained part
							respsNext = respsNext.substring(powners.length() + 1);

						} else //The remainder is less than length
							bDone = true;

						_stmtHandler.setLong(1, processInstanceId);
						_stmtHandler.setString (2, powners);
						_stmtHandler.executeBatchSQL(false);
					} //while
					_stmtHandler.clearBatchSQL(false);
				} finally {
					_stmtHandler.closeStatement();
				}
			}//else
	}//addProcessOwners()

	/**
	 * Retrieves process owners for a processInstanceId from
	 * ProcessInstanceOwners table
	 * @param processInstanceId
	 * @return owners - array of process owners for a particular processInstanceId
	 * @throws SQLException
	 */
	public String[] getProcessOwners(long processInstanceId)
		throws SQLException {
			
		// Returns one entry per ProcessInstanceOwner row in result set order, with a NULL owner
		// turned into an empty string; an instance with no owners gives an empty array.
		dLog.prn(2, "getProcessOwners("+processInstanceId+
					")");
	
		Vector rowVector = new Vector();
		ResultSet rs = null;
	
		_stmtHandler.setStatement(SQL_GET_PROC_OWNERS);

		try {
			_stmtHandler.setLong(1, processInstanceId);
			rs = _stmtHandler.executeQuery();
	
	        while ( rs.next() )
	        {
	            String owner = new String();
	            owner = rs.getString("owner");
	            if (owner == null) {
	                rowVector.addElement(new String());
	            } else {
	                rowVector.addElement(owner);
	            }
	        }
		} finally {
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}
		
		String[] owners = new String[rowVector.size()];
		for (int i = 0; i < rowVector.size(); i++)
		{
			owners[i] = (String)rowVector.elementAt(i);
		}
		// remove elements in reverse order which is more efficient
		for (int i = rowVector.size()-1; i >= 0; i--) {
			rowVector.removeElementAt(i);
		}
		return	owners;
	}
	
	/**
	 * retrieves number of active process instances for process Id
	 * @param procDefId process definition Id
	 * @return activeCount
	 * @throws SQLException
	 */
	public int getActiveCount(long procDefId) throws SQLException {
		dLog.prn(2, "getActiveCount("+procDefId+")");
		// count(*) returns one row even when nothing matches, so -1 is returned only if the query
		// yields no row at all.
		int activeCount = -1;
		ResultSet rs = null;

		_stmtHandler.setStatement(SQL_GET_ACTIVE_COUNT);
		try {
			_stmtHandler.setLong(1, procDefId);
			rs = _stmtHandler.executeQuery();

			if (rs.next()) {
				activeCount = rs.getInt(1);
			}
		} finally {
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}

		return activeCount;
	}

	/** 
	 *  returns all closed Process Instance IDs for a process definition Id
	 * @param procDefId
	 * @return Process Instance Ids
	 * @throws SQLException
	 */
	public long[] getClosedProcessInstanceIds(long procDefId) throws SQLException {
		// Returns an empty array, not null, when there are no closed instances.
		dLog.prn(2, "getClosedProcessInstanceIds("+procDefId+")");
		long[] ids = null;
        Vector vids = new Vector();
		ResultSet rs = null;
		_stmtHandler.setStatement(SQL_GET_CLOSED_PI);
		int iCount = 0;
		try {
			_stmtHandler.setLong(1, procDefId);
			rs = _stmtHandler.executeQuery();

			while (rs.next()) {
                // JDBC column labels are case-insensitive, so "ProcessInstanceId" reads the
                // processInstanceId column.
                vids.add(new Long(rs.getLong("ProcessInstanceId")));
			}
		} finally {
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}

        iCount = vids.size();
        ids = new long[iCount];
        iCount = 0;
        for (Enumeration e = vids.elements(); e.hasMoreElements(); ) {
            ids[iCount] = ((Long)e.nextElement()).longValue();
            iCount++;
        }

		return ids;
	}

	/**
	 * retrieves ProcessInstanceStructs for a process definition Id
	 * @param procDefId - Process Definition Id
	 * @return processInstArray
	 * @throws SQLException
	 */
	public ProcessInstanceStruct[] getForProcessDefinition(long procDefId) throws SQLException {
		dLog.prn(2, "getForProcessDefinition("+procDefId+")");
		ProcessInstanceStruct [] processInstArray = null;

		// Keyed by instance id, so a repeated id keeps only the last struct. The returned order
		// follows Hashtable enumeration, not query order.
		Hashtable processTable = new Hashtable(); // to handle multiple owners for PIs
		ResultSet rs = null;

		_stmtHandler.setStatement(SQL_GET_FOR_PD);

		try	{
			_stmtHandler.setLong(1, procDefId);
			rs = _stmtHandler.executeQuery();

			while (rs.next()) {
				ProcessInstanceStruct processInst = new ProcessInstanceStruct();
				processInst.processInstanceId = rs.getLong("processInstanceId");
				processInst.state = rs.getInt("state");
				processInst.initiator = rs.getString("initiator");

				if(processInst.initiator == null)
				{
					processInst.initiator = "";
				}

				processInst.priority = rs.getInt("priority");
				processInst.label = rs.getString("label");

				if(processInst.label == null)
				{
					processInst.label = "";
				}

				processInst.applicationContainerId = rs.getLong("applicationContainerId");

				processTable.put (new Long (processInst.processInstanceId), processInst);
			}
			int processCount = processTable.size();

			processInstArray = new ProcessInstanceStruct[processCount];
			Enumeration elements = processTable.elements();

			for (int i = 0; elements.hasMoreElements(); )
            {
                ProcessInstanceStruct piStruct = (ProcessInstanceStruct) elements.nextElement();
                // Runs one owner query per instance through the shared handler.
                piStruct.owners = Util.convertToCommaString(getProcessOwners(piStruct.processInstanceId));
                processInstArray [i++] = piStruct;
            }
		} finally {
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}

		return processInstArray;
	}

	/**
	 * retrieves all process instances ids for a process definition Id
	 * @param procDefId
	 * @return ids
	 * @throws SQLException
	 */
	public long[] getIdsForProcDef(long procDefId) throws SQLException {
		// Passing null means no state filter, so every instance id of the definition is returned.
		return getIdsForProcDef(procDefId, null);
	}

	/**
	 * retrieves process instances ids for a process definition Id based on their
	 * state
	 * @param procDefId
	 * @param processStates array of process states 
	 * @return ids array of Process instanceIds
	 * @throws SQLException
	 */
	public long[] getIdsForProcDef(long procDefId, int[] processStates) throws SQLException {
		dLog.prn(2, "getIdsForProcDef("+procDefId+")");
		long[] ids = null;
		Vector vids = new Vector();
		ResultSet rs = null;
		// Null or empty states use the fixed query. Otherwise one placeholder is emitted per
		// state: states {1, 2, 3} give "state IN ( ? , ? , ? )", bound at indices 2, 3 and 4.
		if (processStates == null || processStates.length == 0) {
			_stmtHandler.setStatement(SQL_GET_IDS_FOR_PD);
		} else {
			StringBuffer sqlString = new StringBuffer("SELECT distinct processInstanceId FROM ProcessInstance WHERE processDefinitionId = ?");
			sqlString.append(" AND state IN ( ");
			for(int i=0;i<processStates.length;i++){
				sqlString.append(" ? ");
				if ((i) < processStates.length-1){
					sqlString.append(", ");
				}else{
					break;
				}
			}
			sqlString.append(" ) ");
			final String SQL_GET_IDS_FOR_PD_BASED_ON_PI_STATE = sqlString.toString();
			_stmtHandler.setStatement(SQL_GET_IDS_FOR_PD_BASED_ON_PI_STATE);
		}
		try {
			// Index 1 is always the definition id, so the state binds start at 2.
			_stmtHandler.setLong(1, procDefId);
			if (processStates != null && processStates.length > 0) {
				int i = 0;
				int colIndex = 2;
				while(i<processStates.length){
					_stmtHandler.setInt(colIndex, processStates[i]);
					i++;
					colIndex++;
				}
			}
			rs = _stmtHandler.executeQuery();
			while (rs.next()) {
				vids.add(new Long(rs.getLong("ProcessInstanceId")));
			}
		} finally {
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}

		int iCount = vids.size();
		ids = new long[iCount];
		iCount = 0;
		for (Enumeration e = vids.elements(); e.hasMoreElements(); ) {
			ids[iCount] = ((Long)e.nextElement()).longValue();
			iCount++;
		}

		return ids;
	}
    
	/**
	 * A negative due date is stored as the timestamp 8 hours after the epoch (28,800,000 ms)
	 * instead of NULL. The parameter shadows the field, so the handler passed in is the one used.
	 */
	protected void setDueDate(ProcessInstanceStruct processInst, StatementHandler _stmtHandler, int colIndex) throws SQLException {
		if (processInst.dueDateExpirationTime < 0L) {
			_stmtHandler.setTimestamp(colIndex, new Timestamp(8 * 60 * 60 * 1000L));	//Jan 1, 1970, 08:00:00:000 GMT 
		} else {
			_stmtHandler.setTimestamp(colIndex, new Timestamp(processInst.dueDateExpirationTime));
		}
	}
	
	/**
	 * NULL, or any stored time at or before 28,800,000 ms, reads back as -1. A -1 written by
	 * setDueDate therefore round-trips to -1, and a real due date that early also reads as -1.
	 */
	private long getDueDate(ResultSet rs) throws SQLException {
		long dueDateExpirationTime = -1L;
		Timestamp dd = rs.getTimestamp("dueDateExpireTime");
		// wasNull is checked right after getTimestamp, so dd is never dereferenced when the column
		// is NULL.
		if (rs.wasNull()) {
			return dueDateExpirationTime;
		}
		dueDateExpirationTime = dd.getTime();
		if (dueDateExpirationTime <= 8 * 60 * 60 * 1000L) {	//Jan 1, 1970, 08:00:00:000 GMT 
			dueDateExpirationTime = -1L;
		}
		return dueDateExpirationTime;
	}

	/////////Start Tenant Related Function ///////////////
	/**
	 * retrieves Process Instance Ids for an applicationContainerId
	 * @param appContainerId application Container Id
	 * @return ids array of process instance Ids
	 * @throws SQLException
	 */
	public long[] getIdsForAppId(long appContainerId) throws SQLException {

		// Returns every instance id whose applicationContainerId matches, or an empty array when
		// none do.
		dLog.prn(2, "getIdsForAppId()");

		long ids[] = new long[0];
		Vector vIds = new Vector();

		ResultSet rs  = null;

		_stmtHandler.setStatement(SQL_GET_ID_FOR_APPID);

		try {
			_stmtHandler.setLong(1, appContainerId);
			rs = _stmtHandler.executeQuery();
	
			while (rs.next()) {		
				long id = rs.getLong("processInstanceId");
				vIds.addElement(new Long(id));
			}
	
		 ids = new long[vIds.size()];
		 int idx = 0;
		 Long lid;
		 for (Enumeration e = vIds.elements(); e.hasMoreElements(); ) {
			   lid = (Long)e.nextElement();
			   ids[idx++] = lid.longValue();
		 }
		} finally {
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}
		return ids;
	}
	
	
	 /**
	  * added for custom dynamism - get the dynamic activity instances added now.
	  * @param processInst
	  * @return dynamic activity instances not yet stored in the database
	  */
	 public ActivityInstanceStruct[] getAdditionalDynamicActivities(ProcessInstanceStruct processInst) throws SQLException {
	  // Returns only activities of type 14 whose ids have no ActivityInstance row for this
	  // instance yet. Example: stored ids {10, 11} with struct activities 10 (type 14), 12 (type
	  // 14) and 13 (type 3) return just activity 12. processInst.activities must be non-null.
	  dLog.prn(2, "getAdditionalDynamicActivities()");
	  ResultSet rs = null;
	  Vector additionalDAIds  = new Vector();
	  _stmtHandler.setStatement(SQL_GET_EXIST_AI);
	  ActivityInstanceStruct[] dynamicActivities = null;
	
	  try {
	   _stmtHandler.setLong(1, processInst.processInstanceId);
	   rs = _stmtHandler.executeQuery();
	   Hashtable existingAISinDb = new Hashtable();
	   while (rs.next()) {
	    existingAISinDb.put(new Long(rs.getLong("activityInstanceId")), new Long(rs.getLong("activityTypeId")));
	   }
	
	   for (int i = 0; i < processInst.activities.length; i++) {
	    Long edittedAIS = null;
	    Long existingAIId = null;
	    if (processInst.activities[i].getTypeId() == 14) {
	     edittedAIS = new Long(processInst.activities[i].getActivityInstanceId());
	     existingAIId = (Long) existingAISinDb.get(edittedAIS);
	
	     if (existingAIId == null) {
	      additionalDAIds.addElement(edittedAIS);
	     }
	    }
	   }
	   // Slot k holds the activity whose id is the k-th missing id; if two activities share that
	   // id, the later one in the array overwrites the earlier.
	   dynamicActivities = new ActivityInstanceStruct[additionalDAIds.size()];
	   for (int j = 0; j < processInst.activities.length; j++) {
	    for (int k = 0; k < additionalDAIds.size(); k++) {
	     if (processInst.activities[j].getActivityInstanceId() == ((Long) additionalDAIds.get(k)).longValue()) {
	      dynamicActivities[k] = processInst.activities[j];
	     }
	    }
	   }
	   
	  } finally {
	   DbUtilities.callCloseOnResource(rs);
	   _stmtHandler.closeStatement();
	  }
	  return dynamicActivities;
	 }
	
	 /**
	  * added for custom dynamism - get the dynamic Arrow instances added now.
	  * @param processInst
	  * @return arrow instances not yet stored in the database
	  */
	 public ArrowInstanceStruct[] getAdditionalArrowInstances(ProcessInstanceStruct processInst) throws SQLException {
	  // Unlike the activity version, every arrow is considered whatever its type; arrows whose ids
	  // are not stored for this instance are returned in their array order. processInst.arrows
	  // must be non-null.
	  dLog.prn(2, "getAdditionalArrowInstances()");
	  ResultSet rs = null;
	  Vector additionalArrowIds  = new Vector();
	  _stmtHandler.setStatement(SQL_GET_EXIST_ARROW);
	  ArrowInstanceStruct[] dynamicArrows = null;
	
	  try {
	   _stmtHandler.setLong(1, processInst.processInstanceId);
	   rs = _stmtHandler.executeQuery();
	   Hashtable existingArrowsInDb = new Hashtable();
	   while (rs.next()) {
	    existingArrowsInDb.put(new Long(rs.getLong("arrowInstanceId")),new Long(rs.getLong("arrowDefinitionId")));
	   }
	
	   for (int i = 0; i < processInst.arrows.length; i++) {
	    Long edittedArrows = new Long(processInst.arrows[i].arrowInstanceId);
	    Long existingArrowId = (Long) existingArrowsInDb.get(edittedArrows);
	
	    if (existingArrowId == null) {
	     additionalArrowIds.addElement(edittedArrows);
	    }
	   }
	   
	   dynamicArrows = new ArrowInstanceStruct[additionalArrowIds.size()];
	   for (int j = 0; j < processInst.arrows.length; j++) {
	    for (int k = 0; k < additionalArrowIds.size(); k++) {
	     if (processInst.arrows[j].arrowInstanceId == ((Long) additionalArrowIds.get(k)).longValue()) {
	      dynamicArrows[k] = processInst.arrows[j];
	     }
	    }
	   }
	   
	  } finally {
	   DbUtilities.callCloseOnResource(rs);
	   _stmtHandler.closeStatement();
	  }
	  return dynamicArrows;
	 }
}
