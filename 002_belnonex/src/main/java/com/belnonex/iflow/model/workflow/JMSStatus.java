package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * <code>JMSStatus</code> specifies the status of JMS messages produced and consumed in the iFlow.
 * 
 */
public interface JMSStatus {
    
    
    /**
     * Returns the JMS destination name for which the 
     * JMSStatus object contains details.
     *
     * @return String destination name
     * 
     * @exception ModelException
     *                - will be thrown; if fails to return the destination name.
     */
    public String getDestinationName() throws ModelException;
    
    /**
     * Returns status detail information stored in a 
     * JMSStatus object.
     *
     * @return StatusDetail[] details
     * 
     * @exception ModelException
     *                - will be thrown; if fails to return status detail information.
     */
    public StatusDetail[] getStatusDetail() throws ModelException;
}
