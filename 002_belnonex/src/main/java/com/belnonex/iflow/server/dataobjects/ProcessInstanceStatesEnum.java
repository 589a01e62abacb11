package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.ProcessInstanceStateValues;

/**
 * <p>Server side enumeration of the process instance states.
 *
 */
public final class ProcessInstanceStatesEnum extends ProcessInstanceStateValues {

    /**
     * Protected constructor of an enum element
     */
    protected ProcessInstanceStatesEnum(int state) {
        // The int is passed to ProcessInstanceStateValues unchanged.
        super(state);
    }

    /**
     * Keeps only the int value of the given object, not the object itself.
     */
    private ProcessInstanceStatesEnum(ProcessInstanceStateValues pdsv) {
        super(pdsv.value());
    }

    /**
     * Returns the Enum object qualifying the given value
     * @param state containing the enum int value for the state
     * @return the Enum object qualifying the given value
     */
    public static ProcessInstanceStatesEnum from_int(int state) { 
    	// Each call allocates a new object, so results for the same state are not identical.
    	// Compare them through value().
    	ProcessInstanceStateValues pisv = ProcessInstanceStateValues.getFromInt(state);
    	return new ProcessInstanceStatesEnum(pisv);
    }
}
