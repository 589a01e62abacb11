package com.belnonex.iflow.serveree.intf;

import java.util.Hashtable;

/**
 * This is the EJB home interface for the session bean UserAgent
 */
public interface UserAgentSH 
    extends javax.ejb.EJBHome
{

    /**
	 * Login a user
     */
    UserAgentSR create(
        Hashtable aCreatorUserProperties,
        Hashtable aCreatorSessionProperties,
        Hashtable aCreatorClientProperties,
        String    aUserId,
        String    aApplicationId,
        long      aTenantId,
        String         aClientType,
        int            aClientVersion,
        boolean        aAdminMode)
			throws 
		java.rmi.RemoteException,
		javax.ejb.CreateException;

}
