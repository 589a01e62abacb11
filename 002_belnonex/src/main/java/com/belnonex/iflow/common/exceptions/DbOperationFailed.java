package com.belnonex.iflow.common.exceptions;

/**
 * Signals that a database operation could not be executed successfully.
 */
public class DbOperationFailed extends IflowException
{
	/**
	 * Standard constructor for this exception.
	 */
	public DbOperationFailed(int err) {
		super(err);
	}


	public DbOperationFailed(int err, Throwable e) {
		super(err, e);
	}


	/**
	 * The string becomes the first parameter of the error text.
	 */
	public DbOperationFailed(int err, String firstParam) {
		super(err, firstParam);
	}
}
