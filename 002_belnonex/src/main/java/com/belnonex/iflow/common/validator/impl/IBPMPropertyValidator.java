/*
 * Validates a set of properties against their configured validators. Each property with a
 * specified value is looked up in IBPMPropertyValidatorCache. Every validator map found for it
 * names a class, which is created by reflection and asked to validate the value. Non-empty result
 * arrays are collected in a list, one array per failing validator, and returned.
 */
package com.belnonex.iflow.common.validator.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.validator.cache.IBPMPropertyValidatorCache;
import com.belnonex.iflow.common.validator.intf.PropertyValidatorIntf;
import com.belnonex.iflow.model.util.ValidationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class IBPMPropertyValidator {
	
	private static DebugLog dLog = new DebugLog("IBPMPropertyValidator");
	public static List validateAllProperties(Properties ibpmProperties) throws ServerOperationFailed      
	{
		dLog.prn(5, "IBPMPropertyValidator.validateAllProperties(): started");
		List validationResults=new ArrayList();
		ValidationResult[]  validationResult = null;
		final String ATTRIBUTE_CLASS="class";
		Iterator ibpmPropertiesKeySet = ibpmProperties.keySet().iterator();
		Class validatorClass = null;
		PropertyValidatorIntf validator = null;		
		IBPMPropValidatorStruct property = null;
		String clazz = null;
		HashMap attributes = null;
		HashMap[] validators = null;
		while(ibpmPropertiesKeySet.hasNext()){
			String propName = (String)ibpmPropertiesKeySet.next();
			String value = (String)ibpmProperties.get(propName);
			// Values that isValueSpecified rejects are skipped and never validated.
			if(ValidationUtilities.isValueSpecified((value))){
				// be compatible with property such as XXX.1
				int indexOfDot = propName.indexOf(".");
				if (indexOfDot != -1) {
					propName = propName.substring(0, indexOfDot);
				}
				property = IBPMPropertyValidatorCache.getInstance().getIBPMPropertyValidatorStruct(propName);
				if(property!=null){
					validators = property.getValidatorAttributes();
					for(int index=0;index<validators.length;index++){
						attributes = (HashMap)validators[index];
						try{
							clazz = null;
							// A map without a "class" entry is skipped silently.
							if(attributes.containsKey(ATTRIBUTE_CLASS)){
								clazz = (String)attributes.get(ATTRIBUTE_CLASS);
							}
							if(clazz!=null){
								validatorClass = Class.forName(clazz);
								validator = (PropertyValidatorIntf)validatorClass.newInstance();
								validationResult = validator.validate(attributes,propName,value);
								if(validationResult.length!=0)
									validationResults.add(validationResult);
							}
						}catch(Exception e) {
							// Any failure ends the whole run as 40808 and discards the results
							// gathered so far, whether a class cannot be loaded or a validator
							// throws its own ServerOperationFailed.
							throw new ServerOperationFailed(40808, e);
						}
					}
				}
			}
		}
		dLog.prn(5, "IBPMPropertyValidator.validateAllProperties(): completed");
		return validationResults;
	}
}
