/*
 * Caches, per application container id, the application timer definitions loaded by
 * ProcessSchedulerParser, in a static map of container id to a map from timer name to definition.
 * Both lookups share one load-on-miss path under a lock on that static map, and the static
 * clearCache removes an entry under the same lock so the next lookup reloads it. Instances come
 * from getInstance, but all cached data is static and so is shared by every instance.
 */
package com.belnonex.iflow.serveree.impl.cache;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ApplicationTimerDefinitionStruct;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.ProcessSchedulerParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApplicationTimerDefCache
{

	// instance variables
	private DebugLog dLog = new DebugLog("ApplicationTimerDefCache");

	// static variables
	private static ApplicationTimerDefCache instance = null;

	// Map of Application Container ID to its Application Timer Definitions.
	private static Map appTimerDefMap = new HashMap();


	/**
	 * Synchronized on the class so two first callers cannot each create an instance.
	 */
	public synchronized static final ApplicationTimerDefCache getInstance()
	{
		if(instance==null)
		{
			instance = new ApplicationTimerDefCache();
		}

		return instance;
	}


	/**
	 * Returns all timer definitions of an application container, loading them if not cached.
	 */
	public ApplicationTimerDefinitionStruct[] getApplicationTimerDefinitions(long appContId) throws ServerOperationFailed
	{
		dLog.prn(2, "getApplicationTimerDefinitions(" + appContId + "): started");

		ApplicationTimerDefinitionStruct[] timerDefStructs = null;
		Map timerDefMap = null;

		synchronized(appTimerDefMap)
		{
			timerDefMap = (HashMap)appTimerDefMap.get(new Long(appContId));

			if (timerDefMap == null)
			{
				// A null result from the loader is returned as null without being cached, so a
				// later call tries the loader again.
				timerDefMap = ProcessSchedulerParser.loadApplicationTimers(appContId);
				if (timerDefMap == null)
				{
					dLog.prn(2, "getApplicationTimerDefinitions(" + appContId + "): completed");
					return timerDefStructs;
				}
				appTimerDefMap.put(new Long(appContId), timerDefMap);
			}
		}

		// The array is filled in the inner map's iteration order, so callers must not rely on
		// timer ordering; an empty map yields an empty array, not null.
		timerDefStructs = new ApplicationTimerDefinitionStruct[timerDefMap.size()];
		Iterator itr = timerDefMap.values().iterator();
		int i = 0;

		while (itr.hasNext())
		{
			timerDefStructs[i] = (ApplicationTimerDefinitionStruct) itr.next();
			i++;
		}
		dLog.prn(2, "getApplicationTimerDefinitions(" + appContId + "): completed");

		return timerDefStructs;
	}


	/**
	 * Returns the named timer definition of an application container, loading the timers if not cached.
	 */
	public ApplicationTimerDefinitionStruct getApplicationTimerDefinition(long appContId, String timerName) throws ServerOperationFailed
	{
		dLog.prn(2, "getApplicationTimerDefinition(): started");

		ApplicationTimerDefinitionStruct timerDefStruct = null;

		synchronized(appTimerDefMap)
		{
			Map timerDefMap = (HashMap)appTimerDefMap.get(new Long(appContId));

			if (timerDefMap == null)
			{
				timerDefMap =  ProcessSchedulerParser.loadApplicationTimers(appContId);
				if (timerDefMap == null)
				{
					dLog.prn(2, "getApplicationTimerDefinition(): completed");
					return timerDefStruct;
				}
				appTimerDefMap.put(new Long(appContId), timerDefMap);
			}
			// Null when the container has timers but none is named timerName.
			timerDefStruct = (ApplicationTimerDefinitionStruct) timerDefMap.get(timerName);
		}

		dLog.prn(2, "getApplicationTimerDefinition(): completed");

		return timerDefStruct;
	}


	/**
	 * Removes the cached timer definitions of an application container and returns them.
	 */
	public static Map clearCache(long appContId)
	{
		Map map;

		synchronized(appTimerDefMap)
		{
			// Returns the removed map, or null when nothing was cached for that container.
			map = (Map)appTimerDefMap.remove(new Long(appContId));
		}

		return map;
	}

}
