/*
 * Declares what a process definition offers on top of BaseProcessDefinitionIntf: creating and
 * starting process instances, which come back as ProcessInstanceER, handing out the enactments,
 * notifications and timer instances to post as Vectors, and access checks, event posting and
 * unlocking. All methods declare ServerOperationFailed except the four Vector getters.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.intf.BaseProcessDefinitionIntf;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;

public interface ProcessDefinitionIntf extends BaseProcessDefinitionIntf
{

  public com.belnonex.iflow.serveree.intf.ProcessInstanceER createProcess(String clientContext) throws ServerOperationFailed ;
  /**
   * createSubProc and createProcessWithData take the same three arrays; only createSubProc also
   * takes a client context.
   */
  public com.belnonex.iflow.serveree.intf.ProcessInstanceER createSubProc(com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement[] ppvals, com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] pdv, com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] pavs, String clientContext) throws ServerOperationFailed;
  public com.belnonex.iflow.serveree.intf.ProcessInstanceER startProcess(String clientContext) throws ServerOperationFailed;
  /**
   * These Vectors carry no element type, so callers cast each entry they read.
   */
  public java.util.Vector getEnactmentsToPost();
  public java.util.Vector getNotificationsToPost();
  public java.util.Vector getTimerInstanceToPost();
  public boolean checkAccessPermission(ProcessDefinitionStruct pDesc, String userId) throws com.belnonex.iflow.common.exceptions.ServerOperationFailed;
  public java.util.Vector getSQNotificationsToPost();
  public ProcessInstanceER createProcessWithData(ProcessInstanceAVLElement[] ppvals, NameValueStruct[] pdv, NameValueStruct[] pavs) throws ServerOperationFailed;

  public void push(NotificationData n) throws ServerOperationFailed;
  /**
   * post takes a whole TWFEvent array, while push takes a single NotificationData.
   */
  public void post(TWFEvent[] eventArr) throws ServerOperationFailed;

  public String getErrorActionSet() throws ServerOperationFailed;    
  public void unlockProcessDefinition(String lockingClient) throws ServerOperationFailed;
  
}
