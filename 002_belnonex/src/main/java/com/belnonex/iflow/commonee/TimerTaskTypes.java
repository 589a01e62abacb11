/*
 * Holds constants for timer tasks: three string keys, each described by its own comment, and
 * fourteen integer codes that tell timer task kinds apart.
 */
package com.belnonex.iflow.commonee;

public class TimerTaskTypes {
	
	/** Message bean timer key. */
	final public static String MSG_KEY = "MSG_TYPE";
	/** Application container ID (used by internal timers) */
	final public static String APP_KEY = "APPLICATION_CONTAINER_ID";
    /** Tenant ID (used by internal timers only) */
    final public static String TENANT_KEY = "TENANT_ID";
	
	/**
	 * The codes run from 1 to 14 with no gaps or repeats, so a new type needs an unused value such
	 * as 15 to stay distinct from the existing ones.
	 */
	public static final int TYPE_STARTUP 				= 1;
	public static final int TYPE_ENACTMENT_TIMER_TASK	= 2;
	public static final int TYPE_DIRECTORY_HANDLER 		= 3;
	public static final int TYPE_KPIHANDLER 			= 4;
	public static final int TYPE_IFLOW_TIMER_TASK		= 5;
	public static final int TYPE_ANALYTICS_TIMER 		= 6;
	public static final int TYPE_REMOVE_UA				= 7;
	public static final int TYPE_SELFTEST 				= 8;	
	public static final int TYPE_EMAIL_LISTENER_TASK	= 9;
	public static final int TYPE_TENANT_ACTIVATE		= 10;
	public static final int TYPE_EMAIL_LISTENER_MAIL_CLEANUP_TASK=11;
	public static final int TYPE_TENANT_DEACTIVATE		= 12;
	public static final int TYPE_APPLICATION_START		= 13;
	public static final int TYPE_UPDATE_TRIGGER_CACHE	= 14;
}
