/*
 * Serves the requests of one logged-in client as a session bean. Most public methods hand a lambda
 * to one of three wrappers: db() for work on a pooled database connection, and pi() or pd() for
 * work on a process instance or process definition bean looked up under the session's context.
 * Every wrapper turns any failure into a ServerOperationFailed with the method's error code, but a
 * ServerOperationFailed already raised keeps its own code. After pi() or pd() work returns, the
 * bean's enactment events, notifications, queue notifications and timer instances move into four
 * pending vectors; afterCompletion posts them only when the transaction commits and clears them
 * either way. Session state shared across calls is the tenant, the client id, the admin flags, the
 * chosen application and a table of open list iterators, which cleanUp releases on logout.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.dataobjects.FilterValues;
import com.belnonex.iflow.common.dataobjects.ListFieldValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppConstants;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantCommon;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.dbadapter.dataobjects.JoinElement;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.QueryConditions;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkStatusStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.wfcore.ApplicationImpl;
import com.belnonex.iflow.model.workflow.Application;
import com.belnonex.iflow.model.workflow.ProcessInstancesUDASet;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.server.impl.metamodel.ProcDefValidator;
import com.belnonex.iflow.server.impl.serverimpl.DashboardKPIImpl;
import com.belnonex.iflow.server.impl.serverimpl.UdaFilterUtil;
import com.belnonex.iflow.server.impl.serverimpl.UserAgentCommon;
import com.belnonex.iflow.common.server.archiving.ArchivedProcInstStruct;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.archiving.ProcessInstance;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.intf.DashboardKPI;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;
import com.belnonex.iflow.server.wfapp.WFAppHandler;
import com.belnonex.iflow.serveree.impl.common.DataSetValues;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.common.NotificationPoster;
import com.belnonex.iflow.serveree.impl.common.PDPublishInfo;
import com.belnonex.iflow.serveree.impl.common.TenantUtils;
import com.belnonex.iflow.serveree.impl.instancesimpl.ProcessInstanceImpl;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessStateHelperSLH;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serveree.intf.UserAgent;
import com.belnonex.iflow.utilities.AppVariableHelper;
import com.belnonex.iflow.utilities.ComplexUDAHelper;
import com.belnonex.iflow.utilities.MetaDataPublisher;
import com.belnonex.iflow.utilities.UDDIPublisher;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.internal.XMLConversions;
import com.belnonex.iflow.model.util.XPathGenerator;
import com.belnonex.ibpm.selftest.MandatoryServiceCheck;
import com.belnonex.iflow.server.dataobjects.JMSStatusStruct;
import com.belnonex.iflow.server.dataobjects.ServerStatusStruct;
import com.belnonex.iflow.server.dataobjects.StatusDetailStruct;
import com.belnonex.iflow.search.dataobjects.WFObjectSearchResultStruct;
import com.belnonex.iflow.search.dataobjects.WFObjectSearchResultWrapper;
import com.belnonex.iflow.search.dataobjects.WFObjectSearchStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.SessionContext;
import javax.ejb.SessionSynchronization;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * The server side of the client API: the work of a logged-in user, done through the engine's
 * process definitions and instances (entity beans), the database service, the iterators and the
 * directory and document services. What the process objects produce for the enactment engine is
 * collected and posted once the transaction of the call has committed (afterCompletion).
 */
public class UserAgentImpl extends UserAgentCommon implements UserAgent, SessionSynchronization
{
  private static final long serialVersionUID = 1L;

  /** Session context of the bean. */
  protected SessionContext context;

  /**
   * The tenant of this session. -1 is also the id that properties() and setServerProperties use
   * for the server-wide settings, so while this field is unset, the tenant-scoped property reads
   * return the server-wide rows.
   */
  protected long tenantId = -1;
  /**
   * checkAdmin passes if either this flag or superUser is set; checkSuper passes only on
   * superUser. isAdmin reports the same either-or test that checkAdmin applies.
   */
  protected boolean adminUser = false;
  protected boolean superUser = false;
  /**
   * The id under which ActiveUsers knows this session. cleanUp deletes it there, and
   * deleteAllUserAgents skips this id so the calling session is not logged out.
   */
  protected long clientId = -1;
  /** "user,clientId", the context the objects of the server know this client by. */
  protected String localClientContext;
  /**
   * Passed together with password to the external helpers (the process state helper, UDDIPublisher
   * and MetaDataPublisher). userName and password are not declared in this class; userName is what
   * ownership defaults, error messages and the DMS login use.
   */
  protected String user;

  /** Process instances, process definitions and iterators this client holds, by id. */
  protected Hashtable piTable = new Hashtable();
  protected Hashtable pdTable = new Hashtable();
  /**
   * Keys are the Long ids that newIterator issues. closeList removes and closes one entry, cleanUp
   * closes them all, and the ei* methods look entries up through iterator().
   */
  protected Hashtable iteratorTable = new Hashtable();
  /**
   * The last id handed out. newIterator pre-increments it, so the first list of a session gets 1,
   * and an id is not handed out again within the session, even after closeList.
   */
  protected long iteratorObjectId = 0;

  /**
   * Both services are opened lazily by dir() and dms(). Being transient, they come back null after
   * the bean is deserialized and are then looked up again on the next use.
   */
  protected transient DirSession dirServiceSR;
  protected transient DmsSession dmsIntf;

  /** The application chosen by the client (chooseApplication). */
  protected long applicationContainerId = -1;

  /** What the calls of the current transaction produced, posted after commit. */
  private transient Vector pendingEnacts = new Vector();
  /**
   * afterCompletion posts these in a fixed order: notifications first, then each queue
   * notification, then all enactment events as one message, and timers last.
   */
  private transient Vector pendingNotifs = new Vector();
  private transient Vector pendingSQNotifs = new Vector();
  private transient Vector pendingTimers = new Vector();

  /**
   * Creates only the logger. tenantId, clientId, the flags and the chosen application keep the
   * defaults declared above until something else in the program fills them.
   */
  public UserAgentImpl()
  {
    dLog = new DebugLog("UserAgentImpl");
  }

  /** Work done on a database connection. */
  protected interface DbWork {
    /**
     * Lets a lambda throw any exception; db() catches it and maps it to a ServerOperationFailed,
     * and always releases the connection.
     */
    Object run(DbService dbs) throws Exception;
  }

  /** Work done on a process instance. */
  protected interface PiWork {
    /**
     * pi() looks the instance up, runs this, and afterwards collects what the bean produced during
     * the call.
     */
    Object run(ProcessInstanceER pi) throws Exception;
  }

  /** Work done on a process definition. */
  protected interface PdWork {
    /**
     * pd() looks the definition up, runs this, and afterwards collects what the bean produced, the
     * timers included.
     */
    Object run(ProcessDefinitionER pd) throws Exception;
  }

  /**
   * Gets a connection from LookupService, runs the work and releases the connection in finally,
   * whether the work returns or throws. Calls can nest: setProcDefState calls db inside pd, and
   * some lambdas call application() or tenant(), which open a second connection of their own. An
   * exception from the lookup itself goes through the same catch.
   */
  protected Object db(int code, String method, DbWork work) throws ServerOperationFailed
  {
    DbService dbs = null;
    try {
      dbs = LookupService.getDbService();
      return work.run(dbs);
    } catch (Exception e) {
      throw failed(code, method, e);
    } finally {
      LookupService.releaseConnectionLogErrors(dbs);
    }
  }

  /**
   * Looks the instance up under localClientContext, not under any clientName the caller passes;
   * that name only goes to the bean's own methods. If the work throws, collect is never reached,
   * so no output of the bean is taken over in that call.
   */
  protected Object pi(long processId, int code, String method, PiWork work) throws ServerOperationFailed
  {
    try {
      ProcessInstanceER pi = LookupService.getProcessInstance(processId, localClientContext);
      Object result = work.run(pi);
      // Collected only after the work has succeeded, so a failed call leaves the pending vectors
      // of the session as they were.
      collect(pi.getEnactmentsToPost(), pi.getNotificationsToPost(), pi.getSQNotificationsToPost(), pi.getTimerInstanceToPost());
      return result;
    } catch (Exception e) {
      throw failed(code, method, e);
    }
  }

  /**
   * Same pattern as pi() for a definition bean, with the definition's four outputs collected after
   * a successful run.
   */
  protected Object pd(long pdId, int code, String method, PdWork work) throws ServerOperationFailed
  {
    try {
      ProcessDefinitionER pd = LookupService.getProcessDefinition(pdId, localClientContext);
      Object result = work.run(pd);
      collect(pd.getEnactmentsToPost(), pd.getNotificationsToPost(), pd.getSQNotificationsToPost(), pd.getTimerInstanceToPost());
      return result;
    } catch (Exception e) {
      throw failed(code, method, e);
    }
  }

  /**
   * Keeps a ServerOperationFailed as it is, so an inner error code survives nested wrappers. For
   * example, application() throws 30407 inside createProcessDefinition's try, and the client still
   * gets 30407, not 10400. Other exceptions are wrapped with the caller's code. The method logs
   * and returns instead of throwing, so callers write 'throw failed(...)' and the compiler sees
   * the throw.
   */
  protected ServerOperationFailed failed(int code, String method, Exception e)
  {
    ServerOperationFailed sof = (e instanceof ServerOperationFailed) ? (ServerOperationFailed) e
        : new ServerOperationFailed(code, e);
    dLog.prnEx(sof, method + "(): ");
    return sof;
  }

  /** Takes over what a process object produced (and empties its vectors). */
  protected void collect(Vector enacts, Vector notifs, Vector sqNotifs, Vector timers)
  {
    // The vectors are null after deserialization. All four are recreated together, which is why
    // afterCompletion tests only pendingEnacts.
    if (pendingEnacts == null) {
      pendingEnacts = new Vector();
      pendingNotifs = new Vector();
      pendingSQNotifs = new Vector();
      pendingTimers = new Vector();
    }
    // Each source vector is emptied after its elements are copied, so handing the same vector in
    // again adds nothing a second time.
    move(enacts, pendingEnacts);
    move(notifs, pendingNotifs);
    move(sqNotifs, pendingSQNotifs);
    move(timers, pendingTimers);
  }

  /**
   * A null source is skipped. This lets collect take null for a kind of output:
   * createProcessDefinition passes null for timers, and recoverEvents passes four nulls only to
   * make sure the vectors exist.
   */
  private static void move(Vector from, Vector to)
  {
    if (from != null) {
      to.addAll(from);
      from.removeAllElements();
    }
  }

  /**
   * Nothing happens at the start of the transaction or before commit; all the posting is done in
   * afterCompletion.
   */
  public void afterBegin()
  {
  }

  public void beforeCompletion()
  {
  }

  /** Posts what the transaction produced once it has committed; drops it otherwise. */
  public void afterCompletion(boolean committed)
  {
    // Nothing has been collected since deserialization, so there are no vectors to post or clear.
    if (pendingEnacts == null)
      return;
    try {
      // On rollback nothing is sent, and the finally block still clears the vectors. Output from a
      // rolled-back call is therefore dropped, not carried into the session's next transaction.
      if (committed) {
        // A new Vector is handed over because the finally block empties pendingNotifs right after
        // the send.
        if (!pendingNotifs.isEmpty())
          NotificationPoster.sendObjectMessage(new Vector(pendingNotifs));
        // Each queue notification goes as a separate message, in the order it was collected. Every
        // element must be an SQNotificationData, or the cast throws.
        for (int i = 0; i < pendingSQNotifs.size(); i++)
          JmsMessagePoster.sendObjectMessage((SQNotificationData) pendingSQNotifs.elementAt(i));
        if (!pendingEnacts.isEmpty()) {
          // All enactment events go in one message as a TWFEvent array. copyInto throws
          // ArrayStoreException for any element that is not a TWFEvent, and that exception is
          // caught below and only logged.
          TWFEvent[] events = new TWFEvent[pendingEnacts.size()];
          pendingEnacts.copyInto(events);
          JmsMessagePoster.sendObjectMessage(events);
        }
        // Called on every commit, even with no timers, and given a copy for the same reason as the
        // notifications.
        TimerEngine.postTimerInstance(new Vector(pendingTimers));
      }
    } catch (Exception e) {
      // A failing post is logged and not rethrown, because the transaction has already ended. The
      // posts after it in this block are skipped, and the finally block still clears all four
      // vectors.
      dLog.prnEx(e, "afterCompletion(): ");
    } finally {
      pendingEnacts.removeAllElements();
      pendingNotifs.removeAllElements();
      pendingSQNotifs.removeAllElements();
      pendingTimers.removeAllElements();
    }
  }

  /** True if the two application ids name the same application ("" and null are the same). */
  public static boolean sameApplication(String appId1, String appId2)
  {
    // Trims both ids and compares them ignoring case. For example, ' Sales ' and 'sales' match,
    // and null matches '   ' because both become the same trimmed text.
    String a = appId1 == null ? "" : appId1.trim();
    String b = appId2 == null ? "" : appId2.trim();
    return a.equalsIgnoreCase(b);
  }

  /** Releases what the client holds and removes it from the active users. */
  protected void cleanUp()
  {
    dLog.prn(2, "cleanUp()");
    // Each step is guarded separately. An iterator that fails to close stops the remaining closes,
    // but the tables are still cleared and the client is still removed from ActiveUsers.
    try {
      Enumeration e = iteratorTable.elements();
      while (e.hasMoreElements())
        ((TWFElementIterator) e.nextElement()).closeList(localClientContext);
    } catch (Exception e) {
      dLog.prnEx(e, "cleanUp(): ");
    }
    iteratorTable.clear();
    piTable.clear();
    pdTable.clear();
    try {
      // A failure here is only logged, so logout still goes on to the authentication service.
      ActiveUsers.deleteClient(clientId);
    } catch (Exception e) {
      dLog.prnEx(e, "cleanUp(): ");
    }
  }

  protected void checkAdmin(String method) throws ServerOperationFailed
  {
    // Either flag passes. The failure carries userName and is logged under the caller's method
    // name before it is thrown.
    if (!adminUser && !superUser) {
      ServerOperationFailed sof = new ServerOperationFailed(10111, userName);
      dLog.prnEx(sof, method + "(): ");
      throw sof;
    }
  }

  /**
   * Cached in the transient field, so there is one directory session per bean, for the session's
   * tenant.
   */
  protected DirSession dir() throws ServerOperationFailed
  {
    if (dirServiceSR == null)
      dirServiceSR = DdFrameworkFactory.getDirectoryService(tenantId);
    return dirServiceSR;
  }

  /**
   * Opened with the session's userName and password, so DMS operations run as the logged-in user.
   * The session is kept until the bean is serialized.
   */
  protected DmsSession dms() throws ServerOperationFailed
  {
    if (dmsIntf == null)
      dmsIntf = DdFrameworkFactory.getDmsService(userName, password, tenantId);
    return dmsIntf;
  }

  /**
   * Registers the iterator under the next id and gives the iterator that id. The returned id is
   * the handle that the ei* methods and closeList take.
   */
  protected long newIterator(TWFElementIterator it) throws ServerOperationFailed
  {
    long id = ++iteratorObjectId;
    it.setObjectId(id);
    iteratorTable.put(new Long(id), it);
    return id;
  }

  /**
   * An id that is unknown or already closed fails with 19505, with the id as text.
   */
  protected TWFElementIterator iterator(long id) throws ServerOperationFailed
  {
    TWFElementIterator it = (TWFElementIterator) iteratorTable.get(new Long(id));
    if (it == null)
      throw new ServerOperationFailed(19505, Long.toString(id));
    return it;
  }

  /*
   * Session
   */

  public void logout() throws ServerOperationFailed
  {
    // cleanUp runs before the authentication logout, so the session's lists and its ActiveUsers
    // entry are gone even if the logout below fails with 10450.
    dLog.prn(2, "logout(" + userName + ")");
    cleanUp();
    try {
      DdFrameworkFactory.getAuthenticationService(tenantId).logout(clientId);
    } catch (Exception e) {
      throw failed(10450, "logout", e);
    }
  }

  public long getClientId() throws ServerOperationFailed
  {
    return clientId;
  }

  /**
   * The same test that checkAdmin applies, returned here as a value instead of thrown.
   */
  public boolean isAdmin() throws ServerOperationFailed
  {
    return adminUser || superUser;
  }

  /**
   * The first hit wins: the node's server properties under the asked name, then the tenant's
   * stored properties under that name, then the translated name in the tenant, then in the
   * node-local form of the system key, then in the plain system key. The DMS root has a further
   * fallback of its own.
   */
  public String getServerOption(final String optionName) throws ServerOperationFailed
  {
    String value = BaseSystemEnvironment.vServerProperties == null ? null
        : BaseSystemEnvironment.vServerProperties.getProperty(optionName);
    // The tenant's rows are read from the database on every call, even when the node value is
    // already found, because this line runs before the null test.
    Properties tenant = properties(tenantId);
    if (value == null)
      value = tenant.getProperty(optionName);
    if (value == null) {
      // clients ask settings under their old name (TWF<name>); server settings may be node-local
      String name = SystemEnvironment.getVlidParamName(optionName);
      // An empty translation falls back to removing a leading 'TWF'. For example, 'TWFFoo' becomes
      // 'Foo', and a name without that prefix stays as it is.
      name = name.length() > 0 ? name : optionName.startsWith("TWF") ? optionName.substring(3) : optionName;
      Properties sys = properties(-1);
      // A three-way fallback in one expression: the tenant value under the new name, else the
      // system value under the node-local form of the key, else the system value under the plain
      // key.
      value = tenant.getProperty(name, sys.getProperty((String) BaseSystemEnvironment.adaptNodeLocalKey(name), sys.getProperty(name)));
    }
    // the DMS root folders, comma separated (as the server's scripts see them)
    if (value == null && BaseSystemEnvironment.kDMSRoot.equals(optionName))
      value = com.belnonex.iflow.commonee.SystemEnvironment.getDmsRootProperty(tenantId, TenantCommon.getTenantNameForTenantId(tenantId));
    return value;
  }

  /**
   * Reserves numOfObjID ids through getMaxId and fills the range from its result. getMaxId
   * receives the count cast to short, so the count must stay within 32767: a larger value wraps,
   * while fill still gets the full int.
   */
  public ObjectIDRange getObjectIDRange(DbObjectTypeEnum objectType, final int numOfObjID) throws ServerOperationFailed
  {
    return (ObjectIDRange) db(14711, "getObjectIDRange", dbs -> {
      ObjectIDRange range = new ObjectIDRange();
      range.fill(dbs.getMaxId(DbObjectTypeEnum.ArrowType, (short) numOfObjID), numOfObjID);
      return range;
    });
  }

  /*
   * Process definitions
   */

  public long createProcessDefinition(ProcessDefinitionStruct newProcess, String clientName) throws ServerOperationFailed
  {
    // Completes the caller's struct in place (id, tenant, tenant name and application), validates
    // it when its state is 1, creates the bean and collects its output. The caller's object is
    // changed even when a later step fails.
    try {
      // An id of 0 or less means that a fresh ProcessDefinition id is drawn.
      // createProcDefVersionFromProcDef and createProcDefFromXML draw the id themselves, so this
      // step is skipped for them.
      if (newProcess.processDefinitionId <= 0)
        newProcess.processDefinitionId = LookupService.getDbObjectId(DbObjectTypeEnum.ProcessDefinition);
      // Here 0, not -1, means unset; the session's tenant takes its place.
      if (newProcess.tenantId == 0)
        newProcess.tenantId = tenantId;
      newProcess.tenantName = TenantCommon.getTenantNameForTenantId(newProcess.tenantId);
      // a definition belongs to the application its identifier names, else to the chosen one or "System"
      if (newProcess.applicationContainerId <= 0) {
        String app = newProcess.getApplicationId();
        // For example, the identifier ' Sales ' gives the container of 'Sales', looked up ignoring
        // case. An empty identifier with chosen application 42 gives 42. Neither gives the
        // 'System' application. An unknown name fails with 30407, which failed() keeps.
        newProcess.applicationContainerId = app != null && app.trim().length() > 0 ? application(app.trim()).getApplicationContainerId()
            : applicationContainerId > 0 ? applicationContainerId : application("System").getApplicationContainerId();
      }
      // a definition is published only if it is complete (unless the server accepts invalid ones)
      if (newProcess.state == 1)
        ProcDefValidator.assertValidDefinition(newProcess);
      // The owner defaults to the session's userName when the struct has none. The state is passed
      // separately as well as inside the struct.
      ProcessDefinitionER pd = LookupService.createProcessDefinition(newProcess, newProcess.state,
          newProcess.owner == null ? userName : newProcess.owner, clientName);
      // Only three outputs are taken from a newly created definition; null in the timer position
      // is skipped by move().
      collect(pd.getEnactmentsToPost(), pd.getNotificationsToPost(), pd.getSQNotificationsToPost(), null);
      return pd.getTWFElementId();
    } catch (Exception e) {
      throw failed(10400, "createProcessDefinition", e);
    }
  }

  public ProcessDefinitionStruct getProcessDefinition(long pdId, final String clientName) throws ServerOperationFailed
  {
    // Details are read before the permission check. The boolean that checkAccessPermission returns
    // is not used here, so only an exception from it stops the details from being returned.
    return (ProcessDefinitionStruct) pd(pdId, 10002, "getProcessDefinition", pd -> {
      ProcessDefinitionStruct pds = pd.getAllDetails(clientName);
      pd.checkAccessPermission(pds, clientName);
      return pds;
    });
  }

  public void deleteProcessDefinition(long pdId, String user) throws ServerOperationFailed
  {
    // not through pd(..): a removed bean has nothing more to give
    try {
      // Both the lookup and the removal map to 10406. The bean's pending outputs are not collected
      // here.
      LookupService.getProcessDefinition(pdId, localClientContext).remove();
    } catch (Exception e) {
      throw failed(10406, "deleteProcessDefinition", e);
    }
  }

  /**
   * Runs only the validator and returns what it found. Nothing is stored, and no bean or
   * connection is involved.
   */
  public ValidationResult[] validateProcessDefinition(ProcessDefinitionStruct pdStruct, String clientName) throws ServerOperationFailed
  {
    try {
      return ProcDefValidator.validateProcDef(pdStruct);
    } catch (Exception e) {
      throw failed(10400, "validateProcessDefinition", e);
    }
  }

  public long pdStartNewProcessWithData(long pdId, final ProcessInstanceAVLElement[] piavlElements,
      final NameValueStruct[] dataSetAvl, final NameValueStruct[] attachments, final String clientName) throws ServerOperationFailed
  {
    // Two beans report output here. The new instance's output is collected inside the work, and
    // the definition's output is collected by pd() after the work returns, so both end up in the
    // same pending vectors.
    return ((Long) pd(pdId, 10211, "pdStartNewProcessWithData", pd -> {
      ProcessInstanceER pi = (ProcessInstanceER) pd.startNewProcessWithData(piavlElements, dataSetAvl, attachments, clientName);
      collect(pi.getEnactmentsToPost(), pi.getNotificationsToPost(), pi.getSQNotificationsToPost(), pi.getTimerInstanceToPost());
      return new Long(pi.getTWFElementId());
    })).longValue();
  }

  /**
   * Creates an instance without starting it; pdStartProcessFromSystemPD starts it with a separate
   * call afterwards.
   */
  public long pdCreateProcess(long pdId, final String clientName) throws ServerOperationFailed
  {
    return ((Long) pd(pdId, 10401, "pdCreateProcess", pd -> {
      ProcessInstanceER pi = pd.createProcess(clientName);
      collect(pi.getEnactmentsToPost(), pi.getNotificationsToPost(), pi.getSQNotificationsToPost(), pi.getTimerInstanceToPost());
      return new Long(pi.getTWFElementId());
    })).longValue();
  }

  /**
   * Uses one connection for two lookups: the application container of pdn in this tenant, then
   * that container's system definition. Creating and starting are two separate wrapper calls under
   * localClientContext, each collecting into the same transaction's vectors.
   */
  public long pdStartProcessFromSystemPD(final String pdn) throws ServerOperationFailed
  {
    long pdId = ((Long) db(10002, "pdStartProcessFromSystemPD", dbs -> new Long(
        dbs.getSystemProcDefIdByAppContainerId(dbs.getApplicationContainerId(pdn, tenantId))))).longValue();
    long piId = pdCreateProcess(pdId, localClientContext);
    piStart(piId, localClientContext);
    return piId;
  }

  /** The id of the published (or latest) version of the named sub process. */
  public long pdGetSubProcessID(final String subProcess, long clientPDId, final ProcessDefinitionStruct clientProcessDef) throws ServerOperationFailed
  {
    // Uses the caller definition's application container when one is given, otherwise the
    // session's chosen one (-1 if none was chosen). For example, published 0 and latest 57 give
    // 57, while published 55 gives 55.
    return ((Long) db(10002, "pdGetSubProcessID", dbs -> {
      ProcessDefinitionVersionStruct ver = dbs.getProcessDefinitionVersionStruct(subProcess,
          clientProcessDef == null ? applicationContainerId : clientProcessDef.applicationContainerId);
      return new Long(ver.publishedProcessDefinitionId > 0 ? ver.publishedProcessDefinitionId : ver.latestProcessDefinitionId);
    })).longValue();
  }

  public boolean pdIsLockedForEdit(long pdId, final String clientName) throws ServerOperationFailed
  {
    return ((Boolean) pd(pdId, 20018, "pdIsLockedForEdit", pd -> Boolean.valueOf(pd.isLockedForEdit(clientName)))).booleanValue();
  }

  public int pdEdit(long processDefContainerId, final String clientName) throws ServerOperationFailed
  {
    // processDefContainerId goes to pd() as the definition id, exactly like the pdId of the
    // neighbouring methods.
    return ((Integer) pd(processDefContainerId, 10536, "pdEdit", pd -> new Integer(pd.edit(clientName)))).intValue();
  }

  public void pdCancel(long pdId, final String clientName) throws ServerOperationFailed
  {
    pd(pdId, 10443, "pdCancel", pd -> {
      pd.cancel(clientName);
      return null;
    });
  }

  public ProcessDefinitionStruct pdCommit(long processDefId, final ProcessDefinitionStruct pds, final String clientName) throws ServerOperationFailed
  {
    return (ProcessDefinitionStruct) pd(processDefId, 10007, "pdCommit", pd -> pd.commit(pds, clientName));
  }

  public int pdSetTriggerState(final TriggerDefinitionStruct tdStruct, final int triggerState) throws ServerOperationFailed
  {
    // The definition is taken from the trigger struct itself. The bean gets localClientContext,
    // not a client name. The error code 10536 is the same one pdEdit uses.
    return ((Integer) pd(tdStruct.processDefinitionId, 10536, "pdSetTriggerState",
        pd -> new Integer(pd.setTriggerState(tdStruct, triggerState, localClientContext)))).intValue();
  }

  public boolean checkAccessPermission(final ProcessDefinitionStruct pds, final String clientName) throws ServerOperationFailed
  {
    // Loads the bean named by pds.processDefinitionId and lets it judge the struct for clientName.
    return ((Boolean) pd(pds.processDefinitionId, 20017, "checkAccessPermission",
        pd -> Boolean.valueOf(pd.checkAccessPermission(pds, clientName)))).booleanValue();
  }

  public ProcDefVersionHistoryStruct[] getPlanVersionHistory(final String processName, String clientName) throws ServerOperationFailed
  {
    // Scoped to the session's chosen application only. With none chosen the container id is -1;
    // createProcDefVersionForName falls back to 'System' in that case instead.
    return (ProcDefVersionHistoryStruct[]) db(10002, "getPlanVersionHistory",
        dbs -> dbs.getProcDefVersionHistory(processName, applicationContainerId));
  }

  public void unlockProcessDefinition(long processDefID, final String clientName) throws ServerOperationFailed
  {
    pd(processDefID, 10443, "unlockProcessDefinition", pd -> {
      pd.unlockProcessDefinition(clientName);
      return null;
    });
  }

  /** Publishes the definition: it leaves development (state 0) for published (state 1). */
  public void publishProcessDefinition(long pdUid, String clientName) throws ServerOperationFailed
  {
    setProcDefState(pdUid, 1, clientName);
  }

  /** Makes the definition obsolete (state 3): no new instances, running ones go on. */
  public void obsoleteProcessDefinition(long pdUid, String clientName) throws ServerOperationFailed
  {
    setProcDefState(pdUid, 3, clientName);
  }

  /**
   * Steps in order: clone the details, validate when publishing, record the previous state and the
   * previously published version, commit the new state through the bean, write the state column
   * directly, then hand PDPublishInfo to the process state helper. info is final and filled inside
   * the lambdas because lambdas may only use effectively final locals.
   */
  protected void setProcDefState(final long pdId, final int state, final String clientName) throws ServerOperationFailed
  {
    // The -1 and the two nulls are filled in below: prevState and procDefStruct always, and
    // prevPublishedPDS only when another version was published.
    final PDPublishInfo info = new PDPublishInfo(-1, state, null, null);
    pd(pdId, 10417, "setProcDefState", pd -> {
      // The state is changed on the result of cloneStruct, and that result is what gets committed.
      ProcessDefinitionStruct pds = pd.getAllDetails().cloneStruct();
      if (state == 1)
        ProcDefValidator.assertValidDefinition(pds);
      info.prevState = pds.state;
      info.procDefStruct = pds;
      // the version of the plan published so far, which a newly published one replaces
      db(10417, "setProcDefState", dbs -> {
        long published = dbs.getProcessDefinitionVersionStruct(pds.label, pds.applicationContainerId).publishedProcessDefinitionId;
        // Set only when publishing while another definition of the same label and application is
        // published. For example, publishing 120 while 118 is published stores 118's definition;
        // republishing 120 itself stores nothing.
        if (state == 1 && published > 0 && published != pdId)
          info.prevPublishedPDS = dbs.getProcessDefinition(published);
        return null;
      });
      pds.state = state;
      pd.commit(pds, clientName);
      return null;
    });
    // Runs after pd() has returned, on its own connection, and writes the state column again with
    // updatePFState.
    db(10417, "setProcDefState", dbs -> {
      dbs.updatePFState(DbObjectTypeEnum.ProcessDefinition, pdId, state);
      return null;
    });
    // the UDDI and metadata publishing of the definition, where the tenant uses them
    try {
      ((ProcessStateHelperSLH) new InitialContext().lookup(BaseSystemEnvironment.vProcessStateHelper)).create()
          .setProcDefStateExternal(info, user, password, this);
    } catch (Exception e) {
      // A failure in the lookup, in create, or in the external publishing is reported as 10612,
      // after the state changes above have already been made within this call.
      throw failed(10612, "setProcDefState", e);
    }
  }

  /** The client (WFAdminSession.createPlanVersion) passes the version comment; the new version copies the latest one. */
  public long createProcDefVersionForName(final String planName, String versionComment, String clientName) throws ServerOperationFailed
  {
    // Falls back to the 'System' application when none is chosen. The latest version, not the
    // published one, is then loaded through getProcessDefinition (so its access check runs),
    // marked by parentOf, and passed on.
    ProcessDefinitionVersionStruct ver = (ProcessDefinitionVersionStruct) db(10002, "createProcDefVersionForName",
        dbs -> dbs.getProcessDefinitionVersionStruct(planName, applicationContainerId > 0 ? applicationContainerId
            : application("System").getApplicationContainerId()));
    return createProcDefVersionFromProcDef(planName, versionComment, parentOf(getProcessDefinition(ver.latestProcessDefinitionId, clientName)), clientName);
  }

  /** A copy of the definition that names it as the parent version. */
  private ProcessDefinitionStruct parentOf(ProcessDefinitionStruct base) throws ServerOperationFailed
  {
    // For example, a base with major 2 and minor 3 gives the copy the parentVersion '2.3'. Errors
    // here are reported as 10400 under 'createProcDefVersion', whichever public method called.
    try {
      ProcessDefinitionStruct pds = base.cloneStruct();
      pds.parentVersion = base.majorVersion + "." + base.minorVersion;
      return pds;
    } catch (Exception e) {
      throw failed(10400, "createProcDefVersion", e);
    }
  }

  /** The client passes the version comment and the version ("major.minor") the new version copies. */
  public long createProcDefVersion(final String planName, String versionComment, final String parentVersion, String clientName)
      throws ServerOperationFailed
  {
    // parentVersion needs a dot with integers on both sides: '2.3' gives major 2 and minor 3, and
    // ' 2 . 3 ' works too because of trim. With '2', dot is -1 and substring(0, -1) throws inside
    // db, which reports it as 10002.
    final int dot = parentVersion.indexOf('.');
    ProcessDefinitionStruct base = (ProcessDefinitionStruct) db(10002, "createProcDefVersion",
        dbs -> dbs.getProcessDefinitionForVersion(planName, Integer.parseInt(parentVersion.substring(0, dot).trim()),
            Integer.parseInt(parentVersion.substring(dot + 1).trim()), applicationContainerId > 0 ? applicationContainerId
                : application("System").getApplicationContainerId()));
    // The base is looked up in the chosen application, or in 'System' when none is chosen, like
    // createProcDefVersionForName.
    return createProcDefVersionFromProcDef(planName, versionComment, parentOf(base), clientName);
  }

  /** The client passes the version comment as the second argument; the struct's parent version is kept. */
  public long createProcDefVersionFromProcDef(final String procName, String versionComment, ProcessDefinitionStruct pdStruct,
      String clientName) throws ServerOperationFailed
  {
    // The clone becomes a new development version: label procName, state 0, the given comment,
    // major one above the latest major of that label in the struct's application, and minor 0. For
    // example, a latest version of 3.x gives 4.0.
    try {
      final ProcessDefinitionStruct pds = pdStruct.cloneStruct();
      pds.label = procName;
      pds.state = 0;
      pds.versionComment = versionComment;
      db(10400, "createProcDefVersionFromProcDef", dbs -> {
        ProcessDefinitionVersionStruct ver = dbs.getProcessDefinitionVersionStruct(procName, pds.applicationContainerId);
        pds.majorVersion = ver.latestMajorVersion + 1;
        pds.minorVersion = 0;
        return null;
      });
      // Replaces the id copied from the source, so the source definition's id is not reused;
      // createProcessDefinition then skips its own draw.
      pds.processDefinitionId = LookupService.getDbObjectId(DbObjectTypeEnum.ProcessDefinition);
      return createProcessDefinition(pds, clientName);
    } catch (Exception e) {
      throw failed(10400, "createProcDefVersionFromProcDef", e);
    }
  }

  /** Creates a definition from its XML form (as archived by archiveProcDef). */
  public long createProcDefFromXML(String xml, String clientName) throws ServerOperationFailed
  {
    try {
      // Whatever id the XML carries is replaced with a fresh one. Tenant and application are
      // filled by createProcessDefinition only when they are 0 or unset in the converted struct.
      ProcessDefinitionStruct pds = ProcessDefinition.convertFromXML(xml);
      pds.processDefinitionId = LookupService.getDbObjectId(DbObjectTypeEnum.ProcessDefinition);
      return createProcessDefinition(pds, clientName);
    } catch (Exception e) {
      throw failed(10400, "createProcDefFromXML", e);
    }
  }

  public long[] getAllProcessDefinitionIds() throws ServerOperationFailed
  {
    return (long[]) db(10002, "getAllProcessDefinitionIds", dbs -> dbs.getAllProcessDefinitionIds());
  }

  public long[] getActiveProcessInstancesForProcDef(final long pdId) throws ServerOperationFailed
  {
    // States 3, 7 and 12 are the same set that list filters 1 and 4 use. runningProcessForPDExists
    // only checks whether the result has any elements.
    return (long[]) db(10114, "getActiveProcessInstancesForProcDef", dbs -> dbs.getProcInstIdsForProcDef(pdId, new int[] { 3, 7, 12 }));
  }

  public boolean runningProcessForPDExists(final long pdId) throws ServerOperationFailed
  {
    return getActiveProcessInstancesForProcDef(pdId).length > 0;
  }

  /*
   * Process instances
   */

  public long getProcessInstance(long processInstanceId, String clientName) throws ServerOperationFailed
  {
    // Returns the id as the bean reports it and keeps the bean in piTable until
    // closeProcessInstance. An id that does not exist fails with 10114.
    return ((Long) pi(processInstanceId, 10114, "getProcessInstance", pi -> {
      piTable.put(new Long(pi.getTWFElementId()), pi);
      return new Long(pi.getTWFElementId());
    })).longValue();
  }

  public void closeProcessInstance(long processInstanceId, String clientName) throws ServerOperationFailed
  {
    // Only drops the table entry. No bean is called, and an id that was never opened raises no
    // error.
    piTable.remove(new Long(processInstanceId));
  }

  public ProcessInstanceStruct piGetAllDetails(long processId, final String clientName) throws ServerOperationFailed
  {
    return (ProcessInstanceStruct) pi(processId, 10114, "piGetAllDetails", pi -> pi.getAllDetails(clientName));
  }

  public WorkItemDetailStruct getWorkItem(final long processInstanceId, final String activityId, String clientName) throws ServerOperationFailed
  {
    // A missing work item is raised as 10409 with the activity id inside the lambda, and db()
    // keeps that code instead of 10512.
    return (WorkItemDetailStruct) db(10512, "getWorkItem", dbs -> {
      WorkItemStruct wis = dbs.getWorkItem(processInstanceId, activityId);
      if (wis == null)
        throw new ServerOperationFailed(10409, activityId);
      return new WorkItemDetailStruct(wis);
    });
  }

  public WorkItemDetailStruct getWorkItemWIId(final long workItemId, String clientName) throws ServerOperationFailed
  {
    return (WorkItemDetailStruct) db(10512, "getWorkItemWIId", dbs -> {
      WorkItemStruct wis = dbs.getWorkItemWIId(workItemId);
      if (wis == null)
        throw new ServerOperationFailed(10409, Long.toString(workItemId));
      return new WorkItemDetailStruct(wis);
    });
  }

  public ProcessInstanceStruct markProcessAsError(long processId, final long activityId, final Exception e) throws ServerOperationFailed
  {
    // Sets the process to state 10, the state that list filter 21 selects. For an activity id
    // above 0 it sets that activity to 10 as well, then returns the details read after the change.
    return (ProcessInstanceStruct) pi(processId, 10456, "markProcessAsError", pi -> {
      pi.setProcessState(10);
      if (activityId > 0)
        pi.setActivityState(activityId, 10);
      return pi.getAllDetails(null);
    });
  }

  public int piEdit(long processId, final String clientName, boolean bNoTreeLock) throws ServerOperationFailed
  {
    return ((Integer) pi(processId, 10019, "piEdit", pi -> new Integer(pi.edit(clientName, false)))).intValue();
  }

  public ProcessInstanceStruct piCommit(long processId, final ProcessEditStruct pes, final String clientName) throws ServerOperationFailed
  {
    return (ProcessInstanceStruct) pi(processId, 10007, "piCommit", pi -> pi.commit(pes, clientName));
  }

  public ProcessInstanceStruct piCommitForMulipleEdit(long processId, final ProcessEditStruct pes, final String clientName) throws ServerOperationFailed
  {
    return (ProcessInstanceStruct) pi(processId, 10007, "piCommitForMulipleEdit", pi -> pi.commitForMulipleEdit(pes, clientName));
  }

  /**
   * Cancels through the bean, passing false as its second argument. bClose then also drops the
   * instance from piTable, which happens only if the cancel succeeded, because a failed pi()
   * throws first.
   */
  public void piCancel(long processId, final String clientName, boolean bClose) throws ServerOperationFailed
  {
    pi(processId, 10443, "piCancel", pi -> {
      pi.cancel(clientName, false);
      return null;
    });
    if (bClose)
      closeProcessInstance(processId, clientName);
  }

  /**
   * All three ForEnactment calls pass null to the bean where the other edit methods pass the
   * client name.
   */
  public int piEditForEnactment(long processId, String clientName) throws ServerOperationFailed
  {
    return ((Integer) pi(processId, 10019, "piEditForEnactment", pi -> new Integer(pi.editForEnactment(null)))).intValue();
  }

  public ProcessInstanceStruct piCommitEditForEnactment(long processId, String clientName, final ProcessEditStruct pes) throws ServerOperationFailed
  {
    return (ProcessInstanceStruct) pi(processId, 10007, "piCommitEditForEnactment", pi -> pi.commitEditForEnactment(null, pes));
  }

  public void piCancelEditForEnactment(long processId, String clientName) throws ServerOperationFailed
  {
    pi(processId, 10443, "piCancelEditForEnactment", pi -> {
      pi.cancelEditForEnactment(null);
      return null;
    });
  }

  /**
   * The node change runs under the session's context, not under a name the caller passes.
   */
  public void piActivateDeactivateNode(long processId, final ActDeactStateStruct state) throws ServerOperationFailed
  {
    pi(processId, 10456, "piActivateDeactivateNode", pi -> {
      pi.activateDeactivateNode(state, localClientContext);
      return null;
    });
  }

  public boolean piIsLockedForEdit(long processId, final String clientName) throws ServerOperationFailed
  {
    return ((Boolean) pi(processId, 10019, "piIsLockedForEdit", pi -> Boolean.valueOf(pi.isLockedForEdit(clientName)))).booleanValue();
  }

  public void unlockProcessInstance(long processInstanceID, final String clientName) throws ServerOperationFailed
  {
    pi(processInstanceID, 10443, "unlockProcessInstance", pi -> {
      pi.unlockProcessInstance(clientName);
      return null;
    });
  }

  public void piStart(long processId, final String clientName) throws ServerOperationFailed
  {
    pi(processId, 10211, "piStart", pi -> {
      pi.start(clientName);
      return null;
    });
  }

  /**
   * Abort is allowed when the tenant lets all users abort, for an admin or super user, or for the
   * instance's owner or assignee. Otherwise 10111 is raised inside pi(), so nothing is aborted or
   * collected. isAdmin is tested before the bean's own test, so admins skip that bean call.
   */
  public void piAbort(long processId, final String clientName) throws ServerOperationFailed
  {
    pi(processId, 10456, "piAbort", pi -> {
      if (!TenantEnvironment.getAllowAbortForAllUSers(tenantId) && !isAdmin() && !pi.isOwnerOrAssignee(clientName))
        throw new ServerOperationFailed(10111, userName);
      pi.abort(clientName);
      return null;
    });
  }

  public void piSuspend(long processId, final String clientName) throws ServerOperationFailed
  {
    pi(processId, 10456, "piSuspend", pi -> {
      pi.suspend(clientName);
      return null;
    });
  }

  public void piResume(long processId, final String clientName) throws ServerOperationFailed
  {
    pi(processId, 10456, "piResume", pi -> {
      pi.resume(clientName);
      return null;
    });
  }

  public void piMakeChoice(long processId, final long wiId, final long choiceId, final String clientName, long actDefId) throws ServerOperationFailed
  {
    pi(processId, 10022, "piMakeChoice", pi -> {
      // The bean receives -1 as its last argument.
      pi.makeChoice(wiId, choiceId, clientName, -1);
      return null;
    });
  }

  public void piMarkWorkItemRead(long processId, final long wiId, final String clientName) throws ServerOperationFailed
  {
    pi(processId, 10558, "piMarkWorkItemRead", pi -> {
      pi.markWorkItemRead(wiId, clientName);
      return null;
    });
  }

  /**
   * Suspend and resume of a work item share the error code 23049.
   */
  public void piSuspendWorkItem(long processId, final long wiId, final String clientName) throws ServerOperationFailed
  {
    pi(processId, 23049, "piSuspendWorkItem", pi -> {
      pi.suspendWorkItem(wiId, clientName);
      return null;
    });
  }

  public void piResumeWorkItem(long processId, final long wiId, final String clientName) throws ServerOperationFailed
  {
    pi(processId, 23049, "piResumeWorkItem", pi -> {
      pi.resumeWorkItem(wiId, clientName);
      return null;
    });
  }

  public void piAcceptWorkItem(long processId, final long wiId, final String clientName) throws ServerOperationFailed
  {
    pi(processId, 10541, "piAcceptWorkItem", pi -> {
      pi.acceptWorkItem(wiId, clientName);
      return null;
    });
  }

  public void piDeclineWorkItem(long processId, final long wiId, final String clientName) throws ServerOperationFailed
  {
    pi(processId, 10542, "piDeclineWorkItem", pi -> {
      pi.declineWorkItem(wiId, clientName);
      return null;
    });
  }

  public void piSetWorkItemPriority(long processId, final long wiId, final int priority, final String clientName) throws ServerOperationFailed
  {
    pi(processId, 10007, "piSetWorkItemPriority", pi -> {
      pi.setWorkItemPriority(wiId, priority, clientName);
      return null;
    });
  }

  public void piRecodWorkTime(long processId, final long wiId, final String clientName, final long worktime) throws ServerOperationFailed
  {
    pi(processId, 10456, "piRecodWorkTime", pi -> {
      pi.recordWorkTime(wiId, clientName, worktime);
      return null;
    });
  }

  /**
   * Hands the whole list of users to the bean. The single-user overload below uses the bean's
   * five-argument form instead.
   */
  public void piReassign(long processId, final long wiId, final String users[], final String clientName) throws ServerOperationFailed
  {
    pi(processId, 10456, "piReassign", pi -> {
      pi.reassign(wiId, users, clientName);
      return null;
    });
  }

  /**
   * The same bean call as reassign() below, but the from-user is the session's userName and no
   * e-mail is sent.
   */
  public void piReassign(long processId, final long wiId, final String user, final String clientName) throws ServerOperationFailed
  {
    pi(processId, 10456, "piReassign", pi -> {
      pi.reassign(clientName, wiId, user, userName, false);
      return null;
    });
  }

  /** Reassigns a work item of one user to another. */
  public void reassign(final String fromUserName, final String toUserName, final String clientName, long piIdTo, final long wiIdTo,
      final boolean sendEmail) throws ServerOperationFailed
  {
    pi(piIdTo, 10456, "reassign", pi -> {
      pi.reassign(clientName, wiIdTo, toUserName, fromUserName, sendEmail);
      return null;
    });
  }

  /**
   * Returns the long that the bean's subProcessWorkItem gives back.
   */
  public long piSubProcessWorkItem(long processId, final long wiId, final long pdId, final MapElement[] mappings, final String clientName) throws ServerOperationFailed
  {
    return ((Long) pi(processId, 10211, "piSubProcessWorkItem",
        pi -> new Long(pi.subProcessWorkItem(wiId, pdId, mappings, clientName)))).longValue();
  }

  /**
   * activityId arrives as text and is parsed with Long.parseLong inside the work, so a non-numeric
   * value fails there as 10456.
   */
  public void piSubProcessCompleted(long processId, long wiId, final String activityId, final Properties results, String clientName) throws ServerOperationFailed
  {
    pi(processId, 10456, "piSubProcessCompleted", pi -> {
      pi.subProcessCompleted(Long.parseLong(activityId), null, results, null);
      return null;
    });
  }

  public long piGetHistory(long processId, final String clientName) throws ServerOperationFailed
  {
    // The bean returns an iterator, which is registered like a list, so the ei* methods and
    // closeList work on it.
    TWFElementIterator it = (TWFElementIterator) pi(processId, 10007, "piGetHistory", pi -> pi.getHistory(clientName));
    return newIterator(it);
  }

  public HistoryStruct[] piGetOutStandingEvents(long processId, String clientName) throws ServerOperationFailed
  {
    return (HistoryStruct[]) pi(processId, 10007, "piGetOutStandingEvents", pi -> pi.getOutStandingEvents(null));
  }

  public NameValueStruct[] piGetAttachments(long processId, String clientName) throws ServerOperationFailed
  {
    return (NameValueStruct[]) pi(processId, 10007, "piGetAttachments", pi -> pi.getAttachments(null));
  }

  public TimerStatusAtt[] piGetProcessTimers(long processId, String clientName) throws ServerOperationFailed
  {
    return (TimerStatusAtt[]) pi(processId, 10442, "piGetProcessTimers", pi -> pi.getProcessTimers(null));
  }

  public TimerStatusAtt[] piGetActivityTimers(long processId, final long activityId, String clientName) throws ServerOperationFailed
  {
    return (TimerStatusAtt[]) pi(processId, 10442, "piGetActivityTimers", pi -> pi.getActivityTimers(activityId, null));
  }

  public ArrowInstanceStruct[] piGetChoiceArrowInstances(long piId, final long actId, String clientContext) throws ServerOperationFailed
  {
    return (ArrowInstanceStruct[]) pi(piId, 10015, "piGetChoiceArrowInstances", pi -> pi.getChoiceArrowInstances(actId, null));
  }

  public void piDeleteActivityTimer(final long piid, final long aiid, long timerID, final String clientContext) throws ServerOperationFailed
  {
    // The bean gets piid and aiid together with the caller's context.
    pi(piid, 10440, "piDeleteActivityTimer", pi -> {
      pi.deleteActivityTimer(piid, aiid, clientContext);
      return null;
    });
  }

  public void piRecall(long piId, final long actId, final long currentUserId) throws ServerOperationFailed
  {
    // Runs under the session's context; currentUserId goes to the bean as given.
    pi(piId, 10456, "piRecall", pi -> {
      pi.recall(actId, currentUserId, localClientContext);
      return null;
    });
  }

  public void acitivityInstanceAbort(long piid, final long aiid, final String clientContext) throws ServerOperationFailed
  {
    pi(piid, 10456, "acitivityInstanceAbort", pi -> {
      pi.acitivityInstanceAbort(clientContext, aiid);
      return null;
    });
  }

  /* Timers of a process instance: the first argument is the process instance. */

  public void cancelTimer(long actId, final long timerId) throws ServerOperationFailed
  {
    // The four timer calls share the error code 10440 and run under localClientContext. Each
    // passes its timer id, plus any new due date, to the bean unchanged.
    pi(actId, 10440, "cancelTimer", pi -> {
      pi.cancelTimer(timerId, localClientContext);
      return null;
    });
  }

  public void rescheduleTimer(long actId, final long timerId, final long newDueDate) throws ServerOperationFailed
  {
    pi(actId, 10440, "rescheduleTimer", pi -> {
      pi.rescheduleTimer(timerId, newDueDate, localClientContext);
      return null;
    });
  }

  public void resetTimer(long actId, final long timerId) throws ServerOperationFailed
  {
    pi(actId, 10440, "resetTimer", pi -> {
      pi.resetTimer(timerId, localClientContext);
      return null;
    });
  }

  public void expireTimer(long actId, final long timerId) throws ServerOperationFailed
  {
    pi(actId, 10440, "expireTimer", pi -> {
      pi.expireTimer(timerId, localClientContext);
      return null;
    });
  }

  public TimerInstanceStruct[] getProcessSchedulerTimers(final String processName) throws ServerOperationFailed
  {
    // Reads the timers of the chosen application in state 0, then keeps those whose label equals
    // processName, or all of them when processName is null. For example, labels A, B, A with 'A'
    // keep two. The result is always a new array, empty when nothing matches or the database
    // returns null.
    return (TimerInstanceStruct[]) db(10442, "getProcessSchedulerTimers", dbs -> {
      TimerInstanceStruct[] all = dbs.getAppTimerInstanceByStateForApp(new int[] { 0 }, applicationContainerId);
      Vector v = new Vector();
      for (int i = 0; all != null && i < all.length; i++)
        if (processName == null || processName.equals(all[i].getLabel()))
          v.addElement(all[i]);
      TimerInstanceStruct[] result = new TimerInstanceStruct[v.size()];
      v.copyInto(result);
      return result;
    });
  }

  /* Comments */

  public CommentStruct addComment(final CommentStruct newData, long piId) throws ServerOperationFailed
  {
    // Goes through the instance bean, so any output it produces is posted after commit like other
    // instance changes.
    return (CommentStruct) pi(piId, 10007, "addComment", pi -> pi.addComment(newData, localClientContext));
  }

  public CommentStruct[] getComments(final long entityType, final int entityId, long sessionId) throws ServerOperationFailed
  {
    // Only entityId selects rows in the database. The type filter is applied here: entityType 0
    // keeps every comment, and any other value keeps those whose getType equals it.
    return (CommentStruct[]) db(10007, "getComments", dbs -> {
      CommentStruct[] all = dbs.getAllComments(entityId);
      Vector v = new Vector();
      for (int i = 0; all != null && i < all.length; i++)
        if (entityType == 0 || all[i].getType() == entityType)
          v.addElement(all[i]);
      CommentStruct[] result = new CommentStruct[v.size()];
      v.copyInto(result);
      return result;
    });
  }

  public void deleteComment(final CommentStruct comment, long sessionId) throws ServerOperationFailed
  {
    db(10007, "deleteComment", dbs -> {
      // The deleted timestamp is set on the caller's struct before it is passed on, so the
      // caller's object carries the time too.
      comment.setDeletedTimestamp(System.currentTimeMillis());
      dbs.deleteComment(comment);
      return null;
    });
  }

  public Hashtable getPIWorkListUda(long processInstanceID, String clientName) throws ServerOperationFailed
  {
    // Keys are element names and values are the raw values. Elements with a null value are left
    // out because Hashtable.put throws NullPointerException on a null value.
    return (Hashtable) pi(processInstanceID, 10007, "getPIWorkListUda", pi -> {
      Hashtable h = new Hashtable();
      NameValueStruct[] all = pi.getAllDataSetElements();
      for (int i = 0; i < all.length; i++)
        if (all[i].ve.value != null)
          h.put(all[i].name, all[i].ve.value);
      return h;
    });
  }

  public String refreshWIforProcess(long pid, final String wid, final boolean resetTime, final String clientName) throws ServerOperationFailed
  {
    // Returns the bean's string result; the fixed text 'Success' and false go as its first two
    // arguments.
    return (String) pi(pid, 10007, "refreshWIforProcess", pi -> pi.refreshWIforProcess("Success", false, clientName));
  }

  public ProcessInstancesUDASet getUDAsForProcessInstances(final long[] processIds) throws ServerOperationFailed
  {
    // A BatchQueryManager on the wrapper's connection, scoped to the session's chosen application.
    return (ProcessInstancesUDASet) db(10007, "getUDAsForProcessInstances",
        dbs -> new BatchQueryManager(dbs).getUDAsForAllProcessInstances(processIds, applicationContainerId));
  }

  public Map getChoicesForWorkItems(final long[] workItemIds) throws ServerOperationFailed
  {
    return (Map) db(10007, "getChoicesForWorkItems", dbs -> new BatchQueryManager(dbs).getChoicesForWorkItems(workItemIds, applicationContainerId));
  }

  /*
   * Lists
   */

  /** The view of each filter, the columns the client reads (in its order) and the filter's own conditions. */
  protected static final String PI_COLUMNS = "processInstanceId,processInstanceLabel,processInstanceInitiator,processInstanceState,"
      + "processInstancePriority,processInstanceCreatedTime,processInstanceOwner,processInstanceClosedTime,processInstanceTitle,"
      + "processInstanceDescription,processDefinitionLabel,processDefinitionIdentifier,udaStringValue,processDueDate,processTypeId";
  /**
   * listColumns appends the due date and type columns to this list for most work-item filters.
   * workItemId comes first, so work-item lists are ordered by it when the client gives no order.
   */
  protected static final String WI_COLUMNS = "workItemId,workItemActivityInstanceId,workItemResponsible,workItemState,workItemLabel,"
      + "workItemCreatedTime,workItemPriority,processInstanceId,processInstanceLabel,processInstanceTitle,processDefinitionLabel,"
      + "processDefinitionIdentifier,udaStringValue,workItemResponsibleUser";
  /**
   * processDefinitionId comes first, so definition lists default to id order.
   */
  protected static final String PD_COLUMNS = "processDefinitionId,processDefinitionLabel,processDefinitionOwner,processDefinitionState,"
      + "processDefinitionMajorVersion,processDefinitionMinorVersion";
  /**
   * Used by filters 13 and 22, whose view listView sets to CompletedWorkItem. historyId comes
   * first and becomes their default order.
   */
  protected static final String CWI_COLUMNS = "historyId,eventType,processInstanceId,activityInstanceId,adLabel,responsible,"
      + "histCreatedTime,piPriority,aiPriority,piLabel,title,dueDate,planName,planIdentifier,processTypeId";

  /**
   * Maps the filter number to its columns: 8, 9, 17, 19, 20 for definitions; 6, 7, 10, 11, 14, 23,
   * 24 for work items plus due date and type; 12 adds operator and operation; 13 and 22 for
   * completed items; 15 gives id and label; 16 gives archived instances. Anything else gets
   * process instances. Filter 7 yields 16 columns.
   */
  protected String[] listColumns(int filter)
  {
    String cols;
    switch (filter) {
    case 8: case 9: case 17: case 19: case 20:
      cols = PD_COLUMNS;
      break;
    case 6: case 7: case 10: case 11: case 14: case 23: case 24:
      cols = WI_COLUMNS + ",activityDueDate,processTypeId";
      break;
    case 12:
      cols = WI_COLUMNS + ",workItemOperator,workItemOperation,activityDueDate,processTypeId";
      break;
    case 13: case 22:
      cols = CWI_COLUMNS;
      break;
    case 15:
      cols = "id,label";
      break;
    case 16:
      cols = "id,label,processDefinitionId,timeCreated,timeCompleted";
      break;
    default:
      cols = PI_COLUMNS;
    }
    // split returns a new array on every call, so a caller may change it without affecting other
    // lists.
    return cols.split(",");
  }

  /** The ArchivedProcessInstance column (list 16) of a process instance list field. */
  protected static String archivedColumn(String field)
  {
    // For example, 'processInstanceClosedTime' maps to 'timeCompleted', while a field that is not
    // among the four, such as 'processInstanceTitle', comes back unchanged.
    int i = java.util.Arrays.asList("processInstanceId", "processInstanceLabel", "processInstanceCreatedTime",
        "processInstanceClosedTime").indexOf(field);
    return i < 0 ? field : new String[] { "id", "label", "timeCreated", "timeCompleted" }[i];
  }

  /**
   * Filters 13 and 22 share the completed-work-item view and 18 has its own; UdaFilterUtil
   * resolves every other filter.
   */
  protected String listView(FilterValues filter)
  {
    switch (filter.value()) {
    case 13:
      return "CompletedWorkItem";
    case 22:
      return "CompletedWorkItem";
    case 18:
      return "ProcessInstanceListView";
    default:
      return new UdaFilterUtil().getTableNamefromFilter(filter);
    }
  }

  /** The conditions of a filter on the user's own or on all objects, by state. */
  protected void filterConditions(int filter, String name, Vector c)
  {
    // name is the login name taken from the client context. Filters without a case here (for
    // example 8, 15, 16, 19) add nothing, so only the view and the conditions added later narrow
    // them. Values of IN and NOT IN are comma-separated text.
    switch (filter) {
    // Filters 1 and 4 take states 3, 7 and 12, like getActiveProcessInstancesForProcDef. Filters 2
    // and 5 take 8, 10 and 11, the states archiveClosedProcInst accepts. Filters 3 to 5 add the
    // owner.
    case 1: c.add(new CriteriaStruct("processInstanceState", "IN", "3,7,12")); break;
    case 2: c.add(new CriteriaStruct("processInstanceState", "IN", "8,10,11")); break;
    case 3: c.add(new CriteriaStruct("processInstanceOwner", "=", name)); break;
    case 4: c.add(new CriteriaStruct("processInstanceOwner", "=", name));
      c.add(new CriteriaStruct("processInstanceState", "IN", "3,7,12")); break;
    case 5: c.add(new CriteriaStruct("processInstanceOwner", "=", name));
      c.add(new CriteriaStruct("processInstanceState", "IN", "8,10,11")); break;
    case 18: c.add(new CriteriaStruct("processInstanceState", "=", "8")); break;
    case 21: c.add(new CriteriaStruct("processInstanceState", "=", "10")); break;
    // Filters 6 and 7 exclude work-item states 4, 6, 13 and 25. Filters 14 and 24 list exactly 4
    // and 25 across all users, and 23 lists the user's own items in state 25.
    case 6: c.add(new CriteriaStruct("workItemState", "NOT IN", "4,6,13,25")); break;
    case 7: c.add(new CriteriaStruct("workItemResponsible", "=", name));
      c.add(new CriteriaStruct("workItemState", "NOT IN", "4,6,13,25")); break;
    case 10: c.add(new CriteriaStruct("workItemResponsible", "=", name));
      c.add(new CriteriaStruct("workItemState", "=", "8")); break;
    case 11: c.add(new CriteriaStruct("workItemResponsible", "=", name));
      c.add(new CriteriaStruct("workItemState", "IN", "3,15")); break;
    case 12: c.add(new CriteriaStruct("workItemOperator", "=", name)); break;
    case 13: c.add(new CriteriaStruct("responsible", "=", name)); break;
    case 14: c.add(new CriteriaStruct("workItemState", "=", "4")); break;
    case 23: c.add(new CriteriaStruct("workItemResponsible", "=", name));
      c.add(new CriteriaStruct("workItemState", "=", "25")); break;
    case 24: c.add(new CriteriaStruct("workItemState", "=", "25")); break;
    // Filters 9 and 20 list the user's own definitions, and 17 lists the user's own in states 2, 3
    // or 4. Filters 8 and 19 get no condition here.
    case 9: case 20: c.add(new CriteriaStruct("processDefinitionOwner", "=", name)); break;
    case 17: c.add(new CriteriaStruct("processDefinitionOwner", "=", name));
      c.add(new CriteriaStruct("processDefinitionState", "IN", "2,3,4")); break;
    default: break;
    }
  }

  /**
   * Returns the id of a registered iterator. Errors come as 19500 unless they are already a
   * ServerOperationFailed.
   */
  public long openListCompositeFilter(FilterValues filter, SelectElement[] select, UdaSelectElement[] udaSelectElements,
      OrderByElement[] orderElements, UdaOrderByElement[] uOrderElements, String clientName) throws ServerOperationFailed
  {
    dLog.prn(2, "openListCompositeFilter(" + filter + ", " + clientName + "): Started");
    try {
      String view = listView(filter);
      // A null clientName falls back to the session's own context, so the 'own' conditions then
      // use the session's login.
      String name = ActiveUsers.getClientLoginNameFromContext(clientName == null ? localClientContext : clientName);
      Vector c = new Vector();
      filterConditions(filter.value(), name, c);
      // Users other than the super user see only objects of their tenant's applications; filters
      // 15 and 16 are exempt. For example, applications 4 and 9 give applicationContainerId IN
      // '4,9'. With no applications, this condition is left out.
      if (!superUser && filter.value() != 15 && filter.value() != 16) {
        WorkflowApplicationStruct[] apps = (WorkflowApplicationStruct[]) db(10007, "openListCompositeFilter",
            dbs -> dbs.getAllApplicationsForTenant(tenantId));
        StringBuffer ids = new StringBuffer();
        for (int i = 0; apps != null && i < apps.length; i++)
          ids.append(i == 0 ? "" : ",").append(apps[i].getApplicationContainerId());
        if (ids.length() > 0)
          c.add(new CriteriaStruct("applicationContainerId", "IN", ids.toString()));
      }
      for (int i = 0; select != null && i < select.length; i++) {
        // For the archive list (16), the client's column names are rewritten in place to the
        // archive names before each select is added, so the objects passed in are changed.
        for (int j = 0; filter.value() == 16 && j < select[i].getSize(); j++)
          select[i].setColumnName(j, archivedColumn(select[i].getColumnName(j)));
        c.add(select[i]);
      }
      QueryConditions qc = new QueryConditions();
      qc.setJoinElement(new JoinElement(view));
      // The SelectElements added above are stored into a CriteriaStruct array here, so each must
      // be assignable to CriteriaStruct, or toArray throws ArrayStoreException.
      qc.addCriteriaStructs((CriteriaStruct[]) c.toArray(new CriteriaStruct[c.size()]));
      if (udaSelectElements != null && udaSelectElements.length > 0)
        new UdaFilterUtil().getUdaFilterDbSelects(filter, udaSelectElements, qc);
      Hashtable sequences = new Hashtable();
      // Order elements are keyed by their sequence number, so two with the same sequence keep only
      // the last one. The TreeSet below sorts the keys ascending; for example, sequences 3 and 1
      // give the order [1, 3].
      for (int i = 0; orderElements != null && i < orderElements.length; i++)
        sequences.put(new Integer(orderElements[i].getSequence()), new OrderByStruct(filter.value() == 16
            ? archivedColumn(ListFieldValues.getFromInt(orderElements[i].fieldId).toString())
            : ListFieldValues.getFromInt(orderElements[i].fieldId).toString(), orderElements[i].ascending));
      // UDA order elements are merged into the same sequence table and query before the order
      // array is built.
      if (uOrderElements != null && uOrderElements.length > 0)
        new UdaFilterUtil().updateSelectWithUdaOrder(filter, new Vector(), uOrderElements, sequences, qc);
      OrderByStruct[] order = new OrderByStruct[sequences.size()];
      java.util.Iterator keys = new java.util.TreeSet(sequences.keySet()).iterator();
      for (int i = 0; keys.hasNext(); i++)
        order[i] = (OrderByStruct) sequences.get(keys.next());
      String[] columns = listColumns(filter.value());
      // without an order from the client the list is ordered by its id (the batches count on the first order)
      if (order.length == 0)
        order = new OrderByStruct[] { new OrderByStruct(columns[0], true) };
      ElementIteratorImpl it = new ElementIteratorImpl(view, qc, columns, order, null);
      // With UDA ordering, the iterator is told to use groups.
      if (uOrderElements != null && uOrderElements.length > 0)
        it.useGroups(true);
      return newIterator(it);
    } catch (Exception e) {
      throw failed(19500, "openListCompositeFilter", e);
    }
  }

  /**
   * The entry is removed first, so a second close of the same id does nothing. The iterator is
   * closed with the caller's clientName, whereas cleanUp closes iterators with the session
   * context.
   */
  public void closeList(long listId, String clientName) throws ServerOperationFailed
  {
    TWFElementIterator it = (TWFElementIterator) iteratorTable.remove(new Long(listId));
    if (it != null)
      it.closeList(clientName);
  }

  /**
   * All four ei* methods go through iterator(), so an unknown or closed id fails with 19505. Other
   * errors come out exactly as the iterator throws them, without failed()'s logging.
   */
  public int eiEstimateCount(long iteratorId) throws ServerOperationFailed
  {
    return iterator(iteratorId).estimateCount();
  }

  public IteratorElement[] eiGetNextN(long iteratorId, long count) throws ServerOperationFailed
  {
    return iterator(iteratorId).getNextN(count);
  }

  public IteratorElement[] eiGetNextBatch(long iteratorId, long batchStart, int batchSize) throws ServerOperationFailed
  {
    return iterator(iteratorId).getNextBatch(batchStart, batchSize);
  }

  public IteratorElement[] eiGetPreviousBatch(long iteratorId, long batchStart, int batchSize) throws ServerOperationFailed
  {
    return iterator(iteratorId).getPreviousBatch(batchStart, batchSize);
  }

  /*
   * Documents (DMS) and directory
   */

  public Entity[] dmsGetDocuments(final String path) throws ServerOperationFailed
  {
    // Every DMS call maps failures to 18818 and opens the DMS session on first use.
    try { return dms().getDocuments(path); } catch (Exception e) { throw failed(18818, "dmsGetDocuments", e); }
  }

  public boolean dmsIsResourceExists(final String path, final boolean isDirectory) throws ServerOperationFailed
  {
    try {
      // Backslashes are turned into slashes only for locating the cut. Because the replacement is
      // one character for one, the same index also fits the original path.
      String p = path.replace('\\', '/');
      // A trailing separator is skipped when looking for the last one. For example, 'a\b\c/' gives
      // p 'a/b/c/', cut 3, parent 'a\b' and name 'c/', which is trimmed to 'c'. A path without any
      // separator gives cut -1, so its parent is ''.
      int cut = p.endsWith("/") ? p.lastIndexOf('/', p.length() - 2) : p.lastIndexOf('/');
      Entity[] docs = dms().getDocuments(cut < 0 ? "" : path.substring(0, cut));
      String name = path.substring(cut + 1);
      if (name.endsWith("/") || name.endsWith("\\"))
        name = name.substring(0, name.length() - 1);
      // A match needs the same folder flag, and an entry value equal to the name or ending in '/'
      // plus the name; the first such entry returns true.
      for (int i = 0; docs != null && i < docs.length; i++)
        if (docs[i].isFolder() == isDirectory && (docs[i].value.equals(name) || docs[i].value.endsWith("/" + name)))
          return true;
      return false;
    } catch (Exception e) {
      throw failed(18818, "dmsIsResourceExists", e);
    }
  }

  public String[] dmsGetRootDirectories() throws ServerOperationFailed
  {
    try { return dms().getRootDirectories(); } catch (Exception e) { throw failed(18818, "dmsGetRootDirectories", e); }
  }

  public String[] dmsGetUniversalRootDirectories() throws ServerOperationFailed
  {
    try { return dms().getUniversalRootDirectories(); } catch (Exception e) { throw failed(18818, "dmsGetUniversalRootDirectories", e); }
  }

  public void dmsDeleteFile(final String path) throws ServerOperationFailed
  {
    try { dms().deleteFile(path); } catch (Exception e) { throw failed(18818, "dmsDeleteFile", e); }
  }

  /**
   * The returned handle is what dmsReadFile, dmsWriteToFile and dmsCloseFile take.
   */
  public int dmsOpenForReading(final String path, final int flag) throws ServerOperationFailed
  {
    try { return dms().openForReading(path, flag); } catch (Exception e) { throw failed(18818, "dmsOpenForReading", e); }
  }

  public int dmsOpenForWritting(final String path, final int mode, final boolean shouldExist) throws ServerOperationFailed
  {
    try { return dms().openForWritting(path, mode, shouldExist); } catch (Exception e) { throw failed(18818, "dmsOpenForWritting", e); }
  }

  public byte[] dmsReadFile(final int handle) throws ServerOperationFailed
  {
    try { return dms().readFile(handle); } catch (Exception e) { throw failed(18818, "dmsReadFile", e); }
  }

  public void dmsWriteToFile(final int handle, final byte[] b, final int length) throws ServerOperationFailed
  {
    try { dms().writeToFile(handle, b, length); } catch (Exception e) { throw failed(18818, "dmsWriteToFile", e); }
  }

  public void dmsCloseFile(final int handle, final boolean force, final boolean unlockfile) throws ServerOperationFailed
  {
    try { dms().closeFile(handle, force, unlockfile); } catch (Exception e) { throw failed(18818, "dmsCloseFile", e); }
  }

  public void dmsLock(final String resourcePath) throws ServerOperationFailed
  {
    try { dms().lock(resourcePath); } catch (Exception e) { throw failed(18818, "dmsLock", e); }
  }

  public void dmsUnLock(final String resourcePath) throws ServerOperationFailed
  {
    try { dms().unLock(resourcePath); } catch (Exception e) { throw failed(18818, "dmsUnLock", e); }
  }

  public String[] dirGetUserList(final String group) throws ServerOperationFailed
  {
    // Every directory call maps failures to 18412 and uses the same cached dir() session.
    try { return dir().getUserList(group); } catch (Exception e) { throw failed(18412, "dirGetUserList", e); }
  }

  public String[] dirGetGroups() throws ServerOperationFailed
  {
    try { return dir().getGroups(); } catch (Exception e) { throw failed(18412, "dirGetGroups", e); }
  }

  public AttributeData[] dirGetUserProfile(final String user) throws ServerOperationFailed
  {
    try { return dir().getUserProfile(user); } catch (Exception e) { throw failed(18412, "dirGetUserProfile", e); }
  }

  public void dirCreateUserProfile(final String userName, final AttributeData[] attributeData) throws ServerOperationFailed
  {
    try { dir().createUserProfile(userName, attributeData); } catch (Exception e) { throw failed(18412, "dirCreateUserProfile", e); }
  }

  public void dirUpdateUserProfile(final String userName, final AttributeData[] attributeData) throws ServerOperationFailed
  {
    try { dir().updateUserProfile(userName, attributeData); } catch (Exception e) { throw failed(18412, "dirUpdateUserProfile", e); }
  }

  public String[] dirGetUserDirectories(final String userName) throws ServerOperationFailed
  {
    try { return dir().getUserDirectories(userName); } catch (Exception e) { throw failed(18412, "dirGetUserDirectories", e); }
  }

  public void dirDeleteUserProfile(final String userName) throws ServerOperationFailed
  {
    try { dir().deleteUserProfile(userName); } catch (Exception e) { throw failed(18412, "dirDeleteUserProfile", e); }
  }

  public void resetUsersList() throws ServerOperationFailed
  {
    try { dir().resetUsersList(); } catch (Exception e) { throw failed(18412, "resetUsersList", e); }
  }

  public void resetGroupsList() throws ServerOperationFailed
  {
    try { dir().resetGroupsList(); } catch (Exception e) { throw failed(18412, "resetGroupsList", e); }
  }

  public void refreshAllUsersProfileCache() throws ServerOperationFailed
  {
    // Admin only. The cache is rebuilt first and the directory's user list is reset afterwards; a
    // failed rebuild returns 10007 before the reset.
    checkAdmin("refreshAllUsersProfileCache");
    try {
      // rebuilt from the directory, as the start does (IflowStartup.updateUserProfileCache)
      com.belnonex.iflow.serveree.impl.cache.UserProfileCache.refresh(tenantId);
    } catch (Exception e) {
      throw failed(10007, "refreshAllUsersProfileCache", e);
    }
    resetUsersList();
  }

  public String[] getTeamMembersOrManagers(String userId, boolean returnTeamMembers) throws ServerOperationFailed
  {
    // Returns the values of the first profile attribute named 'teamMembers' or 'manager' (case
    // ignored). A profile without it gives an empty array, never null.
    AttributeData[] profile = dirGetUserProfile(userId);
    String attr = returnTeamMembers ? "teamMembers" : "manager";
    for (int i = 0; profile != null && i < profile.length; i++)
      if (attr.equalsIgnoreCase(profile[i].Name))
        return profile[i].getValues();
    return new String[0];
  }

  public WorkStatusStruct[] getTeamWorkStatus(final String userId, final String[] teamMembers, final long applicationId) throws ServerOperationFailed
  {
    // The session's userName and isAdmin() go to the database along with -1. isAdmin is evaluated
    // inside the lambda.
    return (WorkStatusStruct[]) db(10007, "getTeamWorkStatus",
        dbs -> dbs.getTeamWorkStatus(tenantId, applicationId, userId, teamMembers, -1, userName, isAdmin()));
  }

  /*
   * Users and groups of the local user store
   */

  public void createGroup(final GroupStruct gs) throws ServerOperationFailed
  {
    // The group is forced into the session's tenant before it is saved. The directory's local
    // group cache is refreshed inside the same db() call, so a cache failure is reported with
    // 14352 too. The other group and user changes follow this same pattern.
    checkAdmin("createGroup");
    gs.tenantId = tenantId;
    db(14352, "createGroup", dbs -> {
      dbs.createGroup(gs);
      DdFrameworkFactory.getDirectoryService(tenantId).updateLocalGroupCache(gs.name, BaseSystemEnvironment.UPDATE_CACHE_ENTRY);
      return null;
    });
  }

  public GroupStruct getGroup(final String groupName, final boolean withChildren) throws ServerOperationFailed
  {
    return (GroupStruct) db(14353, "getGroup", dbs -> dbs.getGroup(groupName, tenantId, withChildren));
  }

  public UserStruct getUser(final String userName) throws ServerOperationFailed
  {
    return (UserStruct) db(14361, "getUser", dbs -> dbs.getUser(userName, tenantId));
  }

  public UserStruct[] getLocalUsers() throws ServerOperationFailed
  {
    return (UserStruct[]) db(14361, "getLocalUsers", dbs -> dbs.getAllUsers(tenantId));
  }

  public ArrayList getMembers(final String groupName) throws ServerOperationFailed
  {
    // Users first, then the direct sub groups, all in one list mixing UserStruct and GroupStruct.
    // A null result from the database adds nothing.
    return (ArrayList) db(14371, "getMembers", dbs -> {
      ArrayList members = new ArrayList();
      UserStruct[] users = dbs.getUsersForGroup(groupName, tenantId);
      for (int i = 0; users != null && i < users.length; i++)
        members.add(users[i]);
      GroupStruct[] groups = dbs.getSubGroups(groupName, tenantId);
      for (int i = 0; groups != null && i < groups.length; i++)
        members.add(groups[i]);
      return members;
    });
  }

  public GroupStruct[] getUserGroups(final String userName) throws ServerOperationFailed
  {
    return (GroupStruct[]) db(14360, "getUserGroups", dbs -> dbs.getGroupsForUser(userName, tenantId));
  }

  public void updateGroup(final GroupStruct gs) throws ServerOperationFailed
  {
    checkAdmin("updateGroup");
    gs.tenantId = tenantId;
    db(14354, "updateGroup", dbs -> {
      dbs.updateGroup(gs);
      DdFrameworkFactory.getDirectoryService(tenantId).updateLocalGroupCache(gs.name, BaseSystemEnvironment.UPDATE_CACHE_ENTRY);
      return null;
    });
  }

  public void deleteGroup(final String groupName) throws ServerOperationFailed
  {
    // Uses REMOVE_CACHE_ENTRY, where create and update use UPDATE_CACHE_ENTRY.
    checkAdmin("deleteGroup");
    db(14355, "deleteGroup", dbs -> {
      dbs.deleteGroup(groupName, tenantId);
      DdFrameworkFactory.getDirectoryService(tenantId).updateLocalGroupCache(groupName, BaseSystemEnvironment.REMOVE_CACHE_ENTRY);
      return null;
    });
  }

  /** Creates a user of the local user store (of this tenant, or of the system for the super user). */
  public void createUser(final UserStruct user) throws ServerOperationFailed
  {
    // Marks the user as local and of the session's tenant before saving, overwriting whatever the
    // caller set in those fields.
    checkAdmin("createUser");
    user.tenantId = tenantId;
    user.local = true;
    db(14357, "createUser", dbs -> {
      dbs.createUser(user);
      DdFrameworkFactory.getDirectoryService(tenantId).updateLocalUserCache(user.userId, BaseSystemEnvironment.UPDATE_CACHE_ENTRY);
      return null;
    });
  }

  public void resetPassword(final String userName, final String newPassword) throws ServerOperationFailed
  {
    checkAdmin("resetPassword");
    // Admins set the password without the old one: null goes to updatePassword as the old
    // password. A missing user fails with 14368 and the name.
    db(14358, "resetPassword", dbs -> {
      UserStruct us = dbs.getUser(userName, tenantId);
      if (us == null)
        throw new ServerOperationFailed(14368, userName);
      us.password = newPassword;
      dbs.updatePassword(us, null);
      DdFrameworkFactory.getDirectoryService(tenantId).updateLocalUserCache(userName, BaseSystemEnvironment.UPDATE_CACHE_ENTRY);
      return null;
    });
  }

  /** Users change their own password; it must be given correctly. */
  public void changePassword(final String userName, final String oldPassword, final String newPassword) throws ServerOperationFailed
  {
    // Changing the session's own password (name compared ignoring case) needs no admin rights;
    // changing another user's does. The old password goes to updatePassword, and the new one
    // travels in the struct.
    if (!userName.equalsIgnoreCase(this.userName))
      checkAdmin("changePassword");
    db(14358, "changePassword", dbs -> {
      UserStruct us = dbs.getUser(userName, tenantId);
      if (us == null)
        throw new ServerOperationFailed(14368, userName);
      us.password = newPassword;
      dbs.updatePassword(us, oldPassword);
      DdFrameworkFactory.getDirectoryService(tenantId).updateLocalUserCache(userName, BaseSystemEnvironment.UPDATE_CACHE_ENTRY);
      return null;
    });
  }

  public void deleteUser(final String userName) throws ServerOperationFailed
  {
    checkAdmin("deleteUser");
    db(14359, "deleteUser", dbs -> {
      dbs.deleteUser(userName, tenantId);
      DdFrameworkFactory.getDirectoryService(tenantId).updateLocalUserCache(userName, BaseSystemEnvironment.REMOVE_CACHE_ENTRY);
      return null;
    });
  }

  public GroupStruct[] getAllGroups() throws ServerOperationFailed
  {
    return (GroupStruct[]) db(14360, "getAllGroups", dbs -> dbs.getAllLocalGroups(tenantId));
  }

  /** The users logged in to this tenant. */
  public UserStruct[] getActiveUsers() throws ServerOperationFailed
  {
    // Agents are keyed by client context. Several sessions of one login collapse into one entry
    // because names are keyed in lower case, and the last one enumerated decides the spelling.
    Hashtable agents = ActiveUsers.getAllUserAgents(tenantId);
    Hashtable names = new Hashtable();
    Enumeration e = agents.keys();
    while (e.hasMoreElements()) {
      String name = ActiveUsers.getClientLoginNameFromContext((String) e.nextElement());
      names.put(name.toLowerCase(), new UserStruct(name, tenantId));
    }
    return (UserStruct[]) names.values().toArray(new UserStruct[names.size()]);
  }

  public void addGroupToGroup(final String groupName, final String subGroupName) throws ServerOperationFailed
  {
    checkAdmin("addGroupToGroup");
    db(14362, "addGroupToGroup", dbs -> {
      dbs.addGroupToGroup(groupName, subGroupName, tenantId);
      DdFrameworkFactory.getDirectoryService(tenantId).updateLocalGroupCache(groupName, BaseSystemEnvironment.UPDATE_CACHE_ENTRY);
      return null;
    });
  }

  public void removeGroupFromGroup(final String groupName, final String subGroupName) throws ServerOperationFailed
  {
    checkAdmin("removeGroupFromGroup");
    db(14363, "removeGroupFromGroup", dbs -> {
      dbs.removeGroupFromGroup(groupName, subGroupName, tenantId);
      DdFrameworkFactory.getDirectoryService(tenantId).updateLocalGroupCache(groupName, BaseSystemEnvironment.UPDATE_CACHE_ENTRY);
      return null;
    });
  }

  public void addUserToGroup(final String userName, final GroupStruct group) throws ServerOperationFailed
  {
    // Only the group's cache entry is refreshed, not the user's.
    checkAdmin("addUserToGroup");
    db(14364, "addUserToGroup", dbs -> {
      dbs.addUserToGroup(userName, group.name, tenantId);
      DdFrameworkFactory.getDirectoryService(tenantId).updateLocalGroupCache(group.name, BaseSystemEnvironment.UPDATE_CACHE_ENTRY);
      return null;
    });
  }

  public void removeUserFromGroup(final String userName, final String groupName) throws ServerOperationFailed
  {
    checkAdmin("removeUserFromGroup");
    db(14365, "removeUserFromGroup", dbs -> {
      dbs.removeUserFromGroup(userName, groupName, tenantId);
      DdFrameworkFactory.getDirectoryService(tenantId).updateLocalGroupCache(groupName, BaseSystemEnvironment.UPDATE_CACHE_ENTRY);
      return null;
    });
  }

  /*
   * Administration of the client sessions
   */

  public void forceLogout(long clientId, String logonName) throws ServerOperationFailed
  {
    checkAdmin("forceLogout");
    try {
      // The client object is read before it is removed from ActiveUsers, and its bean is removed
      // only when it is an EJBObject. Any failure is reported as 10041.
      Object ua = ActiveUsers.getClient(clientId);
      ActiveUsers.deleteClient(clientId);
      if (ua instanceof javax.ejb.EJBObject)
        ((javax.ejb.EJBObject) ua).remove();
    } catch (Exception e) {
      throw failed(10041, "forceLogout", e);
    }
  }

  public UserAgentInfo[] getAllUserAgents(String logonName) throws ServerOperationFailed
  {
    checkAdmin("getAllUserAgents");
    Hashtable agents = ActiveUsers.getAllUserAgents(tenantId);
    // One entry per client context, with the login name and client id both parsed from the
    // context. The order follows the Hashtable's enumeration, which is unspecified.
    UserAgentInfo[] infos = new UserAgentInfo[agents.size()];
    Enumeration e = agents.keys();
    for (int i = 0; e.hasMoreElements(); i++) {
      String ctx = (String) e.nextElement();
      infos[i] = new UserAgentInfo(ActiveUsers.getClientLoginNameFromContext(ctx), ActiveUsers.getClientIdFromContext(ctx));
    }
    return infos;
  }

  public void deleteAllUserAgents(String logonName) throws ServerOperationFailed
  {
    // Logs out every session of the tenant except this one, each through forceLogout, which checks
    // admin rights again. The first failure stops the loop.
    UserAgentInfo[] infos = getAllUserAgents(logonName);
    for (int i = 0; i < infos.length; i++)
      if (infos[i].clientId != clientId)
        forceLogout(infos[i].clientId, logonName);
  }

  /** Re-posts the enactment events not handled yet. */
  public void recoverEvents(String logonName) throws ServerOperationFailed
  {
    checkAdmin("recoverEvents");
    try {
      HistoryStruct[] hs = LookupService.getDbAccessHelper().getAllUnhandledEnactmentEvent();
      // Called with nulls only to make sure the pending vectors exist. The events are then
      // appended directly and are posted by afterCompletion only if this call's transaction
      // commits.
      collect(null, null, null, null);
      for (int i = 0; hs != null && i < hs.length; i++)
        pendingEnacts.addElement(new TWFEvent(hs[i]));
    } catch (Exception e) {
      throw failed(10509, "recoverEvents", e);
    }
  }

  public void syncUpWithRepository() throws ServerOperationFailed
  {
    // The directory lists are reset first, whether or not any publishing is enabled.
    resetUsersList();
    resetGroupsList();
    // the UDDI and metadata repositories keep only the plans and applications that still exist
    final boolean uddi = UDDIPublisher.isUDDIPublishingEnabled(tenantId);
    final boolean meta = MetaDataPublisher.isMetaDataPublishingEnabled(tenantId);
    if (!uddi && !meta)
      return;
    final Vector pds = new Vector();
    // One connection gathers every application of the tenant and every definition of each. pds is
    // filled from inside the lambda, which is why it is declared as a final Vector.
    WorkflowApplicationStruct[] apps = (WorkflowApplicationStruct[]) db(10007, "syncUpWithRepository", dbs -> {
      WorkflowApplicationStruct[] a = dbs.getAllApplicationsForTenant(tenantId);
      for (int i = 0; a != null && i < a.length; i++) {
        long[] ids = dbs.getAllProcessDefinitionIdsForAppId(a[i].getApplicationContainerId());
        for (int j = 0; ids != null && j < ids.length; j++)
          pds.add(dbs.getProcessDefinition(ids[j]));
      }
      return a;
    });
    ProcessDefinitionStruct[] plans = (ProcessDefinitionStruct[]) pds.toArray(new ProcessDefinitionStruct[pds.size()]);
    try {
      String tenantName = TenantCommon.getTenantNameForTenantId(tenantId);
      if (uddi) {
        // Uses the session's user and password. Services are synced twice, once for the
        // definitions and once for the applications.
        UDDIPublisher up = new UDDIPublisher(user, password, tenantId, tenantName);
        up.syncUpServices(plans);
        up.syncUpServices(apps == null ? new WorkflowApplicationStruct[0] : apps);
      }
      if (meta)
        new MetaDataPublisher(this, user, password, tenantId).syncUpMetaData(plans, tenantName);
    } catch (Exception e) {
      throw failed(10612, "syncUpWithRepository", e);
    }
  }

  public TriggerResult processTriggerEvent(String triggerEvent) throws ServerOperationFailed
  {
    // Processed against the session's chosen application, without db()'s error mapping or logging.
    return LookupService.getTriggerHandler().processEventXml(triggerEvent, applicationContainerId);
  }

  /** The URL of the web client page that shows the object. */
  public String getObjectURL(final int objectType, final long objectID, String[] args) throws ServerOperationFailed
  {
    // Type 2 gets a 'pdid' parameter and any other type gets 'piid'. Each extra argument is
    // appended as given after '&'. For example, page 'p.jsp', type 2, id 5 and args {'a=1'} give
    // 'p.jsp?pdid=5&a=1'. Without a page, only the query part remains.
    String page = TenantEnvironment.getServerEMailClientPage(tenantId);
    StringBuffer url = new StringBuffer(page == null ? "" : page);
    url.append(objectType == 2 ? "?pdid=" : "?piid=").append(objectID);
    for (int i = 0; args != null && i < args.length; i++)
      url.append('&').append(args[i]);
    return url.toString();
  }

  /*
   * Archive
   */

  public String archiveProcDef(final long processDefID, boolean member, String logonName) throws ServerOperationFailed
  {
    // Reads the definition first, which also runs its access check. Then, on one connection, it
    // stores the XML form under 'label_major.minor' and deletes the live definition, returning
    // that label. For example, 'Order' at 2.1 is archived as 'Order_2.1'.
    checkAdmin("archiveProcDef");
    final ProcessDefinitionStruct pds = getProcessDefinition(processDefID, localClientContext);
    return (String) db(10406, "archiveProcDef", dbs -> {
      ArchivedProcessDefinitionStruct a = new ArchivedProcessDefinitionStruct();
      a.id = processDefID;
      a.label = pds.label + "_" + pds.majorVersion + "." + pds.minorVersion;
      a.xmlString = ProcessDefinition.convertToXML(pds);
      a.applicationContainerId = pds.applicationContainerId;
      dbs.createArchivedProcessDefinition(a);
      dbs.deleteProcessDefinition(processDefID);
      return a.label;
    });
  }

  public long[] archiveMultipleProcDefs(long[] processDefIDs, boolean member, String logonName) throws ServerOperationFailed
  {
    // Failures are logged and skipped, so the result lists only the ids that were archived, in
    // input order.
    Vector done = new Vector();
    for (int i = 0; i < processDefIDs.length; i++) {
      try {
        archiveProcDef(processDefIDs[i], member, logonName);
        done.add(new Long(processDefIDs[i]));
      } catch (ServerOperationFailed e) {
        dLog.prnEx(e, "archiveMultipleProcDefs(): ");
      }
    }
    return ids(done);
  }

  public String archiveProcInst(final long processInstanceID, boolean member, String logonName) throws ServerOperationFailed
  {
    checkAdmin("archiveProcInst");
    // The XML holds the instance together with its definition, history and comments. The archive
    // row is written before the instance row is deleted, on the same connection.
    final ProcessInstanceStruct pis = piGetAllDetails(processInstanceID, localClientContext);
    return (String) db(10406, "archiveProcInst", dbs -> {
      ArchivedProcessInstanceStruct a = new ArchivedProcessInstanceStruct();
      a.id = processInstanceID;
      a.label = pis.label;
      a.processDefinitionId = pis.processDefinitionId;
      a.timeCreated = pis.createdTime;
      a.timeCompleted = pis.closedTime;
      a.xmlString = ProcessInstance.convertToXML(new ArchivedProcInstStruct(pis,
          dbs.getProcessDefinition(pis.processDefinitionId), dbs.getProcessHistory(processInstanceID), dbs.getAllComments(processInstanceID)));
      a.applicationContainerId = pis.applicationContainerId;
      dbs.createArchivedProcessInstance(a);
      dbs.deleteProcessInstance(processInstanceID);
      return a.label;
    });
  }

  public String archiveClosedProcInst(long processInstanceID, boolean member, String logonName) throws ServerOperationFailed
  {
    // Only states 8, 10 and 11 may be archived here; any other state fails with 10420 and the
    // instance id.
    int state = piGetAllDetails(processInstanceID, localClientContext).state;
    if (state != 8 && state != 10 && state != 11)
      throw new ServerOperationFailed(10420, Long.toString(processInstanceID));
    return archiveProcInst(processInstanceID, member, logonName);
  }

  public long[] archiveMultipleClosedProcInsts(long[] processInstanceIDs, boolean member, String logonName) throws ServerOperationFailed
  {
    Vector done = new Vector();
    for (int i = 0; i < processInstanceIDs.length; i++) {
      try {
        archiveClosedProcInst(processInstanceIDs[i], member, logonName);
        done.add(new Long(processInstanceIDs[i]));
      } catch (ServerOperationFailed e) {
        dLog.prnEx(e, "archiveMultipleClosedProcInsts(): ");
      }
    }
    return ids(done);
  }

  public long[] archiveClosedProcInstsByDateRange(final long fromDate, final long toDate, boolean member, String logonName) throws ServerOperationFailed
  {
    // Reads all closed instances of the tenant and filters them here. Both bounds are inclusive,
    // so an instance closed exactly at fromDate or toDate is archived.
    ProcessInstanceStruct[] closed = (ProcessInstanceStruct[]) db(10007, "archiveClosedProcInstsByDateRange",
        dbs -> dbs.getAllClosedProcesses(tenantId));
    Vector in = new Vector();
    for (int i = 0; closed != null && i < closed.length; i++)
      if (closed[i].closedTime >= fromDate && closed[i].closedTime <= toDate)
        in.add(new Long(closed[i].processInstanceId));
    return archiveMultipleClosedProcInsts(ids(in), member, logonName);
  }

  /**
   * Unboxes a Vector of Long; any other element type throws ClassCastException.
   */
  private static long[] ids(Vector v)
  {
    long[] ids = new long[v.size()];
    for (int i = 0; i < ids.length; i++)
      ids[i] = ((Long) v.elementAt(i)).longValue();
    return ids;
  }

  public String getArchivedProcDef(final long pdUid, String clientName) throws ServerOperationFailed
  {
    // If the lookup returns null, the field access throws NullPointerException inside db, which is
    // reported as 10002.
    return (String) db(10002, "getArchivedProcDef", dbs -> dbs.getArchivedProcessDefinition(pdUid).xmlString);
  }

  public String getArchivedProcInst(final long WIUid, String clientName) throws ServerOperationFailed
  {
    return (String) db(10114, "getArchivedProcInst", dbs -> dbs.getArchivedProcessInstance(WIUid).xmlString);
  }

  public void deleteArchivedProcessDefinition(final long pdUid, String clientName) throws ServerOperationFailed
  {
    checkAdmin("deleteArchivedProcessDefinition");
    db(10406, "deleteArchivedProcessDefinition", dbs -> { dbs.deleteArchivedProcessDefinition(pdUid); return null; });
  }

  public void deleteArchivedProcessInstance(final long processID, String clientName) throws ServerOperationFailed
  {
    checkAdmin("deleteArchivedProcessInstance");
    db(10406, "deleteArchivedProcessInstance", dbs -> { dbs.deleteArchivedProcessInstance(processID); return null; });
  }

  public void deleteProcessInstance(long processID, String logonName) throws ServerOperationFailed
  {
    // Removes the bean first, then deletes the row by id on a database connection. A failed
    // removal stops before the second step.
    checkAdmin("deleteProcessInstance");
    try {
      LookupService.getProcessInstance(processID, localClientContext).remove();
    } catch (Exception e) {
      throw failed(10406, "deleteProcessInstance", e);
    }
    db(10406, "deleteProcessInstance", dbs -> { dbs.deleteProcessInstance(processID); return null; });
  }

  /*
   * Searches
   */

  public void deleteSearch(final String searchName, final String searchOwner, String clientName) throws ServerOperationFailed
  {
    // All search calls pass null as the third argument and are scoped to the session's tenant.
    db(10007, "deleteSearch", dbs -> { dbs.deleteSearch(searchName, searchOwner, null, tenantId); return null; });
  }

  public SearchStruct getSearch(final String searchName, final String searchOwner, String clientName) throws ServerOperationFailed
  {
    return (SearchStruct) db(10007, "getSearch", dbs -> dbs.getSearch(searchName, searchOwner, null, tenantId));
  }

  public void createSearch(final SearchStruct searchStruct) throws ServerOperationFailed
  {
    // The tenant is forced onto the caller's struct before it is stored.
    searchStruct.tenantId = tenantId;
    db(10007, "createSearch", dbs -> { dbs.createSearch(searchStruct); return null; });
  }

  public void updateSearch(final SearchStruct searchStruct) throws ServerOperationFailed
  {
    searchStruct.tenantId = tenantId;
    db(10007, "updateSearch", dbs -> { dbs.updateSearch(searchStruct); return null; });
  }

  public SearchStruct[] getAllSearchs(final String searchOwner, String clientName) throws ServerOperationFailed
  {
    return (SearchStruct[]) db(10007, "getAllSearchs", dbs -> dbs.getAllSearchs(searchOwner, null, tenantId));
  }

  public SearchStruct getDefaultSearchQuery(final String searchOwner, String clientName) throws ServerOperationFailed
  {
    return (SearchStruct) db(10007, "getDefaultSearchQuery", dbs -> dbs.getDefaultSearchQuery(searchOwner, null, tenantId));
  }

  /*
   * Workflow application packages
   */

  public WFAppManifest getWFAppManifest(long[] plID, String authToken) throws ServerOperationFailed
  {
    Vector plans = new Vector();
    WFAppManifest manifest = new WFAppManifest();
    // Each plan is read through getProcessDefinition, access check included, and its id is added
    // to the manifest as a template id.
    for (int i = 0; i < plID.length; i++) {
      plans.add(getProcessDefinition(plID[i], localClientContext));
      manifest.addTemplateId(new Long(plID[i]));
    }
    // the server's roots and a working folder for the package, which the wfapp commands read
    Hashtable roots = new Hashtable();
    roots.put(WFAppConstants.IBPM_SERVER_ROOT_PATTERN, new File(BaseSystemEnvironment.vServerRoot).getAbsolutePath());
    String[] dms = dmsGetRootDirectories();
    // DMS roots are mapped as %IBPM_DMS_ROOT0%, %IBPM_DMS_ROOT1% and so on, in the order
    // dmsGetRootDirectories returns them.
    for (int i = 0; dms != null && i < dms.length; i++)
      roots.put("%IBPM_DMS_ROOT" + i + "%", dms[i]);
    manifest.setVirtualToRealMapping(roots);
    // The working folder lies under the server root, and its name is 'wfapp' followed by the
    // current time in milliseconds.
    manifest.setWorkingDir(new File(BaseSystemEnvironment.vServerRoot, "wfapp" + System.currentTimeMillis()).getAbsolutePath());
    return new WFAppHandler().getManifest(plans, manifest);
  }

  public WFAppManifest checkWFAppManifest(final WFAppManifest manifest) throws ServerOperationFailed
  {
    return new WFAppHandler().checkManifest(manifest);
  }

  public String packageWFApp(final WFAppManifest manifest) throws ServerOperationFailed
  {
    return new WFAppHandler().exportPackage(manifest);
  }

  public String installWFApp(final String packageName) throws ServerOperationFailed
  {
    return new WFAppHandler().importPackage(packageName);
  }

  /*
   * Applications
   */

  public Application[] getApplicationList() throws ServerOperationFailed
  {
    // A null result gives an empty list.
    WorkflowApplicationStruct[] apps = (WorkflowApplicationStruct[]) db(10007, "getApplicationList",
        dbs -> dbs.getAllApplicationsForTenant(tenantId));
    Application[] list = new Application[apps == null ? 0 : apps.length];
    try {
      // Both the id and the name of each ApplicationImpl come from getApplicationId. The
      // description is read from the application info under the tag 'Description'.
      for (int i = 0; i < list.length; i++)
        list[i] = new ApplicationImpl(apps[i].getApplicationId(), apps[i].getApplicationId(),
            TenantUtils.getTagValueFromAppInfo(apps[i].getApplicationId(), "Description", tenantId),
            apps[i].getApplicationState(), apps[i].getOwnerGroup(), apps[i].getApplicationContainerId());
    } catch (Exception e) {
      throw failed(10007, "getApplicationList", e);
    }
    return list;
  }

  /**
   * Looks the name up ignoring case within the tenant. No match fails with 30407, which callers
   * inside try blocks keep through failed().
   */
  protected WorkflowApplicationStruct application(final String appName) throws ServerOperationFailed
  {
    WorkflowApplicationStruct app = (WorkflowApplicationStruct) db(10007, "application",
        dbs -> dbs.getWFApplicationStructCaseInsensitive(appName, tenantId));
    if (app == null)
      throw new ServerOperationFailed(30407, appName);
    return app;
  }

  public long chooseApplication(final String userId) throws ServerOperationFailed
  {
    // The chosen container is kept in applicationContainerId and scopes later calls such as
    // getPlanVersionHistory, the scheduler timers, the list UDA queries and search.
    applicationContainerId = application(userId).getApplicationContainerId();
    return applicationContainerId;
  }

  public int getApplicationState(String appName) throws ServerOperationFailed
  {
    return application(appName).getApplicationState();
  }

  public void setApplicationState(String appName, final int state) throws ServerOperationFailed
  {
    checkAdmin("setApplicationState");
    final long id = application(appName).getApplicationContainerId();
    db(10007, "setApplicationState", dbs -> { dbs.updateApplicationState(id, state); return null; });
    // The cached state of this application is cleared after the update, so later reads are not
    // served the old state.
    com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache.getInstance().clearCache(id);
  }

  /** The states of an application: 0 installed, 1 running, 2 stopped, 3 not installed. */
  public void installApplication(final String appName, boolean clean) throws ServerOperationFailed
  {
    checkAdmin("installApplication");
    WorkflowApplicationStruct app = (WorkflowApplicationStruct) db(10007, "installApplication",
        dbs -> dbs.getWFApplicationStructCaseInsensitive(appName, tenantId));
    // An unknown application is created by createApplicationSpace with the session's userName as
    // owner; a known one is set to state 0 instead.
    if (app == null) {
      createApplicationSpace(appName, userName);
      return;
    }
    setApplicationState(appName, 0);
  }

  public void startApplication(String appName, boolean asSnapshot) throws ServerOperationFailed
  {
    // Admin rights for starting and stopping are checked by setApplicationState.
    setApplicationState(appName, 1);
  }

  public void stopApplication(String appName, boolean force) throws ServerOperationFailed
  {
    setApplicationState(appName, 2);
  }

  public void uninstallApplication(String appName, boolean clean) throws ServerOperationFailed
  {
    checkAdmin("uninstallApplication");
    final long id = application(appName).getApplicationContainerId();
    // Deletes the application row and then clears its cached state.
    db(10007, "uninstallApplication", dbs -> { dbs.deleteApplication(id); return null; });
    com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache.getInstance().clearCache(id);
  }

  public void updateApplication(String appName, boolean clean) throws ServerOperationFailed
  {
    setApplicationState(appName, 0);
  }

  public void createApplicationSpace(final String sApplication, final String userId) throws ServerOperationFailed
  {
    checkAdmin("createApplicationSpace");
    // Uses the name for both the id and the name of the new application. The application info XML
    // is written after the row is created, and its failure is reported as 10007.
    db(10007, "createApplicationSpace", dbs -> {
      WorkflowApplicationStruct app = new WorkflowApplicationStruct(sApplication, 0, tenantId,
          LookupService.getDbObjectId(DbObjectTypeEnum.WFApplication), sApplication, userId);
      dbs.createApplication(app);
      return null;
    });
    try {
      TenantUtils.createAppInfoXml(sApplication, userId, tenantId);
    } catch (Exception e) {
      throw failed(10007, "createApplicationSpace", e);
    }
  }

  public void updateApplicationOwner(String sApplication, final String sUserId) throws ServerOperationFailed
  {
    checkAdmin("updateApplicationOwner");
    final long id = application(sApplication).getApplicationContainerId();
    db(10007, "updateApplicationOwner", dbs -> { dbs.updateApplicationOwner(id, sUserId); return null; });
  }

  public String getApplicationRootFolderName(String applicationId) throws ServerOperationFailed
  {
    try {
      // Asks the resource handler for the empty resource name of the application and returns the
      // absolute path of the result.
      return ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("", applicationId).getAbsolutePath();
    } catch (Exception e) {
      throw failed(10007, "getApplicationRootFolderName", e);
    }
  }

  protected File appVariables(String applicationName) throws Exception
  {
    // The variables are kept in 'Appvariable.xml' among the application's resources.
    return ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("Appvariable.xml", applicationName);
  }

  public Properties getApplicationVariables(String applicationName) throws ServerOperationFailed
  {
    try {
      AppVariableHelper h = new AppVariableHelper();
      h.load(appVariables(applicationName));
      return h.getVariableList();
    } catch (Exception e) {
      throw failed(10007, "getApplicationVariables", e);
    }
  }

  public void setApplicationVariables(String applicationName, Properties variableProperties) throws ServerOperationFailed
  {
    checkAdmin("setApplicationVariables");
    try {
      // Merges instead of replacing: each given name is created if the file lacks it and updated
      // otherwise, and variables not given stay as they are. save() is reached only after every
      // variable has been applied.
      AppVariableHelper h = new AppVariableHelper();
      h.load(appVariables(applicationName));
      Properties old = h.getVariableList();
      Enumeration names = variableProperties.propertyNames();
      while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        if (old.getProperty(name) == null)
          h.createVariable(name, variableProperties.getProperty(name));
        else
          h.setVariableValue(name, variableProperties.getProperty(name));
      }
      h.save();
    } catch (Exception e) {
      throw failed(10007, "setApplicationVariables", e);
    }
  }

  /*
   * Server and tenant properties
   */

  protected Properties properties(final long id) throws ServerOperationFailed
  {
    // Rows with a null value are skipped, because Properties rejects null values. id -1 reads the
    // server-wide set.
    return (Properties) db(32251, "properties", dbs -> {
      Properties p = new Properties();
      IBPMPropStruct[] props = dbs.getIBPMProperties(id);
      for (int i = 0; props != null && i < props.length; i++)
        if (props[i].getPropertyValue() != null)
          p.setProperty(props[i].getPropertyKey(), props[i].getPropertyValue());
      return p;
    });
  }

  public Properties getServerProperties(boolean outputDefaults) throws ServerOperationFailed
  {
    Properties p = new Properties();
    // Stored server properties override the node's defaults because they are put in second; with
    // outputDefaults false, only the stored ones are returned.
    if (outputDefaults && BaseSystemEnvironment.vServerProperties != null)
      p.putAll(BaseSystemEnvironment.vServerProperties);
    p.putAll(properties(-1));
    return p;
  }

  public void setServerProperties(final Properties properties) throws ServerOperationFailed
  {
    checkSuper("setServerProperties");
    // Super user only. The write comes before both notifications, so this node and the others read
    // the new values.
    db(32251, "setServerProperties", dbs -> { dbs.updateIBPMProperties(-1, properties); return null; });
    // this node and the other nodes of a cluster take the settings up
    ClusterSynchronizationHelper.updateSystem(1);
    ClusterSynchronizationHelper.sendMultiCast(ClusterSynchronizationHelper.UPDATE_SYSTEM_PROPERTIES,
        BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL));
  }

  public void updateIflowProperty(Properties properties) throws ServerOperationFailed
  {
    // The same as setServerProperties, super user check included.
    setServerProperties(properties);
  }

  public Properties getTenantProperties(String tenantName, boolean getDefaults) throws ServerOperationFailed
  {
    long id = tenant(tenantName).getTenantId();
    // Defaults are filled first and then overwritten by the stored values. An unknown tenant fails
    // with 32213.
    Properties p = getDefaults ? TenantUtils.populateMissingTenantProps(new Properties()) : new Properties();
    p.putAll(properties(id));
    return p;
  }

  public void setTenantProperties(String tenantName, final Properties properties) throws ServerOperationFailed
  {
    checkAdmin("setTenantProperties");
    final long id = tenant(tenantName).getTenantId();
    // Admins may change their own tenant's properties; another tenant's need the super user. The
    // multicast message is the tenant id, then '&', then the JMS provider URL.
    if (!superUser && id != tenantId)
      checkSuper("setTenantProperties");
    db(32251, "setTenantProperties", dbs -> { dbs.updateIBPMProperties(id, properties); return null; });
    ClusterSynchronizationHelper.updateTenant(id);
    ClusterSynchronizationHelper.sendMultiCast(ClusterSynchronizationHelper.UPDATE_TENANT_PROPERTIES,
        id + "&" + BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL));
  }

  /*
   * Tenants (super user)
   */

  protected void checkSuper(String method) throws ServerOperationFailed
  {
    // Admin rights are not enough here; a failure carries 32264 and userName.
    if (!superUser) {
      ServerOperationFailed sof = new ServerOperationFailed(32264, userName);
      dLog.prnEx(sof, method + "(): ");
      throw sof;
    }
  }

  protected TenantStruct tenant(final String tenantName) throws ServerOperationFailed
  {
    // A missing tenant comes back as 32213, the same code as the lookup's own errors.
    TenantStruct t = (TenantStruct) db(32213, "tenant", dbs -> dbs.getTenant(tenantName));
    if (t == null)
      throw new ServerOperationFailed(32213, tenantName);
    return t;
  }

  /** Creates a tenant with its properties and folders; returns its id. */
  public String createTenant(final TenantStruct tenant, final Properties properties) throws ServerOperationFailed
  {
    // Draws the tenant id first and sets it on the caller's struct, fills missing properties with
    // defaults, writes the tenant and its properties on one connection, then creates the folders.
    // Returns the id as text; for example, id 12 gives '12'.
    checkSuper("createTenant");
    try {
      tenant.setTenantId(LookupService.getDbObjectId(DbObjectTypeEnum.Tenant));
      final Properties props = TenantUtils.populateMissingTenantProps(properties == null ? new Properties() : properties);
      db(32213, "createTenant", dbs -> {
        dbs.createTenant(tenant);
        dbs.updateIBPMProperties(tenant.getTenantId(), props);
        return null;
      });
      TenantUtils.createTenantFolders(tenant.getName(), tenant.getTenantId());
      return Long.toString(tenant.getTenantId());
    } catch (Exception e) {
      throw failed(32213, "createTenant", e);
    }
  }

  public void deleteTenant(final String tenantId) throws ServerOperationFailed
  {
    checkSuper("deleteTenant");
    // The argument is resolved through tenant() inside the lambda, on a second connection. An
    // unknown value fails with 32213.
    db(32213, "deleteTenant", dbs -> { dbs.deleteTenant(tenant(tenantId).getTenantId()); return null; });
  }

  public TenantStruct[] getTenants() throws ServerOperationFailed
  {
    checkSuper("getTenants");
    return (TenantStruct[]) db(32213, "getTenants", dbs -> dbs.getAllTenants());
  }

  public TenantStruct getTenant(final String tenantId) throws ServerOperationFailed
  {
    return (TenantStruct) db(32213, "getTenant", dbs -> dbs.getTenant(tenantId));
  }

  public void updateTenant(final TenantStruct tenant) throws ServerOperationFailed
  {
    checkSuper("updateTenant");
    db(32213, "updateTenant", dbs -> { dbs.updateTenant(tenant); return null; });
  }

  public void activateTenant(String tenantId) throws ServerOperationFailed
  {
    // Activation on this node is followed by marking the tenant ready; an error in either step is
    // reported as 32213.
    checkSuper("activateTenant");
    try {
      long id = tenant(tenantId).getTenantId();
      TenantUtils.activateTenantOfThisClusterNode(id);
      // ready again for logins, as the start and the activation timer task leave it
      TenantUtils.setTenantReady(id, true);
    } catch (Exception e) {
      throw failed(32213, "activateTenant", e);
    }
  }

  public void deactivateTenant(String tenantId) throws ServerOperationFailed
  {
    checkSuper("deactivateTenant");
    try {
      TenantUtils.deactivateTenantOfThisClusterNode(tenant(tenantId).getTenantId());
    } catch (Exception e) {
      throw failed(32213, "deactivateTenant", e);
    }
  }

  /*
   * Dashboard KPIs
   */

  protected DashboardKPI dashboard(DbService dbs)
  {
    // A new KPI helper on the connection that db() opened. It is used only inside the lambda,
    // because the connection is released when db() returns.
    return new DashboardKPIImpl(dbs);
  }

  public long getActivityWaitTime(final long actDefId) throws ServerOperationFailed
  {
    // Every KPI method maps its errors to 22064 and boxes the helper's long result.
    return ((Long) db(22064, "getActivityWaitTime", dbs -> new Long(dashboard(dbs).getActivityWaitTime(actDefId)))).longValue();
  }

  public long getNoOfActivitiesWaiting(final long actDefId) throws ServerOperationFailed
  {
    return ((Long) db(22064, "getNoOfActivitiesWaiting", dbs -> new Long(dashboard(dbs).getNoOfActivitiesWaiting(actDefId)))).longValue();
  }

  public long getActivityCycleTime(final long actDefId) throws ServerOperationFailed
  {
    return ((Long) db(22064, "getActivityCycleTime", dbs -> new Long(dashboard(dbs).getActivityCycleTime(actDefId)))).longValue();
  }

  public long getProcessWaitTime(final long procDefId) throws ServerOperationFailed
  {
    return ((Long) db(22064, "getProcessWaitTime", dbs -> new Long(dashboard(dbs).getProcessWaitTime(procDefId)))).longValue();
  }

  public long getNoOfProcessesWaiting(final long procDefId) throws ServerOperationFailed
  {
    return ((Long) db(22064, "getNoOfProcessesWaiting", dbs -> new Long(dashboard(dbs).getNoOfProcessesWaiting(procDefId)))).longValue();
  }

  public long getProcessCycleTime(final long procDefId) throws ServerOperationFailed
  {
    return ((Long) db(22064, "getProcessCycleTime", dbs -> new Long(dashboard(dbs).getProcessCycleTime(procDefId)))).longValue();
  }

  public long getAvgTimeAllActivity() throws ServerOperationFailed
  {
    return ((Long) db(22064, "getAvgTimeAllActivity", dbs -> new Long(dashboard(dbs).getAvgTimeAllActivity()))).longValue();
  }

  public long getAvgTimeAllProcesses() throws ServerOperationFailed
  {
    return ((Long) db(22064, "getAvgTimeAllProcesses", dbs -> new Long(dashboard(dbs).getAvgTimeAllProcesses()))).longValue();
  }

  public long getAllProcessesWaiting() throws ServerOperationFailed
  {
    return ((Long) db(22064, "getAllProcessesWaiting", dbs -> new Long(dashboard(dbs).getAllProcessesWaiting()))).longValue();
  }

  public Hashtable getAllTemplates() throws ServerOperationFailed
  {
    return (Hashtable) db(22064, "getAllTemplates", dbs -> dashboard(dbs).getAllTemplates());
  }

  public Hashtable getAllActivities(final long procDefId) throws ServerOperationFailed
  {
    return (Hashtable) db(22064, "getAllActivities", dbs -> dashboard(dbs).getAllActivities(procDefId));
  }

  public void addKPI(final KPIDefinitionStruct kpiDefStruct) throws ServerOperationFailed
  {
    db(22064, "addKPI", dbs -> { dashboard(dbs).addKPI(kpiDefStruct); return null; });
  }

  public KPIDefinitionStruct[] getKPIThresholdDefs() throws ServerOperationFailed
  {
    return (KPIDefinitionStruct[]) db(22064, "getKPIThresholdDefs", dbs -> dashboard(dbs).getKPIThresholdDefs());
  }

  public void updateKPIDef(final KPIDefinitionStruct kpiDefStruct) throws ServerOperationFailed
  {
    db(22064, "updateKPIDef", dbs -> { dashboard(dbs).updateKPIDef(kpiDefStruct); return null; });
  }

  public void deleteKPIDef(final long kpiId) throws ServerOperationFailed
  {
    db(22064, "deleteKPIDef", dbs -> { dashboard(dbs).deleteKPIDef(kpiId); return null; });
  }

  public long getKPIValue(final long kpiId) throws ServerOperationFailed
  {
    return ((Long) db(22064, "getKPIValue", dbs -> new Long(dashboard(dbs).getKPIValue(kpiId)))).longValue();
  }

  /*
   * Complex data types, debugging, server status and search
   */

  public long niGetHistory(long processId, long activityInstanceId, String clientContext) throws ServerOperationFailed
  {
    // Opens a history list for one activity instance of a process: consumerId must equal the
    // activity instance id. The columns and order are the process instance's history ones, and the
    // list is registered like any other.
    return newIterator(new ElementIteratorImpl(DbObjectTypeEnum.History.toString(), new CriteriaStruct[] {
        new CriteriaStruct("processInstanceId", "=", Long.toString(processId)),
        new CriteriaStruct("consumerId", "=", Long.toString(activityInstanceId)) }, ProcessInstanceImpl.HISTORY_COLUMNS,
        ProcessInstanceImpl.historyOrder(), null));
  }

  public String[] getApplicationComplexDataTypes(String applicationName) throws ServerOperationFailed
  {
    try {
      // Reads the schemas from the application's root folder and returns the complex type names
      // they declare; errors are reported as 38035.
      java.util.List names = ComplexUDAHelper.getApplicationComplexDataTypeNames(
          ComplexUDAHelper.getSchemasFromApplication(getApplicationRootFolderName(applicationName)));
      return (String[]) names.toArray(new String[names.size()]);
    } catch (Exception e) {
      throw failed(38035, "getApplicationComplexDataTypes", e);
    }
  }

  public void setApplicationRootPath(String applicationName) throws ServerOperationFailed
  {
    // Writes a static field shared by the whole server. The two callers below hold the
    // SystemEnvironment class lock around this write and the reads that follow it.
    SystemEnvironment.vApplicationRoot = getApplicationRootFolderName(applicationName);
  }

  public int getProcessDefinitionSequenceId(long processDefinitionKey, String tenantId) throws ServerOperationFailed
  {
    // Reads the sequence id from the definition's details, through the usual bean lookup.
    return ((Integer) pd(processDefinitionKey, 10002, "getProcessDefinitionSequenceId",
        pd -> new Integer(pd.getAllDetails().sequenceId))).intValue();
  }

  public int getProcessInstanceSequenceId(long processInstanceKey, String tenantId) throws ServerOperationFailed
  {
    return ((Integer) pi(processInstanceKey, 10114, "getProcessInstanceSequenceId",
        pi -> new Integer(pi.getAllDetails(null).sequenceId))).intValue();
  }

  protected void validate(String value, String schema) throws ServerOperationFailed
  {
    // A null or blank schema means there is nothing to check.
    if (schema == null || schema.trim().length() == 0)
      return;
    try {
      // Parses both the value and the schema as XML documents. Any failure, a parse error
      // included, is reported as 30311.
      XMLConversions.validateDocument(DOMUtils.convertStringToDocument(value), DOMUtils.convertStringToDocument(schema));
    } catch (Exception e) {
      throw failed(30311, "validateContent", e);
    }
  }

  public void validateContent(String propertyName, final String propertyValue, String tenantId, long processInstanceId) throws ServerOperationFailed
  {
    final String name = propertyName;
    // Asks the instance for the schema of the attribute and validates the value against it; a
    // missing schema passes.
    validate(propertyValue, (String) pi(processInstanceId, 30311, "validateContent", pi -> pi.getSchemaForAttribute(name)));
  }

  public void validateContent(String propertyName, String propertyValue, String tenantId, ProcessDefinitionStruct planDefStruct) throws ServerOperationFailed
  {
    // Checks the value against every data set element with that name; no such element means no
    // check, and a null data set skips the loop.
    for (int i = 0; planDefStruct.dataset != null && i < planDefStruct.dataset.elements.length; i++)
      if (planDefStruct.dataset.elements[i].name.equals(propertyName))
        validate(propertyValue, planDefStruct.dataset.elements[i].getXMLSchema());
  }

  public String getShortNameForNamespace(String nameSpace, String applicationName) throws ServerOperationFailed
  {
    // The lock keeps another thread from changing vApplicationRoot between setting it and the
    // helper's use of it.
    synchronized (SystemEnvironment.class) {
      setApplicationRootPath(applicationName);
      return ComplexUDAHelper.getShortNameForNamespace(ComplexUDAHelper.getShortNameCacheForApplication(applicationName), nameSpace);
    }
  }

  public String[] getComplexUdaXPathsForApplication(String applicationName, String nameSpace) throws ServerOperationFailed
  {
    try {
      XPathGenerator gen = new XPathGenerator();
      // Loads the schemas found under the application's root folder and returns the XPaths for the
      // namespace; errors are reported as 38035.
      gen.loadSchemas(ComplexUDAHelper.getSchemaLocation(getApplicationRootFolderName(applicationName)));
      java.util.List xpaths = gen.getXPaths(nameSpace);
      return (String[]) xpaths.toArray(new String[xpaths.size()]);
    } catch (Exception e) {
      throw failed(38035, "getComplexUdaXPathsForApplication", e);
    }
  }

  public String getExternalizedUDAValue(String tenantId, final String uda, String applicationName, long processInstanceId) throws ServerOperationFailed
  {
    // Asks the instance for just this one data set element; an empty result fails with 10460.
    NameValueStruct[] values = (NameValueStruct[]) pi(processInstanceId, 10114, "getExternalizedUDAValue",
        pi -> pi.getProcessDataSetElements(new String[] { uda }));
    if (values.length == 0)
      throw new ServerOperationFailed(10460, uda);
    try {
      // Under the SystemEnvironment lock, the root is set, the schemas under it are loaded, and
      // the first element's id, type name and value are externalized.
      synchronized (SystemEnvironment.class) {
        setApplicationRootPath(applicationName);
        XPathGenerator gen = new XPathGenerator();
        gen.loadSchemas(ComplexUDAHelper.getSchemaLocation(SystemEnvironment.vApplicationRoot));
        return ComplexUDAHelper.externalizeUdaValue(values[0].id, values[0].ve.complexDataTypeName, values[0].ve.value,
            ComplexUDAHelper.getShortNameCacheForApplication(applicationName), gen);
      }
    } catch (Exception e) {
      throw failed(38035, "getExternalizedUDAValue", e);
    }
  }

  public void resumeDebug(final long activityInstanceId, long processInstanceId, final int mode) throws ServerOperationFailed
  {
    pi(processInstanceId, 10007, "resumeDebug", pi -> {
      pi.setActivityDebugState(activityInstanceId, mode);
      return null;
    });
  }

  public void changeDebugMode(long processInstanceId, final long activityInstanceId, final int mode) throws ServerOperationFailed
  {
    // -1 applies the mode to every activity instance of the process; any other id applies it to
    // the matching instance only.
    pi(processInstanceId, 10007, "changeDebugMode", pi -> {
      com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct[] ais = pi.getActivities();
      for (int i = 0; ais != null && i < ais.length; i++)
        if (activityInstanceId == -1 || ais[i].getActivityInstanceId() == activityInstanceId)
          pi.setActivityDebugState(ais[i].getActivityInstanceId(), mode);
      return null;
    });
  }

  /**
   * The state of the servers of the cluster (this one alone without a cluster map): 1 for a
   * server that wrote its heartbeat record, 0 otherwise.
   */
  public ServerStatusStruct[] getAllServerStatus() throws ServerOperationFailed
  {
    Hashtable servers;
    try {
      // A failing cluster lookup is treated as having no cluster.
      servers = MandatoryServiceCheck.getClusterSeverMap();
    } catch (Exception e) {
      servers = new Hashtable();
    }
    // With no cluster entries, only this server is listed, under id -1.
    if (servers.isEmpty())
      servers.put(BaseSystemEnvironment.vServerName, new Long(-1));
    final Hashtable map = servers;
    return (ServerStatusStruct[]) db(10007, "getAllServerStatus", dbs -> {
      ServerStatusStruct[] status = new ServerStatusStruct[map.size()];
      Enumeration names = map.keys();
      for (int i = 0; names.hasMoreElements(); i++) {
        String name = (String) names.nextElement();
        long id = ((Long) map.get(name)).longValue();
        // This server counts as alive without any check. Another server counts as alive when
        // getElementLock(29L, its id) returns something.
        boolean alive = name.equalsIgnoreCase(BaseSystemEnvironment.vServerName) || dbs.getElementLock(29L, id) != null;
        status[i] = new ServerStatusStruct(alive ? 1 : 0, new StatusDetailStruct(name, alive ? null : "no heartbeat"));
      }
      return status;
    });
  }

  /** The reports of the JMS tests, by id. */
  private static Hashtable jmsReports = new Hashtable();
  /**
   * Shared by every bean in this JVM; it is incremented and the report stored while holding the
   * jmsReports lock.
   */
  private static long lastJmsReportId = 0;

  public long executeLocalJMSTest() throws ServerOperationFailed
  {
    // Tests each publisher of JmsMessagePoster from this server and stores the report. The tests
    // run outside the lock, which guards only the id and the storage.
    JMSStatusStruct[] report = new JMSStatusStruct[JmsMessagePoster.PUBLISHERS.length];
    for (int i = 0; i < report.length; i++)
      report[i] = new JMSStatusStruct(JmsMessagePoster.PUBLISHERS[i], new StatusDetailStruct[] {
          new StatusDetailStruct(BaseSystemEnvironment.vServerName, JmsMessagePoster.testPublisher(JmsMessagePoster.PUBLISHERS[i])) });
    synchronized (jmsReports) {
      long id = ++lastJmsReportId;
      jmsReports.put(new Long(id), report);
      return id;
    }
  }

  public JMSStatusStruct[] getLocalJMSTestReport(long id) throws ServerOperationFailed
  {
    // remove means a report can be fetched once; a second fetch fails with 10409.
    JMSStatusStruct[] report = (JMSStatusStruct[]) jmsReports.remove(new Long(id));
    if (report == null)
      throw new ServerOperationFailed(10409, "JMS test report " + id);
    return report;
  }

  /** The JMS test of the cluster: this server's report. */
  public JMSStatusStruct[] executeGlobalJMSTest(long id) throws ServerOperationFailed
  {
    // Runs the local test and fetches its report straight away, so the stored report never stays
    // in the table.
    return getLocalJMSTestReport(executeLocalJMSTest());
  }

  public WFObjectSearchResultWrapper search(WFObjectSearchStruct ss) throws ServerOperationFailed
  {
    // Uses the struct's application when it is above 0, else the chosen one; if both are 0 or
    // less, every application is searched. A null search text becomes '', and the text is
    // lower-cased for matching.
    final long appId = ss.applicationContainerId > 0 ? ss.applicationContainerId : applicationContainerId;
    final String text = ss.searchText == null ? "" : ss.searchText.toLowerCase();
    final int start = ss.startIndex;
    final int size = ss.batchSize;
    return (WFObjectSearchResultWrapper) db(10007, "search", dbs -> {
      java.util.List hits = new ArrayList();
      // Loads every running and closed instance of the tenant, then reads each instance's stored
      // record for its data set, plus its comments: two more database reads per instance.
      ProcessInstanceStruct[] all = (ProcessInstanceStruct[]) concat(dbs.getAllRunningProcesses(tenantId), dbs.getAllClosedProcesses(tenantId));
      int found = 0;
      for (int i = 0; i < all.length; i++) {
        ProcessInstanceStruct p = all[i];
        if (appId > 0 && p.applicationContainerId != appId)
          continue;
        NameValueStruct[] udas = com.belnonex.iflow.server.impl.common.NameValueSet.convertFromByteArray(dbs.getProcessInstance(p.processInstanceId).dataSet.value).getAll();
        CommentStruct[] comments = dbs.getComments(p.processInstanceId);
        // The match text is the label, the description, each 'name=value' of the data set and each
        // comment, joined by spaces and lower-cased. For example, 'total=500' matches a search for
        // 'TOTAL=5'.
        StringBuffer all1 = new StringBuffer().append(p.label).append(' ').append(p.description);
        String[] udaTexts = new String[udas.length];
        for (int u = 0; u < udas.length; u++)
          all1.append(' ').append(udaTexts[u] = udas[u].name + "=" + udas[u].ve.value);
        String[] commentTexts = new String[comments == null ? 0 : comments.length];
        for (int c = 0; c < commentTexts.length; c++)
          all1.append(' ').append(commentTexts[c] = comments[c].getComment());
        if (all1.toString().toLowerCase().indexOf(text) < 0)
          continue;
        // found counts every match, and a match is returned only from position startIndex on,
        // until the page is full. For example, start 10 and size 5 return the 11th to 15th
        // matches, while totalObjectsFound still counts all of them.
        if (found++ >= start && hits.size() < size) {
          WFObjectSearchResultStruct r = new WFObjectSearchResultStruct();
          r.id = Long.toString(p.processInstanceId);
          r.label = p.label;
          r.description = p.description;
          r.udas = udaTexts;
          r.comments = commentTexts;
          r.initiator = p.initiator;
          r.createdTime = Long.toString(p.createdTime);
          hits.add(r);
        }
      }
      WFObjectSearchResultWrapper result = new WFObjectSearchResultWrapper();
      result.setSearchResultObjects(hits);
      result.setTotalObjectsFound(found);
      return result;
    });
  }

  /**
   * Keeps the component type of the arrays, so the result can be cast back, for example to
   * ProcessInstanceStruct[]. Either side may be null, but with both null, b.getClass() throws
   * NullPointerException.
   */
  private static Object[] concat(Object[] a, Object[] b)
  {
    Object[] all = (Object[]) java.lang.reflect.Array.newInstance(a == null ? b.getClass().getComponentType() : a.getClass().getComponentType(),
        (a == null ? 0 : a.length) + (b == null ? 0 : b.length));
    if (a != null)
      System.arraycopy(a, 0, all, 0, a.length);
    if (b != null)
      System.arraycopy(b, 0, all, a == null ? 0 : a.length, b.length);
    return all;
  }
}
