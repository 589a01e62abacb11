/*
 * Implements NodeActivatedEvent on top of CommonInformation, fixing the event type to
 * TYPE_NODE_ACTIVATED. The full constructor takes a sub-process server name and instance id. The
 * shorter one delegates to it with null and -1 for those two, so getSubProcessServerName then
 * returns null and getSubProcessInstanceId returns -1.
 */
package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.dataobjects.EventTypes;
import com.belnonex.ibpm.analytics.events.NodeActivatedEvent;

public class NodeActivated extends CommonInformation implements NodeActivatedEvent {

    private static final long serialVersionUID = 1L;

    private String activityDefinitionName;

    private long activityDefinitionId;

    private String subProcessServerName;

    private long subProcessInstanceId;

    private long dueDate;

    private long actInstId;

    /**
     * The argument order differs from the field order: dueDate comes before subProcessServerName
     * and subProcessInstanceId. applicationContainerId, tenantName and tenantId come last, whereas
     * in CommonInformation they directly follow applicationName.
     */
    public NodeActivated(long historyId, long processInstanceId, long occurrenceTime, String actor,
            String processDefinitionName, String applicationName, String activityDefinitionName,
            long activityDefinitionId, long dueDate, String subProcessServerName, long subProcessInstanceId,
            long actInstId, long applicationContainerId, String tenantName, long tenantId) {

        super(historyId, processInstanceId, occurrenceTime, actor, EventTypes.TYPE_NODE_ACTIVATED,
                processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
        this.activityDefinitionName = activityDefinitionName;
        this.activityDefinitionId = activityDefinitionId;
        this.subProcessServerName = subProcessServerName;
        this.subProcessInstanceId = subProcessInstanceId;
        this.dueDate = dueDate;
        this.actInstId = actInstId;
    }

    /**
     * Drops only the server name and instance id parameters. The remaining arguments keep the same
     * relative positions as in the full constructor.
     */
    public NodeActivated(long historyId, long processInstanceId, long occurrenceTime, String actor,
            String processDefinitionName, String applicationName, String activityDefinitionName,
            long activityDefinitionId, long dueDate, long actInstId, long applicationContainerId, String tenantName,
            long tenantId) {
        this(historyId, processInstanceId, occurrenceTime, actor, processDefinitionName, applicationName,
                activityDefinitionName, activityDefinitionId, dueDate, null, -1, actInstId, applicationContainerId,
                tenantName, tenantId);
    }

    public long getActivityDefinitionId() {
        return this.activityDefinitionId;
    }

    public String getActivityDefinitionName() {
        return this.activityDefinitionName;
    }

    public String getSubProcessServerName() {
        return this.subProcessServerName;
    }

    /**
     * Returns -1 when the shorter constructor built this event.
     */
    public long getSubProcessInstanceId() {
        return this.subProcessInstanceId;
    }

    public long getDueDate() {
        return this.dueDate;
    }

    public long getActivityInstanceId() {
        return this.actInstId;
    }
}
