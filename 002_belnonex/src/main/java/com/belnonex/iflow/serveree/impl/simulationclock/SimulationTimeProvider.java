package com.belnonex.iflow.serveree.impl.simulationclock;

import com.belnonex.iflow.serveree.intf.TimeProviderIntf;
import com.belnonex.iflow.serveree.intf.TimerAdapter;

import java.util.Vector;

/**
 * Provides non real-time services that are useful for simulations.
 * <p>
 * This is a support class that provides several services that are similar to
 * the standard <code>System.currentTimeMillis</code> <code>Thread.sleep</code>
 * and <code>java.util.Timer</code> services, but are driven by a simulated clock
 * that only advances when <code>setCurrentTimeMillis</code> is called.
 * </p>
 */
public class SimulationTimeProvider implements TimeProviderIntf {
  /*
   * The current simulated time in milliseconds since January 1, 1970,
   * initialized from System.currentTimeMillis.
   */
  private long _currentTime = System.currentTimeMillis();

  /**
   * Threads blocked in sleep; an entry is removed as soon as its thread has been notified.
   */
  private Vector<SleepItem> _sleepItems = new Vector<SleepItem>();
  // Contains SimulationTimerTask objects.
  private Vector<SimulationTimerTask> _tasks = new Vector<SimulationTimerTask>();

  /** Marker value meaning that no execution time is known.
   */
  private final long UNBOUND = Long.MIN_VALUE;

  /**
   * Constructor. A new <code>SimulationTimeProvider</code> is initialized with the current
   * date and time obtained from the standard real time clock.
   */
  public SimulationTimeProvider() {
    super();
  }

  /**
   * Returns the current simulated time in milliseconds since January 1, 1970.
   * The simulation clock jumps forward only when the time is set explicitly
   * with a call to <code>setCurrentTimeMillis</code>.
   * 
   * @return The simulation time in milliseconds since January 1, 1970.
   */
  @Override
  public long currentTimeMillis() {
    return _currentTime;
  }

  /**
   * Sets the simulated time, wakes up sleeping threads whose wake-up time
   * has been reached and fires the timer tasks that are due.
   * Executed timer tasks are updated with their respective next execution times,
   * or removed if they are configured to execute only once.
   * 
   * @param msec The new value for the simulated real-time clock.
   * @exception IllegalArgumentException Thrown if a negative time is requested.
   */
  public synchronized void setCurrentTimeMillis(long msec) {
    if (msec < 0L) {
      throw new IllegalArgumentException("Illegal current time.");
    }
    // Setting the same time again does nothing: no sleeper is woken and no timer is checked.
    if (msec == _currentTime) {
      return;
    }
    _currentTime = msec;
    // Scan sleep items list last to first for items to wake up.
    // Note: LIFO order is required because we remove items from the vector.
    for (int i = _sleepItems.size() - 1; i >= 0; --i) {
      SleepItem item = _sleepItems.get(i);
      // If the time has advanced more than the time specified in this sleep item,
      // then wake up this sleep item.
      if (_currentTime >= item.getWakeUpTime()) {
        // The sleeper holds this monitor from adding the item until it waits, so this block cannot
        // run in between and the notify cannot be lost.
        synchronized (item) {
          item.notify(); // Wake up the waiting thread, eventually.
        }
        // Removing at index i while walking downward leaves the indexes still to be visited
        // unchanged.
        _sleepItems.remove(i); // This causes the array to shrink!
      } // if sleeping thread needs to wake up
    }

    // Fire timer events.
    fireTimers(msec);
  }

  /**
   * Causes the current <code>Thread</code> to wait until the simulated clock
   * has advanced by the specified number of milliseconds.
   * 
   * @param millis The length of sleep time in milliseconds.
   * @throws InterruptedException Thrown if the sleep was interrupted.
   */
  public void sleep(long millis) throws InterruptedException {
    if (millis <= 0) {
      return;
    }
    // The wake-up time is fixed from the clock at call time; for example, clock 1000 and
    // sleep(500) returns once the clock is set to 1500 or later.
    long wakeUpTime = _currentTime + millis;
    SleepItem item = new SleepItem(wakeUpTime);
    synchronized (item) {
      _sleepItems.add(item);
      // Waiting again until the clock has really reached the wake-up time covers spurious wakeups.
      while (_currentTime < wakeUpTime) {
        item.wait();
      }
    }
  }

  @Override
  public TimerAdapter getTimerAdapter(boolean supportSimulation) {
    // With false, every schedule call on the returned timer is silently dropped.
    if (supportSimulation) {
      return new SimulationTimer(this);
    } else {
      return new NoOpTimer();
    }
  }

  /**
   * Adds the specified timer task to the collection in this class.
   * @param timerTask The task to add.
   */
  void addTimerTask(SimulationTimerTask timerTask) {
    _tasks.add(timerTask);
  }

  /**
   * Fires timers that are registered with this object.
   * <p>
   * Every timer task is told the specified time and executes itself if that
   * time has reached its execution time. Tasks that are canceled afterwards
   * are removed from the list.
   * </p>
   * @param msec The new value for the simulated real-time clock.
   */
  public synchronized void fireTimers(long msec) {
    // Scan the task list in LIFO order to allow removal of dead items.
    // Beware: Removing an item from a Vector shrinks the array.
    for (int i = _tasks.size() - 1; i >= 0; --i) {
      SimulationTimerTask task = _tasks.get(i);
      // Each task runs at most once per call; a fixed-rate task several periods behind catches up
      // only over later calls.
      task.setCurrentTimeMillis(msec);
      // One-shot tasks mark themselves canceled after running, so they leave the list here too.
      if (task.isCanceled()) {
        _tasks.remove(i); // Delete item from Vector.
      } // if timer task has ended life
    } // Loop across all timer task items.
  }

  /**
   * Fires the timers due at the specified time and then returns the nearest
   * next execution time of the remaining tasks, or <code>UNBOUND</code>
   * if there are no tasks.
   * 
   * @param currentTime The time up to which due timers are fired.
   * @return The smallest next execution time of all tasks,
   * or <code>UNBOUND</code> if there are no tasks.
   */
  public synchronized long getNextExecutionTime(long currentTime) {
    // First activate any timers that lie earlier than currentTime.
    fireTimers(currentTime);

    // UNBOUND is Long.MIN_VALUE and marks "no candidate yet"; it is returned as is when no task
    // remains.
    long executionTime = UNBOUND;
    for (int i = _tasks.size() - 1; i >= 0; --i) {
      SimulationTimerTask task = _tasks.get(i);
      if (executionTime == UNBOUND || executionTime > task.getNextExecutionTime()) {
        executionTime = task.getNextExecutionTime();
      }
    }
    return executionTime;
  }
}
