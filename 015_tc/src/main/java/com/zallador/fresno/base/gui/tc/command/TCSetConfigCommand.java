/*
 * Writes a Config back to a UISProject and applies the consequences in the client. Process sends
 * the config with its commit and release-lock flags and receives a coherence command set. It marks
 * the presentation model according to whether the target is TCApp's current project, then runs the
 * set against the app model's dispatcher. Last, it updates the global tool state for non-commit
 * saves to the current project, and execute routes the command through TCCommandManager and
 * returns nothing.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCState;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCSetConfigCommand extends TCCommand {
    private UISProject _project;
    private Config _config;
    private boolean _commit;
    private boolean _releaseLock;

    /**
     * The two-argument form neither commits nor releases the lock.
     */
    protected TCSetConfigCommand(UISProject project, Config config) {
        this(project, config, false, false);
    }

    protected TCSetConfigCommand(UISProject project, Config config, boolean commit,
    																boolean releaseLock) {
        _project = project;
        _config = config;
        _commit = commit;
        _releaseLock = releaseLock;
    }

    public String toString() {

		// The key is checked for null so toString still works for a config without a key; the
		// config itself must be non-null.
		String key;
		if (_config.getKey() != null)
        	key = _config.getKey().toString();
		else
			key = "null";

        return super.toString() +
            "\nElement Key:\t" + key;
    }

    protected Object process() throws TCException {
        try {
            if (_project == null) {
                ResourceManager rm = TCApp.getResourceManager();

				throw new TCException(
                    rm.getString("TC.Commands.Open.Project.Exception"));
            }
            UISCoherenceCommandSet commandSet = _project.setDetailedData(_config, _commit, _releaseLock);
            TCApp.getApp();

            // Execute the command set against the application
            // to make appropriate updates based on current
            // adapter(s).

            if (commandSet != null) {

                // The flag is set before the commands run and is decided by reference comparison,
                // so only the very project instance held by TCApp counts as the main app.
                if (_project == TCApp.getProject()) {
                    TCApp.getAppModel().getPresentationModel().setIsMainApp(true);
                }
                else {
                    TCApp.getAppModel().getPresentationModel().setIsMainApp(false);
                }
                TCApp.getApp();
                commandSet.executeCommands(TCApp.getAppModel().getDispatcher());
            }

        	// Update the global tool state. This is done only if it is not
        	// a commit operation.

        	if (!_commit && _project == TCApp.getProject()) {
        		System.out.println("**** CHANGE HERE STATES ****");
                // Reached only for non-commit saves to the current project; a commit, or a save to
                // any other project, leaves the global state untouched.
                TCState state = TCApp.getToolState();
                state.updateGlobalState(1, true);
        	}
        }
        catch (RemoteException e) {
            // Remote failures go to the inherited handler, skipping the command set and the state
            // update.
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
