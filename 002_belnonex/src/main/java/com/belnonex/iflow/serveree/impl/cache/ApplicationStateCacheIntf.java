package com.belnonex.iflow.serveree.impl.cache;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;

/**
 * Interface of a cache that tracks the State of Workflow Applications, to
 * allow the quick determination if any ProcessDefinitions or ProcessInstances
 * belong to a workflow application who's state prohibits any actions.
 * <P>
 * As Workflow Applications are required for both Processes and Activities, 
 * the cache will also track the Application that both these belong, so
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
 * addAppContainerToAppIdCache is added to allow the dataimporter to store the 
 * Container Id, App Id value BEFORE the import of values to the DB can be done.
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
public interface ApplicationStateCacheIntf {

	/**
	 * Returns the state of an application container. In ApplicationStateCache, dbService must be
	 * non-null and is queried only on a cache miss.
	 */
	public int getApplicationState(long applicationContainerId,DbService dbService) throws ServerOperationFailed;

	/**
	 * Resolves the process definition to its application container, then returns that container's
	 * state.
	 */
	public int getApplicationStateForProcessDefinition(long processDefinitionId,DbService dbService) throws ServerOperationFailed;
	
	/**
	 * Resolves the process instance to its application container, then returns that container's
	 * state.
	 */
	public int getApplicationStateForProcessInstance(long processInstanceId,DbService dbService) throws ServerOperationFailed;
	
	/** Clear CurrentCache */
	public void clearCache();
	/** Clear Cache for a specified App container Id */
	public void clearCache(long applicationContainerId);
	/** Clear Cache for a specified Tenant */
	public void clearTenantCache(long tenantId);
	/** clear App Cache for application & tenant id */
	public void clearApplicationCacheForTenant(long tenantId, String appId);
	
	/* 
	 * Method to return the Application ID based on an Application Container ID
	 * This is used in error messages to return more user friendly message to the client
	 */
	public String getApplicationIDForApplicationContainer(long applicationContainerId) throws ServerOperationFailed;

	/*
	 * Method to return the Tenant ID based on an Application Container ID
	 * In certain places, only the app container id is available, so we must
	 * determine which tenant owns the definition.
	 */
	public long getTenantIdForApplicationContainer(long applicationContainerId) throws ServerOperationFailed;

	/*
	 * Method to return the Application Container ID based on an Application Id and a TenantId
	 */
	public long getAppContainerIdForAppId(String appId, long tenantId) throws ServerOperationFailed;
	
	/*Method to allow the Application Containers to be added to the cache outside normal workflow.*/
	public void addAppContainerToAppIdCache(long applicationContainerId, String appId);
	/**Initialize HashMaps of Application Container with Tenant and Application Id*/
	public void putApplications(long tenantId, WorkflowApplicationStruct[] apps);
	
}
