/*
 * Describes a DMS folder whose entries are looked up by name or listed together as folders and
 * documents.
 */
package com.belnonex.iflow.model.wfadapter;

import com.belnonex.iflow.model.util.ModelInternalException;

/**
 * A folder of the DMS.
 */
public interface Folder extends DMSObject {
    public int getType();
    public String getName();
    public String getPath();
    public DMSObject getEntry(String name) throws ModelInternalException;
    public DMSObject[] getContents() throws ModelInternalException;
}
