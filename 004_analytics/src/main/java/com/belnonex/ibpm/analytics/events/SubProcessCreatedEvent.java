/*
 * Reports a sub-process creation with the activity definition name and id.
 */
package com.belnonex.ibpm.analytics.events;

public interface SubProcessCreatedEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();
}
