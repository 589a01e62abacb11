package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.NodeModifiedEvent;

import java.awt.Point;

/**
 * Event carrying an activity instance as it is after modification: name, description, order,
 * priority, due date and node position, together with its activity definition.
 */
public class NodeModified extends CommonInformation implements
		NodeModifiedEvent {
	/**
	 * Fixed at 1L so that instances serialized earlier stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private String activityDefinitionName;
	private long activityDefinitionId;
	private long actInstId;
	private String actInstName;
	private String actInstDesc;
	private int actInstOrder;
	private int actInstPriority;
	private long actInstDueDate;
	private Point actInstUpperLeftPoint;
	
        /** Constructor for NodeModified
	 * 
	 *  @param historyId The API Event ID (uniquely identifies this Event Object)
	 * 
	 * 	@param processInstanceId The Process Instance ID
         * 
	 * 	@param occurrenceTime The Date/Time at which the event has occured
         * 
	 * 	@param actor The users actor (or null)
         * 
	 * 	@param processDefinitionName The Process Definition Name
         * 
	 * 	@param applicationName the application of the Process Definition
	 * 
         * 	@param activityDefinitionName The Node Name
	 * 
	 * 	@param activityDefinitionId The Activity Definition ID of the Node
	 * 
	 * 	@param actInstId The Activity Instance ID
	 * 
	 * 	@param actInstName The name of the Activity Instance
	 * 
	 * 	@param actInstDesc The description of the Activity Instance
	 * 
	 * 	@param actInstOrder The order of the Activity Instance
         *  
	 * 	@param actInstPriority The priority of the Activity Instance
	 * 
	 * 	@param actInstDueDate The due date of the Activity Instance
	 * 
	 * 	@param actInstUpperLeftPoint The position of the Node
	 * 
	 * @param applicationContainerId The container ID of this entity
         */
	public NodeModified(long historyId, long processInstanceId,
			long occurrenceTime, String actor,String processDefinitionName,
			String applicationName,
			String activityDefinitionName, long activityDefinitionId,
			long actInstId, String actInstName, String actInstDesc,
			int actInstOrder, int actInstPriority, long actInstDueDate,
			Point actInstUpperLeftPoint, long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 26 for CommonInformation. It differs from every sibling event class and
		// should not be reused.
		super(historyId, processInstanceId, occurrenceTime, actor,
				26 /* event type */, processDefinitionName, applicationName, applicationContainerId, 
                                tenantName, tenantId);
		this.activityDefinitionName = activityDefinitionName;
		this.activityDefinitionId = activityDefinitionId;
		this.actInstId = actInstId;
		this.actInstName = actInstName;
		this.actInstDesc = actInstDesc;
		this.actInstOrder = actInstOrder;
		this.actInstPriority = actInstPriority;
		this.actInstDueDate = actInstDueDate;
		// The Point is stored as passed, not copied. Moving it later through the caller's
		// reference, or through the result of the getter, also changes this event.
		this.actInstUpperLeftPoint = actInstUpperLeftPoint;
	}

	public long getActivityDefinitionId() {
		return this.activityDefinitionId;
	}

	public String getActivityDefinitionName() {
		return this.activityDefinitionName;
	}

	public String getActivityInstanceDescription() {
		return this.actInstDesc;
	}

	public long getActivityInstanceId() {
		return this.actInstId;
	}

	public String getActivityInstanceName() {
		return this.actInstName;
	}

	public int getActivityInstanceOrder() {
		return this.actInstOrder;
	}

	public int getActivityInstancePriority() {
		return this.actInstPriority;
	}

	/**
	 * Returns the value given as actInstDueDate, stored without any check.
	 */
	public long getDueDate() {
		return this.actInstDueDate;
	}

	public Point getActivityInstanceUpperLeftPoint() {
		return this.actInstUpperLeftPoint;
	}
}
