/*
 * Exposes dashboard figures keyed by activity or process definition id: wait times, cycle times
 * and counts of waiting items, averages over all activities and processes, and Hashtables of
 * templates and of a definition's activities. It also keeps KPIDefinitionStruct threshold
 * definitions through add, list, update and delete, and reads a KPI value by id. Every method can
 * throw RemoteException and ServerOperationFailed.
 */
package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * Dashboard key performance indicators: wait and cycle times of activities and processes, and the
 * KPI threshold definitions. A value of -1 means no data.
 */
public interface DashboardKPI
{
    public long getActivityWaitTime(long actDefId) throws RemoteException, ServerOperationFailed;
    public long getNoOfActivitiesWaiting(long actDefId) throws RemoteException, ServerOperationFailed;
    public long getActivityCycleTime(long actDefId) throws RemoteException, ServerOperationFailed;
    /**
     * The process calls mirror the activity calls above with a process definition id; since
     * results are longs, a -1 must be checked before it is averaged or compared.
     */
    public long getProcessWaitTime(long procDefId) throws RemoteException, ServerOperationFailed;
    public long getNoOfProcessesWaiting(long procDefId) throws RemoteException, ServerOperationFailed;
    public long getProcessCycleTime(long procDefId) throws RemoteException, ServerOperationFailed;
    public long getAvgTimeAllActivity() throws RemoteException, ServerOperationFailed;
    public long getAvgTimeAllProcesses() throws RemoteException, ServerOperationFailed;
    public long getAllProcessesWaiting() throws RemoteException, ServerOperationFailed;
    public Hashtable getAllTemplates() throws RemoteException, ServerOperationFailed;
    public Hashtable getAllActivities(long procDefId) throws RemoteException, ServerOperationFailed;
    public void addKPI(KPIDefinitionStruct kpiDefStruct) throws RemoteException, ServerOperationFailed;
    public KPIDefinitionStruct[] getKPIThresholdDefs() throws RemoteException, ServerOperationFailed;
    public void updateKPIDef(KPIDefinitionStruct kpiDefStruct) throws RemoteException, ServerOperationFailed;
    public void deleteKPIDef(long kpiId) throws RemoteException, ServerOperationFailed;
    /**
     * Takes the same kind of KPI id as deleteKPIDef, while addKPI and updateKPIDef take a whole
     * KPIDefinitionStruct.
     */
    public long getKPIValue(long kpiId) throws RemoteException, ServerOperationFailed;
}
