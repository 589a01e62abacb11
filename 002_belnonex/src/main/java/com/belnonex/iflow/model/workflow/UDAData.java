package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.Log;

import java.io.Serializable;

/**
 * The wrapper class that contains a user defined attribute for a workitem of a 
 * process instance
 * @see java.io.Serializable
 */
public class UDAData implements Serializable{

	/**
	 * Default class serial version id
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Stores the user defined attribute name
	 */
	private String udaName;
	/**
	 * Stores the user defined attribute type
	 */
	private String udaType;
	/**
	 * Stores the user defined attribute value
	 */
	private String udaValue;
	/**
	 * Stores the user defined attribute id
	 */
	private String udaId;
	
	/**
	 * Sets the user define attribute name, type, value and id
	 * @param udaName String represents the attribute name
	 * @param udaType String represents the attribute type
	 * @param udaValue String represents the attribute value
	 * @param udaId String represents the attribute id
	 */
	public UDAData(String udaName, String udaType, String udaValue, String udaId) {
		// Logs all four values, including the attribute value. The message lists them as name, id,
		// type, value, which is not the parameter order of name, type, value, id.
		Log.println(2, 
				"UDAData(" +
				udaName + ", " +
				udaId + ", " +
				udaType + ", " +
				udaValue + "): Inside Constructor");
		
		// Values are stored as given, with no checks, and nulls are accepted. There are no
		// setters, so the object does not change after construction.
		this.udaName = udaName;
        this.udaType = udaType;
        this.udaValue = udaValue;
        this.udaId = udaId;
	}
	
	/**
	 * Returns the UDA name
	 * @return String represents the UDA name
	 */
	public String getUdaName() {
        return udaName;
	}

	/**
	 * Returns the UDA type
	 * @return String represents the UDA type
	 */
	public String getUdaType() {
        return udaType;
	}
	
	/**
	 * Returns the UDA value
	 * @return String represents the UDA value
	 */
	public String getUdaValue() {
        return udaValue;
	}
	
	/**
	 * Returns the UDA id
	 * @return String represents the UDA id
	 */
	public String getUdaId() {
        return udaId;
	}
}
