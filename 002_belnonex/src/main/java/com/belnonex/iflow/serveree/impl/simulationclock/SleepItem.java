package com.belnonex.iflow.serveree.impl.simulationclock;

/**
 * A <code>SleepItem</code> object provides coordination between sleeping threads
 * and the simulation clock.
 * <p>
 * The purpose of a <code>SleepItem</code> object is to wake up a sleeping thread.
 * The sleeping thread must wait on the <code>SleepItem</code> object
 * and will be awakened by the <code>SimulationTimeProvider</code>
 * that knows how much time has passed on the simulated clock.
 * </p>
 */
final class SleepItem {

  /** The time at which the sleeping thread is to be awakened. */
  private long _wakeUpTime;

  /**
   * Constructs a <code>SleepItem</code> object with the given time in Java format.
   * @param wakeUpTime The time at which the sleep is to end.
   */
  SleepItem(long wakeUpTime) {
    // The wake-up time never changes. The object itself is the monitor the sleeping thread waits
    // on and the provider notifies.
    _wakeUpTime = wakeUpTime;
  }

  /**
   * Returns the time at which the sleep ends.
   * @return The time at which the sleep ends.
   */
  long getWakeUpTime() {
    return _wakeUpTime;
  }
}
