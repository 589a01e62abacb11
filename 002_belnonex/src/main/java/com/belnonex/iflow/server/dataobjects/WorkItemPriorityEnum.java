/*
 * Work item priority levels, with three shared instances at codes 16, 8 and 0. from_int and
 * toString both sort values into bands by threshold rather than by exact match: 16 or more is
 * High, 8 or more is Medium, and anything lower, negatives included, is Low.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * Value representation of the WorkItem Priority Enum
 */
public final class WorkItemPriorityEnum implements Serializable {
  private static final long serialVersionUID = 6213335393119902466L;

private static DebugLog dLog = new DebugLog("WorkItemPriorityEnum");

  private int _value;

  public static final int PRIORITY_HIGH      = 16;
  public static final int PRIORITY_MEDIUM    = 8;
  public static final int PRIORITY_LOW       = 0;

  public static final WorkItemPriorityEnum PriorityHigh     = new WorkItemPriorityEnum(PRIORITY_HIGH);
  public static final WorkItemPriorityEnum PriorityMedium   = new WorkItemPriorityEnum(PRIORITY_MEDIUM);
  public static final WorkItemPriorityEnum PriorityLow      = new WorkItemPriorityEnum(PRIORITY_LOW);

  //Construct the workitempriority
  protected WorkItemPriorityEnum(int value) {
    _value = value;
  }

  public int value()
  {
	  return _value;
  }

  //Convert from_int integer to WorkItemPriority
  public static WorkItemPriorityEnum from_int(int priority_value)
  {
	  // The tests run from highest to lowest; 12 fails the first test and passes the second, so it
	  // returns PriorityMedium, whose value() is 8, and the original 12 is not kept.
	  if (priority_value >= PRIORITY_HIGH)
	  {
	      return PriorityHigh;
	  }
	  else if (priority_value >= PRIORITY_MEDIUM)
	  {
	      return PriorityMedium;
	  }
	  else
	  {
	      return PriorityLow;
	  }
  }

  //Return string representation
  @Override
  public String toString(){
	  // An instance built in this package with, say, 20 prints "High" but is not equal to
	  // PriorityHigh, because equals compares the raw values.
	  if (_value >= PRIORITY_HIGH)
	  {
		  return "High";
	  }
	  else if (_value >= PRIORITY_MEDIUM)
	  {
		  return "Medium";
	  }
	  else
	  {
		  return "Low";
	  }
  }

  //Make equal if value the same
  @Override
  public boolean equals(Object o){
	if (this == o)
	      return true;
	if(o == null)
		return false;
    // An object of another type makes the cast throw; the exception is logged and false is
    // returned.
    try{
    	WorkItemPriorityEnum wipe = (WorkItemPriorityEnum) o;
        return _value == wipe._value;
    } catch(ClassCastException cce){
    	dLog.prnEx(cce, "equals: ");
        return false;
    }
  }

  //Hash on the same value that equals compares
  @Override
  public int hashCode(){
	  return _value;
  }
}
