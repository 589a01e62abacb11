/*
 * Shared constants for tenant handling: reserved ids and names for the system tenant and default
 * application, user-level codes, property-loading modes, tag names, trigger type labels and a rule
 * file path prefix. The class holds no state or behavior.
 */
package com.belnonex.iflow.common;

/**
 * 	
 * This utility class is used to accumulate all constants related to Tenants.
 */
 

public class TenantConstants {
	
	/**
	 * This id and SYSTEM_TENANT_ID are both -1, so the two cannot be told apart by value alone.
	 */
	public static final long DUMMY_APPCONTID = -1;
	public static final int STATE_ACTIVE = 1;
	/**
	 * The user-level codes run 0, 1, 2 from super user to normal user and must stay distinct.
	 */
	public static final int SUPER_USER = 0;
	public static final int TENANT_ADMIN_USER = 1;
	public static final int NORMAL_USER = 2;
	public static final int SYSTEM_TENANT_ID = -1;
	public static final String DEFAULT_TENANT_NAME = "Default";
	public static final String SYS_TENANT = "System Tenant";
	public static final String SYSTEM_APPLICATION_NAME = "System";
	public static final String SYSTEM_TENANT_NAME = "_System";
	public static final String RESOURCES = "resources";
	public static final String DEFAULT_CALANDER = "Default.cal";
	public static final String APPLICATION_MODE_SECURE = "Secure";
	public static final String APPLICATION_MODE_RELAX = "Relax";
	public static final String APPLICATION_APPS_FOLDER = "/apps";
	/**
	 * The property-loading selectors also run 0, 1, 2 and must stay distinct.
	 */
	public static final int LOAD_ALL_PROPS = 0;
	public static final int LOAD_SYS_PROPS = 1;
	public static final int LOAD_TENANT_PROPS = 2;
	public static final String TAG_DISPLAYNAME = "displayname";
	public static final String TAG_OWNER = "owner";
	public static final String TAG_DESCRIPTION = "description";
	
	/**
	 * Each label is the exact string value, spaces included, such as "On Resume".
	 */
	public static final String TYPE_EPILOGUE = "Epilogue"; // $JL-I18N$
	public static final String TYPE_BODY = "Prologue"; // $JL-I18N$
	public static final String TYPE_ROLE = "Role"; // $JL-I18N$
	public static final String TYPE_ON_RESUME = "On Resume"; // $JL-I18N$
	public static final String TYPE_ON_ERROR = "On Error"; // $JL-I18N$
	public static final String TYPE_ON_SUSPEND = "On Suspend"; // $JL-I18N$
	public static final String TYPE_ON_ABORT = "On Abort"; // $JL-I18N$
	public static final String TYPE_INIT = "Init"; // $JL-I18N$
	public static final String TYPE_COMMIT = "Commit"; // $JL-I18N$
	public static final String TYPE_WORK_ASSIGNMENT = "Work Assigment"; // $JL-I18N$
	public static final String TYPE_PROCESS_OWNER = "Process Owner"; // $JL-I18N$
	public static final String TYPE_TIMER = "Timer"; // $JL-I18N$
	/**
	 * This uses -1, the same value as SYSTEM_TENANT_ID and DUMMY_APPCONTID.
	 */
	public static final int LOADALLTRIGGERS = -1;
	
	/**
	 * The prefix starts and ends with a slash, so a file name can be appended directly, as in
	 * "/dms/Attachments/" + "a.rule".
	 */
	public static final String RULE_FILEPATH_PREFIX = "/dms/Attachments/";
}
