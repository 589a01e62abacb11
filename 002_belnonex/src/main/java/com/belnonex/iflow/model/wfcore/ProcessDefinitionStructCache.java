package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ObjectCacheHolder;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
*concurrent cache for ProcessDefinitionStrut
*The cache also implements optimized replacement of ProcessDefinitionStruct.
*
*/

public class ProcessDefinitionStructCache
{
    private static final ProcessDefinitionStructCache instance = new ProcessDefinitionStructCache();

    public static ProcessDefinitionStructCache instance() { return instance;}

    private ProcessDefinitionStructCache()
    {}

    private final Map pdById = new HashMap();

    /**
     * pack() runs before each put: with 1001 entries, 201 are removed, leaving 801 after the new
     * entry is added.
     */
    private static final int MAX_NUMBER_OF_STRUCT = 1000;
    private static final int MIN_NUMBER_OF_STRUCT = 800;
    /**
     * 3,600,000 ms.
     */
    private static final long MAX_DURATION =  60 * 60 * 1000; //1 hour



    public synchronized void addOrReplace(long id, ProcessDefinitionStruct p)
    {
        // Packs before inserting, so the new entry is never evicted by this call.
        pack();
        pdById.put(new Long(id),new ObjectCacheHolder(null,p));
    }

    /*
     *Shrinks the cache, oldest elements first.
     *1)If the cache holds at most MAX_NUMBER_OF_STRUCT elements, elements added more than MAX_DURATION ago
     *are removed unless they are active.
     *2)Otherwise the oldest elements are removed, active or not, until MIN_NUMBER_OF_STRUCT remain.
     */
    private void pack()
    {
        Log.println(2,"adjustSize(" + pdById.size() + ")");
        int noOfElements =  pdById.size();
        ObjectCacheHolder[] hldrArray = (ObjectCacheHolder[])pdById.values().toArray(new ObjectCacheHolder[pdById.values().size()]);
        // The order comes from ObjectCacheHolder's natural ordering; both branches below remove
        // from the front of this array.
        Arrays.sort(hldrArray);
        if (pdById.size() <= MAX_NUMBER_OF_STRUCT)
        {
            long currTime = System.currentTimeMillis();
            for (int i=0;i < hldrArray.length; i++)
            {
                //check if this elements duration is above MAX_DURATION.
                long elapsedTime = currTime - hldrArray[i].getTime();
                // Entries after the first one younger than MAX_DURATION are not examined.
                if (elapsedTime < MAX_DURATION)
                {
                    break;
                }
                //check if this element is active. Active items are always kept.
                ProcessDefinitionStruct pdStruct = hldrArray[i].getProcDefStruct();
                if (pdStruct.state != 1)
                {
                    // Removal uses the struct's own processDefinitionId, so callers must pass that
                    // same id to addOrReplace.
                    Long key = new Long(hldrArray[i].getProcDefStruct().processDefinitionId);
                    pdById.remove(key);
                }
            }
        }
        else
        {
           // With 1001 entries, 1001 - 800 = 201 are removed, active or not.
           int noOfitemTobeRemoved = noOfElements - MIN_NUMBER_OF_STRUCT;
           for (int i = 0; i < noOfitemTobeRemoved; i++)
           {
               pdById.remove(new Long(hldrArray[i].getProcDefStruct().processDefinitionId));
           }
        }
    }

    public synchronized void remove(long id)
    {
        pdById.remove(new Long(id));
    }

    public synchronized void clear()
    {
        pdById.clear();
    }

    public synchronized ProcessDefinitionStruct lookup(long id)
    {
        ProcessDefinitionStruct result = null;
        // Returns null when the id is not cached.
        ObjectCacheHolder hldr = (ObjectCacheHolder)pdById.get(new Long(id));
        if (hldr != null)
        {
            result = hldr.getProcDefStruct();
        }
        return result;
    }
}
