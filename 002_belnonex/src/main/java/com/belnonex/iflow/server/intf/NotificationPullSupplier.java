package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Defines a pull interface used by short-lived agents to retrieve notificaiton objects
 */
public interface NotificationPullSupplier extends Remote {

    /**
     * used by a short-lived agent to pull signature events notification from
     * a supplier
     *
     * @return the next available NotificationData object. If there are no
     *         NotificationData objects available then this method blocks until the next
     *         NotificationData object becomes available.
     */
    public NotificationData pull() throws
            RemoteException, ServerOperationFailed;

    /**
     * returns the NotificationPushObserver object of this supplier for a
     * push consumer.
     */
    public NotificationPushObserver getNotificationPushObserver() throws
            RemoteException, ServerOperationFailed;

    /**
     * used by consumer agents to add signature events events to be notified of
     * If the same event signature ID is provided again, it will overwrite the
     * existing event. If all is passed for the event signature ID it implies all events.
     * By default all events are put in the list when an NotificationSupplier
     * object is created, and need to be removed specifically if custom
     * notifications are to be sent to a consumer.
     *
     */
    public void addEvent(NotificationData event) throws RemoteException, ServerOperationFailed;

    /**
     * used to set the CORBA Object Id for this remote consumer object.
     * @param objectId The CORBA object id
     */
    public void setCorbaObjectId(byte[] objectId)
            throws RemoteException, ServerOperationFailed;

    /**
     * used to get the CORBA Object id for this remote consumer object.
     */
    public byte[] getCorbaObjectId()
            throws RemoteException, ServerOperationFailed;

}
