/*
 * Command-line check that a database holds the expected schema: main reads a JDBC driver, URL,
 * user and password from a key=value file, connects, and requires the first schemaId in the
 * Version table to equal "100". The steps must run as loadProperties, setConnection,
 * verifyVersion, since each uses fields the previous one sets. Progress and the verdict are
 * appended to ../logs/DBValidator.log, which the constructor deletes first.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * DbValidator verifies if a database is ready to work with the current release
 */
public class DbValidator {
	private static final String DB_DRIVER = "DBADriver";
	private static final String DB_URL = "DBADriverUrl";
	private static final String DB_USER = "DBALoginName";
	private static final String DB_PASWD = "DBALoginPassword";
	private static DebugLog dLog = new DebugLog("DbValidator");

	private String driver;
	private String url;
	private String username;
	private String password;
	private Connection conn;
	/**
	 * Relative to the working directory, so the log location depends on where the tool is started.
	 */
	private String outFile="../logs/DBValidator.log";
	private String dbType;
	private String propertyFileName="ibpmdbvalidator";

	/**
	 * Constructs a default DbValidator object using the parameters supplied
	 */
	public DbValidator(String dbType, String propertyFileName) {
	  dLog.prn(2,"DbValidator("+dbType+", "+propertyFileName+"): Inside Constructor");
		this.dbType = dbType;
		this.propertyFileName = propertyFileName;
		// Because print only appends, deleting the old log here gives each run a fresh file.
		File fileHandle = new File(outFile);
		if (fileHandle.exists()) {
			fileHandle.delete();
		}
		print("********* DbValidator("+hashCode()+")**********",null);
	}

	/** Does the work and verifies the database
	 * <p>Parameters are passed in through the command line
	 * @param  argsv[]  Command line arguments
	 */
	public static void main(String argsv[]) {
	  dLog.prn(2,"main(): Started");
		// Exactly two arguments are accepted and the first must be one of the four database names;
		// anything else prints usage and exits with status 1.
		if (argsv.length != 2 || (!argsv[0].equals("ORACLE") && !argsv[0].equals("SQLSERVER") && !argsv[0].equals("DB2") && !argsv[0].equals("SYBASE"))) {
			System.out.println("Usage: java DbValidator [ORACLE|SQLSERVER|DB2|SYBASE] Property_File");
			System.exit(1);
		}

		DbValidator dbValidator = new DbValidator(argsv[0], argsv[1]);
		try {
			dbValidator.loadProperties();
			dbValidator.setConnection();
			dbValidator.verifyVersion();

			dbValidator.print("DB Validation succeeds!", null);
			dbValidator.closeConnection();
		} catch (Exception e) {
		  dLog.prnEx(e,"main(): ");
		  dbValidator.print("DB Validation fails! ", e);
		  dbValidator.closeConnection();
		}

	  dLog.prn(2,"main(): Completed");
	}

	/**
	 * Loads property values from the property file
	 * @exception  Exception  
	 */
	public void loadProperties() throws Exception {
	  dLog.prn(2,"loadProperties(): Started");

	  BufferedReader in = new BufferedReader(new FileReader(propertyFileName));		
		String line = null;
		Properties prop = new Properties();

		line = in.readLine();
		while (line != null) {
			// Splits at the first '=', so a value may contain '=': "DBADriverUrl = jdbc:x:a=1"
			// gives name "DBADriverUrl" and value "jdbc:x:a=1". Lines without '=' are skipped,
			// which also keeps charAt(0) from being reached on an empty line; lines starting with
			// '#' are comments.
			int pos = line.indexOf("=");
			if (pos != -1) 
			{
				if(line.charAt(0) != '#')
				{
					String name = line.substring(0,pos);
					String value = line.substring(pos+1);
					prop.setProperty(name.trim(),value.trim());
				}
			}
			line = in.readLine();
		}
		in.close();

		// A missing key makes getProperty return null and trim throw NullPointerException, which
		// main reports as a failed validation.
		driver= (prop.getProperty(DB_DRIVER)).trim();		
		url = (prop.getProperty(DB_URL)).trim();		
		username = (prop.getProperty(DB_USER)).trim();		
		password = (prop.getProperty( DB_PASWD)).trim();		
	  dLog.prn(2,"loadProperties(): Completed");
	}
	
	/**
	 * Sets the DB connection with the database
	 * @exception  Exception  
	 */
	public void setConnection() throws Exception {
	  dLog.prn(2,"setConnection(): Started");
		// Loading the driver class by name lets it register with DriverManager before the
		// connection is requested.
		Class.forName(driver);
		conn = DriverManager.getConnection(url,username,password);
	  dLog.prn(2,"setConnection(): Completed");
	}
				
	/**
	 * Verifies if the database has correct schema in it
	 * @exception  Exception  
	 */
	public void verifyVersion() throws Exception {
	  dLog.prn(2,"verifyVersion(): Started");
		boolean result = false;
		Statement stmt = null;
		ResultSet rs = null;
		String schemaId = null;

		try {
			stmt = conn.createStatement();
			String query = "SELECT schemaId from Version";
			rs = stmt.executeQuery(query);
			// Only the first row is read; with no row result stays false, so an empty Version
			// table fails the check as well.
			if (rs.next()) {
			  schemaId = rs.getString("schemaId");
				// Every supported type requires the same value; a dbType outside the four always
				// fails.
				if (dbType.equals("ORACLE")) {
					result = (schemaId.equals("100"));
				} 
				else if (dbType.equals("SQLSERVER")) {
					result = (schemaId.equals("100"));
				}
				else if (dbType.equals("DB2")) {
					result = (schemaId.equals("100"));
				}
				else if (dbType.equals("SYBASE")) {
					result = (schemaId.equals("100"));
				}
                else {
				   result = false; 
                }
				
				print ("schema id is "+ schemaId, null);
			}			
			if (result == false) {
			  throw new ModelException(23071);
			}
		}
		catch (Exception e) {
		  dLog.prnEx(e,"verifyVersion(): ");
			throw e;
		}
		finally {
			// Close errors are ignored so they cannot replace the result or the exception already
			// being thrown.
			if (rs != null) {
				try {rs.close();} catch (Exception e) {}					
				rs = null;
			}
			if (stmt != null) {
				try {stmt.close();} catch (Exception e) {}
				stmt = null;
			}		
		}	

	  	dLog.prn(2,"verifyVersion(): Completed");
	}

	/**
	 * Print property values
	 */
	public void prnProperties() {
	  dLog.prn(2,"prnProperties(): Started");
		print("**********************", null);
		print("driver:" + driver,null);
		print("url:" + url,null);
		print("username:" + username,null);
		// the password itself is never written to the log file
		print("password:" + (password == null ? null : "********"),null);
	  dLog.prn(2,"prnProperties(): Completed");		
	}

	/**
	 * Closes the DB connection
	 */
	public void closeConnection() {
	  dLog.prn(2,"closeConnection(): Started");
		if (conn != null) {
			try {
				conn.close();
			}
			catch (Exception e) {
			  dLog.prnEx(e,"closeConnection(): ");
			  print("Failed to close DB connection", null);
			}
		}
		// Cleared even when close fails, so a second call does nothing.
		conn = null;
	  dLog.prn(2,"closeConnection(): Completed");
	}

	/**
	 * Writes into a file
	 * @param  text  The value to be written
	 */
	public void print(String text, Exception e) {
	  // Opens the log in append mode on each call and closes it again, so every message is on disk
	  // before the next step runs. Each text starts on a new line and the exception, if any,
	  // follows in brackets on the same line; if writing fails the text goes to standard output
	  // instead.
	  dLog.prn(2,"print("+text+"): Started");

	  try {
			FileOutputStream fout = new FileOutputStream(outFile,true);
			PrintWriter outStream = new PrintWriter(fout, true);
			if (text != null) {
				outStream.println ("");
				outStream.print(text);
			}
			if (e != null) {
				outStream.print("["+e.toString()+"]");
			}
			
			outStream.close();
			fout.close();
		}
		catch (Exception ex) {
		  dLog.prnEx(ex,"print(): ");
		  System.out.println("Failed to write in File: " + outFile);
			System.out.println(" Result: " + text);
		}

	  dLog.prn(2,"print(): Completed");
	}
 }
