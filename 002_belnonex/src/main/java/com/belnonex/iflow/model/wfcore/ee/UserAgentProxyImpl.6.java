package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.workflow.Application;
import com.belnonex.iflow.model.workflow.ProcessInstancesUDASet;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.serveree.intf.UserAgentSR;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

/**
 * This class is a client proxy for the user agent.
 * It serializes the requests and retries them after connection failures.
 */
public class UserAgentProxyImpl implements UserAgentProxy {

    /**
     * Starts null and every forwarding method dereferences it, so it must be set before any
     * request runs. A null here raises a NullPointerException, which the retry loops pass to
     * handleConnectException like any other failure. getUDAsForProcessInstances and
     * getChoicesForWorkItems have no loop and let it reach the caller.
     */
    private UserAgentSR _userAgent = null;

    /**
     * {@inheritDoc}
     */
    public void deleteProcessTimerInstance(ProcessEditStruct procEditStruct,
                                 Vector timerInstIdToIgnoreVector,
                                 UserAgentProxy processEditorUserAgent,
                                 long processId,
                                 long timerInstanceId,
                                 String timerDescr)
    throws RemoteException, ServerOperationFailed {
        // No server call is made here. The deletion is only recorded in the caller's vector and
        // edit struct. Both updates happen under the shared synchronizer, so they never interleave
        // with a forwarded request on this proxy. A null vector throws NullPointerException before
        // the modified flag is set.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteProcessTimerInstance("+ processId + ", " + timerInstanceId + ", " + timerDescr + "): Started");

            // Store the timer instance id in the vector of ignored ids.
            timerInstIdToIgnoreVector.addElement(new Long(timerInstanceId));

            // Set the modified flag to true.
            procEditStruct.processStructureModified = true;
            Log.println(2, "UserAgentProxyImpl.deleteProcessTimerInstance(): Completed");
        }
    }

    /**
     * {@inheritDoc}
     */
    public NameValueSet convertFromByteArrayOrXML(byte[] content) throws ServerOperationFailed {
        Log.println(2, "UserAgentProxyImpl.convertFromByteArrayOrXML(): Started");
        // Not synchronized and never touches _userAgent. A conversion therefore does not wait
        // behind a server call in progress and is not retried. Any exception, checked or
        // unchecked, becomes a ServerOperationFailed with code 10017.
        try {
            Log.println(2, "UserAgentProxyImpl.convertFromByteArrayOrXML(): Completed");
            return NameValueSet.convertFromByteArray(content);
        }
        catch (Exception exc) {
            ServerOperationFailed sof = new ServerOperationFailed(10017, exc);
            // Logged at level 0 before rethrowing, so the failure is recorded even if the caller
            // swallows the exception. Started and Completed lines use level 2.
            Log.println(0, "ModelConnector.convertFromByteArrayOrXML: " + sof);
            Log.println(2, "UserAgentProxyImpl.convertFromByteArrayOrXML(): Completed");
            throw sof;
        }
    }

    /**
     * {@inheritDoc}
     */
    public byte[] convertToByteArrayOrXML(NameValueSet nvSet) throws ServerOperationFailed {
        Log.println(2, "UserAgentProxyImpl.convertToByteArrayOrXML(): Started");
        // Same wrapping as convertFromByteArrayOrXML, with the same code 10017. A failure in
        // either direction cannot be told apart by its code alone.
        try {
            Log.println(2, "UserAgentProxyImpl.convertToByteArrayOrXML(): Completed");
            return NameValueSet.convertToByteArray(nvSet);
        }
        catch (Exception exc) {
            ServerOperationFailed sof = new ServerOperationFailed(10017, exc);
            Log.println(0, "ModelConnector.convertToByteArrayOrXML: " + sof);
            Log.println(2, "UserAgentProxyImpl.convertToByteArrayOrXML(): Completed");
            throw sof;
        }
    }

    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void createGroup(GroupStruct group)
    throws RemoteException,
           ServerOperationFailed {
        // Every retrying method follows this pattern. The synchronizer is held across the whole
        // loop, so a request and all its retries are serialized with every other request on this
        // proxy. Other threads wait until this call succeeds or handleConnectException throws. The
        // loop ends only through break after a successful call or an exception from
        // handleConnectException. If that method returns normally, the identical request is sent
        // again with the same arguments.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.createGroup(): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.createGroup(group);
                    break;
                }
                catch(Exception exc) {
                    // Every Exception lands here, not only connection failures. A
                    // ServerOperationFailed or RuntimeException raised by the call is handed over
                    // too. counter is the number of earlier failed attempts: 0 on the first
                    // failure, 1 on the second.
                    handleConnectException(exc, counter);
                }
                // Only a failed attempt reaches this line, because a successful call breaks out
                // first. The successful attempt is therefore never counted.
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.createGroup(): Completed");
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public boolean isGroup(String groupName)
    throws RemoteException,
           ServerOperationFailed {
        // Same retry pattern as createGroup. Differs from getGroup only in passing false as the
        // second argument. Only whether the result is null matters, so a null from the server
        // reads as no such group.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.isGroup(" + groupName + "): Started");
            GroupStruct result = null;
            int counter = 0;
            while (true) {
                try {
                    result = _userAgent.getGroup(groupName, false);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.isGroup(): Completed");
            return (result != null);
        }
    }

    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public GroupStruct getGroup(String groupName)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getGroup(" + groupName + "): Started");
            // A failed attempt never returns this initial null. The loop is left only after the
            // call has assigned result or after handleConnectException has thrown, so a null
            // return always comes from the server.
            GroupStruct result = null;
            int counter = 0;
            while (true) {
                try {
                    // true here, where isGroup passes false for the same group name.
                    result = _userAgent.getGroup(groupName, true);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.getGroup(): Completed");
            return result;
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public UserStruct getUser(String userName)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getUser(" + userName + "): Started");
            // As in getGroup, null is returned only when the server itself answered null.
            UserStruct result = null;
            int counter = 0;
            while (true) {
                try {
                    result = _userAgent.getUser(userName);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.getUser(): Completed");
            return result;
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public UserStruct[] getLocalUsers()
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getLocalUsers(): Started");
            // The array comes back as the server returned it. This proxy does not replace a null
            // with an empty array.
            UserStruct[] result = null;
            int counter = 0;
            while (true) {
                try {
                    result = _userAgent.getLocalUsers();
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.getLocalUsers(): Completed");
            return result;
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public ArrayList getMembers(String groupName)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getMembers(" + groupName + "): Started");
            ArrayList result = null;
            int counter = 0;
            while (true) {
                try {
                    result = _userAgent.getMembers(groupName);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.getMembers(): Completed");
            return result;
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void updateGroup(GroupStruct group)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.updateGroup(): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.updateGroup(group);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.updateGroup(): Completed");
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void deleteGroup(String groupName)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteGroup(" + groupName + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.deleteGroup(groupName);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.deleteGroup(): Completed");
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void createUser(UserStruct user)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.createUser(): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.createUser(user);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.createUser(): Completed");
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void resetPassword(String userId, String password)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            // The password is written as **** so it never reaches the log. Only userId is printed.
            Log.println(2, "UserAgentProxyImpl.resetPassword(" + userId + ", ****): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.resetPassword(userId, password);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.resetPassword(): Completed");
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void changePassword(String userId, String oldPassword, String newPassword)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            // Both passwords are masked in the log line. The retry loop resends the same old and
            // new password on each attempt.
            Log.println(2, "UserAgentProxyImpl.changePassword(" + userId + ", ****, ****): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.changePassword(userId, oldPassword, newPassword);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.changePassword(): Completed");
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void deleteUser(String userId)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteUser(" + userId + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.deleteUser(userId);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.deleteUser(): Completed");
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public GroupStruct[] getAllGroups()
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getAllGroups(): Started");
            GroupStruct[] result = null;
            int counter = 0;
            while (true) {
                try {
                    result = _userAgent.getAllGroups();
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.getAllGroups(): Completed");
            return result;
        }
    }

    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public GroupStruct[] getUserGroups(String userId)
    throws RemoteException,
    ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getUserGroups(" + userId + "): Started");
            GroupStruct[] result = null;
            int counter = 0;
            while (true) {
                try {
                    result = _userAgent.getUserGroups(userId);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.getUserGroups(): Completed");
            return result;
        }
    }

    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public UserStruct[] getActiveUsers()
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getActiveUsers(): Started");
            UserStruct[] result = null;
            int counter = 0;
            while (true) {
                try {
                    result = _userAgent.getActiveUsers();
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.getActiveUsers(): Completed");
            return result;
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void addGroupToGroup(String childGroup, String parentGroup)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.addGroupToGroup(" + childGroup + ", " + parentGroup + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.addGroupToGroup(childGroup, parentGroup);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.addGroupToGroup(): Completed");
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void removeGroupFromGroup(String childGroup, String parentGroup)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.removeGroupFromGroup(" + childGroup + ", " + parentGroup + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.removeGroupFromGroup(childGroup, parentGroup);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.removeGroupFromGroup(): Completed");
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void addUserToGroup(String userId, GroupStruct group)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            // group is concatenated into the log line, so its string form is what appears in the
            // trace.
            Log.println(2, "UserAgentProxyImpl.addUserToGroup(" + userId + ", " + group + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.addUserToGroup(userId, group);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.addUserToGroup(): Completed");
        }
    }


    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void removeUserFromGroup(String userId, String parentGroup)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.removeUserFromGroup(" + userId + ", " + parentGroup + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.removeUserFromGroup(userId, parentGroup);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.removeUserFromGroup(): Completed");
        }
    }

    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public Application[] getApplicationList()
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getApplicationList(): Started");
            int counter = 0;
            while (true) {
                try {
                    Log.println(2, "UserAgentProxyImpl.getApplicationList(): Completed");
                    // Returning from inside the try leaves both the loop and the synchronized
                    // block, releasing the lock. The server's value, null included, passes through
                    // unchanged. Failures still go through handleConnectException and are retried
                    // like the other methods.
                    return _userAgent.getApplicationList();
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getApplicationState(String applicationName)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            // Retries like the other forwarding methods, although its documentation only inherits
            // the interface text. The int state is returned exactly as the server gives it.
            Log.println(2, "UserAgentProxyImpl.getApplicationState(" + applicationName + "): Started");
            int counter = 0;
            while (true) {
                try {
                    Log.println(2, "UserAgentProxyImpl.getApplicationState(): Completed");
                    return _userAgent.getApplicationState(applicationName);
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
        }
    }

    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void installApplication(String appName)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.installApplication(" + appName + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.installApplication(appName, true);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.installApplication(): Completed");
        }
    }

    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void startApplication(String appName)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.startApplication(" + appName + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.startApplication(appName, true);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.startApplication(): Completed");
        }
    }

    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void stopApplication(String appName)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.stopApplication(" + appName + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.stopApplication(appName, true);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.stopApplication(): Completed");
        }
    }

    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void uninstallApplication(String appName)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.uninstallApplication(" + appName + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.uninstallApplication(appName, true);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.uninstallApplication(): Completed");
        }
    }

    /**
     * This method forwards the request to the server. A failed
     * call is passed to handleConnectException and then retried.
     * <p>
     * {@inheritDoc}
     */
    public void updateApplication(String appName)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.updateApplication(" + appName + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.updateApplication(appName, true);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.updateApplication(): Completed");
        }
    }

    /**
     * {@inheritDoc}
     */
    public ProcessInstancesUDASet getUDAsForProcessInstances(long[] processInstanceIds)
    throws RemoteException,
           ServerOperationFailed {
        // No retry loop. A RemoteException or ServerOperationFailed from the server goes straight
        // to the caller, and no Started or Completed lines are logged. The lock is still taken, so
        // this call waits behind any request that is retrying.
        synchronized (getSynchronizer()) {
            return _userAgent.getUDAsForProcessInstances(processInstanceIds);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Map getChoicesForWorkItems(long[] workItemIds)
    throws RemoteException,
           ServerOperationFailed {
        // Like getUDAsForProcessInstances, this forwards once without retry or logging. The Map is
        // returned as received.
        synchronized (getSynchronizer()) {
            return _userAgent.getChoicesForWorkItems(workItemIds);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void piRecall(long callingPIId, long calleePIId, long waitingWI)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            // The three ids go to the server in this order: calling instance, callee instance,
            // waiting work item. Swapping them changes which instance is recalled.
            Log.println(2, 
                    "UserAgentProxyImpl.piRecall(" + callingPIId + "," + calleePIId + "," + waitingWI + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.piRecall(callingPIId, calleePIId, waitingWI);
                    // Logged inside the try, right after the call succeeds. A failing attempt
                    // never writes Completed, and neither does a request that ends with
                    // handleConnectException throwing.
                    Log.println(2, 
                            "UserAgentProxyImpl.piRecall(): Completed");
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void cancelTimer(long procInstId, long timerInstId)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, 
                    "UserAgentProxyImpl.cancelTimer" + "(" + procInstId + ", " + timerInstId + "): Started");
            int counter = 0;
            while (true) {
                try {
                    // Acts on the server-side timer directly. Unlike deleteProcessTimerInstance,
                    // nothing is added to an ignore vector and no edit struct is marked modified.
                    _userAgent.cancelTimer(procInstId, timerInstId);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, 
                    "UserAgentProxyImpl.cancelTimer" + "(): Completed");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void rescheduleTimer(long procInstId, long timerInstId, long expTime)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, 
                    "UserAgentProxyImpl.rescheduleTimer" + "(" + procInstId + ", " + timerInstId + ", " + expTime + "): Started");
            int counter = 0;
            while (true) {
                try {
                    // expTime is forwarded unchecked. Any range or ordering rule for it is left to
                    // the server, and a rejection arrives as an exception handled by the retry
                    // loop.
                    _userAgent.rescheduleTimer(procInstId, timerInstId, expTime);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, 
                    "UserAgentProxyImpl.rescheduleTimer" + "(): Completed");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void resetTimer(long procInstId, long timerInstId)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, 
                    "UserAgentProxyImpl.resetTimer" + "(" + procInstId + ", " + timerInstId + "): Started");
            int counter = 0;
            while (true) {
                try {
                    // Same retry pattern. A reset that the server rejects goes to
                    // handleConnectException rather than straight to the caller.
                    _userAgent.resetTimer(procInstId, timerInstId);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, 
                    "UserAgentProxyImpl.resetTimer" + "(): Completed");
        }
    }
}
