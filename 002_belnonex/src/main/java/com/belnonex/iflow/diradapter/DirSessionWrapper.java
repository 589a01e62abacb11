/*
 * Delegates every DirSession call to a wrapped session while, for most tenants, running it under a
 * tenant-specific thread context class loader. Each public method calls setContextClassLoader,
 * forwards its arguments unchanged to the wrapped instance and calls restoreContextClassLoader in
 * a finally block, so the thread's loader is put back whether the call returns or throws. The swap
 * is skipped when the tenant's configured directory implementation class is the JNDI one named in
 * setContextClassLoader. The loader to restore is held in a ThreadLocal, so one wrapper can serve
 * several threads at once.
 */
package com.belnonex.iflow.diradapter;

import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;

import java.rmi.RemoteException;
import java.util.Hashtable;

public class DirSessionWrapper implements DirSession
{
    private DirSession          dir;
    /**
     * Holds the loader saved by the last swap on each thread; it is removed on restore, so a later
     * call that skips the swap finds nothing stale to put back.
     */
    private final ThreadLocal<ClassLoader> prevLoader = new ThreadLocal<ClassLoader>();
    private ClassLoader         newLoader;
    /**
     * Passed to TenantEnvironment.getDirImplClass on every call rather than once at construction.
     */
    private long                tenantId;
    
    /**
     * tenantId is unboxed here, so a null Long throws NullPointerException at construction.
     */
    public DirSessionWrapper(DirSession instance, ClassLoader loader,Long tenantId)
    {
        this.dir        = instance;
        this.newLoader  = loader;
        this.tenantId   = tenantId.longValue();
    }
    
    /*If the impl is not "com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl" then we need to use tenant specific class loaders
     * */
    private void setContextClassLoader()
    {
        // When the swap is skipped, no loader is saved for this thread.
        if(!"com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl".equals(TenantEnvironment.getDirImplClass(tenantId)))
        {
            // Kept per thread so restoreContextClassLoader can put it back after the delegated
            // call returns or throws.
            prevLoader.set(Thread.currentThread().getContextClassLoader());//get the current Context ClassLoader
            Thread.currentThread().setContextClassLoader(newLoader); //we need to use tenant specific class loader's class
        }
    }
    
    private void restoreContextClassLoader()
    {
        // A null here means either that no swap happened on this thread or that the saved loader
        // was itself null; in both cases the current loader is left in place.
        ClassLoader previous = prevLoader.get();
        prevLoader.remove();
        if( previous == null)
        {
            /*Do nothing, since the thread calling this methods is using the system's default classloader*/
        }
        else 
        {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
    
    public void createUserProfile(String key, AttributeData[] attrList) throws RemoteException, DirOperationFailed
    {
        try
        {
            // Called inside the try, so if the tenant lookup throws before any loader is saved,
            // the finally still runs and finds nothing to restore.
            setContextClassLoader();
            dir.createUserProfile(key, attrList);
        }
        finally
        {
            restoreContextClassLoader();
        }
    }

    public void deleteUserProfile(String key) throws RemoteException, DirOperationFailed
    {
        try
        {
            setContextClassLoader();
            dir.deleteUserProfile(key);
        }
        finally
        {
            restoreContextClassLoader();
        }
    }

    public Hashtable getAllowedUsersList() throws RemoteException, DirOperationFailed
    {
        try
        {
            setContextClassLoader();
            // The result is taken from the wrapped session before the finally restores the loader,
            // so the whole lookup runs under the tenant loader.
            return dir.getAllowedUsersList();
        }
        finally
        {
            restoreContextClassLoader();
        }
    }

    public String[] getGroups() throws RemoteException, DirOperationFailed
    {
        try
        {
            setContextClassLoader();
            return dir.getGroups();
        }
        finally
        {
            restoreContextClassLoader();
        }
    }

    public String[] getUserDirectories(String user) throws RemoteException, DirOperationFailed
    {
        try
        {
            setContextClassLoader();
            return dir.getUserDirectories(user);
        }
        finally
        {
            restoreContextClassLoader();
        }
    }

    public String[] getUserList(String groupName) throws RemoteException, DirOperationFailed
    {
        try
        {
            setContextClassLoader();
            return dir.getUserList(groupName);
        }
        finally
        {
            restoreContextClassLoader();
        }
    }

    public String[] getUserList(String groupName, long procInstId) throws RemoteException, DirOperationFailed
    {
        try
        {
            setContextClassLoader();
            return dir.getUserList(groupName, procInstId);
        }
        finally
        {
            restoreContextClassLoader();
        }
    }

    public AttributeData[] getUserProfile(String key) throws RemoteException, DirOperationFailed
    {
        try
        {
            setContextClassLoader();
            return dir.getUserProfile(key);
        }
        finally
        {
            restoreContextClassLoader();
        }
    }

    public void resetGroupsList() throws RemoteException, DirOperationFailed
    {
        try
        {
            setContextClassLoader();
            dir.resetGroupsList();
        }
        finally
        {
            restoreContextClassLoader();
        }
    }

    public void resetUsersList() throws RemoteException, DirOperationFailed
    {
        try
        {
            setContextClassLoader();
            dir.resetUsersList();
        }
        finally
        {
            restoreContextClassLoader();
        }
    }

    public void updateUserProfile(String key, AttributeData[] attrList) throws RemoteException, DirOperationFailed
    {
        try
        {
            setContextClassLoader();
            dir.updateUserProfile(key, attrList);
        }
        finally
        {
            restoreContextClassLoader();
        }
    }
}
