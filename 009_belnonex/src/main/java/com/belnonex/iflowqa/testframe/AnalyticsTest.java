package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * This is a test case to test the Analytics Custom Event Logger.  This is
 * done by creating a plan with an ANALYTICS activity between its start and
 * exit nodes and counting the number of new entries in the 
 * analytics table that were logged during the test.  If the number of original
 * rows plus the expected number of rows is not equal to the final number of 
 * rows, then the signal is that the logger failed to log properly.
 *
 * Analytics records are written to the tables in the background, so the test
 * keeps polling the row count until the new rows appear.
 *
 * This passes data to the test by using the genericProperties of the testRecorder
 * associated with this TestSet.  the DBDriver and DBDriverUrl properties are used
 * to point to the database.
 */
public class AnalyticsTest implements TestSet{
	
	private TestRecorder tr=null;
	private WFAdminSession wfSession = null;
	
	private String serverName = null;
	private String userName   = null;
	private String passWord   = null;
	private String planName = null;
	public static final String PLAN_IDENTIFIER = "System";
	
    public AnalyticsTest() {

    }
    
    public void runTests(TestRecorder testRecord) throws Exception{
    	Connection connection = null;
    	int sCount = 0;  // Original row count
    	int eCount = 0;  // New row count

    	tr = testRecord;

        // The database connection is opened before login, so a missing DBDriver or DBDriverUrl
        // property fails before any plan is created.
        connection = getDBConnect();

        try {
            logIn();
        } catch (Exception e) {
            connection.close();
            throw e;
        }
        try {
            Plan  testPlan = createTemplate();
            // The count query filters on planName, which createTemplate sets, so counting must
            // come after createTemplate.
            sCount = getRows(connection, testPlan);  // Find number of rows in Analytics log
            createProcess(testPlan);
            logOut();   // Must logoff to make sure all info gets written out
            eCount = getRows(connection, testPlan);  // Find number of rows again

            // We expect to see 2 new rows in the log:
            // one recording the logging of the start and one the logging of the end. 
            SafeSleep sleeper = new SafeSleep(30,"Analytics Test");
            // Waits until at least two new rows exist, with no upper bound on tries. A count above
            // two then fails below; e.g. sCount 5 and eCount 8 give difference 3.
            while (eCount - sCount < 2) {
                sleeper.nap();
            	eCount = getRows(connection, testPlan);  // Find number of rows again
            }

             if( (eCount - sCount) != 2 ) {
                tr.markFailed("Analytics Test", "expected difference between start count and end count is 2, but actually difference is '" +
                    (eCount-sCount) + "'");   
             }else{
            	 tr.markPassed("Analytics Test");
             }
        }

        finally {
           logOut();
           if(connection != null) {
       			connection.close();
       		}
       		connection = null;
        }

    }
    
    public Plan createTemplate() throws Exception{
    	Plan plan = null;
    	try {
    		// The millisecond suffix gives each run its own workflow name, so getRows counts only
    		// this run's events.
    		planName="QA_AnalyticsTest"+System.currentTimeMillis();
    		plan = WFObjectFactory.getPlan();
		    plan.setWFSession(wfSession);
		   
		    plan.startEdit();
		    plan.setName(planName);
		    plan.setTitle(planName+" title");
		    plan.setDesc(planName+" description");
		    plan.setPlanIdentifier(PLAN_IDENTIFIER);        
		    // node types: 0 start, 2 activity, 1 exit
		    Node startNode = plan.addNode("Start", 0);
		    int startX = 50;
		    int startY = 100;
		    startNode.setPosition(new Point(startX, startY));
		    
		    
		    
		    Node firstActNode = plan.addNode(
		        		"ACTIVITY-ANALYTICS", 
		        		2);
		    firstActNode.setPosition(new Point(startX+200, startY)); 
		    firstActNode.setRole("Role");
			firstActNode.setDesc("ACTIVITY-ANALYTICS");
			plan.addArrow("START",startNode,firstActNode);
			
			Node exitNode = plan.addNode("EXIT", 1);
		    exitNode.setPosition(new Point(startX+200, startY+200));
		    plan.addArrow("DONE",firstActNode,exitNode);
			plan = plan.createProcessDef();
		    
		    if (plan == null) { throw new Exception("Tried to create plan, but got null back"); }
		    
		    // The definition is published before createProcess starts an instance from it.
		    wfSession.publishPlan(plan.getId());
    	} catch (Exception e) {
			logAndRethrow("createProcess FAILED",e);
		}
    	return plan;
    	
    }
    
    private void createProcess(Plan plan) throws Exception{
    	try {
    		ProcessInstance pi = plan.createProcessInstance();
		    
		    if (pi == null) { throw new Exception("Tried to create process instance, but got null back"); }
		    
		    pi.start();
    	} catch (Exception e) {
			logAndRethrow("createProcess FAILED",e);
		}
    }
    
    public void logIn() throws Exception{
    	try {


			// Fails early if TWFTransportType is absent. The returned value itself is discarded.
			tr.getRequiredProperty("TWFTransportType");


    		wfSession = WFObjectFactory.getWFAdminSession();
            wfSession.initForApplication(null,tr.getProps());
 
			serverName = tr.getRequiredProperty("servername");
			userName = tr.getRequiredProperty("username");
			passWord = tr.getRequiredProperty("password");

			wfSession.logIn(serverName+"Flow", userName, passWord);
            
    		tr.markPassed("Analytics Test --  login successfully PASSED on Server : " + serverName +
				" with  User Name : " + userName + " and Password : " + "****");

		} catch (Exception e) {
			logAndRethrow("login FAILED on Server : " + serverName +
				" with  User Name : " + userName + " and Password : " + "****", e);
		}

    }
	
	public void logOut() throws Exception {
		try {
			wfSession.logOut();      
			tr.markPassed("Analytics Test --  logout  successfully PASSED on Server : " + serverName +
				" with  User Name : " + userName + " and Password : " + "****");
		} catch (Exception e) {
			logAndRethrow("Analytics Test --  logout FAILED on Server : " + serverName +
				" with  User Name : " + userName + " and Password : " + "****", e);
		}
	}
	 
	public Connection getDBConnect() throws Exception{
	
		String driver = tr.getRequiredProperty("DBDriver");
		String url = tr.getRequiredProperty("DBDriverUrl");
		String username = "sa";
		String password = "";
		try {
			Connection connection = null;
			Class.forName(driver);
			connection = DriverManager.getConnection(url, username, password); 
	
			if(connection == null) {
				throw new Exception("Connection request returned a null");
			}
		
			return connection;
		} catch (Exception e) {
			throw new Exception("Not able to get DB connection: (" + driver +
				"),  URL :(" + url + "), User Name: (" +
				username + ") and Password: (" + password + ") because: {" +
				e.toString() + "}");
		}
	}
	
	public int getRows(Connection connection, Plan testPlan) throws Exception {
	    ResultSet rs = null;
	    Statement stmt = null;
	    int rows = 0;

        try{
    		stmt = connection.createStatement();
            if(stmt != null) {
            	// Counts events whose work class has this run's workflow name. If planName was
            	// never set, the text 'null' is compared instead.
            	String selectStmt = "SELECT count(*) as noOfRows  from F_Events, D_WorkClass where " +
           				        "F_Events.WorkClass_key = D_WorkClass.WorkClass_key AND D_WorkClass.WorkflowName = '" + planName + "'";
		        rs = stmt.executeQuery(selectStmt);
                // count(*) returns a single row, so rows ends with that one value.
                while (rs.next()) {
                   rows = rs.getInt("noOfRows");
                }
                                
            }
            tr.log("Analytics Test -- Rows retrieved from database: " + rows);
                
		} catch(Exception e) {
				logAndRethrow("Analytics Test -- getRows Failed",e);
	    
		} finally {
	        if(rs != null) rs.close();
	        if(stmt != null) stmt.close();
	    }
        return rows;
    }
 
	/**
	 * Wraps rather than rethrowing e itself, so callers receive an ExceptionWrapper built from the
	 * message and the original exception.
	 */
	public void logAndRethrow(String message, Exception e) throws Exception{
        tr.log(message);
        throw new ExceptionWrapper(message,e);
    }
    
    public static void main(String[] args) {
    	String[] newArgs = new String[1];  
    	newArgs[0] =  "com.belnonex.iflowqa.testframe.AnalyticsTest";
	    TestDriver.main(newArgs);
        // Ends the JVM once TestDriver.main returns, so leftover non-daemon threads cannot keep it
        // running.
        System.exit(0);
    }
}
