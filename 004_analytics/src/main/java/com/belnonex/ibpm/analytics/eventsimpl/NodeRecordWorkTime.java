package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.NodeRecordWorkTimeEvent;

/**
 * Event recording the work time of a user task against its activity definition and activity
 * instance. Nothing changes after construction.
 */
public class NodeRecordWorkTime extends CommonInformation implements
		NodeRecordWorkTimeEvent {
	/**
	 * Fixed at 1L so that instances serialized earlier stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private long activityDefinitionId;
	private String activityDefinitionName;
	private long workTime;
	private long activityInstanceId;

	/** Constructor for NodeRecordWorkTime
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
	 * 	@param activityDefinitionId The Activity Definition ID
         * 
	 * 	@param activityDefinitionName The Activity Definition Name
         * 
	 * 	@param workTime The recorded work time of the user task
         * 
	 * 	@param actInstId The Activity Instance ID
         * 
	 * @param applicationContainerId The container ID of this entity
	 * 
         * @param tenantName The tenant name
         * @param tenantId The tenant ID
	 * 
         */
	public NodeRecordWorkTime(long historyId, long processInstanceId,
			long occurrenceTime, String actor,String processDefinitionName,
			String applicationName, long activityDefinitionId, 
			String activityDefinitionName,
			long workTime, long actInstId, long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 14. NodeMakeChoice also carries a work time but passes 12, so the two
		// overlap in fields and differ in this code.
		super(historyId, processInstanceId, occurrenceTime, actor,
				14 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
		this.activityDefinitionId = activityDefinitionId;
		this.activityDefinitionName = activityDefinitionName;
		// The work time is stored as given, with no unit conversion or range check. Zero or
		// negative values pass through unchanged.
		this.workTime = workTime;
		this.activityInstanceId = actInstId;
	}

	public long getActivityDefinitionId() {
		return this.activityDefinitionId;
	}

	public String getActivityDefinitionName() {
		return this.activityDefinitionName;
	}
                
        /**
	 *  @return The work time of the User task
         */
        public long getWorkTime() {
		return this.workTime;
	}
	
	/** 
         * @return The activity instance ID for the node
         */
	public long getActivityInstanceId() {
		return this.activityInstanceId;
	}
}
