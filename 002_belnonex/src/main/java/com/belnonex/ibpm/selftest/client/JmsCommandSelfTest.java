package com.belnonex.ibpm.selftest.client;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.WFAdminSessionImpl;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Point;
import java.util.Properties;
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
 * Client self-test of the JMS command interface: it deploys a temporary plan, starts an instance,
 * sends a getMyWorkitems command and expects the reply to list that instance.
 */
public class JmsCommandSelfTest implements MessageListener {

	private DebugLog dLog = new DebugLog("JmsCommandSelfTest");

	// JMS variables
	private final String JMS_FACTORY = "JmsFactory";
	private final String JMS_CMD_TOPIC = "JmsCommandTopic";
	private TemporaryTopic tp = null;
	private TopicSubscriber subscriber = null;
	private TopicConnection connect = null;
	private TopicSession pubSession = null;
	private TopicSession subSession = null;
	private TopicPublisher cmdPublisher = null;
	private String JmsFactory = null;
	private String JmsCommandTopic = null;

	// WFAPI variables
	private WFSession wfSession = null;
	private WFAdminSessionImpl myWfSession = null;
	private Plan plan = null;
	private ProcessInstance pi = null;
	private String testPlanName = "Test_JMS";
	private String userName = null;
	private String password = null;

	// other variables
	private boolean succeed = false;
	private boolean replied = false;
	private String strMsg = null;
	private Properties clientProperties = null;

	// constructor, store the context
	public JmsCommandSelfTest(WFSession wfs, String userName, String password,
			Properties myProperties) {
		dLog.prn(2, "JmsCommandSelfTest(wfs, " + userName
				+ ", password, " + ", myProperties): Inside Constructor");
		this.wfSession = wfs;
		this.userName = userName;
		this.password = password;
		// The caller's properties become defaults, so later setProperty calls do not change the
		// caller's object.
		clientProperties = new Properties(myProperties);
	}

	// do the real test, including
	// create process def
	// start process instance
	// call the JMS admin interface
	// validate the response from admin interface
	public void test() throws ModelException {
		dLog.prn(2, "test(): Started");
		ModelException notSucceeded = null;
		try {
			strMsg = null;
			succeed = false;
			replied = false;
			// The session must be a WFAdminSessionImpl; any other type fails with
			// ClassCastException, reported as 30017.
			myWfSession = (WFAdminSessionImpl) wfSession;
			createPlan();
			startProcess();
			testJMSInterface();

		
			// 30018 carries the reply text, or "" when no reply set strMsg.
			if (!succeed) {
				ModelException me = new ModelException(30018);
				me.setParam(0, strMsg == null ? "" : strMsg);
				dLog.prnEx(me, "test(): ");
				notSucceeded = me;
				throw me;
			}
		} catch (Exception e) {
			// trap any exception
			if (e == notSucceeded)
				throw notSucceeded;
			ModelException me = new ModelException(30017, e);
			dLog.prnEx(me, "test(): ");
			throw me;
		} finally {
			// do clean up
			cleanUp();
		}
		dLog.prn(2, "test(): Completed");
	}

	// create a plan, nothing unique here
	private void createPlan() throws Exception {
		// plan name is unique value based on current time
		testPlanName = testPlanName + System.currentTimeMillis();

		plan = WFObjectFactory.getPlan();
		plan.setWFSession(myWfSession);
		plan.startEdit();
		plan.setName(testPlanName);
		plan.setTitle("JMS Test Process Definition");
		plan.setDesc("This process definition is used to test JMS Command");

		// add data item ref
		plan.addDataItemRef("JMS_DETAIL", "STRING", "");

		// add node and arrow (node types: 0 = start, 2 = activity, 1 = exit)
		Node startNode = plan.addNode("Start", 0);
		startNode.setPosition(new Point(100, 150));
		Node activityNode = plan.addNode("Activity", 2);
		activityNode.setPosition(new Point(200, 250));
		activityNode.setRole("Role");
		Node exitNode = plan.addNode("Exit", 1);
		exitNode.setPosition(new Point(300, 350));
		plan.addArrow("go", startNode, activityNode);
		plan.addArrow("stop", activityNode, exitNode);

		// Validation comes before createProcessDef; plan is replaced by the created definition,
		// whose id cleanUp deletes.
		plan.validateProcessDef();
		plan = plan.createProcessDef();
	}

	// start a process instance
	private void startProcess() throws Exception {
		pi = plan.createProcessInstance();
		pi.start();
		// wait some time for the workitem to be created
		try {
			// Fixed 3 second pause; a work item created later is missing from the reply and the
			// test fails.
			Thread.sleep(3000);
		} catch (Exception e) {
		}
	}

	// call jms admin interface and wait for response
	private void testJMSInterface() throws Exception {
		// setup the jms client
		ResourceBundle sysSettings = ResourceBundle.getBundle("iFlowClient");
		Properties prop = new Properties();
		prop.put(Context.INITIAL_CONTEXT_FACTORY, sysSettings
				.getString("JMSNamingProvider"));
		prop.put(Context.PROVIDER_URL, sysSettings
				.getString("JMSNamingProviderURL"));
		JmsFactory = sysSettings.getString(JMS_FACTORY);
		JmsCommandTopic = sysSettings.getString(JMS_CMD_TOPIC);

		if (prop.getProperty(Context.INITIAL_CONTEXT_FACTORY) != null) {
			clientProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY, prop
					.getProperty(Context.INITIAL_CONTEXT_FACTORY));
		} else if (clientProperties.getProperty("JMSNamingProvider") != null) {
			clientProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
					clientProperties.getProperty("JMSNamingProvider"));
		}
		if (prop.getProperty(Context.PROVIDER_URL) != null) {
			clientProperties.setProperty(Context.PROVIDER_URL, prop
					.getProperty(Context.PROVIDER_URL));
		} else if (clientProperties.getProperty("JMSNamingProviderURL") != null) {
			clientProperties.setProperty(Context.PROVIDER_URL, clientProperties
					.getProperty("JMSNamingProviderURL"));
		}

		// The lookup uses clientProperties, which fall back to the caller's properties for any key
		// not set here.
		Context intCtx = new InitialContext(clientProperties);
		// 1. lookup JMS factory and command topic
		TopicConnectionFactory factory = (TopicConnectionFactory) intCtx
				.lookup(JmsFactory);
		Topic cmdTopic = (Topic) intCtx.lookup(JmsCommandTopic);
		// The context is closed once both lookups are done; only the factory and topic are kept.
		intCtx.close();
		intCtx = null;
		// 2. create pub and sub on a temporary topic
		connect = factory.createTopicConnection();
		pubSession = connect.createTopicSession(false,
				Session.AUTO_ACKNOWLEDGE);
		cmdPublisher = pubSession.createPublisher(cmdTopic);
		// Publishing and subscribing use separate sessions. The listener is set and the connection
		// started before the command is sent, so the reply on the temporary topic is not missed.
		subSession = connect.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		// The temporary topic is the reply address and lasts only while this connection is open.
		tp = subSession.createTemporaryTopic();
		subscriber = subSession.createSubscriber(tp);
		subscriber.setMessageListener(this);
		connect.start();
		// 3. send message
		sendMessage();
	}

	// send a getMyWorkitems request to the JMS command interface
	private void sendMessage() throws Exception {
		// 1. setup cmd string
		String xcom = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xcom +="<iFlowJMSCommand cmdId=\"5\">";
		xcom += "<user>";
		// User name and password are escaped because they are inserted into element text.
		xcom += "<name>"+escapeXml(userName)+"</name>";
		xcom += "<password>"+escapeXml(password)+"</password>";
		xcom += "</user>";
		xcom += "<workitemScope>";
		xcom += "<getMyWorkitems/>";
		xcom += "</workitemScope>";
		xcom += "</iFlowJMSCommand>";
		
		// the password is masked in the log
		dLog.prn(2, "sendMessage() message: "
				+ xcom.replace("<password>" + escapeXml(password) + "</password>", "<password>****</password>"));
		// 2. send msg
		TextMessage msg = pubSession.createTextMessage();
		msg.setText(xcom);
		// Tells the command interface where to send its answer.
		msg.setJMSReplyTo(tp);
		cmdPublisher.publish(msg);
		// 3. wait until response received
		synchronized (this) {
			// Blocks until onMessage has run; there is no timeout, so without a reply this
			// call does not return.
			while (!replied)
				this.wait();
		}
	}

	// escapes XML special characters in element text
	private static String escapeXml(String s) {
		// Null passes through, so the command text then contains "null".
		if (s == null)
			return null;
		// "&" is replaced first so entities added by later replacements are not escaped again,
		// e.g. "a<b" becomes "a&lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	// call back method to process the response
	public void onMessage(Message msg) {
		dLog.prn(2, "onMessage(): Started");
		try {
			TextMessage textMessage = (TextMessage) msg;
			strMsg = textMessage.getText();
			dLog.prn(2, "onMessage() message: " + strMsg);
			// validate whether it is returned from this instance
			if (strMsg.indexOf("workItemId") >= 0) {
				// workitem exist
				// validate processid
				int idx,idx2;
				String tempMsg = new String(strMsg);
				// The reply counts only if one of its processId elements equals this test's
				// instance id; each pass cuts the text after the element just checked.
				while (tempMsg.indexOf("<processId>") >= 0) {
					idx = tempMsg.indexOf("<processId>") + "<processId>".length();
					idx2 = tempMsg.indexOf("</processId>");
					// A non-numeric processId throws, and the exception is only logged.
					long procID = Long.parseLong(tempMsg.substring(idx, idx2));
					if (procID == pi.getId()) {
						succeed = true;
						break;
					}
					tempMsg = tempMsg.substring(idx2 + "</processId>".length());
				}
			}
			if (!succeed)
				dLog.prn(0,
						"onMessage() receive wrong message: " + strMsg);
		} catch (Exception e) {
			e.printStackTrace();
			dLog.prnEx(e, "onMessage(): ");
		}
		// wake up the caller thread once the reply is checked (test() reads succeed)
		synchronized (this) {
			replied = true;
			this.notifyAll();
		}
		dLog.prn(2, "onMessage(): Completed");
	}

	// delete the test procdef and process
	private void cleanUp() throws ModelException {
		// closing the connection also closes its sessions and subscriber
		if (connect != null) {
			try {
				connect.close();
			} catch (Exception e) {
				dLog.prnEx(e, "cleanUp(): ");
			}
			connect = null;
		}
		// Each item is deleted only if it was created, so a failure in createPlan leaves pi null
		// and skips the instance.
		if (pi != null)
			myWfSession.deleteProcessInstance(pi.getId());
		if (plan != null)
			myWfSession.deletePlan(plan.getId());
	}
}
