/*
 * Answers event-browser queries from an XML schema: setXsd and each element-name or XPath lookup
 * go to one XsdHelper, while no before/after variant is offered, data types are fixed and the
 * scale is zero.
 */
package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.io.InputStream;
import java.text.ParseException;

public class XmlSchemaEventBrowser implements EventBrowser
{
	private XsdHelper hlpr;
	
	public XmlSchemaEventBrowser() {
	    this.hlpr = new XsdHelper();
	}

	public void setXsd(InputStream xsd) throws Exception {
		this.hlpr.setXsd(xsd);
	}

	public String[] getElementNames() {
	    return this.hlpr.getElementNames();
	}

	public String getXPathForElement(String elementName) {
		return this.hlpr.getXPathForElement(elementName);
	}

	public boolean requiresBeforeAfter() {
		return false;
	}

	public String getDefaultBeforeAfterValue() {
		return null;
	}

	/**
	 * The beforeChange flag is ignored, so before and after lookups both give the one-argument
	 * XPath.
	 */
	public String getXPathForElement(String elementName, boolean beforeChange) {
		return getXPathForElement(elementName);
	}

	public String getElementNameFromXPath(String xpath) throws ParseException {
		return this.hlpr.getElementNameFromXPath(xpath);
	}
	
	public String getElementBeforeAfterFromXPath(String xpath) throws ParseException {
		return null;
	}


	/**
	 * Returns the same eight type names for any element.
	 */
	public String[] getDataItemRefTypeForElement(String elementName) {
		return new String[] { "BIGDECIMAL", "BOOLEAN", "DATE", "FLOAT", "INTEGER", "LONG", "STRING", "XML" };
    }
	
	private String getNewDataItemRefTypeForElement(String elementName) {
		return "STRING";
	}

	/**
	 * The new data item ref is added to the plan with type STRING for every element.
	 */
	public DataItemRef createNewDataItemRefForElement(String elementName, String name, Plan plan) throws ModelException {
		return plan.addDataItemRef(name, getNewDataItemRefTypeForElement(elementName));
    }

	public int getDataTypeScale(String dataType) {
		return 0;
	}
}
