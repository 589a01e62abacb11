package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Random;

public class TriggerAPITest implements TestSet{
	
    private static final long SLEEP_TIME=10000;			// 10000ms=10 sec
    
	private TestRecorder tRecorder;
		
	private WFAdminSession wfSession;
	
	// UDA name & value 
	private String RESULT_UDA="TestResult";
	private String RESULT_PASSED="Passed";
	
	

	/**
	 * main test method.
	 */
	public void runTests(TestRecorder tRecorder) throws Exception {

		this.tRecorder = tRecorder;		
		debug("runTests()");

		try {
            logIn();
            
            try {
            String[] commandLineArgs = tRecorder.getCommandLineArgs();
            // Only indexes 1 and 2 of the arguments are read here; both must be present or the
            // access throws.
            long planId=createPlanFromXPDL(commandLineArgs[1]);	//XPDL filename
            postTriggerEvent(commandLineArgs[2]);		//Trigger event
            long piId = locateTheActiveProcessForGivenPlanId(planId); 
            // -1: no active process was found, and that failure is already marked.
            if (piId != -1) {
            handleWorkItems(piId);
            checkResultUDA(piId);
            }
            } finally {
			logOut();	
            }
		} catch(Exception e) {
			// This also rethrows, so runTests fails on the first error; logOut above still runs
			// once login has succeeded.
			logException("Exception caught in main test level",e);
		}
	}
	
	/**
	 * Opens XPDL file and creates plan from the XPDL
	 * @param fileName XPDL file Absolute path.
	 * @return Plan id, on successful creation.
	 * @throws Exception
	 */
	public long createPlanFromXPDL(String fileName) throws Exception{
		debug("createPlanFromXPDL()");
		FileInputStream fis=null;
		long id=-1;
		try{
			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(wfSession);
			
			fis = new FileInputStream(fileName);
			plan.convertFromXPDL(fis);
			Plan newPlan = plan.createProcessDef();
			tRecorder.markPassed("Plan.createPlanFromXPDL()");
			
			//get the plan id
			id=newPlan.getId();
		}catch(Exception e){			
			logException("createPlanFromXPDL() - Possibly because of Plan.convertFromXPDL()",e);
		}finally{
			// The stream is closed whether or not the conversion succeeded.
			if (fis!=null)
				fis.close();
		}
		// Because logException rethrows, -1 is never returned; a returned id always comes from
		// createProcessDef.
		return id;
	}
	
	/**
	 * Posts Given Trigger Event on WFSession
	 * @param fileName Trigger Event stored as xml file.
	 * @throws Exception
	 */
	public boolean postTriggerEvent(String fileName) throws Exception{
		
		debug("postTriggerEvent("+fileName +")");
		try{
			StringBuffer sb=new StringBuffer();
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			String line = "";
			while ( (line = in.readLine()) != null){
				// Lines are trimmed and joined with no separator, so a file holding only
				// whitespace counts as empty.
				sb.append(line.trim());
			}
			in.close();
			
			//Fire the trigger event only if xml is not empty
			if (sb.toString().length()>0){
				debug(" firing trigger event");
				TriggerResult triggerResult = WFObjectFactory.processTriggerEvent(sb.toString(), wfSession);
				
				if (triggerResult.succeeded()){
					tRecorder.markPassed("WFObjectFactory.processTriggerEvent()");
				} else {
					tRecorder.markFailed("WFObjectFactory.processTriggerEvent()", "");
				}
			}else{
				tRecorder.markFailed(" Event xml is empty", "Invalid xml file content");
			}
			
			//Sleep for so that the trigger event and created plan are ready
			Thread.sleep(SLEEP_TIME);
			
		}catch(Exception e){
			logException("postTriggerEvent() - Possibly because of WFSesion.processTriggerEvent()",e);
		}		
		// The result is always true; failures show only through the recorder or a thrown
		// exception.
		return true;
		
	}
	
	/**
	 * Locates Randomly one active Process for use with a UserId and given PlanId
	 * @param planId
	 * @throws Exception
	 */
	public long locateTheActiveProcessForGivenPlanId(long planId) throws Exception{
		debug("locateTheActiveProcessForGivenPlanId()");
		long id=-1;
		try{
			//Open the list of active proceses for given plan id.
			WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
			// The plan id is passed quoted, e.g. 42 becomes '42'.
			wfol.addFilter(WFObjectList.LISTFIELD_PLAN_ID, "=", "'"+planId+"'");
			wfol.openBatchedList(4);//active process list
			
			tRecorder.markPassed("WFObjectList.openBatchedList()");
			//get all the active process objects and no need for remaining objects
			Object[] actProcessList = wfol.getNextBatch(0, 99);
			
			if (actProcessList==null || actProcessList.length==0) {
				tRecorder.markFailed("locateTheActiveProcessForGivenPlanId()", 
						"Possibly the trigger event was not fired successfully");
				return id;
			}
			
			// The early return above keeps the random pick below from running on a null or
			// empty array.
			Random randNo=new Random();
			ProcessInstance pi=(ProcessInstance)actProcessList[randNo.nextInt(actProcessList.length)];
			id=pi.getId();
		}catch(Exception e){
			logException("locateTheActiveProcessForGivenPlanId() " +
					"- Possibly because of WFObjectList.openBatchedList())",e);
		}
		return id;
	}
	
	/**
	 * Fetches Work items for a user and makes choice - Radom One			
	 * @param procInstId Process Instance id
	 * @throws Exception
	 */
	private void handleWorkItems(long procInstId) throws Exception{
		debug("handleWorkItems()");
		try{
			//Keep looking for workitems until none are left
			while (true){
				//Open the list of workitems for given process id and get all the workitems objects.
				WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
				wfol.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, "=", "'"+procInstId+"'");
				wfol.openBatchedList(11);
				Object[] workItemList = wfol.getNextBatch(0, 99);
				
				//if list is null, no work items for this process instance
				if (workItemList==null || workItemList.length==0)
					break;
				
				//choose a work item randomly
				Random randNo=new Random();
				WorkItem workItem=(WorkItem)workItemList[randNo.nextInt(workItemList.length)];
				
				String[] choices=workItem.getChoices();
				// A work item with no choices makes nextInt(0) throw, which ends the loop through
				// the catch below.
				workItem.makeChoice(choices[randNo.nextInt(choices.length)]);
				
				//Sleep for so that work item is executed
				Thread.sleep(SLEEP_TIME);
			}
			debug("No more Wotkitems on this process for this user to make choice on.");
		}catch(Exception e){
			logException("handleWorkItems() - Possibly because of WorkItem.makeChoice()", e);
		}
	}
	
	/**
	 * Fetches the value of Result UDA and marks the test as pass/fail
	 * @param procInstId
	 * @throws Exception
	 */
	private void checkResultUDA(long procInstId) throws Exception{
		debug("checkResultUDA()");
		try{
			ProcessInstance pi = WFObjectFactory.getProcessInstance(procInstId, wfSession);
			
			DataItem di=null;
			try{
				//get the di from process instance
				di=pi.getDataItem(RESULT_UDA);
			}catch(Exception e1){
				tRecorder.markFailed("Unable to get UDA named "+"'"+RESULT_UDA+"'", 
						"May be the UDA is missing");
				// The early return keeps the value check below from running when the item could
				// not be read.
				return;
			}
			
			//Test the UDA value and mark the statuses 
			if (RESULT_PASSED.equalsIgnoreCase(di.getValue()))
				tRecorder.markPassed("Test case passed");
			else
				tRecorder.markFailed("Test case failed","The Result UDA value is wrong");
		}catch(Exception e)	{
			logException("checkResultUDA() - Possibly because of ProcessInstance.getDataItem()",e);
		}
	}
	
	/**
	 * Logs in to the server
	 */
    public void logIn() throws Exception {
        debug("logIn(server=" + tRecorder.getRequiredProperty("servername") +
        	", user=" + tRecorder.getRequiredProperty("username") + ")");
        
        try {
        	tRecorder.getRequiredProperty("TWFTransportType");
        	
            wfSession = WFObjectFactory.getWFAdminSession(); 
            wfSession.initForApplication((String[])null, tRecorder.getProps());
            
            // The server name gets "Flow" appended, e.g. "host" becomes "hostFlow".
            wfSession.logIn(tRecorder.getRequiredProperty("servername") + "Flow", 
                        tRecorder.getRequiredProperty("username"), 
                        tRecorder.getRequiredProperty("password"));
            
        } catch(Exception e) {
            logException("Failed to Login",e);
        }
    }
    
    
	/**
	 * Logout
	 */
    public void logOut() throws Exception {
        debug("logOut()");
        
        try {
            wfSession.logOut();
            tRecorder.markPassed("WFSession.logOut()");
        } catch(Exception e) {
            logException("Failed to Logout ",e);
        }
    }
    
    /**
     * Does nothing, so every debug message is discarded.
     */
    public void debug(String msg) {
    }
    
    /**
     * Always rethrows after logging, so every catch block that calls this still ends its method by
     * throwing, and the error reaches runTests.
     */
    public void logException(String message, Exception e) throws Exception {
    	tRecorder.log(message);
        throw e;
    }
}
