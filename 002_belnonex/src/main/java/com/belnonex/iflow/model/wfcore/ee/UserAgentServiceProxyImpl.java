/*
 * Connects a client to a remote user agent service found through JNDI, hands out one proxy per
 * logged-in session, and runs the client side of notification delivery. resolveServer looks up and
 * creates the remote service through a static table of naming contexts, which populateCtxt
 * rebuilds from the configured provider URLs. After a RemoteException, refreshServer repeats that
 * lookup so the login loops can retry. Unless notification is disabled, the constructor creates
 * two static event queues, JMS adapters that feed them (skipped when message-driven beans are
 * deployed) and dispatcher threads that drain them through the shared filterer map, and shutdown
 * tears these down once no client proxies remain. getSelfTestStatus runs a separate check of
 * naming, service creation and JMS round trips.
 */
package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.SelfTestStatus;
import com.belnonex.iflow.common.SelfTestStatusImpl;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.EngineVersion;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.wfcore.JmsNtfxAdapterEE;
import com.belnonex.iflow.model.wfcore.NtfxDispatcher;
import com.belnonex.iflow.model.wfcore.NtfxFilterer;
import com.belnonex.iflow.model.wfcore.SQNtfxDispatcher;
import com.belnonex.iflow.model.wfcore.SQNtfxListener;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.UserAgentServiceProxy;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSH;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSR;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * This class represents a proxy class to the <code>UserAgentServiceSH</code>.
 * This proxy class is responsible for keeping track of the connections 
 * to the server made by a client application.
 */
public class UserAgentServiceProxyImpl 
    implements UserAgentServiceProxy {

    /**
     * Queue to store the process related notification events from the model server. 
     */    
    public static Queue ntfxQ   = null;
    /**
     * Queue to store the saved query related events from the model server.
     */    
    public static Queue sqntfxQ = null;
    
    /**
     * Sync map for storing Engine server names and the contexts 
     */
    private static Map<String, Context> _ctxtTable = Collections.synchronizedMap(new HashMap<String, Context>());
	/**
	 * Property key whose value sets how many process notification dispatcher threads the
	 * constructor starts; startNtfxDisptchThrd shows how the value is parsed.
	 */
	private static final String NOTIFICATIONTHREAD = "NumberOfDispatcherThread";
    
    /**
     * Proxies of logged-in sessions, keyed by the client id the server returned at login; an empty
     * table is what allows shutdown to release the notification machinery.
     */
    private final Hashtable<Long, UserAgentProxy> _clientTable = new Hashtable<Long, UserAgentProxy>();
    /**
     * Remote service handle; refreshServer replaces it after a connection failure, so later calls
     * use the new one.
     */
    private UserAgentServiceSR  _server     = null;
    private String				_serverName = null;
    private Properties          _props      = null;

    /**
     * Filterers keyed by caller-chosen objects; this same map instance is handed to every
     * NtfxDispatcher, so the dispatcher threads work on the entries added and removed here.
     */
    private final Hashtable<Object, NtfxFilterer> _ntfxFiltererSet;
    /**
     * Dispatcher threads started by startNtfxDisptchThrd, kept so shutdown can stop each one.
     */
    private final Vector<NtfxDispatcher> 	_ntfxDispatcherSet;
    private SQNtfxDispatcher 	_sqntfxDispatcher 	= null;
    /**
     * The adapters stay null when notification is disabled or message-driven beans are deployed,
     * and destroyNtfxAdapter accepts null for that case.
     */
    private JmsNtfxAdapterEE    _ntfxAdapter 	  	= null;
    private JmsNtfxAdapterEE    _sqntfxAdapter    	= null;
    /**
     * Passed to every UserAgentProxyImpl that the login methods create.
     */
    private final ReconnectionSettingsProvider  rsProvider;
    /**
     * Value of ApplicationSecurityMode, read once from the server's vServerProperties during
     * construction and not read again on reconnect.
     */
    private String _appSecurityMode = null;    
    
    /**
     * Constructor
     * 
     * @param serverName      - name of the server. 
     * @param props    		  - properties to contact naming service. 
     * @param cacheName       - name of the server-side UserAgent cache (not used).
     * @param reconnectSettings - The set of reconnect properties taken into use if not all set by the fast 
     * 							  fail provider.
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    public UserAgentServiceProxyImpl(String serverName, Properties props, 
                              String cacheName, ReconnectionSettingsProvider reconnectSettingsProvider) 
    	throws java.rmi.RemoteException, 
    		   ServerOperationFailed, ModelException {
        Log.println(2,"UserAgentServiceProxyImpl(String name, Properties props, String cacheName, ReconnectionSettingsProvider reconnectSettingsProvider): Inside Constructor");
        _ntfxFiltererSet = new Hashtable<Object, NtfxFilterer>();
        _ntfxDispatcherSet   = new Vector<NtfxDispatcher>();
        _serverName = serverName;
        _props      = props;
        rsProvider 	= reconnectSettingsProvider;
        
        // The server is resolved first because both the security mode and, later, the server-side
        // JMS properties come from it; a failure here ends construction before any queue or thread
        // exists.
        _server = resolveServer(_serverName, _props);
        Properties serverProps = _server.getServerProperty("vServerProperties");
        _appSecurityMode = serverProps.getProperty("ApplicationSecurityMode");
		// Notification is on unless DisableNotification equals true, ignoring case; when it is
		// off, no queue, adapter or dispatcher is made, and ntfxQ and sqntfxQ keep whatever values
		// they already had.
		if (isNotificationDisabled(_props)== false)
		{
			// The queues are static, so constructing another instance with notification on
			// replaces the queues used by postEvent and by any later adapter rebuild.
			ntfxQ    = new Queue();
			sqntfxQ  = new Queue();
			// With DeployMessageDrivenBeans set to yes, no JMS adapter is created here, but the
			// queues and dispatchers are still set up.
			if (isDeployMDB(_props) == false)
			{
				Queue[] queues = new Queue[]{ntfxQ, sqntfxQ};
				// Index 0 of the result listens on the process notification topic and feeds ntfxQ,
				// and index 1 listens on the saved query topic and feeds sqntfxQ, matching the
				// order of the queue array.
				JmsNtfxAdapterEE[] ntfxAdapter = createNtfxAdapter(getJMSProperties(props),queues);
				_ntfxAdapter = ntfxAdapter[0];
				_sqntfxAdapter =ntfxAdapter[1];
			}
			// A missing or unusable thread count falls back to one dispatcher.
			startNtfxDisptchThrd(_props.getProperty(NOTIFICATIONTHREAD));
			// Saved query events get a single dispatcher thread whatever count is configured.
			_sqntfxDispatcher  = new SQNtfxDispatcher(sqntfxQ,1);
			_sqntfxDispatcher.start();
		}
    }

    /**
     * Builds the JMS settings from a copy of the local properties, taking from the server's
     * vJmsProperties only what is missing locally.
     */
    private Properties getJMSProperties(Properties props) throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.ServerOperationFailed {
    	Properties jmsProps = new Properties();
    	jmsProps.putAll(props);
    	Properties serverProps =_server.getServerProperty("vJmsProperties");
    	Enumeration propNames = serverProps.propertyNames();
    	while ( propNames.hasMoreElements())
       	{
       		String propName = (String)propNames.nextElement();
    		// Only server keys that start with Jms or JMS are copied, and only when the local
    		// value is absent or blank; for example, a local JMSNotificationTopic of spaces is
    		// replaced by the server's value, while a non-blank local value is kept.
    		if ((propName.indexOf("Jms")==0 || propName.indexOf("JMS")==0) && (jmsProps.getProperty(propName)==null ||jmsProps.getProperty(propName).trim().equals("") ))
    		{
    			jmsProps.setProperty(propName,serverProps.getProperty(propName));
    		}
       	}
    	return jmsProps;
    }

    /**
     * Re-resolves the remote service and, where the constructor created JMS adapters, rebuilds
     * them; any failure is logged and rethrown as ServerOperationFailed 18351, which leaves the
     * callers' retry loops.
     */
    private void refreshServer() throws ServerOperationFailed {
      try {
		_server = resolveServer(_serverName, this._props);
		// Rebuilding follows the same property tests as the constructor, so adapters are
		// rebuilt only where the constructor created them.
		if (isNotificationDisabled(_props)== false && isDeployMDB(_props) == false)
		{
			// The existing static queues are reused, so the running dispatcher threads keep
			// reading from the same queues after the adapters are swapped.
			Queue[] queues = new Queue[]{ntfxQ, sqntfxQ};
	        // The old adapters are closed and their queues shut down before the new ones are made.
	        if (_ntfxAdapter != null) {
	        	destroyNtfxAdapter(_ntfxAdapter);
	      }
	      if (_sqntfxAdapter != null) {
	    	  destroyNtfxAdapter(_sqntfxAdapter);
	      }
	      JmsNtfxAdapterEE[] ntfxAdapter = createNtfxAdapter(getJMSProperties(_props),queues);
	      _ntfxAdapter = ntfxAdapter[0];
	      _sqntfxAdapter =ntfxAdapter[1];
		}
	}catch (Exception e) {
		ServerOperationFailed sof = new ServerOperationFailed(18351); 
	    Log.println(0, sof.getMessage()); 
		throw sof;
	}
    }
    
    /**
     * Releases notification resources only when no client proxy is registered and notification is
     * enabled; otherwise only the log lines run.
     */
    public void shutdown()
    {
        Log.println(2,"UserAgentServiceProxyImpl.shutdown(): Started");
    	if (noClientsLeft()&& isNotificationDisabled(this._props)==false)
    	{    		    		
    		// The saved query side is stopped first, then each process notification dispatcher,
    		// then that side's adapter; destroyNtfxAdapter skips null adapters, which is what they
    		// are when message-driven beans are deployed.
    		_sqntfxDispatcher.stopThread();
    		destroyNtfxAdapter(_sqntfxAdapter);
    		Enumeration<NtfxDispatcher> e = _ntfxDispatcherSet.elements();
    		NtfxDispatcher ntfx;
    		if (e != null) 
    		{
    			while (e.hasMoreElements()) 
    			{
    				ntfx = e.nextElement();
    				ntfx.stopThread();
    				ntfx = null;
    			}
    		}
    		destroyNtfxAdapter(this._ntfxAdapter);
    		// Clearing both collections drops the references to the stopped dispatchers and to the
    		// filterers they used.
    		_ntfxFiltererSet.clear();
    		_ntfxDispatcherSet.clear();
    	}
        Log.println(2,"UserAgentServiceProxyImpl.shutdown(): Completed");
    }	
    
    public boolean noClientsLeft() 
    {
    	// Entries leave the table through removeUserAgentProxy, removeAllUAProxyExceptCurrent and
    	// the re-keying done by the login methods.
    	return ( _clientTable.size() == 0 ) ;
    }
    
    public String getServerName() 
    {
    	return _serverName;
    }   
    
    
    
    
    /**
     * Parses the dispatcher count and starts that many NtfxDispatcher threads on ntfxQ, each
     * numbered by its index and sharing _ntfxFiltererSet. For example, 3 starts threads 0, 1 and
     * 2; 0 or -2 is raised to 1; null keeps 1; and abc throws NumberFormatException inside the
     * try, which also gives 1.
     */
    private synchronized void startNtfxDisptchThrd(String sdispThrdNo) {
  		int dispThrdNo=1;
  		try {
  			if (sdispThrdNo != null) {
  				dispThrdNo = Integer.valueOf(sdispThrdNo).intValue();
  				if (dispThrdNo < 1) {
  					dispThrdNo = 1;
  				}
  			}			
  		} catch (Exception e) {
              dispThrdNo =1;
          }
  		NtfxDispatcher dispatcher;
  		for (int i = 0; i < dispThrdNo; i++) {
  			dispatcher = new NtfxDispatcher(ntfxQ, i, _ntfxFiltererSet);
  			_ntfxDispatcherSet.addElement(dispatcher);
  			dispatcher.start();
  		}
  	}
    
    
    /**
     * Login to the Model Server.
     * This is the same as pass through call to the method with the same
     * function but declared in the corresponding interface of the actual
     * server implementation.
     * 
     * @param login   - the login name for the session
     * @param passwd  - the password for the session
     * @param wfs     - the WFSession instance associating with this session.
     * @return an instance of <code>UserAgentProxy</code> representing this user session. 
     * @exception java.rmi.RemoteException
     * @see com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    public UserAgentProxy login(String login, String passwd, WFSessionImpl wfs, UserAgentProxy uaProxy, String tenantName) 
            throws java.rmi.RemoteException, ServerOperationFailed {
        Log.println(2,"UserAgentServiceProxyImpl.login(" + login+ ", password, " + tenantName+ "): Started");
        // -1 stands for no previous client id when a fresh proxy is built.
        long oldClientId = -1;
        // A proxy passed in is reused rather than replaced, so its previous client id is kept in
        // order to drop its old table entry after the new login.
        if (uaProxy == null) {
        	uaProxy = new UserAgentProxyImpl( wfs, rsProvider);
        } else {
            oldClientId = uaProxy.getLocalClientId();
        }
        
        // Each pass tries the remote login once. A RemoteException makes handleConnectException
        // refresh the server, and the loop then tries again with the new handle; a failed refresh
        // or any other failure leaves the method by an exception.
        while(true) {
	        try {
	            UserAgentSR ua = _server.login( 
	                                         login, passwd, tenantName, EngineVersion.CURRENT, true ) ;
	            // The new remote object is wrapped before the table changes, and the entry moves
	            // from the old client id to the id the server assigned, so a reused proxy keeps a
	            // single entry.
	            uaProxy.setWrappedObject(ua);
            	_clientTable.remove(new Long(oldClientId));
	        	_clientTable.put(new Long(ua.getClientId()), uaProxy);
	            Log.println(2,"UserAgentServiceProxyImpl.login(): Completed");
	            return uaProxy;
	        } catch (ServerOperationFailed sof) {
	            throw sof;                        
	        } catch (Exception ex) {
	            handleConnectException(ex); //reconnect if possible
	        }
        }
    }
    
    /**
     * Login as Administrator to the Model Server.
     * This is the same as pass through call to the method with the same
     * function but declared in the corresponding interface of the actual
     * server implementation.
     * 
     * @param login   - the login name for the session
     * @param passwd  - the password for the session
     * @param wfs     - the WFSession instance associating with this session.
     * @return an instance of <code>UserAgentProxy</code> representing this user session. 
     * @exception java.rmi.RemoteException
     * @see com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    public UserAgentProxy adminLogin(String login, String passwd, WFSessionImpl wfs, UserAgentProxy uaProxy, String tenantName) 
            throws java.rmi.RemoteException, ServerOperationFailed {
        // Follows the same flow as login but calls adminLogin on the server; proxy reuse, the
        // retry loop and the table update are the same.
        Log.println(2,"UserAgentServiceProxyImpl.adminLogin(" + login+ ", password, " + tenantName+ "): Started");
        long oldClientId = -1;
        if (uaProxy == null) {
        	uaProxy = new UserAgentProxyImpl( wfs, rsProvider);
        } else {
            oldClientId = uaProxy.getLocalClientId();
        }
        
        while(true) {
	        try {
	            UserAgentSR ua = _server.adminLogin(
	                                         login, passwd, tenantName, EngineVersion.CURRENT, true ) ;
	            uaProxy.setWrappedObject(ua);
            	_clientTable.remove(new Long(oldClientId));
	        	_clientTable.put(new Long(ua.getClientId()), uaProxy);
	            Log.println(2,"UserAgentServiceProxyImpl.adminLogin(): Completed");
	            return uaProxy;
	        } catch (ServerOperationFailed sof) {
	            throw sof;                        
	        } catch (Exception ex) {
	            handleConnectException(ex); //reconnect if possible
	        }
        }
    }
    
    /**
     * Same proxy reuse, retry loop and table update as login, but the server call takes no tenant
     * name and no trailing flag.
     */
    public UserAgentProxy superLogin(String name, String passwd, WFSessionImpl wfs, UserAgentProxy uaProxy) 
    		throws RemoteException, ServerOperationFailed		{
		Log.println(2,"UserAgentServiceProxyImpl.superLogin(" + name + ", password" + "): Started");
		long oldClientId = -1;
		if (uaProxy == null) {
			uaProxy = new UserAgentProxyImpl(wfs, rsProvider);
		} else {
	        oldClientId = uaProxy.getLocalClientId();
		}	        
		while(true) {
		    try {
		        UserAgentSR ua =  _server.superLogin(name, passwd, EngineVersion.CURRENT);
	            uaProxy.setWrappedObject(ua);
	            _clientTable.remove(new Long(oldClientId));
	            _clientTable.put(new Long(ua.getClientId()), uaProxy);
		        Log.println(2,"UserAgentServiceProxyImpl.superLogin(): Completed");
		        return uaProxy;
		    } catch (ServerOperationFailed sof) {
		        throw sof;                        
		    } catch (Exception ex) {
		        handleConnectException(ex); //reconnect if possible
		    }
		}
    }

	/**
	 * Returns -1 without asking the server.
	 */
	public int getHeartBeatInterval() throws RemoteException {
		return -1;
	}

	/**
	 * Passes the call straight to the current server handle, with no reconnect attempt on failure.
	 */
	public String dumpServerStatistics() throws RemoteException, ServerOperationFailed {
		return _server.dumpServerStatistics();
	}
    
	/**
	 * Removes the proxy registered under the given client id and returns true only if one was
	 * there; this is also what can make noClientsLeft true for shutdown.
	 */
	public boolean removeUserAgentProxy(long id) throws WFInternalException {
		Log.println(2,"removeUserAgentProxy : " + id);
		UserAgentProxy uaProxy = _clientTable.remove( new Long(id));
		return uaProxy != null;
	}

	//Keeps only the proxy of the given client and drops all others
	public void removeAllUAProxyExceptCurrent(long id)
			throws WFInternalException {
		Log.println(2,"UserAgentServiceProxyImpl.removeAllUAProxyExceptCurrent(" + id + "): Started");
		// The proxy to keep is read before the clear so it can be put back under the same id; an
		// unknown id leaves the table empty.
		UserAgentProxy uaProxy = _clientTable.get( new Long(id));
		_clientTable.clear();
		if (uaProxy != null) {
			_clientTable.put(new Long(id), uaProxy);			
		}
        Log.println(2,"UserAgentServiceProxyImpl.removeAllUAProxyExceptCurrent(): Completed");
	}
    
    /**
     * Only logs; no remote call is made.
     */
    public void sendPulse()
    {	    	
        Log.println(2,  "UserAgentServiceProxy.sendPulse" );        
    }

    /**
     * Synchronized together with addNtfxFilterer on this instance; the same Hashtable is held by
     * every dispatcher thread.
     */
    public synchronized void removeNtfxFilterer(Object key) {
        Log.println(2, "UserAgentServiceProxyImpl.removeNtfxFilterer(): Started");
		_ntfxFiltererSet.remove(key);
		Log.println(2, "UserAgentServiceProxyImpl.removeNtfxFilterer(): Completed");
    }
    
    
    /**
     * Putting an existing key replaces its filterer.
     */
    public synchronized void addNtfxFilterer(Object key, NtfxFilterer filterer) {
        Log.println(2, "UserAgentServiceProxyImpl.addNtfxFilterer(): Started");
		_ntfxFiltererSet.put(key, filterer); 
        Log.println(2, "UserAgentServiceProxyImpl.addNtfxFilterer(): Completed");
    }

    /**
     * Does nothing beyond logging when notification is disabled, because no saved query dispatcher
     * exists then.
     */
    public void registerSQListener( long clientId, SQNtfxListener sqntfxListener ) {    
        Log.println(2, "UserAgentServiceProxyImpl.registerSQListener("+clientId+"): Started");      
        if (_sqntfxDispatcher != null ) {
        	_sqntfxDispatcher.registerListner(clientId,sqntfxListener);
        }       
        Log.println(2, "UserAgentServiceProxyImpl.registerSQListener(): Completed");
    }

    public void unRegisterSQListener( long clientId , SQNtfxListener sqntfxListener) {
        Log.println(2, "UserAgentServiceProxyImpl.unRegisterSQListener("+clientId+"): Started");
        if (_sqntfxDispatcher != null ) {
        	_sqntfxDispatcher.unRegisterListener(clientId,sqntfxListener );
        }
        Log.println(2, "UserAgentServiceProxyImpl.unRegisterSQListener(): Completed");       
    }


    
    
    
    /**
     * Sorts a failure caught by a login loop. A RemoteException triggers refreshServer and returns
     * normally so the loop retries; ServerOperationFailed is rethrown; anything else is logged and
     * wrapped in ServerOperationFailed.
     */
    private void handleConnectException(Exception ex) 
    		throws java.rmi.RemoteException, ServerOperationFailed {

        if (ex instanceof java.rmi.RemoteException) {
            refreshServer();
            //in any case we gave it a try, so return before throwing
            return;
        } else if (ex instanceof ServerOperationFailed){
            throw (ServerOperationFailed) ex;
        } else {
            Log.println(0,ex);
            throw new ServerOperationFailed(ex);
        }
    }
    
    /**
     * Queues a saved query notification for the saved query dispatcher; until some instance has
     * enabled notification, sqntfxQ is null and the event is dropped.
     */
    public void postEvent( SQNotificationData nd ) {
        Log.println( 2, "UserAgentServiceProxyImpl.postEvent(): Started" );
        if (sqntfxQ != null) {
            sqntfxQ.append( nd );
        }
        Log.println( 2, "UserAgentServiceProxyImpl.postEvent(): Completed" );
    }                      
    
    
    /**
     * Returns true only when DisableNotification equals true, ignoring case; a missing value gives
     * false, and a null properties object fails inside the try and also gives false.
     */
    private static boolean isNotificationDisabled(Properties prop)
    {
       try
       { 
       	  String isNtfx = prop.getProperty("DisableNotification");
       	  boolean isNotificationDisabled = ("true".equalsIgnoreCase(isNtfx));
          return isNotificationDisabled;
       }
       catch (Exception e)
       {
      	   e.printStackTrace();
      	   return false;
       }
       
    }
    /**
     * True only when DeployMessageDrivenBeans is yes, ignoring case; a missing value or a null
     * properties object gives false.
     */
    private static boolean isDeployMDB(Properties prop)
    {
    	try
        { 
        	  String isDeploy = prop.getProperty("DeployMessageDrivenBeans");
        	  boolean  isDeployMessageDrivenBeansEnabled = ("yes".equalsIgnoreCase(isDeploy));
              return isDeployMessageDrivenBeansEnabled;
        }
        catch (Exception e)
        {
        	   return false;
        }
    }
    
    
    
    

    /* (non-Javadoc)
     * @see com.belnonex.iflow.model.wfcore.UserAgentServiceProxy#getSelfTestStatus(java.util.Properties)
     */
    public SelfTestStatus getSelfTestStatus(Properties props) throws ModelException
    {
 	    // Runs a standalone check with its own naming context and its own service instance,
 	    // separate from _server; both are released in the finally block whether or not the check
 	    // passes.
 	    Log.println(2,"UserAgentServiceProxyImpl.getSelfTestStatus(): Started");
 	    Context ctxt = null;
 	    UserAgentServiceSR lclUasr = null;
    	try	   
		{
				// Missing JNDI settings are filled from NamingProvider and NamingProviderURL and
				// written into the caller's properties object; if either source key is absent,
				// getRequiredProperty throws and the outer catch reports it.
				if ( props.getProperty(Context.INITIAL_CONTEXT_FACTORY )== null )
				{
					String _naming = getRequiredProperty( props, "NamingProvider" );
					props.put( Context.INITIAL_CONTEXT_FACTORY, _naming );
				}
				if ( props.getProperty(Context.PROVIDER_URL )== null )
				{
					String urls = getRequiredProperty( props, "NamingProviderURL" );
					props.put( Context.PROVIDER_URL, urls );
				}
		        String serverName = props.getProperty("UserAgentServiceName");				
				
				String authenticationType = props.getProperty("AutheticationType");
				String authenticationUser = props.getProperty("AuthenticationUser");
				String authenticationPassword = props.getProperty("AuthentictionPassword");
				// Security settings are added only when all three authentication properties are
				// present.
				if( authenticationType != null && authenticationUser != null && authenticationPassword != null ) {
					props.put( Context.SECURITY_AUTHENTICATION, authenticationType );
					props.put( Context.SECURITY_PRINCIPAL, authenticationUser );
					props.put( Context.SECURITY_CREDENTIALS, authenticationPassword );
				}
				
				ctxt = new InitialContext(props);
				Object obj = ctxt.lookup(serverName);
				UserAgentServiceSH uaServiceSH = (UserAgentServiceSH)PortableRemoteObject.narrow(obj,(userAgentServiceSHClass == null) ? (userAgentServiceSHClass = classForName("com.belnonex.iflow.serveree.intf.UserAgentServiceSH")) : userAgentServiceSHClass );
				lclUasr =	uaServiceSH.create();
				// The status starts from what the server reports; the model state is set below.
				SelfTestStatusImpl ststut = new SelfTestStatusImpl(lclUasr.getSelfTestStatus());
		
				
				
				boolean isMDBListener = false;
				boolean isNtfxDisabled = false;
				try
				{
					isMDBListener = isDeployMDB(props);
				}catch (Exception e)
				{
					isMDBListener = false;
				}		
	
				try
				{
					isNtfxDisabled = ( new Boolean (props.getProperty("DisableNotification"))).booleanValue();
				}catch (Exception e)
				{
					isNtfxDisabled = false;
				}	    		
				// When this client does not receive notifications over JMS, the round trip is
				// skipped and state 3 is reported, the same value a passed test gives.
				if (isNtfxDisabled || isMDBListener)
				{
	    			ststut.setModelSate(3);
		    		return ststut;
				}
			
		
	
				Properties serverProps =lclUasr.getServerProperty("vJmsProperties");
	
				// An empty list means both topics received their test messages; otherwise state 2
				// is set and the collected exceptions are attached.
				Vector exceptionList = testJmsConnection(props, serverProps);
				if ( exceptionList.isEmpty() )
				{
					ststut.setModelSate(3);
				}
				else
				{
					ModelException[] curMEList = new ModelException [exceptionList.size()]; 
					exceptionList.copyInto(curMEList);
					ststut.setModelSate(2);
					ststut.setModelExceptions(curMEList);
				}
				Log.println(2,"UserAgentServiceProxyImpl.getSelfTestStatus(): Completed");
				return ststut;
		
		}
		catch (Exception e) {

	        // Any failure, including the naming lookup and service creation, is reported as
	        // ModelException 18351 wrapping 23032, which carries the provider URL and the cause
	        // text.
	        ModelException innerMe = new ModelException(23032);
	        innerMe.setParam(0, props.getProperty(Context.PROVIDER_URL));
	        innerMe.setParam(1, e.toString());
	        throw new ModelException(18351 , innerMe);
		}
		finally {
			if (lclUasr != null) {
				try {
					lclUasr.remove();
				} catch (Exception e) {
				}
			}
			if (ctxt != null) {
				try {
					ctxt.close();
				} catch (Exception e) {
				}
			}
		}
    }

    
    /**
     * Opens a temporary adapter on each notification topic, sends a test message on each and waits
     * for both to arrive, returning one ModelException per problem found.
     */
    private static  Vector testJmsConnection(Properties lclProps, Properties serverProps)
    {
    	Vector exceptionList = new Vector();
    	JmsNtfxAdapterEE ntfxListener = null;
		JmsNtfxAdapterEE sqfxListener = null;
    	
    		try {
                Properties jmsProps = new Properties();
                jmsProps.putAll(lclProps);
                //Fill in provider specific JMS properties not set locally
               	Enumeration propNames = serverProps.propertyNames();
               	while ( propNames.hasMoreElements())
               	{
               		String propName = (String)propNames.nextElement();
            		// Same gap-filling rule as getJMSProperties, applied here without an instance:
            		// only Jms or JMS keys are copied, and only where the local value is absent or
            		// blank.
            		if ((propName.indexOf("Jms")==0 || propName.indexOf("JMS")==0) && (jmsProps.getProperty(propName)==null ||jmsProps.getProperty(propName).trim().equals("") ))
            		{
            			jmsProps.setProperty(propName,serverProps.getProperty(propName));
            		}
               	}
            	
		    	String ntfxTopic = jmsProps.getProperty("JMSNotificationTopic");
		    	String sqNtfxTopic = jmsProps.getProperty("JMSSQNotificationTopic");
		    	

				// Each adapter is tried on its own, so a failure on one topic still leaves a
				// result for the other.
				try
				{
					ntfxListener = new JmsNtfxAdapterEE(jmsProps, ntfxTopic, new Queue());
					ntfxListener.sendTestMessage();
				}catch (Exception e)
				{
					exceptionList.add(new ModelException(e,30062L,ntfxTopic));
				}
				
				try
				{
					sqfxListener = new JmsNtfxAdapterEE(jmsProps, sqNtfxTopic, new Queue());
					sqfxListener.sendTestMessage();
				}catch (Exception e)
				{
					exceptionList.add(new ModelException(e,30062L,sqNtfxTopic));
				}
				
				// If sending failed on either topic there is nothing to wait for; the finally
				// block still closes whichever adapter was built.
				if (!exceptionList.isEmpty())
					return exceptionList;
				// Polls for both test messages. The flag check runs with cnt from 0 to 6, and each
				// check is followed by a 500 ms sleep, so there are up to 7 checks and about 3.5
				// seconds of waiting before the per-topic checks below.
				int cnt = 0;
				do 
				{
					if (ntfxListener.receivedTestMsg && sqfxListener.receivedTestMsg)
					{
						return exceptionList;
					}
					cnt++;
					try {Thread.sleep (500L);}catch (Exception e){};
					 
				}while (cnt <= 6);
				// A topic whose message never arrived adds its own exception, so a list with one
				// entry names the single topic that stayed silent.
				if (!ntfxListener.receivedTestMsg)
				{
					exceptionList.add(new ModelException(30062L,ntfxTopic));
				}
				if (!sqfxListener.receivedTestMsg)
				{
					exceptionList.add(new ModelException(30062L,sqNtfxTopic));
				}
			}	catch (Exception e) {
				// Any other failure adds a general 30062 exception.
				exceptionList.add(new ModelException(30062));
			}finally {
				try {
					if (ntfxListener != null) {	
						ntfxListener.closeConnection();
						ntfxListener = null;
					}	
				} catch (Exception ignore) {}				        
				try {
					if (sqfxListener != null) {	
						sqfxListener.closeConnection();
						sqfxListener = null;
					}	
				} catch (Exception ignore) {}				
			}
		        
		   return exceptionList;	
    }
    
    /**
     * Returns the named property, or throws ModelException 10228 with the property name as its
     * parameter.
     */
    private static String getRequiredProperty( Properties prop, String name )
    	throws ModelException
    {
       String res = prop.getProperty(name);
       
       if ( res == null ) {
          ModelException me = new ModelException( 10228 );
          me.setParam(0,name);
          throw me;
        }

        return res;
    }

        
    /**
     * Rebuilds the shared context table from NamingProviderURL, keyed by URL. The table is cleared
     * first, so after a call it holds only the contexts made in that call.
     */
    private static void populateCtxt(Properties props) 
    	throws Exception 
    {	
        // Works on a copy, so the caller's properties do not receive the JNDI keys set below.
        Properties p = new Properties();
        p.putAll(props);
        _ctxtTable.clear();
                
        String _naming = getRequiredProperty( props, "NamingProvider" );
        
       	p.put( Context.INITIAL_CONTEXT_FACTORY, _naming );
       	String authenticationType = props.getProperty("AutheticationType");
		String authenticationUser = props.getProperty("AuthenticationUser");
		String authenticationPassword = props.getProperty("AuthentictionPassword");
		if( authenticationType != null && authenticationUser != null && authenticationPassword != null ) {
		    p.put( Context.SECURITY_AUTHENTICATION, authenticationType );
			p.put( Context.SECURITY_PRINCIPAL, authenticationUser );
			p.put( Context.SECURITY_CREDENTIALS, authenticationPassword );					
		}
       	
        String urls = getRequiredProperty( props, "NamingProviderURL" );
        String  urlSeparator = props.getProperty("UrlSeparator");
        String errMsg = "Please check URL: if " + urls + " is correct and Server is running. reason:";

        // Without UrlSeparator, the whole NamingProviderURL is one URL and is tried twice; a
        // second failure throws ModelException 23032 carrying that URL.
        if ( urlSeparator == null || urlSeparator.length() <= 0) {
        	for (int i=0; i < 2; i++) { 
                try {
                    p.put(Context.PROVIDER_URL, urls);
                    Context ctxt = new InitialContext(p);
                    _ctxtTable.put( urls, ctxt );
                    break;
        	    } catch (Exception e) {
        	        if (i > 0) {
                        errMsg = errMsg + e;
	        			Log.println(0,"ModelConnector.populateCxt: " + 
				       	           ErrorMessage.getErrorString(18351) + errMsg);
		                ModelException me = new ModelException(23032,e);
		                me.setParam(0,urls);
		                throw me;
        	        }
            	}
            }
        } else {
        	// With a separator, each token is tried twice in turn, and StringTokenizer treats
        	// every character of UrlSeparator as a delimiter. For example, urls a;b with separator
        	// ; tries a, then b, and if only b connects the table holds just b.
        	StringTokenizer st = new StringTokenizer(urls, urlSeparator);
			StringBuffer sbException = new StringBuffer();        	
        	if (st != null) {
        		String url;
	        	while (st.hasMoreTokens()) {
		        	url = st.nextToken();
	                p.put(Context.PROVIDER_URL, url);
                    for (int i=0; i < 2; i++) {
		        	    try {
			        		Context ctxt = new InitialContext(p);
			        	    _ctxtTable.put( url, ctxt );
			        		break; // go to next token 
			        	} catch (Exception e) {
                            // Failures on the second try are collected and logged but do not stop
                            // the remaining URLs.
                            if (i > 0) {
                                sbException.append(e);
		        				Log.println(0,"ModelConnector.populateCxt: " + e);
                            }
            	        }
				    }
		        }
	        } 	
        	// The call fails only when no URL produced a context, with 18351 wrapping 23032, which
        	// lists the URLs and the collected causes.
        	if ( _ctxtTable.isEmpty() ) {
            	ModelException innerMe = new ModelException(23032);
                innerMe.setParam(0, urls);
                innerMe.setParam(1, sbException.toString());
	        	throw new ModelException(18351 , innerMe  );
        	}
        }
	}

    
    /**
     * Creates the two topic adapters, process notifications into eventQ[0] and saved queries into
     * eventQ[1], so eventQ needs at least two entries. It is synchronized on the class together
     * with destroyNtfxAdapter, so creation and teardown from different instances do not
     * interleave.
     */
    private static synchronized JmsNtfxAdapterEE[] createNtfxAdapter(Properties props, Queue[] eventQ)  throws ModelException
    {
    	JmsNtfxAdapterEE[] jmsListener = new JmsNtfxAdapterEE[eventQ.length];
    	try {
    	
    		String ntfxTopic = props.getProperty("JMSNotificationTopic");				
    		jmsListener[0] = new JmsNtfxAdapterEE(props, ntfxTopic, eventQ[0]);
    		
    		String sqNtfxTopic = props.getProperty("JMSSQNotificationTopic");
    		jmsListener[1] = new JmsNtfxAdapterEE(props, sqNtfxTopic, eventQ[1]); 
    		
    		return jmsListener;
            
    	} catch (Exception e) {
    		
    		// The first adapter's connection is closed if the second one fails.
    		if (jmsListener[0] != null) {
    			// When the second adapter fails, the first one's connection is closed so the
    			// failed call leaves no open connection.
    			jmsListener[0].closeConnection();
    		}
    		ModelException sof = new ModelException( 11000, e );

			Log.println(0,"ModelConnector.createNtfxAdapter: " + sof );
            // An IflowException cause is wrapped directly; any other cause is reported as
            // ModelException 11000.
            if (e instanceof IflowException) {
                throw new ModelException(e);
            }
             
  	        throw sof;
    	}
    }

    /**
     * Closes the adapter's connection and then shuts down its queue; null is ignored.
     */
    private static synchronized void destroyNtfxAdapter(JmsNtfxAdapterEE jmsListener) {
    	if ( jmsListener != null) { 
        	jmsListener.closeConnection();
            jmsListener.queueShutdown();
    	}
                           
    }

    /*
     * Rebuilds the context table and returns the URLs whose contexts
     * could be created. Used internally during the connection.
     */
    private static String[] getListOfServers(Properties props) throws Exception {
    	populateCtxt(props);
        // The table is a synchronized map, so its key set is copied while holding the map's own
        // lock.
        synchronized (_ctxtTable) {
        	String[] servers = _ctxtTable.keySet().toArray(new String[_ctxtTable.keySet().size()]);	
        	// The placeholder name has no context in the table, so resolveServer turns it into
        	// ModelException 18819.
        	if (servers.length == 0) {
        		//special clue no server available
        		servers = new String[] {"NO SERVER IS AVAILABLE"};
        	}
        	return servers;
        }
    }
    
    /**
     * Obtains a new service instance. It uses a context already stored under the server argument,
     * or else rebuilds the contexts and takes the first URL's context. A failed lookup gets one
     * more attempt on rebuilt contexts, and every failure leaves as ModelException 18351 naming
     * the server.
     */
    private static UserAgentServiceSR resolveServer(String server, Properties props) 
			throws ModelException {
    	UserAgentServiceSH uaServiceSH = null;    
    	UserAgentServiceSR uasr = null;				
		Object obj = null; 
		try {
			Context initContext = _ctxtTable.get(server);
			String url = null;
			String[] servers = null;
			if (initContext == null) {
				servers = getListOfServers(props);
				url = servers[0];
				initContext = _ctxtTable.get(url);					
				if ( initContext == null) {
                    ModelException sof = new ModelException(18819L, url);
                    throw sof;
                }	  
			} 	
			
			String str = props.getProperty("UserAgentServiceName");

            try {
                obj = initContext.lookup(str);
            } catch (Exception lookUpException) {
                // second chance - rebuild the contexts and retry
                try {
                    // servers is still null when the first context came straight from the table,
                    // so the list is built only at this point.
                    if (servers == null) servers = getListOfServers(props); // lazy initialization
                    initContext = _ctxtTable.get(servers[0]);
                    if ( initContext == null) {
                        ModelException sof = new ModelException(18819L, url);
                        throw sof;
                    }
                    obj = initContext.lookup(str);
                } catch (Exception retryLookUpException) {
                    // if we fail once again, rethrow
                    throw retryLookUpException;
                }
            }
			
			// The looked-up reference is narrowed to the home interface, whose create call returns
			// the service instance.
			uaServiceSH = (UserAgentServiceSH)
				PortableRemoteObject.narrow(obj,(userAgentServiceSHClass == null) ? (userAgentServiceSHClass = classForName("com.belnonex.iflow.serveree.intf.UserAgentServiceSH")) : userAgentServiceSHClass );

            uasr = uaServiceSH.create();	
                    
            // A null instance is also treated as a failure.
            if (uasr == null) {
				ModelException sof = new ModelException(18819);
  	        	throw sof;
            }		        
			return uasr;
		}
		catch (Exception e) {
            ModelException wie = new ModelException( e, 18351L, server );
		    Log.println( 0, "UserAgentServiceProxyImpl.resolveServer: "
                       + e );
        	throw wie;
        }
    }
    
    /**
     * Value captured at construction; null when the server's properties have no
     * ApplicationSecurityMode.
     */
    public String getAppSecurityMode()
    {
    	return _appSecurityMode;
    }
    
    /**
     * Cached class of the service home interface, loaded on first use by the narrow calls.
     */
    static Class userAgentServiceSHClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so callers need no
     * checked handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
