/*
 * Local Dispatcher that wraps a DispatcherRemote through ComponentProxy and forwards send to it by
 * casting the stored impl back to DispatcherRemote.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.rmi.RemoteException;

public class DispatcherProxy extends ComponentProxy implements Dispatcher {

	/**
	 * @param component
	 * @throws RemoteException
	 */
	public DispatcherProxy(DispatcherRemote component) throws RemoteException, XException {
		super(component);
	}

	/**
	 * @see com.zallador.xbridge.infrastructure.Dispatcher#send(com.zallador.xbridge.infrastructure.Message)
	 */
	public void send(Message msg) throws RemoteException, XException {
		((DispatcherRemote)impl).send(msg);
	}
}
