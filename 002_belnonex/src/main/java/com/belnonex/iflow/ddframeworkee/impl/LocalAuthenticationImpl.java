/*
 * Authenticates users against the tenant's user records, read through DbService, and hands out the
 * tenant's default directory and DMS sessions from the FrameworkAdapterHost. login reads the user,
 * compares the stored password with the given one and, on a match, returns a fresh client id from
 * ActiveUsers. logout keeps no state and only logs. AuthenticateHelper extends this class and
 * replaces only login and the logger.
 */
package com.belnonex.iflow.ddframeworkee.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.ddframework.intf.FrameworkAdapterHost;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;

import java.rmi.RemoteException;

/**
 * DdFramework of a tenant that keeps its users in the iBPM user store (and of the "_System"
 * tenant -1): users are checked against the Users table, the sessions are the tenant's defaults.
 */
public class LocalAuthenticationImpl implements DdFramework
{
    /**
     * Protected so a subclass can swap in a logger under its own name.
     */
    protected DebugLog dLog = new DebugLog("LocalAuthenticationImpl");
    protected FrameworkAdapterHost host;
    /**
     * Scopes the user lookup in login to this tenant.
     */
    protected long tenantId;

    public LocalAuthenticationImpl(FrameworkAdapterHost host, long tenantId)
    {
        this.host = host;
        this.tenantId = tenantId;
    }

    public DirSession getDirSession(long clientId) throws RemoteException, DdfOperationFailed
    {
        return host.getDefaultDirSession(clientId);
    }

    public DmsSession getDmsSession(long clientId) throws RemoteException, DdfOperationFailed
    {
        // No user or password is passed, so the host chooses the DMS credentials.
        return host.getDefaultDmsSession(clientId, null, null);
    }

    /**
     * The user must exist in the tenant's user store with the given password.
     */
    public long login(String userid, String password) throws RemoteException, DdfOperationFailed
    {
        dLog.prn(2, "login(" + userid + ")");
        DbService dbs = null;
        UserStruct user = null;
        try {
            dbs = LookupService.getDbService();
            user = dbs.getUser(userid, tenantId);
        } catch (Exception e) {
            DdfOperationFailed dof = new DdfOperationFailed(10110, e);
            dof.setParam(0, userid);
            throw dof;
        } finally {
            // Runs even when the lookup failed, in which case dbs is still null.
            LookupService.releaseConnectionLogErrors(dbs);
        }
        // A missing user, a user without a stored password and a wrong password all give the same
        // 10110; the comparison is exact and case-sensitive, and a null password never matches.
        if (user == null || user.password == null || !user.password.equals(password)) {
            DdfOperationFailed dof = new DdfOperationFailed(10110);
            dof.setParam(0, userid);
            dLog.prnEx(dof, "login(): ");
            throw dof;
        }
        try {
            // Each successful login gets its own client id, and nothing is recorded here.
            return ActiveUsers.getNewClientId();
        } catch (Exception e) {
            throw new DdfOperationFailed(10110, e);
        }
    }

    public void logout(long clientId) throws RemoteException, DdfOperationFailed
    {
        dLog.prn(2, "logout(" + clientId + ")");
    }

    /**
     * DdfOperationFailed from the directory session passes through unchanged; any other exception
     * is wrapped as 18826.
     */
    public void resetUsersList(long clientId) throws RemoteException, DdfOperationFailed
    {
        try {
            getDirSession(clientId).resetUsersList();
        } catch (DdfOperationFailed e) {
            throw e;
        } catch (Exception e) {
            throw new DdfOperationFailed(18826, e);
        }
    }

    public void setDebugLevel(int level, String name, String adapter) throws RemoteException
    {
        // The adapter argument is not used; only the log named by name gets the new level.
        new DebugLog(name).setOutputLevel(level);
    }
}
