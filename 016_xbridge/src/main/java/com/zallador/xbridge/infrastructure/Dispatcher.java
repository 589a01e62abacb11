package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.rmi.RemoteException;

/**
 * A component that messages are sent to.
 */
public interface Dispatcher extends Component {
	public void send(Message msg) throws RemoteException, XException;
}
