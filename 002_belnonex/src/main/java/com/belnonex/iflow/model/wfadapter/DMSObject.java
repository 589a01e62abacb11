package com.belnonex.iflow.model.wfadapter;

/**
 * An entry of the DMS: a folder or a document.
 */
public interface DMSObject {
    public int getType();
    public String getName();
    public String getPath();
}
