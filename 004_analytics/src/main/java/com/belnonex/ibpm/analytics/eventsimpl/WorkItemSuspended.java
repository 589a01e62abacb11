/*
 * Records that a work item was suspended. The constructor sends the shared event fields and a
 * fixed value to CommonInformation, and keeps the activity definition id, its name and the
 * activity instance id for the getters. All values are set once in the constructor.
 */
package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.WorkItemSuspendedEvent;

/**
 * Describes a work Item suspension
 * 
 * 
 */
public class WorkItemSuspended extends CommonInformation implements WorkItemSuspendedEvent {

    private static final long serialVersionUID = 1L;

    private long activityDefinitionId;

    private String activityDefinitionName;

    private long activityInstanceId;

    public WorkItemSuspended(final long historyId, final long processInstanceId, final long eventDate, final String currentUserName,
            final String processName, final String applicationDefinitionName, final long activityDefinitionId,
            final String activityDefinitionName, final long activityInstanceId,final long applicationContainerId,final String tenantName,final long tenantId) {
    	
        // The constant 18 is the only argument that differs from WorkItemResumed's superclass call
        // (which passes 19), so it alone tells suspension apart from resumption at the
        // CommonInformation level.
        super(historyId,processInstanceId,eventDate, currentUserName,18,processName,applicationDefinitionName, applicationContainerId, tenantName, tenantId);
        this.activityDefinitionId = activityDefinitionId;
        this.activityDefinitionName = activityDefinitionName;
        this.activityInstanceId = activityInstanceId;
    }

    public long getActivityDefinitionId() {
        return this.activityDefinitionId;
    }


    public String getActivityDefinitionName() {
        return this.activityDefinitionName;
    }

    public long getActivityInstanceId() {
        return this.activityInstanceId;
    }


}
