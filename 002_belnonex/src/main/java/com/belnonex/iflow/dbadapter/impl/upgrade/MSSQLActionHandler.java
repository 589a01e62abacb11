package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Action handler for Microsoft SQL Server.
 */
public class MSSQLActionHandler extends DbActionHandler {

    /** The Debug Logger */
    static private DebugLog dLog = new DebugLog("MSSQLActionHandler");

    /** Are datatypes supported? */
    private static boolean dataTypesSupported = true;

    /** The name of the MSSQL properties file */
    private static String propFileName = "data/MSSQL.properties";

    /** The data type mapping */
    private static TreeMap typeMapping = new TreeMap();

    /**
     * Constructor for initialization
     * @param conn The database connection
     * @param cLog The ChangeLog reference
     */
    protected MSSQLActionHandler(Connection conn, ChangeLog cLog) {
        super(conn, cLog);

        dLog.prn(2, "MSSQLActionHandler(): Inside Constructor");
    }

    /**
     * Performs common database specific initialization.
     *
     * @throws Exception
     */
    public void initialize() throws Exception
    {
        dLog.prn(2, "initialize(): Started");
        Properties prop = new Properties();
        String buffer = null;
        InputStream fin = null;

        // fill hashtable with type mappings
        fin = this.getClass().getResourceAsStream(propFileName);
        // The path has no leading slash, so it resolves next to this class's package. A missing
        // resource leaves fin null, and Properties.load then throws.
        try {
            prop.load(fin);
        } finally {
            if (fin != null) {
                fin.close();
            }
        }

        // typeMapping is static and shared by all instances. It is keyed by the name exactly as
        // spelled in allNewDataTypes, while the properties file is looked up by the upper-cased
        // name. Every method that reads typeMapping depends on this loop having run, and any type
        // without an entry aborts initialisation.
        for (int i = 0; i < allNewDataTypes.length; i++) {
            buffer = prop.getProperty(allNewDataTypes[i].toUpperCase());
            if (buffer == null) {
                throw new Exception("Entry for property " + allNewDataTypes[i].toUpperCase() + " is missing!");
            }
            // Values are stored upper-cased, e.g. "VARCHAR(30)". Comparisons against them
            // therefore have to ignore case.
            typeMapping.put(allNewDataTypes[i], buffer.toUpperCase());
        }

        dLog.prn(2, "initialize(): Completed");
    }

    /**
     * Initialize database /db schema
     * @param   newTables new tables
     * @throws  SQLException
     */
    public void initDb(Table[] newTables) throws SQLException {
        dLog.prn(2, "initDb(): Started");
        String query = null;
        String name = null;
        int count = 0;

        // Rename data type UDOBJECT to UDTOBJECT
        query = "SELECT COUNT(*) FROM systypes WHERE name = \'UDOBJECT\'";
        // Both renames only run when the old type is still present, so a second run of initDb
        // changes nothing.
        count = executor.getCount(query);

        if (count > 0) {
          query = "sp_rename 'UDOBJECT', 'UDTOBJECT'";
          executor.exQuery(query);
          cLog.logMessage("   Renamed data type UDOBJECT to UDTOBJECT.");
        }

        // Rename data type UDNSCRIPT to UDTSCRIPT
        query = "SELECT COUNT(*) FROM systypes WHERE name = \'UDNSCRIPT\'";
        count = executor.getCount(query);

        if (count > 0) {
          query = "sp_rename 'UDNSCRIPT', 'UDTSCRIPT'";
          executor.exQuery(query);
          cLog.logMessage("   Renamed data type UDNSCRIPT to UDTSCRIPT.");
        }

        // Remove default constraint from table ProcessDataSetDefinition
        query = "SELECT B.name FROM sysobjects A, sysobjects B " +
          "WHERE A.id = B.parent_obj AND B.type = 'D' AND A.name = 'ProcessDataSetDefinition' " +
          "AND A.type = 'U'";
        // The default constraint (sysobjects type 'D') has no fixed name, so it is read from the
        // catalog before it can be dropped. When there is none, getString is expected to yield
        // null and nothing is dropped.
        name = executor.getString(query);

        if (name != null) {
          query = "ALTER TABLE ProcessDataSetDefinition " +
            " DROP CONSTRAINT " + name;
          executor.exQuery(query);
          cLog.logMessage("   Dropped default constraint from table PROCESSDATASETDEFINITION.");
        }

        dLog.prn(2, "initDb(): Completed");
      }

    /**
     * Indicates whether the currently connected database supports user defined
     * data types
     *
     * @return true if DBMS supports  data type, false otherwise
     */
    public boolean areDataTypesSupported() {
        // This is always true for this handler.
        return dataTypesSupported;
    }

    /**
     * Checks whether a given data type is already in the database.
     *
     * @param name The data type name
     *
     * @return true  - the data type exists in the database
     *         false - the data type does not exist in the database
     */
    public boolean dataTypeExists(String name) throws SQLException {
        dLog.prn(2, "dataTypeExists(): Started");
        String query = "SELECT COUNT(*) FROM systypes WHERE name = '" + name + "'";

        dLog.prn(2, "dataTypeExists(): Completed");
        return executor.getCount(query) > 0;
    }

    /**
     * Creates a data type in the database.
     *
     * @param name The data type name
     */
    public void createDataType(String name) throws SQLException {
        dLog.prn(2, "createDataType(): Started");

        // sp_addtype <name>, '<base type>', 'NULL'
        String query = "sp_addtype " + name + ", '" + (String)typeMapping.get(name) +
          "', 'NULL'";

        executor.exQuery(query);
        dLog.prn(2, "createDataType(): Completed");
    }

    /**
     * Checks whether the table specified by tableName exists in the metadata
     * or not.<br>
     *
     * @param tableName The table name
     *
     * @return true  - table exists in metadata
     *         false - table does not exist in metadata
     */
    public boolean doesTableExist(String tableName) throws SQLException {
        dLog.prn(2, "doesTableExist(): Started");
        String query = "SELECT COUNT(*) FROM sysobjects WHERE " +
                       "name = '" + tableName + "' AND " +
                       "type = 'U'";

        dLog.prn(2, "doesTableExist(): Completed");
        return executor.getCount(query) > 0;
    }

    /**
     * Checks whether a given table contains a column <code>columnName</code>
     *
     * @param tableName The table name
     * @param columnName The column name
     *
     * @return true  - the column exists in the table
     *         false - the column does not exist in the table
     */
    public boolean doesColumnExistForTable(String tableName, String columnName) throws SQLException
    {
        dLog.prn(2, "doesColumnExistForTable(): Started");

        String query = "SELECT COUNT(*) FROM syscolumns WHERE " +
                       "name = '" + columnName + "' AND " +
                       "id = (SELECT id FROM sysobjects " +
                       "WHERE name = '" + tableName + "')";

        dLog.prn(2, "doesColumnExistForTable(): Completed");
        return executor.getCount(query) > 0;
    }

    /**
     * Adds the column <code>columnToAdd</code> to the table specified by
     * <code>tableName</code>
     *
     * @param tableName The table name
     * @param columnToAdd The column which has to be added to the table
     */

    public void addColumnToTable(String tableName, Column columnToAdd) throws SQLException
    {
        dLog.prn(2, "addColumnToTable(): Started");
        // Adding a NOT NULL column to a table that already holds rows needs a DEFAULT, so any
        // default known for the column is added here.
        String defaultValue = getColumnDefaultValue(tableName, columnToAdd.getName());
        if (defaultValue != null) {
            defaultValue = "DEFAULT " + defaultValue + " ";
        }
        else {
            defaultValue = "";
        }

        String query = "ALTER TABLE " + tableName + " ADD " +
          columnToAdd.getName() + " " + typeMapping.get(columnToAdd.getDataType()) + " " +
            defaultValue + (columnToAdd.isNullable() ? "NULL" : "NOT NULL");

        executor.exQuery(query);
        dLog.prn(2, "addColumnToTable(): Completed");
    }

    /**
     * Upgrades the IBPMProperties tables.
     * Renames the column "value" to "propertyValue"
     *
     * @throws SQLException
     */
    public void upgradeibpmpropertiesTable() throws SQLException {
      dLog.prn(2, "upgradeibpmpropertiesTable(): Started");
      // sp_rename needs the 'table.column' form and @objtype 'COLUMN'. This only succeeds while
      // IBPMProperties still has a column named value.
      String updateValue ="EXEC sp_rename @objname = 'IBPMProperties.value',@newname = 'propertyValue',@objtype = 'COLUMN'";
      executor.exQuery(updateValue);
      dLog.prn(2, "upgradeibpmpropertiesTable(): Completed");
    }

    /**
     * Finds out which type the report column <code>columnInReport</code> for
     * the table <code>tableName</code> currently has.
     * @param tableName The table name
     * @param columnInReport The report column which has to be checked
     *
     * @return the current type of the report column
     */
    public String getCurrentTypeForColumn(String tableName, Column columnInReport) throws SQLException
    {
        dLog.prn(2, "getCurrentTypeForColumn(): Started");
        // The lookup goes through xusertype, so it returns the user-defined type name the column
        // was declared with, not its base type.
        String query = "SELECT name FROM systypes " +
                        "WHERE xusertype = " +
                      "(SELECT xusertype FROM syscolumns " +
                        "WHERE name = '" + columnInReport.getName() + "' AND " +
                        "id = (SELECT id FROM sysobjects WHERE name = '" +
                          tableName + "' AND type = 'U'))";

        dLog.prn(2, "getCurrentTypeForColumn(): Completed");
        return executor.getString(query);
    }

    /**
     * Changes the column type for column to a given type.
     *
     * @param tableName The name of the table
     * @param column The Column
     * @return boolean true if it was altered. false otherwise.
     */
    public boolean changeDataTypeForColumn(String tableName, Column column) throws SQLException
    {
        dLog.prn(2, "changeDataTypeForColumn(): Started");

        // Base types are upper-case here, which is why the checks below use equalsIgnoreCase.
        String typeBaseType = (String)typeMapping.get(column.getDataType());

        // Check whether the type can be changed anyway
        boolean notChangeable = "ntext".equalsIgnoreCase(typeBaseType) ||
                                "text".equalsIgnoreCase(typeBaseType) ||
                                "image".equalsIgnoreCase(typeBaseType) ||
                                "timestamp".equalsIgnoreCase(typeBaseType);

        if (!notChangeable) {
          String query = "ALTER TABLE " + tableName + " ALTER COLUMN " +
            column.getName() + " " + typeBaseType + " " +
            (column.isNullable() ? "NULL" : "NOT NULL");

          executor.exQuery(query);
          dLog.prn(2, "changeDataTypeForColumn(): Completed");
          return true;
        } else {
          dLog.prn(2, "changeDataTypeForColumn(): Completed");
          return false;
        }
    }

    /**
     * Checks whether a given column is nullable.
     *
     * @param tableName The name of the table
     * @param column The Column
     *
     * @return true  - the report column is nullable
     *         false - the report column is not nullable
     */
    public boolean isColumnNullable(String tableName, Column column) throws SQLException
    {
        dLog.prn(2, "isColumnNullable(): Started");
        String query =
            "SELECT isnullable FROM syscolumns WHERE name = '" + column.getName() + "' AND " +
                    "id = (SELECT id FROM sysobjects WHERE name = '" +
                    tableName + "' AND type = 'U')";

        dLog.prn(2, "isColumnNullable(): Completed");
        // syscolumns.isnullable is 1 for a nullable column.
        return executor.getInt(query) != 0;
    }

    /**
     * Drops all foreign keys that reference this table. Returns a list with all the dropped keys
     * @param tableName The name of the referenced table
     * @return a list with all the dropped keys
     * @throws SQLException
     */
    public String[] dropForeignKeysToTable(String tableName) throws SQLException {
        dLog.prn(2, "dropForeignKeysToTable(): Started");
        // Find out all FK references to this table
        String query = "SELECT name FROM sysobjects WHERE id IN (SELECT CONSTid FROM SYSFOREIGNKEYS WHERE " +
                "RKEYid = (SELECT id FROM sysobjects WHERE name = '" + tableName + "' AND type = 'U'))";
        String[] keysToDelete = executor.getStrings(query);

        // Drop these constraints
        String originTable = null;
        for (int i = 0; i < keysToDelete.length; i++) {
                // Query to get the origin table name
            query = "SELECT name FROM sysobjects WHERE id = " +
                    "(SELECT PARENT_OBJ FROM sysobjects WHERE name = '" + keysToDelete[i] + "')";
            // Each key must be dropped from the table that owns it, which is its parent_obj, not
            // from tableName.
            originTable = executor.getString(query);

            query = "ALTER TABLE " + originTable + " DROP " + keysToDelete[i];
            executor.exQuery(query);
        }

        dLog.prn(2, "dropForeignKeysToTable(): Completed");
        // The names are returned so the caller can recreate the keys after changing the referenced
        // table.
        return keysToDelete;
    }

    /**
     * Drops a table from the schema.
     *
     * @param tableToDelete
     */
    public void dropTable(String tableToDelete) throws SQLException {
        dLog.prn(2, "dropTable(): Started");
        String query = "DROP TABLE " + tableToDelete;

        executor.exQuery(query);
        dLog.prn(2, "dropTable(): Completed");
    }

    /**
     * Compares the base type of a column in the current schema with the base type
     * in the desired schema.
     *
     * @param tableName The tablename for the column to be checked
     * @param column The Column to be checked
     *
     * @return true if the datatypes are equal
     *         false otherwise
     */
    public boolean areBaseTypesEqual(String tableName, Column column) throws SQLException {
        dLog.prn(2, "areBaseTypesEqual(): Started");
        String desiredDataType = (String)typeMapping.get(column.getDataType());

        // Get rid of the length (e.g. "varchar(30)"
        int pos = desiredDataType.indexOf("(");
        if (pos != -1) {
          desiredDataType = desiredDataType.substring(0, pos);
        }

        String query = "SELECT COUNT(*) FROM systypes A WHERE xtype = (SELECT B.xtype FROM syscolumns B, sysobjects C " +
          "WHERE B.name = '" + column.getName() +
          "' AND B.id = C.id AND C.name = '" + tableName + "' AND C.type = 'U') AND " +
          "A.name = '" + desiredDataType + "'";

        dLog.prn(2, "areBaseTypesEqual(): Completed");
        return (executor.getInt(query) > 0);
    }

    /**
     * Returns the constraintname describing the primary key towards the <code>column</code>
     * in the table <code>tableName</code>
     * @param tableName The tablename
     * @param column The Column for which we have to get the constraint name
     *
     * @return The constraint name
     */
    public String getPKConstraintNameForColumn(String tableName, Column column) throws SQLException
    {
      return executor.getPKForTableColumn(tableName, column.getName(), null);
    }

    /**
     * Drops a PK constraint called <code>constraintName</code> from the table
     * specified by <code>tableName</code>
     *
     * @param tableName The tablename
     * @param constraintName The constraint name
     */
    public void deletePKConstraint(String tableName, String constraintName) throws SQLException
    {
        dLog.prn(2, "deletePKConstraint(): Started");
        String query = "ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraintName;

        executor.exQuery(query);
        dLog.prn(2, "deletePKConstraint(): Completed");
    }

    /**
     * Creates a primary key contraint for the table <code>table</code>
     * @param table The Table
     * @param pkName The name of the primary key constraint
     */
    public void createPKForTable(Table table, String pkName) throws SQLException
    {
        dLog.prn(2, "createPKForTable(): Started");
        String query = "ALTER TABLE " + table.getName() + " ADD CONSTRAINT " +
          pkName + " PRIMARY KEY (" + table.getPKColumns() + ")";

        executor.exQuery(query);
        dLog.prn(2, "createPKForTable(): Completed");
    }

    /**
     * Drops all indexes for table specified by <code>table</code>
     * @param table The Table
     */
    public void dropIndexesForTable(Table table) throws SQLException
    {
        dLog.prn(2, "dropIndexesForTable(): Started");

        // Get all indexes for the table
        String[] indexNames = executor.getIndexesForTable(table.getName(), null);

        // No indexes -> return
        if (indexNames == null || indexNames.length <= 0) {
                dLog.prn(2, "dropIndexesForTable(): Completed");
          return;
        }

        String query = "DROP INDEX ";
        // This builds one statement in the table.index form, e.g. "DROP INDEX T.i1, T.i2".
        for (int i = 0; i < indexNames.length; i++) {
          query += table.getName() + "." + indexNames[i];

          if (i < indexNames.length-1) {
            query += ", ";
          }
        }

        executor.exQuery(query);
        dLog.prn(2, "dropIndexesForTable(): Completed");
    }

    /**
     * Drops all foreign keys for table specified by <code>table</code>
     * @param table
     */
    public void dropForeignKeysForTable(Table table) throws SQLException
    {
        dLog.prn(2, "dropForeignKeysForTable(): Started");

        // parent_obj = table id with type 'F' selects the foreign keys defined on this table
        // itself.
        String query = "SELECT B.name FROM sysobjects A, sysobjects B WHERE A.id = B.parent_obj AND " +
                       "B.type='F' AND A.name = '" + table.getName() +
                       "' AND " + " A.type='U'";

        String[] fkNames = executor.getStrings(query);
        for (int i = 0; i < fkNames.length; i++) {
          query = "ALTER TABLE " + table.getName() +
            " DROP " + fkNames[i];

          executor.exQuery(query);
        }
        dLog.prn(2, "dropForeignKeysForTable(): Completed");
    }

    /**
     * Drops all views from the database.
     * @throws SQLException
     */
    public void dropAllViews() throws SQLException {
        dLog.prn(2, "dropAllViews(): Started");
        String query = null;
        query = "SELECT name FROM sysobjects WHERE type = 'V' AND status >= 0";

        String[] result = executor.getStrings(query);
        for (int i = 0; i < result.length; i++) {
            query = "DROP VIEW " + result[i];
            cLog.deletedObject("view",result[i]);
            executor.exQuery(query);
        }
        dLog.prn(2, "dropAllViews(): Completed");
    }

    public void dropView(String viewName) throws SQLException {
        dLog.prn(2, "dropView(): Started");
        // look up the stored spelling of the view name, ignoring case
        String sql = "SELECT name FROM sysobjects WHERE type = 'V'" +
                        " AND  status >= 0 ";
        String[] views = executor.getStrings(sql);
        // Matching ignores case and adopts the stored spelling. If several views differ only in
        // case, the first one returned wins.
        for(int i=0; i < views.length; i++) {
            if (viewName.equalsIgnoreCase(views[i])) {
                viewName = views[i];
                break;
            }
        }
        String query = "SELECT count(*) FROM sysobjects WHERE type = 'V'" +
                " AND  status >= 0 AND name = '" + viewName + "'";
        int count = executor.getCount(query);
        // A view that does not exist is silently skipped.
        if(count > 0) {
            query = "DROP VIEW " + viewName;
            executor.exQuery(query);
        }
        dLog.prn(2, "dropView(): Completed");
    }

    /**
     * Creates an outsourcing table
     * @param table The table to create the outsourcing table from. Use the metadata from this table
     * @param tempTableName The name of the outsourcing table
     */
    public void createOutsourcingTable(Table table, String tempTableName) throws SQLException {
        dLog.prn(2, "createOutsourcingTable(): Started");
        // get the columns
        Column[] columns = table.getColumns();

        // now create a CREATE TABLE statement with the columns
        String query = "CREATE TABLE " + tempTableName + " (";
        for(int i=0; i < table.getColumnCount(); i++) {
            // Logical type names are used as they stand, without typeMapping, so they must already
            // exist as user data types. Every column is NULL so that rows whose values are NULL
            // can be stored, and no primary key is created.
            query+= columns[i].getName() + " " + columns[i].getDataType() + " NULL";
            if(i < table.getColumnCount()-1) query+= ", ";
        }
        query+= ")";

        // create the table
        executor.exQuery(query);
        dLog.prn(2, "createOutsourcingTable(): Completed");
    }

    /**
     * Copies all entries from <code>table</code> where the column <code>column</code> contains
     * NULL entries into the table specified by <code>outTableName</code>
     * @param table
     * @param column
     * @param outTableName
     */
    public void moveNullEntriesFromTable(Table table, Column column, String outTableName) throws SQLException{
        dLog.prn(2, "moveNullEntriesFromTable(): Started");

        // INSERT INTO outTableName (col1, col2) SELECT col1, col2 FROM table WHERE column IS NULL
        StringBuffer stringBuf = new StringBuffer();
        // outTableName must have every column of table, for example one made by
        // createOutsourcingTable. Both column lists below are written in the same order, so values
        // land in matching columns.
        stringBuf.append("INSERT INTO ").append(outTableName).append(" (");

        // All columns
        for(int i=0; i < table.getColumnCount(); i++) {
            stringBuf.append(table.getColumns()[i].getName());
            if(i < table.getColumnCount()-1) stringBuf.append(", ");
        }

        // then produce the actual query
        stringBuf.append(") SELECT ");

        // ALL colums again
        for(int i=0; i < table.getColumnCount(); i++) {
            stringBuf.append(table.getColumns()[i].getName());
            if(i < table.getColumnCount()-1) stringBuf.append(", ");
        }
        stringBuf.append(" FROM ").append(table.getName()).append(" WHERE ").append(column.getName());
        stringBuf.append(" IS NULL");

        String query = stringBuf.toString();
        executor.exQuery(query);

        // and now delete all the entries
        query = "DELETE FROM " + table.getName() + " WHERE " + column.getName() + " IS NULL";
        executor.exQuery(query);

        dLog.prn(2, "moveNullEntriesFromTable(): Completed");
    }

    /**
     * Inserts the number <code>column.getDefaultValue()</code> into all fields of the column <code>column</code>
     * where the value is NULL
     * @param table
     * @param column
     */
    public void insertDefaultNumberIntoColumn(Table table, Column column) throws SQLException {
        dLog.prn(2, "insertDefaultNumberIntoColumn(): Started");
        StringBuffer stringBuf = new StringBuffer();

        // UPDATE table SET column=defaultValue WHERE column IS NULL
        stringBuf.append("UPDATE ").append(table.getName()).append(" SET ");
        stringBuf.append(column.getName()).append("=");
        // The default is written unquoted, so it must be a numeric literal.
        stringBuf.append(column.getDefaultValue()).append(" WHERE ");
        stringBuf.append(column.getName()).append(" IS NULL");

        executor.exQuery(stringBuf.toString());
        dLog.prn(2, "insertDefaultNumberIntoColumn(): Completed");
    }

    /**
     * Inserts the String <code>column.getDefaultValue()</code> into all fields of the column <code>column</code>
     * where the value is NULL
     * @param table
     * @param column
     */
    public void insertDefaultStringIntoColumn(Table table, Column column) throws SQLException {
        dLog.prn(2, "insertDefaultStringIntoColumn(): Started");
        StringBuffer stringBuf = new StringBuffer();

        // UPDATE table SET column='defaultValue' WHERE column IS NULL
        stringBuf.append("UPDATE ").append(table.getName()).append(" SET ");
        stringBuf.append(column.getName()).append("='");
        // The default is written between single quotes as a string literal.
        stringBuf.append(column.getDefaultValue()).append("' WHERE ");
        stringBuf.append(column.getName()).append(" IS NULL");

        executor.exQuery(stringBuf.toString());

        dLog.prn(2, "insertDefaultStringIntoColumn(): Completed");
    }

    /**
     * Inserts the date 1970-01-01 00:00:00 into all fields of the column <code>column</code>
     * where the value is NULL
     * @param table
     * @param column
     */
    public void insertDefaultDateIntoColumn(Table table, Column column) throws SQLException {
        dLog.prn(2, "insertDefaultDateIntoColumn(): Started");
        StringBuffer stringBuf = new StringBuffer();

        // UPDATE table SET column=<1970-01-01> WHERE column IS NULL
        stringBuf.append("UPDATE ").append(table.getName()).append(" SET ");
        stringBuf.append(column.getName()).append("=");
        // The fixed value is used whatever column.getDefaultValue() holds.
        stringBuf.append("CAST ('1970-01-01 00:00:00:000' AS datetime) WHERE ");
        stringBuf.append(column.getName()).append(" IS NULL");

        executor.exQuery(stringBuf.toString());
        dLog.prn(2, "insertDefaultDateIntoColumn(): Completed");
    }

    /**
     * Creates a foreign key contraint for reference <code>key</code>
     * @param key The ForeignKey
     */
    public void createForeignKey(ForeignKey key) throws SQLException
    {
        dLog.prn(2, "createForeignKey(): Started");
        StringBuffer stringBuf = new StringBuffer();

        stringBuf.append("ALTER TABLE ").append(key.getSourceTableName());
        stringBuf.append(" ADD CONSTRAINT ").append(key.getName());
        stringBuf.append(" FOREIGN KEY (").append(key.getSourceColumnName());
        stringBuf.append(" ) REFERENCES ").append(key.getTargetTableName());
        stringBuf.append("(").append(key.getTargetColumnName()).append(")");

        // append CASCADE if set
        if (key.isOnDeleteCascade())
            stringBuf.append(" ON DELETE CASCADE");
        else
            stringBuf.append(" ON DELETE NO ACTION");

        executor.exQuery(stringBuf.toString());
        dLog.prn(2, "createForeignKey(): Completed");
    }

    /**
     * Copies all orphan entries from the source table of the key <code>key</code> into the table
     * named after that source table plus <code>tableNameSuffix</code>, using the columns of
     * <code>table</code>, and then deletes the orphan entries from the source table.
     *
     * @param key The ForeignKey
     * @param table The Table
     * @param tableNameSuffix The Table name suffix
     */
    public void moveOrphanEntries(ForeignKey key, Table table, String tableNameSuffix) throws SQLException {
        dLog.prn(2, "moveOrphanEntries(): Started");
        StringBuffer stringBuf = new StringBuffer();

        // Copy entries
        stringBuf.append("INSERT INTO ").append(key.getSourceTableName());
        stringBuf.append(tableNameSuffix).append(" (");

        // Insert all columns
        for(int i=0; i < table.getColumnCount(); i++) {
            stringBuf.append(table.getColumns()[i].getName());
            if(i < table.getColumnCount()-1) stringBuf.append(", ");
        }

        stringBuf.append(") (SELECT ");

        // Insert all columns from main table
        for(int i=0; i < table.getColumnCount(); i++) {
            stringBuf.append("a.").append(table.getColumns()[i].getName());
            if(i < table.getColumnCount()-1) stringBuf.append(", ");
        }

        stringBuf.append(" FROM ").append(key.getSourceTableName()).append(" a WHERE a.");
        stringBuf.append(key.getSourceColumnName()).append(" NOT IN (SELECT b.");
        stringBuf.append(key.getTargetColumnName()).append(" FROM ");
        stringBuf.append(key.getTargetTableName()).append(" b ))");

        executor.exQuery(stringBuf.toString());

        // Delete entries
        StringBuffer stringBuf2 = new StringBuffer();
        // This uses the same NOT IN test as the copy above, so exactly the copied rows are
        // removed. Keep both in step with getOrphanEntryCount.
        stringBuf2.append("DELETE FROM ").append(key.getSourceTableName());
        stringBuf2.append(" WHERE ").append(key.getSourceColumnName());
        stringBuf2.append(" NOT IN (SELECT b.").append(key.getTargetColumnName());
        stringBuf2.append(" FROM ").append(key.getTargetTableName()).append(" b )");


        System.out.println(stringBuf2.toString());
        executor.exQuery(stringBuf2.toString());
        dLog.prn(2, "moveOrphanEntries(): Completed");
    }

    /**
     * Checks how many orphan entries do exist for the foreign key
     * <code>key</code>
     *
     * @param key The ForeignKey
     * @return The number of orphan entries
     */
    public int getOrphanEntryCount(ForeignKey key) throws SQLException
    {
        dLog.prn(2, "getOrphanEntryCount(): Started");
        int count = 0;
        StringBuffer stringBuf = new StringBuffer();
        // The count uses the same predicate as moveOrphanEntries, so it equals the number of rows
        // that method would move.
        stringBuf.append("SELECT COUNT(*) FROM ").append(key.getSourceTableName());
        stringBuf.append(" a WHERE a.").append(key.getSourceColumnName());
        stringBuf.append(" NOT IN (SELECT b.").append(key.getTargetColumnName());
        stringBuf.append(" FROM ").append(key.getTargetTableName());
        stringBuf.append(" b )");

        count = executor.getInt(stringBuf.toString());
        dLog.prn(2, "getOrphanEntryCount(): Completed");
        return count;
    }

    /**
     * Creates index<br>
     * @param index
     * @throws SQLException
     */
    public void createIndex(Index index) throws SQLException {
        dLog.prn(2, "createIndex(): Started");

        // check if index is required
        if(!Util.indexIsRequiredForDbs(index, this)) {
            dLog.prn(2, "createIndex(): Completed");
            return;
        }

        StringBuffer stringBuf = new StringBuffer();

        stringBuf.append("CREATE INDEX ").append(index.getName());
        stringBuf.append(" ON ").append(index.getTableName());
        stringBuf.append(" (").append(index.getColumns()).append(")");
        executor.exQuery(stringBuf.toString());
        dLog.prn(2, "createIndex(): Completed");
    }

    /**
     * Creates index; the temp table flag is not used<br>
     * @param index
     * @throws SQLException
     */
    public void createIndex(Index index, boolean createForTempTable) throws SQLException {
        dLog.prn(2, "createIndex(): Started");
        // The createForTempTable flag has no effect here.
        createIndex(index);
        dLog.prn(2, "createIndex(): Completed");
    }

    /**
     * Creates the table specified by <code>table</code> including its primary key
     * @param table The Table
     *
     */
    public void createTable(Table table) throws SQLException {
        dLog.prn(2, "createTable(): Started");
        StringBuffer sb = new StringBuffer();

        // CREATE TABLE tabName(col1 type etc)
        sb.append("CREATE TABLE ").append(table.getName()).append(" (");
        for(int i=0; i < table.getColumnCount(); i++) {

            sb.append(table.getColumns()[i].getName()).append(" ");
            sb.append(typeMapping.get(table.getColumns()[i].getDataType())).append(" ");
            // if column sequenceId without special type, add identity
            if (table.getColumns()[i].getDataType().equals("sequenceId")) {
                sb.append ("IDENTITY(1,1) ");
            }

	     // Check default value for the column and add it if necessary
            String defaultValue = getColumnDefaultValue(table.getName(), table.getColumns()[i].getName());
            if (defaultValue != null) {
                sb.append ("DEFAULT " + defaultValue + " ");
            }

            if(table.getColumns()[i].isNullable()) {
                sb.append("NULL");
            } else {
                sb.append("NOT NULL");
            }

            if(i < table.getColumnCount()-1)
                sb.append(", ");
        }

        // Add PK
        sb.append(" PRIMARY KEY (").append(table.getPKColumns()).append("))");
        executor.exQuery(sb.toString());
        dLog.prn(2, "createTable(): Completed");
    }

    /**
     * Does nothing for MS SQL Server.
     * @param desiredTables The tables to be upgraded, incl the current field definitions
     */
    public void moveAllTableContent(Table[] desiredTables) throws SQLException{
        // Nothing to do for MS SQL Server.
    }

    /**
     * Deletes all obsolete data types...
     */
    public void deleteObsoleteDataTypes() throws SQLException {
        dLog.prn(2, "deleteObsoleteDataTypes(): Started");
        StringBuffer sb = new StringBuffer();

        int count = 0;
        // The buffer is cleared after each query and after each drop. Otherwise the next statement
        // would be appended to the previous one.
        for(int i=0; i < obsoleteDataTypes.length; i++) {
            sb.append("SELECT COUNT(*) FROM systypes WHERE name = '");
            sb.append(obsoleteDataTypes[i]).append("'");
            count = executor.getInt(sb.toString());
            sb.setLength(0);

            if(count > 0) {
                sb.append("sp_droptype '").append(obsoleteDataTypes[i]).append("'");
                // sp_droptype fails while any column still uses the type. That failure is recorded
                // as a warning and the loop moves on to the remaining types.
                try {
                    executor.exQuery(sb.toString());
                    cLog.deletedObject("data type", obsoleteDataTypes[i]);
                } catch (SQLException e) {
                    cLog.logWarning("The data type " + obsoleteDataTypes[i] + " could " +
                            "not be deleted, because it is still in use !");
                }
                sb.setLength(0);
            }
        }
        dLog.prn(2, "deleteObsoleteDataTypes(): Completed");
    }

    /**
     * Deletes all existing procedures from the database.
     */
    public void dropAllProcedures() throws SQLException {
        dLog.prn(2, "dropAllProcedures(): Started");
        StringBuffer sb = new StringBuffer();

        // First read all procedures
        String query = "SELECT name FROM sysobjects WHERE type = 'P' AND status >= 0";
        String[] procedures = executor.getStrings(query);
        // All procedures are dropped in one "DROP PROCEDURE p1, p2" statement. When there are
        // none, nothing is sent.
        if(procedures.length > 0) {
            sb.append("DROP PROCEDURE ");
            for(int i=0; i < procedures.length; i++) {
                sb.append(procedures[i]);
                if(i < procedures.length -1) sb.append(", ");
                cLog.deletedObject("procedure", procedures[i]);
            }
            executor.exQuery(sb.toString());
        }
        dLog.prn(2, "dropAllProcedures(): Completed");
    }

    /**
     * Creates and installs all necessary procedures in the database.
     */
    public void createAllProcedures() throws SQLException {
        // Each CREATE PROCEDURE below fails if a procedure with that name already exists. The
        // parameter types udtId, udtType, udtDate and udtLabel must already exist as data types
        // before these statements run. The change log records each procedure before its statement
        // executes.
        dLog.prn(2, "createAllProcedures(): Started");

        // CreateWorkItems walks its two comma lists in step. The n-th entry of @p_workItemId goes
        // into the same row as the n-th entry of @p_responsibles, so both lists must hold the same
        // number of entries. Only the commas in @p_responsibles control the loop. Each entry
        // starts two characters after the previous comma (or at position 2 at the start) and ends
        // just before the next comma, so exactly one character in front of every entry is skipped.
        // Example with @p_responsibles ' u1, u2': the first comma is at 4, so the first entry is
        // SUBSTRING(s, 2, 4-0-2) = 'u1'. There is no later comma and 4 < LEN 7, so the tail
        // SUBSTRING(s, 6, 7) = 'u2' is inserted. A comma in the last position adds no empty row,
        // because then @startIndex equals @len. The rows are inserted with VALUES and no column
        // list, so WorkItem's columns must stay in the order of the eleven values.
        String createProcedureStatement = "" +
          "CREATE PROCEDURE CreateWorkItems(@p_workItemId nvarchar(1000), @p_activityInstanceId udtId, " +
          "@p_responsibles nvarchar(1000), @p_state udtType, @p_createdTime udtDate, @p_priority udtType, " +
          "@p_label udtLabel, @p_processInstanceId udtId, @p_choice udtLabel," +
          "@p_responsibleUser nvarchar(1000), @p_applicationContainerId udtType) AS BEGIN " +
          "DECLARE @wi_lastIndex int, @wi_startIndex int, @wi_endIndex int, @wi_len int " +
          "SELECT @wi_lastIndex = 0, @wi_startIndex = 1, @wi_endIndex = 0 " +
          "SELECT @wi_startIndex = CHARINDEX(',', @p_workItemId, @wi_startIndex) " +
          "SELECT @wi_len = LEN(@p_workItemId) " +
          "DECLARE @lastIndex int, @startIndex int, @endIndex int, @len int " +
          "SELECT @lastIndex = 0, @startIndex = 1, @endIndex = 0 " +
          "SELECT @startIndex = CHARINDEX(',', @p_responsibles, @startIndex) " +
          "SELECT @len = LEN(@p_responsibles) " +
          "IF (@startIndex = 0) " +
          "BEGIN " +
          "  INSERT INTO WorkItem values " +
          "(SUBSTRING(@p_workItemId, @wi_startIndex+2, @wi_len), @p_activityInstanceId, " +
          "SUBSTRING(@p_responsibles, @startIndex+2, @len), @p_state, @p_createdTime, @p_priority, " +
          "@p_label, @p_processInstanceId, @p_choice,@p_responsibleUser,@p_applicationContainerId); " +
          "END ELSE BEGIN WHILE (@startIndex > 0) " +
          "BEGIN SELECT @wi_endIndex = CHARINDEX(',', @p_workItemId, @wi_startIndex+1) " +
          "SELECT @endIndex = CHARINDEX(',', @p_responsibles, @startIndex+1) " +
          "INSERT INTO WorkItem values (SUBSTRING(@p_workItemId, @wi_lastIndex+2, " +
          "(@wi_startIndex - @wi_lastIndex-2)),  @p_activityInstanceId, SUBSTRING(@p_responsibles, " +
          "@lastIndex+2, (@startIndex - @lastIndex-2)), @p_state, @p_createdTime, @p_priority, @p_label," +
          " @p_processInstanceId, @p_choice,@p_responsibleUser,@p_applicationContainerId); " +
          "SELECT @wi_lastIndex = @wi_startIndex " +
          "SELECT @lastIndex = @startIndex " +
          "IF (@endIndex > 0) " +
          "BEGIN " +
          "SELECT @wi_startIndex = @wi_endIndex " +
          "SELECT @wi_endIndex = 0 " +
          "SELECT @startIndex = @endIndex " +
          "SELECT @endIndex = 0 " +
          "END ELSE " +
          "BEGIN IF (@startIndex < @len) " +
          "BEGIN INSERT INTO WorkItem values (SUBSTRING(@p_workItemId, @wi_startIndex+2, @wi_len), " +
          "@p_activityInstanceId, SUBSTRING(@p_responsibles, @startIndex+2, @len), @p_state, @p_createdTime, " +
          "@p_priority, @p_label, @p_processInstanceId, @p_choice,@p_responsibleUser,@p_applicationContainerId) END " +
          "SELECT @startIndex = 0 " +
          "END " +
          "END " +
          "END " +
          "END";
        cLog.createdObject("procedure", "CreateWorkItems");
        executor.exQuery(createProcedureStatement);

        // CreateProcessOwners splits @p_owners with the same rule and writes one
        // ProcessInstanceOwner row per entry. By position, the owner comes first and the process
        // instance id second. ' o1, o2' gives the rows 'o1' and 'o2'. With no comma, the whole
        // string minus its first character becomes a single row.
        createProcedureStatement = "" +
          "CREATE PROCEDURE CreateProcessOwners(@p_processInstanceId udtId, @p_owners nvarchar(1000)) AS BEGIN " +
          "DECLARE @lastIndex int, @startIndex int, @endIndex int, @len int " +
          "SELECT @lastIndex = 0, @startIndex = 1, @endIndex = 0 " +
          "SELECT @startIndex = CHARINDEX(',', @p_owners, @startIndex) " +
          "SELECT @len = LEN(@p_owners) " +
          "     " +
          "IF (@startIndex = 0) " +
          "BEGIN  " +
          "INSERT INTO ProcessInstanceOwner  " +
          "values (SUBSTRING(@p_owners, @startIndex+2, @len), @p_processInstanceId) " +
          "END ELSE BEGIN WHILE (@startIndex > 0) " +
          "BEGIN SELECT @endIndex = CHARINDEX(',', @p_owners, @startIndex+1) " +
          "INSERT INTO ProcessInstanceOwner values (SUBSTRING(@p_owners," +
          " @lastIndex+2, (@startIndex - @lastIndex-2)), @p_processInstanceId) " +
          "SELECT @lastIndex = @startIndex " +
          "IF (@endIndex > 0) BEGIN " +
          "SELECT @startIndex = @endIndex " +
          "SELECT @endIndex = 0 " +
          "END ELSE " +
          "BEGIN IF (@startIndex < @len) BEGIN INSERT INTO ProcessInstanceOwner " +
          "values (SUBSTRING(@p_owners, @startIndex+2, @len), @p_processInstanceId) END " +
          "SELECT @startIndex = 0 " +
          "END " +
          "END " +
          "END " +
          "END " +
          "";
        cLog.createdObject("procedure", "CreateProcessOwners");
        executor.exQuery(createProcedureStatement);

        // Get the date for DB without changing anything
        createProcedureStatement = "" +
          "CREATE PROCEDURE getDBDate (@KEY varchar(40) OUTPUT) AS BEGIN " +
          "SELECT @KEY = char(39) + CONVERT(varchar, CONVERT (datetime, @KEY, 121), 121) + " +
          "char(39)  END " +
          "";
        // getDBDate parses @KEY as a datetime, prints it back in style 121 (yyyy-mm-dd
        // hh:mi:ss.mmm) and wraps it in char(39) single quotes, so the caller gets a quoted
        // literal back. Text that is not a valid datetime makes the CONVERT fail.
        cLog.createdObject("procedure", "getDBDate");
        executor.exQuery(createProcedureStatement);

        createProcedureStatement = "" +
          "CREATE PROCEDURE getMaxId(@objectType udtLabel, @howMany smallint = 1) " +
          "AS BEGIN " +
          "DECLARE @maxId int " +
          "DECLARE @nextId int " +
          "DECLARE @rowcount int " +
          "DECLARE @errstr varchar(255) " +
          "BEGIN TRAN " +
          "UPDATE MaxId SET nextId = nextId + @howMany " +
          "WHERE objectType = @objectType " +
          "SELECT @rowcount = @@rowcount " +
          "IF (@rowcount = 0) BEGIN " +
          "SELECT @errstr = 'objectType [' + @objectType + '] not in MaxId table' " +
          "RAISERROR (@errstr, 1,1) " +
          "ROLLBACK TRAN " +
          "return " +
          "END " +
          "SELECT @nextId = nextId FROM MaxId " +
          "WHERE objectType = @objectType " +
          "SELECT @maxId = @nextId - @howMany " +
          "SELECT @maxId    " +
          " COMMIT TRAN END " +
          "";
          // getMaxId reserves @howMany consecutive ids and returns the first of them. Example:
          // nextId 100 and @howMany 5 make nextId 105 and return 100, so the caller owns ids 100
          // to 104. The UPDATE runs first inside the transaction. Its row lock is held until
          // COMMIT, so concurrent callers cannot get overlapping ranges. An objectType missing
          // from MaxId raises a severity 1 message, which is informational; the transaction is
          // rolled back and no id is returned.
          cLog.createdObject("procedure", "getMaxId");
          executor.exQuery(createProcedureStatement);
        dLog.prn(2, "createAllProcedures(): Completed");
    }

    /**
     * Does nothing for MS SQL Server.
     * @param desiredTables The tables to be upgraded, incl the current field definitions
     */
    public void createTemporaryTables(Table[] desiredTables) throws SQLException{
        // Nothing to do for MS SQL Server.
    }

    /**
     * Creates a table which is used for checking whether the schema matches another schema.
     */
    public void createCheckTable(Table checkTable) throws SQLException {
        dLog.prn(2, "createCheckTable(): Started");
        StringBuffer sb = new StringBuffer();

        // CREATE TABLE tabName(col1 type etc)
        sb.append("CREATE TABLE ").append(checkTable.getName()).append(" (");
        for(int i=0; i < checkTable.getColumnCount(); i++) {
            sb.append(checkTable.getColumns()[i].getName()).append(" ");
            // Unlike createTable, this adds no IDENTITY and no defaults. Only types, nullability
            // and the primary key are compared.
            sb.append(typeMapping.get(checkTable.getColumns()[i].getDataType())).append(" ");
            if(checkTable.getColumns()[i].isNullable()) {
                sb.append("NULL");
            } else {
                sb.append("NOT NULL");
            }

            if(i < checkTable.getColumnCount()-1) sb.append(", ");
        }
        // Add PK
        sb.append(" PRIMARY KEY (").append(checkTable.getPKColumns()).append("))");
        executor.exQuery(sb.toString());
        dLog.prn(2, "createCheckTable(): Completed");
    }

    // Getter routines...
    public String getDataType(Column column) {
        return column.getDataType();
    }

    /**
     * Which database does this action handler support?
     * @return the supported database type
     */
    public DatabaseType getSupportedDatabase() {
        return DatabaseType.MSSQL;
    }

    /**
     * Drops columns from the table specified by <code>table</code>
     *
     * @param table The table
     * @param columnNames The column names to drop
     * @param affectingIndexes The indexes affected by this drop
     * @param affectingKeys The Foreign keys affected by this drop
     */
    public void dropColumnsForTable(Table table, String[] columnNames, Index[] affectingIndexes, ForeignKey[] affectingKeys) throws SQLException {
        dLog.prn(2, "dropColumnsForTable(): Started");
        StringBuffer query = new StringBuffer("ALTER TABLE ");

        // The affected indexes and keys are not handled here.
        query.append(table.getName()).append(" DROP COLUMN ");
        // All columns go into one statement, e.g. "ALTER TABLE T DROP COLUMN c1, c2".
        for(int i=0; i < columnNames.length; i++) {
            if(i > 0) query.append(", ");
            query.append(columnNames[i]);
        }
        executor.exQuery(query.toString());
        dLog.prn(2, "dropColumnsForTable(): Completed");
    }

    /**
     * Sets the column to NOT NULL
     * @param tableName
     * @param column
     * @param nullable
     */
    public void createNotNullConstraint(String tableName, Column column, boolean nullable) throws SQLException
    {
        dLog.prn(2, "createNotNullConstraint(): Started");
        // ALTER COLUMN must repeat the column type. It fails while the column still holds NULLs.
        String sql = "ALTER TABLE "+tableName + " "
                      +"ALTER COLUMN" + " "
                      +column.getName() + " " + typeMapping.get(column.getDataType())
                      + " NOT NULL";
        executor.exQuery(sql);
        dLog.prn(2, "createNotNullConstraint(): Completed");
    }

    /**
     * Deletes all entries from the given table
     * @param tableName
     * @throws SQLException
     */
    public void deleteFromTable(String tableName) throws SQLException {
        dLog.prn(2, "deleteFromTable(): Started");
        String sql = "DELETE FROM "+ tableName;
        executor.exQuery(sql);
        dLog.prn(2, "deleteFromTable(): Completed");
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belnonex.iflow.dbadapter.impl.upgrade.DbActionHandler#supplementAnalyticsEventMsgItem()
     */
    public void supplementAnalyticsEventMsgItem() throws SQLException {
        dLog.prn(2, "supplementAnalyticsEventMsgItem(): Started");
        dLog.prn(2, "supplementAnalyticsEventMsgItem(): Completed");
    }


}
