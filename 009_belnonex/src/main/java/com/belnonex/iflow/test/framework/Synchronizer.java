package com.belnonex.iflow.test.framework;

import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * Waits for a change of a process instance that the server reports through its event
 * notifications. Create it before the call that causes the change, so that the event cannot be
 * missed, then join().
 */
public class Synchronizer implements ProcessInstanceListener
{
    /** the longest wait of join, in milliseconds */
    static final long TIMEOUT = 120000;

    private ProcessInstance pi;
    private String  what;
    private int     action = -1;
    private int     state = -1;
    private String  nodeName;
    private boolean done = false;

    private Synchronizer(ProcessInstance pi, String what) throws Exception
    {
        this.pi = pi;
        this.what = what;
        pi.addProcessInstanceListener(this);
    }

    /**
     * Waits for any event with the given action code, e.g. 2009 for a node instance state change.
     */
    public static Synchronizer onInstanceChanged(ProcessInstance pi, int action) throws Exception
    {
        Synchronizer s = new Synchronizer(pi, "event " + action);
        s.action = action;
        return s;
    }

    /**
     * Waits until the process instance reports the given state.
     */
    public static Synchronizer onStateChanged(ProcessInstance pi, int state) throws Exception
    {
        Synchronizer s = new Synchronizer(pi, "process state " + state);
        s.state = state;
        return s;
    }

    /**
     * Waits for a change of the node instance with the given name.
     */
    public static Synchronizer onNodeInstanceChanged(ProcessInstance pi, String nodeName) throws Exception
    {
        Synchronizer s = new Synchronizer(pi, "a change of node " + nodeName);
        s.nodeName = nodeName;
        return s;
    }

    public synchronized void processInstanceChanged(ProcessInstanceEvent event)
    {
        try
        {
            Object source = event.getSource();
            if (action >= 0)
                done |= event.getAction() == action;
            else if (state >= 0)
                done |= event.getAction() == ProcessInstanceEvent.PROCESS_INSTANCE_STATE_CHANGED
                        && ((ProcessInstance) source).getState() == state;
            else
                done |= source instanceof NodeInstance && nodeName.equals(((NodeInstance) source).getName());
        }
        catch (Exception e)
        {
            // an event that cannot be read is not the awaited one
        }
        if (done)
            notifyAll();
    }

    public void stateChanged(ProcessInstanceEvent event)
    {
        // every event, state changes included, also reaches processInstanceChanged
    }

    /**
     * Blocks until the awaited change has been reported; throws when it does not come in time.
     */
    public void join() throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT;
        synchronized (this)
        {
            while (!done && System.currentTimeMillis() < end)
                wait(Math.max(1, end - System.currentTimeMillis()));
        }
        pi.removeProcessInstanceListener(this);
        if (!done)
            throw new Exception("Timed out after " + TIMEOUT / 1000 + " seconds waiting for " + what);
    }
}
