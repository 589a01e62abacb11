/*
 * Holds one process-wide map of ProcessDefinitionProxy objects keyed by plan id and client
 * context. Single-entry operations are synchronized on the instance. The bulk operations copy the
 * values under that lock, then call destroy() or clearStruct() on the copies without holding it.
 */
package com.belnonex.iflow.model.wfcore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class maintains all currently cached ProcessDefinitionProxy objects
 */
public class ProcessDefinitionProxyCache
{
    private static final ProcessDefinitionProxyCache instance = new ProcessDefinitionProxyCache();

    private ProcessDefinitionProxyCache()
    {}

    public static ProcessDefinitionProxyCache instance() { return instance;}

    private final Map pdCache = new HashMap();

    public void destroyAllCachedPdProxies(boolean bClearAll, String clientContext)
    {
        ProcessDefinitionProxy proxy;

        ProcessDefinitionProxy[] proxies = getPDProxiesInCache();

        for (int i = 0 ; i < proxies.length; i++)
        {
            proxy = proxies[i];
            // With bClearAll true every proxy is destroyed; otherwise only proxies whose
            // getContext() equals clientContext are. Destroyed proxies are not removed from the
            // map by this method.
            if (bClearAll || clientContext.equals(proxy.getContext()))
                proxy.destroy();
        }
    }

    private ProcessDefinitionProxy[] getPDProxiesInCache()
    {
        ProcessDefinitionProxy[] proxys = null;
        synchronized (this) {
            Collection proxiesCollection = pdCache.values();
            proxys = (ProcessDefinitionProxy[])proxiesCollection.toArray(new ProcessDefinitionProxy[proxiesCollection.size()]);
        }
        return proxys;
    }

    public void clearAllCachedPdProxiesPdStructs(String clientContext) {

        ProcessDefinitionProxy[] proxies = getPDProxiesInCache();

        for (int i = 0 ; i < proxies.length; i++)
        {
            ProcessDefinitionProxy p = proxies[i];
            // A null clientContext clears the struct of every cached proxy.
            if (clientContext == null || clientContext.equals(p.getContext()))
                p.clearStruct();
        }
    }


    public synchronized void remove(long id, String context)
    {
        pdCache.remove(genKey(id, context));
    }

    public synchronized void addOrReplace(long id, String context, ProcessDefinitionProxy p)
    {
        pdCache.put(genKey(id, context),p);
    }

    public synchronized ProcessDefinitionProxy lookup(long id, String context)
    {
        return (ProcessDefinitionProxy)pdCache.get(genKey(id, context));
    }

    public synchronized void clear()
    {
        pdCache.clear();
    }

    private static String genKey(long planID, String clientContext)
    {
        // For example, id 42 with context "ctxA" gives "42:ctxA", and a null context gives
        // "42:null".
        return Long.toString(planID) + ":" + clientContext;
    }
}
