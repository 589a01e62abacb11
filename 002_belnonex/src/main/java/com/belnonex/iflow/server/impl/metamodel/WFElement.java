/*
 * Shared constants for workflow elements: the DbObjectTypeEnum meta types, field name strings,
 * default ids, empty default arrays and the string names of process, activity and edit event
 * types. It declares no methods, so an implementing class only gains these implicitly static final
 * values.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;

/**
 * Interface for all Workflow Elements. This includes Activities, Arrows,
 * and Process model elements
 */
public interface WFElement 
{
    /* The Meta type of a Process model element */
    public static final DbObjectTypeEnum METATYPE_ACTIVITY 
    = DbObjectTypeEnum.ActivityType;
    public static final DbObjectTypeEnum METATYPE_ARROW    
    = DbObjectTypeEnum.ArrowType;
    public static final DbObjectTypeEnum METATYPE_PROCESS  
    = DbObjectTypeEnum.ProcessType;
    public static final DbObjectTypeEnum METATYPE_TIMERTYPE  
    = DbObjectTypeEnum.TimerType;
    
    // Setting of Process Instance Id for cases when event is not related to process!!!
    public static final long INVALID_PROCESS_INSTANCE_ID = -1;
        
    // Field names
    public static final  String ACTIVITY_INSTANCE_ID_FIELD_NAME  = "activityInstanceId";
    /**
     * Holds the same string as PROCESS_STATE_FIELD_NAME, so a field name alone does not show which
     * of the two constants was used.
     */
    public static final  String ACTIVITY_STATE_FIELD_NAME = "state";
    public static final  String HISTORY_ID_FIELD_NAME = "historyId";
    public static final  String HISTORY_STATE_FIELD_NAME = "isHandled";
    
    /**
     * Zero-length, so the one shared array has no elements any caller could change.
     */
    public static final byte[] DEFAULT_BINARY_DATA = new byte[0];
    
    // Field names
    public static final  String PROCESS_INSTANCE_ID_FIELD_NAME  = "processInstanceId";
    public static final  String PROCESS_STATE_FIELD_NAME  = "state";
    
    /**
     * Uses -1, the same value as INVALID_PROCESS_INSTANCE_ID, DEFAULT_ARROW_ID and
     * DEFAULT_ACTIVITY_ID.
     */
    public static final long DEFAULT_PARENT_PROCESS_ID =  -1;
    public static final int DEFAULT_EVENT_CODE = 0;
    
    /**
     * The empty array is shared as the default and likewise has no elements to change.
     */
    public static final NameValueStruct[] DEFAULT_CUSTOM_FIELDS = new NameValueStruct[0];
    
    public static final String PROCESS_EVENT_RESPONSIBLE = "__process";
    public static final String SERVER_EVENT_RESPONSIBLE = "__Server";
    public static final String SERVER_CONTEXT = "__ServerContext";
    
    /**
     * Same string as ACTIVATE_EVENT, so an event left at the default type compares equal to an
     * activation event.
     */
    public static final String DEFAULT_EVENT_TYPE = "__Activate";
    
    public static final String ACTIVATE_EVENT       = "__Activate";
    public static final String DEACTIVATE_EVENT     = "__Deactivate";
    public static final String PROCESS_START_EVENT_TYPE     = "__Start";
    public static final String PROCESS_CLOSE_EVENT_TYPE     = "__Close";
    public static final String COMMIT_EVENT         = "__CommitEdit";
    public static final String SUBPROCESS_EVENT     = "__SubProcessEvent";
    public static final String ACTIVATE_EVENT_FROM_EDIT = "__EditActivate";
    public static final String DEACTIVATE_EVENT_FROM_EDIT = "__EditDeActivate";
    public static final String RESET_EVENT_FROM_EDIT      = "__EditReset";
  
    /**
     * Shares its value with SUSPEND_EVENT_TYPE, and the resume constant below shares its value
     * with RESUME_EVENT_TYPE, so comparing type strings cannot tell these pairs apart.
     */
    public static final String PROCESS_SUSPEND_EVENT_TYPE   = "__Suspend";
    public static final String PROCESS_RESUME_EVENT_TYPE    = "__Resume";
    public static final String SUBPROCESS_COMPLETE_EVENT_TYPE   = "__Complete";
    public static final String SUBPROCESS_ABORT_EVENT_TYPE   = "__SubProcessAbort";
    
    
    public static final String PROCESS_ABORT_EVENT_TYPE     = "__Abort";
    public static final String PROCESS_TERMINATE_EVENT_TYPE = "__Terminate";
    
    public static final String ACCEPT_EVENT_TYPE        = "__Accept";
    public static final String START_WORK_EVENT_TYPE    = "__StartWork";
    public static final String STOP_WORK_EVENT_TYPE     = "__SuspendWork";
    public static final String DECLINE_EVENT_TYPE       = "__Decline";
    public static final String REASSIGN_EVENT_TYPE      = "__Reassign";
    public static final String TIMER_EVENT_TYPE         = "__TimerEvent";
    public static final String SUSPEND_EVENT_TYPE       = "__Suspend";
    public static final String RESUME_EVENT_TYPE        = "__Resume";
    
    public static final String READ_EVENT_TYPE          = "__Read";
    public static final String LOAD_ALL_UNHANDLE_EVENTS = "_LoadAllUnHandleEvents";
    
    public static final String PROCESS_ARCHIVE_EVENT_TYPE    = "__Archive";
    
    public static final String SUBPROCESS_COMPLETE_IN_COLLABORATION_SERVER_EVENT_TYPE = "__CompleteInTheOtherServer";
    
    /**
     * Holds a different string from VMEventTypes.PROCESS_CREATED, so the two constants are not
     * interchangeable.
     */
    public static final String PROCESS_CREATED = "__ProcessCreated";
    
    public static final String MIGRATE_EVENT = "__EditMigrate";
        
    public static final String JAVA_ACTION_EXECUTED = "__JavaActionExecuted";
    
    public static final String GENERATE_FUTURE_WORKITEMS = "__GenerateFutureWrokItems";
    
    /**
     * Default ids of -1 for arrows and activities.
     */
    public static final long DEFAULT_ARROW_ID  = -1;
    public static final long DEFAULT_ACTIVITY_ID  = -1;
    
}
