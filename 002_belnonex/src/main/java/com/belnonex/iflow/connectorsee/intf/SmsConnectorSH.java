/*
 * Remote EJB home interface whose create call returns the SmsConnectorSR remote component.
 */
package com.belnonex.iflow.connectorsee.intf;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SmsConnectorSH extends EJBHome  {
    public SmsConnectorSR create() throws CreateException, RemoteException;
}
