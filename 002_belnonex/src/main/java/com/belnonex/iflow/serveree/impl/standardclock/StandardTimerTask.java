package com.belnonex.iflow.serveree.impl.standardclock;

import com.belnonex.iflow.serveree.intf.TimerTaskAdapter;

import java.util.TimerTask;

/**
 * Implements the <code>TimerTaskAdapter</code> based on the standard <code>java.util.TimerTask</code>.
 * <p>
 * The <code>cancel</code> and <code>scheduledExecutionTime</code> methods of the adapter
 * are those inherited from <code>java.util.TimerTask</code>; <code>run</code> delegates
 * to the wrapped <code>RealTimerTask</code>.
 * </p>
 */
class StandardTimerTask extends TimerTask implements TimerTaskAdapter {

  /** The <code>RealTimerTask</code> to execute as its <code>run</code> method.
   */
  private RealTimerTask _task;

  /**
   * Creates a new <code>StandardTimerTask</code> to execute the given <code>task</code>.
   * @param task The task to run; must not be null.
   */
  public StandardTimerTask(RealTimerTask task) {
    super();
    // Failing here is better than failing later on the timer thread.
    if (task == null) {
      throw new IllegalArgumentException("task is null");
    }
    _task = task;
  }

  @Override
  public void run() {
    // An exception from run ends the java.util.Timer thread, and every other task on that timer
    // stops with it.
    _task.run();
  }

}
