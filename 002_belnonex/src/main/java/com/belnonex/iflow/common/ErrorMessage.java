package com.belnonex.iflow.common;
import java.io.Serializable;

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
}
