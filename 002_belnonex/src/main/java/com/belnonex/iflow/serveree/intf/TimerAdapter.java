package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.serveree.impl.standardclock.RealTimerTask;

import java.util.Date;

/**
 * Adapter to the timer class
 *
 */
public interface TimerAdapter {
	/**
	 * Cancels a timer.
	 */
	public void cancel();

	/**
	 * Schedules a task.
	 * @param task
	 * @param time of execution
	 */
	public void schedule(RealTimerTask task, Date time);

	/**
	 * Schedules a repeating task that starts at the current moment in time 
	 * and repeats with the given delay.
	 * @param task
	 * @param delay
	 */
	public void schedule(RealTimerTask task, long delay);
	
	/**
	 * Schedules a repeating task that starts at the given moment in time 
	 * and repeats with the given delay.
	 * @param task
	 * @param time of first execution
	 * @param delay
	 */
	public void schedule(RealTimerTask task, long time, long delay);
	
	/**
	 * Schedules a repeating task that starts at the given moment in time 
	 * and repeats with the given delay (according to example in java.util.Timer-javadoc).
	 * @param task
	 * @param time of first execution
	 * @param delay
	 */
	public void scheduleAtFixedRate(RealTimerTask task, long time, long delay);
	
}
