package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.dataobjects.UDAInformation;
import com.belnonex.ibpm.analytics.events.ProcessModifiedEvent;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Event for a modified process instance. It carries the owners and user defined attributes as they
 * are after the change.
 */
public class ProcessModified extends CommonInformation implements
		ProcessModifiedEvent {
	private static final long serialVersionUID = 1L;
	private Collection udas;
	private String[] newOwners;

        /** Constructor for ProcessModified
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
	 * 	@param newOwners The owners after they have been modified
	 * 
	 * 	@param udas The User Defined Attributes after they have been modified, may be null.
	 * 
	 * 	@param applicationContainerId The container ID of this entity
	 * 
         */
	public ProcessModified(long historyId, long processInstanceId,
			long occurrenceTime, String actor,String processDefinitionName,
			String applicationName, String[] newOwners, Collection udas, 
			long applicationContainerId, String tenantName, long tenantId) {
		// Event type code 9, distinct from the sibling event classes.
		super(historyId, processInstanceId, occurrenceTime, actor,
				9 /* event type */, processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
		// The owners array is kept by reference and returned as is by getNewOwners. Null is not
		// replaced.
		this.newOwners = newOwners;
		// A null collection becomes an empty list. Any other collection is copied, so the caller's
		// later changes are not seen here.
		if (udas == null)
			this.udas = new ArrayList();
		else
			this.udas = new ArrayList(udas);
	}

	public UDAInformation[] getModifiedUdaInformation() {
		return (UDAInformation[]) this.udas.toArray(new UDAInformation[this.udas
				.size()]);
	}

	public String[] getNewOwners() {
		return this.newOwners;
	}
}
