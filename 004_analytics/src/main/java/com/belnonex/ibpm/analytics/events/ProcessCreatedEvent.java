/*
 * Describes a created process instance: its definition, name, UDA entries and instance type, plus
 * parent process, activity and server fields alongside the isSubProcess flag.
 */
package com.belnonex.ibpm.analytics.events;

import com.belnonex.ibpm.analytics.dataobjects.UDAInformation;

public interface ProcessCreatedEvent extends CommonEvent {
    /**
     * Instance type codes 0 and 1. getProcessInstanceType returns a long, so these int constants
     * widen when compared with its result.
     */
    public static final int TYPE_STRUCTURED_PROCESS_INSTANCE = 0;

    public static final int TYPE_DYNAMIC_PROCESS_INSTANCE = 1;

    public String getProcessDefinitionName();

    public long getProcessDefinitionId();

    public String getProcessInstanceName();

    public UDAInformation[] getUdaInformation();

    public boolean isSubProcess();

    public String getParentProcessDefinitionName();

    public long getParentProcessInstanceId();

    public String getParentProcessInstanceName();

    public String getParentActivityDefinitionName();

    public long getParentActivityDefinitionId();

    public String getParentServerName();

    public long getParentProcessDefinitionId();

    public long getParentActivityInstanceId();

    public long getProcessInstanceType();
}
