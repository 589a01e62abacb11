package com.belnonex.iflow.decisiontable;

import com.belnonex.iflow.model.util.ModelException;

/**
 * The decision of Decisiontable
 */

public interface Decision {

	/**
	 * Creates and return an empty decision Condition.
	 * 
	 * @return a newly created empty Condition.
	 */
	Condition createCondition();

	/**
	 * Gets the Conditions of this decision
	 * 
	 * @return Conditions of decision item
	 */
	Condition[] getConditions();

	/**
	 * Sets new Conditions
	 * 
	 * @param conditions
	 *            the Conditions to set, must not be null and must not contain
	 *            null conditions.
	 * @throws ModelException
	 *             when the conditions are passed as null or any item in
	 *             conditions is null.
	 */
	void setConditions(Condition[] conditions) throws ModelException;

	/**
	 * Creates and return an empty decision Result.
	 * 
	 * @return a newly created empty Result.
	 */
	Result createResult();

	/**
	 * Gets the Results of this decision
	 * 
	 * @return Results of decision item
	 */
	Result[] getResults();

	/**
	 * Sets new Results
	 * 
	 * @param result
	 *            the result to set, must not be null and must not contain null
	 *            result.
	 * @throws ModelException
	 *             if the parameter is null or null value contained.
	 */
	void setResults(Result[] result) throws ModelException;
	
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
