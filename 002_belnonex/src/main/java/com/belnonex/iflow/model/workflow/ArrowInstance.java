/*
 * Extends Arrow for a running process: besides the plan-level arrow data it links a source and a
 * target NodeInstance and reports its own instance id and the id of its process instance.
 */
package com.belnonex.iflow.model.workflow;

/**
 * An arrow of a running process instance.
 */
public interface ArrowInstance extends Arrow {
    public String getName();
    public long getArrowInstanceId();
    public NodeInstance getSourceNodeInstance();
    public void setSourceNodeInstance(NodeInstance sourceNodeInstance);
    public NodeInstance getTargetNodeInstance();
    public void setTargetNodeInstance(NodeInstance targetNodeInstance);
    public long getProcessInstanceId();
}
