/*
 * Holds one application's id, name, description, numeric state, owner group and container id. The
 * constructor sets every field, and the getters only read them back, with no setters here.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.Application;

public class ApplicationImpl implements Application {
    private static final long serialVersionUID = 1L;
    
    private String applicationId;
    private String applicationName;
    private int applicationState;
    private String ownerGroup;
    private String applicationDescription;
    
    private long applicationContainerId;

    public String getApplicationId()
    {
        return(this.applicationId);
    }

    public String getApplicationName()
    {
        return(this.applicationName);
    }

    public int getApplicationState()
    {
        return(this.applicationState);
    }

    /**
     * Argument order differs from the field order: the description comes third, before the state,
     * so positional callers must match this order.
     */
    public ApplicationImpl(String applicationId, String applicationName,
            String applicationDescription, int applicationState, String ownerGroup, long applicationContainerId)
    {
        this.applicationId = applicationId;
        this.applicationName = applicationName;
        this.applicationDescription = applicationDescription;
        this.applicationState = applicationState;
        this.ownerGroup = ownerGroup;
        this.applicationContainerId = applicationContainerId;
    }

    public String getApplicationDescription()
    {
        return(applicationDescription);
    }

    /**
     * The owner is the ownerGroup value given to the constructor, not a separate owner field.
     */
    public String getApplicationOwner()
    {
        return(ownerGroup);
    }

    /**
     * Package-private, so only classes in com.belnonex.iflow.model.wfcore can read the container
     * id.
     */
    long getApplicationContainerId()
    {
        return (applicationContainerId);
    }
}
