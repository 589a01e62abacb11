package com.belnonex.iflow.common.exceptions;

/**
 * Signals, that an operation on a <code>DataDictionaryFolder</code>
 * could not be executed successfully.
 * See the <code>ModelInterface.initError</code> method for more details
 * on the semantics of the argument values.
 */
public final class DdfOperationFailed extends IflowException
{
	/**
	 * Standard constructor for this exception.
	 */
	public DdfOperationFailed(int err) {
		// The class is final, so callers can catch it by exact type. err is handed to
		// IflowException unchanged.
		super(err);
	}


	public DdfOperationFailed(int err, Throwable e) {
		super(err, e);
	}


	/**
	 * Cause-only form uses error code 0.
	 */
	public DdfOperationFailed(Throwable e) {
		super(0, e);
	}
}
