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
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.serveree.intf.UserAgentSR;

import java.rmi.RemoteException;

// A proxy that forwards user agent calls to the server and retries them after connection failures.
public class UserAgentProxyImpl implements UserAgentProxy {

    /**
     * The synchronizer of this session serializes the forwarding calls through this proxy.
     */
    private final WFSessionImpl _wfSession; 
    /**
     * This is the remote user agent every call forwards to. It is null before setWrappedObject and
     * after logout. A null here makes the forwarded call throw inside the try, so the retrying
     * methods pass that exception to handleConnectException like any other failure.
     */
    private UserAgentSR _userAgent = null;
    /**
     * Holds the last id returned by getClientId. It stays -1 until that call succeeds.
     */
    private long localClientId = -1;
    private final ReconnectionSettingsProvider rsProvider;

    private boolean isWeblogic = false;
    private String choosenApplication = null; 
    
    /**
     * Keeps the session and the reconnection settings. The remote user agent is supplied later
     * through setWrappedObject.
     */
    public UserAgentProxyImpl (WFSessionImpl wfs, ReconnectionSettingsProvider reconnectSettingsProvider) {
        Log.println(2, "UserAgentProxyImpl(WFSessionImpl wfs, ReconnectionSettingsProvider reconnectSettingsProvider): Inside Constructor");
        _wfSession = wfs;
        this.rsProvider = reconnectSettingsProvider;
    }    
    
    /**
     * The lock comes from the session, so the forwarding methods serialize on it rather than on
     * this proxy.
     */
    public SessionSynchronizer getSynchronizer() {
         return _wfSession.getSynchronizer();
     }


    /**
     * Guarded by this object's monitor, which is a different lock from the session synchronizer
     * the forwarding methods hold.
     */
    public synchronized Object getWrappedObject() {
        return _userAgent;
    }
    
    /**
     * Any argument other than null or a UserAgentSR fails the cast with ClassCastException and
     * leaves the current user agent in place.
     */
    public synchronized void setWrappedObject(Object ua){
        _userAgent = (UserAgentSR)ua;
        
    }
    
    public WFSessionImpl getWFSession(){
        return this._wfSession;
    }


        
    /**
     * Not retried. A failure from the remote logout propagates and leaves _userAgent set, so the
     * proxy can still be used afterwards.
     */
    public void logout()throws RemoteException, ServerOperationFailed 
    {
        synchronized (getSynchronizer()) {         
            Log.println(2, "UserAgentProxyImpl.logout(): Started");
            //No reconnect here
            _userAgent.logout();
            // Cleared only after the remote logout returned. Later calls see null until
            // setWrappedObject supplies a new user agent.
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
        // The whole retry loop runs under the session lock, so other calls on the session wait
        // until this one returns or handleConnectException throws.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.createProcessDefinition(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            // The loop leaves only through the return or an exception from handleConnectException.
            // Each time handleConnectException returns normally, the same request is sent again
            // with the same arguments.
            while (true) {
                try {
                    Log.println(2, "UserAgentProxyImpl.createProcessDefinition(): Completed");
                    return _userAgent.createProcessDefinition(
                        procDefStruct,
                        clientContext);
                } catch (Exception e) {
                    // reconnectCntr is 0 on the first failure, 1 on the second, and so on. It
                    // counts failed attempts of this one call only and starts again at 0 on the
                    // next call.
                    handleConnectException(e, reconnectCntr);
                }
                // Reached only after a failed attempt that handleConnectException let through.
                Log.println(2, "UserAgentProxyImpl.createProcessDefinition(): Completed");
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
        // Unlike the other methods here, the session lock is held only around each remote call, so
        // other threads can use the session between a failure and its retry, including while
        // handleConnectException runs.
        Log.println(2, "UserAgentProxyImpl.getProcessInstanceId(" + processInstanceId + ", " + clientContext + "): Started");
        //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
        int reconnectCntr = 0;
        // Overwritten by the successful call before the loop breaks, so -1 comes back only if the
        // server returns it.
        long piId = -1;

        while (true) {
            try {
                synchronized (getSynchronizer()) {
                    piId = _userAgent.getProcessInstance(processInstanceId, clientContext);
                }
            } catch (Exception e) {
                handleConnectException(e, reconnectCntr);
                reconnectCntr++;
                // continue skips the Completed log and the break, so the loop ends only on success
                // or when handleConnectException throws.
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
        // The session lock is held for every attempt, including the time spent in
        // handleConnectException between attempts.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getWorkItem(" + activityInstanceId + ", " + responsible + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            WorkItemDetailStruct wids = null;
            int reconnectCntr = 0;

            // On failure, handleConnectException gets the count of earlier failures, and continue
            // repeats the call. A normal return from the remote call reaches the break.
            while (true) {
                try {
                    wids = _userAgent.getWorkItem(activityInstanceId, responsible, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.getWorkItem(): Completed");
                break;
            }
            // Null only if the server returned null, since a failed attempt never reaches this
            // return.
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
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getWorkItemWIId(" + workItemId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            WorkItemDetailStruct wids = null;
            int reconnectCntr = 0;

            // Same retry rule: each failure goes to handleConnectException before the call is sent
            // again.
            while (true) {
                try {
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
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.openListCompositeFilter(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            ElementIteratorProxy eip = null;
            long eid = -1;
            int reconnectCntr = 0;

            while (true) {
                try {
                    // The id returned by the server is handed to the iterator together with this
                    // proxy.
                    eid =
                        _userAgent.openListCompositeFilter(
                            filterId,
                            listFieldFilters,
                            udaFilters,
                            listFieldSortOrder,
                            udaSortOrder,
                            clientContext);
                    // This is built inside the try, so if the constructor throws, the failure is
                    // handled like a connection failure and the server is asked to open the list
                    // again.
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
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.closeList(" + observerId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            // A failed close is repeated with the same observerId until it succeeds or
            // handleConnectException throws.
            while (true) {
                try {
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
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.closeProcessInstance(" + observerId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            while (true) {
                try {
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
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.validateProcessDefinition(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            ValidationResult[] validationMessages = null;
            int reconnectCntr = 0;

            while (true) {
                try {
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
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.checkAccessPermission(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;
            // The result of the remote call is returned directly. A failure falls through to
            // handleConnectException, and the loop tries again.
            while (true) {
                try {
                    Log.println(2, "UserAgentProxyImpl.checkAccessPermission(): Completed");
                    return _userAgent.checkAccessPermission(procDefStruct, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }                
            }
        }
    }
  
    public void deleteProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteProcessDefinition(" + procDefId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            while (true) {
                try {
                    _userAgent.deleteProcessDefinition(procDefId, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                Log.println(2, "UserAgentProxyImpl.deleteProcessDefinition(): Completed");
                break;
            }
        }
    }

    
    public void deleteArchivedProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteArchivedProcessDefinition(" + procDefId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;
    
            while (true) {
                try {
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
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getServerOption(" + parmName + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            String option = null;
            int reconnectCntr = 0;

            while (true) {
                try {
                    // parmName is passed as given, and no client context is sent for this call.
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
     * Also records the id in localClientId, but only for a successful call. A failure leaves the
     * previous value.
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
                    // Assigned right after the remote call in the same try, so it always matches
                    // the id returned below.
                    localClientId = id;
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr);
                    reconnectCntr++;
                    continue;
                }

                break;
            }

            // Logged once after the loop rather than inside it as in the other methods. The result
            // is the same, since the loop is left only by the break.
            Log.println(2, "UserAgentProxyImpl.getClientId(): Completed");
            return id;
        }
    }

    /**
     * The given exception is passed to the server as an argument. Only exceptions thrown by the
     * remote call itself go to handleConnectException.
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
     * Acts on the given clientId, which need not be this proxy's own. Unlike logout, it leaves
     * _userAgent set.
     */
    public void forceLogout(long clientId, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.forceLogout(" + clientId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            while (true) {
                try {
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
         
    public UserAgentInfo[] getAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.getAllUserAgents(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            UserAgentInfo[] uai = null;
            int reconnectCntr = 0;

            while (true) {
                try {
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
    
    public void deleteAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteAllUserAgents(" + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            while (true) {
                try {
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
    
    public void deleteProcessInstance(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteProcessInstance(" + procInstId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;

            while (true) {
                try {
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
    
    public void deleteArchivedProcessInstance(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.deleteArchivedProcessInstance(" + procInstId + ", " + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
            int reconnectCntr = 0;
    
            while (true) {
                try {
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
        // The archiving methods below use the same retry loop. deleteFromDb is passed through
        // unchanged and only logged here.
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.archiveProcDef(" + processDefinitionId + ", " + deleteFromDb + ", " 
                + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
                    String apds = null;
                    int reconnectCntr = 0;

                    while (true) {
                        try {
                            apds = _userAgent.archiveProcDef(processDefinitionId, deleteFromDb, clientContext);
                        } catch (Exception e) {
                            handleConnectException(e, reconnectCntr);
                            reconnectCntr++;
                            continue;
                        }

                        Log.println(2, "UserAgentProxyImpl.archiveProcDef(): Completed");
                        break;
                    }
                    return apds;
                }
            }
    
    public long[] archiveMultipleProcDefs(long[] procDefIdArray, boolean deleteFromDb, String clientContext) 
                throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) { 
            // The id array is not written to the log, only the flag and the client context.
            Log.println(2, "UserAgentProxyImpl.archiveMultipleProcDefs(" + deleteFromDb + ", " 
                + clientContext + "): Started");
            //It is assumed that at this point the method will be executed in a loop that keeps on trying infinitly
                    long[] apdi = null;
                    int reconnectCntr = 0;

                    while (true) {
                        try {
                            // procDefIdArray is forwarded as it is. An empty or null array is not
                            // checked here and goes to the server.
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
                            // procInstIdArray is forwarded unchanged, with no check for empty or
                            // null.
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
     * startDate and endDate are passed through as longs, with no check of their order here.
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

}
