/*
 * Builds the workflow database on an SQL/MX node from scratch. It connects through the SQL/MX JDBC
 * driver with auto-commit off and checks whether IFLOWCATALOG and IFLOWSCHEMA already exist. If
 * they do, it drops them, then recreates the catalog, schema, LOB chunk tables, application
 * tables, views, indexes, triggers, Java stored procedures, grants and seed rows in the fixed
 * order set by createDatabase. The instance steps share one Connection, one Statement and two
 * existence flags; the check, drop and create steps update those flags so later steps know what is
 * present. Any exception stops the sequence and the connection is rolled back; otherwise it is
 * committed. Three public static methods are also the Java bodies of the stored procedures this
 * class registers, and they use their own connection instead of the installer's fields.
 */
package com.belnonex.iflow.dbadapteree.impl.sqlmx;

import com.belnonex.iflow.common.DebugLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.StringTokenizer;

/**
 * One-shot installer object: create it, set the host name and classes directory, then call
 * createDatabase once; the private steps assume that order and the connection that initialize
 * opens.
 */
public class CreateSqlMxDatabase
{
	/**
	 * True once IFLOWCATALOG is known to exist, either found by checkIfDatabaseExists or made by
	 * createCatalog; dropCatalog resets it. setCatalog, createTables and enableSupportForLob only
	 * act while it is true.
	 */
	private boolean				databaseExists	= false;
	
	/**
	 * True once IFLOWSCHEMA is known to exist inside IFLOWCATALOG; checkIfSchamaExists and
	 * createSchema set it and dropSchema clears it. dropSchema, setSchema, createTables and
	 * enableSupportForLob test it.
	 */
	private boolean				schemaExists	= false;

	/**
	 * Set only by the catch in createDatabase; the finally block reads it to choose between
	 * rollback and commit on the shared connection.
	 */
	private boolean				rollbackRequired	= false;

	/**
	 * The one installer connection, opened by getConnection with auto-commit off, so every step's
	 * statement belongs to the transaction that createDatabase ends. It stays null if the driver
	 * or connection fails, and the finally block checks for that.
	 */
	private Connection			conn;

	/**
	 * Single Statement created from conn and reused for every query, DDL statement and insert
	 * issued by the instance steps.
	 */
	private Statement			stmt;

	/**
	 * Holds the result of the most recent catalog or schema lookup; each lookup overwrites it, and
	 * under JDBC rules a new execute on stmt closes the previous result set.
	 */
	private ResultSet			rs;

	/**
	 * Scratch buffer that each step replaces with a fresh StringBuffer before building its next
	 * SQL text. The static procedure methods declare their own local of the same name and do not
	 * touch this field.
	 */
	private StringBuffer		sqlString;

	/**
	 * Node name from the first command-line argument. checkIfDatabaseExists splices it into the
	 * system catalog name, so "NODE1" leads to a query against
	 * nonstop_sqlmx_NODE1.system_schema.catsys.
	 */
	private String				hostName;
	
	/**
	 * Directory from the second command-line argument, written as the EXTERNAL PATH of each stored
	 * procedure. The database loads this class from that directory when a procedure is called, so
	 * it must hold the compiled class.
	 */
	private String				iflowClassesDir;

	/**
	 * Shared static logger used by the installer and by the static procedure methods alike; the
	 * constructor reconfigures it for the installer run.
	 */
	private static DebugLog		dLog			= new DebugLog( "CreateSqlMxDatabase" );

	
	
	/**
	 * Entry point. It expects the node name in args[0] and the classes directory in args[1]. A
	 * missing argument throws ArrayIndexOutOfBoundsException, which the catch below logs before
	 * createDatabase is ever reached.
	 */
	public static void main ( String [ ] args )
	{
		dLog.prn( 2, "main(String[] args): Started" );
		
		try
		{
			CreateSqlMxDatabase cs = new CreateSqlMxDatabase();
			// Only a usage hint logged at level 2; it is printed on every run, not just when
			// arguments are wrong, and shows the system properties the run expects alongside the
			// two arguments.
			dLog.prn( 2, "Typical useage is : java -Dcatalog=nonstop_sqlmx_NODENAME -Dschema=system_schema -Djdbcmx.blobTableName=Iflowcatalog.IflowSchema.IflowBlobTable -Djdbcmx.clobTableName=iflowcatalog.IflowSchema.IflowClobTable com.belnonex.iflow.dbadapteree.impl.sqlmx.CreateSqlMxDatabase NODENAME IFLOWCLASSES_DIR" );
			cs.setHostName( args[0] );
			cs.setClassesDir( args[1] );
			// createDatabase handles its own failures with rollback and does not rethrow, so the
			// catch here only sees failures from construction or argument handling.
			cs.createDatabase();
		}
		catch ( Exception e )
		{
			// Failures are logged and printed but not turned into a non-zero exit; the "Completed"
			// line after this block is logged either way.
			dLog.prnEx( e, "main" );
			e.printStackTrace();
		}
		dLog.prn( 2, "main(String[] args): Completed" );
	}

	
	
	/**
	 * Points the shared logger at DbStatus.log at output level 2. The "Started" message is printed
	 * before setOutput and setOutputLevel run, so it uses whatever settings the logger had until
	 * then.
	 */
	public CreateSqlMxDatabase() throws Exception
	{
		dLog.prn( 2, "CreateSqlMxDatabase(): Started" );
		// Because dLog is static, this redirection applies to every later message from this class
		// in the same JVM, including messages from the static procedure methods if they share that
		// JVM.
		dLog.setOutput( "DbStatus.log", true );
		dLog.setOutputLevel( 2 );
		dLog.prn( 2, "CreateSqlMxDatabase(): Completed" );
	}



	/**
	 * Must be called before createDatabase; a null host name would still build the lookup text,
	 * giving nonstop_sqlmx_null, and the lookup query would fail and trigger a rollback.
	 */
	public void setHostName( String hostName )
	{
		dLog.prn( 2, "setHostName("+hostName+"): Started" );
		this.hostName = hostName;
		dLog.prn( 2, "setHostName(String hostName): Completed" );
	}



	/**
	 * Must be called before createDatabase; the value is copied verbatim between single quotes
	 * into each CREATE PROCEDURE statement.
	 */
	public void setClassesDir( String dir )
	{
		dLog.prn( 2, "setClassesDir("+dir+"): Started" );
		this.iflowClassesDir = dir;
		dLog.prn( 2, "setClassesDir(String dir): Completed" );
	}



	/**
	 * Opens the connection and fills both existence flags; the database check has to run before
	 * the schema check because the schema check returns false at once when no catalog was found.
	 */
	private void initialize() throws Exception
	{
		dLog.prn( 2, "initialize(): Started" );
			getConnection();
			checkIfDatabaseExists();
			checkIfSchamaExists();
		dLog.prn( 2, "initialize(): Completed" );
	}


	
	/**
	 * Runs the whole install as one sequence on the shared connection: discover state, drop
	 * whatever exists, recreate everything, then seed data. Each step throws on the first failing
	 * statement, which skips all later steps and marks the transaction for rollback. The method
	 * itself never throws; the result is reported only through the log.
	 */
	public void createDatabase()
	{
		dLog.prn( 2, "createDatabase(): Started" );
		try
		{
			// Must come first: every later step uses conn and stmt, and the drop steps depend on
			// the flags it fills.
			initialize();
			// The schema is dropped before the catalog so that the catalog no longer holds the
			// schema and its objects when it is dropped. Each drop is skipped if its flag is
			// false, so a first install on an empty node goes straight to creation.
			dropSchema();
			dropCatalog();
			// After the drops both flags are false, so createCatalog and createSchema always issue
			// their CREATE statements here and set the flags back to true.
			createCatalog();
			// The catalog must be the session default before createSchema, so the unqualified
			// schema name is created inside IFLOWCATALOG.
			setCatalog();
			createSchema();
			// With the schema made the default, every unqualified table, view, index, trigger and
			// procedure name below lands in IFLOWCATALOG.IFLOWSCHEMA.
			setSchema();
			// Creates the LOB chunk tables before createTables, so they exist before any table
			// with BLOB or CLOB columns is created; the LOB triggers later delete from
			// IflowBlobTable, so it must exist by then.
			enableSupportForLob();
			// Tables must precede views, indexes, triggers and grants, since all of those refer to
			// the tables by name.
			createTables();
			createViews();
			createIndexes();
			// The LOB cleanup triggers and cascade triggers are created only after all tables
			// exist, because each trigger names both its subject table and the table it deletes
			// from.
			createTriggersForLobs();
			createTriggersForDeleteCascade();
			// Procedures must exist before grantPermissions, which grants EXECUTE on all three.
			createProcedures();
			grantPermissions();
			// Seeding comes last, after the triggers; the seed rows are inserts, and only delete
			// and update triggers were created, so none of them fire.
			insertInitialValues();
			dLog.prn( 2, "Database Creation was sucessfull......" );
		}
		catch ( Exception e )
		{
			dLog.prnEx( e, "createDatabase" );
			e.printStackTrace();
			// Only this flag records the failure; the finally block below uses it to undo
			// everything the steps did on this connection.
			rollbackRequired = true;
		}
		finally
		{
			// conn is null only when getConnection failed, in which case nothing was executed and
			// there is nothing to commit or roll back.
			if ( conn != null )
			{
				try
				{
					if ( rollbackRequired )
					{
						dLog.prn( 0, "Rolling back all the changes." );
						// Rollback and commit both cover every statement since getConnection
						// turned auto-commit off, because no step commits on its own.
						conn.rollback();
					}
					else
					{
						dLog.prn( -1, "Committing all the changes to the database." );
						conn.commit();
					}

					// Auto-commit is switched back on after the commit or rollback and before
					// close. Any error here or in close is printed and swallowed, so the
					// "Completed" log line still follows.
					conn.setAutoCommit( true );
					conn.close();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
		dLog.prn( 2, "createDatabase(): Completed" );
	}



	/**
	 * Grants all privileges to PUBLIC on each of the tables made in createTables, then on the six
	 * views, then EXECUTE on the three procedures. It runs after createViews and createProcedures
	 * because a GRANT on a missing object fails and rolls back the whole install. A table added to
	 * createTables gets no grant unless a matching GRANT is added here.
	 */
	private void grantPermissions() throws Exception
	{
		dLog.prn( 2, "grantPermissions(): Started" );

		sqlString = new StringBuffer();
		// One statement per table; each rebuilds sqlString from scratch so no text from the
		// previous grant is carried over.
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ArchivedProcessInstance  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );

		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ActiveUser  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ActivityDataSet  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ActivityDataSetDefinition  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ArchivedProcessDefinition  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ElementLock  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE FileRecord  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE MaxId  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ProcessDefinitionVersion  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE UserProfile  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE Version  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE LockRecord  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ProcessType  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ActivityType  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ArrowType  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ProcessDefinition  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ProcDefAccess  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ActivityDefinition  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ArrowDefinition  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ActivityTimerDefinition  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ProcessDataSetDefinition  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE DataSetDefinitionValues  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE TriggerDefinition  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ProcessTimerDefinition  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ProcessInstance  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ActivityInstance  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE JsPiHandle  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE History  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE WorkItem  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ProcessInstanceOwner  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ProcInstAccess  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ProcessDataSet  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE ArrowInstance  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE TimerInstance  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL PRIVILEGES ON TABLE UdaValues  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		// The views use the shorter GRANT ALL ON form, without the TABLE keyword used for the base
		// tables.
		sqlString.append( " GRANT ALL ON ProcessDefinitionListView  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL ON ProcessInstanceListView  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL ON ProcessInstanceUdaListView  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );

		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL ON WorkItemListView  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL ON WorkItemUdaListView  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " GRANT ALL ON WorkItemView  TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );

		sqlString = new StringBuffer();
		// Procedures take only EXECUTE; the names must match those in the CREATE PROCEDURE
		// statements exactly.
		sqlString.append( " GRANT EXECUTE ON PROCEDURE GetDBDate TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );

		sqlString = new StringBuffer();
		sqlString.append( " GRANT EXECUTE ON PROCEDURE CreateProcessOwners TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );

		sqlString = new StringBuffer();
		sqlString.append( " GRANT EXECUTE ON PROCEDURE CreateWorkItems TO PUBLIC " );
		stmt.executeUpdate( sqlString.toString() );
		
		dLog.prn( 2, "grantPermissions(): Completed" );
	}



	/**
	 * Registers three static methods of this class as Java stored procedures. Each EXTERNAL NAME
	 * gives the fully qualified method and its Java parameter list, which must match the method's
	 * signature exactly. The SQL parameters map by position: LARGEINT to long, VARCHAR to String,
	 * INTEGER to int and TIMESTAMP to java.sql.Timestamp. Renaming or changing the signature of
	 * any of those methods requires changing the matching text here.
	 */
	private void createProcedures() throws Exception
	{
		dLog.prn( 2, "createProcedures(): Started" );
		
		dLog.prn( 2, "Creating Procedure : CreateProcessOwners" );

		sqlString = new StringBuffer();
		// procOwnerStr carries all owners for one process instance as a single comma-separated
		// string of up to 1000 characters, which createProcessOwners splits into one row each.
		sqlString.append( " CREATE PROCEDURE CreateProcessOwners(IN procInstId LARGEINT, IN procOwnerStr VARCHAR(1000)) " );
		sqlString.append( " EXTERNAL NAME 'com.belnonex.iflow.dbadapteree.impl.sqlmx.CreateSqlMxDatabase.createProcessOwners(long, java.lang.String)' " );
		// The classes directory is spliced between single quotes as given; the database looks for
		// this class under that path when the procedure is called.
		sqlString.append( " EXTERNAL PATH '" ).append( iflowClassesDir ).append( "'" );
		sqlString.append( " LANGUAGE JAVA " );
		sqlString.append( " PARAMETER STYLE JAVA " );
		// MODIFIES SQL DATA is declared because the Java body inserts rows through its own
		// connection.
		sqlString.append( " MODIFIES SQL DATA  " );
		stmt.executeUpdate( sqlString.toString() );

		dLog.prn( 2, "Creating Procedure : CreateWorkItems" );

		sqlString = new StringBuffer();
		// Nine parameters in the order of the Java method: two parallel comma-separated lists
		// (wiIds and wiResps) plus values shared by every work item created in one call.
		sqlString.append( " CREATE PROCEDURE CreateWorkItems(IN wiIds VARCHAR(1000), " );
		sqlString.append( " IN actInstId LARGEINT, IN wiResps VARCHAR(1000), IN state INTEGER, " );
		sqlString.append( " IN createdTime TIMESTAMP, IN priority INTEGER, IN label VARCHAR(256), " );
		sqlString.append( " IN procInstId LARGEINT, IN choice VARCHAR(256)) " );
		// The EXTERNAL NAME text runs across two appends; the Java parameter list continues in the
		// next append and must stay in the same order as the SQL parameters above.
		sqlString.append( " EXTERNAL NAME 'com.belnonex.iflow.dbadapteree.impl.sqlmx.CreateSqlMxDatabase.createWorkItems( " );
		sqlString.append( " java.lang.String, long, java.lang.String, int, java.sql.Timestamp, int, java.lang.String, long, java.lang.String)' " );
		sqlString.append( " EXTERNAL PATH '" ).append( iflowClassesDir ).append( "'" );
		sqlString.append( " LANGUAGE JAVA " );
		sqlString.append( " PARAMETER STYLE JAVA " );
		sqlString.append( " MODIFIES SQL DATA  " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Procedure : GetDBDate " );

		sqlString = new StringBuffer();
		// INOUT dateStr arrives in Java as a one-element String array, and whatever the method
		// stores in element 0 is returned to the caller as the new value.
		sqlString.append( " CREATE PROCEDURE GetDBDate(INOUT dateStr VARCHAR(40)) " );
		sqlString.append( " EXTERNAL NAME 'com.belnonex.iflow.dbadapteree.impl.sqlmx.CreateSqlMxDatabase.getDBDate(java.lang.String[])' " );
		sqlString.append( " EXTERNAL PATH '" ).append( iflowClassesDir ).append( "'" );
		sqlString.append( " LANGUAGE JAVA " );
		sqlString.append( " PARAMETER STYLE JAVA " );
		// NO SQL is declared because getDBDate only rewrites its argument and never touches the
		// database.
		sqlString.append( " NO SQL  " );
		stmt.executeUpdate( sqlString.toString() );
		
		dLog.prn( 2, "createProcedures(): Completed" );			
	}



	/**
	 * Body of the CreateProcessOwners procedure: inserts one ProcessInstanceOwner row per token of
	 * the owner list, all with the same process instance id. It opens its own default connection,
	 * sets the catalog and schema, and sends the rows as one JDBC batch. Any failure leaves as an
	 * SQLException, the only checked type the procedure signature allows. Because (owner,
	 * processInstanceId) is the table's primary key, a repeated token or an owner already stored
	 * for that instance makes the batch fail.
	 */
	public static void createProcessOwners( long procInstId, String owners ) throws SQLException
	{
		dLog.prn( 2, "createProcessOwners(): Started" );			

		Connection pcon = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlString = null;
		try 
		{
			// StringTokenizer skips empty fields, so "#u1,,#u2" gives two tokens, and an empty
			// string gives zero tokens and an empty batch. A null list throws
			// NullPointerException, which the catch turns into an SQLException.
			StringTokenizer ownerSt = new StringTokenizer(owners, ",");
			int len = ownerSt.countTokens();
			String ownersList[] = new String[len];
			int i = 0;
			while (ownerSt.hasMoreTokens()) 
			{
				String token = ownerSt.nextToken();
				// The first character of each token is dropped and the rest kept, so the token
				// "#u1" becomes "u1". Spaces are not trimmed, so a blank after a comma becomes the
				// removed character instead.
				ownersList[i] = token.substring(1, token.length());
				i++;
			}
			// The installer's conn field is not used here; this connection lives only for the
			// procedure call and is closed in finally.
			pcon = DriverManager.getConnection( "jdbc:sqlmx:" );
			// Catalog and schema are set explicitly so the unqualified INSERT resolves to the
			// installed ProcessInstanceOwner table; unquoted SQL identifiers are case-insensitive,
			// so IflowCatalog names the same catalog as IFLOWCATALOG.
			sqlString = new StringBuffer("set Catalog IflowCatalog ");
			pstmt = pcon.prepareStatement( sqlString.toString() );
			pstmt.executeUpdate();
			pstmt.close();
			
			sqlString = new StringBuffer("set Schema IflowSchema ");

			pstmt = pcon.prepareStatement( sqlString.toString() );
			pstmt.executeUpdate();
			pstmt.close();
			
			sqlString = new StringBuffer( "INSERT INTO ProcessInstanceOwner " );
			sqlString.append( " ( processInstanceId, owner) " );
			sqlString.append( " VALUES (?, ?) " );
			// One prepared INSERT is reused for every owner; only the two parameters change per
			// batch entry.
			pstmt = pcon.prepareStatement( sqlString.toString() );
			for (int i1 = 0; i1 < ownersList.length; i1++ )
			{
				pstmt.setLong( 1, procInstId );
				pstmt.setString( 2, ownersList[i1] );
				pstmt.addBatch();
			}
			// All owner rows go to the database in one executeBatch call; a constraint error on
			// any row surfaces as an SQLException from this call.
			pstmt.executeBatch();
			pstmt.close();
		}
		catch ( Exception e )
		{
			// SQLExceptions pass through unchanged; any other exception, such as a
			// NullPointerException from a null list, is rewrapped with only its message, so the
			// original stack trace is not carried into the new exception.
			if ( e instanceof SQLException )
			{
				throw (SQLException)e;
			}
			else
			{
				SQLException se = new SQLException( e.getMessage() );
				throw se;
			}
		}
		finally 
		{
			// The statement may already be closed on the success path; under JDBC, closing an
			// already closed statement has no effect. The connection is closed here on both the
			// success and failure paths.
			if ( pstmt != null )
			{
				pstmt.close();
			}
			if ( pcon != null )
			{
				pcon.close();
			}
		}
		// Reached only when no exception was thrown, so a failed call logs "Started" with no
		// matching "Completed".
		dLog.prn( 2, "createProcessOwners(): Completed" );			
			
	}

	
	/**
	 * Body of the CreateWorkItems procedure: creates one WorkItem row per position in two parallel
	 * comma-separated lists, pairing the nth id with the nth responsible, while the other seven
	 * columns take the same value in every row. For example, wiIds "#101,#102" and wiResps
	 * "#u1,#u2" insert rows (101, u1) and (102, u2), both with the given activity instance, state,
	 * time, priority, label, process instance and choice. The two lists must contain the same
	 * number of non-empty tokens.
	 */
	public static void createWorkItems( String wiIds, long actInstId, String wiResps, int state, Timestamp createdTime,  int priority, String label, long procInstId, String choice ) throws SQLException
	{
		dLog.prn( 2, "createWorkItems(): Started" );			

		Connection pcon = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlString = null;
		try 
		{
			// Both arrays are sized from the id count alone. A responsible list with more tokens
			// than the id list overruns the array and throws ArrayIndexOutOfBoundsException, which
			// becomes an SQLException. A shorter list leaves null entries, which then reach the
			// NOT NULL responsible column.
			StringTokenizer wiSt = new StringTokenizer(wiIds, ",");
			StringTokenizer respSt = new StringTokenizer(wiResps, ",");
			int len = wiSt.countTokens();
			String ids[] = new String[len];
			String responsibles[] = new String[len];
			
			int i = 0;
			while (wiSt.hasMoreTokens()) 
			{
				String token = wiSt.nextToken();
				// As with owners, the first character of each id token is removed before parsing,
				// so "#101" yields "101".
				ids[i] = token.substring(1, token.length());
				i++;
			}
			
			int i1 = 0;
			while (respSt.hasMoreTokens()) 
			{
				String token = respSt.nextToken();
				responsibles[i1] = token.substring(1, token.length());
				i1++;
			}
			
			// Same connection and default catalog and schema setup as createProcessOwners; the
			// rows go into the installed WorkItem table.
			pcon = DriverManager.getConnection( "jdbc:sqlmx:" );
			sqlString = new StringBuffer("set Catalog IflowCatalog ");
			pstmt = pcon.prepareStatement( sqlString.toString() );
			pstmt.executeUpdate();
			pstmt.close();
			
			sqlString = new StringBuffer("set Schema IflowSchema ");

			pstmt = pcon.prepareStatement( sqlString.toString() );
			pstmt.executeUpdate();
			pstmt.close();
			
			sqlString = new StringBuffer( "INSERT INTO WorkItem ");
			sqlString.append( " (workItemId, activityInstanceId, responsible, state, " );
			sqlString.append( " createdTime, priority, label, processInstanceId, choice) " );
			// label and choice must fit the 64-character WorkItem columns, even though the
			// procedure parameters accept up to 256 characters.
			sqlString.append( " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) " );
			pstmt = pcon.prepareStatement( sqlString.toString() );
			// The loop length is the responsible count, which equals the id count because both
			// arrays were sized the same.
			for (int i2 = 0; i2 < responsibles.length; i2++ )
			{
				// A non-numeric id after the first character is removed throws
				// NumberFormatException, which is rewrapped as SQLException by the catch below.
				pstmt.setLong( 1, Long.parseLong(ids[i2]) );
				pstmt.setLong( 2, actInstId);
				pstmt.setString( 3, responsibles[i2] );
                pstmt.setInt( 4, state );
                pstmt.setTimestamp( 5, createdTime);
                // The int priority is widened to long for an INTEGER column; any int value fits,
                // so nothing is lost.
                pstmt.setLong( 6, priority );
                pstmt.setString( 7, label );
                pstmt.setLong( 8, procInstId );
                pstmt.setString( 9, choice );
				pstmt.addBatch();
			}
			// All work items for the call are sent in one batch; a duplicate workItemId violates
			// the WorkItem primary key and fails the call.
			pstmt.executeBatch();
			pstmt.close();
		}
		catch ( Exception e )
		{
			// Same conversion as in createProcessOwners: non-SQL exceptions keep only their
			// message when rewrapped.
			if ( e instanceof SQLException )
			{
				throw (SQLException)e;
			}
			else
			{
				SQLException se = new SQLException( e.getMessage() );
				throw se;
			}
		}
		finally 
		{
			if ( pstmt != null )
			{
				pstmt.close();
			}
			if ( pcon != null )
			{
				pcon.close();
			}
		}
		dLog.prn( 2, "createWorkItems(): Completed" );			
	}
	


	/**
	 * Body of the GetDBDate procedure: wraps the caller's text as an SQL TIMESTAMP literal and
	 * returns it through the INOUT slot. It does no date parsing or checking, so any text,
	 * including an empty string, is wrapped as is.
	 */
	public static void getDBDate(String [] dateStr)
	{
		dLog.prn( 2, "getDBDate(): Started" );			
		// Element 0 is replaced in place; an input v comes back as " TIMESTAMP 'v' " with a
		// leading and a trailing space. A null element is appended as the text "null" by
		// StringBuffer.
		dateStr[0] = new StringBuffer().append(" TIMESTAMP '").append(dateStr[0]).append("' ").toString();
		dLog.prn( 2, "getDBDate(): Completed" );
	}



	
	/**
	 * Creates AFTER DELETE row triggers that remove child rows keyed by the deleted parent's id.
	 * The triggered deletes hit tables that carry their own delete triggers here. That lets a
	 * delete on ProcessType reach ProcessDefinition, then ProcessInstance, ActivityDefinition and
	 * the rest, and then WorkItem, History, ActivityTimerDefinition and so on. The LOB triggers on
	 * the same tables then remove the matching chunk rows. All trigger names must be unique within
	 * the schema.
	 */
	private void createTriggersForDeleteCascade() throws Exception
	{
		dLog.prn( 2, "createTriggersForDeleteCascade(): Started" );
		
		dLog.prn( 2, "Creating Trigger : DelCasOnProcessType_ProcessDefinition " );
		sqlString = new StringBuffer();
		// Deleting process type 0 deletes every ProcessDefinition with processTypeId 0, which in
		// turn fires the ProcessDefinition triggers further down.
		sqlString.append( " CREATE TRIGGER DelCasOnProcessType_ProcessDefinition AFTER DELETE ON ProcessType REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ProcessDefinition WHERE processTypeId = old_base.processTypeId " );
		
		stmt.executeUpdate( sqlString.toString() );

		
		dLog.prn( 2, "Creating Trigger : DelCasOnActivityType_ActivityDefinition " );		
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnActivityType_ActivityDefinition AFTER DELETE ON ActivityType REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ActivityDefinition WHERE activityTypeId = old_base.activityTypeId " );
		
		stmt.executeUpdate( sqlString.toString() );
		

		dLog.prn( 2, "Creating Trigger : DelCasOnArrowType_ArrowDefinition " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnArrowType_ArrowDefinition AFTER DELETE ON ArrowType REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ArrowDefinition WHERE arrowTypeId = old_base.arrowTypeId " );
		
		stmt.executeUpdate( sqlString.toString() );
		

		dLog.prn( 2, "Creating Trigger : DelCasOnProcessInstance_UdaValues " );
		sqlString = new StringBuffer();
		// ProcessInstance is the parent of nine child tables; each trigger deletes by the old
		// processInstanceId, so one instance delete clears its UDA values, arrows, access record,
		// data set, activities, work items, handle, history, owners and timers.
		sqlString.append( " CREATE TRIGGER DelCasOnProcessInstance_UdaValues AFTER DELETE ON ProcessInstance REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM UdaValues WHERE processInstanceId = old_base.processInstanceId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessInstance_ArrowInstance " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessInstance_ArrowInstance AFTER DELETE ON ProcessInstance REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ArrowInstance WHERE processInstanceId = old_base.processInstanceId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessInstance_ProcInstAccess " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessInstance_ProcInstAccess AFTER DELETE ON ProcessInstance REFERENCING OLD AS old_base FOR EACH ROW " );
		// ProcInstAccess rows are matched by their id column against the instance id, so an access
		// row's id must equal the processInstanceId it belongs to.
		sqlString.append( " DELETE FROM ProcInstAccess WHERE id = old_base.processInstanceId " );
		
		stmt.executeUpdate( sqlString.toString() );

		
		dLog.prn( 2, "Creating Trigger : DelCasOnProcessInstance_ProcessDataSet " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessInstance_ProcessDataSet AFTER DELETE ON ProcessInstance REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ProcessDataSet WHERE processInstanceId = old_base.processInstanceId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessInstance_ActivityInstance " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessInstance_ActivityInstance AFTER DELETE ON ProcessInstance REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ActivityInstance WHERE processInstanceId = old_base.processInstanceId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessInstance_WorkItem " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessInstance_WorkItem AFTER DELETE ON ProcessInstance REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM WorkItem WHERE processInstanceId = old_base.processInstanceId " );
		
		stmt.executeUpdate( sqlString.toString() );

		
		dLog.prn( 2, "Creating Trigger : DelCasOnProcessInstance_JsPiHandle " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessInstance_JsPiHandle AFTER DELETE ON ProcessInstance REFERENCING OLD AS old_base FOR EACH ROW " );
		// JsPiHandle follows the same rule as ProcInstAccess: its id equals the owning
		// processInstanceId.
		sqlString.append( " DELETE FROM JsPiHandle WHERE id = old_base.processInstanceId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessInstance_History " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessInstance_History AFTER DELETE ON ProcessInstance REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM History WHERE processInstanceId = old_base.processInstanceId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessInstance_ProcessInstanceOwner " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessInstance_ProcessInstanceOwner AFTER DELETE ON ProcessInstance REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ProcessInstanceOwner WHERE processInstanceId = old_base.processInstanceId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessInstance_TimerInstance " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessInstance_TimerInstance AFTER DELETE ON ProcessInstance REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM TimerInstance WHERE processInstanceId = old_base.processInstanceId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessDefinition_ProcessInstance " );
		sqlString = new StringBuffer();
		// Deleting a process definition deletes its instances, and those deletes fire the
		// ProcessInstance triggers above, so definition removal clears the whole instance tree.
		sqlString.append( " CREATE TRIGGER DelCasOnProcessDefinition_ProcessInstance AFTER DELETE ON ProcessDefinition REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ProcessInstance WHERE processDefinitionId = old_base.processDefinitionId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessDefinition_ProcessTimerDefinition");
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessDefinition_ProcessTimerDefinition AFTER DELETE ON ProcessDefinition REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ProcessTimerDefinition WHERE processDefinitionId = old_base.processDefinitionId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessDefinition_DataSetDefinitionValues " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessDefinition_DataSetDefinitionValues AFTER DELETE ON ProcessDefinition REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM DataSetDefinitionValues WHERE processDefinitionId = old_base.processDefinitionId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessDefinition_ProcessDataSetDefinition " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessDefinition_ProcessDataSetDefinition AFTER DELETE ON ProcessDefinition REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ProcessDataSetDefinition WHERE processDefinitionId = old_base.processDefinitionId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessDefinition_ActivityDefinition " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessDefinition_ActivityDefinition AFTER DELETE ON ProcessDefinition REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ActivityDefinition WHERE processDefinitionId = old_base.processDefinitionId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessDefinition_ArrowDefinition " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessDefinition_ArrowDefinition AFTER DELETE ON ProcessDefinition REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ArrowDefinition WHERE processDefinitionId = old_base.processDefinitionId " );
		
		stmt.executeUpdate( sqlString.toString() );

		
		dLog.prn( 2, "Creating Trigger : DelCasOnProcessDefinition_ProcDefAccess  " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessDefinition_ProcDefAccess AFTER DELETE ON ProcessDefinition REFERENCING OLD AS old_base FOR EACH ROW " );
		// ProcDefAccess, like the instance access table, is matched on id equal to the
		// processDefinitionId.
		sqlString.append( " DELETE FROM ProcDefAccess WHERE id = old_base.processDefinitionId " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Trigger : DelCasOnProcessDefinition_TriggerDefinition " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DelCasOnProcessDefinition_TriggerDefinition AFTER DELETE ON ProcessDefinition REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM TriggerDefinition WHERE processDefinitionId = old_base.processDefinitionId " );
		
		stmt.executeUpdate( sqlString.toString() );
		

		dLog.prn( 2, "Creating Trigger : DelCasOnActivityDefinition_ActivityTimerDefinition " );
		sqlString = new StringBuffer();
		// Second level of the definition chain: ActivityDefinition rows removed by the
		// ProcessDefinition or ActivityType triggers take their timer definitions with them.
		sqlString.append( " CREATE TRIGGER DelCasOnActivityDefinition_ActivityTimerDefinition AFTER DELETE ON ActivityDefinition REFERENCING OLD AS old_base FOR EACH ROW " );
		sqlString.append( " DELETE FROM ActivityTimerDefinition WHERE activityDefinitionId = old_base.activityDefinitionId " );
		
		stmt.executeUpdate( sqlString.toString() );
		
		dLog.prn( 2, "createTriggersForDeleteCascade(): Completed" );
	}




	/**
	 * Keeps IflowBlobTable free of orphaned chunks. Each BLOB column made in createTables stores a
	 * locator number, and its chunks live in IflowBlobTable under the owning table's name in upper
	 * case plus that locator. Each BLOB column gets two triggers: one deletes the chunks when the
	 * row is deleted, the other deletes the old chunks when the column is updated to a different
	 * locator. The TABLE_NAME literal in each trigger must match the upper-case name under which
	 * the chunks were written.
	 */
	private void createTriggersForLobs() throws Exception
	{
		dLog.prn( 2, "createTriggersForLobs(): Started" );
		
		dLog.prn( 2, "Creating Trigger : ActiveUser_longRaw_Del " );
		sqlString = new StringBuffer();
		// For example, deleting an ActiveUser row whose longRaw is 42 removes every chunk row with
		// TABLE_NAME 'ACTIVEUSER' and DATA_LOCATOR 42, whatever its chunk_no.
		sqlString.append( " CREATE TRIGGER ActiveUser_longRaw_Del AFTER DELETE ON ActiveUser REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVEUSER' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger :  ActiveUser_longRaw_Up" );
		sqlString = new StringBuffer();
		// The WHEN clause limits cleanup to real locator changes: an update that rewrites longRaw
		// with the same value keeps its chunks. When the old or new value is null, the comparison
		// is not true, so no chunks are deleted.
		sqlString.append( " CREATE TRIGGER ActiveUser_longRaw_Up AFTER UPDATE OF (longRaw) ON ActiveUser REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVEUSER' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger :  ActivityDataSet_longRaw_Del" );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ActivityDataSet_longRaw_Del AFTER DELETE ON ActivityDataSet REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVITYDATASET' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		sqlString = new StringBuffer();
		dLog.prn( 2, "Creating Trigger : ActivityDataSet_longRaw_Up " );
		sqlString.append( " CREATE TRIGGER ActivityDataSet_longRaw_Up AFTER UPDATE OF (longRaw) ON ActivityDataSet REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVITYDATASET' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : FileRecord_longRaw_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER FileRecord_longRaw_Del AFTER DELETE ON FileRecord REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'FILERECORD' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		sqlString = new StringBuffer();
		dLog.prn( 2, "Creating Trigger : FileRecord_longRaw_Up  " );
		sqlString.append( " CREATE TRIGGER FileRecord_longRaw_Up AFTER UPDATE OF (longRaw) ON FileRecord REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'FILERECORD' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : UserProfile_userProfile_Del " );
		sqlString = new StringBuffer();
		// UserProfile keeps its BLOB in the column named userProfile rather than longRaw, so these
		// two triggers compare that column.
		sqlString.append( " CREATE TRIGGER UserProfile_userProfile_Del AFTER DELETE ON UserProfile REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'USERPROFILE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.userProfile " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : UserProfile_userProfile_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER UserProfile_userProfile_Up AFTER UPDATE OF (userProfile) ON UserProfile REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.userProfile != new_base.userProfile) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'USERPROFILE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.userProfile " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : LockRecord_longRaw_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER LockRecord_longRaw_Del AFTER DELETE ON LockRecord REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'LOCKRECORD' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		sqlString = new StringBuffer();
		dLog.prn( 2, "Creating Trigger : LockRecord_longRaw_Up " );
		sqlString.append( " CREATE TRIGGER LockRecord_longRaw_Up AFTER UPDATE OF (longRaw) ON LockRecord REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'LOCKRECORD' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		dLog.prn( 2, "Creating Trigger : ProcessType_graphicsAttr_Del  " );
		sqlString = new StringBuffer();
		// The three type tables hold their BLOB in graphicsAttribute; their seed rows insert null
		// there, so they have no chunks to clean up until the column is set.
		sqlString.append( " CREATE TRIGGER ProcessType_graphicsAttr_Del AFTER DELETE ON ProcessType REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCESSTYPE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.graphicsAttribute " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcessType_graphicsAttr_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcessType_graphicsAttr_Up AFTER UPDATE OF (graphicsAttribute) ON ProcessType REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.graphicsAttribute != new_base.graphicsAttribute) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCESSTYPE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.graphicsAttribute " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ActivityType_graphicsAttr_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ActivityType_graphicsAttr_Del AFTER DELETE ON ActivityType REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVITYTYPE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.graphicsAttribute " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ActivityType_graphicsAttr_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ActivityType_graphicsAttr_Up AFTER UPDATE OF (graphicsAttribute) ON ActivityType REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.graphicsAttribute != new_base.graphicsAttribute) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVITYTYPE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.graphicsAttribute " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ArrowType_graphicsAttr_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ArrowType_graphicsAttr_Del AFTER DELETE ON ArrowType REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ARROWTYPE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.graphicsAttribute " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ArrowType_graphicsAttr_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ArrowType_graphicsAttr_Up AFTER UPDATE OF (graphicsAttribute) ON ArrowType REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.graphicsAttribute != new_base.graphicsAttribute) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ARROWTYPE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.graphicsAttribute " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcessDefinition_longRaw_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcessDefinition_longRaw_Del AFTER DELETE ON ProcessDefinition REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCESSDEFINITION' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcessDefinition_longRaw_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcessDefinition_longRaw_Up AFTER UPDATE OF (longRaw) ON ProcessDefinition REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCESSDEFINITION' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcDefAccess_longRaw_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcDefAccess_longRaw_Del AFTER DELETE ON ProcDefAccess REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCDEFACCESS' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcDefAccess_longRaw_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcDefAccess_longRaw_Up AFTER UPDATE OF (longRaw) ON ProcDefAccess REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCDEFACCESS' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ActivityDefinition_longRaw_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ActivityDefinition_longRaw_Del AFTER DELETE ON ActivityDefinition REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVITYDEFINITION' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ActivityDefinition_longRaw_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ActivityDefinition_longRaw_Up AFTER UPDATE OF (longRaw) ON ActivityDefinition REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVITYDEFINITION' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ArrowDefinition_longRaw_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ArrowDefinition_longRaw_Del AFTER DELETE ON ArrowDefinition REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ARROWDEFINITION' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ArrowDefinition_longRaw_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ArrowDefinition_longRaw_Up AFTER UPDATE OF (longRaw) ON ArrowDefinition REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ARROWDEFINITION' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ActivityTimerDefinition_data_Del " );
		sqlString = new StringBuffer();
		// The three timer and data set definition tables name their BLOB column data.
		sqlString.append( " CREATE TRIGGER ActivityTimerDefinition_data_Del AFTER DELETE ON ActivityTimerDefinition REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVITYTIMERDEFINITION' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.data " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ActivityTimerDefinition_data_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ActivityTimerDefinition_data_Up AFTER UPDATE OF (data) ON ActivityTimerDefinition REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.data != new_base.data) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVITYTIMERDEFINITION' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.data " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : DataSetDefinitionValues_data_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DataSetDefinitionValues_data_Del AFTER DELETE ON DataSetDefinitionValues REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'DATASETDEFINITIONVALUES' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.data " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : DataSetDefinitionValues_data_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER DataSetDefinitionValues_data_Up AFTER UPDATE OF (data) ON DataSetDefinitionValues REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.data != new_base.data) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'DATASETDEFINITIONVALUES' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.data " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcessTimerDefinition_data_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcessTimerDefinition_data_Del AFTER DELETE ON ProcessTimerDefinition REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCESSTIMERDEFINITION' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.data " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcessTimerDefinition_data_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcessTimerDefinition_data_Up AFTER UPDATE OF (data) ON ProcessTimerDefinition REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.data != new_base.data) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCESSTIMERDEFINITION' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.data " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcessInstance_attachments_Del " );
		sqlString = new StringBuffer();
		// ProcessInstance stores its BLOB in attachments; this trigger also fires for instance
		// rows removed by the ProcessDefinition cascade.
		sqlString.append( " CREATE TRIGGER ProcessInstance_attachments_Del AFTER DELETE ON ProcessInstance REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCESSINSTANCE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.attachments " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcessInstance_attachments_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcessInstance_attachments_Up AFTER UPDATE OF (attachments) ON ProcessInstance REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.attachments != new_base.attachments) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCESSINSTANCE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.attachments " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ActivityInstance_longRaw_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ActivityInstance_longRaw_Del AFTER DELETE ON ActivityInstance REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVITYINSTANCE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ActivityInstance_longRaw_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ActivityInstance_longRaw_Up AFTER UPDATE OF (longRaw) ON ActivityInstance REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'ACTIVITYINSTANCE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : JSpiHandle_longRaw_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER JSpiHandle_longRaw_Del AFTER DELETE ON JsPiHandle REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'JSPIHANDLE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : JSpiHandle_longRaw_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER JSpiHandle_longRaw_Up AFTER UPDATE OF (longRaw) ON JsPiHandle REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'JSPIHANDLE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : History_eventData_Del " );
		sqlString = new StringBuffer();
		// History and TimerInstance keep their BLOB in eventData.
		sqlString.append( " CREATE TRIGGER History_eventData_Del AFTER DELETE ON History REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'HISTORY' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.eventData " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : History_eventData_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER History_eventData_Up AFTER UPDATE OF (eventData) ON History REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.eventData != new_base.eventData) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'HISTORY' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.eventData " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcInstAccess_longRaw_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcInstAccess_longRaw_Del AFTER DELETE ON ProcInstAccess REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCINSTACCESS' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcInstAccess_longRaw_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcInstAccess_longRaw_Up AFTER UPDATE OF (longRaw) ON ProcInstAccess REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCINSTACCESS' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcessDataSet_longRaw_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcessDataSet_longRaw_Del AFTER DELETE ON ProcessDataSet REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCESSDATASET' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : ProcessDataSet_longRaw_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER ProcessDataSet_longRaw_Up AFTER UPDATE OF (longRaw) ON ProcessDataSet REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.longRaw != new_base.longRaw) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'PROCESSDATASET' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.longRaw " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : TimerInstance_eventData_Del " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER TimerInstance_eventData_Del AFTER DELETE ON TimerInstance REFERENCING OLD as old_base " );
		sqlString.append( " FOR EACH ROW DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'TIMERINSTANCE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.eventData " );
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Trigger : TimerInstance_eventData_Up " );
		sqlString = new StringBuffer();
		sqlString.append( " CREATE TRIGGER TimerInstance_eventData_Up AFTER UPDATE OF (eventData) ON TimerInstance REFERENCING OLD as old_base " );
		sqlString.append( " , NEW as new_base FOR EACH ROW WHEN (old_base.eventData != new_base.eventData) "  );
		sqlString.append( " DELETE FROM IflowBlobTable WHERE TABLE_NAME = 'TIMERINSTANCE' AND " );
		sqlString.append( " DATA_LOCATOR = old_base.eventData " );
		stmt.executeUpdate( sqlString.toString() );
		
		dLog.prn( 2, "createTriggersForLobs(): Completed" );
	}




	/**
	 * Defines six read-only join views over the instance tables, all built as plain inner joins. A
	 * row appears only when every joined table has a match, and a one-to-many join repeats the
	 * parent columns once per child row. The views must be created after createTables, and
	 * grantPermissions relies on these exact names.
	 */
	private void createViews() throws Exception
	{
		dLog.prn( 2, "createViews(): Started" );
		
		dLog.prn( 2, "Creating View : ProcessDefinitionListView " );
		sqlString = new StringBuffer();
		// One row per ProcessDefinition with renamed columns; no join, so every definition
		// appears.
		sqlString.append( " CREATE VIEW ProcessDefinitionListView AS (  ");
		sqlString.append( " SELECT  " );
		sqlString.append( " ProcessDefinition.processDefinitionId AS processDefinitionId, " );
		sqlString.append( " ProcessDefinition.label AS processDefinitionLabel, " );
		sqlString.append( " ProcessDefinition.owner AS processDefinitionOwner, " );
		sqlString.append( " ProcessDefinition.state AS processDefinitionState, " );
		sqlString.append( " ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " );
		sqlString.append( " ProcessDefinition.majorVersion AS processDefinitionMajorVersion, " );
		sqlString.append( " ProcessDefinition.minorVersion AS processDefinitionMinorVersion " );
		sqlString.append( " FROM ");
		sqlString.append( " ProcessDefinition)  " );
		
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating View : ProcessInstanceListView " );
		sqlString = new StringBuffer();
		// One row per (process instance, owner) pair: an instance with owners u1 and u2 shows up
		// twice, and an instance with no ProcessInstanceOwner row does not appear at all.
		sqlString.append( " CREATE VIEW ProcessInstanceListView AS ( ");
		sqlString.append( " SELECT " );
		sqlString.append( " ProcessDefinition.processDefinitionId AS processDefinitionId, " );
		sqlString.append( " ProcessDefinition.label AS processDefinitionLabel, " );
		sqlString.append( " ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " );

		sqlString.append( " ProcessInstance.processInstanceId AS processInstanceId, " );
		sqlString.append( " ProcessInstance.state AS processInstanceState, " );
		sqlString.append( " ProcessInstance.initiator AS processInstanceInitiator, " );
		sqlString.append( " ProcessInstance.priority AS processInstancePriority, " );
		sqlString.append( " ProcessInstance.createdTime AS processInstanceCreatedTime, " );
		sqlString.append( " ProcessInstance.closedTime AS processInstanceClosedTime, " );
		sqlString.append( " ProcessInstance.label AS processInstanceLabel, " );
		sqlString.append( " ProcessInstance.title AS processInstanceTitle, " );
		sqlString.append( " ProcessInstance.parentId AS processInstanceParentId, " );
		
		sqlString.append( " ProcessInstanceOwner.owner AS processInstanceOwner " );
		
		sqlString.append( " FROM  ");
		sqlString.append( " ProcessInstance, " );
		sqlString.append( " ProcessDefinition, "  );
		sqlString.append( " ProcessInstanceOwner " );
		sqlString.append( " WHERE " );
		sqlString.append( " ProcessInstance.processDefinitionId = ProcessDefinition.processDefinitionId ");
		sqlString.append( " AND  " );
		sqlString.append( " ProcessInstance.processInstanceId = ProcessInstanceOwner.processInstanceId) " );
		
		stmt.executeUpdate( sqlString.toString() );



		
		dLog.prn( 2, "Creating View : ProcessInstanceUdaListView " );
		sqlString = new StringBuffer();
		// Rows multiply across UDA values and owners: an instance with 3 UdaValues rows and 2
		// owners yields 3 × 2 = 6 rows, and an instance lacking either is left out.
		sqlString.append( " CREATE VIEW ProcessInstanceUdaListView AS ( ");
		sqlString.append( " SELECT " );
		sqlString.append( " ProcessDefinition.processDefinitionId AS processDefinitionId, " );
		sqlString.append( " ProcessDefinition.label AS processDefinitionLabel, " );
		sqlString.append( " ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " );

		sqlString.append( " ProcessInstance.processInstanceId AS processInstanceId, " );
		sqlString.append( " ProcessInstance.state AS processInstanceState, " );
		sqlString.append( " ProcessInstance.initiator AS processInstanceInitiator, " );
		sqlString.append( " ProcessInstance.priority AS processInstancePriority, " );
		sqlString.append( " ProcessInstance.createdTime AS processInstanceCreatedTime, " );
		sqlString.append( " ProcessInstance.closedTime AS processInstanceClosedTime, " );
		sqlString.append( " ProcessInstance.label AS processInstanceLabel, " );
		sqlString.append( " ProcessInstance.title AS processInstanceTitle, " );
		sqlString.append( " ProcessInstance.parentId AS processInstanceParentId, " );
		
		sqlString.append( " UdaValues.udaName AS udaName, " );
		sqlString.append( " UdaValues.intValue AS udaIntValue, " );
		sqlString.append( " UdaValues.longValue AS udaLongValue, " );
		sqlString.append( " UdaValues.stringValue AS udaStringValue, " );
		sqlString.append( " UdaValues.floatValue AS udaFloatValue, " );
		sqlString.append( " UdaValues.booleanValue AS udaBooleanValue, " );
		sqlString.append( " ProcessInstanceOwner.owner AS processInstanceOwner " );
		
		sqlString.append( " FROM " );
		sqlString.append( " ProcessInstance, " );
		sqlString.append( " ProcessDefinition, " );
		sqlString.append( " UdaValues, " );
		sqlString.append( " ProcessInstanceOwner " );
		sqlString.append( " WHERE " );
		sqlString.append( " ProcessInstance.processDefinitionId = ProcessDefinition.processDefinitionId " );
		sqlString.append( " AND " );
		sqlString.append( " ProcessInstance.processInstanceId = UdaValues.processInstanceId " );
		sqlString.append( " AND " );
		sqlString.append( " ProcessInstance.processInstanceId = ProcessInstanceOwner.processInstanceId)  " );
		
		stmt.executeUpdate( sqlString.toString() );


		
		dLog.prn( 2, "Creating View : WorkItemListView " );
		sqlString = new StringBuffer();
		// One row per work item joined to its process instance, definition and activity instance;
		// a work item whose activity instance row is gone drops out of this view.
		sqlString.append( " CREATE VIEW WorkItemListView AS ( ");
		sqlString.append( " SELECT " );
		sqlString.append( " ProcessDefinition.processDefinitionId AS processDefinitionId, " );
		sqlString.append( " ProcessDefinition.label AS processDefinitionLabel, " );
		sqlString.append( " ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " );

		sqlString.append( " ProcessInstance.processInstanceId AS processInstanceId, " );
		sqlString.append( " ProcessInstance.state AS processInstanceState, " );
		sqlString.append( " ProcessInstance.label AS processInstanceLabel, " );
		sqlString.append( " ProcessInstance.title AS processInstanceTitle, " );
		sqlString.append( " ProcessInstance.initiator AS processInstanceInitiator, " );
	    sqlString.append( " ProcessInstance.priority AS processInstancePriority, " );
	    sqlString.append( " ProcessInstance.createdTime AS processInstanceCreatedTime, " );

	    sqlString.append( " WorkItem.workItemId AS workItemId, " );
	    sqlString.append( " WorkItem.responsible AS workItemResponsible, " );
	    sqlString.append( " WorkItem.state AS workItemState, " );
	    sqlString.append( " WorkItem.createdTime AS workItemCreatedTime, " );
	    sqlString.append( " WorkItem.priority AS workItemPriority, " );
	    sqlString.append( " WorkItem.label AS workItemLabel, " );
	    sqlString.append( " WorkItem.activityInstanceId AS workItemActivityInstanceId, " );
	    sqlString.append( " WorkItem.choice AS workItemChoice, " );
	    // The due date comes from the activity instance the work item belongs to, so every work
	    // item of one activity shows the same activityDueDate.
	    sqlString.append( " ActivityInstance.dueDateExpireTime as activityDueDate " );
	    
		sqlString.append( " FROM " );
		sqlString.append( " WorkItem, " );
		sqlString.append( " ProcessInstance, " );
		sqlString.append( " ProcessDefinition, " );
		sqlString.append( " ActivityInstance " );
		sqlString.append( " WHERE " );
		sqlString.append( " ProcessInstance.processInstanceId = WorkItem.processInstanceId "  );
		sqlString.append( " AND ProcessDefinition.processDefinitionId = ProcessInstance.processDefinitionId "  );
		sqlString.append( " AND WorkItem.activityInstanceId = ActivityInstance.activityInstanceId) " );
		
		stmt.executeUpdate( sqlString.toString() );


		
		dLog.prn( 2, "Creating View : WorkItemUdaListView " );
		sqlString = new StringBuffer();
		// Work items repeated once per UDA of their process instance: a work item whose instance
		// has 4 UDA values appears 4 times, and one whose instance has none is omitted.
		sqlString.append( " CREATE VIEW WorkItemUdaListView AS ( ");
		sqlString.append( " SELECT " );
		sqlString.append( " ProcessDefinition.processDefinitionId AS processDefinitionId, " );
		sqlString.append( " ProcessDefinition.label AS processDefinitionLabel, " );
		sqlString.append( " ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " );

		sqlString.append( " ProcessInstance.processInstanceId AS processInstanceId, " );
		sqlString.append( " ProcessInstance.state AS processInstanceState, " );
		sqlString.append( " ProcessInstance.label AS processInstanceLabel, " );
		sqlString.append( " ProcessInstance.title AS processInstanceTitle, " );
		sqlString.append( " ProcessInstance.initiator AS processInstanceInitiator, " );
	    sqlString.append( " ProcessInstance.priority AS processInstancePriority, " );
	    sqlString.append( " ProcessInstance.createdTime AS processInstanceCreatedTime, " );
	    
	    sqlString.append( " WorkItem.workItemId AS workItemId, " );
	    sqlString.append( " WorkItem.responsible AS workItemResponsible, " );
	    sqlString.append( " WorkItem.state AS workItemState, " );
	    sqlString.append( " WorkItem.createdTime AS workItemCreatedTime, " );
	    sqlString.append( " WorkItem.priority AS workItemPriority, " );
	    sqlString.append( " WorkItem.label AS workItemLabel,  " );
	    sqlString.append( " WorkItem.activityInstanceId AS workItemActivityInstanceId,  " );
	    sqlString.append( " WorkItem.choice AS workItemChoice, " );
	    sqlString.append( " ActivityInstance.dueDateExpireTime as activityDueDate, " );
	    
	    sqlString.append( " UdaValues.udaName AS udaName,  " );
	    sqlString.append( " UdaValues.intValue AS udaIntValue, " );
	    sqlString.append( " UdaValues.longValue AS udaLongValue, " );
	    sqlString.append( " UdaValues.stringValue AS udaStringValue, " );
	    sqlString.append( " UdaValues.floatValue AS udaFloatValue, " );
	    sqlString.append( " UdaValues.booleanValue AS udaBooleanValue " );

		sqlString.append( " FROM " );
		sqlString.append( " WorkItem, " );
		sqlString.append( " ProcessInstance, " );
		sqlString.append( " ProcessDefinition,  " );
		sqlString.append( " UdaValues, " );
		sqlString.append( " ActivityInstance " );
		sqlString.append( " WHERE " );
		sqlString.append( " ProcessInstance.processInstanceId = WorkItem.processInstanceId "  );
		sqlString.append( " AND " );
		sqlString.append( " ProcessDefinition.processDefinitionId = ProcessInstance.processDefinitionId "  );
		sqlString.append( " AND ProcessInstance.processInstanceId = UdaValues.processInstanceId  " );
		sqlString.append( " AND WorkItem.activityInstanceId = ActivityInstance.activityInstanceId) " );
		
		stmt.executeUpdate( sqlString.toString() );



		
		dLog.prn( 2, "Creating View : WorkItemView " );
		sqlString = new StringBuffer();
		// Keeps the WorkItem columns under their own names, adds instance and definition labels,
		// and does not join ActivityInstance, so it still lists work items whose activity instance
		// row is missing.
		sqlString.append( " CREATE VIEW WorkItemView AS ( ");
		sqlString.append( " SELECT " );
		sqlString.append( " WorkItem.workItemId, " );
		sqlString.append( " WorkItem.activityInstanceId, " );
		sqlString.append( " WorkItem.responsible, " );
		sqlString.append( " WorkItem.state,  " );
		sqlString.append( " WorkItem.label,  " );
		sqlString.append( " WorkItem.createdTime,   " );
		sqlString.append( " WorkItem.priority,  " );
		sqlString.append( " WorkItem.processInstanceId, " );
		sqlString.append( " WorkItem.choice,  " );

		sqlString.append( " ProcessInstance.label AS processInstanceLabel,  " );
		sqlString.append( " ProcessInstance.title AS processInstanceTitle, " );

		sqlString.append( " ProcessDefinition.label AS processDefinitionLabel, " );
		sqlString.append( " ProcessDefinition.templateIdentifier " );

		sqlString.append( " FROM " );
		sqlString.append( " WorkItem, " );
		sqlString.append( " ProcessInstance, " );
		sqlString.append( " ProcessDefinition " );
		sqlString.append( " WHERE " );
		sqlString.append( " ProcessInstance.processInstanceId = WorkItem.processInstanceId "  );
		sqlString.append( " AND " );
		sqlString.append( " ProcessDefinition.processDefinitionId = ProcessInstance.processDefinitionId) "  );
		
		stmt.executeUpdate( sqlString.toString() );
		
		dLog.prn( 2, "createViews(): Completed" );	
	}




	/**
	 * Adds secondary indexes on the columns the views and cascade triggers join or filter on,
	 * mostly processInstanceId. Runs after createTables, since each index names an existing table
	 * and column.
	 */
	private void createIndexes() throws Exception
	{
		dLog.prn( 2, "createIndexes(): Started" );
		
		dLog.prn( 2, "Creating Index : Workitem_act_resp_idx " );
		
		sqlString = new StringBuffer();
		// Composite index on activityInstanceId then responsible; with activityInstanceId as its
		// leading column it also covers lookups by activity instance alone.
		sqlString.append( " CREATE INDEX Workitem_act_resp_idx ON WorkItem (activityInstanceId, responsible) " ) ;
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Index : Arrins_srcact_idx " );
		
		sqlString = new StringBuffer();
		// Indexes the source activity instance of arrows, separate from the processInstanceId
		// index on the same table made below.
		sqlString.append( " CREATE INDEX Arrins_srcact_idx ON ArrowInstance (srcActivityInstanceId) " ) ;
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "Creating Index : History_ishandled_idx " );
		
		sqlString = new StringBuffer();
		// History gets three single-column indexes in total: isHandled, serverName and
		// processInstanceId.
		sqlString.append( " CREATE INDEX History_ishandled_idx ON History (isHandled) " ) ;
		stmt.executeUpdate( sqlString.toString() );
		

		dLog.prn( 2, "Creating Index : History_srvr_idx " );
		
		sqlString = new StringBuffer();
		sqlString.append( " CREATE INDEX History_srvr_idx ON History (serverName) " ) ;
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Index : Workitem_act_resp_idx " );
		
		sqlString = new StringBuffer();
		// Indexes ArrowInstance by processInstanceId, the column the ProcessInstance delete
		// trigger filters on.
		sqlString.append( " CREATE INDEX Arrins_piid_idx ON ArrowInstance (processInstanceId)  " ) ;
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Index : History_piid_idx " );
		
		sqlString = new StringBuffer();
		sqlString.append( " CREATE INDEX History_piid_idx ON History (processInstanceId) " ) ;
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Index : Actins_piid_idx " );
		
		sqlString = new StringBuffer();
		sqlString.append( " CREATE INDEX Actins_piid_idx ON ActivityInstance (processInstanceId) " ) ;
		stmt.executeUpdate( sqlString.toString() );	
		
		
		dLog.prn( 2, "Creating Index : Timins_piid_idx " );
		
		sqlString = new StringBuffer();
		sqlString.append( " CREATE INDEX Timins_piid_idx ON TimerInstance (processInstanceId) " ) ;
		stmt.executeUpdate( sqlString.toString() );	
		
		
		dLog.prn( 2, "Creating Index : Worins_piid_idx " );
		
		sqlString = new StringBuffer();
		sqlString.append( " CREATE INDEX Worins_piid_idx ON WorkItem (processInstanceId) " ) ;
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Index : Actins_duedate_idx " );
		
		sqlString = new StringBuffer();
		// Indexes the column exposed as activityDueDate in the two work item list views.
		sqlString.append( " CREATE INDEX Actins_duedate_idx ON ActivityInstance (dueDateExpireTime) " ) ;
		stmt.executeUpdate( sqlString.toString() );
		
		
		dLog.prn( 2, "Creating Index : Udavalues_udaname_idx " );
		
		sqlString = new StringBuffer();
		// Indexes UDA names; UdaValues' primary key already starts with processInstanceId, so
		// lookups by name alone need this separate index.
		sqlString.append( " CREATE INDEX Udavalues_udaname_idx ON UdaValues (udaName) " ) ;
		stmt.executeUpdate( sqlString.toString() );


		dLog.prn( 2, "createIndexes(): Completed" );
	}



	/**
	 * Creates the 35 application tables, but only when both flags are true; in the createDatabase
	 * sequence createCatalog and createSchema have just set both, so the block always runs there.
	 * Every id column is LARGEINT, matching the Java long used by the procedures. Every BLOB
	 * column stores a locator into IflowBlobTable that the LOB triggers clean up.
	 */
	private void createTables() throws Exception
	{
		dLog.prn( 2, "createTables(): Started" );	
		
		if ( databaseExists && schemaExists )
		{
			
			dLog.prn( 2, "Creating Table : ArchivedProcessInstance" );
			sqlString = new StringBuffer();
			// xmlString here, ArchivedProcessDefinition.xmlString and TriggerDefinition.scripts
			// are the CLOB columns; none of them has a cleanup trigger in createTriggersForLobs.
			sqlString.append( " CREATE TABLE ArchivedProcessInstance ( " );
			sqlString.append( " id                    LARGEINT     NOT NULL , " );
			sqlString.append( " label                 VARCHAR(64)  NOT NULL , " );
			sqlString.append( " processDefinitionId   LARGEINT     NOT NULL , " );
			sqlString.append( " timeCreated           TIMESTAMP    , " );
			sqlString.append( " timeCompleted         TIMESTAMP    , " );
			sqlString.append( " xmlString             CLOB         , " );
			sqlString.append( " CONSTRAINT PK_ArcProcInst_Id PRIMARY KEY ( id )) " );
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ActiveUser" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ActiveUser ( " );
			sqlString.append( " id           LARGEINT    NOT NULL , " );
			// NOT NULL on longRaw means every ActiveUser row must carry a locator; the same holds
			// for FileRecord, LockRecord, ProcDefAccess, JsPiHandle, ProcInstAccess and
			// DataSetDefinitionValues.data.
			sqlString.append( " longRaw BLOB        NOT NULL , " );
			sqlString.append( " CONSTRAINT PK_ActiveUser_Id PRIMARY KEY ( id ) ) " );
			stmt.executeUpdate( sqlString.toString() );

			
			dLog.prn( 2, "Creating Table : ActivityDataSet " );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ActivityDataSet ( " );
			sqlString.append( " longRaw             BLOB       , " );
			sqlString.append( " activityInstanceId  LARGEINT   NOT NULL , " );
			// Keyed by activityInstanceId alone, so an activity instance has at most one data set
			// row.
			sqlString.append( " CONSTRAINT PK_ActDataSet_ActInstId PRIMARY KEY  ( activityInstanceId ) ) " );
			stmt.executeUpdate( sqlString.toString() );

			
			dLog.prn( 2, "Creating Table : ActivityDataSetDefinition" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ActivityDataSetDefinition ( " );
			sqlString.append( " name                  VARCHAR(64)      NOT NULL , " );
			sqlString.append( " type                  INT              NOT NULL , " );
			sqlString.append( " activityDefinitionId  LARGEINT         NOT NULL , " );
			// Composite key: the same data set name may appear under different activity
			// definitions, but only once per definition.
			sqlString.append( " CONSTRAINT PK_ActDataSetDef_Nm_ActInstId PRIMARY KEY   ( name, activityDefinitionId) ) " );
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ArchivedProcessDefinition" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ArchivedProcessDefinition ( " );
			sqlString.append( " id        LARGEINT    NOT NULL , " );
			sqlString.append( " label     VARCHAR(64) NOT NULL , " );
			sqlString.append( " xmlString CLOB        ,  " );
			sqlString.append( " CONSTRAINT PK_ArcProcDef_Id PRIMARY KEY  (id) ) " );
			stmt.executeUpdate( sqlString.toString() );

			
			dLog.prn( 2, "Creating Table : ElementLock" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ElementLock ( " );
			sqlString.append( " type          LARGEINT  NOT NULL , " );
			sqlString.append( " elementId     LARGEINT  NOT NULL , " );
			sqlString.append( " lockingId     LARGEINT  NOT NULL , " );
			sqlString.append( " timeLocked    TIMESTAMP NOT NULL , " );
			// One lock row per (type, elementId) pair; inserting a second lock for the same
			// element violates the key.
			sqlString.append( " CONSTRAINT PK_ElementLk_ty_eId PRIMARY KEY  ( type, elementId) ) " );
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : FileRecord" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE FileRecord ( " );
			sqlString.append( " id           LARGEINT    NOT NULL , " );
			sqlString.append( " longRaw  BLOB       NOT NULL ,  " );
			sqlString.append( " CONSTRAINT PK_FileRecord_Id PRIMARY KEY  ( id ) ) " );
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : MaxId" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE MaxId ( " );
			sqlString.append( " objectType    VARCHAR(64) NOT NULL , " );
			sqlString.append( " nextId        LARGEINT    NOT NULL , " );
			// One counter row per objectType, seeded by insertInitialValues; the key stops a type
			// from having two counters.
			sqlString.append( " CONSTRAINT PK_MaxId_ObjTy PRIMARY KEY   ( objectType ) )  "  );
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ProcessDefinitionVersion" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ProcessDefinitionVersion ( " );
			sqlString.append( " label                         VARCHAR(64) NOT NULL , " );
			sqlString.append( " publishedProcessDefinitionId  LARGEINT    NOT NULL , " );
			sqlString.append( " latestMajorVersion            INT         NOT NULL , " );
			sqlString.append( " latestMinorVersion            INT         NOT NULL , " );
			sqlString.append( " latestProcessDefinitionId     LARGEINT    NOT NULL , " );
			// Keyed by label alone, so each label holds a single version record pointing at its
			// published and latest definitions.
			sqlString.append( " CONSTRAINT PK_ProcDefVer_lbl PRIMARY KEY  ( label ) ) " );
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : UserProfile" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE UserProfile ( " );
			sqlString.append( " userProfileId VARCHAR(200) NOT NULL , " );
			sqlString.append( " userProfile   BLOB         , " );
			sqlString.append( " CONSTRAINT PK_UserProfile_UserProfId PRIMARY KEY   ( userProfileId ) ) " );
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : Version " );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE Version ( " );
			sqlString.append( " product       VARCHAR(64)  NOT NULL , " );
			sqlString.append( " build         VARCHAR(64)  NOT NULL , " );
			sqlString.append( " schemaId      INT          NOT NULL , " );
			sqlString.append( " schemaBuild   INT          NOT NULL , " );
			// Keyed by (schemaId, schemaBuild); insertInitialValues adds the one row this install
			// writes.
			sqlString.append( " CONSTRAINT PK_Version_SchId_SchBld PRIMARY KEY   ( schemaId, schemaBuild )  ) "  );
			stmt.executeUpdate( sqlString.toString() );

			
			dLog.prn( 2, "Creating Table : LockRecord" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE LockRecord ( " );
			sqlString.append( " id           LARGEINT    NOT NULL , " );
			sqlString.append( " longRaw BLOB        NOT NULL , " );
			sqlString.append( " CONSTRAINT PK_LockRecord_Id PRIMARY KEY   ( id ) ) " );
			stmt.executeUpdate( sqlString.toString() );

			
			dLog.prn( 2, "Creating Table : ProcessType" );
			sqlString = new StringBuffer();
			// Column order matters: insertInitialValues inserts ProcessType rows by position,
			// without a column list, in exactly this order of id, three flags, name, description,
			// graphicsAttribute.
			sqlString.append( " CREATE TABLE ProcessType ( " );
			sqlString.append( " processTypeId         LARGEINT         NOT NULL , " );
			sqlString.append( " hasInitScript         SMALLINT         NOT NULL , " );
			sqlString.append( " hasCommitScript       SMALLINT         NOT NULL , " );
			sqlString.append( " hasProcessOwnerScript SMALLINT         NOT NULL , " );
			sqlString.append( " name                  VARCHAR(64)      NOT NULL , " );
			sqlString.append( " description           VARCHAR(256)     , " );
			sqlString.append( " graphicsAttribute     BLOB             , " );
			sqlString.append( " CONSTRAINT PK_ProcType_ProcTyId PRIMARY KEY   ( processTypeId )   ) ");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ActivityType" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ActivityType ( " );
			sqlString.append( " activityTypeId            LARGEINT         NOT NULL , " );
			sqlString.append( " hasBodyScript             SMALLINT         NOT NULL , " );
			sqlString.append( " hasWorkAssignmentScript   SMALLINT         NOT NULL , " );
			sqlString.append( " hasEpilogueScript         SMALLINT         NOT NULL , " );
			sqlString.append( " name                      VARCHAR(64)      NOT NULL , " );
			sqlString.append( " description               VARCHAR(256)     , " );
			sqlString.append( " graphicsAttribute         BLOB             , " );
			sqlString.append( " CONSTRAINT PK_ActType_ActTyId PRIMARY KEY   ( activityTypeId ) ) ");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ArrowType " );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ArrowType ( " );
			sqlString.append( " arrowTypeId       LARGEINT     NOT NULL , " );
			sqlString.append( " hasViewerScript   SMALLINT     NOT NULL , " );
			sqlString.append( " hasServerScript   SMALLINT     NOT NULL , " );
			sqlString.append( " isTimer           SMALLINT     NOT NULL , " );
			sqlString.append( " name              VARCHAR(64)  NOT NULL , " );
			sqlString.append( " description       VARCHAR(256) , " );
			sqlString.append( " graphicsAttribute BLOB         , " );
			sqlString.append( " CONSTRAINT PK_ArrowType_ArwTyId PRIMARY KEY   ( arrowTypeId ) ) ");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ProcessDefinition" );
			sqlString = new StringBuffer();
			// processTypeId links each definition to ProcessType, which the delete cascade uses;
			// no foreign key is declared, so the link holds only through the triggers and the
			// application.
			sqlString.append( " CREATE TABLE ProcessDefinition ( " );
			sqlString.append( " processDefinitionId   LARGEINT        NOT NULL , " );
			sqlString.append( " label                 VARCHAR(64)     NOT NULL , " );
			sqlString.append( " processTypeId         LARGEINT        NOT NULL , " );
			sqlString.append( " templateIdentifier    VARCHAR(256)    , " );
			sqlString.append( " owner                 VARCHAR(64)     NOT NULL , " );
			sqlString.append( " title                 VARCHAR(128)    , " );
			sqlString.append( " description           VARCHAR(256)    , " );
			sqlString.append( " longRaw               BLOB            , " );
			sqlString.append( " state                 INT             NOT NULL , " );
			sqlString.append( " processOwnerRole      VARCHAR(256)    , " );
			sqlString.append( " majorVersion          INT             , " );
			sqlString.append( " minorVersion          INT             , " );
			sqlString.append( " parentVersion         VARCHAR(64)     , " );
			sqlString.append( " versionComment        VARCHAR(256)    , " );
			sqlString.append( " creationTime          TIMESTAMP       , " );
			sqlString.append( " organization          VARCHAR(256)    , " );
			sqlString.append( " flags                 INT             , " );
			sqlString.append( " sequenceId            INT             NOT NULL , " );
			sqlString.append( " CONSTRAINT PK_ProcDef_ProcDefId PRIMARY KEY  (processDefinitionId) )" );
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ProcDefAccess" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ProcDefAccess ( " );
			sqlString.append( " id                LARGEINT    NOT NULL , " );
			sqlString.append( " longRaw           BLOB        NOT NULL ,  " );
			sqlString.append( " CONSTRAINT PK_ProcDefAccess_Id PRIMARY KEY  (id) )" );
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ActivityDefinition " );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ActivityDefinition ( " );
			sqlString.append( " activityDefinitionId      LARGEINT        NOT NULL , " );
			// subProcessDefinitionId and activityTypeId are NOT NULL, so every activity definition
			// must name both; the ActivityType cascade deletes definitions by activityTypeId.
			sqlString.append( " subProcessDefinitionId    LARGEINT        NOT NULL , " );
			sqlString.append( " activityTypeId            LARGEINT        NOT NULL , " );
			sqlString.append( " label                     VARCHAR(64)     NOT NULL , " );
			sqlString.append( " processDefinitionId       LARGEINT        NOT NULL , " );
			sqlString.append( " activityRole              VARCHAR(256)    , " );
			sqlString.append( " longRaw                   BLOB            , " );
			sqlString.append( " posX                      SMALLINT        NOT NULL , " );
			sqlString.append( " posY                      SMALLINT        NOT NULL , " );
			sqlString.append( " description               VARCHAR(256)    , " );
			sqlString.append( " subProcessDefinitionName  VARCHAR(64)     , " );
			sqlString.append( " flags                     INT             , " );
			sqlString.append( " customNodeType            VARCHAR(256)    , " );
			sqlString.append( " subProcessDefinitionURI   VARCHAR(2000)   , " );
			sqlString.append( " CONSTRAINT PK_ActDef_Id PRIMARY KEY  (activityDefinitionId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ArrowDefinition" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ArrowDefinition ( " );
			sqlString.append( " arrowDefinitionId             LARGEINT    NOT NULL , " );
			sqlString.append( " arrowTypeId                   LARGEINT    NOT NULL , " );
			sqlString.append( " processDefinitionId           LARGEINT    NOT NULL , " );
			sqlString.append( " label                         VARCHAR(64) NOT NULL , " );
			sqlString.append( " longRaw                       BLOB        , " );
			sqlString.append( " description                   VARCHAR(256), " );
			sqlString.append( " srcActivityDefinitionId       LARGEINT    NOT NULL , " );
			sqlString.append( " targetActivityDefinitionId    LARGEINT    NOT NULL , " );
			sqlString.append( " event                         VARCHAR(64) , " );
			sqlString.append( " posX1                         SMALLINT    NOT NULL , " );
			sqlString.append( " posY1                         SMALLINT    NOT NULL , " );
			sqlString.append( " posX2                         SMALLINT    NOT NULL , " );
			sqlString.append( " posY2                         SMALLINT    NOT NULL , " );
			sqlString.append( " CONSTRAINT PK_ArwDef_adiId PRIMARY KEY  (arrowDefinitionId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ActivityTimerDefinition " );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ActivityTimerDefinition ( " );
			sqlString.append( " timerId               LARGEINT    NOT NULL , " );
			sqlString.append( " activityDefinitionId  LARGEINT    NOT NULL , " );
			sqlString.append( " label                 VARCHAR(64) , " );
			sqlString.append( " data                  BLOB        , " );
			sqlString.append( " isDueDate             SMALLINT    , " );
			sqlString.append( " CONSTRAINT PK_ActTiDef_Id PRIMARY KEY  (timerId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ProcessDataSetDefinition" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ProcessDataSetDefinition ( " );
			sqlString.append( " name                  VARCHAR(64)     NOT NULL , " );
			sqlString.append( " type                  INT             NOT NULL , " );
			sqlString.append( " processDefinitionId   LARGEINT        NOT NULL , " );
			sqlString.append( " attributes            LARGEINT        NOT NULL , " );
			sqlString.append( " cubeNames             VARCHAR(256)    , " );
			sqlString.append( " aggregates            VARCHAR(256)    , " );
			sqlString.append( " CONSTRAINT PK_ProcDSDef_PdId PRIMARY KEY  (name, processDefinitionId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : DataSetDefinitionValues " );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE DataSetDefinitionValues ( " );
			sqlString.append( " data                  BLOB      NOT NULL , " );
			sqlString.append( " processDefinitionId   LARGEINT  NOT NULL , " );
			sqlString.append( " CONSTRAINT PK_DtSetDefVal_PdId PRIMARY KEY  (processDefinitionId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : TriggerDefinition" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE TriggerDefinition ( " );
			sqlString.append( " id                    LARGEINT        NOT NULL , " );
			sqlString.append( " typeId                LARGEINT        NOT NULL , " );
			sqlString.append( " processDefinitionId   LARGEINT        NOT NULL , " );
			sqlString.append( " activityDefinitionId  LARGEINT        NOT NULL , " );
			sqlString.append( " state                 INT             NOT NULL , " );
			sqlString.append( " label                 VARCHAR(64)     NOT NULL , " );
			sqlString.append( " description           VARCHAR(256)    , " );
			sqlString.append( " scripts               CLOB            , " );
			sqlString.append( " hint                  VARCHAR(2000)   , " );
			sqlString.append( " CONSTRAINT PK_TrgDef_Id PRIMARY KEY  (id) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ProcessTimerDefinition " );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ProcessTimerDefinition ( " );
			sqlString.append( " timerId               LARGEINT    NOT NULL , " );
			sqlString.append( " processDefinitionId   LARGEINT    NOT NULL , " );
			sqlString.append( " label                 VARCHAR(64) NOT NULL , " );
			sqlString.append( " data                  BLOB        , " );
			sqlString.append( " CONSTRAINT PK_ProcTDef_TmId PRIMARY KEY  (timerId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ProcessInstance" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ProcessInstance ( " );
			sqlString.append( " processInstanceId     LARGEINT        NOT NULL , " );
			sqlString.append( " processDefinitionId   LARGEINT        NOT NULL , " );
			// parentId is NOT NULL, so a top-level instance still needs some value here; the list
			// views expose it as processInstanceParentId.
			sqlString.append( " parentId              LARGEINT        NOT NULL , " );
			sqlString.append( " state                 INT             NOT NULL , " );
			sqlString.append( " initiator             VARCHAR(256)    NOT NULL , " );
			sqlString.append( " priority              INT             NOT NULL , " );
			sqlString.append( " createdTime           TIMESTAMP       NOT NULL , " );
			sqlString.append( " label                 VARCHAR(64)     NOT NULL , " );
			sqlString.append( " title                 VARCHAR(128)    , " );
			sqlString.append( " description           VARCHAR(256)    , " );
			sqlString.append( " attachments           BLOB            , " );
			sqlString.append( " closedTime            TIMESTAMP       , " );
			sqlString.append( " sequenceId            INT             , " );
			sqlString.append( " parentProcessURI      VARCHAR(2000)   , " );
			sqlString.append( " CONSTRAINT PK_ProcIns_PiId PRIMARY KEY  (processInstanceId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ActivityInstance" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ActivityInstance ( " );
			sqlString.append( " activityInstanceId    LARGEINT       NOT NULL , " );
			sqlString.append( " state                 INT            NOT NULL , " );
			sqlString.append( " processInstanceId     LARGEINT       NOT NULL , " );
			sqlString.append( " activityDefinitionId  LARGEINT       NOT NULL , " );
			sqlString.append( " longRaw               BLOB           , " );
			// subProcessInstanceId is NOT NULL like parentId on ProcessInstance; dueDateExpireTime
			// may be null and is indexed.
			sqlString.append( " subProcessInstanceId  LARGEINT       NOT NULL , " );
			sqlString.append( " subProcessInstanceURI VARCHAR(2000)  , " );
			sqlString.append( " dueDateExpireTime     TIMESTAMP      , " );
			sqlString.append( " CONSTRAINT PK_ActInst_ActId PRIMARY KEY  (activityInstanceId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : JsPiHandle" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE JsPiHandle ( " );
			sqlString.append( " id                LARGEINT       NOT NULL , " );
			sqlString.append( " longRaw           BLOB           NOT NULL ,  " );
			sqlString.append( " CONSTRAINT PK_JsPiHdl_Id PRIMARY KEY  (id) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : History" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE History ( " );
			// processInstanceId ties history rows to an instance for the cascade trigger;
			// serverName and isHandled are the other indexed columns.
			sqlString.append( " historyId         LARGEINT     NOT NULL , " );
			sqlString.append( " eventCode         INT          NOT NULL , " );
			sqlString.append( " eventType         VARCHAR(128) NOT NULL , " );
			sqlString.append( " eventData         BLOB         , " );
			sqlString.append( " createdTime       TIMESTAMP    NOT NULL , " );
			sqlString.append( " responsible       VARCHAR(256) NOT NULL , " );
			sqlString.append( " isHandled         SMALLINT     NOT NULL , " );
			sqlString.append( " producerType      INT          NOT NULL , " );
			sqlString.append( " producerId        LARGEINT     NOT NULL , " );
			sqlString.append( " consumerType      INT          NOT NULL , " );
			sqlString.append( " consumerId        LARGEINT     NOT NULL , " );
			sqlString.append( " processInstanceId LARGEINT     NOT NULL , " );
			sqlString.append( " serverName        VARCHAR(64)  , " );
			sqlString.append( " CONSTRAINT PK_History_HiId PRIMARY KEY  (historyId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : WorkItem " );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE WorkItem ( " );
			sqlString.append( " workItemId            LARGEINT    NOT NULL , " );
			sqlString.append( " activityInstanceId    LARGEINT    NOT NULL , " );
			// responsible, label and choice are limited to 64 characters, which bounds the values
			// createWorkItems can insert.
			sqlString.append( " responsible           VARCHAR(64) NOT NULL , " );
			sqlString.append( " state                 INT         NOT NULL , " );
			sqlString.append( " createdTime           TIMESTAMP   NOT NULL , " );
			sqlString.append( " priority              INT         NOT NULL , " );
			sqlString.append( " label                 VARCHAR(64) NOT NULL , " );
			sqlString.append( " processInstanceId     LARGEINT    NOT NULL , " );
			sqlString.append( " choice                VARCHAR(64) , " );
			sqlString.append( " CONSTRAINT PK_WrkItm_WiId PRIMARY KEY  (workItemId) )");
			stmt.executeUpdate( sqlString.toString() );


			dLog.prn( 2, "Creating Table : ProcessInstanceOwner" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ProcessInstanceOwner ( " );
			// The owner column is 225 characters wide and, with processInstanceId, forms the key,
			// so each owner appears at most once per instance.
			sqlString.append( " owner             VARCHAR(225)   NOT NULL , " );
			sqlString.append( " processInstanceId LARGEINT       NOT NULL , " );
			sqlString.append( " CONSTRAINT PK_ProcInstOwner_PiId PRIMARY KEY  (owner, processInstanceId) )");
			stmt.executeUpdate( sqlString.toString() );


			dLog.prn( 2, "Creating Table :ProcInstAccess " );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ProcInstAccess ( " );
			sqlString.append( " id              LARGEINT NOT NULL , " );
			sqlString.append( " longRaw         BLOB     NOT NULL , " );
			sqlString.append( " CONSTRAINT PK_ProcInstAccess_Id PRIMARY KEY  (id) )" );
			stmt.executeUpdate( sqlString.toString() );


			dLog.prn( 2, "Creating Table : ProcessDataSet " );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ProcessDataSet ( " );
			sqlString.append( " longRaw             BLOB        , " );
			sqlString.append( " processInstanceId   LARGEINT    NOT NULL , " );
			sqlString.append( " CONSTRAINT PK_ProcDtSet_PiId PRIMARY KEY  (processInstanceId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : ArrowInstance " );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE ArrowInstance ( " );
			sqlString.append( " arrowInstanceId           LARGEINT    NOT NULL , " );
			sqlString.append( " state                     INT         NOT NULL , " );
			sqlString.append( " processInstanceId         LARGEINT    NOT NULL , " );
			sqlString.append( " arrowDefinitionId         LARGEINT    NOT NULL , " );
			sqlString.append( " srcActivityInstanceId     LARGEINT    NOT NULL , " );
			sqlString.append( " targetActivityInstanceId  LARGEINT    NOT NULL , " );
			sqlString.append( " label                     VARCHAR(64) NOT NULL , " );
			sqlString.append( " CONSTRAINT PK_ArwInst_Id PRIMARY KEY  (arrowInstanceId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : TimerInstance" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE TimerInstance ( " );
			sqlString.append( " timerInstanceId       LARGEINT     NOT NULL , " );
			sqlString.append( " timerDefinitionId     LARGEINT     NOT NULL , " );
			sqlString.append( " realTimeInMillis      VARCHAR(32)  NOT NULL , " );
			sqlString.append( " deltaTimeInMillis     VARCHAR(32)  NOT NULL , " );
			sqlString.append( " timerTypeId           INT          NOT NULL , " );
			sqlString.append( " eventType             VARCHAR(128) NOT NULL , " );
			sqlString.append( " eventCode             INT          , " );
			sqlString.append( " eventData             BLOB         , " );
			sqlString.append( " timerTimeStamp        TIMESTAMP    , " );
			sqlString.append( " responsible           VARCHAR(256) NOT NULL , " );
			sqlString.append( " isHandled             SMALLINT     , " );
			sqlString.append( " producerType          INT          , " );
			sqlString.append( " producerId            LARGEINT     NOT NULL , " );
			sqlString.append( " consumerType          INT          , " );
			sqlString.append( " consumerId            LARGEINT     NOT NULL , " );
			sqlString.append( " processInstanceId     LARGEINT     NOT NULL , " );
			sqlString.append( " serverName            VARCHAR(128)          , " );
			sqlString.append( " CONSTRAINT PK_TimerInst_TmInsId PRIMARY KEY  (timerInstanceId) )");
			stmt.executeUpdate( sqlString.toString() );
			
			
			dLog.prn( 2, "Creating Table : UdaValues" );
			sqlString = new StringBuffer();
			sqlString.append( " CREATE TABLE UdaValues ( " );
			sqlString.append( " processInstanceId LARGEINT       NOT NULL , " );
			sqlString.append( " udaName           VARCHAR(64)    NOT NULL , " );
			sqlString.append( " udaType           INT            NOT NULL , " );
			sqlString.append( " intValue          INT            , " );
			sqlString.append( " longValue         LARGEINT       NOT NULL , " );
			sqlString.append( " floatValue        FLOAT          , " );
			sqlString.append( " stringValue       VARCHAR(256)   , " );
			sqlString.append( " booleanValue      SMALLINT       , " );
			// One value row per UDA name per instance; the UDA views join on processInstanceId and
			// repeat instance columns for each such row.
			sqlString.append( " CONSTRAINT PK_UdaVals_PiId PRIMARY KEY  (processInstanceId, udaName) )");
			stmt.executeUpdate( sqlString.toString() );

			dLog.prn( 2, "createTables(): Completed" );
		}
	}
	
	
	/**
	 * Seeds the type tables and id counters a fresh install needs, after everything else has been
	 * created. Each MaxId nextId is one past the highest id seeded for that type and 0 where
	 * nothing is seeded: ArrowType ids 0 and 1 give 2, ActivityType ids 0 through 11 give 12, and
	 * ProcessType id 0 gives 1. The INSERTs without a column list depend on the column order in
	 * createTables.
	 */
	private void insertInitialValues() throws Exception 
	{
		dLog.prn( 2, "insertInitialValues(): Started" );	
		sqlString = new StringBuffer();
		// Values follow ArrowType's column order: id, hasViewerScript, hasServerScript, isTimer,
		// name, description, graphicsAttribute; only the timer arrow (id 1) has isTimer set to 1.
		sqlString.append( " INSERT INTO ArrowType   VALUES(0, 1, 1, 0, 'regular', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ArrowType   VALUES(1, 1, 1, 1, 'timer', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ProcessType VALUES(0, 1, 1, 1, 'regular', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		// ActivityType values are id, hasBodyScript, hasWorkAssignmentScript, hasEpilogueScript,
		// name, description, graphicsAttribute; condition, subprocess and remotesubprocess are
		// seeded with hasWorkAssignmentScript 0.
		sqlString.append( " INSERT INTO ActivityType VALUES(0,  1, 1, 1, 'start', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ActivityType VALUES(1,  1, 1, 1, 'exit', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ActivityType VALUES(2,  1, 1, 1, 'activity', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ActivityType VALUES(3,  1, 1, 1, 'split', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ActivityType VALUES(4,  1, 1, 1, 'and', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ActivityType VALUES(5,  1, 0, 1, 'condition', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ActivityType VALUES(6,  1, 1, 1, 'or', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ActivityType VALUES(7,  1, 0, 1, 'subprocess', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ActivityType VALUES(8,  1, 1, 1, 'delay', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ActivityType VALUES(9,  1, 1, 1, 'chainedprocess', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ActivityType VALUES(10, 1, 1, 1, 'voting', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO ActivityType VALUES(11, 1, 0, 1, 'remotesubprocess', null, null) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		// Counters whose type has seed rows start past the last seeded id, so a new ArrowType
		// starting at nextId 2 cannot collide with the seeded ids 0 and 1.
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ArrowType', 2) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ArrowDefinition', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ArrowInstance', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		// 12 is one past the highest seeded ActivityType id, 11.
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ActivityType', 12) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ActivityDefinition', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ActivityInstance', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ProcessType', 1) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ProcessDefinition', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ProcessInstance', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('History', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('WorkItem', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ActivityTimer', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ProcessTimer', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('ServerTimer', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		sqlString.append( " INSERT INTO MaxId(objectType, nextId) VALUES ('TimerInstance', 0) " );
		stmt.executeUpdate( sqlString.toString() );
		
		sqlString = new StringBuffer();
		// Version columns are product, build, schemaId, schemaBuild; this row takes key (0, 20),
		// so running the seed twice on the same tables would violate that key.
		sqlString.append( " INSERT INTO Version VALUES ('6.2' , '20', 0 , 20) " );
		stmt.executeUpdate( sqlString.toString() );
				
		dLog.prn( 2, "Completed the Data Initilization" );
		dLog.prn( 2, "insertInitialValues(): Completed" );
	}	


	
	/**
	 * Issues a session setting and creates the two chunk tables that hold LOB data. Each LOB value
	 * is split across rows of up to 3880 characters, keyed by the owning table name, a locator
	 * number and a chunk number. Like createTables it only acts when both flags are true, which
	 * they are at this point in createDatabase.
	 */
	private void enableSupportForLob() throws Exception
	{
		dLog.prn( 2, "enableSupportForLob(): Started" );	
		
		if ( databaseExists && schemaExists )
		{	
			dLog.prn( 2, "Setting Option : CONTROL QUERY DEFAULT JDBC_PROCESS 'TRUE'" );
			sqlString = new StringBuffer();
			// Sent on the shared statement, so it applies to the installer's session before the
			// LOB tables are created.
			sqlString.append( "CONTROL QUERY DEFAULT JDBC_PROCESS 'TRUE'" );
			stmt.executeUpdate( sqlString.toString() );

			dLog.prn( 2, "Creating Table : IflowClobTable " );
			sqlString = new StringBuffer();
			// The usage line's jdbcmx.clobTableName property names this table with its catalog and
			// schema, so the property value and this name must agree.
			sqlString.append( " CREATE TABLE IflowClobTable " );
			sqlString.append( " (table_name CHAR(128) NOT NULL NOT DROPPABLE, " );
			sqlString.append( " data_locator LARGEINT NOT NULL NOT DROPPABLE, " );
			sqlString.append( " chunk_no INT NOT NULL NOT DROPPABLE, " );
			// Chunk text is capped at 3880 characters per row, so a value of 10000 characters
			// occupies three chunk rows, numbered by chunk_no.
			sqlString.append( " lob_data VARCHAR(3880), " );
			sqlString.append( " PRIMARY KEY(table_name, data_locator, chunk_no)) " );
			sqlString.append( " ATTRIBUTES EXTENT(1024), MAXEXTENTS 768 " );
			stmt.executeUpdate( sqlString.toString() );

			dLog.prn( 2, "Creating Table : IflowBlobTable " );
			sqlString = new StringBuffer();
			// Same layout as the CLOB table; the usage line's jdbcmx.blobTableName property points
			// at it, and every LOB trigger deletes from it.
			sqlString.append( " CREATE TABLE IflowBlobTable " );
			sqlString.append( " (table_name CHAR(128) NOT NULL NOT DROPPABLE, " );
			sqlString.append( " data_locator LARGEINT NOT NULL NOT DROPPABLE, " );
			sqlString.append( " chunk_no INT NOT NULL NOT DROPPABLE, " );
			sqlString.append( " lob_data VARCHAR(3880), " );
			sqlString.append( " PRIMARY KEY(table_name, data_locator, chunk_no)) " );
			sqlString.append( " ATTRIBUTES EXTENT(1024), MAXEXTENTS 768 " );
			stmt.executeUpdate( sqlString.toString() );

			dLog.prn( 2, "enableSupportForLob(): Completed" );	
		}
	}
	


	/**
	 * Creates IFLOWCATALOG only when the flag is false and then sets the flag, so setCatalog and
	 * later guarded steps run.
	 */
	private void createCatalog() throws Exception
	{
		dLog.prn( 2, "createCatalog(): Started" );
		
		dLog.prn( 2, "Creating Catalog  : IFLOWCATALOG " );
		
		if ( ! databaseExists )
		{
			sqlString = new StringBuffer( "create catalog IFLOWCATALOG" );
			stmt.executeUpdate( sqlString.toString() );
			databaseExists = true;
		}
		
		dLog.prn( 2, "createCatalog(): Completed" );
	}

	

	/**
	 * Creates IFLOWSCHEMA in the current default catalog, which setCatalog has just made
	 * IFLOWCATALOG, and then sets the flag.
	 */
	private void createSchema() throws Exception
	{
		dLog.prn( 2, "createSchema(): Started" );
		
		dLog.prn( 2, "Creating Schema  : IFLOWSCHEMA " );
		
		if( ! schemaExists )
		{
			sqlString = new StringBuffer( "create schema IFLOWSCHEMA" );
			stmt.executeUpdate( sqlString.toString() );
			schemaExists = true;
		}

		dLog.prn( 2, "createSchema(): Completed" );
	}



	/**
	 * Makes IFLOWCATALOG the session's default catalog; dropSchema also calls it so that the
	 * schema drop resolves inside IFLOWCATALOG.
	 */
	private void setCatalog() throws Exception
	{
		dLog.prn( 2, "setCatalog(): Started" );
		
		dLog.prn( 2, "Setting Catalog  : IFLOWCATALOG " );
		
		if ( databaseExists )
		{
			sqlString = new StringBuffer( "set catalog IFLOWCATALOG" );
			stmt.executeUpdate( sqlString.toString() );
		}
		
		dLog.prn( 2, "setCatalog(): Completed" );
	}
	


	/**
	 * Makes IFLOWSCHEMA the default schema, so every later unqualified object name is created in
	 * it.
	 */
	private void setSchema( ) throws Exception
	{
		dLog.prn( 2, "setSchema(): Started" );
		
		dLog.prn( 2, "Setting Schema  : IFLOWSCHEMA " );
		
		if ( schemaExists )
		{
			sqlString = new StringBuffer( "set schema IFLOWSCHEMA" );
			stmt.executeUpdate( sqlString.toString() );
		}
		
		dLog.prn( 2, "setSchema(): Completed" );
	}
		


	/**
	 * Sets databaseExists when IFLOWCATALOG is listed in the node's system catalog table. The flag
	 * is only ever set to true here, never cleared, and stays false when no row matches.
	 */
	private boolean checkIfDatabaseExists() throws Exception
	{
		dLog.prn( 2, "checkIfDatabaseExists(): Started" );
		
		// The catalog name is built from the host name, so node "NODE1" queries
		// nonstop_sqlmx_NODE1.system_schema.catsys; a wrong host name makes the query fail and the
		// install roll back.
		sqlString = new StringBuffer( "select cat_name from nonstop_sqlmx_" );
		sqlString.append( hostName ); 
		sqlString.append( ".system_schema.catsys" );
				
		rs = stmt.executeQuery( sqlString.toString() );
		while ( rs.next() )
		{
			// Catalog names are trimmed and compared case-insensitively, so a padded "iflowcatalog
			// " still counts as a match.
			String catName = rs.getString( "cat_name" ).trim();
			if ( catName.equalsIgnoreCase( "IFLOWCATALOG" ) )
			{
				databaseExists = true;
				break;
			}
		}
		dLog.prn( 2, "Database exists : " + databaseExists );
		
		dLog.prn( 2, "checkIfDatabaseExists(): Completed" );
		return databaseExists;
	}




	/**
	 * Sets schemaExists when IFLOWSCHEMA is found inside IFLOWCATALOG. It returns false at once
	 * when the catalog is absent, because then no schema can exist under it.
	 */
	private boolean checkIfSchamaExists() throws Exception
	{	
		dLog.prn( 2, "checkIfSchamaExists(): Started" );
		
		if ( ! databaseExists )
		{
			dLog.prn( 2, "checkIfSchamaExists(): Completed" );
			return false;
		}
		
		// schemata and catsys are not qualified, so they resolve against the connection's default
		// catalog and schema; the usage line shows these set through the catalog and schema system
		// properties.
		sqlString = new StringBuffer( "Select substring(schema_name, 1, 30) " );
		sqlString.append( " As schema_name, schema_uid "); 
		sqlString.append( " From schemata s, catsys c " );
		sqlString.append( " Where cat_name = 'IFLOWCATALOG'" );
		sqlString.append( " And s.cat_uid = c.cat_uid ");
		// Rows come back sorted by schema name and read with uncommitted access; the loop stops at
		// the first match.
		sqlString.append( " Order by schema_name for read uncommitted access" );
			
		rs = stmt.executeQuery( sqlString.toString() );
		while ( rs.next() )
		{
			// Only the first 30 characters of each name are selected; IFLOWSCHEMA is well under
			// that, so the trimmed, case-insensitive match still works.
			String schemaName = rs.getString( "schema_name" ).trim();
			if ( schemaName.equalsIgnoreCase( "IFLOWSCHEMA" ) )
			{
				schemaExists = true;
				break;
			}
		}
		dLog.prn( 2, "Schema exists : " + schemaExists );
		
		dLog.prn( 2, "checkIfSchamaExists(): Completed" );
		return schemaExists;
	}
	

	
	/**
	 * Drops IFLOWCATALOG only when the flag says it exists, then clears the flag so createCatalog
	 * will recreate it. createDatabase calls it after dropSchema.
	 */
	private void dropCatalog() throws Exception
	{
		dLog.prn( 2, "dropCatalog(): Started" );

		dLog.prn( 2, "Droping Catalog : IFLOWCATALOG" );
						
		if ( databaseExists )
		{
			sqlString = new StringBuffer( "drop catalog IFLOWCATALOG ");
			stmt.executeUpdate( sqlString.toString() );
			databaseExists = false;
		}
		dLog.prn( 2, "dropCatalog(): Completed" );
	}
	


    /**
     * Drops IFLOWSCHEMA with CASCADE, removing its tables, views, indexes, triggers and procedures
     * in one statement, then clears the flag. schemaExists can only be true when the catalog was
     * found, so the catalog exists for setCatalog here.
     */
    private void dropSchema() throws Exception 
    {
    	dLog.prn( 2, "dropSchema(): Started" );
    	
    	dLog.prn( 2, "Droping Schema : IFLOWSCHEMA" );
    	
    	if ( schemaExists )
    	{
    		setCatalog();
    		// The schema name is unqualified, which is why setCatalog runs first: the drop
    		// resolves against IFLOWCATALOG.
    		sqlString = new StringBuffer( "drop schema IFLOWSCHEMA cascade" );
    		stmt.executeUpdate( sqlString.toString() );
    		schemaExists = false;
    	}
    	dLog.prn( 2, "dropSchema(): Completed" );
    }
	
 

	/**
	 * Opens the shared connection and statement for all instance steps. Loading the driver class
	 * by name requires the SQL/MX JDBC driver on the classpath; a ClassNotFoundException
	 * propagates to createDatabase, which leaves conn null and skips the commit or rollback.
	 */
	private void getConnection() throws Exception
	{
		dLog.prn( 2, "getConnection(): Started" );
		Class.forName( "com.tandem.sqlmx.SQLMXDriver" );
		// Same default connection URL as the stored procedures use, with no user or password
		// supplied.
		conn = DriverManager.getConnection( "jdbc:sqlmx:" );
		// Turning auto-commit off places every later statement in one transaction, which
		// createDatabase commits or rolls back as a whole.
		conn.setAutoCommit( false );
		// A single Statement is reused for every step; each new execute on it replaces the
		// previous result set held in rs.
		stmt = conn.createStatement();
		dLog.prn( 2, "getConnection() : Successful" );
		dLog.prn( 2, "getConnection(): Completed" );
	}
}
