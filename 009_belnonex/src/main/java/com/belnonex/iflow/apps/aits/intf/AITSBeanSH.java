package com.belnonex.iflow.apps.aits.intf;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home of the AITS session bean.
 */
public interface AITSBeanSH extends EJBHome {

	public AITSBeanSR create() throws CreateException, RemoteException;
}
