package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class performs the following steps to upgrade the ProcessDefinition
 * table which is of the following format :
 *
 *     [processDefinitionId]       [udId] NOT NULL,
 *     [label]                     [udnLabelOld] NOT NULL,
 *     [processTypeId]             [udId] NOT NULL,
 *     [initScript]                [udnScript] NULL,
 *     [templateIdentifier]        [udnDescriptionOld] NULL,
 *     [owner]                     [udnUsernameOld] NOT NULL,
 *     [processOwnerScript]        [udnScript] NULL,
 *     [title]                     [udnTitle] NULL,
 *     [description]               [udnLongDescriptionOld] NULL,
 *     [commitScript]              [udnScript] NULL,
 *     [formPath]                  [udObject] NULL,
 *     [state]                     [udCode] NOT NULL,
 *     [processOwnerRole]          [udnLabelOld] NULL,
 *     [majorVersion]              [int] NULL,
 *     [minorVersion]              [int] NULL,
 *     [parentVersion]             [varchar] (16) NULL,
 *     [versionComment]            [udnDescriptionOld] NULL,
 *     [creationTime]              [udDate] NULL,
 *     [organization]              [udnLabelOld] NULL,
 *     [initJavaActionSet]         [udnJavaActionSet] NULL,
 *     [commitJavaActionSet]       [udnJavaActionSet] NULL,
 *     [processOwnerJavaActionSet] [udnJavaActionSet] NULL,
 *     [sequenceId]                [int] NULL,
 *     PRIMARY KEY (processDefinitionId)
 *
 * Steps : 1. Create a temporary table of the old format.
 *         2. Backup old data to the temporary table.
 *         3. Drop old table.
 *         4. Create new table.
 *            Recreate the stored procedures for the new table.
 *         5. Transfer/Migrate data from the temporary table.
 *         6. Drop temporary table.
 *
 * Changes To ProcessDefinition Table
 * --------------------------------------------------------------------------------
 * -- Add
 * --     [longRaw]            [udObject]   NULL, // Contains Hashtable (Java)
 * --     [flags]              [udCode]     NULL,
 *
 * ++ Remove
 * ++     [formPath]           [udObject] NULL,
 * ++     [processOwnerScript] [udnScript] NULL,
 * ++     [commitScript]       [udnScript] NULL,
 * ++     [initScript]         [udnScript] NULL,
 *
 * -- Change Datatype
 * --     [processOwnerRole]   [udnLabelOld] NULL to [udnUsername]
 */

public class DbUpgradeProcessDefinition {

    ////////////////////////////////////////////////////////////////////////////
    // Create a Temporary Table to hold old data in the old format.
    ////////////////////////////////////////////////////////////////////////////

    /**
     * This method performs Step 1 of the upgrades process.
     * Creates a Temporary table to hold data in the old format.
     */
    public void createTempTable()
        throws SQLException
    {
        dLog.prn(2, "createTempTable(): Started");

        // Create a temporary table with the old data format.
        StringBuffer sql = new StringBuffer(512);
        sql.append("CREATE TABLE ");
        sql.append(name_tempTable);
        sql.append("  ( ");
        // These column types repeat the old table's types, so backupOldData copies the values
        // without any conversion.
        sql.append("    [processDefinitionId]       [udId] NOT NULL , ");
        sql.append("    [label]                     [udnLabelOld] NOT NULL , ");
        sql.append("    [processTypeId]             [udId] NOT NULL , ");
        sql.append("    [initScript]                [udnScript] NULL , ");
        sql.append("    [templateIdentifier]        [udnDescriptionOld] NULL , ");
        sql.append("    [owner]                     [udnUsernameOld] NOT NULL , ");
        sql.append("    [processOwnerScript]        [udnScript] NULL , ");
        sql.append("    [title]                     [udnTitle] NULL , ");
        sql.append("    [description]               [udnLongDescriptionOld] NULL , ");
        sql.append("    [commitScript]              [udnScript] NULL , ");
        sql.append("    [formPath]                  [udObject] NULL , ");
        sql.append("    [state]                     [udCode] NOT NULL , ");
        sql.append("    [processOwnerRole]          [udnLabelOld] NULL , ");
        sql.append("    [majorVersion]              [int] NULL , ");
        sql.append("    [minorVersion]              [int] NULL , ");
        sql.append("    [parentVersion]             [varchar] (16) NULL , ");
        sql.append("    [versionComment]            [udnDescriptionOld] NULL , ");
        sql.append("    [creationTime]              [udDate] NULL , ");
        sql.append("    [organization]              [udnLabelOld] NULL , ");
        sql.append("    [initJavaActionSet]         [udnJavaActionSet] NULL , ");
        sql.append("    [commitJavaActionSet]       [udnJavaActionSet] NULL , ");
        sql.append("    [processOwnerJavaActionSet] [udnJavaActionSet] NULL , ");
        sql.append("    [sequenceId]                [int] NULL , ");
        // The same primary key as the old table guarantees that the backup keeps exactly one row
        // per processDefinitionId.
        sql.append("    PRIMARY KEY  CLUSTERED  ");
        sql.append("    ( ");
        sql.append("    [processDefinitionId] ");
        sql.append("    ) ");
        sql.append("  ) ");

        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            // The statement is closed in finally, so it is released even when the DDL fails, and
            // the SQLException still reaches the caller.
            if (stmt != null) stmt.close();
        }
        
        dLog.prn(2, "createTempTable(): Completed");
    }


    ////////////////////////////////////////////////////////////////////////////
    // Backup old data to the temporary table.
    ////////////////////////////////////////////////////////////////////////////

    /**
     * This method performs Step 2 of the upgrades process.
     * Transfers data from the table to be dropped into the temporary table.
     */
    public void backupOldData()
        throws SQLException
    {
        dLog.prn(2, "backupOldData(): Started");

        // Insert data from the table to be dropped, to temporary table.
        StringBuffer sql = new StringBuffer(512);
        // The column list is given on both sides, so values are matched by name rather than by the
        // table's column order.
        sql.append("INSERT INTO ");
        sql.append(name_tempTable);
        sql.append("  ( ");
        sql.append("    processDefinitionId, label, processTypeId, initScript, templateIdentifier, ");
        sql.append("    owner, processOwnerScript, title, description, commitScript, formPath, ");
        sql.append("    state, processOwnerRole, majorVersion, minorVersion, parentVersion, ");
        sql.append("    versionComment, creationTime, organization, initJavaActionSet, ");
        sql.append("    commitJavaActionSet, processOwnerJavaActionSet, sequenceId ");
        sql.append("  ) ");
        sql.append(" SELECT ");
        sql.append("    processDefinitionId, label, processTypeId, initScript, templateIdentifier, ");
        sql.append("    owner, processOwnerScript, title, description, commitScript, formPath, ");
        sql.append("    state, processOwnerRole, majorVersion, minorVersion, parentVersion, ");
        sql.append("    versionComment, creationTime, organization, initJavaActionSet, ");
        sql.append("    commitJavaActionSet, processOwnerJavaActionSet, sequenceId ");
        sql.append(" FROM  ");
        sql.append("    ProcessDefinition");

        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) stmt.close();
        }
        
        dLog.prn(2, "backupOldData(): Completed");
    }


    ////////////////////////////////////////////////////////////////////////////
    // Drop old table.
    ////////////////////////////////////////////////////////////////////////////

    /**
     * This method performs Step 3 of the upgrades process.
     * Drops the old table.
     */
    public void dropOldTable()
        throws SQLException
    {
        dLog.prn(2, "dropOldTable(): Started");

        // Drop the old table.
        StringBuffer sql = new StringBuffer(512);
        sql.append("DROP TABLE ProcessDefinition");

        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) stmt.close();
        }
        
        dLog.prn(2, "dropOldTable(): Completed");
    }


    ////////////////////////////////////////////////////////////////////////////
    // Create the new table.
    ////////////////////////////////////////////////////////////////////////////

    /**
     * This method performs Step 4 of the upgrades process.
     * Creates the new table.
     */
    public void createNewTable()
        throws SQLException
    {
        dLog.prn(2, "createNewTable(): Started");

        // Create the New Table.
        StringBuffer sql = new StringBuffer(512);
        sql.append("CREATE TABLE [dbo].[ProcessDefinition] ");
        sql.append("  ( ");
        // The listed columns differ from the old table: the four script and form columns are gone,
        // because their values move into longRaw, and flags is new. sequenceId is now NOT NULL.
        sql.append("    [processDefinitionId]       [udId]              NOT NULL , ");
        sql.append("    [label]                     [udnLabel]          NOT NULL , ");
        sql.append("    [processTypeId]             [udId]              NOT NULL , ");
        sql.append("    [templateIdentifier]        [udnDescription]    NULL , ");
        sql.append("    [owner]                     [udnLabel]          NOT NULL , ");
        sql.append("    [title]                     [udnTitle]          NULL , ");
        sql.append("    [description]               [udnDescription]    NULL , ");
        sql.append("    [longRaw]                   [udObject]          NULL , ");
        sql.append("    [state]                     [udCode]            NOT NULL , ");
        // According to the class header, this type changes from udnLabelOld to udnUsername. The
        // value is copied unchanged, so the old strings must fit the new type.
        sql.append("    [processOwnerRole]          [udnUsername]       NULL , ");
        sql.append("    [majorVersion]              [udCode]            NULL , ");
        sql.append("    [minorVersion]              [udCode]            NULL , ");
        sql.append("    [parentVersion]             [udnLabel]          NULL , ");
        sql.append("    [versionComment]            [udnDescription]    NULL , ");
        sql.append("    [creationTime]              [udDate]            NULL , ");
        sql.append("    [organization]              [udnDescription]    NULL , ");
        sql.append("    [flags]                     [udCode]            NULL , ");
        sql.append("    [sequenceId]                [udCode]            NOT NULL, ");
        sql.append("    PRIMARY KEY  CLUSTERED ");
        sql.append("    ( ");
        sql.append("        [processDefinitionId] ");
        sql.append("    ) ");
        sql.append("  )");

        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) stmt.close();
        }
        
        dLog.prn(2, "createNewTable(): Completed");
    }


    ////////////////////////////////////////////////////////////////////////////
    // Insert Data into the New table.
    ////////////////////////////////////////////////////////////////////////////

    /**
     * This method performs Step 5 of the upgrades process.
     * Retrieves the data from the temporary table and inserts into new table.
     */
    public void upgradeData()
        throws SQLException
    {
        dLog.prn(2, "upgradeData(): Started");

        // Get the list of keys.
        Long[] dataIds = getOldDataIds();

        // Read the data with old format and add it to the new table.
        for (int i = 0; i < dataIds.length; i++) {

            // Retrieve data with the old format.
            ProcessDefinitionStruct processDef = getData_OldFormat(dataIds[i]);

            // Insert the data with the new format.
            createData_NewFormat(processDef);
        }
        
        dLog.prn(2, "upgradeData(): Completed");
    }


    ////////////////////////////////////////////////////////////////////////////
    // Drop the Temporary Table.
    ////////////////////////////////////////////////////////////////////////////

    /**
     * This method performs Step 6 of the upgrades process.
     * Drops the temporary table.
     */
    public void dropTempTable()
        throws SQLException
    {
        dLog.prn(2, "dropTempTable(): Started");

        // Drop the temporary table.
        StringBuffer sql = new StringBuffer(512);
        // This runs last, so the backup is kept until every row has been inserted into the new
        // table.
        sql.append("DROP TABLE ");
        sql.append(name_tempTable);

        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) stmt.close();
        }
        
        dLog.prn(2, "dropTempTable(): Completed");
    }


    ////////////////////////////////////////////////////////////////////////////
    // Create the Procedures for the new table.
    ////////////////////////////////////////////////////////////////////////////

    /**
     * This method creates the create & update procedures for the new table.
     */
    public void upgradeProcedures()
        throws SQLException
    {
        dLog.prn(2, "upgradeProcedures(): Started");

        StringBuffer sql = new StringBuffer(512);
        Statement stmt = null;
        try
        {
            // Create "createProcessDefinition".
            sql.append("CREATE procedure createProcessDefinition( ");
            sql.append("    @processDefinitionId udId, @processTypeId udId, ");
            sql.append("    @label udnLabel, @owner udnLabel, @title udnTitle, ");
            sql.append("    @description udnDescription, @templateIdentifier udnDescription, ");
            sql.append("    @longRaw udObject, @state udCode, @processOwnerRole udnUsername, ");
            sql.append("    @majorVersion udCode, @minorVersion udCode, @parentVersion udnLabel, ");
            sql.append("    @versionComment udnDescription, @creationTime udDate, ");
            sql.append("    @organization udnDescription, @flags udCode, @sequenceId udCode) ");
            sql.append(" As  ");
            // This INSERT lists no columns, so the values go in by position and their order must
            // match the column order in createNewTable. That order differs from the parameter
            // order (processTypeId is the second parameter but the third column), and
            // createData_NewFormat binds by parameter position, so all three lists must change
            // together.
            sql.append("    INSERT into ProcessDefinition values ( ");
            sql.append("    @processDefinitionId, @label, @processTypeId, ");
            sql.append("    @templateIdentifier, @owner, @title, @description, ");
            sql.append("    @longRaw, @state, @processOwnerRole, @majorVersion, ");
            sql.append("    @minorVersion, @parentVersion, @versionComment, ");
            sql.append("    @creationTime, @organization, @flags, @sequenceId)");

            // CREATE PROCEDURE must be the first statement of its batch in SQL Server, so each of
            // the three procedures is sent by its own execute call on the same Statement. Any
            // existing procedure with one of these names is dropped first.
            stmt = connection.createStatement();
            stmt.execute(
                "IF EXISTS (SELECT * FROM sysobjects WHERE id = object_id(N'createProcessDefinition') AND OBJECTPROPERTY(id, N'IsProcedure') = 1) DROP PROCEDURE createProcessDefinition " +
                "IF EXISTS (SELECT * FROM sysobjects WHERE id = object_id(N'updateProcessDefinition') AND OBJECTPROPERTY(id, N'IsProcedure') = 1) DROP PROCEDURE updateProcessDefinition " +
                "IF EXISTS (SELECT * FROM sysobjects WHERE id = object_id(N'updateProcDefWithVersion') AND OBJECTPROPERTY(id, N'IsProcedure') = 1) DROP PROCEDURE updateProcDefWithVersion ");
            stmt.execute(sql.toString());

            // Create "updateProcessDefinition".
            sql = new StringBuffer(512);
            sql.append("CREATE procedure updateProcessDefinition( ");
            sql.append("    @p_processDefinitionId udId, ");
            sql.append("    @p_processTypeId udId, ");
            sql.append("    @p_label udnLabel, ");
            sql.append("    @p_owner udnLabel, ");
            sql.append("    @p_title udnTitle, ");
            sql.append("    @p_description udnDescription, ");
            sql.append("    @p_templateIdentifier udnDescription, ");
            sql.append("    @p_longRaw udObject, ");
            sql.append("    @p_state udCode, ");
            sql.append("    @p_processOwnerRole udnUsername, ");
            sql.append("    @p_majorVersion udCode, ");
            sql.append("    @p_minorVersion udCode, ");
            sql.append("    @p_parentVersion udnLabel, ");
            sql.append("    @p_versionComment udnDescription, ");
            sql.append("    @p_creationTime udDate, ");
            sql.append("    @p_organization udnDescription, ");
            sql.append("    @p_flags udCode, ");
            sql.append("    @p_sequenceId udCode) ");
            sql.append("As ");
            sql.append("BEGIN ");
            sql.append("    update ");
            sql.append("        ProcessDefinition ");
            sql.append("    set ");
            sql.append("        label = @p_label, ");
            sql.append("        processTypeId = @p_processTypeId, ");
            sql.append("        owner = @p_owner, ");
            sql.append("        title = @p_title, ");
            sql.append("        description = @p_description, ");
            sql.append("        templateIdentifier = @p_templateIdentifier, ");
            sql.append("        longRaw = @p_longRaw, ");
            sql.append("        state = @p_state, ");
            sql.append("        processOwnerRole = @p_processOwnerRole, ");
            sql.append("        majorVersion = @p_majorVersion, ");
            sql.append("        minorVersion = @p_minorVersion, ");
            sql.append("        parentVersion = @p_parentVersion, ");
            sql.append("        versionComment = @p_versionComment, ");
            sql.append("        creationTime = @p_creationTime, ");
            sql.append("        organization = @p_organization, ");
            sql.append("        flags = @p_flags, ");
            sql.append("        sequenceId = @p_sequenceId ");
            sql.append("    WHERE ");
            sql.append("        processDefinitionId = @p_processDefinitionId ");
            sql.append("END ");

            // The body is wrapped in BEGIN/END and keyed on processDefinitionId only, so every
            // column except the key is overwritten from the parameters.
            stmt.execute(sql.toString());

            // Create "updateProcDefWithVersion".
            sql = new StringBuffer(512);
            sql.append("create procedure updateProcDefWithVersion( ");
            sql.append("@label udnLabel,  @processDefinitionId udId, ");
            sql.append("@majorVersion udCode, @minorVersion udCode, ");
            sql.append("@parentVersion udnLabel, @versionComment udnDescription, ");
            sql.append("@creationTime udDate) As ");
            sql.append("    update ProcessDefinition ");
            sql.append("    set majorVersion = @majorVersion, ");
            sql.append("        minorVersion = @minorVersion, ");
            sql.append("        parentVersion = @parentVersion, ");
            sql.append("        versionComment = @versionComment, ");
            sql.append("        creationTime = @creationTime ");
            // A row is updated only when both the id and the label match; a wrong label updates
            // nothing and raises no error.
            sql.append("    WHERE processDefinitionId = @processDefinitionId ");
            sql.append("        AND label = @label ");

            stmt.execute(sql.toString());
        } finally {
            if (stmt != null) stmt.close();
        }
        
        dLog.prn(2, "upgradeProcedures(): Completed");
    }


    ////////////////////////////////////////////////////////////////////////////
    // Helper Methods
    ////////////////////////////////////////////////////////////////////////////

    private Long[] getOldDataIds()
        throws SQLException
    {
        dLog.prn(2, "getOldDataIds(): Started");

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT processDefinitionId FROM ");
        sql.append(name_tempTable);
        // The ascending order makes the rows migrate in key order. An empty temporary table gives
        // a zero-length array, and upgradeData then inserts nothing.
        sql.append(" ORDER BY processDefinitionId ASC");

        Vector vids = new Vector();
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(sql.toString());
            
            while (rs.next()) {
                // getLong returns 0 for NULL, but this column is NOT NULL and the primary key, so
                // each id is unique and present.
                Long id = new Long(rs.getLong("processDefinitionId"));
                vids.add(id);
            }
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }

        Long[] ids = new Long[vids.size()];
        vids.copyInto(ids);

        dLog.prn(2, "getOldDataIds(): Completed");

        return ids;
    }


    private ProcessDefinitionStruct getData_OldFormat(long processDefId)
        throws SQLException
    {
        dLog.prn(2, "getData_OldFormat(" + processDefId + "): Started");

        ProcessDefinitionStruct processDef = new ProcessDefinitionStruct();
        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = connection.createStatement();
            StringBuffer sqlString = new StringBuffer("SELECT * FROM ");
            sqlString.append(name_tempTable);
            sqlString.append(" WHERE processDefinitionId = ");
            // The id is a long, so it is appended as plain digits with no quoting.
            sqlString.append(processDefId);

            rs = stmt.executeQuery(sqlString.toString());

            // processDefinitionId is the primary key of the temporary table, so this loop runs at
            // most once. If no row matches, the struct is returned with processDefinitionId unset.
            while (rs.next()) {
                // Set the Id.
                processDef.processDefinitionId = processDefId;

                // Set the Label.
                processDef.label = rs.getString("label");
                // The "" defaults keep later Hashtable.put calls and string parameters non-null.
                if (processDef.label == null) {
                    processDef.label = "";
                }

                // Set the Process Type Id.
                processDef.processTypeId = rs.getLong("processTypeId");

                // Set the Init Script.
                processDef.initScript = rs.getString("initScript");
                if (processDef.initScript == null) {
                    processDef.initScript = "";
                }

                // Set the Template Identifer.
                processDef.templateIdentifier = rs.getString("templateIdentifier");
                if (processDef.templateIdentifier == null) {
                    processDef.templateIdentifier = "";
                }

                // Set the Form Path.
                processDef.formPath = rs.getBytes("formPath");
                if (processDef.formPath == null) {
                    processDef.formPath = new byte[0];
                }

                // Set the State.
                processDef.state = rs.getInt("state");

                // Set the Owner.
                processDef.owner = rs.getString("owner");
                if (processDef.owner == null) {
                    processDef.owner = "";
                }

                // Set the Process Owner Script.
                processDef.processOwnerScript = rs.getString("processOwnerScript");
                if (processDef.processOwnerScript == null) {
                    processDef.processOwnerScript = "";
                }

                // Set the Title.
                processDef.title = rs.getString("title");
                if (processDef.title == null) {
                    processDef.title = "";
                }

                // Set the Description.
                processDef.description = rs.getString("description");
                if (processDef.description == null) {
                    processDef.description = "";
                }

                // Set the Process Owner Role.
                processDef.processOwnerRole = rs.getString("processOwnerRole");
                if (processDef.processOwnerRole == null) {
                    processDef.processOwnerRole = "";
                }

                // Set the Commit Script.
                processDef.commitScript = rs.getString("commitScript");
                if (processDef.commitScript == null) {
                    processDef.commitScript = "";
                }

                // Set the Major Version.
                processDef.majorVersion = rs.getInt("majorVersion");

                // Set the Minor Version.
                processDef.minorVersion = rs.getInt("minorVersion");

                // Set the Parent Version.
                processDef.parentVersion = rs.getString("parentVersion");
                if (processDef.parentVersion == null) {
                    processDef.parentVersion = "";
                }

                // Set the Version Comment.
                processDef.versionComment = rs.getString("versionComment");
                if (processDef.versionComment == null) {
                    processDef.versionComment = "";
                }

                // Set Creation Time.
                Timestamp timestamp = rs.getTimestamp("creationTime");
                // getTimestamp gives null for a NULL column; 0 stands in for it, and
                // createData_NewFormat turns it back into the epoch instant.
                if (timestamp == null) {
                    processDef.creationTime = 0;
                } else {
                    processDef.creationTime = timestamp.getTime();
                }

                // Set the Organisation.
                processDef.organization = rs.getString("organization");
                if (processDef.organization == null) {
                    processDef.organization = "";
                }

                // Set the Initial Java ActionSet.
                processDef.initJavaActionSet = rs.getString("initJavaActionSet");
                if (processDef.initJavaActionSet == null) {
                    processDef.initJavaActionSet = "";
                }

                // Set the Commit Java ActionSet.
                processDef.commitJavaActionSet = rs.getString("commitJavaActionSet");
                if (processDef.commitJavaActionSet == null) {
                    processDef.commitJavaActionSet = "";
                }

                // Set the Process Owner Java ActionSet.
                processDef.processOwnerJavaActionSet = rs.getString("processOwnerJavaActionSet");
                if (processDef.processOwnerJavaActionSet == null) {
                    processDef.processOwnerJavaActionSet = "";
                }

                // Set the Sequencing ID:
                processDef.sequenceId = rs.getInt("sequenceId");
            }
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
        
        dLog.prn(2, "getData_OldFormat(): Completed");

        return processDef;
    }


    private void createData_NewFormat(ProcessDefinitionStruct processDef)
        throws SQLException
    {
        dLog.prn(2, "createData_NewFormat(" + processDef.processDefinitionId + "): " +
                    "Started");

        CallableStatement stmt = null;
        try {
            // Insert the Data.
            stmt =
                connection.prepareCall("{call createProcessDefinition(?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?)}");

            // Set the Long Raw as a Hashtable in serialized form.
            Hashtable hashtableIn = new Hashtable();

            // The three script columns no longer exist in the new table; their text survives only
            // inside the serialized longRaw.
            hashtableIn.put("initScript", processDef.initScript);
            hashtableIn.put("commitScript", processDef.commitScript);
            hashtableIn.put("processOwnerScript", processDef.processOwnerScript);

            // These values were already set to "" in getData_OldFormat; the check repeats that
            // rule so that this method never passes null to Hashtable.put.
            if (processDef.initJavaActionSet == null) {
                processDef.initJavaActionSet = "";
            }
            hashtableIn.put("initJavaActionSet", processDef.initJavaActionSet);

            if (processDef.commitJavaActionSet == null) {
                processDef.commitJavaActionSet = "";
            }
            hashtableIn.put("commitJavaActionSet", processDef.commitJavaActionSet);

            if (processDef.processOwnerJavaActionSet == null) {
                processDef.processOwnerJavaActionSet = "";
            }
            hashtableIn.put("processOwnerJavaActionSet", processDef.processOwnerJavaActionSet);

            hashtableIn.put("description", processDef.description);

            // Both branches store a byte array, so readers of longRaw always find a "formPath"
            // entry, which is empty when the old column was NULL.
            if (processDef.formPath.length > 0) {
                hashtableIn.put("formPath", processDef.formPath);
            } else {
                hashtableIn.put("formPath", new byte[0]);
            }

            // Parameter 8 is @longRaw. Every value put into this Hashtable must be non-null,
            // because Hashtable rejects null values; getData_OldFormat turns each null column into
            // "" or an empty array for this reason.
            stmt.setBytes(8, DbUtilities.hashtableToBytes(hashtableIn));

            // Set the Process Definition Id.
            stmt.setLong(1, processDef.processDefinitionId);

            // Set the Process Type Id.
            stmt.setLong(2, processDef.processTypeId);

            // Set the Label.
            stmt.setString(3, processDef.label);

            // Set the Owner.
            stmt.setString(4, processDef.owner);

            // Set the Title.
            stmt.setString(5, processDef.title);

            // Set the Description (kept in the Long Raw instead).
            stmt.setString(6, "");

            // Set the Template Identifier.
            stmt.setString(7, processDef.templateIdentifier);

            // Set the State.
            stmt.setInt(9, processDef.state);

            // Set the Process Owner Role.
            stmt.setString(10, processDef.processOwnerRole);

            // Set the Major Version.
            stmt.setInt(11, processDef.majorVersion);

            // Set the Minor Version.
            stmt.setInt(12, processDef.minorVersion);

            // Set the Parent Version.
            stmt.setString(13, processDef.parentVersion);

            // Set the Version Comment.
            stmt.setString(14, processDef.versionComment);

            // Set-the Time of Creation.
            Timestamp timeCreated = new Timestamp(processDef.creationTime);
            // A NULL creationTime was read as 0, so it is written back as the epoch instant rather
            // than NULL. For example, a missing time becomes new Timestamp(0), which is 1970-01-01
            // 00:00:00 UTC.
            stmt.setTimestamp(15, timeCreated);

            // Set the Organisation.
            stmt.setString(16, processDef.organization);

            // Set the Flags.
            stmt.setInt(17, 0);

            // Set the Sequencing ID.
            stmt.setInt(18, processDef.sequenceId);

            stmt.executeUpdate();
        } catch (IOException e) {
            dLog.prnEx(e, "createData_NewFormat: ");
            // The IOException from serializing the Hashtable is rethrown as an SQLException so
            // that callers handle one exception type; only the message is kept, not the cause.
            throw new SQLException(e.getMessage());
        } finally {
            if (stmt != null) stmt.close();
        }

        dLog.prn(2, "createData_NewFormat(): Completed");
    }


    ////////////////////////////////////////////////////////////////////////////
    // Helper Methods (Static)
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Upgrades the version of Database.
     *
     * @param   conn    A connection to the database.
     */
    public static synchronized void upgrade(Connection conn)
        throws SQLException
    {
        // The static synchronized modifier serializes calls within one JVM only. The temporary
        // table has a fixed name, so two upgrades running against the same database from separate
        // processes would collide on it.
        dLog.prn(2, "upgrade(): Started");

        DbUpgradeProcessDefinition db = new DbUpgradeProcessDefinition(conn);
        db.createTempTable();
        db.backupOldData();
        // Dropping the table is safe only because backupOldData has already copied every row; the
        // steps run without any commit or rollback here, so a failure after this line leaves the
        // rows only in the temporary table, and a rerun would then fail at createTempTable because
        // that table already exists.
        db.dropOldTable();
        db.createNewTable();
        // The procedures must exist before upgradeData, because every migrated row is inserted
        // through createProcessDefinition.
        db.upgradeProcedures();
        db.upgradeData();
        db.dropTempTable();
        
        dLog.prn(2, "upgrade(): Completed");
    }


    ////////////////////////////////////////////////////////////////////////////
    // Constructor & Instance Data
    ////////////////////////////////////////////////////////////////////////////

    public DbUpgradeProcessDefinition(Connection conn)
    {
        dLog.prn(2, "DbUpgradeProcessDefinition(): Inside Constructor");
        // The connection is owned by the caller; this class closes only the statements and result
        // sets it creates, never the connection.
        connection = conn;
    }

    /**
     * This is a fixed name shared by every step. createTempTable and dropTempTable must use the
     * same name, and the table must not exist when upgrade starts.
     */
    private final String name_tempTable          = "ProcessDefinition_tmp";

    private Connection connection = null;
    private static DebugLog dLog = new DebugLog("DbUpgradeProcessDefinition");
}
