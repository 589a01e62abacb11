package com.belnonex.iflow.serveree.impl.standardclock;

import com.belnonex.iflow.serveree.intf.TimeProviderIntf;
import com.belnonex.iflow.serveree.intf.TimerAdapter;

/**
 * The class <code>StandardTimeProvider</code> represents a real-time clock.
 * It is based on the real-time support routines in the standard Java libraries.
 */
public class StandardTimeProvider implements TimeProviderIntf {

  /**
   * Constructor.
   */
  public StandardTimeProvider() {
    super();
  }

  @Override
  public long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  @Override
  public void setCurrentTimeMillis(long msec) {
    // A real clock cannot be set; as TimeProviderIntf allows, the call is ignored (only the
    // simulation provider moves its clock).
  }

  @Override
  public void sleep(long millis) throws InterruptedException {
    // Unlike the simulation sleep, which returns at once for zero or less, Thread.sleep throws
    // IllegalArgumentException for a negative value.
    Thread.sleep(millis);
  }

  @Override
  public TimerAdapter getTimerAdapter(boolean supportSimulation) {
    // The flag is ignored; a real timer is always returned.
    return new StandardTimer();
  }

  @Override
  public long getNextExecutionTime(long currentTime) {
    // On the real clock a moment happens at that very moment; there are no simulated tasks to
    // fire first (the real timers run on their own StandardTimer threads).
    return currentTime;
  }
}
