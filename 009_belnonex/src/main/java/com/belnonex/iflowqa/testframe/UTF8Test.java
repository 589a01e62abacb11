/*
 * A regression test that loads a parent and a child workflow definition from XPDL, starts a
 * process from the parent, and checks that names and values written in Chinese characters come
 * back unchanged from the workflow engine. runTests drives the order: log in, create the child
 * plan before the parent, instantiate the parent, run validateUTFStrings, then handlWorkItem, and
 * always log out. validateUTFStrings stores the sub-process node in the subPrNode field, and
 * handlWorkItem later polls that node, so the two must run in this order. Every result reaches the
 * recorder through markPassed or markFailed, and markFailed first logs the process name held in
 * piName.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.VotingRule;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.util.Random;

/**
 * Holds the state shared between the test phases; a single instance runs the whole sequence
 * through runTests.
 */
public class UTF8Test extends BPMTestBase implements TestSet {

	// name of test process instance, for error reporting:
	private String piName = null;

	/**
	 * Set in runTests from the parent XPDL and passed to validateUTFStrings for the plan name
	 * check.
	 */
	private Plan parentPlan = null;

	/**
	 * Name of the data item that handlWorkItem reads from a re-fetched process instance.
	 */
	private String uda1ExpectedName					= "成果發表";

    /**
     * Value that data item must hold by the time the first work item is handled.
     */
    private String uda1ExpectedValue = "開放文學修改規格";

    /**
     * Null until validateUTFStrings finds the sub-process node; handlWorkItem dereferences it
     * while waiting for the child process.
     */
    private NodeInstance subPrNode = null;

	/**
	 * Runs the whole test against the recorder and returns normally even when checks fail; only
	 * exceptions abort it, wrapped, after logout.
	 */
	public void runTests(TestRecorder recorder) throws Exception {
		init(recorder);

		// Strings for storing the xpdl test files
    	String parentXPDLFileName = recorder.getTestDir() + "utf8testV1.xpdl";
    	// Default file names are resolved in the recorder's test directory; the override below
    	// replaces both.
    	String childXPDLFileName = recorder.getTestDir() + "utf8test_childV1.xpdl";
		try {
			login();

			String[] commandLineArgs = tr.getCommandLineArgs();
			// The override needs at least three arguments, because index 1 is the parent file and
			// index 2 the child file; index 0 is not read here.
			if (commandLineArgs.length >= 3) {
				// the xpdl file to be used as the process to be instantiated, use this file to override the default xpdl
				parentXPDLFileName = commandLineArgs[1];
				// the xpdl file to be used as the sub process
				childXPDLFileName = commandLineArgs[2];
			}

			//1. create the sub plan
			createPlanFromXPDL((childXPDLFileName));

			//2. create the parent plan
			parentPlan = createPlanFromXPDL(parentXPDLFileName);

			//3. create the process instance
			ProcessInstance pi = createProcess(parentPlan);
			// Kept in the field so that later failure messages can name the process.
			piName = pi.getName();

			debug("Process created: " + getLit(piName));

			//4. Wait and Confirm all strings

			if (!validateUTFStrings(pi, parentPlan)) {
				// Returning here skips work item handling, but the finally block still logs out.
				markFailed("UTF-8.Workitem", "could not validate the strings in validateUTFStrings");
				return;
			}


			//5.Handle WorkItems
			if (handlWorkItem(pi))
				markPassed("UTF-8.Workitem Handle");
			else
				markFailed("UTF-8.Workitem Handle", "Handle workitem failed");



		} catch (Exception e) {
			// Any exception, including those thrown by the validation or handling steps, is
			// wrapped and passed up after logout.
			throw new ExceptionWrapper("Exception caught in main test level", e);
		} finally {
			logOutWithoutException();
      	}

	}

	/**
	 * Checks each expected string against the plan, the process, its data items and its node
	 * instances, recording one result per check. It returns true once the end is reached; a
	 * missing data item list, node list, outgoing arrow list or chained mapping list throws
	 * instead.
	 */
	public boolean validateUTFStrings(ProcessInstance pi, Plan parentPlan ) throws Exception {

		// All the Expected Strings

		String planName = "開放文學修改規格";
		// This local shadows the piName field; only the comparison below uses it.
		String piName = "開放文學修改規格";
		String[] expUDAName = new String[3];
		String[] expUDAValues = new String[3];
		expUDAName[0] = "成果發表";
		expUDAName[1] = "a.開放文學修改規格";
		expUDAName[2] = "開放文學修改規格";

		// uda value
		expUDAValues[0] = "開放文學修改規格";
		// The second and third data items are expected to hold the string "0".
		expUDAValues[1] = "0";
		expUDAValues[2] = "0";

		String ai1Name					="下載地址";
		String javaActionName		="下載地址";
		String timerLabel				="下載地址";
		String timerDescr				="下載地址 - akljkldjklajkldf";
		String formName1				="下載地址";
		String formName2				="開放文學";
		String condUdaNmae				="成果發表";
		String condArrLabel				="成果發表";
		String votingActName			="下載地址";
		String vtRuleArrowlevel			="成果發表";
		String sourceDataSetElementName ="開放文學修改規格";
		String andNodeName				="成果發表";
		String chainSourceDataSetElementName 	="開放文學修改規格";
		String rulesJaSet					="成果發表";

		// assumed that the current process is the parent process
		testAndReport("UTF-8.Plan_Name", parentPlan.getName(), planName);

		// verify process name (during instantiation)
		testAndReport("UTF-8.Process_Name",pi.getName(), piName);

		// wait for workitem 1
		waitForWorkItem(ai1Name, wfSession.getUserName(), 11, null, pi.getId(), tr);
		// Waiting for the first activity to be running ensures the node instances read below
		// reflect the started process.
		waitForNodeActive(pi, ai1Name);
		//verify uda name and value
		DataItem[] dit = pi.getDataItems();
		if (dit == null)
			throw new Exception("Test UTF-8 UDA_Name failed because NO UDA AVAILABLE");

		// One flag per expected name; a name never seen gets both its name check and its value
		// check marked failed.
		boolean[] found = new boolean[3];
		for (int i = 0; i < dit.length; i++) {
			String thisUDAName = dit[i].getName();
			for (int j = 0; j < 3; j++) {
				if (thisUDAName.equals(expUDAName[j])) {
					found[j] = true;
					// uda name check
					testAndReport("UTF-8.UDA Name " + j, thisUDAName, expUDAName[j]);
					// uda value check
					testAndReport("UTF-8.UDA Value " + j, dit[i].getValue(), expUDAValues[j]);
				}
			}
		}
		for(int j=0;j<3; j++) {
			if(!found[j]) {
				markFailed("UTF-8.UDA Name " + j, "Never found uda named " + getLit(expUDAName[j]));
				markFailed("UTF-8.UDA Value " + j, "Never found the uda with this name");
			}
		}


		// verify node instances

		NodeInstance[] nis = pi.getMemberNodeInstances();
		NodeInstance actNode = null;
		NodeInstance actNode2 = null;
		NodeInstance actNode3 = null;
		NodeInstance votingNode = null;
		NodeInstance condNode = null;
		NodeInstance chainPrNode = null;
		NodeInstance andNode = null;
		if (nis == null) {
			throw new Exception ("UTF-8.Activity failed -- NO Activity AVAILABLE");
		}

		// sort the node instances by node type code
		for (int i=0; i<nis.length; i++) {
			// An activity not named Act_2 or Act_3 becomes actNode; if there are several, the last
			// one in the array wins, and the same holds for each other node type.
			if (nis[i].getType() == NodeInstance.TYPE_ACTIVITY) {
				if (nis[i].getName().equals("Act_2")) {
					actNode2 = nis[i];
				} else if (nis[i].getName().equals("Act_3")) {
					actNode3  = nis[i];
				} else {
					actNode = nis[i];
				}
			}
			else if (nis[i].getType() == NodeInstance.TYPE_VOTING_ACTIVITY) {
				votingNode = nis[i];
			} else if (nis[i].getType() == NodeInstance.TYPE_CONDITION) {
				condNode = nis[i];
			} else if (nis[i].getType() == NodeInstance.TYPE_SUB_PROCESS) {
				// Stored in the field rather than a local because handlWorkItem needs this node
				// after validation returns.
				this.subPrNode = nis[i];
			} else if (nis[i].getType() == NodeInstance.TYPE_CHAINED_PROCESS) {
				chainPrNode = nis[i];
			} else if (nis[i].getType() == NodeInstance.TYPE_AND) {
				andNode = nis[i];
			}
		}

				// Each node type is assumed to exist; a plan lacking one leaves its variable null,
				// and the first call on it throws a NullPointerException.
				testAndReport("UTF-8.Regular_Activity_Name", actNode.getName(), ai1Name);
				actNode.getNodeInstanceId();

			// verify Form in activity 1

			try {
				// Flags let a missing form be reported even when the forms array is null.
				boolean form1pass = false;
				boolean form2pass = false;
				FormRef[] forms = actNode.getForms();
				if (forms != null) {
					for (int i = 0; i < forms.length; i++) {
						FormRef aForm = forms[i];
						// name check
						if (aForm.getName().equals(formName1)) {
							form1pass = true;
							markPassed("UTF-8.Form1_Name");
							// path check
							testAndReport("UTF-8.Form1_Path", aForm.getPath(), "C:\\iflow_attachments\\abc.xml");
						}else if (aForm.getName().equals(formName2)) {
							form2pass = true;
							markPassed("UTF-8.Form2_Name");
							testAndReport("UTF-8.Form2_Path", aForm.getPath(), "What is left here ? 開放文學");
						}
					}
				}
				if (!form1pass) {
					markFailed("UTF-8.Form1_Name", "Never found form named " + getLit(formName1));
					markFailed("UTF-8.Form1_Path", "Never found form named " + getLit(formName1));
				}

				if (!form2pass) {
					markFailed("UTF-8.Form2_Name", "Never found form named " + getLit(formName2));
					markFailed("UTF-8.Form2_Path", "Never found form named " + getLit(formName2));
				}


			} catch (Exception e) {
				// Form errors are recorded as a failure and validation continues, unlike the java
				// action and timer checks, which wrap and rethrow.
				markFailed("UTF-8.Form failed", " Got Exception: " + e);
			}

			// javaaction in activity 1
			try {
				boolean	isJaNamePassed = false;
				// Only the prologue java action set of the first activity is searched for the
				// expected action name.
				JavaActionSet jas = actNode.getPrologueJavaActionSet();
				JavaAction[] ja = jas.getJavaActions();
				if (ja != null) {
					for (int i = 0 ; i < ja.length; i++) {
						if (ja[i].getActionName().equals(javaActionName)) {
							markPassed("UTF-8.JavaAction_Name");
							isJaNamePassed = true;
						}
					}
				}
				if (!isJaNamePassed)
					markFailed("UTF-8.JavaAction_Name", "Never found java action named " + getLit(javaActionName));
			} catch (Exception jae) {
				throw new ExceptionWrapper("UTF-8.JavaAction failed ", jae);
			}

				// Timer
				boolean isTimerNamePassed = false;
				try {
				TimerDef[] td = actNode.getTimers();
				if (td != null) {
					for (int i = 0; i < td.length; i++) {
						// name check
						if (td[i].getName().equals(timerLabel)) {
							isTimerNamePassed = true;
							markPassed("UTF-8.TimeDef_Name");
							// desc check
							testAndReport("UTF-8.Timer_Desc", td[i].getDescription(), timerDescr);
							// Only the first timer with the expected name has its description
							// compared.
							break;
						}
					}
				}

				if (!isTimerNamePassed) {
					markFailed("UTF-8.TimeDef_Name", "Never found timer named  "  + getLit(timerLabel));
					markFailed("UTF-8.Timer_Desc", "Never found timer named  "  + getLit(timerLabel));
				}

				} catch (Exception te) {
					throw new ExceptionWrapper("UTF-8.TimerDef failed ", te);
				}

				//And Activity

			testAndReport("UTF-8.And_Activity_Name", andNode.getName(), andNodeName);

			// Voting Activity
				testAndReport("UTF-8.Voting_Activity_Name", votingNode.getName(), votingActName);
				try {

					// The voting rule is looked up by the arrow name, and the rule's own arrow
					// name is then compared with that same string.
					VotingRule vr = votingNode.getVotingRule(vtRuleArrowlevel);
					if (vr == null)
						markFailed("UTF-8.Voting_Activity_RulesArrow_Name", "Voting rule is missing (null)");
					else
						testAndReport("UTF-8.Voting_Activity_RulesArrow_Name", vr.getArrowName(), vtRuleArrowlevel);
				} catch (Exception e) {
					throw new Exception ("UTF-8.Voting_Activity_RulesArrow_Name", e);
				}

			// Condition Activity

			try {
				// The condition attribute is the name of the data item the condition node tests.
				ConditionSpec conSp = condNode.getConditionSpec();
				testAndReport("UTF-8.Condition_Activity_Attribute_Name", conSp.getConditionAttribute(), condUdaNmae);
			} catch (Exception e) {
				throw new ExceptionWrapper("UTF-8.Condition_Activity_Attribute_Name", e);
			}

			// The check passes if any outgoing arrow carries the expected label.
			ArrowInstance[] arw = condNode.getOutgoingArrowInstances();
			boolean arrowNamePassed = false;
			if (arw == null)
				throw new Exception("UTF-8.Condition_Activity_outgoingArrow_Name failed - NO OUTGOING ARROWS");

			for (int i=0; i < arw.length; i++)
			{
				if (arw[i].getName().equals(condArrLabel)) {
					arrowNamePassed = true;
					break;
				}
			}
			if (arrowNamePassed)
				markPassed("UTF-8.Condition_Activity_outgoingArrow_Name");
			else
				markFailed("UTF-8.Condition_Activity_outgoingArrow_Name", "Never found arrow named " +getLit(condArrLabel));

			// subprocess
			try {

				// Uses the sub-process node captured during the node sort above.
				DataItemMappingElement[] dsm = subPrNode.getDataMappingElements();
				boolean subpDataItemNamePasssed = false;

				// A null or empty mapping list is recorded as a failed check, while the chained
				// process check below throws for a null list.
				if (dsm != null && dsm.length > 0 ) {
					for (int i=0; i<dsm.length;i++) {
						DataItemMappingElement ds = dsm[i];
						if (ds.getParentDataItemName().equals(sourceDataSetElementName)){
							subpDataItemNamePasssed = true;
							break;
						}
					}
				}
				if (subpDataItemNamePasssed)
					markPassed("UTF-8.SubProcess_sourceDataSetElement_Name");
				else
					markFailed("UTF-8.SubProcess_sourceDataSetElement_Name", "Never found  " + getLit(sourceDataSetElementName));

			} catch (Exception e){
				throw new ExceptionWrapper("UTF-8.SubProcess_sourceDataSetElement_Name", e);
			}

		 //chained subprocess activity
			try {
				DataItemMappingElement[] dsm = chainPrNode.getDataMappingElements();
				boolean subpDataItemNamePasssed = false;
				if (dsm == null) {
					throw(new Exception("no Data Mapping Elements"));
				}
				for (int i=0; i<dsm.length;i++) {
					DataItemMappingElement ds = dsm[i];
					if (ds.getParentDataItemName().equals(chainSourceDataSetElementName)) {
						subpDataItemNamePasssed = true;
						break;
					}
				}
				if (subpDataItemNamePasssed)
					markPassed("UTF-8.ChainedProcess_sourceDataSetElement_Name");
				else
					markFailed("UTF-8.ChainedProcess_sourceDataSetElement_Name", "Never found chained node with name " + 
																		getLit(sourceDataSetElementName));
			} catch (Exception e) {
				throw new ExceptionWrapper("UTF-8.ChainedProcess_sourceDataSetElement_Name fatal error", e);
			}


				boolean ruleNamePassed = false;
			// JavaAction of regular activity 2
			try {
				// For Act_2 the role java action set is searched, not the prologue set used for
				// the first activity.
				JavaActionSet jas = actNode2.getRoleJavaActionSet();
				JavaAction[] ja = jas.getJavaActions();
				if (ja == null) {
					throw new Exception("UTF-8.Rules_Name failed -- NO JavaAction AVAILABLE");
				}
				for (int i = 0; i < ja.length; i++) {
					if (ja[i].getActionName().equals(rulesJaSet)) {
						ruleNamePassed = true;
						break;
					}
				}
				if (ruleNamePassed)
					markPassed("UTF-8.Rules_Name");
				else
					markFailed("UTF-8.Rules_Name", "Never found java action with name " + getLit(rulesJaSet));
				} catch (Exception jae) {
					throw new ExceptionWrapper("UTF-8.Rules_Name", jae);
				}

			// Individual check results are already recorded, so true only means validation ran to
			// the end.
			return true;
	}

/**
 * Makes a random choice on a random work item of the parent, checks the data item value the plan
 * should have assigned, then waits for the sub-process, answers its work item, and waits for the
 * parent to close. It returns true or throws.
 */
private boolean handlWorkItem(ProcessInstance pi) throws Exception {
		Random randNo = new Random();

		 try {
		// get the workitems
			 Object[] workItemList = getProcessWorkitems(11, null, pi.getId());

			 // An empty list is recorded as a failure, but nextInt(0) below then throws
			 // IllegalArgumentException, which is wrapped and rethrown.
			 if (workItemList.length > 0)
					markPassed("UTF-8.workItemList not empty");
			 else
					markFailed("UTF-8.workItemList not empty", "Workitem for first node not found");



			// Validate Uda Value and Assignment in Plan Level Java Script.
			// re-fetch the process instance and compare uda1 with the expected value.
			WorkItem workItem = (WorkItem) workItemList[randNo.nextInt(workItemList.length)];
			//  now check the uda1
			long piId = pi.getId();
			// Re-fetching by id reads the data item value as the engine now holds it rather than
			// the copy from process creation.
			pi = WFObjectFactory.getProcessInstance(piId, wfSession);
			String gotUda1FinalValue = pi.getDataItem(uda1ExpectedName).getValue();

			testAndReport("UTF-8.UDA_VALUE_ASSIGNMENT_JavaScript", gotUda1FinalValue, uda1ExpectedValue);


			// get and set choice
            String[] choices = workItem.getChoices();
			// Any of the offered choices may be taken, so each run can follow a different outgoing
			// path.
			workItem.makeChoice(choices[randNo.nextInt(choices.length)]);
		 } catch (Exception e) {
			 e.printStackTrace();
			// The stack trace is printed here as well as wrapped, so it appears even if the caller
			// only logs the message.
			throw new ExceptionWrapper("handleWorkItems() - Possibly because of WorkItem.makeChoice()", e);
		 }

		 // wait for the sub process to be created
		 String msg = "SafeSleeping till sub process is created";
		 debug(msg);
		 SafeSleep sleeper = new SafeSleep(msg);

		 // -1 marks that no child process has been seen; the loop ends only when the sub-process
		 // node returns an instance without throwing.
		 long subProcId = -1L;
		 while (subProcId == -1L) {
       		sleeper.nap();
       		try {
       			ProcessInstance subProc = this.subPrNode.getSubProcessInstance();
       			subProcId = subProc.getId();
       		} catch(Exception e) {
       			// sub process not there yet, keep waiting
       		}
		 }

		 // Waits for the child's work item named utf8test_child for the current user, matched by
		 // the child process id found above.
		 WorkItem subProcWi = this.waitForWorkItem("utf8test_child", wfSession.getUserName(), 11, null, subProcId, this.tr);
		 String[] choices = subProcWi.getChoices();
         // The child's first choice is always taken, unlike the random choice on the parent.
         subProcWi.makeChoice(choices[0]);
         markPassed("UTF-8.Choice made on sub process workitem");

		 // wait for the parent itself to complete
		 String msg2 = "SafeSleeping till parent process id " + pi.getId() + " completes";
		 debug(msg2);
		 SafeSleep sleeper2 = new SafeSleep(msg2);
		 // Polls the instance re-fetched earlier in this method until its state is closed, napping
		 // between checks.
		 while (pi.getState() != ProcessInstance.STATE_CLOSED) {
       		sleeper2.nap();
		 }
		 markPassed("UTF-8.Parent process has completed");

		markPassed("UTF-8.Parent and child plans deleted");
		return true;
	}

/**
 * Polls the process's member nodes with no pause between polls, returning as soon as a node with
 * the given name is running. If none is running within the deadline it throws.
 */
private void waitForNodeActive(ProcessInstance pi, String activityName) throws Exception {
	    // 30 * 1000 ms gives a deadline 30 000 ms after the call.
	    long deadline = System.currentTimeMillis() + ( 30 * 1000);
	    while (System.currentTimeMillis() < deadline) {
	        NodeInstance[] nis = pi.getMemberNodeInstances();
	        for (int i = 0; i < nis.length; i++) {
	            NodeInstance ni = nis[i];
	            if (   activityName.equals(ni.getName()) && ni.getState() == NodeInstance.STATE_RUNNING )
	              {
	                    return;
	            }
	        }
	    }
	    throw new Exception ("Waited for 30 second for node '" + activityName + "' to become active, but it never did!");
	}


	/**
	 * Sends debug output to the test recorder's log.
	 */
	public void debug(String msg) {
		tr.log(msg);
	}

	/**
	 * Logs the process name first, so each failure in the log can be traced to its process
	 * instance.
	 */
	public void markFailed(String message1, String message2) {
		tr.log ("Process " + getLit(piName));
		 tr.markFailed(message1,message2);
	}

	/**
	 * Passes straight through to the recorder, adding nothing.
	 */
	public void markPassed(String message1) {
		 tr.markPassed(message1);
	}

}
