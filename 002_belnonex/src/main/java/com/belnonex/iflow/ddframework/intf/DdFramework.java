package com.belnonex.iflow.ddframework.intf;

import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.rmi.RemoteException;

/**
 * The directory and document framework of a tenant: authenticates users and hands out the
 * directory and DMS sessions of a client.
 */
public interface DdFramework
{
    public DirSession getDirSession(long clientId) throws RemoteException, DdfOperationFailed;

    public DmsSession getDmsSession(long clientId) throws RemoteException, DdfOperationFailed;

    /**
     * Checks the user's password; fails when the user is unknown or the password wrong.
     * @return the client id of the session
     */
    public long login(String userid, String password) throws RemoteException, DdfOperationFailed;

    public void logout(long clientId) throws RemoteException, DdfOperationFailed;

    public void resetUsersList(long clientId) throws RemoteException, DdfOperationFailed;

    public void setDebugLevel(int level, String name, String adapter) throws RemoteException;
}
