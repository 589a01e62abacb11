package com.belnonex.iflow.model.wfadapter;

/**
 * A document type of the DMS.
 */
public interface DocType {
    public String getName();
    public String getHandler();
    public String getExtList();
    public boolean includesExt(String ext);
}
