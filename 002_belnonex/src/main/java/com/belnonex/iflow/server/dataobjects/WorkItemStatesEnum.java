package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.WorkItemStateValues;

/**
 * Class representing the state of the work item
 */
public final class WorkItemStatesEnum extends WorkItemStateValues {

    protected WorkItemStatesEnum(int value) {
        super(value);
    }

    private WorkItemStatesEnum(WorkItemStateValues wisv) {
        this(wisv.value());
    }

    /**
     * Converts an integer representation to a WorkItemStatesEnum
     */
    public static WorkItemStatesEnum from_int(int state) {
        // Each call builds a new object, so two results are never the same instance and == between
        // them is always false.
        WorkItemStateValues wisv = WorkItemStateValues.getFromInt(state);
        return new WorkItemStatesEnum(wisv);
    }
}
