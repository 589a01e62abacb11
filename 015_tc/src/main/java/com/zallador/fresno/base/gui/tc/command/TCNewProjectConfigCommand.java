/*
 * Creates a new project through the application's current UISMultiProject and returns its
 * ProjectConfig. The constructor captures the resource manager once. Process checks for a current
 * project, asks it to create a project and treats a null result as failure, while execute routes
 * the command through TCCommandManager and casts the result.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISMultiProject;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;
import java.text.MessageFormat;

public class TCNewProjectConfigCommand extends TCCommand {

	/**
	 * Resolved in the constructor and reused by both failure messages in process.
	 */
	ResourceManager _rm;

    protected TCNewProjectConfigCommand() {
        super();
        TCApp.getApp();
        _rm = TCApp.getResourceManager();
    }

    protected Object process() throws TCException {
        try {
			UISMultiProject project = (UISMultiProject)TCApp.getProject();
			if (project == null) {
				throw new TCException(
					MessageFormat.format(
					_rm.getString("TCCommand.FailureOpeningProject.Error"), new Object[0]));

			}

			ProjectConfig config = project.createProject();
			// A null from createProject is reported with the same message as a missing project, so
			// the two cases read alike to the user.
			if (config == null) {
				throw new TCException(
					MessageFormat.format(
					_rm.getString("TCCommand.FailureOpeningProject.Error"), new Object[0]));

			}
			return (Object)config;
		}
		catch (RemoteException e) {
            // Remote errors go to the inherited handler and yield null; any other exception is
            // printed and wrapped.
            super.handleRemoteException(e);
            return null;
        }
        catch (Exception e) {
		e.printStackTrace();
            throw new TCException(e);
        }
    }

    public ProjectConfig execute() throws TCException {
        return (ProjectConfig) TCCommandManager.instance().execute(this);
    }


}
