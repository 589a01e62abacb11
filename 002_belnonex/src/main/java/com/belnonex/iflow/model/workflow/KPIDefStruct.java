package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.Serializable;

/**
 * KPI Definition Structure (KPIDefSturct) encapsulates the general attributes of a KPI
 * that includes the display type, scope, kpi name , description, target value, activity & 
 * process definition ids for which KPI is configured
 * and kpi measure i.e wait time or duration
 * 
 */
public final class KPIDefStruct implements Serializable,Cloneable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 *The Id of the key performance indicator.
	 */
	private long kpiId;
	
	/**
	 *Specification of the type of display
	 */
	private int displayType;
	
	/**
	 *Defines the current status of the KPI
	 */
	private int kpiDisplay;

	/**
	 *Defines the scope of the KPI
	 */
	private int kpiScope;

	/**
	 * Target or ideal value corrosponding to a KPI (expressed as long)
	 */
	private long targetValue;
	
	/**
	 * The KPI measure
	 */
	private int kpiMeasure;
	
	/**
	 *The Id of the process definition in which KPI is configured
	 */
	private long processDefinitionId;
	
	/**
	 *The Id of the activity definition for which KPI is configured
	 */
	private long activityDefinitionId;
	
	/**
	 *The Name of the KPI
	 */
	private String kpiName;
	
	/**
	 *Description of the KPI
	 */
	private String description;
	
	/**
	 *Mapping of the value of KPI to a certain range. The description used to map
	 *values to ranges is also defined
	 */
	private ThresholdDefStruct[] thresholds;
	
	/**
	 * Create a new KPI Definition Structure object.
	 */
	public KPIDefStruct() {
		Log.println(2, "KPIDefStruct(): Inside Constructor");
		
		// setting default values...
		kpiId = -1;
		// Both ids start at -1 until set. A new struct carries the name and description "KPI Wait
		// time" until setName and setDesc replace them.
		displayType = 0;
		kpiDisplay = 1;
		kpiScope = 0;
		targetValue = 0;
		kpiMeasure = 0;
		processDefinitionId = -1;
		activityDefinitionId = -1;
		kpiName = "KPI Wait time";
		description = "KPI Wait time";
		// This is an empty array rather than null, so getThresholds returns a usable array unless
		// setThresholds is given null.
		thresholds = new ThresholdDefStruct[0];		
	}
	
	/**
	 * Sets the id of the kpi
	 * 
	 * @param kpiID Key Performance Indicator Unique Key
	 */
	public void setKpiId(long kpiID) {
		// Any value is stored as given, including -1, with no check against the definition ids.
		kpiId = kpiID;
	}

	/**
	 * Sets the range mappings for this kpi
	 * 
	 * @param Array of ThresholdDefStruct which define the mapping range for this KPI
	 */
	public void setThresholds(ThresholdDefStruct[] thresholds) {
		// The array is stored by reference. Later changes the caller makes to it show up here, and
		// getThresholds hands out this same array.
		this.thresholds = thresholds;
	}

	/**
	 * Sets the name of the kpi
	 * 
	 * @param kpiName The name which the KPI is identified by
	 */
	public void setName(String kpiName) {
		this.kpiName = kpiName;
	}

	/**
	 * Sets the description of the KPI
	 * 
	 * @param description The decscription of the KPI
	 */
	public void setDesc(String description) {
		this.description = description;
	}

	/**
	 * Sets the display type
	 * 
	 * @param displayType Specifies the type of display, could be from either threshold or interval values
	 */
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	/**
	 * Sets the KPI display
	 * 
	 * @param kpiDisplay Specifies the current status of the KPI
	 */
	public void setKpiDisplay(int kpiDisplay) {
		this.kpiDisplay = kpiDisplay;
	}

	/**
	 * Sets the KPI scope
	 * 
	 * @param kpiScope Defines the scope under which the KPI is configured or to be configured
	 */
	public void setKpiScope(int kpiScope) {
		this.kpiScope = kpiScope;
	}

	/**
	 * Sets the target value
	 * 
	 * @param targetValue Target value for the KPI
	 */
	public void setTargetValue(long targetValue) {
		this.targetValue = targetValue;
	}
	
	/**
	 * Sets the KPI measure
	 * 
	 * @param kpiMeasure The kind of unit in which target value is expressed i.e wait time or duration
	 */
	public void setKpiMeasure(int kpiMeasure) {
		this.kpiMeasure = kpiMeasure;
	}

	/**
	 * Sets the Id of the process definition in which KPI is configured
	 * 
	 * @param processDefinitionId Id of the process definition in which KPI is configured
	 */
	public void setProcessDefinitionId(long processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}
	
	/**
	 * Sets the Id of the activity definition for which KPI is configured
	 * 
	 * @param activityDefinitionId Id of the activity definition for which KPI is configured
	 */
	public void setActivityDefinitionId(long activityDefinitionId) {
		this.activityDefinitionId = activityDefinitionId;
	}

	/**
	 * Gets the id of the kpi
	 * 
	 * @return kpiId Key Performance Indicator Unique Key
	 */
	public long getKpiId() {
		return kpiId;
	}

	/**
	 * Gets the array of ThresholdDefStruct
	 * 
	 * @return thresholds Specifies the mappings range for a certain value of the KPI
	 */
	public ThresholdDefStruct[] getThresholds() {
		return thresholds;
	}
	
	/**
	 * Gets the name of the kpi
	 * 
	 * @return kpiName The name which the KPI is identified by
	 */
	public String getName() {
		return kpiName;
	}
	
	/**
	 * Gets the description of the KPI
	 * 
	 * @return description The decscription of the KPI
	 */
	public String getDesc() {
		return description;
	}
	
	/**
	 * Gets the Display Type
	 * 
	 * @return Display type - Specifies the type of display, could be from either threshold or interval values
	 */
	public int getDisplayType() {
		return displayType;
	}
	
	/**
	 * Gets the KPI Display
	 * 
	 * @return KPI Display 
	 */
	public int getKpiDisplay() {
		return kpiDisplay;
	}
	
	/**
	 * Gets the KPI Scope
	 * 
	 * @return KPI Scope - Defines the scope under which the KPI is configured or to be configured
	 */
	public int getKpiScope() {
		return kpiScope;
	}

	/**
	 * Gets the Target Value
	 * 
	 * @return Gets Target Value for the KPI
	 */
	public long getTargetValue() {
		return targetValue;
	}

	/**
	 * Gets the Kpi Measure
	 * 
	 * @return kpiMeasure - The kind of unit in which target value is expressed i.e wait time or duration
	 */
	public int getKpiMeasure() {
		return kpiMeasure;
	}

	/*
	 * Gets the ID of the Process Definition
	 * 
	 * @returns processDefinitionId -  ID of the Process Definition
	 */ 
	public long getProcessDefinitionId() {
		return processDefinitionId;
	}

	/*
	 * Gets the ID of the Activity Definition
	 * 
	 * @returns activityDefinitionId -  ID of the Activity Definition
	 */ 
	public long getActivityDefinitionId() {
		return activityDefinitionId;
	}

	/**
	 * Returns a shallow copy of this instance. Reference properties are not cloned but use same
	 * reference in both the source and clone struct.
	 * 
	 * @return <code>KPIDefStruct</code> - the clone.
	 * 
	 * @exception ModelException - if
	 *                * [22061] Unable to clone the KPI structure object.
	 *                  The additional original exception details are included.
	 */
	public KPIDefStruct cloneStruct() throws ModelException {
		Log.println(2, "KPIDefStruct.cloneStruct(): Started");
		
		// The clone shares the thresholds array and its elements with this instance, so editing an
		// element through one is seen by both. Calling setThresholds on one leaves the other
		// unchanged. The strings are immutable, so sharing them has no visible effect.
		try {
			/* NOTE - the super.clone() does NOT clone reference properties so they
			 * are set to references of the same physical objects in the newly cloned one
			 */	
			KPIDefStruct tds = (KPIDefStruct) super.clone();
	
	     	Log.println(2, "KPIDefStruct.cloneStruct(): Completed");
			return tds;
	
		} catch (Exception e) {
			// This class implements Cloneable, so super.clone() does not throw
			// CloneNotSupportedException here. The catch wraps any other failure as 22061.
			ModelException sof = new ModelException (22061, e);
			Log.println(2, "KPIDefStruct.cloneStruct(): Completed");
		     throw sof;
		}
	}

}
