/*
 * Maps each column of the activity instances table to a fixed int code from 0 to 6 and to one
 * shared constant object per code, so code that edits or reads an activity instance can name a
 * column by object and pass it on as an int. value and from_int convert between the two forms,
 * toString gives the column name, and equality and hashing depend only on the code.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

/**
 * Defines database fields of the activity instances table.
 *
 * This is used to describe the data item (column) that is being edited or accessed.
 *
 */

public final class ActivityInstanceFieldsEnum
	implements java.io.Serializable
{
	/**
	 * The column code, set once in the constructor and never changed.
	 */
	private int _value;
	
	private static DebugLog dLog = new DebugLog("ActivityInstanceFieldsEnum");

	/*
	 ** Allocate constant for each field in the table.
	 ** One entry for each column in the database table.
	 */
	public final static int _AifId                  = 0;
	public final static int _AifProcessInstanceId   = 1;
	public final static int _ActivityDefinitionId   = 2;
	public final static int _AifState               = 3;
	public final static int _PrivateData            = 4;
	public final static int _AifAttachments         = 5;
	public final static int _SubProcessInstanceId   = 6;
	/**
	 * Each constant wraps the matching int code above; a new column needs a new code, a new
	 * constant here and a case in both from_int and toString.
	 */
	public final static ActivityInstanceFieldsEnum AifId = new ActivityInstanceFieldsEnum(_AifId);
	public final static ActivityInstanceFieldsEnum AifProcessInstanceId = new ActivityInstanceFieldsEnum(_AifProcessInstanceId);
	public final static ActivityInstanceFieldsEnum ActivityDefinitionId = new ActivityInstanceFieldsEnum(_ActivityDefinitionId);
	public final static ActivityInstanceFieldsEnum AifState = new ActivityInstanceFieldsEnum(_AifState);
	public final static ActivityInstanceFieldsEnum PrivateData = new ActivityInstanceFieldsEnum(_PrivateData);
	public final static ActivityInstanceFieldsEnum AifAttachments     = new ActivityInstanceFieldsEnum(_AifAttachments);
	public final static ActivityInstanceFieldsEnum SubProcessInstanceId = new ActivityInstanceFieldsEnum(_SubProcessInstanceId);

    protected ActivityInstanceFieldsEnum (int value)
    {
    	_value = value;
    }

    public int value ()
    {
        return _value;
    }

    /**
     * Returns the shared constant for a code, for example from_int(3) returns AifState; any code
     * outside 0 to 6 yields null, so callers must check the result.
     */
    public static ActivityInstanceFieldsEnum from_int (int value)
    {
        switch (value)
        {
            case _AifId:
                return AifId;
            case _AifProcessInstanceId:
                return AifProcessInstanceId;
            case _ActivityDefinitionId:
                return ActivityDefinitionId;
            case _AifState:
                return AifState;
            case _PrivateData:
                return PrivateData;
            case _AifAttachments:
                return AifAttachments;
           case _SubProcessInstanceId:
                return SubProcessInstanceId;
            default:
                return null;
        }
    }

    /**
     * Unknown codes return null rather than a placeholder string.
     */
    public String toString()
    {
        switch (_value)
        {
            case _AifId:
                return "AifId";
            case _AifProcessInstanceId:
                return "AifProcessInstanceId";
            case _ActivityDefinitionId:
                return "ActivityDefinitionId";
            case _AifState:
                return "AifState";
            case _PrivateData:
                return "PrivateData";
            case _AifAttachments:
                return "AifAttachments";
            case _SubProcessInstanceId:
                return "SubProcessInstanceId";
            default:
                return null;
        }
    }
    
    public int hashCode ()
    {
        return _value;
    }

    /**
     * Compares by code rather than identity, so a deserialized copy, which is a separate object,
     * still equals its constant.
     */
    public boolean equals (Object o)
    {
        if (this == o) return true;
        if (o == null) return false;
        try
        {
            ActivityInstanceFieldsEnum aife = (ActivityInstanceFieldsEnum) o;
            return (_value == aife._value);
        }
        catch (ClassCastException e)
        {
        	// An object of another type is logged through dLog and treated as unequal instead of
        	// rethrowing.
        	dLog.prnEx(e,"equals: "); 
            return false;
        }
    }
}
