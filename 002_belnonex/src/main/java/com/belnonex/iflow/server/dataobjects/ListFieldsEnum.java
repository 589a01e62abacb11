/*
 * Provides a server-side subclass of the shared list-field values: from_int looks up the common
 * ListFieldValues instance for an int, then builds a ListFieldsEnum from that instance's value().
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.ListFieldValues;

/**
 * ListFieldsEnum.java
 *
 * Serv module internal use
 */
public final class ListFieldsEnum extends ListFieldValues
{
	protected ListFieldsEnum(int listField)
	{
		super(listField);
	}

	private ListFieldsEnum(ListFieldValues lfv)
	{
		this(lfv.value());
	}

	public static ListFieldsEnum from_int(int listField)
	{
		// get ListFieldValues and convert
		ListFieldValues lfv = com.belnonex.iflow.common.dataobjects.ListFieldValues.getFromInt(listField);
		return new ListFieldsEnum(lfv);
	}
}
