package com.belnonex.iflow.model.workflow;

import java.io.Serializable;

/**
 * The outcome of one trigger event: processes started and choices made.
 */
public interface TriggerResult extends Serializable {
    public boolean succeeded();
    public boolean wasEventParseError();
    public boolean wasTriggerEvaluationError();
    public long[] getStartedProcessInstanceIds();
    public TriggerChoiceMade[] getChoicesMade();
    public Exception[] getExceptions();

    /**
     * A choice a trigger made on a work item.
     */
    public interface TriggerChoiceMade {
        public long getProcessInstanceId();
        public long getActivityInstanceId();
        public String getChoiceMade();
    }
}
