package com.belnonex.iflow.server.intf;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The administration object a running server binds in the RMI registry as "&lt;ServerHost&gt;Flow".
 */
public interface Server extends Remote
{
    /**
     * Changes the level of debug logging of a module and of the adapters.
     */
    public void setDebugLevel(int level, String moduleName, String adapterName) throws RemoteException;
}
