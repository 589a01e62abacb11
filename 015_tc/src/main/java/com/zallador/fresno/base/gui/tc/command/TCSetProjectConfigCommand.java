/*
 * Saves a ProjectConfig to the application's current project and then updates the global tool
 * state. Process takes the project from TCApp and fails with the localized open-project message
 * when there is none. It then writes the config and updates the state only when TCApp provides
 * one; execute routes the command through TCCommandManager and returns nothing.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCState;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCSetProjectConfigCommand extends TCCommand {
    private ProjectConfig _config;

    protected TCSetProjectConfigCommand(ProjectConfig config) {
        _config = config;
    }

    public String toString() {
        // Reads the key from the stored config, so toString needs a non-null config.
        return super.toString() +
            "\nElement Key:\t" + _config.getKey();
    }

    protected Object process() throws TCException {
        try {
            UISProject project = TCApp.getProject();
			if (project == null) {
                ResourceManager rm = TCApp.getResourceManager();

				throw new TCException(
                    rm.getString("TC.Commands.Open.Project.Exception"));
            }
            
			project.setProjectInfo(_config);

            // Update the global tool state
            TCState state = TCApp.getToolState();

            // A null tool state is tolerated here, so the save counts even when no state object
            // exists.
            if (state != null) {
                state.updateGlobalState(1, true);
            }
        }
        catch (RemoteException e) {
            // If setProjectInfo fails remotely, the state update is skipped.
            super.handleRemoteException(e);
        }
        catch (Exception e) {
            throw new TCException(e);
        }

        return null;
    }
    
    public void execute() throws TCException {
        TCCommandManager.instance().execute(this);

    }

}
