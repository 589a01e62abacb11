/*
 * Receives JMS object messages as a message-driven bean and stamps their payload with the arrival
 * time. It then appends the payload to the shared static queue UserAgentServiceProxyImpl.ntfxQ. A
 * single NotificationData gets its receivedTime field set, and a Vector gets a Long timestamp
 * inserted at index 0, the layout NtfxFilterer.forward(Vector) reads back. Payloads of any other
 * type are queued unchanged.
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

public class NotificationDispatcherMB implements MessageDrivenBean,MessageListener
{
    //Bean context for this bean.
    private MessageDrivenContext mdc = null;

    public NotificationDispatcherMB()
    {
        Log.println(2,"NotificationDispatcherMB(): Inside Constructor");
    }

    public void setMessageDrivenContext(MessageDrivenContext mdc)
    {
        Log.println(2, "NotificationDispatcherMB.setMessageDrivenContext");

        this.mdc = mdc;
    }

    public void ejbCreate()
    {
    }

    //notification dispatcher mdb to receive messages from Jms message queue and forward to notification queue.
    public void onMessage(Message msg)
    {
        Log.println(2, "NotificationDispatcherMB.onMessage()");

        ObjectMessage objectMessage = null;
        Object tmpObj  = null;
        try
        {
            objectMessage = (ObjectMessage) msg;
            tmpObj = objectMessage.getObject();

            if (tmpObj instanceof NotificationData)
            {
                NotificationData nd = (NotificationData)tmpObj;
                // The local clock is used here, and NtfxFilterer drops any notification stamped
                // earlier than its own creation time.
                nd.receivedTime = System.currentTimeMillis();
            }
            else if (tmpObj instanceof Vector)
            {
                Long time = new Long(System.currentTimeMillis());
                Vector v = (Vector)tmpObj;
                // Existing elements shift up by one, so [nd1, nd2] becomes [time, nd1, nd2] and
                // readers must treat index 0 as the timestamp.
                v.insertElementAt(time,0);
                tmpObj = v;
            }

            // When the queue has not been set, the payload is discarded without any log entry.
            if (UserAgentServiceProxyImpl.ntfxQ != null) {
                // add the message to the Queue..
                UserAgentServiceProxyImpl.ntfxQ.append(tmpObj);
            }
        }
        catch(JMSException jmse)
        {
            // Only failures reading the payload land here; the message is logged and dropped.
            Log.println(0, "NotificationDispatcherMB.onMessage():Could not process received notification; ignored.");
            Log.printStack(0, jmse);
        }
    }

    public void ejbRemove()
    {
        Log.println(2, "NotificationDispatcherMB.ejbRemove");
    }
}
