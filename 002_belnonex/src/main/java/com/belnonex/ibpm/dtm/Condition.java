package com.belnonex.ibpm.dtm;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Condition implements Serializable {

	private static final long serialVersionUID = 1L;

	// ////////////// Fileds describing the condition
	// ///////////////////////

	// / Unique id of the condition
	private int id = -1;

	// / Unique id of the conition key refrenced by the condition
	private int conditionKeyId = -1;

	// / the name of condition
	private String name = "Unknown";

	// / Condition value (is meaningful only if its condition key has specific
	// valued)
	private String conditionValue = "Unknown";

	// / this mapping gives a list of nested condition values for a composite
	// condition key
	private Map compositeValueList = new HashMap();

	// /// FOr logging
	private DebugLog dLog = new DebugLog("Condition");

	// ////////////// Methods defined by the conditin
	// ////////////////////////////////

	/**
	 * Main Constuctor
	 * 
	 * @param id
	 *            the unique id of this condition
	 * @param name
	 *            the name of the condition
	 * @param conditionKeyId
	 *            the reference to the condition key
	 * @param conditionValue
	 *            the specific condition value (if applicable)
	 */
	public Condition(int id, String name, int conditionKeyId,
			String conditionValue) {
		// No argument is checked, so name and conditionValue may be null.
		this.id = id;
		this.name = name;
		this.conditionKeyId = conditionKeyId;
		this.conditionValue = conditionValue;
	}

	/**
	 * Parameterized COnstructor for condition (when its value can be anything
	 * that suits its condition)
	 * 
	 * @param id
	 *            the unique id of this condition
	 * @param name
	 *            the name of the condition
	 * @param conditionKeyId
	 *            the reference to the condition key
	 */
	public Condition(int id, String name, int conditionKeyId) {
		// With this constructor, conditionValue keeps its default "Unknown" until
		// setConditionValue is called.
		this.id = id;
		this.name = name;
		this.conditionKeyId = conditionKeyId;
	}

	/**
	 * @param conditionValue
	 *            the conditionValue to set
	 */
	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getConditionKeyId() {
		return conditionKeyId;
	}

	public void setConditionKeyId(int conditionKeyId) {
		this.conditionKeyId = conditionKeyId;
	}

	public String getConditionValue() {
		return conditionValue;
	}

	// / Evaluation is not implemented; always returns -1
	public int evaluate() {
		return -1;
	}

	/**
	 * @return the compositeValueList
	 */
	public Map getCompositeValueList() {
		return compositeValueList;
	}

	/**
	 * @param compositeValueList
	 *            the compositeValueList to set
	 */
	public void setCompositeValueList(Map compositeValueList) {
		// Keeps the caller's map by reference. A null map is accepted and prints as "null".
		this.compositeValueList = compositeValueList;
	}

	public String toString() {
		// The leading newline and three tabs indent each condition beneath its owner when a
		// Scenario is printed.
		StringBuffer result = new StringBuffer("\n\t\t\tCondition:");
		result.append(new StringBuffer().append(" ID ").append(id).toString());
		result.append(new StringBuffer().append(", conditionKeyId: ").append(
				conditionKeyId).toString());
		result.append(new StringBuffer().append(", ConditionValue: ").append(
				conditionValue).toString());
		result.append(new StringBuffer().append(", compositeValueList: ")
				.append(this.compositeValueList).toString());
		// Calls evaluate, so the printed Result is always -1 here.
		result.append(new StringBuffer().append(", Result: ").append(evaluate())
				.toString());

		return result.toString();
	}
}
