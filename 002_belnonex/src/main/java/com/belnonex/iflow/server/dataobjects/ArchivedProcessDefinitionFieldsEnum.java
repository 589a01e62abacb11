package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

/**
 * Defines database fields of the archived process definitions table.
 *
 *
 * This is used to describe the data item (column) that is being edited or accessed.
 *
 */

public final class ArchivedProcessDefinitionFieldsEnum
	implements java.io.Serializable
{
	private int _value;
	
	private static DebugLog dLog = new DebugLog("ArchivedProcessDefinitionFieldsEnum"); 

	/*
	 ** Allocate constant for each field in the table.
	 ** One entry for each column in the database table.
	 */
	public final static int _ApdfId             = 0;
	public final static int _ApdfLabel          = 1;



    /**
     * The codes are not contiguous: 0 and 1, then 40. Keep from_int and toString in step with any
     * code added in between.
     */
    public final static int _AppContainerId     = 40;

	public final static ArchivedProcessDefinitionFieldsEnum ApdfId = new ArchivedProcessDefinitionFieldsEnum(_ApdfId);
    public final static ArchivedProcessDefinitionFieldsEnum ApdfLabel = new ArchivedProcessDefinitionFieldsEnum(_ApdfLabel);


    public final static ArchivedProcessDefinitionFieldsEnum AppContainerId     = new ArchivedProcessDefinitionFieldsEnum(_AppContainerId);

	protected ArchivedProcessDefinitionFieldsEnum (int value)
	{
		_value = value;
	}

	public int value ()
	{
		return _value;
	}

	/**
	 * Only 0, 1 and 40 map to constants, and every other code returns null.
	 */
	public static ArchivedProcessDefinitionFieldsEnum from_int (int value)
	{
		switch (value)
		{
			case _ApdfId:
				return ApdfId;
			case _ApdfLabel:
				return ApdfLabel;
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
			case _ApdfId:
				return "ApdfId";
			case _ApdfLabel:
				return "ApdfLabel";


			case _AppContainerId:
				return "AppContainerId";

			default:
				return null;
		}
	}
	
	public boolean equals (Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		try
		{
			// Another type, including ArchivedProcessInstanceFieldsEnum with the same code, fails
			// this cast, so equals returns false.
			ArchivedProcessDefinitionFieldsEnum apdfe = (ArchivedProcessDefinitionFieldsEnum) o;
			return (_value == apdfe._value);
		}
		catch (ClassCastException e)
		{
			dLog.prnEx(e,"equals: "); 
			return false;
		}
	}

	public int hashCode ()
	{
		return _value;
	}
}
