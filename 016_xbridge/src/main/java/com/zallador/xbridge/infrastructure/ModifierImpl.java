package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * Superclass for modifiers.
 * 
 */
public abstract class ModifierImpl extends ComponentImpl implements ModifierRemote {

	private ModifierProxy modifierProxy = null;

	/**
	 * Constructor
	 * @param settings as properties
	 */
	public ModifierImpl(Hashtable settings) throws RemoteException {
		super(settings);
	}
	
	/**
	 * Modify a message
	 * 
	 * @param message
	 * @return the modified message (possibly the same as the incoming one)
	 */
	public abstract Message modify(Message message) throws RemoteException, XException;

	public synchronized ComponentProxy getProxy() throws RemoteException {
		if (modifierProxy == null) {
			return (modifierProxy = new ModifierProxy(this));			
		} else {
			return modifierProxy;
		}
		
	}
}
