/*
 * Holds one response definition: its own id, the id of the threshold it belongs to, and an action
 * type, name and details. Setters fill the fields one at a time, and getters read them back.
 * cloneStruct returns a field-by-field copy for callers that need an independent record.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.Serializable;

/**
 * Internal structure for holding the response definition data.
 * 
 * Response definitions are the potential responses that can be executed when a threshold definition is breached.
 * 
 * @see ThresholdDefStruct
 * @see java.io.Serializable
 * @see Cloneable
 * 
 */
public final class ResponseDefStruct implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	/**
	 * Both id fields are public, so they can be written directly as well as through their setters.
	 */
	public long responseId;
	public long thresholdId;
	/**
	 * Defaults to 0, and the action strings default to null, until the setters are called.
	 */
	private int actionType;
	private String actionName;
	private String actionDetails;

	public ResponseDefStruct() {
		Log.println(2,
				"ResponseDefStruct(): Inside Constructor");
	}
	
	public void setResponseId(long responseId) {
		this.responseId = responseId;
	}
	
	public void setThresholdId(long thresholdId) {
		this.thresholdId = thresholdId;
	}
	
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	
	public void setActionDetails(String actionDetails) {
		this.actionDetails = actionDetails;
	}
	
	public long getResponseId() {
		return responseId;
	}

	public long getThresholdId() {
		return thresholdId;
	}

	public int getActionType() {
		return actionType;
	}

	public String getActionName() {
		return actionName;
	}

	public String setActionDetails() {
		return actionDetails;
	}

	public String getActionDetails() {
		return actionDetails;
	}

	/**
	 * Used for Cloning of the objects of Responses.
	 */
	public ResponseDefStruct cloneStruct() throws com.belnonex.iflow.model.util.ModelException {

		Log.println(2,
				"ResponseDefStruct.cloneStruct(): Started");

		try {
			// Object.clone copies each field, so the copy shares the same String instances, which
			// cannot be changed.
			ResponseDefStruct tds = (ResponseDefStruct) super.clone();
			Log.println(2,
					"ResponseDefStruct.cloneStruct(): Completed");

			return tds;

		} catch (Exception e) {
			// Any failure in cloning is wrapped in a ModelException that keeps the original
			// exception as its cause.
			ModelException sof = new ModelException(
					22063, e);
			Log.println(2,
					"ResponseDefStruct.cloneStruct(): Completed");
			throw sof;
		}

	}

}
