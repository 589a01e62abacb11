package com.belnonex.ibpm.dtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This tree class is a part of the specific implementation of the decision tree
 * mapping generation.
 * <p>
 * The mapping contains a list of selction mappings. It is a part of the decision tree sequence in the way that 
 * based on the selection sequence specific mapping sequences are appliad to get a particular result. (Depending
 * on the nature of the applied selection we can have different set of ordering of mappings. IFlow pattern actually helps 
 * cascades the mappings from one th other (resulting in a data field object) and the result of all this is mapped to 
 * a scenario.
 * 
 */
public class Mapping implements Serializable {

	private static final long serialVersionUID = 1L;

	// ///////////////////// Fields defining the class

	// / Id for the mapping
	private int id = -1;

	// / defines the conditionKey (for selectionmappings) whose FIRST MATCH will
	// be used to generate the mapping values
	// / the conditionkeyId from the corrresponding decision tree.
	private int conditionKeyId = -1;

	// / user defined name of the mapping
	private String name = "Unknown";

	// / Describes what is achived by this mapping (if any)
	private String description = "Enter mapping description here";

	// / rule for the data field selection: identification as well as data
	// extraction ..a blue print for each IGetCommadn in Ifllow
	private List dataFieldReferences = new ArrayList();

	// / A mapping can now not only mapp values to other values by mapping are 
	// mapped to dataobject references
	private List resultDataFieldReferences = new ArrayList();

	// / This id is set if this mapping will give a result value and becomes
	// "result value set" for an upper mapping
	private int resultId = -1;

	// / The result of this mapping becomes result value for suc mapping
	private String resultMapingName = "Unknown";

	// / Describes what is achived by this result mapping (if any)
	private String resultDescription = "Enter mapping description here";

	// / the mapping of the values which are obtained after the data object
	// instances are
	// / run to the selection objects.
	private Map valueMappings = new HashMap();

	/**
	 * The description starts out equal to name. The result fields keep their defaults: resultId -1
	 * and result name "Unknown". The dataFields list is kept by reference.
	 */
	public Mapping(int id, String name, int conditionKeyId, List dataFields) {
		this.id = id;
		this.name = name;
		this.description = name;
		this.conditionKeyId = conditionKeyId;
		this.dataFieldReferences = dataFields;
	}
	
	/**
	 * Fills only the result fields. id and conditionKeyId stay -1, name stays "Unknown", and
	 * dataFieldReferences stays an empty list.
	 */
	public Mapping (int selectionMapingId, String selectionMapingName, int selectionId, String description,
			List resultValues) {
		 this.resultId = selectionMapingId;
		 this.resultMapingName = selectionMapingName;
		 this.resultDescription = description;
		 this.resultDataFieldReferences = resultValues;
		 
	}
	/**
	 * @return the resultId
	 */
	public int getResultId() {
		return resultId;
	}

	/**
	 * @param resultId the resultId to set
	 */
	public void setResultId(int resultId) {
		this.resultId = resultId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	

	/**
	 * @return the resultDescription
	 */
	public String getResultDescription() {
		return resultDescription;
	}

	/**
	 * @param resultDescription the resultDescription to set
	 */
	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the held map itself, so entries added through it become part of this mapping.
	 */
	public Map getValueMappings() {
		return valueMappings;
	}

	/**
	 * Keeps the caller's map by reference. A null map makes toString throw NullPointerException.
	 */
	public void setValueMappings(Map valueMappings) {
		this.valueMappings = valueMappings;
	}

	public List getDataFieldReferences() {
		return dataFieldReferences;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it.
	 */
	public void setDataFieldReferences(List dataFieldReferences) {
		this.dataFieldReferences = dataFieldReferences;
	}

	/**
	 * @return the resultDataFieldReferences
	 */
	public List getResultDataFieldReferences() {
		return resultDataFieldReferences;
	}

	/**
	 * @param resultDataFieldReferences the resultDataFieldReferences to set
	 */
	public void setResultDataFieldReferences(List resultDataFieldReferences) {
		this.resultDataFieldReferences = resultDataFieldReferences;
	}

	/**
	 * @return the conditionKeyId
	 */
	public int getConditionKeyId() {
		return conditionKeyId;
	}

	/**
	 * @param conditionKeyId the conditionKeyId to set
	 */
	public void setConditionKeyId(int conditionKeyId) {
		this.conditionKeyId = conditionKeyId;
	}

	/**
	 * Result fields and resultDataFieldReferences are not printed.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("\n\tMapping:");
		result.append(new StringBuffer().append(" ID ").append(id).toString());
		result.append(new StringBuffer().append(", conditionKeyId: ").append(this.conditionKeyId)
				.toString());
		result.append(new StringBuffer().append(", Name: ").append(name)
				.toString());
		result.append(new StringBuffer().append(", Description: ").append(
				description).toString());
		result
				.append(new StringBuffer().append(", dataFieldReferences: ")
						.append(dataFieldReferences).toString());

		// Every key must be a String, or the cast throws ClassCastException. Every value must be
		// non-null, or toString() throws NullPointerException. HashMap iteration order is
		// unspecified, so the order of the printed lines can differ between runs.
		Iterator itr = valueMappings.keySet().iterator();

		while (itr.hasNext()) {
			String dat = (String) itr.next();
			result.append(new StringBuffer().append("\n\t\tValue Mapping: ")
					.append(dat).append("=").append(
							valueMappings.get(dat).toString()).toString());
		}
		return result.toString();
	}

	/**
	 * There is no setter for this value. Only the second constructor assigns it; otherwise it
	 * stays "Unknown".
	 */
	public String getResultName() {
		return this.resultMapingName;
		
	}

}
