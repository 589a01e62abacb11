package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.util.Log;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

/**
 * Binary chain of PlanListeners built on AWTEventMulticaster: a and b are each a listener or
 * another multicaster node.
 */
public class PlanEventMulticaster extends AWTEventMulticaster implements PlanListener
{
    //Protected method to reduce a,b into a multicaster event listener
    protected PlanEventMulticaster(EventListener a, EventListener b)
    {
        super(a,b);

        Log.println(2, "PlanEventMulticaster(): Inside Constructor");
    }

    /**
    * Creates an event multicaster instance which chains listener-a
    * with listener-b
    * @param a listener-a
    * @param b listener-b
    * @return a newly created event multicaster or existing one
    */
    public static PlanListener add(PlanListener a, PlanListener b)
    {
        // If either side is null, the other is returned as is, so a single listener is never
        // wrapped. Adding the same listener twice gives two entries and two calls.
        return (PlanListener)addInternal(a, b);
    }

    /**
    * Removes the old listener from the current listener
    * @param l current listener
    * @param oldl old listener
    * @return a modified or unchanged current listener
    */
    public static PlanListener remove(PlanListener l, PlanListener oldl)
    {
        // For a multicaster, AWT's removeInternal calls the remove(EventListener) override below;
        // a plain listener equal to oldl yields null.
        return (PlanListener) removeInternal(l, oldl);
    }

    /**
    * For all the listeners in this multicaster,
    * invoke the planChanged method on all its listeners.
    * @param event plan event
    */
    public void planChanged(PlanEvent event)
    {
        Log.println(2, "PlanEventMulticaster: planChanged(): Started");
        // a runs before b, so with add(existing, new) listeners fire in the order they were added.
        // An exception from a stops b from running.
        if (a != null)
        {
            ((PlanListener)a).planChanged(event);
        }
        if (b != null)
        {
            ((PlanListener)b).planChanged(event);
        }
        Log.println(2, "PlanEventMulticaster: planChanged(): Completed");
    }

    /**
    * Removes a listener from this multicaster and returns the
    * resulting multicast listener.
    * @param oldl oldl remove the request listener
    * @return Event multicaster
    */
    protected EventListener remove(EventListener oldl)
    {
        Log.println(2, "PlanEventMulticaster: remove(): Started");
        // Matches by identity and stops at the first match, so a listener added twice keeps one
        // copy.
        if (oldl == a)
        {
            Log.println(2, "PlanEventMulticaster: remove(): Completed");
            return b;
        }
        if (oldl == b)
        {
            Log.println(2, "PlanEventMulticaster: remove(): Completed");
            return a;
        }

        EventListener a2 = removeInternal(a, oldl);
        EventListener b2 = removeInternal(b, oldl);

        // An unchanged subtree returns this node itself, so callers can tell by identity that
        // nothing was removed.
        if (a2 == a && b2 ==b)
        {
            Log.println(2, "PlanEventMulticaster: remove(): Completed");
            return this;
        }

        Log.println(2, "PlanEventMulticaster: remove(): Completed");
        // Rebuilds through addInternal, which collapses a null side instead of keeping a node with
        // a null child.
        return addInternal(a2,b2);
    }

    /**
    * Internal Static method to Chain the two listeners to
    * have their associated active events forwarded.
    * @param a listener to be forwarded
    * @param b listener to be forwarded
    * @return EventListener multicaster
    */
    protected static EventListener addInternal(EventListener a, EventListener b)
    {
        // Hides AWTEventMulticaster.addInternal so chains are built from PlanEventMulticaster
        // nodes, which implement planChanged.
        Log.println(2, "PlanEventMulticaster: addInternal(): Started");
        if (a == null)
        {
            Log.println(2, "PlanEventMulticaster: addInternal(): Completed");
            return b;
        }
        if (b == null)
        {
            Log.println(2, "PlanEventMulticaster: addInternal(): Completed");
            return a;
        }
        Log.println(2, "PlanEventMulticaster: addInternal(): Completed");
        return new PlanEventMulticaster(a, b);
    }
}
