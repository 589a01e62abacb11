package com.belnonex.iflow.serveree.intf;

/**
 * This is the EJB home interface for the session bean UserAgentService
 */
public interface UserAgentServiceSH extends javax.ejb.EJBHome
{
    UserAgentServiceSR create() throws java.rmi.RemoteException, javax.ejb.CreateException;
}
