/*
 * Holds shared static constants: two process type codes, two string labels and three URL type
 * codes numbered 2 to 4.
 */
package com.belnonex.iflow.common;

public class CommonConstants {
	public static final int PROCESS_TYPE_STRUCTURED_PROCESS = 0;
	public static final int PROCESS_TYPE_DYNAMIC_PROCESS = 1;
	public static final String PDLABEL_SYSTEM_PROCDEF = "<__SystemProcDef>";
	public final static String DYNAMIC_ARROW_LABEL 	= "complete";
	public static final int URL_TYPE_PROCESS_DEFINITION	= 2;
	public static final int URL_TYPE_PROCESS_INSTANCE	= 3;
	public static final int URL_TYPE_PROCESS_WORKITEM	= 4;
}
