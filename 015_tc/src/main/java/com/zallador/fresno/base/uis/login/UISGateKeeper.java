package com.zallador.fresno.base.uis.login;

import com.zallador.fresno.base.util.SMessage;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The door to the user interface server: a user logs in here and gets a session.
 */
public interface UISGateKeeper extends Remote {
    /**
     * Logs <code>userName</code> in.
     * @throws UISPermissionException when the name or password is wrong
     */
    UISUserSession login(String userName, SMessage password, UISVersion clientVersion,
                         UISRemoteClientContext clientContext) throws RemoteException, UISPermissionException;

    void logout(UISUserSession session) throws RemoteException, UISPermissionException;
}
