/*
 * Reports a process instance change as the modified UDA entries and the new owner names.
 */
package com.belnonex.ibpm.analytics.events;

import com.belnonex.ibpm.analytics.dataobjects.UDAInformation;

public interface ProcessModifiedEvent extends CommonEvent {

    public UDAInformation[] getModifiedUdaInformation();

    public String[] getNewOwners();
}
