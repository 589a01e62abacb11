package com.belnonex.iflow.ddframework;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.AdapterClassFactory;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.ddframework.intf.AdapterHost;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.ddframework.intf.FrameworkAdapterHost;
import com.belnonex.iflow.ddframeworkee.impl.LocalAuthenticationImpl;
import com.belnonex.iflow.diradapter.MergingDirSessionImpl;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Caches one DdFramework and one merging directory session per tenant; every cache access is
 * synchronized on this class.
 */
public class DdFrameworkFactory
{
    private static DebugLog dLog = new DebugLog("DdFrameworkFactory");
    /**
     * Keys are Long tenant ids; entries stay until clearCache removes them.
     */
    private static HashMap tenantToDDf = new HashMap();
    private static HashMap tenantToMergingDirSession = new HashMap();

    public static synchronized DdFramework getAuthenticationService(long tenantId) throws ServerOperationFailed
    {
        DdFramework ddFrameworkIntf = null;
        DdFramework ddf = null;
        ClassLoader prevLoader = null;
        ClassLoader loader = null;

        try
        {
            if (tenantToDDf.containsKey(new Long(tenantId)))
            {
                return (DdFramework) tenantToDDf.get(new Long(tenantId));
            }
            FrameworkAdapterHost adapterHost = FrameworkAdapterHostImpl.getInstance(tenantId);
            // Tenant -1, or a tenant with an active iBPM user store, uses local authentication
            // with no adapter class loader and no wrapper.
            if (tenantId == -1 || TenantEnvironment.isIBPMUserStoreActive(tenantId))
            {
                ddFrameworkIntf = new LocalAuthenticationImpl(adapterHost, tenantId);
            }
            else
            {
                loader = AdapterClassFactory.getAdapterClassLoader(DdFrameworkFactory.class
                        .getClassLoader(), tenantId);
                // The context loader is switched so classes loaded while the implementation is
                // built resolve through the adapter loader; finally restores it.
                prevLoader = Thread.currentThread().getContextClassLoader();
                Thread.currentThread().setContextClassLoader(loader);
                // initialize=true runs the class's static initializers while the adapter loader is
                // the context loader.
                Class ddFrameworkImplClass = Class.forName(TenantEnvironment.getDDFrameWorkImplClass(tenantId),
                                                    true, loader);

                //Getting Constructor
                try
                {
                    // Prefer the constructor taking the adapter host and the tenant id,
                    // then fall back to older constructor forms.
                    Constructor constructor = ddFrameworkImplClass.getConstructor(new Class[]
                    { FrameworkAdapterHost.class, Long.class });
                    // getConstructor matches exact parameter types, so only a constructor declared
                    // with Long, not primitive long, is found here.
                    ddf = (DdFramework) constructor.newInstance(new Object[]
                    { adapterHost, new Long(tenantId) });
                }
                catch (NoSuchMethodException nsme1)
                {
                    // constructor taking only the adapter host
                    try
                    {
                    	dLog.prn(2, "Fallback to v10.1 based DdFramework implementation");
                        Constructor constructor = ddFrameworkImplClass.getConstructor(new Class[]
                        { FrameworkAdapterHost.class });
                        ddf = (DdFramework) constructor.newInstance(new Object[]
                        { adapterHost });
                    }
                    catch (NoSuchMethodException nsme2)
                    {
                        // no-argument constructor
                        dLog.prn(2, "Fallback to pre v10.1 based DdFramework implementation");
                        // Requires an accessible no-argument constructor; otherwise the exception
                        // reaches the outer catch and is reported as 10125.
                        ddf = (DdFramework) ddFrameworkImplClass.newInstance();
                    }
                }

                // The framework impl's class instance is loaded by the adapter classloader.
                // We have to wrap it by the DDFrameworkWrapper, which would take care of setting the classloader and
                // restoring it. The client of this interface does not know what custom classloader is required to load the classes 
                ddFrameworkIntf = new DdFrameworkWrapper(ddf,loader,new Long(tenantId));
            }
            // Reached only on success, so a failed creation is not cached and is retried on the
            // next call.
            tenantToDDf.put(new Long(tenantId), ddFrameworkIntf);

            return ddFrameworkIntf;
        }
        catch (Exception ex)
        {
            // Every failure, reflection errors included, is wrapped with code 10125.
            ServerOperationFailed sof = new ServerOperationFailed(10125, ex);
            dLog.prnEx(sof, "getAuthenticationService: ");
            throw sof;
        }
        finally 
        {
            // prevLoader is set only in the adapter branch, so the local path never changes the
            // context loader.
            if (prevLoader != null)
            {
            	Thread.currentThread().setContextClassLoader(prevLoader);
            }
        }
    }

    /**
     * Get merging directory service for use with admin. This instance should not be wrapped by DdFramework.
     * @param tenantId
     * @return the merging directory session of the tenant
     * @throws ServerOperationFailed
     */
    public static synchronized MergingDirSessionImpl getDirectoryService(long tenantId) throws ServerOperationFailed
    {
        MergingDirSessionImpl mergingdirSession = null;

        try
        {
            mergingdirSession = (MergingDirSessionImpl) tenantToMergingDirSession.get(new Long(tenantId));
            // On a miss a new session is built; the put below runs on every call and also
            // re-stores a cached session.
            if (mergingdirSession == null)
            {
                FrameworkAdapterHost frameworkAdapterHost = FrameworkAdapterHostImpl.getInstance(tenantId);
                // Client id -1 is used for the admin host.
                AdapterHost adapterHost = frameworkAdapterHost.createAdapterHost(-1, tenantId);
                mergingdirSession = new MergingDirSessionImpl(adapterHost);
            }
            tenantToMergingDirSession.put(new Long(tenantId), mergingdirSession);

            return mergingdirSession;
        }
        catch (Exception ex)
        {
            ServerOperationFailed sof =  new ServerOperationFailed(10123, ex);
            dLog.prnEx(sof, "getDirectoryService: ");
            throw sof;
        }
    }

    /**
     * Returns the DMS session of the tenant's authentication service.
     */
    public static DmsSession getDmsService(String userName, String pwd, long tenantId) throws ServerOperationFailed
    {
        try
        {
            // Thread-safe through the synchronized getAuthenticationService, although this method
            // is not synchronized itself.
            DdFramework ddf = getAuthenticationService(tenantId);
            // The session is requested for client id -1.
            return ddf.getDmsSession(-1);
        }
        catch (Exception ex)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10124, ex);
            dLog.prnEx(sof, "getDmsService: ");
            throw sof;
        }
    }

    /**
     * Clear cached instances of the given tenant.
     */
    public static synchronized void clearCache(long tenantId)
    {
        // The next request for this tenant builds fresh instances.
        tenantToDDf.remove(new Long(tenantId));
        tenantToMergingDirSession.remove(new Long(tenantId));
    }
    
    /**
     * Clear cached instances of all tenants.
     */
    public static synchronized void clearCache()
    {
        tenantToDDf.clear();
        tenantToMergingDirSession.clear();
    }
}
