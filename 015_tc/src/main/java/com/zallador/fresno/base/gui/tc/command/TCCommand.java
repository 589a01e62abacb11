/*
 * Base for tool commands run by TCCommandManager, which calls preProcess, process and postProcess
 * in turn. Subclasses supply process and may override the empty hooks.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.gui.tc.TCException;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

public abstract class TCCommand
{
public String toString()
{
  StringBuffer buf = new StringBuffer();
  buf.append("Command type:\t").append(this.getClass().getName());
  return buf.toString();
}

/**
 * Executed before process()
 */
protected void preProcess()
{
}

/**
 * Do the actual command processing
 */
protected abstract Object process() throws TCException;

/**
 * Executed after process()
 */
protected void postProcess()
{
}

protected void handleRemoteException(RemoteException remoteException) throws TCException
{
  // Uses the nested cause when one is present but keeps a ConnectException itself; either way a
  // TCException is always thrown.
  Throwable throwable = (remoteException.detail == null) ? remoteException : remoteException.detail;
  if (remoteException instanceof ConnectException) {
    throwable = remoteException;
  }
  throw new TCException(throwable);
}
}
