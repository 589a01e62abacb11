/*
 * Keeps one process-wide map from property name to validator struct, loaded from the XML loader on
 * the first lookup and then served from memory; getInstance creates the shared instance and
 * lookups read its map.
 */
package com.belnonex.iflow.common.validator.cache;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.validator.impl.IBPMPropValidatorStruct;
import com.belnonex.iflow.utilities.IBPMPropertyXMLLoader;

import java.util.HashMap;
import java.util.Map;

public class IBPMPropertyValidatorCache {
	private DebugLog dLog = new DebugLog("IBPMPropertyValidatorCache");
	private static IBPMPropertyValidatorCache instance = null;
	private Map ibpmProperties = new HashMap();
	
	private IBPMPropertyValidatorCache(){
	}
	
	/**
	 * Class-level locking means concurrent first calls still create only one instance.
	 */
	public synchronized static final IBPMPropertyValidatorCache getInstance() {
		if(instance==null)
			instance = new IBPMPropertyValidatorCache();
		
		return instance;
	}	
	public IBPMPropValidatorStruct getIBPMPropertyValidatorStruct(String propName) throws ServerOperationFailed {
		dLog.prn(5, "getIBPMPropertyValidatorStruct("+propName+"): started");

		// properties are loaded lazily on first lookup
		synchronized(this) {
			// An empty map triggers a reload, so an empty load result is retried on each lookup.
			if(ibpmProperties.isEmpty())
				ibpmProperties = IBPMPropertyXMLLoader.loadIBPMProperties();
		}
		
		dLog.prn(5, "getIBPMPropertyValidatorStruct("+propName+"): completed");
		
		// A name not in the map yields null.
		return (IBPMPropValidatorStruct)ibpmProperties.get(propName);
	}
}
