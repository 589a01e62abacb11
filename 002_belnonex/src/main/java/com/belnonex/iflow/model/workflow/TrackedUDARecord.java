package com.belnonex.iflow.model.workflow;

/**
 * One tracked change of a data item recorded in a history event.
 */
public interface TrackedUDARecord {
    public String getName();
    public String getType();
    public int getUDAOperation();
    public String getOldValue();
    public String getNewValue();
}
