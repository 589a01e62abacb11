/*
 * Reports a recalled activity by its definition id and name and its instance id.
 */
package com.belnonex.ibpm.analytics.events;

public interface NodeRecallEvent extends CommonEvent {

    public long getActivityDefinitionId();

    public String getActivityDefinitionName();

    public long getActivityInstanceId();
}
