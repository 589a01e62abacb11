package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.serveree.intf.UserAgentSR;

import java.rmi.RemoteException;

/**
 * Proxy that forwards process definition, process instance and element
 * iterator calls to the user agent, retrying after connection failures.
 */
public class UserAgentProxyImpl implements UserAgentProxy {

    /**
     * Every method forwards through this field and reads it again on each attempt. If it is
     * replaced between attempts, the retry goes to the new reference.
     */
    private UserAgentSR _userAgent;

    public String getArchivedProcInst(long procInstId, String clientContext)
        throws RemoteException, ServerOperationFailed {

        // The lock is held across every retry. Other callers synchronizing on the same object wait
        // until this call succeeds or handleConnectException throws.
        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.getArchivedProcInst(" + procInstId + ", " + clientContext + "): Started");

            // A null result can only come from the user agent itself. The loop assigns this
            // variable before its only break.
            String archivedProcInst = null;
            int reconnectCntr = 0;
            // The loop can end in only two ways: the break after a successful call, or an
            // exception thrown by handleConnectException. If that method returns normally, the
            // identical request is sent again, and no attempt limit is set here.
            while (true) {
                try {
                    archivedProcInst = _userAgent.getArchivedProcInst(procInstId, clientContext);
                    break;
                } catch (Exception e) {
                    // The counter is passed before it is incremented, so the first failure reports
                    // 0, the second 1, and so on. It starts again at 0 on every call of this
                    // method.
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.getArchivedProcInst(): Completed");
            return archivedProcInst;
        }
    }

    public long createProcDefFromXML(String serializedProcDef, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.createProcDefFromXML(" + serializedProcDef + ", " + clientContext + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    Log.println(2, "UserAgentProxyImpl.createProcDefFromXML(): Completed");
                    // The return leaves the loop only when the remote call completes. An exception
                    // from the call skips the return and goes to the retry handler. The Completed
                    // message above is logged before the call is made, so it does not show that
                    // the call succeeded.
                    return _userAgent.createProcDefFromXML(serializedProcDef, clientContext);
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr++);
                }
            }
        }
    }

    public void publishProcessDefinition(long pdId, String clientContext)
        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.publishProcessDefinition(" + pdId + ", " + clientContext + "): Started");

            int reconnectCntr = 0;
            while (true) {
                try {
                    // A retry publishes the same definition id again.
                    _userAgent.publishProcessDefinition(pdId, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.publishProcessDefinition(): Completed");
        }
    }

    public void obsoleteProcessDefinition(long pdId, String clientContext)
        throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2, "UserAgentProxyImpl.obsoleteProcessDefinition(" + pdId + ", " + clientContext + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    _userAgent.obsoleteProcessDefinition(pdId, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e, reconnectCntr++);
                }
            }

            Log.println(2, "UserAgentProxyImpl.obsoleteProcessDefinition(): Completed");
        }
    }

    public long createProcDefVersionForName(String name, String description, String clientContext)
        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.createProcDefVersionForName(" + name + ", " + description + ", " + clientContext + "): Started");

            // The -1 is never returned. The loop overwrites it before its only break, and a
            // failure that is not retried leaves by exception.
            long procDefId = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // A retry resends the same create request. This method does not check whether
                    // an earlier attempt already took effect.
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

    public long createProcDefVersion(String name, String description, String basedOnVer, String clientContext)
        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.createProcDefVersion(" + name + ", " + description + ", " + basedOnVer + ", " + clientContext + "): Started");

            // As above, -1 is only a placeholder and is always overwritten before the loop exits
            // normally.
            long procDefId = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // A retry sends the same name, description and base version again.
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

    public long createProcDefVersionFromProcDef(String name, String description, ProcessDefinitionStruct basedOnStruct, String clientContext)
        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.createProcDefVersionFromProcDef(" + name + ", " + description + ", " + basedOnStruct + ", " + clientContext + "): Started");

            // Placeholder only; the successful call always replaces it before the break.
            long procDefId = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // basedOnStruct is passed unchanged on every attempt.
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

    public ProcDefVersionHistoryStruct[] getPlanVersionHistory(String procDefName, String clientContext)
            throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.getPlanVersionHistory(" + procDefName + ", " + clientContext + "): Started");
            // A null returned here comes from the user agent, not from this initializer.
            ProcDefVersionHistoryStruct[] procDefHistory = null;
            int reconnectCntr = 0;
            while (true) {
                try {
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
                    // A retry repeats the reassignment with the same assigner, assignee, work item
                    // and changeOwner flag.
                    _userAgent.reassign(clientContext,assignerUserName,assigneeName,procInstanceId,workItemId,changeOwner);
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
            // No initializer is needed. The loop can only be left by the break after assignment or
            // by an exception, so the value is definitely assigned at the return.
            int lCount;
            Log.println(2,
                    "UserAgentProxyImpl.eiEstimateCount(" + iteratorID + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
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
        synchronized (getSynchronizer()) {
            IteratorElement[] lIteratorElementArray = null;
            Log.println(2,
                    "UserAgentProxyImpl.eiGetNextN(" + iteratorID
                            + ", " + count + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    // A retry asks again for the next count elements of the same iterator id. This
                    // method keeps no position of its own.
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
        synchronized (getSynchronizer()) {
            IteratorElement[] lIteratorElementArray = null;
            Log.println(2,
                    "UserAgentProxyImpl.eiGetNextBatch(" + iteratorID + ", "
                            + batchStart + ", " + batchSize + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The start position is passed explicitly, so a retry requests the same range
                    // from batchStart.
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
    	synchronized (getSynchronizer()) {
            IteratorElement[] lIteratorElementArray = null;
            Log.println(2,
                    "UserAgentProxyImpl.eiGetPreviousBatch(" + iteratorID + ", "
                            + batchEnd + ", " + batchSize + "): Started");
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The range ends at batchEnd and is passed unchanged, so a retry requests the
                    // same previous batch.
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

    public long pdStartNewProcessWithData(long planId, ProcessInstanceAVLElement[] avl, NameValueStruct[] dataSetAVL, NameValueStruct[] attachments, String clientContext)
            throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            // Only planId and clientContext are logged; the attribute and attachment arrays are
            // not.
            Log.println(2,"UserAgentProxyImpl.pdStartNewProcessWithData(" + planId + ", " + clientContext + "): Started");

            // Placeholder only; a normal exit from the loop always carries the id returned by the
            // user agent.
            long procId = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // A retry starts the process again with the same data. This method does not
                    // check whether an earlier attempt already created an instance.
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

    public long pdCreateProcess(long pdID, String clientContext) throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.pdCreateProcess(" + pdID + ", " + clientContext + "): Started");

            // Never returned as -1 from here; the successful call overwrites it before the break.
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

    public boolean pdIsLockedForEdit(long pdId, String clientContext) throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.pdIsLockedForEdit(" + pdId + ", " + clientContext + "): Started");

            // false is never returned from the initializer. A normal exit always carries the user
            // agent's answer.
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

    public int pdEdit(long pdId, String clientContext) throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.pdEdit(" + pdId + ", " + clientContext + "): Started");

            // The -1 is overwritten before the only break, so any -1 the caller sees came from the
            // user agent.
            int status = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // A retry asks for the edit lock again with the same client context.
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

    public ProcessDefinitionStruct pdCommit(long pdId, ProcessDefinitionStruct pds, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.pdCommit(" + pdId + ", " + clientContext + "): Started");

            // A null result can only come from the user agent, since the variable is assigned
            // before the break.
            ProcessDefinitionStruct procDefStruct = null;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The same definition struct is resent on every attempt.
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

    public void pdCancel(long pdID, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.pdCancel(" + pdID + ", " + clientContext + "): Started");

            int reconnectCntr = 0;
            while (true) {
                try {
                    // A retry cancels the same definition edit again.
                    _userAgent.pdCancel(pdID, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.pdCancel(): Completed");
        }
    }

    public int piEdit(long piId, String clientContext, boolean editProcess) throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piEdit(" + piId + ", "+clientContext+", "+ editProcess + "): Started");
            // Placeholder only; the value returned is always the user agent's result.
            int ret = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // editProcess is passed unchanged on every attempt.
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

    public ProcessInstanceStruct piCommit(long piId, ProcessEditStruct pes, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piCommit(" + piId + ", " + clientContext + "): Started");

            // Any null returned comes from the user agent; this initializer never reaches the
            // caller.
            ProcessInstanceStruct pis = null;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // A retry resends the same edit struct for the same instance.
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

    public ProcessInstanceStruct piCommitForMulipleEdit(long piId, ProcessEditStruct pes, String clientContext)
            throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piCommitForMulipleEdit(" + piId + ", " + clientContext + "): Started");

            ProcessInstanceStruct pis = null;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // The method name is kept as declared by UserAgentSR. A retry resends the same
                    // edit struct.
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

    public void piCancel(long piId, String clientContext, boolean cancelProcessDefEdit)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piCancel(" + piId + ", " + clientContext + ", "+cancelProcessDefEdit+"): Started");

            int reconnectCntr = 0;
            while (true) {
                try {
                    // A retry cancels again with the same cancelProcessDefEdit flag.
                    _userAgent.piCancel(piId, clientContext, cancelProcessDefEdit);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.piCancel(): Completed");
        }
    }

    public boolean piIsLockedForEdit(long pID, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piIsLockedForEdit(" + pID + ", " + clientContext + "): Started");

            // false is never returned from this initializer; a normal exit always carries the user
            // agent's answer.
            boolean status = false;
            int reconnectCntr = 0;
            while (true) {
                try {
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

    public int piEditForEnactment(long piID, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piEditForEnactment(" + piID + ", " + clientContext + "): Started");

            // The -1 is always replaced before the break, so it is not a result of this method.
            int status = -1;
            int reconnectCntr = 0;
            while (true) {
                try {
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

    public ProcessInstanceStruct piCommitEditForEnactment(long piId, String clientContext, ProcessEditStruct pes)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piCommitEditForEnactment(" + piId + ", " + clientContext + "): Started");

            // Any null returned here comes from the user agent's commit result.
            ProcessInstanceStruct pis = null;
            int reconnectCntr = 0;
            while (true) {
                try {
                    // Unlike piCommit, the client context comes before the edit struct in this
                    // call.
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

    public void piCancelEditForEnactment(long piId, String clientContext)

        throws RemoteException, ServerOperationFailed {

        synchronized (getSynchronizer()) {
            Log.println(2,"UserAgentProxyImpl.piCancelEditForEnactment(" + piId + ", " + clientContext + "): Started");

            int reconnectCntr = 0;
            while (true) {
                try {
                    // A retry cancels the same enactment edit again.
                    _userAgent.piCancelEditForEnactment(piId, clientContext);
                    break;
                } catch (Exception e) {
                    handleConnectException(e,reconnectCntr++);
                }
            }
            Log.println(2,"UserAgentProxyImpl.piCancelEditForEnactment(): Completed");
        }
    }

}
