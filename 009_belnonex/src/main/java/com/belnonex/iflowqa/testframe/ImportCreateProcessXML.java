/*
 * Interactive console tool: main takes a properties file path, connects an admin session through
 * connect, then walks a directory the user names. For each file ending in .xml or .XML that the
 * user confirms, it reads the text with loadXMLTemplate, creates a plan from that XML, creates a
 * process instance from the plan and starts it. The session field and the connected flag are
 * shared state: connect sets both, disconnect uses them and clears the flag, and main imports only
 * while isConnected is true. Every prompt reads from one shared standard-input reader, and log
 * prefixes each message with a timestamp.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Properties;

public class ImportCreateProcessXML {
	//------------------------------------------------
	//--- private
	//------------------------------------------------
	private boolean connected      = false;

	/**
	 * Set by connect; stays null if no session object could be obtained, and main touches it only
	 * after isConnected returns true.
	 */
	WFAdminSession session;
	//------------------------------------------------
	//--- public
	//------------------------------------------------
	public static void main( String[] args) throws Exception {

		// The one required argument is the properties file path; without it the user is asked to
		// press Enter and main returns without connecting.
		if(args.length < 1) {
			System.out.println("Run Time Arguments Required: String propPath");

			System.out.println("Press any key to exit...");
			ImportCreateProcessXML.getStringInput();
			return;
		}
		ImportCreateProcessXML.log("=======================================================");
		ImportCreateProcessXML.log("This is a sample program showing how to ");
		ImportCreateProcessXML.log("1. Sign in to i-Flow Server using the WFAdminSession.");
		ImportCreateProcessXML.log("2. Import the chosen template.");
		ImportCreateProcessXML.log("3. Sign out from i-Flow Server.");
		ImportCreateProcessXML.log("=======================================================");

		ImportCreateProcessXML test = new ImportCreateProcessXML();

		ImportCreateProcessXML.log("Press Enter to login...");
		// Blocks until a line is read; at end of input it returns null and the login still goes
		// ahead.
		ImportCreateProcessXML.getStringInput();

		//
		// Connect to server
		//
		test.connect(args[0]);

		//
		// Import the XML templates found in the chosen directory
		//
		if(test.isConnected()) {
			ImportCreateProcessXML.log("Enter path to the directory to retrieve templates from (e.g. c:/iflow_attachments):");
			String templatesPath = ImportCreateProcessXML.getStringInput();

			File f = new File(templatesPath);

			String name[] = null;
			String choice = null;
			String xmlTemplate = null;
					

			if( f != null && f.isDirectory() ){
				// list gives bare entry names with no directory part, so the full path is rebuilt
				// below as templatesPath + "/" + name.
				name = f.list();
				for(int i=0 ; i<name.length ; i++) {

					ImportCreateProcessXML.log("FYI -- File Name in "+templatesPath+" : "+name[i]);

					// Only these two exact suffixes are accepted; a name such as a.Xml is logged
					// above and then skipped.
					if( name[i].endsWith(".XML") || name[i].endsWith(".xml") ) {
						ImportCreateProcessXML.log("FYI -- Found the file ending with .xml --> "+name[i]);
					} else {
						continue;
					}

					ImportCreateProcessXML.log("Press Enter to import this template or 'n' to skip:");
					choice = ImportCreateProcessXML.getStringInput();

					//-------------------------------------------
					if( choice == null || choice.equalsIgnoreCase("n") ) {
						continue;
					} else if(choice != null || !choice.equalsIgnoreCase("n") ){
						// Reached for any input other than null or 'n'/'N', so an empty line from
						// just pressing Enter imports the file.
						xmlTemplate = test.loadXMLTemplate( templatesPath + "/" + name[i] );
					} else {
						continue;
					}

					//-------------------------------------------
					if( xmlTemplate == null ) {
						// loadXMLTemplate gives null for a missing or unreadable file, so such a
						// file is skipped before the server is contacted.
						continue;
					}

					//-------------------------------------------
					Plan plan = test.session.createPlanFromXML( xmlTemplate );
					if( plan == null) {
						continue;
					} else {
						// Attaches the admin session to the returned plan before
						// createProcessInstance is called on it.
						plan.setWFSession(test.session);
						ImportCreateProcessXML.log("Plan created!");
						ImportCreateProcessXML.log("Name: " + plan.getName());
					      ImportCreateProcessXML.log("ID: " + plan.getId());
						ImportCreateProcessXML.log("\n\n");
					}

					//-------------------------------------------
					ProcessInstance pi = plan.createProcessInstance();
					ImportCreateProcessXML.log("Process created!");
					ImportCreateProcessXML.log("Name: " + pi.getName());
					ImportCreateProcessXML.log("ID: " + pi.getId());
					ImportCreateProcessXML.log("\n\n");

					//-------------------------------------------
					try {
						// A failed start is logged; the instance stays unstarted and the next
						// file is offered.
						pi.start();
						ImportCreateProcessXML.log("Process started!");
					} catch (Exception e) {
						ImportCreateProcessXML.log("Error: fail to start process instance " + pi.getId());
						e.printStackTrace();
						continue;
					}

				}// end of for loop
			} else {
				// Also reached when the path names a regular file rather than a directory; the
				// disconnect prompt still follows.
				ImportCreateProcessXML.log("Error: cannot find the directory specified");
			}

			//
			// Disconnect from server.
			//
			ImportCreateProcessXML.log("Press enter to disconnect...");
			ImportCreateProcessXML.getStringInput();

			// disconnect logs out only while connected is true and logs, rather than throws, a
			// logout failure.
			test.disconnect(); 

		}// end of isConnected() if statement

		// Status 0 is returned even when the logon failed or every file was skipped.
		System.exit(0);

	} // main

	//--------------------------------------------------
	private String loadXMLTemplate(String templatePathName) {
		// Reads the file into one string, each line ended by "\n", e.g. lines "<a>" and "</a>"
		// give "<a>\n</a>\n". Returns null if the file is missing or any read fails.
		File template                       = new File(templatePathName);
		FileReader filereader               = null;
		BufferedReader bufferedreader       = null;
		String instring                     = null;
		String xmlString                    = "";

		try {
			// A missing path returns null before any reader is opened, so the finally block has
			// nothing to close.
			if( template == null || !(template.exists()) ){ return null; }
			filereader = new FileReader(templatePathName);
			bufferedreader = new BufferedReader(filereader);


			// readLine strips each terminator, so "\r\n" endings in the file also come out as
			// "\n"; the loop ends at the first null.
			do {
				instring = null;
				instring = bufferedreader.readLine();
				if( instring != null) {
					xmlString = xmlString + instring + "\n";
				} else {
					break;
				}
			} while(instring != null);


		} catch(Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				// Runs after both success and failure; an exception while closing is only printed
				// and the string built above is still returned.
				if( filereader != null ){ filereader.close(); }
				if( bufferedreader != null ){ bufferedreader.close(); }
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		return xmlString;
	}

	/**
	 * Loads the properties, obtains an admin session and logs on to the first server with the
	 * file's username and password. A failed logon, or no session object, is only logged and leaves
	 * isConnected() false; errors reading the file or initializing the session propagate.
	 */
	public void connect( String propPath) throws Exception {
		Properties props = new Properties();
		FileInputStream fis = new FileInputStream(propPath);
		try {
			props.load(fis);
		} finally {
			fis.close();
		}
		
		//
		// Get a plain WFAdminSession object
		//
		try {
			session = WFObjectFactory.getWFAdminSession();			
			ImportCreateProcessXML.log("Debug: ImportCreateProcessXML: connect: WFAdminSession created."); 
		}
		catch (ModelInternalException mie) {
			ImportCreateProcessXML.log("Error: ImportCreateProcessXML: connect: fail to obtain WFAdminSession object.");
			mie.printStackTrace();
			return;
		}

		// Read from the file for the logon; after a successful logon it is replaced by the name
		// the session reports, for the log line.
		String userID = props.getProperty("username");

		// The whole loaded property set, not just the credentials, is handed to the session
		// initialization.
		session.initForApplication(null, props);

		//
		// Select the Server to log on
		//
		String[] servers = session.getServerList();
		// No choice is offered among several servers; the first entry of the list is always the
		// one logged on to.
		String iFlowServer = servers[0];
		ImportCreateProcessXML.log("Debug: ImportCreateProcessXML: connect: Server retrieved is called: "+iFlowServer);

		//
		// Login to server.
		//
		try {
			ImportCreateProcessXML.log("Debug: ImportCreateProcessXML: connect: before session.logIn();");
			session.logIn(iFlowServer, userID, props.getProperty("password"));
			userID = session.getUserName();
			ImportCreateProcessXML.log("Debug: ImportCreateProcessXML: connect: user, "+userID+", connected to i-Flow Server!" );
			// Set only after logIn returns without throwing, so isConnected reflects a completed
			// logon.
			connected = true;
		} catch ( Exception e ) {
			ImportCreateProcessXML.log("Debug: ImportCreateProcessXML: connect: fail to connect to i-Flow server." );
			e.printStackTrace();
		}
		

	}//---- end of connect() method -------------------

	//--------------------------------------------------
	public void disconnect() throws Exception {
		try {
			// Without a completed logon nothing happens, so a second call after a successful
			// logout does nothing.
			if(connected) {
				String username = session.getUserName();
				session.logOut();
				ImportCreateProcessXML.log("Debug: ImportCreateProcessXML: disconnect: " + username + " disconnected from i-Flow server.");
				connected = false;
			}
		} catch ( Exception e ) {
			ImportCreateProcessXML.log("Debug: ImportCreateProcessXML: disconnect: fail to disconnect from server." );
			e.printStackTrace();
		}

	}//---- end of disconnect() method ---------------------

	//--------------------------------------------------
	public boolean isConnected() throws Exception {
		return connected;
	}// ---- end of isConnected() -----------------------

	//--------------------------------------------------
	private static final boolean VERBOSEandTIMESTAMP = true;
	public static void log( String s) {
		// The flag is a constant true, so each line reads "[" + Date.toString() + "]", a tab, then
		// "i-FLOW: " and the message.
		if( VERBOSEandTIMESTAMP ) {
			String dateStr = new Date().toString();
			System.out.println( "[" + dateStr + "]" + "\ti-FLOW: " + s );
		} else {
			System.out.println( "i-FLOW: " + s );
		}
	}// ---- end of log() -------------------------------

	//--------------------------------------------------
	public static String getStringInput() throws IOException{
		// Returns the line without its terminator, or null once standard input is exhausted.
		return stdinReader.readLine() ;
	}// ---- end of getStringInput() --------------------

	// One reader for all prompts, so input it has buffered ahead is not lost.
	private static final BufferedReader stdinReader =
		new BufferedReader(new InputStreamReader(System.in));

	//--------------------------------------------------
	public static long getLongInput() throws IOException{
		String str = ImportCreateProcessXML.getStringInput() ;
		// Long.parseLong accepts an optional sign and digits only, e.g. "42" gives 42; surrounding
		// spaces, other text or a null from end of input throw NumberFormatException.
		return Long.parseLong(str) ;
	}// ---- end of getLongInput() ----------------------

	//--------------------------------------------------
}
