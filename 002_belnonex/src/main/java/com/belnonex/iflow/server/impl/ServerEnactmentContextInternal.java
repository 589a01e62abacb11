package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

/**
 * Internal hooks the engine needs beyond ServerEnactmentContext: exception status from process and
 * activity events, the catch-exception mode, the application container, the tenant, and the
 * attribute definitions. LegacyIEC casts to ServerEnactmentContextImpl rather than to this
 * interface to reach getAllProcessAttributes.
 */
public interface ServerEnactmentContextInternal extends ServerEnactmentContext {

  /*
   * called on return from process / activity event to indicate any exception that was encountered
   * during processing
   */
  void setLastException(Exception ex);
  
  /*
   * called on failure to indicate whether the exception should be caught and an activity breakpoint applied
   * or not caught and activity / process failed
   */
  void setCatchException(int catchException);
  /*
	* indicates whether an exception should be caught and an activity breakpoint applied
	*/
  int getCatchException();
  
  /*
   * Indicates the container for the currently running activity.
   */
  public long getApplicationContainerId() throws ServerOperationFailed;
  /*
   * Register the current application container
   */
  public void setApplicationContainerId(long applicationContainerId);
  
  /**
   * Returns the id of the current tenant
   */
  long getTenantId();
  
  /*
   * Sets the id of the current tenant
   */
  public void setTenantId(long tenantId);
  
  /**
   * Returns all the process attribute definitions associated with the current (sub)process 
   * definition.
   * @return The attribute definitions.
   * @see com.belnonex.iflow.server.dataobjects.AVLElement
   * @throws Exception
   *           Error occurred retrieving the definitions.
   */
  AVLElement[] getAllProcessAttributes() throws Exception;
  
	/**
	 * Indicates whether owner info should not be set
	 * @param mode
	 */
	public void setIgnoreProcessOwnerFlag(boolean mode);

}
