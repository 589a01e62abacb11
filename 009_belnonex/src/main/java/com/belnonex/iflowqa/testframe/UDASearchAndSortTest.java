/*
 * Runs an integration test against a workflow server. It logs in, publishes a plan with five typed
 * user-defined attributes, starts four process instances with different attribute values, then
 * lists work items with attribute filters and a three-level sort and checks the order of the three
 * expected rows. runTests fixes the order: createPlan must store planCreatedForThisTestId before
 * startProcesses runs, and the finally block deletes every process and plan named after the plan
 * constant and logs out even when a step fails. State is shared through the inherited wfSession
 * and tr plus the plan id and role fields, and every step reports errors through wrapAndThrow.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.util.Properties;

public class UDASearchAndSortTest extends BPMTestBase {
	
	
	
	/**
	 * Used as the plan name at creation and as the name filter that cleanup uses to find both the
	 * process instances and the plans to delete.
	 */
	static final String AITS_UDA_SEARCH_SORT_PLAN = "TestUDASearchAndSortPlan";
	/**
	 * Zero means no plan has been created yet, and startProcesses refuses to run in that case.
	 */
	long planCreatedForThisTestId = 0;
	String roleName = "";
	
	public UDASearchAndSortTest() throws Exception{
		super();
	}

	
	public void runTests(TestRecorder ntr) throws Exception{	
		init(ntr);
		// Read before createPlan because the activity node is assigned this role.
		roleName = tr.getRequiredProperty("role");
	
		doLogin();
		try{
			this.getMyPlansTest(tr);
			this.startProcesses(tr);
			this.searchAndSortByUDAs(tr);
		}finally{
			// Cleanup errors are swallowed so that logout still runs and a cleanup failure cannot
			// replace the exception from the test steps.
			try{deleteProcessesAndPlans(tr);}catch(Exception ieex){/*ignore*/}
			doLogout();
		}
	}// end runTests()
		
		
	
	
	
	
	
	void getMyPlansTest(TestRecorder tr) throws Exception{
	    try{
	        // If createPlan fails, it has already marked the test failed and wrapped the error, so
	        // this catch marks and wraps the same error a second time.
	        planCreatedForThisTestId = createPlan();        
	    }catch(Exception ex){
	        wrapAndThrow("getMyPlansTest",ex);
	    }
	}
	
	
	
	
	
/***********************************************************
 * Creates a plan for use in this test
 * 
 ***********************************************************/
	
	long createPlan()throws Exception{
	    String planName = AITS_UDA_SEARCH_SORT_PLAN;
	    
	    try{
			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(wfSession);
			java.awt.Point pt;
			// Edits must happen between startEdit and createProcessDef, which publishes the
			// definition.
			plan.startEdit();
			plan.setName(planName);
			plan.setTitle(planName+" - Title");
			// node types: 0 = start, 2 = activity, 1 = exit
			Node n1 = plan.addNode("Start",  0);
			pt= new java.awt.Point(100,150);
			n1.setPosition(pt);
			
			Node n2 = plan.addNode(planName+"-Act1", 2);
			pt= new java.awt.Point(200,250);
			n2.setPosition(pt);
			n2.setRole(roleName);
			
			//
			// add some UDAs
			//
			plan.addDataItemRef("uda1", "STRING", "default");
			plan.addDataItemRef("uda2", "BOOLEAN", "true");
			plan.addDataItemRef("uda3", "INTEGER", "999");
			plan.addDataItemRef("uda4", "LONG", "77777777");
			plan.addDataItemRef("uda5", "FLOAT", "888.8");
			// Names four of the five attributes, leaving out uda2. The search later filters on
			// uda1 and uda5 and sorts on uda3 and uda4, all of which are in this list.
			plan.addDataItemRef("__usedWithLists", "STRING", "uda1,uda3,uda4,uda5");
			
			Node n3 = plan.addNode("Exit", 1);
			pt= new java.awt.Point(300,350);
			n3.setPosition(pt);
			
			plan.addArrow("Go", n1, n2);
			plan.addArrow("Stop", n2, n3);
			
			// The id returned is that of the published definition, not of the edit object; the
			// method pauses half a second before returning it.
			Plan plan2 = plan.createProcessDef();
			Thread.sleep(500);
			return plan2.getId();
		}catch(Exception ex){
			wrapAndThrow("createPlan", ex);
		}
		// Reached only if wrapAndThrow returns, but it always throws, so this return just
		// satisfies the compiler.
		return 0;
	}
	
	
	
	
	
	
	
	
/***********************************************************
 * Starts some processes with some UDA values set
 * 
 ***********************************************************/
	void startProcesses(TestRecorder tr) throws Exception{
		ProcessInstance pi;
        Plan plan;
        Properties props;
		
    	try{
    		// Guards against running with no plan, since getPlan would be asked for id 0.
    		if(planCreatedForThisTestId==0)
    				throw new Exception("startProcesses ... something is wrong, plan did not get created?");
    			
            // The plan is loaded again by id for each instance, and each instance is started
            // before its attributes are edited and committed.
            plan = WFObjectFactory.getPlan(planCreatedForThisTestId, wfSession);
            pi=plan.createProcessInstance();
            pi.start();
            Thread.sleep(100); // to make sure date/times are different
            pi.startEdit();
            props= new Properties();
            // Only this instance changes uda1, so the later NOT LIKE 'test' filter drops it. The
            // other three keep uda1 "default" and uda5 888.8, which passes the > 70.0 filter.
            props.put("uda1","test");
            props.put("uda3","1900");
            props.put("uda4","75");
            pi.setDataItemValues(props);
            pi.commitEdit();
            
            plan = WFObjectFactory.getPlan(planCreatedForThisTestId, wfSession);
            pi=plan.createProcessInstance();
            pi.start();
            Thread.sleep(100); // to make sure date/times are different
            pi.startEdit();
            props= new Properties();
            props.put("uda3","3100");
            props.put("uda4","175");
            pi.setDataItemValues(props);
            pi.commitEdit();
            
            plan = WFObjectFactory.getPlan(planCreatedForThisTestId, wfSession);
            pi=plan.createProcessInstance();
            pi.start();
            Thread.sleep(100); // to make sure date/times are different
            pi.startEdit();
            props= new Properties();
            props.put("uda3","99");
            props.put("uda4","1000");
            pi.setDataItemValues(props);
            pi.commitEdit();
            
            plan = WFObjectFactory.getPlan(planCreatedForThisTestId, wfSession);
            pi=plan.createProcessInstance();
            pi.start();
            Thread.sleep(100); // to make sure date/times are different
            pi.startEdit();
            props= new Properties();
            props.put("uda3","99");
            props.put("uda4","88");
            pi.setDataItemValues(props);
            pi.commitEdit();
    	}catch(Exception ex){
		wrapAndThrow("makeChoices", ex);
        }
	}// end startProcesses
	
	
	
	
	
	
	
	
	
	
	
	
/***********************************************************
 * Search and sort cases on user defined attributes
 *
 * The sorts will be done according to the following priority:
 * (1) field INTEGER uda3 ascending
 * (2) field LONG uda4 descending
 * (3) property 16 descending
 *
 ***********************************************************/	
	void searchAndSortByUDAs(TestRecorder tr) throws Exception{
		try{
			Object[] wiList = null;
			// Polls every 250 ms for up to 30 seconds until the list yields exactly three work
			// items, because work items appear only some time after the processes start.
			long deadline = System.currentTimeMillis();
			deadline += 30000; // 30 seconds
			boolean found = false;
			
		
			while(!found){
				Thread.sleep(250);
				
				if(System.currentTimeMillis()> deadline)
					throw new Exception("Timed out waiting 30 seconds for the workitem, and did not find them");
				
				WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
				
				// Create some FILTER expressions (in this case based on User and the UDAs uda1 and uda5)
				//
				wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE, "=", "'"+tr.getRequiredProperty("username")+"'");
				wfObjectList.addFilter("uda1", "STRING", "NOT LIKE", "'test'");
				// With the plan defaults, every instance except the first passes both attribute
				// filters.
				wfObjectList.addFilter("uda5", "FLOAT", ">", "'70.0'");
				
				
				// Create some SORT expressions (in this case based on uda3, uda4 and property 16)
				// 
				wfObjectList.addSortOrder("uda3","INTEGER", true);
				wfObjectList.addSortOrder("uda4","LONG", false);
				wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_STATE, false);
				
				
				// Open the WorkItem List (list type 6)
				// 
				wfObjectList.openBatchedList(6);
				// Asks for at most three rows; anything other than exactly three, including null,
				// counts as not ready and triggers another poll.
				wiList = wfObjectList.getNextBatch(3);
				
				if(wiList != null && wiList.length == 3)
					found = true;
				else 
					tr.log("after waiting 250 ms, failed to find the workitems.");
			}
			
			
			//
			// Should have gotten exactly 3 WorkItems - let's verify that they are in the correct order
			// according to our sort
			//
			
			for(int i=0; i<3; i++){
				DataItem[] dataitems = null;
				dataitems = ((WorkItem)wiList[i]).getWorklistDataItems();
				
				String uda1=null, uda3=null, uda4=null;
				// Expected values by position follow the sort above: uda3 ascending, then uda4
				// descending to break the tie between the two rows with 99.
				if(i==0){
					uda1="default";
					uda3="99";
					uda4="1000";
				} else if(i==1){
					uda1="default";
					uda3="99";
					uda4="88";
				} else if(i==2){
					uda1="default";
					uda3="3100";
					uda4="175";
				}
				
				// Only uda1, uda3 and uda4 are checked. If one of them is absent from a work
				// item's data items, no check is made for it.
				for(int k=0; k<dataitems.length; k++){
					DataItem dataitem = dataitems[k];
					
					if(dataitem.getName().equals("uda1")){
						testAndReport("uda1 value", dataitem.getValue(), uda1);
					} else if(dataitem.getName().equals("uda3")){
						testAndReport("uda3 value", dataitem.getValue(), uda3);
					} else if(dataitem.getName().equals("uda4")){
						testAndReport("uda4 value", dataitem.getValue(), uda4);
					}
				}// next dataitem
			}// next workitem
			
		}catch(Exception ex){
			wrapAndThrow("searchAndSortByUDAs", ex);
		}
	}// end searchAndSortByUDAs()
	
	
	
	
/***********************************************************
 * Cleans up by deleting processes and plans created by
 * this test
 *
 ***********************************************************/	
	private void deleteProcessesAndPlans(TestRecorder tr) throws Exception{
	    try{
			WFObjectList wfObjectList =WFObjectFactory.getWFObjectList(wfSession);
			Object[] wiList;
		    ProcessInstance pi;
		    Plan pl;
		    
		    // loop through processes (list type 0), deleting them all 
		    wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME,"=","'"+AITS_UDA_SEARCH_SORT_PLAN+"'");
		    wfObjectList.openBatchedList(0);
		    // Batches of ten are fetched and deleted until the list returns null or an empty
		    // batch.
		    wiList = wfObjectList.getNextBatch(10);
		    while(wiList!=null && wiList.length > 0){
		        for (int i = 0; i < wiList.length; i++) {
		            pi= (ProcessInstance)(wiList[i]);
		            wfSession.deleteProcessInstance(pi.getId());
		        }
		        wiList = wfObjectList.getNextBatch(10);
		    }
		    
		    // loop through plans (list type 8), deleting them all 
		    wfObjectList =WFObjectFactory.getWFObjectList(wfSession);
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME,"=","'"+AITS_UDA_SEARCH_SORT_PLAN+"'");
		    wfObjectList.openBatchedList(8);
		    wiList = wfObjectList.getNextBatch(10);
		    while(wiList!=null && wiList.length > 0){
		        for (int i = 0; i < wiList.length; i++) {
		            pl= (Plan)(wiList[i]);
		            wfSession.deletePlan(pl.getId());
		        }
		        wiList = wfObjectList.getNextBatch(10);
		    }
			
	    }catch(Exception ex){
	        wrapAndThrow("deleteProcessesAndPlans()", ex);
	    }
	}

	

	
    private void doLogin() throws Exception{

		String applicationSecurityMode = "";
		
		try{
			// Defaults to "Relax"; only "Secure", in any letter case, causes the System
			// application to be chosen after login.
			applicationSecurityMode = tr.getProperty("ApplicationSecurityMode", "Relax");
			wfSession=WFObjectFactory.getWFAdminSession();
			wfSession.initForApplication(null, tr.getProps());
			// The server name from the properties gets "Flow" appended before login.
			wfSession.logIn(tr.getRequiredProperty("servername")+"Flow", tr.getRequiredProperty("username"), tr.getRequiredProperty("password"));
			if(applicationSecurityMode.equalsIgnoreCase("Secure")){
				wfSession.chooseApplication("System");
			}
			
			} catch(Exception e) {
			    wrapAndThrow("doLogin", e);
			}
	}	
	 private void doLogout() throws Exception{
	    	try{
		        wfSession.logOut();
		     } catch (Exception e) {
		        wrapAndThrow("doLogout", e);
		     }
	 }
	/******************************************************************
	 * Ex to string
	 ******************************************************************/
	String stringify(Exception e){
		// Renders the exception's full stack trace into an in-memory buffer and returns it as
		// text.
		java.io.StringWriter sw= new java.io.StringWriter();
		java.io.PrintWriter pw= new java.io.PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.getBuffer().toString();
	}
	
	/******************************************************************
	 * Ex Wrapper
	 ******************************************************************/
	void wrapAndThrow(String msg, Exception e) throws Exception{
		// Marks the test failed at every level that catches an exception. For example, one
		// createPlan error is marked and wrapped in createPlan, then again in getMyPlansTest, so
		// the error is nested two wrappers deep.
		tr.markFailed(msg,"Exception Caught"); // mark with a test fail for any caught exceptions here
		throw new ExceptionWrapper(msg,e);
	}
	
		
	
	
	/******************************************************************
	 ************************************************
	 * MAIN
	 ******************************************************************/
	public static void main(String[] args) {
		//
		// prepare for the default case ....
		String[] newArgs = new String[1];
		// The test driver is given this class's fully qualified name as its only argument, so it
		// runs this test with default settings.
		newArgs[0]="com.belnonex.iflowqa.testframe.UDASearchAndSortTest";
		
		
		//
		// execute the tests with the default testdriver
		//
		TestDriver.main(newArgs);
	}// end main
}
