package com.belnonex.iflow.serveree.intf;

/**
 * Adapter to the timer task class
 *
 */
public interface TimerTaskAdapter {
	/**
	 * Cancels a task. Subsequent executions (if any) will be skipped.
	 * @return true if this task will be prevented from running.
	 */
	public boolean cancel();
	
	/**
	 * Calculates next scheduled execution time for a repeating task (if not cancelled)
	 * @return 0 if cancelled, next scheduled time in msecs on success, else the timestamp this timer was created
	 */
	public long scheduledExecutionTime();
}
