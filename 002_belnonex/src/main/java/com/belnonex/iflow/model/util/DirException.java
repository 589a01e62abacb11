/*
 * Signals Dir model errors; its constructors accept only an Exception as cause and forward it,
 * with code and message, to ModelException.
 */
package com.belnonex.iflow.model.util;

/** Exception class for <code>Dir</code> exceptions
*/
public class DirException extends ModelException
{

	public DirException(int code)
	{
		super(code);
	}

	public DirException(Exception src)
	{
		super(src);
	}

	public DirException(Exception src, int code, String msg)
	{
		super(src, code, msg);
	}

	public DirException(int code, Exception src)
	{
		super(code, src);
	}

}
