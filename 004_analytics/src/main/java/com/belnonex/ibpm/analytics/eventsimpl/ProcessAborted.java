package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.ProcessAbortedEvent;

/**
 * Event with no fields beyond CommonInformation. Only its class and its event code distinguish it.
 */
public class ProcessAborted extends CommonInformation implements
		ProcessAbortedEvent {
	private static final long serialVersionUID = 1L;

        /** Constructor for ProcessAborted
	 * 
	 * @param historyId The API Event ID (uniquely identifies this Event Object)
	 * 
	 * @param processInstanceId The Process Instance ID
         * 
	 * @param occurrenceTime The Date/Time at which the event has occured
         * 
	 * @param actor The users actor (or null)
         * 
	 * @param processDefinitionName The Process Definition Name
         * 
	 * @param applicationName the application of the Process Definition
	 * 
	 * @param applicationContainerId The container ID of this entity
	 * 
         */        
	public ProcessAborted(long historyId, long processInstanceId,
			long occurrenceTime, String actor, String processDefinitionName, String applicationName, long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 5. It is distinct from the codes of the sibling event classes and must
		// stay so.
		super(historyId, processInstanceId, occurrenceTime, actor,
				5 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
	}

}
