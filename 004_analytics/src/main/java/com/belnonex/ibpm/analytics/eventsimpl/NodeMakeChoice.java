package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.NodeMakeChoiceEvent;

/**
 * Event for a choice made at a node. It records the source activity, the arrow taken, the target
 * activity, the work time and the activity instance ID. All values are fixed at construction and
 * there are no setters.
 */
public class NodeMakeChoice extends CommonInformation implements
		NodeMakeChoiceEvent {
	/**
	 * Kept at 1L. Changing it stops instances serialized under the old value from being read back.
	 */
	private static final long serialVersionUID = 1L;
	private long activityDefinitionId;
	private String activityDefinitionName;
	private String arrowName;
	private long targetActivityDefinitionId;
	private String targetActivityDefinitionName;
	private long workTime;
	private long activityInstanceId;
	
        /** Constructor for NodeMakeChoice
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
	 * 	@param arrowName The name of the arrow that was chosen by the user during the user task.
	 * 
	 * 	@param targetActivityDefinitionId The ID of the target Activity that was chosen during the user task.
         * 
	 * 	@param targetActivityDefinitionName The name of the target Activity that was chosen during the user task.
	 * 
	 * 	@param workTime The work time of the user task
	 * 
	 * @param actInstId The Activity Instance ID of this user task
         * @param applicationContainerId The container ID of this entity
	 * 
	 */
	public NodeMakeChoice(long historyId, long processInstanceId,
			long occurrenceTime, String actor,String processDefinitionName,
			String applicationName, long activityDefinitionId, 
			String activityDefinitionName, String arrowName, long targetActivityDefinitionId,
			String targetActivityDefinitionName,
			long workTime, long actInstId, long applicationContainerId, String tenantName, long tenantId) {
		// Passes the fixed event type code 12 to CommonInformation. Every sibling event class
		// passes a different code, so this value must stay unique to this class.
		super(historyId, processInstanceId, occurrenceTime, actor,
				12 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
		this.activityDefinitionId = activityDefinitionId;
		this.activityDefinitionName = activityDefinitionName;
		this.arrowName = arrowName;
		this.targetActivityDefinitionId = targetActivityDefinitionId;
		this.targetActivityDefinitionName = targetActivityDefinitionName;
		this.workTime = workTime;
		// The actInstId parameter is stored as activityInstanceId, and getActivityInstanceId
		// returns it unchanged.
		this.activityInstanceId = actInstId;
	}

	public long getActivityDefinitionId() {
		return this.activityDefinitionId;
	}

	public String getActivityDefinitionName() {
		return this.activityDefinitionName;
	}
                
        /** Retrieves the name of the arrow that was chosen by the user during the user task.
	 * 
	 * @return The name of the arrow chosen
	 * 
         */
	public String getArrowName() {
		return this.arrowName;
	}

        /** Retrieves the ID of the target Activity that was chosen during the user task.
	 * 
	 * @return  The ID of the target Activity that was chosen during the user task.
	 */ 
	public long getTargetActivityDefinitionId() {
		return this.targetActivityDefinitionId;
	}
         
        /** Retrieves the name of the target Activity that was chosen during the user task.
	 * 
	 * @return  The name of the target Activity that was chosen during the user task.
         */
	public String getTargetActivityDefinitionName() {
		return this.targetActivityDefinitionName;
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
