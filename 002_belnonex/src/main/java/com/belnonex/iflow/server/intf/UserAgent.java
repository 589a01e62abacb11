package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.rmi.RemoteException;

/**
 * Interface of UserAgent.
 */
public interface UserAgent extends BaseUserAgent
{
	/**
	 * Retrieves dms session for the current user.
	 * 
	 * @param user user name
	 * @return DMS session
	 * @throws ServerOperationFailed
	 * @throws RemoteException
	 */
	public DmsSession getDmsSession(String user) throws RemoteException, ServerOperationFailed;
	
	/**
	 * Retrieves directory session for the current user.
	 * 
	 * @param user user name
	 * @return Directory session
	 * @throws ServerOperationFailed
	 * @throws RemoteException
	 */
	public DirSession getDirSession(String user) throws RemoteException, ServerOperationFailed;
	
	/**
	 * Retrieves the notification agent.
	 * 
	 * @param user user name
	 * @return Notification agent.
	 * @throws ServerOperationFailed
	 * @throws RemoteException
	 */
	public NotificationAgent getNotificationAgent(String user) throws RemoteException, ServerOperationFailed;
	
	/**
	 * Creates a notification pull supplier.
	 * 
	 * @param user user name
	 * @return Pull supplier of notification agent.
	 * @throws ServerOperationFailed
	 * @throws RemoteException
	 */
	public NotificationPullSupplier createNotificationPullSupplier(String user) throws RemoteException, ServerOperationFailed;
	
	/**
	 * Gives UserAgent a chance to release resources when server connection stops working.
	 * 
	 * @throws RemoteException
	 * @throws ServerOperationFailed
	 */
	public void releaseResources() throws RemoteException, ServerOperationFailed;
	
	/**
	 * Sets pulse state.
	 * 
	 * @param pulse
	 * @return Old pulse state.
	 * @throws RemoteException
	 * @throws ServerOperationFailed
	 */
	public int setPulse(boolean pulse) throws RemoteException, ServerOperationFailed;
	
	/**
	 * The signature allows two outcomes for a liveness probe, a false result or a thrown
	 * exception. A caller must treat both as "not alive".
	 */
	public boolean isAlive() throws RemoteException, ServerOperationFailed;
	
	// methods which support diagnostic on process instance
	public void piDeleteProcessTimerInstance(long processId, long timerId, String user) throws RemoteException, ServerOperationFailed;
	/**
	 * Takes the same ids as deleteActivityTimer on TWFProcessInstance, preceded by the process id
	 * that selects the instance.
	 */
	public void piDeleteActivityTimer(long processId, long activityId, long timerId, String user) throws RemoteException, ServerOperationFailed;
	/**
	 * Deletes the timer itself, unlike piDeleteProcessTimerInstance above, which deletes a timer
	 * instance. This mirrors the split between deleteProcessTimer and deleteProcessTimerInstance
	 * on TWFProcessInstance.
	 */
	public void piDeleteProcessTimer(long processId, long timerId, String user) throws RemoteException, ServerOperationFailed;

	// methods which support diagnostic niGetHistory with possible long running requests.
	public long niGetHistory(long processId, long objectId, String user) throws RemoteException, ServerOperationFailed;
	
	/**
	 * Takes only a user name, so the caller chooses no application in this call.
	 */
	public String[] getApplicationComplexDataTypes(String user) throws RemoteException, ServerOperationFailed;
	
	/**
	 * The argument is an application id. Unlike the diagnostic and lookup methods above, no user
	 * name is passed.
	 */
	public void setApplicationRootPath(String applicationId) throws RemoteException, ServerOperationFailed;	
}
