/*
 * Reports a newly created activity instance: its definition, parent instance, name, description,
 * order, priority, due date and upper-left position as a java.awt.Point.
 */
package com.belnonex.ibpm.analytics.events;

import java.awt.Point;

public interface NodeCreatedEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();

    public long getActivityInstanceId();

    public long getParentActivityInstanceId();

    public String getActivityInstanceName();

    public String getActivityInstanceDescription();

    public int getActivityInstanceOrder();

    public int getActivityInstancePriority();

    public long getDueDate();

    public Point getActivityInstanceUpperLeftPoint();
}
