/*
 * Remote callback contract for a consumer that receives notifications pushed over RMI, either one
 * at a time or in a batch; it also carries a byte-array object id and a numeric observer id, each
 * with a paired setter and getter.
 */
package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * This is a remote interface for PushConsumers of events.
 */

public interface NotificationPushObserver extends Remote{
	public void push(NotificationData signatureEvent)  throws RemoteException, ServerOperationFailed;
	/**
	 * Batch overload delivers several notifications in one remote call; the signature leaves the
	 * Vector's element type undeclared.
	 */
	public void push(Vector signatureEvent)  throws RemoteException, ServerOperationFailed;
    /**
     * Raw-byte id, the same form NotificationPullSupplier uses for its CORBA object id.
     */
    public byte[] getObjectId() throws RemoteException, ServerOperationFailed;
    public void setObjectId(byte[] objID) throws RemoteException, ServerOperationFailed;

    public void setObserverId(long observerId) throws RemoteException, ServerOperationFailed;
    public long getObserverId() throws RemoteException, ServerOperationFailed;
}
