package com.belnonex.ibpm.selftest.database;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.impl.upgrade.Column;
import com.belnonex.iflow.dbadapter.impl.upgrade.DbActionHandler;
import com.belnonex.iflow.dbadapter.impl.upgrade.ForeignKey;
import com.belnonex.iflow.dbadapter.impl.upgrade.Index;
import com.belnonex.iflow.dbadapter.impl.upgrade.Table;
import com.belnonex.iflow.dbadapter.impl.upgrade.upgrade_100_101.DbDeltaUpgrade;
import com.belnonex.iflow.model.util.EngineVersion;
import com.belnonex.iflow.model.util.ModelException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A generic class which provides methods for validating the schema of a DB.
 *
 */
public abstract class DbSchemaCheckHandler {

    // Debug trace log
    private DebugLog dLog = new DebugLog("DbSchemaCheckHandler");

    public final static String OracleIndicatorParam = "ORACLE";
    public final static String MSSQLIndicatorParam = "MSSQL";
    public final static String DB2IndicatorParam = "DB2";
    public final static String SYBASEIndicatorParam = "SYBASE";
    public final static String HIRDBIndicatorParam = "HIRDB";
    private static final String DOT = ".";

    /**
     * a TreeMap object containing the mapping between data types to the base data type of the used
     * DB system.
     */
    protected final static TreeMap typeMapping = new TreeMap();

    /**
     * Creates an instance of {@link DbSchemaCheckHandler} class which will be used for validating
     * the DB schema.
     *
     * @param conn DB connection to be used for the schema validation.
     * @param env contains the environment information required for validating the DB schema.
     */
    protected DbSchemaCheckHandler(Connection conn, DbSchemaChecker.SchemaCheckEnv env) {
        dLog.prn(2, "DbSchemaCheckHandler(): Inside Constructor");
        this.conn = conn;
        this.env = env;
        // Every finding of this handler is added to this list through addToExceptionList, and
        // callers read it from there.
        this.exceptionsList = env.getExceptions();
    }

    /**
     * initialize the data type mapping tables etc..
     */
    public abstract void initialize();

    /**
     * Checks whether the table exists in the DB.
     *
     * @param table table whose existence is to be validated.
     *
     * @return <code>true</code> if exist; otherwise <code>false</code>
     *
     * @throws SQLException if db operation error.
     */
    public abstract boolean doesTableExist(Table table) throws SQLException;

    /**
     * Checks whether the column exists in the table in the DB.
     *
     * @param tableName specifies name of the table.
     *
     * @param columnName specifies name of the column.
     *
     * @return <code>true</code> if exist; otherwise <code>false</code>
     *
     * @throws SQLException if db operation error.
     */
    public abstract boolean doesColumnExistForTable(String tableName,
            String columnName)
            throws SQLException;

    /**
     * Checks whether the referential constraint exists in the DB or not.
     *
     * @param fKey specifies the FK object.
     *
     * @return <code>true</code> if the FK object is found; otherwise <code>false</code>.
     *
     * @throws SQLException if db operation error.
     */
    public abstract boolean doesFKConstraintExist(ForeignKey fKey) throws SQLException;

    /**
     * Checks whether the index exists in the DB or not.
     *
     * @param index index whose existence is to be validated.
     *
     * @return <code>true</code> if exist; otherwise <code>false</code>.
     *
     * @throws SQLException if db operation error.
     */
    public abstract boolean doesIndexExist(Index index) throws SQLException;

    /**
     * Checks whether the view exists in the DB or not.
     *
     * @param viewName specifies name of the view.
     *
     * @return <code>true</code> if exist; otherwise <code>false</code>.
     *
     * @throws SQLException if db operation error.
     */
    public abstract boolean doesViewExist(String viewName) throws SQLException;

    /**
     * Checks whether the procedure exists in the DB or not.
     *
     * @param procedureName specifies name of the procedure.
     *
     * @return <code>true</code> if exist; otherwise <code>false</code>.
     *
     * @throws SQLException if db operation error.
     */
    public abstract boolean doesProcedureExist(String procedureName) throws SQLException;

    /**
     * Checks whether the DB supports row locking or not.
     *
     * @return <code>true</code> if supports; otherwise <code>false</code>.
     */
    public abstract boolean doesSupportRowLocking();

    /**
     * <p>
     * Checks whether the specified set of tables and columns exist in the DB or not.
     * </p>
     *
     * @param tables list of tables, whose existence is to be checked for.
     *
     * @return <code>true</code> : if all of the tables and columns exits in the database
     * <code>false</code> : if any of the specified tables or columns does not exist or an exception
     * occurred
     */
    public boolean doesHaveRequiredTables(Table[] tables) {
        dLog.prn(2, "doesHaveRequiredTables(): Started");

        boolean result = true;
        try {
            // A null or empty list counts as success, and nothing is reported.
            if (tables == null || tables.length == 0) {
                dLog.prn(2, "doesHaveRequiredTables(): Completed");

                return result;
            }
            Column[] cols;

            // The scan continues past a missing object so that each one is reported separately;
            // only an exception stops it early.
            for (int i = 0; i < tables.length; i++) {

                //Check whether table exists or not.
                if (!doesTableExist(tables[i])) {
                    result = false;
                    // A missing table is reported under the DB user, e.g. user IFLOW and table
                    // Version give "IFLOW.Version"; missing columns are qualified by their table
                    // name instead.
                    addDBObjectNFE(env.getDbUser() + DOT + tables[i].getName(), "TABLE");
                } else {
                    //If so check for the columns existence
                    cols = tables[i].getColumns();
                    // Columns are checked only when their table exists, so a missing table
                    // produces one report rather than one per column. A null column array raises
                    // an exception that the catch below records.
                    for (int j = 0; j < cols.length; j++) {
                        if (!doesColumnExistForTable(tables[i].getName(), cols[j].getName())) {
                            result = false;
                            addDBObjectNFE(tables[i].getName() + DOT + cols[j].getName(), "COLUMN");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including runtime ones, ends the check with false; objects already
            // found missing stay in the list alongside the 30026 entry.
            dLog.prnEx(ex, "doesHaveRequiredTables(): ");
            addDBException(ex, "doesHaveRequiredTables");
            result = false;
        }
        dLog.prn(2, "doesHaveRequiredTables() " + result + " : Completed");

        return result;
    }

    /**
     * Checks whether the required foreign key constraints exist in the database or not.
     *
     * @param fkeys List of referential constraint between tables.
     *
     * @return <code>true</code> : if all constraints exist; <code>false</code> : if any
     * constraint is missing or an exception occurred.
     */
    public boolean doesHaveRequiredFKeys(ForeignKey[] fkeys) {
        dLog.prn(2, "doesHaveRequiredFKeys(): Started");

        boolean result = true;
        try {
            if (fkeys == null || fkeys.length == 0) {
                dLog.prn(2, "doesHaveRequiredFKeys(): Completed");

                return result;
            }

            for (int i = 0; i < fkeys.length; i++) {
                if (!doesFKConstraintExist(fkeys[i])) {
                    result = false;
                    // A foreign key is identified by its source table and constraint name, e.g.
                    // "Activity.FK_1".
                    addDBObjectNFE(
                            fkeys[i].getSourceTableName() + DOT + fkeys[i].getName(),
                            "FOREIGN KEY CONSTRAINT");
                }
            }
        } catch (Exception ex) {
            dLog.prnEx(ex, "doesHaveRequiredFKeys(): ");
            addDBException(ex, "doesHaveRequiredFKeys");
            result = false;
        }
        dLog.prn(2, "doesHaveRequiredFKeys() " + result + " : Completed");

        return result;
    }

    /**
     * Checks whether required indexes exists on the database or not. If the index is defined a
     * DB-specific in the schema, the index existence is checked only in the database with the
     * matching vendor.
     *
     * @param indexes List of indexes to be checked.
     *
     * @return <code>true</code> : if all indexes exist; <code>false</code> : if any of the indexes
     * is missing or an exception occurred.
     */
    public boolean doesHaveRequiredIndexes(Index[] indexes) {
        dLog.prn(2, "doesHaveRequiredIndexes(): Started");

        boolean result = true;
        try {
            if (indexes == null || indexes.length == 0) {
                dLog.prn(2, "doesHaveRequiredIndexes(): Completed");

                return result;
            }

            Index currentIndex = null;

            for (int i = 0; i < indexes.length; i++) {
                currentIndex = indexes[i];

                /* Because we have to check for the existence of the db-specific indexes only in dbs of
                 * the same vendor. */
                if (currentIndex.getTargetDB() == null
                        || currentIndex.getTargetDB().getType() == env.getUsedDbSystem()) {
                    //Check whether index exists or not
                    if (!doesIndexExist(currentIndex)) {
                        result = false;
                        addDBObjectNFE(
                                currentIndex.getTableName() + DOT + currentIndex.getName(),
                                "INDEX");
                    }
                }
            }
        } catch (Exception ex) {
            dLog.prnEx(ex, "doesHaveRequiredIndexes(): ");
            addDBException(ex, "doesHaveRequiredIndexes");
            result = false;
        }
        dLog.prn(2, "doesHaveRequiredIndexes() " + result + " : Completed");

        return result;
    }

    /**
     * Checks whether required views exist on the database or not.
     *
     * @param views List of views to be checked.
     *
     * @return <code>true</code> : if all of them exist; <code>false</code> : if any view is missing
     * or an exception occurred.
     */
    public boolean doesHaveRequiredViews(String[] views) {
        dLog.prn(2, "doesHaveRequiredViews(): Started");
        boolean result = true;
        try {
            if (views == null || views.length == 0) {
                dLog.prn(2, "doesHaveRequiredViews(): Completed");

                return result;
            }

            for (int i = 0; i < views.length; i++) {
                if (!doesViewExist(views[i])) {
                    result = false;
                    addDBObjectNFE(env.getDbUser() + DOT + views[i], "VIEW");
                }
            }
        } catch (Exception ex) {
            dLog.prnEx(ex, "doesHaveRequiredViews(): ");
            addDBException(ex, "doesHaveRequiredViews");
            result = false;
        }
        dLog.prn(2, "doesHaveRequiredViews() " + result + " : Completed");

        return result;
    }

    /**
     * Checks whether required stored procedures exist on the database or not.
     *
     * @param procedures List of procedures to be checked.
     *
     * @return <code>true</code> : if all of them exist; <code>false</code> : if any procedure is
     * missing or an exception occurred.
     */
    public boolean doesHaveRequiredProcedures(String[] procedures) {
        dLog.prn(2, "doesHaveRequiredProcedures(): Started");
        boolean result = true;
        try {
            if (procedures == null || procedures.length == 0) {
                dLog.prn(2, "doesHaveRequiredProcedures() : Completed");

                return result;
            }

            for (int i = 0; i < procedures.length; i++) {
                if (!doesProcedureExist(procedures[i])) {
                    result = false;
                    addDBObjectNFE(env.getDbUser() + DOT + procedures[i], "PROCEDURE");
                }
            }
        } catch (Exception ex) {
            addDBException(ex, "doesHaveRequiredProcedures");
            dLog.prnEx(ex, "doesHaveRequiredProcedures(): ");
            result = false;
        }
        dLog.prn(2, "doesHaveRequiredProcedures() " + result + " : Completed");

        return result;
    }

    /**
     * Checks whether the used database supports Unicode or not.
     *
     * @return <code>true</code> : if supports; <code>false</code> : doesn't support or an exception
     * occurred.
     */
    public boolean doesSupportUnicode() {
        dLog.prn(2, "doesSupportUnicode(): Started");
        boolean result = true;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // Rows are matched by this prefix with LIKE, so the leading delete also clears test
            // rows left by an earlier interrupted run. Under LIKE the two underscores each match
            // any single character.
            String partialID = "UNICODE__TESTID";
            // The id ends in non-ASCII characters, and the check passes only if the database
            // returns exactly the same string that was written.
            String id = partialID + "\u958b\u653e\u6587\u5b78\u4fee";
            String returnID = null;

            pstmt = conn.prepareStatement("DELETE FROM UserProfile WHERE userProfileId LIKE ?");
            pstmt.setString(1, partialID + "%");
            pstmt.execute();
            pstmt.close();

            pstmt = conn.prepareStatement(
                    "INSERT INTO UserProfile (userProfileId, tenantId) VALUES (?, ?)");
            pstmt.setString(1, id);
            // The row belongs to the system tenant (-1); tenantId is part of the table's key.
            pstmt.setLong(2, -1);
            pstmt.execute();
            pstmt.close();

            pstmt = conn.prepareStatement(
                    "SELECT userProfileId FROM UserProfile WHERE userProfileId LIKE ?");
            pstmt.setString(1, partialID + "%");
            rs = pstmt.executeQuery();

            // If several rows match the pattern, the last one read is compared; if none match,
            // returnID stays null and the check fails.
            for (; rs.next();) {
                returnID = rs.getString("userProfileId");
            }

            rs.close();
            pstmt.close();

            if (!id.equals(returnID)) {
                result = false;
            }

            // Cleanup runs even after a mismatch so the test row does not stay behind. If an
            // earlier step throws, the row may remain, but the next run's leading delete removes
            // it.
            pstmt = conn.prepareStatement("DELETE FROM UserProfile WHERE userProfileId LIKE ?");
            pstmt.setString(1, partialID + "%");
            pstmt.execute();
            pstmt.close();
        } catch (Exception ex) {
            // Once the round trip has already failed, a later exception (from the final delete) is
            // only logged as a 30030 and is not added to the exception list; before that point,
            // any exception is recorded and turns the result false.
            if (!result) {
                ModelException me = new ModelException(30030);
                dLog.prnEx(me, "doesSupportUnicode(): ");
            } else {
                addDBException(ex, "doesSupportUnicode");
                result = false;
            }
        } finally {
            // Statements closed above are closed again here; under JDBC that has no effect. Errors
            // while closing are swallowed so they cannot change the result.
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
            }
        }
        dLog.prn(2, "doesSupportUnicode() " + result + " : Completed");

        return result;
    }

    /**
     * Checks whether sufficient IUD rights exist by inserting, reading and deleting a test row in
     * the UserProfile table.
     *
     * @return <code>true</code> if sufficient access right exists; otherwise <code>false</code>.
     */
    public boolean checkForIUDAccessRights() {
        dLog.prn(2, "checkForIUDAccessRights() :Started");

        boolean result = true;

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String id = "IUD__TESTID";

            // The leading delete clears any row with this id left from an interrupted run, so the
            // insert always starts from no matching row.
            pstmt = conn.prepareStatement("DELETE FROM UserProfile WHERE userProfileId = ?");
            pstmt.setString(1, id);
            pstmt.execute();
            pstmt.close();

            pstmt = conn.prepareStatement(
                    "INSERT INTO UserProfile (userProfileId, tenantId) VALUES (?, ?)");
            pstmt.setString(1, id);
            // The row belongs to the system tenant (-1); tenantId is part of the table's key.
            pstmt.setLong(2, -1);
            pstmt.execute();
            pstmt.close();

            pstmt = conn.prepareStatement(
                    "SELECT userProfileId FROM UserProfile WHERE userProfileId = ?");
            pstmt.setString(1, id);
            rs = pstmt.executeQuery();
            // The value read is discarded; the select only has to succeed, which proves read
            // access.
            for (; rs.next();) {
                rs.getString("userProfileId");
            }
            rs.close();
            pstmt.close();

            pstmt = conn.prepareStatement("DELETE FROM UserProfile WHERE userProfileId = ?");
            pstmt.setString(1, id);
            pstmt.execute();
            pstmt.close();
        } catch (Exception ex) {
            // A failure in any of the four steps is reported as the same ModelException 14708;
            // which step failed can be seen only from the wrapped cause.
            ModelException me = new ModelException(14708, ex);
            addToExceptionList(me);
            dLog.prnEx(me, "checkForIUDAccessRights(): ");
            result = false;
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                dLog.prnEx(ex, "checkForIUDAccessRights(): ");
            }
        }
        dLog.prn(2, "checkForIUDAccessRights() " + result + " : Completed");

        return result;
    }

    /**
     * <p>
     * Checks whether the schema id stored in the database matches the schema id expected by the
     * server.
     * </p>
     *
     * @return <code>true</code> : if in sync; <code>false</code> : not in sync or an exception
     * occurred.
     */
    public boolean doesServerVersionMatchDBVersion() {
        dLog.prn(2, "doesServerVersionMatchDBVersion(): Started");
        boolean result = true;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement(
                    "SELECT product, build, schemaId, schemaBuild FROM Version");
            rs = pstmt.executeQuery();

            // Every row of Version is checked, and the first mismatch ends the scan; an empty
            // Version table leaves the result true.
            for (; rs.next();) {
                String dbVersion = rs.getString("product");
                String dbBuild = rs.getString("build");
                int schemaId = rs.getInt("schemaId");

                // Only schemaId decides the match; product and build are read just to fill the
                // message parameters, together with the engine's own version and build id.
                if (schemaId != DbDeltaUpgrade.getSchemaId()) {
                    dLog.prn(1, "Found db schema id : " + schemaId
                            + ", but the expected schema id is : " + DbDeltaUpgrade.getSchemaId());
                    ModelException me =
                            new ModelException(30031);
                    me.setParam(0, dbVersion);
                    me.setParam(1, dbBuild);
                    me.setParam(2, EngineVersion.CURRENT.getVersion());
                    me.setParam(3, EngineVersion.CURRENT.getBuildId());
                    addToExceptionList(me);
                    dLog.prnEx(me, "doesServerVersionMatchDBVersion(): ");
                    // This exception is caught by the handler below, so a schema mismatch is
                    // recorded twice: once as ModelException 30031 with the version details, and
                    // again wrapped in 30026 by addDBException.
                    throw me;
                }
            }
        } catch (Exception ex) {
            dLog.prnEx(ex, "doesServerVersionMatchDBVersion(): ");
            addDBException(ex, "doesServerVersionMatchDBVersion");
            result = false;
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                dLog.prnEx(ex, "doesServerVersionMatchDBVersion(): ");
            }
        }
        dLog.prn(2, "doesServerVersionMatchDBVersion() " + result + " : Completed");

        return result;
    }

    private void loadDataMapping() throws Exception {
        // First determine which DB Vendor is used.
        String dbsysUsed = env.getUsedDbSystem();

        String propFileName = "";
        // The vendor name is compared ignoring case, so "oracle" and "ORACLE" both select
        // ORACLE.properties.
        if (OracleIndicatorParam.equalsIgnoreCase(dbsysUsed)) {
            propFileName = "ORACLE.properties";
        } else if (MSSQLIndicatorParam.equalsIgnoreCase(dbsysUsed)) {
            propFileName = "MSSQL.properties";
        } else if (DB2IndicatorParam.equalsIgnoreCase(dbsysUsed)) {
            propFileName = "DB2.properties";
        } else if (SYBASEIndicatorParam.equalsIgnoreCase(dbsysUsed)) {
            propFileName = "SYBASE.properties";
        } else if (HIRDBIndicatorParam.equalsIgnoreCase(dbsysUsed)) {
            propFileName = "HIRDB.properties";
        }
        // The path is resolved against this class's package, com/belnonex/ibpm/selftest/database,
        // so the three ".." steps lead to com/belnonex/iflow/dbadapter/impl/upgrade/data/.
        String baseDir = "../../../iflow/dbadapter/impl/upgrade/data/";
        Properties prop = new Properties();
        InputStream fin = getClass().getResourceAsStream(baseDir + propFileName);
        prop.load(fin);
        // Only types listed in allNewDataTypes are mapped. Each is looked up upper-cased and
        // stored under its own spelling with an upper-cased value; types missing from the file get
        // no entry.
        for (int i = 0; i < DbActionHandler.allNewDataTypes.length; i++) {
            String baseType = prop.getProperty(DbActionHandler.allNewDataTypes[i].toUpperCase());
            if (baseType != null) {
                // typeMapping is static, so entries written here are shared by all handlers, and a
                // later load overwrites earlier values for the same type.
                typeMapping.put(DbActionHandler.allNewDataTypes[i], baseType.toUpperCase());
            }
        }
    }

    /**
     * Adds the specified exception to the list. Later these exceptions will be available to the
     * caller classes.
     *
     * @param me specifies the {@link ModelException}
     */
    public void addToExceptionList(ModelException me) {
        dLog.prn(2, "addToExceptionList(): Started");
        exceptionsList.add(me);
        dLog.prn(2, "addToExceptionList(): Completed");
    }

    private void addDBObjectNFE(String objectName, String objectType) {
        // Each missing object becomes its own 30029 entry, with the name as parameter 0 and the
        // upper-cased object type as parameter 1.
        ModelException me = new ModelException(30029);
        me.setParam(0, objectName);
        me.setParam(1, objectType.toUpperCase());
        addToExceptionList(me);
    }

    private void addDBException(Exception e, String context) {
        // The cause is kept inside a 30026 entry.
        ModelException me = new ModelException(30026, e);
        addToExceptionList(me);
    }

    /**
     * Performs a query to get count of rows matching the given criteria.
     *
     * @param statement SQL statement.
     *
     * @return number of rows matching the criteria.
     *
     * @throws SQLException if db operation error.
     */
    public int getCount(String statement) throws SQLException {
        // This gives the first column of the last row returned, or 0 when the query returns no
        // rows.
        return getInt(statement);
    }

    /**
     * Executes the given statement.
     *
     * @param statement statement to be executed.
     *
     * @throws SQLException if db operation error.
     */
    public void exQuery(String statement) throws SQLException {
        dLog.prn(2, "exQuery(" + statement + ") : Started");
        Statement stmt = conn.createStatement();
        try {
            stmt.execute(statement);
        } finally {
            stmt.close();
        }
        dLog.prn(2, "exQuery() : Completed");
    }

    /**
     * Executes the given SELECT statement and returns the value of the first column of that query.
     *
     * @param query SQL statement.
     *
     * @return <code>String</code> containing the first columns value.
     *
     * @throws SQLException if db operation error.
     */
    public String getString(String query) throws SQLException {
        dLog.prn(2, "getString(" + query + ") : Started");
        String result = null;
        Statement stmt = conn.createStatement();
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery(query);

            for (; rs.next();) {
                // If several rows come back, the last row's value wins; with no rows the result is
                // null.
                result = rs.getString(1);
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        }
        dLog.prn(2, "getString() : Completed");
        return result;
    }

    /**
     * Execute the specified <code>SELECT</code> statement and returns value of the first column of
     * that query.
     *
     * @param query SQL statement.
     *
     * @return <code>int</code> containing the first columns value.
     *
     * @throws SQLException if db operation error.
     */
    public int getInt(String query) throws SQLException {
        dLog.prn(2, "getInt(" + query + ") : Started");
        // This stays 0 when there are no rows; an SQL NULL in the first column is also read as 0.
        int result = 0;
        Statement stmt = conn.createStatement();
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                // The last row's value overwrites earlier ones.
                result = rs.getInt(1);
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        }
        dLog.prn(2, "getInt() : Completed");
        return result;
    }

    private Connection conn;
    private DbSchemaChecker.SchemaCheckEnv env;
    private Vector exceptionsList;
}
