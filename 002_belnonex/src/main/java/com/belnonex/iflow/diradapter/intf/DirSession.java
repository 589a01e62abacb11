/*
 * Declares a remote session onto a user directory over Java RMI. It lists groups and the users of
 * a group, reads, creates, updates and deletes user profiles held as AttributeData arrays, and
 * searches user directories. Each call may fail with RemoteException when the remote call itself
 * fails, or with DirOperationFailed when the directory operation does.
 */
package com.belnonex.iflow.diradapter.intf;

import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

public interface DirSession extends Remote {

	public String[] getUserList(String GroupName) throws RemoteException, DirOperationFailed;
	public String[] getUserList(String GroupName, long MaxSize) throws RemoteException, DirOperationFailed;
	public String[] getGroups() throws RemoteException, DirOperationFailed;
	public AttributeData[] getUserProfile(String UserId) throws RemoteException, DirOperationFailed;
	public void createUserProfile(String UserId, AttributeData[] Attrs) throws RemoteException, DirOperationFailed;
	public void updateUserProfile(String UserId, AttributeData[] Attrs) throws RemoteException, DirOperationFailed;
	public void deleteUserProfile(String UserId) throws RemoteException, DirOperationFailed;
	public String[] getUserDirectories(String Search) throws RemoteException, DirOperationFailed;
	
	/**
	 * Returns a raw Hashtable, so this signature does not fix its key and value types.
	 */
	public Hashtable getAllowedUsersList() throws RemoteException, DirOperationFailed;
	public void resetUsersList() throws RemoteException, DirOperationFailed;
	public void resetGroupsList() throws RemoteException, DirOperationFailed;
}
