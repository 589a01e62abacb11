package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.exceptions.XSystemOutOfMemoryException;
import com.zallador.xbridge.util.XBridgeLogPriority;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of the components messages are sent to. {@link #send(Message)} hands the message to a pool
 * of xbd.dispatcher.threads threads (growing to xbd.dispatcher.maxThreads under load), which call
 * {@link #dispatch(Message)}; with no threads, send dispatches in the calling thread.
 */
public abstract class DispatcherImpl extends ComponentImpl implements DispatcherRemote {
	private ThreadPoolExecutor pool;

	public DispatcherImpl(Hashtable properties) throws RemoteException, XSystemOutOfMemoryException {
		super(properties);
		int threads = intProperty(XBridge.XBR_DISPATCHER_THREADS, 1);
		int maxThreads = Math.max(threads, intProperty(XBridge.XBR_DISPATCHER_THREADS_MAX, threads));
		if (threads <= 0) {
			return;
		}
		try {
			pool = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), r -> {
				Thread t = new Thread(r, componentName + " dispatcher");
				t.setDaemon(true);
				return t;
			});
			pool.allowCoreThreadTimeOut(true);
			for (int i = 0; i < threads; i++) {
				pool.prestartCoreThread();
			}
		} catch (OutOfMemoryError e) {
			throw new XSystemOutOfMemoryException(XBridge.OUT_OF_MEMORY_MESSAGE, e, componentName, XBridge.XBR_DISPATCHER_THREADS);
		}
	}

	private int intProperty(String key, int defaultValue) {
		Object value = getProperty(key);
		return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
	}

	/**
	 * Delivers one message; runs in a dispatcher thread.
	 */
	public abstract void dispatch(Message message) throws RemoteException, XException;

	public void send(final Message msg) throws RemoteException, XException {
		if (pool == null) {
			dispatch(msg);
			return;
		}
		pool.execute(() -> {
			try {
				dispatch(msg);
			} catch (Exception e) {
				log(XBridgeLogPriority.ERROR, "dispatch failed: " + e, e);
				// The failed message goes on to where its response would have gone, carrying
				// the exception, so a reader waiting there gets it.
				msg.setXException(e instanceof XException ? (XException) e : new XException(e));
				try {
					msg.send();
				} catch (Exception x) {
					log(XBridgeLogPriority.ERROR, "failed message not delivered: " + x, x);
				}
			}
		});
	}

	public void cleanup() {
		super.cleanup();
		if (pool != null) {
			pool.shutdown();
		}
	}
}
