package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.Point;

public class WorkItemRefresh extends BPMTestBase implements TestSet {

	public Plan createTemplate() throws Exception {
		Plan plan = null;
		String planName = "WorkItemRefresh";
		plan = WFObjectFactory.getPlan();
		plan.setWFSession(wfSession);
		plan.startEdit();
		plan.setName(planName);
		plan.setTitle(planName + " title");
		plan.setDesc(planName + " description");
		plan.setPlanIdentifier("System");
		Node startNode = plan.addNode("Start", 0);
		// The other nodes are placed relative to Start: the activity at (250, 100) and Exit at
		// (250, 300).
		int startX = 50;
		int startY = 100;
		startNode.setPosition(new Point(startX, startY));

		Node firstActNode = plan.addNode("WorkItem-Refresh", 2);
		firstActNode.setPosition(new Point(startX + 200, startY));
		firstActNode.setRole("Role");
		plan.addArrow("START", startNode, firstActNode);

		Node exitNode = plan.addNode("EXIT", 1);
		exitNode.setPosition(new Point(startX + 200, startY + 200));
		plan.addArrow("DONE", firstActNode, exitNode);

		// The returned plan replaces the edited one, so callers get the plan from
		// createProcessDef.
		plan = plan.createProcessDef();

		return plan;
	}
	
	/**
	 * Adds the user to the role group, checks that a work item is created for
	 * it, then removes the user again and checks that the work item is gone.
	 * 
	 * @param pi
	 * @param user
	 * @throws Exception
	 */
	public void refreshWorkItems(ProcessInstance pi, String user) throws Exception {

		String command = "net localgroup role "+user+" /ADD";

		// Add new member of user to role
		Process p = Runtime.getRuntime().exec(command, null);

		tr.log("Waiting for command '" + command + "' to finish");

		long start = System.currentTimeMillis();
		// Blocks until the group command ends, so the membership change comes before the lists are
		// reset.
		p.waitFor();
		p.getInputStream().close();
		p.getOutputStream().close();
		p.getErrorStream().close();
		p.destroy();
		long waited = System.currentTimeMillis() - start;
		tr.log("Command finished. Waited " + waited + "ms");

		// Both lists are reset after the membership change so the following checks see the new
		// members.
		wfSession.resetLDAPGroupsList();
		wfSession.resetLDAPUsersList();
		
		waitForWorkItem("WorkItem-Refresh", wfSession.getUserName(), 11, null, pi.getId(), tr);
		
		// refresh the work items of this process
		wfSession.refreshWIforProcess(pi.getId(), true);
		
		// After ADD member
		WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
		wfol.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, "=", "'" + pi.getId() + "'");
		wfol.openBatchedList(6);
		Object[] workItemList = wfol.getNextBatch(100);
		// If(the method return null or the length of the list is 0 )
		if (workItemList == null || workItemList.length == 0) {
			// Marks the test failed but goes on; a null list skips the loop below.
			tr.markFailed("WorkItemRefresh test ",
					"After ADD-- Test Failed could not find work items for this process");
		}
		// check whether WI is created for new role member
		if (workItemList != null) {
			boolean added = false;
			for (int i = 0; i < workItemList.length; i++) {
				WorkItem workItem = (WorkItem) workItemList[i];
				// Marks a pass for each matching work item; if none matches, the step is marked
				// failed below.
				if (workItem.getAssignee().equalsIgnoreCase(user)) {
					added = true;
					tr
							.markPassed("Test successfully added new member into the role and new work item created for  User : "
									+ user);
				}
			}
			if (!added && workItemList.length > 0) {
				tr.markFailed("WorkItemRefresh test ",
						"After ADD -- Test Failed no work item created for User : " + user);
			}
		}

		//DEL 
		command = "net localgroup role "+user+" /DEL";

		// delete user from role
		Process p2 = Runtime.getRuntime().exec(command, null);

		tr.log("Waiting for command '" + command + "' to finish");

		start = System.currentTimeMillis();
		p2.waitFor();
		p2.getInputStream().close();
		p2.getOutputStream().close();
		p2.getErrorStream().close();
		p2.destroy();
		waited = System.currentTimeMillis() - start;
		tr.log("Command finished. Waited " + waited + "ms");
		//	clears old cache
		wfSession.resetLDAPGroupsList();
		wfSession.resetLDAPUsersList();
	    //call refreshWorkItems()
		wfSession.refreshWorkItems(true);

		wfol.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, "=", "'" + pi.getId() + "'");
		wfol.openBatchedList(6);
		boolean found = false;
		workItemList = wfol.getNextBatch(100);
		// If(the method return null or the length of the list is 0 )
		if (workItemList == null || workItemList.length == 0) {
			// An empty list after removal also fails, since work items for this process are
			// expected to remain.
			tr.markFailed("WorkItemRefresh test ",
					"After DEL -- Test Failed could not find work items for this process");
			return;
		}
		for (int i = 0; i < workItemList.length; i++) {
			WorkItem workItem = (WorkItem) workItemList[i];
			if (workItem.getAssignee().equalsIgnoreCase(user)) {
				found = true;
			}
		}
		// Passes only when no remaining work item has the user as assignee, ignoring case.
		if (found) {
			tr.markFailed("WorkItemRefresh test ", 
					"Test failed to delete work item and User : " + user);
		} else {
			tr
					.markPassed("Test successfully added/deleted  member from the role and  work item also for  User : "
							+ user);
		}

	}
	
	public void logAndRethrow(String message, Exception e) throws Exception {
		tr.log(message);
		// Always throws, so the message is logged before the exception reaches the driver.
		throw new ExceptionWrapper(message, e);
	}

	public void runTests(TestRecorder testRecord) throws Exception {

		try {
			// Initialize the test
			init(testRecord);

			login();

			// Try to create a template
			Plan plan = createTemplate();
			
			//  Try to create a process
			ProcessInstance pi = createProcess(plan);
			
			refreshWorkItems(pi,"workItemRefreshUser");

		} catch (Exception e) {
			e.printStackTrace();
			logAndRethrow("Exception caught in main Analytics Test", e);

		} finally {
			// Runs even when a step fails, so the session is always logged out.
			wfSession.logOut();
		}
	}

}
