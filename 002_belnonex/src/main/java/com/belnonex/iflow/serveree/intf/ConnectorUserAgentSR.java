package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This is the EJB remote interface for the session bean ConnectorUserAgent
 */
public interface ConnectorUserAgentSR extends EJBObject, UserAgent
{
    /**
     * logs out the connector user
     */
    public void connectorLogout() throws RemoteException, ServerOperationFailed;
}
