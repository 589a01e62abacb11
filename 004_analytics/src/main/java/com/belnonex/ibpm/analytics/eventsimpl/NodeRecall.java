package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.NodeRecallEvent;

/**
 * Event for a recalled node. The definition name and ID are final. The activity instance ID is the
 * only non-final field, though nothing here changes it after construction.
 */
public class NodeRecall extends CommonInformation implements
		NodeRecallEvent {
	private static final long serialVersionUID = 1L;
	private final String activityDefinitionName;
	private final long activityDefinitionId;
	/**
	 * The -1 initializer never survives construction, because the constructor always assigns
	 * actInstId.
	 */
	private long activityInstanceId = -1;

	/** Constructor for NodeRecall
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
	 * 	@param actInstId The Activity Instance ID of the recalled Node
	 *      
	 *      @param applicationContainerId The container ID of this entity
         */
	public NodeRecall(long historyId, long processInstanceId,
			long occurrenceTime, String actor, String processDefinitionName, String applicationName,
			String activityDefinitionName, long activityDefinitionId, long actInstId, long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 22. It is distinct from the codes used by the sibling event classes.
		super(historyId, processInstanceId, occurrenceTime, actor,
				22 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
		this.activityDefinitionName = activityDefinitionName;
		this.activityDefinitionId = activityDefinitionId;
		this.activityInstanceId = actInstId;
	}

	public long getActivityDefinitionId() {
		return this.activityDefinitionId;
	}

	public String getActivityDefinitionName() {
		return this.activityDefinitionName;
	}
                
        /**
	 * @return Returns the Activity Instance ID being recalled.
         */
	public long getActivityInstanceId() {
		return this.activityInstanceId;
	}
}
