package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.Log;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

/**
 * Binary chain of ProcessInstanceListeners built on AWTEventMulticaster, like
 * PlanEventMulticaster: a and b are each a listener or another multicaster node.
 */
public class ProcessInstanceEventMulticaster extends AWTEventMulticaster implements ProcessInstanceListener
{
    protected ProcessInstanceEventMulticaster(EventListener a, EventListener b)
    {
        super(a, b);
        Log.println(2, "ProcessInstanceEventMulticaster(): Inside Constructor");
    }

    /**
    * Chains listener-a with listener-b.
    * @return a newly created event multicaster or the non-null one of a and b
    */
    public static ProcessInstanceListener add(ProcessInstanceListener a, ProcessInstanceListener b)
    {
        return (ProcessInstanceListener) addInternal(a, b);
    }

    /**
    * Removes the old listener from the current listener.
    * @return a modified or unchanged current listener
    */
    public static ProcessInstanceListener remove(ProcessInstanceListener l, ProcessInstanceListener oldl)
    {
        return (ProcessInstanceListener) removeInternal(l, oldl);
    }

    public void processInstanceChanged(ProcessInstanceEvent event)
    {
        if (a != null)
        {
            ((ProcessInstanceListener) a).processInstanceChanged(event);
        }
        if (b != null)
        {
            ((ProcessInstanceListener) b).processInstanceChanged(event);
        }
    }

    public void stateChanged(ProcessInstanceEvent event)
    {
        if (a != null)
        {
            ((ProcessInstanceListener) a).stateChanged(event);
        }
        if (b != null)
        {
            ((ProcessInstanceListener) b).stateChanged(event);
        }
    }

    protected EventListener remove(EventListener oldl)
    {
        if (oldl == a)
        {
            return b;
        }
        if (oldl == b)
        {
            return a;
        }
        EventListener a2 = removeInternal(a, oldl);
        EventListener b2 = removeInternal(b, oldl);
        if (a2 == a && b2 == b)
        {
            return this;
        }
        return addInternal(a2, b2);
    }

    /**
    * Hides AWTEventMulticaster.addInternal so chains are built from
    * ProcessInstanceEventMulticaster nodes.
    */
    protected static EventListener addInternal(EventListener a, EventListener b)
    {
        if (a == null)
        {
            return b;
        }
        if (b == null)
        {
            return a;
        }
        return new ProcessInstanceEventMulticaster(a, b);
    }
}
