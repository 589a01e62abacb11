/*
 * Records that a work item was moved from one assignee to one or more new ones. The constructor
 * hands the common event fields to CommonInformation along with a fixed value, and keeps the
 * activity ids, activity name and assignee names here. The getters return those values, and no
 * method shown changes them after construction.
 */
package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.WorkItemReassignedEvent;

/**
 * Describes a work Item reassigned
 * 
 * 
 */
public class WorkItemReassigned extends CommonInformation implements WorkItemReassignedEvent {

    private static final long serialVersionUID = 1L;

    private long activityDefinitionId;

    private String activityDefinitionName;

    private String formerAssignee;

    private String[] newAssignees;

    private long activityInstanceId;

    public WorkItemReassigned(final long historyId, final long processInstanceId, final long eventDate, final String currentUserName,
            final String processName, final String applicationDefinitionName, final long activityDefinitionId,
            final String activityDefinitionName, final String formerAssignee, final String[] newAssignees, 
            final long activityInstanceId, final long applicationContainerId,final String tenantName,final long tenantId) {
        // The fixed 16 fills the fifth superclass argument instead of a caller value; the resumed
        // and suspended events pass 19 and 18 in that same position.
        super(historyId,processInstanceId, eventDate, currentUserName,16, processName, applicationDefinitionName,applicationContainerId,tenantName,tenantId);
        this.activityDefinitionId = activityDefinitionId;
        this.activityDefinitionName = activityDefinitionName;
        this.formerAssignee = formerAssignee;
        // The array reference is stored as given, without a copy, so later writes to the caller's
        // array, or to the array getNewAssignees returns, change this event; a null array is kept
        // as null.
        this.newAssignees = newAssignees;
        this.activityInstanceId = activityInstanceId;
    }

    public long getActivityDefinitionId() {
        return this.activityDefinitionId;
    }

    public String getActivityDefinitionName() {
        return this.activityDefinitionName;
    }

    public String getFormerAssignee() {
        return this.formerAssignee;
    }

    public String[] getNewAssignees() {
        return this.newAssignees;
    }

    public long getActivityInstanceId() {
        return this.activityInstanceId;
    }
}
