package com.zallador.fresno.base.uis.login;

import com.zallador.fresno.base.uis.UISProject;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A logged-in user's session: the projects the user may open.
 */
public interface UISUserSession extends Remote {
    String getUserName() throws RemoteException;

    String[] getProjectNames() throws RemoteException;

    /**
     * @throws UISPermissionException when the project does not exist or the user may not open it
     */
    UISProject openProject(String name) throws RemoteException, UISPermissionException;
}
