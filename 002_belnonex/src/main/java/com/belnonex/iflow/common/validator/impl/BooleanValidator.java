/*
 * Accepts a boolean property value only when it equals TRUE or FALSE in any letter case, and
 * reports any other value as a single validation result with error 40805, using the property name
 * and the raw value as parameters.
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

public class BooleanValidator implements PropertyValidatorIntf {
	
	private static DebugLog dLog = new DebugLog("BooleanValidator");
	/**Do validation for the boolean properties
	 * @return one error result if the value is neither TRUE nor FALSE, otherwise none
	 * @throws ServerOperationFailed 
	 */
	public ValidationResult[] validate(HashMap attributes, String propName,
			String propValue) throws ServerOperationFailed {
		dLog.prn(5, "BooleanValidator.validate(" + propName + "): started");
		List enumrationBoolean = new ArrayList();
		enumrationBoolean.add("TRUE");
		enumrationBoolean.add("FALSE");
		List validationMessages=new ArrayList();
			// Upper-casing first lets "true", "False" and "TRUE" all pass, while values such as
			// "yes" or "1" fail. The attributes map is never read, so the returned array is empty
			// on success and holds exactly one entry on failure.
			if (!enumrationBoolean.contains(propValue.toUpperCase())) {				
				ServerOperationFailed sof = new ServerOperationFailed(40805);
				sof.setParam(0,propName);				
				sof.setParam(1,propValue);
				ValidationResult validationResult=new ValidationResultImpl(propName,1,sof);
				validationMessages.add(validationResult);
			}
			dLog.prn(5, "BooleanValidator.validate(" + propName + "): completed");
			return (ValidationResult[])validationMessages.toArray(new ValidationResult[validationMessages.size()]);
		}
}
