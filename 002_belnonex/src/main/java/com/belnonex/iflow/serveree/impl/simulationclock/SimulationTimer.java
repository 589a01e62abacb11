package com.belnonex.iflow.serveree.impl.simulationclock;

import com.belnonex.iflow.serveree.impl.standardclock.RealTimerTask;
import com.belnonex.iflow.serveree.intf.TimerAdapter;

import java.util.Date;
import java.util.Vector;

/**
 * Provides services similar to those of <code>java.util.Timer</code>, driven by the simulated clock.
 * <p>
 * The <code>SimulationTimer</code> object is created by the <code>SimulationTimeProvider</code>
 * in order to support simulations.
 * </p>
 * <p>
 * The period passed to the created tasks is zero for one-time execution,
 * positive for fixed-rate execution and negative for fixed-delay execution.
 * </p>
 */
class SimulationTimer implements TimerAdapter {
  /**
   * The provider holds the list that actually fires the tasks; this timer keeps its own list only
   * so that cancel can reach its tasks.
   */
  private SimulationTimeProvider _provider;

  /** Indicator to show that new tasks can be scheduled in this <code>SimulationTimer</code> object.
   * This is true initially and changed to false only when the <code>cancel</code> method is called.
   * After that, the <code>schedule</code> methods fail.
   */
  private boolean newTasksMayBeScheduled = true;

  private Vector<SimulationTimerTask> _tasks = new Vector<SimulationTimerTask>();

  /**
   * Constructor.
   * 
   * @param provider The <code>SimulationTimeProvider</code> that provides time and scheduling services.
   */
  SimulationTimer(SimulationTimeProvider provider) {
    _provider = provider;
  }

  /**
   * Terminates all tasks associated with this <code>SimulationTimer</code>.
   * No new tasks may be scheduled after this method has been called.
   */
  @Override
  public synchronized void cancel() {
    newTasksMayBeScheduled = false;
    // This only marks the tasks canceled; the provider drops them on its next fireTimers.
    for (int idx = 0; idx < _tasks.size(); ++idx) {
      SimulationTimerTask simtask = _tasks.get(idx);
      simtask.cancel();
    }
    _tasks.clear();
  }

  /** Schedules a task to execute once at a given time.
   * 
   * @param task The task to execute.
   * @param time The time at which the task is to be executed.
   */
  @Override
  public void schedule(RealTimerTask task, Date time) {
    // A time in the past is accepted and fires on the next clock change; a time before the epoch
    // is rejected by sched.
    sched(task, time.getTime(), 0L);
  }

  /**
   * Schedules a task for execution after a given delay from activation.
   * @param task The task to execute.
   * @param delay The time after which the task is to be executed.
   * @exception IllegalArgumentException Thrown if the delay is negative.
   */
  @Override
  public void schedule(RealTimerTask task, long delay) {
    if (delay < 0L) {
      throw new IllegalArgumentException("Negative delay.");
    }
    // The delay counts from the simulated clock; for example, clock 5000 and delay 200 give a
    // first run at 5200.
    sched(task, _provider.currentTimeMillis() + delay, 0L);
  }

  /**
   * Schedules a task for repeated <em>fixed-delay</em> execution after a given delay.
   * @param task The task to execute.
   * @param delay The time after which the task is to be executed the first time.
   * @param period The time between the end of one execution and the next one.
   * @exception IllegalArgumentException Thrown if the delay is negative,
   * or if the period is zero or negative.
   */
  @Override
  public void schedule(RealTimerTask task, long delay, long period) {
    if (delay < 0L) {
      throw new IllegalArgumentException("Negative delay.");
    }
    if (period <= 0L) {
      throw new IllegalArgumentException("Non-positive period.");
    }
    // The negated period marks fixed-delay execution; a period of 300 is stored as -300.
    sched(task, _provider.currentTimeMillis() + delay, -period);
  }

  /**
   * Schedules a task for repeated <em>fixed-rate</em> execution.
   * @param task The task to execute.
   * @param delay The time after which the task is to be executed the first time.
   * @param period The time between the scheduled starts of consecutive executions.
   * @exception IllegalArgumentException Thrown if the delay is negative,
   * or if the period is zero or negative.
   */
  @Override
  public void scheduleAtFixedRate(RealTimerTask task, long delay, long period) {
    if (delay < 0L) {
      throw new IllegalArgumentException("Negative delay.");
    }
    if (period <= 0L) {
      throw new IllegalArgumentException("Non-positive period.");
    }
    sched(task, _provider.currentTimeMillis() + delay, period);
  }

  /*
   * Creates and starts a timer task with the given parameters and adds the task
   * to the list of tasks created by this timer.
   */
  private synchronized void sched(RealTimerTask task, long time, long period) {
    // Only a Date before the epoch can reach this, because the delay methods reject negative
    // delays.
    if (time < 0L) {
      throw new IllegalArgumentException("Illegal execution time.");
    }
    // sched and cancel share the timer's lock, so no task can be added after cancel has cleared
    // the list.
    if (!newTasksMayBeScheduled) {
      throw new IllegalStateException("Timer already cancelled.");
    }
    SimulationTimerTask simtask = new SimulationTimerTask(task, time, period);
    // From here on, the task's cancel and scheduledExecutionTime go to this simulation task.
    task.setTimerTaskAdapter(simtask);
    _tasks.add(simtask); // Kept so that cancel() can cancel it.
    _provider.addTimerTask(simtask);
  }
}
