/*
 * Serves dashboard metrics and KPI definitions to the model layer by passing each call on to the
 * UserAgentProxy supplied at construction. Metric and lookup methods pass ids straight through and
 * return the proxy's result unchanged. KPI reads and writes convert between the model-side
 * KPIDefStruct tree (KPI, its thresholds, and each threshold's responses) and the dbadapter
 * KPIDefinitionStruct tree, using two private converters that mirror each other. Each public
 * method logs a start message at level 2, and any Exception from the proxy or from a conversion is
 * logged at level 0 and rethrown wrapped in ModelException.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ResponseDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Dashboard;
import com.belnonex.iflow.model.workflow.KPIDefStruct;
import com.belnonex.iflow.model.workflow.ResponseDefStruct;
import com.belnonex.iflow.model.workflow.ThresholdDefStruct;

import java.util.Hashtable;

public class DashboardImpl implements Dashboard
{
	/**
	 * Set once by the constructor and never reassigned. If it is null, the first call fails with a
	 * NullPointerException, which the catch blocks wrap in ModelException.
	 */
	private UserAgentProxy _userAgentProx = null;

	/**
	 * The proxy is stored without a null check.
	 */
	public DashboardImpl(UserAgentProxy userAgentProx)
	{
	     Log.println(2, "DashboardImpl(): Inside Constructor");
		 _userAgentProx = userAgentProx;
	}

	public long getActivityWaitTime(long actDefId) throws ModelException
	{
		Log.println(2, "DashboardImpl.getActivityWaitTime(" +actDefId+ "): Started");
		try
		{
			// In this and every other single-value getter, "Completed" is logged before the proxy
			// call runs, so it appears even when the call then throws; the level 0 failure line
			// follows it.
			Log.println(2, "DashboardImpl.getActivityWaitTime(): Completed");
			return _userAgentProx.getActivityWaitTime(actDefId);
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getActivityWaitTime: " + ex);
			// Wrapping turns proxy failures of any Exception type into the single checked
			// ModelException that the Dashboard methods declare.
			throw new ModelException(ex);
		}
	}
	/**
	 * Same pass-through pattern as getActivityWaitTime, here keyed by activity definition id.
	 */
	public long getNoOfActivitiesWaiting(long actDefId) throws ModelException
	{
		Log.println(2, "DashboardImpl.getNoOfActivitiesWaiting(" +actDefId+ "): Started");
		try
		{
			Log.println(2, "DashboardImpl.getNoOfActivitiesWaiting(): Completed");
			return _userAgentProx.getNoOfActivitiesWaiting(actDefId);
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getNoOfActivitiesWaiting: " + ex);
			throw new ModelException(ex);
		}
	}
	public long getActivityCycleTime(long actDefId) throws ModelException
	{
		Log.println(2, "DashboardImpl.getActivityCycleTime(" +actDefId+ "): Started");
		try
		{
			Log.println(2, "DashboardImpl.getActivityCycleTime(): Completed");
			return _userAgentProx.getActivityCycleTime(actDefId);
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getActivityCycleTime: " + ex);
			throw new ModelException(ex);
		}
	}
	/**
	 * The process-level getters below mirror the activity-level ones, taking a process definition
	 * id instead.
	 */
	public long getProcessWaitTime(long procDefId) throws ModelException
	{
		Log.println(2, "DashboardImpl.getProcessWaitTime(" +procDefId+ "): Started");
		try
		{
			Log.println(2, "DashboardImpl.getProcessWaitTime(): Completed");
			return _userAgentProx.getProcessWaitTime(procDefId);
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getProcessWaitTime: " + ex);
			throw new ModelException(ex);
		}
	}
	public long getNoOfProcessesWaiting(long procDefId) throws ModelException
	{
		Log.println(2, "DashboardImpl.getNoOfProcessesWaiting(" +procDefId+ "): Started");
		try
		{
			Log.println(2, "DashboardImpl.getNoOfProcessesWaiting(): Completed");
			return _userAgentProx.getNoOfProcessesWaiting(procDefId);
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getNoOfProcessesWaiting: " + ex);
			throw new ModelException(ex);
		}
	}
	public long getProcessCycleTime(long procDefId) throws ModelException
	{
		Log.println(2, "DashboardImpl.getProcessCycleTime(" +procDefId+ "): Started");
		try
		{
			Log.println(2, "DashboardImpl.getProcessCycleTime(): Completed");
			return _userAgentProx.getProcessCycleTime(procDefId);
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getProcessCycleTime: " + ex);
			throw new ModelException(ex);
		}
	}
	/**
	 * These aggregate getters take no id and return whatever single figure the proxy computes.
	 */
	public long getAvgTimeAllActivity() throws ModelException
	{
		Log.println(2, "DashboardImpl.getAvgTimeAllActivity(): Started");
		try
		{
			Log.println(2, "DashboardImpl.getAvgTimeAllActivity(): Completed");
			return _userAgentProx.getAvgTimeAllActivity();
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getAvgTimeAllActivity: " + ex);
			throw new ModelException(ex);
		}
	}
	public long getAvgTimeAllProcesses() throws ModelException
	{
		Log.println(2, "DashboardImpl.getAvgTimeAllProcesses(): Started");
		try
		{
			Log.println(2, "DashboardImpl.getAvgTimeAllProcesses(): Completed");
			return _userAgentProx.getAvgTimeAllProcesses();
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getAvgTimeAllProcesses: " + ex);
			throw new ModelException(ex);
		}
	}
	public long getAllProcessesWaiting() throws ModelException
	{
		Log.println(2, "DashboardImpl.getAllProcessesWaiting(): Started");
		try
		{
			Log.println(2, "DashboardImpl.getAllProcessesWaiting(): Completed");
			return _userAgentProx.getAllProcessesWaiting();
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getAllProcessesWaiting: " + ex);
			throw new ModelException(ex);
		}
	}
	/**
	 * The Hashtable comes back from the proxy untouched; its keys and values are set by the proxy,
	 * not by this class.
	 */
	public Hashtable getAllActivities(long procDefId) throws ModelException
	{
		Log.println(2, "DashboardImpl.getAllActivities("+procDefId+"): Started");
		try
		{
			Log.println(2, "DashboardImpl.getAllActivities(): Completed");
			return _userAgentProx.getAllActivities(procDefId);
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getAllActivities: " + ex);
			throw new ModelException(ex);
		}
	}
	public Hashtable getAllTemplates() throws ModelException
	{
		Log.println(2, "DashboardImpl.getAllTemplates(): Started");
		try
		{
			Log.println(2, "DashboardImpl.getAllTemplates(): Completed");
			return _userAgentProx.getAllTemplates();
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getAllTemplates: " + ex);
			throw new ModelException(ex);
		}
	}
	/**
	 * Builds a new model KPIDefStruct from a dbadapter KPIDefinitionStruct. Scalar fields are
	 * copied one by one, then new ThresholdDefStruct and ResponseDefStruct objects and arrays are
	 * built for each nested level. A null argument throws NullPointerException at the first field
	 * read.
	 */
	private KPIDefStruct convertIntoKPIModelDef(KPIDefinitionStruct kpiDefinitionStruct)
	{
		KPIDefStruct def = new KPIDefStruct();
		def.setKpiId(kpiDefinitionStruct.kpiId);
		def.setDisplayType(kpiDefinitionStruct.displayType);
		def.setKpiDisplay(kpiDefinitionStruct.kpiDisplay);
		def.setKpiScope(kpiDefinitionStruct.kpiScope);
		def.setTargetValue(kpiDefinitionStruct.targetValue);
		def.setKpiMeasure(kpiDefinitionStruct.kpiMeasure);
		def.setProcessDefinitionId(kpiDefinitionStruct.processDefinitionId);
		def.setActivityDefinitionId(kpiDefinitionStruct.activityDefinitionId);
		def.setName(kpiDefinitionStruct.kpiName);
		def.setDesc(kpiDefinitionStruct.description);

		// A null thresholds array leaves the result's thresholds at whatever default KPIDefStruct
		// holds.
		if(kpiDefinitionStruct.thresholds != null)
		{

			int msize = kpiDefinitionStruct.thresholds.length;
			ThresholdDefStruct[] allThresholds =  new ThresholdDefStruct[msize];
			for(int k=0; k<msize; k++)
			{
				ThresholdDefStruct threshold = new ThresholdDefStruct();
				threshold.thresholdId = kpiDefinitionStruct.thresholds[k].thresholdId;
				threshold.setKpiId(kpiDefinitionStruct.thresholds[k].kpiId);
				threshold.thresholdType = kpiDefinitionStruct.thresholds[k].thresholdType;
				threshold.setAlarmFrequency(kpiDefinitionStruct.thresholds[k].alarmFrequency);
				threshold.thresholdValue = kpiDefinitionStruct.thresholds[k].thresholdValue;
				threshold.processDefinitionId = kpiDefinitionStruct.thresholds[k].processDefinitionId;
				threshold.setDesc(kpiDefinitionStruct.thresholds[k].description);
				threshold.setAlarmTime(kpiDefinitionStruct.thresholds[k].alarmTime);

				// A null responses array leaves threshold.responses unassigned. A zero-length
				// array produces a zero-length responses array.
				if(kpiDefinitionStruct.thresholds[k].responses != null)
				{
					int msize2 = kpiDefinitionStruct.thresholds[k].responses.length;
					threshold.responses = new ResponseDefStruct[msize2];
					for(int k2=0; k2<msize2; k2++)
					{
						ResponseDefStruct response = new ResponseDefStruct();
						response.responseId = kpiDefinitionStruct.thresholds[k].responses[k2].responseId;
						response.thresholdId = kpiDefinitionStruct.thresholds[k].responses[k2].thresholdId;
						response.setActionType(kpiDefinitionStruct.thresholds[k].responses[k2].actionType);
						response.setActionName(kpiDefinitionStruct.thresholds[k].responses[k2].actionName);
						response.setActionDetails(kpiDefinitionStruct.thresholds[k].responses[k2].actionDetails);
						threshold.responses[k2] = response;
					}
				}
				allThresholds[k] = threshold;
				// This runs on every pass with the same array reference, so after the loop the
				// result holds the fully filled array. For example, with 3 thresholds it runs 3
				// times. With a zero-length source it never runs, so the default stays in place
				// instead of an empty array.
				def.setThresholds(allThresholds);
			}
		}
		return def;
	}

	/**
	 * Reverse of convertIntoKPIModelDef. It builds new dbadapter structs at each level from the
	 * model getters and public fields.
	 */
	private KPIDefinitionStruct convertIntoKPIDefinition(KPIDefStruct kpiDefStruct)
	{

		KPIDefinitionStruct definition = new KPIDefinitionStruct();
		definition.kpiId = kpiDefStruct.getKpiId();
		definition.displayType = kpiDefStruct.getDisplayType();
		definition.kpiDisplay = kpiDefStruct.getKpiDisplay();
		definition.kpiScope = kpiDefStruct.getKpiScope();
		definition.targetValue = kpiDefStruct.getTargetValue();
		definition.kpiMeasure = kpiDefStruct.getKpiMeasure();
		definition.processDefinitionId = kpiDefStruct.getProcessDefinitionId();
		definition.activityDefinitionId = kpiDefStruct.getActivityDefinitionId();
		definition.kpiName = kpiDefStruct.getName();
		definition.description = kpiDefStruct.getDesc();

		// getThresholds() is called again on every access inside the loop. The indexing therefore
		// needs each call to return the same array, or at least one of the same length.
		if(kpiDefStruct.getThresholds() != null)
		{
			int msize = kpiDefStruct.getThresholds().length;
			// Unlike the forward converter, the thresholds array is assigned before the loop. A
			// zero-length source therefore yields a zero-length array rather than leaving the
			// field unset.
			definition.thresholds = new ThresholdDefinitionStruct[msize];

			for(int k=0; k<msize; k++)
			{
				ThresholdDefinitionStruct threshold = new ThresholdDefinitionStruct();
				threshold.thresholdId = kpiDefStruct.getThresholds()[k].thresholdId;
				threshold.kpiId = kpiDefStruct.getThresholds()[k].getKpiId();
				threshold.thresholdType = kpiDefStruct.getThresholds()[k].thresholdType;
				threshold.alarmFrequency = kpiDefStruct.getThresholds()[k].getAlarmFrequency();
				threshold.thresholdValue = kpiDefStruct.getThresholds()[k].thresholdValue;
				threshold.processDefinitionId = kpiDefStruct.getThresholds()[k].processDefinitionId;
				threshold.description = kpiDefStruct.getThresholds()[k].getDesc();
				threshold.alarmTime = kpiDefStruct.getThresholds()[k].getAlarmTime();

				// A null responses array leaves threshold.responses unassigned on the outgoing
				// struct, matching the forward converter.
				if(kpiDefStruct.getThresholds()[k].responses != null)
				{
					int msize2 =  kpiDefStruct.getThresholds()[k].responses.length;
					threshold.responses = new ResponseDefinitionStruct[msize2];
					for(int k2=0; k2<msize2; k2++)
					{
						ResponseDefinitionStruct response = new ResponseDefinitionStruct();
						response.responseId = kpiDefStruct.getThresholds()[k].responses[k2].responseId;
						response.thresholdId = kpiDefStruct.getThresholds()[k].responses[k2].thresholdId;
						response.actionType = kpiDefStruct.getThresholds()[k].responses[k2].getActionType();
						response.actionName = kpiDefStruct.getThresholds()[k].responses[k2].getActionName();
						response.actionDetails = kpiDefStruct.getThresholds()[k].responses[k2].getActionDetails();
						threshold.responses[k2] = response;

					}
				}
				definition.thresholds[k] = threshold;
			}
		}
		return definition;
	}
	/**
	 * Conversion runs inside the try block. A null kpiDefStruct, which fails on its first getter,
	 * is therefore reported as ModelException like any proxy failure.
	 */
	public void addKPI(KPIDefStruct kpiDefStruct) throws ModelException
	{
		Log.println(2, "DashboardImpl.addKPI(): Started");
		try
		{
			KPIDefinitionStruct kpiDefinitionStruct = null;
			kpiDefinitionStruct = convertIntoKPIDefinition(kpiDefStruct);
			_userAgentProx.addKPI(kpiDefinitionStruct);
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.addKPI: " + ex);
			throw new ModelException(ex);
		}
		// Here "Completed" is logged only after the proxy call returns normally, unlike the
		// getters.
		Log.println(2, "DashboardImpl.addKPI(): Completed");
	}

	/**
	 * Fetches all KPI definitions from the proxy and converts each one into the model form,
	 * keeping the order.
	 */
	public KPIDefStruct[] getKPIThresholdDefs() throws ModelException
	{
		Log.println(2, "DashboardImpl.getKPIThresholdDefs(): Started");
		try
		{
			KPIDefinitionStruct[] kpiDefinitionStructs = null;
			kpiDefinitionStructs = _userAgentProx.getKPIThresholdDefs();

			// A null from the proxy is passed on as null, not as an empty array. Callers must
			// check for it.
			if(kpiDefinitionStructs == null)
			{
				Log.println(2, "DashboardImpl.getKPIThresholdDefs(): Completed");
				return null;
			}

			// A zero-length proxy result gives a zero-length array, and the loop body never runs.
			KPIDefStruct[] KPIDefStructs = new KPIDefStruct[kpiDefinitionStructs.length];

			for(int k=0; k<kpiDefinitionStructs.length; k++)
			{
				// A null element in the proxy's array makes the converter throw
				// NullPointerException, which fails the whole call with ModelException.
				KPIDefStructs[k] = convertIntoKPIModelDef(kpiDefinitionStructs[k]);
			}
			Log.println(2, "DashboardImpl.getKPIThresholdDefs(): Completed");
			return KPIDefStructs;
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getKPIThresholdDefs: " + ex);
			throw new ModelException(ex);
		}
	}

	/**
	 * Uses the same conversion as addKPI, and the converted struct is handed to the proxy as a
	 * whole.
	 */
	public void updateKPIDef(KPIDefStruct kpiDefStruct) throws ModelException
	{
		Log.println(2, "DashboardImpl.updateKPIDef(): Started");
		try
		{
			KPIDefinitionStruct kpiDefinitionStruct = convertIntoKPIDefinition(kpiDefStruct);
			_userAgentProx.updateKPIDef(kpiDefinitionStruct);
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.updateKPIDef: " + ex);
			throw new ModelException(ex);
		}
		Log.println(2, "DashboardImpl.updateKPIDef(): Completed");
	}

	/**
	 * The id goes to the proxy unchecked; this class does not validate it.
	 */
	public void deleteKPIDef(long kpiId) throws ModelException
	{
		Log.println(2, "DashboardImpl.deleteKPIDef("+kpiId+"): Started");
		try
		{
			_userAgentProx.deleteKPIDef(kpiId);
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.deleteKPIDef: " + ex);
			throw new ModelException(ex);
		}
		Log.println(2, "DashboardImpl.deleteKPIDef(): Completed");
	}

	/**
	 * The returned long is whatever the proxy reports for this KPI id.
	 */
	public long getKPIValue(long kpiId) throws ModelException
	{
		Log.println(2, "DashboardImpl.getKPIValue("+kpiId+"): Started");
		try
		{
			Log.println(2, "DashboardImpl.getKPIValue(): Completed");
			return _userAgentProx.getKPIValue(kpiId);
		}
		catch(Exception ex)
		{
			Log.println(0, "DashboardImpl.getKPIValue: " + ex);
			throw new ModelException(ex);
		}
	}
}
