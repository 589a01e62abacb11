/*
 * Client-side Modifier that forwards modify to the impl reference held by ComponentProxy, cast to
 * ModifierRemote; the remaining Component operations are inherited from the superclass.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

/**
 * Der Proxy zu einem {@link Modifier}.
 * 
 * @see com.zallador.xbridge.infrastructure.Modifier
 */
public class ModifierProxy
	extends
		ComponentProxy
	implements
		Modifier
{
	public ModifierProxy(ModifierRemote remote)
		throws
			java.rmi.RemoteException
	{
		super(remote);
	}

	public Message modify(Message message)
		throws
			java.rmi.RemoteException,
			XException
	{
		return ((ModifierRemote)impl).modify(message);
	}
}
