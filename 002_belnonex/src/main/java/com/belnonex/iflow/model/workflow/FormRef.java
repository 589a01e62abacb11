package com.belnonex.iflow.model.workflow;

/**
 * A reference to a form of a plan node.
 */
public interface FormRef {
    public String getName();
    public String getPath();
    public void setPath(String path);
}
