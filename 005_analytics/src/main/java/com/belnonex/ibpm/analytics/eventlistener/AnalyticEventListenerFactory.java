package com.belnonex.ibpm.analytics.eventlistener;

import com.belnonex.ibpm.analytics.eventtransport.AnalyticEventMessageSender;
import com.belnonex.ibpm.analytics.eventtransport.AnalyticsEventMessageDBWriter;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.TenantEnvironment;

/**
 * AnalyticEventListenerFactory instantiate  AnalyticEventMessageGenerator or AnalyticEventMessageNOP
 * to generate Analytics Event depending on whether analytics events are enabled for the tenant.
 * 
 */
public class AnalyticEventListenerFactory { 
    private static DebugLog dLog = new DebugLog("AnalyticEventListenerFactory", 1);
    private static AnalyticEventListener listener = null;
    private static boolean sendAnalyticEvents;
    
    /**
     * @return AnalyticEventListener a shared object that generates
     * Analytics events, recreated when the tenant's analytics setting changes.
     */
    public static synchronized AnalyticEventListener getInstance(long tenantId) {
        
        // The setting is read on every call, so a change for the tenant takes effect on the next
        // call without a restart.
        boolean isAnalyticsEventsEnabled = TenantEnvironment.isAnalyticsEventsEnabled(tenantId);
        
        // One listener is shared by all tenants. It is rebuilt whenever the setting of the tenant
        // passed in differs from the setting it was last built for. Calls that alternate between
        // tenants with different settings therefore build a new listener each time.
        if (listener == null || (sendAnalyticEvents != isAnalyticsEventsEnabled)) {
        	sendAnalyticEvents = isAnalyticsEventsEnabled;
        	if (sendAnalyticEvents) {
        		dLog.prn(2, "getInstance(): use: createMessageDBWriter");
        		AnalyticEventMessageSender eventSender = createMessageDBWriter();
                if (eventSender == null) {
                	dLog.prn(2, "getInstance(): createMessageDBWriter cannot be created");
                	listener = new AnalyticEventMessageNOP();
                	sendAnalyticEvents = false;
                }
        		listener = new AnalyticEventMessageGenerator(eventSender);
        		
        	}
            else {
                dLog.prn(2, "getInstance(): use: AnalyticEventMessageNOP");
                listener = new AnalyticEventMessageNOP();
            }
        }
        return listener;
    }     

    /**
     * Instantiates a AnalyticEventMessageSender and return as a referrence to it.
     * @return instance of AnalyticEventMessageSender as a referrence.
     */
    private static AnalyticEventMessageSender createMessageDBWriter() {   
        
        dLog.prn(2, "createMessageDBWriter(): Started");
        
        AnalyticsEventMessageDBWriter msgSender = null;
        // A new writer is built on each rebuild. Its integration status lives in static fields, so
        // that status carries over from earlier writers.
        msgSender = new AnalyticsEventMessageDBWriter();
        
        dLog.prn(2, "createMessageDBWriter(): Completed");

        return msgSender;
    }
}
