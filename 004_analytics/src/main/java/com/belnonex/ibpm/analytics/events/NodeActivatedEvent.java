/*
 * Reports an activated activity with its definition, instance id and due date, plus fields for a
 * sub-process instance and server.
 */
package com.belnonex.ibpm.analytics.events;

public interface NodeActivatedEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();

    public long getSubProcessInstanceId();

    public String getSubProcessServerName();

    public long getDueDate();

    public long getActivityInstanceId();
}
