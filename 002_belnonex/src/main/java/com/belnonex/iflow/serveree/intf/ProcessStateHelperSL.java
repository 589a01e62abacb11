package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.BaseUserAgent;
import com.belnonex.iflow.serveree.impl.common.PDPublishInfo;

import javax.ejb.EJBLocalObject;

/**
 * Local, Stateless EJB component that handles global events for the Process State Idioms, associated with the life cycle of the
 * process definition.
 */

public interface ProcessStateHelperSL extends EJBLocalObject {
  
  /**
   * Reads global/centralized EAR data, sets the process definition state (helper method), creates/updates corresponding global
   * data and writes out all data to the global complex data field of the process instance.
   * 
   * @param pdpInfo the PDPublishInfo object for the current process definition instance (not null)
   * @param newState the new state of the process state idiom (not null)
   * @param clientContext the client context of the current operation
   * @param userAgent the guaranteed non-null userAgent object for the current operation context
   * @throws ServerOperationFailed if an error occurs
   */
  public void setProcDefStateExternal(PDPublishInfo pdpInfo,  String newState, String clientContext, BaseUserAgent userAgent) throws ServerOperationFailed;
  
}
