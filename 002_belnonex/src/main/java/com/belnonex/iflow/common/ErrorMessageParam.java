/*
 * Holds only public static final String keys, with no methods and no mutable state, so other code
 * can refer to a key by name instead of repeating its literal text. Apart from the three
 * ".object." keys, every value has the form "ibpm", a five-digit number, ".param." and an index,
 * and constants sharing a number form a group that differs only in that index. The number, not the
 * constant's name prefix or its place in this file, decides which group a key belongs to. Every
 * value is a constant expression, so any key can serve as a switch case label or an annotation
 * value.
 */
package com.belnonex.iflow.common;

/**
 * No constructor is declared, so the default public one applies; an instance would carry nothing,
 * since every member is static.
 */
public class ErrorMessageParam {

  /**
   * Private, so only the three ".object." keys directly below build on it; every numbered key
   * spells out "ibpm" as literal text instead of referring to this field.
   */
  private static final String IBPM_PREFIX = "ibpm";

  /**
   * Joining a constant with a literal is still a constant expression, so this is fixed at
   * "ibpm.object.processdefinition". These three keys carry neither a number nor a ".param."
   * index, unlike every other key here.
   */
  public static final String OBJECT_PROCESS_DEFINITION = IBPM_PREFIX + ".object.processdefinition";
  public static final String OBJECT_PROCESS_INSTANCE = IBPM_PREFIX + ".object.processinstance";
  public static final String OBJECT_WORK_ITEM = IBPM_PREFIX + ".object.workitem";

  /**
   * For "ibpm10017.param.1", 10017 is the group number shared with any sibling keys and 1 is the
   * index inside that group; a group with a single member, like this one, still carries an index.
   */
  public static final String XML_PARSING_FAILED_FORM_VARIABLES = "ibpm10017.param.1";

  public static final String INVALID_OR_MISSING_USERID_CURRENT_ASSIGNEE = "ibpm10041.param.1";

  public static final String COULD_NOT_RETRIEVE_PROCESS_DEFINITION_NOT_FOUND = "ibpm10078.param.1";

  public static final String INVALID_USER_NAME_NO_PASSWORD = "ibpm10110.param.1";

  public static final String PROCESS_LOCATION_FAILED_NOT_FOUND = "ibpm10114.param.1";

  /**
   * Six DIRECTORY_TYPE_LDAP_ keys share 10142 with indexes 1 to 6 and no gaps, so the next free
   * index in this group is 7.
   */
  public static final String DIRECTORY_TYPE_LDAP_GROUPS = "ibpm10142.param.1";
  public static final String DIRECTORY_TYPE_LDAP_USER_IDS = "ibpm10142.param.2";
  public static final String DIRECTORY_TYPE_LDAP_INTEGRATION_METADATA_REPOSITORY = "ibpm10142.param.3";
  public static final String DIRECTORY_TYPE_LDAP_WINDOWS_NATIVE_DIRECTORY = "ibpm10142.param.4";
  public static final String DIRECTORY_TYPE_LDAP_ACTIVE_DIRECTORY = "ibpm10142.param.5";
  public static final String DIRECTORY_TYPE_LDAP_LDAP = "ibpm10142.param.6";

  public static final String SERVER_READY_ENTERPRISE_EDITION = "ibpm10150.param.1";

  /**
   * Three LOGIN_FAILURE_WITH_LDAP_ keys share 10159 with indexes 1 to 3.
   */
  public static final String LOGIN_FAILURE_WITH_LDAP_NOT_FOUND = "ibpm10159.param.1";
  public static final String LOGIN_FAILURE_WITH_LDAP_INVALID_CREDENTIALS = "ibpm10159.param.2";
  public static final String LOGIN_FAILURE_WITH_LDAP_ACCESS_FAILURE = "ibpm10159.param.3";
  /**
   * Follows the 10159 keys with no blank line between them, yet it belongs to group 10220, not
   * 10159.
   */
  public static final String COULD_NOT_GENERATE_VALID_IDS_NEW_PRIVATE_PROC_DEF = "ibpm10220.param.1";

  /**
   * Group 10509 has two members; the event type key takes index 1 and the timer instance id key
   * takes index 2.
   */
  public static final String RECOVERING_UNHANDLED_EVENTS_EVENT_TYPE = "ibpm10509.param.1";
  public static final String RECOVERING_UNHANDLED_EVENTS_TIMER_INSTANCE_ID = "ibpm10509.param.2";

  public static final String NO_FURTHER_NOTIFICATIONS_WILL_BE_SENT_LOGGED_OFF = "ibpm10525.param.1";
  public static final String NO_FURTHER_NOTIFICATIONS_WILL_BE_SENT_NOTIFICATION_NOT_REQUESTED = "ibpm10525.param.2";

  public static final String INVALID_ACTIVITY_OPERATION_ESCALATE = "ibpm10609.param.1";
  public static final String INVALID_ACTIVITY_OPERATION_MAKE_CHOICE = "ibpm10609.param.2";

  public static final String INVALID_WORKITEM_OPERATION_START_SUB_PROCESS = "ibpm10610.param.1";

  /**
   * Group 14351 holds two kinds of key under one number: the child and parent group keys at
   * indexes 1 and 2, then the old and new password keys at 3 and 4.
   */
  public static final String SIMILAR_INPUT_PARAMS_CHILD_GROUP = "ibpm14351.param.1";
  public static final String SIMILAR_INPUT_PARAMS_PARENT_GROUP = "ibpm14351.param.2";
  public static final String SIMILAR_INPUT_PARAMS_OLD_PASSWORD = "ibpm14351.param.3";
  public static final String SIMILAR_INPUT_PARAMS_NEW_PASSWORD = "ibpm14351.param.4";

  /**
   * Group 14386 runs from index 1 to 16 with no gaps; INPUT_PARAMETER_INVALID_EMPTY holds the last
   * index, so a new member of this group would need 17.
   */
  public static final String INPUT_PARAMETER_INVALID_OLD_PASSWORD = "ibpm14386.param.1";
  public static final String INPUT_PARAMETER_INVALID_NEW_PASSWORD = "ibpm14386.param.2";
  public static final String INPUT_PARAMETER_INVALID_GROUP_OBJECT = "ibpm14386.param.3";
  public static final String INPUT_PARAMETER_INVALID_GROUP_NAME = "ibpm14386.param.4";
  public static final String INPUT_PARAMETER_INVALID_USER_OBJECT = "ibpm14386.param.5";
  public static final String INPUT_PARAMETER_INVALID_USER_ID = "ibpm14386.param.6";
  public static final String INPUT_PARAMETER_INVALID_USER_PWD = "ibpm14386.param.7";
  public static final String INPUT_PARAMETER_INVALID_TENANT = "ibpm14386.param.8";
  public static final String INPUT_PARAMETER_INVALID_TENANT_PROPS = "ibpm14386.param.9";
  public static final String INPUT_PARAMETER_INVALID_TENANT_NAME = "ibpm14386.param.10";
  public static final String INPUT_PARAMETER_INVALID_TENANT_DESC = "ibpm14386.param.11";
  public static final String INPUT_PARAMETER_INVALID_APPLICATION_ID = "ibpm14386.param.12";
  public static final String INPUT_PARAMETER_INVALID_OWNER_GROUP = "ibpm14386.param.13";
  public static final String INPUT_PARAMETER_INVALID_SQLOPERATOR = "ibpm14386.param.14";
  public static final String INPUT_PARAMETER_INVALID_NAMESPACE = "ibpm14386.param.15";
  public static final String INPUT_PARAMETER_INVALID_EMPTY = "ibpm14386.param.16";

  /**
   * The next several groups, 14700 to 18097, each have one key at index 1.
   */
  public static final String DATABASE_CONNECTION_FAILED_MISSING_DRIVER = "ibpm14700.param.1";

  public static final String COMPONENT_OR_RESOURCE_MANAGMENT_ERROR_NO_CODEBASE = "ibpm18000.param.1";

  public static final String FONT_MANAGEMENT_ERROR_LABEL_FIELD = "ibpm18037.param.1";

  public static final String NAME_CANNOT_BE_MISSING_OR_EMPTY_ARROW = "ibpm18041.param.1";

  public static final String INVALID_DATA_ITEM_VALUE_PORT_NUMBER = "ibpm18097.param.1";

  /**
   * The largest group in this class, MAX_LENGTH_EXCEEDED_ under 18043, listed in rising index
   * order up to 47. It sits after group 18097, so groups here are not sorted by number; check this
   * whole list before choosing an index for a new member.
   */
  public static final String MAX_LENGTH_EXCEEDED_DMS_PATH = "ibpm18043.param.1";
  public static final String MAX_LENGTH_EXCEEDED_ARROW_NAME = "ibpm18043.param.2";
  public static final String MAX_LENGTH_EXCEEDED_ARROW_DESCR = "ibpm18043.param.3";
  public static final String MAX_LENGTH_EXCEEDED_DATA_ITEM_NAME = "ibpm18043.param.4";
  public static final String MAX_LENGTH_EXCEEDED_CUBE_NAME = "ibpm18043.param.5";
  public static final String MAX_LENGTH_EXCEEDED_AGGREGATE_NAME = "ibpm18043.param.6";
  public static final String MAX_LENGTH_EXCEEDED_FORM_PATH = "ibpm18043.param.7";
  public static final String MAX_LENGTH_EXCEEDED_NODE_NAME = "ibpm18043.param.8";
  public static final String MAX_LENGTH_EXCEEDED_NODE_DESCR = "ibpm18043.param.9";
  public static final String MAX_LENGTH_EXCEEDED_FORM_NAME = "ibpm18043.param.10";
  public static final String MAX_LENGTH_EXCEEDED_ROLE_NAME = "ibpm18043.param.11";
  public static final String MAX_LENGTH_EXCEEDED_SUB_PLAN_NAME = "ibpm18043.param.12";
  public static final String MAX_LENGTH_EXCEEDED_SUB_PLAN_URI = "ibpm18043.param.13";
  public static final String MAX_LENGTH_EXCEEDED_CHAINED_PLAN_NAME = "ibpm18043.param.14";
  public static final String MAX_LENGTH_EXCEEDED_CUSTOM_NODE_TYPE = "ibpm18043.param.15";
  public static final String MAX_LENGTH_EXCEEDED_TRIGGER_NAME = "ibpm18043.param.16";
  public static final String MAX_LENGTH_EXCEEDED_PLAN_NAME = "ibpm18043.param.17";
  public static final String MAX_LENGTH_EXCEEDED_PLAN_DESCR = "ibpm18043.param.18";
  public static final String MAX_LENGTH_EXCEEDED_PLAN_TITLE = "ibpm18043.param.19";
  public static final String MAX_LENGTH_EXCEEDED_ATTACHMENT_NAME = "ibpm18043.param.20";
  public static final String MAX_LENGTH_EXCEEDED_ATTACHMENT_PATH = "ibpm18043.param.21";
  public static final String MAX_LENGTH_EXCEEDED_JAVAACTIONSET_NAME = "ibpm18043.param.22";
  public static final String MAX_LENGTH_EXCEEDED_TIMER_DESCR = "ibpm18043.param.23";
  public static final String MAX_LENGTH_EXCEEDED_TRIGGER_DESCR = "ibpm18043.param.24";
  public static final String MAX_LENGTH_EXCEEDED_HINT_NAME = "ibpm18043.param.25";
  public static final String MAX_LENGTH_EXCEEDED_VERSION_COMMENT = "ibpm18043.param.26";
  public static final String MAX_LENGTH_EXCEEDED_WORK_ITEM_NAME = "ibpm18043.param.27";
  public static final String MAX_LENGTH_EXCEEDED_TIMER_NAME = "ibpm18043.param.28";
  public static final String MAX_LENGTH_EXCEEDED_PROCESS_NAME = "ibpm18043.param.29";
  public static final String MAX_LENGTH_EXCEEDED_PROCESS_TITLE = "ibpm18043.param.30";
  public static final String MAX_LENGTH_EXCEEDED_PROCESS_DESCR = "ibpm18043.param.31";
  public static final String MAX_LENGTH_EXCEEDED_ACTION_DESCR = "ibpm18043.param.32";
  public static final String MAX_LENGTH_EXCEEDED_ATTACHMENT_TITLE = "ibpm18043.param.33";
  public static final String MAX_LENGTH_EXCEEDED_DATA_ITEM_ID = "ibpm18043.param.36";
  public static final String MAX_LENGTH_EXCEEDED_GROUP_NAME = "ibpm18043.param.37";
  public static final String MAX_LENGTH_EXCEEDED_GROUP_DESC = "ibpm18043.param.38";
  public static final String MAX_LENGTH_EXCEEDED_USER_ID = "ibpm18043.param.39";
  public static final String MAX_LENGTH_EXCEEDED_USER_PWD = "ibpm18043.param.40";
  public static final String MAX_LENGTH_EXCEEDED_APPLICATION_ID = "ibpm18043.param.41";
  public static final String MAX_LENGTH_EXCEEDED_APPLICATION_NAME = "ibpm18043.param.42";
  public static final String MAX_LENGTH_EXCEEDED_APPVARIABLE_NAME = "ibpm18043.param.43";
  public static final String MAX_LENGTH_EXCEEDED_APPVARIABLE_VALUE = "ibpm18043.param.44";
  public static final String MAX_LENGTH_EXCEEDED_DATA_ITEM_TYPE_NAME = "ibpm18043.param.45";
  public static final String MAX_LENGTH_EXCEEDED_DECISIONTABLE_DESCRIPTION = "ibpm18043.param.46";
  public static final String MAX_LENGTH_EXCEEDED_DECISIONTABLE_NAME = "ibpm18043.param.47";

  /**
   * Single-key groups 18133 and 18150 follow, each at index 1.
   */
  public static final String FAILED_TO_FIRE_RULE_ALL_RULES = "ibpm18133.param.1";

  public static final String ACTION_EDITOR_SUPPRESSED_GENERICJA_ON_UNSIGNED_APPLET = "ibpm18150.param.1";

  /**
   * Group 18154 holds three ACTIONSET_ keys at indexes 1 to 3, in that order.
   */
  public static final String ACTIONSET_COMPENSATE = "ibpm18154.param.1";
  public static final String ACTIONSET_ERROR = "ibpm18154.param.2";
  public static final String ACTIONSET_COMPENSATE_ROLLBACK_MSG = "ibpm18154.param.3";

  public static final String POPULATING_DATA_FAILED_PRIORTY_MISSING = "ibpm18210.param.1";

  /**
   * Group 18359 gives resume, suspend and abort indexes 1, 2 and 3. A key's value, not its place
   * in this file, fixes which index it uses.
   */
  public static final String ON_RESUME_JAVAACTIONSET = "ibpm18359.param.1";
  public static final String ON_SUSPEND_JAVAACTIONSET = "ibpm18359.param.2";
  public static final String ON_ABORT_JAVAACTIONSET = "ibpm18359.param.3";

  public static final String NO_ENTRY_IS_SELECTED_VERSION_STATE_CHANGE = "ibpm18409.param.1";
  public static final String NO_ENTRY_IS_SELECTED_OWNER_CHANGE = "ibpm18409.param.2";
  public static final String NO_ENTRY_IS_SELECTED_DELETE_PLAN = "ibpm18409.param.3";

  public static final String NO_CONNECTION_TO_DMS_ADAPTER_NOT_FOUND = "ibpm18423.param.1";

  /**
   * Group 18436 spans indexes 1 to 7; the first six are here and the seventh follows after a blank
   * line.
   */
  public static final String ERROR_PROCESSING_DOCUMENT_ASSOCIATION_NO_NAME = "ibpm18436.param.1";
  public static final String ERROR_PROCESSING_DOCUMENT_ASSOCIATION_NO_EXTENSION = "ibpm18436.param.2";
  public static final String ERROR_PROCESSING_DOCUMENT_ASSOCIATION_NO_HANDLER = "ibpm18436.param.3";
  public static final String ERROR_PROCESSING_DOCUMENT_ASSOCIATION_NO_SELECTION = "ibpm18436.param.4";
  public static final String ERROR_PROCESSING_DOCUMENT_ASSOCIATION_NO_ASSOCIATION = "ibpm18436.param.5";
  public static final String ERROR_PROCESSING_DOCUMENT_ASSOCIATION_CONTAINS_BLANK = "ibpm18436.param.6";

  /**
   * Still group 18436, at index 7; the blank line above does not start a new group.
   */
  public static final String ERROR_PROCESSING_DOCUMENT_ASSOCIATION_NAME = "ibpm18436.param.7";

  /**
   * ADD_TIMER_FAILED_DUPLICATE_NAME uses 18618, while the similarly named
   * ADD_TRIGGER_FAILED_DUPLICATE_NAME further down uses 23300; similar names do not imply a shared
   * group.
   */
  public static final String ADD_TIMER_FAILED_DUPLICATE_NAME = "ibpm18618.param.1";

  public static final String REORDER_TIMERS_FAILED_LIST_SIZE = "ibpm18622.param.1";

  public static final String ERROR_PROCESSING_HISTORY_EVENTS_TOOLTIP = "ibpm18627.param.1";

  public static final String PRINTING_CANCELLED_OR_ERROR_CANCEL = "ibpm18809.param.1";

  public static final String OPEN_PROCESS_INSTANCE_FAILED_NOT_LOGGED_IN = "ibpm18811.param.1";

  /**
   * Group 18816 pairs the user id key at index 1 with the password key at index 2.
   */
  public static final String LOGIN_FAILED_ENTER_USERID = "ibpm18816.param.1";
  public static final String LOGIN_FAILED_ENTER_PASSWORD = "ibpm18816.param.2";

  public static final String MODEL_NOT_INITIALIZED_COMPLETE_FIRST = "ibpm18833.param.1";

  /**
   * Group 19003 holds three ORGANIZER_PANEL_ERROR_ keys at indexes 1 to 3.
   */
  public static final String ORGANIZER_PANEL_ERROR_UNRECOGNIZED_SELECTION = "ibpm19003.param.1";
  public static final String ORGANIZER_PANEL_ERROR_UNKNOWN_CATEGORY = "ibpm19003.param.2";
  public static final String ORGANIZER_PANEL_ERROR_UNRECOGNIZED_ITEMTYPE = "ibpm19003.param.3";

  public static final String INITIALIZATION_ERROR_PLEASE_RETRY = "ibpm19005.param.1";

  public static final String GET_ALL_USER_AGENT_INFO_FAILED_NONE_FOUND = "ibpm19012.param.1";

  /**
   * Group 19508 runs from index 1 to 20 with no gaps. Its last member breaks the
   * INVALID_INPUT_PARAMETER_ naming, so finding every member means searching by the number 19508,
   * not by the name prefix.
   */
  public static final String INVALID_INPUT_PARAMETER_PROCESS_IS_NULL = "ibpm19508.param.1";
  public static final String INVALID_INPUT_PARAMETER_PLAN_IS_NULL = "ibpm19508.param.2";
  public static final String INVALID_INPUT_PARAMETER_DESCR = "ibpm19508.param.3";
  public static final String INVALID_INPUT_PARAMETER_SOURCE_NODE = "ibpm19508.param.4";
  public static final String INVALID_INPUT_PARAMETER_TARGET_NODE = "ibpm19508.param.5";
  public static final String INVALID_INPUT_PARAMETER_DMS_OBJECT = "ibpm19508.param.6";
  public static final String INVALID_INPUT_PARAMETER_PATH = "ibpm19508.param.7";
  public static final String INVALID_INPUT_PARAMETER_NAME = "ibpm19508.param.8";
  public static final String INVALID_INPUT_PARAMETER_DATA_ITEM_MAPPING = "ibpm19508.param.9";
  public static final String INVALID_INPUT_PARAMETER_ID = "ibpm19508.param.10";
  public static final String INVALID_INPUT_PARAMETER_LISTENER = "ibpm19508.param.11";
  public static final String INVALID_INPUT_PARAMETER_TIMER = "ibpm19508.param.12";
  public static final String INVALID_INPUT_PARAMETER_XML_DATA = "ibpm19508.param.13";
  public static final String INVALID_INPUT_PARAMETER_PARENT_VERSION = "ibpm19508.param.14";
  public static final String INVALID_INPUT_PARAMETER_BATCH_SIZE = "ibpm19508.param.15";
  public static final String INVALID_INPUT_PARAMETER_ATTACHMENT = "ibpm19508.param.16";
  public static final String INVALID_INPUT_PARAMETER_ASSIGNEE = "ibpm19508.param.17";
  public static final String INVALID_INPUT_PARAMETER_SEC = "ibpm19508.param.18";
  public static final String INVALID_INPUT_PARAMETER_CLIENT_FILE = "ibpm19508.param.19";
  /**
   * Belongs to 19508, not to 14386, even though its name prefix matches the 14386 keys higher up.
   */
  public static final String INPUT_PARAMETER_INVALID_ORDER = "ibpm19508.param.20";

  /**
   * Groups 19608 and 19618 each have two keys at indexes 1 and 2.
   */
  public static final String REQUIRED_PLAN_INFORMATION_MISSING_NOT_FOUND = "ibpm19608.param.1";
  public static final String REQUIRED_PLAN_INFORMATION_MISSING_UNKNOWN_TYPE = "ibpm19608.param.2";

  public static final String INVALID_FILE_EXTN_XPDL_XML = "ibpm19618.param.1";
  public static final String INVALID_FILE_EXTN_BPEL_XML = "ibpm19618.param.2";

  /**
   * Four TIMER_TYPE_ keys under 20028 take indexes 1 to 4 in the order listed.
   */
  public static final String TIMER_TYPE_ACTIVITY = "ibpm20028.param.1";
  public static final String TIMER_TYPE_APPLICATION = "ibpm20028.param.2";
  public static final String TIMER_TYPE_PROCESS = "ibpm20028.param.3";
  public static final String TIMER_TYPE_SERVER = "ibpm20028.param.4";

  /**
   * Groups 21030 to 21036 give a separate key to each kind of owner; wherever a node key and a
   * plan key sit together, the node key takes index 1 and the plan key index 2.
   */
  public static final String INVALID_TRIGGER_TYPE_NODE = "ibpm21030.param.1";
  public static final String INVALID_TRIGGER_TYPE_PLAN = "ibpm21030.param.2";
  public static final String INVALID_TRIGGER_TYPE_PI = "ibpm21030.param.3";

  public static final String TRIGGER_ADD_FAILED_NODE = "ibpm21032.param.1";
  public static final String TRIGGER_ADD_FAILED_PLAN = "ibpm21032.param.2";

  public static final String NO_TRIGGERS_DEFINED_NODE = "ibpm21033.param.1";
  public static final String NO_TRIGGERS_DEFINED_PLAN = "ibpm21033.param.2";

  public static final String ALL_TRIGGER_DEL_FAILED_NODE = "ibpm21035.param.1";
  public static final String ALL_TRIGGER_DEL_FAILED_PLAN = "ibpm21035.param.2";

  /**
   * Group 21036 has four keys at indexes 1 to 4; the last two share the TYPESTATE_ part of their
   * names.
   */
  public static final String INVALID_TRIGGER_STATE_ACTIVE = "ibpm21036.param.1";
  public static final String INVALID_TRIGGER_STATE_TYPE_PLAN = "ibpm21036.param.2";
  public static final String INVALID_TRIGGER_STATE_TYPESTATE_OBSOLETE = "ibpm21036.param.3";
  public static final String INVALID_TRIGGER_STATE_TYPESTATE_PRIVATE = "ibpm21036.param.4";

  /**
   * TRIGGER_CHANGE_DISALLOWED_ keys span two numbers, 21037 and 21038, so index 1 and index 2 each
   * appear twice under the same name prefix; only the number tells the pairs apart.
   */
  public static final String TRIGGER_CHANGE_DISALLOWED_TYPE_PLAN = "ibpm21037.param.1";
  public static final String TRIGGER_CHANGE_DISALLOWED_STATE_DELETE = "ibpm21037.param.2";

  public static final String TRIGGER_CHANGE_DISALLOWED_STATE_OBSOLETE = "ibpm21038.param.1";
  public static final String TRIGGER_CHANGE_DISALLOWED_STATE_PRIVATE = "ibpm21038.param.2";

  /**
   * INVALID_PARAMETER_ keys share 21039 with indexes 1 to 10 and no gaps; the key after the blank
   * line has the same prefix but its own number, 21040.
   */
  public static final String INVALID_PARAMETER_NAME = "ibpm21039.param.1";
  public static final String INVALID_PARAMETER_DESCR = "ibpm21039.param.2";
  public static final String INVALID_PARAMETER_CONDITION = "ibpm21039.param.3";
  public static final String INVALID_PARAMETER_IDX = "ibpm21039.param.4";
  public static final String INVALID_PARAMETER_UDA_NAME = "ibpm21039.param.5";
  public static final String INVALID_PARAMETER_EVENT_DATA_IDENT = "ibpm21039.param.6";
  public static final String INVALID_PARAMETER_PARAM = "ibpm21039.param.7";
  public static final String INVALID_PARAMETER_TRIGGER_DEFINITION = "ibpm21039.param.8";
  public static final String INVALID_PARAMETER_PLAN_ID = "ibpm21039.param.9";
  public static final String INVALID_PARAMETER_SERVER_NAME = "ibpm21039.param.10";

  public static final String INVALID_PARAMETER_REQUEST_START_PROCESS = "ibpm21040.param.1";

  /**
   * Group 21101 holds six FIELD_CANNOT_BE_EMPTY_ keys, indexes 1 to 6 with no gaps.
   */
  public static final String FIELD_CANNOT_BE_EMPTY_INPUT_UDA = "ibpm21101.param.1";
  public static final String FIELD_CANNOT_BE_EMPTY_XPATH_EXPR_OR_VALUE = "ibpm21101.param.2";
  public static final String FIELD_CANNOT_BE_EMPTY_NAME = "ibpm21101.param.3";
  public static final String FIELD_CANNOT_BE_EMPTY_DATA_SOURCE = "ibpm21101.param.4";
  public static final String FIELD_CANNOT_BE_EMPTY_FORM_TITLE = "ibpm21101.param.5";
  public static final String FIELD_CANNOT_BE_EMPTY_FORM_PATH = "ibpm21101.param.6";

  /**
   * ACTION_NOT_SUPPORTED_ keys span three numbers: 21106 with indexes 1 to 3, then 23401 and 23402
   * with index 2 each, so the prefix alone does not identify the group.
   */
  public static final String ACTION_NOT_SUPPORTED_VOTING = "ibpm21106.param.1";
  public static final String ACTION_NOT_SUPPORTED_TIMER = "ibpm21106.param.2";
  public static final String ACTION_NOT_SUPPORTED_EPILOGUE = "ibpm21106.param.3";

  /**
   * Groups 21109 and 22049 each have a single key at index 1.
   */
  public static final String ACTION_ONLY_SUPPORTED_IN_ACTIVITY_TIMER_PLAN = "ibpm21109.param.1";

  public static final String LE_EVENT_NOT_SUPPORTED_ADVANCED_FILTERING = "ibpm22049.param.1";

  /**
   * DASH_ keys take three neighbouring numbers, 22064 to 22066; in 22064, indexes 1 and 2 are the
   * two type keys and 3 to 5 are the three state keys.
   */
  public static final String DASH_AVG_TIME_MILIS_TYPE_ACTIVITIES = "ibpm22064.param.1";
  public static final String DASH_AVG_TIME_MILIS_TYPE_PROCESSES = "ibpm22064.param.2";
  public static final String DASH_AVG_TIME_MILIS_STATE_RUNNING = "ibpm22064.param.3";
  public static final String DASH_AVG_TIME_MILIS_STATE_COMPLETED = "ibpm22064.param.4";
  public static final String DASH_AVG_TIME_MILIS_STATE_CLOSED = "ibpm22064.param.5";

  /**
   * Groups 22065 and 22066 each have two keys, and the activities key takes a different index in
   * each: 1 in 22065, 2 in 22066.
   */
  public static final String DASH_NOOF_WAITING_PROCACT_ACTIVITIES = "ibpm22065.param.1";
  public static final String DASH_NOOF_WAITING_PROCACT_PROCESSES = "ibpm22065.param.2";

  public static final String DASH_NOOF_TEMPL_PROC_PLANS = "ibpm22066.param.1";
  public static final String DASH_NOOF_TEMPL_PROC_ACTIVITIES = "ibpm22066.param.2";

  public static final String UNABLE_TO_UNPUBLISH_WSDL_NO_WSDL = "ibpm22104.param.1";

  /**
   * Group 22506 has two FAILED_TO_REPLACE_WORKLIST_UDA_ keys at indexes 1 and 2.
   */
  public static final String FAILED_TO_REPLACE_WORKLIST_UDA_NO_MAPPING = "ibpm22506.param.1";
  public static final String FAILED_TO_REPLACE_WORKLIST_UDA_PARAM_IS_NULL = "ibpm22506.param.2";

  /**
   * Group 23017 pairs the key entry at index 1 with the schema entry at index 2.
   */
  public static final String ILLEGAL_ARGUMENT_ENCRYPTION_KEY = "ibpm23017.param.1";
  public static final String ILLEGAL_ARGUMENT_ENCRYPTION_SCHEMA = "ibpm23017.param.2";

  public static final String INVALID_PLAN_STATE_DRAFT_OR_PUBLISHED = "ibpm23039.param.1";

  /**
   * Group 23049 holds five INVALID_WORK_ITEM_STATE_ keys at indexes 1 to 5, each naming a
   * different set of states.
   */
  public static final String INVALID_WORK_ITEM_STATE_ACTIVE_READ_OR_ACCEPTED = "ibpm23049.param.1";
  public static final String INVALID_WORK_ITEM_STATE_SUSPENDED = "ibpm23049.param.2";
  public static final String INVALID_WORK_ITEM_STATE_ACCEPTED = "ibpm23049.param.3";
  public static final String INVALID_WORK_ITEM_STATE_ACCEPTED_OR_ACTIVE = "ibpm23049.param.4";
  public static final String INVALID_WORK_ITEM_STATE_ACTIVE_READ_ACCEPTED_OR_WAITING_SUBPROC = "ibpm23049.param.5";

  public static final String INVALID_LIST_MODE_BATCH = "ibpm23057.param.1";

  /**
   * Group 23064 has two keys; 23067 below has one.
   */
  public static final String INVALID_ACTIVITY_STATE_RUNNING_OR_WATING_ON_SUBPROCESS = "ibpm23064.param.1";
  public static final String INVALID_ACTIVITY_STATE_INITIAL_CLOSED_ERROR_OR_ABORTED = "ibpm23064.param.2";

  public static final String INVALID_PROCESS_INSTANCE_STATE_CLOSED_ABORTED_OR_ERROR = "ibpm23067.param.1";

  public static final String DUPLICATE_VALUE_EXTENSION = "ibpm23079.param.1";

  public static final String ADD_TRIGGER_FAILED_DUPLICATE_NAME = "ibpm23300.param.1";

  /**
   * Shares the ACTION_NOT_SUPPORTED_ prefix with the 21106 keys but has its own number, 23401.
   */
  public static final String ACTION_NOT_SUPPORTED_PROLOGUE = "ibpm23401.param.2";

  /**
   * INVALID_XPATH_ keys under 30207 take indexes 1 to 5; only index 1 lacks the LOCATION_ part
   * that indexes 2 to 5 carry in their names.
   */
  public static final String INVALID_XPATH_INDECISION = "ibpm30207.param.1";
  public static final String INVALID_XPATH_LOCATION_DATAMAPPING = "ibpm30207.param.2";
  public static final String INVALID_XPATH_LOCATION_PROCESSINSTANCESELECTION = "ibpm30207.param.3";
  public static final String INVALID_XPATH_LOCATION_TRIGGER = "ibpm30207.param.4";
  public static final String INVALID_XPATH_LOCATION_CONDITIONALNODE = "ibpm30207.param.5";


  public static final String APPINFO_XML = "ibpm30411.param.1";

  /**
   * Sits among the 304xx keys, yet its number is 23402; its place in this file says nothing about
   * its group.
   */
  public static final String ACTION_NOT_SUPPORTED_ROLE = "ibpm23402.param.2";

  /**
   * Group 30413 holds six application action keys at indexes 1 to 6; group 30417 follows directly,
   * with no blank line, holding four state keys at indexes 1 to 4.
   */
  public static final String START_APPLICATION = "ibpm30413.param.1";
  public static final String STOP_APPLICATION = "ibpm30413.param.2";
  public static final String CREATE_APPLICATION = "ibpm30413.param.3";
  public static final String INSTALL_APPLICATION = "ibpm30413.param.4";
  public static final String UNINSTALL_APPLICATION = "ibpm30413.param.5";
  public static final String UPDATE_APPLICATION = "ibpm30413.param.6";
  public static final String APPLICATION_STATE_INITIAL = "ibpm30417.param.1";
  public static final String APPLICATION_STATE_ONLINE = "ibpm30417.param.2";
  public static final String APPLICATION_STATE_OFFLINE = "ibpm30417.param.3";
  public static final String APPLICATION_STATE_DELETED = "ibpm30417.param.4";

  // Clustering
  public static final String FWI_DONOT_SUPPORT_MAKECHOICE = "ibpm31605.param.1";
  /**
   * Group 31605 has twenty FWI_DONOT_SUPPORT_ keys, indexes 1 to 20 with no gaps, one per
   * operation named in the suffix.
   */
  public static final String FWI_DONOT_SUPPORT_MARKASREAD = "ibpm31605.param.2";
  public static final String FWI_DONOT_SUPPORT_SUSPEND = "ibpm31605.param.3";
  public static final String FWI_DONOT_SUPPORT_RESUME = "ibpm31605.param.4";
  public static final String FWI_DONOT_SUPPORT_ACCEPT = "ibpm31605.param.5";
  public static final String FWI_DONOT_SUPPORT_DECLINE = "ibpm31605.param.6";
  public static final String FWI_DONOT_SUPPORT_REASSIGN = "ibpm31605.param.7";
  public static final String FWI_DONOT_SUPPORT_SETPRIORITY = "ibpm31605.param.8";
  public static final String FWI_DONOT_SUPPORT_START_SUBPROC = "ibpm31605.param.9";
  public static final String FWI_DONOT_SUPPORT_ADD_DATAMAPPING = "ibpm31605.param.10";
  public static final String FWI_DONOT_SUPPORT_REMOVE_DATAMAPPING = "ibpm31605.param.11";
  public static final String FWI_DONOT_SUPPORT_RECORD_WORKTIME = "ibpm31605.param.12";
  public static final String FWI_DONOT_SUPPORT_RECALL = "ibpm31605.param.13";
  public static final String FWI_DONOT_SUPPORT_SET_DATAITEMS = "ibpm31605.param.14";
  public static final String FWI_DONOT_SUPPORT_STARTEDIT = "ibpm31605.param.15";
  public static final String FWI_DONOT_SUPPORT_COMMITEDIT = "ibpm31605.param.16";
  public static final String FWI_DONOT_SUPPORT_CANCELEDIT = "ibpm31605.param.17";
  public static final String FWI_DONOT_SUPPORT_SETVALUE = "ibpm31605.param.18";
  public static final String FWI_DONOT_SUPPORT_COPY = "ibpm31605.param.19";
  public static final String FWI_DONOT_SUPPORT_REMOVE = "ibpm31605.param.20";
  
  //UDA
    public static final String INPUT_PARAMETER_INVALID_CUDA_TYPE = "ibpm32151.param.1";
    /**
     * Second of the two 32151 keys; its name lacks the INVALID_ part that the index 1 key carries.
     */
    public static final String INPUT_PARAMETER_UDA_NAME = "ibpm32151.param.2";
    
    /* Schema Repository */
    public static final String GLOBAL_ELEMENT_INVALID = "ibpm38035.param.1";
    /**
     * Index 2 of group 38035; the element key above is index 1.
     */
    public static final String GLOBAL_TYPE_INVALID = "ibpm38035.param.2";

    /* Tenant Configuration */
    public static final String TENANT_INIT = "ibpm40841.param.1";
    /**
     * Groups 40841 and 40845 are separate groups of two keys each, although they are listed
     * together under one heading.
     */
    public static final String TENANT_UPDATE = "ibpm40841.param.2";
    public static final String SYSTEM = "ibpm40845.param.1";
    public static final String TENANT = "ibpm40845.param.2";
    
    /* Firewall configuration */
    public static final String ACTIONAGENT = "ibpm40836.param.1";
    /**
     * Group 40836 has four keys at indexes 1 to 4; ACTIONAGENT above is index 1.
     */
    public static final String APPLICATION_EMAILCUSTOMIZED_CLASS = "ibpm40836.param.2";
    public static final String SYSTEM_EMAILCUSTOMIZED_CLASS= "ibpm40836.param.3";
    public static final String SYSTEM_JAVASCRIPT_EXTENSIONS_CLASS = "ibpm40836.param.4";
    
    /**
     * Listed with index 2 before index 1, so order in this file does not follow index order within
     * 44002.
     */
    public static final String INPUT_PARAM_USERS = "ibpm44002.param.2";
    public static final String INPUT_PARAM_ACTIVITY_NAME = "ibpm44002.param.1";
    
    /* JMS Event Notification - Verification */
    public static final String LOCAL_JMS_VERIFICATION = "ibpm45102.param.1";
    /**
     * Index 2 of group 45102; LOCAL_JMS_VERIFICATION above is index 1.
     */
    public static final String GLOBAL_JMS_VERIFICATION = "ibpm45102.param.2";
    
    
    /* Localized Messages for proactive notifications*/
    public static final String PROACTIVE_NOTIFICATION = "ibpm45103.param.1";
    /**
     * Group 45103, the highest number in this class, with indexes 1 and 2.
     */
    public static final String PROACTIVE_SQ_NOTIFICATION = "ibpm45103.param.2";
    
    
}
