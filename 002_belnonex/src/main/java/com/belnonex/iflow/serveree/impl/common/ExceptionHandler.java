package com.belnonex.iflow.serveree.impl.common;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;

/**
 * Handles exceptions of processInstances / taskInstances
 *
 */
public class ExceptionHandler {

	private static DebugLog dLog = new DebugLog("ExceptionHandler");

	/**
	 * A retry is allowed for counts 0 to 9; from 10 onward the deadlock is handed back to the
	 * caller.
	 */
	private static final int MAX_RETRY_ATTEMPTS = 10;

	/**
	 * Recursively checks the cause of exceptions of type "DeadLock", and tries to rise it to the caller,
	 * if a maximum number of retries is reached.
	 * @param count Current number of retries;
	 * @param e     Exception;
	 * @return Null if retry is ok, <tt>e</tt> otherwise;
	 */
	public static Exception checkExceptionsForRetry(int count, Exception e)
	{
		// The whole cause chain is searched, so a deadlock code wrapped at any depth still permits
		// a retry.
		dLog.prn(2, new StringBuffer().append("checkExceptionsForRetry(").append(count).append(")").toString());
		// Some DeadLock exceptions could have been encapsulated in other exceptions,
		// so we have to check the exception stack recursively
		for (Throwable tempEx = (Throwable) e; tempEx != null; tempEx = tempEx.getCause()) {
			// 14701 = deadlock error code
			if (tempEx instanceof DbOperationFailed && ((DbOperationFailed)tempEx).getErrorCode() == 14701)
			{
				// If the maximum number of retries hasn't been reached, we may retry (so return null)
				if (count < MAX_RETRY_ATTEMPTS)
					return null;
			}
		}
		// Reached when no deadlock is found or the retry limit is used up; the original exception
		// is returned, not its cause.
		return e;
	}
}
