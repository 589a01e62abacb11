package com.zallador.fresno.base.uis;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ConfigSearchDescriptor;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.uis.login.UISPermissionException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A project on the user interface server: its elements, read and written by key. Calls that
 * change elements return the coherence commands the client applies to its views.
 */
public interface UISProject extends Remote {
    ProjectConfig getProjectInfo() throws RemoteException, UISPermissionException;

    void setProjectInfo(ProjectConfig config) throws RemoteException, UISPermissionException;

    String getElementName(ElementKey key) throws RemoteException, UISPermissionException;

    Config getDetailedData(ElementKey key) throws RemoteException, UISPermissionException;

    /** The element for viewing (<code>readOnly</code>) or for changing it. */
    Config getDetailedData(ElementKey key, boolean readOnly) throws RemoteException, UISPermissionException;

    /** The element <code>key</code> that depends on the element <code>parentKey</code>. */
    Config getDetailedData(ElementKey key, ElementKey parentKey) throws RemoteException, UISPermissionException;

    Config[] getDetailedData(ConfigSearchDescriptor descriptor) throws RemoteException, UISPermissionException;

    /** All elements of the types in <code>types</code>. */
    Config[] getDetailedData(UISElementTypeSet types, boolean readOnly, boolean globalSearch)
        throws RemoteException, UISPermissionException;

    UISCoherenceCommandSet setDetailedData(Config config) throws RemoteException, UISPermissionException;

    UISCoherenceCommandSet setDetailedData(Config config, boolean commit, boolean releaseLock)
        throws RemoteException, UISPermissionException;

    UISCoherenceCommandSet deleteElement(ElementKey key) throws RemoteException, UISPermissionException;

    /** Drops an element that was created but never saved. */
    UISCoherenceCommandSet cancelConfigCreation(ElementKey key) throws RemoteException, UISPermissionException;

    /** Drops the unsaved changes of an element. */
    UISCoherenceCommandSet cancelConfigCustomization(ElementKey key) throws RemoteException, UISPermissionException;

    UISCoherenceCommandSet cancelConfigCustomization(ElementKey key, boolean forceful)
        throws RemoteException, UISPermissionException;
}
