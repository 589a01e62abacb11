package com.belnonex.iflow.common;

import java.io.Serializable;

/**
 * The ErrorMessage class contains the error code constants for the messages
 * reported by the program.
 */
public class ErrorMessage implements Serializable {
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
	 * range declared above.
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
}
