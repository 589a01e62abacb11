/*
 * Holds one mapping between a parent data item and a child data item, with an XPath string for
 * each side and flags marking the mapping as input, output or both. The constructor sets every
 * value, and the getters only return them.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;

public class DataItemMappingElementImpl implements DataItemMappingElement {
    
    private String _parentDataItemName;
    private String _childDataItemName;
    private boolean _input = false;
    private boolean _output = false;
    private String xPathForParentDataItem;
    private String xPathForChildDataItem;
    
    /**
     * Argument order interleaves each name with its XPath, so swapping parent and child arguments
     * compiles silently.
     */
    public DataItemMappingElementImpl(String parentDataItemName, String xPathForParentDataItem, String childDataItemName, String xPathForChildDataItem, boolean isInput, boolean isOutput) {
        _parentDataItemName = parentDataItemName;
        _childDataItemName = childDataItemName;
        _input = isInput;
        _output = isOutput;
    	this.xPathForChildDataItem = xPathForChildDataItem;
    	this.xPathForParentDataItem = xPathForParentDataItem;
    }

    public String getParentDataItemName() throws ModelException {
        return _parentDataItemName;
    }

    public String getChildDataItemName() throws ModelException {
        return _childDataItemName;
    }

    public boolean isInput() throws ModelException {
        return _input;
    }

    public boolean isOutput() throws ModelException {
        return _output;
    }

    /**
     * Overload taking the interface type, so it does not override Object.equals; elements match
     * when both names are equal, ignoring XPaths and flags, and a null argument gives false.
     */
    public boolean equals(DataItemMappingElement element) throws ModelException {
        boolean isEqual = false;
        if (element != null) {
            isEqual =
                    (_parentDataItemName.equals(element.getParentDataItemName()) &&
                     _childDataItemName.equals(element.getChildDataItemName()));
        }
        return isEqual;
    }
    /**
     * @return the xPathForParentDataItem
     */
    public String getXPathForParentDataItem() {
        return xPathForParentDataItem;
    }
	/**
	 * @return the xPathForChildDataItem
	 */
	public String getXPathForChildDataItem() {
		return xPathForChildDataItem;
	}
}
