/*
 * Implements NodeClosedEvent by forwarding the shared fields to CommonInformation with the fixed
 * TYPE_NODE_CLOSED code. It keeps the activity definition name, definition id and instance id.
 */
package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.dataobjects.EventTypes;
import com.belnonex.ibpm.analytics.events.NodeClosedEvent;

public class NodeClosed extends CommonInformation implements NodeClosedEvent {

    private static final long serialVersionUID = 1L;

    private String activityDefinitionName;

    private long activityDefinitionId;

    private long activityInstanceId;

    /**
     * The parameter actInstId is stored as activityInstanceId, which getActivityInstanceId
     * returns. applicationContainerId, tenantName and tenantId are forwarded to the super
     * constructor.
     */
    public NodeClosed(long historyId, long processInstanceId, long occurrenceTime, String actor,
            String processDefinitionName, String applicationName, String activityDefinitionName,
            long activityDefinitionId, long actInstId, long applicationContainerId, String tenantName, long tenantId) {

        super(historyId, processInstanceId, occurrenceTime, actor, EventTypes.TYPE_NODE_CLOSED, processDefinitionName,
                applicationName, applicationContainerId, tenantName, tenantId);
        this.activityDefinitionName = activityDefinitionName;
        this.activityDefinitionId = activityDefinitionId;
        this.activityInstanceId = actInstId;
    }

    public long getActivityDefinitionId() {
        return this.activityDefinitionId;
    }

    public String getActivityDefinitionName() {
        return this.activityDefinitionName;
    }

    public long getActivityInstanceId() {
        return this.activityInstanceId;
    }
}
