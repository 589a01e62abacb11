package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.Serializable;

/**
 * Internal structure for holding the kpi threshold definition data.
 * 
 * A kpi threshold definition is created when a threshold has been defined for a
 * kpi (therefore the kpi must had already been defined). Upon breach of the threshold, 
 * a response definition will be used to react.
 * 
 *
 *
 *@see ResponseDefStruct
 *@see java.io.Serializable
 *@see Cloneable
 * 
 */
public final class ThresholdDefStruct implements Serializable, Cloneable {

	/**
	 * Fixed at 1, so serialized copies stay readable only while the field layout is kept.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * thresholdId, thresholdType, thresholdValue, processDefinitionId and responses are public.
	 * Direct writes and the setters change the same values.
	 */
	public long thresholdId;
	private long kpiId;
	public int thresholdType;
	private long alarmFrequency;
	public long thresholdValue;
	public long processDefinitionId;
	/**
	 * The explicit 0 matches the default. It stays 0 until setAlarmTime is called.
	 */
	private long alarmTime = 0;
	private String description;
	/**
	 * Null until setResponses is called. Callers must handle null as well as an empty array.
	 */
	public ResponseDefStruct responses[]; //0 or more responses

	public ThresholdDefStruct() {
		Log.println(2,
				"ThresholdDefStruct(): Inside Constructor");
	}

	public void setThresholdId(long thresholdId) {
		this.thresholdId = thresholdId;
	}
	public void setKpiId(long kpiId) {
		this.kpiId = kpiId;
	}
	
	public void setThresholdType(int thresholdType) {
		this.thresholdType = thresholdType;
	}
	
	public void setAlarmFrequency(long alarmFrequency) {
		this.alarmFrequency = alarmFrequency;
	}
	
	public void setThresholdValue(long thresholdValue) {
		this.thresholdValue = thresholdValue;
	}
	
	public void setProcessDefinitionId(long processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}
	
	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}
	
	public void setDesc(String description) {
		this.description = description;
	}
	
	/**
	 * Stores the caller's array itself. Later changes to its elements by the caller show through
	 * here.
	 */
	public void setResponses(ResponseDefStruct responses[]) {
		this.responses = responses;
	}
	
	public long getThresholdId() {
		return thresholdId;
	}

	public long getKpiId() {
		return kpiId;
	}

	public int getThresholdType() {
		return thresholdType;
	}

	public long getAlarmFrequency() {
		return alarmFrequency;
	}

	public long getThresholdValue() {
		return thresholdValue;
	}

	public long getProcessDefinitionId() {
		return processDefinitionId;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public String getDesc() {
		return description;
	}

	/**
	 * Returns the held array itself, or null if none was set. Changes to it change this object.
	 */
	public ResponseDefStruct[] getResponses() {
		return responses;
	}

	/**
	 * Used for Cloning of the THresholds objects.
	 */
	public ThresholdDefStruct cloneStruct()
			throws com.belnonex.iflow.model.util.ModelException {

		Log.println(2,
				"ThresholdDefStruct.cloneStruct(): Started");

		try {
			// The copy is shallow. The clone shares the responses array and its ResponseDefStruct
			// elements with the original, so a change to either one is seen through both.
			ThresholdDefStruct tds = (ThresholdDefStruct) super.clone();
			Log.println(2,
					"ThresholdDefStruct.cloneStruct(): Completed");

			return tds;

		} catch (Exception e) {
			// Any failure is rethrown as ModelException with code 22062, with the original
			// exception kept as the cause.
			ModelException sof = new ModelException(
					22062, e);
			Log.println(2,
					"ThresholdDefStruct.cloneStruct(): Completed");
			throw sof;
		}

	}

}
