package com.belnonex.iflow.serveree.intf;

/**
 * Used for timer functionality. Different time sources can be 
 * implemented.
 *
 */
public interface TimeProviderIntf {
	/**
	 * Gets the current time
	 * @return the current time in milliseconds (such as with System.currentTimeMillis)
	 */
	public long currentTimeMillis();
	
	/**
	 * Sets the current time (this may be ignored depending on the implementation of the time source)
	 * @param millis in milliseconds
	 */
	public void setCurrentTimeMillis(long millis);
	
	/**
	 * Pauses the clock
	 * @param millis in milliseconds
	 * @throws InterruptedException 
	 */
	public void sleep(long millis) throws InterruptedException;
	
	/**
	 * Gets an adapter of the Timer-class
	 * @param daemonThread	
	 * 
	 * @return a timer interface adapter
	 */
	public TimerAdapter getTimerAdapter(boolean daemonThread);
	
	/**
	 * Give the moment in time when the input moment in time will happen.
	 * @param msecs the current time in milliseconds
	 * @return the time in milliseconds (from the real moment in time).
	 */
	public long getNextExecutionTime(long msecs);
}
