package com.belnonex.iflow.common.exceptions;

/**
 * Signals, that a DMS operation could not be executed successfully.
 * See the <code>ModelInterface.initError</code> method for more details
 * on the semantics of the argument values.
 */

public final class DmsOperationFailed extends IflowException
{
	/**
	 * Standard constructor for this exception.
	 */
	public DmsOperationFailed(int err) {
		// The class is final like DdfOperationFailed, and err goes unchanged to the base class.
		super(err);
	}


	public DmsOperationFailed(int err, Throwable e) {
		super(err, e);
	}


	/**
	 * The string becomes the first parameter of the error text.
	 */
	public DmsOperationFailed(int err, String firstParam) {
		super(err, firstParam);
	}


	public DmsOperationFailed(int err, Throwable e, String firstParam) {
		super(err, e);
		setParam(0, firstParam);
	}
}
