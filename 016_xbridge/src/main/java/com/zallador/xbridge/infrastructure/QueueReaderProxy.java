package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Proxy for the QueueReaderRemote. This is the object that is passed to the QueueRemote.
 */
public class QueueReaderProxy implements QueueReader, Serializable {

    /** {@link com.zallador.xbridge.infrastructure.QueueReaderImpl} object stored in the proxy. */
    protected QueueReaderRemote impl = null;

    QueueReaderProxy(
        final QueueReaderRemote impl) {
        this.impl = impl;
    }

    /**
     * @param queue
     *            {@link com.zallador.xbridge.infrastructure.Queue} object.
     * @param message
     *            {@link com.zallador.xbridge.infrastructure.Message} object.
     * @see QueueReader#read(Queue, Message)
     */
    public void read(
        final Queue queue,
        final Message message) throws RemoteException, XException {
        // The call is forwarded to the wrapped reader, which may be a remote stub.
        impl.read(queue, message);
    }

    /**
     * @see QueueReader#shutdown()
     */
    public void shutdown() throws RemoteException, XException {
        impl.shutdown();
        // The reference is dropped only if shutdown succeeded. Later calls on this proxy then
        // throw NullPointerException instead of reaching the reader.
        impl = null;
    }
}
