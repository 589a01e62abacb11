/*
 * Checks that a workflow list's estimated count matches the number of objects actually read from
 * it, over many filter and sort combinations. Most test methods take one path: get a WFObjectList
 * for the shared session, add filters and sort orders, open it as a batched list, call
 * estimateCount, page through getNextBatch(10) adding up batch lengths, record pass or fail on
 * equality, then close the list. ELC51 and ELC53 instead read estimateCount several times on one
 * open list while importing a plan, starting instances and deleting them, and pass when the count
 * rises and then falls. runTests has to log in and load data before any check, and it logs out
 * last.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

/**
 * Test suite driven through runTests. It declares no fields of its own and works through the
 * session, user name, recorder and pass/fail helpers it inherits, so every check runs against
 * whatever session login set up.
 */
public class TestEstimateCount extends BPMTestBase {

	/**
	 * Runs setup, then every listed check in a fixed order, then logout. Checks that catch their
	 * own exceptions let the run continue past a failure. loadFiles, ELC51 and ELC53 can throw out
	 * of this method, which skips the remaining checks and logOut.
	 */
	public void runTests(TestRecorder tr) throws Exception {
		init(tr);
		login();
		// Imports the test plan and starts five instances before any count is taken, so the later
		// lists have objects created by this run to count, in addition to what the server already
		// holds.
		loadFiles(tr);
	
		ELC01_getAllProcessDefinitions(tr);
		ELC02_getAllProcessInstance(tr);
		ELC03_getAllWorkitemsQuery(tr);
		ELC06_getAllPlansQuery(tr);
	
		ELC09_getProcessInstanceQuery(tr);
		ELC11_getWorkItemQuery(tr);
		ELC13_getPlanIDAscOrder(tr);
		ELC14_getProcessInstanceIDAscOrder(tr);
	
		ELC15_getAllWorkitems(tr);
		ELC23_getAllWorkitemsAscOrder(tr);
		ELC29_getAllPlanQuery(tr);
		ELC31_getAllActiveProcessQuery(tr);
	
		ELC33_getActiveWorkitemQuery(tr);
		ELC38and39_getAllWorkListItems(tr);
		ELC40_getMyActiveProcessInstanceOrderAndUDA(tr);
		ELC41_getAllWorkItemsAndUDA(tr);
	
		ELC42_getAllPlansAndUDA(tr);
		ELC43_getAllProcessesAndUDA(tr);
		ELC44_getAllWorkItemAndUDA(tr);
		ELC45_getAllWorkListItems(tr);
	
		// From here the checks change server data. ELC51 imports and deletes a plan, and ELC53
		// imports a plan and then starts and deletes five instances. The checks after them
		// therefore also see the plan ELC53 imports and leaves in place.
		ELC51_comparePDCount(tr);
		ELC53_compareProcessInstanceCount(tr);
		ELC54_getAllInActiveProcess(tr);
	
		ELC55_getAllProcessesInErrorState(tr);
		ELC56_getMyInActiveProcess(tr);
		ELC57_getAllInActiveWorkItems(tr);
		ELC58_getMyAcceptedWorkItems(tr);
	
		ELC59_getMyDeclinedWorkItems(tr);
		ELC60_getAllArchievedPlan(tr);
		ELC61_getAllArchievedProcesses(tr);
		ELC62_getAllInactiveWorkItem(tr);
		
		// Reached only when nothing above has thrown.
		logOut();
	}

	/**
	 * Assigns true to its own parameter and logs "b=true" through the recorder field. The caller's
	 * variable is untouched because Java passes a boolean by value.
	 */
	void change(boolean b) {
		b = true;
		tr.log("b=" + b);
	}

	/*
	 *getAllProcessDefinitions_NO_FILTER
	 */
	public void ELC01_getAllProcessDefinitions(TestRecorder tr) throws Exception {
		// Base form of the comparison: no filter, no sort order, and the list opened with code 8,
		// which ELC13, ELC17, ELC29, ELC42 and ELC51 also use. estimateCount is read right after
		// openBatchedList and before any batch is fetched, and every check in this class keeps
		// that order.
		WFObjectList wfObjectList; 
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

			// open batched list
			wfObjectList.openBatchedList(8);
			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			Object[] wiList = null;
			// Running total of objects returned. Each batch adds its own length, so a short final
			// batch is counted exactly.
			int countFromIteration = 0;
			// Calls getNextBatch with 10 until it returns null. If the list hands back batches of
			// 10, 10 and 3, the total is 23. If the first call already returns null, the total
			// stays 0.
			while ((wiList = wfObjectList.getNextBatch(10)) != null) {
				countFromIteration = countFromIteration + wiList.length;
			}
			// Both counts are logged before the verdict, so a mismatch can be read straight from
			// the log, for example an estimate of 12 next to an iteration count of 11.
			tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
			// Exact equality is required, so an estimate off by one in either direction fails. Two
			// empty results, 0 and 0, pass.
			if (countFromIteration == estimatedCount) {
				markPassed("ELC01_getAllProcessDefinitions()");
				tr.log("Passed ELC01_getAllProcessDefinitions()");
			} else {
				markFailed("ELC01_getAllProcessDefinitions()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC01_getAllProcessDefinitions()");
			}
			
			// close list
			wfObjectList.closeList();
		} catch (Exception e) {
			// Any exception from creating, opening, estimating or reading the list lands here.
			// Neither markPassed nor markFailed is called, so the check leaves only the stack
			// trace and this log line.
			e.printStackTrace();
			tr.log("ELC01_getUserPlans Testing Failed");
		}
	}
	

	
	/*
	 *getAllProcessInstance_All
	 */
	public void ELC02_getAllProcessInstance(TestRecorder tr) throws Exception {
		// Same unfiltered, unsorted comparison as ELC01, but on list code 0, which ELC19, ELC43
		// and ELC53 also open.
		WFObjectList wfObjectList;
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

			// open batched list
			wfObjectList.openBatchedList(0);
			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			 Object[] wiList = null;
		        int countFromIteration = 0;
		        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
				countFromIteration = countFromIteration + wiList.length;
		        }
		        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
			if (countFromIteration == estimatedCount) {
				markPassed("ELC02_getAllProcessInstance()");
				tr.log("Passed ELC02_getAllProcessInstance()");
			} else {
				markFailed("ELC02_getAllProcessInstance()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC02_getAllProcessInstance()");
			}

			// close list
			wfObjectList.closeList();
		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC02_getAllProcessInstance Testing Failed");
		}
	}
	

	
	/*
	 *getAllWorkitemsQuery_All
	 */
	public void ELC03_getAllWorkitemsQuery(TestRecorder tr)  throws Exception {
		// Unfiltered, unsorted comparison on a code-11 list. ELC52 casts the elements of a code-11
		// list to WorkItem, and ELC15 makes exactly the same calls as this method.
		WFObjectList wfObjectList; 
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

			// open batched list
			wfObjectList.openBatchedList(11);
			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC03_getAllWorkitemsQuery()");
				tr.log("Passed ELC03_getAllWorkitemsQuery()");
			} else {
				markFailed("ELC03_getAllWorkitemsQuery()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC03_getAllWorkitemsQuery()");
			}
			// close list
			wfObjectList.closeList();



		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC03_getAllWorkitems() Testing Failed");
		}

	}

	/*
	 *getAllPlansQuery_Query_Filter
	 */
	public void ELC06_getAllPlansQuery(TestRecorder tr) throws Exception {
		// Adds one filter before opening code 9. The field is given by the raw number 2 rather
		// than a named LISTFIELD constant, with the operator and the value passed as separate
		// strings.
		WFObjectList wfObjectList = null;
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			// Filter values in this class are passed already wrapped in single quotes, as '500' is
			// here. User names built at runtime get the same wrapping.
			wfObjectList.addFilter(2, ">", "'500'");
			// open batched list
			wfObjectList.openBatchedList(9);
			// estimate count
			int estimatedCount = wfObjectList.estimateCount();
			// compare estimated count with list actual count
			Object[] wiList = null;
	        int countFromIteration = 0;
	        
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC06_getAllPlansQuery()");
				tr.log("Passed ELC06_getAllPlansQuery()");
			} else {
				markFailed("ELC06_getAllPlansQuery", "estimatedCount and PlanID Count greater than 500 do not match");
				tr.log("Failed ELC06_getAllPlansQuery()");
			}
	        	
			// close list
			wfObjectList.closeList();
		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC06_getAllPlansQuery Testing Failed");
		}
	}
	
	/*
	 *getProcessInstanceForUser
	 */
	public void ELC09_getProcessInstanceQuery(TestRecorder tr) {
		// Counts entries in a code-3 list whose process instance initiator equals the session
		// user.
		WFObjectList wfObjectList = null;
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

			// Wraps the user name in single quotes to match the filter value convention. For a
			// user name u1 the value becomes 'u1'.
			String user = "'" + username + "'";
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_INITIATOR, "=", user);

			// open batched list
			wfObjectList.openBatchedList(3);
			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			Object[] wiList = null;
	        int countFromIteration = 0;
	        
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC09_getProcessInstanceQuery()");
				tr.log("Passed ELC09_getProcessInstanceQuery()");
			} else {
				markFailed("ELC09_getProcessInstanceQuery", "estimatedCount and PlanID Count greater than 500 do not match");
				tr.log("Failed ELC09_getProcessInstanceQuery()");
			}
			
			// close list
			wfObjectList.closeList();
		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC09_getProcessInstanceQuery() Testing Failed");
		}
	}	
	
	
	/*
	 *getWorkItemQuery_Filter
	 */
	public void ELC11_getWorkItemQuery(TestRecorder tr) {
		// Code-11 list filtered through the named LISTFIELD_PLAN_ID constant rather than a raw
		// field number.
		WFObjectList wfObjectList = null;
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

			// '<' with '1000' keeps entries whose plan ID is below 1000. The operator is a plain
			// string, just as '>', '=', '>=', '!=', LIKE and IN are elsewhere in this class.
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_ID, "<", "'1000'");

			wfObjectList.openBatchedList(11);

			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC11_getWorkItemQuery()");
				tr.log("Passed ELC11_getWorkItemQuery()");
			} else {
				markFailed("ELC11_getWorkItemQuery", "Counts Do not match");
				tr.log("Failed ELC11_getWorkItemQuery()");
			}
			
			// close list
			wfObjectList.closeList();
		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC11_getWorkItemQuery Testing Failed");
		}
	}

	/*
	 *getAllPlansAscOrder
	 */
	public void ELC13_getPlanIDAscOrder(TestRecorder tr) {
		// Same code-8 list as ELC01, but with an ascending plan ID sort. Only the totals are
		// compared, so the check shows whether adding a sort key changes either the estimate or
		// the iteration count.
		WFObjectList wfObjectList = null;
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

			// The boolean true asks for ascending order. ELC29, ELC31 and ELC33 pass false for the
			// descending direction.
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PLAN_ID, true);

			wfObjectList.openBatchedList(8);

			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC13_getPlanIDAscOrder()");
				tr.log("Passed ELC13_getPlanIDAscOrder()");
			} else {
				markFailed("ELC13_getPlanIDAscOrder()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC13_getPlanIDAscOrder()");
			}	
			
			// close list
			wfObjectList.closeList();
		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC13_getPlanIDAscOrder() Testing Failed");
		}
	}
	
	/*
	 *getProcessInstancesIDAscOrder
	 */
	public void ELC14_getProcessInstanceIDAscOrder(TestRecorder tr) {
		// Code-4 list sorted ascending by process instance ID. ELC31 opens the same code but with
		// a descending plan ID sort.
		WFObjectList wfObjectList = null;
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);


			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, true);

			wfObjectList.openBatchedList(4);

			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC14_getProcessInstanceIDAscOrder()");
				tr.log("Passed ELC14_getProcessInstanceIDAscOrder()");
			} else {
				markFailed("ELC14_getProcessInstanceIDAscOrder()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC14_getProcessInstanceIDAscOrder()");
			}	
			
			
			// close list
			wfObjectList.closeList();
		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC14_getProcessInstanceIDAscOrder() Testing Failed");
		}
	}

	/*
	 *getAllWorkitems_All_NoUDA
	 */
	public void ELC15_getAllWorkitems(TestRecorder tr) throws Exception {
		// Makes exactly the same calls as ELC03: a code-11 list with no filter and no sort order.
		WFObjectList wfObjectList;
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

			// open batched list
			wfObjectList.openBatchedList(11);
			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			 Object[] wiList = null;
		        int countFromIteration = 0;
		        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
				countFromIteration = countFromIteration + wiList.length;
		        }
		        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
			if (countFromIteration == estimatedCount) {
				markPassed("ELC15_getAllWorkitems()");
				tr.log("Passed ELC15_getUserPlans()");
			} else {
				markFailed("ELC15_getAllWorkitems()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC15_getAllWorkitems()");
			}
			// close list
			wfObjectList.closeList();

		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC15_getAllWorkitems() Testing Failed");
		}
	}
	
	/*
	 * getAllPlanIDQuery_Query_Filter_Sort_asc
	 */
	public void ELC17_getAllPlanIDQueryAscOrder(TestRecorder tr) throws Exception {
		// Combines the plan-ID-above-500 filter, written here with LISTFIELD_PLAN_ID instead of
		// the number 2 used in ELC06, with an ascending sort on the same field, on a code-8 list.
		WFObjectList wfObjectList;
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			// As in every check, both the filter and the sort order are registered before
			// openBatchedList is called.
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_ID, ">", "'500'");
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PLAN_ID, true);
			
			//open batched list
			wfObjectList.openBatchedList(8);
			//estimate count
			int estimatedCount =wfObjectList.estimateCount();
			
			//compare  estimated count with   actual count
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC17_getAllPlanIDQueryAscOrder()");
				tr.log("Passed ELC17_getAllPlanIDQueryAscOrder()");
			} else {
				markFailed("ELC17_getAllPlanIDQueryAscOrder()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC17_getAllPlanIDQueryAscOrder()");
			}	
			// close list
			wfObjectList.closeList();
			
	        
			
		}	catch(Exception e){
			e.printStackTrace();
			tr.log("ELC17_getAllPlanIDQueryAscOrder() Testing Failed");
		}		
	}
	
	
	/*
	 * getProcessInstanceIDQueryAscOrder
	 */
	public void ELC19_getProcessInstanceIDQueryAscOrder(TestRecorder tr) {
		// Code-0 list with an ascending process instance ID sort and no filter. It differs from
		// ELC02 only by this sort key.
		WFObjectList wfObjectList = null;
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, true);

			wfObjectList.openBatchedList(0);

			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC19_getProcessInstanceIDQueryAscOrder()");
				tr.log("Passed ELC19_getProcessInstanceIDQueryAscOrder()");
			} else {
				markFailed("ELC19_getProcessInstanceIDQueryAscOrder()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC19_getProcessInstanceIDQueryAscOrder()");
			}	        	
			
			// close list
			wfObjectList.closeList();
		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC19_getProcessInstanceIDQueryAscOrder() Testing Failed");
		}
	}

	
	/*
	 * getAllWorkitems_NoFilter_asc
	 */
	public void ELC23_getAllWorkitemsAscOrder(TestRecorder tr) throws Exception {
		// Code-7 list sorted ascending by work item ID. This is the only check that opens code 7.
		WFObjectList wfObjectList;
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_ID, true);

			// open batched list
			wfObjectList.openBatchedList(7);
			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC23_getAllWorkitemsAscOrder()");
				tr.log("Passed ELC23_getAllWorkitemsAscOrder()");
			} else {
				markFailed("ELC23_getAllWorkitemsAscOrder()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC23_getAllWorkitemsAscOrder()");
			}
			// close list
			wfObjectList.closeList();

		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC23_getAllWorkitemsAscOrder() Testing Failed");
		}
	}

	
	
	/*
	 * getAllWorkitemsQuery_Filter_noUDA
	 */
	public void ELC26_getAllWorkitemsQuery(TestRecorder tr) throws Exception {
		// Code-11 list with four work item filters: ID at least 0, assignee equal to a fixed
		// account literal rather than the session user, state '3', and name 'Activity11'.
		WFObjectList wfObjectList;
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

			// A '>=' '0' filter on an ID recurs throughout this class beside narrower filters. IDs
			// are passed as quoted strings like every other value.
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ID, ">=", "'0'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE, "=", "'ibpm_server1'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_STATE, "=", "'3'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_NAME, "=", "'Activity11'");

			// open batched list
			wfObjectList.openBatchedList(11);
			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			 Object[] wiList = null;
		        int countFromIteration = 0;
		        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
				countFromIteration = countFromIteration + wiList.length;
		        }
		        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
			if (countFromIteration == estimatedCount) {
				markPassed("ELC26_getAllWorkitemsQuery()");
				tr.log("Passed ELC26_getAllWorkitemsQuery()");
			} else {
				markFailed("ELC26_getAllWorkitemsQuery()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC26_getAllWorkitemsQuery()");
			}
			// close list
			wfObjectList.closeList();
			
		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC26_getAllWorkitemsQuery() Testing Failed");
		}
	}
	
	/*
	 *  getAllPlanQuery_Filter_AttrName_Op_Value
	 */
	public void ELC29_getAllPlanQuery(TestRecorder tr) throws Exception {
		// Code-8 list of entries whose plan owner is the session user, sorted by plan ID with
		// false, the descending direction.
		WFObjectList wfObjectList;
		try {
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

			String user = "'" + username + "'";
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_OWNER, "=", user);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PLAN_ID, false);

			// open batched list
			wfObjectList.openBatchedList(8);
			// estimate count
			int estimatedCount = wfObjectList.estimateCount();

			// compare estimated count with list actual count
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC29_getAllPlanQuery()");
				tr.log("Passed ELC29_getAllPlanQuery()");
			} else {
				markFailed("ELC29_getAllPlanQuery()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC29_getAllPlanQuery()");
			}
			// close list
			wfObjectList.closeList();
			
		} catch (Exception e) {
			e.printStackTrace();
			tr.log("ELC29_getAllPlanQuery() Testing Failed");
		}
	}
	
	
	/**
	 * Code-4 list with no filter and a descending plan ID sort. It is the same list code that
	 * ELC14 sorts by process instance ID.
	 */
	public void ELC31_getAllActiveProcessQuery(TestRecorder tr) throws Exception {
		
		WFObjectList wfObjectList;
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PLAN_ID, false);
			
			//open batched list
			wfObjectList.openBatchedList(4);
			//estimate count
			int estimatedCount =wfObjectList.estimateCount();
			
			//compare  estimated count with   actual count			
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC31_getAllActiveProcessQuery()");
				tr.log("Passed ELC31_getAllActiveProcessQuery()");
			} else {
				markFailed("ELC31_getAllActiveProcessQuery()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC31_getAllActiveProcessQuery()");
			}
			// close list
			wfObjectList.closeList();
			
		}	catch(Exception e){
			e.printStackTrace();
			tr.log("ELC31_getAllActiveProcessQuery() Testing Failed");
		}		
	}
	
	
	/*
	 *getActiveWorkitemQuery_dsc
	 */
	public void ELC33_getActiveWorkitemQuery(TestRecorder tr) throws Exception{
		// Code-11 list with no filter, sorted descending by process instance ID.
		WFObjectList wfObjectList; 
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, false);
			
			//open batched list
			wfObjectList.openBatchedList(11);
			//estimate count
			int estimatedCount =wfObjectList.estimateCount();
			
			//compare  estimated count with  actual count 
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC33_getActiveWorkitemQuery()");
				tr.log("Passed ELC33_getActiveWorkitemQuery()");
			} else {
				markFailed("ELC33_getActiveWorkitemQuery()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC33_getActiveWorkitemQuery()");
			}
			// close list
			wfObjectList.closeList();
			
		}	catch(Exception e){
			e.printStackTrace();
			tr.log("ELC33_getActiveWorkitemQuery() Testing Failed");
		}	
	}
	
	
	/*
	 *getAllWorkListItems_createUser
	 */
	public void ELC38and39_getAllWorkListItems(TestRecorder tr) throws Exception{
		// Code-6 list limited to entries assigned to the session user whose plan name is
		// 'TestEstimateCount', then ordered by twelve keys. The first five keys are built-in
		// fields, and the last seven are process attributes named by string.
		WFObjectList wfObjectList;
		try{
		//get WFObjectList.
		wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
		
		String user = "'" + username + "'";
		wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE , "=", user);
		wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "=", "'TestEstimateCount'");
		
		wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID , true);
		wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_TITLE , true);
		wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_NAME , true);
		wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE , true);
		wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PLAN_NAME , true);		
		// This overload takes the attribute name, a type name string and the direction. Each of
		// the seven variables is paired with its own type, from BIGDECIMAL through STRING.
		wfObjectList.addSortOrder("varBigDecimal" , "BIGDECIMAL", true);
		wfObjectList.addSortOrder("varBoolean" , "BOOLEAN", true);
		wfObjectList.addSortOrder("varDate" , "DATE", true);
		wfObjectList.addSortOrder("varFloat" , "FLOAT", true);
		wfObjectList.addSortOrder("varInteger" , "INTEGER", true);
		wfObjectList.addSortOrder("varLong" , "LONG", true);
		wfObjectList.addSortOrder("varString1" , "STRING", true);
		
		
		//open batched list
		wfObjectList.openBatchedList(6);
		//estimate count
		int estimatedCount = wfObjectList.estimateCount();

		
		//compare  estimated count with   actual count
		Object[] wiList = null;
        int countFromIteration = 0;
        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
            countFromIteration = countFromIteration + wiList.length;
        }
        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
        if (countFromIteration == estimatedCount) {
			markPassed("ELC38and39_getAllWorkListItems()");
			tr.log("Passed ELC38and39_getAllWorkListItems()");
		} else {
			markFailed("ELC38and39_getAllWorkListItems()", "estimatedCount and ListCount do not match");
			tr.log("Failed ELC38and39_getAllWorkListItems()");
		}
		// close list
		wfObjectList.closeList();
		
		} catch(Exception e){
			e.printStackTrace();
			tr.log("ELC38and39_getAllWorkListItems() Testing Failed");
		}
	}
	
	
	/*
	 *getMyActiveProcessInstanceOrderAndUDA
	 */
	public void ELC40_getMyActiveProcessInstanceOrderAndUDA(TestRecorder tr) throws Exception{
		// Code-6 list with five filters tied to the process instance (initiator is the session
		// user, plan and instance IDs at least 0, instance state above 0) and to field 3. A sixth
		// filter is on the work item assignee. The list is sorted by process instance name and
		// then by the varBigDecimal attribute.
		WFObjectList wfObjectList;
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			String user = "'" + username + "'";
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_INITIATOR , "=", user);
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_ID, ">=", "'0'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, ">=", "'0'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_STATE, ">", "'0'");
			// Field 3 is passed by number and compared with an empty quoted string. ELC42 uses the
			// same filter, while ELC43 and ELC44 use '!=' against it.
			wfObjectList.addFilter(3, "=", "''");
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, true);
			wfObjectList.addSortOrder( "varBigDecimal" , "BIGDECIMAL", true);
		
			// Added after the sort orders. It is still registered before openBatchedList, like the
			// filters above.
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE, "=", user);
			
			
			//open batched list
			wfObjectList.openBatchedList(6);
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			//compare  estimated count with   actual count			
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC40_getMyActiveProcessInstanceOrderAndUDA()");
				tr.log("Passed ELC40_getMyActiveProcessInstanceOrderAndUDA()");
			} else {
				markFailed("ELC40_getMyActiveProcessInstanceOrderAndUDA()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC40_getMyActiveProcessInstanceOrderAndUDA()");
			}
			// close list
			wfObjectList.closeList();
			
		} catch(Exception e){
			e.printStackTrace();
			tr.log("ELC40_getMyActiveProcessInstanceOrderAndUDA() Testing Failed");
		}	
	}
	
	
	/*
	 *getAllWorkItemsOrderByUDA
	 */
	public void ELC41_getAllWorkItemsAndUDA(TestRecorder tr) throws Exception {
		// Code-1 list with no filter, sorted first by the varBigDecimal attribute and then by
		// process instance creation time. This is the only check that opens code 1.
		WFObjectList wfObjectList;
		
		try{
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addSortOrder("varBigDecimal" , "BIGDECIMAL",  true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_CREATEDTIME, true);
			
			//open batched list
			wfObjectList.openBatchedList(1);
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			
			//compare  estimated count with   actual count			
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC41_getAllWorkItemsAndUDA()");
				tr.log("Passed ELC41_getAllWorkItemsAndUDA()");
			} else {
				markFailed("ELC41_getAllWorkItemsAndUDA()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC41_getAllWorkItemsAndUDA()");
			}
			// close list
			wfObjectList.closeList();
			
		} catch(Exception e){
			e.printStackTrace();
			tr.log("ELC41_getAllWorkItemsAndUDA() Testing Failed");
		}	
	}
	

	/*
	 *getAllPlansOrderByAllState
	 */
	public void ELC42_getAllPlansAndUDA(TestRecorder tr) throws Exception {
		// Code-8 list with five filters and five sort keys over plan fields. It mixes LIKE, IN and
		// '!=' operators and uses the numbered field 3 both as a filter and as a sort key.
		WFObjectList wfObjectList;
		
		try{
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_ID, ">=", "'0'");
			// The trailing % makes the LIKE pattern match plan names that start with
			// TestEstimateCount, not only that exact name.
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "LIKE", "'TestEstimateCount%'");			
			// Builds a parenthesised list of two quoted owners for IN. For a session user u1 the
			// value is ('u1','usera').
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_OWNER, "IN", "('" + username + "','usera')");
			// '!=' with '1' leaves plans in state 1 out of both counts.
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_STATE, "!=", "'1'");			
			wfObjectList.addFilter(3, "=", "''");
			
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PLAN_NAME, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PLAN_ID, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PLAN_OWNER, false);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PLAN_STATE, false);
			// Field 3 also serves as a sort key by number, in descending order.
			wfObjectList.addSortOrder(3, false);
			
			//open batched list
			wfObjectList.openBatchedList(8);
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			
			//compare  estimated count with   actual count			
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        tr.log("Estimated Count: " + estimatedCount + "\tIteration Count: " + countFromIteration);
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC42_getAllPlansAndUDA()");
				tr.log("Passed ELC42_getAllPlansAndUDA()");
			} else {
				markFailed("ELC42_getAllPlansAndUDA()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC42_getAllPlansAndUDA()");
			}
			// close list
			wfObjectList.closeList();
			
		} catch(Exception e){
			e.printStackTrace();
			tr.log("ELC42_getAllPlansAndUDA() Testing Failed");
		}	
	}

	/*
	 *getAllProcessesOrderByState  
	 */
	public void ELC43_getAllProcessesAndUDA(TestRecorder tr) throws Exception {

		// Code-0 list narrowed by seventeen filters and ordered by ten sort keys. Eleven filters
		// are on built-in plan and process fields and six on typed process attributes. The two
		// counts are printed to standard output rather than logged through the recorder.
		WFObjectList wfObjectList;
		try{
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_ID, ">=", "'0'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, ">=", "'0'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_INITIATOR, "=", "'" + username+"'");
			// With no wildcard in the pattern, this LIKE compares against the whole name
			// TestEstimateCount.
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "LIKE", "'TestEstimateCount'");			
			wfObjectList.addFilter(3, "!=", "''");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_STATE, "=", "'3'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_PRIORITY , ">", "'0'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME , "=", "'TestEstimateCount'");
			// Excludes titles equal to 'First', the opposite of ELC44, which keeps only that
			// title.
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_TITLE , "!=", "'First'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_PARENTID , ">=", "'0'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_OWNER , "=", "'" + username+"'");
			
			// Typed attribute filters take a name, a type, an operator and a quoted value. Each
			// compares against a zero, false or empty literal written in the form of its type,
			// such as '0.00' for BIGDECIMAL.
			wfObjectList.addFilter("varBigDecimal", "BIGDECIMAL", "=", "'0.00'");
			wfObjectList.addFilter("varBoolean", "BOOLEAN", "=", "'false'");
			wfObjectList.addFilter("varFloat", "FLOAT", "=", "'0.0'");
			wfObjectList.addFilter("varInteger", "INTEGER", "=", "'0'");
			wfObjectList.addFilter("varLong", "LONG", "=", "'0'");
			wfObjectList.addFilter("varString1", "STRING", "=", "''");
			
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PLAN_NAME, false);
			wfObjectList.addSortOrder(3, false);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, false);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_STATE, false);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_PRIORITY, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, false);
			
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_TITLE, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_PARENTID, false);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_CREATEDTIME, false);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_CLOSEDTIME, false);
			
			//open batched list
			wfObjectList.openBatchedList(0);
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			// Goes to standard output, not through tr.log, so this value does not appear in the
			// recorder's log.
			System.out.println("Estimated Count:"+estimatedCount);
			
			Object[] wiList = null;
			
	        int countFromIteration = 0;
	        
	        
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        
	        System.out.println("Count :" + countFromIteration);
	        
	        
			if (countFromIteration == estimatedCount) {
				markPassed("ELC43_getAllProcessesAndUDA()");
				tr.log("Passed ELC43_getAllProcessesAndUDA()");
			} else {
				markFailed("ELC43_getAllProcessesAndUDA()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC43_getAllProcessesAndUDA()");
			}
			// close list
			wfObjectList.closeList();
			
		} catch(Exception e){
			e.printStackTrace();
			tr.log("ELC43_getAllProcessesAndUDA() Testing Failed");
		}	
	}
		
	
		
	/*
	 *getAllWorkItemOrderByState_UDA
	 */
	public void ELC44_getAllWorkItemAndUDA(TestRecorder tr) throws Exception{
		// Code-6 list with thirteen filters over plan, process instance and work item fields, and
		// twenty-four sort keys: nine process-level, eight for work items and seven typed
		// attributes.
		WFObjectList wfObjectList;
		
		try{
			// get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "LIKE", "'TestEstimateCount'");			
			wfObjectList.addFilter(3, "!=", "''");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, ">=", "'0'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_STATE, "=", "'3'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_PRIORITY, ">", "'0'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'TestEstimateCount'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_TITLE, "=", "'First'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_INITIATOR, "=", "'" + username+"'");
			// The work item filters use the fixed account literal as assignee, state '3', priority
			// at least 0, name 'Activity1' and activity instance ID at least 0.
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE, "=", "'ibpm_server1'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_STATE, "=", "'3'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_PRIORITY, ">=", "'0'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_NAME, "=", "'Activity1'");
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ACTIVITYINSTANCEID, ">=", "'0'");
			
			
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PLAN_NAME, true);
			wfObjectList.addSortOrder(3, true);			
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_STATE, false);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_PRIORITY, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_TITLE, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_CREATEDTIME, false);
			// The initiator appears as a sort key even though a filter above already sets it to
			// the session user.
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_PROCESSINSTANCE_INITIATOR, true);
			
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_ID, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_STATE, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_CREATEDTIME, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_DUEDATE, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_PRIORITY, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_NAME, true);
			wfObjectList.addSortOrder(WFObjectList.LISTFIELD_WORKITEM_ACTIVITYINSTANCEID, true);
			
			// The same seven typed attribute keys, in the same order, as in ELC38and39.
			wfObjectList.addSortOrder("varBigDecimal" , "BIGDECIMAL", true);
			wfObjectList.addSortOrder("varBoolean" , "BOOLEAN", true);
			wfObjectList.addSortOrder("varDate" , "DATE", true);
			wfObjectList.addSortOrder("varFloat" , "FLOAT", true);
			wfObjectList.addSortOrder("varInteger" , "INTEGER", true);
			wfObjectList.addSortOrder("varLong" , "LONG", true);
			wfObjectList.addSortOrder("varString1" , "STRING", true);
			//open batched list
			wfObjectList.openBatchedList(6);
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			
			System.out.println("Estimated Count:"+estimatedCount);
			Object[] wiList = null;
	        int countFromIteration = 0;
	        
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        
	        System.out.println("Count :" + countFromIteration);
	        
			//compare  estimated count with   actual count			
			if (countFromIteration == estimatedCount) {
				markPassed("ELC44_getAllWorkItemAndUDA()");
				tr.log("Passed ELC44_getAllWorkItemAndUDA()");
			} else {
				markFailed("ELC44_getAllWorkItemAndUDA()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC44_getAllWorkItemAndUDA()");
			}
			// close list
			wfObjectList.closeList();
			
		} catch(Exception e){
			e.printStackTrace();
			tr.log("ELC44_getAllWorkItemAndUDA() Testing Failed");
		}	
	}

	/*
	 *getWorkItemSummary_WorkListItemList
	 */
	public void ELC45_getAllWorkListItems(TestRecorder tr) throws Exception{
		// Code-6 list of items for the fixed account literal whose varString2 attribute equals an
		// empty quoted string. Unlike the checks above, neither count is logged, only the verdict.
		WFObjectList wfObjectList;
		
		try{
			
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE , "=", "'ibpm_server1'");
			wfObjectList.addFilter("varString2", "STRING",  "=",  "''");
			
			//open batched list
			wfObjectList.openBatchedList(6);
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        if (countFromIteration == estimatedCount) {
				// Results for this check are recorded and logged under the label
				// EL45_getAllWorkListItems().
				markPassed("EL45_getAllWorkListItems()");
				tr.log("Passed EL45_getAllWorkListItems()");
			} else {
				markFailed("EL45_getAllWorkListItems()", "estimatedCount and ListCount do not match");
				tr.log("Failed EL45_getAllWorkListItems()");
			}
			// close list
			wfObjectList.closeList();
			
		}catch(Exception e){
			e.printStackTrace();
			tr.log("EL45_getAllWorkListItems() Testing Failed");
		}	
	}

	
	/**
	 * Measures how estimateCount on one open code-8 list responds to importing a plan and then
	 * deleting it, without iterating the list.
	 */
	public void ELC51_comparePDCount(TestRecorder tr) throws Exception{

		WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
		wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_ID, ">=", "'0'");
		// Opened once. All three estimateCount calls below reuse this same open list, so the check
		// depends on the estimate reflecting changes made after the list was opened.
		wfObjectList.openBatchedList(8);
		try {
		int initialCount = wfObjectList.estimateCount();

		String filename = "TestEstimateCount.xpdl";
		// Imports the same XPDL file that loadFiles used. The returned plan's ID is the one
		// deleted below.
		Plan p = importXPDL(filename);
		
		int countAfterImport = wfObjectList.estimateCount();
		
		wfSession.deletePlan(p.getId());
		
		int countAfterDeletion = wfObjectList.estimateCount();
		// Passing needs a strict rise after the import and a strict drop after the delete. Counts
		// of 7, 8, 7 pass; 7, 8, 8 fail in the inner branch; 7, 7, 6 fail in the outer branch.
		// Both failures carry an empty reason, and the verdict goes straight to tr rather than
		// through markPassed.
		if (countAfterImport > initialCount){
			if(countAfterDeletion < countAfterImport){
				tr.markPassed("ELC51_comparePDCount()");
			}else{
				tr.markFailed("ELC51_comparePDCount()", "");
			}
		}else{
			tr.markFailed("ELC51_comparePDCount()", "");
		}
		} finally {
			// Runs whether the checks pass, fail or throw. An exception still propagates to the
			// caller after the list is closed.
			wfObjectList.closeList();
		}
	}

	/**
	 * Checks that the code-11 estimate rises after a new process is started and falls once that
	 * process's work items are finished.
	 */
	public void  ELC52_compareWorkItemCount(TestRecorder tr) throws Exception{

		WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
		wfObjectList.openBatchedList(11);
		try {
		int initialCount = wfObjectList.estimateCount();
		System.out.println("initial count :"+initialCount);
		String filename = "TestEstimateCount.xpdl";
		Plan p = importXPDL(filename);
		// Starts one instance of the freshly imported plan, named after the plan with the suffix
		// 6, apart from the suffixes 1 to 5 used elsewhere.
		ProcessInstantiator pp = WFObjectFactory.getProcessInstantiator(p.getId(),wfSession);
		pp.setName(p.getName() + "6");
		ProcessInstance pp1 =pp.startNewProcess();
		
		int countAfterCreatingWorkItem = wfObjectList.estimateCount();
		System.out.println("Creating workitem :"+countAfterCreatingWorkItem);
		Object[] obj= null;
		
		// finish the work items of the newly started process
		while((obj = wfObjectList.getNextBatch(20)) != null){
			// Walks every batch of 20 from the same open list and casts each element to WorkItem.
			// An element of another type would throw ClassCastException, which leaves the method
			// through finally.
			for(int i = 0; i < obj.length; i++)
			{
				WorkItem wObject =(WorkItem) obj[i];
				// Only items whose process instance ID matches the process started above are
				// finished. Items of other processes are left alone.
				if(wObject.getProcessInstanceId() == pp1.getId()){
					wObject.makeChoice("finish");
					}
			}
		}

		// Read on the same list after the loop ends. The pass rule needs this count to be strictly
		// lower than the one taken after the process started.
		int countAfterWorkItemDeletion = wfObjectList.estimateCount();
		
		System.out.println("Deletion count :"+countAfterWorkItemDeletion);
		
		// With counts of 4, 6 and 5 the check passes. With 4, 6 and 6 it fails in the inner
		// branch, and with 4, 4 and anything it fails in the outer branch.
		if (countAfterCreatingWorkItem > initialCount){
			if(countAfterWorkItemDeletion < countAfterCreatingWorkItem){
				tr.markPassed("ELC52_compareWorkItemCount()");
				tr.log("Passed ELC52_compareWorkItemCount()");
			}else{
				tr.markFailed("ELC52_compareWorkItemCount()", "");
				tr.log("Failed ELC52_compareWorkItemCount()");
			}
		}else{
			tr.markFailed("ELC52_compareWorkItemCount()", "");
			tr.log("Failed ELC52_compareWorkItemCount()");
		}
		} finally {
			wfObjectList.closeList();
		}
	}

	
	/**
	 * Like ELC51 but on a code-0 list. It starts five instances of a newly imported plan between
	 * the first and second estimates, and deletes all five before the third.
	 */
	public void ELC53_compareProcessInstanceCount(TestRecorder tr) throws Exception{

		WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
		wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_ID, ">=", "'0'");
		wfObjectList.openBatchedList(0);
		try {
		int initialCount = wfObjectList.estimateCount();
		
		String filename = "TestEstimateCount.xpdl";
		Plan p = importXPDL(filename);
		
		ProcessInstantiator pinst1 = WFObjectFactory.getProcessInstantiator(p.getId(),wfSession);
		// Instance names reuse the plan name with the suffixes 1 to 5, the same suffixes loadFiles
		// uses.
		pinst1.setName(p.getName() + "1");
		ProcessInstance p1 =pinst1.startNewProcess();
		
		ProcessInstantiator pinst2 = WFObjectFactory.getProcessInstantiator(p.getId(),wfSession);
		pinst2.setName(p.getName() + "2");
		ProcessInstance p2 =pinst2.startNewProcess();
		
		ProcessInstantiator pinst3 = WFObjectFactory.getProcessInstantiator(p.getId(),wfSession);
		pinst3.setName(p.getName() + "3");
		ProcessInstance p3 =pinst3.startNewProcess();
		
		ProcessInstantiator pinst4 = WFObjectFactory.getProcessInstantiator(p.getId(),wfSession);
		pinst4.setName(p.getName() + "4");
		ProcessInstance p4 =pinst4.startNewProcess();
		
		ProcessInstantiator pinst5 = WFObjectFactory.getProcessInstantiator(p.getId(),wfSession);
		pinst5.setName(p.getName() + "5");
		ProcessInstance p5 =pinst5.startNewProcess();
		
		
		int countAfterInstantiation = wfObjectList.estimateCount();
		
		// The raw counts go to standard output without labels.
		System.out.println(countAfterInstantiation);
		
		// Only the five instances are deleted. The plan imported above stays on the server for the
		// later checks.
		wfSession.deleteProcessInstance(p1.getId());
		wfSession.deleteProcessInstance(p2.getId());
		wfSession.deleteProcessInstance(p3.getId());
		wfSession.deleteProcessInstance(p4.getId());
		wfSession.deleteProcessInstance(p5.getId());
		
								
		int countAfterDeletion = wfObjectList.estimateCount();
		System.out.println(countAfterDeletion);
		
		// The count must exceed the initial value after the instances start and then fall below
		// that peak. Counts of 10, 15, 10 pass; 10, 15, 15 fail; 10, 10, 5 fail at the first test.
		// A drop of any size passes, so the count need not return exactly to its initial value.
		if (countAfterInstantiation > initialCount){
			if(countAfterDeletion < countAfterInstantiation){
				tr.markPassed("ELC53_compareProcessInstanceCount()");
				tr.log("Passed ELC53_compareProcessInstanceCount()");
			}else{
				tr.markFailed("ELC53_compareProcessInstanceCount()", "");
				tr.log("Failed ELC53_compareProcessInstanceCount()");
			}
		}else{
			tr.markFailed("ELC53_compareProcessInstanceCount()", "");
			tr.log("Failed ELC53_compareProcessInstanceCount()");
		}
		} finally {
			wfObjectList.closeList();
		}
	}

	
	/**
	 * Code-2 list filtered to process instances owned by the fixed account literal. The verdict is
	 * recorded, but neither count is logged.
	 */
	public void ELC54_getAllInActiveProcess(TestRecorder tr) throws Exception{
		WFObjectList wfObjectList;
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_OWNER , "=", "'ibpm_server1'");
			
			
			//open batched list
			wfObjectList.openBatchedList(2);
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			
			//compare  estimated count with   actual count			
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        // Equality decides the verdict here too. An exception before this point leaves no
	        // verdict at all for this check.
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC54_getAllInActiveProcess()");
				tr.log("Passed ELC54_getAllInActiveProcess()");
			} else {
				markFailed("ELC54_getAllInActiveProcess()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC54_getAllInActiveProcess()");
			}
			
			
			// close list
			wfObjectList.closeList();
		
		}	catch(Exception e){
			e.printStackTrace();
			tr.log("ELC54_getAllInActiveProcess Testing Failed");
		}		
	}

	/**
	 * Same owner filter as ELC54, but on code 21, the highest list code opened in this class.
	 */
	public void ELC55_getAllProcessesInErrorState(TestRecorder tr) throws Exception {
		
		
		
		WFObjectList wfObjectList;
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_OWNER , "=", "'ibpm_server1'");
			
			
			//open batched list
			wfObjectList.openBatchedList(21);
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC55_getAllProcessesInErrorState()");
				tr.log("Passed ELC55_getAllProcessesInErrorState()");
			} else {
				markFailed("ELC55_getAllProcessesInErrorState()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC55_getAllProcessesInErrorState()");
			}
			
			
			// close list
			wfObjectList.closeList();
		
		}	catch(Exception e){
			e.printStackTrace();
			tr.log("ELC55_getAllProcessesInErrorState Testing Failed");
		}		
	}

	
	/**
	 * Third check with the fixed-owner filter, this time on code 5.
	 */
	public void ELC56_getMyInActiveProcess(TestRecorder tr) throws Exception{
		WFObjectList wfObjectList;
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_OWNER , "=" , "'ibpm_server1'");
		    
			//open batched list
			wfObjectList.openBatchedList(5);
			//estimate count
			int estimatedCount =wfObjectList.estimateCount();
			
			//compare  estimated count with   actual count
	        Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC56_getMyInActiveProcess()");
				tr.log("Passed ELC56_getMyInActiveProcess()");
			} else {
				markFailed("ELC56_getMyInActiveProcess()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC56_getMyInActiveProcess()");
			}
			// close list
			wfObjectList.closeList();
		}	catch(Exception e){
			e.printStackTrace();
			tr.log("ELC56_getMyInActiveProcess Testing Failed");
		}		
	}

	
	/**
	 * Code-14 list of work items assigned to the session user. ELC62 repeats the same calls.
	 */
	public void ELC57_getAllInActiveWorkItems (TestRecorder tr) throws Exception {
		
		WFObjectList wfObjectList;
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE , "=" , "'" + username+"'");
			
			//open batched list
			wfObjectList.openBatchedList(14);
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			
			//compare  estimated count with   actual count			
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC57_getAllInActiveWorkItems()");
				tr.log("Passed ELC57_getAllInActiveWorkItems()");
			} else {
				markFailed("ELC57_getAllInActiveWorkItems()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC57_getAllInActiveWorkItems()");
			}
			
			
			// close list
			wfObjectList.closeList();
		
		}	catch(Exception e){
			e.printStackTrace();
			tr.log("ELC57_getAllInActiveWorkItems Testing Failed");
		}		
	}

	
	/**
	 * Same session-user assignee filter, on code 10.
	 */
	public void ELC58_getMyAcceptedWorkItems (TestRecorder tr) throws Exception{
		WFObjectList wfObjectList;
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE , "=" , "'" + username+"'");
			
			//open batched list
			wfObjectList.openBatchedList(10);
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			
			//compare  estimated count with   actual count			
		     Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC58_getMyAcceptedWorkItems()");
				tr.log("Passed ELC58_getMyAcceptedWorkItems()");
			} else {
				markFailed("ELC58_getMyAcceptedWorkItems()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC58_getMyAcceptedWorkItems()");
			}
			
			
			// close list
			wfObjectList.closeList();
		}	catch(Exception e){
			e.printStackTrace();
			tr.log("ELC58_getMyAcceptedWorkItems Testing Failed");
		}		
	}

	
	/**
	 * Same session-user assignee filter, on code 12.
	 */
	public void ELC59_getMyDeclinedWorkItems (TestRecorder tr) throws Exception{

		WFObjectList wfObjectList;
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE , "=" , "'" + username+"'");
			
			//open batched list
			wfObjectList.openBatchedList(12);
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			

			
			//compare  estimated count with   actual count			
			Object[] wiList = null;
		    int countFromIteration = 0;
		    while ((wiList = wfObjectList.getNextBatch(10)) != null) {
		            countFromIteration = countFromIteration + wiList.length;
		    }
		    if (countFromIteration == estimatedCount) {
				markPassed("ELC59_getMyDeclinedWorkItems()");
				tr.log("Passed ELC59_getMyDeclinedWorkItems()");
			} else {
				markFailed("ELC59_getMyDeclinedWorkItems()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC59_getMyDeclinedWorkItems()");
			}
			
			
			// close list
			wfObjectList.closeList();

		}	catch(Exception e){
			e.printStackTrace();
			tr.log("ELC59_getMyDeclinedWorkItems Testing Failed");
		}	
	}

	/**
	 * Code-15 list with only the catch-all plan ID '>=' '0' filter.
	 */
	public void ELC60_getAllArchievedPlan(TestRecorder tr) throws Exception{
		WFObjectList wfObjectList;
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_ID  , ">=" , "'0'");
		
			//open batched list
			wfObjectList.openBatchedList(15);
			
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			
			//compare  estimated count with   actual count			
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC60_getAllArchievedPlan()");
				tr.log("Passed ELC60_getAllArchievedPlan()");
			} else {
				markFailed("ELC60_getAllArchievedPlan()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC60_getAllArchievedPlan()");
			}
			
			// close list
			wfObjectList.closeList();
			
		}catch(Exception e){
			e.printStackTrace();
			tr.log("ELC60_getAllArchievedPlan Testing Failed");
		}	
	}

	/**
	 * Same plan ID filter as ELC60, on code 16.
	 */
	public void ELC61_getAllArchievedProcesses(TestRecorder tr) throws Exception {
	WFObjectList wfObjectList;
	try {
		//get WFObjectList.
		wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
		wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_ID , ">=" , "'0'");
		
		//open batched list
		wfObjectList.openBatchedList(16);
		//estimate count
		int estimatedCount = wfObjectList.estimateCount();
		
		//compare  estimated count with   actual count			
		Object[] wiList = null;
        int countFromIteration = 0;
        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
            countFromIteration = countFromIteration + wiList.length;
        }
        if (countFromIteration == estimatedCount) {
			markPassed("ELC61_getAllArchievedProcesses()");
			tr.log("Passed ELC61_getAllArchievedProcesses()");
		} else {
			markFailed("ELC61_getAllArchievedProcesses()", "estimatedCount and ListCount do not match");
			tr.log("Failed ELC61_getAllArchievedProcesses()");
		}
		
		// close list
		wfObjectList.closeList();
	}	catch(Exception e){
		e.printStackTrace();
		tr.log("ELC61_getAllArchievedProcesses Testing Failed");
	}		
}
	
	/**
	 * Makes the same calls as ELC57: code 14, with the assignee equal to the session user.
	 */
	public void ELC62_getAllInactiveWorkItem(TestRecorder tr) throws Exception{	
		
		WFObjectList wfObjectList;
		try {
			//get WFObjectList.
			wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			wfObjectList.addFilter(WFObjectList.LISTFIELD_WORKITEM_ASSIGNEE , "=" , "'" + username+"'");
			//open batched list
			wfObjectList.openBatchedList(14);
			
			//estimate count
			int estimatedCount = wfObjectList.estimateCount();
			
			//compare  estimated count with   actual count			
			Object[] wiList = null;
	        int countFromIteration = 0;
	        while ((wiList = wfObjectList.getNextBatch(10)) != null) {
	            countFromIteration = countFromIteration + wiList.length;
	        }
	        if (countFromIteration == estimatedCount) {
				markPassed("ELC62_getAllInactiveWorkItem()");
				tr.log("Passed ELC62_getAllInactiveWorkItem()");
			} else {
				markFailed("ELC62_getAllInactiveWorkItem()", "estimatedCount and ListCount do not match");
				tr.log("Failed ELC62_getAllInactiveWorkItem()");
			}
			
			// close list
			wfObjectList.closeList();
			
		}	catch(Exception e){
			e.printStackTrace();
			tr.log("ELC62_getAllInactiveWorkItem Testing Failed");
		}		
	}

	/**
	 * Imports TestEstimateCount.xpdl and starts five instances of it, named with the plan name
	 * plus the suffixes 1 to 5. Each instance needs its own ProcessInstantiator, obtained from the
	 * plan ID and the session. Nothing is returned or deleted here, so these objects remain for
	 * every check that follows.
	 */
	public void loadFiles(TestRecorder tr) throws Exception {
		String filename = "TestEstimateCount.xpdl";
		// Any failure to import or start propagates out of runTests before a single check runs.
		Plan p = importXPDL(filename);
		ProcessInstantiator pinst1 = WFObjectFactory.getProcessInstantiator(p.getId(),wfSession);
		pinst1.setName(p.getName() + "1");
		pinst1.startNewProcess();
		
		ProcessInstantiator pinst2 = WFObjectFactory.getProcessInstantiator(p.getId(),wfSession);
		pinst2.setName(p.getName() + "2");
		pinst2.startNewProcess();
		
		ProcessInstantiator pinst3 = WFObjectFactory.getProcessInstantiator(p.getId(),wfSession);
		pinst3.setName(p.getName() + "3");
		pinst3.startNewProcess();
		
		ProcessInstantiator pinst4 = WFObjectFactory.getProcessInstantiator(p.getId(),wfSession);
		pinst4.setName(p.getName() + "4");
		pinst4.startNewProcess();
		
		ProcessInstantiator pinst5 = WFObjectFactory.getProcessInstantiator(p.getId(),wfSession);
		pinst5.setName(p.getName() + "5");
		pinst5.startNewProcess();
	}

	/**
	 * Entry point that passes TestDriver two arguments: the fully qualified name of this class and
	 * the XPDL file name.
	 */
	public static void main(String[] args) {
		String[] s = new String[] {
				"com.belnonex.iflowqa.testframe.TestEstimateCount",
				"TestEstimateCount.xpdl" };
		TestDriver.main(s);

	}

}
