package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Defines the interface to the agents that can accept push notifications
 */

public interface NotificationAgent extends Remote{
    /**
     * Single-event and batch overloads. Every element of the List must be serializable for the
     * call to marshal over RMI.
     */
    public void push(NotificationData event) throws RemoteException,ServerOperationFailed;
    public void push(List notifications)throws RemoteException,ServerOperationFailed;
}
