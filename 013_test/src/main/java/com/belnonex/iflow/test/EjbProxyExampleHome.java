/*
 * Home interface whose create call gives clients a remote EjbProxyExample reference.
 */
package com.belnonex.iflow.test;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface EjbProxyExampleHome extends EJBHome {
	public EjbProxyExample create() throws RemoteException, CreateException;
}
