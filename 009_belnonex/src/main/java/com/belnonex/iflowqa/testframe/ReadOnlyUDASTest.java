/*
 * Builds a three-node plan (Start, an activity, Exit) carrying a STRING data item named readonly.
 * The item is marked read-only, and the plan's init script writes to it. The test then creates and
 * starts one instance. Each step records a pass or goes through logException, which logs and
 * always throws ExceptionWrapper. Because runTests' own catch also calls logException, any failure
 * leaves runTests as an exception, but only after finally has logged out. loggedIn becomes true
 * only once logIn returns, so logout is attempted only after a login that did not throw.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;

/**
 	Functional test for read-only UDAs.

	Test,
    1) login to the server
    2) create new plan with a Uda
    3) mark the uda as readonly
    4) set an init script that writes the uda
    5) start the process
		
 */
public class ReadOnlyUDASTest implements TestSet
{

	/**
	 * Set at the start of runTests and used by every helper, so no helper may run before runTests
	 * assigns it.
	 */
	private TestRecorder 	tr = null;
	/**
	 * Created in logIn and reused by createTemplate and logOut.
	 */
	private WFAdminSession 	wfSession = null;
	private String 			serverName = null;
	private String 			userName = null;
	private String 			passWord = null;
	private static final String PLAN_IDENTIFIER =  "System";
	/**
	 * Main test method 
	 * @param testRecord
	 * @throws Exception
	 */
	public void runTests(TestRecorder testRecord) throws Exception
    {
       
        boolean loggedIn = false;
        try
        {
        	tr = testRecord;
        	logIn();
        	loggedIn = true;
        	Plan testPlan = createTemplate();
        	testPlan.getDataItemRef("readonly");
        	createProcess(testPlan);
        }
        catch (Exception e)
        {
            logException("Exception caught in main test level", e);
        }   
        finally
        {
        	if (loggedIn)
        	{
        		logOut();
        	}
        }
    }
	
	/**
	 * Create a Template 
	 * @throws Exception
	 */
	public Plan createTemplate() throws Exception
	{
		// logException always throws, so the return below is reached only when creation succeeded.
		Plan plan = null;
		try 
		{
			String planName = "QA_AnalyticsTest";
			plan=WFObjectFactory.getPlan();
			plan.setWFSession(wfSession);
			// All edits happen between startEdit and createProcessDef.
			plan.startEdit();
			plan.setName(planName);
			plan.setTitle(planName + " title");
			plan.setDesc(planName + " description");
			plan.setPlanIdentifier(PLAN_IDENTIFIER);			
			Node startNode	= plan.addNode("Start", 0);
			int startX = 50;
			int startY = 100;
			// Places Start at (50,100), the activity at (250,100) and Exit at (250,300).
			startNode.setPosition(new Point(startX, startY));
			
			Node firstActNode = plan.addNode("ACTIVITY-ANALYTICS", 2);
			firstActNode.setPosition(new Point(startX + 200, startY));

			firstActNode.setRole("Role");			
			firstActNode.setDesc("ACTIVITY-ANALYTICS");
			startNode.addArrow("START", firstActNode);
			
			Node exitNode	= plan.addNode("EXIT", 1);
			exitNode.setPosition(new Point(startX + 200, startY + 200));			
			firstActNode.addArrow("DONE", exitNode);
			
			DataItemRef uda = plan.addDataItemRef("readonly", "STRING", "Ganga", false, false, "", "");			
			// The item is made read-only while the init script below still writes it; that
			// conflict is what the test runs.
			uda.markAsReadOnly(true);
			plan.setInitScript("setProcessAttribute(\"readonly\",\"STRING\" , \"Kumar\")");
			// Replaces the local plan with the object createProcessDef returns, and that object
			// supplies the logged id.
			plan = plan.createProcessDef();
			tr.markPassed("Analytics Test -- Successfully plan created with ID :"+plan.getId());
		}
		catch (Exception e) 
		{
			logException("Analytics Test -- Plan creation failed", e);
		}
		return plan;
	}
	
	/**
	 * Create a Process
	 * @param plan
	 * @throws Exception
	 */
	private void createProcess(Plan plan )throws Exception
	{
		try 
		{			
			ProcessInstance pi = plan.createProcessInstance();
			pi.start();
			// The pass is recorded only if start returns without an exception.
			tr.markPassed("Analytics Test -- Successfully process created and started with ID :"+pi.getId());
		}
		catch (Exception e)
		{
			logException("Analytics Test -- Process creation failed", e);
		}	
	}
	
	/**
	 * Log In to the server
	 */
	public void logIn() throws Exception
	{
		try
		{
	    	// server type.
	        tr.getRequiredProperty("TWFTransportType");
	        // Get the session
	        wfSession = WFObjectFactory.getWFAdminSession();	
	        // The session is initialised from the recorder's properties before logIn is called.
	        wfSession.initForApplication(null, tr.getProps());	        
	        // Now login, using info provided in the test case
	        serverName = tr.getRequiredProperty("servername");
	        userName = tr.getRequiredProperty("username");
	        passWord = tr.getRequiredProperty("password");
            // The server name gets Flow appended, so a servername of alpha logs in to alphaFlow.
            wfSession.logIn(serverName+"Flow", userName, passWord);    
            tr.markPassed("Analytics Test --  login successfully PASSED on Server : "+serverName+" with  User Name : "+userName);
		}
		
		catch (Exception e)
		{
			// If a required property was missing, serverName or userName may still be null here
			// and print as null.
			logException("Analytics Test --  login FAILED on Server : "+serverName+" with  User Name : "+userName, e);
		}		
	}
	
	/**
	 * Log Out from the server
	 */
	public void logOut() throws Exception
	{
		try{
	        wfSession.logOut();
	        tr.markPassed("Analytics Test --  logout  successfully PASSED on Server : "+serverName+" with  User Name : "+userName);
		}
		catch (Exception e)
		{
			logException("Analytics Test --  logout FAILED on Server : "+serverName+" with  User Name : "+userName, e);
		}
	}
	
	/**
	 * Log exception
	 * @param message
	 * @param e
	 * @throws Exception
	 */
	public void logException(String message, Exception e) throws Exception
	{
    	// Logs first, then wraps and rethrows, so every catch that calls this still propagates the
    	// failure.
    	tr.log(message);
        throw new ExceptionWrapper(message, e);		
	}
	
}
