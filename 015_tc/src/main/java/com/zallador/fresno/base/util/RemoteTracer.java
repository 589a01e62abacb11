package com.zallador.fresno.base.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Tracer kept by the server, to which a client forwards its trace messages.
 */
public interface RemoteTracer extends Remote {
    void trace(String resourceBundle, int errorLevel, String key) throws RemoteException;

    void trace(String resourceBundle, int errorLevel, String key, Object[] params) throws RemoteException;

    void traceString(int errorLevel, String entry) throws RemoteException;
}
