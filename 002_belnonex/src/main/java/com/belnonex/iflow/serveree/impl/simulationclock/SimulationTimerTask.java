package com.belnonex.iflow.serveree.impl.simulationclock;

import com.belnonex.iflow.serveree.impl.standardclock.RealTimerTask;
import com.belnonex.iflow.serveree.intf.TimerTaskAdapter;

/**
 * Implements the timer task type for the case of a simulation clock.
 */
public class SimulationTimerTask implements TimerTaskAdapter {

  /** Indicates whether this task has been cancelled yet. This starts out false. */
  private boolean _canceled = false;

  /** The task written by the user to define the action to perform upon execution. */
  private RealTimerTask _task;

  /**
   * The time at which this task is to be executed at the next occurrence.
   * This value is used by the <code>SimulationTimeProvider</code> to fire this timer.
   */
  private long _nextExecutionTime = 0L;

  /**
   * The scheduled time of the last execution of this timer task.
   * This is returned by the <code>scheduledExecutionTime</code> method.
   */
  private long _lastExecutionTime = 0L;

  /**
   * The execution period of the timer in milliseconds.
   * {@literal _period==0} indicates non-repeated execution,
   * {@literal _period>0} indicates repeated fixed-rate execution,
   * {@literal _period<0} indicates repeated fixed-delay execution with the period negated.
   */
  private long _period = 0L;

  /**
   * Constructor.
   * 
   * @param task The <code>RealTimerTask</code> that performs the scheduled task.
   * @param time The scheduled execution time for the first time.
   * If the scheduled time is in the past, the task is subject to immediate execution.
   * @param period The period of the task. A period of 0 means that the task
   * is to be executed only once.
   * A positive value means that execution time of the next iteration is
   * computed as the prior iteration's scheduled execution time plus this period.
   * A negative value means that the next execution time is calculated
   * as the time at which the prior iteration fired plus the absolute value of the period.
   */
  public SimulationTimerTask(RealTimerTask task, long time, long period) {
    _task = task;
    _nextExecutionTime = time;
    if (period > 0L) {
      // Before the first run the last time is one period earlier. Time 1000 with period 200 or
      // -200 gives 800; period 0 gives 1000.
      _lastExecutionTime = time - period;
    } else {
      _lastExecutionTime = time + period;
    }
    _period = period;
  }

  /**
   * Cancels the timer and prevents further execution.
   * 
   * @return true if the task was not cancelled before, false otherwise.
   */
  @Override
  public boolean cancel() {
    // True only on the first call; later calls return false.
    boolean result = !_canceled;
    _canceled = true;
    return result;
  }

  /**
   * Returns the scheduled time of the most recent execution of this timer task.
   * If no execution has occurred yet, a time one period before the first
   * scheduled execution is returned.
   * @return The last execution time of this timer task.
   */
  @Override
  public long scheduledExecutionTime() {
    return _lastExecutionTime;
  }

  /**
   * Notification from the <code>SimulationTimeProvider</code> that the current time has advanced.
   * If the time has reached the next execution time, the user-defined timer task is executed
   * and the next execution time is computed.
   * 
   * @param msec The new current time in milliseconds since January 1, 1970.
   */
  public void setCurrentTimeMillis(long msec) {
    if (_canceled) {
      return;
    }
    // A task many periods overdue still runs only once per notification.
    if (msec < _nextExecutionTime) {
      return;
    }

    // Execute the task, then either finish it or compute its next execution time.
    _lastExecutionTime = _nextExecutionTime;
    // If run throws, the next execution time is not advanced and the exception leaves fireTimers.
    _task.run();

    if (_period == 0L) {
      // One-shot tasks cancel themselves so the provider removes them.
      _canceled = true;
    } else if (_period > 0L) {
      // Fixed-rate time follows the schedule, not the firing time: next 1000, period 200, fired at
      // 1500 gives 1200, which is still due.
      _nextExecutionTime += _period;
    } else {
      // Fixed-delay time follows the firing time: fired at 1500 with period -200 gives 1700.
      _nextExecutionTime = msec - _period;
    }
  }

  /**
   * Returns the indicator that this task has been cancelled already.
   * This is used by the <code>SimulationTimeProvider</code>
   * to clean up old canceled tasks.
   * 
   * @return true if the task has been canceled or false
   * if it has not.
   */
  public boolean isCanceled() {
    return _canceled;
  }

  /**
   * Returns the next execution time of this timer task.
   * This method exists to support the operation of the
   * <code>SimulationTimeProvider</code>.
   * 
   * @return The next time in milliseconds that this task
   * wants to execute.
   */
  public long getNextExecutionTime() {
    return _nextExecutionTime;
  }
}
