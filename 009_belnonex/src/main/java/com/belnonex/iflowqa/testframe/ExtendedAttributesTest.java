package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;

import org.w3c.dom.Document;

/**
 * Test Save and Restore of the Plan, Node, Arrow and DataItemRef Extended Attributes
*/
public class ExtendedAttributesTest extends BPMTestBase 
{ 
	/**
	 * These hold the exact XML given to each object, so runTests can look for the same strings
	 * after reloading the plan.
	 */
	String planExtendedAttributes=null;
	String nodeExtendedAttributes=null;
	String arrowExtendedAttributes=null;
	String dataItemRefExtendedAttributes=null;
	
	public Plan createTemplate() throws Exception
	{
		Plan plan = null;

		//Create and set up the plan --------------------------------------------------- 
		String planName = "ExtendedAttributesTest";
		plan = WFObjectFactory.getPlan();
		plan.setWFSession(wfSession);
		plan.startEdit();
		plan.setName(planName);
		plan.setTitle(planName + " Title");
		plan.setDesc(planName + " Description");
		//Changes PlanType to System Data
		plan.setPlanIdentifier("System");

		//Start Node -------------------------------------------------------------------
		//First let's set up a Start Node (type 0)
		Node startNode = plan.addNode("Start", 0);
		int startX = 50;
		int startY = 100;
		startNode.setPosition(new Point(startX,startY));

		//Add First Activity (type 2)
		Node firstActNode = plan.addNode("ExtendedAttributesNode", 2);
		firstActNode.setPosition(new Point(startX+200, startY));
		firstActNode.setRole("Role");
		
		nodeExtendedAttributes = "<ExtendedAttributes><ExtendedAttribute Name=\"Node-ParticipantID-1\" Value=\"ID_CSE\"/><ExtendedAttribute Name=\"XOffset\" Value=\"400\"/><ExtendedAttribute Name=\"YOffset\" Value=\"140\"/></ExtendedAttributes>";
		Document doc = DOMUtils.convertStringToDocument(nodeExtendedAttributes, true, true);
		firstActNode.setExtendedAttributes(doc);
		
		// runTests finds this arrow by the name "START".
		Arrow arrow = plan.addArrow("START", startNode, firstActNode);
		arrowExtendedAttributes = "<ExtendedAttributes><ExtendedAttribute Name=\"Arrow-ParticipantID-1\" Value=\"ID_CSE\"/><ExtendedAttribute Name=\"XOffset\" Value=\"400\"/><ExtendedAttribute Name=\"YOffset\" Value=\"140\"/></ExtendedAttributes>";
		doc = DOMUtils.convertStringToDocument(arrowExtendedAttributes, true, true);
		arrow.setExtendedAttributes(doc);
		
		// EXIT Node (type 1)
		Node exitNode = plan.addNode("EXIT", 1);
		exitNode.setPosition(new Point(startX+200, startY+200));

		plan.addArrow("DONE", firstActNode, exitNode);
		
		//add a uda with extended attributes.
		DataItemRef data1 = plan.addDataItemRef("test1", "STRING", "TEST");
		dataItemRefExtendedAttributes = "<ExtendedAttributes><ExtendedAttribute Name=\"DataItemRef-ParticipantID-1\" Value=\"ID_CSE\"/><ExtendedAttribute Name=\"XOffset\" Value=\"400\"/><ExtendedAttribute Name=\"YOffset\" Value=\"140\"/></ExtendedAttributes>";
		doc = DOMUtils.convertStringToDocument(dataItemRefExtendedAttributes, true, true);
		data1.setExtendedAttributes(doc);
		
		planExtendedAttributes = "<ExtendedAttributes><ExtendedAttribute Name=\"Plan-ParticipantID-1\" Value=\"ID_CSE\"/><ExtendedAttribute Name=\"XOffset\" Value=\"400\"/><ExtendedAttribute Name=\"YOffset\" Value=\"140\"/></ExtendedAttributes>";
		doc = DOMUtils.convertStringToDocument(planExtendedAttributes, true, true);
		plan.setExtendedAttributes(doc);		
		
		//commit changes to the plan.
		plan = plan.createProcessDef();
	
		return (plan);
	}

    
	public void runTests(TestRecorder ntr) throws Exception
	{ 
		try {
			tr = ntr;
			super.init(tr);
           
			super.login();

			Plan plan = createTemplate();

			//save the ProcessDef id of the template we are playing with...
			long id = plan.getId();
			// Dropping the in-memory plan and logging out and in again forces every check to read
			// what was stored.
			plan = null;
			logOut();

			login();

			plan = WFObjectFactory.getPlan(id, wfSession);
			Document doc = plan.getExtendedAttributes();
			String xml = DOMUtils.convertDomToString(doc);
			//Marks passed only if the document contains exactly the extended attributes string we specified.
			if (xml.indexOf(planExtendedAttributes) != -1)
			{
				tr.markPassed("Plan ExtendedAttributes test passed");
			}
			
			Node[] nodes = plan.getNodes();
			for(int i=0; i < nodes.length; i++)
			{
				if (nodes[i].getName().equals("ExtendedAttributesNode"))
				{
					doc = nodes[i].getExtendedAttributes();
					xml = DOMUtils.convertDomToString(doc);
					//Marks passed only if the document contains exactly the extended attributes string we specified.
					if (xml.indexOf(nodeExtendedAttributes) != -1)
					{
						tr.markPassed("Node ExtendedAttributes test passed");
					}
					break;
				}
			}
			
			Arrow[] arrows = plan.getArrows();
			for(int i=0; i < arrows.length; i++)
			{
				if (arrows[i].getName().equals("START"))
				{
					doc = arrows[i].getExtendedAttributes();
					xml = DOMUtils.convertDomToString(doc);
					//Marks passed only if the document contains exactly the extended attributes string we specified.
					if (xml.indexOf(arrowExtendedAttributes) != -1)
					{
						tr.markPassed("Arrow ExtendedAttributes test passed");
					}
					break;
				}
			}

			// If the data item was not stored, dataItem is null and the NullPointerException is
			// logged and rethrown below.
			DataItemRef dataItem = plan.getDataItemRef("test1");
			doc = dataItem.getExtendedAttributes();
			xml = DOMUtils.convertDomToString(doc);
			//Marks passed only if the document contains exactly the extended attributes string we specified.
			if (xml.indexOf(dataItemRefExtendedAttributes) != -1)
			{
				tr.markPassed("DataItemRef ExtendedAttributes test passed");
			}

		} catch (Exception e) {
			tr.log("ExtendedAttributesTest caught exception: ");
			// Rethrown after logging so the runner still sees the error.
			throw e;
		} finally {
			// Logs out on every path, including after an exception.
			logOut();
		}
	}
}
