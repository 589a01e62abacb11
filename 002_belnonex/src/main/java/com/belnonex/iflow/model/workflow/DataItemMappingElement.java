/*
 * Describes one mapping between a parent data item and a child data item, with input and output
 * direction flags and an XPath for each side.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * One parent-to-child data item mapping of a subprocess node.
 */
public interface DataItemMappingElement {
    public String getParentDataItemName() throws ModelException;
    public String getChildDataItemName() throws ModelException;
    public boolean isInput() throws ModelException;
    public boolean isOutput() throws ModelException;
    public String getXPathForParentDataItem();
    public String getXPathForChildDataItem();
    /**
     * Takes a DataItemMappingElement rather than an Object, so it overloads Object.equals and is
     * chosen only when the argument's static type is this interface.
     */
    public boolean equals(DataItemMappingElement element) throws ModelException;
}
