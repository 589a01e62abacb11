package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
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
 *
 * JMSTest.java
 * 
 * This QA test-case is a sample JMS test.  
 * 
 */
public class JMSTest implements TestSet, MessageListener
{
	/*
	 * Define the constants
	 */
	private static final long SLEEP_TIME = 10000;
	/**
	 * Both time constants are in milliseconds, so SLEEP_TIME is 10 seconds.
	 */
	private static final long MESSAGE_LIFESPAN = 60000;
	private static final String NAMING_PROVIDER = "JmsNamingProvider";
	private static final String NAMING_PROVIDER_URL = "JmsNamingProviderURL";
	private static final String JMS_FACTORY = "JmsFactory";
	private static final String JMS_CMD_TOPIC = "JmsCommandTopic";


	private ResourceBundle sysSettings = null;
   private TemporaryTopic  tp = null;
   private TopicSubscriber subscriber = null;
   private TopicConnection connect = null;
   private TopicSession pubSession = null;
   private TopicSession subSession = null;
   private TopicPublisher cmdPublisher = null;
   private volatile boolean replyReceived = false;
   private String JmsFactory = null;
   private String JmsCommandTopic = null;

	private TestRecorder tRecorder;
	private Properties serverProperties;
	private WFAdminSession wfSession;
	
	// User Defined Attribute
	private String RESULT_UDA = "TestResult";
	private String RESULT_PASSED = "Passed";
	private String RESULT_FAILED = "Failed";

	private long planId = -1;
	private long processId = -1;

	/** 
	 * Implements TestSet.runTests()
	 * Called from the test harness to execute this test-case
	 * @param 	tRecorder	The TestRecorder instance, which is required to log the log message and test result
	 */
	public void runTests(TestRecorder tRecorder) throws Exception
	{

		this.tRecorder = tRecorder;

		debug("runTests()");

		// Each helper reports failure through logException, which always throws. The first failing
		// step therefore ends the run, and the exception is wrapped again here.
		try {
			
			// Login
			this.logIn();
			
			// Create plan from the XPDL file given on the command line
			
			String[] commandLineArgs = tRecorder.getCommandLineArgs();
			// The second command-line argument must be the path of the XPDL file.
			planId = createPlanFromXPDL(commandLineArgs[1]);
			
			// Create a ProcessInstance
			
			processId = createProcess(planId);
			
			// Test JMS Interface
			
			testJMSInterface();

			// Handle the WorkItem
			
			handleWorkItems(processId);

			// Check Result
			
			checkResultUDA(processId);
			
			// Logout
			
			this.logOut();

		} catch (Exception e) {
			if (wfSession != null) {
				try {
					this.logOut();
				} catch (Exception logoutError) {
					// The original failure is reported below.
				}
			}
			logException("Exception caught in main test level", e);
		}
	}
	
	/**
	 * Create a Plan from a given XPDL file
	 * 
	 * @param xpdlFileName The name of the XPDL file to create the Plan from
	 * @return long The Id of the created Plan
	 * @throws Exception
	 */
	public long createPlanFromXPDL(String xpdlFileName) throws Exception {
		
		debug("createPlanFromXPDL()");
		
		FileInputStream fis = null;
		// logException always throws, so a failure here ends the call instead of returning -1.
		long id = -1;
		
		try {
			
			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(wfSession);
			
			fis = new FileInputStream(xpdlFileName);
			
			
			plan.convertFromXPDL(fis);	
			
			Plan newPlan = plan.createProcessDef();

			// Test record the result
			tRecorder.markPassed("Plan.createPlanFromXPDL()");

			// Keep the Process Def Id for future use.
			id = newPlan.getId();
						
		} catch (Exception e) {
			logException("createPlanFromXPDL() - Possibly because of Plan.convertFromXPDL()", e);
		}
		finally{
			if(fis != null){
				fis.close();
			}		
		}

		return id;
	}
	
	/**
	 * Create a ProcessInstance from a given Plan Id
	 * 
	 * @param planId The Plan Id, where the ProcessInstance to be created
	 * @return long The Id of the instantiated ProcessInstance
	 * @throws Exception
	 */
	public long createProcess(long planId) throws Exception {

		debug("createProcess()");

		long id = -1;
		
		try {
						
			Plan plan = WFObjectFactory.getPlan(planId,wfSession);
			
			ProcessInstance pi = plan.createProcessInstance();
			pi.start();

			// Test record the result
			tRecorder.markPassed("ProcessInstance.start()");

			// Sleep for SLEEP_TIME milliseconds
			Thread.sleep(SLEEP_TIME);

			// Keep the process id for future use
			id = pi.getId();
		
		} catch (Exception e) {
			logException("createProcess() - Possibly because of Plan.createProcessInstance()", e);
		}
		
		return id;

	}

	/**
	 * Test JMS Interface
	 * Programmer may create the JMS publisher and subscriber here
	 * 
	 * @param none.
	 * @return none.
	 * @throws Exception
	 */
	private void testJMSInterface() throws Exception {
		   debug("testJMSInterface()");
		      
		   try{
			   	ResourceBundle sysSettings = ResourceBundle.getBundle("iFlowClient");
			   	
			   	Properties JmsProperties = new Properties();
			   	JmsProperties.put("java.naming.factory.initial", sysSettings.getString(NAMING_PROVIDER));
			   	JmsProperties.put("java.naming.provider.url", sysSettings.getString(NAMING_PROVIDER_URL));

			   	
			   JmsFactory = sysSettings.getString(JMS_FACTORY);
			   JmsCommandTopic = sysSettings.getString(JMS_CMD_TOPIC);
			   
		      Context intCtx = new InitialContext(JmsProperties);
	
		      TopicConnectionFactory factory = (TopicConnectionFactory) intCtx.lookup(JmsFactory);
		      Topic cmdTopic = (Topic) intCtx.lookup(JmsCommandTopic);
		      intCtx.close();

		      intCtx = null;

		      connect = factory.createTopicConnection();
		      pubSession = connect.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		      cmdPublisher = pubSession.createPublisher(cmdTopic);
	
		      // The subscriber uses its own session, separate from the one used for publishing.
		      subSession = connect.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		      tp = subSession.createTemporaryTopic();
		      subscriber = subSession.createSubscriber(tp);
		      // The listener is attached before start, so no reply can arrive before there is a
		      // listener to receive it.
		      subscriber.setMessageListener(this);
	
		      connect.start();
	
		      sendMessage();
		   }catch (Exception e){
		   	logException("testJMS() - Unable create setup the JMS Topic/Session/Connection for the test", e);
		   } finally {
		      try {
		         if (connect != null) {
		            connect.close();
		         }
		      }
		      catch (Exception e){
		      	logException("testJMS() - Unable to close the JMS connection", e);
		      }
		   }
	}
	
	/**
	 * Send a JMS command
	 * 
	 * @param none.
	 * @return none.
	 * @throws Exception
	 */
	private void sendMessage() throws Exception {

		debug("sendMessage()");		
	   	
	   try{
		      String xcom = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><iFlowJMSCommand cmdId=\"5\">" +
		        "<user><name>" + tRecorder.getRequiredProperty("username") + "</name>" +
		        "<password>" + tRecorder.getRequiredProperty("password") + "</password></user>" +
		        "<workitemScope>" +
		        "<getMyWorkitems/>" +
		        "</workitemScope></iFlowJMSCommand>";
	
		      TextMessage msg = pubSession.createTextMessage();
		      msg.setText(xcom);
		      msg.setJMSReplyTo(tp);
		      synchronized(this) { replyReceived = false; }
		      cmdPublisher.publish(msg);

		      // ** wait for the response **

		      synchronized(this) {
		         long deadline = System.currentTimeMillis() + MESSAGE_LIFESPAN;
		         long remaining = MESSAGE_LIFESPAN;
		         while (!replyReceived && remaining > 0) {
		            this.wait(remaining);
		            remaining = deadline - System.currentTimeMillis();
		         }
		      }
		      if (!replyReceived) {
		         tRecorder.markFailed("Unable to get 'MyWorkItems'", "No reply to the JMS command was received");
		      }
	   
	   } catch (Exception e){
		   logException("sendMessage() - Possibly unable to publish the JMS message", e);
	   }
	 
	}
	
	/**
	 * Runs on the JMS delivery thread. Exceptions are printed and recorded as a failure, because
	 * none can be thrown from here.
	 */
	public void onMessage(Message msg) {

	debug("onMessage()");
	try {
		
			TextMessage textMessage = (TextMessage)msg;
			String strMsg = textMessage.getText();
		
			// The sender is released before parsing, so an error in parsing does not leave
			// sendMessage waiting.
			synchronized(this) { replyReceived = true; this.notifyAll(); }
		
			// 12 is the length of "<workItemId>". A reply without that tag makes substring throw,
			// and a failure is recorded.
			String workitemIdStr = strMsg.substring(strMsg.indexOf("<workItemId>") + 12,
						                        	(strMsg.indexOf("</workItemId>") ) );
		
			if ((strMsg.indexOf("<processId>")) != -1){
		
				// Test record the result
					tRecorder.markPassed("WorkItem with id " + workitemIdStr + " was sucessfully retreived.");
		
			} else {
				// Test record the result
				tRecorder.markFailed("Unable to get 'MyWorkItems'", "Possible because of no process existe");
			}
		} catch (Exception e) {
		e.printStackTrace();
		try {
			tRecorder.markFailed("Unable to get 'MyWorkItems'", "The reply could not be parsed");
		} catch (Exception recordError) {
			recordError.printStackTrace();
		}
		}	
	}

	/**
	 * Handle ALL WorkItems
	 * 
	 * @param procInstId The Id of the ProcessInstance whose WorkItems are handled
	 * @return none.
	 * @throws Exception
	 */
	private void handleWorkItems(long procInstId) throws Exception {

		debug("handleWorkItems()");

		try {

			while(true){
				
				WFObjectList wfol = WFObjectFactory.getWFObjectList(wfSession);
				wfol.addFilter(WFObjectList.LISTFIELD_PROCESSINSTANCE_ID, "=",  "'"+procInstId+"'");
				
				wfol.openBatchedList(11);
				Object[] workItemList = wfol.getNextBatch(0,99);
				
				if((workItemList != null) && (workItemList.length != 0)){

					Random randNo = new Random();
	
					// get a random workitem in the String array buffer
					WorkItem workItem = (WorkItem) (workItemList[randNo.nextInt(workItemList.length)]);
	
					// choose randomly what to do with A WorkItem
					String[] choices = workItem.getChoices();
					// A work item with no choices makes nextInt throw, which ends the loop through
					// logException.
					workItem.makeChoice(choices[randNo.nextInt(choices.length)]);
				
					Thread.sleep(SLEEP_TIME);
					
				}else{
					debug("No more Wotkitems on this "
					+ "process for this user to make choice on.");
					break;
				}
			}

		} catch (Exception e) {
			logException("handleWorkItems() - Possibly because of WorkItem.makeChoice()", e);
		}
	}

	/**
	 * Check the result UDA of the given ProcessInstance Id
	 * Log Pass if the result is successfully with value of RESULT_PASSED,
	 * Otherwise, log failed
	 * 
	 * @param procInstId The Id of the ProcessInstance where has the Result UDA
	 * @return none
	 */
	private void checkResultUDA(long procInstId) throws Exception {

		debug("checkResultUDA()");

		try {

			ProcessInstance pi = WFObjectFactory.getProcessInstance(procInstId,wfSession);		
			DataItem di = null;
			
			try {
				// A missing UDA is recorded as a failure and the method returns without throwing.
				di = pi.getDataItem(RESULT_UDA); 
			} catch (Exception e) {
				
				// Test record the result
				tRecorder.markFailed("Unable to get UDA named '" + RESULT_UDA + "'", "May be the UDA is missing");
				return;
				
			}

			// check the value
			if (di.getValue().equalsIgnoreCase(RESULT_PASSED)) {
			
				// Test record the result
				tRecorder.markPassed("Test case passed");
				
			} else {

				// Test record the result
				tRecorder.markFailed("Test case failed", "The Result UDA value is wrong");
			}
			
		} catch (Exception e) {
			logException("checkResultUDA() - Possibly because of ProcessInstance.getDataItem()", e);
		}
	}
	
	/**
	 * Login to Server
	 * 
	 * @param none.
	 * @return none
	 */
	public void logIn() throws Exception {
		
		debug("logIn(server=" + tRecorder.getRequiredProperty("servername") + ", user=" + tRecorder.getRequiredProperty("username") + ")");
		
		try {

			// The transport type property must be present
			tRecorder.getRequiredProperty("TWFTransportType");
			wfSession = WFObjectFactory.getWFAdminSession();
			wfSession.initForApplication();
	
			// "Flow" is appended to the server name. For example, a servername of "qa1" logs in to
			// "qa1Flow".
			wfSession.logIn(tRecorder.getRequiredProperty("servername")+"Flow", tRecorder.getRequiredProperty("username"), tRecorder.getRequiredProperty("password"));
			
		} catch (Exception e) {
			logException("Failed to Login", e);
		}
	}

	/**
	 * Logout from the server.
	 */
	public void logOut() throws Exception{
		
		debug("logOut()");

		try {
			
			wfSession.logOut();
			
		} catch (Exception e) {
			logException("Failed to Logout " , e);
		}
	}
	
	/**
	 * debug
	 */
	public void debug(String msg){
		tRecorder.log(msg);
	}

	/**
	 * Throws ExceptionWrapper Exception 
	 */
	public void logException(String message, Exception e) throws Exception {
		tRecorder.log(message);
		throw new ExceptionWrapper(message, e);
	}
}
