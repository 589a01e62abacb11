package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.ProcessStartedEvent;

/**
 * Event for a started process instance, with its definition ID, instance name and due date.
 * Nothing changes after construction.
 */
public class ProcessStarted extends CommonInformation implements
		ProcessStartedEvent {
	/**
	 * Fixed at 1L so that instances serialized earlier stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private long processDefinitionId;
	private String processInstanceName;
	private long processDueDate;

        /** Constructor for ProcessStarted
	 * 	<br><br>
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
	 * 	@param processDefinitionId The ID of the Process Definition
	 * 
         * 	@param processInstanceName The name of the Process
	 * 
	 * 	@param processDueDate The due date for this process
	 * 
	 * 	@param applicationContainerId The container ID of this entity
	 * 
         */
	public ProcessStarted(long historyId, long processInstanceId,
			long occurrenceTime, String actor,String processDefinitionName,
			String applicationName, 
			long processDefinitionId, String processInstanceName,
			long processDueDate, long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 2. ProcessCreated uses 1, so creation and start are separate events.
		super(historyId, processInstanceId, occurrenceTime, actor,
				2 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
		this.processDefinitionId = processDefinitionId;
		this.processInstanceName = processInstanceName;
		// The due date is stored as given, and no check ties it to occurrenceTime.
		this.processDueDate = processDueDate;
	}

	public long getProcessDefinitionId() {
		return this.processDefinitionId;
	}

	public String getProcessInstanceName() {
		return this.processInstanceName;
	}

	public long getProcessDueDate() {
		return this.processDueDate;
	}
}
