package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.Log;

/**
 * This class captures the mapping of the data item to the XPath and the event
 * data identifier which is extracted from the event data.
 * 
 *
 */
public class TriggerMappingElement {
    /**
     * The three fields are set only in the constructor and have no setters, so an element does not
     * change after it is built. Any of them may be null.
     */
    private String dataItemName;
    private String xPath;
    private String eventDataIdentifier;
    
    /**
     * Creates a TriggerMappingElement Object to capture the mapping between the data item,
     * XPath and event data identifier.
     * @param dataItemName
     * @param xPath
     * @param eventDataIdentifier
     */
    public TriggerMappingElement(String dataItemName, String xPath, String eventDataIdentifier) {
    	Log.println(2,
    	"TriggerMappingElement(String dataItemName, String xPath, String eventDataIdentifier): Inside Constructor");
        this.dataItemName = dataItemName;
        this.xPath = xPath;
        this.eventDataIdentifier = eventDataIdentifier;
    }
    
    /**
     * This method returnd the data item name
     * @return data item name.
     */
    public String getDataItemName() {
    	return dataItemName;
    }
    
    /**
     * This method returns XPath of the mapping information of the data item.
     * @return XPath expression as a string.
     */
    public String getXPath(){
    	return xPath;
    }
    
    /**
     * This method returns the event data identifier of the mapping information of data item.
     * @return event data identifier
     */
    public String getEventDataIdentifier() {
    	return eventDataIdentifier;
    }
    
    /**
     * This method compares this object of <code>TriggerMappingElement</code> object with a given one 
     * and returns true only if both with the dataItemName, event data identifier and XPath are equal.
     * 
     * @param obj The <code>TriggerMappingElement</code> object
	 *
     * @return true if they are equal otherwise false.
     */
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false. An instance of a subclass
		// can still compare equal.
		if (obj instanceof TriggerMappingElement) {
			TriggerMappingElement elem = (TriggerMappingElement) obj ;

			// Equal only when all three fields match. A field that is null on both sides counts as
			// a match.
			return areStringsEqual(this.dataItemName, elem.dataItemName) &&
				areStringsEqual(this.xPath, elem.xPath)&&
				areStringsEqual(this.eventDataIdentifier, elem.eventDataIdentifier);
		}
		else
			return false;
	}

	/**
	 * Returns a hash code consistent with equals, built from the three fields; a null field counts as 0.
	 * @return hash code of this element.
	 */
	public int hashCode() {
		int result = 17;
		result = 31 * result + (dataItemName == null ? 0 : dataItemName.hashCode());
		result = 31 * result + (xPath == null ? 0 : xPath.hashCode());
		result = 31 * result + (eventDataIdentifier == null ? 0 : eventDataIdentifier.hashCode());
		return result;
	}

	/**
	 * This method compares two strings of the <code>TriggerMappingElement</code> and returns true only
	 * if both are equal.
	 * @param sourceString A <code>String</code> object
	 * @param compareString The <code>String</code> object to compare
	 * @return true if they are equal otherwise false.
	 */
	private boolean areStringsEqual(String sourceString, String compareString) {
		// Null-safe comparison: two nulls are equal, and one null against a non-null value is not.
		// Otherwise String.equals decides, which is case-sensitive, so "Item" and "item" differ.
		if (sourceString != null) {
			if (sourceString.equals(compareString))
				return true;
			else
				return false;
		} 
		else if (compareString == null)
			return true;
		else 
			return false;
	}    	  
}
