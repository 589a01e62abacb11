/*
 * Forwards each workflow client request to the remote user agent held in _userAgent, and wraps
 * almost every call in a retry loop that holds the session's synchronizer. A failed call goes to
 * handleConnectException, which ends the loop with an exception, returns at once so a deadlocked
 * call is repeated, or waits a second and has the session reconnect before the repeat. After a
 * reconnect, reconnect applies again any application chosen earlier through chooseApplication. The
 * ReconnectionSettingsProvider sets the retry budget, and the attempt counter each loop passes in
 * decides when connection failures stop being retried. A few methods work locally instead: they
 * record deleted timers in an edit structure, convert name-value sets or check the chosen
 * application against the server's security mode.
 */
package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.common.dataobjects.FilterValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.wfcore.ElementIteratorProxy;
import com.belnonex.iflow.model.wfcore.SessionSynchronizer;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.search.dataobjects.WFObjectSearchResultWrapper;
import com.belnonex.iflow.search.dataobjects.WFObjectSearchStruct;
import com.belnonex.iflow.server.dataobjects.JMSStatusStruct;
import com.belnonex.iflow.server.dataobjects.ServerStatusStruct;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.serveree.intf.UserAgentSR;

import java.rmi.RemoteException;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.utilities.Util;
import java.util.Properties;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.wfcore.UserAgentServiceProxy;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import java.util.Hashtable;
import java.util.Vector;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.model.workflow.Application;
import com.belnonex.iflow.model.workflow.ProcessInstancesUDASet;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import java.util.ArrayList;
import java.util.Map;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkStatusStruct;

// A proxy that forwards user agent calls to the server and retries them after connection failures.
public class UserAgentProxyImpl implements UserAgentProxy {

    /**
     * The owning session supplies the lock object, the server proxy, the chosen application id and
     * the reconnect operation that runs after connection failures.
     */
    private final WFSessionImpl _wfSession; 
    /**
     * The remote user agent every forwarding method calls. Each retry reads this field again, so a
     * reference stored through setWrappedObject is used on the next attempt. It is null until set,
     * and logout clears it again.
     */
    private UserAgentSR _userAgent = null;
    /**
     * Id cached by the last successful getClientId, and -1 until then. It is volatile, but
     * getLocalClientId also reads it under the proxy's own monitor.
     */
    private volatile long localClientId = -1;
    /**
     * Supplies the two reconnection settings that handleConnectException consults: the maximum
     * attempt count and whether automatic reconnection is on.
     */
    private final ReconnectionSettingsProvider rsProvider;

    private boolean isWeblogic = false;
    /**
     * Application id last passed to chooseApplication. reconnect sends it again after the session
     * reconnects, so the new connection gets the same application context. It is stored before the
     * server call, so even a choice that failed is sent again.
     */
    private String choosenApplication = null; 
    
    /**
     * Makes no remote call. The user agent comes later through setWrappedObject, and every
     * forwarding method dereferences it, so that call has to happen before any request is
     * forwarded.
     */
    public UserAgentProxyImpl (WFSessionImpl wfs, ReconnectionSettingsProvider reconnectSettingsProvider) {
        Log.println(2, "UserAgentProxyImpl(WFSessionImpl wfs, ReconnectionSettingsProvider reconnectSettingsProvider): Inside Constructor");
        _wfSession = wfs;
        this.rsProvider = reconnectSettingsProvider;
    }    
    
    /**
     * Every forwarding method locks on the object returned here. Calls through this proxy
     * therefore run one at a time and wait behind any other code that holds the session's
     * synchronizer.
     */
    public SessionSynchronizer getSynchronizer() {
         return _wfSession.getSynchronizer();
     }


    /**
     * Locks the proxy's own monitor, not the session synchronizer the forwarding methods hold, so
     * it does not wait for a retry loop in progress.
     */
    public synchronized Object getWrappedObject() {
        return _userAgent;
    }
    
    /**
     * The cast throws ClassCastException for anything that is not a UserAgentSR. Null passes the
     * cast and leaves the proxy with no server to forward to.
     */
    public synchronized void setWrappedObject(Object ua){
        _userAgent = (UserAgentSR)ua;
        
    }
    
    public WFSessionImpl getWFSession(){
        return this._wfSession;
    }


        
    public void logout()throws RemoteException, ServerOperationFailed 
    {
        // Calls the server once, with no retry loop. If the remote logout throws, the exception
        // propagates and _userAgent keeps its old value, because the assignment below is skipped.
        synchronized (getSynchronizer()) {         
            Log.println(2, "UserAgentProxyImpl.logout(): Started");
            //No reconnect here
            _userAgent.logout();
            // With the reference cleared, later forwarding calls through this proxy have no server
            // to reach until setWrappedObject supplies a new user agent.
            _userAgent = null;
            Log.println(2, "UserAgentProxyImpl.logout(): Completed");
        }
    }


    /**
     * The equivalent UserAgent method will create a process definition
     *
     * @param procDefStruct
     *            data structure
     * @param clientContext
     *            the client context
     * @return long primary key of created ProcessDefinition
     */

    public long createProcessDefinition(
        ProcessDefinitionStruct procDefStruct,
        java.lang.String clientContext)
        throws RemoteException, ServerOperationFailed {
        // The session lock is held across every attempt and reconnection, so other threads using
        // the session wait until this call returns or fails for good.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.createProcessDefinition(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            // The loop leaves only by returning the server's primary key or through an exception
            // from handleConnectException. The attempt limit is the one that method enforces.
            while (true) {
                try {
                    Log.println(2, "UserAgentProxyImpl.createProcessDefinition(): Completed");
                    return _userAgent.createProcessDefinition(
                        procDefStruct,
                        clientContext);
                } catch (Exception e) {
                    // handleConnectException decides whether another attempt follows. It throws to
                    // end the loop, or returns so the call above repeats, either after a
                    // reconnection or at once for a retryable deadlock.
                    handleConnectException(e, reconnectCntr);
                }
                Log.println(2, "UserAgentProxyImpl.createProcessDefinition(): Completed");
                // Counts failed attempts for handleConnectException, which compares the count with
                // the provider's maximum. With a maximum of 3, connection failures at counts 0, 1
                // and 2 reconnect, and the fourth consecutive failure (count 3) ends the loop.
                reconnectCntr++;
            }
        }
    }

    /**
     * The equivalent UserAgent method will return the process instance Id for the given ID
     *
     * @param processInstanceId
     *            the ID to look up
     * @param clientContext
     *            the client context
     * @return long the process instance ID
     */

    public long getProcessInstanceId(long processInstanceId, String clientContext) throws RemoteException, ServerOperationFailed {
        // Unlike the other methods here, the session lock is held only around each remote call and
        // each handleConnectException, so other threads can use the session between a failure and
        // its retry.
        Log.println(2, "UserAgentProxyImpl.getProcessInstanceId(" + processInstanceId + ", " + clientContext + "): Started");
        //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
        int reconnectCntr = 0;
        // The -1 start value is never returned. The loop ends only after a successful assignment,
        // or through an exception that bypasses the return.
        long piId = -1;

        while (true) {
            try {
                synchronized (getSynchronizer()) {
                    // The server's getProcessInstance answers with the process instance id as a
                    // long. The proxy method is named differently from the server method it calls.
                    piId = _userAgent.getProcessInstance(processInstanceId, clientContext);
                }
            } catch (Exception e) {
                synchronized (getSynchronizer()) {
                    // Because the lock is taken again here, reconnection work does not overlap
                    // another thread's server call. Another thread may still have used the session
                    // between the failed call and this point.
                    handleConnectException(e, reconnectCntr);
                }
                reconnectCntr++;
                // Skips the completion log and goes straight to the next attempt with the raised
                // counter.
                continue;
            }

            Log.println(2, "UserAgentProxyImpl.getProcessInstanceId(): Completed");
            break;
        }
        return piId;
    }

    
    /**
     * The equivalent UserAgent method will return the work item
     *
     * @param activityInstanceId
     *            the activity instance ID
     * @param responsible
     *            the responsible
     * @param clientContext
     *            the client context
     * @return WorkItemDetailStruct the work item
     */

    public WorkItemDetailStruct getWorkItem(long activityInstanceId, String responsible, String clientContext)
        throws RemoteException, ServerOperationFailed {
        // The lock covers the whole loop, so retries and reconnection happen while other users of
        // the session wait.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getWorkItem(" + activityInstanceId + ", " + responsible + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            WorkItemDetailStruct wids = null;
            int reconnectCntr = 0;

            while (true) {
                try {
                    // The result is returned only after the loop ends. It can be null only if the
                    // server itself returns null.
                    wids = _userAgent.getWorkItem(activityInstanceId, responsible, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    // Incremented after handleConnectException returns, so the first failure is
                    // judged with 0, the second with 1, and so on.
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.getWorkItem(): Completed");
                break;
            }
            return wids;
        }
    }

    /**
     * The equivalent UserAgent method will return the work item
     *
     * @param workItemId
     *            the work item ID
     * @param clientContext
     *            the client context
     * @return WorkItemDetailStruct the work item
     */

    public WorkItemDetailStruct getWorkItemWIId(long workItemId, String clientContext)
        throws RemoteException, ServerOperationFailed {
        // Same retry loop as getWorkItem; only the server lookup differs.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getWorkItemWIId(" + workItemId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            WorkItemDetailStruct wids = null;
            int reconnectCntr = 0;

            while (true) {
                try {
                    // Looks the work item up by its own id, instead of by activity instance and
                    // responsible user as getWorkItem does.
                    wids = _userAgent.getWorkItemWIId(workItemId, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.getWorkItemWIId(): Completed");
                break;
            }
            return wids;
        }
    }


    /**
     * The equivalent UserAgent method will return a list Element iterator using
     * the provided filter type, list and order by field values.
     *
     * @param filterId
     *            ID of the list being filtered
     * @param listFieldFilters
     *            The list field filter fields
     * @param udaFilters
     *            The uda filter fields
     * @param listFieldSortOrder
     *            The list field order by fields
     * @param udaSortOrder
     *            The uda order by fields
     * @param clientContext
     *            the client context
     * @return a ElementIteratorProxy to use
     */

    public ElementIteratorProxy openListCompositeFilter(FilterValues filterId, SelectElement[] listFieldFilters,
            UdaSelectElement[] udaFilters, OrderByElement[] listFieldSortOrder, UdaOrderByElement[] udaSortOrder, String clientContext)
        throws RemoteException, ServerOperationFailed {
        // The filter, selection and sort arrays go to the server unchanged. The proxy neither
        // checks nor copies them.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.openListCompositeFilter(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            ElementIteratorProxy eip = null;
            // Server-side list handle. It stays -1 only until the first successful open, because
            // failures never reach the return.
            long eid = -1;
            int reconnectCntr = 0;

            while (true) {
                try {
                    // The server opens the filtered list and answers with a numeric id, not with
                    // the elements themselves.
                    eid =
                        _userAgent.openListCompositeFilter(
                            filterId,
                            listFieldFilters,
                            udaFilters,
                            listFieldSortOrder,
                            udaSortOrder,
                            clientContext);
                    // Wraps the id together with this proxy. This runs inside the try, so a
                    // failure while building the wrapper also goes to handleConnectException and
                    // the server open is repeated.
                    eip = new ElementIteratorProxy(eid, this);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.openListCompositeFilter(): Completed");
                break;
            }
            return eip;
        }
    }

    /**
     * The equivalent UserAgent method close the list for a specified observer
     *
     * @param observerId
     *            the observer ID
     * @param clientContext
     *            the client context
     */
    public void closeList(long observerId, String clientContext) throws RemoteException, ServerOperationFailed {
        // Releases a list the server opened for the given observer. Connection failures are
        // retried like any other call here.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.closeList(" + observerId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            while (true) {
                try {
                    // Has no return value, so finishing the loop is the only sign that the server
                    // accepted the close.
                    _userAgent.closeList(observerId, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.closeList(): Completed");
                break;
            }
        }
    }

    /**
     * The equivalent UserAgent method will close the process instance for a specified observer
     *
     * @param observerId
     *            the observer ID
     * @param clientContext
     *            the client context
     */

    public void closeProcessInstance(long observerId, String clientContext) throws RemoteException, ServerOperationFailed {
        // Same loop shape as closeList, aimed at an observer of a process instance instead of a
        // list.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.closeProcessInstance(" + observerId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            while (true) {
                try {
                    // Repeated after each reconnection until it succeeds or handleConnectException
                    // throws.
                    _userAgent.closeProcessInstance(observerId, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.closeProcessInstance(): Completed");
                break;
            }
        }
    }

    /**
     * The equivalent UserAgent method will validate a process
     *
     * @param procDefStruct
     *            the process definition
     * @param clientContext
     *            the client context
     * @return validation results
     */
    public ValidationResult[] validateProcessDefinition(ProcessDefinitionStruct procDefStruct, String clientContext)
        throws RemoteException, ServerOperationFailed {
        // Sends the definition to the server for checking. The proxy neither changes nor caches
        // the structure.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.validateProcessDefinition(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            ValidationResult[] validationMessages = null;
            int reconnectCntr = 0;

            while (true) {
                try {
                    // The array of messages is returned as the server built it. Problems found by
                    // validation are data here, not exceptions.
                    validationMessages = _userAgent.validateProcessDefinition(procDefStruct, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.validateProcessDefinition(): Completed");
                break;
            }
            return validationMessages;
        }
    }

    /**
     * Check whether the saving of the process definition should be allowed for the current user agent. 
     * 
     * @return true/false depending on whether saving is allowed or denied, respectively
     */
    public boolean checkAccessPermission(ProcessDefinitionStruct procDefStruct, String clientContext) 
        throws RemoteException, ServerOperationFailed {
        // Returns directly from inside the try, so the loop needs no result variable.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.checkAccessPermission(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;
            while (true) {
                try {
                    Log.println(2, "UserAgentProxyImpl.checkAccessPermission(): Completed");
                    // A true or false answer leaves at once. Only an exception from the server
                    // call reaches the catch.
                    return _userAgent.checkAccessPermission(procDefStruct, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    // The counter is raised before the continue, so the next failure is judged
                    // against the higher attempt count.
                    reconnectCntr++;
                    continue;
                }                
            }
        }
    }
  
    /**
     * Asks the server to remove a process definition. The call returns nothing, so completing
     * without an exception is the only sign of success.
     */
    public void deleteProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteProcessDefinition(" + procDefId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            while (true) {
                try {
                    _userAgent.deleteProcessDefinition(procDefId, clientContext);
                } catch (Exception e) {
                    // Server failures that handleConnectException does not treat as connection
                    // problems, such as a ServerOperationFailed without a deadlock message, are
                    // rethrown unchanged and end this loop.
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.deleteProcessDefinition(): Completed");
                break;
            }
        }
    }

    
    /**
     * Counterpart of deleteProcessDefinition for definitions already archived. Only the server
     * method differs.
     */
    public void deleteArchivedProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteArchivedProcessDefinition(" + procDefId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;
    
            while (true) {
                try {
                    // A repeated attempt after reconnection sends the same id and context again.
                    _userAgent.deleteArchivedProcessDefinition(procDefId, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }
    
                Log.println(2, "UserAgentProxyImpl.deleteArchivedProcessDefinition(): Completed");
                break;
            }
        }
    }

    /**
     * The equivalent UserAgent option will return the server option value
     * 
     * @param parmName
     *            the option name
     * @return the option value
     * @throws RemoteException
     * @throws ServerOperationFailed
     */
    public String getServerOption(String parmName) throws RemoteException, ServerOperationFailed {
        // Looks up a named option on the server, with the same retry handling as the other
        // forwarders.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getServerOption(" + parmName + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            String option = null;
            int reconnectCntr = 0;

            while (true) {
                try {
                    // handleConnectException reads the option ServerInGlobalTxn through this same
                    // server call, without a retry, when it decides whether a deadlock may be
                    // retried.
                    option = _userAgent.getServerOption(parmName);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }
                Log.println(2, "UserAgentProxyImpl.getServerOption(): Completed");
                break;
            }
            return option;
        }
    }

    /**
     * Fetches the id from the server and also caches it in localClientId, which getLocalClientId
     * returns without a server call.
     */
    public long getClientId() throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getClientId(): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;
            long id = -1;

            while (true) {
                try {
                    id = _userAgent.getClientId();
                    // Updated only on success, so a failed attempt leaves the earlier cached id in
                    // place, or -1 if there never was one.
                    localClientId = id;
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                break;
            }

            Log.println(2, "UserAgentProxyImpl.getClientId(): Completed");
            // The log here follows the loop, so it is written once, after the successful attempt.
            return id;
        }
    }

    /**
     * The caller's exception object is sent to the server as an argument. Any exception this call
     * throws is a different one and goes through the retry handling.
     */
    public ProcessInstanceStruct markProcessAsError(long procInstId, long consumerId, Exception exception)
        throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.markProcessAsError(" + procInstId + ", " + consumerId + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            ProcessInstanceStruct pis = null;
            int reconnectCntr = 0;

            while (true) {
                try {
                    // The returned struct reflects the server's state of the process after it was
                    // marked; null is passed on if the server returns it.
                    pis = _userAgent.markProcessAsError(procInstId, consumerId, exception);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.markProcessAsError(): Completed");
                break;
            }
            return pis;
        }
    }      
    
    /**
     * Targets the given client id, which need not be this session's. Unlike logout, it keeps this
     * proxy's _userAgent and retries on connection failure.
     */
    public void forceLogout(long clientId, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.forceLogout(" + clientId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            while (true) {
                try {
                    // A repeated attempt after reconnection sends the same clientId, so the server
                    // may be asked to log out a client that the first attempt already removed.
                    _userAgent.forceLogout(clientId, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.forceLogout(): Completed");
                break;
            }
        }
    }
         
    /**
     * Returns the server's array of user agent descriptions as received.
     */
    public UserAgentInfo[] getAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getAllUserAgents(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            UserAgentInfo[] uai = null;
            int reconnectCntr = 0;

            while (true) {
                try {
                    // The array is assigned only on success, so the null start value is never
                    // returned.
                    uai = _userAgent.getAllUserAgents(clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.getAllUserAgents(): Completed");
                break;
            }
            return uai;
        }
    }   
    
    /**
     * Has no parameters beyond the context, so the server alone decides which user agents are
     * deleted.
     */
    public void deleteAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteAllUserAgents(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            while (true) {
                try {
                    // If a connection fails during this call, the delete is sent again after
                    // reconnection.
                    _userAgent.deleteAllUserAgents(clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.deleteAllUserAgents(): Completed");
                break;
            }
        }
    }    
    
    /**
     * Deletes one process instance by id, with the shared retry handling.
     */
    public void deleteProcessInstance(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteProcessInstance(" + procInstId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            while (true) {
                try {
                    // Completing the loop without an exception is the only confirmation of the
                    // delete.
                    _userAgent.deleteProcessInstance(procInstId, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.deleteProcessInstance(): Completed");
                break;
            }
        }
    }    
    
    /**
     * Counterpart of deleteProcessInstance for archived instances.
     */
    public void deleteArchivedProcessInstance(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteArchivedProcessInstance(" + procInstId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;
    
            while (true) {
                try {
                    // Same id and context are sent on every attempt.
                    _userAgent.deleteArchivedProcessInstance(procInstId, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }
    
                Log.println(2, "UserAgentProxyImpl.deleteArchivedProcessInstance(): Completed");
                break;
            }
        }
    }

    // ***** Start of Archiving Interface Proxies.   
    public String archiveProcDef(long processDefinitionId, boolean deleteFromDb, String clientContext) 
        throws RemoteException, ServerOperationFailed {  
        // Archives one process definition. deleteFromDb is passed through unchanged, so the proxy
        // does not decide whether the database copy goes.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.archiveProcDef(" + processDefinitionId + ", " + deleteFromDb + ", " 
                + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
                    String apds = null;
                    int reconnectCntr = 0;

                    while (true) {
                        try {
                            // The server's string answer is stored, and returned only once the
                            // loop has ended successfully.
                            apds = _userAgent.archiveProcDef(processDefinitionId, deleteFromDb, clientContext);
                        } catch (Exception e) {
                            handleConnectException(e, reconnectCntr);
                            reconnectCntr++;
                            continue;
                        }

                        Log.println(2, "UserAgentProxyImpl.archiveProcDef(): Completed");
                        break;
                    }
                    // Returned outside the loop, so the value always comes from a call that did
                    // not throw.
                    return apds;
                }
            }
    
    /**
     * Batch form of archiveProcDef that takes an array of ids and answers with an array of longs
     * from the server.
     */
    public long[] archiveMultipleProcDefs(long[] procDefIdArray, boolean deleteFromDb, String clientContext) 
                throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) { 
            // The trace logs only the flag and the context, not the ids, so the array's contents
            // do not appear in the log.
            Log.println(2, "UserAgentProxyImpl.archiveMultipleProcDefs(" + deleteFromDb + ", " 
                + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
                    long[] apdi = null;
                    int reconnectCntr = 0;

                    while (true) {
                        try {
                            // The whole array goes out in one request, and a failed attempt
                            // resends the whole array.
                            apdi = _userAgent.archiveMultipleProcDefs(procDefIdArray, deleteFromDb, clientContext);
                        } catch (Exception e) {
                            handleConnectException(e, reconnectCntr);
                            reconnectCntr++;
                            continue;
                        }

                        Log.println(2, "UserAgentProxyImpl.archiveMultipleProcDefs(): Completed");
                        break;
                    }
                    return apdi;
                }
            }
    
    /**
     * Archives one process instance; the loop shape matches archiveProcDef.
     */
    public String archiveProcInst(long processInstanceId, boolean deleteFromDb, String clientContext) 
                throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {  
            Log.println(2, "UserAgentProxyImpl.archiveProcInst(" + processInstanceId + ", " + deleteFromDb + ", " 
                + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
                    String api = null;
                    int reconnectCntr = 0;

                    while (true) {
                        try {
                            // The same three arguments are sent again after every reconnection.
                            api = _userAgent.archiveProcInst(processInstanceId, deleteFromDb, clientContext);
                        } catch (Exception e) {
                            handleConnectException(e, reconnectCntr);
                            reconnectCntr++;
                            continue;
                        }

                        Log.println(2, "UserAgentProxyImpl.archiveProcInst(): Completed");
                        break;
                    }
                    return api;
                }
            }
  
    /**
     * Archives a closed process instance. The server method differs from archiveProcInst, while
     * the arguments and retry handling are the same.
     */
    public String archiveClosedProcInst(long processInstanceId, boolean deleteFromDb, String clientContext) 
                throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {  
            Log.println(2, "UserAgentProxyImpl.archiveClosedProcInst(" + processInstanceId + ", " + deleteFromDb + ", " 
                + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
                    String acpi = null;
                    int reconnectCntr = 0;

                    while (true) {
                        try {
                            // The string result is passed back to the caller as received.
                            acpi = _userAgent.archiveClosedProcInst(processInstanceId, deleteFromDb, clientContext);
                        } catch (Exception e) {
                            handleConnectException(e, reconnectCntr);
                            reconnectCntr++;
                            continue;
                        }

                        Log.println(2, "UserAgentProxyImpl.archiveClosedProcInst(): Completed");
                        break;
                    }
                    return acpi;
                }
            }
    
    /**
     * Batch form of archiveClosedProcInst. As with archiveMultipleProcDefs, the ids are not
     * logged.
     */
    public long[] archiveMultipleClosedProcInsts(long[] procInstIdArray, boolean deleteFromDb, String clientContext) 
                throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {  
            Log.println(2, "UserAgentProxyImpl.archiveMultipleClosedProcInsts(" + deleteFromDb + ", " 
                + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
                    long[] amcpi = null;
                    int reconnectCntr = 0;

                    while (true) {
                        try {
                            // The whole id array is resent on each retry.
                            amcpi = _userAgent.archiveMultipleClosedProcInsts(procInstIdArray, deleteFromDb, clientContext);
                        } catch (Exception e) {
                            handleConnectException(e, reconnectCntr);
                            reconnectCntr++;
                            continue;
                        }

                        Log.println(2, "UserAgentProxyImpl.archiveMultipleClosedProcInsts(): Completed");
                        break;
                    }
                    return amcpi;
                }
            }
    
    /**
     * The two long bounds are forwarded as given. The proxy does not check that startDate is
     * earlier than endDate, and leaves the server to interpret them.
     */
    public long[] archiveClosedProcInstsByDateRange(long startDate, long endDate, boolean deleteFromDb, String clientContext) 
                throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {  
            Log.println(2, "UserAgentProxyImpl.archiveClosedProcInstsByDateRange(" + startDate + ", " + endDate + 
                ", " + deleteFromDb + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
                    long[] acpi = null;
                    int reconnectCntr = 0;

                    while (true) {
                        try {
                            // The server picks the closed instances in the range itself, and its
                            // array of longs is returned as received.
                            acpi = _userAgent.archiveClosedProcInstsByDateRange(startDate, endDate, deleteFromDb, clientContext);
                        } catch (Exception e) {
                            handleConnectException(e, reconnectCntr);
                            reconnectCntr++;
                            continue;
                        }

                        Log.println(2, "UserAgentProxyImpl.archiveClosedProcInstsByDateRange(): Completed");
                        break;
                    }
                    return acpi;
                }
            }
    
    /**
     * Fetches the archived form of a process definition as a string.
     */
    public String getArchivedProcDef(long processDefinitionId, String clientContext) 
                throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {  
            Log.println(2, "UserAgentProxyImpl.getArchivedProcDef(" + processDefinitionId + ", " + clientContext + 
                "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
                    String apd = null;
                    int reconnectCntr = 0;

                    while (true) {
                        try {
                            // Any string, including null, that the server returns is passed back
                            // as is.
                            apd = _userAgent.getArchivedProcDef(processDefinitionId, clientContext);
                        } catch (Exception e) {
                            handleConnectException(e, reconnectCntr);
                            reconnectCntr++;
                            continue;
                        }

                        Log.println(2, "UserAgentProxyImpl.getArchivedProcDef(): Completed");
                        break;
                    }
                    return apd;
                }
            }



    /**
     * This loop breaks right after a successful call, and the catch hands reconnectCntr++ to
     * handleConnectException, which receives the old value: 0 on the first failure, 1 on the
     * second.
     */
    public String getArchivedProcInst(long procInstId, String clientContext)
        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.getArchivedProcInst(" + procInstId + ", " + clientContext + "): Started");

            String archivedProcInst = null;
            int reconnectCntr = 0;
            while (true) {
                try {
                    archivedProcInst = _userAgent.getArchivedProcInst(procInstId, clientContext);
                    // The break follows the assignment, so the value returned always comes from a
                    // call that did not throw.
                    break;
                } catch (Exception e) {
                    // Post-increment: the counter rises after its current value has been passed
                    // in, so the next failure is judged one step further along.
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.getArchivedProcInst(): Completed");
            return archivedProcInst;
        }
    }

    /**
     * Creates a definition from a serialized document and returns the new primary key that the
     * server assigns.
     */
    public long createProcDefFromXML(String serializedProcDef, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            // The whole serialized definition goes into the trace line, so a large document makes
            // this log entry just as large.
            Log.println(2, "UserAgentProxyImpl.createProcDefFromXML(" + serializedProcDef + ", " + clientContext + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    Log.println(2, "UserAgentProxyImpl.createProcDefFromXML(): Completed");
                    return _userAgent.createProcDefFromXML(serializedProcDef, clientContext);
                } catch (Exception e) {
                    // Failures that handleConnectException does not stop lead back to the return
                    // inside the try, which resends the same document.
                    handleConnectException(e, reconnectCntr++);
                }
            }
        }
    }

    /**
     * Publishes a process definition on the server. There is no result, and completing the loop
     * means success.
     */
    public void publishProcessDefinition(long pdId, String clientContext)
        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.publishProcessDefinition(" + pdId + ", " + clientContext + "): Started");

            int reconnectCntr = 0;
            while (true) {
                try {
                    _userAgent.publishProcessDefinition(pdId, clientContext);
                    // Leaves the loop only after the server accepted the call.
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.publishProcessDefinition(): Completed");
        }
    }

    /**
     * Same shape as publishProcessDefinition, with the server's obsolete operation instead.
     */
    public void obsoleteProcessDefinition(long pdId, String clientContext)
        throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.obsoleteProcessDefinition(" + pdId + ", " + clientContext + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    // A connection failure means this call is repeated after reconnecting.
                    _userAgent.obsoleteProcessDefinition(pdId, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr++);
                }
            }

            Log.println(2, "UserAgentProxyImpl.obsoleteProcessDefinition(): Completed");
        }
    }

    /**
     * Asks the server for a new definition version by name and returns its id.
     */
    public long createProcDefVersionForName(String name, String description, String clientContext)
        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.createProcDefVersionForName(" + name + ", " + description + ", " + clientContext + "): Started");

            // Placeholder only; every path to the return passes through a successful assignment.
            long procDefId = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    procDefId = _userAgent.createProcDefVersionForName(name,description,clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.createProcDefVersionForName(): Completed");
            return procDefId;
        }
    }

    /**
     * Like createProcDefVersionForName, but the version to base the new one on is named by
     * basedOnVer.
     */
    public long createProcDefVersion(String name, String description, String basedOnVer, String clientContext)
        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.createProcDefVersion(" + name + ", " + description + ", " + basedOnVer + ", " + clientContext + "): Started");

            long procDefId = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The four arguments reach the server in the same order they arrive here.
                    procDefId = _userAgent.createProcDefVersion(name,description,basedOnVer,clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.createProcDefVersion(): Completed");
            return procDefId;
        }
    }

    /**
     * Bases the new version on a whole definition structure instead of a version name.
     */
    public long createProcDefVersionFromProcDef(String name, String description, ProcessDefinitionStruct basedOnStruct, String clientContext)
        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            // The structure appears in the log through its toString.
            Log.println(2,"UserAgentProxyImpl.createProcDefVersionFromProcDef(" + name + ", " + description + ", " + basedOnStruct + ", " + clientContext + "): Started");

            long procDefId = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    procDefId = _userAgent.createProcDefVersionFromProcDef(name,description,basedOnStruct,clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.createProcDefVersionFromProcDef(): Completed");
            return procDefId;
        }
    }

    /**
     * Returns the version history for a definition name as the server's array.
     */
    public ProcDefVersionHistoryStruct[] getPlanVersionHistory(String procDefName, String clientContext)
            throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.getPlanVersionHistory(" + procDefName + ", " + clientContext + "): Started");
            ProcDefVersionHistoryStruct[] procDefHistory = null;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // Null from the server is passed through; the proxy does not replace it with
                    // an empty array.
                    procDefHistory = _userAgent.getPlanVersionHistory(procDefName, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2, "UserAgentProxyImpl.getPlanVersionHistory(): Completed");
            return procDefHistory;
        }
    }

    /**
     * Forwards a reassignment of a work item.
     */
    public void reassign(String clientContext, String assignerUserName,
                         String assigneeName, long procInstanceId,
                         long workItemId, boolean changeOwner)
        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.reassign(" + clientContext + ", " + assignerUserName + ", " +
                        assigneeName + ", " + procInstanceId + ", " + workItemId + ", " + changeOwner + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The server takes the assigner, assignee and context in a different order
                    // from this method's parameters: clientContext moves from first to third
                    // place.
                    _userAgent.reassign(assignerUserName,assigneeName,clientContext,procInstanceId,workItemId,changeOwner);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.reassign(): Completed");
        }
    }

    /**
     * @see com.belnonex.iflow.model.wfcore.UserAgentProxy#eiEstimateCount(long)
     */
    public int eiEstimateCount(long iteratorID) throws RemoteException,
            ServerOperationFailed {
        synchronized (getSynchronizer()) {
            // Has no initial value. The compiler accepts the return below because the loop can
            // only be left through the break that follows the assignment.
            int lCount;
            Log.println(2,
                    "UserAgentProxyImpl.eiEstimateCount(" + iteratorID + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The server estimates the size of the list opened under this iterator id.
                    lCount = _userAgent.eiEstimateCount(iteratorID);
                    break;
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr++);
                }
            }
            Log.println(2,
                    "UserAgentProxyImpl.eiEstimateCount(): Completed");
            return lCount;
        }
    }

    /**
     * @see com.belnonex.iflow.model.wfcore.UserAgentProxy#eiGetNextN(long, long)
     */
    public IteratorElement[] eiGetNextN(long iteratorID, long count)
            throws RemoteException, ServerOperationFailed {
        // Fetches up to count further elements from a server-side iterator.
        synchronized (getSynchronizer()) {
            IteratorElement[] lIteratorElementArray = null;
            Log.println(2,
                    "UserAgentProxyImpl.eiGetNextN(" + iteratorID
                            + ", " + count + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    // A retry after reconnection asks for the next elements again under the same
                    // iterator id.
                    lIteratorElementArray = _userAgent.eiGetNextN(iteratorID, count);
                    break;
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr++);
                }
            }

            Log.println(2,
                    "UserAgentProxyImpl.eiGetNextN(): Completed");
            return lIteratorElementArray;
        }
    }

    /**
     * @see com.belnonex.iflow.model.wfcore.UserAgentProxy#eiGetNextBatch(long, long, int)
     */
    public IteratorElement[] eiGetNextBatch(long iteratorID, long batchStart, int batchSize) throws RemoteException, ServerOperationFailed {
        // Fetches a batch described by a start position and a size from the same server-side
        // iterator.
        synchronized (getSynchronizer()) {
            IteratorElement[] lIteratorElementArray = null;
            Log.println(2,
                    "UserAgentProxyImpl.eiGetNextBatch(" + iteratorID + ", "
                            + batchStart + ", " + batchSize + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    // Position and size are passed through without range checks.
                    lIteratorElementArray = _userAgent.eiGetNextBatch(iteratorID, batchStart, batchSize);
                    break;
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr++);
                }
            }

            Log.println(2,
                    "UserAgentProxyImpl.eiGetNextBatch(): Completed");
            return lIteratorElementArray;
        }
    }
    
    /**
     * @see com.belnonex.iflow.model.wfcore.UserAgentProxy#eiGetPreviousBatch(long, long, int)
     */
    public IteratorElement[] eiGetPreviousBatch(long iteratorID, long batchEnd, int batchSize) throws RemoteException, ServerOperationFailed {
    	// Mirror of eiGetNextBatch that goes backwards from batchEnd.
    	synchronized (getSynchronizer()) {
            IteratorElement[] lIteratorElementArray = null;
            Log.println(2,
                    "UserAgentProxyImpl.eiGetPreviousBatch(" + iteratorID + ", "
                            + batchEnd + ", " + batchSize + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The same iterator id, end and size are used on every attempt.
                    lIteratorElementArray = _userAgent.eiGetPreviousBatch(iteratorID, batchEnd, batchSize);
                    break;
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr++);
                }
            }

            Log.println(2,
                    "UserAgentProxyImpl.eiGetPreviousBatch(): Completed");
            return lIteratorElementArray;
        }
    }

    /**
     * Starts a new process with attribute values, data set values and attachments, and returns the
     * new process id.
     */
    public long pdStartNewProcessWithData(long planId, ProcessInstanceAVLElement[] avl, NameValueStruct[] dataSetAVL, NameValueStruct[] attachments, String clientContext)
            throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.pdStartNewProcessWithData(" + planId + ", " + clientContext + "): Started");

            long procId = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // A repeated attempt after reconnection sends the same data again, so the
                    // server may be asked more than once to start a process.
                    procId = _userAgent.pdStartNewProcessWithData(planId, avl, dataSetAVL, attachments, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.pdStartNewProcessWithData(): Completed");
            return procId;
        }
    }

    /**
     * Creates a process instance from a definition id and returns the instance id.
     */
    public long pdCreateProcess(long pdID, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.pdCreateProcess(" + pdID + ", " + clientContext + "): Started");

            // The -1 placeholder never reaches the caller.
            long piID = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    piID = _userAgent.pdCreateProcess(pdID,clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.pdCreateProcess(): Completed");
            return piID;
        }
    }

    /**
     * Asks the server whether the definition is locked for editing.
     */
    public boolean pdIsLockedForEdit(long pdId, String clientContext) throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.pdIsLockedForEdit(" + pdId + ", " + clientContext + "): Started");

            // false is only a placeholder; the value returned always comes from a successful
            // server call.
            boolean status = false;
            int reconnectCntr = 0;
            while (true) {
                try {
                    status = _userAgent.pdIsLockedForEdit(pdId, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.pdIsLockedForEdit(): Completed");
            return status;
        }
    }

    /**
     * Opens a definition for editing and returns the server's int status.
     */
    public int pdEdit(long pdId, String clientContext) throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.pdEdit(" + pdId + ", " + clientContext + "): Started");

            // -1 is never returned from here; only the server's status is.
            int status = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    status = _userAgent.pdEdit(pdId, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.pdEdit(): Completed");
            return status;
        }
    }

    /**
     * Commits an edited definition and returns the structure the server sends back, which may
     * differ from pds.
     */
    public ProcessDefinitionStruct pdCommit(long pdId, ProcessDefinitionStruct pds, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.pdCommit(" + pdId + ", " + clientContext + "): Started");

            ProcessDefinitionStruct procDefStruct = null;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The edited structure goes out unchanged on each attempt.
                    procDefStruct = _userAgent.pdCommit(pdId, pds, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.pdCommit(): Completed"); //$NON-NLS-1$
            return procDefStruct;
        }
    }

    /**
     * Cancels an edit session on a definition. There is no result.
     */
    public void pdCancel(long pdID, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.pdCancel(" + pdID + ", " + clientContext + "): Started");

            int reconnectCntr = 0;
            while (true) {
                try {
                    // Repeated after reconnection until the server accepts it or
                    // handleConnectException throws.
                    _userAgent.pdCancel(pdID, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.pdCancel(): Completed");
        }
    }

    /**
     * Opens a process instance for editing; editProcess is passed through unchanged.
     */
    public int piEdit(long piId, String clientContext, boolean editProcess) throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piEdit(" + piId + ", "+clientContext+", "+ editProcess + "): Started");
            int ret = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The server's int status is returned as received.
                    ret = _userAgent.piEdit(piId, clientContext, editProcess);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.piEdit(): Completed");
            return ret;
        }
    }

    /**
     * Commits the edits in pes to a process instance and returns the resulting structure.
     */
    public ProcessInstanceStruct piCommit(long piId, ProcessEditStruct pes, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piCommit(" + piId + ", " + clientContext + "): Started");

            ProcessInstanceStruct pis = null;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The edit structure is resent whole on each attempt.
                    pis = _userAgent.piCommit(piId, pes, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.piCommit(): Completed");
            return pis;
        }
    }

    /**
     * Variant of piCommit that calls the server's multiple-edit commit with the same arguments.
     */
    public ProcessInstanceStruct piCommitForMulipleEdit(long piId, ProcessEditStruct pes, String clientContext)
            throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piCommitForMulipleEdit(" + piId + ", " + clientContext + "): Started");

            ProcessInstanceStruct pis = null;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // Returns whatever instance structure the server produces for the commit.
                    pis = _userAgent.piCommitForMulipleEdit(piId, pes, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.piCommitForMulipleEdit(): Completed");
            return pis;
        }
    }

    /**
     * Ends an instance edit. cancelProcessDefEdit is passed through unchanged.
     */
    public void piCancel(long piId, String clientContext, boolean cancelProcessDefEdit)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piCancel(" + piId + ", " + clientContext + ", "+cancelProcessDefEdit+"): Started");

            int reconnectCntr = 0;
            while (true) {
                try {
                    // No result; completing the loop is the only sign of success.
                    _userAgent.piCancel(piId, clientContext, cancelProcessDefEdit);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.piCancel(): Completed");
        }
    }

    /**
     * Asks whether the process instance is locked for editing.
     */
    public boolean piIsLockedForEdit(long pID, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piIsLockedForEdit(" + pID + ", " + clientContext + "): Started");

            boolean status = false;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The boolean comes straight from the server; the false start value never
                    // reaches the caller.
                    status = _userAgent.piIsLockedForEdit(pID, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.piIsLockedForEdit(): Completed");
            return status;
        }
    }

    /**
     * Opens an instance for editing during enactment and returns the server's status.
     */
    public int piEditForEnactment(long piID, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piEditForEnactment(" + piID + ", " + clientContext + "): Started");

            int status = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // Only the server's status value reaches the caller.
                    status = _userAgent.piEditForEnactment(piID, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.piEditForEnactment(): Completed");
            return status;
        }
    }

    /**
     * The parameter order here puts clientContext before the edit structure, unlike piCommit.
     */
    public ProcessInstanceStruct piCommitEditForEnactment(long piId, String clientContext, ProcessEditStruct pes)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piCommitEditForEnactment(" + piId + ", " + clientContext + "): Started");

            ProcessInstanceStruct pis = null;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The arguments are forwarded in the same context-then-structure order.
                    pis = _userAgent.piCommitEditForEnactment(piId, clientContext, pes);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.piCommitEditForEnactment(): Completed");
            return pis;
        }
    }

    /**
     * Ends an enactment edit without a result.
     */
    public void piCancelEditForEnactment(long piId, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piCancelEditForEnactment(" + piId + ", " + clientContext + "): Started");

            int reconnectCntr = 0;
            while (true) {
                try {
                    // Each attempt sends the same instance id and context.
                    _userAgent.piCancelEditForEnactment(piId, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.piCancelEditForEnactment(): Completed");
        }
    }



	
	/**
	 * This methods activates/deactivates paths in a process instance.
	 * 
	 * @param processInstanceId
	 *            of the process Instance
	 * @param actDeactStruct
	 *            details on paths that need to be activated/deactivated.
	 */
	public void piActivateDeactivateNode(long processInstanceId,ActDeactStateStruct actDeactStruct) throws java.rmi.RemoteException,ServerOperationFailed {
		// Uses a counter named counter, but follows the same retry rule as the other loops.
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piActivateDeactivateNode(" + processInstanceId + "): Started");
		int counter = 0;
		while(true){
			try{
				_userAgent.piActivateDeactivateNode(processInstanceId, actDeactStruct);
			}catch(Exception e){
				// Either throws and ends the method, or returns so the activation request is sent
				// again.
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			// Reached only when the server call did not throw.
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piActivateDeactivateNode(): Completed");
	}
	}

	
	/**
	 * Get all the details of the process Instance.
	 * 
	 * @param processInstanceId
	 *            of the process instance whose details are required.
	 * @param _clientContext
	 *            client context passed on to the server.
	 * @return complete details of the process Instance.
	 */
	public ProcessInstanceStruct piGetAllDetails(long processInstanceId,String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		// Fetches the full instance structure from the server.
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetAllDetails(" + processInstanceId + ", " + _clientContext + "): Started");
		ProcessInstanceStruct pis =null;
		int counter = 0;
		while(true){
			try{
				// Stored only on success; null is returned only if the server returns null.
				pis = _userAgent.piGetAllDetails(processInstanceId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetAllDetails(): Completed");
		return pis;
	}
	}

	
	/**
	 * Forwards the start of a sub-process for a work item, including the data map, and returns the
	 * server's long result.
	 */
	public long piSubProcessWorkItem(long processInstId, long subProcessDefId, long activityInstanceId, MapElement[] dataMap, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piSubProcessWorkItem(" + processInstId + ", " + subProcessDefId + ", " + activityInstanceId + ", " + _clientContext + "): Started");
		// The -1 placeholder never reaches the caller.
		long ii = -1;
		int counter = 0;
		while(true){
			try{
				 ii=  _userAgent.piSubProcessWorkItem(processInstId,subProcessDefId,activityInstanceId,dataMap, _clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piSubProcessWorkItem(): Completed");
		return ii;
	}
	}

	
	/**
	 * Gets the history of the process instance as an element iterator.
	 * 
	 * @param pinstId
	 *            of the Process Instance.
	 * @param _clientContext
	 *            client context passed on to the server.
	 * @return iterator over the history of that particular process instance.
	 */
	public ElementIteratorProxy piGetHistory(long pinstId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		// Returns the instance history as an iterator over a server-side list, in the same way as
		// openListCompositeFilter.
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetHistory(" + pinstId + ", " + _clientContext + "): Started");
		ElementIteratorProxy eip = null;
		long eid = -1;
		int counter = 0;
		while(true){
			try{
				eid = _userAgent.piGetHistory(pinstId, _clientContext);
				// Built inside the try, so a failure while wrapping the id is also retried, and a
				// new history list is opened on the server.
				eip = new ElementIteratorProxy(eid, this);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetHistory(): Completed");
		return eip;
	}
	}

	
	/**
	 * Returns the server's outstanding history entries for the instance.
	 */
	public com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct[] piGetOutStandingEvents(long pinstId, String  _clientContext ) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetOutStandingEvents(" + pinstId + ", " + _clientContext + "): Started");
		HistoryStruct[] hs =null;
		int counter = 0;
		while(true){
			try{
				// The array is passed through without filtering.
				hs = _userAgent.piGetOutStandingEvents(pinstId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetOutStandingEvents(): Completed");
		return hs;
	}
	}

	
	/**
	 * Fetches the instance attachments as name-value pairs.
	 */
	public com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] piGetAttachments(long pinstId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetAttachments(" + pinstId + ", " + _clientContext + "): Started");
		NameValueStruct[] nvs = null;
		int counter = 0;
		while(true){
			try{
				// Returned as the server built them.
				nvs = _userAgent.piGetAttachments(pinstId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);	
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetAttachments(): Completed");
		return nvs;
	}
	}

	
	/**
	 * Fetches the choice arrows available to an activity instance.
	 */
	public com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct[] piGetChoiceArrowInstances(long processInstId, long activityInstanceId, String clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetChoiceArrowInstances(" + processInstId + ", " + activityInstanceId + ", " + clientContext + "): Started");
		ArrowInstanceStruct[] ais =null;
		int counter = 0;
		while(true){
			try{
				// The arrows are returned unsorted and as received.
				ais = _userAgent.piGetChoiceArrowInstances(processInstId,activityInstanceId,clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);	
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetChoiceArrowInstances(): Completed");
		return ais;
	}
	}

	/**
	 * Starts an existing instance. There is no result.
	 */
	public void piStart(long piId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piStart(" + piId + ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 // The start request is repeated after a connection failure.
				 _userAgent.piStart(piId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piStart(): Completed");
	}
	}

	/**
	 * Aborts an instance, with the usual retry handling.
	 */
	public void piAbort(long pinstId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piAbort(" + pinstId + ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 // Repeated after reconnection until accepted or stopped by
				 // handleConnectException.
				 _userAgent.piAbort(pinstId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piAbort(): Completed");
	}
	}

	/**
	 * Suspends an instance; the loop shape is the same as piStart.
	 */
	public void piSuspend(long piId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piSuspend(" + piId + ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piSuspend(piId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piSuspend(): Completed");
	}
	}

	/**
	 * Resumes a suspended instance.
	 */
	public void piResume(long pinstId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piResume(" + pinstId + ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piResume(pinstId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piResume(): Completed");
	}
	}

	/**
	 * Submits the chosen arrow for an activity instance, together with a duration value.
	 */
	public void piMakeChoice(long processInstId, long activityInstId, long selectedArrowInstId, String clientContext, long duration) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piMakeChoice(" + processInstId + ", " + activityInstId + ", " + selectedArrowInstId + ", " + clientContext + ", " + duration + "): Started");
		int counter = 0;
		while(true){
			try{
				 // All five arguments are resent unchanged after a reconnect.
				 _userAgent.piMakeChoice(processInstId,activityInstId,selectedArrowInstId,clientContext,duration);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piMakeChoice(): Completed");
	}
	}

	/**
	 * Suspends one work item within an instance.
	 */
	public void piSuspendWorkItem(long piId, long wiId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piSuspendWorkItem(" + piId + ", " + wiId +  ",  " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piSuspendWorkItem(piId,wiId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piSuspendWorkItem(): Completed");
	}
	}

	/**
	 * Resumes one work item within an instance.
	 */
	public void piResumeWorkItem(long piId, long wiId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piResumeWorkItem(" + piId + ", " + wiId +  ",  " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piResumeWorkItem(piId,wiId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piResumeWorkItem(): Completed");
	}
	}

	/**
	 * Marks a work item as read on the server.
	 */
	public void piMarkWorkItemRead(long piId, long wiId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piMarkWorkItemRead(" + piId + ", " + wiId +  ",  " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piMarkWorkItemRead(piId,wiId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piMarkWorkItemRead(): Completed");
	}
	}

	/**
	 * Declines a work item on the server.
	 */
	public void piDeclineWorkItem(long piId, long wiId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piDeclineWorkItem(" + piId + ", " + wiId +  ",  " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piDeclineWorkItem(piId,wiId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piDeclineWorkItem(): Completed");
	}
	}

	/**
	 * Takes the new assignees as an array, but the server receives a single string.
	 */
	public void piReassign(long piId, long wiId, String[] newAssignees, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piReassign(" + piId + ", " + wiId +  ",  " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 // The array is converted by Util.convertToCommaString on every attempt, before
				 // each server call.
				 _userAgent.piReassign(piId,wiId,Util.convertToCommaString(newAssignees),_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piReassign(): Completed");
	}
	}

	/**
	 * Get timer details of process instance
	 * 
	 * @param processInstanceId 
	 */
	public TimerStatusAtt[] piGetProcessTimers(long processInstanceId,String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		// Returns the server's timer states for the whole instance.
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetProcessTimers(" + processInstanceId + ", " + _clientContext + "): Started");
		TimerStatusAtt[] tsa = null;
		int counter = 0;
		while(true){
			try{
				 // The timer array is passed back as received.
				 tsa = _userAgent.piGetProcessTimers(processInstanceId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetProcessTimers(): Completed");
		return tsa;
	}
	}

	/**
	 * Get timer details of an activity instance
	 * 
	 * @param processInstanceId, activityInstanceId
	 */
	public TimerStatusAtt[] piGetActivityTimers(long processInstanceId, long activityInstanceId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		// Timer states for one activity instance within the process instance.
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetActivityTimers(" + processInstanceId + ", " + activityInstanceId +  ",  " + _clientContext + "): Started");
		TimerStatusAtt[] tsa = null;
		int counter = 0;
		while(true){
			try{
				 tsa = _userAgent.piGetActivityTimers(processInstanceId,activityInstanceId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetActivityTimers(): Completed");
		return tsa;
	}
	}

	/**
	 * Set the priority of the workitem 
	 * 
	 */
	public void piSetWorkItemPriority(long processInstanceId, long workItemId, int priority, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		// Sets a work item's priority. The value is passed through without a range check.
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piSetWorkItemPriority(" + processInstanceId + ", " + workItemId +  ", " + priority +  ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				// This extra trace line is written on every attempt, so the log shows how many
				// tries the call took.
				Log.println(2,"UserAgentProxy.setPriority: " + processInstanceId + "  " + workItemId + "  " + priority + "  " + _clientContext);
				 _userAgent.piSetWorkItemPriority(processInstanceId,workItemId,priority,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piSetWorkItemPriority(): Completed");
	}
	}

	/**
	 * Reports that a sub-process finished, passing the option and data item properties to the
	 * server.
	 */
	public void piSubProcessCompleted(long piId, long niId, String option, Properties dataItemProperties, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piSubProcessCompleted(" + piId + ", " + niId +  ", " + option + ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 // The Properties object goes out as given on each attempt.
				 _userAgent.piSubProcessCompleted(piId, niId, option, dataItemProperties, _clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piSubProcessCompleted(): Completed");
	}
	}

	/**
	 * Lists the document entities found under a directory path.
	 */
	public Entity[] dmsGetDocuments(String directoryPath) throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dmsGetDocuments(" + directoryPath + "): Started");
		Entity[] docs = null;
		int counter = 0;
		while(true){
			try{
				 docs = _userAgent.dmsGetDocuments(directoryPath);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dmsGetDocuments(): Completed");
		return docs;
	}
	}

	/**
	 * Returns the root directories the server reports.
	 */
	public String[] dmsGetRootDirectories() throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dmsGetRootDirectories(): Started");
		String[] dirs = null;
		int counter = 0;
		while(true){
			try{
				 dirs = _userAgent.dmsGetRootDirectories();
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dmsGetRootDirectories(): Completed");
		return dirs;
	}
	}

	/**
	 * Returns the server's universal root directories.
	 */
	public String[] dmsGetUniversalRootDirectories() throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dmsGetUniversalRootDirectories(): Started");
		String[] dirs = null;
		int counter = 0;
		while(true){
			try{
				 dirs = _userAgent.dmsGetUniversalRootDirectories();
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dmsGetUniversalRootDirectories(): Completed");
		return dirs;
	}
	}

	/**
	 * Lists the users of a group.
	 */
	public String[] dirGetUserList(String groupName) throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dirGetUserList(" + groupName + "): Started");
		String[] users = null;
		int counter = 0;
		while(true){
			try{
				 users = _userAgent.dirGetUserList(groupName);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dirGetUserList(): Completed");
		return users;
	}
	}

	/**
	 * Lists the groups the server's directory knows.
	 */
	public String[] dirGetGroups() throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dirGetGroups(): Started");
		String[] groups = null;
		int counter = 0;
		while(true){
			try{
				 groups = _userAgent.dirGetGroups();
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dirGetGroups(): Completed");
		return groups;
	}
	}

	/**
	 * Fetches the profile attributes for a key.
	 */
	public AttributeData[] dirGetUserProfile(String key) throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dirGetUserProfile(" + key + "): Started");
		AttributeData[] data =null;
		int counter = 0;
		while(true){
			try{
				 data = _userAgent.dirGetUserProfile(key);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dirGetUserProfile(): Completed");
		return data;
	}
	}

	/**
	 * Creates a profile from the given attributes.
	 */
	public void dirCreateUserProfile(String key, AttributeData[] attList) throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dirCreateUserProfile(" + key + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.dirCreateUserProfile(key, attList);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dirCreateUserProfile(): Completed");
	}
	}

	/**
	 * Updates a profile with the given attributes.
	 */
	public void dirUpdateUserProfile(String key, AttributeData[] attList) throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dirUpdateUserProfile(" + key + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.dirUpdateUserProfile(key, attList);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dirUpdateUserProfile(): Completed");
	}
	}






	public void invalidateSession() {
	}

	/**
	 * This and the following forwarders break inside the try and post-increment the counter in the
	 * catch.
	 */
	public String[] dirGetUserDirectories(String key) throws RemoteException,
        ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.dirGetUserDirectories("+key+"): Started");
    		String[] st = null;
    		int counter=0;
    		while(true) {
	    		try {
	    			st = _userAgent.dirGetUserDirectories(key);
	    			// Leaving the loop here guarantees that st holds the server's answer.
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e, counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.dirGetUserDirectories(): Completed");
			return st;
    	}
    }

	/**
	 * Deletes a profile by key, with no result.
	 */
	public void dirDeleteUserProfile(String key) throws RemoteException,
        ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.dirDeleteUserProfile("+key+"): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			_userAgent.dirDeleteUserProfile(key);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.dirDeleteUserProfile(): Completed");
    	}
    }


	/**
	 * Requests a block of object ids of the given type from the server.
	 */
	public ObjectIDRange getObjectIDRange( DbObjectTypeEnum dbObjectType, int numberOfId) throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		// Only the count is logged, not the object type.
    		Log.println(2, "UserAgentProxyImpl.getObjectIDRange("+numberOfId+"): Started");
    		ObjectIDRange oir = null;
    		int counter=0;
    		while(true) {
	    		try {
	    			oir = _userAgent.getObjectIDRange(dbObjectType, numberOfId);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.getObjectIDRange(): Completed");
    		return oir;
    	}
    }

	/**
	 * Fetches a definition structure from the server's getProcessDefinition.
	 */
	public ProcessDefinitionStruct getProcessDefinitionStructFromServer(long processDefinitionId, String clientContext)
        throws RemoteException, ServerOperationFailed {
		synchronized ( getSynchronizer() ) {
			Log.println( 2, "UserAgentProxyImpl.getProcessDefinitionStructFromServer("+processDefinitionId+", "+clientContext+"): Started");
	        ProcessDefinitionStruct pds = null;
	        int counter=0;
			while(true) {
				try {
					// The proxy method name differs from the server method it calls.
					pds = _userAgent.getProcessDefinition(processDefinitionId, clientContext);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println( 2, "UserAgentProxyImpl.getProcessDefinitionStructFromServer(): Completed");
			return pds;
		}
    }

	/**
	 * Asks the server for the id of a sub-process definition.
	 */
	public long getSubPlanID(long subProcDefID, String subProcDefName, ProcessDefinitionStruct pds) throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.getSubPlanID("+subProcDefID+", "+subProcDefName+"): Started");
    		long subProcID = -1;
    		int counter=0;
    		while(true) {
	    		try {
	    			// The server takes the name before the id, the reverse of this method's
	    			// parameter order, and also receives the parent definition structure.
	    			subProcID = _userAgent.pdGetSubProcessID(subProcDefName, subProcDefID, pds);
	                break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.getSubPlanID(): Completed");
    		return subProcID;
    	}
	}

    /**
     * Pushes a Properties set to the server, with no result.
     */
    public void updateIflowProperty(Properties iflowProperty) throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.updateIflowProperty(): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			_userAgent.updateIflowProperty(iflowProperty);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.updateIflowProperty(): Completed");
    	}
    }


	/**
	 * Accepts a work item on the server.
	 */
	public void piAcceptWorkItem( long piId, long workItemId, String clientContext) throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.piAcceptWorkItem("+piId+", "+workItemId+", "+clientContext+"): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			_userAgent.piAcceptWorkItem(piId, workItemId, clientContext);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.piAcceptWorkItem(): Completed");
    	}
    }

    /**
     * Records time spent on an activity.
     */
    public void piRecordWorkTime(long piId, long activityId,
            String clientContext, long duration) throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.piRecordWorkTime("+piId+", "+activityId+", "+clientContext+", "+duration+"): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			// The server method is spelled piRecodWorkTime; the arguments keep this
	    			// method's order.
	    			_userAgent.piRecodWorkTime(piId, activityId, clientContext, duration);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.piRecordWorkTime(): Completed");
    	}
    }

	public synchronized void piDeleteProcessTimerInstance(long piId,
        long timerDefinitionId, String clientContext)
        throws RemoteException, ServerOperationFailed {
    }

    /**
     * Deletes an activity timer on the server directly, unlike deleteActivityTimer, which records
     * the change in an edit structure.
     */
    public void piDeleteActivityTimer(long piId,long activityDefinitionId, long timerDefinitionId, String clientContext)
    throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.piDeleteActivityTimer("+piId+", "+activityDefinitionId+", "+timerDefinitionId+", "+clientContext+"): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			_userAgent.piDeleteActivityTimer(piId, activityDefinitionId, timerDefinitionId, clientContext);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.piDeleteActivityTimer(): Completed");
    	}
    }

	public synchronized void piDeleteProcessTimer(long piId, long timerDefinitionId, String clientContext) throws RemoteException, ServerOperationFailed {

	}

	public void proxyLogout(UserAgentProxy uaProxy, long userId, boolean bForced, String context) throws ServerOperationFailed, RemoteException {
	}

	/**
	 * Asks the server to reset its user list through resetUsersList.
	 */
	public void resetLDAPUsersList() throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.resetLDAPUsersList(): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			// No result; success means the server call returned.
	    			_userAgent.resetUsersList();
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.resetLDAPUsersList(): Completed");
    	}
	}

	/**
	 * Same as resetLDAPUsersList, but through the server's resetGroupsList.
	 */
	public void resetLDAPGroupsList() throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.resetLDAPGroupsList(): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			_userAgent.resetGroupsList();
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.resetLDAPGroupsList(): Completed");
    	}
	}

	/**
	 * Opens a file for reading with a size in kilobyte units and returns the server's int handle.
	 */
	public int dmsOpenForReading( String file, int sizeInK) throws RemoteException, ServerOperationFailed {
	    synchronized (getSynchronizer()) {
	        Log.println(2, "UserAgentProxyImpl.dmsOpenForReading("+file+", "+sizeInK+"): Started");
	        // The -1 start value never reaches the caller; the handle always comes from the
	        // server.
	        int i = -1;
	        int counter=0;
			while(true) {
				try {
					i = _userAgent.dmsOpenForReading(file, sizeInK);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsOpenForReading(): Completed");
			return i;
	    }
	}

	/**
	 * Opens a file for writing and returns the server's handle, which dmsWriteToFile and
	 * dmsCloseFile then take as fileId.
	 */
	public int dmsOpenForWritting( String file, int sizeInK, boolean overWrite )
		throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsOpenForWritting("+file+", "+sizeInK+", "+overWrite+"): Started");
			int i = -1;
			int counter=0;
			while(true) {
				try {
					i = _userAgent.dmsOpenForWritting(file, sizeInK, overWrite);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsOpenForWritting(): Completed");
			return i;
		}
	}

	/**
	 * Reads from an open file handle and returns the bytes.
	 */
	public byte[] dmsReadFile( int fileId ) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsReadFile("+fileId+"): Started");
			byte[] b = null;
			int counter=0;
			while(true) {
				try {
					// A retry after reconnection sends the same handle again; whether it is still
					// valid is up to the server.
					b = _userAgent.dmsReadFile(fileId);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsReadFile(): Completed");
			return b;
		}
	}

	/**
	 * Writes bytes to an open file handle.
	 */
	public void dmsWriteToFile( int fileId, byte[] data, int sizeInk )
	    throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			// Only the handle and size are logged, never the data.
			Log.println(2, "UserAgentProxyImpl.dmsWriteToFile("+fileId+", "+sizeInk+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.dmsWriteToFile(fileId, data, sizeInk);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsWriteToFile(): Completed");
		}
	}

	/**
	 * Closes a file handle. save and overWrite are passed through unchanged.
	 */
	public void dmsCloseFile( int fileId, boolean save, boolean overWrite )
		throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsCloseFile("+fileId+", "+save+", "+overWrite+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.dmsCloseFile(fileId,save, overWrite);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsCloseFile(): Completed");
		}
	}

	/**
	 * Deletes a file by path.
	 */
	public void dmsDeleteFile(String filepath) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsDeleteFile("+filepath+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.dmsDeleteFile(filepath);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsDeleteFile(): Completed");
		}
	}

	/**
	 * Locks a file path on the server.
	 */
	public void dmsLock(String filepath) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsLock("+filepath+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.dmsLock(filepath);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsLock(): Completed");
		}
	}

	/**
	 * Unlocks a file path on the server.
	 */
	public void dmsUnLock(String filepath) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsUnLock("+filepath+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.dmsUnLock(filepath);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsUnLock(): Completed");
		}
	}

	/**
	 * Sends an event document to the server and returns its trigger result.
	 */
	public TriggerResult processTriggerEvent(String eventXml) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			// The whole event document is written to the trace.
			Log.println(2, "UserAgentProxyImpl.processTriggerEvent("+eventXml+"): Started");
			TriggerResult trgr = null;
			int counter=0;
			while(true) {
				try {
					trgr = _userAgent.processTriggerEvent(eventXml);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.processTriggerEvent(): Completed");
			return trgr;
		}
	}

	/**
	 * Sets a trigger's state and returns the server's int result.
	 */
	public int setTriggerState(TriggerDefinitionStruct trigger, int state) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.setTriggerState("+state+"): Started");
			int i = -1;
			int counter=0;
			while(true) {
				try {
					// The server-side name is pdSetTriggerState.
					i = _userAgent.pdSetTriggerState(trigger, state);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.setTriggerState(): Completed");
			return i;
		}
	}

	/**
	 * Not locked and not retried: one failure is logged and turned into a null return.
	 */
	public UserAgentServiceProxy getServerProxy() {
		Log.println(2, "UserAgentProxyImpl.getServerProxy(): Started");
		try {
			Log.println(2, "UserAgentProxyImpl.getServerProxy(): Completed");
			// Returns from inside the try, so the log line below is reached only on failure.
			return _wfSession.getServer();
		}
		catch(Exception e)
		{
			Log.printStack(0, e);
			Log.println(0 ,
					"WFSessionImpl.getServerProxy() Failed to get ServerProxy: " +
					e);
		}
		Log.println(2, "UserAgentProxyImpl.getServerProxy(): Completed");
		// Callers get null instead of an exception when the session cannot supply its server.
		return null;
	}

	/**
	 * Asks the server to recover events for the given server id.
	 */
	public void recoverEvents(String serverId) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.recoverEvents("+serverId+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.recoverEvents(serverId);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.recoverEvents(): Completed");
		}
	}

	// Local method
	private void reconnect() throws RemoteException,ServerOperationFailed {
		try {
			// The session does the actual reconnection. This proxy only chooses the application
			// again afterwards.
			_wfSession.reconnect();
			if (choosenApplication != null) {
				// Runs while the caller already holds the session synchronizer, and
				// chooseApplication takes the same monitor again, which Java allows for the owning
				// thread. Its own retry loop can call handleConnectException and so reach
				// reconnect again.
				chooseApplication(choosenApplication);
			}
		} catch (Exception e) {
			Log.println( 0, "WFSessionImpl.reconnect: "+e);
			// Any failure of the reconnection or of choosing the application again, including a
			// ServerOperationFailed, is replaced by code 18351 without the original as its cause.
			// Only the log line above keeps it.
			throw new ServerOperationFailed( 18351);
		}
	}

	// Local method
	private void handleConnectException( Exception e, int reconnectCntr) throws RemoteException,ServerOperationFailed {
		// Every failure is logged first, including ones that end up being retried.
		Log.println(0,e);
		// Only the direct cause is inspected, through its toString text. With no cause the empty
		// string matches none of the markers.
		Throwable tc = e.getCause();
		String connectExceptionError = "";
		if(tc != null) {
			connectExceptionError = tc.toString();

		}
		// A RemoteException whose cause mentions a wrong transaction ends the loop at once with
		// code 30071, whatever the attempt count, so it is never reconnected or retried.
		if(e instanceof RemoteException && connectExceptionError.indexOf("TX_IN_METHOD: wrong transaction") != -1)
		{
			// The original exception is kept as the cause of the new one.
			throw new ServerOperationFailed(30071, e);
		}
		else if (!((e instanceof RemoteException)
				|| (connectExceptionError.indexOf("ConnectException") != -1))
				|| reconnectCntr >= this.rsProvider.getMaxReconnectCount())
		{
			// Reached when the failure is neither a RemoteException nor caused by something whose
			// text contains ConnectException, or when reconnectCntr has reached the provider's
			// maximum. With a maximum of 2, counts 0 and 1 reconnect and count 2 lands here.
			if(e instanceof ServerOperationFailed) {
				// This is itself a remote call without a retry. Its answer decides whether a
				// deadlock may be retried.
				String gbt = _userAgent.getServerOption("ServerInGlobalTxn");
				// Boolean.valueOf gives true only for the text true in any letter case. Null or
				// any other text gives false, which allows the deadlock retry.
				boolean tmpB = Boolean.valueOf(gbt).booleanValue();
				String msg = e.getMessage();
				//retry on deadlock if global transactions are not used
				if(msg.indexOf("deadlock")>0 && !tmpB && (reconnectCntr < 5)){
					// Returning without a reconnect makes the caller repeat the call at once. This
					// needs deadlock at position 1 or later in the message, no global transaction,
					// and a count below 5: counts 0 to 4 allow five repeats, six attempts in all.
					return;	
				}
				// The server's own failure is rethrown unchanged, keeping its code and message for
				// the caller.
				throw (ServerOperationFailed) e;
			}
			else {
				Log.println(0, e);
				// Other exceptions, including runtime ones from local code inside a try block, are
				// wrapped, so callers see only ServerOperationFailed or RemoteException.
				throw new ServerOperationFailed(e);
			}

		}
		// From here on the failure counts as a lost connection with attempts left.
		Log.println(0, "UserAgentProxyImpl(" + hashCode() + ") handleConnectException:Connection Exception Happened: " + e );
		// With automatic reconnection off, even a connection failure that could be retried ends
		// the loop, wrapped in ServerOperationFailed.
		if (!rsProvider.isAutoReconnectEnabled()) {
			Log.println(0, e);
			throw new ServerOperationFailed( e);
		}
		Log.println( 0, "Trying to reconnect with the Server." );
		try {
			// Waits one second before each reconnect. An interrupt cuts the wait short and is
			// swallowed, which clears the thread's interrupt status, and the reconnect goes ahead.
			Thread.sleep(1000);
		} catch (InterruptedException ie) {}
		// Returns normally only if the reconnect succeeds. The caller then raises its counter and
		// repeats the call.
		reconnect();
	}

	/**
	 * Builds an application manifest for the given plan ids on the server.
	 */
	public WFAppManifest getWFAppManifest(long[] planIDs, String clientContext) 
	throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getWFAppManifest("+clientContext+"): Started");
			int counter=0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.getWFAppManifest(): Completed");
					// Returns straight from the try, so a manifest from a successful call leaves
					// the loop at once.
					return _userAgent.getWFAppManifest(planIDs, clientContext);
				}
				catch(Exception e) {
					handleConnectException(e,counter++);
				}
			}
		}
	}

	/**
	 * Sends a manifest to the server for checking and returns the manifest the server answers
	 * with.
	 */
	public WFAppManifest checkWFAppManifest(WFAppManifest manifest)
	throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.checkWFAppManifest(): Started");
			int counter=0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.checkWFAppManifest(): Completed");
					return _userAgent.checkWFAppManifest(manifest);
				}
				catch(Exception e) {
					handleConnectException(e,counter++);
				}
			}
		}
	}

	/**
	 * Packages an application from a manifest and returns the server's string result.
	 */
	public String packageWFApp(WFAppManifest manifest)
	throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.packageWFApp(): Started");
			int counter=0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.packageWFApp(): Completed");
					return _userAgent.packageWFApp(manifest);
				}
				catch(Exception e) {
					handleConnectException(e,counter++);
				}
			}
		}
	}

	/**
	 * Installs an application package found at a DMS path.
	 */
	public String installWFApp(String packageDMSPath)
	throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.installWFApp("+packageDMSPath+"): Started");
			int counter=0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.installWFApp(): Completed");
					return _userAgent.installWFApp(packageDMSPath);
				}
				catch(Exception e) {
					handleConnectException(e,counter++);
				}
			}
		}
	}

	/**
	 * Returns the server's wait time for an activity definition.
	 */
	public long getActivityWaitTime( long actDefId)
	throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getActivityWaitTime("+actDefId+"): Started");
			int counter=0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.getActivityWaitTime(): Completed");
					return _userAgent.getActivityWaitTime(actDefId);
				}
				catch(Exception e) {
					handleConnectException(e,counter++);
				}
			}
		}
	}





    /**
     * getNoOfActivitiesWaiting  
     *
     * @param iActivityDefinitionID activity definition identifier.
     * @exception RemoteException.
     * @returns Number of Activities Waiting.
     */
    public long getNoOfActivitiesWaiting (long iActivityDefinitionID)
      throws RemoteException, ServerOperationFailed
    {
      // Returns from inside the try, so the counter is raised only when handleConnectException
      // lets the loop go on.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getNoOfActivitiesWaiting(" + iActivityDefinitionID + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getNoOfActivitiesWaiting(): Completed");
                   // The long comes straight from the server without any unit conversion.
                   return _userAgent.getNoOfActivitiesWaiting(iActivityDefinitionID);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getActivityCycleTime
    *
    * @param iActivityDefinitionID activity definition identifier.
    * @exception RemoteException.
    * @returns Activity Cycle Time.
    */
    public long getActivityCycleTime (long iActivityDefinitionID)
         throws RemoteException, ServerOperationFailed
    {
      // Same loop as getNoOfActivitiesWaiting, through the server's getActivityCycleTime.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getActivityCycleTime(" + iActivityDefinitionID + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getActivityCycleTime(): Completed");
                   return _userAgent.getActivityCycleTime(iActivityDefinitionID);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getProcessWaitTime
    *
    * @param iProcessDefinitionID process definition identifier.
    * @exception RemoteException.
    * @returns Process Wait Time.
    */
    public long getProcessWaitTime (long iProcessDefinitionID)
      throws RemoteException, ServerOperationFailed
    {
      // Process-level counterpart of getActivityWaitTime.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getProcessWaitTime(" + iProcessDefinitionID + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getProcessWaitTime(): Completed");
                   return _userAgent.getProcessWaitTime(iProcessDefinitionID);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getNoOfProcessesWaiting
    *
    * @param iProcessDefinitionID process definition identifier.
    * @exception RemoteException.
    * @returns Number of Processes Waiting.
    */
    public long getNoOfProcessesWaiting (long iProcessDefinitionID)
      throws RemoteException, ServerOperationFailed
    {
      // Counterpart of getNoOfActivitiesWaiting for processes of a definition.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getNoOfProcessesWaiting(" + iProcessDefinitionID + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getNoOfProcessesWaiting(): Completed");
                   return _userAgent.getNoOfProcessesWaiting(iProcessDefinitionID);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getProcessCycleTime
    *
    * @param iProcessDefinitionID process definition identifier.
    * @exception RemoteException.
    * @returns Process Cycle Time.
    */
    public long getProcessCycleTime (long iProcessDefinitionID)
      throws RemoteException, ServerOperationFailed
    {
      // Process-level counterpart of getActivityCycleTime.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getProcessCycleTime(" + iProcessDefinitionID + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getProcessCycleTime(): Completed");
                   return _userAgent.getProcessCycleTime(iProcessDefinitionID);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getAvgTimeAllActivity
    *
    * @exception RemoteException.
    * @returns Average Time Spent in all Activities.
    */
    public long getAvgTimeAllActivity ()
      throws RemoteException, ServerOperationFailed
    {
      // Takes no id, so the server averages over everything it covers.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAvgTimeAllActivity(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAvgTimeAllActivity(): Completed");
                   return _userAgent.getAvgTimeAllActivity();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getAvgTimeAllProcesses
    *
    * @exception RemoteException.
    * @returns Average Time Spent in All Processes.
    */
    public long getAvgTimeAllProcesses ()
      throws RemoteException, ServerOperationFailed
    {
      // Process counterpart of getAvgTimeAllActivity.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAvgTimeAllProcesses(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAvgTimeAllProcesses(): Completed");
                   return _userAgent.getAvgTimeAllProcesses();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getAllProcessesWaiting
    *
    * @exception RemoteException.
    * @returns Number of All Processes Waiting.
    */
    public long getAllProcessesWaiting ()
      throws RemoteException, ServerOperationFailed
    {
      // Takes no id, so the count covers all processes the server includes.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAllProcessesWaiting(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAllProcessesWaiting(): Completed");
                   return _userAgent.getAllProcessesWaiting();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getAllTemplates
    *
    * @exception RemoteException.
    * @returns all templates.
    */
    public Hashtable getAllTemplates ()
      throws RemoteException, ServerOperationFailed
    {
      // Returns the server's Hashtable as received; its key and value types are not checked here.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAllTemplates(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAllTemplates(): Completed");
                   return _userAgent.getAllTemplates();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getAllActivities
    *
    * @param iProcessDefinitionID process definition identifier.
    * @exception RemoteException.
    * @returns all activities of the process definition.
    */
    public Hashtable getAllActivities (long iProcessDefinitionID)
       throws RemoteException, ServerOperationFailed
    {
      // Same as getAllTemplates, but limited to one process definition by its id.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAllActivities(" + iProcessDefinitionID + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAllActivities(): Completed");
                   return _userAgent.getAllActivities(iProcessDefinitionID);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

    /**
     * addKPI
     *
     * @param kpiDefStruct KPI definition
     * @exception RemoteException;ServerOperationFailed
     */
    public void addKPI(KPIDefinitionStruct kpiDefStruct)
     throws RemoteException, ServerOperationFailed {
      // Adds a KPI definition. Completing the loop is the only sign of success.
      synchronized (getSynchronizer()) {
        Log.println(2, "UserAgentProxyImpl.addKPI(): Started");

        int iReconnectCounter = 0;
        while (true) // retry until the call succeeds or handleConnectException throws
        {
          try {
            // A retry after reconnection sends the same definition again.
            _userAgent.addKPI(kpiDefStruct);
            break;
          }
          catch (Exception ex) {
            handleConnectException(ex, iReconnectCounter);
            iReconnectCounter++;
          }
        }
        Log.println(2, "UserAgentProxyImpl.addKPI(): Completed");
      }  // synchronized block
    }

   /**
    * getKPIThresholdDefs
    *
    * @exception RemoteException.
    * @returns KPI threshold definitions.
    */
    public KPIDefinitionStruct[] getKPIThresholdDefs ()
      throws RemoteException, ServerOperationFailed
    {
      // Returns the KPI threshold definitions as the server's array.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getKPIThresholdDefs(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getKPIThresholdDefs(): Completed");
                   return _userAgent.getKPIThresholdDefs();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * updateKPIDef
    *
    * @param  kpiDefStruct KPI definition
    * @exception RemoteException;ServerOperationFailed
    */
    public void updateKPIDef(KPIDefinitionStruct kpiDefStruct)
     throws RemoteException, ServerOperationFailed {
      // Replaces a KPI definition on the server.
      synchronized (getSynchronizer()) {
        Log.println(2, "UserAgentProxyImpl.updateKPIDef(): Started");

        int iReconnectCounter = 0;
        while (true) // retry until the call succeeds or handleConnectException throws
        {
          try {
            _userAgent.updateKPIDef(kpiDefStruct);
            break;
          }
          catch (Exception ex) {
            handleConnectException(ex, iReconnectCounter);
            iReconnectCounter++;
          }
        }
        Log.println(2,
                    "UserAgentProxyImpl.updateKPIDef(): Completed");
      }  // synchronized block
    }

   /**
    * deleteKPIDef
    *
    * @param  kpiID KPI id
    * @exception RemoteException;ServerOperationFailed
    */
    public void deleteKPIDef(long kpiID)
     throws RemoteException, ServerOperationFailed {
      // Deletes a KPI definition by id.
      synchronized (getSynchronizer()) {
        Log.println(2,
                    "UserAgentProxyImpl.deleteKPIDef(" + kpiID + "): Started");

        int iReconnectCounter = 0;
        while (true) // retry until the call succeeds or handleConnectException throws
        {
          try {
            _userAgent.deleteKPIDef(kpiID);
            break;
          }
          catch (Exception ex) {
            handleConnectException(ex, iReconnectCounter);
            iReconnectCounter++;
          }
        }
        Log.println(2,
                    "UserAgentProxyImpl.deleteKPIDef(): Completed");
      }  // synchronized block
    }

    /**
     * getKPIValue
     *
     * @param  kpiID KPI id
     * @exception RemoteException;ServerOperationFailed
     */
    public long getKPIValue(long kpiID)
     throws RemoteException, ServerOperationFailed {
      // Returns the current value of one KPI from the server.
      synchronized (getSynchronizer()) {
        Log.println(2,
                    "UserAgentProxyImpl.getKPIValue(" + kpiID + "): Started");

        int iReconnectCounter = 0;
        while (true) // retry until the call succeeds or handleConnectException throws
        {
          try {
            Log.println(2,
                        "UserAgentProxyImpl.getKPIValue(): Completed");
            return _userAgent.getKPIValue(kpiID);
          }
          catch (Exception ex) {
            handleConnectException(ex, iReconnectCounter);
            iReconnectCounter++;
          }
        }

      }  // synchronized block
    }

   /**
    * isAdmin
    *
    * @exception RemoteException.
    * @returns true or false
    */
    public boolean isAdmin ()
      throws RemoteException, ServerOperationFailed
    {
      // Asks the server whether this user agent has admin rights.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.isAdmin(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.isAdmin(): Completed");
                   return _userAgent.isAdmin();
               }
               catch (Exception ex) {
                   // If handleConnectException returns, the completion line below is logged even
                   // though no result exists yet, and the call is repeated.
                   handleConnectException (ex, iReconnectCounter);
                   Log.println(2, "UserAgentProxyImpl.isAdmin(): Completed");
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

  /**
   * syncUpWithRepository.
   * Synchronize the current cache with repository.
   */
  public void syncUpWithRepository() throws RemoteException, ServerOperationFailed
  {
    // Asks the server to sync its cache with the repository, with no result.
    synchronized (getSynchronizer()) {
      Log.println(2, "UserAgentProxyImpl.syncUpWithRepository(): Started");

      int iReconnectCounter = 0;
      while (true) // retry until the call succeeds or handleConnectException throws
      {
        try
        {
          _userAgent.syncUpWithRepository();
          break;
        }
        catch (Exception ex) {
          handleConnectException(ex, iReconnectCounter);
          iReconnectCounter++;
        }
      }
      Log.println(2, "UserAgentProxyImpl.syncUpWithRepository(): Completed");
    } // synchronized block
  }

  /**
   * refreshWIforProcess.
   * @return message
   */
  public String refreshWIforProcess(long processInstId, String role, boolean ignoreActivityWithRoleScript, String clientContext) throws RemoteException, ServerOperationFailed {
    // Asks the server to refresh work items for an instance and returns its message string.
    synchronized (getSynchronizer()) {
      Log.println(2, "UserAgentProxyImpl.refreshWIforProcess(" + processInstId + ", " + role + ", " + ignoreActivityWithRoleScript + ", " + clientContext + "): Started");

      int iReconnectCounter = 0;
      while (true) // retry until the call succeeds or handleConnectException throws
      {
        try
        {
          Log.println(2, "UserAgentProxyImpl.refreshWIforProcess(): Completed");
          return _userAgent.refreshWIforProcess(processInstId, role, ignoreActivityWithRoleScript, clientContext);
        }
        catch (Exception ex) {
          handleConnectException (ex, iReconnectCounter);
          iReconnectCounter++;
        }
      }
    }
  }

   /**
    * getActiveProcessInstancesForPlan  
    *
    * @param iPlanId plan identifier.
    * @exception RemoteException.
    * @returns ids of the active process instances.
    */
    public long[] getActiveProcessInstancesForPlan (long iPlanId)
      throws RemoteException, ServerOperationFailed
    {
      // Returns the ids of active instances of a definition.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getActiveProcessInstancesForPlan(" + iPlanId + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getActiveProcessInstancesForPlan(): Completed");
                   // The server method is named getActiveProcessInstancesForProcDef.
                   return _userAgent.getActiveProcessInstancesForProcDef(iPlanId);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }


    /**
     * getAllProcessDefinitionIds
     *
     * @exception RemoteException.
     * @returns all process definition ids.
     */
    public long[] getAllProcessDefinitionIds()
      throws RemoteException, ServerOperationFailed
    {
      // Returns every process definition id the server lists.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAllProcessDefinitionIds(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAllProcessDefinitionIds(): Completed");
                   return _userAgent.getAllProcessDefinitionIds();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }


	/**
	 * deleteSearch
	 *
	 * @param username,searchname;type
	 * @exception RemoteException
	 */
	public void deleteSearch( String username, String searchName, String type)
	  throws RemoteException, ServerOperationFailed {
        // The counter is set before the log line here, unlike most other loops; it makes no
        // difference to the retry rule.
        synchronized (getSynchronizer()) {
		// Counts failed attempts for handleConnectException's limit checks.
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.deleteSearch("+username+", "+searchName+", "+type+"): Started");
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try {
		  	_userAgent.deleteSearch(username,searchName,type);
		  	break;
		  } catch (Exception ex) {
		  	handleConnectException(ex, iReconnectCounter);
		  	iReconnectCounter++;
		  }
		}
		Log.println(2, "UserAgentProxyImpl.deleteSearch(): Completed");
        }  // synchronized block
	}

	/**
	 * getSearch
	 *
	 * @param username,searchname;type
	 * @return SearchStruct
	 * @exception RemoteException;ServerOperationFailed
	 */
	public SearchStruct getSearch(String username,String searchName,String type)
	 throws RemoteException, ServerOperationFailed {
        // Loads one saved search by user, name and type.
        synchronized (getSynchronizer()) {
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.getSearch("+username+", "+searchName+", "+type+"): Started");
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try {
            Log.println(2, "UserAgentProxyImpl.getSearch(): Completed");
		  	return _userAgent.getSearch(username, searchName, type);
		  } catch (Exception ex) {
			handleConnectException(ex, iReconnectCounter);
            Log.println(2, "UserAgentProxyImpl.getSearch(): Completed");
		  	iReconnectCounter++;
		  }
		}
        }  // synchronized block
	}

	/**
	 * createSearch
	 *
	 * @exception RemoteException
	 */
	public void createSearch(SearchStruct sStruct)
	  throws RemoteException, ServerOperationFailed {
        // Stores a new saved search.
        synchronized (getSynchronizer()) {
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.createSearch(): Started");
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try {
		  	_userAgent.createSearch(sStruct);
            Log.println(2, "UserAgentProxyImpl.createSearch(): Completed");
		  	break;
		  } catch (Exception ex) {
			handleConnectException(ex, iReconnectCounter);
            Log.println(2, "UserAgentProxyImpl.createSearch(): Completed");
		  	iReconnectCounter++;
		  }
		}
        }  // synchronized block
	}

	/** 
	 * updateSearch 
	 * 
	 * @exception RemoteException 
	 */ 
	public void updateSearch (SearchStruct sStruct) 
	  throws RemoteException, ServerOperationFailed { 
        // Updates an existing saved search.
        synchronized (getSynchronizer()) {
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.updateSearch(): Started"); 
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try { 
		  	_userAgent.updateSearch(sStruct); 
            Log.println(2, "UserAgentProxyImpl.updateSearch(): Completed");
		  	break; 
		  } catch (Exception ex) { 
			handleConnectException(ex, iReconnectCounter);
            Log.println(2, "UserAgentProxyImpl.updateSearch(): Completed");
		  	iReconnectCounter++; 
		  } 
		} 
        }  // synchronized block
	} 

	/**
	 * getAllSearchs
	 *
	 * @exception RemoteException
	 */
	public SearchStruct[] getAllSearchs(String username, String type)
	  throws RemoteException, ServerOperationFailed {
        // Lists the saved searches of a user and type.
        synchronized (getSynchronizer()) {
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.getAllSearchs("+username+", "+type+"): Started");
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try {
            Log.println(2, "UserAgentProxyImpl.getAllSearchs(): Completed");
		    return _userAgent.getAllSearchs(username, type);
		  } catch (Exception ex) {
			handleConnectException(ex, iReconnectCounter);
            Log.println(2, "UserAgentProxyImpl.getAllSearchs(): Completed");
		  	iReconnectCounter++;
		  }
		}
        }  // synchronized block
	}

	/**
	 * getDefaultSearchQuery
	 *
	 * @exception RemoteException
	 */
	public SearchStruct getDefaultSearchQuery(String username, String type)
	  throws RemoteException, ServerOperationFailed {
        // Returns the default search for a user and type.
        synchronized (getSynchronizer()) {
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.getDefaultSearchQuery("+username+", "+type+"): Started");
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try {
            Log.println(2, "UserAgentProxyImpl.getDefaultSearchQuery(): Completed");
		    return _userAgent.getDefaultSearchQuery(username, type);
		  } catch (Exception ex) {
			handleConnectException(ex, iReconnectCounter);
            Log.println(2, "UserAgentProxyImpl.getDefaultSearchQuery(): Completed");
		  	iReconnectCounter++;
		  }
		}
        }  // synchronized block
	}

	/**
	 * Returns the local client id.
	 */
	public synchronized long getLocalClientId() {

		// Returns the value cached by the last successful getClientId, or -1, without contacting
		// the server.
		return localClientId;
	}


  /**
   * Get the timers of an activity instance.
   *
   * @returns timer status atts.
   */
  public TimerStatusAtt[] getActivityTimers(ProcessInstanceStruct procInstStruct, UserAgentProxy userAgentProxy,
		  									long processInstanceId, long activityInstanceId, String clientContext)
  					throws RemoteException, ServerOperationFailed {

	// Declared outside the lock; it is assigned inside and returned after the lock is released.
	TimerStatusAtt[] retVal;
	
	synchronized (getSynchronizer()) {
  	// procInstStruct is not consulted. The timers come from the proxy passed in, not necessarily
  	// this one, while this session's lock is held around the call.
  	retVal = userAgentProxy.piGetActivityTimers(
		  										processInstanceId,
                                    					activityInstanceId,
                                    					clientContext);

	}	
	return retVal;
  }

  /**
   * Get the timers of a process instance.
   *
   * @returns timer status atts.
   */
  public TimerStatusAtt[] getProcessTimers(ProcessInstanceStruct procInstStruct, UserAgentProxy userAgentProxy,
		  									long processInstanceId, String clientContext)
  	throws RemoteException, ServerOperationFailed {

	TimerStatusAtt[] retVal;

	synchronized (getSynchronizer()) {
	  	// Same delegation as getActivityTimers, at process level; procInstStruct is again not
	  	// used.
	  	retVal = userAgentProxy.piGetProcessTimers(
		  										processInstanceId,
                                    					clientContext);

	}
	return retVal;
  }

	/**
	 * deleteProcessTimer
	 *
	 * @param timerDefinitionId,clientContext
	 * @exception RemoteException.
	 */
  public void deleteProcessTimer (ProcessEditStruct procEditStruct, ProcessDefinitionProxy private_procDefProx,
		  						Vector deVector, UserAgentProxy userAgentProxy,  						
		  						long processInstanceId, long timerDefinitionId, String clientContext)
	  	throws RemoteException, ServerOperationFailed {
		  // Works on the caller's edit structure and the given definition proxy; no retry loop and
		  // no call to this proxy's server object.
		  synchronized (getSynchronizer()) {
		  Log.println (2, "UserAgentProxyImpl.deleteProcessTimer(" +
		  				processInstanceId + ", " + timerDefinitionId + ", " + clientContext + "): Started");
   		  	try{
				// The timer definition is removed through the definition proxy before any timer
				// instance is looked for.
				try {
					private_procDefProx.deleteProcessTimerDefinition(timerDefinitionId, clientContext);
				} catch (ServerOperationFailed sof) {
				         Log.println(0, "ModelConnector.deleteProcessTimer: " + sof);
				         // The inner catch only logs and rethrows. The outer catch below still
				         // wraps the exception in code 10433.
				         throw sof;
				}		          
		  	 
		          TimerInstanceStruct tis;
		          // Assumes procInstStruct and its timers array are set. Each timer instance is
		          // compared by definition id.
		          for (int i=0;i<procEditStruct.procInstStruct.timers.length;i++){
		                  tis = procEditStruct.procInstStruct.timers[i];
		                  if (timerDefinitionId == tis.getTimerDefinitionId()){
		                          // Only the first matching instance id is recorded as a boxed
		                          // Long; the break stops at it. With no match nothing is added.
		                          deVector.addElement(new Long(tis.getTimerInstanceId()));
		                          break;
		                  }
		          }
		          // Set even when no instance matched, because removing the definition already
		          // changed the structure.
		          procEditStruct.processStructureModified = true;
		  }catch (Exception ex) {
		          // Every failure, including runtime ones such as a missing timers array, leaves
		          // as code 10433 with the original as its cause.
		          ServerOperationFailed sof = new ServerOperationFailed(10433, ex);
		          Log.println(0, "ModelConnector.deleteProcessTimer: " + sof);
		          throw sof;
	          }

	          Log.println (2, "UserAgentProxyImpl.deleteProcessTimer(): Completed");
	 	    }
      }

	/**
	 * deleteActivityTimer
	 *
	 * @param activityDefinitionId,timerDefinitionId,clientContext
	 * @exception RemoteException.
	 */
	public void deleteActivityTimer (ProcessEditStruct procEditStruct, ProcessDefinitionProxy private_procDefProx, 
							Vector deVector, UserAgentProxy userAgentProxy,  						
							long processInstanceId,
			                long activityDefinitionId, long timerDefinitionId,
			                String clientContext)
		                  throws RemoteException, ServerOperationFailed {
		  // Like deleteProcessTimer, it edits the caller's structures and makes no direct server
		  // call.
		  synchronized (getSynchronizer()) {
		  Log.println (2, "UserAgentProxyImpl.deleteActivityTimer(" +
		  				processInstanceId + ", " + activityDefinitionId + ", " + timerDefinitionId + ", " + clientContext + "): Started");
		
		try{
		    boolean actInstFound = false;

		    // The activity is found by definition id. The first activity instance with that id is
		    // used.
		    int procInstStructActsLen = procEditStruct.procInstStruct.activities.length;
		    ActivityInstanceStruct actStruct = null;
		    for (int i=0; i<procInstStructActsLen;i++){
		      if (activityDefinitionId == procEditStruct.procInstStruct.activities[i].getActivityDefinitionId()){
		        actStruct = procEditStruct.procInstStruct.activities[i];
		        actInstFound = true;
		        break;
		      }
		    }
		    // Checked before anything is deleted, so an unknown activity leaves the definition and
		    // the vector unchanged.
		    if (! actInstFound){
		      ServerOperationFailed sof = new ServerOperationFailed(10015);
		      sof.setParam(0, Long.toString(activityDefinitionId));
		      // This throw is caught by the catch below and wrapped in code 10452, with this
		      // exception, which carries the id as parameter 0, as its cause.
		      throw sof;
		    }
		    
		    // Removes the timer definition only after the activity was found.
		    private_procDefProx.deleteActivityTimerDefinition(activityDefinitionId, timerDefinitionId, clientContext);
		    // record the matching timer instance as deleted
		    TimerInstanceStruct[] tiStructs = actStruct.getTimers();
		    int tiStructsLen = tiStructs.length;
		    TimerInstanceStruct tis;
		    // Records the first timer instance of the activity with the matching definition id;
		    // with none, the vector stays as it was.
		    for (int i=0;i<tiStructsLen;i++){
		            tis = tiStructs[i];
		            if (timerDefinitionId == tis.getTimerDefinitionId()){
		              deVector.addElement(new Long(tis.getTimerInstanceId()));
		              break;
		            }
		    }
		    // Set even if no timer instance matched, since the definition was already deleted.
		    procEditStruct.processStructureModified = true;
		  }catch (Exception ex) {
		    // All failures leave as code 10452 with the original as cause.
		    ServerOperationFailed sof = new ServerOperationFailed(10452, ex);
		    Log.println(0, "ModelConnector.deleteActivityTimerDefinition: " + sof);
		    throw sof;
		  }
		
		  Log.println (2, "UserAgentProxyImpl.deleteActivityTimer(): Completed");
		  }
	}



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
        // No server call: only records the id as ignored and marks the structure modified, so
        // nothing changes on the server until the caller commits the edit.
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
        // Pure local conversion, with no lock or retry, since no remote call is made.
        Log.println(2, "UserAgentProxyImpl.convertFromByteArrayOrXML(): Started");
        try {
            Log.println(2, "UserAgentProxyImpl.convertFromByteArrayOrXML(): Completed");
            return NameValueSet.convertFromByteArray(content);
        }
        catch (Exception exc) {
            // Any conversion failure becomes code 10017 with the original as cause.
            ServerOperationFailed sof = new ServerOperationFailed(10017, exc);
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
        try {
            Log.println(2, "UserAgentProxyImpl.convertToByteArrayOrXML(): Completed");
            // The completion log comes before the conversion, which may still throw.
            return NameValueSet.convertToByteArray(nvSet);
        }
        catch (Exception exc) {
            // Uses the same code 10017 as the reverse conversion.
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
        // Here the counter is raised after the try-catch. A success breaks before reaching it, so
        // it counts only failures.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.createGroup(): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.createGroup(group);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                // Reached only after handleConnectException returned, so the next failure is
                // judged with a count one higher.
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
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.isGroup(" + groupName + "): Started");
            GroupStruct result = null;
            int counter = 0;
            while (true) {
                try {
                    // Exists only to test for existence: any non-null group from the server means
                    // true. The second argument is false here, but true in getGroup.
                    result = _userAgent.getGroup(groupName, false);
                    break;
                }
                catch(Exception exc) {
                    handleConnectException(exc, counter);
                }
                counter++;
            }
            Log.println(2, "UserAgentProxyImpl.isGroup(): Completed");
            // If the server returns null for an unknown name, the answer is false; a failure in
            // the call throws instead.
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
            GroupStruct result = null;
            int counter = 0;
            while (true) {
                try {
                    // Same server call as isGroup, but with true as the second argument, and the
                    // struct itself is returned.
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
            UserStruct result = null;
            int counter = 0;
            while (true) {
                try {
                    // Returns the server's user struct, or null if the server gives none.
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
            UserStruct[] result = null;
            int counter = 0;
            while (true) {
                try {
                    // Also called by getSuperUsers, which returns the same result.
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
                    // Returns the raw ArrayList of members from the server.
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
                    // Replaces a group's data on the server.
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
                    // Deletes a group by name.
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
                    // Creates a user from the given struct.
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
            // Masks the password in the trace; only the user id is logged.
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
            // Both passwords are masked in the log line.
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
                    // Deletes a user by id.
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
                    // Returns every group the server knows.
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
                    // Returns the groups of one user.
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
                    // Returns the users the server reports as active.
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
                    // Nests one group inside another, child first.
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
                    // Reverses addGroupToGroup, with the same argument order.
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
            // The group is passed as a struct here, while removeUserFromGroup takes a name.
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
                    // Removes a user from a group named as a string.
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
                    // Returns straight from the try; the counter below runs only after a failed
                    // attempt.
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
            Log.println(2, "UserAgentProxyImpl.getApplicationState(" + applicationName + "): Started");
            int counter = 0;
            while (true) {
                try {
                    Log.println(2, "UserAgentProxyImpl.getApplicationState(): Completed");
                    // Returns the server's int state for the named application.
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
                    // Always passes true as the second argument; callers cannot change it.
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
                    // Starts an application, again with true fixed as the second argument.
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
                    // Stops an application, with the same fixed true argument.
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
                    // Uninstalls an application, with the same fixed true argument.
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
                    // Updates an application, with the same fixed true argument.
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
        synchronized (getSynchronizer()) {
            // Not retried: any exception from this call goes straight to the caller, and no
            // reconnect is attempted.
            return _userAgent.getUDAsForProcessInstances(processInstanceIds);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Map getChoicesForWorkItems(long[] workItemIds)
    throws RemoteException,
           ServerOperationFailed {
        synchronized (getSynchronizer()) {
            // Like getUDAsForProcessInstances, a single call under the lock with no retry loop.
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
            Log.println(2, 
                    "UserAgentProxyImpl.piRecall(" + callingPIId + "," + calleePIId + "," + waitingWI + "): Started");
            int counter = 0;
            while (true) {
                try {
                    _userAgent.piRecall(callingPIId, calleePIId, waitingWI);
                    // Logged inside the try, so the completion line appears only for a successful
                    // call.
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
                    // Cancels one timer instance of a process.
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
                    // Moves a timer's expiry to expTime, passed through as a long.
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
                    // Resets a timer instance.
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




	
	/**
	 * This method expires a timer of a process instance.
	 * 
	 * @param piId -> the instance id of the holding process instance.
	 * @param tiId -> the instance id of the timer.
	 */
	public void expireTimer(long piId, long tiId) throws java.rmi.RemoteException,
			ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.expireTimer(" + piId+", "+tiId+"): Started");
			int counter=0;
			while(true) {
				try {
					// Forces a timer to expire now.
					this._userAgent.expireTimer(piId,tiId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e,counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.expireTimer(): Completed");
		}
	}
	
	/**
	 * This method is used to add comments to a process.
	 * 
	 * @param commentStruct	: CommentStruct represents the comment to be added.
	 * @param piId	: Process instance id to which comment is to be added.
	 * @return 		:  Struct with added comment attributes.
	 */
	public CommentStruct addComment(CommentStruct commentStruct, long piId) throws ServerOperationFailed, RemoteException
	{
		synchronized (getSynchronizer()) {
		
			Log.println(2, "UserAgentProxyImpl.addComment(commentStruct, " +commentStruct+ "piId, "+piId + "): Started");
			int counter=0;
			while(true) {
				try {
					Log.println(2, "UserAgentProxyImpl.addComment(): Completed");
					// Returns from the try with the struct the server created for the comment.
					return this._userAgent.addComment(commentStruct,piId);
				} catch (java.lang.Exception e) {
					handleConnectException(e,counter);
					counter++;
				}
			}			
		}
	}

	/**
	 * This method is used to get the comments for a particular process.
	 * 
	 * @param piId process instance id
	 * @param commentType type of the comments to retrieve
	 * @param consumerId consumer id of the comments to retrieve
	 * @return the comments of the process instance
	 */
	public CommentStruct[] getComments(long piId,int commentType, long consumerId)
		throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.ServerOperationFailed 
	{
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getComments(piId, " +piId+ "commentType, "+commentType +"consumerId "+ consumerId +"): Started");
				int counter=0;
				while(true) {
					try {
						Log.println(2, "UserAgentProxyImpl.getComments(): Completed");
						// Returns the comments that match the type and consumer id.
						return this._userAgent.getComments(piId,commentType,consumerId);
					} catch (java.lang.Exception e) {
						handleConnectException(e,counter);
						counter++;
					}
				}			
		}
	}
	

	/**
	 * Delete a comment.
	 * @param commentStruct	: The Comment to be deleted.
	 * @param piId			: The id of the corresponding Process Instance.
	 */
	public void deleteComment(CommentStruct commentStruct, long piId)
		throws ServerOperationFailed, RemoteException 
	{
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.deleteComment(commentStruct, " +commentStruct+ "piId "+piId + "): Started");
				int counter=0;
				while(true) {
					try {
						// Deletes a comment, identified by the struct and the instance id.
						this._userAgent.deleteComment(commentStruct,piId);
						break;
					} catch (java.lang.Exception e) {
						handleConnectException(e,counter);
						counter++;
					}
				}
			Log.println(2, "UserAgentProxyImpl.deleteComment(): Completed");
		}
	}

	/**
	 * Get the application variables associated with the given application.
	 * 
	 * @param appId
	 *            represents the application id wherein the interested
	 *            application variables might be found.
	 * 
	 * @return a Properties object containing the application variables
	 */
	public Properties getApplicationVariables(String appId) throws
			ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getApplicationVaribales(" + appId + "): Started");
			int counter = 0;
			while (true) {
				try {
					// Assigned and logged inside the try, so the completion line marks a real
					// success.
					Properties p = this._userAgent.getApplicationVariables(appId);
					Log.println(2, "UserAgentProxyImpl.getApplicationVaribales(" + appId + "): Completed");
					return p;
				} catch (Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
		}
	}

	/**
	 * Set the application variables associated with the given application.
	 * 
	 * @param appId
	 *            represents the application id wherein the interested
	 *            application variables might be found.
	 * @param properties
	 *            the application variables to set
	 */
	public void setApplicationVariables(String appId, Properties properties) throws
			ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.setApplicationVariables(" + appId + "): Started");
			int counter = 0;
			while (true) {
				try {
					// Stores application variables on the server.
					this._userAgent.setApplicationVariables(appId, properties);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.setApplicationVariables(): Completed");
		}
	}
	
	
	/**
	 * Get the List of users that have "super user" rights
	 * 
	 * @return array of super user structs, as returned by the server's local users.
	 */
	public UserStruct[] getSuperUsers() throws ServerOperationFailed,
			java.rmi.RemoteException {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getSuperUsers(): Started");
			UserStruct result[] = null;
			int counter = 0;
			while (true) {
				try {
					// Calls the same server method as getLocalUsers, so the result is the full
					// list of local users.
					result = this._userAgent.getLocalUsers();
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getSuperUsers(): Completed");
			return (result);
		}
	}

	/**
	 * Creates the tenant.
	 * 
	 * @param tenantStruct
	 * @param properties
	 *            A Properties object containing the tenant-specific
	 *            properties.
	 * @return String the tenant id
	 */
	public String createTenant(TenantStruct tenantStruct, Properties properties)
			throws ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.createTenant(" + tenantStruct + ", "
							+ properties + "): Started");
			int counter = 0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.createTenant(): Completed");
					// Returns the tenant id the server assigns.
					return this._userAgent.createTenant(tenantStruct,properties);
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
		}
	}

	/**
	 * Deletes the tenant
	 * 
	 * @param tenantId
	 */
	public void deleteTenant(String tenantId) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.deleteTenant(" + tenantId+ "): Started");
			int counter = 0;
			while (true) {
				try {
					// Deletes a tenant by id.
					this._userAgent.deleteTenant(tenantId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.deleteTenant(): Completed");
		}
	}

	/**
	 * Get the List of tenants.
	 * 
	 * @return an array of TenantStruct objects
	 */
	public TenantStruct[] getTenants() throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getTenants(): Started");
			TenantStruct[] result = null;
			int counter = 0;
			while (true) {
				try {
					// Returns the server's list of tenants.
					result = this._userAgent.getTenants();
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getTenants(): Completed");
			return (result);
		}
	}

	/**
	 * Get the tenant details based on the tenant Id.
	 * 
	 * @param tenantId
	 * @return tenant struct corresponding to the tenantId.
	 */
	public TenantStruct getTenant(String tenantId) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getTenant(" + tenantId
							+ "): Started");
			TenantStruct result = null;
			int counter = 0;
			while (true) {
				try {
					// Returns one tenant's struct.
					result = this._userAgent.getTenant(tenantId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getTenant(): Completed");
			return (result);
		}
	}

	/**
	 * Modifies the general data of a tenant
	 * 
	 * @param tenantStruct
	 */
	public void updateTenant(TenantStruct tenantStruct) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.updateTenant(" + tenantStruct + "): Started");
			int counter = 0;
			while (true) {
				try {
					// Updates a tenant's general data.
					this._userAgent.updateTenant(tenantStruct);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.updateTenant(): Completed");
		}
	}

	/**
	 * Activates the tenant.
	 * 
	 * @param tenantId
	 */
	public void activateTenant(String tenantId) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.activateTenant("
							+ tenantId + "): Started");
			int counter = 0;
			while (true) {
				try {
					// Activates a tenant.
					this._userAgent.activateTenant(tenantId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.activateTenant(): Completed");
		}
	}

	/**
	 * Deactivates the tenant
	 * 
	 * @param tenantId
	 */
	public void deactivateTenant(String tenantId) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.deactivateTenant("
							+ tenantId + "): Started");
			int counter = 0;
			while (true) {
				try {
					// Deactivates a tenant.
					this._userAgent.deactivateTenant(tenantId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.deactivateTenant(): Completed");
		}
	}

	/**
	 * Gets the tenant properties.
	 * 
	 * @param tenantId
	 * @param retrievePwds whether passwords are to be retrieved
	 * @return a Properties Object containing the tenant-specific
	 *         properties
	 */
	public Properties getTenantProperties(String tenantId,
			boolean retrievePwds) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getTenantProperties("
							+ tenantId + ", " + retrievePwds + "): Started");
			Properties result = null;
			int counter = 0;
			while (true) {
				try {
					// retrievePwds is passed through, so the server decides whether passwords are
					// included.
					result = this._userAgent.getTenantProperties(tenantId,retrievePwds);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getTenantProperties(): Completed");
			return (result);
		}
	}

	/**
	 * Sets properties of a tenant
	 * 
	 * @param tenant
	 * @param newProperties
	 */
	public void setTenantProperties(String tenant, Properties newProperties)
			throws ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.setTenantProperties("
							+ tenant + ", " + newProperties + "): Started");
			int counter = 0;
			while (true) {
				try {
					// Replaces a tenant's properties with the given set.
					this._userAgent.setTenantProperties(tenant, newProperties);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.setTenantProperties(): Completed");
		}
	}

	/**
	 * Sets the server's system properties.
	 * 
	 * @param p
	 *            the system properties
	 */
	public void setSystemProperties(Properties p) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.setSystemProperties("
							+ p + "): Started");
			int counter = 0;
			while (true) {
				try {
					// The server-side name is setServerProperties.
					this._userAgent.setServerProperties(p);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.setSystemProperties(): Completed");
		}
	}

	/**
	 * Get the server's system properties.
	 * 
	 * @param retrievePwds whether passwords are to be retrieved
	 * @return the system properties
	 */
	public Properties getSystemProperties(boolean retrievePwds)
			throws ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getSystemProperties("
							+ retrievePwds + "): Started");
			// This empty Properties object is always replaced before the return, because the loop
			// leaves only after a successful assignment.
			Properties props = new Properties();
			int counter = 0;
			while (true) {
				try {
					// The server-side name is getServerProperties.
					props = this._userAgent.getServerProperties(retrievePwds);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getSystemProperties(): Completed");
			return (props);
		}
	}

	/**
	 * helps a client logon in the context of the specified application
	 * 
	 * @param appId
	 * @return the application container id
	 */
	public long chooseApplication(String appId) throws ServerOperationFailed, 
	java.rmi.RemoteException {

		// Also records the id in choosenApplication, which reconnect uses to choose the
		// application again after a reconnection.
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.chooseApplication(" + appId + "): Started");
			long result = -1;
			int counter=0;
			while(true) {
				try {
					// Stored before the call, so the id is kept even if this attempt fails, and a
					// reconnect triggered by the failure already sends it again.
					this.choosenApplication=appId;
					// Returns the server's application container id; the -1 start value never
					// reaches the caller.
					result = this._userAgent.chooseApplication(appId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e,counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.chooseApplication(): Completed");
			return result;
		}
	}
	
	/**
	 * Create an Application Space.
	 * 
	 * @param appId 
	 * 				- The Application ID of the application whose space is to be created.
	 * @param ownerGroupId
	 * 				- The group that will own the Application.
	 */
	public void createApplicationSpace(String appId, String ownerGroupId) 
	throws ServerOperationFailed, RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.createApplicationSpace(" + appId + ", " + ownerGroupId + "): Started");
			int counter = 0;
			while (true) {
				try {
					// Creates an application space owned by the given group.
					this._userAgent.createApplicationSpace(appId, ownerGroupId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.createApplicationSpace(): Completed");
		}
	}
	
	/**
	 * Triggers a refresh of the user profile cache.
	 */
	public void refreshAllUsersProfileCache() throws ServerOperationFailed, RemoteException {
	
		synchronized (getSynchronizer()) {
			
			Log.println(2, "UserAgentProxyImpl.refreshAllUsersProfileCache(): Started");
			int counter = 0;
			while (true) {
				try {
					// Asks the server to refresh its user profile cache.
					this._userAgent.refreshAllUsersProfileCache();
					break;
				}	
				catch (java.lang.Exception e) {
					
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.refreshAllUsersProfileCache(): Completed");
		}
	}
	
	/**
	* Gives the Name of Application Folder
	*@param appId Application Id
	*@return Application Folder Name
	*
	**/
        public String getApplicationRootFolderName(String appId)
            throws ServerOperationFailed, java.rmi.RemoteException
        {
            synchronized (getSynchronizer()){
                Log.println(2,"UserAgentProxyImpl.refreshAllUsersProfileCache(): Started");
                int counter=0;
                while (true)
                {
                    try
                    {
                        Log.println(2,"UserAgentProxyImpl.refreshAllUsersProfileCache(): Completed");
                        // Returns the folder name the server reports for the application.
                        return this._userAgent.getApplicationRootFolderName(appId);
                    }
                    catch (Exception e)
                    {
                        handleConnectException(e, counter);
                        counter++;
                    }
                }
            }
        }
	// ESC IMPLEMENTATION METHODS - START
	
	/**
	 * Get the team members associated to this user as a String array of ids
	 * @param managerId
	 *     id of the user whose team members are desired
	 * @throws ServerOperationFailed
	 * @return String[]
	 *     array of team-member ids
	 */	
	public String[] getTeamMembers(String managerId) throws java.rmi.RemoteException, ServerOperationFailed
	{
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getTeamMembers(" + managerId + "): Started");
			int counter = 0;
			while (true) {
				// Declared inside the loop, so each attempt starts with a fresh variable that the
				// return reads only after a successful call.
				String[] members;
				try {
					boolean getAllManagers = false;
					// The same server call serves getManagers; false here asks for team members.
					members = this._userAgent.getTeamMembersOrManagers(managerId, getAllManagers);
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
					// Goes to the next attempt without reaching the return.
					continue;
				}
				Log.println(2, "UserAgentProxyImpl.getTeamMembers: Completed");
				return members;
			}
		}
	}

	/**
	 * Get this user's list of managers 
	 * @param userId
	 *     id of the user whose managers are desired
	 * @throws ServerOperationFailed
	 * @return String[]
	 *     array of manager ids
	 */	
	public String[] getManagers(String userId)  throws java.rmi.RemoteException, ServerOperationFailed
	{
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getManagers(" + userId + "): Started");
			int counter = 0;
			while (true) {
				String[] managers;
				try {
					boolean getAllManagers = true;
					// true selects managers in the shared getTeamMembersOrManagers call.
					managers = this._userAgent.getTeamMembersOrManagers(userId, getAllManagers);
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
					continue;
				}
				Log.println(2, "UserAgentProxyImpl.getManagers: Completed");
				return managers;
			}
		}
	}

	
	/**
	 * Get work allocated to members of a team, as an array of WorkStatusStruct
	 * @param managerId
	 * @param userAttributes
	 * @param startTime
	 * @throws ServerOperationFailed
	 * @return WorkStatusStruct
	 */	
	public WorkStatusStruct[] getTeamWorkStatus(String managerId, String[] userAttributes, long startTime)  throws java.rmi.RemoteException, ServerOperationFailed
	{
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getTeamWorkStatus(" + managerId + "," + startTime + "): Started");
			WorkStatusStruct[] work = null;
			int counter = 0;
			while (true) {
				try {
					// Attributes and start time are passed through unchanged.
					work = this._userAgent.getTeamWorkStatus(managerId, userAttributes, startTime);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getTeamWorkStatus: Completed");
			return (work);
		}
	}
	
	// ESC IMPLEMENTATION METHODS - END


	/**
	 * This method is to abort an activity instance.
	 */
	public void acitivityInstanceAbort(long piId, long aiId, String context) 
		throws RemoteException, ServerOperationFailed  {
		
		
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.acitivityInstanceAbort(" + aiId+ "): Started");
			
			int counter=0;
			while(true) {
				try {
					// The server method keeps the spelling acitivityInstanceAbort.
					this._userAgent.acitivityInstanceAbort(piId, aiId, context);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e,counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.acitivityInstanceAbort(): Completed");
		}
	}	

	/**
	 * Starts a process instance from a system process definition.
	 */
	public long pdStartProcessFromSystemPD(String asyncContextId) 
		throws RemoteException, ServerOperationFailed  {
		
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.pdStartProcessFromSystemPD(" + asyncContextId+ "): Started");
			// The -1 start value never reaches the caller.
			long piId=-1;
			int counter=0;
			
			while(true) {
				try {
					// Starts the process from the async context id and returns the new instance
					// id.
					piId=this._userAgent.pdStartProcessFromSystemPD(asyncContextId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e,counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.pdStartProcessFromSystemPD(): Completed");
			return piId;
		}
	}
	
	/**
	 * Update the owner of the application space
	 * 
	 * @param appId
	 * @param ownerGroupId
	 */
	public void updateApplicationOwner(String appId, String ownerGroupId)
			throws ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.updateApplicationOwner(" + appId + ", "+ownerGroupId+"): Started");
			int counter = 0;
			while (true) {
				try {
					// Changes which group owns the application space.
					this._userAgent.updateApplicationOwner(appId,ownerGroupId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.updateApplicationOwner(): Completed");
		}
	}
	
	/**
	 * Get a URL for referring to the specified object
	 * 
	 * @param objectType
	 * @param objectId
	 * @param additionalParameters
	 * @return URL pointing to given objectId of give objectType
	 */
	public String getObjectURL(int objectType, long objectId,
			String[] additionalParameters) throws ServerOperationFailed,
			java.rmi.RemoteException {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getObjectURL("
							+ objectType + ", " + objectId + "): Started");
			String result = null;
			int counter = 0;
			while (true) {
				try {
					// Returns the URL string the server builds for the object type and id.
					result = this._userAgent.getObjectURL(objectType, objectId, additionalParameters);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getObjectURL(): Completed");
			return (result);
		}
	}
	
	/**
	 * This method returns a list of Timers whose holding process instance belongs to the
	 * application, with the provided id.
	 * 
	 * @param	applicationId	id of the application whose timers are desired
	 * @return	an array of scheduler timers that are part of this application
	 */	
	public TimerInstanceStruct[] getProcessSchedulerTimers(String applicationId)
		throws RemoteException, ServerOperationFailed 
	{
		// Declared outside the lock and returned after it is released; only the loop assigns it.
		TimerInstanceStruct[] appTimers = null;
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getProcessSchedulerTimers(" + applicationId + "): Started");
			int counter = 0;
			while (true) {
				try {
					appTimers = this._userAgent.getProcessSchedulerTimers(applicationId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getProcessSchedulerTimers(): Completed");
		}
		return(appTimers);
	}	
	
	/**
	 * Unlike its neighbours it writes no trace lines, so only failures show in the log, through
	 * handleConnectException.
	 */
	public void unlockProcessDefinition(long procDefId, String clientContext)
		throws RemoteException, ServerOperationFailed
	{
		synchronized (getSynchronizer()) {
			int counter = 0;
			while (true) {
				try {
					this._userAgent.unlockProcessDefinition(procDefId, clientContext);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
		}
	}
	
	/**
	 * Same untraced loop as unlockProcessDefinition, for a process instance.
	 */
	public void unlockProcessInstance(long procInstId, String clientContext)
		throws RemoteException, ServerOperationFailed
	{
		synchronized (getSynchronizer()) {
			int counter = 0;
			while (true) {
				try {
					this._userAgent.unlockProcessInstance(procInstId, clientContext);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
		}
	}

	/**
	 * Not locked and not retried. It checks the session's chosen application against the container
	 * id and throws code 32230 on a mismatch.
	 */
	public void validateSecurityConstraint(long appContainerId) throws RemoteException,
			ServerOperationFailed {

		// This long local hides the String field of the same name. The session reports the chosen
		// application as a number, and -1 is the case with no application.
		long choosenApplication = _wfSession.getChoosenApplcation();
		UserAgentServiceProxy serverProxy;
		try {
			// Failure to reach the server proxy is wrapped without a retry.
			serverProxy = _wfSession.getServer();
		} catch (Exception e) {
			throw new ServerOperationFailed(e);
		}
		// Read once for the no-application case below; the comparison ignores letter case.
		String appSecurityMode = serverProxy.getAppSecurityMode();

		// With no chosen application, only the mode value Secure rejects the call. Example: mode
		// secure gives 32230, any other mode passes.
		if (choosenApplication == -1) {
			if ("Secure"
					.equalsIgnoreCase(appSecurityMode)) {
				// this session is not having any app and so other app cannot be worked with
				ServerOperationFailed sof = new ServerOperationFailed(
						32230);
				Log.println(0, "UserAgentProxyImpl.validateSecurityConstraint(): " + sof);
				throw sof;
			}
		} else {
			// With an application chosen, the ids must match. Example: chosen 7 and container 7
			// passes, chosen 7 and container 9 throws 32230.
			if (choosenApplication != appContainerId) {
				ServerOperationFailed sof = new ServerOperationFailed(
						32230);
				Log.println(0, "UserAgentProxyImpl.validateSecurityConstraint(): " + sof);
				throw sof;
			}
		}

	}


	/**
	 * A server request for the retry loop of call().
	 */
	private interface Request {
		/**
		 * One attempt at a server call; call runs it again after each failure that
		 * handleConnectException lets through.
		 */
		Object send() throws Exception;
	}

	/**
	 * Sends a request under the session synchronizer, retrying it after connection failures the
	 * way the forwarding methods above do; handleConnectException throws when no retry is due.
	 */
	private Object call(String name, Request request) throws RemoteException, ServerOperationFailed {
		// The lock covers all attempts and reconnections, as in the hand-written loops.
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl." + name + "(): Started");
			// Counts failed attempts for handleConnectException's limit checks.
			int reconnectCntr = 0;
			while (true) {
				try {
					Object result = request.send();
					// Logged only after a successful send, so the completion line marks a real
					// result.
					Log.println(2, "UserAgentProxyImpl." + name + "(): Completed");
					return result;
				} catch (Exception e) {
					// Post-increment gives 0 for the first failure, then 1, and so on. A throw
					// from handleConnectException leaves the loop and the lock.
					handleConnectException(e, reconnectCntr++);
				}
			}
		}
	}

	public Hashtable getPIWorkListUda(long processInstanceId, String clientContext) throws RemoteException, ServerOperationFailed {
		// The cast runs after call returns, so a wrong result type fails with ClassCastException
		// outside the retry loop.
		return (Hashtable) call("getPIWorkListUda", () -> _userAgent.getPIWorkListUda(processInstanceId, clientContext));
	}

	public ElementIteratorProxy niGetHistory(long pinstId, long ninstId, String clientContext) throws RemoteException, ServerOperationFailed {
		// The iterator proxy is built inside the request, so a failure while building it is
		// retried along with the server call.
		return (ElementIteratorProxy) call("niGetHistory", () -> new ElementIteratorProxy(_userAgent.niGetHistory(pinstId, ninstId, clientContext), this));
	}

	public boolean dmsIsResourceExists(String path, boolean isFolder) throws RemoteException, ServerOperationFailed {
		// The lambda boxes the boolean; the cast and unboxing here turn it back into a primitive.
		return (Boolean) call("dmsIsResourceExists", () -> _userAgent.dmsIsResourceExists(path, isFolder));
	}

	public boolean runningProcessForPDExists(long procId) throws RemoteException, ServerOperationFailed {
		// Same boxing round trip as dmsIsResourceExists.
		return (Boolean) call("runningProcessForPDExists", () -> _userAgent.runningProcessForPDExists(procId));
	}

	public String[] getApplicationComplexDataTypes(String applicationName) throws RemoteException, ServerOperationFailed {
		// Returns the array as received from the server.
		return (String[]) call("getApplicationComplexDataTypes", () -> _userAgent.getApplicationComplexDataTypes(applicationName));
	}

	/**
	 * The notification queues exist only while notifications are not disabled for this client
	 * (see UserAgentServiceProxyImpl).
	 */
	public boolean isSQNotificationEnabled() {
		// Reads a static field, so the answer is the same for every proxy in the JVM rather than
		// specific to this session.
		return UserAgentServiceProxyImpl.sqntfxQ != null;
	}

	public int getProcessDefinitionSequenceId(long processDefinitionKey, String tenantId) throws RemoteException, ServerOperationFailed {
		// The int is boxed by the lambda and unboxed here after the cast.
		return (Integer) call("getProcessDefinitionSequenceId", () -> _userAgent.getProcessDefinitionSequenceId(processDefinitionKey, tenantId));
	}

	public int getProcessInstanceSequenceId(long processInstanceKey, String tenantId) throws RemoteException, ServerOperationFailed {
		// Instance counterpart of getProcessDefinitionSequenceId.
		return (Integer) call("getProcessInstanceSequenceId", () -> _userAgent.getProcessInstanceSequenceId(processInstanceKey, tenantId));
	}

	public void validateContent(String propertyName, String propertyValue, String tenantId, long processInstanceId) throws RemoteException, ServerOperationFailed {
		// A void server call is adapted to Request by returning null, which is ignored here.
		call("validateContent", () -> { _userAgent.validateContent(propertyName, propertyValue, tenantId, processInstanceId); return null; });
	}

	public void validateContent(String propertyName, String propertyValue, String tenantId, ProcessDefinitionStruct planDefStruct) throws RemoteException, ServerOperationFailed {
		// Overload that validates against a definition structure instead of an instance id.
		call("validateContent", () -> { _userAgent.validateContent(propertyName, propertyValue, tenantId, planDefStruct); return null; });
	}

	public String getShortNameForNamespace(String nameSpace, String tenantId) throws ServerOperationFailed, RemoteException {
		// Returns the short name the server maps the namespace to.
		return (String) call("getShortNameForNamespace", () -> _userAgent.getShortNameForNamespace(nameSpace, tenantId));
	}

	public void setApplicationRootPath(String appName) throws RemoteException, ServerOperationFailed {
		// Void call adapted the same way as validateContent.
		call("setApplicationRootPath", () -> { _userAgent.setApplicationRootPath(appName); return null; });
	}

	public String[] getComplexUdaXPathsForApplication(String applicationName, String tenantId) throws RemoteException, ServerOperationFailed {
		// Returns the server's array of paths for the application.
		return (String[]) call("getComplexUdaXPathsForApplication", () -> _userAgent.getComplexUdaXPathsForApplication(applicationName, tenantId));
	}

	public String getExternalizedUDAValue(String tenantId, String uda, String applicationName, long processInstanceId) throws RemoteException, ServerOperationFailed {
		// Returns the server's string for the named attribute.
		return (String) call("getExternalizedUDAValue", () -> _userAgent.getExternalizedUDAValue(tenantId, uda, applicationName, processInstanceId));
	}

	public void resumeDebug(long workItemId, long processInstanceId, int mode) throws RemoteException, ServerOperationFailed {
		// Void call; the null result from the lambda is discarded.
		call("resumeDebug", () -> { _userAgent.resumeDebug(workItemId, processInstanceId, mode); return null; });
	}

	public void changeDebugMode(long pid, long wid, int mode) throws RemoteException, ServerOperationFailed {
		// Void call that changes the debug mode of a work item.
		call("changeDebugMode", () -> { _userAgent.changeDebugMode(pid, wid, mode); return null; });
	}

	public ServerStatusStruct[] getAllServerStatus() throws RemoteException, ServerOperationFailed {
		// Status of all servers, as an array.
		return (ServerStatusStruct[]) call("getAllServerStatus", () -> _userAgent.getAllServerStatus());
	}

	public long executeLocalJMSTest() throws RemoteException, ServerOperationFailed {
		// The long is boxed and unboxed in the same way as the int results above.
		return (Long) call("executeLocalJMSTest", () -> _userAgent.executeLocalJMSTest());
	}

	public JMSStatusStruct[] executeGlobalJMSTest(long signature) throws RemoteException, ServerOperationFailed {
		// Returns the status array for the given signature.
		return (JMSStatusStruct[]) call("executeGlobalJMSTest", () -> _userAgent.executeGlobalJMSTest(signature));
	}

	public JMSStatusStruct[] getLocalJMSTestReport(long signature) throws RemoteException, ServerOperationFailed {
		// Report for a previous local test, identified by its signature.
		return (JMSStatusStruct[]) call("getLocalJMSTestReport", () -> _userAgent.getLocalJMSTestReport(signature));
	}

	public WFObjectSearchResultWrapper search(WFObjectSearchStruct wfObjectSearchStruct) throws RemoteException, ServerOperationFailed {
		// Passes the search struct through and returns the wrapper as received.
		return (WFObjectSearchResultWrapper) call("search", () -> _userAgent.search(wfObjectSearchStruct));
	}
}
