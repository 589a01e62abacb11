package com.belnonex.iflow.dbadapter.impl.verify;

import com.belnonex.iflow.common.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Connection to database and check for data integrity
 *
 */
public class Verifier {
	private static DebugLog dLog = new DebugLog("Verifier");
	/**
	 * These names go unquoted into SQL and, as given, into the catalog lookups, so they are kept
	 * in upper case.
	 */
	private static final String ActDef = "ACTIVITYDEFINITION";
	private static final String ActIns = "ACTIVITYINSTANCE";
	private static final String ArchDef = "ARCHIVEDPROCESSDEFINITION";
	private static final String ArchIns = "ARCHIVEDPROCESSINSTANCE";
	private static final String ArrDef = "ARROWDEFINITION";
	private static final String ArrIns = "ARROWINSTANCE";
	private static final String His = "HISTORY";
	private static final String ProcDef = "PROCESSDEFINITION";
	private static final String ProcIns = "PROCESSINSTANCE";
	private static final String ProcTimerDef = "PROCESSTIMERDEFINITION";
	private static final String TimerIns = "TIMERINSTANCE";
	private static final String WorkItem = "WORKITEM";
	private static final String UdaVal = "UDAVALUES";

	/**
	 * These tables are referenced only by the relation checks; their structure is not verified.
	 */
	private static final String ActType = "ACTIVITYTYPE";
	private static final String ActTimerDef = "ACTIVITYTIMERDEFINITION";
	private static final String ArrType = "ARROWTYPE";
	private static final String DataSetDefVal = "DATASETDEFINITIONVALUES";
	private static final String JspiHandle = "JSPIHANDLE";
	private static final String ProcDefAcc = "PROCDEFACCESS";
	private static final String ProcDataSet = "PROCESSDATASET";
	private static final String ProcDataSetDef = "PROCESSDATASETDEFINITION";
	private static final String ProcType = "PROCESSTYPE";
	private static final String ProcInsOwner = "PROCESSINSTANCEOWNER";
	private static final String ProcInsAcc = "PROCINSTACCESS";
	private static final String TrigDef = "TRIGGERDEFINITION";
	private static final String Resp = "RESPONSES";
	private static final String Thresh = "THRESHOLDS";
	private static final String KeyPerfInd = "KEYPERFINDICATORS";
	private static final String ActDataSetDef = "ACTIVITYDATASETDEFINITION";


	// Parameters needed for database connection
	private String url = null;
	/**
	 * A single connection, opened in the constructor, serves every check.
	 */
	private Connection conn = null;
	private Logger log = null;
	private String dbDriver = null;

	// db parameters
	private String dbUser = null;
	private String dbPwd = null;

	// Status values to determine rc
	private boolean consistencyOkay = true;

	/** Properties to be read from file */
	private Properties prop = new Properties();


	//	database metadata (tables, columns and so on)
	private DatabaseMetaData metaData = null;
	/**
	 * Restricts getTables to the table type TABLE, so views and other objects with a matching name
	 * are not counted.
	 */
	private static final String[] names = new String[] {"TABLE"};
	/**
	 * Standard column labels of the result sets returned by getTables and getColumns.
	 */
	private static final String MDATA_TABLENAME = "TABLE_NAME";
	private static final String MDATA_COLUMNNAME = "COLUMN_NAME";

	// Properties file and parameters
	private static final String file = "settings.properties";
	private static final String ibpmDirProp = "IBPMDIR";
	private static final String logDirProp = "LOGPATH";

	/**
	 * Constructor
	 */
	private Verifier(String user, String pwd){
		dLog.prn(2,  "Verifier(): Inside Constructor");
		// Read ibpm.properties for access details if not given in the settings file
		// Get properties from resource file
		try {
			// The name has no leading slash, so the file is resolved relative to this class's
			// package on the classpath.
			InputStream fin = getClass().getResourceAsStream(file);
			prop.load(fin);
			fin.close();
			log = new Logger(prop.getProperty(logDirProp));
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		// Values in settings.properties take precedence; the IBPMDIR fallback is read only when
		// one of them is missing.
		url = prop.getProperty("DBADriverUrl");
		dbDriver = prop.getProperty("DBADriver");
		// check if enough information is given
		if ((url == null) || (dbDriver == null)){
			try {
				String ibpmPath = prop.getProperty(ibpmDirProp);
				// if we do not find any alternative file to read db access parameters we shall exit the programme
				if (ibpmPath == null){
					throw new IOException("Could not find IBPMPROP entry!");
				}
				// The fallback files are looked up under IBPMDIR in bin, first ibpm.properties,
				// then twf.ini.
				String fullIbpmPath = ibpmPath + "/bin/ibpm.properties";
				File propFile = new File(fullIbpmPath);
				// ibpm.properties is preferred; twf.ini is tried only when it does not exist, and
				// it is read in the same Properties format.
				if (! propFile.exists()){
					fullIbpmPath = ibpmPath + "/bin/twf.ini";
				}
				propFile = new File(fullIbpmPath);
				if (! propFile.exists()){
					throw new Exception("Could not locate a properties file to read out the data for a database connection!");
				}
				// create new property object
				Properties ibpmProperties = new Properties();
				// load properties file
				FileInputStream ibpmIn = new FileInputStream(fullIbpmPath);
				try {
					ibpmProperties.load(ibpmIn);
				} finally {
					ibpmIn.close();
				}
				// get properties with given names
				url = ibpmProperties.getProperty("DBADriverUrl");
				dbDriver = ibpmProperties.getProperty("DBADriver");
			} catch (IOException e) {
				log.logException(e);
				// Every failure while reading the connection settings ends the process with status
				// 1.
				System.exit(1);
			} catch (Exception e){
				log.logException(e);
				System.exit(1);
			}
			// After the fallback both values must be present; otherwise the process exits with
			// status 1.
			try {
				if (url == null){
					throw new Exception("The information on the database driver url is missing");
				}
				if (dbDriver == null){
					throw new Exception("The information on the database driver is missing");
				}
			} catch (Exception e){
				log.logException(e);
				System.exit(1);
			}
		}

		// Set some of the variables
		dbUser = user;
		dbPwd = pwd;
		try {
			connect();
		} catch (SQLException e) {
			log.logException(e);
			System.exit(1);
		} catch (ClassNotFoundException e) {
			log.logException(e);
			System.exit(1);
		}
		// retrieve metaData
		try {
			// The metadata is fetched once and reused by every table and column lookup.
			this.metaData = this.conn.getMetaData();
		} catch (SQLException e) {
			log.logException(e);
			System.exit(1);
		}
	}

	/**
	 * Entry point, handling of connection and query
	 * 
	 * @param args db user and password, might be empty!
	 */
	public static void main(String[] args) {
		dLog.prn(2,  "main(String[] args): Started");
		// Exactly two arguments, user and password, are required; any other count exits with
		// status 1 before a connection is made.
		if (args.length != 2){
			System.out.println("Invalid number of arguments!");
			System.exit(1);
		}
		// The constructor itself exits with status 1 when the settings or the connection cannot be
		// obtained.
		Verifier ver = new Verifier(args[0], args[1]);
		try {
			ver.log.logIntro();
			ver.verify();
			ver.verifyDataIntegrity();

			// consistencyOkay stays true only if every structure check and every relation check
			// passed. The exit status is 0 in that case and 1 otherwise.
			if (ver.consistencyOkay){
				ver.log.logNoProblemsAtAll();
				// The log is closed before System.exit, because control does not come back here
				// after exit.
				ver.log.close();
				System.exit(0);
			} else {
				ver.log.logProblemsExist();
				ver.log.close();
				System.exit(1);
			}
		} catch (Exception e){
			ver.log.logException(e);
			ver.log.close();
			System.exit(1);
		}
		dLog.prn(2,  "main(String[] args): Completed");
	}


	/**
	 * Verify the structure of the database,
	 * the result is collected in consistencyOkay
	 * 
	 * @throws SQLException
	 */
	private void verify() throws SQLException {
		// Each structure check ANDs its result into consistencyOkay. An SQLException from a table
		// lookup stops the remaining checks here and propagates to main, which then also skips the
		// relation checks, since it calls them after this method.
		dLog.prn(2,  "verify(): Started");
		verifyStructureActivityDefinition();
		verifyStructureActivityInstance();
		verifyStructureArchivedProcessDefinition();
		verifyStructureArchivedProcessInstance();
		verifyStructureArrowDefinition();
		verifyStructureArrowInstance();
		verifyStructureHistory();
		verifyStructureProcessDefinition();
		verifyStructureProcessInstance();
		verifyStructureTimerInstance();
		verifyStructureWorkItem();
		verifyStructureUdaValues();
		dLog.prn(2,  "verify(): Completed");

	}


	/**
	 * Connect to database
	 * @throws java.sql.SQLException
	 * @throws ClassNotFoundException
	 */
	private void connect() throws java.sql.SQLException, ClassNotFoundException{
		dLog.prn(2,  "connect(): Started");
		// load driver
		Class.forName(dbDriver);
		// Class.forName loads the driver class so it can register with DriverManager. getDriver
		// throws an SQLException when no registered driver accepts the URL, so a URL that does not
		// fit the driver fails here rather than in getConnection.
		DriverManager.getDriver(url);
		this.conn = DriverManager.getConnection(url,dbUser,dbPwd);
		dLog.prn(2,  "connect(): Completed");
	}

	/**
	 * Check for table, does nothing if the table is null and the argument is optional!
	 * 
	 * @param tableName name of the table
	 * @param columnNames list of columns of the table
	 * @param essential arguments shall be verified for a positive result, 
	 * if argument is false, the method will return a positive result even if the table does not exist
	 * @return true if the table can be accessed or the table does not exist, 
	 * otherwise, false
	 * @throws SQLException
	 */
	private boolean checkTablesForName(String tableName, String[] columnNames, boolean essential) throws SQLException{
		dLog.prn(2,  "checkTablesForName(): Started");
		// name of the table found in the metadata
		String name = null;
		// boolean identifier
		boolean isOkay = true;
		// set up log
		this.log.logTableCheck(tableName);

		// get tables in a result set
		ResultSet tableNames = this.metaData.getTables(null, "%", tableName, names);
		// get names of tables
		while (tableNames.next()){
			// getTables matches the name as a pattern in any schema and only for the type TABLE.
			// The last row returned wins, and name stays null when nothing matched.
			name = tableNames.getString(MDATA_TABLENAME);
		}
		// check for correctness
		if ((name == null) && essential){
			// A missing essential table fails the check. A missing optional table leaves isOkay
			// true. In either case the column checks below are skipped because name is null.
			isOkay = false;
			this.log.logTableNotFound(tableName);
			// log table information
			this.log.logDetails(null, tableName, "The table "+ tableName.toUpperCase() + "does not exist!");
		}
		if (name != null){
			//tablesFound are checked, check now how good the columns are
			isOkay &= this.checkColumnsForTable(tableName, columnNames);
		}
		// put the results in log
		if (isOkay){
			// no negative status
			this.log.logTableValuesOkay(tableName);
		} else {
			// negative status, were not ok with some values
			this.log.logTableValuesNotOkay();
		}

		// tableNames stays open until after the column checks, so it is open alongside their
		// result sets.
		tableNames.close();
		dLog.prn(2,  "checkTablesForName(): Completed");
		return isOkay;
	}

	/**
	 * Check for columns of a given table
	 * 
	 * @param tableName
	 * @param columnNames
	 * @return true if the columns satisfy the conditions, otherwise, return false
	 */
	private boolean checkColumnsForTable(String tableName, String[] columnNames) {
		dLog.prn(2,  "checkColumnsForTable(): Started");
		// flag for return value
		boolean isOkay = true;
		// string for an sql query
		String queryString = null;
		String queryStringForOutputRs = null;
		String problemMessage = "";
		// sql statement 
		PreparedStatement stmt = null;
		// result set for iterating later
		ResultSet rs = null;
		ResultSet rsForOutput = null;
		// for counting matches of NULLS
		int noMatches = 0;

		// check overall number of table entries
		try {
			// The total row count is only logged and does not affect the result; if it fails, the
			// failure is logged and the column checks still run.
			queryString = "SELECT COUNT(*) FROM " + tableName;
			Statement countStmt = this.conn.createStatement();
			rs = countStmt.executeQuery(queryString);
			while (rs.next()){
				this.log.logString("Table " + tableName + " contains " + rs.getInt(1) + " entries.");
			}
			// clean up
			rs.close();
			countStmt.close();
		} catch (SQLException e) {
			this.log.logException(e);
		}



		// look for columnNames and check
		for (int i = 0; i < columnNames.length; i++){
			// insert column names into report
			this.log.logColumnCheck(columnNames[i].toUpperCase());
			// set up query strings, these are structural identical
			queryString = "SELECT COUNT(*) FROM " + tableName.toUpperCase()
			+ " WHERE " + columnNames[i].toUpperCase() + " IS NULL";
			// Selects exactly the rows the count above counts; it runs only when that count is
			// non-zero, to list them in the report.
			queryStringForOutputRs = "SELECT * FROM " +tableName.toUpperCase()
			+ " WHERE " + columnNames[i].toUpperCase() + " IS NULL";
			// result set for meta data
			ResultSet colNamesInTable = null;
			String colNameInTable = null;
			problemMessage = "";
			// Reset per column so no result set from an earlier column is reused.
			rsForOutput = null;
			try {
				// check for column names
				colNamesInTable = this.metaData.getColumns(null, "%", tableName, columnNames[i].toUpperCase());
				while (colNamesInTable.next()){
					colNameInTable = colNamesInTable.getString(MDATA_COLUMNNAME);
				}
				// if not good, set logger
				if (colNameInTable == null){
					isOkay = false;
					// A missing column fails the table check without any NULL count being run for
					// it.
					this.log.logColumnNotFound(columnNames[i]);
					// log table information
					problemMessage = new StringBuffer().append("The column ")
					.append(columnNames[i].toUpperCase())
					.append(" is missing in table ")
					.append(tableName.toUpperCase()).toString();
					this.log.logDetails(null, tableName, problemMessage);
				} else {
					// if table column could be found, check entries

					stmt = this.conn.prepareStatement(queryString);
					// noMatches is reset to 0 after every column, so a count query that returns no
					// row leaves 0 rather than the previous column's count.
					rs = stmt.executeQuery();
					// iterate over result set
					while (rs.next()){
						// set counter to number of found entries
						// be aware that we have only one entry in usual fashion, namely the count
						noMatches = rs.getInt(1);
					}
					// make log
					if (noMatches != 0){
						// Example: a column with 3 NULLs in 10 rows logs 3 and lists those 3 rows.
						this.log.logNullValuesFound(columnNames[i], noMatches);
						// set status to not ok
						isOkay = false;
						// log table information
						problemMessage = new StringBuffer().append("Following entries of table ")
						.append(tableName)
						.append(" contain NULL values in column ")
						.append(columnNames[i].toUpperCase()).toString();
						// The offending rows are handed to logDetails before the result set is
						// closed.
						Statement outputStmt = this.conn.createStatement();
						try {
							rsForOutput =  outputStmt.executeQuery(queryStringForOutputRs);
							this.log.logDetails(rsForOutput, tableName, problemMessage);
							rsForOutput.close();
						} finally {
							outputStmt.close();
						}
					} else {
						// all entries are ok
						this.log.logColumnOkay(columnNames[i]);
					}
				}
				// clean up
				noMatches = 0;
				// rs and stmt are declared outside the loop, so for a missing column they still
				// refer to the previous column's objects. They are closed here and again in the
				// finally block; closing an already closed JDBC object has no effect.
				if (rs != null) {
					rs.close();
				}
				// no statement exists yet if the first checked column was missing
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				isOkay = false;
				this.log.logException(e);
			} finally {
				try {
					if (colNamesInTable != null) {
						colNamesInTable.close();
					}
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				} catch (SQLException e) {
					this.log.logException(e);
				}
			}
		}

		dLog.prn(2,  "checkColumnsForTable(): Completed");
		return isOkay;
	}

	/**
	 * check for table 'ACTIVITYDEFINITION'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureActivityDefinition() throws SQLException {
		dLog.prn(2,  "verifyStructureActivityDefinition(): Started");
		String[] columnNames = new String[] {"subProcessDefinitionId", "activityTypeId", "processDefinitionId"};
		// Each structure check ANDs into consistencyOkay, so a later success never clears an
		// earlier failure.
		consistencyOkay &= this.checkTablesForName(ActDef, columnNames, true);
		dLog.prn(2,  "verifyStructureActivityDefinition(): Completed");
	}

	/**
	 * check for table 'ACTIVITYINSTANCE'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureActivityInstance() throws SQLException {
		dLog.prn(2,  "verifyStructureActivityInstance(): Started");
		String[] columnNames = new String[] {"processInstanceId", "activityDefinitionId", "subProcessInstanceId"};
		consistencyOkay &= this.checkTablesForName(ActIns, columnNames, true);
		dLog.prn(2,  "verifyStructureActivityInstance(): Completed");
	}

	/**
	 * check for table 'ARCHIVEDPROCESSDEFINITION'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureArchivedProcessDefinition() throws SQLException {
		dLog.prn(2,  "verifyStructureArchivedProcessDefinition(): Started");
		String[] columnNames = new String[] {"label"};	
		consistencyOkay &= this.checkTablesForName(ArchDef, columnNames, true);
		dLog.prn(2,  "verifyStructureArchivedProcessDefinition(): Completed");
	}

	/**
	 * check for table 'ARCHIVEDPROCESSINSTANCE'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureArchivedProcessInstance() throws SQLException {
		dLog.prn(2,  "verifyStructureArchivedProcessInstance(): Started");
		String[] columnNames = new String[] {"label", "processDefinitionId"};	
		consistencyOkay &= this.checkTablesForName(ArchIns, columnNames, true);
		dLog.prn(2,  "verifyStructureArchivedProcessInstance(): Completed");
	}

	/**
	 * check for table 'ARROWDEFINITION'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureArrowDefinition() throws SQLException {
		dLog.prn(2,  "verifyStructureArrowDefinition(): Started");
		String[] columnNames = new String[] {"arrowTypeId", "processDefinitionId", 
				"srcActivityDefinitionId", "targetActivityDefinitionId"};	
		consistencyOkay &= this.checkTablesForName(ArrDef, columnNames, true);
		dLog.prn(2,  "verifyStructureArrowDefinition(): Completed");
	}

	/**
	 * check for table 'ARROWINSTANCE'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureArrowInstance() throws SQLException {
		dLog.prn(2,  "verifyStructureArrowInstance(): Started");
		String[] columnNames = new String[] {"processInstanceId", "srcActivityInstanceId", 
				"targetActivityInstanceId", "label"};	
		consistencyOkay &= this.checkTablesForName(ArrIns, columnNames, true);
		dLog.prn(2,  "verifyStructureArrowInstance(): Completed");
	}

	/**
	 * check for table 'HISTORY'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureHistory() throws SQLException {
		dLog.prn(2,  "verifyStructureHistory(): Started");
		// peculiarity with timestamp
		String columnName = "createdTime";
		ResultSet rs = null;
		String colNameInTable = null;
		try {
			// Only createdTime is looked up. If it is absent, timeStamp is checked instead without
			// looking it up first, so a table with neither column reports timeStamp as missing. If
			// the lookup itself throws, createdTime is kept.
			rs = this.metaData.getColumns(null, "%", His, columnName.toUpperCase());
			while (rs.next()){
				colNameInTable = rs.getString(MDATA_COLUMNNAME);
			}
			// fall back to the other timestamp column name
			if (colNameInTable == null){
				columnName = "timeStamp";
			}
		} catch (SQLException e) {
			this.log.logException(e);
		}

		// real method starts
		String[] columnNames = new String[] {"eventCode", "eventType", 
				columnName, "responsible", "isHandled", "producerType",
				"producerId", "consumerType", "consumerId", "processInstanceId"};
		consistencyOkay &= this.checkTablesForName(His, columnNames, true);
		dLog.prn(2,  "verifyStructureHistory(): Completed");
	}

	/**
	 * check for table 'PROCESSDEFINITION'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureProcessDefinition() throws SQLException {
		dLog.prn(2,  "verifyStructureProcessDefinition(): Started");
		String[] columnNames = new String[] {"processTypeId", "state", 
		"sequenceId"};
		consistencyOkay &= this.checkTablesForName(ProcDef.toUpperCase(), columnNames, true);
		dLog.prn(2,  "verifyStructureProcessDefinition(): Completed");
	}

	/**
	 * check for table 'PROCESSINSTANCE'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureProcessInstance() throws SQLException {
		dLog.prn(2,  "verifyStructureProcessInstance(): Started");
		String[] columnNames = new String[] {"priority", "createdTime"};
		consistencyOkay &= this.checkTablesForName(ProcIns, columnNames, true);
		dLog.prn(2,  "verifyStructureProcessInstance(): Completed");
	}

	/**
	 * check for table 'TIMERINSTANCE'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureTimerInstance() throws SQLException {
		dLog.prn(2,  "verifyStructureTimerInstance(): Started");
		String[] columnNames = new String[] {"realTimeInMillis", 
				"deltaTimeInMillis", "eventType", "eventCode", 
				"responsible", "producerId", "consumerId", 
				"processInstanceId"};
		consistencyOkay &= this.checkTablesForName(TimerIns, columnNames, true);
		dLog.prn(2,  "verifyStructureTimerInstance(): Completed");
	}

	/**
	 * check for table 'WORKITEM'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureWorkItem() throws SQLException {
		dLog.prn(2,  "verifyStructureWorkItem(): Started");
		String[] columnNames = new String[] {"createdTime", "priority", 
				"label", "processInstanceId"};
		consistencyOkay &= this.checkTablesForName(WorkItem, columnNames, true);
		dLog.prn(2,  "verifyStructureWorkItem(): Completed");
	}	

	/**
	 * check for table 'UDAVALUES'
	 * 
	 * @throws SQLException
	 */
	private void verifyStructureUdaValues() throws SQLException {
		dLog.prn(2,  "verifyStructureUdaValues(): Started");
		String[] columnNames = new String[] {"udaType"};
		// false makes UDAVALUES optional: a missing table passes here, and the later relation
		// check on it logs the failed query and, with a count of 0, also passes.
		consistencyOkay &= this.checkTablesForName(UdaVal, columnNames, false);
		dLog.prn(2,  "verifyStructureUdaValues(): Completed");
	}


	/**
	 * Set up query and check for foreign keys
	 * 
	 */
	private void verifyDataIntegrity() {
		// Relation checks never throw: each failing query is logged and the next check runs. The
		// checks are independent of one another, so the order below only sets the order of the
		// report.
		dLog.prn(2,  "verifyDataIntegrity(): Started");
		this.log.logIntegrityCheckBegin();

		this.integrityActivityDataSetDefinition();
		// activity definition constraint
		this.integrityActivityDefinitionForType();
		// activity definition for PROCESSDEFINITION
		this.integrityActivityDefinitionForProcDef();
		// activity instance
		this.integrityActivityInstance();
		// activity timer definition
		this.integrityActivityTimerDefinition();
		// arrow definition
		this.integrityArrowDefinitionForType();
		// arrow definition for PROCESSDEFINITION
		this.integrityArrowDefinitionForProcessDefinition();
		// arrow instance
		this.integrityArrowInstance();
		// DataSetDefinitionValues
		this.integrityDataSetDefinitionValues();
		// History
		this.integrityHistory();
		// JspiHandle
		this.integrityJspiHandle();
		// ProcDefAccess
		this.integrityProcDefAccess();
		// ProcessDataSet
		this.integrityProcessDataSet();
		// ProcessDataSetDefinition
		this.integrityProcessDataSetDefinition();
		// ProcessDefinition
		this.integrityProcessDefinition();
		// ProcessInstance
		this.integrityProcessInstance();
		// ProcessInstanceOwner
		this.integrityProcessInstanceOwner();
		// ProcessTimerDefinition
		this.integrityProcessTimerDefinition();
		// ProcInsAcc
		this.integrityProcessInstanceAccess();
		// Responses
		this.integrityResponses();
		// Thresholds
		this.integrityThreshold();
		// TimerInstance
		this.integrityTimerInstance();
		// TriggerDefinition
		this.integrityTriggerDefinition();
		// UDAValues
		this.integrityUdaValues();
		// WorkItem
		this.integrityWorkItem();

		// workitem for activityinstance
		this.integrityWorkItemForActivityInstance();
		dLog.prn(2,  "verifyDataIntegrity(): Completed");
	}	


	/**
	 * Check for matching entries in original table and target table and
	 * log accordingly
	 * 
	 * @param originTable table to be checked
	 * @param originColumn column to be checked
	 * @param targetTable table to match the entries of column with 
	 * @param targetColumn column entries to be compared with entries of originColumn
	 * @return true if all entries had matches, otherwise, return false
	 */
	private boolean verifyRelations(String originTable, String originColumn,
			String targetTable, String targetColumn) {
		dLog.prn(2,  "verifyRelations(): Started");
		// sql statement 
		Statement stmt = null;
		// result set for iterating later
		ResultSet rs = null;
		// for counting entries without a matching partner
		int noEntriesWithoutPartner = 0;
		// string for an sql query
		String query = "SELECT COUNT(*) FROM " + originTable.toUpperCase() 
		+ " WHERE " +  originColumn.toUpperCase() 
		+ " NOT IN ( SELECT " + targetColumn.toUpperCase() 
		+ " FROM " + targetTable.toUpperCase()
		+ ")";

		// Uses the same predicate as the count query, so the detail report lists exactly the
		// counted orphans.
		String queryForOutput = "SELECT * FROM " + originTable.toUpperCase()
		+ " WHERE " +  originColumn.toUpperCase() 
		+ " NOT IN ( SELECT " + targetColumn.toUpperCase() 
		+ " FROM " + targetTable.toUpperCase()
		+ ")";

		// initialize and execute query, so better catch this
		try {
			stmt = this.conn.createStatement();
			// Under standard SQL NOT IN rules, origin rows whose column is NULL are never counted,
			// and if the target column holds any NULL the count is 0 for every row. Example:
			// origin values 1, 2, 2, 9 against target values 1, 2 give a count of 1, the row
			// holding 9.
			rs = stmt.executeQuery(query);
			// iterate over result set
			while (rs.next()){
				// set counter to number of found entries
				// be aware that we have only one entry in usual fashion, namely the count
				noEntriesWithoutPartner = rs.getInt(1);
			}
			// clean up
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			this.log.logException(e);
		}
		// check for entries without partners
		if (noEntriesWithoutPartner != 0){
			this.log.logOrphanEntriesExist(noEntriesWithoutPartner, originTable,
					originColumn, targetTable, targetColumn);
			// log table information

			String problemMessage = null;
			try {
				problemMessage = new StringBuffer().append("The following entries in table ")
				.append(originTable.toUpperCase()).append(" column ")
				.append(originColumn.toUpperCase()).append(" have no matching entries in table ")
				.append(targetTable.toUpperCase()).append(" column ")
				.append(targetColumn.toUpperCase()).toString();
				// The detail rows are read through a separate statement. The method returns false
				// once the count is non-zero, even if this listing fails.
				Statement outputStmt = this.conn.createStatement();
				try {
					this.log.logDetails(outputStmt.executeQuery(queryForOutput), originTable, problemMessage);
				} finally {
					outputStmt.close();
				}
			} catch (SQLException e) {
			 this.log.logException(e);
			}
			dLog.prn(2,  "verifyRelations(): Completed");
			// result is: not okay
			return false;
		}
		// when all entries have partners we get here
		this.log.logOrphanEntriesDoNotExist();
		dLog.prn(2,  "verifyRelations(): Completed");
		// result is: okay
		return true;
	}

	/**
	 * <table>, <column> combination for later reference:
	 * ACTIVITYDEFINITION	activityTypeId		ACTIVITYTYPE	activityTypeId
	 */
	private void integrityActivityDefinitionForType(){
		dLog.prn(2,  "integrityActivityDefinitionForType(): Started");
		String column = "activityTypeId";
		this.log.logForeignKeyCheckStartsForTable(ActDef, column);

		this.consistencyOkay &= this.verifyRelations(ActDef, column, 
				ActType, column);
		dLog.prn(2,  "integrityActivityDefinitionForType(): Completed");
	}

	/**
	 * <table>, <column> combination for later reference:
	 * ACTIVITYDEFINITION	processDefinitionId	PROCESSDEFINITION	processDefinitionId
	 */
	private void integrityActivityDefinitionForProcDef(){
		dLog.prn(2,  "integrityActivityDefinitionForProcDef(): Started");
		String column = "processDefinitionId";
		this.log.logForeignKeyCheckStartsForTable(ActDef, column);

		this.consistencyOkay &= this.verifyRelations(ActDef, column, 
				ProcDef, column);
		dLog.prn(2,  "integrityActivityDefinitionForProcDef(): Completed");
	}

	/**
	 * <table>, <column> combination for later reference:
	 * ACTIVITYINSTANCE	processInstanceId	PROCESSINSTANCE	processInstanceId
	 */
	private void integrityActivityInstance(){
		dLog.prn(2,  "integrityActivityInstance(): Started");
		String column = "processInstanceId";
		this.log.logForeignKeyCheckStartsForTable(ActIns, column);

		this.consistencyOkay &= this.verifyRelations(ActIns, column, 
				ProcIns, column);
		dLog.prn(2,  "integrityActivityInstance(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * ACTIVITYTIMERDEFINITION	activityDefinitionId	ACTIVITYDEFINITION	activityDefinitionId
	 */
	private void integrityActivityTimerDefinition(){
		dLog.prn(2,  "integrityActivityTimerDefinition(): Started");
		String column = "activityDefinitionId";
		this.log.logForeignKeyCheckStartsForTable(ActTimerDef, column);

		this.consistencyOkay &= this.verifyRelations(ActTimerDef, column, 
				ActDef, column);
		dLog.prn(2,  "integrityActivityTimerDefinition(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * ARROWDEFINITION	arrowTypeId	ARROWTYPE	arrowTypeId
	 */
	private void integrityArrowDefinitionForType(){
		dLog.prn(2,  "integrityArrowDefinitionForType(): Started");
		String column = "arrowTypeId";
		this.log.logForeignKeyCheckStartsForTable(ArrDef, column);
		this.consistencyOkay &= this.verifyRelations(ArrDef, column, ArrType, column);
		dLog.prn(2,  "integrityArrowDefinitionForType(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * ARROWDEFINITION	processDefinitionId	PROCESSDEFINITION	processDefinitionId
	 */
	private void integrityArrowDefinitionForProcessDefinition(){
		dLog.prn(2,  "integrityArrowDefinitionForProcessDefinition(): Started");
		String column = "processDefinitionId";
		this.log.logForeignKeyCheckStartsForTable(ArrDef, column);

		this.consistencyOkay &= this.verifyRelations(ArrDef, column, 
				ProcDef, column);
		dLog.prn(2,  "integrityArrowDefinitionForProcessDefinition(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * ARROWINSTANCE	processInstanceId	PROCESSINSTANCE	processInstanceId
	 */
	private void integrityArrowInstance(){
		dLog.prn(2,  "integrityArrowInstance(): Started");
		String column = "processInstanceId";
		this.log.logForeignKeyCheckStartsForTable(ArrIns, column);
		this.consistencyOkay &= this.verifyRelations(ArrIns, column, 
				ProcIns, column);
		dLog.prn(2,  "integrityArrowInstance(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * DATASETDEFINITIONVALUES	processDefinitionId	PROCESSDEFINITION	processDefinitionId
	 */
	private void integrityDataSetDefinitionValues(){
		dLog.prn(2,  "integrityDataSetDefinitionValues(): Started");
		String column = "processDefinitionId";
		this.log.logForeignKeyCheckStartsForTable(DataSetDefVal, column);

		this.consistencyOkay &= this.verifyRelations(DataSetDefVal, column,
				ProcDef, column);
		dLog.prn(2,  "integrityDataSetDefinitionValues(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * HISTORY	processInstanceId	PROCESSINSTANCE	processInstanceId
	 */
	private void integrityHistory(){
		dLog.prn(2,  "integrityHistory(): Started");
		String column = "processInstanceId";
		this.log.logForeignKeyCheckStartsForTable(His, column);

		this.consistencyOkay &= this.verifyRelations(His, column, 
				ProcIns, column);
		dLog.prn(2,  "integrityHistory(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * JSPIHANDLE	id	PROCESSINSTANCE	processInstanceId
	 */
	private void integrityJspiHandle(){
		dLog.prn(2,  "integrityJspiHandle(): Started");
		String column1 = "id";
		String column2 = "processInstanceId";
		this.log.logForeignKeyCheckStartsForTable(JspiHandle, column1);

		// The id column of JSPIHANDLE is compared with processInstanceId of PROCESSINSTANCE; the
		// report names only the origin column.
		this.consistencyOkay &= this.verifyRelations(JspiHandle, column1,
				ProcIns, column2);
		dLog.prn(2,  "integrityJspiHandle(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * PROCDEFACCESS	id	PROCESSDEFINITION	processDefinitionId
	 */
	private void integrityProcDefAccess(){
		dLog.prn(2,  "integrityProcDefAccess(): Started");
		String column1 = "id";
		String column2 = "processDefinitionId";
		this.log.logForeignKeyCheckStartsForTable(ProcDefAcc, column1);

		// The id column of PROCDEFACCESS is compared with processDefinitionId of
		// PROCESSDEFINITION; the report names only the origin column.
		this.consistencyOkay &= this.verifyRelations(ProcDefAcc, column1, 
				ProcDef, column2);
		dLog.prn(2,  "integrityProcDefAccess(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * PROCESSDATASET	processInstanceId	PROCESSINSTANCE	processInstanceId
	 */
	private void integrityProcessDataSet(){
		dLog.prn(2,  "integrityProcessDataSet(): Started");
		String column = "processInstanceId";
		this.log.logForeignKeyCheckStartsForTable(ProcDataSet, column);
		this.consistencyOkay &= this.verifyRelations(ProcDataSet, column, ProcIns, column);
		dLog.prn(2,  "integrityProcessDataSet(): Completed");
	}	

	/**
	 * pk <table>, <column> combination for later reference:
	 * PROCESSDATASETDEFINITION	processDefinitionId	PROCESSDEFINITION	processDefinitionId
	 */
	private void integrityProcessDataSetDefinition(){
		dLog.prn(2,  "integrityProcessDataSetDefinition(): Started");
		String column = "processDefinitionId";
		this.log.logForeignKeyCheckStartsForTable(ProcDataSetDef, column);
		this.consistencyOkay &= this.verifyRelations(ProcDataSetDef, column, 
				ProcDef, column);
		dLog.prn(2,  "integrityProcessDataSetDefinition(): Completed");
	}	

	/**
	 * pk <table>, <column> combination for later reference:
	 * PROCESSDEFINITION	processTypeId	PROCESSTYPE	processTypeId
	 */
	private void integrityProcessDefinition(){
		dLog.prn(2,  "integrityProcessDefinition(): Started");
		String column = "processTypeId";
		this.log.logForeignKeyCheckStartsForTable(ProcDef, column);
		this.consistencyOkay &= this.verifyRelations(ProcDef, column, 
				ProcType, column);
		dLog.prn(2,  "integrityProcessDefinition(): Completed");
	}	

	/**
	 * pk <table>, <column> combination for later reference:
	 * PROCESSINSTANCE	processDefinitionId	PROCESSDEFINITION	processDefinitionId
	 */
	private void integrityProcessInstance(){
		dLog.prn(2,  "integrityProcessInstance(): Started");
		String column = "processDefinitionId";
		this.log.logForeignKeyCheckStartsForTable(ProcIns, column);
		this.consistencyOkay &= this.verifyRelations(ProcIns, column, 
				ProcDef, column);
		dLog.prn(2,  "integrityProcessInstance(): Completed");
	}	

	/**
	 * pk <table>, <column> combination for later reference:
	 * PROCESSINSTANCEOWNER	processInstanceId	PROCESSINSTANCE	processInstanceId
	 */
	private void integrityProcessInstanceOwner(){
		dLog.prn(2,  "integrityProcessInstanceOwner(): Started");
		String column = "processInstanceId";
		this.log.logForeignKeyCheckStartsForTable(ProcInsOwner, column);
		this.consistencyOkay &= this.verifyRelations(ProcInsOwner, column, 
				ProcIns, column);
		dLog.prn(2,  "integrityProcessInstanceOwner(): Completed");
	}	

	/**
	 * pk <table>, <column> combination for later reference:
	 * PROCESSTIMERDEFINITION	processDefinitionId	PROCESSDEFINITION	processDefinitionId
	 */
	private void integrityProcessTimerDefinition(){
		dLog.prn(2,  "integrityProcessTimerDefinition(): Started");
		String column = "processDefinitionId";
		this.log.logForeignKeyCheckStartsForTable(ProcTimerDef, column);
		this.consistencyOkay &= this.verifyRelations(ProcTimerDef, column, 
				ProcDef, column);
		dLog.prn(2,  "integrityProcessTimerDefinition(): Completed");
	}	

	/**
	 * pk <table>, <column> combination for later reference:
	 * PROCINSTACCESS	id	PROCESSINSTANCE	processInstanceId
	 */
	private void integrityProcessInstanceAccess(){
		dLog.prn(2,  "integrityProcessInstanceAccess(): Started");
		String column1 = "id";
		String column2 = "processInstanceId";
		this.log.logForeignKeyCheckStartsForTable(ProcInsAcc, column1);

		// The id column of PROCINSTACCESS is compared with processInstanceId of PROCESSINSTANCE;
		// the report names only the origin column.
		this.consistencyOkay &= this.verifyRelations(ProcInsAcc, column1, 
				ProcIns, column2);
		dLog.prn(2,  "integrityProcessInstanceAccess(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * TIMERINSTANCE	processInstanceId	PROCESSINSTANCE	processInstanceId
	 */
	private void integrityTimerInstance(){
		dLog.prn(2,  "integrityTimerInstance(): Started");
		String column = "processInstanceId";
		this.log.logForeignKeyCheckStartsForTable(TimerIns, column);
		this.consistencyOkay &= this.verifyRelations(TimerIns, column, 
				ProcIns, column);
		dLog.prn(2,  "integrityTimerInstance(): Completed");
	}	

	/**
	 * pk <table>, <column> combination for later reference:
	 * TRIGGERDEFINITION	processDefinitionId	PROCESSDEFINITION	processDefinitionId
	 */
	private void integrityTriggerDefinition(){
		dLog.prn(2,  "integrityTriggerDefinition(): Started");
		String column = "processDefinitionId";
		this.log.logForeignKeyCheckStartsForTable(TrigDef, column);
		this.consistencyOkay &= this.verifyRelations(TrigDef, column, 
				ProcDef, column);
		dLog.prn(2,  "integrityTriggerDefinition(): Completed");
	}	

	/**
	 * pk <table>, <column> combination for later reference:
	 * UDAVALUES	processInstanceId	PROCESSINSTANCE	processInstanceId
	 */
	private void integrityUdaValues(){
		dLog.prn(2,  "integrityUdaValues(): Started");
		String column = "processInstanceId";
		this.log.logForeignKeyCheckStartsForTable(UdaVal, column);
		this.consistencyOkay &= this.verifyRelations(UdaVal, column, 
				ProcIns, column);
		dLog.prn(2,  "integrityUdaValues(): Completed");
	}	

	/**
	 * pk <table>, <column> combination for later reference:
	 * WORKITEM	processInstanceId	PROCESSINSTANCE	processInstanceId
	 */
	private void integrityWorkItem(){
		dLog.prn(2,  "integrityWorkItem(): Started");
		String column = "processInstanceId";
		this.log.logForeignKeyCheckStartsForTable(WorkItem, column);
		this.consistencyOkay &= this.verifyRelations(WorkItem, column, 
				ProcIns, column);
		dLog.prn(2,  "integrityWorkItem(): Completed");
	}	

	/**
	 * pk <table>, <column> combination for later reference:
	 * RESPONSES	thresholdId	THRESHOLDS	thresholdId
	 */
	private void integrityResponses(){
		dLog.prn(2,  "integrityResponses(): Started");
		String column = "thresholdId";
		this.log.logForeignKeyCheckStartsForTable(Resp, column);
		this.consistencyOkay &= this.verifyRelations(Resp, column, Thresh, column);
		dLog.prn(2,  "integrityResponses(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * THRESHOLDS	kpiId	KEYPERFINDICATORS	kpiId
	 */
	private void integrityThreshold(){
		dLog.prn(2,  "integrityThreshold(): Started");
		String column = "kpiId";
		this.log.logForeignKeyCheckStartsForTable(Thresh, column);
		this.consistencyOkay &= this.verifyRelations(Thresh, column, 
				KeyPerfInd, column);
		dLog.prn(2,  "integrityThreshold(): Completed");
	}

	/**
	 * pk <table>, <column> combination for later reference:
	 * ACTIVITYDATASETDEFINITION	activityDefinitionId	ACTIVITYDEFINITION	activityDefinitionId
	 */
	private void integrityActivityDataSetDefinition(){
		dLog.prn(2,  "integrityActivityDataSetDefinition(): Started");
		String column = "activityDefinitionId";
		this.log.logForeignKeyCheckStartsForTable(ActDataSetDef, column);
		this.consistencyOkay &= this.verifyRelations(ActDataSetDef, column, 
				ActDef, column);
		dLog.prn(2,  "integrityActivityDataSetDefinition(): Completed");
	}

	/**
	 * workitem for activityinstance
	 * 
	 * pk <table>, <column> combination for later reference:
	 * WORKITEM	activityInstanceId		ACTIVITYINSTANCE	activityInstanceId
	 */
	private void integrityWorkItemForActivityInstance(){
		dLog.prn(2,  "integrityWorkItemForActivityInstance(): Started");
		String column = "activityInstanceId";
		// WORKITEM is checked a second time here, against ACTIVITYINSTANCE, and this check runs
		// last.
		this.log.logForeignKeyCheckStartsForTable(WorkItem, column);
		this.consistencyOkay &= this.verifyRelations(WorkItem, column, 
				ActIns, column);
		dLog.prn(2,  "integrityWorkItemForActivityInstance(): Completed");
	}

}
