package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.io.FilePermission;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;

/**
 * Class loader of the Java actions of an application in "Secure" application security mode: the
 * classes it loads get no permission but to read, write and delete files below the home folder
 * of their tenant, and to read their own class path.
 */
public class IBPMRestrictedClassLoader extends URLClassLoader
{
    private String tenantHome;

    private IBPMRestrictedClassLoader(URL[] urls, ClassLoader parent, String tenantHome)
    {
        super(urls, parent);
        this.tenantHome = tenantHome;
    }

    /**
     * @param isShared true for the tenant home below the shared root, false for the one below the
     *                 server root
     */
    public static URLClassLoader getRestrictedClassLoader(URL[] urls, ClassLoader parent, long tenantId,
            boolean isShared) throws ServerOperationFailed
    {
        String home = TenantCommon.getTenantHome(TenantCommon.getTenantNameForTenantId(tenantId), isShared).toString();
        return parent == null ? new IBPMRestrictedClassLoader(urls, getSystemClassLoader(), home)
                : new IBPMRestrictedClassLoader(urls, parent, home);
    }

    protected PermissionCollection getPermissions(CodeSource codesource)
    {
        PermissionCollection perms = super.getPermissions(codesource);
        Permissions restricted = new Permissions();
        // keep only what the URLClassLoader grants to read the code's own location
        java.util.Enumeration e = perms.elements();
        while (e.hasMoreElements()) {
            java.security.Permission p = (java.security.Permission) e.nextElement();
            if ("read".equals(p.getActions())) {
                restricted.add(p);
            }
        }
        restricted.add(new FilePermission(tenantHome + "-", "read,write,delete"));
        return restricted;
    }
}
