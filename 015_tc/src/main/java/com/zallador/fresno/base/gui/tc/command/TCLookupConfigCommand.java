/*
 * Runs a search for Configs described by a ConfigSearchDescriptor against a UISProject. The
 * constructor stores the project and the descriptor, and process passes the descriptor to the
 * project's getDetailedData. Execute routes the command through TCCommandManager and casts the
 * result to a Config array.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ConfigSearchDescriptor;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCLookupConfigCommand extends TCCommand {
    private UISProject _project;
    /**
     * Holds the search descriptor, which is forwarded unchanged to the project and shown by
     * toString.
     */
    private ConfigSearchDescriptor _context;

    protected TCLookupConfigCommand(UISProject project, ConfigSearchDescriptor context) {
        _project = project;
        _context = context;
    }
    
    public String toString() {
        return super.toString() + "\nSearch Descriptor:\t" + _context;
    }

    protected Object process() throws TCException {
        try {
            if (_project == null) {
                ResourceManager rm = TCApp.getResourceManager();

				throw new TCException(
                    rm.getString("TC.Commands.Open.Project.Exception"));
            }
			return _project.getDetailedData(_context);
        }
        catch (RemoteException e) {
            // After the inherited remote handler runs, the result is null rather than an empty
            // array.
            super.handleRemoteException(e);
            return null;
        }
        catch (Exception e) {
            throw new TCException(e);
        }
    }

    public Config[] execute() throws TCException {
        return (Config[]) TCCommandManager.instance().execute(this);
    }
}
