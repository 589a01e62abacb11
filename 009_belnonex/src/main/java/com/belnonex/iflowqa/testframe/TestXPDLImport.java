/*
 * Imports five XPDL files as plans and checks each result. Plan-level fields are compared with
 * expected values for every file. For the first three files, each node's type, description,
 * position and role are checked, along with each arrow's description, source and target. Every
 * plan is then converted back to XPDL 1.0 and 2.0, and the 2.0 DOM is searched for
 * extended-attribute children that lack a namespace prefix. Nodes and arrows are looked up by
 * name; one that is missing is recorded as a failure and its other checks are skipped. Logout runs
 * in a finally block after login.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tests importing a plan from XPDL to see if the plan is what it's supposed to be.
*/
public class TestXPDLImport extends BPMTestBase
{

  public void runTests(TestRecorder recorder)
    throws Exception
  {
    // init runs outside the try, so a failure here skips the logout in the finally block.
    init(recorder);

    try
    {

      login();

      // Try something simple
      Plan plan = importXPDL("ExampleXPDL/BrokenArrow.xpdl");
      
      String prefix = "XPDLImport.BrokenArrow";
      testAndReport(prefix + ".name", plan.getName() , "BrokenArrow");     
      testAndReport(prefix + ".title", plan.getTitle() , "");
      testAndReport(prefix + ".desc", plan.getDesc() , "");
      // The imported plan's owner is expected to be the user this test logged in as.
      testAndReport(prefix + ".owner", plan.getOwner() , username);      
      testAndReport(prefix + ".owner script", plan.getProcOwnerRoleScript(), "");
      testAndReport(prefix + ".init script", plan.getInitScript(), "");
      testAndReport(prefix + ".commit script", plan.getCommitScript() , "");
      
      // Arguments are name, node type, description, x, y and role; a null description or role
      // skips that check.
      testNode(plan, "Start", 0, null, 62, 46, null);
      testNode(plan, "Decide", 2, null, 256, 48, "ibpm_simple_role1");
      testNode(plan, "Execute1", 2, null, 188, 222, "ibpm_simple_role2");
      testNode(plan, "Execute2", 2, null, 314, 220, "ibpm_simple_role2");
      testNode(plan, "Finish", 1 ,null, 246, 396, null);
      
      // Arrows are found by name, so the order of these checks does not matter.
      testArrow(plan, "Choice2", null, "Decide", "Execute2");
      testArrow(plan, "Choice1", null, "Decide", "Execute1");
      testArrow(plan, "Complete1", null, "Execute1", "Finish");
      testArrow(plan, "Complete2", null, "Execute2", "Finish");

      testXPDLConversion(prefix, plan);
      
      // next example
      plan = importXPDL("ExampleXPDL/bug5125_1.xpdl");
      
      prefix = "XPDLImport.bug5125_1";
      testAndReport(prefix + ".getName", plan.getName(), "bug5125_1");
      testAndReport(prefix + ".getDesc",plan.getDesc(), "");
      testAndReport(prefix + ".getProcOwnerRoleScript",plan.getProcOwnerRoleScript(), "");
      testAndReport(prefix + ".getInitScript",plan.getInitScript(), "");
      testAndReport(prefix + ".getCommitScript", plan.getCommitScript(), "");
      
      // An empty string here, unlike null, requires the description to be exactly empty.
      testNode(plan, "Start", 0, "", 57, 55, null);
      testNode(plan, "Activity1", 2, "", 197,  58, "Role");
      testNode(plan, "Exit", 1, "", 391, 55, null);
      testNode(plan, "Activity2", 2, "", 197, 177, "Role");
      
      testArrow(plan, "begin", "", "Start", "Activity1");
      testArrow(plan, "go", "", "Activity1" , "Activity2");
      testArrow(plan, "back", "", "Activity2", "Activity1");
      testArrow(plan, "end", "", "Activity1", "Exit");
      
      testXPDLConversion(prefix, plan);
      
      // next example
      plan = importXPDL("ExampleXPDL/bug5125_2.xpdl");
      
      prefix = "XPDLImport.bug5125_2";
      testAndReport(prefix + ".getName", plan.getName(), "bug5125_2");
      testAndReport(prefix + ".getDesc", plan.getDesc(), "");
      testAndReport(prefix + ".getProcOwnerRoleScript", plan.getProcOwnerRoleScript(), "");
      testAndReport(prefix + ".getInitScript", plan.getInitScript(), "");
      testAndReport(prefix + ".getCommitScript", plan.getCommitScript(), "");
      
      testNode(plan, "Start", 0, "", 57, 55, null);
      testNode(plan, "Activity1", 2, "", 197, 58, "Role");
      testNode(plan, "Exit", 1, "", 391, 55, null);
      testNode(plan, "Activity2", 2, "", 197, 177, "Role");
            
      // Same arrows as in the previous file, checked in a different order; the by-name lookup
      // makes the order irrelevant.
      testArrow(plan, "end", "", "Activity1", "Exit");
      testArrow(plan, "begin", "", "Start", "Activity1");
      testArrow(plan, "go", "", "Activity1" , "Activity2");
      testArrow(plan, "back", "", "Activity2", "Activity1");
      
      testXPDLConversion(prefix, plan);
      
      // next example
      plan = importXPDL("ExampleXPDL/Eorder.xpdl");
      
      // Only name and scripts are checked for this file and the next, with no node or arrow
      // checks.
      prefix = "XPDLImport.Eorder";
      testAndReport(prefix + ".getName", plan.getName(), "EOrder");
      testAndReport(prefix + ".getInitScript",plan.getInitScript(), "");
      testAndReport(prefix + ".getCommitScript", plan.getCommitScript(), "");
      
      testXPDLConversion(prefix, plan);
      
      // next example
      plan = importXPDL("ExampleXPDL/japan.xpdl");
      
      prefix = "XPDLImport.japan";
      // The expected name is written as Unicode escapes, so the match is on exact code points
      // whatever the source file's encoding.
      testAndReport(prefix + ".getName", plan.getName(), "\u8cfc\u5165\u4f9d\u983c");
      testAndReport(prefix + ".getInitScript", plan.getInitScript(), "");
      testAndReport(prefix + ".getCommitScript", plan.getCommitScript(), "");
      
      testXPDLConversion(prefix, plan);
      
    } finally {
      // Logout failures are not allowed to hide an exception thrown by the checks above.
      logOutWithoutException();
    }
  }
  
  private void testNode(Plan plan, String name, int nodeType, String desc, int xpos, int ypos, String role) throws Exception
  {
    // The marker uses the name the plan actually has, not the file name; for example, an imported
    // name BrokenArrow gives "XPDLImport.BrokenArrow.Node Start.type".
    String marker = "XPDLImport." + plan.getName() + ".Node " + name;
    
    Node testNode = findNode(plan, name);
    
    // A missing node gets one failure entry, and its type, position and role checks are skipped.
    if(testNode == null)
    {
      tr.markFailed(marker, "Unable to find a node called '" + name + "'");
      return;
    }
    
    testAndReport(marker + ".type", testNode.getType(), nodeType);
    
    if(desc != null)
    {
      testAndReport(marker + ".desc", testNode.getDesc(), desc);
    }
    
    // Position is a Point, so x and y are reported as two separate checks.
    testAndReport(marker + ".pos x", testNode.getPosition().x, xpos);
    testAndReport(marker + ".pos y", testNode.getPosition().y, ypos);
    
    if(role != null)
    {
      testAndReport(marker + ".role", testNode.getRole(), role);
    }
    
  }
  
  private void testArrow(Plan plan, String name, String desc, String sourceNode, String targetNode) throws Exception
  {
    String marker = "XPDLImport." + plan.getName() + ".Arrow " + name;
    
    Arrow testArrow = findArrow(plan, name);
    
    if(testArrow == null)
    {
      tr.markFailed(marker, "Unable to find an arrow called '" + name + "'");
      return;
    }
    
    if(desc != null)
    {
      testAndReport(marker + ".desc", testArrow.getDesc(), desc);
    }
    
    Node sNode = testArrow.getSourceNode();
    testAndReport(marker + ".source", sNode.getName(), sourceNode);
    
    Node tNode = testArrow.getTargetNode();
    
    // A non-null expected target needs an existing target with that name; a null expected target
    // passes only if the arrow has no target.
    if(targetNode != null)
    {
      if(tNode == null)
      {
        tr.markFailed(marker + ".target", "No target node, expected '" + targetNode + "'");
      }
      else
      {
        testAndReport(marker + ".target", tNode.getName(), targetNode);
      }
    }
    else
    {
      if(tNode == null)
      {
        tr.markPassed(marker + ".target");
      }
      else
      {
        tr.markFailed(marker + ".target", "Supposed to be null");
      }
    }
    
  }
  
  /**
   * Linear scan that returns the first node whose name matches; a null node array or no match
   * returns null, and with duplicate names the first one wins.
   */
  private Node findNode(Plan plan, String name) throws Exception
  {
    Node [] nodes = plan.getNodes();
    if(nodes == null)
      return null;
    
    for(int i=0; i < nodes.length; i++)
    {
      Node aNode = nodes[i];
      
      if(name.equals(aNode.getName()))
      {
        return aNode;
      }
    }
    
    return null;
  }
  
  /**
   * Same first-match linear scan as findNode, over the plan's arrows.
   */
  private Arrow findArrow(Plan plan, String name) throws Exception
  {
    Arrow [] arrows = plan.getArrows();
    
    if(arrows == null)
      return null;
    
    for(int i=0; i < arrows.length; i++)
    {
      Arrow anArrow = arrows[i];
      
      if(name.equals(anArrow.getName()))
      {
        return anArrow;
      }
    }
    
    return null;
  }
  
  private void testXPDLConversion(String prefix, Plan plan) throws Exception
  {
    // One Properties object is reused; the second setProperty overwrites "version", and only the
    // XPDL2.0 document is kept for the attribute check.
    Properties props = new Properties();
    
    props.setProperty("version", "XPDL1.0");
    Document sampleOutput = plan.convertToXPDLDom(props);

    props.setProperty("version", "XPDL2.0");
    sampleOutput = plan.convertToXPDLDom(props);

    // Reached only if both conversions returned without throwing, which is all that
    // xpdl_generation records.
    tr.markPassed(prefix + ".xpdl_generation");
    
    String eaCheckRslt = checkExtAttrs(sampleOutput.getDocumentElement());
    if(eaCheckRslt == null)
    {
      tr.markPassed(prefix + ".extended_attributes");
    }
    else
    {
      tr.markFailed(prefix + ".extended_attributes", eaCheckRslt);
    }
    
  }
  
  /**
   * Depth-first walk that returns the first error message found, or null. Children of an
   * ExtendedAttribute element must have a ":" in their tag name and are not searched further. For
   * example, ExtendedAttribute containing foo returns a message naming foo, while x:foo passes.
   */
  private String checkExtAttrs(Element ele)
  {
    List list = DOMUtils.getChildElementsList(ele);
    int listsize = list.size();
    boolean isEA = "ExtendedAttribute".equals(DOMUtils.getTagName(ele));
    
    for(int i=0; i < listsize; i++)
    {
      Element child = (Element) list.get(i);
      
      if(isEA)
      {
        String fullName = child.getTagName();
        
        if(fullName.indexOf(":") < 0)
        {
          return "Extended Attribute child named " + fullName + " does not have a prefix specified.";
        }
        
      }
      else
      {
        // Elements of any other kind are searched recursively, and the first non-null result stops
        // the whole walk.
        String rslt = checkExtAttrs(child);
        if(rslt != null)
        {
          return rslt;
        }
      }
    }
    
    return null;
  }
}
