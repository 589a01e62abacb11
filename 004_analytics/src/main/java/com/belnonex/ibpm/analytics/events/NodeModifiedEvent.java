/*
 * Reports changes to an activity instance: its definition, due date, name, description, order,
 * priority and upper-left Point. Unlike NodeCreatedEvent, it has no parent instance id.
 */
package com.belnonex.ibpm.analytics.events;

import java.awt.Point;

public interface NodeModifiedEvent extends CommonEvent {

    public String getActivityDefinitionName();

    public long getActivityDefinitionId();

    public long getDueDate();

    public long getActivityInstanceId();

    public String getActivityInstanceName();

    public String getActivityInstanceDescription();

    public int getActivityInstanceOrder();

    public int getActivityInstancePriority();

    public Point getActivityInstanceUpperLeftPoint();
}
