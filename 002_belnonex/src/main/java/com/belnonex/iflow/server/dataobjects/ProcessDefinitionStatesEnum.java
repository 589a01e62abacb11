package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.ProcessDefinitionStateValues;

/**
 * <p>Server side enumeration of the process definition states.
 *
 */
public final class ProcessDefinitionStatesEnum extends ProcessDefinitionStateValues {

    /**
     * Protected constructor of an enum element
     */
    protected ProcessDefinitionStatesEnum(int state) {
        super(state);
    }

    /**
     * Copies only the int value out of the parent-type object. The argument itself is not kept.
     */
    private ProcessDefinitionStatesEnum(ProcessDefinitionStateValues pdsv) {
        super(pdsv.value());
    }

    /**
     * Returns the Enum object qualifying the given value
     * @param state containing the enum int value for the state
     * @return the Enum object qualifying the given value
     */
    public static ProcessDefinitionStatesEnum from_int(int state) { 
    	// Each call builds a new object, so two results for the same state are separate instances.
    	// Compare them through value().
    	ProcessDefinitionStateValues pdsv = ProcessDefinitionStateValues.getFromInt(state);
    	return new ProcessDefinitionStatesEnum(pdsv);
    }
}
