/*
 * Provides a server-side subclass of the shared operand values: from_int looks up the common
 * OperandValues instance for an int, then builds an OperandsEnum from its value().
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.OperandValues;

/**
 * OperandsEnum.java
 *
 * Serv module internal use
 */
public final class OperandsEnum extends OperandValues
{
	protected OperandsEnum(int operand)
	{
		super(operand);
	}

	private OperandsEnum(OperandValues ov)
	{
		super(ov.value());
	}

	public static OperandsEnum from_int(int operand)
	{
		// get OperandValues and convert
		OperandValues ov = com.belnonex.iflow.common.dataobjects.OperandValues.getFromInt(operand);
		return new OperandsEnum(ov);
	}
}
