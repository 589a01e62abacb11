package com.belnonex.iflow.model.workflow;

/**
 * One version of a plan in its version history.
 */
public interface PlanVersionHistoryElement {
    public long getPlanId();
    public int getMajorVersion();
    public int getMinorVersion();
    public String getParentVersion();
    public String getVersionComment();
    public String getOwner();
    public long getCreationTime();
    public int getState();
}
