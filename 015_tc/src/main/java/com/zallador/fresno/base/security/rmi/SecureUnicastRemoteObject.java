package com.zallador.fresno.base.security.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A remote object exported on an anonymous port when it is created.
 */
public class SecureUnicastRemoteObject extends UnicastRemoteObject {
    protected SecureUnicastRemoteObject() throws RemoteException {
        super(0);
    }
}
