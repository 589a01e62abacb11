package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;

import java.io.Serializable;

/**
 * Representation of an activity timer definitions.
 *
 */
public final class ActivityTimerDefinitionStruct implements Serializable, Cloneable
{
  /**
   * Fixed at 1L so streams written with an older field set still deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Id of the activity timer definition.
   */
  public long timerDefinitionId;

  /**
   * Id of the activity definition that the activity timer definition is associated with.
   */
  public long activityDefinitionId;

  /**
   * Label of activity timer definition 
   */
  public String label = "";

  /**
   * Description of activity timer definition
   */
  public String description = "";

  /**
   * Timer data of activity timer definition
   */
  public String timerData = "";

  /**
   * Activity Timer of activity timer definition
   */
  public ActivityTimer activityTimer = null;

  /**
   * Indicates whether the timer comes from the duedate attribute.
   */
  public boolean isDueDate = false;

  /**
   * Constructor.
   */
  public ActivityTimerDefinitionStruct (){
  }
  /**
   * activityTimer is not printed. Null strings print as null without quotes; other strings print
   * in double quotes.
   */
  public String toString() 
  {
    StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct {");
    _ret.append("\n");
    _ret.append("long timerDefinitionId=");
    _ret.append(timerDefinitionId);
    _ret.append(",\n");     
    _ret.append("long activityDefinitionId=");
    _ret.append(activityDefinitionId);
    _ret.append(",\n"); 
    _ret.append("java.lang.String label=");
    _ret.append(label != null ? '"' + label + '"' : null);
    _ret.append(",\n");         
    _ret.append("java.lang.String description=");
    _ret.append(description != null ? '"' + description + '"' : null);
    _ret.append(",\n");         
    _ret.append("java.lang.String timerData=");
    _ret.append(timerData != null ? '"' + timerData + '"' : null);
    _ret.append(",\n");
    _ret.append("boolean  isDueDate=");
    _ret.append(isDueDate);
    _ret.append("\n"); 
    _ret.append("}");
    return _ret.toString();
  }
  
  /**
   * Compares both ids, the three strings and isDueDate; activityTimer is ignored, so definitions
   * that differ only in their timer object are equal.
   */
  public boolean equals(Object o) 
  {
    if (this == o)
      return true;

    if (o == null || !(o instanceof ActivityTimerDefinitionStruct))
      return false;
      
    ActivityTimerDefinitionStruct atds = (ActivityTimerDefinitionStruct)o;

    if (this.timerDefinitionId != atds.timerDefinitionId) return false;
    if (this.activityDefinitionId != atds.activityDefinitionId) return false;
    if (!this.isStringEqual(this.label, atds.label)) return false;
    if (!this.isStringEqual(this.description, atds.description)) return false;
    if (!this.isStringEqual(this.timerData, atds.timerData)) return false;
    if (this.isDueDate != atds.isDueDate) return false;
    
    return true;  
    
  }
  /**
   * Hash over the same fields that equals compares; activityTimer is ignored.
   */
  public int hashCode()
  {
    int h = (int)(timerDefinitionId ^ (timerDefinitionId >>> 32));
    h = 31 * h + (int)(activityDefinitionId ^ (activityDefinitionId >>> 32));
    h = 31 * h + (label != null ? label.hashCode() : 0);
    h = 31 * h + (description != null ? description.hashCode() : 0);
    h = 31 * h + (timerData != null ? timerData.hashCode() : 0);
    h = 31 * h + (isDueDate ? 1 : 0);
    return h;
  }
  /**
   * Two nulls are equal; a null and a non-null value are unequal.
   */
  private boolean isStringEqual(String s1, String s2) {
    if (s1 == null && s2 == null)
      return true;
    else if ((s1 != null && s2 == null) || (s1 == null && s2 != null))
      return false;
    else if (!s1.equals(s2))
      return false;    
    return true;
  }
  
  /**
   * This is a shallow clone
   */
  public ActivityTimerDefinitionStruct cloneStruct() throws Exception {
    // Shallow: the copy shares the same activityTimer object as the original.
    return (ActivityTimerDefinitionStruct) super.clone();
  }
}
