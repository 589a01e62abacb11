/*
 * Extends BaseUserAgent with operations for applications (install, start, stop, state), server,
 * application and tenant properties, tenant records, timers and comments on activities, team
 * status, debugging, JMS checks and search. Every method declares both RemoteException and
 * ServerOperationFailed, so callers handle both. Process instances, activities and timers are
 * addressed by long ids; applications and tenants by String names or ids.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.BaseUserAgent;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Extension of the <code>BaseUserAgent</code>.
 */
public interface UserAgent extends BaseUserAgent
{
  /**
   * Takes the process instance id first, then the activity id, and returns arrow instance structs.
   */
  public com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct[] piGetChoiceArrowInstances(long piId, long actId, String clientContext) throws java.rmi.RemoteException, ServerOperationFailed;
  public void piSetWorkItemPriority(long piId, long wId, int priority, String client) throws java.rmi.RemoteException, ServerOperationFailed;
  public void updateIflowProperty(java.util.Properties properties) throws java.rmi.RemoteException, ServerOperationFailed;

  /**
   * Takes a timerID besides the process and activity instance ids, whereas
   * ProcessInstanceIntf.deleteActivityTimer takes only piid and aiid.
   */
  public void piDeleteActivityTimer(long piid, long aiid, long timerID, String clientContext) throws java.rmi.RemoteException, ServerOperationFailed;

  public com.belnonex.iflow.model.workflow.Application[] getApplicationList() throws RemoteException, ServerOperationFailed;

  // application states
  public int getApplicationState(String appName) throws RemoteException, ServerOperationFailed;
  /**
   * install, uninstall and update each take a clean flag, start takes asSnapshot and stop takes
   * force; all address the application by its name.
   */
  public void installApplication(String appName, boolean clean) throws RemoteException, ServerOperationFailed;
  public void startApplication(String appName, boolean asSnapshot) throws RemoteException, ServerOperationFailed;
  public void stopApplication(String appName, boolean force) throws RemoteException, ServerOperationFailed;
  public void uninstallApplication(String appName, boolean clean) throws RemoteException, ServerOperationFailed;
  public void updateApplication(String appName, boolean clean) throws RemoteException, ServerOperationFailed;
  /**
   * Pairs with getApplicationState: both use an int state for the named application.
   */
  public void setApplicationState(String appName, int state) throws RemoteException, ServerOperationFailed;

  public void setServerProperties(Properties properties) throws RemoteException, ServerOperationFailed;
  /**
   * Application variables are read and written as Properties keyed by application name.
   */
  public Properties getApplicationVariables(String applicationName) throws RemoteException, ServerOperationFailed;
  public void setApplicationVariables(String applicationName, Properties variableProperties) throws RemoteException, ServerOperationFailed;
  public Properties getServerProperties(boolean outputDefaults) throws RemoteException, ServerOperationFailed;
  /**
   * Argument order is process instance, activity, user, whereas ProcessInstanceIntf.recall takes
   * the user id first, then the process instance id and a client context.
   */
  public void piRecall(long piId, long actId, long currentUserId) throws RemoteException, ServerOperationFailed;

  /**
   * Timers are named here by activity id and timer id, both longs, while the ProcessInstanceIntf
   * timer calls take an instance id and a String iterator instance id; rescheduleTimer adds the
   * new due date as a long.
   */
  public void cancelTimer(long actId, long timerId) throws RemoteException, ServerOperationFailed;
  public void rescheduleTimer(long actId, long timerId, long newDueDate) throws RemoteException, ServerOperationFailed;
  public void resetTimer(long actId, long timerId) throws RemoteException, ServerOperationFailed;
  public void expireTimer(long actId, long timerId) throws RemoteException, ServerOperationFailed;

  public com.belnonex.iflow.dbadapter.dataobjects.CommentStruct addComment( com.belnonex.iflow.dbadapter.dataobjects.CommentStruct newData, long piId) throws java.rmi.RemoteException, ServerOperationFailed;
  /**
   * entityType is a long and entityId an int here, the reverse of ProcessInstanceIntf.getComments,
   * and a sessionId is passed instead of a client context; deleteComment also takes a sessionId,
   * while addComment takes the process instance id.
   */
  public com.belnonex.iflow.dbadapter.dataobjects.CommentStruct[] getComments( long entityType, int entityId, long sessionId) throws java.rmi.RemoteException, ServerOperationFailed;
  public void deleteComment( com.belnonex.iflow.dbadapter.dataobjects.CommentStruct comment, long sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

  public void refreshAllUsersProfileCache() throws ServerOperationFailed, RemoteException;

  /**
   * Returns a String; deleteTenant, getTenant, activateTenant and deactivateTenant identify a
   * tenant by a String tenantId, while the two property calls take a tenant name.
   */
  public String createTenant(com.belnonex.iflow.dbadapter.dataobjects.TenantStruct tenant, java.util.Properties properties) throws
    RemoteException,ServerOperationFailed;
  public void deleteTenant(String tenantId) throws RemoteException,ServerOperationFailed;
  public com.belnonex.iflow.dbadapter.dataobjects.TenantStruct[] getTenants() throws RemoteException,ServerOperationFailed;
  public com.belnonex.iflow.dbadapter.dataobjects.TenantStruct getTenant(String tenantId) throws RemoteException,ServerOperationFailed;
  public void updateTenant(com.belnonex.iflow.dbadapter.dataobjects.TenantStruct tenant) throws RemoteException,ServerOperationFailed;
  public void activateTenant(String tenantId) throws RemoteException,ServerOperationFailed;
  public void deactivateTenant(String tenantId) throws RemoteException,ServerOperationFailed;
  public java.util.Properties getTenantProperties(String tenantName, boolean getDefaults) throws RemoteException,ServerOperationFailed;
  public void setTenantProperties(String tenantName, java.util.Properties properties) throws RemoteException,ServerOperationFailed;

  /**
   * Maps a user id string to a long; createApplicationSpace and updateApplicationOwner take the
   * application as a String.
   */
  public long chooseApplication(String userId) throws RemoteException, ServerOperationFailed;
  public void createApplicationSpace(String sApplication, String userId) throws RemoteException, ServerOperationFailed;

  public void updateApplicationOwner(String sApplication, String sUserId) throws RemoteException, ServerOperationFailed;

  public String getApplicationRootFolderName(String applicationId) throws RemoteException, ServerOperationFailed;

  /**
   * The boolean picks between members and managers; the resulting String array fits the
   * teamMembers parameter of getTeamWorkStatus, which also takes an application id as long.
   */
  public String[] getTeamMembersOrManagers(String userId, boolean returnTeamMembers) throws RemoteException, ServerOperationFailed;
  public com.belnonex.iflow.dbadapter.dataobjects.WorkStatusStruct[] getTeamWorkStatus(String userId, String[] teamMembers, long applicationId) throws RemoteException, ServerOperationFailed;

  /**
   * Takes process instance id, activity instance id, then client context, while
   * ProcessInstanceIntf.acitivityInstanceAbort takes the client context first.
   */
  public void acitivityInstanceAbort(long piid, long aiid, String clientContext) throws RemoteException, ServerOperationFailed;

  /**
   * Takes a name and returns a long; getProcessSchedulerTimers likewise looks up by process name.
   */
  public long pdStartProcessFromSystemPD(String pdn) throws java.rmi.RemoteException, ServerOperationFailed;
  public com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct[] getProcessSchedulerTimers(String processName) throws RemoteException, ServerOperationFailed;


  /** An iterator over the history of one activity instance of a process instance. */
  public long niGetHistory(long processId, long activityInstanceId, String clientContext) throws RemoteException, ServerOperationFailed;
  /** The names of the complex data types the schemas of the application define. */
  public String[] getApplicationComplexDataTypes(String applicationName) throws RemoteException, ServerOperationFailed;
  /** Makes the folder of the application the one the complex data types are read from. */
  public void setApplicationRootPath(String applicationName) throws RemoteException, ServerOperationFailed;
  /**
   * Both map a long key plus a String tenantId to an int sequence id.
   */
  public int getProcessDefinitionSequenceId(long processDefinitionKey, String tenantId) throws RemoteException, ServerOperationFailed;
  public int getProcessInstanceSequenceId(long processInstanceKey, String tenantId) throws RemoteException, ServerOperationFailed;
  /** Validates an XML value of a process attribute against the attribute's schema. */
  public void validateContent(String propertyName, String propertyValue, String tenantId, long processInstanceId) throws RemoteException, ServerOperationFailed;
  /**
   * Overload that takes a ProcessDefinitionStruct in place of the process instance id.
   */
  public void validateContent(String propertyName, String propertyValue, String tenantId, com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct planDefStruct) throws RemoteException, ServerOperationFailed;
  public String getShortNameForNamespace(String nameSpace, String applicationName) throws RemoteException, ServerOperationFailed;
  /** The XPaths of the complex data type (name#namespace) of the application. */
  public String[] getComplexUdaXPathsForApplication(String applicationName, String nameSpace) throws RemoteException, ServerOperationFailed;
  /**
   * Arguments go tenant id, uda, application name, then process instance id.
   */
  public String getExternalizedUDAValue(String tenantId, String uda, String applicationName, long processInstanceId) throws RemoteException, ServerOperationFailed;
  /** Sets the debug state of an activity instance. */
  public void resumeDebug(long activityInstanceId, long processInstanceId, int mode) throws RemoteException, ServerOperationFailed;
  /** Sets the debug state of an activity instance, or of all (-1) of the process instance. */
  public void changeDebugMode(long processInstanceId, long activityInstanceId, int mode) throws RemoteException, ServerOperationFailed;
  public com.belnonex.iflow.server.dataobjects.ServerStatusStruct[] getAllServerStatus() throws RemoteException, ServerOperationFailed;
  /** Checks the JMS destinations of this server; returns the id of the report. */
  public long executeLocalJMSTest() throws RemoteException, ServerOperationFailed;
  /**
   * Takes the id returned by executeLocalJMSTest; executeGlobalJMSTest also takes a long id and
   * returns the status array directly.
   */
  public com.belnonex.iflow.server.dataobjects.JMSStatusStruct[] getLocalJMSTestReport(long id) throws RemoteException, ServerOperationFailed;
  public com.belnonex.iflow.server.dataobjects.JMSStatusStruct[] executeGlobalJMSTest(long id) throws RemoteException, ServerOperationFailed;
  /** Finds the process instances of an application whose name, description, data or comments contain a text. */
  public com.belnonex.iflow.search.dataobjects.WFObjectSearchResultWrapper search(com.belnonex.iflow.search.dataobjects.WFObjectSearchStruct searchStruct) throws RemoteException, ServerOperationFailed;
}
