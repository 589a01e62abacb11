/*
 * Checks that a process definition survives a round trip through an XPDL DOM. A minimal plan with
 * start, activity and exit nodes, two arrows and two data items is built and saved. It is exported
 * with convertToXPDLDom, then imported into a fresh plan, which is saved as a new definition. Any
 * exception counts as a failure, and logout always runs.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Test DB XPDL Consistency;
 */
public class TestConvertToXPDLDom extends BPMTestBase {

    /**
     * Test convertToXPDLDom.
     * @param recorder
     * @throws Exception
     */
    public void runTests(TestRecorder recorder) throws Exception {
        init(recorder);

        try {
            // Login is inside the try, so a login failure is also recorded as a failed round trip.
            login();
            Plan testPlan = createSamplePD();
            //Create a model based on XPDL dom.
            Document xpdlDOM = testPlan.convertToXPDLDom(new Properties());
            // The imported plan needs a session and startEdit, as in createSamplePD, before the
            // DOM can be loaded into it.
            Plan domPlan = WFObjectFactory.getPlan();
            domPlan.setWFSession(wfSession);
            domPlan.startEdit();
            domPlan.convertFromXPDLDom(xpdlDOM);
            // The saved definition replaces the edited plan, and its id is the one reported.
            domPlan = domPlan.createProcessDef();
            tr.markPassed("convertTo/FromXPDLDom [" + domPlan.getId() + "]");

        } catch (Exception e) {
            tr.markFailed("convertTo/FromXPDLDom", e.toString());
        } finally {
            // This runs on success and on failure, and must not throw, so a failed test cannot
            // hide the original result.
            logOutWithoutException();
        }
    }

    /**
     * Creates sample Plan.
     *
     * @return A new plan.
     * @throws ModelException
     */
    private Plan createSamplePD() throws ModelException {
        //cursory check - One start/end node, At least one activity
        Plan plan = WFObjectFactory.getPlan();
        // The session is set and editing started before any node or arrow is added.
        plan.setWFSession(wfSession);
        plan.startEdit();
        plan.setName("TestPlan");
        // node types: 0 = start, 1 = exit, 2 = activity
        Node startNode = plan.addNode("Start", 0);
        startNode.setDesc("Start node of PD");
        startNode.setPosition(new Point(100, 150));
        Node actNode = plan.addNode("First", 2);
        actNode.setPosition(new Point(100, 200));
        actNode.setDesc("Activity node of PD");
        actNode.setRole("Role");
        Node exitNode = plan.addNode("Exit", 1);
        exitNode.setDesc("Exit node of PD");
        exitNode.setPosition(new Point(400, 400));
        plan.addArrow("toAct", startNode, actNode);
        plan.addArrow("toExit", actNode, exitNode);
        plan.addDataItemRef("Variable1", "STRING", "test value");
        plan.addDataItemRef("Variable2", "INTEGER", "0");
        String validated = plan.validateProcessDef();
        // A non-empty validation message is only logged; the definition is still created, and any
        // error there surfaces from createProcessDef.
        if (!validated.equalsIgnoreCase("")) {
            tr.log("Failed to validate Process Definition: " + validated);
        }
        plan = plan.createProcessDef();
        return plan;
    }

}
