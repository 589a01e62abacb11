package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.workflow.DataItemRef;

/**
 * Interface revealing UDA is enabled or not.
 */
public interface UDAEnabledStrategy {
    /**
     * Return true if the specified DataItemRef is enabled.
     * 
     * @param dataItemRef    An instance of DataItemRef to be tested.
     * @return  Return true if <code>dataItemRef</code> is enable,
     *                  otherwise return false. 
     */
    public boolean isEnable(DataItemRef dataItemRef);
}
