package com.belnonex.iflow.common.exceptions;

/**
 * Signals that a Directory Operation failed
 */
public class DirOperationFailed extends IflowException
{
	/**
	 * Standard constructor for this exception.
	 */
	public DirOperationFailed(int err) {
		super(err);
	}


	/**
	 * This overload keeps the underlying Throwable as the cause.
	 */
	public DirOperationFailed(int err, Throwable e) {
		super(err, e);
	}


	/**
	 * The string becomes the first parameter of the error text.
	 */
	public DirOperationFailed(int err, String firstParam) {
		super(err, firstParam);
	}


	public DirOperationFailed(int err, Throwable e, String firstParam) {
		super(err, e);
		setParam(0, firstParam);
	}
}
