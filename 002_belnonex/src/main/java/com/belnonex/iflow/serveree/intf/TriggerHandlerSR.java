package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.model.workflow.TriggerResult;

import javax.ejb.EJBLocalObject;

/**
 * The session side interface for the TriggerHandlerBean Session Bean.
 */
public interface TriggerHandlerSR extends EJBLocalObject
{
    /**
     * Called by events from file triggers.
     **/
  public TriggerResult processFile(String fileUrl, long tenantId) throws ServerOperationFailed;

  /**
   * Called by events from Message Queues.
   **/
  public TriggerResult processEventXml(String eventXml, long tenantId) throws ServerOperationFailed;

  
  /**
   * Unlike processFile and processEventXml, this declares no checked exception, so implementations
   * cannot throw ServerOperationFailed from it.
   */
  public void startProcessForKPI( long kpiDefId, NameValueStruct[] nvStruct);
}
