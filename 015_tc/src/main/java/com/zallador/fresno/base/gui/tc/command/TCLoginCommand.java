/*
 * Logs a user in to a remote gatekeeper and records the results in a TCLoginContext. Process looks
 * the gatekeeper up by URL through SecureNaming and stores it in the context. It then wraps the
 * password in an SMessage, builds a client context with a shutdown listener and logs in. The
 * client context and session are stored only after login returns, and execute routes the command
 * through TCCommandManager and returns nothing.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCLoginContext;
import com.zallador.fresno.base.gui.tc.login.TCShutdownListenerImpl;
import com.zallador.fresno.base.security.rmi.SecureNaming;
import com.zallador.fresno.base.uis.login.UISGateKeeper;
import com.zallador.fresno.base.uis.login.UISRemoteClientContext;
import com.zallador.fresno.base.uis.login.UISRemoteClientContextImpl;
import com.zallador.fresno.base.uis.login.UISUserSession;
import com.zallador.fresno.base.uis.login.UISVersion;
import com.zallador.fresno.base.util.SMessage;

import java.rmi.RemoteException;

public class TCLoginCommand extends TCCommand {
    private TCLoginContext _context;
    private String _gateKeeperURL;
    private String _userName;
    private String _password;

    protected TCLoginCommand(TCLoginContext context, String gateKeeperURL, String userName, 
        String password) {
        _context = context;
        _gateKeeperURL = gateKeeperURL;
        _userName = userName;
        _password = password;
    }

    /**
     * The password is replaced by a fixed mask so it does not appear when the command is printed.
     */
    public String toString() {
        return super.toString() +
            "\nGatekeeper:\t" + _gateKeeperURL +
            "\nUsername:\t" + _userName +
            "\nPassword:\t" + "******";
    }

    protected Object process() throws TCException {
        UISGateKeeper gateKeeper = null;       
        UISUserSession session = null;
        
        try {
            // Look up the gatekeeper through secure naming
            gateKeeper = (UISGateKeeper) SecureNaming.lookup(_gateKeeperURL);

            // Stored before login, so if login fails the context already holds this gatekeeper but
            // no new session or client context.
            _context.setGateKeeper(gateKeeper);
            SMessage spasswd = new SMessage(_password);
            
            // Created before login because it is passed to the gatekeeper with the credentials; it
            // is saved in the context only once login has returned.
            UISRemoteClientContext clientContext = new UISRemoteClientContextImpl(new TCShutdownListenerImpl());
            session = gateKeeper.login(_userName, spasswd, new UISVersion(0),clientContext);
            _context.setUISRemoteClientContext(clientContext);
            _context.setUserSession(session);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            // Remote failures are printed and handed to the inherited handler, then the method
            // falls through to return null like the success path.
            super.handleRemoteException(e);
        }
        catch (Exception e) {        	
            e.printStackTrace();
            throw new TCException(e);
        }

        return null;
    }

    public void execute() throws TCException {
        TCCommandManager.instance().execute(this);
    }
}
