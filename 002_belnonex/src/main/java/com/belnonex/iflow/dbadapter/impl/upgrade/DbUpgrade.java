package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.impl.upgrade.upgrade_100_101.DbDeltaUpgrade;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * class which evaluates and acts upon differences between the expected
 * database design as described in the respective init class and
 * the current existing database
 *
 */
public class DbUpgrade
{
    /**
     * These are static so that getConnection can open further connections. Only initDBSettings
     * sets them.
     */
    private static String _url = null;
    private static String _dbUser = null;
    private static String _dbPwd = null;
    private static DebugLog dLog = new DebugLog("DbUpgrade");
    private Table[] desiredTables = null;
    private ForeignKey[] desiredForeignKeys = null;
    private Index[] desiredIndexes = null;

    /** suffix for the tables which move invalid values away and create suitable
     * target-tables for the new FK */
    private static final String outsourcingTablePrefix = "_OUT";

    /** Table name for the checking table **/
    private static final String InProgressCheckTableName = "UIP";

    /** necessary attributes for specific handling with different DBs **/
    private static final String MSSQLIndicatorParam = "MSSQL";
    private static final String OracleIndicatorParam = "ORACLE";
    private static final String DB2IndicatorParam = "DB2";
    private static final String H2IndicatorParam = "H2";

    /** General identification number for the version of the schema **/
    private static final int schemaId = 100;
    /** Build number for version of the schema **/
    private static final int schemaBuild = 14;

    private ChangeLog cLog = null;
    private DbActionHandler handler = null;
    private Connection conn = null;
    private Util util = null;
    private Initializer init = null;
    private ViewCreator viewCreator = null;
    private InitialValueSetter initialSetter = null;
    private DbActionHelper dbActionHelper = null;
    private static Properties ibpmProperties = null;

    /**
      * constructor for this class - later we do an update of an existing database
      * @param logFilePath filepath for the log file
      */
     public DbUpgrade(String logFilePath)
     {
        dLog.prn(2, "DbUpgrade(): Inside Constructor");
          this.cLog = new ChangeLog(logFilePath);
     }

    /**
      * initialisation of class - creates the connection and does a lot of other things
      */
     public void initialize(String usedDbSystem, String dbDriver, String dbUrl, String dbUser, String dbPwd)
             throws Exception
    {
        dLog.prn(2, "initialize(): Started");

        // The connection has to exist before the handlers and creators below, which all receive
        // it.
        conn = createConnectionAndEvaluateProps(dbDriver, dbUrl, dbUser,
                dbPwd);
        // The system name is compared ignoring case. Any other value exits with status 1 before
        // anything else is built.
        if (usedDbSystem.equalsIgnoreCase(DB2IndicatorParam))
            this.handler = new DB2ActionHandler(conn, dbUser,this.cLog);
        else if (usedDbSystem.equalsIgnoreCase(MSSQLIndicatorParam))
            this.handler = new MSSQLActionHandler(conn, this.cLog);
        else if (usedDbSystem.equalsIgnoreCase(OracleIndicatorParam))
            this.handler = new ORACLEActionHandler(conn, this.cLog, dbUser);
        else if (usedDbSystem.equalsIgnoreCase(H2IndicatorParam))
            this.handler = new H2ActionHandler(conn, this.cLog, dbUser);
        else
        {
            System.out.println("Wrong Db system specified - aborting");
            System.exit(1);
        }
        this.util = new Util();
        this.init = new Initializer(this.cLog);
        this.desiredTables = this.init.getDesiredTables();
        this.desiredForeignKeys = this.init.getDesiredForeignKeys();
        this.desiredIndexes = this.init.getDesiredIndexes();
        // Oracle gets its own view creator; every other system uses the generic one.
        if (usedDbSystem.equalsIgnoreCase(OracleIndicatorParam))
            this.viewCreator = new ORACLEViewCreator(conn, this.cLog);
        else
            this.viewCreator = new ViewCreator(conn, this.cLog);
        this.initialSetter = new InitialValueSetter(conn);
        this.dbActionHelper = new DbActionHelper(conn, this.cLog);
        dLog.prn(2, "initialize(): Completed");
    }

    /**
     * returns the current schema version.
     *
     * @return current db schema version.
     */
    public static int getSchemaId() {
        return schemaId;
    }

    /**
     * main method for setting the system depending on all the initialized
     * configurations
     * @param args command line parameters
     */
    public static void main(String[] args)
    {
        dLog.prn(2, "main(String[] args): Started");
        // Exactly nine arguments are required. The order differs from initialize, which gets
        // system, driver, url, user and password from arguments 0, 6, 7, 4 and 5.
        if (args.length != 9)
        {
            System.out.println("Wrong number of parameters!");
            System.out.println("Usage: DbUpgrade <usedDbSystem> <logFilePath> <versionNumber> <buildNumber> " +
                    "<dbUser> <dbPwd> <dbDriver> <dbUrl> <AEtoEE>");
            System.exit(1);
        }

        boolean aeToEe = false;
        // Case is ignored. Any other value only prints a message, and the run continues with
        // aeToEe false.
        if (args[8].equalsIgnoreCase("TRUE"))
            aeToEe = true;
        else if (args[8].equalsIgnoreCase("FALSE"))
            aeToEe = false;
        else
        {
            System.out.println("Wrong parameter!");
            System.out.println("<AEtoEE> must be 'true' or 'false'");
        }


        String product = args[2];
        String build = args[3];
        DbUpgrade upgrade = new DbUpgrade(args[1]);
        try
        {
            upgrade.initialize(args[0], args[6], args[7],args[4],args[5]);
            // Has to run before getCurrentSchemaId, which queries through the handler.
            upgrade.initializeHandler();
            DbDeltaUpgrade deltaUpgrade = new DbDeltaUpgrade(upgrade.handler,
                    upgrade.cLog, upgrade.viewCreator, upgrade.initialSetter,
                    product, build);
            int currentSchemaId = upgrade.getCurrentSchemaId();
            // -1 means there is no Version table, so a new schema is built. Ids of 100 or more go
            // through the delta upgrade only. Any other id takes the full legacy path below, which
            // writes version 100 build 14 and then applies the delta upgrade.
            if (currentSchemaId == -1) {
                deltaUpgrade.createNewSchema();
            } else if (currentSchemaId >= 100) {
                boolean isFurtherUpdateRequired = deltaUpgrade
                        .upgradeExistingSchema(currentSchemaId);
                if (!isFurtherUpdateRequired) {
                    upgrade.cLog.logMessage("Schema is up to date, aborting...");
                }
            } else {
                upgrade.cLog.logMessage("Starting the work on the database schema");
                // Creates the UIP marker table. Only tearDown at the end of this branch drops it,
                // so any exception in between leaves it in place and the next run stops in
                // startUpCheck.
                upgrade.startUpCheck();
                upgrade.performBasicDbChanges();
                upgrade.verifyDataTypes();
                upgrade.createTemporaryTables();
                upgrade.dropAllProcedures();
                upgrade.dropViews();
                upgrade.deleteObsoleteTables();
                upgrade.upgradeExistingTables();
                upgrade.createForeignKeys();
                upgrade.insertInitialValues();
                // The written version equals schemaId and schemaBuild above, 100 and 14.
                upgrade.insertVersionInformation(product, build, 100, 14);
                upgrade.deleteObsoleteDataTypes();
                // Receives the id read before the legacy steps, not the 100 just written.
                deltaUpgrade.upgradeExistingSchema(currentSchemaId);
                upgrade.tearDown();
                upgrade.cLog.logMessage("Finished the work on the database schema");
            }
            // Runs after all three schema paths and closes the shared connection, so it has to
            // stay the last database step.
            upgrade.upgradeExistingTablesAEtoEE(aeToEe);
        }
        catch (Exception e)
        {
            // On any failure the log is closed and exit status 1 reports the failure to the
            // caller.
            upgrade.cLog.logException(e);
            upgrade.cLog.close();
            System.exit(1);
        }
        upgrade.cLog.close();
        dLog.prn(2, "main(String[] args): Completed");
    }

    private int getCurrentSchemaId() {
        dLog.prn(2, "getCurrentSchemaId(): Started");
        int currentSchemaId = -1;
        try {
            // Without a Version table the result is -1, which main takes to mean an empty
            // database.
            if (!handler.doesTableExist("Version")) {
                dLog.prn(2, "getCurrentSchemaId(): Completed");
                return -1;
            } else {
                currentSchemaId = handler.getCurrentSchemaId();
            }
        } catch (SQLException e) {
            // A failed lookup ends the process with status 1 instead of returning a value.
            this.cLog.logException(e);
            this.cLog.close();
            System.exit(1);
        }
        dLog.prn(2, "getCurrentSchemaId(): Completed");
        return currentSchemaId;
    }

    /**
    * TearDown method for a successful deployment of the db
    */
    private void tearDown() throws SQLException {
        dLog.prn(2, "tearDown(): Started");
        // Dropping the marker table records a completed run; startUpCheck relies on its absence.
        this.handler.dropTable(InProgressCheckTableName);
        dLog.prn(2, "tearDown(): Completed");
    }

    /**
     * Startup method, checking if a faulty run of the application preceeded this execution
     * @throws Exception
     */
    private void startUpCheck() throws Exception
    {
        dLog.prn(2, "startUpCheck(): Started");
        // If the marker table still exists, an earlier run stopped between startUpCheck and
        // tearDown and the schema may be half changed, so nothing more is done.
        if (this.handler.doesTableExist(InProgressCheckTableName))
        {
            throw new Exception("A previous run of the upgrade application ended with an error. " +
                    "Please contact the support, this run will not be continued. Aborting...");
        }
        else
        {
            Table checkTable = new Table(InProgressCheckTableName,
                "id",this.cLog);

            checkTable.addColumn("id", "udtId", false);
            this.handler.createCheckTable(checkTable);
        }
        dLog.prn(2, "startUpCheck(): Completed");
    }

    /**
     * initialize handler
     * @throws Exception
     */
    private void initializeHandler() throws Exception {
        dLog.prn(2, "initializeHandler(): Started");
        this.cLog.startHandlerInitialization();
        this.handler.initialize();
        this.cLog.finishedHandlerInitialization();
        dLog.prn(2, "initializeHandler(): Completed");
    }

    /**
     * basic changes necessary for all different systems
     * (generals tables, definitions, ...)
     * @throws SQLException
     */
    private void performBasicDbChanges() throws SQLException
    {
        dLog.prn(2, "performBasicDbChanges(): Started");
        this.cLog.startBasicDbChanges();
        this.handler.initDb(desiredTables);
        this.cLog.finishedBasicDbChanges();
        dLog.prn(2, "performBasicDbChanges(): Completed");
    }

    /**
     * verifies the presence of the data types defined in
     * the handler class and creates them if they are not
     * present.
     * @throws SQLException
     */
    private void verifyDataTypes() throws SQLException
    {
        dLog.prn(2, "verifyDataTypes(): Started");
        if (this.handler.areDataTypesSupported())
        {
            this.cLog.scanForDataTypesStarts();
            String dataTypeName = null;
            for (int i=0; i < DbActionHandler.allNewDataTypes.length; i++)
            {
                dataTypeName = DbActionHandler.allNewDataTypes[i];
                if (!this.handler.dataTypeExists(dataTypeName))
                {
                    this.cLog.logDataTypeDoesNotExist(dataTypeName);
                    this.handler.createDataType(dataTypeName);
                    this.cLog.logDataTypeCreated(dataTypeName);
                }
                else
                    this.cLog.logDataTypeAlreadyExists(dataTypeName);
            }
            this.cLog.scanForDataTypesFinished();
        }
        dLog.prn(2, "verifyDataTypes(): Completed");
    }

    /**
     * deletes data types that should not be in the database anymore
     * @throws SQLException
     */
    private void deleteObsoleteDataTypes() throws SQLException
    {
        dLog.prn(2, "deleteObsoleteDataTypes(): Started");
            this.cLog.startDeletingObjects("data type");
            this.handler.deleteObsoleteDataTypes();
            this.cLog.finishedDeletingObjects("data type");
        dLog.prn(2, "deleteObsoleteDataTypes(): Completed");
    }

    private Connection createConnectionAndEvaluateProps(String dbDriver,
            String dbUrl, String dbUser, String dbPwd) throws Exception {
        dLog.prn(2, "createConnectionAndEvaluateProps(): Started");
        // The relative path is resolved against the working directory. Only a missing file is
        // ignored; other read errors propagate and stop initialize.
        String propertiePath = "./upgrade.properties";
        ibpmProperties = new Properties();
        FileInputStream propertiesStream = null;
        try {
            propertiesStream = new FileInputStream(propertiePath);
            ibpmProperties.load(propertiesStream);
        } catch (FileNotFoundException e) {
            // do nothing - Database Adapter Properties is optional.
        } finally {
            if (propertiesStream != null)
                propertiesStream.close();
        }

        initDBSettings(dbDriver, dbUrl, dbUser, dbPwd);
        dLog.prn(2, "createConnectionAndEvaluateProps(): Completed");
        return getConnection();
    }

    /**
     * Initializes the JDBC settings
     * @param dbDriver the JDBC driver class
     * @param dbUrl the JDBC url to connect to the db
     * @param dbUser the db user name
     * @param dbPwd the db password
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    private static void initDBSettings(String dbDriver, String dbUrl,
            String dbUser, String dbPwd) throws ClassNotFoundException,
            SQLException {
        dLog.prn(2, "initDBSettings(): Started");
        _url = dbUrl;
        _dbUser = dbUser;
        _dbPwd = dbPwd;
        // Initialize DriverManager

        Class.forName (dbDriver);
        // Fails early with SQLException when no registered driver accepts the URL, before any
        // connection is attempted.
        DriverManager.getDriver (_url);
        dLog.prn(2, "initDBSettings(): Completed");
    }

    /**
     * Returns a connection to the DBMS described by _url, _dbUser, and _dbPwd
     * @return the connection to the DBMS
     * @throws SQLException in case of failed to return the connection
     */
    public static Connection getConnection() throws SQLException {
        // Every call opens a new connection from the static settings. initialize keeps a single
        // connection and hands it to all helpers.
        return DriverManager.getConnection(_url, _dbUser, _dbPwd);
    }

    /**
     * drops all tables that should not be there anymore
     * @throws SQLException
     */
    private void deleteObsoleteTables() throws SQLException
    {
        dLog.prn(2, "deleteObsoleteTables(): Started");
        String tableName = null;
        boolean tableExists = false;
        String[] deletedForeignKeys = null;
        this.cLog.deletingObsoleteTables();
        for (int i=0; i < DbActionHandler.obsoleteTables.length; i++)
        {
            // Names are upper-cased before the lookup and the drop.
            tableName = DbActionHandler.obsoleteTables[i].toUpperCase();
            this.cLog.searchingTable(tableName);
            tableExists = this.handler.doesTableExist(tableName);
            if (tableExists)
            {
                // Foreign keys to the table are dropped first, so the drop below is not blocked by
                // references to it.
                deletedForeignKeys = this.handler.
                    dropForeignKeysToTable(tableName);
                this.cLog.deletedForeignKeys(deletedForeignKeys);
                this.handler.dropTable(tableName);
                this.cLog.deletedTable(tableName);
            }
            else
                this.cLog.tableDoesNotExist(tableName);
        }
        this.cLog.finishedDeletingObsoleteTables();
        dLog.prn(2, "deleteObsoleteTables(): Completed");
    }

    /**
     * drops all views
     * @throws SQLException
     */
    private void dropViews() throws SQLException
    {
        dLog.prn(2, "dropViews(): Started");
        this.cLog.startDeletingObjects("view");
        this.handler.dropAllViews();
        this.cLog.finishedDeletingObjects("view");
        dLog.prn(2, "dropViews(): Completed");
    }

    /**
     * creates temporary tables for moving the data in
     * @throws SQLException
     */
    private void createTemporaryTables() throws SQLException
    {
        dLog.prn(2, "createTemporaryTables(): Started");
        this.handler.createTemporaryTables(desiredTables);
        dLog.prn(2, "createTemporaryTables(): Completed");
    }

    /**
     * upgrades all the existing tables and solves all inconsitencies
     * @throws SQLException
     */
    private void upgradeExistingTables() throws SQLException
    {
        dLog.prn(2, "upgradeExistingTables(): Started");
        Column[] currentColumns = null;

        //1. initiate scanning of tables
        this.cLog.startTableDefinitionScan();
        for (int i=0; i < this.desiredTables.length; i++)
        {
            this.cLog.checkTableDefinition(this.desiredTables[i].getName());

            //2. if the table exists check the table's columns and the definitions
            if (this.handler.doesTableExist(this.desiredTables[i].getName()))
            {  //2.1 delete all foreign keys to the table
                this.cLog.logMessage("   Deleting all foreign keys for table " +
                        this.desiredTables[i].getName());
                // Foreign keys and indexes for this table are dropped before its columns are
                // altered. Indexes come back in step 4 of this loop, and foreign keys are
                // recreated later by createForeignKeys.
                this.handler.dropForeignKeysForTable(this.desiredTables[i]);

                //2.2 delete all indexes from this table
                this.cLog.logMessage("   Deleting all indexes for table " +
                        this.desiredTables[i].getName());
                this.handler.dropIndexesForTable(this.desiredTables[i]);

                //2.3 look which columns are new and create them in this table
                currentColumns = this.desiredTables[i].getColumns();
                for (int j=0; j < currentColumns.length; j++)
                {
                    this.cLog.checkColumnForExistence(
                            currentColumns[j].getName());
                    if (!this.handler.doesColumnExistForTable(
                            this.desiredTables[i].getName()
                            ,currentColumns[j].getName()))
                    {
                        this.handler.addColumnToTable(this.desiredTables[i].getName()
                             ,currentColumns[j]);
                        this.cLog.columnAdded(this.desiredTables[i].getName()
                             ,currentColumns[j]);

                        //special handling for responsibleUser - need to fill this value correctly from other tables
                        if (currentColumns[j].getName().equalsIgnoreCase("responsibleUser") &&
                                this.desiredTables[i].getName().equalsIgnoreCase("WorkItem"))
                            this.handler.upgradeWorkItemTable();
                    }
                    else
                        this.cLog.columnExists(this.desiredTables[i].getName()
                             ,currentColumns[j]);
                }
                this.checkColumnDefinitionsForTable(this.desiredTables[i]
                   ,currentColumns);

                // Checking if table property was set, before doing any changes on the ActivityDefinition Table
                if (this.desiredTables[i].getName().equalsIgnoreCase("ActivityDefinition") && (ibpmProperties != null)) {
                    String propSGW = ibpmProperties.getProperty("SupportGroupWorkItem");
                    if (propSGW != null)
                    {
                        handler.upgradeActivityDefinitionTable(new Boolean(propSGW));
                    }
                    else
                    {
                        handler.upgradeActivityDefinitionTable(false);
                    }
                }
            }
            else
            { //3. if the table was not present, create the table
                this.cLog.createdObject("table",this.desiredTables[i].getName());
                this.handler.createTable(this.desiredTables[i]);
            }

            //4. create the indexes for this table
            this.cLog.logMessage("   Creating all indexes for table " +
                    this.desiredTables[i].getName());
            // Runs for new and existing tables alike, because the indexes of an existing table
            // were dropped in step 2.2.
            this.createAllIndexesForTable(this.desiredTables[i]);

            this.cLog.finishedTableDefinitionCheck(
                    this.desiredTables[i].getName().toUpperCase());
        }
        dLog.prn(2, "upgradeExistingTables(): Completed");
    }


     /**
     * upgrades existing tables from AE version to EE version if requested
     * and closes the database connection afterwards.
     * @param aeToEe true if its needed to do the aeToEe data migration.
     * @throws SQLException
     */
    private void upgradeExistingTablesAEtoEE(boolean aeToEe) throws SQLException {
        dLog.prn(2, "upgradeExistingTablesAEtoEE(): Started");

        if (aeToEe) {
            dbActionHelper.upgradeExistingTablesAEToEE();
        }
        conn.close();
        dLog.prn(2, "upgradeExistingTablesAEtoEE(): Completed");
    }


    /**
     * checks the validity of all column definitions
     * @param table the table instance that is checked
     * @param columns array of Columns instances of the respective table
     */
    private void checkColumnDefinitionsForTable(Table table, Column[] columns)
    {
        dLog.prn(2, "checkColumnDefinitionsForTable(): Started");
        boolean typesAreEqual = true;
        boolean sameConstraint = true;
        boolean changedType = false;
        boolean sameBaseType = false;
        boolean createdOutsourcingTable = false;
        boolean isTemporaryTableInSchema = false;
        boolean constraintForColumnExists = false;
        String currentType = null;
        String newType = null;
        boolean isNullable = false;
        String PKConstraintNameForTable = null;
        // The suffix is appended, e.g. "WorkItem" gives "WorkItem_OUT", even though the constant
        // is named a prefix.
        String tempTableName = table.getName() + DbUpgrade.outsourcingTablePrefix;
        int numberRowsToBeMoved = 0;

        try
        {
            for (int i=0; i < columns.length;i++)
            { //recheck the constraints and types.

                this.cLog.reinvestigatingColumn(columns[i].getName());
                currentType = this.handler.getCurrentTypeForColumn(table.getName()
                    ,columns[i]);

                newType = this.handler.getDataType(columns[i]);
                isNullable = this.handler.isColumnNullable(table.getName()
                     ,columns[i]);

                // When user-defined types are supported, the declared type name must match,
                // ignoring case. Otherwise only the base types are compared.
                if (this.handler.areDataTypesSupported())
                    typesAreEqual = (columns[i].getDataType().equalsIgnoreCase(currentType));
                else   //when data types are not supported, we only compare for base types
                    typesAreEqual = this.handler.areBaseTypesEqual(table.getName()
                        ,columns[i]);

                sameConstraint = (isNullable == columns[i].isNullable());

                // A type change is tried only when nullability already matches. If both differ,
                // the nullability branch below handles the column.
                if (!typesAreEqual && sameConstraint)
                { //evaluate possibility to change data type
                    sameBaseType = this.handler.areBaseTypesEqual(table.getName()
                         ,columns[i]);
                    //TODO may there be possibility to simply enlarge/shrink the length (e.g. MSSQL)?
                    if (!sameBaseType && !constraintForColumnExists)
                    { //delete PK constraint for this column if existing
                        PKConstraintNameForTable = this.handler.
                            getPKConstraintNameForColumn(table.getName()
                            ,columns[i]);
                        if (PKConstraintNameForTable != null)
                        {
                            this.cLog.deletedObject("primary key",
                                    table.getName(), PKConstraintNameForTable);
                            this.handler.deletePKConstraint(table.getName()
                                    ,PKConstraintNameForTable);
                            constraintForColumnExists = true;
                        }
                    }
                    //change data type
                    changedType = this.handler.changeDataTypeForColumn(
                            table.getName(),columns[i]);
                }
                else if (!sameConstraint)
                { //evaluate possibility to change isNullable
                    // The database column is NOT NULL but the desired column allows nulls, so
                    // relaxing the constraint needs no data changes.
                    if (!isNullable && columns[i].isNullable())
                    {
                        changedType = this.handler.changeDataTypeForColumn
                            (table.getName(),columns[i]);
                    }
                    else if (columns[i].isToBeMoved())
                    { //no possibility to set nullable, needed data movement
                        //check if there are any entries currently set to null for this column
                        numberRowsToBeMoved = this.handler.getNullEntryCount(table, columns[i]);
                        // Here the column has to become NOT NULL. Rows holding null are moved to
                        // the _OUT table first, because the constraint change would fail on them.
                        if (numberRowsToBeMoved > 0)
                        {
                            isTemporaryTableInSchema = this.handler
                                .doesTableExist(tempTableName);
                            // The outsourcing table is created at most once per call, and not at
                            // all if it already exists from another column or an earlier run.
                            if (!createdOutsourcingTable && ! isTemporaryTableInSchema)
                            {
                                this.handler.createOutsourcingTable(table
                                        , tempTableName);
                                createdOutsourcingTable = true;
                            }

                            //move the values to some other table for later retrieval and deletion
                            this.cLog.logWarning(" Found " + numberRowsToBeMoved +
                                    " constraint violation in table " + table.getName() +
                                    " in column " + columns[i].getName());
                            this.handler.moveNullEntriesFromTable(table, columns[i], tempTableName);
                        }
                        changedType = this.handler.changeDataTypeForColumn
                            (table.getName(),columns[i]);
                    }
                    else if (columns[i].isToSetDefault())
                    { //set default values
                        // Defaults exist only for the number, string and date base types. Any
                        // other base type throws, which ends the process through the catch below.
                        if (this.util.getBaseTypeForDbType(columns[i].getDataType())
                                .equalsIgnoreCase("number"))
                            this.handler.insertDefaultNumberIntoColumn(table,columns[i]);
                        else if (this.util.getBaseTypeForDbType(columns[i].getDataType())
                                .equalsIgnoreCase("string"))
                            this.handler.insertDefaultStringIntoColumn(table,columns[i]);
                        else if (this.util.getBaseTypeForDbType(columns[i].getDataType())
                                .equalsIgnoreCase("date"))
                            this.handler.insertDefaultDateIntoColumn(table,columns[i]);
                        else
                            throw new Exception("Found not supported base type for " +
                                    "default value for column " + columns[i].getName()
                                    + " of table " + table.getName());

                        this.cLog.insertedDefaultValues(table.getName()
                                ,columns[i].getName());

                        //change data type
                        changedType = this.handler.changeDataTypeForColumn
                            (table.getName(),columns[i]);
                    }
                    if (changedType)
                    { //log change
                        this.cLog.changedTypeForColumn(currentType, newType
                            ,columns[i],isNullable);
                    }
                    else
                    {
                        this.cLog.notChangedTypeForColumn(currentType
                            ,columns[i]);
                    }
                }
                else
                { //log correct definition
                    this.cLog.logColumnDefinitionWasOkay(columns[i]);
                }
            }

            // The key is recreated only after every column has been processed, since the columns
            // it covers may have changed type above.
            if (constraintForColumnExists)
            {
                this.cLog.createdObject("primary key", PKConstraintNameForTable);
                this.handler.createPKForTable(table, PKConstraintNameForTable);
            }
        }
        catch (Exception e)
        { //exit the upgrade if an exception occures
            this.cLog.logException(e);
            this.cLog.close();
            System.exit(1);
        }
        dLog.prn(2, "checkColumnDefinitionsForTable(): Completed");
    }

    /**
     * creates all indexes for the given table
     * @param table the table for which the indexes are supposed to be created
     * @throws SQLException
     */
    private void createAllIndexesForTable(Table table) throws SQLException
    {
        dLog.prn(2, "createAllIndexesForTable(): Started");
        for (int i=0; i < this.desiredIndexes.length; i++)
        {
            // Table names are matched ignoring case. An index whose table is not in desiredTables
            // is never created by this method.
            if (this.desiredIndexes[i].getTableName().equalsIgnoreCase(
                    table.getName()))
                this.handler.createIndex(this.desiredIndexes[i]);
        }
        dLog.prn(2, "createAllIndexesForTable(): Completed");
    }

    /**
     * creates all foreign keys given in the desiredForeignKeys attribute
     * @throws Exception
     */
    private void createForeignKeys() throws Exception
    {
        dLog.prn(2, "createForeignKeys(): Started");
        int orphanEntryCount = 0;
        boolean outsourcingTableExists = false;
        Table table = null;
        this.cLog.startCreatingObjects("foreign key");

        //1. check if there are orphans for the FK in the table, if that is the case
        //create a new table with the same structure as the older one and move
        //orphan values into it

        //2. create all FKs
        int iteratorCount = 0;
        boolean datamoved = false;
        // Runs at least one pass and repeats only while the previous pass moved rows, up to ten
        // passes. After a move every key is checked again, because rows moved out of one table can
        // leave rows in another table pointing at values that are gone.
        while (((iteratorCount == 0) || datamoved) && (iteratorCount<10))
        {
            datamoved = false;
            for (int i=0; i < this.desiredForeignKeys.length; i++)
            {
                orphanEntryCount = this.handler.getOrphanEntryCount(
                        this.desiredForeignKeys[i]);

                if (orphanEntryCount > 0) //move values first, then create FK
                {
                    table = Util.getTableForName(
                            this.desiredForeignKeys[i].getSourceTableName()
                            ,this.desiredTables
                        );

                    // Moving orphans needs the definition of the source table, so the key's source
                    // table has to be among desiredTables.
                    if (table == null)
                        throw new Exception("Could not create foreign key " +
                                this.desiredForeignKeys[i].getName() + " because " +
                                "there was no information on the source table " +
                                this.desiredForeignKeys[i].getSourceTableName());

                    //check if the table to which we want to move the values already exists, if not, create it
                    outsourcingTableExists = this.handler.doesTableExist(
                            table.getName() + DbUpgrade.outsourcingTablePrefix);

                    if (!outsourcingTableExists)
                    {
                        this.cLog.createdObject("outsourcing table",table.getName()
                                + DbUpgrade.outsourcingTablePrefix);
                        this.handler.createOutsourcingTable(table,
                                (table.getName() + DbUpgrade.outsourcingTablePrefix));
                    }

                    // move the orphan entries into the outsourcing table (tableName_OUT), e.g. "Site_OUT"
                    this.cLog.moveOrphanEntries(table.getName(), table.getName()
                        + DbUpgrade.outsourcingTablePrefix,
                        this.desiredForeignKeys[i].getSourceColumnName());
                    this.handler.moveOrphanEntries(
                            this.desiredForeignKeys[i],table,
                            DbUpgrade.outsourcingTablePrefix);
                    datamoved = true;
                }
            }
            iteratorCount++;
        }

        // Ten passes happen only when each of the first nine moved rows. The run then counts as
        // unable to resolve the orphans, and no foreign key is created.
        if (iteratorCount == 10) {
            Exception e = new Exception("Was not able to solve all data inconsitencies! Aborting!");
            throw e;
        }

         //move all contents from the existing table to a new table.
        handler.moveAllTableContent(desiredTables);

        // Keys are created only after the orphan loop and moveAllTableContent, so every source row
        // already has a match. Creating a key while orphan rows remain would fail.
        for (int i=0; i < this.desiredForeignKeys.length; i++)
        { //if this point is reached, there are no orphan values

            this.cLog.createdObject("foreign key",this.desiredForeignKeys[i].getName());
            this.handler.createForeignKey(this.desiredForeignKeys[i]);
        }

        this.cLog.finishedCreatingObjects("foreign key");
        dLog.prn(2, "createForeignKeys(): Completed");
    }

    /**
     * creates all views given in the viewCreator's views attribute
     * @throws SQLException
     */
    private void createAllViews() throws SQLException
    {
        dLog.prn(2, "createAllViews(): Started");
        this.cLog.startCreatingObjects("view");
        this.viewCreator.createAllViews();
        this.cLog.finishedCreatingObjects("view");
        dLog.prn(2, "createAllViews(): Completed");
    }

    /**
     * creates all stored procedures
     * @throws SQLException
     */
    private void createAllProcedures() throws SQLException
    {
        dLog.prn(2, "createAllProcedures(): Started");
        this.cLog.startCreatingObjects("procedure");
        this.handler.createAllProcedures();
        this.cLog.finishedCreatingObjects("procedure");
        dLog.prn(2, "createAllProcedures(): Completed");
    }

    /**
     * drops all stored procedures
     * @throws SQLException
     */
    private void dropAllProcedures() throws SQLException
    {
        dLog.prn(2, "dropAllProcedures(): Started");
        this.cLog.startDeletingObjects("procedure");
        this.handler.dropAllProcedures();
        this.cLog.finishedDeletingObjects("procedure");
        dLog.prn(2, "dropAllProcedures(): Completed");
    }

    /**
    * inserts all the necessary initial values to start the workflow engine,
    * prerequisites before launch
    * @throws SQLException
    */
    private void insertInitialValues() throws SQLException {
        dLog.prn(2, "insertInitialValues(): Started");
        this.cLog.logMessage("Inserting the initial values...");
        this.initialSetter.setInitialValuesForMaxId();
        dLog.prn(2, "insertInitialValues(): Completed");
    }

    /**
    * inserts information about product version
    * @throws SQLException
    */
    private void insertVersionInformation(String product, String build,int schemaId,int schemaBuild)
            throws SQLException {
        dLog.prn(2, "insertVersionInformation(): Started");
        this.cLog.logMessage("Inserting the product version information");
        this.initialSetter.setVersionInformation(product, build,schemaId,schemaBuild);
        dLog.prn(2, "insertVersionInformation(): Completed");
    }

}
