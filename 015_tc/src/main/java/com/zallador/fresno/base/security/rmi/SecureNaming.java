/*
 * Passes the URL straight to java.rmi.Naming.lookup and returns the remote stub; the private
 * constructor leaves only this static method.
 */
package com.zallador.fresno.base.security.rmi;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Looks remote objects up by <code>rmi://host:port/name</code> URL.
 */
public class SecureNaming {
    private SecureNaming() {
    }

    public static Remote lookup(String url) throws NotBoundException, MalformedURLException, RemoteException {
        return Naming.lookup(url);
    }
}
