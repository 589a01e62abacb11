package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;

public interface SQNtfxListener
{
    /* SQNtfxDispatcher invokes this method on each SQNtfxListener
     * registered for the process instance or process definition
     * the notification refers to.
     *  */
    public void notify(SQNotificationData ntfx );
}
