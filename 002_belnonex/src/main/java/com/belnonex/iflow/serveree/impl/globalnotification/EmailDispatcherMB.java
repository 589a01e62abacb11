/*
 * Wraps EmailDispatcherImpl as a message-driven bean. The container calls ejbCreate, which runs
 * create() to load the customizer, and then onMessage for each delivery. onMessage filters out
 * messages not meant for this server when the server type is "EE-JB", passes the rest to
 * onMessageHelper, and turns any failure into an EJBException.
 */
package com.belnonex.iflow.serveree.impl.globalnotification;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * EmailDispatcherMB is a MessageDrivenBean.
 * It dispatches the e-mail related JMS messages it receives.
 */

public class EmailDispatcherMB extends EmailDispatcherImpl implements MessageDrivenBean, MessageListener {

	private static final long serialVersionUID = -3519158698299163448L;
	/**
	 * This field hides the protected dLog of the superclass, so this class and the inherited
	 * methods log under different names.
	 */
	private DebugLog dLog = new DebugLog("EmailDispatcherMB");

	public EmailDispatcherMB() {
		dLog.prn(2, "EmailDispatcherMB(): Inside Constructor");
	}

	/**
	 * @see javax.ejb.MessageDrivenBean#setMessageDrivenContext(MessageDrivenContext)
	 */
	public void setMessageDrivenContext(MessageDrivenContext mdc) {
		
	}

	/**
	 * Called by the container when the bean is created.
	 */
	public void ejbCreate() {
		dLog.prn(2, "ejbCreate() is called: Started");
		// A ModelException from create() is only logged, so the bean still comes up even when the
		// customizer failed to load.
		try {
			create();
		} catch (ModelException emailop) {
			dLog.prnEx(emailop, "ejbCreate(): ");
		}
		dLog.prn(2, "ejbCreate(): Completed");
	}

	/**
	 * Implement the required onMessage method for this MDB:
	 *
	 * @see javax.jms.MessageListener#onMessage(Message)
	 */
	public void onMessage(Message inMessage) {
		dLog.prn(2, "onMessage(): Started");

		// Only for server type "EE-JB" are messages that JmsMessagePoster.isMyMessage rejects
		// ignored; every other server type handles every message.
		if ("EE-JB".equals(BaseSystemEnvironment.vServerType) && !JmsMessagePoster.isMyMessage(inMessage)) {
			dLog.prn(2, "onMessage(): Completed");
			return;
		}

		try {
			onMessageHelper(inMessage);
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(11101, e);
			dLog.prnEx(sof, "onMessage(): ");
			throw new EJBException(e);
		}
		dLog.prn(2, "onMessage(): Completed");
	}

	/**
	 * @see javax.ejb.MessageDrivenBean#ejbRemove()
	 */
	public void ejbRemove() {
		if (DebugLog.TRACE_INF) {
			dLog.prn("ejbRemove() is called");
		}
	}
}
