/*
 * Wraps a DdFramework whose class came from a tenant's adapter class loader. Every delegated call
 * first makes that loader the thread's context loader, then restores the previous one in finally.
 * Directory and DMS sessions it returns are wrapped too, so later calls on them also run under the
 * adapter loader. When the tenant's implementation class is AuthenticateHelper, no swap is made.
 */
package com.belnonex.iflow.ddframework;

import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.DirSessionWrapper;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.impl.DmsSessionWrapper;
import com.belnonex.iflow.dmsadapter.impl.FileSystemDmsSessionImpl;
import com.belnonex.iflow.dmsadapter.impl.WebDAVDmsSessionImpl;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.rmi.RemoteException;

public class DdFrameworkWrapper implements DdFramework
{
    private DdFramework ddf;
    /**
     * Per-thread storage, so concurrent callers each restore their own previous loader rather than
     * one saved by another thread.
     */
    private final ThreadLocal<ClassLoader> prevLoaders = new ThreadLocal<ClassLoader>();
    private ClassLoader newLoader;
    private long tenantId;
    
    public DdFrameworkWrapper(DdFramework instance, ClassLoader loader, Long tenantId)
    {
        this.ddf = instance;
        this.newLoader = loader;
        this.tenantId = tenantId;
    }
    
    /**
     * The check compares the configured class name for the tenant on every call; only
     * non-AuthenticateHelper tenants get the swap.
     */
    private void setContextClassLoader()
    {
        // Only do this work if this method was instantiated with an adapter
        // If an adapter wasn't used, this would overwrite the context classloader.
        if (!"com.belnonex.iflow.ddframeworkee.impl.AuthenticateHelper".equals(TenantEnvironment.getDDFrameWorkImplClass(tenantId))) 
        {
		    prevLoaders.set(Thread.currentThread().getContextClassLoader());
		    Thread.currentThread().setContextClassLoader(newLoader);
        }
     
    }
    
    private void restoreContextClassLoader()
    {
        ClassLoader previous = prevLoaders.get();
        // Cleared before restoring, so a later call on this thread that skips the swap finds null
        // and leaves the context loader alone.
        prevLoaders.remove();
        if (previous != null)
        {
        	Thread.currentThread().setContextClassLoader(previous);
        }
        
    }
    
    public DirSession getDirSession(long clientId) throws RemoteException, DdfOperationFailed
    {
        try 
        {
            setContextClassLoader();
            DirSession dirSession = ddf.getDirSession(clientId);
            // A session of this class, matched by name, is returned without a wrapper.
            if ("com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl".equals(dirSession.getClass().getName())) 
            {
                return dirSession;
            }
            // Other sessions get the adapter loader and tenant, so their own calls run under the
            // same loader.
            return new DirSessionWrapper(dirSession, newLoader, new Long(tenantId));
        }
        finally
        {
            restoreContextClassLoader();        
        }
    }

    public DmsSession getDmsSession(long clientId) throws RemoteException, DdfOperationFailed
    {
        try 
        {
            setContextClassLoader();
            DmsSession dmsSession = ddf.getDmsSession(clientId);
            // File-system and WebDAV sessions are returned as they are, and so are sessions
            // already wrapped, which avoids wrapping one twice.
            if (dmsSession instanceof FileSystemDmsSessionImpl || dmsSession instanceof WebDAVDmsSessionImpl 
                                                    || dmsSession instanceof DmsSessionWrapper) 
            {
                return dmsSession;
            }
            // The adapter classloader is tied to the wrapped DMS session and is used
            // for all calls to the same inner DMS session.
            return new DmsSessionWrapper(dmsSession,newLoader);   
        }
        finally
        {
            restoreContextClassLoader();        
        }
    }

    /**
     * login, logout, resetUsersList and setDebugLevel all follow the same swap, delegate and
     * restore-in-finally pattern.
     */
    public long login(String userid, String password) throws RemoteException, DdfOperationFailed
    {
        try 
        {
            setContextClassLoader();
            return ddf.login(userid, password);
        }
        finally
        {
            restoreContextClassLoader();        
        }
    }

    public void logout(long clientId) throws RemoteException, DdfOperationFailed
    {
        try 
        {
            setContextClassLoader();
            ddf.logout(clientId);
        }
        finally
        {
            restoreContextClassLoader();        
        }
    }

    public void resetUsersList(long clientId) throws RemoteException, DdfOperationFailed
    {
        try 
        {
            setContextClassLoader();
            ddf.resetUsersList(clientId);
        }
        finally
        {
            restoreContextClassLoader();        
        }
    }

    public void setDebugLevel(int level, String name, String adapter) throws RemoteException
    {
        try 
        {
            setContextClassLoader();
            ddf.setDebugLevel(level, name, adapter);
        }
        finally
        {
            restoreContextClassLoader();        
        }
    }

}
