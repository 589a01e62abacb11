package com.belnonex.iflow.common;
import java.io.Serializable;

/*
 * Integer error code constants for a range of subsystems.
 */
public class ErrorMessage implements Serializable {

    /**
     * These are compile-time constants, so javac copies each value into every class that uses it.
     * Changing a number here has no effect on a caller until that caller is recompiled as well.
     * The class holds no instance state, and static fields are not written when an object is
     * serialized.
     */
    public static final int TRIGGER_JDBC_CONN_FAILED = 21067;
    /**
     * Each headed group below gets its own hundred: 211xx for the Form Builder, 212xx for script
     * parsing, and so on up to 219xx for WebDAV. A new code goes after the highest value in its
     * own group, not after the last line of the file.
     */
    public static final int ERROR_PARSING_DATASOURCE_XML_CONF = 21068;

    // Form Builder error codes
    public static final int FIELD_CANNOT_BE_EMPTY = 21101;
    public static final int TARGET_AND_SOURCE_TYPE_MISMATCH = 21102;
    public static final int INVALID_PROCESS_PRIORITY = 21103;
    public static final int PARS_EXCEPTION = 21104;
    public static final int SPECIFIC_UDA_TYPE_REQUIRED = 21105;
    public static final int ACTION_NOT_SUPPORTED = 21106;
    public static final int ESCALATE_JAVAACTION_FAILED = 21107;
    public static final int ACTION_ONLY_SUPPORTED_IN_ROLEJAS = 21108;
    public static final int ACTION_ONLY_SUPPORTED_IN_ACTIVITY_TIMER = 21109;
    public static final int WSDL_NOT_LOADED = 21110;


    // Error Codes for XPDL and SCHEMA Parsing
    public static final int GENERATE_SCRIPT_FAILED = 21201;
    public static final int PARSE_SCRIPT_FAILED = 21202;

    // Javascript Expression builder error codes
    public static final int CAN_NOT_GET_COLUMN_NAME = 21301;
    public static final int COLUMN_PARAM_EDITOR_INIT_FAILED = 21302;
    public static final int EXPR_BUILDER_EVENT_HANDLER_FAILED = 21303;
    public static final int CAN_NOT_CREATE_FUNC_PARAMS_EDITOR = 21304;
    public static final int CAN_NOT_INITIALIZE_EXPR_BUILDER = 21305;
    public static final int JSFUNCTION_EVENT_HANDLER_FAILED = 21306;
    public static final int JSFUNCTION_EDITOR_INIT_FAILED = 21307;
    public static final int CAN_NOT_LAUNCH_EXPR_BUILDER = 21308;
    public static final int SELECT_AN_EXPR_FIELD = 21309;
    public static final int STRING_NOT_WITHIN_DOUBLE_QUOTES = 21310;
    public static final int LAST_CHARACTER_IS_BACKSLASH = 21311;

    // EventMgmt error codes
    public static final int UNABLE_TO_RECOVER_EVENTS = 21401;
    public static final int NOT_IN_CLUSTERING_ENV = 21402;

    // Transitions using Javascript expressions
    public static final int JAVA_SCRIPT_EXCEPTION = 21501;

    // SMTP (E-Mail) Error codes
    public static final int SMTP_CONNECTION_EXCEPTION = 21601;

    // Duedate and escalations
    public static final int DUE_DATES_CANNOT_BE_PERIODIC = 21701;
    public static final int GET_DUE_DATE_FAILED = 21702;

    // Tools
    public final static int INVOCATION_TARGET_EXCEPTION = 21801;

    //Workflow Application
    /**
     * The Constants define error codes for 'WebDAV interface'
     */
    public static final int UNABLE_TO_GET_WEBDAV_RESOURCE = 21901;
    /**
     * The WebDAV group uses 21901 to 21912, which closes the 21xxx span.
     */
    public static final int UNABLE_TO_LIST_DIRECTORY = 21902;
    public static final int UNABLE_TO_DELETE_FILE = 21903;
    public static final int UNABLE_TO_CLOSE_FILE = 21904;
    public static final int UNABLE_TO_PERFORM_OPEN_FOR_READ_OPERATION = 21905;
    public static final int UNABLE_TO_PERFORM_OPEN_FOR_WRITE_OPERATION = 21906;
    public static final int UNABLE_TO_PERFORM_WRITE_OPERATION = 21907;
    public static final int UNABLE_TO_PERFORM_READ_OPERATION = 21908;
    public static final int UNABLE_TO_GET_ALL_PUBLISHED_PLAN_FOLDERS = 21909;
    public static final int SPECIFIED_PATH_IS_A_DIRECTORY = 21910;
    public static final int UNABLE_TO_CONNECT_TO_WEBDAVSERVER = 21911;
    public static final int PATH_IS_NOT_A_DIRECTORY = 21912;

    //New package management API error codes
    public static final int CANNOT_SAVE_MANIFEST = 22000;
    /**
     * This group starts at 22000 rather than at a 01 value, and it runs without gaps to 22060.
     */
    public static final int CANNOT_GET_MANIFEST = 22001;
    public static final int CANNOT_INSTALL_PACKAGE = 22002;
    public static final int CANNOT_IMPORT_TEMPLATE_FROM_XPDL = 22003;
    public static final int CANNOT_GET_PACKAGE_DMS_FOLDER = 22004;
    public static final int CANNOT_CREATE_PACKAGE = 22005;
    public static final int CANNOT_GET_MANIFEST_FROM_SERVER = 22006;
    public static final int CANNOT_SAVE_TEMPLATE_INTO_XPDL = 22007;
    public static final int CANNOT_ARCHIVE_PACKAGE = 22008;
    public static final int CANNOT_DEPLOY_PACKAGE = 22009;
    public static final int CANNOT_IMPORT_FILES_TO_PACKAGE = 22010;
    public static final int CANNOT_EXPORT_FILES_FROM_PACKAGE = 22011;
    public static final int CANNOT_RETRIEVE_FILE_FROM_PACKAGE = 22012;
    public static final int CANNOT_UPDATE_FILE_IN_PACKAGE = 22013;
    public static final int GET_PACKAGE_MANIFEST_FAILED = 22014;
    public static final int CHECK_PACKAGE_MANIFEST_FAILED = 22015;
    public static final int PACKAGE_WF_APP_FAILED = 22016;
    public static final int INSTALL_WF_AP_FAILED = 22017;
    public static final int CANNOT_CONVERT_MANIFEST_TO_XML = 22018;
    public static final int CANNOT_CONVERT_MANIFEST_TO_DOM = 22019;
    public static final int CANNOT_CONVERT_XML_TO_MANIFEST = 22020;
    public static final int CANNOT_CONVERT_DOM_TO_MANIFEST = 22021;
    public static final int SET_WF_APP_ENV_MAPPING_FAILED = 22022;
    public static final int GET_WF_APP_SUBPLANS_FAILED = 22023;
    public static final int CANNOT_REWRITE_PATTERN = 22024;
    public static final int CANNOT_IMPORT_FILES_INTO_BPM = 22025;
    public static final int CANNOT_CHECK_FILES_WITH_BPM = 22026;
    public static final int GET_MANIFEST_FAILED = 22027;
    public static final int CHECK_MANIFEST_FAILED = 22028;
    public static final int EXPORT_WF_APP_PACKAGE_FAILED = 22029;
    public static final int IMPORT_WF_APP_PACKAGE_FAILED = 22030;
    public static final int GET_WF_APP_JAVA_CLASS_FAILED = 22031;
    public static final int CANNOT_ADD_FORM_INFO_TO_MANIFEST = 22032;
    public static final int PROBE_FORM_FAILED = 22033;
    public static final int PROBE_ACTION_AGENT_FAILED = 22034;
    public static final int FAILED_TO_GET_ACTION_AGENTS = 22035;
    public static final int LOAD_JAVA_ACTION_FAILED = 22036;
    public static final int CANNOT_ADD_RULE_FILES_INTO_MANIFEST = 22037;
    public static final int PROBE_JAVA_ACTION_FAILED = 22038;
    public static final int CHECK_ACTION_AGENT_FAILED = 22039;
    public static final int IMPORT_ACTION_AGENT_FAILED = 22040;
    public static final int EXPORT_ACTION_AGENT_FAILED = 22041;
    public static final int IMPORT_FORM_FAILED = 22042;
    public static final int EXPORT_FORM_FAILED = 22043;
    public static final int CHECK_FORM_FAILED = 22044;
    public static final int IMPORT_JAVA_ACTION_FAILED = 22045;
    public static final int EXPORT_JAVA_ACTION_FAILED = 22046;
    public static final int CHECK_JAVA_ACTION_FAILED = 22047;
    public static final int CANNOT_EXPORT_FILES_FROM_BPM = 22048;
    public static final int LE_EVENT_NOT_SUPPORTED = 22049;
    public static final int LE_API_NOT_SUPPORTED = 22050;
    public static final int LE_FAILED_TO_GET_LOCK = 22051;
    public static final int FAILED_TO_UPDATE_ACTION_AGENTS = 22052;
    public static final int FAILED_TO_UNLOAD_ACTION_AGENTS = 22053;
    public static final int PLAN_NAME_ALREADY_EXISTS = 22054;
    public static final int NO_ADMIN_AND_NO_APP_OWNER = 22055;
    public static final int APP_NOT_RUNNING = 22056; // application's state is not running.
    public static final int APPLICATION_DOES_NOT_EXIST = 22057; // application can not be found.
    public static final int APPLICATION_NOT_IN_STATE_INITIAL_OR_OFFLINE = 22058; // the application state is not OFFLINE nor INITIAL .
    public static final int APPLICATION_ALREADY_EXISTS = 22059; // the application can not be deleted because it is alreay existed.
    /**
     * 22060 is the last code in this run. The numbers that follow it, 22061 to 22071, belong to
     * the Dashboard group placed after the 30400 block, so a new code here must not reuse them.
     */
    public static final int APPLICATION_ERROR_WHILE_SYNCHRONIZING = 22060;

    // Error Codes for Application Operations
    public static final int APPLICATION_OPERATION_ERRORS = 30400;
    /**
     * This block runs from 30400 to 30418 without gaps. It is the only group outside the 21000 to
     * 23999 span, and the file places it between the 22060 and 22061 entries rather than in
     * numeric order.
     */
    public static final int APPLICATION_IN_ERROR_STATE = 30401;
    public static final int APPLICATION_ID_LONGER_THAN_ALLOWED = 30402;
    public static final int APPLICATION_ID_INVALID_CHAR = 30403;
    public static final int APPLICATION_AGENT_NOT_AVAILABLE = 30404;
    public static final int APPLICATION_NOT_IN_STATE_OFFLINE = 30405;
    public static final int DUPLICATE_PLANS = 30406;
    public static final int CHANGING_APPLICATION_NOT_ALLOWED = 30407;
    public static final int APPLICATION_STATE_CHANGE_NOT_POSSIBLE = 30408;
    public static final int APPLICATION_ID_NULL_OR_EMPTY = 30409;
    public static final int APPLICATION_CONTAINERID_NOT_FOUND = 30410;
    public static final int CREATION_OF_XML_FAILED = 30411;
    public static final int COULD_NOT_UPDATE_APPLICATION = 30412;

    /**
     * The numbering carries straight on from 30412, so this blank line does not start a new range.
     */
    public static final int APPLICATION_STATE_CHANGE_ERROR = 30413;
    public static final int APPLICATION_STATE_CHANGE_SUCCESS = 30414;
    public static final int APPLICATION_STATE_CHANGE_NOTIFY_CLUSTER_NODES = 30415;
    public static final int APPLICATION_STATE_CHANGE_NOTIFY_CLUSTER_NODE_ERROR = 30416;
    public static final int APPLICATION_STATE_UPDATED = 30417;
    public static final int CANNOT_STOP_APPLICATION = 30418;

    // Dashbaord
    public static final int CANNOT_CLONE_KPI_STRUCT = 22061;
    /**
     * This carries on the 22xxx run directly after 22060 and ends at 22071.
     */
    public static final int CANNOT_CLONE_THRESHOLD_STRUCT = 22062;
    public static final int CANNOT_CLONE_RESPONSE_STRUCT = 22063;
    public static final int DASH_AVG_TIME_MILIS = 22064;
    public static final int DASH_NOOF_WAITING_PROCACT = 22065;
    public static final int DASH_NOOF_TEMPL_PROC = 22066;
    public static final int DASH_ADD_KPI = 22067;
    public static final int DASH_GET_KPI = 22068;
    public static final int DASH_UPDATE_KPI = 22069;
    public static final int DASH_DELETE_KPI = 22070;
    public static final int DASH_KPI_VALUE = 22071;

    // Error codes for UDDI support
    public static final int UNABLE_TO_PUBLISH_METADATA = 22101;
    public static final int UNABLE_TO_UNPUBLISH_METADATA = 22102;
    public static final int UNABLE_TO_PUBLISH_WSDL = 22103;
    public static final int UNABLE_TO_UNPUBLISH_WSDL = 22104;
    public static final int UNABLE_TO_SYNC_WITH_REPOSITORY = 22105;
    public static final int UNABLE_TO_PARSE_WSDL = 22106;
    public static final int UNABLE_TO_FIND_DEFINITION_IN_WSDL = 22107;

    //Get Extended Attribute Reflection not Implemented and set Extended attribute
    public static final int FAIL_TO_GET_EXTENDED_ATTRS = 22201;
    public static final int FAIL_TO_SET_EXTENDED_ATTRS = 22202;

    // Worklist Refresh
    public static final int WORKITEM_REFRESH_ROLE_DOESNOT_MATCH = 22301;
    public static final int WORKITEM_REFRESH_VOTING_NODE = 22302;
    public static final int WORKITEM_REFRESH_FAILED = 22303;
    public static final int WORKITEM_REFRESH_ROLE_IS_EMPTY = 22304;
    public static final int WORKITEM_REFRESH_REASSIGNED_TO_OTHERS = 22305;
    public static final int WORKITEM_REFRESH_WAITING_FOR_SUBPROC = 22306;

    /**
     * This carries on from 22306 in the same worklist refresh group.
     */
    public static final int WORKITEM_REFRESH_WORKITEMS_DELETED = 22307;
    public static final int WORKITEM_REFRESH_WORKITEMS_ADDED = 22308;
    public static final int WORKITEM_REFRESH_WORKITEMS_ADDED_AND_DELETED = 22309;

    // XPDL:  Workflow across organizations
    public static final int WORK_FLOW_TAGES_MISSING = 22401;
    public static final int XPDL_IMPORT_FAILURE = 22402;

    public static final int MAX_WI_UDAS_REC_LENGTH_REACHED = 22501;
    public static final int MAX_NO_OF_STRING_DECIMAL_WI_UDAS_REACHED = 22502;
    public static final int MAX_NO_OF_INTEGER_WI_UDAS_REACHED = 22503;
    public static final int MAX_NO_OF_FLOAT_WI_UDAS_REACHED = 22504;
    public static final int UNABLE_TO_CONSTRUCT_WI_UDA_OPTIMIZED_QUERY = 22505;
    public static final int FAILED_TO_REPLACE_WORKLIST_UDA = 22506;
    public static final int STRING_TYPE_WI_UDA_MAX_LENGTH_REACHED = 22507;

    // Error code for API Not Implemented from flow definition or process/activity instance.
    public static final int API_NOT_IMPLEMENTED_CALL_ON_DEFINITION = 22601;

    // --------------------------------------------------------------------
    // Configration File problems
    // START: 	CONFIGURATION FILE                                      22701
    // RANGE: 	CONFIGURATION FILE                                      22701-22705
    public static final int OLD_CONFIGRATION_FILE_FOUND = 22701;
    /**
     * The header above reserves 22701 to 22705, so 22705 is the one value left inside that range.
     */
    public static final int OBSOLETE_PARAMETER_IS_FOUND = 22702;
    public static final int DUPLLICATED_PARAMETER_FOUND = 22703;
    public static final int UNRECOGNIZED_PARAMETER_FOUND = 22704;
    // END: 	CONFIGURATION FILE
    // --------------------------------------------------------------------

    // ************************************************************
    // Don't add any new integer error codes here
    // Look at the section above , and add your error code in order
    // ************************************************************

    //Client listener
    public static final int HTTP_CONN_FAILED_WITH_RESPONSE_CODE = 23000;

    // Error codes exported from wfservice
    public static final int UDA_TYPE_MISMATCH = 23001;
    /**
     * From 23000 on, values run one after another across every headed group down to 23118. The
     * group headers do not reserve ranges, so a new code in any of these groups takes the value
     * after 23118, whatever header it sits under.
     */
    public static final int INVALID_INPUT_DATA = 23002;
    public static final int INVALID_OUTPUT_DATA = 23003;
    public static final int FAILED_TO_CONSTRUCT_WEBSERVICE_REQUEST_XML = 23004;
    public static final int LOCALE_NOT_SUPPORTED = 23005;
    public static final int FILELISTENER_GETTING_FILE_CONTENT_FAILED = 23006;
    public static final int CLIENTLISTENER_HELPER_IS_NULL = 23007;
    public static final int ADD_URL_TO_CLASSLOADER_FAILED = 23008;
    public static final int VALUE_NOT_FOUND = 23009;
    /* utils */
    public static final int DOM_PARSING_FAILED = 23010;
    public static final int CONVERT_STRING_TO_DOC_FAILED = 23011;
    public static final int ROOT_TAG_MISSING = 23012;
    public static final int CONVERT_TO_DATE_FAILED = 23013;
    public static final int MISSING_TAG = 23014;
    public static final int MISSING_PARAMETER = 23015;
    public static final int INVALID_XML_DATA = 23016;
    public static final int ILLEGAL_ARGUMENT = 23017;
    public static final int QUICK_FORM_LOGICAL_FAILURE = 23018;
    public static final int UPLOAD_OF_FILE_DENIED = 23019;
    public static final int MAX_FILE_SIZE_EXCEEDED = 23020;
    public static final int TOTAL_FILE_SIZE_EXCEEDED = 23021;
    public static final int UPLOAD_FAILED = 23022;
    public static final int FILE_DOES_NOT_EXIST_OR_IS_EMPTY = 23023;
    public static final int INDEX_OUT_OF_RANGE = 23024;
    public static final int PHYSICAL_PATH_DENIED = 23025;
    public static final int PATH_IS_NOT_PHYSICAL = 23026;
    public static final int PATH_IS_NOT_VIRTUAL = 23027;
    public static final int FAILED_TO_SAVE_FORM_IN_FILE = 23028;
    public static final int FAILED_TO_SAVE_FILE = 23029;
    public static final int FAILED_TO_CREATE_UDA_MAPPING = 23030;

    /* engine */
    public static final int DUE_DATE_IS_NOT_SUPPORTED = 23031;
    public static final int CHECK_URL_AND_SERVER_IS_RUNNING = 23032;

    /* application client */
    public static final int USER_AGENT_AND_CLIENT_CONTEXT_OUT_OF_SYNC = 23033;
    public static final int INVALID_UDA_NAME = 23034;

    /* server */
    public static final int FORMS_ARE_NOT_SUPPORTED = 23035;
    public static final int MARK_PROCESS_AS_ERROR_FAILED = 23036;
    public static final int INVALID_UDA = 23037;
    public static final int INVALID_USER_AGENT_SERVICE_PROXY = 23038;
    public static final int INVALID_PLAN_STATE = 23039;
    public static final int INVALID_TRANSPORT_TYPE = 23040;
    public static final int TRANSPORT_TYPE = 23041;
    public static final int INVALID_ATTACHMENT_NAME_OR_PATH = 23042;
    public static final int OPERATING_SYSTEM_NOT_SUPPORTED = 23043;
    public static final int MALFORMED_PASV_REPLY = 23044;
    public static final int INVALID_FTP_REPLY = 23045;
    public static final int INVALID_ACTIVITY_ID = 23046;
    public static final int NOT_PLAN_OWNER = 23047;
    public static final int NO_ASSIGNEES = 23048;
    public static final int INVALID_WORK_ITEM_STATE = 23049;
    public static final int WAITING_FOR_SUB_PROCESS = 23050;
    public static final int UDA_DOES_NOT_EXIST = 23051;
    public static final int UDA_TYPE_MISMATCH_IN_MAPPING = 23052;
    public static final int COULD_NOT_FIND_ELEMENT_NAME_OR_REF_ATTR = 23053;

    /* application client*/
    public static final int BUFFER_FETCH_ONLY_SUPPORTED_WHEN_NO_BUFFER = 23054;
    public static final int END_OF_LIST_REACHED = 23055;
    public static final int INVALID_OBJECT_IN_LIST = 23056;
    public static final int INVALID_LIST_MODE = 23057;
    public static final int USER_AGENT_CLIENT_CONTEXT_IS_NULL = 23058;
    public static final int STARTUP_FAILED = 23059;
    public static final int CANNOT_UPDATE_CLIENT_HTML_FILES = 23060;
    public static final int CANNOT_CREATE_USER_AGENT = 23061;
    public static final int CANNOT_CREATE_CONNECTOR_USER_AGENT = 23062;
    public static final int CANNOT_CREATE_ADMIN_USER_AGENT = 23063;
    public static final int INVALID_ACTIVITY_STATE = 23064;

    /* engine */
    public static final int USER_IS_NOT_AUTHORIZED = 23065;
    public static final int ILLEGAL_EVENT = 23066;
    public static final int INVALID_PROCESS_INSTANCE_STATE = 23067;
    public static final int UNHANDLED_EVENT = 23068;

    /* utility */
    public static final int CREATE_FILE_FAILED = 23069;
    public static final int MIN_LENGTH_NOT_REACHED = 23070;
    /* server */
    public static final int COULD_NOT_FIND_SCHEMA_ID = 23071;
    public static final int COULD_NOT_FIND_WSDL_DEFINITION = 23072;
    public static final int COULD_NOT_FIND_BUSINESS_ENTITY = 23073;
    public static final int UNKNOWN_WSDL_TYPE = 23074;

    /* engine */
    public static final int TRIAL_VERSION_EXPIRED = 23075;
    public static final int TIMESTAMP_OUT_OF_DATE = 23076;
    public static final int KEY_FILE_IS_EMPTY = 23077;

    /* engine */
    public static final int INVALID_ACTIVITY_TYPE = 23078;
    public static final int DUPLICATE_VALUE = 23079;
    public static final int ATTACHMENT_TYPE_NOT_FOUND = 23080;

    /* Generic event handle failed */
    public static final int EVENT_EXECUTION_FAILED = 23081;

    /* Event Info Failed: Optional information passed to event handler is illegal. */
    public static final int TERMINATE_DELETED_MEMBER_IS_SUBPROC_INDICATOR = 23082;
    /**
     * TERMINATE_ROLE_OR_ROLESCRIPT_EMPTY has the value 23083, the same as
     * COULD_NOT_LOAD_RESOURCE_BUNDLE. TERMINATE_DELETED_MEMBER_IS_SUBPROC_INDICATOR has 23082, the
     * same as FAILED_TO_HANDLE_EVENT. Code that receives either number cannot tell which name was
     * meant. A single switch also cannot list both names of a pair as case labels, since javac
     * rejects duplicate case values.
     */
    public static final int TERMINATE_ROLE_OR_ROLESCRIPT_EMPTY = 23083; // special DeletedMember in EventInfo

    /**
     * The numbering goes back to 23082 here and overlaps the two event info codes above. From
     * 23084 on, each value in the run is used once.
     */
    public static final int FAILED_TO_HANDLE_EVENT = 23082;
    public static final int COULD_NOT_LOAD_RESOURCE_BUNDLE = 23083;
    public static final int COULD_NOT_FIND_RESOURCE_BUNDLE = 23084;
    public static final int COULD_NOT_CHANGE_TO_WAITING_FOR_SUBTASK = 23085;
    public static final int FAILED_TO_ACCESS_URL_WITH_RESPONSE_CODE = 23086;
    public static final int WS_OPERATION_OR_PARAM_NOT_FOUND = 23087;
    public static final int COULD_NOT_HANDLE_EVENT_WITH_INFO = 23088;
    public static final int COULD_NOT_FIND_GROUP = 23089;

    /* Simulation */
    public static final int INVALID_NODE_RESOURCE = 23090;

    /**
     * Simulation codes run from 23090 to 23118, and UNABLE_TO_RENAME_FILE at 23096 sits inside
     * this run.
     */
    public static final int SIMULATION_NOT_STARTED = 23091;
    public static final int SIMULATION_STARTED = 23092;
    public static final int SIMULATION_NOT_INITIALIZED = 23093;
    public static final int INVALID_SIMULATION_STATUS = 23094;
    public static final int INVALID_NODE_DURATION = 23095;
    public static final int UNABLE_TO_RENAME_FILE = 23096;
    public static final int SCENARIO_NOT_SPECIFIED = 23097;
    public static final int INVALID_SCENARIO_NAME = 23098;
    public static final int INVALID_XPDL = 23099;
    public static final int INVALID_SIMULATION_TIME_PARAMETER = 23100;
    public static final int ARRIVAL_DEFINITION_NOT_SPECIFIED = 23101;
    public static final int INVALID_ARRIVAL_RATE = 23102;
    public static final int INVALID_ARRIVAL_TYPE = 23103;
    public static final int INVALID_ARROW_PROBABILITY = 23104;
    public static final int INVALID_ARROW_TOTAL_PROBABILITY = 23105;
    public static final int INVALID_ARROW_NAME = 23106;
    public static final int RESOURCE_NOT_SPECIFIED = 23107;
    public static final int INVALID_RESOURCE_TYPE = 23108;
    public static final int INVALID_RESOURCE_NAME = 23109;
    public static final int INVALID_RESOURCE_QUANTITY = 23110;
    public static final int INVALID_RESOURCE_UNIT_COST = 23111;
    public static final int INVALID_RESOURCE_UNIT_OF_MEASURE = 23112;
    public static final int INVALID_HUMAN_RESOURCE = 23113;

    /**
     * This carries on from 23113, and 23118 is the highest value in the 23xxx run.
     */
    public static final int RESOURCE_MISMATCH = 23114;
    public static final int RESOURCE_INCONSISTENCY = 23115;
    public static final int MAX_PROCESS_NUMBER_EXCEEDED = 23116;
    public static final int ARROW_PROBABILITY_NOT_SPECIFIED = 23117;
    public static final int INSUFFICIENT_AVAILABLE_SIMULATION_MEMORY = 23118;
}
