package com.belnonex.iflow.rules;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

/**
 * RulesEngineBase is a base class that implements RulesEngineIntf. This class has common code for
 * the ILOG rules engine and the Blaze rules engine.
 */
public class RulesEngineBase implements RulesEngineIntf
{
	/**
	 * Must be set before any accessor below is called. fireIFlowRules assigns it before the rules
	 * run; while it is null, every accessor fails with a NullPointerException.
	 */
	public ServerEnactmentContext sec = null;

	public static final DebugLog dLog = new DebugLog("RulesEngineBase");

	// constant vars
	private static final int INT_MIN_VALUE = 0x80000000;
	/**
	 * These hold the same values as Integer.MIN_VALUE, Integer.MAX_VALUE, Long.MIN_VALUE and
	 * Long.MAX_VALUE; 0x80000000 is -2147483648.
	 */
	private static final int INT_MAX_VALUE = 0x7FFFFFFF;
	private static final long LONG_MIN_VALUE = -9223372036854775808L;
	private static final long LONG_MAX_VALUE = 9223372036854775807L;

	String name = null;

	/**
	 * Constructor.
	 */
	public RulesEngineBase()
	{
		dLog.prn(2,"RulesEngineBase(): Inside Constructor");
	}

	/**
	 * Return the process instance ID for the current process. 
	 * This method should be used only if the server enactment context was 
	 * set for activity and  not for application.
	 * @return     The current process instance ID.
	 */
	public String getCurrentProcessId() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getCurrentProcessId()"); 
		return Long.toString(sec.getCurrentProcessId());
	}

	/**
	 * Return the activity instance ID for the current activity.
	 * This method should be used only if the server enactment context was 
	 * set for activity and  not from application.
	 * @return     The current activity instance ID.
	 */
	public String  getCurrentActivityId() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getCurrentActivityId()");
		return Long.toString(sec.getCurrentActivityId());
	}

	/**
	 * Return the activity logical name for the current activity.
	 * This method should be used only if the server enactment context was 
	 * set for activity and  not from application.
	 * @return     The current activity logical name.
	 */
	public String getCurrentActivityName() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getCurrentActivityName()");
		return sec.getActivityName();
	}

	/**
	 * Return the activity action instance type. Not supported; always returns -1.
	 * @return     -1.
	 */
	public int getCurrentActionType() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getCurrentActionType()");
		return -1;
	}

	/**
	 * Return the process definition name of the current process.
	 * @return     The process definition name of the current process.
	 */
	public String getProcessDefinitionName() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessDefinitionName()");
		return sec.getProcessDefinitionName();
	}

	/**
	 * Return the process definition identifier of the current process.
	 * @return     The process definition identifier of the current process.
	 */
	public String getProcessDefinitionIdentifier() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessDefinitionIdentifier()");
		return sec.getProcessDefinitionId();
	}

	/**
	 * Return the users belonging to the role name passed, joined into one string.
	 * @param    roleName  The role name.
	 * @return             List of all the users.
	 */
	public String getMembers(String roleName) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getMembers(" + roleName + ")");
		// Same result as getGroupMembers(roleName).
		return Utils.joinString(sec.getGroupMembers(roleName)) ;
	}

	/**
	 * Return the activity assignees of the current activity, joined into one string.
	 * @param activityId  The activity logical name. Not used.
	 * @return     The list of activity assignees.
	 */
	public String getActivityAssignees(String activityId) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getActivityAssignees(" + activityId + ")");
		// activityId is ignored; the assignees always come from the current activity in sec.
		return Utils.joinString(sec.getActivityAssignees());
	}

	/**
	 * This method sets activity assignees.
	 * @param userIds  The list of user IDs in one string.
	 */
	public void setActivityAssignees(String userIds) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("setActivityAssignees(" + userIds + ")");
		sec.setActivityAssignees(Utils.splitString(userIds));
	}

	/**
	 * Return the value of the process attribute from context.
	 * @param  name  Name of the attribute.
	 * @return The value of attribute as string
	 */
	public String getProcessAttribute(String name) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessAttribute(" + name + ")");
		return sec.getProcessAttribute(name);
	}

	/**
	 * Return the value of the process attribute parsed as int.
	 * @param  name  Name of the attribute in the context.
	 * @return       Value of attribute as int
	 */
	public int getProcessAttributeInt(String name) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessAttributeInt(" + name + ")");
		String result = getProcessAttribute(name);
		// A missing, blank, malformed or out-of-range value all yield 0, so 0 cannot be told apart
		// from a failure.
		return parseInt(result);
	}

	/**
	 * Return the value of the process attribute parsed as long.
	 * @param  name  Name of the attribute in the context.
	 * @return       Value of attribute as long
	 */
	public long getProcessAttributeLong(String name) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessAttributeLong(" + name + ")");
		String result = getProcessAttribute(name);
		return parseLong(result);
	}

	/**
	 * Return the value of the process attribute parsed as float.
	 * @param  name  Name of the attribute in the context.
	 * @return       Value of attribute as float type
	 */
	public float getProcessAttributeFloat(String name) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessAttributeFloat(" + name + ")");
		String result = getProcessAttribute(name);
		return parseFloat(result);
	}


	/**
	 * Return the value of the process attribute parsed as boolean.
	 * @param  name  Name of the attribute in the context.
	 * @return       Value of attribute as boolean type true or false.
	 */
	public boolean getProcessAttributeBoolean(String name) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessAttributeBoolean(" + name + ")");
		String result = getProcessAttribute(name);
		// A missing value yields false.
		return parseBool(result);
	}

	/**
	 * Set value of the process attribute in the data context.
	 * @param name  The attribute name.
	 * @param type  The attribute type. Not used.
	 * @param value The attribute value.
	 */
	public void setProcessAttribute(String name, String type, String value) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("setProcessAttribute(" + name + "," + type + "," + value );
		// type is ignored; the value is always stored as a string.
		sec.setProcessAttribute(name,value);
	}

	/**
	 * Return the priority of the process instance.
	 * @return     The process instance priority.
	 */
	public int getProcessPriority() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessPriority()");
		return sec.getProcessPriority();
	}

	/**
	 * Set the priority of the process instance.
	 * @param priority The priority.
	 */
	public void setProcessPriority(int priority) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("setProcessPriority(" + priority + ")");
		sec.setProcessPriority(priority);
	}

	/**
	 * Return the priority of the activity instance.
	 * @return     The activity instance priority.
	 */
	public int getActivityPriority() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getActivityPriority()");
		return sec.getActivityPriority();
	}

	/**
	 * Set the priority of the activity instance.
	 * @param priority The priority.
	 */
	public void setActivityPriority(int priority) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("setActivityPriority(" + priority + ")");
		sec.setActivityPriority(priority);
	}

	/**
	 * Return the process title.
	 * @return    The process title.
	 */
	public String getProcessTitle() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessTitle()");
		return sec.getProcessTitle();
	}

	/**
	 * Set the process title.
	 * @param title The process title.
	 */
	public void setProcessTitle(String title) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("setProcessTitle(" + title + ")");
		sec.setProcessTitle(title);
	}


	/**
	 * Return the process instance owners joined into one string.
	 * @return   the list of process  owners
	 */
	public String getProcessOwners() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessOwners()");
		return Utils.joinString(sec.getProcessOwners());
	}


	/**
	 * Return the process instance initiator user ID.
	 * @return   The process instance initiator user ID.
	 */    
	public String getProcessInitiator() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessInitiator()");
		return sec.getProcessInitiator();
	}    

	/**
	 * Return the process description.
	 * @return    Return the process instance description string.
	 */
	public String getProcessDescription() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessDescription()");
		return sec.getProcessDescription();
	}


	/**
	 * Set the process description.
	 * @param description Sets the process instance description.	 
	 */
	public void setProcessDescription(String description) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("setProcessDescription(" + description + ")");
		sec.setProcessDescription(description);
	}

	/**
	 * Return the name of the process.
	 * @return    the name of the process.
	 */    
	public String getProcessName() throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getProcessName()");
		return sec.getProcessName();
	}

	/**
	 * Set the name of the process.
	 * @param name    the name of the process to be set.
	 */   
	public void setProcessName(String name) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("setProcessName(" + name + ")");
		sec.setProcessName(name);
	}

	/**
	 * Return the users that are members of the specified group.
	 * @param  name The group name.
	 * @return      The list of users' names joined into one string.
	 */
	public String getGroupMembers(String name) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getGroupMembers(" + name + ")");
		return Utils.joinString(sec.getGroupMembers(name));
	}

	/**
	 * Return the actor user ID of the current activity.
	 * @param  activityName The activity logical name. Not used.
	 * @return              The user ID of the actor.
	 */
	public String getActivityActor(String activityName) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("getActivityActor(" + activityName + ")");
		return sec.getActor();
	}

	/**
	 * Set the process owners.
	 * @param owners The list of owners' names in one string.
	 */
	public void setProcessOwners(String owners) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("setProcessOwners(" + owners + ")");
		sec.setProcessOwners(Utils.splitString(owners));
	}

	/**
	 * Add an attachment.
	 * @param documentName   The attachment name.
	 * @param documentFile   The attachment file path.
	 */
	public void addAttachment(String documentName, String documentFile) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("addAttachment(" + documentName + "," + documentFile + ")");
		sec.addAttachment(documentName,documentFile);
	}

	/**
	 * Delete an attachment.
	 * @param documentName The attachment name.
	 */
	public void deleteAttachment(String documentName) throws Exception
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("deleteAttachment(" + documentName + ")");
		sec.deleteAttachment(documentName);
	}

	/**
	 * Parses the string argument as a signed decimal integer. 
	 * The characters in the string must all be decimal digits, 
	 * except that the first character may be an ASCII minus sign 
	 * <code>'-'</code> (<code>'&#92;u002D'</code>) to indicate a negative value.
	 * Invalid or out-of-range input yields 0.
	 * 
	 * @param      str   a data type string containing the <code>int</code>
	 *                   representation to be parsed.
	 * @return     The integer value represented by the argument in decimal.
	 */

	public int parseInt(String str) 
	{
		dLog.prn(2,"parseInt(" + str + "): Started");
		int radix = 10;
		// A null or blank string yields 0. Surrounding whitespace is trimmed before parsing.
		if(str == null || str.trim().length() <= 0){
			dLog.prn(2,"parseInt(): Completed");
			return 0;
		}
		str = str.trim();

		int result = 0;
		boolean negative = false;
		int i = 0, max = str.length();
		int limit;
		int multmin;
		int digit;

		if (max > 0) {
			// Only a leading '-' is accepted. A leading '+' fails Character.digit and yields 0.
			// Character.digit also accepts Unicode decimal digits other than ASCII 0-9.
			if (str.charAt(0) == '-') {
				negative = true;
				// Digits are accumulated as a negative number because the negative range is one
				// larger. Only then can "-2147483648" be parsed without overflow.
				limit = INT_MIN_VALUE;
				i++;
			} else {
				limit = -INT_MAX_VALUE;
			}
			// multmin is the smallest value that can still be multiplied by 10 without going below
			// limit. For positive input, limit = -2147483647 and multmin = -214748364.
			multmin = limit / radix;
			if (i < max) {
				digit = Character.digit(str.charAt(i++),radix);
				if (digit < 0) {
					dLog.prn(2,"parseInt(): Completed");
					return 0;
				}
				else
					result = -digit;
			}
			while (i < max) {
				// Accumulating negatively avoids surprises near MAX_VALUE
				digit = Character.digit(str.charAt(i++),radix);
				if (digit < 0) {
					dLog.prn(2,"parseInt(): Completed");
					return 0;
				}
				// For "2147483648", result is -214748364 before the last digit, which passes this
				// check. After multiplying, -2147483640 < -2147483647 + 8, so the check below
				// returns 0.
				if (result < multmin) {
					dLog.prn(2,"parseInt(): Completed");
					return 0;
				}
				result *= radix;
				if (result < limit + digit) {
					dLog.prn(2,"parseInt(): Completed");
					return 0;
				}
				result -= digit;
			}
			if (negative) {
				// i > 1 means at least one digit followed the '-'. A lone "-" yields 0.
				if (i > 1) {
					dLog.prn(2,"parseInt(): Completed");
					return result;
				} else {	/* Only got "-" */
					dLog.prn(2,"parseInt(): Completed");
					return 0;
				}
			} else {
				dLog.prn(2,"parseInt(): Completed");
				// The value was built as a negative, so it is negated for positive input.
				return -result;
			}
		} else {
			dLog.prn(2,"parseInt(): Completed");
			return 0;
		}
	}

	/**
	 * Parses the string argument as a signed decimal long. 
	 * The characters in the string must all be decimal digits, 
	 * except that the first character may be an ASCII minus sign 
	 * <code>'-'</code> (<code>'&#92;u002D'</code>) to indicate a negative value.
	 * Invalid or out-of-range input yields 0.
	 * 
	 * @param      str   a data type String containing the <code>long</code>
	 *                   representation to be parsed.
	 * @return     The long value represented by the argument in decimal.
	 */
	public long parseLong(String str)  {
		// Same algorithm as parseInt with long bounds. "9223372036854775808" yields 0, while
		// "-9223372036854775808" parses.
		dLog.prn(2,"parseLong(" + str + "): Started");
		int radix = 10;
		if(str == null || str.trim().length() <= 0){
			dLog.prn(2,"parseLong(): Completed");
			return 0;
		}
		str = str.trim();

		long result = 0;
		boolean negative = false;
		int i = 0, max = str.length();
		long limit; int digit;
		long multmin;

		if (max > 0) {
			if (str.charAt(0) == '-') {
				negative = true;
				limit = LONG_MIN_VALUE;
				i++;
			} else {
				limit = -LONG_MAX_VALUE;
			}
			multmin = limit / radix;
			if (i < max) {
				digit = Character.digit(str.charAt(i++),radix);
				if (digit < 0) {
					dLog.prn(2,"parseLong(): Completed");
					return 0;
				}
				else
					result = -digit;
			}
			while (i < max) {
				digit = Character.digit(str.charAt(i++),radix);
				if (digit < 0) {
					dLog.prn(2,"parseLong(): Completed");
					return 0;
				}
				if (result < multmin) {
					dLog.prn(2,"parseLong(): Completed");
					return 0;
				}
				result *= radix;
				if (result < limit + digit) {
					dLog.prn(2,"parseLong(): Completed");
					return 0;
				}
				result -= digit;
			}
			if (negative) {
				if (i > 1) {
					dLog.prn(2,"parseLong(): Completed");
					return result;
				} else {	/* Only got "-" */
					dLog.prn(2,"parseLong(): Completed");
					return 0;
				}
			} else {
				dLog.prn(2,"parseLong(): Completed");
				return -result;
			}
		} else {
			dLog.prn(2,"parseLong(): Completed");
			return 0;
		}
	}

	/**
	 * Parses the string argument as a signed decimal float. 
	 * The string may contain one decimal point; the parts before and
	 * after it are parsed with parseLong(). Invalid input yields 0.
	 * 
	 * @param      str   a data type string containing the <code>float</code>
	 *                   representation to be parsed.
	 * @return     The float value represented by the argument in decimal.
	 */

	public float parseFloat(String str) {
		dLog.prn(2,"parseFloat(" + str + "): Started");
		if(str == null || str.trim().length() <= 0){
			dLog.prn(2,"parseFloat(): Completed");
			return 0;
		}
		str = str.trim();
		int decimalIndex = str.indexOf('.');
		if(decimalIndex == -1 ){
			// A string without a point is treated as having a zero fraction, so "7" becomes
			// "7.00".
			str = str + ".00";
			decimalIndex = str.indexOf('.');
		}

		// The fraction digits. A second '.' rejects the input, so "1.2.3" yields 0.
		String divisor = str.substring(decimalIndex+1);
		if(divisor.indexOf('.') != -1) {
			dLog.prn(2,"parseFloat(): Completed");
			return 0;
		}
		String dividend = str.substring(0,decimalIndex); 
		long lValue;

		lValue = parseLong(dividend);
		if(lValue == 0 && !allDigits(dividend, dividend.startsWith("-") ? 1 : 0, true)) {
			dLog.prn(2,"parseFloat(): Completed");
			return 0;
		}
		long devValue = 1;
		int i = 0;
		// devValue is 10 raised to the number of fraction digits. For "3.250", devValue is 1000
		// and the fraction is 250 / 1000 = 0.25.
		for(i = 0;i<divisor.length();i++)
			devValue = devValue*10;

		if(!allDigits(divisor, 0, false)) {
			dLog.prn(2,"parseFloat(): Completed");
			return 0;
		}
		double rValue = parseLong(divisor);
		double rem = rValue/devValue;
		double res1 = lValue;

		// The fraction takes the sign of the integer part
		if (lValue < 0 || dividend.startsWith("-"))
			res1 = res1 - rem;
		else
			res1 = res1 + rem;

		dLog.prn(2,"parseFloat(): Completed");
		// Computed in double and narrowed to float only on return.
		return (float)res1;  

	}      

	private static boolean allDigits(String s, int from, boolean zerosOnly) {
		for (int k = from; k < s.length(); k++) {
			int d = Character.digit(s.charAt(k), 10);
			if (d < 0 || (zerosOnly && d != 0))
				return false;
		}
		return true;
	}

	/**
	 * Parses the string argument as a boolean. 
	 * 
	 * @param      str   a data type string containing the <code>bool</code>
	 *                   representation to be parsed.
	 * @return     true if the trimmed string equals "true" ignoring case, false otherwise.
	 */
	public boolean parseBool(String str) {
		dLog.prn(2,"parseBool(" + str + "): Started");
		if(str == null || str.trim().length() <= 0){
			dLog.prn(2,"parseBool(): Completed");
			return false;
		}
		str= str.trim();
		dLog.prn(2,"parseBool(): Completed");
		// Only "true", in any letter case, gives true; "yes" or "1" give false.
		return str.equalsIgnoreCase("true");
	}    

}
