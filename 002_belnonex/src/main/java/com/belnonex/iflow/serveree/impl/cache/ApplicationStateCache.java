package com.belnonex.iflow.serveree.impl.cache;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantCommon;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.HashMap;
import java.util.Map;

/**
 * A singleton class that tracks the State of Workflow Applications, to
 * allow the quick determination if any ProcessDefinitions or ProcessInstances
 * belong to a workflow application who's state prohibits any actions.
 * <P>
 * As Workflow Applications are required for both Processes and Activities, 
 * this class will also track the Application that both these belong, so
 * the return of getApplicationState is slightly misleading.
 * <P>
 * As Workflow Applications can belong to several Tenants and thus share names
 * the only figures universally unique are app container ids.
 * Once the tenant is known the other values can become tenant scoped again.
 * <P>
 * getAppContainerIdForAppId is used to get App container Id from App Id,
 * where getApplicationIDForApplicationContainer returns the App Id given the App Container Id.
 * The getTenantIdForApplicationContainer returns the Tenant Id given the App Container Id.
 * <P>
 * addAppContainerToAppIdCache is added to allow the dataimporter to store the Container Id, App Id value
 * BEFORE the import of values to the DB can be done.
 * <P>
 * The dataimporter adapter uses putApplications to initially load the structure.
 * <P>
 * clearTenantCache & clearCache are used to reset entries in the Cache relating to a workflow
 * application once changes have been made, to force the Object to be reloaded.
 * <P>
 * For testing purposes the Cache can be set to an alternative implementation,
 * which must implement the defined interface.
 * 
 *
 */
public class ApplicationStateCache implements ApplicationStateCacheIntf {
	
	
	private static DebugLog dLog = new DebugLog("ApplicationStateCache");
	
	/**
	 * Monitor for the four static maps below. It is created with new so it is not shared with
	 * boxed Long values elsewhere.
	 */
	private final Long lockObject = new Long(Long.MAX_VALUE);
	
	/**The single cache instance*/	
	private static ApplicationStateCacheIntf instance = null;
	
	
	/**
	 * Created lazily under the class lock. Returns whatever implementation the public constructor
	 * last installed.
	 */
	public synchronized static final ApplicationStateCacheIntf getInstance(){

		if(instance==null){
			instance = new ApplicationStateCache();
		}

		return instance;
	}
	
	private ApplicationStateCache(){
		
	}
	
	/**
	 * A mechanism by which a user can supply alternate implementations of this interface.
	 * @param instance
	 */
	public ApplicationStateCache(ApplicationStateCacheIntf instance){
		// Replaces the shared instance that getInstance returns. The object being constructed is
		// not itself what getInstance hands out.
		ApplicationStateCache.instance = instance;
	}
	
	/**HashMap consists of applications (long) with its respective states (Integer)*/
	private static Map APP_TO_STATE = new HashMap();	
	
	/**HashMap consists of AppcontainerId (long) with its respective AppId (String)*/
	private static Map APPCONTAINER_TO_APPID = new HashMap();
	
	/**HashMap consists of AppcontainerId (long) with its respective TenantId (Long)*/
	private static Map APPCONTAINER_TO_TENANTID = new HashMap();
	
	/**HashMap consists of Tenant id with Map, which in turn maps AppID to AppContainerID*/
	private static Map TENANT_TO_APPLICATION = new HashMap();
	
	/**
	 * Use this method to add a 'partial detail' instance to the cache, where a user has supplied
	 * the App Container, but not the App Id. This allows the Data importer to load data from the file system
	 * BEFORE it is presented to the database.
	 * @param applicationContainerId
	 * @param appId
	 */
	public void addAppContainerToAppIdCache(long applicationContainerId, String appId){
		synchronized(lockObject){
			// Only the id mapping is stored. State and tenant for this container are filled in on
			// their first lookup.
			APPCONTAINER_TO_APPID.put(new Long(applicationContainerId),appId);
		}
		
	}
	
	
	
	/**Initialize HashMaps of Application Container Ids (Long) with Application States (Integer).
	 */
	public void putApplications(long tenantId, WorkflowApplicationStruct[] apps) {		
		synchronized(lockObject){
			for(int i=0;i<apps.length;i++){
				// A repeated container id overwrites earlier entries. The tenant recorded is each
				// struct's own tenant id.
				APP_TO_STATE.put(new Long(apps[i].getApplicationContainerId()), new Integer(apps[i].getApplicationState()));
				APPCONTAINER_TO_APPID.put(new Long(apps[i].getApplicationContainerId()),apps[i].getApplicationId());
				APPCONTAINER_TO_TENANTID.put(new Long(apps[i].getApplicationContainerId()), new Long(apps[i].getTenantId()));
			}
		}
	}
	
	public final int getApplicationState(long applicationContainerId,DbService dbService) throws ServerOperationFailed{
		// dbService is required even when the state is already cached.
		if (dbService == null) {
			throw new IllegalArgumentException("dbService must not be null");
		}
		
		int state = 0;
		// A miss queries and stores while holding the lock, so each container is read from the
		// database once until cleared.
		synchronized(lockObject){
			if(APP_TO_STATE.containsKey(new Long(applicationContainerId))){
				Integer appState = (Integer) APP_TO_STATE.get(new Long(applicationContainerId));
				state = appState.intValue();
			}else{
				try{
					state = dbService.getApplicationState(applicationContainerId);
					APP_TO_STATE.put(new Long(applicationContainerId), new Integer(state) );
				}catch(DbOperationFailed e){
					// A failed read stores nothing, so the next call queries again.
					throw new ServerOperationFailed(e);
				}
				
			}
		}
		return state;
	}
	
	
	
	/**Method which given a processDefinition Id, will return back the workflow application
	 * state associated with the process definition Id.
	 * @param processDefinitionId
	 * @param dbService
	 * @return int 
	 * @throws ServerOperationFailed
	 */
	public final int getApplicationStateForProcessDefinition(long processDefinitionId,DbService dbService) throws ServerOperationFailed{
		if (dbService == null) {
			throw new IllegalArgumentException("dbService must not be null");
		}
		
		// Each call loads the full definition just to reach its container id. Only the state
		// lookup itself is cached.
		ProcessDefinitionER processDefinitionER = LookupService.getProcessDefinition(processDefinitionId);
		ProcessDefinitionStruct processDefinition = processDefinitionER.getAllDetails();
		
		return getApplicationState(processDefinition.getApplicationContainerId(),dbService);
	}
	
	
	/**Method which given a processInstance Id, will return back the workflow application
	 * state associated with the process instance Id.
	 * @param long the processInstanceId
	 * @param dbService DbService to get information from the database
	 * @return int state of the workflow application that is associated with the process instance Id
	 * @throws ServerOperationFailed
	 */
	public final int getApplicationStateForProcessInstance(long processInstanceId,DbService dbService) throws ServerOperationFailed{
		if (dbService == null) {
			throw new IllegalArgumentException("dbService must not be null");
		}
		
		ProcessInstanceER processInstanceER = LookupService.getProcessInstance(processInstanceId);
		ProcessInstanceStruct processInstance = processInstanceER.getAllDetails(null);
		
		return getApplicationState(processInstance.applicationContainerId,dbService);
	}

	/**
	* Method to return the Application ID based on an Application Container ID
	* Intended for use in printing error messages to a more friendly form
	*/
	
	
	public String getApplicationIDForApplicationContainer(long applicationContainerId) throws ServerOperationFailed
	{
		WorkflowApplicationStruct[] wfa = null;
		String appName = null;
		DbService dbService = null;
             
		synchronized(lockObject){
			try{
				// The connection is taken before the cache check, so even a cache hit acquires and
				// releases one.
				dbService = LookupService.getDbService();

				if (dbService == null) {
					throw new IllegalArgumentException("dbService must not be null");
				}
				// This also finds entries stored by addAppContainerToAppIdCache before the data
				// reached the database.
				if(APPCONTAINER_TO_APPID.containsKey(new Long(applicationContainerId)))
				{
					return (String)APPCONTAINER_TO_APPID.get(new Long(applicationContainerId));		
				}			
				// A miss reads all applications and caches only the matching one.
				// DbOperationFailed is logged and null is returned.
				wfa = dbService.getAllApplications();

			}catch(DbOperationFailed dbo){
				dLog.prnEx(dbo, "ApplicationStateCache.getApplicationIDForApplicationContainer failure");
			}finally{
				LookupService.releaseConnectionLogErrors(dbService);
				dbService = null;
			}

			if(wfa == null){
				return appName;
			}

			for(int i=0;i<wfa.length;i++){
				// There is no break, so if several structs share the container id, the last one
				// wins.
				if(wfa[i].getApplicationContainerId() == applicationContainerId){
					APPCONTAINER_TO_APPID.put(new Long(applicationContainerId), wfa[i].getApplicationId());
					appName = wfa[i].getApplicationId();
				}		
			}
			return appName;
		}
	}
	
	/**
	 * Method which given an application container Id, will return back the Tenant
	 * Id associated with the application container
	 * @param applicationContainerId
	 * @return tenant id or throw an error once not found
	 * @throws ServerOperationFailed
	 */
	public long getTenantIdForApplicationContainer(long applicationContainerId) throws ServerOperationFailed{
		WorkflowApplicationStruct[] wfa = null;
		DbService dbService = null;
		long tenantId = 0L;

		synchronized(lockObject){
			try{
				dbService = LookupService.getDbService();

				if (dbService == null) {
					throw new IllegalArgumentException("dbService must not be null");
				}
				if(APPCONTAINER_TO_TENANTID.containsKey(new Long(applicationContainerId)))
				{
					return ((Long)APPCONTAINER_TO_TENANTID.get(new Long(applicationContainerId))).longValue(); 					
				}						
				wfa = dbService.getAllApplications();

			}catch(DbOperationFailed dbo){
				dLog.prnEx(dbo, "ApplicationStateCache.getTenantIdForApplicationContainer failure");
			}finally{
				LookupService.releaseConnectionLogErrors(dbService);
				dbService = null;
			}

			boolean check = false;               

			// A null wfa, left by a logged DbOperationFailed, falls through to the not-found error
			// below.
			for(int i=0;wfa != null && i<wfa.length;i++){
				if(wfa[i].getApplicationContainerId() == applicationContainerId){
					APPCONTAINER_TO_TENANTID.put(new Long(applicationContainerId), new Long(wfa[i].getTenantId()));
					tenantId = wfa[i].getTenantId();
					check = true;
					break;
				}		
			}

			// Reports 30410 with the container id when no application matches.
			if(!check){
				//if the database is out of sync with the cached information, throw an error
				ServerOperationFailed sof = 
					new ServerOperationFailed(30410);	
				sof.setParam(0,applicationContainerId);
				throw sof;
			}
			
			return tenantId;
		}
	}
	/**
	 * Method which given an application id, will return back the application 
	 * container Id associated with the application id
	 * @param appId
	 * @param tenantId
	 * @return
	 * @throws ServerOperationFailed
	 */
	public long getAppContainerIdForAppId(String appId, long tenantId) throws ServerOperationFailed{
		
		DbService dbService = null;
		long applicationContainerId = -1;

		Map APPID_TO_APPCONTAINER = null;
		synchronized(lockObject){
			APPID_TO_APPCONTAINER = (HashMap) TENANT_TO_APPLICATION.get(new Long(tenantId));
			if(APPID_TO_APPCONTAINER!=null){
				Long applicationContainer = (Long)APPID_TO_APPCONTAINER.get(appId);
				if(applicationContainer != null)
				{
					return applicationContainer.longValue();
				}
			}
		}
		try
		{	
			// A miss replaces the tenant's whole inner map with one holding only this appId. Other
			// appIds cached for the tenant are then loaded again on their next lookup.
			APPID_TO_APPCONTAINER = new HashMap();
			dbService = LookupService.getDbService();
			applicationContainerId = dbService.getApplicationContainerId(appId, tenantId);
			APPID_TO_APPCONTAINER.put(appId, new Long(applicationContainerId));
			synchronized(lockObject){
				TENANT_TO_APPLICATION.put(new Long(tenantId), APPID_TO_APPCONTAINER);
			}
			return applicationContainerId;
		}
		catch (Exception e)
		{	
			// Any failure here surfaces as 22057 carrying the appId.
			ServerOperationFailed sof = new ServerOperationFailed(22057);	
			sof.setParam(0,appId);
			dLog.prnEx(sof, "getAppContainerId(): ");
			throw sof; 
		}
		finally
		{	
			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
		}                        
	}
	
	/**Clear all Cached Values for Workflow Application States*/
	public final void clearCache(){
		dLog.prn(2,"Inside clearCache()");
		
		synchronized(lockObject){
			APP_TO_STATE.clear();
			APPCONTAINER_TO_APPID.clear();
			APPCONTAINER_TO_TENANTID.clear();
			TENANT_TO_APPLICATION.clear();
		}
		
	}
	
	/**Clear all Values associated with a particular workflow application.
	 * @param applicationContainerId the application container id of the workflow application
	 * */
	public final void clearCache(long applicationContainerId){
		dLog.prn(2,"Inside clearCache(" + applicationContainerId + ")");
		
		synchronized(lockObject){
			/**We should have an entry in all HashMap after retrieving the workflow application data from the database*/
			APP_TO_STATE.remove(new Long(applicationContainerId));
			APPCONTAINER_TO_APPID.remove(new Long(applicationContainerId));
			APPCONTAINER_TO_TENANTID.remove(new Long(applicationContainerId));
		}
		
	}
	
	/**
	 * Clear all Values associated with a particular workflow application using App Id and tenant Id.
	 * @param tenantId the id of the tenant associated with the workflow application
	 * @param appId the id of the workflow application
	 */
	public final void clearApplicationCacheForTenant(long tenantId, String appId){
		dLog.prn(2,"Inside clearCache(" + appId + ")");
		
		synchronized(lockObject){
			/**We should have an entry in all HashMap after retrieving the workflow application data from the database*/
			Map application = (HashMap) TENANT_TO_APPLICATION.get(new Long(tenantId));			
			if(application==null){
				return;
			}
			Long applicationId = (Long) application.get(appId);
			
			if(applicationId==null){
				return;
			}
			// The appId-to-container entry and the container-keyed entries are removed.
			APP_TO_STATE.remove(applicationId);
			APPCONTAINER_TO_APPID.remove(applicationId);
			APPCONTAINER_TO_TENANTID.remove(applicationId);
			application.remove(appId);
			TENANT_TO_APPLICATION.put(new Long(tenantId), application);
		}
		
	}
	
	/**
	 * Clear all Values associated with a particular workflow application using the tenant Id
	 * @param tenantId the id of the tenant to be flushed out from cache
	 */
	public final void clearTenantCache(long tenantId){
		dLog.prn(2,"Inside clearCache_Tenant(" + tenantId + ")");
		
		WorkflowApplicationStruct[] workflowapplicaiton = null;
		DbAccessHelperSR dbah;
		
		try {
			// Read outside the lock. If it fails, all container-keyed entries are cleared along
			// with the tenant's appId map and the TenantCommon cache.
			dbah = LookupService.getDbAccessHelper();
			workflowapplicaiton = dbah.getAllApplicationForTenant(tenantId);
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(22057);				
			dLog.prnEx(sof, "ApplicationStateCache.clearTenantCache failure");
		}
		
		synchronized(lockObject){
			/**We should have an entry in all HashMap after retrieving the tenant data from the database*/			
			if(workflowapplicaiton == null){
				APP_TO_STATE.clear();
				APPCONTAINER_TO_APPID.clear();
				APPCONTAINER_TO_TENANTID.clear();
			}
			for(int i=0;workflowapplicaiton != null && i<workflowapplicaiton.length;i++){
				APP_TO_STATE.remove(new Long(workflowapplicaiton[i].getApplicationContainerId()));
				APPCONTAINER_TO_APPID.remove(new Long(workflowapplicaiton[i].getApplicationContainerId()));
				APPCONTAINER_TO_TENANTID.remove(new Long(workflowapplicaiton[i].getApplicationContainerId()));
			}			
			TENANT_TO_APPLICATION.remove(new Long(tenantId));			
			// The TenantCommon cache for the tenant is cleared while lockObject is still held.
			TenantCommon.clearCache(tenantId);
		}
		
	}
		
}
