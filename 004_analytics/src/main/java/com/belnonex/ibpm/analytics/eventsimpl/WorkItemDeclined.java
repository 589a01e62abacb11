package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.WorkItemDeclinedEvent;

/**
 * Event for a declined work item, identified by activity definition and activity instance. Nothing
 * changes after construction.
 */
public class WorkItemDeclined extends CommonInformation implements
		WorkItemDeclinedEvent {
	/**
	 * Fixed at 1L so that instances serialized earlier stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private long activityDefinitionId;
	private String activityDefinitionName;
	private long activityInstanceId;

       /** Constructor for WorkItemDeclined
	 *
	 * 	@param historyId The API Event ID (uniquely identifies this Event Object)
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
	 * 	@param activityDefinitionId The Activity Definition ID
         * 
	 * 	@param activityDefinitionName The Activity Definition Name
         * 
	 * 	@param actInstId The Activity Instance ID
	 * 
	 * 	@param applicationContainerId The container ID of this entity
         */
	public WorkItemDeclined(long historyId, long processInstanceId,
			long occurrenceTime, String actor,String processDefinitionName,
			String applicationName, long activityDefinitionId, 
			String activityDefinitionName, long actInstId, long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 17. WorkItemAccepted has exactly the same fields and passes 15, so this
		// code alone tells the two apart.
		super(historyId, processInstanceId, occurrenceTime, actor,
				17 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
		this.activityDefinitionId = activityDefinitionId;
		this.activityDefinitionName = activityDefinitionName;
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
