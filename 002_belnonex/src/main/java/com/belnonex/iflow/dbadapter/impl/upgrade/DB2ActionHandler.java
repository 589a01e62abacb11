/*
 * Carries out the DB2-specific steps of a schema upgrade by building SQL text and sending it
 * through the inherited executor. Along the way it records created, copied, renamed and deleted
 * objects in the inherited change log. initialize must run first: it fills a shared static map
 * from the handler's abstract type names to DB2 column types, read from a properties resource, and
 * the methods that emit column types read that map. Existence, nullability and type checks query
 * the DB2 SYSCAT catalog views, filtered by the schema taken from the upper-cased database user.
 * Structural rewrites go through copy tables named with a _TMP suffix: create the copy, insert the
 * rows, drop the original, then rename the copy back.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Handler used for DatabaseType.DB2. Most methods concatenate identifiers and values straight into
 * SQL strings and hand them to executor. Catalog lookups compare against upper-cased names because
 * DB2 stores unquoted identifiers in upper case.
 */
public class DB2ActionHandler extends DbActionHandler {

    private static DebugLog dLog = new DebugLog("DB2ActionHandler");
    /**
     * Never assigned anywhere else in this class, so areDataTypesSupported always reports false
     * for DB2.
     */
    private static boolean dataTypesSupported = false;

    /**
     * Has no leading slash, so getResourceAsStream resolves it relative to this class's package.
     */
    private static String propFileName = "data/DB2.properties";
    /**
     * Static and therefore shared by every instance. Keys are the names from allNewDataTypes as
     * given, and values are upper-cased DB2 types. It is filled only by initialize and read
     * without checks, so initialize must have run before any DDL is built.
     */
    private static TreeMap typeMapping = new TreeMap();
    /**
     * Appended to a table name to name its copy table, e.g. ProcessDataSet becomes
     * ProcessDataSet_TMP. moveNullEntriesFromTable, moveAllTableContent, createIndex,
     * isColumnNullable and createTemporaryTables all rely on this same suffix.
     */
    private static String tempTableNameSuffix = "_TMP";
    /**
     * Used only when the table being created is named ProcessDataSet (any case), in
     * createOutsourcingTable and createCheckTable.
     */
    private static String tableSpaceName = "PROCESSDATATS";

    /**
     * Upper-cased database user. It serves as the schema filter in the catalog queries and as the
     * qualifier in dropTable and dropColumnsForTable.
     */
    private String schemaName = null;


    protected DB2ActionHandler(Connection conn, String dbUser, ChangeLog cLog) {
        super(conn, cLog);
        dLog.prn(2,"DB2ActionHandler(): Inside Constructor");
        // Upper-cased so it matches the schema names DB2 keeps in SYSCAT. A null dbUser throws
        // NullPointerException here.
        schemaName = dbUser.toUpperCase();
    }


    /********************************************
     ***             PUBLIC METHODS           ***
     ********************************************/
    public void initialize() throws Exception {
        dLog.prn(2,"initialize(): Started");
        Properties prop = new Properties();
        String baseType = null;

        // getResourceAsStream returns null when the resource is absent. Properties.load then
        // throws, and the null check in finally avoids a second failure on close.
        InputStream fin = getClass().getResourceAsStream(propFileName);
        try {
            prop.load(fin);
        } finally {
            if(fin != null)
                fin.close();
        }

        // Every name in allNewDataTypes needs a property keyed by its upper-cased form. For
        // example, a name abc is looked up as ABC, and a value varchar(64) is stored under abc as
        // VARCHAR(64). The first missing key aborts with an exception, and entries already put
        // stay in the shared map.
        for(int i=0; i<allNewDataTypes.length; i++) {
            baseType = prop.getProperty(allNewDataTypes[i].toUpperCase());
            if(baseType==null)
                throw new Exception("Entry for property "+allNewDataTypes[i].toUpperCase()+" is missing!");
            else
                typeMapping.put(allNewDataTypes[i], baseType.toUpperCase());
        }
        dLog.prn(2,"initialize(): Completed");
    }


    /**
     * For DBs, which support custom data types...here empty implementation for DB2
     */
    public void initDb(Table [] tables) throws SQLException {}


    public boolean areDataTypesSupported() {
        return dataTypesSupported;
    }


    /**
     * Counts matching rows in SYSCAT.DATATYPES for this schema; any count above zero means the
     * type exists.
     */
    public boolean dataTypeExists(String typeName) throws SQLException {
        dLog.prn(2,"dataTypeExists(): Started");
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(*) FROM SYSCAT.DATATYPES WHERE TYPENAME = '");
        sb.append(typeName.toUpperCase()).append("' AND TYPESCHEMA = '");
        sb.append(schemaName).append("'");
        int count =  executor.getInt(sb.toString());

        dLog.prn(2,"dataTypeExists(): Completed");
        return (count>0);
    }


    /**
     * For DBs, which support custom data types...here empty implementation for DB2
     */
    public void createDataType(String typeName) throws SQLException{}


    /**
     * The name is upper-cased before the lookup, so ProcessDataSet_TMP matches a catalog entry
     * PROCESSDATASET_TMP. createTemporaryTables uses this to skip copies that already exist.
     */
    public boolean doesTableExist(String tableName) throws SQLException {
        dLog.prn(2,"doesTableExist(): Started");
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(*) FROM SYSCAT.TABLES WHERE TABNAME = '");
        sb.append(tableName.toUpperCase()).append("' AND TABSCHEMA = '").append(schemaName);
        sb.append("'");
        int count = executor.getInt(sb.toString());
        dLog.prn(2,"doesTableExist(): Completed");

        return (count>0);
    }


    /**
     * Unlike the table name, columnName is not upper-cased. It only matches if it is passed in the
     * spelling the catalog stores.
     */
    public boolean doesColumnExistForTable(String tableName, String columnName) throws SQLException {
        dLog.prn(2,"doesColumnExistForTable(): Started");
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(*) FROM SYSCAT.COLUMNS WHERE TABNAME = '").append(tableName.toUpperCase());
        sb.append("' AND TABSCHEMA = '").append(schemaName).append("' AND COLNAME = '");
        sb.append(columnName).append("'");
        int count = executor.getInt(sb.toString());
        dLog.prn(2,"doesColumnExistForTable(): Completed");
        return (count>0);
    }

    public void addColumnToTable(String tableName, Column columnToAdd) throws SQLException {
        dLog.prn(2,"addColumnToTable(): Started");

        // Nothing is done for ProcessDataSet (any case); the method just returns after logging.
        if(!tableName.equalsIgnoreCase("ProcessDataSet")){
            StringBuffer sb = new StringBuffer();
            sb.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ");
            // The DB2 type comes from the map filled by initialize, keyed by the column's abstract
            // type.
            sb.append(columnToAdd.getName()).append(" ").append(typeMapping.get(columnToAdd.getDataType()));
            sb.append(" ");
            // A nullable column gets no clause and so is created nullable, which is the DB2
            // default.
            if(!columnToAdd.isNullable())
                sb.append("NOT NULL");
            executor.exQuery(sb.toString());
        }

        dLog.prn(2,"addColumnToTable(): Completed");
    }


    /**
     * In DB2, this method can only log a message and return.
     */
    public void upgradeibpmpropertiesTable() throws SQLException {
        dLog.prn(2,"upgradeibpmpropertiesTable(): Started");

        // Only writes a message to the change log; no statement reaches the database.
        cLog.logMessage("No IBPM 10.0 support for DB2. Hence fix in upgrade scripts of DB2 not required");

        dLog.prn(2,"upgradeibpmpropertiesTable(): Completed");
    }

    /**
     * The catalog TYPENAME carries no length, e.g. VARCHAR rather than VARCHAR(255).
     * areBaseTypesEqual therefore cuts the mapped type down before comparing.
     */
    public String getCurrentTypeForColumn(String tableName, Column column) throws SQLException {
        dLog.prn(2,"getCurrentTypeForColumn(): Started");
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT TYPENAME FROM SYSCAT.COLUMNS WHERE TABSCHEMA = '");
        sb.append(schemaName).append("' AND TABNAME = '").append(tableName.toUpperCase());
        sb.append("' AND COLNAME = '").append(column.getName().toUpperCase()).append("'");
        dLog.prn(2,"getCurrentTypeForColumn(): Completed");

        return executor.getString(sb.toString());
    }

    public boolean changeDataTypeForColumn(String tableName, Column column) throws SQLException {
        dLog.prn(2,"changeDataTypeForColumn(): Started");

        // The major version comes from the JDBC metadata of the executor's connection. Below
        // version 9 nothing is executed, and false tells the caller the type was not changed.
        int dbVersion = executor.getConnection().getMetaData().getDatabaseMajorVersion();

        //ALTER COL only from DB version 9 and above supported
        if(dbVersion >= 9) {
        	StringBuffer stmt = new StringBuffer();
        	String targetType = (String)typeMapping.get(column.getDataType());
        	stmt.append("ALTER TABLE ").append(tableName).append(" ALTER COLUMN ");
        	stmt.append(column.getName()).append(" SET DATA TYPE ").append(targetType);
        	executor.exQuery(stmt.toString());
        	// need to REORG
        	stmt.setLength(0);
        	// After ALTER COLUMN ... SET DATA TYPE, DB2 can leave the table in reorg-pending
        	// state. The table is therefore reorganized through SYSPROC.ADMIN_CMD within the same
        	// call.
        	stmt.append("CALL SYSPROC.ADMIN_CMD('REORG TABLE ").append(tableName).append("')");
        	executor.exQuery(stmt.toString());

            dLog.prn(2,"changeDataTypeForColumn(): Completed");
            return true;
        } else {
        	dLog.prn(2,"changeDataTypeForColumn(): Completed");
        	return false;
        }
    }

    /**
     * SYSCAT.COLUMNS.NULLS holds Y for a nullable column. Any other value, compared ignoring case,
     * yields false.
     */
    public boolean isColumnNullable(String tableName, Column column) throws SQLException {
        dLog.prn(2,"isColumnNullable(): Started");
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT NULLS FROM SYSCAT.COLUMNS WHERE TABSCHEMA = '");
        sb.append(schemaName).append("' AND TABNAME = '").append(tableName.toUpperCase());
        // For ProcessDataSet the nullability is read from the _TMP copy table rather than the
        // table itself, so that copy must already exist.
        if(tableName.equalsIgnoreCase("PROCESSDATASET"))
            sb.append(tempTableNameSuffix);
        sb.append("' AND COLNAME = '").append(column.getName().toUpperCase()).append("'");
        String result = executor.getString(sb.toString());
        if(result.equalsIgnoreCase("Y")){
            dLog.prn(2,"isColumnNullable(): Completed");
            return true;
        } else {
            dLog.prn(2,"isColumnNullable(): Completed");
            return false;
        }
    }

    /**
     * Finds every foreign key that references tableName and drops it on the table that owns it. It
     * returns the constraint names, which are an empty array when none reference it.
     */
    public String[] dropForeignKeysToTable(String tableName) throws SQLException {
        dLog.prn(2,"dropForeignKeysToTable(): Started");
        String query = null;
        String originTableName = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT CONSTNAME FROM SYSCAT.REFERENCES WHERE REFTABNAME = '");
        sb.append(tableName.toUpperCase()).append("' AND REFTABSCHEMA = '").append(schemaName);
        sb.append("'");
        String[] constraints = executor.getStrings(sb.toString());

        for(int i=0; i<constraints.length; i++){
            //Find table, which has this CONSTNAME
            query = new StringBuffer().append("SELECT TABNAME FROM SYSCAT.REFERENCES WHERE REFTABNAME = '")
            .append(tableName.toUpperCase()).append("' AND REFTABSCHEMA = '").append(schemaName)
            .append("' AND CONSTNAME = '")
            .append(constraints[i]).append("'").toString();

            // In SYSCAT.REFERENCES, TABNAME is the child table holding the key. The ALTER is
            // therefore issued on that table, not on tableName.
            originTableName = executor.getString(query);
            query = new StringBuffer().append("ALTER TABLE ")
            .append(originTableName).append(" DROP FOREIGN KEY ")
            .append(constraints[i]).toString();
            executor.exQuery(query);
        }
        dLog.prn(2,"dropForeignKeysToTable(): Completed");
        return constraints;
    }

    public void dropTable(String tableName) throws SQLException {
        dLog.prn(2,"dropTable(): Started");
        StringBuffer sb = new StringBuffer();
        // Qualified with the schema, so the table is dropped from the user's schema rather than
        // from the connection's current schema.
        sb.append("DROP TABLE ").append(schemaName).append(".").append(tableName);
        executor.exQuery(sb.toString());
        dLog.prn(2,"dropTable(): Completed");
    }

    public boolean areBaseTypesEqual(String tableName, Column column) throws SQLException{
        dLog.prn(2,"areBaseTypesEqual(): Started");
        String desiredDataType = (String)typeMapping.get(column.getDataType());
        // Strips any length or precision so only base types are compared. For example, a mapped
        // VARCHAR(255) becomes VARCHAR and equals a catalog TYPENAME of VARCHAR.
        int pos = desiredDataType.indexOf("(");
        if(pos != -1)
            desiredDataType = desiredDataType.substring(0, pos);

        String existingDataType = getCurrentTypeForColumn(tableName, column);
        dLog.prn(2,"areBaseTypesEqual(): Completed");
        return desiredDataType.equalsIgnoreCase(existingDataType);
    }

    /**
     * Reads a key-column constraint of the table whose name does not appear among the schema's
     * foreign keys, which leaves its primary or unique key. The single value executor.getString
     * returns is taken as the name.
     */
    public String getPKConstraintNameForColumn(String tableName, Column column) throws SQLException {
        dLog.prn(2,"getPKConstraintNameForColumn(): Started");
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT CONSTNAME FROM SYSCAT.KEYCOLUSE WHERE TABNAME = '");
        sb.append(tableName.toUpperCase()).append("' AND TABSCHEMA = '").append(schemaName);
        sb.append("' AND CONSTNAME NOT IN (SELECT DISTINCT CONSTNAME FROM SYSCAT.REFERENCES");
        sb.append(" WHERE TABSCHEMA = '").append(schemaName).append("')");
        //Application needs to find out the name of the constraint
        String pkName = executor.getString(sb.toString());
        dLog.prn(2,"getPKConstraintNameForColumn(): Completed");
        return pkName;
    }

    public void deletePKConstraint(String tableName, String constraintNameForTable)
            throws SQLException {
        dLog.prn(2,"deletePKConstraint(): Started");
        StringBuffer sb = new StringBuffer();
        // DB2 drops a table's primary key without needing its constraint name.
        sb.append("ALTER TABLE ").append(tableName).append(" DROP PRIMARY KEY");
        executor.exQuery(sb.toString());
        dLog.prn(2,"deletePKConstraint(): Completed");
    }

    public void createPKForTable(Table table, String PKName) throws SQLException {
    //      Not required as such since the create PK statement is always part of create table for DB2
    }

    /**
     * Drops user-created indexes one by one, by the names read from SYSCAT.INDEXES.
     */
    public void dropIndexesForTable(Table table) throws SQLException {
        dLog.prn(2,"dropIndexesForTable(): Started");
        String[] indNames = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT INDNAME FROM SYSCAT.INDEXES WHERE TABNAME = '");
        sb.append(table.getName().toUpperCase()).append("' AND TABSCHEMA = '").append(schemaName);
        // USER_DEFINED = 1 leaves out the indexes DB2 creates itself for primary keys and unique
        // constraints.
        sb.append("' AND USER_DEFINED = 1");
        indNames = executor.getStrings(sb.toString());

        for(int i=0; i<indNames.length; i++){
            // Null names in the result are skipped rather than turned into a DROP INDEX null
            // statement.
            if(indNames[i] != null)
                executor.exQuery(new StringBuffer().append("DROP INDEX ").append(indNames[i]).toString());
        }
        dLog.prn(2,"dropIndexesForTable(): Completed");
    }

    /**
     * Drops the foreign keys this table owns, where it is the child side. dropForeignKeysToTable,
     * in contrast, drops keys that point at a table.
     */
    public void dropForeignKeysForTable(Table table) throws SQLException {
        dLog.prn(2,"dropForeignKeysForTable(): Started");
        String[] fkNames = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT CONSTNAME FROM SYSCAT.REFERENCES WHERE TABNAME = '");
        sb.append(table.getName().toUpperCase()).append("' AND TABSCHEMA = '").append(schemaName);
        sb.append("'");
        fkNames = executor.getStrings(sb.toString());

        for(int i=0; i<fkNames.length; i++){
            sb.setLength(0);
            sb.append("ALTER TABLE ").append(table.getName()).append(" DROP FOREIGN KEY ");
            sb.append(fkNames[i]);
            executor.exQuery(sb.toString());
        }
        dLog.prn(2,"dropForeignKeysForTable(): Completed");
    }

    /**
     * Each view is logged as deleted before its DROP runs, so the change log lists it even if the
     * drop then fails.
     */
    public void dropAllViews() throws SQLException {
        dLog.prn(2,"dropAllViews(): Started");
        StringBuffer sb = new StringBuffer();
        String[] viewNames = null;

        sb.append("SELECT VIEWNAME FROM SYSCAT.VIEWS WHERE VIEWSCHEMA = '");
        sb.append(schemaName).append("'");
        viewNames = executor.getStrings(sb.toString());
        for(int i=0; i<viewNames.length; i++){
            cLog.deletedObject("view", viewNames[i]);
            executor.exQuery(new StringBuffer().append("DROP VIEW ").append(viewNames[i]).toString());
        }
        dLog.prn(2,"dropAllViews(): Completed");
    }

    /**
     * Uses the catalog spelling of the view name when one matches ignoring case. If none matches,
     * the name stays as given.
     */
    public void dropView(String viewName) throws SQLException {
        dLog.prn(2,"dropView(): Started");
        //Look up the view name as it is stored in the catalog
        String sql = new StringBuffer().append("SELECT VIEWNAME FROM SYSCAT.VIEWS WHERE VIEWSCHEMA = '")
        .append(schemaName.toUpperCase()).append("'").toString();

        String[] views = executor.getStrings(sql);
        for(int i = 0; i < views.length; i++){
            if(viewName.equalsIgnoreCase(views[i])){
                viewName = views[i];
                break;
            }
        }

        String query = new StringBuffer().append("SELECT COUNT(*) FROM SYSCAT.VIEWS WHERE VIEWSCHEMA = '")
        .append(schemaName.toUpperCase()).append("' AND VIEWNAME = '")
        .append(viewName.toUpperCase()).append("'").toString();
        // The count check turns a drop of a view that does not exist into a no-op instead of an
        // error.
        int count = executor.getCount(query);
        if(count > 0){
            query = new StringBuffer().append("DROP VIEW ").append(viewName).toString();
            executor.exQuery(query);
        }
        dLog.prn(2,"dropView(): Completed");
    }

    /**
     * Creates a table with only names and mapped types, with no NOT NULL or primary key, so it can
     * hold rows that break the original's constraints. For example, columns A and B mapped to
     * BIGINT and VARCHAR(10) give CREATE TABLE name (A BIGINT, B VARCHAR(10)).
     */
    public void createOutsourcingTable(Table table, String tempTableName) throws SQLException {
        dLog.prn(2,"createOutsourcingTable(): Started");
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE ").append(tempTableName).append(" (");

        for(int i=0; i<table.getColumnCount(); i++){
            sb.append(table.getColumns()[i].getName()).append(" ");
            sb.append(typeMapping.get(table.getColumns()[i].getDataType()));
            if(i<table.getColumnCount()-1)
                sb.append(", ");
        }
        sb.append(")");

        if(table.getName().equalsIgnoreCase("ProcessDataSet"))
            sb.append(" IN ").append(tableSpaceName);

        executor.exQuery(sb.toString());
        dLog.prn(2,"createOutsourcingTable(): Completed");
    }

    public void moveNullEntriesFromTable(Table table, Column column, String outTableName) throws SQLException {
        dLog.prn(2,"moveNullEntriesFromTable(): Started");
        StringBuffer sb = new StringBuffer();
        String[] existentColumns = null;

        //Copy only the columns that currently exist in the table
        sb.append("SELECT COLNAME FROM SYSCAT.COLUMNS WHERE TABNAME = '").append(table.getName().toUpperCase());
        sb.append("' AND TABSCHEMA = '").append(schemaName).append("'");
        existentColumns = executor.getStrings(sb.toString());

        sb.setLength(0);
        // The target is the model table's name plus _TMP. That copy must already exist and must
        // contain every column the live table has.
        sb.append("INSERT INTO ").append(table.getName()).append(tempTableNameSuffix).append(" (");
        for(int i=0; i<existentColumns.length; i++){
            sb.append(existentColumns[i]);
            if(i < existentColumns.length-1)
                sb.append(", ");
        }
        sb.append(") (SELECT ");

        for(int i=0; i<existentColumns.length; i++){
            sb.append(existentColumns[i]);
            if(i < existentColumns.length-1)
                sb.append(", ");
        }
        // Only rows whose given column is NULL are copied. They are copied, not removed, so they
        // stay in the source table.
        sb.append(" FROM ").append(table.getName()).append(" WHERE ");
        sb.append(column.getName()).append(" IS NULL )");
        executor.exQuery(sb.toString());
        dLog.prn(2,"moveNullEntriesFromTable(): Completed");
    }

    /**
     * The default is inserted as raw SQL text, so it must be a valid numeric literal. Only cells
     * that are currently NULL change.
     */
    public void insertDefaultNumberIntoColumn(Table table, Column column) throws SQLException {
        dLog.prn(2,"insertDefaultNumberIntoColumn(): Started");
        StringBuffer stringBuf = new StringBuffer();
        stringBuf.append("UPDATE ").append(table.getName()).append(" SET ");
        stringBuf.append(column.getName()).append("=");
        stringBuf.append(column.getDefaultValue()).append(" WHERE ");
        stringBuf.append(column.getName()).append(" IS NULL");

        executor.exQuery(stringBuf.toString());
        dLog.prn(2,"insertDefaultNumberIntoColumn(): Completed");
    }

    /**
     * Wraps the default in single quotes. For example, a default abc gives UPDATE T SET C='abc'
     * WHERE C IS NULL.
     */
    public void insertDefaultStringIntoColumn(Table table, Column column) throws SQLException {
        dLog.prn(2,"insertDefaultStringIntoColumn(): Started");
        StringBuffer stringBuf = new StringBuffer();
        stringBuf.append("UPDATE ").append(table.getName()).append(" SET ");
        stringBuf.append(column.getName()).append("='");
        stringBuf.append(column.getDefaultValue()).append("' WHERE ");
        stringBuf.append(column.getName()).append(" IS NULL");

        executor.exQuery(stringBuf.toString());
        dLog.prn(2,"insertDefaultStringIntoColumn(): Completed");
    }

    /**
     * Does not read the column's default value. Every NULL cell gets the same fixed timestamp
     * literal.
     */
    public void insertDefaultDateIntoColumn(Table table, Column column) throws SQLException {
        dLog.prn(2,"insertDefaultDateIntoColumn(): Started");
        StringBuffer stringBuf = new StringBuffer();
        stringBuf.append("UPDATE ").append(table.getName()).append(" SET ");
        stringBuf.append(column.getName()).append("=");
        stringBuf.append("('1970-01-01 00:00:00') WHERE ");
        stringBuf.append(column.getName()).append(" IS NULL");

        executor.exQuery(stringBuf.toString());
        dLog.prn(2,"insertDefaultDateIntoColumn(): Completed");
    }

    /**
     * Counts foreign keys on the source table whose key columns include the source column. The
     * constraint is added only when the count is zero, so repeated calls do not create duplicates.
     */
    public void createForeignKey(ForeignKey key) throws SQLException {
        dLog.prn(2,"createForeignKey(): Started");
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(*) FROM SYSCAT.REFERENCES WHERE TABNAME = '");
        sb.append(key.getSourceTableName().toUpperCase());
        sb.append("' AND TABSCHEMA = '").append(schemaName).append("'");

        sb.append(" AND CONSTNAME IN (SELECT CONSTNAME FROM SYSCAT.KEYCOLUSE WHERE ");
        sb.append(" COLNAME = '").append(key.getSourceColumnName()).append("' AND ");
        sb.append(" TABNAME = '").append(key.getSourceTableName().toUpperCase());
        sb.append("' AND TABSCHEMA = '").append(schemaName).append("')");

        int count = executor.getInt(sb.toString());
        if(count == 0){
            sb.setLength(0);
            sb.append("ALTER TABLE ").append(key.getSourceTableName());
            sb.append(" ADD CONSTRAINT ").append(key.getName());
            sb.append(" FOREIGN KEY (").append(key.getSourceColumnName()).append(")");
            sb.append(" REFERENCES ").append(key.getTargetTableName());
            sb.append(" (").append(key.getTargetColumnName()).append(")");

            // Cascade is added only when the key model asks for it; otherwise DB2's default delete
            // rule applies.
            if(key.isOnDeleteCascade())
                sb.append(" ON DELETE CASCADE");

            executor.exQuery(sb.toString());
        }
        dLog.prn(2,"createForeignKey(): Completed");
    }

    /**
     * Copies the child rows whose key has no match in the target column into the source table name
     * plus tableNameSuffix, then deletes them from the source. The INSERT must run first or the
     * rows would be lost.
     */
    public void moveOrphanEntries(ForeignKey key, Table table, String tableNameSuffix) throws SQLException {
        dLog.prn(2,"moveOrphanEntries(): Started");
        StringBuffer stringBuf = new StringBuffer();
        stringBuf.append("INSERT INTO ").append(key.getSourceTableName());
        stringBuf.append(tableNameSuffix).append(" (");

        // The column list comes from the Table model, so both the source and the suffixed table
        // must have all of these columns.
        for(int i=0; i<table.getColumnCount(); i++){
            stringBuf.append(table.getColumns()[i].getName());
            if(i < table.getColumnCount()-1)
                stringBuf.append(", ");
        }

        stringBuf.append(") (SELECT ");
        for(int i=0; i<table.getColumnCount(); i++){
            stringBuf.append("a.").append(table.getColumns()[i].getName());
            if(i < table.getColumnCount()-1)
                stringBuf.append(", ");
        }

        // Under SQL NOT IN semantics, a NULL in the target column makes the condition unknown for
        // every row, and then no row is moved or deleted.
        stringBuf.append(" FROM ").append(key.getSourceTableName()).append(" a WHERE a.");
        stringBuf.append(key.getSourceColumnName()).append(" NOT IN (SELECT b.");
        stringBuf.append(key.getTargetColumnName()).append(" FROM ");
        stringBuf.append(key.getTargetTableName()).append(" b ))");
        executor.exQuery(stringBuf.toString());

        StringBuffer stringBuf2 = new StringBuffer();
        stringBuf2.append("DELETE FROM ").append(key.getSourceTableName());
        stringBuf2.append(" WHERE ").append(key.getSourceColumnName());
        stringBuf2.append(" NOT IN (SELECT b.").append(key.getTargetColumnName());
        stringBuf2.append(" FROM ").append(key.getTargetTableName()).append(" b )");
        executor.exQuery(stringBuf2.toString());
        dLog.prn(2,"moveOrphanEntries(): Completed");
    }

    public int getOrphanEntryCount(ForeignKey key) throws SQLException {
        dLog.prn(2,"getOrphanEntryCount(): Started");
        StringBuffer sb = new StringBuffer();

        sb.append("SELECT COUNT(*) FROM ").append(key.getSourceTableName());
        // Both sides are cast to BIGINT so that keys stored in different numeric or character
        // types compare as numbers. A non-numeric character value makes the cast fail.
        sb.append(" WHERE CAST (").append(key.getSourceColumnName());
        sb.append(" AS BIGINT) NOT IN (SELECT CAST (").append(key.getTargetColumnName());
        sb.append(" AS BIGINT) FROM ").append(key.getTargetTableName()).append(")");
        int count = executor.getInt(sb.toString());
        dLog.prn(2,"getOrphanEntryCount(): Completed");
        return count;
    }



    /**
     * The one-argument form always targets the _TMP copy table.
     */
    public void createIndex(Index index) throws SQLException {
        dLog.prn(2,"createIndex(): Started");
        createIndex(index, true);
        dLog.prn(2,"createIndex(): Completed");
    }

    public void createIndex(Index index, boolean createForTempTable) throws SQLException {
        dLog.prn(2,"createIndex(): Started");
        // Util.indexIsRequiredForDbs decides, using this handler, whether the index is needed at
        // all; when it is not, no statement runs.
        if(!Util.indexIsRequiredForDbs(index, this)) {
            dLog.prn(2,"createIndex(): Completed");
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE INDEX ").append(index.getName());
        sb.append(" ON ").append(index.getTableName());

        if(createForTempTable)
            sb.append(tempTableNameSuffix);
        // index.getColumns() is appended as text. For example, A, B for table T with the copy flag
        // gives CREATE INDEX name ON T_TMP (A, B).
        sb.append(" (").append(index.getColumns()).append(")");
        executor.exQuery(sb.toString());
        dLog.prn(2,"createIndex(): Completed");
    }

    /**
     * Delegates with a null copy name, so the table is created under its own name.
     */
    public void createTable(Table table) throws SQLException {
        dLog.prn(2,"createTable(): Started");
        createTable(table, null);
        dLog.prn(2,"createTable(): Completed");
    }

    /**
     * Every column is followed by a comma, and the primary key clause closes the list, so the
     * table model must have primary key columns. For example, A (not null) and B give CREATE TABLE
     * T (A BIGINT NOT NULL, B VARCHAR(10) , PRIMARY KEY (A)).
     */
    private void createTable(Table table, String tempTableName) throws SQLException{
        dLog.prn(2,"createTable(): Started");
        String tableName;
        if(tempTableName!=null)
            tableName = tempTableName;
        else
            tableName = table.getName();

        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE ").append(tableName).append(" (");

        for(int i=0; i<table.getColumnCount(); i++){
            sb.append(table.getColumns()[i].getName()).append(" ");
            sb.append(typeMapping.get(table.getColumns()[i].getDataType())).append(" ");
            if(!table.getColumns()[i].isNullable())
                sb.append("NOT NULL");
            sb.append(", ");
        }
        // The primary key column list is upper-cased as a whole before it is inserted.
        sb.append("PRIMARY KEY (").append(table.getPKColumns().toUpperCase());
        sb.append("))");
        executor.exQuery(sb.toString());
        dLog.prn(2,"createTable(): Completed");
    }

    /**
     * The _TMP copy of each table must already exist, e.g. from createTemporaryTables. Rows are
     * copied by the columns the live table has, then the original is dropped and the copy renamed
     * to its name.
     */
    public void moveAllTableContent(Table[] desiredTables) throws SQLException {
        dLog.prn(2,"moveAllTableContent(): Started");
        String[] columnsOfCurrentTable = null;
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<desiredTables.length; i++){
            sb.append("SELECT DISTINCT COLNAME FROM SYSCAT.COLUMNS WHERE TABNAME = '");
            sb.append(desiredTables[i].getName().toUpperCase()).append("' AND TABSCHEMA = '");
            sb.append(schemaName).append("'");
            // Columns come from the live catalog, not from the model. A column the copy lacks
            // makes the insert fail, and columns only the copy has are left to their defaults or
            // NULL.
            columnsOfCurrentTable = executor.getStrings(sb.toString());
            // Resets the shared buffer so the INSERT does not carry the previous query's text.
            sb.setLength(0);

            sb.append("INSERT INTO ").append(desiredTables[i].getName()).append(tempTableNameSuffix);
            sb.append(" (");

            for(int j=0; j<columnsOfCurrentTable.length; j++){
                sb.append(columnsOfCurrentTable[j]);
                if(j<columnsOfCurrentTable.length-1)
                    sb.append(", ");
            }

            sb.append(") (SELECT ");

            for(int j=0; j<columnsOfCurrentTable.length; j++){
                sb.append(columnsOfCurrentTable[j]);
                if(j<columnsOfCurrentTable.length-1)
                    sb.append(", ");
            }

            sb.append(" FROM ").append(desiredTables[i].getName()).append(")");
            // The copy is logged before the INSERT runs.
            cLog.copyData(desiredTables[i].getName(), new StringBuffer().append(desiredTables[i].getName()).append(tempTableNameSuffix).toString());
            executor.exQuery(sb.toString());
            sb.setLength(0);


            // The original must be dropped before the rename, because the copy takes over its
            // name.
            sb.append("DROP TABLE ").append(desiredTables[i].getName());
            executor.exQuery(sb.toString());
            cLog.deletedObject("table", desiredTables[i].getName());
            sb.setLength(0);

            // DB2's RENAME TABLE gives the copy the original table's name.
            sb.append("RENAME TABLE ").append(desiredTables[i].getName()).append(tempTableNameSuffix);
            sb.append(" TO ").append(desiredTables[i].getName());
            cLog.renamedObject(desiredTables[i].getName(), new StringBuffer().append(desiredTables[i].getName()).append(tempTableNameSuffix).toString());
            executor.exQuery(sb.toString());
            sb.setLength(0);
        }
        dLog.prn(2,"moveAllTableContent(): Completed");
    }

    public void deleteObsoleteDataTypes() throws SQLException {
            //No custom data types for DB2
        }


    /**
     * Drops every procedure in the schema, each logged as deleted before its DROP runs.
     * createAllProcedures creates the four procedures this handler defines.
     */
    public void dropAllProcedures() throws SQLException {
        dLog.prn(2,"dropAllProcedures(): Started");
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT PROCNAME FROM SYSCAT.PROCEDURES WHERE PROCSCHEMA = '");
        sb.append(schemaName).append("'");

        String[] procedureNames = executor.getStrings(sb.toString());
        for(int i=0; i<procedureNames.length; i++){
            sb.setLength(0);
            sb.append("DROP PROCEDURE ").append(procedureNames[i]);
            cLog.deletedObject("procedure", procedureNames[i]);
            executor.exQuery(sb.toString());
        }
        dLog.prn(2,"dropAllProcedures(): Completed");
    }

    public void createAllProcedures() throws SQLException {
        dLog.prn(2,"createAllProcedures(): Started");
        // createProcessOwners inserts one processinstanceowner row per piece of p_owners. Each
        // piece starts two characters after the previous comma, or at position 2 for the first,
        // and ends just before the next comma; the last runs to the end. For example, " a, b"
        // yields rows a and b, and " a" yields a.
        String createProcedureStatement =
            "CREATE PROCEDURE createProcessOwners(IN p_processInstanceId BIGINT, IN p_owners VARCHAR(1000)) "
            + "LANGUAGE SQL "
            + "BEGIN "
            + "DECLARE p_len INTEGER; "
            + "DECLARE p_startIndex INTEGER; "
            + "DECLARE p_prevStart INTEGER; "
            + "DECLARE p_endIndex INTEGER; "
            + "SET p_len = LENGTH(p_owners); "
            + "SET p_startIndex = LOCATE(',', p_owners); "
            + "SET p_prevStart = 0; "
            + "SET p_endIndex = 0; "
            + "IF (p_startIndex = 0) THEN "
            + "INSERT into processinstanceowner values (SUBSTR(p_owners, p_startIndex+2, p_len-(p_startIndex+2)+1), p_processInstanceId); "
            + "ELSE "
            + "WHILE (p_startIndex > 0) DO "
            + "SET p_endIndex = LOCATE(',', p_owners, p_startIndex+1); "
            + "INSERT into processinstanceowner values(SUBSTR(p_owners, p_prevStart+2, (p_startIndex-(p_prevStart+2))), p_processInstanceId); "
            + "SET p_prevStart = p_startIndex; "
            + "IF (p_endIndex > 0) THEN "
            + "SET p_startIndex = p_endIndex; "
            + "SET p_endIndex = 0; "
            + "ELSE BEGIN "
            + "IF (p_startIndex < p_len) THEN "
            + "INSERT into processinstanceowner values (SUBSTR(p_owners, p_startIndex+2), p_processInstanceId); "
            + "END IF; "
            + "SET p_startIndex = 0; "
            + "END; "
            + "END IF; "
            + "END WHILE; "
            + "END IF; "
            + "END";
        // The procedure is logged as created before the CREATE runs.
        cLog.createdObject("procedure", "createProcessOwners");
        executor.exQuery(createProcedureStatement);

        // createWorkitems splits p_workItemId and p_responsibles in step, using the same piece
        // rule as createProcessOwners, and inserts one WorkItem row per pair. Each id piece is
        // converted with BIGINT, and the other parameters are repeated on every row. The commas in
        // p_responsibles drive the loop.
        createProcedureStatement =
            "CREATE PROCEDURE createWorkitems(IN p_workItemId VARCHAR(1000), IN p_activityInstanceId BIGINT, IN p_responsibles VARCHAR(1000), IN p_state INTEGER, IN p_createdTime TIMESTAMP, IN p_priority INTEGER, IN p_label VARCHAR(64), IN p_processInstanceId BIGINT, IN p_choice VARCHAR(64), IN p_responsibleUser VARCHAR(1000)) "
            + "LANGUAGE SQL "
            + "BEGIN "
            + "DECLARE wi_prevStart INTEGER; "
            + "DECLARE wi_startIndex INTEGER; "
            + "DECLARE wi_endIndex INTEGER; "
            + "DECLARE wi_len INTEGER; "
            + "DECLARE p_prevStart INTEGER; "
            + "DECLARE p_startIndex INTEGER; "
            + "DECLARE p_endIndex INTEGER; "
            + "DECLARE p_len INTEGER; "
            + "SET wi_prevStart = 0; "
            + "SET wi_endIndex = 0; "
            + "SET wi_startIndex = LOCATE(',', p_workItemId); "
            + "SET wi_len = LENGTH(p_workItemId); "
            + "SET p_prevStart = 0; "
            + "SET p_endIndex = 0; "
            + "SET p_startIndex = LOCATE(',', p_responsibles); "
            + "SET p_len = LENGTH(p_responsibles); "
            + "IF (p_startIndex = 0) THEN "
            + "INSERT into WorkItem values (BIGINT(SUBSTR(p_workItemId, wi_startIndex+2, (wi_len-(wi_startIndex+2)+1))), p_activityInstanceId, SUBSTR(p_responsibles, p_startIndex+2, (p_len-(p_startIndex+2)+1)), p_state, p_createdTime, p_priority, p_label, p_processInstanceId, p_choice, p_responsibleUser); "
            + "ELSE "
            + "BEGIN "
            + "WHILE (p_startIndex > 0) DO "
            + "SET wi_endIndex = LOCATE(',', p_workItemId, wi_startIndex+1); "
            + "SET p_endIndex = LOCATE(',', p_responsibles, p_startIndex+1); "
            + "INSERT into WorkItem values (BIGINT(SUBSTR(p_workItemId, wi_prevStart+2, (wi_startIndex-(wi_prevStart+2)))), p_activityInstanceId, "
            + "SUBSTR(p_responsibles, p_prevStart+2, (p_startIndex-(p_prevStart+2))), p_state, p_createdTime, p_priority, p_label, p_processInstanceId, p_choice, p_responsibleUser); "
            + "SET wi_prevStart = wi_startIndex; "
            + "SET p_prevStart = p_startIndex; "
            + "IF (p_endIndex > 0) THEN "
            + "SET wi_startIndex = wi_endIndex; "
            + "SET wi_endIndex = 0; "
            + "SET p_startIndex = p_endIndex; "
            + "SET p_endIndex = 0; "
            + "ELSE BEGIN "
            + "IF (p_startIndex < p_len) THEN "
            + "INSERT into WorkItem values ( BIGINT(SUBSTR(p_workItemId, wi_startIndex+2)), p_activityInstanceId, SUBSTR(p_responsibles, p_startIndex+2), p_state, p_createdTime, p_priority, p_label, p_processInstanceId, p_choice, p_responsibleUser); "
            + "END IF; "
            + "SET p_startIndex = 0; "
            + "END; "
            + "END IF; "
            + "END WHILE; "
            + "END; "
            + "END IF; "
            + "END";
        cLog.createdObject("procedure", "createWorkitems");
        executor.exQuery(createProcedureStatement);

        // getDBDate wraps its INOUT argument in single quotes; each '''' in the SQL text is one
        // quote character, so abc becomes 'abc'.
        createProcedureStatement =
            "CREATE PROCEDURE getDBDate (  " +
            "INOUT p_KEY varchar(40)) " +
            " LANGUAGE SQL" +
            " BEGIN" +
            "    SET p_KEY = '''' || p_KEY || ''''; " +
            "END";
        cLog.createdObject("procedure", "getDBDate");
        executor.exQuery(createProcedureStatement);

        // getMaxId adds p_howMany to nextId in the maxid row whose objectType equals p_objectType.
        // Both sides are cast so that the comparison and the addition work on VARCHAR and BIGINT.
        createProcedureStatement =
            "CREATE PROCEDURE getMaxId (IN p_objectType VARCHAR(64), IN p_howMany INTEGER) "
            + "LANGUAGE SQL "
            + "BEGIN "
            + "UPDATE maxid SET nextId = CAST (nextId AS BIGINT) + p_howMany WHERE CAST (objectType AS VARCHAR(64))= p_objectType; "
            + "END";
        cLog.createdObject("procedure", "getMaxId");
        executor.exQuery(createProcedureStatement);
        dLog.prn(2,"createAllProcedures(): Completed");
    }


    /**
     * Creates a _TMP copy with NOT NULL and primary key clauses for each desired table that has
     * none yet. An existing copy is kept as is, even if its columns differ from the model.
     */
    public void createTemporaryTables(Table[] desiredTables) throws SQLException {
        dLog.prn(2,"createTemporaryTables(): Started");
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<desiredTables.length; i++){
            if(!doesTableExist(new StringBuffer().append(desiredTables[i].getName()).append(tempTableNameSuffix).toString())){
                sb.append("CREATE TABLE ").append(desiredTables[i].getName()).append(tempTableNameSuffix);
                sb.append(" (");
                for(int j=0; j<desiredTables[i].getColumnCount(); j++){
                    sb.append(desiredTables[i].getColumns()[j].getName()).append(" ");
                    sb.append(typeMapping.get(desiredTables[i].getColumns()[j].getDataType())).append(" ");
                    if(!desiredTables[i].getColumns()[j].isNullable())
                        sb.append("NOT NULL");
                    sb.append(", ");
                }
                sb.append(" PRIMARY KEY (").append(desiredTables[i].getPKColumns().toUpperCase()).append("))");
                // The copy is logged before its CREATE runs; the buffer is cleared afterwards for
                // the next table.
                cLog.createdObject("table", new StringBuffer().append(desiredTables[i].getName()).append(tempTableNameSuffix).toString());
                executor.exQuery(sb.toString());
                sb.setLength(0);
            }
        }
        dLog.prn(2,"createTemporaryTables(): Completed");
    }

    /**
     * Differs from createOutsourcingTable in that it keeps NOT NULL clauses; like it, it adds no
     * primary key.
     */
    public void createCheckTable(Table checkTable) throws SQLException {
            dLog.prn(2,"createCheckTable(): Started");
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE ").append(checkTable.getName()).append(" (");
            for(int i=0; i<checkTable.getColumnCount(); i++){
                sb.append(checkTable.getColumns()[i].getName()).append(" ");
                sb.append(typeMapping.get(checkTable.getColumns()[i].getDataType())).append(" ");
                if(!checkTable.getColumns()[i].isNullable())
                    sb.append("NOT NULL");
                if(i<checkTable.getColumnCount()-1)
                    sb.append(", ");
            }
            sb.append(")");

            if(checkTable.getName().equalsIgnoreCase("ProcessDataSet"))
                sb.append(" IN ").append(tableSpaceName);
            executor.exQuery(sb.toString());
            dLog.prn(2,"createCheckTable(): Completed");
    }

    /**
     * Returns the abstract type name unchanged, not the DB2 type from the map.
     */
    public String getDataType(Column column) {
        return column.getDataType();
    }

    public DatabaseType getSupportedDatabase() {
        return DatabaseType.DB2;
    }

    /**
     * The table model gives the target shape. A copy is built from it, only its columns are
     * copied, foreign keys pointing at the original and the original itself are dropped, and the
     * copy is renamed. The given indexes and foreign keys are then recreated.
     */
    public void dropColumnsForTable(Table table, String[] columnNames,
            Index[] indicesForTable, ForeignKey[] foreignKeysForTable)
          throws SQLException {
        dLog.prn(2,"dropColumnsForTable(): Started");
        String tableName = table.getName();
        String tempTableName = new StringBuffer().append(tableName).append(tempTableNameSuffix).toString();
        // The copy gets the model's columns, NOT NULL clauses and primary key.
        createTable(table, tempTableName);

        StringBuffer query = new StringBuffer();
        StringBuffer temp = new StringBuffer();
        query.append("INSERT INTO ").append(schemaName).append(".").append(tempTableName);
        query.append("(");
        // Builds the column list once and uses it on both sides. For example, columns A and B give
        // INSERT INTO S.T_TMP(A, B) SELECT A, B FROM S.T.
        for(int i=0; i<table.getColumnCount(); i++){
            if(i!=0)
                temp.append(", ");
            temp.append(table.getColumns()[i].getName());
        }
        query.append(temp).append(") SELECT ")
             .append(temp);
        query.append(" FROM ")
             .append(schemaName).append(".").append(tableName);

        executor.exQuery(query.toString());

        // Keys in other tables that point at the original are removed before the drop. They come
        // back only if they are among foreignKeysForTable.
        dropForeignKeysToTable(tableName);
        dropTable(tableName);

        query.setLength(0);
        query = new StringBuffer();
        query.append("RENAME TABLE ")
             .append(tempTableName);
        query.append(" TO ")
             .append(tableName);
        // The rename is logged before it runs.
        cLog.renamedObject(tableName, tempTableName);
        executor.exQuery(query.toString());

        //Now create the dropped indices
        for(int i=0; i<indicesForTable.length; i++)
            createIndex(indicesForTable[i], false);

        //Create dropped foreign keys
        for(int i=0; i<foreignKeysForTable.length; i++)
            createForeignKey(foreignKeysForTable[i]);

        dLog.prn(2,"dropColumnsForTable(): Completed");
     }

    /**
     * DB2 accepts SET NOT NULL only when the column holds no NULLs. The insertDefault methods fill
     * NULL cells before this.
     */
    public void createNotNullConstraint(String tableName, Column column, boolean nullable) throws SQLException {
        dLog.prn(2,"createNotNullConstraint(): Started");
        String sql = new StringBuffer()
                        .append("ALTER TABLE ")
                        .append(tableName)
                        .append(" ")
                        .append("ALTER COLUMN")
                        .append(" ")
                        .append(column.getName())
                        .append(" SET NOT NULL")
                        .toString();
        executor.exQuery(sql);
        dLog.prn(2,"createNotNullConstraint(): Completed");
    }

    /**
     * Removes every row but keeps the table and its constraints.
     */
    public void deleteFromTable(String tableName) throws SQLException {
        dLog.prn(2,"deleteFromTable(): Started");
        String sql = new StringBuffer()
        .append("DELETE FROM ")
        .append(tableName)
        .toString();
        executor.exQuery(sql);
        dLog.prn(2,"deleteFromTable(): Completed");
    }

/** This method is present, because, in DB2, the method for "supplementing an item of Analytics-Event-Msg table" implement
 * codes NOT YET! The code for create message table of Analytic Event is UNDER CONSTRUCTION!
 *
 */
    public void supplementAnalyticsEventMsgItem() throws SQLException {
        // Only writes debug log lines; no SQL runs.
        dLog.prn(2,"supplementAnalyticsEventMsgItem(): Started");
        dLog.prn(1, "In DB2, the code for create Analytic Event Msg Table is under construction. ");
        dLog.prn(2,"supplementAnalyticsEventMsgItem(): Completed");
    }
}
