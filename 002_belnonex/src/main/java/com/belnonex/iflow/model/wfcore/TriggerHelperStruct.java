/*
 * Turns a stored trigger definition, whose conditions and actions are JavaScript text, into
 * editable fields and back again. The constructor joins the two scripts and extracts their
 * noOp(...) marker calls with JavaScriptNoOpParser. It sorts their arguments, by first argument,
 * into index-aligned vector pairs, then folds those into the public dataMapp and corrMap tables
 * with UDA ids replaced by names. getTriggerDefinitionStruct runs the other way: it refills the
 * private vectors from those tables and regenerates both scripts. It writes a noOp for every field
 * beside the executable code, so the text can be parsed again.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.dataobjects.TriggerMapKey;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.JavaScriptNoOpParser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class to act as both an intermediary between a TriggerDefinitionStruct and 
 * NoOps, and as a container for maintaining the state of a trigger definition
 * as it is added, modified, or viewed.
 */
public class TriggerHelperStruct {
	/**
	 * First argument of every generated noOp call; parsing keeps a noOp only when its first
	 * argument equals the marker being collected, so these strings must match between generation
	 * and parsing.
	 */
	private static final String CONTROL_CONDITION_MARKER = "controlCondition";
	private static final String DATA_MAP_MARKER = "dataMap";
	private static final String CORRELATION_MAP_MARKER = "correlationMap";
	private static final String MAKE_CHOICE_MARKER = "makeChoice";

	private static final String TAB = "\t";

	/**
	 * Trigger type as used by the switches below: 0 builds a create-process script, 1 a
	 * make-choice script; any other value, including the initial -1, yields no scripts.
	 */
	public int type = -1;
	public long id = -1, planId = -1, nodeId = -1;
	public int state = 0;
	public String label = null, desc = null;
	/**
	 * Set to 1 by the converting constructor only for type 1; otherwise it keeps -1 unless a
	 * caller assigns it.
	 */
	public int paramType = -1;
	public String hint = null;

	// used in all triggers
	public Vector controlConditions = new Vector();

	// used in MakeChoice Triggers
	public Vector actionConditions = new Vector();
	/**
	 * Index-aligned with actionConditions: the parameter at i is the choice made when the
	 * condition at i is the first one that holds.
	 */
	public Vector actionParams = new Vector();

	// used in CreateProcess and MakeChoice Triggers...
	public Hashtable dataMapp = new Hashtable();

	// used in MakeChoice in correlationMap...
	public Hashtable corrMap = new Hashtable();

	//***** to keep the values out of the struct...
	private Vector dataMapUdaNames = new Vector();
	private Vector dataMapXpaths = new Vector();
	private Vector corrMapUdaNames = new Vector();
	private Vector corrMapXpaths = new Vector();
	/**
	 * Each array is a [keys, values] pair aliasing the named vectors, so parse methods that append
	 * to vects[0] and vects[1] fill those vectors directly; the two vectors of a pair must stay
	 * the same length.
	 */
	private Vector[] dataMapVects = null;
	private Vector[] corrMapVects = null;
	private Vector[] actionMapVects = null;
	//***** to keep the values out of the struct...
	
	private static final String SINGLE_QUOTE_STR = "'";
	/**
	 * Placeholders written in place of quotes inside noOp string arguments, because those
	 * arguments are themselves single-quoted in the script; unescapeQuotes turns them back when
	 * parsing.
	 */
	private static final String ESCAPED_SINGLE_QUOTE = "#apos;";
	private static final String DOUBLE_QUOTE_STR = "\"";
	private static final String ESCAPED_DOUBLE_QUOTE = "#quot;";

	/**
	 * The scripts shown are regenerated from the private vectors as they stand, not from dataMapp
	 * and corrMap, so table edits appear only after getTriggerDefinitionStruct has refilled the
	 * vectors. An unknown type yields a null array, replaced by an empty one so both entries print
	 * as null.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("id=").append(id);
		sb.append(", type=").append(type);
		sb.append(", planId=").append(planId);
		sb.append(", nodeId=").append(nodeId);
		sb.append(", state=").append(state);
		sb.append(", label=").append(label);
		sb.append(", desc=").append(desc);
		sb.append(", paramType=").append(paramType);
		// we need to display represented trigger value.
		String[] ss = generateScripts();
		if (ss == null)
			ss = new String[2];
		sb.append(", conditions=").append(ss[0]);
		sb.append(", actions=").append(ss[1]);
		sb.append(", hint=").append(hint);
		sb.append("}");
		return sb.toString();
	} // toString

	/**
	 * Must run before any parsing or script generation, since those methods reach the vectors only
	 * through these arrays.
	 */
	private void setupVectArrays() {
		//***** to keep the values out of the struct...
		this.dataMapVects = new Vector[2];
		this.dataMapVects[0] = this.dataMapUdaNames;
		this.dataMapVects[1] = this.dataMapXpaths;

		this.corrMapVects = new Vector[2];
		this.corrMapVects[0] = this.corrMapUdaNames;
		this.corrMapVects[1] = this.corrMapXpaths;

		this.actionMapVects = new Vector[2];
		this.actionMapVects[0] = this.actionConditions;
		this.actionMapVects[1] = this.actionParams;
		//***** to keep the values out of the struct...
	} // setupVectArrays

	public TriggerHelperStruct() {
		setupVectArrays();
	} // no-arg ctor

	/**
	 * dsdes supplies the id-to-name map and is iterated directly, so it must be non-null; an empty
	 * array leaves every UDA value as parsed.
	 */
	public TriggerHelperStruct(
		TriggerDefinitionStruct tds,
		DataSetDefinitionElementStruct[] dsdes)
		throws Exception {
		this.setupVectArrays();

		Hashtable udaNameMap = this.getUdaNameMappings(dsdes);
		this.type = tds.typeId;
		this.id = tds.id;
		this.planId = tds.processDefinitionId;
		this.nodeId = tds.activityDefinitionId;
		this.state = tds.state;
		this.label = tds.label;
		this.desc = tds.description;
		this.hint = tds.hint;

		// only make choice triggers get a parameter type
		if (this.type == 1) // makeChoice
			this.paramType = 1;
		
		// Conditions and actions are scanned as one string, so a noOp is collected whichever
		// script it was written into; the makeChoice and dataMap noOps, for instance, sit in the
		// actions script.
		String[] noops = JavaScriptNoOpParser.findNoOps(tds.conditions + tds.actions);
		this.parseScripts(noops);

		// change the data map struct into strings...
		for (int i = 0; i < this.dataMapVects[0].size(); i++) {
			TriggerMapKey mk = (TriggerMapKey) this.dataMapVects[0].elementAt(i);
			String uda = mk.getUdaName(); // use uda, not uda-name
			String udaXPath = mk.getUdaXPath();
			if (udaNameMap != null && udaNameMap.containsKey(uda)) { // uda_name exists... use it
				uda = (String) udaNameMap.get(uda);
			}

			this.dataMapp.put(new TriggerMapKey(uda, udaXPath), this.dataMapVects[1].elementAt(i));
		} // for

		// Same rekeying for correlation maps, whose keys are plain strings rather than
		// TriggerMapKey.
		for (int i = 0; i < this.corrMapVects[0].size(); i++) {
			String uda = (String) this.corrMapVects[0].elementAt(i); // uda
			if (udaNameMap != null && udaNameMap.containsKey(uda)) { // uda_name exists... use it
				uda = (String) udaNameMap.get(uda);
			}

			this.corrMap.put(uda, this.corrMapVects[1].elementAt(i));
		} // for

	} // ctor

	/**
	 * Maps each element's id to its name; the constructor uses this to replace UDA values read
	 * from scripts by their names.
	 */
	private Hashtable getUdaNameMappings(DataSetDefinitionElementStruct[] udas) {
		Hashtable udaLs = new Hashtable();
		for (int i = 0; i < udas.length; i++) {
			udaLs.put(udas[i].id, udas[i].name);
		}
		return udaLs;
	} // getUdaNameMappings

	// the trigger's type is now known. read the noOps and populate the datamember vectors...
	private void parseScripts(String[] noops) {
		// Type 0 reads control conditions and data maps, type 1 also reads correlation maps and
		// condition/parameter pairs, and other types read nothing; the vectors are appended to,
		// never cleared here.
		switch (this.type) {
			case 0 :
				{
					this.getControlConditions(noops, this.controlConditions);
					this.getDataMaps(noops, this.dataMapVects);
					break;
				} // createPI

			case 1 :
				{
					this.getControlConditions(noops, this.controlConditions);
					this.getDataMaps(noops, this.dataMapVects);
					this.getCorrelationMaps(noops, this.corrMapVects);
					this.getMakeChoiceConditions(noops, this.actionMapVects);
					break;
				} // makeChoice

			default :
				break;
		} // switch
	} // parseScripts

	/**
	 * Clears and refills the private vectors from dataMapp and corrMap because script generation
	 * reads only the vectors; key and value are appended in the same iteration, keeping index i
	 * paired. Hashtable enumeration order is unspecified, so regenerated entries may come out in a
	 * different order than parsed.
	 */
	public TriggerDefinitionStruct getTriggerDefinitionStruct() {
		this.dataMapUdaNames.removeAllElements();
		this.dataMapXpaths.removeAllElements();

		this.corrMapUdaNames.removeAllElements(); // vector of String(uda)
		this.corrMapXpaths.removeAllElements();

		Enumeration keys = this.dataMapp.keys();
		while (keys.hasMoreElements()) {
			Object currentKey = keys.nextElement();
			this.dataMapUdaNames.addElement(currentKey); // vector of TriggerMapKey(uda, udaXpath)
			this.dataMapXpaths.addElement(this.dataMapp.get(currentKey)); // vector of xpath
		} // loop thru datamap

		keys = this.corrMap.keys();
		while (keys.hasMoreElements()) {
			Object currentKey = keys.nextElement();
			this.corrMapUdaNames.addElement(currentKey); // vector of String(uda)
			this.corrMapXpaths.addElement(this.corrMap.get(currentKey));
		} // loop thru corrmap

		TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
		tds.id = this.id;
		tds.typeId = this.type;
		tds.processDefinitionId = this.planId;
		tds.activityDefinitionId = this.nodeId;
		tds.state = this.state;
		tds.label = this.label;
		tds.description = this.desc;
		tds.hint = this.hint;

		// For types 0 and 1, index 0 is the conditions script and index 1 the actions script.
		String[] scripts = new String[2];
		scripts = generateScripts();
		tds.conditions = scripts[0];
		tds.actions = scripts[1];

		return tds;
	} // getTriggerDefinitionStruct

	/**
	 * Returns null for any type other than 0 or 1, after printing that type to standard output.
	 */
	private String[] generateScripts() {
		String[] scripts = null;

		switch (this.type) {
			case 0 :
				scripts = generateCreateProcessTriggerScripts();
				break;

			case 1 :
				scripts = generateMakeChoiceTriggerScripts();
				break;

			default :
				System.out.println("Unknown trigger type : " + this.type);
				break;
		} // switch

		return scripts;
	} // generateScripts

	/**
	 * Writes one noOp per condition, then an if that ANDs all conditions to set isQualifiedEvent;
	 * conditions a>1 and b give if (a>1 && b), and none give if (true), so a trigger without
	 * conditions always qualifies. The noOp copy is escaped; the if copy is written verbatim.
	 */
	private StringBuffer addControlConditionsToScript(StringBuffer strBuf) {
		int vectSize = this.controlConditions.size();
		for (int i = 0; i < vectSize; i++) {
			strBuf.append("noOp").append("('").append(CONTROL_CONDITION_MARKER).append("', ");
			strBuf.append("'").append(escapeQuotes((String) this.controlConditions.elementAt(i))).append("')").append(";\n");
		} // for
		strBuf.append("var isQualifiedEvent = false").append(";\n");
		strBuf.append("if (");
		// Joins all but the last condition with &&, so the last one is appended after the loop
		// with no trailing operator.
		for (int i = 0; i < vectSize - 1; i++) {
			strBuf.append((String) this.controlConditions.elementAt(i)).append(" && ");
		} // for

		if (vectSize > 0) {
			strBuf.append((String) this.controlConditions.elementAt(vectSize - 1));
		} else {
			strBuf.append("true");
		}

		strBuf.append(")").append("\n");
		strBuf.append("{").append("\n");
		strBuf.append(TAB).append("isQualifiedEvent = true").append(";\n");
		strBuf.append("}").append("\n");
		
		return strBuf;
	} // addControlConditionsToScript

	// Note: The noops represent xpath values; add the interpreter funcs also 
	private StringBuffer addDataMapsToScript(StringBuffer strBuf, String indentation) {
		// The first loop writes noOp('dataMap', name, xpath[, udaXPath]) with arguments at
		// positions 1, 2 and 3, matching what processTwoParameterNoOps reads back; the second loop
		// writes the executable assignment for each entry.
		int vectSize = this.dataMapUdaNames.size();
		for (int i = 0; i < vectSize; i++) {
			TriggerMapKey mk = (TriggerMapKey) this.dataMapUdaNames.elementAt(i); 
			String udaName = escapeQuotes(mk.getUdaName());
			String udaXPath = escapeQuotes(mk.getUdaXPath());

			strBuf.append(indentation);
			strBuf.append("noOp").append("('").append(DATA_MAP_MARKER).append("', ");
			strBuf.append("'").append(udaName).append("', ");
			strBuf.append("'").append(
					escapeQuotes((String) this.dataMapXpaths.elementAt(i))).append("'");

			// The fourth argument is written only for entries with a UDA XPath, the same condition
			// that selects setUdaValueWithXPath below.
			if (udaXPath != null) {
				strBuf.append(", '" + udaXPath + "'");
			}
			strBuf.append(")").append(";\n");
		} // for

		for (int i = 0; i < vectSize; i++) {
			strBuf.append(indentation);

			TriggerMapKey mk = (TriggerMapKey) this.dataMapUdaNames.elementAt(i);
			String udaName = mk.getUdaName();
			String udaXPath = mk.getUdaXPath();

			// Note: UDA names with a numeric as the first char need mangling.
			char firstChar = udaName.charAt(0);
			// Names must be non-empty because charAt(0) is read; a name such as 2ndAmount is
			// emitted as illegal_uda_name_2ndAmount in the call, while the noOp above keeps the
			// unprefixed name.
			if (firstChar >= '0' && firstChar <= '9')
			{
				udaName = "illegal_uda_name_" + udaName; // use a well-known prefix
			}

			String methodName = null;
			if (udaXPath == null) //old style
				methodName = "pi.setUdaValue('";
			else
				//new style
				methodName = "pi.setUdaValueWithXPath('";
			// Drops the first and last characters of the quote4JS result, leaving the converted
			// body to sit between the script's own single quotes.
			udaName = JSConversions.quote4JS(udaName).substring(1,
					JSConversions.quote4JS(udaName).length() - 1);
			strBuf.append(methodName).append(udaName).append("',").append(" ");

			// The event XPath is written unescaped here, unlike its noOp copy.
			strBuf.append("eventData.getXMLData('").append(
					(String) this.dataMapXpaths.elementAt(i)).append(
					"')");

			if (udaXPath != null)
			{
				strBuf.append(", '" + udaXPath + "'");
			}
			strBuf.append(")").append(";\n");
		}

		return strBuf;
	} // addDataMapsToScript

	/**
	 * Emits all the noOps first, then one addCorrelationMap call per entry; those calls rely on
	 * the piLocator variable declared just before this method runs in the make-choice script.
	 */
	private StringBuffer addCorrelationMapsToScript(StringBuffer strBuf) {
		// 1. the noOps for correlation map.
		int vectSize = this.corrMapUdaNames.size();
		for (int i = 0; i < vectSize; i++) {
			strBuf.append("noOp").append("('").append(CORRELATION_MAP_MARKER).append("', ");
			strBuf.append("'").append(
					escapeQuotes((String) this.corrMapUdaNames.elementAt(i))).append("', ");
			strBuf.append("'").append(
					escapeQuotes((String) this.corrMapXpaths.elementAt(i))).append("')").append(
					";\n");
		} // for

		// 2. the code for correlation map.
		for (int i = 0; i < vectSize; i++) {
			// quote the name for JavaScript, then strip the surrounding quotes
			String quotedUdaName =
				JSConversions.quote4JS(((String) this.corrMapUdaNames.elementAt(i)));
			String tempUdaName = quotedUdaName.substring(1, quotedUdaName.length() - 1); // lose the quotes
			strBuf.append("piLocator.addCorrelationMap(").append("'").append(tempUdaName).append(
					"',");
			// For example, /a/b for UDA x becomes
			// piLocator.addCorrelationMap('x',eventData.getXMLData('/a/b')); whereas an expression
			// containing ColumnAfter is placed as written before the closing parenthesis.
			String expression = ((String) this.corrMapXpaths.elementAt(i));
			// if the expression contains a ColumnAfter or ColumnBefore call, don't wrap it in
			// eventData.getXMLData()
			if ((expression.indexOf("ColumnAfter") == -1)
				&& (expression.indexOf("ColumnBefore") == -1)) {
				strBuf.append("eventData.getXMLData(").append(
						"'").append(expression).append(
						"'))").append(";\n");
			} else {
				strBuf.append(expression).append(")").append(";\n");
			}
		} // for

		return strBuf;
	} // addCorrelationMapsToScript

	/**
	 * The actions script tests isQualifiedEvent, which only the conditions script declares, so the
	 * two must run in one scope with conditions first. Actions get a process instantiator for
	 * pdid, set UDAs from the event data and start a new process.
	 */
	public String[] generateCreateProcessTriggerScripts() {
		String[] scripts = new String[2]; // conditions and actions

		StringBuffer strBuf = new StringBuffer(); // common for conditions and actions

		strBuf = addControlConditionsToScript(strBuf);

		scripts[0] = strBuf.toString();
		// Reuses the same buffer for the actions script once the conditions text has been
		// captured.
		strBuf.setLength(0);

		strBuf.append("if (isQualifiedEvent == true)").append("\n");
		strBuf.append("{").append("\n");
			strBuf.append(TAB).append("pi = getProcessInstantiator(pdid)").append(";\n");
			strBuf.append(TAB).append("uda = pi.uda").append(";\n");
			strBuf = addDataMapsToScript(strBuf, TAB);
		
			strBuf.append(TAB).append("pi.startNewProcess()").append(";\n");
		strBuf.append("} // if isQualifiedEvent").append("\n");

		scripts[1] = strBuf.toString();

		return scripts;
	} // generateCreateProcessTriggerScripts

	/**
	 * Actions locate process instances through the correlation maps, then for each instance apply
	 * the data maps and pick the first action condition that holds, passing its parameter with
	 * adid to makeChoice. The names pdid, adid and eventData must exist where the script runs.
	 */
	public String[] generateMakeChoiceTriggerScripts() {
		String[] scripts = new String[2];

		StringBuffer strBuf = new StringBuffer();
		
		strBuf = addControlConditionsToScript(strBuf);		
		
		scripts[0] = strBuf.toString();
		strBuf.setLength(0);

		strBuf.append("if (isQualifiedEvent == true)").append("\n");
		strBuf.append("{").append("\n");
		
		strBuf.append("var piLocator = getProcessLocator(pdid, adid)").append(";\n");
		strBuf = addCorrelationMapsToScript(strBuf);
		strBuf.append("var piIdArray = piLocator.locateProcessInstances()").append(";\n");
		
		strBuf.append("for(var i = 0; i < piIdArray.length; i++)").append("\n");
		strBuf.append("{").append("\n");
		
		strBuf.append(TAB).append("var procInst = getProcessInstance(piIdArray[i])").append(";\n");
		strBuf.append(TAB).append("var uda = procInst.uda").append(";\n");

		strBuf.append(TAB).append("var pi = procInst").append(";\n");
		strBuf.append(TAB).append("var choiceToMake").append(";\n");
		strBuf = addDataMapsToScript(strBuf, TAB);

		// Builds an if / else if chain, so at most one choice is picked per instance; each branch
		// carries its makeChoice noOp so the condition/parameter pair can be parsed back. The
		// tested condition and the choice literal are written unescaped.
		int vectSize = this.actionConditions.size();
		for (int i = 0; i < vectSize; i++) {
			strBuf.append(TAB);
			
			if (i == 0)
				strBuf.append("if ");
			else
				strBuf.append("else if ");

			strBuf.append("(").append(
					(String) this.actionConditions.elementAt(i)).append(")").append("\n");
			strBuf.append(TAB).append("{").append("\n");
			strBuf.append(TAB).append(TAB);
			strBuf.append("noOp('makeChoice', '").append(
					escapeQuotes((String) this.actionConditions.elementAt(i))).append(
					"', '");
			strBuf.append(escapeQuotes((String) this.actionParams.elementAt(i))).append("')").append(
					";\n");
					
			strBuf.append(TAB).append(TAB);
			strBuf.append("choiceToMake = '").append((String) this.actionParams.elementAt(i)).append("'").append(";\n");
			strBuf.append(TAB);
			strBuf.append("}").append("\n");
		} //for
		
		// With conditions, the reset below becomes the final else; without any, choiceToMake is
		// set empty unconditionally, so no choice is ever made.
		if (vectSize > 0)
		{
			strBuf.append(TAB);
			strBuf.append("else").append("\n");
			strBuf.append(TAB).append(TAB);
		}
		else
			strBuf.append(TAB);
		strBuf.append("choiceToMake = \"\"").append(";\n").append("\n");
		
		strBuf.append(TAB);
		// An empty choice skips the makeChoice call for that instance.
		strBuf.append("if (choiceToMake != \"\")").append("\n");
		strBuf.append(TAB);
		strBuf.append("{").append("\n");
			strBuf.append(TAB).append(TAB);
			strBuf.append("procInst.makeChoice(adid, choiceToMake)").append(";\n");
		strBuf.append(TAB);
		strBuf.append("}").append("\n");

		strBuf.append("} /* for... */").append("\n");
		strBuf.append("} /* if isQualifiedEvent */").append("\n");

		scripts[1] = strBuf.toString();

		return scripts;
	} // generateMakeChoiceTriggerScripts

	/**
	 * Type 0 prints control conditions and data maps, type 1 adds correlation maps and
	 * condition/parameter pairs, and other types print nothing.
	 */
	public void printParsedValues() {
		Vector[] mcCondVects;
		switch (this.type) {
			case 0 :
				System.out.println("");
				System.out.println("");
				for (int i = 0; i < this.controlConditions.size(); i++) {
					System.out.println(
						"Control condition : " + ((String) this.controlConditions.elementAt(i)));
				}
				System.out.println("");
				System.out.println("");
				for (int i = 0; i < this.dataMapVects[0].size(); i++) {
					System.out.println(
						"Data map, UDA name : "
							+ this.dataMapVects[0].elementAt(i)
							+ " Xpath : "
							+ ((String) this.dataMapVects[1].elementAt(i)));
				}
				break;

			case 1 : // MC...
				System.out.println("");
				System.out.println("");
				for (int i = 0; i < this.controlConditions.size(); i++) {
					System.out.println(
						"Control condition : " + ((String) this.controlConditions.elementAt(i)));
				}
				System.out.println("");
				System.out.println("");
				for (int i = 0; i < this.dataMapVects[0].size(); i++) {
					System.out.println(
						"Data map, UDA name : "
							+ this.dataMapVects[0].elementAt(i)
							+ " Xpath : "
							+ ((String) this.dataMapVects[1].elementAt(i)));
				}
				System.out.println("");
				System.out.println("");
				for (int i = 0; i < this.corrMapVects[0].size(); i++) {
					System.out.println(
						"Correlation map, UDA name : "
							+ ((String) this.corrMapVects[0].elementAt(i))
							+ " Xpath : "
							+ ((String) this.corrMapVects[1].elementAt(i)));
				}
				System.out.println("");
				System.out.println("");

				mcCondVects = new Vector[2];
				mcCondVects[0] = this.actionConditions;
				mcCondVects[1] = this.actionParams;
				for (int i = 0; i < mcCondVects[0].size(); i++) {
					System.out.println(
						"codition  : "
							+ ((String) mcCondVects[0].elementAt(i))
							+ " arrow : "
							+ ((String) mcCondVects[1].elementAt(i)));
				}
				break;

			default :
				break;
		} // switch		
	} // printParsedValues

	// adds the arg to the vector and returns it
	private Vector getControlConditions(String[] noops, Vector values) {
		return processOneParameterNoOps(noops, values, CONTROL_CONDITION_MARKER);
	} // getControlConditions
	
	/**
	 * Appends argument 1 of each noOp whose argument 0 equals marker, with quotes unescaped, to
	 * values without clearing it first.
	 */
	private Vector processOneParameterNoOps(String[] noops, Vector values, String marker)
	{
		for (int index = 0; index < noops.length; index++) {
			String expr = noops[index];
		
			String currentMarker = JavaScriptNoOpParser.getParameter(expr, 0);

			if (marker.equals(currentMarker)) {
				values.addElement(unescapeQuotes(JavaScriptNoOpParser.getParameter(expr, 1)));
			}
		}
		
		return values;
	} // processOneParameterNoOps
	
	// adds the args to the appropriate vectors and returns them
	private Vector[] getDataMaps(String[] noops, Vector[] vects) {
		return processTwoParameterNoOps(noops, vects, DATA_MAP_MARKER);
	} // getDataMaps

	// adds the args to the appropriate vectors and returns them
	private Vector[] getCorrelationMaps(String[] noops, Vector[] vects) {
		return processTwoParameterNoOps(noops, vects, CORRELATION_MAP_MARKER);
	} // getCorrelationMaps

	// adds the args to the appropriate vectors and returns them
	private Vector[] getMakeChoiceConditions(String[] noops, Vector[] vects) {
		return processTwoParameterNoOps(noops, vects, MAKE_CHOICE_MARKER);
	} // getMakeChoiceConditions

	/**
	 * For matching noOps, argument 1 goes to vects[0] and argument 2 to vects[1], both unescaped,
	 * so each pair grows together. Only data maps use argument 3, wrapping name and UDA XPath in a
	 * TriggerMapKey.
	 */
	private Vector[] processTwoParameterNoOps(String[] noops, Vector[] vects, String marker)
	{
		for (int index = 0; index < noops.length; index++) {
			String expr = noops[index];
			String currentMarker = JavaScriptNoOpParser.getParameter(expr, 0);

		if (marker.equals(currentMarker)) {
				String udaName = unescapeQuotes(JavaScriptNoOpParser.getParameter(expr, 1));
				String udaXPath = unescapeQuotes(JavaScriptNoOpParser.getParameter(expr, 3));
				if (marker.equals(DATA_MAP_MARKER)) {
					vects[0].addElement(new TriggerMapKey(udaName, udaXPath)); // uda
				} else { // corr map or make choice
					vects[0].addElement(udaName);
				}
				vects[1].addElement(
					unescapeQuotes(JavaScriptNoOpParser.getParameter(expr, 2))); // what gets stored from an xpath
			}
		}
		
		return vects;
	} // processTwoParameterNoOps	

	/**
	 * Replaces every single quote with #apos; and then every double quote with #quot;, so it's
	 * becomes it#apos;s; the loops end because neither placeholder contains a quote. Null is
	 * returned unchanged.
	 */
	private String escapeQuotes(String input)
	{
		if (input != null)
		{
			int pos = -1;
			
			// first single quotes that lies within a noop arg
			while ((pos = input.indexOf(SINGLE_QUOTE_STR)) != -1)
			{
				input = input.substring(0, pos) 
							+ ESCAPED_SINGLE_QUOTE 
							+ input.substring(pos + 1);
			} // while single quotes
			
			// then double quotes that lies within a noop arg
			pos = -1;
			while ((pos = input.indexOf(DOUBLE_QUOTE_STR)) != -1)
			{
				input = input.substring(0, pos) 
							+ ESCAPED_DOUBLE_QUOTE 
							+ input.substring(pos + 1);
			} // while double quotes
		} // if
		
		return input;
	} // escapeQuotes

	/**
	 * Turns each placeholder back into its quote, the inverse of escapeQuotes; null is returned
	 * unchanged.
	 */
	private String unescapeQuotes(String input)
	{
		if (input != null)
		{
			// first single quotes that lies within a noop arg
			int pos = -1;
			while ((pos = input.indexOf(ESCAPED_SINGLE_QUOTE)) != -1)
			{
				input = input.substring(0, pos) 
							+ SINGLE_QUOTE_STR 
							+ input.substring(pos + 
												ESCAPED_SINGLE_QUOTE.length());
			} // while single quotes
			
			// then double quotes that lies within a noop arg
			pos = -1;
			while ((pos = input.indexOf(ESCAPED_DOUBLE_QUOTE)) != -1)
			{
				input = input.substring(0, pos) 
							+ DOUBLE_QUOTE_STR 
							+ input.substring(pos + 
												ESCAPED_DOUBLE_QUOTE.length());
			} // while double quotes
		} // if
		
		return input;
	} // unescapeQuotes

} // class TriggerHelperStruct
