package com.belnonex.ibpm.dtm;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class has the key information for condition which is a composition of 2
 * other conditions. It actually holds descriptive information about the
 * composition of the primary condition and the secondary condition.
 * 
 * <p>
 * 
 * This class is a part of a specific representation of the decision tree. This
 * decision tree can be used as a whole or can be broken into parts which can be
 * harmonized into a decision table.
 */
public class CompositeConditionKey implements Serializable {

	private static final long serialVersionUID = 1L;

	// / Logger for the class
	private DebugLog dLog = new DebugLog("CompositeConditionKey");

	// ///// fields defining the class

	// / Unique identification of Wrapper condition key
	private int id = -1;

	// / Name of hte wrapper condition key
	private String name = "Unknown";

	// / Textual description of the Wrapper condition
	private String description = "Unknown";

	// / refernce to primary condition
	private Condition primaryCondition = null;

	// / reference to secondary condition
	private Condition secondryCondition = null;

	// / primary key values: list the values will be compared with the primary
	// condition key value;
	private List primaryKeyValues = new ArrayList();

	// /// methods

	public CompositeConditionKey(int id, String name) {
		// Description stays "Unknown" and both conditions stay null until their setters are
		// called.
		this.id = id;
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public Condition getPrimaryCondition() {
		return primaryCondition;
	}

	/**
	 * Setter for the condition returned by getPrimaryCondition. No check is made that it belongs
	 * to a particular condition key.
	 */
	public void setPrimaryKey(Condition primaryCondition) {
		this.primaryCondition = primaryCondition;
	}

	public Condition getSecondryCondition() {
		return secondryCondition;
	}

	/**
	 * Setter for the condition returned by getSecondryCondition. Null is accepted, and toString
	 * then prints "null".
	 */
	public void setSecondryKey(Condition secondryCondition) {
		this.secondryCondition = secondryCondition;
	}

	/**
	 * Returns the held list itself, so changes made through it change this key.
	 */
	public List getPrimaryKeyValues() {
		return primaryKeyValues;
	}

	/**
	 * Keeps the caller's list by reference. A null list is accepted, and toString then prints
	 * "null".
	 */
	public void setPrimaryKeyValues(List primaryKeyValues) {
		this.primaryKeyValues = primaryKeyValues;
	}

	/**
	 * Conditions are printed through Condition.toString, which starts with a newline and tabs, so
	 * the output spans several lines.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("CompositeConditionKey:");
		result.append(new StringBuffer().append(" ID ").append(id).toString());
		result.append(new StringBuffer().append(", Name: ").append(name)
				.toString());
		result.append(new StringBuffer().append(", Description: ").append(
				description).toString());
		result.append(new StringBuffer().append(", primaryCondition: ").append(
				primaryCondition).toString());
		result.append(new StringBuffer().append(", primaryKeyValues: ").append(
				primaryKeyValues).toString());
		result.append(new StringBuffer().append(", secondryCondition: ")
				.append(secondryCondition).toString());
		return result.toString();
	}

}
