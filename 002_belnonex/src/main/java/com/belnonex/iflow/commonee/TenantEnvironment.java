package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Static registry of per-tenant settings, keyed by tenant ID. An entry is created by
 * loadProperties, reLoadProperties or setDMSRoot, and dropped by removeTenantProperties or by a
 * failed checkMandatoryProperties. Most getters dereference the entry without a null check, so the
 * tenant must be loaded first or they throw NullPointerException.
 */
public class TenantEnvironment {
	
	private static final long serialVersionUID = 1L;
    /**
     * The DebugLog to handle the debug information.
     */
    protected static DebugLog debugLog = new DebugLog("TenantEnvironment");
    
    private static final String fileSeparator = "/";

    /**
     * The tenants folder name. 
     */
    private static final String TENANTS_FOLDER = "tenants";
	
	/**
	 * Map of the environment settings internal used for processing.
	 * Map: Tenant-ID-> TenantEnviroment internal
	 */
	private static Map tenantEnvs = new HashMap(); 
	/**
	 * Plain (not node-local) property names; getOnlyAdminEditableProperties copies exactly these
	 * keys. The list is public and mutable, so any entry added at runtime is picked up there too.
	 */
	public static List adminEditableProps = new ArrayList();
	static
	{
		adminEditableProps.add("ServerEmailAddress");
		adminEditableProps.add("ServerNotificationUserProfileField");
		adminEditableProps.add("EmailNotificationEnabled");
		adminEditableProps.add("DebugLevel");
		adminEditableProps.add("LogFileRecycleNumber");
		adminEditableProps.add("LogFileRecycleSize");
		adminEditableProps.add("ServerLogFileRecycle");
		adminEditableProps.add("SecuritySwitch");
		adminEditableProps.add("ServerReassignMode");
		adminEditableProps.add("WIResponsible");
		adminEditableProps.add("TemplatePublishers");
		adminEditableProps.add("DMSFileSeparator");
		adminEditableProps.add("SWAPLinkageUserName");
		adminEditableProps.add("SWAPLinkagePassword");
		adminEditableProps.add("ServerEmailClientPage");
	}
	

	
	/**
	 * Checked by checkReloadableMandatoryProperties. A listed key fails only when it is present
	 * with a blank value, not when it is absent.
	 */
	public static List tenantRelodableMandatoryProps = new ArrayList();
	static
	{
		tenantRelodableMandatoryProps.add("ServerLogFile");
	}
	/**
	 * 
	 * The properties to be filled-in for Tenant environment:
	 *      <ul>
	 *      	<li>ServerLogFile</li>
	 *      	<li>DDFrameWorkImplClass</li>
	 *      	<li>ServerUserName</li>
	 *      	<li>ServerPassword</li>
	 *      	<li>AdminRole</li>
	 *      </ul>
	 */
	public static List tenantMandatoryProps = new ArrayList();
	static
	{
		tenantMandatoryProps.add("ServerLogFile");
		tenantMandatoryProps.add("DDFrameWorkImplClass");
		tenantMandatoryProps.add("ServerUserName");
		tenantMandatoryProps.add("ServerPassword");
		tenantMandatoryProps.add("AdminRole");
	}
	
	/**
	 * The properties to be filled-in for Tenant environment using LDAP<br>:
	 *      <ul>
	 *      	<li>LDAPAccessUserID</li>
	 *      	<li>LDAPAccessUserPassword</li>
	 *      	<li>LDAPContextFactory</li>
	 *      	<li>LDAPGroupsDN</li>
	 *      	<li>LDAPServer</li>
	 *      	<li>LDAPUsersDN</li>
	 *      </ul>
	 */
	public static List tenantLdapMandatoryProps = new ArrayList();
	static
	{
		tenantLdapMandatoryProps.add("LDAPAccessUserID");
		tenantLdapMandatoryProps.add("LDAPAccessUserPassword");
		tenantLdapMandatoryProps.add("LDAPContextFactory");
		tenantLdapMandatoryProps.add("LDAPGroupsDN");
		tenantLdapMandatoryProps.add("LDAPServer");
		tenantLdapMandatoryProps.add("LDAPUsersDN");
	}
	
	    //***** Re Load prop
    public static boolean reLoadProperties(long tenantId,
			String tenantName, IBPMPropStruct[] tenantPropStruct )
    {
    	debugLog.prn(2, "reLoadProperties(): Started");
    	
    	// createNew is true, so reloading a tenant that was never loaded creates a fresh entry
    	// instead of failing.
    	TenantEnvironmentInternal tenantEnv = getTenantEnvInternal(tenantId,tenantName,true);
    	// set properties:
    	reLoadProperties(tenantEnv,tenantPropStruct);
		    	
    	debugLog.prn(2, "reLoadProperties(): Completed");
    	// Always true, so the result cannot be used to detect a failed reload.
    	return true;
    }

	
	private static void reLoadProperties(TenantEnvironmentInternal tenantEnv, IBPMPropStruct[] tenantPropStruct) {
    	
		tenantEnv.reLoadProperties(tenantPropStruct);
		
	}	

    //***** Load prop
    /**
     * It must be called before call getter methods.
     * @param tenantId
     * @param tenantName
     * @param tenantProps
     * @return always true
     */
    public static boolean loadProperties(long tenantId,
			String tenantName, IBPMPropStruct[] tenantProps )
    {
    	debugLog.prn(2, "loadProperties(): Started");
    	
    	// Get-or-create happens under the class lock, but the load itself runs outside it.
    	// Concurrent loads for one tenant therefore write into the same instance.
    	TenantEnvironmentInternal tenantEnv = getTenantEnvInternal(tenantId,tenantName,true);
    	// set properties:
    	tenantEnv.loadProperties(tenantProps);
    	    	
		debugLog.prn(2, "loadProperties(): Completed");

		return true;    	
    }    

    /**
     * Uses the same class lock as getTenantEnvInternal. Long.equals compares values, so a new box
     * finds the stored entry. Returns true only if an entry existed.
     */
    public synchronized static boolean removeTenantProperties(long tenantId) {
    	return tenantEnvs.remove(new Long(tenantId))!=null;
    }
        
    
    /**
     * Returns the already loaded tenant environment.
     * @param tenantId
     * @return the tenant environment or null if none is loaded
     */
	private static TenantEnvironmentInternal getTenantEnvInternal(long tenantId) {
		// Lookup only: returns null for an unloaded tenant. The empty name is never stored,
		// because nothing is created here.
		return getTenantEnvInternal(tenantId,"",false);
	}
    
	/**
	 * Synchronized so the check-then-put is atomic, and two threads creating the same tenant get
	 * one instance. With createNew true the result is never null. tenantName is used only on
	 * creation, so an existing entry keeps its first name.
	 */
	private synchronized static TenantEnvironmentInternal getTenantEnvInternal( long tenantId, String tenantName, boolean createNew) 
	{
    	Long tenantIdObj = new Long(tenantId);
    	TenantEnvironmentInternal tenantEnv = null;

    	if(createNew)
    	{
	    	tenantEnv = (TenantEnvironmentInternal)tenantEnvs.get(tenantIdObj); // some other instance might have already created.
	    	if(tenantEnv==null)
	    	{
	    		tenantEnv = new TenantEnvironmentInternal(tenantId,tenantName);
	    		tenantEnvs.put(tenantIdObj,tenantEnv);	    		
	    	}    		    		
    	}
    	else
    	{
	    	tenantEnv = (TenantEnvironmentInternal)tenantEnvs.get(tenantIdObj); 
    	}    		    		
    	return tenantEnv;
    }
	
	/** 
	 * Root folder for all DMS documents
	 */
	public static void setDMSRoot(long tenantId,
			String tenantName, String dmsRoot) {
    	
    	// Creates the entry if absent, so the DMS root can be set before the properties are
    	// loaded.
    	TenantEnvironmentInternal tEnv = getTenantEnvInternal(tenantId,tenantName,true);
    	tEnv.vDMSRoot = dmsRoot;			
	}
	
	/**
	 * DMS File separator.
	 */
	public static String getDMSFileSeparator(long tenantId) {
		return getTenantEnvInternal(tenantId).vDMSFileSeparator;		
	}
	
	/**
	 * WebDAV Key Store
	 */
	public static String getWebDAVKeyStore(long tenantId) {
		return getTenantEnvInternal(tenantId).vWebDAVKeyStore;		
	}
	
	/**
	 * Root folder of all DMS documents, or null if the tenant is not loaded.
	 */
	public static String getDMSRoot(long tenantId) {
    	// The only getter that tolerates an unloaded tenant.
    	TenantEnvironmentInternal tEnv = getTenantEnvInternal(tenantId);
    	if(tEnv!=null)
    		return tEnv.vDMSRoot;
    	
    	return null;
	}
	
	/**
	 * Determine should we use our own IBPM user store or LDAP user store
	 */
	public static boolean isIBPMUserStoreActive(long tenantId) {
		return getTenantEnvInternal(tenantId).vIBPMUserStoreActive;		
	}

	/**
	 * Returns the LDAP access user ID
	 */
	public static String getLDAPAccessUserID(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPAccessUserID;		
	}	
	
	/**
	 * Returns the LDAP access user password
	 */
	public static String getLDAPAccessUserPassword(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPAccessUserPassword;		
	}

	/**
	 * Determine if IBPM directory service or LDAP is used
	 */
	public static int getDirService(long tenantId) {
		return getTenantEnvInternal(tenantId).vDirectoryService;		
	}
	
	/**
	 * Name of the implementation class for reading user/groups. 
	 * Must implement the DirectoryImplementation interface
	 */
	public static String getDirImplClass(long tenantId) {
		return getTenantEnvInternal(tenantId).vDirectoryImplClass;		
	}

	/**
	 * LDAP Security Protocol
	 */
	public static String getLDAPSecurityProtocol(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPSecurityProtocol;		
	}
	
	/**
	 * LDAP Key Store
	 */
	public static String getLDAPKeyStore(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPKeyStore;		
	}
	
	/**
	 * LDAP Security Authentication
	 */
	public static String getLDAPSecurityAuthentication(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPSecurityAuthentication;		
	}
	
	/**
	 * LDAP Context Factory
	 */
	public static String getLDAPContextFactory(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPContextFactory;		
	}	
	/**
	 * Returns the LDAP server
	 */
	public static String getLDAPServer(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPServer;		
	}	
	
	/**
	 * LDAP: Returns the objectclass for the LDAP filter   
	 */
	public static String getLDAPFilter(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPFilter;		
	}	
	
	/**
	 * LDAP: Name of uniqueID attribute for the LDAP groups  
	 */
	public static String getLDAPGroups(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPGroups;		
	}	
	
	/**
	 * LDAP: Returns the groups DN  
	 */
	public static String getLDAPGroupsDN(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPGroupsDN;		
	}	

	/**
	 * LDAP: Name of uniqueID attribute for the LDAP users  
	 */
	public static String getLDAPPeople(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPPeople;		
	}	
	
	/**
	 * Name of uniqueID attribute for the LDAP users  
	 */
	public static String getLDAPuid(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPuid;		
	}	
	
	/**
	 * Returns the setting for using default users and groups  
	 */
	public static String getLDAPUseDefUsersGrps(long tenantId ) {
		return getTenantEnvInternal(tenantId).vLDAPUseDefUsersGroups;		
	}	

	/**
	 * LDAP:Returns the users DN    
	 */
	public static String getLDAPUsersDN(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPUsersDN;		
	}
	
	/**
	 * LDAP:Returns the Suffix for  the database    
	 */
	public static String getLDAPDBSuffix(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPDBSuffix;		
	}	

	public static String getMetaDataRepositoryURL(long tenantId) {
		return getTenantEnvInternal(tenantId).vMetadataRepositoryURL;		
	}
	
	/**
	 * Returns string for attributes  
	 */
	public static String getRequiredUserAttribute(long tenantId) {
		return getTenantEnvInternal(tenantId).vRequiredUserAttribute;		
	}
	
	/**
	 * Returns list for attributes  
	 */
	public static ArrayList getRequiredUserAttributes(long tenantId) {
		return getTenantEnvInternal(tenantId).requiredUserAttributes;		
	}
		
	public static HashMap getAttributesWithLocalOption(long tenantId) {
		return getTenantEnvInternal(tenantId).attributesWithLocalOption;		
	}
	
	public static HashMap getAttributesWithCacheOption(long tenantId) {
		return getTenantEnvInternal(tenantId).attributesWithCacheOption;		
	}
	
	public static HashMap getAttributesWithDnOption(long tenantId) {
		return getTenantEnvInternal(tenantId).attributesWithDnOption;		
	}

	/**
	 * Returns the notification sender.  
	 */
	public static String getServerEmailAddress(long tenantId) {
		return getTenantEnvInternal(tenantId).vServerEmailAddress;		
	}

	/**
	 * Returns name of server log file.
	 */
	public static String getServerLogFile(long tenantId) {
		return getTenantEnvInternal(tenantId).vServerLogFile;		
	}	
	
	/**
	 * Returns log file recycle size limit.<br>
	 */
	public static int getLogFileRecycleSize(long tenantId) {
		return getTenantEnvInternal(tenantId).vLogFileRecycleSize;		
	}
	
	public static boolean isLDAPPropValuesSeparatedByComma(long tenantId) {
    	return getTenantEnvInternal(tenantId).vLDAPPropValuesSeparatedByComma;
    }	

	/**
	 * Returns log file recycle flag.  
	 */
	public static boolean isServerLogFileRecycle(long tenantId) {
		return getTenantEnvInternal(tenantId).vServerLogFileRecycle;		
	}	
	
	/**
	 * Returns log file recycle number limit.  
	 */
	public static int getLogFileRecycleNumber(long tenantId) {
		return getTenantEnvInternal(tenantId).vLogFileRecycleNumber;		
	}
		
	/**
	 * Returns the debug level.  
	 */
	public static int getDebugLevel(long tenantId) {
		return getTenantEnvInternal(tenantId).vDebugLevel;		
	}
		
	public static String getanalyticsLogFile(long tenantId) {
		return getTenantEnvInternal(tenantId).vAnalyticsLogFile;		
	}
			
	/**
	 * Returns string defining the EMailClientPage.  
	 */
	public static String getServerEMailClientPage(long tenantId) {
		return getTenantEnvInternal(tenantId).vServerEmailClientPage;		
	}
	
	/**
	 * Returns the profile to fill for recipient 	
	 */
	public static String getServerNotificationUserProfileField(long tenantId) {
		return getTenantEnvInternal(tenantId).vServerNotificationUserProfileField;		
	}
	
	/**
	 * Returns the Server username
	 */
	public static String getServerUserName(long tenantId) {
		return getTenantEnvInternal(tenantId).vServerUserName;		
	}	
	
	/**
	 * Returns the Server password
	 */
	public static String getServerPassword(long tenantId) {
		return getTenantEnvInternal(tenantId).vServerPassword;		
	}	

	/**
	 * Returns SWAP Linkage Password
	 */
	public static String getSwapLinkagePassword(long tenantId) {
		return getTenantEnvInternal(tenantId).vSwapLinkagePassword;		
	}
	
	/**
	 * Returns SWAP Linkage User Name
	 */
	public static String getSwapLinkageUserName(long tenantId) {
		return getTenantEnvInternal(tenantId).vSwapLinkageUserName;		
	}

	
	/**
	 * Returns the UDDI Business Name
	 */
	public static String getUddiBusinessName(long tenantId) {
		return getTenantEnvInternal(tenantId).vUDDIBusinessName;		
	}
	
	/**
	 * Returns the UDDI Inquiry URL
	 */
	public static String getUddiInquiryURL(long tenantId) {
		return getTenantEnvInternal(tenantId).vUDDIInquiryURL;		
	}
	
	/**
	 * Returns the UDDI Publish URL
	 */
	public static String getUddiPublishURL(long tenantId) {
		return getTenantEnvInternal(tenantId).vUDDIPublishURL;		
	}
	
	/**
	 * Returns if analytic events are sent
	 */
	public static boolean isAnalyticsEventsEnabled(long tenantId) {
		return getTenantEnvInternal(tenantId).vSendAnalyticEvents;		
	}
	
	/**
	 * Returns if email notification is enabled
	 */
	public static boolean isEmailNotificationEnabled(long tenantId) {
		return getTenantEnvInternal(tenantId).vEmailNotificationEnabled;		
	}
	
	
	public static boolean isEmailListenerEnabled(long tenantId) {
		return getTenantEnvInternal(tenantId).vEmailListenerEnabled;
	}
	
	public static boolean isEmailListenerAutoReplyEnabled(long tenantId) {
		return getTenantEnvInternal(tenantId).vEmailListenerAutoReplyEnabled;
	}	
	
	public static boolean isEmailListenerDeleteInvalidMessages(long tenantId) {
		return getTenantEnvInternal(tenantId).vEmailListenerDeleteInvalidMessages;
	}
	
	
	/**
	 * @return Returns the vEmailListenerUserName.
	 */
	public static String getEmailListenerUserName(long tenantId) {
		// Null is mapped to an empty string here only; the password and all other getters pass
		// null through.
		String emailListenerUserName = getTenantEnvInternal(tenantId).vEmailListenerUserName;
		if (emailListenerUserName == null) {
			emailListenerUserName = "";
		}
		return emailListenerUserName;
	}

	/**
	 * @return Returns the vEmailListenerPassword.
	 */
	public static String getEmailListenerPassword(long tenantId) {
		return getTenantEnvInternal(tenantId).vEmailListenerPassword;
	}

	/**
	 * @return Returns full pathe to the listener property file
	 */
	public static String getEmailListenerPropertiesFile(long tenantId) {
		return getTenantEnvInternal(tenantId).vEmailListenerPropertiesFile;
	}
		
	/**
	 * @return Returns the vEmailListenerServerHost.
	 */
	public static String getEmailListenerServerHost(long tenantId) {
		return getTenantEnvInternal(tenantId).vEmailListenerServerHost;				
	}
		
	/**
	 * @return Returns the vEmailListenerEmailAddress.
	 */
	public static String getEmailListenerEmailAddress(long tenantId) {
		return getTenantEnvInternal(tenantId).vEmailListenerEmailAddress;				
	}
	
	/**
	 * @return Returns the full path and filename of style sheet
	 */
	public static String getEmailStyleSheetFile(long tenantId) {
		return getTenantEnvInternal(tenantId).vEmailStyleSheetFile;				
	}	
	
	/**
	 * @return Returns the POP Port.
	 */
	public static int getEmailListenerPOPPort(long tenantId) {
		return getTenantEnvInternal(tenantId).vEmailListenerPOPPort;				
	}
		
	/**
	 * @return Returns the polling interval.
	 */
	public static long getEmailListenerPollingInterval(long tenantId) {
		return getTenantEnvInternal(tenantId).vEmailListenerPollingInterval;				
	}
	
	/**
	 * @return Returns the WebDAV Repository User Name
	 */
	public static String getWebDAVRepositoryUserName(long tenantId) {
		return getTenantEnvInternal(tenantId).vWebDAVRepositoryUserName;				
	}
	
	/**
	 * @return Returns the WebDAV Repository Password
	 */
	public static String getWebDAVRepositoryPassword(long tenantId) {
		return getTenantEnvInternal(tenantId).vWebDAVRepositoryPassword;				
	}
	
	/**
	 * @return Returns team attribute string
	 */
	public static String getTeamAttribute(long tenantId) {
		return getTenantEnvInternal(tenantId).vTeamAttribute;				
	}
	
	/**
	 * @return Returns manager attribute string
	 */
	public static String getManagerAttribute(long tenantId) {
		return getTenantEnvInternal(tenantId).vManagerAttribute;				
	}
	
	/**
	 * @return Returns the server reassign mode
	 */
	public static String getServerReassinMode(long tenantId) {
		return getTenantEnvInternal(tenantId).vServerReassignMode;				
	}
	/**
	 * @return Returns the reassign mode
	 */
	public static int getReassinMode(long tenantId) {
		return getTenantEnvInternal(tenantId).vReassignMode;				
	}
	
	/**
	 * @return Check security switch for process check
	 */
	public static boolean isSecuritySwitch(long tenantId) {
		return getTenantEnvInternal(tenantId).vSecuritySwitch;				
	}
	
	/**
	 * @return Returns the admin role
	 */
	public static String getAdminRole(long tenantId) {
		return getTenantEnvInternal(tenantId).vAdminRole;				
	}
	/**
	 * @return Returns WorkItem Responsible
	 */
	public static String getWIResponsible(long tenantId) {
		return getTenantEnvInternal(tenantId).vWIResponsible;				
	}
	/**
	 * @return Returns template publisher groups  
	 */
	public static String getTemplatePublishers(long tenantId) {
		return getTenantEnvInternal(tenantId).vTemplatePublishers;				
	}

	/**
	 * @return Returns uddi publisher user name 
	 */
	public static String getUDDIPublisherUserName(long tenantId) {
		return getTenantEnvInternal(tenantId).vUDDIPublisherUserName;				
	}
	
	/**
	 * @return Returns ldap object suffix  
	 */
	public static String getLDAPObject_Suffix(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPObject_Suffix;				
	}
	/**
	 * @return Returns DDFrameWorkImplClass  
	 */
	public static String getDDFrameWorkImplClass(long tenantId) {
		return getTenantEnvInternal(tenantId).vDDFrameWorkImplClass;				
	}
	
	/**
	 * @return Returns LDAP group cache maximum age in seconds
	 */
	
	public static int getLDAPGroupCacheAgeSec(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPGroupCacheAgeSec;				
	}
	
	/**
	 * @return Returns LDAP CN  
	 */
	public static String getLDAPCn(long tenantId) {
		return getTenantEnvInternal(tenantId).vLDAPcn;				
	}		
	
	/**
	 * @return Returns metadata repository user name    
	 */
	public static String getMetaDataRepositoryUserName(long tenantId) {
		return getTenantEnvInternal(tenantId).vMetadataRepositoryUserName;				
	}
	
		/**
	 * @return Returns metadata repository password    
	 */
	public static String getMetadataRepositoryPassword(long tenantId) {
		return getTenantEnvInternal(tenantId).vMetadataRepositoryPassword;				
	}
	/**
	 * @return Returns uddi publisher password    
	 */
	public static String getUDDIPublisherPassword(long tenantId) {
		return getTenantEnvInternal(tenantId).vUDDIPublisherPassword;				
	}
	public static boolean getAllowAbortForAllUSers(long tenantId) {
		return getTenantEnvInternal(tenantId).vAllowAbortForAllUSers;				
	}
	public static boolean getServerAcceptRequired(long tenantId) {
		return getTenantEnvInternal(tenantId).vServerAcceptRequired;				
	}
	/**
	 * Check mandatory properties for Environment according to setting. 
	 * On failure the tenant's properties are removed.
	 * 
	 * @param tenantId the tenant ID
	 * @exception ServerOperationFailed with "missing" property name
	 */
	public static void checkMandatoryProperties(long tenantId) throws ServerOperationFailed {
		// Only ServerOperationFailed triggers removal. For an unloaded tenant a
		// NullPointerException escapes and nothing is removed.
		try{  
			getTenantEnvInternal(tenantId).checkMandatoryProperties();		
		}catch(ServerOperationFailed sof)
		{
			// Drops the entry so the getters no longer see the rejected settings; the tenant must
			// be loaded again before use.
			removeTenantProperties(tenantId);
			throw sof;
		}
	}

	
	public static void checkReloadableMandatoryProperties(String tenantName, Properties props) throws ServerOperationFailed  {
		
		// Check the mandatory properties, then the log file properties
		
		// Setup error:
		debugLog.prn(2, "checkReloadableMandatoryProperties(): Started");
        StringBuffer errors = new StringBuffer();
		
        // check keys
        for(int i=0; i<tenantRelodableMandatoryProps.size();i++)
        {
        	String key = (String)tenantRelodableMandatoryProps.get(i);
        	// The props hold the node-local form of the key, but the error message names the plain
        	// key.
        	String nodeLocalKey = (String)BaseSystemEnvironment.adaptNodeLocalKey(key);
        	
        	// A missing key is not reported; only a present key whose value is empty or whitespace
        	// is.
        	if(props.containsKey(nodeLocalKey))
        	{
	        	String value = props.getProperty(nodeLocalKey);
	        	
	        	if(value==null || value.trim().length()<1)
	        	{
	                if (errors.length() > 0) {
	                    errors.append(",");
	                }
	                // Keys are quoted and comma-joined, e.g. 'ServerLogFile' or 'A','B'.
	                errors.append("'" + key + "'");
	        	}
        	}    	        	
        }
        
		// check values:
        if (errors.length() > 0) {	
			// All blank keys go into one exception as parameter 0. Log paths are not validated in
			// that case.
			ServerOperationFailed sof = new ServerOperationFailed(32250);
			sof.setParam(0,errors.toString());		
			throw sof;			
		}

        // Check file paths, but only if specified:
        validateLogFilePaths(tenantName, props);

		debugLog.prn(2, "checkReloadableMandatoryProperties(): Completed");
	}
	
    /**
     * Performs validation of log file properties.
     * 
     * @param tenantName
     * @param props
     */
    private static void validateLogFilePaths(String tenantName, Properties props) throws ServerOperationFailed{
        String filePath;
        
        // Reads the plain key, not the node-local one. An unset key skips validation for that
        // file.
        filePath = props.getProperty("ServerLogFile"); 
        if(filePath!=null)
        {
        	// A relative path is validated at its tenant-folder location, not against the process
        	// working directory.
        	filePath = constructLogFilePath(tenantName, filePath);
        	BaseSystemEnvironment.validateLogFilePath("ServerLogFile", filePath);
        }
        
        filePath = props.getProperty("AnalyticsLogFile");
        if(filePath!=null)
        {
        	filePath = constructLogFilePath(tenantName, filePath);
        	BaseSystemEnvironment.validateLogFilePath("AnalyticsLogFile", filePath);
        }
    }
    
    /**
     * Constructs log file path.
     * 
     * @param tenantName
     * @param filePath
     * @return the path, or null if filePath is null or blank
     */
    public static String constructLogFilePath(String tenantName, String filePath)
    {
        String result = null;

        // Null or blank input returns null.
        if(filePath != null && filePath.trim().length() >= 1)
    	{
    		result = filePath;
    		
        	// An absolute path is returned exactly as given, not canonicalized.
        	File file = new File(result);
        	
        	// if it's a relative path, then use the tenant's folder:
        	if(!file.isAbsolute())
        	{
        		String tenantRoot = getTenantRoot(tenantName);
        		// Example: server root "/opt/srv", tenant "acme", "logs/a.log" gives
        		// "/opt/srv/tenants/acme/logs/a.log".
        		file = new File(tenantRoot, result);
        		try{
        			// Canonical form also resolves "." and ".." segments.
        			result = file.getCanonicalPath();
        		}catch(IOException ioe)
        		{
        			// On failure, result still holds the raw relative string, so both the message
        			// and the return value show that raw path.
        			debugLog.prnEx(ioe, "Log file will be created at " + result);
        		}
        	}       	     	
    	}
        return result;
    }
    
    /**
     * Constructs the absolute path to tenant's folder.
     * 
     * @param tenantName
     * @return
     */
    public static String getTenantRoot(String tenantName){
	// retrieve tenant dir:
		StringBuffer tenantRoot = new StringBuffer();
		// Always uses "/" whatever the platform, and the result always ends with it. Example:
		// "/opt/srv" or "/opt/srv/" with tenant "acme" gives "/opt/srv/tenants/acme/".
		tenantRoot.append(BaseSystemEnvironment.vServerRoot);
		if(!BaseSystemEnvironment.vServerRoot.endsWith(fileSeparator)){
			tenantRoot.append(fileSeparator);
		}
		tenantRoot.append(TENANTS_FOLDER);
		tenantRoot.append(fileSeparator);
		tenantRoot.append(tenantName);
		tenantRoot.append(fileSeparator);
		return tenantRoot.toString();
    }
	
	public static IBPMPropStruct[] convertFromPropToStruct(Properties props, long tenantId)
	{
		// Null props gives an empty array, never null.
		IBPMPropStruct[] iBPMPropStruct = new IBPMPropStruct[0];
		if(props!=null)
		{
			 // Sized by props.size(), and keys() enumerates only the table's own entries, not
			 // defaults, so every slot is filled. Order is hash order, not file order. A
			 // non-String key throws ClassCastException.
			 iBPMPropStruct = new IBPMPropStruct[props.size()];
			int i=0;
			for(Enumeration keyEnum = props.keys(); keyEnum.hasMoreElements();)
			{
				String key = (String)keyEnum.nextElement();
				String value= props.getProperty(key);
				
				iBPMPropStruct[i] = new IBPMPropStruct(key,value,tenantId);
				i++;
			}
		}
		return iBPMPropStruct;
	}
		

	/**
	 * Only for admin editable properties!
	 * @param props
	 * @return
	 */
	public static Properties getOnlyAdminEditableProperties(Properties props)
	{
		// Only admin keys present in props are copied; absent ones are left out rather than set
		// empty.
		Properties result = new Properties();
		
		for(int i=0; i<adminEditableProps.size();i++)
		{
			String key = (String)adminEditableProps.get(i);
			// needs the local name!
			String nodeLocalKey = (String)BaseSystemEnvironment.adaptNodeLocalKey(key);
			// Looked up under the node-local name but stored under the plain name, so the result
			// carries plain names only.
			if(props.containsKey(nodeLocalKey))
			{
				// but the SystemName is needed!
				result.setProperty(key, props.getProperty(nodeLocalKey));				
			}
		}	
		return result;
	}
	
	

}
