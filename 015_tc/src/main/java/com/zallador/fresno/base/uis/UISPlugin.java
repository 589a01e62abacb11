package com.zallador.fresno.base.uis;

import com.zallador.fresno.base.uis.login.UISPermissionException;
import com.zallador.fresno.base.util.RemoteTracer;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The server side of a tool.
 */
public interface UISPlugin extends Remote {
    /** The server's tracer, to which the tool forwards its trace messages. */
    RemoteTracer getRemoteTrace() throws RemoteException, UISPermissionException;
}
