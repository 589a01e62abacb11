package com.belnonex.iflow.ddframework.intf;

import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

/**
 * Host Interface. This interface is passed to every adapter during creation and
 * allows the adapter to query information about the host environment
 * 
 */
public interface AdapterHost {
	/**
	 * Returns the DMS Adapter used by the DDFramework
	 * 
	 * @return The Adapter
	 * @throws DdfOperationFailed 
	 */
	public abstract DmsSession getDmsSession() throws DdfOperationFailed;

	/**
	 * Returns the DIR Adapter used by DDFramework
	 * 
	 * @return The Adapter
	 * @throws DdfOperationFailed 
	 */
	public abstract DirSession getDirSession() throws DdfOperationFailed;

	/**
	 * Returns the current active client id.
	 * 
	 * @return clientId
	 */
	public abstract long getClientId();

	/**
	 * Returns a property value provided by the host.
	 * 
	 * @param property
	 *            The name of the property to return
	 * @return The property value
	 */
	public abstract String getProperty(String property);
	
	/**
	 * Lets the adapter change the tenant id held by the host; the client id, by contrast, can only
	 * be read.
	 */
	public abstract void setTenantId(long tenantId);
	
	/**
	 * Like getClientId, this declares no DdfOperationFailed, unlike the session getters.
	 */
	public abstract long getTenantId();
}
