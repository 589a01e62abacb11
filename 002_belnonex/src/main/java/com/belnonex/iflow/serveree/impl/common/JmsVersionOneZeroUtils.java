/*
 * Creates and uses JMS producers through the older topic-specific and queue-specific interfaces.
 * createMessageProducer picks the topic or queue path from the factory type. It opens a connection
 * and a non-transacted session and keeps them in static fields for getConnection and getSession.
 * postMessage likewise picks publish or send from the producer type, and messages always go out
 * with priority 4 and no expiry.
 */
package com.belnonex.iflow.serveree.impl.common;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

public class JmsVersionOneZeroUtils
{
	private static final long MESSAGE_LIFESPAN = 0;								//I messages never expire
	private static Connection connection = null;
	private static Session session = null;
    private static String analyticQueueName = null;
    

/**
 * The destination is cast to Topic, so a queue destination paired with a topic factory throws
 * ClassCastException.
 */
public static MessageProducer createTopicMessageProducer (Destination destination,ConnectionFactory cFactory,int acknowlegdeMode) throws Exception
{
	connection =((TopicConnectionFactory)cFactory).createTopicConnection();
	session =((TopicConnection)connection).createTopicSession(false, acknowlegdeMode);
    return ((TopicSession)session).createPublisher((Topic)destination);	
}

/**
 * The session is not transacted, so the acknowledge mode argument alone controls how received
 * messages are acknowledged.
 */
public static MessageProducer createQueueMessageProducer (Destination destination,ConnectionFactory cFactory,int acknowlegdeMode) throws Exception
{
	boolean isTransacted = false;
	connection =((QueueConnectionFactory)cFactory).createQueueConnection();
	session =((QueueConnection)connection).createQueueSession(isTransacted, acknowlegdeMode);
	return ((QueueSession)session).createSender((Queue)destination);	
	
}


/**
 * Topic is checked first, so a factory that implements both interfaces gets a TopicPublisher. A
 * factory that implements neither yields null and leaves the stored connection and session as they
 * were.
 */
public static MessageProducer createMessageProducer (Destination destination,ConnectionFactory cFactory,int acknowlegdeMode) throws Exception
{
	MessageProducer producer = null;
	if(cFactory instanceof TopicConnectionFactory){
	    producer = createTopicMessageProducer(destination,cFactory,acknowlegdeMode);
	}
	else if(cFactory instanceof QueueConnectionFactory){
	    producer = createQueueMessageProducer(destination,cFactory,acknowlegdeMode);	
	}
    return producer;
}

public static Connection  getConnection ()
{
	return connection;
}

public static Session  getSession ()
{
	return session;
}

public static void postTopicMessage (MessageProducer producer,ObjectMessage message,int deliverymode) throws Exception
{
    // Priority 4, message never expires
	((TopicPublisher)producer).publish(message,deliverymode,4,MESSAGE_LIFESPAN);
}

public static void postQueueMessage (MessageProducer producer,ObjectMessage message,int deliverymode) throws Exception
{
    // Priority 4, message never expires
	((QueueSender)producer).send(message,deliverymode,4,MESSAGE_LIFESPAN);
}

/**
 * A producer that is neither a TopicPublisher nor a QueueSender is passed over, and nothing is
 * sent.
 */
public static void postMessage (MessageProducer producer,ObjectMessage message,int deliverymode) throws Exception
{
	if(producer instanceof TopicPublisher){
        postTopicMessage(producer,message,deliverymode);			    
	}
	else if(producer instanceof QueueSender){
        postQueueMessage(producer,message,deliverymode);			    		
	}		
}


}
