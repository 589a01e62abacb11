/*
 * Converts stored data in place by recomputing the flags column of every ActivityDefinition and
 * ProcessDefinition row, moving ishandled from 6 to 7 in History and TimerInstance, and appending
 * "-EE" to the product in Version. The upgrade runs only when the stored product string lacks
 * "EE". Each definition row is rebuilt into a struct from its columns, its serialized longRaw
 * hashtable and its timer definitions, then turned into a new flags value that is written back.
 * Reads use statements opened directly on the shared connection, while every update goes through a
 * QueryExecutor built over that same connection. The product string read by the check is kept in a
 * static field and reused by the rename.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ProcessFlags;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.impl.DbActivityTimerDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessTimerDefinition;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.impl.Edition;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerWithoutCaching;
import com.belnonex.iflow.dbadapter.impl.UsageContext;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;

/** 
 * This class populates the new flags column values and updates the product 
 * name for AE upgrade to EE.<br><br>
 * 
 * The flags of existing entries of ActivityDefinition and ProcessDefinition
 * are populated based on their existing values.<br><br>
 * 
 *  1) For every ActivityDefinition entry of the ActivityDefinition table, 
 *  a) the ActivityDefinition record is got.
 *  b) The flags value for the activity is calculated.
 *  c) The same is updated in the ActivityDefinition rows.<br>
 *  2) The same is done for every ProcessDefinition entry.<br>
 *  3) Update the isHandled for History and TimerInstance from 6 to 7 for the
 *  upgraded rows.<br>
 *  4) Update the product from &lt;product&gt; to &lt;product&gt;-EE<br>
 */


public class DbActionHelper 
{   
    /** Variable to hold the database connection. */
    private Connection conn = null;
    
    /** Variable to hold the changelog object. */
    protected ChangeLog cLog = null;
    
    /** Variable to hold the query executor object. */
    protected QueryExecutor executor = null;
    
    /** Stores the product name */
    private static String productId = null;
    
    /** Variable to store whether the product needs upgrade or not. */
    private static boolean upgradeRequired = false;
    
    /**
     * Class-wide logger; every method here writes its Started and Completed trace lines through it
     * at level 2.
     */
    private static DebugLog dLog = new DebugLog("DbActionHelper");
    
    /** The constructor for the DbActionHelper instance.  
     *  @param conn     The connection to be used to perform the actions in 
     *                  the database.
     *  @param cLog    The changelog object to be used to log the messages.
     */
    protected DbActionHelper(Connection conn, ChangeLog cLog)
    {
        // The executor receives the same connection and change log as this helper, so its updates
        // and the helper's own reads all run on one connection.
        this.executor = new QueryExecutor(conn, cLog);
        this.conn = conn;
        this.cLog = cLog;
        // Only stores collaborators; no database work happens until upgradeExistingTablesAEToEE or
        // one of the public upgrade methods is called.
        dLog.prn(2, "DbActionHelper(): Inside Constructor");
        
    }
    
    /**
     *  Populates the flags for ActivityDefinition and ProcessDefinition and
     *  updates the product name, if the product is not yet EE.
     *  @exception SQLException
     */
    
    public void upgradeExistingTablesAEToEE() throws SQLException
    {
        dLog.prn(2, "upgradeExistingTablesAEToEE(): Started");
        // The check also fills the static productId, which updateProductId later reads; both
        // statics are shared by every instance of this class.
        upgradeRequired = isUpgradeRequired();
        
        // When the product already contains "EE", nothing below runs, so calling this method again
        // after a finished upgrade leaves the data untouched.
        if (upgradeRequired)
        {
            cLog.logMessage("Upgrading data from AE to EE.");
            cLog.logMessage("    Doing AE to EE specific changes");
            // Activity flags are rebuilt first, then process flags, then the ishandled values;
            // none of these steps reads the results of another.
            upgradeFlagsForActivityDefinition();
            upgradeFlagsForProcessDefinition();
            updateEventHandledForEE();
            // The product rename comes last, so if an earlier step throws, Version still lacks
            // "EE" and the next call runs the whole upgrade again.
            updateProductId();
        }
        
        dLog.prn(2, "upgradeExistingTablesAEToEE(): Completed");
    }
    
    /** 
     * Checks whether the AE to EE upgrade is needed. 
     * @return      boolean true if the product name does not contain "EE".
     * @exception   SQLException
     */
    
    private boolean isUpgradeRequired() throws SQLException
    {        
        dLog.prn(2, "isUpgradeRequired(): Started");
        // Defaults to false, so a product string that contains "EE" anywhere leaves the method
        // returning false.
        boolean upgradeAE_EERequired = false;
        // Reads a single value; the Version table is expected to supply one product row.
        String query = "SELECT product FROM Version";
        
        // Retrieve the product type from table
        productId = executor.getString(query);
        // The match is case-sensitive and can fall anywhere in the string: a product "ABC-EE" has
        // "EE" at index 4 and needs no upgrade, while "ABC" gives -1 and does.
        if (productId.indexOf("EE") == -1) // EE not found => AE
            upgradeAE_EERequired = true;   
          
        dLog.prn(2, "isUpgradeRequired(): Completed");
        return upgradeAE_EERequired;
    }
    
    /**
     * Sets ishandled from 6 to 7 in the History and TimerInstance tables.
     * @exception   SQLException
     */
    private void updateEventHandledForEE() throws SQLException
    {
        dLog.prn(2, "updateEventHandledForEE(): Started");
        // Only rows with ishandled equal to 6 change; rows already at 7 or at any other value stay
        // as they are.
        String updateForHistory = "UPDATE History SET ishandled = 7 WHERE  ishandled = 6";
        executor.exQuery(updateForHistory);
        
        // Same rewrite as History, applied to timer instances so both tables use the value 7 after
        // the upgrade.
        String updateForTimerInstance = "UPDATE TimerInstance SET ishandled = 7 WHERE  ishandled = 6";
        executor.exQuery(updateForTimerInstance);        
        dLog.prn(2, "updateEventHandledForEE(): Completed");
            
        }
    
    
    /**
     * AE product is upgraded to EE and update the product name.
     *  @exception    SQLException
     */
    public void updateProductId() throws SQLException
    {
        dLog.prn(2, "updateProductId(): Started");
        // Relies on productId having been filled by isUpgradeRequired; for a product "ABC" the
        // statement becomes UPDATE Version SET product = 'ABC-EE' WHERE product = 'ABC', and
        // afterwards the "EE" check no longer asks for an upgrade.
        String updateProductVersion = "UPDATE Version SET product = '" + productId + "-EE'" +
                                       " WHERE product = '" + productId + "'";
        executor.exQuery(updateProductVersion);
        dLog.prn(2, "updateProductId(): Completed");
    }
    
    /**
     * Gets the ActivityDefinition id for all entries and gets the ActivitDef obj.
     * and generates the flag using respective values and updates the same in 
     * the ActivityDefinition table.
     * @exception   SQLException
     */
    
    
    public void upgradeFlagsForActivityDefinition() throws SQLException
    {
        dLog.prn(2, "upgradeFlagsForActivityDefinition(): Started");
        long flags ;
        long id;
        ActivityDefinitionStruct actdef;
        // Only the ids are selected here; each full row is fetched again by getStruct inside the
        // loop.
        String query1 = "SELECT activityDefinitionId  FROM ActivityDefinition";
        // This statement stays open for the whole scan, while getStruct opens another statement
        // and the executor runs updates on the same connection for each row.
        Statement stmt = conn.createStatement();
        ResultSet rs = null;
        try
        {
            rs = stmt.executeQuery(query1);
            // One iteration per activity definition: load the struct, compute flags, write them
            // back; an exception on any row stops the loop and leaves earlier rows already
            // updated.
            while (rs.next())
            {
                id = rs.getLong("activityDefinitionId");
    
                actdef = new ActivityDefinitionStruct();
                // getStruct loads the row together with its longRaw hashtable and timer
                // definitions, which generateFlags needs to decide each bit.
                actdef = getStruct(id);
                // generateFlags also overwrites the flags field of the struct it receives; the
                // returned value is the one written.
                flags = generateFlags(actdef);
                // The id comes from the row just read and flags is a long, so both are placed into
                // the statement as plain numbers.
                String query2 = "UPDATE ActivityDefinition SET flags = " + flags
                            + " WHERE activityDefinitionId = " + id;
                
                executor.exQuery(query2);
            }
        }
        finally
        {
            // Runs even when a row fails, so the scanning statement and its result set are
            // released before the exception reaches the caller.
            if(stmt != null)
                stmt.close();
            if(rs != null)
                rs.close();
        }    
        dLog.prn(2, "upgradeFlagsForActivityDefinition(): Completed");
    }
    
    /**
     * upgrade all value in the ProcessDefinition table with flags .
     */
    public void upgradeFlagsForProcessDefinition() throws SQLException
    {
        dLog.prn(2, "upgradeFlagsForProcessDefinition(): Started");
        long id,flags;
        ProcessDefinitionStruct procdef;
        
        // Mirrors the activity pass: select every id, then rebuild and update each process
        // definition row one at a time.
        String query1 = "SELECT ProcessDefinitionId  FROM ProcessDefinition";
        Statement stmt = conn.createStatement();
        ResultSet rs = null;
        
        try
        {
            rs = stmt.executeQuery(query1);
            while (rs.next())
            {
                // The column is read by the same name it was selected with, ProcessDefinitionId.
                id = rs.getLong("ProcessDefinitionId");
    
                procdef = new ProcessDefinitionStruct();
                procdef = getProcdefStruct(id);
                // The new value is computed only from the struct, so the stored flags matter just
                // for the same-sub-plan-version bit kept by generateProcdefFlags.
                flags = generateProcdefFlags(procdef);
    
                // update the procedef with new flag value
                String query2 = "UPDATE ProcessDefinition SET flags = " + flags
                            + " WHERE ProcessDefinitionId = " + id;
                // Updates run through the executor while the id scan on stmt is still open on the
                // same connection.
                executor.exQuery(query2);
            }
        }
        finally
        {
            if(stmt != null)
               stmt.close();
            if(rs != null)
               rs.close();
        }    
        dLog.prn(2, "upgradeFlagsForProcessDefinition(): Completed");
    }
    /**
     * Updates the flags information using the new flag definition.
     * @param actDef
     */
    
    private long generateFlags(ActivityDefinitionStruct actDef) 
    {   
        dLog.prn(2, "generateFlags(): Started");
        // Remove all the old flags, before generating the new flags
        boolean isMarkedForExpandGroups = ActivityFlags.hasExpandGroupsSetting(actDef.flags);
        // The expand-groups setting is read before the reset and set again afterwards, so it is
        // the only old bit this method carries over; every other bit comes from the row's current
        // content.
        actDef.flags = ActivityFlags.resetAllFlags(actDef.flags);
        if (isMarkedForExpandGroups)
            actDef.flags = ActivityFlags.setForExpandGroups(actDef.flags, false);
        
        // Each check below adds one bit when the matching field holds non-blank text; for example
        // a roleScript of only spaces adds nothing, while "x" calls setRoleScript. Every setter is
        // called with false as its second argument.
        if(validString(actDef.roleScript))
            actDef.flags = ActivityFlags.setRoleScript(actDef.flags,false);;
        
        if(validString(actDef.workAssignmentScript))
            actDef.flags = ActivityFlags.setWorkScript(actDef.flags, false);;
        
        if(validString(actDef.bodyScript))
            actDef.flags = ActivityFlags.setBodyScript(actDef.flags, false);;
        
        if(validString(actDef.epilogueScript))
            actDef.flags = ActivityFlags.setEpilogScript(actDef.flags, false);;
        
        if(validString(actDef.roleJavaActionSet))
            actDef.flags = ActivityFlags.setRoleJAction(actDef.flags, false);
        
        if(validString(actDef.workAssignmentJavaActionSet))
            actDef.flags = ActivityFlags.setWorkJAction(actDef.flags, false);
        
        if(validString(actDef.bodyJavaActionSet))
            actDef.flags = ActivityFlags.setBodyJAction(actDef.flags, false);
        
        if(validString(actDef.epilogueJavaActionSet))
            actDef.flags = ActivityFlags.setEpilogJAction(actDef.flags, false);
        
        if (validString(actDef.role))
            actDef.flags = ActivityFlags.setValidRole(actDef.flags, false);
        
        // The timer bit depends only on whether at least one timer definition was loaded for the
        // activity, not on the timers' content.
        if (actDef.timerDefinitions.length > 0)
            actDef.flags = ActivityFlags.setTimers(actDef.flags, false);

        // These are abort, resume, suspend, error Java Actionset
        if(validString(actDef.onAbortJavaActionSet))
            actDef.flags = ActivityFlags.setAbortJAction(actDef.flags, false);
        
        // The abort, resume, suspend and error action sets are not defaulted to "" by getStruct
        // and may be null; validString treats null as empty, so no bit is set then.
        if(validString(actDef.onResumeJavaActionSet))
            actDef.flags = ActivityFlags.setResumeJAction(actDef.flags, false);
        
        if(validString(actDef.onSuspendJavaActionSet))
            actDef.flags = ActivityFlags.setSuspendJAction(actDef.flags, false);
        
        if(validString(actDef.errorJavaActionSet))
            actDef.flags = ActivityFlags.setErrorJAction(actDef.flags, false);
            
        dLog.prn(2, "generateFlags(): Completed");
        return actDef.flags;
    }
    
    /**
     * Updates the flags information using the new flag definition.
     * @param procDef
     */
    
    private long generateProcdefFlags(ProcessDefinitionStruct procDef) 
    {
        dLog.prn(2, "generateProcdefFlags(): Started");
        // As in the activity case, the same-sub-plan-version setting is captured before the reset
        // and restored, while every other bit is derived from the struct's scripts, action sets
        // and timers.
        boolean isSameSubPlanVersion = ProcessFlags.isSameSubPlanVersion(procDef.flags);
        // When getProcdefStruct read SQL NULL for flags, procDef.flags is -1 on entry here and
        // goes through the same capture and reset.
        procDef.flags = ProcessFlags.resetAllFlags(procDef.flags);
        if (isSameSubPlanVersion)
            procDef.flags = ProcessFlags.setSameSubPlanVersion(procDef.flags,false);
        
        if(validString(procDef.initScript))
            procDef.flags = ProcessFlags.setInitScript(procDef.flags, false);;
        
        if(validString(procDef.commitScript))
            procDef.flags = ProcessFlags.setCommitScript(procDef.flags, false);
        
        if(validString(procDef.processOwnerScript))
            procDef.flags = ProcessFlags.setOwnerScript(procDef.flags, false);
        
        if(validString(procDef.initJavaActionSet))
            procDef.flags = ProcessFlags.setInitJAction(procDef.flags, false);

        if(validString(procDef.commitJavaActionSet))
            procDef.flags = ProcessFlags.setCommitJAction(procDef.flags, false);
        
        if(validString(procDef.processOwnerJavaActionSet))
            procDef.flags = ProcessFlags.setOwnerJAction(procDef.flags, false);

        // Set when at least one process timer definition was loaded for this process definition.
        if (procDef.timerDefinitions.length > 0) 
            procDef.flags = ProcessFlags.setTimers(procDef.flags, false);
        dLog.prn(2, "generateProcdefFlags(): Completed");
        return procDef.flags;
    }
    
    /**
     * Checks whether the string has a valid content or not.
     * @param bStr
     * @return boolean
     */
    
    private final static boolean validString(String bStr) 
    {
        dLog.prn(2, "validString(): Started");
        // Null, empty and whitespace-only strings all count as invalid; for example "  " trims to
        // length 0 and returns false, while " a " trims to length 1 and returns true.
        if ((bStr == null) || (bStr.trim().length() <= 0)) {
            dLog.prn(2, "validString(): Completed");
            return false;
        }
        dLog.prn(2, "validString(): Completed");
            return true;
    }
    
    /**
     * Returns the ProcessDefinition Struct which corresponds to the id provided.
     * @param procefId
     * @return ProcessDefinitionStruct
     * @throws SQLException
     */
    
    public ProcessDefinitionStruct getProcdefStruct(long procefId) throws SQLException
    {

        dLog.prn(2, "getProcdefStruct(): Started");
        // The longRaw column carries a serialized hashtable holding the scripts, action sets and
        // other fields not stored as their own columns.
        String query1 = "SELECT label, processTypeId, "+
                " templateIdentifier, owner, title, description, longRaw, "+
                "state, processOwnerRole, majorVersion, minorVersion, "+
                "parentVersion, versionComment, creationTime, organization, "+
                "flags, sequenceId FROM ProcessDefinition " +
                "WHERE processDefinitionId = "+procefId;
        
        // Returned as built even if no row matches the id, in which case none of the fields below
        // is filled.
        ProcessDefinitionStruct processDef = new ProcessDefinitionStruct();

        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query1);
            // The id is matched exactly, so at most one row is expected; with more, the last row
            // read would win.
            while(rs.next())
            {
                processDef.processDefinitionId = procefId;
                
                processDef.label = rs.getString("label");
                if(processDef.label == null)
                    processDef.label = "";

                processDef.processTypeId = rs.getLong("processTypeId");
                
                processDef.templateIdentifier = rs.getString("templateIdentifier");
                if(processDef.templateIdentifier == null)
                    processDef.templateIdentifier = "";

                processDef.owner = rs.getString("owner");
                if(processDef.owner == null)
                    processDef.owner = "";

                processDef.title = rs.getString("title");
                if(processDef.title == null)
                    processDef.title = "";
                
                Hashtable hashtableOut = new Hashtable();
                // getBlobValue yields the raw bytes and DbUtilities.bytesToHashtable turns them
                // into the key-to-value table read by the lookups that follow.
                hashtableOut = DbUtilities.bytesToHashtable(getBlobValue(rs, "longRaw"));

                processDef.description = (String)hashtableOut.get("description");
                if(processDef.description == null)
                    processDef.description = "";
                
                processDef.formPath = (byte[])hashtableOut.get("formPath");
                if(processDef.formPath == null)
                    processDef.formPath = new byte[0];

                processDef.initScript = (String) hashtableOut.get("initScript");
                if(processDef.initScript == null)
                    processDef.initScript = "";
                
                processDef.processOwnerScript = (String)hashtableOut.get("processOwnerScript");
                if(processDef.processOwnerScript == null)
                    processDef.processOwnerScript = "";
                
                processDef.commitScript = (String) hashtableOut.get("commitScript");
                if(processDef.commitScript == null)
                    processDef.commitScript = "";
                
                processDef.initJavaActionSet = (String) hashtableOut.get("initJavaActionSet");
                if(processDef.initJavaActionSet == null)
                    processDef.initJavaActionSet = "";
                
                processDef.processOwnerJavaActionSet = (String)hashtableOut.get("processOwnerJavaActionSet");
                if(processDef.processOwnerJavaActionSet == null)
                    processDef.processOwnerJavaActionSet = "";
                
                processDef.commitJavaActionSet = (String)hashtableOut.get("commitJavaActionSet");
                if(processDef.commitJavaActionSet == null)
                    processDef.commitJavaActionSet = "";       
                
                // Unlike the other hashtable fields, extendedAttributes is assigned only when
                // present, so a missing entry leaves the struct's own initial value in place.
                String extendedAttributes = (String) hashtableOut.get("extendedAttributes");

                if (extendedAttributes != null) {
                    processDef.extendedAttributes = extendedAttributes;
                }
                
                processDef.state = rs.getInt("state");

                processDef.processOwnerRole = rs.getString("processOwnerRole");
                if(processDef.processOwnerRole == null)
                    processDef.processOwnerRole = "";

                processDef.majorVersion = rs.getInt("majorVersion");
                processDef.minorVersion = rs.getInt("minorVersion");

                processDef.parentVersion = rs.getString("parentVersion");
                if(processDef.parentVersion == null)
                    processDef.parentVersion = "";

                processDef.versionComment = rs.getString("versionComment");
                if(processDef.versionComment == null)
                    processDef.versionComment = "";

                // The timestamp is stored as epoch milliseconds; a NULL creation time becomes 0.
                Timestamp timestamp = rs.getTimestamp("creationTime");
                if(timestamp == null) 
                    processDef.creationTime = 0;
                else     
                    processDef.creationTime = timestamp.getTime();
                           
                processDef.organization = rs.getString("organization");
                if(processDef.organization == null)
                    processDef.organization = "";

                // getInt returns 0 for SQL NULL, so wasNull must be checked right after it to tell
                // a stored 0 from a missing value; NULL becomes -1.
                processDef.flags = rs.getInt("flags");
                if ( rs.wasNull() )
                    processDef.flags = -1L;
                 
                processDef.sequenceId = rs.getInt("sequenceId");

                // Timer definitions are loaded through a fresh non-caching statement handler on
                // the same connection, created with Edition.ENTERPRISE_EDITION as its usage
                // context.
                processDef.timerDefinitions = new DbProcessTimerDefinition(new StatementHandlerWithoutCaching(conn,
                        new UsageContext(Edition.ENTERPRISE_EDITION, conn))).getForProcessDefinition(procefId);
            }
        }
        catch(Exception ex)
        {
           // Any failure, including a failure while loading timers, is printed and then rethrown
           // as a new SQLException whose message includes the original exception's text.
           ex.printStackTrace();
           System.out.println("Exception in getting flags information"+
                              " in processDefStruct"+ex.getStackTrace());
           throw new SQLException("Exception in getting flags information in processDefStruct: " + ex);
        }
        finally
        {
            // The statement is closed whether the read succeeded or failed.
            if(stmt != null)
                stmt.close();
            if(rs != null)
                rs.close();
        }
        dLog.prn(2, "getProcdefStruct(): Completed");
        return processDef;
    }
    
    /**
     * Returns the ActivityDefinitionStruct which corresponds to the id
     * provided.
     * @param actdefId
     * @return ActivityDefinitionStruct
     * @throws SQLException
     */
    public ActivityDefinitionStruct getStruct(long actdefId) throws SQLException
    {
        dLog.prn(2, "getStruct(): Started");
        // Reads the columns needed to rebuild the activity; the script and action set fields that
        // decide the flags come from the longRaw hashtable, not from their own columns.
        String query1 = "SELECT subProcessDefinitionId,activityTypeId, label, "+
                "processDefinitionId, activityRole, longRaw, posX, posY, "+
                "subProcessDefinitionName, flags, customNodeType, " +
                "subProcessDefinitionURI "+
                "FROM ActivityDefinition WHERE  activityDefinitionId = "+actdefId;
        
        ActivityDefinitionStruct activityDef = new ActivityDefinitionStruct();
        
        // Unlike getProcdefStruct, the statement is created outside the try; failures running the
        // query or reading the row reach the caller as SQLException.
        Statement stmt = conn.createStatement();
        ResultSet rs = null;
        try
        {
            rs = stmt.executeQuery(query1);
            // If no row has this id, the loop never runs and an empty struct is returned, whose
            // fields keep the struct's own initial values.
            while(rs.next())
            {
                activityDef.activityDefinitionId = actdefId;
    
                activityDef.subProcessDefinitionId = rs.getLong("subProcessDefinitionId");
                activityDef.activityTypeId = rs.getLong("activityTypeId");
    
                activityDef.label = rs.getString("label");
                if (activityDef.label == null)
                    activityDef.label = "";
    
                activityDef.processDefinitionId = rs.getLong("processDefinitionId");
    
                activityDef.role = rs.getString("activityRole");
                if (activityDef.role == null)
                    activityDef.role = "";
    
                // No wasNull check is made here, so a NULL flags column reads as 0 for activities,
                // unlike the -1 used for process definitions.
                activityDef.flags = rs.getInt("flags");
    
                Hashtable hashtableOut = new Hashtable();
                hashtableOut = DbUtilities.bytesToHashtable(getBlobValue(rs, "longRaw"));
    
                // Missing hashtable entries are replaced with "" or an empty byte array, so later
                // code can use these fields without null checks.
                activityDef.roleScript = (String)hashtableOut.get("roleScript");
                
                if(activityDef.roleScript == null)
                    activityDef.roleScript = "";
                
                activityDef.graphicDescription = (byte[])hashtableOut.get("graphicDescription");
    
                if(activityDef.graphicDescription == null)
                    activityDef.graphicDescription = new byte[0];
                
                activityDef.bodyScript = (String)hashtableOut.get("bodyScript");
    
                if(activityDef.bodyScript == null)
                    activityDef.bodyScript = "";
                
                activityDef.epilogueScript = (String)hashtableOut.get("epilogueScript");
    
                if(activityDef.epilogueScript == null)
                    activityDef.epilogueScript = "";

                activityDef.workAssignmentScript = (String)hashtableOut.get("workAssignmentScript");
    
                if(activityDef.workAssignmentScript == null)
                    activityDef.workAssignmentScript = "";

               
                activityDef.roleJavaActionSet = (String)hashtableOut.get("roleJavaActionSet");
    
                if(activityDef.roleJavaActionSet == null)
                    activityDef.roleJavaActionSet = "";

                activityDef.bodyJavaActionSet = (String)hashtableOut.get("bodyJavaActionSet");
    
                if(activityDef.bodyJavaActionSet == null)
                    activityDef.bodyJavaActionSet = "";
                
                activityDef.epilogueJavaActionSet = (String)hashtableOut.get("epilogueJavaActionSet");
    
                if(activityDef.epilogueJavaActionSet == null)
                    activityDef.epilogueJavaActionSet = "";
                
                activityDef.workAssignmentJavaActionSet = (String)hashtableOut.get("workAssignmentJavaActionSet");
                if(activityDef.workAssignmentJavaActionSet == null)
                    activityDef.workAssignmentJavaActionSet = "";

                // These four values are read under keys without the "on" prefix used by the struct
                // field names, and are left null when absent.
                activityDef.onAbortJavaActionSet = (String)hashtableOut.get("abortJavaActionSet");
                activityDef.onResumeJavaActionSet = (String)hashtableOut.get("resumeJavaActionSet");
                activityDef.onSuspendJavaActionSet = (String)hashtableOut.get("suspendJavaActionSet");
                activityDef.errorJavaActionSet = (String)hashtableOut.get("errorJavaActionSet");


                activityDef.formPath = (byte[])hashtableOut.get("formPath");
    
                if(activityDef.formPath == null)
                    activityDef.formPath = new byte[0];
                
                activityDef.privateData = (byte[])hashtableOut.get("privateData");
    
                if(activityDef.privateData == null)
                    activityDef.privateData = new byte[0];
                
                activityDef.description = (String)hashtableOut.get("description");
    
                if(activityDef.description == null)
                    activityDef.description = "";

                String extendedAttributes = (String) 
                    hashtableOut.get("extendedAttributes");
                
                // Assigned only when the hashtable holds the key; otherwise the struct keeps its
                // own initial value.
                if(extendedAttributes != null)
                    activityDef.extendedAttributes = extendedAttributes;

                // Loads the timer definitions that decide the timers bit, using a fresh
                // non-caching handler over the shared connection.
                activityDef.timerDefinitions = new DbActivityTimerDefinition(new StatementHandlerWithoutCaching(conn,
                        new UsageContext(Edition.ENTERPRISE_EDITION, conn))).getForActivityDefinition(actdefId);
            }
        }
        catch(Exception ex)
        {
           System.out.println("Exception in getting flags information"+
                              ex.getStackTrace());
           // Any failure during the read is rethrown as a new SQLException carrying the original
           // exception's text in its message.
           throw new SQLException("Exception in getting flags information: " + ex);
        }
        finally
        {
            if(stmt != null)
                stmt.close();
            if(rs != null)
                rs.close();
        }
        dLog.prn(2, "getStruct(): Completed");
        return activityDef;
    }

    /**
     * Reads the binary stream of the given column into a byte array.
     */
    public byte[] getBlobValue(ResultSet rs,String colName) throws SQLException
    {
        dLog.prn(2, "getBlobValue(): Started");
        // Starts as an empty array, so the method returns zero bytes if the read leaves it
        // unchanged.
        byte[] ba = new byte[0];
        try
        {
            InputStream is = null;
            try
            {
                is = rs.getBinaryStream(colName);
                // DbUtilities.getBytesFromStream reads the column's binary stream into memory
                // before the stream is closed below.
                ba = DbUtilities.getBytesFromStream(is);
            }
            finally
            {
                // Errors while closing the stream are ignored, so a close failure never hides the
                // bytes already read or an earlier exception.
                try
                {
                    if(is != null) {
                        is.close();
                    }
                }
                catch(Exception ex2) {} // Ignore
            }
        }
        catch(Exception ex)
        {
            // A SQLException from the driver is passed on unchanged; any other failure, for
            // example from reading the stream, is wrapped below.
            if(ex instanceof SQLException) {
                throw ((SQLException)ex);
            }
            // The wrapping message names the column but does not include the original exception.
            throw new SQLException("Unable to get the BLOB value for column "+colName);
        }
    
        dLog.prn(2, "getBlobValue(): Completed");
        return ba;
    }
}
