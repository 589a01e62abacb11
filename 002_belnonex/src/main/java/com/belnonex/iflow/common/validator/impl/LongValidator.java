/*
 * Checks that a property value parses as a Java long and, if it does, that it lies within the
 * optional minInclusive and maxInclusive bounds from the attributes map. A problem with the value
 * itself is collected as a ValidationResult rather than thrown. A bound attribute that is not a
 * long instead throws ServerOperationFailed from the private helper, which aborts the whole call.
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

public class LongValidator implements PropertyValidatorIntf {
	private static DebugLog dLog = new DebugLog("LongValidator");
	private final String ATTRIBUTE_TYPE_LONG = "long";
	
	public ValidationResult[] validate(HashMap attributes, String propName, String propValue) throws ServerOperationFailed {
		dLog.prn(5,"LongValidator.validate("+propName+"): started");
		String PROPERTY_MIN_INCLUSIVE = "minInclusive";
		String PROPERTY_MAX_INCLUSIVE = "maxInclusive";		
		//Initialisation
		List validationMessages = new ArrayList();
		// Placeholder only: it is read only after a successful parse, because the bound checks are
		// gated on the message list still being empty.
		long propertyValue = -1;
		
		//Check that the value specified is a long
		try {
			propertyValue = Long.parseLong(propValue);
		} catch (NumberFormatException nfe) {
			// A parse failure is recorded, not thrown, with params property name, raw text and the
			// type label "long".
			ServerOperationFailed sof = new ServerOperationFailed(40802, nfe);
			sof.setParam(0, propName);
			sof.setParam(1, propValue);
			sof.setParam(2, ATTRIBUTE_TYPE_LONG);
			ValidationResult validationResult = new ValidationResultImpl(propName, 1, sof);
			validationMessages.add(validationResult);
		}
	
		// An empty list here means the parse succeeded; on failure both bound checks are skipped,
		// so the placeholder -1 is never compared.
		if (validationMessages.size() == 0) {
			//Checking minInclusive
			String attributeValue = (String)attributes.get(PROPERTY_MIN_INCLUSIVE);
			if (ValidationUtilities.isValueSpecified(attributeValue)) {
				// Throws out of validate if the bound text is not a long, so no results gathered
				// so far are returned.
				long minInclusive = isSpecifiedAttributeALong(propName, attributeValue, PROPERTY_MIN_INCLUSIVE);
				// The bound is inclusive: with minInclusive 5, the value 5 passes and 4 fails.
				if (propertyValue < minInclusive) {
					ServerOperationFailed sof = new ServerOperationFailed(40803);
					sof.setParam(0, propName);
					sof.setParam(1, propertyValue);
					sof.setParam(2, minInclusive);
					ValidationResult validationResult = new ValidationResultImpl(propName, 1, sof);
					validationMessages.add(validationResult);
				}
			}
			
			//Checking maxInclusive
			attributeValue = (String)attributes.get(PROPERTY_MAX_INCLUSIVE);
			if (ValidationUtilities.isValueSpecified(attributeValue)) {
				long maxInclusive = isSpecifiedAttributeALong(propName, attributeValue, PROPERTY_MAX_INCLUSIVE);
				// The checks are independent, so conflicting bounds (min 10, max 0) give value 5
				// two results.
				if (propertyValue > maxInclusive) {
					ServerOperationFailed sof = new ServerOperationFailed(40804);
					sof.setParam(0, propName);
					sof.setParam(1, propertyValue);
					sof.setParam(2, maxInclusive);
					ValidationResult validationResult = new ValidationResultImpl(propName, 1, sof);
					validationMessages.add(validationResult);
				}
			}
		}
		
		dLog.prn(5,"LongValidator.validate("+propName+"): completed");
		// An empty array means the value passed every check.
		return (ValidationResult[])validationMessages.toArray(new ValidationResult[validationMessages.size()]);
	}
	
	/**
	 * Check if the value of an attribute specified is a long
	 */
	private long isSpecifiedAttributeALong(String propName, String attributeValue, String attributeName) throws ServerOperationFailed {
		dLog.prn(5,"LongValidator.isSpecifiedAttributeALong("+propName+"): started");
		try {
			dLog.prn(5,"LongValidator.isSpecifiedAttributeALong("+propName+"): completed");
			return Long.parseLong(attributeValue);
		} catch (NumberFormatException nfe) {
			// Params are the attribute name, property name, offending text and type label, in that
			// order; the exception is thrown rather than collected.
			ServerOperationFailed sof = new ServerOperationFailed(40806, nfe);
			sof.setParam(0, attributeName);
			sof.setParam(1, propName);
			sof.setParam(2, attributeValue);
			sof.setParam(3, ATTRIBUTE_TYPE_LONG);
			throw sof;
		}
	}

}
