package com.belnonex.iflow.descisiontableimpl;

import com.belnonex.iflow.decisiontable.DecisionResult;
import com.belnonex.iflow.decisiontable.Result;

/**
 * The DecisionResultImpl gives information about the executed decision index and 
 * its results values.
 * It provides default constructor for creating object.
 * 
 */
public class DecisionResultImpl implements DecisionResult {

	/**
	 * The executedDecisionIndex which holds the decision executed.
	 */
	private int executedDecisionIndex;
	/**
	 * The decisionResults which holds the results of the decision executed.
	 */
	private Result[] decisionResults;
	
	/**
	 * Creates object for DecisionResultImpl with default initialization.
	 * executedDecisionIndex and decisionResults will be initialized to -1 and empty array.
	 * 
	 */
	public DecisionResultImpl()
	{
		// -1 is not a valid array index, so it stays distinct from any real executed decision
		// index.
		executedDecisionIndex = -1;
		decisionResults =  new Result[0];
	}
	
	/**
	 * Creates object for DecisionResultImpl with the given decision index and results.
	 * 
	 * @param decisionIndex which holds executed decision index
	 * @param evaluatedResult which holds evaluated result array.
	 */
	public DecisionResultImpl( int decisionIndex, Result[] evaluatedResult)
	{
		executedDecisionIndex = decisionIndex;
		// The array is stored and later returned as the same reference, with no copy and no null
		// check, so a null passed here comes back from getResults.
		decisionResults =  evaluatedResult;
	}
	/**
	 * Gets the index of executed decision.
	 * 
	 * @return the executed decision index
	 */
	public int getExecutedDecision() {
		return executedDecisionIndex;
	}

	/**
	 * Gets the result values.
	 * 
	 * @return the results of the executed decision
	 */
	public Result[] getResults() {
		return decisionResults;
	}

}
