/*
 * Client-side Queue that forwards reader registration and acknowledgements to the remote queue
 * held in impl, and offers a blocking read on top of them. The first read creates a
 * QueueReaderImpl, registers its proxy through addReader and keeps both; later reads first
 * acknowledge the current reader's key. close drops the reader and shuts down its proxy, so the
 * next read registers anew.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.DispatcherComponentException;
import com.zallador.xbridge.exceptions.XException;

import java.rmi.RemoteException;

public class QueueProxy extends DispatcherProxy implements Queue {
	private QueueReaderRemote QUEUE_READER_IMPL = null;
	private QueueReaderProxy QUEUE_READER_PROXY = null;

	public QueueProxy(QueueRemote proxee) throws RemoteException, XException {
		super(proxee);
	}

	public Object addReader(QueueReader reader) throws RemoteException, XException {
		return ((QueueRemote) impl).addReader(reader);
	}

	public void removeReader(Object key) throws RemoteException, XException {
		((QueueRemote) impl).removeReader(key);
	}

	public void acknowledge(Object key) throws RemoteException, XException {
		((QueueRemote) impl).acknowledge(key);
	}

	public synchronized Message read(long timeout) throws InterruptedException, RemoteException, XException {
		// A negative timeout is rejected before any reader exists, wrapped as a RemoteException.
		if (timeout < 0) {
			DispatcherComponentException dce = new DispatcherComponentException("Queue timeout value is invalid (negative)", getClass().getName(), null);
			throw new RemoteException(dce.getMessage(), dce);
		}

		QueueReaderImpl reader;
		if (QUEUE_READER_IMPL != null) {
			reader = (QueueReaderImpl) QUEUE_READER_IMPL;
			acknowledge(reader.getKey());	// important, should NOT be called in case of reader recreation!
		}
		else {
			reader = new QueueReaderImpl(this);
			QUEUE_READER_PROXY = reader.getProxy();
			boolean registered = false;
			try {
				reader.setKey(addReader(QUEUE_READER_PROXY));
				registered = true;
			}
			finally {
				// If addReader fails, the new proxy is shut down and cleared. QUEUE_READER_IMPL
				// stays null, so the next read retries registration from scratch.
				if (!registered) {
					try {
						QUEUE_READER_PROXY.shutdown();
					} catch (Exception ignore) {
					}
					QUEUE_READER_PROXY = null;
				}
			}
			QUEUE_READER_IMPL = reader;
		}

		return reader.read(timeout);
	}

	public synchronized void close() throws RemoteException, XException {
		if (QUEUE_READER_IMPL != null) {
			QUEUE_READER_IMPL = null;
			QUEUE_READER_PROXY.shutdown();
			QUEUE_READER_PROXY = null;
		}
	}
}
