/*
 * Reads and writes process definition rows and carries the work on to their child definitions
 * (activities, arrows, timers, data set and triggers), all through one shared StatementHandler.
 * Each database step follows the same order: set the SQL on the handler, bind the parameters,
 * execute, then close the result set and the statement in a finally block so the next step can use
 * the handler. Scripts, java action sets, description, form path and extended attributes are
 * packed into a Hashtable and stored as bytes in the longRaw BLOB. create and update write that
 * BLOB and get unpacks it under the same keys. In the enterprise edition the flags column is
 * recomputed from which scripts, actions and timers are present, and deleting the last definition
 * of a label in an application also removes its version record.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.ProcessFlags;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps no state but the handler it is given. The child definition classes it uses are created
 * fresh on each call with that same handler, so their statements run one after another on it.
 */
public class DbProcessDefinition
{
    /** Instance of DebugLog for this package */
    public static DebugLog dLog = new DebugLog("DBProcessDefinition");
    /** Instance of Statement Handler */
    protected StatementHandler _stmtHandler;

    // SQL Statements for creating, updating & selecting process definitions
    private static final String SQL_CREATE              = "INSERT INTO ProcessDefinition  (processDefinitionId, label, processTypeId,  templateIdentifier,  " +
                                                          "owner, title, description, longRaw, state, processOwnerRole, majorVersion,  minorVersion, parentVersion, " +
                                                          "versionComment, creationTime,  organization,  flags, sequenceId, priority, applicationContainerId ) " +
                                                          "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                                                      
    /**
     * Read before the row is deleted so the label and application are still known when the
     * remaining definitions are counted afterwards.
     */
    protected static final String SQL_DELETE_SEL        = "SELECT label, applicationContainerId FROM ProcessDefinition WHERE processDefinitionId = ?";
    protected static final String SQL_DELETE_PD         = "DELETE FROM  ProcessDefinition WHERE processDefinitionId = ?";
    /**
     * Counts definitions by label within one application.
     */
    protected static final String SQL_DELETE_SEL_VER    = "SELECT  count(*) FROM ProcessDefinition WHERE label = ? AND applicationContainerId = ?";
    /**
     * The id column itself is not selected; get copies it from its argument into the struct.
     */
    private   static final String SQL_GET               = "SELECT label, processTypeId,  templateIdentifier, owner, title, description, longRaw, " +
                                                          "state, processOwnerRole, majorVersion, minorVersion, parentVersion, versionComment, " +
                                                           "creationTime, organization, flags, sequenceId, priority, applicationContainerId " +
                                                          "FROM ProcessDefinition WHERE processDefinitionId = ?";
    /**
     * Keeps only definitions that have at least one TriggerDefinition row, limited to one
     * application, in ascending id order.
     */
    private   static final String SQL_GET_ALL_TRIGGERED_FOR_APPLICATION = "SELECT processDefinitionId FROM ProcessDefinition WHERE applicationContainerId = ? AND processDefinitionId IN (" +
                                                          " SELECT DISTINCT processDefinitionId FROM TriggerDefinition ) ORDER BY processDefinitionId ASC ";
    /**
     * Same filter across all applications; chosen when -1 is passed instead of an application id.
     */
    private   static final String SQL_GET_ALL_TRIGGERED = "SELECT processDefinitionId FROM ProcessDefinition WHERE processDefinitionId IN (" +
                                                          " SELECT DISTINCT processDefinitionId FROM TriggerDefinition ) ORDER BY processDefinitionId ASC ";
    private   static final String SQL_GET_ID            = "SELECT processDefinitionId FROM ProcessDefinition ORDER BY processDefinitionId ASC";
    private   static final String SQL_GET_ID_FOR_APPID  = "SELECT processDefinitionId FROM ProcessDefinition WHERE applicationContainerId = ? ORDER BY processDefinitionId ASC";
    /**
     * Resolves an id from label, major version, minor version and application; the caller uses
     * only the first row returned.
     */
    private   static final String SQL_GET_SII           = "SELECT processDefinitionId FROM  ProcessDefinition WHERE label = ? AND majorVersion = ? AND minorVersion = ? AND  applicationContainerId = ?";
    /**
     * Only whether any row comes back matters; the selected label is never read.
     */
    private   static final String SQL_IS_PD             = "SELECT label FROM  ProcessDefinition WHERE processDefinitionId = ?";
    /**
     * The nineteen SET columns come first and the id is the twentieth placeholder, which update
     * binds last to match the WHERE clause.
     */
    private   static final String SQL_UPDATE            = "UPDATE ProcessDefinition SET  label = ?, processTypeId = ?, owner = ?, title = ?, description = ?, " +
                                                           " templateIdentifier = ?, longRaw = ?, state = ?, " +
                                                           " processOwnerRole = ? , majorVersion = ?, minorVersion = ?, " +
                                                           " parentVersion = ?, versionComment = ?, creationTime = ?, " +
                                                           " organization = ?, flags = ?, sequenceId = ?, priority = ?, applicationContainerId = ? " +
                                                           " WHERE processDefinitionId = ? ";
    /**
     * State and process type are bound to 1 by getSystemProcDefIdByAppContainerId. The newest
     * version among the rows is chosen in Java, not in SQL.
     */
    private   static final String SQL_GET_SYSTEM_PDID_BY_APPCONTAINERID = "SELECT processDefinitionId, majorVersion, minorVersion " +
                                                           " FROM ProcessDefinition WHERE applicationContainerId = ? AND state = ? AND processTypeId = ?";

    /**
     * Table, id column and LOB column names for the ProcessDefinition type, used to describe the
     * BLOB target to the handler through a DataTransferObject in create and update.
     */
    protected static final String tableName                = DbObjectNameEnum.getTableName(DbObjectTypeEnum.ProcessDefinition);
    protected static final String idColumnName             = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.ProcessDefinition);
    protected static final String lobColumnName            = DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.ProcessDefinition);

  /////////////////////////////////////////////////////
  // start of constructor
  /////////////////////////////////////////////////////
  /**
   * DbProcessDefinition constructor.
   */
  public DbProcessDefinition(StatementHandler stmtHandler)
  {
    // Every query in this class, and in the child definition classes it creates, runs through this
    // one handler.
    _stmtHandler = stmtHandler;
  }
  /////////////////////////////////////////////////////


    public void delete(long processDefId) throws SQLException
    {
        // Runs three statements in turn on the shared handler: read the label and application,
        // delete the row, then count the rows still carrying that label in that application. If
        // the first read finds no row, the label stays null and the application 0 for the later
        // steps.
        dLog.prn(2, "delete("+processDefId+")");
  
        ResultSet rs = null;
  
        //step 1: select process definition name & appContainerId
        String procDefName = null;
        long appContId = 0;
        int tCount = 0;
        // The handler holds this statement until closeStatement in the finally below; only then
        // can the delete statement be set.
        _stmtHandler.setStatement(SQL_DELETE_SEL);
        try
        {
          _stmtHandler.setLong(1, processDefId);
          rs = _stmtHandler.executeQuery();
          if(rs.next())
          {
            procDefName = rs.getString("label");
            appContId = rs.getLong("applicationContainerId");
          }
        }
        finally
        {
            DbUtilities.callCloseOnResource(rs);
            rs = null;
            // Closing here frees the handler for the delete statement that follows.
            _stmtHandler.closeStatement();
        }
  
        //step2: delete process definition
        _stmtHandler.setStatement(SQL_DELETE_PD);
        try
        {
          _stmtHandler.setLong(1, processDefId);
          // This statement removes only the ProcessDefinition row; no child definition rows are
          // deleted by it.
          _stmtHandler.executeUpdate();
        }
        finally
        {
          _stmtHandler.closeStatement();
        }
        
        //step3: process def. version should be deleted only if a process def
        //       with the version doesn't exist !
        _stmtHandler.setStatement(SQL_DELETE_SEL_VER);
        try
        {
          _stmtHandler.setString(1, procDefName);
          _stmtHandler.setLong(2, appContId);
          rs = _stmtHandler.executeQuery();
          if(rs.next())
          {
            // count(*) without GROUP BY returns exactly one row, so tCount becomes the number of
            // definitions left with this label in the application.
            tCount = rs.getInt(1);
          }
        }
        finally
        {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        // Example: versions 1.0 and 1.1 share label Order in application 7. Deleting 1.0 leaves a
        // count of 1, so the version record stays; deleting 1.1 afterwards gives 0 and the version
        // record is removed.
        if(tCount == 0)
        {
          DbProcessDefinitionVersion dbProcDefVer = new DbProcessDefinitionVersion(_stmtHandler);
          dbProcDefVer.delete(procDefName, appContId);
        }
    }
    
    public long[] getIdsForAppId(long appContainerId) throws SQLException
    {
        // Passing -1 selects every definition in the table; any other value filters by
        // application. The result is in ascending id order and is an empty array when nothing
        // matches.
        dLog.prn(2, "getIdsForAppId()");
  
        long[] ids = new long[0];
        Vector vIds = new Vector();
        ResultSet rs = null;
        
        if (appContainerId == -1)
        {
          _stmtHandler.setStatement(SQL_GET_ID);
        }
        else
        {
          _stmtHandler.setStatement(SQL_GET_ID_FOR_APPID);
          // Bound only for the filtered statement, since SQL_GET_ID has no placeholder.
          _stmtHandler.setLong(1, appContainerId);
        }
        try
        {
          rs = _stmtHandler.executeQuery();
          // Rows are collected into a Vector first because the row count is not known until the
          // result set is exhausted.
          while(rs.next())
          {
            long id = rs.getLong("processDefinitionId");
            vIds.addElement(new Long(id));
          }
          // Copies the boxed Longs into a primitive array sized to the number of rows read,
          // keeping the query's ascending order.
          ids = new long[vIds.size()];
          int idx = 0;
          Enumeration e = vIds.elements();
          while(e.hasMoreElements())
          {
            Long lid = (Long) e.nextElement();
            ids[idx++] = lid.longValue();
          }
        }
        finally
        {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return ids;
      }
      
    public long[] getIds() throws SQLException
    {
        // Gives the same result as getIdsForAppId(-1): every id in the table in ascending order.
        dLog.prn(2, "getIds()");
  
        long[] ids = new long[0];
        Vector vIds = new Vector();
        ResultSet rs = null;
        
        _stmtHandler.setStatement(SQL_GET_ID);

        try
        {
          rs = _stmtHandler.executeQuery();
          while(rs.next())
          {
            long id = rs.getLong("processDefinitionId");
            vIds.addElement(new Long(id));
          }
          ids = new long[vIds.size()];
          int idx = 0;
          Enumeration e = vIds.elements();
          while(e.hasMoreElements())
          {
            Long lid = (Long) e.nextElement();
            ids[idx++] = lid.longValue();
          }
        }

        finally
        {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return ids;
      }
      
    /**
     * This method gets the IDs of all process definitions that have
     * trigger definitions, restricted to one application unless -1 is given.
     *
     * @return The Process Definitions IDs
     * @throws SQLException
     */
    public long[] getAllTriggerProcessDefinitionIds(long applicationContainerId)throws SQLException
    {
        dLog.prn(2, "getAllTriggerProcessDefinitionIds()");
  
        ResultSet rs = null;
        Vector vIds = new Vector();
        // -1 means all applications; the two statements differ only in the application filter, and
        // only the filtered one takes a parameter.
        if(applicationContainerId==-1){
        	 _stmtHandler.setStatement(SQL_GET_ALL_TRIGGERED);
        }else{
        	_stmtHandler.setStatement(SQL_GET_ALL_TRIGGERED_FOR_APPLICATION);
        	 _stmtHandler.setLong(1, applicationContainerId);
        }
        try
        {
	        try
	        {
				rs = _stmtHandler.executeQuery();
				while (rs.next())
				{
					long id = rs.getLong("processDefinitionId");
					vIds.addElement(new Long(id));
				}
				
				// The primitive array is built from the Vector once all rows are read, so its
				// length equals the number of triggered definitions found.
				long[] ids = new long[vIds.size()];
				int i = 0;
				for(Enumeration enu = vIds.elements(); enu.hasMoreElements(); )
				{
				  Long lid = (Long) enu.nextElement();
				  ids[i++] = lid.longValue();
				}
				
				return ids;
	        }
	        catch (Exception e)
	        {
	          // Any failure while reading is handed to DbUtilities to be rethrown as a
	          // SQLException named after this method. The empty array after the finally is reached
	          // only when that helper returns without throwing.
	          DbUtilities.catchAndThrowAsSQLException(e, "getAllTriggerProcessDefinitions");
	        }
        }
        finally
        {
           DbUtilities.callCloseOnResource(rs);
           _stmtHandler.closeStatement();
        }
        return new long[0];
    }
     
    public ProcessDefinitionStruct get(long processDefId) throws SQLException
    {
        // Builds the full struct in this order: child definitions, then the main row, then tenant
        // data, then in the enterprise edition a flags check. Null text columns and missing BLOB
        // entries become empty strings, and null timer or trigger arrays become empty arrays.
        dLog.prn(2, "get("+processDefId+")");
        
        ResultSet rs = null;
        
        ProcessDefinitionStruct processDef = new ProcessDefinitionStruct();
        
        DbArrowDefinition dbArrowDef = new DbArrowDefinition(_stmtHandler);
        // Arrows and activities are loaded by definition id before the main row is read, so they
        // are fetched even for an id that does not exist; get still throws afterwards in that
        // case.
        processDef.arrowDefinitions = dbArrowDef.getForProcessDefinition(processDefId);
        
        DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandler);
        processDef.activityDefinitions = dbActivityDef.getForProcessDefinition(processDefId);
        
        DbProcessDataSetDefinition dbProcDataSetDef = new DbProcessDataSetDefinition(_stmtHandler);
        processDef.dataset = dbProcDataSetDef.get(processDefId);
        
        DbProcessTimerDefinition dbTimerDef = new DbProcessTimerDefinition(_stmtHandler);
        ProcessTimerDefinitionStruct[] timerDefs = dbTimerDef.getForProcessDefinition(processDefId);
        // The timer and trigger loaders can return null. Empty arrays are put in their place so
        // later code, including generateFlags, can read their length.
        if (timerDefs == null)
        {
        	processDef.timerDefinitions = new ProcessTimerDefinitionStruct[0];
        }
        else
        {
        	processDef.timerDefinitions = timerDefs;
        }
        
        DbTriggerDefinition dbTriggerDef = new DbTriggerDefinition(_stmtHandler);
        TriggerDefinitionStruct[] triggerDefs = dbTriggerDef.getForProcessDefinition(processDefId);
        if (triggerDefs == null)
        {
        	processDef.triggerDefinitions = new TriggerDefinitionStruct[0];
        }
        else
        {
        	processDef.triggerDefinitions = triggerDefs;
        }
        
        // Custom fields are not read from the database here; the struct always carries an empty
        // array for them.
        NameValueStruct[] fvBag = new NameValueStruct[0];
        processDef.customFields = fvBag;
        
        // Set only after all child loaders above have finished, since they ran their own
        // statements on the same handler.
        _stmtHandler.setStatement(SQL_GET);
        
        boolean foundProcDef = false;
        boolean isContinue = false;
        try
        {
          _stmtHandler.setLong(1, processDefId);
          rs = _stmtHandler.executeQuery();
          // At most one row matches the id. If none matches, foundProcDef stays false and get
          // throws below.
          while(rs.next())
          {
            foundProcDef = true;
            // The id is taken from the argument, not from the result set, which does not select
            // it.
            processDef.processDefinitionId = processDefId;
            processDef.label               = rs.getString("label");
            if (processDef.label == null)
            {
              processDef.label = "";
            }
            processDef.processTypeId       = rs.getLong("processTypeId");
            processDef.templateIdentifier  = rs.getString("templateIdentifier");
            if (processDef.templateIdentifier == null)
            {
              processDef.templateIdentifier = "";
            }
            processDef.owner               = rs.getString("owner");
            if (processDef.owner == null)
            {
              processDef.owner = "";
            }
            processDef.title               = rs.getString("title");
            if (processDef.title == null)
            {
              processDef.title = "";
            }
            Hashtable hashtableOut = new Hashtable();
            // Load description, form path, scripts, java action data and extended attributes from BLOB
            byte[] ba = _stmtHandler.getBlob(rs, "longRaw");
            // The Hashtable created just above is replaced by the one decoded from the BLOB. Its
            // keys must match those written by create and update; the abort, resume and suspend
            // action sets are stored under abortJavaActionSet, resumeJavaActionSet and
            // suspendJavaActionSet, not under the struct's field names.
            hashtableOut = DbUtilities.bytesToHashtable(ba);
            
            processDef.description = (String)hashtableOut.get("description");
            if (processDef.description == null)
            {
              processDef.description = "";
            }
            // formPath is stored as bytes rather than text, so a missing entry becomes an empty
            // byte array.
            processDef.formPath = (byte[])hashtableOut.get("formPath");
            if (processDef.formPath == null)
            {
              processDef.formPath = new byte[0];
            }
            processDef.initScript          = (String)hashtableOut.get("initScript");
            if (processDef.initScript == null)
            {
              processDef.initScript = "";
            }
            processDef.processOwnerScript  = (String)hashtableOut.get("processOwnerScript");
            if (processDef.processOwnerScript == null)
            {
              processDef.processOwnerScript = "";
            }
            processDef.commitScript        = (String)hashtableOut.get("commitScript");
            if (processDef.commitScript == null)
            {
              processDef.commitScript = "";
            }
            
            processDef.initJavaActionSet        = (String)hashtableOut.get("initJavaActionSet");
            if (processDef.initJavaActionSet == null)
            {
              processDef.initJavaActionSet = "";
            }
            processDef.processOwnerJavaActionSet        = (String)hashtableOut.get("processOwnerJavaActionSet");
            if (processDef.processOwnerJavaActionSet == null)
            {
              processDef.processOwnerJavaActionSet = "";
            }
            processDef.commitJavaActionSet        = (String)hashtableOut.get("commitJavaActionSet");
            if (processDef.commitJavaActionSet == null)
            {
              processDef.commitJavaActionSet = "";
            }
            processDef.onAbortJavaActionSet        = (String)hashtableOut.get("abortJavaActionSet");
            if (processDef.onAbortJavaActionSet == null)
            {
              processDef.onAbortJavaActionSet = "";
            }
            processDef.onResumeJavaActionSet        = (String)hashtableOut.get("resumeJavaActionSet");
            if (processDef.onResumeJavaActionSet == null)
            {
              processDef.onResumeJavaActionSet = "";
            }
            processDef.onSuspendJavaActionSet        = (String)hashtableOut.get("suspendJavaActionSet");
            if (processDef.onSuspendJavaActionSet == null)
            {
              processDef.onSuspendJavaActionSet = "";
            }
            processDef.errorJavaActionSet        = (String)hashtableOut.get("errorJavaActionSet");
            if (processDef.errorJavaActionSet == null)
            {
              processDef.errorJavaActionSet = "";
            }
            
            // Unlike the other text fields, extendedAttributes is left as the struct holds it when
            // the BLOB has no entry, so it can remain null.
            String extendedAttributes = (String)hashtableOut.get("extendedAttributes");
            if (null != extendedAttributes)
            {
            	processDef.extendedAttributes    = extendedAttributes;
            }
            
            processDef.state               = rs.getInt("state");
            processDef.processOwnerRole    = rs.getString("processOwnerRole");
            if (processDef.processOwnerRole == null)
            {
              processDef.processOwnerRole = "";
            }
            processDef.majorVersion        = rs.getInt("majorVersion");
            processDef.minorVersion        = rs.getInt("minorVersion");
            processDef.parentVersion       = rs.getString("parentVersion");
            if (processDef.parentVersion == null)
            {
              processDef.parentVersion = "";
            }
            processDef.versionComment      = rs.getString("versionComment");
            if (processDef.versionComment == null)
            {
              processDef.versionComment = "";
            }
            // A null creation time gives 0. Otherwise the value is milliseconds since the epoch,
            // the same unit create and update turn back into a Timestamp.
            java.sql.Timestamp timestamp = rs.getTimestamp("creationTime");
            if (timestamp == null)
            {
              processDef.creationTime = 0;
            }
            else
            {
              processDef.creationTime = timestamp.getTime();
            }
            processDef.organization        = rs.getString("organization");
            if (processDef.organization == null)
            {
              processDef.organization = "";
            }
            // getInt returns 0 for SQL NULL, so wasNull is what tells a stored 0 apart from a
            // missing value; a missing value becomes -1.
            processDef.flags               = rs.getInt("flags");
            if (rs.wasNull())
            {
              processDef.flags = -1;
            }
            // sequenceId is read as stored; update writes it back increased by one.
            processDef.sequenceId          = rs.getInt("sequenceId");
            processDef.priority            = rs.getInt("priority");
            processDef.applicationContainerId  = rs.getLong("applicationContainerId");
          }
        }
        catch (Exception e)
        {
          // Any exception while mapping the row, such as a ClassCastException from an unexpected
          // BLOB entry type, is rethrown through DbUtilities as a SQLException.
          DbUtilities.catchAndThrowAsSQLException(e, "get");
        }
        finally
        {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        
        try
        {
          // Thrown outside the read block so the result set and statement are already closed. The
          // id is appended to the message text from ErrorMessage.
          if (foundProcDef == false)
          {
            throw new SQLException(ErrorMessage.getInstance().getString(10078) + " id : " + processDefId);
          }
          DbWorkflowApplication dbWorkflowApplication = new DbWorkflowApplication(_stmtHandler);
          // The tenant is found through the definition's application, then its name is read from
          // the tenant record.
          long tenantId = dbWorkflowApplication.getTenantIdForApplications(processDef.applicationContainerId);
          processDef.tenantId = tenantId;
          DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandler);
          TenantStruct tenantStruct = dbTenant.get(tenantId);
          processDef.tenantName = tenantStruct.getName();
        }
        catch (Exception e)
        {
          DbUtilities.catchAndThrowAsSQLException(e, "get");
        }
        
        // In the enterprise edition flags are recomputed from the loaded scripts, actions and
        // timers. Only when the result differs is the row written back through update, which also
        // rewrites every child collection and stores sequenceId plus one.
        if (_stmtHandler.getUsageContext().isEnterpriseEdition())
        {
            //Update flags as necessary
            long oldFlag = processDef.flags;
            generateFlags(processDef);
            if(processDef.flags != oldFlag){
            	update(processDef);
            }
        }
        return processDef;
    }
    
    /**
     * Resolves a definition by label, version pair and application. When nothing matches, the
     * lookup is logged, and get(-1) is still called, which throws because no row matches.
     */
    public ProcessDefinitionStruct get(String procDefName, int majorVersion, int minorVersion, long appContainerId) throws SQLException
    {
        dLog.prn(2, "get("+procDefName+","+majorVersion+","+minorVersion+")");
        long pdVerId = -1;
        ResultSet rs = null;
        
        _stmtHandler.setStatement(SQL_GET_SII);
        
        try
        {
          _stmtHandler.setString(1, procDefName);
          _stmtHandler.setInt(2, majorVersion);
          _stmtHandler.setInt(3, minorVersion);
          _stmtHandler.setLong(4, appContainerId);
          rs = _stmtHandler.executeQuery();
          // If several rows share the label, versions and application, only the first one returned
          // is used.
          if(rs.next())
          {
            pdVerId = rs.getLong("processDefinitionId");
          }
          else
          {
            dLog.prn(1, "get: No matching processDefinition found!");
          }
        }
        finally
        {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return get(pdVerId);
    }
    
    public void create(ProcessDefinitionStruct processDef) throws SQLException
    {
        // Inserts the main row first, then the child definitions, each with its own statements on
        // the shared handler. Null java action sets are replaced by empty strings on the caller's
        // struct itself, so this call changes the struct it is given.
        dLog.prn(2, "create()");
        
        _stmtHandler.setStatement(SQL_CREATE);
        DataTransferObject _data = new DataTransferObject(tableName);
        
        try
        {
          // Hashtable throws NullPointerException on a null value, so initScript, commitScript,
          // processOwnerScript and description must be non-null here. The java action sets are
          // defaulted to empty strings first, and extendedAttributes is added only when present.
          Hashtable hashtableIn = new Hashtable();
          // Put scripts, java action data and other data into LongRaw hashtable
          hashtableIn.put("initScript",processDef.initScript);
          hashtableIn.put("commitScript",processDef.commitScript);
          hashtableIn.put("processOwnerScript",processDef.processOwnerScript);
    
          if(processDef.initJavaActionSet == null)
            processDef.initJavaActionSet = "";
          hashtableIn.put("initJavaActionSet", processDef.initJavaActionSet);
          
          if(processDef.commitJavaActionSet == null)
            processDef.commitJavaActionSet = "";
          hashtableIn.put("commitJavaActionSet", processDef.commitJavaActionSet);
    
          if(processDef.processOwnerJavaActionSet == null)
            processDef.processOwnerJavaActionSet = "";
          hashtableIn.put("processOwnerJavaActionSet", processDef.processOwnerJavaActionSet);
          
          if(processDef.onAbortJavaActionSet == null)
            processDef.onAbortJavaActionSet = "";
          hashtableIn.put("abortJavaActionSet", processDef.onAbortJavaActionSet);
          
          if(processDef.onResumeJavaActionSet == null)
            processDef.onResumeJavaActionSet = "";
          hashtableIn.put("resumeJavaActionSet", processDef.onResumeJavaActionSet);
          
          if(processDef.onSuspendJavaActionSet == null)
            processDef.onSuspendJavaActionSet = "";
          hashtableIn.put("suspendJavaActionSet", processDef.onSuspendJavaActionSet);

          if(processDef.errorJavaActionSet == null)
            processDef.errorJavaActionSet = "";
          hashtableIn.put("errorJavaActionSet", processDef.errorJavaActionSet);
          
          hashtableIn.put("description", processDef.description);
          
          // formPath must not be null, since its length is read; an empty array is stored as a new
          // empty array.
          if(processDef.formPath.length > 0)
            hashtableIn.put("formPath", processDef.formPath);
          else
            hashtableIn.put("formPath", new byte[0]);
          if(processDef.extendedAttributes != null)
          	hashtableIn.put("extendedAttributes", processDef.extendedAttributes);
          
          _stmtHandler.setLong  (1, processDef.processDefinitionId);
          _stmtHandler.setString(2, processDef.label);
          _stmtHandler.setLong  (3, processDef.processTypeId);
          _stmtHandler.setString(4, processDef.templateIdentifier);
          _stmtHandler.setString(5, processDef.owner);
          _stmtHandler.setString(6, processDef.title);
          // The description is written both to its own column and, through the Hashtable, into the
          // BLOB.
          _stmtHandler.setString(7, processDef.description);
          byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);
          // The DataTransferObject names the table, id column and LOB column and carries the
          // serialized bytes as one row; the handler binds it as parameter 8.
          _data.setColumnDetails(idColumnName, java.sql.Types.NUMERIC, processDef.processDefinitionId+"");
          _data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, ba);
          _data.addRow();
          _stmtHandler.setBlob(8, _data);
          _stmtHandler.setInt   (9, processDef.state);
          _stmtHandler.setString(10, processDef.processOwnerRole);
          _stmtHandler.setInt   (11, processDef.majorVersion);
          _stmtHandler.setInt   (12, processDef.minorVersion);
          _stmtHandler.setString(13, processDef.parentVersion);
          _stmtHandler.setString(14, processDef.versionComment);
          // creationTime is taken as milliseconds since the epoch, so a value of 0 stores the
          // epoch itself.
          Timestamp timeCreated = new Timestamp(processDef.creationTime);
          _stmtHandler.setTimestamp(15, timeCreated);
          _stmtHandler.setString(16, processDef.organization); 
          
          // Flags are recomputed before binding so the inserted value matches the struct's
          // scripts, actions and timers. Outside the enterprise edition the caller's flags are
          // stored as given.
          if (_stmtHandler.getUsageContext().isEnterpriseEdition())
          {
          	generateFlags(processDef);
          }                               
          _stmtHandler.setLong  (17, processDef.flags);
          _stmtHandler.setInt   (18, processDef.sequenceId);         
          _stmtHandler.setInt   (19, processDef.priority);
          _stmtHandler.setLong  (20, processDef.applicationContainerId);
    
          _stmtHandler.executeUpdate();
        }
        catch (Exception e)
        {
          DbUtilities.catchAndThrowAsSQLException(e,"create");
        }
        finally
        {
          _stmtHandler.closeStatement();
          _data = null;
        }
    
        // Batch support decides whether an array of activities, arrows or triggers is passed whole
        // or written row by row; timers and the data set are always written one at a time.
        boolean isSupportBatchUpdate = _stmtHandler.getUsageContext().isBatchUpdateSupported();
        
        // Null or empty child arrays are skipped. Child rows are inserted only after the main
        // row's statement has run and been closed.
        if(processDef.activityDefinitions != null)
        {
          DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandler);
          if(processDef.activityDefinitions.length > 0)
          {
              if (isSupportBatchUpdate)
              	dbActivityDef.create(processDef.activityDefinitions);
              else
              {
              	for (int i=0; i<processDef.activityDefinitions.length; i++)
              	{
              		dbActivityDef.create(processDef.activityDefinitions[i]);
              	}
              }
          }
        }
    
        if(processDef.arrowDefinitions != null)
        {
          DbArrowDefinition dbArrowDef = new DbArrowDefinition(_stmtHandler);
          if(processDef.arrowDefinitions.length > 0)
          {
              if (isSupportBatchUpdate)
              	dbArrowDef.create(processDef.arrowDefinitions);
              else
              {
              	for (int i=0; i<processDef.arrowDefinitions.length; i++)
              	{
              		dbArrowDef.create(processDef.arrowDefinitions[i]);
              	}
              }
          }
        }
    
    
        if(processDef.timerDefinitions != null)
        { 
          DbProcessTimerDefinition dbTimerDef = new DbProcessTimerDefinition(_stmtHandler);
          if(processDef.timerDefinitions.length > 0) {
            for(int i = 0; i < processDef.timerDefinitions.length; i++)
              dbTimerDef.create(processDef.timerDefinitions[i]);
          }
        }
    
        // The data set is written as a single object when present.
        if(processDef.dataset != null) 
        {
          DbProcessDataSetDefinition dbProcDataSetDef = new DbProcessDataSetDefinition(_stmtHandler);
          dbProcDataSetDef.create(processDef.dataset);
        }
    
        if(processDef.triggerDefinitions  != null) 
        {
          DbTriggerDefinition dbTriggerDef = new DbTriggerDefinition(_stmtHandler);
          if(processDef.triggerDefinitions.length > 0) {
              if (isSupportBatchUpdate)
            	  dbTriggerDef.create(processDef.triggerDefinitions);
              else
              {
            	  for (int i=0; i<processDef.triggerDefinitions.length; i++)
            	  {
            		  dbTriggerDef.create(processDef.triggerDefinitions[i]);
            	  }
              }
          }
        }
      }
      
      public void update(ProcessDefinitionStruct processDef) throws SQLException
      {
        // Rewrites every column of the row matched by processDefinitionId, then updates each
        // non-null child collection. It uses the same BLOB layout and null handling as create,
        // including replacing null java action sets on the caller's struct.
        dLog.prn(2, "update()");
        
        _stmtHandler.setStatement(SQL_UPDATE);
        DataTransferObject _data = new DataTransferObject(tableName);
        
        try
        {
          Hashtable hashtableIn = new Hashtable();
          // Put scripts, java action data and other data into LongRaw hashtable
          hashtableIn.put("initScript",processDef.initScript);
          hashtableIn.put("commitScript",processDef.commitScript);
          hashtableIn.put("processOwnerScript",processDef.processOwnerScript);
    
          if(processDef.initJavaActionSet == null)
            processDef.initJavaActionSet = "";
          hashtableIn.put("initJavaActionSet", processDef.initJavaActionSet);
          
          if(processDef.commitJavaActionSet == null)
            processDef.commitJavaActionSet = "";
          hashtableIn.put("commitJavaActionSet", processDef.commitJavaActionSet);
    
          if(processDef.processOwnerJavaActionSet == null)
            processDef.processOwnerJavaActionSet = "";
          hashtableIn.put("processOwnerJavaActionSet", processDef.processOwnerJavaActionSet);
          
          if(processDef.onAbortJavaActionSet == null)
            processDef.onAbortJavaActionSet = "";
          hashtableIn.put("abortJavaActionSet", processDef.onAbortJavaActionSet);
          
          if(processDef.onResumeJavaActionSet == null)
            processDef.onResumeJavaActionSet = "";
          hashtableIn.put("resumeJavaActionSet", processDef.onResumeJavaActionSet);
          
          if(processDef.onSuspendJavaActionSet == null)
            processDef.onSuspendJavaActionSet = "";
          hashtableIn.put("suspendJavaActionSet", processDef.onSuspendJavaActionSet);

          if(processDef.errorJavaActionSet == null)
            processDef.errorJavaActionSet = "";
          hashtableIn.put("errorJavaActionSet", processDef.errorJavaActionSet);
          
          hashtableIn.put("description", processDef.description);
          
          // As in create, formPath must not be null here, since its length is read.
          if(processDef.formPath.length > 0)
            hashtableIn.put("formPath", processDef.formPath);
          else
            hashtableIn.put("formPath", new byte[0]);
          if(processDef.extendedAttributes != null){
          	hashtableIn.put("extendedAttributes", processDef.extendedAttributes);
          }
          
          _stmtHandler.setString(1, processDef.label);
          _stmtHandler.setLong  (2, processDef.processTypeId);
          _stmtHandler.setString(3, processDef.owner);
          _stmtHandler.setString(4, processDef.title);
          _stmtHandler.setString(5, processDef.description);
          _stmtHandler.setString(6, processDef.templateIdentifier);
          byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);
          _data.setColumnDetails(idColumnName, java.sql.Types.NUMERIC, processDef.processDefinitionId+"");
          _data.setLOBDetails(lobColumnName, java.sql.Types.BLOB, ba);
          _data.addRow();
          _stmtHandler.setBlob(7, _data);
    
          _stmtHandler.setInt   (8, processDef.state);
          _stmtHandler.setString(9, processDef.processOwnerRole);
          _stmtHandler.setInt   (10, processDef.majorVersion);
          _stmtHandler.setInt   (11, processDef.minorVersion);
          _stmtHandler.setString(12, processDef.parentVersion);
          _stmtHandler.setString(13, processDef.versionComment);
          Timestamp timestamp = new Timestamp(processDef.creationTime);
          _stmtHandler.setTimestamp(14, timestamp);
          _stmtHandler.setString(15, processDef.organization); 
          
          if (_stmtHandler.getUsageContext().isEnterpriseEdition())
          {
          	generateFlags(processDef);
          }
                                                                     
          _stmtHandler.setLong   (16, processDef.flags);             
          // Example: a struct read with sequenceId 4 is stored as 5, while the struct itself still
          // holds 4 after this call.
          _stmtHandler.setInt   (17, processDef.sequenceId + 1);   // Increment     
          _stmtHandler.setInt   (18, processDef.priority);
          _stmtHandler.setLong(19, processDef.applicationContainerId);
    
          // The id is bound last to fill the WHERE placeholder after the nineteen SET values.
          _stmtHandler.setLong      (20, processDef.processDefinitionId);
    
          _stmtHandler.executeUpdate();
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
    
        boolean isSupportBatchUpdate = _stmtHandler.getUsageContext().isBatchUpdateSupported();
        // Children are updated in a different order than create inserts them: arrows before
        // activities.
        if(processDef.arrowDefinitions != null)
        {
          DbArrowDefinition dbArrowDef = new DbArrowDefinition(_stmtHandler);
          if(processDef.arrowDefinitions.length > 0)
          {          	
          	if (isSupportBatchUpdate)            	
          			dbArrowDef.update(processDef.arrowDefinitions);
          	else
          	{
          		for (int i=0; i<processDef.arrowDefinitions.length; i++)
          		{
          			dbArrowDef.update(processDef.arrowDefinitions[i]);
          		}
          	}
          }
        }
    
        if(processDef.activityDefinitions != null)
        {
          DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandler);
          if(processDef.activityDefinitions.length > 0)
          {
          	if (isSupportBatchUpdate)            	
          			dbActivityDef.update(processDef.activityDefinitions);
          	else
          	{
          		for (int i=0; i<processDef.activityDefinitions.length; i++)
          		{
          			dbActivityDef.update(processDef.activityDefinitions[i]);
          		}
          	}
          }
        }
    
        // Timers are updated one by one even when batch updates are supported. An empty array
        // needs no length check, since the loop then does nothing.
        if(processDef.timerDefinitions != null)
        {
          DbProcessTimerDefinition dbTimerDef = new DbProcessTimerDefinition(_stmtHandler);
          for(int i = 0; i < processDef.timerDefinitions.length; i++)
          {
            ProcessTimerDefinitionStruct timerDef = processDef.timerDefinitions[i];
            dbTimerDef.update(timerDef);
          }
        }
    
        if(processDef.dataset != null) 
        {
          DbProcessDataSetDefinition dbProcDataSetDef = new DbProcessDataSetDefinition(_stmtHandler);
          dbProcDataSetDef.update(processDef.dataset);
        }
    
        if(processDef.triggerDefinitions  != null) 
        {
          DbTriggerDefinition dbTriggerDef = new DbTriggerDefinition(_stmtHandler);
          if(processDef.triggerDefinitions.length > 0) {
          	if (isSupportBatchUpdate)            	
          		dbTriggerDef.update(processDef.triggerDefinitions);
          	else
          	{
          		for (int i=0; i<processDef.triggerDefinitions.length; i++)
          		{
          			dbTriggerDef.update(processDef.triggerDefinitions[i]);
          		}
          	}
          }
        }
      }

    protected void generateFlags(ProcessDefinitionStruct procDef) 
    {
      // remember the same-sub-plan-version flag before resetting the flags
      boolean isSameSubPlanVersion = ProcessFlags.isSameSubPlanVersion(procDef.flags);
      
      // All flags are cleared and then rebuilt from the struct's contents, so a script or action
      // removed since the last save loses its flag. Only the same-sub-plan-version flag is carried
      // across the reset.
      procDef.flags = ProcessFlags.resetAllFlags(procDef.flags);
      
      if (isSameSubPlanVersion)
      {
        procDef.flags = ProcessFlags.setSameSubPlanVersion(procDef.flags, false);
      }
      
      // Blank scripts and action sets count as absent through validString. Example: an initScript
      // of only spaces sets no flag, while a non-blank one calls setInitScript.
      if (validString(procDef.initScript)) {
        procDef.flags = ProcessFlags.setInitScript(procDef.flags, false);
      }
      if (validString(procDef.commitScript)) {
        procDef.flags = ProcessFlags.setCommitScript(procDef.flags, false);
      }
      if (validString(procDef.processOwnerScript)) {
        procDef.flags = ProcessFlags.setOwnerScript(procDef.flags, false);
      }
      if (validString(procDef.initJavaActionSet))
      {
        procDef.flags = ProcessFlags.setInitJAction(procDef.flags, false);
      }
      if (validString(procDef.commitJavaActionSet))
      {
        procDef.flags = ProcessFlags.setCommitJAction(procDef.flags, false);
      }
      if (validString(procDef.processOwnerJavaActionSet))
      {
        procDef.flags = ProcessFlags.setOwnerJAction(procDef.flags, false);
      }
      if (validString(procDef.onAbortJavaActionSet))
      {
        procDef.flags = ProcessFlags.setAbortJAction(procDef.flags, false);
      }
      if (validString(procDef.onResumeJavaActionSet))
      {
        procDef.flags = ProcessFlags.setResumeJAction(procDef.flags, false);
      }
      if (validString(procDef.onSuspendJavaActionSet))
      {
        procDef.flags = ProcessFlags.setSuspendJAction(procDef.flags, false);
      }
      if (validString(procDef.errorJavaActionSet))
      {
        procDef.flags = ProcessFlags.setErrorJAction(procDef.flags, false);
      }
      // timerDefinitions must be non-null here. get always puts an array there before calling
      // this, but create and update pass on whatever the caller set.
      if (   procDef.timerDefinitions.length > 0)
      {
        procDef.flags = ProcessFlags.setTimers(procDef.flags, false);
      }
      
    }
    
    private static final boolean validString(String bStr) 
    {
      // True only for a non-null string with at least one character left after String.trim.
      // Example: null, the empty string and a string of only spaces and tabs all give false.
      if (bStr != null && bStr.trim().length() > 0 ) {
        return true;
      }
      return false;
    }
    
    /**
     * Does the tuple id specified by <code>processDefId</code> exist in the db?
     *
     * @param processDefId The unique identifier of the process definition
     * @return true if the process definition exists
     * @throws SQLException
     *
     */
    public boolean isProcessDefinitionExists(long processDefId) throws SQLException
    {
        // The result set and statement are closed in finally even though both branches return from
        // inside the try.
        dLog.prn(2, "isProcessDefinitionExists("+processDefId+")");
        ResultSet rs = null;
        _stmtHandler.setStatement(SQL_IS_PD);
        try
        {
          _stmtHandler.setLong(1, processDefId);
          rs = _stmtHandler.executeQuery();
          if (rs.next())
          {
            return true;
          }
          return false;
        }
        finally
        {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
    
    }
    
    /**
    * Retrieves the ID of the newest System process definition (highest major and minor version too)
    * belonging to the application
    *
    * @param applicationContainerId the id of the application
    * @return The ID of the process belonging to the application, or -1 if not found
    * @throws SQLException
    *
    */
    public long getSystemProcDefIdByAppContainerId(long applicationContainerId)throws SQLException 
    { 
       dLog.prn(2, "getSystemProcDefIdByAppId("+applicationContainerId+")");
       // pdId stays -1 when no row matches. The version maxima start at -1 so the first row, even
       // version 0.0, always wins its comparison.
       long pdId = -1;
       int maxMajorVersion = -1;
       int maxMinorVersion = -1;
       ResultSet rs = null;
       
       _stmtHandler.setStatement(SQL_GET_SYSTEM_PDID_BY_APPCONTAINERID);
       
       try
       {
         _stmtHandler.setLong(1, applicationContainerId);
         // Both filters are bound to the literal 1; applicationContainerId is the only value the
         // caller supplies.
         _stmtHandler.setInt(2, 1);
         _stmtHandler.setLong(3, 1L);
         rs = _stmtHandler.executeQuery();
         while (rs.next()) 
         {
           long tmpPDId = rs.getLong("processDefinitionId");
           int tmpMajorVersion = rs.getInt("majorVersion");
           int tmpMinorVersion = rs.getInt("minorVersion");
           // Example: rows with versions 1.2, 2.0 and 2.3 in any order give the id of 2.3. A later
           // row that is also 2.3 does not replace the earlier one, because both comparisons are
           // strict.
           if ( (tmpMajorVersion > maxMajorVersion) || 
                (tmpMajorVersion == maxMajorVersion && tmpMinorVersion > maxMinorVersion) ) 
             // only majorVersion can be > than max. or (if equal) then the minor version
           {
             pdId = tmpPDId;
             maxMajorVersion = tmpMajorVersion;
             maxMinorVersion = tmpMinorVersion;
           }
         }
       }
       finally
       {
         // The result set is closed directly when one was opened, then the statement is closed.
         if (rs != null)   
            rs.close();
         _stmtHandler.closeStatement();
       }
       
       return pdId;
    } 

    /**
     * Delete all Process Definitions for the given application container id.
     *
     * @param appContainerId ApplicationId of the application whose process definitions are deleted
     * @throws SQLException
     *
     */
    public void deleteForApplication(long appContainerId) throws SQLException
    { 
        dLog.prn(2, "deleteForApplication("+appContainerId+")");

        // Passing -1 selects every definition in every application, because getIdsForAppId treats
        // -1 as no filter. Each id is deleted separately, so each label's version record is
        // removed when its last definition goes.
        long[] procDefIds = getIdsForAppId(appContainerId); 
        for (int i=0; i<procDefIds.length; i++)
        {
            delete(procDefIds[i]);
        }     
    }
    
}
