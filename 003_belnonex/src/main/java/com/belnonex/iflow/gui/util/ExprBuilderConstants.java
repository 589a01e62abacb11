/*
 * Holds shared strings for building expressions; a UDA name x is wrapped as uda.get("x") using the
 * GET prefix and suffix.
 */
package com.belnonex.iflow.gui.util;

public class ExprBuilderConstants {

	public static int UDA = 1;
	public static String UDA_PREFIX = "uda.";
	
	public static String UDA_GET_PREFIX = "uda.get(\"";
	public static String UDA_GET_SUFFIX = "\")";
	
	// System parameters
    public static String CLIENT_JSEXPRESSION_MODE_PARAM = "Client.JSExpressionMode";
    public static String JSCRIPT_FUNC_DEF_FILE = "JScriptFuncDef.xml";	
    
    static public String APP_VARIABLE_PREFIX = "sec.getApplicationVariable(\"";
}
