/*
 * Names the columns of the archived process instances table as int codes and one shared constant
 * per code, converting both ways with value and from_int and printing column names with toString.
 * The codes run 0 to 4 and then jump to 40, leaving 5 through 39 unused. Equality and hashing rest
 * only on the code.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

/**
 * Defines database fields of the archived process instances table.
 *
 *
 * This is used to describe the data item (column) that is being edited or accessed.
 *
 */

public final class ArchivedProcessInstanceFieldsEnum
	implements java.io.Serializable
{
	private int _value;
	
	private static DebugLog dLog = new DebugLog("ArchivedProcessInstanceFieldsEnum");

	/*
	 ** Allocate constant for each field in the table.
	 ** One entry for each column in the database table.
	 */
	public final static int _ApifId                  = 0;
	public final static int _ApifLabel               = 1;
	public final static int _ProcessDefinitionId     = 2;
	public final static int _TimeCreated          	 = 3;
	public final static int _TimeCompleted           = 4;


    /**
     * Each code must differ from every other code here, since a duplicate would not compile as a
     * case label in from_int or toString.
     */
    public final static int _AppContainerId          = 40;

	public final static ArchivedProcessInstanceFieldsEnum ApifId = new ArchivedProcessInstanceFieldsEnum(_ApifId);
	public final static ArchivedProcessInstanceFieldsEnum ApifLabel = new ArchivedProcessInstanceFieldsEnum(_ApifLabel);
	public final static ArchivedProcessInstanceFieldsEnum ProcessDefinitionId = new ArchivedProcessInstanceFieldsEnum(_ProcessDefinitionId);
	public final static ArchivedProcessInstanceFieldsEnum TimeCreated = new ArchivedProcessInstanceFieldsEnum(_TimeCreated);
	public final static ArchivedProcessInstanceFieldsEnum TimeCompleted = new ArchivedProcessInstanceFieldsEnum(_TimeCompleted);


    public final static ArchivedProcessInstanceFieldsEnum AppContainerId          = new ArchivedProcessInstanceFieldsEnum(_AppContainerId);

	protected ArchivedProcessInstanceFieldsEnum (int value)
	{
		_value = value;
	}

	public int value ()
	{
		return _value;
	}

	/**
	 * For example from_int(4) returns TimeCompleted and from_int(40) returns AppContainerId, while
	 * from_int(5) falls to default and returns null.
	 */
	public static ArchivedProcessInstanceFieldsEnum from_int (int value)
	{
		switch (value)
		{
			case _ApifId:
				return ApifId;
			case _ApifLabel:
				return ApifLabel;
			case _ProcessDefinitionId:
				return ProcessDefinitionId;
			case _TimeCreated:
				return TimeCreated;
			case _TimeCompleted:
				return TimeCompleted;
           case _AppContainerId:
				return AppContainerId;
			default:
				return null;
		}
	}

	public String toString()
	{
		switch (_value)
		{
			case _ApifId:
				return "ApifId";
			case _ApifLabel:
				return "ApifLabel";
			case _ProcessDefinitionId:
				return "ProcessDefinitionId";
			case _TimeCreated:
				return "TimeCreated";
			case _TimeCompleted:
				return "TimeCompleted";

			case _AppContainerId:
				return "AppContainerId";

			default:
				return null;
		}
	}
	
	/**
	 * Matches on code, so any two instances holding 40 are equal; an object of another type is
	 * logged and reported unequal.
	 */
	public boolean equals (Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		try
		{
			ArchivedProcessInstanceFieldsEnum apdfe = (ArchivedProcessInstanceFieldsEnum) o;
			return (_value == apdfe._value);
		}
		catch (ClassCastException e)
		{
			dLog.prnEx(e,"equals: "); 
			return false;
		}
	}

	/**
	 * Using the code as the hash keeps it consistent with equals, since equal objects always share
	 * a code.
	 */
	public int hashCode ()
	{
		return _value;
	}
}
