/*
 * Checks that XPDLConverter carries a process definition to XPDL and back, and that
 * XPDLConverterBridge does the same for a single transition. Every test builds a fresh fixture
 * with plan(), so a test can edit it without affecting the others. Some tests export into a byte
 * buffer and then either search the text or import it again. Others parse hand-written XPDL,
 * compare definitions by content, or check that input which is not XPDL is refused.
 */
package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.XPDLConvertResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XPDLConverterTest {

    /** Start -> Approve -> Exit with one integer data item. */
    private static ProcessDefinitionStruct plan() {
        ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
        pds.processDefinitionId = 100;
        pds.label = "Order";
        pds.owner = "admin";
        pds.majorVersion = 1;
        // Types are matched to names by index: Start gets 0, Approve gets 2 and Exit gets 1, and
        // the activity ids run 10, 11, 12.
        long[] types = {0, 2, 1};
        String[] names = {"Start", "Approve", "Exit"};
        pds.activityDefinitions = new ActivityDefinitionStruct[3];
        for (int i = 0; i < 3; i++) {
            ActivityDefinitionStruct ad = new ActivityDefinitionStruct(100);
            ad.activityDefinitionId = 10 + i;
            ad.activityTypeId = types[i];
            ad.label = names[i];
            ad.role = "admin";
            pds.activityDefinitions[i] = ad;
        }
        // Arrow i runs from activity 10+i to 11+i, so next0 links 10 to 11 and next1 links 11 to
        // 12, which chains Start, Approve and Exit.
        pds.arrowDefinitions = new ArrowDefinitionStruct[2];
        for (int i = 0; i < 2; i++) {
            ArrowDefinitionStruct ar = new ArrowDefinitionStruct(100);
            ar.arrowDefinitionId = 20 + i;
            ar.arrowTypeId = 1;
            ar.label = "next" + i;
            ar.srcActivityDefinitionId = 10 + i;
            ar.targetActivityDefinitionId = 11 + i;
            pds.arrowDefinitions[i] = ar;
        }
        // The data item named Amount holds the value "5", which the loop-maximum test expects to
        // appear in the export.
        pds.dataset.elements = new DataSetDefinitionElementStruct[] {
            new DataSetDefinitionElementStruct("Amount", "Amount", 2, "5")};
        return pds;
    }

    @Test
    void planGoesToXpdlAndBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XPDLConverter.convertToXpdl(plan(), out, new Properties(), "srv", new Vector(), null);
        // The Approve activity is exported with its definition id 11 as the Id and its label as
        // the Name.
        assertTrue(out.toString("UTF-8").contains("<Activity Id=\"11\" Name=\"Approve\">"));

        // Import returns a Vector whose first element is an XPDLConvertResult, and the test
        // requires its exception slot to be empty.
        Vector results = XPDLConverter.convertFromXpdl(new ByteArrayInputStream(out.toByteArray()), false, null,
            ProcessDefinitionProxy.makeBrandNew());
        XPDLConvertResult result = (XPDLConvertResult) results.get(0);
        assertNull(result.getException());
        Plan plan = result.getPlan();
        assertEquals("Order", plan.getName());
        assertEquals(3, plan.getNodes().length);
        Arrow[] arrows = plan.getArrows();
        assertEquals(2, arrows.length);
        // The order of the imported arrows is not assumed, so next1 is found by name and must
        // still link Approve (11) to Exit (12).
        for (int i = 0; i < arrows.length; i++) {
            if (arrows[i].getName().equals("next1")) {
                assertEquals("Approve", arrows[i].getSourceNode().getName());
                assertEquals("Exit", arrows[i].getTargetNode().getName());
            }
        }
    }

    @Test
    void loopMaximumGivenAsUdaIdIsExported() throws Exception {
        ProcessDefinitionStruct pds = plan();
        pds.activityDefinitions[1].loopCondition = "true";
        // The maximum is given as a reference to the Amount item, and export is expected to write
        // that item's value 5 as LoopMaximum; the second argument prints the XML when the check
        // fails.
        pds.activityDefinitions[1].maxLoopCountScript = "uda.Amount";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XPDLConverter.convertToXpdl(pds, out, new Properties(), "srv", new Vector(), null);
        assertTrue(out.toString("UTF-8").contains("LoopMaximum=\"5\""), out.toString("UTF-8"));
    }

    @Test
    void changedLoopSettingsMakeThePlanDiffer() {
        ProcessDefinitionStruct saved = plan();
        // Two separate plan() builds compare equal, so equalsContent compares content; after that,
        // each loop field changed on its own must break the equality.
        assertTrue(plan().equalsContent(saved));
        ProcessDefinitionStruct edited = plan();
        edited.activityDefinitions[1].maxLoopCountScript = "3";
        assertFalse(edited.equalsContent(saved));
        // Rebuilt so that this check changes only loopErrorHandlingOption, not maxLoopCountScript
        // as well.
        edited = plan();
        edited.activityDefinitions[1].loopErrorHandlingOption = 1;
        assertFalse(edited.equalsContent(saved));
    }

    @Test
    void timerEventBeforeItsTargetGivesTheTargetATimer() throws Exception {
        // The timer event "ie" names activity "a" (Review) as its Target and has only its own
        // transition to Exit; import must turn it into a timer on Review.
        String xpdl = "<Package Id=\"p\" Name=\"Claims\"><PackageHeader><XPDLVersion>2.0</XPDLVersion>"
            + "<Vendor>Other</Vendor></PackageHeader><WorkflowProcesses><WorkflowProcess Id=\"wp\" Name=\"Claim\">"
            + "<Transitions><Transition Id=\"t1\" Name=\"go\" From=\"s\" To=\"a\"/>"
            + "<Transition Id=\"t2\" Name=\"done\" From=\"a\" To=\"e\"/>"
            + "<Transition Id=\"t3\" Name=\"late\" From=\"ie\" To=\"e\"/></Transitions>"
            + "<Activities><Activity Id=\"s\" Name=\"Start\"><Event><StartEvent/></Event></Activity>"
            + "<Activity Id=\"ie\" Name=\"Deadline\"><Event><IntermediateEvent Trigger=\"Timer\" Target=\"a\"/></Event></Activity>"
            + "<Activity Id=\"a\" Name=\"Review\"><Implementation><No/></Implementation></Activity>"
            + "<Activity Id=\"e\" Name=\"Exit\"><Event><EndEvent/></Event></Activity></Activities>"
            + "</WorkflowProcess></WorkflowProcesses></Package>";
        Vector results = XPDLConverter.convertFromXpdl(new ByteArrayInputStream(xpdl.getBytes("UTF-8")), false, null,
            ProcessDefinitionProxy.makeBrandNew());
        XPDLConvertResult result = (XPDLConvertResult) results.get(0);
        assertNull(result.getException());
        Node[] nodes = result.getPlan().getNodes();
        // Starting at -1 tells a missing Review node apart from one with zero timers.
        int timers = -1;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i].getName().equals("Review"))
                timers = nodes[i].getTimers().length;
        }
        assertEquals(1, timers);
    }

    @Test
    void bridgeWritesAndReadsTransition() throws Exception {
        ProcessDefinitionStruct pds = plan();
        XPDLConverterBridge bridge = new XPDLConverterBridge();
        Document doc = DOMUtils.createDocument();
        // Arrow 21 (11 to 12) is written as a DOM element and then parsed back against the same
        // definition.
        Element transition = bridge.getTransition(pds.arrowDefinitions[1], doc);
        ArrowDefinitionStruct arrow = bridge.parseArrow(pds, transition);
        assertEquals("next1", arrow.label);
        // the XPDL ids are mapped to new ids, the two ends stay apart
        assertTrue(arrow.srcActivityDefinitionId != arrow.targetActivityDefinitionId);
    }

    @Test
    void textThatIsNoXpdlIsRefused() {
        // "<Package/>" is well-formed XML with no header and no processes, so import throws a
        // ModelException instead of returning a result.
        ModelException e = assertThrows(ModelException.class, () -> XPDLConverter.convertFromXpdl(
            new ByteArrayInputStream("<Package/>".getBytes()), false, null, ProcessDefinitionProxy.makeBrandNew()));
        assertEquals(19614, e.getErrorCode());
    }
}
