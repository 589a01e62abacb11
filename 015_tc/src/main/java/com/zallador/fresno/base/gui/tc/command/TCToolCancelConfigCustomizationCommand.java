/*
 * Cancels the customization of a config identified by an element key on a UISProject. Process
 * calls cancelConfigCustomization and stores the returned coherence command set in a protected
 * field instead of returning it. Execute routes the command through TCCommandManager and returns
 * nothing.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCToolCancelConfigCustomizationCommand extends TCCommand {
    private UISProject _project;
    private ElementKey _key;

    /**
     * Null until process succeeds; a missing project or a remote failure leaves it null. Being
     * protected, it can be read by subclasses and same-package classes.
     */
    protected UISCoherenceCommandSet _commandSet;
    
    protected TCToolCancelConfigCustomizationCommand(UISProject project, ElementKey key) {
        _project = project;
        _key = key;
    }

    public String toString() {
        return super.toString() + "\nElement Key:\t" + _key;
    }

    protected Object process() throws TCException {
        try {
            // Checked before the remote call, so no cancellation is attempted without a project.
            if (_project == null) {
                ResourceManager rm = TCApp.getResourceManager();

				throw new TCException(
                    rm.getString("TC.Commands.Open.Project.Exception"));
            }


            // Cancel the customization of the config and keep
            // the resulting coherence command set
        	_commandSet = _project.cancelConfigCustomization(_key);

        }
        catch (RemoteException e) {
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
