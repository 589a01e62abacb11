package com.belnonex.iflow.model.workflow;

/**
 * Represents a data item en-able comparison between two instances and
 * defines the data item name/value pairs that make up a processes's data.
 * The legal types are &quot;STRING&quot;, &quot;FLOAT&quot;,
 * &quot;INTEGER&quot;, &quot;LONG&quot;, &quot;DATE&quot;, &quot;BOOLEAN&quot;,
 * &quot;BIGDECIMAL&quot; and &quot;XML&quot;. A data item can be a
 * combination of basic data items like String, Integer, Float, Date,
 * BigDecimal, etc, but these definitions cannot be included in the Object's
 * value -- they must be broken down into separated process data items.
 * 
 * <p>:
 * An enhancement of this feature allows the DataItem to become more dynamic,
 * based on the business object feature - see objects in <code>FormRef</code> 
 * for further information. 
 */
public interface DataItem extends DataItemRef {
	
	/**
	 * Gets Complex Data Type Name.
	 * 
	 * @return String - the name of custom data type.
	 */
	public String getComplexDataTypeName();    

	/**
	 * Sets Complex Data Type Name to given value.
	 * 
	 * @param typeName -
	 *            the value to set.
	 */
	public void setComplexDataTypeName(String typeName);

}
