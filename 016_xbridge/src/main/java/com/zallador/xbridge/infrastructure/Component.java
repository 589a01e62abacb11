/*
 * Declares the remote contract of a component: a keyed property map that can be queried, replaced,
 * pruned and counted, plus leveled logging and an argument-key lookup, with every method able to
 * throw RemoteException or XException.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

public interface Component {
	public boolean containsKey(String key) throws RemoteException, XException;

	public Object getProperty(String key) throws RemoteException, XException;

	public Map getProperties() throws RemoteException, XException;

	public void setProperties(Map properties) throws RemoteException, XException;

	public Object removeProperty(String key) throws RemoteException, XException;

	public int sizeProperties() throws RemoteException, XException;

	public void log(Level level, Object message) throws RemoteException, XException;

	/**
	 * Same as the two-argument log, but also passes along the given Throwable.
	 */
	public void log(Level level, Object message, Throwable t) throws RemoteException, XException;

	public HashMap getArgumentKeys() throws RemoteException, XException;
}
