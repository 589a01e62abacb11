/*
 * Session bean with a hello method matching the remote interface; its lifecycle callbacks are
 * empty because it keeps no state.
 */
package com.belnonex.iflow.test;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class EjbProxyExampleBean implements SessionBean {
	public void ejbActivate() {
	}

	public void ejbCreate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	/**
	 * For name "Ann" this returns "Hello, Ann!"; a null name gives "Hello, null!".
	 */
	public String hello(String name) throws RemoteException {
		StringBuffer buf = new StringBuffer();
		buf.append("Hello, ");
		buf.append(name);
		buf.append("!");
		return buf.toString();
	}

	public void setSessionContext(SessionContext ctx) {
	}
}
