/*
 * Runs an end-to-end check of UDA value tracking against a workflow server and reports each result
 * to the TestRecorder passed to runTests. The stages run in a fixed order and share instance
 * fields. logIn fills wfSession. createTemplate builds and publishes a plan with two tracked
 * string UDAs and an init script. createProcess starts an instance and looks for the init script's
 * change in its history. editProcess adds, untracks and changes UDAs in a structural edit, then
 * checks the history again. Every caught failure goes through logException, which rethrows, so a
 * failed stage stops all later ones.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;
import java.util.Hashtable;

public class UDATrackingTest  implements TestSet
{
	 private TestRecorder tr = null;
	 /**
	  * Created and logged in by logIn; createTemplate binds the new plan to this session, so logIn
	  * must succeed first.
	  */
	 private WFAdminSession wfSession = null;
	 private String serverName = null;
	 private String userName = null;
	 private String passWord = null;
	 /**
	  * These names are used when the plan is built and again when history records are matched, so
	  * renaming one changes both sides together.
	  */
	 private String UDA_TRACK1 = "UDA_Track1";
	 private String UDA_TRACK2 = "UDA_Track2";
	 private String UDATRACK_PROCEDIT = "UDATrack_EditProc";
	 private static final String PLAN_IDENTIFIER = "System";
	 
	 /**
	  * Each stage feeds the next: the published plan yields the instance, and the instance is then
	  * edited. A stage failure arrives here already wrapped by logException and is wrapped and
	  * logged once more at this level.
	  */
	 public void runTests(TestRecorder testRecord) throws Exception
	 {
		try
		{
			// Must be set before logIn, which reads connection properties from the recorder.
			this.tr = testRecord;
			logIn();
			Plan testPlan = createTemplate();
			ProcessInstance procInst = createProcess(testPlan);
			editProcess(procInst);
		}
		catch(Exception e)
		{
			logException("Exception caught in main test level",e);
		}
	}
	 
	 /**
	  * Returns the plan given back by createProcessDef, not the one that was edited, so callers
	  * work with the published definition.
	  */
	 private Plan createTemplate() throws Exception
	 {
	    Plan plan = null;
		try
		{
			String planName = "QA_UDATrackingTest";
			plan=WFObjectFactory.getPlan();
			plan.setWFSession(wfSession);
			// startEdit comes before the setters and node additions, which are applied to the plan
			// while it is being edited.
			plan.startEdit();
			plan.setName(planName);
			plan.setTitle(planName + " title");
			plan.setDesc(planName + " description");
			plan.setPlanIdentifier(PLAN_IDENTIFIER);
			
			// node types: 0 = start, 2 = activity, 1 = exit
			Node startNode = plan.addNode("Start",0);
			int startX = 50;
			int startY = 100;
	        startNode.setPosition(new java.awt.Point(startX, startY));
	        
	        Node firstActNode = plan.addNode("ACTIVITY-UDATRACK",2);
	        firstActNode.setPosition(new java.awt.Point(startX+200, startY));
	        firstActNode.setRole("Role");
	        firstActNode.setDesc("ACTIVITY-UDATRACK");
	        
	        startNode.addArrow("START",firstActNode);
	        
	        // The exit node sits 200 units below the activity, at (250, 300), while the activity
	        // is at (250, 100).
	        Node exitNode = plan.addNode("EXIT",1);
	        exitNode.setPosition(new java.awt.Point(startX+200, startY+200));
	        firstActNode.addArrow("DONE",exitNode);
	        
			DataItemRef uda1 = plan.addDataItemRef(UDA_TRACK1, "STRING", "Initial UDA_Track1");
			uda1.markUdaTracking(true);
			
			DataItemRef uda2 = plan.addDataItemRef(UDA_TRACK2, "STRING", "Initial UDA_Track2");
			uda2.markUdaTracking(true);
			
			// The attribute name in this script is a literal and must equal UDA_TRACK1, because
			// valiateUDATrackHistory looks for a MODIFY record under that name with exactly this
			// new value.
			plan.setInitScript("setProcessAttribute(\"UDA_Track1\",\"STRING\" , \"Value successfully changed by InitScript\")");
			
			plan = plan.createProcessDef();
			
			// The flags are read back from the published plan to confirm that tracking survived
			// createProcessDef.
			DataItemRef data1 = plan.getDataItemRef(UDA_TRACK1);
			if(data1.isUdaTracking()){
				
				tr.markPassed("Sucessfully set UDA Tracking for UDA '" + UDA_TRACK1 + "' on Process Definition");
			}
			else{
				
				tr.markFailed("Failed to set '" + UDA_TRACK1 + "' UDA for tracking on Process Definition", "Expected isUdaTracking() to return 'true'. But retrieved 'false'");
			}
			
			DataItemRef data2 = plan.getDataItemRef(UDA_TRACK2);
			if(data2.isUdaTracking()){
				
				tr.markPassed("Sucessfully set UDA Tracking for UDA '" + UDA_TRACK2 + "' on Process Definition");
			}
			else{
				
				tr.markFailed("Failed to set '" + UDA_TRACK2 + "' UDA for tracking on Process Definition", "Expected isUdaTracking() to return 'true'. But retrieved 'false'");
			}
		}
		catch (Exception e)
		{
			logException("UDATracking Test -- Plan creation failed", e);
		}
		
		// Reached only on success, because logException always throws.
		return plan;
	}
	 
	private ProcessInstance  createProcess(Plan plan) throws Exception {
		
		ProcessInstance pi = null;
		try
		{
			// start() comes before the history check, because that check expects the init script's
			// change to UDA_Track1 to be recorded already.
			pi = plan.createProcessInstance();
			pi.start();
			
			DataItem data1 =  pi.getDataItem(UDA_TRACK1);
			if(data1.isUdaTracking()){
				
				tr.markPassed("Sucessfully retrieved UDA Tracking status for UDA '" + UDA_TRACK1 + "' on Process Instance");
			}
			else{
				
				tr.markFailed("Failed to retrieve the UDA Tracking status for UDA '" + UDA_TRACK1 + "' on Process Instance", "Expected isUdaTracking() to return 'true'. But retrieved 'false'");
			}
			
			DataItem data2 = pi.getDataItem(UDA_TRACK2);
			if(data2.isUdaTracking()){
				
				tr.markPassed("Sucessfully retrieved UDA Tracking status for UDA '" + UDA_TRACK2 + "' on Process Instance");
			}
			else{
				
				tr.markFailed("Failed to retrieve the UDA Tracking status for UDA '" + UDA_TRACK2 + "' on Process Instance", "Expected isUdaTracking() to return 'true'. But retrieved 'false'");
			}
			
			valiateUDATrackHistory(pi);
		}
		catch (Exception e)
		{
			logException("UDATracking Test -- Process creation failed", e);
		}
		
		return pi;
	}
	 
    /**
     * Passes if any history entry holds a record for UDA_Track1 with operation 3 that changed the
     * value from "Initial UDA_Track1" to the init script's value; a single match is enough.
     */
    private void valiateUDATrackHistory(ProcessInstance procInst) throws Exception {
    	
    	try {
    		
    		IflowEnumeration sElements = getUDATrackHistory(procInst);
    		// history field id of the tracked UDA records
    		Integer udaHistoryKey = new Integer(44);
    		
    		boolean bSuccess = false;
    		while (sElements.hasMoreElements()) { 

    			// Each element is a Hashtable keyed by history field id; entries without field 44
    			// give null and are skipped.
    			Hashtable historyData = (Hashtable)sElements.nextElement();
    			TrackedUDARecord[] tUdas = (TrackedUDARecord[]) historyData.get(udaHistoryKey);
    			if(tUdas != null){

    				for(int i = 0; i < tUdas.length ; i++){

    					if(tUdas[i].getName().equals(UDA_TRACK1) &&
    							(tUdas[i].getUDAOperation() == 3) && 
    							(tUdas[i].getOldValue().equals("Initial UDA_Track1")) && 
    							(tUdas[i].getNewValue().equals("Value successfully changed by InitScript"))){

    						bSuccess = true;
    						break;
    					}
    				}
    			}

    			// The inner break leaves only the for loop, so the flag is checked again here to
    			// stop the outer scan.
    			if(bSuccess){

    				break;
    			}
    		}
    		
    		if(bSuccess){
    			
    			tr.markPassed("Modified value for '" + UDA_TRACK1 + "' from the History has been sucessfully retrieved");
    		}
    		else{
    			
    			tr.markFailed("Failed to retrieve the modified value from the History for the '" + UDA_TRACK1 + "'", "Expected value 'Value successfully changed by InitScript' for '" + UDA_TRACK1 + "'");
    		}
    		
		} 
    	catch (Exception ex) {
    		
    		logException("UDATracking Test -- Validation for UDA History Failed", ex);
		}
    }
/**
 * Not wrapped in try/catch, so an exception here or in the edit calls goes straight to runTests.
 */
private void editProcess(ProcessInstance process) throws Exception {
	
		// All three items are handed to setDataItems together. The array size must equal the
		// number of slots filled below, or a null entry would be passed.
		DataItem[] data_items = new DataItem[3];

		// The add, untrack and value change all sit between startStructuralEdit and
		// commitStructuralEdit, so they are committed together as one edit.
		process.startStructuralEdit();
		
		//1. Adding a new UDA
		DataItem data3 = process.addDataItem(UDATRACK_PROCEDIT, "STRING", "Initial UDATrack For EditProcess");
		data3.markUdaTracking(true);
		data_items[0] = data3;
		
		//2. Deleting an existing UDA (UDA_TRACK2)
		data_items[1] = process.getDataItem(UDA_TRACK2);
		// The history check below expects a DELETE (2) record for UDA_Track2 after its tracking
		// flag is cleared.
		data_items[1].markUdaTracking(false);
		
		//3. Changing the value of an existing UDA (UDA_TRACK1)
		data_items[2] = process.getDataItem(UDA_TRACK1);
		data_items[2].setValue("Modified in Process Edit");
		
		process.setDataItems(data_items);
		process.commitStructuralEdit();
		
		valiateProcEditUDATrack(process);
	}
    
    /**
     * Unlike the first validator, this checks every matching record and records a pass or fail for
     * each one. It then fails once for each of the three names that never appeared in the history.
     */
    private void valiateProcEditUDATrack(ProcessInstance procInst) throws Exception {
    	
    	try {
    		
    		IflowEnumeration sElements = getUDATrackHistory(procInst);
    		Integer udaHistoryKey = new Integer(44);
    		
    		boolean editUda = false;
    		boolean udatrack1 = false;
    		boolean udatrack2 = false;
    		while (sElements.hasMoreElements()) { 
    			
    			Hashtable historyData = (Hashtable)sElements.nextElement();
    			TrackedUDARecord[] tUdas = (TrackedUDARecord[]) historyData.get(udaHistoryKey);
    			if(tUdas != null){
	       			
    				for(int i = 0; i < tUdas.length ; i++){
    					
    					int udaOperation = tUdas[i].getUDAOperation(); 
    					if(tUdas[i].getName().equals(UDATRACK_PROCEDIT)){
    						
    						//Checking UDA OPeration (1=ADD, 2=DELETE and 3=MODIFY)
    						if(udaOperation == 1){
    							
    							tr.markPassed("Successfully retrieved UDAOperation 'ADD(1)' for '" + UDATRACK_PROCEDIT + "'");
    						}
    						else{
    							
    							tr.markFailed("Failed to retrieve UDAOperation for '" + UDATRACK_PROCEDIT + "'" , "Expected value '1', but retrieved value: " + udaOperation);
    						}
    						
    						//Checking New Value
    						String curVal = tUdas[i].getNewValue();
    						if (curVal.equals("Initial UDATrack For EditProcess")) {
    							
    							tr.markPassed("Successfully retrieved New Value for '" + UDATRACK_PROCEDIT + "'");
    						}
    						else{
    							
    							tr.markFailed("Failed to retrieve New Value for '" + UDATRACK_PROCEDIT + "'"  , "Expected value 'Initial UDATrack For EditProcess', but retrieved value: " + curVal);
    						}
    						
    						editUda = true;
    					}
    					else if(tUdas[i].getName().equals(UDA_TRACK2)){
    						
    						//Checking UDA OPeration (1=ADD, 2=DELETE and 3=MODIFY)
    						if(udaOperation == 2){
    							
    							tr.markPassed("Successfully retrieved UDAOperation 'DELETE(2)' for '" + UDA_TRACK2 + "'");
    						}
    						else{
    							
    							tr.markFailed("Failed to retrieve UDAOperation for '" + UDA_TRACK2 + "'" , "Expected value '2', but retrieved value: " + udaOperation);
    						}
    						
    						udatrack2 = true;
    					}
    					else if(tUdas[i].getName().equals(UDA_TRACK1)){
    						
    						//Checking UDA OPeration (1=ADD, 2=DELETE and 3=MODIFY)
    						if(udaOperation == 3){
    							
    							tr.markPassed("Successfully retrieved UDAOperation 'MODIFIED(3)' for '" + UDA_TRACK1 + "'");
    						}
    						else{
    							
    							tr.markFailed("Failed to retrieve UDAOperation for '" + UDA_TRACK1 + "'" , "Expected value '3', but retrieved value: " + udaOperation);
    						}
    						
    						//Checking Old and New Value
    						String prevVal = tUdas[i].getOldValue(); 
    						String curVal = tUdas[i].getNewValue(); 
    						// UDA_Track1 can appear twice: once for the init script change made at
    						// start and once for the process edit. Either value pair counts as a
    						// pass.
    						if (prevVal.equals("Initial UDA_Track1") && curVal.equals("Value successfully changed by InitScript")) {
    							
    							tr.markPassed("First Set: Successfully retrieved Old & New Value for '" + UDA_TRACK1 + "'");
    						}
    						else if (prevVal.equals("Value successfully changed by InitScript") && curVal.equals("Modified in Process Edit")) {
    							
    							tr.markPassed("Second set: Successfully retrieved Old & New Value for '" + UDA_TRACK1 + "'");
    						}
    						else{
    							
    							tr.markFailed("Failed to retrieve Old Value for '" + UDA_TRACK1 + "'", "Expected value 'Initial UDA_Track1', but retrieved value: "+ prevVal);
    						}
    						
    						udatrack1 = true;
    					}
    				}
    			}
    		}
    		
    		//Final test result
    		if(!editUda){
    			
    			tr.markFailed("Failed to retrive the '" + UDATRACK_PROCEDIT + "' UDA informatation from the history","");
    		}
    		
    		if(!udatrack2){
    			
    			tr.markFailed("Failed to retrive the '" + UDA_TRACK2 + "' UDA informatation from the history","");
    		}
    		
    		if(!udatrack1){
    			
    			tr.markFailed("Failed to retrive the '" + UDA_TRACK1 + "' UDA informatation from the history","");
    		}
    	} 
    	catch (Exception ex) {
    		
    		logException("UDATracking Test -- Validation for UDA History in edit process Failed ", ex);
		}
    }
    
    /**
     * Requests only history field 44, the same key both validators use to pull TrackedUDARecord
     * arrays out of each history entry.
     */
    private IflowEnumeration getUDATrackHistory(ProcessInstance procInst) throws Exception {
    	
    	int _processHistoryFields[] = new int[1];
        _processHistoryFields[0] = 44;
        IflowEnumeration sElements = procInst.getHistory(_processHistoryFields);
        
        return sElements;
    }
    
	 public void logIn() throws Exception
	 {    
		 try
		 {
			 // The returned value is not stored; the property is only read.
			 tr.getRequiredProperty("TWFTransportType"); 
			 
			 wfSession = WFObjectFactory.getWFAdminSession();
			 wfSession.initForApplication(null, tr.getProps());
			 
			 serverName = tr.getRequiredProperty("servername");
			 userName = tr.getRequiredProperty("username");
			 passWord = tr.getRequiredProperty("password");
			 // "Flow" is appended to the configured server name, so a servername of "qa1" logs in
			 // to "qa1Flow".
			 wfSession.logIn(serverName + "Flow", userName, passWord);
			 // The password is never printed; messages show "****" in its place.
			 tr.markPassed("UDATracking Test -- login successfully PASSED on Server : " + serverName + " with " + " User Name : " + userName + " and Password : " + "****");
		 }    
		 catch (Exception e)
		 {
			 logException("UDATracking Test -- login FAILED on Server : " + serverName + " with " + " User Name : " + userName + " and Password : " + "****", e); 
		 }
	 }

	 public void logOut() throws Exception
	 {    
		 try
		 {
			 wfSession.logOut(); 
			 tr.markPassed("UDATracking Test -- logout successfully PASSED on Server : " + serverName + " with " + " User Name : " + userName + " and Password : " + "****");
		 }    
		 catch (Exception e)
		 {
			 logException("UDATracking Test -- logout FAILED on Server : " + serverName + " with " + " User Name : " + userName + " and Password : " + "****", e); 
		 }

	 }
	 
	 /**
	  * Always throws after logging, so callers never continue past a caught failure. The original
	  * exception is kept as the cause inside ExceptionWrapper.
	  */
	 public void logException(String message, Exception e) throws Exception
	 {
		 tr.log(message);
		 throw new ExceptionWrapper(message,e);
	 }
	 
	 /**	 
	  * A main/driver method for this specific test
	  */
	 public static void main(String[] args)
	 {
		 // Hands this class's fully qualified name to TestDriver as its only argument, so the
		 // driver runs this test set alone.
		 String[] newArgs = new String[1];
		 newArgs[0] = "com.belnonex.iflowqa.testframe.UDATrackingTest";
		 TestDriver.main(newArgs);
	 }
}
