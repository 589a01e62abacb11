/*
 * Type-safe enumeration of twelve work item fields, each a shared constant wrapping an int code
 * from 0 to 11 that value() exposes. from_int maps a code back to its shared constant and toString
 * maps it to the field name, both through switches over the same codes, so a new field needs a
 * code, a constant and a case in each switch. Equality and hashing use only the code, so a
 * deserialized or separately built instance matches its shared constant through equals even where
 * == fails.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * Value representation of the WorkItemFields Enum
 */
public final class WorkItemFieldsEnum implements Serializable {
  private static final long serialVersionUID = -6033512854418160924L;
  
	/**
	 * Logger used only by equals, to report a failed cast.
	 */
	private static DebugLog dLog = new DebugLog("WorkItemFieldsEnum");

  /**
   * Integer code this instance wraps; equals, hashCode, toString and value() all rest on it alone.
   */
  private int _value;

  /**
   * Codes run without gaps from 0 to 11 and must stay distinct, since each one is a case label in
   * both from_int and toString.
   */
  public static final int _ActivityInstanceId      = 0;
  public static final int _Responsible             = 1;
  public static final int _WifState                = 2;
  public static final int _WifCreatedTime          = 3;
  public static final int _WifPriority             = 4;
  public static final int _WifLabel                = 5;
  public static final int _WifProcessInstanceId    = 6;
  public static final int _WorkItemId              = 7;
  public static final int _ProcessInstanceLabel    = 8;
  public static final int _ProcessInstanceTitle    = 9;
  public static final int _ProcessDefinitionLabel  = 10;
  public static final int _TemplateIdentifier      = 11;

  /**
   * from_int returns these exact objects, so from_int(5) == WifLabel holds.
   */
  public static final WorkItemFieldsEnum ActivityInstanceId      = new WorkItemFieldsEnum(_ActivityInstanceId);
  public static final WorkItemFieldsEnum Responsible             = new WorkItemFieldsEnum(_Responsible);
  public static final WorkItemFieldsEnum WifState                = new WorkItemFieldsEnum(_WifState);
  public static final WorkItemFieldsEnum WifCreatedTime          = new WorkItemFieldsEnum(_WifCreatedTime);
  public static final WorkItemFieldsEnum WifPriority             = new WorkItemFieldsEnum(_WifPriority);
  public static final WorkItemFieldsEnum WifLabel                = new WorkItemFieldsEnum(_WifLabel);
  public static final WorkItemFieldsEnum WifProcessInstanceId    = new WorkItemFieldsEnum(_WifProcessInstanceId);
  public static final WorkItemFieldsEnum WorkItemId              = new WorkItemFieldsEnum(_WorkItemId);
  public static final WorkItemFieldsEnum ProcessInstanceLabel    = new WorkItemFieldsEnum(_ProcessInstanceLabel);
  public static final WorkItemFieldsEnum ProcessInstanceTitle    = new WorkItemFieldsEnum(_ProcessInstanceTitle);
  public static final WorkItemFieldsEnum ProcessDefinitionLabel  = new WorkItemFieldsEnum(_ProcessDefinitionLabel);
  public static final WorkItemFieldsEnum TemplateIdentifier      = new WorkItemFieldsEnum(_TemplateIdentifier);

  //Construct the value
  protected WorkItemFieldsEnum(int value) {
    // There is no range check here, so code in this package can build an instance with a code
    // outside 0 to 11, and its toString then returns null.
    _value = value;
  }

  //Return the value
  public int value()
  {
	  return _value;
  }

  //Convert from_int integer to enum
  public static WorkItemFieldsEnum from_int(int value) {
    // Codes outside 0 to 11, such as -1 or 12, fall through to default and yield null, so callers
    // must check the result for null.
    switch(value) {
      case _ActivityInstanceId:
        return ActivityInstanceId;
      case _Responsible:
    	return Responsible;
      case _WifState:
      	return WifState;
      case _WifCreatedTime:
      	return WifCreatedTime;
      case _WifPriority:
      	return WifPriority;
      case _WifLabel:
      	return WifLabel;
      case _WifProcessInstanceId:
    	return WifProcessInstanceId;
      case _WorkItemId:
      	return WorkItemId;
      case _ProcessInstanceLabel:
      	return ProcessInstanceLabel;
      case _ProcessInstanceTitle:
    	return ProcessInstanceTitle;
      case _ProcessDefinitionLabel:
        return ProcessDefinitionLabel;
      case _TemplateIdentifier:
        return TemplateIdentifier;
      default:
    	return null;
    }
  }

  //Return the String representation
  @Override
  public String toString(){
    // Returns the name exactly as the constant is declared; for example, code 9 gives
    // "ProcessInstanceTitle".
    switch(_value) {
      case _ActivityInstanceId:
        return "ActivityInstanceId";
      case _Responsible:
    	return "Responsible";
      case _WifState:
      	return "WifState";
      case _WifCreatedTime:
      	return "WifCreatedTime";
      case _WifPriority:
      	return "WifPriority";
      case _WifLabel:
      	return "WifLabel";
      case _WifProcessInstanceId:
    	return "WifProcessInstanceId";
      case _WorkItemId:
      	return "WorkItemId";
      case _ProcessInstanceLabel:
      	return "ProcessInstanceLabel";
      case _ProcessInstanceTitle:
    	return "ProcessInstanceTitle";
      case _ProcessDefinitionLabel:
        return "ProcessDefinitionLabel";
      case _TemplateIdentifier:
        return "TemplateIdentifier";
      default:
    	return null;
    }
  }

  //Make enums equal if their value is the same
  @Override
  public boolean equals(Object o){
	// The same object returns true before any cast is tried.
	if (this == o)
	      return true;
	if(o == null)
		return false;
    // A non-null object of another type makes the cast throw, and that exception is logged before
    // equals returns false.
    try{
    	WorkItemFieldsEnum wife = (WorkItemFieldsEnum) o;
        return _value == wife._value;
    } catch(ClassCastException cce){
    	dLog.prnEx(cce, "equals: ");
        return false;
    }
  }

  //Hash on the value so equal enums hash alike
  @Override
  public int hashCode(){
    // Returning the code keeps hashCode consistent with equals, so equal instances fall in the
    // same hash bucket.
    return _value;
  }
}
