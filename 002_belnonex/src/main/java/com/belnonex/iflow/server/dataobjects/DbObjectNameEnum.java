/*
 * Holds the string names of the database tables and columns that workflow objects are stored in.
 * It maps each DbObjectTypeEnum value to its table name, its id column and its large-object
 * column. Each lookup is its own chain of equals comparisons and returns null when a type has no
 * entry, so callers must handle a null result. getIdFieldForTableName works from a table-name
 * string instead and falls back to the process-instance id column. Several constants hold the same
 * string under different names, so they resolve to the same table or column.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;

/**
 * Every member is a static constant or a static lookup method, so the class carries no state of
 * its own.
 */
public class DbObjectNameEnum {
    // list view table names
    public static final String PD_LIST_VIEW = "ProcessDefinitionListView";
    public static final String PI_LIST_VIEW = "ProcessInstanceListView";
    public static final String WI_LIST_VIEW = "WorkItemListView";
    public static final String DECLINED_WI_LIST_VIEW = "DeclinedWorkItemListView";
    /**
     * ARCHIVED_PD and ARCHIVED_PI hold the same strings as ARCH_PROC_DEF and ARCH_PROC_INS, which
     * getTableName returns, so either constant names the same table.
     */
    public static final String ARCHIVED_PD = "ArchivedProcessDefinition";
    public static final String ARCHIVED_PI = "ArchivedProcessInstance";
    public static final String PI_UDA_LIST_VIEW = "ProcessInstanceUdaListView";

    public static final String ACTIVE_USERS = "ActiveUser";

    // Column names in DB for Longraw content
    public static final String LONGRAW_COLUMN_NAME = "longRaw";
    /**
     * Generic id column that getIdFieldForObjectType gives to ArchivedProcessDefinition,
     * ArchivedProcessInstance and TriggerDefinition, which have no type-specific id constant here.
     */
    public static final String ID_COLUMN_NAME = "id";
    public static final String IS_HANDLED_COLUMN = "isHandled";
    public static final String CLOSED_TIME_COLUMN = "closedTime";
    public static final String ACT_INS_ID = "activityInstanceId";
    public static final String ACT_DEF_ID = "activityDefinitionId";
    /**
     * Id column for both ProcessInstance and ProcessDataSet, and the result of
     * getIdFieldForTableName for every table name other than PROC_DEF.
     */
    public static final String PROC_INS_ID = "processInstanceId";
    public static final String PROC_DEF_ID = "processDefinitionId";
    public static final String SUB_PROC_INS_URI = "subProcessInstanceURI";
    public static final String SUB_PROC_INS_ID = "subProcessInstanceId";
    public static final String HISTORY_ID = "historyId";
    public static final String TIMER_INS_ID = "timerInstanceId";
    public static final String SEQ_ID = "sequenceId";
    public static final String ARROW_INS_ID = "arrowInstanceId";
    public static final String STATE_COLUMN = "state";
    public static final String OWNER_COLUMN = "owner";
    public static final String OWNER_COLUMN_LOWER = "ownerLower";
    public static final String ACT_TYPE_ID = "activityTypeId";
    public static final String EVT_TYPE = "eventType";
    public static final String EVT_CODE = "eventCode";
    public static final String AD_LABEL = "adLabel";
    public static final String PI_LABEL = "piLabel";
    public static final String ARCHIVED_PD_LABEL = "label";
    public static final String PI_STATE = "piState";
    public static final String PI_CREATED_TIME = "piCreatedTime";
    public static final String RESPONSIBLE = "responsible";
    public static final String CREATED_TIME = "createdTime";
    public static final String PRIORITY = "priority";
    public static final String TITLE = "title";
    public static final String PRODUCER_TYPE = "producerType";
    public static final String CONSUMER_ID = "consumerId";
    public static final String INITIATOR = "initiator";
    public static final String HIST_CREATED_TIME = "histCreatedTime";
    /**
     * Same value as AD_LABEL, just as LABEL below repeats ARCHIVED_PD_LABEL, so a query built with
     * either constant uses the same column name.
     */
    public static final String WORKTITEM_AD_LABEL = "adLabel";
    public static final String ARROW_DEF_ID = "arrowDefinitionId";
    /**
     * ACT_TIMER_DEF_ID and PROC_TIMER_DEF_ID both hold "timerId", so activity and process timer
     * definitions share one id column name.
     */
    public static final String ACT_TIMER_DEF_ID = "timerId";
    /**
     * Repeats PROC_DEF_ID's value, so DataSetDefinitionValues uses the same id column name as
     * ProcessDefinition.
     */
    public static final String DATA_DEF_VALUES_ID = "processDefinitionId";
    public static final String PROC_TIMER_DEF_ID = "timerId";
    public static final String USER_PROF_ID = "userProfileId";
    public static final String RESP_ID = "responseId";
    public static final String SERVER_NAME = "serverName";
    /**
     * Id column for IBPMProperties, which is keyed by "key" rather than by a numeric-style id
     * name.
     */
    public static final String KEY_ID = "key";
    public static final String WORK_ITEM_ID = "workItemId";
    public static final String LABEL = "label";
    public static final String SRC_ACTIVITY_INSTANCE_ID = "srcActivityInstanceId";

    // Columns of wluda tables
    public static final String UDA_COLUMN = "udaCol";
    public static final String WLUDA_TABLE_NAME = "WLUdaValues";
    public static final String UDA_STRING_VALUE = "stringValue";
    public static final String UDA_STRING_VALUE_LOWER = "stringValueLower";
    public static final String UDA_FLOAT_VALUE = "floatValue";
    public static final String UDA_INT_VALUE = "intValue";
    public static final String UDA_LONG_VALUE = "longValue";
    public static final String UDA_BOOLEAN_VALUE = "booleanValue";
    public static final String UDA_DATE_VALUE = "dateValue";
    public static final String UDA_BIGDECIMAL_VALUE = "bigdecimalValue";
    public static final String UDA_TYPE = "udaType";
    public static final String UDA_NAME = "udaName";
    public static final String UDA_NAME_LOWER = "udaNameLower";
    public static final String UDA_ID = "udaId";

    public static final String PI_PRIORITY = "piPriority";
    public static final String AI_PRIORITY = "aiPriority";
    public static final String WORKITEM_DUE_DATE = "dueDate";
    public static final String PROC_DEF_NAME = "planName";
    public static final String PROC_DEF_IDENTIFIER = "planIdentifier";

    // Column names in DB for Longraw content
    public static final String LONGRAW_DATA_COLUMN_NAME = "data";
    /**
     * Together with "data" above, these are large-object columns chosen by
     * getLOBFieldForObjectType: userProfile for UserProfile, eventData for History and
     * TimerInstance, attachments for ProcessInstance.
     */
    public static final String LONGRAW_USERPROF_COLUMN_NAME = "userProfile";
    public static final String LONGRAW_EVENTDATA_COLUMN_NAME = "eventData";
    public static final String LONGRAW_ATTACHMENTS_COLUMN_NAME = "attachments";

    /**
     * Large-object columns for TriggerDefinition (scripts), AdvanceSearch (queryString), archived
     * definitions and instances (xmlString) and Responses (actionDetails).
     */
    public static final String SCRIPTS_COLUMN_NAME = "scripts";
    public static final String SCRIPTS_QUERYSTR_COLUMN_NAME = "queryString";
    public static final String SCRIPTS_XMLSTR_COLUMN_NAME = "xmlString";
    public static final String SCRIPTS_ACTIONDET_COLUMN_NAME = "actionDetails";
    /**
     * Same string as LONGRAW_DATA_COLUMN_NAME; getLOBFieldForObjectType returns it for
     * ApplicationTimer.
     */
    public static final String APPLICATIONTIMER_LOB_COLUMN = "data";

    // Advanced Search related items
    public static final String ADV_SRCH_USER_ID = "userId";
    public static final String ADV_SRCH_QUERYNAME_ID = "queryName";
    public static final String ADV_SRCH_QUERYTYPE_ID = "queryType";

    // object types for which data can be stored persistent
    // WorkItem
    public static final String COMPL_WI = "CompletedWorkItem";
    public static final String COMPL_WI_OWN = "CompletedWorkItemForOwner";

    // all other objects
    public static final String ARROW_TYPE = "ArrowType";
    /**
     * Values returned by getTableName, one per mapped DbObjectTypeEnum; the constant's value is
     * the table name for that type.
     */
    public static final String ARROW_DEF = "ArrowDefinition";
    public static final String ARROW_INS = "ArrowInstance";
    public static final String ACT_TYPE = "ActivityType";
    public static final String ACT_DATA_SET = "ActivityDataSet";
    public static final String ACT_DEF = "ActivityDefinition";
    public static final String ACT_INS = "ActivityInstance";
    public static final String PROC_TYPE = "ProcessType";

    public static final String PROC_DEF = "ProcessDefinition";
    public static final String PROC_INS = "ProcessInstance";

    public static final String HISTORY = "History";
    public static final String WORKITEM = "WorkItem";
    public static final String FOLDER = "Folder";
	public static final String FOLDER_FILTER = "FolderFilter";

    public static final String PROC_DATA_SET = "ProcessDataSet";
    public static final String TIMER_TYPE = "TimerType";
    public static final String ACT_TIMER = "ActivityTimer";
    public static final String PROC_TIMER = "ProcessTimer";
    public static final String SERVER_TIMER = "ServerTimer";
    public static final String TIMER_INS = "TimerInstance";
    /**
     * getTableName returns these for the archived types; they match ARCHIVED_PD and ARCHIVED_PI by
     * value.
     */
    public static final String ARCH_PROC_DEF = "ArchivedProcessDefinition";
    public static final String ARCH_PROC_INS = "ArchivedProcessInstance";
    public static final String PROC_INS_OWN = "ProcessInstanceOwner";
    public static final String ACT_TIMER_DEF = "ActivityTimerDefinition";
    public static final String DATA_DEF_VALUES = "DataSetDefinitionValues";
    public static final String PROC_TIMER_DEF = "ProcessTimerDefinition";

    public static final String ADV_SEARCH = "AdvanceSearch";
    public static final String TRIG_DEF = "TriggerDefinition";
    public static final String USER_PROF = "UserProfile";
    public static final String RESPONSES = "Responses";
    public static final String IBPMPROPERTIES = "IBPMProperties";
    public static final String ELEMENT_LOCK = "ElementLock";
    public static final String PROC_DEF_ACCESS ="ProcDefAccess";
    /**
     * Its value is shorter than its name; getTableName returns it for
     * DbObjectTypeEnum.AnalyticEventMessage, whose name is spelled without the s.
     */
    public static final String AnalyticsEventMessage = "AnalyticsEventMsg";
    public static final String UserProfileCache = "UserProfileCache";
    public static final String PROC_DEF_VER = "ProcessDefinitionVersion";
    public static final String PROC_TYPE_ID="processTypeId";
    public static final String TEMP_VALUE = "temporaryValue";
    public static final String TENANT = "Tenant";
    /**
     * Id column returned for Tenant.
     */
    public static final String TENANT_ID = "tenantId";


    public static final String WORKFLOWAPPLICATION = "WorkflowApplication";
    /**
     * Id column returned for WFApplication.
     */
    public static final String APPLICATION_CONTAINER_ID = "applicationContainerId";
    /**
     * Same string as TIMER_INS_ID; getIdFieldForObjectType uses it for ApplicationTimer.
     */
    public static final String APPLICATION_TIMERINSTANCE_ID="timerInstanceId";
    /**
     * Gets the database table name for the given data
     *
     * @param objectType
     *            the type of the data object for which the data should be saved
     * @return the database table name for the given data
     */
    public static String getTableName(DbObjectTypeEnum objectType) {
        // A null type returns null before any equals call, so unlike the id and LOB lookups this
        // method accepts null.
        if (objectType == null)
            return null;

        // Stays null when no branch matches, for example for ApplicationTimer, which this chain
        // does not list even though the id and LOB lookups do.
        String objectName = null;
        // Branches are tried top to bottom and the first equal type wins. Each type appears once,
        // so the order does not change the result. A new persisted type needs a branch here and,
        // if it has an id or large-object column, one in each lookup below.
        if (objectType.equals(DbObjectTypeEnum.ArrowType)) {
            objectName = ARROW_TYPE;
        } else if (objectType.equals(DbObjectTypeEnum.ArrowDefinition)) {
            objectName = ARROW_DEF;
        } else if (objectType.equals(DbObjectTypeEnum.ArrowInstance)) {
            objectName = ARROW_INS;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityType)) {
            objectName = ACT_TYPE;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityDataSet)) {
            objectName = ACT_DATA_SET;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityDefinition)) {
            objectName = ACT_DEF;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityInstance)) {
            objectName = ACT_INS;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessType)) {
            objectName = PROC_TYPE;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessDefinition)) {
            objectName = PROC_DEF;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessInstance)) {
            objectName = PROC_INS;
        } else if (objectType.equals(DbObjectTypeEnum.History)) {
            objectName = HISTORY;
        } else if (objectType.equals(DbObjectTypeEnum.WorkItem)) {
            objectName = WORKITEM;
        } else if (objectType.equals(DbObjectTypeEnum.Folder)) {
            objectName = FOLDER;
        } else if (objectType.equals(DbObjectTypeEnum.FolderFilter)) {
            objectName = FOLDER_FILTER;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessDataSet)) {
            objectName = PROC_DATA_SET;
        } else if (objectType.equals(DbObjectTypeEnum.TimerType)) {
            objectName = TIMER_TYPE;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityTimer)) {
            objectName = ACT_TIMER;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessTimer)) {
            objectName = PROC_TIMER;
        } else if (objectType.equals(DbObjectTypeEnum.ServerTimer)) {
            objectName = SERVER_TIMER;
        } else if (objectType.equals(DbObjectTypeEnum.TimerInstance)) {
            objectName = TIMER_INS;
        } else if (objectType.equals(DbObjectTypeEnum.ArchivedProcessDefinition)) {
            objectName = ARCH_PROC_DEF;
        } else if (objectType.equals(DbObjectTypeEnum.ArchivedProcessInstance)) {
            objectName = ARCH_PROC_INS;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityTimerDefinition)) {
            objectName = ACT_TIMER_DEF;
        } else if (objectType.equals(DbObjectTypeEnum.DataSetDefinitionValues)) {
            objectName = DATA_DEF_VALUES;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessTimerDefinition)) {
            objectName = PROC_TIMER_DEF;
        } else if (objectType.equals(DbObjectTypeEnum.AdvanceSearch)) {
            objectName = ADV_SEARCH;
        } else if (objectType.equals(DbObjectTypeEnum.TriggerDefinition)) {
            objectName = TRIG_DEF;
        } else if (objectType.equals(DbObjectTypeEnum.UserProfile)) {
            objectName = USER_PROF;
        } else if (objectType.equals(DbObjectTypeEnum.Responses)) {
            objectName = RESPONSES;
        } else if (objectType.equals(DbObjectTypeEnum.IBPMProperties)) {
            objectName = IBPMPROPERTIES;
        } else if (objectType.equals(DbObjectTypeEnum.AnalyticEventMessage)) {
            objectName = AnalyticsEventMessage;
        } else if (objectType.equals(DbObjectTypeEnum.UserProfileCache)) {
            objectName = UserProfileCache;
        } else if (objectType.equals(DbObjectTypeEnum.Tenant)) {
            objectName = TENANT;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessDefinitionVersion)) {
            objectName = PROC_DEF_VER;
        }
        else if (objectType.equals(DbObjectTypeEnum.WFApplication)) {
            // WFApplication maps to the table "WorkflowApplication".
            objectName = WORKFLOWAPPLICATION;
        }
        // For example, ProcessTimer yields "ProcessTimer" and Folder yields "Folder"; a null
        // result means the type has no table entry here.
        return objectName;
    }

    /**
     * returns the field where the id of the object is stored.
     *
     * @param objectType
     *            the type of the data object
     * @return the field where the id of the object is stored
     */
    public static String getIdFieldForObjectType(DbObjectTypeEnum objectType) {
        // Stays null for types that have a table name but no id entry, such as Folder, WorkItem or
        // ProcessType.
        String returnValue = null;

        // objectType must not be null: calling equals on a null reference throws
        // NullPointerException, because this method has no null guard.
        if (objectType.equals(DbObjectTypeEnum.ActivityDataSet)) {
            returnValue = ACT_INS_ID;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessDataSet)) {
            returnValue = PROC_INS_ID;
        } else if (objectType.equals(DbObjectTypeEnum.History)) {
            returnValue = HISTORY_ID;
        } else if (objectType.equals(DbObjectTypeEnum.TimerInstance)) {
            returnValue = TIMER_INS_ID;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityInstance)) {
            // ActivityInstance and ActivityDataSet both resolve to activityInstanceId, and
            // ProcessInstance and ProcessDataSet both to processInstanceId, so each data set uses
            // the same id column name as the matching instance type.
            returnValue = ACT_INS_ID;
        } else if (objectType.equals(DbObjectTypeEnum.ArrowInstance)) {
            returnValue = ARROW_INS_ID;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessDefinition)) {
            returnValue = PROC_DEF_ID;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessInstance)) {
            returnValue = PROC_INS_ID;
        } else if (objectType.equals(DbObjectTypeEnum.UserProfile)) {
            returnValue = USER_PROF_ID;
        } else if (objectType.equals(DbObjectTypeEnum.ArchivedProcessDefinition)) {
            // The two archived types and TriggerDefinition all use the plain "id" column.
            returnValue = ID_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ArchivedProcessInstance)) {
            returnValue = ID_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.TriggerDefinition)) {
            returnValue = ID_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessTimerDefinition)) {
            // ProcessTimerDefinition and ActivityTimerDefinition both resolve to "timerId", and
            // DataSetDefinitionValues to "processDefinitionId", the same string as
            // ProcessDefinition.
            returnValue = PROC_TIMER_DEF_ID;
        } else if (objectType.equals(DbObjectTypeEnum.DataSetDefinitionValues)) {
            returnValue = DATA_DEF_VALUES_ID;
        } else if (objectType.equals(DbObjectTypeEnum.ArrowDefinition)) {
            returnValue = ARROW_DEF_ID;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityTimerDefinition)) {
            returnValue = ACT_TIMER_DEF_ID;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityDefinition)) {
            returnValue = ACT_DEF_ID;
        } else if (objectType.equals(DbObjectTypeEnum.Responses)) {
            returnValue = RESP_ID;
        } else if (objectType.equals(DbObjectTypeEnum.IBPMProperties)) {
            // IBPMProperties rows are looked up by the "key" column.
            returnValue = KEY_ID;
        } else if (objectType.equals(DbObjectTypeEnum.Tenant)) {
            returnValue = TENANT_ID;
        }
        else if(objectType.equals(DbObjectTypeEnum.WFApplication))
        {
            returnValue=APPLICATION_CONTAINER_ID;
        }
        else if(objectType.equals(DbObjectTypeEnum.ApplicationTimer))
        {
            // ApplicationTimer resolves to "timerInstanceId", the same string as TimerInstance. It
            // has an id column here although getTableName returns null for it.
            returnValue=APPLICATION_TIMERINSTANCE_ID;
        }

        return returnValue;
    }

    /**
     * Decides from a table-name string rather than a type. Only an exact, case-sensitive match of
     * "ProcessDefinition" gives processDefinitionId. Any other string gives processInstanceId,
     * including "ArchivedProcessDefinition" and null, since PROC_DEF.equals(null) is false. For
     * example, "ProcessInstance" yields processInstanceId.
     */
    public static String getIdFieldForTableName(String tableName) {
        String returnValue = null;

        if (PROC_DEF.equals(tableName)) {
            returnValue = PROC_DEF_ID;
        } else {
            returnValue = PROC_INS_ID;
        }
        return returnValue;
    }

    /**
     * Returns the column that holds a type's large-object content. Like getIdFieldForObjectType,
     * it calls objectType.equals first, so a null type throws NullPointerException. Types with no
     * entry, such as Folder, WorkItem, Tenant or WFApplication, return null.
     */
    public static String getLOBFieldForObjectType(DbObjectTypeEnum objectType) {
        String returnValue = null;

        if (objectType.equals(DbObjectTypeEnum.ActivityDataSet)) {
            returnValue = LONGRAW_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessDataSet)) {
            returnValue = LONGRAW_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.History)) {
            // History and TimerInstance keep their content in eventData rather than longRaw.
            returnValue = LONGRAW_EVENTDATA_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.TimerInstance)) {
            returnValue = LONGRAW_EVENTDATA_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityInstance)) {
            returnValue = LONGRAW_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessDefinition)) {
            returnValue = LONGRAW_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessInstance)) {
            // ProcessInstance uses attachments, while ProcessDefinition above uses longRaw.
            returnValue = LONGRAW_ATTACHMENTS_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.UserProfile)) {
            returnValue = LONGRAW_USERPROF_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ArchivedProcessDefinition)) {
            // Archived definitions and archived instances both use xmlString.
            returnValue = SCRIPTS_XMLSTR_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ArchivedProcessInstance)) {
            returnValue = SCRIPTS_XMLSTR_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.TriggerDefinition)) {
            // TriggerDefinition content lives in the scripts column, Responses below in
            // actionDetails and AdvanceSearch in queryString.
            returnValue = SCRIPTS_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ProcessTimerDefinition)) {
            returnValue = LONGRAW_DATA_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.DataSetDefinitionValues)) {
            returnValue = LONGRAW_DATA_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ArrowDefinition)) {
            returnValue = LONGRAW_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityTimerDefinition)) {
            returnValue = LONGRAW_DATA_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ActivityDefinition)) {
            returnValue = LONGRAW_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.Responses)) {
            returnValue = SCRIPTS_ACTIONDET_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.AdvanceSearch)) {
            returnValue = SCRIPTS_QUERYSTR_COLUMN_NAME;
        } else if (objectType.equals(DbObjectTypeEnum.ApplicationTimer)) {
            // ApplicationTimer uses "data", the same string as LONGRAW_DATA_COLUMN_NAME.
            returnValue = APPLICATIONTIMER_LOB_COLUMN;
        }

        return returnValue;
    }
}
