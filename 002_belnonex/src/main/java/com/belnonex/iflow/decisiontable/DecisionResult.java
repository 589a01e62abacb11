/*
 * Outcome of evaluating a decision table: the executed decision's number and its results.
 */
package com.belnonex.iflow.decisiontable;

public interface DecisionResult
{      
	public int getExecutedDecision();
	
	public Result[] getResults();    
	 	 	
	
}
