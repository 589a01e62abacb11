package com.zallador.xbridge.util;

import java.util.HashMap;

/** 
 * Representation of the Aggregation Model Document attributes
*/
public class AggregationModelAttributes  implements AggregationModelData {
	
	/**
	 * attributes for the document
	 */
	protected HashMap attributes = null;
		
	/**
	 * constructor for AggregationModelAttributes
	 */
	public AggregationModelAttributes() { }

	/**
	 * constructor for AggregationModelAttributes
	 * @param attributes hashmap of Aggregation Model Document attributes  
	 */
	public AggregationModelAttributes(HashMap attributes) {
		// Stores the given map itself, so later changes through either reference are seen by both.
		this.attributes = attributes;
	}

	/**
	 * constructor for AggregationModelAttributes
	 * @param id value of ID attribute 
	 */
	public AggregationModelAttributes(String id) {
		// Starts a map that holds only the ID, so getNS returns null until setNS is called.
		this.attributes = new HashMap();
		this.attributes.put(ATT_ID,id);
	}

	/**
	 * accessor for attributes
	 * @return Aggregation Model Document attributes 
	 */
	public HashMap getAttributes() { return attributes; }
	
	/**
	 * accessor for ID attribute
	 * @return value of ID attribute  
	 */
	public String getID() { return (String)attributes.get(ATT_ID); }
	
	/**
	 * accessor for NS attribute
	 * @return value of NS attribute  
	 */
	public String getNS() { return (String)attributes.get(ATT_NS_RDF); }

	/**
	 * attributes modifier for the document
	 * @param attributes the new attributes for this Aggregation Collection  
	 */
	public void setAttributes(HashMap attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * modifier of ID attribute
	 * @param attribute value of ID attribute  
	 */
	public void setID(String attribute) {
		attributes.put(ATT_ID,attribute);
	}

	/**
	 * modifier of NS attribute
	 * @param attribute value of NS attribute  
	 */
	public void setNS(String attribute) {
		attributes.put(ATT_NS_RDF,attribute);
	}

}
