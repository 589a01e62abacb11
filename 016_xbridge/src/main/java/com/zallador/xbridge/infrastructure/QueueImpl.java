/*
 * Point-to-point queue that hands each dispatched message to one reader. Messages wait in a FIFO
 * list, and readers are registered under a fresh UID and also placed in a ready set. checkMessages
 * takes readers out of that set as it delivers. A reader re-enters the set only through
 * acknowledge, and dispatch, addReader and acknowledge each rerun delivery while holding the
 * object lock.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.exceptions.XSystemOutOfMemoryException;

import java.rmi.RemoteException;
import java.rmi.server.UID;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class QueueImpl extends DispatcherImpl implements QueueRemote
{
    /**
     * All registered readers by id; READY_READERS holds the subset allowed to receive the next
     * message.
     */
    private final HashMap READERS = new HashMap();
    private final Vector MESSAGES = new Vector();
    private final HashMap READY_READERS = new HashMap();

    public QueueImpl(Hashtable environment) throws RemoteException,
	    XSystemOutOfMemoryException
    {
	super(environment);
    }

    public synchronized void dispatch(Message message) throws RemoteException
    {
	MESSAGES.add(message);
	checkMessages();
    }

    public synchronized Object addReader(QueueReader reader)
	    throws RemoteException
    {
	Object rid = new UID();
	READERS.put(rid, reader);
	READY_READERS.put(rid, reader);
	checkMessages();
	return rid;
    }

    public synchronized void removeReader(Object readerId)
	    throws RemoteException
    {
	READERS.remove(readerId);
	READY_READERS.remove(readerId);
    }

    public synchronized void acknowledge(Object readerId)
	    throws RemoteException
    {
	// An unknown id is ignored but still triggers a delivery pass.
	QueueReader qr = (QueueReader) READERS.get(readerId);
	if (qr != null)
	{
	    READY_READERS.put(readerId, qr);
	}
	checkMessages();
    }

    // delivers pending messages to ready readers; a reader stays busy until it acknowledges
    private void checkMessages() throws RemoteException
    {
	boolean go = true;
	// Pairs queued messages with ready readers in HashMap order, one message per reader, until
	// either runs out; with 3 messages and 2 ready readers, 2 are delivered and 1 waits for an
	// acknowledge or a new reader.
	Iterator it = READY_READERS.entrySet().iterator();
	while (go)
	{
	    Map.Entry entry = it.hasNext() ? (Map.Entry) it.next() : null;
	    go = MESSAGES.size() > 0 && entry != null;
	    if (go)
	    {
		Message message = pop();
		QueueReader reader = (QueueReader) entry.getValue();
		Object readerId = entry.getKey();
		// The reader leaves the ready set before read is called, so it stays busy until it
		// acknowledges.
		it.remove();
		try
		{
		    reader.read(this, message);
		}
		catch (Throwable t)
		{
		    // if reader fails, remove it, and redispatch the message
		    try
		    {
			// A failing reader is unregistered and its message goes to the tail, where the next
			// ready reader in this same pass may receive it.
			removeReader(readerId);
			MESSAGES.add(message);
		    }
		    catch (RemoteException x)
		    {
		    }
		}
	    }
	}
    }

    private Message pop()
    {
	if (MESSAGES.size() == 0)
	    return null;
	Message message = (Message) MESSAGES.elementAt(0);
	MESSAGES.removeElementAt(0);
	return message;
    }

    public ComponentProxy getProxy() throws RemoteException
    {
	try
	{
	    return new QueueProxy(this);
	}
	catch (XException e)
	{
	    // Adapts the XException to the RemoteException contract of this method, keeping it as the
	    // cause.
	    throw new RemoteException(e.getMessage(), e);
	}
    }
}
