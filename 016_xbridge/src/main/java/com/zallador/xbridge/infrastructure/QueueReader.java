package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.rmi.RemoteException;

/**
 * Registered with a queue through addReader; read receives each delivered message.
 */
public interface QueueReader {
	/**
	 * Read a message from the queue.
	 */
	public void read(Queue queueRef, Message msg)
		throws RemoteException, XException;

	/**
	 * Shutdown the queue reader.
	 */
	public void shutdown()
		throws RemoteException, XException;
}
