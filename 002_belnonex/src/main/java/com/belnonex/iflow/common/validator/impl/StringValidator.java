/*
 * Checks a string property against an optional maximum length and an optional pipe-separated
 * enumeration of allowed values, adding one ValidationResult per failed check. The two checks run
 * independently, so one value can yield two results. A value whose property name
 * ValidationUtilities flags as a password is shown as asterisks in the failure params.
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
 * This validator takes the following parameters:
 * 
 * maxLength (maximum length of string)
 * enumeration (enumeration of possible values for a string).
 * caseInsensitive (checks on enumeration case will be case insensitive)
 */
public class StringValidator implements PropertyValidatorIntf {
	private static DebugLog dLog = new DebugLog("StringValidator");
	
	public ValidationResult[] validate(HashMap attributes, String propName, String propValue) throws ServerOperationFailed {
		dLog.prn(5,"StringValidator.validate("+propName+"): started");
		String PROPERTY_MAX_LENGTH = "maxLength";
		String PROPERTY_ENUMERATION = "enumeration";
		String PROPERTY_CASE_INSENSITIVE = "caseInsensitive";
		List validationMessages = new ArrayList();
		// Boolean's String constructor is true only for "true" in any case; a missing attribute
		// gives null and so false, making enumeration matching case-sensitive by default.
		boolean isCaseInsensitive = (new Boolean((String)attributes.get(PROPERTY_CASE_INSENSITIVE))).booleanValue();
		
		String attributeValue = (String)attributes.get(PROPERTY_MAX_LENGTH);
		// The length limit applies only when the maxLength attribute is present and specified.
		if (ValidationUtilities.isValueSpecified(attributeValue)) {
			//Check that the value specified is an integer
			int maxLength = ValidationUtilities.isSpecifiedAttributeAnInteger(propName, attributeValue, PROPERTY_MAX_LENGTH);
			
			//checking max length
			if (propValue.length() > maxLength) {
				
				// The value is masked before it goes into the message params, so a password is not
				// exposed in the result.
				String shownValue = propValue;
				if(ValidationUtilities.checkIfValueisPassword(propName)) shownValue = "********";
				ServerOperationFailed sof = new ServerOperationFailed(40801);
				sof.setParam(0, propName);
				sof.setParam(1, shownValue);
				sof.setParam(2, maxLength);
				ValidationResult validationResult = new ValidationResultImpl(propName, 1, sof);
				validationMessages.add(validationResult);
			} 
		}

		attributeValue = (String)attributes.get(PROPERTY_ENUMERATION);
		if (ValidationUtilities.isValueSpecified(attributeValue)) {
			List enumeration = new ArrayList();
			enumeration = ValidationUtilities.extractList(attributeValue, "|");
			// In case-insensitive mode only the property value is upper-cased ("red" is looked up
			// as "RED"); the entries returned by extractList are not changed here.
			if ((isCaseInsensitive && !enumeration.contains(propValue.toUpperCase())) ||
				(!isCaseInsensitive && !enumeration.contains(propValue))) {
				ServerOperationFailed sof = new ServerOperationFailed(40805);
				sof.setParam(0, propName);
				// Only the name and the value, masked if it is a password, are passed; the allowed
				// list is not included.
				sof.setParam(1, ValidationUtilities.checkIfValueisPassword(propName) ? "********" : propValue);
				ValidationResult validationResult = new ValidationResultImpl(propName, 1, sof);
				validationMessages.add(validationResult);
			}		
		}
		dLog.prn(5,"StringValidator.validate("+propName+"): completed");
		// An empty array means both checks passed or neither attribute was set.
		return (ValidationResult[])validationMessages.toArray(new ValidationResult[validationMessages.size()]);
	}
}
