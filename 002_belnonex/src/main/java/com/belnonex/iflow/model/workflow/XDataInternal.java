package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * This interface exposes some methods to allow its XData objects to be manipulated internally by WFE.
 * 
 */
public interface XDataInternal extends XData
{
    /**
     * Gets the XPath to this XData object.
     * 
     * @return the XPath to this XData object
     */
    public String getXPath();

    /**
     * Gets the value of this XData object. For non-leaf nodes, the value will be an XML String representing the
     * node.
     * 
     * @return the value of this XData object
     */
    public String getValue() throws ModelException;

    /**
     * Returns the internal type so callers can use getXPath, setValue and copy on the child
     * without a cast.
     */
    public XDataInternal getXData(int index) throws ModelException;

    /**
     * Per copy(), on non-UDA elements such as XmlData this can also add subelements, matching
     * getValue's XML form for non-leaf nodes.
     */
    public void setValue(String value) throws ModelException;

    /**
     * Copies the data from the provided XData object into this XData object. If this XData object has any existing
     * values or subelements, they will be overwritten. This method can only be used on non-UDA XData elements, such as
     * XmlData, as these objects allow subelements to be added via setValue().
     * The data (including sub-elements) of the given XData will overwrite the existing data of this XData.
     * 
     * @param data
     *            the XData from which to copy the data
     * @throws ModelException
     *             if this XData object is not of the correct type or the given XData is not valid
     */
    public void copy(XData data) throws ModelException;

}
