package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.Point;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Test creates a plan with JScript initialization and confirms the initialization
 * through User UDA.
 * This class can also be used as base for trying out other tests.
 * <br> This is just a generic class. It is upto the decendants to
 * override the methods with appropriate functionality.
 */
public class TestJScript implements TestSet {

    TestRecorder tr;
    /**
     * Carries values between steps: "role" from the recorder, then "planid" and "processid"
     * written by one step and read by the next.
     */
    Properties serverProperties = new Properties();
    WFSession wfSession;

    public TestJScript() throws Exception {

    }

    /**
     * Reponsible from running the tests
     */
    public void runTests(TestRecorder ntr) throws Exception {
        tr = ntr;
        serverProperties.setProperty("role", tr.getRequiredProperty("role"));
        // Order matters: each step reads the id the previous one stored. Long.parseLong on a
        // missing id throws NumberFormatException, which is wrapped.
        doLogin();
        try {
            getMyPlansTest(tr);
            startProcessTest(tr);
            getUserDataTest(tr);
            handleWorkItems(tr);
        } finally {
            doLogout();
        }
        // Reached whenever no step throws; getUserDataTest records its own failures and then
        // throws.
        tr.markPassed("Test process with JScript successfully");
    }

    /**
     * Obtains my plans (creates a plan)
     */
    void getMyPlansTest(TestRecorder tr) throws Exception {

        debug("getMyPlansTest");
        try {
            long planId = createPlan();
            debug("Plan Id= " + planId);
            serverProperties.setProperty("planid", Long.toString(planId));
            setProperties(serverProperties);

        } catch (Exception e) {
            wrapAndThrow("getMyPlansTest", e);
        }
    }

    /**
     * Create Sample Plan with JScript. This plan will be used as base plan to create process.
     *
     * @return plan Id
     * @throws Exception
     */
    long createPlan() throws Exception {

        long planId = -1;
        String planName = "TestJScriptPlan1";

        try {
            Plan plan = WFObjectFactory.getPlan();
            plan.setWFSession(wfSession);
            plan.startEdit();
            plan.setName(planName);
            plan.setTitle(planName + " - Title");
            // The script appends " init script" to 'str'; with the default "test" declared below
            // this yields "test init script", the value getUserDataTest checks.
            plan.setInitScript("x=getProcessAttribute('str');x=x+' init script';setProcessAttribute('str','string',x);");
            // node types: 0 = start, 1 = exit, 2 = activity
            Node startNode = plan.addNode("Start", 0);
            startNode.setPosition(new Point(100, 150));
            Node node1 = plan.addNode(planName + "-Act1", 2);
            node1.setPosition(new Point(200, 250));
            node1.setRole(serverProperties.getProperty("role"));
            plan.addDataItemRef("uda1", "STRING", "default");
            plan.addDataItemRef("uda2", "BOOLEAN", "true");
            plan.addDataItemRef("uda3", "INTEGER", "999");
            plan.addDataItemRef("uda4", "LONG", "77777777");
            plan.addDataItemRef("uda5", "FLOAT", "888.8");
            plan.addDataItemRef("str", "STRING", "test");
            Node exitNode = plan.addNode("Exit", 1);
            exitNode.setPosition(new Point(300, 350));
            plan.addArrow("Go", startNode, node1);
            plan.addArrow("Stop", node1, exitNode);
            Plan newPlan = plan.createProcessDef();
            Thread.sleep(500);
            planId = newPlan.getId();

        } catch (Exception e) {
            wrapAndThrow("createPlan", e);
        }
        // -1 comes back only if an overriding wrapAndThrow returns instead of throwing.
        return planId;
    }

    /**
     * Creates a Process based on a the plan
     * @param planId
     * @return
     */
    public long createProcess(long planId) throws Exception {

        debug("createProcess()");
        long id = -1;
        try {
            Plan plan = WFObjectFactory.getPlan(planId, wfSession);
            ProcessInstance pi = plan.createProcessInstance();
            pi.start();
            id = pi.getId();

        } catch (Exception e) {
            wrapAndThrow("createProcess() - Possibly because of Plan.createProcessInstance() ", e);
        }
        return id;
    }

    /**
     * Creates process test. (calls createprocess)
     * @param tr
     * @throws Exception
     */
    void startProcessTest(TestRecorder tr) throws Exception {

        try {
            long planId = Long.parseLong(serverProperties.getProperty("planid"));
            long processId = createProcess(planId);
            Thread.sleep(500);
            // Ids of zero or below count as failure; the exception thrown here is caught by the
            // catch below and wrapped again.
            if (processId <= 0) {
                tr.markFailed("startProcessTest", "Possibly an error");
                throw new Exception("startProcessTest Possibly an error");
            }
            serverProperties.setProperty("processid", Long.toString(processId));
            setProperties(serverProperties);

        } catch (Exception e) {
            wrapAndThrow("startProcessTest", e);
        }

    }

    /**
     * Compares the ProcessInstance UDA  with the String value "test init script".
     * Marks the test as failed if they differ.
     */
    void getUserDataTest(TestRecorder tr) throws Exception {
        debug("getUserDataTest()");
        try {
            long processId = Long.parseLong(serverProperties.getProperty("processid"));
            ProcessInstance pi = WFObjectFactory.getProcessInstance(processId, wfSession);
            DataItem di = null;
            try {
                di = pi.getDataItem("str");
            } catch (Exception e) {
                tr.markFailed("Unable to get UDA named 'str'", "May be the UDA is missing");
                throw new Exception("getUserDataTest Unable to get UDA named 'str'");
            }
            // Exact, case-sensitive match against the value the init script should produce.
            if (!di.getValue().equals("test init script")) {
                tr.markFailed("Test case failed", "The Result UDA value is wrong");
                throw new Exception("getUserDataTest The Result UDA value is wrong");
            }

        } catch (Exception e) {
            wrapAndThrow("checkResultUDA() - Possibly because of ProcessInstance.getDataItem()", e);
        }
    }

    /**
     * Iterates through work items of this process and selects its first choice.<br>
     * It does this in loop till there are no more work items in the process.
     * @param tr
     * @throws Exception
     */
    private void handleWorkItems(TestRecorder tr) throws Exception {

        debug("handleWorkItems()");

        try {
            long procInstId = Long.parseLong(serverProperties.getProperty("processid"));
            WFObjectList wfol;
            // The list is rebuilt on every pass because each choice changes which work items
            // exist; only the first item is handled per pass. The loop ends only when a batch
            // comes back null or empty.
            while (true) {
                wfol = WFObjectFactory.getWFObjectList(wfSession);
                // filter on the process instance id, list work items
                wfol.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, "=", "'" + procInstId + "'");
                wfol.openBatchedList(11);
                Object[] workItemList = wfol.getNextBatch(0, 99);

                if ((workItemList == null) || (workItemList.length == 0)) {
                    break;
                }
                WorkItem workItem = (WorkItem) workItemList[0];
                String[] choices = workItem.getChoices();
                // An item with no choices throws here, which leaves the loop through wrapAndThrow.
                workItem.makeChoice(choices[0]);
            }

            debug("No more Wotkitems on this process for this user to make choice on.");

        } catch (Exception e) {
            wrapAndThrow("handleWorkItems() - Possibly because of WorkItem.makeChoice()", e);
        }

    }

    /**
     * Logs into iFlow
     */
    private void doLogin() throws Exception {
        try {
            // Defaults to "Relax"; only "Secure", in any case, triggers chooseApplication below.
            // The login target is the server name with "Flow" appended.
            String applicationSecurityMode = tr.getProperty("ApplicationSecurityMode", "Relax");

            // get session
            wfSession = WFObjectFactory.getWFSession();

            // init normally for application
            wfSession.initForApplication(null, tr.getProps());

            // do login
            wfSession.logIn(tr.getRequiredProperty("servername") + "Flow", tr.getRequiredProperty("username"), tr
                    .getRequiredProperty("password"));

            // choose application
            if (applicationSecurityMode.equalsIgnoreCase("Secure")) {
                wfSession.chooseApplication("System");
            }

        } catch (Exception e) {
            wrapAndThrow("doLogin", e);
        }

    }

    /**
     * Logs out from iFlow.
     */
    private void doLogout() throws Exception {
        debug("doLogout()");

        try {

            wfSession.logOut();

        } catch (Exception e) {
            wrapAndThrow("doLogout", e);
        }
    }

    /**
     * Empty hook; descendants can override it to act on the properties each time an id is stored.
     */
    void setProperties(Properties srvProperties) throws Exception {
    }

    String stringify(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    /**
     * Empty hook for descendants; debug output is dropped in this class.
     */
    void debug(String msg) {
    }

    /**
     * In this class it always throws, so callers never continue past a failed step.
     */
    void wrapAndThrow(String msg, Exception e) throws Exception {
        throw new ExceptionWrapper(msg, e);
    }

    public static void main(String args[]) {
        String newArgs[] = new String[1];
        // Must stay the fully qualified name of this class; it is the only argument TestDriver
        // receives.
        newArgs[0] = "com.belnonex.iflowqa.testframe.TestJScript";
        TestDriver.main(newArgs);
    }

}
