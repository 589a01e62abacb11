/*
 * Builds a JMS 1.1 producer from a generic connection factory and sends object messages through it
 * with priority 4 and no expiry. createMessageProducer opens a new connection and a non-transacted
 * session and keeps both in static fields, so getConnection and getSession return the ones from
 * the most recent call.
 */
package com.belnonex.iflow.serveree.impl.common;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

public class JmsVersionOneOneUtils
{
	private static final long MESSAGE_LIFESPAN = 0;								//I messages never expire
	private static Connection connection = null;
	private static Session session = null;


public static MessageProducer createMessageProducer (Destination destination, ConnectionFactory cFactory,int acknowlegdeMode) throws Exception
{
	boolean isTransacted = false;
	connection = cFactory.createConnection();
	session = connection.createSession(isTransacted, acknowlegdeMode);
    return session.createProducer(destination);
}

public static Connection  getConnection ()
{
	return connection;
}

public static Session  getSession ()
{
	return session;
}

/**
 * The delivery mode is passed through unchanged, and a time to live of 0 tells the provider to set
 * no expiration.
 */
public static void postmessage (MessageProducer producer,ObjectMessage message,int deliverymode) throws JMSException
{
    // Priority 4, message never expires
	producer.send(message,deliverymode,4,MESSAGE_LIFESPAN);
}

}
