package com.belnonex.iflow.common;
import java.io.Serializable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The central list of error messages for use in i-flow.
 */
public class ErrorMessage implements Serializable
{
    /**
     * error code for ARROW_DOES_NOT_EXIST message.
     */
    public final static int ARROW_DOES_NOT_EXIST = 10301;

    /**
     * error code for LOCKED_EDITING_PROCESSDEFINITION message.
     */
    public final static int LOCKED_EDITING_PROCESSDEFINITION = 10302;

    /**
     * error code for METHOD_NOT_SUPPORTED message.
     */
    public final static int METHOD_NOT_SUPPORTED = 10350;

    /**
     * error code for CREATE_TEMPLATE_FAILED message.
     */
    public final static int CREATE_TEMPLATE_FAILED = 10400;

    /**
     * error code for CREATE_PROCESS_FAILED message.
     */
    public final static int CREATE_PROCESS_FAILED = 10401;

    /**
     * error code for LOCATE_OBSERVER_FAILED message.
     */
    public final static int LOCATE_OBSERVER_FAILED = 10402;

    /**
     * error code for AUTHORIZATION_FAILED message.
     */
    public final static int AUTHORIZATION_FAILED = 10403;

    /**
     * error code for CONDITIONSPLIT_XML_PARSING_FAILED message.
     */
    public final static int CONDITIONSPLIT_XML_PARSING_FAILED = 10404;

    /**
     * error code for EVALUATION_OF_SCRIPT_FAILED message.
     */
    public final static int EVALUATION_OF_SCRIPT_FAILED = 10405;

    /**
     * error code for DELETE_TEMPLATE_FAILED message.
     */
    public final static int DELETE_TEMPLATE_FAILED = 10406;

    /**
     * error code for DELETE_PROCESS_FAILED message.
     */
    public final static int DELETE_PROCESS_FAILED = 10407;

    /**
     * error code for SERVER_LOGOUT_FAILED message.
     */
    public final static int SERVER_LOGOUT_FAILED = 10408;

    /**
     * error code for RETRIEVE_PROCESS_FROM_LCC_FAILED message.
     */
    public final static int RETRIEVE_PROCESS_FROM_LCC_FAILED = 10409;

    /**
     * error code for RETRIEVE_TEMPLATE_FROM_LCC_FAILED message.
     */
    public final static int RETRIEVE_TEMPLATE_FROM_LCC_FAILED = 10410;

    /**
     * error code for RETRIEVE_COMMAND_FILE_FAILED message.
     */
    public final static int RETRIEVE_COMMAND_FILE_FAILED = 10411;

    /**
     * error code for READING_COMMAND_FILE_FAILED message.
     */
    public final static int READING_COMMAND_FILE_FAILED = 10412;

    /**
     * error code for LOADING_SCRIPT_COMMAND_FAILED message.
     */
    public final static int LOADING_SCRIPT_COMMAND_FAILED = 10413;

    /**
     * error code for ANDJOIN_INVALID_ATTRIBUTES message.
     */
    public final static int ANDJOIN_INVALID_ATTRIBUTES = 10414;

    /**
     * error code for IO_ERROR_WRITING_IOR message.
     */
    public final static int IO_ERROR_WRITING_IOR = 10415;

    /**
     * error code for VALIDATE_TEMPLATE_FAILED message.
     */
    public final static int VALIDATE_TEMPLATE_FAILED = 10416;

    /**
     * error code for INVALID_TEMPLATE_STATE_CHANGE message.
     */
    public final static int INVALID_TEMPLATE_STATE_CHANGE = 10417;

    /**
     * error code for DELETE_TEMPLATE_FAILED_REDELETE message.
     */
    public final static int DELETE_TEMPLATE_FAILED_REDELETE = 10418;

    /**
     * error code for INVALID_TEMPLATE_OWNER message.
     */
    public final static int INVALID_TEMPLATE_OWNER = 10419;

    /**
     * error code for ATTACHED_PROCESSES_NOT_CLOSED message.
     */
    public final static int ATTACHED_PROCESSES_NOT_CLOSED = 10420;

    /**
     * error code for MAPPINGDATA_XML_PARSING_FAILED message.
     */
    public final static int MAPPINGDATA_XML_PARSING_FAILED = 10421;

    /**
     * error code for CREATE_TEMPLATE_VERSION_FAILED message.
     */
    public final static int CREATE_TEMPLATE_VERSION_FAILED = 10422;

    /**
     * error code for GET_VERSION_HISTORY_FAILED message.
     */
    public final static int GET_VERSION_HISTORY_FAILED = 10423;

    /**
     * error code for GET_VERSION_INFO_FAILED message.
     */
    public final static int GET_VERSION_INFO_FAILED = 10424;

    /**
     * error code for WRITE_VERSION_INFO_FAILED message.
     */
    public final static int WRITE_VERSION_INFO_FAILED = 10425;

    /**
     * error code for CLOSE_PROCESS_FAILED message.
     */
    public final static int CLOSE_PROCESS_FAILED = 10426;

    /**
     * error code for NO_CLIENT_ID_FOUND message.
     */
    public final static int NO_CLIENT_ID_FOUND = 10427;

    /**
     * error code for OPENLIST_PROCESSING_FAILED message.
     */
    public final static int OPENLIST_PROCESSING_FAILED = 10428;

    /**
     * error code for NO_VALID_USERS_FOUND message.
     */
    public final static int NO_VALID_USERS_FOUND = 10429;

    /**
     * error code for DATABASE_UNACCESSIBLE message.
     */
    public final static int DATABASE_UNACCESSIBLE = 10430;

    /**
     * error code for UNABLE_TO_CONVERT_DATA_TO_XML message.
     */
    public final static int UNABLE_TO_CONVERT_DATA_TO_XML = 10431;

    /**
     * error code for COULD_NOT_RETRIEVE_PROCESS_TIMER message.
     */
    public final static int COULD_NOT_RETRIEVE_PROCESS_TIMER = 10432;

    /**
     * error code for COULD_NOT_DELETE_PROCESS_TIMER message.
     */
    public final static int COULD_NOT_DELETE_PROCESS_TIMER = 10433;

    /**
     * error code for DATABASE_UPDATE_FAILED message.
     */
    public final static int DATABASE_UPDATE_FAILED = 10434;

    /**
     * error code for ACCESS_HISTORY_RECORD_FAILED message.
     */
    public final static int ACCESS_HISTORY_RECORD_FAILED = 10435;

    /**
     * error code for UNABLE_TO_CONVERT_DATA_FROM_XML message.
     */
    public final static int UNABLE_TO_CONVERT_DATA_FROM_XML = 10436;

    /**
     * error code for COULD_NOT_GET_ACTIVITY_ACTOR message.
     */
    public final static int COULD_NOT_GET_ACTIVITY_ACTOR = 10437;

    /**
     * error code for NO_MATCHING_PAIR_FOR_MAPPING message.
     */
    public final static int NO_MATCHING_PAIR_FOR_MAPPING = 10438;

    /**
     * error code for COULD_NOT_RETRIEVE_WORKITEM message.
     */
    public final static int COULD_NOT_RETRIEVE_WORKITEM = 10439;

    /**
     * error code for COULD_NOT_CANCEL_TIMER_INSTANCE message.
     */
    public final static int COULD_NOT_CANCEL_TIMER_INSTANCE = 10440;

    /**
     * error code for COULD_NOT_UPDATE_TIMER_INSTANCE message.
     */
    public final static int COULD_NOT_UPDATE_TIMER_INSTANCE = 10441;

    /**
     * error code for COULD_NOT_GET_TIMER_INSTANCE message.
     */
    public final static int COULD_NOT_GET_TIMER_INSTANCE = 10442;

    /**
     * error code for COULD_NOT_UNLOCK_PROCESS_DEFINITION message.
     */
    public final static int COULD_NOT_UNLOCK_PROCESS_DEFINITION = 10443;

    /**
     * error code for COULD_NOT_UNLOCK_PROCESS_INSTANCE message.
     */
    public final static int COULD_NOT_UNLOCK_PROCESS_INSTANCE = 10444;

    /**
     * error code for COULD_NOT_ARCHIVE_PROCESSES_BY_DATE message.
     */
    public final static int COULD_NOT_ARCHIVE_PROCESSES_BY_DATE = 10445;

    /**
     * error code for COULD_NOT_CREATE_TIMER_INSTANCE message.
     */
    public final static int COULD_NOT_CREATE_TIMER_INSTANCE =10446;

    /**
     * error code for UNABLE_TO_COMPLETE_DELAY_NODE message.
     */
    public final static int UNABLE_TO_COMPLETE_DELAY_NODE=10447;

    /**
     * error code for UNABLE_TO_COMPLETE_EVENT_ACTIVITY message.
     */
    public final static int UNABLE_TO_COMPLETE_EVENT_ACTIVITY=10478;

    /**
     * error code for COULD_NOT_GET_PROCESS_INSTANCE_DETAILS message.
     */
    public final static int COULD_NOT_GET_PROCESS_INSTANCE_DETAILS=10448;

    /**
     * error code for COULD_NOT_LOAD_JAVASCRIPT_EXTENSIONS message.
     */
    public final static int COULD_NOT_LOAD_JAVASCRIPT_EXTENSIONS = 10449;

    /**
     * error code for USERAGENT_NOT_FOUND_FOR_CLIENT message.
     */
    public final static int USERAGENT_NOT_FOUND_FOR_CLIENT=10450;

    /**
     * error code for UNABLE_TO_START_DMS_SESSION message.
     */
    public final static int UNABLE_TO_START_DMS_SESSION=10451;
    /**
     * error_code for COULD_NOT_ADD_ACTIVITY_TIMER message
     */
    public final static int COULD_NOT_ADD_ACTIVITY_TIMER=10452;
    /**
     * error_code for COULD_NOT_DELETE_ACTIVITY_TIMER message
     */
    public final static int COULD_NOT_DELETE_ACTIVITY_TIMER=10453;
    /**
     * error_code for COULD_NOT_GET_ACTIVITY_TIMER message
     */
    public final static int COULD_NOT_GET_ACTIVITY_TIMER=10454;
    /**
     * error_code for COULD_NOT_GET_WORKITEM_STATE message
     */
    public final static int COULD_NOT_GET_WORKITEM_STATE=10455;
    /**
     * error_code for COULD_NOT_HANDLE_REQUESTED_EVENTS message
     */
    public final static int COULD_NOT_HANDLE_REQUESTED_EVENTS=10456;
    /**
     * error_code for COULD_NOT_ADD_PROCESS_TIMER message
     */
    public final static int COULD_NOT_ADD_PROCESS_TIMER=10457;
    /**
     * error_code for COULD_NOT_MODIFY_PROCESS_TIMER message
     */
    public final static int COULD_NOT_MODIFY_PROCESS_TIMER=10458;
    /**
     * error code for FILELIST_INVALID_ATTRIBUTES message.
     */
    public final static int FILELIST_INVALID_ATTRIBUTES = 10459;
    /**
     * error code for NAME_VALUE_SET_INFO_MISSING message.
     */
    public final static int NAME_VALUE_SET_INFO_MISSING = 10460;
    /**
     * error code for NAME_VALUE_SET_ALREADY_EXISTS message.
     */
    public final static int NAME_VALUE_SET_ALREADY_EXISTS = 10461;
    /**
     * error code for JS_OPERATION_FAILED message.
     */
    public final static int JS_OPERATION_FAILED = 10462;
    /**
     * error code for ERROR_WHILE_PROCESS_CREATION message.
     */
    public final static int ERROR_WHILE_PROCESS_CREATION = 10463;
    /**
     * error code for ARROW_SCRIPT_NOT_IMPLEMENTED message.
     */
    public final static int ARROW_SCRIPT_NOT_IMPLEMENTED = 10464;
    /**
     * error code for READ_ONLY_UDA message.
     */
    public final static int READ_ONLY_UDA = 10465;
    /**
     * error code for CHECK_PLAN_LOCK_STATUS_FAILED message.
     */
    public final static int CHECK_PLAN_LOCK_STATUS_FAILED = 10466;
    /**
     * error code for PLAN_NAME_NOT_FOUND_IN_URL message.
     */
    public final static int PLAN_NAME_NOT_FOUND_IN_URL = 10467;
    /**
     * error code for UNSUPPORTED_OPERATION_ON_DATAITEM message.
     */
    public final static int UNSUPPORTED_OPERATION_ON_DATAITEM = 10468;
     /**
     * error code for UNABLE_TO_DELETE_PROCESS_LOCKED message.
     */
    public final static int UNABLE_TO_DELETE_PROCESS_LOCKED = 10469;
     /**
     * error code for VOTINGSPEC_XML_PARSING_FAILED message.
     */
    public final static int VOTINGSPEC_XML_PARSING_FAILED = 10470;
    /**
     * error code for NO_VOTING_RULES_FOUND message.
     */
    public final static int NO_VOTING_RULES_FOUND = 10471;
    /**
     * error code for COULD_NOT_DELETE_ALL_ACTIVITY_TIMERS message.
     */
    public final static int COULD_NOT_DELETE_ALL_ACTIVITY_TIMERS=10472;
    /**
     * error code for COULD_NOT_DELETE_ALL_PROCESS_TIMERS message.
     */
    public final static int COULD_NOT_DELETE_ALL_PROCESS_TIMERS=10473;
    /**
    * error code for TIMERACTION_NOT_FOUND message.
    */
    public final static int TIMERACTION_NOT_FOUND = 10474;
    /**
     * error code for DELETE_ARCHIVED_PLAN_FAILED message.
     */
    public final static int DELETE_ARCHIVED_PLAN_FAILED = 10475;
   /**
     * error code for DELETE_ARCHIVED_PROCESS_FAILED message.
     */
    public final static int DELETE_ARCHIVED_PROCESS_FAILED = 10476;
    /**
     * error code for NO_MATCHING_PAIR_FOR_MAPPING_FROM_SUBPROCESS message.
     */
    public final static int NO_MATCHING_PAIR_FOR_MAPPING_FROM_SUBPROCESS = 10477;
    /**
     * error code for COULD_NOT_RESOLVE_DEFAULT_CHOICE message.
     */
    public final static int COULD_NOT_RESOLVE_DEFAULT_CHOICE = 10479;
    /**
     * error code for COULD_NOT_SET_ACTIVITY_ACTOR message.
     */
    public final static int COULD_NOT_SET_ACTIVITY_ACTOR = 10480;
    /**
     * error code for FILE_NAME_EMPTY_NULL message.
     */
    public final static int FILE_NAME_EMPTY_NULL = 10481;
    /**
     * error code for FAILED_TO_CREATE_SCRIPTABLE_OBJECT message.
     */
    public final static int FAILED_TO_CREATE_SCRIPTABLE_OBJECT = 10482;
    /**
     * error code for FAILED_TO_SET_IDS_FOR_TRIGGER message.
     */
    public final static int FAILED_TO_SET_IDS_FOR_TRIGGER = 10483;
    /**
     * error code for SETPRIORITY_WORKITEM_FAILED message.
     */
    public final static int SETPRIORITY_WORKITEM_FAILED = 10499;
    /**
     * error code for RESUME_WORKITEM_FAILED message.
     */
    public final static int RESUME_WORKITEM_FAILED = 10500;
    /**
     * error code for DECLINE_WORKITEM_FAILED message.
     */
    public final static int DECLINE_WORKITEM_FAILED = 10501;
    /**
     * error code for MAKE_CHOICE_ON_WORKITEM_FAILED message.
     */
    public final static int MAKE_CHOICE_ON_WORKITEM_FAILED = 10502;
    /**
     * error code for REASSIGN_MODE_NONE message.
     */
    public final static int REASSIGN_MODE_NONE = 10503;
    /**
     * error code for NOT_OWNER message.
     */
    public final static int NOT_OWNER = 10504;
    /**
     * error code for NOT_OWNER_ADMINISTRATOR_ASSIGNEE message.
     */
    public final static int NOT_OWNER_ADMINISTRATOR_ASSIGNEE = 10505;
    /**
     * error code for UNHANDLED_REASSIGN_EVENT message.
     */
    public final static int UNHANDLED_REASSIGN_EVENT = 10506;
    /**
     * error code for UNHANDLED_DECLINE_EVENT message.
     */
    public final static int UNHANDLED_DECLINE_EVENT = 10507;
    /**
     * error code for UNHANDLED_ACCEPT_EVENT message.
     */
    public final static int UNHANDLED_ACCEPT_EVENT = 10508;
    /**
     * error code for RECOVERING_UNHANDLED_EVENTS message.
     */
    public final static int RECOVERING_UNHANDLED_EVENTS = 10509;
    /**
     * error code for REASSIGNING_ACTIVITY_FAILED_NOT_ACCEPTED message.
     */
    public final static int REASSIGNING_ACTIVITY_FAILED_NOT_ACCEPTED = 10510;
    /**
     * error code for COULD_NOT_COMPLETE_SUBPROCESS_ACTIVITY message.
     */
    public final static int COULD_NOT_COMPLETE_SUBPROCESS_ACTIVITY = 10511;
    /**
     * error code for ACCESS_WORKITEM_FAILED message.
     */
    public final static int ACCESS_WORKITEM_FAILED = 10512;
    /**
     * error code for UNABLE_TO_GET_FORMS message.
     */
    public final static int UNABLE_TO_GET_FORMS = 10513;
    /**
     * error code for DELETE_WORK_ITEMS_FAILED message.
     */
    public final static int DELETE_WORK_ITEMS_FAILED = 10514;
    /**
     * error code for MAKE_CHOICE_ON_WORKITEM_FAILED_WAITING_SUBPROCESS message.
     */
    public final static int MAKE_CHOICE_ON_WORKITEM_FAILED_WAITING_SUBPROCESS = 10515;
    /**
     * error code for INACTIVE_WORK_ITEM message.
     */
    public final static int INACTIVE_WORK_ITEM = 10516;
    /**
     * error code for EXCEPTION_ON_WORK_ITEM message.
     */
    public final static int EXCEPTION_ON_WORK_ITEM = 10517;
    /**
     * error code for SPAWN_SUB_PROCESS_FAILED message.
     */
    public final static int SPAWN_SUB_PROCESS_FAILED = 10518;
    /**
     * error code for ACCEPT_SUB_PROCESS_FAILED message.
     */
    public final static int ACCEPT_SUB_PROCESS_FAILED = 10519;
    /**
     * error code for RELOADING_UNHANDLED_EVENTS message.
     */
    public final static int RELOADING_UNHANDLED_EVENTS = 10520;
    /**
     * error code for RETRIEVE_OWNER_LIST_FAILED message.
     */
    public final static int RETRIEVE_OWNER_LIST_FAILED = 10521;
    /**
     * error code for EMPTY_REASSIGN_LIST_FOR_ONE_ASSIGNEE message.
     */
    public final static int EMPTY_REASSIGN_LIST_FOR_ONE_ASSIGNEE = 10522;
    /**
     * error code for NOT_OWNER_OR_ASSIGNEE message.
     */
    public final static int NOT_OWNER_OR_ASSIGNEE = 10523;
    /**
     * error code for REASSIGNING_WORKITEM_FAILED message.
     */
    public final static int REASSIGNING_WORKITEM_FAILED = 10524;
    /**
     * error code for NO_FURTHER_NOTIFICATIONS_WILL_BE_SENT message.
     */
    public final static int NO_FURTHER_NOTIFICATIONS_WILL_BE_SENT = 10525;
    /**
     * error code for COULD_NOT_ACTIVITE_NOTIFICATION_AGENT message.
     */
    public final static int COULD_NOT_ACTIVITE_NOTIFICATION_AGENT = 10526;
    /**
     * error code for COULD_NOT_ACTIVATE_PULL_SUPPLIER message.
     */
    public final static int COULD_NOT_ACTIVATE_PULL_SUPPLIER = 10527;
    /**
     * error code for REMOVE_NTFXADAPTER_FAILED message.
     */
    public final static int REMOVE_NTFXADAPTER_FAILED = 10528;
    /**
     * error code for COULD_NOT_ADD_DUPLICATE_OBSERVER message.
     */
    public final static int COULD_NOT_ADD_DUPLICATE_OBSERVER = 10529;
    /**
     * error code for CREATE_ARCHIVED_TEMPLATE_FAILED message.
     */
    public final static int CREATE_ARCHIVED_TEMPLATE_FAILED = 10530;
    /**
     * error code for RETRIEVE_HISTORY_FAILED message.
     */
    public final static int RETRIEVE_HISTORY_FAILED = 10531;
     /**
     * error code for CREATE_ARCHIVED_PROCESS_FAILED message.
     */
    public final static int CREATE_ARCHIVED_PROCESS_FAILED = 10532;
    /**
     * error code for RETRIEVE_ARCHIVED_TEMPLATE_FAILED message.
     */
    public final static int RETRIEVE_ARCHIVED_TEMPLATE_FAILED = 10533;
     /**
     * error code for RETRIEVE_ARCHIVED_PROCESS_FAILED message.
     */
    public final static int RETRIEVE_ARCHIVED_PROCESS_FAILED = 10534;
     /**
     * error code for CREATE_TEMPLATE_FROM_XML_FAILED message.
     */
    public final static int CREATE_TEMPLATE_FROM_XML_FAILED = 10535;
    /**
     * error code for UPDATE_TEMPLATE_FAILED message.
     */
    public final static int UPDATE_TEMPLATE_FAILED = 10536;
    /**
     * error code for CONVERT_TEMPLATE_FROM_XML_FAILED message.
     */
    public final static int CONVERT_TEMPLATE_FROM_XML_FAILED = 10537;
    /**
     * error code for CONVERT_ARCHIVED_PROCESS_FAILED message.
     */
    public final static int CONVERT_ARCHIVED_PROCESS_FAILED = 10538;
    /**
     * error code for ARCHIVE_PROCESS_FAILED message.
     */
    public final static int ARCHIVE_PROCESS_FAILED = 10539;
    /**
     * error code for INVALID_VALUE_IN_IFLOW_PROPERTIES message.
     */
    public final static int INVALID_VALUE_IN_IFLOW_PROPERTIES = 10540;
    /**
     * error code for ACCEPTED_WORKITEM message.
     */
    public final static int ACCEPTED_WORKITEM = 10541;
    /**
     * error code for DECLINED_WORKITEM message.
     */
    public final static int DECLINED_WORKITEM = 10542;
   /**
     * error code for UNABLE_TO_SET_ITERATOR_FOR_OPENLIST message.
     */
    public final static int UNABLE_TO_SET_ITERATOR_FOR_OPENLIST = 10543;
    /**
     * error code for UNABLE_TO_SET_SCRIPT_EXTENSION message.
     */
    public final static int UNABLE_TO_SET_SCRIPT_EXTENSION = 10544;
    /**
     * error code for INVALID_ENACTMENT_EVENT message.
     */
    public final static int INVALID_ENACTMENT_EVENT = 10545;
    /**
     * error code for UNABLE_TO_GET_ITERATOR_VALUES message.
     */
    public final static int UNABLE_TO_GET_ITERATOR_VALUES = 10546;
    /**
     * error code for UNABLE_TO_PROCESS_NOTIFICATION_FILTER message.
     */
    public final static int UNABLE_TO_PROCESS_NOTIFICATION_FILTER = 10547;
    /**
     * error code for CANNOT_DECLINE_WHILE_WAITING_SUBPROCESS message.
     */
    public final static int CANNOT_DECLINE_WHILE_WAITING_SUBPROCESS = 10548;
    /**
     * error code for CANNOT_EDIT_REASSIGN_WHILE_ACTIVE message.
     */
    public final static int CANNOT_EDIT_REASSIGN_WHILE_ACTIVE = 10549;
    /**
     * error code for ONLY_ASSIGNEE_CAN_CREATE_SUBPROCESS message.
     */
    public final static int ONLY_ASSIGNEE_CAN_CREATE_SUBPROCESS = 10550;
    /**
     * error code for CANNOT_MAKECHOICE_WHILE_NOT_RUNNING message.
     */
    public final static int CANNOT_MAKECHOICE_WHILE_NOT_RUNNING = 10551;
    /**
     * error code for NO_UDA_SORT_WITH_FIELD_SORT message.
     */
    public final static int NO_UDA_SORT_WITH_FIELD_SORT = 10552;
    /**
     * error code for UDA_DIFFERENT_FOR_FILTER_AND_SORT message.
     */
    public final static int UDA_DIFFERENT_FOR_FILTER_AND_SORT = 10553;
    /**
     * error code for ONLY_RESUME_VALID_WITH_SUSPENDED message.
     */
    public final static int ONLY_RESUME_VALID_WITH_SUSPENDED = 10554;
    /**
     * error code for RESUME_REQUIRES_OWNER_OR_ADMIN message.
     */
    public final static int RESUME_REQUIRES_OWNER_OR_ADMIN = 10555;
    /**
     * error code for SUSPEND_REQUIRES_OWNER_OR_ADMIN message.
     */
    public final static int SUSPEND_REQUIRES_OWNER_OR_ADMIN = 10556;
    /**
     * error code for EMPTY_REASSIGN_LIST_FOR_ONE_OWNER message.
     */
    public final static int EMPTY_REASSIGN_LIST_FOR_ONE_OWNER = 10557;
    /**
     * error code for INACTIVE_MEANS_NO_ACCEPT_DECLINE_READ message.
     */
    public final static int INACTIVE_MEANS_NO_ACCEPT_DECLINE_READ = 10558;
    /**
     * error code for MAPPINGDATA_INVALID_ATTRIBUTES message.
     */
    public final static int MAPPINGDATA_INVALID_ATTRIBUTES = 10559;
    /**
     * error code for UNKNOWN_EVENT_CHANNEL message.
     */
    public final static int UNKNOWN_EVENT_CHANNEL = 10560;
    /**
     * error code for COULD_NOT_GET_PROCESS_TRANSACTION message.
     */
    public final static int COULD_NOT_GET_PROCESS_TRANSACTION = 10600;
    /**
     * error code for COULD_NOT_SET_PROCESS_OWNER message.
     */
    public final static int COULD_NOT_SET_PROCESS_OWNER = 10601;
    /**
     * error code for COULD_NOT_GET_PROCESS_INITIATORS message.
     */
    public final static int COULD_NOT_GET_PROCESS_INITIATORS = 10602;
    /**
     * error code for COULD_NOT_GET_PROCESS_ROLE_MEMBERS message.
     */
    public final static int COULD_NOT_GET_PROCESS_ROLE_MEMBERS = 10603;
    /**
     * error code for COULD_NOT_SET_ACTIVITY_ASSIGNEES message.
     */
    public final static int COULD_NOT_SET_ACTIVITY_ASSIGNEES = 10604;
    /**
     * error code for COULD_NOT_ACCESS_ACTOR_SCRIPT message.
     */
    public final static int COULD_NOT_ACCESS_ACTOR_SCRIPT = 10605;
    /**
     * error code for NO_REASSIGN_VOTING_ACTIVITY_NODE message.
     */
    public final static int NO_REASSIGN_VOTING_ACTIVITY_NODE = 10606;
    /**
     * error code for NO_SUB_PROCESS_VOTING_ACTIVITY_NODE message.
     */
    public final static int NO_SUB_PROCESS_VOTING_ACTIVITY_NODE = 10607;
    /**
     * error code for PI_FAILED_SQ_REGISTERATION message.
     */
    public final static int PI_FAILED_SQ_REGISTERATION = 10608;
    /**
     * error code for INVALID_ACTIVITY_OPERATION message.
     */
    public final static int INVALID_ACTIVITY_OPERATION = 10609;
    /**
     * error code for INVALID_WORKITEM_OPERATION message.
     */
    public final static int INVALID_WORKITEM_OPERATION = 10610;
    /**
     * error code for FAILED_CHANGE_PD_STATE message.
     */
    public final static int FAILED_CHANGE_PD_STATE = 10611;
    /**
     * error code for FAILED_PUBLISH_UNPUBLISH_IN_REPOSITORY message.
     */
    public final static int FAILED_PUBLISH_UNPUBLISH_IN_REPOSITORY = 10612;
    /**
     * error code for COULD_NOT_COMPLETE_OPERATION message.
     */
    public final static int COULD_NOT_COMPLETE_OPERATION = 10613;
   /**
     * error code for COULD_NOT_FIND_WORKITEM_FOR_ACTIVITY_AND_USER message.
     */
    public final static int COULD_NOT_FIND_WORKITEM_FOR_ACTIVITY_AND_USER = 10614;
    /**
     * error code for NOT_THE_OWNER message.
     */
    public final static int NOT_THE_OWNER = 10615;
     /**
     * error code for NOT_MEMBER_OF_ROLE message.
     */
    public final static int NOT_MEMBER_OF_ROLE = 10616;
     /**
     * error code for READ_WORKITEM message.
     */
    public final static int READ_WORKITEM = 10617;
    /**
     * error code for CANNOT_ACCEPT_WORKITEM message.
     */
    public final static int CANNOT_ACCEPT_WORKITEM = 10618;
    /**
     * error code for CANNOT_DECLINE_WORKITEM message.
     */
    public final static int CANNOT_DECLINE_WORKITEM = 10619;
     /**
     * error code for UNHANDLED_READ_EVENT message.
     */
    public final static int UNHANDLED_READ_EVENT = 10620;
    /**
     * error code for SERVER_OP_PASSED_BUT_REPOSITORY_PUBLISH_FAILED message.
     */
    public final static int SERVER_OP_PASSED_BUT_REPOSITORY_PUBLISH_FAILED = 10621;
    /**
     * error code for SERVER_OP_PASSED_BUT_REPOSITORY_UNPUBLISH_FAILED message.
     */
    public final static int SERVER_OP_PASSED_BUT_REPOSITORY_UNPUBLISH_FAILED = 10622;
    /**
     * error code for SERVER_PUBLISHED_PLAN_DESCRIPTION message.
     */
    public final static int SERVER_PUBLISHED_PLAN_DESCRIPTION = 10623;
      /**
     * error code for UNABLE_TO_RETRIEVE_ACTIVITIES message.
     */
    public final static int UNABLE_TO_RETRIEVE_ACTIVITIES = 10624;
      /**
     * error code for UNABLE_TO_RETRIEVE_PARENT_ACTIVITY message.
     */
    public final static int UNABLE_TO_RETRIEVE_PARENT_ACTIVITY = 10625;
      /**
     * error code for UNABLE_TO_RETRIEVE_DATA message.
     */
    public final static int UNABLE_TO_RETRIEVE_DATA = 10626;
         /**
     * error code for COULD_NOT_RETRIEVE_CHOICES_FOR_WORKITEMS message.
     */
    public final static int COULD_NOT_RETRIEVE_CHOICES_FOR_WORKITEMS = 10627;
    /**
     * error code for UNABLE_TO_UNLOCK_PD message.
     */
    public final static int UNABLE_TO_UNLOCK_PD = 10628;
    /**
     * error code for UNABLE_TO_UNLOCK_PI message.
     */
    public final static int UNABLE_TO_UNLOCK_PI = 10629;
    /**
     * error code for UNABLE_TO_GET_LOCKING_ID message.
     */
    public final static int UNABLE_TO_GET_LOCKING_ID = 10630;
    /**
     * error code for UNLOCK_PROCESS_FAILED_NOT_OWNER_OR_ADMIN_OR_SAMEUSER message.
     */
    public final static int UNLOCK_PROCESS_FAILED_NOT_OWNER_OR_ADMIN_OR_SAMEUSER = 10631;
    /**
     * error code for UNLOCK_PROCDEF_FAILED_NOT_OWNER_OR_ADMIN message.
     */
    public final static int UNLOCK_PROCDEF_FAILED_NOT_OWNER_OR_ADMIN = 10632;
    /**
     * error code for PD_STATE_CHANGE_FAILED message.
     */
    public final static int PD_STATE_CHANGE_FAILED = 10633;
    /**
     * error code for ONLY_RESUME_AND_ABORT_VALID_WITH_SUSPENDED_PI message.
     */

    public final static int ONLY_RESUME_AND_ABORT_VALID_WITH_SUSPENDED_PI = 10634;
    /**
     * error code for LOOK_UP_FAILED message.
     */
    public final static int LOOK_UP_FAILED = 10635;
    
    /**
     * error code for COULD_NOT_START_SUBPROCESS_WI message.
     */
    public final static int COULD_NOT_START_SUBPROCESS_WI = 10636;

    /**
     * error code for REASSIGN_ON_WORKITEM_FAILED_WAITING_SUBPROCESS message.
     */
    public final static int REASSIGN_ON_WORKITEM_FAILED_WAITING_SUBPROCESS = 10637;
    
    /**
     * error code for COULD_NOT_FIND_WORKITEM message.
     */
    public final static int COULD_NOT_FIND_WORKITEM = 10638;
    /**
     * error code for COULD_NOT_RETRIEVE_CHOICES_FOR_NI message.
     */
    public final static int COULD_NOT_RETRIEVE_CHOICES_FOR_NI = 10639;
    /**
     * error code for PI_STATE_CHANGE_FAILED message.
     */
    public final static int PI_STATE_CHANGE_FAILED = 10640;
    /**
     * error code for CREATE_NTFXADAPTER_FAILED message.
     */
    public final static int CREATE_NTFXADAPTER_FAILED = 11000;
    /**
     * error code for VOTINGDATA_XML_PARSING_FAILED message.
     */
    public final static int VOTINGDATA_XML_PARSING_FAILED = 11001;
    /**
     * error code for VOTINGDATA_INVALID_ATTRIBUTES message.
     */
    public final static int VOTINGDATA_INVALID_ATTRIBUTES = 11002;
    /**
     * error code for WORKITEM_ALREADY_ACCEPTED_BY_OTHER_PERSON message.
     */
    public final static int WORKITEM_ALREADY_ACCEPTED_BY_OTHER_PERSON = 11003;
    /**
     * error code for JMS_OPEN_CONNECTION_FAILED message.
     */
    public final static int JMS_OPEN_CONNECTION_FAILED = 11004;
    /**
     * error code for SERVER_PROPERTY_NOT_AVAILABLE message.
     */
    public final static int SERVER_PROPERTY_NOT_AVAILABLE = 11005;
    /**
     * error code for UNABLE_TO_DELIVER_EVENTCLASS_MESSAGE message.
     */
    public final static int UNABLE_TO_DELIVER_EVENTCLASS_MESSAGE = 11006;
    /**
     * error code for UNABLE_TO_DELIVER_ENACTMENT_MESSAGE message.
     */
    public final static int UNABLE_TO_DELIVER_ENACTMENT_MESSAGE = 11007;
    /**
     * error code for SMS_CONNECTOR_FAILED message.
     */
    public final static int SMS_CONNECTOR_FAILED = 11008;
    /**
     * error code for VALIDATION_ERRORS_FOUND message.
     */
    public final static int VALIDATION_ERRORS_FOUND = 11009;
    /**
     * error code for RECORD_NOT_FOUND_IN_CACHE message.
     */
    public final static int RECORD_NOT_FOUND_IN_CACHE = 11010;
    /**
     * error code for UNABLE_TO_DELIVER_NOTIFICATION message.
     */
    public final static int UNABLE_TO_DELIVER_NOTIFICATION = 11011;
    /**
     * error code for CONDITIONSPLIT_INVALID_ATTRIBUTES message.
     */
    public final static int CONDITIONSPLIT_INVALID_ATTRIBUTES = 11012;
    /**
     * error code for UNABLE_TO_CACHE_OBJECT message.
     */
    public final static int UNABLE_TO_CACHE_OBJECT = 11013;
    /**
     * error code for JMS_CLOSE_CONNECTION_FAILED message.
     */
    public final static int JMS_CLOSE_CONNECTION_FAILED = 11014;
    /**
     * error code for JMS_SEND_MESSAGE_FAILED message.
     */
    public final static int JMS_SEND_MESSAGE_FAILED = 11015;
    /**
     * error code for UNABLE_TO_UPDATE_CACHE message.
     */
    public final static int UNABLE_TO_UPDATE_CACHE = 11016;
    /**
     * error code for UNABLE_TO_DELETE_CACHED_OBJECT message.
     */
    public final static int UNABLE_TO_DELETE_CACHED_OBJECT = 11017;
    /**
     * error code for UNABLE_TO_DELIVER_ANALYTICS_MESSAGE message.
     */
    public final static int UNABLE_TO_DELIVER_ANALYTICS_MESSAGE = 11018;
    /**
     * error code for SENDER_OR_RECIPIENT_INVALID message.
     */
    public final static int SENDER_OR_RECIPIENT_INVALID = 11100;
    /**
     * error code for MESSAGE_CONSTRUCTION_ERROR message.
     */
    public final static int MESSAGE_CONSTRUCTION_ERROR = 11101;
    /**
     * error code for MESSAGE_SOURCE_INVALID message.
     */
    public final static int MESSAGE_SOURCE_INVALID = 11102;
    /**
     * error code for USER_PROFILE_FOR_EMAIL_ERROR message.
     */
    public final static int USER_PROFILE_FOR_EMAIL_ERROR = 11103;
    /**
     * error code for INVALID_ACCEPT_DECLINE_VALUE message.
     */
    public final static int INVALID_ACCEPT_DECLINE_VALUE = 11104;
    /**
     * error code for MESSAGE_PROCESSING_ERROR message.
     */
    public final static int MESSAGE_PROCESSING_ERROR = 11105;
    /**
     * error code for SEND_MESSAGE_FAILED message.
     */
    public final static int SEND_MESSAGE_FAILED = 11106;
    /**
     * error code for SEND_EMAIL_FAILED message.
     */
    public final static int SEND_EMAIL_FAILED = 11107;
    /**
     * error code for ATTRIBUTE_NOT_FOUND message.
     */
    public final static int ATTRIBUTE_NOT_FOUND = 11108;
    /**
     * error code for INAVLID_RECIPIENT message.
     */
    public final static int INAVLID_RECIPIENT = 11109;
    /**
     * error code for FIND_USERLIST_FAILED message.
     */
    public final static int FIND_USERLIST_FAILED = 14300;
    /**
     * error code for RETRIEVE_PROPERTY_OF_ALLUSER_FAILED message.
     */
    public final static int RETRIEVE_PROPERTY_OF_ALLUSER_FAILED = 14301;
    /**
     * error code for UPDATE_LIST_FAILED message.
     */
    public final static int UPDATE_LIST_FAILED = 14303;
    /**
     * error code for CANNOT_RETRIEVE_USER_PROFILE message.
     */
    public final static int CANNOT_RETRIEVE_USER_PROFILE = 14304;
    /**
     * error code for CANNOT_UPDATE_USER_PROFILE message.
     */
    public final static int CANNOT_UPDATE_USER_PROFILE = 14305;
    /**
     * error code for CANNOT_CREATE_USER_PROFILE message.
     */
    public final static int CANNOT_CREATE_USER_PROFILE = 14306;
    /**
     * error code for CANNOT_DELETE_USER_PROFILE message.
     */
    public final static int CANNOT_DELETE_USER_PROFILE = 14307;
    /**
     * error code for CANNOT_CHECK_USER_EXISTENCE message.
     */
    public final static int CANNOT_CHECK_USER_EXISTENCE = 14308;
    /**
     * error code for CANNOT_RETRIEVE_GROUPS message.
     */
    public final static int CANNOT_RETRIEVE_GROUPS = 14309;
    /**
     * error code for USER_PROFILE_FOR_AGENT_NOT_SUPPORTED message.
     */
    public final static int USER_PROFILE_FOR_AGENT_NOT_SUPPORTED = 14310;
    /**
     * error code for CANNOT_CHECK_GROUP_EXISTENCE message.
     */
    public final static int CANNOT_CHECK_GROUP_EXISTENCE = 14311;
    /**
     * error code for FAILED_TO_RESET_USERS_LIST message.
     */
    public final static int FAILED_TO_RESET_USERS_LIST = 14312;
    /**
     * error code for FAILED_TO_RESET_GROUPS_LIST message.
     */
    public final static int FAILED_TO_RESET_GROUPS_LIST = 14313;
    /**
     * error code for SIMILAR_INPUT_PARAMS message.
     */
    public final static int SIMILAR_INPUT_PARAMS = 14351;
    /**
     * error code for CREATE_GROUP_FAILED message.
     */
    public final static int CREATE_GROUP_FAILED = 14352;
    /**
     * error code for RETRIEVE_GROUP_FAILED message.
     */
    public final static int RETRIEVE_GROUP_FAILED = 14353;
    /**
     * error code for UPDATE_GROUP_FAILED message.
     */
    public final static int UPDATE_GROUP_FAILED = 14354;
    /**
     * error code for DELETE_GROUP_FAILED message.
     */
    public final static int DELETE_GROUP_FAILED = 14355;
    /**
     * error code for LOCAL_USER_STORE_NOT_ACTIVE message.
     */
    public final static int LOCAL_USER_STORE_NOT_ACTIVE = 14356;
    /**
     * error code for CREATE_USER_FAILED message.
     */
    public final static int CREATE_USER_FAILED = 14357;
    /**
     * error code for UPDATE_PASSWORD_FAILED message.
     */
    public final static int UPDATE_PASSWORD_FAILED = 14358;
    /**
     * error code for DELETE_USER_FAILED message.
     */
    public final static int DELETE_USER_FAILED = 14359;
    /**
     * error code for RETRIEVE_GROUPS_FAILED message.
     */
    public final static int RETRIEVE_GROUPS_FAILED = 14360;
    /**
     * error code for RETRIEVE_USERS_FAILED message.
     */
    public final static int RETRIEVE_USERS_FAILED = 14361;
    /**
     * error code for COULD_NOT_ADD_GROUP_TO_GROUP message.
     */
    public final static int COULD_NOT_ADD_GROUP_TO_GROUP = 14362;
    /**
     * error code for COULD_NOT_REMOVE_GROUP_FROM_GROUP message.
     */
    public final static int COULD_NOT_REMOVE_GROUP_FROM_GROUP = 14363;
    /**
     * error code for COULD_NOT_ADD_USER_TO_GROUP message.
     */
    public final static int COULD_NOT_ADD_USER_TO_GROUP = 14364;
    /**
     * error code for COULD_NOT_REMOVE_USER_FROM_GROUP message.
     */
    public final static int COULD_NOT_REMOVE_USER_FROM_GROUP = 14365;
    /**
     * error code for ENCRYPTION_FAILED message.
     */
    public final static int ENCRYPTION_FAILED = 14366;
    /**
     * error code for COULD_NOT_DELETE_READONLY_GROUP message.
     */
    public final static int COULD_NOT_DELETE_READONLY_GROUP = 14367;
    /**
     * error code for USER_NOT_FOUND_IN_DB message.
     */
    public final static int USER_NOT_FOUND_IN_DB = 14368;
    /**
     * error code for PASSWORD_DOES_NOT_MATCH message.
     */
    public final static int PASSWORD_DOES_NOT_MATCH = 14369;
    /**
     * error code for AT_CHARACTER_NOT_ALLOWED message.
     */
    public final static int AT_CHARACTER_NOT_ALLOWED = 14370;
    /**
     * error code for GROUP_MEMBERS_RETRIEVAL_FAILED message.
     */
    public final static int GROUP_MEMBERS_RETRIEVAL_FAILED = 14371;
    /**
     * error code for GROUP_WITH_SAME_NAME_EXIST message.
     */
    public final static int GROUP_WITH_SAME_NAME_EXIST = 14372;
    /**
     * error code for GROUP_NOT_FOUND_IN_CACHE message.
     */
    public final static int GROUP_NOT_FOUND_IN_CACHE = 14373;
    /**
     * error code for CAN_NOT_UPDATE_REMOTE_GROUP message.
     */
    public final static int CAN_NOT_UPDATE_REMOTE_GROUP = 14374;
    /**
     * error code for CAN_NOT_DELETE_REMOTE_GROUP message.
     */
    public final static int CAN_NOT_DELETE_REMOTE_GROUP = 14375;
    /**
     * error code for USER_WITH_SAME_NAME_EXIST message.
     */
    public final static int USER_WITH_SAME_NAME_EXIST = 14376;
    /**
     * error code for USER_NOT_FOUND_IN_LIST message.
     */
    public final static int USER_NOT_FOUND_IN_LIST = 14377;
    /**
     * error code for CAN_NOT_UPDATE_REMOTE_USER message.
     */
    public final static int CAN_NOT_UPDATE_REMOTE_USER = 14378;
    /**
     * error code for CAN_NOT_DELETE_REMOTE_USER message.
     */
    public final static int CAN_NOT_DELETE_REMOTE_USER = 14379;
    /**
     * error code for COULD_NOT_DELETE_READONLY_USER message.
     */
    public final static int COULD_NOT_DELETE_READONLY_USER = 14380;
    /**
     * error code for GROUP_NOT_FOUND_IN_DB message.
     */
    public final static int GROUP_NOT_FOUND_IN_DB = 14381;
    /**
     * error code for SPACE_NOT_ALLOWED_IN_NAME_PWD message.
     */
    public final static int SPACE_NOT_ALLOWED_IN_NAME_PWD = 14382;
    /**
     * error code for CYCLIC_DEPENDENCY_FOUND_IN_MAPPING message.
     */
    public final static int CYCLIC_DEPENDENCY_FOUND_IN_MAPPING = 14383;
    /**
     * error code for GROUP_TO_GROUP_MAPPING_ALREADY_EXISTS message.
     */
    public final static int GROUP_TO_GROUP_MAPPING_ALREADY_EXISTS = 14384;
    /**
     * error code for USER_TO_GROUP_MAPPING_ALREADY_EXISTS message.
     */
    public final static int USER_TO_GROUP_MAPPING_ALREADY_EXISTS = 14385;
    /**
     * error code for INPUT_PARAMETER_INVALID message.
     */
    public final static int INPUT_PARAMETER_INVALID = 14386;
    /**
     * error code for RETRIEVE_GROUPS_DETAILS_FAILED message.
     */
    public final static int RETRIEVE_GROUPS_DETAILS_FAILED = 14387;
    /**
     * error code for CACHE_UPDATION_FAILED message.
     */
    public final static int CACHE_UPDATION_FAILED = 14388;
    /**
     * error code for GROUP_NOT_DEFINED_IN_LOCALSTORE message.
     */
    public final static int GROUP_NOT_DEFINED_IN_LOCALSTORE = 14389;
    /**
     * error code for RETRIEVE_GROUPS_FOR_USER_FAILED message.
     */
    public final static int RETRIEVE_GROUPS_FOR_USER_FAILED = 14390;
    /**
     * error code for RETRIEVE_USER_FAILED message.
     */
    public final static int RETRIEVE_USER_FAILED = 14391;
    /**
     * error code for CREATE_USER_FOR_IBPMUSERSTOREACTIVE_FALSE_FAILED message.
     */
    public final static int CREATE_USER_FOR_IBPMUSERSTOREACTIVE_FALSE_FAILED = 14392;
    /**
     * error code for ADD_USER_TO_GROUP_FOR_IBPMUSERSTOREACTIVE_FALSE_FAILED message.
     */
    public final static int ADD_USER_TO_GROUP_FOR_IBPMUSERSTOREACTIVE_FALSE_FAILED = 14393;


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
    public static final int TERMINATE_ROLE_OR_ROLESCRIPT_EMPTY = 23083; // special DeletedMember in EventInfo

    /**
     * These two take 23122 and 23123, the first values free after the run, since 23082 and 23083
     * belong to the two event info codes above. From 23084 on, each value in the run is used once.
     */
    public static final int FAILED_TO_HANDLE_EVENT = 23122;
    public static final int COULD_NOT_LOAD_RESOURCE_BUNDLE = 23123;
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

	// *************************************************************************************************
	// * SIMULATION ERROR MESSAGES (RANGE 23101 TO 23199)
	// *************************************************************************************************


	public static final int UNSUPPORTED_NODE_TYPE_FOR_SIMULATION         = 23119;
	/**
	 * Every value in this class is distinct across all sections, and a new code must not reuse
	 * one, or two conditions become indistinguishable to anything that turns a code back into a
	 * message. These are compile-time constants, so Java copies the number into each class that
	 * reads them; a changed value reaches a caller only when that caller is recompiled. The class
	 * holds only static fields, which Java serialization does not write, so Serializable carries
	 * no state here.
	 */
	public static final int PROCESS_DEFINITION_NOT_SPECIFIED         = 23120;
	/**
	 * Simulation codes use 23119 to 23121 so far, and new ones belong inside the 23101 to 23199
	 * range declared above, past 23122 and 23123, which the event codes FAILED_TO_HANDLE_EVENT and
	 * COULD_NOT_LOAD_RESOURCE_BUNDLE hold.
	 */
	public static final int MAX_USER_NUMBER_EXCEEDED         = 23121;

	// *************************************************************************************************
	// * VALIDATION ERROR MESSAGES                                                                     *
	// *************************************************************************************************

	public static final int VALIDATION_INVALID_TIMER_TYPE                        = 23200;
    /**
     * This section declares no range; its codes take 23200 to 23220 plus 23225, which leaves 23221
     * to 23224 free.
     */
    public static final int VALIDATION_INVALID_TIMER_DURATION                    = 23201;
    public static final int COMPARISON_OPERTOR_NOT_SUPPORTED_FOR_TYPE_BOOLEAN    = 23202;
    public static final int INVALID_UDA_VALUE_FOR_TYPE                           = 23203;
    public static final int INVALID_UDA_TYPE                                     = 23204;
    public static final int INVALID_ARROW_TYPE                                   = 23205;
	public static final int VALIDATION_START_NODE_MISSING                        = 23206;
	public static final int VALIDATION_EXIT_NODE_MISSING                         = 23207;
	public static final int ARROW_NAME_CANNOT_BE_NULL_OR_EMPTY                   = 23208;
	public static final int NODE_NAME_CANNOT_BE_NULL_OR_EMPTY                    = 23209;
	public static final int ROLE_OF_NODE_CANNOT_BE_NULL_OR_EMPTY                 = 23210;
	public static final int CHAINED_PLAN_NOT_SET_FOR_NODE                 = 23211;
	public static final int REMOTE_PLAN_NOT_SET_FOR_NODE                 = 23212;
	public static final int ACTION_AGENT_NOT_SUPPORTED_FOR_VOTING_NODE                 = 23213;
	public static final int MISSING_ARROW_FOR_NODE                 = 23214;
	/**
	 * From here down the values are out of order: 23225 comes before 23219, and 23215 to 23218
	 * follow 23220. Check the whole section, not just the last line, before picking a new number.
	 */
	public static final int DUPLICATE_OUTGOING_ARROWS                 = 23225;
	public static final int MISSING_NODE_FOR_ARROW                 = 23219;
	public static final int INVALID_NUMBER_OF_ARROWS_FOR_EVENT_ACTIVITY                 = 23220;
	public static final int FAIL_TO_GET_UPPER_LEFT_POINT                 = 23215;
	public static final int FAIL_TO_SET_UPPER_LEFT_POINT                 = 23216;
	public static final int UDA_NOT_OF_SPECIFIED_TYPE  = 23217;
	public static final int INVALID_LANGUAGE_IN_TOOLBAR_HTML = 23218;
	
	/**
	 * These two sit in the 23300s under the validation banner, away from the 23200s above. A
	 * validation code found by counting up from 23225 stays clear of them only while it stays
	 * below 23300.
	 */
	public static final int ADD_TRIGGER_FAILED =   23300;
	public static final int UDA_NAME_INVALID_EMPTY = 23301;

	// ************************************************************************************************
	// * QUICKFORM ERROR MESSAGES (RANGE 23501 TO 23599)                                              *
	// ************************************************************************************************
	public static final int QF_CHARWIDTH_INVALID_VALUE                           = 23501;
    /**
     * QuickForm codes stay inside the 23501 to 23599 range declared above and currently reach
     * 23519.
     */
    public static final int QF_MAXCHAR_INVALID_VAlUE                             = 23502;
    public static final int QF_ROW_INVALID_VAlUE                                 = 23503;
    public static final int QF_COL_INVALID_VAlUE                                 = 23504;
    public static final int QF_INVALID_NAME_VALUE                                = 23505;
    public static final int QF_EMPTY_LIST                                        = 23506;
    public static final int QF_INVALID_ENTRY                                     = 23507;
    public static final int INVALID_DMS_DIRECTORY_FOR_FORMTEMPLATE               = 23508;
    public static final int INVALID_FORM_TITLE_LENGTH                            = 23509;
    public static final int INVALID_FORM_TEMPLATE_TAGS_MISSING                   = 23510;
    public static final int FAILED_TO_GENERATE_FORM                              = 23511;
	public static final int NO_VALUE_DEFINED_FOR_LIST = 23512;
	public static final int LIST_VALUES_CANNOT_BE_EMPTY = 23513;
	/**
	 * 23514 and 23515 are not assigned; the numbering jumps here from 23513 to 23516.
	 */
	public static final int TRIGGER_IS_NOT_SUPPORTED = 23516;
	public static final int NO_DATA_FOUND_FOR_SELECT_QUERY = 23517;
	public static final int QF_UDAS_NOT_FOUND_IN_PROCESS = 23518;
	public static final int QF_CONTROLS_NOT_VALID_FOR_UDAS = 23519;

	
	// ************************************************************************************************
	// * FUNCTION AND QUERY MISSING PARAMETER * 
	// ************************************************************************************************
	public static final int FUNCTION_NOT_FOUND = 23600;
	/**
	 * This block runs from 23600 to 23605, and the decision table module range begins at 23606. No
	 * free number follows it directly, so a new function or query code cannot just take the next
	 * value.
	 */
	public static final int INVALID_PARAMETERS_FOR_FUNCTION = 23601;
	public static final int PLAN_DOES_NOT_CONTAIN_UDA = 23602;
	public static final int MULTIPLE_STATEMENTS_NOT_ALLOWED = 23603;
	public static final int LIST_CONTAINS_DUPLICATE_NAME = 23604;
	public static final int INVALID_LIST_NAME_OR_VALUE = 23605;
	

	// *****************************************************************************************************
	// * DECISION TABLE MODULE ERROR MESSAGES (RANGE 23606 to 23699)                                       *
	// ***************************************************************************************************
	public static final int ERROR_SAVING_FILE_DTM = 23606;
	public static final int ACTIVE_DECISION_SET_CANNOT_SAVED_DTM = 23607;
	public static final int ERROR_SAVING_DTM = 23608;
	public static final int ERROR_LOADING_DTM = 23609;
	public static final int ERROR_LOADING_DECISION_TABLE_DTM = 23610;
	public static final int DECISION_TABLE_CANNOT_BE_FOUND = 23611;
	public static final int DECISION_TABLE_IS_NOT_ENABLED = 23612;
	public static final int PARAMETER_NOT_FORMATTED_DTM = 23613;
	public static final int DECISION_TABLE_NOT_AVAILABLE = 23614;
	public static final int DATATYPE_NOT_NUMERIC_DTM = 23615;
	public static final int MANIPULATOR_NOT_VALID_NUMBER_DTM = 23616;
	public static final int DATATYPE_NOT_BOOLEAN_DTM = 23617;
	public static final int DATATYPE_NOT_STRING_DTM = 23618;
	public static final int COULD_NOT_LOAD_SESSSION_PROPERTIES_DTM = 23619;
	public static final int COULD_NOT_LOG_IN_USER_DTM = 23620;
	public static final int HELP_CANNOT_BE_DISPLAYED = 23621;
	public static final int MISSING_UDAS_HEADER = 23622;
	public static final int MISSING_UDAS = 23623;
	public static final int DECISION_TABLE_DOES_NOT_EXIST_HEADER = 23624;
	/**
	 * Decision table module codes reach 23625 of the declared 23606 to 23699, which leaves 23626
	 * to 23699 free.
	 */
	public static final int DECISION_TABLE_DOES_NOT_EXIST = 23625;



	// *************************************************************************************************
	// * CUSTOM AGENT CONFIGURATION ERROR MESSAGES (RANGE 30000 TO 30099)                              *
	// *************************************************************************************************

	public static final int INVALID_AGENT_NAME                                   = 30000;
    public static final int INVALID_AGENT_RETRY_INTERVAL                         = 30001;
    public static final int AGENT_RETRY_INTERVAL_MUST_BE_NUM                     = 30002;
    public static final int INVALID_AGENT_ESCALATION_INTERVAL                    = 30003;
    public static final int AGENT_ESCALATION_INTERVAL_MUST_BE_NUM               = 30004;
    public static final int AGENT_CLASS_NAME_IS_NOT_SPECIFIED                    = 30005;
    public static final int INVALID_AGENT_CLASS_PATH                             = 30006;
    public static final int INVALID_AGENT_CONFIG_FILE                            = 30007;
    public final static int FAIL_TO_LOAD_AGENT_CLASS                             = 30008;

    public static final int INVALID_JAVA_ACTION_NAME                             = 30009;
    public static final int INVALID_JAVA_ACTION_CLASS_NAME                       = 30010;
    public static final int INVALID_JAVA_ACTION_CLASS_PATH                       = 30011;
    public static final int INVALID_JAVA_ACTION_METHOD                           = 30012;
    public static final int UNABLE_TO_LOAD_JAVA_ACTION                           = 30013;
	public static final int UNABLE_TO_HANDLE_JAVA_ACTION                         = 30014;
	public final static int INVALID_METHOD_PARAMETER_TYPE                        = 30015;

	/**
	 * The JMS, SOAP, database, directory, DMS and self-test codes below have no banner of their
	 * own. They share the 30000 to 30099 custom agent range.
	 */
	public final static int NOT_ABLE_TO_GET_JMS_COMMAND_PROPS                    = 30016;
	public final static int JMS_COMMAND_TEST_FAILED                              = 30017;
	public final static int WRONG_JMS_COMMAND_RESPONSE_RECEIVED                  = 30018;
	
	public final static int SOAP_LISTENER_TEST_FAILED                            = 30019;
	public final static int SOAP_LISTENER_TEST_PLAN_EXISTS                       = 30020;
	public static final int SOAP_LISTENER_RETURNS_WRONG_PI                       = 30021;

	/**
	 * 30022 to 30025 are not assigned; numbering resumes here at 30026.
	 */
	public static final int ERROR_OCCURED_WHILE_DATABASE_SCHEMA_CHECK            = 30026;
    public static final int UNSUPPORTED_DATABASE                                 = 30027;
    public static final int UNABLE_TO_GET_CONNECTION_PARAMETERS                  = 30028;
    public static final int REQUIRED_DATABASE_OBJECT_DOESNOT_EXIST               = 30029;
    public static final int CONFIGURED_DATABASE_DOESNOT_SUPPORT_UNICODE          = 30030;
    public static final int DATABASE_AND_SERVER_VERSION_MISMATCH                 = 30031;
    public static final int ERROR_OCCURED_WHILE_CONNECTING_TO_SMTP_SERVER        = 30032;
    public static final int ERROR_OCCURED_WHILE_CHECKING_WEBSERVICE              = 30033;
    public static final int SERVER_HOST_NAME_AND_WEBSERVICE_HOST_NAME_MISMATCH   = 30034;

    /**
     * 30035 to 30039 are not assigned; numbering resumes here at 30040.
     */
    public static final int CONNECTION_TO_DIRECTORY_FAILED                       = 30040;
    public static final int REQUIRED_GROUPS_NOT_FOUND                            = 30041;
    public static final int USER_NOT_FOUND_IN_GROUP                              = 30042;
    public static final int REQUIRED_ATTRIB_NOT_FOUND                            = 30043;
    public static final int WRITING_ATTRDATA_FAILED                              = 30044;
    public static final int DEL_ATTRDATA_FAILED                                  = 30045;
    public static final int DMS_FILECONT_INVALID                                 = 30046;
    public static final int DMS_LOCK_FAILED                                      = 30047;
    public static final int DMS_WRITETOFILE_FAILED                               = 30048;
    public static final int VERIFYDMS_FILEPATH_FAILED                            = 30049;
    public static final int REQUIRED_ATTRIB_PROPERTY_MISSING                     = 30050;
    
    /**
     * 30051 to 30060 are not assigned; numbering resumes here at 30061.
     */
    public static final int SELFTEST_EJB_TEST_FAILED                             = 30061;
    public static final int SELFTEST_JMS_TEST_FAILED                             = 30062;
    public static final int SELFTEST_SERVER_NOT_RUNNING                          = 30063;
    public static final int SELFTEST_TEST_DISABLED                               = 30064;
    public static final int SELFTEST_FAILED                                      = 30065;
    public static final int SELFTEST_UNSUPPORTED                                 = 30066;
    public static final int SELFTEST_RESOLVE_CLUSTER_SERVER_MAP_FAILED           = 30067;
    public static final int SELFTEST_AUTORECOVERY_DISABLED                       = 30068;
    public static final int SELFTEST_STARTUP_FAILED                              = 30069;

    public static final int INVALID_URL                                          = 30070;

    /**
     * This is the highest code used in the 30000 to 30099 range, which leaves 30072 to 30099 free
     * for that range.
     */
    public static final int INVALID_SECOND_REQUEST_IN_TX                         = 30071;

    // *************************************************************************************************
	// * MISSED EVENT NOTIFIER RELATED ERROR MESSAGES (RANGE 30200 TO 30249)                           *
	// *************************************************************************************************

    public static final int TIME_NOT_SPECIFED								    = 30200;
    public static final int INVALID_START_TIME 								    = 30201;
    /**
     * Missed event codes use 30200 to 30208 of the declared 30200 to 30249. 30250 to 30300 fall
     * under no banner at all.
     */
    public static final int MISSED_EVENT_RETRIEVAL_FAILED                       = 30202;
    public static final int SET_TIME_RANGE_FAILED                               = 30203;
    public static final int SET_START_TIME_FAILED                               = 30204;
    public static final int SET_END_TIME_FAILED                                 = 30205;
    public static final int EVENT_LIST_INIT_FAILED                              = 30206;
    public static final int INVALID_XPATH                                       = 30207;
    public static final int ACTIVITY_INVALID_STATE                              = 30208;

    // *************************************************************************************************
	// * XPDL PROCESSING ERROR MESSAGES (RANGE 30301 TO 30399)                                         *
	// *************************************************************************************************

    public final static int UNABLE_TO_GENERATE_XPATHS                            = 30301;

    public final static int COMPLEX_UDA_ILLEGAL_DOM                              = 30302;
    public final static int COMPLEX_UDA_INVALID_XPATH                            = 30303;
    public final static int COMPLEX_UDA_UNABLE_TO_DETERMINE_DATATYPE             = 30304;
    public final static int COMPLEX_UDA_OP_NOT_SUPPORTED_FOR_NON_XML_TYPE        = 30305;
    public final static int COMPLEX_UDA_UNABLE_TO_GET_VALUE_BY_XPATH             = 30306;
    public final static int COMPLEX_UDA_UNABLE_TO_HANDLE_DOM                     = 30307;
    public final static int COMPLEX_UDA_NODE_NOT_FOUND                           = 30308;
    public final static int COMPLEX_UDA_UNABLE_TO_CHANGE_NODE_VALUE              = 30309;
    public final static int COMPLEX_UDA_INVALID_XML_VALUE                        = 30310;
    public final static int COMPLEX_UDA_VALIDATION_FAILED                        = 30311;
    public final static int COMPLEX_UDA_PARENT_NOT_FOUND                         = 30312;
    public final static int COMPLEX_UDA_INVALID_SCHEMA_VALUE                     = 30313;
    public final static int COMPLEX_UDA_OP_NOT_SUPPORTED_ON_INSTANCE_LEVEL       = 30314;
    public final static int COMPLEX_UDA_CANNOT_REMOVE_CHILD                      = 30315;
    /**
     * 30316 is not assigned; the sequence jumps from 30315 to 30317.
     */
    public final static int COMPLEX_UDA_UNABLE_TO_CREATE_DOC                     = 30317;

    public final static int COMPLEX_UDA_NODE_IS_NOT_A_TEXT_NODE                  = 30318;
    public final static int COMPLEX_UDA_NODE_IS_NOT_A_ELEMENT_NODE               = 30319;

    public final static int COMPLEX_UDA_UNSUPPORTED_OPERATION_FOR_XML_TYPE       = 30320;

    public static final int INVALID_SWIMLANES_EXTENDED_ATTRIBUTE                 = 30321;
    public static final int INVALID_TAG                                          = 30322;
    public static final int EXTENDED_ATTRIBUTE_WITHOUT_NAME_TAG                  = 30323;
    public static final int UNABLE_TO_CREATE_PREFIX                              = 30324;
    public static final int XPDL_ID_MISSING                                      = 30325;
    public static final int GATEWAY_TYPE_NOT_SPECIFIED                           = 30326;
    public static final int GATEWAY_TYPE_NOT_SUPPORTED                           = 30327;
    /**
     * XPDL codes end here at 30328. The XPDL banner runs to 30399, but the recall banner below
     * claims 30351 to 30399, so a new XPDL code has to stay between 30329 and 30350 to keep clear
     * of the recall codes.
     */
    public static final int EMBEDDED_SUBPROCESS_INSIDE_EMBEDDED_SUBPROCESS_NOT_SUPPORTED  = 30328;

    // *************************************************************************************************
	// * RECALL WORKITEM DEFINITION ERROR MESSAGES (RANGE 30351 TO 30399)                                         *
	// *************************************************************************************************
    public static final int WORKITEM_RECALL_FAILED                          = 30351;
    /**
     * Recall codes use 30351 to 30364 and share the 30351 to 30399 span with the XPDL banner
     * above.
     */
    public static final int RECALL_FLAG_IS_NOT_SUPPORTED                    = 30352;
    public static final int INVALID_SOURCE_STATE                            = 30353;
    public static final int RECALL_OPERATION_FAILED                         = 30354;
    public static final int RECALL_WORKTIEM_NOT_FOUND                       = 30355;
    public static final int RECALL_IS_NOT_SUPPORTED                         = 30356;
    public static final int INVALID_RECALL_TARGET                           = 30357;
    public static final int RECALL_FAILED_FOR_VOTING                        = 30358;
    public static final int RECALL_CJA_FAILED                               = 30359;
    public static final int RECALL_FLAG_IS_NOT_SET                          = 30360;
    public static final int INVALID_TARGET_STATE                          	= 30361;
    public static final int INVALID_PROCESSINSTANCE_STATE                   = 30362;
    public static final int INVALID_WORKITEM                                = 30363;
    public static final int INVALID_WORKITEM_STATE                          = 30364;  	   
    
    // *************************************************************************************************
	// * DECISION TABLE DEFINITION ERROR MESSAGES (RANGE 30501 TO 30550)                               *
	// *************************************************************************************************
    public static final int OPERATOR_NOT_SUPPORTED                          = 30501;
    /**
     * Decision table definition codes start at 30501, and 30365 to 30500 are not assigned anywhere
     * in this class.
     */
    public static final int ARRAY_ELEMENT_NULL                              = 30502;
    public static final int NO_COND_CRITERIA_FOUND                          = 30503;
    public static final int NO_RES_LOCATOR_FOUND                            = 30504;
    public static final int INVALID_DATATYPE_FOR_OPR                        = 30505;
    public static final int INVALID_DATATYPE                        		= 30506;
    public static final int IDENTICAL_CONDITIONS_ACROSS_DECISIONS           = 30507;
    public static final int INVALID_NO_OF_VALUES                             = 30508;
    public static final int MULTIPLE_COND_WITH_SAME_NAME_WITHIN_DEC          = 30509;
    public static final int MULTIPLE_RESULTS_WITH_SAME_NAME_WITHIN_DEC       = 30510;
    public static final int DT_FILE_LOAD_FAILED                              = 30511;
    public static final int DT_SAVE_FAILED                                   = 30512;
    public static final int MISMATCH_PROP_WITH_CONDCRITERIA                  = 30513;
    public static final int NO_COND_DEFINED                                  = 30514;
    public static final int NO_RESULT_DEFINED                                = 30515;
    public static final int NO_COND_CRITERIA_DEFINED                         = 30516;
    public static final int NO_RESULT_LOCATOR_DEFINED                        = 30517;
    public static final int CONDITION_CRITERIA_DUPLICATION                   = 30518;
    public static final int RESULT_LOCATOR_DUPLICATION                       = 30519;
    public static final int DEC_TABLE_NAME_NOT_SET                           = 30520;
    public static final int COND_CRIT_NAME_NOT_SET                           = 30521;
    public static final int COND_CRIT_TYPE_NOT_SET                           = 30522;
    public static final int RES_LOCATOR_NAME_NOT_SET                         = 30523;
    public static final int RES_LOCATOR_TYPE_NOT_SET                         = 30524;
    public static final int COND_OP_NOT_SET                                  = 30525;
    public static final int SYNONYMS_NOT_SET                                 = 30526;
    public static final int DT_CACHING_FAILED                                = 30527;
    public static final int DT_JAVAACTION_FAILED                             = 30528;
    public static final int CATEGORY_NOT_FOUND                               = 30529;
    public static final int DT_NOT_FOUND_FOR_CATEGORY                        = 30530;
    public static final int NO_DECISIONS_DEFINED                             = 30531;
	public static final int DICT_WORD_SET_MORE_THAN_ONCE = 30532;
	public static final int SYNONYM_SET_FOR_MULTIPLE_WORDS = 30533;
	public static final int SYNONYM_SET_FOR_NON_STRING_TYPE = 30534;
	public static final int XPATH_NOT_SET_FOR_UDA = 30535;
	public static final int ERRORS_IN_DECISIONTABLE = 30536;
	public static final int DECISION_EVALUATION_FAILED = 30537;
	public static final int SYNONYMS_SAME_AS_WORD = 30538;
	public static final int NO_MAPPING_FOR_RESULTS = 30539;
	/**
	 * This is the highest decision table definition code, 30540 of the declared 30501 to 30550,
	 * which leaves ten numbers, 30541 to 30550.
	 */
	public static final int INVALID_OPERATOR = 30540;
    
    // *************************************************************************************************
   	// * PRIORITY ERROR MESSAGES (RANGE 30601 TO 30650)                             					 *
   	// *************************************************************************************************
	public static final int INVALID_ACTIVITY_PRIORITY 					   = 30601;
	/**
	 * Priority codes use 30601 to 30604 of the declared 30601 to 30650.
	 */
	public static final int PRIORITY_IS_NOT_SUPPORTED                          = 30602;
	public static final int INVALID_PD_PRIORITY                          = 30603;
	public static final int INVALID_WORKITEM_PRIORITY 					   = 30604;
    
    // *************************************************************************************************
	// * HIERARCHICAL TASK DEFINITION ERROR MESSAGES (RANGE 30701 to 31000)                            *
	// *************************************************************************************************
    public static final int INVALID_CHILD_NODE						  = 30701;
    /**
     * Hierarchical task codes use 30701 to 30713 of a range that runs to 31000, and that range
     * ends where the due date timer codes begin.
     */
    public static final int INVALID_OPERATION						  = 30702;
    public static final int INVALID_START_NODE			   	  		  = 30703;
    public static final int INVALID_EXITNODE_ARROW_NAME		   		  = 30704;
    public static final int INVALID_ARROW_TRANSITION		   		  = 30705;
    public static final int INVALID_EXIT_NODE		   		  		  = 30706;
    public static final int INVALID_NUMBER_ARROW_EXIT_NODE    		  = 30707;
    public static final int INVALID_OPERATION_CHILD_NODE      		  = 30708;
    public static final int INVALID_OPERATION_COMPOUND_NODE			  = 30709;
    public static final int CANNOT_MAKECHOICE_WHILE_NOT_WAITING_FOR_SUBPROC         					  = 30710; 
    public static final int INVALID_OPR_FOR_COMPOUND_NODE_WORKITEM		=	30711;
    public static final int INVALID_OPERATION_COMPOUND_CHILD_NODE		=   30712;
    public static final int CHILD_EXIT_NODE_NOT_FOUND					=   30713;
    
    
    
    // *************************************************************************************************
   	// * DUE DATE TIMER ERROR MESSAGES 								 *
   	// *************************************************************************************************
    
    public static final int TIMER_INSTANCE_NOT_FOUND                            = 31001;
    /**
     * The due date timer banner declares no range. Its codes take 31001 to 31016, directly above
     * the hierarchical task range that ends at 31000 and below the comment range that starts at
     * 31101, so new timer codes fit only between 31017 and 31100.
     */
    public static final int INVALID_STATE_TO_CANCEL							  	= 31002;
    public static final int INVALID_STATE_TO_RESCHEDULE							= 31003;
    public static final int INVALID_STATE_TO_RESET								= 31004;
    public static final int INVALID_STATE_TO_EXPIRE								= 31005;
    public static final int CANNOT_EXPIRE_DUE_DATE_TIMER_FORCEFULLY			= 31006;
    public static final int FAILED_TO_CANCEL_TIMER								= 31007;
    public static final int FAILED_TO_RESCHEDULE_TIMER							= 31008;
    public static final int FAILED_TO_RESET_TIMER								= 31009;
    public static final int FAILED_TO_EXPIRE_TIMER								= 31010;
    public static final int USER_NEITHER_PROCOWNER_NOR_ADMIN					= 31011;
    public static final int USER_NEITHER_PROCOWNER_NOR_ADMIN_NOR_ASSIGNEE		= 31012;
    public static final int TIMER_TIME_EXP_NOT_SUPPORTED_FOR_TYPE				= 31013;
    public static final int INVALID_TIMER_TIME_EXP								= 31014;
    public static final int FAILED_TO_RETRIEVE_TIMERDEF							= 31015; 
    public static final int INVALID_PROCINST_STATE								= 31016;
    
    // *************************************************************************************************
   	// * COMMENT RELATED ERROR MESSAGES (RANGE 31101 TO 31199)                                         *
   	// *************************************************************************************************

    public static final int USER_DOESNOT_HAVE_RIGHT_TO_ADDCOMMENT               = 31101;
    /**
     * Comment codes use 31101 to 31109 of the declared 31101 to 31199.
     */
    public static final int FAILED_TO_GET_COMMENT                               = 31102;
    public static final int USER_DOESNOT_HAVE_RIGHT_TO_DELETECOMMENT            = 31103;
    public static final int EXCEEDED_MAX_LENGTH_COMMENT                         = 31104;
    public static final int COMMENT_MESSAGE_EMPTY_OR_NULL                       = 31105;
    public static final int COMMENT_NOT_SUPPORTED                               = 31106;
    public static final int COMMENT_NOT_FOUND                                   = 31107;
    public static final int FAILED_TO_ADD_COMMENT                               = 31108;
    public static final int FAILED_TO_DELETE_COMMENT                            = 31109;
    
    
    // *************************************************************************************************
   	// * USER PROFILE RELATED ERROR MESSAGES (RANGE 31201 TO 31299)                                   *
   	// *************************************************************************************************

    public static final int UPDATING_USER_PROFILE_CACHE_FAILED                  = 31201;
    /**
     * User profile codes use 31201 to 31215 of the declared 31201 to 31299.
     */
    public static final int INVALID_OPTION_FOR_REQUIRED_USER_ATTRIBUTE          = 31202;
    public static final int FAILD_TO_WRITE_USER_PROFILE_CACHE                   = 31203;
    public static final int DN_OPTION_SPECIFIED_WITH_LOCAL_OPTION               = 31204;
    public static final int DN_OPTION_SPECIFIED_WITH_LUM                        = 31205;
    public static final int UID_DN_CONVET_FAILD                                 = 31206;
    public static final int MAX_LENGTH_EXCEEDED_CACHED_USERID                   = 31207;
    public static final int MAX_LENGTH_EXCEEDED_ATTRIBURE_NAME                  = 31208;
    public static final int MAX_LENGTH_EXCEEDED_CACHED_ATTRIBURE_VALUE          = 31209;
    public static final int DUPLICATE_PROP_NAME                                 = 31210;
    public static final int ATTRIBUTE_HAS_ALREADY_BEEN_SPECIFIED                = 31211;
    public static final int INVALID_PARAMETER_FOR_REQUIRED_USER_ATTRIBUTE       = 31212;
    public static final int USER_ATTRIBUTES_COUDNOT_CACHED                      = 31213;
    public static final int DN_UID_CONVET_FAILD                                 = 31214;
    public static final int FAILD_TO_REMOVE_USER_PROFILE_CACHE                  = 31215;
    
    // mail listener error messages
    
    public static final int FAILED_TO_CLOSE_EMAIL_FOLDER                        = 32001;
    /**
     * Mail listener codes start at 32001 with no declared upper bound, and they are the only codes
     * in this class in the 32000s. 31300 to 32000 are not assigned.
     */
    public static final int COULD_NOT_FIND_OR_READ_EMAIL_LISTENER_PROPERTIES_FILE= 32002; 
    public static final int UNABLE_TO_PROCESS_THE_EMAIL_MESSAGE                  = 32003;    
    public static final int UNABLE_TO_PARSE_THE_EMAIL_MESSAGE                    = 32004;
    public static final int UNABLE_TO_APPLY_THE_STYLE_SHEET_TO_EMAIL             = 32005;
    public static final int EMAIL_MESSAGE_PROCESSING_FAILED_DUE_TO_INVALID_MESSAGE= 32006;
    public static final int EMAIL_MESSAGE_PROCESSING_FAILED_DUE_TO_WI_NOT        = 32007;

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
	private synchronized ResourceBundle getResourceBundle(Locale locale,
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
