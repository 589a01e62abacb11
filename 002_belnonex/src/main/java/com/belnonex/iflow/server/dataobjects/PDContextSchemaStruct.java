/*
 * Holds a schema string with three separate arrays of ValidationResult: creation, UDA value and
 * XPath results. Each array can be replaced wholesale through its setter, or grown one entry at a
 * time by an add method that copies it into a new array one slot longer. Every array starts null,
 * so each getter returns null until something is set or added.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ValidationResult;

import java.io.Serializable;

public class PDContextSchemaStruct implements Serializable
{
	  private DebugLog dLog = new DebugLog("PDContextSchemaStruct");
	  private String schema;
	  private ValidationResult[] creationValidationResult;
	  private ValidationResult[] udaValueValidationResult;
	  private ValidationResult[] xpathValidationResult;
	
	  public String getSchema() {
		    return schema;
	  }

	  public void setSchema(String schema) {
		    this.schema = schema;
	  }
	  
	  /**
	   * The unprefixed getter and setter read and write creationValidationResult.
	   */
	  public ValidationResult[] getValidationResult(){
		  return this.creationValidationResult;
	  }
	  
	  public void setValidationResult(ValidationResult[] validationResult){
		  this.creationValidationResult = validationResult;
	  }
	  
	  public void addValidationResult(ValidationResult newValidationResult){
		  dLog.prn(5, "In addValidationResult()");
		  int length = 0;
		  if(creationValidationResult != null){
			  length = creationValidationResult.length;
		  }
		  // A null array counts as length 0, so the first add yields a one-element array; with two
		  // existing results the new array has three slots, and index 2 receives the new entry.
		  ValidationResult[] tempValResult = new ValidationResult[length+1];
		  for(int i = 0; i < tempValResult.length; i++){
			  if(i == length){
				  tempValResult[i] = newValidationResult;
			  }else{
				  tempValResult[i] = creationValidationResult[i];
			  }
		  }
		  // Swapping in a new array leaves any array handed out earlier by the getter unchanged.
		  creationValidationResult = tempValResult;
	  }

	public ValidationResult[] getUdaValueValidationResult() {
		return udaValueValidationResult;
	}

	public void setUdaValueValidationResult(ValidationResult[] udaValueValidationResult) {
		this.udaValueValidationResult = udaValueValidationResult;
	}

	public ValidationResult[] getXpathValidationResult() {
		return xpathValidationResult;
	}

	public void setXpathValidationResult(ValidationResult[] xpathValidationResult) {
		this.xpathValidationResult = xpathValidationResult;
	}
	  
	/**
	 * Uses the same append-by-copy as addValidationResult, applied to the UDA value results.
	 */
	public void addUdaValueValidationResult(ValidationResult newValidationResult){
		dLog.prn(5, "In addValidationResult()");
		int length = 0;
		if(udaValueValidationResult != null){
			length = udaValueValidationResult.length;
		}
		ValidationResult[] tempValResult = new ValidationResult[length+1];
		for(int i = 0; i < tempValResult.length; i++){
			if(i == length){
				tempValResult[i] = newValidationResult;
			}else{
				tempValResult[i] = udaValueValidationResult[i];
			}
		}
		udaValueValidationResult = tempValResult;
	}
	
	/**
	 * Uses the same append-by-copy again, for the XPath results.
	 */
	public void addXpathValidationResult(ValidationResult newValidationResult){
		dLog.prn(5, "In addValidationResult()");
		int length = 0;
		if(xpathValidationResult != null){
			length = xpathValidationResult.length;
		}
		ValidationResult[] tempValResult = new ValidationResult[length+1];
		for(int i = 0; i < tempValResult.length; i++){
			if(i == length){
				tempValResult[i] = newValidationResult;
			}else{
				tempValResult[i] = xpathValidationResult[i];
			}
		}
		xpathValidationResult = tempValResult;
	}
}
