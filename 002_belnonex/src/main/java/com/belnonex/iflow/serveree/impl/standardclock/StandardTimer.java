/*
 * Adapts java.util.Timer to TimerAdapter. Each schedule call wraps the RealTimerTask in a new
 * StandardTimerTask and links the task back to that wrapper, so the task's cancel and
 * scheduledExecutionTime reach the real timer. The wrapper is then handed to the single Timer.
 */
package com.belnonex.iflow.serveree.impl.standardclock;

import com.belnonex.iflow.serveree.intf.TimerAdapter;

import java.util.Date;
import java.util.Timer;

/**
 * Implements the <code>TimerAdapter</code> using the standard <code>java.util.Timer</code>.
 * <p>Thread-safe: yes</p>
 */
class StandardTimer implements TimerAdapter {
  /**
   * One Timer thread runs every task of this adapter; after cancel, java.util.Timer rejects
   * further schedule calls with IllegalStateException.
   */
  private Timer _timer = new Timer();

  @Override
  public void cancel() {
    _timer.cancel();
  }

  @Override
  public void schedule(RealTimerTask task, Date time) {
    StandardTimerTask stdtask = new StandardTimerTask(task);
    task.setTimerTaskAdapter(stdtask);
    _timer.schedule(stdtask, time);
  }

  @Override
  public void schedule(RealTimerTask task, long delay) {
    StandardTimerTask stdtask = new StandardTimerTask(task);
    task.setTimerTaskAdapter(stdtask);
    _timer.schedule(stdtask, delay);
  }

  @Override
  public void schedule(RealTimerTask task, long delay, long period) {
    StandardTimerTask stdtask = new StandardTimerTask(task);
    task.setTimerTaskAdapter(stdtask);
    _timer.schedule(stdtask, delay, period);
  }

  @Override
  public void scheduleAtFixedRate(RealTimerTask task, long delay, long period) {
    StandardTimerTask stdtask = new StandardTimerTask(task);
    task.setTimerTaskAdapter(stdtask);
    _timer.scheduleAtFixedRate(stdtask, delay, period);
  }
}
