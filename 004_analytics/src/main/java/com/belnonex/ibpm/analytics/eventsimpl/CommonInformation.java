/*
 * Stores the fields every CommonEvent exposes, set once by a protected constructor that each
 * subclass calls with its own fixed event type code. Every getter except getProcessDefinitionName
 * returns its stored value unchanged. toString reports only the occurrence time and the history
 * id.
 */
package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.events.CommonEvent;

public class CommonInformation implements CommonEvent {
    private static final long serialVersionUID = 1L;

    private long historyId;

    private long processInstanceId;

    private long occurrenceTime;

    private String actor;

    private int eventType;

    private String processDefinitionName;

    private String applicationName;

    private long applicationContainerId;

    private String tenantName;

    private long tenantId;

    /**
     * Because it is protected, only subclasses or classes in this package can call it. eventType
     * is expected to be one of the EventTypes codes but is not checked.
     */
    protected CommonInformation(long historyId, long processInstanceId, long occurrenceTime, String actor,
            int eventType, String processDefinitionName, String applicationName, long applicationContainerId,
            String tenantName, long tenantId) {
        this.historyId = historyId;
        this.processInstanceId = processInstanceId;
        this.occurrenceTime = occurrenceTime;
        this.actor = actor;
        this.eventType = eventType;
        this.processDefinitionName = processDefinitionName;
        this.applicationName = applicationName;
        this.applicationContainerId = applicationContainerId;
        this.tenantName = tenantName;
        this.tenantId = tenantId;
    }

    public long getHistoryId() {
        return historyId;
    }

    public long getProcessInstanceId() {
        return processInstanceId;
    }

    public long getOccurrenceTime() {
        return occurrenceTime;
    }

    public String getActor() {
        return actor;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Rewrites the system definition marker to an empty string in the field itself, so later
     * calls, and any serialization after the first call, see "". The name must not be null,
     * because equals is invoked on it.
     */
    public String getProcessDefinitionName() {
    	/** the system process definition name is reported as "" */
    	if(processDefinitionName.equals("<__SystemProcDef>")){
    		processDefinitionName = "";
    	}
        return processDefinitionName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public long getApplicationContainerId() {
        return applicationContainerId;
    }

    public String toString() {
        StringBuffer param = new StringBuffer();
        param.append("OccurrenceTime = ");
        param.append(occurrenceTime);
        param.append(",\n");
        param.append("historyId = ");
        param.append(historyId);
        param.append(",\n");
        return param.toString();
    }

    public String getTenantName() {
        return tenantName;
    }

    public long getTenantId() {
        return tenantId;
    }
}
