/*
 * Computes dashboard key performance indicators from the database service given to the
 * constructor, and stores, updates and deletes KPI definitions. Time metrics average elapsed time
 * over work items or process instances fetched from DbService and return -1 when nothing
 * qualifies; count metrics return array lengths. getKPIValue loads a stored definition and
 * dispatches on its scope and measure to those metric methods. Each public method wraps any
 * failure in ServerOperationFailed with a message code, logs it and rethrows it.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.intf.DashboardKPI;

import java.util.Hashtable;

public class DashboardKPIImpl implements DashboardKPI {
	boolean isEEVersion = false;
	/**
	 * This is the single data source for every query and is set only by the constructor.
	 */
	private DbService dbAccess = null;
	private DebugLog dLog = new DebugLog("DashboardKPIImpl");

	public DashboardKPIImpl(DbService dbKPIAccess) 
	{
		dbAccess = dbKPIAccess;
		
	}

	/**
	 * Averages how long the activity's work items in state 3 have waited, as current time minus
	 * creation time. For example, items created 4000 and 6000 ms ago give (4000+6000)/2 = 5000.
	 * Returns -1 when there are none, which also avoids dividing by zero.
	 */
	public long getActivityWaitTime(long actDefId)
			throws ServerOperationFailed {
		try {
			long currentTime = System.currentTimeMillis();
			long totalTime = 0L;
			boolean bFound = false;
			WorkItemStruct[] AllActiveWorkItems = null;

			// get the workitems in state 3 of this activity-def-Id
			AllActiveWorkItems = dbAccess.getAllActiveWorkitems(actDefId, 3);

			// A null array from the database service throws here and is reported through the catch
			// block below.
			int noOfActiveWI = AllActiveWorkItems.length;
			for (int i = 0; i < noOfActiveWI; i++) {
				long createdTime = AllActiveWorkItems[i].createdTime;
				totalTime = (currentTime - createdTime) + totalTime;
				bFound = true;
			}
			// bFound is true exactly when the array is non-empty, so it guards the division.
			if (!bFound)
				return -1;
			else
				return totalTime / noOfActiveWI;

		} catch (Exception ex) {
			// Code 22064 is shared by all four time metrics; each one passes a different pair of
			// parameter keys.
			ServerOperationFailed sof = new ServerOperationFailed(
					22064, ex);
			sof.setParam(0, "ibpm22064.param.1");
			sof.setParam(1, "ibpm22064.param.3");
			dLog.prnEx(sof, "getActivityWaitTime(): ");

			throw sof;
		}
	}

	/**
	 * Counts the same state-3 work items that getActivityWaitTime averages over. An empty result
	 * yields 0 rather than -1.
	 */
	public long getNoOfActivitiesWaiting(long actDefId)
			throws ServerOperationFailed {
		try {
			WorkItemStruct[] AllActiveWorkItems = null;

			// get the workitems in state 3 of this activity-def-Id
			AllActiveWorkItems = dbAccess.getAllActiveWorkitems(actDefId, 3);

			return AllActiveWorkItems.length;
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					22065, ex);
			sof.setParam(0, "ibpm22065.param.1");
			dLog.prnEx(sof, "getNoOfActivitiesWaiting(): ");
			throw sof;
		}
	}

	/**
	 * Averages completion time minus creation time over the activity's state-5 work items that
	 * have a record from getActivityCompletedTime. Items without one are skipped and are not
	 * counted in the divisor. For example, durations of 3000 and 5000 plus one item without
	 * history give 8000/2 = 4000; the result is -1 when no item qualifies.
	 */
	public long getActivityCycleTime(long actDefId)
			throws ServerOperationFailed {
		try {
			long cycleTime = 0L;
			int i = 0;
			HistoryStruct hist = null;
			boolean atleastOneActFound = false;
			int noOfFoundActs = 0;

			WorkItemStruct[] AllActiveWorkItems = null;

			// get the workitems in state 5 of this activity-def-id
			AllActiveWorkItems = dbAccess.getAllActiveWorkitems(actDefId, 5);

			for (; i < AllActiveWorkItems.length; i++) {
				long actInstId = AllActiveWorkItems[i].activityInstanceId;

				hist = null;

				hist = dbAccess.getActivityCompletedTime(actInstId);

				long actClosetime = -1;
				long actCreatedtime = -1;

				// Both times stay -1 unless history exists, so the -1 check below is what excludes
				// an item; a createdTime that is itself -1 is excluded too.
				if (hist != null) {
					actCreatedtime = AllActiveWorkItems[i].createdTime;
					actClosetime = hist.timestamp;
				}

				if (actClosetime != -1 && actCreatedtime != -1) {
					cycleTime = (actClosetime - actCreatedtime) + cycleTime;
					atleastOneActFound = true;
					noOfFoundActs++;
				}
			}

			if (!atleastOneActFound)
				return -1;
			else
				return (cycleTime / noOfFoundActs);

		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					22064, ex);
			sof.setParam(0, "ibpm22064.param.1");
			sof.setParam(1, "ibpm22064.param.4");
			dLog.prnEx(sof, "getActivityCycleTime(): ");
			throw sof;
		}
	}

	/**
	 * Uses the same averaging as getActivityWaitTime, applied to running process instances of the
	 * definition: the mean of now minus createdTime, or -1 if there are none.
	 */
	public long getProcessWaitTime(long procDefId) throws ServerOperationFailed 
	{
		try {
			
			long currentTime = System.currentTimeMillis();
			long totalTime = 0L;
			boolean bFound = false;

			ProcessInstanceStruct[] AllRunningProcesses = null;

//			 get all the Running Processes of this process-def-Id
			AllRunningProcesses = dbAccess.getAllRunningProcesses(procDefId);

			int noOfRunningProcesses = AllRunningProcesses.length;
			for (int i = 0; i < noOfRunningProcesses; i++) 
			{
				long createdTime = AllRunningProcesses[i].createdTime;
				totalTime = (currentTime - createdTime) + totalTime;
				bFound = true;
			}

			if (!bFound)
				return -1;
			else
				return totalTime / noOfRunningProcesses;

		} catch (Exception ex) 
		{
			ServerOperationFailed sof = new ServerOperationFailed(
					22064, ex);
			sof.setParam(0, "ibpm22064.param.2");
			sof.setParam(1, "ibpm22064.param.3");
			dLog.prnEx(sof, "getProcessWaitTime(): ");
			throw sof;
		}
	}

	/**
	 * Counts the running process instances of the definition; returns 0 when there are none.
	 */
	public long getNoOfProcessesWaiting(long procDefId)
			throws ServerOperationFailed {
		try {
			// get all the Running Processes of this process-def-Id
			ProcessInstanceStruct[] AllRunningProcesses = null;

			AllRunningProcesses = dbAccess.getAllRunningProcesses(procDefId);

			return AllRunningProcesses.length;

		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					22065, ex);
			sof.setParam(0, "ibpm22065.param.2");
			dLog.prnEx(sof, "getNoOfProcessesWaiting(): ");
			throw sof;
		}
	}

	/**
	 * Returns the mean of closedTime minus createdTime over closed instances, or -1 for an empty
	 * result. For example, instances that lasted 10000 and 20000 ms give 15000.
	 */
	public long getProcessCycleTime(long procDefId) throws ServerOperationFailed 
	{
		try 
		{
			long cycleTime = 0L;
			ProcessInstanceStruct[] piStruct = null;

			// get all the Closed Processes of this process-def-Id
			piStruct = dbAccess.getAllClosedProcesses(procDefId);

			int noOfCloseProc = 0;

			// The assignment inside the test stores the count later used as the divisor, and the
			// <= 0 branch prevents division by zero.
			if ((noOfCloseProc = piStruct.length) <= 0) 
			{
				return -1;
			} else 
			{
				for (int i = 0; i < noOfCloseProc; i++) 
				{
					cycleTime = (piStruct[i].closedTime - piStruct[i].createdTime)+ cycleTime;
				}
				return (cycleTime / noOfCloseProc);
			}
		} catch (Exception ex) 
		{
			ServerOperationFailed sof = new ServerOperationFailed(22064, ex);
			sof.setParam(0, "ibpm22064.param.2");
			sof.setParam(1, "ibpm22064.param.5");
			dLog.prnEx(sof, "getProcessCycleTime(): ");
			throw sof;
		}
	}

	/**
	 * Delegates with definition id 0, so the result follows getActivityWaitTime's averaging and -1
	 * rule for whatever items the database service returns for that id.
	 */
	public long getAvgTimeAllActivity() throws ServerOperationFailed {
		return getActivityWaitTime(0);

	}

	/**
	 * Delegates with definition id 0 to getProcessWaitTime, with the same -1 rule for an empty
	 * result.
	 */
	public long getAvgTimeAllProcesses() throws ServerOperationFailed {
		return getProcessWaitTime(0);

	}

	/**
	 * Delegates with definition id 0 to getNoOfProcessesWaiting and returns that count.
	 */
	public long getAllProcessesWaiting() throws ServerOperationFailed {
		return getNoOfProcessesWaiting(0);
	}

	/**
	 * Returns the database service's table reference directly; only failures are translated, using
	 * code 22066 with the first parameter key.
	 */
	public Hashtable getAllTemplates() throws ServerOperationFailed {
		try {
			Hashtable CachedTemplateNames = null;
			CachedTemplateNames = dbAccess.getAllTemplates();
			return CachedTemplateNames;
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					22066, ex);
			sof.setParam(0, "ibpm22066.param.1");
			dLog.prnEx(sof, "getAllTemplates(): ");
			throw sof;
		}
	}

	/**
	 * Shares code 22066 with getAllTemplates but uses the second parameter key to tell the
	 * failures apart.
	 */
	public Hashtable getAllActivities(long procDefId)
			throws ServerOperationFailed {
		try {
			Hashtable CachedActivityNames = null;
			CachedActivityNames = dbAccess.getAllActivities(procDefId);
			return CachedActivityNames;
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					22066, ex);
			sof.setParam(0, "ibpm22066.param.2");
			dLog.prnEx(sof, "getAllActivities(): ");
			throw sof;
		}
	}

	/**
	 * Persists a new definition through createKPI; a failure raises code 22067 with no parameters.
	 */
	public void addKPI(KPIDefinitionStruct kpiDefStruct)
			throws ServerOperationFailed {
		try {
			dbAccess.createKPI(kpiDefStruct);
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					22067, ex);
			dLog.prnEx(sof, "addKPI(): ");
			throw sof;
		}
	}

	/**
	 * Returns the database service's array directly; a failure raises code 22068.
	 */
	public KPIDefinitionStruct[] getKPIThresholdDefs()
			throws ServerOperationFailed {
		try {
			return dbAccess.getAllKPIs();
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					22068, ex);
			dLog.prnEx(sof, "getKPIThresholdDefs(): ");
			throw sof;
		}
	}

	/**
	 * Failures raise code 22069.
	 */
	public void updateKPIDef(KPIDefinitionStruct kpiDefStruct)
			throws ServerOperationFailed {
		try {
			dbAccess.updateKPI(kpiDefStruct);
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					22069, ex);
			dLog.prnEx(sof, "updateKPIDef(): ");
			throw sof;
		}
	}

	/**
	 * Failures raise code 22070.
	 */
	public void deleteKPIDef(long kpiId) throws ServerOperationFailed {
		try {
			dbAccess.deleteKPI(kpiId);
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					22070, ex);
			dLog.prnEx(sof, "deleteKPIDef(): ");
			throw sof;
		}
	}

	/**
	 * Loads the stored definition, then picks a metric from kpiScope and kpiMeasure. Combinations
	 * without a branch, such as scope 0 with measure 2 or an unknown scope, leave the result at 0.
	 * For example, scope 1 with measure 2 returns getProcessCycleTime(processDefinitionId).
	 */
	public long getKPIValue(long kpiId) throws ServerOperationFailed {
		try {
			KPIDefinitionStruct kpiDefStruct = null;
			long kpiValue = 0L;
			kpiDefStruct = dbAccess.getKPI(kpiId);

			// A null definition from getKPI throws here and is reported as code 22071 with the KPI
			// id.
			int kpiScope = kpiDefStruct.kpiScope;
			int kpiMeasure = kpiDefStruct.kpiMeasure;

			// measure: 0 = wait time, 1 = waiting count, 2 = cycle time
			switch (kpiScope) {
				// all processes
				case 0 :
	
					if (kpiMeasure == 0) 
					{
						// The delegated methods log and throw ServerOperationFailed themselves.
						// The outer catch then rewraps it under 22071, so one failure produces two
						// log entries.
						kpiValue = getProcessWaitTime(0);
					}
					if (kpiMeasure == 1) 
					{
						kpiValue = getNoOfProcessesWaiting(0);
					}
				break;

				// one process definition
				case 1 :
				
					long procDefId = kpiDefStruct.processDefinitionId;

					if (kpiMeasure == 0)
					{
						kpiValue = getProcessWaitTime(procDefId);
					}
					if (kpiMeasure == 1)
					{
						kpiValue = getNoOfProcessesWaiting(procDefId);
					}
					if (kpiMeasure == 2) 
					{
						kpiValue = getProcessCycleTime(procDefId);
					}

					break;

				// one activity definition
				case 2 :
				
					long actDefId = kpiDefStruct.activityDefinitionId;

					if (kpiMeasure == 0)
					{
						kpiValue = getActivityWaitTime(actDefId);
					}
					if (kpiMeasure == 1) 
					{
						kpiValue = getNoOfActivitiesWaiting(actDefId);
					}
					if (kpiMeasure == 2) 
					{
						kpiValue = getActivityCycleTime(actDefId);
					}
				break;
			}
			// A -1 from a time metric is passed through unchanged, meaning no qualifying items
			// were found.
			return kpiValue;
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					22071, ex);
			sof.setParam(0, kpiId);
			dLog.prnEx(sof, "getKPIValue(): ");
			throw sof;
		}
	}

}
