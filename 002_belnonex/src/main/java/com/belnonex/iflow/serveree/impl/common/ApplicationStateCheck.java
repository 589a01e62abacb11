package com.belnonex.iflow.serveree.impl.common;

import com.belnonex.iflow.common.exceptions.ApplicationStateException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;

/**
 * Helper class for checking the application state.
 */
public class ApplicationStateCheck
{
   /**
    * Checks the state of the application inside a transaction.
    * This method uses the application state cache.
    * 
    * @param processDefinitionId the identifier of the process definition whose application state should be checked
    * @param dbService the active <code>dbService</code> to be used in case the application state is not cached yet
    * @throws ServerOperationFailed thrown when
    *       <ul>
    *       <li> the application state cannot be determined or</li>
    *       <li> the application is not in <code>STARTED</code> state</li>
    *       </ul>
    * @see {@link ApplicationStateCache}
    */
   public static void checkApplicationStateForProcessDefinition(long processDefinitionId, DbService dbService) throws ServerOperationFailed
   {
      // The cache consults dbService only on a miss. checkState rejects every state except 2 with
      // ApplicationStateException.
      int applicationState = ApplicationStateCache.getInstance().getApplicationStateForProcessDefinition(processDefinitionId, dbService);
      checkState(applicationState);
   }

   /**
    * Checks the state of the application inside a transaction.
    * This method uses the application state cache.
    * 
    * @param applicationContainerId the identifier of the application container
    * @param dbService the active <code>dbService</code> to be used in case the application state is not cached yet
    * @throws ServerOperationFailed thrown when
    *       <ul>
    *       <li> the application state cannot be determined or</li>
    *       <li> the application is not in <code>STARTED</code> state</li>
    *       </ul>
    * @see {@link ApplicationStateCache}
    */
   public static void checkApplicationState(long applicationContainerId, DbService dbService) throws ServerOperationFailed
   {
       // Same rule as the process-definition variant, keyed directly on the application container.
       int applicationState = ApplicationStateCache.getInstance().getApplicationState(applicationContainerId, dbService);
       checkState(applicationState);
   }

   /**
    * Checks the state of the application using a newly looked up <code>dbService</code>.
    * This method uses the application state cache.
    * 
    * @param processDefinitionId the identifier of the process definition whose application state should be checked
    * @throws ServerOperationFailed thrown when
    *       <ul>
    *       <li> the application state cannot be determined or</li>
    *       <li> the application is not in <code>STARTED</code> state</li>
    *       </ul>
    * @see {@link ApplicationStateCache}
    */
   public static void checkApplicationStateForProcessDefinition(long processDefinitionId) throws ServerOperationFailed
   {
      DbService dbService = null;

      try
      {
         // This overload obtains its own DbService for callers that have no active one.
         dbService = LookupService.getDbService();
         // It delegates so that the cache lookup and the state rule live in only one place.
         checkApplicationStateForProcessDefinition(processDefinitionId, dbService);
      }
      finally
      {
         // The connection is released whether the check passes, throws ApplicationStateException
         // or the lookup failed, leaving dbService null.
         LookupService.releaseConnectionLogErrors(dbService);
      }
   }

   /**
    * Checks the state of the application using a newly looked up <code>dbService</code>.
    * This method uses the application state cache.
    * 
    * @param applicationContainerId the identifier of the application container
    * @throws ServerOperationFailed thrown when
    *       <ul>
    *       <li> the application state cannot be determined or</li>
    *       <li> the application is not in <code>STARTED</code> state</li>
    *       </ul>
    * @see {@link ApplicationStateCache}
    */
   public static void checkApplicationState(long applicationContainerId) throws ServerOperationFailed
   {
      DbService dbService = null;

      try
      {
         dbService = LookupService.getDbService();
         checkApplicationState(applicationContainerId, dbService);
      }
      finally
      {
         // Released on every exit path, including a failed lookup that leaves dbService null.
         LookupService.releaseConnectionLogErrors(dbService);
      }
   }

   /**
    * Checks the state of the application inside a transaction.
    * This method uses the application state cache.
    * 
    * @param processInstanceId the identifier of the process instance whose application state should be checked
    * @param dbService the active <code>dbService</code> to be used in case the application state is not cached yet
    * @throws ServerOperationFailed thrown when
    *       <ul>
    *       <li> the application state cannot be determined or</li>
    *       <li> the application is not in <code>STARTED</code> state</li>
    *       </ul>
    * @see {@link ApplicationStateCache}
    */
   public static void checkApplicationStateForProcessInstance(long processInstanceId, DbService dbService) throws ServerOperationFailed
   {
      // The cache resolves the instance to its application state, using dbService only when the
      // state is not cached yet.
      int applicationState = ApplicationStateCache.getInstance().getApplicationStateForProcessInstance(processInstanceId, dbService);
      checkState(applicationState);
   }

   /**
    * Checks the state of the application using a newly looked up <code>dbService</code>.
    * This method uses the application state cache.
    * 
    * @param processInstanceId the identifier of the process instance whose application state should be checked
    * @throws ServerOperationFailed thrown when
    *       <ul>
    *       <li> the application state cannot be determined or</li>
    *       <li> the application is not in <code>STARTED</code> state</li>
    *       </ul>
    * @see {@link ApplicationStateCache}
    */
   public static void checkApplicationStateForProcessInstance(long processInstanceId) throws ServerOperationFailed
   {
      DbService dbService = null;

      try
      {
         dbService = LookupService.getDbService();
         checkApplicationStateForProcessInstance(processInstanceId, dbService);
      }
      finally
      {
         // Released on every exit path, as in the other self-contained overloads.
         LookupService.releaseConnectionLogErrors(dbService);
      }
   }
   
   /**
    * Checks the given application state.
    * 
    * @param applicationState the state to check
    * @throws ServerOperationFailed thrown when the application is not in <code>STARTED</code> state
    */
   private static void checkState(int applicationState) throws ServerOperationFailed 
   {
      // 2 = STARTED
      if ( applicationState != 2 )
         throw new ApplicationStateException();
   }
}
