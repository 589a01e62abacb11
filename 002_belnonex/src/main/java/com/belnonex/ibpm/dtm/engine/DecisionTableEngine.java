package com.belnonex.ibpm.dtm.engine;

import com.belnonex.ibpm.dtm.Condition;
import com.belnonex.ibpm.dtm.ConditionKey;
import com.belnonex.ibpm.dtm.DecisionTable;
import com.belnonex.ibpm.dtm.DecisionTableManager;
import com.belnonex.ibpm.dtm.Mapping;
import com.belnonex.ibpm.dtm.Scenario;
import com.belnonex.ibpm.dtm.Selection;
import com.belnonex.ibpm.dtm.engine.datamatch.BooleanDataMatch;
import com.belnonex.ibpm.dtm.engine.datamatch.NumericDataMatch;
import com.belnonex.ibpm.dtm.engine.datamatch.StringDataMatch;
import com.belnonex.iflow.common.SystemClock;
import com.belnonex.iflow.model.util.ModelException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Decision table engine implementation. This engine parses the input data,
 * compare that to the decision conditions, if any of the decision scenario
 * matching with the input data then result data field values and values are
 * return from this method else an empty string is return.
 * 
 * 
 * @see DecisionTable, Scenario, Condition
 */
public class DecisionTableEngine {

	private List decisionTables = new ArrayList();
	private StringBuffer auditData = new StringBuffer();
	private boolean audit = false;

	/**
	 * Constructor initializes the decision tables
	 */
	public DecisionTableEngine(List decisiontables) throws Exception {
		// The caller's list is held as is, so later changes to it are seen by the engine.
		this.decisionTables = decisiontables;
	}

	/**
	 * Evaluates the decision tables and it returns the name value pair of
	 * selections for the given input name value pair parameter. It will parse
	 * each of the decision tables list.
	 * 
	 * @param inputValues
	 *            , decisionTables
	 * 
	 * @return name value pair of selections based on matching scenario in the
	 *         decision table
	 */
	public String evaluateDecisionTables(String inputValues, List decisionTables) throws Exception {
		Iterator decisionTablesItr = decisionTables.iterator();
		String result = "";
		
		while (decisionTablesItr.hasNext()) {
			DecisionTable decisionTable = (DecisionTable) decisionTablesItr
					.next();
			if (!decisionTable.isEnabled())
				continue;
			// Tables come from the given list but are looked up again by name in this engine's own
			// list, where they must also be enabled. Only the last table's result is returned, and
			// "" if none is enabled.
			result = processDecisionTable(decisionTable.getName(), inputValues);
			debug("DecisionTable selections:" + result + "\n\n");
		}
		return result;
	}

	/**
	 * Evaluates the decision tables and it returns the name value pair of
	 * selections for the given input name value pair parameters. It will parse
	 * each of the decision tables.
	 * 
	 * @param decisionTableNames
	 *            , inputValues
	 * 
	 * @return name value pair of selections based on matching scenario in the
	 *         decision table
	 */
	public String processDecisionTables(String decisionTableNames,
			String inputValues) throws Exception {
		StringTokenizer decisionTableNamesSt = new StringTokenizer(
				decisionTableNames, ",");
		String result = "";
		while (decisionTableNamesSt.hasMoreTokens()) {
			String decisionTableName = decisionTableNamesSt
					.nextToken();
			debug("\ndecisionTableName: " + decisionTableName);
			// Each table overwrites result, so only the last named table's selections are
			// returned. Names are not trimmed, so "a, b" looks up " b".
			result = processDecisionTable(decisionTableName, inputValues);
			debug("DecisionTable selections:" + result + "\n\n");
		}
		return result;
	}

	/**
	 * Evaluates the named decision table and it returns the name value pair of
	 * selections for the given input name value pair parameters. The decision
	 * table must be enabled.
	 * 
	 * @param decisionTableName
	 *            , input
	 * 
	 * @return name value pair of selections based on matching scenario in the
	 *         decision table
	 */
	public String processDecisionTable(String decisionTableName, String input)
			throws Exception {
		return processDecisionTable(decisionTableName, input, true);
	}

	/**
	 * Evaluates the decision given table and it returns the name value pair of
	 * selections if the given decision table id is enabled.
	 * 
	 * @param decisionTableName
	 *            , input
	 * 
	 * @return name value pair of selections based on matching scenario in the
	 *         decision table
	 */
	public String processDecisionTable(String decisionTableName, String input,
			boolean checkEnabled) throws Exception {
		// The audit buffer is reset for every table evaluated, so getAuditData only reports the
		// most recent table.
		auditData = new StringBuffer();
		StringBuffer result = new StringBuffer();

		DecisionTable decisionTable = getDecisionTable(decisionTableName);
		// An unknown table name raises an error rather than returning "".
		if (decisionTable == null) {
			ModelException me = new ModelException(23611);
			me.setParam(0, decisionTableName);
			throw me;
		}
		// A disabled table is an error only when checkEnabled is true; the two-argument overload
		// always checks.
		if (checkEnabled && decisionTable.isEnabled() == false) {
			ModelException me = new ModelException(23612);
			me.setParam(0, decisionTableName);
			throw me;
		}
		result.append(processDecisionTable(decisionTable, input));
		return result.toString();
	}

	/**
	 * Evaluates the decision given table and it returns the name value pair of
	 * selections. It will parse the key-value pair of inputs the value from the
	 * key. Evaluates the decision scenario one by one, for each scenario
	 * compare the values with input values one by one for the same scenario.
	 * The last scenario that matches with input value gives the result data.
	 * If there is no match for any scenario then a primary table uses its
	 * default decision scenario.
	 * 
	 * @param decisionTable
	 *            , input
	 * 
	 * @return name value pair of selections based on matching scenario in the
	 *         decision table
	 */
	private String processDecisionTable(DecisionTable decisionTable, String input)
			throws Exception {
		if (audit) {
			auditData.append("DecisionTable name: \"");
			auditData.append(decisionTable.getName());
			auditData.append("\" evaluated on \"");
			auditData.append(new Date(SystemClock.currentTimeMillis())
					.toString());
			auditData.append("\" with input Data: \"");
			auditData.append(input);
			auditData.append("\"");
		}

		StringBuffer result = new StringBuffer();
		String selectionValue = "";
		// extract the input values one by one
		Map inputDataMap = new HashMap();
		// Pairs are separated by commas, so values cannot contain a comma. Empty tokens are
		// skipped, everything after the first "=" is the value, and a repeated name keeps its last
		// value. A pair without "=" is rejected.
		StringTokenizer parametersSt = new StringTokenizer(input, ",");
		while (parametersSt.hasMoreTokens()) {
			String parameter = parametersSt.nextToken();
			int index = parameter.indexOf("=");
			if (index == -1) {
				ModelException me = new ModelException(23613);
				me.setParam(0, parameter);
				throw me;
			}
			String parameterName = parameter.substring(0, index);
			String parameterValue = parameter.substring(index + 1);
			if (parameterName.indexOf("(") > 0) {
				// The name is cut one character before the "(", so a type suffix written after a
				// space is dropped: "price (Number)=250" is stored under "price". A "(" at
				// position 0 is kept because the test is > 0.
				parameterName = parameterName.substring(0, parameterName
						.indexOf("(") - 1);
			}
			inputDataMap.put(parameterName, parameterValue);
		}

		List decisionTableSelections = new ArrayList();

		// process with input values
		Iterator conditionKeysItr = decisionTable.getConditionKeys().iterator();
		Map conditionKeysMap = new HashMap();
		while (conditionKeysItr.hasNext()) {
			ConditionKey conditionKey = (ConditionKey) conditionKeysItr.next();
			// Keys are the id as a string, so every lookup must build its key the same way ("" +
			// id).
			conditionKeysMap.put("" + conditionKey.getId(), conditionKey);
		}

		// populating usable data map
		Map usableDataMap = new HashMap();
		Iterator mappingsItr = decisionTable.getMappings().iterator();
		while (mappingsItr.hasNext()) {
			Mapping mapping = (Mapping) mappingsItr.next();
			Iterator dataFieldReferencesItr = mapping.getDataFieldReferences()
					.iterator();
			String dataKey = mapping.getName();
			String dataValue = null;
			ConditionKey cKey = (ConditionKey) conditionKeysMap.get(""
					+ mapping.getConditionKeyId());

			while (dataFieldReferencesItr.hasNext()) {
				String dataFieldReferenceKey = dataFieldReferencesItr.next()
						.toString();
				if (dataFieldReferenceKey.indexOf("(") > 0) {
					dataFieldReferenceKey = dataFieldReferenceKey.substring(0,
							dataFieldReferenceKey.indexOf("(") - 1);
				}

				// A reference containing " when" is conditional. When its test fails,
				// getDataFieldValue gives null, which becomes "-1", and the search over further
				// references stops either way. For these references the mapping's condition key id
				// must resolve in conditionKeysMap, since that key's type picks the comparison.
				if (dataFieldReferenceKey.indexOf(" when") != -1) {
					dataValue = getDataFieldValue(dataFieldReferenceKey,
							inputDataMap, cKey.getType());
					if (dataValue == null)
						dataValue = "-1";
					if (dataValue != null)
						break;
				} else {
					// Plain references are tried in order. The first one present in the input
					// supplies the value; absent ones are skipped.
					Object valueObj = inputDataMap.get(dataFieldReferenceKey);
					if (valueObj == null)
						continue;
					dataValue = valueObj.toString();
					break;
				}
			}

			Map valueMappings = mapping.getValueMappings();
			if (valueMappings.size() > 0) {
				// Only an exact match on a key replaces the value; unmatched or null values pass
				// through unchanged.
				dataValue = getInputValueSubstitute(dataValue, valueMappings);
			}
			// A mapping that yields no value is left out of usableDataMap, and conditions on that
			// key are then skipped rather than failed.
			if (dataKey != null && dataValue != null) {
				usableDataMap.put(dataKey, dataValue);
			}
		}

		Iterator scenariosItr = decisionTable.getScenarios().iterator();
		int matchedScenarioId = -1;
		int defaultScenarioId = -1;
		List defaultPrimarySelections = null;
		while (scenariosItr.hasNext()) {
			Scenario scenario = (Scenario) scenariosItr.next();
			StringBuffer scenarioAudit = new StringBuffer();
			if (audit)
				scenarioAudit.append("\n\t\tDecision Tests:");

			Iterator conditionsItr = scenario.getConditions().iterator();
			// isMatch only turns false through a failed comparison. A condition with an empty
			// value, an unknown or passive key, or no input data counts as passed, so a scenario
			// without conditions always matches.
			boolean isMatch = true;

			while (conditionsItr.hasNext()) {
				Condition condition = (Condition) conditionsItr.next();
				Object ckObj = conditionKeysMap.get(""
						+ condition.getConditionKeyId());
				if (ckObj == null)
					continue;
				ConditionKey conditionKey = (ConditionKey) ckObj;

				if (conditionKey.isPassive()) {
					continue;
				}

				if (conditionKey.getType().equals("NUMBER")
						&& conditionKey.getConditionManipulator() == null) {
					// This writes "1" into the shared ConditionKey, so the default persists for
					// later scenarios and later calls, and shows in the audit as "*1".
					conditionKey.setConditionManipulator("1");
				}
				if (conditionKey.isComposite()) {
					// The composite result replaces isMatch for this condition.
					isMatch = processCompositeCondition(decisionTable, conditionKey, condition, usableDataMap, scenarioAudit);
				} else {
					String conditionValue = condition.getConditionValue();
					String inputDataValue=null;
					if(conditionValue != null && conditionValue.length() > 0) {
						Object inputDataValueObj = usableDataMap.get(conditionKey.getName());
						if(inputDataValueObj!=null){
							inputDataValue = inputDataValueObj.toString();
							isMatch = matchConditionValues(inputDataValue, conditionValue, conditionKey.getType(), conditionKey.getConditionManipulator());
						}
					}
					// The audit lists only conditions that were compared and passed; skipped
					// conditions leave no entry.
					if (audit && isMatch && inputDataValue!=null) {
						scenarioAudit.append("\n\t\t\tKey name: \"");
						scenarioAudit.append(conditionKey.getName());
						scenarioAudit
								.append("\" with scenario value: \"");
						scenarioAudit.append(conditionValue);
						if (conditionKey.getType().equals("NUMBER")) {
							scenarioAudit.append("*");
							scenarioAudit.append(conditionKey
									.getConditionManipulator());
						}
						scenarioAudit
								.append("\" with input data value: \"");
						scenarioAudit.append(inputDataValue);
						scenarioAudit.append("\": Passed");
					}
					
				}
				
				// The first failing condition ends the scenario; the remaining conditions are
				// neither evaluated nor audited.
				if (isMatch == false)
					break;
			}
			
			// Later matches overwrite earlier ones, so the last matching scenario in list order
			// supplies the result for every table type.
			if (isMatch && !decisionTable.getType().equals("Maximum")) {
				matchedScenarioId = scenario.getId();
				decisionTableSelections = scenario.getSelections();
			} else if (isMatch) {
				matchedScenarioId = scenario.getId();
				selectionValue = getScenarioSelectionValue(scenario,decisionTable);
			}
			
			// This is set on every scenario, matched or not, so a Primary table's default is
			// always its last scenario.
			if (decisionTable.getType().equals("Primary")) {
				defaultPrimarySelections = scenario.getSelections();
				defaultScenarioId = scenario.getId();
			
			}

			if (audit && isMatch == true) {
				auditData.append("\n\tDecision: ");
				auditData.append(scenario.getId());
				auditData.append(" matched.");
				auditData.append(scenarioAudit);
			}
		}
		
		if (matchedScenarioId != -1) {
			if (!decisionTable.getType().equals("Maximum")) {
				result.append(processDecisionTableResult(
					decisionTableSelections, decisionTable.getType()));
			} else {
				// getScenarioSelectionValue leaves a trailing comma, which is removed here:
				// "a=1,b=2," becomes "a=1,b=2".
				if(selectionValue!=null && selectionValue.endsWith(","))
					selectionValue = selectionValue.substring(0,selectionValue.length()-1);
				result.append(selectionValue);
			}
		} else if (decisionTable.getType().equals("Primary")) {
			result.append(processDecisionTableResult(defaultPrimarySelections,
					decisionTable.getType()));
			matchedScenarioId = defaultScenarioId;
			if (audit) {
				auditData.append("\n\tDefault decision: ");
				auditData.append(defaultScenarioId);
				auditData
						.append(" is used as none of the decision matched with supplied data.");
			}
		}

		if (audit) {
			if (matchedScenarioId != -1) {
				auditData.append("\n\tResult: \"");
				auditData.append(result);
				auditData.append("\" selected from decision id: ");
				auditData.append(matchedScenarioId);
			} else {
				auditData
						.append("\n\tNone of the decision matched with input data. Result: \"");
				auditData.append(result);
				auditData.append("\" is returned.");
			}
		}
		return result.toString();
	}

	private boolean processCompositeCondition(DecisionTable decisionTable, ConditionKey conditionKey, Condition condition,  Map usableDataMap, StringBuffer scenarioAudit) throws Exception {
		boolean isMatch = false;
		if (!conditionKey.isComposite()) {
			// Not a composite key, so there is nothing to match.
			return false;
		}

		int primaryConditionKeyId = conditionKey.getPrimaryConditionKeyId();
		ConditionKey primaryKey = decisionTable
				.getConditionKey(primaryConditionKeyId);
		String primaryKeyConditionValue = null, primaryKeyInputValue = null, secondaryKeyInputValue = null, secondaryKeyConditionValue = null;
		List primaryValues = conditionKey.getPrimaryKeyValues();

		Iterator primaryValuesItr = primaryValues.iterator();
		ArrayList primaryKeyValueMatchList = new ArrayList();
		ArrayList primaryKeyConditionValueList = new ArrayList();
		int count = -1;

		// Each primary value listed on the composite key is kept if it matches the primary input.
		// All of them are kept when the input lacks the primary key.
		while (primaryValuesItr.hasNext()) {
			count++;

			String primaryKeyConditionValueStr = primaryValuesItr.next().toString();
			Object primaryKeyInputValueObj = usableDataMap.get(primaryKey.getName());
			if (primaryKeyInputValueObj != null) {
				primaryKeyInputValue = primaryKeyInputValueObj.toString();
				// check the primary key of the condition against the input data
				boolean temp = matchConditionValues(primaryKeyInputValue, 
						primaryKeyConditionValueStr, primaryKey.getType(), primaryKey
								.getConditionManipulator());
				if (temp) {
					isMatch = true;
					primaryKeyValueMatchList.add(primaryKey.getName() + "="
							+ primaryKeyConditionValueStr);
					primaryKeyConditionValueList
							.add(primaryKeyConditionValueStr);
				}
			} else {
				/*
				 * Input data does not have the primary value, so this primary
				 * key's condition is accepted and only the secondary key is
				 * checked for it.
				 */
				isMatch = true;
				primaryKeyValueMatchList.add(primaryKey.getName()+"="+primaryKeyConditionValueStr);
				primaryKeyConditionValueList.add(primaryKeyConditionValueStr);
			}
		}

		Map conditionCompositeValueList = condition.getCompositeValueList();

		int secondaryConditionKeyId = conditionKey.getSecondryConditionKeyId();

		ConditionKey secondaryKey = decisionTable
				.getConditionKey(secondaryConditionKeyId);
		boolean conditionMatch;
		if (isMatch) {
			isMatch = false;
			for (int i = 0; i < primaryKeyValueMatchList.size(); i++) {

				if (primaryKeyValueMatchList.get(i) != null) {
					// The composite value list is keyed by "primaryName=primaryValue". A kept
					// primary value without an entry there cannot make the condition match.
					Object secondaryKeyConditionValueObj = conditionCompositeValueList.get((String)primaryKeyValueMatchList.get(i));
					Object secondaryKeyInputValueObj = usableDataMap.get(secondaryKey.getName());
					if (secondaryKeyConditionValueObj != null){
						secondaryKeyConditionValue = secondaryKeyConditionValueObj.toString();
						// If the input lacks the secondary key, any kept primary value with an
						// entry passes. The condition matches as soon as one pairing passes.
						if (secondaryKeyInputValueObj != null){
							secondaryKeyInputValue = secondaryKeyInputValueObj.toString();
							conditionMatch = matchConditionValues(secondaryKeyInputValue,
								secondaryKeyConditionValue,secondaryKey.getType(),
								secondaryKey.getConditionManipulator());
							if (conditionMatch) {
								// Only the last passing primary value is recorded, and that is the
								// one shown in the audit.
								primaryKeyConditionValue = (String) primaryKeyConditionValueList.get(i);
								isMatch = true;
							}
						}
						else {
							/*
							 * Secondary key does not have an input value in the
							 * input data. So no need to check it. So the primary
							 * key condition is valid.
							 */
							isMatch = true;
							primaryKeyConditionValue = (String) primaryKeyConditionValueList.get(i);
						}
					}
				}
			}
		}

		if (audit && isMatch) {
			if (primaryKeyInputValue == null)
				primaryKeyInputValue = "";
			if (secondaryKeyInputValue == null)
				secondaryKeyInputValue = "";
			scenarioAudit.append("\n\t\t\tPrimary Key name: \"");
			scenarioAudit.append(primaryKey.getName());
			scenarioAudit.append("\" with decision value: \"");
			scenarioAudit.append(primaryKeyConditionValue);
			if (primaryKey.getType().equals("NUMBER")) {
				scenarioAudit.append("*");
				scenarioAudit.append(primaryKey.getConditionManipulator());
			}
			scenarioAudit.append("\" with input data value: \"");
			scenarioAudit.append(primaryKeyInputValue);
			scenarioAudit.append("\" and ");
			scenarioAudit.append("Secondary Key name: \"");
			scenarioAudit.append(secondaryKey.getName());
			scenarioAudit.append("\" with decision value: \"");
			scenarioAudit.append(secondaryKeyConditionValue);
			if (secondaryKey.getType().equals("NUMBER")) {
				scenarioAudit.append("*");
				scenarioAudit.append(secondaryKey.getConditionManipulator());
			}
			scenarioAudit.append("\" with input data value: \"");
			scenarioAudit.append(secondaryKeyInputValue);
			scenarioAudit.append("\": Passed");
		}
		return isMatch;
	}

	public String getInputValueSubstitute(String inputValue, Map valueMappings) {
		Iterator valueMappingsItr;
		valueMappingsItr = valueMappings.keySet().iterator();
		String dataValue = inputValue;

		while (valueMappingsItr.hasNext()) {
			String dataValueKey = valueMappingsItr.next().toString();
			String dataValueSubstitute = (String) valueMappings
					.get(dataValueKey);
			if (dataValueKey.equals(inputValue)) {
				dataValue = dataValueSubstitute;
				break;
			}
		}
		return dataValue;
	}

	private String processDecisionTableResult(List selections,
			String decisionTableType) {
		StringBuffer result = new StringBuffer();
		List resultDataList = new ArrayList();
		List resultNames = new ArrayList();
		if (decisionTableType.equals("Maximum") && selections.size() > 0) {

			Iterator itr = (new ArrayList(resultDataList)).iterator();

			while (itr.hasNext()) {
				String selectionName = itr.next().toString();
				boolean isResultExists = isDataInSelections(selections,
						selectionName);
				if (!isResultExists) {
					resultDataList.remove(selectionName);
				}
			}
		} else {
			Iterator itr = selections.iterator();

			while (itr.hasNext()) {
				Selection selection = (Selection) itr.next();
				String selectionName = selection.getName();
				String selectedSelection = selection.getSelectionValue();
				boolean isResultExists = resultNames.contains(selectionName);
				// Only Primary, Minimum and Maximum tables produce entries; for any other type the
				// result is "".
				if (!isResultExists
						&& (decisionTableType.equals("Primary")
								|| decisionTableType.equals("Minimum") || decisionTableType
								.equals("Maximum"))) {
					resultDataList.add(selectionName + "=" + selectedSelection);
					resultNames.add(selectionName);
				}
			}
		}

		Iterator itr = resultDataList.iterator();
		while (itr.hasNext()) {
			result.append(itr.next().toString());
			result.append(",");
		}
		// Drops the comma after the last entry; with no entries the result is "".
		if (result.length() > 0) {
			result.deleteCharAt(result.length() - 1);
		}
		return result.toString();
	}

	/**
	 * True if any selection has this name; the scan does not stop at the first hit.
	 */
	private boolean isDataInSelections(List selections, String selectionName) {
		boolean result = false;
		Iterator itr = selections.iterator();

		while (itr.hasNext()) {
			Selection dat = (Selection) itr.next();
			if (dat.getName().equals(selectionName)) {
				result = true;
			}
		}
		return result;
	}

	/*
	 * This internal method will return the DecisionTable object against the
	 * given name, from the available decision tables.
	 */
	private DecisionTable getDecisionTable(String decisionTableName) {
		Iterator itr = decisionTables.iterator();

		while (itr.hasNext()) {
			DecisionTable dat = (DecisionTable) itr.next();
			if (dat.getName().equals(decisionTableName)) {
				return dat;
			}
		}
		return null;
	}

	/*
	 * This method is used to extract the input data value mapped with key. it
	 * extract using mapping data key with values for a condition it will be of
	 * number type or of string type list type values.
	 */
	private String getDataFieldValue(String inputValueText, Map inputDataMap,
			String inputType) {
		String result = null;
		boolean isMatch = false;
		// A when price1<=(250)
		String inputValue = inputValueText.substring(inputValueText
				.indexOf(" when") + 6);
		// The text after " when " (six characters) is the test, and the text before it names the
		// field whose value is returned. For "A when price1<=250": inputKey "A", fieldKey
		// "price1", operator "<=", filedValue "250".
		String inputKey = inputValueText.substring(0, inputValueText
				.indexOf(" when"));
		// factor never changes, so the comparisons below use filedValue as written.
		int factor = 1;
		String operator = "<=";
		// Given input condition value is will contains input value field value,
		// operator and the condition (which is optional other than input
		// values), it will extract the operator from input data value and
		// compare the condition.
		if (inputValue.indexOf("<=") != -1)
			operator = "<=";
		else if (inputValue.indexOf("<") != -1)
			operator = "<";
		else if (inputValue.indexOf(">=") != -1)
			operator = ">=";
		else if (inputValue.indexOf(">") != -1)
			operator = ">";
		else if (inputValue.indexOf("=") != -1)
			operator = "=";
		// The operator is chosen by the fixed precedence above, with two-character operators
		// tested before their one-character prefixes. Otherwise "<=" would be read as "<" with a
		// value starting with "=".
		String fieldKey = inputValue.substring(0, inputValue.indexOf(operator));
		String filedValue = inputValue.substring(inputValue.indexOf(operator) + operator.length());
		try {
			Object obj = inputDataMap.get(fieldKey);
			// For STRING the test value is a comma list, and any trimmed entry equal to the input
			// matches: "tier=gold, silver" matches input "silver".
			if (inputType.equals("STRING")) {
				StringTokenizer st = new StringTokenizer(filedValue, ",");
				while (st.hasMoreTokens()) {
					String token = st.nextToken().trim();
					if (obj != null) {
						isMatch = obj.toString().equals(token);
					}
					if (isMatch) {
						break;
					}
				}
			} else if (inputType.equals("NUMBER")) {
				if (obj != null) {
					// A value that is not numeric throws here. It is caught below and leaves
					// isMatch false, so the reference yields no value.
					double fieldKeyIntValue = (new Double(obj.toString()))
							.doubleValue();
					double fieldValueIntValue = (new Double(filedValue))
							.doubleValue();
					if (operator.equals("<")) {
						if (fieldKeyIntValue < (fieldValueIntValue * factor)) {
							isMatch = true;
						}
					} else if (operator.equals("<=")) {
						if (fieldKeyIntValue <= (fieldValueIntValue * factor)) {
							isMatch = true;
						}
					} else if (operator.equals(">")) {
						if (fieldKeyIntValue > (fieldValueIntValue * factor)) {
							isMatch = true;
						}
					} else if (operator.equals(">=")) {
						if (fieldKeyIntValue >= (fieldValueIntValue * factor)) {
							isMatch = true;
						}
					} else if (operator.equals("=")) {
						if (fieldKeyIntValue == (fieldValueIntValue * factor)) {
							isMatch = true;
						}
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (isMatch) {
			// On a match the result is the input value of inputKey, not of the compared field.
			// With price1=200 and A=x, "A when price1<=250" returns "x".
			Object inputKeyValue = inputDataMap.get(inputKey);
			result = inputKeyValue != null ? inputKeyValue.toString() : null;
		} else
			result = null;
		return result;
	}

	/**
	 * Each selection is written as "name=value," with a trailing comma, which the caller strips.
	 */
	private String getScenarioSelectionValue(Scenario scenario,
			DecisionTable decisionTable) {
		StringBuffer result = new StringBuffer();
		Iterator selectionsItr = scenario.getSelections().iterator();

		while (selectionsItr.hasNext()) {
			Selection selection = (Selection) selectionsItr.next();
			String selectionName = selection.getName();
			String selectedSelection = selection.getSelectionValue();
			result.append(selectionName + "=" + selectedSelection + ",");
		}

		return result.toString();
	}

	/**
	 * Match the input data field value for the condition value using the
	 * condition type and condition manipulator, using the relative data match
	 * implementations based on the type
	 * 
	 * @param inputValue
	 *            , conditionValue, conditionType, manipulator
	 */
	private boolean matchConditionValues(String inputValue,
			String conditionValue, String conditionType, String manipulator)
			throws Exception {
		boolean isMatch = false;
		if (conditionType.equals("STRING")) {
			isMatch = new StringDataMatch().isMatch(inputValue, conditionValue,
					manipulator);
		} else if (conditionType.equals("NUMBER")) {
			isMatch = new NumericDataMatch().isMatch(inputValue, conditionValue,
					manipulator);
		} else if (conditionType.equals("BOOLEAN")) {
			isMatch = new BooleanDataMatch().isMatch(inputValue, conditionValue,
					manipulator);
		}
		// An unknown condition type never matches.
		return isMatch;
	}

	public boolean isAudit() {
		return audit;
	}

	public void setAudit(boolean audit) {
		this.audit = audit;
	}

	public String getAuditData() {
		return auditData.toString();
	}

	public String getAuditDataHTML() {
		StringBuffer sb = new StringBuffer();
		// Each line becomes its tab-separated pieces, each followed by four non-breaking spaces,
		// then "<br>". "\tDecision: 3 matched." gives four &nbsp; for the empty piece before the
		// tab, then the text, then four more.
		String[] result = auditData.toString().split("\\n");
		for (int x = 0; x < result.length; x++) {
			String[] tabSplit = result[x].split("\\t");
			for (int tx = 0; tx < tabSplit.length; tx++) {
				sb.append(escapeHtml(tabSplit[tx]));
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
			}
			sb.append("<br>");
		}
		return sb.toString();
	}

	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * @return Returns the decisionTables.
	 */
	public List getDecisionTables() {
		return decisionTables;
	}

	/**
	 * @param decisionTables
	 *            The decisionTables to set.
	 */
	public void setDecisionTables(List decisionTables) {
		this.decisionTables = decisionTables;
	}

	public static void debug(String text) {
		DecisionTableManager.debug(text);
	}
}
