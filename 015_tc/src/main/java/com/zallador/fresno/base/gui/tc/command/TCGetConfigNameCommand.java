/*
 * Resolves the name of one element key from a UISProject. The constructor stores the project and
 * key, process asks the project for the name, and execute routes the command through
 * TCCommandManager and casts the result to String.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCGetConfigNameCommand extends TCCommand {
    private UISProject _project;
    private ElementKey _key;

    protected TCGetConfigNameCommand(UISProject project, ElementKey key) {
        _project = project;
        _key = key;
    }
    
    public String toString() {
        return super.toString() + "\nElement Key:\t" + _key;
    }

    protected Object process() throws TCException {
        try {
            // Checked before any remote call, so a missing project surfaces as a TCException
            // carrying the localized open-project text.
            if (_project == null) {
                ResourceManager rm = TCApp.getResourceManager();

				throw new TCException(
                    rm.getString("TC.Commands.Open.Project.Exception"));
            }
			return _project.getElementName(_key);
        }
        catch (RemoteException e) {
            // After the inherited remote-error handling runs, null is returned, so callers of
            // execute must treat a null name as a possible outcome.
            super.handleRemoteException(e);
            return null;
        }
        catch (Exception e) {
            throw new TCException(e);
        }
    }

    public String execute() throws TCException {
        return (String) TCCommandManager.instance().execute(this);
    }
}
