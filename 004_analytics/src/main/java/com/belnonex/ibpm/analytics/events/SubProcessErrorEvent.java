/*
 * Reports a sub-process error with the activity definition name and id.
 */
package com.belnonex.ibpm.analytics.events;

public interface SubProcessErrorEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();
}
