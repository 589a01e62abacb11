/*
 * Remote interface whose hello call clients reach through the EJB container.
 */
package com.belnonex.iflow.test;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface EjbProxyExample extends EJBObject {
	public String hello(String name) throws RemoteException;
}
