/*
 * Reads a tenant-scoped database property holding the previously recorded required user attribute,
 * and uses it to decide whether the directory service's user profile cache must be rebuilt.
 * refreshIfNecessary compares that stored value with the tenant's current required user attribute
 * from TenantEnvironment and calls refresh when they differ or nothing was stored. refresh and
 * cleanup hand the work to the tenant's directory service.
 */
package com.belnonex.iflow.serveree.impl.cache;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;

/**
 * Cache for storing the user information from the database
 */
public class UserProfileCache
{   
    private static DebugLog dLog = new DebugLog("UserProfileCache");
    /**
     * Gets the internal tenant scope property value for "Previous Required
     * User Attribute".
     * <p>This value is compared with the current required user
     * attribute value in order to detect changes.
     */
   public static String getPreviousRequiredUserAttribute(long tenantId) throws ServerOperationFailed
   {
        String value = null;
        DbService dbService = null;
        
        try 
        {
            // A fresh DbService is looked up for each call; the finally block below releases it
            // whether or not the property read succeeds.
            dbService = LookupService.getDbService();
            value = dbService.getIBPMProperty(tenantId, "PreviousRequiredUserAttribute");
        } 
        catch (Exception e)
        {
            // Any failure, including the lookup itself, is wrapped in a ServerOperationFailed,
            // logged and rethrown, so callers only see that one type.
            ServerOperationFailed sof = new ServerOperationFailed(e);
            dLog.prnEx(sof,"getInternalProperty(): ");
            throw sof;
        }
        finally
        {
            LookupService.releaseConnectionLogErrors(dbService);
        }

        return value;
    }   
   
   public static void refreshIfNecessary(long tenantId) throws Exception
   {
       String PreviousRequiredUserAttribute = getPreviousRequiredUserAttribute (tenantId);
       dLog.prn(2, new StringBuffer("refreshIfNecessary: ")
                       .append("RequiredUserAttribute: ")
                       .append(TenantEnvironment.getRequiredUserAttribute(tenantId))
                       .append(" PreviousRequiredUserAttribute: ")
                       .append(PreviousRequiredUserAttribute).toString());
       // A null stored value means nothing was recorded yet, so it forces a refresh. A current
       // value of null with a stored non-null one also refreshes, because equals(null) is false.
       if (PreviousRequiredUserAttribute == null ||
               !PreviousRequiredUserAttribute.equals(TenantEnvironment.getRequiredUserAttribute(tenantId)))
           refresh(tenantId);
   }
   
   public static void refresh(long tenantId) throws Exception
   {
       DdFrameworkFactory.getDirectoryService(tenantId).refreshAllUsersProfileCache();
   }
   
   public static void cleanup(long tenantId) throws Exception
   {
       DdFrameworkFactory.getDirectoryService(tenantId).cleanupUsersProfileCache();
   }
   
}
