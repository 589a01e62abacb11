/*
 * Builds plans in memory through WFObjectFactory, with no server, and checks what the model makes
 * of them. It covers node, arrow and data item lookups, the SVG drawing, refusals of bad edits,
 * the validator's errors, the BPEL export, copies of java actions and branch specs, and the local
 * JMS report holder. newPlan() is the common setup: it attaches a session that is not logged in
 * and calls startEdit() before anything is added, and refusesWhatCannotBeDrawn shows that adding a
 * node fails without these steps. The tests pair node type 0 with Start, 1 with Exit and 5 with
 * Check. Each test makes its own plan. The only state that outlives a test is the static security
 * mode and JMSStatusHolder, and both are restored in finally blocks.
 */
package com.belnonex.iflow.model.wfcore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.SVGGenerator;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.BranchSpec;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.server.dataobjects.StatusDetailStruct;
import com.belnonex.iflow.server.impl.metamodel.ProcDefValidator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A plan designed through the client API with no server: WFObjectFactory.getPlan() gives a plan
 * with local ids that a session (not logged in) lets the designer edit.
 */
class PlanBuildTest {

  /**
   * The session must be set and startEdit() called before any node, arrow or data item is added;
   * the cast is needed because setWFSession is called on the implementation class.
   */
  private static Plan newPlan(String name) throws Exception {
    Plan plan = WFObjectFactory.getPlan();
    ((PlanImpl) plan).setWFSession(WFObjectFactory.getWFSession());
    plan.startEdit();
    plan.setName(name);
    return plan;
  }

  /**
   * Maps nodes to their names in array order, so assertArrayEquals can check the order getNodes()
   * returns.
   */
  private static String[] names(Node[] nodes) {
    String[] names = new String[nodes.length];
    for (int i = 0; i < nodes.length; i++) names[i] = nodes[i].getName();
    return names;
  }

  /** Start -> Check -> (yes | no) -> Exit, with one data item. */
  @Test
  void buildsNodesArrowsAndDataItems() throws Exception {
    Plan plan = newPlan("Order");
    Node start = plan.addNode("Start", 0);
    Node check = plan.addNode("Check", 5);
    Node exit = plan.addNode("Exit", 1);
    Arrow go = plan.addArrow("go", start, check);
    plan.addArrow("yes", check, exit);
    plan.addArrow("no", check, exit);
    plan.addDataItemRef("Amount", "INTEGER", "5");

    // Nodes come back in the order they were added.
    assertArrayEquals(new String[] {"Start", "Check", "Exit"}, names(plan.getNodes()));
    assertEquals(3, plan.getArrows().length);
    assertEquals("go", start.getOutgoingArrows()[0].getName());
    // Exit has two incoming arrows, yes and no; both leave Check, which gives Check two outgoing
    // arrows.
    assertEquals(2, exit.getIncomingArrows().length);
    assertEquals(2, check.getOutgoingArrows().length);
    assertEquals(check.getNodeId(), go.getTargetNode().getNodeId());
    assertEquals("Check", plan.getNode(check.getNodeId()).getName());
    assertEquals("5", plan.getDataItemRef("Amount").getValue());
    assertEquals("INTEGER", plan.getDataItemRef("Amount").getType());
  }

  /** The client's SVG of the plan: start and exit circles with the arrow's and nodes' names. */
  @Test
  void svgHasThePlansNodes() throws Exception {
    Plan plan = newPlan("Order");
    Node start = plan.addNode("Start", 0);
    Node check = plan.addNode("Check", 5);
    Node exit = plan.addNode("Exit", 1);
    plan.addArrow("go", start, check);
    plan.addArrow("done", check, exit);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new SVGGenerator(plan).generateSVG(out);

    // The generated bytes must parse as XML whose root is svg.
    Element svg = DOMUtils.parseXMLInputStream(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
    assertEquals("svg", svg.getTagName());
    // Exactly two circles: one each for Start and Exit. Check adds no circle.
    assertEquals(2, svg.getElementsByTagName("circle").getLength());
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < svg.getElementsByTagName("text").getLength(); i++)
      texts.add(svg.getElementsByTagName("text").item(i).getTextContent());
    // The assertion fixes both the content and the order of the text elements: the arrow label
    // "done", then "Start" and "Exit". "go" and "Check" are not among them.
    assertEquals(List.of("done", "Start", "Exit"), texts);
  }

  @Test
  void refusesWhatCannotBeDrawn() throws Exception {
    // A plan taken straight from the factory, with no session and no startEdit(), refuses addNode
    // with error code 18838.
    assertEquals(18838, assertThrows(ModelException.class,
        () -> WFObjectFactory.getPlan().addNode("Start", 0)).getErrorCode());

    Plan plan = newPlan("Order");
    Node start = plan.addNode("Start", 0);
    Node exit = plan.addNode("Exit", 1);
    // An arrow leaving the exit node is refused with 18079, and an arrow into the start node is
    // refused with 18078, even though it comes from a different node.
    assertEquals(18079, assertThrows(ModelException.class, () -> plan.addArrow("back", exit, start)).getErrorCode());
    Node check = plan.addNode("Check", 5);
    assertEquals(18078, assertThrows(ModelException.class, () -> plan.addArrow("in", check, start)).getErrorCode());
    plan.addDataItemRef("Amount", "INTEGER", "5");
    // A second data item with an existing name is refused, and the first one, with value 5, is the
    // only one kept.
    assertThrows(ModelException.class, () -> plan.addDataItemRef("Amount", "INTEGER", "6"));
    assertEquals(1, plan.getDataItemRefs().length);
  }

  /** The checks the server runs on the designed plan before it publishes it. */
  @Test
  void brokenPlanGetsValidationErrors() throws Exception {
    // The static security mode is saved and set to "Secure" for the validator run, then restored
    // in finally so later tests see the previous value even if an assertion fails.
    String mode = BaseSystemEnvironment.vApplicationSecurityMode;
    BaseSystemEnvironment.vApplicationSecurityMode = "Secure";
    try {
      Plan good = newPlan("Order");
      Node start = good.addNode("Start", 0);
      Node exit = good.addNode("Exit", 1);
      good.addArrow("go", start, exit);
      // A plan with only Start linked to Exit gives no ERROR results.
      assertEquals(List.of(), errors(good));

      // Start leads to Check, Check leads nowhere and there is no Exit, so the expected errors are
      // reported once against Check's node id and once against the plan id, in that order.
      Plan broken = newPlan("Broken");
      Node brokenStart = broken.addNode("Start", 0);
      Node check = broken.addNode("Check", 5);
      broken.addArrow("go", brokenStart, check);
      // the condition leads nowhere and there is no exit
      assertEquals(List.of("Node : ID : " + check.getNodeId(), "Plan : ID : " + broken.getId()), errors(broken));
    } finally {
      BaseSystemEnvironment.vApplicationSecurityMode = mode;
    }
  }

  /** A bean action keeps its bean method when the designer reads the set back. */
  @Test
  void javaActionSetKeepsTheBeanMethod() throws Exception {
    JavaActionSet jas = WFObjectFactory.getJavaActionSet();
    // The set creates the action array, and the bean method written on the element must be read
    // back after setJavaActions.
    JavaAction[] a = jas.createJavaActions(1);
    a[0].setBeanName("Pricing");
    a[0].setBeanMethodName("discount");
    jas.setJavaActions(a);
    assertEquals("discount", jas.getJavaActions()[0].getBeanMethodName());
  }

  /** A copied java action keeps its catch-exception flag and exception qualifiers. */
  @Test
  void copiedJavaActionKeepsItsErrorHandling() throws Exception {
    JavaActionImpl a = new JavaActionImpl();
    a.setCatchException(true);
    a.setExceptionQualifiers(new String[] { "java.io.IOException" });
    // clone() must carry over both the catch flag and the qualifier array to the copy.
    JavaActionImpl copy = (JavaActionImpl) a.clone();
    assertTrue(copy.isCatchException());
    assertArrayEquals(new String[] { "java.io.IOException" }, copy.getExceptionQualifiers());
  }

  /** A branch renamed in the designer keeps its condition under the new label. */
  @Test
  void renamedBranchKeepsItsCondition() throws Exception {
    Plan plan = newPlan("Order");
    Node check = plan.addNode("Check", 5);
    plan.addArrow("go", plan.addNode("Start", 0), check);
    plan.addArrow("yes", check, plan.addNode("Exit", 1));
    // The arrow labelled "yes" out of Check gives Check's condition spec a branch under that
    // label. Renaming the branch to "big" must keep its value 10, whether it is read from the same
    // object or looked up again by the new label.
    BranchSpec branch = check.getConditionSpec().getBranchSpec("yes");
    branch.setValue("10");
    branch.setArrowLabel("big");
    assertEquals("10", branch.getValue());
    assertEquals("10", check.getConditionSpec().getBranchSpec("big").getValue());
  }

  /** A data item unmarked as read-only is no longer read-only in the attribute the server stores. */
  @Test
  void unmarkedReadOnlyLeavesTheAttribute() throws Exception {
    Plan plan = newPlan("Order");
    DataItemRef amount = plan.addDataItemRef("Amount", "INTEGER", "5");
    // Marking and unmarking read-only must set and then clear the flag in the attribute the data
    // item stores, as DataAttributes.isReadOnly reads it.
    amount.markAsReadOnly(true);
    assertTrue(DataAttributes.isReadOnly(((DataItemRefImpl) amount).getAttribute()));
    amount.markAsReadOnly(false);
    assertFalse(DataAttributes.isReadOnly(((DataItemRefImpl) amount).getAttribute()));
  }

  /** The BPEL export: every source and target names a declared link, and each activity starts automatically. */
  @Test
  void bpelExportNamesDeclaredLinksAndStartMode() throws Exception {
    Plan plan = newPlan("Order");
    Node start = plan.addNode("Start", 0);
    Node check = plan.addNode("Check", 5);
    plan.addArrow("Start-Check", start, check);
    plan.addArrow("done", check, plan.addNode("Exit", 1));
    // The arrow is named Start-Check, and the export's link names are compared with the linkName
    // attributes of every source and target.
    org.w3c.dom.Document bpel = plan.convertToBPELDom();

    List<String> links = new ArrayList<>();
    NodeList declared = bpel.getElementsByTagName("link");
    for (int i = 0; i < declared.getLength(); i++) links.add(((Element) declared.item(i)).getAttribute("name"));
    for (String tag : new String[] {"source", "target"}) {
      NodeList refs = bpel.getElementsByTagName(tag);
      // Each of source and target must occur at least once, so the link check below cannot pass on
      // an empty list.
      assertTrue(refs.getLength() > 0);
      for (int i = 0; i < refs.getLength(); i++)
        assertTrue(links.contains(((Element) refs.item(i)).getAttribute("linkName")), links.toString());
    }
    NodeList modes = bpel.getElementsByTagName("StartMode");
    // Three StartMode elements, one for each node (Start, Check, Exit), and each must contain
    // exactly one Automatic element.
    assertEquals(3, modes.getLength());
    for (int i = 0; i < modes.getLength(); i++)
      assertEquals(1, ((Element) modes.item(i)).getElementsByTagName("Automatic").getLength());
  }

  /** A local JMS report taken for an ID stays as it was when a later report for the ID comes in. */
  @Test
  void localJmsReportIsNotChangedByALaterReport() {
    // The id taken from the holder keys a report that the test fills and then clears in finally.
    long id = JMSStatusHolder.generateIDForLocalJMSTestReport();
    JMSStatusHolder.addLocalJMSConfigurationVerificationReport("orders", new StatusDetailStruct("node1", null), id);
    try {
      // The iterator is taken before the second report is added. next() must still return node1
      // with nothing after it, so the add must neither extend the collection being walked nor make
      // the iterator throw.
      Iterator<StatusDetailStruct> details = JMSStatusHolder.getLocalJMSStatusReport(id).get("orders").iterator();
      JMSStatusHolder.addLocalJMSConfigurationVerificationReport("orders", new StatusDetailStruct("node2", null), id);
      assertEquals("node1", details.next().getServerName());
      assertFalse(details.hasNext());
    } finally {
      JMSStatusHolder.clearLocalConfigurationReport(id);
    }
  }

  /**
   * Keeps the identifiers of only those validation results with ERROR severity, in the validator's
   * order, for example "Node : ID : " followed by a node id; results of any other severity are
   * dropped.
   */
  private static List<String> errors(Plan plan) throws Exception {
    List<String> where = new ArrayList<>();
    for (ValidationResult r : ProcDefValidator.validateProcDef(((PlanImpl) plan).getMyStruct()))
      if (r.getSeverity() == ValidationResult.ERROR) where.add(r.getIdentifier());
    return where;
  }
}
