/*
 * Logs the current session out of the gatekeeper held in a TCLoginContext. Process reads the
 * gatekeeper and session recorded there and refuses with a localized TCException if either is
 * missing. Otherwise it calls logout, and execute routes the command through TCCommandManager and
 * returns nothing.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCLoginContext;
import com.zallador.fresno.base.uis.login.UISGateKeeper;
import com.zallador.fresno.base.uis.login.UISUserSession;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCLogoutCommand extends TCCommand {
    private TCLoginContext _context;
    
    protected TCLogoutCommand(TCLoginContext context) {
        _context = context;
    }

    protected Object process() throws TCException {
        ResourceManager rm = TCApp.getResourceManager();

        UISGateKeeper gateKeeper = _context.getGateKeeper();

        // These checks run outside the try, so their TCExceptions propagate directly instead of
        // being wrapped by the catch below.
        if (gateKeeper == null) {
            throw new TCException(
                    rm.getString("TCLogoutCommand.Gatekeeper.Exception"));
        }

        UISUserSession session = _context.getUserSession();

        if (session == null) {
            throw new TCException(
                    rm.getString("TCLogoutCommand.Session.Exception"));
        }
        
        try {
            gateKeeper.logout(session);
        }
        catch (RemoteException e) {
            // A remote failure during logout goes to the inherited handler; this method does not
            // clear the context in either case.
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
