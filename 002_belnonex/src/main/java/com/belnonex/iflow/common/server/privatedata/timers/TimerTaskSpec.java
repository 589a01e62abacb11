package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.server.privatedata.PrivateData;

/**
 * Base of the task specifications of a timer: what the timer does when it is due
 * (run a script, escalate, send a mail, run a Java action set, complete, create a process).
 */
public abstract class TimerTaskSpec implements PrivateData
{
	private static final long serialVersionUID = 1L;
}
