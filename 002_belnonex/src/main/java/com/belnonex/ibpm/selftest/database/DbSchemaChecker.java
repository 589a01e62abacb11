package com.belnonex.ibpm.selftest.database;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.impl.upgrade.DbActionHandler;
import com.belnonex.iflow.dbadapter.impl.upgrade.ForeignKey;
import com.belnonex.iflow.dbadapter.impl.upgrade.Index;
import com.belnonex.iflow.dbadapter.impl.upgrade.Initializer;
import com.belnonex.iflow.dbadapter.impl.upgrade.Table;
import com.belnonex.iflow.dbadapter.impl.upgrade.ViewCreator;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.model.util.ModelException;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * DbSchemaChecker - This class is self test class which checks the database schema
 * for tables, foreign keys, indexes, views and procedures.
 * This class can also be debugged by executing main function
 */
public class DbSchemaChecker {
	/* DEBUG VARIABLES*/
	private static DebugLog dLog = new DebugLog("DbSchemaChecker");

	/**
	 * Main function implemented for debugging
	 * @param arg optional: the config directory of a server (as for ServerBootstrap), whose
	 *            settings are loaded first; the findings go to that server's log at DebugLevel 2
	 */
	public static void main(String arg[]) throws Exception {
		dLog.prn(2,"main: Started");
		if (arg.length > 0) {
			SystemEnvironment.initializeSettings(arg[0]);
		}

		getSelfTestStatus();

		dLog.prn(2,"main(): Completed");
	}


	/**
	 * Runs the whole self test and returns the collected ModelExceptions. An empty vector means no
	 * problem was recorded. Any exception thrown during setup or checking is wrapped as
	 * ModelException 30026 and added, so callers get a vector, not an exception.
	 */
	public static Vector getSelfTestStatus() {
		dLog.prn(2,"getSelfTestStatus(): Started");
		Vector exceptionsList = new Vector();
		Connection conn = null;
		DbServiceImpl dbService = null ; 
		DbSchemaChecker schemaChecker = new DbSchemaChecker();
		try {
			
			// Only server types starting with "EE" take a pooled connection from the DB service.
			// Otherwise conn stays null and initialize opens its own from upgrade.properties.
			if (BaseSystemEnvironment.vServerType != null &&
					BaseSystemEnvironment.vServerType.startsWith("EE")){
				//connection pool from j2ee pool
				dbService = (DbServiceImpl)LookupService.getDbService();
				conn = dbService.getConnection();
			}
			schemaChecker.initialize(conn);

			// This replaces the initial vector with the list owned by the checker's env, so later
			// additions go into that same list.
			exceptionsList = schemaChecker.checkDbSchema();

			printExceptions(exceptionsList);
		} catch(Exception e) {
			ModelException me = new ModelException(30026,e); 
			exceptionsList.add(me);
			dLog.prnEx(me,"getSelfTestStatus(): ");
		} finally {
			// Release mirrors acquisition: a pooled connection goes back through the service.
			// Errors from closing are only logged, so they never replace the returned list.
			if (BaseSystemEnvironment.vServerType != null
					&& BaseSystemEnvironment.vServerType.startsWith("EE") && dbService != null) {
				LookupService.releaseConnectionLogErrors(dbService);
			} else {
				try {
					if (conn == null) {
						conn = schemaChecker.ownConnection;
					}
					conn.close();
				}catch(Exception e){
					dLog.prnEx(e,"getSelfTestStatus(): ");
				} 
			}
			
		}

		// Logs true when no problem was recorded.
		dLog.prn(2,"getSelfTestStatus() " + exceptionsList.isEmpty() + " : Completed ");
		return exceptionsList;
	}


	/* Environment Variables */
	private SchemaCheckEnv env = null;

	/* Desired schema objects */
	private Table[]         desiredTables      = null;
	private ForeignKey[]    desiredForeignKeys = null;
	private Index[]         desiredIndexes     = null;
	private String[]        desiredViews       = null;
	private String[]        desiredProcedures  = null;

	/* Checker */
	private DbSchemaCheckHandler checkHandler = null;

	/* Connection opened by initialize itself */
	private Connection ownConnection = null;


	/**
	 * Function: initialize
	 * Purpose:  To initialize connection,environment variables,initializer.
	 *           And also initialize checkHandler depending on operational databases.
	 */
	public void initialize(Connection conn) throws Exception {
		dLog.prn(2,"initialize() : Started");
		String url = "";
		Properties ibpmProperties = null;

		String serverRootDir = BaseSystemEnvironment.vServerRoot;
		// Normalizes separators and adds a trailing slash so "bin/upgrade.properties" can be
		// appended, e.g. "C:\ibpm" becomes "C:/ibpm/".
		serverRootDir = serverRootDir.replace('\\', '/');
		if (!serverRootDir.endsWith("/")) {
			serverRootDir += "/";
		}

		//No pooled connection given: open one from upgrade.properties
		if (conn == null) {
			String driver = null;
			String fullIbpmPath = serverRootDir + "bin/upgrade.properties";
			//Check properties file exists
			File propFile = new File(fullIbpmPath);
			if(!propFile.exists()){
				//If upgrade file not exist raise the exception
				throw new ModelException(30028);
			}
			//Create object properties & load from upgrade.properties file
			ibpmProperties = new Properties();
			FileInputStream propStream = new FileInputStream(fullIbpmPath);
			try {
				ibpmProperties.load(propStream);
			} finally {
				propStream.close();
			}
			// The file supplies only the driver class and URL. The login name and password come
			// from BaseSystemEnvironment.
			driver = ibpmProperties.getProperty("DBADriver");		
			url = ibpmProperties.getProperty("DBADriverUrl");
			dLog.prn(2,"DBADriver = " + driver);
			dLog.prn(2,"DBADriverUrl = " + url);
			//Load the JDBC driver class
			Class.forName(driver);
			// getDriver throws SQLException when no registered driver accepts the URL, so a bad
			// URL fails before any login attempt.
			DriverManager.getDriver(url);
			conn = ownConnection = DriverManager.getConnection(url, BaseSystemEnvironment.vDBALoginName, BaseSystemEnvironment.vDBALoginPassword);
		}


		//Meta Data
		DatabaseMetaData dmd = conn.getMetaData();

		//Env
		String usedDbSystem = getUsedDbSystem(dmd.getDatabaseProductName());
		// The env gets a fresh empty Vector. Every handler records its findings there, and
		// checkDbSchema returns it. The raw vServerRoot is stored, not the normalized path.
		env = new SchemaCheckEnv(usedDbSystem, BaseSystemEnvironment.vServerRoot, dmd.getUserName(),new Vector());

		// Only ORACLE, MSSQL, DB2 and H2 get a handler. HIRDB and SYBASE are recognized by
		// getUsedDbSystem but reach the else branch.
		if(usedDbSystem.equalsIgnoreCase("ORACLE")) {
			checkHandler = new ORACLESchemaCheckHandler(conn, env);
		} else if(usedDbSystem.equalsIgnoreCase("MSSQL")) {
			checkHandler = new MSSQLSchemaCheckHandler(conn, env);
		} else if(usedDbSystem.equalsIgnoreCase("DB2")) {
			checkHandler = new DB2SchemaCheckHandler(conn, env);
		} else if(usedDbSystem.equalsIgnoreCase("H2")) {
			checkHandler = new H2SchemaCheckHandler(conn, env);
		}  else {
			env.getExceptions().add(new ModelException(30027));
			return;
		}

		//Table initializer
		Initializer init = new Initializer(null,"upgrade_100_101/");

		checkHandler.initialize();

		desiredTables = init.getDesiredTables();
		desiredForeignKeys = init.getDesiredForeignKeys();
		desiredIndexes = init.getDesiredIndexes();
		desiredViews =ViewCreator.getAllViews();
		desiredProcedures = DbActionHandler.getAllProcedures();
		dLog.prn(2,"initialize() : Completed");
	}


	/**
	 * Function: checkDbSchema
	 * Purpose:  To check tables, foreign keys, indexes, views, procedures, database version,
	 *           unicode support and row locking
	 * @return the exceptions collected during the check
	 */

	public Vector checkDbSchema() {

		dLog.prn(2,"checkDbSchema() : Started");

		//Without a check handler there is nothing to check
		if(checkHandler == null) {
			dLog.prn(2,"checkDbSchema() : Completed");
			return getEnv() != null ? getEnv().getExceptions() : new Vector();
		}

		//Tables
		checkHandler.doesHaveRequiredTables(desiredTables);

		//ForeignKey
		checkHandler.doesHaveRequiredFKeys(desiredForeignKeys);

		//Indexes
		checkHandler.doesHaveRequiredIndexes(desiredIndexes);

		//View
		checkHandler.doesHaveRequiredViews(desiredViews);

		//Procedure
		checkHandler.doesHaveRequiredProcedures(desiredProcedures);

		/* check server <-> db version */
		checkHandler.doesServerVersionMatchDBVersion();

		/* check unicode support */
		checkHandler.doesSupportUnicode();

		/* check does support row locking */
		checkHandler.doesSupportRowLocking();

		dLog.prn(2,"checkDbSchema() : Completed");


		// This is the same Vector instance that was handed to SchemaCheckEnv in initialize.
		return getEnv().getExceptions(); 

	}

	public SchemaCheckEnv getEnv() {
		return env;
	}

	/**
	 * Function: getUsedDbSystem
	 * Purpose: To return specific Database product name.  
	 * @param productName
	 * @return dbIndicatorParam
	 * @throws Exception
	 */
	public String getUsedDbSystem(String productName) throws Exception {
		// Maps the JDBC product name to a short code by case-insensitive substring match, and the
		// first match wins. For example "Microsoft SQL Server" gives "MSSQL". An unrecognized name
		// returns "".
		dLog.prn(2,"getUsedDbSystem(" + productName + ") : Started");

		if(productName == null || productName.length() == 0) {
			if(checkHandler != null) {
				checkHandler.addToExceptionList(new ModelException(30027));
			}
			return "";
		}

		String dbIndicatorParam = "";

		productName = productName.toUpperCase();

		if(productName.indexOf("ORACLE") != -1) {
			dbIndicatorParam = "ORACLE";
		} else if(productName.indexOf("DB2") != -1) {
			dbIndicatorParam = "DB2";
		} else if(productName.indexOf("MICROSOFT") != -1) {
			dbIndicatorParam = "MSSQL";
		} else if(productName.indexOf("HITACHI") != -1) {
			dbIndicatorParam = "HIRDB";
		} else if(productName.indexOf("SYBASE") != -1) {
			dbIndicatorParam = "SYBASE";
		} else if(productName.indexOf("H2") != -1) {
			dbIndicatorParam = "H2";
		} else if(checkHandler != null) {
			checkHandler.addToExceptionList(new ModelException(30027));
		}

		dLog.prn(2,"getUsedDbSystem() : Completed");
		return dbIndicatorParam;
	}

	/**
	 * Only ModelException entries are logged; other objects in the vector are skipped.
	 */
	private static void printExceptions(Vector vect) {
		Enumeration en = vect.elements();

		while(en.hasMoreElements()) {
			Object obj = en.nextElement();
			if(obj instanceof ModelException) {
				dLog.prn(2,((ModelException)obj).toString());
			}
		}
	}

	/**
	 * Non-static inner class, so it needs an enclosing DbSchemaChecker instance. The references
	 * are final, but the exception list is shared and mutable, and handlers append to it.
	 */
	public class SchemaCheckEnv{
		//Debug
	private DebugLog dLog = new DebugLog("SchemaCheckEnv");

	private final String usedDbSystem;
	private final String ibpmPath; 
	private final String dbUser;

	private final Vector exceptionsList;

	public SchemaCheckEnv(String usedDbSystem, String ibpmPath, String dbUser, Vector exceptionsList) {
		dLog.prn(2,"SchemaCheckEnv(" + usedDbSystem + ", " + ibpmPath + ", " + dbUser + ", exceptionsList) : Inside Constructor");

		this.usedDbSystem = usedDbSystem;
		this.ibpmPath = ibpmPath;
		this.dbUser = dbUser;
		this.exceptionsList = exceptionsList;
	}

	public String getUsedDbSystem() {
		return usedDbSystem;
	}

	public String getIbpmPath() {
		return ibpmPath;
	}

	public String getDbUser() {
		return dbUser;
	}

	public Vector getExceptions() {
		return exceptionsList;
	}
}
}
