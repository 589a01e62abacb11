/*
 * Keeps one process-wide map from process instance id to an ObjectCacheHolder that wraps a
 * ProcessInstanceStruct, which callers fill with cache(), read with lookup() and evict with
 * removeStructFromCache(), removeIfStale() or clear(). pack() trims the map once it grows past a
 * threshold and returns the evicted ids. Map access is guarded by the singleton's monitor. The two
 * pack settings are guarded by packingSemaphor, which pack() also holds, so a setter cannot change
 * a limit while a pack is running.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ObjectCacheHolder;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ProcessInstanceStruct的缓存
 */
public class ProcessInstanceStructCache
{
    /**
     * Created eagerly when the class loads, so instance() needs no locking and always returns this
     * one object.
     */
    private static final ProcessInstanceStructCache instance = new ProcessInstanceStructCache();
    private ProcessInstanceStructCache()
    {
        Log.println(2, "ProcessInstanceStructCache(): Inside Constructor");
    }
    public static ProcessInstanceStructCache instance()
    {
      return instance;
    }

	//ProcessInstanceStructCache是一个singleton，从中获取对应processinstanceid的ProcessInstanceStruct数据。
    private final Map piSharedStruct = new HashMap();

    private int packActivationThreshold = 100; //points to no of processes after which cleaning will be triggered.
    /**
     * Number of entries pack() leaves behind once it is triggered.
     */
    private int packTargetSize = 50;
    /**
     * Lock shared by the two setters and pack(), so pack always reads a matching threshold and
     * target pair.
     */
    private Object packingSemaphor = new Object();

	//packActivationThreshold==cleaning被触发的阈值
    public void setPackActivationThreshold(int threshold)
    {
        Log.println(2, "setPackActivationThreshold("+threshold+"): Started");
        // Waits for any running pack() to finish before the new threshold takes effect.
        synchronized (packingSemaphor)
        {
            this.packActivationThreshold = threshold;
        }
        Log.println(2, "setPackActivationThreshold(): Completed");            
    }

    public void setPackTargetSize(int size)
    {  
        Log.println(2, "setPackTargetSize("+size+"): Started");    
        synchronized (packingSemaphor)
        {
            this.packTargetSize = size;
        } 
        Log.println(2, "setPackTargetSize(): Completed");              
    }

    /**
     * Once the cache holds more than packActivationThreshold entries, shrinks it
     * down to packTargetSize entries.
     *
     * @return the ids of the removed entries, or null if nothing was packed
     */
    public synchronized List pack()
    {
        Log.println(2, "pack(): Started");              
        synchronized (packingSemaphor) 
        {
            Log.println(2, "pack("+piSharedStruct.size()+","+packActivationThreshold+","+packTargetSize+")");
            List listOfIds = null;
            // The comparison is strict, so a map holding exactly packActivationThreshold entries
            // is not packed and the caller gets null.
            if ( piSharedStruct.size() > packActivationThreshold)
            {
                //取出cache里面的每一项
                Collection cachedEntries = piSharedStruct.values();
                // Copies the holders into an array so sorting does not touch the map that is being
                // removed from.
                ObjectCacheHolder[] hldrArray = (ObjectCacheHolder[])
                    cachedEntries.toArray(new ObjectCacheHolder[cachedEntries.size()]);
                // Example: 120 entries, threshold 100 and target 50 give 70 removals, leaving 50.
                // If the target is above the current size the count is negative, the loop does not
                // run and an empty list is returned.
                int noOfitemTobeRemoved = hldrArray.length - packTargetSize;

                // Sorting uses ObjectCacheHolder's own ordering, and the holders that end up at
                // the front of the array are the ones evicted.
                Arrays.sort(hldrArray);
                listOfIds = new ArrayList();
                //移除项
                for(int i=0; i<noOfitemTobeRemoved; i++){
                    // The key is rebuilt from the struct's processInstanceId, so the entry is only
                    // removed if cache() was called with that same id.
                    Long piIdObj = new Long(hldrArray[i].getProcInstStruct().processInstanceId);
                    piSharedStruct.remove(piIdObj);
                    listOfIds.add(piIdObj);
                } 
                Log.println(2, "adjustSize("+piSharedStruct.size()+") removing "+listOfIds.size()+" elements.");                    
            }
            
            Log.println(2, "pack(): Completed");              
            // Null means no pack was triggered; a list, possibly empty, means one ran.
            return listOfIds;
        }
    }

    /**
     * 从cache中查找ProcessInstanceStruct
     */
    public synchronized ProcessInstanceStruct lookup(long processInstanceId)
    {
        Log.println(2, "lookup("+processInstanceId+"): Started");                  
        ProcessInstanceStruct result = null;
        // Long keys compare by value, so a fresh Long finds the entry stored by cache().
        ObjectCacheHolder holder = (ObjectCacheHolder) piSharedStruct.get(new Long(processInstanceId));
        if (holder == null) result = null;
        else result = holder.getProcInstStruct();
        Log.println(2, "lookup(): Completed");                          
        return result;
    }

    /**
     * ProcessInstanceStruct添加到cache中
     */
    public synchronized void cache(
        long piId, ProcessInstanceStruct piStruct )
    { 
        Log.println(2, "cache("+piId+"): Started");                          
        // An existing holder for the same id is replaced, so the last struct cached for an id
        // wins.
        piSharedStruct.put( new Long(piId), 
            new ObjectCacheHolder(piStruct, null) );
        Log.println(2, "cache(): Completed");                          
    }

    /**
     * remove ProcessInstanceStruct from cache by processInstanceId
     */
    public synchronized void removeStructFromCache(long instanceId)
    {  
        Log.println(2, "removeStructFromCache("+instanceId+"): Started");                          
        piSharedStruct.remove(new Long(instanceId));
        Log.println(2, "removeStructFromCache(): Completed");                          
    }
    
    /**
    * Clear Cache 
    */
    public synchronized void clear()
    { 
        Log.println(2, "clear(): Started");                      
        piSharedStruct.clear();
        Log.println(2, "clear(): Completed");                      
    }
    
    /**
    * Remove ProcessInstanceStruct from Cache If Its a Stale One
    *
    * @param latestSeqNo - ProcessInstanceStruct latest SequenceNo
    * @param instanceId - ProcessInstanceStruct Instance id 
    * 
    */
    public synchronized void removeIfStale(int latestSeqNo, long instanceId)
    { 
        Log.println(2, "removeIfStale("+latestSeqNo+", "+instanceId+"): Started");                      
        // lookup() is synchronized on the same monitor, and reentrancy lets it run inside this
        // method.
        ProcessInstanceStruct sharedpi = lookup(instanceId);
        if(sharedpi != null)
        {
            // Evicts only when the caller's sequence number is strictly newer; an equal number
            // keeps the cached struct.
            if(latestSeqNo > sharedpi.sequenceId) piSharedStruct.remove(new Long(instanceId));
        }  
        Log.println(2, "removeIfStale(): Completed");                              
    }
}
