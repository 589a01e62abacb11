/*
 * Carries the work time recorded against one activity instance and its definition.
 */
package com.belnonex.ibpm.analytics.events;

public interface NodeRecordWorkTimeEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();

    public long getWorkTime();

    public long getActivityInstanceId();
}
