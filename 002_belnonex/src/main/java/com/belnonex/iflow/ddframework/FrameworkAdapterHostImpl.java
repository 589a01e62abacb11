/*
 * Keeps one host per tenant id and, inside each, one AdapterHostImpl per client id. It builds the
 * default directory and DMS sessions for a client from those cached hosts. Tenant -1 gets a local
 * directory session. Other tenants need a JNDI, AD or SSX directory service or an active user
 * store; their directory class is loaded reflectively through the tenant's adapter class loader,
 * with the context loader swapped in only for that step. Failures reach callers as
 * DdfOperationFailed.
 */
package com.belnonex.iflow.ddframework;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.commonee.AdapterClassFactory;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.ddframework.intf.AdapterHost;
import com.belnonex.iflow.ddframework.intf.FrameworkAdapterHost;
import com.belnonex.iflow.diradapter.LocalDirSessionImpl;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.impl.DmsSessionImpl;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class FrameworkAdapterHostImpl implements FrameworkAdapterHost
{
    private static DebugLog dLog = new DebugLog("FrameworkAdapterHostImpl");
    /**
     * Holds the most recently created instance; lookups go through the per-tenant map, not this
     * field.
     */
    private static FrameworkAdapterHost instance = null;
    private static HashMap teanantToFrAdapterHost = new HashMap();
    private Map clientIdToAdapterHost = new  HashMap();
    private long tenantId;
    
    public static synchronized FrameworkAdapterHost getInstance(long tenantId)
    {
        // Long keys compare by value, so a new Long for the same id finds the cached host.
        if (teanantToFrAdapterHost.containsKey(new Long(tenantId)))
        {
            return (FrameworkAdapterHost)teanantToFrAdapterHost.get(new Long(tenantId));
        }
        // The tenant id is set before the instance is put in the map, so no caller sees a host
        // without its tenant.
        instance = new FrameworkAdapterHostImpl();
        ((FrameworkAdapterHostImpl)instance).setTenantId(tenantId);
        teanantToFrAdapterHost.put(new Long(tenantId),instance);
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private FrameworkAdapterHostImpl()
    {
    }
    
    /**
     * The tenantId argument is used only when a host is first created. For example,
     * createAdapterHost(5, 2) followed by createAdapterHost(5, 3) returns the same host, still
     * tied to tenant 2.
     */
    public AdapterHost createAdapterHost(long clientId, long tenantId)
    {
        // The key is the client id, so each client on this instance gets its own host.
        Long id = new Long(clientId);
        AdapterHostImpl hostImpl;
        // Adapter hosts are cached per client; the map is synchronized for concurrent callers.
        synchronized (clientIdToAdapterHost)
        {
            if(clientIdToAdapterHost.containsKey(id)){
               hostImpl = (AdapterHostImpl)clientIdToAdapterHost.get(id);
            }
            else{
            hostImpl = new AdapterHostImpl(clientId,tenantId);
            clientIdToAdapterHost.put(id,hostImpl);
            }
        }
        return hostImpl; 
    }
    /**
     * Get reference to default directory session of the tenant.
     * @return DirSession
     */
    public DirSession getDefaultDirSession(long clientId) throws DdfOperationFailed
    {
        DirSession dir;
        ClassLoader prevLoader=null;
        try{
        if(tenantId==-1)
        {
           // The local session is returned from inside the try; prevLoader is still null, so
           // finally changes nothing.
           return new LocalDirSessionImpl(createAdapterHost(clientId,tenantId));
        }
        else
        {
            int dirService = TenantEnvironment.getDirService(tenantId);
            if (dirService == BaseSystemEnvironment.DIRECTORY_JNDI ||
            	dirService == BaseSystemEnvironment.DIRECTORY_AD ||
            	dirService == BaseSystemEnvironment.DIRECTORY_SSX ||
            	TenantEnvironment.isIBPMUserStoreActive(tenantId))
            {
            	ClassLoader loader = null;
            	// The adapter loader is built with this class's loader as its parent.
            	loader = AdapterClassFactory.getAdapterClassLoader(
                    		getClass().getClassLoader(), tenantId);
                prevLoader = Thread.currentThread().getContextClassLoader();
                // The swap makes the implementation's static initialisers and constructor see the
                // adapter loader; finally puts the previous loader back.
                Thread.currentThread().setContextClassLoader(loader);
                Class dirImplClass = Class.forName(TenantEnvironment.getDirImplClass(tenantId),true, loader);
            	try
            	{
            		// The constructor taking an AdapterHost is preferred. The no-argument fallback
            		// gets no host.
            		Constructor constructor = dirImplClass.getConstructor(new Class[] 
				   				{AdapterHost.class });
						dir = (DirSession) constructor.newInstance(
											new Object[] { createAdapterHost(clientId,tenantId)});
            	} catch(NoSuchMethodException e)
            	{
            		dir = (DirSession)dirImplClass.newInstance();
            	}
            }
            else
            	throw new DirOperationFailed(10123,"Incorrect or missing Directoryservice parameters");
        }
        
        }catch(Exception ex)
        {
            // A DdfOperationFailed is rethrown unchanged; any other exception is wrapped with code
            // 18826 and logged.
            if (ex instanceof DdfOperationFailed)
            {
                throw (DdfOperationFailed) ex;
            }
            
            DdfOperationFailed sof = new DdfOperationFailed(18826, ex);
            dLog.prnEx(sof, "getDefaultDirSession: ");
            throw sof;
        }
        finally {
			if (prevLoader != null) {
				Thread.currentThread().setContextClassLoader(prevLoader);
			}
        }
        // Reached only when one of the constructor calls above assigned dir.
        return dir;      
    }

    public DmsSession getDefaultDmsSession(long clientId, String user, String pwd) throws DdfOperationFailed
    {
        try{
            // Passes this client's cached adapter host, or a new one on the first call.
            return DmsSessionImpl.getInstance(createAdapterHost(clientId,tenantId),clientId, user,pwd);
        }
        catch(Exception ex)
        {
            // As in getDefaultDirSession, existing DdfOperationFailed errors pass through and
            // others are wrapped, here with code 18818.
            if( ex instanceof DdfOperationFailed ){
                throw (DdfOperationFailed)ex;
            }
            
            DdfOperationFailed sof = new DdfOperationFailed(18818, ex);
            dLog.prnEx(sof, "getDefaultDmsSession: ");
            throw sof;
        }        
    }

    public long getTenantId()
    {
        return tenantId;
    }

    /**
     * getInstance calls this once, right after construction; the value feeds createAdapterHost and
     * decides the directory path.
     */
    public void setTenantId(long tenantId)
    {
        this.tenantId = tenantId;
    }
}
