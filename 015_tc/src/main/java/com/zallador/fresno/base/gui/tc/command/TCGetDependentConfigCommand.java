/*
 * Fetches the Config of an element in the context of a parent element. The constructor records the
 * project, the element key and the parent key, and process asks the project for the detailed data
 * of that pair. Execute routes the command through TCCommandManager and casts the result to
 * Config.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCGetDependentConfigCommand extends TCCommand {
    private UISProject _project;
    private ElementKey _key;
    private ElementKey _parentKey;

    protected TCGetDependentConfigCommand(UISProject project, ElementKey key, ElementKey parentKey) {
        _project = project;
        _key = key;
        _parentKey = parentKey;
    }
    
    /**
     * Both keys are appended, so a printed command shows which child and which parent were
     * requested.
     */
    public String toString() {
        return super.toString() + 
            "\nElement Key:\t" + _key +
            "\nParent Key:\t" + _parentKey;
    }

    protected Object process() throws TCException {
        try {
            // Without a project the command fails with the localized open-project message before
            // any remote call is made.
            if (_project == null) {
                ResourceManager rm = TCApp.getResourceManager();

				throw new TCException(
                    rm.getString("TC.Commands.Open.Project.Exception"));
            }
			return _project.getDetailedData(_key, _parentKey);
        }
        catch (RemoteException e) {
            // Remote errors go to the inherited handler and leave a null result.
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
