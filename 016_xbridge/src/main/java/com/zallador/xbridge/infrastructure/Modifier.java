package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.rmi.RemoteException;

/**
 * A modifier modifies an incoming message and returns the same message possibly
 * changed.
 * 
 */
public interface Modifier extends Component {
	/**
	 * Modify a message
	 * 
	 * @param message
	 * @return the modified message (possibly the same as the incoming one)
	 */
	public Message modify(Message message) throws RemoteException, XException;
}
