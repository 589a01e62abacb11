/*
 * Signals DMS model errors by numeric code, optional cause and message; every constructor forwards
 * its arguments unchanged to ModelException.
 */
package com.belnonex.iflow.model.util;

/** Exception class for <code>DMS</code> exceptions
*/
public class DMSException extends ModelException
{

	public DMSException(int code)
	{
		super(code);
	}

	public DMSException(Throwable t)
	{
		super(t);
	}

	public DMSException(Throwable t, int code, String msg)
	{
		super(t, code, msg);
	}

	public DMSException(int code, Throwable t)
	{
		super(code, t);
	}

}
