package com.belnonex.iflow.serveree.impl.standardclock;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.serveree.intf.TimerTaskAdapter;

/**
 * A task to run at a specified time.
 * <code>RealTimerTask</code> forwards its operations to a <code>TimerTaskAdapter</code>,
 * so the code can work with any implementation of <code>TimerTaskAdapter</code>.
 * <p>
 * A task can be scheduled for one-time or repeated execution by a <code>TimerAdapter</code> object.
 * </p>
 */
public abstract class RealTimerTask implements Runnable {

  /** Adapter that the operations are forwarded to. */
  private TimerTaskAdapter _adapter = null;

  /**
   * One log shared by all timer tasks.
   */
  private static DebugLog dLog = new DebugLog("RealTimerTask");

  /**
   * Creates a new task. This constructor is called automatically by subtypes.
   */
  protected RealTimerTask() {
    super();
  }

  /**
   * Cancels this task.
   * If a task is repeatedly scheduled, this method prevents any further execution.
   * 
   * @return The result of the adapter's <code>cancel</code>, or false if the task
   * has not been scheduled.
   */
  public boolean cancel() {
    dLog.prn(5, "cancel()");
    // The field is read once, so the null check and the call see the same adapter.
    TimerTaskAdapter adapter = _adapter;
    if (adapter == null) {
      // A task that was never scheduled cannot be canceled.
      return false;
    }
    return adapter.cancel();
  }

  /**
   * The action to be performed by this timer task.
   * This method is implemented by the extendee.
   */
  public abstract void run();

  /**
   * Returns the time at which the most recent execution of this task was scheduled to occur,
   * as reported by the associated <code>TimerTaskAdapter</code>.
   * The time is expressed in milliseconds since the epoch.
   * 
   * @return The most recent execution time, or 0 if the task has not been scheduled.
   */
  public long scheduledExecutionTime() {
    dLog.prn(5, "scheduledExecutionTime()");
    TimerTaskAdapter adapter = _adapter;
    if (adapter == null) {
      // 0 for an unscheduled task cannot be told apart from a run scheduled at the epoch.
      return 0L;
    }
    return adapter.scheduledExecutionTime();
  }

  /**
   * Sets the <code>TimerTaskAdapter</code> object associated with this task.
   * To be called by the <code>TimerAdapter.schedule</code> methods.
   * 
   * @param adapter The <code>TimerTaskAdapter</code> object that represents
   * this task.
   */
  public void setTimerTaskAdapter(TimerTaskAdapter adapter) {
    // Each schedule call replaces the adapter, so cancel and scheduledExecutionTime reach only the
    // most recent scheduling.
    _adapter = adapter;
  }
}
