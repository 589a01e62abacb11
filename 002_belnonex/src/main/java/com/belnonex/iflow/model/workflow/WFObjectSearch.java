package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * This interface is used for search objects.
 */
public interface WFObjectSearch {
	
	/** 
	 * Set the specified fields for search. These fields identify the specific attributes of the entities via which the search can be done. 
	 * This statement should be called just after creating the object which implements this interface.
	 * The value of the fields should be one of the WFObjectList constant values.
	 * @param fields the fields for the objects which are to searched
	 * @throws ModelException if the input fields are invalid
	 */
	public void setSearchFields(int[] fields) throws com.belnonex.iflow.model.util.ModelException;
	
	/**
	 * Searches the objects in with the keyword and start and end position given
	 * @param keyword: The keyword which the search should look for in the objects.
	 * @param start: Indicates the beginning of the result set required. Must be greater than zero.
	 * @param end: Indicates the end of the result set required. If this value is greater than the total number of results, just return all the results.
	 * @return an Object Array, containing up to the  number of items specified by range. (The array will always be smaller than the end point). 
	 * On a long list, you can run out of the list, or it can fail.
	 * If there are no results, just return the array with an empty length of one.
	 * If the start point is greater than the result count, then just return an array with zero length. This is deemed as end of rows.
	 * @throws ModelException If an internal error occured in the model.
	 */
	public Object[] search(String keyword, int start, int end) throws com.belnonex.iflow.model.util.ModelException;
	
	/**
	 * Returns the total number of objects that match the search criteria.
	 * This must always return the same value once a search operation has been performed. 
	 * Otherwise the search method will not behave properly paging of the search results is not possible.
	 * @return int representing the total number of objects that match the search criteria.
	 */
	public int getCount() throws com.belnonex.iflow.model.util.ModelException;
}
