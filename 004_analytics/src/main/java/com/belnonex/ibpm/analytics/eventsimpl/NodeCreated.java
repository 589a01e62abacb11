/*
 * Implements NodeCreatedEvent on top of CommonInformation with the fixed TYPE_NODE_CREATED code.
 * It stores the activity definition plus the new instance's name, description, owner, order,
 * priority, due date, position and parent instance id. Each value is set once in the constructor
 * and read back unchanged by its getter. The Point is kept by reference, so any later change to it
 * by the caller or a reader shows up in this event.
 */
package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.dataobjects.EventTypes;
import com.belnonex.ibpm.analytics.events.NodeCreatedEvent;

import java.awt.Point;

public class NodeCreated extends CommonInformation implements NodeCreatedEvent {
    private static final long serialVersionUID = 1L;

    private String activityDefinitionName;

    private long activityDefinitionId;

    private long actInstId;

    private String actInstName;

    private String actInstDesc;

    private String actInstOwner;

    private int actInstOrder;

    private int actInstPriority;

    private long actInstDueDate;

    private Point actInstUpperLeftPoint;

    private long parentActInstId;

    /**
     * Takes twenty arguments, and several neighbours share a type: actInstName, actInstDesc and
     * actInstOwner are all Strings, and actInstOrder and actInstPriority are both ints. Arguments
     * swapped among these still compile without error.
     */
    public NodeCreated(long historyId, long processInstanceId, long occurrenceTime, String actor,
            String processDefinitionName, String applicationName, String activityDefinitionName,
            long activityDefinitionId, long actInstId, String actInstName, String actInstDesc, String actInstOwner,
            int actInstOrder, int actInstPriority, long actInstDueDate, Point actInstUpperLeftPoint,
            long parentActInstId, long applicationContainerId, String tenantName, long tenantId) {

        super(historyId, processInstanceId, occurrenceTime, actor, EventTypes.TYPE_NODE_CREATED,
                processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
        this.activityDefinitionId = activityDefinitionId;
        this.activityDefinitionName = activityDefinitionName;
        this.actInstId = actInstId;
        this.actInstDesc = actInstDesc;
        this.actInstName = actInstName;
        this.actInstOwner = actInstOwner;
        this.actInstOrder = actInstOrder;
        this.actInstPriority = actInstPriority;
        this.actInstUpperLeftPoint = actInstUpperLeftPoint;
        this.actInstDueDate = actInstDueDate;
        this.parentActInstId = parentActInstId;
    }

    public long getActivityDefinitionId() {
        return activityDefinitionId;
    }

    public String getActivityDefinitionName() {
        return activityDefinitionName;
    }

    public String getActivityInstanceDescription() {
        return actInstDesc;
    }

    public long getActivityInstanceId() {
        return actInstId;
    }

    public String getActivityInstanceName() {
        return actInstName;
    }

    /**
     * The owner is not part of NodeCreatedEvent, so it can be read only through the NodeCreated
     * type.
     */
    public String getActivityInstanceOwner() {
        return actInstOwner;
    }

    public int getActivityInstanceOrder() {
        return actInstOrder;
    }

    public int getActivityInstancePriority() {
        return actInstPriority;
    }

    public Point getActivityInstanceUpperLeftPoint() {
        return actInstUpperLeftPoint;
    }

    public long getDueDate() {
        return actInstDueDate;
    }

    public long getParentActivityInstanceId() {
        return parentActInstId;
    }
}
