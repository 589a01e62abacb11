package com.belnonex.iflowqa.testperf;

import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Point;

//=== BEGIN CLASS ====================================================
public class TemplateMaker {
	
	private WFSession _wfSession;
	private LogHandler _lh = null;
	//--------------------------------------------------------------------------
	public TemplateMaker(WFSession wfsession, LogHandler lh) {
		_wfSession = wfsession;
		_lh = lh;
	}
	//--------------------------------------------------------------------------
	public long createPlan(String planName, long userNumber, boolean	TempWithScrJaction) {
		int x = 100;
		int y = 150;
		long pid = -1;

		try {
			//Create a new plan template
			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(_wfSession);
			plan.startEdit();

			//Java action sets shared by all activity nodes
			JavaActionSet jactionPrologSet = null;
			JavaActionSet jactionEpilogSet = null;

			// The data items are declared before the scripts and actions that read and write them
			// are attached.
			if ( TempWithScrJaction == true ) {
				//Create data items for use in prologue and epilogue scripts and java actions
				plan.addDataItemRef("PrologJScrCntr", "INTEGER");
				plan.addDataItemRef("EpilogJScrCntr", "INTEGER");
				plan.addDataItemRef("PrologJActCntr", "INTEGER");
				plan.addDataItemRef("EpilogJActCntr", "INTEGER");

				//Create prologue java action set
				jactionPrologSet = WFObjectFactory.getJavaActionSet();
				JavaAction[] jActionProlog = jactionPrologSet.createJavaActions(1);
				jActionProlog[0].setActionName("PrologJAction");
				jActionProlog[0].setMethodName( "setUDAValue(String, String, IflowEnactmentContextIntf)" );
				jActionProlog[0].setClassName("com.belnonex.iflow.actions.IflowActions");
				// The three entries follow the three parameters of the method name above: a quoted
				// literal, a UDA reference and __IEC.
				jActionProlog[0].setArgumentsUDANames( "<E>\"PrologJActCntr\"</E><E>uda.PrologJScrCntr</E><E>__IEC</E>" );
				jactionPrologSet.setJavaActions(jActionProlog);

				//Create epilogue java action set
				jactionEpilogSet = WFObjectFactory.getJavaActionSet();
				JavaAction[] jActionEpilog = jactionEpilogSet.createJavaActions(1);
				jActionEpilog[0].setActionName("EpilogJAction");
				jActionEpilog[0].setMethodName( "setUDAValue(String, String, IflowEnactmentContextIntf)" );
				jActionEpilog[0].setClassName("com.belnonex.iflow.actions.IflowActions");
				jActionEpilog[0].setArgumentsUDANames( "<E>\"EpilogJActCntr\"</E><E>uda.EpilogJScrCntr</E><E>__IEC</E>" );
				jactionEpilogSet.setJavaActions(jActionEpilog);
			}

			plan.setName(planName);
			plan.setTitle(planName + " Performance Test");
			Node startNode = plan.addNode("Start", 0);
			startNode.setPosition(new Point(x, 50));

			// old holds the previous node so each new arrow links onto the chain.
			Node old = startNode;
			for (int i = 0; i < 4; i++) {
				Node new_node = plan.addNode("Perf" + (userNumber + 1 + i),
													 2);

				// If template need to be created  with jscripts and jactions
				if ( TempWithScrJaction == true ) {
					// This script updates a UDA for total number of prologue script exceutions
					// steps to be taken for the same in the script are:
					// get the value of uda
					// increment that value by one
					// set the uda value using setProcessAttribute call
					String prologScript = "var x = getProcessAttribute(\"PrologJScrCntr\");setProcessAttribute(\"PrologJScrCntr\",\"Integer\",x+1);";
					// This script updates a UDA for total number of epilogue script exceutions
					// steps to be taken for the same in the script are:
					// get the value of uda
					// increment that value by one
					// set the uda value using setProcessAttribute call
					String epilogScript = "var x = getProcessAttribute(\"EpilogJScrCntr\");setProcessAttribute(\"EpilogJScrCntr\",\"Integer\",x+1);";

					//Set prologue and epilogue scripts to the node
					new_node.setPrologueScript(prologScript);
					new_node.setEpilogueScript(epilogScript);

					//Set Java action sets to the node
					new_node.setPrologueJavaActionSet(jactionPrologSet);
					// The same two action set objects are shared by all four nodes; they are set
					// only when the flag is true.
					new_node.setEpilogueJavaActionSet(jactionEpilogSet);
				}

				//Set node's area on the screen
				new_node.setPosition(new Point(x, y));

				//Set the node's role
				new_node.setRole("Group" + (userNumber + 1 + i));

				//Add arrow to the node on the graph
				plan.addArrow("Action" + (1 + i), old, new_node);

				old = new_node;

				// Gives a U-shaped layout: (100,150), (100,275), (300,275), (300,150), with Start
				// at (100,50) and Exit at (300,50).
				if (i == 0) y += 125;	//Move one down
				if (i == 1) x += 200;	//Move one to the right;
				if (i == 2) y -= 125;	//Move one up
			}

			Node exitNode = plan.addNode("Exit", 1);
			exitNode.setPosition(new Point(x, 50));
			plan.addArrow("Action5", old, exitNode);
			//Construct the actual process template from the plan template
			Plan newplan = plan.createProcessDef();
			// The id comes from the plan returned by createProcessDef, not from the edited plan.
			pid = newplan.getId();
		}
		catch( Exception e ) {
			e.printStackTrace();
			_lh.print(e.toString());
			_lh.closeLog();
			// Any failure closes this user's log and ends the JVM, so -1 is never returned.
			System.exit(-1);
		}
		return pid;
	}
} //=== END CLASS ====================================================
