package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;

/**
 * All twf elements must implement methods and field defined here.<p>
 *
 * Methods defined in the interface are used elsewhere in the server. All
 * elements must implement them.
 */

public interface WFElement {

    /**
     * These are stored as producer and consumer types on events. Start marks itself as activity
     * producer and each arrow as consumer.
     */
    public static final DbObjectTypeEnum METATYPE_ACTIVITY     = DbObjectTypeEnum.ActivityType;
    public static final DbObjectTypeEnum METATYPE_ARROW        = DbObjectTypeEnum.ArrowType;
    public static final DbObjectTypeEnum METATYPE_PROCESS      = DbObjectTypeEnum.ProcessType;
    public static final DbObjectTypeEnum METATYPE_TIMERTYPE    = DbObjectTypeEnum.TimerType;

    public static final String NULL_ROLE="";
    public static final String ONE_SPACE_Db_STRING=" ";



    /**
     * Ids of -1 mean none. Start treats only a positive parent activity id as a real parent.
     */
    public static final long INVALID_PROCESS_INSTANCE_ID = -1;

    public static final String ACTIVITY_INSTANCE_ID_FIELD_NAME = "activityInstanceId";
    public static final String ACTIVITY_STATE_FIELD_NAME       = "state";
    public static final String HISTORY_ID_FIELD_NAME           = "historyId";
    public static final String HISTORY_STATE_FIELD_NAME        = "isHandled";

	// empty byte array
   public static final byte[] DEFAULT_BINARY_DATA = new byte[0];

    public static final String PROCESS_INSTANCE_ID_FIELD_NAME = "processInstanceId";
    public static final String PROCESS_STATE_FIELD_NAME       = "state";
    public static final long DEFAULT_PARENT_PROCESS_ID = -1;

	/**
	 * Events are typed by these strings and compared with equals. Several share one value:
	 * DEFAULT_EVENT_TYPE and ACTIVATE_EVENT, and each suspend and resume pair.
	 */
	public static final int DEFAULT_EVENT_CODE = 0;

    public static final NameValueStruct[] DEFAULT_CUSTOM_FIELDS = new NameValueStruct[0];

	// possible values for responsible field
	public static final String PROCESS_EVENT_RESPONSIBLE = "__process";
	public static final String SERVER_EVENT_RESPONSIBLE = "__Server";
	public static final String SERVER_CONTEXT = "__ServerContext";

    public static final String SUB_PROCESS_CREATED = "Create-Sub-Process";
    public static final String REMOTE_SUB_PROCESS_CREATED = "Create-Remote-Sub-Process";

    // eventType field
    public static final String DEFAULT_EVENT_TYPE   = "__Activate";
    public static final String ACTIVATE_EVENT       = "__Activate";
    public static final String DEACTIVATE_EVENT     = "__Deactivate";
    public static final String PROCESS_START_EVENT_TYPE = "__Start";
    public static final String PROCESS_RECALL_EVENT_TYPE = "__RecallActivate";
    public static final String PROCESS_CLOSE_EVENT_TYPE   = "__Close";
    public static final String COMMIT_EVENT = "__CommitEdit";
    public static final String SUBPROCESS_EVENT = "__SubProcessEvent";
    /**
     * A stored event type is cut to 128 characters by TWFEvent.updateDBObj, so new type strings
     * should stay within that length.
     */
    public static final String ACTIVATE_EVENT_FROM_EDIT = "__EditActivate";
    public static final String DEACTIVATE_EVENT_FROM_EDIT = "__EditDeActivate";
    public static final String RESET_EVENT_FROM_EDIT = "__EditReset";
    public static final String PROCESS_SUSPEND_EVENT_TYPE = "__Suspend";
    public static final String PROCESS_RESUME_EVENT_TYPE = "__Resume";
    public static final String SUBPROCESS_COMPLETE_EVENT_TYPE   ="__Complete";
    public static final String SUBPROCESS_ABORT_EVENT_TYPE   ="__SubProcessAbort";
    public static final String PROCESS_ABORT_EVENT_TYPE      ="__Abort";
    public static final String PROCESS_TERMINATE_EVENT_TYPE      ="__Terminate";
    public static final String ACCEPT_EVENT_TYPE = "__Accept";
    public static final String DECLINE_EVENT_TYPE = "__Decline";
    public static final String REASSIGN_EVENT_TYPE = "__Reassign";
    public static final String TIMER_EVENT_TYPE = "__TimerEvent";

    // Administration Action codes
    public static final String SUSPEND_EVENT_TYPE = "__Suspend";
    public static final String RESUME_EVENT_TYPE = "__Resume";
    public static final String READ_EVENT_TYPE   = "__Read";
    public static final String START_WORK_EVENT_TYPE   = "__StartWork";
    public static final String STOP_WORK_EVENT_TYPE   = "__SuspendWork";

    // process created action code
    public static final String PROCESS_CREATED        = "__ProcessCreated";

    public static final String MIGRATE_EVENT        = "__EditMigrate";

    public static final String JAVA_ACTION_EXECUTED  ="__JavaActionExecuted";
    public static final String NODE_CLOSED   ="__NodeClosed";
    
    // Subprocess error action code
    public static final String SUBPROC_ERROR ="__SubprocessError";
    public static final String UDA_TRACKING ="__UDATracking";
    public static final String SUBPROCESS_COMPLETE_IN_COLLABORATION_SERVER_EVENT_TYPE ="__CompleteInTheOtherServer";
    public static final String ACTIVITY_ABORT_EVENT_TYPE ="__ActivityAbort";
	public static final String DYNAMIC_NODE_INSTANCE_CREATED_EVENT_TYPE ="__DynamicNodeInstanceCreated";
    public static final String DYNAMIC_NODE_INSTANCE_EDITED_EVENT_TYPE ="__DynamicNodeInstanceEdited";
    
	public static final long DEFAULT_ARROW_ID = -1;
	public static final long DEFAULT_ACTIVITY_ID = -1;
	/**
	 * A smaller set than the characters VMEvent.checkString escapes in XML output.
	 */
	public static final char[] invalidChars = new char[] {'\'' , '\"' , '&' , '<' , '>'};

    /**
     * Every element must have a type, this method returns that type.
     *
     * @return int the Type code
     */
    public int getType();
    /**
     * Returns an integer indicating the meta type of this element, such as
     * METATYPE_ACTIVITY or METATYPE_ARROW.
     *
     * @return int indicating meta type
     */
    public int getMetaType();

	/**
	 * Handle this event.
     *
     * @param event the TWFEvent to be handled.
     * @param dbConnection DbService to access data objects in the database.
	 * @return a collection that holds and capable of ordering any events that
     * will result as effect of this event.
	 *
	 */
	public EventSet handleEvent(TWFEvent event, DbService dbConnection) throws ServerOperationFailed;

}
