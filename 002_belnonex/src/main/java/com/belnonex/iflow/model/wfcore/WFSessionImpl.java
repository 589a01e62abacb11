/*
 * Connects one client to a workflow server and forwards plan, process instance, work item, search,
 * application and XPDL requests to a user-agent proxy obtained at login. The call order matters:
 * initForApplication runs resolveProperties, which picks the transport type and loads the static
 * UasProxyFactory; logIn then calls proxyLogin, which returns the server and user-agent proxies
 * and stores the client id, whose decimal string becomes the context passed to most server calls.
 * Most forwarding methods first call getUserName, which throws when no user is logged in, and wrap
 * any failure in a coded exception. Many methods lock on the per-session synchronizer, and login
 * and logout also share a class-wide monitor. Logout, reconnect and chooseApplication clear the
 * shared process definition and process instance caches for this context.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.dataobjects.FilterValues;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.Application;
import com.belnonex.iflow.model.workflow.Dashboard;
import com.belnonex.iflow.model.workflow.Group;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.ProcessSchedulerTimer;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.XPDLConvertResult;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.utilities.XPDLConverter;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements the interface WFSession of the interface package
 * com.belnonex.iflow.model.workflow.
 *
 * The transport type may also be taken from the bundle
 * <code>iFlowClient.properties</code>.
 */
public class WFSessionImpl implements WFSession {
  /**
   * Shared by every session in the class loader. resolveProperties sets it and keeps it while the
   * transport type stays the same. While it is null, login, logout and getServerList fail.
   */
  protected static UasProxyFactory uaspProvider = null;
  /**
   * True only while reconnect() runs. It lets loginImpl go on although a context exists and
   * logedInOnce is set. The finally block in reconnect clears it again.
   */
  private boolean reconnect = false;
  /**
   * Set after the first successful login. logout does not clear it, so a later logIn on the same
   * object is rejected unless it runs inside reconnect().
   */
  private boolean logedInOnce = false;
  /**
   * Client id the server gave this session, or -1 while not logged in. logout compares its
   * argument with this value to tell a logout of this session's own user from a forced logout of
   * another user.
   */
  private long _userId = -1;
  private String _server = null;
  /**
   * Decimal form of _userId; for example client id 42 gives "42". It is passed with most server
   * calls and cache operations, and a non-null value marks a live login.
   */
  private String _context = null;
  /**
   * Kept after login so that reconnect() can send the same credentials again. A logout of the
   * session's own user sets it back to null.
   */
  private String _password  = null;
  private String _userName = null;
  private UserAgentProxy _userAgent = null;
  /**
   * Server proxy stored at login. getServer fills it lazily when it is still null. A logout of the
   * session's own user drops it in the finally block.
   */
  private UserAgentServiceProxy _uasp = null;
  /**
   * Result of resolveProperties. It is null until initForApplication runs, and getServerList and
   * getServer then fall back to WFObjectFactory.envProp. proxyLogin, getTenantName and
   * retrievePassowrds read keys from it.
   */
  private Properties sysProps = null;
  /**
   * Id the server returned from chooseApplication. It stays -1 until an application is chosen.
   */
  private long choosenApplcation = -1;

  /**
   * Key for the transport type. resolveProperties looks it up in the given properties, then in the
   * iFlowClient bundle, then in the system properties.
   */
  private static final String LCL_TRANSPORT_TYPE = "TWFTransportType";
  private static final String PROP_USER_LOCALE = "userLocale";
  /**
   * Property that retrievePassowrds reads. Only the text "true" in any letter case turns it on.
   */
  private static final String RETRIEVE_PROPS_WITH_PWD = "RetrievePropertiesWithPassword";
  
  /**
   * The log in and log out processes are synchronized explicitly on this monitor.
   */
  private static final Object logInOutMonitor = new Object();
  
  /**
   * Set by setLocale from the userLocale property. While it is null, getLocale returns the JVM
   * default locale.
   */
  private Locale locale 	= null;

  /**
   * Per-session lock object. Login, logout and many forwarding methods hold it, and
   * getSynchronizer hands out the same object so that callers can hold the lock too.
   */
  private SessionSynchronizer _synchronizer = new SessionSynchronizer();

  protected String getContext() {
    return _context;
  }

  public SessionSynchronizer getSynchronizer() {
    return this._synchronizer;
  }

  /** Constructor */
  public WFSessionImpl() {
    Log.println(2,
    "WFSessionImpl(): Inside Constructor");
  } // WFSessionImpl

  /**
   * Logs in with the ordinary user role, holding the session lock for the whole attempt, including
   * any retry sleeps in loginImpl.
   */
  public void logIn(String server, String userName, String password)
      throws WFServerException, WFInternalException {    
    synchronized(_synchronizer) {
      Log.println(2, "WFSessionImpl.logIn("
        + server + ", " + userName + ", " + "password" + "): Started");
      // Role 2 makes proxyLogin call serverProxy.login with the tenant name; role 1 calls
      // adminLogin and role 0 calls superLogin.
      loginImpl(server, userName, password, 2);
      Log.println(2,
      "WFSessionImpl.logIn(): Completed");
    }
  } // logIn

  /**
   * Shared by all login roles. It validates the arguments, checks that the session may log in, and
   * retries unreachable servers with a growing pause until a deadline.
   */
  protected void loginImpl(String server, String userName, String password, int userRole) throws WFInternalException, WFServerException {
    Log.println(2, "WFSessionImpl.loginImpl("
          + server + ", " + userName + ", " + "password" + ", " + userRole + "): Started");
    
    // A name longer than 200 characters, or any null argument, fails with 19508 before any field
    // changes.
    if (userName == null || userName.length()>200 || server == null || password == null) {
      throw new WFInternalException(19508);
    }
    
    // store arguments first
    _userName = userName;
    _password = password;
    _server = server;
    
    // Retries stop starting 180000 ms (three minutes) after the first attempt.
    long giveupTime = System.currentTimeMillis() + 180000;
    
    // Counts attempts and sets the pause before the next one: attempt 1 waits 5 s, attempt 2 waits
    // 10 s, attempt 3 waits 15 s.
    int logintry = 1;
    while (true) 
    {
      try {
        // if not doing a 'reconnect' (see reconnect()) then fail if a context already exists.
        if (getContext() != null && !reconnect) {
            ModelException me = new ModelException(18831L, userName);
            throw me;
        }
  
        // fail if logged in once already, unless reconnecting
        if (logedInOnce && !reconnect)
          throw new ModelException(10239);
        
        // Without a transport factory, which resolveProperties loads, no server can be reached.
        // The nested ModelException ends up wrapped in a WFServerException by the catch.
        if (uaspProvider == null)
        {
          ModelException innerWie = new ModelException(23038);
          ModelException wie = new ModelException(18801, innerWie);
          wie.setParam(0, "logIn");
          throw wie;
        }
        
        // On a first login getUserAgent returns null here. On a reconnect it returns the old
        // user-agent proxy, which is handed to the server along with this session.
        Hashtable srvrInfo = proxyLogin(uaspProvider, _server, sysProps, getUserName(), _password, this, getUserAgent(), userRole);
        _uasp = (UserAgentServiceProxy) srvrInfo.get("SERVER_PROXY");
        _userAgent = (UserAgentProxy) srvrInfo.get("USERAGENT_PROXY");

        // The new user agent's client id becomes both _userId and the context string. Leaving the
        // loop here is the only way out of it without an exception.
        _userId = getUserAgent().getClientId();
        _context = Long.toString (_userId);
        break;
      }
      catch (Exception e) {
        boolean bRetry = false;

        // retry the login for a limited time if the server object cannot be reached
        if (e instanceof NoSuchObjectException && System.currentTimeMillis() < giveupTime)
        {
          try {
            // The pause grows by 5 s with each attempt. An interrupt during the sleep is ignored
            // and the retry still happens.
            Thread.sleep(logintry*5*1000);
          } catch (Exception ee) {}
          bRetry = true;
        }
        if (bRetry) {
          logintry++;          
          continue;
        }
        
        
        // The stack trace is logged before the exception is wrapped. IflowException and
        // ModelException become WFServerException; any other failure becomes WFInternalException
        // 18816 with the original as cause.
        Log.printStack(0, e);
        Log.println(0, "WFSessionImpl.loginImpl: " + e);
        if (e instanceof IflowException || e instanceof ModelException)
          throw new WFServerException(e);
        else
          throw new WFInternalException(18816, e);
      }
    }
    
    // Reached only after a successful login. From then on, further logins need the reconnect flag.
    logedInOnce = true;
    
    Log.println(2, "WFSessionImpl.loginImpl(): Completed");
  } // logIn
  
  /**
   * Note: a logout cleans up the caches: <code>clearPdPiCache()</code>.
   * A logout of the own user also resets the context specific variables,
   * i.e. {@linkplain #_userName}, {@linkplain #_userAgent}, 
   * {@linkplain #_uasp} {@linkplain #_context}
   */
  protected void logout(long userId) throws WFInternalException, WFServerException {
    // Holds the session lock. An id other than _userId means a forced logout of another user,
    // which leaves this session's own fields alone.
    synchronized(_synchronizer) {
    Log.println(2, "WFSessionImpl.logout(" + userId + "): Started");
	boolean forcedLogout = (userId != _userId);
    try {
      // Local copy of the proxy, so that the logout call does not depend on the field, which the
      // finally block may clear.
      UserAgentProxy  myUaProxy = _userAgent;
      // A missing transport factory raises a ModelException that the catch below turns into
      // WFInternalException 18820.
      if (uaspProvider == null)
      {
        ModelException innerWie = new ModelException(23038);
        throw new ModelException(18801, innerWie);
      }
      // Drops only this context's process definition and instance proxies. This runs while
      // _context is still set, because the cache calls use it.
      clearPdPiCache(false);
      // With no user-agent proxy, the server calls are skipped and the session fields are kept;
      // the finally block still nulls the proxies for a self logout.
      if (myUaProxy != null) {
        // The same class-wide monitor that proxyLogin holds, so in this class loader no logout
        // cleanup and server logout overlaps a login by any session.
        synchronized (logInOutMonitor) {
        	// The user's agent proxy is removed from the server proxies before the server is told
        	// about the logout.
        	cleanupUserAgentServiceProxy(userId, false);
              
        	// A forced logout calls forceLogout with the other user's id through this session's
        	// proxy; a self logout calls logout().
        	if (forcedLogout)
        		myUaProxy.forceLogout(userId, null);
        	else
        		myUaProxy.logout();
        }
        
        
        // Only a self logout resets the login state. After it, getUserName throws and the context
        // is null.
        if (!forcedLogout)
        {
        	// logout for self
        	_userName = null;
        	_context = null;
        	_userId = -1;
        	_password = null;
        	_server = null;
        }
      }
    }
    catch (Exception e) {
      // Every failure, including the missing factory, is logged and wrapped as WFInternalException
      // 18820.
      Log.println(0, "WFSessionImpl.logout: " + e);
      throw new WFInternalException(18820, e);
    }
 	finally
 	{
 		// Runs even when logout fails, so a failed self logout still drops the server and
 		// user-agent proxies.
 		if (!forcedLogout)
 		{
 			_uasp = null;
 			_userAgent = null;
 		}
 	}
    Log.println(2, "WFSessionImpl.logout(): Completed");
    }
  } // logout
  
  /**
   * Visits every server proxy the transport factory has registered. With logoutAll, each server
   * removes every agent proxy except this session's own; otherwise the given user's proxy is
   * removed.
   */
  protected void cleanupUserAgentServiceProxy(long userId, boolean logoutAll) throws WFInternalException
  {
      Log.println(2,"WFSessionImpl.cleanupUserAgentServiceProxy(" + userId + ", " + logoutAll + "): Started");
      // A missing transport factory makes this line throw. The exception is not caught here, so it
      // reaches the caller, and logout turns it into 18820.
      Map servers = uaspProvider.getAllServers();        	  
  	  Set serverNames = new HashSet();
  	  
  	  // iterate over a copy of the server names, otherwise the iterator is not safe
  	  serverNames.addAll(servers.keySet());
  	  Iterator itr = serverNames.iterator();	 
  	  boolean userRemoved = false;
  	  
  	  // remove the UA proxies from the servers; stop once the user's UA proxy has been removed
  	  while (itr.hasNext())
  	  {
  		  String serverName = (String) itr.next();
          // Each server proxy is looked up in the live map. That map may have lost entries through
          // removeServerAndCleanup in earlier rounds, while the copied name set keeps its names.
          UserAgentServiceProxy uasp = (UserAgentServiceProxy) servers.get(serverName);
        		  	  
          if (logoutAll)
        	  uasp.removeAllUAProxyExceptCurrent(_userId);
          else
        	  userRemoved = uasp.removeUserAgentProxy(userId);

    	  // A server proxy left without clients is unregistered from the factory.
    	  if (uasp.noClientsLeft()) {
	          uaspProvider.removeServerAndCleanup(uasp.getServerName());
    	  }
   		  // Every server proxy visited is shut down, whether or not it still has clients.
   		  uasp.shutdown();

 		  // The loop ends after the server that held the user's proxy. With logoutAll, userRemoved
 		  // stays false, so every server is visited.
 		  if (userRemoved)
 			  break;
  	  }
      Log.println(2, "WFSessionImpl.cleanupUserAgentServiceProxy(): Completed");
  }

  /**
   * logs off user's client session on WFServer
   */
  public void logOut() throws WFInternalException, WFServerException {
    // Logs out this session's own user by passing _userId, which makes logout take the self-logout
    // branch.
    synchronized(_synchronizer) {
      Log.println(2, "WFSessionImpl.logOut(): Started");
      logout(_userId);
      Log.println(2, "WFSessionImpl.logOut(): Completed");
    }
  } // logOut

  public String[] getServerList() throws WFServerException, WFInternalException, ModelInternalException {
    synchronized(_synchronizer) {
      Log.println(2,
      "WFSessionImpl.getServerList(): Started");
      // Without initForApplication, the shared properties last published by resolveProperties are
      // used, and they are stored in sysProps.
      if (sysProps == null) {
        sysProps = WFObjectFactory.envProp;
      }
      try {
        if (uaspProvider == null)
        {
          // Thrown inside the try, so the caller sees it wrapped as WFInternalException 18801.
          throw new ModelException(23038);
        }
        Log.println(2, "WFSessionImpl.getServerList(): Completed");
        // The server list comes from the transport factory using the resolved properties. It needs
        // no login.
        return uaspProvider.getListOfServers(sysProps);
      }
      catch (Exception e) {
        WFInternalException wif =  new WFInternalException(18801, e);
        // A failure raised through reflection is unwrapped, so the WFInternalException carries the
        // real cause instead of the wrapper.
        if (e instanceof InvocationTargetException) {
          Throwable tgtException = ((InvocationTargetException)e).getTargetException();
          wif = new WFInternalException(18801, tgtException);
        }
        Log.println(0, wif);
        throw wif;
      }
    }
  } // getServerList

  public String getUserName() throws ModelInternalException {
    synchronized(_synchronizer) {
      Log.println(2, "WFSessionImpl.getUserName(): Started");
      // No user name means no session. This throws 18807 instead of returning null, so the null
      // checks that callers make after calling it only pass on a live login.
      if (_userName == null) {
        ModelInternalException sof = new ModelInternalException(
        18807);
        Log.println(0, "WFSessionImpl.getUserName: "
          + sof);
        throw sof;
      }

      Log.println(2, "WFSessionImpl.getUserName(): Completed");
      return _userName;
    }
  } // getUserName
  
  /*
   * Method documentation is found in class {@link WFSession}
   */
  public Locale getLocale() { 
	  Log.println(2,"WFSessionImpl.getLocale(): Started");
	  // A locale set by setLocale wins. Otherwise the JVM default is returned on every call.
	  if(locale != null) {
		  Log.println(2,"WFSessionImpl.getLocale(): Completed");
		  return locale;
	  }
	  Log.println(2,"WFSessionImpl.getLocale(): Completed");
	  return Locale.getDefault();
  }

  /**
   * Locks on this object, not on the session synchronizer. It returns -1 while not logged in.
   */
  public synchronized long getClientId() { return _userId; }
  /**
   * Returns the stored user-agent proxy once a user name is set. During a first login, before the
   * proxy exists, it returns null.
   */
  public UserAgentProxy getUserAgent() throws ModelInternalException {
    Log.println(2, "WFSessionImpl.getUserAgent(): Started");
    /* Calling getUserName will either throw a ModelInternalException
       or return the not null session _userName. */
    if (getUserName() == null) {
      ModelInternalException sof = new ModelInternalException(
          18807, "No user session found");
      Log.println(0, "WFSessionImpl.getUserAgent: "
        + sof);
      throw sof;
    }
    Log.println(2, "WFSessionImpl.getUserAgent(): Completed");
    return _userAgent;
  } // getUserAgent

  public void initForApplication(String[] args, Properties props)
      throws WFInternalException {
    synchronized(_synchronizer) {
      Log.println(2,"WFSessionImpl.initForApplication(): Started");
      // Null properties are rejected with 19508 before any state changes.
      if (props == null) {
    	  throw new WFInternalException(19508);
      }
      try {
        // resolveProperties can return null when the transport factory does, and then sysProps
        // becomes null again.
        sysProps = resolveProperties(props, args);
      } catch (Exception e) {
        WFInternalException wfie = new WFInternalException(
        18801, e);
        Log.println(0,
        "WFSessionImpl.initForApplication: " + wfie);
        throw wfie;
      }
      Log.println(2,
      "WFSessionImpl.initForApplication(): Completed");
    }
  } // initForApplication

  /**
   * Sends a process definition struct for server-side validation under this session's context.
   */
  ValidationResult[] validateProcessDefinition(ProcessDefinitionStruct pds)
      throws ModelException {
    synchronized(_synchronizer) {
      Log.println(2,"WFSessionImpl.validateProcessDefinition(): Started");
      // The session check sits inside the try, so a missing session also comes out as
      // ModelException 18828 with the original as cause.
      try {
        if (getUserName() == null) {
          ModelException sof = new ModelException(
          18807);
          Log.println(0,
          "WFSessionImpl.validateProcessDefinition: " + sof);
          throw sof;
        }

        ValidationResult[] valRes = getUserAgent().validateProcessDefinition(
        pds, getContext());
        Log.println(2,
        "WFSessionImpl.validateProcessDefinition(): Completed");
        return valRes;
      }
      catch (Exception e) {
        ModelException me = new ModelException(
        18828, e);
        Log.println(0,
        "WFSessionImpl.validateProcessDefinition: " + me);
        throw me;
      }
    }
  } // validateProcessDefinition

  /**
   * fetches the ProcessInstanceProxy for the given id from the
   * ProcessInstanceProxyFactory and returns it.
   */
  ProcessInstanceProxy getProcessInstance(long id) throws ModelException {
    // Holds the session lock. The session check is outside the try, so its exception is not
    // rewrapped with the id.
    synchronized(_synchronizer) {
      Log.println(2, "WFSessionImpl.getProcessInstance("
          + id + "): Started");
      if (getUserName() == null) {
        ModelException sof = new ModelException(
            18807);
        Log.println(0, "WFSessionImpl.getProcessInstance: "
            + sof);
        throw sof;
      }
      try {
        // Two steps: the server maps the given id to a process instance id, then the shared proxy
        // factory hands out a proxy for that id, bound to this user agent and context.
        long piId = getUserAgent().getProcessInstanceId(id, getContext());
        Log.println(2, "WFSessionImpl.getProcessInstance(): Completed");
        return piProxyFactory().getProcInstProxy(piId, getUserAgent(), getContext());
      }
      catch (Exception e) {
        ModelException wfie = new ModelException(
            18812, e);
        // The id the caller passed, not the one the server mapped it to, is recorded in the error.
        wfie.setParam(0, Long.toString(id));
        Log.println(0, "WFSessionImpl.getProcessInstance: "
            + wfie);
        throw wfie;
      }
    }
  } // getProcessInstance


  /**
   * fetches the WorkItemDetailStruct for a net instance and an assignee
   * from the user agent and returns it.
   */
  WorkItemDetailStruct getWorkItem(long niId, String assignee)
      throws ModelException {
    // Asks the server for the work item of a net instance and assignee. Any failure, including a
    // missing session, becomes 10512 with the net instance id.
    synchronized(_synchronizer) {
      Log.println(2,"WFSessionImpl.getWorkItem(" + niId + ", " + assignee + "): Started");
      WorkItemDetailStruct widStruct = null;
      try {
        if (getUserName() == null) {
          ModelException sof = new ModelException(18807);
          throw sof;
        }
        widStruct = getUserAgent().getWorkItem(niId, assignee, getContext());
      }
      catch (Exception e) {
        ModelException wfie = new ModelException(10512, e);
        wfie.setParam(0, Long.toString(niId));
        Log.println(0, "WFSessionImpl.getWorkItem: " + wfie);
        throw wfie;
      }
      Log.println(2,"WFSessionImpl.getWorkItem(): Completed");
      return widStruct;
    }
  } // getWorkItem

  /**
   * fetches WorkItemDetailStruct, based only on WorkItemId instead of both NetInstanceId and assignee
   */
  WorkItemDetailStruct getWorkItem(long workItemId)
		  throws ModelException {
	    synchronized(_synchronizer) {
	      Log.println(2,"WFSessionImpl.getWorkItem(" + workItemId + "): Started");
	      WorkItemDetailStruct widStruct = null;
	      try {
	        if (getUserName() == null) {
	          ModelException sof = new ModelException(18807);
	          throw sof;
	        }
	        // Looks the work item up by its own id through getWorkItemWIId. Errors use the same
	        // code 10512, with the work item id as parameter.
	        widStruct = getUserAgent().getWorkItemWIId(workItemId, getContext());
	      }
	      catch (Exception e) {
	        ModelException wfie = new ModelException(10512, e);
	        wfie.setParam(0, Long.toString(workItemId));
	        Log.println(0, "WFSessionImpl.getWorkItem: " + wfie);
	        throw wfie;
	      }
	      Log.println(2,"WFSessionImpl.getWorkItem(): Completed");
	      return widStruct;
	    }
	  }
	  

  DirectoryServiceProxy getDirectory() throws ModelException {
    synchronized(_synchronizer) {
      Log.println(2, "WFSessionImpl.getDirectory(): Started");
      if (getUserName() == null) {
        Log.println(0, "WFSessionImpl.getDirectory: useragent null");
        throw new ModelException(18807);
      }
      Log.println(2, "WFSessionImpl.getDirectory(): Completed");
      // A new directory proxy is built on each call, bound to the current user agent and context,
      // and nothing caches it.
      return new DirectoryServiceProxy(getUserAgent(), getContext());
    }
  } // getDirectory

  DmsServiceProxy getDMS() throws ModelException {
    synchronized(_synchronizer) {
      Log.println(2, "WFSessionImpl.getDMS(): Started");
      if (getUserName() == null) {
        Log.println(0, "WFSessionImpl.getDMS: useragent null");
        throw new ModelException(18807);
      }
      Log.println(2, "WFSessionImpl.getDMS(): Completed");
      // Like getDirectory, each call builds a new document service proxy for this user agent and
      // context.
      return new DmsServiceProxy(getUserAgent(), getContext());
    }
  } // getDMS

  public void deletePlan(long planID) throws ModelException {
    synchronized(_synchronizer) {
      Log.println(2, "WFSessionImpl.deletePlan("
          + planID + "): Started");
      try {
        // getUserName throws inside the try, so a missing session comes out as ModelException
        // 10406 with the plan id.
        if (getUserName() == null) {
          Log.println(0,
              "WFSessionImpl.deletePlan: Not logged in");
          Log.println(2,
              "WFSessionImpl.deletePlan(): Completed");
          return;
        }
        getUserAgent().deleteProcessDefinition(planID, getContext());
        // After the server deletes the plan, only this context's cached proxy for that plan id is
        // destroyed and its struct cleared.
        clearPdCache(planID);
        return;
      }
      catch (Exception e) {
        ModelException wfie = new ModelException(
            10406, e);
        wfie.setParam(0, Long.toString(planID));
        Log.println(0, "WFSessionImpl.deletePlan: "
            + wfie);
        throw wfie;
      }
    }
  }

  public String getServerOption(String parmName) throws ModelException {
    synchronized(_synchronizer) {
      Log.println(2, "WFSessionImpl.getServerOption("
          + parmName + "): Started");
      try {
        // A null name fails with 19508, but because it is thrown inside the try the caller
        // receives 11005 with the null name as parameter.
        if (parmName == null) {
          ModelException sof = new ModelException(
          19508);
          sof.setParam(0, parmName);
          Log.println(0, "WFSessionImpl.getServerOption: "
              + sof);
          throw sof;
        }
        if (getUserName() == null) {
          ModelException sof = new ModelException(
          18807);
          Log.println(0, "WFSessionImpl.getServerOption: "
              + sof);
          throw sof;
        }
        Log.println(2,
        "WFSessionImpl.getServerOption(): Completed");
        // Server options are requested without the session context.
        return getUserAgent().getServerOption(parmName);
      }
      catch (Exception e) {
        ModelException sof = new ModelException(
        11005, e);
        sof.setParam(0, parmName);
        Log.println(0, "WFSessionImpl.getServerOption: "
            + sof);
        throw sof;
      }
    }
  } // getServerOption

  /**
   * The _context parameter shadows the field, so the list is opened under whatever context the
   * caller passes, not necessarily this session's.
   */
  public ElementIteratorProxy openListCompositeFilter(int filter,
      SelectElement[] fieldSelects, UdaSelectElement[] udaSelects,
      OrderByElement[] fieldOrder, UdaOrderByElement[] udaOrder, String _context)
      throws ModelInternalException, WFInternalException, WFServerException {
    synchronized(_synchronizer) {
      Log.println(2,
          "WFSessionImpl.openListCompositeFilter(" + filter + ", " + _context + "): Started");
      ElementIteratorProxy ei = null;
      try {
        if (getUserName() == null) {
            ModelInternalException sof = new ModelInternalException(
            18807);
            Log.println(0,
            		"WFSessionImpl.openListCompositeFilter: " + sof);
            throw sof;
          }
        // The int filter is turned into a FilterValues value before the call. Every failure,
        // including a missing session, becomes WFInternalException 10428.
        ei = getUserAgent().openListCompositeFilter(
            FilterValues.getFromInt(filter), fieldSelects, udaSelects,
            fieldOrder, udaOrder, _context);
      }
      catch (Exception e) {
        WFInternalException sof = new WFInternalException(
            10428, e);
        Log.println(0,
            "WFSessionImpl.openListCompositeFilter: " + sof);
        throw sof;
      }
      Log.println(2,
          "WFSessionImpl.openListCompositeFilter(): Completed");
      return ei;
    }
  } // openListCompositeFilter

  /**
   * As in openListCompositeFilter, the caller's _context parameter is used, not the session field.
   * Failures become WFInternalException 18204.
   */
  public void closeList(long observerId, String _context) throws WFInternalException, WFServerException {
    synchronized(_synchronizer) {
      Log.println(2, "WFSessionImpl.closeList("
          + observerId + ", " + _context + "): Started");
      try {
        if (getUserName() == null) {
          ModelException sof = new ModelException(
              18807L, "No user session found");
          Log.println(0, "WFSessionImpl.closeList: " + sof);
          throw sof;
        }
        getUserAgent().closeList(observerId, _context);
      }
      catch (Exception e) {
        WFInternalException sof = new WFInternalException(
        18204, e);
        Log.println(0, "WFSessionImpl.closeList: " + sof);
        throw sof;
      }
      Log.println(2,
          "WFSessionImpl.closeList(): Completed");
    }
  } // closeList
  /**
   * fetches the ProcessInstanceProxy from the ProcessInstanceProxyFactory
   * and returns it.
   */
  public ProcessInstanceProxy getProcessInstanceProxy(long processInstanceId) throws ModelException, WFServerException {
      Log.println(2, "WFSessionImpl.getProcessInstanceProxy("
          + processInstanceId + "): Started");
      if (getUserName() == null) {
        ModelException sof = new ModelException(
            18807L, "No user session found");
        Log.println(0, "WFSessionImpl.getProcessInstanceProxy: "
            + sof);
        throw sof;
      }
      try {
        Log.println(2,
            "WFSessionImpl.getProcessInstanceProxy(): Completed");
        return piProxyFactory().getProcInstProxy(processInstanceId, getUserAgent(), getContext());
      }
      catch (Exception e) {
        WFServerException sof = new WFServerException(
            18812, e);
        Log.println(0, "WFSessionImpl.getProcessInstanceProxy: "
            + sof);
        // IflowException failures are rewrapped directly as WFServerException; other failures
        // become WFServerException 18812.
        if (e instanceof IflowException)    throw  new WFServerException(e);
        throw sof;
      }
  } // getProcessInstanceProxy

  /**
   * Clear the cache.
   */
  protected void clearPdPiCache(boolean bClearAll) {
        // Clears definition proxies first, then instance proxies. An exception from the first step
        // skips the second and is swallowed along with any other error.
        Log.println(2, "WFSessionImpl.clearPdPiCache(" + bClearAll + "): Started");
        try {
          clearPdCache(bClearAll);
          clearPiCache(bClearAll);
        }
        catch (Exception e) {      
        }

        Log.println(2, "WFSessionImpl.clearPdPiCache(): Completed");
  } // clearPdPiCache

  /**
   * Clear the PD cache.
   */
  private void clearPdCache(boolean bClearAll) {
        // The flag goes unchanged to the shared cache, together with this session's context.
        pdProxyCache().destroyAllCachedPdProxies(bClearAll, getContext()); 
  } // clearPdCache
  
  /**
   * Clear the PD cache for a particular process definition
   * 
   */
  private void clearPdCache(long pid) {
      // Only a proxy cached for this plan id in this context is touched. It is destroyed and then
      // its struct is cleared; a miss does nothing.
      ProcessDefinitionProxy pdProxy = pdProxyCache().lookup(pid, getContext());
      if (pdProxy != null)
      {
    	  pdProxy.destroy();
	      pdProxy.clearStruct();
      }
  } // clearPdCache (single plan)
  
  

  /**
   * Clear the PI cache.
   */
  private void clearPiCache(boolean bClearAll) {
	    try {
	      List proxies;
	      // With bClearAll, the factory gives up all its cached references; otherwise only those
	      // for this context. Each returned proxy is then destroyed, and any error is ignored.
	      if (bClearAll)
	    	  proxies = piProxyFactory().removeCacheReferences();
	      else
	    	  proxies = piProxyFactory().removeCacheRefByClientContext(getContext());
		  Iterator iterator = proxies.iterator();
		  while (iterator.hasNext()) {
			ProcessInstanceProxy proxy = (ProcessInstanceProxy) iterator.next();
			proxy.destroy();
		  }
	    }
	    catch (Exception e) {
	    }
  } // clearPiCache
  
  /**
   * Tests the session with a getClientId call through the user agent. Any exception, including a
   * missing session, yields false, with the stack trace logged, instead of being thrown.
   */
  public boolean validateSession() throws ModelException {
    Log.println(2, "WFSessionImpl.validateSession(): Started");

      try {
        if (getUserName() == null) {
          ModelException sof = new ModelException(
              18807L, "No user session found");
          Log.println(0, "WFSessionImpl.validateSession: "
              + sof);
          throw sof;
        }
        long clientId = getUserAgent().getClientId();
        Log.println(2,"WFSessionImpl.validateSession.clientId : "+clientId);
      }
      catch(MarshalException ce) {
    	Log.printStack(0, ce);
        Log.println(2,"WFSessionImpl.validateSession(): Completed");
        return false;
      }
      catch(ConnectException ce) {
      	Log.printStack(0, ce);
        Log.println(2,"WFSessionImpl.validateSession(): Completed");
        return  false;
      }
      catch(NoSuchObjectException nsoe) {
      	Log.printStack(0, nsoe);
        Log.println(2,"WFSessionImpl.validateSession(): Completed");
        return false;
      }
      catch (Exception sof) {    	
    	Log.printStack(0, sof);
        Log.println(2,"WFSessionImpl.validateSession(): Completed");
        return false;
      }
      Log.println(2,"WFSessionImpl.validateSession(): Completed");
      return true;
  } //validateSession
  
  // #############################################
  // 
  // Methods that are used to support XPDL import and export
  //
  // #############################################

  public XPDLConvertResult[] createPlansFromXPDL(InputStream in) throws ModelException {
    Log.println(2, "WFSessionImpl.createPlansFromXPDL(): Started");
    
    // A null stream is rejected with 19508 outside the try, so it is not rewrapped as 22402.
    if (in == null) throw new ModelException(19508);
    try {
      // Null properties make getDmsPathMappings use universal paths, and false selects the
      // universal-to-local direction, so paths in the XPDL are mapped to this server's local
      // roots.
      Vector resultList = XPDLConverter.convertFromXpdl(in, true, getDmsPathMappings(null, false), ProcessDefinitionProxy.makeBrandNew());
      XPDLConvertResult[] resultArray = new XPDLConvertResult[resultList.size()];
      Iterator it = resultList.iterator();
      // The converter's vector is copied into an array in the same order. A result without a plan
      // is kept as it is.
      for (int i = 0; it.hasNext(); i++) {
        resultArray[i] = (XPDLConvertResult)it.next();
        Plan plan = resultArray[i].getPlan();
        if (plan != null) plan.setWFSession(this); // Set wfSession here if there is a plan in this result
      }
      Log.println(2, "WFSessionImpl.createPlansFromXPDL(): Completed");
      
      return resultArray;
    }
    catch (Exception e) {
      // Any failure in conversion or mapping lookup becomes ModelException 22402 with the original
      // as cause.
      throw new ModelException(22402, e);
    }
  }


  public void convertPlansToXPDL(Plan[] plans, OutputStream out) throws ModelException {
    Log.println(2, "WFSessionImpl.convertPlansToXPDL(): Started");
    // A null array writes nothing to the stream and returns without error.
    if (plans == null) {
      Log.println(2, "WFSessionImpl.convertPlansToXPDL(): Completed");
      return;
    }
    // The server name is fetched through getServerOption and handed to the converter.
    String serverName = getServerOption("TWFServerName");
    
    //now get all sub plans too
    Vector procDefs = new Vector ();
    ProcessDefinitionStruct pds = null;

    for (int i = 0; i < plans.length; i++)    {
        if (plans[i] != null) {
          // Each plan is assumed to be a PlanImpl; another Plan implementation fails the cast.
          pds = ((PlanImpl) plans[i]).getMyStruct();
          // A definition already in the list, given twice or reached as a sub-plan, is not added
          // again and its sub-plans are not walked a second time. getAllSubPlansProcDefStruct adds
          // the sub-plan structs to procDefs.
          if (!procDefs.contains(pds)) {
            procDefs.add(pds);  
            ((PlanImpl) plans[i]).getAllSubPlansProcDefStruct(pds, procDefs, null);
          }
        }
    }

    // pds holds the struct of the last non-null plan in the array, or null if every entry was
    // null. The mappings run local-to-universal for export.
    XPDLConverter.convertToXpdl(pds, out, new Properties(), serverName, procDefs, getDmsPathMappings(null, true));
    Log.println(2, "WFSessionImpl.convertPlansToXPDL(): Completed");
  }

  public String[][] getDmsPathMappings(Properties props, boolean localToUnivMapping) throws ModelException {
    Log.println(2, "WFSessionImpl.getDmsPathMappings(" + localToUnivMapping + "): Started");
    boolean useUniversalPaths = true;
    // With no properties, universal paths are used. A version of "XPDL1.0" or noUniversalPaths set
    // to "true" turns them off, and the method then returns null.
    if (props != null) {
        String versionStr = props.getProperty("version");
        if ("XPDL1.0".equals(versionStr))
          useUniversalPaths = false;
        else if ("true".equals(props.getProperty("noUniversalPaths")))
              useUniversalPaths = false;
  	}
    String [][] dmsPathMappings = (String [][])null;
    if (useUniversalPaths) { 

      String [] localRoots = null;
      String [] universalRoots = null;
      Properties mappings = new Properties();
      try {
        // Two server calls: local and universal DMS roots, paired later by index.
        localRoots = getUserAgent().dmsGetRootDirectories();
        universalRoots = getUserAgent().dmsGetUniversalRootDirectories();
        
      } catch (Exception e) {
        Log.println(0, "PlanImpl.getDmsPathMappings: " + e);
        throw new ModelException(18404, e);
      } 
      for (int i=0; i < localRoots.length; i++) {
        // Only roots that differ produce an entry, keyed in the requested direction. For example,
        // local root "L1" and universal root "U1" with localToUnivMapping true give the pair
        // {"L1","U1"}, while equal roots are skipped.
        if (!localRoots[i].equals(universalRoots[i]))
          if (localToUnivMapping) mappings.setProperty(localRoots[i], universalRoots[i]);
          else mappings.setProperty(universalRoots[i], localRoots[i]);      
      }
      // The array has one row per distinct key, so repeated keys collapse to the last value
      // stored. Rows follow the Properties enumeration order, not the order of the roots.
      dmsPathMappings = new String[mappings.size()][2];
      Enumeration keys = mappings.keys();
      int i = 0;
      while (keys.hasMoreElements()) {
          String key = (String)keys.nextElement();
          String value = mappings.getProperty(key);
          dmsPathMappings[i][0] = key;
          dmsPathMappings[i][1] = value;
          i++;
      }
    }
    Log.println(2, "WFSessionImpl.getDmsPathMappings(): Completed");
    return dmsPathMappings;
  }

  public void reconnect() throws ModelException {
	Log.println(2, "WFSessionImpl.reconnect(): Started");
    try {
      // Set first so that loginImpl accepts the existing context and the earlier login. The
      // finally block clears it on every exit.
      reconnect = true; // needed in logIn!
	  // A server name stored by an earlier login is required; without one this fails with 18839.
	  if (_server == null) {
		  ModelException me = new ModelException(
		      18839);
		  throw me;
	  }
	  synchronized (_synchronizer) {
        try {
          if (!reconnect) {
            sysProps = resolveProperties(null, null); // done in initForApp!
          }
        }
        catch (Exception e) {
          WFInternalException wfie = new WFInternalException(
              18801, e);
          Log.println(0, "WFSessionImpl.reconnect: "
              + wfie);
          throw wfie;
        }
	  }
      // clear PD and PI cache (in proxies),
      pdProxyCache().clearAllCachedPdProxiesPdStructs(getContext());
      piProxyFactory().clearAllCachedPiProxiesPiStructs(getContext());

      // Logs in again with the stored server, name and password. logIn takes the session lock
      // itself.
      logIn(_server, getUserName(), _password);

      // clear the PD and PI local structure caches
      pdStructCache().clear();
      piStructCache().clear();
    }
    catch (ModelException me) {
      // A ModelException from any step is wrapped as 18807 with the original as cause.
      ModelException me1 = new ModelException(18807, me);
      throw me1;
    }
    finally {
      reconnect = false;
    }
  	Log.println(2, "WFSessionImpl.reconnect(): Completed");  	
  }
  
  public PlanVersionHistoryElement[] getPlanVersionHistory(String planName) throws ModelException {
    Log.println(2, "WFAdminSessionImpl.getPlanVersionHistory(" + planName + "): Started");
    PlanVersionHistoryElementImpl[] verHistoryElementImpl=null;
    // A null plan name fails with 19508 before the try.
    if (planName == null) {
      throw new ModelException(19508);
    }
    try{
        if (getUserName() == null) {
            ModelException sof = new ModelException(
            18807L, "No user session found");
            Log.println(0, "WFSessionImpl.getPlanVersionHistory: "+ sof);
            throw sof;
          }

      // Each version struct the server returns is copied field by field into a new element, in the
      // server's order.
      ProcDefVersionHistoryStruct[] pdVerStruct = getUserAgent().getPlanVersionHistory(planName, getContext());
      verHistoryElementImpl = new PlanVersionHistoryElementImpl[pdVerStruct.length];

      for(int i=0; i<pdVerStruct.length; i++) {
        PlanVersionHistoryElementImpl verHistImpl = new PlanVersionHistoryElementImpl();
        verHistImpl.setPlanId(pdVerStruct[i].procDefId);
        verHistImpl.setMajorVersion(pdVerStruct[i].majorVersion);
        verHistImpl.setMinorVersion(pdVerStruct[i].minorVersion);
        verHistImpl.setParentVersion(pdVerStruct[i].parentVersion);
        verHistImpl.setOwner(pdVerStruct[i].creator);
        verHistImpl.setCreationTime(pdVerStruct[i].creationTime);
        verHistImpl.setVersionComment(pdVerStruct[i].versionComment);
        verHistImpl.setState(pdVerStruct[i].state);
        verHistoryElementImpl[i] = verHistImpl;
      }
    }
    catch (Exception e) {
        // Any failure, including a missing session, becomes ModelException 10300 with the method
        // label.
        throw new ModelException( e, 10300L, "WFAdminSessionImpl.getPlanVersionHistory");
    }
    Log.println(2, "WFAdminSessionImpl.getPlanVersionHistory(): Completed");

    return verHistoryElementImpl;
  }
  
  // #############################################
  // 
  // Methods that are used to support the trigger event API
  //
  // #############################################

  /* see com.belnonex.iflow.model.workflow.WFSession#processTriggerEvent(java.lang.String) */
  public TriggerResult processTriggerEvent(String eventXml)
      throws ModelException
  {
    Log.println(2,"WFSessionImpl.processTriggerEvent(" + eventXml + "): Started");
    try{
        if (getUserName() == null) {
            ModelException sof = new ModelException(
            18807L, "No user session found");
            Log.println(0, "WFSessionImpl.processTriggerEvent: "+ sof);
            throw sof;
          }
        Log.println(2, "WFSessionImpl.processTriggerEvent(): Completed");
        // The event XML goes to the server unchanged and without a context. On failure the XML
        // itself is recorded as the error parameter.
        return getUserAgent().processTriggerEvent(eventXml);
      }
      catch (Exception e) {
          ModelException me = new ModelException(21031, e);
          me.setParam(0, eventXml);
          Log.println(0, "WFSessionImpl.processTriggerEvent: " + me);
          throw me;
      }
  }

  /**
   * Determines the transport type (from the given properties, the
   * iFlowClient bundle or the system properties), loads the matching
   * proxy factory if needed and lets it resolve the properties.
   */
  private Properties resolveProperties(Properties props, String[] args) throws ModelException {
    // The locale comes from the given properties first, so it is set even if resolving the
    // transport fails afterwards.
    setLocale(props);
    String transportType = null;
    try {
      // The transport type is looked up in the given properties, then the iFlowClient bundle, then
      // the system properties; the first source that yields a value wins.
      if (props != null) {
        transportType = props.getProperty(LCL_TRANSPORT_TYPE);
        Log.println(3, "WFSessionImpl.resolveProperties(From Properties transportType=" + transportType);
      }
      if (transportType == null) {
        try {
          ResourceBundle bundle = ResourceBundle.getBundle("iFlowClient");
          // ResourceBundle.getString throws MissingResourceException for an absent key. The empty
          // catch below absorbs it, so transportType stays null and the system property is tried
          // next.
          if (bundle.getString(LCL_TRANSPORT_TYPE) != null) {
            transportType = bundle.getString(LCL_TRANSPORT_TYPE);
          }
          else if (bundle.getString("NamingProviderURL") != null) {
            transportType = "EE";
          }
          Log.println(3, "WFSessionImpl.resolveProperties(From iFlowClient.properties transportType=" + transportType);
        }
        catch (MissingResourceException e) {
        }
      }
      if (transportType == null) {
        transportType = System.getProperty(LCL_TRANSPORT_TYPE);
        Log.println(3, "WFSessionImpl.resolveProperties(From System transportType=" + transportType);
      }
      boolean loadUSpClass = true;
      int transportNumer = -1;
      // "EE" maps to 2 and "LE" to 3, in any letter case. Any other value, including null, fails.
      if ("EE".equalsIgnoreCase(transportType)) {
        transportNumer = 2;
      }
      else if ("LE".equalsIgnoreCase(transportType)) {
        transportNumer = 3;
      }
      else {
        ModelException innerWFie = new ModelException(23040);
        innerWFie.setParam(0, transportType);
        ModelException wfie = new ModelException(18801, innerWFie);
        Log.println(0, "WFSessionImpl.resolveProperties: " + wfie);
        // This exception is thrown inside the try, so the catch below replaces it with 18801
        // wrapping 23041.
        throw wfie;
      }
      // Locking on the class keeps the static provider and WFObjectFactory.TRANSPORT_TYPE
      // consistent when several sessions resolve at the same time.
      synchronized (WFSessionImpl.class) {
        // The loaded factory is kept only when its transport number matches the request. A
        // different transport loads a new factory that replaces the one for all sessions.
        if (uaspProvider != null && WFObjectFactory.TRANSPORT_TYPE == transportNumer) {
          loadUSpClass = false;
        }
        WFObjectFactory.TRANSPORT_TYPE = transportNumer;
        if (loadUSpClass) {
          String className = null;
          switch (WFObjectFactory.TRANSPORT_TYPE) {
            case 2:
              className = "com.belnonex.iflow.model.wfcore.ee.UasProxyFactoryImpl";
              break;
            case 3:
              className = "com.belnonex.iflow.model.wfcore.istp.UasProxyFactoryImpl";
              break;
            default:
              break;
          }
          // The factory class for the transport is loaded by name and built through its
          // no-argument constructor.
          Class userAgentProxyExeClass = Class.forName(className);
          uaspProvider = (UasProxyFactory) userAgentProxyExeClass.newInstance();
        }
      }
      // The factory turns the given properties into resolved ones. A non-null result is published
      // as the shared WFObjectFactory.envProp that other sessions fall back to.
      Properties prop = uaspProvider.resolveProperties(props);
      if (prop != null) {
        WFObjectFactory.envProp = prop;
        Log.println(3, "WFSessionImpl.resolveProperties(): Completed");
        return prop;
      }
      Log.println(3, "WFSessionImpl.resolveProperties(): Completed");
      return null;
    }
    catch (Exception e) {
      Log.printStack(0, e);
      Throwable tgtException = null;
      // The cause is taken only from an InvocationTargetException. For any other exception the
      // inner ModelException has a null cause, and the original appears only in the logged stack
      // trace.
      if (e instanceof InvocationTargetException) {
        tgtException = ((InvocationTargetException) e).getTargetException();
      }
      ModelException innerWif = new ModelException(23041, tgtException);
      innerWif.setParam(0, transportType);
      ModelException wif = new ModelException(18801, innerWif);
      Log.println(0, "WFsessionImpl.resolveProperties:" + wif);
      throw wif;
    }
  } // resolveProperties

  /**
   * Sets the session locale from the property "userLocale"
   * (language_country_variant).
   */
  private void setLocale(Properties props) {
    String localeString = null;
    if (props != null) {
      localeString = props.getProperty(PROP_USER_LOCALE);
    }
    Log.println(3, "WFSessionImpl.setLocale to '" + localeString + "'");
    if (localeString != null) {
      String language = null;
      String country = null;
      String variant = null;
      // Splits on underscores. For example "en_US" gives language "en" and country "US".
      // StringTokenizer skips empty tokens, so "en__X" makes "X" the country, and tokens after the
      // third are ignored.
      StringTokenizer st = new StringTokenizer(localeString, "_");
      int idx = 0;
      while (st.hasMoreTokens()) {
        String value = st.nextToken();
        value = value != null ? value.trim() : value;
        switch (idx) {
          case 0:
            language = value;
            break;
          case 1:
            country = value;
            break;
          case 2:
            variant = value;
            break;
          default:
            break;
        }
        idx++;
      }
      // A blank or missing language leaves the previous locale unchanged. A variant is used only
      // together with a country.
      if (language != null && language.trim().length() > 0) {
        if (variant != null && country != null) {
          locale = new Locale(language, country, variant);
        }
        else if (country != null) {
          locale = new Locale(language, country);
        }
        else {
          locale = new Locale(language);
        }
      }
    }
  } // setLocale

  public UserAgentServiceProxy getServer() throws WFInternalException {
    Log.println(3, "WFSessionImpl.getServer(): Started");
    Properties props = sysProps;
    // The server proxy from login or an earlier call is returned without contacting the factory.
    if (_uasp != null) {
      Log.println(3, "WFSessionImpl.getServer(): Completed");
      return _uasp;
    }
    try {
      if (props == null) {
        props = WFObjectFactory.envProp;
      }
      // Asks the transport factory for the proxy of the stored server name and keeps it for later
      // calls. A missing factory shows up as an exception wrapped as 18801.
      _uasp = uaspProvider.getServer(_server, props);
    }
    catch (Exception e) {
      WFInternalException wif = new WFInternalException(18801, e);
      if (e instanceof InvocationTargetException) {
        Throwable tgtException = ((InvocationTargetException) e).getTargetException();
        wif = new WFInternalException(18801, tgtException);
      }
      Log.println(0, "WFsessionImpl.getServer " + wif);
      throw wif;
    }
    Log.println(3, "WFSessionImpl.getServer(): Completed");
    return _uasp;
  } // getServer

  public String getServerName() {
    return _server;
  }

  public String dumpServerStatistics() throws ModelException {
    Log.println(2, "WFSessionImpl.dumpServerStatistics(): Started");
    try {
      Log.println(2, "WFSessionImpl.dumpServerStatistics(): Completed");
      // Uses the stored server proxy directly, without a session check. A null proxy raises an
      // exception that is wrapped as a ModelException.
      return _uasp.dumpServerStatistics();
    }
    catch (Exception ex) {
      Log.println(0, "WFSessionImpl.dumpServerStatistics: " + ex);
      ModelException me = new ModelException(ex);
      throw me;
    }
  }

  public WFAppManifest getWFAppManifest(long[] planIDs) throws ModelException {
    try {
      Log.println(2, "WFSessionImpl.getWFAppManifest(): Started");
      if (getUserName() == null) {
        ModelException sof = new ModelException(18807L, "No user session found");
        Log.println(0, "WFSessionImpl.getWFAppManifest: " + sof);
        throw sof;
      }
      // Builds a manifest for the given plan ids under this context. Any failure, including a
      // missing session, becomes 22014.
      WFAppManifest manifest = getUserAgent().getWFAppManifest(planIDs, getContext());
      Log.println(2, "WFSessionImpl.getWFAppManifest(): Completed");
      return manifest;
    }
    catch (Exception e) {
      ModelException sof = new ModelException(22014, e);
      Log.println(0, "WFSessionImpl.getWFAppManifest: " + sof);
      throw sof;
    }
  }

  public WFAppManifest checkWFAppManifest(WFAppManifest manifest) throws ModelException {
    Log.println(2, "WFSessionImpl.checkWFAppManifest(): Started");
    try {
      Log.println(2, "WFSessionImpl.checkWFAppManifest");
      if (getUserName() == null) {
        ModelException sof = new ModelException(18807L, "No user session found");
        Log.println(0, "WFSessionImpl.checkWFAppManifest: " + sof);
        throw sof;
      }
      // The server's checked manifest replaces the reference that was passed in and is returned;
      // failures become 22015.
      manifest = getUserAgent().checkWFAppManifest(manifest);
      Log.println(2, "WFSessionImpl.checkWFAppManifest(): Completed");
      return manifest;
    }
    catch (Exception e) {
      ModelException sof = new ModelException(22015, e);
      Log.println(0, "WFSessionImpl.checkWFAppManifest: " + sof);
      throw sof;
    }
  }

  public String packageWFApp(WFAppManifest manifest) throws ModelException {
    Log.println(2, "WFSessionImpl.packageWFApp(): Started");
    try {
      Log.println(2, "WFSessionImpl.packageWFApp");
      if (getUserName() == null) {
        ModelException sof = new ModelException(18807L, "No user session found");
        Log.println(0, "WFSessionImpl.packageWFApp: " + sof);
        throw sof;
      }
      // Returns the DMS path of the package the server built; failures become 22016.
      String packageDmsPath = getUserAgent().packageWFApp(manifest);
      Log.println(2, "WFSessionImpl.packageWFApp(): Completed");
      return packageDmsPath;
    }
    catch (Exception e) {
      ModelException sof = new ModelException(22016, e);
      Log.println(0, "WFSessionImpl.packageWFApp: " + sof);
      throw sof;
    }
  }

  public String installWFApp(String packageDMSPath) throws ModelException {
    Log.println(2, "WFSessionImpl.installWFApp(" + packageDMSPath + "): Started");
    try {
      Log.println(2, "WFSessionImpl.installWFApp");
      if (getUserName() == null) {
        ModelException sof = new ModelException(18807L, "No user session found");
        Log.println(0, "WFSessionImpl.installWFApp: " + sof);
        throw sof;
      }
      Log.println(2, "WFSessionImpl.installWFApp(): Completed");
      // Installs from a DMS package path; any failure becomes 22017.
      return getUserAgent().installWFApp(packageDMSPath);
    }
    catch (Exception e) {
      ModelException sof = new ModelException(22017, e);
      Log.println(0, "WFSessionImpl.installWFApp: " + sof);
      throw sof;
    }
  }

  public Dashboard getDashboard() throws ModelException {
    Log.println(2, "WFSessionImpl.getDashboard(): Started");
    if (getUserName() == null) {
      ModelException me = new ModelException(18807);
      Log.println(0, "WFSessionImpl.getDashboard: " + me);
      throw me;
    }
    Log.println(2, "WFSessionImpl.getDashboard(): Completed");
    // Each call builds a new dashboard bound to the current user agent.
    return new DashboardImpl(getUserAgent());
  }

  public boolean isAdmin() throws ModelException {
    Log.println(2, "WFSessionImpl.isAdmin(): Started");
    try {
      if (getUserName() == null) {
        ModelException sof = new ModelException(18807L, "No user session found");
        Log.println(0, "WFSessionImpl.isAdmin: " + sof);
        throw sof;
      }
      Log.println(2, "WFSessionImpl.isAdmin(): Completed");
      return getUserAgent().isAdmin();
    }
    catch (Exception e) {
      // The catch calls getUserName again. With no session that call throws its own exception
      // here, so the caller gets that instead of 19006.
      ModelException me = new ModelException(e, 19006L, getUserName());
      Log.println(0, "WFSessionImpl.isAdmin: " + me);
      throw me;
    }
  }

  public void deleteSearch(String userId, String queryName, String queryType) throws ModelException {
    Log.println(2, "WFSessionImpl.deleteSearch(" + userId + ", " + queryName + ", " + queryType + "): Started");
    try {
      if (getUserName() == null) {
        ModelException sof = new ModelException(18807);
        Log.println(0, "WFSessionImpl.deleteSearch: " + sof);
        throw sof;
      }
      // Search calls pass the user id given by the caller, not the session's user name.
      getUserAgent().deleteSearch(userId, queryName, queryType);
    }
    catch (Exception e) {
      ModelException mex = new ModelException(18330, e);
      Log.println(0, "WFSessionImpl.deleteSearch: " + mex);
      throw mex;
    }
    Log.println(2, "WFSessionImpl.deleteSearch(): Completed");
  }

  public SearchStruct getSearch(String userId, String queryName, String queryType) throws ModelException {
    Log.println(2, "WFSessionImpl.getSearch(" + userId + ", " + queryName + ", " + queryType + "): Started");
    try {
      if (getUserName() == null) {
        ModelException sof = new ModelException(18807);
        Log.println(0, "WFSessionImpl.getSearch: " + sof);
        throw sof;
      }
      Log.println(2, "WFSessionImpl.getSearch(): Completed");
      return getUserAgent().getSearch(userId, queryName, queryType);
    }
    catch (Exception e) {
      ModelException mex = new ModelException(18333, e);
      Log.println(0, "WFSessionImpl.getSearch: " + mex);
      throw mex;
    }
  }

  public void createSearch(SearchStruct sStruct) throws ModelException {
    Log.println(2, "WFSessionImpl.createSearch(): Started");
    try {
      if (getUserName() == null) {
        ModelException sof = new ModelException(18807);
        Log.println(0, "WFSessionImpl.createSearch: " + sof);
        throw sof;
      }
      getUserAgent().createSearch(sStruct);
    }
    catch (Exception e) {
      ModelException mex = new ModelException(18331, e);
      Log.println(0, "WFSessionImpl.createSearch: " + mex);
      throw mex;
    }
    Log.println(2, "WFSessionImpl.createSearch(): Completed");
  }

  public void updateSearch(SearchStruct sStruct) throws ModelException {
    Log.println(2, "WFSessionImpl.updateSearch(): Started");
    try {
      if (getUserName() == null) {
        ModelException sof = new ModelException(18807);
        Log.println(0, "WFSessionImpl.updateSearch: " + sof);
        throw sof;
      }
      getUserAgent().updateSearch(sStruct);
    }
    catch (Exception e) {
      ModelException mex = new ModelException(18332, e);
      Log.println(0, "WFSessionImpl.updateSearch: " + mex);
      throw mex;
    }
    Log.println(2, "WFSessionImpl.updateSearch(): Completed");
  }

  public SearchStruct[] getAllSearchs(String userId, String queryType) throws ModelException {
    Log.println(2, "WFSessionImpl.getAllSearchs(" + userId + ", " + queryType + "): Started");
    try {
      if (getUserName() == null) {
        ModelException sof = new ModelException(18807);
        Log.println(0, "WFSessionImpl.getAllSearchs: " + sof);
        throw sof;
      }
      Log.println(2, "WFSessionImpl.getAllSearchs(): Completed");
      return getUserAgent().getAllSearchs(userId, queryType);
    }
    catch (Exception e) {
      ModelException mex = new ModelException(18334, e);
      Log.println(0, "WFSessionImpl.getAllSearchs: " + mex);
      throw mex;
    }
  }

  public SearchStruct getDefaultSearchQuery(String userId, String queryType) throws ModelException {
    Log.println(2, "WFSessionImpl.getDefaultSearchQuery(" + userId + ", " + queryType + "): Started");
    try {
      if (getUserName() == null) {
        ModelException sof = new ModelException(18807);
        Log.println(0, "WFSessionImpl.getDefaultSearchQuery: " + sof);
        throw sof;
      }
      Log.println(2, "WFSessionImpl.getDefaultSearchQuery(): Completed");
      return getUserAgent().getDefaultSearchQuery(userId, queryType);
    }
    catch (Exception e) {
      // Failures here use the same code 18334 as getAllSearchs.
      ModelException mex = new ModelException(18334, e);
      Log.println(0, "WFSessionImpl.getDefaultSearchQuery: " + mex);
      throw mex;
    }
  }

  public void changePassword(String oldPassword, String newPassword) throws ModelException {
    Log.println(2, "WFSessionImpl.changePassword(oldPassword, newPassword): Started");
    // The checks run in a fixed order: session, blank old password, blank new password, space in
    // the new one, length, equality. Only then is the server called.
    if (getUserName() == null) {
      ModelException me = new ModelException(18807);
      Log.println(0, "WFSessionImpl.changePassword: " + me);
      throw me;
    }
    if (oldPassword == null || oldPassword.trim().length() == 0) {
      ModelException me = new ModelException(14386);
      me.setParam(0, oldPassword);
      me.setParam(1, "ibpm14386.param.1");
      Log.println(0, "WFSessionImpl.changePassword: " + me);
      throw me;
    }
    if (newPassword == null || newPassword.trim().length() == 0) {
      ModelException me = new ModelException(14386);
      me.setParam(0, newPassword);
      me.setParam(1, "ibpm14386.param.2");
      Log.println(0, "WFSessionImpl.changePassword: " + me);
      throw me;
    }
    // Only the plain space character is rejected. Tabs and other whitespace are not checked here.
    if (newPassword.indexOf(' ') != -1) {
      ModelException me = new ModelException(14382);
      Log.println(0, "WFSessionImpl.changePassword: " + me);
      throw me;
    }
    // Up to 200 characters are allowed, so a 201-character password fails. The message shows
    // masks, never the password.
    if (newPassword.length() > 200) {
      ModelException me = new ModelException(18043);
      me.setParam(0, "ibpm18043.param.40");
      me.setParam(1, "******");
      me.setParam(2, Integer.toString(200));
      Log.println(0, "WFSessionImpl.changePassword: " + me);
      throw me;
    }
    // An exact, case-sensitive comparison, so changing only the letter case passes this check.
    if (oldPassword.equals(newPassword)) {
      ModelException me = new ModelException(14351);
      me.setParam(0, "ibpm14351.param.3");
      me.setParam(1, "******");
      me.setParam(2, "ibpm14351.param.4");
      me.setParam(3, "******");
      Log.println(0, "WFSessionImpl.changePassword: " + me);
      throw me;
    }
    try {
      // The change is requested for the session's own user name, not for a name given by the
      // caller.
      getUserAgent().changePassword(getUserName(), oldPassword, newPassword);
    }
    catch (Exception ex) {
      ModelException me = new ModelException(ex, 10300L, "WFSessionImpl.changePassword: ");
      Log.println(0, me.toString());
      throw me;
    }
    Log.println(2, "WFSessionImpl.changePassword(): Completed");
  }

  public Application[] getApplicationList() throws ModelException {
    Log.println(2, "WFSessionImpl.getApplicationList(): Started");
    try {
      Log.println(2, "WFSessionImpl.getApplicationList(): Completed");
      // No explicit session check: getUserAgent throws when no one is logged in, and methodFailed
      // wraps that as 10300.
      return getUserAgent().getApplicationList();
    }
    catch (Exception ex) {
      throw methodFailed(ex, "WFAdminSessionImpl.getAppList");
    }
  }

  public int getApplicationState(String appId) throws ModelException {
    Log.println(2, "WFSessionImpl.getApplicationState(): Started");
    try {
      Log.println(2, "WFSessionImpl.getApplicationState(): Completed");
      return getUserAgent().getApplicationState(appId);
    }
    catch (Exception ex) {
      throw methodFailed(ex, "WFAdminSessionImpl.getAppState");
    }
  }

  public void startApplication(String appId) throws ModelException {
    Log.println(2, "WFSessionImpl.startApplication(): Started");
    try {
      getUserAgent().startApplication(appId);
    }
    catch (Exception ex) {
      throw methodFailed(ex, "WFAdminSessionImpl.startApplication");
    }
    Log.println(2, "WFSessionImpl.startApplication(): Completed");
  }

  public void stopApplication(String appId) throws ModelException {
    Log.println(2, "WFSessionImpl.stopApplication(): Started");
    try {
      getUserAgent().stopApplication(appId);
    }
    catch (Exception ex) {
      throw methodFailed(ex, "WFAdminSessionImpl.stopApplication");
    }
    Log.println(2, "WFSessionImpl.stopApplication(): Completed");
  }

  public void uninstallApplication(String appId) throws ModelException {
    Log.println(2, "WFSessionImpl.uninstallApplication(): Started");
    try {
      getUserAgent().uninstallApplication(appId);
    }
    catch (Exception ex) {
      throw methodFailed(ex, "WFAdminSessionImpl.uninstallApp");
    }
    Log.println(2, "WFSessionImpl.uninstallApplication(): Completed");
  }

  public void updateApplication(String appId) throws ModelException {
    Log.println(2, "WFSessionImpl.updateApplication(): Started");
    try {
      getUserAgent().updateApplication(appId);
    }
    catch (Exception ex) {
      throw methodFailed(ex, "WFAdminSessionImpl.updateApp");
    }
    Log.println(2, "WFSessionImpl.updateApplication(): Completed");
  }

  /**
   * Builds and logs a 10300 exception with the method label and returns it, so callers can write
   * throw methodFailed(...).
   */
  private ModelException methodFailed(Exception e, String methodName) {
    ModelException wfie = new ModelException(e, 10300L, methodName);
    Log.println(0, wfie.toString());
    return wfie;
  } // methodFailed

  /**
   * Process-wide singletons shared by every session. The calls in this class pass the session
   * context to limit them to this session's entries.
   */
  private static ProcessInstanceProxyFactory piProxyFactory() {
    return ProcessInstanceProxyFactory.instance();
  } // piProxyFactory

  private static ProcessInstanceStructCache piStructCache() {
    return ProcessInstanceStructCache.instance();
  } // piStructCache

  private static ProcessDefinitionStructCache pdStructCache() {
    return ProcessDefinitionStructCache.instance();
  } // pdStructCache

  private static ProcessDefinitionProxyCache pdProxyCache() {
    return ProcessDefinitionProxyCache.instance();
  } // pdProxyCache

  /**
   * Does the server side of a login under the class-wide monitor that logout also holds, and
   * returns a table with the keys SERVER_PROXY and USERAGENT_PROXY.
   */
  private static Hashtable proxyLogin(UasProxyFactory proxyFactory, String serverName, 
		  Properties sysProps, String name, String password, WFSessionImpl wfs, UserAgentProxy uaProxy, int userRole)
     throws ServerOperationFailed
  {
    UserAgentServiceProxy serverProxy = null;
    String tenantName = null;
    try {
      Hashtable serverInfo;
      
      synchronized (logInOutMonitor) {
	      // The factory hands out the server proxy for this name and properties; any cleanup on
	      // failure uses this proxy.
	      serverProxy = proxyFactory.getServer(serverName, sysProps);
	      UserAgentProxy userAgentProxy = null;
	      if (sysProps != null)
	      {
	    	  // The tenant comes from the TenantName property and falls back to "Default", the
	    	  // same rule as getTenantName.
	    	  tenantName = sysProps.getProperty("TenantName");
	      }
	      // use default tenant
	      if (tenantName == null) 
	    	  tenantName = "Default";
	      
	      // The role picks the server call: 1 is adminLogin, 2 is login, and 0 is superLogin,
	      // which takes no tenant. Any other role leaves the agent proxy null.
	      switch (userRole) 
	      {
	      	case 1:  	
  	        userAgentProxy = serverProxy.adminLogin(name, password, wfs, uaProxy, tenantName);
  		      break;
	      	case 2:
  	        userAgentProxy = serverProxy.login(name, password, wfs, uaProxy, tenantName);
  		      break;
	      	case 0:
  	        userAgentProxy = serverProxy.superLogin(name, password, wfs, uaProxy);
  		      break;
	      }

	      // A missing server or agent proxy fails with 18351, which the catch below wraps.
	      if (serverProxy == null || userAgentProxy == null)
	          throw new ModelException(18351);
	      serverInfo = new Hashtable();
	      serverInfo.put("SERVER_PROXY", serverProxy);
	      serverInfo.put("USERAGENT_PROXY", userAgentProxy);
      }
      return serverInfo;
      
    }
    catch (Exception e) {
      // On any failure, an obtained server proxy is unregistered when it has no clients left and
      // is then shut down before the ServerOperationFailed is thrown.
      if (serverProxy != null) {
        if (serverProxy.noClientsLeft()) {
          proxyFactory.removeServerAndCleanup(serverProxy.getServerName());
        }
        serverProxy.shutdown();
      }
      throw new ServerOperationFailed(e);
    }
  } // proxyLogin

  /**
   * return Properties for an application 
   * @see com.belnonex.iflow.model.workflow.WFSession#getApplicationVariables(java.lang.String)
   */
  public Properties getApplicationVariables(String appId) throws ModelException {
	    Log.println(2, "WFSessionImpl.getApplicationVariables()");
	    try {
	      // No explicit session check; a missing session surfaces through getUserAgent and is
	      // wrapped by methodFailed.
	      Properties props = getUserAgent().getApplicationVariables(appId);
	      return props;
	    }
	    catch(Exception ex) {
	      throw methodFailed(ex,"WFSessionImpl.getApplicationVariables");
	    }
  }

  /**
   * set properties for an application 
   * @see com.belnonex.iflow.model.workflow.WFSession#setApplicationVariables(java.lang.String, java.util.Properties)
   */
  public void setApplicationVariables(String appId, Properties properties) throws ModelException {
	    Log.println(2, "WFSessionImpl.setApplicationVariables()");
	    try {
	      getUserAgent().setApplicationVariables(appId, properties);
	    }
	    catch(Exception ex) {
	      throw methodFailed(ex,"WFSessionImpl.setApplicationVariables");
	    }	  
  }
  
  public void chooseApplication(String appId) throws ModelException {
	    Log.println(2, "WFSessionImpl.chooseApplication("+ appId +"): Started");
	    if (getUserName() == null) {
	        ModelException me = new ModelException(18807);
	        Log.println(0, "WFSessionImpl.chooseApplication: "+ me);
	        throw me;
	    }
	    // A blank or null application id fails with 14386 before any server call.
	    if (appId == null || appId.trim().length() == 0) 	    {
	        ModelException me = new ModelException(
	            14386);
	        me.setParam(0, appId);
	        me.setParam(1, "ibpm14386.param.12");
	        Log.println(0, "WFSessionImpl.chooseApplication: "+ me);
	        throw me;
	    }
	    try {
	    	  // The server returns the chosen application's id. Then this context's cached
	    	  // definition and instance structs held in proxies are cleared.
	    	  this.choosenApplcation = getUserAgent().chooseApplication(appId);
	    	  // clear client cache
	    	  pdProxyCache().clearAllCachedPdProxiesPdStructs(getContext());
	    	  piProxyFactory().clearAllCachedPiProxiesPiStructs(getContext());
		}	    
	    catch(Exception ex) {
	      throw methodFailed(ex,"WFSessionImpl.chooseApplication:");
	    }
	    Log.println(2, "WFSessionImpl.chooseApplication(): Completed");
  }

  /**
   * Reads the tenant from the resolved properties with the "Default" fallback that proxyLogin
   * uses. It makes no server call.
   */
  public String getTenantName(){
	  String tenantName = null;
	  if (sysProps != null)
	  {
		  tenantName = sysProps.getProperty("TenantName");
	  } 
	  if (tenantName == null) {
		  tenantName = "Default";
	  }  
	  return tenantName;
  }

  public long getChoosenApplcation() {
		return choosenApplcation;
	}
  public String getApplicationId(long appContainerId)throws ModelException{
	  // Scans the full application list from the server and casts each entry to ApplicationImpl.
	  // The first container id match wins; with none, 30410 is thrown with the id.
	  Application[] appList = this.getApplicationList();
	  Application app = null;
	  for(int i=0; i< appList.length; i++){
		  if(((ApplicationImpl) appList[i]).getApplicationContainerId() == appContainerId){
		      app = appList[i];
		      break;
		  }
	   }
	  if(app == null){
		  ModelException me = new ModelException(
				  30410);
		  me.setParam(0, appContainerId);
		  Log.println(0, "WFSessionImpl.getApplicationId: "+ me);
		  throw me;
	  }else
		  return app.getApplicationId();
  }
  
  /**
   * Checks whether passwords are retrieved  
   * @return true if an implementation which retrieves passwords is used
   */
  protected boolean retrievePassowrds() {
	// false unless configured in the system properties
	boolean retrievePwd = false;
	if (sysProps != null)
	{
	  // Boolean.valueOf returns true only for "true" in any letter case, so values such as "yes"
	  // count as false.
	  String value = sysProps.getProperty(RETRIEVE_PROPS_WITH_PWD, "false");
	  retrievePwd = Boolean.valueOf(value).booleanValue();
	}
	return retrievePwd;
  }

public ProcessSchedulerTimer[] getProcessSchedulerTimers(String applicationId)
		throws ModelException {

	Log.println(0,"WFSessionImpl.getProcessSchedulerTimers(): Started");
	TimerInstanceStruct[] appTimerTIS = null;
	// Starts as an empty array, so a null reply from the server yields no timers instead of null.
	ProcessSchedulerTimer[] processSchedulerTimers = new ProcessSchedulerTimerImpl[0]; 
	// A blank application id fails with 14386 before the try, so it is not rewrapped as 35026.
	if(applicationId == null || applicationId.trim().length() == 0){
	      ModelException me = new ModelException(
	              14386);
	          me.setParam(0, applicationId);
	          me.setParam(1, "ibpm14386.param.12");
	          Log.println(0, "WFSessionImpl.getProcessSchedulerTimers: "+ me);
	          throw me;
	      
	}
	try {
		appTimerTIS = getUserAgent().getProcessSchedulerTimers(applicationId);
		if(appTimerTIS != null){
			processSchedulerTimers = new ProcessSchedulerTimerImpl[appTimerTIS.length];
			for(int i=0 ; i< appTimerTIS.length; i++){
				// One timer object wraps each struct the server returned, in the same order. Any
				// failure becomes 35026 with the application id.
				processSchedulerTimers[i] = new ProcessSchedulerTimerImpl(appTimerTIS[i]);
			}
		}
	} catch (Exception ex) {
		ModelException me = new ModelException(
	            35026, ex);
	        me.setParam(0, applicationId);
	        Log.println(0, "WFSessionImpl.getProcessSchedulerTimers: "+ me);
	        throw me;
	}
	Log.println(0,"WFSessionImpl.getProcessSchedulerTimers(): Completed");

	return processSchedulerTimers;

}


  /**
   * @see com.belnonex.iflow.model.workflow.WFSession#unlockProcessDefinition(long)
   */
  public void unlockProcessDefinition(long processDefinitionID) throws ModelException {
    synchronized(_synchronizer) {
      Log.println(2, "WFSessionImpl.unlockProcessDefinition");
      // The session check sits outside the try, so only the server call's failures are wrapped as
      // 10628.
      if (getUserName() == null) {
    	  ModelException sof = new ModelException(
              18807);
          Log.println(0, "WFSessionImpl.unlockProcessDefinition: "
              + sof);
          throw sof;
      }
      try {
    	  getUserAgent().unlockProcessDefinition(processDefinitionID, getContext());
      }catch (Exception e) {
          ModelException me = new ModelException(
                  10628, e);
              Log.println(0, "WFSessionImpl.unlockProcessDefinition: "
                      + me);
              throw me;
        }
    }
  }

  /**
   * @see com.belnonex.iflow.model.workflow.WFSession#unlockProcessInstance(long)
   */
  public void unlockProcessInstance(long processInstanceID) throws ModelException {
    synchronized(_synchronizer) {
      Log.println(2, "WFSessionImpl.unlockProcessInstance");
      if (getUserName() == null) {
    	  ModelException sof = new ModelException(
              18807);
          Log.println(0, "WFSessionImpl.unlockProcessInstance: "
              + sof);
          throw sof;
      }
      try {
    	  // Like unlockProcessDefinition, only the server call's failures are wrapped, here as
    	  // 10629.
    	  getUserAgent().unlockProcessInstance(processInstanceID, getContext());
      }catch (Exception e) {
          ModelException me = new ModelException(
                  10629, e);
              Log.println(0, "WFSessionImpl.unlockProcessInstance: "
                      + me);
              throw me;
        }
    }
  }

  public String[] getApplicationCustomDataTypes(String applicationName) throws ModelException {
    Log.println(2, "WFSessionImpl.getApplicationCustomDataTypes()");
    try {
      // Forwards to the server's complex data type call, and failures are wrapped by methodFailed.
      return getUserAgent().getApplicationComplexDataTypes(applicationName);
    }
    catch(Exception ex) {
      throw methodFailed(ex, "WFSessionImpl.getApplicationCustomDataTypes");
    }
  }

  /**
   * Finds out which groups a user is in
   * @param userName
   * @return array of groups
   * @throws ModelException
   */
  public Group[] getUserGroups (String userName) throws ModelException {
      Log.println(2, "WFSessionImpl.getUserGroups(" + userName + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      if (getUserName() == null) {
          ModelException me = new ModelException(18807);
          Log.println(0, "WFSessionImpl.getUserGroups: " + me); //$NON-NLS-1$
          throw me;
      }
      // The user id is checked by UserImpl before the server call, and its exceptions are not
      // wrapped.
      UserImpl.validateUserId(userName);
      Group[] groupList = new Group[0];
      try {
          GroupStruct[] allGroups = getUserAgent().getUserGroups(userName);
          if (allGroups != null) {
              groupList = new Group[allGroups.length];
              for (int i=0; i<allGroups.length; i++) {
                  // Only each group's name is carried into the GroupImpl. A null reply from the
                  // server yields an empty array.
                  groupList[i] = new GroupImpl(allGroups[i].name);
              }
          }
          Log.println(2, "WFSessionImpl.getUserGroups(): Completed"); //$NON-NLS-1$
          return groupList;
      }
      catch (Exception ex) {
          throw methodFailed(ex, "WFSessionImpl.getUserGroups"); //$NON-NLS-1$
      }
  }

  /**
   * The server offers no call that validates an application for a client, so this gives 10350
   * like the other operations that are not supported.
   */
  public ValidationResult[] validateApplication(String applicationName) throws ModelException {
    ModelException me = new ModelException(10350);
    // The message names the runtime class and the method.
    me.setParam(0, getClass().getName());
    me.setParam(1, "validateApplication()");
    Log.println(0, "WFSessionImpl.validateApplication: " + me);
    throw me;
  }

  public void setApplicationRootPath(String applicationName) throws ModelException {
    Log.println(2, "WFSessionImpl.setApplicationRootPath()");
    try {
      getUserAgent().setApplicationRootPath(applicationName);
    }
    catch(Exception ex) {
      throw methodFailed(ex, "WFSessionImpl.setApplicationRootPath");
    }
  }

  public String[] getCustomUdaXPathsForApplication(String nmspc, String applicationName) throws ModelException {
    Log.println(2, "WFSessionImpl.getCustomUdaXPathsForApplication()");
    try {
      // The arguments are passed to the server in swapped order: application name first, then the
      // namespace.
      return getUserAgent().getComplexUdaXPathsForApplication(applicationName, nmspc);
    }
    catch(Exception ex) {
      throw methodFailed(ex, "WFSessionImpl.getCustomUdaXPathsForApplication");
    }
  }

  public String getShortNameForNamespace(String namespace, String applicationName) throws ModelException {
    Log.println(2, "WFSessionImpl.getShortNameForNamespace()");
    try {
      // Passes the namespace and application name in the same order as received.
      return getUserAgent().getShortNameForNamespace(namespace, applicationName);
    }
    catch(Exception ex) {
      throw methodFailed(ex, "WFSessionImpl.getShortNameForNamespace");
    }
  }
}
