package com.belnonex.iflow.common;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
 * Error codes of the class ErrorMessage, the lookup of localized error text
 * from resource bundles, the existence check for error keys, and the helpers
 * that exit the program after an error.
 */
public class ErrorMessage implements Serializable {
	/**
	 * This is an instance field, so each ErrorMessage logs through its own DebugLog.
	 */
	private DebugLog dLog = new DebugLog("ErrorMessage");

	/**
	 * Each code below is looked up as the bundle key "ibpm" followed by its decimal value, so
	 * 38056 reads the entry "ibpm38056". Values must stay unique across all groups, because two
	 * constants with the same number would show the same text. The groups are not in numeric
	 * order, so check the whole list before adding a code.
	 */
	public static final int SPECIFIED_ELEMENT_NOT_LEAF_NODE = 38056;
	public static final int CANNOT_SPECIFY_ATTRIBUTE = 38057;
	public static final int CANNOT_USE_ATTRIBUTES = 38058;
	public static final int FAILED_TO_GET_CUSTOM_UDA_VALUE = 38059;
	public static final int FAILED_TO_GET_XDATA = 38060;
	public static final int FAILED_TO_REMOVE_ELEMENT = 38061;
	public static final int FAILED_TO_COPY_XDATA = 38062;
	public static final int METHOD_SUPPORTED_ONLY_FOR_CUSTOM_UDA = 38063;
	public static final int CANNOT_REMOVE_DATAITEM = 38064;
	public static final int CANNOT_SPECIFY_XPATH_FOR_NORMAL_UDA = 38065;
	public static final int FAILED_TO_GET_PREFIX_NSURI_MAPPING = 38066;
	public static final int OPERATION_NOT_ALLOWED = 38067;
	public static final int FAILED_TO_SET_ATTR_VALUE = 38068;
	public static final int FAILED_TO_GET_ATTR_VALUE = 38069;
	public static final int INVALID_SOURCE_OBJECT_TO_COPY = 38070;
	public static final int SHORTNAME_USED_IN_PATH_EXPRESSION = 38071;
	public static final int XSD_IMPORT_INVALID_FOR_BAR_FILE = 38072;
	
	/**
	 * internalize / externalize problems
	 */
	public static final int FAILED_TO_INTERNALIZE = 38090;
	public static final int FAILED_TO_EXTERNALIZE = 38091;
	public static final int CANNOT_BE_EXTERNALIZED = 38092;
	public static final int CANNOT_BE_EXTERNALIZED_VALUE_NOT_EXISTS = 38094;
	
	/**
	 * xsd validation problems
	 */
	public static final int XSD_TYPE_DEFINITION_NOT_FOUND = 38095;
	public static final int ELEMENT_NOT_FOUND_IN_XSD_TYPE_DEFINITION = 38096;
	public static final int NS_NOT_FOUND_IN_XSD_TYPE_DEFINITION = 38097;
	public static final int XML_WITH_EXTERNAL_ENTITY_NOT_SUPPORTED = 38098;

	/**
	 * SSO login
	 */

	public static final int LOGIN_TO_IAS_SSO_FAILED = 38200;
	public static final int SSO_LOGIN_FAILED = 38201;

	/**
	 * Debug feature
	 */
	public static final int INVALID_DEBUG_MODE = 38400;
	public static final int INVALID_OPERATION_AND_DYNAMIC_NODE = 38401;
	public static final int REQUIRES_OWNER_OR_ADMIN = 38402;
	public static final int COULD_NOT_OPERATE_WHILE_NOT_RUNNING_OR_NOT_WAITING_FOR_SUBPROC = 38403;
	public static final int INVALID_DEBUG_STATE = 38404;
	
	/**
	 * Instantiator groups
	 */
	
	public static final int FAILED_TO_ADD_INSTANTIATOR_GROUP = 39001;
	public static final int FAILED_TO_GET_INSTANTIATOR_GROUP = 39002;
	public static final int USER_NOT_ALLOWED_TO_CREATE_PI = 39003;
	
	
	/**
	 * Additional Error message constants
	 */
	public static final int EXCEEDED_MAX_LENGTH_ADDITIONAL_HISTORY_INFO = 40001;
	public static final int PROCESS_INSTANCE_NOT_IN_ENACTMENT_EDIT_MODE = 40002;
	public static final int KEY_OR_VALUE_OF_HASHTABLE_IS_NOT_A_STRING = 40003;
	public static final int MAKECHOICE_IS_ALREADY_DONE = 40004;
	public static final int EMPTY_KEY_NOT_ALLOWED_IN_ADDITIONAL_HISTORY_INFO = 40005;
	public static final int FAILED_TO_ADD_ADDITIONAL_HISTORY_INFO = 40006;
	public static final int PI_IN_EDIT_MODE = 40100; 
	public static final int NODE_NOT_SUPPORTED_FOR_MARK_AS_ERROR = 40101;
	public static final int FAILED_TO_MARK_AS_ERROR = 40102;
	public static final int INVALID_STATE_TO_ACTIVATE_NODE_INSTANCE = 40200;
	public static final int INVALID_STATE_TO_ACTIVATE_ITERATOR_NODE_INSTANCE = 40201;
	public static final int INVALID_OPERATION_FOR_SUSPENDED_NODE_INSTANCE = 40202;
	public static final int INVALID_EVENT_FOR_NI = 40203;
	
	
	public static final int INSUFFICIENT_PRIVILEGES_FOR_THE_USER = 41001;
	
	public static final int FAILED_TO_GENERATE_KEY = 41101;
	
	public static final int FAILED_TO_REMOVE_OLD_USERS = 41201;
		
	public static final int FAILED_TO_LOAD_UNHANDLED_EVENTS = 41206;
	
	public static final int FAILED_TO_UPDATE_NODE_STATE = 41207;
	
	
	public static final int INVALID_MYSQL_DRIVER_VERSION = 42101;
	
	public static final int ANALYTICS_NOT_SUPPORTED_ON_MYSQL = 42102;
	
	public static final int EVENT_CANNOT_HANDLED_NOW = 40301;
	public static final int CAN_NOT_HANDLE_EVENT_PI_LOCKED_ALREADY = 40302;
	
	public static final int INVALID_FETCH_FIELD_FOR_FILTER = 40401;
	public static final int CUSTOM_FETCH_FIELD_NOT_SUPPORTED_FOR_FILTER = 40402;
	
	
	/**
	 * cluster nodes and heart beat
	 */
	
	public static final int FAILED_TO_UPDATE_HEART_BEAT_FOR_SERVER = 40501;
	public static final int FAILED_TO_CREATE_HEART_BEAT_CACHE = 40502;
	public static final int CANNOT_CLONE_SINGLETON_CLASS = 40503;
	public static final int DUPLICATE_SERVER_NAME_IN_CLUSTER_NODES = 40507;
	public static final int DUPLICATE_SERVER_HOST_IN_CLUSTER_NODES = 40508;
	public static final int CLUSTER_NODE_CONFIGURATION_CONSISTENCY_BREAK_FOR_SERVER_NAME = 40509;
	
	public static final int FAILED_TO_LOAD_PROPERTIES = 40600;
	public static final int ONLY_FILE_ALLOWED_TO_CHECK_IN = 40601;
	public static final int FILE_DOES_NOT_EXIST = 40602;
	public static final int SHUTDOWN_NODE_AS_VALIDATION_FAILED = 40603;
	
	public static final int FAILED_TO_INITIALIZE_ERROR_LEVEL_CACHE = 40701;
	public static final int ERROR_CODE_IGNORED = 40702;
	
	public static final int LENGTH_OF_PROPERTY_MORE_THAN_EXPECTED = 40801;
	public static final int TYPE_OF_PROPERTY_NOT_SUPPORTED = 40802;
	public static final int VALUE_OF_PROPERTY_LESS_THAN_EXPECTED = 40803;
	public static final int VALUE_OF_PROPERTY_MORE_THAN_EXPECTED = 40804;
	public static final int VALUE_OF_PROPERTY_OTHETR_THAN_EXPECTED = 40805;
	public static final int TYPE_OF_ATTRIBUTE_NOT_SUPPORTED = 40806;
	public static final int IBPM_PROPERTIES_NOT_UNIQUE = 40807;
	public static final int IBPM_PROPERTY_VALIDATION_FAILED = 40808;
	public static final int JMS_TEST_CONNECTION_FAILED = 40809;
	public static final int NO_WRITE_PERMISSION_FOR_DIRECTORY = 40810;
	public static final int WEB_SERVICE_CONNECTION_TEST_FAILED = 40811;
	public static final int INVALID_LOG_CATEGORY = 40812;
	public static final int INVALID_LOG_LEVEL = 40813;
	public static final int FAILED_TO_PARSE_KPICONFIG_FILE = 40814;
	public static final int SERVER_STARTUP_FAILED_DUE_TO_FATAL_ERROR = 40815;	
	public static final int IBPM_PROPERTIES_XML_PARSING_FAILED = 40816;	
	public static final int MISSING_SYSTEM_MANDATORY_PROPERTY = 40818;
	
	public static final int MISSING_TENANT_MANDATORY_PROPERTY = 40819;
	public static final int DIR_OBJECT_SEARCH_FAILED = 40820;
	public static final int INVALID_DIR_SERVER_CONFIG = 40821;
	public static final int FAILED_TO_CONNECT_POP_SERVER_WITH_CONFIG = 40822;
	public static final int FAILED_TO_CONNECT_POP_SERVER = 40823;
	public static final int FAILED_TO_CONNECT_DIR_SERVER_WITH_CONFIG = 40824;
	public static final int FAILED_TO_CONNECT_DIR_SERVER = 40825;
	public static final int INVALID_EMAIL_LISTENER_ADDRESS = 40826;
	public static final int CONFIG_FILE_NOT_READABLE = 40827;
	public static final int MANAGER_ATTR_NOT_IN_REQ_USER_ATTR = 40828;
	public static final int TEAM_ATTR_NOT_IN_REQ_USER_ATTR = 40829;
	public static final int MULTICAST_CONFIG_NOT_CORRECT = 40830;
	
	/**
	* Error message constants
	*/
	public static final int DMS_CONFIG_NOT_CORRECT = 40831;
	public static final int WEB_DAV_KEYSTORE_NOT_EXIST = 40832;
	public static final int ATTR_NO_FOUND_IN_REQ_USER_ATTR = 40833;
	public final static int LOGS_DIRECTORY_NOT_EXIST = 40834;
	public final static int TENANT_CONFIG_PARAM_VALIDATION_FAILED = 40835;
	public static final int FAILED_TO_LOAD_CLASS = 40836;
	public static final int INVALID_SYNTAX = 40837;
	public static final int ONLY_LOG_LEVEL_SPECIFIED = 40838;
	public static final int ONLY_LOG_CATEGORY_SPECIFIED = 40839;
	public static final int IBPM_NOT_STARTED = 40840;
	public static final int TENANT_INIT_FAILED_RE_TRY_AFTER_WAIT = 40841;
	public static final int TENANT_INIT_MAX_RE_TRY_REACHED = 40842;
	public static final int REQ_USER_ATTR_NOT_SPECIFIED = 40843;
	public static final int SPECIFIED_PATH_IS_NOT_A_DIRECTORY = 40845;
	public static final int IBPM_PROP_CONFIG_NOT_FOUND = 40846;
	public static final int SPECIFIED_PATH_DOES_NOT_EXIST = 40847;
	public static final int CONFIG_PARAM_NULL_OR_EMPTY = 40848;
	public static final int CONNECTION_TO_SMTP_FAILED = 40849;
	public static final int SPECIFIED_PATH_IS_NOT_A_FILE = 40850;
	public static final int MORE_THAN_ONE_TENANT_IN_RELAX_MODE = 40851;
	public static final int START_EMAIL_LISTENER_FAILED = 40852;
	public static final int START_TRIGGER_LISTENER_FAILED = 40853;
	public static final int APPLICATION_STOPPED_EVENT_RECOVER_FAILED_FOR_TENANT = 40854;
	public static final int INVALID_EMAIL_PROTOCOL_HANDLER = 40855;
	public static final int MULTICAST_SEND_RECEIVE_FAILURE = 40856;
	
	
	public static final int WI_CANNOT_RE_ASSIGNED_AI_NOT_SUPPORTED_STATE = 40901;
	public static final int WAITING_WI_CANNOT_RE_ASSIGNED_TO_MORE_THAN_ONE = 40902;
		
	public static final int INVALID_INPUT_PARAM_FOR_IN_MEMORY_DB_INITIALIZATION = 43101;
	public static final int IN_MEMORY_DB_CREATION_AND_INIT_FAILED = 43102;
	public static final int CONFIG_PROP_FILE_NOTFOUND = 43103;
		
	public static final int CREATE_PROCESS_FAILED_DUE_TO_START_MULTI_PROCESS_DISABLED = 43201;
	public static final int ACTIVATE_NODE_FAILED_DUE_TO_STARTING_MULTI_PROCESS_DISABLED = 43202;
	public static final int MIGRATION_NOT_SUPPORTED_FOR_STARTING_MULTI_PROCESS_DISABLED = 43203;
	public static final int ITERATOR_NODE_STARTED_FAILED_DUE_TO_STARTING_MULTI_PROCESS_DISABLED = 43204;
	public static final int SET_STARTING_MULTI_PROCESS_DISABLE_FAILED = 43205;
	public static final int GET_STARTING_MULTI_PROCESS_DISABLE_FAILED = 43206;
	public static final int START_SUBPROCESS_FAILED_DUE_TO_STARTING_MULTI_PROCESS_DISABLED = 43207;
		
	/**
	 * java action input validating error constants
	 */
	public static final int INVALID_JAVA_ACTION_TYPE = 44001;
	public static final int INPUT_ARRAY_HAS_NULL_ELEMENT = 44002;
	/**
	*	Health check and JMS verification error message constants
	*/
	public static final int TENANT_PERIODIC_HEALTH_CHECK_FAILED = 45001;
	public static final int SERVER_INIT_FAILED = 45002;
	public static final int SERVER_PERIODIC_HEALTH_CHECK_FAILED = 45003;
	public static final int SERVER_NOT_AVAILABLE = 45004;
	public static final int DATABASE_CONNECTION_TEST_FAILED = 45005;
	public static final int FAILED_TO_INITIALIZE_LOOKUP_SERVICE = 45006;
	public static final int FAILED_TO_INITIALIZE_MULTICAST_SOCKET = 45007;
	public static final int FAILED_TO_INITIALIZE_ACTIVE_USERS_CACHE = 45008;
	public static final int FAILED_TO_EXECUTE_PERIODIC_HEALTHCHEK_FOR_SERVER = 45009;
	
	
	public static final int FAILED_TO_RECEIVE_SERVER_STATUS = 45100;
	public static final int FAILED_TO_VERIFY_JMS_CONFIGURATION_FOR_A_DESTINATION = 45101;
	public static final int COULD_NOT_VERIFY_JMS_CONFIGURATION = 45102;
	public static final int SERVER_SIDE_NOTIFICATIONS_ARE_DISABLED = 45103;
	public static final int FAILED_TO_RECEIVE_GLOBAL_JMS_VERIFICATION_MESSAGE = 45104;
	public static final int FAILED_TO_VERIFY_GLOBAL_JMS_CONFIGURATION = 45105; 
	public static final int SERVER_RECEIVED_MESSAGE_OF_OTHER_SERVER = 45106;
	public static final int VERIFICATION_OF_JMS_CONFIGURATION_FOR_A_DESTINATION_FAILED = 45107;
	public static final int SERVER_FAILED_TO_POST_MESSAGE = 45108;
	public static final int RESTART_WOEKUNIT_IF_EVENT_CHANNEL_RESTARTED = 45109;
	public static final int RESTART_SERVER_IF_JMS_SERVICE_RESTARTED = 45110;

	/**
	 * Search Finder error constants
	 */
	public static final int COULD_NOT_RETRIEVE_SEARCH_RESULT_COUNT = 45200;
	public static final int INVALID_SEARCH_FILTER = 45201;
	public static final int INVALID_SEARCH_FIELDS_EMPTY = 45202;
	public static final int INVALID_SEARCH_FIELDS = 45203;
	public static final int INVALID_SEARCH_TEXT = 45204;
	public static final int INVALID_START_INDEX = 45205;
	public static final int INVALID_BATCH_SIZE = 45206;
	public static final int FAILED_TO_SEARCH_WFOBJECT = 45207;
	public static final int FAILED_TO_ACCESS_SEARCH_ENGINE = 45208;
	public static final int FAILED_TO_EXECUTE_SEARCH_QUERY = 45209;
	public static final int SEARCH_FUNCTIONALITY_NOT_AVAILABLE = 45210;
	public static final int FAILED_TO_OPTIMIZE_SEARCH_INDEX = 45211;
	public static final int FAILED_TO_SYNCRONIZE_WITH_IBPM_DB = 45225;
	public static final int FAILED_TO_DELETE_INDEX_FROM_SEARCH_INDEX = 45226;
	public static final int FAILED_TO_COMMIT_CHANGES_TO_SEARCH_INDEX = 45227;
	public static final int FAILED_TO_INITIALIZE_SOLR = 45228;
	public static final int FAILED_TO_RETRIEVE_UDAS = 45229;
	public static final int FAILED_TO_UPDATE_SEARCH_INDEX = 45230;
	public static final int FAILED_TO_RETRIEVE_PIS_FROM_DATABASE = 45231;
	public static final int FAILED_TO_RETRIEVE_COMMENTS_FROM_DATABASE = 45232;
	public static final int FAILED_TO_PERFORM_SYNCHRONIZATION = 45233;
	public static final int FAILED_TO_READ_SYNCHRONIZATION_FILE = 45234;
	public static final int FAILED_TO_UPDATE_LASTUPDATEDTIME = 45235;
	
	/**
	 * JBoss 6: Bypass check error message constant
	 */
	public static final int JBOSS6_EJBLOAD_BYPASS_NOT_REQUIRED = 45300;
 
	/**
	 * Status Logger Output log error message constants
	 */
	public static final int NO_APPENDER_FOUND_FOR_STATUSLOG = 45401;
	public static final int NO_LAYOUT_SETTING_FOR_STATUSLOG = 45402;
	public static final int NO_FILE_SETTING_FOR_STATUSLOG = 45403;
	
	/**
	 * Reconnect error message constants
	 */
	public static final int RECONNECT_CONTEXT_NOT_FOUND = 45500;
	public static final int RECONNECT_USERAGENTSERVICE_LOOKUP_ERROR = 45501;
	public static final int RECONNECT_USERAGENTSERVICE_BEAN_CREATION_FAILED = 45502;
	public static final int RECONNECT_JMSPROPERTIES_GET_ERROR_NTFX = 45503;
	public static final int RECONNECT_JMSPROPERTIES_GET_ERROR_SQNTFX = 45504;
	public static final int RECONNECT_JMSNTFXTOPIC_CREATION_ERROR = 45505;
	public static final int RECONNECT_JMSSQNTFXTOPIC_CREATION_ERROR = 45506;
	
	/**
	 * Trigger retry error constants
	 */
	public static final int NO_MAKECHOICE_OR_START_PI_AFTER_TRIGGER_RETRY= 46001;
	
	public static final int TRIGGER_RETRY_EXECUTION = 46002;

	/*****************************************************
	  *	   End Error Message Code
	 ******************************************************/
	private static ErrorMessage myInstance;
	/**
	 * Maps a Locale to the ErrorMessage bundle already loaded for it. Only successful loads are
	 * stored, so a locale whose bundle is missing is looked up again on every call.
	 */
	private HashMap ibpmResourceBundles = null;
	private static final String IBPM_RESOURCE_FILE = "ErrorMessage";
	private static final String CUSTOM_RESOURCE_FILE = "GUIErrorMessage";
	/**
	 * Same per-locale cache as ibpmResourceBundles, but for the GUIErrorMessage bundle.
	 */
	private HashMap customResourceBundles = null;

	/**
	 * Lazily creates one shared instance. The method is synchronized so that concurrent first
	 * calls cannot each build their own instance and cache.
	 */
	public static synchronized ErrorMessage getInstance(){
		if (myInstance == null) {
			myInstance = new ErrorMessage();
		}
		return myInstance;
	}

	/**
	 * The constructor is protected rather than private, so subclasses can call it. getInstance
	 * only ever creates the base class.
	 */
	protected ErrorMessage() {
		ibpmResourceBundles = new HashMap();
		customResourceBundles = new HashMap();
	}

	/**
	 * Returns the cached or newly loaded bundle for the locale, or null if none can be found.
	 * Callers must handle null, because a load failure is caught here and never reaches them.
	 */
	private ResourceBundle getResourceBundle(Locale locale,
			boolean customBundle) {
		ResourceBundle bundle = null;
		// A missing custom bundle is swallowed without logging. Only the ErrorMessage bundle
		// reports its absence here.
		if (customBundle) {
			bundle = (ResourceBundle) customResourceBundles.get(locale);
			if (bundle == null) {
				try {
					// ResourceBundle.getBundle falls back through parent locales and then the
					// default locale before it throws. The entry stored under the requested locale
					// may therefore hold a more general bundle.
					bundle = ResourceBundle.getBundle(CUSTOM_RESOURCE_FILE,
							locale);
					customResourceBundles.put(locale, bundle);
				} catch (MissingResourceException mre) {
				}
			}
		} else {
			bundle = (ResourceBundle) ibpmResourceBundles.get(locale);
			if (bundle == null) {
				try {
					bundle = ResourceBundle
							.getBundle(IBPM_RESOURCE_FILE, locale);
					ibpmResourceBundles.put(locale, bundle);
				} catch (MissingResourceException mre) {
					// Logs the failure and leaves bundle null. getString then logs a second time
					// for the same lookup.
					dLog.prnEx(
							mre,
							"getResourceBundle: Failed to load resource bundle '"
									+ IBPM_RESOURCE_FILE
									+ "' for locale '"
									+ locale + "'.");
				}
			}
		}

		// This is null when loading failed, whichever bundle was requested.
		return bundle;
	}

	/**
	 * Reads the JVM default on every call, so later changes to the default take effect here.
	 */
	public Locale getDefaultLocale() {
		return Locale.getDefault();
	}

	/**
	 * Uses the default locale and the ErrorMessage bundle. It builds the same key as
	 * getErrorString.
	 */
	public String getString(int propKey) {
		return getString("ibpm" + Integer.toString(propKey), false);
	}

	/** gets the value for the given logical reference. */
	public String getString(String propKey) {
		return getString(propKey, false);
	}

	/** gets the value for the given logical reference. */
	public String getString(String propKey, boolean useCustomBundle) {
		// The default locale is read at call time, not when the singleton is created.
		return getString(propKey, Locale.getDefault(), useCustomBundle);
	}

	/**
	 * gets the value for the given logical reference.
	 * 
	 * @param locale
	 *				the Locale
	 */
	public String getString(String propKey, Locale locale) {
		return getString(propKey, locale, false);
	}

	/**
	 * Returns null when the bundle cannot be loaded or the key is absent. It never throws for
	 * those cases, so callers must check for null before using the text.
	 */
	public String getString(String propKey,
			Locale locale,
			boolean useCustomBundle) {

		String propValue = null;

		// A null locale is replaced by the JVM default here. The three-argument existsValue does
		// not make this substitution.
		if (locale == null) {
			locale = Locale.getDefault();
		}
		ResourceBundle resourceBundle = getResourceBundle(locale,
				useCustomBundle);
		if (resourceBundle != null) {
			try {
				propValue = getValue(propKey, resourceBundle);
			} catch (Exception e) {
				dLog.prnEx(e, "getValue: ");
			}
		}

		else {
			// Only the bundle name is reported, because the lookup itself gave no exception to
			// log.
			String bundleName = useCustomBundle ? CUSTOM_RESOURCE_FILE
					: IBPM_RESOURCE_FILE;
			dLog.prnEx(new Exception("Could not find resource bundle '"
					+ bundleName
					+ "' for locale '"
					+ locale
					+ "'."),
					"getString: ");
		}

		return propValue;
	}

	/**
	 * This is synchronized on the singleton, so key lookups from all threads are serialized. Any
	 * exception from the lookup, including a missing key, turns into a null return.
	 */
	private synchronized String getValue(String propKey,
			ResourceBundle resourceBundle) {
		String propValue = null;
		try {
			propValue = resourceBundle.getString(propKey);
		} catch (Exception e) {
		}

		return propValue;
	}

	/**
	 * gets the IBPM error string for the specified error code.
	 */
	public static String getErrorString(int errorCode) {
		// This has the same effect as getInstance().getString(errorCode). For example,
		// getErrorString(40001) reads "ibpm40001" in the default locale.
		return ErrorMessage
				.getInstance()
				.getString("ibpm" + Integer.toString(errorCode), false);
	}

	/**
	 * checks if the specified error code exists in the error message resource
	 * bundle.
	 */
	public static boolean errorCodeExists(int errorCode) {
		// A true result only means the key is in the bundle for the current default locale, or in
		// a bundle that getBundle fell back to.
		return ErrorMessage.getInstance().existsValue(
				"ibpm" + Integer.toString(errorCode));
	}

	public boolean existsValue(String propKey) {
		return existsValue(propKey, false);
	}

	public boolean existsValue(String propKey, boolean useCustomBundle) {
		return existsValue(propKey, Locale.getDefault(), useCustomBundle);
	}

	/**
	 * The locale is passed on as given. Unlike getString, this method does not replace a null
	 * locale with the default.
	 */
	public boolean existsValue(String propKey,
			Locale locale,
			boolean useCustomBundle) {
		// A null bundle makes the check below return false without logging a missing key.
		ResourceBundle bundle = getResourceBundle(locale, useCustomBundle);
		return existsValue(propKey, bundle);
	}

	/**
	 * Looks up the key only to find out whether it exists, and discards the value.
	 */
	private synchronized boolean existsValue(String propKey,
			ResourceBundle resourceBundle) {
		if (resourceBundle != null) {
			try {
				// Reaching the next line means the key resolved, either in this bundle or in one
				// of its parent bundles.
				resourceBundle.getString(propKey);
				return true;
			} catch (MissingResourceException e) {
				// A missing key is logged here even though false is an expected answer. Callers
				// that probe many codes will produce one log entry for each miss.
				dLog.prnEx(e, "existsValue: ");
				return false;
			}
		}
		// Reached only when no bundle could be loaded.
		return false;
	}

	/**
	 * waits for a key press and exits the process; the message is not shown.
	 */
	public static void errorExit(String message) {
		// The message and every errorExit argument are ignored. All overloads behave exactly like
		// shutdown().
		shutdown();
	}

	/**
	 * waits for a key press and exits the process; the error code is not
	 * shown.
	 */
	public static void errorExit(int errorCode) {
		shutdown();
	}

	/**
	 * waits for a key press and exits the process; the error code is not
	 * shown.
	 * 
	 * @param e
	 *				The Throwable that caused the errorExit in question
	 */
	public static void errorExit(int errorCode, Throwable e) {
		shutdown();
	}

	/**
	 * waits for a key press and exits the process; the error code is not
	 * shown.
	 */
	public static void errorExit(int errorCode, String variable) {
		shutdown();
	}

	/**
	 * waits for a key press and exits the process; the error code is not
	 * shown.
	 * 
	 * @param e
	 *				The Throwable that caused the errorExit in question
	 */
	public static void errorExit(int errorCode, String variable, Throwable e) {
		shutdown();
	}

	/**
	 * This blocks the calling thread until it reads one byte from standard input, then ends the
	 * JVM. System.exit does not return, so code after a call to this method never runs.
	 */
	public static void shutdown() {
		System.out.println("Press any key to exit...");
		try {
			// Console input is usually line-buffered, so the user typically has to press Enter. At
			// end of input, read returns at once, so a process without a console exits without
			// waiting. An IOException also falls through to the exit.
			System.in.read();
		} catch (IOException ioe) {
		}
		// Exit status -1 is reported as a failure. Many operating systems show it as 255 because
		// they keep only the low 8 bits.
		System.exit(-1);
	}

}
