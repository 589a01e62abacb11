package com.belnonex.iflow.model.workflow;

/**
 * A comment attached to a process instance or work item.
 */
public interface Comment {
}
