package com.zallador.fresno.base.uis;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.uis.login.UISPermissionException;

import java.rmi.RemoteException;

/**
 * A project that holds several projects and workflows.
 */
public interface UISMultiProject extends UISProject {
    /** Key of the workflow being worked on, or null. */
    ElementKey getCurrentWorkflowKey() throws RemoteException, UISPermissionException;

    /** Creates a new project and returns its settings. */
    ProjectConfig createProject() throws RemoteException, UISPermissionException;
}
