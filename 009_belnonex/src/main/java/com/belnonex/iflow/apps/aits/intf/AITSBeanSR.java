/*
 * Remote client view of the session bean: it declares the same four run methods as the bean class,
 * each taking an input array and a security-mode string, and each may throw RemoteException on
 * transport failure.
 */
package com.belnonex.iflow.apps.aits.intf;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface AITSBeanSR extends EJBObject {

	public void runPlanConstructor(String[] planInputs,
	                               String applicationSecurityMode)
	        throws RemoteException;
	
	public void runProcessEnactor(String[] procInputs,
	                              String applicationSecurityMode)
	        throws RemoteException;
	
	public void runDMSImpl(String[] dmsInputs,
	                       String applicationSecurityMode)
	        throws RemoteException;
	
	public void runAdmin(String[] adminInputs,
	                     String applicationSecurityMode)
	        throws RemoteException;
}
