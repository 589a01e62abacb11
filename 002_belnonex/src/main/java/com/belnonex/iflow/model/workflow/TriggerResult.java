package com.belnonex.iflow.model.workflow;

/**
 * The outcome of one trigger event: processes started and choices made.
 */
public interface TriggerResult {
    public TriggerChoiceMade[] getChoicesMade();

    /**
     * A choice a trigger made on a work item.
     */
    public interface TriggerChoiceMade {
        public long getProcessInstanceId();
        public long getActivityInstanceId();
        public String getChoiceMade();
    }
}
