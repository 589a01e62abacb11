/*
 * Final subclass of ArrowTypeValues created from an arrow type number.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.ArrowTypeValues;

public final class ArrowTypeEnum extends ArrowTypeValues
{
	protected ArrowTypeEnum (int type) 
	{
		super(type);
	}

	private ArrowTypeEnum(ArrowTypeValues atv) 
	{
		super(atv.value());
	}
	
	/**
	 * Each call builds a new instance from the value that getFromInt resolves.
	 */
	public static ArrowTypeEnum from_int(int value) 
	{
		ArrowTypeValues atv = ArrowTypeValues.getFromInt(value);
		return new ArrowTypeEnum(atv);
	}
}
