package com.belnonex.iflow.common.logging;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps a per-thread stack of tenant ids keyed by the thread itself. getTenantId returns
 * the innermost id, or -1 when the stack is empty.
 */
public class ThreadMonitor {

  private static HashMap threadTraces = new HashMap();
  
  public static void startTrace(long tenantId) {
    Thread thread = Thread.currentThread();
    ArrayList tenantIds;
    synchronized(ThreadMonitor.class) {
      tenantIds = (ArrayList)threadTraces.get(thread);
      if (tenantIds == null) {
        //this thread has never been seen
        tenantIds = new ArrayList();
        threadTraces.put(thread, tenantIds);
      }        
    }	
    //normalise any tenant specification
    if (tenantId <= 0)
      tenantId = -1;	
    // Ids of 0 or less are stored as -1, meaning no tenant. Adding outside the lock relies on each
    // list being touched only by its own thread.
    tenantIds.add(new Long(tenantId));
  }
  
  public static void endTrace() {
		//get current thread 
  	Thread thread = Thread.currentThread();
		
    synchronized(ThreadMonitor.class) {
    	//try to get tenant id for thread
      ArrayList tenantIds = (ArrayList)threadTraces.get(thread);
      if (tenantIds == null)
      	return;
    	//remove last one
      tenantIds.remove(tenantIds.size() - 1);
      // The map entry is dropped when the stack empties. Every startTrace needs a matching
      // endTrace, or the ids stay in place.
      if (tenantIds.size() == 0)
      	threadTraces.remove(thread);
    }	
  }
  
  public static long getTenantId() {
    Thread thread = Thread.currentThread();
    ArrayList tenantIds;
    synchronized(ThreadMonitor.class) {
      tenantIds = (ArrayList)threadTraces.get(thread);
    }	
    if (tenantIds == null)
      return -1;	
      
    Long tenantId = (Long)tenantIds.get(tenantIds.size() - 1);
    return tenantId.longValue();
  }
  
  
}
