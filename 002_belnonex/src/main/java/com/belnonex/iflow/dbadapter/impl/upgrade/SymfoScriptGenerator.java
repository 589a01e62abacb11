/*
 * Builds the DDL files and shell or batch scripts that create, initialise, grant, measure and drop
 * a workflow database through rdbddlex, rdbfmt, rdbudsi and rdbalmdsi, and writes them all under
 * <ibpmPath>/sql. main checks the argument count. init copies the arguments into static fields,
 * loads the table and index definitions and the property files, deletes earlier copies of the
 * files it will write, and writes the script headers. generate then appends statements object by
 * object. Every line reaches disk through writeScript, which opens its target in append mode, so
 * each file is the concatenation of its calls in call order; that is why the deletions in init
 * must come first. addIBPMPriv.dat and the DSI-related scripts are fed by several generators, so
 * reordering calls in generate reorders their contents.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Run parameters, property tables and the type mapping are static fields filled by init, so two
 * runs in one process share them: a second init overwrites the parameters, and readProperties puts
 * its entries into the same typeMapping.
 */
public class SymfoScriptGenerator {

    /**
     * Name of the sequence created at the top of the create-table file; getColumnDefaultValue uses
     * the same name, qualified by the schema, as the nextval default of
     * AnalyticsEventMsg.sequenceId, so both places must change together.
     */
    private static final String ANALYTICS_EVENT_MSG_SEQ_ID_NAME = "AnalyticsEventMsgSeqid";
    // Input parameters of main method
    private static String IBPM_PATH = null;
    /**
     * The database user name also serves as the schema name, as the owner prefix of every table,
     * view, procedure and trigger, and as the grantee of every GRANT. It replaces SCHEMA_NAME or
     * {0} in the SQL templates below.
     */
    private static String USERNAME_DB = null;
    /**
     * Written into CREATE USER wrapped in single quotes and inserted verbatim, so the value must
     * not itself contain a single quote.
     */
    private static String USERPASSWORD_DB = null;
    /**
     * Goes into placeholder {0} of whichever DBSPACE template createDBSPScript picks: a file path
     * for the filesystem template, the device path for the raw-device one.
     */
    private static String FILEPATH_DBSP = null;
    private static String IBPM_VERSION = null;
    private static String IBPM_BUILDNUM = null;
    /**
     * Only the filesystem DBSPACE template has a {1} placeholder; with a raw device the size is
     * passed to MessageFormat but does not appear in the output.
     */
    private static String DBSP_SIZE = null;
    /**
     * Compared case-sensitively with DBSP_DEVICE_FS; any other value, not only "rawdevice",
     * selects the raw-device template.
     */
    private static String DBSP_DEVICE = null;
    /**
     * Set by init to "windows" when only ten arguments are given. Every later branch tests for
     * exactly "windows", so "linux", "solaris" or any other text, including "Windows", produces
     * the sh variants.
     */
    private static String OS_NAME = null;
    /**
     * Wrapped in double quotes in CREATE and DROP DATABASE but passed bare to rdbddlex -d, rdbfmt,
     * rdbudsi and rdbalmdsi. In those commands it also prefixes each DSI name as {0}.NAMEDSI.
     */
    private static String DB_NAME = null;

    /**
     * Opened by init from args[0] before anything else, used by the catch blocks to log failures,
     * and closed in main's finally block.
     */
    private ChangeLog cLog = null;
    /**
     * Loads the table and index definitions from the "upgrade_100_101/" source; init copies the
     * results into desiredTables and desiredIndexes and does not consult it again.
     */
    private Initializer init = null;
    private static DebugLog dLog = new DebugLog("SymfoScriptGenerator");

    /**
     * Filled once in init. generate emits the tables in this array's order, each followed by its
     * matching indexes.
     */
    private Table[] desiredTables = null;
    private Index[] desiredIndexes = null;

    /**
     * DSO, DSI and DSI-extension parameters, keyed by table name for tables and by "Table.Index"
     * for indexes. Lookups are case-sensitive and use the names exactly as Table.getName and
     * Index.getName return them.
     */
    private static Properties dsoProperties = null;
    private static Properties dsiProperties = null;
    private static Properties dsiExtProperties = null;
     
    /**
     * Maps each entry of DbActionHandler.allNewDataTypes, in its original case, to the upper-cased
     * column type read from the mapping file; createTableScript looks columns up here by
     * Column.getDataType.
     */
    private static TreeMap typeMapping = new TreeMap();
    
    // SCHEMA_ID and BUILD_Number
    private static final int schemaId = 200;
    /**
     * Written as the last two fields of the version line in initData_Version.dat, after the
     * version and build numbers given on the command line.
     */
    private static final int schemaBuild = 216;
    /**
     * Appended in parentheses only when a mapped column type is exactly "BLOB", giving "BLOB(1M)".
     */
    private static final String BLOB_SIZE = "1M";

    // Property file path
    private static final String DBCOLUMNTYPE_PROPERTIES_PATH = "data/SYMFO.properties";
    /**
     * Resource paths without a leading slash, so getResourceAsStream resolves them against this
     * class's package rather than the classpath root.
     */
    private static final String DSO_PROPERTIES_PATH = "data/dso_symfo.properties";
    private static final String DSI_PROPERTIES_PATH = "data/dsi_symfo.properties";
    private static final String DSI_EXTENSION_PROPERTIES_PATH = "data/dsi_symfo_extension.properties";
           
    // File name of sql script
    private static final String FILENAME_CREATE_IBPMDB = "createIBPMDB.dat";
    private static final String FILENAME_CREATE_IBPMDBSP = "createIBPMDBSP.dat";
    private static final String FILENAME_CREATE_IBPMSCM = "createIBPMSCM.dat";
    /**
     * Receives the CREATE SEQUENCE line first and then one CREATE TABLE per desired table, in
     * array order.
     */
    private static final String FILENAME_CREATE_IBPMTBL = "createIBPMTBL.dat";
    private static final String FILENAME_CREATE_IBPMVIEW = "createIBPMVIEW.dat";
    private static final String FILENAME_CREATE_IBPMPROC = "createIBPMPROC.dat";
    private static final String FILENAME_CREATE_IBPMTRIG = "createIBPMTRIG.dat";
    /**
     * For each table, receives its DSO and DSI, followed by the DSO and DSI of each of its
     * indexes.
     */
    private static final String FILENAME_CREATE_IBPMDSODSI = "createIBPMDSODSI.dat";
    private static final String FILENAME_CREATE_IBPMUSR = "createIBPMUSR.dat";
    /**
     * Shared grant file, appended to by createDBSPScript, createSchemaScript and every
     * createPrivScript call, in the order generate makes those calls.
     */
    private static final String FILENAME_ADD_IBPMPRIV = "addIBPMPriv.dat";
    /**
     * Listed with the SQL files, but it is the Windows batch that runs rdbfmt for every table and
     * index DSI; FILENAME_UNIX_INIT_IBPMDSI is its sh counterpart.
     */
    private static final String FILENAME_INIT_IBPMDSI = "initIBPMDSI.bat";
    /**
     * The drop files are filled by the same methods that write the matching create files, and the
     * drop-previous script runs them.
     */
    private static final String FILENAME_DROP_IBPMDB = "dropIBPMDB.dat";
    private static final String FILENAME_DROP_IBPMDBSP = "dropIBPMDBSP.dat";
    private static final String FILENAME_DROP_IBPMSCM = "dropIBPMSCM.dat";
    private static final String FILENAME_DROP_IBPMUSR = "dropIBPMUSR.dat";

    // File name of initData sql script
    private static final String FILENAME_INITDATA_MAXID = "initData_MaxId.dat";
    private static final String FILENAME_INITDATA_VERSION = "initData_Version.dat";

    // File name of batch script
    private static final String FILENAME_GENERATE_DSICAPACITYINFO = "genDSICapacityInfo.bat";
    /**
     * Not written by this generator. The capacity script appends to it with >> relative to the
     * directory the script runs in, after its header has deleted and re-created it.
     */
    private static final String FILENAME_DSICAPACITYINFO = "DSICapacityInfo.txt";
    /**
     * Interactive script that drops the previous database. It is built in init because its content
     * depends only on the arguments, not on the table list.
     */
    private static final String FILENAME_DROP_PREVIOUS_IBPMDB = "dropPreviousIBPMDB.bat";
    /**
     * Collects one rdbalmdsi line per table and per generated index, each followed by an error
     * check, so running it stops at the first failing extension.
     */
    private static final String FILENAME_DSI_AUTOEXTENSION = "Exec_Symfoware_DSI_Extension.bat";
    
    /**
     * Same roles as the four Windows files above, chosen whenever OS_NAME is anything but
     * "windows".
     */
    private static final String FILENAME_UNIX_INIT_IBPMDSI = "initIBPMDSI.sh";
    private static final String FILENAME_UNIX_GENERATE_DSICAPACITYINFO = "genDSICapacityInfo.sh";
    private static final String FILENAME_UNIX_DROP_PREVIOUS_IBPMDB = "dropPreviousIBPMDB.sh";
    private static final String FILENAME_UNIX_DSI_AUTOEXTENSION = "Exec_Symfoware_DSI_Extension.sh";
    
    // DB Setup script
    private static String DBSCRIPT_CREATE_IBPMDB = "CREATE DATABASE {0};";
    private static String DBSCRIPT_CREATE_IBPMDBSP = "CREATE DBSPACE IBPMDBSP ALLOCATE FILE {0} ATTRIBUTE SPACE({1});";
    private static String DBSCRIPT_CREATE_IBPMDBSP_RAWDEVICE = "CREATE DBSPACE IBPMDBSP ALLOCATE RAWDEVICE {0};";
    private static String DBSCRIPT_CREATE_IBPMSCM = "CREATE SCHEMA {0};";
    private static String DBSCRIPT_CREATE_IBPMTBL = "CREATE TABLE {0};";
    /**
     * For table WorkItem and user IBPM, createTableScript passes "WORKITEM", "IBPM.WORKITEM" and
     * the dso property. The output is CREATE DSO WORKITEMDSO FROM IBPM.WORKITEM TYPE <param>;, and
     * the matching DSI below is then WORKITEMDSI.
     */
    private static String DBSCRIPT_CREATE_IBPMTBLDSO = "CREATE DSO {0}DSO FROM {1} TYPE {2};";
    /**
     * {1} is the dsi property for the table, inserted as raw allocation text after ALLOCATE.
     */
    private static String DBSCRIPT_CREATE_IBPMTBLDSI = "CREATE DSI {0}DSI DSO {0}DSO ALLOCATE {1};";
    /**
     * Index objects use the index name as given, not upper-cased, so IDX_Foo yields IDX_FooIXDSO
     * here and IDX_FooIXDSI in the DSI template.
     */
    private static String DBSCRIPT_CREATE_IBPMTBLIXDSO = "CREATE DSO {0}IXDSO INDEX ON {1} ({2}) TYPE {3};";
    private static String DBSCRIPT_CREATE_IBPMTBLIXDSI = "CREATE DSI {0}IXDSI INDEX DSO {0}IXDSO ALLOCATE {1};";
    /**
     * {1} is the upper-cased table name for a table, or the index name plus "IX" for an index. The
     * formatted DSI name, such as IBPMDB.WORKITEMDSI or IBPMDB.IDX_FooIXDSI, therefore matches the
     * DSI created by the templates above.
     */
    private static String DBSCRIPT_INIT_IBPMDSI = "rdbfmt -mi -i {0}.{1}DSI";
    private static String DBSCRIPT_CREATE_IBPMUSR = "CREATE USER {0} WITH DBMS PASSWORD {1} FOR USER;";
    private static String DBSCRIPT_SET_USERPARAM = "SET SYSTEM PARAMETER USER_CONTROL=YES;";
    /**
     * {0} is the object kind (DBSPACE, SCHEMA, TABLE, PROCEDURE or TRIGGER), {1} the object name
     * and {2} the grantee; views are granted with kind TABLE.
     */
    private static String DBSCRIPT_ADD_IBPMPRIV = "GRANT ALL PRIVILEGES ON {0} {1} TO {2};";
    private static String DBSCRIPT_DROP_IBPMDB = "DROP DATABASE {0};";
    private static String DBSCRIPT_DROP_IBPMDBSP = "DROP DBSPACE IBPMDBSP;";
    /**
     * CASCADE removes the schema together with its contents. The drop-previous script runs this
     * file first, then the dbspace drop, then the database drop.
     */
    private static String DBSCRIPT_DROP_IBPMSCHEMA = "DROP SCHEMA {0} CASCADE;";
    private static String DBSCRIPT_DROP_IBPMUSR = "DROP USER {0};";
    
    // DB Maintenance script
    private static String DBSCRIPT_GENERATE_DSICAPACITYINFO = "rdbudsi -i {0}.{1}DSI -f >> DSICapacityInfo.txt";
    /**
     * {2} and {3} come from the first two comma-separated fields of the dsi-extension property.
     * {4}, the database name again, qualifies the IBPMDBSP dbspace the DSI grows into.
     */
    private static String DBSCRIPT_EXT_DSI = "rdbalmdsi -i {0}.{1}DSI -c {2} -e {3} -p {4}.IBPMDBSP";

    // Constants for CI columns
    private static String CI_COLUMN_SUFFIX = "Lower";

    // Constants for Index
    private static String INDEX_NAME_PREFIX = "IDX";
    // Adding LOWER to index name to differentiate between unique index name for CI column index and other index sharing the same column
    private static String INDEX_NAME_FOR_CI_COLUMN_SUFFIX = "_LOWER";

    // Used for DB batch file creation
    public static final String OS_NAME_WINDOWS = "windows";
    /**
     * In this class only OS_NAME_WINDOWS is compared against; the other two values both fall
     * through to the sh branches.
     */
    public static final String OS_NAME_LINUX = "linux";
    public static final String OS_NAME_SOLARIS = "solaris";

    // Used for DB dbspace device
    public static final String DBSP_DEVICE_FS = "filesystem";
    public static final String DBSP_DEVICE_RD = "rawdevice";

    // Initial next ids per object type
    private String[] initData_MaxId = {"\"ArrowType\",2",
                                       "\"ArrowDefinition\",1",
                                       "\"ArrowInstance\",1",
                                       "\"ActivityType\",10",
                                       "\"ActivityDefinition\",1",
                                       "\"ActivityInstance\",1",
                                       "\"ProcessType\",2",
                                       "\"ProcessDefinition\",1",
                                       "\"ProcessInstance\",1",
                                       "\"History\",1",
                                       "\"WorkItem\",1",
                                       "\"ActivityTimer\",1",
                                       "\"ProcessTimer\",0",
                                       "\"ServerTimer\",1",
                                       "\"TimerInstance\",1"
                                       };
    
    /**
     * Generates the necessary SQL scripts to build up the iFlow database server with Symfoware RDB
     * 
     *            args[0] - Change log file path
     *            args[1] - IBPM root directory
     *            args[2] - Version number
     *            args[3] - Build number
     *            args[4] - iFlow database user ID
     *            args[5] - iFlow database user password
     *            args[6] - File path of the dbspace
     *            args[7] - Size of the dbspace
     *            args[8] - DbspaceDevice
     *            args[9] - Database name
     *            args[10] - OS name (If blank is specified, it means "windows")
     */
    public static void main(String[] args) {
        dLog.prn(2,"main(String[] args): Started");

        // Exactly ten or eleven arguments are accepted. Anything else prints usage and exits with
        // status 1 before the change log is opened or any file is touched.
        if (args.length == 10 || args.length == 11) {
            ;   // Nothing to do
        } else {
            System.out.println("Wrong number of parameters!");
            System.out.println("Usage: SymfoScriptGenerator <logFilePath> <ibpmPath> <versionNumber> <buildNumber> <dbUser> <dbPwd> <dbspPath> <dbspSize> <dbspDevice> <dbName> <OSName>");
            System.out.println("Usage: <OSName> is optional. (\"windows\" or \"linux\" or \"solaris\") If blank is specified, it means \"windows\".");
            System.exit(1);
        }
        
        SymfoScriptGenerator symfo = new SymfoScriptGenerator();
        int returnCode = 0;

        // init must run before generate. It sets every static parameter, the property tables and
        // the desired table and index arrays that generate reads.
        try {
            symfo.init(args);
            symfo.generate();
            symfo.cLog.logMessage("Completed generating script files to build up the IBPM Database with Symfoware RDB...");
        } catch (Exception e) {
            // Failures were already logged inside init or generate before being rethrown, so here
            // only the exit status changes to 1.
            returnCode = 1;
        } finally {
            // The finally block closes the change log and exits with 0 on success or 1 on failure.
            symfo.cLog.close();
            System.exit(returnCode);
        }

        dLog.prn(2,"main(String[] args): Completed");

    }

    /**
     * Initialization
     */
    private void init(String[] args) throws Exception {
        dLog.prn(2,"init(): Started");

        try {
            // Initialize conditions
            cLog = new ChangeLog(args[0]);

            // The argument order must follow the usage text printed by main. cLog is created
            // before these assignments because the catch block below logs through it.
            IBPM_PATH = args[1];
            IBPM_VERSION = args[2];
            IBPM_BUILDNUM = args[3];
            USERNAME_DB = args[4];
            USERPASSWORD_DB = args[5];
            FILEPATH_DBSP = args[6];
            DBSP_SIZE = args[7];
            DBSP_DEVICE = args[8];
            DB_NAME = args[9];
            // Ten arguments default to "windows"; an eleventh is used exactly as given.
            OS_NAME = (args.length == 10) ? OS_NAME_WINDOWS : args[10]; 
            
            // Get list of desired tables from Initializer
            init = new Initializer(cLog, "upgrade_100_101/");
            // generate loops over both arrays by length, so Initializer has to return arrays here,
            // possibly empty.
            desiredTables = init.getDesiredTables();
            desiredIndexes = init.getDesiredIndexes();

            // Read properties
            readProperties();

            // Get SQL directory
            File sqlDirPathFile = new File(getSqlDirPath());

            if (!sqlDirPathFile.exists()) {
                sqlDirPathFile.mkdir();
            } else {
                ; // Nothing to do
            }

            // Delete old sql script files
            deleteFile(FILENAME_CREATE_IBPMDB);
            deleteFile(FILENAME_CREATE_IBPMDBSP);
            deleteFile(FILENAME_CREATE_IBPMSCM);
            deleteFile(FILENAME_CREATE_IBPMTBL);
            deleteFile(FILENAME_CREATE_IBPMVIEW);
            deleteFile(FILENAME_CREATE_IBPMPROC);
            deleteFile(FILENAME_CREATE_IBPMTRIG);
            deleteFile(FILENAME_CREATE_IBPMDSODSI);
            deleteFile(FILENAME_CREATE_IBPMUSR);
            deleteFile(FILENAME_ADD_IBPMPRIV);
            
            deleteFile(FILENAME_INITDATA_MAXID);
            deleteFile(FILENAME_INITDATA_VERSION);

            deleteFile(FILENAME_DROP_IBPMDB);
            deleteFile(FILENAME_DROP_IBPMDBSP);
            deleteFile(FILENAME_DROP_IBPMSCM);
            deleteFile(FILENAME_DROP_IBPMUSR);

            // Delete old batch script files
            if (OS_NAME.equals(OS_NAME_WINDOWS)) {
                deleteFile(FILENAME_GENERATE_DSICAPACITYINFO);
                deleteFile(FILENAME_DROP_PREVIOUS_IBPMDB);
                deleteFile(FILENAME_INIT_IBPMDSI);
                deleteFile(FILENAME_DSI_AUTOEXTENSION);
            } else {
                deleteFile(FILENAME_UNIX_GENERATE_DSICAPACITYINFO);
                deleteFile(FILENAME_UNIX_DROP_PREVIOUS_IBPMDB);
                deleteFile(FILENAME_UNIX_INIT_IBPMDSI);
                deleteFile(FILENAME_UNIX_DSI_AUTOEXTENSION);
            }
            
            // Initialize script file
            if (OS_NAME.equals(OS_NAME_WINDOWS)) {
                writeScript(FILENAME_GENERATE_DSICAPACITYINFO, "@ECHO OFF");
                writeScript(FILENAME_GENERATE_DSICAPACITYINFO, "del " + FILENAME_DSICAPACITYINFO);
                writeScript(FILENAME_GENERATE_DSICAPACITYINFO, "ECHO DSI Capacity Information > " + FILENAME_DSICAPACITYINFO);
            } else {
                writeScript(FILENAME_UNIX_GENERATE_DSICAPACITYINFO, "#!/bin/sh");
                writeScript(FILENAME_UNIX_GENERATE_DSICAPACITYINFO, "rm -f " + FILENAME_DSICAPACITYINFO);
                writeScript(FILENAME_UNIX_GENERATE_DSICAPACITYINFO, "echo DSI Capacity Information > " + FILENAME_DSICAPACITYINFO);
                writeScript(FILENAME_UNIX_INIT_IBPMDSI, "#!/bin/sh");
            }

            String tgtFileName;
            
            // Drop-previous script: with -f it drops at once, and with no argument it asks y/n and
            // stops unless the answer is exactly y. Any other first argument, or any second
            // argument, prints an error and exits with 1.
            if (OS_NAME.equals(OS_NAME_WINDOWS)) {
                tgtFileName = FILENAME_DROP_PREVIOUS_IBPMDB;
                writeScript(tgtFileName, "@ECHO OFF");
                writeScript(tgtFileName, "IF NOT \"%2\" == \"\" GOTO OPTION_ERROR");
                writeScript(tgtFileName, "IF \"%1\" == \"-f\" (");
                writeScript(tgtFileName, "GOTO DROP_IBPMDB");
                writeScript(tgtFileName, ") ELSE IF \"%1\" == \"\" (");
                writeScript(tgtFileName, "GOTO CHECK_DEL");
                writeScript(tgtFileName, ") ELSE (");
                writeScript(tgtFileName, "GOTO OPTION_ERROR");
                writeScript(tgtFileName, ")");
                writeScript(tgtFileName, ":OPTION_ERROR");
                writeScript(tgtFileName, "ECHO ERROR: Invalid parameter exists.");
                writeScript(tgtFileName, "EXIT /B 1");
                writeScript(tgtFileName, ":CHECK_DEL");
                // On Windows a refusal jumps to the :EXIT label appended after the drop commands,
                // so nothing is dropped.
                writeScript(tgtFileName, "SET/P CHECK=\"IBPM database is completely deleted. OK? [y/n]\"");
                writeScript(tgtFileName, "IF NOT %CHECK% == y GOTO EXIT");
                writeScript(tgtFileName, ":DROP_IBPMDB");
                writeScript(tgtFileName, "ECHO Dropping previous IBPM database");
            } else {
                tgtFileName = FILENAME_UNIX_DROP_PREVIOUS_IBPMDB;
                writeScript(tgtFileName, "#!/bin/sh");
                writeScript(tgtFileName, "option_error() {");
                writeScript(tgtFileName, "echo ERROR: Invalid parameter exists.");
                writeScript(tgtFileName, "}");
                writeScript(tgtFileName, "if [ \"$2\" != \"\" ]; then");
                writeScript(tgtFileName, "   option_error");
                writeScript(tgtFileName, "   exit 1");
                writeScript(tgtFileName, "fi");
                writeScript(tgtFileName, "if [ \"$1\" = \"-f\" ]; then");
                writeScript(tgtFileName, "   echo Dropping previous IBPM database");
                writeScript(tgtFileName, "elif [ \"$1\" = \"\" ]; then");
                writeScript(tgtFileName, "   /usr/bin/printf \"IBPM database is completely deleted. OK? [y/n]\"");
                writeScript(tgtFileName, "   read RESPONSE");
                // On sh a refusal exits with 0 before the drop commands, so the database is left
                // as it is.
                writeScript(tgtFileName, "   if [ \"$RESPONSE\" != \"y\" ]; then");
                writeScript(tgtFileName, "      exit 0");
                writeScript(tgtFileName, "   fi");
                writeScript(tgtFileName, "   echo Dropping previous IBPM database");
                writeScript(tgtFileName, "else");
                writeScript(tgtFileName, "   option_error");
                writeScript(tgtFileName, "   exit 1");
                writeScript(tgtFileName, "fi");
            }
            
            // Shared tail for both OS variants: rdbstart, then drops of the schema, the dbspace
            // and the database against DB_NAME in that order, and the user last without -d. Each
            // command runs a drop file that createSchemaScript, createDBSPScript, createDBScript
            // or createUserScript fills later in generate.
            writeScript(tgtFileName, "rdbstart");
            writeScript(tgtFileName, "rdbddlex -d " + DB_NAME + " " + getScriptDirPath(FILENAME_DROP_IBPMSCM));
            writeScript(tgtFileName, "rdbddlex -d " + DB_NAME + " " + getScriptDirPath(FILENAME_DROP_IBPMDBSP));
            writeScript(tgtFileName, "rdbddlex -d " + DB_NAME + " " + getScriptDirPath(FILENAME_DROP_IBPMDB));
            writeScript(tgtFileName, "rdbddlex " + getScriptDirPath(FILENAME_DROP_IBPMUSR));


            if (OS_NAME.equals(OS_NAME_WINDOWS)) {
                // Target of the GOTO EXIT jump above; it is placed last so a refusal skips every
                // drop command.
                writeScript(tgtFileName, ":EXIT");
            }

            if (OS_NAME.equals(OS_NAME_WINDOWS)) {
                // Header only; createAutoExtensionScript appends one command and one error check
                // per table and index during generate.
                writeScript(FILENAME_DSI_AUTOEXTENSION, "@ECHO OFF");
            } else {
                writeScript(FILENAME_UNIX_DSI_AUTOEXTENSION, "#!/bin/sh");
            }

        } catch (Exception e) {
            cLog.logMessage("Failed to initialize DB creation script.");
            // Errors whose message starts with "Invalid parameter" are logged only by the summary
            // line. Every other error, including one with a null message, also has its exception
            // logged. The rethrow makes main exit with 1.
            if (e.getMessage() == null || !e.getMessage().startsWith("Invalid parameter")) {
                cLog.logException(e);
            }
            throw e;
        }

        dLog.prn(2,"init(): Completed");
    }

    /**
     * Generates script files to build up the IBPM Database with Symfoware RDB
     */
    private void generate() throws Exception {
        dLog.prn(2,"generate(): Started");

        // The order of these calls fixes the content order of shared files. addIBPMPriv.dat
        // receives grants for the dbspace, schema, views, procedures and triggers before those for
        // the tables.
        try {
            // Create DB
            createDBScript();

            // Create DBSP
            createDBSPScript();

            // Create Schema
            createSchemaScript();

            // Create View
            createViewScript();
            
            // Create Procedure
            createProcedureScript();
            
            // Create Trigger
            createTriggerScript();
            
            // Create User
            createUserScript();
            
            // Create InitData
            createInitDataScript();
            
            // Written into the create-table file before the first CREATE TABLE, so when the file
            // runs top to bottom the sequence exists before AnalyticsEventMsg names its nextval as
            // a default. MAXVALUE with CYCLE makes the sequence wrap back instead of failing at
            // the limit.
            writeScript(FILENAME_CREATE_IBPMTBL,"CREATE SEQUENCE " + USERNAME_DB + "." + ANALYTICS_EVENT_MSG_SEQ_ID_NAME + " MAXVALUE 999999999999999999 CYCLE" + ";");
            
            // Loop for all desired tables
            for (int i = 0; i < desiredTables.length; i++) {
                // Create Table
                createTableScript(desiredTables[i]);

                // Create Index
                for (int j = 0; j < desiredIndexes.length; j ++) {
                    // Index-to-table matching ignores case; an index whose table name matches no
                    // desired table is never written.
                    if (desiredIndexes[j].getTableName().equalsIgnoreCase(desiredTables[i].getName())) {
                        // An index with no target DB is written for every target; one with a
                        // target DB is kept only when its type is exactly "SYMFOWARE".
                        if ((desiredIndexes[j].getTargetDB() == null) || ("SYMFOWARE".equals(desiredIndexes[j].getTargetDB().getType()))) {
                            //SYMFO Index IDX_WLUdaVal7 should not be created.
                            if(!desiredIndexes[j].getName().equalsIgnoreCase("idx_wlUdaVal7")) {
                                    createIndexScript(desiredIndexes[j], desiredTables[i]);
                            }
                        }
                    }
                }
            }

            cLog.logMessage("Completed generating script files to create a database.");
        } catch (Exception e) {
            // Logs the failure and the full exception, then rethrows so main only sets exit status
            // 1. Files written before the failure stay on disk, partly filled.
            cLog.logMessage("Failed to create DB creation script.");
            cLog.logException(e);
            throw e;
        }

        dLog.prn(2,"generate(): Completed");
    }

    /**
     * Reads multiple properties
     * properties for DB column data type, properties for DSO & DSI settings
     */
    private void readProperties() throws Exception {
        dLog.prn(2,"readProperties(): Started");

        // Load dso, dsi and dsi extension properties files
        dsoProperties = new Properties();
        dsoProperties.load(getClass().getResourceAsStream(DSO_PROPERTIES_PATH));

        dsiProperties = new Properties();
        dsiProperties.load(getClass().getResourceAsStream(DSI_PROPERTIES_PATH));

        dsiExtProperties = new Properties();
        dsiExtProperties.load(getClass().getResourceAsStream(DSI_EXTENSION_PROPERTIES_PATH));

        // Local table used only to build typeMapping; it is not kept after this method.
        Properties prop = new Properties();
        String baseType = null;
    
        // Load complete type mapping properties file: data type -> Symfoware column data type
        prop.load(getClass().getResourceAsStream(DBCOLUMNTYPE_PROPERTIES_PATH));
        // Every data type in DbActionHandler.allNewDataTypes needs an entry under its upper-cased
        // name, and the first missing one stops init. For a type Foo with the line FOO=bar,
        // typeMapping maps Foo to BAR, keyed in the original case so Column.getDataType finds it
        // later.
        for (int i = 0; i < DbActionHandler.allNewDataTypes.length; i++) {

            baseType = prop.getProperty(DbActionHandler.allNewDataTypes[i].toUpperCase());
            if (null != baseType) {
                ; // Nothing to do
            } else {
                // Throw exception to stop processing
                throw new Exception("Entry for property " + DbActionHandler.allNewDataTypes[i].toUpperCase() + " is missing!");
            }
            
            typeMapping.put(DbActionHandler.allNewDataTypes[i], baseType.toUpperCase());
        }

        dLog.prn(2,"readProperties(): Completed");
    }

    /**
     * Generate a CREATE/DROP DATABASE script
     */
    private void createDBScript() throws IOException {
        dLog.prn(2,"createDBScript(): Started");

        // Double quotes make the name a delimited identifier, and the drop uses the same quoted
        // form; the shell scripts pass DB_NAME unquoted.
        writeScript(FILENAME_CREATE_IBPMDB, MessageFormat.format(DBSCRIPT_CREATE_IBPMDB, new String[]{"\"" + DB_NAME + "\""}));
        writeScript(FILENAME_DROP_IBPMDB, MessageFormat.format(DBSCRIPT_DROP_IBPMDB, new String[]{"\"" + DB_NAME + "\""}));

        dLog.prn(2,"createDBScript(): Completed");
    }

    /**
     * Generate a CREATE/DROP DBSPACE script and its privilege script
     * IBPMDBSP
     */
    private void createDBSPScript() throws IOException {
        dLog.prn(2,"createDBSPScript(): Started");

        String tgtScriptName = null;

	// Only the exact value "filesystem" picks the file template. With path /data/ibpm.dbsp and
	// size 500M the output is CREATE DBSPACE IBPMDBSP ALLOCATE FILE /data/ibpm.dbsp ATTRIBUTE
	// SPACE(500M);. Any other device value gets the raw-device form with the path alone.
	if (DBSP_DEVICE.equals(DBSP_DEVICE_FS)) {
	    tgtScriptName = DBSCRIPT_CREATE_IBPMDBSP;
	} else {
	    tgtScriptName = DBSCRIPT_CREATE_IBPMDBSP_RAWDEVICE;
	}

        // Create a script
        writeScript(FILENAME_CREATE_IBPMDBSP, MessageFormat.format(tgtScriptName,
        														   new String[]{FILEPATH_DBSP, DBSP_SIZE}));
        // generate writes no grant before this one, so the dbspace grant heads addIBPMPriv.dat.
        writeScript(FILENAME_ADD_IBPMPRIV, MessageFormat.format(DBSCRIPT_ADD_IBPMPRIV, 
				                                                new String[]{"DBSPACE", "IBPMDBSP", USERNAME_DB}));
        // The drop statement has no placeholder and is written as is.
        writeScript(FILENAME_DROP_IBPMDBSP, DBSCRIPT_DROP_IBPMDBSP);

        dLog.prn(2,"createDBSPScript(): Completed");
    }

    /**
     * Generate a CREATE/DROP SCHEMA script and its privilege script
     * USERNAME_DB
     */
    private void createSchemaScript() throws IOException {
        dLog.prn(2,"createSchemaScript(): Started");

        // Create a script
        writeScript(FILENAME_CREATE_IBPMSCM, MessageFormat.format(DBSCRIPT_CREATE_IBPMSCM, new String[]{USERNAME_DB}));
        // The schema takes the database user's name and is granted to that same user, which is why
        // every object elsewhere is qualified as USERNAME_DB.name.
        writeScript(FILENAME_DROP_IBPMSCM, MessageFormat.format(DBSCRIPT_DROP_IBPMSCHEMA, new String[]{USERNAME_DB}));
        writeScript(FILENAME_ADD_IBPMPRIV, MessageFormat.format(DBSCRIPT_ADD_IBPMPRIV, new String[]{"SCHEMA", USERNAME_DB, USERNAME_DB}));

        dLog.prn(2,"createSchemaScript(): Completed");
    }

    /**
     * Returns a DEFAULT expression for exactly two columns, matched case-sensitively. For user
     * IBPM, AnalyticsEventMsg.sequenceId gets IBPM.AnalyticsEventMsgSeqid.nextval and
     * IBPMProperties.modifier gets 0. Every other column gets null and no DEFAULT clause.
     */
    private String getColumnDefaultValue(String tableName, String ColumnName)
    {
        String defaultValue = null;
        
        if (tableName.equals("AnalyticsEventMsg") && ColumnName.equals("sequenceId"))
            defaultValue = USERNAME_DB+"."+ANALYTICS_EVENT_MSG_SEQ_ID_NAME+".nextval";
        else if (tableName.equals("IBPMProperties") && ColumnName.equals("modifier"))
            defaultValue = "0";
        
        return defaultValue;
    }
    
    /**
     * Generate a CREATE TABLE script using the specified Table object.
     */
    private void createTableScript(Table table) throws Exception {
        dLog.prn(2,"createTableScript(): Started");

        StringBuffer sb = new StringBuffer();

        String tableName = table.getName();
        // The schema-qualified name keeps the table's case here; the DSO, DSI and rdb commands
        // below use upper-cased forms.
        String tableName_full = USERNAME_DB + "." + tableName;

        // Handling for table
        sb.append(tableName_full).append(" (");

        // Columns are joined with ", " and wrapped as "USER.Table (...)", which
        // DBSCRIPT_CREATE_IBPMTBL then turns into CREATE TABLE ...;.
        for (int i = 0; i < table.getColumnCount(); i++) {
            Column column = table.getColumns()[i];
            if (i > 0) {
                sb.append(", ");
            }

            // Column name
            sb.append(column.getName());
            
            // Data type
            String columnType = (String)typeMapping.get(column.getDataType());
            if ("BLOB".equals(columnType)) {
                columnType += "(" + BLOB_SIZE + ")";
            }
            
            // The default is appended to columnType itself, so a case-insensitive shadow column
            // written below with the same columnType carries the same DEFAULT.
            String defaultValue = getColumnDefaultValue(tableName, table.getColumns()[i].getName());
            if (null != defaultValue)
                columnType += " DEFAULT " + defaultValue;
            
            sb.append(" ").append(columnType);

            // NOT NULL
            if (!column.isNullable()) {
                sb.append(" NOT NULL");
            }

            // Create a column for case insensitive
            if (column.isCaseInsensitive()) {
                sb.append(", ");
                sb.append(getLowerCaseColumnName(column.getName()));
                sb.append(" ").append(columnType);
                // NOT NULL
                if (!column.isNullable()) {
                    sb.append(" NOT NULL");
                }
            }
        }

        // UserToGroup and GroupToGroup, compared ignoring case, get no primary key. Duplicates
        // there are rejected instead by the AFTER INSERT triggers, whose check procedures signal
        // once a matching count reaches two.
        if (!tableName.equalsIgnoreCase("UserToGroup") && !tableName.equalsIgnoreCase("GroupToGroup")) {
            sb.append(", PRIMARY KEY (").append(table.getPKColumns()).append(")");
        }

        sb.append(")");

        // Create table
        writeScript(FILENAME_CREATE_IBPMTBL, MessageFormat.format(DBSCRIPT_CREATE_IBPMTBL, new String[]{sb.toString()}));
        // Create dso
        String dsoParam = dsoProperties.getProperty(tableName);
        writeScript(FILENAME_CREATE_IBPMDSODSI, MessageFormat.format(DBSCRIPT_CREATE_IBPMTBLDSO, new String[]{tableName.toUpperCase(), tableName_full.toUpperCase(), dsoParam}));

        // Create dsi
        String dsiParam = dsiProperties.getProperty(tableName);
        writeScript(FILENAME_CREATE_IBPMDSODSI, MessageFormat.format(DBSCRIPT_CREATE_IBPMTBLDSI, new String[]{tableName.toUpperCase(), dsiParam}));

        // Initialize dsi
        String tgtFileName;
        // Each rdbfmt line is followed by an error check, so the generated init script exits with
        // 1 at the first DSI that fails to initialise.
        tgtFileName = (OS_NAME.equals(OS_NAME_WINDOWS)) ? FILENAME_INIT_IBPMDSI : FILENAME_UNIX_INIT_IBPMDSI;
        writeScript(tgtFileName, MessageFormat.format(DBSCRIPT_INIT_IBPMDSI, new String[]{DB_NAME, tableName.toUpperCase()}));
        if (OS_NAME.equals(OS_NAME_WINDOWS)) {
            writeScript(tgtFileName, "IF NOT %ERRORLEVEL%==0 (");
            writeScript(tgtFileName, "EXIT 1");
            writeScript(tgtFileName, ")");
        } else {
            writeScript(tgtFileName, "STATE=$?");
            writeScript(tgtFileName, "if [ $STATE != 0 ]; then");
            writeScript(tgtFileName, "exit 1");
            writeScript(tgtFileName, "fi");
        }

        // Create priv
        createPrivScript("TABLE", tableName);

        // Get dsi capacity information
        tgtFileName = (OS_NAME.equals(OS_NAME_WINDOWS)) ? FILENAME_GENERATE_DSICAPACITYINFO : FILENAME_UNIX_GENERATE_DSICAPACITYINFO;
        writeScript(tgtFileName, MessageFormat.format(DBSCRIPT_GENERATE_DSICAPACITYINFO, new String[]{DB_NAME, tableName.toUpperCase()}));

        // Create automatic dsi expansion script
        String dsiExtParam = dsiExtProperties.getProperty(tableName);
        createAutoExtensionScript(tableName, dsiExtParam);

        dLog.prn(2,"createTableScript(): Completed");
    }
    // Returns name of column for case insensitive table
    private String getLowerCaseColumnName(String name) {
        return (name + CI_COLUMN_SUFFIX);
    }

    /**
     * Generate a CREATE INDEX script
     */
    private void createIndexScript(Index index, Table table) throws Exception {
        dLog.prn(2,"createIndexScript(): Started");

        // Qualified with the index's own table name, which generate matched to the table ignoring
        // case, so its case may differ from table.getName().
        String tableName_full = USERNAME_DB + "." + index.getTableName();

        // Index name and property key
        String indexName = index.getName();
        // The property key uses the original index name, for example WorkItem.IDX_Foo, so a
        // case-insensitive variant renamed below still reads the same DSO, DSI and extension
        // settings.
        String propKey = index.getTableName() + "." + indexName;

        // Create dso
        String dsoParam = dsoProperties.getProperty(propKey);

        // Create dsi
        String dsiParam = dsiProperties.getProperty(propKey);
        
        String columns = index.getColumns();
        
        // For an index over case-insensitive columns, the shadow Lower columns are indexed instead
        // and the name gains the _LOWER suffix. IDX_Foo on label becomes IDX_Foo_LOWER on
        // labelLower.
        if (index.indexForCIColumnRequired()) {
            // Convert to Lower case form of columns - suffix with CI_COLUMN_SUFFIX
            columns = convertToLowerCaseColumns(columns, table);
            // Add suffix to index
            indexName = indexName + INDEX_NAME_FOR_CI_COLUMN_SUFFIX;
        }

        // The table name is upper-cased but the index name is not, so the DSO and DSI names keep
        // the index's case.
        writeScript(FILENAME_CREATE_IBPMDSODSI, MessageFormat.format(DBSCRIPT_CREATE_IBPMTBLIXDSO, new String[]{indexName,
                                                tableName_full.toUpperCase(), columns, dsoParam}));

        writeScript(FILENAME_CREATE_IBPMDSODSI, MessageFormat.format(DBSCRIPT_CREATE_IBPMTBLIXDSI, new String[]{indexName, dsiParam}));

        // Initialize dsi
        String tgtFileName;
        tgtFileName = (OS_NAME.equals(OS_NAME_WINDOWS)) ? FILENAME_INIT_IBPMDSI : FILENAME_UNIX_INIT_IBPMDSI;
        // "IX" is appended so that rdbfmt's {1}DSI becomes, for example, IDX_Foo_LOWERIXDSI, the
        // DSI name created just above.
        writeScript(tgtFileName, MessageFormat.format(DBSCRIPT_INIT_IBPMDSI, new String[]{DB_NAME, indexName + "IX"}));
        if (OS_NAME.equals(OS_NAME_WINDOWS)) {
            writeScript(tgtFileName, "IF NOT %ERRORLEVEL%==0 (");
            writeScript(tgtFileName, "EXIT 1");
            writeScript(tgtFileName, ")");
        } else {
            writeScript(tgtFileName, "STATE=$?");
            writeScript(tgtFileName, "if [ $STATE != 0 ]; then");
            writeScript(tgtFileName, "exit 1");
            writeScript(tgtFileName, "fi");
        }

        // Get dsi capacity information
        tgtFileName = (OS_NAME.equals(OS_NAME_WINDOWS)) ? FILENAME_GENERATE_DSICAPACITYINFO : FILENAME_UNIX_GENERATE_DSICAPACITYINFO;
        writeScript(tgtFileName, MessageFormat.format(DBSCRIPT_GENERATE_DSICAPACITYINFO, new String[]{DB_NAME, indexName + "IX"}));

        // Create automatic dsi expansion script
        String dsiExtParam = dsiExtProperties.getProperty(propKey);
        // createAutoExtensionScript appends IX only to names starting with IDX, so index names
        // must keep that prefix for the extension line to address the index DSI.
        createAutoExtensionScript(indexName, dsiExtParam);

        dLog.prn(2,"createIndexScript(): Completed");
    }
    // Takes string column which may contain comma separated column names. 
    // For each name checks if corresponding column is CI, if so then add CI suffix 
    // for the name
    private String convertToLowerCaseColumns(String columns, Table table) {
        dLog.prn(2, "convertToLowerCaseColumns(): Started");

        // Splits on commas and trims each name. A name that is a case-insensitive column of the
        // table gets the Lower suffix; anything else, including a name the table does not know,
        // stays as it is. "state, label" with label case-insensitive gives "state, labelLower".
        String [] colArray = columns.split(",");
        StringBuffer ciColumns = new StringBuffer();

        for (int i = 0; i < colArray.length; i++) {
            if (i > 0) {
                ciColumns.append(", ");
            }
            // Lookup column
            Column col = table.getColumn(colArray[i].trim());
            if ((col != null) && (col.isCaseInsensitive())) {
                // Add case-insensitive suffix
                ciColumns.append(getLowerCaseColumnName(colArray[i].trim()));
            } else {
                // Leave it untouched
                ciColumns.append(colArray[i].trim());
            }
        }
        
        dLog.prn(2, "convertToLowerCaseColumns(): Completed");
        return ciColumns.toString();
    }

    /**
     * Generate the CREATE VIEW scripts
     */
    private void createViewScript() throws IOException {
        dLog.prn(2,"createViewScript(): Started");

        // View - CompletedWorkItem
        writeScript(FILENAME_CREATE_IBPMVIEW, MessageFormat.format(VIEWSCRIPT_COMPLETEDWORKITEM, new String[] {USERNAME_DB}));
        // CompletedWorkItem keeps History rows whose eventCode is 2 and joins them through
        // consumerId to ActivityInstance, ProcessInstance and ProcessDefinition. Its text, like
        // every view here, goes through MessageFormat, so a single quote added to a view must be
        // doubled. Views are granted with object kind TABLE.
        createPrivScript("TABLE", "COMPLETEDWORKITEM");
        // View - CompletedWorkItemForOwner
        writeScript(FILENAME_CREATE_IBPMVIEW, MessageFormat.format(VIEWSCRIPT_COMPLETEDWORKITEMFOROWNER, new String[] {USERNAME_DB}));
        // CompletedWorkItemForOwner adds an inner join on ProcessInstanceOwner, so a completed
        // item appears once per owner row of its process instance, and not at all for an instance
        // without owners.
        createPrivScript("TABLE", "COMPLETEDWORKITEMFOROWNER");
        // View - DeclinedWorkItemListView
        writeScript(FILENAME_CREATE_IBPMVIEW, MessageFormat.format(VIEWSCRIPT_DECLINEDWORKITEMLISTVIEW, new String[] {USERNAME_DB}));
        // DeclinedWorkItemListView joins WorkItemOperations with a LEFT OUTER JOIN on
        // activityInstanceId, so work items without operations still appear with null operation
        // columns; its other tables are inner-joined.
        createPrivScript("TABLE", "DECLINEDWORKITEMLISTVIEW");
        // View - ProcessDefinitionListView
        writeScript(FILENAME_CREATE_IBPMVIEW, MessageFormat.format(VIEWSCRIPT_PROCESSDEFINITIONLISTVIEW, new String[] {USERNAME_DB}));
        // ProcessDefinitionListView projects ProcessDefinition alone, giving one row per
        // definition.
        createPrivScript("TABLE", "PROCESSDEFINITIONLISTVIEW");
        // View - ProcessInstanceListView
        writeScript(FILENAME_CREATE_IBPMVIEW, MessageFormat.format(VIEWSCRIPT_PROCESSINSTANCELISTVIEW, new String[] {USERNAME_DB}));
        // ProcessInstanceListView inner-joins ProcessInstanceOwner and ProcessDataSet, so an
        // instance is listed once per owner and is missing when it has no owner or no data set
        // row.
        createPrivScript("TABLE", "PROCESSINSTANCELISTVIEW");
        // View - WorkItemListView
        writeScript(FILENAME_CREATE_IBPMVIEW, MessageFormat.format(VIEWSCRIPT_WORKITEMLISTVIEW, new String[] {USERNAME_DB}));
        // WorkItemListView inner-joins five tables, so a work item whose process instance has no
        // ProcessDataSet row, or whose activity instance is absent, is not listed.
        createPrivScript("TABLE", "WORKITEMLISTVIEW");
        // View - WorkItemView
        writeScript(FILENAME_CREATE_IBPMVIEW, MessageFormat.format(VIEWSCRIPT_WORKITEMVIEW, new String[] {USERNAME_DB}));
        // WorkItemView joins only WorkItem, ProcessInstance and ProcessDefinition, so it needs no
        // data set or activity instance row.
        createPrivScript("TABLE", "WORKITEMVIEW");
        dLog.prn(2,"createViewScript(): Completed");
    }

	/**
     * Generate the CREATE PROCEDURE scripts
	 */
	private void createProcedureScript() throws IOException {
        dLog.prn(2,"createProcedureScript(): Started");

	    Pattern ptn;
	    Matcher mchr;

        // For Procedure - CreateProcessOwners
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        // MessageFormat is not used for procedures: their bodies contain single quotes such as ','
        // that it would treat as quoting. The literal token SCHEMA_NAME is replaced instead. Each
        // body is bracketed by EXEC SQL and END-EXEC; lines and then granted as a PROCEDURE.
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CREATEPROCESSOWNERS);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CREATEPROCESSOWNERS");

        // For Procedure - CreateWorkItems
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        // CREATEWORKITEMS inserts one WorkItem row per entry of its comma-separated id and
        // responsible lists; the list format is traced at its definition.
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CREATEWORKITEMS);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CREATEWORKITEMS");

        // For Procedure - GetMaxId
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        // GETMAXID adds the requested count to nextId of the maxid row for the given object type.
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_GETMAXID);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "GETMAXID");

		// For Procedure - GetDbDate
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        // GETDBDATE assigns a fixed string literal to its INOUT parameter and reads no table.
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_GETDBDATE);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "GETDBDATE");

		// For Procedure - check_pdcount
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        // The CHECK_* procedures written from here on are the ones called by name from the
        // triggers in createIBPMTRIG.dat. Each one counts matching parent rows and signals
        // SQLSTATE 60001 when its check fails.
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CHECK_PDCOUNT);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CHECK_PDCOUNT");

		// For Procedure - check_adcount
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CHECK_ADCOUNT);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CHECK_ADCOUNT");

		// For Procedure - check_picount
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CHECK_PICOUNT);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CHECK_PICOUNT");

		// For Procedure - check_aicount
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CHECK_AICOUNT);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CHECK_AICOUNT");
        
        // For Procedure - check_thresholdscount
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CHECK_THRESHOLDSCOUNT);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CHECK_THRESHOLDSCOUNT");

        // For Procedure - check_kpicount
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CHECK_KPICOUNT);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CHECK_KPICOUNT");
        
        // For Procedure - check_tenantcount
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CHECK_TENANTCOUNT);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CHECK_TENANTCOUNT");
        
        // For Procedure - check_applicationcount
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CHECK_APPLICATIONCOUNT);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CHECK_APPLICATIONCOUNT");
        
        // For Procedure - check_usertogroupcount
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        // CHECK_USERTOGROUPCOUNT and CHECK_GROUPTOGROUPCOUNT take three keys and are called from
        // AFTER INSERT triggers, unlike the single-id checks above.
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CHECK_USERTOGROUPCOUNT);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CHECK_USERTOGROUPCOUNT");        
        
        // For Procedure - check_grouptogroupcount
        writeScript(FILENAME_CREATE_IBPMPROC, "EXEC SQL");

        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(PROCSCRIPT_CHECK_GROUPTOGROUPCOUNT);
        writeScript(FILENAME_CREATE_IBPMPROC, mchr.replaceAll(USERNAME_DB));

        writeScript(FILENAME_CREATE_IBPMPROC, "END-EXEC;");
        createPrivScript("PROCEDURE", "CHECK_GROUPTOGROUPCOUNT");        
        
        dLog.prn(2,"createProcedureScript(): Completed");
	}
    
    /**
     * Generate the CREATE TRIGGER scripts
     */
	private void createTriggerScript() throws IOException {
        dLog.prn(2,"createTriggerScript(): Started");

	    Pattern ptn;
	    Matcher mchr;

        // For Trigger - INSERT_PROCINST_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        // Each trigger text gets SCHEMA_NAME replaced as the procedures do and is granted as
        // TRIGGER, but it is written without EXEC SQL brackets. INSERT_PROCINST_BEFORE rejects a
        // ProcessInstance row whose process definition does not exist, via CHECK_PDCOUNT.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_PROCINST_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_PROCINST_BEFORE");

		// For Trigger - INSERT_ACTDEF_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        // INSERT_ACTDEF_BEFORE and the next five triggers, on ArrowDefinition,
        // ProcessTimerDefinition, ProcessDataSetDefinition, DataSetDefinitionValues and
        // TriggerDefinition, all call CHECK_PDCOUNT with NEW.PROCESSDEFINITIONID.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_ACTDEF_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
         createPrivScript("TRIGGER", "INSERT_ACTDEF_BEFORE");

		// For Trigger - INSERT_ARRDEF_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_ARRDEF_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_ARRDEF_BEFORE");

		// For Trigger - INSERT_PROCTIMERDEF_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_PROCTIMERDEF_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_PROCTIMERDEF_BEFORE");

		// For Trigger - INSERT_PROCDATASETDEF_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_PROCDATASETDEF_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_PROCDATASETDEF_BEFORE");

		// For Trigger - INSERT_DATASETDEFVAL_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_DATASETDEFVAL_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_DATASETDEFVAL_BEFORE");

		// For Trigger - INSERT_TRIGDEF_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_TRIGDEF_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_TRIGDEF_BEFORE");

		// For Trigger - INSERT_PROCDEFACCESS_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        // INSERT_PROCDEFACCESS_BEFORE passes NEW.ID, not a PROCESSDEFINITIONID column, to
        // CHECK_PDCOUNT.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_PROCDEFACCESS_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_PROCDEFACCESS_BEFORE");

		// For Trigger - INSERT_ACTDATASETDEF_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        // INSERT_ACTDATASETDEF_BEFORE and INSERT_ACTTIMERDEF_BEFORE check the activity definition
        // through CHECK_ADCOUNT.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_ACTDATASETDEF_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_ACTDATASETDEF_BEFORE");

		// For Trigger - INSERT_ACTTIMERDEF_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_ACTTIMERDEF_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_ACTTIMERDEF_BEFORE");

		// For Trigger - INSERT_WORKITEM_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        // This trigger and the next nine check the process instance through CHECK_PICOUNT, using
        // NEW.PROCESSINSTANCEID except for PROCINSTACCESS and JSPIHANDLE, which pass NEW.ID.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_WORKITEM_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_WORKITEM_BEFORE");

		// For Trigger - INSERT_TIMERINSTANCE_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_TIMERINSTANCE_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_TIMERINSTANCE_BEFORE");

		// For Trigger - INSERT_PROCINSTACCESS_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_PROCINSTACCESS_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_PROCINSTACCESS_BEFORE");

		// For Trigger - INSERT_ACTIVITYINST_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_ACTIVITYINST_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_ACTIVITYINST_BEFORE");

		// For Trigger - INSERT_PROCINSTOWNER_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        // CREATEPROCESSOWNERS inserts into ProcessInstanceOwner, so INSERT_PROCINSTOWNER_BEFORE
        // runs for every owner row it adds.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_PROCINSTOWNER_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_PROCINSTOWNER_BEFORE");

		// For Trigger - INSERT_WLUDAVAL_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_WLUDAVAL_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_WLUDAVAL_BEFORE");

		// For Trigger - INSERT_PROCDATASET_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_PROCDATASET_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_PROCDATASET_BEFORE");

		// For Trigger - INSERT_ARROWINSTANCE_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_ARROWINSTANCE_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_ARROWINSTANCE_BEFORE");

		// For Trigger - INSERT_JSPIHANDLE_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_JSPIHANDLE_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_JSPIHANDLE_BEFORE");

		// For Trigger - INSERT_HISTORY_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_HISTORY_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_HISTORY_BEFORE");

		// For Trigger - INSERT_WORKITEMOPERATIONS_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        // INSERT_WORKITEMOPERATIONS_BEFORE checks the activity instance with CHECK_AICOUNT.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_WORKITEMOPERATIONS_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_WORKITEMOPERATIONS_BEFORE");
        
        // For Trigger - INSERT_RESPONSES_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        // INSERT_RESPONSES_BEFORE checks the threshold via CHECK_THRESHOLDSCOUNT, and
        // INSERT_THRESHOLDS_BEFORE then checks the KPI via CHECK_KPICOUNT.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_RESPONSES_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_RESPONSES_BEFORE");
        
        // For Trigger - INSERT_THRESHOLDS_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_THRESHOLDS_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_THRESHOLDS_BEFORE");
        
        // For Trigger - INSERT_WORKFLOWAPPLICATION_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        // Tenant-scoped tables call CHECK_TENANTCOUNT with NEW.TENANTID: WorkflowApplication here,
        // then IBPMProperties and ActiveUser, and later Groups, GroupToGroup, Users, UserToGroup,
        // UserProfile, AdvanceSearch, UserProfileCache and EmailMessage.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_WORKFLOWAPPLICATION_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_WORKFLOWAPPLICATION_BEFORE");
        
        // For Trigger - INSERT_IBPMPROPERTIES_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_IBPMPROPERTIES_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_IBPMPROPERTIES_BEFORE");
        
        // For Trigger - INSERT_ACTIVEUSER_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_ACTIVEUSER_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_ACTIVEUSER_BEFORE");
        
        // For Trigger - INSERT_PROCDEF_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        // INSERT_PROCDEF_BEFORE, the ProcessDefinitionVersion trigger and the two archive triggers
        // check NEW.APPLICATIONCONTAINERID through CHECK_APPLICATIONCOUNT, as does
        // INSERT_APPLICATIONTIMER_BEFORE further down.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_PROCDEF_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_PROCDEF_BEFORE");
        
        // For Trigger - INSERT_PROCDEFVERSION_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_PROCDEFVERSION_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_PROCDEFVERSION_BEFORE");
        
        // For Trigger - INSERT_ARCHIVEDPROCDEF_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_ARCHIVEDPROCDEF_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_ARCHIVEDPROCDEF_BEFORE");
        
        // For Trigger - INSERT_ARCHIVEDPROCINST_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_ARCHIVEDPROCINST_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_ARCHIVEDPROCINST_BEFORE");
        
        // For Trigger - INSERT_GROUPS_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_GROUPS_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_GROUPS_BEFORE");
        
        // For Trigger - INSERT_GROUPTOGROUP_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_GROUPTOGROUP_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_GROUPTOGROUP_BEFORE");
        
        // For Trigger - INSERT_USERS_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_USERS_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_USERS_BEFORE");
        
        // For Trigger - INSERT_USERTOGROUP_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_USERTOGROUP_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_USERTOGROUP_BEFORE");
        
        // For Trigger - INSERT_USERPROFILE_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_USERPROFILE_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_USERPROFILE_BEFORE");
        
        // For Trigger - INSERT_ADVANCESEARCH_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_ADVANCESEARCH_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_ADVANCESEARCH_BEFORE");
        
        // For Trigger - INSERT_COMMENTS_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        // Among the later triggers, INSERT_COMMENTS_BEFORE checks a process instance through
        // CHECK_PICOUNT instead of a tenant.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_COMMENTS_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_COMMENTS_BEFORE");

        // For Trigger - INSERT_USERPROFILECACHE_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_USERPROFILECACHE_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_USERPROFILECACHE_BEFORE");

        // For Trigger - INSERT_EMAILMESSAGE_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_EMAILMESSAGE_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_EMAILMESSAGE_BEFORE");

        // For Trigger - INSERT_APPLICATIONTIMER_BEFORE
        ptn = Pattern.compile("SCHEMA_NAME");
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_APPLICATIONTIMER_BEFORE);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_APPLICATIONTIMER_BEFORE");

        // For Trigger - INSERT_USERTOGROUP_AFTER
        ptn = Pattern.compile("SCHEMA_NAME");
        // INSERT_USERTOGROUP_AFTER runs after the insert, so the new row is already counted and
        // CHECK_USERTOGROUPCOUNT signals at a count of two, that is, when an identical mapping
        // already existed. UserToGroup thus fires both a tenant check before the insert and this
        // duplicate check after it.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_USERTOGTOUP_AFTER);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_USERTOGROUP_AFTER");        

        // For Trigger - INSERT_GROUPTOGROUP_AFTER
        ptn = Pattern.compile("SCHEMA_NAME");
        // INSERT_GROUPTOGROUP_AFTER applies the same after-insert duplicate rule to child group,
        // parent group and tenant, the other table created without a primary key.
        mchr = ptn.matcher(TRIGSCRIPT_INSERT_GROUPTOGTOUP_AFTER);
        writeScript(FILENAME_CREATE_IBPMTRIG, mchr.replaceAll(USERNAME_DB));
        createPrivScript("TRIGGER", "INSERT_GROUPTOGROUP_AFTER");
        
        dLog.prn(2,"createTriggerScript(): Completed");
	}
	
    /**
     * Generate a CREATE/DROP USER script
     * USERNAME_DB, USERPASSWORD_DB
     */
    private void createUserScript() throws IOException {
        // Writes SET SYSTEM PARAMETER USER_CONTROL=YES and then CREATE USER; user ibpm with
        // password pw gives CREATE USER ibpm WITH DBMS PASSWORD 'pw' FOR USER;.
        dLog.prn(2,"createUserScript(): Started");

        // Create a script
        // Enable user control
        writeScript(FILENAME_CREATE_IBPMUSR, DBSCRIPT_SET_USERPARAM);

        // CREATE USER
        writeScript(FILENAME_CREATE_IBPMUSR,  MessageFormat.format(DBSCRIPT_CREATE_IBPMUSR,
                                                              new String[]{USERNAME_DB, "'" + USERPASSWORD_DB + "'"}));
        // The drop-user file holds only DROP USER; the drop-previous script runs it with rdbddlex
        // but without -d, unlike the other drop files.
        writeScript(FILENAME_DROP_IBPMUSR,  MessageFormat.format(DBSCRIPT_DROP_IBPMUSR, new String[]{USERNAME_DB}));
        dLog.prn(2,"createUserScript(): Completed");
    }

    /**
     * Generate a GRANT script for the given object
     */
    private void createPrivScript(String tgtName, String tgtValue) throws IOException {
        dLog.prn(2,"createPrivScript(): Started");

        // Qualifies the object with the user's schema and grants to the same user. ("PROCEDURE",
        // "GETMAXID") with user IBPM gives GRANT ALL PRIVILEGES ON PROCEDURE IBPM.GETMAXID TO
        // IBPM;.
        writeScript(FILENAME_ADD_IBPMPRIV, MessageFormat.format(DBSCRIPT_ADD_IBPMPRIV, new String[]{tgtName, USERNAME_DB + "." +
                                                                                       tgtValue, USERNAME_DB}));

        dLog.prn(2,"createPrivScript(): Completed");
    }

    /**
     * Generate the initial data scripts (max ids and version/build number).
     */
    private void createInitDataScript() throws IOException {
        dLog.prn(2,"createInitDataScript(): Started");

        for (int i = 0; i < initData_MaxId.length; i++) {
            writeScript(FILENAME_INITDATA_MAXID, initData_MaxId[i]);
        }

        // Version/build number
        StringBuffer sb = new StringBuffer();

        // Version and build are quoted as given, and schemaId and schemaBuild follow unquoted, so
        // version 11.0 and build 5 give "11.0","5",200,216.
        sb.append("\"" + IBPM_VERSION + "\"").append(",");
        sb.append("\"" + IBPM_BUILDNUM + "\"").append(",");
        sb.append(schemaId).append(",").append(schemaBuild);

        writeScript(FILENAME_INITDATA_VERSION, sb.toString());

        dLog.prn(2,"createInitDataScript(): Completed");
    }

    /**
     * Generate a Symfoware batch file which is used to expand dsi
     */
    private void createAutoExtensionScript(String tgtName, String commaSeparatedExtSize) throws Exception {
        dLog.prn(2,"createAutoExtensionScript(): Started");

        // Chooses the batch or sh extension script by OS_NAME, like the other per-object scripts.
        String tgtFileName = (OS_NAME.equals(OS_NAME_WINDOWS)) ? FILENAME_DSI_AUTOEXTENSION : FILENAME_UNIX_DSI_AUTOEXTENSION;
        // The property value is read as "trigger,size": the first field goes to -c, the second to
        // -e, and further fields are ignored. A null value, or one without a comma, throws and
        // aborts generate.
        String[] paramArray = commaSeparatedExtSize.split(",");
        String extTrigger = paramArray[0];
        String extSize = paramArray[1];
        // Names beginning with IDX are treated as indexes: they keep their case and get IX
        // appended, matching NAMEIXDSI. Any other name is treated as a table and upper-cased,
        // matching TABLEDSI.
        if (tgtName.startsWith(INDEX_NAME_PREFIX)) {
            writeScript(tgtFileName, MessageFormat.format(DBSCRIPT_EXT_DSI,
                                                          new String[]{DB_NAME, tgtName + "IX", extTrigger, extSize, DB_NAME}));
        } else {
            writeScript(tgtFileName, MessageFormat.format(DBSCRIPT_EXT_DSI,
                                                      new String[]{DB_NAME, tgtName.toUpperCase(), extTrigger, extSize, DB_NAME}));
        }

        // The error check after the command makes the generated script exit with 1 at the first
        // failing extension.
        if (OS_NAME.equals(OS_NAME_WINDOWS)) {
            writeScript(tgtFileName, "IF NOT %ERRORLEVEL%==0 (");
            writeScript(tgtFileName, "EXIT 1");
            writeScript(tgtFileName, ")");
        } else {
            writeScript(tgtFileName, "STATE=$?");
            writeScript(tgtFileName, "if [ $STATE != 0 ]; then");
            writeScript(tgtFileName, "exit 1");
            writeScript(tgtFileName, "fi");
        }

        dLog.prn(2,"createAutoExtensionScript(): Completed");
    }

    /**
     * Writes script
     */
    private void writeScript(String fileName, String infostr) throws IOException {
        dLog.prn(2,"writeScript(): Started");

        // Each call opens the file in append mode, writes one line and closes it, so content
        // accumulates across calls until deleteFile removes the file. newLine uses the line
        // separator of the platform running the generator, whatever OS_NAME says.
        File f = new File(getScriptDirPath(fileName));
        FileWriter fw = new FileWriter(f, true);
        BufferedWriter bw = new BufferedWriter(fw);

        try {
            bw.write(infostr);
            bw.newLine();
            bw.flush();

        } finally {
            // Closing the BufferedWriter also closes the FileWriter beneath it, so each call
            // leaves no open handle.
            bw.close();
        }

        dLog.prn(2,"writeScript(): Completed");
    }

    /**
     * Targeted specific file deletion
     */
    private void deleteFile(String fileName) {
        dLog.prn(2,"deleteFile(): Started");

        File f = new File(getScriptDirPath(fileName));
        // A missing file, as on a first run, is simply skipped.
        if (f.exists()) {
            f.delete();
        } else {
            // Nothing to do
        }

        dLog.prn(2,"deleteFile(): Completed");
    }

    /**
     * Returns script directory path
     */
    private String getScriptDirPath(String fileName) {
        dLog.prn(2,"getScriptDirPath(): Started");

        StringBuffer sb = new StringBuffer();

        // Builds IBPM_PATH/sql/fileName with the platform separator, for example
        // C:\ibpm\sql\createIBPMDB.dat. The same paths are embedded in the drop-previous script,
        // so IBPM_PATH must be set by init before any call.
        sb.append(IBPM_PATH);
        sb.append(File.separator);
        sb.append("sql");
        sb.append(File.separator);
        sb.append(fileName);
        dLog.prn(2,"getScriptDirPath(): Completed");

        return sb.toString();
    }

    /**
     * Returns sql directory path
     */
    private String getSqlDirPath() {
        dLog.prn(2,"getSqlDirPath(): Started");

        StringBuffer sb = new StringBuffer();

        // Same prefix as getScriptDirPath without the file name; init uses it to create the
        // directory.
        sb.append(IBPM_PATH);
        sb.append(File.separator);
        sb.append("sql");
        dLog.prn(2,"getSqlDirPath(): Completed");

        return sb.toString();
    }

    /**
     * WorkItemView
     */
    private static String VIEWSCRIPT_WORKITEMVIEW = "CREATE VIEW {0}.WorkItemView  (workItemId, " +
                                                    "activityInstanceId, " +
                                                    "responsible, " +
                                                    "responsibleLower, " +
                                                    "state, " +
                                                    "label, " +
                                                    "createdTime, " +
                                                    "priority, " +
                                                    "processInstanceId, " +
                                                    "choice, " +
                                                    "responsibleUser, " +
                                                    "processInstanceLabel, " +
                                                    "processInstanceTitle, " +
                                                    "processDefinitionLabel, " +
                                                    "templateIdentifier, " +
                                                    "processTypeId, " +
                                                    "applicationContainerId) " +
                                                    "AS (SELECT WorkItem.workItemId, " +
                                                    "WorkItem.activityInstanceId, " +
                                                    "WorkItem.responsible, " +
                                                    "WorkItem.responsibleLower, " +
                                                    "WorkItem.state, " +
                                                    "WorkItem.label, " +
                                                    "WorkItem.createdTime, " +
                                                    "WorkItem.priority, " +
                                                    "WorkItem.processInstanceId, " +
                                                    "WorkItem.choice, " +
                                                    "WorkItem.responsibleUser, " +
                                                    " " +
                                                    "ProcessInstance.label AS processInstanceLabel, " +
                                                    "ProcessInstance.title AS processInstanceTitle, " +
                                                    "ProcessDefinition.label AS processDefinitionLabel, " +
                                                    "ProcessDefinition.templateIdentifier, " +
                                                    "ProcessDefinition.processTypeId, " +
                                                    "ProcessInstance.applicationContainerId AS applicationContainerId " +
                                                    " " +
                                                    "FROM {0}.WorkItem, " +
                                                    "{0}.ProcessInstance, " +
                                                    "{0}.ProcessDefinition " +
                                                    "WHERE ProcessInstance.processInstanceId = WorkItem.processInstanceId " +
                                                    "AND ProcessDefinition.processDefinitionId = ProcessInstance.processDefinitionId);";
                                                    
    /**
     * WorkItemListView
     */
    private static String VIEWSCRIPT_WORKITEMLISTVIEW = "CREATE VIEW {0}.WorkItemListView (processDefinitionId, " +
                                                        " processDefinitionLabel, " +
                                                        "processDefinitionLabelLower, " +
                                                        "processDefinitionIdentifier, " +
                                                        "processDefinitionIdentifierLower, " +
                                                        "processTypeId, " +
                                                        "processInstanceId, " +
                                                        "processInstanceState, " +
                                                        "processInstanceLabel, " +
                                                        "processInstanceLabelLower, " +
                                                        "processInstanceTitle, " +
                                                        "processInstanceTitleLower, " +
                                                        "processInstanceInitiator, " +
                                                        "processInstanceInitiatorLower, " +
                                                        "processInstancePriority, " +
                                                        "processInstanceCreatedTime, " +
                                                        "workItemId, " +
                                                        "workItemResponsible, " +
                                                        "workItemResponsibleLower, " +
                                                        "workItemState, " +
                                                        "workItemCreatedTime, " +
                                                        "workItemPriority, " +
                                                        "workItemLabel, " +
                                                        "workItemLabelLower, " +
                                                        "workItemActivityInstanceId, " +
                                                        "workItemChoice, " +
                                                        "workItemResponsibleUser, " +
                                                        "workItemResponsibleUserLower, " +
                                                        "activityDueDate, " +
                                                        " udaStringValue, " +
                                                        "applicationContainerId" +
                                                        ") AS (SELECT ProcessDefinition.processDefinitionId AS processDefinitionId, " +
                                                        "ProcessDefinition.label AS processDefinitionLabel, " +
                                                        "ProcessDefinition.labelLower AS processDefinitionLabelLower, " +
                                                        "ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " +
                                                        "ProcessDefinition.templateIdentifierLower AS processDefinitionIdentifierLower, " +
                                                        "ProcessDefinition.processTypeId AS processTypeId, " +
                                                        "ProcessInstance.processInstanceId AS processInstanceId, " +
                                                        "ProcessInstance.state AS processInstanceState, " +
                                                        "ProcessInstance.label AS processInstanceLabel, " +
                                                        "ProcessInstance.labelLower AS processInstanceLabelLower, " +
                                                        "ProcessInstance.title AS processInstanceTitle, " +
                                                        "ProcessInstance.titleLower AS processInstanceTitleLower, " +
                                                        "ProcessInstance.initiator AS processInstanceInitiator, " +
                                                        "ProcessInstance.initiatorLower AS processInstanceInitiatorLower, " +
                                                        "ProcessInstance.priority AS processInstancePriority, " +
                                                        "ProcessInstance.createdTime AS processInstanceCreatedTime, " +
                                                        "WorkItem.workItemId AS workItemId, " +
                                                        "WorkItem.responsible AS workItemResponsible, " +
                                                        "WorkItem.responsibleLower AS workItemResponsibleLower, " +
                                                        "WorkItem.state AS workItemState, " +
                                                        "WorkItem.createdTime AS workItemCreatedTime, " +
                                                        "WorkItem.priority AS workItemPriority, " +
                                                        "WorkItem.label AS workItemLabel, " +
                                                        " WorkItem.labelLower AS workItemLabelLower, " +
                                                        " WorkItem.activityInstanceId AS workItemActivityInstanceId, " +
                                                        "WorkItem.choice AS workItemChoice, " +
                                                        "WorkItem.responsibleUser AS workItemResponsibleUser, " +
                                                        "WorkItem.responsibleUserLower AS workItemResponsibleUserLower, " +
                                                        "ActivityInstance.dueDateExpireTime AS activityDueDate, " +
                                                        "ProcessDataSet.workItemUdas AS udaStringValue, " +
                                                        "ProcessInstance.applicationContainerId AS applicationContainerId " +
                                                        " FROM {0}.WorkItem, " +
                                                        "{0}.ProcessDefinition, " +
                                                        "{0}.ProcessInstance, " +
                                                        "{0}.ActivityInstance, " +
                                                        "{0}.ProcessDataSet " +
                                                        " WHERE ProcessInstance.processInstanceId = WorkItem.processInstanceId " +
                                                        " AND ProcessDefinition.processDefinitionId = ProcessInstance.processDefinitionId " +
                                                        "AND WorkItem.activityInstanceId = ActivityInstance.activityInstanceId " +
                                                        " AND ProcessInstance.processInstanceId = ProcessDataSet.processInstanceId);";
    
    /**
     * DeclinedWorkItemListView
     */
    private static String VIEWSCRIPT_DECLINEDWORKITEMLISTVIEW = "CREATE VIEW {0}.DeclinedWorkItemListView (processDefinitionId, " +
                                                                " processDefinitionLabel, " +
                                                                "processDefinitionLabelLower, " +
                                                                "processDefinitionIdentifier, " +
                                                                "processDefinitionIdentifierLower, " +
                                                                "processTypeId, " +
                                                                "processInstanceId, " +
                                                                "processInstanceState, " +
                                                                "processInstanceLabel, " +
                                                                "processInstanceLabelLower, " +
                                                                "processInstanceTitle, " +
                                                                "processInstanceTitleLower, " +
                                                                "processInstanceInitiator, " +
                                                                "processInstanceInitiatorLower, " +
                                                                "processInstancePriority, " +
                                                                "processInstanceCreatedTime, " +
                                                                "workItemId, " +
                                                                "workItemResponsible, " +
                                                                "workItemResponsibleLower, " +
                                                                "workItemState, " +
                                                                "workItemCreatedTime, " +
                                                                "workItemPriority, " +
                                                                "workItemLabel, " +
                                                                "workItemLabelLower, " +
                                                                "workItemActivityInstanceId, " +
                                                                "workItemChoice, " +
                                                                "workItemResponsibleUser, " +
                                                                "activityDueDate, " +
                                                                "udaStringValue, " +
                                                                "workItemOperation, " +
                                                                "workItemOperator, " +
                                                                "workItemOperatorLower, " +
                                                                "applicationContainerId" +
                                                                ") AS (SELECT ProcessDefinition.processDefinitionId AS processDefinitionId, " +
                                                                "ProcessDefinition.label AS processDefinitionLabel, " +
                                                                "ProcessDefinition.labelLower AS processDefinitionLabelLower, " +
                                                                "ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " +
                                                                "ProcessDefinition.templateIdentifierLower AS processDefinitionIdentifierLower, " +
                                                                "ProcessDefinition.processTypeId AS processTypeId, " +
                                                                "ProcessInstance.processInstanceId AS processInstanceId, " +
                                                                "ProcessInstance.state AS processInstanceState, " +
                                                                "ProcessInstance.label AS processInstanceLabel, " +
                                                                "ProcessInstance.labelLower AS processInstanceLabelLower, " +
                                                                "ProcessInstance.title AS processInstanceTitle, " +
                                                                "ProcessInstance.titleLower AS processInstanceTitleLower, " +
                                                                "ProcessInstance.initiator AS processInstanceInitiator, " +
                                                                "ProcessInstance.initiatorLower AS processInstanceInitiatorLower, " +
                                                                "ProcessInstance.priority AS processInstancePriority, " +
                                                                "ProcessInstance.createdTime AS processInstanceCreatedTime, " +
                                                                "WorkItem.workItemId AS workItemId, " +
                                                                "WorkItem.responsible AS workItemResponsible, " +
                                                                "WorkItem.responsibleLower AS workItemResponsibleLower, " +
                                                                "WorkItem.state AS workItemState, " +
                                                                "WorkItem.createdTime AS workItemCreatedTime, " +
                                                                "WorkItem.priority AS workItemPriority, " +
                                                                "WorkItem.label AS workItemLabel, " +
                                                                " WorkItem.labelLower AS workItemLabelLower, " +
                                                                " WorkItem.activityInstanceId AS workItemActivityInstanceId, " +
                                                                "WorkItem.choice AS workItemChoice, " +
                                                                "WorkItem.responsibleUser AS workItemResponsibleUser, " +
                                                                "ActivityInstance.dueDateExpireTime AS activityDueDate, " +
                                                                "ProcessDataSet.workItemUdas AS udaStringValue, " +
                                                                " WorkItemOperations.operation AS workItemOperation, " +
                                                                " WorkItemOperations.operator AS workItemOperator, " +
                                                                " WorkItemOperations.operatorLower AS workItemOperatorLower, "+
                                                                " ProcessInstance.applicationContainerId AS applicationContainerId " +
                                                                " FROM {0}.ProcessDefinition, " +
                                                                "{0}.ProcessInstance, " +
                                                                "{0}.ActivityInstance, " +
                                                                "{0}.ProcessDataSet, " +
                                                                "{0}.WorkItem LEFT OUTER JOIN {0}.WorkItemOperations " +
                                                                " ON WorkItem.activityInstanceId = WorkItemOperations.activityInstanceId " +
                                                                " WHERE ProcessInstance.processInstanceId = WorkItem.processInstanceId " +
                                                                " AND ProcessDefinition.processDefinitionId = ProcessInstance.processDefinitionId " +
                                                                "AND WorkItem.activityInstanceId = ActivityInstance.activityInstanceId " +
                                                                " AND ProcessInstance.processInstanceId = ProcessDataSet.processInstanceId);";
    
    /**
     * ProcessInstanceListView
     */
    private static String VIEWSCRIPT_PROCESSINSTANCELISTVIEW = "CREATE VIEW {0}.ProcessInstanceListView (processDefinitionId, " +
                                                            "processDefinitionLabel, " +
                                                            "processDefinitionLabelLower, " +
                                                            "processDefinitionIdentifier, " +
                                                            "processDefinitionIdentifierLower, " +
                                                            "processTypeId, " +
                                                            "processInstanceId, " +
                                                            "processInstanceState, " +
                                                            "processInstanceInitiator, " +
                                                            "processInstanceInitiatorLower, " +
                                                            "processInstancePriority, " +
                                                            "processInstanceCreatedTime, " +
                                                            "processInstanceClosedTime, " +
                                                            "processInstanceLabel, " +
                                                            "processInstanceLabelLower, " +
                                                            "processInstanceTitle, " +
                                                            "processInstanceTitleLower, " +
                                                            "processInstanceDescription, " +
                                                            "processInstanceParentId, " +
                                                            "processInstanceOwner, " +
                                                            "processInstanceOwnerLower, " +
                                                            "processDueDate, " +
                                                            "udaStringValue, " +
                                                            "applicationContainerId" +
                                                            ") AS (SELECT  " +
                                                            "ProcessDefinition.processDefinitionId AS processDefinitionId, " +
                                                            "ProcessDefinition.label AS processDefinitionLabel, " +
                                                            "ProcessDefinition.labelLower AS processDefinitionLabelLower, " +
                                                            "ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " +
                                                            "ProcessDefinition.templateIdentifierLower AS processDefinitionIdentifierLower, " +
                                                            "ProcessDefinition.processTypeId AS processTypeId, " +
                                                            "ProcessInstance.processInstanceId AS processInstanceId, " +
                                                            "ProcessInstance.state AS processInstanceState, " +
                                                            "ProcessInstance.initiator AS processInstanceInitiator, " +
                                                            "ProcessInstance.initiatorLower AS processInstanceInitiatorLower, " +
                                                            "ProcessInstance.priority AS processInstancePriority, " +
                                                            "ProcessInstance.createdTime AS processInstanceCreatedTime, " +
                                                            "ProcessInstance.closedTime AS processInstanceClosedTime, " +
                                                            "ProcessInstance.label AS processInstanceLabel, " +
                                                            "ProcessInstance.labelLower AS processInstanceLabelLower, " +
                                                            "ProcessInstance.title AS processInstanceTitle, " +
                                                            "ProcessInstance.titleLower AS processInstanceTitleLower, " +
                                                            "ProcessInstance.description as processInstanceDescription, " +
                                                            "ProcessInstance.parentId AS processInstanceParentId, " +
                                                            "ProcessInstanceOwner.owner AS processInstanceOwner, " +
                                                            "ProcessInstanceOwner.ownerLower AS processInstanceOwnerLower, " +
                                                            "ProcessInstance.dueDateExpireTime AS processDueDate, " +
                                                            "ProcessDataSet.workItemUdas as udaStringValue, " +
                                                            "ProcessInstance.applicationContainerId AS applicationContainerId " +
                                                            "FROM {0}.ProcessInstance, " +
                                                            "{0}.ProcessDefinition, " +
                                                            "{0}.ProcessInstanceOwner, " +
                                                            "{0}.ProcessDataSet " +
                                                            "WHERE ProcessInstance.processDefinitionId = ProcessDefinition.processDefinitionId " +
                                                            "AND ProcessInstanceOwner.processInstanceId = ProcessInstance.processInstanceId " +
                                                            "AND ProcessInstance.processInstanceId = ProcessDataSet.processInstanceId);";
    
    /**
     * ProcessDefinitionListView
     */
    private static String VIEWSCRIPT_PROCESSDEFINITIONLISTVIEW = "CREATE VIEW {0}.ProcessDefinitionListView (processDefinitionId, " +
                                                                "processDefinitionLabel, " +
                                                                "processDefinitionLabelLower, " +
                                                                "processDefinitionOwner, " +
                                                                "processDefinitionOwnerLower, " +
                                                                "processDefinitionState, " +
                                                                "processDefinitionIdentifier, " +
                                                                "processDefinitionIdentifierLower, " +
                                                                "processDefinitionMajorVersion, " +
                                                                "processDefinitionMinorVersion, " +
                                                                "applicationContainerId, " +
                                                                "processtypeId) " +
                                                                "AS (SELECT " +
                                                                " ProcessDefinition.processDefinitionId AS processDefinitionId, " +
                                                                "ProcessDefinition.label AS processDefinitionLabel, " +
                                                                "ProcessDefinition.labelLower AS processDefinitionLabelLower, " +
                                                                "ProcessDefinition.owner AS processDefinitionOwner, " +
                                                                "ProcessDefinition.ownerLower AS processDefinitionOwnerLower, " +
                                                                "ProcessDefinition.state AS processDefinitionState, " +
                                                                "ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " +
                                                                "ProcessDefinition.templateIdentifierLower AS processDefinitionIdentifierLower, " +
                                                                "ProcessDefinition.majorVersion AS processDefinitionMajorVersion, " +
                                                                "ProcessDefinition.minorVersion AS processDefinitionMinorVersion, " +
                                                                "ProcessDefinition.applicationContainerId AS applicationContainerId, " +                            
                                                                "ProcessDefinition.processTypeId AS processTypeId " +
                                                                "FROM {0}.ProcessDefinition);";
    /**
     * CompletedWorkItem
     */
    private static String VIEWSCRIPT_COMPLETEDWORKITEM = "CREATE VIEW {0}.CompletedWorkItem AS SELECT " +
                                                        "History.historyId AS historyId, " +
                                                        "History.eventType AS eventType, " +
                                                        "History.eventCode AS eventCode, " +
                                                        "History.responsible AS responsible, " +
                                                        "History.responsibleLower AS responsibleLower, " +
                                                        "History.createdTime AS histCreatedTime, " +
                                                        "History.producerType AS producerType, " +
                                                        "ActivityInstance.processInstanceId AS processInstanceId, " +
                                                        "ActivityInstance.activityInstanceId AS activityInstanceId, " +
                                                        "ActivityInstance.dueDateExpireTime AS dueDate, " +
                                                        "ActivityInstance.label AS adLabel, " +
                                                        "ActivityInstance.labelLower AS adLabelLower, " +
                                                        "ActivityInstance.activityTypeId AS activityTypeId, " +
                                                        "ActivityInstance.priority AS aiPriority, " +
                                                        "ProcessInstance.priority AS piPriority, " +
                                                        "ProcessInstance.label AS piLabel, " +
                                                        "ProcessInstance.labelLower AS piLabelLower, " +
                                                        "ProcessInstance.title AS title, " +
                                                        "ProcessInstance.titleLower AS titleLower, " +
                                                        "ProcessInstance.initiator AS initiator, " +
                                                        "ProcessInstance.initiatorLower AS initiatorLower, " +
                                                        "ProcessInstance.state AS piState, " +
                                                        "ProcessInstance.createdTime AS piCreatedTime, " +
                                                        "ProcessInstance.applicationContainerId AS applicationContainerId, " +
                                                        "ProcessDefinition.label AS planName, " +
                                                        "ProcessDefinition.templateIdentifier AS planIdentifier, " +
                                                        "ProcessDefinition.processTypeId AS processTypeId " +
                                                        "FROM {0}.History, " +
                                                        "{0}.ActivityInstance, " +
                                                        "{0}.ProcessInstance, " +
                                                        "{0}.ProcessDefinition " +
                                                        "WHERE History.eventCode = 2 " +
                                                        "AND History.consumerId = ActivityInstance.activityInstanceId " +
                                                        "AND ActivityInstance.processInstanceId = ProcessInstance.processInstanceId " +
                                                        "AND ProcessInstance.processDefinitionId = ProcessDefinition.processDefinitionId;";
    /**
     * CompletedworkItemforOwner
     */
    private static String VIEWSCRIPT_COMPLETEDWORKITEMFOROWNER = "CREATE VIEW {0}.CompletedWorkItemForOwner AS SELECT " +
                                                                "History.historyId AS historyId, " +
                                                                "History.eventType AS eventType, " +
                                                                "History.eventCode AS eventCode, " +
                                                                "History.responsible AS responsible, " +
                                                                "History.responsibleLower AS responsibleLower, " +
                                                                "History.createdTime AS histCreatedTime, " +
                                                                "History.producerType AS producerType, " +
                                                                "ActivityInstance.processInstanceId AS processInstanceId, " +
                                                                "ActivityInstance.activityInstanceId AS activityInstanceId, " +
                                                                "ActivityInstance.dueDateExpireTime AS dueDate, " +
                                                                "ActivityInstance.label AS adLabel, " +
                                                                "ActivityInstance.labelLower AS adLabelLower, " +
                                                                "ActivityInstance.activityTypeId AS activityTypeId, " +
                                                                "ActivityInstance.priority AS aiPriority, " +
                                                                "ProcessInstance.priority AS piPriority, " +
                                                                "ProcessInstance.label AS piLabel, " +
                                                                "ProcessInstance.labelLower AS piLabelLower, " +
                                                                "ProcessInstance.title AS title, " +
                                                                "ProcessInstance.titleLower AS titleLower, " +
                                                                "ProcessInstance.initiator AS initiator, " +
                                                                "ProcessInstance.initiatorLower AS initiatorLower, " +
                                                                "ProcessInstance.state AS piState, " +
                                                                "ProcessInstance.createdTime AS piCreatedTime, " +
                                                                "ProcessInstance.applicationContainerId AS applicationContainerId, " +
                                                                "ProcessInstanceOwner.owner AS owner, " +
                                                                "ProcessInstanceOwner.ownerLower AS ownerLower, " +
                                                                "ProcessDefinition.label AS planName, " +
                                                                "ProcessDefinition.templateIdentifier AS planIdentifier, " +
                                                                "ProcessDefinition.processTypeId AS processTypeId " +
                                                                "FROM {0}.History, " +
                                                                "{0}.ActivityInstance, " +
                                                                "{0}.ProcessInstance, " +
                                                                "{0}.ProcessInstanceOwner, " +
                                                                "{0}.ProcessDefinition " +
                                                                "WHERE History.eventCode = 2 " +
                                                                "AND History.consumerId = ActivityInstance.activityInstanceId " +
                                                                "AND ActivityInstance.processInstanceId = ProcessInstance.processInstanceId " +
                                                                "AND ProcessInstanceOwner.processInstanceId = ProcessInstance.processInstanceId " +
                                                                "AND ProcessInstance.processDefinitionId = ProcessDefinition.processDefinitionId;";
                                                                
	/**
	 * Adds p_HowMany to nextId of the maxid row whose objectType equals p_ObjectType; an unknown
	 * object type updates no row and raises nothing.
	 */
	private static String PROCSCRIPT_GETMAXID = "CREATE PROCEDURE SCHEMA_NAME.GETMAXID (IN p_ObjectType CHARACTER VARYING(192), " +
												"IN p_HowMany INTEGER) " +
												"BEGIN " +
												"    update SCHEMA_NAME.maxid set nextId = nextId + p_HowMany WHERE objectType = p_ObjectType; " +
												"END";
	
	/**
	 * Splits p_owners and p_owners_lower at commas and inserts one processinstanceowner row
	 * (owner, lower owner, instance id) per entry. Each entry starts two characters after its
	 * comma or at the second character, so one character before every entry is dropped: " a, b"
	 * yields a then b, and " a" alone yields a. The loop ends when the main list runs out of
	 * commas, so both lists must hold the same number of entries.
	 */
	private static String PROCSCRIPT_CREATEPROCESSOWNERS = "CREATE PROCEDURE SCHEMA_NAME.CREATEPROCESSOWNERS(IN p_processInstanceId NUMERIC, " +
		    												"IN p_owners CHARACTER VARYING(3000), " +
		    												"IN p_owners_lower CHARACTER VARYING(3000)) " +
		    												"BEGIN " +
		    												"    DECLARE p_len INTEGER; " +
		    												"    DECLARE p_startIndex INTEGER; " +
		    												"    DECLARE p_prevStart INTEGER; " +
		    												"    DECLARE p_endIndex INTEGER; " +
		    												"    DECLARE p_owner_substr CHARACTER VARYING(2000); " +
		    												"    DECLARE p_len_lower INTEGER; " +
		    												"    DECLARE p_startIndex_lower INTEGER; " +
		    												"    DECLARE p_prevStart_lower INTEGER; " +
		    												"    DECLARE p_endIndex_lower INTEGER; " +
		    												"    DECLARE p_owner_substr_lower CHARACTER VARYING(2000); " +
		    												"    SET p_len = CHAR_LENGTH(p_owners); " +
		    												"    SET p_startIndex = POSITION(',' IN p_owners); " +
		    												"    SET p_prevStart = 0; " +
		    												"    SET p_endIndex = 0; " +
		    												"    SET p_len_lower = CHAR_LENGTH(p_owners_lower); " +
		    												"    SET p_startIndex_lower = POSITION(',' IN p_owners_lower); " +
		    												"    SET p_prevStart_lower = 0; " +
		    												"    SET p_endIndex_lower = 0; " +
		    												"    IF (p_startIndex = 0) THEN " +
		    												"        SET p_owner_substr = SUBSTRING(p_owners FROM p_startIndex+2 FOR p_len-(p_startIndex+2)+1);" +
		    												"        SET p_owner_substr_lower = SUBSTRING(p_owners_lower FROM p_startIndex_lower+2 FOR p_len_lower-(p_startIndex_lower+2)+1);" +
		    												"        insert into SCHEMA_NAME.processinstanceowner values(p_owner_substr, p_owner_substr_lower, p_processInstanceId); " +
		    												"    ELSE " +
		    												"        WHILE (p_startIndex > 0) DO " +
		    												"            SET p_owner_substr = SUBSTRING(p_owners FROM p_startIndex+1 FOR p_len-p_startIndex);" +
		    												"            SET p_endIndex = POSITION(',' IN p_owner_substr); " +
		    												"            SET p_owner_substr = SUBSTRING(p_owners FROM p_prevStart+2 FOR (p_startIndex-(p_prevStart+2)));" +
		    												"            SET p_owner_substr_lower = SUBSTRING(p_owners_lower FROM p_startIndex_lower+1 FOR p_len_lower-p_startIndex_lower);" +
		    												"            SET p_endIndex_lower = POSITION(',' IN p_owner_substr_lower); " +
		    												"            SET p_owner_substr_lower = SUBSTRING(p_owners_lower FROM p_prevStart_lower+2 FOR (p_startIndex_lower-(p_prevStart_lower+2)));" +
		    												"            insert into SCHEMA_NAME.processinstanceowner values(p_owner_substr, p_owner_substr_lower, p_processInstanceId);" +
		    												"            SET p_prevStart = p_startIndex; " +
										                    "            SET p_prevStart_lower = p_startIndex_lower; " +
		    												"            IF (p_endIndex > 0) THEN " +
		    												"                SET p_startIndex = p_startIndex+p_endIndex; " +
		    												"                SET p_endIndex = 0; " +
										                    "                SET p_startIndex_lower = p_startIndex_lower+p_endIndex_lower; " +
										                    "                SET p_endIndex_lower = 0; " +
		    												"            ELSE " +
		    												"                IF (p_startIndex < p_len) THEN " +
		    												"                    SET p_owner_substr = SUBSTRING(p_owners FROM p_startIndex+2 FOR p_len);" +
		    												"                    SET p_owner_substr_lower = SUBSTRING(p_owners_lower FROM p_startIndex_lower+2 FOR p_len_lower);" +
		    												"                    insert into SCHEMA_NAME.processinstanceowner values(p_owner_substr, p_owner_substr_lower, p_processInstanceId);" +
		    												"                END IF; " +
		    												"                SET p_startIndex = 0; " +
										                    "                SET p_startIndex_lower = 0; " +
		    												"            END IF; " +
		    												"        END WHILE; " +
		    												"    END IF; " +
		    												"END";
    
	/**
	 * Walks p_workItemId, p_responsibles and p_responsibles_lower in step, dropping one character
	 * before each entry as CREATEPROCESSOWNERS does. It inserts one WorkItem row per entry,
	 * casting the id to NUMERIC and repeating every other argument. The three INSERTs list
	 * fourteen values without column names, so they follow WorkItem's column order, and a new
	 * WorkItem column means changing all three.
	 */
	private static String PROCSCRIPT_CREATEWORKITEMS = "CREATE PROCEDURE SCHEMA_NAME.CREATEWORKITEMS (IN p_workItemId CHARACTER VARYING(3000), " +
														"IN p_activityInstanceId NUMERIC, " +
														"IN p_responsibles CHARACTER VARYING(3000), " +
														"IN p_responsibles_lower CHARACTER VARYING(3000), " +
														"IN p_state INTEGER, " +
														"IN p_createdTime TIMESTAMP, " +  
														"IN p_priority INTEGER, " +
														"IN p_label CHARACTER VARYING(192), " +
														"IN p_label_lower CHARACTER VARYING(192), " +
														"IN p_processInstanceId NUMERIC, " +
														"IN p_choice CHARACTER VARYING(192), " +
														"IN p_responsibleUser CHARACTER VARYING(3000), " + 
														"IN p_responsibleUser_lower CHARACTER VARYING(3000), " +
														"IN p_applicationContainerId NUMERIC) " +
														"BEGIN " +
														"    DECLARE wi_prevStart INTEGER; " +
														"    DECLARE wi_startIndex INTEGER; " +
														"    DECLARE wi_endIndex INTEGER; " +
														"    DECLARE wi_len INTEGER; " +
														"    DECLARE p_prevStart INTEGER; " +
														"    DECLARE p_startIndex INTEGER; " +
														"    DECLARE p_endIndex INTEGER; " +
														"    DECLARE p_len INTEGER; " +
														"    DECLARE p_prevStart_lower INTEGER; " +
														"    DECLARE p_startIndex_lower INTEGER; " +
														"    DECLARE p_endIndex_lower INTEGER; " +
														"    DECLARE p_len_lower INTEGER; " +
														"    DECLARE tmpint NUMERIC;" +
													    "    DECLARE p_resp_substr CHARACTER VARYING(2000);" +
													    "    DECLARE p_resp_substr_lower CHARACTER VARYING(2000);" +
														"    SET wi_prevStart = 0; " +
														"    SET wi_endIndex = 0; " +
														"    SET wi_startIndex = POSITION(',' IN p_workItemId); " +
														"    SET wi_len = CHAR_LENGTH(p_workItemId); " +
														"    SET p_prevStart = 0; " +
														"    SET p_endIndex = 0; " +
														"    SET p_startIndex = POSITION(',' IN p_responsibles); " +
														"    SET p_len = CHAR_LENGTH(p_responsibles); " +
									                    "    SET p_prevStart_lower = 0; " +
									                    "    SET p_endIndex_lower = 0; " +
									                    "    SET p_startIndex_lower = POSITION(',' IN p_responsibles_lower); " +
									                    "    SET p_len_lower = CHAR_LENGTH(p_responsibles_lower); " +
		            									"    IF (p_startIndex = 0) THEN " +
		            									"        SET tmpint = CAST(SUBSTRING(p_workItemId FROM wi_startIndex+2 FOR (wi_len-(wi_startIndex+2)+1)) AS NUMERIC); " +
		            									"        SET p_resp_substr = SUBSTRING(p_responsibles FROM p_startIndex+2 FOR (p_len-(p_startIndex+2)+1));" +
			            								"        SET p_resp_substr_lower = SUBSTRING(p_responsibles_lower FROM p_startIndex_lower+2 FOR (p_len_lower-(p_startIndex_lower+2)+1));" +
		            									"        insert into SCHEMA_NAME.WorkItem values ( " +
		            									"            tmpint, " +
		            									"            p_activityInstanceId, " +
		            									"            p_resp_substr, " +  
		            									"            p_resp_substr_lower, " +	
		            									"            p_state, " +  
		            									"            p_createdTime, " +  
		            									"            p_priority, " +  
		            									"            p_label, " +  
		            									"            p_label_lower, " + 	
		            									"            p_processInstanceId, " +  
		            									"            p_choice, " +  
		            									"            p_responsibleUser, " + 
		            									"            p_responsibleUser_lower, " +
		            									"            p_applicationContainerId); " +
		            									"    ELSE " +
		            									"        WHILE (p_startIndex > 0) DO " +
		            									"            SET wi_endIndex = POSITION(',' IN SUBSTRING(p_workItemId FROM wi_startIndex+1 FOR wi_len-wi_startIndex)); " +
		            									"            SET p_endIndex = POSITION(',' IN SUBSTRING(p_responsibles FROM p_startIndex+1 FOR p_len-p_startIndex)); " +
		            									"            SET p_endIndex_lower = POSITION(',' IN SUBSTRING(p_responsibles_lower FROM p_startIndex_lower+1 FOR p_len_lower-p_startIndex_lower)); " +
		            									"            SET tmpint = CAST(SUBSTRING(p_workItemId FROM wi_prevStart+2 FOR (wi_startIndex-(wi_prevStart+2))) AS NUMERIC); " +
		            									"            SET p_resp_substr = SUBSTRING(p_responsibles FROM p_prevStart+2 FOR (p_startIndex-(p_prevStart+2)));" +
			            								"            SET p_resp_substr_lower = SUBSTRING(p_responsibles_lower FROM p_prevStart_lower+2 FOR (p_startIndex_lower-(p_prevStart_lower+2)));" +
		            									"            insert into SCHEMA_NAME.WorkItem values ( " +
		            									"                tmpint, " +
		            									"                p_activityInstanceId, " +
		            									"                p_resp_substr, " +  
		            									"                p_resp_substr_lower, " +			
		            									"                p_state, " +  
		            									"                p_createdTime, " +  
		            									"                p_priority, " +  
		            									"                p_label, " +  
		            									"                p_label_lower, " +	
		            									"                p_processInstanceId, " +  
		            									"                p_choice, " +  
		            									"                p_responsibleUser, " +  
		            									"                p_responsibleUser_lower, " +				
		            									"                p_applicationContainerId); " +
		            									"            SET wi_prevStart = wi_startIndex; " +
		            									"            SET p_prevStart = p_startIndex; " +
		            									"            SET p_prevStart_lower = p_startIndex_lower; " +
		            									"            IF (p_endIndex > 0) THEN " +
		            									"                SET wi_startIndex = wi_startIndex+wi_endIndex; " +
		            									"                SET wi_endIndex = 0; " +
		            									"                SET p_startIndex = p_startIndex+p_endIndex; " +
		            									"                SET p_endIndex = 0; " +
		            									"                SET p_startIndex_lower = p_startIndex_lower+p_endIndex_lower; " +
		            									"                SET p_endIndex_lower = 0; " +
		            									"            ELSE " +
		            									"                IF (p_startIndex < p_len) THEN " +
		            									"                    SET tmpint = CAST(SUBSTRING(p_workItemId FROM wi_startIndex+2 FOR wi_len) AS NUMERIC); " +
		            									"                    SET p_resp_substr = SUBSTRING(p_responsibles FROM p_startIndex+2 FOR p_len);" +
		            									"                    SET p_resp_substr_lower = SUBSTRING(p_responsibles_lower FROM p_startIndex_lower+2 FOR p_len_lower);" +
		            									"                    insert into SCHEMA_NAME.WorkItem values ( " +
		            									"                        tmpint, " +
		            									"                        p_activityInstanceId, " +
		            									"                        p_resp_substr, " +  
		            									"                        p_resp_substr_lower, " +
		            									"                        p_state, " +  
		            									"                        p_createdTime, " +  
		            									"                        p_priority, " +  
		            									"                        p_label, " +  
		            									"                        p_label_lower, " +	
		            									"                        p_processInstanceId, " +  
		            									"                        p_choice, " +  
		            									"                        p_responsibleUser, " + 
		            									"                        p_responsibleUser_lower, " +				
		            									"                        p_applicationContainerId); " +
		            									"                END IF; " +
		            									"                SET p_startIndex = 0; " +
		            									"            END IF; " +
		            									"        END WHILE; " +
		            									"    END IF; " +
		            									"END";


	/**
	 * Sets the INOUT parameter to a constant string literal, whatever was passed in; no table is
	 * read.
	 */
	private static String PROCSCRIPT_GETDBDATE = "CREATE PROCEDURE SCHEMA_NAME.GETDBDATE (INOUT name CHARACTER VARYING(120)) " +
													"BEGIN " +
													"    SET name = '''name'''; " +
													"END";

	/**
	 * Counts the ProcessDefinition rows for the id under a share lock and, when the count is zero,
	 * signals SQLSTATE 60001 with a message naming the missing object. The EXIT handler only
	 * RESIGNALs, so any SQL error inside reaches the caller. Called from a BEFORE INSERT trigger,
	 * the signal makes the insert fail. The other existence checks below follow this pattern.
	 */
	private static String PROCSCRIPT_CHECK_PDCOUNT = "CREATE PROCEDURE SCHEMA_NAME.CHECK_PDCOUNT(IN p_processDefinitionId NUMERIC) " +
														"BEGIN " +
														"    DECLARE SQLSTATE CHAR(5);" +
														"    DECLARE SQLMSG   CHAR(256);" +
														"    DECLARE PD_CNT   INTEGER;" +
														"    DECLARE EXIT HANDLER FOR SQLEXCEPTION" +
														"      BEGIN" +
														"        RESIGNAL;" + 
														"      END;" +
														"    SELECT count(*) INTO PD_CNT FROM SCHEMA_NAME.PROCESSDEFINITION WHERE PROCESSDEFINITIONID = p_processDefinitionId WITH OPTION LOCK_MODE(SHARE LOCK);" +
														"    IF (PD_CNT = 0) THEN" +
														"      SIGNAL SQLSTATE'60001' 'NOT exist processdefinition';" +
														"    END IF;" +
														"END";

	/**
	 * Same pattern for ActivityDefinition, used by the activity data set and activity timer
	 * definition triggers.
	 */
	private static String PROCSCRIPT_CHECK_ADCOUNT = "CREATE PROCEDURE SCHEMA_NAME.CHECK_ADCOUNT(IN p_activityDefinitionId NUMERIC) " +
														"BEGIN " +
														"    DECLARE SQLSTATE CHAR(5);" +
														"    DECLARE SQLMSG   CHAR(256);" +
														"    DECLARE AD_CNT   INTEGER;" +
														"    DECLARE EXIT HANDLER FOR SQLEXCEPTION" +
														"      BEGIN" +
														"        RESIGNAL;" + 
														"      END;" +
														"    SELECT count(*) INTO AD_CNT FROM SCHEMA_NAME.ACTIVITYDEFINITION WHERE ACTIVITYDEFINITIONID = p_activityDefinitionId WITH OPTION LOCK_MODE(SHARE LOCK);" +
														"    IF (AD_CNT = 0) THEN" +
														"      SIGNAL SQLSTATE'60001' 'NOT exist activitydefinition';" +
														"    END IF;" +
														"END";
	
	/**
	 * Same pattern for ProcessInstance, used by the WorkItem, ProcessInstanceOwner, History and
	 * Comments triggers among others, so rows inserted by CREATEWORKITEMS or CREATEPROCESSOWNERS
	 * fail when the process instance is absent.
	 */
	private static String PROCSCRIPT_CHECK_PICOUNT = "CREATE PROCEDURE SCHEMA_NAME.CHECK_PICOUNT(IN p_processInstanceId NUMERIC) " +
														"BEGIN " +
														"    DECLARE SQLSTATE CHAR(5);" +
														"    DECLARE SQLMSG   CHAR(256);" +
														"    DECLARE PI_CNT   INTEGER;" +
														"    DECLARE EXIT HANDLER FOR SQLEXCEPTION" +
														"      BEGIN" +
														"        RESIGNAL;" + 
														"      END;" +
														"    SELECT count(*) INTO PI_CNT FROM SCHEMA_NAME.PROCESSINSTANCE WHERE PROCESSINSTANCEID = p_processInstanceId WITH OPTION LOCK_MODE(SHARE LOCK);" +
														"    IF (PI_CNT = 0) THEN" +
														"      SIGNAL SQLSTATE'60001' 'NOT exist processinstance';" +
														"    END IF;" +
														"END";
	
	/**
	 * Same pattern for ActivityInstance, used only by the WorkItemOperations trigger.
	 */
	private static String PROCSCRIPT_CHECK_AICOUNT = "CREATE PROCEDURE SCHEMA_NAME.CHECK_AICOUNT(IN p_activityInstanceId NUMERIC) " +
														"BEGIN " +
														"    DECLARE SQLSTATE CHAR(5);" +
														"    DECLARE SQLMSG   CHAR(256);" +
														"    DECLARE AI_CNT   INTEGER;" +
														"    DECLARE EXIT HANDLER FOR SQLEXCEPTION" +
														"      BEGIN" +
														"        RESIGNAL;" + 
														"      END;" +
														"    SELECT count(*) INTO AI_CNT FROM SCHEMA_NAME.ACTIVITYINSTANCE WHERE ACTIVITYINSTANCEID = p_activityInstanceId WITH OPTION LOCK_MODE(SHARE LOCK);" +
														"    IF (AI_CNT = 0) THEN" +
														"      SIGNAL SQLSTATE'60001' 'NOT exist activityinstance';" +
														"    END IF;" +
														"END";
	
	/**
	 * Same pattern for Thresholds, checked when a Responses row is inserted.
	 */
	private static String PROCSCRIPT_CHECK_THRESHOLDSCOUNT = "CREATE PROCEDURE SCHEMA_NAME.CHECK_THRESHOLDSCOUNT(IN p_thresholdId NUMERIC) " +
													"BEGIN " +
													"    DECLARE SQLSTATE CHAR(5);" +
													"    DECLARE SQLMSG   CHAR(256);" +
													"    DECLARE TH_CNT   INTEGER;" +
													"    DECLARE EXIT HANDLER FOR SQLEXCEPTION" +
													"      BEGIN" +
													"        RESIGNAL;" +
													"      END;" +
													"    SELECT count(*) INTO TH_CNT FROM SCHEMA_NAME.THRESHOLDS WHERE THRESHOLDID = p_thresholdId WITH OPTION LOCK_MODE(SHARE LOCK);" +
													"    IF (TH_CNT = 0) THEN" +
													"      SIGNAL SQLSTATE'60001' 'NOT exist thresholds';" +
													"    END IF;" +
													"END";
	
	/**
	 * Same pattern for KeyPerfIndicators by KPIID, checked when a Thresholds row is inserted.
	 */
	private static String PROCSCRIPT_CHECK_KPICOUNT = "CREATE PROCEDURE SCHEMA_NAME.CHECK_KPICOUNT(IN p_kpiId NUMERIC) " +
												"BEGIN " +
												"    DECLARE SQLSTATE CHAR(5);" +
												"    DECLARE SQLMSG   CHAR(256);" +
												"    DECLARE KPI_CNT   INTEGER;" +
												"    DECLARE EXIT HANDLER FOR SQLEXCEPTION" +
												"      BEGIN" +
												"        RESIGNAL;" +
												"      END;" +
												"    SELECT count(*) INTO KPI_CNT FROM SCHEMA_NAME.KEYPERFINDICATORS WHERE KPIID = p_kpiId WITH OPTION LOCK_MODE(SHARE LOCK);" +
												"    IF (KPI_CNT = 0) THEN" +
												"      SIGNAL SQLSTATE'60001' 'NOT exist keyperfindicators';" +
												"    END IF;" +
												"END";
	
	/**
	 * Unlike the existence checks, this one fails when the count is two or more. It runs from an
	 * AFTER INSERT trigger, so the row just inserted is counted, and a count of 2 means the same
	 * user, group and tenant were already mapped. createTableScript gives UserToGroup no primary
	 * key, so this check is what rejects the duplicate.
	 */
	private static String PROCSCRIPT_CHECK_USERTOGROUPCOUNT = "CREATE PROCEDURE SCHEMA_NAME.CHECK_USERTOGROUPCOUNT(IN p_userId CHARACTER VARYING(600), " +
												"IN p_groupName CHARACTER VARYING(600), " +
												"IN p_tenantId NUMERIC) " +
												"BEGIN " +
												"    DECLARE SQLSTATE CHAR(5);" +
												"    DECLARE SQLMSG CHAR(256);" +
												"    DECLARE USERTOGROUP_CNT INTEGER;" +
												"    DECLARE EXIT HANDLER FOR SQLEXCEPTION" +
												"      BEGIN" +
												"        RESIGNAL;" +
												"      END;" +
												"    SELECT count(*) INTO USERTOGROUP_CNT FROM SCHEMA_NAME.USERTOGROUP WHERE USERID = p_userId AND GROUPNAME = p_groupName AND TENANTID = p_tenantId WITH OPTION LOCK_MODE(SHARE LOCK);" +
												"    IF (USERTOGROUP_CNT >= 2) THEN" +
												"      SIGNAL SQLSTATE'60001' 'User to Group mapping already exists';" +
												"    END IF;" +
												"END";
	
	/**
	 * Same duplicate rule for GroupToGroup, keyed by child group, parent group and tenant: two or
	 * more matching rows after the insert raise the signal.
	 */
	private static String PROCSCRIPT_CHECK_GROUPTOGROUPCOUNT = "CREATE PROCEDURE SCHEMA_NAME.CHECK_GROUPTOGROUPCOUNT(IN p_childGroup CHARACTER VARYING(600), " +
												"IN p_parentGroup CHARACTER VARYING(600), " +
												"IN p_tenantId NUMERIC) " +
												"BEGIN " +
												"    DECLARE SQLSTATE CHAR(5);" +
												"    DECLARE SQLMSG CHAR(256);" +
												"    DECLARE GROUPTOGROUP_CNT INTEGER;" +
												"    DECLARE EXIT HANDLER FOR SQLEXCEPTION" +
												"      BEGIN" +
												"        RESIGNAL;" +
												"      END;" +
												"    SELECT count(*) INTO GROUPTOGROUP_CNT FROM SCHEMA_NAME.GROUPTOGROUP WHERE CHILDGROUP = p_childGroup AND PARENTGROUP = p_parentGroup AND TENANTID = p_tenantId WITH OPTION LOCK_MODE(SHARE LOCK);" +
												"    IF (GROUPTOGROUP_CNT >= 2) THEN" +
												"      SIGNAL SQLSTATE'60001' 'Group to Group mapping already exists';" +
												"    END IF;" +
												"END";
	
	/**
	 * Existence check on Tenant, called by the user, group, profile, search, message, property and
	 * application triggers listed in createTriggerScript.
	 */
	private static String PROCSCRIPT_CHECK_TENANTCOUNT = "CREATE PROCEDURE SCHEMA_NAME.CHECK_TENANTCOUNT(IN p_tenantId NUMERIC) " +
														"BEGIN " +
														"    DECLARE SQLSTATE CHAR(5);" +
														"    DECLARE SQLMSG   CHAR(256);" +
														"    DECLARE TENANT_CNT   INTEGER;" +
														"    DECLARE EXIT HANDLER FOR SQLEXCEPTION" +
														"      BEGIN" +
														"        RESIGNAL;" + 
														"      END;" +
														"    SELECT count(*) INTO TENANT_CNT FROM SCHEMA_NAME.TENANT WHERE TENANTID = p_tenantId WITH OPTION LOCK_MODE(SHARE LOCK);" +
														"    IF (TENANT_CNT = 0) THEN" +
														"      SIGNAL SQLSTATE'60001' 'NOT exist Tenant';" +
														"    END IF;" +
														"END";
	
	/**
	 * Existence check on WorkflowApplication by APPLICATIONCONTAINERID, called by the process
	 * definition, definition version, both archive and application timer triggers.
	 */
	private static String PROCSCRIPT_CHECK_APPLICATIONCOUNT = "CREATE PROCEDURE SCHEMA_NAME.CHECK_APPLICATIONCOUNT(IN p_AppContainerId NUMERIC) " +
														"BEGIN " +
														"    DECLARE SQLSTATE CHAR(5);" +
														"    DECLARE SQLMSG   CHAR(256);" +
														"    DECLARE APPLICATION_CNT   INTEGER;" +
														"    DECLARE EXIT HANDLER FOR SQLEXCEPTION" +
														"      BEGIN" +
														"        RESIGNAL;" + 
														"      END;" +
														"    SELECT count(*) INTO APPLICATION_CNT FROM SCHEMA_NAME.WORKFLOWAPPLICATION WHERE APPLICATIONCONTAINERID = p_AppContainerId WITH OPTION LOCK_MODE(SHARE LOCK);" +
														"    IF (APPLICATION_CNT = 0) THEN" +
														"      SIGNAL SQLSTATE'60001' 'NOT exist WorkflowApplication';" +
														"    END IF;" +
														"END";
    /**
     * TRIGGER - INSERT_PROCINST_BEFORE
     */
    private static String TRIGSCRIPT_INSERT_PROCINST_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_PROCINST_BEFORE " +
                                                        "   BEFORE INSERT ON SCHEMA_NAME.PROCESSINSTANCE " +
                                                        "   FOR EACH ROW " +
                                                        "   CALL SCHEMA_NAME.CHECK_PDCOUNT(NEW.PROCESSDEFINITIONID);";
                                                        
	/**
	 * TRIGGER - INSERT_ACTDEF_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_ACTDEF_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_ACTDEF_BEFORE " +
														"   BEFORE INSERT ON SCHEMA_NAME.ACTIVITYDEFINITION " +
														"   FOR EACH ROW " +
													    "   CALL SCHEMA_NAME.CHECK_PDCOUNT(NEW.PROCESSDEFINITIONID);";
	
	/**
	 * TRIGGER - INSERT_ARRDEF_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_ARRDEF_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_ARRDEF_BEFORE " +
														"   BEFORE INSERT ON SCHEMA_NAME.ARROWDEFINITION " +
														"   FOR EACH ROW " +
														"   CALL SCHEMA_NAME.CHECK_PDCOUNT(NEW.PROCESSDEFINITIONID);";

	/**
	 * TRIGGER - INSERT_PROCTIMERDEF_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_PROCTIMERDEF_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_PROCTIMERDEF_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.PROCESSTIMERDEFINITION " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PDCOUNT(NEW.PROCESSDEFINITIONID);";

	/**
	 * TRIGGER - INSERT_PROCDATASETDEF_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_PROCDATASETDEF_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_PROCDATASETDEF_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.PROCESSDATASETDEFINITION " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PDCOUNT(NEW.PROCESSDEFINITIONID);";
	/**
	 * TRIGGER - INSERT_DATASETDEFVAL_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_DATASETDEFVAL_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_DATASETDEFVAL_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.DATASETDEFINITIONVALUES " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PDCOUNT(NEW.PROCESSDEFINITIONID);";

	/**
	 * TRIGGER - INSERT_TRIGDEF_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_TRIGDEF_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_TRIGDEF_BEFORE " +
														"   BEFORE INSERT ON SCHEMA_NAME.TRIGGERDEFINITION " +
														"   FOR EACH ROW " +
														"   CALL SCHEMA_NAME.CHECK_PDCOUNT(NEW.PROCESSDEFINITIONID);";

	/**
	 * TRIGGER - INSERT_PROCDEFACCESS_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_PROCDEFACCESS_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_PROCDEFACCESS_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.PROCDEFACCESS " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PDCOUNT(NEW.ID);";

	/**
	 * TRIGGER - INSERT_ACTDATASETDEF_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_ACTDATASETDEF_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_ACTDATASETDEF_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.ACTIVITYDATASETDEFINITION " +
															"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_ADCOUNT(NEW.ACTIVITYDEFINITIONID);";

	/**
	 * TRIGGER - INSERT_ACTTIMERDEF_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_ACTTIMERDEF_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_ACTTIMERDEF_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.ACTIVITYTIMERDEFINITION " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_ADCOUNT(NEW.ACTIVITYDEFINITIONID);";

	/**
	 * TRIGGER - INSERT_WORKITEM_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_WORKITEM_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_WORKITEM_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.WORKITEM " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PICOUNT(NEW.PROCESSINSTANCEID);";

	/**
	 * TRIGGER - INSERT_TIMERINSTANCE_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_TIMERINSTANCE_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_TIMERINSTANCE_BEFORE " +
															 "   BEFORE INSERT ON SCHEMA_NAME.TIMERINSTANCE " +
															 "   FOR EACH ROW " +
															 "   CALL SCHEMA_NAME.CHECK_PICOUNT(NEW.PROCESSINSTANCEID);";

	/**
	 * TRIGGER - INSERT_PROCINSTACCESS_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_PROCINSTACCESS_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_PROCINSTACCESS_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.PROCINSTACCESS " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PICOUNT(NEW.ID);";

	/**
	 * TRIGGER - INSERT_ACTIVITYINST_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_ACTIVITYINST_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_ACTIVITYINST_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.ACTIVITYINSTANCE " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PICOUNT(NEW.PROCESSINSTANCEID);";

	/**
	 * TRIGGER - INSERT_PROCINSTOWNER_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_PROCINSTOWNER_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_PROCINSTOWNER_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.PROCESSINSTANCEOWNER " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PICOUNT(NEW.PROCESSINSTANCEID);";

	/**
	 * TRIGGER - INSERT_WLUDAVAL_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_WLUDAVAL_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_WLUDAVAL_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.WLUDAVALUES " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PICOUNT(NEW.PROCESSINSTANCEID);";

	/**
	 * TRIGGER - INSERT_PROCDATASET_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_PROCDATASET_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_PROCDATASET_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.PROCESSDATASET " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PICOUNT(NEW.PROCESSINSTANCEID);";

	/**
	 * TRIGGER - INSERT_ARROWINSTANCE_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_ARROWINSTANCE_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_ARROWINSTANCE_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.ARROWINSTANCE " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PICOUNT(NEW.PROCESSINSTANCEID);";

	/**
	 * TRIGGER - INSERT_JSPIHANDLE_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_JSPIHANDLE_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_JSPIHANDLE_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.JSPIHANDLE " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PICOUNT(NEW.ID);";
	/**
	 * TRIGGER - INSERT_HISTORY_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_HISTORY_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_HISTORY_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.HISTORY " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_PICOUNT(NEW.PROCESSINSTANCEID);";

	/**
	 * TRIGGER - INSERT_WORKITEMOPERATIONS_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_WORKITEMOPERATIONS_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_WORKITEMOPERATIONS_BEFORE " +
															"   BEFORE INSERT ON SCHEMA_NAME.WORKITEMOPERATIONS " +
															"   FOR EACH ROW " +
															"   CALL SCHEMA_NAME.CHECK_AICOUNT(NEW.ACTIVITYINSTANCEID);";
	
	/**
	 * TRIGGER - INSERT_RESPONSES_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_RESPONSES_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_RESPONSES_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.RESPONSES " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_THRESHOLDSCOUNT(NEW.THRESHOLDID);";
	
	/**
	 * TRIGGER - INSERT_THRESHOLDS_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_THRESHOLDS_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_THRESHOLDS_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.THRESHOLDS " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_KPICOUNT(NEW.KPIID);";
	
	/**
	 * TRIGGER - INSERT_WORKFLOWAPPLICATION_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_WORKFLOWAPPLICATION_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_WORKFLOWAPPLICATION_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.WORKFLOWAPPLICATION " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_TENANTCOUNT(NEW.TENANTID);";
	
	/**
	 * TRIGGER - INSERT_IBPMPROPERTIES_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_IBPMPROPERTIES_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_IBPMPROPERTIES_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.IBPMPROPERTIES " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_TENANTCOUNT(NEW.TENANTID);";
	
	/**
	 * TRIGGER - INSERT_ACTIVEUSER_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_ACTIVEUSER_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_ACTIVEUSER_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.ACTIVEUSER " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_TENANTCOUNT(NEW.TENANTID);";
	
	/**
	 * TRIGGER - INSERT_PROCDEF_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_PROCDEF_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_PROCDEF_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.PROCESSDEFINITION " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_APPLICATIONCOUNT(NEW.APPLICATIONCONTAINERID);";
	
	/**
	 * TRIGGER - INSERT_PROCDEFVERSION_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_PROCDEFVERSION_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_PROCDEFVERSION_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.PROCESSDEFINITIONVERSION " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_APPLICATIONCOUNT(NEW.APPLICATIONCONTAINERID);";
	
	/**
	 * TRIGGER - INSERT_ARCHIVEDPROCDEF_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_ARCHIVEDPROCDEF_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_ARCHIVEDPROCDEF_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.ARCHIVEDPROCESSDEFINITION " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_APPLICATIONCOUNT(NEW.APPLICATIONCONTAINERID);";
	
	/**
	 * TRIGGER - INSERT_ARCHIVEDPROCINST_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_ARCHIVEDPROCINST_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_ARCHIVEDPROCINST_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.ARCHIVEDPROCESSINSTANCE " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_APPLICATIONCOUNT(NEW.APPLICATIONCONTAINERID);";
	
	/**
	 * TRIGGER - INSERT_GROUPS_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_GROUPS_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_GROUPS_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.GROUPS " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_TENANTCOUNT(NEW.TENANTID);";
	
	/**
	 * TRIGGER - INSERT_GROUPTOGROUP_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_GROUPTOGROUP_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_GROUPTOGROUP_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.GROUPTOGROUP " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_TENANTCOUNT(NEW.TENANTID);";
	
	/**
	 * TRIGGER - INSERT_USERS_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_USERS_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_USERS_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.USERS " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_TENANTCOUNT(NEW.TENANTID);";
	
	/**
	 * TRIGGER - INSERT_USERTOGROUP_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_USERTOGROUP_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_USERTOGROUP_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.USERTOGROUP " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_TENANTCOUNT(NEW.TENANTID);";
	
	/**
	 * TRIGGER - INSERT_USERPROFILE_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_USERPROFILE_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_USERPROFILE_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.USERPROFILE " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_TENANTCOUNT(NEW.TENANTID);";
	
	/**
	 * TRIGGER - INSERT_ADVANCESEARCH_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_ADVANCESEARCH_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_ADVANCESEARCH_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.ADVANCESEARCH " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_TENANTCOUNT(NEW.TENANTID);";
	
	
	/**
	 * TRIGGER - INSERT_COMMENTS_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_COMMENTS_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_COMMENTS_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.COMMENTS " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_PICOUNT(NEW.PROCESSINSTANCEID);";
	
	/**
	 * TRIGGER - INSERT_USERPROFILECACHE_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_USERPROFILECACHE_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_USERPROFILECACHE_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.USERPROFILECACHE " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_TENANTCOUNT(NEW.TENANTID);";
	
	/**
	 * TRIGGER - INSERT_EMAILMESSAGE_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_EMAILMESSAGE_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_EMAILMESSAGE_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.EMAILMESSAGE " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_TENANTCOUNT(NEW.TENANTID);";
	
	/**
	 * TRIGGER - INSERT_APPLICATIONTIMER_BEFORE
	 */
	private static String TRIGSCRIPT_INSERT_APPLICATIONTIMER_BEFORE = "CREATE TRIGGER SCHEMA_NAME.INSERT_APPLICATIONTIMER_BEFORE " +
														  	"   BEFORE INSERT ON SCHEMA_NAME.APPLICATIONTIMER " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_APPLICATIONCOUNT(NEW.APPLICATIONCONTAINERID);";

	/**
	 * TRIGGER - INSERT_USERTOGROUP_AFTER
	 */
	private static String TRIGSCRIPT_INSERT_USERTOGTOUP_AFTER = "CREATE TRIGGER SCHEMA_NAME.INSERT_USERTOGROUP_AFTER " +
														  	"   AFTER INSERT ON SCHEMA_NAME.USERTOGROUP " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_USERTOGROUPCOUNT(NEW.USERID, NEW.GROUPNAME, NEW.TENANTID);";

	/**
	 * TRIGGER - INSERT_GROUPTOGROUP_AFTER
	 */
	private static String TRIGSCRIPT_INSERT_GROUPTOGTOUP_AFTER = "CREATE TRIGGER SCHEMA_NAME.INSERT_GROUPTOGROUP_AFTER " +
														  	"   AFTER INSERT ON SCHEMA_NAME.GROUPTOGROUP " +
														  	"   FOR EACH ROW " +
														  	"   CALL SCHEMA_NAME.CHECK_GROUPTOGROUPCOUNT(NEW.CHILDGROUP, NEW.PARENTGROUP, NEW.TENANTID);";
}
