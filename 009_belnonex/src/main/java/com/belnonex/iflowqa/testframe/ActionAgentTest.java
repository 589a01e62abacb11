/*
 * Runs one end-to-end agent check against a workflow server: runTests logs in, builds and saves a
 * three-node plan whose only activity is assigned to the agent role, creates and starts a process
 * instance, then polls its state until it reaches 8 and records a pass. The session set by logIn
 * is used by every later step, so logIn must run first, and logOut runs in a finally once login
 * has succeeded. Each step reports success to the recorder; on failure it logs a message and
 * rethrows the original exception, so the first failure ends the run.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Point;

public class ActionAgentTest implements TestSet {
    
	private static String AGENT_NAME = "@TestFrameAgent";
	
    private WFSession wfSession = null;
	private TestRecorder tRecorder;
	/**
	 * Serves both as the plan identifier and, in Secure mode, as the application chosen at login,
	 * so the two stay consistent.
	 */
	private static final String PLAN_IDENTIFIER = "System";
	
    public void runTests(TestRecorder tRecorder) throws Exception{
    	this.tRecorder = tRecorder;
        // Called outside the try, so if login throws, the logOut in the finally is never reached.
        logIn();
        try{
	        Plan agent_plan = createPlan();       
	        ProcessInstance pi = createProcess(agent_plan);
            long piId = pi.getId();
	        
	        startProcess(pi);
	        	
	        String msg  =  "Waiting for Process id:" + piId + 	" to close.";
	        SafeSleep sleeper = new SafeSleep(msg);
	        // 8 is the closed process state
	        while(getProcessState(piId) != 8){
	        	tRecorder.log(msg);
	            sleeper.nap();
	        }
	        tRecorder.markPassed("ActionAgentTest -- Test case passed");
        }finally{
        	logOut();
        }  
    }    
    
    /**
     * Runs this test alone by passing its fully qualified class name as the single argument to
     * TestDriver.main.
     */
    public static void main(String[] args) {
    	String[] newArgs = new String[1]; 
    	newArgs[0] =  "com.belnonex.iflowqa.testframe.ActionAgentTest";
    	TestDriver.main(newArgs);  
    }
    
    private Plan createPlan() throws Exception{
    	 Plan plan = null;
         try {  
	     	String planName = "iflowTest_Agent";
	     	
         	plan = WFObjectFactory.getPlan();
     	    plan.setWFSession(wfSession);
   
     	    plan.startEdit();
     	    plan.setName(planName);
     	    plan.setTitle(planName+" title");
     	    plan.setDesc(planName+" description");
     	    plan.setPlanIdentifier(PLAN_IDENTIFIER);        
	        // node types: 0 start, 2 activity, 1 exit
	        Node startNode = plan.addNode("Start", 0);
	        // Layout: start at (50,100), activity 200 to the right at (250,100), exit below it at
	        // (250,300).
	        int startX = 50;
	        int startY = 100;
	        startNode.setPosition(new Point(startX, startY));
	        
	        Node firstActNode = plan.addNode(
	        		"ACTIVITY-AGENT", 
	        		2);
	        firstActNode.setPosition(new Point(startX+200, startY));  
	        firstActNode.setRole(AGENT_NAME);
	        firstActNode.setDesc("ACTIVITY-AGENT");
	        startNode.addArrow("START", firstActNode);        
	        
	        Node exitNode = plan.addNode("EXIT", 1);
	        exitNode.setPosition(new Point(startX+200, startY+200));
	        firstActNode.addArrow("DONE", exitNode);
	      
	        // createProcessDef returns a new Plan that replaces the edited one, so the id logged
	        // and returned comes from the returned object.
	        plan = plan.createProcessDef();
	        tRecorder.markPassed("ActionAgentTest -- Successfully plan created with ID :"+plan.getId());
         }      
         catch (Exception e) {
            logException("ActionAgentTest.createPlan() - Plan creation failed", e);
         } 
         return plan;
    }
    
    private ProcessInstance createProcess(Plan pd) throws Exception {
        ProcessInstance pi = null;
        try {
            pi = pd.createProcessInstance();
            tRecorder.markPassed("ActionAgentTest -- Successfully ProcessInstance created with ID :"+pi.getId());
        }
        catch (Exception e) {
            logException("ActionAgentTest.createProcess() - Process creation failed for paln:"+pd.getId(), e);
        }
        return pi;
    }
    
    private void startProcess(ProcessInstance pi) throws Exception {
        try {
            pi.start();
            tRecorder.markPassed("ActionAgentTest -- Successfully ProcessInstance started with ID :"+pi.getId());
        }
        catch (Exception e) {
            logException("ActionAgentTest.startProcess() - Process start failed for ProcessInstance:"+pi.getId(), e);
        }
    }
    
    /**
     * logException always rethrows, so the -1 default is never returned; callers get the fetched
     * state or an exception.
     */
    private int getProcessState(long piId) throws Exception {
        int state = -1;
        try {
            ProcessInstance pi = WFObjectFactory.getProcessInstance(piId, wfSession);
            state = pi.getState();
        }
        catch (Exception e) {
            logException("ActionAgentTest.getProcessState() - Process start failed for ProcessInstance:"+piId, e);
        }
        return state;
    }
    
    private void logIn() throws Exception {
        debug( "logIn(server=" +tRecorder.getRequiredProperty("servername") +", user=" +tRecorder.getRequiredProperty("username")+")");
        try {
        	
            // Defaults to Relax; only a case-insensitive match of Secure makes the session choose
            // the System application.
            String applicationSecurityMode = tRecorder.getProperty("ApplicationSecurityMode", "Relax");
            wfSession = WFObjectFactory.getWFAdminSession();
            wfSession.initForApplication(null,tRecorder.getProps());
            // The login target is the server name with Flow appended, e.g. servername qa1 becomes
            // qa1Flow.
            wfSession.logIn(tRecorder.getRequiredProperty("servername")+"Flow", tRecorder.getRequiredProperty("username"), tRecorder.getRequiredProperty("password"));
            
            if (applicationSecurityMode.equalsIgnoreCase("Secure")) {
            	wfSession.chooseApplication(PLAN_IDENTIFIER);
        	}  
            tRecorder.markPassed("ActionAgentTest -- Successfully Login");
        }
        catch (Exception e) {
            logException("ActionAgentTest.login() Failed to Login", e);
        }
        
    }
    
    private void logOut() throws Exception {
        debug( "logOut()" );
        try {
        	wfSession.logOut();     	
        } catch (Exception e) {
            logException("ActionAgentTest.logOut() Failed to Logout ", e);
        }
    }
    
    private void debug(String msg){ }
        
    /**
     * Rethrows the same exception object, so callers see the original type and stack trace, not a
     * wrapper.
     */
    private void logException(String message, Exception e) throws Exception{
        tRecorder.log(message);
        throw e;
    }
}
