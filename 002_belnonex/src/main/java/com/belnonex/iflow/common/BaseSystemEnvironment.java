/*
 * Holds the server's configuration as static state, read from an array of key/value property
 * structs. loadBaseProperties copies the structs into sysSettings, records every key in saveKeys,
 * and parses each setting through the doParse* helpers into public static v* fields, applying
 * defaults and range checks. It then calls reLoadBaseProperties for the logging, SMTP and URL
 * settings, decrypts the SMTP password, and sets vEnvironmentInitialized. Every lookup goes
 * through getProperty, which strikes the key from saveKeys and adds the host name, plus the
 * optional ibpm.nodename system property, to any key listed in nodeLocalKeys. Separate static
 * helpers encrypt or blank the password keys in a Properties object, check a candidate property
 * set for blank mandatory values and unusable log file paths, and convert struct arrays to
 * Properties.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.logging.IBPMLoggerFactory;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.utilities.TextEncrypter;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * BaseSystemEnvironment Class.
 * 
 * Environment class that holds parameters from the system environment.
 */
public class BaseSystemEnvironment implements Serializable {

	private static final long serialVersionUID = 1L;

	// protected static
	protected static DebugLog debugLog = new DebugLog("BaseSystemEnvironment");
	/**
	 * Cache for getServerNodeName. It is filled on the first call that resolves the local host. It
	 * stays null when that lookup fails, so the next call tries again.
	 */
	private static String nodeName;

	/**
	 * Only subclasses can create instances. Every field here is static, so an instance holds no
	 * settings of its own, and serializing one does not carry the configuration with it.
	 */
	protected BaseSystemEnvironment() {
	}

	// public static properties to pupulate environment
	public static Properties sysSettings = null;

	/**
	 * Maps each loaded key, lowercased, to its value, leaving out the JNDI initial-context-factory
	 * key. getProperty removes the bare lowercased key on every lookup, so after a load the
	 * remaining entries are keys no parser asked for. The load methods add to this table but never
	 * clear it, so keys from an earlier load stay until they are read.
	 */
	static Hashtable saveKeys = new Hashtable();

	/**
	 * Set to true by doParseInt or doParseLong when parsing throws. Nothing here resets it, so it
	 * stays true after one bad number.
	 */
	public static boolean initErrors = false;

	public static Hashtable rulesetMap = new Hashtable();
	/* Server types, identified from the JMS naming provider */
	public static final String SERVERTYPE_EE_WL = "EE-WL";

	public static final String SERVERTYPE_EE_WS = "EE-WS";

	public static final String SERVERTYPE_EE_IS = "EE-IS";

	public static final String SERVERTYPE_EE_JB = "EE-JB";

	public static final String WI_UDA_REC_DLT = "\u00FE";

	public static final String WI_UDA_FLD_DLT = "\u00FF";

	public static final int WI_UDA_MAX_REC_LENGTH = 1300;

	public static final String EXCEEDED_MAX_UDA_LENGTH = "__EXCEEDED_MAX_UDA_LENGTH__";

	/*
	 * Server cache options
	 */
	public static final int UPDATE_CACHE_ENTRY = 0;

	public static final int REMOVE_CACHE_ENTRY = 1;

	public static final int DIRECTORY_JNDI = 1;

	public static final int DIRECTORY_NT = 2;

	public static final int DIRECTORY_AD = 3;

	public static final int DIRECTORY_SSX = 4;

	public static final int REASSIGN_MODE_REGULAR = 1;

	public static final int REASSIGN_MODE_OWNER = 2;

	public static final int REASSIGN_MODE_NONE = 3;

	public static final String WI_RESPONSIBLE_ALL = "All";

	public static final String WI_RESPONSIBLE_USER = "User";

	public static final String WI_RESPONSIBLE_GROUP = "Group";

	/**
	 * Maximum value of analytic integration suspend hours. This value will be
	 * used to validate that the entered analytic integration suspend hours in
	 * properties file are not greater than this maximum value
	 */
	public static final int AnalyticIntegrationSuspendHoursMaxValue = 1000000;

	/**
	 * Default value of analytic integration suspend hours. This value will be
	 * used as default value in case of any errors in analytic
	 * integrationsuspend hours field in property file
	 */
	public static final int vAnalyticIntegrationSuspendHoursDefaultValue = 0;

	/**
	 * Prefix of all client configuration parameters.
	 */
	public static final String CLIENT_PARAM_PREFIX = "client.";

	public static final List ignoreMe = Arrays.asList(new String[] { "client",
			"jnp" });

	public final static int MAX_ATTRIBUTE_NAME_LENGTH = 64;

	// user & group attribute options
	public static final String OPTION_LOCAL = "local";

	public static final String OPTION_CACHE = "cache";

	public static final String OPTION_DN = "dn";

	/* default properties values if not set in the properties file */
	public static final String DFLT_DebugLevel = "1";

	/**
	 * Kept as a string because vAnalyticsServerPort is stored as a string, not parsed to a number.
	 */
	protected static final String DFLT_AnalyticsServerPort = "2099";

	public static final String defaultGroupWiIdentifier = "_GROUP_";

	public static final String DFLT_ServerMaxUnhandledEvents = "10000";

	/**
	 * Identifies the constant variables used commonly through out the class
	 */
	public static final String BUSINESSCAL = "__businessCalendar";

	/**
	 * Holds 0 until loadBaseProperties parses it. Any parsed value outside
	 * 0..AnalyticIntegrationSuspendHoursMaxValue is replaced by the default.
	 */
	public static int vAnalyticIntegrationSuspendHours = vAnalyticIntegrationSuspendHoursDefaultValue;

	public static final String DFLT_DBSQLQueryTimeOut = "300";

	/**
	 * Default restored by loadBaseProperties whenever the parsed MaxRetryCountForEnactmentMB is
	 * negative.
	 */
	public static final int MaxRetryCountForEnactmentMBDefaultValue = 3;

	public static final String DFLT_DirectoryImplClass = "com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl";

	public static final String DFLT_DDFrameWorkImplClass = "com.belnonex.iflow.ddframeworkee.impl.AuthenticateHelper";

	public static final String DFLT_RecycleNumber = "100";

	public static final String DFLT_RecycleSize = "10000";

	public static final String DFLT_LogFileRecycle = "true";

	public static final String DFLT_ServerLogFile = "logs/IBPMServer.log";

	public static final String DFLT_AnalyticsLogFile = "logs/AnalyticsError.log";

	public static final String DFLT_ServerNotificationUserProfileField = "iflownotification";

	public static final String DFLT_WIResponsible = "User";

	public static final String DFLT_TemplatePublishers = "IFlowPublishers";

	public static final String DFLT_ServerEmailClientPage = "";

	/**
	 * Comma-separated entries, each an attribute name followed by colon-separated options drawn
	 * from local, cache and dn (the OPTION_* constants). For example, "manager:cache:dn" gives
	 * manager two options.
	 */
	public static final String DFLT_RequiredUserAttribute = "uid:local,iflownotification:local,email:local,dmsdir:local,manager:cache:dn,favorites:local,dashboard:local,cn:cache,title:cache";

	/**
	 * Same entry format as the default above. Here every attribute carries local, and manager, cn
	 * and title add cache.
	 */
	public static final String DFLT_RequiredUserAttribute_FOR_LUM = "uid:local,iflownotification:local,email:local,dmsdir:local,manager:local:cache,favorites:local,dashboard:local,cn:local:cache,title:local:cache";

	public static final String DFLT_EmailListenerPOPPort = "110";

	public static final String DFLT_EmailListenerPollingInterval = "900";

	public static final String DFLT_AdminRole = "AdminRole";

	public static final String DFLT_LDAPGroupCacheAgeSec = "3600";

	public static final String DFLT_LDAPContextFactory = "com.sun.jndi.ldap.LdapCtxFactory";

	public static final String DFLT_ManagerAttribute = "manager";

	public static final String kDMSConfigFilePath = "DmsConfigFilePath";

	public static final String kDmsTempPath = "DmsTempPath";

	public static final String kMaxProcessDefinitionSize = "MaxProcessDefinitionSize";

	/**
	 * 512 * 1024 = 524288. It is passed as the string "524288" to doParseLong, which falls back to
	 * it when MaxProcessDefinitionSize is missing, empty or not a number.
	 */
	public static final long DFLT_MAX_PD_SIZE = 512 * 1024;

	public static final String kSupportGroupWorkItem = "SupportGroupWorkItem";

	protected static final String kTWFServerEMailBaseURL = "TWFServerEMailBaseURL";

	public static final String kUSERAGENTSERVICENAME = "UserAgentServiceName";

	/**
	 * These private keys are read only by loadBaseProperties. No code outside this class can
	 * reference them by constant.
	 */
	private static final String kProactiveNotificationEnabled = "ProactiveNotificationEnabled";

	private static final String kSERVEREVENTTHREADS = "ServerEventThreads";

	private static final String kObjectCacheEnabled = "ObjectCacheEnabled";

	private static final String kAgentNotificationEnabled = "AgentNotificationEnabled";

	private static final String kSERVERRECOVERY = "ServerRecovery";

	public static final String kUSERAGENTNAME = "UserAgentName";

	public static final String kCONNECTORUSERAGENTNAME = "ConnectorUserAgentName";

	public static final String kPROCDEFNAME = "ProcDefName";

	public static final String kPROCINSTNAME = "ProcInstName";

	public static final String kTRIGGERHANDLERNAME = "TriggerHandlerName";

	public static final String kEMAILMSGHANDLERNAME = "EmailMsgHandlerName";

	public static final String kDBACCESSHELPERNAME = "DbAccessHelperName";

	public static final String kProcessStateHelper = "ProcessStateHelperName";

	public static final String kClusterMulticastPort = "ClusterMulticastPort";

	public static final String kClusterMulticastTopic = "ClusterMulticastTopic";

	public static final String kAnalyticIntegrationSuspendHours = "AnalyticIntegrationSuspendHours";

	protected static final String kDBUseDBProcedures = "DBUseDBProcedures";

	public static final String kServerBaseURL = "ServerBaseURL";

	public static final String kServerEMailBaseURL = "ServerEmailBaseURL";

	protected static final String kSERVERGNEMAILCUSTOMIZERCLASS = "ServerGNEmailCustomizerClass";

	public static final String kSERVERJSEXTCMDSCLASSES = "JSExtCmdsClasses";

	public static final String kSERVERJSEXTCMDSFILE = "JSExtCmdsFile";

	public static final String kSERVERHOST = "ServerHost";

	protected static final String kServerName = "ServerName";

	public static final String kADMINPASSWORD = "AdminPassword";

	public static final String kServerRoot = "ServerRoot";

	public static final String kADMINUSERNAME = "AdminUserName";

	public static final String kServerMaxUnhandledEvents = "ServerMaxUnhandledEvents";

	public static final String kEnableProcessInstantiatorSizeCheck = "EnableProcessInstantiatorSizeCheck";

	protected static final String kLoggingClass = "LoggingClass";

	protected static final String kAnalyticsCubeNames = "AnalyticsCubeNames";

	protected static final String kAnalyticsServerName = "AnalyticsServerName";

	protected static final String kAnalyticsServerPort = "AnalyticsServerPort";

	protected static final String kAnalyticsHistoryDays = "AnalyticsHistoryDays";

	public static final String kSMTPPassword = "SMTPPassword";

	public static final String kSMTPServerHost = "SMTPServerHost";

	public static final String kSMTPServerPort = "SMTPServerPort";

	public static final String kSMTPUserName = "SMTPUserName";

	protected static final String kLOCKFILERECORD = "LockFileRecord";

	protected static final String kEncryptionKey = "EncryptionKey";

	protected static final String kEncryptionScheme = "EncryptionScheme";

	public static final String kJMSFACTORY = "JMSFactory";

	public static final String kJMSNAMINGPROVIDER = "JMSNamingProvider";

	public static final String kJMSNAMINGPROVIDERURL = "JMSNamingProviderURL";

	private static final String kUseJmsEnactment = "UseJmsEnactment";

	public static final String kJMSENACTMENTTOPIC = "JMSEnactmentTopic";

	public static final String kJMSNOTIFICATIONTOPIC = "JMSNotificationTopic";

	public static final String kJMSEMAILNOTIFICATIONTOPIC = "JMSEmailNotificationTopic";

	public static final String kJMSSQNOTIFICATIONTOPIC = "JMSSQNotificationTopic";

	public static final String kJMSRESPONSETOPIC = "JMSResponseTopic";

	public static final String kJMSACTIONAGENTTOPIC = "JMSActionAgentTopic";

	public static final String kJMSANALYTICSTOPIC = "JMSAnalyticsTopic";

	public static final String kJMSTIMERTASKTOPIC = "JMSTimerTaskTopic";

	public static final String kKPIListenerConfigFile = "KPIListenerConfigFile";

	public static final String kWSHttpProxyHost = "WSHttpProxyHost";

	public static final String kWSHttpProxyPort = "WSHttpProxyPort";

	public static final String kWSCallTimeout = "WSCallTimeout";

	public static final String kMsSqlDbRowLockMechanism = "MsSqlDbRowLockMechanism";

	public static final String kMsSqlEnableQueryTimeOut = "MsSqlEnableQueryTimeOut";

	private static final String kJMSSpecifications = "JMSSpecifications";

	public static final String kValidateProcessNameLength = "ValidateProcessNameLength";

	public static final String kValidateFormPathLength = "ValidateFormPathLength";

	public static final String kEnableSelfTest = "EnableSelfTest";

	public static final String kEnableDirAttrSelfTest = "EnableDirAttrSelfTest";

	public static final String kEventRecoveryPeriod = "EventRecoveryPeriod";

	public static final String kEnableClusterRecovery = "EnableClusterRecovery";

	private static final String kServerInCluster = "ServerInCluster";

	private static final String kServerInGlobalTxn = "ServerInGlobalTxn";

	public static final String kServerSharedRoot = "ServerSharedRoot";

	public static final String kDBSQLQueryTimeOut = "DBSQLQueryTimeOut";

	public static final String kSupportInvalidDefinition = "SupportInvalidDefinition";

	public static final String kApplicationSecurityMode = "ApplicationSecurityMode";

	public static final String kMaxRetryCountForEnactmentMB = "MaxRetryCountForEnactmentMB";

	public static final String kAllowNonDMSFileAttachmentsInEmailAction = "AllowNonDMSFileAttachmentsInEmailAction";

	public static final String kTriggerHandleEnabled = "TriggerHandleEnabled";

	public static final String kDisableJavaSecurity = "DisableJavaSecurity";

	public static final String kDebugLevel = "DebugLevel";

	public static final String kLogFileRecycleNumber = "LogFileRecycleNumber";

	public static final String kLogFileRecycleSize = "LogFileRecycleSize";

	public static final String kServerLogFile = "ServerLogFile";

	public static final String kAnalyticsLogFile = "AnalyticsLogFile";

	public static final String kServerLogFileRecycle = "ServerLogFileRecycle";

	public static final String kServerEmailAddress = "ServerEmailAddress";

	public static final String kServerNotificationUserProfileField = "ServerNotificationUserProfileField";

	public static final String kSecuritySwitch = "SecuritySwitch";

	public static final String kServerReassignMode = "ServerReassignMode";

	public static final String kWIResponsible = "WIResponsible";

	public static final String kTemplatePublishers = "TemplatePublishers";

	public static final String kEmailNotificationEnabled = "EmailNotificationEnabled";

	public static final String kSwapLinkageUserName = "SWAPLinkageUserName";

	public static final String kSwapLinkagePassword = "SWAPLinkagePassword";

	public static final String kServerEmailClientPage = "ServerEmailClientPage";

	public static final String kWebDAVRepositoryUserName = "WebDAVRepositoryUserName";

	public static final String kWebDAVRepositoryPassword = "WebDAVRepositoryPassword";

	public static final String kWebDAVKeyStore = "WebDAVKeyStore";

	public static final String kAllowAbortForAllUSers = "AllowAbortForAllUSers";

	public static final String kSERVERACCEPTREQUIRED = "ServerAcceptRequired";

	public static final String kDDFrameWorkImplClass = "DDFrameWorkImplClass";

	/* keys for Directory service */
	public static final String kDirectoryImplClass = "DirectoryImplClass";

	public static final String kDirectoryService = "DirectoryService";

	/* keys for LDAP properties */
	public static final String kIBPMUserStoreActive = "IBPMUserStoreActive";

	public static final String kLDAPAccessUserID = "LDAPAccessUserID";

	public static final String kLDAPAccessUserPassword = "LDAPAccessUserPassword";

	public static final String kLDAPContextFactory = "LDAPContextFactory";

	public static final String kLDAPDBSuffix = "LDAPDBSuffix";

	public static final String kLDAPFilter = "LDAPFilter";

	public static final String kLDAPGroups = "LDAPGroups";

	public static final String kLDAPGroupsDN = "LDAPGroupsDN";

	public static final String kLDAPPeople = "LDAPPeople";

	public static final String kLDAPObject_Suffix = "ObjectSuffix";

	public static final String kLDAPServer = "LDAPServer";

	public static final String kLDAPuid = "LDAPuid";

	public static final String kLDAPcn = "LDAPcn";

	public static final String kLDAPUseDefUsersGroups = "LDAPUseDefUsersGroups";

	public static final String kLDAPUsersDN = "LDAPUsersDN";

	public static final String kLDAPKeyStore = "LDAPKeyStore";

	public static final String kLDAPSecurityAuthentication = "LDAPSecurityAuthentication";

	public static final String kLDAPSecurityProtocol = "LDAPSecurityProtocol";

	/* keys for Server Username/password for LDAP */
	public static final String kServerUserName = "ServerUserName";

	public static final String kServerPassword = "ServerPassword";

	/* keys for user filed properties */

	public static final String kRequiredUserAttribute = "RequiredUserAttribute";

	public static final String kLDAPPropValuesSeparatedByComma = "LDAPPropValuesSeparatedByComma";

	public static final String kManagerAttribute = "ManagerAttribute";

	public static final String kTeamAttribute = "TeamAttribute";

	public static final String kLDAPGroupCacheAgeSec = "LDAPGroupCacheAgeSec";

	public static final String kAdminRole = "AdminRole";

	public static final String kDMSFileSeparator = "DMSFileSeparator";

	public static final String kDMSRoot = "DMSRoot";

	public static final String kUDDIInquiryURL = "UDDIInquiryURL";

	public static final String kUDDIPublishURL = "UDDIPublishURL";

	public static final String kUDDIBusinessName = "UDDIBusinessName";

	public static final String kUDDIPublisherUserName = "UDDIPublisherUserName";

	public static final String kUDDIPublisherPassword = "UDDIPublisherPassword";

	public static final String kMetadataRepositoryPassword = "MetadataRepositoryPassword";

	public static final String kMetadataRepositoryURL = "MetadataRepositoryURL";

	public static final String kMetadataRepositoryUserName = "MetadataRepositoryUserName";

	public static final String kSendAnalyticEvents = "SendAnalyticEvents";

	public static final String kEmailListenerEnabled = "EmailListenerEnabled";

	public static final String kEmailListenerPropertiesFile = "EmailListenerPropertiesFile";

	public static final String kEmailListenerPollingInterval = "EmailListenerPollingInterval";

	public static final String kEmailListenerServerHost = "EmailListenerServerHost";

	public static final String kEmailListenerPOPPort = "EmailListenerPOPPort";

	public static final String kEmailListenerEmailAddress = "EmailListenerEmailAddress";

	public static final String kEmailListenerUserName = "EmailListenerUserName";

	public static final String kEmailListenerPassword = "EmailListenerPassword";

	public static final String kEmailStyleSheetFile = "EmailStyleSheetFile";

	public static final String kEmailListenerAutoReplyEnabled = "EmailListenerAutoReplyEnabled";

	public static final String kEmailListenerDeleteInvalidMessages = "EmailListenerDeleteInvalidMessages";

	// public vars for environment
	public static String vDBDataSource = null;

	/**
	 * The v* fields below are assigned by loadBaseProperties or reLoadBaseProperties. Fields with
	 * an initializer keep that value until a load runs. Fields without one stay false, 0 or null.
	 */
	public static boolean vSupportGroupWorkItem;

	public static String vServerBaseURL;

	public static boolean vProactiveNotificationEnabled;

	public static boolean vObjectCacheEnabled;

	public static String vServerGNEmailCustomizerClass;

	public static int vClusterMulticastPort;

	public static String vClusterMulticastTopic;

	public static boolean vAgentNotificationEnabled;

	public static boolean vTriggerHandleEnabled;

	public static boolean vServerRecovery;

	public static boolean vDBUseDBProcedures;

	public static String vServerEMailBaseURL;

	public static String vServerHost;

	public static String vServerName;

	public static String vServerRoot;

	/**
	 * Stays "EE" until loadBaseProperties sets one of the four SERVERTYPE_EE_* values from the JMS
	 * naming factory class.
	 */
	public static String vServerType = "EE";

	public static String vTWFServerName;

	public static int vServerMaxUnhandledEvents;

	public static boolean vValidateProcessNameLength;

	public static boolean vValidateFormPathLength;

	public static boolean vEnableProcessInstantiatorSizeCheck;

	public static String vJMSSpecifications = "JMS1.0";

	public static int vDebugLevel = 0;

	public static int vLogFileRecycleSize = 0;

	public static String vLoggingClass;

	/**
	 * 100 matches DFLT_RecycleNumber. vLogFileRecycleSize above starts at 0 and only gets its
	 * default of 10000 when reLoadBaseProperties runs.
	 */
	public static int vLogFileRecycleNumber = 100;

	public static String vServerLogFile;

	public static boolean vDBAdapterDebug;

	public static int vDBANumConnection;

	public static String vDBAdapterLogFile;

	public static String vDBADriver;

	public static String vDBADriverUrl;

	public static String vDBALoginName;

	public static String vDBALoginPassword;

	public static String vUserAgentServiceName;

	public static String vUserAgentName;

	public static String vConnectorUserAgentName;

	public static String vProcDefName;

	public static String vProcInstName;

	public static String vTriggerHandlerName;

	public static String vEmailMsgHandlerName;

	public static String vDbAccessHelperName;

	public static String vProcessStateHelper;

	/**
	 * Recreated by each loadBaseProperties call. It holds a chosen set of parsed settings,
	 * defaults included, as strings, plus a "ServerType" entry.
	 */
	public static Properties vServerProperties;

	/**
	 * A copy of every loaded setting, with the standard JNDI initial-context-factory and
	 * provider-URL entries overwritten from the JMS naming provider keys.
	 */
	public static Properties vJmsProperties;

	public static String vJmsFactory;

	public static boolean vUseJmsEnactment;

	public static String vJmsEnactmentTopic;

	public static String vJmsNotificationTopic;

	public static String vJmsEmailNotificationTopic;

	public static String vJmsSQNotificationTopic;

	public static String vJmsResponseTopic;

	public static String vJmsActionAgentTopic;

	public static String vJmsAnalyticsTopic;

	public static String vJmsTimerTaskTopic;

	public static String vPIHandlesForJSEvaluationJndiKey;

	public static long vAnalyticsHistoryDays;

	public static String vAnalyticsServerName;

	public static String vAnalyticsServerPort;

	public static String vAnalyticsCubeNames;

	public static boolean vAppServerStarted = false;

	public static boolean vAppServerShutdownStarted = false;

	public static String vLockFileRecord;

	public static boolean vServerInCluster;

	public static boolean vServerInGlobalTxn;

	public static String vServerSharedRoot;

	public static int vDBSQLQueryTimeOut;

	/**
	 * Set only as the last step of loadBaseProperties. If any earlier step throws, it keeps its
	 * previous value.
	 */
	public static boolean vEnvironmentInitialized = false;

	public static String vKPIListenerConfigFile;

	public static String vSMTPPassword;

	public static String vSMTPServerHost;

	public static String vSMTPServerPort;

	public static String vSMTPUserName;

	public static String vEncryptionKey;

	public static String vEncryptionScheme;

	/**
	 * Set once the server has started; until then StatusLoggerUtil may stop the server when a
	 * validation fails and vShutdownWhenValidationFailed is set.
	 */
	public static boolean vStartupCompleted = false;

	/**
	 * Parsed from the literal key "ShutdownWhenValidationFailed", which has no k* constant.
	 */
	public static boolean vShutdownWhenValidationFailed;

	public static String vServerJSExtCmdsFile;

	public static String vServerJSExtCmdsClasses;

	public static String vMsSqlDbRowLockMechanism;

	public static boolean vMsSqlEnableQueryTimeOut;

	/**
	 * Same value as the "3" default that loadBaseProperties passes for ServerEventThreads.
	 */
	public static int vServerEventThreads = 3;

	public static String vWSHttpProxyHost;

	public static String vWSHttpProxyPort;

	public static int vWSCallTimeout;

	public static String vTWFServerEMailBaseURL;

	public static boolean vEnableSelfTest;

	public static boolean vEnableDirAttrSelfTest;

	public static int vEventRecoveryPeriod;

	public static boolean vEnableClusterRecovery;

	public static String vApplicationSecurityMode;

	public static boolean vDisableJavaSecurity;

	public static boolean vSupportInvalidDefinition;

	public static long vMaxProcessDefinitionSize;

	/**
	 * Reset to this default by loadBaseProperties when the configured value is negative.
	 */
	public static int vMaxRetryCountForEnactmentMB = MaxRetryCountForEnactmentMBDefaultValue;

	/**
	 * Keys whose values differ per machine. getProperty and adaptNodeLocalKey rewrite them as key
	 * + "." + short host name, plus "." + the ibpm.nodename system property when it is set.
	 */
	public static ArrayList nodeLocalKeys = new ArrayList();

    static {
        // getProperty reads only the qualified form of these keys and never falls back to the bare
        // key. For example, with host "srv1.lan" and ibpm.nodename "n2", ServerRoot is read from
        // "ServerRoot.srv1.n2".
        nodeLocalKeys.add(kServerBaseURL);
        nodeLocalKeys.add(kServerEMailBaseURL);
        nodeLocalKeys.add(kSERVERHOST);
		nodeLocalKeys.add(kServerRoot);
        nodeLocalKeys.add(kServerName);
		nodeLocalKeys.add(kSERVERJSEXTCMDSFILE);
        nodeLocalKeys.add(kJMSNAMINGPROVIDERURL);
        nodeLocalKeys.add(kServerSharedRoot);
        nodeLocalKeys.add(kKPIListenerConfigFile);
        nodeLocalKeys.add(kDMSConfigFilePath);
    }

	public static boolean vServerLogFileRecycle;

	public static String vAnalyticsLogFile;

	public static boolean vAllowNonDMSFileAttachmentsInEmailAction = false;

	// Values in this list will be encrypted.
	public static ArrayList passwordKeys = new ArrayList();
	static {
		// The eight keys encyptPasswords and decryptPasswords work on. Keys not in this list pass
		// through those methods untouched.
		passwordKeys.add(kSMTPPassword);
		passwordKeys.add(kLDAPAccessUserPassword);
		passwordKeys.add(kServerPassword);
		passwordKeys.add(kSwapLinkagePassword);
		passwordKeys.add(kUDDIPublisherPassword);
		passwordKeys.add(kMetadataRepositoryPassword);
		passwordKeys.add(kWebDAVRepositoryPassword);
		passwordKeys.add(kEmailListenerPassword);
	}

	/**
	 * Encrypts, in place, the value of every passwordKeys entry present in prop. Keys that are
	 * absent are skipped, and blank values are left as they are by encrptText. A null prop only
	 * produces the two log lines.
	 */
	public static void encyptPasswords(Properties prop) {
		debugLog.prn(2, "encyptPasswords(): Started");
		TextEncrypter tencrpt = null;
		try {
			// Built with the "DESede" scheme name alone. The configured vEncryptionKey and
			// vEncryptionScheme, which updateIniWithEncryption uses, play no part here.
			tencrpt = new TextEncrypter("DESede");
		} catch (Exception e) {
		}
		if (prop != null) {
			for (Iterator iterator = passwordKeys.iterator(); iterator
					.hasNext();) {
				String pwdKey = (String) iterator.next();
				String pwd = prop.getProperty(pwdKey);
				if (pwd != null) {
					// encrptText trims the value before encrypting it.
					pwd = encrptText(tencrpt, pwd);
					prop.setProperty(pwdKey, pwd);
				}
			}
		}
		debugLog.prn(2, "encyptPasswords(): Completed");
	}

	/**
	 * Decrypts, in place, each passwordKeys value present in prop. decrptText returns a value
	 * unchanged when decryption throws, so a value that does not decrypt stays as it was.
	 */
	public static void decryptPasswords(Properties prop) {
		debugLog.prn(2, "decryptPasswords(): Started");
		TextEncrypter tencrpt = null;
		try {
			tencrpt = new TextEncrypter("DESede");
		} catch (Exception e) {
		}
		if (prop != null) {
			for (Iterator iterator = passwordKeys.iterator(); iterator
					.hasNext();) {
				String pwdKey = (String) iterator.next();
				String pwd = prop.getProperty(pwdKey);
				if (pwd != null) {
					pwd = decrptText(tencrpt, pwd);
					prop.setProperty(pwdKey, pwd);
				}
			}
		}
		debugLog.prn(2, "decryptPasswords(): Completed");
	}

	/**
	 * When retrievePwds is true, this delegates to the one-argument form, so its start and end
	 * messages are logged twice. When it is false, every password key present in prop is set to
	 * "", so the caller gets no password value, encrypted or not.
	 */
	public static void decryptPasswords(Properties prop, boolean retrievePwds) {
		debugLog.prn(2, "decryptPasswords(): Started");

		if (retrievePwds) {
			decryptPasswords(prop);
		} else {
			if (prop != null) {
				for (Iterator iterator = passwordKeys.iterator(); iterator
						.hasNext();) {
					String pwdKey = (String) iterator.next();
					String pwd = prop.getProperty(pwdKey);
					// Only keys that already exist are blanked. An absent password key is not
					// added with an empty value.
					if (pwd != null) {
						// in case pwds are not encrypted and we are not fetching pwds keep them ""
						prop.setProperty(pwdKey, "");
					}
				}
			}
		}
		debugLog.prn(2, "decryptPasswords(): Completed");
	}

	/**
	 * Rebuilds sysSettings from props and reparses only the SMTP, proxy, logging and base URL
	 * settings. It does not reread ServerRoot, so relative log file paths resolve against whatever
	 * vServerRoot the last loadBaseProperties set. It does not decrypt vSMTPPassword, so when
	 * called on its own the password stays in its stored form.
	 */
	public static void reLoadBaseProperties(IBPMPropStruct[] props) {
		debugLog.prn(2, "reLoadBaseProperties(): Started");
		// Each props entry goes straight into a Hashtable, so a null key or value makes put throw
		// NullPointerException. convertFromStructToProps skips such entries instead.
		sysSettings = new Properties();

		/* create the properties */
		for (int i = 0; i < props.length; i++) {
			sysSettings.put(props[i].getPropertyKey(), props[i]
					.getPropertyValue());
		}

		Enumeration allKeys = sysSettings.propertyNames();
		while (allKeys.hasMoreElements()) {
			String key = (String) allKeys.nextElement();
			// The initial context factory key is compared without regard to case and kept out of
			// saveKeys. The load still reads it through vJmsProperties.
			if (!key.equalsIgnoreCase(Context.INITIAL_CONTEXT_FACTORY)) {
				saveKeys.put(key.toLowerCase(), sysSettings
						.getProperty(key));
			}
		}

		// SMTP properties
		vSMTPServerHost = doParseString(BaseSystemEnvironment.kSMTPServerHost,
				"");
		// These SMTP and proxy strings default to "" rather than null, so callers can test them
		// for emptiness without a null check.
		vSMTPServerPort = doParseString(BaseSystemEnvironment.kSMTPServerPort,
				"");
		vSMTPPassword = doParseString(BaseSystemEnvironment.kSMTPPassword, "");
		vSMTPUserName = doParseString(BaseSystemEnvironment.kSMTPUserName, "");
		vWSHttpProxyHost = doParseString(
				BaseSystemEnvironment.kWSHttpProxyHost, "");
		vWSHttpProxyPort = doParseString(
				BaseSystemEnvironment.kWSHttpProxyPort, "");

		// logging specific properties
		vDebugLevel = doParseInt(kDebugLevel, DFLT_DebugLevel);
		// doParseInt returns 0, not the default, when the value fails to parse. An empty value
		// also gives 0.
		vLogFileRecycleNumber = doParseInt(kLogFileRecycleNumber,
				DFLT_RecycleNumber);
		vLogFileRecycleSize = doParseInt(kLogFileRecycleSize, DFLT_RecycleSize);

		/* Identify the server log file */
		vServerLogFile = doParseLogFilePath(kServerLogFile, DFLT_ServerLogFile);
		// Both log paths are resolved against vServerRoot. A value that is present but blank trims
		// to "", and constructLogFilePath turns that into null instead of the default.
		vAnalyticsLogFile = doParseLogFilePath(kAnalyticsLogFile,
				DFLT_AnalyticsLogFile);

		// The default is "true". Any value other than true or false, in any case, falls back to it
		// with a logged message.
		vServerLogFileRecycle = doParseBool(kServerLogFileRecycle,
				DFLT_LogFileRecycle);

		// find the server base url
		vServerBaseURL = doParseString(kServerBaseURL);
		// ServerBaseURL and ServerEmailBaseURL are node-local, so they are read from the
		// host-qualified keys. If those keys are absent, the fields become null.
		vServerEMailBaseURL = doParseString(kServerEMailBaseURL);
		// set TWFServerBaseURL
		SystemEnvironment.vTWFServerBaseURL = vServerBaseURL;
        // Instructs the logging service to re-load its information from the new properties
        try {
            // Runs after the logging fields above are assigned. Any exception is logged, and the
            // reload still completes.
            IBPMLoggerFactory.reLoadSystemLoggers();
        }
        catch(Exception ex) {
            debugLog.prnEx(ex, "reLoadBaseProperties: ");
        }
        debugLog.prn(2, "reLoadBaseProperties(): Completed");
	}

	/**
	 * The full load. ServerRoot and ServerHost are parsed first because ServerName,
	 * ServerSharedRoot and the log paths use them as defaults or bases. Near the end it calls
	 * reLoadBaseProperties with the same props, which rebuilds sysSettings again. It then decrypts
	 * the SMTP password and marks the environment initialized.
	 */
	public static void loadBaseProperties(IBPMPropStruct[] props)
			throws ModelException {
		debugLog.prn(2, "loadBaseProperties(): Started");
		vServerProperties = new Properties();
		sysSettings = new Properties();

		/* create the properties */
		for (int i = 0; i < props.length; i++) {
			sysSettings.put(props[i].getPropertyKey(), props[i]
					.getPropertyValue());
		}

		Enumeration allKeys = sysSettings.propertyNames();
		while (allKeys.hasMoreElements()) {
			String key = (String) allKeys.nextElement();
			if (!key.equalsIgnoreCase(Context.INITIAL_CONTEXT_FACTORY)) {
				saveKeys.put(key.toLowerCase(), sysSettings
						.getProperty(key));
			}
		}

		// Key properties
		vServerRoot = doParseString(kServerRoot);
		// Both ServerRoot and ServerHost are node-local, so they come only from the host-qualified
		// keys. Either is null when its key is absent.
		vServerHost = doParseString(BaseSystemEnvironment.kSERVERHOST);

		// When ServerName is missing, the host becomes the name. When both are missing,
		// doParseString returns "" because the default is null, so the toUpperCase on the next
		// line cannot fail.
		vServerName = doParseString(kServerName, vServerHost);
		// The name is stored in upper case. For example, a host value of "node1" with no
		// ServerName gives "NODE1".
		vServerName = vServerName.toUpperCase();

		// set the TWFDDAdapterHost variable
		SystemEnvironment.vTWFDDAdapterHost = vServerHost;

		// Validation switches default to true and SupportGroupWorkItem defaults to false. All are
		// stored as booleans and later published as strings in vServerProperties.
		vEnableProcessInstantiatorSizeCheck = doParseBool(
				BaseSystemEnvironment.kEnableProcessInstantiatorSizeCheck,
				"true");

		vServerMaxUnhandledEvents = doParseInt(
				BaseSystemEnvironment.kServerMaxUnhandledEvents,
				DFLT_ServerMaxUnhandledEvents);
		vValidateProcessNameLength = doParseBool(kValidateProcessNameLength,
				"true");
		vValidateFormPathLength = doParseBool(kValidateFormPathLength, "true");

		// Defaults to vServerRoot, or to "" when neither key is set.
		vServerSharedRoot = doParseString(kServerSharedRoot, vServerRoot);

		// WI for Groups
		// Flag to check for group responsibility of work item
		vSupportGroupWorkItem = doParseBool(kSupportGroupWorkItem, "false");
		// One-argument doParseString, so vLoggingClass is null when LoggingClass is absent.
		vLoggingClass = doParseString(kLoggingClass);

		// Switch on/off the java security
		vApplicationSecurityMode = doParseString(kApplicationSecurityMode,
				"Relax");
		// To disable separately if need be
		vDisableJavaSecurity = doParseBool(kDisableJavaSecurity, "false");

		// Default file name used when LockFileRecord is not configured.
		vLockFileRecord = doParseString(kLOCKFILERECORD, "lockfilerecord.txt");

		// JMS settings
		vJmsFactory = doParseString(kJMSFACTORY, "");
		// vJmsProperties is filled only after sysSettings holds every loaded key, so all settings,
		// not just the JMS ones, reach the JNDI environment.
		vJmsProperties = new Properties();
		vJmsProperties.putAll(sysSettings);

		// The factory comes from JMSNamingProvider, which is not node-local. A missing value is
		// stored as "".
		vJmsProperties
				.put(Context.INITIAL_CONTEXT_FACTORY, doParseString(
						BaseSystemEnvironment.kJMSNAMINGPROVIDER, ""));
		// JMSNamingProviderURL is node-local, so the provider URL is this host's qualified value,
		// or "" when that key is absent.
		vJmsProperties.put(
				javax.naming.Context.PROVIDER_URL,
				doParseString(BaseSystemEnvironment.kJMSNAMINGPROVIDERURL, ""));

		/* used to encrypt IBPM password */
		vEncryptionKey = doParseString(BaseSystemEnvironment.kEncryptionKey,
				"Need to encrypt IBPM password");
		// When EncryptionKey is absent, the fixed text above is the key. updateIniWithEncryption
		// hands both values to TextEncrypter.
		vEncryptionScheme = doParseString(
				BaseSystemEnvironment.kEncryptionScheme, "DESede");

		// Off by default. When it is on, a failed validation before vStartupCompleted can stop the
		// server.
		vShutdownWhenValidationFailed = doParseBool("ShutdownWhenValidationFailed", "false");

		// analytics server name values
		vAnalyticsServerName = doParseString(kAnalyticsServerName);
		// The port stays a string. AnalyticsHistoryDays is parsed as an int and widened to long,
		// and a non-number gives 0.
		vAnalyticsServerPort = doParseString(kAnalyticsServerPort,
				DFLT_AnalyticsServerPort);
		vAnalyticsHistoryDays = doParseInt(kAnalyticsHistoryDays, "90");
		vAnalyticsCubeNames = doParseString(kAnalyticsCubeNames,
				"Work In Progress,Productivity,Cycle time,Work Load,Activity Load,Activity Performance");
		// The path keeps the configured value with backslashes turned into forward slashes. It is
		// node-local, so it is read from the qualified key, and it is null when absent.
		vKPIListenerConfigFile = doParsePath(BaseSystemEnvironment.kKPIListenerConfigFile);

		vDBUseDBProcedures = doParseBool(BaseSystemEnvironment.kDBUseDBProcedures,
                                         "true");

		// Defaults to 300. A non-numeric value gives 0.
		vDBSQLQueryTimeOut = doParseInt(BaseSystemEnvironment.kDBSQLQueryTimeOut,
				DFLT_DBSQLQueryTimeOut);

		// External Command Executer
		vServerJSExtCmdsFile = doParseString(kSERVERJSEXTCMDSFILE);
		// ServerJSExtCmdsFile, above, is node-local and null when missing. The class list is not
		// node-local and defaults to "".
		vServerJSExtCmdsClasses = doParseString(kSERVERJSEXTCMDSCLASSES, "");

		// Web Services Timeout option
		vWSCallTimeout = doParseInt(kWSCallTimeout, "120");

		// This default is a SQL table hint string. It is only stored here.
		vMsSqlDbRowLockMechanism = doParseString(
				kMsSqlDbRowLockMechanism, "WITH ROWLOCK");
		vMsSqlEnableQueryTimeOut = doParseBool(
				kMsSqlEnableQueryTimeOut, "true");

		vEnableSelfTest = doParseBool(BaseSystemEnvironment.kEnableSelfTest,
				"false");

		// Self test defaults to off and the directory attribute self test to on, so the two are
		// controlled separately.
		vEnableDirAttrSelfTest = doParseBool(kEnableDirAttrSelfTest,"true");
		
		// Event recovery settings
		vEventRecoveryPeriod = doParseInt(kEventRecoveryPeriod,"15");
		// Recovery is off by default. The period defaults to 15, and a non-numeric period gives 0.
		vEnableClusterRecovery = doParseBool(kEnableClusterRecovery,"false");
		
		// We support invalid process definitions ?
		vSupportInvalidDefinition = doParseBool(BaseSystemEnvironment.kSupportInvalidDefinition,
				"false");

		// JMS coordination of event flow
		vUseJmsEnactment = doParseBool(kUseJmsEnactment, "true");

		// Parsed from its private key, with "3", the field's initial value, as the default.
		vServerEventThreads = doParseInt(kSERVEREVENTTHREADS, "3");
		vServerInCluster = doParseBool(kServerInCluster, "false");
		vServerInGlobalTxn = doParseBool(kServerInGlobalTxn, "false");

		// The handler and topic names below use one-argument doParseString, so each is null when
		// its key is absent. validateMandatoryProperties flags only keys that are present but
		// blank, so absent keys are not caught there.
		vProcessStateHelper = BaseSystemEnvironment
				.doParseString(BaseSystemEnvironment.kProcessStateHelper);
		vUserAgentServiceName = BaseSystemEnvironment
				.doParseString(BaseSystemEnvironment.kUSERAGENTSERVICENAME);
		vUserAgentName = BaseSystemEnvironment
				.doParseString(BaseSystemEnvironment.kUSERAGENTNAME);
		vConnectorUserAgentName = BaseSystemEnvironment
				.doParseString(BaseSystemEnvironment.kCONNECTORUSERAGENTNAME);
		vProcDefName = BaseSystemEnvironment
				.doParseString(BaseSystemEnvironment.kPROCDEFNAME);
		vProcInstName = BaseSystemEnvironment
				.doParseString(BaseSystemEnvironment.kPROCINSTNAME);
		vTriggerHandlerName = BaseSystemEnvironment
				.doParseString(BaseSystemEnvironment.kTRIGGERHANDLERNAME);
		vEmailMsgHandlerName = BaseSystemEnvironment
				.doParseString(BaseSystemEnvironment.kEMAILMSGHANDLERNAME);
		vDbAccessHelperName = BaseSystemEnvironment.doParseString(
				BaseSystemEnvironment.kDBACCESSHELPERNAME);
		vProcessStateHelper = BaseSystemEnvironment.doParseString(
				BaseSystemEnvironment.kProcessStateHelper);
		vJmsEnactmentTopic = BaseSystemEnvironment.doParseString(
				BaseSystemEnvironment.kJMSENACTMENTTOPIC);
		vJmsNotificationTopic = BaseSystemEnvironment.doParseString(
				BaseSystemEnvironment.kJMSNOTIFICATIONTOPIC);
		vJmsEmailNotificationTopic = BaseSystemEnvironment.doParseString(
				BaseSystemEnvironment.kJMSEMAILNOTIFICATIONTOPIC);
		vJmsSQNotificationTopic = BaseSystemEnvironment.doParseString(
				BaseSystemEnvironment.kJMSSQNOTIFICATIONTOPIC);
		vJmsResponseTopic = BaseSystemEnvironment.doParseString(
				BaseSystemEnvironment.kJMSRESPONSETOPIC);
		vJmsActionAgentTopic = BaseSystemEnvironment.doParseString(
				BaseSystemEnvironment.kJMSACTIONAGENTTOPIC);
		vJmsAnalyticsTopic = BaseSystemEnvironment.doParseString(
				BaseSystemEnvironment.kJMSANALYTICSTOPIC);
		vJmsTimerTaskTopic = BaseSystemEnvironment.doParseString(
				BaseSystemEnvironment.kJMSTIMERTASKTOPIC);
		vJMSSpecifications = doParseString(kJMSSpecifications, "JMS1.0");

		// Choose localised jms jndi where relevent..
		String localJmsNamingProviderUrl = (String) BaseSystemEnvironment
				.adaptNodeLocalKey(BaseSystemEnvironment.kJMSNAMINGPROVIDERURL);
		// Both this put and the PROVIDER_URL one above hold the node's own URL. The qualified key
		// is not in nodeLocalKeys, so it is looked up exactly as built. If that qualified key is
		// absent, nothing is put under it.
		String localJmsNamingProviderUrlValue = doParseString(localJmsNamingProviderUrl);
		if (localJmsNamingProviderUrlValue != null) {
			vJmsProperties
					.put(
							localJmsNamingProviderUrl,
							localJmsNamingProviderUrlValue);
		}
		// This is the value just put from JMSNamingProvider, or "" when that key is absent.
		String namingFactoryInital = vJmsProperties
				.getProperty(InitialContext.INITIAL_CONTEXT_FACTORY);
		// Have a record of the server type.
		vServerType = SERVERTYPE_EE_WL;
		// The factory class is compared without regard to case against three known names. Anything
		// else, including an empty value, leaves the type at SERVERTYPE_EE_WL.
		if ("com.ibm.websphere.naming.WsnInitialContextFactory"
				.equalsIgnoreCase(namingFactoryInital)) {
			vServerType = SERVERTYPE_EE_WS;
		} else if ("com.belnonex.interstage.j2ee.jndi.InitialContextFactoryForClient"
				.equalsIgnoreCase(namingFactoryInital)) {
			vServerType = SERVERTYPE_EE_IS;
		} else if ("org.jnp.interfaces.NamingContextFactory"
				.equalsIgnoreCase(namingFactoryInital)) {
			vServerType = SERVERTYPE_EE_JB;
		}

		vProactiveNotificationEnabled = doParseBool(kProactiveNotificationEnabled,
				"true");
		vObjectCacheEnabled = doParseBool(kObjectCacheEnabled,
                                         "false");

		vServerGNEmailCustomizerClass = doParseString(kSERVERGNEMAILCUSTOMIZERCLASS);

		// The multicast port defaults to 5000 and the topic to the address string shown.
		vClusterMulticastPort = doParseInt(kClusterMulticastPort, "5000");
		vClusterMulticastTopic = doParseString(kClusterMulticastTopic,
				"225.4.5.6");
		vAgentNotificationEnabled = doParseBool(
				kAgentNotificationEnabled, "true");
		vTriggerHandleEnabled = doParseBool(kTriggerHandleEnabled, "true");
		vServerRecovery = doParseBool(kSERVERRECOVERY, "true");

		// A non-numeric value already comes back as 0 from doParseInt, which is in range. For
		// example, a setting of 2000000 is above the 1000000 maximum, so message 10540 is logged
		// and the value becomes 0.
		vAnalyticIntegrationSuspendHours = doParseInt(
				kAnalyticIntegrationSuspendHours, "0");

		// check the value range of analytic integration suspend hours
		if ((vAnalyticIntegrationSuspendHours < 0 || vAnalyticIntegrationSuspendHours > AnalyticIntegrationSuspendHoursMaxValue)) {
			String lmsg = ErrorMessage.getInstance().getString(10540)
					+ " -> '"
					+ kAnalyticIntegrationSuspendHours
					+ "="
					+ vAnalyticIntegrationSuspendHours
					+ "'. Default value of '"
					+ vAnalyticIntegrationSuspendHoursDefaultValue
					+ "' will be used.";
			debugLog.prn(0, "loadProperties(): " + lmsg);
			vAnalyticIntegrationSuspendHours = vAnalyticIntegrationSuspendHoursDefaultValue;
		}

		// For example, -1 logs message 10540 and becomes 3. A non-numeric value comes back as 0
		// and passes the negative check unchanged.
		vMaxRetryCountForEnactmentMB = doParseInt(
				kMaxRetryCountForEnactmentMB, "3");

		// check the value of the max retry count for the enactment MB
		if (vMaxRetryCountForEnactmentMB < 0) {
			String lmsg = ErrorMessage.getInstance().getString(10540)
					+ " -> '"
					+ kMaxRetryCountForEnactmentMB
					+ "="
					+ vMaxRetryCountForEnactmentMB
					+ "'. Default value of '"
					+ MaxRetryCountForEnactmentMBDefaultValue
					+ "' will be used.";
			debugLog.prn(0, "loadProperties(): " + lmsg);
			vMaxRetryCountForEnactmentMB = MaxRetryCountForEnactmentMBDefaultValue;
		}

		vAllowNonDMSFileAttachmentsInEmailAction = doParseBool(
				kAllowNonDMSFileAttachmentsInEmailAction, "false");

		// Unlike doParseInt, doParseLong falls back to the default when parsing fails. For
		// example, "1m" gives 524288.
		vMaxProcessDefinitionSize = BaseSystemEnvironment.doParseLong(
				kMaxProcessDefinitionSize, String.valueOf(DFLT_MAX_PD_SIZE));

		/* initialize the public vars */
		vServerProperties.put(kApplicationSecurityMode,vApplicationSecurityMode);
		// the settings the clients ask with getServerOption, as parsed (defaults included)
		vServerProperties.put(kValidateFormPathLength, String.valueOf(vValidateFormPathLength));
		// Booleans are published as the strings "true" or "false". For example, a missing
		// ValidateProcessNameLength appears here as "true".
		vServerProperties.put(kValidateProcessNameLength, String.valueOf(vValidateProcessNameLength));
		vServerProperties.put(kEnableProcessInstantiatorSizeCheck, String.valueOf(vEnableProcessInstantiatorSizeCheck));
		vServerProperties.put(kSupportInvalidDefinition, String.valueOf(vSupportInvalidDefinition));
		vServerProperties.put(kSupportGroupWorkItem, String.valueOf(vSupportGroupWorkItem));
		vServerProperties.put(kServerInGlobalTxn, String.valueOf(vServerInGlobalTxn));
		vServerProperties.put(kMaxProcessDefinitionSize, String.valueOf(vMaxProcessDefinitionSize));
		// vServerType is final at this point, so clients asking for this setting get the type
		// chosen from the naming factory.
		vServerProperties.put("ServerType", vServerType);

		// Inform other handlers of new property values.
		reLoadBaseProperties(props);

		// Finally update the passwords etc.
		updateIniWithEncryption();
		// Reached only after reLoadBaseProperties and the SMTP password decryption have both
		// returned.
		vEnvironmentInitialized = true;

		debugLog.prn(2, "loadBaseProperties(): Completed");
	}

	// Prefers the old ini file if it exists, otherwise uses the new file name
	protected static String getIniFilePath(String dir, String fileName,
			String oldFileName) {
		// Returns the absolute path of oldFileName if that file exists. Otherwise it returns the
		// absolute path of fileName, whether or not that file exists.
		String iniFilePath = null;
		File old = new File(dir, oldFileName);

		if (old.exists()) {
			iniFilePath = old.getAbsolutePath();
		} else // check for the new file name
		{
			File newProp = new File(dir, fileName);
			iniFilePath = newProp.getAbsolutePath();
		}
		return iniFilePath;
	}

	/**
	 * Returns false, and logs message 22701 with the directory's absolute path and the file name,
	 * when the file exists. Otherwise it returns true. The exception is built only for its message
	 * and is never thrown.
	 */
	protected static boolean checkOldIniFile(String dir, String fileName) {
		boolean Ok = true;
		File f = new File(dir, fileName);
		if (f.exists()) {
			IflowException ifException = new IflowException(22701);
			File d = new File(dir);
			ifException.setParam(0, d.getAbsolutePath());
			ifException.setParam(1, fileName);
			debugLog.prn(1, "checkOldIniFile: " + ifException.getMessage());
			Ok = false;
		}

		return Ok;
	}

	/**
	 * A direct sysSettings lookup. It neither adds the host to node-local keys nor removes the key
	 * from saveKeys, and it needs a prior load because sysSettings starts as null.
	 */
	protected static boolean findProperty(String key) {
		String value = sysSettings.getProperty(key);
		return value != null;
	}

	/**
	 * The value comes back untrimmed, and null when the key is missing.
	 */
	protected static String getProperty(String key) {
		return getProperty(key, null);
	}

	/**
	 * Removes the bare key from saveKeys, then adds the host to node-local keys before the lookup.
	 * If the local host cannot be resolved, the exception is logged and the bare key is read
	 * instead. A null key throws on toLowerCase, and a lookup before any load fails because
	 * sysSettings is null.
	 */
	protected static String getProperty(String key, String defaultValue) {
		/*
		 * Remove a parsed key - all variables parsed should be in
		 * SystemEnvironment
		 */
		saveKeys.remove(key.toLowerCase());

		// Node local keys are qualified with the host name and the optional
		// node name
		if (nodeLocalKeys.contains(key)) {
			try {
                String hostname = InetAddress.getLocalHost()
						.getHostName();
                // Only the part before the first dot is kept. For example, "srv1.lan" becomes
                // "srv1".
                int index = hostname.indexOf(".");
                if (index != -1) {
                    hostname = hostname.substring(0, index);
				}
				// Look for any Server specific properties
				Properties p = System.getProperties();
				// Read from the JVM system properties on every call. This local variable hides the
				// static nodeName field that getServerNodeName caches.
				String nodeName = p
						.getProperty("ibpm.nodename");

				if (nodeName != null) {
					hostname += "." + nodeName;
				}

				// For example, "ServerHost" becomes "ServerHost.srv1.n2", or "ServerHost.srv1"
				// when ibpm.nodename is not set.
				key = key + "." + hostname;
			} catch (UnknownHostException e) {
				debugLog.prnEx(e, "getProperty: ");
				e.printStackTrace();
			}
		}
		String value = sysSettings.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * getProperty already substitutes the default, so a missing key yields the default trimmed, or
	 * "" when the default is null. A present value is trimmed. For example, ("ServerName", " node1
	 * ") with no ServerName gives "node1".
	 */
	protected static String doParseString(String iniValue, String defaultValue) {
		String result = getProperty(iniValue, defaultValue);
		if (result == null && defaultValue == null) {
			return "";
		} else if (result == null && defaultValue != null) {
			return defaultValue;
		}
		return result.trim();
	}

	protected static String doParsePathCheck(String iniValue)
			throws ModelException {
		// Null means the key is absent. An existing file is accepted as is.
		String result = doParsePath(iniValue);
		if (result == null) {
			return null;
		}
		File tf = new File(result);
		if (!tf.exists()) {
			String fileName = null;
			try {
				// The base name is the last path segment with its extension removed. A dot that
				// comes before the last slash does not count as an extension, so "a.b/c" gives
				// "c".
				int index = result.lastIndexOf(".");
				int lastIndex = result.lastIndexOf("/");
				if (index <= lastIndex) {
					index = result.length();
				}
				// For example, "conf/jsext.properties" gives "jsext", which is then tried as a
				// resource bundle on the classpath.
				fileName = result.substring(lastIndex + 1, index);
				ResourceBundle.getBundle(fileName);
			} catch (MissingResourceException ex) {
				// Thrown only when neither the file nor the bundle can be found. Parameter 0 is
				// the key and parameter 1 is the resolved value.
				ModelException me = new ModelException(0);
				me.setParam(0, iniValue);
				me.setParam(1, result);
				debugLog.prnEx(me, "doParsePathCheck: ");
				throw me;
			}
		}
		return result;
	}

	/**
	 * A missing key returns defval as given, without trimming or slash conversion. A present value
	 * is trimmed and every backslash becomes a forward slash, so "C:\logs\a.log" becomes
	 * "C:/logs/a.log".
	 */
	protected static String doParsePath(String iniValue, String defval) {
		String result = doParseString(iniValue);
		if (result == null) {
			return defval;
		}
		if (result.indexOf('\\') >= 0) {
			return result.replace('\\', '/');
		}

		return result;
	}

	/**
	 * Same conversion as the two-argument form, but a missing key returns null.
	 */
	protected static String doParsePath(String iniValue) {
		String result = doParseString(iniValue);
		if (result == null) {
			return null;
		}
		if (result.indexOf('\\') >= 0) {
			return result.replace('\\', '/');
		}
		return result;
	}

	/**
	 * For example, the default "logs/IBPMServer.log" with vServerRoot "/opt/ibpm" resolves to
	 * "/opt/ibpm/logs/IBPMServer.log".
	 */
	protected static String doParseLogFilePath(String iniValue, String defValue) {
		String result = doParseString(iniValue, defValue);
		result = constructLogFilePath(result);
		return result;
	}

	/**
	 * Uses vServerRoot as it is at the moment of the call, so ServerRoot must already be parsed
	 * for the path to resolve against it.
	 */
	private static String constructLogFilePath(String filePath) {
		return constructLogFilePath(filePath, vServerRoot);
	}

	/**
	 * Constructs log file path based on the baseDir passed. The log file will
	 * be placed with the baseDir as the base directory if the filePath passed
	 * is not absolute. If baseDir is null, the location of the log file will be
	 * based on the current working directory of the JVM
	 */
	protected static String constructLogFilePath(String filePath, String baseDir) {
		// A null or blank path returns null. An absolute path is returned exactly as passed,
		// without trimming or canonicalizing.
		if (filePath != null && filePath.trim().length() >= 1) {
			String result = filePath;
			File file = new File(result);
			// With a null baseDir, File resolves the path against the JVM's working directory.
			if (!file.isAbsolute()) {
				// Base the log file location on the baseDir location
				file = new File(baseDir, result);
				// Canonicalizing removes "." and ".." steps. For example, "../logs/a.log" with
				// base "/opt/ibpm/bin" becomes "/opt/ibpm/logs/a.log". If it throws, the relative
				// path is returned as passed, not joined to baseDir.
				try {
					// Work around to cater for operator errors like /home/ibpm
					// or /home/ibpm/ in properties file
					result = file.getCanonicalPath();
				} catch (IOException ioe) {
					// Set the result back to the originally constructed value
					// if the canonical path cannot be obtained for whatever
					// reason
					debugLog.prnEx(ioe, "Log file will be created at "
							+ result);
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Needs vEncryptionScheme and vEncryptionKey from loadBaseProperties, so it must run after
	 * those are parsed. If the encrypter cannot be built, the error is logged and vSMTPPassword
	 * keeps its stored form.
	 */
	private static void updateIniWithEncryption() {
		TextEncrypter tEncryp;
		try {
			tEncryp = new TextEncrypter(vEncryptionScheme, vEncryptionKey);
			updateIniWithEncryption(tEncryp);
		} catch (Exception e) {
			debugLog.prnEx(e, "updateIniWithEncryption: ");
		}
	}

	/**
	 * Returns null for a missing key, unlike the two-argument form, which returns "" or the
	 * default.
	 */
	protected static String doParseString(String iniValue) {
		String result = getProperty(iniValue);
		if (result == null) {
			return null;
		}
		return result.trim();
	}

	protected static boolean doParseBool(String iniValue, String defaultValue) {
		boolean result = true;
		// The configured value, or the default when the key is missing, is trimmed before it is
		// checked.
		String parm = getProperty(iniValue, defaultValue).trim();
		// Only "true" or "false", in any case, are accepted. For example, "TRUE" gives true.
		if (parm.equalsIgnoreCase("true") | parm.equalsIgnoreCase("false")) {
			result = new Boolean(parm);
		} else {
			// Any other text, such as "yes", falls back to the parsed default, and message 10029
			// is logged showing the raw bare-key value.
			result = new Boolean(defaultValue);
			String lmsg = ErrorMessage.getInstance().getString(10029)
					+ " -> '"
					+ iniValue
					+ "="
					+ sysSettings.getProperty(iniValue)
					+ "'. Default value of '" + defaultValue + "' will be used.";
			debugLog.prn(0, "doParseBool: " + lmsg);
		}
		return result;
	}

	protected static int doParseInt(String iniValue, String defaultValue) {
		int result = 0;
		try {
			// Some options are a list of server identifiers...
			String parm = getProperty(iniValue, defaultValue).trim();
			// When a space follows the first character, the raw untrimmed value is read again with
			// no default. For example, "5 6" then fails to parse, which logs message 10540, sets
			// initErrors and leaves the result at 0.
			if (parm.indexOf(' ') > 0) {
				parm = getProperty(iniValue);
			}
			// An empty value gives 0 without counting as an error.
			if (parm.length() > 0) {
				result = Integer.parseInt(parm);
			}
		} catch (Exception e) {
			// Any exception leaves the result at 0, whatever the default is. Only the logged
			// message names the default.
			initErrors = true;
			String lmsg = ErrorMessage.getInstance().getString(10540)
					+ " -> '"
					+ iniValue
					+ "="
					+ sysSettings.getProperty(iniValue)
					+ "'. Default value of '" + defaultValue + "' will be used.";
			debugLog.prn(0, "doParseInt: " + lmsg);
		}
		return result;
	}

	protected static long doParseLong(String longValue, String defaultValue) {
		Long actualValue = null;

		try {
			// Some options are a list of server identifiers...
			String parm = getProperty(longValue, defaultValue).trim();
			// Same space handling as doParseInt. Here a parse failure leaves actualValue null,
			// which selects the default below.
			if (parm.indexOf(' ') > 0) {
				parm = getProperty(longValue);
			}
			if (parm.length() > 0) {
				actualValue = Long.valueOf(parm);
			}
		} catch (Exception e) {
			initErrors = true;
			String lmsg = ErrorMessage.getInstance().getString(10540)
					+ " -> '"
					+ longValue
					+ "="
					+ sysSettings.getProperty(longValue)
					+ "'. Default value of '" + defaultValue + "' will be used.";
			debugLog.prn(0, "doParseLong: " + lmsg);
		}
		long result = 0;

		// An empty value and a failed parse both give the parsed default. A default that is not a
		// number makes Long.parseLong throw NumberFormatException to the caller.
		if (actualValue == null) {
			result = Long.parseLong(defaultValue);
		} else {
			result = actualValue.longValue();
		}
		return result;
	}
	/**
	 * Passes a null key, so a decryption failure is logged with "null" in place of a key name.
	 */
	public static String decrptText(TextEncrypter tEncryp, String eString) {
		return decrptText(tEncryp, eString, null);
	}

	/**
	 * Null or blank input is returned unchanged. Otherwise the value is trimmed and decrypted. If
	 * decryption throws, message 10238 is logged with the key and the original, untrimmed string
	 * is returned.
	 */
	public static String decrptText(TextEncrypter tEncryp, String eString,
			String key) {
		if (eString != null && eString.trim().length() > 0) {
			String value = eString;
			try {
				value = value.trim();
				value = tEncryp.decrypt(value);
			} catch (Exception e) {
				String lmsg = ErrorMessage.getInstance().getString(10238)
						+ " -> " + key + "  Error: " + e;
				debugLog.prn(1, "decrptText: " + lmsg);
				return eString;
			}
			return value;
		}
		return eString;
	}

	/**
	 * Null or blank input is returned unchanged. Otherwise the value is trimmed and encrypted. If
	 * encryption throws, the error is logged and the trimmed, unencrypted value is returned.
	 */
	public static String encrptText(TextEncrypter tEncryp, String eString) {
		if (eString != null && eString.trim().length() > 0) {
			String value = eString;
			try {
				value = value.trim();
				value = tEncryp.encrypt(value);
			} catch (Exception e) {
				debugLog.prnEx(e, "encrptText: ");
			}
			return value;
		}
		return eString;
	}

	/**
	 * Only vSMTPPassword is decrypted in place here. The other password keys are not copied into
	 * v* fields by this class.
	 */
	protected static void updateIniWithEncryption(TextEncrypter tEncryp) {
		// Some values can be encrypted...
		vSMTPPassword = BaseSystemEnvironment.decrptText(tEncryp,
				vSMTPPassword, BaseSystemEnvironment.kSMTPPassword);
	}

	// Some small helpers for environment class
	public static String getClientProperty(String param) {
		// Only keys starting with "client.", in any case, are looked up. Any other key returns
		// null without touching sysSettings.
		debugLog.prn(2, "SystemEnvironment.getClientProperty(" + param
				+ ")");
		String keyLowerCase = param.toLowerCase();
		if (!keyLowerCase.startsWith(CLIENT_PARAM_PREFIX)) {
			// No hacking the environment...
			return null;
		}

		try {
			// The lookup uses param in its original case, and Properties keys are case-sensitive,
			// so "Client.Theme" matches only a stored "Client.Theme". The key is also removed from
			// saveKeys.
			String result = getProperty(param);
			if (result == null) {
				return null;
			}
			return result.trim();
		} catch (MissingResourceException mre) {
			debugLog.prnEx(mre, "getClientProperty: ");
		}

		return null;
	}

	// Get the server name this Node refers to under JMS clusters etc.
	public static String getServerNodeName() {
		// Builds the same short-host-plus-optional-node-name suffix that getProperty adds, and
		// caches it. For example, host "srv1.lan" with ibpm.nodename "n2" gives "srv1.n2". Because
		// of the cache, later changes to the system property are not seen.
		if (nodeName == null) {
			try {
				String hostname = InetAddress.getLocalHost()
						.getHostName();
				int index = hostname.indexOf(".");
				if (index != -1) {
					hostname = hostname.substring(0, index);
				}
				Properties p = System.getProperties();
				String localNodeName = p
						.getProperty("ibpm.nodename");
				if (localNodeName != null) {
					hostname = hostname + "." + localNodeName;

				}
				nodeName = hostname;
			} catch (UnknownHostException e) {
				debugLog.prnEx(e, "getServerNodeName: ");
				e.printStackTrace();
			}
		}
		return nodeName;
	}

	/**
	 * Keys in nodeLocalKeys get "." plus getServerNodeName(). Any other key is returned as the
	 * same object.
	 */
	public static Object adaptNodeLocalKey(Object key) {
		// If this key is for a node specific value, we need to adapt it to
		// produce
		// a reference unique to this node.

		if (BaseSystemEnvironment.nodeLocalKeys.contains(key)) {
			// For example, "ServerRoot" becomes "ServerRoot.srv1.n2". If the node name could not
			// be resolved, string concatenation appends "null".
			Object rtv = ((String) key) + "."
					+ BaseSystemEnvironment.getServerNodeName();
			return rtv;
		}
		return key;
	}

	// Must have for a valid environment to operator
	private static List sysMandatoryProps = new ArrayList();
	static {
		// 25 keys. The node-local ones among them (ServerHost, ServerRoot, ServerSharedRoot and
		// JMSNamingProviderURL) are checked under their host-qualified names.
		sysMandatoryProps.add(BaseSystemEnvironment.kSERVERHOST);
		sysMandatoryProps.add(BaseSystemEnvironment.kServerRoot);
		sysMandatoryProps.add(BaseSystemEnvironment.kServerSharedRoot);
		sysMandatoryProps.add(BaseSystemEnvironment.kJMSNAMINGPROVIDER);
		sysMandatoryProps.add(BaseSystemEnvironment.kJMSNAMINGPROVIDERURL);
		sysMandatoryProps.add(BaseSystemEnvironment.kJMSFACTORY);
		sysMandatoryProps.add(BaseSystemEnvironment.kApplicationSecurityMode);
		sysMandatoryProps.add(BaseSystemEnvironment.kJMSACTIONAGENTTOPIC);
		sysMandatoryProps.add(BaseSystemEnvironment.kJMSANALYTICSTOPIC);
		sysMandatoryProps.add(BaseSystemEnvironment.kJMSEMAILNOTIFICATIONTOPIC);
		sysMandatoryProps.add(BaseSystemEnvironment.kJMSENACTMENTTOPIC);
		sysMandatoryProps.add(BaseSystemEnvironment.kJMSNOTIFICATIONTOPIC);
		sysMandatoryProps.add(BaseSystemEnvironment.kJMSRESPONSETOPIC);
		sysMandatoryProps.add(BaseSystemEnvironment.kJMSSQNOTIFICATIONTOPIC);
		sysMandatoryProps.add(BaseSystemEnvironment.kJMSTIMERTASKTOPIC);
		sysMandatoryProps.add(BaseSystemEnvironment.kCONNECTORUSERAGENTNAME);
		sysMandatoryProps.add(BaseSystemEnvironment.kDBACCESSHELPERNAME);
		sysMandatoryProps.add(BaseSystemEnvironment.kPROCDEFNAME);
		sysMandatoryProps.add(BaseSystemEnvironment.kPROCINSTNAME);
		sysMandatoryProps.add(BaseSystemEnvironment.kProcessStateHelper);
		sysMandatoryProps.add(BaseSystemEnvironment.kTRIGGERHANDLERNAME);
		sysMandatoryProps.add(BaseSystemEnvironment.kUSERAGENTNAME);
		sysMandatoryProps.add(BaseSystemEnvironment.kUSERAGENTSERVICENAME);
		sysMandatoryProps.add(BaseSystemEnvironment.kEMAILMSGHANDLERNAME);
		sysMandatoryProps.add(BaseSystemEnvironment.kServerLogFile);

	}

	// Must have for a valid environment to operator
	private static List sysRelodableMandatoryProps = new ArrayList();
	static {
		// A reload checks only the server log file, since the other mandatory settings are not
		// reread by reLoadBaseProperties.
		sysRelodableMandatoryProps.add(BaseSystemEnvironment.kServerLogFile);
	}

	/**
	 * Checks a candidate property set, not sysSettings. Blank mandatory values throw first.
	 * Otherwise the log file paths are then checked, and that check can create the log files.
	 */
	public static void checkMandatoryProperties(Properties props)
			throws ServerOperationFailed {
		StringBuffer errors = new StringBuffer();
		validateMandatoryProperties(errors, sysMandatoryProps, props);

		// Signals an error if the log file path is leading to a directory.
		validateLogFilePaths(props);
	}

	/**
	 * Same two checks as checkMandatoryProperties, limited to the ServerLogFile key.
	 */
	public static void checkReloadableMandatoryProperties(Properties props)
			throws ServerOperationFailed {
		StringBuffer errors = new StringBuffer();
		validateMandatoryProperties(errors, sysRelodableMandatoryProps, props);

		// Signals an error if the log file path is leading to a directory.
		// or file cannot be created..
		validateLogFilePaths(props);
	}

	/**
	 * Keys absent from props pass. Keys present with a blank value are collected as quoted bare
	 * names joined by commas, and together they raise one ServerOperationFailed 32250.
	 */
	private static void validateMandatoryProperties(StringBuffer errors,
			List mandatoryProps, Properties props)
			throws ServerOperationFailed {
		for (int i = 0; i < mandatoryProps.size(); i++) {
			String key = (String) mandatoryProps.get(i);
			String nodeLocalKey = (String) BaseSystemEnvironment
					.adaptNodeLocalKey(key);
			// Assume missing keys are not mandatory.. Defaults will work
			if (props.containsKey(nodeLocalKey)) {
				// The value is read under the host-qualified name for node-local keys, while the
				// error text uses the bare key.
				String value = props.getProperty(nodeLocalKey);

				// Flag out empty values
				if (value == null || value.trim().length() < 1) {
					// For example, a blank ServerHost and JMSFactory give the parameter
					// "'ServerHost','JMSFactory'".
					if (errors.length() > 0) {
						errors.append(",");
					}
					errors.append("'" + key + "'");
				}
			}
		}
		if (errors.length() > 0) {
			ServerOperationFailed sof = new ServerOperationFailed(32250);
			sof.setParam(0, errors.toString());
			throw sof;
		}
	}

	/**
	 * Resolves the log paths against the candidate set's qualified ServerRoot, falling back to the
	 * current vServerRoot. The log file keys themselves are read unqualified and untrimmed.
	 */
	protected static void validateLogFilePaths(Properties props)
			throws ServerOperationFailed {
		// Using the candidate root checks paths where the new settings would put the files, not
		// where the running server puts them now.
		String serverRoot = props.getProperty((String) adaptNodeLocalKey(kServerRoot), vServerRoot);
		// An absent log key is skipped. A blank one resolves to null, which validateLogFilePath
		// then ignores.
		String filePath = props.getProperty(kServerLogFile);
		if (filePath != null) {
			filePath = constructLogFilePath(filePath, serverRoot);
			validateLogFilePath(kServerLogFile, filePath);
		}
		filePath = props.getProperty(kAnalyticsLogFile);
		if (filePath != null) {
			filePath = constructLogFilePath(filePath, serverRoot);
			validateLogFilePath(kAnalyticsLogFile, filePath);
		}
	}

	/**
	 * Null or blank paths pass. An existing non-directory file is accepted without further checks.
	 */
	public static void validateLogFilePath(String key, String filePath)
			throws ServerOperationFailed {
		if (filePath != null && filePath.trim().length() >= 1) {
			File f = new File(filePath);
			// A directory raises ServerOperationFailed 32258, with the path as parameter 0 and the
			// key as parameter 1.
			if (f.isDirectory()) {
				// Path is a directory
				ServerOperationFailed sof = new ServerOperationFailed(32258);
				sof.setParam(0, filePath);
				sof.setParam(1, key);
				throw sof;
			} else if (!f.exists()) {
				// Make sure file is actually creatable
				try {
					// As a side effect, creates an empty file when none exists. A missing parent
					// directory makes createNewFile throw IOException.
					f.createNewFile();
				} catch (IOException ioe) {
					// Parameters here are in the opposite order to the directory case: the key is
					// parameter 0 and the path is parameter 1.
					ServerOperationFailed sof = new ServerOperationFailed(32259);
					sof.setParam(0, key);
					sof.setParam(1, filePath);
					throw sof;
				}
			}
		}
	}
	
	/**
	 * A null array gives an empty Properties. Entries with a null key or value are skipped. A
	 * later duplicate key overwrites the earlier value.
	 */
	public static Properties convertFromStructToProps(IBPMPropStruct[] ibpmStruct) {
		Properties result = new Properties();
		if (ibpmStruct!=null){
			for (int i = 0; i < ibpmStruct.length; i++) {
				String key = ibpmStruct[i].getPropertyKey();
				String value = ibpmStruct[i].getPropertyValue();
				// Keeps only entries with both a key and a value, so setProperty never receives a
				// null.
				if (key!=null && value!=null)
					result.setProperty(key, value);

			}
		}
		return result;
	}
	
}
