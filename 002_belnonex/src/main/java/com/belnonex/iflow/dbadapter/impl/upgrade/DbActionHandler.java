/*
 * Migrates an existing workflow database to a newer schema, with dialect-specific schema steps
 * (tables, columns, keys, indexes, procedures, data types) left abstract for subclasses and shared
 * data-migration steps written here as SQL. Every step runs on one JDBC connection, either through
 * the QueryExecutor built in the constructor or through statements prepared on
 * executor.getConnection(). The data steps fill new columns from existing data: container ids for
 * WorkflowApplication rows, then the tenant and container columns of dependent tables,
 * per-definition UDA ids, rewritten flags, and copied labels. Several steps read columns that
 * earlier steps wrote, so the caller's order of calls matters. New ids come from the MaxId counter
 * table through getMaxId.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;
import com.belnonex.iflow.server.impl.common.NameValueSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class DbActionHandler
{
    /**
     * One logger shared by every handler instance; each concrete method writes a level-2 "Started"
     * and "Completed" trace, so a failed step shows up as a "Started" line with no matching
     * "Completed".
     */
    private static DebugLog dLog = new DebugLog("DbActionHandler");
       
    /**
     * Public static arrays are shared mutable instances, so a caller that writes into one changes
     * it for every other user in the same JVM.
     */
    public static final String[] allNewDataTypes = {
            "udtBoolean",
            "udtId",
            "udtType",
            "udtDate",
            "udtTimes",
            "udtLabel",
            "udtUser",
            "udtScript",
            "udtUdaAuxType",
            "udtDescription",
            "udtPosition",
            "udtText",
            "udtObject",
            "udtTextData",
            "udtIntData",
            "udtVersion",
            "udtTitle",
            "udtFloat",
            "udtString",
            "udtUdaId",
            "udtGroup",
            "sequenceId"
        };
    
    public static final String[] obsoleteTables = {
            "ArrowType",
            "ProcessType",
            "ActivityType",
            "ServerTimerDefinition",
            "Timer",
            "TimerType",
            "FileRecord",
            "LockRecord"
        };
    
    public static final String[] obsoleteDataTypes = {
            "udBoolean",
            "udCode",
            "udDate",
            "UdId",
            "UdObject",
            "udPosition",
            "udnDescription",
            "udnFolderName",
            "udnLabel",
            "udnLongDescription",
            "udnObjectName",
            "udnScript",
            "udnTitle",
            "udnUserName",
            "udnJavaActionSet",
            "udnTimes",
            "udFloat",
            "udnString",
            "udIdBigInt",
            "udDescription",
            "udRole",
            "udTitle",
            "udEventType",
            "udName",
            "udBigId",
            "udString"
        };
    
   /**
    * getAllProcedures hands out this same array instance rather than a copy, so changes made
    * through the returned array are seen by every later caller.
    */
   public static final String[] procedures = {
            "CREATEPROCESSOWNERS",
            "CREATEWORKITEMS",
            "GETDBDATE",
            "GETMAXID"
   };
  
    /**
     * Labels for the kinds of schema object the upgrade deals with; some values contain spaces,
     * such as "data type", so they are display text and cannot be used as SQL identifiers.
     */
    public static final String object_Table           = "table";
    public static final String object_Tablespace      = "tablespace";
    public static final String object_Bufferpool      = "bufferpool";
    public static final String object_Column          = "column";
    public static final String object_Procedure       = "procedure";
    public static final String object_View            = "view";
    public static final String object_DataType        = "data type";
    public static final String object_OutSourcingTable = "outsourcing table";
    public static final String object_ForeignKey      = "foreign key";
    public static final String object_PrimaryKey      = "primary key";
    /**
     * Upper bound, exclusive, on a sanitized UDA name kept as its id; in generateIdforUdaName a
     * sanitized name of 32 or more characters falls back to a generated "udaN" id.
     */
    private static final int UDA_ID_LENGTH = 32;
    
    /**
     * Built by the constructor over the caller's connection and used for most SQL here; methods
     * that need their own cursors take the same connection back through executor.getConnection().
     */
    protected QueryExecutor executor = null;
    /**
     * The same change log passed to the QueryExecutor, kept so subclasses can record changes
     * alongside the executor's own entries.
     */
    protected ChangeLog cLog = null;
    
    
    /**
     * Subclasses pass an open connection; the handler never opens or closes it, and every step
     * here runs on it, so transaction control stays with the caller.
     */
    protected DbActionHandler(Connection conn, ChangeLog cLog)
    {
        this.executor = new QueryExecutor(conn, cLog);
        this.cLog = cLog;
        dLog.prn(2,"DbActionHandler(): Inside Constructor");
    }

    // Initialize the DB instance
    public abstract void initDb(Table[] tables) throws SQLException;

    // Datatypes supported?
    public abstract boolean areDataTypesSupported();

    // Returns if a data type exists in a schema
    public abstract boolean dataTypeExists(String dataTypeName) throws SQLException;

    // Creates a datatype
    public abstract void createDataType(String dataTypeName) throws SQLException;

    // Returns if a table exists in a schema
    public abstract boolean doesTableExist(String tableName) throws SQLException;

    // Returns if a column exists for the table
    public abstract boolean doesColumnExistForTable(String tableName, String columnName) throws SQLException;

    // Adds column to the table
    public abstract void addColumnToTable(String tableName, Column column) throws SQLException;
      
    // Returns the current datatype of the column for the specified table
    public abstract String getCurrentTypeForColumn(String tableName, Column column) throws SQLException;

    // Changes the data type of a column in a table
    public abstract boolean changeDataTypeForColumn(String tableName, Column column) throws SQLException;

    // Is the column nullable?
    public abstract boolean isColumnNullable(String tableName, Column column) throws SQLException;

    // Drop the foreign keys pointing to the specified table
    public abstract String[] dropForeignKeysToTable(String tableName) throws SQLException;

    // Drop the specified table
    public abstract void dropTable(String tableName) throws SQLException;

    // Delete all data from the specified table
    public abstract void deleteFromTable(String tableName) throws SQLException;

    // Checks if the base types for a datatype are equal
    public abstract boolean areBaseTypesEqual(String dataTypeName, Column targetColumn) throws SQLException;

    // Retrieve the primary key constraint name for the specified table which is based on the specified column
    public abstract String getPKConstraintNameForColumn(String tableName, Column column) throws SQLException;

    // Drop the primary key constraint for the specified table
    public abstract void deletePKConstraint(String tableName, String pkConstraintName) throws SQLException;
        
    // Create the primary key for the table
    public abstract void createPKForTable(Table table, String pkConstraint) throws SQLException;

    // Drop indexes on table
    public abstract void dropIndexesForTable(Table table) throws SQLException;

    // Drop foreign keys for the table
    public abstract void dropForeignKeysForTable(Table table) throws SQLException;

    // Drop all views
    public abstract void dropAllViews() throws SQLException;

    // Drop the specified view
    public abstract void dropView(String view) throws SQLException;

    // Create the outsourcing table 
    public abstract void createOutsourcingTable(Table ParentTable, String outsourcingTableName) throws SQLException;
    
    /**
     * Counts rows where the column is NULL by putting the table and column names into the query
     * unquoted, so both must be valid identifiers as given; table WorkItem with column state
     * yields SELECT COUNT(*) FROM WorkItem WHERE state IS NULL, and the count comes back through
     * executor.getCount.
     */
    public int getNullEntryCount(Table table, Column column) throws SQLException
    {
        dLog.prn(2,"getNullEntryCount(): Started");
        
        String query = (new StringBuffer()).append("SELECT COUNT(*) FROM ").append(table.getName())
                                    .append(" WHERE ").append(column.getName()).append(" IS NULL").toString();
        
        dLog.prn(2,"getNullEntryCount(): Completed");
        return executor.getCount(query);
    }

    public abstract void moveNullEntriesFromTable(Table table, Column column, String outsourcingTableName) throws SQLException;

    public abstract void insertDefaultNumberIntoColumn(Table table, Column column) throws SQLException;

    public abstract void insertDefaultStringIntoColumn(Table table, Column column) throws SQLException;

    public abstract void insertDefaultDateIntoColumn(Table table, Column column) throws SQLException;

    public abstract void createForeignKey(ForeignKey foreignKey) throws SQLException;

    public abstract void createNotNullConstraint(String tableName, Column column, boolean notNull) throws SQLException;

    public abstract void moveOrphanEntries(ForeignKey foreignKey, Table table, String outsourcingTableName) throws SQLException;

    public abstract int getOrphanEntryCount(ForeignKey foreignKey) throws SQLException;

    public abstract void createIndex(Index index) throws SQLException;

    public abstract void createIndex(Index index,boolean checkDuplicates) throws SQLException;
    
    /**
     * Reads schemaId from Version with no filter, so the result depends on Version holding the
     * single row that updateVersionEntry rewrites.
     */
    public int getCurrentSchemaId() throws SQLException
    {
        dLog.prn(2,"getCurrentSchemaId(): Started");
        String query = "SELECT schemaId FROM Version";
        
        dLog.prn(2,"getCurrentSchemaId(): Completed");
        return executor.getInt(query);
    }

    public abstract void createTable(Table table) throws SQLException;

    public abstract void moveAllTableContent(Table[] allTables) throws SQLException;

    public abstract void deleteObsoleteDataTypes() throws SQLException;

    public abstract void dropAllProcedures() throws SQLException;

    public abstract void createAllProcedures() throws SQLException;

    /**
     * Runs two UPDATE statements in a fixed order: responsible is first copied into
     * responsibleUser and only afterwards overwritten with a group role, so swapping them would
     * copy the group role instead of the original value.
     */
    public void upgradeWorkItemTable() throws SQLException
    {
        dLog.prn(2,"upgradeWorkItemTable(): Started");
        // The subquery joins WorkItem to its own alias A on the same WorkItemId, so each row with
        // state 8 or 12 gets its own responsible value copied into responsibleUser; rows in other
        // states keep responsibleUser unchanged.
        String respToRespUser = (new StringBuffer()).append("UPDATE WorkItem")
                                                    .append(" SET responsibleUser = (SELECT responsible FROM WorkItem A")
                                                    .append(" WHERE WorkItem.WorkItemId = A.WorkItemId) ")
                                                    .append(" WHERE state IN (8,12)").toString();
        executor.exQuery(respToRespUser);

        // For rows with choice '_GROUP_', responsible becomes the ActivityRole of the activity
        // definition behind the row's activity instance. The WHERE repeats the same subquery with
        // "is not null", so rows whose lookup finds nothing keep their current responsible instead
        // of being set to NULL. Rows in state 3 are left alone.
        String groupNameToResp = (new StringBuffer()).append("UPDATE WorkItem ")
                                                     .append("SET responsible = ")
                                                     .append("(SELECT ActivityRole ")
                                                     .append("FROM ActivityDefinition, ActivityInstance, WorkItem A ")
                                                     .append("WHERE ActivityDefinition.ActivityDefinitionId = ")
                                                     .append("ActivityInstance.ActivityDefinitionId ")
                                                     .append("AND ActivityInstance.ActivityInstanceId = WorkItem.ActivityInstanceId ")
                                                     .append("AND WorkItem.WorkItemId = A.WorkItemId ")
                                                     .append("AND WorkItem.choice = '_GROUP_') ")
                                                     .append("WHERE (SELECT ActivityRole ")
                                                     .append("FROM ActivityDefinition, ActivityInstance, WorkItem A ")
                                                     .append("WHERE ActivityDefinition.ActivityDefinitionId = ")
                                                     .append("ActivityInstance.ActivityDefinitionId ")
                                                     .append("AND ActivityInstance.ActivityInstanceId = WorkItem.ActivityInstanceId ")
                                                     .append("AND WorkItem.WorkItemId = A.WorkItemId ")
                                                     .append("AND WorkItem.choice = '_GROUP_') is not null ")
                                                     .append("AND state != 3").toString();
        executor.exQuery(groupNameToResp);
        dLog.prn(2,"upgradeWorkItemTable(): Completed");
    }

    public abstract void upgradeibpmpropertiesTable() throws SQLException;
    
    public abstract void supplementAnalyticsEventMsgItem() throws SQLException;
    
    /**
     * Rewrites the flags of ActivityDefinition rows with activityTypeId 2 or 10 through
     * ActivityFlags.setForExpandGroups. supportGLW reaches only the type 2 rows, and type 10 rows
     * are always computed with false. Each row gets its own UPDATE keyed by activityDefinitionId.
     */
    public void upgradeActivityDefinitionTable(boolean supportGLW) throws SQLException
    {
        dLog.prn(2,"upgradeActivityDefinitionTable(): Started");
        String query1 = "SELECT activityDefinitionId, flags FROM ActivityDefinition WHERE activityTypeId = 2";
        
        // The executor returns a Hashtable keyed by definition id with flags as values; both are
        // unboxed from Long, so the map must hold Long keys and values.
        Hashtable hashActivityIDFlags = executor.getActDefIdFlags(query1);
        
        Enumeration activityElements = hashActivityIDFlags.keys();
        while(activityElements.hasMoreElements()) {
            Object key = activityElements.nextElement();
            long id = (Long)key;
            long flags = (Long)(hashActivityIDFlags.get(key));
            // The new flags value is computed in Java and inlined as a number; for example id 42
            // with computed flags 7 becomes UPDATE ActivityDefinition SET flags = 7 WHERE
            // activityDefinitionId = 42.
            String query2 = (new StringBuffer()).append("UPDATE ActivityDefinition SET flags = ")
            								    .append(ActivityFlags.setForExpandGroups(flags, supportGLW))
            								    .append(" WHERE activityDefinitionId = ")
            								    .append(id).toString();
            
            executor.exQuery(query2);
        }
        
        String query3 = "SELECT activityDefinitionId, flags FROM ActivityDefinition WHERE activityTypeId = 10";
        
        // Type 10 rows go through the same flag rewrite with the group flag argument fixed at
        // false, whatever the caller passed as supportGLW.
        Hashtable hashVotingActivityIDFlags = executor.getActDefIdFlags(query3);
        
        Enumeration votingActivityEements = hashVotingActivityIDFlags.keys();
        while(votingActivityEements.hasMoreElements()) {
            Object key = votingActivityEements.nextElement();
            long id = (Long)key;
            long flags = (Long)(hashVotingActivityIDFlags.get(key));
            String query4 = (new StringBuffer()).append("UPDATE ActivityDefinition SET flags = ")
                                                .append(ActivityFlags.setForExpandGroups(flags, false))
                                                .append(" WHERE activityDefinitionId = ")
                                                .append(id).toString();
            executor.exQuery(query4);
        }
        
        dLog.prn(2,"upgradeActivityDefinitionTable(): Completed");
    }

    /**
     * Copies label and activityTypeId from each instance's ActivityDefinition by correlated
     * subquery; an instance whose definition row is missing gets NULL in both columns.
     */
    public void updateActivityInstanceColumns() throws SQLException
    {
        dLog.prn(2,"updateActivityInstanceColumns(): Started");
        String statements = "Update ActivityInstance SET ActivityInstance.label = (SELECT ActivityDefinition.label FROM ActivityDefinition WHERE ActivityInstance.activityDefinitionId = ActivityDefinition.activityDefinitionId)";
        executor.exQuery(statements);
        statements = "Update ActivityInstance SET ActivityInstance.activityTypeId = (SELECT ActivityDefinition.activityTypeId FROM ActivityDefinition WHERE ActivityInstance.activityDefinitionId = ActivityDefinition.activityDefinitionId)";
        executor.exQuery(statements);
        dLog.prn(2,"updateActivityInstanceColumns(): Completed");
    }

    /**
     * Same correlated copy for arrows: an ArrowInstance with no matching ArrowDefinition gets a
     * NULL label.
     */
    public void updateArrowInstanceLabel() throws SQLException
    {
        dLog.prn(2,"updateArrowInstanceLabel(): Started");
        String statements = "Update ArrowInstance SET ArrowInstance.label = (SELECT ArrowDefinition.label FROM ArrowDefinition WHERE ArrowInstance.arrowDefinitionId = ArrowDefinition.arrowDefinitionId)";
        executor.exQuery(statements);
        dLog.prn(2,"updateArrowInstanceLabel(): Completed");
    }
    
    public static String[] getAllProcedures()
    {
        return procedures;
    }

    /**
     * Builds one INSERT ... SELECT from a ContentCopy. The mapping's keys are source columns and
     * its values are target columns, and the two column lists are written in the same enumeration
     * order so positions line up; a mapping {a->x, b->y} with one condition c = 1 gives INSERT
     * INTO T (x, y) SELECT a, b FROM S WHERE (c = 1).
     */
    public void copyData(ContentCopy copyInfo) throws SQLException
    {
        dLog.prn(2,"copyData(): Started");
        StringBuffer query = new StringBuffer();
        // Source column names are saved here in enumeration order while the target list is
        // written, so the SELECT list can reuse exactly that order; a second pass over the
        // Dictionary would not be guaranteed to keep it.
        String[] columnNames = new String[copyInfo.getColumnMappings().size()];

        query.append("INSERT INTO ").append(copyInfo.getTargetTableName());
        query.append(" (");

        Dictionary columnMapping = copyInfo.getColumnMappings();
        Enumeration enumeration = columnMapping.keys();
        // pos both indexes columnNames and decides when to write the comma separator, so the first
        // column gets no leading ", ".
        int pos = 0;
        while(enumeration.hasMoreElements())
        {
            if(pos != 0)
            {
                query.append(", ");
            }
            String sourceColumnName = (String) enumeration.nextElement();
            columnNames[pos] = sourceColumnName;
            
            query.append(columnMapping.get(sourceColumnName));
            pos++;
        }
        query.append(") ").append("SELECT ");
        
        for(int i = 0; i < columnNames.length; i++)
        {
            if(i != 0)
            {
                query.append(", ");
            }
            query.append(columnNames[i]);
        }
        query.append(" FROM ");
        query.append(copyInfo.getSourceTableName());

        query.append(" WHERE ");
        
        // Each CriteriaStruct becomes a bracketed group, and the groups are joined with AND;
        // entries within a struct that has more than one are joined with OR inside the same
        // brackets.
        CriteriaStruct[] conditions = copyInfo.getConditions();
//        add all the where clauses 
        for(int i = 0; i < conditions.length; i++)
        {
            if(i != 0)
            {
                query.append(" AND ");
            }
          //add brackets for readability
            query.append("(");
            // Column name, operator and value are written as they are, so each value must already
            // be in SQL literal form, such as a quoted string; nothing is escaped here.
            query.append(conditions[i].getColumnName(0)).append(" ");
            query.append(conditions[i].getSQLOperator(0)).append(" ");
            query.append(conditions[i].getValue(0));

            int condSize = conditions[i].getSize();
            if(condSize > 1)
            {
                for(int j = 0; j < condSize; j++)
                {
                    query.append(" OR ");
                    query.append(conditions[i].getColumnName(j)).append(" ");
                    query.append(conditions[i].getSQLOperator(j)).append(" ");
                    query.append(conditions[i].getValue(j));
                }
            }
            query.append(")");
        }
        executor.exQuery(query.toString());
        dLog.prn(2,"copyData(): Completed");
    }

    /**
     * The UPDATE has no WHERE clause, so it rewrites schemaId and schemaBuild on every Version
     * row; getCurrentSchemaId reads the value back from the same table.
     */
    public void updateVersionEntry(int schemaId, int schemaBuild) throws SQLException
    {
        dLog.prn(2,"updateVersionEntry(): Started");
        StringBuffer query = new StringBuffer("UPDATE Version SET ");
        query.append("schemaId = ").append(schemaId);
        query.append(", schemaBuild = ").append(schemaBuild);
        executor.exQuery(query.toString());
        dLog.prn(2,"updateVersionEntry(): Completed");
    }

    public abstract void initialize() throws Exception;

    public abstract void createCheckTable(Table table) throws SQLException;

    /**
     * Gives every UDA a short id and writes it to three places. For each process definition that
     * has data set definitions, ids are generated from that definition's UDA names alone and
     * stored on ProcessDataSetDefinition. Then, for each instance of that definition, the ids are
     * stored on the WLUdaValues rows and inside the serialized name/value set in
     * ProcessDataSet.longRaw. Ids are unique only within one definition.
     */
    public void updateUdaId() throws Exception
    {
        dLog.prn(2,"updateUdaId(): Started");
        String sql1 = "SELECT distinct processDefinitionId FROM ProcessDataSetDefinition";
        
        // Distinct ids, so each definition's names are loaded and mapped once even when it has
        // many data set rows.
        Long[] pdIds = executor.getLongIds(sql1);
        String query = "";
        HashMap udatab = new HashMap();
        for(int i = 0; i < pdIds.length; i++)
        {
            String sql2 = new StringBuffer().append("SELECT name FROM ProcessDataSetDefinition WHERE processDefinitionId = ")
                                            .append(pdIds[i].longValue()).toString();
            String[] udaNames = executor.getStrings(sql2); 
            // The map is rebuilt for every definition, and the instance loops below read it, so
            // instance rows are always matched against their own definition's ids.
            udatab = generateIdforUdaName(udaNames);
            for(int j = 0;j < udaNames.length;j++)
            {
                // generateIdforUdaName puts every name it is given into the map, so this lookup
                // finds an id for each name from the same query. Single quotes are doubled in both
                // the id and the name before they are inlined as literals.
                String udaid = (String)(udatab.get(udaNames[j]));
                query = (new StringBuffer()).append("UPDATE ProcessDataSetDefinition SET id = ")
                                             .append("'").append(udaid.replaceAll("'","''")).append("'")
                                             .append(" WHERE name = ")
                                             .append("'").append(udaNames[j].replaceAll("'","''")).append("'")
                                             .append(" AND processDefinitionId = ")
                                             .append(pdIds[i].longValue()).toString();
                executor.exQuery(query.toString());
            }
            String sql3 = new StringBuffer().append("SELECT distinct processInstanceId FROM ProcessInstance  WHERE processDefinitionId = ")
                                            .append(pdIds[i].longValue()).toString();
            Long[] piIds = executor.getLongIds(sql3);
            for(int k = 0; k < piIds.length; k++)
            {
                String sql4 = new StringBuffer().append("SELECT udaName FROM WLUdaValues WHERE processInstanceId = ")
                                                .append(piIds[k].longValue()).toString();
                String[] udaNameList = executor.getStrings(sql4);
                for(int l = 0; l < udaNameList.length; l++)
                {
                    String udaid = (String)(udatab.get(udaNameList[l]));
                    // WLUdaValues may hold names that the definition no longer declares; those
                    // rows have no id in the map and are skipped rather than set to a quoted null.
                    if(udaid == null)
                    {
                        continue;
                    }
                    query = (new StringBuffer()).append("UPDATE WLUdaValues SET udaId = ")
                                                .append("'").append(udaid.replaceAll("'","''")).append("'")
                                                .append(" WHERE udaName = ")
                                                .append("'").append(udaNameList[l].replaceAll("'","''")).append("'")
                                                .append(" AND processInstanceId = ")
                                                .append(piIds[k].longValue()).toString();
                    executor.exQuery(query.toString());
                }
                String sql5 = new StringBuffer().append("SELECT longRaw FROM ProcessDataSet WHERE processInstanceId = ")
                                                .append(piIds[k].longValue()).toString();
                // The serialized set is rewritten only when a longRaw value is found and it
                // deserializes to a non-null NameValueSet; otherwise the instance keeps its bytes
                // unchanged.
                byte[] byteArray = executor.getBytes(sql5);
                if(byteArray != null)
                {
                    NameValueSet nameValueSet = NameValueSet.convertFromByteArray(byteArray);
                    if(nameValueSet != null)
                    {
                        NameValueStruct[] nvs = nameValueSet.getAll();
                        NameValueStruct newNvs;
                        
                        for(int l = 0; l < nvs.length; l++)
                        {
                            // Names missing from the map get a null id here. Each entry is deleted
                            // by name and re-added with the new id, so the set ends with the same
                            // names carrying updated ids.
                            nvs[l].id = (String)(udatab.get(nvs[l].name));
                            newNvs = nvs[l];
                            nameValueSet.delete(nvs[l].name);
                            nameValueSet.add(newNvs);
                        }
                        
                        byte[] modifiedNvs = NameValueSet.convertToByteArray(nameValueSet);
                        // Empty or null output from serialization is not written, so a failed
                        // conversion leaves the stored bytes in place. The bytes go in as a
                        // parameter of a prepared statement rather than being inlined.
                        if((modifiedNvs != null) && (modifiedNvs.length > 0))
                        {
                            query = (new StringBuffer()).append("UPDATE ProcessDataSet SET longRaw = ? WHERE processInstanceId = ")
                                                        .append(piIds[k].longValue()).toString();
                            executor.exQueryPS(query.toString(), modifiedNvs);
                        }
                    }
                }
            }
        }
        dLog.prn(2,"updateUdaId(): Completed");
    }

    /**
     * Maps each UDA name to an id string that is unique within this call. The sanitized name is
     * used when it is non-empty and shorter than UDA_ID_LENGTH, otherwise "uda" plus a counter; a
     * clash with an id already handed out also takes the next counter value. The counter starts at
     * 1 on every call, so "uda1" can appear for several definitions.
     */
    private static HashMap generateIdforUdaName(String udaNames[])               
    {
        dLog.prn(2,"generateIdforUdaName(): Started");
        String udaId = null;
        int maxId = 1;
        HashMap udaTable = new HashMap();
        
        for(int i = 0;i < udaNames.length;i++)
        {
            udaId = StringSanitizer.removeSpecialCharacters(udaNames[i]);
                
            // For example, with names that sanitize to "order", "order" and an empty string, the
            // first keeps "order", the second hits the clash loop and gets "uda1", and the third
            // takes the fallback branch and gets "uda2". maxId only moves when an id is generated.
            if((udaId == null) || (udaId.length() == 0) || (udaId.length() >= UDA_ID_LENGTH))
            {
                udaId = new StringBuffer().append("uda").append(maxId).toString();
                maxId ++;
            }
            // containsValue scans every id already assigned, so the check costs one pass over the
            // map for each candidate id.
            while(udaTable.containsValue(udaId))
            {
                udaId = new StringBuffer().append("uda").append(maxId).toString();
                maxId ++;
            }
            udaTable.put(udaNames[i],udaId);
        }
        // Second pass: when a name's id equals some other name in the map, which differs from it
        // ignoring case, the two assignments are swapped so that the other name keeps itself as
        // its id. For example, if name X was given id Y and name Y was given id Z, then after the
        // swap Y maps to Y and X maps to Z.
        Collection col = udaTable.entrySet();
        for(Iterator itr = col.iterator(); itr.hasNext();)
        {
            Map.Entry ele = (Map.Entry)itr.next();
            String curname = (String)ele.getKey();
            String curid = (String)ele.getValue();
            if(udaTable.containsKey(curid) && !(curid.equalsIgnoreCase(curname)))
            {
                 String temp = (String)udaTable.get(curid);
                 // Both puts replace values for keys that already exist, so the HashMap is not
                 // structurally changed and the open entry-set iteration does not throw
                 // ConcurrentModificationException.
                 udaTable.put(curid,curid);
                 udaTable.put(curname,temp);
                 // Scanning starts over from the first entry after each swap, because a swap can
                 // create a new match among entries already passed.
                 itr = col.iterator();
            }
        } 
        dLog.prn(2,"generateIdforUdaName(): Completed");
        return udaTable;
    }

    public abstract String getDataType(Column column);
    
    public abstract DatabaseType getSupportedDatabase();
     
   
    /*
     * Retrieve each application record from the WorkflowApplication table. 
     * Set tenantId column, applicationContainerId column, applicationName from applicationId column and ownerGroup column = AdminRole.
     * Add a new workflow application record to the table with System value for applicationId column and 2 for applicationState column.
     */
    public void setValuesForWFAppContainerId() throws SQLException,DbOperationFailed 
    {
        dLog.prn(2,"setValuesForWFAppContainerId(): Started");
        ResultSet rs = null;
        ResultSet rs1 = null;
        // The Default tenant's id is read once and used for every application row; if there is no
        // Default tenant, id stays 0 and 0 is written.
        String sql_id = "SELECT tenantId FROM Tenant where Name = 'Default'";
        String sql_all = "SELECT applicationID, applicationState, tenantId, applicationContainerId, applicationName FROM WorkflowApplication";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        
        long id = 0;
        long appConId = 0;
        String appName = null;
        try
        {
            stmt1 = conn.prepareStatement(sql_id);
            rs1 = stmt1.executeQuery();
            if(rs1.next())
            {
                id = rs1.getLong(1);
            }
            stmt = conn.prepareStatement(sql_all);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                // Each existing application draws a fresh container id from the MaxId counter for
                // DbObjectTypeEnum.ArrowType, one id per call, so the containers get consecutive
                // distinct values while the cursor is still open on the same connection.
                appConId = getMaxId(DbObjectTypeEnum.ArrowType, (short)1);
                appName = rs.getString(1);
                // applicationName is set from the applicationID column, read as column 1.
                // String.valueOf turns a null id into the text "null", and single quotes are
                // doubled before the value is inlined in the SET and WHERE.
                String escapedAppName = String.valueOf(appName).replaceAll("'","''");
                String statements = (new StringBuffer()).append("Update WorkflowApplication set tenantId = ").append(id).append(", ")
                                                        .append("applicationContainerId = ").append(appConId).append(", ")
                                                        .append("applicationName = '").append(escapedAppName).append("' ,")
                                                        .append("ownerGroup = 'AdminRole' ")
                                                        .append("where applicationId = '").append(escapedAppName).append("'").toString();
                executor.exQuery(statements);
            }
            // Add the System workflow application record
            long appContId = getMaxId(DbObjectTypeEnum.ArrowType, (short)1);
            // The System row is inserted after the loop with one more id from the same counter, so
            // it is not among the rows the loop updates. handleEmptyIdentifier,
            // setAppContIdInKPITable and the archive methods later look up this row's container.
            String statement = (new StringBuffer()).append("INSERT INTO WorkflowApplication (applicationID, applicationState, ")
                                                   .append("tenantId, applicationContainerId, applicationName, ownerGroup) VALUES ")
                                                   .append("('System', 2, ")
                                                   .append(id).append(", ").append(appContId).append(", 'System','AdminRole')").toString();
            executor.exQuery(statement);
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
            if(stmt1 != null)
            {
                stmt1.close();
            }
        }
        dLog.prn(2,"setValuesForWFAppContainerId(): Completed");
    }
    
    /*
     * Retrieve each errorNode record from the ApplicationErrorNode table. 
     * Retrieve the value of applicationContainerId in WorkflowApplication table based on the column of applicationId in WorkflowApplication table 
     * equal to the value of applicationId in ApplicationErrorNode table. 
     * Update applicationContainerId column in ApplicationErrorNode table.
     */

    public boolean setAppContIdInAppErrNodeTable() throws SQLException,DbOperationFailed 
    {
        dLog.prn(2,"setAppContIdInAppErrNodeTable(): Started");
        // A COUNT(*) runs first so an empty table returns false without a second query; the return
        // value is true only when at least one error node row was visited.
        String sql = "SELECT COUNT(*) FROM ApplicationErrorNode";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        ResultSet rs = null;
        boolean updated = false;
        try
        {
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            int result = 0;
            rs.next();
            result = rs.getInt(1);
            rs.close();
            // The first statement is closed before stmt is prepared again, and the finally block
            // then closes whichever statement and result set remain.
            if(result != 0)
            {
                String sql1 = "select applicationId from ApplicationErrorNode";
                stmt.close();
                stmt = conn.prepareStatement(sql1);
                rs = stmt.executeQuery();
                while(rs.next())
                {
                    String applicationId = rs.getString(1);
                    updated = true;
                    // The scalar subquery yields NULL when no WorkflowApplication has that
                    // applicationId, so such error nodes end up with a NULL container rather than
                    // keeping an old value. Duplicate applicationIds just repeat the same update.
                    String statement = (new StringBuffer()).append("Update applicationerrornode set applicationContainerId = (Select ")
                                                           .append("applicationContainerId from WorkflowApplication where applicationId = '")
                                                           .append(String.valueOf(applicationId).replaceAll("'","''")).append("') where applicationId = '")
                                                           .append(String.valueOf(applicationId).replaceAll("'","''")).append("'").toString();
                    executor.exQuery(statement);
                }
            }
            rs.close();
        }
        finally 
        {
            if(rs != null)
            {
                rs.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
        }
         dLog.prn(2,"setAppContIdInAppErrNodeTable(): Completed");
        return updated;
    }
    
    /**
     * Assigns each ProcessDefinition the container of the WorkflowApplication whose applicationId
     * equals its templateIdentifier. It relies on setValuesForWFAppContainerId having filled the
     * containers and the System row. SQLExceptions from this method's own statements are wrapped
     * in DbOperationFailed code 10434, and failures inside handleEmptyIdentifier propagate from
     * there unchanged.
     */
    public void setAppContIdInProcDefTable() throws SQLException,DbOperationFailed
    {
        dLog.prn(2,"setAppContIdInProcDefTable(): Started");
        String sql = "select processdefinitionId,templateIdentifier from ProcessDefinition";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_set = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                long processdefinitionId = rs.getLong(1);
                String tempIden = rs.getString(2);
                // A null or whitespace-only identifier sends the definition to the System
                // container; " " counts as empty here because of trim().
                if(tempIden == null || tempIden.trim().length() == 0)
                {
                    handleEmptyIdentifier(processdefinitionId);
                }
                else
                {
                    String escapedTempIden = tempIden.replaceAll("'","''");
                    stmt1 = conn.prepareStatement((new StringBuffer()).append("select applicationContainerId from WorkflowApplication where ")
                                                                      .append("applicationId = '").append(escapedTempIden).append("'").toString());
                    rs1 = stmt1.executeQuery();
                    if(rs1.next())
                    {
                        // The UPDATE matches on templateIdentifier, not on the definition id, so
                        // every definition sharing that identifier is set in one statement and is
                        // set again whenever another of them comes up in the scan.
                        sql_set = (new StringBuffer()).append("Update processdefinition set applicationContainerId = ").append(rs1.getLong(1))
                                                      .append(" where templateIdentifier = '").append(escapedTempIden).append("'").toString();
                        executor.exQuery(sql_set);
                        stmt1.close();
                    }
                    else
                    {
                        // When no application matches the identifier, just this definition is
                        // pointed at the System container and the scan goes on.
                        handleEmptyIdentifier(processdefinitionId);
                        stmt1.close();
                    }
                }
                
            }
        }
        catch(SQLException e)
        {
            DbOperationFailed sof = new DbOperationFailed(10434, e);
            dLog.prnEx(sof,"setAppContIdInProcDefTable:");
            throw sof;
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
        }
         dLog.prn(2,"setAppContIdInProcDefTable(): Completed");
    }
    
    /**
     * Looks up the System application's container and writes it to the one given process
     * definition through bind parameters. If no System row exists, nothing is updated; if several
     * match, each is written in turn and the last one stays.
     */
    public void handleEmptyIdentifier(long processdefinitionId) throws SQLException,DbOperationFailed
    {
        dLog.prn(2,"handleEmptyIdentifier(): Started");
        String sql_getappContainerId = "select applicationContainerId from WorkflowApplication where applicationId = 'System' ";
        String sql_updateappContainerId = "Update processdefinition set applicationContainerId = ? where ProcessdefinitionId = ? ";
        Connection conn = executor.getConnection();
        PreparedStatement stmt1= null;
        PreparedStatement stmt_update = null;
        ResultSet rs = null;
        try
        {
            stmt1= conn.prepareStatement(sql_getappContainerId);
            stmt_update = conn.prepareStatement(sql_updateappContainerId);
            rs = stmt1.executeQuery();
            while(rs.next())
            {
                long applicationContainerId = rs.getLong(1);
                stmt_update.setLong(1, applicationContainerId);
                stmt_update.setLong(2, processdefinitionId);
                stmt_update.executeUpdate();
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(stmt_update != null)
            {
                stmt_update.close();
            }
            if(stmt1 != null)
            {
                stmt1.close();
            }
        }
        dLog.prn(2,"handleEmptyIdentifier(): Completed");
    }
    
    /**
     * Copies the container from each version's latestProcessDefinitionId row in ProcessDefinition,
     * so it must run after setAppContIdInProcDefTable; a version whose latest definition is
     * missing keeps its current value.
     */
    public void setAppContIdInProcDefVerTable() throws SQLException,DbOperationFailed
    {
        dLog.prn(2,"setAppContIdInProcDefVerTable(): Started");
        String sql = "select latestProcessDefinitionId from ProcessDefinitionVersion";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_set = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                long latestPDId = rs.getLong(1);                
                // The id comes from a long and is inlined as a number; the trailing append of an
                // empty string adds nothing to the text.
                stmt1 = conn.prepareStatement((new StringBuffer()).append("select applicationContainerId from ProcessDefinition where processDefinitionId = ")
                                                                  .append(latestPDId).append("").toString());
                rs1 = stmt1.executeQuery();
                while(rs1.next())
                {
                    sql_set = (new StringBuffer()).append("Update processdefinitionversion set applicationContainerId = ").append(rs1.getLong(1))
                                                  .append(" where latestProcessDefinitionId = ").append(latestPDId).append("").toString();
                    executor.exQuery(sql_set);
                }
                stmt1.close();
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
        }
        dLog.prn(2,"setAppContIdInProcDefVerTable(): Completed");
    }
    
    /**
     * Reads every ProcessInstance row without DISTINCT, so a definition with many instances is
     * looked up and its update repeated once per instance; each repeat writes the same value. It
     * depends on ProcessDefinition containers already being set.
     */
    public void setAppContIdInProcInstTable() throws SQLException,DbOperationFailed
    {
        dLog.prn(2,"setAppContIdInProcInstTable(): Started");
        String sql = "select processdefinitionid from ProcessInstance";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_set = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                long PDId = rs.getLong(1);
                
                stmt1 = conn.prepareStatement(new StringBuffer().append("select applicationContainerId ")
                                                                 .append("from ProcessDefinition where processDefinitionId = ")
                                                                 .append(PDId).append("").toString());
                rs1 = stmt1.executeQuery();
                while(rs1.next())
                {
                    sql_set = (new StringBuffer()).append("Update processinstance set applicationContainerId = ").append(rs1.getLong(1))
                                                  .append(" where processdefinitionid = ").append(PDId).append("").toString();
                    executor.exQuery(sql_set);
                }
                stmt1.close();
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
        }
        dLog.prn(2,"setAppContIdInProcInstTable(): Completed");
    }
    
    /**
     * Copies containers from ProcessInstance to WorkItem, so it must follow
     * setAppContIdInProcInstTable. DISTINCT makes each instance's lookup and update run once,
     * however many work items it has.
     */
    public void setAppContIdInWorkItemTable() throws SQLException,DbOperationFailed
    {
        dLog.prn(2,"setAppContIdInWorkItemTable(): Started");
        String sql = "select distinct processinstanceid from WorkItem";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_set = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                long PIId = rs.getLong(1);                
                stmt1 = conn.prepareStatement((new StringBuffer()).append("select applicationContainerId from ProcessInstance where ")
                                                                  .append("processInstanceId = ").append(PIId).append("").toString());
                rs1 = stmt1.executeQuery();
                while(rs1.next())
                {
                    sql_set = (new StringBuffer()).append("Update workitem set applicationContainerId = ").append(rs1.getLong(1))
                                                  .append(" where processinstanceid = ").append(PIId).append("").toString();
                    executor.exQuery(sql_set);
                }
                stmt1.close();
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
        }
        dLog.prn(2,"setAppContIdInWorkItemTable(): Completed");
    }
    
    /**
     * Same pattern as the work item step, keyed by processinstanceid in History and depending on
     * ProcessInstance containers already being set.
     */
    public void setAppContIdInHistoryTable() throws SQLException,DbOperationFailed
    {
        dLog.prn(2,"setAppContIdInHistoryTable(): Started");
        String sql = "select distinct processinstanceid from History";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_set = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                long PIId = rs.getLong(1);                
                stmt1 = conn.prepareStatement((new StringBuffer()).append("select applicationContainerId from ProcessInstance where ")
                                                                  .append("processInstanceId = ").append(PIId).append("").toString());
                rs1 = stmt1.executeQuery();
                while(rs1.next())
                {
                    sql_set = (new StringBuffer()).append("Update history set applicationContainerId = ").append(rs1.getLong(1))
                                                  .append(" where processinstanceid = ").append(PIId).append("").toString();
                    executor.exQuery(sql_set);
                }
                stmt1.close();
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
        }
        dLog.prn(2,"setAppContIdInHistoryTable(): Completed");
    }
    
    /**
     * One statement sets every key performance indicator row to the System container; if no System
     * application exists, the subquery yields NULL for all rows.
     */
    public void setAppContIdInKPITable() throws SQLException,DbOperationFailed
    {
        dLog.prn(2,"setAppContIdInKPITable(): Started");
        String sql_set = "Update keyperfindicators set applicationContainerId = (select applicationContainerId from WorkflowApplication where applicationId = 'System')";
        executor.exQuery(sql_set);
        dLog.prn(2,"setAppContIdInKPITable(): Completed");
    }
    
    /**
     * Reads the template identifier from each archived definition's XML and maps it to a
     * WorkflowApplication container, with the System container used when there is none. All rows
     * are buffered into lists first and that cursor is closed, so no result set over
     * ArchivedProcessDefinition stays open while the updates run.
     */
    public void setAppContIdInArchPDTable() throws Exception
    {
        dLog.prn(2,"setAppContIdInArchPDTable(): Started");
        String sql = "select xmlString, id from ArchivedProcessDefinition";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_set = null;
        List xmlRS = new ArrayList();
        List idRS = new ArrayList();
        try
        {
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                String xmlString = rs.getString(1);
                String id = rs.getString(2);
                xmlRS.add(xmlString);
                idRS.add(id);
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
        }
        int size = xmlRS.size();
        Object[] xmlStrings = xmlRS.toArray();
        Object[] ids = idRS.toArray();
        String xmlString = null;
        String templateIdentifier = null;
        try
        {
            for(int i = 0; i < size; i++)
            {
                xmlString = (String) xmlStrings[i];
                // The id column is read as a string and parsed, so a non-numeric or null value
                // throws NumberFormatException, which the throws Exception clause lets through and
                // which ends the loop.
                long id = Long.parseLong(ids[i].toString());
                templateIdentifier = getTemplateIdentifier(xmlString);
                // An identifier that is null or empty, including XML whose root is neither
                // ProcessDefinition nor Process, sends the row to the System container through a
                // subquery.
                if(templateIdentifier == null || templateIdentifier.length() == 0)
                {
                    sql_set = (new StringBuffer()).append("Update archivedprocessdefinition set applicationContainerId = ")
                                                  .append("(select applicationContainerId from WorkflowApplication where applicationId = 'System') ")
                                                  .append("where id = ").append(id).append("").toString();
                                        executor.exQuery(sql_set);
                }
                else
                    {
                        // When no application matches the identifier, the inner loop never runs
                        // and the archived row keeps its current container; the identifier's
                        // quotes are doubled before it is inlined.
                        stmt1 = conn.prepareStatement((new StringBuffer()).append("select applicationContainerId from WorkflowApplication ")
                                                                          .append("where applicationId = '").append(templateIdentifier.replaceAll("'","''")).append("'").toString());
                        rs1 = stmt1.executeQuery();
                        while(rs1.next())
                        {
                            String sql_set1 = (new StringBuffer()).append("Update archivedprocessdefinition set applicationContainerId = ")
                                                                  .append(rs1.getLong(1)).append(" where id = ").append(id).append("").toString();
                            executor.exQuery(sql_set1);
                        }
                        stmt1.close();
                    }
            }
        }
        finally
        {
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt1 != null)
            {
                stmt1.close();
            }
        }
        dLog.prn(2,"setAppContIdInArchPDTable(): Completed");
    }
    
    /**
     * Same steps as setAppContIdInArchPDTable for ArchivedProcessInstance, whose XML may wrap the
     * definition in a Process root; getTemplateIdentifier handles both shapes.
     */
    public void setAppContIdInArchPITable() throws Exception
    {
        dLog.prn(2,"setAppContIdInArchPITable(): Started");
        String sql = "select xmlString, id from ArchivedProcessInstance";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_set = null;
        List xmlRS = new ArrayList();
        List idRS = new ArrayList();
        try
        {
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            while(rs.next())
            {
                String xmlString = rs.getString(1);
                String id = rs.getString(2);
                xmlRS.add(xmlString);
                idRS.add(id);
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
        }
        int size = xmlRS.size();
        Object[] xmlStrings = xmlRS.toArray();
        Object[] ids = idRS.toArray();
        String xmlString = null;
        String templateIdentifier = null;
        try
        {
            for(int i = 0; i < size; i++)
            {
                xmlString = (String) xmlStrings[i];
                long id = Long.parseLong(ids[i].toString());
                
                templateIdentifier = getTemplateIdentifier(xmlString);
                if(templateIdentifier == null || templateIdentifier.length() == 0)
                {
                    sql_set = (new StringBuffer()).append("Update archivedprocessinstance set applicationContainerId = ")
                                                  .append("(select applicationContainerId from WorkflowApplication where applicationId = 'System') ")
                                                  .append("where id = ").append(id).append("").toString();
                        executor.exQuery(sql_set);
                    }
                else
                    {
                        stmt1 = conn.prepareStatement((new StringBuffer()).append("select applicationContainerId from WorkflowApplication ")
                                                                          .append("where applicationId = '").append(templateIdentifier.replaceAll("'","''")).append("'").toString());
                        rs1 = stmt1.executeQuery();
                        while(rs1.next())
                        {
                            String sql_set1 = (new StringBuffer()).append("Update archivedprocessinstance set applicationContainerId = ")
                                                                  .append(rs1.getLong(1)).append(" where id = ").append(id).append("").toString();
                            executor.exQuery(sql_set1);
                        }
                        stmt1.close();
                    }
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
            if(stmt1 != null)
            {
                stmt1.close();
            }
        }
        dLog.prn(2,"setAppContIdInArchPITable(): Completed");
    }

    /*
     * Retrieve each active user record from the ActiveUser table. 
     * Set tenantId column to the id of the Default tenant.
     */
    public void setTenantIdInActiveUserTable() throws SQLException,DbOperationFailed 
    {
        dLog.prn(2,"setTenantIdInActiveUserTable(): Started");
        ResultSet rs = null;
        ResultSet rs1 = null;
        // An absent Default tenant leaves id at 0, so 0 is what gets written.
        String sql_id = "SELECT tenantId FROM Tenant where Name = 'Default'";
        String sql_all = "SELECT id FROM ActiveUser";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        
        long id = 0;
        try
        {
            stmt1 = conn.prepareStatement(sql_id);
            rs1 = stmt1.executeQuery();
            if(rs1.next())
            {
                id = rs1.getLong(1);
            }
            stmt = conn.prepareStatement(sql_all);
            rs = stmt.executeQuery();
            // The row query only tests whether ActiveUser is non-empty; a single UPDATE without
            // WHERE then sets tenantId on all rows, and an empty table skips the update entirely.
            if(rs.next())
            {
                String sql = (new StringBuffer()).append("Update activeuser set tenantId = ").append(id).append("").toString();
                executor.exQuery(sql);
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
            if(stmt1 != null)
            {
                stmt1.close();
            }
        }
        dLog.prn(2,"setTenantIdInActiveUserTable(): Completed");
    }
    
    /*
     * Retrieve each group record from the Groups table. 
     * Set tenantId column to the id of the Default tenant.
     */
    public void setTenantIdInGroupsTable() throws SQLException,DbOperationFailed 
    {
        dLog.prn(2,"setTenantIdInGroupsTable(): Started");
        ResultSet rs = null;
        ResultSet rs1 = null;
        // If no Default tenant row exists, id stays 0 and groups receive 0.
        String sql_id = "SELECT tenantId FROM Tenant where Name = 'Default'";
        String sql_all = "SELECT groupname FROM Groups";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        
        long id = 0;
        try
        {
            stmt1 = conn.prepareStatement(sql_id);
            rs1 = stmt1.executeQuery();
            if(rs1.next())
            {
                id = rs1.getLong(1);
            }
            stmt = conn.prepareStatement(sql_all);
            rs = stmt.executeQuery();
            // Only the presence of a first row is checked; the one UPDATE that follows has no
            // WHERE and covers every group.
            if(rs.next())
            {
                String sql = (new StringBuffer()).append("Update groups set tenantId = ").append(id).append("").toString();
                executor.exQuery(sql);
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
            if(stmt1 != null)
            {
                stmt1.close();
            }
        }
        dLog.prn(2,"setTenantIdInGroupsTable(): Completed");
    }
    
    /*
     * Retrieve each group to group record from the GroupToGroup table. 
     * Set tenantId column to the id of the Default tenant.
     */
    public void setTenantIdInGToGTable() throws SQLException,DbOperationFailed 
    {
        dLog.prn(2,"setTenantIdInGToGTable(): Started");
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_id = "SELECT tenantId FROM Tenant where Name = 'Default'";
        // The selected child and parent columns are never read; the query serves only to detect
        // whether GroupToGroup has any rows.
        String sql_all = "SELECT childgroup, parentgroup FROM GroupToGroup";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        
        long id = 0;
        try
        {
            stmt1 = conn.prepareStatement(sql_id);
            rs1 = stmt1.executeQuery();
            if(rs1.next())
            {
                id = rs1.getLong(1);
            }
            stmt = conn.prepareStatement(sql_all);
            rs = stmt.executeQuery();
            // One row is enough to trigger a single UPDATE covering every group-to-group link.
            if(rs.next())
            {
                String sql = (new StringBuffer()).append("Update grouptogroup set tenantId = ").append(id).append("").toString();
                executor.exQuery(sql);
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
            if(stmt1 != null)
            {
                stmt1.close();
            }
        }
        dLog.prn(2,"setTenantIdInGToGTable(): Completed");
    }
    
    /*
     * Retrieve each user to group record from the UserToGroup table. 
     * Set tenantId column to the id of the Default tenant.
     */
    public void setTenantIdInUToGTable() throws SQLException,DbOperationFailed 
    {
        dLog.prn(2,"setTenantIdInUToGTable(): Started");
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_id = "SELECT tenantId FROM Tenant where Name = 'Default'";
        // The query exists only to find out whether UserToGroup is empty.
        String sql_all = "SELECT userid, groupname FROM UserToGroup";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        
        long id = 0;
        try
        {
            stmt1 = conn.prepareStatement(sql_id);
            rs1 = stmt1.executeQuery();
            if(rs1.next())
            {
                id = rs1.getLong(1);
            }
            stmt = conn.prepareStatement(sql_all);
            rs = stmt.executeQuery();
            // One UPDATE without WHERE stamps the Default tenant id on every membership row.
            if(rs.next())
            {
                String sql = (new StringBuffer()).append("Update usertogroup set tenantId = ").append(id).append("").toString();
                executor.exQuery(sql);
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
            if(stmt1 != null)
            {
                stmt1.close();
            }
        }
        dLog.prn(2,"setTenantIdInUToGTable(): Completed");
    }
    
            
    /*
     * Retrieve each user record from the Users table. 
     * Set tenantId column to the id of the Default tenant.
     */
    public void setTenantIdInUsersTable() throws SQLException,DbOperationFailed 
    {
        dLog.prn(2,"setTenantIdInUsersTable(): Started");
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_id = "SELECT tenantId FROM Tenant where Name = 'Default'";
        // Only whether Users has at least one row matters here.
        String sql_all = "SELECT userid FROM Users";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        
        long id = 0;
        try
        {
            stmt1 = conn.prepareStatement(sql_id);
            rs1 = stmt1.executeQuery();
            if(rs1.next())
            {
                id = rs1.getLong(1);
            }
            stmt = conn.prepareStatement(sql_all);
            rs = stmt.executeQuery();
            // A non-empty Users table triggers one UPDATE that sets tenantId on every user, with 0
            // if the Default tenant was missing.
            if(rs.next())
            {
                String sql = (new StringBuffer()).append("Update users set tenantId = ").append(id).append("").toString();
                executor.exQuery(sql);
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
            if(stmt1 != null)
            {
                stmt1.close();
            }
        }
        dLog.prn(2,"setTenantIdInUsersTable(): Completed");
    }
 
    /*
     * Retrieve each user profile record from the UserProfile table. 
     * Set tenantId column to the id of the Default tenant.
     */
    public void setTenantIdInUserProfTable() throws SQLException,DbOperationFailed 
    {
        dLog.prn(2,"setTenantIdInUserProfTable(): Started");
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_id = "SELECT tenantId FROM Tenant where Name = 'Default'";
        // The selected column is not read; the cursor only tells whether UserProfile has rows.
        String sql_all = "SELECT userprofileid FROM UserProfile";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        
        long id = 0;
        try
        {
            stmt1 = conn.prepareStatement(sql_id);
            rs1 = stmt1.executeQuery();
            if(rs1.next())
            {
                id = rs1.getLong(1);
            }
            stmt = conn.prepareStatement(sql_all);
            rs = stmt.executeQuery();
            // A single UPDATE without WHERE sets every profile's tenantId once at least one row
            // exists.
            if(rs.next())
            {
                String sql = (new StringBuffer()).append("Update userprofile set tenantId = ").append(id).append("").toString();
                executor.exQuery(sql);
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
            if(stmt1 != null)
            {
                stmt1.close();
            }
        }
        dLog.prn(2,"setTenantIdInUserProfTable(): Completed");
    }
    
    /*
     * Retrieve each advance search record from the AdvanceSearch table. 
     * Set tenantId column to the id of the Default tenant.
     */
    public void setTenantIdInAdvSchTable() throws SQLException,DbOperationFailed 
    {
        dLog.prn(2,"setTenantIdInAdvSchTable(): Started");
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql_id = "SELECT tenantId FROM Tenant where Name = 'Default'";
        // The selected columns are not read; only the existence of a first row is used.
        String sql_all = "SELECT userid, queryname, querytype FROM AdvanceSearch";
        Connection conn = executor.getConnection();
        PreparedStatement stmt= null;
        PreparedStatement stmt1 = null;
        
        long id = 0;
        try
        {
            stmt1 = conn.prepareStatement(sql_id);
            rs1 = stmt1.executeQuery();
            if(rs1.next())
            {
                id = rs1.getLong(1);
            }
            stmt = conn.prepareStatement(sql_all);
            rs = stmt.executeQuery();
            // One UPDATE without WHERE covers every saved search once the table is found
            // non-empty.
            if(rs.next())
            {
                String sql = (new StringBuffer()).append("Update advancesearch set tenantId = ").append(id).append("").toString();
                executor.exQuery(sql);
            }
        }
        finally
        {
            if(rs != null)
            {
                rs.close();
            }
            if(rs1 != null)
            {
                rs1.close();
            }
            if(stmt != null)
            {
                stmt.close();
            }
            if(stmt1 != null)
            {
                stmt1.close();
            }
        }
        dLog.prn(2,"setTenantIdInAdvSchTable(): Completed");
    }

    /*
     * To getTemplateIdentifier column value based on xmlString. 
     */
    private String getTemplateIdentifier(String xmlString) throws Exception
    {
        String templateIdentifier = null;
        boolean whileLoopBreak = false;
        // Accepts two XML shapes and returns the text of the first TemplateIdentifier element
        // found: root ProcessDefinition, then PDPDAS, then TemplateIdentifier; or root Process,
        // then ProcessDefinition, then PDPDAS, then TemplateIdentifier. Name matching ignores
        // case. Any other root, or no matching path, returns null.
        Element root = DOMUtils.convertStringToDom(xmlString);
        if(root.getTagName().equalsIgnoreCase("ProcessDefinition"))
        {
           Enumeration enuma = DOMUtils.getChildElements(root);
           while(enuma.hasMoreElements())
           {
              Element ele2 = (Element) enuma.nextElement();
              // Elements made with non-namespace-aware DOM calls have a null local name; they are
              // skipped so the equalsIgnoreCase calls below do not hit null.
              if(ele2.getLocalName() == null)
              {
                  continue;
              }
              else if(ele2.getLocalName().equalsIgnoreCase("PDPDAS"))
              {
                 Enumeration enumb = DOMUtils.getChildElements(ele2);
                 while(enumb.hasMoreElements())
                 {
                    Element ele3 = (Element) enumb.nextElement();
                    if(ele3.getLocalName() != null && ele3.getLocalName().equalsIgnoreCase("TemplateIdentifier"))
                    {
                        templateIdentifier = DOMUtils.textValueOf(ele3, false);
                        whileLoopBreak = true;
                        break;
                    } 
                }
              }
              // whileLoopBreak carries the inner break outward, so the scan stops at the first
              // TemplateIdentifier instead of letting a later PDPDAS overwrite it.
              if(whileLoopBreak)
              {
                  break;
              }            
           }
        }
        else if(root.getTagName().equalsIgnoreCase("Process"))
        {
           // The root is matched by tag name but the children by local name, so a prefixed root
           // such as p:Process would not match while prefixed children would.
           Enumeration enuma = DOMUtils.getChildElements(root);  
           while(enuma.hasMoreElements())
           {
              Element ele2 = (Element) enuma.nextElement();
              if(ele2.getLocalName() == null)
              {
                  continue;
              }
              else if(ele2.getLocalName().equalsIgnoreCase("ProcessDefinition"))
                 {
                 Enumeration enumb = DOMUtils.getChildElements(ele2);  
                 while(enumb.hasMoreElements())
                 {
                    Element ele3 = (Element) enumb.nextElement();
                    if(ele3.getLocalName() == null)
                    {
                        continue;
                    }
                    else if(ele3.getLocalName().equalsIgnoreCase("PDPDAS"))
                    {
                    Enumeration enumc = DOMUtils.getChildElements(ele3);
                    while(enumc.hasMoreElements())
                    {
                        Element ele4 = (Element) enumc.nextElement(); 
                        if(ele4.getLocalName() != null && ele4.getLocalName().equalsIgnoreCase("TemplateIdentifier"))
                        {
                            templateIdentifier = DOMUtils.textValueOf(ele4, false);
                            whileLoopBreak = true;
                            break;
                        }
                    }
                    }
                    // This check stops the ProcessDefinition child scan; the one below stops the
                    // scan over the root's children, giving three nested exits in all.
                    if(whileLoopBreak)
                    {
                        break;
                    }           
                 }
              }
              if(whileLoopBreak)
              {
                  break;
              }            
           }
        } 
        return templateIdentifier;
    }

    /**
     * Only IBPMProperties.modifier has a default, "0"; every other pair returns null. Both names
     * are compared case-sensitively, so "ibpmproperties" gets null.
     */
    protected String getColumnDefaultValue(String tableName, String columnName)
    {
        String defaultValue = null;
        if(tableName.equals("IBPMProperties") && columnName.equals("modifier"))
        {
            defaultValue = "0";
        }

        return defaultValue;
    }

    /**
     * Reserves howMany consecutive ids from the MaxId row for the object type's table name and
     * returns the first of them. Each pass reads nextId, adds howMany, and reads it back. The loop
     * ends when the re-read value minus howMany equals the first read, meaning no other writer
     * moved the counter in between.
     */
    public long getMaxId(DbObjectTypeEnum objectTypeEnum, short howMany) throws DbOperationFailed, SQLException
    {
        dLog.prn(2,"getMaxId(): Started");
        long maxId = 0;
        // Starting values -1 and 0 differ, so the loop body always runs at least once.
        long curId = -1;
        String GET_MAX_ID = "SELECT nextId FROM MaxId WHERE objectType = ?";
        String GET_MAX_ID2 = "UPDATE MaxId SET nextId = nextId + ? WHERE objectType = ?";
        String objectTypeName = DbObjectNameEnum.getTableName(objectTypeEnum);
        Connection conn = executor.getConnection();
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        // howMany is widened to long for setLong; the re-read below subtracts the original short,
        // which has the same value.
        long howMany1 = howMany;
        // For example, nextId 100 and howMany 1: curId reads 100, the update makes it 101, the
        // re-read gives 101 - 1 = 100, the two match, and 100 is returned. If another caller adds
        // 1 in between, the re-read gives 102 - 1 = 101, which differs from 100, so the loop
        // reserves again.
        while (curId - maxId != 0)
        {
            try
            {
                stmt = conn.prepareStatement(GET_MAX_ID);
                stmt.setString(1, objectTypeName);
                resultSet = stmt.executeQuery();
                short numRows = 0;
                while (resultSet.next()) 
                {
                    curId = resultSet.getLong(1);
                    numRows++;
                }
                // DbOperationFailed is not an SQLException, so this throw passes the catch below
                // and reaches the caller directly, after the finally block closes the cursor and
                // statement.
                if(numRows > 1)
                {
                    throw new DbOperationFailed(14711, "More than 1 rows returned from getMaxId");
                }
            }
            catch (SQLException e)
            {       
                DbOperationFailed sof = new DbOperationFailed(14711, e);
                dLog.prnEx(sof,"getMaxId: ");
                throw sof;
            }
            finally
            {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            try
            {
                stmt = conn.prepareStatement(GET_MAX_ID2);
                // The increment is done in SQL as nextId + ?, so the database applies it to the
                // current value rather than to the value this method read.
                stmt.setLong(1, howMany1);
                stmt.setString(2, objectTypeName);
                stmt.executeUpdate();
            }
            catch (SQLException e)
            {       
                DbOperationFailed sof = new DbOperationFailed(14711, e);
                dLog.prnEx(sof,"getMaxId: ");
                throw sof;
            }
            finally
            {
                stmt.close();
            }
            try
            {
                stmt = conn.prepareStatement(GET_MAX_ID);
                stmt.setString(1, objectTypeName);
                resultSet = stmt.executeQuery();
                short numRows = 0;
                while (resultSet.next()) 
                {
                    maxId = resultSet.getLong(1);
                    // Subtracting howMany turns the new counter value back into the start of the
                    // block just reserved, which makes it comparable to curId.
                    maxId -= howMany;
                    numRows++;
                }
                if(numRows > 1)
                {
                    throw new DbOperationFailed(14711, "More than 1 rows returned from getMaxId");
                }
            }
            catch (SQLException e)
            {       
                DbOperationFailed sof = new DbOperationFailed(14711, e);
                dLog.prnEx(sof,"getMaxId: ");
                throw sof;
            }
            finally
            {
                if (resultSet != null) {
                    resultSet.close();
                }
                stmt.close();
            }
        }
        dLog.prn(2,"getMaxId(): Completed");
        return maxId;
    }
    /**
     * Abstract like the other schema steps; each subclass supplies its own database's SQL for it.
     */
    public abstract void createTemporaryTables(Table[] allTables) throws SQLException;
    public abstract void dropColumnsForTable(Table table, String[] columnNames, Index[] indexes, ForeignKey[] foreignKeys) throws SQLException;
}
