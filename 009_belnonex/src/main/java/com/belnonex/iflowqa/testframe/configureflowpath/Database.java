/*
 * Sets up and checks test database content for a flow-path test run, using connection details from
 * the static fields of ConfigureFlowPathUtility. getConnection opens a JDBC connection. verifyDB
 * compares a row of the version table with the Build property. configureDBFlowPathTests creates
 * and fills TestTable and then FPTestTable through createTestTable, insertValues and
 * insertValuesInFTPTestTable. When a create fails because the table exists, the table is dropped
 * and configureDBFlowPathTests calls itself again, so a successful pass ends with both tables
 * freshly built.
 */
package com.belnonex.iflowqa.testframe.configureflowpath;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class Database   {
	/**
	 * Windows codes run 0 to 3 and the Solaris codes reuse 1 to 3. So WINSQLSERVER2000 equals
	 * SOLSQLSERVER2000, WINORACLE9ILATER equals SOLORACLE9ILATER and WINSYBASE equals SOLIBMDB2,
	 * and a comparison against one also matches the other.
	 */
	public static final int WINSQLSERVER2005 = 0;
	public static final int WINSQLSERVER2000 = 1;
	public static final int WINORACLE9ILATER = 2;
	
	public static final int WINSYBASE = 3; 

	public static final int SOLSQLSERVER2000 = 1;
	public static final int SOLORACLE9ILATER = 2;
	public static final int SOLIBMDB2 = 3;
	public static final int SOLSYBASE = 4;
    
      /**
       * These codes are matched as substrings of SQLException.getMessage() with indexOf, so the
       * driver's message text must contain them for the exists handling to run.
       */
      public static final String MSSQL_TABLE_EXISTS_CODE = "Msg 2714";
      public static final String ORA_TABLE_EXISTS_CODE = "ORA-00955";
      public static final String ORA_SEQUENCE_EXISTS_CODE = "ORA-00922";
      static final String SYBASEDRIVERS =       
      "";
      
      static char cmdSeparator = '/';

	/**
	 * Reads the first row of the version table and requires its second column, trimmed, to equal
	 * the Build property ignoring case. For example, a stored " b12 " matches Build "B12". An
	 * empty table or a mismatch throws Exception("Invalid database..."). Otherwise the result is
	 * "Successful".
	 */
	public static String verifyDB(Properties prop, int dbType) throws Exception
	{ 
		Connection conn = null;
		
		String databaseLogin = ConfigureFlowPathUtility.dbUserName;
		String databasePassword = ConfigureFlowPathUtility.dbPassword;
		System.getProperty("os.name");
		
		String databaseSID = ConfigureFlowPathUtility.dbName;
		String databasePort = ConfigureFlowPathUtility.dbPort;
		String databaseHost = ConfigureFlowPathUtility.dbHostName;
		prop.getProperty("ServerRoot").trim();
		String databaseName = ConfigureFlowPathUtility.dbName;
		conn = Database.getConnection(databaseLogin, databasePassword,
											databaseHost, databaseName, 
											databaseSID, databasePort, prop);
		System.out.println(conn);
		// The finally block closes the connection on both outcomes, including a thrown mismatch.
		try {
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("select * from version");
		if (!rs.next()) {
			throw new Exception ("Invalid database...");
		}
		// JDBC columns are 1-based, so index 2 is the second column returned by select *, which
		// depends on the version table's column order.
		if (!prop.getProperty ("Build").equalsIgnoreCase(rs.getString(2).trim())) {
			throw new Exception ("Invalid database...");
		}
		rs.getString(2).trim();
		//  Close it all up
		rs.close();
		stmt.close();
		} finally {
		conn.close();
		}
		
		return "Successful";
	}
	
	/**
	 * Builds TestTable with four employee rows, then FPTestTable with eleven activity-type rows.
	 * databaseType picks the SQL dialect here, but getConnection picks its driver branch from
	 * ConfigureFlowPathUtility.dbType, so the two need to agree.
	 */
	public static void configureDBFlowPathTests (Properties prop, int databaseType) throws Exception
	{ 
		System.out.print ("configureDBFlowPathTests(ServerProperties,"+databaseType+")");
	    
		String databaseLogin = ConfigureFlowPathUtility.dbUserName;
		
		String databaseServiceID = ConfigureFlowPathUtility.dbName;
		String databaseSID = ConfigureFlowPathUtility.dbName;
		
		String databasePort = ConfigureFlowPathUtility.dbPort;
		String databaseHost = ConfigureFlowPathUtility.dbHostName;
		String dbaPassword = ConfigureFlowPathUtility.dbPassword;
		String dbaUserName = ConfigureFlowPathUtility.dbUserName;
		
		String tableExistsCode = null;
		String seqExistsCode = null;
		String tableName = null;
	    Connection conn = null;
	    String testTableQuery = null;
	    String testTblSeq = null, testTrigger = null;
	    
	    	
	    // On SQL Server EmpId is IDENTITY(1,1), so the inserts leave it out and a new table
	    // numbers its four rows 1 to 4.
	    if (databaseType == Database.WINSQLSERVER2005 ||
	    	databaseType == Database.WINSQLSERVER2000) 
		{		
			conn = Database.getConnection(dbaUserName,
										dbaPassword,
										databaseHost, 
										databaseServiceID,
										databaseSID,
										databasePort, prop);	    	
			testTableQuery =	"CREATE TABLE [dbo].[TestTable] ([EmpId] [bigint] IDENTITY (1, 1) NOT NULL, [Ename] [varchar] (50) COLLATE SQL_Latin1_General_CP1_CI_AS NOT NULL ," +
	  		"[Salary] [float] NULL ) ON [PRIMARY]";
	    	   	
			tableName = "TestTable";
			tableExistsCode = MSSQL_TABLE_EXISTS_CODE;
	    
		}   
		else if (databaseType == Database.WINORACLE9ILATER) 
		{		
			conn = Database.getConnection(dbaUserName,
										dbaPassword,
										databaseHost, 
										databaseServiceID,
										databaseSID,
										databasePort, prop);	    	
			seqExistsCode = ORA_TABLE_EXISTS_CODE;
			tableExistsCode = ORA_TABLE_EXISTS_CODE;
			// Oracle objects are qualified with the login as schema. A login QA gives
			// QA.TestTable, QA.test_sequence and QA.test_trigger, and DROP TABLE below uses the
			// same qualified name.
			tableName = databaseLogin+".TestTable";
			testTableQuery =	"CREATE  TABLE "+ tableName +" (EmpId number(8) NOT NULL," +
								" Ename varchar2(50) ,Salary number(8,2))";
			 	  	   	
			testTblSeq = "CREATE  SEQUENCE "+ databaseLogin+".test_sequence" +
					 		" START WITH 1 INCREMENT BY 1";
			// Oracle has no identity column, so EmpId is filled from the sequence by a trigger
			testTrigger = "CREATE OR REPLACE TRIGGER "+ databaseLogin+".test_trigger" +
				" BEFORE INSERT ON "+tableName+" REFERENCING NEW AS NEW FOR EACH ROW" +
				" BEGIN SELECT test_sequence.nextval INTO :NEW.EmpId" +
				" FROM dual; END;";
		}
		
		// If the table already exists, it is dropped and the whole method runs again from the
		// start. Afterwards this call closes its connection and returns. Any other
		// SQLException is thrown.
		try {
	    	createTestTable(conn, testTableQuery);
	    } catch (SQLException ex) {
		
			// indexOf returns -1 when the code is absent, so any failure other than an existing
			// table closes the connection and propagates.
			if ((ex.getMessage()).indexOf(tableExistsCode) == -1 ) {
				conn.close();
				throw ex;
			}
			// table already exists: drop it and start over
			if ((ex.getMessage()).indexOf(tableExistsCode)> -1 ) {
			
				 Statement stmt = conn.createStatement();
	       		 stmt.executeUpdate("DROP TABLE "+tableName);
	       		 // The recursive call opens and closes its own connection through getConnection.
	       		 // This connection stays open meanwhile and is closed just after. Because the
	       		 // table was dropped first, the recursive create can succeed.
	       		 configureDBFlowPathTests(prop,databaseType);
	       		 conn.close();
	       		 return;
	       			
			} 
		}
		
		// An existing sequence is kept. Any other failure is thrown.
		try {
			if(testTblSeq != null) {
		    	createTestTable(conn, testTblSeq);
			}
			System.out.println("Inside Seq creation");
	 	} catch (Exception ex) {
	 		System.out.println("Inside Seq creation Exception");
	 		if ((ex.getMessage()).indexOf(seqExistsCode) == -1 ) {
	 			conn.close();
	 			throw ex;
	 		}
			}	
	 	
	 	
		// The trigger must exist before the inserts so that EmpId is set. CREATE OR REPLACE lets a
		// rerun succeed. Any failure in this block is thrown.
		try {			  	
	    	   if(testTrigger != null) {
				
	    		    createTestTable(conn, testTrigger);
				}
		        insertValues(conn, tableName);
		} catch (Exception ex) {
			conn.close();
			throw ex;
		}
		// The second fixture reassigns testTableQuery, tableName and tableExistsCode, so the match
		// and the DROP below refer to FPTestTable.
		if (databaseType == Database.WINSQLSERVER2005 ||
	    	databaseType == Database.WINSQLSERVER2000) 
		{		
			 
				testTableQuery = "CREATE TABLE [FPTestTable] (" + "[activityTypeId] [int] NOT NULL ," + "[hasBodyScript] [tinyint] NOT NULL ," +	"[hasWorkAssignmentScript] [tinyint] NOT NULL ," + "[hasEpilogueScript] [tinyint] NOT NULL ," + "[name] [nvarchar] (64) COLLATE SQL_Latin1_General_CP1_CI_AS NOT NULL ," +
	    		"[description] [ntext] COLLATE SQL_Latin1_General_CP1_CI_AS NULL ," + "[graphicsAttribute] [image] NULL ) ON [PRIMARY] TEXTIMAGE_ON [PRIMARY]";
		
				
				tableName = "FPTestTable";
	    
				tableExistsCode = MSSQL_TABLE_EXISTS_CODE;
		}  else if (databaseType == Database.WINORACLE9ILATER
			|| databaseType == Database.SOLORACLE9ILATER) {
			tableExistsCode = ORA_TABLE_EXISTS_CODE;
			tableName = databaseLogin+".FPTestTable";
			testTableQuery = "CREATE TABLE "+ tableName +"(" +
				"activityTypeId NUMBER NOT NULL ," +
				"hasBodyScript NUMBER NOT NULL ," +
				"hasWorkAssignmentScript NUMBER NOT NULL ," +
				"hasEpilogueScript NUMBER NOT NULL ," +
				"name VARCHAR2(64) NOT NULL ," +
				"description VARCHAR2(4000) NULL ," +
				"graphicsAttribute BLOB NULL )";

		}
			try {
					createTestTable(conn, testTableQuery);
			} catch (SQLException ex) {
			
				if ((ex.getMessage()).indexOf(tableExistsCode)> -1 ) {
					Statement stmt = conn.createStatement();
	       		 	stmt.executeUpdate("DROP TABLE "+tableName);
	       		 	// Trace when only FPTestTable exists: call A builds TestTable, drops
	       		 	// FPTestTable and recurses. Call B finds A's TestTable, drops it and recurses.
	       		 	// Call C builds both tables. Then B and A close their connections and return.
	       		 	configureDBFlowPathTests(prop,databaseType);
	       		 	conn.close();
	       		 	return;
				}
			}
			
			try {
			// The finally block closes the connection whether the eleven inserts succeed or throw.
			insertValuesInFTPTestTable(conn, tableName);
	    	
	    	} finally {
	    	conn.close();
	    	}
	    }

	/**
	 * Runs one DDL string with executeUpdate on a new Statement. It serves for the tables, the
	 * Oracle sequence and the trigger alike, and any failure propagates as SQLException.
	 */
	private static void createTestTable(Connection conn, String tableQuery)   	
	    		throws SQLException {
				
	       		 Statement stmt = conn.createStatement();
	       		 stmt.executeUpdate(tableQuery);
	       		 
	       		 stmt.close();
	       		
	}
	
	/**
	 * Adds four rows naming only Ename and Salary, so EmpId comes from the SQL Server identity or
	 * the Oracle trigger. On Oracle the kept sequence does not restart at 1 on a rerun.
	 */
	private static void insertValues(Connection conn, String tableName)   	
	throws SQLException {
		
	
		 Statement stmt = conn.createStatement();
			
		stmt.executeUpdate ("INSERT INTO "+tableName+" ( Ename, Salary) VALUES(  'John',   500)");
		stmt.executeUpdate ("INSERT INTO "+tableName+" ( Ename, Salary) VALUES(  'Igor',   1200)");
		stmt.executeUpdate ("INSERT INTO "+tableName+" ( Ename, Salary) VALUES(  'Maria',  67805)");
		stmt.executeUpdate ("INSERT INTO "+tableName+" ( Ename, Salary) VALUES(  'Martin', 89000)");
	}
	
	/**
	 * Loads the driver named by ConfigureFlowPathUtility.dbDriver and connects to
	 * ConfigureFlowPathUtility.dbURL. Type codes 0 and 1 use the user/password overload, and any
	 * other code passes a Properties object. The returned open connection belongs to the caller.
	 */
	public static Connection getConnection(String userName,
									String password, 
									String host, 
									String databaseName, 
									String serviceID,
									String port, Properties ibpmProp)
	throws Exception {
		System.out.println("getConnection(..)");
		String dbDriver = ConfigureFlowPathUtility.dbDriver;
        String url = ConfigureFlowPathUtility.dbURL;
		System.out.println(url+ConfigureFlowPathUtility.dbType);
		
		Connection conn = null;
		int databaseType = ConfigureFlowPathUtility.dbType; 
		// A wrong driver class name throws ClassNotFoundException here, before any connect
		// attempt.
		Class.forName (dbDriver);  
		String osName = System.getProperty("os.name");            
		System.out.println(osName);
				   
	 	if (databaseType == Database.WINSQLSERVER2005 ||
			databaseType == Database.WINSQLSERVER2000 ) {
			System.out.println ("DriverManager.getConnection("+url+","+userName+",****);");
			conn = DriverManager.getConnection (url, userName, password); 
			System.out.println("getConnection(..)ends");
		} else {
			
			System.out.println("ORACLE");
			Properties props = new Properties();
			props.put("user", userName);
			props.put("password", password);
			System.out.println("getConnection(..)ends");
			conn = DriverManager.getConnection(url, props);
		}
	
	return conn;
}
	
	/**
	 * Inserts eleven rows with activityTypeId 0 to 10, leaving description and graphicsAttribute
	 * null. hasWorkAssignmentScript is 0 only for 5 'condition' and 7 'subprocess', and the other
	 * flags are 1 on every row.
	 */
	private static void insertValuesInFTPTestTable(Connection conn, String tableName)   	
	throws SQLException {
	
		Statement stmt = conn.createStatement();
			
		stmt.executeUpdate ("INSERT INTO "+tableName+" (activityTypeId, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript, name) VALUES (0, 1, 1, 1, 'start' )");
		stmt.executeUpdate ("INSERT INTO "+tableName+" (activityTypeId, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript, name) VALUES(1, 1, 1, 1, 'exit' )");
		stmt.executeUpdate ("INSERT INTO "+tableName+" (activityTypeId, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript, name) VALUES(2, 1, 1, 1, 'activity' )");
		stmt.executeUpdate ("INSERT INTO "+tableName+" (activityTypeId, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript, name) VALUES(3, 1, 1, 1, 'split' )");
		stmt.executeUpdate ("INSERT INTO "+tableName+" (activityTypeId, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript, name) VALUES(4, 1, 1, 1, 'and' )");
		stmt.executeUpdate ("INSERT INTO "+tableName+" (activityTypeId, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript, name) VALUES(5, 1, 0, 1, 'condition' )");
		stmt.executeUpdate ("INSERT INTO "+tableName+" (activityTypeId, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript, name) VALUES(6, 1, 1, 1, 'or' )");
		stmt.executeUpdate ("INSERT INTO "+tableName+" (activityTypeId, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript, name) VALUES(7, 1, 0, 1, 'subprocess' )");
		stmt.executeUpdate ("INSERT INTO "+tableName+" (activityTypeId, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript, name) VALUES(8, 1, 1, 1, 'delay' )");
		stmt.executeUpdate ("INSERT INTO "+tableName+" (activityTypeId, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript, name) VALUES(9, 1, 1, 1, 'chainedprocess' )");
		stmt.executeUpdate ("INSERT INTO "+tableName+" (activityTypeId, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript, name) VALUES(10, 1, 1, 1, 'voting' )");

	}		
	
}
