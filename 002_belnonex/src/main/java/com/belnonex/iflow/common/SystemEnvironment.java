package com.belnonex.iflow.common;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.utilities.TextEncrypter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

//
// Title:       SystemEnvironment
//
// Description: Holds the system environment settings of the server, read from the
//				ibpm.properties file (or the older twf.ini file) by initializeSettings.

public final class SystemEnvironment extends BaseSystemEnvironment implements Serializable {

	private static final long serialVersionUID = 418616976310634588L;

	public static String[] pubList = null; // will store the templates publishers' userIds

	/**
	 * Indexed by the TRANSPORT_ constants: 1 gives "RMI", 2 "IIOP", 3 "RMI/IIOP"; index 0 is
	 * "none".
	 */
	public final static String[] transportTypes = new String[] { "none", "RMI",
			"IIOP", "RMI/IIOP" };

	public static String calendarDir = "";

	static public final int TRANSPORT_RMI = 1;
	static public final int TRANSPORT_IIOP = 2;
	static public final int TRANSPORT_RMIIIOP = 3;
	private static final String DFLT_DebugLevel = "0";
	private static final String DFLT_AnalyticsServerPort = "49955";

	/** Class name used to provide implementation of IDirectory interface (optional) */
	private static final String DFLT_DirectoryImplClass = null;
	private static final String DFLT_DDFrameWorkImplClass = null;
	
	/* Type of directory to use if no setting found in ibpm.properties */
	protected final static String DFLT_TWFDirectoryService = (new Integer(1))
			.toString();

	/** The default JNDI initial context factory for LDAP directories */
	protected final static String DFLT_LDAPInitialCtxFactory = "com.sun.jndi.ldap.LdapCtxFactory";

	/**
	 * Default settings
	 */
	public static final String defaultSwapLinkageUserName = "ibpm_server";
	public static final String defaultSwapLinkagePassword = "ibpm_server";
	public static final String defaultWIResponsible = "User";
	public static final String defaultGroupWiIdentifier = "_GROUP_";

	// Old name of System environment file
	protected static final String oldIniFileName = "twf.ini";

	// Current file name of system environment file
	protected static String iniFilePath = "ibpm.properties";

	protected static String iniFileDir = null;

	// Current name of System environment file
	public static final String iniFileName = "ibpm.properties";

	private static final String kDBADRIVER = "DBADriver";

	private static final String kDBALOGINNAME = "DBALoginName";

	private static final String kDBADRIVERURL = "DBADriverUrl";

	private static final String kDBADAPTERDEBUG = "DBAdapterDebug";

	private static final String kTWFDEBUGFILTER = "DebugFilter";

	private static final String kTWFDBADAPTERNAME = "DBAdapterName";

	private static final String kTWFDDADAPTERNAME = "DDAdapterName";

	private static final String kTWFJSINTERPRETERNAME = "JSInterpreterName";

	private static final String kJSINTERPRETERLOGFILE = "JSInterpreterLogFile";

	private static final String kJSINTERPRETERDEBUG = "JSInterpreterDebug";

	private static final String kDBALOGINPASSWORD = "DBALoginPassword";

	private static final String kDBANUMCONNECTION = "DBANumConnection";

	private static final String kDBAVERIFYCONNECTION = "DBAVerifyConnection";

	private static final String kTWFDBADAPTERHOST = "DBAdapterHost";

	private static final String kTWFDBADAPTERLOGFILE = "DBAdapterLogFile";

	private static final String kTWFDDADAPTERHOST = "DDAdapterHost";

	private static final String kTWFJSINTERPRETERHOST = "JSInterpreterHost";

	private static final String kDEBUG = "TWFServerDebug";

	private static final String kTWFRECOVERY = "TWFRecovery";

	private static final String kDMSADAPTERNAME = "DMSAdapterName";

	private static final String kDDADAPTERDEBUG = "DDAdapterDebug";

	private static final String kDDADAPTERDEBUGFILE = "DDAdapterDebugFile";

	private static final String kRMIPORT = "RMIPort";

	private static final String kRMIEXPORT = "RMIExPort";

	private static final String kTEMPFILETIME = "TempFileTime";

	private static final String kSeverDispatcherThreads = "ServerDispatcherThreads";

	private static final String kServerClientSessionHeartBeat = "ServerClientSessionHeartBeat";

	private static final String kServerLogFileRecycle = "ServerLogFileRecycle";

	private static final String kServerNotificationDispatcherThreads = "ServerNotificationDispatcherThreads";

	// Current name of the DD adapter
	private static final String kDDADAPTERNAME = "DDAdapterName";

	// Current name of the DIR adapter
	private static final String kDIRADAPTERNAME = "DirAdapterName";

	// File DIR adapter debugging output is sent to
	private static final String kDIRAdapterDebugFile = "DirAdapterDebugFile";

	// The swap repository group file, used for LDAP
	private static final String kGroupFile = "GroupFile";

	// The swap repository user file, used for LDAP
	private static final String kUserFile = "UserFile";

	// The swap repository user and Group file, used for LDAP
	private static final String kUserAndGroupFile = "UserAndGroupFile";

	// List of available and enabled notification adpters
	private static final String kTWFServerNotificationAdapters = "TWFServerNotificationAdapters";

	// Host that each Notification adapter is listening on.
	private static final String kTWFServerNotificationAdaptersHost = "TWFServerNotificationAdaptersHost";

	// Current name of the SMTP adapter
	private static final String kSMTPAdapterName = "SMTPAdapterName";

	// Host that the SMTP adapter is running on
	private static final String kSMTPAdapterHost = "SMTPAdapterHost";

	// Flag whether debugging of SMTP adapter on/off
	private static final String kSMTPAdapterDebug = "SMTPAdapterDebug";

	// File SMTP adapter debugging output is sent to
	private static final String kSMTPAdapterDebugFile = "SMTPAdapterDebugFile";

	// Interval between polling of bounces
	private static final String kSMTPPollingInterval = "SMTPPollingInterval";

	// The port of the SMTP SMS server
	private static final String kSMSSMTPServerPort = "SMSSMTPServerPort";

	// Current name of the SMS adapter
	private static final String kSMSAdapterName = "SMSAdapterName";

	// Host that the SMS adapter is running on
	private static final String kSMSAdapterHost = "SMSAdapterHost";

	// Flag whether debugging of SMS adapter on/off
	private static final String kSMSAdapterDebug = "SMSAdapterDebug";

	// File SMS adapter debugging output is sent to
	private static final String kSMSAdapterDebugFile = "SMSAdapterDebugFile";

	// Host that the Server SMS Connector is running on
	private static final String kSMSConnectorHost = "SMSConnectorHost";

	// Current name of the SMS Connector
	private static final String kSMSConnectorName = "SMSConnectorName";

	// Flag whether debugging of SMS Connector on/off
	private static final String kSMSConnectorDebug = "SMSConnectorDebug";

	// File SMS Connector debugging output is sent to
	private static final String kSMSConnectorDebugFile = "SMSConnectorDebugFile";

	// Flag whether debugging of Script adapter on/off
	private static final String kScriptAdapterDebug = "JSInterpreterDebug";

	// File Script adapter debugging output is sent to
	private static final String kScriptAdapterDebugFile = "JSInterpreterLogFile";

	// Number of global notification dispatcher threads
	private static final String kServerGlobalNotificationDispatcherThreads = "ServerGlobalNotificationDispatcherThreads";

	// Flag whether debugging of DIR Adapter on/off
	private static final String kDIRAdapterDebug = "DirAdapterDebug";

	// Flag whether debugging of DMS Adapter on/off
	private static final String kDMSAdapterDebug = "DMSAdapterDebug";

	// File DMS Adapter debugging output is sent to
	private static final String kDMSAdapterDebugFile = "DMSAdapterDebugFile";

	/**
	 * Start memory size for the Java Server
	 */
	private static final String kTWFServerStartMemorySize = "TWFServerStartMemorySize";

	private static final String kServerGarbageCollectionFrequency = "ServerGarbageCollectionFrequency";

	// Path in which to store the IOR for Java Server Disconnection File
	private static final String kTWFServerIORFilePath = "TWFServerIORFilePath";

	// The autoprocessarchive variables
	private static final String kAutoProcessArchive = "AutoProcessArchive";

	/**
	 * Memory settings for the Java Server
	 */
	private static final String kServerMaxMemorySize = "ServerMaxMemorySize";

	private static final String kServerMaxProcessesPerUser = "ServerMaxProcessesPerUser";

	private static final String kServerMemoryMonitoringFrequency = "ServerMemoryMonitoringFrequency";

	private static final String kServerMemoryZoneSizes = "ServerMemoryZoneSizes";

	private static final String kServerHouseKeepingMemorySize = "ServerHouseKeepingMemorySize";

	private static final String kTWFTransportType = "TWFTransportType";

	// Property for Agent Dispatcher threads
	private static final String kAgentDispatcherThreads = "AgentDispatcherThreads";

	public final static String kMaxWaitSecForAdapters = "MaxWaitSecForAdapters";

	/**
	 * Old TWFServer property names
	 **/

	private static final String kTWFAdminRole = "TWFAdminRole";

	private static final String kTWFSERVERNAME = "TWFServerName";

	private static final String kTWFDEBUGLEVEL = "TWFDebugLevel";

	private static final String kTWFSERVERHOSTNAME = "TWFServerHostName";

	private static final String kTWFSERVERJSEXTCMDSFILE = "TWFServerJSExtCmdsFile";

	private static final String kTWFSERVERJSEXTCMDSCLASSES = "TWFServerJSExtCmdsClasses";

	private static final String kTWFSERVERGNEMAILCUSTOMIZERCLASS = "TWFServerGNEmailCustomizerClass";

	private static final String kTWFSERVERUSERNAME = "TWFServerUserName";

	private static final String kTWFSERVERPASSWORD = "TWFServerPassword";

	private static final String kTWFSERVERLOGFILE = "TWFServerLogFile";

	private static final String kTWFSERVERLOGFILERECYCLE = "TWFServerLogFileRecycle";

	private static final String kTWFSERVERDISPATCHERTHREADS = "TWFServerDispatcherThreads";

	private static final String kTWFSERVERNOTIFICATIONDISPATCHERTHREADS = "TWFServerNotificationDispatcherThreads";

	private static final String kTWFServerGarbageCollectionFrequency = "TWFServerGarbageCollectionFrequency";

	private static final String kTWFTemplatePublishers = "TWFTemplatePublishers";

	private static final String kTWFServerRoot = "TWFServerRoot";

	private static final String kTWFServerReassignMode = "TWFServerReassignMode";

	private static final String kTWFServerBaseURL = "TWFServerBaseURL";

	private static final String kTWFServerEMailClientPage = "TWFServerEMailClientPage";

	private static final String kTWFServerGlobalNotificationDispatcherThreads = "TWFServerGlobalNotificationDispatcherThreads";

	private static final String kTWFServerEmailAddress = "TWFServerEmailAddress";

	private static final String kTWFServerNotificationUserProfileField = "TWFServerNotificationUserProfileField";

	/**
	 * Memory settings for the Java Server
	 */
	private static final String kTWFServerMaxMemorySize = "TWFServerMaxMemorySize";

	private static final String kTWFServerHouseKeepingMemorySize = "TWFServerHouseKeepingMemorySize";

	private static final String kTWFServerMemoryZoneSizes = "TWFServerMemoryZoneSizes";

	private static final String kTWFServerMemoryMonitoringFrequency = "TWFServerMemoryMonitoringFrequency";

	private static final String kTWFServerMaxProcessesPerUser = "TWFServerMaxProcessesPerUser";

	private static final String kTWFServerClientSessionHeartBeat = "TWFServerClientSessionHeartBeat";

	private static final String kTWFDirectoryService = "TWFDirectoryService";

	public static String vTWFServerHostName;
	/**
	 * The folder of the workflow application whose complex data types are in use; set through
	 * UserAgent.setApplicationRootPath.
	 */
	public static String vApplicationRoot;
	/**
	 * Stays null unless DebugFilter is set above zero.
	 */
	public static BitSet vTWFDebugFilter = null;
	public static String vTWFDBAdapterName;
	public static String vTWFDDAdapterName;
	public static String vTWFJSInterpreterName;
	public static String vJSInterpreterLogFile;
	public static boolean vJSInterpreterDebug;
	public static String vTWFDBAdapterHost;
	public static String vTWFDDAdapterHost;
	public static String vTWFJSInterpreterHost;

	/**
	 * Flag whether or not to verify the repository connection
	 */
	public static boolean vDBAVerifyConnection = false;

	/** The server naming method */
	public static String vTWFNamingService;

	/** The location of the JavaScript external commands file */
	public static String vTWFServerJSExtCmdsFile;

	/** The java classes with the jsExtCmds */
	public static String vTWFServerJSExtCmdsClasses;

	/** The class name for the EmailCustomizer implementation */
	public static String vTWFServerGNEmailCustomizerClass;

	/** User name to login to the TWFServer server with */
	public static String vTWFServerUserName;

	/** User password to login to the TWFServer server with */
	public static String vTWFServerPassword;

	/** Debug status of TWFServer server on/off flag */
	public static boolean vDEBUG;

	/** Logfile write output to for TWFServer server */
	public static String vTWFServerLogFile;

	/** Whether the TWFServer server log file is recycled */
	public static boolean vTWFServerLogFileRecycle;

	/** Number of dispatchers threads TWFServer will support */
	public static int vTWFServerDispatcherThreads = 2;

	/**
	 * Flag indicating whether or not notification events should be dispatched
	 * upon receipt
	 */
	public static boolean vTWFServerProactiveNotification;

	/** Number of notification dispatchers threads TWFServer will support */
	public static int vTWFServerNotificationDispatcherThreads = 3;

	/** Number of global notification dispatchers threads TWFServer will support */
	public static int vTWFServerGlobalNotificationDispatcherThreads = 1;

	private static final String kJMSTOPIC = "JmsTopic";

	/** Flag whether recovery is enabled */
	public static boolean vTWFRecovery;

	/** The name of the server administration role */
	public static String vTWFAdminRole;

	/**
	 * The list of userids who are allowed to pulish templates
	 */
	public static String vTWFTemplatePublishers;

	/** Name of the DD adapter to communicate with */
	public static String vDDAdapterName;

	/** Name of the DIR adapter to communicate with */
	public static String vDIRAdapterName;

	/** Name of the DMS adapter to communicate with */
	public static String vDMSAdapterName;

	/** Indicates whether the DD adapter should be debugged */
	public static boolean vDDAdapterDebug;

	/** File to which the DD adapter debug information should be sent */
	public static String vDDAdapterDebugFile;

	/** The port on which the TWFServer service will be exposed */
	public static int vRMIPort;

	/**
	 * The start port for local containers used by RMI.
	 */
	public static int vRMIExPort;

	/** Maximum file age of DMS temp files */
	public static String vTempFileTime;

	/** The location of the DMS configuration file */
	public static String vDMSConfigFilePath;

	/** The location of the DMS temp files */
	public static String vDMSTempPath;

	/** The swap repository group file */
	public static String vGroupFile;

	/** The swap repository user file */
	public static String vUserFile;

	/** The swap repository user and group file */
	public static String vUserAndGroupFile;

	/** The base URL used by HTML email notifications */
	public static String vTWFServerBaseURL;

	/** The client page used by email notifications */
	public static String vTWFServerEMailClientPage;

	/** List of available and enabled notification adapters */
	public static String vTWFServerNotificationAdapters;

	/** List indicating which host all of the adapters are associated with */
	public static String vTWFServerNotificationAdaptersHost;

	/** The attribute used to hold the mail address */
	public static String vTWFServerEmailAddress;

	/** The profile field used to determine if a user wants to be notified */
	public static String vTWFServerNotificationUserProfileField;

	/** Name of the SMTP adapter to communicate with */
	public static String vSMTPAdapterName;

	/** Host that the SMTP adapter is running on */
	public static String vSMTPAdapterHost;

	/** Flag whether debugging of SMTP adapter on/off */
	public static boolean vSMTPAdapterDebug;

	/** File SMTP adapter debugging output is sent to */
	public static String vSMTPAdapterDebugFile;

	/** The polling interval used by HTML email notifications */
	public static int vSMTPPollingInterval;

	/** The port of the SMTP SMS server */
	public static String vSMSSMTPServerPort;

	/** Name of the SMS adapter to communicate with */
	public static String vSMSAdapterName;

	/** Host that the SMS adapter is running on */
	public static String vSMSAdapterHost;

	/** Flag whether debugging of SMS adapter on/off */
	public static boolean vSMSAdapterDebug;

	/** File SMS adapter debugging output is sent to */
	public static String vSMSAdapterDebugFile;

	/** Host that the SMS Connector is running on */
	public static String vSMSConnectorHost;

	/** Name of the SMS Connector */
	public static String vSMSConnectorName;

	/** Flag whether debugging of SMS Connector on/off */
	public static boolean vSMSConnectorDebug;

	/** File SMS Connector debugging output is sent to */
	public static String vSMSConnectorDebugFile;

	/** Indicates whether the JS Interpreter should run in debug mode on/off */
	public static boolean vScriptAdapterDebug;

	/** File to which the JS Interpreter debug information should be sent */
	public static String vScriptAdapterDebugFile;

	/** The behaviour of the reassign method in TWFServer */
	public static String vTWFServerReassignMode;

	/** File to which the DIR adapter debug information should be sent */
	public static String vDIRAdapterDebugFile;

	/** Indicates whether the DIR adapter should run in debug mode on/off */
	public static boolean vDIRAdapterDebug;

	/** File to which the DMS adapter debug information should be sent */
	public static String vDMSAdapterDebugFile;

	/** Indicates whether the DMS adapter should run in debug mode on/off */
	public static boolean vDMSAdapterDebug;

	/** Comma separated list of the DMS root directories, built on first use */
	private static String vDMSRoot;

	/** The start memory size for the java server */
	public static int vTWFServerStartMemorySize;

	/**
	 * The maximum memory to be used by the server
	 */
	public static long vTWFServerMaxMemorySize;

	public static long vTWFServerHouseKeepingMemorySize;

	public static String vTWFServerMemoryZoneSizes;

	public static int vTWFServerMemoryMonitoringFrequency;

	/** The Maximum number of processes that a single user can create per server */
	public static int vTWFServerMaxProcessesPerUser;

	/** The frequency at which the javaVM garbage collection will run */
	public static int vTWFServerGarbageCollectionFrequency;

	public static int vTWFServerClientSessionHeartBeat;

	/** The path in which to store the Java Server IOR file */
	public static String vTWFServerIORFilePath;

	public static boolean vAutoProcessArchive;

	public static String vJmsTopic;

	/** Root directory of the twfserver */
	public static String vTWFServerRoot;

	public static int vAgentDispatcherThreads = 5;

	public static int vTWFDirectoryService;

	public static int vTWFTransportType;

	/**
	 * Wait time is seconds that is allowed for all adapters to shutdown
	 * correctly before the server will be shutdown regardless of their state.
	 */
	public static long vMaxWaitSecForAdapters = 2147483;

	public static String vServerUserName;
	public static String vServerPassword;
	public static boolean vSecuritySwitch;

	/** The LDAP server access user password */
	public static String vLDAPAccessUserPassword;

	/** The LDAP server access user ID */
	public static String vLDAPAccessUserID;

	/** The attribute name and its value that user MUST have in Directory */
	public static String vRequiredUserAttribute;

	/** The interval that group cache holds, default is 3600 seconds */
	public static int vLDAPGroupCacheAgeSec;

	/** The flag indicated whether use default LDAP icons or not, default is yes */
	public static String vLDAPUseDefUsersGrps;

	/** LDAP groups DN */
	public static String vLDAPGroupsDN;

	/** LDAP users DN */
	public static String vLDAPUsersDN;

	/** LDAP filter */
	public static String vLDAPFilter;

	/** LDAP server */
	public static String vLDAPServer;

	/** LDAP DB suffix */
	public static String vLDAPDBSuffix;

	/** LDAP provider URL */
	public static String vLDAPProviderUrl;

	/** LDAP people node */
	public static String vLDAPPeople_Node;

	/**
	 * Specify which type of directory to use
	 */
	public static int vDirectoryService;

	/** The JNDI initial context factory for LDAP directories */
	public static String vLDAPInitialContextFactory;

	/** The people node of the LDAP provider */
	public static String vLDAPPeople;

	/** The groups node of the LDAP provider */
	public static String vLDAPGroups;

	/** The user id attribute of the LDAP provider */
	public static String vLDAPuid;

	/** The common name attribute of the LDAP provider */
	public static String vLDAPcn;

	/** The file separator to use when working with the DMS file system */
	public static String vDMSFileSeparator;

	/** The name of the business to use in publishing a web service */
	public static String vUddiBusinessName;

	/** The URL of the inquiry web service for the uddi service */
	public static String vUddiInquiryURL;

	/** The URL of the uddi publish web service */
	public static String vUddiPublishURL;

	/** The URL of the metadata repository web service */
	public static String vMetaDataRepositoryURL;

	/** The user name to login with when publishing to the uddi server */
	public static String vUddiPublisherUserName;

	/** The password to use in conjuction with the above use name */
	public static String vUddiPublisherPassword;

	/** The user name to login with when publishing to the metadata repository */
	public static String vMetaDataRepositoryUserName;

	/** The password to use in conjuction with the above use name */
	public static String vMetaDataRepositoryPassword;

	/** The Swap Linkage database user name */
	public static String vSwapLinkageUserName;

	/** The Swap Linkage database user password */
	public static String vSwapLinkagePassword;

	/** How to respond to work items that do not have a responsible assigned */
	public static String vWIResponsible;

	/**
	 * The reassign mode derived from vTWFServerReassignMode: 1: regular,
	 * 2: owner, 3: none
	 */
	public static int vReassignMode;

	/** Class name used to provide implementation of IDirectory interface (optional) */
	public static String vDirectoryImplClass;
	
	public static String vDDFrameWorkImplClass;

	/**
	 * Default values of the server settings
	 */
	public final static String DFLT_TWFServerEMailClientPage = "workitem.html";

	public final static String DFLT_TWFServerNotificationUserProfileField = "iflownotification";

	public final static String DFLT_TWFServerStartMemorySize = "1";

	public final static String DFLT_TWFServerMaxMemorySize = "256";

	public final static String DFLT_TWFServerHouseKeepingMemorySize = "1";

	public final static String DFLT_TWFServerMemoryZoneSizes = "10,30,90";

	public final static String DFLT_TWFServerMemoryMonitoringFrequency = "60000";

	/** The Maximum number of processes that a single user can create per server */
	public final static String DFLT_TWFServerMaxProcessesPerUser = "10";

	/** The frequency at which the javaVM garbage collection will run */
	public final static String DFLT_TWFServerGarbageCollectionFrequency = "300000";

	public final static String DFLT_TWFServerClientSessionHeartBeat = "5";

	// name of the ini file used to describe the environment
	public static String initFileName = null;
	
	/**
	 * Default transport is "1", TRANSPORT_RMI.
	 */
	private static String DFLT_TWFTransportType = (new Integer(
			TRANSPORT_RMI)).toString();

	// Indicates whether the AE should support AcceptRequired process templetes
	// on/off
	private static final String kTWFSERVERACCEPTREQUIRED = "TWFServerAcceptRequired";

	/** Indicates whether the AE should support AcceptRequired process templetes */
	public static boolean vTWFServerAcceptRequired;

	private static String[] dmsRoots;

	static {
		// Created in the static initializer because every load method logs through debugLog before
		// settings are read.
		debugLog = new DebugLog("ConfigFile");
		dmsRoots = null;
	}

	/**
	 * All settings are static, so there is one set per class loader. Each initializeSettings call
	 * overwrites the previous values.
	 */
	private SystemEnvironment() {
	}

	/**
	 * Method to load the environment variables for the system, it is compatible
	 * with older name of the file, if required
	 * 
	 * @param iniFileDirectory
	 *            directory to search for ibpm.properties file
	 * @exception ModelException
	 *                Will be thrown if the process fails
	 */
	public static void initializeSettings(String iniFileDirectory)
			throws ModelException, FileNotFoundException {
		// Canonicalising resolves ".." and links where possible. If that throws, the directory
		// string is used exactly as passed in.
		File path = new File(iniFileDirectory);
		try {
			iniFileDir = path.getCanonicalPath();
		} catch (Exception e) {
			iniFileDir = iniFileDirectory;
		}

		// iniFilePath may point to twf.ini, not ibpm.properties; see getIniFilePath.
		iniFilePath = getIniFilePath(iniFileDir, iniFileName, oldIniFileName);
		loadProperties();
	}

	/**
	 * Return name of the ini file to load settings from. An existing old
	 * configuration file is used in preference to the normal one.
	 * 
	 * @param dir
	 *            String Directory the configuration file will be found in
	 * @param fileName
	 *            String Name of the normal configuration file
	 * @param oldFileName
	 *            String Old version of the configuration file name
	 * 
	 * @return String The name of the configuration file to use
	 */
	protected static String getIniFilePath(String dir, String fileName,
			String oldFileName) {

		// The old twf.ini wins whenever it exists, even if ibpm.properties is present too. The new
		// file's existence is not checked. A missing file only surfaces later, as ModelException
		// 10219 from loadProperties.
		String iniFilePath = null;

		File old = new File(dir, oldFileName);

		if (old.exists()) {
			iniFilePath = old.getAbsolutePath();
		} else {
			File newProp = new File(dir, fileName);
			iniFilePath = newProp.getAbsolutePath();
		}

		return iniFilePath;

	}

	/**
	 * PRIVATE METHOD to load the properties into memory
	 * 
	 * @param props
	 *            Object containing all of the base settings
	 * @exception ModelException
	 *                Will be thrown if the process fails
	 */
	private static void loadBaseProperties(Properties props)
			throws ModelException {
		// Replaces sysSettings wholesale with this file's properties. Every setting from a
		// previous load is gone unless the new file sets it again.
		debugLog.prn(2, "loadBaseProperties(): Started");

		sysSettings = props;

		String key;

		// list all properties to saveKeys
		for (Enumeration allKeys = sysSettings.propertyNames(); allKeys
				.hasMoreElements();) {
			// Keys are stored lower-cased, so keys that differ only by case collapse into one
			// entry. The one enumerated last wins, and Properties gives no fixed order.
			// java.naming.factory.initial is skipped whatever its case.
			key = (String) allKeys.nextElement();
			// skip java.naming.factory.initial
			if (!key.equalsIgnoreCase("java.naming.factory.initial")) {
				saveKeys.put(key.toLowerCase(), sysSettings.getProperty(key));
			}
		}

		// Base settings for all systems
		vServerLogFile = doParseString("ServerLogFile");
		// With no AnalyticsLogFile setting, analytics output goes to the server log file read just
		// above.
		vAnalyticsLogFile = doParseString("AnalyticsLogFile", vServerLogFile);
		vServerLogFileRecycle = doParseBool("ServerLogFileRecycle", "true");
		vDebugLevel = doParseInt("DebugLevel", DFLT_DebugLevel);

		// A failure to open the log or set its level is only logged. Loading carries on with
		// whatever output debugLog already had.
		try {
			debugLog.setOutput(vServerLogFile, vServerLogFileRecycle);
			debugLog.setOutputLevel(vDebugLevel);
		} catch (Exception ex) {
			debugLog.prnEx(ex, "loadProperties: ");
		}

		DebugLog analyticLogger = null;
		try {
			analyticLogger = new DebugLog("AnalyticEvents", 1);
			analyticLogger.setOutput(vAnalyticsLogFile, vServerLogFileRecycle);
			analyticLogger.setOutputLevel(vDebugLevel);
		} catch (Exception ex) {
			analyticLogger.prn(ex);
		}

		vServerHost = doParseString("ServerHost");

		// using HostName as ServerName.
		vServerName = doParseString("ServerName", vServerHost);

		vServerUserName = doParseString("ServerUserName");

		vServerPassword = doParseString("ServerPassword");

		vEnableProcessInstantiatorSizeCheck = doParseBool(
				"EnableProcessInstantiatorSizeCheck", "true");

		vSecuritySwitch = doParseBool("SecuritySwitch", "false");

		vServerMaxUnhandledEvents = doParseInt("ServerMaxUnhandledEvents", "10000");

		vValidateProcessNameLength=
				doParseBool("ValidateProcessNameLength", "true");
		vValidateFormPathLength=
			doParseBool("ValidateFormPathLength","true");

		// LDAP Specific Variables
		vLDAPAccessUserPassword = doParseString("LDAPAccessUserPassword");
		vLDAPAccessUserID = doParseString("LDAPAccessUserID");
		vRequiredUserAttribute = doParseString("RequiredUserAttribute");
		vLDAPGroupCacheAgeSec = doParseInt("LDAPGroupCacheAgeSec", "3600");
		vLDAPUseDefUsersGrps = doParseString("LDAPUseDefUsersGroups", "yes");
		vLDAPGroupsDN = doParseString("LDAPGroupsDN");
		vLDAPUsersDN = doParseString("LDAPUsersDN");
		vLDAPFilter = doParseString("LDAPFilter", "cn=*");
		vLDAPServer = doParseString("LDAPServer");
		vLDAPDBSuffix = doParseString("LDAPDBSuffix");
		// Reads the same key as vLDAPServer; likewise vLDAPPeople_Node reads the same key as
		// vLDAPDBSuffix. setPropertiesFromBase copies these back later, so each pair keeps
		// matching values.
		vLDAPProviderUrl = doParseString("LDAPServer");
		vLDAPPeople_Node = doParseString("LDAPDBSuffix");
		// Read before the LDAPuid choice below, which changes the uid default to "CN" when this
		// value is 3.
		vDirectoryService = doParseInt("DirectoryService",
				DFLT_TWFDirectoryService);

		vLDAPInitialContextFactory = doParseString("LDAPContextFactory",
				DFLT_LDAPInitialCtxFactory);

		// Precedence is LDAPPeople, then ObjectSuffix, then "ou=people". In the last branch
		// LDAPPeople is known to be absent, so the default is what applies. The LDAPGroups,
		// LDAPuid and LDAPcn blocks follow the same pattern.
		if (findProperty("LDAPPeople"))
		{
			vLDAPPeople = doParseString("LDAPPeople");
		} else if (findProperty("ObjectSuffix"))
		{
			vLDAPPeople = doParseString("ObjectSuffix");
		} else {
			vLDAPPeople = doParseString("LDAPPeople", "ou=people");
		}

		if (findProperty("LDAPGroups")) {
			vLDAPGroups = doParseString("LDAPGroups");
		} else {
			vLDAPGroups = doParseString("LDAPGroups", "ou=groups");
		}

		if (findProperty("LDAPuid")) {
			vLDAPuid = doParseString("LDAPuid");
		} else if (vDirectoryService == DIRECTORY_AD) {
			vLDAPuid = doParseString("LDAPuid", "CN");
		} else {
			vLDAPuid = doParseString("LDAPuid", "uid");
		}

		if (findProperty("LDAPcn")) {
			vLDAPcn = doParseString("LDAPcn");
		} else {
			vLDAPcn = doParseString("LDAPcn", "cn");
		}

		vSMTPServerHost = doParseString("SMTPServerHost", "");

		vSMTPPassword = doParseString("SMTPPassword", "");

		// Variables for multiple LogRecycle
		vLogFileRecycleSize = doParseInt("LogFileRecycleSize", "1024");

		vLogFileRecycleNumber = doParseInt("LogFileRecycleNumber", "10");

		vLoggingClass = doParseString("LoggingClass");

		// DMS file separator
		vDMSFileSeparator = doParseString("DMSFileSeparator", "/");

		vLockFileRecord = doParseString("LockFileRecord", "lockfilerecord.txt");

		// JMS Factory Variable and JMS property
		vJmsFactory = doParseString("JMSFactory", "");
		// Starts from every setting in the file, then overwrites the two JNDI keys with the
		// JMS-specific ones. Because put follows putAll, JMSNamingProvider values always win over
		// any java.naming entries in the file. Either key becomes "" when its JMS setting is
		// unset.
		vJmsProperties = new Properties();
		vJmsProperties.putAll(sysSettings);
		// Override the JNDI naming settings with the JMS naming provider settings
		vJmsProperties.put("java.naming.factory.initial", doParseString(
				"JMSNamingProvider", ""));
		vJmsProperties.put("java.naming.provider.url", doParseString(
				"JMSNamingProviderURL", ""));

		// encryption key
		vEncryptionKey = doParseString("EncryptionKey",
				"Need to encrypt IBPM password");

		vEncryptionScheme = doParseString("EncryptionScheme", "DESede");

		// analytics engine
		vAnalyticsServerName = doParseString("AnalyticsServerName");
		vAnalyticsServerPort = doParseString("AnalyticsServerPort",
				DFLT_AnalyticsServerPort);
		vAnalyticsHistoryDays = doParseInt("AnalyticsHistoryDays", "90");
		vAnalyticsCubeNames = doParseString("AnalyticsCubeNames",
				"Work In Progress,Productivity,Cycle time,Work Load,"
						+ "Activity Load,Activity Performance");
		vKPIListenerConfigFile = doParsePath("KPIListenerConfigFile");

		vDBUseDBProcedures = doParseBool("DBUseDBProcedures", "true");

		// SMTP server port
		vSMTPServerPort = doParseString("SMTPServerPort", "");

		vSMTPUserName = doParseString("SMTPUserName", "");

		// Timeout value for sql query
		vDBSQLQueryTimeOut = doParseInt("DBSQLQueryTimeOut", "300");

		// UDDI and meta data repository
		vUddiBusinessName = doParseString("UDDIBusinessName", "");

		vUddiInquiryURL = doParseString("UDDIInquiryURL", "");

		vUddiPublishURL = doParseString("UDDIPublishURL", "");

		vMetaDataRepositoryURL = doParseString("MetadataRepositoryURL", "");

		vUddiPublisherUserName = doParseString("UDDIPublisherUserName", "");

		vUddiPublisherPassword = doParseString("UDDIPublisherPassword", "");

		vMetaDataRepositoryUserName = doParseString(
				"MetadataRepositoryUserName", "");

		vMetaDataRepositoryPassword = doParseString(
				"MetadataRepositoryPassword", "");

		// Email base URL, always ending with a separator
		if (findProperty("ServerEmailBaseURL")) {
			vTWFServerEMailBaseURL = doParseString("ServerEmailBaseURL");
		} else {
			vTWFServerEMailBaseURL = doParseString("TWFServerEMailBaseURL");
		}
		if (vTWFServerEMailBaseURL != null
				&& !vTWFServerEMailBaseURL.endsWith("/")
				&& !vTWFServerEMailBaseURL.endsWith("\\")) {
			vTWFServerEMailBaseURL = vTWFServerEMailBaseURL + "/";
		}

		// web service
		vWSHttpProxyHost = doParseString("WSHttpProxyHost", "");

		vWSHttpProxyPort = doParseString("WSHttpProxyPort", "");

		vWSCallTimeout = doParseInt("WSCallTimeout", "120");

		// Swap Linkage Variables
		vSwapLinkageUserName = doParseString("SWAPLinkageUserName",
				defaultSwapLinkageUserName);
		vSwapLinkagePassword = doParseString("SWAPLinkagePassword",
				defaultSwapLinkagePassword);

		// MS SQL server DB Row Lock Mechanism default is [WITH ROWLOCK]
		vMsSqlDbRowLockMechanism = doParseString("MsSqlDbRowLockMechanism",
				"WITH ROWLOCK");

		// Enable MSSQL JDBC DriverQueryTimeOut

		vMsSqlEnableQueryTimeOut = doParseBool("MsSqlEnableQueryTimeOut",
				"true");

		// self-test mechanism

		vEnableSelfTest = doParseBool("EnableSelfTest", "false");

		vEnableDirAttrSelfTest = doParseBool("EnableDirAttrSelfTest", "true");

		// event recovery

		vEventRecoveryPeriod = doParseInt("EventRecoveryPeriod", "15");

		vEnableClusterRecovery = doParseBool("EnableClusterRecovery", "false");

		vSupportInvalidDefinition = doParseBool("SupportInvalidDefinition",
				"false");

		vWIResponsible = doParseString("WIResponsible", defaultWIResponsible);

		// Property added for JavaScript external commands
		vTWFServerJSExtCmdsFile = doParsePath("JSExtCmdsFile");

		// Enable or disable Application SecurityMode (Strict/Relax)
		vApplicationSecurityMode = doParseString("ApplicationSecurityMode",
				"Relax");

		// Only the LDAP access and SMTP passwords go through decryptPasswords here. The server and
		// DBA passwords are handled later in updateIniWithEncryption.
		Properties prop = new Properties();

		prop.put("LDAPAccessUserPassword", vLDAPAccessUserPassword);
		prop.put("SMTPPassword", vSMTPPassword);

		// Decrypt password encrypted with encrypt key
		decryptPasswords(prop);

		vMaxRetryCountForEnactmentMB = doParseInt(
				"MaxRetryCountForEnactmentMB", "3");
		// A negative count is logged with message 10540 and reset to 3. Zero is accepted as given.
		if (vMaxRetryCountForEnactmentMB < 0) {
			String lmsg = ErrorMessage.getInstance().getString(10540)
					+ " -> '"
					+ "MaxRetryCountForEnactmentMB"
					+ "="
					+ vMaxRetryCountForEnactmentMB
					+ "'. Default value of '"
					+ 3 + "' will be used.";
			debugLog.prn(0, "loadProperties(): " + lmsg);
			vMaxRetryCountForEnactmentMB = 3;
		}

		debugLog.prn(2, "loadBaseProperties(): Completed");
	}

	/**
	 * Loads the properties from the ini settings file into memory
	 * 
	 * @exception ModelException
	 *                Will be thrown if the process fails
	 */
	protected static boolean loadProperties() throws ModelException {

		// Steps must run in this order. loadBaseProperties sets up logging and the base settings
		// first. setObsoleteProperties must run before vTWFServerReassignMode and vTWFServerRoot
		// are read below. setBaseProperties must run last, because it overwrites base fields with
		// the values settled here.
		debugLog.prn(2, "loadProperties(): Started");

		debugLog.prn(2,
				"SystemEnvironment.loadProperties() properties file name: "
						+ iniFilePath);

		// Any failure while opening, loading or parsing the file, including one raised inside
		// loadBaseProperties, is logged and rethrown as ModelException 10219. The properties file
		// path is passed as its first parameter.
		try {
			FileInputStream iStream = new FileInputStream(iniFilePath);
			Properties props = new Properties();
			try {
				props.load(iStream);
			} finally {
				iStream.close();
			}

			loadBaseProperties(props);

		} catch (Exception e) {
			ModelException me = new ModelException(10219, e);
			me.setParam(0, iniFilePath);
			debugLog.prnEx(me,"loadProperties: ");
			throw me;

		}

		// Runs after loadBaseProperties, so vLDAPServer and vLDAPDBSuffix take the values of their
		// alias fields.
		setPropertiesFromBase();

		setObsoleteProperties();

		// This class always reports server type "AE".
		vServerType = "AE";

		// Set AE property key for AE
		vTWFDBAdapterName = doParseString("DBAdapterName");
		vTWFDBAdapterHost = doParseString("DBAdapterHost");

		// kTWFDDADAPTERNAME and kDDADAPTERNAME are both "DDAdapterName", so this value and
		// vDDAdapterName always come from the same setting.
		vTWFDDAdapterName = doParseString("DDAdapterName");
		vTWFDDAdapterHost = doParseString("DDAdapterHost");
		vTWFJSInterpreterName = doParseString("JSInterpreterName");
		vTWFJSInterpreterHost = doParseString("JSInterpreterHost");

		// DB adapter parameters
		vDBADriver = doParseString(kDBADRIVER);
		vDBADriverUrl = doParseString(kDBADRIVERURL);
		vDBAdapterDebug = doParseBool(kDBADAPTERDEBUG, "true");
		vDBAdapterLogFile = doParsePath(kTWFDBADAPTERLOGFILE);
		vDBALoginName = doParseString(kDBALOGINNAME);
		vDBALoginPassword = doParseString(kDBALOGINPASSWORD);
		vDBANumConnection = doParseInt(kDBANUMCONNECTION, "5");
		vDBAVerifyConnection = doParseBool(kDBAVERIFYCONNECTION, "false");

		vDEBUG = doParseBool(kDEBUG, "true");

		vTWFRecovery = doParseBool(kTWFRECOVERY, "true");

		// Name of the DD adapter to communicate with
		vDDAdapterName = doParseString(kDDADAPTERNAME);

		vDIRAdapterName = doParseString(kDIRADAPTERNAME);

		vDMSAdapterName = doParseString(kDMSADAPTERNAME);

		vDDAdapterDebug = doParseBool(kDDADAPTERDEBUG, "true");

		vDDAdapterDebugFile = doParsePath(kDDADAPTERDEBUGFILE);

		vRMIPort = doParseInt(kRMIPORT, "49954");
		vRMIExPort = doParseInt(kRMIEXPORT, "0");

		vTempFileTime = doParseString(kTEMPFILETIME, "1");

		// The DMS root lists are read lazily from this path by getDmsRootDirectories.
		vDMSConfigFilePath = doParsePathCheck("DmsConfigFilePath");

		vDMSTempPath = doParsePath("DmsTempPath");

		vTWFServerAcceptRequired = doParseBool(kTWFSERVERACCEPTREQUIRED,
				"false");

		vWIResponsible = doParseString("WIResponsible", defaultWIResponsible);

		// Is group WorkItem(such as "_group_Sales Managers") supported or not
		vSupportGroupWorkItem = doParseBool("SupportGroupWorkItem", "false");

		vTWFServerNotificationAdapters = doParseString("TWFServerNotificationAdapters");
		vTWFServerNotificationAdaptersHost = doParseString("TWFServerNotificationAdaptersHost");

		vSMTPAdapterName = doParseString(kSMTPAdapterName, "");
		vSMTPAdapterHost = doParseString(kSMTPAdapterHost, "");
		vSMTPAdapterDebug = doParseBool(kSMTPAdapterDebug, "true");
		vSMTPAdapterDebugFile = doParsePath(kSMTPAdapterDebugFile);
		vSMTPPollingInterval = doParseInt(kSMTPPollingInterval, "10");

		vSMSSMTPServerPort = doParseString(kSMSSMTPServerPort, "");

		vSMSAdapterName = doParseString(kSMSAdapterName, "");
		vSMSAdapterHost = doParseString(kSMSAdapterHost, "");
		vSMSAdapterDebug = doParseBool(kSMSAdapterDebug, "true");
		vSMSAdapterDebugFile = doParsePath(kSMSAdapterDebugFile);

		vSMSConnectorHost = doParseString(kSMSConnectorHost, "");
		vSMSConnectorName = doParseString(kSMSConnectorName, "");
		vSMSConnectorDebug = doParseBool(kSMSConnectorDebug, "true");
		vSMSConnectorDebugFile = doParsePath(kSMSConnectorDebugFile, "");

		vScriptAdapterDebug = doParseBool(kScriptAdapterDebug, "true");
		vScriptAdapterDebugFile = doParseString(kScriptAdapterDebugFile);

		vDIRAdapterDebugFile = doParsePath(kDIRAdapterDebugFile);

		vDMSAdapterDebugFile = doParsePath(kDMSAdapterDebugFile);

		// The match ignores case. A value other than regular, owner or none leaves vReassignMode
		// unchanged, which is 0 on the first load. No default is needed here because
		// setObsoleteProperties has already given vTWFServerReassignMode "regular" when it is
		// unset.
		if (vTWFServerReassignMode.equalsIgnoreCase("regular")) {
			vReassignMode = 1;
		}
		if (vTWFServerReassignMode.equalsIgnoreCase("owner")) {
			vReassignMode = 2;
		}
		if (vTWFServerReassignMode.equalsIgnoreCase("none")) {
			vReassignMode = 3;
		}

		// The value is used only as the initial size of the BitSet, and every bit starts clear.
		// Zero or a negative value leaves vTWFDebugFilter as it was (null on the first load). The
		// guard also keeps new BitSet from throwing on a negative size.
		int debugFilter = doParseInt(kTWFDEBUGFILTER, "0");
		if (debugFilter > 0) {
			vTWFDebugFilter = new BitSet(debugFilter);
		}

		// properties for notification
		vTWFServerProactiveNotification = true;

		vGroupFile = doParseString(kGroupFile);
		vUserFile = doParseString(kUserFile);
		vUserAndGroupFile = doParseString(kUserAndGroupFile);

		// Server Memory variables
		vTWFServerStartMemorySize = doParseInt(kTWFServerStartMemorySize, "1");
		vTWFServerIORFilePath = doParsePath(kTWFServerIORFilePath, "");

		vAutoProcessArchive = doParseBool(kAutoProcessArchive, "false");

		// kJSINTERPRETERLOGFILE and kScriptAdapterDebugFile hold the same key, so this field and
		// vScriptAdapterDebugFile read one setting. The debug flags above share a key the same
		// way. Changing one constant splits them apart.
		vJSInterpreterLogFile = doParsePath(kJSINTERPRETERLOGFILE);
		vJSInterpreterDebug = doParseBool(kJSINTERPRETERDEBUG, "true");

		vDIRAdapterDebug = doParseBool(kDIRAdapterDebug, "true");
		vDMSAdapterDebug = doParseBool(kDMSAdapterDebug, "true");

		vJmsTopic = doParseString(kJMSTOPIC, "");

		// With no setting, this becomes 1, TRANSPORT_RMI.
		vTWFTransportType = doParseInt(kTWFTransportType, DFLT_TWFTransportType);

		vAgentDispatcherThreads = doParseInt(kAgentDispatcherThreads, "5");

		// Records the path that was actually loaded, which may be the old twf.ini.
		initFileName = iniFilePath;

		/** properties for setting calendar directory */
		if (!vTWFServerRoot.endsWith("/")) {
			calendarDir = vTWFServerRoot + "/calendar/";
		} else {
			calendarDir = vTWFServerRoot + "calendar/";
		}

		// Integer.MAX_VALUE / 1000 is 2147483, the same as the field's initial value. In
		// milliseconds that is 2147483000, which still fits in an int.
		int defaultWaitSec = (Integer.MAX_VALUE / 1000);
		vMaxWaitSecForAdapters = doParseLong(kMaxWaitSecForAdapters, String
				.valueOf(defaultWaitSec));

		// update the ibpm ini file if the password and encryption key are
		// disordered.
		updateIniWithEncryption(iniFilePath);

		vDirectoryImplClass = doParseString("DirectoryImplClass",DFLT_DirectoryImplClass);
		vDDFrameWorkImplClass = doParseString("DDFrameWorkImplClass",DFLT_DDFrameWorkImplClass);

		// Copy the server settings to the base settings
		setBaseProperties();

		debugLog.prn(2, "loadProperties(): Completed");

		return true;
	}

	/**
	 * Utility method for decrypting passwords read from the ibpm
	 * initialisation file with the configured encryption key.
	 * 
	 * @param iniFile
	 */
	protected static void updateIniWithEncryption(String iniFile) {

		// Any exception is logged and swallowed, so a failed decryption leaves both passwords as
		// read from the file. Loading still completes. decrptText is given the property key as its
		// third argument.
		try {
			TextEncrypter tEncryp = new TextEncrypter(vEncryptionScheme,
					vEncryptionKey);

			updateIniWithEncryption(tEncryp);

			// Decrypting here, and not at read time, means vTWFServerPassword must already hold
			// its final value. setObsoleteProperties may take it from either the new key or the
			// old key.
			vTWFServerPassword = decrptText(tEncryp, vTWFServerPassword,
					"ServerPassword");

			vDBALoginPassword = decrptText(tEncryp, vDBALoginPassword,
					kDBALOGINPASSWORD);
		} catch (Exception e) {
			debugLog.prnEx(e,"updateIniWithEncryption: ");
		}
	}

	/**
	 * Copies the settled server values into the base fields. It must run after
	 * setObsoleteProperties and after the JS command file paths have been read.
	 */
	private static void setBaseProperties() {
		vServerName = vTWFServerName;
		vServerHost = vTWFServerHostName;
		vServerEMailBaseURL = vTWFServerEMailBaseURL;
		vServerRoot = vTWFServerRoot;
		vServerJSExtCmdsFile = vTWFServerJSExtCmdsFile;
		vServerJSExtCmdsClasses = vTWFServerJSExtCmdsClasses;
	}

	/**
	 * Copies aliases back so that vLDAPServer and vLDAPDBSuffix match vLDAPProviderUrl and
	 * vLDAPPeople_Node.
	 */
	private static void setPropertiesFromBase() {
		vLDAPServer = vLDAPProviderUrl;
		vLDAPDBSuffix = vLDAPPeople_Node;
	}

	/**
	 * Each setting prefers the new name when present and falls back to the old TWF-prefixed key
	 * with the same default. getVlidParamName maps the old names to the new ones. Once loaded,
	 * these values replace the fields' initial values, for example dispatcher threads 2 becomes
	 * the default 3.
	 */
	private static void setObsoleteProperties() {
		if (findProperty("AdminRole")) {
			vTWFAdminRole = doParseString("AdminRole", "AdminRole");
		} else {
			vTWFAdminRole = doParseString(kTWFAdminRole, "AdminRole");
		}

		// Reuses vDirectoryService, already parsed in loadBaseProperties, rather than reading the
		// key again.
		if (findProperty("DirectoryService")) {
			vTWFDirectoryService = vDirectoryService;
		} else {
			vTWFDirectoryService = doParseInt(kTWFDirectoryService,
					DFLT_TWFDirectoryService);
		}

		if (findProperty("ServerBaseURL")) {
			vTWFServerBaseURL = doParseString("ServerBaseURL");
		} else {
			vTWFServerBaseURL = doParseString(kTWFServerBaseURL);
		}

		if (findProperty("ServerClientSessionHeartBeat")) {
			vTWFServerClientSessionHeartBeat = doParseInt(
					"ServerClientSessionHeartBeat",
					DFLT_TWFServerClientSessionHeartBeat);
		} else {
			vTWFServerClientSessionHeartBeat = doParseInt(
					kTWFServerClientSessionHeartBeat,
					DFLT_TWFServerClientSessionHeartBeat);
		}

		if (findProperty("ServerDispatcherThreads")) {
			vTWFServerDispatcherThreads = doParseInt(
					"ServerDispatcherThreads", "3");
		} else {
			vTWFServerDispatcherThreads = doParseInt(
					kTWFSERVERDISPATCHERTHREADS, "3");
		}

		if (findProperty("ServerEmailAddress")) {
			vTWFServerEmailAddress = doParseString("ServerEmailAddress");
		} else {
			vTWFServerEmailAddress = doParseString(kTWFServerEmailAddress);
		}

		if (findProperty("ServerEmailClientPage")) {
			vTWFServerEMailClientPage = doParseString("ServerEmailClientPage",
					DFLT_TWFServerEMailClientPage);
		} else {
			vTWFServerEMailClientPage = doParseString(
					kTWFServerEMailClientPage, DFLT_TWFServerEMailClientPage);
		}

		if (findProperty("ServerGarbageCollectionFrequency")) {
			vTWFServerGarbageCollectionFrequency = doParseInt(
					"ServerGarbageCollectionFrequency",
					DFLT_TWFServerGarbageCollectionFrequency);
		} else {
			vTWFServerGarbageCollectionFrequency = doParseInt(
					kTWFServerGarbageCollectionFrequency,
					DFLT_TWFServerGarbageCollectionFrequency);
		}

		if (findProperty("ServerGlobalNotificationDispatcherThreads")) {
			vTWFServerGlobalNotificationDispatcherThreads = doParseInt(
					"ServerGlobalNotificationDispatcherThreads", "1");
		} else {
			vTWFServerGlobalNotificationDispatcherThreads = doParseInt(
					kTWFServerGlobalNotificationDispatcherThreads, "1");
		}

		if (findProperty("ServerGNEmailCustomizerClass")) {
			vTWFServerGNEmailCustomizerClass = doParseString("ServerGNEmailCustomizerClass");
		} else {
			vTWFServerGNEmailCustomizerClass = doParseString(kTWFSERVERGNEMAILCUSTOMIZERCLASS);
		}

		if (findProperty("ServerHouseKeepingMemorySize")) {
			vTWFServerHouseKeepingMemorySize = doParseInt(
					"ServerHouseKeepingMemorySize",
					DFLT_TWFServerHouseKeepingMemorySize);
		} else {
			vTWFServerHouseKeepingMemorySize = doParseInt(
					kTWFServerHouseKeepingMemorySize,
					DFLT_TWFServerHouseKeepingMemorySize);
		}

		if (findProperty("ServerHost")) {
			vTWFServerHostName = doParseString("ServerHost");
		} else {
			vTWFServerHostName = doParseString(kTWFSERVERHOSTNAME);
		}

		if (findProperty("JSExtCmdsFile")) {
			vTWFServerJSExtCmdsFile = doParsePath("JSExtCmdsFile");
		} else {
			vTWFServerJSExtCmdsFile = doParsePath(kTWFSERVERJSEXTCMDSFILE);
		}

		if (findProperty("JSExtCmdsClasses")) {
			vTWFServerJSExtCmdsClasses = doParseString("JSExtCmdsClasses");
		} else {
			vTWFServerJSExtCmdsClasses = doParseString(kTWFSERVERJSEXTCMDSCLASSES);
		}

		if (findProperty("ServerLogFile")) {
			vTWFServerLogFile = doParsePath("ServerLogFile");
		} else {
			vTWFServerLogFile = doParsePath(kTWFSERVERLOGFILE);
		}

		if (findProperty("ServerLogFileRecycle")) {
			vTWFServerLogFileRecycle = doParseBool("ServerLogFileRecycle",
					"false");
		} else {
			vTWFServerLogFileRecycle = doParseBool(kTWFSERVERLOGFILERECYCLE,
					"false");
		}

		if (findProperty("ServerMaxMemorySize")) {
			// Parsed as an int and widened to long, so the accepted range is that of an int. The
			// same applies to the house-keeping size above.
			vTWFServerMaxMemorySize = doParseInt("ServerMaxMemorySize",
					DFLT_TWFServerMaxMemorySize);
		} else {
			vTWFServerMaxMemorySize = doParseInt(kTWFServerMaxMemorySize,
					DFLT_TWFServerMaxMemorySize);
		}

		if (findProperty("ServerMaxProcessesPerUser")) {
			vTWFServerMaxProcessesPerUser = doParseInt(
					"ServerMaxProcessesPerUser",
					DFLT_TWFServerMaxProcessesPerUser);
		} else {
			vTWFServerMaxProcessesPerUser = doParseInt(
					kTWFServerMaxProcessesPerUser,
					DFLT_TWFServerMaxProcessesPerUser);
		}

		if (findProperty("ServerMemoryMonitoringFrequency")) {
			vTWFServerMemoryMonitoringFrequency = doParseInt(
					"ServerMemoryMonitoringFrequency",
					DFLT_TWFServerMemoryMonitoringFrequency);
		} else {
			vTWFServerMemoryMonitoringFrequency = doParseInt(
					kTWFServerMemoryMonitoringFrequency,
					DFLT_TWFServerMemoryMonitoringFrequency);
		}

		if (findProperty("ServerMemoryZoneSizes")) {
			vTWFServerMemoryZoneSizes = doParseString("ServerMemoryZoneSizes",
					DFLT_TWFServerMemoryZoneSizes);
		} else {
			vTWFServerMemoryZoneSizes = doParseString(
					kTWFServerMemoryZoneSizes, DFLT_TWFServerMemoryZoneSizes);
		}

		if (findProperty("ServerName")) {
			vTWFServerName = doParseString("ServerName");
		} else {
			vTWFServerName = doParseString(kTWFSERVERNAME);
		}

		if (findProperty("ServerNotificationDispatcherThreads")) {
			vTWFServerNotificationDispatcherThreads = doParseInt(
					"ServerNotificationDispatcherThreads", "3");
		} else {
			vTWFServerNotificationDispatcherThreads = doParseInt(
					kTWFSERVERNOTIFICATIONDISPATCHERTHREADS, "3");
		}

		if (findProperty("ServerNotificationUserProfileField")) {
			vTWFServerNotificationUserProfileField = doParseString(
					"ServerNotificationUserProfileField",
					DFLT_TWFServerNotificationUserProfileField);
		} else {
			vTWFServerNotificationUserProfileField = doParseString(
					kTWFServerNotificationUserProfileField,
					DFLT_TWFServerNotificationUserProfileField);
		}

		if (findProperty("ServerPassword")) {
			vTWFServerPassword = doParseString("ServerPassword");
		} else {
			vTWFServerPassword = doParseString(kTWFSERVERPASSWORD);
		}

		if (findProperty("ServerReassignMode")) {
			vTWFServerReassignMode = doParseString("ServerReassignMode",
					"regular");
		} else {
			vTWFServerReassignMode = doParseString(kTWFServerReassignMode,
					"regular");
		}

		if (findProperty("ServerRoot")) {
			vTWFServerRoot = doParsePath("ServerRoot");
		} else {
			vTWFServerRoot = doParsePath(kTWFServerRoot);
		}

		if (findProperty("ServerUserName")) {
			vTWFServerUserName = doParseString("ServerUserName");
		} else {
			vTWFServerUserName = doParseString(kTWFSERVERUSERNAME);
		}

		if (findProperty("TemplatePublishers")) {
			vTWFTemplatePublishers = doParseString("TemplatePublishers",
					"IFlowPublishers");
		} else {
			vTWFTemplatePublishers = doParseString(kTWFTemplatePublishers,
					"IFlowPublishers");
		}

		// Reads DebugLevel again, already read in loadBaseProperties. It only differs when just
		// TWFDebugLevel is set. Nothing here resets debugLog's output level from this value.
		if (findProperty("DebugLevel")) {
			vDebugLevel = doParseInt("DebugLevel", "0");
		} else {
			vDebugLevel = doParseInt(kTWFDEBUGLEVEL, "0");
		}

	}

	/**
	 * Maps an old TWF-prefixed setting name to its current name, ignoring case:
	 * "twfserverhostname" gives "ServerHost". Any other input gives the empty string, including a
	 * name that is already current. param must not be null.
	 */
	public static String getVlidParamName(String param) {

		if (param.equalsIgnoreCase(kTWFAdminRole)) {
			return "AdminRole";
		} else if (param.equalsIgnoreCase(kTWFDirectoryService)) {
			return "DirectoryService";
		} else if (param.equalsIgnoreCase(kTWFServerBaseURL)) {
			return "ServerBaseURL";
		} else if (param.equalsIgnoreCase(kTWFServerClientSessionHeartBeat)) {
			return "ServerClientSessionHeartBeat";
		} else if (param.equalsIgnoreCase(kTWFSERVERDISPATCHERTHREADS)) {
			return "ServerDispatcherThreads";// new param name
		} else if (param.equalsIgnoreCase(kTWFServerEmailAddress)) {
			return "ServerEmailAddress";
		} else if (param.equalsIgnoreCase("TWFServerEMailBaseURL")) {
			return "ServerEmailBaseURL";
		} else if (param.equalsIgnoreCase(kTWFServerEMailClientPage)) {
			return "ServerEmailClientPage";
		} else if (param.equalsIgnoreCase(kTWFServerGarbageCollectionFrequency)) {
			return "ServerGarbageCollectionFrequency";
		} else if (param
				.equalsIgnoreCase(kTWFServerGlobalNotificationDispatcherThreads)) {
			return "ServerGlobalNotificationDispatcherThreads";
		} else if (param
				.equalsIgnoreCase(kTWFSERVERGNEMAILCUSTOMIZERCLASS)) {
			return "ServerGNEmailCustomizerClass";
		} else if (param.equalsIgnoreCase(kTWFServerHouseKeepingMemorySize)) {
			return "ServerHouseKeepingMemorySize";
		} else if (param.equalsIgnoreCase(kTWFSERVERHOSTNAME)) {
			return "ServerHost";// new param name
		} else if (param.equalsIgnoreCase(kTWFSERVERJSEXTCMDSFILE)) {
			return "JSExtCmdsFile";
		} else if (param.equalsIgnoreCase(kTWFSERVERJSEXTCMDSCLASSES)) {
			return "JSExtCmdsClasses";
		} else if (param.equalsIgnoreCase(kTWFSERVERLOGFILE)) {
			return "ServerLogFile";
		} else if (param.equalsIgnoreCase(kTWFSERVERLOGFILERECYCLE)) {
			return "ServerLogFileRecycle";

		} else if (param.equalsIgnoreCase(kTWFServerMaxMemorySize)) {
			return "ServerMaxMemorySize";
		} else if (param.equalsIgnoreCase(kTWFServerMaxProcessesPerUser)) {
			return "ServerMaxProcessesPerUser";
		} else if (param.equalsIgnoreCase(kTWFServerMemoryMonitoringFrequency)) {
			return "ServerMemoryMonitoringFrequency";
		} else if (param.equalsIgnoreCase(kTWFServerMemoryZoneSizes)) {
			return "ServerMemoryZoneSizes";

		} else if (param.equalsIgnoreCase(kTWFSERVERNAME)) {
			return "ServerName";
		} else if (param.equalsIgnoreCase(kTWFSERVERNOTIFICATIONDISPATCHERTHREADS)) {
			return "ServerNotificationDispatcherThreads";

		} else if (param
				.equalsIgnoreCase(kTWFServerNotificationUserProfileField)) {
			return "ServerNotificationUserProfileField";
		} else if (param.equalsIgnoreCase(kTWFSERVERPASSWORD)) {
			return "ServerPassword";
		} else if (param.equalsIgnoreCase(kTWFServerReassignMode)) {
			return "ServerReassignMode";
		} else if (param.equalsIgnoreCase(kTWFServerRoot)) {
			return "ServerRoot";

		} else if (param.equalsIgnoreCase(kTWFSERVERUSERNAME)) {
			return "ServerUserName";
		} else if (param.equalsIgnoreCase(kTWFTemplatePublishers)) {
			return "TemplatePublishers";

		} else if (param.equalsIgnoreCase(kTWFDEBUGLEVEL)) {
			return "DebugLevel";
		}
		else {
			return "";
		}
	}

	/**
	 * Gets the DmsRootDirectories attribute of the SystemEnvironment class.
	 * 
	 * @return The DmsRootDirectories value
	 */
	public synchronized static String[] getDmsRootDirectories() {
		// Parses the DMS configuration file only once and caches the result in dmsRoots. The
		// method is synchronized, so concurrent first callers cannot parse the file twice. Each
		// direct child of the root element named Dms is searched for children named Path, and both
		// tag names match regardless of case. A well-formed file with no such elements yields an
		// empty array, not null.
		if (dmsRoots == null) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(
						vDMSConfigFilePath));
				StringBuffer contents = new StringBuffer();
				String line = "";
				// Lines are appended with no separator, so text that runs across two lines is
				// joined with nothing between the parts.
				while ((line = in.readLine()) != null) {
					contents.append(line);
				}
				in.close();
				List paths = new ArrayList();
				Element root = DOMUtils.convertStringToDom(contents.toString());
				for (Enumeration elements = DOMUtils.getChildElements(root); elements
						.hasMoreElements();) {
					Element element = (Element) elements.nextElement();
					if (element.getTagName() != null
							&& element.getTagName().equalsIgnoreCase("Dms")) {
						for (Enumeration children = DOMUtils
								.getChildElements(element); children
								.hasMoreElements();) {
							Element child = (Element) children.nextElement();
							if (child.getTagName() != null
									&& child.getTagName().equalsIgnoreCase(
											"Path")) {
								String localPath = DOMUtils.textValueOf(child,
										true);
								if (localPath != null) {
									// Backslashes are replaced before trimming, so " C:\dms\store
									// " becomes "C:/dms/store". A Path element whose text value is
									// null is skipped rather than added.
									localPath = localPath.replace('\\', '/')
											.trim();
									paths.add(localPath);
								}
							}
						}
					}
				}
				// dmsRoots is set only after the whole document has been read. A failure part way
				// through therefore never leaves a partial list cached.
				dmsRoots = (String[]) paths.toArray(new String[paths.size()]);
			} catch (Exception e) {
				// Any failure here only prints a stack trace: a missing or unset file, unreadable
				// XML, or a wrong element type. dmsRoots then stays null, this call returns null,
				// and the next call tries the file again. Callers must expect null.
				e.printStackTrace();
			}
		}
		return dmsRoots;
	}

	/**
	 * Gets the String DmsRootDirectories as the property value
	 * 
	 * @return The DmsRootDirectories value as a comma separated String
	 */
	public synchronized static String getDmsRootProperty() {

		// The result is built once and cached. If no roots are found, or getDmsRootDirectories
		// returned null after a failure, the cached value is the empty string. That value is not
		// null, so later calls never retry the file and never change the result.
		if (vDMSRoot == null) {

			String[] dmsRootDirectories = getDmsRootDirectories();
			StringBuffer buffer = new StringBuffer("");

			// Roots are joined with commas and no spaces: "a", "b" and "c" give "a,b,c". A single
			// root gives just that root, with no comma.
			if (dmsRootDirectories != null && dmsRootDirectories.length > 0) {
				buffer.append(dmsRootDirectories[0]);

				for (int index = 1; index < dmsRootDirectories.length; index++) {
					buffer.append(",");
					buffer.append(dmsRootDirectories[index]);
				}
			}

			vDMSRoot = buffer.toString();
		}

		return vDMSRoot;

	}
}
