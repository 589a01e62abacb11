/*
 * TaskScheduler that starts a new thread for each scheduled Task; after shutdown, schedule starts
 * nothing, schedule returns true in every case, and the cancel methods do nothing.
 */
package com.zallador.xbridge.util;

public class OneThreadPerTask implements TaskScheduler
{
  /**
   * Read and written only inside synchronized methods, so it is guarded by this object's monitor.
   */
  private boolean shutdown = false;

  public synchronized boolean schedule(final Task task)
  {
    if(shutdown)
    {
      return true;
    }

    Thread thread = new Thread(new Runnable()
    {
      public void run()
      {
        task.perform();
      }
    });
    thread.start();

    return true;
  }

  public synchronized boolean cancel(Task task)
  {
    return true;
  }

  public synchronized void cancel()
  {
  }

  public synchronized void shutdown()
  {
    shutdown = true;
  }
}
