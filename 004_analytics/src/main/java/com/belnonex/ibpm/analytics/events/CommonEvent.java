package com.belnonex.ibpm.analytics.events;

import java.io.Serializable;

/**
 * All events must implement this interface.
 */
public interface CommonEvent extends Serializable {
    /**
     * Returns the event identifier.
     *
     * @return long
     */
    public long getHistoryId();

    /**
     * Returns the process instance of the event.
     *
     * @return long
     */
    public long getProcessInstanceId();

    /**
     * Returns the event occurrence time.
     *
     * @return long
     */
    public long getOccurrenceTime();

    /**
     * Returns the actor (security) that generated the event.
     *
     * @return String
     */
    public String getActor();

    /**
     * Returns the event type.
     *
     * @return int
     */
    public int getEventType();

    /**
     * Returns the process definition associated with the process instance.
     *
     * @return String
     */
    public String getProcessDefinitionName();

    /**
     * Returns the application associated with the process instance.
     *
     * @return String
     */
    public String getApplicationName();

    /**
     * Returns the application container associated with the process instance.
     *
     * @return long
     */
    public long getApplicationContainerId();

    /**
     * Returns the tenant id of the process instance.
     *
     * @return long
     */
    public long getTenantId();

    /**
     * Returns the tenant name of the process instance.
     *
     * @return String
     */
    public String getTenantName();
}
