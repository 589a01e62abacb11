/*
 * Interactive console program that logs in to the workflow server and, for each XML template in a
 * directory the user chooses, creates a plan, creates a process instance from it and starts it.
 * main needs exactly three arguments: user id, password and the path of a properties file. connect
 * loads the properties, gets an admin session and logs in to the first server listed. It sets the
 * shared connected flag only on success, and main tests that flag before going on. Every prompt
 * reads from one shared stdin reader. disconnect logs out only while connected, and main always
 * ends with System.exit(0).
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

    public static void main(String[] args) throws Exception {
        
        // A wrong argument count prints the usage, waits for one line of input and exits with
        // status 0.
        if( args.length != 3 ) {
            System.out.println("Run Time Arguments Required: String userID, "
                    +"String userPassword, String propPath");
            System.out.println("Press any key to exit...");
            getStringInput();        
            System.exit(0);
        }
        
        log("=======================================================");
        log("This is a sample program showing how to ");
        log("1. Sign in to i-Flow Server using the WFAdminSession.");
        log("2. Import the chosen template.");
        log("3. Sign out from i-Flow Server.");
        log("=======================================================");
        
        ImportCreateProcessXML test = new ImportCreateProcessXML();
        log("Press Enter to login...");
        getStringInput();
        
        test.connect(args[0], args[1], args[2]);
        
        // connect prints its failures instead of throwing them, so this flag is the only sign that
        // login worked.
        if (test.isConnected()) {
            
            /*
             *  Ask for the directory holding the templates
             */
            log("Enter path to the directory to retrieve templates from "
                    + "(e.g. c:/iflow_attachments):");
            String templatesPath = getStringInput();
            File f = new File(templatesPath);
            String choice = null;
            
            String xmlTemplate = null;
            if ( (f != null) && (f.isDirectory()) ) {
                // loop through the list of file using directory.list()
                String[] name = f.list();
                for (int i=0;i<name.length;i++) {
                    log("FYI -- File Name in "+templatesPath+" : "+name[i]);
                    // The suffix match is exact, so a name such as "a.Xml" is passed over.
                    if(name[i].endsWith(".XML") || name[i].endsWith(".xml")) {
                        log("FYI -- Found the file ending with .xml --> "+name[i]);
                        log("Press Enter to import this template or 'n' to skip:");
                        choice = getStringInput();
                            
                        // Pressing Enter (an empty line) imports the file, and "n" or "N" skips
                        // it. At end of input choice is null: it passes this check but fails the
                        // inner one, so nothing is imported.
                        if(choice == null || !choice.equalsIgnoreCase("n")) {
                         
                            if(choice!=null && !choice.equalsIgnoreCase("n")) {
                                xmlTemplate = test.loadXMLTemplate(templatesPath+"/"+name[i]);
                                //import template
                                if(xmlTemplate != null) {
                                    // Exceptions from plan or process creation are not caught here
                                    // and leave main, so the disconnect step is skipped.
                                    Plan plan = test.session.createPlanFromXML(xmlTemplate);
                                    if(plan != null) {
                                        plan.setWFSession(test.session);
                                        log("Plan created!");
                                        log("Name: "+plan.getName());
                                        log("ID: "+plan.getId());
                                        log("\n\n");
                                        ProcessInstance pi = plan.createProcessInstance();
                                        log("Process created!");
                                        log("Name: "+pi.getName());
                                        log("ID: "+pi.getId());
                                        log("\n\n");
                                        try {
                                            pi.start();
                                        } 
                                        catch (Exception e){
                                            log("Error: fail to start process instance "+pi.getId());
                                            e.printStackTrace();
                                            // A start failure moves on to the next file without
                                            // logging "Process started!".
                                            continue;
                                        }
                                        log("Process started!");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                log("Error: cannot find the directory specified");
            }
            log("Press enter to disconnect...");
            getStringInput();
            test.disconnect();        
        }
        System.exit(0);        
    }
    
    /**
     * Reads an xml file and loads it into a single string variable
     * 
     * @param tPath String 
     * @return String 
     */
    private String loadXMLTemplate(String tPath) {
        File templatePath = null;
        templatePath = new File(tPath);
        FileReader filereader = null;
        BufferedReader bufferedreader = null;
        String instring = null;
        String xmlString = "";
        
        try {
            if( templatePath != null && (templatePath.exists()) ) {
                filereader = new FileReader(tPath);
                bufferedreader = new BufferedReader(filereader);
                
                do {
                    instring = null;
                    instring = bufferedreader.readLine();
                    if(instring == null)
                        break;
                    else
                        xmlString = xmlString	+ instring + "\n";

                } while(instring != null);
            }
            else {
                return null;
            }
        } 
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            try {

                if(filereader != null)
                    filereader.close();
                if(bufferedreader != null)
                    bufferedreader.close();
                
            } 
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return xmlString;
    }
    
    /**
     * Maps the codes 8, 3, 0 and 7 to names; any other code, for example 5, gives "UNKNOWN".
     */
    private String getProcessState(int i) {
        if(i == 8) {
            return ("CLOSED");
        } else if(i == 3) {
            return ("CREATED");
        }else if(i == 0) {
            return ("OPEN");
        }else if(i == 7) {
            return ("RUNNING");
        }else {
            return ("UNKNOWN");
        }
    }

    private void showFileProps(File f) throws Exception{
        // Any entry for which isFile is false is reported as a named pipe or directory.
        log("FYI -- File: "+f.getName() + 
    			(f.isFile()		? " is a file"      : 
    				" is a named pipe or directory" ));
    	log("FYI -- Size: "+f.length());
    	log("FYI -- Path: "+f.getPath());
    	log("FYI -- Absolute Path: "+f.getAbsolutePath());
    	// File.lastModified returns 0 when the time is unknown, which prints as the epoch date.
    	log("FYI -- File was last modified: "
    			+new Date(f.lastModified()).toString());

        log("FYI -- "+((f.exists())
                ? "File exists" 
    			: "File does not exist"));
    	log("FYI -- "+((f.canRead()) 
                ?	"File can be read from" 
    			: "File cannot be read from" ));
    	log("FYI -- "+((f.canWrite())
                ? "File can be written to" 
    			: "File cannot be written to" ));
    	log("FYI -- "+((f.isDirectory())
                ? "File is a directory" 
    			: "File is not a directory" ));
    }
    
    public void connect(String userID, String userPassword, String propPath)
    throws Exception {
        Properties props = new Properties();
        // A missing properties file throws FileNotFoundException out of connect before any session
        // is made.
        FileInputStream fis = new FileInputStream(propPath);
        try {
            props.load(fis);
        } finally {
            fis.close();
        }

        try {
            // If no session can be obtained, the method returns with connected still false.
            session = WFObjectFactory.getWFAdminSession();
    	    log("Debug: ImportCreateProcessXML: connect: WFAdminSession created.");
        }
        catch (ModelInternalException mie) {
    	    log("Error: ImportCreateProcessXML: connect: fail to obtain WFAdminSession object.");
            mie.printStackTrace();
            return;
        }
        
        session.initForApplication(null, props);
        
        // Always uses the first server in the list; an empty list throws
        // ArrayIndexOutOfBoundsException, which leaves connect.
        String iFlowServer = session.getServerList()[0];
       	log("Debug: ImportCreateProcessXML: connect: Server retrieved is called: "+iFlowServer);
        
        try {
            log("Debug: ImportCreateProcessXML: connect: before session.logIn();");
            // connected is set only after logIn returns; a login failure is printed, not thrown.
            session.logIn(iFlowServer, userID, userPassword);
            // Replaces the parameter with the name the session reports, and that name is used only
            // in the log line.
            userID = session.getUserName();
        	log("Debug: ImportCreateProcessXML: connect: user, "
        			+userID+", connected to i-Flow Server!");
            connected = true;
        }
        catch (Exception e) {  
    	    log("Debug: ImportCreateProcessXML: connect: fail to connect to i-Flow server.");
            e.printStackTrace();
        }
    }

    public void disconnect() throws Exception {
        try {
            //Disconnect from the i-Flow server
            if (connected) {
                // The name is read before logOut so that it can still be logged afterwards.
                String username = session.getUserName();
                session.logOut();
        	    log("Debug: ImportCreateProcessXML: disconnect: "
        			+ username + " disconnected from i-Flow server.");
                // Cleared only after logOut succeeds; if logout throws, the exception is printed
                // and connected stays true.
                connected = false;
            }
        }
        catch(Exception e) {
    	    log("Debug: ImportCreateProcessXML: disconnect: fail to disconnect from server.");
            e.printStackTrace();
        }
    }
    
    public boolean isConnected() throws Exception {
        // Return true if you are currently connected to the i-Flow server
        // otherwise
        // Return false
        return connected;
    }
    
    public static void log(String s) {
    	String dateStr = new Date().toString();
    	// Each message is prefixed with the current time in brackets and a tab.
    	System.out.println("[" + dateStr + "]" + "\ti-FLOW: " + s);
    }
    
    public static String getStringInput() throws IOException {
        return stdinReader.readLine();
    }
    
    public static long getLongInput() throws IOException {
        String input = getStringInput();
        // A non-numeric line, or null at end of input, makes Long.parseLong throw
        // NumberFormatException.
        return Long.parseLong(input);
    }    
    
    /**
     * A single reader is shared because a new BufferedReader on each call could consume input
     * buffered for a later prompt.
     */
    private static final BufferedReader stdinReader =
            new BufferedReader(new InputStreamReader(System.in));

    /**
     * Null until connect obtains an admin session; main reads it directly to create plans.
     */
    WFAdminSession session;
    private boolean connected = false;

    private final static boolean VERBOSEandTIMESTAMP = true;
    
}
