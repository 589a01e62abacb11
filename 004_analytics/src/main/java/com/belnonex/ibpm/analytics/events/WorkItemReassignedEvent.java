/*
 * Reports a work item reassignment: the activity, its former assignee and the array of new
 * assignees.
 */
package com.belnonex.ibpm.analytics.events;

public interface WorkItemReassignedEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();

    public String getFormerAssignee();

    public String[] getNewAssignees();

    public long getActivityInstanceId();
}
