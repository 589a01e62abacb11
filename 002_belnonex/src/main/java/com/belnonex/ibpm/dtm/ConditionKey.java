package com.belnonex.ibpm.dtm;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Decision Key Information for the Non-Decision Table Based Decision tree.
 * 
 * 
 *         <p>
 *         The Decision Key provide all necessary information in order to get
 *         the evaluation result of the decision key against the decision value.
 *         In order to map decision values (results) the decision key provides
 *         means to provide a custom decision key which will manupulate the
 *         evaluation result to suit the mapping requirement
 *         <p>
 *         The Evaluation result of a Condition Class depends on the parent
 *         condition against the value which was selected by the user. The
 *         Decision Tree is built such that you know exactly what you are
 *         searching for, for a decision key.
 *         <p>
 *         The scenario class provides each key value and its evaluation result
 *         (a list of conditions !! for each key value). The hierarchy is as
 *         follows: <br>
 *         Scenario M <- -> N Condition 1 <- -> N Condition k | | | Condition
 *         1..N <- -> 1 ConditionKey 1 <- -> N Condition n | | | Condtion
 *         m..Y <- -> 1 ConditionKey n
 */
public class ConditionKey implements Serializable {

	private static final long serialVersionUID = 1L;

	// ///// FOr Logging
	private DebugLog dLog = new DebugLog("ConditionKey");

	// /////// Selected Constant value for ConditionKey Types (evaluation rule for
	// values of a condition component given by the left side of the decision
	// tree)

	/**
	 * For String : Checks if the values are equal
	 */
	public static final String STRING_VALUE = "STRING";

	/**
	 * For NUmbers: check is the value is between a given range (> upper
	 * boundary, && <= upper boundary,
	 */
	public static final String NUMBER_VALUE = "NUMBER";

	/**
	 * For Boolean: check if value is equals
	 */
	public static final String BOOLEAN_VALUE = "BOOLEAN";

	/**
	 * The value of the condition is a composition of another two condition
	 */
	public static final String COMPOSITE_VALUE = "COMPOSITE";

	// //////////////// Fields defining a condition Key

	// / Number DefaulCondtion Manipulator
	public static final String NUMBER_VALUE_DEFAULT_FACTOR = "1";

	// / Unique Identification of the Condition Key
	private int id = -1;

	// / User defined name of the condition key
	private String name = "Unknown";

	// / useful for denoting what this decision key actually handles
	private String description = "";

	// / Defines the type of the decision key values like String, Integer,
	// Boolean etc (see the static type for more info)
	private String type = STRING_VALUE;

	// /this is a composite value ; and its values are union of two other Keys
	private boolean composite = false;

	// // // Following values are used only if its a composite key
	// / this is the id of the primary condition key for composition
	private int primaryConditionKeyId = -1;

	// / secondary key id for composition
	private int secondryConditionKeyId = -1;

	// / primary key u enter a list of values (or enter 1 or none value) for
	// this list:
	// / &&this key will be evaluated only if the ANY of these key values is
	// true.. otherwise null is returned
	// / Some valid items in list are
	// / - null ; a value supplied r meangin
	// / - strings (for which String equal has been specified)
	// / - numbers (for which the number tests have been specified, and the
	// manipulation factor)
	// / - any other type (which has a corresponding equal function defined),
	// not particularly tested.
	private List primaryKeyValues = new ArrayList();

	// / flag denoting if the key's evaluation result is only to be used to
	// evaluate composite conditions and is KEPT PASSIVE for all evaluation
	// results
	private boolean passive = false;

	// / An interface to generate condition values for a condition from a
	// particular datafield.
	// / This is sort of a factor which is used to evaluate the condition value
	// with
	// / the field in consideration, and the result is contained in the
	// condition
	// / if it is null then the value is copied directly.
	// / Some valid type can be
	// / - null : copy directly the field value
	// / - string : equals, not euqals, contains, starts wuth, ends with
	// / - numbers : apply arithmatic and logical
	// / operators. -- then result is a boolean token
	// / - exception : throw exception. -- then we cant handle any exception but
	// defininng one manipulatior
	private String conditionManipulator = null;

	/**
	 * The type must not be null, or type.equals throws NullPointerException. The match is exact
	 * and case-sensitive, so "number" is not treated as NUMBER_VALUE. Only NUMBER keys get the
	 * default manipulator "1". Every other type keeps a null manipulator.
	 */
	public ConditionKey(int id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
		if (type.equals(NUMBER_VALUE)) {
			this.conditionManipulator = NUMBER_VALUE_DEFAULT_FACTOR;
		}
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

	public String getType() {
		return type;
	}

	/**
	 * Does not touch conditionManipulator. A key created as STRING and later set to NUMBER keeps a
	 * null manipulator. A key created as NUMBER and later changed keeps "1".
	 */
	public void setType(String type) {
		this.type = type;
	}

	public boolean isComposite() {
		return composite;
	}

	/**
	 * This flag is independent of type: setting type to COMPOSITE_VALUE does not set it, and
	 * setting it does not change type.
	 */
	public void setComposite(boolean composite) {
		this.composite = composite;
	}

	/**
	 * A value of -1 means no primary key has been assigned. The field is only meaningful when
	 * composite is true.
	 */
	public int getPrimaryConditionKeyId() {
		return primaryConditionKeyId;
	}

	public void setPrimaryConditionKeyId(int primaryConditionKeyId) {
		this.primaryConditionKeyId = primaryConditionKeyId;
	}

	/**
	 * Returns the held list itself, so additions made through it change this key.
	 */
	public List getPrimaryKeyValues() {
		return primaryKeyValues;
	}

	/**
	 * Keeps the caller's list by reference. A null list prints as "null" in toString.
	 */
	public void setPrimaryKeyValues(List primaryKeyValues) {
		this.primaryKeyValues = primaryKeyValues;
	}

	public int getSecondryConditionKeyId() {
		return secondryConditionKeyId;
	}

	public void setSecondryConditionKeyId(int secondryConditionKeyId) {
		this.secondryConditionKeyId = secondryConditionKeyId;
	}

	/**
	 * @return the passive
	 */
	public boolean isPassive() {
		return passive;
	}

	/**
	 * @param passive
	 *            the passive to set
	 */
	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	/**
	 * @return the conditionManipulator
	 */
	public String getConditionManipulator() {
		// Null unless set, or unless the key was constructed with type NUMBER_VALUE.
		return conditionManipulator;
	}

	/**
	 * @param conditionManipulator
	 *            the conditionManipulator to set
	 */
	public void setConditionManipulator(String conditionManipulator) {
		this.conditionManipulator = conditionManipulator;
	}

	/**
	 * The conditionManipulator is not printed.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("ConditionKey:");
		result.append(new StringBuffer().append(" ID ").append(id).toString());
		result.append(new StringBuffer().append(", Name: ").append(name)
				.toString());
		result.append(new StringBuffer().append(", Description: ").append(
				description).toString());
		result.append(new StringBuffer().append(", Type: ").append(type)
				.toString());
		result.append(new StringBuffer().append(", passive: ").append(passive)
				.toString());
		result.append(new StringBuffer().append(", composite: ").append(
				composite).toString());
		result.append(new StringBuffer().append(", primaryConditionKeyId: ")
				.append(primaryConditionKeyId).toString());
		result.append(new StringBuffer().append(", secondryConditionKeyId: ")
				.append(secondryConditionKeyId).toString());
		result.append(new StringBuffer().append(", primaryKeyValues: ").append(
				primaryKeyValues).toString());
		return result.toString();
	}

}
