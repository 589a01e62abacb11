/*
 * Remote EJB component interface with one JMS message entry point, which may fail with a remote
 * error or ServerOperationFailed.
 */
package com.belnonex.iflow.connectorsee.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.jms.Message;

public interface SmsConnectorSR extends EJBObject {
    public void onMessage(Message message) throws RemoteException, ServerOperationFailed;
}
