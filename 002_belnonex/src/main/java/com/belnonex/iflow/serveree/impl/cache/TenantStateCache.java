package com.belnonex.iflow.serveree.impl.cache;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a re-syncable cache for the tenant state, keyed on tenant id, so the state
 * needn't be read from the database on every call.
 * 
 */
public class TenantStateCache
{
   /* debug log object */
   private static DebugLog dLog = new DebugLog("TenantStateCache");

   /**
    * This private instance is the single monitor guarding every read and write of TENANT_TO_STATE,
    * which is a plain HashMap.
    */
   private static Long lockObject = new Long(Long.MAX_VALUE);
   
   /**
    * internal cache table keyed on tenant id to store <code>int</code> type <code>TenantStruct.State</code>
    */
   private static Map TENANT_TO_STATE = new HashMap();

   /**
    * Get tenant state fast through cache.
    */
   public static int getTenantState(long tenantId, DbService dbService) throws ServerOperationFailed
   {
      if ( dbService == null )
         throw new IllegalArgumentException("dbService must not be null");

      int state = 0;
      
      synchronized(lockObject)
      {
         // A fresh Long is boxed on every call; the lookup still hits because HashMap compares
         // keys with equals.
         if ( TENANT_TO_STATE.containsKey(new Long(tenantId)) )
         {
            Integer tenantState = (Integer)TENANT_TO_STATE.get(new Long(tenantId));
            state = tenantState. intValue();

         }
         else
         {
            // get directly through dbService
            try
            {
               // The database read runs while holding the lock, so callers for every tenant wait
               // on it. A failed read caches nothing, and the next call tries again.
               TenantStruct tenantStruct = dbService.getTenant(tenantId);
               state = tenantStruct.getState();

               TENANT_TO_STATE.put(new Long(tenantId), new Integer(state));
            }
            catch (DbOperationFailed e)
            {
               // DbOperationFailed is wrapped with code 0.
               throw new ServerOperationFailed(0, e);
            }
         }
      }
      
      return state;
   }

   public static void clearCache()
   {
      dLog.prn(2, "Inside clearCache()");

      synchronized(lockObject)
      {
         TENANT_TO_STATE.clear();
      }
   }
   
   /**
    * Drops only this tenant, so its next getTenantState reloads it from dbService.
    */
   public static void clearCache(long tenantId)
   {
      dLog.prn(2, new StringBuffer("Inside clearCache_Tenant(")
                     .append(tenantId)
                     .append(")")
                     .toString());

      synchronized(lockObject)
      {
         TENANT_TO_STATE.remove(new Long(tenantId));
      }
   }
}
