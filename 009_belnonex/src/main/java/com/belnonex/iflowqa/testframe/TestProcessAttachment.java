/*
 * Runs a process-attachment check against a workflow server. It reads a required attachment path,
 * logs in, then reuses or builds a three-node plan. It gets a process from that plan, adds an
 * attachment to it, and checks that the stored path equals the configured one. Logout runs
 * whenever login succeeded. Every failure is logged and wrapped through logAndRethrow.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Point;

public class TestProcessAttachment extends BPMTestBase
{
  /**
   * Role assigned to the single activity node built by createTemplate.
   */
  private String role = "Role";
  private String ATTACHMSG = "ProcessAttachment Test -- Validating Process Attachment: ";
  private String BEFORESTART_ATTACHNAME = "Test_B4StartProcAttachment";
  private String AFTERSTART_ATTACHNAME = "Test_AfterStartProcAttachment";
  /**
   * Filled in by runTests before anything else runs; validateProcAttach compares against it, so
   * that order must be kept.
   */
  private String ATTACHPATH = "";

  public void runTests(TestRecorder trin)
    throws Exception
  {
    try
    {
      init(trin);
      //Get Attachment Path and check for an empty value
      ATTACHPATH = tr.getRequiredProperty("attachmentpath");
      // An empty path is rejected before login, so this failure never reaches the inner finally
      // that logs out.
      if (ATTACHPATH.length() == 0) {
                     throw new Exception("ProcessAttachment Test -- Retrieving attachmentpath Failed, " +
                                         "Please provide the valid 'attachmentpath' property value in test.conf file");
      }
      login();
      // Inner try ensures logOut runs after a successful login even if plan, process or attachment
      // steps throw; the outer catch then wraps the exception.
      try
      {
        Plan testPlan = createTemplate();
        ProcessInstance pi = createProcess(testPlan);
        //Adding Attachment after started the Process
        addAttachment(pi, AFTERSTART_ATTACHNAME, ATTACHPATH);
        //Validating Attached file after started the Process
        validateProcAttach(pi, AFTERSTART_ATTACHNAME);
      }
      finally
      {
        logOut();
      }
    }
    catch (Exception e) {
      logAndRethrow("Exception caught in main test level", e);
    }
  }

  public Plan createTemplate() throws Exception
  {
    Plan plan = null;
    try
    {
      String planName = "QA_TestAttachmentPlan_20040503";
      // When the plan name already has version history, the plan with the first entry's id is
      // returned and nothing is built, so repeated runs share one definition.
      PlanVersionHistoryElement [] planVersion = wfSession.getPlanVersionHistory(planName);
      if (planVersion.length > 0) {
        long planId = planVersion[0].getPlanId();
        return WFObjectFactory.getPlan(planId, wfSession);
      }
      else {
                   plan = WFObjectFactory.getPlan();
                   plan.setWFSession(wfSession);

                   plan.startEdit();
                   plan.setName(planName);
                   plan.setTitle(planName + " title");
                   plan.setDesc(planName + " description");
                   plan.setPlanIdentifier("System");

                   // Node types 0, 2 and 1 match what the XPDL import test expects for start,
                   // activity and exit nodes; positions work out to (50,100), (250,100) and
                   // (250,300).
                   Node startNode = plan.addNode("Start", 0);
                   int startX = 50;
                   int startY = 100;
                   startNode.setPosition(new Point(startX, startY));
                   //Adding first Activity
                   Node firstActNode = plan.addNode("ACTIVITY-ATTACHMENT", 2);
                   firstActNode.setPosition(new Point(startX + 200, startY));
                   firstActNode.setRole(role);
                   firstActNode.setDesc("ACTIVITY-ATTACHMENT");
                   startNode.addArrow("START", firstActNode);

                   Node exitNode = plan.addNode("EXIT", 1);
                   exitNode.setPosition(new Point(startX + 200, startY + 200));
                   firstActNode.addArrow("DONE", exitNode);

                   // The edited plan is replaced by the object createProcessDef returns, followed
                   // by a fixed 2000 ms pause before returning.
                   plan = plan.createProcessDef();
                   Thread.sleep(2000);
               }
    } catch (Exception e) {
      logAndRethrow("ProcessAttachment Test -- Plan creation failed",e);
    }

    // The catch always throws, so a failure never falls through to this return.
    return plan;
  }

  private void addAttachment(ProcessInstance procInst, String attachName, String attachPath) throws Exception {
    try
    {
      // The add sits between startEdit and commitEdit; if the add throws, commitEdit is skipped
      // and the error is wrapped.
      procInst.startEdit();
      procInst.addAttachment(attachName, attachPath);
      procInst.commitEdit();
      // These branches run only when the name already equals the constant, so each reports a pass
      // for its stage; any other name is added without a report.
      if(attachName.equals(BEFORESTART_ATTACHNAME)) {
        testAndReport("ProcessAttachment Test -- Successfully added Attachment to a Process before starting it.", attachName, BEFORESTART_ATTACHNAME);
      }
      if(attachName.equals(AFTERSTART_ATTACHNAME)) {
        testAndReport("ProcessAttachment Test -- Successfully added Attachment to a Process after starting it.", attachName, AFTERSTART_ATTACHNAME);
      }

    } catch (Exception e) {
      logAndRethrow("ProcessAttachment Test -- Adding Attachemnt to a Process failed", e);
    }
  }

  public void validateProcAttach(ProcessInstance procInst , String attachName) throws Exception
  {
    try
    {
      // A missing attachment is reported as an empty path against ATTACHPATH, which runTests has
      // already checked is non-empty.
      AttachmentRef attachRef = procInst.getAttachment(attachName);
      if (attachRef != null)
      {
        String attachPath = attachRef.getPath();
        testAndReport(ATTACHMSG+attachName, attachPath , ATTACHPATH);
      }
      else
      {
        testAndReport(ATTACHMSG+attachName, "" , ATTACHPATH);
      }
    }
    catch (Exception e)
    {
      logAndRethrow("ProcessAttachment Test -- To retrieve Attachment from Process", e);
    }
  }

  /**
   * Always throws after logging, so no caller continues past a call to this method.
   */
  public void logAndRethrow(String message, Exception e) throws Exception
  {
    tr.log(message);
    throw new ExceptionWrapper(message, e);
  }

 
  /**
   * Starts TestDriver with this class's fully qualified name as its only argument.
   */
  public static void main(String[] args)
  {
    String[] newArgs = new String[1];
    newArgs[0] = "com.belnonex.iflowqa.testframe.TestProcessAttachment";
    TestDriver.main(newArgs);
  }
}
