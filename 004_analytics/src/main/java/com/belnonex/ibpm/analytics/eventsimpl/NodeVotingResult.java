package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.NodeVotingResultEvent;

/**
 * Event for the result of a vote at a node: the arrow taken and the target activity. It has the
 * same fields as NodeMakeChoice except the work time.
 */
public class NodeVotingResult extends CommonInformation implements
		NodeVotingResultEvent {
	/**
	 * Fixed at 1L so that instances serialized earlier stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private long activityDefinitionId;
	private String activityDefinitionName;
	private String arrowName;
	private long targetActivityDefinitionId;
	private String targetActivityDefinitionName;
	private long activityInstanceId;

	/** Constructor for NodeVotingResult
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
	 * 	@param activityDefinitionId The Activity Definition ID.
         * 
	 * 	@param activityDefinitionName The Activity Definition Name.
         * 
	 * 	@param arrowName The name of the arrow that was chosen.
	 * 
	 * 	@param targetActivityDefinitionId The ID of the target Activity that was chosen.
         * 
	 * 	@param targetActivityDefinitionName The name of the target Activity that was chosen.
	 * 
	 * @param actInstId The Activity Instance ID of this user task
         * @param applicationContainerId The container ID of this entity
	 * 
         */
	public NodeVotingResult(long historyId, long processInstanceId,
			long occurrenceTime, String actor,String processDefinitionName,
			String applicationName, long activityDefinitionId, 
			String activityDefinitionName, String arrowName, long targetActivityDefinitionId,
			String targetActivityDefinitionName, long actInstId, long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 13, set apart from the 12 of NodeMakeChoice. Since the arrow and target
		// fields are identical, this code is what separates a voting result from a choice.
		super(historyId, processInstanceId, occurrenceTime, actor,
				13 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
		this.activityDefinitionId = activityDefinitionId;
		this.activityDefinitionName = activityDefinitionName;
		// Arrow and target names are kept as given, and null is not rejected.
		this.arrowName = arrowName;
		this.targetActivityDefinitionId = targetActivityDefinitionId;
		this.targetActivityDefinitionName = targetActivityDefinitionName;
		// The actInstId parameter is stored as activityInstanceId and returned by
		// getActivityInstanceId.
		this.activityInstanceId = actInstId;
	}

	public long getActivityDefinitionId() {
		return this.activityDefinitionId;
	}

	public String getActivityDefinitionName() {
		return this.activityDefinitionName;
	}
                
        /** Retrieves the name of the arrow that was chosen.
	 * 
	 * @return The name of the arrow chosen
	 * 
         */
	public String getArrowName() {
		return this.arrowName;
	}

        /** Retrieves the ID of the target Activity that was chosen.
	 * 
	 * @return  The ID of the target Activity that was chosen.
	 */ 
	public long getTargetActivityDefinitionId() {
		return this.targetActivityDefinitionId;
	}
         
        /** Retrieves the name of the target Activity that was chosen.
	 * 
	 * @return  The name of the target Activity that was chosen.
         */
	public String getTargetActivityDefinitionName() {
		return this.targetActivityDefinitionName;
	}
	
	/** 
         * @return The activity instance ID for the node
         */
	public long getActivityInstanceId() {
		return this.activityInstanceId;
	}
}
