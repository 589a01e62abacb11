/*
 * Defines one contract for checking a named property value against a map of related objects.
 */
package com.belnonex.iflow.common.validator.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.ValidationResult;

import java.util.HashMap;

/**
 * <p>Iflow BPM</p>
 */
public interface PropertyValidatorIntf
{
	/**
	 * The raw HashMap has no declared key or value types, so implementations must cast its entries
	 * themselves.
	 */
	public ValidationResult[] validate (HashMap hsObjMap, String sPropName, String sPropValue)
		throws ServerOperationFailed;
}
