/*
 * Runs an end-to-end check of the workflow client API against a live server and records each call
 * as passed or failed on the TestRecorder. runTests calls the steps in a fixed order: it checks
 * the error text of a bogus login, logs in, removes leftovers, builds a sub-plan and a main plan
 * with Java action sets on most node kinds, starts one instance, and then moves its work items
 * through reassign, accept and choice until the instance closes. The steps share state through
 * fields: resultPlan holds the last created plan and piId the started instance, so later steps
 * only work if earlier ones have run. List steps open a WFObjectList with a filter code, read one
 * batch, close it and pass the batch to small helpers that mark the result. Hard failures go
 * through logAndRethrow, which always throws, so the first such error ends the run.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.test.framework.Synchronizer;

import java.awt.Point;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * API test suite for plans, process instances, work items and Java action sets.
 **/

public class APITest extends BPMTestBase {

    /**
     * Condition spec of CONDITION1. createTemplate takes it from the node and fills in the branch
     * rules there, and no other method in this class reads it.
     */
    ConditionSpec condSpec = null;
    /**
     * Timer definitions built in createTemplate: td goes on ACTIVITY2 with an escalate action and
     * td1 on ACTIVITY3 with a Java action. getJavaActions reads the timers back through the nodes,
     * and it declares a local td1 that shadows the field of that name.
     */
    TimerDef td = null;
    TimerDef td1 = null;
    /**
     * Holds the result of the last createProcessDef call. createSubTemplate sets it to the
     * sub-plan and createTemplate then replaces it with the main plan. getJavaActions,
     * createOneInstance and getPlanVersionInfo all rely on it holding the main plan, so they must
     * run after createTemplate.
     */
    Plan resultPlan = null;

    /** constant for plan name **/
    final static String APITEST = "IFLOW_API_TEST";
    /**
     * Transport name, read in runTests from the TWFTransportType property with RMI as the default.
     * When it equals LE_TRANSPORT_TYPE, ignoring case, runTests skips the suspend, archived-plan
     * and plan-version steps.
     */
    String transPortType = null;
    String LE_TRANSPORT_TYPE = "LE";

    /**
     * Id of the instance started by createOneInstance. waitForProcessCompletion fetches the
     * instance again by this id, so it must be set before checkJavaActionExecution runs.
     */
    long piId;

    /**
     * The step order is a dependency chain. The sub-plan must be stored before the main plan names
     * it, the main plan before the instance, and each work-item step expects the item in the state
     * the previous step left it in. Moving a step changes what the next one finds.
     */
    public void runTests(TestRecorder ntr) throws Exception {
        init(ntr); // Store the tr passed by the Test harness
        // Reads through the recorder field rather than the ntr parameter, so it must come after
        // init.
        transPortType = tr.getProperty("TWFTransportType", "RMI");
        tr.log("Using Transport Type = "+ transPortType);
        try {
            // The failed-login check runs first, before login(). It leaves wfSession pointing at
            // the session it created for the bogus credentials until login() runs on the next
            // line.
            testErrorMessage();
            login();
            // Leftover instances and plans named IFLOW_API_TEST and IFLOW_API_TEST_SUBPLAN are
            // deleted before anything is created, so later name-filtered lists are not filled with
            // objects from earlier runs.
            cleanup();
            assertUserInGroup(wfSession.getUserName(),"TWFAdminRole");
            // The sub-plan must exist first, because the SUBPROCESS1 node of the main plan refers
            // to it by name.
            createSubTemplate();
            createTemplate(tr);
            // Reads back the plan that createTemplate stored and commits an edit on it, all before
            // any instance of it exists.
            getJavaActions();
            // Starts the single instance whose work items the later steps move forward.
            createOneInstance();
            getFirstList(tr);
            // On LE nothing is suspended here, so the resume step that follows has none of this
            // run's instances to resume.
            if (!LE_TRANSPORT_TYPE.equalsIgnoreCase(transPortType)) {
                suspendMyActiveProcesses(tr);
            }
            getMyInactiveProcesses(tr);
            getAllInactiveProcesses(tr);
            // Must follow the suspend step, so that suspended instances are running again before
            // the work-item steps look for items.
            getMyProcessesAndResumeThemIfSuspended(tr);
            getAllProcesses(tr);
            getAllActiveProcesses(tr);
            getAllArchivedProcesses(tr);
            getAllWorkItems(tr);
            reassignWorkItems(tr); // reassign to twfserver
            // Hands the ACTIVITY1 item back to the instance initiator. acceptMyWorkItems then
            // looks for it under the session user.
            reassignWorkItemsToOriginalUser(tr);
            // Accepting comes before the CHECK choice in getMyAcceptedWorkItems, which looks the
            // item up with a different code after the accept.
            acceptMyWorkItems(tr);
            getMyAcceptedWorkItems(tr);
            getAllInactiveWorkItems(tr);
            getMyActiveWorkItems1(tr); //completing ACTIVITY3 "DONE".
            // Reads the completed list between the two completions. This list has no name filter.
            getMyCompletedWorkItems(tr);
            completeMyActiveWorkItems(tr); // completing ACTIVITY2 "DONE".
            getMyDeclinedWorkItems(tr);
            getMyPlans(tr);
            getMyInactivePlans(tr);
            getAllPlans(tr);
            // The archived-plan list and the plan-version checks below are both skipped on LE.
            if (!LE_TRANSPORT_TYPE.equalsIgnoreCase(transPortType)) {
                getAllArchivedPlans(tr);
            }
            if (!LE_TRANSPORT_TYPE.equalsIgnoreCase(transPortType)) {
                getPlanVersionInfo(tr);
            }
            // Waits for the instance to close and then checks the values the Java actions wrote
            // into its data items. It comes after the ACTIVITY2 and ACTIVITY3 choices above, which
            // let the instance move on through AND1 towards EXIT.
            checkJavaActionExecution(tr);
            logOut();
        }
        catch (Exception e) {
            // The failing step has usually wrapped its error already, so this wraps it again with
            // the abort message. logAndRethrow always throws, so nothing is marked here.
            logAndRethrow("Exception caught in APITest.runTests, test aborted", e);
        }
    }

    /**
     * Method to create Plan for SubProcess
     * 
     * @return boolean
     **/
    public boolean createSubTemplate() throws Exception {
        // Builds a two-node plan, Start to EXIT over a DONE arrow, named IFLOW_API_TEST_SUBPLAN,
        // and stores it in resultPlan. It returns true whenever it returns at all; any failure is
        // rethrown wrapped instead.
        try {
            String planName = APITEST + "_SUBPLAN";
            // create the plan object:
            Plan plan = WFObjectFactory.getPlan();
            plan.setWFSession(wfSession);
            plan.startEdit();
            // These two data items have the same names as the main plan's items that SUBPROCESS1
            // maps in and out. That gives the data mapping in createTemplate a target on each
            // side.
            plan.addDataItemRef("SubprocessPrologueJAS", "STRING", "TEST");
            plan.addDataItemRef("SubprocessEpilogueJAS", "STRING", "TEST");

            plan.setName(planName);
            plan.setTitle(planName + " title");
            plan.setDesc(planName + " description");
            // The main plan uses the same identifier and reads it back right after setting it.
            plan.setPlanIdentifier("System");
            // create the nodes and assign them positions:
            Node startNode = plan.addNode("Start", 0);
            // place the start node:

            int startX = 50;
            int startY = 100;
            // Start sits at (50,100) and EXIT 100 to the right of it, at (150,100).
            startNode.setPosition(new Point(startX, startY));
            Node exitNode = plan.addNode("EXIT", 1);
            exitNode.setPosition(new Point(startX + 100, startY));
            // DONE is the only arrow, so it is the only path through the sub-plan.
            startNode.addArrow("DONE", exitNode);

            // Stores the sub-plan on the server. The returned plan stays in resultPlan only until
            // createTemplate overwrites it.
            resultPlan = plan.createProcessDef();

            debug("Sub template with id " + resultPlan.getId() + " created");
        }
        catch (Exception e) {
            logAndRethrow("Failed in createSubTemplate", e);
        }
        return true;
    }

    /**
     * Method to create Plan for Template creation.
     * 
     * @return boolean
     **/
    public boolean createTemplate(TestRecorder tr) throws Exception {
        // Builds the main plan and stores it in resultPlan. The graph runs Start, ACTIVITY1,
        // CONDITION1, then two OR branches of two activities each, joined by AND1 and AND2. These
        // lead through DELAY1 and SUBPROCESS1, or through DELAY2, to EXIT. Java action sets are
        // attached to the plan and to activity, condition, OR, AND, delay and subprocess nodes.
        // The plan-init set wraps every call so that a failure is marked and the build goes on;
        // most later sets wrap only their attach call, so a throw in another setter aborts the
        // whole build.
        try {
            String planName = APITEST;
            // One set and one action array for each hook. The numbers follow the order the hooks
            // are built below; no pair numbered 14 is declared.
            JavaActionSet actionSet = null;
            JavaAction[] actions = null;
            JavaActionSet actionSet1 = null;
            JavaAction[] actions1 = null;
            JavaActionSet actionSet2 = null;
            JavaAction[] actions2 = null;
            JavaActionSet actionSet3 = null;
            JavaAction[] actions3 = null;
            JavaActionSet actionSet4 = null;
            JavaAction[] actions4 = null;
            JavaActionSet actionSet5 = null;
            JavaAction[] actions5 = null;
            JavaActionSet actionSet6 = null;
            JavaAction[] actions6 = null;
            JavaActionSet actionSet7 = null;
            JavaAction[] actions7 = null;
            JavaActionSet actionSet8 = null;
            JavaAction[] actions8 = null;
            JavaActionSet actionSet9 = null;
            JavaAction[] actions9 = null;
            JavaActionSet actionSet10 = null;
            JavaAction[] actions10 = null;
            JavaActionSet actionSet11 = null;
            JavaAction[] actions11 = null;
            JavaActionSet actionSet12 = null;
            JavaAction[] actions12 = null;
            JavaActionSet actionSet13 = null;
            JavaAction[] actions13 = null;
            JavaActionSet actionSet15 = null;
            JavaAction[] actions15 = null;

            // create the plan object:
            Plan plan = WFObjectFactory.getPlan();
            // The session is attached before editing starts and before the plan is stored with
            // createProcessDef.
            plan.setWFSession(wfSession);

            plan.startEdit();

            // Each Java action below takes one of these STRING data items as its argument and
            // writes its return value back into the same item; all of them start as TEST.
            // checkJavaActionExecution later expects each item to hold its action's result. For
            // example, PlanInitJAS must end as ProcessInitialized.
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
            // No action writes these two items. The escalate timer action on ACTIVITY2 names them,
            // and the final check expects them still to hold iflow and TWFAdminRole.
            plan.addDataItemRef("nameListAtt", "STRING", "iflow");
            plan.addDataItemRef("groupListAtt", "STRING", "TWFAdminRole");
            // EjbUDA is the argument of the bean call in the plan-commit set. With its value TEST,
            // the final check expects PlanCommitJAS to read Hello, TEST!.
            plan.addDataItemRef("EjbUDA", "STRING", "TEST");

            // set plan attributes:

            plan.setName(planName);
			// Each plan attribute is read straight back and compared through testAndReport, before
			// any node exists.
			testAndReport("Plan Name",plan.getName(),planName);
            plan.setTitle(planName + " title");
			testAndReport("Plan Title",plan.getTitle(),planName + " title");
            plan.setDesc(planName + " description");
			testAndReport("Plan Desc",plan.getDesc(),planName + " description");
			plan.setPlanIdentifier("System");
			testAndReport("Plan Desc",plan.getPlanIdentifier(),"System");

            // create the nodes and assign them positions:
            Node startNode = plan.addNode("Start", 0);
            // place the start node:

            int startX = 50;
            int startY = 100;
            // All node positions below are offsets from this point (50,100). For example,
            // ACTIVITY1 sits at (250,100) and EXIT at (525,770).
            startNode.setPosition(new Point(startX, startY));

            // start adding all the nodes to the top_level process
            Node firstActNode = plan.addNode("ACTIVITY1", 2);
            // do some fundamental setup
            firstActNode.setPosition(new Point(startX + 200, startY));
            // Every activity gets the role TWFAdminRole, the group that runTests asserts the
            // session user belongs to.
            firstActNode.setRole("TWFAdminRole");
            firstActNode.setDesc("ACTIVITY1DESC");

            // link it to the start node
            startNode.addArrow("START", firstActNode);

            // add a Conditional
            Node conditionNode = plan.addNode("CONDITION1", 5);
            // Placed 15 above the row, at (400,85).
            conditionNode.setPosition(new Point(startX + 350, startY - 15));

            // link ACTIVITY1 to the condition node
            firstActNode.addArrow("CHECK", conditionNode);

            Node orNode1 = plan.addNode("OR1", 6);
            orNode1.setPosition(new Point(startX + 150, startY + 150));

            // The arrow names OR1 and OR2 are the branch names the condition spec refers to below.
            // The CHECK arrow into this node is the choice getMyAcceptedWorkItems makes on the
            // ACTIVITY1 item.
            conditionNode.addArrow("OR1", orNode1);

            Node orNode2 = plan.addNode("OR2", 6);
            orNode2.setPosition(new Point(startX + 550, startY + 150));

            conditionNode.addArrow("OR2", orNode2);

            // The spec belongs to the node, so it is filled in place, after both outgoing arrows
            // exist.
            condSpec = conditionNode.getConditionSpec();
            // The branch rules test ConditionPrologueJAS, the item the condition's own prologue
            // action writes. The final check expects that item to hold ConditionNodeInitalized,
            // the value both rules compare against.
            condSpec.setConditionAttribute("ConditionPrologueJAS");
            // The two rules use the same value and differ only in their position and boolean flag.
            // The run then works only the items on the OR1 side.
            condSpec.setCondBranchSpecInfo("OR1", 0, "ConditionNodeInitalized", false);
            condSpec.setCondBranchSpecInfo("OR2", 1, "ConditionNodeInitalized", true);

            // The variable names are one off from the node names: ActNode1 is ACTIVITY2, ActNode2
            // is ACTIVITY3, ActNode3 is ACTIVITY4 and ActNode4 is ACTIVITY5.
            Node ActNode1 = plan.addNode("ACTIVITY2", 2);
            // do some fundamental setup
            ActNode1.setPosition(new Point(startX + 50, startY + 350));
            ActNode1.setRole("TWFAdminRole");
            ActNode1.setDesc("ACTIVITY2DESC");

            // OR1 leads to ACTIVITY2 and ACTIVITY3, the two items the run completes with DONE.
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

            // OR2 leads to ACTIVITY4 and ACTIVITY5. No step in runTests works the items of these
            // nodes.
            orNode2.addArrow("COMPLETEACT4", ActNode3);

            Node ActNode4 = plan.addNode("ACTIVITY5", 2);
            ActNode4.setPosition(new Point(startX + 700, startY + 350));
            ActNode4.setRole("TWFAdminRole");
            ActNode4.setDesc("ACTIVITY5DESC");

            orNode2.addArrow("COMPLETEACT5", ActNode4);

            Node andNode1 = plan.addNode("AND1", 4);
            andNode1.setPosition(new Point(startX + 150, startY + 500));

            // AND1 joins ACTIVITY2 and ACTIVITY3, both over DONE.
            ActNode1.addArrow("DONE", andNode1);
            ActNode2.addArrow("DONE", andNode1);

            Node andNode2 = plan.addNode("AND2", 4);
            andNode2.setPosition(new Point(startX + 550, startY + 500));

            ActNode3.addArrow("DONE", andNode2);
            // AND2 joins ACTIVITY4 and ACTIVITY5 the same way. Only AND1 gets an epilogue set
            // later.
            ActNode4.addArrow("DONE", andNode2);

            Node delayNode1 = plan.addNode("DELAY1", 8);
            delayNode1.setPosition(new Point(startX + 150, startY + 650));
            // DELAY1 carries both a prologue and an epilogue set; DELAY2 carries none.
            andNode1.addArrow("DONE", delayNode1);

            Node subprocess = plan.addNode("SUBPROCESS1", 7);
            subprocess.setPosition(new Point(startX + 300, startY + 650));

            // The delay leaves over an arrow named SUBPROCESS to the sub-plan node.
            delayNode1.addArrow("SUBPROCESS", subprocess);

            // The sub-plan is found by name, so createSubTemplate must already have stored
            // IFLOW_API_TEST_SUBPLAN.
            subprocess.setSubPlanName(APITEST + "_SUBPLAN");

            // Each subprocess data item is mapped to the item of the same name in the sub-plan.
            // Both mappings pass the same mode value.
            subprocess.addDataMappingElement("SubprocessPrologueJAS", "SubprocessPrologueJAS", 3);
            subprocess.addDataMappingElement("SubprocessEpilogueJAS", "SubprocessEpilogueJAS", 3);
            Node delayNode2 = plan.addNode("DELAY2", 8);
            delayNode2.setPosition(new Point(startX + 550, startY + 650));
            andNode2.addArrow("DONE", delayNode2);

            Node exitNode = plan.addNode("EXIT", 1);
            exitNode.setPosition(new Point(startX + 475, startY + 670));
            subprocess.addArrow("DONE", exitNode);
            // Both paths end at the single EXIT node: SUBPROCESS1 and DELAY2 each reach it over
            // DONE.
            delayNode2.addArrow("DONE", exitNode);

            // ****************Java Action Set for Plan
            // Initialisation******************************
            actionSet = WFObjectFactory.getJavaActionSet();
			// A null set is only marked failed. The next call then throws a NullPointerException,
			// which that call's own catch also marks as failed, so the build carries on.
			if(actionSet != null)
				tr.markPassed("WFObjectFactory.getJavaActionSet()");
			else
				tr.markFailed("WFObjectFactory.getJavaActionSet()", "Possibly an error");
            try {
                actionSet.setActionSetName("PlanInitTest");
				tr.markPassed("JavaActionSet.setActionSetName()");
			} catch (Exception ex) {
				tr.markFailed("JavaActionSet.setActionSetName()", "Possibly an error");
			}
            try {
                actionSet.setActionSetDescription("Invokes java action at init time");
				tr.markPassed("JavaActionSet.setActionSetDescription()");
			} catch (Exception ex) {
				tr.markFailed("JavaActionSet.setActionSetDescription()", "Possibly an error");
			}
            try {
                // Asks for one action; getJavaActions later checks that the action count is 1 and
                // that entry 0 is filled. If this call throws, actions stays null, and each
                // following actions[0] call fails into its own catch and is marked.
                actions = actionSet.createJavaActions(1);
				tr.markPassed("JavaActionSet.createJavaActions()");
			} catch (Exception ex) {
				tr.markFailed("JavaActionSet.createJavaActions()", "Possibly an error");
			}
            try {
                actions[0].setActionName("PlanInitJAS");
				tr.markPassed("JavaAction.setActionName()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setActionName()", "Possibly an error");
			}
            try {
                actions[0].setActionDescription("Executing Java action on Plan init");
				tr.markPassed("JavaAction.setActionDescription()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setActionDescription()", "Possibly an error");
			}
            try {
                actions[0].setActionTechDescription("Plan Init Java Action Set");
				tr.markPassed("JavaAction.setActionTechDescription()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setActionTechDescription()", "Possibly an error");
			}
            try {
                actions[0].setMethodName("getPlanInitJAS");
				tr.markPassed("JavaAction.setMethodName()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setMethodName()", "Possibly an error");
			}
			try {
				// Class and factory class name the same test class, and setMethodName chooses the
				// method on it. Every non-bean action in this plan uses this class.
				actions[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
				tr.markPassed("JavaAction.setClassName()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setClassName()", "Possibly an error");
			}
			try {
				actions[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
				tr.markPassed("JavaAction.setFactoryClassName()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setFactoryClassName()", "Possibly an error");
			}
			try {
				// The argument item and the return item are the same, so the action's result
				// replaces the item's TEST value.
				actions[0].setArgumentsUDANames("PlanInitJAS");
				tr.markPassed("JavaAction.setArgumentsUDANames()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setArgumentsUDANames()", "Possibly an error");
			}
			try {
				actions[0].setReturnValueUDAName("PlanInitJAS");
				tr.markPassed("JavaAction.setReturnValueUDAName()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setReturnValueUDAName()", "Possibly an error");
			}
			try {
				// false is set on every action that gets this flag and is read back in
				// getJavaActions, which marks a failure if it reads true.
				actions[0].setAbortSequenceOnError(false);
				tr.markPassed("JavaAction.setAbortSequenceOnError()");
			} catch (Exception ex) {
				tr.markFailed("JavaAction.setAbortSequenceOnError()", "Possibly an error");
			}
            try {
                actionSet.setJavaActions(actions);
				tr.markPassed("JavaActionSet.setJavaActions()");
			} catch (Exception ex) {
				tr.markFailed("JavaActionSet.setJavaActions()", "Possibly an error");
			}
            try {
                // Attaches the set as the plan's init hook. getJavaActions checks its name,
                // PlanInitTest, its description and its single action.
                plan.setInitJavaActionSet(actionSet);
				tr.markPassed("Plan.setInitJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("Plan.setInitJavaActionSet()", "Possibly an error");
			}
            // ******************************** Plan Init Ends

            // ****************Java Action Set for Plan Commit****************************
            if (tr.getProperty("ExampleJABeanDeployed", "no").equalsIgnoreCase("yes")) {
                // Built only when ExampleJABeanDeployed is yes, ignoring case. The same test
                // guards the commit-set read-back in getJavaActions and the PlanCommitJAS check at
                // the end, so all three must agree.
                actionSet1 = WFObjectFactory.getJavaActionSet();

                // Unlike the other sets, this action names a bean and a bean method instead of a
                // class and a method.
                actionSet1.setActionSetName("BeanTest");
                actionSet1.setActionSetDescription("Invokes bean at process completion time");
                actions1 = actionSet1.createJavaActions(1);

                actions1[0].setActionName("PlanCommitJAS");
                actions1[0].setActionDescription("Executing Java action as bean on Plan commit");
                actions1[0].setActionTechDescription("Plan Commit Java Action Set");
                actions1[0].setBeanName("com.belnonex.iflow.test.EjbProxyExample");
				// Each pass is marked only after its setter returns. A throw skips to the outer
				// catch and aborts the whole build.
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
					tr.markFailed("Plan.setCommitJavaActionSet()", "Possibly an error");
				}
            }
            // *****************Plan Commit Java Action Set Ends

            // **************** Activity Prologue Java Action Set****************************
            actionSet2 = WFObjectFactory.getJavaActionSet();

            // From here on only the attach call of each set is wrapped; a throw in any other
            // setter ends createTemplate.
            actionSet2.setActionSetName("ActivityPrologueTest");
            actionSet2.setActionSetDescription("Invokes java action at activity init time");
            actions2 = actionSet2.createJavaActions(1);

            // Some action names differ from the data item names, such as ActivityPrologueJAS here.
            // In every set up to the subprocess epilogue, though, the argument and return value
            // name a data item added at the top.
            actions2[0].setActionName("ActivityPrologueJAS");
            actions2[0].setActionDescription("Executing Java action on Activity init");
            actions2[0].setActionTechDescription("Activity Init Java Action Set");
            actions2[0].setMethodName("getActPrologueJAS");
			actions2[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
			actions2[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions2[0].setArgumentsUDANames("ActPrologueJAS");
            actions2[0].setReturnValueUDAName("ActPrologueJAS");
            actions2[0].setAbortSequenceOnError(false);


            actionSet2.setJavaActions(actions2);
            try {
                // ACTIVITY1 gets prologue, epilogue and role sets. The final check expects
                // ActivityInitialized, ActivityCompleted and RoleChanged in the three matching
                // items.
                firstActNode.setPrologueJavaActionSet(actionSet2);
				tr.markPassed("ActivityNode.setPrologueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("ActivityNode.setPrologueJavaActionSet()", "Possibly an error");
			}
            // *******************Activity Prologue Java Action Set Ends

            // **************Activity Node Epilogue Java Action Set****************************
            actionSet3 = WFObjectFactory.getJavaActionSet();
            actionSet3.setActionSetName("ActivityEpilogueTest");
            actionSet3.setActionSetDescription("Invokes java action at activity commit time");
            actions3 = actionSet3.createJavaActions(1);

            actions3[0].setActionName("ActivityEpilogueJAS");
            actions3[0].setActionDescription("Executing Java action on Activity commit");
            actions3[0].setActionTechDescription("Activity Commit Java Action Set");
			actions3[0].setMethodName("getActEpilogueJAS");
			actions3[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions3[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions3[0].setArgumentsUDANames("ActEpilogueJAS");
            actions3[0].setReturnValueUDAName("ActEpilogueJAS");

            actions3[0].setAbortSequenceOnError(false);

            actionSet3.setJavaActions(actions3);
            try {
                firstActNode.setEpilogueJavaActionSet(actionSet3);
				tr.markPassed("ActivityNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("ActivityNode.setEpilogueJavaActionSet()", "Possibly an error");
			}
            // *********************Activity Node Epilogue Java Action
            // Set Ends

            // *********************Activity Node Role Java Action Set****************************
            actionSet4 = WFObjectFactory.getJavaActionSet();
            actionSet4.setActionSetName("ActivityRoleTest");
            actionSet4.setActionSetDescription("Invokes java action at activity role resolution time");
            actions4 = actionSet4.createJavaActions(1);

            actions4[0].setActionName("ActivityRoleJAS");
            actions4[0].setActionDescription("Executing Java action on Activity at role resolution time");
            actions4[0].setActionTechDescription("Activity Role Java Action Set");
			actions4[0].setMethodName("getActRoleJAS");
			actions4[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions4[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions4[0].setArgumentsUDANames("ActRoleJAS");
            actions4[0].setReturnValueUDAName("ActRoleJAS");

            actions4[0].setAbortSequenceOnError(false);

            actionSet4.setJavaActions(actions4);
            try {
				// The role set goes on ACTIVITY1 as well. ACTIVITY4 gets the separate classpath
				// set at the end.
				firstActNode.setRoleJavaActionSet(actionSet4);
				tr.markPassed("ActivityNode.setRoleJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("ActivityNode.setRoleJavaActionSet()", "Possibly an error");
			}
            // *********************Activity Node Role Java Action Set Ends

            // *********************Condition Node Prologue Java Action Set****************************
            actionSet5 = WFObjectFactory.getJavaActionSet();
            actionSet5.setActionSetName("ConditionPrologueTest");
            actionSet5.setActionSetDescription("Invokes java action at condition node");
            actions5 = actionSet5.createJavaActions(1);

            actions5[0].setActionName("conditionPrologueJAS");
            actions5[0].setActionDescription("Executing Java action on condition node initialization");
            actions5[0].setActionTechDescription("Condition Node Prologue Java Action Set");
			actions5[0].setMethodName("getConditionPrologueJAS");
			actions5[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions5[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions5[0].setArgumentsUDANames("ConditionPrologueJAS");
            actions5[0].setReturnValueUDAName("ConditionPrologueJAS");

            actions5[0].setAbortSequenceOnError(false);

            actionSet5.setJavaActions(actions5);
            try {
                // This prologue writes ConditionPrologueJAS, the attribute the branch rules test.
                conditionNode.setPrologueJavaActionSet(actionSet5);
				tr.markPassed("ConditionNode.setPrologueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("ConditionNode.setPrologueJavaActionSet()", "Possibly an error");
			}
            // *********************Condition Node Prologue Java Action Set Ends

            // *********************Condition Node Epilogue Java Action Set****************************
            actionSet6 = WFObjectFactory.getJavaActionSet();
            actionSet6.setActionSetName("ConditionEpilogueTest");
            actionSet6.setActionSetDescription("Invokes java action at condition node completion");
            actions6 = actionSet6.createJavaActions(1);

            actions6[0].setActionName("conditionEpilogueJAS");
            actions6[0].setActionDescription("Executing Java action on condition node initialization");
            actions6[0].setActionTechDescription("Condition Node Epilogue Java Action Set");
			actions6[0].setMethodName("getConditionEpilogueJAS");
			actions6[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions6[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions6[0].setArgumentsUDANames("ConditionEpilogueJAS");
            actions6[0].setReturnValueUDAName("ConditionEpilogueJAS");

            actions6[0].setAbortSequenceOnError(false);

            actionSet6.setJavaActions(actions6);
            try {
                // The final check expects ConditionEpilogueJAS to end as ConditionNodeEvaluated.
                conditionNode.setEpilogueJavaActionSet(actionSet6);
				tr.markPassed("ConditionNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("ConditionNode.setEpilogueJavaActionSet()", "Possibly an error");
			}
            // *********************Condition Node Epilogue Java Action Set Ends

            // *********************OR Node Epilogue Java Action Set****************************
            actionSet7 = WFObjectFactory.getJavaActionSet();
            actionSet7.setActionSetName("OrEpilogueTest");
            actionSet7.setActionSetDescription("Invokes java action at epilogue time");
            actions7 = actionSet7.createJavaActions(1);

            actions7[0].setActionName("OrEpilogueJAS");
            actions7[0].setActionDescription("Executing Java action on OR epilogue");
            actions7[0].setActionTechDescription("Or Node Epilogue Java Action Set");
			actions7[0].setMethodName("getOrEpilogueJAS");
			actions7[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions7[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions7[0].setArgumentsUDANames("OrEpilogueJAS");
            actions7[0].setReturnValueUDAName("OrEpilogueJAS");

            actions7[0].setAbortSequenceOnError(false);

            actionSet7.setJavaActions(actions7);
            try {
                // Only OR1 gets an epilogue set; the final check expects OrEpilogueJAS to be
                // OrNodeEvaluated.
                orNode1.setEpilogueJavaActionSet(actionSet7);
				tr.markPassed("OrNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("OrNode.setEpilogueJavaActionSet()", "Possibly an error");
			}
            // *********************OR Node Epilogue Java Action Set Ends

            // *********************AND Node Epilogue Java Action Set****************************
            actionSet8 = WFObjectFactory.getJavaActionSet();
            actionSet8.setActionSetName("AndEpilogueTest");
            actionSet8.setActionSetDescription("Invokes java action at epilogue time");
            actions8 = actionSet8.createJavaActions(1);

            actions8[0].setActionName("AndEpiloueJAS");
            actions8[0].setActionDescription("Executing Java action on AND epilogue");
            actions8[0].setActionTechDescription("And Node Epilogue Java Action Set");
			actions8[0].setMethodName("getAndEpilogueJAS");
			actions8[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions8[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions8[0].setArgumentsUDANames("AndEpilogueJAS");
            actions8[0].setReturnValueUDAName("AndEpilogueJAS");

            actions8[0].setAbortSequenceOnError(false);

            actionSet8.setJavaActions(actions8);
            try {
                // Only AND1 gets an epilogue set; the final check expects AndEpilogueJAS to be
                // AndNodeEvaluated.
                andNode1.setEpilogueJavaActionSet(actionSet8);
				tr.markPassed("AndNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("AndNode.setEpilogueJavaActionSet()", "Possibly an error");
			}
            // *********************AND Node Epilogue Java Action Set Ends

            // *********************DELAY Node Prologue Java Action Set****************************
            actionSet9 = WFObjectFactory.getJavaActionSet();
            actionSet9.setActionSetName("DelayPrologueTest");
            actionSet9.setActionSetDescription("Invokes java action at delay prologue time");
            actions9 = actionSet9.createJavaActions(1);

            actions9[0].setActionName("DelayPrologueJAS");
            actions9[0].setActionDescription("Executing Java action on DELAY prologue");
            actions9[0].setActionTechDescription("Delay Node Prologue Java Action Set");
			actions9[0].setMethodName("getDelayPrologueJAS");
			actions9[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions9[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions9[0].setArgumentsUDANames("DelayPrologueJAS");
            actions9[0].setReturnValueUDAName("DelayPrologueJAS");

            actions9[0].setAbortSequenceOnError(false);

            actionSet9.setJavaActions(actions9);
            try {
                // The final check expects DelayNodeInitialized from this prologue and
                // DelayNodeEvaluated from the epilogue below.
                delayNode1.setPrologueJavaActionSet(actionSet9);
				tr.markPassed("DelayNode.setPrologueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("DelayNode.setPrologueJavaActionSet()", "Possibly an error");
			}
            // *********************DELAY Node Prologue Java Action Set Ends

            // *********************DELAY Node Epilogue Java Action Set****************************
            actionSet10 = WFObjectFactory.getJavaActionSet();
            actionSet10.setActionSetName("DelayEpilogueTest");
            actionSet10.setActionSetDescription("Invokes java action delay epilogue time");
            actions10 = actionSet10.createJavaActions(1);

            actions10[0].setActionName("DelayEpilogueJAS");
            actions10[0].setActionDescription("Executing Java action on DELAY epilogue");
            actions10[0].setActionTechDescription("Delay Node Epilogue Java Action Set");
			actions10[0].setMethodName("getDelayEpilogueJAS");
			actions10[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions10[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions10[0].setArgumentsUDANames("DelayEpilogueJAS");
            actions10[0].setReturnValueUDAName("DelayEpilogueJAS");

            actions10[0].setAbortSequenceOnError(false);

            actionSet10.setJavaActions(actions10);
            try {
                delayNode1.setEpilogueJavaActionSet(actionSet10);
				tr.markPassed("DelayNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("DelayNode.setEpilogueJavaActionSet()", "Possibly an error");
			}
            // *********************DELAY Node Epilogue Java Action Set Ends

            // *********************Timer Java Action Set****************************
            actionSet11 = WFObjectFactory.getJavaActionSet();
            // This set is built like the others but not attached to any node. It is kept as a
            // string in a data item instead.
            actionSet11.setActionSetName("TimerTest");
            actionSet11.setActionSetDescription("Invokes java action after the timer expires");
            actions11 = actionSet11.createJavaActions(1);

            actions11[0].setActionName("TimerJAS");
            actions11[0].setActionDescription("Executing Java action after timer expires");
            actions11[0].setActionTechDescription("Timer Java Action Set");
			actions11[0].setMethodName("getTimerJAS");
			actions11[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions11[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions11[0].setArgumentsUDANames("TimerJAS");
            actions11[0].setReturnValueUDAName("TimerJAS");

            actions11[0].setAbortSequenceOnError(false);

            actionSet11.setJavaActions(actions11);

            // The timer action refers to its Java action set by data item name. The set's toString
            // form is therefore stored in the data item timer, and setJavaActionSet below names
            // that item.
            String ptrXMLString = actionSet11.toString();
            plan.addDataItemRef("timer", "STRING", ptrXMLString);
            // ********************* Timer Java Action Set Ends

            // create Timer Definition for timer at activity node
            td = WFObjectFactory.getTimerDef();
            // Two timer definitions with the same type value and the same time string, 1000: td
            // for ACTIVITY2 and td1 for ACTIVITY3.
            td.setName("Act2TIMER");
            td.setDescription("TimerAtActivity2Node");
            td.setType(0);
            td.setTime("1000");
            // create Timer Definition for timer at activity node
            td1 = WFObjectFactory.getTimerDef();
            td1.setName("Act3TIMER");
            td1.setDescription("TimerAtActivity3Node");
            td1.setType(0);
            td1.setTime("1000");

            // Two separate actions, one for each timer definition.
            TimerAction timerAction = WFObjectFactory.getTimerAction();
            TimerAction timerAction1 = WFObjectFactory.getTimerAction();

            // set Escalate Action Group List
            // define escalate action
            timerAction.setType(3);
            // The escalate lists are given as data item names, not as user or group names. The
            // values used are those of nameListAtt and groupListAtt added at the top.
            try {
				timerAction.setEscalateActionNameList("nameListAtt");
				tr.markPassed("TimerAction.setEscalateActionNameList()");
			} catch (Exception ex) {
				tr.markFailed("TimerAction.setEscalateActionNameList()", "Possibly an error");
			}
            try {
				timerAction.setEscalateActionGroupList("groupListAtt");
				tr.markPassed("TimerAction.setEscalateActionGroupList()");
			} catch (Exception ex) {
				tr.markFailed("TimerAction.setEscalateActionGroupList()", "Possibly an error");
			}
            // set JavaAction
            timerAction1.setType(5);
			// Names the data item timer that holds the serialised set. The final check expects
			// TimerJAS to read TimerExecuted.
			try {
				timerAction1.setJavaActionSet("timer");
				tr.markPassed("TimerAction.setJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("TimerAction.setJavaActionSet()", "Possibly an error");
			}

			// add the timer to the process
			td.addTimerAction(timerAction);
			// Actions are added to their definitions before the definitions are put on the nodes.
			td1.addTimerAction(timerAction1);
			// add timer at activity node
			ActNode1.addTimer(td);
			// ACTIVITY2 carries the escalate timer and ACTIVITY3 the Java action timer.
			// getJavaActions checks entry 0 of each timer's actions.
			ActNode2.addTimer(td1);
            //************************Subprocess Node Prologue Java Action Set****************************************
			actionSet12 = WFObjectFactory.getJavaActionSet();

			// The final check expects SubprocessNodeInitalized from this prologue and
			// SubprocessNodeCompleted from the epilogue that follows.
			actionSet12.setActionSetName("SubprocessPrologueTest");
			actionSet12.setActionSetDescription("Invokes java action at subprocess prologue time");
			actions12 = actionSet12.createJavaActions(1);

			actions12[0].setActionName("SubprocessPrologueJAS");
			actions12[0].setActionDescription("Executing Java action on Subprocess prologue");
			actions12[0].setActionTechDescription("Subprocess Node Prologue Java Action Set");
			actions12[0].setMethodName("getSubprocessPrologueJAS");
			actions12[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions12[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions12[0].setArgumentsUDANames("SubprocessPrologueJAS");
            actions12[0].setReturnValueUDAName("SubprocessPrologueJAS");

			actions12[0].setAbortSequenceOnError(false);


			actionSet12.setJavaActions(actions12);
			try {
				// checkNodeActions later renames this set and restores it, so its name must still
				// be SubprocessPrologueTest afterwards.
				subprocess.setPrologueJavaActionSet(actionSet12);
				tr.markPassed("SubProcessNode.setPrologueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("SubProcessNode.setPrologueJavaActionSet()", "Possibly an error");
			}
            // **********************Subprocess Node  Prologue Java Action Set Ends

            //************************ Subprocess Node Epilogue Java Action Set****************************
			actionSet13 = WFObjectFactory.getJavaActionSet();

			actionSet13.setActionSetName("SubprocessEpilogueTest");
			actionSet13.setActionSetDescription("Invokes java action at subprocess epilogue time");
			actions13 = actionSet13.createJavaActions(1);

			actions13[0].setActionName("SubprocessEpilogueJAS");
			actions13[0].setActionDescription("Executing Java action on Subprocess epilogue");
			actions13[0].setActionTechDescription("Subprocess Node Epilogue Java Action Set");
			actions13[0].setMethodName("getSubprocessEpilogueJAS");
			actions13[0].setClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions13[0].setFactoryClassName("com.belnonex.iflowqa.testframe.javaActionSet");
            actions13[0].setArgumentsUDANames("SubprocessEpilogueJAS");
            actions13[0].setReturnValueUDAName("SubprocessEpilogueJAS");
			actions13[0].setAbortSequenceOnError(false);


			actionSet13.setJavaActions(actions13);
			try {
				subprocess.setEpilogueJavaActionSet(actionSet13);
				tr.markPassed("SubProcessNode.setEpilogueJavaActionSet()");
			} catch (Exception ex) {
				tr.markFailed("SubProcessNode.setEpilogueJavaActionSet()", "Possibly an error");
			}
            // **********************Subprocess Node Epilogue Java Action Set Ends

			//************** Java Action Added at role resolution time of Act4 to test define classpath for java action
			actionSet15 = WFObjectFactory.getJavaActionSet();

			// This set only gets a name and one action with a name, a description and a class
			// path. No class, method or data item is set on it.
			actionSet15.setActionSetName("ClasspathTest");
			actions15 = actionSet15.createJavaActions(1);

			actions15[0].setActionName("ClasspathTest");
			actions15[0].setActionDescription("To test setClasspath() API");


			// The first call is wrapped only to mark the setter itself. The second call replaces
			// the value, and getJavaActions expects the later path, written with a forward slash
			// as C:/training.
			try {
					actions15[0].setClassPath("C:\\training1");
					tr.markPassed("JavaAction.setClassPath()");
				} catch (Exception ex) {
					tr.markFailed("JavaAction.setClassPath()", "Possibly an error");
				}

			actions15[0].setClassPath("C:\\training");


			actionSet15.setJavaActions(actions15);
			// Attached as the role set of ACTIVITY4 (ActNode3). getJavaActions reads its class
			// path back from there.
			ActNode3.setRoleJavaActionSet(actionSet15);
			//*********************** Classpath test at role resolution time ends

            resultPlan = plan.createProcessDef();

        }
        catch (Exception e) {
            // Wraps any throw that no per-call check caught. This ends createTemplate and, through
            // runTests, the run.
            logAndRethrow("Error while creating Plan ", e);
        }
        return true;
    }

    public void createOneInstance() throws Exception {
        // Creates an instance of the main plan, starts it and waits until its ACTIVITY1 node
        // instance changes. The instance id is then kept in piId for the final completion wait.
        try {
			// acquire a handle to the ProcessInstance object:
			ProcessInstance pi = resultPlan.createProcessInstance();

			// The synchronizer is made before start() and joined after it, so the wait covers the
			// change that start() sets off.
			Synchronizer syncStart = Synchronizer.onNodeInstanceChanged(pi, "ACTIVITY1");
			pi.start();
            syncStart.join();
			 // piId is set only once the join returns; a throw before that leaves the field as it
			 // was.
			 piId = pi.getId();
            }
            catch (Exception e) {
				logAndRethrow("Error while creating one instance ", e);
        }
        return ;
    }

    public void getJavaActions() throws Exception {
        // Loads a fresh copy of the stored plan by id, opens it for editing and compares each
        // stored set and timer action with what createTemplate built, marking every getter.
        // Set-level checks read this copy, while node checks walk the nodes of resultPlan. The
        // edit is committed at the end, after checkNodeActions has renamed and restored the
        // subprocess sets.
        try {
            Plan plan1 = WFObjectFactory.getPlan(resultPlan.getId(), wfSession);
            plan1.startEdit();

            JavaActionSet jas = plan1.getInitJavaActionSet();
			// The plan-init set must have one action and the name and description given in
			// createTemplate.
			testAndReport("JavaActionSet.getActionCount()",jas.getActionCount(), 1);
			testAndReport("JavaActionSet.getActionSetDescription()",jas.getActionSetDescription(), "Invokes java action at init time");
            testAndReport("JavaActionSet.getActionSetName()",jas.getActionSetName(), "PlanInitTest");

			JavaAction[] ja = jas.getJavaActions();
            // The array is checked before entry 0 is read.
            AssertObjectArrayNotEmpty(ja);
				if(ja[0] != null)
					tr.markPassed("JavaActionSet.getJavaActions()");
				else
					tr.markFailed("JavaActionSet.getJavaActions()", " Possibly an error ");
            testAndReport("JavaAction.getActionName()",ja[0].getActionName(), "PlanInitJAS");
            testAndReport("JavaAction.getActionDescription()",ja[0].getActionDescription(), "Executing Java action on Plan init");
            testAndReport("JavaAction.getActionTechDescription()",ja[0].getActionTechDescription(), "Plan Init Java Action Set");
            testAndReport("JavaAction.getMethodName()",ja[0].getMethodName(), "getPlanInitJAS");
            testAndReport("JavaAction.getClassName()",ja[0].getClassName(), "com.belnonex.iflowqa.testframe.javaActionSet");
            testAndReport("JavaAction.getFactoryClassName()",ja[0].getFactoryClassName(), "com.belnonex.iflowqa.testframe.javaActionSet");
            testAndReport("JavaAction.getArgumentsUDANames()",ja[0].getArgumentsUDANames(), "PlanInitJAS");
            testAndReport("JavaAction.getReturnValueUDAName()", ja[0].getReturnValueUDAName(), "PlanInitJAS");

			// Expected to be false, as every action in the plan was built with that value.
			if(!ja[0].getAbortSequenceOnError())
				tr.markPassed("JavaAction.getAbortSequenceOnError()");
			else
				tr.markFailed("JavaAction.getAbortSequenceOnError()", "Got a 'true' when expecting 'false'");

            // Uses the same property test as createTemplate, so the commit set is only looked for
            // when it was built.
            if (tr.getProperty("ExampleJABeanDeployed", "no").equalsIgnoreCase("yes")) {
				JavaActionSet jaset = plan1.getCommitJavaActionSet();
                // A null commit set is turned into a thrown error, which aborts this step rather
                // than just marking a failure.
                if (jaset != null) {
                	JavaAction[] jaction = jaset.getJavaActions();
                	AssertObjectArrayNotEmpty(jaction);
                    testAndReport("JavaAction.getBeanName()",jaction[0].getBeanName(), "com.belnonex.iflow.test.EjbProxyExample");
                    testAndReport("JavaAction.getBeanMethodName()",jaction[0].getBeanMethodName(), "hello");
                    testAndReport("JavaAction.getBeanMethodArgumentsUDANames()",jaction[0].getBeanMethodArgumentsUDANames(), "EjbUDA");
                }
                else {
                    logAndRethrow("Exception caught while retrieving Java Action",
                                  new Exception("getCommitJavaActionSet() returned 'null' Java Action set"));
				}
			}
            // These nodes come from resultPlan, the object createProcessDef returned, not from
            // plan1.
            Node[] nodes = resultPlan.getNodes();
            AssertObjectArrayNotEmpty(nodes);
            // A node is checked only if both its type constant and its name match. A node whose
            // type differs from the expected constant is skipped without a mark.
            for (int j = 0; j < nodes.length; j++) {
                Node theNode = nodes[j];
				String nodeName = theNode.getName();
                if ((theNode.getType() == Node.TYPE_ACTIVITY) && nodeName.equals("ACTIVITY1")) {
                    testAndReport("ActivityNode.getEpilogueJavaActionSet()", theNode.getEpilogueJavaActionSet().getActionSetName(), "ActivityEpilogueTest");
                    testAndReport("ActivityNode.getPrologueJavaActionSet()", theNode.getPrologueJavaActionSet().getActionSetName(), "ActivityPrologueTest");
                    testAndReport("ActivityNode.getRoleJavaActionSet()", theNode.getRoleJavaActionSet().getActionSetName(), "ActivityRoleTest");
                }
                if ((theNode.getType() == Node.TYPE_ACTIVITY) && nodeName.equals("ACTIVITY2")) {
					// A local array that shadows the td1 field.
					TimerDef[] td1 = theNode.getTimers();
                    AssertObjectArrayNotEmpty(td1);
					// Only the first action of each timer is checked; on ACTIVITY2 it must hold
					// the two escalate list item names.
					for (int k = 0; k < td1.length; k++) {
						TimerAction[] ta1 = td1[k].getTimerActions();
                        testAndReport("TimerAction.getEscalateActionGroupList()", ta1[0].getEscalateActionGroupList(), "groupListAtt");
                        testAndReport("TimerAction.getEscalateActionNameList()", ta1[0].getEscalateActionNameList(), "nameListAtt");
					}
                }

                if ((theNode.getType() == Node.TYPE_ACTIVITY) && nodeName.equals("ACTIVITY3")) {
					TimerDef[] td1 = theNode.getTimers();
                    AssertObjectArrayNotEmpty(td1);
					for (int k = 0; k < td1.length; k++) {
						TimerAction[] ta1 = td1[k].getTimerActions();
                        // The timer action on ACTIVITY3 must name the data item timer.
                        testAndReport("TimerAction.getJavaActionSet()", ta1[0].getJavaActionSet(), "timer");
					}
                }
				//******************Java Action Added at role resolution time of Act4 to test define classpath for java action
				if ((theNode.getType() == Node.TYPE_ACTIVITY) && nodeName.equals("ACTIVITY4")) {
					JavaAction[] ja2 = theNode.getRoleJavaActionSet().getJavaActions();
                    AssertObjectArrayNotEmpty(ja2);
					// The expected path uses a forward slash, while createTemplate gave it with a
					// backslash.
					testAndReport("JavaAction.getClassPath()",ja2[0].getClassPath(), "C:/training");
				}
				//**************Setting class path ends

                if ((theNode.getType() == Node.TYPE_AND) && nodeName.equals("AND1")) {
                    testAndReport("AndNode.getEpilogueJavaActionSet()", theNode.getEpilogueJavaActionSet().getActionSetName(), "AndEpilogueTest");
                }
                if ((theNode.getType() == Node.TYPE_CONDITION) && nodeName.equals("CONDITION1")) {
                    testAndReport("ConditionNode.getEpilogueJavaActionSet()", theNode.getEpilogueJavaActionSet().getActionSetName(), "ConditionEpilogueTest");
                    testAndReport("ConditionNode.getPrologueJavaActionSet()", theNode.getPrologueJavaActionSet().getActionSetName(), "ConditionPrologueTest");
                }
                if ((theNode.getType() == Node.TYPE_DELAY) && nodeName.equals("DELAY1")) {
                    testAndReport("DelayNode.getEpilogueJavaActionSet()", theNode.getEpilogueJavaActionSet().getActionSetName(), "DelayEpilogueTest");
                    testAndReport("DelayNode.getPrologueJavaActionSet()", theNode.getPrologueJavaActionSet().getActionSetName(), "DelayPrologueTest");
                }
                if ((theNode.getType() == Node.TYPE_OR) && nodeName.equals("OR1")) {
                    testAndReport("OrNode.getEpilogueJavaActionSet()", theNode.getEpilogueJavaActionSet().getActionSetName(), "OrEpilogueTest");
                }
				if ((theNode.getType() == Node.TYPE_SUB_PROCESS) && nodeName.equals("SUBPROCESS1")) {
                    // The subprocess node also goes through the rename-and-restore round trip.
                    checkNodeActions(theNode,"SubProcessNode", "SubprocessPrologueTest", "SubprocessEpilogueTest");
				}
			}
            // Commits the edit opened at the start of this method.
            plan1.commitEdit();
            }
            catch (Exception e) {
                logAndRethrow("Exception caught while editing Java Action", e);
			}
        return;
	}

    /**
     * For each hook the node supports, checks the set's name, renames it to a value with two
     * non-ASCII characters, stores it and reads it back, then restores the expected name and reads
     * it again. The round trip leaves the node with its original names. Hooks the node does not
     * support are skipped without a mark.
     */
    private void checkNodeActions(Node aNode, String whichNode, String expPrologue, String expEpilogue) throws Exception {
        if (aNode.supportPrologueJavaActionSet()) {
			JavaActionSet jas = aNode.getPrologueJavaActionSet();
            testAndReport(whichNode + "<->PrologueJavaActionSet expName", jas.getActionSetName(), expPrologue);
            // Each set call is followed by a fresh get, so the check sees what the node now holds
            // rather than the local object.
            jas.setActionSetName("New Value \u6543\u4321");
			aNode.setPrologueJavaActionSet(jas);
			jas = aNode.getPrologueJavaActionSet();
            testAndReport(whichNode + "<->PrologueJavaActionSet newName", jas.getActionSetName(), "New Value \u6543\u4321");
			jas.setActionSetName(expPrologue);
			aNode.setPrologueJavaActionSet(jas);
			jas = aNode.getPrologueJavaActionSet();
            testAndReport(whichNode + "<->PrologueJavaActionSet oldName", jas.getActionSetName(), expPrologue);
		}
        if (aNode.supportEpilogueJavaActionSet()) {
			JavaActionSet jas = aNode.getEpilogueJavaActionSet();
            testAndReport(whichNode + "<->EpilogueJavaActionSet expName", jas.getActionSetName(), expEpilogue);
            jas.setActionSetName("New Value \u6543\u4321");
			aNode.setEpilogueJavaActionSet(jas);
			jas = aNode.getEpilogueJavaActionSet();
            testAndReport(whichNode + "<->EpilogueJavaActionSet newName", jas.getActionSetName(), "New Value \u6543\u4321");
			jas.setActionSetName(expEpilogue);
			aNode.setEpilogueJavaActionSet(jas);
			jas = aNode.getEpilogueJavaActionSet();
            testAndReport(whichNode + "<->EpilogueJavaActionSet oldName", jas.getActionSetName(), expEpilogue);
		}
	}
    /**
     * Filter.FIRST
     **/
    public void getFirstList(TestRecorder tr) throws Exception {
        // Lists instances named IFLOW_API_TEST with filter code 0, the code getAllProcesses and
        // cleanup also use. It reads at most 10 and logs each one.
        try {
            WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
            wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "'");
            wfObjectList.openBatchedList(0);
            Object[] wiList = wfObjectList.getNextBatch(10);
            wfObjectList.closeList();
            // A null batch is marked passed. An empty non-null batch passes neither test and marks
            // nothing.
            if (wiList != null) {
                if (wiList.length > 0) {

                    ProcessInstance pi;
                    for (int i = 0; i < wiList.length; i++) {
                        pi = (ProcessInstance) wiList[i];
                        debug(" Process Instance ID is ::: " + pi.getId() + " Name is ::: " + pi.getName());
                    }
                    tr.markPassed("Filter.FILTER_FIRST");
                    debug("Total Number of Processes using FILTER_FIRST retrieved is/are ::: " + wiList.length);
                }
            }
            else {
                tr.markPassed("Filter.FILTER_FIRST");
                debug("No processes retrieved for FILTER_FIRST Filter");
            }
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in Filter.FILTER_FIRST", e);
        }
        return;
    }

    /**
     * Filter.MyActiveProcesses
     **/
    public void suspendMyActiveProcesses(TestRecorder tr) throws Exception {
        // Suspends every instance in the first batch of up to 10 that filter code 4 returns for
        // the IFLOW_API_TEST name, waiting for the state change on each before moving to the next.
        try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(4);
        Object[] wiList = wfObjectList.getNextBatch(10);
        wfObjectList.closeList();
        if (wiList != null) {
            if (wiList.length > 0) {

                ProcessInstance pi;
                for (int i = 0; i < wiList.length; i++) {
                    pi = (ProcessInstance) wiList[i];
                    debug(" Process Instance ID is ::: " + pi.getId() + " Name is ::: " + pi.getName());
                    try {
                        // Made before suspend() and joined after it, the same ordering
                        // createOneInstance uses.
                        Synchronizer syncHalt = Synchronizer.onStateChanged(pi, 12);
                        pi.suspend();
                        syncHalt.join();
                        tr.markPassed("ProcessInstance.suspend()");
                    }
                    catch (Exception ex) {
                        // A failed suspend is marked and rethrown, so later instances in the batch
                        // are left untouched and the outer catch wraps the error again.
                        tr.markFailed("ProcessInstance.suspend()",
                                      "Process with ID" + pi.getId() + " not able to suspend ");
                        logAndRethrow("ProcessInstance.suspend()", ex);
                    }
                    debug(" Process Instance ID is ::: " + pi.getId() + " State changed to Suspended from Activated");
                }
                tr.markPassed("Filter.MyActiveProcesses - Total Number of Processes retrieved = " + wiList.length);
            }
        }
            else {
                tr.markPassed("Filter.MyActiveProcesses - No processes retrieved for MyActiveProcesses Filter");

            }
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in Filter.MyActiveProcesses", e);
        }
        return;
    }

    /**
     * Filter.MyInactiveProcesses
     **/
    public void getMyInactiveProcesses(TestRecorder tr) throws Exception {
        // Reads one batch of up to 10 named instances with filter code 5 and passes it to the
        // helper. The helper marks passed only when the batch is non-empty and has no null entry.
        try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(5);
        Object[] wiList = wfObjectList.getNextBatch(10);
        wfObjectList.closeList();
        IterateProcessInstanceArrayIfNotEmpty(wiList,"Filter.MyInactiveProcesses");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in Filter.MyInactiveProcesses", e);
        }
        return;
    }

    /**
     * Filter.AllInactiveProcesses
     **/
    public void getAllInactiveProcesses(TestRecorder tr) throws Exception {
        // Same as the step above, with filter code 2.
        try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(2);
        Object[] wiList = wfObjectList.getNextBatch(10);
        wfObjectList.closeList();
        IterateProcessInstanceArrayIfNotEmpty(wiList,"Filter.AllInactiveProcesses");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in Filter.AllInactiveProcesses", e);
        }
        return;
    }

    /**
     * Filter.MyProcesses, resuming suspended ones
     **/
    public void getMyProcessesAndResumeThemIfSuspended(TestRecorder tr) throws Exception {
        // Lists named instances with filter code 3 and resumes each one whose state is
        // STATE_SUSPENDED, waiting for its state change before going on.
        try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(3);
        Object[] wiList = wfObjectList.getNextBatch(10);
        wfObjectList.closeList();
        if (wiList != null) {
            if (wiList.length > 0) {

                ProcessInstance pi;
                for (int i = 0; i < wiList.length; i++) {
                    pi = (ProcessInstance) wiList[i];
                    debug(" Process Instance ID is ::: " + pi.getId() + " Name is ::: " + pi.getName());
                    // Instances in any other state are only logged.
                    if (pi.getState() == ProcessInstance.STATE_SUSPENDED) {
                    Synchronizer syncRun = Synchronizer.onStateChanged(pi,7);
                    pi.resume();
                    syncRun.join();
                    tr.markPassed("ProcessInstance.resume()");
                    debug(" Process Instance ID is ::: " + pi.getId() + " State changed to Activated from Suspended");
                    }
                }
                tr.markPassed("Filter.MyProcesses");
                debug("Total Number of Processes using MyProcesses Filter retrieved is/are ::: " + wiList.length);
            }
        }
        else {
            tr.markPassed("Filter.MyProcesses");
            debug("No processes retrieved for MyProcesses Filter");
        }
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in Filter.MyProcesses", e);
        }
        return;
    }

    /**
     * Filter.AllProcesses
     **/
    public void getAllProcesses(TestRecorder tr) throws Exception {
        // Filter code 0 with the name filter, one batch of up to 10.
        try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(0);
        Object[] wiList = wfObjectList.getNextBatch(10);
        wfObjectList.closeList();
        IterateProcessInstanceArrayIfNotEmpty(wiList,"Filter.AllProcesses");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in Filter.AllProcesses", e);
        }
    }

    /**
     * Filter.AllActiveProcesses
     **/
    public void getAllActiveProcesses(TestRecorder tr) throws Exception {
        // Filter code 1 with the name filter, one batch of up to 10.
        try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(1);
        Object[] wiList = wfObjectList.getNextBatch(10);
        wfObjectList.closeList();
        IterateProcessInstanceArrayIfNotEmpty(wiList,"Filter.AllActiveProcesses");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in Filter.AllActiveProcesses", e);
        }
    }

    /**
     * Filter.AllArchivedProcesses
     **/
    public void getAllArchivedProcesses(TestRecorder tr) throws Exception {
        // Reads all entries for filter code 16, with no name filter, so objects from other plans
        // can appear.
        try {

            int i = 0;
            int j = 0;
            WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
            wfObjectList.openBatchedList(16);
            // This estimate sets the starting array size and chooses the path below.
            int size = wfObjectList.estimateCount();
            // The array starts at the estimated size; a size of 0 gives an empty array.
            Object[] wiList = new Object[size];
            Object[] tempList = null;
            // Above 2000 estimated entries, the list is read in batches of 1000 until getNextBatch
            // returns null. The array grows whenever a batch would overflow it and is trimmed to
            // j, the number read. For example, with an estimate of 2500 and batches of 1000, 1000
            // and 600, the third batch grows the array to 2600 and the trim keeps 2600; if only
            // 2300 arrive, the trim drops the 200 unused slots.
            if (size > 2000) {
                j = 0;
                while ( (tempList = wfObjectList.getNextBatch(1000)) != null) {
                    if (j + tempList.length > wiList.length)
                        wiList = Arrays.copyOf(wiList, j + tempList.length);
                    for (i = 0; i < tempList.length; i++) {
                        wiList[j] = tempList[i];
                        j++;
                    }
                }
                wiList = Arrays.copyOf(wiList, j);
            } else if (size != 0)
                wiList = wfObjectList.getNextBatch(size);
            // At 2000 or below, a single batch of the estimated size was read. An estimate of 0
            // keeps the empty array, which the helper passes over without a mark.
            wfObjectList.closeList();
            IterateProcessInstanceArrayIfNotEmpty(wiList,"Filter.AllArchivedProcesses");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in Filter.AllArchivedProcesses", e);
        }
            return;
    }

    /**
     * Filter.AllWorkItems
     **/
    public void getAllWorkItems(TestRecorder tr) throws Exception {
        // Work items of instances named IFLOW_API_TEST under code 6, up to 200 in one batch.
        try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(6);
        Object[] wiList = wfObjectList.getNextBatch(200);
        wfObjectList.closeList();
        IterateWorkItemArrayIfNotEmpty(wiList,"Filter.AllWorkItems");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in Filter.AllWorkItems", e);
        }
    }

    /**
     * WorkItem.reassign
     **/
    public void reassignWorkItems(TestRecorder tr) throws Exception {

        // reassign the ACTIVITY1 node to "twfserver"
        WorkItem wi = null;
        // Stays -1 in the failure messages if waitForWorkItem itself throws.
        long wiId = -1;
        try {
            // Waits for the ACTIVITY1 item of the session user, passing code 11 and the quoted
            // instance name.
            wi = waitForWorkItem("ACTIVITY1",wfSession.getUserName(),
                                           11, "'" + APITEST + "'", -1, tr);
            wiId = wi.getId();
            // Moves the item from its current assignee to twfserver; the next step waits for it
            // there.
            wfSession.reassign(wi.getAssignee(), "twfserver", wi.getProcessInstanceId(), wi.getId(), false);
            debug("WorkItem ID ::: " + wi.getId() + " reassigned to twfserver  ");
            tr.markPassed("WFAdminSession.reassign()");
        }
        catch (Exception e) {
            // The stack trace is printed and the failure marked before the error is rethrown,
            // which ends the run.
            e.printStackTrace();
            tr.markFailed("WFAdminSession.reassign()", "Exception while reassigning workitem id "
						  + wiId + "to user twfserver: " + e.toString());
            logAndRethrow("Exception caught in reassignWorkItems while reassigning workitem id "
						  + wiId + "to user twfserver", e);
        }

   }

    /**
     * WorkItem.reassignWorkItemsToOriginalUser
     **/
    public void reassignWorkItemsToOriginalUser(TestRecorder tr) throws Exception {

        // reassign the ACTIVITY1 node to orignal user
        WorkItem wi = null;
        long wiId = -1;
        try {
            // Looks for the same ACTIVITY1 item, now under twfserver, passing code 6 instead of
            // 11.
            wi = waitForWorkItem("ACTIVITY1","twfserver",
                                           6, "'" + APITEST + "'", -1, tr);
            wiId = wi.getId();

            // Returns the item to the instance initiator. acceptMyWorkItems then expects to find
            // it under the session user.
            wfSession.reassign("twfserver", wi.getProcessInstance().getInitiator(), wi.getProcessInstanceId(), wi.getId(), false);
            debug("WorkItem ID ::: " + wi.getId() + " reassigned to original user");
            tr.markPassed("WFAdminSession.reassign()");
        }
        catch (Exception e) {
            tr.markFailed("WFAdminSession.reassign()", "Exception while reassigning workitem id "
						  + wiId + "to original user: " + e.toString());
            logAndRethrow("Exception caught in reassignWorkItemsToOriginalUser while reassigning workitem id "
						  + wiId + "to original user", e);
        }
    }

    /**
     * WorkItem.MyWorkItems
     **/
    public void acceptMyWorkItems(TestRecorder tr) throws Exception {
        // Accept my ACTIVITY1 workItem
        WorkItem wi = null;
        long wiId = -1;

        try {
            // Code 11 again; after the accept, getMyAcceptedWorkItems finds the item under code
            // 10.
            wi = waitForWorkItem("ACTIVITY1", wfSession.getUserName(), 11, "'" + APITEST + "'", -1, tr);
            wiId = wi.getId();
            wi.accept();
            debug("acceptMyWorkItems : Accepted ACTIVITY1 workitem id " + wi.getId());
            tr.markPassed("acceptMyWorkItems");

        }
        catch (Exception e) {
            tr.markFailed("acceptMyWorkItems", "Exception while making choice on ACTIVITY1 workitem id " + wiId + ": " + e.toString());
            logAndRethrow("Exception caught in acceptMyWorkItems while making choice on ACTIVITY1 workitem id " + wiId ,e);
        }
    }

    /**
     * WorkItem.MyAcceptedWorkItems
     **/
    public void getMyAcceptedWorkItems(TestRecorder tr) throws Exception {

        // get my ACTIVITY1 workItem and approve
        WorkItem wi = null;
        long wiId = -1;

        try {
            wi = waitForWorkItem("ACTIVITY1", wfSession.getUserName(), 10, "'" + APITEST + "'", -1, tr);
            wiId = wi.getId();
            // CHECK is the arrow from ACTIVITY1 to CONDITION1, so this choice moves the instance
            // into the condition and on to the OR branches.
            wi.makeChoice("CHECK");
            debug("getMyAcceptedWorkItems : made choice 'CHECK' on workitem id " + wi.getId());
            tr.markPassed("Filter.MyAcceptedWorkItems");

        }catch (Exception e) {
            tr.markFailed("Filter.MyAcceptedWorkItems", "Exception while making choice on ACTIVITY1 workitem id " + wiId + ": " + e.toString());
            logAndRethrow("Exception caught in getMyAcceptedWorkItems while making choice on ACTIVITY1 workitem id " + wiId, e);
        }
    }

    /**
     * WorkItem.AllInactiveWorkItems
     **/
    public void getAllInactiveWorkItems(TestRecorder tr) throws Exception {
        // Lists work items of the named instances under code 14, up to 200, and logs each one with
        // its assignee. A null batch passes and an empty one marks nothing.
        try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(14);
        Object[] wiList = wfObjectList.getNextBatch(200);
        wfObjectList.closeList();
        if (wiList != null) {
            if (wiList.length > 0) {

                WorkItem wi;
                for (int i = 0; i < wiList.length; i++) {
                    wi = (WorkItem) wiList[i];
                    debug(" WorkItem ID is ::: " + wi.getId() + " Name is ::: " + wi.getName() +
                          " Assignee is ::: " + wi.getAssignee());
                }
                tr.markPassed("Filter.AllInactiveWorkItems - Number of WorkItems retrieved = " + wiList.length);
            }
        }
        else {
            tr.markPassed("Filter.AllInactiveWorkItems - No workitems retrieved for AllInactiveWorkItems Filter.");
        }
        }
        catch (Exception e) {
            // Unlike most list steps, this one marks a failure before it wraps and rethrows.
            tr.markFailed("Filter.AllInactiveWorkItems - exeption",e.toString());
            logAndRethrow("Exception caught in getAllInactiveWorkItems", e);
        }
    }

    /**
     * WorkItem.MyActiveWorkItems
     **/
    public void completeMyActiveWorkItems(TestRecorder tr) throws Exception {
        // Make choice on my ACTIVITY2 workItem and approve
        WorkItem wi = null;
        long wiId = -1;

        try {
            // Accepts the ACTIVITY2 item and completes it right away. Its DONE arrow leads to
            // AND1, which the ACTIVITY3 item reached earlier in getMyActiveWorkItems1.
            wi = waitForWorkItem("ACTIVITY2", wfSession.getUserName(), 11, "'" + APITEST + "'", -1, tr);
            wiId = wi.getId();
            wi.accept();
            wi.makeChoice("DONE");
            debug("completeMyActiveWorkItems : made choice 'DONE' on ACTIVITY2 workitem id " + wi.getId());
            tr.markPassed("Filter.MyActiveWorkItems");

        }catch (Exception e) {
            tr.markFailed("Filter.MyActiveWorkItems", "Exception while making choice on ACTIVITY2 workitem id " + wiId + ": " + e.toString());
            logAndRethrow("Exception caught in completeMyActiveWorkItems while making choice on ACTIVITY2 workitem id " + wiId, e);
        }
    }

    /**
     * WorkItem.MyCompletedWorkItems
     **/
    public void getMyCompletedWorkItems(TestRecorder tr) throws Exception {
        try {
        // No name filter is added, so the batch can hold up to 100 completed items from any plan.
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.openBatchedList(13);
        Object[] wiList = wfObjectList.getNextBatch(100);
        wfObjectList.closeList();
        IterateWorkItemArrayIfNotEmpty(wiList,"Filter.MyCompletedWorkItems");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in getMyCompletedWorkItems", e);
        }
    }

    /**
     * WorkItem.MyActiveWorkItems
     **/
    public void getMyActiveWorkItems1(TestRecorder tr) throws Exception {
        // Make choice on my ACTIVITY3 workItem and approve
        WorkItem wi = null;
        long wiId = -1;

        try {
            // Fixed pauses of three seconds, one before ACTIVITY3 is looked up and one between the
            // accept and the choice. ACTIVITY3 carries the Java action timer whose result,
            // TimerJAS, the final check expects.
            Thread.sleep(3000);
            wi = waitForWorkItem("ACTIVITY3", wfSession.getUserName(), 11, "'" + APITEST + "'", -1, tr);
            wiId = wi.getId();
            wi.accept();
            Thread.sleep(3000);
            // DONE sends ACTIVITY3 to AND1.
            wi.makeChoice("DONE");
            debug("getMyActiveWorkItems : made choice 'DONE' on ACTIVITY3 workitem id " + wi.getId());
            tr.markPassed("Filter.MyActiveWorkItems");

        }catch (Exception e) {
            tr.markFailed("Filter.MyActiveWorkItems", "Exception while making choice on ACTIVITY3 workitem id " + wiId + ": " + e.toString());
            logAndRethrow("Exception caught in getMyActiveWorkItems while making choice on ACTIVITY3 workitem id " + wiId, e);
        }
    }

    /**
     * WorkItem.MyDeclinedWorkItems
     **/
    public void getMyDeclinedWorkItems(TestRecorder tr) throws Exception {
        try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "'");
        // Code 12 with the name filter, one batch of up to 10.
        wfObjectList.openBatchedList(12);
        Object[] wiList = wfObjectList.getNextBatch(10);
        wfObjectList.closeList();
        IterateWorkItemArrayIfNotEmpty(wiList,"Filter.MyDeclinedWorkItems");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in getMyDeclinedWorkItems", e);
        }
    }

    /**
     * Filter.MyPlans
     **/
    public void getMyPlans(TestRecorder tr) throws Exception {
        // Plans filtered by plan name rather than instance name, code 9, up to 50.
        try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(9);
        Object[] wiList = wfObjectList.getNextBatch(50);
        wfObjectList.closeList();
        IteratePlanArrayIfNotEmpty(wiList,"Filter.MyPlans");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in getMyPlans", e);
        }
    }

    /**
     * Filter.MyInactivePlans
     **/
    public void getMyInactivePlans(TestRecorder tr) throws Exception {
        // Plan list with code 17, up to 50.
        try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(17);
        Object[] wiList = wfObjectList.getNextBatch(50);
        wfObjectList.closeList();
        IteratePlanArrayIfNotEmpty(wiList,"Filter.MyInactivePlans");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in getMyInactivePlans", e);
        }
    }

    /**
     * Filter.AllPlans
     **/
    public void getAllPlans(TestRecorder tr) throws Exception {
         // Code 8 is also the code cleanup uses to find the plans it deletes.
         try {
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(8);
        Object[] wiList = wfObjectList.getNextBatch(50);
        wfObjectList.closeList();
        IteratePlanArrayIfNotEmpty(wiList,"Filter.AllPlans");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in getAllPlans", e);
        }
    }

    /**
     * Filter.AllArchivedPlans
     **/
    public void getAllArchivedPlans(TestRecorder tr) throws Exception {
        // Same estimate-driven reading as getAllArchivedProcesses, with code 15 and no name
        // filter; the result is checked as plans.
        try {
        int i = 0;
        int j = 0;
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.openBatchedList(15);
        int  size = wfObjectList.estimateCount();
        Object [] wiList = new Object [size];
        Object[] tempList = null;
        if ( size > 2000) {
            j =0;
		while ((tempList = wfObjectList.getNextBatch(1000)) != null)
		{
			if (j + tempList.length > wiList.length)
				wiList = Arrays.copyOf(wiList, j + tempList.length);

			for (i=0; i < tempList.length; i++) {
				 wiList[j] = tempList[i];
				 j++;
			  }
		  }
		wiList = Arrays.copyOf(wiList, j);
     }else if(size !=0)
     {
			 wiList = wfObjectList.getNextBatch(size);
     }
            wfObjectList.closeList();
            IteratePlanArrayIfNotEmpty(wiList,"Filter.AllArchivedPlans");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in getAllArchivedPlans", e);
        }
    }

    /**
     * getLastList
     **/
    public void getLastList(TestRecorder tr) throws Exception {
        // Same estimate-driven reading with code 22. The batch goes to the helper that checks only
        // for null entries, whatever the object type.
        try {
        int i = 0;
        int j = 0;
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        wfObjectList.openBatchedList(22);
        int  size = wfObjectList.estimateCount();
        Object [] wiList = new Object [size];
        Object[] tempList = null;
        if ( size > 2000) {
			j =0;
			while ((tempList = wfObjectList.getNextBatch(1000)) != null)
			{
				if (j + tempList.length > wiList.length)
					wiList = Arrays.copyOf(wiList, j + tempList.length);

				for (i=0; i < tempList.length; i++) {
					wiList[j] = tempList[i];
					j++;
				}
			}
			wiList = Arrays.copyOf(wiList, j);
		}else if(size !=0)
                {
			wiList = wfObjectList.getNextBatch(size);
		}
            wfObjectList.closeList();
            IterateObjectArrayIfNotEmpty(wiList,"Filter.FILTER_LAST");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in getLastList", e);
        }
    }
    /**
     * createPlanVersion
     **/
    public void getPlanVersionInfo(TestRecorder tr) throws Exception {
       // Creates a plan version from resultPlan, reads the version history of IFLOW_API_TEST and
       // checks every element after the first, then calls the two other createPlanVersion forms. A
       // failed call is marked, wrapped by the inner logAndRethrow and wrapped again by the outer
       // catch.
       try {
        try {
            wfSession.createPlanVersion(APITEST, "TestingPlanVersion API's", resultPlan);
            tr.markPassed("WFAdminSession.createPlanVersion(planName, versionComment, Plan)");
        } catch (Exception e) {
            tr.markFailed("WFAdminSession.createPlanVersion(planName, versionComment, Plan)",
                          " Failed while creating Plan version ");
            logAndRethrow("WFAdminSession.createPlanVersion(planName, versionComment, Plan)", e);
        }
        /* getPlanVersionHistory()
         * Asserts the attributes of each history element
         */
        PlanVersionHistoryElement[] planVersionHistory = null;

        try {
            planVersionHistory = wfSession.getPlanVersionHistory(APITEST);
            tr.markPassed("WFAdminSession.getPlanVersionHistory()");
        }
        catch (Exception e) {
            tr.markFailed("WFAdminSession.getPlanVersionHistory()", " Failed while retrieving Plan version history");
            logAndRethrow("WFAdminSession.getPlanVersionHistory()", e);
        }
        // The history array is set whenever this loop is reached, because a failed fetch has
        // already thrown out of the method. The i != 0 test skips the element at index 0.
        for (int i = 0; i < planVersionHistory.length; i++) {
            if (i != 0) {
                try {
                    // Only checks that getCreationTime does not throw; the value it returns is
                    // ignored.
                    planVersionHistory[i].getCreationTime();
                    tr.markPassed("PlanVersionHistoryElement.getCreationTime()");
                }
                catch (Exception e) {
                    tr.markFailed("PlanVersionHistoryElement.getCreationTime()", " Possibly an error");
                    logAndRethrow("PlanVersionHistoryElement.getCreationTime()", e);
                }
                int majorVersion = planVersionHistory[i].getMajorVersion();
                if (majorVersion > 0) {
                    tr.markPassed("PlanVersionHistoryElement.getMajorVersion()");
                }
                else {
                    tr.markFailed("PlanVersionHistoryElement.getMajorVersion()", " Possibly an error");
                }
                // Elements will be 0 always.
                testAndReport("PlanVersionHistoryElement.getMinorVersion()",planVersionHistory[i].getMinorVersion(), 0);
                // Owner must be the configured user
                testAndReport("PlanVersionHistoryElement.getOwner()",planVersionHistory[i].getOwner(), tr.getRequiredProperty("username"));

                // Parent version is expected to be null or blank.
                String parentVersion = planVersionHistory[i].getParentVersion();
                // Null and a blank string both pass; the trim makes a string of only spaces count
                // as blank.
                if (parentVersion == null) {
                    tr.markPassed("PlanVersionHistoryElement.getParentVersion() Excpected 'null' ");
                }
                else if (parentVersion != null && parentVersion.trim().length() == 0) {
                    tr.markPassed("PlanVersionHistoryElement.getParentVersion() Excpected 'null' ");
                }
                else {
                    tr.markFailed("PlanVersionHistoryElement.getParentVersion()",
                                  "Excpected 'null' but got a " + parentVersion + " value ");
                }
                long planId = planVersionHistory[i].getPlanId();
                if (planId > 0) {
                    tr.markPassed("PlanVersionHistoryElement.getPlanId()");
                }
                else {
                    tr.markFailed("PlanVersionHistoryElement.getPlanId()",
                                  "Expected a value grater than zero, but got '" + planId + "' instead.");
                }
                // The state is expected to be 0, and the comment must match the text passed to
                // createPlanVersion above.
                testAndReport("PlanVersionHistoryElement.getState()", planVersionHistory[i].getState(), 0);
                testAndReport("PlanVersionHistoryElement.getVersionComment()", planVersionHistory[i].getVersionComment(), "TestingPlanVersion API's");
            }
        }

        //overloaded methods
        try {
            // The form that takes only the plan name and a comment.
            wfSession.createPlanVersion(APITEST, "TestingPlanVersion API's");
            tr.markPassed("WFAdminSession.createPlanVersion(planName, versionComment)");
        } catch (Exception e) {
            tr.markFailed("WFAdminSession.createPlanVersion(planName, versionComment)",
                          " Failed while creating Plan version ");
            logAndRethrow("WFAdminSession.createPlanVersion(planName, versionComment)", e);
        }
        try {
            // The form that also takes a source version string, here 1.0.
            wfSession.createPlanVersion(APITEST, "TestingPlanVersion API's", "1.0");
            tr.markPassed("WFAdminSession.createPlanVersion(planName, versionComment, versionFrom)");
        } catch (Exception e) {
            tr.markFailed("WFAdminSession.createPlanVersion(planName, versionComment, versionFrom)",
                          " Failed while creating Plan version ");
            logAndRethrow("WFAdminSession.createPlanVersion(planName, versionComment, versionFrom)", e);
        }
       }
        catch (Exception e) {
            logAndRethrow("Exception caught in getPlanVersionInfo", e);
        }
    }


    private ProcessInstance waitForProcessCompletion(TestRecorder tr) throws Exception {
		// Polls the instance stored in piId until its state is STATE_CLOSED, fetching a new copy
		// each round, with a SafeSleep nap between polls. The loop itself has no iteration limit.
		String msg = new StringBuffer().append("Waiting for process id ").append(piId).append(" to complete").toString();
        debug(msg);
        SafeSleep sleeper = new SafeSleep(msg);
        ProcessInstance pi = WFObjectFactory.getProcessInstance(piId, wfSession);
        while (pi.getState() != ProcessInstance.STATE_CLOSED) {
            sleeper.nap();
            // A fresh fetch is needed because the loop tests the state of the object it holds.
            pi = WFObjectFactory.getProcessInstance(piId, wfSession);
        }
        return pi;
    }

    public void checkJavaActionExecution(TestRecorder tr) throws Exception {
        try {
            // After the close, each action-written data item must hold its action's result, while
            // the two escalate list items must still hold their starting values, iflow and
            // TWFAdminRole.
            ProcessInstance pi = waitForProcessCompletion(tr);
            testAndReport("UDA.PlanInitJAS",pi.getDataItem("PlanInitJAS").getValue(), "ProcessInitialized");
            // The bean result is only checked when the same property caused the commit set to be
            // built.
            if (tr.getProperty("ExampleJABeanDeployed", "no").equalsIgnoreCase("yes")) {
                testAndReport("UDA.PlanCommitJAS",pi.getDataItem("PlanCommitJAS").getValue(), "Hello, TEST!");
            }
            testAndReport("UDA.ActPrologueJAS",pi.getDataItem("ActPrologueJAS").getValue(), "ActivityInitialized");
            testAndReport("UDA.ActEpilogueJAS",pi.getDataItem("ActEpilogueJAS").getValue(), "ActivityCompleted");
            testAndReport("UDA.ActRoleJAS",pi.getDataItem("ActRoleJAS").getValue(), "RoleChanged");
            testAndReport("UDA.ConditionPrologueJAS",pi.getDataItem("ConditionPrologueJAS").getValue(), "ConditionNodeInitalized");
            testAndReport("UDA.ConditionEpilogueJAS",pi.getDataItem("ConditionEpilogueJAS").getValue(), "ConditionNodeEvaluated");
            testAndReport("UDA.OrEpilogueJAS",pi.getDataItem("OrEpilogueJAS").getValue(), "OrNodeEvaluated");
            testAndReport("UDA.AndEpilogueJAS",pi.getDataItem("AndEpilogueJAS").getValue(), "AndNodeEvaluated");
            testAndReport("UDA.DelayPrologueJAS",pi.getDataItem("DelayPrologueJAS").getValue(), "DelayNodeInitialized");
            testAndReport("UDA.DelayEpilogueJAS",pi.getDataItem("DelayEpilogueJAS").getValue(), "DelayNodeEvaluated");
            testAndReport("UDA.nameListAtt",pi.getDataItem("nameListAtt").getValue(), "iflow");
            testAndReport("UDA.groupListAtt",pi.getDataItem("groupListAtt").getValue(), "TWFAdminRole");
            testAndReport("UDA.TimerJAS",pi.getDataItem("TimerJAS").getValue(), "TimerExecuted");
            testAndReport("UDA.SubprocessPrologueJAS",pi.getDataItem("SubprocessPrologueJAS").getValue(), "SubprocessNodeInitalized");
            testAndReport("UDA.SubprocessEpilogueJAS",pi.getDataItem("SubprocessEpilogueJAS").getValue(), "SubprocessNodeCompleted");
        }
        catch (Exception e) {
            logAndRethrow("Exception caught in checkJavaActionExecution", e);
        }
    }

    /**
     * Marks testSetting passed when the array is non-empty and has no null entry; the first null
     * marks it failed and stops. A null or empty array returns without a mark, so such a list
     * neither passes nor fails.
     */
    private void IterateObjectArrayIfNotEmpty(Object[] wiList,String testSetting) throws Exception {
        if (wiList == null) return;
        if (wiList.length == 0) return;
        for (int i = 0; i < wiList.length;i++) {
            if (wiList[i] == null) {
                tr.markFailed(testSetting, "array of objects had a null at index="+i);
                return;
            }
        }
        tr.markPassed(testSetting);
        return;
    }

    /**
     * Same rule, casting each entry to ProcessInstance; an entry of another type throws
     * ClassCastException, which the calling step wraps. The log line is written first, whatever
     * the array holds.
     */
    private void IterateProcessInstanceArrayIfNotEmpty(Object[] piList,String testSetting) throws Exception {
        tr.log("Looking for " + testSetting + ".  There might not be any, in which case this test will not really test them.");
        if (piList == null) return;
        if (piList.length == 0) return;
        for (int i = 0; i < piList.length;i++) {
            ProcessInstance pi = (ProcessInstance)piList[i];
            if (pi == null) {
                tr.markFailed(testSetting, "array had no ProcessInstance at index="+i);
                return;
            }
        }
        tr.markPassed(testSetting);
        return;
    }

    /**
     * Same rule, casting each entry to WorkItem.
     */
    private void IterateWorkItemArrayIfNotEmpty(Object[] wiList,String testSetting) throws Exception {
        if (wiList == null) return;
        if (wiList.length == 0) return;
        for (int i = 0; i < wiList.length;i++) {
            WorkItem wi = (WorkItem)wiList[i];
            if (wi == null) {
                tr.markFailed(testSetting, "array had no WorkItem at index="+i);
                return;
            }
        }
        tr.markPassed(testSetting);
        return;
    }

    /**
     * Same rule, casting each entry to Plan.
     */
    private void IteratePlanArrayIfNotEmpty(Object[] plList,String testSetting) throws Exception {
        if (plList == null) return;
        if (plList.length == 0) return;
        for (int i = 0; i < plList.length;i++) {
            Plan pl = (Plan)plList[i];
            if (pl == null) {
                tr.markFailed(testSetting, "array had no Plan at index="+i);
                return;
            }
        }
        tr.markPassed(testSetting);
        return;
    }

	/**
	 * Checks that a failed login reports a message matching the ErrorMessage templates
	 */
    public void testErrorMessage() {
		// getBundle and getString run outside the try, so a missing bundle or key throws
		// MissingResourceException out of this method into the catch in runTests.
		ResourceBundle resource = ResourceBundle.getBundle("ErrorMessage");
		String template1 = resource.getString("ibpm10110");
		String template2 = resource.getString("ibpm18816");
		try {
			String username = "api_bogus_username";
			String password = "api_bogus_password_xx";
			// The field holds this new session until login() runs in runTests.
			wfSession = WFObjectFactory.getWFAdminSession();
			wfSession.initForApplication(null, tr.getProps());
            // Flow is appended to the servername property to form the name passed to logIn.
            wfSession.logIn(tr.getRequiredProperty("servername")+"Flow", username, password);
			// Reaching this line means the bogus login succeeded, which is marked as a failure.
			tr.markFailed("Login error message", "Expected '" + template1 + " or " + template2 + "' but got '" + "no error message" + "' instead.");
		} catch (Exception e) {
			// the login failure message must match one of the resource file templates
			if (isThisTemplate(e.toString(), template1) || isThisTemplate(e.toString(), template2)) {
				tr.markPassed("ErrorMessage.properties file exists inside i-Flow model");
			} else {
				tr.markFailed("ErrorMessage.properties file exists inside i-Flow model", "Expected '" + template1 + " or " + template2 + "' but got '" + e.toString() + "' instead.");
			}
		}
	}

	// returns true if the message contains every literal part of the template,
	// the <$n> placeholders being skipped.
	private static boolean isThisTemplate(String message, String template) {
		// The pattern removes only placeholders with a single digit, <$0> to <$9>. Each remaining
		// piece must occur somewhere in the message, in any order. For example, a template such as
		// Cannot log in <$1> as <$2>. gives the pieces Cannot log in, as and the final full stop,
		// and each must appear.
		String [] strs = template.split("\\<\\$\\d\\>", 0);
		for (int i = 0; i < strs.length; i++) {
			if (message.indexOf(strs[i]) == -1) {
				return false;
			}
		}
		return true;
	}

    /**
     * Method to logout of the session
     **/
    public void logOut() throws Exception {
      try {
        // The null check makes a second call do nothing. The field is cleared only after logOut
        // returns without throwing.
        if (wfSession != null) {
          wfSession.logOut();
          wfSession = null;
        }
      } catch (Exception e) {
        logAndRethrow("Exception caught while trying to logOut", e);
      }
      return;
    }

    /**
     * Removes process instances and plans left over from a previous run.
     **/
    public void cleanup() throws Exception {
      try {
        // Deletes in four passes: instances of the sub-plan, instances of the main plan, then the
        // sub-plan and the main plan themselves, so instances go before the plans they came from.
        // Each pass reads a single batch, at most 10 instances or 50 plans, so anything beyond
        // that stays.
        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

        wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "_SUBPLAN'");
        wfObjectList.openBatchedList(0);
        Object [] wiList = wfObjectList.getNextBatch(10);
        wfObjectList.closeList();

        if ((wiList != null) && (wiList.length >0)){
          for (int i = 0; i < wiList.length ; i++){
              ProcessInstance pi = (ProcessInstance) wiList[i];
              wfSession.deleteProcessInstance(pi.getId());
          }
        }

        // A new list is taken for each pass, each with its own single name filter.
        wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

        wfObjectList.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(0);
        wiList = wfObjectList.getNextBatch(10);
        wfObjectList.closeList();

        if ((wiList != null) && (wiList.length >0)){
          for (int i = 0; i < wiList.length ; i++){
              ProcessInstance pi = (ProcessInstance) wiList[i];
              wfSession.deleteProcessInstance(pi.getId());
          }
        }

        wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

        wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "=", "'" +APITEST+ "_SUBPLAN'");
        wfObjectList.openBatchedList(8);
        wiList = wfObjectList.getNextBatch(50);
        wfObjectList.closeList();

        if ((wiList != null) && (wiList.length >0)){
          for (int i = 0; i < wiList.length ; i++){
              Plan pl = (Plan) wiList[i];
              wfSession.deletePlan(pl.getId());
          }
        }

        wfObjectList = WFObjectFactory.getWFObjectList(wfSession);

        wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "=", "'" +APITEST+ "'");
        wfObjectList.openBatchedList(8);
        wiList = wfObjectList.getNextBatch(50);
        wfObjectList.closeList();

        if ((wiList != null) && (wiList.length >0)){
          for (int i = 0; i < wiList.length ; i++){
              Plan pl = (Plan) wiList[i];
              wfSession.deletePlan(pl.getId());
          }
        }

        // Passed is marked once, after all four passes. A delete failure is wrapped before this
        // line and aborts the run.
        tr.markPassed("Clean up processes and templates from previous test run");
      } catch (Exception e){
        logAndRethrow("Exception caught in cleanup", e);
      }
      return;
    }


    /**
     * Never returns normally: it always throws an ExceptionWrapper carrying the message and the
     * cause. Code after a call to it does not run, and a failure inside nested try blocks is
     * wrapped again by each enclosing catch that calls it.
     */
    public void logAndRethrow(String message, Exception e) throws Exception {
        throw new ExceptionWrapper(message,e);
    }

    // Runs this test through the TestDriver with this class as its argument.
    public static void main(String[] args) {
      // Passes this class's full name as the only argument to TestDriver.main, which runs the
      // test.
      String[] newArgs = new String[1];
      newArgs[0] = "com.belnonex.iflowqa.testframe.APITest";
      TestDriver.main(newArgs);

      // to exit quietly.
      System.exit(0);
    }

}
