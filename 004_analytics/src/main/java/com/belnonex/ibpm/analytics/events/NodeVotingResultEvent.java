/*
 * Reports a voting outcome at an activity as the arrow chosen and the target activity definition's
 * name and id.
 */
package com.belnonex.ibpm.analytics.events;

public interface NodeVotingResultEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();

    public String getArrowName();

    public String getTargetActivityDefinitionName();

    public long getTargetActivityDefinitionId();

    public long getActivityInstanceId();
}
