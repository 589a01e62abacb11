/*
 * Runs a daemon worker thread that takes items off a shared Queue and hands each one to every
 * NtfxFilterer in a shared Hashtable. NotificationData items go to forward(NotificationData) and
 * Vector items to forward(Vector); items of any other type are removed and ignored. The thread
 * runs until stopThread() sets the volatile flag. That flag is checked only at the top of each
 * pass, so a pass already in progress finishes first.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NtfxDispatcher extends Thread
{
    // Flag to stop thread
    private volatile boolean _stop = false;

    // single synchronized queue to receive notifications
    private Queue _eventQueue = null;

    /**
     * The caller supplies this table and may keep changing it; only its values are read, and each
     * is expected to be an NtfxFilterer.
     */
    private Hashtable _ntfxFiltererSet = null;

    public NtfxDispatcher(Queue eventQueue, int threadNo, Hashtable ntfxFiltererSet)
    {
        Log.println(2, "NtfxDispatcher(eventQueue, "+  (threadNo) + ", ntfxFiltererSet): Inside Constructor");

        Log.println(3, "NtfxDispatcher.NtfxDispatcher() Thread #"+threadNo);

       _eventQueue = eventQueue;
       _ntfxFiltererSet = ntfxFiltererSet;

        this.setName("NtfxDispatcher");
        // As a daemon, this thread does not keep the JVM running once all non-daemon threads end.
        this.setDaemon(true);
    }

    /**
    * Shut down the NtfxDispatcher thread.
    */
    public void stopThread()
    {
        _stop = true;
    }

    /**
    * Push events to matched listeners as they are removed from the queue.
    */
    public void run()
    {
        Log.println(2, "NtfxDispatcher.run()");

        while (!_stop)
        {
            try
            {
                // Blocks until event present in queue
                Object tmpObj = _eventQueue.remove();

                if (_ntfxFiltererSet.size() > 0)
                {
                    // A shallow clone is iterated, so filterers added to or removed from the
                    // caller's table during delivery cannot disturb this enumeration; such changes
                    // apply from the next item on.
                    Hashtable filterer = (Hashtable)_ntfxFiltererSet.clone();

                    // send the event to every listener
                    Enumeration sElements = filterer.elements();

                    NtfxFilterer currentFilterer = null;

                    while (sElements.hasMoreElements())
                    {
                        currentFilterer = (NtfxFilterer)sElements.nextElement();

                        if (currentFilterer != null)
                        {
                            if (tmpObj instanceof NotificationData)
                            {
                                currentFilterer.forward((NotificationData)tmpObj);
                            }
                            else if (tmpObj instanceof Vector)
                            {
                                currentFilterer.forward((Vector)tmpObj);
                            }
                        }
                    }
                }
                else
                {
                    Log.println(2, "No NtfxFilterer available to push()");
                }

            }
            catch (Exception ex)
            {
                // Any exception is logged and the loop moves to the next item instead of ending
                // the thread. This includes a table value that is not an NtfxFilterer, in which
                // case the remaining filterers for the current item are skipped.
                Log.println(0, "NtfxDispatcher: " + ex);
                Log.printStack(0, ex);
            }
        }
    }
}
