/*
 * Drives an end-to-end check of the workflow client API against a live server, using one user
 * session held in wfUserSession. runTests fixes the order of the steps. A wrong-password login
 * check and a real login come first, then earlier processes and plans are removed, and a sub plan
 * and a main plan are built, with Java action sets and timers on the main plan's nodes. List,
 * suspend, resume, reassign, accept and choice calls then run on the started process and its work
 * items, followed by plan listing, plan versioning and a read-back of the data items the actions
 * wrote. resultPlan carries the created plan between steps, and the steps that need an admin
 * session open and close their own.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.Point;
import java.util.Properties;

/**
 * Each test step is a public method that records results through the inherited tr field or the
 * recorder passed in. Most steps open a list through wfUserSession filtered on the test name, walk
 * it in batches of 100 and close it.
 */
public class BPMTest extends BPMTestBase {

	/**
	 * Filter value for the process instance name lists. It keeps the single quotes inside the
	 * string, unlike APITEST, which the plan version calls use bare.
	 */
	private static final String IFLOW_API_TEST = "'IFLOW_API_TEST'";
	/**
	 * Set by logIn and cleared by logOut. cleanup and every list step read it, so they must run
	 * between those two calls.
	 */
	WFSession wfUserSession;
	boolean loggedIn = false;
	String role = "Role";
	String serverHost;
	long id;
	/**
	 * Condition spec of CONDITION1, stored by createTemplate while the template is being edited.
	 */
	ConditionSpec condSpec = null;
	/**
	 * Timer placed on ACTIVITY2 with an escalation action. td1 on the next line is the timer on
	 * ACTIVITY3, whose action runs a stored Java action set.
	 */
	TimerDef td = null;
	TimerDef td1 = null;
	/**
	 * createSubTemplate sets this and createTemplate then overwrites it, so from getJavaActions
	 * onward it holds the main plan. getJavaActions and getPlanVersionInfo both read it.
	 */
	Plan resultPlan = null;

	/**
	 * Plan name without quotes, passed to the plan version calls in getPlanVersionInfo.
	 */
	static final String APITEST = "IFLOW_API_TEST";

	/**
	 * init receives the recorder before any step runs. Any exception from a step is logged and
	 * rethrown here, which skips every later step, including logOut.
	 */
	public void runTests(TestRecorder ntr) throws Exception {
		init(ntr);

		try {
			// Runs before logIn because it opens its own throwaway session with a wrong password
			// and needs no existing session. It absorbs its own exceptions, so it never aborts the
			// run.
			testErrorMessage();
			logIn();

			// Clean up
			cleanup();
			// cleanup, called just above, needs the user session from logIn, because it reads its
			// lists through wfUserSession. createSubTemplate must come before createTemplate,
			// because the main plan's subprocess node refers to the sub plan by name.
			createSubTemplate();
			createTemplate(tr);
			getJavaActions(tr);// verify everything the JavaActionSet does
			suspendMyActiveProcesses(tr); // Filter.MyActiveProcesses
			getMyInactiveProcesses(tr); // Filter.MyInactiveProcesses
			getAllInactiveProcesses(tr); // Filter.AllInactiveProcesses
			getMyProcessesAndResumeThemIfSuspended(tr); // Filter.MyProcesses
			// ( if any suspended processes, resume them )
			getAllProcesses(tr); // Filter.AllProcesses
			getAllActiveProcesses(tr); // Filter.AllActiveProcesses
			getAllArchivedProcesses(tr); // Filter.AllArchivedProcesses

			// From here on, the work item steps act on the single process instance started at the
			// end of createTemplate. Each step first pauses about a second so the server can post
			// the work list changes.
			getAllWorkItems();// Filter.AllWorkItems
			reassignWorkItems();// Filter.AllWorkItems /admin.reassign
			reassignWorkItemsToOriginalUser(tr);
			acceptMyWorkItems(tr);// Filter.MyWorkItems / accept
			getMyAcceptedWorkItems(tr);// Filter.MyWorkItems makeChoice
			getAllInactiveWorkItems(tr);// Filter.AllInactiveWorkItems
			getMyActiveWorkItems1(tr);// Filter.MyActiveWorkItems 1
			// The fixed pauses between steps give the server time to advance the process after the
			// choices made just before. The next lists depend on those changes having been made.
			unsafeSleep(2000);
			getMyCompletedWorkItems(tr);// Filter.MyCompletedWorkItems
			unsafeSleep(4000);
			completeMyActiveWorkItems(tr);// Filter.MyActiveWorkItems 2
			unsafeSleep(2000);
			getMyDeclinedWorkItems(tr);// Filter.MyDeclinedWorkItems

			// The plan steps only count what they read and record a pass. The counts they return
			// are discarded.
			getMyPlans(tr);
			getMyInactivePlans(tr);
			getAllPlans(tr);
			getAllArchivedPlans(tr);
			getPlanVersionInfo(tr);

			// The longest pause comes before the data item check, because the timers, delay nodes
			// and subprocess must have run their actions before checkJavaActionExecution reads the
			// values back.
			unsafeSleep(5000);
			checkJavaActionExecution();

			// Reached only after every step has returned normally.
			logOut();
		} catch (Exception e) {
			// logAndRethrow logs the abort message and then throws the same exception, so runTests
			// ends with the exception the failing step produced.
			logAndRethrow("Exception caught in APITest.runTests, test aborted",
					e);
		}

	}

	/**
	 * Creates the sub plan used by the subprocess node of the main template.
	 */
	public boolean createSubTemplate() throws Exception {
		try {
			String planName = "IFLOW_API_TEST_SUBPLAN";
			// The sub plan is a minimal Start-to-EXIT pair joined by a DONE arrow, carrying the
			// two subprocess data items that the main plan maps into it.
			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(wfUserSession);
			plan.startEdit();
			// These two names match the data mapping elements on SUBPROCESS1 in createTemplate,
			// where each item is mapped to the item of the same name here.
			plan.addDataItemRef("SubprocessPrologueJAS", "STRING", "TEST");
			plan.addDataItemRef("SubprocessEpilogueJAS", "STRING", "TEST");
			plan.setName(planName);
			plan.setTitle(planName + " title");
			plan.setDesc(planName + " description");
			plan.setPlanIdentifier("System");

			Node startNode = plan.addNode("Start", 0);
			int startX = 50;
			int startY = 100;
			startNode.setPosition(new Point(startX, startY));

			Node exitNode = plan.addNode("EXIT", 1);
			exitNode.setPosition(new Point(startX + 100, startY));

			startNode.addArrow("DONE", exitNode);
			// createProcessDef saves the edited plan and returns the stored plan, whose id is
			// logged. The result sits in resultPlan only until createTemplate replaces it.
			resultPlan = plan.createProcessDef();
			debug("Sub template with id " + resultPlan.getId() + " created");
		} catch (Exception e) {
			logAndRethrow("Failed in createSubTemplate", e);
		}

		// Returns true on every normal exit. A failure arrives as the rethrown exception, never as
		// false.
		return true;
	}

	/**
	 * Create the template
	 */
	public boolean createTemplate(TestRecorder tr) throws Exception {
		// Builds the main plan in one edit session: data items, nodes and arrows, the condition
		// spec, Java action sets on most nodes and two timers. It then saves the plan and starts
		// one process instance from it.
		try {
			String planName = "IFLOW_API_TEST";

			// Create a Java Action Set for Plan initialization

			JavaActionSet actionSet = null;
			// Each numbered pair of locals holds one action set and its action array, and each
			// pair is filled in later in this method. The comment above each pair names where its
			// set is attached.
			JavaAction[] actions = null;

			// Create a Java Action Set for for Plan Commit
			JavaActionSet actionSet1 = null;
			JavaAction[] actions1 = null;

			// Create a Java Action Set for Activity PRologue execution
			JavaActionSet actionSet2 = null;
			JavaAction[] actions2 = null;

			// Craete a Java Action Set for Activity Epilogue execution
			JavaActionSet actionSet3 = null;
			JavaAction[] actions3 = null;

			// Create a Java Action Set for Role resolution
			JavaActionSet actionSet4 = null;
			JavaAction[] actions4 = null;

			// Java Action Set for condition node init
			JavaActionSet actionSet5 = null;
			JavaAction[] actions5 = null;

			// Java Action Set for condition node completion
			JavaActionSet actionSet6 = null;
			JavaAction[] actions6 = null;

			// Java Action Set for epilogue time of or node
			JavaActionSet actionSet7 = null;
			JavaAction[] actions7 = null;

			// Java Action Set for epilogue time of and node
			JavaActionSet actionSet8 = null;
			JavaAction[] actions8 = null;

			// Java Action Set for prologue time of delay node
			JavaActionSet actionSet9 = null;
			JavaAction[] actions9 = null;

			// Java Action Set for epilogue time of delay node
			JavaActionSet actionSet10 = null;
			JavaAction[] actions10 = null;

			// Java Action Set for Timer
			JavaActionSet actionSet11 = null;
			JavaAction[] actions11 = null;

			// Java Action Set for prologue of Subprocess execution
			JavaActionSet actionSet12 = null;
			JavaAction[] actions12 = null;

			// Java Action Set for Epilogue of Subprocess execution
			JavaActionSet actionSet13 = null;
			JavaAction[] actions13 = null;

			// Java Action Set for Setting Classpath
			JavaActionSet actionSet15 = null;
			JavaAction[] actions15 = null;

			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(wfUserSession);
			plan.startEdit();

			// Each action reads and writes its own data item. All of them start as TEST, and
			// checkJavaActionExecution later expects a different value in each, which is how the
			// test sees that an action ran.
			plan.addDataItemRef("PlanInitJAS", "STRING", "TEST");
			plan.addDataItemRef("PlanCommitJAS", "STRING", "TEST");
			plan.addDataItemRef("ActPrologueJAS", "STRING", "TEST");
			plan.addDataItemRef("ActEpilogueJAS", "STRING", "TEST");
			plan.addDataItemRef("ActRoleJAS", "STRING", "TEST");
			plan.addDataItemRef("ConditionPrologueJAS", "STRING", "TEST");
			plan.addDataItemRef("ConditionEpilogueJAS", "STRING", "TEST");
			plan.addDataItemRef("OrEpilogueJAS", "STRING", "TEST");
			plan.addDataItemRef("AndEpilogueJAS", "STRING", "TEST");
			plan.addDataItemRef("DelayPrologueJAS", "STRING", "TEST");
			plan.addDataItemRef("DelayEpilogueJAS", "STRING", "TEST");
			plan.addDataItemRef("TimerJAS", "STRING", "TEST");
			plan.addDataItemRef("SubprocessPrologueJAS", "STRING", "TEST");
			plan.addDataItemRef("SubprocessEpilogueJAS", "STRING", "TEST");
			// nameListAtt and groupListAtt are not action targets; the escalation timer action on
			// ACTIVITY2 is given their names. The timer data item is added further down and holds
			// the text form of a Java action set.
			plan.addDataItemRef("nameListAtt", "STRING", "iflow");
			plan.addDataItemRef("groupListAtt", "STRING", "TWFAdminRole");
			// EjbUDA is the argument item handed to the bean method of the commit action set when
			// the example bean is deployed.
			plan.addDataItemRef("EjbUDA", "STRING", "TEST");

			plan.setName(planName);
			plan.setTitle(planName + " title");
			plan.setDesc(planName + " description");
			plan.setPlanIdentifier("System");

			// The coordinates only place nodes in the plan drawing, as offsets from startX and
			// startY. The second argument of addNode selects the kind of node.
			Node startNode = plan.addNode("Start", 0);
			int startX = 50;
			int startY = 100;
			startNode.setPosition(new Point(startX, startY));

			// Every activity node is given the role TWFAdminRole. The CHECK arrow from ACTIVITY1
			// to CONDITION1 is the choice the work item steps make on ACTIVITY1 later.
			Node firstActNode = plan.addNode("ACTIVITY1", 2);
			firstActNode.setPosition(new Point(startX + 200, startY));
			firstActNode.setRole("TWFAdminRole");
			firstActNode.setDesc("ACTIVITY1DESC");
			startNode.addArrow("START", firstActNode);

			// CONDITION1 leads to OR1 and OR2 through arrows named after those nodes, and the
			// branch spec below refers to the same names.
			Node conditionNode = plan.addNode("CONDITION1", 5);
			conditionNode.setPosition(new Point(startX + 350, startY - 15));
			firstActNode.addArrow("CHECK", conditionNode);

			Node orNode1 = plan.addNode("OR1", 6);
			orNode1.setPosition(new Point(startX + 150, startY + 150));
			conditionNode.addArrow("OR1", orNode1);

			Node orNode2 = plan.addNode("OR2", 6);
			orNode2.setPosition(new Point(startX + 550, startY + 150));
			conditionNode.addArrow("OR2", orNode2);

			// Both branches test the ConditionPrologueJAS data item, which the condition prologue
			// action writes, against the string ConditionNodeInitalized. The branches use indexes
			// 0 and 1 and opposite boolean flags. checkJavaActionExecution expects exactly this
			// string in that data item, so the spelling must match on both sides.
			condSpec = conditionNode.getConditionSpec();
			condSpec.setConditionAttribute("ConditionPrologueJAS");
			condSpec.setCondBranchSpecInfo("OR1", 0, "ConditionNodeInitalized",
					false);
			condSpec.setCondBranchSpecInfo("OR2", 1, "ConditionNodeInitalized",
					true);

			// The variable names are off by one from the node names: ActNode1 is ACTIVITY2,
			// ActNode2 is ACTIVITY3, ActNode3 is ACTIVITY4 and ActNode4 is ACTIVITY5. OR1 leads to
			// ACTIVITY2 and ACTIVITY3, and OR2 leads to ACTIVITY4 and ACTIVITY5.
			Node ActNode1 = plan.addNode("ACTIVITY2", 2);
			ActNode1.setPosition(new Point(startX + 50, startY + 350));
			ActNode1.setRole("TWFAdminRole");
			ActNode1.setDesc("ACTIVITY2DESC");
			orNode1.addArrow("COMPLETEACT2", ActNode1);

			Node ActNode2 = plan.addNode("ACTIVITY3", 2);
			ActNode2.setPosition(new Point(startX + 300, startY + 350));
			ActNode2.setRole("TWFAdminRole");
			ActNode2.setDesc("ACTIVITY3DESC");
			orNode1.addArrow("COMPLETEACT3", ActNode2);

			Node ActNode3 = plan.addNode("ACTIVITY4", 2);
			ActNode3.setPosition(new Point(startX + 450, startY + 350));
			ActNode3.setRole("TWFAdminRole");
			ActNode3.setDesc("ACTIVITY4DESC");
			orNode2.addArrow("COMPLETEACT4", ActNode3);

			Node ActNode4 = plan.addNode("ACTIVITY5", 2);
			ActNode4.setPosition(new Point(startX + 700, startY + 350));
			ActNode4.setRole("TWFAdminRole");
			ActNode4.setDesc("ACTIVITY5DESC");
			orNode2.addArrow("COMPLETEACT5", ActNode4);

			// AND1 joins ACTIVITY2 and ACTIVITY3 through their DONE arrows, and AND2 joins
			// ACTIVITY4 and ACTIVITY5. DONE is also the choice name the work item steps use on
			// ACTIVITY2 and ACTIVITY3.
			Node andNode1 = plan.addNode("AND1", 4);
			andNode1.setPosition(new Point(startX + 150, startY + 500));
			ActNode1.addArrow("DONE", andNode1);
			ActNode2.addArrow("DONE", andNode1);

			Node andNode2 = plan.addNode("AND2", 4);
			andNode2.setPosition(new Point(startX + 550, startY + 500));
			ActNode3.addArrow("DONE", andNode2);
			ActNode4.addArrow("DONE", andNode2);

			// The AND1 path runs through DELAY1, over the SUBPROCESS arrow to SUBPROCESS1, then to
			// EXIT. The AND2 path runs through DELAY2 to EXIT, so both branches end at the one
			// exit node.
			Node delayNode1 = plan.addNode("DELAY1", 8);
			delayNode1.setPosition(new Point(startX + 150, startY + 650));
			andNode1.addArrow("DONE", delayNode1);

			Node subprocess = plan.addNode("SUBPROCESS1", 7);
			subprocess.setPosition(new Point(startX + 300, startY + 650));
			delayNode1.addArrow("SUBPROCESS", subprocess);
			// The sub plan is named here, so createSubTemplate must already have saved
			// IFLOW_API_TEST_SUBPLAN. Each mapping element pairs a data item with the same-named
			// item of the sub plan, and both use the same mapping kind value.
			subprocess.setSubPlanName("IFLOW_API_TEST_SUBPLAN");
			subprocess.addDataMappingElement("SubprocessPrologueJAS",
					"SubprocessPrologueJAS", 3);
			subprocess.addDataMappingElement("SubprocessEpilogueJAS",
					"SubprocessEpilogueJAS", 3);

			Node delayNode2 = plan.addNode("DELAY2", 8);
			delayNode2.setPosition(new Point(startX + 550, startY + 650));
			andNode2.addArrow("DONE", delayNode2);

			Node exitNode = plan.addNode("EXIT", 1);
			exitNode.setPosition(new Point(startX + 475, startY + 670));
			subprocess.addArrow("DONE", exitNode);
			delayNode2.addArrow("DONE", exitNode);

			// JavaAction is created as part of the JavaActionSet and hence is
			// tested here, not seperately.
			// Java Action Set for plan init
			actionSet = WFObjectFactory.getJavaActionSet();
			// The plan init set is the only set where every setter sits in its own try, so each
			// API call gets its own pass or fail entry. If the factory returns null, the failure
			// is recorded; each later call then throws inside its own try and is recorded as
			// failed too, instead of ending the method.
			if (actionSet != null) {
				tr.markPassed("WFObjectFactory.getJavaActionSet()");
			} else {
				tr
						.markFailed("WFObjectFactory.getJavaActionSet()",
								"Possibly an error");
			}
			try {
				actionSet.setActionSetName("PlanInitTest");
				tr.markPassed("JavaActionSet.setActionSetName()");
			} catch (Exception ex) {
				tr
						.markFailed("JavaActionSet.setActionSetName()",
								"Possibly an error");
			}
			try {
				actionSet.setActionSetDescription("Invokes java action at init time");
				tr.markPassed("JavaActionSet.setActionSetDescription()");
			} catch (Exception ex) {
				tr
						.markFailed("JavaActionSet.setActionSetDescription()",
								"Possibly an error");
			}
			try {
				// createJavaActions(1) yields the array of one action that the following calls
				// fill in through index 0.
				actions = actionSet.createJavaActions(1);
				tr.markPassed("JavaActionSet.createJavaActions()");
			} catch (Exception ex) {
				tr.markFailed("JavaActionSet.createJavaActions()",
						"Possibly an error");
			}
			try {
				actions[0].setActionName("PlanInitJAS");
				tr.markPassed("JavaAction.setActionName()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setActionName()", "Possibly an error");
			}
			try {
				actions[0]
						.setActionDescription("Executing Java action on Plan init");
				tr.markPassed("JavaAction.setActionDescription()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setActionDescription()",
						"Possibly an error");
			}
			try {
				actions[0].setActionTechDescription("Plan Init Java Action Set");
				tr.markPassed("JavaAction.setActionTechDescription()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setActionTechDescription()",
						"Possibly an error");
			}
			try {
				actions[0].setMethodName("getPlanInitJAS");
				tr.markPassed("JavaAction.setMethodName()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setMethodName()", "Possibly an error");
			}
			try {
				actions[0]
						.setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
				tr.markPassed("JavaAction.setClassName()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setClassName()", "Possibly an error");
			}
			try {
				actions[0]
						.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
				tr.markPassed("JavaAction.setFactoryClassName()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setFactoryClassName()",
						"Possibly an error");
			}
			try {
				// The argument and the return value name the same data item, so the action
				// receives PlanInitJAS and writes its result back into it. Every set below follows
				// this pattern with its own data item.
				actions[0].setArgumentsUDANames("PlanInitJAS");
				tr.markPassed("JavaAction.setArgumentsUDANames()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setArgumentsUDANames()",
						"Possibly an error");
			}
			try {
				actions[0].setReturnValueUDAName("PlanInitJAS");
				tr.markPassed("JavaAction.setReturnValueUDAName()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setReturnValueUDAName()",
						"Possibly an error");
			}
			try {
				// Every action in this method is set to false here. getJavaActions checks that the
				// plan init action reads back false.
				actions[0].setAbortSequenceOnError(false);
				tr.markPassed("JavaAction.setAbortSequenceOnError()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setAbortSequenceOnError()",
						"Possibly an error");
			}
			try {
				actionSet.setJavaActions(actions);
				tr.markPassed("JavaActionSet.setJavaActions()");
			} catch (Exception ex) {
				tr.markFailed("JavaActionSet.setJavaActions()",
						"Possibly an error");
			}

			try {
				// This set is attached to the plan itself rather than to a node, and
				// getJavaActions reads it back with getInitJavaActionSet.
				plan.setInitJavaActionSet(actionSet);
				tr.markPassed("Plan.setInitJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("Plan.setInitJavaActionSet()", "Possibly an error");
			}

			// Java Action Set for plan commit
			if (tr.getRequiredProperty("ExampleJABeanDeployed")
					.equalsIgnoreCase("yes")) {
				// Built only when the ExampleJABeanDeployed property is yes, in any letter case.
				// getJavaActions and checkJavaActionExecution apply the same test, so all three
				// agree on whether the commit set exists. This action calls the bean method hello
				// with EjbUDA as argument and stores the result in PlanCommitJAS.
				actionSet1 = WFObjectFactory.getJavaActionSet();
				actionSet1.setActionSetName("BeanTest");
				actionSet1.setActionSetDescription("Invokes bean at process completion time");
				actions1 = actionSet1.createJavaActions(1);
				actions1[0].setActionName("PlanCommitJAS");
				actions1[0]
						.setActionDescription("Executing Java action as bean on Plan commit");
				actions1[0].setActionTechDescription("Plan Commit Java Action Set");
				actions1[0].setBeanName("com.belnonex.iflow.test.EjbProxyExample");
				// calling a HelloWorld example bean
				tr.markPassed("JavaAction.setBeanName()");
				actions1[0].setBeanMethodName("hello");
				tr.markPassed("JavaAction.setBeanMethodName()");
				actions1[0].setBeanMethodArgumentsUDANames("EjbUDA");
				tr.markPassed("JavaAction.setBeanMethodArgumentsUDANames()");
				actions1[0].setReturnValueUDAName("PlanCommitJAS");
				actions1[0].setAbortSequenceOnError(false);
				actionSet1.setJavaActions(actions1);
				try {
					plan.setCommitJavaActionSet(actionSet1);
					tr.markPassed("Plan.setCommitJavaActionSet()");
				} catch (Exception ex) {
					tr.markFailed("Plan.setCommitJavaActionSet()",
							"Possibly an error");
				}
			}
			// Java Action Set for activity prologue
			actionSet2 = WFObjectFactory.getJavaActionSet();
			// From here on, the sets are built without per-call checks; only the call that
			// attaches each set to its node is wrapped. Any other exception ends createTemplate
			// through the outer catch. ACTIVITY1 receives prologue, epilogue and role sets.
			actionSet2.setActionSetName("ActivityPrologueTest");
			actionSet2.setActionSetDescription("Invokes java action at activity init time");
			actions2 = actionSet2.createJavaActions(1);
			actions2[0].setActionName("ActivityPrologueJAS");
			actions2[0]
					.setActionDescription("Executing Java action on Activity init");
			actions2[0].setActionTechDescription("Activity Init Java Action Set");
			actions2[0].setMethodName("getActPrologueJAS");
			actions2[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions2[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions2[0].setArgumentsUDANames("ActPrologueJAS");
			actions2[0].setReturnValueUDAName("ActPrologueJAS");
			actions2[0].setAbortSequenceOnError(false);
			actionSet2.setJavaActions(actions2);
			try {
				firstActNode.setPrologueJavaActionSet(actionSet2);
				tr.markPassed("ActivityNode.setPrologueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("ActivityNode.setPrologueJavaActionSet()",
						"Possibly an error");
			}
			// Java Action Set for activity epilogue time
			actionSet3 = WFObjectFactory.getJavaActionSet();
			actionSet3.setActionSetName("ActivityEpilogueTest");
			actionSet3.setActionSetDescription("Invokes java action at activity commit time");
			actions3 = actionSet3.createJavaActions(1);
			actions3[0].setActionName("ActivityEpilogueJAS");
			actions3[0].setActionDescription("Executing Java action on Activity commit");
			actions3[0]
					.setActionTechDescription("Activity Commit Java Action Set");
			actions3[0].setMethodName("getActEpilogueJAS");
			actions3[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions3[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions3[0].setArgumentsUDANames("ActEpilogueJAS");
			actions3[0].setReturnValueUDAName("ActEpilogueJAS");
			actions3[0].setAbortSequenceOnError(false);
			actionSet3.setJavaActions(actions3);
			try {
				firstActNode.setEpilogueJavaActionSet(actionSet3);
				tr.markPassed("ActivityNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("ActivityNode.setEpilogueJavaActionSet()",
						"Possibly an error");
			}
			// Java Action Set for activity role
			actionSet4 = WFObjectFactory.getJavaActionSet();
			// The role set writes ActRoleJAS, which checkJavaActionExecution checks. The node's
			// configured role stays TWFAdminRole as set above.
			actionSet4.setActionSetName("ActivityRoleTest");
			actionSet4.setActionSetDescription("Invokes java action at activity role resolution time");
			actions4 = actionSet4.createJavaActions(1);
			actions4[0].setActionName("ActivityRoleJAS");
			actions4[0].setActionDescription(
					"Executing Java action on Activity at role resolution time");
			actions4[0].setActionTechDescription("Activity Role Java Action Set");
			actions4[0].setMethodName("getActRoleJAS");
			actions4[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions4[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions4[0].setArgumentsUDANames("ActRoleJAS");
			actions4[0].setReturnValueUDAName("ActRoleJAS");
			actions4[0].setAbortSequenceOnError(false);
			actionSet4.setJavaActions(actions4);
			try {
				firstActNode.setRoleJavaActionSet(actionSet4);
				tr.markPassed("ActivityNode.setRoleJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("ActivityNode.setRoleJavaActionSet()",
						"Possibly an error");
			}
			// Java Action Set for condition node prologue
			actionSet5 = WFObjectFactory.getJavaActionSet();
			actionSet5.setActionSetName("ConditionPrologueTest");
			actionSet5.setActionSetDescription("Invokes java action at condition node");
			actions5 = actionSet5.createJavaActions(1);
			// The two condition sets name their data items in the argument and return value calls.
			// The action names start in lower case and are not used to look up data items.
			actions5[0].setActionName("conditionPrologueJAS");
			actions5[0].setActionDescription(
					"Executing Java action on condition node initialization");
			actions5[0].setActionTechDescription(
					"Condition Node Prologue Java Action Set");
			actions5[0].setMethodName("getConditionPrologueJAS");
			actions5[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions5[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions5[0].setArgumentsUDANames("ConditionPrologueJAS");
			actions5[0].setReturnValueUDAName("ConditionPrologueJAS");
			actions5[0].setAbortSequenceOnError(false);
			actionSet5.setJavaActions(actions5);
			try {
				conditionNode.setPrologueJavaActionSet(actionSet5);
				tr.markPassed("ConditionNode.setPrologueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("ConditionNode.setPrologueJavaActionSet()",
						"Possibly an error");
			}
			// Java Action Set for condition node epilogue
			actionSet6 = WFObjectFactory.getJavaActionSet();
			actionSet6.setActionSetName("ConditionEpilogueTest");
			actionSet6.setActionSetDescription("Invokes java action at condition node completion");
			actions6 = actionSet6.createJavaActions(1);
			actions6[0].setActionName("conditionEpilogueJAS");
			actions6[0].setActionDescription(
					"Executing Java action on condition node initialization");
			actions6[0].setActionTechDescription(
					"Condition Node Epilogue Java Action Set");
			actions6[0].setMethodName("getConditionEpilogueJAS");
			actions6[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions6[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions6[0].setArgumentsUDANames("ConditionEpilogueJAS");
			actions6[0].setReturnValueUDAName("ConditionEpilogueJAS");
			actions6[0].setAbortSequenceOnError(false);
			actionSet6.setJavaActions(actions6);
			try {
				conditionNode.setEpilogueJavaActionSet(actionSet6);
				tr.markPassed("ConditionNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("ConditionNode.setEpilogueJavaActionSet()",
						"Possibly an error");
			}
			// Java Action Set for Or Node epilogue
			actionSet7 = WFObjectFactory.getJavaActionSet();
			actionSet7.setActionSetName("OrEpilogueTest");
			actionSet7.setActionSetDescription("Invokes java action at epilogue time");
			actions7 = actionSet7.createJavaActions(1);
			actions7[0].setActionName("OrEpilogueJAS");
			actions7[0].setActionDescription("Executing Java action on OR epilogue");
			actions7[0]
					.setActionTechDescription("Or Node Epilogue Java Action Set");
			actions7[0].setMethodName("getOrEpilogueJAS");
			actions7[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions7[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions7[0].setArgumentsUDANames("OrEpilogueJAS");
			actions7[0].setReturnValueUDAName("OrEpilogueJAS");
			actions7[0].setAbortSequenceOnError(false);
			actionSet7.setJavaActions(actions7);
			try {
				orNode1.setEpilogueJavaActionSet(actionSet7);
				tr.markPassed("OrNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("OrNode.setEpilogueJavaActionSet()",
						"Possibly an error");
			}
			// Java Action Set for And Node epilogue
			actionSet8 = WFObjectFactory.getJavaActionSet();
			actionSet8.setActionSetName("AndEpilogueTest");
			actionSet8.setActionSetDescription("Invokes java action at epilogue time");
			actions8 = actionSet8.createJavaActions(1);
			actions8[0].setActionName("AndEpiloueJAS");
			actions8[0].setActionDescription("Executing Java action on AND epilogue");
			actions8[0]
					.setActionTechDescription("And Node Epilogue Java Action Set");
			actions8[0].setMethodName("getAndEpilogueJAS");
			actions8[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions8[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions8[0].setArgumentsUDANames("AndEpilogueJAS");
			actions8[0].setReturnValueUDAName("AndEpilogueJAS");
			actions8[0].setAbortSequenceOnError(false);
			actionSet8.setJavaActions(actions8);
			try {
				// Only AND1 and OR1 carry epilogue sets; AND2, OR2 and DELAY2 get none in this
				// method.
				andNode1.setEpilogueJavaActionSet(actionSet8);
				tr.markPassed("AndNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("AndNode.setEpilogueJavaActionSet()",
						"Possibly an error");
			}
			// Java Action Set for Delay Node Prologue
			actionSet9 = WFObjectFactory.getJavaActionSet();
			actionSet9.setActionSetName("DelayPrologueTest");
			actionSet9.setActionSetDescription("Invokes java action at delay prologue time");
			actions9 = actionSet9.createJavaActions(1);
			actions9[0].setActionName("DelayPrologueJAS");
			actions9[0]
					.setActionDescription("Executing Java action on DELAY prologue");
			actions9[0].setActionTechDescription(
					"Delay Node Prologue Java Action Set");
			actions9[0].setMethodName("getDelayPrologueJAS");
			actions9[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions9[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions9[0].setArgumentsUDANames("DelayPrologueJAS");
			actions9[0].setReturnValueUDAName("DelayPrologueJAS");
			actions9[0].setAbortSequenceOnError(false);
			actionSet9.setJavaActions(actions9);
			try {
				// Both delay sets go on DELAY1, the delay node on the path that continues to the
				// subprocess.
				delayNode1.setPrologueJavaActionSet(actionSet9);
				tr.markPassed("DelayNode.setPrologueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("DelayNode.setPrologueJavaActionSet()",
						"Possibly an error");
			}
			// Java Action Set for Delay Node Evoilogue
			actionSet10 = WFObjectFactory.getJavaActionSet();
			actionSet10.setActionSetName("DelayEpilogueTest");
			actionSet10.setActionSetDescription("Invokes java action delay epilogue time");
			actions10 = actionSet10.createJavaActions(1);
			actions10[0].setActionName("DelayEpilogueJAS");
			actions10[0]
					.setActionDescription("Executing Java action on DELAY epilogue");
			actions10[0].setActionTechDescription(
					"Delay Node Epilogue Java Action Set");
			actions10[0].setMethodName("getDelayEpilogueJAS");
			actions10[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions10[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions10[0].setArgumentsUDANames("DelayEpilogueJAS");
			actions10[0].setReturnValueUDAName("DelayEpilogueJAS");
			actions10[0].setAbortSequenceOnError(false);
			actionSet10.setJavaActions(actions10);
			try {
				delayNode1.setEpilogueJavaActionSet(actionSet10);
				tr.markPassed("DelayNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("DelayNode.setEpilogueJavaActionSet()",
						"Possibly an error");
			}
			// Java Action Set for TimerDef
			actionSet11 = WFObjectFactory.getJavaActionSet();
			// The timer set is never attached to a node. Its toString text is stored in the timer
			// data item, and the Java action set timer action on ACTIVITY3 names that item, so the
			// set reaches the process through the timer.
			actionSet11.setActionSetName("TimerTest");
			actionSet11.setActionSetDescription("Invokes java action after the timer expires");
			actions11 = actionSet11.createJavaActions(1);
			actions11[0].setActionName("TimerJAS");
			actions11[0].setActionDescription("Executing Java action after timer expires");
			actions11[0]
					.setActionTechDescription("Timer Java Action Set");
			actions11[0].setMethodName("getTimerJAS");
			actions11[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions11[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions11[0].setArgumentsUDANames("TimerJAS");
			actions11[0].setReturnValueUDAName("TimerJAS");
			actions11[0].setAbortSequenceOnError(false);
			actionSet11.setJavaActions(actions11);
			String ptrXMLString = actionSet11.toString();
			plan.addDataItemRef("timer", "STRING", ptrXMLString);
			// Both timer definitions use the same type value and the time string 1000. They differ
			// in their actions: td gets the escalation action and td1 gets the Java action set
			// action.
			td = WFObjectFactory.getTimerDef();
			td.setName("Act2TIMER");
			td.setDescription("TimerAtActivity2Node");
			td.setType(0);
			td.setTime("1000");
			td1 = WFObjectFactory.getTimerDef();
			td1.setName("Act3TIMER");
			td1.setDescription("TimerAtActivity3Node");
			td1.setType(0);
			td1.setTime("1000");
			TimerAction timerAction = WFObjectFactory.getTimerAction();
			TimerAction timerAction1 = WFObjectFactory.getTimerAction();

			// The escalation action is given the names of the data items nameListAtt and
			// groupListAtt rather than their values. getJavaActions expects those same names back
			// from ACTIVITY2's timer.
			timerAction.setType(3);
			try {
				timerAction.setEscalateActionNameList("nameListAtt");
				tr.markPassed("TimerAction.setEscalateActionNameList()");
			} catch (Exception ex) {
				tr.markFailed("TimerAction.setEscalateActionNameList()",
						"Possibly an error");
			}
			try {
				timerAction.setEscalateActionGroupList("groupListAtt");
				tr.markPassed("TimerAction.setEscalateActionGroupList()");
			} catch (Exception ex) {
				tr.markFailed("TimerAction.setEscalateActionGroupList()",
						"Possibly an error");
			}

			// setJavaActionSet receives the data item name timer, not the set object, and
			// getJavaActions expects that name back from ACTIVITY3's timer.
			timerAction1.setType(5);
			try {
				timerAction1.setJavaActionSet("timer");
				tr.markPassed("TimerAction.setJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("TimerAction.setJavaActionSet()",
						"Possibly an error");
			}
			// Each definition gets exactly one action, which is why getJavaActions compares only
			// index 0 of each timer's action array.
			td.addTimerAction(timerAction);
			td1.addTimerAction(timerAction1);

			// ActNode1 is ACTIVITY2 and ActNode2 is ACTIVITY3, the node names getJavaActions
			// searches for when it checks timers.
			ActNode1.addTimer(td);
			ActNode2.addTimer(td1);
			// Java Action Set for SubProcess Node prologue
			actionSet12 = WFObjectFactory.getJavaActionSet();
			actionSet12.setActionSetName("SubprocessPrologueTest");
			actionSet12.setActionSetDescription("Invokes java action at subprocess prologue time");
			actions12 = actionSet12.createJavaActions(1);
			actions12[0].setActionName("SubprocessPrologueJAS");
			actions12[0].setActionDescription(
					"Executing Java action on Subprocess prologue");
			actions12[0].setActionTechDescription(
					"Subprocess Node Prologue Java Action Set");
			actions12[0].setMethodName("getSubprocessPrologueJAS");
			actions12[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions12[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions12[0].setArgumentsUDANames("SubprocessPrologueJAS");
			actions12[0].setReturnValueUDAName("SubprocessPrologueJAS");
			actions12[0].setAbortSequenceOnError(false);
			actionSet12.setJavaActions(actions12);
			try {
				// Both subprocess sets go on SUBPROCESS1 and write the two items that are also
				// mapped into the sub plan.
				subprocess.setPrologueJavaActionSet(actionSet12);
				tr.markPassed("SubProcessNode.setPrologueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("SubProcessNode.setPrologueJavaActionSet()",
						"Possibly an error");
			}
			// Java Action Set for SubProcess Node epilogue
			actionSet13 = WFObjectFactory.getJavaActionSet();
			actionSet13.setActionSetName("SubprocessEpilogueTest");
			actionSet13.setActionSetDescription("Invokes java action at subprocess epilogue time");
			actions13 = actionSet13.createJavaActions(1);
			actions13[0].setActionName("SubprocessEpilogueJAS");
			actions13[0].setActionDescription(
					"Executing Java action on Subprocess epilogue");
			actions13[0].setActionTechDescription(
					"Subprocess Node Epilogue Java Action Set");
			actions13[0].setMethodName("getSubprocessEpilogueJAS");
			actions13[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions13[0]
					.setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions13[0].setArgumentsUDANames("SubprocessEpilogueJAS");
			actions13[0].setReturnValueUDAName("SubprocessEpilogueJAS");
			actions13[0].setAbortSequenceOnError(false);
			actionSet13.setJavaActions(actions13);
			try {
				subprocess.setEpilogueJavaActionSet(actionSet13);
				tr.markPassed("SubProcessNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("SubProcessNode.setEpilogueJavaActionSet()",
						"Possibly an error");
			}
			// Java Action Set for Setting Classpath
			actionSet15 = WFObjectFactory.getJavaActionSet();
			// This set has no method name, class name or set description. It exists to exercise
			// setClassPath and is attached as the role set of ACTIVITY4, which is ActNode3.
			actionSet15.setActionSetName("ClasspathTest");
			actions15 = actionSet15.createJavaActions(1);

			actions15[0].setActionName("ClasspathTest");
			actions15[0].setActionDescription("To test setClasspath() API");
			try {
				actions15[0].setClassPath("C:\\training1");
				tr.markPassed("JavaAction.setClassPath()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setClassPath()", "Possibly an error");
			}

			// This second call replaces the value set inside the try above, and the second value
			// is the one getJavaActions expects from ACTIVITY4.
			actions15[0].setClassPath("C:\\training");
			actionSet15.setJavaActions(actions15);
			ActNode3.setRoleJavaActionSet(actionSet15);

			// Saving replaces the sub plan in resultPlan with the main plan. One process instance
			// is started here, and the work item steps in runTests act on it. The pause gives the
			// server time to create the first work item.
			resultPlan = plan.createProcessDef();
			ProcessInstance pi = resultPlan.createProcessInstance();
			pi.start();
			unsafeSleep(2000);

		} catch (Exception e) {
			logAndRethrow("Error while creating Plan ", e);
		}
		// Like createSubTemplate, returns true or throws.
		return true;
	}

	/**
	 * Reads back the Java action sets stored in the created plan and checks
	 * them against the values that were set.
	 */
	public void getJavaActions(TestRecorder tr) throws Exception {
		// Reloads the plan by id through the user session and compares every value set on the init
		// action set. When the bean property is yes it also checks the commit bean action. It then
		// walks the plan's nodes and checks the set names on each configured node.
		try {
			Plan plan1 = WFObjectFactory.getPlan(resultPlan.getId(),
					wfUserSession);
			JavaActionSet jas = plan1.getInitJavaActionSet();
			// The init set is expected to hold exactly one action, matching createJavaActions(1)
			// in createTemplate.
			testAndReport("JavaActionSet.getActionCount()", jas.getActionCount(),
					1);
			testAndReport("JavaActionSet.getActionSetDescription()", jas
					.getActionSetDescription(),
					"Invokes java action at init time");
			testAndReport("JavaActionSet.getActionSetName()", jas.getActionSetName(),
					"PlanInitTest");
			JavaAction[] ja = jas.getJavaActions();
			AssertObjectArrayNotEmpty(ja);

			// Checks only that the first element is not null. The comparisons below then read that
			// element's fields.
			if (ja[0] != null) {
				tr.markPassed("JavaActionSet.getJavaActions()");
			} else {
				tr.markFailed("JavaActionSet.getJavaActions()",
						" Possibly an error ");
			}

			testAndReport("JavaAction.getActionName()", ja[0].getActionName(),
					"PlanInitJAS");
			testAndReport("JavaAction.getActionDescription()", ja[0]
					.getActionDescription(), "Executing Java action on Plan init");
			testAndReport("JavaAction.getActionTechDescription()", ja[0]
					.getActionTechDescription(), "Plan Init Java Action Set");
			testAndReport("JavaAction.getMethodName()", ja[0].getMethodName(),
					"getPlanInitJAS");
			testAndReport("JavaAction.getClassName()", ja[0].getClassName(),
					"com.belnonex.iflowqa.testframe.javaActionSet");
			testAndReport("JavaAction.getFactoryClassName()", ja[0]
					.getFactoryClassName(), "com.belnonex.iflowqa.testframe.javaActionSet");
			testAndReport("JavaAction.getArgumentsUDANames()", ja[0]
					.getArgumentsUDANames(), "PlanInitJAS");
			testAndReport("JavaAction.getReturnValueUDAName()", ja[0]
					.getReturnValueUDAName(), "PlanInitJAS");
			if (!ja[0].getAbortSequenceOnError()) {
				tr.markPassed("JavaAction.getAbortSequenceOnError()");
			} else {
				tr.markFailed("JavaAction.getAbortSequenceOnError()",
						"Got a 'true' when expecting 'false'");
			}

			// Uses the same property test as createTemplate. If the bean is expected but the plan
			// has no commit set, the method ends through logAndRethrow with a new exception, which
			// the outer catch logs and rethrows a second time.
			if (tr.getRequiredProperty("ExampleJABeanDeployed")
					.equalsIgnoreCase("yes")) {
				JavaActionSet jaset = plan1.getCommitJavaActionSet();
				if (jaset != null) {
					JavaAction[] jaction = jaset.getJavaActions();
					AssertObjectArrayNotEmpty(jaction);
					testAndReport("JavaAction.getBeanName()", jaction[0]
							.getBeanName(), "com.belnonex.iflow.test.EjbProxyExample");
					testAndReport("JavaAction.getBeanMethodName()", jaction[0]
							.getBeanMethodName(), "hello");
					testAndReport(
							"JavaAction.getBeanMethodArgumentsUDANames()", jaction[0]
									.getBeanMethodArgumentsUDANames(), "EjbUDA");
				} else {
					logAndRethrow("Exception caught while retrieving Java Action",
							new Exception(
									"getCommitJavaActionSet() returned 'null' Java Action set"));
				}

			}
			// The nodes are read from resultPlan as returned by createProcessDef, not from the
			// reloaded plan1.
			Node[] nodes = resultPlan.getNodes();
			AssertObjectArrayNotEmpty(nodes);

			// A node is checked only when its type and its name both match a branch. Names with no
			// branch, such as ACTIVITY5, OR2, AND2, DELAY2 and EXIT, are passed over.
			for (int j = 0; j < nodes.length; j++) {
				Node theNode = nodes[j];
				String nodeName = theNode.getName();
				if ((theNode.getType() == Node.TYPE_ACTIVITY) && (nodeName.equals("ACTIVITY1"))) {

					testAndReport("ActivityNode.getEpilogueJavaActionSet()",
							theNode.getEpilogueJavaActionSet()
									.getActionSetName(), "ActivityEpilogueTest");
					testAndReport("ActivityNode.getPrologueJavaActionSet()",
							theNode.getPrologueJavaActionSet()
									.getActionSetName(), "ActivityPrologueTest");
					testAndReport("ActivityNode.getRoleJavaActionSet()",
							theNode.getRoleJavaActionSet()
									.getActionSetName(), "ActivityRoleTest");
				}
				if ((theNode.getType() == Node.TYPE_ACTIVITY) && (nodeName.equals("ACTIVITY2"))) {
					// This local td1 array shadows the td1 field. For each timer only the first
					// action is compared, which holds because createTemplate gave each timer
					// exactly one action.
					TimerDef[] td1 = theNode.getTimers();
					AssertObjectArrayNotEmpty(td1);

					for (int k = 0; k < td1.length; k++) {
						TimerAction[] ta1 = td1[k].getTimerActions();
						testAndReport("TimerAction.getEscalateActionGroupList()",
								ta1[0].getEscalateActionGroupList(), "groupListAtt");
						testAndReport("TimerAction.getEscalateActionNameList()",
								ta1[0].getEscalateActionNameList(), "nameListAtt");
					}
				}
				if ((theNode.getType() == Node.TYPE_ACTIVITY) && (nodeName.equals("ACTIVITY3"))) {
					TimerDef[] td1 = theNode.getTimers();
					AssertObjectArrayNotEmpty(td1);

					for (int k = 0; k < td1.length; k++) {
						TimerAction[] ta1 = td1[k].getTimerActions();
						testAndReport("TimerAction.getJavaActionSet()", ta1[0]
								.getJavaActionSet(), "timer");

					}
				}
				// ACTIVITY4 carries the classpath set as its role set, and only its first action's
				// classpath is compared.
				if ((theNode.getType() == Node.TYPE_ACTIVITY) && (nodeName.equals("ACTIVITY4"))) {
					JavaAction[] ja2 = theNode.getRoleJavaActionSet()
							.getJavaActions();
					AssertObjectArrayNotEmpty(ja2);
					testAndReport("JavaAction.getClassPath()", ja2[0].getClassPath(),
							"C:\\training");
				}
				if ((theNode.getType() == Node.TYPE_AND) && (nodeName.equals("AND1"))) {
					testAndReport("AndNode.getEpilogueJavaActionSet()",
							theNode.getEpilogueJavaActionSet()
									.getActionSetName(), "AndEpilogueTest");
				}
				if ((theNode.getType() == Node.TYPE_CONDITION) && (nodeName.equals("CONDITION1"))) {
					testAndReport("ConditionNode.getEpilogueJavaActionSet()",
							theNode.getEpilogueJavaActionSet()
									.getActionSetName(), "ConditionEpilogueTest");
					testAndReport("ConditionNode.getPrologueJavaActionSet()",
							theNode.getPrologueJavaActionSet()
									.getActionSetName(), "ConditionPrologueTest");
				}
				if ((theNode.getType() == Node.TYPE_DELAY) && (nodeName.equals("DELAY1"))) {
					testAndReport("DelayNode.getEpilogueJavaActionSet()",
							theNode.getEpilogueJavaActionSet()
									.getActionSetName(), "DelayEpilogueTest");
					testAndReport("DelayNode.getPrologueJavaActionSet()",
							theNode.getPrologueJavaActionSet()
									.getActionSetName(), "DelayPrologueTest");
				}
				if ((theNode.getType() == Node.TYPE_OR) && (nodeName.equals("OR1"))) {
					testAndReport("OrNode.getEpilogueJavaActionSet()",
							theNode.getEpilogueJavaActionSet()
									.getActionSetName(), "OrEpilogueTest");
				}

				if ((theNode.getType() == Node.TYPE_SUB_PROCESS) && (nodeName.equals("SUBPROCESS1"))) {
					testAndReport("SubProcessNode.getEpilogueJavaActionSet()",
							theNode.getEpilogueJavaActionSet()
									.getActionSetName(), "SubprocessEpilogueTest");
					testAndReport("SubProcessNode.getPrologueJavaActionSet()",
							theNode.getPrologueJavaActionSet()
									.getActionSetName(), "SubprocessPrologueTest");
				}
			}
		} catch (Exception e) {
			logAndRethrow("Exception caught while retrieving Java Action", e);
		}
	}

	/**
	 * iterateProcessList
	 * @param listType
	 * @return number of process instances in the list
	 * @throws Exception
	 */
	public int iterateProcessList(int listType) throws Exception {

		// count also appears in the failure message, showing how many items were read before the
		// error.
		int count = 0;
		try {
			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			// Every list in this class is restricted by a name filter; here it is the quoted test
			// name on the process instance name field.
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(listType);

			ProcessInstance pi;
			// Batches of at most 100 are fetched until the list returns null or an empty array.
			// With 230 matching instances the loop reads 100, 100 and 30, then stops at the next
			// null or empty batch with count at 230.
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					// The cast requires the list type to yield process instances; any other object
					// throws ClassCastException, which is rethrown together with the current
					// count.
					pi = (ProcessInstance) objects[i];
					count++;
				}
			}

			// The pass is recorded before the list is closed, so an error from closeList leaves a
			// pass entry followed by the rethrown exception.
			tr.markPassed("iterateProcessList (" + listType + ")");
			objectList.closeList();
		} catch (Exception e) {
			logAndRethrow("iterateProcessList (" + listType + ") on loop "
					+ count, e);
		}

		// Every caller in this class ignores the returned count.
		return count;
	}

	/**
	 * iterateWorkList
	 * @param listType
	 * @return number of work items in the list
	 * @throws Exception
	 */
	public int iterateWorkList(int listType) throws Exception {

		// Same batched walk as iterateProcessList, except that each element is cast to WorkItem.
		int count = 0;
		try {
			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(listType);

			WorkItem wi;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					wi = (WorkItem) objects[i];
					count++;
				}
			}

			tr.markPassed("iterateWorkList (" + listType + ")");
			objectList.closeList();
		} catch (Exception e) {
			logAndRethrow("iterateWorkList (" + listType + ") on loop " + count, e);
		}

		return count;
	}

	/**
	 * iteratePlanList
	 * @param listType
	 * @return number of plans in the list
	 * @throws Exception
	 */
	public int iteratePlanList(int listType) throws Exception {

		// Same batched walk again, with each element cast to Plan.
		int count = 0;
		try {
			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(listType);

			Plan pl;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					pl = (Plan) objects[i];
					count++;
				}
			}

			tr.markPassed("iterateWorkList (" + listType + ")");
			objectList.closeList();
		} catch (Exception e) {
			logAndRethrow("iterateWorkList (" + listType + ") on loop " + count, e);
		}

		return count;
	}

	/**
	 * Suspends every instance the list returns. A failed suspend records a failure naming the
	 * instance id and ends the method. The outer catch then logs a second message and rethrows the
	 * same exception.
	 */
	public void suspendMyActiveProcesses(TestRecorder tr) throws Exception {
		try {
			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(4);

			ProcessInstance pi;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					pi = (ProcessInstance) objects[i];
					debug(" Process Instance ID is ::: " + pi.getId()
							+ " Name is ::: " + pi.getName());
					try {
						pi.suspend();
					} catch (Exception ex) {
						tr
								.markFailed("ProcessInstance.suspend()",
										"Process with ID" + pi.getId()
												+ " not able to suspend ");
						logAndRethrow("ProcessInstance.suspend()", ex);
					}
				}
			}
			objectList.closeList();
			// Reached only when every suspend succeeded, which includes the case of an empty list.
			tr.markPassed("ProcessInstance.suspend() never threw an exception");
		} catch (Exception e) {
			logAndRethrow("Exception caught in Filter.MyActiveProcesses", e);
		}
	}

	/**
	 * The list steps that delegate here ignore their recorder argument; iterateProcessList records
	 * through the tr field.
	 */
	public void getMyInactiveProcesses(TestRecorder tr) throws Exception {
		iterateProcessList(5);
	}

	public void getAllInactiveProcesses(TestRecorder tr) throws Exception {
		iterateProcessList(2);
	}

	/**
	 * Resumes each listed instance that is in the suspended state and leaves the rest alone,
	 * undoing suspendMyActiveProcesses so the process can continue into the work item steps.
	 */
	public void getMyProcessesAndResumeThemIfSuspended(TestRecorder tr)
			throws Exception {
		try {
			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(3);

			ProcessInstance pi;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					pi = (ProcessInstance) objects[i];
					debug(" Process Instance ID is ::: " + pi.getId()
							+ " Name is ::: " + pi.getName());

					// 12 is the suspended state
					if (pi.getState() == ProcessInstance.STATE_SUSPENDED) {
						pi.resume();
						debug(" Process Instance ID is ::: " + pi.getId()
								+ " State changed to Activated from Suspended");
					}
				}
			}
			objectList.closeList();
			// Recorded even when no instance was suspended and resume was never called.
			tr.markPassed("ProcessInstance.resume()");
		} catch (Exception e) {
			logAndRethrow("Exception caught in Filter.MyProcesses", e);
		}
	}

	public void getAllProcesses(TestRecorder tr) throws Exception {
		iterateProcessList(0);
	}

	public void getAllActiveProcesses(TestRecorder tr) throws Exception {
		iterateProcessList(1);
	}

	public void getAllArchivedProcesses(TestRecorder tr) throws Exception {
		iterateProcessList(16);
	}

	/**
	 * Waits first, because the work items are created by the server after the process has started.
	 */
	public void getAllWorkItems() throws Exception {
		waitForWorkListEvents();

		iterateWorkList(6);
	}

	/**
	 * Opens a separate admin session with the inherited server, username and password. Login
	 * happens before the try, so a login failure propagates without a logOut call; any later
	 * failure still logs the admin session out in finally.
	 */
	public void reassignWorkItems() throws Exception {
		WFAdminSession admin = WFObjectFactory.getWFAdminSession();
		admin.initForApplication(null, tr.getProps());
		admin.logIn(server, username, password);

		try {
			waitForWorkListEvents();

			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			// The user session lists the work items, and the admin session performs each
			// reassignment.
			objectList.openBatchedList(11);

			WorkItem wi;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					wi = (WorkItem) objects[i];
					// Only ACTIVITY1 items are moved, from their current assignee to the twfserver
					// user, with the final argument false. Any reassign failure ends the step.
					if (wi.getName().equals("ACTIVITY1")) {
						try {
							admin.reassign(wi.getAssignee(), "twfserver",
									wi.getProcessInstanceId(), wi.getId(), false);
						} catch (Exception ex) {
							logAndRethrow(
									"WFAdminSession.reassign() Exception while reassigning workitem id "
											+ wi.getId() + "to user twfserver", ex);
						}

					}
				}
			}
			objectList.closeList();
			tr.markPassed("WFAdminSession.reassign()");
			// Gives the server time to apply the reassignment before the next step lists the items
			// again.
			unsafeSleep(1000);
		} catch (Exception e) {
			logAndRethrow("Exception caught in reassignWorkItems", e);
		} finally {
			admin.logOut();
		}
	}

	/**
	 * Reverses reassignWorkItems: ACTIVITY1 items now assigned to twfserver go back to the
	 * initiator of their process instance, so the user session can accept them in the next step.
	 */
	public void reassignWorkItemsToOriginalUser(TestRecorder tr)
			throws Exception {

		WFAdminSession admin = WFObjectFactory.getWFAdminSession();
		admin.initForApplication(null, tr.getProps());
		admin.logIn(server, username, password);

		try {
			waitForWorkListEvents();

			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(6);

			WorkItem wi;
			ProcessInstance pi;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					wi = (WorkItem) objects[i];
					// The process instance is loaded for every work item, matched or not, because
					// the initiator is needed as the reassign target.
					pi = WFObjectFactory.getProcessInstance(wi
							.getProcessInstanceId(), wfUserSession);
					debug(" WorkItem ID is ::: " + wi.getId() + " Name is ::: "
							+ wi.getName());
					if (wi.getName().equals("ACTIVITY1")
							&& wi.getAssignee().equals("twfserver")) {
						admin.reassign("twfserver", pi.getInitiator(), wi
								.getProcessInstanceId(), wi.getId(), false);
						debug("WorkItem ID ::: " + wi.getId()
								+ " reassigned to original user ");
					}
				}
			}
			objectList.closeList();
			tr.markPassed("WFAdminSession.reassign()");
			unsafeSleep(1000);
		} catch (Exception e) {
			logAndRethrow("Exception caught in reassignWorkItemsToOriginalUser", e);
		} finally {
			admin.logOut();
		}
	}

	/**
	 * Accepts every work item in the list. The first failing accept ends the step; the outer catch
	 * records a failure with the exception text and rethrows.
	 */
	public void acceptMyWorkItems(TestRecorder tr) throws Exception {
		try {
			waitForWorkListEvents();

			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(11);

			WorkItem wi;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					wi = (WorkItem) objects[i];
					try {
						wi.accept();
					} catch (Exception ex) {
						logAndRethrow("Exception while accepting workitem id "
								+ wi.getId(), ex);
					}
					debug(" WorkItem ID is ::: " + wi.getId()
							+ " has been accepted ");
				}
			}
			objectList.closeList();
			tr.markPassed("acceptMyWorkItems");
			unsafeSleep(1000);
		} catch (Exception e) {
			tr.markFailed("acceptMyWorkItems - exception", e.toString());
			logAndRethrow("Exception caught in acceptMyWorkItems", e);
		}
	}

	/**
	 * Makes the choice that advances each known activity. CHECK on ACTIVITY1 follows its arrow to
	 * CONDITION1, and DONE on ACTIVITY2 or ACTIVITY3 follows their arrows into AND1. Other work
	 * items are counted but left alone, and each choice is followed by a one-second pause.
	 */
	public void getMyAcceptedWorkItems(TestRecorder tr) throws Exception {
		int count = 0;
		try {
			waitForWorkListEvents();

			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(10);

			WorkItem wi;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					wi = (WorkItem) objects[i];
					count++;
					if (wi.getName().equals("ACTIVITY1")) {
						try {
							wi.makeChoice("CHECK");
							unsafeSleep(1000);
						} catch (Exception ex) {
							logAndRethrow(
									"Exception while making choice on workitem id "
											+ wi.getId(), ex);
						}

					} else if (wi.getName().equals("ACTIVITY2")
							|| wi.getName().equals("ACTIVITY3")) {
						try {
							wi.makeChoice("DONE");
							unsafeSleep(1000);
						} catch (Exception ex) {
							logAndRethrow(
									"Exception while making choice on workitem id "
											+ wi.getId(), ex);
						}
					}
				}
			}
			objectList.closeList();
			// The pass entry carries the number of work items read, including the ones that were
			// left alone.
			tr
					.markPassed("Filter.MyAcceptedWorkItems - Number of WorkItems retrieved = "
							+ count);
		} catch (Exception e) {
			logAndRethrow("Exception caught in getMyAcceptedWorkItems", e);
		}
	}

	public void getAllInactiveWorkItems(TestRecorder tr) throws Exception {
		waitForWorkListEvents();

		iterateWorkList(14);
	}

	/**
	 * Accepts and then completes the same activities as getMyActiveWorkItems1, with a half-second
	 * pause before each DONE choice and a longer pause after the list is closed. Unlike
	 * getMyActiveWorkItems1, it records a failure entry before rethrowing.
	 */
	public void completeMyActiveWorkItems(TestRecorder tr) throws Exception {
		int count = 0;
		try {
			waitForWorkListEvents();

			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(11);

			WorkItem wi;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					wi = (WorkItem) objects[i];
					count++;
					debug(" WorkItem ID is ::: " + wi.getId() + " Name is ::: "
							+ wi.getName() + " Assignee is ::: " + wi.getAssignee());
					if (wi.getName().equals("ACTIVITY1")) {
						try {
							wi.accept();
						} catch (Exception ex) {
							logAndRethrow("Exception while accepting workitem id "
									+ wi.getId(), ex);
						}
						try {
							wi.makeChoice("CHECK");
						} catch (Exception ex) {
							logAndRethrow(
									"Exception while making choice on workitem id "
											+ wi.getId(), ex);
						}

					} else if (wi.getName().equals("ACTIVITY2")
							|| wi.getName().equals("ACTIVITY3")) {
						try {
							wi.accept();
						} catch (Exception ex) {
							logAndRethrow("Exception while accepting workitem id "
									+ wi.getId(), ex);
						}
						try {
							unsafeSleep(500);
							wi.makeChoice("DONE");
						} catch (Exception ex) {
							logAndRethrow(
									"Exception while making choice on workitem id "
											+ wi.getId(), ex);
						}
					}
				}
			}
			objectList.closeList();
			unsafeSleep(1500);
			tr
					.markPassed("completeMyActiveWorkItems - Number of WorkItems retrieved = "
							+ count);
		} catch (Exception e) {
			tr.markFailed("completeMyActiveWorkItems - exception", e.toString());
			logAndRethrow("Exception caught in getMyActiveWorkItems", e);
		}
	}

	public void getMyCompletedWorkItems(TestRecorder tr) throws Exception {
		waitForWorkListEvents();

		iterateWorkList(13);

	}

	/**
	 * Each ACTIVITY1 item is accepted and sent down CHECK, and each ACTIVITY2 or ACTIVITY3 item is
	 * accepted and sent down DONE. Any accept or choice failure ends the step, and the count
	 * appears only in the debug output.
	 */
	public void getMyActiveWorkItems1(TestRecorder tr) throws Exception {
		int count = 0;
		try {
			waitForWorkListEvents();

			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(11);

			WorkItem wi;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					wi = (WorkItem) objects[i];
					count++;
					debug(" WorkItem ID is ::: " + wi.getId() + " Name is ::: "
							+ wi.getName() + " Assignee is ::: " + wi.getAssignee());

					if (wi.getName().equals("ACTIVITY1")) {
						try {
							wi.accept();
						} catch (Exception ex) {
							logAndRethrow("Exception while accepting workitem id "
									+ wi.getId(), ex);
						}
						try {
							wi.makeChoice("CHECK");
						} catch (Exception ex) {
							logAndRethrow(
									"Exception while making choice on workitem id "
											+ wi.getId(), ex);
						}

					} else if (wi.getName().equals("ACTIVITY2")
							|| wi.getName().equals("ACTIVITY3")) {
						try {
							wi.accept();
						} catch (Exception ex) {
							logAndRethrow("Exception while accepting workitem id "
									+ wi.getId(), ex);
						}
						try {
							wi.makeChoice("DONE");
						} catch (Exception ex) {
							logAndRethrow(
									"Exception while making choice on workitem id "
											+ wi.getId(), ex);
						}
					}
				}
			}
			objectList.closeList();
			tr.markPassed("Filter.MyActiveWorkItems");
			debug("Total Number of WorkItems retrieved using MyActiveWorkItems Filter is/are "
					+ count);
		} catch (Exception e) {
			logAndRethrow("Exception caught in getMyActiveWorkItems1", e);
		}
	}

	public void getMyDeclinedWorkItems(TestRecorder tr) throws Exception {
		waitForWorkListEvents();

		iterateWorkList(12);
	}

	/**
	 * The four plan steps differ only in the list type they pass to iteratePlanList.
	 */
	public void getMyPlans(TestRecorder tr) throws Exception {
		iteratePlanList(9);
	}

	public void getMyInactivePlans(TestRecorder tr) throws Exception {
		iteratePlanList(17);
	}

	public void getAllPlans(TestRecorder tr) throws Exception {
		iteratePlanList(8);
	}

	public void getAllArchivedPlans(TestRecorder tr) throws Exception {
		iteratePlanList(15);
	}

	/**
	 * Exercises the three createPlanVersion overloads through an admin session, checking the
	 * version history between the first call and the other two. The admin session is logged out in
	 * finally.
	 */
	public void getPlanVersionInfo(TestRecorder tr) throws Exception {
		WFAdminSession admin = WFObjectFactory.getWFAdminSession();
		admin.initForApplication(null, tr.getProps());
		admin.logIn(server, username, password);

		try {
			try {
				// Creates a version of the plan named APITEST from resultPlan, so createTemplate
				// must have run first.
				admin.createPlanVersion(APITEST, "TestingPlanVersion API's",
						resultPlan);
				tr
						.markPassed("WFAdminSession.createPlanVersion(planName, versionComment, Plan)");

			} catch (Exception e) {
				tr.markFailed(
						"WFAdminSession.createPlanVersion(planName, versionComment, Plan)",
						" Failed while creating Plan version ");
				logAndRethrow(
						"WFAdminSession.createPlanVersion(planName, versionComment, Plan)",
						e);
			}

			PlanVersionHistoryElement[] planVersionHistory = null;
			try {
				// The history is read through the user session, not the admin one. logAndRethrow
				// always throws, so the loop below runs only after this call has returned.
				planVersionHistory = wfUserSession
						.getPlanVersionHistory(APITEST);
				tr.markPassed("WFAdminSession.getPlanVersionHistory()");
			} catch (Exception e) {
				logAndRethrow("WFAdminSession.getPlanVersionHistory()", e);
			}

			for (int i = 0; i < planVersionHistory.length; i++) {
				// Element 0 is skipped. Every later element must show a major version above zero,
				// minor version 0, the username property as owner, no parent version, a positive
				// plan id, state 0 and the comment passed above.
				if (i != 0) {
					try {
						planVersionHistory[i].getCreationTime();
						tr.markPassed("PlanVersionHistoryElement.getCreationTime()");
					} catch (Exception e) {
						logAndRethrow(
								"PlanVersionHistoryElement.getCreationTime()", e);
					}

					int majorVersion = planVersionHistory[i].getMajorVersion();

					if (majorVersion > 0) {
						tr.markPassed("PlanVersionHistoryElement.getMajorVersion()");
					} else {
						tr.markFailed("PlanVersionHistoryElement.getMajorVersion()",
								" Possibly an error");
					}

					testAndReport("PlanVersionHistoryElement.getMinorVersion()",
							planVersionHistory[i].getMinorVersion(), 0);
					testAndReport("PlanVersionHistoryElement.getOwner()",
							planVersionHistory[i].getOwner(), tr
									.getRequiredProperty("username"));

					String parentVersion = planVersionHistory[i]
							.getParentVersion();

					// A null, empty or whitespace-only parent version all count as having no
					// parent.
					if (parentVersion != null && !parentVersion.trim().equalsIgnoreCase("")) {
						tr.markFailed("PlanVersionHistoryElement.getParentVersion()",
								"Excpected 'null' but got a " + parentVersion + " value ");
					} else {
						tr.markPassed("PlanVersionHistoryElement.getParentVersion() Excpected 'null' ");
					}

					long planId = planVersionHistory[i].getPlanId();

					if (planId > 0L) {
						tr.markPassed("PlanVersionHistoryElement.getPlanId()");
					} else {
						tr.markFailed("PlanVersionHistoryElement.getPlanId()",
								"Expected a value grater than zero, but got '"
										+ planId + "' instead.");
					}
					testAndReport("PlanVersionHistoryElement.getState()",
							planVersionHistory[i].getState(), 0);
					testAndReport("PlanVersionHistoryElement.getVersionComment()",
							planVersionHistory[i].getVersionComment(),
							"TestingPlanVersion API's");
				}

			}

			try {
				// Second overload: versions the stored plan by name and comment only.
				admin.createPlanVersion(APITEST, "TestingPlanVersion API's");
				tr
						.markPassed("WFAdminSession.createPlanVersion(planName, versionComment)");

			} catch (Exception e) {
				tr
						.markFailed(
								"WFAdminSession.createPlanVersion(planName, versionComment)",
								" Failed while creating Plan version ");
				logAndRethrow(
						"WFAdminSession.createPlanVersion(planName, versionComment)",
						e);
			}

			try {
				// Third overload: versions from the version string 1.0.
				admin.createPlanVersion(APITEST, "TestingPlanVersion API's", "1.0");
				tr
						.markPassed("WFAdminSession.createPlanVersion(planName, versionComment, versionFrom)");

			} catch (Exception e) {
				tr
						.markFailed(
								"WFAdminSession.createPlanVersion(planName, versionComment, versionFrom)",
								" Failed while creating Plan version ");
				logAndRethrow(
						"WFAdminSession.createPlanVersion(planName, versionComment, versionFrom)",
						e);
			}

		} catch (Exception e) {
			logAndRethrow("Exception caught in getPlanVersionInfo", e);
		} finally {
			// Runs on every exit after the admin login, including the rethrow paths above.
			admin.logOut();
		}

	}

	/**
	 * Reads each data item that an action or the timer writes, on every process instance with the
	 * test name. A data item still holding its initial TEST value fails its check, because every
	 * expected string differs from TEST; nameListAtt and groupListAtt are expected to keep the
	 * values createTemplate gave them.
	 */
	public void checkJavaActionExecution() throws Exception {
		try {
			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(0);

			ProcessInstance pi;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					pi = (ProcessInstance) objects[i];
					testAndReport("UDA.PlanInitJAS", pi.getDataItem("PlanInitJAS")
							.getValue(), "ProcessInitialized");
					// Uses the same bean property test as createTemplate, because without the bean
					// the commit set was never added.
					if (tr.getRequiredProperty("ExampleJABeanDeployed")
							.equalsIgnoreCase("yes")) {
						testAndReport("UDA.PlanCommitJAS", pi
								.getDataItem("PlanCommitJAS").getValue(),
								"Hello, TEST!");
					}
					testAndReport("UDA.ActPrologueJAS", pi
							.getDataItem("ActPrologueJAS").getValue(),
							"ActivityInitialized");
					testAndReport("UDA.ActEpilogueJAS", pi
							.getDataItem("ActEpilogueJAS").getValue(),
							"ActivityCompleted");
					testAndReport("UDA.ActRoleJAS", pi.getDataItem("ActRoleJAS")
							.getValue(), "RoleChanged");
					testAndReport("UDA.ConditionPrologueJAS", pi.getDataItem(
							"ConditionPrologueJAS").getValue(),
							"ConditionNodeInitalized");
					testAndReport("UDA.ConditionEpilogueJAS", pi.getDataItem(
							"ConditionEpilogueJAS").getValue(),
							"ConditionNodeEvaluated");
					testAndReport("UDA.OrEpilogueJAS", pi.getDataItem(
							"OrEpilogueJAS").getValue(), "OrNodeEvaluated");
					testAndReport("UDA.AndEpilogueJAS", pi.getDataItem(
							"AndEpilogueJAS").getValue(), "AndNodeEvaluated");
					testAndReport("UDA.DelayPrologueJAS", pi.getDataItem(
							"DelayPrologueJAS").getValue(), "DelayNodeInitialized");
					testAndReport("UDA.DelayEpilogueJAS", pi.getDataItem(
							"DelayEpilogueJAS").getValue(), "DelayNodeEvaluated");
					testAndReport("UDA.nameListAtt", pi.getDataItem("nameListAtt")
							.getValue(), "iflow");
					testAndReport("UDA.groupListAtt", pi.getDataItem("groupListAtt")
							.getValue(), "TWFAdminRole");
					testAndReport("UDA.TimerJAS", pi.getDataItem("TimerJAS")
							.getValue(), "TimerExecuted");
					testAndReport("UDA.SubprocessPrologueJAS", pi.getDataItem(
							"SubprocessPrologueJAS").getValue(),
							"SubprocessNodeInitalized");
					testAndReport("UDA.SubprocessEpilogueJAS", pi.getDataItem(
							"SubprocessEpilogueJAS").getValue(),
							"SubprocessNodeCompleted");

				}
			}
			objectList.closeList();
		} catch (Exception e) {
			logAndRethrow("Exception caught in checkJavaActionExecution", e);
		}
	}

	/**
	 * Replaces any earlier session reference in wfUserSession. The username property is read only
	 * for the failure message, where the password is masked.
	 */
	public void logIn() throws Exception {
		tr
				.log("This test redefines logIn and we should figure if there is a way to eliminate this duplicate code");
		String username = tr.getRequiredProperty("username");
		String password = tr.getRequiredProperty("password");

		try {
			// getSession logs in with the inherited username field; only the password comes from
			// the property read above.
			wfUserSession = getSession(tr.getProps(), password);
		} catch (Exception e) {
			logAndRethrow("Exception caught in logIn(user=" + username
					+ ", password=****)", e);
		}
	}

	/**
	 * Test error message
	 */
	public void testErrorMessage() {

		// A successful login with the wrong password is recorded as a failure quoting errMsg,
		// which keeps its initial text. When login throws, the step passes only if the exception
		// text contains one of the two expected phrases. Every exception is absorbed here, so this
		// step never ends runTests.
		String error = "Unable to authenticate user";
		String error2 = "Unable to complete the login request";
		String errMsg = "no error message";
		try {
			// The returned username is discarded.
			tr.getRequiredProperty("username");
			String password = "api_bogus_password_xx";

			getSession(tr.getProps(), password);
			tr
					.markFailed("Login error message", "Expected '" + error
							+ " or " + error2 + "' but got '" + errMsg
							+ "' instead.");
		} catch (Exception e) {
			if (e.toString().indexOf(error) < 0
					&& e.toString().indexOf(error2) < 0) {
				tr.markFailed("ErrorMessage.properties file exists inside i-Flow model",
						"Expected '" + error + " or " + error2 + "' but got '"
								+ e.toString() + "' instead.");
			} else {
				tr.markPassed("ErrorMessage.properties file exists inside i-Flow model");
			}
		}
	}

	/**
	 * getSession
	 * @param props
	 * @param pw
	 * @return the logged in session
	 * @throws ModelInternalException
	 * @throws WFInternalException
	 * @throws WFServerException
	 */
	private WFSession getSession(Properties props, String pw)
			throws ModelInternalException, WFInternalException,
			WFServerException {
		// Each call creates a fresh session from the factory, initialises it with the given
		// properties and logs in with the inherited server and username fields and the given
		// password. Login errors propagate to the caller.
		WFSession wfs = WFObjectFactory.getWFSession();
		wfs.initForApplication(null, props);
		wfs.logIn(server, username, pw);

		return wfs;
	}

	public void logOut() throws Exception {
		tr
				.log("This test redefines logOut and we should figure if there is a way to eliminate this duplicate code");
		try {
			// The null check makes a second logOut do nothing, and clearing the field leaves no
			// session reference for any later step.
			if (wfUserSession != null) {
				wfUserSession.logOut();
				wfUserSession = null;
			}
		} catch (Exception e) {
			logAndRethrow("Exception caught while trying to logOut", e);
		}
	}

	/**
	 * Deletes what earlier runs left behind, first every process instance with the test name, then
	 * every plan with that name. The deletions go through an admin session that is logged out in
	 * finally. The lists are read through wfUserSession, so logIn must have run first.
	 */
	public void cleanup() throws Exception {
		WFAdminSession admin = WFObjectFactory.getWFAdminSession();
		admin.initForApplication(null, tr.getProps());
		admin.logIn(server, username, password);

		try {
			WFObjectList objectList = WFObjectFactory
					.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(0);

			ProcessInstance pi;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					pi = (ProcessInstance) objects[i];
					// Instances are deleted while the list is still being read in batches.
					admin.deleteProcessInstance(pi.getId());
				}
			}

			objectList.closeList();
			// A fresh list object is opened for the plan query, this time filtered on the plan
			// name field instead of the process instance name.
			objectList = WFObjectFactory.getWFObjectList(wfUserSession);
			objectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "=", IFLOW_API_TEST);
			objectList.openBatchedList(8);

			Plan pl;
			for (Object[] objects = objectList.getNextBatch(100); objects != null
					&& objects.length > 0; objects = objectList.getNextBatch(100)) {
				for (int i = 0; i < objects.length; i++) {
					pl = (Plan) objects[i];
					admin.deletePlan(pl.getId());
				}
			}
			objectList.closeList();
			tr
					.markPassed("Clean up processes and templates from previous test run");
		} catch (Exception e) {
			logAndRethrow("Exception caught in cleanup", e);

		} finally {
			admin.logOut();
		}
	}

	/**
	 * Always throws the exception it is given, so each call ends the calling method. When steps
	 * are nested, each level's catch logs its own message as the same exception travels up.
	 */
	public void logAndRethrow(String message, Exception e) throws Exception {
		tr.log(message);
		throw e;
	}

	/**
	 * Gives the server time to deliver work list events.
	 * @throws Exception
	 */
	private void waitForWorkListEvents() throws Exception {
		// A fixed one-second pause; nothing here checks that the events have arrived.
		unsafeSleep(1000);
	}

	public static void main(String[] args) {
		// Hands this class's name to TestDriver as its only argument, then exits with status 0
		// whatever the run recorded.
		String[] newArgs = new String[1];
		newArgs[0] = "com.belnonex.iflowqa.testframe.BPMTest";
		TestDriver.main(newArgs);
		System.exit(0);
	}

}
