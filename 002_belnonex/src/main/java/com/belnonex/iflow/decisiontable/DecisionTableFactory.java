package com.belnonex.iflow.decisiontable;

import com.belnonex.iflow.descisiontableimpl.DecisionTableImpl;

/**
 * <p>
 * The DecisionTableFactory is used to create DecisionTable instance
 */
public class DecisionTableFactory {
	/**
	 * private constructor
	 */
	private DecisionTableFactory() {
	}

	/**
	 * createDecisionTable Creates and returns DecisionTable Instance.
	 * 
	 * @return DecisionTable.
	 */
	public static DecisionTable createDecisionTable() {
		// Each call builds a new DecisionTableImpl; no instance is cached or shared between
		// callers.
		return new DecisionTableImpl();
	}
}
