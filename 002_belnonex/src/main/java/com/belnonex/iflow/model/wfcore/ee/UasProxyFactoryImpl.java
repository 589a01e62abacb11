/*
 * Hands out UserAgentServiceProxyImpl instances keyed by server name. It reuses one proxy per name
 * from a synchronized map, unless the supplied properties enable load balancing, in which case
 * every call builds a fresh proxy. Each proxy is given this factory, which also supplies the
 * reconnection settings. resolveProperties loads client settings from the iFlowClient resource
 * bundle when none are passed, then reads the proxy cache size and reconnect counter from them.
 * removeServerAndCleanup drops a proxy and, once the map is empty, clears the shared process
 * definition and process instance caches.
 */
package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxyCache;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionStructCache;
import com.belnonex.iflow.model.wfcore.ProcessInstanceProxyFactory;
import com.belnonex.iflow.model.wfcore.ProcessInstanceStructCache;
import com.belnonex.iflow.model.wfcore.UasProxyFactory;
import com.belnonex.iflow.model.wfcore.UserAgentServiceProxy;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Factory that creates and caches UserAgentServiceProxy instances per server name.
 * It also resolves the client properties (read from the iFlowClient resource bundle
 * if none are given) and provides the reconnection settings.
 */
public class UasProxyFactoryImpl implements UasProxyFactory, ReconnectionSettingsProvider {
    
    /**
     * Same key that loadProperties copies as an optional parameter, so the auto-reconnect flag
     * only changes when the bundle defines it.
     */
    private static final String AUTO_RECONNECT = "iFlowAutoReconnect";

    /** ProxyCacheSize */    
    private static final String PROXYCACHESIZEKEY = "ProxyCacheSize"; 
    
	/** Automatic reconnection attempt to the server which went down. */
	private int SERVER_RECONNECT_CNTR = 30; 
	
	/** Enable/disable automatic reconnection attempts*/
	private boolean ENABLE_AUTO_RECONNECT = true;

	/** All server proxies. */
    private final Map servers = Collections.synchronizedMap(new HashMap());
    
    /**
     * Guards resolveProperties with its own lock rather than the factory's, so resolving
     * properties does not wait on getServer or removeServerAndCleanup.
     */
    private final Object propertyMonitor = new Object(); 

    /**
     * Synchronized on the factory so that two callers asking for the same uncached name cannot
     * both create and store a proxy; the get-then-put pair is not atomic under the synchronized
     * map alone. Any exception from building the proxy is wrapped in ModelException 18351.
     */
    public synchronized UserAgentServiceProxy getServer(String serverName, Properties sysProps) throws ModelException {
        Log.println(2,"UasProxyFactoryImpl.getServer(" + serverName + "): Started");
        
        UserAgentServiceProxy server = null;
        
        try {
            // Load balancing is on only when the value is exactly the string "true". A proxy made
            // in this branch is never stored, so getAllServers and removeServerAndCleanup do not
            // see it.
            if( sysProps!= null && "true".equals(sysProps.get("IASLoadBalancingEnabled") ))
            {
            	server = new UserAgentServiceProxyImpl(serverName,sysProps,serverName,this); // Always create a new Proxy ...
            }
            else
            {
	        	Object obj = this.servers.get(serverName);
	            // The first request for a name creates and caches the proxy. Later calls with that
	            // name return the same instance, whatever properties they pass.
	            if (obj == null)
	            {
	                server = new UserAgentServiceProxyImpl(serverName,sysProps,serverName,this);
	                this.servers.put(serverName,server);
	            }
	            else
	            {
	                server = (UserAgentServiceProxy) obj;
	            }
            }
    
        }
        catch (Exception e) {
            ModelException me = new ModelException(18351, e);
            throw me;
        }
        
        Log.println(2,"UasProxyFactoryImpl.getServer(): Completed");
        
        return (server);
    }

    /**
     * Returns all servers.
     * @return
     */
    public Map getAllServers() {
        // Returns the live synchronized map, not a copy. Iterating it requires synchronizing on
        // the map, and changes made through it affect the cache that getServer uses.
        return this.servers;
    }
    
    
    
    /**
     * Returns the given properties, or a freshly loaded set when null, after applying two optional
     * tuning values. A missing or non-numeric value is skipped and leaves the previous setting in
     * place.
     */
    public Properties resolveProperties(Properties props) throws ModelException {
        
    Log.println(2,"UasProxyFactoryImpl.resolveProperties(): Started");
        synchronized (propertyMonitor) {
            Log.println(2,"resolveProperties(" + props + ")");
                
            // Only a null argument reaches the bundle. There, a missing or empty bundle or a
            // missing mandatory key throws.
            if (props==null) {
                props = loadProperties();
            }
            
            // resolve and set cache 
            try {
                String prop = props.getProperty(PROXYCACHESIZEKEY);
                // parseInt(null) throws when the key is unset, so nothing is changed. Example:
                // ProxyCacheSize=100 sets the pack activation threshold to 100 and the target size
                // to 50; a size of 7 gives 3 through integer division.
                int cacheSize = Integer.parseInt(prop);

                piStructCache().setPackActivationThreshold(cacheSize);
                piStructCache().setPackTargetSize(cacheSize / 2);
            } catch (Exception ex) {
                /*A single catch-all is ok as this is not critical.
                 One reason for getting NumberFormatException is if the property is not set*/
            }       
              
            try 
            {
            	// SERVER_RECONNECT   
            	String prop = props.getProperty("ServerReconnectCounter");
				// Unset or non-integer values throw before the assignment, so the counter keeps
				// its current value, initially 30. Negative numbers are accepted as given.
				int tmp = Integer.parseInt(prop);
	            SERVER_RECONNECT_CNTR = tmp; 
            } 
            catch (Exception ex) {/*Keep the current value */}  
              
            Log.println(2,"UasProxyFactoryImpl.resolveProperties(): Completed");
            
            return props;
        }	        
    }



    /**
     * Returns the list of server URLs taken from the NamingProviderURL property,
     * split by the UrlSeparator property if one is defined.
     * 
     * @param props
     * @return Array of server names.
     * @throws WFServerException
     * @throws WFInternalException
     */
    public String[] getListOfServers(Properties props) throws WFServerException,
            WFInternalException, ModelInternalException {
        Log.println(2,
                "UasProxyFactoryImpl.getListOfServers(): Started");

        // Null properties are rejected with ModelInternalException 18833 before any lookup.
        if (props == null) {
            ModelInternalException mie = new ModelInternalException (18833);
            mie.setParam(0,"ibpm18833.param.1");
            throw mie;
        }
            
        // One-entry placeholder returned when NamingProviderURL is unset, so an unset URL yields
        // one entry rather than an empty array.
        String[] serverList = { "NO SERVER IS AVAILABLE" };
        String url = null;
        try {
            url = props.getProperty("NamingProviderURL");

            if (url == null) {
                Log.println(2,"UasProxyFactoryImpl.getListOfServers(): Completed");
                return serverList;
            }

            String separator = props.getProperty("UrlSeparator");

            /*
             * For multiple servers the URLs are separated by the
             * optional UrlSeparator.
             */
            if (separator != null && separator.length() > 0) {
                // StringTokenizer treats each character of the separator as a delimiter and drops
                // empty tokens. For example, "h1;;h2" with ";" gives two entries, and a URL made
                // only of separators gives an empty array.
                StringTokenizer st = new StringTokenizer(url, separator);
                serverList = new String[st.countTokens()];
                int k = 0;
                while (st.hasMoreTokens()) {
                    String ur = st.nextToken();
                    serverList[k] = ur;
                    k++;
                } // while more tokens

            } else {// no multiple server
                // Without a separator, the whole URL, including any commas or spaces, becomes the
                // single entry.
                serverList = new String[1];
                serverList[0] = url;
            }

        } catch (Exception e) {
            WFServerException sof = new WFServerException(
                    18804, e);

            Log.println(0, "UserAgentServiceProxyImpl.getListOfServers: " + sof);
            
            throw sof;
        }
        
        Log.println(2,"UasProxyFactoryImpl.getListOfServers(): Completed");
        return serverList;	        	
    }

    /**
     * Removes server and clean cache if the servers are empty.
     * @param serverName
     */
    public synchronized void removeServerAndCleanup(String serverName) {
        Log.println(2,"UasProxyFactoryImpl.removeServerAndCleanup(" + serverName + "): Started");
        // Removing an unknown name changes nothing, but the emptiness check still runs, so a call
        // on an already empty map clears the caches again.
        this.servers.remove(serverName);
        // The shared caches are cleared only once no cached proxy remains.
        if (this.servers.isEmpty()) {
            pdStructCache().clear();
            pdProxyCache().clear();
            piStructCache().clear();
            piProxyFactory().removeCacheReferences();
        }
        Log.println(2,"UasProxyFactoryImpl.removeServerAndCleanup(): Completed");

    }
    
    /**
     * Copies every key of the iFlowClient bundle into a new Properties, then looks up named keys
     * again to enforce the mandatory ones and fill in defaults.
     */
    private Properties loadProperties() throws ModelException {
        
        Enumeration sElements = null;

        Properties envProps = new Properties();

        ResourceBundle sysSettings = null;

        try {
            sysSettings = ResourceBundle.getBundle("iFlowClient");

            sElements = sysSettings.getKeys();
            // An empty key set is raised as WFInternalException 10219. The catch below rethrows it
            // unchanged instead of wrapping it again.
            if (!sElements.hasMoreElements()) {
                // may be the properties file is not found or empty

                WFInternalException sof = new WFInternalException(
                        10219);

                throw sof;
            }

            // Read all properties from iFlowClient
            while (sElements.hasMoreElements()) {
                String key = (String) sElements.nextElement();
                Log.println(2,"Read Property : " + key);
                // The value is looked up with the trimmed key but stored under the raw key. If a
                // key has surrounding blanks and its trimmed form is absent, getString throws and
                // the whole load fails with 10219.
                envProps.put(key, sysSettings.getString(key.trim()));
            }

        } catch (Exception e) {
            WFInternalException sof = new WFInternalException(
                    10219, e);

            Log.println(0, "UasProxyFactoryImpl.loadProperties: " + sof);

            if (e instanceof WFInternalException) {
                throw (WFInternalException) e;
            } else
                throw sof;
        }

        // now check that necessary properties are defined
        // if not, report it as serious problems
        addMandatoryPar(envProps, sysSettings, "NamingProvider");
        // Like NamingProvider above, each mandatory key missing from the bundle aborts the load
        // with WFInternalException 10540, and the first missing key stops the later checks.
        addMandatoryPar(envProps, sysSettings, "NamingProviderURL");
        addMandatoryPar(envProps,sysSettings,"JMSNamingProvider");
        addMandatoryPar(envProps,sysSettings,"JMSNamingProviderURL");
        addMandatoryPar(envProps,sysSettings,"JMSSpecifications");
        addMandatoryPar(envProps,sysSettings,"JMSFactory");
        addMandatoryPar(envProps,sysSettings,"JMSNotificationTopic");
        addMandatoryPar(envProps,sysSettings,"JMSSQNotificationTopic");
        addMandatoryPar(envProps,sysSettings,"UserAgentServiceName");
        // Optional keys are copied only when present; absent ones stay absent rather than being
        // set to an empty value.
        addOptionalPar(envProps,sysSettings, "AutheticationType");
        addOptionalPar(envProps,sysSettings, "AuthenticationUser");
        addOptionalPar(envProps,sysSettings, "AuthentictionPassword");
        addOptionalPar(envProps, sysSettings, "DeployMessageDrivenBeans");
        addOptionalPar(envProps,sysSettings, "UrlSeparator");
        addOptionalPar(envProps, sysSettings, "iFlowAutoReconnect");
        // Optional properties that fall back to a default value
        addOptionalParUseDefault(envProps, sysSettings, "NumberOfDispatcherThread","1");
        addOptionalParUseDefault(envProps,sysSettings, "DisableNotification","false");
        addOptionalParUseDefault(envProps, sysSettings,"TenantName","Default");

		try {
			String autoReconnection = envProps.getProperty(AUTO_RECONNECT); 
			if (autoReconnection != null ) {
                // Boolean.valueOf yields true only for "true", in any letter case, so any other
                // text such as "yes" turns auto-reconnect off. When the key is absent, the flag
                // keeps its current value.
                ENABLE_AUTO_RECONNECT = Boolean.valueOf(autoReconnection.trim()).booleanValue();
            }
        } catch (Exception e) {
            {
	        	ModelException sof = new ModelException(10540,e);
	            Log.println(0, "UasProxyFactoryImpl.loadProperties: " + sof);
	            throw sof;
            }
        }

        return envProps;
    }
    
    private void addMandatoryPar(Properties props, ResourceBundle resourceBundle
            ,String parameterKey) throws WFInternalException {
        addToProps(props,resourceBundle,parameterKey,true);
    }
    
    private static void addOptionalPar(Properties props, ResourceBundle resourceBundle
            ,String parameterKey) throws WFInternalException {
        addToProps(props,resourceBundle,parameterKey,false);        
    }

    private static void addOptionalParUseDefault(Properties props, 
    		ResourceBundle resourceBundle,
            String parameterKey, 
            String defaultVal) throws ModelException {
        
    	addToProps(props,resourceBundle,parameterKey,false);
        
        if (props.getProperty(parameterKey) == null) {        	
            props.put(parameterKey, defaultVal);            
        }        
    }

    /**
     * Only MissingResourceException is caught. A bundle value that is not a String makes getString
     * throw ClassCastException, which passes through even for optional keys.
     */
    private static void addToProps(Properties props,
            ResourceBundle resourceBundle, 
            String parameterKey, 
            boolean mandatory)
            throws WFInternalException {
        try {
            props.put(parameterKey, resourceBundle.getString(parameterKey));
        } catch (MissingResourceException e) {
            if (mandatory) {
                WFInternalException sof = new WFInternalException(10540, e);
                Log.println(0, "UasProxyFactoryImpl.addToProps: " + sof);
                throw sof;
            }
        }
    }


	/**
	 * @return the number of reconnection tries that should be attempted.
	 */
	public int getMaxReconnectCount() {
		// Holds the last successfully parsed ServerReconnectCounter, or 30 if none has been
		// parsed.
		return SERVER_RECONNECT_CNTR;
	}
    
    /**
     * {@inheritDoc}
     */
    public boolean isAutoReconnectEnabled() {
    	// True unless loadProperties has read an iFlowAutoReconnect value other than "true".
    	// Properties passed directly to resolveProperties never change it.
    	return ENABLE_AUTO_RECONNECT;
    }

    /**
     * These accessors fetch the process-wide cache instances on each call rather than keeping
     * references to them.
     */
    private static ProcessDefinitionProxyCache pdProxyCache() {
        return ProcessDefinitionProxyCache.instance();
    }

    private static ProcessDefinitionStructCache pdStructCache() {
        return ProcessDefinitionStructCache.instance();
    }

    private static ProcessInstanceStructCache piStructCache() {
        return ProcessInstanceStructCache.instance();
    }

    private static ProcessInstanceProxyFactory piProxyFactory() {
        return ProcessInstanceProxyFactory.instance();
    }     
}
