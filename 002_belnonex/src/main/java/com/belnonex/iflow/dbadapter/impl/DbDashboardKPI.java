package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * KPI Clent Dashboard specific queries
 */

public class DbDashboardKPI implements Serializable {
  // serial version UID
  private static final long serialVersionUID = 4399708217865580040L;
  
  // SQL queries
  private static final String SQL_GET_ACTIVITY_COMPLETED_TIME =
    "SELECT createdTime FROM History " +
    "WHERE consumerId=? AND isHandled = 1 " +
    "AND responsible != '__process' ";
  /**
   * No WHERE clause here, so every process definition is read. getAllTemplates keeps only states 0
   * and 1 while iterating.
   */
  private static final String SQL_GET_ALL_TEMPLATES = 
    "SELECT processDefinitionId, label, majorVersion, minorVersion, state FROM ProcessDefinition";

  
  // debug log
  public static final DebugLog dLog = new DebugLog("DbDashboardKPI");
  
  // Database statement handler
  private StatementHandler _stmtHandler = null;


  /**
   * Constructor.
   * @param stmtHandler StatementHandler to create and execute sql statement
   */
  public DbDashboardKPI(StatementHandler stmtHandler) {
    // Each query method sets one statement on this handler and closes it in its finally block, so
    // one call on an instance must finish before the next starts.
    this._stmtHandler = stmtHandler;
  }


  /**
   * Returns a work list that contains all active workitems
   * @param actDefId Activity definition identifier
   * @param activityState Activity state
   * @return List of workitems
   */
  public WorkItemStruct[] getAllActiveWorkitems(long actDefId, int activityState) throws SQLException {
    dLog.prn(2, "getAllActiveWorkitems()");
    
    ResultSet rs = null;
    WorkItemStruct[] workItemList = null;
    Hashtable hWIStruct = new Hashtable();
    // Example with actDefId 0 and activityState 3: "... WHERE (consumerId IN (SELECT
    // activityinstanceid FROM activityinstance WHERE (state=3 OR state=4))) AND (isHandled=1 AND
    // responsible='__process')". The three closing parentheses close the state group, the subquery
    // and the group opened after the outer WHERE.
    StringBuffer sqlString = new StringBuffer("SELECT createdTime, consumerId, processInstanceId FROM History ");
    // if activity id is not positive, don't use activity definition id in the query
    sqlString.append("WHERE (consumerId IN (SELECT activityinstanceid FROM activityinstance ");
    if (actDefId <= 0) {
      sqlString.append("WHERE (state=");
      // state 3 also matches state 4
      if (activityState == 3) {
        sqlString.append(activityState);
        sqlString.append(" OR state=");
        sqlString.append(4);
      }
      else {
        sqlString.append(activityState);
      }
      sqlString.append(")))");
    }
    else {
      // The placeholder exists only in this branch, so parameter 1 is bound only when actDefId is
      // positive.
      sqlString.append("WHERE activityDefinitionId = ? AND (state =");
      // state 3 also matches state 4
      if (activityState == 3) {
        sqlString.append(activityState);
        sqlString.append(" OR state=");
        sqlString.append(4);
      }
      else {
        sqlString.append(activityState);
      }
      sqlString.append(")))");
    }
    // Only rows handled by '__process' count here, the opposite of
    // SQL_GET_ACTIVITY_COMPLETED_TIME, which excludes them.
    sqlString.append(" AND (isHandled=1 AND responsible='__process')");
    
    _stmtHandler.setStatement(sqlString.toString());
    
    try {
      // This test must stay identical to the one that chose the SQL branch, or the bind count will
      // not match the placeholders.
      if (actDefId > 0)
        _stmtHandler.setLong(1, actDefId);
      rs = _stmtHandler.executeQuery();
      // fill the hashtable with workitems from the result set
      while(rs.next()){
        WorkItemStruct workItem = new WorkItemStruct();
        // get activity instance identifier
        workItem.activityInstanceId = rs.getLong("consumerId");
        Timestamp createdTime = rs.getTimestamp("createdTime");
        workItem.createdTime = createdTime.getTime();
        // process instance identifier
        workItem.processInstanceId = rs.getLong("processInstanceId");
        // Keyed by activity instance id, so several History rows for one instance collapse into
        // one entry, and the last row read wins.
        hWIStruct.put(new Long(workItem.activityInstanceId), workItem);
      }

      // fill workItemList array with workitems from the hashtable
      workItemList = new WorkItemStruct[hWIStruct.size()];
      WorkItemStruct workItemTmp;
      int wi = 0;
      // Array order follows Hashtable enumeration, not query order. An empty result gives a
      // zero-length array, not null.
      Enumeration hwEnum = hWIStruct.elements();
      while (hwEnum.hasMoreElements()) {
        workItemTmp = (WorkItemStruct)hwEnum.nextElement();
        workItemList[wi++] = workItemTmp;
      }

    } finally {
      DbUtilities.callCloseOnResource(rs);
      _stmtHandler.closeStatement();
    }
    
    // return list of workitems
    return workItemList;
  }


  /**
   * Return the time an activity has completed
   *
   * @param actInstId Activity instance identifier
   * @return The time when activity is completed, or null if not found
   */
  public HistoryStruct getActivityCompletedTime(long actInstId) throws SQLException {
    // Only the first matching row is read. The query has no ORDER BY, so with several handled rows
    // the database decides which time is returned.
    dLog.prn(2, "getActivityCompletedTime()");
    
    ResultSet rs = null;
    HistoryStruct history = null;

    _stmtHandler.setStatement(SQL_GET_ACTIVITY_COMPLETED_TIME);
    
    try {
      if (actInstId <= 0)
        return null;
      _stmtHandler.setLong(1, actInstId);

      rs = _stmtHandler.executeQuery();
      if (rs.next()) {
        history = new HistoryStruct();
        Timestamp timestamp = rs.getTimestamp("createdTime");
        history.timestamp = timestamp.getTime();
      }
    }
    finally {
      DbUtilities.callCloseOnResource(rs);
      _stmtHandler.closeStatement();
    }
    
    return history;
  }


  /**
   * Returns list of running processes
   * @param procDefId Process definition identifier
   * @return List of running ProcessInstanceStruct objects
   */
  public ProcessInstanceStruct[] getAllRunningProcesses(long procDefId) throws SQLException {
    dLog.prn(2, "getAllRunningProcesses()");
    
    Vector tmpVector = new Vector();
    ResultSet rs = null;
    ProcessInstanceStruct[] pisList = null;
    StringBuffer sqlString = new StringBuffer("SELECT processInstanceId, createdTime FROM ProcessInstance ");
    // if no process definition is provided, catch all running processes
    if (procDefId <= 0) {
      // The state literal is concatenated rather than bound, so procDefId stays the only
      // placeholder, at index 1.
      sqlString.append("WHERE state = ");
      sqlString.append(7);
    }
    else {
      sqlString.append("WHERE processDefinitionId = ? AND state = ");
      sqlString.append(7);
    }
    
    _stmtHandler.setStatement(sqlString.toString());
    
    try {
      // Bind only when the WHERE clause above contains the placeholder.
      if (procDefId > 0)
        _stmtHandler.setLong(1, procDefId);
      rs = _stmtHandler.executeQuery();
      while (rs.next()) {
        ProcessInstanceStruct pis = new ProcessInstanceStruct();
        // get process instance identifier
        pis.processInstanceId = rs.getLong("processInstanceId");
        // get created time (long) from Timestamp
        Timestamp createdTime = rs.getTimestamp("createdTime");
        pis.createdTime = createdTime.getTime();

        tmpVector.addElement(pis);
      }
      // copy vector to ProcessInstanceStruct array
      pisList = new ProcessInstanceStruct[tmpVector.size()];
      // copyInto keeps query row order. With no rows the result is a zero-length array.
      tmpVector.copyInto(pisList);
      tmpVector = null;
    }
    finally {
      DbUtilities.callCloseOnResource(rs);
      _stmtHandler.closeStatement();
    }

    return pisList;
  }


  /**
   * Returns list of closed processes
   * @param procDefId Process definition identifier
   * @return List of closed ProcessInstanceStruct objects
   */
  public ProcessInstanceStruct[] getAllClosedProcesses(long procDefId) throws SQLException {
    dLog.prn(2, "getAllClosedProcesses()");
    
    Vector tmpVector = new Vector();
    ResultSet rs = null;
    ProcessInstanceStruct[] pisList = null;
    StringBuffer sqlString = new StringBuffer("SELECT processInstanceId, createdTime, closedtime FROM ProcessInstance ");
    // if no process definition is provided, catch all close processes
    if (procDefId <= 0) {
      // Closed processes are selected by state 8. The state is concatenated, leaving procDefId as
      // the only placeholder.
      sqlString.append("WHERE state = ");
      sqlString.append(8);
    }
    else {
      sqlString.append("WHERE processDefinitionId = ? AND state = ");
      sqlString.append(8);
    }
    
    _stmtHandler.setStatement(sqlString.toString());
    
    try {
      if (procDefId > 0)
        _stmtHandler.setLong(1, procDefId);
      rs = _stmtHandler.executeQuery();
      while (rs.next()) {
        ProcessInstanceStruct pis = new ProcessInstanceStruct();
        // get process instance identifier
        pis.processInstanceId = rs.getLong("processInstanceId");
        // get created time (long) from Timestamp
        Timestamp createdTime = rs.getTimestamp("createdTime");
        pis.createdTime = createdTime.getTime();
        // get closed time (long) from Timestamp
        Timestamp closedTime = rs.getTimestamp("closedtime");
        // Assumes every row in state 8 has a closedtime, because getTime() is called on it
        // directly.
        pis.closedTime = closedTime.getTime();

        tmpVector.addElement(pis);
      }
      // copy vector to ProcessInstanceStruct array
      pisList = new ProcessInstanceStruct[tmpVector.size()];
      tmpVector.copyInto(pisList);
      tmpVector = null;
    }
    finally {
      DbUtilities.callCloseOnResource(rs);
      _stmtHandler.closeStatement();
    }
    
    return pisList;
  }


  /**
   * Returns a hashtable that contains all templates (process definitions) in state 0 or 1
   * @return Hashtable contains the matching process definitions
   */
  public Hashtable getAllTemplates() throws SQLException {
    dLog.prn(2, "getAllTemplates()");
    
    Hashtable tmpHash = new Hashtable();
    ResultSet rs = null;

    _stmtHandler.setStatement(SQL_GET_ALL_TEMPLATES);
    
    try {
      rs = _stmtHandler.executeQuery();
      
      StringBuffer templName;
      int majVersion, minVersion, tempState;
      // Rows in other states are read and discarded here instead of being filtered in SQL.
      while (rs.next()) {
        tempState = rs.getInt("state");
        // only templates in state 1 or 0
        if (tempState == 1 ||
            tempState == 0) {
          // Builds the display name, for example label "Order", major 2 and minor 1 give
          // "Order(2.1)".
          templName = new StringBuffer(rs.getString("label"));
          templName.append("(");
          // get majVersion (int) from rs
          majVersion = rs.getInt("majorVersion");
          templName.append(new String(String.valueOf(majVersion)));
          templName.append(".");
          // get minVersion (int) from rs
          minVersion = rs.getInt("minorVersion");
          templName.append(new String(String.valueOf(minVersion)));
          templName.append(")");
          
          // The id is read as text and parsed by Long(String), so a non-numeric value throws
          // NumberFormatException. A duplicate id overwrites the earlier name.
          tmpHash.put(new Long(rs.getString("processDefinitionId")), templName.toString());
        }
      }
    }
    finally {
      DbUtilities.callCloseOnResource(rs);
      _stmtHandler.closeStatement();
    }
    
    // return list of matching templates
    return tmpHash;
  }


  /**
   * Returns hashtable that contains all activities whose type is neither 0 nor 1
   * 
   * @param procDefId Process definition identifier
   * @return Hashtable of activity definition id to label
   */
  public Hashtable getAllActivities(long procDefId) throws SQLException {
    dLog.prn(2, "getAllActivities()");
    
    Hashtable tmpHash = new Hashtable();
    ResultSet rs = null;
    StringBuffer sqlString = new StringBuffer("SELECT activityDefinitionId, label, activityTypeId FROM ActivityDefinition");
    // if no process definition is provided, catch all activities
    if (procDefId > 0)
      sqlString.append(" WHERE processDefinitionId = ?");

    _stmtHandler.setStatement(sqlString.toString());
    
    try {
      // Binds only when the WHERE clause was appended. Otherwise activities of all process
      // definitions are returned.
      if (procDefId > 0)
        _stmtHandler.setLong(1, procDefId);
      rs = _stmtHandler.executeQuery();
      
      int actType;
      // Keys are the activity definition ids parsed from text. Types 0 and 1 never appear in the
      // result.
      while (rs.next()) {
        // get activity type identifier
        actType = rs.getInt("activityTypeId");
        // skip activity types 0 and 1
        if (actType != 0 && 
          actType != 1) {
          // put activity definition id and label to the hashtable
          tmpHash.put(new Long(rs.getString("activityDefinitionId")), rs.getString("label"));
        }
      }
    }
    finally {
      DbUtilities.callCloseOnResource(rs);
      _stmtHandler.closeStatement();
    }
    
    return tmpHash;
  }

}
