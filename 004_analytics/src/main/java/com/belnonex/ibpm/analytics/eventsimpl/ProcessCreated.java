package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.dataobjects.UDAInformation;
import com.belnonex.ibpm.analytics.events.ProcessCreatedEvent;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Event for a newly created process instance. Sub-process details are optional and are added
 * afterwards through setParentInformation. Until then the parent IDs read -1 and the parent names
 * read null.
 */
public class ProcessCreated extends CommonInformation implements
		ProcessCreatedEvent {
	private static final long serialVersionUID = 1L;
	private long processDefinitionId;
	private String processInstanceName;
	private Collection udas;
	/**
	 * Becomes true only in setParentInformation and is never reset to false.
	 */
	private boolean isSubProcess = false;
	private long processInstanceTypeId;
	
	/**
	 * -1 marks "no parent" for the ID fields. The name fields stay null in that case.
	 */
	private long parentActivityDefinitionId = -1;
	private String parentActivityDefinitionName;
	private String parentProcessDefinitionName;
	private long parentProcessInstanceId = -1;
	private String parentProcessInstanceName;
	private String parentServerName;
	private long parentProcessDefinitionId = -1;
	private long parentActivityInstanceId = -1;

	/** Constructor for ProcessCreated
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
	 * 	@param processDefinitionId The ID of the Process Definition
	 * 
         * 	@param processInstanceName The name of the Process
         * 
	 * 	@param udas Collection of UDA information, may be null
         * 
	 * 	@param processInstanceTypeId The process instance type
         * 
	 * @param applicationContainerId The container ID of this entity
	 * 
         */        
	public ProcessCreated(long historyId, long processInstanceId,
			long occurrenceTime, String actor,String processDefinitionName,
			String applicationName, long processDefinitionId, 
			String processInstanceName,
			Collection udas, long processInstanceTypeId, 
			long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 1 for CommonInformation, distinct from the sibling event classes.
		super(historyId, processInstanceId, occurrenceTime, actor,
				1 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
		this.processDefinitionId = processDefinitionId;
		this.processInstanceName = processInstanceName;
		// A null collection becomes an empty list, so getUdaInformation returns a zero-length
		// array instead of failing. A non-null collection is copied, so later changes to the
		// caller's collection do not reach this event.
		if (udas == null)
			this.udas = new ArrayList();
		else
			this.udas = new ArrayList(udas);
		this.processInstanceTypeId = processInstanceTypeId;
	}

	/** Stores the parent's details and marks this process as a sub-process. */
	public void setParentInformation(long parentActivityDefinitionId, 
			String parentActivityDefinitionName,
			String parentProcessDefinitionName,
			long parentProcessInstanceId,
			String parentProcessInstanceName,
			String parentServerName,
			long parentProcessDefinitionId,
			long parentActivityInstanceId) {
		// Marks the event as a sub-process even if every argument is -1 or null. A second call
		// overwrites all parent fields.
		this.isSubProcess = true;
		this.parentActivityDefinitionId = parentActivityDefinitionId;
		this.parentActivityDefinitionName = parentActivityDefinitionName;
		this.parentProcessDefinitionName = parentProcessDefinitionName;
		this.parentProcessInstanceId = parentProcessInstanceId;
		this.parentProcessInstanceName = parentProcessInstanceName;
		this.parentServerName = parentServerName;
		this.parentProcessDefinitionId = parentProcessDefinitionId;
		this.parentActivityInstanceId = parentActivityInstanceId;
	}

	public long getProcessDefinitionId() {
		return this.processDefinitionId;
	}

	public String getProcessInstanceName() {
		return this.processInstanceName;
	}

	public UDAInformation[] getUdaInformation() {
		// Returns a new array on each call. An element that is not a UDAInformation makes toArray
		// throw ArrayStoreException.
		return (UDAInformation[]) this.udas.toArray(new UDAInformation[this.udas
				.size()]);
	}

	public long getParentActivityDefinitionId() {
		return this.parentActivityDefinitionId;
	}

	public String getParentActivityDefinitionName() {
		return this.parentActivityDefinitionName;
	}

	public String getParentProcessDefinitionName() {
		return this.parentProcessDefinitionName;
	}

	public long getParentProcessInstanceId() {
		return this.parentProcessInstanceId;
	}

	public String getParentProcessInstanceName() {
		return this.parentProcessInstanceName;
	}

	public String getParentServerName() {
		return this.parentServerName;
	}

	public boolean isSubProcess() {
		return this.isSubProcess;
	}

	public long getParentProcessDefinitionId() {
		return this.parentProcessDefinitionId;
	}

	public long getParentActivityInstanceId() {
		return this.parentActivityInstanceId;
	}

	public long getProcessInstanceType(){
		return this.processInstanceTypeId;
	}
}
