/*
 * Checks that a property value parses as an int and, if it does, that it lies within the optional
 * minInclusive and maxInclusive bounds from the attribute map. An exceptionalValue attribute names
 * one value that is allowed even outside those bounds. Each failure becomes a validation result. A
 * parse failure yields one result and skips the range checks, and a value can fail both bounds
 * only when the minimum exceeds the maximum.
 */
package com.belnonex.iflow.common.validator.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.validator.intf.PropertyValidatorIntf;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.ValidationResultImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Validator for integers. 
 * 
 */
public class IntegerValidator implements PropertyValidatorIntf {
	
	private static DebugLog dLog = new DebugLog("IntegerValidator");

	public ValidationResult[] validate(HashMap attributes, String propName, String propValue) throws ServerOperationFailed {
		dLog.prn(5, "IntegerValidator.validate(" + propName + "): started");
		final String PROPERTY_MIN_INCLUSIVE = "minInclusive";
		final String PROPERTY_MAX_INCLUSIVE = "maxInclusive";
		final String PROPERTY_EXCEPTIONAL_VALUE = "exceptionalValue";
		final String ATTRIBUTE_TYPE_INT = "int";

	    int minInclusive;
	    int maxInclusive;
	    int exceptionalValue;
	    List validationMessages=new ArrayList();
		int propertyValue = -1;
		exceptionalValue=-1;
		// Check whether it is Integer or not 
		try {
			// Integer.parseInt rejects decimals, surrounding spaces and values outside the int
			// range, and each of these is reported as error 40802 with the expected type "int".
			propertyValue = Integer.parseInt(propValue);
		}
		catch (NumberFormatException nfe) {
			ServerOperationFailed sof = new ServerOperationFailed(40802,nfe);
			sof.setParam(0,propName);				
			sof.setParam(1,propValue);
			sof.setParam(2,ATTRIBUTE_TYPE_INT);
		    ValidationResult validationResult=new ValidationResultImpl(propName,1,sof);
		    validationMessages.add(validationResult);
		}
		// If the property is a real int, apply additional checks
		if (validationMessages.size() == 0) {
			String exceptionalValueAttribute=(String)attributes.get(PROPERTY_EXCEPTIONAL_VALUE);
			if(ValidationUtilities.isValueSpecified(exceptionalValueAttribute)){
				exceptionalValue = ValidationUtilities.isSpecifiedAttributeAnInteger(propName,exceptionalValueAttribute, PROPERTY_EXCEPTIONAL_VALUE);
			  }
			String attributeValue=(String)attributes.get(PROPERTY_MIN_INCLUSIVE);
			if(ValidationUtilities.isValueSpecified(attributeValue)) {
				minInclusive = ValidationUtilities.isSpecifiedAttributeAnInteger(propName,attributeValue,PROPERTY_MIN_INCLUSIVE);
				if (propertyValue < minInclusive) {
					// A value below the minimum passes only when it equals the exceptional value.
					// With minInclusive 1 and exceptionalValue -1, the value -1 passes, while 0
					// gives error 40803 with the name, the value and the bound.
					if(exceptionalValueAttribute==null || !(propertyValue==exceptionalValue)) {
					ServerOperationFailed sof = new ServerOperationFailed(40803);
					sof.setParam(0,propName);
					sof.setParam(1,propertyValue);
					sof.setParam(2,minInclusive);
					ValidationResult validationResult=new ValidationResultImpl(propName,1,sof);
					validationMessages.add(validationResult);
				}
               }
			}
			attributeValue=(String)attributes.get(PROPERTY_MAX_INCLUSIVE);
			if(ValidationUtilities.isValueSpecified(attributeValue)) {
				maxInclusive = ValidationUtilities.isSpecifiedAttributeAnInteger(propName,attributeValue,PROPERTY_MAX_INCLUSIVE);
				if (propertyValue > maxInclusive) {
					// The upper bound has the same exemption: with maxInclusive 100 and
					// exceptionalValue 9999, the value 9999 passes, while 150 gives error 40804
					// with the name, the value and the bound.
					if(exceptionalValueAttribute==null || !(propertyValue==exceptionalValue)) {
					ServerOperationFailed sof = new ServerOperationFailed(40804);
					sof.setParam(0,propName);
					sof.setParam(1,propertyValue);
					sof.setParam(2,maxInclusive);
				    ValidationResult validationResult=new ValidationResultImpl(propName,1,sof);
				    validationMessages.add(validationResult);
					}
				}
			}
		}
		dLog.prn(5, "IntegerValidator.validate(" + propName + "): completed");
	    return (ValidationResult[])validationMessages.toArray(new ValidationResult[validationMessages.size()]);	
	}
}
