package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.util.Hashtable;

import javax.ejb.EJBLocalObject;
import javax.ejb.Handle;

/**
 * Local EJB component interface, so only callers in the same JVM as the bean can use it. Tenants
 * are identified here both by a long (loadAllTriggers, getAllApplicationForTenant) and by a String
 * (getTenant), so callers must hold the right form for each call.
 */
public interface DbAccessHelperSR extends EJBLocalObject
{
  /**
   * Interface fields are implicitly public, static and final, so these string constants are shared
   * by implementers and callers.
   */
  String ADMINUSER = "adminUser";
  String SUPERUSER = "superUser";
  String TENANTID = "tenantId";  
  
  
  /**
   * Returns an array of HistoryStruct representing all
   * the events posted by the enactment-side
   * daemon which have not yet been handled.
   **/
  public HistoryStruct[] getAllUnhandledEnactmentEvent() throws ServerOperationFailed;
  
  /**
   * Returns the same HistoryStruct form as getAllUnhandledEnactmentEvent and, like the other
   * queries here, declares ServerOperationFailed for failure.
   */
  public HistoryStruct[] getAllApplicationStoppedEvents() throws ServerOperationFailed;

  /**
   * Returns an array of TimerInstanceStruct representing all
   * the unhandled Timer Instances which have expired or need to be destroyed.
   **/
  public TimerInstanceStruct[] getAllUnhandledTimerInstance() throws ServerOperationFailed;

  /**
   * returns the list of tenants in the system.
   * @return TenantStruct list of tenants
   * @throws ServerOperationFailed
   */
  public TenantStruct[] getAllTenants() throws ServerOperationFailed;  
  
  /**
   * Acts on posted timer events.
   **/
  public void processTimerEvent(TimedEvent timedEvent, EventSet eventSet) throws ServerOperationFailed;
  
  /**
   * Cleans up old users
   * @throws ServerOperationFailed
   */
  public void removeOldUsers() throws ServerOperationFailed;
  
  
  /**
   * Loads all the internal triggers
   * @param tenantId
   * @throws ServerOperationFailed
   */
  public void loadAllTriggers( long tenantId) throws ServerOperationFailed;
  
  /**
   * Returns an array of all KPI's defined in the system.
   * @return
   * @throws ServerOperationFailed
   */
  public KPIDefinitionStruct[] getAllKPIs() throws ServerOperationFailed;
  
  /**
   * Returns a KPI based on its id.
   * @param kpiId
   * @return
   * @throws ServerOperationFailed
   */
  public KPIDefinitionStruct getKPI( long kpiId) throws ServerOperationFailed;

  /**
   * Persist the threshold statistics
   * @param threshold
   * @throws ServerOperationFailed
   */
  public void updateThreshold( ThresholdDefinitionStruct threshold) throws ServerOperationFailed;
 
  /**
   * Returns the value of the given KPI
   * @param kpiId
   * @return
   * @throws ServerOperationFailed
   */
  public long getKPIValue( long kpiId) throws ServerOperationFailed;  
  
  /**
   * Create an empty row to store the Cluster related operations
   * @throws ServerOperationFailed
   */
  public void creatServerHeartBeatRecord() throws ServerOperationFailed;
  
  /**
   * Update the timestamp for current Cluster Node & get other Cluster Node states
   * @throws ServerOperationFailed
   */
  public EventSet updateServerHeartBeatRecord() throws ServerOperationFailed;  
  
  /**
   * Update the Error state of a Cluster Node
   * @param node
   * @throws ServerOperationFailed
   */
  public void updateClusterNodeErrorState( String node) throws ServerOperationFailed;
  
  /**
   * Update the Target state of a Cluster Node
   * @param nodeId
   * @param targetState
   * @throws ServerOperationFailed
   */
  public void setClusterNodeTargetState( long nodeId, int targetState) throws ServerOperationFailed;
  
  /**
   * Remove Element Locks held for User
   * @param userId
   * @return
   * @throws ServerOperationFailed
   */
  public int deleteUserElementLocks( long userId) throws ServerOperationFailed;  
  
  /**
   * Returns an array of all applications for a given tenant.
   * @param tenantId the id of the tenant
   * @return
   * @throws ServerOperationFailed
   */
  public WorkflowApplicationStruct[] getAllApplicationForTenant( long tenantId) throws ServerOperationFailed;
  
  /**
   * Returns the tenant, if it exists, for the given tenant identifier.
   * @param tenantId the identifier of the tenant
   * @return
   * @throws ServerOperationFailed
   */
  public TenantStruct getTenant( String tenantId) throws ServerOperationFailed;   

  
  /**
   * Acts on Process level timers
   * @param timer
   * @param eventSet
   * @throws ServerOperationFailed
   */
  public void processAppTimerInstance(TimerInstanceStruct timer, EventSet eventSet) throws ServerOperationFailed;
  
  
  /**
   * This is the only method here that declares plain Exception, so callers must catch Exception
   * and not only ServerOperationFailed. The result is a raw Hashtable, so callers cast whatever
   * they read from it. An EJB Handle is serializable, so enginehandle can be kept and later used
   * to get the engine reference again.
   */
  public Hashtable loginUser(java.lang.String user, java.lang.String password, 
	                       long           locale,
	                       java.lang.String clientAddress, int loginmode,boolean administrator, Handle enginehandle) throws Exception;  
      
}
