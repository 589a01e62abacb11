/*
 * Declares access to named data items. Reads through hasDataItem, getDataItems and getDataItem
 * declare no checked exceptions. The lock check, the startEdit, commitEdit and cancelEdit calls
 * and the bulk value update may throw WFInternalException or WFServerException.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Properties;

/**
 * An object whose data items can be read and edited.
 */
public interface DataAccessor {
    public boolean isLockedForEdit() throws WFInternalException, WFServerException;
    public void startEdit() throws ModelInternalException, WFInternalException, WFServerException;
    public void commitEdit() throws WFInternalException, WFServerException;
    public void cancelEdit() throws WFInternalException, WFServerException;
    public boolean hasDataItem(String dataItemName);
    public DataItem[] getDataItems();
    public DataItem getDataItem(String dataItemName);
    /**
     * Takes the new values as a java.util.Properties of name/value pairs, so several data items
     * are set in one call.
     */
    public void setDataItemValues(Properties nvlist) throws ModelInternalException, WFInternalException, WFServerException;
}
