package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.text.ParseException;

/**
 * What an event type offers the trigger tabs: the elements of its events, the XPath that selects
 * each (before or after the change, where the type has both), and the UDAs that can take their
 * values.
 */
public interface EventBrowser {

	public String[] getElementNames();

	/** @return true when an element exists before and after the change */
	public boolean requiresBeforeAfter();

	public String getDefaultBeforeAfterValue();

	public String getXPathForElement(String elementName, boolean beforeChange);

	public String getElementNameFromXPath(String xpath) throws ParseException;

	public String getElementBeforeAfterFromXPath(String xpath) throws ParseException;

	/** @return the UDA types that can hold the element's value */
	public String[] getDataItemRefTypeForElement(String elementName);

	public DataItemRef createNewDataItemRefForElement(String elementName, String name, Plan plan) throws ModelException;
}
