package com.belnonex.ibpm.analytics.eventretrieval;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the Home interface for the MissedEventProvider.
 */
public interface 
MissedEventProviderRH 
				extends EJBHome{

	/**
	 * This method creates a new MissedEventProvider instance.
	 */
	MissedEventProviderR create()throws RemoteException,CreateException;

}
