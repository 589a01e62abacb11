package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.SubProcessCreatedEvent;

/**
 * Event for a created sub-process, naming the activity definition involved. Nothing changes after
 * construction.
 */
public class SubProcessCreated extends CommonInformation implements
		SubProcessCreatedEvent {
	/**
	 * Fixed at 1L so that instances serialized earlier stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private long activityDefinitionId;
	private String activityDefinitionName;

        /** Constructor for SubProcessCreated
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
	 * 	@param activityDefinitionName The Activity Definition Name
         * 
	 * 	@param activityDefinitionId The Activity Definition ID
	 * 
	 * 	@param applicationContainerId The container ID of this entity
	 * 
         */
	public SubProcessCreated(long historyId, long processInstanceId,
			long occurrenceTime, String actor,String processDefinitionName,
			String applicationName,  String activityDefinitionName, 
			long activityDefinitionId, long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 3. SubProcessAborted passes 20 and SubProcessError passes 21 with
		// identical fields, so this code alone tells them apart.
		super(historyId, processInstanceId, occurrenceTime, actor,
				3 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
		this.activityDefinitionId = activityDefinitionId;
		this.activityDefinitionName = activityDefinitionName;
	}

	public long getActivityDefinitionId() {
		return this.activityDefinitionId;
	}

	public String getActivityDefinitionName() {
		return this.activityDefinitionName;
	}
}
