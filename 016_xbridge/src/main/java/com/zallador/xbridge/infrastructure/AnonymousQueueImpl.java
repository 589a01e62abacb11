package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.exceptions.XSystemOutOfMemoryException;
import com.zallador.xbridge.util.XBridgeLogPriority;

import java.rmi.RemoteException;
import java.util.Hashtable;

//===========================================================================
/**
 * This <code>AnonymousQueue</code> class provides the generic anonymous queue needed to
 * pick up synchronous responses.
 * 
 */

public class AnonymousQueueImpl extends QueueImpl {
	//===========================================================================
	/**
	 * Constructor taking the queue properties.
	 */
	public AnonymousQueueImpl(Hashtable props) throws RemoteException, XSystemOutOfMemoryException {
		super(props);
	}

	//======================================================================================
	/**
	 * For this object, which is private and local to the Daemon, return
	 * an anonymous proxy wrapping itself.
	 */
	public ComponentProxy getProxy() throws RemoteException {

		ComponentProxy proxy = null;
		try {
			// The proxy constructor can throw XException, which getProxy cannot declare.
			proxy = new AnonymousQueueProxy(this);
		} catch (XException xe) {
			// Rethrown as a RemoteException, with the original kept as its cause.
			throw new RemoteException(xe.getMessage(), xe);
		}
		return proxy;
	}

	//===========================================================================
	/**
	 * @param msg The <code>Message</code> to distribute
	 * @throws XException if the message is null
	 */
	public void send(Message msg) throws RemoteException, XException {
		log(XBridgeLogPriority.DEBUG, "Inside send()");

		// Rejects null before dispatch, so dispatch never receives a null message.
		if (msg == null) {
			log(XBridgeLogPriority.ERROR, "Cloned message is null");
			throw new XException("send : sending null message");
		}
		dispatch(msg);
	}

	//===========================================================================
	/**
	 * Creates an anonymous queue without dispatcher threads and returns its proxy.
	 */
	public static QueueProxy createAnonymousQueue() throws XException, RemoteException {
		Hashtable qProps = new Hashtable();
		// Zero dispatcher threads, as the method contract states; the value is the string "0".
		qProps.put("xbd.dispatcher.threads", "0");

		// Each call builds a new queue; nothing here caches or reuses it.
		AnonymousQueueImpl xAQ = new AnonymousQueueImpl(qProps);
		// The cast holds because getProxy always returns an AnonymousQueueProxy, which is a
		// QueueProxy.
		return (QueueProxy) xAQ.getProxy();
	}
}
