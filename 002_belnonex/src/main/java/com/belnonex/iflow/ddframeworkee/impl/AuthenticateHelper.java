/*
 * Authenticates a tenant's users against its LDAP directory and reuses the session handling of
 * LocalAuthenticationImpl. login builds a JNDI environment from the tenant's settings and the
 * principal made by getPrincipal, binds, closes the context at once and hands out a new client id.
 * Every failure, including an empty password, raises DdfOperationFailed 10110 with the user id as
 * parameter.
 */
package com.belnonex.iflow.ddframeworkee.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.ddframework.intf.FrameworkAdapterHost;
import com.belnonex.iflow.diradapter.jndiimpl.DomainName;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

/**
 * The default DdFramework (DDFrameWorkImplClass) of a tenant whose users live in its directory
 * server: a user is authenticated by binding to the directory with the user's name and password.
 */
public class AuthenticateHelper extends LocalAuthenticationImpl
{
    /**
     * tenantId is unboxed here, so a null Long throws before the superclass stores anything.
     */
    public AuthenticateHelper(FrameworkAdapterHost host, Long tenantId)
    {
        super(host, tenantId.longValue());
        // Replaces the logger set by the superclass so log lines name this class.
        dLog = new DebugLog("AuthenticateHelper");
    }

    public long login(String userid, String password) throws RemoteException, DdfOperationFailed
    {
        dLog.prn(2, "login(" + userid + ")");
        // an empty password would be an anonymous bind, which proves nothing
        if (password == null || password.length() == 0) {
            // Same code and parameter as a failed bind, so callers get one error for every kind of
            // rejected login.
            DdfOperationFailed dof = new DdfOperationFailed(10110);
            dof.setParam(0, userid);
            throw dof;
        }
        Hashtable env = new Hashtable();
        // The LDAP provider of the JDK's JNDI.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, TenantEnvironment.getLDAPServer(tenantId));
        env.put(Context.SECURITY_AUTHENTICATION, TenantEnvironment.getLDAPSecurityAuthentication(tenantId));
        env.put(Context.SECURITY_PRINCIPAL, getPrincipal(userid));
        env.put(Context.SECURITY_CREDENTIALS, password);
        // The protocol is set only when the tenant configures one; otherwise the provider's
        // default connection is used.
        if (TenantEnvironment.getLDAPSecurityProtocol(tenantId) != null) {
            env.put(Context.SECURITY_PROTOCOL, TenantEnvironment.getLDAPSecurityProtocol(tenantId));
        }
        try {
            // Creating the context performs the bind that checks the password; nothing is read, so
            // it is closed right away.
            new InitialDirContext(env).close();
            return ActiveUsers.getNewClientId();
        } catch (Exception e) {
            DdfOperationFailed dof = new DdfOperationFailed(10110, e);
            dof.setParam(0, userid);
            dLog.prnEx(dof, "login(): ");
            throw dof;
        }
    }

    /**
     * The user's name in the directory, formed like the directory session forms the access user's.
     */
    private String getPrincipal(String userid)
    {
        String suffix = TenantEnvironment.getLDAPDBSuffix(tenantId);
        // For Active Directory the principal is the user@domain form, with the domain derived from
        // the suffix.
        if (TenantEnvironment.getDirService(tenantId) == BaseSystemEnvironment.DIRECTORY_AD) {
            return userid + "@" + new DomainName().getDomainString(suffix);
        }
        String people = TenantEnvironment.getLDAPPeople(tenantId);
        // Only the first RDN is kept: "ou=people,ou=staff" becomes "ou=people".
        if (people != null && people.indexOf(',') != -1) {
            people = people.substring(0, people.indexOf(','));
        }
        // With uid attribute "uid", user "u1", people "ou=people" and suffix "dc=x" this gives
        // "uid=u1,ou=people,dc=x"; with people null it gives "uid=u1,dc=x".
        return TenantEnvironment.getLDAPuid(tenantId) + "=" + userid + "," + (people == null ? "" : people.trim() + ",") + suffix;
    }
}
