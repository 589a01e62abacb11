/*
 * Reports an accepted work item by activity definition name, definition id and instance id.
 */
package com.belnonex.ibpm.analytics.events;

public interface WorkItemAcceptedEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();

    public long getActivityInstanceId();
}
