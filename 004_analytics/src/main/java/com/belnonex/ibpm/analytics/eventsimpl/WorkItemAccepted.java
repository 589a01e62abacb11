package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.WorkItemAcceptedEvent;

/**
 * Event for an accepted work item, identified by activity definition and activity instance.
 * Nothing changes after construction.
 */
public class WorkItemAccepted extends CommonInformation implements
		WorkItemAcceptedEvent {
	/**
	 * Fixed at 1L so that instances serialized earlier stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private long activityDefinitionId;
	private String activityDefinitionName;
	private long activityInstanceId;

        /** Constructor for WorkItemAccepted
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
	 * @param applicationContainerId The container ID of this entity
	 * 
         */
	public WorkItemAccepted(long historyId, long processInstanceId,
			long occurrenceTime, String actor,String processDefinitionName,
			String applicationName, long activityDefinitionId, 
			String activityDefinitionName, long actInstId, long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 15. WorkItemDeclined has exactly the same fields and passes 17, so this
		// code is the only difference between the two.
		super(historyId, processInstanceId, occurrenceTime, actor,
				15 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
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
