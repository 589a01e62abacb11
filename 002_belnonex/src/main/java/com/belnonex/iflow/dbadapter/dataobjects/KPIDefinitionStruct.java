package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * KPI Definition data.
 *
 * @pubternal
 */
public final class KPIDefinitionStruct
            implements Serializable, Cloneable {

    /** Serial version. */
	private static final long serialVersionUID = 1L;

    /** The KPI id */
    public long kpiId;

    /** How to display the KPI - e.g. graph / vectorised. */
    public int displayType;

    /** What of the KPI to display - whole / excluding steps / steps only. */
    public int kpiDisplay;

    /** KPI scope - local/global/not set */
    public int kpiScope;

    /** Target value to reach */
    public long targetValue;

    /** The measure for this KPI */
    public int kpiMeasure;

    /** Id for the process to which the KPI applies */
    public long processDefinitionId;

    /** Id for the acitvity to which the KPI applies */
    public long activityDefinitionId;

    /** The KPI name */
    public java.lang.String kpiName;

    /** The KPI description */
    public java.lang.String description;

    /** Set of KPI thresholds */
    public ThresholdDefinitionStruct [] thresholds;

    /** Default constructor */
    public KPIDefinitionStruct () {
    }

    /**
	 * Copy constructor - performs deep copy.
	 * 
	 * @param kpidef
	 */
	public KPIDefinitionStruct(KPIDefinitionStruct kpidef){
		
		// Strings are shared as immutable values. Thresholds are rebuilt one by one through the
		// ThresholdDefinitionStruct copy constructor.
		this.kpiId = kpidef.kpiId;
		this.displayType = kpidef.displayType;
		this.kpiDisplay = kpidef.kpiDisplay;
		this.kpiScope = kpidef.kpiScope;
		this.targetValue = kpidef.targetValue;
		this.kpiMeasure = kpidef.kpiMeasure;
		this.processDefinitionId = kpidef.processDefinitionId;
		this.activityDefinitionId = kpidef.activityDefinitionId;
		this.kpiName = kpidef.kpiName;
		this.description = kpidef.description;
		// A null or empty thresholds array leaves the field null, so copying an empty array yields
		// null rather than an empty array.
		if(kpidef.thresholds != null && kpidef.thresholds.length > 0){
			this.thresholds = new ThresholdDefinitionStruct[kpidef.thresholds.length];
			for(int i=0; i<kpidef.thresholds.length; i++){
				this.thresholds[i] = new ThresholdDefinitionStruct(kpidef.thresholds[i]);
			}
		}
	}
	
    /**
     * Returns an empty string.
     *
     * @return String representation of this class.
     */
    public java.lang.String toString () {
        // Always empty. No field content is included.
        return "";
    }

    /**
     * Clones this object.
     *
     * @return   clone of this object
     *
     * @throws Exception
     */
    public KPIDefinitionStruct cloneStruct()
            	throws Exception {
        KPIDefinitionStruct tds = null;

        // super.clone is shallow: the clone shares the thresholds array and its elements with this
        // object. Use the copy constructor for independent thresholds.
        tds = (KPIDefinitionStruct) super.clone();

        return tds;
    }

}
