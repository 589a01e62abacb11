/*
 * Tests migration of running process instances to a new template. By default it imports the
 * original and new XPDL templates, picks the plans by name, starts five instances of the original
 * and waits until each has a running node. It then migrates them all to the new plan, logs the
 * per-process result and checks each reloaded instance against the new plan. With four or more
 * command-line arguments it only migrates the listed ids. In that case it logs out instead of
 * calling close, and the finally block makes that choice.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessMigrationResult;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.util.StringTokenizer;
import java.util.Vector;

public class ProcessMigrationTest extends BPMTestBase
{
    private static final String     IN_MIGRATION_PROC_DEF_XPDL            = "PiMigrationOriginal.xpdl";
    private static final String     OUT_MIGRATION_PROC_DEF_XPDL           = "PiMigrationNew.xpdl";
    private static final int    	NO_OF_PROCESS           	   		  = 5;
    /**
     * Milliseconds used for the pause after import and for each poll in checkForActiveNode.
     */
    private long waitTime =500;
    TestRecorder tr;
    /**
     * This tests the ability to do Process Migration
     * 1. Import the original and the new template
     * 2. Create X number of process from the original template
     * 3. Migrate all process to the new template
     * 4. Verify:
     * 		Newly added Uda exists in the process
     * 		Deleted Uda does not exist in the process
     * 		Node and arrow counts match the new template
     * 		Migrated process planId is the same as the new template 
     * With at least 4 command line args, only migrates the given process ids to the given plan.
     * */
    public void runTests(TestRecorder ntr) throws Exception
    {
    	// Stays true on the default path, so finally calls close; the command-line path sets it
    	// false so finally only logs out.
    	boolean dleteProcDef = true;
    	try
        {
    		tr = ntr;
            super.init(tr);
            login();
    		
            String[] commandLineArgs = tr.getCommandLineArgs();
            // Expected layout: args[1] is a comma-separated list of instance ids, args[2] is the
            // target plan id and args[3] is the migrate flag. args[0] is not read here.
            if(commandLineArgs.length>=4){
            	testMigration(commandLineArgs);
            	dleteProcDef = false;
            	return;
            }
            String[] names = new String[2];
            names[0] = IN_MIGRATION_PROC_DEF_XPDL;
            names[1] = OUT_MIGRATION_PROC_DEF_XPDL;
            long[]planIds = importTemplates(tr.getTestDir(),names);
            try{Thread.sleep(waitTime);   }catch (Exception e){}
            Plan originalPlan = null;
            Plan newPlan = null;
            // The plans are matched by name instead of by position in planIds, so import order
            // does not matter.
            for(int i=0;i<2;i++){
            Plan p =WFObjectFactory.getPlan(planIds[i], wfSession);
            	if(p.getName().equals("PiMigrationOriginal"))originalPlan = p;
            	else if(p.getName().equals("PiMigrationNew"))newPlan = p;            	
            }
            
            
            Vector procList = startProcesses(originalPlan.getId(),NO_OF_PROCESS);
            long[]instanceIds  =  new long[procList.size()];
            for(int i=0;i<procList.size();i++)instanceIds[i] = ((ProcessInstance)procList.get(i)).getId();
            
            // Migration runs only after the instances have been polled for an active node.
            checkForActiveNode(instanceIds);
            ProcessMigrationResult pmrl = wfSession.migrateProcess(instanceIds,newPlan.getId(),true);
            printResult(pmrl);
            verifyMigrationResult(procList,pmrl,newPlan);
                        
            
        }
        catch (Exception e)
        {
            tr.log("ProcessMigrationTest(Multiple Edit) caught exception: ");
            // The exception is rethrown after logging, so the caller sees the failure and finally
            // still chooses close or logOut.
            throw e;
        }
        finally
        {
        	if(dleteProcDef)close();
        	else logOut();
        }
    }   
    

                    
    /**
     * Creates and starts numberOfProcess instances of the plan. Any exception ends the loop
     * silently, and the shortfall is reported as one failure; for example, three of five started
     * gives a failure and a list of size three. The pass message lists the ids comma-joined, such
     * as 101,102,103.
     */
    private Vector startProcesses(long planId,int numberOfProcess){
    	
    	String testCtxt = "Start Process Instance";
    	String idList = "";
    	Vector processList = new Vector();
    	try{
    		Plan pln = WFObjectFactory.getPlan(planId, wfSession);
    		for(int i=0;i<numberOfProcess;i++){
    			ProcessInstance pi = pln.createProcessInstance();
    			pi.start();
    			processList.add(pi);
    			if(idList==""){
    				idList = String.valueOf(pi.getId());
    			}else{
    				idList = idList+","+String.valueOf(pi.getId());
    			}
    		}    		
    	}catch (Exception e) { }
    	
    	if(processList.size()!=numberOfProcess){    		
    		tr.markFailed(testCtxt, "Failed to Start All Process.");
    	}else {
    		tr.markPassed(testCtxt+" started "+numberOfProcess+" process ids:"+idList);
    	}
		return 	processList;
    }
    
    /**
     * Logs one line per process id found in the result: success flag, name, plan id, state and any
     * exception.
     */
    private void printResult(ProcessMigrationResult pmr){
    	long ids[] = pmr.getAllProcessId();
    	long id = 0;
    	tr.log("********* ProcessMigrationResult *********");
    	for(int i=0;i<ids.length;i++){
    		id = ids[i];
    		String message = "PID: "+id+" "+"SUCCESS: "+pmr.isSuccess(id)+" NAME: "+pmr.getProcessName(id)+
    						 " PLANID: "+pmr.getTemplateId(id)+" STATE: "+pmr.getProcessState(id)+
    						 " EXCEPTION: "+pmr.getException(id);
    		tr.log(message);
    	}
    	tr.log("********* ProcessMigrationResult *********");
    }
    
    /**
     * Expected values come from the new plan: its id, its node and arrow counts, and uda3 as added
     * and uda2 as removed.
     */
    private void verifyMigrationResult(Vector procList,ProcessMigrationResult pmr,Plan newPlan)throws Exception{
    	
    	String testCtxt = " Process Migration ";
    	long planId = newPlan.getId();
    	int noOfActivity = newPlan.getNodes().length;
    	int noOfArrow = newPlan.getArrows().length;
    	String newUda = "uda3";
    	String oldUda = "uda2";
    	//check each migrated process against the new template
    	for(int i=0;i<procList.size();i++){
    		ProcessInstance pi =(ProcessInstance)procList.get(i);
    		long pid = pi.getId();
    		// Reloads the instance from the session, because the list holds the objects created
    		// before migration.
    		pi = WFObjectFactory.getProcessInstance(pid,wfSession);
    		long tmpPlanId =pi.getPlan().getId();    	
    		String ctx1 = "PID: "+pid+testCtxt+" Matching PlanId.";
    		testAndReport(ctx1,String.valueOf(tmpPlanId),String.valueOf(planId));
    		String ctx2 = "PID: "+pid+testCtxt+" Matching No Of Activity.";
    		testAndReport(ctx2,pi.getMemberNodeInstances().length,noOfActivity);    		
    		String ctx3 = "PID: "+pid+testCtxt+" Matching No Of Arrows.";
    		testAndReport(ctx3,pi.getMemberArrowInstances().length,noOfArrow);
    		    	    	
    		DataItem di = null;
    		// A lookup that throws is treated the same as a missing item. NOUDA is the sentinel
    		// for absent.
    		try{    		
    			di = pi.getDataItem(newUda);
    		}catch(Exception ee){}
    		String ctx4 = "PID: "+pid+testCtxt+" Matching Added Uda Name.";
    		if(di!=null)testAndReport(ctx4,di.getName(),newUda);
    		else testAndReport(ctx4,"NOUDA",newUda);
    		    	    		
    		DataItem deletedDi = null;
    		try{    		
    			deletedDi = pi.getDataItem(oldUda);
    		}catch(Exception ee){}
    		String ctx6 = "PID: "+pid+testCtxt+" Confirm Uda Deletion.";
    		// If uda2 survived, its real name is compared with NOUDA, so that case is reported as
    		// a mismatch.
    		if(deletedDi!=null)testAndReport(ctx6,deletedDi.getName(),"NOUDA");
    		else testAndReport(ctx6,"NOUDA","NOUDA");
    	    		
    	}
    	    	
    }
    
    /**
     * Parses "12,34" into {12, 34}. A non-numeric token makes Long.parseLong throw
     * NumberFormatException out of this method. Boolean.valueOf yields true only for "true" in any
     * letter case, and anything else gives false.
     */
    private void testMigration(String[] args)throws Exception{
    	String Pids = args[1];
    	long planId = Long.parseLong(args[2]);
    	boolean migrateFlag = Boolean.valueOf(args[3].trim()).booleanValue();
    	StringTokenizer st = new StringTokenizer(Pids,",");
    	int size = st.countTokens();
    	long []piIds = new long[size];
    	for(int i=0;i<size;i++){
    		String x = st.nextToken();
    		// Prints each raw id token to standard output before it is parsed.
    		System.out.println("CCCC "+x);
    		piIds[i] = Long.parseLong(x);
    	}
    	
    	// Only logs the result; no pass or fail is recorded on this path.
    	ProcessMigrationResult pmrl = wfSession.migrateProcess(piIds,planId,migrateFlag);
        printResult(pmrl);
    	
    }
    
    /**
     * Polls each instance up to 100 times, sleeping waitTime before every poll, which is at most
     * about 50 seconds each at 500 ms. It stops early once any member node is running. Setting
     * count to 100 ends the while loop and break ends the node scan. Any exception quietly ends
     * the whole check, including for the remaining instances.
     */
    private void checkForActiveNode(long []piIds){
    	try{ 
    	for(int i=0;i<piIds.length;i++){
    		int count =0;
    		while(count<100){ 
    			count++;
    			try{ Thread.sleep(waitTime); }catch (Exception e) {}
    			ProcessInstance pi = WFObjectFactory.getProcessInstance(piIds[i],wfSession);
    			NodeInstance[] tmpNodes = pi.getMemberNodeInstances();
    			for(int j=0;j<tmpNodes.length;j++){
    				// stop waiting once a node is active
    				if(tmpNodes[j].getState()==NodeInstance.STATE_RUNNING){
    					count = 100;
    					break;
    				}
    			}
    		}
    		
    	}
    	
    	}catch(Exception e){}
    }
    
    
   
}
