package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Tests the Java Model API methods for Due Date functionality.
 */
public class DueDateApiTest extends BPMTestBase {

  // set to 10 seconds
  private final static long TIMER_RELATIVE_VALUE = 10000; 
  // fields of interest in process history
  private static int PROC_HIST_FIELDS[] = { 30, 31, 32, 40, 34, 35, 36, 37 };

  // will store the test recorder for use in any methods       
  private TestRecorder tr = null;

  public void runTests(TestRecorder ntr) throws Exception {
    tr = ntr;
    try {
      super.init(tr);
      super.login();

      assertUserInGroup(super.username, "Role");

      // The returned ids follow the order of the file names, so ids[0] is the basic plan and
      // ids[1] is the voting plan.
      long[] ids = importTemplates(tr.getTestDir() + "DueDates/", new String[] {
          "BasicDueDatesAITSV1.xpdl", 
          "VotingDueDatesAITSV1.xpdl"});

      // Order matters. importExportTest and testSuspendResume reuse the basic plan and rely on the
      // due date timer added to its first activity node here.
      Plan basicDueDatePlan = runBasicTests(ids[0]); //saves Plan
      importExportTest(basicDueDatePlan);  // Tests that due date stays on Plan across export and import.
      Plan votingLoopBackPlan = runBasicTests(ids[1]);
      testReActivation(votingLoopBackPlan);
      testSuspendResume(basicDueDatePlan);

    } catch (Exception e) {
      // Any failure is rethrown wrapped with its cause; the finally block still closes the session
      // first.
      throw new ExceptionWrapper("TriggerTestCases caught exception in main loop", e);
    } finally {
      super.close();
    }
  }

  public WFSession getSession() {
    return wfSession;
  }

  /**
   * adds or replaces the Due Date Timer on the passed in Node, Setting it to be the duration passed in
   * @param pl the plan that has the Node
   * @param actDefId the activity node to put the Due Date on
   * @param timerDuration the duration in milliseconds
   * @return the Due Date TimerDef set on the node
   * @throws ModelException
   */
  public TimerDef addDueDateTimer(Plan pl, long actDefId, long timerDuration) throws ModelException {
    // All node and data item changes must stay between startEdit and commitEdit.
    pl.startEdit();

    // set the node's Due Date Timer.
    Node n = pl.getNode(actDefId);
    // Every existing timer is removed so the due date is the node's only timer.
    // checkDueDateExistsOnNode fails if any ordinary timer remains.
    TimerDef[] existingTimers = n.getTimers();
    for (int i=0; existingTimers!=null && i <existingTimers.length; i++) {
      n.removeTimer(existingTimers[i]); 
    }

    // The timer's time holds the name of this data item rather than a duration. The item's value
    // is the duration in ms, e.g. "10000" for 10 s.
    String timerUdaName = "DueDateTestTimerValue";
    DataItemRef timerValUda = pl.getDataItemRef(timerUdaName);
    if (timerValUda==null) {
      pl.addDataItemRef(timerUdaName, "STRING", ""+timerDuration);
    } else
    timerValUda.setValue(""+timerDuration); // careful: don't set it to "10 secs" or even "10000ms": you have to store as a number here   

    // create our "new" timer, set its parameters
    TimerDef td = WFObjectFactory.getTimerDef(0);
    td.setDescription("Testing a Due Date Timer");
    td.setName("Due Date Test");
    td.setType(0);
    td.setTime(timerUdaName);
    // The TimerDef returned by setDueDateDef is kept and returned, and callers compare against it
    // rather than against td.
    TimerDef realTd = n.setDueDateDef(td);

    pl.commitEdit();
    tr.markPassed("Added Due date to Activity Node:"+n.getNodeId());
    return realTd;
  }

  /**
   * marks the test failed if it doesn't find a matching Due Date on an Activity Node
   * @param pl
   * @param actDefId
   * @param compareTo the expected Due Date TimerDef
   * @param context - what you are looking for
   * @throws ModelException
   */
  private void checkDueDateExistsOnNode(Plan pl, long actDefId, TimerDef compareTo, String context) throws ModelException {
    Node n = pl.getNode(actDefId);
    TimerDef readBkDd = n.getDueDateDef();
    TimerDef[] tmrs = n.getTimers();
    // Fails when the node has no due date, or when the due date also shows up among ordinary
    // timers.
    if (readBkDd==null || tmrs.length >0) {
      tr.markFailed(context, "Did not find Due Date TimerDef on activity node"+ actDefId);
    } else { //compare.
      // Ids are not compared, only description, name, time and type, so a copy on an exported and
      // re-imported plan can still match.
      if (readBkDd.getDescription().equals(compareTo.getDescription()) && 
          readBkDd.getName().equals(compareTo.getName()) &&
          readBkDd.getTime().equals(compareTo.getTime()) && 
          readBkDd.getType() == compareTo.getType() ) {
        tr.markPassed(context);
      } else {
        tr.markFailed(context, "Due Date TimerDef found does not match expected value.");
        return;
      }
    }
  }

  /**
   * finds first activity node and adds a Due Date with duration of 10 secs. Makes a PI, checks the Due Date,
   * waits 11 secs, checks it again, then looks up the work item by its Due Date and aborts the PI.
   * @param planId
   * @return the plan
   * @throws ModelException
   */
  private Plan runBasicTests(long planId) throws ModelException, IOException, Exception {
    debug("runBasicTests()");
    Plan pl = WFObjectFactory.getPlan(planId, wfSession);
    long actId = findFirstActNode(pl);

    TimerDef dueDateTimer = addDueDateTimer(pl, actId, TIMER_RELATIVE_VALUE); 

    // check that we can read it back correctly...
    checkDueDateExistsOnNode(pl, actId, dueDateTimer, "Basic Store & retrieval of due date");

    // Make a new Process, make SURE it gets there...
    ProcessInstance pi = createProcess(pl);
    waitForWorkItem("DueDate 1", wfSession.getUserName(), 11, null, pi.getId(), tr);

    // retrieve the activity instance in question and check its Due Date.
    checkTimerStats(pi.getId(), actId, dueDateTimer, TIMER_RELATIVE_VALUE);

    // this code block is to make very sure that the timer went off and got activated...
    debug("Now waiting for longer than timer duration.   This (improper) waiting should be replaced with a SafeSleep wait.");
    // Sleeps 11000 ms, one second past the 10 s duration, so the due date has passed before the
    // second check.
    try {Thread.sleep(TIMER_RELATIVE_VALUE+1000);} catch (InterruptedException intex) {throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex);}
    long expectedDueDateTime = checkTimerStats(pi.getId(), actId, dueDateTimer, TIMER_RELATIVE_VALUE);

    // verify that we can find the work item; (1) only after and (2) before AND after
    Calendar cal = Calendar.getInstance();
    // A fixed instant earlier than any process this run creates, so with no upper bound the filter
    // only needs the due date to be later.
    cal.set(2004, 3, 5, 9, 0);
    Date after = cal.getTime();
    verifyWorkItemByDueDate(null, after, pi.getId(), expectedDueDateTime, true);
    // Window of 5 s either side of the expected due date. Note the argument order: the upper bound
    // comes first.
    verifyWorkItemByDueDate(new Date(expectedDueDateTime+5000), new Date(expectedDueDateTime-5000), pi.getId(), expectedDueDateTime, true);

    // clean up by aborting this process
    pi.abort();

    // The returned plan still carries the due date timer for later tests.
    return pl;
  }

  /**
   * Validates that the Due Date of each activity or voting instance of the given node matches the expected date.
   * fails if not true. 
   * @param processId
   * @param actDefId the node whose instances are examined
   * @param dueDateTimer used only for logging, may be null
   * @param expectedTimerDuration
   * @return expected Due Date - -1 if it could not be determined.
   * @throws ModelException
   */
  public long checkTimerStats(long processId, long actDefId, TimerDef dueDateTimer, long expectedTimerDuration) throws ModelException {
    // Stays -1 when no matching activity or voting instance with a due date is found.
    long expectedTime=-1;

    ProcessInstance pi = WFObjectFactory.getProcessInstance(processId, wfSession);
    NodeInstance[] nodes = pi.getMemberNodeInstances();
    // Every instance of the node is checked, so a looped-back node is validated once per instance.
    // The value returned comes from the last instance that had a due date.
    for (int i=0; i<nodes.length; i++) {
      if (nodes[i].getNodeId()== actDefId) {
        // 2 = activity instance, 10 = voting activity instance
        if (nodes[i].getType()== Node.TYPE_ACTIVITY || nodes[i].getType()== Node.TYPE_VOTING_ACTIVITY) {
          NodeInstance ni = nodes[i];
          Date dd = ni.getDueDate();
          if (dd==null) {
            long ddDefId=-1;
            if (dueDateTimer!=null) {
              ddDefId = dueDateTimer.getId();
            }
            tr.log("Could not retrieve Due Date on Activity Instance (pi, actDefId, dueDateTimerId):("+
                processId+", "+actDefId+", "+ddDefId);
            tr.markFailed("Could not retrieve Due Date on Activity Instance", actDefId+"");
          } else {
            // determine the time it looked like it should be using the business rules
            expectedTime = getLastActivationTime(pi, ni);

            // Example: last activation at 1000000 ms plus 10000 gives 1010000. A due date of
            // 1011000 is off by 1000 and passes the 2500 ms tolerance.
            expectedTime += expectedTimerDuration;   
            long delta = dd.getTime() -expectedTime;
            if (Math.abs(delta) < 2500) {
              tr.markPassed("Validated Due Date Status on Activity Instance.");
            } else {
              tr.markFailed("Retrieved Due Date time was not within expected range", "Expected:"+expectedTime +" Due Date Expiration is:"+dd.getTime());
            }
          }
        }
      }
    }

    return expectedTime;
  }

  /**
   * Looks up the work item of the process by a filter on its Due Date. Will FAIL if don't find WorkItem by Due Date Value.
   * @param beforeDate upper bound of the Due Date, may be null
   * @param afterDate lower bound of the Due Date
   * @param expectedProcId ensures that the found WorkItem belongs to the process
   * @param dueDateTime the due date on the WI must be within 2.5 secs of this value
   * @param markPassFail whether to record pass or fail
   * @return the work item. returns null if can't find it. 
   * @throws ModelException
   */
  private WorkItem verifyWorkItemByDueDate(Date beforeDate, Date afterDate, long expectedProcId, long dueDateTime, boolean markPassFail) throws ModelException {
    WorkItem found=null;

    WFObjectList lister = WFObjectFactory.getWFObjectList(wfSession);
    try {
      // 34 = due date field. re: the apostrophes. treat Date value ALWAYS as a long, bracketed by 's
      lister.addFilter(WFObjectList.LISTFIELD_WORKITEM_DUEDATE, ">=", "'"+afterDate.getTime()+"'");
      if (beforeDate!=null) {
        lister.addFilter(WFObjectList.LISTFIELD_WORKITEM_DUEDATE, "<", "'"+beforeDate.getTime()+"'");
      }
      lister.openBatchedList(11);
      Object[] wis;
      int i;
      // Batches of 20 are read until the process's work item is found within 2.5 s of dueDateTime
      // or the list is exhausted.
      while ((wis = lister.getNextBatch(20)) != null) {
        for (i = 0; i < wis.length; i++) { 
          WorkItem wi = (WorkItem)wis[i];
          if (wi.getProcessInstanceId() == expectedProcId) {
            Date dueDate = wi.getDueDate();
            long delta = dueDate.getTime() - dueDateTime; // the time it SHOULD have woke up.
            if (Math.abs(delta) < 2500) {
              if (markPassFail) tr.markPassed("Successfully found WorkItem by filter on Due Date");
              found = wi;
              break;
            }
          }
        } 
        // Leaves the outer batch loop once the inner loop has found the item.
        if (found!=null) break;
      }
    } catch (Throwable t) {  // catch-all mechanism
      // ModelExceptions pass through unchanged. Anything else is wrapped with code 999, so callers
      // only see ModelException.
      if (t instanceof ModelException) throw (ModelException)t;
      throw new ModelException(t, 999, "Exception in verifyWorkItemByDueDate()");
    } finally {
      // The list is closed on every path, including the early break and exceptions.
      lister.closeList();
    }

    if (found==null) {
      // With markPassFail false nothing is recorded. The suspend check relies on this to judge a
      // null result itself.
      if (markPassFail) tr.markFailed("Did NOT find WorkItem by filter on Due Date", expectedProcId+"");
    }

    return found;
  }

  /**
   * Tests Re-Activation of a node instance with a Due Date on a Voting activity node.
   * Creates / starts a PI, waits 5 secs, chooses Done on the WI, waits 7 secs, chooses Loop Back,
   * waits 5 secs and then checks that the Due Date of the re-activated node has been reset.
   * @throws Exception 
   */
  private void testReActivation(Plan pl) throws ModelException, Exception {
    // set a Due Date for Duration of timer.
    TimerDef ddTimerDef = addDueDateTimer(pl, findFirstActNode(pl), TIMER_RELATIVE_VALUE); 

    // Make Process and start it.
    ProcessInstance pi = WFObjectFactory.createProcessInstance(pl.getId(), wfSession);
    pi.start();

    // wait 5 secs,  get work item, choose Done 
    try {Thread.sleep(5000);} catch (InterruptedException intex) {throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex);}
    // Due date from the first activation, roughly 5 s earlier plus 10 s.
    long firstDueDateTime = checkTimerStats(pi.getId(), findFirstActNode(pl), ddTimerDef, TIMER_RELATIVE_VALUE);
    // get a WI
    WorkItem wi = getActiveWorkItem(pi);
    wiChoose(wi, "Done");

    // wait 7 secs
    long waitTimeOnNode = 7*1000;
    try {Thread.sleep(waitTimeOnNode);} catch (InterruptedException intex) {throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex);}

    // second time thru, loop back to re-activate the node
    wi = getActiveWorkItem(pi); 
    wiChoose(wi, "Loop Back");

    // wait 5 secs, then check the Due Date of the re-activated node
    try {Thread.sleep(5000);} catch (InterruptedException intex) {throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex);}
    long reActDueDateTime = checkTimerStats(pi.getId(), findFirstActNode(pl), ddTimerDef, TIMER_RELATIVE_VALUE);


    // Example: first activation at t gives a due date of t+10000. After 5 s, Done, and a 7 s wait,
    // the re-activation is at t+12000 or later, so the new due date is at least t+22000. That
    // beats t+17000 only if the timer restarted from the new activation.
    if (reActDueDateTime > firstDueDateTime+waitTimeOnNode) { 
      tr.markPassed("Re-activating node instance with Due Date - resets the Due Date");
    } else {
      tr.markFailed("Re-activating node instance with Due Date DID NOT reset the Due Date", "re-act due date time = "+new Date(reActDueDateTime)+"original Due date was = "+new Date(firstDueDateTime));
    }
  }

  /**
   * Import/Export test for the due date on the first activity node, via proprietary XML and via XPDL.
   * @param pl   The plan to export and import
   */
  private void importExportTest(Plan pl) throws ModelException, IOException {
    // Re-applies the same due date values so the exported plan carries a known TimerDef to compare
    // with.
    TimerDef ddTimerDef = addDueDateTimer(pl, findFirstActNode(pl), TIMER_RELATIVE_VALUE); 

    // Proprietary Import/Export
    WFAdminSession adminSess = getAdminSess();
    String propXml = adminSess.savePlanToXML(pl.getId());
    Plan importedPl = adminSess.createPlanFromXML(propXml);

    // verify was imported                  
    checkDueDateExistsOnNode(importedPl, findFirstActNode(importedPl), ddTimerDef, "Looking for Due Date on Proprietary Import/Export.");


    ////////// XPDL Import Export ////////////////
    adminSess.deletePlan(importedPl.getId());

    File f = File.createTempFile("Aits", "xpdl");
    OutputStream outStrm = new FileOutputStream(f);
    Properties convertProps = new Properties();
    pl.convertToXPDL(outStrm, convertProps);
    // The stream is closed before the file is read back, so the XPDL is fully written.
    outStrm.close();

    Plan newplan = WFObjectFactory.getPlan();
    newplan.setWFSession(wfSession); 
    FileInputStream fis = new FileInputStream(f);
    try {
      newplan.convertFromXPDL(fis);
    } finally {
      fis.close();
    }

    // createProcessDef stores the converted plan. Its first activity is found again by position,
    // so node layout must survive the XPDL round trip.
    Plan what = newplan.createProcessDef();

    // verify was imported                  
    checkDueDateExistsOnNode(what, findFirstActNode(what), ddTimerDef, "Looking for Due Date on XPDL Import/Export.");
  }

  /**
   * Scenario: create and start a process. Verify that a work item has a expected Due Date; wait; suspend the process; verify no Wis by that DD show up in worklist;
   * ----------wait; resume process; wait; verify that work items with that expected due date show up in worklist; done.
   * @throws ModelException
   * @throws Exception 
   */
  private void testSuspendResume(Plan pl) throws ModelException, Exception {
    ProcessInstance pi = WFObjectFactory.createProcessInstance(pl.getId(), wfSession);
    pi.start();
    // wait 5 secs
    try {Thread.sleep(5000);} catch (InterruptedException intex) {throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex);}
    // The timer def argument is used only for logging, so null is allowed here.
    long expectedDueDateTime = checkTimerStats(pi.getId(), findFirstActNode(pl), null, TIMER_RELATIVE_VALUE); // check that the timer will fire around that time..

    // expect to find it
    WorkItem wi = verifyWorkItemByDueDate(new Date(expectedDueDateTime+5000), new Date(expectedDueDateTime-5000), pi.getId(), expectedDueDateTime, true);

    // suspend process
    pi.suspend(); 

    // wait 5 secs
    try {Thread.sleep(5000);} catch (InterruptedException intex) {throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex);}

    // call it passing if see 0 filtered WI else it is a failure
    wi = verifyWorkItemByDueDate(new Date(expectedDueDateTime+5000), new Date(expectedDueDateTime-5000), pi.getId(), expectedDueDateTime, false);
    // While suspended, finding the work item by its due date counts as a failure and no result
    // counts as a pass.
    if (wi!=null) {
      tr.markFailed("Found Work Item by Due Date on SUSPENDED PROCESS!", "found work item id:"+wi.getId());
    } else {
      tr.markPassed("Checking Due Dates on suspended process.");
    }
    // wait 5 secs
    try {Thread.sleep(5000);} catch (InterruptedException intex) {throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex);}

    pi.resume();

    // wait 5 secs
    try {Thread.sleep(5000);} catch (InterruptedException intex) {throw new ExceptionWrapper("waiting for timer to time out was interrupted?", intex);}

    // after resuming, the work item must be found again by its Due Date
    wi = verifyWorkItemByDueDate(new Date(expectedDueDateTime+5000), new Date(expectedDueDateTime-5000), pi.getId(), expectedDueDateTime, true);
  }

  /**
   * @return the session used for administrative calls
   * @throws ModelException
   */
  private WFAdminSession getAdminSess() throws ModelException {
    // Admin calls reuse the logged-in session instead of opening another.
    return wfSession; 
  }

  /**
   * this will find the node with lowest Y Value that is either a Plain old Activity or a Voting Activity.
   * @param pl
   * @return the node id
   */
  private long findFirstActNode(Plan pl) {
    // If the plan has no activity or voting node, this stays null and getNodeId throws
    // NullPointerException.
    Node firstNode = null;

    // search all nodes: 2 = activity, 10 = voting activity
    Node[] nds = pl.getNodes();
    for (int i=0; i<nds.length; i++) {
      if (nds[i].getType() == Node.TYPE_ACTIVITY || nds[i].getType() == Node.TYPE_VOTING_ACTIVITY) {
        if (firstNode==null) { // if is the first node we found, set it
          firstNode = nds[i];
        } else if (firstNode.getPosition().y > nds[i].getPosition().y) {
          firstNode = nds[i];
        }
      }
    }
    return firstNode.getNodeId();
  }

  /** 
   * Makes the given choice on the work item. marks the test failed if did not find it
   * @param wi
   * @param makeChoice the choice name, case is ignored
   * @throws ModelException 
   */
  private void wiChoose(WorkItem wi, String makeChoice) throws ModelException {
    String[] choices = wi.getChoices();
    for (int i=0; i<choices.length; i++) {
      if (choices[i].equalsIgnoreCase(makeChoice)) {
        // Passes the stored choice name, not the caller's spelling, since matching ignores case.
        wi.makeChoice(choices[i]);
        tr.markPassed("wiChoose");
        return;
      }
    }
    // Only records a failure without throwing, so the caller carries on.
    tr.markFailed("wiChoose", "Did not find Choice named:"+makeChoice+" on work item id="+wi.getId());
  }

  /**
   * Returns Active work item for the user and process. throw if none
   * @param pi
   * @return
   * @throws ModelException
   */
  private WorkItem getActiveWorkItem(ProcessInstance pi) throws ModelException {
    WFObjectList lister = WFObjectFactory.getWFObjectList(wfSession);
    lister.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, "=", "'"+pi.getId()+"'"); // limit the lister to the process
    lister.openBatchedList(11);
    // Only the first work item of the batch is used. The list is closed before returning.
    Object[] wis = lister.getNextBatch(2); // just get the first 2
    lister.closeList();

    if (wis!=null && wis.length >0) { // success
      return (WorkItem)wis[0];
    } else {
      throw new ModelException((long)0, "Did not find an Active WorkItem for this user on that process."+pi.getId());
    }
  }

  /**
   * Returns the time of the last activation of a node instance, taken from the process history.
   * If no activation is found, returns -1.
   * @param pi                process instance 
   * @param ni                 node instance of interest
   * @return the time in millis not Dates
   * @throws ModelException
   */
  private long getLastActivationTime(ProcessInstance pi, NodeInstance ni) throws ModelException {
    // Stays -1 if no activation entry exists; callers add the duration to the result anyway.
    long result = -1;

    IflowEnumeration sElements = pi.getHistory(PROC_HIST_FIELDS);
    // Every entry is scanned and a later match overwrites an earlier one, so after a loop back
    // this returns the newest activation.
    while (sElements.hasMoreElements()) {
      Hashtable histEnt = (Hashtable) sElements.nextElement();
      histEnt.get(new Integer(32));
      long consumerType = ((Long)histEnt.get(new Integer(36))).longValue();
      long producerType = ((Long)histEnt.get(new Integer(34))).longValue();
      long activityInstId = ((Long)histEnt.get(new Integer(37))).longValue();

      // activation entry of this node instance
      if (consumerType==3 &&
          producerType==0 &&
          activityInstId==ni.getNodeInstanceId()) {
        Long timeRepresentationInLong = (Long)histEnt.get(new Integer(31));
        result = timeRepresentationInLong.longValue();                       // timestamp of this event (ms)
      }
    }

    return result;
  }

  public static void main(String args[]) { 
    String[] newArgs = new String[1];
    // The test runner is handed this class's name to run.
    newArgs[0] = "com.belnonex.iflowqa.testframe.DueDateApiTest";
    TestDriver.main(newArgs);
  }

}
