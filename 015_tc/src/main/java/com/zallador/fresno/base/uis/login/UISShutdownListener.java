package com.zallador.fresno.base.uis.login;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Called by the server on a logged-in client when the server shuts down.
 */
public interface UISShutdownListener extends Remote {
    void shutdown() throws RemoteException;
}
