package com.belnonex.iflow.serveree.intf;

/**
 * This is the EJB home interface for the session bean ConnectorUserAgent
 */
public interface ConnectorUserAgentSH 
    extends javax.ejb.EJBHome
{

    /**
	 * Login a user
     */
    ConnectorUserAgentSR create(String user, String password, long tenantId, String clientInfo)
        throws java.rmi.RemoteException, javax.ejb.CreateException, com.belnonex.iflow.common.exceptions.ServerOperationFailed;

}
