/*
 * Fetches the detailed Config for one element key from a UISProject as a command. The constructor
 * captures the project, the key and the read-only flag, and process performs the remote lookup.
 * Execute routes the command through the shared TCCommandManager and casts its result to Config.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCGetConfigCommand extends TCCommand {
    private UISProject _project;
    private ElementKey _key;
    /**
     * Passed unchanged as the second argument of getDetailedData; nothing else in the class reads
     * it.
     */
    private boolean _isReadOnly;

    protected TCGetConfigCommand(UISProject project, ElementKey key, boolean isReadOnly) {
        _project = project;
        _key = key;
        _isReadOnly = isReadOnly;
    }
    
    public String toString() {
        return super.toString() + "\nElement Key:\t" + _key;
    }

    protected Object process() throws TCException {
        try {
            // A null project is reported with the localized open-project message instead of a
            // NullPointerException from the remote call.
            if (_project == null) {
                ResourceManager rm = TCApp.getResourceManager();

				throw new TCException(
                    rm.getString("TC.Commands.Open.Project.Exception"));
            }
			return _project.getDetailedData(_key, _isReadOnly);
        }
        catch (RemoteException e) {
            // Remote failures are delegated to the inherited handler and the command then yields
            // null, so execute can return null after a network error.
            super.handleRemoteException(e);
            return null;
        }
        catch (Exception e) {
            throw new TCException(e);
        }
    }

    public Config execute() throws TCException {
        return (Config) TCCommandManager.instance().execute(this);
    }
}
