package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the class loaders that load the adapter classes (directory, DMS, DdFramework, e-mail
 * customizer) of a tenant from the tenant's classes, libraries, resources and dmsroot folders.
 */
public class AdapterClassFactory
{
    private static DebugLog dLog = new DebugLog("AdapterClassFactory");

    /** tenantId -> adapter class loader */
    private static Map tenantToLoader = new HashMap();

    /**
     * Returns the adapter class loader of the tenant, made once and cached. Tenant -1 (the system)
     * and a tenant without such folders load through the parent.
     */
    public static synchronized ClassLoader getAdapterClassLoader(ClassLoader parent, long tenantId)
            throws ServerOperationFailed
    {
        ClassLoader loader = (ClassLoader) tenantToLoader.get(new Long(tenantId));
        if (loader != null) {
            return loader;
        }
        List urls = new ArrayList();
        if (tenantId != -1) {
            try {
                urls.addAll(TenantCommon.getTenantClasspath(tenantId));
                urls.addAll(TenantCommon.getTenantAdditionalClasspath(tenantId));
            } catch (ServerOperationFailed sof) {
                throw sof;
            } catch (Exception e) {
                ServerOperationFailed sof = new ServerOperationFailed(e);
                dLog.prnEx(sof, "getAdapterClassLoader(): ");
                throw sof;
            }
        }
        URL[] urlList = buildClassPathUrls(BaseSystemEnvironment.vServerRoot, urls);
        loader = urlList.length > 0 ? new URLClassLoader(urlList, parent) : parent;
        tenantToLoader.put(new Long(tenantId), loader);
        return loader;
    }

    /**
     * Turns the class path entries into URLs; an entry given as a path name is taken relative to
     * the server root.
     */
    public static URL[] buildClassPathUrls(String iflowServerRoot, List urls) throws ServerOperationFailed
    {
        URL[] urlList = new URL[urls.size()];
        try {
            for (int i = 0; i < urlList.length; i++) {
                Object entry = urls.get(i);
                urlList[i] = (entry instanceof URL) ? (URL) entry
                        : new File(iflowServerRoot, entry.toString()).toURI().toURL();
            }
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(e);
            dLog.prnEx(sof, "buildClassPathUrls(): ");
            throw sof;
        }
        return urlList;
    }

    /**
     * Forgets the class loader of the tenant.
     */
    public static synchronized void clearCache(long tenantId)
    {
        tenantToLoader.remove(new Long(tenantId));
    }
}
