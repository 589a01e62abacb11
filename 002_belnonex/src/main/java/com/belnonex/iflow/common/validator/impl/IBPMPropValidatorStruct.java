/*
 * Holds one property's validation setup: its name, a type string and an array of attribute maps.
 * Each map describes one validator, which IBPMPropertyValidator creates from the map's "class"
 * entry and then hands the whole map.
 */
package com.belnonex.iflow.common.validator.impl;

import java.util.HashMap;

public class IBPMPropValidatorStruct
{
	private String 		type;
	private String		propertyName;	
	/**
	 * The constructor and setter store the given array itself, not a copy.
	 */
	private HashMap [] 	validatorAttributes ;
	

	public IBPMPropValidatorStruct(String propertyName, String type,HashMap [] validatorAttributes)
	{
		this.type = type;
		this.validatorAttributes = validatorAttributes;
		this.propertyName = propertyName;	
	}
	public IBPMPropValidatorStruct() {
	}
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	public HashMap[] getValidatorAttributes()
	{
		return validatorAttributes;
	}
	
	public void setValidatorAttributes(HashMap[] validatorAttributes)
	{
		this.validatorAttributes = validatorAttributes;
	}	
    

    public String getPropertyName() {
        return propertyName;
    }
    

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
}
