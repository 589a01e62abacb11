package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.impl.DbActivityInstance;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbTimerInstance;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.impl.DbWorkItemOperations;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Class encapsulating SQL operations on the
 * activityInstance table.
 */
public class SYMFOActivityInstance extends DbActivityInstance {

	public DebugLog dLog = new DebugLog("SYMFOActivityInstance");
	
	/**
	 * Data transfer object for insert of LOB
	 */
	private DataTransferObject _data;

	
	/**
	 * Placeholder order fixes the parameter indices used in create; longRaw is parameter 5 and
	 * receives the serialised hashtable of private data, iterator index and parent instance id.
	 */
	private static final String SQL_CREATE =
        "INSERT INTO ActivityInstance (" +
            " activityInstanceId," +
            " state," +
            " processInstanceId," +
            " activityDefinitionId," +
            " longRaw," +
            " subProcessInstanceId," +
            " subProcessInstanceURI," +
            " dueDateExpireTime," +
            " priority," +
            " label," +
            " labelLower," +
            " activityTypeId " +
        ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                                  
	/**
	 * The SET order differs from SQL_CREATE: subProcessInstanceId is third, activityDefinitionId
	 * fourth, and the key activityInstanceId is last at 12. Indices in update must follow this
	 * order, not the create order.
	 */
	private static final String SQL_UPDATE =
        "UPDATE ActivityInstance SET " +
            " state = ?," +
            " processInstanceId = ?," +
            " subProcessInstanceId = ?, " +
            " activityDefinitionId = ?," +
            "longRaw = ?," +
            " subProcessInstanceURI=?, " +
            " dueDateExpireTime = ?," +
            " priority = ?," +
            " label = ?," +
            " labelLower = ?," +
            " activityTypeId = ?" +
        " WHERE activityInstanceId = ? ";

	/**
	 * Create an instance of the ActivityInstance database
	 * class. It uses the supplied statement handler for database access.
	 */
	public SYMFOActivityInstance(StatementHandler stmtHandler)
	{
		super(stmtHandler);
	}

	/**
	 * Make instances of the supplied ActivityInstance structures
	 * persistent. Each contained ActivityInstance must have an assigned
	 * uid.
	 *
	 * @param activityInstArray structures containing activity instances
	 * that are to be made persistent.
	 * @exception java.sql.SQLException      if the operation fails; in
	 * particular, an SQLException will be thrown if;
	 * <UL>
	 * <LI>The assigned activity instance uid is already in use
	 * <LI>The activity definition uid associated with the activity instance
	 * is not currently mapped to a persistent activity definition
	 * <LI>The process instance uid associated with the activity instance
	 * is not currently mapped to a persistent process instance
	 * </UL>
	 */
	public void create (ActivityInstanceStruct[] activityInstArray)
		throws SQLException
	{
		dLog.prn(2,"create(activityInstArray)");
		
		// An empty array returns before any statement is set, so nothing is left open; a null
		// array throws NullPointerException here.
		if(activityInstArray.length <= 0) {
			return;
		}

		_stmtHandler.setStatement(SQL_CREATE);

		try
		{
			// _data is an instance field shared by create and update, so one object must not run
			// both at once; the finally block sets it back to null.
			_data = new DataTransferObject(tableName);
			
			for(int i=0; i < activityInstArray.length; i++) {
				ActivityInstanceStruct activityInst =
					activityInstArray[i];

				_stmtHandler.setLong(1, activityInst.getActivityInstanceId());
				_stmtHandler.setInt(2, activityInst.getState());
				_stmtHandler.setLong(3, activityInst.getProcessInstanceId());
				_stmtHandler.setLong(4, activityInst.getActivityDefinitionId());
				// Hashtable rejects null values, so missing private data is stored as an empty
				// byte array. These three keys make up the longRaw content of each row.
				Hashtable hashtableIn = new Hashtable ();
				if(activityInst.getPrivateData() != null)
				{
					hashtableIn.put("privateData",activityInst.getPrivateData());
				}
				else
				{
					hashtableIn.put("privateData", new byte[0]);
				}
				hashtableIn.put("iteratorIndex",new Integer(activityInst.getIteratorIndex()));
				hashtableIn.put("parentActInstanceId", new Long(activityInst.getParentActInstanceId()));
				byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);
	           // 2 and 2004 equal java.sql.Types.NUMERIC and BLOB; the LOB row is keyed by the
	           // activity instance id as text, e.g. 42 becomes "42".
	           _data.setColumnDetails(idColumnName, 2, activityInst.getActivityInstanceId()+"");
	            _data.setLOBDetails(lobColumnName, 2004, ba);
	            _data.addRow();
	            _stmtHandler.setBlob(5, _data);
				_stmtHandler.setLong(6, activityInst.getSubProcessInstanceId());
				_stmtHandler.setString(7, activityInst.getSubProcessInstanceURI());
				setDueDate(activityInst, _stmtHandler, 8);
				_stmtHandler.setInt(9, activityInst.getPriority());
				_stmtHandler.setString(10, activityInst.getActivityLabel());
	            // labelLower gets an empty string for a null label, while label itself is stored
	            // as null.
	            if(activityInst.getActivityLabel()==null)
	            	_stmtHandler.setString(11, "");
	            else
	            	_stmtHandler.setString(11, activityInst.getActivityLabel().toLowerCase());
				_stmtHandler.setLong(12, activityInst.getTypeId());
				_stmtHandler.executeBatchSQL(true);
				activityInst.wroteDataToDatabase();
			}
			_stmtHandler.clearBatchSQL(true);
		}
		catch(Exception e)
		{
			// Failures from serialisation or from the handler are all passed to
			// catchAndThrowAsSQLException, tagged with the method name.
			DbUtilities.catchAndThrowAsSQLException(e,"create");
		}
		finally
		{
			_stmtHandler.closeStatement();
			_data = null;
		}
	}

	/**
	 * Update an existing ActivityInstance, based on the state of the
	 * supplied ActivityInstance
	 */
	public void update (ActivityInstanceStruct[] activityInstArray)
		throws SQLException
	{
		dLog.prn(2,"update(activityInstArray)");

		if(activityInstArray.length <= 0) {
			return;
		}

		_stmtHandler.setStatement(SQL_UPDATE);

		try
		{
			_data = new DataTransferObject(tableName);
			for(int i=0; i < activityInstArray.length; i++) {
				ActivityInstanceStruct activityInst =
					activityInstArray[i];

				// Only modified structures are written, and wroteDataToDatabase is called just
				// after that row's executeBatchSQL.
				if(activityInst.isModified()) {
					_stmtHandler.setInt(1, activityInst.getState());
					_stmtHandler.setLong(2, activityInst.getProcessInstanceId());
					_stmtHandler.setLong(3, activityInst.getSubProcessInstanceId());
					_stmtHandler.setLong(4, activityInst.getActivityDefinitionId());
					Hashtable hashtableIn = new Hashtable ();
					if(activityInst.getPrivateData() != null)
					{
						hashtableIn.put("privateData",activityInst.getPrivateData());
					}
					else
					{
						hashtableIn.put("privateData", new byte[0]);
					}	
					hashtableIn.put("iteratorIndex",new Integer(activityInst.getIteratorIndex()));
					hashtableIn.put("parentActInstanceId", new Long(activityInst.getParentActInstanceId()));
					byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);
				   // Same LOB layout as create, keyed by the activity instance id.
				   _data.setColumnDetails(idColumnName, 2, activityInst.getActivityInstanceId()+"");
	               _data.setLOBDetails(lobColumnName, 2004, ba);
	               _data.addRow();
				   _stmtHandler.setBlob(5, _data);
				   _stmtHandler.setString(6, activityInst.getSubProcessInstanceURI());
					setDueDate(activityInst, _stmtHandler, 7);
					_stmtHandler.setInt(8, activityInst.getPriority());
					_stmtHandler.setString(9, activityInst.getActivityLabel());
	                if(activityInst.getActivityLabel()==null)
	                	_stmtHandler.setString(10, "");
	                else
	                	_stmtHandler.setString(10, activityInst.getActivityLabel().toLowerCase());
					_stmtHandler.setLong(11, activityInst.getTypeId());
					// The key goes last to match the WHERE clause of SQL_UPDATE.
					_stmtHandler.setLong(12, activityInst.getActivityInstanceId());
					_stmtHandler.executeBatchSQL(true);
					activityInst.wroteDataToDatabase();
				}
			}
			_stmtHandler.clearBatchSQL(true);
		}
		catch (Exception e)
		{
			DbUtilities.catchAndThrowAsSQLException(e,"update");
		}
		finally
		{
			_stmtHandler.closeStatement();
			_data = null;
		}

		// Update the timers attached to each activity instance
		for(int i=0; i < activityInstArray.length; i++) {
			ActivityInstanceStruct activityInst = activityInstArray[i];

			// Timers are updated for every structure that has them, modified or not. This loop
			// runs only after the activity statement is closed, because DbTimerInstance reuses the
			// same handler; an exception above skips it.
			if(activityInst.getTimers() != null && activityInst.getTimers().length > 0) {
				DbTimerInstance dbTimerInstance = new DbTimerInstance(_stmtHandler);
				dbTimerInstance.update(activityInst.getTimers());
			}
		}
	}

	/**
	 * Delete an existing ActivityInstance from the database. Deletes
	 * all associated WorkItems first; when an ActivityInstance is deleted
	 * any WorkItems that have been assigned to it must also be deleted.
	 * The caller must be prepared to catch any exceptions.
	 */
	public void delete (long activityInstId)
		throws SQLException
	{
		dLog.prn(2,"delete("+activityInstId+")");
		DbWorkItemOperations dbWorkItemOperations =
			DbObjectFactory.getDbWorkItemOperations(_stmtHandler);
 
		// First delete all the work items associated with this activity instance
		dbWorkItemOperations.deleteForActivityInstance(activityInstId);
		
		// Now delete the specified Activity instance
		_stmtHandler.setStatement("DELETE FROM ActivityInstance WHERE activityInstanceId = ?");

		try
		{
			_stmtHandler.setLong(1, activityInstId);
			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}

	/**
	 * Delete the activity instances belonging to the specified
	 * ProcessInstance, together with the work items associated with
	 * these activity instances and with the process instance.
	 * The caller must be prepared to catch any exceptions.
	 */
	public void deleteForProcessInstance (long processInstId)
		throws SQLException
	{
		dLog.prn(2,"deleteForProcessInstance("+processInstId+")");
		// Activity instances are loaded first so their work items can be removed one activity at a
		// time before the bulk deletes below.
		DbActivityInstance dbActInst =
			DbObjectFactory.getDbActivityInstance(_stmtHandler);

		ActivityInstanceStruct[] actInstStruct =
			
			dbActInst.getForProcessInstance(processInstId);

		DbWorkItemOperations dbWorkItemOperations =
			DbObjectFactory.getDbWorkItemOperations(_stmtHandler);
		
		for(int i=0; i < actInstStruct.length; i++)
		{
			dbWorkItemOperations.deleteForActivityInstance(actInstStruct[i].getActivityInstanceId());
		}

		// Delete the remaining work items associated with this process instance
		_stmtHandler.setStatement("DELETE FROM WorkItem " +
									"WHERE processInstanceId = ?");
		try
		{
			_stmtHandler.setLong(1, processInstId);
			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}

		// ActivityInstance rows go last, once every work item of the process is gone, whether it
		// was tied to an activity or only to the process. Each statement is closed before the
		// handler gets the next one.
		_stmtHandler.setStatement("DELETE FROM ActivityInstance " +
									"WHERE processInstanceId = ?");
		try
		{
			_stmtHandler.setLong(1, processInstId);
			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}
}
