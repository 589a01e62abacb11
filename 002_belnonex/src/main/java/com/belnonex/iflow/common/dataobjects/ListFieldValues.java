/*
 * Gives each list field a fixed int code and a shared ListFieldValues instance, and converts a
 * code into a column-style name and a property key. getFromInt turns a code into its instance, and
 * toString and getPropertyKey then map it through parallel switches on _value. equals compares
 * value(), so distinct instances with the same value() match. The isPrimaryKey overloads and
 * getPrimaryKeyFieldId work out which field keys a filter or named view, and the two UDA helpers
 * pick the value field or column for a UDA type code. A new code needs a case in each switch, or
 * toString and getPropertyKey return null for it.
 */
package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

/**
 * Each instance wraps one int code, passed to the ValuesBase constructor and read back as _value.
 * Listed codes resolve to one shared instance each, while codes without a case in getFromInt get a
 * new instance per call.
 */
public class ListFieldValues extends ValuesBase {
	/**
	 * Logger tagged with the simple class name; in this class only getTranslatable writes to it,
	 * at level 3.
	 */
	private static DebugLog dLog = new DebugLog(ListFieldValues.class.getSimpleName());

	/**
	 * Codes are not numbered in group order: for example, process instance due date is 39, and
	 * history id 42 comes before the work-list code 43. Every number from 0 to 49 is already
	 * taken, so check values, not positions, when adding one.
	 */
	public static final int _LfProcessDefinitionId = 0;
	public static final int _LfProcessDefinitionState = 1;
	public static final int _LfProcessDefinitionLabel = 2;
	public static final int _LfProcessDefinitionIdentifier = 3;
	/**
	 * Shares code 3 with _LfProcessDefinitionIdentifier, so getFromInt(_LfApplicationIdentifier)
	 * returns the process-definition-identifier singleton and toString gives
	 * "processDefinitionIdentifier". A switch cannot hold both labels, which is why no switch
	 * names this constant.
	 */
	public static final int _LfApplicationIdentifier = 3;
	public static final int _LfProcessDefinitionOwner = 4;

	public static final int _LfProcessInstanceId = 5;
	public static final int _LfProcessInstanceState = 6;
	public static final int _LfProcessInstanceInitiator = 7;
	public static final int _LfProcessInstancePriority = 8;
	public static final int _LfProcessInstanceCreatedTime = 9;
	public static final int _LfProcessInstanceClosedTime = 10;
	public static final int _LfProcessInstanceLabel = 11;
	public static final int _LfProcessInstanceTitle = 12;
	public static final int _LfProcessInstanceParentId = 13;
	public static final int _LfProcessInstanceDueDate = 39;

	public static final int _LfWorkItemId = 14;
	public static final int _LfWorkItemResponsible = 15;
	public static final int _LfWorkItemState = 16;
	public static final int _LfWorkItemCreatedTime = 17;
	public static final int _LfWorkItemPriority = 18;
	public static final int _LfWorkItemLabel = 19;
	public static final int _LfWorkItemActivityInstanceId = 20;

	public static final int _LfUdaName = 21;
	public static final int _LfUdaType = 22;
	public static final int _LfUdaIntValue = 23;
	public static final int _LfUdaLongValue = 24;
	public static final int _LfUdaStringValue = 25;
	public static final int _LfUdaFloatValue = 26;
	public static final int _LfUdaDoubleValue = 27;
	public static final int _LfUdaBooleanValue = 28;

	public static final int _LfProcessDefinitionMajorVersion = 29;
	public static final int _LfProcessDefinitionMinorVersion = 30;

	public static final int _LfProcessInstanceOwner = 31;
	/**
	 * For codes 32 and 33, toString and getPropertyKey give the string-value and long-value names,
	 * so 32 prints as "udaStringValue" and 33 as "udaLongValue".
	 */
	public static final int _LfUdaBigDecimalValue = 32;
	public static final int _LfUdaDateValue = 33;

	public static final int _LfWorkItemDueDate = 34;
	public static final int _LfProcessInstanceDescription = 35;
	public static final int _LfWorkItemResponsibleUser = 36;
	public static final int _LfWorkItemOperator = 37;
	public static final int _LfWorkItemOperation = 38;
	public static final int _LfApplicationContainerId = 40;
	public static final int _LfProcessInstanceType = 41;

	/**
	 * Code 43 has a singleton and a property key but no toString case, so its toString returns
	 * null.
	 */
	public static final int _LfWorkListUdas = 43;
	public static final int _LfHistoryId = 42;
	
	/**
	 * Codes 44 to 47 have toString names, with 44 reusing OWNER, but no getPropertyKey case, so
	 * their key is null; code 40 is in the same position.
	 */
	public static final int _LfOwner = 44;
	public static final int _LfOperator = 45;
	public static final int _LfOperation = 46;
	public static final int _LfPlanIdentifier = 47;
	/**
	 * 48 and 49 have no singleton and no case in getFromInt, toString or getPropertyKey, so each
	 * lookup builds a new instance whose name and key are null.
	 */
	public static final int _LfUda = 48;
	public static final int _LfProcessComment = 49;

	/**
	 * View column aliases; toString returns the same texts for _LfWorkItemDueDate and
	 * _LfProcessInstanceDueDate, written there as literals.
	 */
	public static final String WORK_ITEM_DUEDATE_VW_ALIAS_NAME = "activityDueDate";
	/**
	 * toString returns this constant directly for _LfOwner.
	 */
	public static final String OWNER = "owner";
	public static final String RESPONSIBLE = "responsible";
	public static final String INITIATOR = "initiator";
	public static final String USER_PROFILE_ID = "userProfileId";
	public static final String TIME_CREATED = "timeCreated";
	public static final String TIME_COMPLETED = "timeCompleted";

	public static final String PROC_INST_DUEDATE_VW_ALIAS_NAME = "processDueDate";

	// Singletons
	private static final ListFieldValues LF_PROCESS_DEFINITION_ID = new ListFieldValues(_LfProcessDefinitionId);
	/**
	 * Instances built once during class initialisation; getFromInt returns these same objects for
	 * their codes, so repeated lookups of a listed code give the identical instance.
	 */
	private static final ListFieldValues LF_PROCESS_DEFINITION_STATE = new ListFieldValues(_LfProcessDefinitionState);
	private static final ListFieldValues LF_PROCESS_DEFINITION_LABEL = new ListFieldValues(_LfProcessDefinitionLabel);
	private static final ListFieldValues LF_PROCESS_DEFINITION_IDENTIFIER = new ListFieldValues(_LfProcessDefinitionIdentifier);
	private static final ListFieldValues LF_PROCESS_DEFINITION_OWNER = new ListFieldValues(_LfProcessDefinitionOwner);

	private static final ListFieldValues LF_PROCESS_INSTANCE_ID = new ListFieldValues(_LfProcessInstanceId);
	private static final ListFieldValues LF_PROCESS_INSTANCE_STATE = new ListFieldValues(_LfProcessInstanceState);
	private static final ListFieldValues LF_PROCESS_INSTANCE_INITIATOR = new ListFieldValues(_LfProcessInstanceInitiator);
	private static final ListFieldValues LF_PROCESS_INSTANCE_PRIORITY = new ListFieldValues(_LfProcessInstancePriority);
	private static final ListFieldValues LF_PROCESS_INSTANCE_CREATED_TIME = new ListFieldValues(_LfProcessInstanceCreatedTime);
	private static final ListFieldValues LF_PROCESS_INSTANCE_CLOSED_TIME = new ListFieldValues(_LfProcessInstanceClosedTime);
	private static final ListFieldValues LF_PROCESS_INSTANCE_LABEL = new ListFieldValues(_LfProcessInstanceLabel);
	private static final ListFieldValues LF_PROCESS_INSTANCE_TITLE = new ListFieldValues(_LfProcessInstanceTitle);
	private static final ListFieldValues LF_PROCESS_INSTANCE_PARENT_ID = new ListFieldValues(_LfProcessInstanceParentId);
	private static final ListFieldValues LF_PROCESS_INSTANCE_DUE_DATE = new ListFieldValues(_LfProcessInstanceDueDate);	

	private static final ListFieldValues LF_WORK_ITEM_ID = new ListFieldValues(_LfWorkItemId);
	private static final ListFieldValues LF_WORK_ITEM_RESPONSIBLE = new ListFieldValues(_LfWorkItemResponsible);
	private static final ListFieldValues LF_WORK_ITEM_STATE = new ListFieldValues(_LfWorkItemState);
	private static final ListFieldValues LF_WORK_ITEM_CREATED_TIME = new ListFieldValues(_LfWorkItemCreatedTime);
	private static final ListFieldValues LF_WORK_ITEM_PRIORITY = new ListFieldValues(_LfWorkItemPriority);
	private static final ListFieldValues LF_WORK_ITEM_LABEL = new ListFieldValues(_LfWorkItemLabel);
	private static final ListFieldValues LF_WORK_ITEM_ACTIVITY_INSTANCE_ID = new ListFieldValues(_LfWorkItemActivityInstanceId);

	private static final ListFieldValues LF_UDA_NAME = new ListFieldValues(_LfUdaName);
	private static final ListFieldValues LF_UDA_TYPE = new ListFieldValues(_LfUdaType);
	private static final ListFieldValues LF_UDA_INT_VALUE = new ListFieldValues(_LfUdaIntValue);
	private static final ListFieldValues LF_UDA_LONG_VALUE = new ListFieldValues(_LfUdaLongValue);
	private static final ListFieldValues LF_UDA_STRING_VALUE = new ListFieldValues(_LfUdaStringValue);
	private static final ListFieldValues LF_UDA_FLOAT_VALUE = new ListFieldValues(_LfUdaFloatValue);
	private static final ListFieldValues LF_UDA_DOUBLE_VALUE = new ListFieldValues(_LfUdaDoubleValue);
	private static final ListFieldValues LF_UDA_BOOLEAN_VALUE = new ListFieldValues(_LfUdaBooleanValue);
	private static final ListFieldValues LF_PROCESS_DEFINITION_MAJOR_VERSION = new ListFieldValues(_LfProcessDefinitionMajorVersion);
	private static final ListFieldValues LF_PROCESS_DEFINITION_MINOR_VERSION = new ListFieldValues(_LfProcessDefinitionMinorVersion);
	private static final ListFieldValues LF_PROCESS_INSTANCE_OWNER = new ListFieldValues(_LfProcessInstanceOwner);

	private static final ListFieldValues LF_UDA_BIG_DECIMAL_VALUE = new ListFieldValues(_LfUdaBigDecimalValue);
	private static final ListFieldValues LF_UDA_DATE_VALUE = new ListFieldValues(_LfUdaDateValue);


	private static final ListFieldValues LF_WORK_ITEM_DUE_DATE = new ListFieldValues(_LfWorkItemDueDate);
	private static final ListFieldValues LF_PROCESS_INSTANCE_DESCRIPTION = new ListFieldValues(_LfProcessInstanceDescription);
	/**
	 * This singleton and those below it through LF_PLAN_IDENTIFIER, except LF_WORKLIST_UDAS's
	 * neighbours that have aliases, plus LF_PROCESS_INSTANCE_DUE_DATE, have no public alias, so
	 * outside code reaches them through getFromInt.
	 */
	private static final ListFieldValues LF_WORK_ITEM_RESPONSIBLE_USER = new ListFieldValues(_LfWorkItemResponsibleUser);
	private static final ListFieldValues LF_WORK_ITEM_OPERATOR = new ListFieldValues(_LfWorkItemOperator);
	private static final ListFieldValues LF_WORK_ITEM_OPERATION = new ListFieldValues(_LfWorkItemOperation);
	private static final ListFieldValues LF_APPLICATION_CONTAINER_ID = new ListFieldValues(_LfApplicationContainerId);
	private static final ListFieldValues LF_PROCESS_INSTANCE_TYPE = new ListFieldValues(_LfProcessInstanceType);
	private static final ListFieldValues LF_HISTORY_ID = new ListFieldValues(_LfHistoryId);
	
	private static final ListFieldValues LF_OWNER = new ListFieldValues(_LfOwner);
	private static final ListFieldValues LF_OPERATOR = new ListFieldValues(_LfOperator);
	private static final ListFieldValues LF_OPERATION = new ListFieldValues(_LfOperation);

	private static final ListFieldValues LF_WORKLIST_UDAS = new ListFieldValues(_LfWorkListUdas);
	
	private static final ListFieldValues LF_PLAN_IDENTIFIER = new ListFieldValues(_LfPlanIdentifier);

	// Public access
	public static final ListFieldValues LfProcessDefinitionId = LF_PROCESS_DEFINITION_ID;
	/**
	 * Public aliases for part of the singletons. They must stay below the fields they copy,
	 * because static initialisers run in text order and a forward reference by simple name does
	 * not compile.
	 */
	public static final ListFieldValues LfProcessDefinitionState = LF_PROCESS_DEFINITION_STATE;
	public static final ListFieldValues LfProcessDefinitionLabel = LF_PROCESS_DEFINITION_LABEL;
	public static final ListFieldValues LfProcessDefinitionIdentifier = LF_PROCESS_DEFINITION_IDENTIFIER;
	public static final ListFieldValues LfProcessDefinitionOwner = LF_PROCESS_DEFINITION_OWNER;
	public static final ListFieldValues LfProcessDefinitionMajorVersion = LF_PROCESS_DEFINITION_MAJOR_VERSION;
	public static final ListFieldValues LfProcessDefinitionMinorVersion = LF_PROCESS_DEFINITION_MINOR_VERSION;

	public static final ListFieldValues LfProcessInstanceId = LF_PROCESS_INSTANCE_ID;
	public static final ListFieldValues LfProcessInstanceState = LF_PROCESS_INSTANCE_STATE;
	public static final ListFieldValues LfProcessInstanceInitiator = LF_PROCESS_INSTANCE_INITIATOR;
	public static final ListFieldValues LfProcessInstancePriority = LF_PROCESS_INSTANCE_PRIORITY;
	public static final ListFieldValues LfProcessInstanceCreatedTime = LF_PROCESS_INSTANCE_CREATED_TIME;
	public static final ListFieldValues LfProcessInstanceClosedTime = LF_PROCESS_INSTANCE_CLOSED_TIME;
	public static final ListFieldValues LfProcessInstanceLabel = LF_PROCESS_INSTANCE_LABEL;
	public static final ListFieldValues LfProcessInstanceTitle = LF_PROCESS_INSTANCE_TITLE;
	public static final ListFieldValues LfProcessInstanceDescription = LF_PROCESS_INSTANCE_DESCRIPTION;
	public static final ListFieldValues LfProcessInstanceParentId = LF_PROCESS_INSTANCE_PARENT_ID;
	public static final ListFieldValues LfProcessInstanceOwner = LF_PROCESS_INSTANCE_OWNER;

	public static final ListFieldValues LfWorkItemId = LF_WORK_ITEM_ID;
	public static final ListFieldValues LfWorkItemResponsible = LF_WORK_ITEM_RESPONSIBLE;
	public static final ListFieldValues LfWorkItemState = LF_WORK_ITEM_STATE;
	public static final ListFieldValues LfWorkItemCreatedTime = LF_WORK_ITEM_CREATED_TIME;
	public static final ListFieldValues LfWorkItemPriority = LF_WORK_ITEM_PRIORITY;
	public static final ListFieldValues LfWorkItemLabel = LF_WORK_ITEM_LABEL;
	public static final ListFieldValues LfWorkItemActivityInstanceId = LF_WORK_ITEM_ACTIVITY_INSTANCE_ID;

	public static final ListFieldValues LfUdaName = LF_UDA_NAME;
	public static final ListFieldValues LfUdaType = LF_UDA_TYPE;
	public static final ListFieldValues LfUdaIntValue = LF_UDA_INT_VALUE;
	public static final ListFieldValues LfUdaLongValue = LF_UDA_LONG_VALUE;
	public static final ListFieldValues LfUdaStringValue = LF_UDA_STRING_VALUE;
	public static final ListFieldValues LfUdaFloatValue = LF_UDA_FLOAT_VALUE;
	public static final ListFieldValues LfUdaDoubleValue = LF_UDA_DOUBLE_VALUE;
	public static final ListFieldValues LfUdaBooleanValue = LF_UDA_BOOLEAN_VALUE;
	public static final ListFieldValues LfUdaBigDecimalValue = LF_UDA_BIG_DECIMAL_VALUE;
	public static final ListFieldValues LfUdaDateValue = LF_UDA_DATE_VALUE;

	public static final ListFieldValues LfWorkItemDueDate = LF_WORK_ITEM_DUE_DATE;

	/**
	 * Protected, so code outside the package and subclasses gets instances through getFromInt or
	 * the public fields.
	 */
	protected ListFieldValues(int listField) {
		super(listField);
	}

	/**
	 * Every path returns a non-null object. For example, getFromInt(14) returns LF_WORK_ITEM_ID,
	 * and a second call returns the same object. An unlisted code such as 48 or 100 reaches the
	 * default branch and gets a new instance each time.
	 */
	public static ListFieldValues getFromInt(int listField) {
		switch (listField) {
		case _LfProcessDefinitionId:
			return LF_PROCESS_DEFINITION_ID;
		case _LfProcessDefinitionState:
			return LF_PROCESS_DEFINITION_STATE;
		case _LfProcessDefinitionLabel:
			return LF_PROCESS_DEFINITION_LABEL;
		case _LfProcessDefinitionIdentifier:
			return LF_PROCESS_DEFINITION_IDENTIFIER;
		case _LfProcessDefinitionOwner:
			return LF_PROCESS_DEFINITION_OWNER;
		case _LfProcessInstanceId:
			return LF_PROCESS_INSTANCE_ID;
		case _LfProcessInstanceState:
			return LF_PROCESS_INSTANCE_STATE;
		case _LfProcessInstanceInitiator:
			return LF_PROCESS_INSTANCE_INITIATOR;
		case _LfProcessInstancePriority:
			return LF_PROCESS_INSTANCE_PRIORITY;
		case _LfProcessInstanceCreatedTime:
			return LF_PROCESS_INSTANCE_CREATED_TIME;
		case _LfProcessInstanceClosedTime:
			return LF_PROCESS_INSTANCE_CLOSED_TIME;
		case _LfProcessInstanceLabel:
			return LF_PROCESS_INSTANCE_LABEL;
		case _LfProcessInstanceTitle:
			return LF_PROCESS_INSTANCE_TITLE;
		case _LfProcessInstanceParentId:
			return LF_PROCESS_INSTANCE_PARENT_ID;
		case _LfWorkItemId:
			return LF_WORK_ITEM_ID;
		case _LfWorkItemResponsible:
			return LF_WORK_ITEM_RESPONSIBLE;
		case _LfWorkItemState:
			return LF_WORK_ITEM_STATE;
		case _LfWorkItemCreatedTime:
			return LF_WORK_ITEM_CREATED_TIME;
		case _LfWorkItemPriority:
			return LF_WORK_ITEM_PRIORITY;
		case _LfWorkItemLabel:
			return LF_WORK_ITEM_LABEL;
		case _LfWorkItemActivityInstanceId:
			return LF_WORK_ITEM_ACTIVITY_INSTANCE_ID;

		case _LfUdaName:
			return LF_UDA_NAME;
		case _LfUdaType:
			return LF_UDA_TYPE;
		case _LfUdaIntValue: // udaIntValue
			return LF_UDA_INT_VALUE;
		case _LfUdaLongValue: // udaLongValue
			return LF_UDA_LONG_VALUE;
		case _LfUdaStringValue: // udaStringValue
			return LF_UDA_STRING_VALUE;
		case _LfUdaFloatValue: // udaFloatValue
			return LF_UDA_FLOAT_VALUE;
		case _LfUdaDoubleValue: // udaDoubleValue
			return LF_UDA_DOUBLE_VALUE;
		case _LfUdaBooleanValue: // udaBooleanValue
			return LF_UDA_BOOLEAN_VALUE;

		case _LfProcessDefinitionMajorVersion:
			return LF_PROCESS_DEFINITION_MAJOR_VERSION;

		case _LfProcessDefinitionMinorVersion:
			return LF_PROCESS_DEFINITION_MINOR_VERSION;

		case _LfProcessInstanceOwner:
			return LF_PROCESS_INSTANCE_OWNER;
		case _LfUdaBigDecimalValue: // udaBigDecimalValue
			return LF_UDA_BIG_DECIMAL_VALUE;
		case _LfUdaDateValue: // udaDateValue
			return LF_UDA_DATE_VALUE;

		case _LfWorkItemDueDate:
			return LF_WORK_ITEM_DUE_DATE;
		case _LfProcessInstanceDescription:
			return LF_PROCESS_INSTANCE_DESCRIPTION;
		case _LfWorkItemResponsibleUser:
			return LF_WORK_ITEM_RESPONSIBLE_USER;
		case _LfWorkItemOperator:
			return LF_WORK_ITEM_OPERATOR;
		case _LfWorkItemOperation:
			return LF_WORK_ITEM_OPERATION;
		case _LfProcessInstanceDueDate:
			return LF_PROCESS_INSTANCE_DUE_DATE;	
		case _LfApplicationContainerId:
			return LF_APPLICATION_CONTAINER_ID;
			
		case _LfProcessInstanceType:
			return LF_PROCESS_INSTANCE_TYPE;
			
		case _LfHistoryId:
			return LF_HISTORY_ID;
			
		case _LfWorkListUdas:
			return LF_WORKLIST_UDAS;
		case _LfOwner:
			return LF_OWNER;
		case _LfOperator:
			return LF_OPERATOR;
		case _LfOperation:
			return LF_OPERATION;
		case _LfPlanIdentifier:
			return LF_PLAN_IDENTIFIER;
		// No caching here: two calls with the same unlisted code give distinct objects, which
		// equals still matches through value().
		default:
			return new ListFieldValues(listField);
		}
	}

	@Override
	public String toString() {
		// Returns a column-style name, not a debug description, and the name can differ from the
		// constant: _LfProcessInstanceType gives "processTypeId" and _LfWorkItemDueDate gives
		// "activityDueDate".
		switch (_value) {
		case _LfProcessDefinitionId:
			return "processDefinitionId";
		case _LfProcessDefinitionState:
			return "processDefinitionState";
		case _LfProcessDefinitionLabel:
			return "processDefinitionLabel";
		case _LfProcessDefinitionIdentifier:
			return "processDefinitionIdentifier";
		case _LfProcessDefinitionOwner:
			return "processDefinitionOwner";
		case _LfProcessInstanceId:
			return "processInstanceId";
		case _LfProcessInstanceState:
			return "processInstanceState";
		case _LfProcessInstanceInitiator:
			return "processInstanceInitiator";
		case _LfProcessInstancePriority:
			return "processInstancePriority";
		case _LfProcessInstanceCreatedTime:
			return "processInstanceCreatedTime";
		case _LfProcessInstanceClosedTime:
			return "processInstanceClosedTime";
		case _LfProcessInstanceLabel:
			return "processInstanceLabel";
		case _LfProcessInstanceTitle:
			return "processInstanceTitle";
		case _LfProcessInstanceParentId:
			return "processInstanceParentId";
		case _LfWorkItemId:
			return "workItemId";
		case _LfWorkItemResponsible:
			return "workItemResponsible";
		case _LfWorkItemState:
			return "workItemState";
		case _LfWorkItemCreatedTime:
			return "workItemCreatedTime";
		case _LfWorkItemPriority:
			return "workItemPriority";
		case _LfWorkItemLabel:
			return "workItemLabel";
		case _LfWorkItemActivityInstanceId:
			return "workItemActivityInstanceId";
		case _LfUdaName:
			return "udaName";
		case _LfUdaType:
			return "udaType";
		case _LfUdaIntValue:
			return "udaIntValue";
		case _LfUdaLongValue:
			return "udaLongValue";
		case _LfUdaStringValue:
			return "udaStringValue";
		case _LfUdaFloatValue:
			return "udaFloatValue";
		case _LfUdaDoubleValue:
			return "udaDoubleValue";
		case _LfUdaBooleanValue:
			return "udaBooleanValue";
		case _LfProcessDefinitionMajorVersion:
			return "processDefinitionMajorVersion";
		case _LfProcessDefinitionMinorVersion:
			return "processDefinitionMinorVersion";
		case _LfProcessInstanceOwner:
			return "processInstanceOwner";
		case _LfUdaBigDecimalValue:
			return "udaStringValue"; // BigDecimal is stored as a string
		case _LfUdaDateValue:
			return "udaLongValue"; // Date is stored as a long
		case _LfWorkItemDueDate:
			return "activityDueDate";
		case _LfProcessInstanceDescription:
			return "processInstanceDescription";
		case _LfWorkItemResponsibleUser:
			return "workItemResponsibleUser";
		case _LfWorkItemOperator:
			return "workItemOperator";
		case _LfWorkItemOperation:
			return "workItemOperation";
		case _LfProcessInstanceDueDate:
			return "processDueDate";	
		case _LfApplicationContainerId:
			return "applicationContainerId";
		case _LfProcessInstanceType:
			return "processTypeId";
			
		case _LfHistoryId:
			return "historyId";
		
		case _LfOwner:
			return OWNER;
		case _LfOperator:
			return "operator";
		case _LfOperation:
			return "operation";
		case _LfPlanIdentifier:
			return "planIdentifier";
			
		// Codes 43, 48, 49 and any unlisted code land here. String concatenation then shows
		// "null", and a method call on the result throws NullPointerException.
		default:
			return null;
		}
	}
	
	@Override
	public String getPropertyKey() {
		// For most codes the key is "ibpm.listField." plus the toString name. The exceptions: 43
		// has a key ending "workListUdas" but no name, while 40 and 44 to 47 have names but reach
		// the null default here.
		switch (_value) {
		case _LfProcessDefinitionId:
			return "ibpm.listField.processDefinitionId"; 
		case _LfProcessDefinitionState:
			return "ibpm.listField.processDefinitionState"; 
		case _LfProcessDefinitionLabel:
			return "ibpm.listField.processDefinitionLabel"; 
		case _LfProcessDefinitionIdentifier:
			return "ibpm.listField.processDefinitionIdentifier"; 
		case _LfProcessDefinitionOwner:
			return "ibpm.listField.processDefinitionOwner"; 
		case _LfProcessInstanceId:
			return "ibpm.listField.processInstanceId"; 
		case _LfProcessInstanceState:
			return "ibpm.listField.processInstanceState";
		case _LfProcessInstanceInitiator:
			return "ibpm.listField.processInstanceInitiator";
		case _LfProcessInstancePriority:
			return "ibpm.listField.processInstancePriority";
		case _LfProcessInstanceCreatedTime:
			return "ibpm.listField.processInstanceCreatedTime";
		case _LfProcessInstanceClosedTime:
			return "ibpm.listField.processInstanceClosedTime";
		case _LfProcessInstanceLabel:
			return "ibpm.listField.processInstanceLabel";
		case _LfProcessInstanceTitle:
			return "ibpm.listField.processInstanceTitle";
		case _LfProcessInstanceParentId:
			return "ibpm.listField.processInstanceParentId";
		case _LfWorkItemId:
			return "ibpm.listField.workItemId";
		case _LfWorkItemResponsible:
			return "ibpm.listField.workItemResponsible";
		case _LfWorkItemState:
			return "ibpm.listField.workItemState";
		case _LfWorkItemCreatedTime:
			return "ibpm.listField.workItemCreatedTime";
		case _LfWorkItemPriority:
			return "ibpm.listField.workItemPriority";
		case _LfWorkItemLabel:
			return "ibpm.listField.workItemLabel";
		case _LfWorkItemActivityInstanceId:
			return "ibpm.listField.workItemActivityInstanceId";
		case _LfUdaName:
			return "ibpm.listField.udaName";
		case _LfUdaType:
			return "ibpm.listField.udaType";
		case _LfUdaIntValue:
			return "ibpm.listField.udaIntValue";
		case _LfUdaLongValue:
			return "ibpm.listField.udaLongValue"; 
		case _LfUdaStringValue:
			return "ibpm.listField.udaStringValue"; 
		case _LfUdaFloatValue:
			return "ibpm.listField.udaFloatValue";
		case _LfUdaDoubleValue:
			return "ibpm.listField.udaDoubleValue";
		case _LfUdaBooleanValue:
			return "ibpm.listField.udaBooleanValue";
		case _LfProcessDefinitionMajorVersion:
			return "ibpm.listField.processDefinitionMajorVersion";
		case _LfProcessDefinitionMinorVersion:
			return "ibpm.listField.processDefinitionMinorVersion";
		case _LfProcessInstanceOwner:
			return "ibpm.listField.processInstanceOwner";
		case _LfUdaBigDecimalValue:
			// The BigDecimal and Date codes reuse the string and long keys, so they look up the
			// same entries as those UDA values.
			return "ibpm.listField.udaStringValue"; 
		case _LfUdaDateValue:
			return "ibpm.listField.udaLongValue"; 
		case _LfWorkItemDueDate:
			return "ibpm.listField.activityDueDate";
		case _LfProcessInstanceDescription:
			return "ibpm.listField.processInstanceDescription";
		case _LfWorkItemResponsibleUser:
			return "ibpm.listField.workItemResponsibleUser";
		case _LfWorkItemOperator:
			return "ibpm.listField.workItemOperator";
		case _LfWorkItemOperation:
			return "ibpm.listField.workItemOperation";
		case _LfProcessInstanceDueDate:
			return "ibpm.listField.processDueDate";	
		case _LfProcessInstanceType:
			return "ibpm.listField.processTypeId";
		case _LfHistoryId:
			return "ibpm.listField.historyId";
		case _LfWorkListUdas:
			return "ibpm.listField.workListUdas";

		default:
			return null;
		}		
	}

	@Override
	public boolean equals(Object o) {
		// Identity check first; otherwise any ListFieldValues, subclasses included, matches when
		// value() is equal, such as the singleton for 14 and another instance holding 14.
		if (this == o)
			return true;
		if ((o == null) || !(o instanceof ListFieldValues))
			return false;
		ListFieldValues obj = (ListFieldValues) o;
		return value() == obj.value();
	}

	/**
	 * Decides whether listField keys rows for filter number filterId.value(), using a fall-through
	 * chain: each group tests its own key field, then falls into the tests of the groups below.
	 * For filter 8 and listField 14, the 0 and 5 tests fail and the 14 test returns true; filter
	 * 13 accepts only 42. Unlisted filters such as 15, 16 or 18 give false. filterId must be
	 * non-null, since value() is called on it.
	 */
	public static boolean isPrimaryKey(int listField, FilterValues filterId) {
		switch (filterId.value()) {
		// Widest group: accepts 0, 5, 14 and 42.
		case 8:
		case 9:
		case 17:
		case 19:
		case 20:
			if (_LfProcessDefinitionId == listField)
				return true;

			// Fall through..
		case 0:
		// Accepts 5, 14 and 42, but not 0.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 21:
			if (_LfProcessInstanceId == listField)
				return true;

			// Fall through..
		case 6:
		// Accepts 14 and 42.
		case 7:
		case 10:
		case 11:
		case 12:
		case 14:
		case 23:
		case 24:
			if (_LfWorkItemId == listField)
				return true;

			// Fall through..
		case 13:
		// Accepts 42 only; the break ends the chain before default.
		case 22:
			if (_LfHistoryId == listField)
				return true;
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Name-based variant, ignoring case in both arguments: ("WORKITEMID", "workitemlistview") is
	 * true, while ("processInstanceId", "WorkItemList") is false because each view name accepts
	 * only its own key column. An unrecognised dbObject returns false. dbObject must be non-null,
	 * and listField must be non-null once a view name matches.
	 */
	public static boolean isPrimaryKey(String listField, String dbObject) {
		if (dbObject.equalsIgnoreCase("ProcessDefinitionListView")) {
			if (listField.equalsIgnoreCase("processDefinitionId"))
				return true;
		} else if (dbObject.equalsIgnoreCase("ProcessInstanceList")
				|| dbObject.equalsIgnoreCase("ProcessInstanceListView")) {
			if (listField.equalsIgnoreCase("processInstanceId"))
				return true;
		} 
		else if (dbObject.equalsIgnoreCase("WorkItemList")
				|| dbObject.equalsIgnoreCase("WorkItemListView")
				|| dbObject.equalsIgnoreCase("DeclinedWorkItemListView")) {
			if (listField.equalsIgnoreCase("workItemId"))
				return true;
		}
		else if (dbObject.equalsIgnoreCase("CompletedWorkItem")||dbObject.equalsIgnoreCase("CompletedWorkItemForOwner")) {
			if (listField.equalsIgnoreCase("historyId"))
				return true;
		}
		return false;
	}

	/**
	 * Applies the int overload to this instance's own code, so LfWorkItemId.isPrimaryKey(f) is
	 * true when f.value() falls in the first three groups of that chain.
	 */
	public boolean isPrimaryKey(FilterValues filterId) {
		return isPrimaryKey(_value, filterId);
	}

	/**
	 * The case labels are list-field constants, but only their values count, and the groups match
	 * the filter groups of isPrimaryKey(int, FilterValues). 0 to 5 and 21 give 5; 6, 7, 10, 11,
	 * 12, 14, 23 and 24 give 14; 8, 9, 17, 19 and 20 give 0; 13 and 22 give 42. For a filter
	 * number n, the result is the field that chain tests first, so regrouping one method should be
	 * mirrored in the other.
	 */
	public static int getPrimaryKeyFieldId(int filterId) {
		// Kept for any number outside the four groups, such as 15, 16, 18 or 25.
		int fieldId = -1;
		switch (filterId) {
		case ListFieldValues._LfProcessDefinitionId:
		case ListFieldValues._LfProcessDefinitionState:
		case ListFieldValues._LfProcessDefinitionLabel:
		case ListFieldValues._LfProcessDefinitionIdentifier:
		case ListFieldValues._LfProcessDefinitionOwner:
		case ListFieldValues._LfProcessInstanceId:
		case ListFieldValues._LfUdaName:
			fieldId = ListFieldValues._LfProcessInstanceId;
			break;
			
		case ListFieldValues._LfUdaIntValue:
		case ListFieldValues._LfUdaLongValue:
		case ListFieldValues._LfProcessInstanceState:
		case ListFieldValues._LfProcessInstanceInitiator:
		case ListFieldValues._LfProcessInstanceClosedTime:
		case ListFieldValues._LfProcessInstanceLabel:
		case ListFieldValues._LfProcessInstanceTitle:
		case ListFieldValues._LfWorkItemId:
			fieldId = ListFieldValues._LfWorkItemId;
			break;
			
		case ListFieldValues._LfProcessInstancePriority:
		case ListFieldValues._LfProcessInstanceCreatedTime:
		case ListFieldValues._LfWorkItemActivityInstanceId:
		case ListFieldValues._LfWorkItemLabel:
		case ListFieldValues._LfWorkItemCreatedTime:
			fieldId = ListFieldValues._LfProcessDefinitionId;
			break;
			
		case ListFieldValues._LfProcessInstanceParentId:
		case ListFieldValues._LfUdaType:
			fieldId = ListFieldValues._LfHistoryId;
			break;
		default:
			break;
		}
		return fieldId;
	}

	/**
	 * Maps a UDA type code to the list-field code holding its value. For example, type 8 gives 32,
	 * whose toString is "udaStringValue", and type 9 gives 33, shown as "udaLongValue". Types 6, 7
	 * and any other unlisted number leave the switch and get -1, which matches no constant here.
	 */
	public static int getUdaValueColumnFromType(int udaType) {
		switch (udaType) {
		case 1: // string
			return ListFieldValues._LfUdaStringValue;
		case 2: // int
			return ListFieldValues._LfUdaIntValue;
		case 4: // long
			return ListFieldValues._LfUdaLongValue;
		case 3: // float
			return ListFieldValues._LfUdaFloatValue;
		case 5: // double
			return ListFieldValues._LfUdaDoubleValue;
		case 0: // boolean
			return ListFieldValues._LfUdaBooleanValue;
		case 8: // BigDecimal is stored as a string..
			return ListFieldValues._LfUdaBigDecimalValue;
		case 9:
			return ListFieldValues._LfUdaDateValue; // Date is stored as a long..
		}
		return -1;
	}

	/**
	 * Returns the storage column name for a UDA type code; BigDecimal shares the string column and
	 * Date the long column, the same storage kinds toString reports for codes 32 and 33. Unlisted
	 * types such as 6 or 7 leave the switch and get an empty string, not null.
	 */
	public static String getUdaValueColumn(int udaType) {
		switch (udaType) {
		case 1: // string
			return "stringValue";
		case 2: // int
			return "intValue";
		case 4: // long
			return "longValue";
		case 3: // float
			return "floatValue";
		case 5: // double
			return "floatValue";
		case 0: // boolean
			return "booleanValue";
		case 8: // BigDecimal is stored as a string..
			return "stringValue";
		case 9:
			return "longValue"; // Date is stored as a long..
		}
		return "";
	}

	/**
	 * This method encapsulates the data from a list field into a Translatable object.
	 */
	public static Translatable getTranslatable(int listField)
	{
		// Stays null if anything below throws, meaning either building the instance or
		// createTranslatable failed.
		Translatable translatable = null;
		
		try {
			translatable = ListFieldValues.getFromInt(listField).createTranslatable();
		} catch (Exception e) {
			// The exception is logged and swallowed, so callers receive null rather than an
			// exception and must test the result.
			dLog.prn(3,"getTranslatable(): Failed to create a translatable object. NULL will be returned");
			dLog.prn(3,"Cause: " + e.getMessage());
		}
		
		return translatable;
	}

}
