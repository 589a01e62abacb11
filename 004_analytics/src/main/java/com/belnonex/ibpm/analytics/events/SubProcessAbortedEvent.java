/*
 * Reports a sub-process abort with the activity definition name and id.
 */
package com.belnonex.ibpm.analytics.events;

public interface SubProcessAbortedEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();
}
