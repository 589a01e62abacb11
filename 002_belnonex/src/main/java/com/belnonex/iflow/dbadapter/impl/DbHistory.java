/*
 * Maps rows of the History table to and from HistoryStruct objects through one StatementHandler
 * given at construction. Every method follows the same path: it picks or builds an SQL string and
 * hands it to the handler with setStatement. It then binds parameters by position, executes,
 * copies result columns into HistoryStruct fields, and closes the result set and statement in a
 * finally block. The eventData column is read through the handler's getBlob. It is written by
 * wrapping the bytes in a DataTransferObject keyed by the record id. Each call replaces and then
 * closes the handler's current statement, so calls on one instance must run one after another.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

/**
 *  DB-Layer for History
 */
public  class DbHistory
{

    /**
     *  Debug output via the Debug log
     */
    public DebugLog dLog = new DebugLog("DBHistory");


	/**
	 * Shared by every method. Each call sets its own statement on it and closes that statement
	 * before returning, so no statement is carried between calls.
	 */
	protected StatementHandler _stmtHandler;

    // CONSTANTS

    private static final String SQL_CREATE="INSERT INTO History "
    +" (historyId, eventCode, eventType, eventData, createdTime, "
    +" responsible, isHandled, producerType, producerId, consumerType, "
    +" consumerId, processInstanceId, serverName,applicationContainerId ) "
    +" VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?)";

    /**
     * Removes every History row of one process instance in a single statement.
     */
    private static final String SQL_DELETE_FOR_PI="DELETE FROM History WHERE processInstanceId = ?";

    /**
     * The key column is not selected, because get copies historyId from its argument instead.
     */
    private static final String SQL_GET="SELECT eventData, eventCode, eventType, createdTime, responsible, isHandled, "
    +"producerType, producerId, consumerType, consumerId, processInstanceId,applicationContainerId FROM History "
    +"WHERE historyId = ?";

    /**
     * Has no ORDER BY, so rows come back in whatever order the database returns them.
     */
    private static final String SQL_GET_FOR_PI="SELECT eventData, historyId, eventCode, eventType, createdTime, responsible, isHandled, "
    +" producerType, producerId, consumerType, consumerId, processInstanceId, applicationContainerId FROM History"
    +" WHERE processInstanceId = ?";

    /**
     * Takes thirteen placeholders: the twelve SET columns in this order, then historyId.
     * applicationContainerId is not among them, so an update leaves it as it was created.
     */
    private static final String SQL_UPDATE="UPDATE History "
    +"SET "
    +" eventType = ?, eventCode = ?, eventData = ?, "
    +" createdTime = ?, "
    +" responsible = ?, isHandled = ?, "
    +" producerType = ?, producerId = ?, consumerType = ?, "
    +" consumerId = ?, processInstanceId = ?, serverName = ? "
    +" WHERE historyId = ? ";

    /**
     * Moves rows still in state 0 or 6 from the server bound to the second placeholder to the
     * server bound to the first.
     */
    private static final String SQL_UPDATE_UNHANDLED="UPDATE History "
    +" SET serverName = ? WHERE serverName =  ? AND isHandled IN (0, 6) ";


    /**
     * Selects ids only. The first placeholder matches isHandled, and the second restricts rows to
     * containers whose WorkflowApplication row carries the given tenantId.
     */
    private static final String SQL_GET_FOR_TENANT ="SELECT historyId FROM History"
    +" WHERE isHandled = ? AND applicationContainerId IN (SELECT applicationContainerId FROM WorkflowApplication WHERE tenantId = ?)";

    // The History record has a LOB column that requires special treatment.
    private static final String SQL_UPDATE_EVENT_DATA="UPDATE History "
    +" SET eventData = ? WHERE historyId =  ?";

    /**
     * These three names come from DbObjectNameEnum for the History type and fill each
     * DataTransferObject used for the LOB write: the table, the key column and the LOB column.
     */
    protected static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.History);
    protected static final String idColumnName   = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.History);
    protected static final String lobColumnName  = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.History);

    /**
     * The handler reference is stored as given, and every statement of this instance runs through
     * it.
     */
    public DbHistory(StatementHandler stmtHandler)
    {
        _stmtHandler = stmtHandler;
    }

    // METHODS

    public HistoryStruct get(long historyId) throws java.sql.SQLException
    {
        dLog.prn( 2,"get("+historyId+")");

        HistoryStruct l_history = new HistoryStruct();
        java.sql.ResultSet rs = null;
        java.sql.Timestamp l_timeStamp;
        _stmtHandler.setStatement(SQL_GET);
        try
        {
            _stmtHandler.setLong(1,historyId);
            rs = _stmtHandler.executeQuery();
            // At most one row is expected for a key. If none matches, the loop never runs and the
            // caller gets a HistoryStruct with default field values, without even historyId set.
            while( rs.next())
            {
                // Read through the handler's getBlob, the counterpart of the setBlob path used by
                // create, update and updateEventData.
                l_history.eventData = _stmtHandler.getBlob(rs, "eventData");
                l_history.historyId = historyId;
                l_history.eventCode = rs.getInt("eventCode");
                l_history.eventType = rs.getString("eventType");
                // Null eventType and responsible become empty strings, so callers always get
                // non-null text for these two fields.
                if(l_history.eventType == null)
                    l_history.eventType = "";
                l_timeStamp = rs.getTimestamp("createdTime");
                // createdTime becomes epoch milliseconds here; create and update turn the same
                // long back into a Timestamp.
                l_history.timestamp = l_timeStamp.getTime();
                l_history.responsible = rs.getString("responsible");
                if(l_history.responsible == null)
                    l_history.responsible = "";
                l_history.isHandled = rs.getInt("isHandled");
                // The type columns hold the int written from DbObjectTypeEnum.value() by create
                // and update, and from_int maps it back.
                l_history.producerType = DbObjectTypeEnum.from_int(rs.getInt("producerType"));
                l_history.producerId = rs.getLong("producerId");
                l_history.consumerType = DbObjectTypeEnum.from_int(rs.getInt("consumerType"));
                l_history.consumerId = rs.getLong("consumerId");
                l_history.processInstanceId = rs.getLong("processInstanceId");
                l_history.applicationContainerId = rs.getLong("applicationContainerId");
            }
        }
        finally
        {
            // Running in finally means the result set and statement are closed even when a getter
            // throws, leaving the handler ready for the next setStatement.
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }

        return l_history;
    }

    public HistoryStruct[] getForProcessInstance(long processInstId) throws java.sql.SQLException
    {
        dLog.prn( 2,"getForProcessInstance("+processInstId+")");
        java.sql.ResultSet rs = null;
        java.util.Vector l_histories = new java.util.Vector();
        HistoryStruct l_history = null;
        java.sql.Timestamp l_timeStamp;
        _stmtHandler.setStatement(SQL_GET_FOR_PI);
        try
        {
            _stmtHandler.setLong(1,processInstId);
            rs = _stmtHandler.executeQuery();
            while( rs.next())
            {
                l_history = new HistoryStruct();
                // Copied from the argument, since every returned row matched it in the WHERE
                // clause.
                l_history.processInstanceId = processInstId;

                l_history.eventData = _stmtHandler.getBlob(rs, "eventData");
                l_history.historyId = rs.getLong("historyId");
                l_history.eventCode = rs.getInt("eventCode");
                l_history.eventType = rs.getString("eventType");
                if(l_history.eventType == null)
                    l_history.eventType = "";
                l_timeStamp = rs.getTimestamp("createdTime");
                l_history.timestamp = l_timeStamp.getTime();
                l_history.responsible = rs.getString("responsible");
                if(l_history.responsible == null)
                    l_history.responsible = "";
                l_history.isHandled = rs.getInt("isHandled");
                l_history.producerType = DbObjectTypeEnum.from_int(rs.getInt("producerType"));
                l_history.producerId = rs.getLong("producerId");
                l_history.consumerType = DbObjectTypeEnum.from_int(rs.getInt("consumerType"));
                l_history.consumerId = rs.getLong("consumerId");
                l_history.applicationContainerId = rs.getLong("applicationContainerId");

                l_histories.addElement(l_history);
            }
        }
        finally
        {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        // Copies the Vector into a typed array in insertion order. With no rows the result is an
        // empty array, not null.
        HistoryStruct[] l_historyArray = new HistoryStruct[l_histories.size()];

        int i = 0;
        for(java.util.Enumeration e = l_histories.elements(); e.hasMoreElements();)
            l_historyArray[i++] = (HistoryStruct)e.nextElement();

        return l_historyArray;
    }


    /**
     * Returns stubs holding only historyId for rows whose isHandled equals value and whose
     * container belongs to tenantId; every other field keeps its default. The rows are not sorted.
     */
    public HistoryStruct[] getAppHistoryForTenant(int value, long tenantId) throws java.sql.SQLException
    {
        dLog.prn( 2,"getAppHistoryForTenant("+value +"," +tenantId +" )");
        java.sql.ResultSet rs = null;
        java.util.Vector l_histories = new java.util.Vector();
        HistoryStruct l_history = null;
        _stmtHandler.setStatement(SQL_GET_FOR_TENANT);
        try
        {
               _stmtHandler.setInt(1,value);
               _stmtHandler.setLong(2,tenantId);
            rs = _stmtHandler.executeQuery();
            while( rs.next())
            {
                l_history = new HistoryStruct();
                l_history.historyId = rs.getLong("historyId");
                l_histories.addElement(l_history);
            }
        }
        finally
        {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        HistoryStruct[] l_historyArray = new HistoryStruct[l_histories.size()];

        int i = 0;
        for(java.util.Enumeration e = l_histories.elements(); e.hasMoreElements();)
            l_historyArray[i++] = (HistoryStruct)e.nextElement();

        return l_historyArray;
    }




    /**
     * Inserts one row, binding all fourteen placeholders of SQL_CREATE by position. producerType
     * and consumerType must be non-null, because value() is called on both.
     */
    public void create(HistoryStruct p_history) throws java.sql.SQLException
    {
        dLog.prn( 2,"create()");
        _stmtHandler.setStatement(SQL_CREATE);
        DataTransferObject _data = new DataTransferObject(tableName);
        try
        {
            _stmtHandler.setLong(1,p_history.historyId);
            _stmtHandler.setInt(2,p_history.eventCode);
            _stmtHandler.setString(3,p_history.eventType);
            // The LOB travels as a DataTransferObject describing one row: the key column with the
            // id as text and the LOB column with the bytes. setBlob receives the whole object for
            // placeholder 4.
            _data.setColumnDetails(idColumnName, java.sql.Types.NUMERIC, ""+p_history.historyId+"");
            _data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, p_history.eventData);
            _data.addRow();
            _stmtHandler.setBlob(4,  _data);
            // Converts the millisecond value to a Timestamp. For example, 0 becomes the epoch
            // start, and get turns it back into 0 with getTime().
            java.sql.Timestamp l_timeStamp = new java.sql.Timestamp(p_history.timestamp);
            _stmtHandler.setTimestamp(5,l_timeStamp);
            _stmtHandler.setString(6,p_history.responsible);
            _stmtHandler.setInt(7,p_history.isHandled);
            _stmtHandler.setInt(8,p_history.producerType.value());
            _stmtHandler.setLong(9,p_history.producerId);
            _stmtHandler.setInt(10,p_history.consumerType.value());
            _stmtHandler.setLong(11,p_history.consumerId);
            _stmtHandler.setLong(12,p_history.processInstanceId);
            // set the serverName in the case that we are running in a clustered environement. In this case,
            // the serverName is used when we fail-over from one server instance to other.
            if (p_history.serverName == null)
                _stmtHandler.setString(13, "");
            else
                _stmtHandler.setString(13, p_history.serverName);
            // Bound last, to match the last column in the INSERT list.
            _stmtHandler.setLong(14,p_history.applicationContainerId);
            _stmtHandler.executeUpdate();
        }
        finally
        {
            _stmtHandler.closeStatement();
            _data = null;
        }
    }

    /**
     * Overwrites the columns listed in SQL_UPDATE, including the LOB, for the row whose historyId
     * matches. An unknown id simply updates zero rows, and this method does not check the count.
     */
    public void update(HistoryStruct p_history) throws java.sql.SQLException
    {
        dLog.prn( 2,"update()");
        _stmtHandler.setStatement(SQL_UPDATE);
        DataTransferObject _data = new DataTransferObject(tableName);
        try
        {
            _stmtHandler.setString(1,p_history.eventType);
            _stmtHandler.setInt(2,p_history.eventCode);
            _data.setColumnDetails(idColumnName, java.sql.Types.NUMERIC, ""+p_history.historyId+"");
            _data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, p_history.eventData);
            _data.addRow();
            _stmtHandler.setBlob(3,  _data);
            java.sql.Timestamp l_timeStamp = new java.sql.Timestamp(p_history.timestamp);
            _stmtHandler.setTimestamp(4,l_timeStamp);
            _stmtHandler.setString(5,p_history.responsible);
            _stmtHandler.setInt(6,p_history.isHandled);
            _stmtHandler.setInt(7,p_history.producerType.value());
            _stmtHandler.setLong(8,p_history.producerId);
            _stmtHandler.setInt(9,p_history.consumerType.value());
            _stmtHandler.setLong(10,p_history.consumerId);
            _stmtHandler.setLong(11,p_history.processInstanceId);
            // set the serverName in the case that we are running in a clustered environement. In this case,
            // the serverName is used when we fail-over from one server instance to other.
            if (p_history.serverName == null)
                _stmtHandler.setString(12, "");
            else
                _stmtHandler.setString(12, p_history.serverName);

            // The key is placeholder 13 because the WHERE clause follows the twelve SET columns.
            _stmtHandler.setLong(13,p_history.historyId);
            _stmtHandler.executeUpdate();
        }
        finally
        {
            _stmtHandler.closeStatement();
            _data = null;
        }
    }

    /**
     * Deletes every row of the process instance. Zero matching rows is not treated as an error
     * here.
     */
    public void deleteForProcessInstance(long processInstanceId) throws java.sql.SQLException
    {
        dLog.prn(2, "deleteForProcessInstance(" + processInstanceId + ")");
        _stmtHandler.setStatement(SQL_DELETE_FOR_PI);
        try
        {
            _stmtHandler.setLong(1,processInstanceId);
            _stmtHandler.executeUpdate();
        }
        finally
        {
            _stmtHandler.closeStatement();
        }
    }



    /**
     * Passes -1 as tenantId, which getByStateForTenant reads as no tenant filter; count keeps its
     * meaning.
     */
    public HistoryStruct[] getByState(int[] states, int count) throws java.sql.SQLException
    {
        dLog.prn (2, "getByState()");
        return getByStateForTenant(states, -1 ,count);
    }




    /**
     * Builds the SELECT at run time. The states go into an IN list as literal numbers, an optional
     * tenant subquery adds the only placeholder, and in a clustered enterprise setup rows are
     * limited to this server's name. Rows are ordered by historyId, and at most count rows are
     * returned when count is positive.
     */
    public HistoryStruct[] getByStateForTenant(int[] states, long tenantId, int count) throws java.sql.SQLException
    {
        dLog.prn (2, "getByStateForTenant()");
        java.util.Vector vHistory = new java.util.Vector();
        java.sql.ResultSet rs = null;
        StringBuffer sqlString = null;
        HistoryStruct l_history = null;
        java.sql.Timestamp l_timeStamp = null;
        HistoryStruct[] l_historyArray = null;

        sqlString = new StringBuffer("SELECT eventData, historyId, eventCode, eventType, ");

        sqlString.append(" createdTime, responsible, isHandled, producerType, producerId, ");
        sqlString.append(" consumerType, consumerId, processInstanceId, serverName, applicationContainerId ");

        sqlString.append(" FROM History ");
        sqlString.append("WHERE isHandled in (");
        // For example, states {0, 6} append 0,6 and give isHandled in (0,6); no comma follows the
        // last element.
        for (int i = 0; i < states.length; i++)
        {
            sqlString.append(states[i]);
            if (i < states.length - 1)
                sqlString.append(",");
        }
        sqlString.append(")");

        // -1 is the no-tenant value passed by getByState. Any other id, including 0, adds the
        // subquery.
        if (tenantId != -1)
        {
            sqlString.append(" AND applicationContainerId in ");
            sqlString.append("(SELECT applicationContainerId FROM workflowapplication WHERE tenantId = ?)");
        }

        // Both conditions must hold here, whereas getUniqueProcessId and the two-argument
        // getForProcessInstance check only isServerInCluster.
        if (_stmtHandler.getUsageContext().isEnterpriseEdition() &&
            _stmtHandler.getUsageContext().isServerInCluster())
        {
            sqlString.append(" AND serverName = '");
            // The server name is embedded as quoted text rather than bound, so the tenant id
            // remains placeholder 1.
            sqlString.append(BaseSystemEnvironment.vServerName);
            sqlString.append("'");
        }

        sqlString.append(" ORDER BY historyId ASC");


        _stmtHandler.setStatement(sqlString.toString());
        // Binding follows setStatement and happens only when the subquery was appended; otherwise
        // the SQL has no placeholder at all.
        if( tenantId != -1)
            _stmtHandler.setLong(1,tenantId);
        try
        {
            rs = _stmtHandler.executeQuery();
            int iCount = 0;
            while( rs.next())
            {
                l_history = new HistoryStruct();

                l_history.eventData = _stmtHandler.getBlob(rs, "eventData");

                l_history.historyId = rs.getLong("historyId");
                l_history.eventCode = rs.getInt("eventCode");
                l_history.eventType = rs.getString("eventType");
                if(l_history.eventType == null)
                    l_history.eventType = "";
                l_timeStamp = rs.getTimestamp("createdTime");
                l_history.timestamp = l_timeStamp.getTime();
                l_history.responsible = rs.getString("responsible");
                if(l_history.responsible == null)
                    l_history.responsible = "";
                l_history.isHandled = rs.getInt("isHandled");
                l_history.producerType = DbObjectTypeEnum.from_int(rs.getInt("producerType"));
                l_history.producerId = rs.getLong("producerId");
                l_history.consumerType = DbObjectTypeEnum.from_int(rs.getInt("consumerType"));
                l_history.consumerId = rs.getLong("consumerId");
                l_history.processInstanceId = rs.getLong("processInstanceId");
                l_history.serverName = rs.getString("serverName");
                l_history.applicationContainerId = rs.getLong("applicationContainerId");

                vHistory.addElement(l_history);

                iCount++;
                // A count of zero or less means no limit. For example, count 3 with ten matching
                // rows stops after the third row, which returns the three rows with the lowest
                // historyId.
                if (count > 0)
                    if (iCount == count)
                        break;
            }
            l_historyArray = new HistoryStruct[vHistory.size()];
            vHistory.copyInto(l_historyArray);

            return l_historyArray;
        }
        finally
        {
            // The return value is already computed when finally runs, so clearing the Vector
            // leaves the returned array intact.
            if (vHistory != null)
                vHistory.clear();
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
    }


    /**
     *  Cascade changes of failed server over
     *  to new server to its History entries
     */
    public void updateUnhandledEnactEvents(String failedServer,
                                    String newServer) throws java.sql.SQLException
    {
        dLog.prn( 2,"updateUnhandledEnactEvents("+failedServer+","+newServer+")");

        // Only rows with isHandled 0 or 6 move; rows in any other state keep failedServer. The
        // number of updated rows is not returned.
        _stmtHandler.setStatement(SQL_UPDATE_UNHANDLED);
        try
        {
            _stmtHandler.setString( 1, newServer);
            _stmtHandler.setString( 2, failedServer);
            _stmtHandler.executeUpdate();

        }
        finally
        {
            _stmtHandler.closeStatement();
        }
    }



 /**
  * Returns one Long per matching row without DISTINCT, so a process instance with several matching
  * events appears several times, in unspecified order. When the server is in a cluster, only this
  * server's rows are read.
  */
 public java.util.Vector getUniqueProcessId(int[] states)throws java.sql.SQLException
    {

       dLog.prn (2, "getUniqueProcessId()");
       java.util.Vector processIds = new java.util.Vector ();
       java.sql.ResultSet rs = null;
       StringBuffer sqlString = null;

       sqlString = new StringBuffer ("SELECT processInstanceId FROM History ");
       sqlString.append("WHERE isHandled in (");
       for (int i = 0; i < states.length; i++)
       {
           sqlString.append(states[i]);
           if (i < states.length - 1)
                sqlString.append(",");
       }
       sqlString.append(")");

      if (_stmtHandler.getUsageContext().isServerInCluster())
      {
           sqlString.append(" AND serverName = '");
           sqlString.append(BaseSystemEnvironment.vServerName);
           sqlString.append("'");
      }


       _stmtHandler.setStatement(sqlString.toString());

       try
       {
           rs = _stmtHandler.executeQuery();
           long id ;

           while( rs.next())
               {
                   id= rs.getLong("processInstanceId")  ;
                   processIds.addElement(new Long(id));
               }
       }
       finally
       {
           DbUtilities.callCloseOnResource(rs);
           _stmtHandler.closeStatement();
       }

       return processIds;

    }

       /**
        * Selects the same columns as getByStateForTenant, restricted to one process instance and
        * the given states, and ordered by historyId.
        */
       public HistoryStruct[] getForProcessInstance(long processInstId, int[] states) throws java.sql.SQLException
       {
		      dLog.prn( 2,"getForProcessInstance("+processInstId+")");
              java.util.Vector l_histories = new java.util.Vector();
              java.util.Enumeration elements = null;
              java.sql.ResultSet rs = null;
              StringBuffer sqlString = null;
              HistoryStruct l_history = null;
              java.sql.Timestamp l_timeStamp;

              sqlString = new StringBuffer("SELECT eventData, historyId, eventCode, eventType, ");
              sqlString.append(" createdTime, responsible, isHandled, producerType, producerId, ");
              sqlString.append(" consumerType, consumerId, processInstanceId, serverName, applicationContainerId ");

              sqlString.append(" FROM History ");

              // When clustered, the server filter is written first, so the process instance id is
              // still the only placeholder and is always bound at index 1.
              if (_stmtHandler.getUsageContext().isServerInCluster())
              {
                  sqlString.append("WHERE serverName = '");
                  sqlString.append(BaseSystemEnvironment.vServerName);
                  sqlString.append("' AND processInstanceId = ?");
              }
              else
                sqlString.append("WHERE processInstanceId = ?");

              // For example, states {0} end the SQL with processInstanceId = ? AND isHandled IN
              // (0) ORDER BY historyId ASC.
              sqlString.append(" AND isHandled IN (");
              for (int i = 0; i < states.length; i++)
              {
                sqlString.append(states[i]);
                if (i < states.length - 1)
                    sqlString.append(",");
              }
              sqlString.append(")");

              sqlString.append(" ORDER BY historyId ASC");

              _stmtHandler.setStatement(sqlString.toString());
              try
              {
				  _stmtHandler.setLong(1, processInstId);
				  rs = _stmtHandler.executeQuery();
				  while( rs.next())
				  {
                      l_history = new HistoryStruct();

                      l_history.eventData = _stmtHandler.getBlob(rs, "eventData");
                      l_history.historyId = rs.getLong("historyId");
                      l_history.eventCode = rs.getInt("eventCode");
                      l_history.eventType = rs.getString("eventType");

                      if (l_history.eventType == null)
                          l_history.eventType = "";

                      l_timeStamp = rs.getTimestamp("createdTime");
                      l_history.timestamp = l_timeStamp.getTime();

                      l_history.responsible = rs.getString("responsible");

                      if (l_history.responsible == null)
                          l_history.responsible = "";

                      l_history.isHandled = rs.getInt("isHandled");
                      l_history.producerType = DbObjectTypeEnum.from_int(rs.getInt("producerType"));
                      l_history.producerId = rs.getLong("producerId");
                      l_history.consumerType = DbObjectTypeEnum.from_int(rs.getInt("consumerType"));
                      l_history.consumerId = rs.getLong("consumerId");
                      l_history.processInstanceId = rs.getLong("processInstanceId");
                      // serverName is filled here and in getByStateForTenant, but not by get or
                      // the other lookups.
                      l_history.serverName = rs.getString("serverName");
                      l_history.applicationContainerId = rs.getLong("applicationContainerId");

                      l_histories.addElement(l_history);
                  }

                  HistoryStruct[] l_historyArray = new HistoryStruct[l_histories.size()];

                  int i = 0;
                  for(elements = l_histories.elements(); elements.hasMoreElements();)
                      l_historyArray[i++] = (HistoryStruct)elements.nextElement();

                  return l_historyArray;
              }
              finally
              {
                DbUtilities.callCloseOnResource(rs);
                _stmtHandler.closeStatement();
              }
       }


    /**
     * Counts matching rows across all servers and tenants, because no serverName or tenant filter
     * is added.
     */
    public int getHistoryCount(int[] states) throws java.sql.SQLException
    {
       dLog.prn (2, "getHistoryCount()");

       java.sql.ResultSet rs = null;
       StringBuffer sqlString = new StringBuffer("SELECT count(*) AS historyCount FROM History ");
       sqlString.append("WHERE isHandled in (");
       for (int i = 0; i < states.length; i++)
       {
           sqlString.append(states[i]);
           if (i < states.length - 1)
                sqlString.append(",");
       }
       sqlString.append(")");

       _stmtHandler.setStatement(sqlString.toString());

       try
       {
           rs = _stmtHandler.executeQuery();

           int iCount = 0;
           // COUNT(*) yields a single row. The loop keeps the last value read, and the result
           // stays 0 if no row comes back.
           while( rs.next())
               {
                   iCount = rs.getInt("historyCount");
               }

           return iCount;
       }
       finally
       {
           DbUtilities.callCloseOnResource(rs);
           _stmtHandler.closeStatement();
       }
   }

        /**
         * Rewrites only the LOB column of one row, using the same DataTransferObject packing as
         * create and update. The id appears both inside the object and as placeholder 2.
         */
        public void updateEventData(long historyId, byte[] eventData) throws java.sql.SQLException
        {
            dLog.prn( 2,"updateEventData()");

            _stmtHandler.setStatement(SQL_UPDATE_EVENT_DATA);
            DataTransferObject _data = new DataTransferObject(tableName);
            try
            {
                _data.setColumnDetails(idColumnName, java.sql.Types.NUMERIC, ""+historyId+"");
                _data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, eventData);
                _data.addRow();
                _stmtHandler.setBlob(1,  _data);
                _stmtHandler.setLong(2,historyId);

                _stmtHandler.executeUpdate();
            }
            finally
            {
                _stmtHandler.closeStatement();
                _data = null;
            }

        }

}
