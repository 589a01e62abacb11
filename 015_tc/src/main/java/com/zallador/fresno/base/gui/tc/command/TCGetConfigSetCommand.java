/*
 * Fetches every Config matching an element type set from a UISProject. Process validates the
 * values captured by the constructor, requiring both a project and a type set, then forwards the
 * read-only and global-search flags to the remote query. Execute routes the command through
 * TCCommandManager and casts the result to a Config array.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISElementTypeSet;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

/**
 * TCGetConfigSetCommand:
 *
 * This class gives  command access to the uis
 * method getDetailedData(UISElementTypeSet, boolean, boolean).
 *
 * This method returns a set of configs for an element type set.
 */
public class TCGetConfigSetCommand extends TCCommand {
    private UISProject _project;
    private UISElementTypeSet _elementTypeSet;
    private boolean _isReadOnly;
    /**
     * Forwarded as the third argument of getDetailedData; how it narrows or widens the search is
     * decided by the project, not here.
     */
    private boolean _isGlobalSearch;

    protected TCGetConfigSetCommand(UISProject project, UISElementTypeSet elementTypeSet, boolean isReadOnly, boolean isGlobalSearch) {
        _project = project;
        _elementTypeSet = elementTypeSet;
        _isReadOnly = isReadOnly;
        _isGlobalSearch = isGlobalSearch;
   }
    
    public String toString() {
        return super.toString() + "\nUISElementTypeSet:\t" + _elementTypeSet;
    }

    protected Object process() throws TCException {
        try {
            // Fetched up front because both null checks below need a localized message.
            ResourceManager rm = TCApp.getResourceManager();

			if (_project == null) {
				throw new TCException(rm.getString("TC.Commands.Open.Project.Exception"));
            }

			// A null type set gets its own message key, distinct from the missing-project one, so
			// the two failures can be told apart.
			if (_elementTypeSet == null) {
				throw new TCException(rm.getString("TCGetConfigSetCommand.UISElementTypeSet.Exception"));
            }

			// Return the set of elements associated with the project
			return  _project.getDetailedData(_elementTypeSet, _isReadOnly, _isGlobalSearch);
        }
        catch (RemoteException e) {
            // Returning null after the inherited remote handler means execute can hand back null
            // instead of an empty array.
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
