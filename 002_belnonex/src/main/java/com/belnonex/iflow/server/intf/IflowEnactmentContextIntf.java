package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.rmi.RemoteException;

/**
 * The enactment context handed to Java actions, rules and action agents written against the
 * older interface (LegacyIEC adapts a ServerEnactmentContext to it).
 */
public interface IflowEnactmentContextIntf
{
	public String getCurrentProcessId();

	public boolean setProcessAttribute(String name, String type, String value) throws RemoteException, ServerOperationFailed;

	public String getProcessAttribute(String name) throws RemoteException, ServerOperationFailed;

	public int getProcessAttributeType(String udaName) throws RemoteException, ServerOperationFailed;

	public String[] getAllAttachmentNames() throws RemoteException, ServerOperationFailed;

	public String getAttachment(String attachmentName) throws RemoteException, ServerOperationFailed;

	public String[] getChoices() throws RemoteException, ServerOperationFailed;
}
