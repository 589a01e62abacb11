/*
 * Holds one threshold: its id, kpiId, type, alarm frequency, value, process definition id,
 * description, alarm time and attached responses. The copy constructor duplicates each response
 * through ResponseDefinitionStruct's copy constructor, while cloneStruct is a field-by-field
 * Object.clone that shares the responses array with the original.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

/** Threshold definition data.
 * Data structure representing a single threshold definition.
 */
public final class ThresholdDefinitionStruct 
 implements java.io.Serializable,Cloneable
{
    private static final long serialVersionUID = 1L;
	
    public long thresholdId;
    public long kpiId;
    public int  thresholdType;
    public long alarmFrequency;
    public long thresholdValue;
    public long processDefinitionId;
    public String description;
    public long  alarmTime = 0;
    public ResponseDefinitionStruct[] responses;
        
    /* Constructors */
    /** Deep Copy constructor   */
    public ThresholdDefinitionStruct (ThresholdDefinitionStruct thresdef )
    {
    	this.thresholdId=thresdef.thresholdId;
    	this.kpiId=thresdef.kpiId;
    	this.thresholdType=thresdef.thresholdType;
    	this.alarmFrequency=thresdef.alarmFrequency;
    	this.thresholdValue=thresdef.thresholdValue;
    	this.processDefinitionId=thresdef.processDefinitionId;
    	this.description=thresdef.description;
        this.alarmTime=thresdef.alarmTime;
        // Only a non-null, non-empty source array is copied; otherwise responses keeps its default
        // null, so copying a threshold with an empty array yields null, not an empty array.
        if (thresdef.responses!=null && thresdef.responses.length > 0)
        {
    	responses = new ResponseDefinitionStruct [thresdef.responses.length];
       for (int i=0;i<thresdef.responses.length;i++) {
        responses[i] = new ResponseDefinitionStruct (thresdef.responses[i]);
    }}
    }
    
    public ThresholdDefinitionStruct () 
    {
    
    }
    
    /** toString method creates a String representation of the object. */
    public java.lang.String toString() { 
	StringBuffer _ret = new StringBuffer(
	    ""	);

	return _ret.toString();
  } // END toString method 
  
  public ThresholdDefinitionStruct cloneStruct() throws Exception   {                           
  	return (ThresholdDefinitionStruct)this.clone();
  }
}
