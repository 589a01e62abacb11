/*
 * Reports a started process instance with its definition name and id, its instance name and its
 * due date.
 */
package com.belnonex.ibpm.analytics.events;

public interface ProcessStartedEvent extends CommonEvent {

    public String getProcessDefinitionName();

    public long getProcessDefinitionId();

    public String getProcessInstanceName();

    public long getProcessDueDate();
}
