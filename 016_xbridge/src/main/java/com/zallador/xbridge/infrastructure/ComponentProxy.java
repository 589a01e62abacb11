package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Serializable handle on a component: every call goes to the wrapped ComponentRemote, which travels
 * as its RMI stub when the proxy is sent to another VM. The argument keys of the component's class
 * are kept after the first call until {@link #uncache()}.
 */
public class ComponentProxy implements Component, Serializable {
	protected ComponentRemote impl;

	private transient HashMap argumentKeys;

	public ComponentProxy(ComponentRemote impl) throws RemoteException {
		this.impl = impl;
	}

	public boolean containsKey(String key) throws RemoteException, XException {
		return impl.containsKey(key);
	}

	public Object getProperty(String key) throws RemoteException, XException {
		return impl.getProperty(key);
	}

	public Map getProperties() throws RemoteException, XException {
		return impl.getProperties();
	}

	public void setProperties(Map properties) throws RemoteException, XException {
		impl.setProperties(properties);
	}

	public Object removeProperty(String key) throws RemoteException, XException {
		return impl.removeProperty(key);
	}

	public int sizeProperties() throws RemoteException, XException {
		return impl.sizeProperties();
	}

	public void log(Level level, Object message) throws RemoteException, XException {
		impl.log(level, message);
	}

	public void log(Level level, Object message, Throwable t) throws RemoteException, XException {
		impl.log(level, message, t);
	}

	public synchronized HashMap getArgumentKeys() throws RemoteException, XException {
		if (argumentKeys == null) {
			argumentKeys = impl.getArgumentKeys();
		}
		return argumentKeys;
	}

	/**
	 * Drops the argument keys kept by this proxy.
	 */
	public synchronized void uncache() {
		argumentKeys = null;
	}
}
