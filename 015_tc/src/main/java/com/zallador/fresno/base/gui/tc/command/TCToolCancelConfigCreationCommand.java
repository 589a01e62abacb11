/*
 * Cancels the creation of a config identified by an element key on a UISProject. Process calls
 * cancelConfigCreation and keeps the returned coherence command set in a protected field instead
 * of returning it. Execute routes the command through TCCommandManager and returns nothing, so the
 * set is reachable only through that field.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

/**
 * TCToolCancelConfigCreationCommand: This class gives client access to the
 * UIS method cancelConfigCreation(ElementKey key).
 */

public class TCToolCancelConfigCreationCommand extends TCCommand {
    private UISProject _project;

    private ElementKey _key;

    /**
     * Filled by process; it stays null if the project is missing or the remote call fails. Being
     * protected, it can be read by subclasses and by classes in this package after the command
     * runs.
     */
    protected UISCoherenceCommandSet _commandSet;

    protected TCToolCancelConfigCreationCommand(UISProject project, ElementKey key) {
        _project = project;
        _key = key;
    }

    public String toString() {
        return super.toString() + "\nElement Key:\t" + _key;
    }

    protected Object process() throws TCException {
        try {
            if (_project == null) {
                ResourceManager rm = TCApp.getResourceManager();

                throw new TCException(rm.getString("TC.Commands.Open.Project.Exception"));
            }
            // Cancel the creation of the config and keep
            // the resulting coherence command set
            _commandSet = _project.cancelConfigCreation(_key);

        } catch (RemoteException e) {
            // The inherited handler deals with the remote error and the method returns null,
            // leaving the command set unset.
            super.handleRemoteException(e);
        } catch (Exception e) {
            throw new TCException(e);
        }

        return null;
    }

    public void execute() throws TCException {
        TCCommandManager.instance().execute(this);
    }
}
