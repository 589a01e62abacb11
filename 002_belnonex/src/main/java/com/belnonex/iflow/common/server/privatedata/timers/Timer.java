package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.server.privatedata.PrivateData;

/**
 * Base of the timer private data (activity, process and server timers): a time
 * specification and the tasks to run when it is due.
 */
public abstract class Timer implements PrivateData
{
	private static final long serialVersionUID = 1L;
}
