package com.belnonex.iflow.server.impl.serverimpl;

import java.util.EventObject;

/**
 * Tells a TriggerFiredListener that a trigger script started a process or made a choice.
 */
public class TriggerFiredEvent extends EventObject
{
    private long processInstanceId;
    private long activityInstanceId = -1;
    private String choiceMade;

    /** A process was started. */
    public TriggerFiredEvent(Object source, long procInstId)
    {
        super(source);
        this.processInstanceId = procInstId;
    }

    /** A choice was made on an activity of a process. */
    public TriggerFiredEvent(Object source, long procInstId, long actInstId, String choice)
    {
        super(source);
        this.processInstanceId = procInstId;
        this.activityInstanceId = actInstId;
        this.choiceMade = choice;
    }

    public long getProcessInstanceId()
    {
        return processInstanceId;
    }

    public long getActivityInstanceId()
    {
        return activityInstanceId;
    }

    public String getChoiceMade()
    {
        return choiceMade;
    }
}
