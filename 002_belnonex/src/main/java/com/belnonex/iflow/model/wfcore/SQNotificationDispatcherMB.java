/*
 * A JMS message-driven bean that takes ObjectMessages carrying notifications, stamps them with the
 * time they arrived, and appends the payload to UserAgentServiceProxyImpl.sqntfxQ. A
 * NotificationData payload gets its receivedTime field set. For a Vector payload, the time is put
 * in front as a Long, which is the layout SQNtfxDispatcher.run() reads. Other payload types are
 * forwarded unchanged.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.ee.UserAgentServiceProxyImpl;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;

import java.util.Vector;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * This MessageDrivenBean serves as a dispatcher for SqlNotification events.
 *
 */
public class SQNotificationDispatcherMB implements MessageDrivenBean, MessageListener
{
    private MessageDrivenContext mdc = null;

    public SQNotificationDispatcherMB()
    {
        Log.println(2, "SQNotificationDispatcherMB(): Inside Constructor");
    }

    public void setMessageDrivenContext(MessageDrivenContext mdc)
    {
        Log.println(2, "SQNotificationDispatcherMB.setMessageDrivenContext");
        this.mdc = mdc;
    }

    public void ejbCreate()
    {
        Log.println(2, "SQNotificationDispatcherMB.ejbCreate");
    }

    /**
     * SQNotification event received from server.
     */
    public void onMessage(Message msg)
    {
        Log.println(2, "SQNotificationDispatcherMB.onMessage()");

        try
        {
            // A message that is not an ObjectMessage throws ClassCastException here, which the
            // JMSException handler below does not catch.
            ObjectMessage objectMessage = (ObjectMessage)msg;
      
            
            Object tmpObj = objectMessage.getObject();
            if(tmpObj instanceof NotificationData)   {
                NotificationData nd = (NotificationData) tmpObj;
                nd.receivedTime = System.currentTimeMillis();
            }else if(tmpObj instanceof Vector)  {
                Long time = new Long(System.currentTimeMillis());
                Vector v = (Vector)tmpObj;
                // Index 0 holds the arrival time, so every notification in the batch shares one
                // timestamp.
                v.insertElementAt(time, 0);
                tmpObj = (Object)v;
            }
            
            
            //Forward the event to the Notification Queue for pushing to
            //concerned observers.
            if (UserAgentServiceProxyImpl.sqntfxQ != null)
            {
                // When the queue field is null the notification is dropped without a log line.
                UserAgentServiceProxyImpl.sqntfxQ.append(tmpObj);
            }
        }
        catch (JMSException jmse)
        {
            // A failed getObject() is logged and the message is treated as handled, so nothing is
            // retried here.
            Log.println(0,"JmsNtfxAdapter.onMessage():Could " +
            "not process received notification; ignored.");
            Log.printStack(0, jmse);
            return;
        }
    }

    public void ejbRemove()
    {
        Log.println(2, "SQNotificationDispatcherMB.ejbRemove");
    }
}
