/*
 * Command-line check that runs the DB2 command processor as child processes and parses their text
 * output. Both actions first confirm that a TEAMFLOW entry appears in the database directory,
 * exiting with status 2 if it does not. CREATE then repeatedly lists and forces off the
 * applications connected to TEAMFLOW. Results go to the log file and the exit status: 1 for
 * errors, 2 for a missing database, 0 otherwise. The instance fields hold the current process and
 * reader, which each step overwrites in turn.
 */
package com.belnonex.iflow.dbadapter.impl.db2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class VerifyIBPMDB2Database
{
	/**
	 * Set by main before any instance method runs; execDb2 relies on db2Root and db2Command being
	 * non-null.
	 */
	private static String db2Root        = null;
	private static String dbAction       = null;
	private static String db2Command     = null;
	private static String logFile        = null;
	private static PrintWriter logWriter = null;

	Process pr1         = null;
	Process pr2         = null;
	Process pr3         = null;
	InputStream inStd   = null;
	InputStreamReader inStdR= null;
	BufferedReader bStd = null;

	String line         = null;

	Runtime rt          = Runtime.getRuntime();

	public static void main(String[] args)
	{
		if ( args.length != 3 )
		{
			System.out.println("ERROR: Invalid number of arguments");
			System.out.println("USAGE: java VerifyIBPMDB2Database <DB2_ROOT> <CREATE/UPGRADE> <LOG_FILE>");
			System.exit(1);
		}
		db2Root = args[0];
		dbAction = args[1];
		logFile  = args[2];
		try
		{
			// Append mode with autoflush, so each println reaches the file even when System.exit
			// follows straight after.
			logWriter = new PrintWriter(new FileOutputStream(new File(logFile),true),true);
		}
		catch( IOException ioe )
		{
			System.out.println("ERROR: Could not initialize the log file: " + logFile);
			ioe.printStackTrace();
			System.exit(1);
		}

		// On Windows each command is run through db2cmd with its switches; elsewhere the db2
		// executable is taken from the root's bin directory.
		if ( System.getProperty("os.name").startsWith("Windows") )
		{
			db2Command = db2Root + "/BIN/db2cmd /c /w /i ";
		}
		else
		{
			db2Command = db2Root + "/bin/";
		}
		VerifyIBPMDB2Database verifyDB2db = new VerifyIBPMDB2Database();
		try
		{
			if ( dbAction.equalsIgnoreCase("CREATE") )
			{
				verifyDB2db.createDatabase();
			}
			else if ( dbAction.equalsIgnoreCase("UPGRADE") )
			{
				// checkIfDatabaseExists itself exits with status 2 when TEAMFLOW is absent, so
				// returning from it means the upgrade check passed with status 0.
				verifyDB2db.checkIfDatabaseExists();
			}
			else
			{
				logWriter.println("ERROR: The second argument is invalid. It should be either 'CREATE' or 'UPGRADE'.");
				logWriter.println("USAGE: java VerifyIBPMDB2Database <DB2_ROOT> <CREATE/UPGRADE> <LOG_FILE>");
				System.exit(1);
			}
		}
		catch( Exception e )
		{
			logWriter.println(e.toString());
			e.printStackTrace(logWriter);
			System.exit(1);
		}
 	}

	private void createDatabase()  throws IOException 
	{
		checkIfDatabaseExists();

		// keep forcing off connected applications until DB2 reports none are left
		while ( true )
		{
			// Each pass lists the applications again; the loop ends only when SQL1611W is seen, or
			// it exits on SQL1032N or when no handles could be parsed.
			pr2   = execDb2("db2 list applications for db TEAMFLOW");

			inStd = pr2.getInputStream();
			inStdR= new InputStreamReader(inStd);
			bStd  = new BufferedReader(inStdR);

			boolean start         = false;
			Vector v              = new Vector();
			line = null;
			while ( (line = bStd.readLine()) != null )
			{
				if ( line.indexOf("SQL1611W") != -1 )
				{
					logWriter.println("All connections (if any) to the database TEAMFLOW has been sucessfully removed");
					return;
				}
				if ( line.indexOf("SQL1032N") != -1 )
				{
					logWriter.println("ERROR: The services for the particular DB2 database instance should be started before running this application.");
					System.exit(1);
				}
				// Lines before the first dashed separator are headers; only the lines after it are
				// parsed as application rows.
				if ( line.startsWith("-------") && false == start )
				{
					start = true;
					continue;
				}
				if ( start && !line.equals("") )
				{
					// the application handle is the third column
					StringTokenizer st    = new StringTokenizer(line," ");
					// StringTokenizer treats runs of spaces as one separator, so for a row "USER1
					// app.exe 17 ..." the third token, 17, is taken.
					String temp           = st.nextToken();
					temp                  = st.nextToken();
					temp                  = st.nextToken();
					String handler        = temp.trim();
					v.add(handler);
				}
			}
			Enumeration e  = v.elements();
			// Joins the handles with commas, so 17 and 23 become "17,23" for the force list.
			String handlers       = "";
			while ( e.hasMoreElements() )
			{
				if ( !handlers.equals("") )
				{
					handlers += ",";
				}	
				handlers      += e.nextElement().toString();
			}
			if ( !handlers.equals("") )
			{
				// The force is not waited on; the next pass lists the applications again to see
				// whether any remain.
				pr3 = execDb2("db2 force application (" + handlers +")");
			}
			else
			{
				// Reached when the listing held neither SQL1611W nor any rows after the separator.
				logWriter.println("ERROR: Could not list the applications connected to the database TEAMFLOW.");
				System.exit(1);
			}
		}
	}
	private void checkIfDatabaseExists()  throws IOException 
	{
		pr1   = execDb2("db2 list db directory");
		inStd = pr1.getInputStream();
		inStdR= new InputStreamReader(inStd);
		bStd  = new BufferedReader(inStdR);

		boolean teamflowExists = false;
		while ( (line = bStd.readLine()) != null )
		{
			// This message code is treated as meaning no database, and the program exits at once
			// with status 2.
			if ( line.indexOf("SQL1057W") != -1 )
			{
				logWriter.println("AUDIT: The database 'TEAMFLOW' does not exist.");
				System.exit(2);
			}
			// Case-insensitive match anywhere in the line, so any directory line that mentions
			// teamflow counts as found.
			if ( line.toLowerCase().indexOf("teamflow") != -1 )
			{
				teamflowExists = true;
				break;
			}
		}
		if ( !teamflowExists )
		{
			logWriter.println("AUDIT: The database 'TEAMFLOW' does not exist.");
			System.exit(2);
		}	
		else 
		{
			logWriter.println("AUDIT: The database 'TEAMFLOW' already exist.");
		}
	}

	// Runs db2Command + command, keeping db2Root as part of one argument even if it contains spaces.
	private Process execDb2(String command) throws IOException
	{
		// Drops db2Root from the front, splits the rest on spaces, then puts db2Root back on the
		// first token. With root "/opt/ibm db2" on Unix, "/bin/db2 list db directory" splits into
		// four tokens, and the first becomes "/opt/ibm db2/bin/db2" as one argument.
		StringTokenizer st = new StringTokenizer(db2Command.substring(db2Root.length()) + command, " ");
		String[] cmd = new String[st.countTokens()];
		for ( int i = 0; i < cmd.length; i++ )
		{
			cmd[i] = st.nextToken();
		}
		cmd[0] = db2Root + cmd[0];
		return rt.exec(cmd);
	}
}
