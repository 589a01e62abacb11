package com.belnonex.ibpm.analytics.eventtransport;

import com.belnonex.ibpm.analytics.events.CommonEvent;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.intf.DbService;

/**
 * This interface is an Interface to an AnalyticEventMessageSender implementation's sendMessage(...) method to send Analytics Event messages.
 * <p>
 */


public interface AnalyticEventMessageSender {
    /**
     * Called once per event. The DB writer returns normally without storing anything while
     * integration is suspended.
     */
    public void sendMessage(DbService dbService,CommonEvent eventData) throws ServerOperationFailed;    
}
