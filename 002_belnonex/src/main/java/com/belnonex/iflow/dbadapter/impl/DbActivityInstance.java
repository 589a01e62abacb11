package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DbActivityInstance
{
    public DebugLog dLog = new DebugLog("DbActivityInstance");

    protected StatementHandler _stmtHandler;
    private DataTransferObject _data;

    private static final String SQL_CREATE = "INSERT INTO ActivityInstance " +
                                                   "( activityInstanceId, state, processInstanceId, activityDefinitionId, " +
                                                   "longRaw, subProcessInstanceId, subProcessInstanceURI, dueDateExpireTime, priority, label, activityTypeId " +
                                              ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    protected static final String SQL_DELETE = "DELETE FROM ActivityInstance WHERE activityInstanceId = ?";
    // delete the workitems
    protected static final String SQL_DELETE_FOR_PI_WI = "DELETE FROM WorkItem WHERE processInstanceId = ?";
    private static final String SQL_GET = "SELECT state, processInstanceId, subProcessInstanceId, " +
                                              "activityDefinitionId, longRaw, subProcessInstanceURI, " +
                                              "dueDateExpireTime, priority, label, activityTypeId  " +
                                          "FROM ActivityInstance WHERE activityInstanceId = ?";
	protected static final String SQL_DELETE_FOR_PI_AI = "DELETE FROM ActivityInstance WHERE processInstanceId = ?";
	private static final String SQL_GET_FOR_PI = "SELECT state, activityInstanceId, subProcessInstanceId, " +
	                                                     "activityDefinitionId, longRaw, subProcessInstanceURI, " +
	                                                     "dueDateExpireTime, priority, label, activityTypeId  " +
	                                          "FROM ActivityInstance WHERE processInstanceId = ?";
	private static final String SQL_GET_AD_FIELD_AIS = "SELECT activityDefinitionId, label, activityTypeId, flags, longRaw " +
	                                          "FROM ActivityDefinition  " +
	                                          "WHERE activityDefinitionId = ?";
	private static final String SQL_GET_RESPONSIBLES = "SELECT DISTINCT responsible FROM WorkItem WHERE activityInstanceId = ?";
	private static final String SQL_UPDATE = "UPDATE ActivityInstance " +
	                                             "SET  state = ?, " +
	                                                  "processInstanceId = ?, " +
	                                                  "subProcessInstanceId = ?,  " +
	                                                  "activityDefinitionId = ?," +
	                                                  "longRaw = ?, " +
	                                                  "subProcessInstanceURI=?,  " +
	                                                  "dueDateExpireTime = ?, " +
	                                                  "priority = ?, " +
	                                                  "label = ?, " +
	                                                  "activityTypeId = ? " +
	                                             "WHERE activityInstanceId = ? ";
	private static final String SQL_IS_AI_EXISTS = "SELECT label FROM ActivityInstance WHERE activityInstanceId = ?";

	public DbActivityInstance(StatementHandler stmtHandler)
    {
        _stmtHandler = stmtHandler;
    }

	protected static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.ActivityInstance);
	protected static final String idColumnName = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.ActivityInstance);
	protected static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.ActivityInstance);

 	/**
     * description: Delete an activityInstance
     * @param activityInstId        id of the activity instance to delete
     *
     * @exception SQLException  ExceptionLog database exception
     */
    public void delete(long activityInstId) throws SQLException
    {
        dLog.prn(2, "delete(" + activityInstId + ")");

        _stmtHandler.setStatement(SQL_DELETE);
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
     * description: Delete all activityInstance for a processInstance
     * @param processInstId        id of the process instance to remove activities for
     *
     * @exception SQLException  ExceptionLog database exception
     */
    public void deleteForProcessInstance(long processInstId) throws SQLException
    {
        dLog.prn(2, "deleteForProcessInstance(" + processInstId + ")");

        // Work items of the process are deleted before its activity instances. Each statement is
        // closed before the next one is set, because every statement in this class goes through
        // the one shared handler.
        _stmtHandler.setStatement(SQL_DELETE_FOR_PI_WI);
        try
        {
            _stmtHandler.setLong(1, processInstId);
            _stmtHandler.executeUpdate();
        }
        finally
        {
            _stmtHandler.closeStatement();
        }


        _stmtHandler.setStatement(SQL_DELETE_FOR_PI_AI);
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

    /**
     * description: get an activityInstance
     * @param activityInstId        id of the activity instance to obtain
     *
     * @return activity instance data; default values if no activityInstance by this id exists
     *
     * @exception SQLException  ExceptionLog database exception
     */
    public ActivityInstanceStruct get(long activityInstId) throws SQLException
    {
        dLog.prn(2, "get(" + activityInstId + ")");

        ResultSet rs = null;

		long processInstanceId = 0;
		long activityDefinitionId = 0;
		int state = 0;
		long subProcessInstanceId = -1;
		String subProcessInstanceURI = null;
		byte[] attachments = new byte[0];
		byte[] privateData = new byte[0];
		DataSetInstanceStruct dataSet = new DataSetInstanceStruct(activityInstId, new byte[0]);
		NameValueStruct[] customFields = new NameValueStruct[0];
        TimerInstanceStruct[] tis = new TimerInstanceStruct[0];
        long dueDateExpiratonTime = -1;
        int priority = -1;
        int iteratorIndex = 1;
        long parentActInstanceId = -1;

        byte[] longRaw = new byte[0];
        String activityInstanceName = "";
        long activityTypeId = 0;

		_stmtHandler.setStatement(SQL_GET);
        try
        {
			_stmtHandler.setLong(1, activityInstId);
			rs = _stmtHandler.executeQuery();
			// If no row matches, the defaults above are returned, and activityDefinitionId 0 is
			// passed on to the definition lookup.
			while(rs.next()){

				state = rs.getInt("state");
				processInstanceId = rs.getLong("processInstanceId");
				subProcessInstanceId = rs.getLong("subProcessInstanceId");
				activityDefinitionId = rs.getLong("activityDefinitionId");
                longRaw = _stmtHandler.getBlob(rs, "longRaw");
				// longRaw normally holds a serialized Hashtable with the keys "privateData"
				// (byte[]), "iteratorIndex" (Integer) and "parentActInstanceId" (Long), as written
				// by create and update. An empty blob leaves all three at their defaults.
				if (longRaw.length > 0)
				{
					ObjectInputStream ois = null;
					Object longRawObj = null;

					try
					{
						ois = new ObjectInputStream(new ByteArrayInputStream(longRaw));
						longRawObj = ois.readObject();
					}
					catch (IOException ioe)
					{
						dLog.prn(2, "get: " + ioe);
					}
					finally
					{
						if (ois != null)
						{
							try
							{
								ois.close();
							}
							catch (IOException ioe)
							{
							}
						}
					}

					// If the blob did not deserialize to a Hashtable, including when readObject
					// threw an IOException and left longRawObj null, the whole blob is taken as
					// the private data. A ClassNotFoundException is not caught here; it reaches
					// the outer catch and fails the whole call as an SQLException.
					if ((longRawObj != null) && longRawObj instanceof java.util.Hashtable)
					{
						java.util.Hashtable hashtableOut = (java.util.Hashtable)longRawObj;
						Object obj = hashtableOut.get("privateData");

						// A missing key keeps its default: empty private data, iteratorIndex 1,
						// parentActInstanceId -1.
						if (obj != null)
							privateData = (byte[])obj;

						obj = hashtableOut.get("iteratorIndex");

						if (obj != null)
							iteratorIndex = ((Integer)obj).intValue();

						obj = hashtableOut.get("parentActInstanceId");

						if (obj != null)
							parentActInstanceId = ((Long)obj).longValue();
					}
					else
						privateData = longRaw;
				}

				subProcessInstanceURI = rs.getString("subProcessInstanceURI");
				dueDateExpiratonTime = getDueDate(rs);
				priority = rs.getInt("priority");
                activityInstanceName = rs.getString("label");
                activityTypeId = rs.getLong("activityTypeId");
			}
        }
		catch(Exception e)
		{
			// Any exception is rethrown as an SQLException, including a ClassCastException from a
			// Hashtable value of an unexpected type.
			DbUtilities.catchAndThrowAsSQLException(e, "create");
        }
		finally
		{
			DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
		}

        // Need to get the Activity Type Id from AD tbl
        ActivityInstanceStruct tempAis = new ActivityInstanceStruct();
        // The definition lookup and the timer read run only after the instance statement is
        // closed, because they reuse the same statement handler. Label, type id and flags in the
        // result come from the definition row, not from the instance row.
        tempAis.setActivityDefinitionId(activityDefinitionId);
        tempAis = getAdField(tempAis);
        // Timers are read only when the definition flags say the activity has them; otherwise the
        // result holds an empty timer array.
        if (ActivityFlags.hasTimers(tempAis.getFlags()))
        {
            DbTimerInstance dbTimerInst = new DbTimerInstance(_stmtHandler);
            tis = dbTimerInst.get(activityInstId, 2);
        }

		// Attachments, custom fields and the data set are always empty in the returned structure.
		ActivityInstanceStruct actInsStruct = new ActivityInstanceStruct(
				activityInstId,processInstanceId,
				activityDefinitionId, state,
				attachments, privateData, dataSet,
				customFields, subProcessInstanceId, subProcessInstanceURI,
				tis, tempAis.getActivityLabel(), tempAis.getTypeId(), tempAis.getFlags(), null, dueDateExpiratonTime,priority, iteratorIndex, parentActInstanceId, -1, 0);

        return actInsStruct;
    }

    /**
     * description: write a new activityInstance
     * @param activityInst        all fields required to write the activityInstance
     *
     * @exception SQLException  ExceptionLog database exception
     */
    public void create(ActivityInstanceStruct activityInst) throws SQLException
    {
        dLog.prn(2, "create(activityInst)");

        ActivityInstanceStruct[] data = new ActivityInstanceStruct[1];
		data[0] = activityInst;
        create(data);
	}

    /**
     * description: write new activityInstances
     * @param activityInstArray array of activityInstances to write
     *
     * @exception SQLException  ExceptionLog database exception
     */
    public void create(ActivityInstanceStruct[] activityInstArray) throws SQLException
    {
        dLog.prn(2, "create(activityInstArray)");

        // An empty array returns before any statement is set on the handler.
        if (activityInstArray.length <= 0)
            return;

		_stmtHandler.setStatement(SQL_CREATE);
        try
        {
			_data = new DataTransferObject(tableName);
			for(int i=0;i<activityInstArray.length;i++){
                ActivityInstanceStruct activityInst = activityInstArray[i];
                // Parameter indexes follow the column order of SQL_CREATE. subProcessInstanceId is
                // parameter 6 here but parameter 3 in SQL_UPDATE.
                _stmtHandler.setLong(1, activityInst.getActivityInstanceId());
                _stmtHandler.setInt(2, activityInst.getState());
                _stmtHandler.setLong(3, activityInst.getProcessInstanceId());
                _stmtHandler.setLong(4, activityInst.getActivityDefinitionId());

				// longRaw is written as a serialized Hashtable with these three keys so that get
				// and getForProcessInstance can read them back. Null private data is stored as an
				// empty array, so the key is always present.
				java.util.Hashtable hashtableIn = new java.util.Hashtable();

				if (activityInst.getPrivateData() != null)
					hashtableIn.put("privateData", activityInst.getPrivateData());
				else
					hashtableIn.put(new String("privateData"), new byte[0]);

                hashtableIn.put(new String("iteratorIndex"), new Integer(activityInst.getIteratorIndex()));
				hashtableIn.put(new String("parentActInstanceId"), new Long(activityInst.getParentActInstanceId()));
				byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);
				_data.setColumnDetails(idColumnName, Types.NUMERIC, ""+activityInst.getActivityInstanceId());
				_data.setLOBDetails(lobColumnName, Types.BLOB, ba);
				_data.addRow();
				_stmtHandler.setBlob(5,_data);

                _stmtHandler.setLong(6, activityInst.getSubProcessInstanceId());
                _stmtHandler.setString(7, activityInst.getSubProcessInstanceURI());
                setDueDate(activityInst, _stmtHandler, 8);
                _stmtHandler.setInt(9, activityInst.getPriority());
                _stmtHandler.setString(10, activityInst.getActivityLabel());
                _stmtHandler.setLong(11, activityInst.getTypeId());

                // An instance is marked as written only after its own execution succeeds. If one
                // fails, the instances before it have already been executed and marked, and the
                // ones after it have not.
                _stmtHandler.executeBatchSQL(true); //execute current batched statement for every ActivityInstance
                activityInst.wroteDataToDatabase();
            }
            _stmtHandler.clearBatchSQL(true); //clear batched statement to ensure all cleaned up
        }
		catch(Exception e)
		{
			DbUtilities.catchAndThrowAsSQLException(e, "create");
		}
		finally
		{
            _stmtHandler.closeStatement();
			// _data is cleared so that the row details do not outlive the call.
			_data = null;
		}
	}

    /**
     * description: update activityInstance data. Timers are handled separately (see below).
     * @param activityInst        Activity Instance structure to modify.
     *
     * @exception SQLException  ExceptionLog database exception
     */
    public void update(ActivityInstanceStruct activityInst) throws SQLException
    {
        dLog.prn(2, "update(activityInst:" + activityInst.getActivityInstanceId() + ")");

		ActivityInstanceStruct[] data = new ActivityInstanceStruct[1];
		data[0] = activityInst;
		update(data);
	}

    /**
     * description: update a list of activityInstances
     * @param activityInstArray        array of activityInstances to be modifed
     *
     * @exception SQLException  ExceptionLog database exception
     */
	public void update(ActivityInstanceStruct[] activityInstArray) throws SQLException
	{
        dLog.prn(2, "update(activityInstArray)");

        // An empty array returns before any statement is set, and then no timers are updated
        // either.
        if (activityInstArray.length <= 0)
            return;

        _stmtHandler.setStatement(SQL_UPDATE);
		try
		{
			_data = new DataTransferObject(tableName);
			for(int i=0;i<activityInstArray.length;i++){
                ActivityInstanceStruct activityInst = activityInstArray[i];
				// Unmodified instances are skipped and are not marked as written.
				if(activityInst.isModified()){
					_stmtHandler.setInt(1, activityInst.getState());
					_stmtHandler.setLong(2, activityInst.getProcessInstanceId());
					_stmtHandler.setLong(3, activityInst.getSubProcessInstanceId());
					_stmtHandler.setLong(4, activityInst.getActivityDefinitionId());

					java.util.Hashtable hashtableIn = new java.util.Hashtable();

					if (activityInst.getPrivateData() != null)
						hashtableIn.put("privateData", activityInst.getPrivateData());
					else
						hashtableIn.put(new String("privateData"), new byte[0]);

					hashtableIn.put(new String("iteratorIndex"), new Integer(activityInst.getIteratorIndex()));
					hashtableIn.put(new String("parentActInstanceId"), new Long(activityInst.getParentActInstanceId()));
					byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);
					_data.setColumnDetails(idColumnName, Types.NUMERIC, ""+activityInst.getActivityInstanceId());
					_data.setLOBDetails(lobColumnName, Types.BLOB, ba);
					_data.addRow();
					_stmtHandler.setBlob(5,_data);

                    _stmtHandler.setString(6, activityInst.getSubProcessInstanceURI());
                    setDueDate(activityInst, _stmtHandler, 7);
                    _stmtHandler.setInt(8, activityInst.getPriority());
                    _stmtHandler.setString(9, activityInst.getActivityLabel());
                    _stmtHandler.setLong(10, activityInst.getTypeId());

					// The id is the last parameter because it fills the WHERE clause.
					_stmtHandler.setLong(11, activityInst.getActivityInstanceId());
					_stmtHandler.executeBatchSQL(true); //execute current batched statement for every ActivityInstance
                    activityInst.wroteDataToDatabase();
                }
			}
			_stmtHandler.clearBatchSQL(true); //clear batched statement to ensure all cleaned up
        }
		catch(Exception e)
		{
			DbUtilities.catchAndThrowAsSQLException(e, "update");
		}
		finally
		{
            _stmtHandler.closeStatement();
			_data = null;
		}

		//update the timers of each activity instance
		for(int i=0; i<activityInstArray.length; i++)
		{
			// Timers are updated only after the instance statement is closed, because
			// DbTimerInstance shares the handler. This runs for every instance that has timers,
			// modified or not. If the instance update throws, no timers are updated.
			ActivityInstanceStruct activityInst = activityInstArray[i];
			if(activityInst.getTimers() !=null && activityInst.getTimers().length > 0)
			{
				DbTimerInstance dbTimerInstance = new DbTimerInstance(_stmtHandler);
				dbTimerInstance.update(activityInst.getTimers());
			}
		}
	}

	/**
	 * description: Get all the responsible for an activityInstance as determined by work items.
     * @param activityInstId  id of the Activity Instance
     *
     * @return empty array = no responsible to the activity, otherwise responsible data
     *
     * @exception SQLException  ExceptionLog database exception
     */
    public String[] getResponsibles(long activityInstId) throws SQLException
    {
        dLog.prn(2, "getResponsibles(" + activityInstId + ")");

        Vector rowVector = new Vector();
        ResultSet rs = null;

        _stmtHandler.setStatement(SQL_GET_RESPONSIBLES);
        try
        {
            _stmtHandler.setLong(1, activityInstId);
            rs = _stmtHandler.executeQuery();
            // DISTINCT yields each responsible once, in the order the database returns them. An
            // activity with no work items yields an empty array.
            while(rs.next())
            {
                String responsible = new String();
                responsible = rs.getString("responsible");
                rowVector.addElement(responsible);
            }
        }
        finally
        {
			DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }

        //Copy into responsiblesArray of type String
        String[] responsibles = new String[rowVector.size()];
        for (int i = 0; i < rowVector.size(); i++)
        {
            responsibles[i] = (String) rowVector.elementAt(i);
        }

        //clear memory for vector
        int lSize = rowVector.size() - 1;
        for (int i = lSize; i >= 0; i--)
        {
            rowVector.removeElementAt(i);
        }

        return responsibles;
    }

	/**
	 * Select all ActivityInstances with the given processInstanceId.
	 */
	public ActivityInstanceStruct[] getForProcessInstance(long processInstId)
		throws SQLException
	{
		dLog.prn(2, "getForProcessInstance(" + processInstId + ")");

		ResultSet rs = null;
		ActivityInstanceStruct ais = null;

		//intended to temporarily store the ais of each actDefId with the actDefId as the key
		Hashtable activityTable = new Hashtable();
		Vector allInstances = new Vector();
		long actDefId;
		long activityInstanceId;
		long subProcessInstanceId;
		int state;

		_stmtHandler.setStatement(SQL_GET_FOR_PI);
        try
        {
			_stmtHandler.setLong(1, processInstId);
			rs = _stmtHandler.executeQuery();
			NameValueStruct[] customFields = new NameValueStruct[0];
            TimerInstanceStruct[] timers = new TimerInstanceStruct[0];
			byte[] attachments = new byte[0];
			byte[] longRaw = new byte[0];
			byte[] privateData = new byte[0]; //local variable to store resultset data
			int iteratorIndex = 1; //default value
			long parentActInstanceId = -1; //default value
			String activityInstanceName = "";
            long activityTypeId = 0;

            String subProcessInstanceURI;
            long dueDateExpirationTime;
            int priority;
			while ( rs.next() )
			{
				state = rs.getInt("state");
				subProcessInstanceId = rs.getLong("subProcessInstanceId");
				actDefId = rs.getLong("activityDefinitionId");
				activityInstanceId = rs.getLong("activityInstanceId");
                longRaw = _stmtHandler.getBlob(rs, "longRaw");

				if (longRaw.length > 0)
				{
					ObjectInputStream ois = null;
					Object longRawObj = null;

					try
					{
						ois = new ObjectInputStream(new ByteArrayInputStream(longRaw));
						longRawObj = ois.readObject();
					}
					catch (IOException ioe)
					{
						dLog.prn(2, "getForProcessInstance: " + ioe);
					}
					finally
					{
						if (ois != null)
						{
							try
							{
								ois.close();
							}
							catch (IOException ioe) {}
						}
					}

					if ((longRawObj != null) && longRawObj instanceof java.util.Hashtable)
					{
						java.util.Hashtable hashtableOut = (java.util.Hashtable)longRawObj;
						Object obj = hashtableOut.get("privateData");

						if (obj != null)
							privateData = (byte[])obj;

						obj = hashtableOut.get("iteratorIndex");

						if (obj != null)
							iteratorIndex = ((Integer)obj).intValue();

						obj = hashtableOut.get("parentActInstanceId");

						if (obj != null)
							parentActInstanceId = ((Long)obj).longValue();
					}
					else
						privateData = longRaw;
				}

				DataSetInstanceStruct dataSet = new DataSetInstanceStruct(activityInstanceId, new byte[0]);

				subProcessInstanceURI = rs.getString("subProcessInstanceURI");
				dueDateExpirationTime = getDueDate(rs);
                priority = rs.getInt("priority");

				// Label, type id and flags are set to "", 0 and 0 here. getAdField fills them in
				// after the query, once the statement is closed.
				ais = new ActivityInstanceStruct(
					activityInstanceId, processInstId,
					actDefId, state,
					attachments, privateData, dataSet,
					 customFields, subProcessInstanceId, subProcessInstanceURI,
                     timers, "", 0, 0, null,
                     dueDateExpirationTime, priority, iteratorIndex, parentActInstanceId, -1, 0);
				// The table is keyed by definition id so that getAdField can find the instances
				// belonging to each definition row.
				Vector defInstances = (Vector) activityTable.get(new Long(actDefId));
				if (defInstances == null)
				{
					defInstances = new Vector();
					activityTable.put(new Long(actDefId), defInstances);
				}
				defInstances.addElement(ais);
				allInstances.addElement(ais);
			}
		}
		catch(Exception e)
		{
			DbUtilities.catchAndThrowAsSQLException(e, "getForProcessInstance");
		}
		finally
		{
			DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
		}

       //Get the Activity Type Id from AD tbl and set in each ActivityInstance in array
        activityTable = getAdField(activityTable);

	   //transfer to array
		int actCount = allInstances.size();
		// The array follows the query's row order.
		ActivityInstanceStruct[] activityInstArray = new ActivityInstanceStruct[actCount];

		java.util.Enumeration elements = allInstances.elements();
		int i = 0;
		while(elements.hasMoreElements())
		{
			activityInstArray[i] = (ActivityInstanceStruct) elements.nextElement();
			i++;
		}

		//populate the activity instances with their timers
		for(int actIndx=0; actIndx < actCount; actIndx++)
		{
			// Flags are available only after getAdField has run. An empty timer result leaves the
			// instance's empty timer array in place.
			if(ActivityFlags.hasTimers(activityInstArray[actIndx].getFlags()))
			{
				TimerInstanceStruct[] tis = null;
				DbTimerInstance dbTimerInst = new DbTimerInstance(_stmtHandler);
				tis = dbTimerInst.get(activityInstArray[actIndx].getActivityInstanceId(), 2);
				if(tis.length > 0)
					activityInstArray[actIndx].setTimers(tis);
			}
		}
		return activityInstArray;
	}

	/**
	 * Given a Hashtable of ActivityInstances, gives the dependent data
	 * as in getAdField for ActivityInstanceStruct. Each value is a Vector of the
	 * ActivityInstances whose actDefId is the Hashtable key.
	 */
	private java.util.Hashtable getAdField(java.util.Hashtable activityTable)
		throws SQLException
	{
		// A null or empty table is returned as it is, so a query with an empty IN list is never
		// sent.
		if( (activityTable == null) ||(activityTable.size() == 0) )
			return activityTable;

		ResultSet rs = null;
		StringBuffer sqlString = null;

		int size = activityTable.size();
		sqlString = new StringBuffer("SELECT activityDefinitionId, label, activityTypeId, flags, longRaw");
		sqlString.append(" FROM ActivityDefinition ");
		sqlString.append("WHERE activityDefinitionId IN ( ");

		Enumeration key = activityTable.keys();

		// Builds the id list from the table keys. For example, keys 5 and 9 give "WHERE
		// activityDefinitionId IN ( 5, 9)". The ids are longs, so only numbers are appended.
		for (int i=0; i<size; i++)
		{
			long id = ((Long) key.nextElement()).longValue();
			sqlString.append(id);
			if (i < size-1)
				sqlString.append(", ");
			else
				sqlString.append(")");
		}

		_stmtHandler.setStatement(sqlString.toString());
		try
		{
			rs = _stmtHandler.executeQuery();
			while(rs.next()){
					//get activity instance relating to the record
					long actDefId = rs.getLong("activityDefinitionId");
					// Every returned row has an id taken from the table keys, so the lookup finds
					// the instances. An instance whose definition has no row keeps the placeholder
					// label, type id and flags.
					Vector defInstances = (Vector) activityTable.get(new Long(actDefId));
					// The definition's longRaw is cast to a Hashtable. An optional Boolean "inTxn"
					// sets the transaction flag; if it is absent, the flag is left unchanged.
					java.util.Hashtable hashtableOut = DbUtilities.bytesToHashtable(_stmtHandler.getBlob(rs, "longRaw"));
					Object inTxnObj = hashtableOut.get("inTxn");
					for (int j = 0; j < defInstances.size(); j++)
					{
						ActivityInstanceStruct activityInst = (ActivityInstanceStruct) defInstances.elementAt(j);
						activityInst.setActivityLabel(rs.getString("label"));
						activityInst.setTypeId(rs.getLong("activityTypeId"));
						activityInst.setFlags(rs.getLong("flags"));
						if (inTxnObj != null)
							activityInst.setInTxn(((Boolean)inTxnObj).booleanValue());
					}
					//put the activity instances back to hashtable
					activityTable.put(new Long(actDefId), defInstances);
			}
        }
		catch(Exception e)
		{
			DbUtilities.catchAndThrowAsSQLException(e, "getAdField");
        }
		finally
		{
			DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
		}

		return activityTable;
    }

	/**
	 * Certain fields of ActivityInstance belong to ActivityDefinition and
	 * are looked up in the table based on the actDefId of the ActivityInstance.
	 * This method sets those fields into the given ActivityInstance.
	 */
	private ActivityInstanceStruct getAdField(ActivityInstanceStruct actInstStruct)
		throws SQLException
	{
		ResultSet rs = null;

		_stmtHandler.setStatement(SQL_GET_AD_FIELD_AIS);
		try
		{
			_stmtHandler.setLong(1, actInstStruct.getActivityDefinitionId());
			rs = _stmtHandler.executeQuery();
			// If no definition row matches, the structure is returned unchanged.
			while(rs.next()){
					actInstStruct.setActivityLabel(rs.getString("label"));
					actInstStruct.setTypeId(rs.getLong("activityTypeId"));
					actInstStruct.setFlags(rs.getLong("flags"));
					java.util.Hashtable hashtableOut = DbUtilities.bytesToHashtable(_stmtHandler.getBlob(rs, "longRaw"));
					Object inTxnObj = hashtableOut.get("inTxn");
					if (inTxnObj != null)
						actInstStruct.setInTxn(((Boolean)inTxnObj).booleanValue());
            }
        }
		catch(Exception e)
		{
			DbUtilities.catchAndThrowAsSQLException(e, "getAdField");
        }
		finally
		{
			DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
		}

		return actInstStruct;
	}

    /**
     * description: returns the Due Date from a result set, converted into the expected number format
     * @param rs the result set containing a value to translate
     * @return -1 if result is a null or not after the placeholder time, otherwise the number of msecs since Jan 1st 1970 GMT
     */
	private long getDueDate(ResultSet rs)
        throws SQLException
	{
        // -1 is returned both for a SQL NULL and for the placeholder, so callers cannot tell the
        // two apart.
        long dueDateExpirationTime = -1;

        // Due Date field is to be obtained as a timestamp
        Timestamp dd = rs.getTimestamp("dueDateExpireTime");
        if (rs.wasNull())
        {
            // No time has been set
            return dueDateExpirationTime;
        }

        // Return Due Date as a long containing number of msecs since Jan 1st 1970 GMT
        dueDateExpirationTime = dd.getTime();
        // values up to the placeholder written by setDueDate mean no due date
        if (dueDateExpirationTime <= 28800000)
        {
            dueDateExpirationTime = -1;
        }

        return dueDateExpirationTime;
	}

    /**
     * description: set the Due Date using the given statement handler
     * @param activityInst to read the value to be set
     * @param _stmtHandler to receive any new value
     * @param colIndex the index of the parameter to receive a value
     * @exception SQLException database exception
     */
	protected void setDueDate(ActivityInstanceStruct activityInst, StatementHandler _stmtHandler, int colIndex)
        throws SQLException
	{
        // A negative expiration time is stored as the fixed placeholder timestamp, which
        // getDueDate reads back as -1. Any stored time from 0 up to the placeholder also reads
        // back as -1: writing 0 or 28800000 gives -1 on the next read, while 28800001 comes back
        // unchanged.
        if (activityInst.getDueDateExpirationTime() < 0)
        {
            _stmtHandler.setTimestamp(colIndex, new Timestamp(28800000));
        }
        else
        {
            _stmtHandler.setTimestamp(colIndex, new Timestamp(activityInst.getDueDateExpirationTime()));
        }
	}

	/**
     * description: Checks if the ActivityInstance with given id exists in the
     *				ActivityInstance table
     *
	 * @param activityInstanceId   id of the activity instance to check.
     * @return boolean true if ActivityInstance exists otherwise false
     *
     * @exception SQLException  ExceptionLog database exception
     */
 	private boolean isExistActivity(long activityInstanceId) throws SQLException
 	{
 		ResultSet rs = null;

   		_stmtHandler.setStatement(SQL_IS_AI_EXISTS);
 		try
 		{
   			_stmtHandler.setLong(1, activityInstanceId);
   			rs = _stmtHandler.executeQuery();
 			// Any matching row means the instance exists; the selected label is not used.
 			if ( !rs.next() )
 			{
   				return false;
 			}
 			else
 			{
   				return true;
 			}
 		}
 		finally
 		{
 			DbUtilities.callCloseOnResource(rs);
 			_stmtHandler.closeStatement();
 		}
   	}
}
