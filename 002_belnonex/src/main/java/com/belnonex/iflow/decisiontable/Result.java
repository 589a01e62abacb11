package com.belnonex.iflow.decisiontable;

import com.belnonex.iflow.model.util.ModelException;

/**
 * The decision table result represents the result of decision table.
 */

public interface Result {
	/**
	 * Gets the result locator name.
	 * 
	 * @return result locator name.
	 */
	String getLocatorName();

	/**
	 * Sets the result locator name.
	 * 
	 * @param resLocName
	 *            result locator name.
	 * @throws ModelException
	 *             when resLocName is null or empty.
	 */
	void setLocatorName(String resLocName) throws ModelException;

	/**
	 * Gets the result value.
	 * 
	 * @return the result value.
	 */
	String getValue();

	/**
	 * Sets result value.
	 * 
	 * @param resValue
	 *            result value.
	 * @throws ModelException
	 *             When resValue is null.
	 */
	void setValue(String resValue) throws ModelException;
	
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
