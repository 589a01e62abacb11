/*
 * Holds one tenant's configuration, read from an array of IBPMPropStruct key/value pairs.
 * loadProperties copies the pairs into the tenantProp table and parses each known key into a typed
 * field with a default. It splits the required user attribute list into a name list and three
 * option maps, then calls reLoadProperties for the subset that can change at run time, and finally
 * decrypts the stored passwords. reLoadProperties can later be called alone to rebuild the table
 * and refresh only that subset. Every value lookup goes through getProperty, which redirects
 * node-local keys to a node-suffixed key. checkMandatoryProperties reports all missing required
 * keys in one ServerOperationFailed and then checks the two log file paths.
 */
package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.utilities.TextEncrypter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>This class represents the configuration data of a tenant, parsed from the
 * tenant's property structures.</p>
 */
public class TenantEnvironmentInternal {

    /**
     * Static, so one logger is shared by every tenant instance; level 0 messages report bad values
     * and level 2 messages trace load progress.
     */
    protected static DebugLog debugLog = new DebugLog("TenantEnvironmentInternal");
    
    /**
     * <p>Tenant Id for the tenant.</p>
     */
    private long tenantId;
    
    /**
     * <p>Tenant name for the tenant.</p>
     */
    private String tenantName;
    
    /**
     * This is where properties (keys and values) are read by the environment load sequence, and kept
     * for later parsing of actual values to be used as start-up parameters. 
     */
    private Properties tenantProp = new Properties();

    /*--- start tenant applicable properties ---*/

    protected String vServerEmailAddress;
    protected String vServerNotificationUserProfileField;
    protected int vDebugLevel;
    protected int vLogFileRecycleNumber;
    protected int vLogFileRecycleSize;
    protected String vServerLogFile;
    protected String vAnalyticsLogFile;
    protected boolean vServerLogFileRecycle;
    protected boolean vSecuritySwitch;
    protected String vServerReassignMode;
    /**
     * Numeric form of vServerReassignMode, set in reLoadProperties: "regular" gives 1, "owner"
     * gives 2 and "none" gives 3, ignoring case.
     */
    protected int vReassignMode;
    protected String vWIResponsible;
    protected String vTemplatePublishers;
    protected boolean vEmailNotificationEnabled;
    protected String vSwapLinkageUserName;
    protected String vSwapLinkagePassword;
    protected String vServerEmailClientPage;
    /*--- end tenant applicable properties ---*/

    protected String vDDFrameWorkImplClass;
    protected String vDirectoryImplClass;
    /**
     * Compared with BaseSystemEnvironment.DIRECTORY_AD and DIRECTORY_JNDI to choose the LDAPuid
     * default and to decide whether the LDAP mandatory keys are checked.
     */
    public int vDirectoryService;
    protected boolean vIBPMUserStoreActive;
    public String vLDAPAccessUserID;
    public String vLDAPAccessUserPassword;
    public String vLDAPContextFactory;
    public String vLDAPDBSuffix;
    public String vLDAPFilter;
    public String vLDAPGroups;
    public String vLDAPGroupsDN;
    public String vLDAPPeople;
    public String vLDAPServer;
    public String vLDAPuid;
    protected String vLDAPcn;
    public String vLDAPUseDefUsersGroups;
    public String vLDAPUsersDN;
    protected String vServerUserName;
    protected String vServerPassword;
    protected String vRequiredUserAttribute;
    protected boolean vLDAPPropValuesSeparatedByComma;
    protected String vManagerAttribute;
    protected String vTeamAttribute;
    protected int vLDAPGroupCacheAgeSec;
    protected String vAdminRole;
    protected boolean vServerAcceptRequired;
    protected boolean vAllowAbortForAllUSers;
    protected String vWebDAVKeyStore;
    public String vDMSFileSeparator;
    protected String vDmsTempPath;
    protected String vDMSRoot;  
    protected String vUDDIInquiryURL;
    protected String vUDDIPublishURL;
    protected String vUDDIBusinessName;
    protected String vUDDIPublisherUserName;
    protected String vUDDIPublisherPassword;
    protected String vMetadataRepositoryPassword;
    protected String vMetadataRepositoryURL;
    protected String vMetadataRepositoryUserName;
    protected boolean vSendAnalyticEvents;
    protected String vLDAPObject_Suffix;
    public String vLDAPKeyStore;
    public String vLDAPSecurityAuthentication;
    public String vLDAPSecurityProtocol;
    /** Socket factory class for LDAP connections (java.naming.ldap.factory.socket); empty = JNDI default. */
    public String vLDAPSocketFactory;
    protected boolean vEmailListenerEnabled;
    public String vEmailListenerPropertiesFile;
    protected long vEmailListenerPollingInterval;
    public String vEmailListenerServerHost;
    public int vEmailListenerPOPPort;
    protected String vEmailListenerEmailAddress;
    public String vEmailListenerUserName;
    public String vEmailListenerPassword;
    protected String vEmailStyleSheetFile;
    protected boolean vEmailListenerAutoReplyEnabled;
    protected boolean vEmailListenerDeleteInvalidMessages;
    /** Class implementing common.email.EmailListenerProtocolHandler used by the e-mail listener. */
    public String vEmailListenerProtocolHandlerClass;
    protected String vWebDAVRepositoryUserName;
    protected String vWebDAVRepositoryPassword;

    /**
     * Attribute names without their options, in input order; a name is added only if
     * isValidUserAttribute accepts it, so names are unique ignoring case.
     */
    protected ArrayList requiredUserAttributes = new ArrayList();
    /**
     * Used as a set: each key maps to itself. The three option maps are filled by
     * parseRequiredUserAttribute and trimmed by optimizationRequiredUserAttributeOptions.
     */
    protected HashMap attributesWithLocalOption = new HashMap();
    protected HashMap attributesWithCacheOption = new HashMap();
    protected HashMap attributesWithDnOption = new HashMap();
    
    /**
     * <p>Constructor.</p>
     * 
     * @param tenantId tenant id for the tenant.
     * @param tenantName tenant name for the tenant.
     */
    public TenantEnvironmentInternal(long tenantId, String tenantName) {

        this.tenantId = tenantId;
        this.tenantName = tenantName;

    }

    /**
     * Reloads the properties that can be changed dynamically from the given
     * property structures.
     */
    public void reLoadProperties(IBPMPropStruct[] tenantPropStruct) {
        // Rebuilds tenantProp from the given array and re-parses only the fields between the start
        // and end markers of the tenant applicable properties.
        debugLog.prn(2, "reLoadProperties(): Started");

        // A new table replaces the old one instead of merging, so a key missing from the new array
        // falls back to its default. For a repeated key the later array entry wins, and Properties
        // rejects a null key or value with NullPointerException.
        tenantProp = new Properties();
        for (int i=0; i<tenantPropStruct.length; i++ ){
            tenantProp.put(tenantPropStruct[i].getPropertyKey(), tenantPropStruct[i].getPropertyValue());
        }

        vServerEmailAddress = doParseString("ServerEmailAddress", "");
        vServerNotificationUserProfileField = doParseString("ServerNotificationUserProfileField", "iflownotification");
        vDebugLevel = doParseInt( "DebugLevel", "1");
        vLogFileRecycleNumber = doParseInt("LogFileRecycleNumber", "100");
        vLogFileRecycleSize = doParseInt("LogFileRecycleSize", "10000");
        vServerLogFile = doParseLogFilePath( "ServerLogFile", "logs/IBPMServer.log");
        vAnalyticsLogFile = doParseLogFilePath( "AnalyticsLogFile", "logs/AnalyticsError.log");
        vServerLogFileRecycle = doParseBool("ServerLogFileRecycle", "true");
        vSecuritySwitch = doParseBool( "SecuritySwitch", "false");
        vServerReassignMode = doParseString( "ServerReassignMode", "regular");
        // The three checks are independent. A value that matches none of them, such as "xyz",
        // leaves vReassignMode unchanged, which is 0 on a fresh instance.
        if (vServerReassignMode.equalsIgnoreCase("regular"))
            vReassignMode = 1;
        if (vServerReassignMode.equalsIgnoreCase("owner"))
            vReassignMode = 2;
        if (vServerReassignMode.equalsIgnoreCase("none"))
            vReassignMode = 3;
        vWIResponsible = doParseString( "WIResponsible", "User");
        vTemplatePublishers = doParseString( "TemplatePublishers", "IFlowPublishers");
        vEmailNotificationEnabled = doParseBool("EmailNotificationEnabled", "true");
        // The defaults are the current server credentials, which only loadProperties sets. When
        // reLoadProperties runs from loadProperties, vServerPassword is still in its stored form,
        // so decryptReloadedPasswords decrypts whichever value was picked.
        vSwapLinkageUserName = doParseString( "SWAPLinkageUserName", vServerUserName);
        vSwapLinkagePassword = doParseString( "SWAPLinkagePassword", vServerPassword); 
        vServerEmailClientPage = doParseString("ServerEmailClientPage", "");

        // Runs after parsing, so the decryption acts on the value just read or on its default.
        decryptReloadedPasswords();

        debugLog.prn(2, "reLoadProperties(): Completed");
    }

    /**
     * This method is for internal use to read the basic parameters and set attributes 
     * that are used during start-up.
     */
    public void loadProperties(IBPMPropStruct[] tenantPropStruct) {
        debugLog.prn(2, "loadProperties(): Started");

        // Same table rebuild as in reLoadProperties. Every doParse call below depends on it, and
        // reLoadProperties rebuilds the table again from the same array.
        tenantProp = new Properties();
        for (int i=0; i<tenantPropStruct.length; i++ ){
            tenantProp.put(tenantPropStruct[i].getPropertyKey(), tenantPropStruct[i].getPropertyValue());
        }

        vAdminRole = doParseString( "AdminRole", "AdminRole");

        vServerAcceptRequired = doParseBool( "ServerAcceptRequired", "false");
        vAllowAbortForAllUSers = doParseBool( "AllowAbortForAllUSers", "false");

        vDDFrameWorkImplClass = doParseString( "DDFrameWorkImplClass", "com.belnonex.iflow.ddframeworkee.impl.AuthenticateHelper");

        // Must be parsed before the required user attribute list, because that list's default and
        // the later option pruning both depend on it.
        vIBPMUserStoreActive = doParseBool( "IBPMUserStoreActive", "false");

        // Input file format : attrname [:[local|cache|dn]][,attrname [:[local|cache|dn]]]
        vRequiredUserAttribute = doParseString( "RequiredUserAttribute", vIBPMUserStoreActive ? "uid:local,iflownotification:local,email:local,dmsdir:local,manager:local:cache,favorites:local,dashboard:local,cn:local:cache,title:local:cache" : "uid:local,iflownotification:local,email:local,dmsdir:local,manager:cache:dn,favorites:local,dashboard:local,cn:cache,title:cache");
        // Fills requiredUserAttributes and the local, cache and dn maps. With the store active the
        // default adds local to manager, cn and title; otherwise manager is cache:dn and cn and
        // title are cache only.
        parseRequiredUserAttribute(vRequiredUserAttribute, tenantId);

        vDirectoryImplClass = doParseString( "DirectoryImplClass", "com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl");
        // Parsed before LDAPuid so that the AD-specific default further down can see it.
        vDirectoryService = doParseInt("DirectoryService", "0");
        vLDAPAccessUserID = doParseString( "LDAPAccessUserID", "");
        // There is no default, so this stays null when the key is absent; decryptPasswords then
        // receives null for it.
        vLDAPAccessUserPassword = doParseString( "LDAPAccessUserPassword");
        // Default is 1 Hour
        vLDAPGroupCacheAgeSec = doParseInt( "LDAPGroupCacheAgeSec", "3600");
        vLDAPFilter = doParseString( "LDAPFilter", "cn=*");
        vLDAPServer = doParseString( "LDAPServer", "");
        vLDAPDBSuffix = doParseString( "LDAPDBSuffix", "");
        vLDAPContextFactory = doParseString( "LDAPContextFactory", "com.sun.jndi.ldap.LdapCtxFactory");
        // Both branches end in the same value: the trimmed setting if one exists, else
        // "ou=groups". Note that propertyExists checks the raw key without the node-local suffix.
        if( this.propertyExists("LDAPGroups") )
            vLDAPGroups = doParseString( "LDAPGroups");                        
        else
            vLDAPGroups = doParseString( "LDAPGroups", "ou=groups");
        vLDAPGroupsDN = doParseString( "LDAPGroupsDN", "");
        vLDAPPropValuesSeparatedByComma = doParseBool( "LDAPPropValuesSeparatedByComma", "false");
        // Falls back from LDAPPeople to the ObjectSuffix setting and then to "ou=people".
        if( this.propertyExists("LDAPPeople") )
            vLDAPPeople = doParseString( "LDAPPeople");
        else if( this.propertyExists("ObjectSuffix")  )
            vLDAPPeople = doParseString( "ObjectSuffix");
        else
            vLDAPPeople = doParseString( "LDAPPeople", "ou=people");
        // An explicit LDAPuid wins; otherwise the default is "CN" for an AD directory and "uid"
        // for any other directory type.
        if( this.propertyExists("LDAPuid") )
            vLDAPuid = doParseString( "LDAPuid");
        else if (vDirectoryService == BaseSystemEnvironment.DIRECTORY_AD)
            vLDAPuid = doParseString( "LDAPuid", "CN");
        else
            vLDAPuid = doParseString( "LDAPuid", "uid");
        if( this.propertyExists("LDAPcn") )
            vLDAPcn = doParseString( "LDAPcn");
        else
            vLDAPcn = doParseString( "LDAPcn", "cn");
        vLDAPUseDefUsersGroups = doParseString( "LDAPUseDefUsersGroups", "yes");
        vLDAPUsersDN = doParseString( "LDAPUsersDN", "");
        // No default, so this is null when the key is absent, as are DMSRoot and
        // LDAPSecurityProtocol below.
        vLDAPKeyStore = doParseString( "LDAPKeyStore");
        // Read before the SWAP and WebDAV credentials, which use these two values as their
        // defaults.
        vServerUserName = doParseString( "ServerUserName", "");
        vServerPassword = doParseString( "ServerPassword", "");
        vDMSFileSeparator = doParseString( "DMSFileSeparator", "/");
        vDMSRoot = doParseString( "DMSRoot");
        vUDDIBusinessName = doParseString( "UDDIBusinessName", "");
        vUDDIInquiryURL = doParseString( "UDDIInquiryURL", "");
        vUDDIPublishURL = doParseString( "UDDIPublishURL", "");
        vUDDIPublisherUserName = doParseString( "UDDIPublisherUserName", "");
        vUDDIPublisherPassword = doParseString( "UDDIPublisherPassword", "");
        vMetadataRepositoryURL = doParseString( "MetadataRepositoryURL", "");
        vMetadataRepositoryUserName = doParseString( "MetadataRepositoryUserName", "");
        vMetadataRepositoryPassword = doParseString( "MetadataRepositoryPassword", "");
        vSendAnalyticEvents = doParseBool( "SendAnalyticEvents", "false");
        vLDAPObject_Suffix = doParseString( "ObjectSuffix", "ou=people");

        vLDAPSecurityAuthentication = doParseString( "LDAPSecurityAuthentication", "simple"); 
        vLDAPSecurityProtocol = doParseString( "LDAPSecurityProtocol");
        vLDAPSocketFactory = doParseString( "LDAPSocketFactory", "");

        vEmailListenerEnabled = doParseBool( "EmailListenerEnabled", "false");
        vEmailListenerAutoReplyEnabled = doParseBool( "EmailListenerAutoReplyEnabled", "true");
        vEmailListenerDeleteInvalidMessages = doParseBool( "EmailListenerDeleteInvalidMessages", "true");
        vEmailListenerPropertiesFile = doParseString( "EmailListenerPropertiesFile", "");
        // Missing listener connection settings fall back to the global SMTP host, user name and
        // password held in BaseSystemEnvironment.
        vEmailListenerServerHost = doParseString( "EmailListenerServerHost", BaseSystemEnvironment.vSMTPServerHost);
        // The inner call yields the ServerEmailAddress setting, or "" when it is absent, so the
        // listener address defaults to the server address.
        vEmailListenerEmailAddress = doParseString( "EmailListenerEmailAddress", doParseString("ServerEmailAddress", ""));
        vEmailListenerUserName = doParseString( "EmailListenerUserName", BaseSystemEnvironment.vSMTPUserName);
        vEmailListenerPassword = doParseString( "EmailListenerPassword", BaseSystemEnvironment.vSMTPPassword);
        vEmailListenerPOPPort = doParseInt( "EmailListenerPOPPort", "110");
        // Parsed as a long with a default of 900. A blank value also yields 900, unlike
        // doParseInt, which yields 0 for a blank value.
        vEmailListenerPollingInterval = doParseLong( "EmailListenerPollingInterval", "900");
        vEmailListenerProtocolHandlerClass = doParseString( "EmailListenerProtocolHandlerClass", "com.belnonex.iflow.serveree.impl.emaillistner.POP3Handler");
        vEmailStyleSheetFile = doParseString( "EmailStyleSheetFile", "");

        vWebDAVKeyStore = doParseString( "WebDAVKeyStore", "");

        // The password default is vServerPassword while it is still in stored form;
        // decryptPasswords later decrypts both fields with the same encrypter.
        vWebDAVRepositoryUserName = doParseString( "WebDAVRepositoryUserName", vServerUserName);
        vWebDAVRepositoryPassword = doParseString( "WebDAVRepositoryPassword", vServerPassword);

        vManagerAttribute = doParseString( "ManagerAttribute", "manager");
        vTeamAttribute = doParseString( "TeamAttribute", "");

        // Load properties which can be resources specific
        reLoadProperties(tenantPropStruct);

        // Some passwords to be decrypted:
        decryptPasswords();
        // By this point reLoadProperties has parsed the dynamic subset and decryptPasswords has
        // run after it, so every password field holds its decrypted value if decryption succeeded.
        debugLog.prn(2, "loadProperties(): Completed");
    }


    /**
     * Builds an encrypter from the global scheme and key and decrypts only the SWAP linkage
     * password. Any exception is swallowed, so the field keeps its previous value.
     */
    private void decryptReloadedPasswords() {
        try {
            TextEncrypter tEncryp = new TextEncrypter(BaseSystemEnvironment.vEncryptionScheme, BaseSystemEnvironment.vEncryptionKey);
            vSwapLinkagePassword = BaseSystemEnvironment.decrptText(tEncryp, vSwapLinkagePassword, "SWAPLinkagePassword"); 
        }
        catch(Exception e) { }	
    }


    /**
     * Decrypts six passwords in sequence inside a single try. If one step throws, that field and
     * every field after it keep their stored form, and no error is reported.
     */
    private void decryptPasswords() {
        try {
            TextEncrypter tEncryp = new TextEncrypter(BaseSystemEnvironment.vEncryptionScheme, BaseSystemEnvironment.vEncryptionKey);
            vLDAPAccessUserPassword = BaseSystemEnvironment.decrptText(tEncryp, vLDAPAccessUserPassword, "LDAPAccessUserPassword");
            vServerPassword = BaseSystemEnvironment.decrptText(tEncryp, vServerPassword, "ServerPassword");
            vUDDIPublisherPassword = BaseSystemEnvironment.decrptText(tEncryp, vUDDIPublisherPassword, "UDDIPublisherPassword");
            vMetadataRepositoryPassword = BaseSystemEnvironment.decrptText(tEncryp, vMetadataRepositoryPassword, "MetadataRepositoryPassword");
            vWebDAVRepositoryPassword = BaseSystemEnvironment.decrptText(tEncryp, vWebDAVRepositoryPassword, "WebDAVRepositoryPassword");
            vEmailListenerPassword = BaseSystemEnvironment.decrptText( tEncryp, vEmailListenerPassword, "EmailListenerPassword");
        }
        catch(Exception e) { }	
    }

    /*------------------------------------------------------------------------
     *  Parameter parser methods
     *-----------------------------------------------------------------------*/
    protected String doParseLogFilePath(String iniValue, String defValue) {
        // Reads the value with its default and passes it, with the tenant name, to
        // TenantEnvironment.constructLogFilePath, which builds the returned path.
        String result = doParseString(iniValue, defValue);
        result = TenantEnvironment.constructLogFilePath(tenantName, result);
        return result;
    }

    /**
     * Returns null when the key is absent. Otherwise the trimmed value is returned with every
     * backslash turned into a slash; for example, "logs\a.log" becomes "logs/a.log".
     */
    protected String doParsePath(String iniValue) {
        String result = doParseString(iniValue);
        if (result == null)
            return null;

        if (result.indexOf('\\') >= 0)
        	{
            debugLog.prn(2, "doParsePath(): Completed");
        	return result.replace('\\', '/');
        	}
        return result;
    }

    /**
     * Returns the trimmed value, or null when the key is absent.
     */
    protected String doParseString(String iniValue) {
        String result = getProperty(iniValue);
        if ( result == null)
            return null;
        else
            return result.trim();
    }

    /**
     * getProperty already substitutes the default, so a present value comes back trimmed, an
     * absent key gives the trimmed default, and an absent key with a null default gives "".
     */
    protected String doParseString(String iniValue, String defaultValue) {
        String result = getProperty(iniValue, defaultValue);
        if ( result == null && defaultValue == null)
            return "";
        if ( result == null && defaultValue != null)
            return defaultValue;
        else
            return result.trim();
    }

    /**
     * Accepts only "true" or "false", ignoring case and surrounding spaces. Any other value, such
     * as "yes", is logged with message 10029 and replaced by the default. Callers here always pass
     * a non-null default, which the trim on the next line needs when the key is absent.
     */
    protected boolean doParseBool(String iniValue, String defaultValue) {
        boolean result = true;
        String parm = getProperty(iniValue, defaultValue).trim();
        if (parm.equalsIgnoreCase("true") |
                parm.equalsIgnoreCase("false")) {
            result = new Boolean(parm);
        }
        else {
            result = new Boolean(defaultValue);
            String lmsg = ErrorMessage.getInstance().getString(10029) +
                " -> '" + iniValue + "=" + tenantProp.getProperty(iniValue) + "'. Default value of '"  + defaultValue  + "' will be used.";
            debugLog.prn(0, "doParseBool: " + lmsg);
        }
        return result;
    }


    protected int doParseInt(String iniValue, String defaultValue) {
        int result= 0;
        try {
            String parm = getProperty(iniValue, defaultValue).trim();
            // A space after the first character, as in "10 20", makes the code re-read the raw
            // value without a default. parseInt then fails on it, and the catch falls back to the
            // default.
            if (parm.indexOf(' ') > 0)
                parm = getProperty(iniValue);
            // A blank value skips parsing and returns 0 rather than the default.
            if (parm.length() > 0)
                result = Integer.parseInt(parm);
        }
        catch (Exception e) {
            String lmsg = ErrorMessage.getInstance().getString(10540) +
                " -> '" + iniValue + "=" + tenantProp.getProperty(iniValue) + "'. Default value of '" + defaultValue + "' will be used.";
            debugLog.prn(0, "doParseInt: " + lmsg);
            // Fall back to the default value, as the message states
            try {
                // If the default itself cannot be parsed, the result stays 0.
                result = Integer.parseInt(defaultValue);
            }
            catch (NumberFormatException nfe) { }
        }
        return result;
    }


    protected long doParseLong(String longValue, String defaultValue) {

        Long actualValue = null;
        
        try{
        	// Same space handling as doParseInt. A blank or unparseable value leaves actualValue
        	// null, and the default is then used.
        	String parm = getProperty(longValue, defaultValue).trim();
        	if(parm.indexOf(' ') > 0)
        		parm = getProperty(longValue);
        	if( parm.length() > 0)
        		actualValue = Long.valueOf(parm);
        }catch(Exception e){
        	String lmsg = ErrorMessage.getInstance().getString(10540) +
        			" -> '" + longValue + "=" + tenantProp.getProperty(longValue) + "'. Default value of '" + defaultValue + "' will be used.";
        	debugLog.prn(0, "doParseLong: " + lmsg);
        	
        }
        long result = 0;
        if( actualValue == null){
        	// This parse sits outside the try, so a non-numeric default would throw
        	// NumberFormatException to the caller.
        	result = Long.parseLong(defaultValue);
        }else{
        	result = actualValue.longValue();
        }
        return result;
    }
    
    /*------------------------------------------------------------------------
     *  Low level utilities.
     *-----------------------------------------------------------------------*/
    protected String getProperty(String key) {
        // Without a default, an absent key yields null.
        return getProperty(key, null);
    }


    protected String getProperty(String key, String defaultValue) {
        // For keys listed in nodeLocalKeys, only the suffixed form is looked up; for example, key
        // K becomes "K.<node name>". The plain key is never used as a fallback, so the default is
        // returned when the suffixed key is missing.
        if (BaseSystemEnvironment.nodeLocalKeys.contains(key)) {
            key = key + "." + BaseSystemEnvironment.getServerNodeName();
        }

        String value = tenantProp.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        else {
            return value;
        }
    }

    /**
     * Checks the raw key directly in tenantProp, with no node-local suffix, so it can disagree
     * with getProperty for node-local keys.
     */
    protected boolean propertyExists(String key) {
        String value = tenantProp.getProperty(key);
        return (value == null ? false : true);
    }

    /**
     * Matches ignoring case and returns the stored spelling of the last match, or null when there
     * is none.
     */
    private String findContainsRequiredUserAttribute(String name) {
        String ret = null;
        for (int i=0; i<requiredUserAttributes.size(); i++) {
            String s = (String)requiredUserAttributes.get(i);
            if (s.equalsIgnoreCase(name))
                ret = s;
        }
        return ret;
    }

    /**
     * Rejects an empty name (31212), a name longer than 64 characters (31208) or a name already
     * listed ignoring case (31211). Each rejection is logged at level 0 and returns false, so the
     * caller drops that entry and its options.
     */
    private boolean isValidUserAttribute(String attrWithOutOptions, String specifiedAttrribute) {
        if (attrWithOutOptions.length() == 0){
            ModelException me = new ModelException(31212);
            me.setParam(0, attrWithOutOptions);
            debugLog.prn(0, me);
            return false;
        }
        if (attrWithOutOptions.length() > 64) {
            ModelException me = new ModelException(31208);
            me.setParam(0, attrWithOutOptions);
            me.setParam(1, 64);
            debugLog.prn(0, me);
            return false;
        }            
        String s = findContainsRequiredUserAttribute(attrWithOutOptions);
        if (s != null) {
            ModelException me = new ModelException(31211);
            me.setParam(0, specifiedAttrribute);
            me.setParam(1, s);
            debugLog.prn(0, me);
            return false;
        }

        return true;
    }
    
    /**
     * Prunes the dn option. With the user store active, every dn entry is dropped (31205) and the
     * local map is refilled with every required attribute. Otherwise dn is dropped only for
     * attributes that are also local (31204). Keys are gathered first and removed after the loop,
     * because removing from a HashMap while iterating its entry set would throw
     * ConcurrentModificationException.
     */
    private void optimizationRequiredUserAttributeOptions(long tenantId) {
        // Optimization for option DN 
        Vector removeAttr = new Vector();
        // if "local" option is set at same time with attribute that contains "dn" option.
        removeAttr = new Vector();
        Iterator it=attributesWithDnOption.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            Object key = entry.getKey();
            if (vIBPMUserStoreActive) {
                removeAttr.add(key);
                ModelException me = new ModelException(31205);
                me.setParam(0, "dn");
                me.setParam(1, (String)key);
                debugLog.prn(1, me);
            }
            else if (attributesWithLocalOption.get(key) != null) {
                removeAttr.add(key);
                ModelException me = new ModelException(31204);
                me.setParam(0, "dn");
                me.setParam(1, (String)key);
                me.setParam(2, "local");
                debugLog.prn(1, me.getMessage());
            }
        }
        for (int i=0; i<removeAttr.size(); i++)
            attributesWithDnOption.remove(removeAttr.get(i));
        if (vIBPMUserStoreActive) {
            attributesWithLocalOption.clear();
            for (int i=0; i<requiredUserAttributes.size();i++)
                attributesWithLocalOption.put(requiredUserAttributes.get(i), requiredUserAttributes.get(i));
        }
    }

    private void parseRequiredUserAttribute(String AttributesWithOption, long tenantId) {
        // Clears all four collections first, so each call replaces the earlier result. Tokens are
        // not trimmed, so spaces around commas or colons become part of the names and options.
        StringTokenizer attrs = new StringTokenizer(AttributesWithOption, ",");
        requiredUserAttributes.clear();
        attributesWithLocalOption.clear();
        attributesWithCacheOption.clear();
        attributesWithDnOption.clear();
        while (attrs.hasMoreTokens()) {
            String specifiedAttribute = attrs.nextToken();
            // Text before the first colon is the name, and the rest is split on colons into
            // options. For example, "manager:cache:dn" puts manager into the cache map and the dn
            // map.
            int index = specifiedAttribute.indexOf(":");
            if (index != -1) {
                String attributeWithOutOptions = specifiedAttribute.substring(0, index);
                if (isValidUserAttribute(attributeWithOutOptions, specifiedAttribute)) {
                    requiredUserAttributes.add(attributeWithOutOptions);
                    StringTokenizer options = new StringTokenizer(specifiedAttribute.substring(index + 1), ":");
                    while (options.hasMoreTokens()) {
                        String option = options.nextToken();
                        if (option.equalsIgnoreCase("local"))
                            attributesWithLocalOption.put(attributeWithOutOptions, attributeWithOutOptions);
                        else if (option.equalsIgnoreCase("cache"))
                            attributesWithCacheOption.put(attributeWithOutOptions, attributeWithOutOptions);
                        else if (option.equalsIgnoreCase("dn"))
                            attributesWithDnOption.put(attributeWithOutOptions, attributeWithOutOptions);
                        else {
                            ModelException me = new ModelException(31202);
                            me.setParam(0, option);
                            me.setParam(1, attributeWithOutOptions);
                            debugLog.prn(0, me);
                        }
                    }
                }
            }
            else {
                if (isValidUserAttribute(specifiedAttribute, specifiedAttribute)) 
                    requiredUserAttributes.add(specifiedAttribute);
            }
        }
        // Runs after the whole list is read. With the store inactive, the default
        // "manager:cache:dn" keeps dn because manager is not local; with it active, dn is removed
        // and all nine defaults become local.
        optimizationRequiredUserAttributeOptions(tenantId);
        // Dumps the parsed result at debug level 2: the raw setting, the attribute names and the
        // keys of each option map.
        debugLog.prn(2, "* tenantId: " + tenantId);
        debugLog.prn(2, "* RequiredUserAttributes: " + AttributesWithOption);
        debugLog.prn(2, "* IBPMUserStoreActive: " +  vIBPMUserStoreActive);
        String[] mapNames = {"* AttributesWithLocalOption: ", "* AttributesWithCacheOption: ", "* AttributesWithDnOption: "};
        HashMap[] maps = {attributesWithLocalOption, attributesWithCacheOption, attributesWithDnOption};
        debugLog.prn(2, "* Attributes: ");
        for (int j=0;j < requiredUserAttributes.size() ;j++)
            debugLog.prn(2, "  " + requiredUserAttributes.get(j));
        for (int i=0; i < maps.length; i++) {
            debugLog.prn(2, mapNames[i]);
            HashMap atts = maps[i];
            Iterator it=atts.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                Object key = entry.getKey();
                debugLog.prn(2, "  " + key);
            }
        }
   }


    /**
     * Gathers every missing key before throwing, so one ServerOperationFailed (32250) lists them
     * all. The LDAP mandatory keys are checked only for AD or JNDI directories. Log file paths are
     * validated only after the mandatory check passes.
     */
    public void checkMandatoryProperties() throws ServerOperationFailed {
        debugLog.prn(2, "checkMandatoryProperties(): Started");

        StringBuffer errors = new StringBuffer();
        validateMandatoryProeprties(TenantEnvironment.tenantMandatoryProps, errors);

        if (vDirectoryService == BaseSystemEnvironment.DIRECTORY_AD || vDirectoryService == BaseSystemEnvironment.DIRECTORY_JNDI) {
            validateMandatoryProeprties(TenantEnvironment.tenantLdapMandatoryProps, errors);
        }

        if (errors.length() > 0 ) {
            ServerOperationFailed sof = new ServerOperationFailed(32250);
            sof.setParam(0, errors.toString());
            throw sof;
        }

        validateLogFilePaths();

        debugLog.prn(2, "checkMandatoryProperties(): Completed");
    }

    private void validateMandatoryProeprties(List mandatoryProps, StringBuffer errors) {
        for (int i = 0; i < mandatoryProps.size(); i++) {
            String key = (String)mandatoryProps.get(i);
            String value = getProperty(key);
            // Lookups go through getProperty, so node-local keys are checked in their suffixed
            // form, and a value made only of spaces counts as missing.
            if (value == null || value.trim().length() < 1) {
                // Produces a list such as "'A','B'", with a comma before every entry except the
                // first.
                if (errors.length() > 0) {
                    errors.append(",");
                }
                errors.append("'" + key + "'");
            }
        }
    }

    /**
     * Passes each parsed log path with its key name to BaseSystemEnvironment.validateLogFilePath.
     * The server log is checked first, and a ServerOperationFailed thrown there reaches
     * checkMandatoryProperties.
     */
    private void validateLogFilePaths() throws ServerOperationFailed {

        BaseSystemEnvironment.validateLogFilePath("ServerLogFile", vServerLogFile);
        BaseSystemEnvironment.validateLogFilePath("AnalyticsLogFile", vAnalyticsLogFile);
    }    
}
