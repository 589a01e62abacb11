/*
 * Wraps an arrow instance state number in a final subclass of ArrowInstanceStateValues.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.ArrowInstanceStateValues;

public final class ArrowInstanceStatesEnum extends ArrowInstanceStateValues 
{
	protected ArrowInstanceStatesEnum (int value) 
	{
		super(value);
	}

	private ArrowInstanceStatesEnum(ArrowInstanceStateValues aisv) 
	{
		super(aisv.value());
	}

	/**
	 * Looks the number up with getFromInt and builds a new instance that carries that object's
	 * value.
	 */
	public static ArrowInstanceStatesEnum from_int(int value) 
	{
		ArrowInstanceStateValues aisv = ArrowInstanceStateValues.getFromInt(value);
		return new ArrowInstanceStatesEnum(aisv);
	}
}
