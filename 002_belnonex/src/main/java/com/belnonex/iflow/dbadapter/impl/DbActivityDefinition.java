/*
 * Reads, writes and deletes rows of the ActivityDefinition table, where each row holds flat
 * columns plus one longRaw LOB containing a serialized Hashtable of scripts, action sets, byte
 * arrays and layout values. Every method uses the one StatementHandler given to the constructor,
 * and the dataset, timer and trigger helpers are built on that same handler, so each method closes
 * its own statement before a helper runs. Readers turn null columns and missing hashtable keys
 * into empty strings, empty arrays or a flags value of -1. Writers store empty optional text
 * columns as SQL null and default null action sets to "". The single-item create and update wrap
 * their argument in a one-element array and call the array versions, which write parent rows first
 * and child records afterwards; in enterprise edition the flags are regenerated on load and before
 * each save.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Database access for the ActivityDefinition table.
 */
public final class DbActivityDefinition
{
  /**
   * Debug Log
   */
  public DebugLog dLog = new DebugLog("DbActivityDefinition");

  /**
   * Creates a new instance of DbActivityDefinition
   */
  public DbActivityDefinition(StatementHandler stmtHandler)
  {
    // The handler is kept as given and shared with every helper this class creates; its usage
    // context also decides whether flags are regenerated.
    _stmtHandler = stmtHandler;
  }

  /**
   * Delete all activity definitions associated with a process definition,
   * together with their datasets, timers and triggers.
   * @param processDefId the id of the process definition.
   * @exception SQLException on error.
   */
  public void deleteForProcessDefinition(long processDefId)
    throws SQLException
  {
    dLog.prn(2, "deleteForProcessDefinition("+processDefId+")" );

    // Dataset rows are removed for the whole process definition in one call, so this step needs no
    // activity ids and can run before the activity rows are read.
    DbActivityDataSetDefinition dbActivityDataSetDef = new DbActivityDataSetDefinition(_stmtHandler);
    dbActivityDataSetDef.deleteForProcessDefinition(processDefId);

    //
    // Need to delete timers and triggers associated with each activity definition.
    //
    DbActivityDefinition dbActDef = new DbActivityDefinition(_stmtHandler);
    // The activity ids are needed for the per-activity timer and trigger deletes, so they must be
    // read before SQL_DELETE_FOR_PD removes the rows that carry them. This read loads full structs
    // with their children, and in enterprise edition it may write changed flags back through
    // update before anything else is deleted.
    ActivityDefinitionStruct[] actDefStruct = dbActDef.getForProcessDefinition(processDefId);
    DbActivityTimerDefinition dbActTimerDef = new DbActivityTimerDefinition(_stmtHandler);
    DbTriggerDefinition dbTriggerDef = new DbTriggerDefinition(_stmtHandler);
    // A process definition with no activities gives a zero-length array, so the loop is skipped
    // and only the final delete runs.
    for (int i=0; i<actDefStruct.length; i++)
    {
      dbActTimerDef.deleteForActivityDefinition(actDefStruct[i].activityDefinitionId);
      dbTriggerDef.deleteForActivityDefinition(actDefStruct[i].activityDefinitionId); 
    }

    // The parent rows go last, after every child delete has finished with the shared handler; the
    // finally block closes the statement even when executeUpdate throws.
    _stmtHandler.setStatement(SQL_DELETE_FOR_PD);
    try
    {
      _stmtHandler.setLong(1, processDefId);
      _stmtHandler.executeUpdate();
    }
    finally
    {
      _stmtHandler.closeStatement();
    }
  }

  /**
   * Get a list of activity definitions associated with a process definition
   * @param processDefId - process definition key
   * @return An array of ActivityDefinitionStruct
   * @exception SQLException on error.
   */
  public ActivityDefinitionStruct[] getForProcessDefinition(long processDefId)
    throws SQLException
  {
    dLog.prn(2, "getForProcessDefinition("+processDefId+")");

    ResultSet rs = null;
    Vector activityIds = new Vector();
    ActivityDefinitionStruct[] activityDefArray = null;

    // The first pass only copies columns and the LOB into structs, because no other statement may
    // be issued on the shared handler while this result set is open. Children are loaded in a
    // second pass, after the statement is closed.
    _stmtHandler.setStatement(SQL_GET_FOR_PD);
    try
    {
      _stmtHandler.setLong(1, processDefId);
      rs = _stmtHandler.executeQuery();
      while (rs.next())
      {
        Hashtable hashtableOut = new Hashtable();
        // The LOB is decoded into a Hashtable keyed by field name. These keys must match the ones
        // written by create and update, for example onAbortJavaActionSet is stored under
        // "abortJavaActionSet". Otherwise the value falls back to its default without an error.
        hashtableOut = DbUtilities.bytesToHashtable(_stmtHandler.getBlob(rs, "longRaw"));

        //
        // We are in the middle of processing a resultSet, so do not call
        // another SQL statement, load using "Blob" or "CLOB"
        //
        long activityDefId = rs.getLong("activityDefinitionId");

        // Text columns that read as null become "", so callers get empty strings rather than null
        // for label, role, subProcessDefinitionURI and subProcessDefinitionName.
        ActivityDefinitionStruct activityDef = new ActivityDefinitionStruct();
        activityDef.activityDefinitionId = activityDefId;
        activityDef.subProcessDefinitionId = rs.getLong("subProcessDefinitionId");
        activityDef.activityTypeId = rs.getLong("activityTypeId");
        activityDef.label = rs.getString("label");
        if (activityDef.label == null){
        	activityDef.label = "";
        }
        activityDef.processDefinitionId = rs.getLong("processDefinitionId");
        activityDef.role = rs.getString("activityRole");
        if (activityDef.role == null){
            	activityDef.role = "";
        }
        // posX and posY are read as shorts, matching the setShort calls in create and update.
        activityDef.posX = rs.getShort("posX");
        activityDef.posY = rs.getShort("posY");
        // A null customNodeType column stays null rather than becoming an empty string.
        activityDef.customNodeType = rs.getString("customNodeType");
        if (rs.wasNull())
        {
      	  activityDef.customNodeType = null;
        }
        activityDef.subProcessDefinitionURI = rs.getString("subProcessDefinitionURI");
        if(activityDef.subProcessDefinitionURI == null)
        	activityDef.subProcessDefinitionURI = "";
        activityDef.subProcessDefinitionName = rs.getString("subProcessDefinitionName");
        if (rs.wasNull())
        {
          activityDef.subProcessDefinitionName = "";
        }
        // getLong returns 0 for a null column, so wasNull is checked immediately after the read
        // and the value is replaced by -1. A missing value therefore reads back as -1, not 0.
        activityDef.flags = rs.getLong("flags");
        if (rs.wasNull())
        {
          activityDef.flags = -1;
        }
        // priority has no null check, so a null column reads back as 0.
        activityDef.priority = rs.getInt("priority");
        //
        // Get the LOB from the hashtable
        //
        activityDef.description = (String) hashtableOut.get("description");
        // Every value from here on comes from the decoded hashtable. Missing strings default to ""
        // and missing byte arrays to a new empty array, which keeps the three arrays non-null as
        // create and update require.
        if (activityDef.description == null){
        	activityDef.description = "";
        }
        activityDef.roleScript = (String) hashtableOut.get("roleScript");
        if (activityDef.roleScript == null){
            	activityDef.roleScript = "";
        }
        activityDef.graphicDescription = (byte[]) hashtableOut.get("graphicDescription");
        if (activityDef.graphicDescription == null){
            	activityDef.graphicDescription = new byte[0];
        }
        activityDef.bodyScript = (String) hashtableOut.get("bodyScript");
        if (activityDef.bodyScript == null){
            	activityDef.bodyScript = "";
        }
        activityDef.epilogueScript = (String) hashtableOut.get("epilogueScript");
        if (activityDef.epilogueScript == null){
            	activityDef.epilogueScript = "";
        }
        activityDef.workAssignmentScript = (String) hashtableOut.get("workAssignmentScript");
        if (activityDef.workAssignmentScript == null){
            	activityDef.workAssignmentScript = "";
        }
        activityDef.roleJavaActionSet = (String) hashtableOut.get("roleJavaActionSet");
        if (activityDef.roleJavaActionSet == null){
            	activityDef.roleJavaActionSet = "";
        }
        activityDef.bodyJavaActionSet = (String) hashtableOut.get("bodyJavaActionSet");
        if (activityDef.bodyJavaActionSet == null){
            	activityDef.bodyJavaActionSet = "";
        }
        activityDef.epilogueJavaActionSet = (String) hashtableOut.get("epilogueJavaActionSet");
        if (activityDef.epilogueJavaActionSet == null){
            	activityDef.epilogueJavaActionSet = "";
        }
        activityDef.workAssignmentJavaActionSet = (String) hashtableOut.get("workAssignmentJavaActionSet");
        if (activityDef.workAssignmentJavaActionSet == null){
            	activityDef.workAssignmentJavaActionSet = "";
        }
        activityDef.onAbortJavaActionSet = (String) hashtableOut.get("abortJavaActionSet");
        if (activityDef.onAbortJavaActionSet == null){
            	activityDef.onAbortJavaActionSet = "";
        }
        activityDef.onResumeJavaActionSet = (String) hashtableOut.get("resumeJavaActionSet");
        if (activityDef.onResumeJavaActionSet == null){
            	activityDef.onResumeJavaActionSet = "";
        }
        activityDef.onSuspendJavaActionSet = (String) hashtableOut.get("suspendJavaActionSet");
        if (activityDef.onSuspendJavaActionSet == null){
            	activityDef.onSuspendJavaActionSet = "";
        }
        activityDef.errorJavaActionSet =(String) hashtableOut.get("errorJavaActionSet");
        if (activityDef.errorJavaActionSet == null){
        	activityDef.errorJavaActionSet = "";
        }
        activityDef.formPath = (byte[]) hashtableOut.get("formPath");
        if (activityDef.formPath == null){
            	activityDef.formPath = new byte[0];
        }
        activityDef.privateData = (byte[]) hashtableOut.get("privateData");
        if (activityDef.privateData== null){
            	activityDef.privateData = new byte[0];
        }
        // inTxn, parentActDefId, height and width are copied only when their key is present;
        // otherwise the struct keeps its own initial values. The casts assume the types the
        // writers store: Boolean, Long, Integer and Integer.
        Object inTxnObj = hashtableOut.get("inTxn");
        if (inTxnObj != null){
            	activityDef.inTxn = ((Boolean) inTxnObj).booleanValue();
        }
        Object parentActDefIdObj = hashtableOut.get("parentActDefId");
        if (parentActDefIdObj != null){
            	activityDef.parentActDefId = ((Long) parentActDefIdObj).longValue();
        }
        Object heightObj = hashtableOut.get("height");
        if (heightObj != null){
            	activityDef.height = ((Integer) heightObj).intValue();
        }
        Object widthObj = hashtableOut.get("width");
        if (widthObj != null){
            	activityDef.width = ((Integer) widthObj).intValue();
        }
        // extendedAttributes is left untouched when absent, so unlike the other strings it is not
        // forced to "".
        String extendedAttributes = (String) hashtableOut.get("extendedAttributes");
        if (extendedAttributes != null){
        	activityDef.extendedAttributes = extendedAttributes;
        }
        activityDef.iteratorCountUda = (String) hashtableOut.get("iteratorCountUda");
        if (activityDef.iteratorCountUda == null){
        	activityDef.iteratorCountUda = "";
        }
        // Structs are collected in result-set order. The query has no ORDER BY, so that order is
        // whatever the database returns.
        activityIds.addElement(activityDef);
      }
    }
    catch (Exception e)
    {
      // Any failure during the read, including a ClassCastException from a hashtable value of an
      // unexpected type, is handed to catchAndThrowAsSQLException with a method-name prefix; the
      // finally block below still runs.
      DbUtilities.catchAndThrowAsSQLException(e, "getForProcessDefinition: ");
    }
    finally
    {
      //
      // Always make sure result set and statement are closed
      //
      DbUtilities.callCloseOnResource(rs);
      // Closing the statement here frees the shared handler for the second pass, where the
      // dataset, timer and trigger helpers issue their own statements.
      _stmtHandler.closeStatement();
    }

    // The array is sized from the first pass, so its length equals the number of matched rows, or
    // zero when none matched.
    activityDefArray = new ActivityDefinitionStruct[activityIds.size()];
    int i = 0;
    for (Enumeration elements = activityIds.elements(); elements.hasMoreElements();)
    {
      ActivityDefinitionStruct ads = (ActivityDefinitionStruct) elements.nextElement();

      //
      // construct the other structure objects
      //

      // DataSets
      DbActivityDataSetDefinition dbActivityDataSetDef = new DbActivityDataSetDefinition(_stmtHandler);
      // Each struct now gets its children. A null timer or trigger result becomes a zero-length
      // array, so callers can loop over them without null checks.
      ads.dataset = dbActivityDataSetDef.get(ads.activityDefinitionId);

      // Timers
      DbActivityTimerDefinition dbTimerDef = new DbActivityTimerDefinition(_stmtHandler);
      ActivityTimerDefinitionStruct[] timerDefs = dbTimerDef.getForActivityDefinition(ads.activityDefinitionId);
      if (timerDefs == null)
      {
        ads.timerDefinitions = new ActivityTimerDefinitionStruct[0];
      }
      else
      {
        ads.timerDefinitions = timerDefs;
      }

      // Triggers
      DbTriggerDefinition dbTriggerDef = new DbTriggerDefinition(_stmtHandler);
      TriggerDefinitionStruct[] triggerDefs = dbTriggerDef.getForActivityDefinition(ads.activityDefinitionId);
      if (triggerDefs == null)
      {
        ads.triggerDefinitions = new TriggerDefinitionStruct[0];
      }
      else
      {
        ads.triggerDefinitions = triggerDefs;
      }

      // In an Enterprise edition regenerate the flags and save them
      // if they changed.
      if (_stmtHandler.getUsageContext().isEnterpriseEdition())
      {
        // Flags are recomputed from the fully loaded struct and written back through update only
        // when they differ. That update rewrites the row and also updates the timers, dataset and
        // triggers just attached. Example: a row with a null flags column loads as -1; if
        // generateFlags sets any other value, oldFlags != ads.flags and update runs once for that
        // activity.
        long oldFlags = ads.flags;
        ActivityFlags.generateFlags(ads);
        if (oldFlags != ads.flags)
        {
          update(ads);
        }
      }

      // put this object in the return array
      activityDefArray[i++] = ads;
    }

    return activityDefArray;
  }

  /**
   * @param activityDefId
   * @return (ActivityDefinitionStruct)
   * @exception SQLException
   */
  public ActivityDefinitionStruct get(long activityDefId)
    throws SQLException
  {
    dLog.prn(2, "get("+activityDefId+")");

    // The struct is created before the query so the children can be attached to it first, while no
    // statement of this method is open on the shared handler.
    ActivityDefinitionStruct activityDef = new ActivityDefinitionStruct();
    ResultSet rs = null;

    // get the ActivityDataSetDefinition information
    DbActivityDataSetDefinition dbActivityDataSetDef = new DbActivityDataSetDefinition(_stmtHandler);
    // Children are loaded before SQL_GET is set, the reverse of getForProcessDefinition. This is
    // because the same handler cannot run a helper's statement while this method's result set is
    // open.
    activityDef.dataset = dbActivityDataSetDef.get(activityDefId);

    //
    // Get Timers, if there are any
    //
    DbActivityTimerDefinition dbTimerDef = new DbActivityTimerDefinition(_stmtHandler);
    // A null timer or trigger result is replaced by a zero-length array.
    ActivityTimerDefinitionStruct[] timerDefs = dbTimerDef.getForActivityDefinition(activityDefId);
    if (timerDefs == null)
    {
      activityDef.timerDefinitions = new ActivityTimerDefinitionStruct[0];
    }
    else
    {
      activityDef.timerDefinitions = timerDefs;
    }

    //
    // Get Triggers, if there are any
    //
    DbTriggerDefinition dbTriggerDef = new DbTriggerDefinition(_stmtHandler);
    TriggerDefinitionStruct[] triggerDefs = dbTriggerDef.getForActivityDefinition(activityDefId);
    if (triggerDefs == null)
    {
      activityDef.triggerDefinitions = new TriggerDefinitionStruct[0];
    }
    else
    {
      activityDef.triggerDefinitions = triggerDefs;
    }

    _stmtHandler.setStatement(SQL_GET);
    try
    {
      _stmtHandler.setLong(1, activityDefId);
      rs = _stmtHandler.executeQuery();
      // If no row matches, no exception is raised. The returned struct still carries the dataset,
      // timers and triggers loaded above, while every column field keeps its initial value. If
      // several rows matched, the last one would overwrite the earlier ones.
      while (rs.next())
      {
        // The id is taken from the argument, since SQL_GET does not select activityDefinitionId.
        activityDef.activityDefinitionId = activityDefId;
        activityDef.subProcessDefinitionId = rs.getLong("subProcessDefinitionId");
        activityDef.activityTypeId = rs.getLong("activityTypeId");
        activityDef.label = rs.getString("label");
        if (activityDef.label == null){
            	activityDef.label = "";
        }
        activityDef.processDefinitionId = rs.getLong("processDefinitionId");
        activityDef.role = rs.getString("activityRole");
        if (activityDef.role == null){
        	activityDef.role = "";
        }
        Hashtable hashtableOut = new Hashtable();

        //
        // We are in the middle of processing a resultSet, so do not call
        // another SQL statement, load using "Blob" or "CLOB"
        //
        hashtableOut = DbUtilities.bytesToHashtable(_stmtHandler.getBlob(rs, "longRaw"));
        // LOB values are looked up with the same keys used by getForProcessDefinition and the
        // writers; absent strings become "" and absent byte arrays become an empty array.
        activityDef.roleScript = (String) hashtableOut.get("roleScript");
        if (activityDef.roleScript == null){
        	activityDef.roleScript = "";
        }
        activityDef.graphicDescription = (byte[]) hashtableOut.get("graphicDescription");
        if (activityDef.graphicDescription == null){
        	activityDef.graphicDescription = new byte[0];
        }
        activityDef.bodyScript = (String) hashtableOut.get("bodyScript");
        if (activityDef.bodyScript == null){
        	activityDef.bodyScript = "";
        }
        activityDef.epilogueScript = (String) hashtableOut.get("epilogueScript");
        if (activityDef.epilogueScript == null){
        	activityDef.epilogueScript = "";
        }
        activityDef.workAssignmentScript = (String) hashtableOut.get("workAssignmentScript");
        if (activityDef.workAssignmentScript == null){
            	activityDef.workAssignmentScript = "";
        }
        activityDef.roleJavaActionSet = (String) hashtableOut.get("roleJavaActionSet");
        if (activityDef.roleJavaActionSet == null){
        	activityDef.roleJavaActionSet = "";
        }
        activityDef.bodyJavaActionSet = (String) hashtableOut.get("bodyJavaActionSet");
        if (activityDef.bodyJavaActionSet == null){
        	activityDef.bodyJavaActionSet = "";
        }
        activityDef.epilogueJavaActionSet = (String) hashtableOut.get("epilogueJavaActionSet");
        if (activityDef.epilogueJavaActionSet == null){
        	activityDef.epilogueJavaActionSet = "";
        }
        // workAssignmentJavaActionSet is read here but defaulted to "" further down, after the
        // other action sets; the resulting value is the same.
        activityDef.workAssignmentJavaActionSet = (String) hashtableOut.get("workAssignmentJavaActionSet");
        activityDef.onAbortJavaActionSet = (String) hashtableOut.get("abortJavaActionSet");
        if (activityDef.onAbortJavaActionSet == null){
        	activityDef.onAbortJavaActionSet = "";
        }
        activityDef.onResumeJavaActionSet = (String) hashtableOut.get("resumeJavaActionSet");
        if (activityDef.onResumeJavaActionSet == null){
            	activityDef.onResumeJavaActionSet = "";
        }
        activityDef.onSuspendJavaActionSet = (String) hashtableOut.get("suspendJavaActionSet");
        if (activityDef.onSuspendJavaActionSet == null){
            	activityDef.onSuspendJavaActionSet = "";
        }
        activityDef.errorJavaActionSet = (String) hashtableOut.get("errorJavaActionSet");
        if (activityDef.errorJavaActionSet == null){
            	activityDef.errorJavaActionSet = "";
        }
        if (activityDef.workAssignmentJavaActionSet == null){
            	activityDef.workAssignmentJavaActionSet = "";
        }
        activityDef.formPath = (byte[]) hashtableOut.get("formPath");
        if (activityDef.formPath == null){
            	activityDef.formPath = new byte[0];
        }
        activityDef.privateData = (byte[]) hashtableOut.get("privateData");
        if (activityDef.privateData == null){
            	activityDef.privateData = new byte[0];
        }
        activityDef.description = (String) hashtableOut.get("description");
        if (activityDef.description == null){
            	activityDef.description = "";
        }
        String extendedAttributes = (String) hashtableOut.get("extendedAttributes");
        if (extendedAttributes != null){
        	activityDef.extendedAttributes = extendedAttributes;
        }
        // Boxed values are copied only when present. The casts assume the Boolean, Long and
        // Integer types the writers store.
        Object inTxnObj = hashtableOut.get("inTxn");
        if (inTxnObj != null)
        {
        	activityDef.inTxn = ((Boolean) inTxnObj).booleanValue();
        }
        activityDef.iteratorCountUda = (String) hashtableOut.get("iteratorCountUda");
        if (activityDef.iteratorCountUda == null){
            	activityDef.iteratorCountUda = "";
        }
        Object parentActDefIdObj = hashtableOut.get("parentActDefId");
        if (parentActDefIdObj != null)
        {
        	activityDef.parentActDefId = ((Long) parentActDefIdObj).longValue();
        }
        Object heightObj = hashtableOut.get("height");
        if (heightObj != null)
		{
        	activityDef.height = ((Integer) heightObj).intValue();
        }
        Object widthObj = hashtableOut.get("width");
        if (widthObj != null)
		{
            activityDef.width = ((Integer) widthObj).intValue();
        }
        activityDef.posX = rs.getShort("posX");
        activityDef.posY = rs.getShort("posY");
        activityDef.subProcessDefinitionName = rs.getString("subProcessDefinitionName");
        if (activityDef.subProcessDefinitionName == null){
        	activityDef.subProcessDefinitionName = "";
        }
        // flags is read with getInt here, and wasNull right after it turns a null column into -1.
        activityDef.flags = rs.getInt("flags");
        if (rs.wasNull())
        {
          activityDef.flags = -1;
        }
        // A null customNodeType column stays null rather than becoming an empty string.
        activityDef.customNodeType = rs.getString("customNodeType");
        if (rs.wasNull())
        {
      	  activityDef.customNodeType = null;
        }
        activityDef.subProcessDefinitionURI = rs.getString("subProcessDefinitionURI");
        if(activityDef.subProcessDefinitionURI == null){
        	activityDef.subProcessDefinitionURI = "";
        }
        // As in getForProcessDefinition, a null priority column reads back as 0.
        activityDef.priority = rs.getInt("priority");
      }
    }
    catch (Exception e)
    {
      // Failures are handed to catchAndThrowAsSQLException with the prefix "get"; the finally
      // block closes the result set and statement either way.
      DbUtilities.catchAndThrowAsSQLException(e, "get");
    }
    finally
    {
      //
      // Always make sure result set and statement are closed
      //
      DbUtilities.callCloseOnResource(rs);
      _stmtHandler.closeStatement();
    }

    return activityDef;
  }

  /**
   * Creates a single activity definition, together with its timers,
   * datasets and triggers.
   * @param activityDef
   * @exception SQLException
   */
  public void create(ActivityDefinitionStruct activityDef)
    throws SQLException
  {
    dLog.prn(2, "create()");
    
    // The single item is wrapped in a one-element array, so the batch method, with its flag
    // regeneration and child writes, is the only insert path in this class.
    ActivityDefinitionStruct[] activityDefs = new ActivityDefinitionStruct[1];
    activityDefs[0] = activityDef;
    create(activityDefs);
  }
  
  /**
   * This method mirrors the create(activityDef) functionality to support batch SQL operation.
   * @param activityDefs
   * @exception SQLException
   */
  public void create(ActivityDefinitionStruct[] activityDefs)
    throws SQLException
  {
    dLog.prn(2, "create(activityDef)");

    ActivityDefinitionStruct activityDef = null;
    
    // An empty array returns before any statement is set, so there is nothing to close. A null
    // array throws NullPointerException at this check.
    if (activityDefs.length <= 0)
    {
      return;
    } 
    
    _stmtHandler.setStatement(SQL_CREATE);
    // One DataTransferObject is shared by all rows of the batch. Each iteration sets its id and
    // LOB details, calls addRow, and then binds the object with setBlob.
    DataTransferObject _data = new DataTransferObject(tableName);
    try
    {
      for(int k = 0; k < activityDefs.length; k++)
      {
        activityDef = activityDefs[k];
        // Ensure flag settings are valid before save
        if (_stmtHandler.getUsageContext().isEnterpriseEdition())
        {
          // generateFlags runs before the hashtable and parameters are built, so the flags value
          // bound at index 12 is the regenerated one. Outside enterprise edition the caller's
          // flags are written unchanged.
          ActivityFlags.generateFlags(activityDef);
        }
        
        // Hashtable rejects null values with a NullPointerException, so roleScript,
        // workAssignmentScript, bodyScript, epilogueScript and description must be non-null on
        // entry. The action sets and iteratorCountUda are instead defaulted to "" on the caller's
        // own struct before being stored.
        Hashtable hashtableIn = new Hashtable();
        hashtableIn.put("roleScript", activityDef.roleScript);
        hashtableIn.put("workAssignmentScript", activityDef.workAssignmentScript);
        hashtableIn.put("bodyScript", activityDef.bodyScript);
        hashtableIn.put("epilogueScript", activityDef.epilogueScript);
        if (activityDef.roleJavaActionSet == null){
        	activityDef.roleJavaActionSet = "";
        }
        hashtableIn.put("roleJavaActionSet", activityDef.roleJavaActionSet);
        if (activityDef.workAssignmentJavaActionSet == null){
        	activityDef.workAssignmentJavaActionSet = "";
        }
        hashtableIn.put("workAssignmentJavaActionSet", activityDef.workAssignmentJavaActionSet);
        if (activityDef.bodyJavaActionSet == null){
        	activityDef.bodyJavaActionSet = "";
        }
        hashtableIn.put("bodyJavaActionSet", activityDef.bodyJavaActionSet);
        if (activityDef.epilogueJavaActionSet == null){
        	activityDef.epilogueJavaActionSet = "";
        }
        hashtableIn.put("epilogueJavaActionSet", activityDef.epilogueJavaActionSet);
        if (activityDef.onAbortJavaActionSet == null){
        	activityDef.onAbortJavaActionSet = "";
        }
        // The field onAbortJavaActionSet is stored under the key "abortJavaActionSet", and resume
        // and suspend follow the same pattern; both readers use these same keys.
        hashtableIn.put("abortJavaActionSet", activityDef.onAbortJavaActionSet);
        if (activityDef.onResumeJavaActionSet == null){
        	activityDef.onResumeJavaActionSet = "";
        }
        hashtableIn.put("resumeJavaActionSet", activityDef.onResumeJavaActionSet);
        if (activityDef.onSuspendJavaActionSet == null){
        	activityDef.onSuspendJavaActionSet = "";
        }
        hashtableIn.put("suspendJavaActionSet", activityDef.onSuspendJavaActionSet);
        if (activityDef.errorJavaActionSet == null){
        	activityDef.errorJavaActionSet = "";
        }
        hashtableIn.put("errorJavaActionSet", activityDef.errorJavaActionSet);   
        hashtableIn.put("description", activityDef.description);
        // graphicDescription, formPath and privateData must be non-null because their length is
        // read. An empty array is stored as a fresh empty array; any other array is stored as it
        // is.
        if (activityDef.graphicDescription.length > 0)
        {
          hashtableIn.put("graphicDescription", activityDef.graphicDescription);
        }
        else
        {
          hashtableIn.put("graphicDescription", new byte[0]);
        }
        if (activityDef.formPath.length > 0)
        {
          hashtableIn.put("formPath", activityDef.formPath);
        }
        else
        {
          hashtableIn.put("formPath", new byte[0]);
        }
        if (activityDef.privateData.length > 0)
        {
          hashtableIn.put("privateData", activityDef.privateData);
        }
        else
        {
          hashtableIn.put("privateData", new byte[0]);
        }
        // Primitive values are boxed so they can go into the Hashtable. Readers cast them back to
        // Boolean, Long and Integer, so these wrapper types must not change.
        hashtableIn.put("inTxn", new Boolean(activityDef.inTxn));
        hashtableIn.put("parentActDefId", new Long(activityDef.parentActDefId));
        hashtableIn.put("height", new Integer(activityDef.height));
        hashtableIn.put("width", new Integer(activityDef.width));
        // A null extendedAttributes is left out of the hashtable, so a reader finds no key and
        // keeps its own default.
        if (activityDef.extendedAttributes != null){
        	hashtableIn.put("extendedAttributes", activityDef.extendedAttributes);
        }
        if (activityDef.iteratorCountUda == null){
        	activityDef.iteratorCountUda = "";
        }
        hashtableIn.put("iteratorCountUda", activityDef.iteratorCountUda);
        // The whole hashtable is serialized into one byte array, which becomes the longRaw LOB.
        byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);

        // The LOB is passed through a DataTransferObject rather than as a raw byte array
      	_data.setColumnDetails(idColumnName, 2, activityDef.activityDefinitionId+"");
        _data.setLOBDetails(lobColumnName, 2004, ba);
        _data.addRow();
        // Index 7 is the longRaw column in SQL_CREATE. The LOB is bound before the other
        // parameters, and indexes 1 to 15 must stay aligned with the column list in SQL_CREATE.
        _stmtHandler.setBlob(7, _data);


        _stmtHandler.setLong(1, activityDef.activityDefinitionId);
        _stmtHandler.setLong(2, activityDef.subProcessDefinitionId);
        _stmtHandler.setLong(3, activityDef.activityTypeId);
        _stmtHandler.setString(4, activityDef.label);
        _stmtHandler.setLong(5, activityDef.processDefinitionId);
        _stmtHandler.setString(6, activityDef.role);
        // column 7 (longRaw) is set above
        _stmtHandler.setShort(8, activityDef.posX);
        _stmtHandler.setShort(9, activityDef.posY);
        // description is written to its own column at index 10 as well as inside the LOB; both
        // readers in this class take it from the LOB.
        _stmtHandler.setString(10, activityDef.description);
        // A null or empty subProcessDefinitionName is stored as SQL null, and both readers turn
        // that null back into "", so an empty name round-trips unchanged. customNodeType and
        // subProcessDefinitionURI below follow the same rule.
        if (activityDef.subProcessDefinitionName != null && activityDef.subProcessDefinitionName.length() > 0)
        {
          _stmtHandler.setString(11, activityDef.subProcessDefinitionName);
        }
        else
        {
          //
          // Use "null" as represented by the JDBC type as in:
          //   public static final int VARCHAR                                 = 12;
          //
          _stmtHandler.setNull(11, 12);
        }
        // flags is written as a long, -1 included, so a struct loaded from a null column writes -1
        // back rather than null.
        _stmtHandler.setLong(12, activityDef.flags);
        // An empty customNodeType is stored as null
        if (activityDef.customNodeType != null && activityDef.customNodeType.length() > 0){
      	  _stmtHandler.setString(13, activityDef.customNodeType);
        }
        else{
      	  //
          // Use "null" as represented by the JDBC type as in:
          //   public static final int VARCHAR 12
          //
      	  _stmtHandler.setNull(13,12);
        }
        
        if (activityDef.subProcessDefinitionURI != null && activityDef.subProcessDefinitionURI.length() > 0){
      	  _stmtHandler.setString(14, activityDef.subProcessDefinitionURI);
        }
        else{
      	  //
          // Use "null" as represented by the JDBC type as in:
          //   public static final int VARCHAR 12
          //
      	  _stmtHandler.setNull(14,12);
        }
        _stmtHandler.setInt(15, activityDef.priority);
        
        // Each row is passed to executeBatchSQL inside the loop, and clearBatchSQL runs once after
        // the loop. An exception from any row skips clearBatchSQL and goes to
        // catchAndThrowAsSQLException.
        _stmtHandler.executeBatchSQL(true);
      }
      //now clear the batch statement
      _stmtHandler.clearBatchSQL(true);
    }
    catch (Exception e)
    {
      DbUtilities.catchAndThrowAsSQLException(e, "create");
    }
    finally
    {
      // The statement is closed whether or not the batch succeeded, which frees the shared handler
      // for the helper calls below.
      _stmtHandler.closeStatement();
      _data= null;
    }
  
    //create the corresponding timer definitions, if any, after the activity definition batch has been cleared
    for(int k = 0; k < activityDefs.length; k++)
    {
      // Child records are written per activity, only after the parent batch has run and its
      // statement is closed. Timer and trigger arrays of length zero never reach their helper,
      // while any non-null dataset is always passed on.
      activityDef = activityDefs[k];        
      if (activityDef.timerDefinitions != null)

      {
        DbActivityTimerDefinition dbTimerDef = new DbActivityTimerDefinition(_stmtHandler);
        if (activityDef.timerDefinitions.length > 0)
        {
          dbTimerDef.create(activityDef.timerDefinitions);
        }
      }
      //create the corresponding dataset definitions if any
      if (activityDef.dataset != null)
      {
        DbActivityDataSetDefinition dbActivityDataSetDef = new DbActivityDataSetDefinition(_stmtHandler);
        dbActivityDataSetDef.create(activityDef.dataset);
      }
      //create the corresponding trigger definitions if any
      if (activityDef.triggerDefinitions != null)
      {
        DbTriggerDefinition dbTriggerDef = new DbTriggerDefinition(_stmtHandler);
        if (activityDef.triggerDefinitions.length > 0)
        {
          dbTriggerDef.create(activityDef.triggerDefinitions);
        }
      }
    }
  }

  /**
   * Updates a single activity definition, together with its timers,
   * datasets and triggers.
   * @param activityDef
   * @exception SQLException
   */
  public void update(ActivityDefinitionStruct activityDef)
    throws SQLException
  {
    dLog.prn(2, "update()");

    // As in create, the single item goes through the array version, so flag regeneration and child
    // updates happen here too.
    ActivityDefinitionStruct[] activityDefs = new ActivityDefinitionStruct[1];
    activityDefs[0] = activityDef;
    update(activityDefs);
  }
  
  /**
   * This method mirrors the update(activityDef) functionality to support batch SQL operation.
   * @param activityDefs
   * @exception SQLException
   */
  public void update(ActivityDefinitionStruct[] activityDefs)
    throws SQLException
  {
    dLog.prn(2, "update(activityDefs)");

    ActivityDefinitionStruct activityDef = null;
    // The statement is set before the empty-array check. Because that check is inside the try, the
    // finally block still closes the statement when an empty array returns early.
    _stmtHandler.setStatement(SQL_UPDATE);
    DataTransferObject _data = new DataTransferObject(tableName);
    try
    {
      if (activityDefs.length <= 0)
      {
      	return;
      }
      for(int k = 0; k < activityDefs.length; k++)
      {
        activityDef = activityDefs[k];
        // Ensure flag settings are valid before save
        if (_stmtHandler.getUsageContext().isEnterpriseEdition())
        {
          // As in create, enterprise edition regenerates the flags before anything is bound, so
          // the value bound at index 11 is the regenerated one.
          ActivityFlags.generateFlags(activityDef);
        }

        // The hashtable follows the same layout and null rules as create, with keys added in a
        // different order. Readers look values up by key, so the order does not affect them.
        Hashtable hashtableIn = new Hashtable();
        hashtableIn.put("roleScript", activityDef.roleScript);
        hashtableIn.put("bodyScript", activityDef.bodyScript);
        if (activityDef.roleJavaActionSet == null){
        	activityDef.roleJavaActionSet = "";
        }
        hashtableIn.put("roleJavaActionSet", activityDef.roleJavaActionSet);
        if (activityDef.bodyJavaActionSet == null){
        	activityDef.bodyJavaActionSet = "";
        }
        hashtableIn.put("bodyJavaActionSet", activityDef.bodyJavaActionSet);
        if (activityDef.epilogueJavaActionSet == null){
        	activityDef.epilogueJavaActionSet = "";
        }
        hashtableIn.put("epilogueJavaActionSet", activityDef.epilogueJavaActionSet);
        if (activityDef.workAssignmentJavaActionSet == null){
        	activityDef.workAssignmentJavaActionSet = "";
        }
        hashtableIn.put("workAssignmentJavaActionSet", activityDef.workAssignmentJavaActionSet);
        if (activityDef.onAbortJavaActionSet == null){
        	activityDef.onAbortJavaActionSet = "";
        }
        hashtableIn.put("abortJavaActionSet", activityDef.onAbortJavaActionSet);
        if (activityDef.onResumeJavaActionSet == null){
        	activityDef.onResumeJavaActionSet = "";
        }
        hashtableIn.put("resumeJavaActionSet", activityDef.onResumeJavaActionSet);
        if (activityDef.onSuspendJavaActionSet == null){
        	activityDef.onSuspendJavaActionSet = "";
        }
        hashtableIn.put("suspendJavaActionSet", activityDef.onSuspendJavaActionSet);
        if (activityDef.errorJavaActionSet == null){
        	activityDef.errorJavaActionSet = "";
        }
        hashtableIn.put("errorJavaActionSet", activityDef.errorJavaActionSet);
        hashtableIn.put("description", activityDef.description);
        if (activityDef.graphicDescription.length > 0)
        {
          hashtableIn.put("graphicDescription", activityDef.graphicDescription);
        }
        else
        {
          hashtableIn.put("graphicDescription", new byte[0]);
        }
        hashtableIn.put("epilogueScript", activityDef.epilogueScript);
        hashtableIn.put("workAssignmentScript", activityDef.workAssignmentScript);
        if (activityDef.formPath.length > 0)
        {
          hashtableIn.put("formPath", activityDef.formPath);
        }
        else
        {
          hashtableIn.put("formPath", new byte[0]);
        }
        if (activityDef.privateData.length > 0)
        {
          hashtableIn.put("privateData", activityDef.privateData);
        }
        else
        {
          hashtableIn.put("privateData", new byte[0]);
        }
        hashtableIn.put("inTxn", new Boolean(activityDef.inTxn));
        hashtableIn.put("parentActDefId", new Long(activityDef.parentActDefId));
        hashtableIn.put("height", new Integer(activityDef.height));
        hashtableIn.put("width", new Integer(activityDef.width));
        if (activityDef.extendedAttributes != null){
        	hashtableIn.put("extendedAttributes", activityDef.extendedAttributes);
        }
        if (activityDef.iteratorCountUda == null){
        	activityDef.iteratorCountUda = "";
        }
        hashtableIn.put("iteratorCountUda", activityDef.iteratorCountUda);
        //
        // Note: the WHERE clause uses "activityDefinitionId"; this
        // key is not changed by an update.
        //

        _stmtHandler.setLong(1, activityDef.subProcessDefinitionId);
        // Indexes 1 to 5 fill the first five SET columns of SQL_UPDATE. The id is bound last, at
        // index 15, the WHERE placeholder.
        _stmtHandler.setLong(2, activityDef.activityTypeId);
        _stmtHandler.setString(3, activityDef.label);
        _stmtHandler.setLong(4, activityDef.processDefinitionId);
        _stmtHandler.setString(5, activityDef.role);
        //
        // Get the lob
        //

        byte []ba = DbUtilities.hashtableToBytes(hashtableIn);
        
        // The LOB is passed through a DataTransferObject rather than as a raw byte array
	    _data.setColumnDetails(idColumnName, 2, activityDef.activityDefinitionId+"");
	    // As in create, the shared DataTransferObject gains one row per activity. It is bound at
	    // index 6, the longRaw position in SQL_UPDATE.
	    _data.setLOBDetails(lobColumnName, 2004, ba);
	    _data.addRow();
	    _stmtHandler.setBlob(6, _data);

        _stmtHandler.setShort(7, activityDef.posX);
        _stmtHandler.setShort(8, activityDef.posY);
        _stmtHandler.setString(9, activityDef.description);
        // The empty-to-null mapping matches create, with every index one lower because the SET
        // list has no id column.
        if (activityDef.subProcessDefinitionName != null && activityDef.subProcessDefinitionName.length() > 0)
        {
          _stmtHandler.setString(10, activityDef.subProcessDefinitionName);
        }
        else
        {
          //
          // Use "null" as represented by the JDBC type as in:
          //   public static final int VARCHAR 12
          //
          _stmtHandler.setNull(10, 12);
        }
        // flags is written as a long, so a -1 loaded from a null column is stored back as -1.
        _stmtHandler.setLong(11, activityDef.flags);
        // An empty customNodeType is stored as null
        if (activityDef.customNodeType != null && activityDef.customNodeType.length() > 0)
        {
      	  _stmtHandler.setString(12, activityDef.customNodeType);
        }
        else
        {
      	  //
          // Use "null" as represented by the JDBC type as in:
          //   public static final int VARCHAR 12
          //
      	  _stmtHandler.setNull(12,12);
        }
        
        if (activityDef.subProcessDefinitionURI != null && activityDef.subProcessDefinitionURI.length() > 0)
        {
      	  _stmtHandler.setString(13, activityDef.subProcessDefinitionURI);
        }
        else
        {
      	  //
          // Use "null" as represented by the JDBC type as in:
          //   public static final int VARCHAR 12
          //
      	  _stmtHandler.setNull(13,12);
        }
        
        _stmtHandler.setInt(14, activityDef.priority);
        // Index 15 binds the WHERE clause, so only the row with this activityDefinitionId is
        // rewritten. When no row has that id, this statement changes nothing.
        _stmtHandler.setLong(15, activityDef.activityDefinitionId);
        _stmtHandler.executeBatchSQL(true);
      }
      _stmtHandler.clearBatchSQL(true);
    }
    catch (Exception e)
    {
      DbUtilities.catchAndThrowAsSQLException(e, "update");
    }
    finally
    {
      // Closing the statement frees the shared handler for the child updates that follow.
      _stmtHandler.closeStatement();
      _data = null;
    }
    
    //now update timer definitions, if any
    for(int k = 0; k < activityDefs.length; k++)
    {
      // Child records are updated after the parent statement is closed. Only non-empty timer and
      // trigger arrays reach their helpers, while any non-null dataset is passed on; these child
      // updates also run when getForProcessDefinition calls update.
      activityDef = activityDefs[k];  
     
      if (activityDef.timerDefinitions != null)
      {
        DbActivityTimerDefinition dbTimerDef = new DbActivityTimerDefinition(_stmtHandler);
        
        // update the corresponding timer definitions, if any
        if (activityDef.timerDefinitions.length > 0)
        {
          dbTimerDef.update(activityDef.timerDefinitions);
        }
      }
      //now update dataset definitions, if any
      if (activityDef.dataset != null)
      {
        //update the corresponding ActivityDataSetDefinition records
        DbActivityDataSetDefinition dbActivityDataSetDef = new DbActivityDataSetDefinition(_stmtHandler);
        dbActivityDataSetDef.update(activityDef.dataset);
      }
      //now update trigger definitions, if any
      if (activityDef.triggerDefinitions != null)
      {
        DbTriggerDefinition dbTriggerDef = new DbTriggerDefinition(_stmtHandler);
        if (activityDef.triggerDefinitions.length > 0)
        {
          dbTriggerDef.update(activityDef.triggerDefinitions);
        }        
      }
      
    }
  }
  
  /**
   * The handler shared with every helper. Each method here sets a statement, binds and runs it,
   * then closes it before any helper uses the handler.
   */
  private StatementHandler _stmtHandler;

  /**
   * Fifteen placeholders in column order; create binds them by position, with longRaw at 7.
   */
  private static final String SQL_CREATE =
    "INSERT INTO ActivityDefinition(" +
    " activityDefinitionId, subProcessDefinitionId, activityTypeId," +
    " label, processDefinitionId, activityRole, longRaw, posX, posY," +
    " description, subProcessDefinitionName, flags, customNodeType, subProcessDefinitionURI, priority) " +
    "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  // 1: process definition Id
  private static final String SQL_DELETE_FOR_PD =
    "DELETE FROM ActivityDefinition WHERE processDefinitionId = ?";

  // 1: Activity definitionId
  private static final String SQL_GET =
    "SELECT" +
    " subProcessDefinitionId, " +
    " activityTypeId, label, processDefinitionId, activityRole, longRaw, " +
    " posX, posY, subProcessDefinitionName, flags, customNodeType, subProcessDefinitionURI, priority" +
    " FROM ActivityDefinition" +
    " WHERE " +
    " activityDefinitionId = ?";

  // 1: process definition Id
  private static final String SQL_GET_FOR_PD =
    "SELECT longRaw, "+
    " activityDefinitionId, subProcessDefinitionId, " +
    " activityTypeId, label, processDefinitionId, activityRole, posX, posY, " +
    " customNodeType, subProcessDefinitionURI, " + 
    " description, subProcessDefinitionName, flags, priority" +
    " FROM ActivityDefinition " +
    " WHERE processDefinitionId = ?";

  /**
   * Fourteen SET placeholders followed by the id in the WHERE clause at 15. Reordering the columns
   * here means renumbering every bind in update.
   */
  private static final String SQL_UPDATE =
    "UPDATE ActivityDefinition SET " +
    " subProcessDefinitionId = ?," +
    " activityTypeId = ?," +
    " label = ?, " +
    " processDefinitionId = ?, " +
    " activityRole = ?," +
    " longRaw = ?," +
    " posX = ?, " +
    " posY = ?," +
    " description = ?, " +
    " subProcessDefinitionName = ?, " +
    " flags = ?," + 
    " customNodeType = ?," +
    " subProcessDefinitionURI = ?," +
    " priority = ? " +
    " WHERE activityDefinitionId = ?";

  // Table and column names used for passing the LOB data
  private static final String tableName = DbObjectNameEnum.getTableName(DbObjectTypeEnum.ActivityDefinition);
  /**
   * idColumnName and lobColumnName, together with tableName, name the id and LOB carried in each
   * DataTransferObject row.
   */
  private static final String idColumnName = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.ActivityDefinition);
  private static final String lobColumnName = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.ActivityDefinition);
}
