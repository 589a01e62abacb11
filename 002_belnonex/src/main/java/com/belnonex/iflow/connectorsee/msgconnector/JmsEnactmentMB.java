/*
 * Message-driven bean that receives JMS messages and passes them to the handleEvent routing it
 * inherits. The container supplies its context through setMessageDrivenContext, which stores it in
 * the inherited mdc field that the handlers later use for transactions, so that call has to come
 * before any message is delivered. On an EE-JB server, messages that JmsMessagePoster.isMyMessage
 * rejects are skipped before any handling. The create and remove callbacks only log, and only when
 * informational tracing is on.
 */
package com.belnonex.iflow.connectorsee.msgconnector;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;

public class JmsEnactmentMB extends MsgConnectorImpl implements MessageDrivenBean, MessageListener {
	private static final long serialVersionUID = 1816897121292216527L;
	private DebugLog dLog = new DebugLog ("JmsEnactmentMB");
    
    public JmsEnactmentMB() {
        super();
        dLog.prn(2, "JmsEnactmentMB(): Inside Constructor");
    }
    
    /* (non-Javadoc)
     * @see javax.ejb.MessageDrivenBean#setMessageDrivenContext(javax.ejb.MessageDrivenContext)
     */
    public void setMessageDrivenContext(MessageDrivenContext mdc) {
        // Stored in the superclass field so the handlers behind handleEvent can begin
        // UserTransactions from it.
        this.mdc = mdc;
    }
    
    /* (non-Javadoc)
     * @see javax.ejb.MessageDrivenBean#ejbCreate()
     */
    public void ejbCreate() {
        if (DebugLog.TRACE_INF)
            dLog.prn("ejbCreate() is called");
    }

    /* (non-Javadoc)
     * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
     */
    public void onMessage(Message inMessage) {
        dLog.prn(2, "onMessage(): Started");
        // The ownership check runs only for the EE-JB server type; with any other server type
        // every message is handled.
        if ("EE-JB".equals(BaseSystemEnvironment.vServerType) &&
                !JmsMessagePoster.isMyMessage(inMessage)) {
            dLog.prn(2, "onMessage(): is not my message - Completed");
            return;
        }
        // Exceptions thrown by handleEvent are logged here and not rethrown to the container.
        try {
            handleEvent(inMessage);
        } catch(Exception ex) {
            dLog.prnEx(ex, "onMessage()");
        }
        dLog.prn(2, "onMessage(): Completed");
    }
    
    /* (non-Javadoc)
     * @see javax.ejb.MessageDrivenBean#ejbRemove()
     */
    public void ejbRemove() {
        if (DebugLog.TRACE_INF)
            dLog.prn("ejbRemove() is called");
    }
}
