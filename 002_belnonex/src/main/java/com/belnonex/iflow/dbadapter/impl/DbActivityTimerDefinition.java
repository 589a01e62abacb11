/*
 * Reads and writes rows of the ActivityTimerDefinition table through a shared StatementHandler,
 * packing each timer's description and timerData into a Hashtable that is serialized into the data
 * BLOB column and unpacked again on read. Every method sets one statement on the handler, binds
 * parameters by position and closes the statement in a finally block. Because the handler holds
 * only the current statement, calls on one instance must not overlap. create and update feed their
 * rows through the handler's batch calls, and getForActivityDefinition lists the timer ids first
 * and then loads each one through get.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
<p>Title: DbActivityTimerDefinition.java</p>
<p>Description: Manages entries in the ActivityTimerDefinition table</p>
*/

public class DbActivityTimerDefinition {

    public DebugLog dLog = new DebugLog("DBActivityTimerDefinition");

    /**
     * Supplied by the caller and shared by every method here; each method replaces its statement
     * and closes it again before returning.
     */
    private StatementHandler _stmtHandler = null;

    private static final String SQL_CREATE =
        "INSERT INTO ActivityTimerDefinition " +
        "(timerId, activityDefinitionId, label, data, isDueDate )  " +
        "VALUES (?, ?, ?, ?, ?) ";

    private static final String SQL_DELETE_FOR_AD = "DELETE FROM ActivityTimerDefinition " +
            " WHERE activityDefinitionId = ?";
    private static final String SQL_GET = "SELECT " +
            "activityDefinitionId, label, data, isDueDate " +
            "FROM ActivityTimerDefinition WHERE timerId = ?";

    private static final String SQL_GET_FOR_AD = "SELECT " +
            "timerId,  activityDefinitionId, label, data, isDueDate " +
            "FROM ActivityTimerDefinition WHERE activityDefinitionId =  ? " +
            "ORDER BY timerId ASC";

    private static final String SQL_UPDATE = "UPDATE ActivityTimerDefinition SET " +
            " activityDefinitionId = ?, label = ?, data = ?, " +
            " isDueDate = ? " +
            "WHERE timerId = ?";

    /**
     * Table, id column and LOB column names are looked up once, at class load; the id and LOB
     * names label the DataTransferObject that create and update hand to setBlob.
     */
    private static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.ActivityTimerDefinition);
    private static final String idColumnName = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.ActivityTimerDefinition);
    private static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.ActivityTimerDefinition);


    public DbActivityTimerDefinition(StatementHandler stmtHandler) {
        _stmtHandler = stmtHandler;
    }
    /**
     * Get the ActivityTimerDefinition object belonging to this timer id
     * @param timerId The timer id
     * @return The ActivityTimerDefinition structure for this timer id
     */

    public ActivityTimerDefinitionStruct get(long timerId) throws SQLException {
      dLog.prn(2, "get("+timerId+")");

        ResultSet rs = null;
        ActivityTimerDefinitionStruct atds = new ActivityTimerDefinitionStruct();
        _stmtHandler.setStatement(SQL_GET);

        try {
          _stmtHandler.setLong(1,timerId);
          rs = _stmtHandler.executeQuery();

          // If no row matches, the loop never runs and the caller gets a struct holding only its
          // default field values; if several rows matched, the last row's values would win.
          while ( rs.next() )
          {
              atds.timerDefinitionId = timerId;
              atds.activityDefinitionId = rs.getLong("activityDefinitionId");
              atds.label               = rs.getString("label");
              Hashtable hashtableOut = new Hashtable();
              // The BLOB is read through the handler and turned back into the Hashtable that
              // create or update wrote, keyed "description" and "timerData".
              byte[] bytes = _stmtHandler.getBlob(rs, "data");
              hashtableOut = DbUtilities.bytesToHashtable(bytes);
              atds.description = (String) hashtableOut.get( "description" );
              // A missing key yields null, which is replaced by an empty string so that both text
              // fields of a loaded row are non-null.
              if (atds.description == null)
              {
                  atds.description = new String("");
              }
              atds.timerData = (String)hashtableOut.get( "timerData" );
              if (atds.timerData == null)
              {
                  atds.timerData = new String("");
              }

              atds.isDueDate           = rs.getBoolean("isDueDate");
          }
        }catch(Exception e){
          // Any failure, including a ClassCastException from a map value that is not a String, is
          // handed to DbUtilities to be reported as an SQLException.
          DbUtilities.catchAndThrowAsSQLException(e, "get");
        }finally{
          DbUtilities.callCloseOnResource(rs);
          _stmtHandler.closeStatement();
        }

        return atds;
    }

    /**
     * Method to create Activity Timer entries
     * @param actTimerDefs An array of Activity Timer Definitions
     */
    public void create(
            ActivityTimerDefinitionStruct[] actTimerDefs) throws SQLException
    {
        dLog.prn(2,"create(actTimerDefs)");
        // A null or empty array returns before any statement is set, so there is nothing to close.
        if (actTimerDefs == null || actTimerDefs.length <= 0)
        {
            return;
        }

        _stmtHandler.setStatement(SQL_CREATE);
        // One transfer object serves the whole loop; each pass appends a row holding that timer's
        // id and its serialized map.
        DataTransferObject _data = new DataTransferObject(tableName);

        try
        {
            ActivityTimerDefinitionStruct actTimerDef = null;
            for (int i = 0; i < actTimerDefs.length; i++)
            {
                actTimerDef = actTimerDefs[i];

                // Positions follow the SQL_CREATE column order: timerId, activityDefinitionId,
                // label, data, isDueDate.
                _stmtHandler.setLong(1,   actTimerDef.timerDefinitionId);
                _stmtHandler.setLong(2,   actTimerDef.activityDefinitionId);
                _stmtHandler.setString(3, actTimerDef.label);

                // Hashtable rejects null values, so a null description or timerData makes put
                // throw NullPointerException, which the catch below turns into an SQLException.
                Hashtable hashtableIn = new Hashtable();
                hashtableIn.put( "description", actTimerDef.description );
                hashtableIn.put( "timerData",   actTimerDef.timerData );
                
                byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);

                _data.setColumnDetails(idColumnName, java.sql.Types.NUMERIC, actTimerDef.timerDefinitionId + "");
                _data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, ba);
                _data.addRow();
                _stmtHandler.setBlob(4, _data);
                _stmtHandler.setBoolean(5, actTimerDef.isDueDate);

                _stmtHandler.executeBatchSQL(true);
            }
            // Runs once, after every element has been passed to executeBatchSQL.
            _stmtHandler.clearBatchSQL(true);
        } catch(Exception e){
          DbUtilities.catchAndThrowAsSQLException(e, "create");
        }finally{
          _stmtHandler.closeStatement();
          _data = null;
        }
    }

    /**
     * Method to update an existing Activity Timer entry
     * @param actTimerDefs An array of Activity Timer Definitions
     */
    public void update(
            ActivityTimerDefinitionStruct[] actTimerDefs) throws SQLException
    {
        dLog.prn(2,"update(actTimerDefs)");
        if (actTimerDefs == null || actTimerDefs.length <= 0)
        {
            return;
        }

        _stmtHandler.setStatement(SQL_UPDATE);
        DataTransferObject _data = new DataTransferObject(tableName);

        try
        {
            ActivityTimerDefinitionStruct actTimerDef = null;
            for (int i = 0; i < actTimerDefs.length; i++)
            {
                actTimerDef = actTimerDefs[i];

                // Positions follow SQL_UPDATE: activityDefinitionId, label, data and isDueDate are
                // the new values, and timerId at position 5 picks the row. A timerDefinitionId
                // with no stored row changes nothing.
                _stmtHandler.setLong(1,   actTimerDef.activityDefinitionId);
                _stmtHandler.setString(2, actTimerDef.label);

                Hashtable hashtableIn = new Hashtable();
                hashtableIn.put( "description", actTimerDef.description );
                hashtableIn.put( "timerData",   actTimerDef.timerData );
                
                byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);

                _data.setColumnDetails(idColumnName, java.sql.Types.NUMERIC, actTimerDef.timerDefinitionId + "");
                _data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, ba);
                _data.addRow();
                _stmtHandler.setBlob(3, _data);
                _stmtHandler.setBoolean(4, actTimerDef.isDueDate);
                _stmtHandler.setLong(5,   actTimerDef.timerDefinitionId);

                _stmtHandler.executeBatchSQL(true);
            }
            _stmtHandler.clearBatchSQL(true);
        } catch(Exception e){
          DbUtilities.catchAndThrowAsSQLException(e, "update");
        }finally{
          _stmtHandler.closeStatement();
          _data = null;
        }
    }

    /**
     * Get the Activity Timer entries for a given activity definition
     * @param actDefId The ActivityDefinition id
     * @return The Activity Timer Definition objects for a given Activity Definition.
     */
    public ActivityTimerDefinitionStruct[] getForActivityDefinition(long actDefId) throws SQLException
    {
        dLog.prn(2,"getForActivityDefinition("+actDefId+")");

        ResultSet rs = null;
        Vector timerIds = new Vector();
        ActivityTimerDefinitionStruct[] timerDefArray = null;
        _stmtHandler.setStatement(SQL_GET_FOR_AD);

        try
        {
            _stmtHandler.setLong(1, actDefId);
            rs = _stmtHandler.executeQuery();

            // All ids are read before any get call, because get sets and closes its own statement
            // on the same handler that produced this result set.
            while ( rs.next() )
            {
                timerIds.addElement( new Long( rs.getLong("timerId") ) );
            }

            // No matching rows gives a zero-length array rather than null; entries keep the
            // ascending timerId order of the query.
            timerDefArray = new ActivityTimerDefinitionStruct[timerIds.size()];
            int i=0;
            for (Enumeration elements = timerIds.elements(); elements.hasMoreElements(); )
            {
                timerDefArray[i++] = get( ((Long)elements.nextElement()).longValue() );
            }
        } finally {
            // Unlike get, this method does not pass errors to DbUtilities. An SQLException from
            // the query propagates as thrown, and one raised inside get comes through as get
            // reported it.
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }

        return timerDefArray;
    }


    public void deleteForActivityDefinition(long actDefId) throws SQLException {
        // Removes every timer row of one activity definition; when no rows match, the update
        // simply affects zero rows.
        dLog.prn(2,"deleteForActivityDefinition("+actDefId+")");
      
	  _stmtHandler.setStatement(SQL_DELETE_FOR_AD);
		try {
         _stmtHandler.setLong(1, actDefId);
         _stmtHandler.executeUpdate();
        } finally {
         _stmtHandler.closeStatement();
    }
  }
}
