/*
 * Finds where a named UDA (data item) is referenced inside workflow Java actions, and collects
 * every data item that a set of Java actions references. Both jobs follow the same path. Each
 * action's type comes from getActionType, which matches the action against a static cache of
 * action definitions that init loads. A per-type method then reads fixed positions of the action's
 * parameter list and checks quoted names, placeholder strings, XPath tables, decision tables, SQL
 * mappings or email fields. Script text goes to UDAConsistencyKeeperForJavaScript. Error and
 * compensation sets nested in an action are searched recursively. If init has not filled the
 * cache, every action is handled as a generic action.
 */
package com.belnonex.iflow.gui.util.udaconsistency;

import com.belnonex.iflow.actions.DBActions;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.EmailMessageStruct;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.actioneditor.JAXmlParser;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.xmluda.XPathTableRowInfo;
import com.belnonex.iflow.gui.xmluda.XPathTableUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UDAConsistencyKeeperForJavaAction {
	/**
	 * Supplies the localized labels used in location strings and the send-email class names
	 * compared in isPreV11SendEmailAction and getActionType.
	 */
	private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	/**
	 * Localized label inserted into location strings for actions found in a nested compensation
	 * set; ERROR_ACTIONS does the same for error sets.
	 */
	private static final String COMPENSATION_ACTIONS  = msgCat.getMsg("Compensation Actions");
	private static final String ERROR_ACTIONS = msgCat.getMsg("Error Actions");

	/**
	 * Prefixes of the {{Prefix ...}} placeholders in QF strings. Field and Xml are followed by a
	 * bare UDA name, while Js and JsXml are followed by script text that is scanned for
	 * references.
	 */
	private static final String UDA_PREFIX_JSXML = "JsXml";
   private static final String UDA_PREFIX_JS = "Js";
   private static final String UDA_PREFIX_XML = "Xml";
   private static final String UDA_PREFIX_FIELD = "Field";
   
   /**
    * An address token whose first character is this mark is treated as a constant address and is
    * not scanned for UDAs.
    */
   private static final char   EMAIL_ADDRESS_CONSTANT_MARK = 'C';
   private static final String EMAIL_ADDRESS_SEPARATOR = ";";
   
   	/**
   	 * These values are compared with the keys that getActionType returns, and those keys are the
   	 * name attributes of Action elements in the action definition DOM. If a name changes on either
   	 * side, the action silently falls through to generic handling.
   	 */
   	private static final String TYPE_WEB_SERVICE = "Web Service Call";
   	private static final String TYPE_EVALUATE_SCRIPT = "Evaluate Script";
   	private static final String TYPE_GET_PERFORMER = "Get Performer";
   	private static final String TYPE_GET_INITIATOR = "Get Process Initiator" ;
   	private static final String TYPE_UDA_ASSIGNMENT = "UDA Assignment";
   	private static final String TYPE_SEND_EMAIL = "SendEmail";
   	private static final String TYPE_ASSIGN_UDA_FROM_XPATH = "Assign UDA from XPath";
   	private static final String TYPE_ASSIGN_XML_TO_UDA = "Assign XML to UDA";
   	private static final String TYPE_REMOTE_COMMAND_INVOKER = "Remote Command Invoker";
   	private static final String TYPE_DELETE_SQL = "Delete SQL Java Action";
   	private static final String TYPE_INSERT_SQL = "Insert SQL Java Action";
   	private static final String TYPE_UPDATE_SQL = "Update SQL Java Action";
   	private static final String TYPE_SELECT_SQL = "Select SQL Java Action"; 
   	private static final String TYPE_ADD_SUBSTRUCTURE_IN_XML = "Add Substructure in XML";
   	private static final String TYPE_DELETE_FROM_XML = "Delete from XML"; 
   	private static final String TYPE_SET_SUBSTRUCTURE_IN_XML = "Set Substructure in XML";
   	private static final String TYPE_SET_TEXTATTR_IN_XML = "Set Text or Attribute Value in XML";
   	private static final String TYPE_UDA_ASSIGNEE_RELATION = "Set Assignee From Relationship";
   	private static final String TYPE_UDA_DECISION_TABLES = "Decision Tables";
   	  	
   	private static String LOCATION_SEPARATOR = " > ";
   	private static String LEFT_PARENTHESIS = "(";
   	private static String RIGHT_PARENTHESIS = ")";
   	
   	// cache of all java actions, in the form of mini java actions, keyed by action name, value of MiniJavaActionDef
   	private static Map javaActions = new Hashtable();
	

/**
 * Find given 'udaId' occurrence in the specified java action set.
 * 'location' is used as prefiex to describe the java action in which the 'udaId' occurred.
 */
public static void getUDALocationsInJavaActionSet(String udaId, Set locations, String location, JavaActionSet javaActionSet) {
	// A null set adds nothing. This ends the recursion for actions that have no nested error or
	// compensation set.
	if (javaActionSet != null) {
		JavaAction[] jas = javaActionSet.getJavaActions();
		for (int i = 0; i < jas.length; i++) {
			JavaAction ja = jas[i];					
			
			if (hasUDAInJavaAction(udaId, ja)) {
				// With location "Task1" and an action named "Act", the entry is "Task1(Act)". A
				// matching action "Inner" in Act's error set gives "Task1 > " plus the error label
				// plus "(Inner)". Identical strings collapse in the Set.
				locations.add(location + LEFT_PARENTHESIS + ja.getActionName() + RIGHT_PARENTHESIS);
			}
			
			// search error (1025) / compensation (1026) sets recursively
			try {
				// Nested sets are searched even when the action itself matched, so one action can
				// add several entries. A failure while fetching a nested set is logged and the
				// loop goes on with the next action.
				JavaActionSet eas = ja.getJavaActionSet(1025);
				getUDALocationsInJavaActionSet(udaId, locations, location + LOCATION_SEPARATOR + ERROR_ACTIONS, eas);
				JavaActionSet cas = ja.getJavaActionSet(1026);
				getUDALocationsInJavaActionSet(udaId, locations, location + LOCATION_SEPARATOR + COMPENSATION_ACTIONS, cas);
			} catch (Exception ex) {
				// simply ignore
				Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAsInJavaAction(): " + ex);
			}
		}
	}
}

/**
 * Detect whether the specified java action contains the 'udaId'.
 */
private static boolean hasUDAInJavaAction(String udaId, JavaAction ja) {
	if (ja == null) {
		return false;
	}
	
	// The return-value UDA is checked before any parameter parsing, and a match here skips the
	// type-specific checks.
	String retUDA = ja.getReturnValueUDAName();
	if (retUDA != null && retUDA.equals(udaId)) {
		return true;
	}
	String argUDA = ja.getArgumentsUDANames();
	String className = ja.getClassName();

	// check UDAs in the java action parameters
	String parameters[] = Utils.getParametersList(argUDA);
	boolean ret = false;
	
	//see if the action is a well-known JavaAction and it's exist in the cache
	String actionType = getActionType(ja);
	// An empty type, returned when the cache is empty or no definition matches, reaches none of
	// these branches and ends in the generic else branch.
	if (actionType.equals(TYPE_WEB_SERVICE)) {
		ret = hasUDAInWebService(udaId, parameters);
	} 
	else if (actionType.equals(TYPE_EVALUATE_SCRIPT)) {
		ret = hasUDAInEvaluateScript(udaId, parameters);
	}
	else if (actionType.equals(TYPE_GET_PERFORMER)) {
		ret = hasUDAInGetPerformer(udaId, parameters);
	}
	else if (actionType.equals(TYPE_GET_INITIATOR)) {
		ret = hasUDAInGetProcessInitiator(udaId, parameters);
	}
	else if (actionType.equals(TYPE_UDA_ASSIGNMENT)) {
		ret = hasUDAInUDAAssignment(udaId, parameters);
	}
	else if (actionType.equals(TYPE_SEND_EMAIL)) {
		ret = hasUDAInSendEmail(udaId, parameters,className);
	}
	else if (actionType.equals(TYPE_ASSIGN_UDA_FROM_XPATH)) {
		ret = hasUDAInAssignUDAFromXPath(udaId, parameters);
	}
	else if (actionType.equals(TYPE_ASSIGN_XML_TO_UDA)) {
		ret = hasUDAInAssignXMLToUDA(udaId, parameters);
	}
	else if (actionType.equals(TYPE_REMOTE_COMMAND_INVOKER)) {
		ret = hasUDAInRemoteCommandInvoker(udaId, parameters);
	}
	else if (actionType.equals(TYPE_DELETE_SQL) ||
			 actionType.equals(TYPE_INSERT_SQL) ||
			 actionType.equals(TYPE_UPDATE_SQL) ||
			 actionType.equals(TYPE_SELECT_SQL)) {
		ret = hasUDAInSQL(udaId, parameters);
	}
	else if (actionType.equals(TYPE_ADD_SUBSTRUCTURE_IN_XML) ||
			 actionType.equals(TYPE_SET_SUBSTRUCTURE_IN_XML) ||
			 actionType.equals(TYPE_SET_TEXTATTR_IN_XML)) {
		ret = hasUDAInXMLManipulatingActions(udaId, parameters);
	}
	else if (actionType.equals(TYPE_DELETE_FROM_XML)) {
		ret = hasUDAInDeleteXMLAction(udaId, parameters);
	}
	else if (actionType.equals(TYPE_UDA_ASSIGNEE_RELATION)) {
		ret = hasUDAInSetAssigneeFromRelationship(udaId, parameters);
	}
	else if (actionType.equals(TYPE_UDA_DECISION_TABLES)) {
		ret = hasUDAInDecisionTables(udaId, parameters);
	}
	else {	
		// Unknown actions get two checks: a plain name comparison of each parameter, and a script
		// scan of each raw parameter. Either one finding the UDA makes the result true.
		ret = hasUDAInGenericJavaAction(udaId, parameters);
		
		//since the action is unknown we also check if it has UDA in its javascripts
		for (int j=0; j<parameters.length; j++)
		{
			if(UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaId, parameters[j])) 
				ret = true;
		}	
	}
	return ret;
}
/**
 * Detect whether the specified XML related action contains the 'udaId'.
 */
private static boolean hasUDAInXMLManipulatingActions(String udaId, String[] parameters) {
	// Parameter 0 holds the quoted target UDA name and parameter 2 the QF string. Parameter 1 is
	// not examined.
	if (hasUDANameInQuote(udaId, parameters[0])) return true;
	if (hasUDAInQFString(udaId, parameters[2])) return true;
	
	return false;
}

/**
 * Detect whether the specified deleteXML  action contains the 'udaId'.
 */
private static boolean hasUDAInDeleteXMLAction(String udaId, String[] parameters) {
	if (hasUDANameInQuote(udaId, parameters[0])) return true;
	
	return false;
}
/**
 * Detect whether the specified generic java action contains the 'udaId'.
 */
private static boolean hasUDAInGenericJavaAction(String udaId, String[] parameters) {
	for (int i = 0; i < parameters.length; i++) {
		// Tokens equal to "sec" or "__IEC" are skipped. Every other token is compared as-is,
		// without unquoting, so it matches only when the raw parameter text equals the UDA name.
		if (!parameters[i].equals("sec") && 
				!parameters[i].equals("__IEC")) {
			if (parameters[i].equals(udaId)) return true;
		}
	}
	
	return false;
}
/**
 * Detect whether the specified SQL action contains the 'udaId'.
 */
private static boolean hasUDAInSQL(String udaId, String[] parameters) {
	Map map = null;
	try {
		// Parameter 1 is unquoted and parsed into a map of maps. If unquoting or parsing throws,
		// the action is reported as not referencing the UDA, and nothing is logged.
		map = DBActions.getMappings(JSConversions.unquote4JS(parameters[1]));
	} catch (Exception ex) {
		// simply ignore
		return false;
	}
	
	// Only the inner maps' values are compared as UDA names. Null values are skipped.
	for (Iterator it = map.values().iterator(); it.hasNext(); ) {
		Map m = (Map) it.next();
		Collection c = m.values();
		for (Iterator it1 = c.iterator(); it1.hasNext(); ) {
			String u = (String)it1.next();
			if (u != null && u.equals(udaId)) {
				return true;
			}
		}
	}
	
	return false;	
}
/**
 * Detect whether the specified Remote Command Invoker action contains the 'udaId'.
 */
private static boolean hasUDAInRemoteCommandInvoker(String udaId, String[] parameters) {
	// Parameter 0 is checked first, so a match there is reported even when the command does not
	// wait for a return.
	if (hasUDANameInQuote(udaId, parameters[0])) return true;
	try {
		// Parameter 4 serves both as the wait marker and as the return UDA name. When it reads
		// exactly "DO NOT WAIT FOR RETURN", there is no return UDA to check.
		String waitingForReturn = JSConversions.unquote4JS(parameters[4]);
		if ("DO NOT WAIT FOR RETURN".equals(waitingForReturn)) {
			return false;
		}
	} catch (Exception ex) {
		// simply ignore
		Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDAInRemoteCommandInvoker(): " + ex);
	}
	// Reached when the command waits, or when unquoting failed above. In the failure case the same
	// unquote fails again here, is logged, and yields false.
	if (hasUDANameInQuote(udaId, parameters[4])) return true;
	
	return false;
}

/**
 * Detect whether the specified Assign XML To UDA action contains the 'udaId'.
 */
private static boolean hasUDAInAssignXMLToUDA(String udaId, String[] parameters) {
	// Parameter 0 is the quoted target UDA name and parameter 1 the QF string that supplies the
	// XML.
	if (hasUDANameInQuote(udaId, parameters[0])) return true;
	if (hasUDAInQFString(udaId, parameters[1])) return true;
	
	return false;
}
/**
 * Detect whether the specified Assign UDA From XPath action contains the 'udaId'.
 */
private static boolean hasUDAInAssignUDAFromXPath(String udaId, String[] parameters) {
	// Parameter 0 is the quoted target UDA name and parameter 1 the quoted XPath table XML.
	if (hasUDANameInQuote(udaId, parameters[0])) return true;
	if (hasUDAInXPathTable(udaId, parameters[1])) return true;
	
	return false;
}
/**
 * Detect whether the specified Send Email action contains the 'udaId'.
 */
private static boolean hasUDAInSendEmail(String udaId, String[] parameters, String className) {
	// The class name selects the parameter layout. Only the pre-V11 class uses the positional
	// address lists; every other class is read as one serialized message struct in parameter 0.
	if (isPreV11SendEmailAction(className)) {
		try {
			// Parameters 0, 2 and 3 are semicolon-separated address lists, each in its own try so
			// that a bad list does not stop the next one. Parameter 1 is not examined.
			if (hasUDAInSendEmailAddresses(udaId, JSConversions.unquote4JS(parameters[0]))) return true;
		} catch (Exception ex) {
			// simply ignore
			Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDAInSendEmail() (to): " + ex);
		}
	
		try {
			if (hasUDAInSendEmailAddresses(udaId, JSConversions.unquote4JS(parameters[2]))) return true;
		} catch (Exception ex1) {
			// simply ignore
			Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDAInSendEmail() (cc): " + ex1);
		}
	
		try {
			if (hasUDAInSendEmailAddresses(udaId, JSConversions.unquote4JS(parameters[3]))) return true;
		} catch (Exception ex2) {
			// simply ignore
			Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDAInSendEmail() (bcc): " + ex2);
		}
	
		// Parameters 4 and 5 are scanned as script text without unquoting.
		if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaId, parameters[4])) return true;
		if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaId, parameters[5])) return true;
	} else {
		try {		
			// If parsing the struct fails, the failure is logged and the result is false, even if
			// some fields would have matched.
			List allParams = getEmailParametersFrom(JSConversions.unquote4JS(parameters[0]));
			for (Iterator iter = allParams.iterator(); iter.hasNext();) {
				String sw = (String) iter.next();
				if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaId, sw))
					return true;
			}
		} catch (Exception ex) {
			Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDAInSendEmail(): " + ex);
		}
	}

	return false;
}
/**
 * Detect whether addresses (semi-colon separated) contain the 'udaId'.
 */
private static boolean hasUDAInSendEmailAddresses(String udaId, String addresses) {
	// For "Cabc;Xyz", the token "Cabc" starts with the constant mark and is skipped, and only
	// "Xyz" is scanned. StringTokenizer never returns empty tokens, so ";;" adds nothing.
	StringTokenizer st = new StringTokenizer(addresses, EMAIL_ADDRESS_SEPARATOR);
	while (st.hasMoreTokens()) {
		String address = st.nextToken();
		if (address != null && address.length() != 0 && address.charAt(0) != EMAIL_ADDRESS_CONSTANT_MARK) {
			if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaId, address)) {
				return true;
			}
		}
	}

	return false;	
}
/**
 * Detect whether sendEMail action content contain the 'udaId'.
 */
private static boolean hasUDAInSendEmailContent(String udaId, String content) {
	if (content.startsWith("uda")) {
		if (content.substring(content.indexOf("/"), content.lastIndexOf("/")).equals(udaId)) {
			return true;
		}
	}

	return false;	
}
/**
 * Detect whether UDA Assignment action contains the 'udaId'.
 */
private static boolean hasUDAInUDAAssignment(String udaId, String[] parameters) {
	// The guard covers only a missing or empty list. Index 1 is still read, so a one-element list
	// throws.
	if (parameters == null || parameters.length == 0) {
		return false;
	}
	if (hasUDANameInQuote(udaId, parameters[0])) return true;
	if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaId, parameters[1])) return true;
	
	return false;
}
/**
 * Detect whether Get Process Initiator action contains the 'udaId'.
 */
private static boolean hasUDAInGetProcessInitiator(String udaId, String[] parameters) {
	// Parameter 0 is the quoted UDA that receives the result.
	if (hasUDANameInQuote(udaId, parameters[0])) return true;
	
	return false;
}
private static boolean hasUDAInGetPerformer(String udaId, String[] parameters) {
	if (hasUDANameInQuote(udaId, parameters[0])) return true;
	
	return false;
}
private static boolean hasUDAInSetAssigneeFromRelationship(String udaId, String[] parameters) {
	// Only parameter 1 is examined. It uses the same "uda ... quoted name" extraction as the WSDL
	// check.
	if (hasUDANameForRelation(udaId, parameters[1])) return true;
	
	return false;
}
private static boolean hasUDAInDecisionTables(String udaId, String[] parameters) {
	// Decision tables are read from parameters 2 and 3; see hasUDANameForDecisions.
	if (hasUDANameForDecisions(udaId, parameters)) return true;
	
	return false;
}
private static boolean hasUDAInEvaluateScript(String udaId, String[] parameters) {
	boolean ret = false;
	try {
		// The script in parameter 0 is unquoted before scanning. An unquoting failure is logged
		// and counts as no match.
		String script = JSConversions.unquote4JS(parameters[0]);
		if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaId, script))
			ret = true;
	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDAInEvaluateScript(): " + ex);
	}
	
	return ret;
}
private static boolean hasUDAInWebService(String udaId, String[] parameters) {
	// Web service parameters are read by position: 0 for the WSDL source, 4 for the return UDA, 5
	// for the QF input, 6 for the XPath table and 11 for the end point info. An array shorter than
	// twelve entries throws ArrayIndexOutOfBoundsException, which no caller here catches.
	if (hasUDANameInWsdl(udaId, parameters[0])) return true;
	if (hasUDANameInQuote(udaId, parameters[4])) return true;
	if (hasUDAInQFString(udaId, parameters[5])) return true;
	if (hasUDAInXPathTable(udaId, parameters[6])) return true;
	if (hasUDAInServiceEndPointURLJS(udaId, parameters[11])) return true;
	
	return false;
}
/**
 * Detect whether the QF string contain the 'udaId'.
 */
private static boolean hasUDAInQFString(String udaId, String qfString) {
	// The four checks are independent and any one match is enough. Js and JsXml do not collide:
	// "{{JsXml x}}" fails the Js pattern because Js must be followed by whitespace, and it fails
	// the Xml pattern because "{{" must come directly before Xml.
	if (hasUDAInQFStringForUDAName(udaId, qfString, UDA_PREFIX_FIELD)) return true;
	if (hasUDAInQFStringForUDAName(udaId, qfString, UDA_PREFIX_XML)) return true;
	if (hasUDAInQFStringForScript(udaId, qfString, UDA_PREFIX_JS)) return true;
	if (hasUDAInQFStringForScript(udaId, qfString, UDA_PREFIX_JSXML)) return true;
	
	return false;
}
/**
 * Detect whether the QF string with Javascripts/XMLs contain the 'udaId'.
 */
private static boolean hasUDAInQFStringForScript(String udaId, String qfString, String prefix) {
	// For prefix Js the pattern is \{\{Js\s+(.+?)\s*\}\}. The lazy group stops at the first "}}",
	// so "{{Js a+b }}" captures "a+b". Without DOTALL, "." does not cross a line break, so a
	// script spanning lines is not captured.
	StringBuilder pattern = new StringBuilder()
		.append("\\{\\{")
		.append(prefix)
		.append("\\s+")
		.append("(.+?)")	// javascripts
		.append("\\s*\\}\\}");

	Pattern p = Pattern.compile(pattern.toString());
	Matcher m = p.matcher(qfString);
	while (m.find()) {
		// The pattern has exactly one group, so this loop runs once per placeholder found.
		for (int i=1; i<=m.groupCount(); ++i) {
			String match = m.group(i);
			if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaId, match)) {
				return true;
			}
		}
	}
	
	return false;
}
/**
 * Detect whether the QF string with UDA names only contain the 'udaId'.
 */
private static boolean hasUDAInQFStringForUDAName(String udaId, String qfString, String prefix) {
	// Pattern.quote makes characters such as "." in the UDA name match literally. For udaId
	// "Amount" and prefix Field, "{{Field  Amount }}" matches, but "{{Field Amounts}}" does not.
	StringBuilder pattern = new StringBuilder()
		.append("\\{\\{")
		.append(prefix)
		.append("\\s+")
		.append(Pattern.quote(udaId))	// uda name, matched literally
		.append("\\s*\\}\\}");

	Pattern p = Pattern.compile(pattern.toString());
	Matcher m = p.matcher(qfString);
	if (m.find()) {
		return true;
	}
	
	return false;
}
/**
 * Detect whether the XPath table (incoming udas) contain the specified udaId.
 */
private static boolean hasUDAInXPathTable(String udaId, String parameterString) {
	try {
		String xml = JSConversions.unquote4JS(parameterString);
		if (xml == null || xml.length() <= 0) {
			return false;
		}
		
		// Only the target UDA name of each row is compared. Parse errors are logged and give
		// false.
		XPathTableRowInfo[] rowsInfo = XPathTableUtil.constructParams(DOMUtils.convertStringToDocument(xml));
		for (int i=0; i<rowsInfo.length; ++i) {
			String targetUdaName = rowsInfo[i].getTargetUDAName();
			if (targetUdaName != null && targetUdaName.equals(udaId)) {
				return true;
			}
		}
	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDAInXPathTable(): " + ex);
	}
	
	return false;	
}
/**
 * @param udaId
 * @param parameterString
 * @return true if parameterString quotes udaId.
 */
private static boolean hasUDANameInQuote(String udaId, String parameterString) {
	try {
		// The parameter is unquoted and compared exactly, case-sensitively, with the UDA name. A
		// value that fails to unquote is logged and treated as no match.
		String parameterValue = JSConversions.unquote4JS(parameterString);
		if (parameterValue != null && parameterValue.equals(udaId)) {
			return true;
		}
	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDANameInQuote(): " + ex);
	}
	
	return false;	
}
/**
 * @param udaId
 * @param parameterString
 * @return true if parameterString quotes udaId.
 */
private static boolean hasUDANameInWsdl(String udaId, String parameterString) {
	try {
		String xml = parameterString;
		// Only values starting with "uda" are considered. The name is the text between the first
		// and last double quote. For uda…"Order"… that name is Order. With no quote or a single
		// quote, substring throws; this is caught and logged, and the result is false.
		if (xml.startsWith("uda")) {
			String udaName = xml.substring(xml.indexOf("\"")+1, xml.lastIndexOf("\""));
			if (udaName != null && udaName.equals(udaId)) {
				return true;
			}
		}
	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDANameInWsdl(): " + ex);
	}
	
	return false;	
}
/**
 * @param udaId
 * @param parameterString
 * @return true if parameterString quotes udaId.
 */
private static boolean hasUDANameForRelation(String udaId, String parameterString) {
	try {
		String xml = parameterString;
		if (xml.startsWith("uda")) {
			String udaName = xml.substring(xml.indexOf("\"")+1, xml.lastIndexOf("\""));
			if (udaName != null && udaName.equals(udaId)) {
				return true;
			}
		}
	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDANameForRelation(): " + ex);
	}
	
	return false;	
}
/**
 * @param udaId
 * @return true if any row of the decision tables has udaName = udaId.
 */
private static boolean hasUDANameForDecisions(String udaId, String[] parameters) {
	try {
		// Both tables are unquoted before either is scanned, so a failure on parameter 3 also
		// skips the rows of parameter 2.
		String tableXml = JSConversions.unquote4JS(parameters[2]);
		String defaultTableXml = JSConversions.unquote4JS(parameters[3]);
		
		// convert to javaaction parameter
		List tableParams = Utils.convertFromJavaActionParameter(tableXml);
		// Each row is a Properties object, and only its udaName property is compared.
		for (int i=0; i<tableParams.size(); ++i) {
			Properties props = (Properties) tableParams.get(i);
			String udaName = props.getProperty("udaName");
			if (udaName != null && udaName.equals(udaId)) {
				return true;			
			}
		}
	
		// convert default table xml to javaaction parameter
		List defaultTableParams = Utils.convertFromJavaActionParameter(defaultTableXml);
		for (int i=0; i<defaultTableParams.size(); ++i) {
			Properties props = (Properties) defaultTableParams.get(i);
			String udaName = props.getProperty("udaName");
			if (udaName != null && udaName.equals(udaId)) {
				return true;			
			}
		}

	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDANameInQuote(): " + ex);
	}
	
	return false;	
}

/**
 * Collect all the uda references found in given 'javaActionSet' into 'dataItems'.
 */
public static void getUDAsInJavaActionSet(Plan plan, Set dataItems, JavaActionSet javaActionSet) {
	// Resolved references are added to the caller's Set, so a data item referenced many times
	// appears once.
	if (javaActionSet != null) {
		JavaAction[] jas = javaActionSet.getJavaActions();
		for (int i = 0; i < jas.length; i++) {
			getUDAsInJavaAction(plan, dataItems, jas[i]);
		}
	}
}
/**
 * Collect all the uda references found in given 'ja'.
 */
private static void getUDAsInJavaAction(Plan plan, Set dataItems, JavaAction ja) {
	if (ja == null) {
		return;
	}
	
	// Names are resolved through the plan, and names the plan does not know are dropped. This rule
	// holds for every collector below.
	String retUDA = ja.getReturnValueUDAName();
	if (retUDA != null && retUDA.length() > 0) {
		DataItemRef dataItem = plan.getDataItemRef(retUDA);
		if (dataItem != null) {
			dataItems.add(dataItem);
		}
	}
	String argUDA = ja.getArgumentsUDANames();
	String className = ja.getClassName();

	// parse all udas in java action parameters
	String parameters[] = Utils.getParametersList(argUDA);

	//see if the action is a well-known JavaAction and it's exist in the cache
	String actionType = getActionType(ja);
	// This dispatch mirrors the one in hasUDAInJavaAction. A new action type needs a branch in
	// both, or it is detected but not collected, or the other way round.
	if (actionType.equals(TYPE_WEB_SERVICE)) {
		getUDAsInWebService(plan, dataItems, parameters);
	} 
	else if (actionType.equals(TYPE_EVALUATE_SCRIPT)) {
		getUDAsInEvaluateScript(plan, dataItems, parameters);
	}
	else if (actionType.equals(TYPE_GET_PERFORMER)) {
		getUDAsInGetPerformer(plan, dataItems, parameters);
	}
	else if (actionType.equals(TYPE_GET_INITIATOR)) {
		getUDAsInGetProcessInitiator(plan, dataItems, parameters);
	}
	else if (actionType.equals(TYPE_UDA_ASSIGNMENT)) {
		getUDAsInUDAAssignment(plan, dataItems, parameters);
	}
	else if (actionType.equals(TYPE_SEND_EMAIL)) {
		getUDAsInSendEmail(plan, dataItems, parameters,className);
	}
	else if (actionType.equals(TYPE_ASSIGN_UDA_FROM_XPATH)) {
		getUDAsInAssignUDAFromXPath(plan, dataItems, parameters);
	}
	else if (actionType.equals(TYPE_ASSIGN_XML_TO_UDA)) {
		getUDAsInAssignXMLToUDA(plan, dataItems, parameters);
	}
	else if (actionType.equals(TYPE_REMOTE_COMMAND_INVOKER)) {
		getUDAsInRemoteCommandInvoker(plan, dataItems, parameters);
	}
	else if (actionType.equals(TYPE_DELETE_SQL) ||
			 actionType.equals(TYPE_INSERT_SQL) ||
			 actionType.equals(TYPE_UPDATE_SQL) ||
			 actionType.equals(TYPE_SELECT_SQL)) {
		getUDAsInSQL(plan, dataItems, parameters);
	}
	else if (actionType.equals(TYPE_ADD_SUBSTRUCTURE_IN_XML) ||
			 actionType.equals(TYPE_SET_SUBSTRUCTURE_IN_XML) ||
			 actionType.equals(TYPE_SET_TEXTATTR_IN_XML)) {
		getUDAsInXMLManipulatingActions(plan, dataItems, parameters);
	}
	else if (actionType.equals(TYPE_DELETE_FROM_XML)) {
		getUDAsInDeleteXMLAction(plan, dataItems, parameters);
	}
	else if (actionType.equals(TYPE_UDA_ASSIGNEE_RELATION)) {
		getUDAsInSetAssigneeFromRelationship(plan, dataItems, parameters);
	}
	else if (actionType.equals(TYPE_UDA_DECISION_TABLES)) {
		getUDAsInDecisionTables(plan, dataItems, parameters);
	}
	else {	
		getUDAsInGenericJavaAction(plan, dataItems, parameters);
	
		//since the action is unknown we also check if it has UDA in its javascripts
		for (int j=0; j<parameters.length; j++)
		{
			// Unknown actions also have each raw parameter scanned as script, on top of the
			// plain-name lookup.
			UDAConsistencyKeeperForJavaScript.getUDAsInScript(plan, dataItems, parameters[j]);
		}
	}

	// Nested sets are collected after the action's own parameters. A failure here is logged and
	// does not undo what was already added.
	try {
		// search error (1025) / compensation (1026) sets recursively
		JavaActionSet eas = ja.getJavaActionSet(1025);
		getUDAsInJavaActionSet(plan, dataItems, eas);
		JavaActionSet cas = ja.getJavaActionSet(1026);
		getUDAsInJavaActionSet(plan, dataItems, cas);
	} catch (Exception ex) {
		// simply ignore
		Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAsInJavaAction(): " + ex);
	}
}
/**
 * Collect all the uda references found in the DeleteXMLAction.
 */
private static void getUDAsInDeleteXMLAction(Plan plan, Set dataItems, String[] parameters) {
	getUDAInQuote(plan, dataItems, parameters[0]);
}

/**
 * Collect all the uda references found in Add Substructure,Set Substructure and Set Text/Attribute
 */
private static void getUDAsInXMLManipulatingActions(Plan plan, Set dataItems, String[] parameters) {
	getUDAInQuote(plan, dataItems, parameters[0]);
	getUDAsInQFString(plan, dataItems, parameters[2]);
}
/**
 * Collect all the uda references found as plain UDA name
 */
private static void getUDAsInGenericJavaAction(Plan plan, Set dataItems, String[] parameters) {
	for (int i = 0; i < parameters.length; i++) {
		if (!parameters[i].equals("sec") && 
				!parameters[i].equals("__IEC")) {
			// The raw token is looked up without unquoting. "sec" and "__IEC" are never looked up.
			DataItemRef dataItem = plan.getDataItemRef(parameters[i]);
			if (dataItem != null) {
				dataItems.add(dataItem);
			}
		}
	}	
}
/**
 * Collect all the uda references found in SQL action parameter.
 */
private static void getUDAsInSQL(Plan plan, Set dataItems, String[] parameters) {
	Map map = null;
	try {
		// A failure to unquote or parse the mappings silently leaves dataItems unchanged.
		map = DBActions.getMappings(JSConversions.unquote4JS(parameters[1]));
	} catch (Exception ex) {
		// simply ignore
		return;
	}
	
	for (Iterator it = map.values().iterator(); it.hasNext(); ) {
		Map m = (Map) it.next();
		Collection c = m.values();
		for (Iterator it1 = c.iterator(); it1.hasNext(); ) {
			String u = (String)it1.next();
			// Null and empty names are skipped before lookup.
			if (u != null && u.length() > 0) {
				DataItemRef dataItem = plan.getDataItemRef(u);
				if (dataItem != null) {
					dataItems.add(dataItem);
				}
			}
		}
	}	
}
/**
 * Collect all the uda references found in the Remote Command Invoker action.
 */
private static void getUDAsInRemoteCommandInvoker(Plan plan, Set dataItems, String[] parameters) {
	getUDAInQuote(plan, dataItems, parameters[0]);
	try {
		String waitingForReturn = JSConversions.unquote4JS(parameters[4]);
		// When the command does not wait, parameter 4 is a marker and not a UDA name, so it is not
		// looked up.
		if ("DO NOT WAIT FOR RETURN".equals(waitingForReturn)) {
			return;
		}
	} catch (Exception ex) {
		// simply ignore
		Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAsInRemoteCommandInvoker(): " + ex);
	}
	getUDAInQuote(plan, dataItems, parameters[4]);
}

/**
 * Collect all the uda references found in the AssignXMLToUDA action, ReturnVal UDA name, and XML input.
 */
private static void getUDAsInAssignXMLToUDA(Plan plan, Set dataItems, String[] parameters) {
	getUDAInQuote(plan, dataItems, parameters[0]);
	getUDAsInQFString(plan, dataItems, parameters[1]);
}
/**
 * Collect all the uda references found in the Assign UDA From XPath action, ReturnVal UDA name, and XPath table.
 */
private static void getUDAsInAssignUDAFromXPath(Plan plan, Set dataItems, String[] parameters) {
	getUDAInQuote(plan, dataItems, parameters[0]);
	getUDAsInXPathTable(plan, dataItems, parameters[1]);
}

/**
 * Collect all the uda references found in the Send Email action.
 */
private static void getUDAsInSendEmail(Plan plan, Set dataItems, String[] parameters, String className) {
	if (isPreV11SendEmailAction(className)) {
		try {
			// Each address list has its own try, so a failure in "to" still lets "cc" and "bcc" be
			// collected.
			getUDAInSendEmailAddresses(plan, dataItems, JSConversions.unquote4JS(parameters[0]));
		} catch (Exception ex) {
			// simply ignore
			Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAsInSendEmail() (to):" + ex);
		}
	
		try {
			getUDAInSendEmailAddresses(plan, dataItems, JSConversions.unquote4JS(parameters[2]));
		} catch (Exception ex1) {
			// simply ignore
			Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAsInSendEmail() (cc):" + ex1);
		}
	
		try {
			getUDAInSendEmailAddresses(plan, dataItems, JSConversions.unquote4JS(parameters[3]));
		} catch (Exception ex2) {
			// simply ignore
			Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAsInSendEmail() (bcc):" + ex2);
		}
	
		UDAConsistencyKeeperForJavaScript.getUDAsInScript(plan, dataItems, parameters[4]);
		UDAConsistencyKeeperForJavaScript.getUDAsInScript(plan, dataItems, parameters[5]);
	} else {
		try {
			
			// Every field of the message struct, including attachment lists, is scanned as script.
			// A parse failure logs and collects nothing from the message.
			List allParams = getEmailParametersFrom(JSConversions.unquote4JS(parameters[0]));
			for (Iterator iter = allParams.iterator(); iter.hasNext();) {
				String sw = (String) iter.next();
				UDAConsistencyKeeperForJavaScript.getUDAsInScript(plan, dataItems, sw);	
			}
		} catch (Exception ex) {
			Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAsInSendEmail() :" + ex);
		}	
	}
}


	private static List getEmailParametersFrom(String emailMessageStructParameter) throws Exception {
		// The list is ordered as to, cc and bcc entries, then from, subject and body, then file
		// and process attachments. Callers only iterate it, so the order affects only which field
		// is scanned first.
		EmailMessageStruct emst = EmailMessageStruct.convertFromXML(emailMessageStructParameter);
		List ret = new ArrayList();
		ret.addAll(Arrays.asList(emst.getTo()));
		ret.addAll(Arrays.asList(emst.getCc()));
		ret.addAll(Arrays.asList(emst.getBcc()));
		ret.add(emst.getFrom());
		ret.add(emst.getSubject());
		ret.add(emst.getBody());
		ret.addAll(Arrays.asList(emst.getFileAttachments()));
		ret.addAll(Arrays.asList(emst.getProcessAttachmentsByName()));
		ret.addAll(Arrays.asList(emst.getProcessAttachmentsByPath()));
		return ret;
	}

private static boolean isV11SendEmailAction(String className) {
	return className.equals(msgCat.getMsg("action.classname.V11.sendEmail"));
}
private static boolean isPreV11SendEmailAction(String className) {
	return className.equals(msgCat.getMsg("action.classname.preV11.sendEmail"));
}
/**
 * Parse UDA references from addresses.
 */
private static void getUDAInSendEmailAddresses(Plan plan, Set dataItems, String addresses) {
	// Same tokenizing rule as hasUDAInSendEmailAddresses: tokens that start with the constant mark
	// are skipped and the rest are scanned as script.
	StringTokenizer st = new StringTokenizer(addresses, EMAIL_ADDRESS_SEPARATOR);
	while (st.hasMoreTokens()) {
		String address = st.nextToken();
		if (address != null && address.length() != 0 && address.charAt(0) != EMAIL_ADDRESS_CONSTANT_MARK) {
			UDAConsistencyKeeperForJavaScript.getUDAsInScript(plan, dataItems, address);
		}
	}
}

/**
 * Collect all the uda references found in the UDAAssignment, parameterName,parameterValue.
 */
private static void getUDAsInUDAAssignment(Plan plan, Set dataItems, String[] parameters) {
	// Parameter 0 is the quoted target name and parameter 1 the value expression, scanned as
	// script.
	getUDAInQuote(plan, dataItems, parameters[0]);
	UDAConsistencyKeeperForJavaScript.getUDAsInScript(plan, dataItems, parameters[1]);
}
/**
 * Collect all the uda references found in the GetProcessInitiator action, ReturnVal UDA name.
 */
private static void getUDAsInGetProcessInitiator(Plan plan, Set dataItems, String[] parameters) {
	// Parameter 0 is the quoted UDA that receives the initiator.
	getUDAInQuote(plan, dataItems, parameters[0]);
}
private static void getUDAsInGetPerformer(Plan plan, Set dataItems, String[] parameters) {
	getUDAInQuote(plan, dataItems, parameters[0]);	
}
private static void getUDAsInSetAssigneeFromRelationship(Plan plan, Set dataItems, String[] parameters) {
	// Only parameter 1 is used, through the same quote extraction as the WSDL parameter.
	getUDAForRelation(plan, dataItems, parameters[1]);	
}
private static void getUDAsInDecisionTables(Plan plan, Set dataItems, String[] parameters) {
	getUDAForDecision(plan, dataItems, parameters);	
}

private static void getUDAsInEvaluateScript(Plan plan, Set dataItems, String[] parameters) {
	try {
		// The script in parameter 0 is unquoted first. A failure is logged and adds nothing.
		String script = JSConversions.unquote4JS(parameters[0]);
		UDAConsistencyKeeperForJavaScript.getUDAsInScript(plan, dataItems, script);
	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAsInEvaluateScript(): " + ex);
	}
}
/**
 * Collect all the uda references found in the web service call action parameters.
 */
private static void getUDAsInWebService(Plan plan, Set dataItems, String[] parameters) {
	// The positions match hasUDAInWebService, so the same twelve-entry minimum applies.
	getUDAInWsdl(plan, dataItems, parameters[0]);
	getUDAInQuote(plan, dataItems, parameters[4]);
	getUDAsInQFString(plan, dataItems, parameters[5]);
	getUDAsInXPathTable(plan, dataItems, parameters[6]);
	getUDAInServiceEndPointURLJS(plan,dataItems, parameters[11]);
}
/**
 * Collect all the uda references found in the QF string input parameter.
 */
private static void getUDAsInQFString(Plan plan, Set dataItems, String qfString) {
	// Field and Xml placeholders contribute names directly; Js and JsXml placeholders contribute
	// whatever the script scan finds.
	getUDAsInQFStringForUDAName(plan, dataItems, qfString, UDA_PREFIX_FIELD);
	getUDAsInQFStringForUDAName(plan, dataItems, qfString, UDA_PREFIX_XML);
	getUDAsInQFStringForScript(plan, dataItems, qfString, UDA_PREFIX_JS);
	getUDAsInQFStringForScript(plan, dataItems, qfString, UDA_PREFIX_JSXML);
}
/**
 * Collect all the uda references found in the QF string with embedded Javascripts/XMLs.
 */
private static void getUDAsInQFStringForScript(Plan plan, Set dataItems, String qfString, String prefix) {
	// Same pattern as hasUDAInQFStringForScript. Each captured script between "{{Prefix " and the
	// first "}}" is handed to the script collector.
	StringBuilder pattern = new StringBuilder()
		.append("\\{\\{")
		.append(prefix)
		.append("\\s+")
		.append("(.+?)")	// javascripts
		.append("\\s*\\}\\}");

	Pattern p = Pattern.compile(pattern.toString());
	Matcher m = p.matcher(qfString);
	while (m.find()) {
		for (int i=1; i<=m.groupCount(); ++i) {
			String match = m.group(i);
			UDAConsistencyKeeperForJavaScript.getUDAsInScript(plan, dataItems, match);
		}
	}
}
/**
 * Collect all the uda references found in the QF string with plain UDA names only.
 */
private static void getUDAsInQFStringForUDAName(Plan plan, Set dataItems, String qfString, String prefix) {
	// Unlike the detection pattern, which matches one given name literally, this one captures any
	// run of word characters. "{{Xml Order_1}}" yields Order_1, while "{{Field a.b}}" yields
	// nothing because "." is not a word character.
	StringBuilder pattern = new StringBuilder()
		.append("\\{\\{")
		.append(prefix)
		.append("\\s+")
		.append("(\\w+?)")	// uda name
		.append("\\s*\\}\\}");

	Pattern p = Pattern.compile(pattern.toString());
	Matcher m = p.matcher(qfString);
	while (m.find()) {
		for (int i=1; i<=m.groupCount(); ++i) {
			String match = m.group(i);
			DataItemRef dataItem = plan.getDataItemRef(match);
			if (dataItem != null) {
				dataItems.add(dataItem);
			}
		}
	}
}
/**
 * Collect all the uda references in given 'parameterString'.
 */
private static void getUDAsInXPathTable(Plan plan, Set dataItems, String parameterString) {
	try {
		String xml = JSConversions.unquote4JS(parameterString);
		if (xml != null && xml.length() > 0) {
			// Each row's target UDA name is looked up in the plan. An empty or unparsable table
			// adds nothing.
			XPathTableRowInfo[] rowsInfo = XPathTableUtil.constructParams(DOMUtils.convertStringToDocument(xml));
			for (int i=0; i<rowsInfo.length; ++i) {
				DataItemRef dataItem = plan.getDataItemRef(rowsInfo[i].getTargetUDAName());
				if (dataItem != null) {
					dataItems.add(dataItem);
				}
			}
		}
	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAsInXPathTable(): " + ex);
	}	
}
/**
 * Collect the uda reference found in the given 'parameterString'.
 */
private static void getUDAInQuote(Plan plan, Set dataItems, String parameterString) {
	try {
		String parameterValue = JSConversions.unquote4JS(parameterString);
		// Empty or null unquoted values are skipped before lookup.
		if (parameterValue != null && parameterValue.length() > 0) {
			DataItemRef dataItem = plan.getDataItemRef(parameterValue);
			if (dataItem != null) {
				dataItems.add(dataItem);
			}
		}
	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAInQuote(): " + ex);
	}
}
/**
 * Collect the uda reference found in the given 'parameterString'.
 */
private static void getUDAInWsdl(Plan plan, Set dataItems, String parameterString) {
	try {
		String xml = parameterString;
		// The name is extracted as in hasUDANameInWsdl. Values without "uda" at the start, or
		// without a usable pair of quotes, add nothing.
		if (xml.startsWith("uda")) {
			String udaName = xml.substring(xml.indexOf("\"")+1, xml.lastIndexOf("\""));
			if (udaName != null && udaName.length() > 0) {
				DataItemRef dataItem = plan.getDataItemRef(udaName);
				if (dataItem != null) {
					dataItems.add(dataItem);
				}
			}
		}
	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAInWsdl(): " + ex);
	}
}
/**
 * Collect the uda reference found in the given 'parameterString'.
 */
private static void getUDAForRelation(Plan plan, Set dataItems, String parameterString) {
	try {
		String xml = parameterString;
		if (xml.startsWith("uda")) {
			// The same quote extraction as getUDAInWsdl, applied to the relationship parameter.
			String udaName = xml.substring(xml.indexOf("\"")+1, xml.lastIndexOf("\""));
			if (udaName != null && udaName.length() > 0) {
				DataItemRef dataItem = plan.getDataItemRef(udaName);
				if (dataItem != null) {
					dataItems.add(dataItem);
				}
			}
		}
	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.getUDAForRelation(): " + ex);
	}
}
/**
 * Collect the udas found in the given 'parameters'
 */
private static void getUDAForDecision(Plan plan, Set dataItems, String[] parameters ) {
	try {
		// As in hasUDANameForDecisions, both parameters are unquoted up front. A failure in either
		// one skips both tables.
		String tableXml = JSConversions.unquote4JS(parameters[2]);
		String defaultTableXml = JSConversions.unquote4JS(parameters[3]);

		// convert to javaaction parameter
		List tableParams = Utils.convertFromJavaActionParameter(tableXml);
		for (int i=0; i<tableParams.size(); ++i) {
			Properties props = (Properties) tableParams.get(i);
			String udaName = props.getProperty("udaName");
			if (udaName != null && udaName.length() > 0) {
				DataItemRef dataItem = plan.getDataItemRef(udaName);
				if (dataItem != null) {
					dataItems.add(dataItem);
				}
			}
		}
		
		// convert default table xml to javaaction parameter
		List defaultTableParams = Utils.convertFromJavaActionParameter(defaultTableXml);
		for (int i=0; i<defaultTableParams.size(); ++i) {
			Properties props = (Properties) defaultTableParams.get(i);
			String udaName = props.getProperty("udaName");
			if (udaName != null && udaName.length() > 0) {
				DataItemRef dataItem = plan.getDataItemRef(udaName);
				if (dataItem != null) {
					dataItems.add(dataItem);
				}
			}
		}
		
	} catch (Exception ex) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.hasUDANameInQuote(): " + ex);
	}
}

private static String getActionType(JavaAction ja)
{
	String key = "";
	// The first matching cache entry in Hashtable iteration order is returned. That order is not
	// specified, so if two definitions match the same action, which key wins is not fixed.
	for (Iterator iter = javaActions.keySet().iterator(); iter.hasNext();) {			
		key = (String) iter.next();			
		MiniJavaActionDef mjd1 = (MiniJavaActionDef)javaActions.get(key);
		// A normal match needs class name, method name and editor class name all equal to the
		// definition's values.
		if (mjd1.getClassName().equals(ja.getClassName()) &&
				mjd1.getMethodName().equals(ja.getMethodName()) &&
				mjd1.getEditorClassName().equals(ja.getEditorClassName()))
			return key;
		// pre-V11 sendemail actions are matched by editor class name only
		else if (ja.getClassName().equals(msgCat.getMsg("action.classname.preV11.sendEmail")) && 
				(mjd1.getEditorClassName().equals(ja.getEditorClassName())))
					return key;
	}
	
		// An empty string, rather than null, lets callers call equals on the result without a null
		// check. It matches no TYPE_ constant.
		return "";
}

private static void getAllJavaActions(Element ele, Map actions) {
		// The Action tag is matched case-insensitively, and the search does not descend into an
		// Action element. If two actions share a name attribute, the later one overwrites the
		// earlier in the map.
		if (ele.getTagName().equalsIgnoreCase("Action")) {
			String actionName = ele.getAttribute("name");
			String className = DOMUtils.getChildValue(ele, "ClassName");
			String methodName = DOMUtils.getChildValue(ele, "MethodName");
			String editorName = DOMUtils.getChildValue(ele, "EditorClassName");
			actions.put(actionName, new MiniJavaActionDef(className,methodName,editorName));
			return;
		}
		
		NodeList nl = ele.getChildNodes();
		// Only element children are visited. Text and comment nodes are skipped.
		for (int i=0; i<nl.getLength(); ++i) {
			Node child = nl.item(i);
			if (child != null && child.getNodeType() == Node.ELEMENT_NODE) {
				getAllJavaActions((Element)child, actions);
			}
		}

}

public static void init(WFSession session) throws ModelException {
		
	
	// The cache is loaded only while empty, so later calls with another session do nothing. init
	// must run before any lookup for actions to be recognized by type instead of handled as
	// generic.
	if (javaActions.size() == 0) {
		getAllJavaActions(JAXmlParser.getJavaActionDOM(session), javaActions);
	}
}
/**
 * Detect whether the serviceEndPointURLJS contains the 'udaId'.
 */
private static boolean hasUDAInServiceEndPointURLJS(String udaId,String serviceEndPointURL) {
	// A null or blank end point parameter is rejected before any XML parsing.
	if (serviceEndPointURL == null || serviceEndPointURL.trim().length() == 0)
		return false;
	
	// Null means the XML has no ServiceEndPointURLJS element or could not be parsed. Either way
	// nothing is checked.
	String urlJS = getEndPointURLJS(serviceEndPointURL);
						
	if (urlJS == null) return false;
	
	if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaId, urlJS)) {
		return true;
	}
	
	return false;
}
/**
 * Collect all the uda references found in serviceEndPointURLJS.
 */
private static void getUDAInServiceEndPointURLJS(Plan plan, Set dataItems, String endPointInfo) {
	if (endPointInfo == null || endPointInfo.trim().length() == 0)
		return;
	
	String urlJS = getEndPointURLJS(endPointInfo);
			
	if (urlJS == null) return;
	
	// An end point expression that is exactly UDA_GET_PREFIX + name + UDA_GET_SUFFIX is
	// collected directly. Any other expression is scanned as script.
	if (urlJS.startsWith(ExprBuilderConstants.UDA_GET_PREFIX) && urlJS.endsWith(ExprBuilderConstants.UDA_GET_SUFFIX)) {
		// The name is the text between the prefix and the suffix. An empty name is skipped.
		String udaName = urlJS.substring(ExprBuilderConstants.UDA_GET_PREFIX.length(), urlJS.length() - ExprBuilderConstants.UDA_GET_SUFFIX.length());
		if (udaName.length() > 0) {
			DataItemRef dataItem = plan.getDataItemRef(udaName);
			if (dataItem != null) {
				dataItems.add(dataItem);
			}
		}
	} else {
		UDAConsistencyKeeperForJavaScript.getUDAsInScript(plan, dataItems, urlJS);
	}

	return;
}
	
/**
 * Get &lt;ServiceEndPointURLJS&gt; URL expr. Return null if it is not specified.
 */
private static String getEndPointURLJS(String xmlString) { 
	try {
		// The unquoted XML is parsed, and elements two levels below the parsed node are searched.
		// The first one named ServiceEndPointURLJS supplies the result.
		Enumeration e1 = DOMUtils.getChildElements(DOMUtils.convertStringToDom(JSConversions.unquote4JS(xmlString)));
		while (e1.hasMoreElements()) {
			Element el1 = (Element) e1.nextElement();
			if (el1.getTagName() == null) continue;
			
			Enumeration e2 = DOMUtils.getChildElements(el1);
			while (e2.hasMoreElements()) {
				Element el2 = (Element) e2.nextElement();
				String fieldName = el2.getTagName();
				if (fieldName != null && fieldName.equals("ServiceEndPointURLJS") ) {
					return DOMUtils.textValueOf(el2, true);
				} 
			}// <ServiceEndPointURLJS> not found
		}// <ServiceEndPointURLJS> not found
	} catch (Exception e) {
		Log.println(0, "UDAConsistencyKeeperForJavaAction.getEndPointURLJS(): " + e);
	}
	// Reached when no such element exists or when unquoting or parsing threw. The exception has
	// already been logged.
	return null;
}


}
