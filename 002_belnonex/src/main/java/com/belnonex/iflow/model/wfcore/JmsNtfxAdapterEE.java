/*
 * Subscribes to a JMS topic found through JNDI and forwards each received object to a Queue. The
 * JMSSpecifications property picks the path: exactly "JMS1.1" uses the generic
 * Connection/Session/MessageConsumer fields, and any other value uses the Topic-specific fields.
 * The constructor connects at once. onMessage stamps a receive time and appends the object, except
 * self-test events, which only set a flag. onException and verifyJmsConnection both go through
 * reConnect, which closes the connection, clears the process definition and instance caches, and
 * reconnects.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.ibpm.selftest.client.SelfTestEvent;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

public class JmsNtfxAdapterEE implements MessageListener, ExceptionListener
{
	//This flag is only used for test purpose
	public boolean receivedTestMsg = false;

	//for JMS specification 1.0.2
	private TopicConnection tConnect = null;
	private TopicSession tSubSession = null;
	private TopicSubscriber tSubscriber = null;

	//for JMS specification 1.1
	private Connection connect = null;
	private Session subSession = null;
	private MessageConsumer subscriber = null;

	//set while onException() is trying to reconnect
	private boolean tryToReconnectByExceptionListener = false;
	//set while the connection is being closed by this adapter
	private boolean onClose = false;

	/**
	 * Counts every call to onMessage, including self-test messages and ones that fail to decode;
	 * it is only logged.
	 */
	private long noOfmsg = 0;
	/**
	 * Set to null by queueShutdown, after which onMessage drops the objects it would have
	 * appended.
	 */
	private Queue eventQueue = null;
	private String targetTopic = null;
	private Properties props = null;
	/**
	 * Read only from JMSNamingProvider; onException compares it to one naming factory class to
	 * decide whether reconnect attempts may overlap.
	 */
	private String jmsNaming = null;
	private String jmsSpec = null;
	//for JMS 1.0.2
	private Topic destinationJMSZero = null;
	//for JMS 1.1
	private Destination destinationJMSOne = null;

	/**
	 * 
	 * @param props
	 * @param topicToConnect, which topic should be subscribed
	 * @param queueToDeliver, where the notification msg should be put in.
	 * @throws ModelException
	 */
	public  JmsNtfxAdapterEE(Properties props, String topicToConnect, Queue queueToDeliver) throws ModelException
	{
		Log.println(2, "JmsNtfxAdapterEE(props, "+topicToConnect+", queueToDeliver): Inside Constructor");
		targetTopic = topicToConnect;
		this.props = props;
		eventQueue = queueToDeliver;

		jmsNaming = props.getProperty("JMSNamingProvider");
		jmsSpec = props.getProperty("JMSSpecifications");
		//for any other setting of jmsSpec, the old specification 1.0 is used
		Log.println(3, "JmsNtfxAdapterEE("+targetTopic+" : "+jmsSpec+")");
		// If both connection attempts fail, the ModelException escapes the constructor, so no
		// half-connected adapter is returned.
		if("JMS1.1".equals(jmsSpec))
			connectToJMSOne();
		else
			connectToJMSZero();
	}

	public void onMessage(Message msg)
	{
		Log.println(2, "JmsNtfxAdapterEE.onMessage("+msg+"): Started");
		// Incremented before the payload is examined, so the count includes messages that later
		// fail.
		noOfmsg++;
		try
		{
			// Every message is expected to be an ObjectMessage; another message type raises
			// ClassCastException, which the JMSException handler below does not catch.
			ObjectMessage objectMessage = (ObjectMessage)msg;
			Object tmpObj = objectMessage.getObject();
			if(tmpObj instanceof NotificationData)
			{
				NotificationData nd = (NotificationData) tmpObj;
				// The time is written onto the payload object itself, which is what gets appended
				// below.
				nd.receivedTime = System.currentTimeMillis();
			}
			else if(tmpObj instanceof Vector)
			{
				Long time = new Long(System.currentTimeMillis());
				Vector v = (Vector) tmpObj;
				// The receive time becomes element 0 and shifts the sent elements up by one, e.g.
				// [a, b] becomes [t, a, b]; readers of the queue must expect this leading Long.
				v.insertElementAt(time, 0);
				tmpObj = v;
			}
			else if (tmpObj instanceof SelfTestEvent)
			{
				// Self-test events are never queued and return before the total-count log line.
				receivedTestMsg = true;
				Log.println(2, "JmsNtfxAdapterEE.onMessage(SelfTestEvent): Completed");
				return;
			}

			// Payloads of any other type are appended unchanged.
			if (eventQueue != null)
			{
				eventQueue.append(tmpObj);
			}
		}
		catch(JMSException jmse)
		{
			Log.println(0, "JmsNtfxAdapter.onMessage(): JMSException Could not process received notification; ignored.");
			Log.printStack(0, jmse);
		}
		Log.println(3, "JmsNtfxAdapterEE.onMessage():Total Notification Msg("+hashCode()+") = " + noOfmsg);

	}

	//Stop message Q thread from never ending
	public void queueShutdown()
	{
		Log.println(2, "JmsNtfxAdapterEE.queueShutdown()");
		if (eventQueue != null)
		{
			eventQueue.shutdown();
			// Nulling after shutdown makes repeated calls do nothing and stops further appends.
			eventQueue = null;
		}
	}
	public void closeConnection()
	{
		// Set first so that an exception raised by the close makes onException return early. Only
		// reConnect sets it back to false, so after an explicit close the listener stays quiet.
		onClose = true;
		try
		{
			Log.println(3, "JmsNtfxAdapterEE: Closing JMS connection to topic: "+targetTopic);
			if("JMS1.1".equals(jmsSpec))
			{
				// Closes the session, then the consumer, then the connection. If one of them
				// throws, the rest are skipped and the handler below tries to close only the
				// connection.
				if(subSession != null)
					subSession.close();
				if(subscriber != null)
					subscriber.close();
				if(connect != null)
					connect.close();
			}
			else
			{
				if (tSubSession != null)
					tSubSession.close();
				if (tSubscriber != null)
					tSubscriber.close();
				if (tConnect != null)
					tConnect.close();
			}
		}
		catch (JMSException jmse)
		{
			Log.println(0, "Failed to close Jms Connection to Topic: "+targetTopic+", JMSException: "+jmse);
			try
			{
				if("JMS1.1".equals(jmsSpec))
				{
					if(connect != null)
						connect.close();
				}
				else if (tConnect != null)
					tConnect.close();
			}
			catch (JMSException ce)
			{
				Log.println(0, "Failed to close Jms Connection to Topic: "+targetTopic+", JMSException: "+ce);
			}
		}
		Log.println(2, "JmsNtfxAdapterEE.closeConnection("+targetTopic+", "+jmsSpec+"): Completed");
	}

	/**
	 * Makes up to two attempts. After the first failure the partial connection and the naming
	 * context are closed and the attempt is repeated; the second failure throws ModelException
	 * 11004.
	 */
	private synchronized void connectToJMSZero() throws ModelException
	{
		Log.println(3, "JmsNtfxAdapterEE:connectToJMSZero Opening JMS connection to topic: "+targetTopic);

		javax.naming.Context initCtxt = null;
		int retry = 0;
		try
		{
			while (true)
			{
				try
				{

					initCtxt = resolveInitialContext();
					TopicConnectionFactory factory = (TopicConnectionFactory) initCtxt.lookup(props.getProperty("JMSFactory"));
					Topic topic = (Topic) initCtxt.lookup(targetTopic);
					destinationJMSZero = topic;
					tConnect = factory.createTopicConnection();
					try
					{
						// A failure here throws a ModelException inside the attempt, so it is
						// retried like any other failure.
						tConnect.setExceptionListener(this);
					}
					catch(Exception je)
					{
						Log.println(0, "JmsNtfxAdapterEE:connectToJMSZero setExceptionListener failed to topic: "+targetTopic);
						throw new ModelException(11004, je);
					}

					tSubSession = tConnect.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
					tSubscriber = tSubSession.createSubscriber(topic);
					tSubscriber.setMessageListener(this);
				}
				catch (Exception e)
				{
					// Also runs when a lookup fails on the second attempt, in which case tConnect
					// still holds the connection closed after the first attempt, and closing it
					// again is ignored.
					closeQuietly(tConnect, initCtxt);
					if (++retry == 2)
					{
						Log.println(0, "JmsNtfxAdapterEE("+hashCode()+")"+ " Connection to Jms Factory Failed for Topic: "+targetTopic);
						throw new ModelException(11004,e);
					}
					else
					{
						Log.println(3, "retrying to coonect to Topic "+targetTopic+" retryCount:"+retry);
					}
					continue;
				}
				break;
			}
			// Delivery starts only after the subscriber and its listener are in place.
			tConnect.start();
			// The context is kept open across the loop and closed only after a successful attempt.
			initCtxt.close();
			Log.println(3, "JmsNtfxAdapterEE("+hashCode()+")"+ " Connection to Jms Factory is successfull for Topic: "+targetTopic);
		}
		catch (JMSException jmse)
		{
			Log.println(0, "JmsNtfxAdapterEE("+hashCode()+")"+ " Connection to Jms Factory Failed for Topic: "+targetTopic);
			Log.printStack(0, jmse);
			throw new ModelException(11004, jmse);
		}
		catch (Exception ex)
		{
			Log.println(0, "Connection to Jms Factory Failed for Topic: "+targetTopic+" :"+ex);
			throw new ModelException(11004, ex);
		}
	}

	/**
	 * Swallows every exception; it also accepts a TopicConnection, since that type extends
	 * Connection.
	 */
	private static void closeQuietly(Connection c, Context ctx)
	{
		try { if (c != null) c.close(); } catch (Exception ce) {}
		try { if (ctx != null) ctx.close(); } catch (Exception ce) {}
	}

	/**
	 * Copies all configured properties, then sets the JNDI factory and URL. The JMS-prefixed keys
	 * win over the generic NamingProvider keys. The three authentication entries are added only
	 * when all three keys are present. If the factory or the URL is missing, it throws 18351's
	 * caller a ModelException 11004.
	 */
	private Properties getProperties() throws ModelException
	{
		String naming=null, namingURL=null;
		Properties p = new Properties();
		p.putAll(props);
		naming = props.getProperty("JMSNamingProvider");
		if(naming == null)
		{
			naming = props.getProperty("NamingProvider");
		}
		namingURL = props.getProperty("JMSNamingProviderURL");
		if(namingURL == null)
		{
			namingURL = props.getProperty("NamingProviderURL");
		}
		if(naming != null && namingURL != null)
		{
			p.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, naming);
			p.put(Context.PROVIDER_URL, namingURL);
			String authenticationType = props.getProperty("AutheticationType");
			String principal = props.getProperty("AuthenticationUser");
			String credential = props.getProperty("AuthentictionPassword");
			if(authenticationType !=null && principal != null && credential != null)
			{
				p.put("java.naming.security.authentication",authenticationType);
				p.put("java.naming.security.principal",principal);
				p.put("java.naming.security.credentials",credential);
			}
		}
		else
		{
			Log.println(3,"Connection to Jms Factory Failed Provider Name = "+naming+" Provider url = "+namingURL+" may be not correct.");

			throw new ModelException(11004L, "Name = "+naming+" Provider url = "+namingURL+" may be not correct.");
		}

		return p;
	}

	/**
	 * Uses the same two-attempt loop as connectToJMSZero. Unlike that method, it is not
	 * synchronized, and it starts the connection before the listener and consumer are set up.
	 */
	private void connectToJMSOne() throws ModelException
	{
		try
		{
			javax.naming.Context initCtxt = null;
			int retry = 0;
			while (true)
			{
				try
				{
					initCtxt = resolveInitialContext();
					ConnectionFactory factory = (ConnectionFactory) initCtxt.lookup(props.getProperty("JMSFactory"));

					Destination topic = (Destination) initCtxt.lookup(targetTopic);
					destinationJMSOne = topic;
					connect = factory.createConnection();
					// Treats a null from the factory as a failed attempt, so it is retried once.
					if(connect == null)
					{
						Log.println(0, "JmsNtfxAdapterEE:connectToJMSOne("+hashCode()+")"+ " Connection to Jms Factory Failed for Topic: "+targetTopic);
						throw new ModelException(11004);
					}
					connect.start();
					try
					{
						connect.setExceptionListener(this);
					}
					catch(Exception je)
					{
						Log.println(0, "JmsNtfxAdapterEE:connectToJMSOne  setExcptionListener is failed to topic: "+targetTopic);
						throw new ModelException(11004, je);
					}

					subSession = connect.createSession(
						false,Session.AUTO_ACKNOWLEDGE);
					subscriber = subSession.createConsumer(topic);
					subscriber.setMessageListener(this);

				}
				catch (Exception e)
				{
					closeQuietly(connect, initCtxt);
					if (++retry == 2)
						throw new ModelException(11004, e);
					else
					{
						Log.println(3, "retrying to connect to Topic "+targetTopic+" retryCount:"+retry);
					}
					continue;
				}
				break;
			}
			// A failure here is wrapped as ModelException 11004 by the outer handler, even though
			// the subscription is already live.
			initCtxt.close();
			Log.println(3, "JmsNtfxAdapterEE:connectToJMSOne("+hashCode()+")"+ " Connection to Jms Factory is successfull for Topic: "+targetTopic);
		}
		catch (Exception ex)
		{
			Log.println(0, "Connection to Jms Factory Failed for Topic: "+targetTopic+" :"+ex);
			throw new ModelException(11004, ex);
		}
	}

	//Checks the JMS connection and reconnects if it fails
	public void verifyJmsConnection()
	{
		// getClientID serves only as a liveness probe. Any exception, including a null connection
		// field, triggers a single reConnect whose result is not used.
		String id = null;
		try
		{
			//getClientID() is used to detect a Jms connection time out
			if("JMS1.1".equals(jmsSpec))
				id = connect.getClientID();
			else
				id = tConnect.getClientID();
			Log.println(2, "JmsNtfxAdapterEE.verifyJmsConnection("+targetTopic+"): getClientId("+id+")");
		}
		catch(Exception e)
		{
			Log.println(0, "JmsNtfxAdapterEE:verifyJmsConnection() Failed, will try to reconnect to topic: "+targetTopic);
			reConnect();
		}
	}

	public void onException(JMSException e)
	{
		// Exceptions raised while this adapter is closing the connection, including the close
		// inside reConnect, are ignored.
		if(onClose)
		{
			Log.println(0,"JmsNtfxAdapterEE.onException(onClose): "+targetTopic+" Exception: "+e);
			return;
		}

		// Overlapping reconnect attempts are suppressed only for that naming factory; with any
		// other provider, a second exception starts another loop.
		if( "com.belnonex.interstage.j2ee.jndi.InitialContextFactoryForClient".equals(jmsNaming) && tryToReconnectByExceptionListener)
		{
			Log.println(0,"JmsNtfxAdapterEE:onException() On IAS, already trying to reconnect to topic: "+targetTopic+" Exception: "+e.getMessage());
			return;
		}
		tryToReconnectByExceptionListener = true;
		Log.println(0,"JmsNtfxAdapterEE:onException() Failed, will try to reconnect to topic: "+targetTopic+" Exception: "+e.getMessage());
		Log.printStack(0,e);

		// Makes up to 20 reconnect attempts with a one-second pause after each failure, and each
		// attempt can itself try to connect twice.
		int cnt = 0;
		while(cnt < 20)
		{
			cnt ++;
			if(reConnect())
				break;
			try { Thread.sleep(1000); } catch (Exception e2) {}
		}
		// Cleared whether or not a reconnect succeeded, so a later exception can start a new loop.
		tryToReconnectByExceptionListener = false;
	}

	private boolean reConnect()
	{
		boolean isSuccess = false;
		closeConnection();
		// Reset so that exceptions on the new connection reach onException again.
		onClose = false;
		try
		{
			// The caches are cleared before connecting; a failure here counts as a failed
			// reconnect and nothing is connected.
			this.invalidateCache();

			if("JMS1.1".equals(jmsSpec))
			{
				this.connectToJMSOne();
				isSuccess = true;
			}
			else
			{
				this.connectToJMSZero();
				isSuccess = true;
			}
		}
		catch(Exception e)
		{
			Log.println(0,"*******JmsNtfxAdapterEE:reConnect()  reConnect to topic: "+targetTopic+" Failed. ProactiveNotification will be missing.**********");
			Log.printStack(0,e);
			isSuccess = false;
		}
		return isSuccess;
	}

	private void invalidateCache() throws ModelException
	{
		pdProxyCache().clearAllCachedPdProxiesPdStructs(null);
		pdStructCache().clear();
		piProxyFactory().clearAllCachedPiProxiesPiStructs(null);
		piStructCache().clear();
	}

	/**
	 * Without a UrlSeparator property, builds the InitialContext from the whole PROVIDER_URL,
	 * trying twice. With a separator, it splits the URLs and tries each one twice in order,
	 * stopping at the first success. For example, "a;b" with separator ";" tries a, a, b, b. Only
	 * failures on the second try are added to errMsg.
	 */
	private Context resolveInitialContext() throws Exception
	{
		Context iCtxt = null;
		String errMsg = "";
		try
		{
			Properties envProp = getProperties();

			String urls = envProp.getProperty(Context.PROVIDER_URL);
			String urlSeparator = envProp.getProperty("UrlSeparator");
			errMsg = "Please check URL: if "+urls+" is correct and Server is running. reason:";
			if (urlSeparator == null || urlSeparator.length() <= 0)
			{
				for(int i = 0;i<2;i++)
				{
					try
					{
						iCtxt = new InitialContext(envProp);
						break;
					}
					catch (Exception ex)
					{
						if (i > 0)
							throw ex;
					}
				}
			}
			else
			{
				StringTokenizer st = new StringTokenizer(urls,urlSeparator);
				if(st != null)
				{
					while(st.hasMoreTokens())
					{
						String url = st.nextToken();
						envProp.put(Context.PROVIDER_URL, url);
						for(int i = 0;i<2;i++)
						{
							try
							{
								iCtxt = new InitialContext(envProp);
								break;

							}
							catch (Exception ex)
							{
								if (i > 0)
									errMsg += ex;
							}
						}
						if (iCtxt != null)
						{
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure, including the rethrow from the second try and errors from
			// getProperties, is wrapped as ModelException 18351.
			throw new ModelException(18351,e);
		}
		// Reached with null only when every listed URL failed.
		if (iCtxt == null)
		{
			throw new ModelException(18351L,errMsg);
		}
		else
		{
			return iCtxt;
		}
	}

	/**
	 * Send test message to topic.
	 */
	public void sendTestMessage() throws ModelException
	{
		Log.println(2, "JmsNtfxAdapterEE: sendTestMessage(): Started");
		try
		{
			// This event comes back through this adapter's own onMessage, which sets
			// receivedTestMsg instead of queuing it.
			SelfTestEvent testEvent = new SelfTestEvent("", -1, new ModelException[0], 3);

			if("JMS1.1".equals(jmsSpec))
			{
				// A temporary session is used so the subscriber session is not touched; the
				// finally block closes it even when the send fails, and the message is
				// non-persistent.
				Session tmpSession = connect.createSession(false,Session.AUTO_ACKNOWLEDGE);
				try
				{
					MessageProducer msgPproducer = tmpSession.createProducer(destinationJMSOne);
					msgPproducer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
					ObjectMessage msg = tmpSession.createObjectMessage();
					msg.setObject(testEvent);
					msgPproducer.send(msg);
					msgPproducer.close();
				}
				finally
				{
					tmpSession.close();
				}
			}
			else
			{
				TopicSession tmpSession = tConnect.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
				try
				{
					// On the 1.0.2 path the producer is a TopicPublisher, and publish is called
					// through a cast.
					MessageProducer msgPproducer = tmpSession.createPublisher(destinationJMSZero);
					msgPproducer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
					ObjectMessage msg = tmpSession.createObjectMessage();
					msg.setObject(testEvent);
					((TopicPublisher)msgPproducer).publish(msg);
					msgPproducer.close();
				}
				finally
				{
					tmpSession.close();
				}
			}
		}
		catch(Exception e)
		{
			// Every failure is reported as ModelException 30062 carrying the topic name.
			throw new ModelException(e, 30062L, targetTopic);
		}
		Log.println(2, "JmsNtfxAdapterEE: sendTestMessage(): Completed");
	}

	/**
	 * These static accessors return the cache singletons that invalidateCache clears before each
	 * reconnect.
	 */
	private static com.belnonex.iflow.model.wfcore.ProcessInstanceProxyFactory piProxyFactory()
	{
		return com.belnonex.iflow.model.wfcore.ProcessInstanceProxyFactory.instance();
	}
	private static com.belnonex.iflow.model.wfcore.ProcessInstanceStructCache piStructCache()
	{
		return com.belnonex.iflow.model.wfcore.ProcessInstanceStructCache.instance();
	}
	private static com.belnonex.iflow.model.wfcore.ProcessDefinitionStructCache pdStructCache()
	{
		return com.belnonex.iflow.model.wfcore.ProcessDefinitionStructCache.instance();
	}
	private static com.belnonex.iflow.model.wfcore.ProcessDefinitionProxyCache pdProxyCache()
	{
		return com.belnonex.iflow.model.wfcore.ProcessDefinitionProxyCache.instance();
	}
}
