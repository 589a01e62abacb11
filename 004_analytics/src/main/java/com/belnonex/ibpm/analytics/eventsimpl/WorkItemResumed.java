/*
 * Records that a work item was resumed. The constructor sends the shared event fields and a fixed
 * value to CommonInformation, and keeps the activity definition id, its name and the activity
 * instance id for the getters. All values are set once in the constructor.
 */
package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.WorkItemResumedEvent;

/**
 * Describes a work Item resumption
 * 
 * 
 */
public class WorkItemResumed extends CommonInformation implements WorkItemResumedEvent {

    private static final long serialVersionUID = 1L;

    private long activityDefinitionId;

    private String activityDefinitionName;

    private long activityInstanceId;

    public WorkItemResumed(final long historyId, final long processInstanceId, final long eventDate, final String currentUserName,
            final String processName, final String applicationDefinitionName, final long activityDefinitionId,
            final String activityDefinitionName, final long activityInstanceId,final long applicationContainerId,final String tenantName,final long tenantId) {
        // The constant 19 is the only argument that differs from WorkItemSuspended's superclass
        // call (which passes 18), so it alone tells these two events apart at the
        // CommonInformation level.
        super(historyId,processInstanceId,eventDate, currentUserName,19,processName,applicationDefinitionName,applicationContainerId, tenantName, tenantId);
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
