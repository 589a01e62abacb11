/*
 * Reports a closed activity by its definition name and id and its instance id.
 */
package com.belnonex.ibpm.analytics.events;

public interface NodeClosedEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();

    public long getActivityInstanceId();
}
