/*
 * Reports a declined work item by activity definition name, definition id and instance id.
 */
package com.belnonex.ibpm.analytics.events;

public interface WorkItemDeclinedEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();

    public long getActivityInstanceId();
}
