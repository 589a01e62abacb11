package com.zallador.xbridge.webservices.uddi;

import java.util.LinkedList;
import java.util.List;

/**
 * Results class
 * 
 * 
 */
public class Results
{
	List results;
	
	/**
	 * Constructor for the <code>Results</code> object.
	 */
	public Results()
	{
		results = new LinkedList();
	}

	/**
	 * returns the results of the query
	 * @return a <code>List</code> object containing the <code>QueryResult</code>s
	 */
	public List getResults()
	{
		// Returns the live list, so changes made by callers affect size() and get().
		return results;
	}

	/**
	 * Setter for the results
	 * 
	 * @param results the results of the query
	 */
	public void setResults(List results)
	{
		this.results = results;
	}
	
	/**
	 * adds a <code>QueryResult</code> to the <code>List</code> 
	 */
	public void addResult(QueryResult result)
	{
		results.add(result);
	}
	
	/**
	 * returns the number of results
	 * 
	 * @return an <code>int</code>
	 */
	public int size()
	{
		return results.size();
	}
	
	/**
	 * Gets the result with index i
	 */
	public QueryResult get(int i)
	{
		// An index at or past the end gives null. A negative index is passed to the list, which
		// throws.
		if(i <= results.size() - 1)
			return (QueryResult)results.get(i);
		else
			return null;
	}

}
