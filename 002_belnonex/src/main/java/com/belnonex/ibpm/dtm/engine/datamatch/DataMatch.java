/*
 * Abstract base for matchers that test an input value against a condition value for one stored
 * data type, sending debug text to DecisionTableManager.
 */
package com.belnonex.ibpm.dtm.engine.datamatch;

import com.belnonex.ibpm.dtm.DecisionTableManager;

public abstract class DataMatch  {

    /**
     * Set only by the constructor and readable by subclasses.
     */
    protected String dataType;
    
    public DataMatch(String dataType)
    {
    	this.dataType = dataType;
    }
	
	public abstract boolean isMatch(String inputValue, String conditionValue, String manipulator) throws Exception;

	public static void debug(String text) {
		DecisionTableManager.debug(text);
	}

}
