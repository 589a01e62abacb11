package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.rmi.RemoteException;

/**
 * This <code>AnonymousQueueProxy</code> class provides the proxy for
 * AnonymousQueueImpl class.
 * 
 */
public class AnonymousQueueProxy extends QueueProxy implements AnonymousProxy {

	/**
	 * Constructor for the proxy.
	 */
	public AnonymousQueueProxy(QueueRemote p) throws RemoteException, XException {
		// Adds nothing to QueueProxy; implementing AnonymousProxy is what marks it as anonymous to
		// the invocation handler.
		super(p);
	}
}
