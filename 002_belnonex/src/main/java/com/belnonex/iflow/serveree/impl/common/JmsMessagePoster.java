/*
 * Publishes serialized objects as JMS ObjectMessages to a fixed set of named publishers, each
 * backed by a connection, session and producer that are built on first use and cached in three
 * static tables keyed by publisher name. The send methods create a message from the session
 * returned by getSession, fill in the payload and any int or long properties, then pass it to
 * publishMessage. publishMessage stamps the server name, looks up the producer and retries once
 * after a rebuild. createSessionAndPublisher probes the cached objects and, when any probe fails,
 * looks up the factory and destination over JNDI and replaces all three entries. Failures reach
 * callers as ServerOperationFailed with a code chosen by each method, and isMyMessage lets
 * receivers compare a message's SERVER_ID with this server's name.
 */
package com.belnonex.iflow.serveree.impl.common;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WIEmailNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.serveree.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * All state is static, so every caller in the JVM shares one set of connections, sessions and
 * producers per publisher name.
 */
public class JmsMessagePoster {
	private static DebugLog dLog = new DebugLog( "JmsMessagePoster" );
	private static String PUBLISHER_NAME_SQ = "sqPublisher";
	private static String PUBLISHER_NAME_NTFX = "ntfxPublisher";
	private static String PUBLISHER_NAME_EMAIL = "emailPublisher";
	private static String PUBLISHER_NAME_ENACT = "enactPublisher";
	private static String PUBLISHER_NAME_VM = "vmPublisher";
	private static String PUBLISHER_NAME_ACAG = "agentPublisher";
	private static String PUBLISHER_NAME_TTASK = "timerTaskPublisher";
	/**
	 * The three tables share the same publisher-name keys and are written together in
	 * createSessionAndPublisher; closeConnection replaces only sessionTable, and that empty entry
	 * is what makes the next getSession rebuild all three for a name.
	 */
	private static Hashtable publisherTable = new Hashtable();
	private static Hashtable sessionTable = new Hashtable();
	private static Hashtable connectionTable = new Hashtable();
	/**
	 * Starts false, so VMEvent sends are dropped until setVMServerAlive(true) is called.
	 */
	private static boolean isVMServerAlive = false;

	/** The publishers of this server, by the destination they publish to. */
	public static final String[] PUBLISHERS = { PUBLISHER_NAME_ENACT, PUBLISHER_NAME_NTFX, PUBLISHER_NAME_SQ,
			PUBLISHER_NAME_EMAIL, PUBLISHER_NAME_VM, PUBLISHER_NAME_ACAG, PUBLISHER_NAME_TTASK };

	/**
	 * Checks that the publisher can reach its destination; returns null if it can, else the error.
	 */
	public static String testPublisher(String publisherName) {
		try {
			// A session already cached is returned without any probe, so this returns null
			// whenever one exists; only a missing entry forces the JNDI lookup and connect that
			// can fail here.
			getSession(publisherName);
			return null;
		} catch (Exception e) {
			return e.toString();
		}
	}

	/**
	 * Set by the analytics timer after each check of the analytics server.
	 */
	public static void setVMServerAlive(boolean alive) {
		isVMServerAlive = alive;
	}

	public static void sendTimerTaskMessage(Object[] obj, String key, int type) throws ServerOperationFailed
	{
		dLog.prn(2, "sendTimerTaskMessage(" + key + ", " + type + ")");
		try {
			// The array is the payload, and type is stored as an int property whose name is the
			// caller's key, so one topic can carry several kinds of task.
			ObjectMessage msg = getSession(PUBLISHER_NAME_TTASK).createObjectMessage();
			msg.setObject(obj);
			msg.setIntProperty(key, type);
			publishMessage(PUBLISHER_NAME_TTASK, msg, false);
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(11006, ex);
			dLog.prnEx(sof, "sendTimerTaskMessage: ");
			throw sof;
		}

	}

	public static void sendDirctoryHandlerMessage(Object[] obj, String key, int type,long applicationContainerId) throws ServerOperationFailed
	{
		dLog.prn(2, "sendTimerTaskMessage(" + key + ", " + type + ")");
		try {
			ObjectMessage msg = getSession(PUBLISHER_NAME_TTASK).createObjectMessage();
			msg.setObject(obj);
			msg.setIntProperty(key, type);
			// Same as a timer task message, plus the container id as a long property; it travels
			// on the timer task publisher.
			msg.setLongProperty("APPLICATION_CONTAINER_ID", applicationContainerId);
			publishMessage(PUBLISHER_NAME_TTASK, msg, false);
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(11006, ex);
			dLog.prnEx(sof, "sendTimerTaskMessage: ");
			throw sof;
		}
	}

	/**
	 * Handle sending of SQNotificationData object with Java Serialization.
	 */
	public static void sendObjectMessage(SQNotificationData sqnd) throws ServerOperationFailed {
		dLog.prn(2, "sendObjectMessage()");
		try
		{
			// SQ notifications go out as one message per object; any failure becomes code 11015.
			ObjectMessage msg = getSession(PUBLISHER_NAME_SQ).createObjectMessage();
			msg.setObject(sqnd);
			publishMessage(PUBLISHER_NAME_SQ, msg, false);
        }
        catch (Exception e)
        {
        	ServerOperationFailed sof = new ServerOperationFailed(11015, e);
        	dLog.prnEx(sof, "sendObjectMessage: ");
			throw sof;
        }
	}

	/**
	 * Handle sending of NotificationData objects with Java Serialization.
	 */
	public static void sendObjectMessage(Vector niList) throws ServerOperationFailed {
		dLog.prn(2, "sendObjectMessage()");
		try
		{
			// With proactive notification on, the whole list minus WIEmailNotificationData entries
			// goes out as a single message, even when nothing is left after filtering; for example
			// [WI, WIEmail, WI] is sent as [WI, WI].
			if (BaseSystemEnvironment.vProactiveNotificationEnabled)
			{
				Vector filteredNiList = new Vector();
				for ( int i = 0 ; i < niList.size() ; i++ ) {
					if ( !(niList.elementAt(i) instanceof WIEmailNotificationData) ) {
						filteredNiList.add(niList.elementAt(i));
					}
				}
				ObjectMessage msg = getSession(PUBLISHER_NAME_NTFX).createObjectMessage();
				msg.setObject(filteredNiList);
				publishMessage(PUBLISHER_NAME_NTFX, msg, false);
			}

			// Each element is then routed on its own to the agent and email publishers; an element
			// that is not NotificationData fails the cast, and messages already published in this
			// call stay published.
			for (int i = 0; i < niList.size(); i++)
			{

				//Send e-mail notification
				NotificationData nd = (NotificationData)niList.elementAt(i);
				// Nothing is sent for this element unless tenant email, agent notification or
				// trigger handling is enabled.
				if (TenantEnvironment.isEmailNotificationEnabled(nd.tenantId) || BaseSystemEnvironment.vAgentNotificationEnabled || BaseSystemEnvironment.vTriggerHandleEnabled)
				{
					boolean bSend = false;
					boolean aSend = false;
					// bSend marks email eligibility and aSend agent eligibility: eventType 0 with
					// eventClass 4 sets both; other eventClass 4 data sets both only for a
					// WINotificationData in workItemState 3 whose responsible starts with "@", or
					// for a WIEmailNotificationData; eventType 6 outside class 4 sets bSend alone.
					if (nd!=null && nd.eventType==0 && nd.eventClass==4) {
						bSend = true;
						aSend = true;
					} else if (nd!=null && nd.eventClass==4) {
						if ((nd instanceof WINotificationData) && (((WINotificationData)nd).workItemState == 3 && ((WINotificationData)nd).responsible.startsWith("@")) || nd instanceof WIEmailNotificationData)
						{
							bSend = true;
							aSend = true;
						}
					} else if (nd.eventType == 6) {
						bSend = true;
					}

					// The agent message needs the agent flag, a WINotificationData, aSend and an
					// "@" responsible; the trigger flag only opens the outer gate and sends
					// nothing itself.
					if (BaseSystemEnvironment.vAgentNotificationEnabled && (nd instanceof WINotificationData) && aSend)
					{
						WINotificationData wnd = (WINotificationData)nd;
						if (wnd.responsible.startsWith("@"))
						{
							ObjectMessage msg = getSession(PUBLISHER_NAME_ACAG).createObjectMessage();
							msg.setObject(wnd);
							publishMessage(PUBLISHER_NAME_ACAG, msg, false);
						}
					}

					// Only WIEmailNotificationData reaches the email publisher, with eventClass
					// and eventType copied into int properties; a plain WINotificationData with
					// eventType 6 sets bSend but sends no email.
					if (TenantEnvironment.isEmailNotificationEnabled(nd.tenantId) && (nd instanceof WIEmailNotificationData) && bSend) {
						ObjectMessage msg = getSession(PUBLISHER_NAME_EMAIL).createObjectMessage();
						msg.setIntProperty("eventClass", nd.eventClass);
						msg.setIntProperty("eventType", nd.eventType);
						msg.setObject(nd);
						publishMessage(PUBLISHER_NAME_EMAIL, msg, false);
					}

				}

			} //for loop
		} //try
		catch (Exception e)
		{
    		ServerOperationFailed sof = new ServerOperationFailed(11015, e);
    		dLog.prnEx(sof, "sendObjectMessage: ");
			throw sof;
		}
	}

	/**
	 * Handle sending of NotificationData - e.g. email and proactive notifications and any action agent WI creation..
	 * @param nd NotificationData that we need to handle.
	 */
	public static void sendObjectMessage(NotificationData nd) throws ServerOperationFailed {
		dLog.prn(2, "sendObjectMessage(" + nd + ")");
		try {
			// wid stays 0 for data that is not WINotificationData, so only a work item with id -1
			// is held back, and it is held back from the notification, email and agent publishers
			// alike.
			long wid = 0;
			if(nd instanceof WINotificationData){
				wid = ((WINotificationData)nd).workItemId;
			}
			// Unlike the list overload, the single notification carries eventClass and eventType
			// as int properties on the notification publisher.
			if (BaseSystemEnvironment.vProactiveNotificationEnabled && wid != -1) {
				if(!(nd instanceof WIEmailNotificationData)){
					ObjectMessage msg = getSession(PUBLISHER_NAME_NTFX).createObjectMessage();
					msg.setIntProperty("eventClass", nd.eventClass);
					msg.setIntProperty("eventType", nd.eventType);
					msg.setObject(nd);
					publishMessage(PUBLISHER_NAME_NTFX, msg, false); //Don't persist
				}
			}

			boolean bSend = false;
			boolean aSend = false;
			// Eligibility here rests only on the event numbers: eventType 6 gives email only,
			// eventType 0 with eventClass 4 gives email and agent; the email send below does not
			// check for WIEmailNotificationData.
			if ( TenantEnvironment.isEmailNotificationEnabled(nd.tenantId) && wid != -1 ) { //Validate Work Item
				if (nd.eventType == 6) {
					bSend = true;
				} else if (nd.eventType == 0 && nd.eventClass == 4) {
					bSend = true;
					aSend = true;
				} 
			}

			//Send e-mail notification
			if (bSend)
			{
				ObjectMessage msg = getSession(PUBLISHER_NAME_EMAIL).createObjectMessage();
				msg.setIntProperty("eventClass", nd.eventClass);
				msg.setIntProperty("eventType", nd.eventType);
				msg.setObject(nd);
				publishMessage(PUBLISHER_NAME_EMAIL, msg, false);
			}			
			
			// The agent send also requires eventType to equal the Create value and a responsible
			// starting with "@".
			if (BaseSystemEnvironment.vAgentNotificationEnabled && aSend && (nd instanceof WINotificationData))
			{
				// Only WINotificationData is sent to the agent topic.
				WINotificationData wnd = (WINotificationData)nd;
				if (wnd.eventType == NotificationTypeEnum.Create.value() && wnd.responsible.startsWith("@") )
				{
					ObjectMessage msg = getSession(PUBLISHER_NAME_ACAG).createObjectMessage();
					msg.setObject(wnd);
					publishMessage(PUBLISHER_NAME_ACAG, msg, false);
				}
			}
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(11006, ex);
			// The event class is attached as parameter 0 of the reported error.
			sof.setParam(0, nd.eventClass);
			dLog.prnEx(sof, "sendObjectMessage: ");
			throw sof;
		}
	}

	/**
	 * Handle sending of TWFEvent objects with Java Serialization.
	 * @param ee Event that we need to handle.
	 */
	public static void sendObjectMessage(TWFEvent[] ee) throws ServerOperationFailed {
		dLog.prn(2, "sendObjectMessage()");
		try {
			// TWFEvent arrays, TimedEvents and plain Object arrays all share the enactment
			// publisher; the first two report code 11007 on failure.
			ObjectMessage msg = getSession(PUBLISHER_NAME_ENACT).createObjectMessage();
			msg.setObject(ee);
			publishMessage(PUBLISHER_NAME_ENACT, msg, false);
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(11007, ex);
			dLog.prnEx(sof, "sendObjectMessage: ");
			throw sof;
		}
	}

    /**
     * Handle sending of VMEvent with Java Serialization.
     * @param vmEvent VMEvent that we need to handle.
     * @throws ServerOperationFailed
     */
    public static void sendObjectMessage(VMEvent vmEvent) throws ServerOperationFailed
    {
        dLog.prn(2, "sendObjectMessage()");
        try {
            // When the analytics server is not marked alive the event is dropped without error.
            if (isVMServerAlive) {
                ObjectMessage msg = getSession(PUBLISHER_NAME_VM).createObjectMessage();
                msg.setObject(vmEvent);
                publishMessage(PUBLISHER_NAME_VM, msg, false);
            }
        }
        catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(11018, ex);
            dLog.prnEx(sof, "sendObjectMessage: ");
            throw sof;
        }
    }

	/**
	 * Handle sending of TimedEvent objects with Java Serialization.
	 * @param te TimedEvent that we need to handle.
	 */
	public static void sendObjectMessage(TimedEvent te) throws ServerOperationFailed {
		dLog.prn(2, "sendObjectMessage()");
		try {
			ObjectMessage msg = getSession(PUBLISHER_NAME_ENACT).createObjectMessage();
			msg.setObject(te);
			publishMessage(PUBLISHER_NAME_ENACT, msg, false);
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(11007, ex);
			dLog.prnEx(sof, "sendObjectMessage: ");
			throw sof;
		}
	}

	/**
	 * Handle sending of Object[] arrays over the enactment topic.
	 * @param obj Object[] that we need to handle.
	 */
	public static void sendObjectMessage(Object[] obj) throws ServerOperationFailed {
		// obj.length is read before the try, so a null array raises NullPointerException instead
		// of ServerOperationFailed.
		dLog.prn(2, "sendObjectMessage(" + obj.length + ")");
		try {
			ObjectMessage msg = getSession(PUBLISHER_NAME_ENACT).createObjectMessage();
			msg.setObject(obj);
			publishMessage(PUBLISHER_NAME_ENACT, msg, false);
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(11006, ex);
			dLog.prnEx(sof, "sendObjectMessage: ");
			throw sof;
		}
	}

	/**
	 * Handle sending of EmailMessage objects with Java Serialization.
	 * @param obj EmailMessage that we need to handle.
	 */
	public static void sendObjectMessage(EmailMessage obj) throws ServerOperationFailed {
		dLog.prn(2, "sendObjectMessage()");
		try {
			// EmailMessage payloads go to the email publisher without the eventClass and eventType
			// properties that notification sends add.
			ObjectMessage msg = getSession(PUBLISHER_NAME_EMAIL).createObjectMessage();
			msg.setObject(obj);
			publishMessage(PUBLISHER_NAME_EMAIL, msg, false);
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(11006, ex);
			dLog.prnEx(sof, "sendObjectMessage: ");
			throw sof;
		}
	}

	/**
	 * Handle sending of a work item creation notification to the action agent topic.
	 * @param objToSent object to send; only WINotificationData is published
	 * @param topicName topic the object is meant for
	 */
	public static void sendObjectMessage(Object objToSent, String topicName) throws ServerOperationFailed {
		dLog.prn(2, "sendObjectMessage(" + topicName + ")");
		try {
			// The topic name matches by suffix of the configured agent topic, so a configured
			// value such as "myFactory,myTopic" matches "myTopic"; any other name sends nothing
			// and raises no error.
			if (BaseSystemEnvironment.vJmsActionAgentTopic.endsWith(topicName))
			{
				if( BaseSystemEnvironment.vAgentNotificationEnabled && objToSent instanceof WINotificationData )
				{
					WINotificationData wnd = (WINotificationData)objToSent;
					if (wnd.eventType == NotificationTypeEnum.Create.value() && wnd.responsible.startsWith("@") )
					{
						ObjectMessage msg = getSession(PUBLISHER_NAME_ACAG).createObjectMessage();
						msg.setObject(wnd);
						publishMessage(PUBLISHER_NAME_ACAG, msg, false);
					}
				}
			}
		}
		catch (Exception e)
		{
    		ServerOperationFailed sof = new ServerOperationFailed(11015, e);
    		dLog.prnEx(sof, "sendObjectMessage: ");
			throw sof;
		}
	}

	private static void setMetaInfoOnMsg( Message msg, Properties intProperties ) throws JMSException
	{
		if ( intProperties != null && !intProperties.isEmpty() )
		{
			for( Enumeration keyEnum = intProperties.keys(); keyEnum.hasMoreElements() ; )
			{
				String key = (String)keyEnum.nextElement();
				msg.setIntProperty( key, Integer.parseInt( intProperties.getProperty(key) ) );
			}
		}
	}

	/**
	 * To close the JMS Connection for all topicPublishers.
	 */
	public static void closeConnection() throws ServerOperationFailed {
		dLog.prn(2, "closeConnection()");
		try {
			// A close that throws does not stop the loop; the first such error is reported after
			// sessionTable is reset.
			JMSException firstError = null;
			// Each cached connection is closed; closing a connection also closes its sessions and
			// producers, so the cached producers become unusable and are replaced on the next
			// rebuild.
			for ( Enumeration sElements = connectionTable.elements() ; sElements.hasMoreElements() ; ) {
				Connection tc = (Connection)sElements.nextElement();
				try {
					tc.close();
				} catch (JMSException closeEx) {
					if (firstError == null) firstError = closeEx;
				}
			}
			// With sessionTable empty, the next getSession or publishMessage for any name finds no
			// session and rebuilds that name's connection, session and producer.
			sessionTable = new Hashtable();
			if (firstError != null) throw firstError;
		}
		catch (JMSException jmse) {
			ServerOperationFailed sof = new ServerOperationFailed(11014, jmse);
			dLog.prnEx(sof, "closeConnection: ");
			throw sof;
		}
	}

	/**
	 * To post dummy WINtfx events for action agents.
	 */
	public static void postDummyWINtfxEventForAgent(WINotificationData wnd) throws ServerOperationFailed
	{
		dLog.prn(2, "postDummyWINtfxEventForAgent()");
		try {
			// Publishes straight to the agent publisher, without the agent flag, event type or "@"
			// checks that the other agent paths apply.
			ObjectMessage msg = getSession(PUBLISHER_NAME_ACAG).createObjectMessage();
			msg.setObject(wnd);
			publishMessage(PUBLISHER_NAME_ACAG, msg, false);
		}
		catch (Exception e)
		{
    		ServerOperationFailed sof = new ServerOperationFailed(11015, e);
    		dLog.prnEx(sof, "postDummyWINtfxEventForAgent(): ");
			throw sof;
		}
	}

	/**
	 * Every caller shown passes persistMessages false, so messages are sent NON_PERSISTENT.
	 */
	private static void publishMessage(String publishername, ObjectMessage msg, boolean persistMessages) throws Exception {
		if(dLog.TRACE_INF)dLog.prn("publishMessage(publishername:"+publishername+")");

		// include info about the server that published this message
		msg.setStringProperty("SERVER_ID", BaseSystemEnvironment.vServerName);

		if ("EE-JB".equals(BaseSystemEnvironment.vServerType))
		{
			msg.setStringProperty("SERVER_ID", BaseSystemEnvironment.vServerName);
		}

		// Normally getSession has already built the producer; this lookup rebuilds only if the
		// entry is missing.
		MessageProducer pub = (MessageProducer) publisherTable.get(publishername);
		if (pub == null) {
			createSessionAndPublisher(publishername);
			pub = (MessageProducer) publisherTable.get(publishername);
		}
		int deliveryMode = DeliveryMode.NON_PERSISTENT;
		String jmsSpecification = BaseSystemEnvironment.vJMSSpecifications;
		if(persistMessages) deliveryMode = DeliveryMode.PERSISTENT;

		// count records failures: the first failure closes every publisher's connection, rebuilds
		// this one and loops; the second rethrows, so at most two posting attempts are made. If
		// the rebuild itself fails, the original posting exception is thrown.
		int count = 0;
		while(true) try {
			// An exact "JMS1.0" setting posts through the 1.0 helper; any other value uses the 1.1
			// helper.
			if (jmsSpecification.equals("JMS1.0"))
			{
				// On EE-WS and EE-JB the post is serialized on the publisher name String; callers
				// here pass the same static field values, so posts through this class share one
				// lock per publisher.
				if(BaseSystemEnvironment.vServerType.equals("EE-WS") || BaseSystemEnvironment.vServerType.equals("EE-JB"))
				{
					// synchronize the publish operation per publisher
					synchronized (publishername)
					{
						JmsVersionOneZeroUtils.postMessage(pub, msg, deliveryMode);
					}
				}
				else
				{
					JmsVersionOneZeroUtils.postMessage(pub, msg, deliveryMode);						
				}
			}
			else
			{
				JmsVersionOneOneUtils.postmessage(pub, msg, deliveryMode);
			}
			return; // finished
		} catch (Exception e) {
			count++;
			if(count < 2) {
				try {
					if(dLog.TRACE_INF)dLog.prn("publishMessage(publishername:"+publishername+") Failed to publish will retry count:"+count+" Exception: :"+e);
					// failed to publish, try to recreate the connection/session/publisher and publish message again
					closeConnection();
					createSessionAndPublisher(publishername);
					pub = (MessageProducer) publisherTable.get(publishername);
					dLog.prn( 0, ErrorMessage.getInstance().getString(11015) + "Exception:" + e + "--- **RETRYING**");
				} catch(Exception e1) {
					// failed to re-do connection/session/publisher on retry
					throw e; // throw original exception (not this one) to be reported
				}
			} else {
				// exceeded max retry count so report exception
				throw e;
			}
		}
	}

	/**
	 * Synchronized on the class, so rebuilds for different publishers never run at once. Each
	 * probe runs only if the previous one passed, so a stale connection marks the session and
	 * producer as bad too.
	 */
	private static synchronized void createSessionAndPublisher(String publishername) throws Exception {
		if(dLog.TRACE_INF)dLog.prn("createSessionAndPublisher(publishername:"+publishername+")");
		boolean pubExist = false;
		boolean sessionExist = false;
		boolean connectionExists = false;
		Connection tc = (Connection) connectionTable.get(publishername);
		Session ts = (Session) sessionTable.get(publishername);
		MessageProducer pub = (MessageProducer) publisherTable.get(publishername);

		if (tc != null)
	    {
	    	try
	    	{
	    	   	// if real check for Client identifier fails, means connection does not exist anymore
	    		tc.getClientID();
		    	connectionExists = true;
	    	}
	    	catch (Exception ex)
	    	{
	    		connectionExists = false;
	    	}
	    }

	    if (ts != null && connectionExists)
	    {
	    	try
	    	{
	    		// if real check for session fails, means either session or connection has gone bad
	    		ts.createTextMessage();
	    		sessionExist = true;
	    	}
	    	catch (Exception ex)
	    	{
	    		sessionExist = false;
	    	}
	    }

	    if (pub != null && connectionExists && sessionExist)
	    {
	    	try
	    	{
	    		// if real check for publisher fails, means either publisher or the underlying connection
	    		//or session has gone bad.
	    		pub.getPriority();
	    		pubExist = true;
	    	}
	    	catch (Exception ex)
	    	{
	    		pubExist = false;
	    	}
	    }

		// Only when all three probes pass are the cached objects kept; a single failure rebuilds
		// the connection, session and producer together.
		if(connectionExists && sessionExist && pubExist) return;
		// otherwise, create all the above components

		ts = null; pub = null;
		String tempJndiName = null;
		String jndiName = null, cfactoryName = null;
		Properties jmsProperties = null;

		int acknowledgeMode = Session.AUTO_ACKNOWLEDGE;
		String jmsSpecification = BaseSystemEnvironment.vJMSSpecifications;

		// Maps the publisher name to its configured topic setting; a name outside this list leaves
		// tempJndiName null and the indexOf below throws NullPointerException.
		if(publishername.equals(PUBLISHER_NAME_SQ)){
			tempJndiName = BaseSystemEnvironment.vJmsSQNotificationTopic;
		} else if(publishername.equals(PUBLISHER_NAME_NTFX)){
			tempJndiName = BaseSystemEnvironment.vJmsNotificationTopic;
		} else if (publishername.equals(PUBLISHER_NAME_EMAIL)) {
			tempJndiName = BaseSystemEnvironment.vJmsEmailNotificationTopic;
		} else if (publishername.equals(PUBLISHER_NAME_ENACT)) {
			tempJndiName = BaseSystemEnvironment.vJmsEnactmentTopic;
		} else if (publishername.equals(PUBLISHER_NAME_TTASK)) {
			tempJndiName = BaseSystemEnvironment.vJmsTimerTaskTopic;
		} else if (publishername.equals(PUBLISHER_NAME_VM)) {
			tempJndiName = BaseSystemEnvironment.vJmsAnalyticsTopic;
		} else if (publishername.equals(PUBLISHER_NAME_ACAG)) {
			tempJndiName = BaseSystemEnvironment.vJmsActionAgentTopic;
		}

		// A setting such as "myFactory, myTopic" splits at the first comma into factory
		// "myFactory" and destination "myTopic"; with no comma, or a comma at index 0, the default
		// factory is used and the whole string is the destination name.
		if (cfactoryName == null) {
			// "factory,topic" names its own connection factory; otherwise the default factory is used
			int i = tempJndiName.indexOf(",");
			if(i > 0) {
				cfactoryName = tempJndiName.substring(0, i).trim();
				jndiName = tempJndiName.substring(i+1).trim();
			}
			else {
				cfactoryName = BaseSystemEnvironment.vJmsFactory;
				jndiName = tempJndiName;
			}
			jmsProperties = BaseSystemEnvironment.vJmsProperties;
		}

		Context intCtx = null;
		// A non-blank PROVIDER_URL makes the configured properties the JNDI environment; otherwise
		// the default InitialContext environment is used.
		String urlStr = jmsProperties.getProperty(InitialContext.PROVIDER_URL);
		if( urlStr != null && urlStr.trim().length() > 0 )
		{
			intCtx = new InitialContext(jmsProperties);
		}
		else
		{
			intCtx = new InitialContext();
		}

		try {
		ConnectionFactory cf = (ConnectionFactory)intCtx.lookup(cfactoryName);
		Destination tp = (Destination)intCtx.lookup(jndiName);

		// The connection and session are read from the same helper right after it creates the
		// producer, so that all three can be stored together.
		if (jmsSpecification.startsWith("JMS1.0"))
		{
			pub = JmsVersionOneZeroUtils.createMessageProducer(tp, cf, acknowledgeMode);
			tc = JmsVersionOneZeroUtils.getConnection();
			ts = JmsVersionOneZeroUtils.getSession();
		}
		else
		{
			pub = JmsVersionOneOneUtils.createMessageProducer(tp, cf, acknowledgeMode);
			tc = JmsVersionOneOneUtils.getConnection();
			ts = JmsVersionOneOneUtils.getSession();
		}
		} finally {
			try {
				// The context is closed whether or not the lookups succeeded, and errors from
				// closing it are ignored.
				intCtx.close();
			} catch (Exception e) {
				//Do nothing. May fail.
			}
		}
		// put returns the prior entry, so the new producer is stored before the old one is closed,
		// and a failing close cannot leave the table pointing at it; the session and connection
		// follow the same pattern, with the connection closed last.
		MessageProducer prPub = (MessageProducer) publisherTable.put(publishername, pub) ;
		try
		{
			if (prPub != null)
			{
				prPub.close();
			}
		}catch(Exception e){
			//Do nothing. May fail.
		}

		Session prvSession = (Session) sessionTable.put(publishername, ts) ;
		try
		{
			if (prvSession != null)
			{
				prvSession.close();
			}
		}catch(Exception e){
			//Do nothing. May fail.
		}

		Connection prvConnection = (Connection) connectionTable.put(publishername, tc);
		try
		{
			if (prvConnection != null)
			{
				prvConnection.close();
			}
		}catch(Exception e){
			//Do nothing. May fail.
		}

	}

	private static Session getSession(String publisherName) throws Exception {
		if(dLog.TRACE_INF)dLog.prn("getSession(publishername:"+publisherName+")");
		// A cached session is returned without a probe; only a missing entry triggers a build.
		Session ts = (Session) sessionTable.get(publisherName) ;
		if (ts == null) {
			createSessionAndPublisher(publisherName);
			ts = (Session) sessionTable.get(publisherName) ;
		}
		return ts;
	}

	public static boolean isMyMessage(javax.jms.Message inMessage) {
		// check to see if this message was sent by this server ?
		try {
			// A missing SERVER_ID reads as null and compares unequal, so such messages count as
			// not this server's; a property read error is logged and also yields false.
			String serverId = inMessage.getStringProperty("SERVER_ID");
			boolean myMessage = BaseSystemEnvironment.vServerName.equals(serverId);
			if(!myMessage && dLog.TRACE_INF)dLog.prn("Server Name: " + BaseSystemEnvironment.vServerName + " Discarding message from "+serverId);
            return myMessage;
		} catch (Exception jmse) {
			dLog.prnEx(jmse, "isMyMessage: ");
		}
		return false; // default to "not myMessage"
	}

	/**
	 * Handle sending of email listener messages over the timer task topic with Java Serialization.
	 * @param obj  serialized objects
	 */
	public static void sendEmailListnerMessage(Object[] obj, String key, int type, long tenantId) throws ServerOperationFailed
	{
		dLog.prn(2, "sendEmailListnerMessage(" + key + ", " + type + ")");
		try {
			// Email listener messages share the timer task publisher and add the tenant id as a
			// long property alongside the keyed int type.
			ObjectMessage msg = getSession(PUBLISHER_NAME_TTASK).createObjectMessage();
			msg.setObject(obj);
			msg.setIntProperty(key, type);
			msg.setLongProperty("TENANT_ID", tenantId);
			publishMessage(PUBLISHER_NAME_TTASK, msg, false);
		}
		catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(11006, ex);
			dLog.prnEx(sof, "sendEmailListnerMessage: ");
			throw sof;
		}
	}

}
