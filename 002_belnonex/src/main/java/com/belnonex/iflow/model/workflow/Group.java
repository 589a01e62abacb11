package com.belnonex.iflow.model.workflow;

/**
 * A directory group.
 */
public interface Group {
    public String getDescription();
    public String getName();
}
