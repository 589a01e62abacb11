/*
 * Reads the ProjectConfig of the application's current project. Process looks the project up
 * through TCApp when it runs instead of holding one, and execute routes the command through
 * TCCommandManager and casts the result.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCGetProjectConfigCommand extends TCCommand {

    protected TCGetProjectConfigCommand() {
        super();
    }

    protected Object process() throws TCException {
        try {
			// Looked up at processing time, so the command carries no state and needs only the
			// no-argument constructor.
			UISProject project = TCApp.getProject();
			if (project == null) {
                ResourceManager rm = TCApp.getResourceManager();

				throw new TCException(
                    rm.getString("TC.Commands.Open.Project.Exception"));
            }
			return project.getProjectInfo();
        }
        catch (RemoteException e) {
            // Null is the result after a remote failure, so execute may return null.
            super.handleRemoteException(e);
            return null;
        }
        catch (Exception e) {
            throw new TCException(e);
        }
    }

    public ProjectConfig execute() throws TCException {
        return (ProjectConfig) TCCommandManager.instance().execute(this);
    }
}
