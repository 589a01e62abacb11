package com.belnonex.iflow.model.workflow;

/**
 * A handle of an attachment of a plan, node or process instance.
 */
public interface AttachmentRef {
    public String getName();
    public void setName(String name);
    public String getPath();
    public void setPath(String path);
}
