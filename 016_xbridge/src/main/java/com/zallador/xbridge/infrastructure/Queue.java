package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.rmi.RemoteException;

public interface Queue extends Dispatcher
{
  /**
   * When a message is present, delivers it to given reader. The message is removed from the queue, and the reader
   * gets no further message until it calls the acknowledge method.
   * @return the unique reader id (readers can be added several times)
   */
  public Object addReader(QueueReader reader) throws RemoteException, XException;
  public void removeReader(Object readerId) throws RemoteException, XException;
  /**
   * Acknowledges that a reader can receive new messages
   */
  public void acknowledge(Object readerId) throws RemoteException, XException;
}
