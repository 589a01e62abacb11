package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * The JMSTest exercises the JMS interface of the i-Flow Server together with
 * a number of the i-Flow APIs.  The following are the tests performed and
 * APIs exercised as tests through each test method.
 * <p>
 * <ol>
 *   <li> createPlanFromXPDL() 
 *   <li> createProcess()
 *   <li> testJMSInterface() 
 *         - sendMessage()
 *         - onMessage()
 *   <li> handleWorkItems()
 *   <li> checkResultUDA()
 * </ol>
*/
public class JMSTest implements TestSet, MessageListener
{
    /**
     * Pause in milliseconds (10 s) after starting a process and after each choice.
     */
    private static final long SLEEP_TIME = 10000;
    /**
     * Longest wait in milliseconds (60 s) for the reply to the JMS command.
     */
    private static final long MESSAGE_LIFESPAN = 60000;
    /**
     * These four are keys looked up in the "iFlowClient" resource bundle.
     */
    private static final String NAMING_PROVIDER = "JmsNamingProvider";
    private static final String NAMING_PROVIDER_URL = "JmsNamingProviderURL";
    private static final String JMS_FACTORY = "JmsFactory";
    private static final String JMS_CMD_TOPIC = "JmsCommandTopic";

    /**
     * Reply destination for the command; the subscriber below listens on it.
     */
    private TemporaryTopic tp = null;
    private TopicSubscriber subscriber = null;
    private TopicConnection connect = null;
    private TopicSession pubSession = null;
    private TopicSession subSession = null;
    private TopicPublisher cmdPublisher = null;
    private volatile boolean replyReceived = false;
    private String JmsFactory = null;
    private String JmsCommandTopic = null;
    private TestRecorder tRecorder;
    private WFAdminSession wfSession;

    private String RESULT_UDA       = "TestResult";
    private String RESULT_PASSED    = "Passed";

    /**
     * -1 until the plan or process has been created.
     */
    private long planId             = -1;
    private long processId          = -1;

    /**
     * Steps run in order, each feeding the next: the plan id is needed to create the process,
     * whose work items the JMS query and the choices rely on. Any step failure is rethrown by
     * logException and ends the run; logOut is still tried before the failure is reported.
     */
    public void runTests(TestRecorder tRecorder) throws Exception {

        this.tRecorder = tRecorder;

        debug("runTests()");

        try {

            logIn();

            // read the XPDL file name from the command line
            String[] commandLineArgs = tRecorder.getCommandLineArgs();
            
            // The XPDL path is the second command-line argument, index 1.
            planId = createPlanFromXPDL(commandLineArgs[1]);

            processId = createProcess(planId);

            testJMSInterface();
            
            handleWorkItems(processId);
            
            checkResultUDA(processId);
             
            logOut();

        }catch(Exception ex){
            if (wfSession != null) {
                try {
                    logOut();
                } catch (Exception logoutError) {
                    // The original failure is reported below.
                }
            }
            logException("Exception caught in main test level", ex);
        }    
    }

    /**
     * creates a new plan from an xpdl file
     */
    public long createPlanFromXPDL(String fileName) throws Exception {

        debug("createPlanFromXPDL()");

        FileInputStream fis = null;
        long id = -1;

        try{
            Plan plan = WFObjectFactory.getPlan();
            plan.setWFSession(wfSession);
    
            fis = new FileInputStream(fileName);
            plan.convertFromXPDL(fis);
    
            // Create process definition
            Plan newPlan = plan.createProcessDef();

            tRecorder.markPassed("Plan.createPlanFromXPDL()");
    
            // get the plan ID.
            id = newPlan.getId();
    
        }catch(Exception ex){
            logException("createPlanFromXPDL() - Possibly because of Plan.convertFromXPDL()", ex);
        }finally{
            if (fis != null)
               fis.close();
        }

        // Reached only on success, since logException always throws; -1 is never returned.
        return id;
    }

    /**
     * creates a process instance from a Plan whose Id is passed in
     */
    public long createProcess(long planId) throws Exception {

        debug("createProcess()");

        long id = -1;

        try{
            Plan plan = WFObjectFactory.getPlan(planId, wfSession);

            // Create process instance
            ProcessInstance pi = plan.createProcessInstance();
    
            // Start the process instance
            pi.start();

            tRecorder.markPassed("ProcessInstance.start()");
    
            // Gives the server time after the start before the process's work items are queried
            // over JMS and handled.
            Thread.sleep(SLEEP_TIME);
    
            // get the ID of the process
            id = pi.getId();
        }catch(Exception ex){
            logException("createProcess() - Possibly because of Plan.createProcessInstance()", ex);
        }

        return id;
    }

    /**
     * <p>Creates a JMS Publisher. This publisher is passed a xml
     * string that contains the command to be performed and the user
     * credentials.</p>
     * <p>A temporary topic and a subscriber is also created.
     * The temporary topic is passed to the server as the reply
     * destination using the setJMSReplyTo() method of Message instance.</p>
     */
    private void testJMSInterface() throws Exception{

        debug("testJMSInterface()");

        try{
            // Set up JMS Context

            ResourceBundle sysSettings = ResourceBundle.getBundle("iFlowClient");
            Properties JmsProperties = new Properties();
            JmsProperties.put(Context.INITIAL_CONTEXT_FACTORY,
                              sysSettings.getString(NAMING_PROVIDER));
            JmsProperties.put(Context.PROVIDER_URL,
                              sysSettings.getString(NAMING_PROVIDER_URL));

            JmsFactory = sysSettings.getString(JMS_FACTORY);
            JmsCommandTopic = sysSettings.getString(JMS_CMD_TOPIC);


            // Every bundle entry, trimmed, is also copied into the JNDI environment, overriding
            // the two entries set above if the bundle repeats their keys.
            Enumeration keysEnum = sysSettings.getKeys();
            while (keysEnum.hasMoreElements()) {
                String key = (String) keysEnum.nextElement();
                String value = sysSettings.getString(key);
                if (value != null)
                   value = value.trim();
                JmsProperties.put(key, value);
            }

            Context intCtx = new InitialContext(JmsProperties);

            TopicConnectionFactory factory = 
                       (TopicConnectionFactory) intCtx.lookup(JmsFactory);
            Topic cmdTopic = (Topic) intCtx.lookup(JmsCommandTopic);
    
            // The context is only needed for the two lookups.
            intCtx.close();
            intCtx = null;

            // Set up JMS Sessions
            connect = factory.createTopicConnection();
            // Publishing and receiving use separate sessions; the one with a message listener is
            // driven by the provider's delivery thread.
            pubSession = connect.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
            cmdPublisher = pubSession.createPublisher(cmdTopic);

            subSession = connect.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
            tp = subSession.createTemporaryTopic();
            subscriber = subSession.createSubscriber(tp);
            // The listener is set before start(), so no reply can arrive without a handler.
            subscriber.setMessageListener(this);
            connect.start();   // requests sent over pubSession, but replies received over subSession

            // Blocks until onMessage has seen the reply or the wait times out; only then does the
            // finally close the connection.
            sendMessage();

        }catch(Exception ex){
            logException("testJMS() - Unable create setup the JMS Topic/Session/Connection for the test", ex);
        }
        finally{
            try{
                // Closing the connection also closes its sessions, publisher and subscriber, and
                // ends the temporary topic.
                if (connect != null)
                    connect.close();
            }catch(Exception ex){
                logException("testJMS() - Unable to close the JMS connection", ex);
            }
        }
    }

    /**
     * <p>Creates a command string that contains the XML string which contains the command to be performed
     *    and the user credentials.
     * <p>Publishes the command message.
     * <p>Waits till the onMessage() notifies the sendMessage() about the response message.
     */
    private void sendMessage() throws Exception {

        debug("sendMessage()");

        try {
            // The command carries the recorder's username and password in the XML body; the reply
            // goes to tp via JMSReplyTo.
            String xcom = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<iFlowJMSCommand cmdId=\"5\">"+
            "<user><name>"+ tRecorder.getRequiredProperty("username") +"</name><password>"+ tRecorder.getRequiredProperty("password") +"</password></user>"+
            "<workitemScope>"+
            "<getMyWorkitems/>"+
            "</workitemScope></iFlowJMSCommand>";

            TextMessage msg = pubSession.createTextMessage();
            msg.setText(xcom);
            msg.setJMSReplyTo(tp);
            synchronized(this){ replyReceived = false; }
            cmdPublisher.publish(msg);

            // Waits until onMessage has seen the reply, at most MESSAGE_LIFESPAN milliseconds.
            synchronized(this){
                long deadline = System.currentTimeMillis() + MESSAGE_LIFESPAN;
                long remaining = MESSAGE_LIFESPAN;
                while (!replyReceived && remaining > 0) {
                    this.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            }
            if (!replyReceived)
                tRecorder.markFailed("Unable to get 'MyWorkItems'", "No reply to the JMS command was received");
        } catch (Exception ex) {
            logException("sendMessage() - Possibly unable to publish the JMS message", ex);
        }
    }

    /**
     * <p>Handles the response messages by retrieving the workitem list that contains the new workitem.
     * <p>Searches the text of the message to see if the new workitem is found.
     * <p>Notifies the sendMessage thread so that the publisher may stop.
     */
    public void onMessage( Message msg ) {

        debug("onMessage()");

        try{
            TextMessage textMessage = (TextMessage)msg;
            String strMsg = textMessage.getText();

            // Wakes sendMessage before parsing, so a malformed reply still releases it.
            synchronized(this){
              replyReceived = true;
              this.notifyAll();
            }

            // get the workitem id of the workitem that just got started
            String workitemIdStr = strMsg.substring(strMsg.indexOf("<workItemId>") + 12,
                                                strMsg.indexOf("</workItemId>"));

            // check the message to see if the workitem got started
            if (strMsg.indexOf("<processId>") != -1) 
                tRecorder.markPassed("WorkItem with id " + workitemIdStr + " was sucessfully retreived.");
            else
                tRecorder.markFailed("Unable to get 'MyWorkItems'", "Possible because of no process existe");

        }catch(Exception ex){
            ex.printStackTrace();
            tRecorder.markFailed("Unable to get 'MyWorkItems'", "The reply could not be parsed");
        }
    }

    /**
     * resolves workitems for that process and user untill no more workitems
     * exist for that user
     */
    private void handleWorkItems(long procInstId) throws Exception {

        debug("handleWorkItems()");

        try{
            while (true) {
    
                // Re-queries every round since a choice can change which work items exist; stops
                // when the query returns none.
                WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
                wfol.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, "=", "'" + procInstId + "'");
                wfol.openBatchedList(11);
    
                // Reads up to 99 items starting at position 0.
                Object[] workItemList = wfol.getNextBatch(0L, 99);
    
                if ((workItemList == null) || (workItemList.length == 0))
                    break;
    
                Random randNo           = new Random();
                // Random work item and random choice, so the route through the process can differ
                // between runs; a work item with no choices throws.
                WorkItem workItem       = (WorkItem)workItemList[randNo.nextInt(workItemList.length)];
                String[] choices        = workItem.getChoices();
                
                workItem.makeChoice(choices[randNo.nextInt(choices.length)]);
    
                Thread.sleep(SLEEP_TIME);
            }
    
            debug("No more Wotkitems on this process for this user to make choice on.");
        }catch(Exception ex){
          logException("handleWorkItems() - Possibly because of WorkItem.makeChoice()", ex);
        }
    }

    /**
     * Checks the result UDA value after choosing workitems.
     * The UDA looked for is named 'TestResult' and its value
     * should be 'Passed'
     */
    private void checkResultUDA(long procInstId) throws Exception {

        debug("checkResultUDA()");

        try{
            ProcessInstance pi = WFObjectFactory.getProcessInstance(procInstId, wfSession);
    
            DataItem di = null;
            try{
                // A missing UDA is recorded as a failure and returns instead of rethrowing.
                di = pi.getDataItem(RESULT_UDA);
            }catch(Exception ex){
                tRecorder.markFailed("Unable to get UDA named '" + RESULT_UDA + "'", "May be the UDA is missing");
                return;
            }

            // Case-insensitive, so "passed" or "PASSED" also pass.
            if (di.getValue().equalsIgnoreCase(RESULT_PASSED))
                tRecorder.markPassed("Test case passed");
            else
                tRecorder.markFailed("Test case failed", "The Result UDA value is wrong");    

        }catch(Exception ex){
            logException("checkResultUDA() - Possibly because of ProcessInstance.getDataItem()", ex);
        }
    }

    //logs in the server with the server,username and password.
    public void logIn() throws Exception {
        debug("logIn(server=" + tRecorder.getRequiredProperty("servername") + ", user=" + tRecorder.getRequiredProperty("username") + ")");

        try {
            tRecorder.getRequiredProperty("TWFTransportType");

            // get a session
            wfSession = WFObjectFactory.getWFAdminSession();

            // The session is set up from the recorder properties; the logon below appends "Flow"
            // to servername, e.g. "host1" becomes "host1Flow".
            wfSession.initForApplication(null, tRecorder.getProps());
    
            // Log on to the server
            wfSession.logIn(tRecorder.getRequiredProperty("servername") + "Flow", tRecorder.getRequiredProperty("username"),
                            tRecorder.getRequiredProperty("password"));
        }catch(Exception ex){
            logException("Failed to Login", ex);
        }    
    }
    
    //logs out the server
    public void logOut() throws Exception{
        debug("logOut()");

        try{
           wfSession.logOut();
        }catch(Exception ex){
            logException("Failed to Logout ", ex);
        }
    }
    
    public void debug(String msg){
        tRecorder.log(msg);
    }

    // log and rethrow exception
    public void logException(String message, Exception e)
    throws Exception {
        // Always throws, so code after a call never runs; runTests catches the result and wraps it
        // again.
        tRecorder.log(message);
        throw new ExceptionWrapper(message, e);
    }
}
