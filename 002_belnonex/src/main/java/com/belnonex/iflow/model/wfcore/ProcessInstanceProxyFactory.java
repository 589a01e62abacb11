package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is the factory for ProcessInstanceProxy objects
 */
public class ProcessInstanceProxyFactory
{
    /**
     * Process-wide singleton caching one ProcessInstanceProxy per process instance id and client
     * context.
     */
    private static final ProcessInstanceProxyFactory instance = new ProcessInstanceProxyFactory();

    /**
     * Construct a ProcessInstanceProxyFactory for intialisation
     */
    private ProcessInstanceProxyFactory()
    {
        Log.println(2, "ProcessInstanceProxyFactory(): Inside Constructor");
    }

    public static ProcessInstanceProxyFactory instance() { return instance;}

    /*
     * The HashMap holding all currently instantiated ProcessInstanceProxy objects
     * The key of the map is generated from the process instance id and the client context.
     */
    private final Map proxyInstanceByIdContext = new HashMap();

    /**
     * Get the ProcessInstanceProxy for the specified Process Instance
     *
     * @param	processInstanceId       the Id of the process instance
     * @param	userAgent		the user agent for the process instance proxy to operate upon
     * @param	clientContext		the client context of the proxy
     * @return	the process instance proxy for the specified process instance Id
     */
    public ProcessInstanceProxy getProcInstProxy(long processInstanceId, UserAgentProxy userAgent, String clientContext)
    throws ModelException
    {
        Log.println(2, "ProcessInstanceProxyFactory.getProcInstProxy(" + processInstanceId +", "+clientContext+"): Started");

        String procInstIdKey = generateKey(processInstanceId, clientContext);
        ProcessInstanceProxy procInstProxy = null;

        // The lock is held only for the map read; the proxy is created and registered with the
        // server outside it, so that call does not block other lookups.
        synchronized(this)
        {
            procInstProxy = (ProcessInstanceProxy) proxyInstanceByIdContext.get(procInstIdKey);
        }

        if (procInstProxy == null)
        {
            // Instantiate and connect the Process Instance proxy object
            procInstProxy = new ProcessInstanceProxy(processInstanceId, userAgent, clientContext);

            // Register the proxy as a listener to the Process Instance at
            // the server level
            try
            {
                // A registration failure is wrapped as ModelException 10608 and the proxy is not
                // cached, so the next call tries again.
                WFSessionImpl wfs = userAgent.getWFSession();
                wfs.getServer().registerSQListener(processInstanceId, procInstProxy);
            }
            catch (Exception e)
            {
                ModelException me = new ModelException(10608, e);
                Log.println(0, me.getMessage());
                throw me;
            }

            // The proxy is cached only after registration succeeded.
            synchronized(this)
            {
                // The ProcessInstance proxy was successfully installed, hold onto the object
                proxyInstanceByIdContext.put(procInstIdKey, procInstProxy);
            }
        }
        Log.println(2, "ProcessInstanceProxyFactory.getProcInstProxy(): Completed");
        return procInstProxy;
    }

     /**
     * Simply removes all references to the ProcessInstanceProxy objects for the purposed of garbage collection
     */
    public synchronized List removeCacheReferences()
    {
        // The caller receives the proxies that were cached; the map itself is emptied.
        Log.println(2, "ProcessInstanceProxyFactory.removeCacheReferences(): Started");

        // return all cached instances (before they are cleared)
        List cachedInstances = new ArrayList(proxyInstanceByIdContext.values());

        // clear the ProcessInstance proxy objects from this intance related cache
        proxyInstanceByIdContext.clear();

        Log.println(2, "ProcessInstanceProxyFactory.removeCacheReferences(): Completed");

        return cachedInstances;
    }

    /**
     * Simply removes a reference to the ProcessInstanceProxy object for the purposed of garbage collection
     *
     * @param	piId            the id of the process instance removed
     * @param	clientContext   the client context of the proxy removed
     */
    public synchronized void removeCacheRef(long piId, String clientContext)
    {
        Log.println(2, "ProcessInstanceProxyFactory.removeCacheRef("+piId +", " +clientContext +"): Started");

        // Removing a key that is not present does nothing.
        proxyInstanceByIdContext.remove(generateKey(piId, clientContext));

        Log.println(2, "ProcessInstanceProxyFactory.removeCacheRef(): Completed");
    }

    /**
     * Simply removes references to the ProcessInstanceProxy objects for the purposed of garbage collection
     *
     * @param	clientContext   remove only instances for the given clientContext
     */
    public synchronized List removeCacheRefByClientContext(String clientContext)
    {
        Log.println(2, "ProcessInstanceProxyFactory.removeCacheRefByClientContext("+clientContext+"): Started");

        List removedInstances = new ArrayList();
        // Removal must go through the iterator; calling remove on the map inside this loop would
        // throw ConcurrentModificationException.
        for (Iterator iterator = proxyInstanceByIdContext.values().iterator(); iterator.hasNext();)
        {
            ProcessInstanceProxy pip = (ProcessInstanceProxy) iterator.next();
            // clientContext must be non-null; unlike clearAllCachedPiProxiesPiStructs, null does
            // not mean all contexts here.
            if (clientContext.equals(pip.getClientContext()))
            {
                // this instance has to be removed
                removedInstances.add(pip);
                iterator.remove();
            }
        }

        Log.println(2, "ProcessInstanceProxyFactory.removeCacheRefByClientContext(): Completed");
        return removedInstances;
    }

    public void clearAllCachedPiProxiesPiStructs(final String clientContext) {
        Log.println(2, "ProcessInstanceProxyFactory.clearAllCachedPiProxiesPiStructs(final String clientContext): Started");

        ProcessInstanceProxy[] proxies;

        // Snapshot under the lock, so clearStruct() runs without holding the factory lock.
        synchronized(this)
        {
            Collection proxiesCollection = proxyInstanceByIdContext.values();
            proxies = (ProcessInstanceProxy[])proxiesCollection.toArray(new ProcessInstanceProxy[proxiesCollection.size()]);
        }

        for (int i = 0 ; i < proxies.length; i++)
        {
            ProcessInstanceProxy pip = proxies[i];
            // A null context clears the structs of every cached proxy.
            if (clientContext == null || clientContext.equals(pip.getClientContext()))
                pip.clearStruct();
        }

        Log.println(2, "ProcessInstanceProxyFactory.clearAllCachedPiProxiesPiStructs(final String clientContext): Completed");
    }

    private static String generateKey(long processInstanceId, String clientContext)
    {
        // Instance 7 with context "ctxA" gives "7:ctxA"; a null context gives "7:null".
        return Long.toString(processInstanceId) + ":" + clientContext;
    }
}
