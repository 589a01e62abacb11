/*
 * Filters notifications for a set of listeners. forward() drops a notification stamped before this
 * filterer was built and tests the rest against every NotificationFilterExpression given at
 * construction. A notification that passes is wrapped in one NtfxEvent and delivered to each
 * registered NtfxListener. forward(Vector) unpacks a batch whose first element is a Long arrival
 * time, stamps that time on each NotificationData in it and forwards them one by one. Listeners
 * may be added or removed from other threads during delivery, because delivery works on a copy
 * taken under this object's lock.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationFilterExpression;

import java.util.Enumeration;
import java.util.Vector;

public class NtfxFilterer
{
    //the time this filterer was created
    private final long createTime;

    // NtfxListeners associated with this filterer
    private final Vector listeners;

    // Notification filter list for this filterer
    private final Vector notificationFilterList;

    public NtfxFilterer(Vector filters)
    {
        Log.println(2, "NtfxFilterer(Vector filters): Inside Constructor");

        // This is the cutoff used in forward(NotificationData): only notifications whose
        // receivedTime is at or after this value pass.
        createTime = System.currentTimeMillis();

        this.listeners = new Vector();

        this.notificationFilterList = new Vector();

        if (filters != null)
        {
            // The caller's vector is copied, so later changes to it do not affect this filterer. A
            // null or empty list gives a filterer that accepts every notification.
            this.notificationFilterList.addAll(filters);
        }

    }

    public void forward(Vector data)
    {
        Log.println(2, "NtfxFilterer.forward(): Started");

        // This stays -1 when the first element is not a Long. Because createTime is a current-time
        // value, every item in such a batch is then dropped as too old.
        long time = -1;

        //get the received time to set in NotificationData
        Object obj = data.elementAt(0);
        if (obj instanceof Long)
        {
            time = ((Long)obj).longValue();
        }

        Enumeration e = data.elements();

        while(e.hasMoreElements())
        {
            Object tmpObj = e.nextElement();

            if (tmpObj instanceof NotificationData)
            {
                NotificationData nd = (NotificationData)tmpObj;
                // Any time the item already carried is overwritten, and the shared object that
                // other filterers also receive is changed.
                nd.receivedTime = time;
                forward(nd);
            }
        }

        Log.println(2, "NtfxFilterer.forward(): Completed");
    }

    public void forward(NotificationData nd)
    {
        Log.println(2, "NtfxFilterer.forward(): Started");

        Log.println(2, "NtfxFilterer.forward: "+nd);

        try
        {
            // For example, with createTime 5000 a receivedTime of 4999 is dropped, while 5000
            // passes.
            if (createTime > nd.receivedTime)
            {
                /* notification received before this filterer was created ... ignore it... */
                Log.println(2, "NtfxFilterer.forward(NotificationData nd): Completed");
                return;
            }

            if (evaluateFilter(nd))
            {
                NtfxEvent event = new NtfxEvent(nd);

                //locks listeners vector and copies into new vector
                //this is done so that listeners can be added / removed during pushing events
                Vector currentListenersVector = null;

                synchronized(this)
                {
                    // The copy is taken under the same lock that addNtfxListener and
                    // removeNtfxListener use. A registration change made by a listener during
                    // delivery therefore takes effect from the next notification.
                    currentListenersVector = new Vector(listeners);
                }

                Enumeration sElements = currentListenersVector.elements();

                NtfxListener currListener = null;

                //for each listener in copied vector
                while (sElements.hasMoreElements())
                {
                    currListener = (NtfxListener)sElements.nextElement();

                    try
                    {
                        if (currListener != null)
                        {
                            currListener.receivedNtfx(event);
                        }
                    }
                    catch (Exception e)
                    {
                        // A failing listener is logged and skipped, so the remaining listeners
                        // still receive the event.
                        Log.println(0, "NtfxFilterer.forward: " + e);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure in filter evaluation lands here and ends processing of this notification
            // only.
            Log.println(0, "NtfxFilterer.forward: "+e);
        }

        Log.println(2, "NtfxFilterer.forward(): Completed");
    }

    public synchronized void addNtfxListener(NtfxListener listener)
    {
        Log.println(2, "NtfxFilterer.addNtfxListener(): Started");

        listeners.addElement(listener);

        Log.println(2, "NtfxFilterer.addNtfxListener(): Completed");
    }

    public synchronized void removeNtfxListener(NtfxListener listener)
    {
        Log.println(2, "NtfxFilterer.removeNtfxListener(): Started");

        listeners.removeElement(listener);

        Log.println(2, "NtfxFilterer.removeNtfxListener(): Completed");
    }

    //NOTES: This is a AND Filter
    private boolean evaluateFilter(NotificationData data)
    {
        boolean flag = true;

        // Every expression is evaluated without stopping at the first false. The result is true
        // only if all of them return true, and it is true for an empty list.
        for (int i=0;i<notificationFilterList.size();i++)
        {
            NotificationFilterExpression nfe = (NotificationFilterExpression)notificationFilterList.elementAt(i);

            if (nfe.evaluate(data) == false)
            {
                flag = false;
            }
        }

        return flag;
    }
}
