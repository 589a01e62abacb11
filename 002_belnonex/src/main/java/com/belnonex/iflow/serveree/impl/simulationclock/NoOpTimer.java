package com.belnonex.iflow.serveree.impl.simulationclock;

import com.belnonex.iflow.serveree.impl.standardclock.RealTimerTask;
import com.belnonex.iflow.serveree.intf.TimerAdapter;

import java.util.Date;

/**
 * TimerAdapter that ignores timers.
 */
public class NoOpTimer implements TimerAdapter {

  /* (non-Javadoc)
   * @see com.belnonex.iflow.serveree.intf.TimerAdapter#cancel()
   */
  @Override
  public void cancel() {
    // Ignore.
  }

  /* (non-Javadoc)
   * @see com.belnonex.iflow.serveree.intf.TimerAdapter#schedule(com.belnonex.iflow.serveree.impl.standardclock.RealTimerTask, java.util.Date)
   */
  @Override
  public void schedule(RealTimerTask task, Date time) {
    // Ignore.
  }

  /* (non-Javadoc)
   * @see com.belnonex.iflow.serveree.intf.TimerAdapter#schedule(com.belnonex.iflow.serveree.impl.standardclock.RealTimerTask, long)
   */
  @Override
  public void schedule(RealTimerTask task, long delay) {
    // Ignore.
  }

  /* (non-Javadoc)
   * @see com.belnonex.iflow.serveree.intf.TimerAdapter#schedule(com.belnonex.iflow.serveree.impl.standardclock.RealTimerTask, long, long)
   */
  @Override
  public void schedule(RealTimerTask task, long delay, long period) {
    // Ignore.
  }

  /* (non-Javadoc)
   * @see com.belnonex.iflow.serveree.intf.TimerAdapter#scheduleAtFixedRate(com.belnonex.iflow.serveree.impl.standardclock.RealTimerTask, long, long)
   */
  @Override
  public void scheduleAtFixedRate(RealTimerTask task, long delay, long period) {
    // Ignore.
  }
}
