package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.XData;
import com.belnonex.iflow.model.workflow.XDataInternal;
import com.belnonex.iflow.server.dataobjects.XPathElement;

/**
 * Class representing a field set object
 * 
 *
 * 
 */

public class XDataImpl implements XDataInternal {

    // "/" seperates the two xpath segments
    private static String _separator = "/";
    /**
     * This is the absolute xpath of this scope. Relative paths are appended to it.
     */
    private String xpath;
    /**
     * This is the parent data that every call delegates to. This class holds no document of its
     * own.
     */
    private XDataInternal _xdata;

    /**
     * The xpath is not validated here. getXData validates it before construction.
     */
    public XDataImpl(String xpath, XDataInternal xdata) {
        this.xpath = xpath;
        _xdata = xdata;
    }
    
    /**
     * Get the value of the field set
     * 
     * @return the value
     * @throws ModelException
     */
    public String getValue() throws ModelException {
        Log.println(2, "In XDataImpl.getValue()");
        String value = null;
        value = _xdata.getValue(xpath);
        Log.println(2, "XDataImpl.getValue():completed");
        return value;
    }

    /**
     * Get the value of the field set
     * 
     * @param xpath
     *            the xpath expression of the value
     * @return the value
     * @throws ModelException
     */

    public String getValue(String xpath) throws ModelException {
        Log.println(2, "XDataImpl.getValue():started");
        String value = null;
        // A blank or whitespace-only path is refused. setValue, copy, remove and count refuse only
        // null or empty.
        if (xpath == null || xpath.trim().length() == 0) {
            Log.println(2, "XDataImpl.getValue():completed");
            throw new ModelException(19508);
        }

        // Form the new xpath
        xpath = this.xpath + _separator + xpath;
        value = _xdata.getValue(xpath);
        Log.println(2, "XDataImpl.getValue():completed");
        return value;
    }

    /**
     * Get the field set object with restricted scope
     * 
     * @return the XData for the indexed element
     * @throws ModelException
     */
    public XDataInternal getXData(int index) throws ModelException {

        Log.println(2, "XDataImpl.getXData(" + index +"):started");

        // Scope "order/item" with index 3 gives "order/item[3]". A scope already ending in "[n]"
        // gives "item[2][3]", which fails parsing.
        String indexedXPath = xpath + "[" + index + "]"; 
        // Called only to validate, and the parsed result is discarded. An index of 0 or below
        // fails here with 38051.
        XDataHelper.parseXPath(indexedXPath);
        
        // Return back an XDataImpl object;  Note - namevalue struct of the parent
        // is going to be used.

        XDataInternal xdata = new XDataImpl(indexedXPath, _xdata);
        Log.println(2, "XDataImpl.getXData(" + index +"):completed");
        return xdata;
    }

    /**
     * Get the field set object with restricted scope
     * @param xpath
     *            xpath of the portion of the UDA to be accessed
     * @return the XData for the given xpath
     * @throws ModelException
     */
    
    public XData getXData(String xpath) throws ModelException {

        Log.println(2, "XDataImpl.getXData():started");

        if (xpath == null || xpath.trim().length() == 0) {
            Log.println(2, "XDataImpl.getXData():completed");
            throw new ModelException(19508);
        }

        // Well formed xpath
        xpath = this.xpath + _separator + xpath;
        // The combined xpath is validated before any attribute check.
        XPathElement[] xPathElements = XDataHelper.parseXPath(xpath);

        // FieldSet can only be attached to element xpath. It cannot be attached to an attribute
        for (int i = 0; i < xPathElements.length; i++) {
            if (xPathElements[i].attribute) {
                Log.println(2, "XDataImpl.getXData():completed");
                throw new ModelException(38058);
            }
        }

        // Return back an XDataImpl object;  Note - namevalue struct of the parent
        // is going to be used.

        XData xdata = new XDataImpl(xpath, _xdata);
        Log.println(2, "XDataImpl.getXData():completed");
        return xdata;
    }

    /**
     * Set the value for a field set
     * 
     * @param value
     *            value to be set 
     * @throws ModelException
     */
    public void setValue(String value) throws ModelException {
        // Applies the value to this scope's own xpath.
        _xdata.setValue(xpath, value);
        Log.println(2, "XDataImpl.setValue():completed");
    }

    /**
     * Set the value for a field set
     * @param xpath
     *        xpath to the field to be set;  it is a relative xpath in the scope 
     *        of the field set
     * @param value
     *        value to be set 
     * @throws ModelException
     */
    public void setValue(String xpath, String value) throws ModelException {
        Log.println(2, "XDataImpl.setValue():started");
        if (xpath == null || xpath.length() == 0) {
            Log.println(2, "XDataImpl.setValue():completed");
            throw new ModelException(19508);
        }

        // Form the new xpath
        xpath = this.xpath + _separator + xpath;
        _xdata.setValue(xpath, value);
        Log.println(2, "XDataImpl.setValue():completed");
    }
    
    /**
     * Set the value for a field set(copy)
     * @param source
     *        the XData to copy from
     * @throws ModelException
     */
    public void copy(XData source) throws ModelException {
        // Copies into this scope's own xpath.
        _xdata.copy(xpath, source);
        Log.println(2, "XDataImpl.copy():completed");
    }

    /**
     * Set the value for a field set
     * 
     * @param xpath - a relative xpath in the scope of the field set
     * @param source - the XData to copy from
     * @throws ModelException
     */

    public void copy(String xpath, XData source) throws ModelException {
        Log.println(2, "XDataImpl.copy():started");
        if (xpath == null || xpath.length() == 0) {
            Log.println(2, "XDataImpl.copy():completed");
            throw new ModelException(19508);
        }

        // Form the new xpath
        xpath = this.xpath + _separator + xpath;
        _xdata.copy(xpath, source);
        Log.println(2, "XDataImpl.copy():completed");

    }

    /**
     * Remove the value for a field set
     * 
     * @param xpath
     *            xpath to the field to be removed;  it is a relative xpath in
     *            the scope of the field set
     * @throws ModelException
     */
    public void remove(String xpath) throws ModelException {
        Log.println(2, "XDataImpl.remove():started");
        if (xpath == null || xpath.length() == 0) {
            Log.println(2, "XDataImpl.remove():completed");
            throw new ModelException(19508);
        }

        // form the new xpath
        xpath = this.xpath + _separator + xpath;
        _xdata.remove(xpath);
        Log.println(2, "XDataImpl.remove():completed");
    }

    /**
     * Get xpath of the field set
     * 
     * @return xpath the xpath expression of the object
     */
    public String getXPath() {
        return xpath ;
    }
    
    /**
     * Counts the number of occurrences of the xml node as pointed by the xpath
     * 
     * @return 0, in case the node does not exist, or the number of occurrences
     * @throws ModelException
     */
    public int count(String pathExpression) throws ModelException {
    	Log.println(2, "XDataImpl.count():started");
    	if (pathExpression == null || pathExpression.length() == 0) {
    		Log.println(2, "XDataImpl.count():completed");
    		throw new ModelException(19508);
    	}
    	
    	// form the new xpath and count the items
    	pathExpression = this.xpath + _separator + pathExpression;
    	// Completion is logged before the delegated count runs.
    	Log.println(2, "XDataImpl.count():completed");
    	return _xdata.count(pathExpression);
    }
}
