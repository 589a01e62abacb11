package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Object implementation that is responsible for accepting a message returned from the connector transport infrastructure.
 * 
 * This class combines the responsibilities of QueueReader and Future objects, accepting the response from the server and
 * delivering it to the calling thread when it requests it.
 */
public class QueueReaderImpl extends UnicastRemoteObject implements QueueReaderRemote {

    /** The message received from the EDA. */
    private Message MESSAGE = null;

    /** Thread currently waiting for the response to an EDA transaction. */
    private Thread MONITOR_THREAD = null;

    /** Used to unregister the queue reader when it is no longer needed. */
    private Queue QUEUE = null;

    /** Key used to retrieve the queue reader from the QUEUE. */
    private Object KEY = null;

    /**
     * Creates a new queue reader.
     * 
     * @param queue
     *            The queue responsible for letting the server know when the response has been received.
     * @throws RemoteException
     */
    QueueReaderImpl(
        final Queue queue) throws RemoteException {
        // The queue is kept only so shutdown can unregister this reader under KEY.
        QUEUE = queue;
    }

    /**
     * Accepts an incoming message from the server when it becomes available.
     * 
     * @param queue
     *            {@link Queue} object.
     * @param message
     *            {@link Message} object.
     * @throws RemoteException
     * @see QueueReader#read(Queue, Message)
     */
    public synchronized void read(
        final Queue queue,
        final Message message) throws RemoteException {
        // The message is stored before notifyAll and under the same monitor, so the waiting thread
        // sees it when its loop re-checks. A second message arriving before read(long) collects
        // the first one replaces it.
        MESSAGE = message;
        notifyAll();
    }

    /**
     * Shuts down this queue reader.
     * 
     * @throws RemoteException
     * @throws XException
     * @see QueueReader#shutdown()
     */
    public synchronized void shutdown() throws RemoteException, XException {
        // The field is cleared before removeReader runs, so it is already null even if
        // removeReader throws.
        final Queue queue = QUEUE;
        QUEUE = null;
        try {
            queue.removeReader(KEY);
        } finally {
            // No longer reachable for calls: RMI keeps no export alive for a reader nobody can use.
            UnicastRemoteObject.unexportObject(this, true);
            if (MONITOR_THREAD != null) {
                // Interrupting the waiter makes its wait in read(long) throw InterruptedException, so
                // it does not stay blocked after the reader is unregistered.
                MONITOR_THREAD.interrupt();
            }
        }
    }

    /**
     * Returns the message sent by the application server as a response to the message sent into the EDA system. This
     * will block until the response message is received, the timeout elapses or the thread is interrupted.
     * 
     * @param timeout
     *            The time to wait in milliseconds. Using 0 is an indication to wait indefinitely.
     * @return {@link com.zallador.xbridge.infrastructure.Message} object, or null if the timeout elapsed.
     * @throws InterruptedException
     * @throws XException
     */
    synchronized Message read(final long timeout) throws InterruptedException, XException {
        // The waiting thread is recorded so that shutdown can interrupt it.
        MONITOR_THREAD = Thread.currentThread();
        // The loop exits when a message is present. A spurious wakeup waits again for the time
        // left; once a positive timeout has elapsed, null is returned.
        try {
            final long end = System.currentTimeMillis() + timeout;
            while (MESSAGE == null) {
                final long left = end - System.currentTimeMillis();
                if (timeout > 0 && left <= 0) {
                    return null;
                }
                wait(timeout > 0 ? left : 0);
            }
        } finally {
            MONITOR_THREAD = null;
        }
        /* Extract the message */
        final Message message = MESSAGE;
        // The slot is cleared so the next read waits for a new response instead of returning this
        // one again.
        MESSAGE = null;
        /* Return the message or throw the exception. */
        final XException x = message.getXException();
        // A failure carried inside the response is thrown to the caller instead of being returned.
        if (x != null) {
            throw x;
        }
        return message;
    }

    /**
     * Set the key that this reader should be stored with in the QUEUE.
     * 
     * @param key
     *            The key that this reader should be stored with in the QUEUE.
     */
    void setKey(
        final Object key) {
        // This must be set before shutdown, because shutdown removes the reader from the queue
        // under this key.
        KEY = key;
    }

    /**
     * Returns the key that this reader is stored with in the QUEUE.
     * 
     * @return The key that this reader should be stored with in the QUEUE.
     */
    Object getKey() {
        return KEY;
    }

    /**
     * Returns an object that encapsulates the QueueReaderImpl object.
     * 
     * @return {@link com.zallador.xbridge.infrastructure.QueueReaderProxy} object.
     */
    public QueueReaderProxy getProxy() throws RemoteException {
        // Each call returns a new proxy around this exported object. When the proxy is sent
        // through RMI, the reader inside it travels as a stub, so calls made on the far side come
        // back to this object.
        return new QueueReaderProxy(this);
    }
}
