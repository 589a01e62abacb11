package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.ProcessErrorEvent;

/**
 * Event with no fields of its own. Everything it carries lives in CommonInformation.
 */
public class ProcessError extends CommonInformation implements
		ProcessErrorEvent {
	private static final long serialVersionUID = 1L;
	
        /** Constructor for ProcessError
         * 
         * @param historyId The API Event ID (uniquely identifies this Event Object)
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
	 * 	@param applicationContainerId The container ID of this entity
	 * 
         */
	public ProcessError(long historyId, long processInstanceId,
			long occurrenceTime, String actor,String processDefinitionName,
			String applicationName, long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 8. It must not collide with the codes passed by the sibling event
		// classes.
		super(historyId, processInstanceId, occurrenceTime, actor,
				8 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
	}
}
