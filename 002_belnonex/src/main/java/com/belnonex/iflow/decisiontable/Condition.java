package com.belnonex.iflow.decisiontable;

import com.belnonex.iflow.model.util.ModelException;

/**
 * The decision table condition represents the conditions in the decision table.
 */

public interface Condition {
	 /**
     * This constant used for equal condition operator.
     */
	public static final String CONDITION_OPERATOR_EQUAL = "=";

    /**
     * This constant used for Not equal condition operator.
     */
    public static final String CONDITION_OPERATOR_NOT_EQUAL = "!=";

    /**
     * This constant used for greater than condition operator.
     */
    public static final String CONDITION_OPERATOR_GREATER_THAN = ">";

    /**
     * This constant used for greater than or equal to condition operator.
     */
    public static final String CONDITION_OPERATOR_GREATER_THAN_OR_EQUAL_TO = ">=";

    /**
     * This constant used for less than condition operator.
     */
    public static final String CONDITION_OPERATOR_LESS_THAN = "<";

    /**
     * This constant used for less than or equal to condition operator.
     */
    public static final String CONDITION_OPERATOR_LESS_THAN_OR_EQUAL_TO = "<=";

    /**
     * This constant used for "in" condition operator.
     */
    public static final String CONDITION_OPERATOR_IN = "in";

    /**
     * This constant used for "between" condition operator.
     */
    public static final String CONDITION_OPERATOR_BETWEEN = "between";

    /**
     * This constant used for "like" condition operator.
     */
    public static final String CONDITION_OPERATOR_LIKE = "like";

    /**
     * This constant used for "not like" condition operator.
     */
    public static final String CONDITION_OPERATOR_NOT_LIKE = "notlike";


	/**
	 * Sets the decision criterion name.
	 * 
	 * @param criName
	 *            criterion name.
	 * @throws ModelException
	 *             When criName is null or empty.
	 */

	void setCriterionName(String criName) throws ModelException;

	/**
	 * Gets the decision criterion name.
	 * 
	 * @return decision criterion name.
	 */
	String getCriterionName();

	/**
	 * Specifies the operator of this condition.
	 * 
	 * @param operation
	 *            this condition operator . available operator are the aliased
	 *            names for the available Operators
	 * @throws ModelException
	 *             operation is null/empty.
	 * @throws ModelException
	 *             if the operator is not available in the current set of
	 *             supported operators
	 */
	void setOperator(String operation) throws ModelException;

	/**
	 * Gets the decision criterion operator.
	 * 
	 * @return decision criterion operator.
	 */
	String getOperator();

	/**
	 * Sets the values of the values
	 * 
	 * @param values
	 *            the String array of value representation for the array
	 *            operations
	 * @throws ModelException
	 *             thrown when the values is null or any item in values is null.
	 */
	void setValues(String[] values) throws ModelException;

	/**
	 * Gets the current value
	 * 
	 * @return the String array representation of the values.
	 */
	String[] getValues();

	/**
	 * Sets the current value
	 * 
	 * @param value
	 *            the String representation for the existing operations
	 * @throws ModelException
	 *             when value is null
	 */
	void setValue(String value) throws ModelException;

	/**
	 * Gets the current value
	 * 
	 * @return the String representation of this value
	 */
	String getValue();
	
	/**
	 * equals Checks the equality of this object and the object that is passes as
	 * a parameter
	 * 
	 * @param obj
	 *            The reference object with which to compare.
	 * @return true if this object is the same as the obj argument; false
	 *         otherwise.
	 */
	public boolean equals(Object obj);
}
